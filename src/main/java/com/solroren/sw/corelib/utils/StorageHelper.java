package com.solroren.sw.corelib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder where the app keeps the files the user exchanges with it (databases to import,
 * unloaded files, reports), on the shared storage when it is there.
 */
public class StorageHelper {

    /** The app's folder on the shared storage, or its private files folder without one. */
    public static File getParentFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
