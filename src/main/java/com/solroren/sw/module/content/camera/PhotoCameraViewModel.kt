/*
 * Keeps the captured photo's URI and name between PhotoCameraActivity steps.
 */
package com.solroren.sw.module.content.camera

import android.net.Uri
import androidx.lifecycle.ViewModel

class PhotoCameraViewModel : ViewModel() {
    var mPhotoName: String? = null
    var mPhotoUri: Uri? = null
}
