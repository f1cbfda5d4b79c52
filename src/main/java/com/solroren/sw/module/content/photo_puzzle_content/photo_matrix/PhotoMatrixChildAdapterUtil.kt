/*
 * Shows a dialog and picks icon drawables for a photo's recognition status code and for an image
 * stitching state. Status codes map to a dialog title, an optional message and an icon. For codes
 * 2 and 3, whether the remark string is empty decides between the plain icon and a caution icon.
 * Unknown codes get an empty title and the "new" icon.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.image_stitcher.StitchStatus

class PhotoMatrixChildAdapterUtil {
/**
 * Builds, shows and returns the dialog, so callers get one that is already on screen and can
 * dismiss it themselves. The message line appears for status 4 even when the reason is empty, and
 * for any other status only when a reason is present.
 */
fun showStatusMessage(
    context: Context,
    photoStatus: Int,
    photoStatusReason: String
): AlertDialog {
    return AlertDialog.Builder(
        context,
        android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth
    )
        .setTitle(chooseTitleByStatus(context.resources, photoStatus, photoStatusReason)).also {
            // The builder is changed in place, so skipping setMessage leaves a dialog with only a
            // title and the OK button.
            if (photoStatus == 4 || !TextUtils.isEmpty(photoStatusReason))
                it.setMessage(photoStatusReason)
        }
        .setPositiveButton(R.string.button_ok) { dialog, _ ->
            dialog.dismiss()
        }
        .create().apply {
            show()
        }
}

// Photo status codes: 0 new, 1 sent, 2 being recognized, 3 recognized, 4 not recognized
private fun chooseTitleByStatus(
    resources: Resources,
    photoStatus: Int,
    photoStatusReason: String
) = when (photoStatus) {
    0 -> resources.getString(R.string.photo_status_new)
    1 -> resources.getString(R.string.photo_status_sent)
    2 -> resources.getString(R.string.photo_status_is_recognized)
    // Recognized photos that still carry a remark get a different title, so the remark text shown
    // below has context.
    3 -> resources.getString(
        if (TextUtils.isEmpty(photoStatusReason))
            R.string.photo_status_was_recognized
        else
            R.string.photo_was_recognized_there_are_some_remarks_to_the_photo
    )
    4 -> resources.getString(R.string.photo_status_was_not_recognized)
    else -> ""
}

/**
 * The when has no else branch, so it must name every StitchStatus value to compile. Adding a new
 * status means adding a drawable branch here.
 */
fun drawableForStitchStatus(context: Context, stitchStatus: StitchStatus): Drawable =
    context.resources.getDrawable(
        when (stitchStatus) {
            StitchStatus.Done -> R.drawable.border_image_stitching_state_done
            StitchStatus.Queued -> R.drawable.border_image_stitching_state_queued
            StitchStatus.Doing -> R.drawable.border_image_stitching_state_doing
            StitchStatus.Error -> R.drawable.border_image_stitching_state_error
            StitchStatus.None -> R.drawable.border_image_stitching_state_none
        }, context.theme
    )

/**
 * A null status falls through to the else branch and gets the same icon as status 0. For status 2
 * or 3, a non-empty reason swaps in a yellow or green caution icon.
 */
fun drawableForPhotoStatus(
    context: Context,
    photoStatus: Int?,
    photoStatusReason: String
): Drawable =
    context.resources.getDrawable(
        when (photoStatus) {
            0 -> R.drawable._ic_photo_status_01_new
            1 -> R.drawable._ic_photo_status_02_sent
            // Unlike the dialog title, which ignores the reason for status 2, the icon reflects it
            // here.
            2 ->
                if (TextUtils.isEmpty(photoStatusReason))
                    R.drawable._ic_photo_status_03_identifying
                else
                    R.drawable._ic_status_caution_yellow
            3 ->
                if (TextUtils.isEmpty(photoStatusReason))
                    R.drawable._ic_photo_status_04_done
                else
                    R.drawable._ic_status_caution_green
            4 -> R.drawable._ic_photo_status_05_error

            else -> R.drawable._ic_photo_status_01_new
        }, context.theme
    )
}
