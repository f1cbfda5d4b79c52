package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.MainDbProvider;

/**
 * The outlet facts the POS requests need: the outlet's customer (whose POS warehouses serve it)
 * and its name.
 */
public class DbOutlets {

    private static final String SQL_CUST_ID = "SELECT Cust_Id FROM tblOutlets WHERE OL_Id=?";
    private static final String SQL_OL_NAME = "SELECT OLName FROM tblOutlets WHERE OL_Id=?";

    /**
     * The outlet's customer, -1 when the outlet is unknown.
     */
    public static long getCustId(long outletId) {
        return MainDbProvider.queryForLong(-1, SQL_CUST_ID, outletId);
    }

    public static String getOlName(long outletId) {
        return MainDbProvider.queryForString(SQL_OL_NAME, outletId);
    }
}
