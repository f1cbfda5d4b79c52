package com.solroren.dbProviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.persistence.db.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsDbProviderTest {

    /**
     * SettingsDbProvider keeps its open database in statics; this closes it and clears them, as a
     * new process would start.
     */
    static void closeAndForget() throws Exception {
        Field con = SettingsDbProvider.class.getDeclaredField("con");
        Field db = SettingsDbProvider.class.getDeclaredField("db");
        con.setAccessible(true);
        db.setAccessible(true);
        if (con.get(null) != null)
            ((SQLiteOpenHelper) con.get(null)).close();
        con.set(null, null);
        db.set(null, null);
    }

    /**
     * Writes a settings file as the oldest script (0.0.0.3, raw user_version 3) left it, with the
     * given statements run in it as well.
     */
    private static File oldSettingsFile(Application app, String... sql) {
        File file = new File(app.getDatabasePath("1").getParentFile().getParent(), "settings.db");
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table databases(name char primary key, displayName char not null, userName char not null, "
                + "userPassword char, locationType int not null, active integer)");
        old.execSQL("create table syncset(name char not null, host char not null, port int not null, logmode int not null, "
                + "dlm datetime not null, constraint PK_syncset primary key(name,host,port))");
        old.execSQL("create table synclog(time char not null, level char not null, message char not null)");
        old.execSQL("create table sets(id int primary key, description char null, value)");
        for (String statement : sql)
            old.execSQL(statement);
        old.setVersion(3);
        old.close();
        return file;
    }

    @Test
    public void createsTheSettingsDbAndOpensItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsDbProvider.init(app);

        File file = new File(SettingsDbProvider.getDbPath());
        assertTrue(file.exists());
        assertEquals(SettingsDbProvider.getRequiredVersion().toString(),
                SettingsDbProvider.queryForString("SELECT version FROM dbVersion"));
        DbDescr descr = new DbDescr();
        descr.name = "main";
        descr.displayName = "Main";
        SettingsDb.getDbList().replace(descr);
        SettingsDb.getDbList().setActive("main");

        closeAndForget();
        SettingsDbProvider.init(app);

        assertEquals(file.getPath(), SettingsDbProvider.getDbPath());
        assertEquals(101, SettingsDbProvider.get().getVersion());
        assertEquals("main", MainDbProvider.getActiveDbName());
        assertEquals("Main", SettingsDb.getDbList().get("main").displayName);
    }

    /**
     * A settings file left by the oldest script (0.0.0.3, raw user_version 3) is brought up to the
     * required version on open, every later step in order, and the app then registers and reads
     * its databases in it.
     */
    @Test
    public void upgradesAnOldSettingsFileToTheRequiredVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = oldSettingsFile(app);

        SettingsDbProvider.init(app);

        assertEquals(file.getPath(), SettingsDbProvider.getDbPath());
        assertEquals(SettingsDbProvider.getRequiredVersion().toString(),
                SettingsDbProvider.queryForString("SELECT version FROM dbVersion"));
        assertEquals(101, SettingsDbProvider.get().getVersion());
        DbDescr descr = new DbDescr();
        descr.name = "shop";
        descr.displayName = "Shop";
        descr.userName = "rep1";
        SettingsDb.getDbList().replace(descr);
        SettingsDb.getDbList().setActive("shop");
        assertEquals("Shop", SettingsDb.getDbList().get("shop").displayName);
        assertEquals("shop", MainDbProvider.getActiveDbName());
    }

    /**
     * An old file's sync host with a "&&" suffix is migrated to the sync server address without
     * the suffix or any part of it.
     */
    @Test
    public void upgradesAnOldSyncHostToAServerAddressWithoutItsSuffix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        oldSettingsFile(app, "create table lastSync(name char primary key, syncPoint char not null, server char not null, "
                + "host char not null, port int not null, logmode int not null, addrType int not null, dlm datetime not null)",
                "insert into lastSync values('main', '', '', 'srv&&TCP', 1, 0, 0, 0)");

        SettingsDbProvider.init(app);

        assertEquals("http://srv/SyncServer/", SettingsDbProvider.queryForString("SELECT addr FROM lastSync WHERE name='main'"));
    }
}
