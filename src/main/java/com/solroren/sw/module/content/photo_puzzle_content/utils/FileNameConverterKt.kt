@file:JvmName("FileNameConverterKt")

package com.solroren.sw.module.content.photo_puzzle_content.utils

import android.content.ContentResolver
import android.net.Uri
import android.util.Log

/**
 * Deletes the photo at this uri */
fun Uri.deletePhoto(
    contentResolver: ContentResolver,
    recoverableSecurity: () -> Unit = {}
) {
    try {
        // Any row count other than exactly 1 is logged as not deleted.
        if (contentResolver.delete(this, null, null) != 1) {
            Log.i("Uri.deletePhoto", "file not Deleted :" + this.path)
        } else {
            Log.i("Uri.deletePhoto", "file Deleted :" + this.path)
        }
        // Observers are notified whatever the delete result.
        contentResolver.notifyChange(this, null)
    } catch (e: SecurityException) {
        //This transition is for situations where deleting an image failed due to access permissions.
        recoverableSecurity()
    }
}
