/*
 * Maps the build's channel string resource to a numeric id.
 */
package com.quamedex.sdjiefqo.kbdwry.entity

import com.quamedex.sdjiefqo.kbdwry.App
import jzfd.sdjiefqo.kbdwry.R

object ChannelIdConfig {
    private val values = HashMap<String, Int>().apply {
        put("huawei", 8)
        put("vivo", 9)
        put("xiaomi", 11)
        put("oppo", 12)
        put("tecent", 13)
        put("wandoujia", 14)
        put("three", 15)
        put("baidu", 16)
        put("meizu", 17)
    }

    @JvmStatic
    fun getValue(): Int? {
        // Returns null for any channel name without an exact, case-sensitive entry.
        return values[App.getContext().getString(R.string.channel)]
    }
}
