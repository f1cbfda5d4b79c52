/*
 * Robolectric tests of how the main database schema is made. One test builds a fresh database
 * through MainDbFixture and checks its version, the keyed preference table and a view. The other
 * hand-builds a version-1 file and runs Client.upgradeDb on it. Each test relies on tearDown to
 * close the database that MainDbProvider holds as active.
 */
package com.solroren.swe.sync.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The main database schema: a new database gets it whole, an older file gets what it lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after each test so that the database create() made active does not carry into the
        // next test.
        MainDbFixture.close();
    }

    @Test
    public void newDatabaseOpensAtRequiredVersionWithKeyedTables() {
        MainDbFixture.create();

        assertEquals(ClientGenerated.mRequiredDbVersion, MainDbProvider.getDb().getVersion());
        // The first sync writes this preference with replace; a second write must not add a row.
        for (int i = 0; i < 2; i++) {
            // The same key is written twice; the count of 1 below holds only if Pref_Id is unique
            // in the created table, so that replace swaps the row instead of adding one.
            MainDbProvider.execSQL("replace into tblPreferences (Pref_id,PrefValue,PrefDescription) values (?,?,?)",
                    -1008, "480x800", "");
        }
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblPreferences where Pref_Id=-1008"));
        // Counting through the view proves it exists and resolves against the created tables; a
        // new database gives 0.
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from vwOutletTaskTemplates"));
    }

    @Test
    public void upgradeAddsMissingTableAndColumnAndKeepsRows() {
        File file = mContext.getDatabasePath("old.db");
        file.getParentFile().mkdirs();
        // Deleting first makes each run start from an empty file, even if an earlier run left
        // old.db behind.
        file.delete();
        try (MainDbProvider.IConnection connection = MainDbFixture.FACTORY.createDb(file.getAbsolutePath())) {
            ISQLiteDatabase db = connection.getDb();
            db.execSQL("create table tblPreferences(Pref_Id int, PrefValue nvarchar, primary key(Pref_Id))");
            db.execSQL("insert into tblPreferences values (365, 'http://content')");
            // user_version 1 marks the file as an old schema, so upgradeDb has columns and tables
            // to add.
            db.execSQL("PRAGMA user_version=1");

            Client.upgradeDb(mContext, db, null);

            assertEquals(ClientGenerated.mRequiredDbVersion, db.getVersion());
            assertEquals("http://content", db.queryForString("select PrefValue from tblPreferences where Pref_Id=365"));
            // This succeeds only if the upgrade added PrefDescription, which the hand-made table
            // lacked.
            db.execSQL("update tblPreferences set PrefDescription='content' where Pref_Id=365");
            // This throws unless the upgrade created tblOutlets.
            assertEquals(0, db.queryForLong("select count(*) from tblOutlets"));
        }
        // Closing the connection keeps the upgraded file on disk.
        assertTrue(file.exists());
    }
}
