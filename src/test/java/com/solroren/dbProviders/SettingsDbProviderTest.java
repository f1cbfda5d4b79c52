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
}
