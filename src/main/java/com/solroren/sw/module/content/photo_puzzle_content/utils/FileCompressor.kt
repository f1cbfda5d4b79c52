/*
 * Rewrites a photo file in place as a JPEG. resize decodes the image at a subsampling chosen by
 * calculateInSampleSize and redraws it into an ARGB_8888 bitmap of the original size. It then
 * rotates that bitmap by the EXIF orientation, optionally passes it through crop (which scales via
 * getResizedBitmap), and writes the result over the same path. Exceptions in the decode-to-write
 * block are stored by logFileCompressorCrash, printed and swallowed, so callers see no failure.
 */
package com.solroren.sw.module.content.photo_puzzle_content.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size

import androidx.exifinterface.media.ExifInterface

import com.solroren.sw.corelib.db.binders.Preferences

import java.io.FileOutputStream

import kotlin.math.roundToInt

class FileCompressor {

    fun resize(filePath: String, quality: Int, config: Size) {
        val actualHeight: Int
        val actualWidth: Int
        val options = BitmapFactory.Options()
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        actualHeight = options.outHeight
        actualWidth = options.outWidth
        // The request equals the photo's own size, so calculateInSampleSize returns 1 here and the
        // whole image is decoded.
        val inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight)
        options.inSampleSize = inSampleSize
        options.inJustDecodeBounds = false
        options.inTempStorage = ByteArray(16 * 1024)
        try {
            val bmp = BitmapFactory.decodeFile(filePath, options)
            val scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
            // Ratio of original to decoded size: 1.0 at sample size 1, or 2.0 for a 4000-pixel
            // side decoded to 2000, which scales the drawing back up around the centre.
            val ratioX = actualWidth / options.outWidth.toFloat()
            val ratioY = actualHeight / options.outHeight.toFloat()
            val middleX = actualWidth / 2.0f
            val middleY = actualHeight / 2.0f
            val scaleMatrix = Matrix()
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)
            val canvas = Canvas(scaledBitmap)
            canvas.setMatrix(scaleMatrix)
            canvas.drawBitmap(
                bmp, (middleX - bmp.width / 2), (middleY - bmp.height / 2),
                Paint(Paint.FILTER_BITMAP_FLAG)
            )
            val exif = ExifInterface(filePath)
            // A missing tag reads as 0, which, like any value other than 6, 3 or 8, leaves the
            // rotation matrix as identity.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            val matrix = Matrix()
            if (orientation == 6) {
                matrix.postRotate(90F)
            } else if (orientation == 3) {
                matrix.postRotate(180F)
            } else if (orientation == 8) {
                matrix.postRotate(270F)
            }
            var scaledBitmap2 = Bitmap
                .createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true);
            // A zero width turns cropping off; crop recycles the rotated bitmap and returns a new
            // one.
            if (config.width != 0) scaledBitmap2 = crop(scaledBitmap2, config)
            // Opening the stream truncates the source file, and use closes it even if compress
            // throws.
            FileOutputStream(filePath).use { out ->
                scaledBitmap2.compress(
                    Bitmap.CompressFormat.JPEG,
                    quality,
                    out
                )
            }
        } catch (e: Exception) {
            logFileCompressorCrash(e)
            e.printStackTrace()
        }
    }

    /** Вырезает заданную часть изображения и обрезает его до нужных размеров */
    private fun crop(image: Bitmap, size: Size): Bitmap {
        // Example: a 3000x4000 image and Size(900, 1200) give finalHeight 1200 and finalWidth
        // 4000/3000*1200 = 1600. The image is scaled to 1200x1600, the margin is (1600-900)/2 =
        // 350, and rows 350..1250 fill the output.
        val finalHeight: Int = size.height
        val initialHeight: Int = image.height
        val initialWidth: Int = image.width
        val finalWidth = (initialHeight / initialWidth.toFloat() * finalHeight).toInt()
        val actualResizedBitmap = getResizedBitmap(image, finalHeight, finalWidth)
        val marginFromTop = (finalWidth - size.width) / 2
        // The output is size.height pixels wide and size.width pixels tall, with equal margins
        // trimmed from the top and bottom.
        val output = Bitmap.createBitmap(finalHeight, size.width, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val rect = Rect(0, 0, finalHeight, size.width)

        canvas.drawBitmap(
            actualResizedBitmap, Rect(
                0,
                marginFromTop,
                finalHeight,
                finalWidth - marginFromTop
            ), rect, null
        )
        return output
    }

    /**
     * Scales bm to exactly newWidth x newHeight without filtering, then recycles bm, so callers
     * must not touch bm afterwards.
     */
    private fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val scaleWidth = newWidth / width.toFloat()
        val scaleHeight = newHeight / height.toFloat()
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val resizedBitmap = Bitmap.createBitmap(
            bm, 0, 0, width, height, matrix, false
        )
        bm.recycle()
        return resizedBitmap
    }

    /**
     * Example: a 4000x3000 photo with a 1000x1000 request gives ratios 3 (height) and 4 (width)
     * and keeps 3. Since 12,000,000 / 9 is within the 2,000,000 cap, the result is 3.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val photoHeight = options.outHeight
        val photoWidth = options.outWidth
        var inSampleSize = 1
        if (photoHeight > reqHeight || photoWidth > reqWidth) {
            val heightRatio = (photoHeight / reqHeight.toFloat()).roundToInt()
            val widthRatio = (photoWidth / reqWidth.toFloat()).roundToInt()
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        val totalPixels = photoWidth * photoHeight.toFloat()
        val totalReqPixelsCap = reqWidth * reqHeight * 2.toFloat()
        // Raises the sample size until the subsampled pixel count is at most twice the requested
        // pixel count.
        while (totalPixels / ((inSampleSize) * (inSampleSize)) > totalReqPixelsCap) inSampleSize++
        return inSampleSize
    }

    companion object {
        fun logFileCompressorCrash(exception: Exception) {
            Preferences.getObj().S_FILE_COMPRESSOR_CRASH.set(
                "${exception.javaClass}\n" +
                      "${exception.message}\n" +
                     "${exception.stackTrace.map { "\n$it" }}"
            )
        }
    }
}
