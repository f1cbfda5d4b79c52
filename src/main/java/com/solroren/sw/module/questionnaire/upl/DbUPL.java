/*
 * Builds UPL queries from string templates whose bracketed placeholders are filled by
 * String.replace, then runs them through MainDbProvider. The results are UPL ids mapped to an
 * outlet, rows for a checkbox filter list, a comma-joined string of default ids, and a
 * newline-joined label of UPL names for such an id string. The shared CUSTOMER_JOIN fragment is
 * inserted only when a customer id other than -1 is given, which narrows matches to UPLs linked to
 * that customer.
 */
package com.solroren.sw.module.questionnaire.upl;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.ArrayList;
import java.util.List;

public class DbUPL {
    /**
     * [customerJoin] becomes either nothing or CUSTOMER_JOIN. The date check compares whole days,
     * so a UPL is active from the start of its Begin_time day through the end of its End_time day.
     */
    private static final String sBaseQueryCommand =
            "SELECT m.upl_id " +
                    "FROM " +
                    "tblOutletUPLMap m " +
                    "INNER JOIN " +
                    "tblUplProperties p ON p.upl_id = m.upl_id " +
                    "[customerJoin] " +
                    "WHERE m.Ol_id=[outletId] " +
                    "AND date('now', 'localtime') BETWEEN date(p.Begin_time) AND date(p.End_time) " +
                    "AND Type IN(0, 2, 3, 7, 11)";

    /**
     * The customer comes from the first outlet card with Edit=1. When no such card exists, the NOT
     * EXISTS branch keeps every UPL mapped to the outlet. group_concat yields a comma-separated id
     * list, or NULL when nothing matches.
     */
    private static final String sGET_CONTRACT_LIST_IDS_SQL =
            "SELECT group_concat(p.upl_id) FROM (" +
                    "SELECT m.upl_id FROM tblOutletUPLMap m LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id " +
                    "AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "WHERE m.Ol_id=[OL_Id] AND (c.upl_id IS NOT NULL OR NOT EXISTS(" +
                    "SELECT cust_id FROM tblOutletCardH WHERE Edit=1))" +
                    ") m INNER JOIN tblUplProperties p ON p.upl_id = m.upl_id " +
                    "WHERE type IN(2) AND ObjectType IN(1, 3) AND date('now', 'localtime') " +
                    "BETWEEN date(Begin_time) AND date(End_time) ";

    private static final String CUSTOMER_JOIN =
            "INNER JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=[custId] ";

    private static final String INITIAL_LIST_VALUE = ",-2";

    public static final int OBJECT_TYPE_PRODUCT_TYPE = 0;
    public static final int OBJECT_TYPE_PRODUCT = 1;
    public static final int OBJECT_TYPE_EQUIPMENT = 2;
    public static final int OBJECT_TYPE_ARTICUL = 3;

    public static List<Integer> getUplOutletMap(long outletId, int customerId) {
        // An outlet id of -1 returns an empty list without querying.
        if (outletId == -1L)
            return new ArrayList<>();
        String query = sBaseQueryCommand
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[customerJoin]", customerId == -1 ? "" : CUSTOMER_JOIN.replace("[custId]", String.valueOf(customerId)));
        return MainDbProvider.queryForList(cursor -> cursor.getInt(0), query);
    }

    /**
     * Checked is always 0, and Enabled is false only for type-2 UPLs while the counted preference
     * row exists. The UNION ALL repeats objectType 3 and 4 UPLs as objectType 1, so they also
     * appear in the product list. The warehouse test applies only to ObjectType 1 with
     * WarehouseBinding set, unless skipCheckWarehouse turns the first OR term into 1.
     */
    private static final String sUPL_FILTER_LIST_QUERY =
            "SELECT u.upl_id FilterIntId, uplName FilterValue, 0 Checked," +
                    "(NOT (type=2 AND enforce)) Enabled " +
                    "FROM " +
                    "(SELECT m.upl_id FROM tblOutletUPLMap m [customerJoin] WHERE m.Ol_id=[OL_Id] ) m," +
                    "(SELECT COUNT(*) enforce FROM tblPreferences WHERE pref_id=305 AND prefValue=1) p," +
                    "(SELECT upl_id, uplName, type, objectType, Begin_time, End_time, WarehouseBinding " +
                    "FROM tblUplProperties WHERE type in(0,2,3,5,7,11) " +
                    "UNION ALL " +
                    "SELECT upl_id, uplName, type, 1, Begin_time, End_time, WarehouseBinding " +
                    "FROM tblUplProperties " +
                    "WHERE type in(0,2,3,5,7,11) AND (objectType=3 OR objectType=4) " +
                    ") u " +
                    "WHERE m.UPL_id=u.UPL_id AND ObjectType=[objectType] AND ([skipCheckWarehouse] OR " +
                    "ObjectType<>1 OR WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id " +
                    "FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=(" +
                    "SELECT h.W_id FROM tblOutletOrderH h " +
                    "WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p " +
                    "WHERE p.Pref_Id = -1000) LIMIT 1) )) AND julianday('now','localtime','start of day') BETWEEN Begin_time AND End_time";


    public static List<CheckBoxListValueModel> getUplFilter(long outletId, int customerId, int objectType, boolean skipCheckWarehouse) {
        String query = sUPL_FILTER_LIST_QUERY
                .replace("[OL_Id]", String.valueOf(outletId))
                .replace("[customerJoin]", customerId == -1 ? "" : CUSTOMER_JOIN.replace("[custId]", String.valueOf(customerId)))
                .replace("[objectType]", String.valueOf(objectType))
                .replace("[selectedIds]", "-1" + INITIAL_LIST_VALUE)
                .replace("[skipCheckWarehouse]", skipCheckWarehouse ? "1" : "0");
        // Each row is built by CheckBoxListValueModel's cursor constructor from the FilterIntId,
        // FilterValue, Checked and Enabled columns.
        return MainDbProvider.queryForList(CheckBoxListValueModel::new, query);
    }

    public static String getDefaultUPLIds(long outletId) {
        // The result is the comma-joined id string from sGET_CONTRACT_LIST_IDS_SQL, in a form
        // getDefaultLabel can take directly.
        String query = sGET_CONTRACT_LIST_IDS_SQL.replace("[OL_Id]", String.valueOf(outletId));
        return MainDbProvider.queryForString(query);
    }

    /**
     * ids is pasted raw into the IN list, e.g. "4,9" yields both names joined into one string. A
     * NULL aggregate from no matches is turned into an empty string, so the result is never null.
     */
    public static String getDefaultLabel(String ids) {
        String defLabel = MainDbProvider.queryForString("SELECT group_concat(UPLName, char(10)) from tblUplProperties " +
                "WHERE UPL_Id IN (" + ids + ")");
        if (defLabel == null)
            defLabel = "";
        return defLabel;
    }
}
