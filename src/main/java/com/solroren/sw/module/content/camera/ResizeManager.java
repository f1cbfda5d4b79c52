/*
 * Shrinks, rotates or re-encodes camera photos in place as JPEG, using the user's output size and
 * quality preferences. Callers queue FileSpec entries with appendFile and drain them one per
 * processFile call, or pass a single entry to processSingleFile. handleFile waits for the file to
 * have bytes and reads its bounds and EXIF orientation. It builds a bitmap only when a resize, a
 * rotation or a quality below 100 calls for one, and saveImage then replaces the file, with
 * updateHash storing its new MD5 against the entry's id.
 */
package com.solroren.sw.module.content.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.compat.enums.ECameraConfig;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.module.content.photo_puzzle_content.utils.FileCompressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class ResizeManager {

    private static final String SEPARATOR_ASPECT_RATIO = "*";
    private static final int ID_FOR_CLEVER_CAMERA_ASPECT_RATIO = 4;

    /**
     * Counts specs ever appended; hasFilesInBatch compares it with mCurrent, the count taken.
     * Neither counter is reset, so both grow for the life of the manager.
     */
    private AtomicInteger mTotalFiles = new AtomicInteger();
    private AtomicInteger mCurrent = new AtomicInteger();

    /**
     * Although this is a Stack, getFile reads from index 0, so the oldest appended spec is
     * processed first.
     */
    private Vector<FileSpec> mFiles = new Stack<>();
    /**
     * One fair permit makes concurrent processFile calls run one at a time, so the batch check and
     * the removal in getFile cannot interleave between them.
     */
    private Semaphore mSemaphore = new Semaphore(1, true);

    public static class FileSpec {
        private String mId;
        private String mAbsPath;
        private int mWidth;
        private int mHeight;

        public FileSpec(String id, String absPath) {
            mId = id;
            mAbsPath = absPath;
        }

        public FileSpec(String id, String absPath, int width, int height) {
            mId = id;
            mAbsPath = absPath;
            mWidth = width;
            mHeight = height;
        }
    }

    public void appendFile(FileSpec fileSpec) {
        mFiles.add(fileSpec);
        mTotalFiles.incrementAndGet();
    }

    /**
     * Vector.firstElement throws NoSuchElementException on an empty queue, so callers check
     * isEmpty or hasFilesInBatch first.
     */
    public ResizeManager.FileSpec getFile() {
        ResizeManager.FileSpec firstElement = mFiles.firstElement();
        mFiles.remove(0);
        mCurrent.incrementAndGet();
        return firstElement;
    }

    public boolean isEmpty() {
        return mFiles.isEmpty();
    }

    public boolean hasFilesInBatch() {
        // Example: three appended and two taken gives 3 != 2, so one spec is still waiting.
        return mCurrent.get() != mTotalFiles.get();
    }

    public void processFile() {
        try {
            mSemaphore.acquire();
            try {
                if (hasFilesInBatch()) {
                    ResizeManager.FileSpec file = getFile();
                    handleFile(file, true);
                }
            } finally {
                mSemaphore.release();
            }
        } catch (InterruptedException e) {
            FileCompressor.Companion.logFileCompressorCrash(e);
            e.printStackTrace();
        }
    }

    /**
     * Skips the queue, the counters and the semaphore, so it can run alongside processFile.
     */
    public void processSingleFile(FileSpec fileSpec) {
        handleFile(fileSpec, true);
    }

    private void handleFile(final ResizeManager.FileSpec file, boolean override) {
        File photo = new File(file.mAbsPath);
        int sizeAttempt = 0;
        long photoSize = 0;
        // Wait until the file has been written to disk
        while (sizeAttempt < 50 && photoSize == 0) {
            photoSize = photo.length();
            if (photoSize == 0)
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            sizeAttempt++;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.mAbsPath, options);
        // Below 100 this forces a re-encode even when no resize or rotation is needed; it is also
        // the JPEG quality passed to saveImage.
        int inPreferenceFIleQuality = UserPrefs.getObj().IMAGE_QUALITY.get();
        ECameraConfig eCameraConfig = ECameraConfig.getEntryById
                (UserPrefs.getObj().OUTPUT_PHOTO_SIZE.get());
        int angle = getAngleFromExif(file);

        // Reset so the later decodeFile calls with these options return pixels; outWidth and
        // outHeight keep the bounds read above.
        options.inJustDecodeBounds = false;

        Bitmap bmp = null;

        if (isNeedResize(options.outWidth, options.outHeight,
                eCameraConfig.getxAxe(), eCameraConfig.getyAxe())) {
            int[] scaledDimension = getScaledDimension(options.outWidth, options.outHeight,
                    eCameraConfig.getxAxe(), eCameraConfig.getyAxe());

            Bitmap decodeFile = BitmapFactory.decodeFile(file.mAbsPath, options);
            // The rotation below works on this scaled bitmap.
            bmp = Bitmap.createScaledBitmap(decodeFile, scaledDimension[0], scaledDimension[1], false);
        }

        if (angle > 0) {
            if (bmp == null) {
                bmp = BitmapFactory.decodeFile(file.mAbsPath, options);
            }
            bmp = rotateImage(bmp, angle);
        }
        if (inPreferenceFIleQuality < 100 && bmp == null) {
            bmp = BitmapFactory.decodeFile(file.mAbsPath, options);
        }
        // bmp is still null when no step applied, and then the file and its stored hash are left
        // as they were.
        if (bmp != null) {
            saveImage(file, bmp, inPreferenceFIleQuality);
        }
    }

    /**
     * Writes the JPEG beside the source file, then renames it over the source, so the original
     * bytes are replaced by the JPEG. If the JPEG cannot be written whole, the original file and its
     * hash stay.
     */
    private void saveImage(FileSpec file, Bitmap bmp, int inPreferenceFIleQuality) {
        File targetFile = new File(file.mAbsPath);
        File tempFile = new File(file.mAbsPath + ".tmp");
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(tempFile);
            boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, inPreferenceFIleQuality, fOut);
            fOut.close();
            if (written && tempFile.renameTo(targetFile)) {
                updateHash(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path: after a successful rename the temp path no longer exists,
            // otherwise this removes the unused JPEG.
            tempFile.delete();
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 for the matching rotate values. It returns 0
     * for any other value, including mirrored ones, and when the file cannot be read.
     */
    private int getAngleFromExif(FileSpec file) {
        final int ROTATE_90 = 90;
        final int ROTATE_180 = 180;
        final int ROTATE_270 = 270;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file.mAbsPath);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        int oriantation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int angle = 0;

        switch (oriantation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = ROTATE_90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = ROTATE_180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = ROTATE_270;
                break;
            default:
                break;
        }
        return angle;
    }

    private Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source
                .getHeight(), matrix, true);
    }

    /**
     * Hashes the file as it now is on disk, after the rename. Any failure, from hashing or from
     * the database, is only printed.
     */
    private void updateHash(FileSpec file){
        String hash;
        try {
            hash = HashUtil.getHash(file.mAbsPath, "MD5");
            MainDbProvider.execSQL("UPDATE tblContentFiles_E SET Hash = ? WHERE ContentFileID = ?", hash, file.mId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the size within axeX by axeY, keeping the aspect ratio with integer division. Example:
     * 4000x3000 into 1920x1080 first fits the width to 1920, giving height 1920*3000/4000 = 1440.
     * That exceeds 1080, so the height becomes 1080 and the width 4000*1080/3000 = 1440, giving
     * 1440x1080.
     */
    private int[] getScaledDimension(int width, int height, int axeX, int axeY) {
        int xSide = width, ySide = height;
        //When width exceeds the allowed width
        if (width > axeX) {
            xSide = axeX;
            ySide = (xSide * height) / width;
        }
        //When the resulting height exceeds the allowed height
        if (ySide > axeY) {
            ySide = axeY;
            xSide = (width * ySide) / height;
        }
        return new int[]{xSide, ySide};
    }

    /**
     * A zero axis in the configuration means no resize, whatever the photo size.
     */
    private boolean isNeedResize(int width, int height, int axeX, int axeY) {
        boolean isNeedResize = false;
        if (axeX != 0 && axeY != 0 && (width > axeX || height > axeY)) {
            isNeedResize = true;
        }
        return isNeedResize;
    }

}
