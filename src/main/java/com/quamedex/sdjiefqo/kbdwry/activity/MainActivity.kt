/*
 * Builds the main screen: a pager with HomeFragment and SetFragment, linked to a QMUI tab bar of
 * two icon-only tabs. init applies a fade transition, adds the tabs, then attaches the pager.
 * Passing false to setupWithViewPager keeps the tabs built by hand instead of taking titles from
 * the adapter, which is why setupTabs must run first.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.FragmentAdapter
import com.quamedex.sdjiefqo.kbdwry.base.BaseFragment
import com.quamedex.sdjiefqo.kbdwry.fragment.HomeFragment
import com.quamedex.sdjiefqo.kbdwry.fragment.SetFragment
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import jzfd.sdjiefqo.kbdwry.R
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AdActivity() {

    // The same builder is reused for every tab; each call sets its own drawables and text before
    // build, so the tabs do not share icons.
    private fun buildTabItem(builder: QMUITabBuilder, unSelectedRes: Int, selectedRes: Int, text: String): QMUITab = with(builder) {
        setNormalDrawable(ContextCompat.getDrawable(this@MainActivity, unSelectedRes))
        setSelectedDrawable(ContextCompat.getDrawable(this@MainActivity, selectedRes))
        setText(text)
        build(this@MainActivity)
    }

    private fun setupPager() {
        val fragmentList = ArrayList<BaseFragment>()
        fragmentList.add(HomeFragment())
        fragmentList.add(SetFragment())
        pager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)
        // A limit equal to the fragment count (2) keeps both fragments alive while the user
        // switches tabs.
        pager.offscreenPageLimit = fragmentList.size
        tabs.setupWithViewPager(pager, false)
    }

    private fun setupTabs() {
        pager.setSwipeable(false)
        // Unselected icons are 10dp square; text is grey when unselected and black when selected,
        // with icon tinting turned off.
        val normalIconSize = QMUIDisplayHelper.dp2px(this, 10)
        val tabBuilder: QMUITabBuilder = this.tabs.tabBuilder().apply {
            setSelectedIconScale(1f)
            setNormalIconSizeInfo(normalIconSize, normalIconSize)
            setColor(Color.parseColor("#AAAAAA"), Color.parseColor("#000000"))
            setDynamicChangeIconColor(false)
            skinChangeWithTintColor(false)
        }
        // Empty text leaves each tab with only its icon.
        tabs.addTab(
            buildTabItem(
                tabBuilder,
                R.mipmap.tab1_nor, R.mipmap.tab1_sel,
                ""
            )
        )
        tabs.addTab(
            buildTabItem(
                tabBuilder,
                R.mipmap.tab5_nor, R.mipmap.tab5_sel,
                ""
            )
        )

        tabs.notifyDataChanged()
    }

    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setupTabs()
        setupPager()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
}
