package com.quamedex.sdjiefqo.kbdwry.activity

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.FragmentAdapter
import com.quamedex.sdjiefqo.kbdwry.base.BaseFragment
import com.quamedex.sdjiefqo.kbdwry.fragment.HomeFragment
import com.quamedex.sdjiefqo.kbdwry.fragment.SetFragment
import com.qmuiteam.qmui.g.f_2
import com.qmuiteam.qmui.widget.tab.a
import com.qmuiteam.qmui.widget.tab.c
import jzfd.sdjiefqo.kbdwry.R
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AdActivity() {

    private fun buildTabItem(builder: c, unSelectedRes: Int, selectedRes: Int, text: String): a = with(builder) {
        f(ContextCompat.getDrawable(this@MainActivity, unSelectedRes))
        g(ContextCompat.getDrawable(this@MainActivity, selectedRes))
        i(text)
        a(this@MainActivity)
    }

    private fun setupPager() {
        val fragmentList = ArrayList<BaseFragment>()
        fragmentList.add(HomeFragment())
        fragmentList.add(SetFragment())
        pager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)
        // A limit equal to the page count keeps both fragments alive when switching between them.
        pager.offscreenPageLimit = fragmentList.size
        tabs.M(pager, false)
    }

    private fun setupTabs() {
        // Swiping is off, so pages change only through the tabs.
        pager.setSwipeable(false)
        val normalIconSize = f_2.l(this, 10)
        // One builder is shared by all tabs. The settings made here carry over to every item that
        // buildTabItem builds from it.
        val tabBuilder: c = this.tabs.G().apply {
            h(1f)
            j(normalIconSize, normalIconSize)
            b(Color.parseColor("#AAAAAA"), Color.parseColor("#000000"))
            c(false)
            l(false)
        }
        // Tabs are added in the same order as fragmentList in setupPager, so tab index matches
        // page index.
        tabs.p(
            buildTabItem(
                tabBuilder,
                R.mipmap.tab1_nor, R.mipmap.tab1_sel,
                ""
            )
        )
        tabs.p(
            buildTabItem(
                tabBuilder,
                R.mipmap.tab5_nor, R.mipmap.tab5_sel,
                ""
            )
        )

        tabs.A()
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
