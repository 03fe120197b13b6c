/*
 * Parcelable holder of a path and a flag, whose identity rests on flag alone.
 */
package com.quamedex.sdjiefqo.kbdwry.entity

import android.os.Parcel
import android.os.Parcelable

class GifPicModel(var path: String, private val flag: String) : Parcelable {

    /**
     * Reads path then flag, the order writeToParcel writes them, and turns a null string into an
     * empty one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * Path is ignored, so two models with the same flag but different paths are equal and hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GifPicModel

        if (flag != other.flag) return false

        return true
    }

    override fun hashCode(): Int {
        return flag.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(flag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GifPicModel> {
        override fun createFromParcel(parcel: Parcel): GifPicModel {
            return GifPicModel(parcel)
        }

        override fun newArray(size: Int): Array<GifPicModel?> {
            return arrayOfNulls(size)
        }
    }
}
