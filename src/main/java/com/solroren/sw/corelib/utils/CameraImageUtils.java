/*
 * Prepares camera photos by decoding, downsizing, rotating and re-encoding them.
 * scaleAndRotateImage passes a bitmap through reduceSize, which fits the longer side to
 * CameraConfig's output height, then through rotateBitmap, and finally through JPEG compression at
 * the quality set in Preferences, returning the bytes. The decode helpers first read only the
 * image bounds and then pick a subsampling factor with calculateInSampleSize, so large images are
 * not decoded at full resolution. getRotateOrientation turns the EXIF orientation tag into the
 * degrees that the rotation step expects.
 */
package com.solroren.sw.corelib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.util.Size;

import com.solroren.sw.corelib.compat.enums.CameraConfig;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class CameraImageUtils {

    private static final Logger LOG = Logger.getLogger(CameraImageUtils.class);

    public static byte[] scaleAndRotateImage(Bitmap rawImage, int rotateOrientation) {
        // Scaling happens before rotation, so the rotation works on the smaller bitmap.
        Bitmap scaledBitmap = reduceSize(rawImage);

        Bitmap rotatedBitmap = rotateBitmap(scaledBitmap, rotateOrientation);

        return reduceQuality(rotatedBitmap);
    }

    public static Bitmap readBitmapFromFile(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        final BitmapFactory.Options optionsSmall = new BitmapFactory.Options();
        // The output height serves as both required sides, so the sample size targets a square box
        // of that size.
        int width = CameraConfig.getOutputPhotoSize().getHeight();
        optionsSmall.inSampleSize = calculateInSampleSize(options, width, width);
        optionsSmall.inPurgeable = true;

        return BitmapFactory.decodeFile(filePath, optionsSmall);
    }

    public static int getRotateOrientation(String filePath) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing tag defaults to ORIENTATION_NORMAL, which matches no case and yields 0.
            int att = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // cases fall through, adding 90 degrees per step
            switch (att) {
                // Trace: ROTATE_270 falls through all three additions and gives 270, ROTATE_180
                // gives 180, ROTATE_90 gives 90, and any other value gives 0.
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation += 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation += 90;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation += 90;
            }
        } catch (IOException e) {
            // A file that cannot be read also yields 0, because the exception is only printed.
            e.printStackTrace();
        }

        return orientation;
    }

    public static Bitmap decodeBitmapFromByteArray(byte[] rawImage, int requiredWidth, int requiredHeight) {
        BitmapFactory.Options options = decodeImageSize(rawImage);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        // Calculate inSampleSize
        decodeOptions.inSampleSize = CameraImageUtils.calculateInSampleSize(options, requiredWidth,
                requiredHeight);

        // Decode bitmap with inSampleSize set
        decodeOptions.inPurgeable = true;
        // The second pass decodes the pixels, subsampled by the factor computed from the bounds
        // pass.
        return BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, decodeOptions);
    }

    public static Bitmap decodeBitmapFromByteArray(byte[] rawImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        options.inPurgeable = true;

        return BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);
    }

    private static BitmapFactory.Options decodeImageSize(byte[] rawImage) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);

        return options;
    }

    private static byte[] reduceQuality(Bitmap bitmap) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        Log.i("camera", String.valueOf(bitmap.getWidth()) + String.valueOf(bitmap.getHeight()));

        // JPEG quality comes from the I_CAMERA_IMAGE_COMPRESSION_RATE preference and is on a 0 to
        // 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Preferences.getObj().I_CAMERA_IMAGE_COMPRESSION_RATE.get(), bos);
        byte[] scaledImage = bos.toByteArray();

        // Closing a ByteArrayOutputStream has no effect, so any failure here is ignored.
        try {
            bos.close();
        } catch (Exception e) {
        }
        return scaledImage;
    }

    private static Bitmap reduceSize(Bitmap rawImage) {

        int side = rawImage.getHeight() > rawImage.getWidth() ? rawImage.getHeight() : rawImage.getWidth();
        Size outputSize = CameraConfig.getOutputPhotoSize();
        if (outputSize.getWidth() != 0) {
            // Example: a 4000x3000 image with output height 1600 gives rate 2.5 and a result of
            // 1600x1200, keeping the aspect ratio.
            float reduceRate = (float) side / outputSize.getHeight();
            int scaledWidth = Math.round(rawImage.getWidth() / reduceRate);
            int scaledHeight = Math.round(rawImage.getHeight() / reduceRate);

            // Filtering is off, so pixels are picked by nearest neighbour rather than
            // interpolated.
            return Bitmap.createScaledBitmap(rawImage, scaledWidth, scaledHeight, false);
        }

        return rawImage;

    }

    private static Bitmap rotateBitmap(Bitmap scaledRawImage, int rotateOrientation) {

        // A rotation of 0 returns the input bitmap itself, not a copy.
        if (rotateOrientation != 0) {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(rotateOrientation);
            // Rotating by 90 or 270 swaps the result's width and height, and filtering is on to
            // smooth the rotated pixels.
            return Bitmap.createBitmap(scaledRawImage, 0, 0, scaledRawImage.getWidth(),
                    scaledRawImage.getHeight(),
                    rotateMatrix,
                    true);
        } // rotating bitmap
        else {
            return scaledRawImage;
        }

    }

    /**
     * Starts from the rounded ratio of actual to required size on the less reduced axis, then
     * raises the factor until the subsampled pixel count is at most twice the requested area.
     * Example: 4000x3000 with 1600x1600 required gives round(1.875)=2 and round(2.5)=3, so the
     * minimum is 2. Then 12,000,000/4 = 3,000,000 is under the cap of 5,120,000, so the result is
     * 2. BitmapFactory rounds values that are not a power of two down to the nearest power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both required sides keeps a factor of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float)height / (float)reqHeight);
            final int halfWidth = Math.round((float)width / (float)reqWidth);

            inSampleSize = Math.min(halfHeight, halfWidth);

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more than 2x bigger
            final float totalPixels = width * height;
            // The cap is twice the requested area. The loop compares that cap with the pixel count
            // left after subsampling by the factor on both axes.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }
}
