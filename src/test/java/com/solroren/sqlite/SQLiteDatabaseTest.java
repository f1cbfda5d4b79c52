/*
 * Exercises the SQLiteDatabase built by SQLiteOpenHelperFactory: row-version stamping on two
 * connections to one file, the isModified name, the uuid() SQL function, and transactions that
 * belong to the connection rather than the thread.
 */
package com.solroren.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.solroren.persistence.db.SQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteDatabaseTest {

    /**
     * Reads the version column of one outlet row by its id.
     */
    private static long version(com.solroren.persistence.db.SQLiteDatabase db, int id) {
        return db.queryForLong("SELECT version FROM tblOutlets WHERE OL_Id=?", id);
    }

    /**
     * The sync opens the file with ?rowVersions=0 and stamps only between its enableVersion
     * calls; the app's connection stamps every change with curVersion()+1.
     */
    @Test
    public void stampsRowVersions() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("main.db");
        file.getParentFile().mkdirs();
        com.solroren.persistence.db.SQLiteDatabase sync =
                new SQLiteOpenHelperFactory().create(app, file.getPath() + "?rowVersions=0").getWritableDatabase();
        // execBatch runs several semicolon-separated statements; on this connection row 1 is left
        // at version 0.
        sync.execBatch("CREATE TABLE tblOutlets(OL_Id int PRIMARY KEY, OLName text, SyncStatus int, version int);"
                + "INSERT INTO tblOutlets(OL_Id, OLName, SyncStatus) VALUES(1, 'a', 0)");
        // getPath gives the bare file path, without the ?rowVersions=0 suffix.
        assertEquals(file.getPath(), sync.getPath());
        assertEquals(0, version(sync, 1));

        com.solroren.persistence.db.SQLiteDatabase main =
                new SQLiteOpenHelperFactory().create(app, file.getPath()).getWritableDatabase();
        // The app connection stamps both this insert and the update below with curVersion()+1 = 1,
        // while curVersion() itself stays 0.
        main.execSQL("INSERT INTO tblOutlets(OL_Id, OLName, SyncStatus) VALUES(2, 'b', 9)");
        main.execSQL("UPDATE tblOutlets SET OLName='c' WHERE OL_Id=1");
        assertEquals(0, main.queryForLong("SELECT curVersion()"));
        assertEquals(1, version(main, 1));
        assertEquals(1, version(main, 2));
        // isModified holds for both rows this connection stamped.
        assertEquals(2, main.queryForLong("SELECT count(*) FROM tblOutlets WHERE isModified"));
        // A real column of that name stays a column.
        main.execBatch("CREATE TABLE tblLinks(IsModified int); INSERT INTO tblLinks(IsModified) SELECT 5");
        // A qualified reference reads the table's own IsModified column, which returns 5.
        assertEquals(5, main.queryForLong("SELECT l.IsModified FROM tblLinks l"));

        // The expected values follow from these calls: newVersion() reads 2 after the first, and
        // after the second, row 2 holds version 2 and curVersion() reads 1.
        sync.execBatch("select enableVersion(0, curVersion()+2)");
        sync.execSQL("UPDATE tblOutlets SET SyncStatus=1 WHERE OL_Id=2");
        assertEquals(2, sync.queryForLong("SELECT newVersion()"));
        sync.execBatch("select enableVersion(1, curVersion()+1)");
        sync.execSQL("UPDATE tblOutlets SET SyncStatus=3 WHERE OL_Id=2");
        assertEquals(2, version(sync, 2));
        assertEquals(1, sync.queryForLong("SELECT curVersion()"));

        // The app connection sees curVersion() = 1 from the sync connection and stamps row 1 with
        // 2.
        main.execSQL("UPDATE tblOutlets SET OLName='d' WHERE OL_Id=1");
        assertEquals(2, version(main, 1));
        main.close();
        sync.close();
    }

    @Test
    public void uuidGivesNewGuids() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("main.db");
        file.getParentFile().mkdirs();
        com.solroren.persistence.db.SQLiteDatabase db = new SQLiteOpenHelperFactory().create(app, file.getPath()).getWritableDatabase();
        // The function name is matched regardless of case and of spaces inside the parentheses,
        // each call gives a new value, and the quoted 'uuid()' stays a plain string literal.
        try (Cursor cursor = db.query("SELECT uuid(), UUID( ), 'uuid()'")) {
            assertTrue(cursor.moveToFirst());
            // The pattern is an uppercase, braced, version-4 UUID with a variant digit of 8 to B.
            String pattern = "\\{[0-9A-F]{8}-[0-9A-F]{4}-4[0-9A-F]{3}-[89AB][0-9A-F]{3}-[0-9A-F]{12}\\}";
            assertTrue(cursor.getString(0), cursor.getString(0).matches(pattern));
            assertTrue(cursor.getString(1).matches(pattern));
            assertNotEquals(cursor.getString(0), cursor.getString(1));
            assertEquals("uuid()", cursor.getString(2));
        }
        // Running the query left no transaction open.
        assertFalse(db.inTransaction());
        db.close();
    }

    /**
     * A transaction is the connection's: another thread's write lands in it (and does not wait for
     * it), and a nested transaction left unmarked rolls back the outer one with all it holds.
     */
    @Test
    public void transactionsTakeInOtherThreadsAndRollBackWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("main.db");
        file.getParentFile().mkdirs();
        com.solroren.persistence.db.SQLiteDatabase db = new SQLiteOpenHelperFactory().create(app, file.getPath()).getWritableDatabase();
        db.execSQL("CREATE TABLE t(v int)");
        db.beginTransaction();
        // The writer thread's insert joins the open transaction: join returns within 5 s and the
        // thread is no longer alive.
        Thread writer = new Thread(() -> db.execSQL("INSERT INTO t VALUES(1)"));
        writer.start();
        writer.join(5000);
        assertFalse(writer.isAlive());
        db.beginTransaction();
        db.execSQL("INSERT INTO t VALUES(2)");
        // The nested transaction ends unmarked, so the outer commit below still rolls back rows 1
        // and 2, and the count is 0.
        db.endTransaction();
        db.setTransactionSuccessful();
        db.endTransaction();
        assertFalse(db.inTransaction());
        assertEquals(0, db.queryForLong("SELECT count(*) FROM t"));

        // A single marked transaction commits, and its row is the only one in the table.
        db.beginTransaction();
        db.execSQL("INSERT INTO t VALUES(3)");
        db.setTransactionSuccessful();
        db.endTransaction();
        assertEquals(1, db.queryForLong("SELECT count(*) FROM t"));
        db.close();
    }
}
