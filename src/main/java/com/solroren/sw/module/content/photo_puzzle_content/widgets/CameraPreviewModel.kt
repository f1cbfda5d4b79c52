/*
 * Carries camera preview settings between Android components by writing each field to a Parcel and
 * reading it back, in the same order, through the Parcel constructor. The nested preview comes
 * first, then alpha, the percentage list as a count plus its floats, config, quality and two flags
 * stored as ints. Reordering either side alone breaks reading.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets

import android.os.Parcel
import android.os.Parcelable

data class CameraPreviewModel(
    val preview: MatrixPreview = MatrixPreview(),
    val alpha: Float = 0.8f,
    val percentage: MutableList<Float> = mutableListOf(0.1f, 0.1f, 0.1f, 0.1f),
    val config: String,
    val imageQuality: Int,
    val showGrid: Boolean,
    val photoAnalysisEnable: Boolean,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        MatrixPreview.CREATOR.createFromParcel(parcel),
        parcel.readFloat(),
        mutableListOf<Float>().apply {
            // The count written before the floats sizes the list; a count of 4 reads four floats,
            // restoring the default four 0.1 entries.
            repeat(parcel.readInt()) {
                this += parcel.readFloat()
            }
        },
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )


    companion object CREATOR : Parcelable.Creator<CameraPreviewModel> {
        override fun createFromParcel(parcel: Parcel): CameraPreviewModel = CameraPreviewModel(parcel)

        override fun newArray(size: Int): Array<CameraPreviewModel?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The preview is written inline, without its class name
        preview.writeToParcel(parcel, 0)
        parcel.writeFloat(alpha)
        parcel.writeInt(percentage.size)
        percentage.forEach { parcel.writeFloat(it) }
        parcel.writeString(config)
        parcel.writeInt(imageQuality)
        parcel.writeInt(if (showGrid) 1 else 0)
        parcel.writeInt(if (photoAnalysisEnable) 1 else 0)

    }
}
