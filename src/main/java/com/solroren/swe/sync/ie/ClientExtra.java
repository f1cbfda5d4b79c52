package com.solroren.swe.sync.ie;

import android.database.Cursor;

import com.solroren.persistence.db.ISQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * The statements ClientGenerated runs against the attached "imp" package. A table is named by its
 * bare name; main.T is the device's table and imp.T the server's rows, aliased s in the key
 * conditions. Each import returns whether it changed any row of main.T, and does nothing when the
 * package holds no such table.
 */
public class ClientExtra {

    public static boolean isTableExists(ISQLiteDatabase db, String schema, String table) {
        return db.queryForLong("select count(*) from " + schema + ".sqlite_master where type in('table','view') and name=? collate nocase", table) > 0;
    }

    public static int execScalarInt(ISQLiteDatabase db, String sql) {
        return (int) db.queryForLong(sql);
    }

    /**
     * Confirms the device's rows that the server sent back: rows in the package being sent (bit 2)
     * that match a returned row lose bits 2 and 8 (sent, created on the device); bit 1 stays on a
     * row changed again since, so it goes with the next package.
     */
    public static boolean confirmTable(String table, String condition, ISQLiteDatabase db) {
        if (!getColumns(db, "main", table).contains("syncstatus")) {
            return false;
        }
        return db.execute("update main.[" + table + "] set SyncStatus=SyncStatus&~10 where (SyncStatus&2)!=0"
                + " and exists(select 1 from imp.[" + table + "] s where " + condition + ")") > 0;
    }

    public static boolean Confirm_tblOutlets(String table, String condition, ISQLiteDatabase db) {
        return confirmTable(table, condition, db);
    }

    public static boolean Confirm_tblOutletCardH(String table, String condition, ISQLiteDatabase db) {
        return confirmTable(table, condition, db);
    }

    public static boolean Confirm_tblOutletOrderH(String table, String condition, ISQLiteDatabase db) {
        return confirmTable(table, condition, db);
    }

    /**
     * Updates the rows matched on the key condition, adds the others, and marks both as in step
     * with the server (SyncStatus 0) when the table keeps a SyncStatus.
     */
    public static boolean importWithUpdateAndStatus(String table, String columns, String keys, String condition, ISQLiteDatabase db) {
        if (!isTableExists(db, "imp", table)) {
            return false;
        }
        String sCols = prefixed("s.", columns);
        columns = prefixed("", columns);
        boolean status = getColumns(db, "main", table).contains("syncstatus");
        String set = "(" + columns + (status ? ",SyncStatus" : "") + ")=(select " + sCols + (status ? ",0" : "")
                + " from imp.[" + table + "] s where " + condition + ")";
        int changed = db.execute("update main.[" + table + "] set " + set
                + " where exists(select 1 from imp.[" + table + "] s where " + condition + ")");
        changed += db.execute("insert into main.[" + table + "](" + columns + (status ? ",SyncStatus" : "") + ") select "
                + sCols + (status ? ",0" : "") + " from imp.[" + table + "] s where not exists(select 1 from main.["
                + table + "] where " + condition + ")");
        return changed > 0;
    }

    /**
     * Replaces the rows whose primary key the server's rows carry and adds the others.
     */
    public static boolean importWithUpdate(String table, String columns, ISQLiteDatabase db) {
        if (!isTableExists(db, "imp", table)) {
            return false;
        }
        columns = prefixed("", columns);
        return db.execute("insert or replace into main.[" + table + "](" + columns + ") select " + columns
                + " from imp.[" + table + "]") > 0;
    }

    /**
     * Replaces the whole table with the server's rows.
     */
    public static boolean importWithRefresh(String table, String columns, ISQLiteDatabase db) {
        if (!isTableExists(db, "imp", table)) {
            return false;
        }
        columns = prefixed("", columns);
        int changed = db.execute("delete from main.[" + table + "]");
        changed += db.execute("insert into main.[" + table + "](" + columns + ") select " + columns
                + " from imp.[" + table + "]");
        return changed > 0;
    }

    /**
     * Adds the server's rows to the table.
     */
    public static boolean importWithAppend(String table, String columns, ISQLiteDatabase db) {
        if (!isTableExists(db, "imp", table)) {
            return false;
        }
        columns = prefixed("", columns);
        return db.execute("insert into main.[" + table + "](" + columns + ") select " + columns
                + " from imp.[" + table + "]") > 0;
    }

    /**
     * Replaces the table, its columns included, with the server's.
     */
    public static boolean importWithRefreshSchema(String table, ISQLiteDatabase db) {
        if (!isTableExists(db, "imp", table)) {
            return false;
        }
        db.execBatch("drop table if exists main.[" + table + "]");
        db.execBatch("create table main.[" + table + "] as select * from imp.[" + table + "]");
        return true;
    }

    /**
     * The column list with each name bracketed (a column may be named like an engine word, as
     * IsModified is), each after the prefix.
     */
    private static String prefixed(String prefix, String columns) {
        StringBuilder sb = new StringBuilder();
        for (String c : columns.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(prefix).append('[').append(c.trim()).append(']');
        }
        return sb.toString();
    }

    /**
     * Lower-case column names of schema.table.
     */
    private static Set<String> getColumns(ISQLiteDatabase db, String schema, String table) {
        Set<String> res = new HashSet<>();
        try (Cursor c = db.query("pragma " + schema + ".table_info([" + table + "])")) {
            int idx = c.getColumnIndex("name");
            while (c.moveToNext()) {
                res.add(c.getString(idx).toLowerCase());
            }
        }
        return res;
    }
}
