/*
 * A content provider that stands in for the device's MediaStore images, installed under
 * MediaStore.AUTHORITY, so resolver calls on media uris reach it. Rows live in a per-instance map
 * from id to display name, and each id has a file named by that id in the cache folder fake-media.
 * add inserts a row, which creates an empty file, and then writes the bytes into it. query ignores
 * its arguments and lists every row with its id, name and current file size; delete drops both the
 * row and the file; openFile only opens ids the map still holds.
 */
package com.solroren.sw.module.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shared picture store of a device (MediaStore images), which Robolectric doesn't have: rows
 * of display name and file, kept in a folder, answering query, insert, openFile and delete as the
 * media provider does for images.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Insertion order is kept, so query lists rows in the order they were added; names may repeat,
     * and contains matches any of them.
     */
    private final Map<Long, String> mNames = new LinkedHashMap<>();
    /**
     * Ids only grow, so an id is not given out again after its row is deleted.
     */
    private long mNextId = 1;

    public static FakeMediaStore install() {
        // Registers an instance under MediaStore's authority; the returned instance holds the rows
        // and is the one to call add and contains on.
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Stores a picture and gives its uri.
     */
    public Uri add(String displayName, byte[] data) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        // insert has already made an empty file for the id, which the write below then fills.
        Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (FileOutputStream out = new FileOutputStream(file(ContentUris.parseId(uri)))) {
            out.write(data);
        }
        return uri;
    }

    public File file(Uri uri) {
        return file(ContentUris.parseId(uri));
    }

    public boolean contains(String displayName) {
        return mNames.containsValue(displayName);
    }

    private File file(long id) {
        // mkdirs runs on every lookup, so the folder exists even if the cache was emptied in
        // between.
        File dir = new File(getContext().getCacheDir(), "fake-media");
        dir.mkdirs();
        return new File(dir, String.valueOf(id));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, projection, selection and sort order are all ignored; each row is returned with
        // the same three columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE});
        for (Map.Entry<Long, String> row : mNames.entrySet()) {
            cursor.addRow(new Object[]{row.getKey(), row.getValue(), file(row.getKey()).length()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports image/jpeg.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mNextId++;
        mNames.put(id, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            file(id).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        // An unknown id returns 0 and leaves files alone.
        if (mNames.remove(id) == null) {
            return 0;
        }
        file(id).delete();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        // Only ids still in the map can be opened, even if a file with that name is left on disk.
        if (!mNames.containsKey(id)) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode string, such as r, w or rw, is turned into ParcelFileDescriptor flags.
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The whole file, of a length a write may change, as the media provider opens it.
        return new AssetFileDescriptor(openFile(uri, mode), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }
}
