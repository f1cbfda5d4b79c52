package com.solroren.sw.corelib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Some camera apps also put the photo they take for the app into the gallery. {@link #prepare}
 * notes the time before the camera starts; {@link #clean} then removes the gallery images added
 * since that have the size of the app's own copy.
 */
public class GalleryCleaner {
    private static long sPreparedAt = -1;

    public static synchronized void prepare(Context context) {
        // MediaStore keeps DATE_ADDED in seconds.
        sPreparedAt = System.currentTimeMillis() / 1000L;
    }

    public static synchronized void clean(Context context, File photo) {
        if (sPreparedAt < 0 || context == null || photo == null || !photo.exists()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATE_ADDED + " >= ? AND " + MediaStore.Images.Media.SIZE + " = ?";
        String[] args = {String.valueOf(sPreparedAt), String.valueOf(photo.length())};
        try (Cursor cursor = resolver.query(images, projection, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                resolver.delete(Uri.withAppendedPath(images, cursor.getString(0)), null, null);
            }
        } catch (SecurityException e) {
            // Without access to the gallery there is nothing to clean.
            e.printStackTrace();
        }
        sPreparedAt = -1;
    }
}
