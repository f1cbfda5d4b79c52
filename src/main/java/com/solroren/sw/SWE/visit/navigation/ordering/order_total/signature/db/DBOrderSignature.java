package com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature.db;

import com.solroren.dbProviders.MainDbProvider;

/**
 * The customer's signature stored in an order header.
 */
public class DBOrderSignature {

    private static final String SQL_GET_SIGNATURE = "SELECT Signature FROM tblOutletOrderH WHERE OrderNo=? AND Edit=?";

    /**
     * @return the signature image, or null when the order has none
     */
    public static byte[] getSignature(long orderNo, int edit) {
        return MainDbProvider.queryForBlob(SQL_GET_SIGNATURE, orderNo, edit);
    }
}
