package com.quamedex.sdjiefqo.kbdwry.cache

import android.content.Context

/** Small key-value store over the SharedPreferences file [name]. */
class SpUtils(context: Context, name: String) {
    private val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun putInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }
}
