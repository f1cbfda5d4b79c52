package com.solroren.sw.corelib.db.binders;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * The screen settings of the user's profile (tblMobileModuleUserProfilesScreenDetails).
 */
class DbUserProfilesScreenDetails {

    /**
     * One row per setting: its key "DetailName$Group1Name$Group2Name$Group3Name" and its value.
     * The caller closes the cursor.
     */
    static Cursor getDetails() {
        return MainDbProvider.query("SELECT DetailName||'$'||Group1Name||'$'||Group2Name||'$'||Group3Name, Value"
                + " FROM tblMobileModuleUserProfilesScreenDetails");
    }

    static void saveDetail(String detailName, String groupName1, String groupName2, String groupName3, String value) {
        MainDbProvider.execSQL("UPDATE tblMobileModuleUserProfilesScreenDetails SET Value=?"
                + " WHERE DetailName=? AND Group1Name=? AND Group2Name=? AND Group3Name=?",
                value, detailName, groupName1, groupName2, groupName3);
    }
}
