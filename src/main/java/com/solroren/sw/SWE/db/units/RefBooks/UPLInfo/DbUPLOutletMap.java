/*
 * Builds lists of UPL ids that apply today. One list is for an outlet, optionally narrowed by the
 * customer of the visit being edited; the other is for an event execution session. Both run fixed
 * SQL through MainDbProvider.queryForList and read the first column as an int. The outlet query is
 * a template whose placeholders are replaced as text before it runs.
 */
package com.solroren.sw.SWE.db.units.RefBooks.UPLInfo;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

public class DbUPLOutletMap {
    /**
     * Keeps UPLs whose date window includes today, inclusive and compared by date only, with Type
     * 0, 2, 3, 7 or 11, or Type 1 when isPriceCut is on. An outlet's mapped UPL is kept if the
     * customer of the Edit=1 visit has a row for it in tblUPLPropertiesByCustomer, or if no Edit=1
     * visit exists.
     */
    private static final String sBaseQueryCommand =
                        "tblUplProperties p " +
                        "WHERE date('now', 'localtime') BETWEEN date(p.Begin_time) AND date(p.End_time) AND " +
                                "(Type IN(0, 2, 3, 7, 11) OR ([isPriceCut] AND Type=1)) AND " +
                                "UPL_id IN(" +
                                    "SELECT m.upl_id " +
                                    "FROM tblOutletUPLMap m " +
                                    "LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                                    "WHERE m.Ol_id=[outletId] AND (" +
                                        "c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))" +
                                ")";

    public static List<Integer> getUplOutletMap(long outletId) {
        return getUplOutletMap(outletId, false);
    }

    public static List<Integer> getUplOutletMap(long outletId, boolean isPriceCut) {
        // The placeholders are plain text swaps: false yields "(0 AND Type=1)", which excludes
        // Type 1, and true yields "(1 AND Type=1)". outletId is a long, so only digits and a sign
        // are inserted.
        String queryCommand = "SELECT UPL_Id FROM "+sBaseQueryCommand
                               .replace("[outletId]", String.valueOf(outletId))
                               .replace("[isPriceCut]", isPriceCut ? "1" : "0");
        return MainDbProvider.queryForList(cursor -> cursor.getInt(0), queryCommand);
    }

    /**
     * For outlets listed in session details with ItemTypeId=0, each mapped UPL gets matched=1 if
     * an event type of the session's events maps to it, else NULL; the UNION adds matched=0 for
     * every event-type-mapped UPL. max ignores NULL, so per UPL: mapped to a session event type
     * gives 1 and is kept, mapped only to other event types gives 0 and is dropped, mapped to no
     * event type gives NULL and is kept. The WHERE on up columns drops UPLs without a property row
     * despite the LEFT JOIN.
     */
    private static final String sGET_UPL_MAP_FOR_SVM =
                    "SELECT  up.upl_id FROM ( " +
                            "SELECT  Upl_id, max(matched) matched FROM ( " +
                                "SELECT m.UPL_Id, (m.UPL_Id = up.UPL_Id) matched FROM tblOutletUPLMap m " +
                                "LEFT JOIN ( " +
                                    "SELECT em.UPL_Id FROM tblEventTypeUPLMap em " +
                                    "WHERE em.EventTypeId IN( " +
                                        "SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e " +
                                        "WHERE s.Eventid = e.Eventid ) ) up ON m.Upl_id = up.UPL_id " +
                                "WHERE m.ol_id IN(  " +
                                     "SELECT CAST (itemId AS int) FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) " +
                                "UNION SELECT m.UPL_Id, 0 matched FROM  tblEventTypeUPLMap m) " +
                            "GROUP BY UPl_id ) oum " +
                    "LEFT JOIN tblUPLProperties up ON oum.UPL_Id = up.UPL_Id " +
                    "WHERE up.Type IN (0, 2, 3, 7, 11) AND " +
                    "up.ObjectType IN (1, 3, 4) AND " +
                    "date('now', 'localtime') BETWEEN date(up.Begin_time) AND date(up.End_time) AND " +
                    "(oum.matched OR oum.matched IS NULL) " +
                    "ORDER BY up.UPL_Id, up.UPLName COLLATE LOCALIZED";

    public static List<Integer> getSvmUplOutletMap() {
        return MainDbProvider.queryForList(cursor -> cursor.getInt(0), sGET_UPL_MAP_FOR_SVM);
    }
}
