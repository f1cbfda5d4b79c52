/*
 * Counts inventory points for one warehouse's inventory summary, split by result status.
 * getSummary stores the warehouse id, session id, review flag and category mode in static fields
 * and returns a fresh SummaryData with five keys set to null. addDataToSummary then fills one key
 * per call: it picks a Result filter for that key, has getQueryString substitute the stored values
 * into the SQL template, and stores the string that MainDbProvider.queryForString returns. All
 * state is static and shared, so getSummary must run first; otherwise getQueryString throws a
 * NullPointerException on the null ids.
 */
package com.solroren.sw.supervisor.inventorization.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.summary.SummaryData;

public class DbSummaryInventorization {
    private static final String sGET_POS_LIST_FOR_SUMMARY =
            "WITH " +
                    "inventoryPeriod AS " + //выполняем выборку на получение InvPeriodId по POSW_ID
                    "(SELECT ip.InvPeriodId " +
                    "FROM tblPOSInventoryPeriodByWarehouse iw, tblPOSInventoryPeriods ip " +
                    "WHERE iw.POSW_ID='[WAREHOUSE]' " +
                    "AND iw.InvPeriodId=ip.InvPeriodId " +
                    "AND ip.Destination=1 " +
                    "AND date('now', 'localtime') BETWEEN date(ip.StartInventPeriod) AND date(ip.EndInventPeriod) " +
                    "ORDER BY ip.dlm DESC " +
                    "LIMIT 1)," +
                    "typeScope AS " + // с помощью InvPeriodId получаем POSGroup_Id, с помощью которого получаем список POSType_Id
                    "(SELECT t.POSType_Id " +
                    "FROM inventoryPeriod p, tblPOSInventoryPeriodByGroup ig, tblPOSTypes t " +
                    "WHERE p.InvPeriodId=ig.InvPeriodId " +
                    "AND ig.POSGroup_Id=t.POSGroup_Id)," +
                    "techConditions AS " + // еще cписок условий
                    "(SELECT c.TechnicalConditionID TechnicalCondition " +
                    "FROM tblPOSInventoryPeriodsByTechnicalCondition c, inventoryPeriod p " +
                    "WHERE c.InvPeriodId=p.InvPeriodId " +
                    "UNION ALL " +
                    "SELECT id FROM tblPOSTechnicalConditions WHERE NOT EXISTS(SELECT 1 FROM tblPOSInventoryPeriodsByTechnicalCondition c, inventoryPeriod p WHERE c.InvPeriodId=p.InvPeriodId)), " +
                    "pos AS " + //выполняем поиск точек по условиям и InvPeriodId
                    "(SELECT CAST (p.POS_id AS text), p.POS_id, p.POSType_Id " +
                    "FROM tblPOSLocation l " +
                    "INNER JOIN tblPOS p ON p.POS_id = l.POS_id AND p.IsInvent " +
                    "INNER JOIN techConditions tc ON p.TechnicalCondition = tc.TechnicalCondition " +
                    "LEFT JOIN tblPOS_E e ON e.POS_id = l.POS_id " +
                    "LEFT JOIN typeScope ts ON ts.POSType_ID = p.POSType_ID " +
                    "WHERE l.POSW_ID = '[WAREHOUSE]' " +
                    "AND e.POS_id IS NULL " +
                    "AND (" +
                    "SELECT NOT EXISTS(SELECT 1 FROM typeScope)" +
                    "OR p.POSType_ID = ts.POSType_ID " +
                    ") ), " +
                    "posInventoryItemsE AS " + //вспомогательный select из tblPOSWarehouseInventoryItems_E
                    "(SELECT WI_ID, POS_id, POSType_Id " +
                    "FROM tblPOSWarehouseInventoryItems_E " +
                    "WHERE POS_id IS NULL OR Result = 3 OR Result = 5 ) " +
                    "SELECT count(*) " + //главный select
                    "FROM " +
                    "(" +
                    "SELECT CAST (POS_id AS text) fakeId, POS_id, POSType_Id " +
                    "FROM tblPOS_E " +
                    "UNION " +
                    "SELECT pos.POS_id, pos.POS_id, pos.POSType_Id " + //рассматриваемая выборка на получение POS_id не из POS_E, а prosto pos_id
                    "FROM pos " +
                    "WHERE pos.POS_id NOT IN (" +
                    "SELECT POS_id " +
                    "FROM posInventoryItemsE " +
                    "WHERE POS_id NOTNULL) " +
                    "UNION " +
                    "SELECT WI_ID, NULL POS_id, POSType_Id FROM posInventoryItemsE " +
                    ") p, tblPOSTypes t, tblPOSGroups g " +
                    "LEFT JOIN [POS_WAREHOUSE_INV_ITEMS] i ON p.fakeId = i.pos_id OR p.fakeId = i.WI_ID " +
                    "LEFT JOIN tblPOSInventoryPeriods ip ON i.InvPeriodId = ip.InvPeriodId " +
                    "WHERE p.POSType_ID = t.POSType_ID " +
                    "/*[singleProductFilter]*/ " +
                    "AND t.POSGroup_Id = g.POSGroup_Id " +
                    "AND g.POSCategory_Id IN ([POS_CATEGORY_MODE]) " +
                    "AND (SessionId = '[SESSION_ID]' OR SessionId IS NULL) " +
                    "[FILTER]";

