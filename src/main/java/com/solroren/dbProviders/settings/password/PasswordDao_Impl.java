/*
 * Keeps the password state in one row, passwordId 1. Every setter goes through update, which in
 * one transaction inserts that row with defaults if it is missing and then sets the given columns.
 * Readers query the same row and fall back to null or 0 when it is absent, so a fresh table reads
 * as no password, no tries and no forced change.
 */
package com.solroren.dbProviders.settings.password;

import android.database.Cursor;

import androidx.room.RoomDatabase;

/**
 * Reads and writes the single row (passwordId 1) of the password table; the row is made on the
 * first write.
 */
public final class PasswordDao_Impl extends PasswordDao {
    private final RoomDatabase db;

    public PasswordDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public String getPassword() {
        return queryString("SELECT userPassword FROM password WHERE passwordId=1");
    }

    @Override
    public void setPassword(String passwordHash) {
        // julianday('now') stores a fractional Julian day, the value getPasswordChangeDate later
        // reads as a double.
        update("userPassword=?, LastPasswordUpdate=julianday('now'), changePassword=0", passwordHash);
    }

    @Override
    public void resetPassword() {
        update("changePassword=1");
    }

    @Override
    public boolean needChangePassword() {
        return queryLong("SELECT changePassword FROM password WHERE passwordId=1") != 0;
    }

    @Override
    public int getTries() {
        return (int) queryLong("SELECT passwordEnterTries FROM password WHERE passwordId=1");
    }

    @Override
    public void setTries(int tries) {
        update("passwordEnterTries=?", tries);
    }

    @Override
    public double getPasswordChangeDate() {
        try (Cursor cursor = db.query("SELECT LastPasswordUpdate FROM password WHERE passwordId=1", null)) {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        }
    }

    @Override
    public String getPasswordsHistorySdb() {
        return queryString("SELECT lastFivePasswordsHistory FROM password WHERE passwordId=1");
    }

    @Override
    public void updatePasswordsHistoryDdb(String history) {
        update("lastFivePasswordsHistory=?", history);
    }

    private void update(String set, Object... args) {
        db.runInTransaction(() -> {
            // Without this insert the UPDATE would change nothing on an empty table; OR IGNORE
            // leaves an existing row as it is.
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT OR IGNORE INTO password"
                    + "(passwordId, LastPasswordUpdate, changePassword) VALUES(1, 0, 0)");
            // set is pasted into the SQL text; its ? marks are filled from args in order.
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE password SET " + set + " WHERE passwordId=1", args);
        });
    }

    private String queryString(String sql) {
        try (Cursor cursor = db.query(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private long queryLong(String sql) {
        try (Cursor cursor = db.query(sql, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
