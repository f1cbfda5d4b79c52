package com.solroren.testing;

import android.content.Context;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.persistence.db.SQLiteOpenHelperFactory;
import com.solroren.swe.sync.ie.Client;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A main database for tests, made the way the first sync makes it (MainDbProvider.createDb with
 * row versions off, then Client.createDb) and made the active database of MainDbProvider. Tests
 * insert the few rows their job needs with MainDbProvider.execSQL and close it with close().
 */
public final class MainDbFixture {
    public static final String DB_NAME = "main";

    /**
     * Opens main database files plainly, as the app's factory does for createDb.
     */
    public static final MainDbProvider.IOpenHelperFactory FACTORY = new MainDbProvider.IOpenHelperFactory() {
        @Override
        public MainDbProvider.IConnection createDb(String dbFullPath) {
            return connect(dbFullPath);
        }

        @Override
        public MainDbProvider.IConnection openRawDb(String dbFullPath, String password) {
            return connect(dbFullPath);
        }

        @Override
        public MainDbProvider.IConnection openMainDb(String dbFullPath) {
            return connect(dbFullPath);
        }

        @Override
        public MainDbProvider.IConnection getMainDb(String dbFullPath) {
            return connect(dbFullPath);
        }
    };

    private MainDbFixture() {
    }

    /** A new database named DB_NAME, active in MainDbProvider. */
    public static File create() {
        return create(DB_NAME);
    }

    /** A new database file name.db in the app's database folder, active in MainDbProvider. */
    public static File create(String name) {
        Context context = RuntimeEnvironment.getApplication();
        MainDbProvider.closeActiveDb();
        File file = context.getDatabasePath(name + ".db");
        file.getParentFile().mkdirs();
        file.delete();
        try (MainDbProvider.IConnection connection = FACTORY.createDb(file.getAbsolutePath() + "?rowVersions=0")) {
            Client.createDb(context, connection.getDb());
        }
        MainDbProvider.setActive(file, FACTORY);
        return file;
    }

    public static void close() {
        MainDbProvider.closeActiveDb();
    }

    private static MainDbProvider.IConnection connect(String dbFullPath) {
        final SQLiteOpenHelper helper = new SQLiteOpenHelperFactory().create(RuntimeEnvironment.getApplication(), dbFullPath);
        return new MainDbProvider.IConnection() {
            @Override
            public ISQLiteDatabase getDb() {
                return helper.getWritableDatabase();
            }

            @Override
            public String getDatabaseName() {
                return helper.getDatabaseName();
            }

            @Override
            public boolean isOpened() {
                return true;
            }

            @Override
            public void close() {
                helper.close();
            }
        };
    }
}
