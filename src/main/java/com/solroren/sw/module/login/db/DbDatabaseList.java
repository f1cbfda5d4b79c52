/*
 * Keeps the settings-database records for each registered database in step with that database's
 * own file. Each update method opens the main database at the given path, reads preference, option
 * or user rows, and writes the result under the database name into SettingsDb's database list or
 * user-info store. Every connection is opened and closed within its own call through
 * try-with-resources. updateSecureOptions also runs DbImageLoader's extraction on the same open
 * connection. checkPasswordReset hands a raised change-password flag to the settings store and
 * then clears that flag in the database.
 */
package com.solroren.sw.module.login.db;

import android.database.Cursor;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.userInfo.UserInfo;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.general.adapters.DbListViewModel;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureLevelPassword;

import java.io.File;

public class DbDatabaseList
{
    private static final String TAG = "com.solroren.sw.module.login.db.DbDatabaseList";
    public static final String SHARED_PREFERENCES_MMODE_KEY = "CURRENT_MMOD";

    /**
     * Calls the no-argument delete on both the database list and the user-info store, whereas
     * unregister deletes the entries for a single name.
     */
    public static void delete()
    {
        SettingsDb.getDbList().delete();
        SettingsDb.getUserInfo().delete();
    }

    public static void unregister(String dbName)
    {
        // Both deletes and ensureActive run in one transaction, so ensureActive sees the list with
        // the entry already removed; the view-model refresh runs only after the transaction block.
        SettingsDb.doInTransaction(() -> {
            SettingsDb.getDbList().delete(dbName);
            SettingsDb.getUserInfo().delete(dbName);
            SettingsDb.getDbList().ensureActive();
        });
        DbListViewModel.refresh();
    }

    public static void setToChangePassword()
    {
        SettingsDb.getPassword().resetPassword();
    }

    public static void updateSecureOptions(String dbPath, String dbName)
    {
        // A null path or a missing file returns at once, leaving the stored options unchanged and
        // skipping image extraction.
        if (dbPath == null || !new File(dbPath).exists())
        {
            return;
        }
        Log.d(TAG, "getWritableDatabase: dbPath: " + dbPath);

        // These are the defaults kept for any preference row that is absent: 460 falls back to the
        // passwordOff level, 461, 463 and 464 to 0, and 487 to 1.
        int secrOpt = SecureLevelPassword.passwordOff.getLevel();
        int pref463 = 0;
        int pref464 = 0;
        int pref461 = 0;
        int pref487 = 1;
        String q = "SELECT PrefValue, Pref_Id FROM tblPreferences WHERE Pref_Id IN(460, 461, 463, 464, 487)";
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath))
        {
            ISQLiteDatabase db = connection.getDb();
            try (Cursor cursor = db.query(q))
            {
                // When the query returns no rows, updateSecurityOptions is skipped, so the
                // defaults are never written; image extraction below still runs.
                if (cursor != null && cursor.moveToFirst())
                {
                    do
                    {
                        // column 1 holds Pref_Id, column 0 its value
                        switch (cursor.getInt(1))
                        {
                            case 460:
                                secrOpt = cursor.getInt(0);
                                break;
                            case 461:
                                pref461 = cursor.getInt(0);
                                break;
                            case 463:
                                pref463 = cursor.getInt(0);
                                break;
                            case 464:
                                pref464 = cursor.getInt(0);
                                break;
                            case 487:
                                pref487 = cursor.getInt(0);
                                break;
                        }
                    }
                    while (cursor.moveToNext());
                    // Called once, after the loop, so an id that appears more than once keeps its
                    // last value. Example: rows (value 2, id 460) and (value 0, id 487) give
                    // secrOpt 2 and pref487 0, while 461, 463 and 464 stay 0.
                    SettingsDb.getDbList().updateSecurityOptions(dbName, pref463, pref464, secrOpt, pref461, pref487);

                }
                // Runs inside both try blocks, so the cursor and the connection are still open
                // while extraction uses the same database.
                DbImageLoader.extract(db);
            }
        }
    }

    public static void updateLogLvl(String dbPath, String dbName)
    {
        String logLevel;
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath))
        {
            Log.d(TAG, "getWritableDatabase: updateLogLvl: dbPath: " + dbPath);
            ISQLiteDatabase db = connection.getDb();
            logLevel = db.queryForString("SELECT Value FROM tblMobileModuleUserOptions WHERE Code='LoggingLevel'");
        }

        // When the LoggingLevel option is absent, "0" is stored.
        if (logLevel == null)
        {
            logLevel = "0";
        }

        SettingsDb.getDbList().updateLogLevel(dbName, logLevel);
        // Called only after the new level has been stored.
        Logger.cleanLogLevel();
    }

    public static void updateUserInfo(String dbPath, String dbName)
    {
        // The record is keyed by dbName. If the query returns no row, the other fields keep their
        // defaults and the record is still written by replace.
        UserInfo userInfo = new UserInfo();
        userInfo.dbName = dbName;

        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath))
        {
            ISQLiteDatabase db = connection.getDb();
            Log.d(TAG, "getWritableDatabase: updateUserInfo: dbPath: " + dbPath);
            // The LEFT JOIN keeps the user row even when no customer matches, leaving Cust_Name
            // null; clientName comes from a scalar subquery, and only the first row is read.
            String q = "SELECT m.OrgstructureId, "+
                    "m.Cust_Id, c.Cust_Name, "+
                    "(SELECT ClientName FROM tblUseGoogleAnalytics) clientName "+
                    "FROM tblMobileModuleUser m " +
                    "LEFT JOIN tblCustomers c ON c.Cust_Id = m.Cust_id";
            try (Cursor cursor = db.query(q))
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    userInfo.OrgStructureID = cursor.getString(0);
                    userInfo.Cust_Id = cursor.getInt(1);
                    userInfo.Cust_Name = cursor.getString(2);
                    userInfo.ClientName = cursor.getString(3);
                }
            }
        }

        SettingsDb.getUserInfo().replace(userInfo);
    }

    public static void updateUseGSMForContent(String dbPath, String dbName)
    {
        boolean useGSMForContent;
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath))
        {
            Log.d(TAG, "getWritableDatabase: updateUseGSMForContent: dbPath: " + dbPath);
            ISQLiteDatabase db = connection.getDb();

            // The "[Code]" placeholder is replaced with the option code. Only a stored value of
            // exactly 1 counts as true, so 0, 2 or any other number gives false.
            long useGSMForContentLong = db.queryForLong(
                    "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'".replace("[Code]", "UseGSMForContent"));
            useGSMForContent = useGSMForContentLong == 1;
        }

        SettingsDb.getDbList().updateUseGSMForContent(dbName, useGSMForContent);
    }

    public static void checkPasswordReset(String dbPath, String dbName)
    {
        if (dbPath == null || !new File(dbPath).exists())
        {
            return;
        }
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath))
        {
            Log.d(TAG, "getWritableDatabase: checkPasswordReset: dbPath: " + dbPath);
            ISQLiteDatabase db = connection.getDb();
            long isChangePasswordEnable = db.queryForLong("SELECT ChangePassword FROM tblMobileModuleUser");
            // Any positive flag triggers the reset. The flag is then written back to 0, so each
            // raised flag causes a single reset.
            if (isChangePasswordEnable > 0)
            {
                DbDatabaseList.setToChangePassword();
                db.execSQL("UPDATE tblMobileModuleUser SET ChangePassword = 0");
            }
        }
    }
}
