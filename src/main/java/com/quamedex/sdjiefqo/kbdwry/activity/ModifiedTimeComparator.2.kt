package com.quamedex.sdjiefqo.kbdwry.activity

import com.doris.media.picker.model.MediaModel

import java.util.Comparator

/**
 * Orders MediaModel items by lastModifed, oldest first; other types fail the cast.
 */
class ModifiedTimeComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        val media1 = first as MediaModel
        val media2 = second as MediaModel
        return compareValues(java.lang.Long.valueOf(media1.lastModifed), java.lang.Long.valueOf(
            media2.lastModifed))
    }
}
