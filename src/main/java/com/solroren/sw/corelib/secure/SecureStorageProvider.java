/*
 * Keeps a password-opened SecureData tree of nested Bundles in one private file and serves it to
 * other components through ContentProvider.call, where a method-name string selects the operation.
 * A client must call load first; until it succeeds every other method returns result=false with
 * isNotLoaded=true. Slash-separated paths such as "a/b/c" walk or create nested Bundles in either
 * the persistent tree or an in-memory static Bundle. Every successful change ends in store(),
 * which writes a version byte followed by the SecureData payload. The static loadData reads the
 * same file back into a flat path-to-value map without loading the provider.
 */
package com.solroren.sw.corelib.secure;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Only call() is a working entry point; the cursor-based ContentProvider methods all throw.
 */
public class SecureStorageProvider extends ContentProvider {
    /**
     * Method names a client passes to call(), plus the keys of the returned Bundle. For most
     * methods args carries a slash path, and for load it carries the password.
     */
    static final String
            METHOD_LOAD = "load",
            METHOD_STORE = "store",
            METHOD_IS_LOADED = "isLoaded",
            METHOD_PUT_DATA = "putData",
            METHOD_GET_DATA = "getData",
            METHOD_PUT_TEMP_DATA = "putTempData",
            METHOD_GET_TEMP_DATA = "getTempData",
            METHOD_CLEAR_DATA = "clearData",
            METHOD_CHANGE_PASSWORD = "changePassword",
            RESULT_RESULT = "result",
            RESULT_IS_NOT_LOADED = "isNotLoaded",
            RESULT_DATA = "data";
    private static final String STORAGE_FILE_NAME = "secure-storage.dat";
    /**
     * Written as the file's first byte and compared on read; a mismatch is raised as an
     * IOException, so readers delete the file.
     */
    private static final int STORAGE_FILE_VERSION = 1;

    /**
     * Static, so every provider instance in the process shares it. It is never written to the
     * file, so its contents last only as long as the process.
     */
    private static Bundle mTempData = new Bundle();
    /**
     * Stays null until load succeeds; call() uses this null check to refuse every method except
     * load.
     */
    private SecureData mData;

    /**
     * Synchronized so a load, write or password change on this instance never interleaves with
     * another call. An unknown method name on a loaded store returns an empty Bundle.
     */
    @Override
    public synchronized Bundle call(String method, String args, Bundle extras) {
        Bundle retVal = null;
        if ((mData != null) || (method.equals(METHOD_LOAD))) {
            retVal = new Bundle();
            switch (method) {
                case METHOD_LOAD:
                    retVal = load(args);
                    break;
                case METHOD_STORE:
                    retVal.putBoolean(RESULT_RESULT, store());
                    break;
                case METHOD_IS_LOADED:
                    retVal = isLoaded();
                    break;
                case METHOD_PUT_DATA:
                    retVal.putBoolean(RESULT_RESULT, putData(args, extras));
                    break;
                case METHOD_GET_DATA:
                    retVal = getData(args);
                    break;
                case METHOD_PUT_TEMP_DATA:
                    retVal.putBoolean(RESULT_RESULT, putTempData(args, extras));
                    break;
                case METHOD_GET_TEMP_DATA:
                    retVal = getTempData(args);
                    break;
                case METHOD_CLEAR_DATA:
                    retVal.putBoolean(RESULT_RESULT, clearData(args));
                    break;
                case METHOD_CHANGE_PASSWORD:
                    // Both passwords come from the extras Bundle under the keys "old" and "new".
                    retVal.putBoolean(RESULT_RESULT, changePassword(extras.getString("old"), extras.getString("new")));
                    break;
            }
        } else {
            retVal = new Bundle();
            retVal.putBoolean(RESULT_RESULT, false);
            retVal.putBoolean(RESULT_IS_NOT_LOADED, true);
        }
        return retVal;
    }

    /**
     * Walks every segment except the last, then removes the last one. For "a/b/c" it descends into
     * a, then b, and removes c. If a parent is missing, nothing is removed, but the file is still
     * rewritten and store()'s result is returned.
     */
    private boolean clearData(String key) {
        String[] path = key.split("/");

        Bundle child = mData.getData();
        for (int i = 0; (child != null) && (i < (path.length - 1)); ++i) {
            child = child.getBundle(path[i]);
        }
        if (child != null) {
            child.remove(path[path.length - 1]);
        }

        return store();
    }

    /**
     * Creates any missing parent Bundles and replaces whatever sat under the last segment. For
     * "user/token" it creates root.user if absent and puts data under token, then persists the
     * whole tree.
     */
    private boolean putData(String name, Bundle data) {
        String path[] = name.split("/");
        Bundle child = mData.getData();
        for (int i = 0; i < (path.length - 1); ++i) {
            String internalKey = path[i];
            Bundle bundle = child.getBundle(internalKey);
            if (bundle == null) {
                bundle = new Bundle();
                child.putBundle(internalKey, bundle);
            }
            child = bundle;
        }
        child.putBundle(path[path.length - 1], data);
        return store();
    }

    /**
     * Each segment must resolve to a Bundle. If any segment is missing or holds a non-Bundle
     * value, data comes back null, yet result is still true. For example, "a/b" where b holds a
     * String yields data=null.
     */
    public Bundle getData(String name) {
        String path[] = name.split("/");
        Bundle child = mData.getData();
        for (String aPath : path) {
            if (child == null)
                break;
            Object obj = child.get(aPath);
            if (obj instanceof Bundle) {
                child = (Bundle) obj;
            } else {
                child = null;
                break;
            }
        }
        Bundle retVal = new Bundle();
        retVal.putBoolean(RESULT_RESULT, true);
        retVal.putBundle(RESULT_DATA, child);
        return retVal;
    }

