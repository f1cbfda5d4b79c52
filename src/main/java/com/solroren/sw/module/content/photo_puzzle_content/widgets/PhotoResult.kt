/*
 * Pairs a grid position with the URI of a captured photo, parcelled as the serialized position
 * followed by the URI.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class PhotoResult(
    val position: Pair<Int, Int>,
    val path: Uri
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as Pair<Int, Int>,
        parcel.readParcelable(PhotoResult::class.java.classLoader)!!)

    companion object CREATOR : Parcelable.Creator<PhotoResult> {
        override fun createFromParcel(parcel: Parcel): PhotoResult {
            return PhotoResult(parcel)
        }

        override fun newArray(size: Int): Array<PhotoResult?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must match the Parcel constructor: position first, then path.
        parcel.writeSerializable(position)
        parcel.writeParcelable(path, flags)
    }
}
