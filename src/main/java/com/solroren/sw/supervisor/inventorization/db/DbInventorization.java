/*
 * Builds and runs raw SQLite statements for a warehouse equipment inventory. Edits go into the
 * "_E" working tables, and save() later copies them into the main tables. Most queries start from
 * a template with bracketed placeholders, which String.replace fills with table names, filters,
 * warehouse and session ids. Three static fields are written only by the DbPosListCmd constructor:
 * mSessionId, mIsReviewMode and mPOSCategoryMode. Scan-code and Bluetooth lookups, category
 * reports and bulk updates all read these fields, so getEquipmentList must run first. The usual
 * call order is startEdit, then saveTempData or the other single-row writers, and finally save or
 * cancel.
 */
package com.solroren.sw.supervisor.inventorization.db;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationDao;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.Warehouse;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.bluetooth_le.utils.POSBeaconItemModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;

import java.io.Serializable;
import java.util.List;

public class DbInventorization {
    /**
     * Codes stored in the Result column. List queries show an item that has no inventory row as
     * -1, through ifnull(i.Result, -1). When the list is filtered on RESULT_NEW, it also matches
     * RESULT_NEW_NEED_CHECK.
     */
    public static final short RESULT_UNCHECKED = -1;
    public static final short RESULT_ABSENT = 0;
    public static final short RESULT_PRESENT = 1;
    public static final short RESULT_EDIT = 2;
    public static final short RESULT_NEW = 3;
    public static final short RESULT_UNABLE_TO_SCAN = 4;
    public static final short RESULT_NEW_NEED_CHECK = 5;

    // Category mode that covers all POS categories, and the category ids it stands for
    private static final int sALL_POS_CATEGORIES_MODE = 100;
    /**
     * Substituted into the "IN (...)" category clauses, so this mode gives "IN (1, 2)". Any other
     * mode is inserted as a single id.
     */
    private static final String sALL_POS_CATEGORIES = "1, 2";

    /**
     * Null until a DbPosListCmd is built. String.replace throws NullPointerException on a null
     * replacement, so any template that fills [SESSION_ID] from this field fails before that.
     */
    private static String mSessionId;
    /**
     * Chooses which table fills [POS_WAREHOUSE_INV_ITEMS]: true gives the main
     * tblPOSWarehouseInventoryItems, false gives the _E working copy.
     */
    private static boolean mIsReviewMode; 
    /**
     * Java's default of 0 applies until a DbPosListCmd sets it, so early queries use "IN (0)".
     */
    private static int mPOSCategoryMode; 

    /**
     * With a session id, checks the committed session table; without one, checks the working
     * tables for a new event.
     */
    public static boolean hasReviewDataForActivity(String sessionId) {
        return isInventorizationActive(sessionId);
    }
    public static boolean hasDataForActivity() {
        return isInventorizationActive();
    }

    /**
     * Building the command also overwrites the shared static session, review and category state
     * that the other static queries read.
     */
    public static DbPosListCmd getEquipmentList(String warehouseId,
                                                String sessionId,
                                                boolean isReviewMode,
                                                int posCategoryMode,
                                                ListStateHolder stateHolder) {
        return new DbPosListCmd(warehouseId, sessionId, isReviewMode, posCategoryMode, stateHolder);
    }

    /**
     * Reuses the full list query with an exact PosScanCode filter and no ORDER BY. Quotes in
     * scanCode are doubled first. The category mode and review flag come from the static state,
     * not from parameters, and sessionId is inserted unquoted inside the template's own quotes.
     */
    public static InventorizationModel getEquipmentByScanCode(String warehouseId, String sessionId, String scanCode) {
        final String sql = sGET_POS_LIST
                .replace("[SELECT]", sGET_POS_LIST_SELECT)
                .replace("[WAREHOUSE]", "'" + warehouseId + "'")
                .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                .replace("[ORDER]", "")
                .replace("[SEARCH]", "")
                .replace("[FILTER]", DbInventorization.sSCANCODE_FILTER_EXPRESSION.replace("[scanCode]", escapeSqlLiteral(scanCode)))
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != sALL_POS_CATEGORIES_MODE ? String.valueOf(mPOSCategoryMode) : sALL_POS_CATEGORIES)
                .replace("[SESSION_ID]", sessionId)
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");

