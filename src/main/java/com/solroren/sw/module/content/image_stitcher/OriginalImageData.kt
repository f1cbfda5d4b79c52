/*
 * Immutable value holding two integers, x and y, and a content Uri.
 */
package com.solroren.sw.module.content.image_stitcher

import android.net.Uri

data class OriginalImageData(
    val x: Int,
    val y: Int,
    val content: Uri
)
