/*
 * Declares the settings database as a Room database. The abstract methods hand out its DAOs, and
 * the static shortcuts look up the live instance through SettingsDbProvider.getDb() on each call
 * instead of keeping one, so a database opened again is picked up with no further work. getSync
 * stands apart: its DAO comes from SyncDao.get(), not from this instance.
 */
package com.solroren.dbProviders;

import androidx.room.RoomDatabase;

import com.solroren.dbProviders.settings.cashregister.CodeProviderDao;
import com.solroren.dbProviders.settings.databases.DbListDao;
import com.solroren.dbProviders.settings.eventCoordStack.EventCoordStackDao;
import com.solroren.dbProviders.settings.lastSync.LastSyncDao;
import com.solroren.dbProviders.settings.password.PasswordDao;
import com.solroren.dbProviders.settings.print.PrinterDao;
import com.solroren.dbProviders.settings.storage.StorageDao;
import com.solroren.dbProviders.settings.sync.SyncDao;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperDao;
import com.solroren.dbProviders.settings.userInfo.UserInfoDao;
import com.solroren.dbProviders.settings.visCoordStack.VisCoordStackDao;
import com.solroren.persistence.db.SQLiteDatabase;

/**
 * The settings database (Room; SettingsDb_Impl). The static accessors reach the instance that
 * SettingsDbProvider.init opened.
 */
public abstract class SettingsDb extends RoomDatabase
{
    /**
     * storageDao has no static shortcut below, so callers go through SettingsDbProvider.getDb().
     */
    public abstract StorageDao storageDao();

    public abstract DbListDao dbListDao();

    public abstract UserInfoDao userInfo();

    public abstract LastSyncDao lastSync();

    public abstract EventCoordStackDao eventCoordStack();

    public abstract PrinterDao print();

    public abstract VisCoordStackDao visCoordStack();

    public abstract TimeKeeperDao timeKeeper();

    public abstract CodeProviderDao codeProvider();

    public abstract PasswordDao password();

    /**
     * Returns the persistence-library SQLiteDatabase from SettingsDbProvider.get(), which is a
     * different type from this Room instance.
     */
    public static SQLiteDatabase get()
    {
        return SettingsDbProvider.get();
    }

    public static DbListDao getDbList()
    {
        // MainDbProvider.getActiveDbName reads the active main database name through this DAO, so
        // openActiveDb depends on it when no file was active before.
        return SettingsDbProvider.getDb().dbListDao();
    }

    public static PrinterDao getPrint()
    {
        return SettingsDbProvider.getDb().print();
    }

    public static EventCoordStackDao getEventCoordStack()
    {
        return SettingsDbProvider.getDb().eventCoordStack();
    }

    public static PasswordDao getPassword()
    {
        return SettingsDbProvider.getDb().password();
    }

    public static VisCoordStackDao getVisCoordStack()
    {
        return SettingsDbProvider.getDb().visCoordStack();
    }

    public static TimeKeeperDao getTimeKeeper()
    {
        return SettingsDbProvider.getDb().timeKeeper();
    }

    public static LastSyncDao getLastSync()
    {
        return SettingsDbProvider.getDb().lastSync();
    }

    public static UserInfoDao getUserInfo()
    {
        return SettingsDbProvider.getDb().userInfo();
    }

    public static CodeProviderDao getCodeProvider()
    {
        return SettingsDbProvider.getDb().codeProvider();
    }

    public static SyncDao getSync()
    {
        return SyncDao.get();
    }

    /**
     * Runs the job in one transaction of the settings database; it is rolled back when the job
     * throws.
     */
    public static void doInTransaction(Runnable job)
    {
        // Room runs the job on the calling thread inside the transaction and commits only when the
        // job returns normally.
        SettingsDbProvider.getDb().runInTransaction(job);
    }
}