    /**
     * Set only by getSummary and read by getQueryString on every query.
     */
    private static String mWarehouseId;
    private static String mSessionId;
    private static int mPOSCategoryMode;
    private static boolean mIsReviewMode;

    /**
     * Each getSummary call replaces this, and addDataToSummary writes its counts into whichever
     * object is current.
     */
    private static SummaryData summaryData;

    public static SummaryData getSummary(String warehouseId, String sessionId, boolean isReviewMode, int POSCategoryMode) {
        mWarehouseId = warehouseId;
        mSessionId = sessionId;
        mPOSCategoryMode = POSCategoryMode;
        mIsReviewMode = isReviewMode;
        summaryData = new SummaryData(7);
        // Null entries reserve the five keys until addDataToSummary fills them with counts.
        summaryData.putEntry(32, null);
        summaryData.putEntry(33, null);
        summaryData.putEntry(34, null);
        summaryData.putEntry(36, null);
        summaryData.putEntry(35, null);
        return summaryData;
    }

    /**
     * Maps the key to an extra WHERE clause: 32 adds nothing, so it counts every row; 33 means
     * Result 1 or 4, 34 means Result 0, 36 means Result 3 or 5, and 35 means no Result. Any other
     * key also gets the empty filter and so stores the total. For example, key 34 appends "AND
     * Result = 0 " at [FILTER], so the count covers only rows with Result 0.
     */
    public static SummaryData addDataToSummary(Integer key) {
        String partQuery = "";
        switch (key) {
            case 32:
                break;
            case 33:
                partQuery = "AND (Result = 1 OR Result = 4) ";
                break;
            case 34:
                partQuery = "AND Result = 0 ";
                break;
            case 36:
                partQuery = "AND (Result = 3 OR Result = 5) ";
                break;
            case 35:
                partQuery = "AND Result ISNULL ";
        }
        partQuery = getQueryString(partQuery);
        String value = MainDbProvider.queryForString(partQuery);
        // The same shared object is returned, so callers see every key filled so far.
        summaryData.putEntry(key, value);
        return summaryData;
    }


    /**
     * String.replace replaces every occurrence, so both [WAREHOUSE] spots get the id. partQuery
     * goes in unescaped. Category mode 100 becomes the list "1, 2"; any other value is used alone,
     * so 3 yields "IN (3)". Review mode joins tblPOSWarehouseInventoryItems; otherwise it joins
     * the _E table.
     */
    public static String getQueryString(String partQuery) {
        // quotes are doubled because the ids are placed inside SQL string literals
        return sGET_POS_LIST_FOR_SUMMARY
                .replace("[WAREHOUSE]", mWarehouseId.replace("'", "''"))
                .replace("[FILTER]", partQuery)
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2")
                .replace("[SESSION_ID]", mSessionId.replace("'", "''"))
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");
    }
}
