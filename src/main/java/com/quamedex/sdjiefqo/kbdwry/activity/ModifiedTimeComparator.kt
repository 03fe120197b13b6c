/*
 * Orders MediaModel items by lastModifed ascending; elements of any other type fail the cast at
 * runtime.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import com.doris.media.picker.model.MediaModel

import java.util.Comparator

class ModifiedTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as MediaModel).lastModifed, (o2 as MediaModel).lastModifed)
    }
}
