/*
 * Builds SQLite query text for UPL highlight descriptions and last-sold type labels by
 * substituting bracketed placeholders in constant templates with String.replace, then runs each
 * query through MainDbProvider.queryForList. Each cursor row is mapped with a constructor
 * reference. The UPL description template nests one of two selection subqueries: one filters by
 * outlet and by the customer card being edited, the other is driven by event execution sessions.
 * The order of the replace calls matters because inserted fragments carry placeholders of their
 * own. The public query methods are static and share no state between calls.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.List;
import java.util.Locale;

public class UplLastSoldDetails {

    /**
     * Keeps an outlet's UPLs that have a property row for the customer of the card being edited
     * (Edit=1). When no card is being edited, the NOT EXISTS branch lets every UPL mapped to the
     * outlet through. [OL_Id] is filled in only after this text is spliced into the description
     * query.
     */
    private static final String SQL_UPL_SELECTION =
            "SELECT " +
                "m.upl_id " +
            "FROM tblOutletUPLMap m " +
                "LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "WHERE m.Ol_id=[OL_Id] AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))";

    /**
     * Pairs each UPL mapped to an outlet listed in session details (ItemTypeId 0) with a flag
     * telling whether it belongs to an event type of the sessions' events. It adds every UPL from
     * tblEventTypeUPLMap with flag 0 and keeps the largest flag per UPL. A UPL absent from
     * tblEventTypeUPLMap gets a NULL flag from the LEFT JOIN, which [chosen_upl] accepts. A UPL
     * listed there but not under the sessions' event types ends at 0 and is dropped. This text has
     * no [OL_Id], so outletId has no effect here.
     */
    private static final String SQL_SUPERVISORS_UPL_SELECTION =
            "SELECT Upl_id, max(matched) matched FROM ( " +
                "SELECT m.UPL_Id, (m.UPL_Id = up.UPL_Id) matched FROM tblOutletUPLMap m LEFT JOIN ( " +
                    "SELECT em.UPL_Id FROM tblEventTypeUPLMap em " +
                    "WHERE em.EventTypeId IN( " +
                        "SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e " +
                        "WHERE s.Eventid = e.Eventid " +
                    ") " +
                ") up ON m.Upl_id = up.UPL_id " +
                "WHERE m.ol_id IN(  " +
                    "SELECT CAST (itemId AS int) FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) " +
                "UNION " +
                "SELECT m.UPL_Id, 0 matched FROM tblEventTypeUPLMap m)" +
            "GROUP BY UPl_id";

    /**
     * Yields one row per UPL and priority. The warehouse test passes when [skipCheckWarehouse] is
     * 1, the UPL is not object type 1, it has no warehouse binding, or it is mapped to the
     * warehouse of the order header whose Edit equals preference -1000. Only UPLs whose Begin_time
     * to End_time range contains today's local julian day are kept. UplPriorityCount counts the
     * UPL's highlight-setting rows.
     */
    private static final String SQL_UPL_DESCRIPTION_LIST =
            "SELECT " +
                "u.upl_id Upl_Id, " +
                "UPLShortName UplName, " +
                "ForeColor UplHighlightColor, " +
                "gl.LValue UplPriorityName, " +
                "(" +
                    "SELECT count(ups.upl_Id) " +
                    "FROM tblUPLPriorityHilightSettings ups " +
                    "WHERE ups.upl_Id = uhs.UPL_Id " +
                    "GROUP BY ups.upl_Id" +
                ") UplPriorityCount " +
            "FROM ([upl_query_selection] ) m INNER JOIN (" +
                "SELECT upl_id, UPLShortName, type, objectType, Begin_time, End_time, WarehouseBinding FROM tblUplProperties " +
                "WHERE [type] [articulsAndProductGroups]) u ON m.UPL_id = u.UPL_id [objectType] " +
            "INNER JOIN tblUPLPropertiesByItem upi ON u.UPL_Id = upi.UPL_Id " +
            "INNER JOIN tblUPLPriorityHilightSettings uhs ON u.UPL_Id = uhs.UPL_Id AND upi.Priority = uhs.Priority_Id " +
            "[products_table_clause] " +
            "LEFT JOIN tblGlobalLookup gl ON gl.TableName = 'tblUPLPropertiesByItem' AND gl.FieldName = 'Priority' AND gl.LKey = upi.Priority " +
            "WHERE ([skipCheckWarehouse] OR ObjectType<>1 OR WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id " +
                "FROM tblWarehouseUPLMap wup " +
                "WHERE wup.upl_id=m.upl_id AND wup.W_Id=(" +
                    "SELECT h.W_id " +
                    "FROM tblOutletOrderH h " +
                    "WHERE h.Edit=(" +
                        "SELECT p.PrefValue " +
                        "FROM tblPreferences p " +
                        "WHERE p.Pref_Id = -1000" +
                    ") LIMIT 1" +
                ") )) " +
                "AND julianday('now','localtime','start of day') BETWEEN Begin_time AND End_time [chosen_upl] " +
            "[product_id_clause] " +
            "GROUP BY u.UPL_Id, upi.Priority " +
            "ORDER BY [sort_order]";

    /**
     * Lets the item filter match the product itself, its HLCode or product group, a local product
     * of the edited customer's card, or a local mix that has it as a component.
     */
    private static final String SQL_UPL_ITEM_PRODUCT_JOIN =
            "LEFT JOIN tblProducts p ON p.Product_Id = [product_id] " +
            "LEFT JOIN tblLocalProducts lp ON lp.Product_Id = [product_id] AND lp.Cust_Id = (SELECT Cust_Id FROM tblOutletCardH WHERE Edit = 1) " +
            "LEFT JOIN tblLocalProductDetails lpd ON lp.LocalProductCode = lpd.ComponentCode AND lp.Cust_Id = lpd.Cust_Id " +
            "LEFT JOIN tblLocalProducts lpmix ON lpmix.Cust_id = lpd.Cust_Id AND lpd.LocalProductCode = lpmix.LocalProductCode ";

    /**
     * The label falls back from the focus-list name for [locale] to the type name, then to an
     * empty string. Grouping by type id gives one row per last-sold product type. [productId] is
     * either empty or a complete AND condition.
     */
    private static final String SQL_GET_LAST_SOLD_PRODUCT_LIST =
        "SELECT " +
            "COALESCE(fll.Name,lspt.TypeName,'') LastSoldTypeName, " +
            "lspt.ColorID ColorId, " +
            "fl.UseColorOfCountry UseColorOfCountry " +
        "FROM tblLastSoldProducts lsp " +
            "INNER JOIN tblLastSoldProductTypes lspt ON lsp.LastSoldProductType_Id = lspt.LastSoldProductType_Id " +
            "LEFT JOIN tblFocusLists fl ON lspt.Focus_Id=fl.Focus_Id " +
            "LEFT JOIN tblFocusListsLocale fll ON fll.Focus_Id=lspt.Focus_Id " +
                "AND fll.Locale='[locale]' CROSS JOIN tblCountry c " +
        "WHERE lsp.Ol_Id=[outletId] [productId] " +
        "GROUP BY lspt.LastSoldProductType_Id ";

    /**
     * [outletId] stands for the whole WHERE clause, so an empty substitution lists types across
     * all outlets.
     */
    private static final String SQL_GET_LAST_SOLD_OUTLET_LIST =
        "SELECT " +
            "COALESCE(fll.Name,lsot.TypeName,'') LastSoldTypeName, " +
            "lsot.ColorID ColorId, " +
            "fl.UseColorOfCountry UseColorOfCountry " +
        "FROM tblLastSoldOutlets lso " +
            "INNER JOIN tblLastSoldOutletTypes lsot ON lso.LastSoldOutletType_Id = lsot.LastSoldOutletType_Id " +
            "LEFT JOIN tblFocusLists fl ON lsot.Focus_Id=fl.Focus_Id " +
            "LEFT JOIN tblFocusListsLocale fll ON fll.Focus_Id=lsot.Focus_Id " +
                "AND fll.Locale='[locale]' CROSS JOIN tblCountry c " +
        "[outletId] " +
        "GROUP BY lsot.LastSoldOutletType_Id ";

    /**
     * Row of the UPL description query. The constructor reads each field by the alias the query
     * gives it, so renaming an alias in SQL_UPL_DESCRIPTION_LIST needs the same change here.
     */
    public static class UPLDescription {
        @Column(name = "Upl_Id")
        public int uplId;
        @Column(name = "UplName")
        public String uplName;
        @Column(name = "UplHighlightColor")
        public int uplHighlightColor;
        @Column(name = "UplPriorityName")
        public String uplPriorityName;
        @Column(name = "UplPriorityCount")
        public int uplPriorityCount;

        /**
         * Package-private row mapper handed to queryForList; it reads only the cursor's current
         * row and does not move the cursor.
         */
        UPLDescription(Cursor cursor) {
            uplId             = cursor.getInt(cursor.getColumnIndex("Upl_Id"));
            uplName           = cursor.getString(cursor.getColumnIndex("UplName"));
            uplHighlightColor = cursor.getInt(cursor.getColumnIndex("UplHighlightColor"));
            uplPriorityName   = cursor.getString(cursor.getColumnIndex("UplPriorityName"));
            uplPriorityCount  = cursor.getInt(cursor.getColumnIndex("UplPriorityCount"));
        }
    }

    /**
     * One last-sold type label with its colour and whether the country colour is used; both
     * last-sold queries map into it.
     */
    public static class LastSoldModel {
        @Column(name = "LastSoldTypeName")
        public String  mLastSoldTypeName;
        @Column(name = "ColorID")
        public int     mColorID;
        @Column(name = "UseColorOfCountry")
        public boolean mUseColorOfCountry;

        public LastSoldModel(Cursor cursor) {
            mLastSoldTypeName  = cursor.getString(cursor.getColumnIndex("LastSoldTypeName"));
            mColorID           = cursor.getInt(cursor.getColumnIndex("ColorID"));
            // The flag arrives as an integer; any nonzero value becomes true.
            mUseColorOfCountry = 0 != cursor.getInt(cursor.getColumnIndex("UseColorOfCountry"));
        }

        /**
         * Leaves the fields at their defaults: null name, colour 0, flag false.
         */
        public LastSoldModel() {
        }
    }

    /**
     * Passes isType1 and isSupervisor as false, so the outlet-based selection and the object-type
     * filter apply.
     */
    public static List<UPLDescription> getUplDescriptionList(final int productId, final long outletId, final int objectType, boolean skipCheckWarehouse) {
        return getUplDescriptionList(productId, outletId, objectType, skipCheckWarehouse, false, false);
    }

    public static List<UPLDescription> getUplDescriptionList(final int productId, final long outletId, final int objectType,
            boolean skipCheckWarehouse, boolean isType1, boolean isSupervisor) {
        // Splices the selection subquery first so that its own [OL_Id] is replaced by a later
        // call. The product join is added only when productId is not -1 and objectType is 1. The
        // product filter below must keep the same condition, because its object-type-1 form refers
        // to the aliases p, lp and lpmix from that join.
        String query = SQL_UPL_DESCRIPTION_LIST.replace("[upl_query_selection]",
                !isSupervisor ? SQL_UPL_SELECTION : SQL_SUPERVISORS_UPL_SELECTION)
                .replace("[chosen_upl]", isSupervisor ? "AND (m.matched OR m.matched IS NULL)" : "")
                .replace("[OL_Id]", String.valueOf(outletId))
                .replace("[objectType]", isType1 ? "" : "AND ObjectType = " + objectType)
                .replace("[skipCheckWarehouse]", skipCheckWarehouse ? "1" : "0")
                .replace("[products_table_clause]", productId != -1 && objectType == 1
                        ? SQL_UPL_ITEM_PRODUCT_JOIN.replace("[product_id]", String.valueOf(productId)) : "");
        // Stays blank when productId is -1. For example, productId -1 with objectType 2 adds no
        // item filter and sorts by u.UPL_Id, upi.Priority. productId 42 with objectType 2 gives
        // AND upi.Item_Id = 42 and sorts by upi.SortOrder.
        String productIdClause = " ";
        if (productId != -1) {
            productIdClause = objectType != 1
                    ? " AND upi.Item_Id = " + productId
                    : " AND (upi.Item_Id = " + productId + " OR p.HLCode = upi.Item_Id OR p.ProdGroup_Id = upi.Item_Id OR lp.Product_Id = upi.Item_Id OR lpmix.Product_Id = upi.Item_Id) ";
        }
        // Outside the type-1 case, the inner selection becomes a UNION ALL that repeats UPLs of
        // object type 3 or 4 with object type forced to 1, so a request for object type 1 returns
        // them too. In the type-1 case the object-type filter is dropped altogether.
        query = query.replace("[product_id_clause]", productIdClause)
                .replace("[sort_order]", productId == -1 ? "u.UPL_Id, upi.Priority" : "upi.SortOrder")
                .replace("[type]", isType1 ? "type=1" : "type in(0,2,3,5,7,11)")
                .replace("[articulsAndProductGroups]", !isType1 ? "UNION ALL " +
                        "SELECT upl_id, UPLShortName, type, 1, Begin_time, End_time, WarehouseBinding " +
                        "FROM tblUplProperties " +
                        "WHERE type in(0,2,3,5,7,11) AND (objectType=3 OR objectType=4)" : " ");
        // Each row becomes a UPLDescription through its cursor constructor.
        return MainDbProvider.queryForList(UPLDescription::new, query);
    }

    /**
     * returns list of last sold products for the given productId and outletId
     *
     * @param productId for which data needs to be get
     */
    public static List<LastSoldModel> getLastSoldProductList(int productId, long outletId) {
        // productId -1 removes the product condition. The locale value is the default locale's
        // language code, for example en, which selects the matching focus-list name row.
        String query = SQL_GET_LAST_SOLD_PRODUCT_LIST.replace("[productId]", productId == -1 ? "" : " AND lsp.Product_id = " +String.valueOf(productId))
                .replace("[outletId]", Long.toString(outletId))
                .replace("[locale]", Locale.getDefault().getLanguage());
        return MainDbProvider.queryForList(LastSoldModel::new, query);
    }

    /**
     * returns list of last sold outlets for the given outletId
     *
     * @param outletId for which data needs to be get
     */
    public static List<LastSoldModel> getLastSoldOutletList(long outletId) {
        // outletId -1 replaces the placeholder with nothing, so no WHERE clause is emitted.
        String query = SQL_GET_LAST_SOLD_OUTLET_LIST.replace("[outletId]", outletId == -1 ? "" : "WHERE lso.Ol_id = " +String.valueOf(outletId))
                .replace("[locale]", Locale.getDefault().getLanguage());
        return MainDbProvider.queryForList(LastSoldModel::new, query);
    }
}
