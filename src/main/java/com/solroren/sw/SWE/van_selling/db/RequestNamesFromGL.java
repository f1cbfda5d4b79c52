/*
 * Lazily loads, once per main-database session, the display names for warehouse order request
 * statuses and request types from tblGlobalLookup, keyed by LKey. getInstance creates the
 * singleton, which fills both maps in its constructor. If the database is open at that moment, it
 * also subscribes to the disconnect notifier; a disconnect then drops the instance, so the next
 * getInstance reloads from the new database.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.database.Cursor;
import android.util.SparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

public class RequestNamesFromGL {

    /**
     * Each map is filled once, by the constructor.
     */
    private SparseArray<String> mStatusNames = new SparseArray<>();
    private SparseArray<String> mTypesNames = new SparseArray<>();

    private RequestNamesFromGL() {
        initStatusNames();
        initTypesNames();
    }

    /**
     * Kept as a field because observe and unobserve must receive the same Runnable object; a fresh
     * method reference would not match.
     */
    private final Runnable mMainDbDisconnectingUpdate = this::onDbDisconnecting;

    /**
     * Clears the singleton and unsubscribes so this stale instance is never notified again.
     */
    private void onDbDisconnecting() {
        mInstance = null;
        Notifier.mainDbDisconnecting.unobserve(mMainDbDisconnectingUpdate);
    }

    private static RequestNamesFromGL mInstance;

    public static synchronized RequestNamesFromGL getInstance() {
        if (mInstance == null) {
            mInstance = new RequestNamesFromGL();

            // When the database is closed, no observer is registered, so this instance is kept
            // until the process ends.
            if (MainDbProvider.isOpened()) {
                try {
                    Notifier.mainDbDisconnecting.observe(mInstance.mMainDbDisconnectingUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return mInstance;
    }

    /**
     * SparseArray.get returns null for a key with no lookup row.
     */
    public String getStatusName(int status) {
        return mStatusNames.get(status);
    }

    public String getTypeName(int type) {
        return mTypesNames.get(type);
    }

    private void initStatusNames() {
        // The try-with-resources block closes the cursor and skips a null one; for duplicate keys,
        // put keeps the last row's value.
        try (Cursor cursor = MainDbProvider.query("SELECT LKey, Lvalue FROM tblGlobalLookup " +
                "WHERE TableName = 'tblWarehouseOrderRequestH' AND FieldName = 'Status'")) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mStatusNames.put(cursor.getInt(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        }
    }

    private void initTypesNames() {
        try (Cursor cursor = MainDbProvider.query("SELECT LKey, Lvalue FROM tblGlobalLookup " +
                "WHERE tablename = 'tblWarehouseOrderRequestH' AND FieldName = 'RequestType'")) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mTypesNames.put(cursor.getInt(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        }
    }
}
