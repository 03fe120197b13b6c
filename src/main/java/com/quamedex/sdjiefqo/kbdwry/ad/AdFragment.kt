package com.quamedex.sdjiefqo.kbdwry.ad

import android.Manifest
import android.view.ViewGroup
import com.doris.media.picker.utils.PermissionUtils
import com.quamedex.sdjiefqo.kbdwry.base.BaseFragment
import jzfd.sdjiefqo.kbdwry.R

/**
 * Base of the tool pages. As in [AdActivity], the ad step is a stand-in that shows no ad.
 */
abstract class AdFragment : BaseFragment() {

    protected fun showAd() {
        dispatchPendingAction()
    }

    /** Runs after the ad step or once storage access is granted. */
    protected open fun dispatchPendingAction() {
    }

    /** Asks for storage access, then goes on with [dispatchPendingAction]. */
    protected fun requestPermission() {
        PermissionUtils.requestPermission(
            childFragmentManager, requireActivity(), getString(R.string.permission_storage),
            { dispatchPendingAction() }, Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    /** Feed ads are not part of this build: the container stays empty. */
    protected fun showFeedAd(container: ViewGroup) {
    }
}
