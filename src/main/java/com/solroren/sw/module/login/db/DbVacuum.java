package com.solroren.sw.module.login.db;

import android.database.sqlite.SQLiteException;

import com.solroren.dbProviders.MainDbProvider;

public class DbVacuum {

    /**
     * Perform SQL "VACUUM" command to optimize the database file(s)
     *
     * @param dbPath - full path to the database file
     */
    public static void vacuum(String dbPath) {
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath)) {
            // SQLite refuses VACUUM inside an open transaction, so it is skipped then. Any
            // SQLiteException is printed and not rethrown.
            if (!connection.getDb().inTransaction()) {
                connection.getDb().execSQL("VACUUM");
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
