package com.quamedex.sdjiefqo.kbdwry.fragment

import com.quamedex.sdjiefqo.kbdwry.base.BaseFragment
import jzfd.sdjiefqo.kbdwry.R

/**
 * 设置
 */
class SetFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_set
}
