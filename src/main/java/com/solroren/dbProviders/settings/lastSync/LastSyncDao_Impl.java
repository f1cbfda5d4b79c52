/*
 * Implements LastSyncDao with hand-written SQL on the Room database it is given. Single-row
 * lookups go through getOne, getList walks one cursor, and both map rows with read. replace stamps
 * dlm with the current time, so ordering by dlm DESC puts the entry written last first.
 */
package com.solroren.dbProviders.settings.lastSync;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.solroren.dbProviders.settings.Converters;
import com.solroren.swe.sync.utils.Url;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the lastSync table through the settings database.
 */
public final class LastSyncDao_Impl extends LastSyncDao {
    /**
     * read relies on this column order: name at 0, addr at 1, dlm at 2. The trailing space lets
     * callers append a clause.
     */
    private static final String SELECT = "SELECT name, addr, dlm FROM lastSync ";

    private final RoomDatabase db;

    public LastSyncDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public LastSync getLast() {
        return getOne(SELECT + "ORDER BY dlm DESC LIMIT 1");
    }

    @Override
    public LastSync get(String name) {
        return getOne(SELECT + "WHERE name=?", name);
    }

    @Override
    public void replace(LastSync lastSync) {
        // dlm is always the current epoch milliseconds, whatever lastSync.dlm holds.
        db.getOpenHelper().getWritableDatabase().execSQL("REPLACE INTO lastSync(name, addr, dlm) VALUES(?,?,?)",
                new Object[]{lastSync.name, Converters.fromUrl(lastSync.addr), System.currentTimeMillis()});
    }

    @Override
    public LastSyncItem getLast(String name) {
        LastSync lastSync = get(name);
        return new LastSyncItem(name, lastSync == null ? null : lastSync.addr, name);
    }

    @Override
    public List<LastSyncItem> getList(String newLabel, Url newAddr) {
        List<LastSyncItem> list = new ArrayList<>();
        // The new-database entry always comes first with an empty DbName, so an empty table still
        // gives a list of one.
        list.add(new LastSyncItem("", newAddr, newLabel));
        try (Cursor cursor = db.query(SELECT + "ORDER BY dlm DESC", null)) {
            while (cursor.moveToNext()) {
                LastSync lastSync = read(cursor);
                list.add(new LastSyncItem(lastSync.name, lastSync.addr, lastSync.name));
            }
        }
        return list;
    }

    private LastSync getOne(String sql, Object... args) {
        try (Cursor cursor = db.query(sql, args)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    private static LastSync read(Cursor cursor) {
        LastSync lastSync = new LastSync();
        lastSync.name = cursor.getString(0);
        lastSync.addr = Converters.toUrl(cursor.getString(1));
        lastSync.dlm = Converters.toDate(cursor.isNull(2) ? null : cursor.getLong(2));
        return lastSync;
    }
}
