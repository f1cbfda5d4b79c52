/*
 * Holds a grid position and a list of optional image URIs. These are parcelled as a serialized
 * Pair followed by a count and one entry per URI. Null entries survive the round trip, since each
 * entry goes through writeParcelable and readParcelable.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class MatrixPreview(
    val position: Pair<Int, Int> = Pair(0, 0),
    val previews: MutableList<Uri?> = mutableListOf()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as Pair<Int, Int>,
        mutableListOf<Uri?>().apply {
            repeat(parcel.readInt()) {
                this+= parcel.readParcelable<Uri>(MatrixPreview::class.java.classLoader)
            }
        }
    )

    companion object CREATOR : Parcelable.Creator<MatrixPreview> {
        override fun createFromParcel(parcel: Parcel): MatrixPreview {
            return MatrixPreview(parcel)
        }

        override fun newArray(size: Int): Array<MatrixPreview?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(position)
        parcel.writeInt(previews.size)
        previews.forEach {
            parcel.writeParcelable(it, flags)
        }
    }
}
