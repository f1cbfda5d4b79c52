/*
 * Holds the URI and display name of the photo being cropped for ImageCropActivity.
 */
package com.solroren.sw.module.content.camera

import android.net.Uri
import androidx.lifecycle.ViewModel

class ImageCropViewModel : ViewModel() {
    var photoName: String? = null
    var fileUri: Uri = Uri.EMPTY
}
