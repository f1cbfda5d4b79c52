package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Header of a sales-order interface file: the sending customer and the time the file was made.
 */
public class DbHeaderProviderOld {

    private static final String SQL_HEADER = "SELECT x.Cust_Id SENDER_ID, ifnull(c.Cust_Name, '') SENDER_NAME," +
            " strftime('%Y-%m-%dT%H:%M:%S', 'now', 'localtime') CREATION_DATE" +
            " FROM (SELECT ? Cust_Id) x LEFT JOIN tblCustomers c ON c.Cust_Id = x.Cust_Id";

    public static Cursor getHeaderCursor(int custId) {
        return MainDbProvider.query(SQL_HEADER, custId);
    }
}
