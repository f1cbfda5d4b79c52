/*
 * Supplies the login and password that the web report page is posted with. The login always comes
 * from the first row of tblMobileModuleUser. The password comes from the client identity stored in
 * SecureStorage for the active settings database, or from the table's own password column when
 * there is no active database. The result is a two-slot array: login, then password. Empty strings
 * mean no user row.
 */
package com.solroren.sw.supervisor.report;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.BinaryReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class DbReporting {

    private static final String M_LOGIN = "MobileModuleUserID";
    private static final String M_PASS = "Password";

    /**
     * Form field names under which ReportFragment posts the two values.
     */
    public static final String KEY_LOGIN = "MobileModuleUser_ID";
    public static final String KEY_PASS = "MobileModuleUser_Password";

    private static String sqlQuery = "SELECT " + M_LOGIN + ", " + M_PASS + " FROM tblMobileModuleUser";

    public static String[] getLoginData(Context context) {
        // Slot 0 holds the login and slot 1 holds the password.
        String[] res = new String[2];

        // Try-with-resources closes the cursor on every path, including the rethrow below.
        try (Cursor cursor = MainDbProvider.query(sqlQuery)) {
            if (cursor.moveToFirst()) {
                res[0] = cursor.getString(cursor.getColumnIndex(M_LOGIN));
                // With an active settings database, the password column in the table is ignored
                // and the stored identity is used instead.
                DbDescr active = SettingsDb.getDbList().getActive();
                if (active != null) {
                    try {
                        res[1] = getPasword(context, active.name);
                    } catch (Exception e) {
                        // IOException and SyncException from reading the identity are rethrown
                        // unchecked, so getLoginData's callers see a RuntimeException.
                        throw new RuntimeException(e);
                    }
                } else {
                    res[1] = cursor.getString(cursor.getColumnIndex(M_PASS));
                }
            } else {
                // No user row gives two empty strings, which ReportFragment treats as "no
                // credentials" and loads the page with a plain GET.
                res[0] = "";
                res[1] = "";
            }
        }

        return res;
    }

    /**
     * Deserializes the stored identity bytes with ClientIdentity.load over a BinaryReader and
     * returns its getStrPasswordOld value. When no bytes are stored for dbName, it shows a toast
     * and returns "", so the caller must run on a thread that can show a Toast.
     */
    private static String getPasword(Context context, String dbName) throws IOException, SyncException {
        String res;

        byte[] serializedIdentity = SecureStorage.getUserSID(dbName);
        if (serializedIdentity != null) {
            res = ClientIdentity.load(new BinaryReader(new ByteArrayInputStream(serializedIdentity)))
                    .getStrPasswordOld();
        } else {
            Toast.makeText(context, R.string.label_report_inconsistent_db, Toast.LENGTH_SHORT).show();
            res = "";
        }

        return res;
    }
}
