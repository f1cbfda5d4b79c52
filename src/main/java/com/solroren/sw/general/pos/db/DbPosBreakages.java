/*
 * Builds the SQLite query that lists the breakages allowed for one POS's type, with a Checked flag
 * for each breakage already linked to a repair in status 2. The same query also answers whether
 * any unused breakage remains. Repair links come from tblPOSRepairsBreakagesLinks merged with its
 * _E table, where an _E row replaces the base row for the same repair and breakage.
 * getBreakagesQuery fills in the template's placeholders, and the mode constants choose its extra
 * filter.
 */
package com.solroren.sw.general.pos.db;

import com.solroren.dbProviders.MainDbProvider;

public class DbPosBreakages {

    public static final int GET_BREAKAGES_FOR_EDIT = 1;
    public static final int GET_BREAKAGES_FOR_VIEW = 2;
    public static final int GET_BREAKAGES_FOR_CREATE = 0;

    /**
     * The result columns are named FilterIntId, FilterValue and Checked. The inner UNION keeps the
     * base links that have no _E row, plus every _E row.
     */
    private static final String sPOS_BREAKAGES_QUERY =
            "SELECT b.POSBreakage_Id FilterIntId,b.POSBreakage_Name FilterValue, " +
            "(pbl.POSBreakage_Id IS NOT NULL) Checked " +
            "FROM tblPos p, tblPOSBreakagePOSTypesLinks bl, tblPOSBreakage b " +
            "LEFT JOIN ( " +
                 "SELECT rp.POS_Id POS_Id, r.POSBreakage_Id POSBreakage_Id, r.POSRepairs_Id POSRepairs_Id " +
                    "FROM (  " +
                        "SELECT c.POSRepairs_Id, c.POSBreakage_Id, c.Status  " +
                        "FROM tblPOSRepairsBreakagesLinks c\t " +
	                        "LEFT JOIN tblPOSRepairsBreakagesLinks_E e ON c.POSRepairs_Id = e.POSRepairs_Id AND c.POSBreakage_Id = e.POSBreakage_Id  " +
	                        "WHERE  e.POSRepairs_Id IS NULL AND e.POSBreakage_Id IS NULL  " +
                       "UNION ALL  " +
                          "SELECT POSRepairs_Id, POSBreakage_Id, Status  " +
                          "FROM tblPOSRepairsBreakagesLinks_E  " +
                     ") r  " +
                     "INNER JOIN vwPOSRepairs rp ON r.POSRepairs_Id = rp.POSRepairs_Id  " +
                     "WHERE r.Status = 2  " +
            ") pbl ON pbl.POSBreakage_Id = bl.POSBreakage_Id AND pbl.pos_id = p.pos_id " +
            "WHERE p.pos_id = [posId] AND p.POSType_Id=bl.POSType_Id AND bl.POSBreakage_Id=b.POSBreakage_Id [showExpression] " +
            "ORDER BY b.POSBreakage_Name COLLATE LOCALIZED";

    public static boolean hasUnusedBreakages(int posId) {
        // Passes repairId -1, which the create filter ignores. Returns true when some Status 2
        // breakage of the POS type has no status-2 repair link for this POS.
        return MainDbProvider.hasRows(getBreakagesQuery(posId, -1, GET_BREAKAGES_FOR_CREATE));
    }

    public static String getBreakagesQuery(int posId, long repairId, int isEdit) {
        String showExpression;
        if (isEdit == GET_BREAKAGES_FOR_CREATE){
            // Create: keeps only Status 2 breakages that are not yet linked to a repair of this
            // POS.
            showExpression = "AND b.Status=2 AND pbl.POSBreakage_Id IS NULL";
        } else if (isEdit == GET_BREAKAGES_FOR_VIEW){
            // View: keeps only the breakages linked to the given repair, whatever their Status.
            showExpression = "AND pbl.POSRepairs_Id = " + repairId;
        } else {
            // Any other value, including GET_BREAKAGES_FOR_EDIT, keeps Status 2 breakages that are
            // free or already on this repair. For example, repairId 7 gives "pbl.POSRepairs_Id = 7
            // OR pbl.POSBreakage_Id IS NULL".
            showExpression = "AND b.Status=2 AND (pbl.POSRepairs_Id = " + repairId + " OR pbl.POSBreakage_Id IS NULL)";
        }

        // Uses plain text substitution, so posId and repairId are written into the SQL as decimal
        // digits.
        return sPOS_BREAKAGES_QUERY.replace("[posId]", String.valueOf(posId))
                                   .replace("[repairId]", String.valueOf(repairId))
                                   .replace("[showExpression]", showExpression);
    }
}
