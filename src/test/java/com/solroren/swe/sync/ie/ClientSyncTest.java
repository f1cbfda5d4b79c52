/*
 * Runs the sync client's export and import on the schema fixture database, using session number 7
 * and a listener that records the last progress value. Export writes the changed rows, together
 * with a [#syncMeta] table, into the file at getExpDb. Import reads getImpDb, which writeReply
 * fills as a server reply whose version is copied from a preceding export. setUp creates the
 * fixture and tearDown closes it, so each test starts from a fresh database.
 */
package com.solroren.swe.sync.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.synchronization.SyncServerFixture;
import com.solroren.sw.module.synchronization.queue_sync.sync.MyDeviceInfo;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Export of the device's changes into the session's package and import of the server's reply,
 * run by the sync client on a schema-fixture database.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientSyncTest {
    /**
     * Flag bits passed to export and written into a reply's meta; combined with | they give 0x5.
     */
    private static final int FAST_SYNC_TO_SERVER = 0x1;
    private static final int REGULAR_TO_CLIENT = 0x4;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private ClientDbParams mParams;
    /**
     * Written by the listener; after each run it should hold 100.
     */
    private double mLastProgress;

    private final IProgressListener mListener = new IProgressListener() {
        @Override
        public void onProgress(double progress) {
            mLastProgress = progress;
        }

        @Override
        public boolean isCanceled() {
            // Never cancels, so each sync runs to its end.
            return false;
        }
    };

    @Before
    public void setUp() {
        MainDbFixture.create();
        mParams = new ClientDbParams(mContext, MainDbFixture.DB_NAME);
        // The same session number 7 is passed to execImport below.
        mParams.setSessNo(7);
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    /**
     * A new client on each call, all sharing mParams, so a session number set between calls is
     * seen by the next client.
     */
    private Client client() {
        return new Client(mContext, mParams, new MyDeviceInfo(mContext), MainDbProvider.getDb());
    }

    @Test
    public void exportCopiesChangedOutletAndMarksItSent() {
        // An outlet created on the device: new and not yet sent.
        SyncServerFixture.insertNewOutlet(501, "New shop");
        SyncServerFixture.insertNewOutlet(502, "Held shop");
        // Outlet 502 is given status 13, and this first export leaves it out: the package holds
        // one outlet.
        MainDbProvider.execSQL("update tblOutlets set SyncStatus=13 where OL_Id=502");
        boolean[] exported = new boolean[1];

        // Shard 3 is written into the package meta as shardId '3'; the callback records whether
        // anything was exported.
        client().execExport(FAST_SYNC_TO_SERVER, 3, "push", e -> exported[0] = e, mListener);

        assertTrue(exported[0]);
        assertEquals(100.0, mLastProgress, 0.001);
        // Marked as in the package being sent, keeping "created on the device".
        assertEquals(10, MainDbProvider.queryForInt("select SyncStatus from tblOutlets where OL_Id=501"));
        try (SQLiteDatabase exp = SQLiteDatabase.openDatabase(mParams.getExpDb().getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, (int) android.database.DatabaseUtils.longForQuery(exp, "select count(*) from tblOutlets", null));
            assertEquals("New shop", android.database.DatabaseUtils.stringForQuery(exp, "select OLName from tblOutlets", null));
            assertEquals("3", android.database.DatabaseUtils.stringForQuery(exp, "select value from [#syncMeta] where name='shardId'", null));
            assertEquals(MainDbFixture.DB_NAME, android.database.DatabaseUtils.stringForQuery(exp, "select value from [#syncMeta] where name='dbName'", null));
        }
        // The exported change is handed on and not sent again; the row held back during this
        // export goes with the next package.
        mParams.setSessNo(8);
        // Under session 8, the second package holds exactly "Held shop": 501 is not sent again.
        client().execExport(FAST_SYNC_TO_SERVER, 3, "push", e -> exported[0] = e, mListener);
        assertTrue(exported[0]);
        try (SQLiteDatabase exp = SQLiteDatabase.openDatabase(mParams.getExpDb().getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals("Held shop", android.database.DatabaseUtils.stringForQuery(exp, "select group_concat(OLName) from tblOutlets", null));
        }
    }

    @Test
    public void importConfirmsSentRowsAndAddsServerRows() throws Exception {
        SyncServerFixture.insertNewOutlet(501, "New shop");
        // Exports 501 so that it is marked as sent before the reply confirms it.
        client().execExport(FAST_SYNC_TO_SERVER, 0, "", e -> true, mListener);
        int version;
        try (SQLiteDatabase exp = SQLiteDatabase.openDatabase(mParams.getExpDb().getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // The reply must carry the version of the package it answers, so it is read from the
            // export.
            version = (int) android.database.DatabaseUtils.longForQuery(exp, "select value from [#syncMeta] where name='version'", null);
        }
        // Flags 0x1 | 0x4 = 5, covering both the device's push and the server's rows.
        writeReply(mParams.getImpDb(), FAST_SYNC_TO_SERVER | REGULAR_TO_CLIENT, version, 501);

        client().execImport(7, mListener);

        // The reply confirms 501, so its SyncStatus returns to 0.
        assertEquals(0, MainDbProvider.queryForInt("select SyncStatus from tblOutlets where OL_Id=501"));
        assertEquals("Server value", MainDbProvider.queryForString("select PrefValue from tblPreferences where Pref_Id=777"));
        // The reply's smiId is recorded as the import row version.
        assertEquals("SMI-1", MainDbProvider.queryForString("select smiId from [#rowversions] where type='imp'"));
        assertEquals(100.0, mLastProgress, 0.001);
    }

    @Test
    public void importRefusesPackageWithoutSyncMeta() throws Exception {
        File imp = mParams.getImpDb();
        // Removes any earlier file, so the package holds only the table made below.
        imp.delete();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(imp, null)) {
            db.execSQL("create table tblPreferences(Pref_Id, PrefValue, PrefDescription)");
        }
        try {
            client().execImport(7, mListener);
            // Reached only if import accepts the package, which fails the test.
            throw new AssertionError("imported a package without sync meta");
        } catch (SyncException e) {
            assertEquals(com.solroren.swe.sync.exceptions.ErrorCode.InvalidData, e.code);
        }
        // The refused package's preferences table is not copied.
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblPreferences"));
    }

    /**
     * A reply as the server sends it: its meta, the outlet the device sent, and a preference.
     */
    private static void writeReply(File file, int flags, int version, long olId) {
        // Deleting first makes openOrCreateDatabase start from an empty file.
        file.delete();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("create table [#syncMeta](name char primary key, value)");
            db.execSQL("insert into [#syncMeta] values('flags', ?)", new Object[] {flags});
            db.execSQL("insert into [#syncMeta] values('version', ?)", new Object[] {version});
            db.execSQL("insert into [#syncMeta] values('smiId', 'SMI-1')");
            // The server's tables have the columns of the device's.
            db.execSQL("create table tblOutlets(" + columns("tblOutlets") + ")");
            db.execSQL("insert into tblOutlets(OL_Id, OLName) values(?, 'New shop')", new Object[] {olId});
            db.execSQL("create table tblPreferences(" + columns("tblPreferences") + ")");
            db.execSQL("insert into tblPreferences(Pref_Id, PrefValue, PrefDescription) values(777, 'Server value', '')");
        }
    }

    private static String columns(String table) {
        StringBuilder sb = new StringBuilder();
        try (android.database.Cursor c = MainDbProvider.query("select name from pragma_table_info('" + table + "')")) {
            while (c.moveToNext()) {
                // A comma goes only before columns after the first.
                sb.append(sb.length() > 0 ? "," : "").append('[').append(c.getString(0)).append(']');
            }
        }
        return sb.toString();
    }
}
