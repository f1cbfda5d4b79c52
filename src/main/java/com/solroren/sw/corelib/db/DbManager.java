/*
 * Registers a database file as a local profile. addDbName resets the profile entry, has fillDbProp
 * read user, option and security settings from the file, then encrypts the file or clears its
 * stored password. The entry is saved with readyToUse false before this work and with true
 * afterwards, and module hooks are posted around registration.
 */
package com.solroren.sw.corelib.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.broadcast.BroadcastAction;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.sql_cipher.SQLCipher;

import java.io.File;

/**
 * all related stuff to add db in local profiles db
 */

public class DbManager {
    public static void addDbName(String dbPath) {
        MainDbProvider.closeActiveDb();

        // The list is keyed by the given path: an existing entry is reused, otherwise a new one is
        // named by that path.
        DbDescr dbDescr = SettingsDb.getDbList().get(dbPath);
        if (dbDescr == null) {
            dbDescr = new DbDescr();
            dbDescr.name = dbPath;
        }
        // Resets the defaults even on a reused entry; fillDbProp overwrites whatever the file
        // provides.
        dbDescr.displayName = "unknown";
        dbDescr.userName = "unknown";
        dbDescr.useGSMForContent = false;
        dbDescr.securePassword = Preferences.getObj().B_SECURE_PASSWORD.getDefaultValue();
        dbDescr.daysPasswordIsActive = Preferences.getObj().I_DAYS_PASSWORD_IS_ACTIVE.getDefaultValue();
        dbDescr.readyToUse = false;
        // Saved here so that the entry exists, marked not ready, while the file is read and
        // possibly encrypted.
        SettingsDb.getDbList().replace(dbDescr);
        boolean useEncrypt = fillDbProp(dbDescr);
        if (useEncrypt) {
            SQLCipher.encryptDb(CoreApplication.getContext(), dbDescr.name, new File(dbDescr.getFullPath()));
        } else {
            SecureStorage.clearDbPassword(dbDescr.name);
        }

        // The connection is opened only after encryption and is closed before the entry is flagged
        // ready.
        try (MainDbProvider.IConnection conn = MainDbProvider.openMainDb(dbDescr.getFullPath())) {
            ModuleManager.AddDB.DbPreRegistration.post(conn.getDb());
        }
        dbDescr.readyToUse = true;
        ModuleManager.AddDB.SecureConfig.post(dbDescr.name, dbDescr.securePassword);
        SettingsDb.getDbList().replace(dbDescr);
        // Becomes active only after being saved as ready; the spinner refresh and DbRegistration
        // follow.
        SettingsDb.getDbList().setActive(dbDescr.name);
        BroadcastAction.actionUpdateDatabaseSpinner(CoreApplication.getContext());
        ModuleManager.AddDB.DbRegistration.post(dbDescr.name);
    }

    /**
     * Opens the file raw, fills dbDescr from its tables, and returns the encryption flag. The flag
     * starts at the preference default, and only Pref_Id 489 can change it.
     */
    private static boolean fillDbProp(DbDescr dbDescr) {
        boolean useEncrypt = Preferences.getObj().B_USE_DB_ENCRYPTING.getDefaultValue();
        dbDescr.MMMode = 0;
        try (MainDbProvider.IConnection conn = MainDbProvider.openRawDb(dbDescr.getFullPath(), null)) {
            ISQLiteDatabase db = conn.getDb();
            try (Cursor cursor = db.query("SELECT MerchName, MMMode FROM tblMobileModuleUser")) {
                // Only the first row is read; with no row MMMode stays 0 and userName keeps its
                // earlier value.
                if (cursor != null && cursor.moveToFirst()) {
                    dbDescr.userName = cursor.getString(0);
                    dbDescr.MMMode = cursor.getInt(1);
                }
            }

            // The option is on only when the stored value equals 1; a value of 2, for example,
            // gives false.
            dbDescr.useGSMForContent = db.queryForLong("SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'"
                    .replace("[Code]", "UseGSMForContent")) == 1;

            dbDescr.displayName = db.queryForString(sGET_CUST_NAME);
            if (dbDescr.displayName == null) {
                dbDescr.displayName = "unknown";
            }

            // Each row sets one field by its Pref_Id; ids missing from the table leave the earlier
            // values in place.
            try (Cursor cursor = db.query("SELECT PrefValue, Pref_Id FROM tblPreferences WHERE Pref_Id IN(460, 461, 463, 464, 487, 489)")) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int prefId = cursor.getInt(1);
                        int prefValue = cursor.getInt(0);
                        switch (prefId) {
                            case 460:
                                dbDescr.securePassword = prefValue;
                                break;
                            case 461:
                                dbDescr.daysPasswordIsActive = prefValue;
                                break;
                            case 463:
                                dbDescr.passwordFailureTimes = prefValue;
                                break;
                            case 464:
                                dbDescr.loginTimeout = prefValue;
                                break;
                            case 487:
                                dbDescr.lockMode = prefValue;
                                break;
                            case 489:
                                // Any positive value turns encryption on, so 0 turns it off.
                                useEncrypt = prefValue > 0;
                                break;
                        }
                    } while (cursor.moveToNext());
                }
            }

            // A missing LoggingLevel falls back to the logger preference default.
            dbDescr.logLevel = db.queryForString("SELECT Value FROM tblMobileModuleUserOptions WHERE Code=?", "LoggingLevel");
            if (dbDescr.logLevel == null) {
                dbDescr.logLevel = UserPrefs.getObj().LOGGER_LOG_LEVEL.getDefaultValue();
            }
        }

        return useEncrypt;
    }

    /**
     * The customer linked to the module user gets sort key 0 and every customer gets key 1. LIMIT
     * 1 therefore returns the linked name when one exists, and otherwise some row from
     * tblCustomers.
     */
    private final static String sGET_CUST_NAME = "SELECT Cust_Name FROM " +
            "(SELECT c.Cust_Name, 0 SO FROM tblCustomers c, tblMobileModuleUser m WHERE c.cust_id=m.cust_id " +
            "UNION " +
            "ALL SELECT Cust_Name, 1 FROM tblCustomers) ORDER BY SO LIMIT 1";
}
