package com.solroren.sw.module.content.image_stitcher

/**
 * Holds no state; images and destination are never read.
 */
object ImageStitcherWrapper {

    // Stitching is not implemented; always returns -1
    fun stitchImagesN(images: Array<String>, destination: String): Int {
        return -1
    }
}
