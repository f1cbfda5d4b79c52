/*
 * Bundles a start configuration, an outlet id and three flags for passing through a Parcel. The
 * Parcel constructor reads the nested parcelable, two flags, the long, then the camera flag,
 * exactly the order writeToParcel uses.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets

import android.os.Parcel
import android.os.Parcelable
import com.solroren.sw.module.content.EntityArg

data class HelperModel(
    val startConfig: EntityArg,
    val addAbility: Boolean,
    val readOnly: Boolean,
    val outlet: Long,
    val useCameraV2: Boolean
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(HelperModel::class.java.classLoader)!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readLong(),
        parcel.readInt() != 0
    )


    companion object CREATOR : Parcelable.Creator<HelperModel> {
        override fun createFromParcel(parcel: Parcel): HelperModel = HelperModel(parcel)

        override fun newArray(size: Int): Array<HelperModel?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(startConfig, flags)
        parcel.writeInt(if (addAbility) 1 else 0)
        parcel.writeInt(if(readOnly) 1 else 0)
        parcel.writeLong(outlet)
        parcel.writeInt(if (useCameraV2) 1 else 0)
    }
}
