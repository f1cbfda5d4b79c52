package com.solroren.sw.SWE.outlet_editor.requisitesForEdit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.HashMap;

/**
 * Which outlet details of the user's profile may be edited (tblMMUProfilesOutletEditDetails).
 */
public class DbRequisitesForEdit {

    private static final String sGET_DETAILS_QUERY = "SELECT d.DetailName, d.Value FROM tblMMUProfilesOutletEditDetails d " +
            "INNER JOIN tblMobileModuleUser m ON d.MobileModuleUserProfileID=m.MobileModuleUserProfileID " +
            "WHERE d.GroupOrder IN([groupOrders])";

    private DbRequisitesForEdit() {
    }

    /**
     * The details of the groups with the given orders: detail name and whether it may be edited
     * (a non-zero value).
     */
    public static HashMap<String, Boolean> getRequisitesForEditGroup(Integer[] groupOrders) {
        StringBuilder orders = new StringBuilder();
        Object[] args = new Object[groupOrders.length];
        for (int i = 0; i < groupOrders.length; i++) {
            orders.append(i == 0 ? "?" : ",?");
            args[i] = groupOrders[i];
        }
        HashMap<String, Boolean> result = new HashMap<>();
        try (Cursor c = MainDbProvider.query(sGET_DETAILS_QUERY.replace("[groupOrders]", orders), args)) {
            while (c.moveToNext()) {
                result.put(c.getString(0), c.getInt(1) != 0);
            }
        }
        return result;
    }
}
