package com.quamedex.sdjiefqo.kbdwry.ad

import com.quamedex.sdjiefqo.kbdwry.base.BaseActivity

/**
 * Base of every screen. The ad service is not part of this build: the ad step is a plain stand-in that shows no
 * ad, so [showAd] goes straight on to [onAdClosed].
 */
abstract class AdActivity : BaseActivity() {

    protected fun showAd() {
        onAdClosed()
    }

    /** Runs after the ad step; screens put the action the ad stood in front of here. */
    protected open fun onAdClosed() {
    }

    /** Whether the screen shows ads. */
    protected open fun isAdEnabled(): Boolean = true

    /** Runs when the screen is asked to close (back key). */
    protected open fun onCloseRequested() {
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onCloseRequested()
    }
}
