package com.solroren.sw.corelib.units;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.login.activities.PreferencesDao;
import com.solroren.dbProviders.mainDb.login.activities.PreferencesModel;

import java.util.List;

/**
 * The rows of tblPreferences: the server's preferences (non-negative ids) and the values the app
 * keeps there itself (negative ids).
 */
public class DbPreferences {
    private static final String SQL_GET_PREFS = "SELECT Pref_Id PrefId, PrefValue, PrefDescription FROM tblPreferences";
    private static final String SQL_GET_SERVER_PREFS = SQL_GET_PREFS + " WHERE Pref_Id >= 0";
    private static final String SQL_UPDATE_PREF = "UPDATE tblPreferences SET PrefValue = ? WHERE Pref_Id = ?";
    private static final String SQL_INSERT_PREF = "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (?, ?)";

    /**
     * @param withAppValues also the values the app keeps (negative ids)
     */
    public static List<PreferencesModel> getPrefsList(boolean withAppValues) {
        return PreferencesDao.get().getPreferencesModels(withAppValues ? SQL_GET_PREFS : SQL_GET_SERVER_PREFS);
    }

    /** Stores the value, adding the row when there is none. */
    public static void updatePreference(int prefId, String value) {
        MainDbProvider.runInTransaction(() -> {
            if (MainDbProvider.execSQL(SQL_UPDATE_PREF, value, prefId) == 0) {
                MainDbProvider.execSQL(SQL_INSERT_PREF, prefId, value);
            }
        });
    }
}