        return InventorizationDao.get().getInventorizationModel(sql);
    }

    /**
     * Both SQL variants use SELECT EXISTS, so the query yields 0 or 1. A null sessionId selects
     * the working-table check; any other value is spliced into the review query.
     */
    public static boolean isInventorizationActive(String sessionId) {
        return MainDbProvider.queryForLong(sessionId == null ? CHECK_NEW_EVENT_AVAILABILITY_SQL
                : CHECK_REVIEW_EVENT_AVAILABILITY.replace("[id]", sessionId)) != 0L;
    }

    public static boolean isInventorizationActive() {
        return isInventorizationActive(null);
    }

    /**
     * NULLIF turns an empty AllowPOSCharLength into NULL, so a blank setting and a missing value
     * look alike to the caller.
     */
    public static String getAllowedLengthsForSerial(Integer typeID) {
        String sql = "SELECT NULLIF(AllowPOSCharLength,'') AllowPOSCharLength FROM tblPOSTypes WHERE POSType_Id = ?";
        return MainDbProvider.queryForString(sql, typeID);
    }

    /**
     * Writes one item into the working table via sSET_INVENTORY_ITEM. The 26 arguments are bound
     * in the order of the "?" aliases in that statement's inner SELECT, so adding a column means
     * changing both lists together.
     */
    public static void saveTempData(InventorizationModel model) {
        // Result 0 is RESULT_ABSENT. An absent item keeps no technical condition and no checklist
        // answers, which also makes it count as complete in
        // sINCOMPLETE_INVENTORY_FILTER_EXPRESSION.
        if (model.result == 0) {
            model.tConditionId = null;
            model.isSidesOk = null;
            model.areScreenAndBrandOk = null;
            model.isBottomGridOnFront = null;
            model.areDoorsOK = null;
            model.shelvesAmount = null;
            model.areShelvesOK = null;
            model.shelveHoldersAmount = null;
            model.isClean = null;
            model.isPackedIsMarked = null;
            model.isCasingOk = null;
            model.hasPump = null;
            model.hasBeerContour = null;
            model.noBathDefects = null;
            model.hasCompressor = null;
        }

        // A null scan code is stored as an empty string. The list query's QRIconMode treats an
        // empty string and NULL the same through nullif.
        MainDbProvider.execSQL(sSET_INVENTORY_ITEM,
                model.invId, model.posId, model.posTypeId, model.posBrandId, model.posWarehouseId, model.tConditionId,
                model.result, model.serial, model.yearProduction, model.comment, model.isSidesOk,
                model.areScreenAndBrandOk, model.isBottomGridOnFront, model.areDoorsOK, model.shelvesAmount,
                model.areShelvesOK, model.shelveHoldersAmount, model.isClean, model.isPackedIsMarked, model.isCasingOk,
                model.hasPump, model.hasBeerContour, model.noBathDefects, model.hasCompressor,
                model.scanCode == null ? "" : model.scanCode, model.btCode);
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Spinner data. Every category-dependent query here reads the static mPOSCategoryMode.
     */
    public static class DbSpinners {
        @Deprecated
        public static List<Warehouse> getWarehouses() {
            return InventorizationDao.get().getWarehouses(GET_WAREHOUSES);
        }

        /**
         * Returns POS groups (POSGroup_Id and POSGroup_Name), not POS types. The parameter is
         * placed inside quotes in sTYPES_SQL.
         */
        public static List<SpinnerItemModel> getTypesList(String posWarehouseId) {
            final String sql = DbSpinners.sTYPES_SQL
                    .replace("[posWarehouseId]", posWarehouseId)
                    .replace("[POS_CATEGORY_ID]", mPOSCategoryMode != sALL_POS_CATEGORIES_MODE ? String.valueOf(mPOSCategoryMode) : sALL_POS_CATEGORIES);
            return SpinnerDao.get().getSpinnerItemModels(sql);
        }

        /**
         * A null type becomes "-1", so the unquoted [groupId] slot still yields valid SQL.
         */
        public static ModelsSqlCmd getModelsList(String typeId) {
            if (typeId == null)
                typeId = "-1";
            return new ModelsSqlCmd(typeId);
        }

        /**
         * Spinner brands leave out rows with IsConcurrent set. The filter variant in DbFilters
         * does not add that condition.
         */
        public static List<SpinnerItemModel> getBrandList() {
            final String sql = DbSpinners.sBRANDS_SQL
                    .replace("[selection]", "brands.POSBrand_Id ColumnId, brands.POSBrand_Name ColumnName ")
                    .replace("[new_equipment_condition]", " AND brands.IsConcurrent == 0 ")
                    .replace("[POS_CATEGORY_ID]", mPOSCategoryMode != sALL_POS_CATEGORIES_MODE ? String.valueOf(mPOSCategoryMode) : sALL_POS_CATEGORIES);
            return SpinnerDao.get().getSpinnerItemModels(sql);
        }

        /**
         * Only conditions flagged ForWarehouseInventory=1 are offered.
         */
        public static List<SpinnerItemModel> getTConditionList() {
            return SpinnerDao.get().getSpinnerItemModels(DbSpinners.sT_CONDITIONS_SQL);
        }

        /**
         * The "groups" CTE takes the groups of the newest active period for the warehouse, ordered
         * by dlm. The count cross join then decides the outcome. If gcount is 0, every group with
         * an inventoriable type in the category passes. Otherwise the LEFT JOIN keeps only the
         * listed groups. For example, a period listing groups 3 and 5 returns at most those two,
         * and a period listing none returns all qualifying groups.
         */
        private static final String sTYPES_SQL = "WITH groups AS "
                + "(SELECT ig.POSGroup_Id FROM "
                + "(SELECT ip.InvPeriodId FROM tblPOSInventoryPeriodByWarehouse iw, tblPOSInventoryPeriods ip "
                + "WHERE iw.POSW_ID='[posWarehouseId]' AND iw.InvPeriodId=ip.InvPeriodId "
                + "AND ip.Destination=1 AND date('now', 'localtime') BETWEEN date(ip.StartInventPeriod) AND date(ip.EndInventPeriod) "
                + "ORDER BY ip.dlm DESC LIMIT 1) p, tblPOSInventoryPeriodByGroup ig "
                + "WHERE p.InvPeriodId=ig.InvPeriodId) "
                + "SELECT pg.POSGroup_Id ColumnId,pg.POSGroup_Name ColumnName FROM tblPOSGroups pg, (SELECT count(*) gcount FROM groups) gc "
                + "LEFT JOIN groups g ON g.POSGroup_Id=pg.POSGroup_Id WHERE pg.POSGroup_Id!=0 AND (gc.gcount=0 OR g.POSGroup_Id IS NOT NULL) "
                + "AND EXISTS(SELECT 1 FROM tblPOSTypes t WHERE t.POSGroup_Id=pg.POSGroup_Id AND t.IsInvent!=0) "
                + "AND pg.POSCategory_Id IN ([POS_CATEGORY_ID]) "
                + "ORDER BY pg.POSGroup_Name COLLATE LOCALIZED";

        private static final String sT_CONDITIONS_SQL = "SELECT ID ColumnId, Name ColumnName "
                + "FROM tblPOSTechnicalConditions WHERE ForWarehouseInventory=1 "
                + "ORDER BY Name COLLATE LOCALIZED";

        /**
         * [selection] and [new_equipment_condition] let the spinner and the filter share one brand
         * query with different column aliases and conditions. Brand -1 is always excluded.
         */
        private static final String sBRANDS_SQL = "SELECT [selection]"
                + "FROM tblPOSBrands brands "
                + "WHERE brands.POSBrand_Id !=-1 AND brands.POSBrand_Id IN "
                + "( SELECT DISTINCT pos.POSBrand_Id "
                + "FROM tblPOS pos "
                + "WHERE pos.POSType_Id IN "
                + "( SELECT type.POSType_Id "
                + "FROM tblPOSTypes type "
                + "WHERE type.POSGroup_Id IN "
                + "( SELECT groups.POSGroup_Id "
                + "FROM tblPOSGroups groups "
                + "WHERE groups.POSCategory_Id IN ([POS_CATEGORY_ID]) ) ) ) "
                + "[new_equipment_condition] "
                + "ORDER BY brands.POSBrand_Name COLLATE LOCALIZED";


        /**
         * Holds the POS-type query for one group. update swaps the group id, and getItems runs the
         * current SQL again on each call.
         */
        public static class ModelsSqlCmd {
            private String mSqlCmd;

            private ModelsSqlCmd(String typeId) {
                update(typeId);
            }

            public void update(String typeId) {
                // [groupId] is not quoted, so typeId must be numeric text.
                mSqlCmd = sMODELS_SQL.replace("[groupId]", typeId);
            }

            public List<SpinnerItemModel> getItems() {
                return SpinnerDao.get().getSpinnerItemModels(mSqlCmd);
            }

            private static final String sMODELS_SQL = "SELECT POSType_Id ColumnId,POSType_Name ColumnName FROM tblPOSTypes"
                    + " WHERE POSGroup_Id=[groupId] AND IsInvent=1 AND IsConcurrent=0 ORDER BY ColumnName COLLATE LOCALIZED";
        }

    }

    public static class DbFilters {
        public static List<ListItemValueModel> getBrands() {
            // The constant '' FilterStringId completes the three columns ListItemValueModel reads.
            final String selection = DbSpinners.sBRANDS_SQL
                    .replace("[selection]", "(brands.POSBrand_Id) FilterIntId, (brands.POSBrand_Name) FilterValue, ('') FilterStringId ")
                    .replace("[new_equipment_condition]", "")
                    .replace("[POS_CATEGORY_ID]", mPOSCategoryMode != sALL_POS_CATEGORIES_MODE ? String.valueOf(mPOSCategoryMode) : sALL_POS_CATEGORIES);
            return FiltersDao.get().getListItemValueModels(selection).asList(ListItemValueModel::new);
        }

        /**
         * Builds a fixed status list from localized labels. Each row's FilterIntId is a RESULT_*
         * code. Status 5 has no row of its own, because choosing 3 also matches 5 in
         * getFilterExpression.
         */
        public static List<ListItemValueModel> getInventoryStatuses() {
            final Resources res = SalesWorksApplication.getContext().getResources();
            final String selection = STATUSES_SQL
                    .replace("[UNCHECKED]", res.getString(R.string.label_pos_uncheked))
                    .replace("[ABSENT]", res.getString(R.string.label_pos_absent))
                    .replace("[PRESENT]", res.getString(R.string.label_pos_present))
                    .replace("[RESULT_UNABLE_TO_SCAN]", res.getString(R.string.label_pos_unable_to_scan))
                    .replace("[EDIT]", res.getString(R.string.label_pos_changed))
                    .replace("[NEW]", res.getString(R.string.label_pos_added));

            return FiltersDao.get().getListItemValueModels(selection).asList(ListItemValueModel::new);
        }

        /**
         * Rows are ordered by their localized label, not by code.
         */
        private static final String STATUSES_SQL = "SELECT -1 FilterIntId, '[UNCHECKED]' FilterValue, '' FilterStringId UNION ALL SELECT 4, '[RESULT_UNABLE_TO_SCAN]', '' UNION ALL "
                + "SELECT 0, '[ABSENT]', '' UNION ALL SELECT 1, '[PRESENT]', '' UNION ALL SELECT 2, '[EDIT]', '' UNION ALL SELECT 3, '[NEW]', '' "
                + "ORDER BY FilterValue COLLATE LOCALIZED";
    }

    /**
     * Holds the list query for one warehouse and rebuilds it on each update call.
     */
    public static class DbPosListCmd {
        private String mSqlCmd;

        private DbPosListCmd(String warehouseId,
                     String sessionId,
                     boolean isReviewMode,
                     int posCategoryMode,
                     ListStateHolder stateHolder) {
            // These static assignments are the only writers of the shared state that the other
            // DbInventorization queries depend on.
            mIsReviewMode = isReviewMode;
            mSessionId = sessionId;
            mPOSCategoryMode = posCategoryMode;
            update(warehouseId, stateHolder);
        }

        public List<InventorizationModel> getItems() {
            return InventorizationDao.get().getInventorizationModels(mSqlCmd);
        }

        /**
         * Puts a POS_ID condition at the marker right after WHERE, and the trailing AND joins it
         * to the rest. For posId 42 the clause starts "WHERE  p.POS_ID =42 AND  p.POSType_ID=...".
         * New items have a NULL POS_ID and can never match.
         */
        public InventorizationModel getItem(int posId) {
            final String sql = mSqlCmd.replace("/*[singleProductFilter]*/", " p.POS_ID =" + posId + " AND ");
            return InventorizationDao.get().getInventorizationModel(sql);
        }

        /**
         * Builds the list query from the holder. The default sort is by POS name. The filter is
         * assembled in a fixed order: model, group, brand and status; then the incomplete check;
         * then the holder's rule expression. A null holder gives the plain, unfiltered list.
         */
        public void update(String warehouseId,
                           ListStateHolder stateHolder) {
            String sort = " ORDER BY POS_Name COLLATE LOCALIZED ASC ";
            String searchExpression = "";

            String filterExpression = "";
            if (stateHolder != null) {
                // mSortString goes straight after ORDER BY, so it must be a complete SQL ordering
                // clause.
                if (!TextUtils.isEmpty(stateHolder.mSortString))
                    sort = " ORDER BY " + stateHolder.mSortString;

                filterExpression = getFilterExpression(stateHolder);

                if (!TextUtils.isEmpty(stateHolder.mSearchQuery)) {
                    // The brand column uses the same ifnull as the SELECT, so the search finds the
                    // brand chosen during inventory before the master one.
                    String[] exp = new String [] {"p.POS_Name", 
                                                  "g.POSGroup_Name", 
                                                  "ifnull(bi.POSBrand_Name, bp.POSBrand_Name)", 
                                                  "t.POSType_Name", 
                                                  "p.Serial_No", 
                                                  "p.PosScanCode"};
                    searchExpression = Utils.genSearchStr(exp, stateHolder.mSearchQuery);
                }
            }

            if (stateHolder != null && stateHolder.mIncompleteFilterSelected)
                filterExpression += DbInventorization.sINCOMPLETE_INVENTORY_FILTER_EXPRESSION;

            if (stateHolder != null && !TextUtils.isEmpty(stateHolder.mRulesFilterExpression))
                filterExpression += " " + stateHolder.mRulesFilterExpression + " ";

            // replace changes every occurrence, so the single [WAREHOUSE] value reaches all the
            // places the template uses it. [SESSION_ID] comes from the static field, which the
            // constructor set.
            mSqlCmd = sGET_POS_LIST
                    .replace("[WAREHOUSE]", "'" + warehouseId + "'")
                    .replace("[SELECT]", sGET_POS_LIST_SELECT)
                    .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                    .replace("[ORDER]", sort)
                    .replace("[FILTER]", filterExpression)
                    .replace("[SEARCH]", searchExpression)
                    .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != sALL_POS_CATEGORIES_MODE ? String.valueOf(mPOSCategoryMode) : sALL_POS_CATEGORIES)
                    .replace("[SESSION_ID]", mSessionId)
                    .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");
        }

        /**
         * A model id takes precedence over a group id, and -1 means none. For example, mModelId
         * -1, mTypeId 7, no brand and status 3 give " AND t.POSGroup_id=7 AND (InventoryStatus = 3
         * OR InventoryStatus = 5) ". InventoryStatus is the SELECT alias for ifnull(i.Result, -1),
         * so filtering on -1 finds items with no row.
         */
        private String getFilterExpression(ListStateHolder stateHolder) {
            String filterExpression = "";

            if (stateHolder.mModelId != -1L)
                filterExpression = " AND p.POSType_id=" + stateHolder.mModelId;
            else if (stateHolder.mTypeId != -1L)
                filterExpression = " AND t.POSGroup_id=" + stateHolder.mTypeId;

            if (stateHolder.mBrandId != DbPosListCmd.POS_ALL_BRANDS)
                filterExpression += " AND p.POSBrand_Id=" + stateHolder.mBrandId;

            // -10 means no inventory status filter is selected
            if (stateHolder.mInventoryStatus != -10) {
                if (stateHolder.mInventoryStatus == RESULT_NEW) {
                    filterExpression += " AND (InventoryStatus = " + RESULT_NEW + " OR InventoryStatus = " + RESULT_NEW_NEED_CHECK + ") ";
                } else {
                    filterExpression += " AND InventoryStatus = " + stateHolder.mInventoryStatus;
                }
            }

            return filterExpression;
        }

        /**
         * Brand id meaning "no brand filter".
         */
        private static final int POS_ALL_BRANDS = -1; 
    }

    /**
     * Main list template. inventoryPeriod is the newest active period for the warehouse. typeScope
     * holds the types of that period's groups; when it is empty, all types pass. techConditions
     * holds the period's conditions, or every condition if the period lists none. The row source
     * is a union of four parts: all tblPOS_E rows; POS located here with no _E copy; POS located
     * elsewhere that have an inventory row for this warehouse; and inventory rows with no POS,
     * keyed by WI_ID. fakeId then joins each row to its inventory row by POS_ID or by WI_ID.
     */
    public static final String sGET_POS_LIST = "WITH inventoryPeriod AS (SELECT ip.InvPeriodId "
            + "FROM tblPOSInventoryPeriodByWarehouse iw, tblPOSInventoryPeriods ip "
            + "WHERE iw.POSW_ID=[WAREHOUSE] AND iw.InvPeriodId=ip.InvPeriodId "
            + "AND ip.Destination=1 AND date('now', 'localtime') BETWEEN date(ip.StartInventPeriod) AND date(ip.EndInventPeriod) "
            + "ORDER BY ip.dlm DESC LIMIT 1),"
            + "typeScope AS (SELECT t.POSType_Id FROM inventoryPeriod p, tblPOSInventoryPeriodByGroup ig, tblPOSTypes t "
            + "WHERE p.InvPeriodId=ig.InvPeriodId AND ig.POSGroup_Id=t.POSGroup_Id),"
            + "techConditions AS (SELECT c.TechnicalConditionID TechnicalCondition FROM tblPOSInventoryPeriodsByTechnicalCondition c, inventoryPeriod p "
            + "WHERE c.InvPeriodId=p.InvPeriodId UNION ALL SELECT id FROM tblPOSTechnicalConditions "
            + "WHERE NOT EXISTS(SELECT 1 FROM tblPOSInventoryPeriodsByTechnicalCondition c, inventoryPeriod p "
            + "WHERE c.InvPeriodId=p.InvPeriodId))  [SELECT]  "
            + "FROM (SELECT cast(POS_id as text) fakeId, POS_id, POS_Name, ScanCode PosScanCode, NFC_Code, YearProduction, RecoveryDate, POSType_Id, POSBrand_Id, Serial_No, TechnicalCondition FROM tblPOS_E "
            + "UNION ALL SELECT cast(p.POS_id as text), p.POS_id, p.POS_Name, p.ScanCode, p.NFC_Code, p.YearProduction, p.RecoveryDate, p.POSType_Id, p.POSBrand_Id, p.Serial_No, p.TechnicalCondition FROM tblPOSLocation l "
            + "INNER JOIN tblPOS p ON p.POS_id=l.POS_id AND p.IsInvent "
            + "INNER JOIN techConditions tc ON p.TechnicalCondition=tc.TechnicalCondition "
            + "LEFT JOIN tblPOS_E e ON e.POS_id=l.POS_id "
            + "LEFT JOIN typeScope ts ON ts.POSType_ID=p.POSType_ID "
            + "WHERE l.POSW_ID=[WAREHOUSE] AND e.POS_id IS NULL "
            + "AND (NOT EXISTS(SELECT 1 FROM typeScope) OR p.POSType_ID=ts.POSType_ID) "
            + "UNION ALL SELECT cast(p.POS_id as text), p.POS_id, p.POS_Name, p.ScanCode, p.NFC_Code, p.YearProduction, p.RecoveryDate, p.POSType_Id, p.POSBrand_Id, p.Serial_No, p.TechnicalCondition FROM tblPOSLocation l "
            + "INNER JOIN tblPOS p ON p.POS_id=l.POS_id AND p.IsInvent "
            + "INNER JOIN [POS_WAREHOUSE_INV_ITEMS] i ON l.POS_id=i.POS_id "
            + "INNER JOIN techConditions tc ON p.TechnicalCondition=tc.TechnicalCondition "
            + "LEFT JOIN tblPOS_E e ON e.POS_id=l.POS_id "
            + "LEFT JOIN typeScope ts ON ts.POSType_ID=p.POSType_ID "
            + "WHERE i.POSW_ID=[WAREHOUSE] AND l.POSW_ID!=[WAREHOUSE] AND e.POS_id IS NULL "
            + "AND (NOT EXISTS(SELECT 1 FROM typeScope) OR p.POSType_ID=ts.POSType_ID) "
            + "UNION ALL SELECT WI_ID, null POS_id, '' POS_Name, ScanCode, null NFC_Code, YearProduction, NULL RecoveryDate, "
            + "POSType_Id, POSBrand_Id, Serial_No, ifnull(TechnicalConditionID, -1) FROM [POS_WAREHOUSE_INV_ITEMS] WHERE POS_id IS NULL) p, "
            + "tblPOSTypes t, tblPOSGroups g "
            + "[FOR_POS_CATEGORIES_SELECTION]"
            + "INNER JOIN tblPOSBrands bp on bp.POSBrand_Id=p.POSBrand_ID "
            + "LEFT JOIN [POS_WAREHOUSE_INV_ITEMS] i ON p.fakeId=i.pos_id OR p.fakeId=i.WI_ID "
            + "LEFT JOIN tblPOSBrands bi on bi.POSBrand_Id=i.POSBrand_ID "
            + "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = ifnull(i.TechnicalConditionID, p.TechnicalCondition) "
            + "LEFT JOIN tblPOSInventoryPeriods ip ON i.InvPeriodId=ip.InvPeriodId "
            + "LEFT JOIN (SELECT EntityId FROM "
                + "(SELECT e.EntityId FROM tblContentByEntity_E e, tblContentFiles_E f, tblContent_E c "
                    + "WHERE e.EntityTypeID=27 AND e.ContentID=f.ContentID AND e.ContentID=c.ContentID AND e.Status=2 AND f.Status=2 AND c.Status=2 "
                    + "UNION ALL "
                    + "SELECT e.EntityId FROM tblContentByEntity e, tblContentFiles f, tblContent c "
                    + "WHERE e.EntityTypeID=27 AND e.ContentID=f.ContentID AND e.ContentID=c.ContentID AND e.Status=2 AND f.Status=2 AND c.Status=2) "
                + "GROUP BY EntityId) co ON co.EntityId=i.WI_ID "
            + "WHERE /*[singleProductFilter]*/ p.POSType_ID=t.POSType_ID AND t.POSGroup_Id!=0 AND t.POSGroup_Id=g.POSGroup_Id "
            + "AND g.POSCategory_Id IN ([POS_CATEGORY_MODE]) AND (SessionId = '[SESSION_ID]' OR SessionId IS NULL) "
            + "[FILTER] [SEARCH] [ORDER]";

    /**
     * Uses the inventory row's value first and the POS master's second, while the Initial* columns
     * keep the master values. QRIconMode is 0 when neither code is set, 1 when only the master
     * code is, 2 when both are equal, and 3 otherwise. For example, a master code 'A' with an
     * empty item code gives 1. The CASE for BTIconMode follows the same pattern with NFC_Code and
     * BT_Code.
     */
    public static final String sGET_POS_LIST_SELECT =
              " SELECT  i.WI_ID WI_ID," 
            + "i.InventoryDate InventoryDate," 
            + "p.POS_ID POS_Id," 
            + "i.POSW_ID POSW_ID," 
            + "i.InvPeriodId InvPeriodId," 
            + "i.OrgStructureID OrgStructureID," 
            + "i.SessionId SessionId," 
            + "ifnull(i.TechnicalConditionID, -1) TechnicalConditionID," 
            + "ifnull(i.Result, -1) InventoryStatus," 
            + "ifnull(i.AbsentReason, -1) AbsentReason," 
            + "i.Status Status," 
            + "i.DLM DLM," 
            + "ifnull(i.Serial_No,p.Serial_No) Serial_No," 
            + "i.Comment Comment," 
            + "i.IsSidesOK IsSidesOK," 
            + "i.AreScreenAndBrandOK AreScreenAndBrandOK," 
            + "i.IsBottomGridOnFront IsBottomGridOnFront," 
            + "i.AreDoorsOK AreDoorsOK," 
            + "i.ShelvesAmmount ShelvesAmmount," 
            + "i.AreShelvesOK AreShelvesOK," 
            + "i.ShelveHoldersAmmount ShelveHoldersAmmount," 
            + "i.IsClean IsClean," 
            + "i.IsPackedIsMarked IsPackedIsMarked," 
            + "i.IsCasingOK IsCasingOK," 
            + "i.HasPump HasPump," 
            + "i.HasBeerContour HasBeerContour," 
            + "i.NoBathDefects NoBathDefects," 
            + "i.HasCompressor HasCompressor," 
            + "p.POS_Name POS_Name," 
            + "p.PosScanCode PosScanCode," 
            + "i.ScanCode ScanCode," 
            + "i.BT_Code BT_Code," 
            + "p.NFC_Code NFC_Code," 
            + "ifnull(i.YearProduction,p.YearProduction) YearProduction," 
            + "p.YearProduction InitialYearProduction," 
            + "p.RecoveryDate RecoveryDate," 
            + "ifnull(i.TechnicalConditionID, p.TechnicalCondition) TechnicalCond," 
            + "tgl.LValue TechCondValue," 
            + "g.POSGroup_Id POSGroup_Id," 
            + "g.POSGroup_Name POSGroup_Name," 
            + "p.POSType_ID POSType_ID," 
            + "t.POSType_Name POSType_Name," 
            + "ifnull(i.POSBrand_ID,p.POSBrand_ID) POSBrand_ID," 
            + "p.POSBrand_ID InitialPOSBrand_ID," 
            + "ifnull(bi.POSBrand_Name, bp.POSBrand_Name) POSBrand_Name," 
            + "CASE WHEN nullif(p.PosScanCode,'') IS NULL AND nullif(i.ScanCode, '') IS NULL THEN 0 "
                + "WHEN nullif(p.PosScanCode,'') IS NOT NULL AND nullif(i.ScanCode, '') IS NULL THEN 1 "
                + "WHEN p.PosScanCode=i.ScanCode THEN 2 "
                + "ELSE 3 END QRIconMode,"
            + "0 BTIconMode," 
            + "CASE WHEN nullif(p.NFC_Code,'') IS NULL AND i.BT_Code IS NULL THEN 0 "
                + "WHEN nullif(p.NFC_Code,'') IS NOT NULL AND i.BT_Code IS NULL THEN 1 "
                + "ELSE 2 END BTIconMode,"
            + "co.EntityId IS NOT NULL hasContent";


    /**
     * Matches items that have a row, are not absent, and fail the completeness test. Complete
     * means a positive condition, a year and a serial, a brand and type of at least 0, and then
     * either a period with AppearanceEvaluation=0 or the group's checklist fully filled.
     * AddPOSCharack 0 requires nine fields and 1 requires five. For example, a present item in a
     * group with 1 and a NULL HasPump is incomplete.
     */
    private static final String sINCOMPLETE_INVENTORY_FILTER_EXPRESSION =
            " AND i.WI_ID IS NOT NULL AND NOT (i.Result=0 OR (i.TechnicalConditionID>0 AND i.YearProduction IS NOT NULL AND i.Serial_No IS NOT NULL"
            + " AND i.POSBrand_ID>=0 AND i.POSType_ID>=0 AND (ip.AppearanceEvaluation=0 OR"
            + " (g.AddPOSCharack=0 AND i.IsSidesOK IS NOT NULL AND i.AreScreenAndBrandOK IS NOT NULL AND i.IsBottomGridOnFront IS NOT NULL"
            + " AND i.AreDoorsOK IS NOT NULL AND i.ShelvesAmmount IS NOT NULL AND i.AreShelvesOK IS NOT NULL AND i.ShelveHoldersAmmount IS NOT NULL"
            + " AND i.IsClean IS NOT NULL AND i.IsPackedIsMarked IS NOT NULL)OR (g.AddPOSCharack=1 AND i.IsCasingOK IS NOT NULL"
            + " AND i.HasPump IS NOT NULL AND i.HasBeerContour IS NOT NULL AND i.NoBathDefects IS NOT NULL AND i.HasCompressor IS NOT NULL))))";

    /**
     * The caller doubles quotes in the code before it fills [scanCode].
     */
    private static final String sSCANCODE_FILTER_EXPRESSION =
            " AND p.PosScanCode='[scanCode]'";

    /**
     * Removes only the working row. The committed row stays until save() rewrites the session.
     */
    private static final String sDELETE_INVENTORY_ITEM = "DELETE FROM tblPOSWarehouseInventoryItems_E WHERE WI_ID='[invId]'";

    private static final String GET_CURRENT_INV_PERIOD_ID = "SELECT p.InvPeriodId FROM "
            + "tblPOSInventoryPeriodByWarehouse w, tblPOSInventoryPeriods p "
            + "WHERE w.POSW_ID='[Warehouse_ID]' AND w.InvPeriodId=p.InvPeriodId "
            + "AND p.Destination=1 AND date('now', 'localtime') BETWEEN date(p.StartInventPeriod) AND date(p.EndInventPeriod) "
            + "/*Condition*/ ORDER BY p.DLM DESC LIMIT 1";

    /**
     * Lists warehouses of the user's org structure that have an active period. The ifnull clause
     * works as follows. If the working table holds any row, only that row's warehouse passes. If
     * the table is empty, ifnull falls back to w.POSW_ID, which equals itself, so every warehouse
     * passes.
     */
    private static final String GET_WAREHOUSES = "SELECT DISTINCT w.POSW_ID ColumnId,w.Name ColumnName "
            + "FROM tblPOSWarehousesByOrganizationalStructure s, tblMobileModuleUser u, tblPOSWarehouses w, tblPOSInventoryPeriodByWarehouse pw, tblPOSInventoryPeriods p "
            + "WHERE s.OrgStructureID=u.OrgStructureID AND s.POSW_ID=w.POSW_ID AND w.POSW_ID=pw.POSW_ID "
            + "AND pw.InvPeriodId=p.InvPeriodId AND p.Destination=1 AND date('now', 'localtime') BETWEEN date(p.StartInventPeriod) AND date(p.EndInventPeriod) "
            + "AND ifnull((SELECT POSW_ID FROM tblPOSWarehouseInventoryItems_E LIMIT 1),w.POSW_ID)=w.POSW_ID ORDER BY ColumnName COLLATE LOCALIZED";

    /**
     * Collects serials of one type from POS located in any warehouse of the same customer, or at
     * that customer's outlets. Serials already used in the working table are excluded. UNION ALL
     * can return the same serial twice.
     */
    private static final String GET_SERIAL_NO_BY_TYPE_ID_SQL = "WITH customer_id AS (SELECT Cust_id FROM tblPOSWarehouseByCustomer WHERE POSW_ID = '[WAREHOUSE_ID]') "
            + "SELECT Serial_No FROM tblPOS tp INNER JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_Id "
            + " WHERE tp.POSType_Id = [TYPE_ID] AND tpl.POSW_ID IN "
            + " (SELECT POSW_ID FROM tblPOSWarehouseByCustomer WHERE Cust_id = (SELECT Cust_id FROM customer_id)) "
            + "AND Serial_No NOT IN (SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E) "
            + "UNION ALL "
            + "SELECT Serial_No FROM tblPOS tp "
            + "INNER JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_Id "
            + "WHERE tpl.Ol_id IN (SELECT OL_Id FROM tblOutlets WHERE Cust_id = (SELECT Cust_id FROM customer_id)) "
            + "AND tp.POSType_Id = [TYPE_ID] "
            + "AND Serial_No NOT IN (SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E) ORDER BY Serial_No";

    /**
     * The pos_type_id CTE limits both branches to inventoriable, non-concurrent types of
     * the group. The outlet branch also filters on customer and unused serial.
     */
    private static final String GET_SERIAL_NO_BY_GROUP_ID_SQL = "WITH pos_type_id AS "
            + "(SELECT tp.POSType_Id FROM tblPOS tp INNER JOIN tblPOSTypes tpt ON tp.POSType_Id = tpt.POSType_Id "
            + "WHERE tpt.POSGroup_Id = [GROUP_ID] AND tpt.IsInvent = 1 AND tpt.IsConcurrent = 0 ORDER BY tp.POSType_Id), "
            + "customer_id AS (SELECT Cust_id FROM tblPOSWarehouseByCustomer WHERE POSW_ID = '[WAREHOUSE_ID]') "
            + "SELECT Serial_No FROM tblPOS tp INNER JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_Id "
            + " WHERE tp.POSType_Id IN (SELECT POSType_Id FROM pos_type_id GROUP BY POSType_Id) "
            + " AND tpl.POSW_ID IN (SELECT POSW_ID FROM tblPOSWarehouseByCustomer WHERE Cust_id = (SELECT Cust_id FROM customer_id)) "
            + "AND Serial_No NOT IN (SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E) "
            + "UNION ALL "
            + "SELECT Serial_No FROM tblPOS tp "
            + "INNER JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_Id "
            + "WHERE tpl.Ol_id IN (SELECT OL_Id FROM tblOutlets WHERE Cust_id = (SELECT Cust_id FROM customer_id)) "
            + "AND tp.POSType_Id IN (SELECT POSType_Id FROM pos_type_id) "
            + "AND Serial_No NOT IN (SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E) ORDER BY Serial_No";

    public static class DbSerialNo {
        public static List<String> getListSerialNoByGroupId(String groupId, String warehouseId) {
            final String sql = GET_SERIAL_NO_BY_GROUP_ID_SQL
                    .replace("[GROUP_ID]", groupId)
                    .replace("[WAREHOUSE_ID]", warehouseId);
            return InventorizationDao.get().getListSerialNo(sql);
        }

        public static List<String> getListSerialNoByTypeId(String typeId, String warehouseId) {
            final String sql = GET_SERIAL_NO_BY_TYPE_ID_SQL
                    .replace("[TYPE_ID]", typeId)
                    .replace("[WAREHOUSE_ID]", warehouseId);
            return InventorizationDao.get().getListSerialNo(sql);
        }
    }

    private static final String GET_CURRENT_USER_ORG_STRUCTURE_ID = "SELECT m.OrgStructureID FROM tblMobileModuleUser m";

    private static final String GET_WAREHOUSE_EXTERNAL_CODE = "SELECT pw.ExternalCode "
            + "FROM tblPOSWarehouses pw "
            + "WHERE pw.POSW_ID = '[Warehouse_ID]'  ";

    /**
     * True when a working session detail row names a warehouse that meets three conditions: it is
     * linked to an active period, it belongs to the current user's org structure, and it has item
     * type 4.
     */
    private static final String CHECK_NEW_EVENT_AVAILABILITY_SQL = "SELECT EXISTS ( "
            + "SELECT p.InvPeriodId periodid "
            + "FROM tblPOSInventoryPeriods p, tblPOSInventoryPeriodByWarehouse wi, tblEventExecutionSessionD_E de, tblPOSWarehousesByOrganizationalStructure wo, tblMobileModuleUser u "
            + "WHERE p.Destination = 1 AND date('now', 'localtime') BETWEEN date(p.StartInventPeriod) AND date(p.EndInventPeriod) "
            + "AND p.InvPeriodId = wi.InvPeriodId AND wi.POSW_ID = wo.POSW_ID "
            + "AND de.ItemTypeId = 4 AND de.ItemId = wi.POSW_ID AND wo.OrgStructureID = u.OrgStructureID )";

    private static final String CHECK_REVIEW_EVENT_AVAILABILITY = "SELECT EXISTS ( "
            + "SELECT SessionId FROM tblEventExecutionSessionD "
            + "WHERE ItemTypeId = 4 AND SessionId = '[id]' ) ";


    /**
     * Only the first content id is taken, because of LIMIT 1.
     */
    private static final String sGET_CONTENTID_FOR_ITEM = "SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId=27 AND EntityId='[invId]' LIMIT 1";

    /**
     * Returns a row only when the current period for the warehouse has AppearanceEvaluation set to
     * a non-zero value.
     */
    private static final String GET_APPEARANCE = GET_CURRENT_INV_PERIOD_ID.replace("/*Condition*/", " AND p.AppearanceEvaluation<>0");
    private static final String GET_CURRENT_WAREHOUSE_ID_SQL = "SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 4 ";
    public static String getCurrentWarehouseId() {
        return getCurrentWarehouseId(null);
    }
    /**
     * A null or empty session reads the working session table; otherwise the committed table is
     * read for that session id, spliced into quotes.
     */
    public static String getCurrentWarehouseId(String sessionId) {
        String sql = TextUtils.isEmpty(sessionId) ? GET_CURRENT_WAREHOUSE_ID_SQL : "SELECT ItemId FROM tblEventExecutionSessionD WHERE ItemTypeId = 4 AND SessionId = '"+sessionId+"' ";
        return MainDbProvider.queryForString(sql);
    }

    public static String getCurrentInvPeriodId(String warehouseId
    ) {
        final String sql = GET_CURRENT_INV_PERIOD_ID
                .replace("[Warehouse_ID]", warehouseId);
        return MainDbProvider.queryForString(sql);
    }

    public static String getWarehouseExternalCode(String warehouseId) {
        final String sql = GET_WAREHOUSE_EXTERNAL_CODE
                .replace("[Warehouse_ID]", warehouseId);
        return MainDbProvider.queryForString(sql);
    }

    public static int getPosCategoryMode() {
        final String sql = "SELECT POSCategoryMode FROM tblEventExecutionSessionH_E";
        return MainDbProvider.queryForInt(sql);
    }

    
    /**
     * Quotes in the serial are doubled before it is inserted, and only the working table is
     * searched.
     */
    public static boolean isSerialNumberUsed(String serialNumber) {
        final String sql = "SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E "
                + "WHERE Serial_No = '[SERIAL_NUMBER]' ".replace("[SERIAL_NUMBER]", escapeSqlLiteral(serialNumber));
        return MainDbProvider.hasRows(sql);
    }

    public static String getCurrentOrgStructureId() {
        return MainDbProvider.queryForString(GET_CURRENT_USER_ORG_STRUCTURE_ID);
    }

    /**
     * Looks up content attached to the working row and unregisters it, then deletes the row. Only
     * the first content id is unregistered. The cursor is closed by try-with-resources.
     */
    public static void deleteEquipment(String invId) {
        String sql = sGET_CONTENTID_FOR_ITEM.replace("[invId]", invId);

        try (Cursor c = MainDbProvider.query(sql)) {
            if (c.moveToFirst())
                DbContent.unregisterContentsFromMdb(DBVisitPhotosClassification.generateStringFromArrayForQuery(new String[] {c.getString(0)}));
        }

        MainDbProvider.execSQL(DbInventorization.sDELETE_INVENTORY_ITEM.replace("[invId]", invId));
    }

    /**
     * The result depends only on whether GET_APPEARANCE returns a row, not on the value in that
     * row.
     */
    public static boolean getAppearanceEvaluation(String warehouseId) {
        try (Cursor c = MainDbProvider.query(DbInventorization.GET_APPEARANCE.replace("[Warehouse_ID]", warehouseId))) {
            if (c != null && c.moveToFirst()) {
                Log.d("INV", "GET_APPEARANCE = true");
                return true;
            }
        }
        Log.d("INV", "GET_APPEARANCE = false");
        return false;
    }

    private static final String GET_PHOTO_MODE = "SELECT IsPhotoObligatory FROM tblPOSInventoryPeriods WHERE InvPeriodId='[invPeriodId]'";

    public static int getPhotoObligatory(String invPeriodId) {
        final String selection = GET_PHOTO_MODE.replace("[invPeriodId]", invPeriodId);

        // The long result is narrowed to int.
        return (int) MainDbProvider.queryForLong(selection);
    }

    /**
     * Returns null both for a null group and when the group has no row. Otherwise it returns
     * AddPosCharack, which the incomplete filter compares with 0 and 1.
     */
    public static Integer getAdditionalAppearanceEvaluationOption(String groupId) {
        if (groupId == null)
            return null;
        Integer result = null;
        final String sql = "SELECT AddPosCharack FROM tblPOSGroups WHERE POSGroup_Id = '" + groupId + "'";
        try (Cursor cursor = MainDbProvider.query(sql)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
            }
        }
        return result;
    }

    /**
     * Finds the code in edited POS, in new inventory items without a POS, or in master POS located
     * in the given warehouse. Each branch selects 1, so a match reads as 1 and gives true.
     */
    private static final String SQL_CHECK_SCANCODE_PRESENCE = "SELECT 1 FROM tblPOS_E WHERE ScanCode='[SCAN_CODE]' "
            + "UNION ALL "
            + "SELECT 1 FROM tblPOSWarehouseInventoryItems_E WHERE ScanCode='[SCAN_CODE]' AND POS_ID is null "
            + "UNION ALL SELECT 1 FROM tblPOS p, tblPOSLocation l WHERE p.ScanCode='[SCAN_CODE]' AND l.POS_ID=p.POS_ID AND l.POSW_ID ='[WAREHOUSE_ID]'";


    public static boolean isScanCodeFound(String scanCode, String warehouseId) {
        final String sql = SQL_CHECK_SCANCODE_PRESENCE
                .replace("[SCAN_CODE]", escapeSqlLiteral(scanCode))
                .replace("[WAREHOUSE_ID]", warehouseId);

        return MainDbProvider.queryForLong(sql) > 0;
    }

    private static final String SQL_CHECK_SCANCODE_PRESENCE_POS = "SELECT 1 FROM tblPOS_E WHERE ScanCode='[SCAN_CODE]' "
            + "UNION ALL SELECT 1 FROM tblPOS p, tblPOSLocation l WHERE p.ScanCode='[SCAN_CODE]' AND l.POS_ID=p.POS_ID AND l.POSW_ID ='[WAREHOUSE_ID]'";

    /**
     * Same as isScanCodeFound, but leaves out new inventory items that have no POS.
     */
    public static boolean isPosScanCodeFound(String scanCode, String warehouseId) {
        final String sql = SQL_CHECK_SCANCODE_PRESENCE_POS
                .replace("[SCAN_CODE]", escapeSqlLiteral(scanCode))
                .replace("[WAREHOUSE_ID]", warehouseId);

        return MainDbProvider.queryForLong(sql) > 0;
    }

    /**
     * The warehouse comes from the first working row, and LIMIT 1 fills the [ORDER] slot. The
     * incomplete filter requires WI_ID to be non-null, so any matching row yields a non-null first
     * column and the method returns true.
     */
    public static boolean hasIncompleteRecords(String sessionId) {
        final String posListSubquery = sGET_POS_LIST
                .replace("[WAREHOUSE]", "(SELECT posw_id FROM tblPOSWarehouseInventoryItems_E LIMIT 1)")
                .replace("[SELECT]", sGET_POS_LIST_SELECT)
                .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                .replace("[ORDER]", "LIMIT 1")
                .replace("[FILTER]", DbInventorization.sINCOMPLETE_INVENTORY_FILTER_EXPRESSION)
                .replace("[SEARCH]", "")
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != sALL_POS_CATEGORIES_MODE ? String.valueOf(mPOSCategoryMode) : sALL_POS_CATEGORIES)
                .replace("[SESSION_ID]", sessionId)
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");

        return MainDbProvider.queryForString(posListSubquery) != null;
    }

    /**
     * [FOR_POS_CATEGORIES_SELECTION] adds tblPOSCategories to the comma join list, and the filter
     * ties each group to its category. Rows with no result are then counted per category. [SELECT]
     * is replaced first, so the [SESSION_ID] inside the selection is also filled.
     */
    public static List<PosCategoriesWithNoStatusModel> getPosCategoriesWithNoStatus(String warehouseId) {
        final String sql = sGET_POS_LIST
                .replace("[SELECT]", DbInventorization.sGET_POS_WITH_NO_STATUS_SELECTION)
                .replace("[WAREHOUSE]", "'" + warehouseId + "'")
                .replace("[FOR_POS_CATEGORIES_SELECTION]", ", tblPOSCategories c ")
                .replace("[ORDER]", "GROUP BY g.POSCategory_Id ORDER BY CategoryName ASC")
                .replace("[FILTER]", "AND g.POSCategory_Id = c.POSCategory_Id AND (i.Result IS NULL OR i.Result = -1)")
                .replace("[SEARCH]", "")
                .replace("[SESSION_ID]", mSessionId)
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != sALL_POS_CATEGORIES_MODE ? String.valueOf(mPOSCategoryMode) : sALL_POS_CATEGORIES)
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");
        return MainDbProvider.queryForList(PosCategoriesWithNoStatusModel::new, sql);
    }

    /**
     * The [SELECT] slot becomes "REPLACE INTO ... SELECT", so the whole statement writes one new
     * row with result 0 for every item still without a result. [SELECT] is replaced before
     * [WAREHOUSE] and [SESSION_ID]; this order lets the placeholders inside the selection be
     * filled too.
     */
    public static void setAbsentAllPosWithNoStatus(String warehouseId) {
        final String sql = sGET_POS_LIST
                .replace("[SELECT]", DbInventorization.sSET_ALL_POS_WITH_NO_STATUS_REPLACE_SELECTION)
                .replace("[WAREHOUSE]", "'" + warehouseId + "'")
                .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                .replace("[ORDER]", "")
                .replace("[FILTER]", "AND (i.Result IS NULL OR i.Result = -1)")
                .replace("[SEARCH]", "")
                .replace("[SESSION_ID]", mSessionId)
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != sALL_POS_CATEGORIES_MODE ? String.valueOf(mPOSCategoryMode) : sALL_POS_CATEGORIES)
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");
        MainDbProvider.execSQL(sql);
    }

    /**
     * Called only while the class initializes sGET_POS_WITH_NO_STATUS_SELECTION, so its value is
     * fixed from first use of DbInventorization on.
     */
    private static int getWarehouseSessionEditAvailableDaysCount() {
        final String sql = "SELECT value FROM tblMobileModuleUserOptions WHERE code = 'CountDaysSession'";
        return MainDbProvider.queryForInt(sql);
    }

    /**
     * Empties both working tables, then copies the current session's committed inventory rows into
     * the working table.
     */
    public static void startEdit() {
        MainDbProvider.execBlock(sSTART_EDIT_DATA);
    }

    /**
     * Runs each statement in order. Master POS that have an edited copy are deleted, then the
     * session's committed rows, and only then are the working rows inserted. The working tables
     * are not cleared here.
     */
    public static void save() {
        for (String cmd : sSAVE_DATA) {
            MainDbProvider.execSQL(cmd);
        }
    }

    /**
     * Returns non-null when any working row differs from the session's committed rows. nullif maps
     * -1 to NULL on both sides, so -1 and NULL do not count as a change.
     */
    public static boolean hasUnsavedData() {
        return (MainDbProvider.queryForString(sHAS_INV_RECORDS_SQL) != null);
    }

    /**
     * Drops all working edits. Committed tables are untouched.
     */
    public static void cancel() {
        for (String cmd : sCANCEL_DATA) {
            MainDbProvider.execSQL(cmd);
        }
    }

    /**
     * Counts content files linked to the entity, except those with status 9.
     */
    public static boolean isContentFileExisting(String id) {
        final String sql = s_IS_CONTENT_EXIST.replace("[entityId]", id);
        return MainDbProvider.queryForLong(sql) > 0;
    }

    /**
     * Finds the item whose NFC_Code equals btCode and marks it present. It gets a new GUID if it
     * has no row yet and the given warehouse if it has none, then it is stored through
     * saveTempData. The lookup uses the static session and category state.
     */
    public static void saveBleData(String posWarehouseId, String btCode) {
        InventorizationModel model = getEquipmentByBtCode(posWarehouseId, mSessionId, btCode);

        if (model != null) {
            model.btCode = btCode;
            model.result = RESULT_PRESENT;
            if (model.invId == null)
                model.invId = Commons.makeNewGuidForDB();

            if (model.posWarehouseId == null) {
                model.posWarehouseId = posWarehouseId;
            }

            saveTempData(model);

            Log.d("bluetooth", "Warehouse inventory: equipment saved successfully");
        } else {
            Log.d("bluetooth", "Warehouse inventory: device with such id is not found");
        }
    }

    /**
     * Fails at once on a null warehouse; otherwise the quoted [WAREHOUSE] would hold the text
     * null.
     */
    private static InventorizationModel getEquipmentByBtCode(String warehouseId, String sessionId, String btCode){
        if (warehouseId == null)
            throw new IllegalArgumentException("warehouse Id can`t be null");

        final String sql = sGET_POS_LIST
                .replace("[SELECT]", sGET_POS_LIST_SELECT)
                .replace("[WAREHOUSE]", "'" + warehouseId + "'")
                .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                .replace("[ORDER]", "")
                .replace("[SEARCH]", "")
                .replace("[FILTER]", DbInventorization.sBTCODE_FILTER_EXPRESSION.replace("[BtCode]", escapeSqlLiteral(btCode)))
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != sALL_POS_CATEGORIES_MODE ? String.valueOf(mPOSCategoryMode) : sALL_POS_CATEGORIES)
                .replace("[SESSION_ID]", sessionId)
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");
        return InventorizationDao.get().getInventorizationModel(sql);
    }

    /**
     * The first row is a localized header. It appears only when some working row has a BT code,
     * condition -1 and a result other than 0. It is followed by the POS names of all working rows
     * that have a BT code.
     */
    public static List<POSBeaconItemModel> getBluetoothBeaconsList() {
        final String sql = sGET_BLE_POS_LIST.replace("[recognized]", SalesWorksApplication.getContext().getString(R.string.label_pos_inventory_recognized_beacons));
        return MainDbProvider.queryForList(POSBeaconItemModel::new, sql);
    }

    /**
     * True when any POS with an NFC code is located in the warehouse.
     */
    public static boolean hasBleBeacons(String warehouseId) {
        final String sql = sHAS_BLUETOOTH_DATA.replace("[WAREHOUSE]", warehouseId);
        return MainDbProvider.queryForLong(sql) > 0;
    }

    public static void updateInventoryItem(String invId, String scanCode) {
        // Arguments are bound as ScanCode then WI_ID, matching the order of the "?" marks.
        MainDbProvider.execSQL(sUPDATE_INVENTORY_ITEM, scanCode, invId);
    }

    private static final String sUPDATE_INVENTORY_ITEM = "UPDATE tblPOSWarehouseInventoryItems_E SET ScanCode=? WHERE WI_ID=?";

    private static final String sHAS_INV_RECORDS_SQL = "SELECT "
            + "WI_ID, InventoryDate, POS_ID, POSType_ID, POSBrand_ID, POSW_ID, InvPeriodId, OrgStructureID, "
            + "SessionId, nullif(TechnicalConditionID, - 1), Result, nullif(AbsentReason, -1), Serial_No, YearProduction, Status, DLM, Comment, "
            + "IsSidesOK, AreScreenAndBrandOK, IsBottomGridOnFront, AreDoorsOK, ShelvesAmmount, "
            + "AreShelvesOK, ShelveHoldersAmmount, IsClean, IsPackedIsMarked, IsCasingOK, HasPump, HasBeerContour, NoBathDefects, HasCompressor, "
            + "ScanCode, BT_Code "
            + "FROM tblPOSWarehouseInventoryItems_E pe "
            + "EXCEPT "
            + "SELECT "
            + "WI_ID, InventoryDate, POS_ID, POSType_ID, POSBrand_ID, POSW_ID, InvPeriodId, OrgStructureID, "
            + "SessionId, nullif(TechnicalConditionID, - 1), Result, nullif(AbsentReason, -1), Serial_No, YearProduction, Status, DLM, Comment, "
            + "IsSidesOK, AreScreenAndBrandOK, IsBottomGridOnFront, AreDoorsOK, ShelvesAmmount, "
            + "AreShelvesOK, ShelveHoldersAmmount, IsClean, IsPackedIsMarked, IsCasingOK, HasPump, HasBeerContour, NoBathDefects, HasCompressor, "
            + "ScanCode, BT_Code "
            + "FROM tblPOSWarehouseInventoryItems p WHERE p.SessionId = ( SELECT SessionId FROM tblEventExecutionSessionH_E )";

    /**
     * The bound values form row i, which is left-joined to an existing working row e by WI_ID or
     * POS_ID. ifnull(e.WI_ID, i.WI_ID) keeps the existing id, the new serial wins over e's unless
     * it is null, and e's BT code wins over the new one. For example, a new GUID 'b' for POS 10,
     * already stored as 'a', is written
     * under 'a'. The period, org structure and session come from tables, AbsentReason is always
     * NULL, Status is 2, and both dates are set to now.
     */
    private static final String sSET_INVENTORY_ITEM = "REPLACE INTO tblPOSWarehouseInventoryItems_E "
            + "(WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,"
            + "OrgStructureID,SessionId,TechnicalConditionID,Result,AbsentReason,"
            + "Serial_No,YearProduction,Status,DLM,Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,"
            + "AreDoorsOK,ShelvesAmmount,AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour,"
            + "NoBathDefects,HasCompressor,ScanCode,BT_Code) "
            + "SELECT ifnull(e.WI_ID,i.WI_ID),julianday('now','localtime'),i.POS_ID,i.POSType_ID,i.POSBrand_ID,i.POSW_ID, "
            + "(SELECT p.InvPeriodId FROM tblPOSInventoryPeriodByWarehouse w, tblPOSInventoryPeriods p "
            + "WHERE w.POSW_ID=i.POSW_ID AND w.InvPeriodId=p.InvPeriodId AND p.Destination=1 LIMIT 1),"
            + "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1),"
            + "(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1),"
            + "i.TechnicalConditionID, i.Result,null,ifnull(i.Serial_No,e.Serial_No),i.YearProduction,"
            + "2,julianday('now','localtime'),i.Comment,i.IsSidesOK,i.AreScreenAndBrandOK,i.IsBottomGridOnFront,i.AreDoorsOK,i.ShelvesAmmount,"
            + "i.AreShelvesOK,i.ShelveHoldersAmmount,i.IsClean,i.IsPackedIsMarked,i.IsCasingOK,i.HasPump,i.HasBeerContour,i.NoBathDefects,i.HasCompressor,"
            + "i.ScanCode,ifnull(e.BT_Code, i.BT_Code) "
            + "FROM (SELECT ? WI_ID,? POS_ID,? POSType_ID,? POSBrand_ID,? POSW_ID,? TechnicalConditionID,? Result,? Serial_No,? YearProduction,? Comment,"
            + "? IsSidesOK,? AreScreenAndBrandOK,? IsBottomGridOnFront,? AreDoorsOK,? ShelvesAmmount,? AreShelvesOK,? ShelveHoldersAmmount,? IsClean,? IsPackedIsMarked,"
            + "? IsCasingOK,? HasPump,? HasBeerContour,? NoBathDefects,? HasCompressor,? ScanCode, ? BT_Code ) i "
            + "LEFT JOIN tblPOSWarehouseInventoryItems_E e ON i.WI_ID=e.WI_ID OR i.POS_ID=e.POS_ID";


    /**
     * Matched against NFC_Code, using the BT code with its quotes doubled.
     */
    private static final String sBTCODE_FILTER_EXPRESSION =
            " AND p.NFC_Code='[BtCode]'";

    private static final String s_IS_CONTENT_EXIST = "SELECT 1 FROM tblContentFiles_E cf " +
            "INNER JOIN tblContentByEntity_E ce ON ce.ContentID=cf.ContentID " +
            "WHERE ce.EntityId='[entityId]' AND cf.Status!=9";

    /**
     * The days count is read when the class initializes and stays fixed after that.
     * canContinueTomorrow compares today with the session start date plus that many days.
     */
    private static final String sGET_POS_WITH_NO_STATUS_SELECTION =
            "SELECT c.POSCategory_name CategoryName, count(g.PosCategory_ID) PosQuantity, "
            + "date('now', 'localtime') < (SELECT date(BeginDate, 'localtime', '+"
            + getWarehouseSessionEditAvailableDaysCount()
            + " days') data FROM tblEventExecutionSessionH_E WHERE SessionId = '[SESSION_ID]') canContinueTomorrow ";

    /**
     * Each unchecked item gets a new WI_ID, result 0 and NULL checklist fields. Brand, serial and
     * year prefer an existing inventory row's values over the master's.
     */
    private static final String sSET_ALL_POS_WITH_NO_STATUS_REPLACE_SELECTION =
            "REPLACE INTO tblPOSWarehouseInventoryItems_E (WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,"
                    + "OrgStructureID,SessionId,TechnicalConditionID,Result, AbsentReason,"
                    + "Serial_No,YearProduction,Status,DLM,Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,"
                    + "AreDoorsOK,ShelvesAmmount, AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour,"
                    + "NoBathDefects,HasCompressor,ScanCode,BT_Code) "
                    + "SELECT UUID() WI_ID, julianday('now','localtime'), p.POS_ID POS_Id, p.POSType_ID POSType_ID, ifnull( i.POSBrand_ID, p.POSBrand_ID ) POSBrand_ID, [WAREHOUSE] POSW_ID, "
                    + "(SELECT p.InvPeriodId FROM tblPOSInventoryPeriodByWarehouse w, tblPOSInventoryPeriods p "
                    + "WHERE w.POSW_ID=[WAREHOUSE] AND w.InvPeriodId=p.InvPeriodId AND p.Destination=1 LIMIT 1) InvPeriodId, "
                    + "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OrgStructureID, "
                    + "'[SESSION_ID]' SessionId, NULL TechnicalConditionID, 0 InventoryStatus, NULL AbsentReason, "
                    + "ifnull(i.Serial_No, p.Serial_No) Serial_No, ifnull( i.YearProduction, p.YearProduction ) YearProduction, "
                    + "i.Status Status, julianday('now','localtime'), i.Comment Comment, NULL IsSidesOK, NULL AreScreenAndBrandOK, "
                    + "NULL IsBottomGridOnFront, NULL AreDoorsOK, NULL ShelvesAmmount, NULL AreShelvesOK, NULL ShelveHoldersAmmount, NULL IsClean, "
                    + "NULL IsPackedIsMarked, NULL IsCasingOK, NULL HasPump, NULL HasBeerContour, NULL NoBathDefects, NULL HasCompressor, "
                    + "i.ScanCode ScanCode, i.BT_Code BT_Code ";

    private static final String sGET_BLE_POS_LIST = "SELECT '[recognized]' Name,0 Type WHERE EXISTS "
            + "(SELECT 1 FROM tblPOSWarehouseInventoryItems_E pe WHERE pe.BT_Code IS NOT NULL AND pe.TechnicalConditionID = -1 AND pe.Result <> 0) "
            + "UNION ALL SELECT i.POS_Name Name, 1 Type "
            + "FROM tblPOSWarehouseInventoryItems_E e "
            + "INNER JOIN ( SELECT p.POS_Name, p.POS_Id FROM tblPOS_E p "
            + "LEFT JOIN tblPOS ee ON ee.POS_Id = p.POS_Id "
            + "UNION ALL SELECT p.POS_Name, p.POS_Id FROM tblPOS p "
            + "LEFT JOIN tblPOS_E ee ON ee.POS_Id = p.POS_Id WHERE ee.POS_Id IS NULL )i "
            + "ON i.POS_ID = e.POS_ID WHERE e.BT_Code IS NOT NULL ";

    private static final String sHAS_BLUETOOTH_DATA = "SELECT 1 FROM "
            + "( SELECT p.NFC_Code, p.POS_Id FROM tblPOS_E p "
            + "LEFT JOIN tblPOS ee ON ee.POS_Id = p.POS_Id "
            + "UNION ALL SELECT p.NFC_Code, p.POS_Id FROM tblPOS p "
            + "LEFT JOIN tblPOS_E ee ON ee.POS_Id <> p.POS_Id ) i "
            + "LEFT JOIN tblPOSLocation l ON l.POS_ID = i.POS_Id "
            + "WHERE i.NFC_Code IS NOT NULL AND l.POSW_ID = '[WAREHOUSE]'";

    /**
     * Also reused as the first two steps of sSTART_EDIT_DATA.
     */
    private static final String[] sCANCEL_DATA = new String[]{
        "DELETE FROM tblPOS_E",
        "DELETE FROM tblPOSWarehouseInventoryItems_E"
    };

    private static final String[] sSAVE_DATA = new String[]{
        "DELETE FROM tblPOS WHERE pos_id IN(SELECT pos_id FROM tblPOS_E)",
        "DELETE FROM tblPOSWarehouseInventoryItems WHERE SessionId=(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)",
        "INSERT INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, "
            + "YearProduction, IsConcurrent,TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove,"
            + "AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo) "
            + "SELECT POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, YearProduction, "
            + "IsConcurrent,TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove,"
            + "AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo FROM tblPOS_E",
        "INSERT INTO tblPOSWarehouseInventoryItems (WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,"
            + "OrgStructureID,SessionId,TechnicalConditionID,Result,AbsentReason,Serial_No,YearProduction,Status,DLM,Comment,"
            + "IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,AreDoorsOK,ShelvesAmmount,AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,"
            + "IsCasingOK,HasPump,HasBeerContour,NoBathDefects,HasCompressor,ScanCode,BT_Code) "
            + "SELECT WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,"
            + "OrgStructureID,SessionId,nullif(TechnicalConditionID, -1), Result,nullif(AbsentReason, -1),Serial_No,YearProduction,Status,DLM,Comment,IsSidesOK,"
            + "AreScreenAndBrandOK,IsBottomGridOnFront,AreDoorsOK,ShelvesAmmount,AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,"
            + "IsCasingOK,HasPump,HasBeerContour,NoBathDefects,HasCompressor,ScanCode,BT_Code FROM tblPOSWarehouseInventoryItems_E"
    };

    /**
     * Copies the committed rows as they are, but AbsentReason -1 becomes NULL through nullif.
     * Clearing the working tables first keeps earlier edits from mixing with the copy.
     */
    private static final String[] sSTART_EDIT_DATA = new String[]{
        sCANCEL_DATA[0],
        sCANCEL_DATA[1],
        "INSERT INTO tblPOSWarehouseInventoryItems_E (WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,"
            + "OrgStructureID,SessionId,TechnicalConditionID,Result,AbsentReason,"
            + "Serial_No,YearProduction,Status,DLM,Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,"
            + "AreDoorsOK,ShelvesAmmount,AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour,"
            + "NoBathDefects,HasCompressor,ScanCode,BT_Code) "
            + "SELECT WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,"
            + "OrgStructureID,SessionId, TechnicalConditionID,Result,nullif(AbsentReason, -1),"
            + "Serial_No,YearProduction,Status,DLM,Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,"
            + "AreDoorsOK,ShelvesAmmount,AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour,"
            + "NoBathDefects,HasCompressor,ScanCode,BT_Code FROM tblPOSWarehouseInventoryItems WHERE SessionId=(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)"
    };

    /**
     * One row of the category report: the category name, the count of items with no result, and
     * whether the session can still be continued.
     */
    public static class PosCategoriesWithNoStatusModel implements Serializable {
        @Column(name = "CategoryName")
        public String mCategoryName;
        @Column(name = "PosQuantity")
        public int mPosQuantity;
        @Column(name = "canContinueTomorrow")
        public boolean mCanContinueTomorrow;

        public PosCategoriesWithNoStatusModel() {

        }

        /**
         * The SQL comparison yields 1 for true, so only 1 maps to true.
         */
        private PosCategoriesWithNoStatusModel(Cursor cursor) {
            mCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
            mPosQuantity = cursor.getInt(cursor.getColumnIndex("PosQuantity"));
            int pIntValue = cursor.getInt(cursor.getColumnIndex("canContinueTomorrow"));
            mCanContinueTomorrow = pIntValue == 1;
        }
    }
}
