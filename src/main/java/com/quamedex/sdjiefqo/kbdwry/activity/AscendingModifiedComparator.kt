/*
 * Orders file paths by the last-modified time of each file, oldest first.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import java.io.File

internal class AscendingModifiedComparator : Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        return File(o1).lastModified().compareTo(File(o2).lastModified())
    }
}
