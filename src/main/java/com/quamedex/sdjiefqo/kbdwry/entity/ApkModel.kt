/*
 * Holds an app's name, an optional icon drawable and an info string.
 */
package com.quamedex.sdjiefqo.kbdwry.entity

import android.graphics.drawable.Drawable

class ApkModel {
    var appName = ""
    var appDrawable: Drawable? = null
    var apkInfo = ""
}
