/*
 * Builds the list of UPL filter entries for one outlet and object type, marking which are checked
 * and which may be changed. Callers use the getUplFilter overloads, which supply a default id list
 * when needed and pass everything to the query-backed getUplFilterList. get() returns the
 * implementation, which binds the query's ":name:" placeholders.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres;

import android.text.TextUtils;

import com.solroren.dbAnnotations.Query;

import java.util.List;

/**
 * DAO for the outlet UPL filter list
 */

public abstract class UplFilterDao {

    /**
     * Used when no selection is given, so the id list in the query is never empty.
     */
    private static final String INITIAL_LIST_VALUE = "-1, -2";

    /**
     * Checked wraps both the id list and the UPL id in commas, so only whole ids match: "5, 12"
     * becomes ",5,12,", and upl_id 12 finds ",12," while upl_id 1 finds nothing. AND binds tighter
     * than OR, so type 2 entries are also checked unless skipCheck is set. Enabled is true when no
     * pref 305 row has value 1, or when skipCheck is set. Rows of objectType 3 or 4 are repeated
     * as objectType 1, and only UPLs valid today are returned.
     */
    private static final String UPL_FILTER_LIST_QUERY =
            "SELECT u.upl_id FilterIntId, uplName FilterValue," +
                    " (instr(','||replace(:selectedIds:,' ','')||',', ','||u.upl_id||',') OR type=2 AND NOT :skipCheck:) Checked," +
                    " (NOT enforce OR :skipCheck:) Enabled" +
                    " FROM (SELECT m.upl_id FROM tblOutletUPLMap m" +
                    " LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=" +
                    "(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)" +
                    " WHERE m.Ol_id=:ol_id: AND (c.upl_id IS NOT NULL OR NOT" +
                    " EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))) m," +
                    "(SELECT COUNT(*) enforce FROM tblPreferences WHERE pref_id=305 AND prefValue=1) p," +
                    "(SELECT upl_id, uplName, type, objectType, Begin_time, End_time, WarehouseBinding" +
                    " FROM tblUplProperties WHERE type in(0,2,3,5,7,11)" +
                    " UNION ALL SELECT upl_id, uplName, type, 1, Begin_time, End_time, WarehouseBinding" +
                    " FROM tblUplProperties WHERE type in(0,2,3,5,7,11) AND (objectType=3 OR objectType=4)" +
                    " ) u" +
                    " WHERE m.UPL_id=u.UPL_id AND ObjectType=:objectType: AND (:skipCheckWarehouse: OR ObjectType<>1" +
                    " OR WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup" +
                    " WHERE wup.upl_id=m.upl_id AND wup.W_Id=" +
                    "(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p" +
                    " WHERE p.Pref_Id = -1000) LIMIT 1)" +
                    " ))" +
                    " AND julianday('now','localtime','start of day') BETWEEN Begin_time AND End_time";

    public static UplFilterDao get() {
        return new UplFilterDao_Impl();
    }

    /**
     * Overload without a selection; it passes the default id list.
     */
    public List<UplFilterModel> getUplFilter(long olId, boolean skipCheck, int objectType, int skipCheckWarehouse) {
        return getUplFilterList(olId, skipCheck, objectType, INITIAL_LIST_VALUE, skipCheckWarehouse);
    }

    public List<UplFilterModel> getUplFilter(long olId, boolean skipCheck, int objectType,
                                             String selectedIds, int skipCheckWarehouse) {
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the default
        // list.
        return getUplFilterList(olId, skipCheck, objectType, TextUtils.isEmpty(selectedIds) ? INITIAL_LIST_VALUE : selectedIds, skipCheckWarehouse);
    }

    /**
     * The ":name:" placeholders in the query are bound by the implementation class.
     */
    @Query(UPL_FILTER_LIST_QUERY)
    public abstract List<UplFilterModel> getUplFilterList(long olId, boolean skipCheck, int objectType, String selectedIds, int skipCheckWarehouse);
}
