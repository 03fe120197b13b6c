/*
 * Holds one group of image paths, and the adapter shows index 0 on its own.
 */
package com.quamedex.sdjiefqo.kbdwry.entity

import java.util.ArrayList

class ClearResembleModel {
    var imgs = ArrayList<String>()
}
