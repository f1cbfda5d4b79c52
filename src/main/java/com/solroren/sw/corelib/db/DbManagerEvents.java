package com.solroren.sw.corelib.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

/**
 * Events of the database manager, such as the deletion of a database, for the server
 * (tblMobileDbManagerEvents). They are kept on the device until a sync of a database sends them.
 */
public class DbManagerEvents {
    public static final int EVENT_DB_DELETE = 1;

    private static final String PENDING_EVENTS = "DB_MANAGER_EVENTS";

    /**
     * Keeps the deletion of a database as an event to send.
     */
    public static synchronized void logDbDelete(String dbName) {
        String events = SharedPrefsHlpr.getString(PENDING_EVENTS, "");
        long now = System.currentTimeMillis();
        SharedPrefsHlpr.putString(PENDING_EVENTS, events + now + ":" + EVENT_DB_DELETE + ";");
    }

    /**
     * Writes the kept events into the active database as rows to send.
     */
    public static synchronized void saveDbManagerEvents() {
        String events = SharedPrefsHlpr.getString(PENDING_EVENTS, "");
        if (TextUtils.isEmpty(events) || !MainDbProvider.isOpened())
            return;
        MainDbProvider.runInTransaction(() -> {
            for (String event : events.split(";")) {
                String[] parts = event.split(":");
                MainDbProvider.execSQL("REPLACE INTO tblMobileDbManagerEvents(EventTime, EventTypeId, SyncStatus)"
                        + " VALUES(julianday(?/1000.0, 'unixepoch', 'localtime'), ?, 9)", Long.parseLong(parts[0]), Integer.parseInt(parts[1]));
            }
        });
    }

    /**
     * Forgets the kept events once a sync has taken them.
     */
    public static synchronized void clearDbManagerEvents() {
        SharedPrefsHlpr.putString(PENDING_EVENTS, "");
    }
}