    /**
     * Builds paths in the static temp Bundle in the same way as putData. It then calls store(),
     * which writes only mData, so the returned flag reflects that file write.
     */
    private boolean putTempData(String name, Bundle data) {
        String path[] = name.split("/");
        Bundle child = mTempData;
        for (int i = 0; i < (path.length - 1); ++i) {
            String internalKey = path[i];
            Bundle bundle = child.getBundle(internalKey);
            if (bundle == null) {
                bundle = new Bundle();
                child.putBundle(internalKey, bundle);
            }
            child = bundle;
        }
        child.putBundle(path[path.length - 1], data);
        return store();
    }

    /**
     * Mirrors getData over the temp Bundle, with the same null-on-miss result.
     */
    public Bundle getTempData(String name) {
        String path[] = name.split("/");
        Bundle child = mTempData;
        for (String aPath : path) {
            if (child == null)
                break;
            Object obj = child.get(aPath);
            if (obj instanceof Bundle) {
                child = (Bundle) obj;
            } else {
                child = null;
                break;
            }
        }
        Bundle retVal = new Bundle();
        retVal.putBoolean(RESULT_RESULT, true);
        retVal.putBundle(RESULT_DATA, child);
        return retVal;
    }


    /**
     * The file is rewritten only after SecureData accepts the change. Any exception, from the
     * change itself or from writing, yields false.
     */
    private boolean changePassword(String oldPassword, String newPassword) {
        try {
            mData.changePassword(oldPassword, newPassword);
            return store();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * openFileOutput in MODE_PRIVATE replaces the previous file contents. The version byte must
     * come before the payload because both readers consume it first. The stream is closed even
     * when writing fails, and any exception yields false.
     */
    private boolean store() {
        OutputStream stream = null;
        try {
            try {
                stream = getContext().openFileOutput(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
                stream.write(STORAGE_FILE_VERSION);
                mData.store(stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private Bundle isLoaded() {
        Bundle retVal = new Bundle();
        retVal.putBoolean(RESULT_RESULT, mData != null);
        return retVal;
    }

    /**
     * Reads the file without touching provider state. It returns null when the file is absent or
     * unreadable. An IOException, including a version mismatch, deletes the file, while other
     * exceptions leave it in place.
     */
    public static HashMap<String, Object> loadData(Context ctx, String password) {
        File file = new File(ctx.getFilesDir().getAbsolutePath(), STORAGE_FILE_NAME);
        SecureData data = null;
        if (file.exists()) {
            InputStream stream = null;
            try {
                try {
                    stream = ctx.openFileInput(STORAGE_FILE_NAME);
                    int ver = stream.read();
                    if (ver != STORAGE_FILE_VERSION) {
                        throw new IOException("Unexpected file version: " + ver);
                    }
                    data = new SecureData(stream, password);
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                if (file.exists())
                    file.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (data != null) {
            HashMap<String, Object> dataMap = new HashMap<>();
            Bundle dt = data.getData();
            loadData(dataMap, dt, "");

            return dataMap;
        } else {
            return null;
        }
    }

    /**
     * Deletes the file even while a provider holds data; that provider keeps its in-memory copy,
     * and its next store() recreates the file.
     */
    public static void removeFile(Context c) {
        new File(c.getFilesDir().getAbsolutePath(), STORAGE_FILE_NAME).delete();
    }

    /**
     * Flattens the tree recursively, keying each non-Bundle value by its slash path without the
     * leading slash. A leaf named "value" takes its parent's path. For example, {a:{value:5,
     * x:"s"}} gives "a"→5 and "a/x"→"s".
     */
    private static void loadData(HashMap<String, Object> dataMap, Bundle data, String name) {
        for (String key : data.keySet()) {
            String nkey = name + "/" + key;
            Object obj = data.get(key);
            if (obj instanceof Bundle) {
                loadData(dataMap, (Bundle) obj, nkey);
            } else {
                if (key.equals("value"))
                    nkey = name;
                dataMap.put(nkey.substring(1), obj);
            }
        }
    }

    /**
     * When data is already loaded, this returns true without checking the password. A missing file
     * starts an empty SecureData under the given password. An IOException deletes the file and
     * retries, and the retry then takes the no-file branch. Other exceptions return false and
     * leave mData null.
     */
    private Bundle load(String password) {
        Bundle retVal = new Bundle();
        retVal.putBoolean(RESULT_RESULT, false);

        if (mData != null) {
            retVal.putBoolean(RESULT_RESULT, true);
        } else {
            File file = new File(getContext().getFilesDir().getAbsolutePath(), STORAGE_FILE_NAME);
            InputStream stream = null;
            try {
                try {
                    if (file.exists()) {
                        stream = getContext().openFileInput(STORAGE_FILE_NAME);
                        int ver = stream.read();
                        if (ver != STORAGE_FILE_VERSION) {
                            throw new IOException("Unexpected file version: " + ver);
                        }
                        mData = new SecureData(stream, password);
                    } else {
                        mData = new SecureData(password);
                    }
                    retVal.putBoolean(RESULT_RESULT, true);
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                if (file.exists()) {
                    file.delete();
                    retVal = load(password);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Nothing is prepared here; all state is created by the first load call.
     */
    @Override
    public boolean onCreate() {

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
