/*
 * Lists the POS warehouses linked to one customer through tblPOSWarehouseByCustomer, as spinner
 * items sorted by name with the device's localized collation.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.List;

/**
 * The POS warehouses that serve a customer (tblPOSWarehouseByCustomer).
 */
public class DbPosWarehouses {

    private static final String SQL_WAREHOUSES =
            "SELECT w.POSW_ID, w.Name FROM tblPOSWarehouses w" +
            " INNER JOIN tblPOSWarehouseByCustomer c ON c.POSW_ID=w.POSW_ID" +
            " WHERE c.Cust_id=? ORDER BY w.Name COLLATE LOCALIZED";

    public static List<SpinnerItemModel> createPosWarehouseList(long custId) {
        // Each row becomes one item, with the warehouse id read as a string into mId and the name
        // into mName. A customer with no linked warehouses gives no rows.
        return MainDbProvider.queryForList(cursor -> {
            SpinnerItemModel item = new SpinnerItemModel();
            item.mId = cursor.getString(0);
            item.mName = cursor.getString(1);
            return item;
        }, SQL_WAREHOUSES, custId);
    }
}
