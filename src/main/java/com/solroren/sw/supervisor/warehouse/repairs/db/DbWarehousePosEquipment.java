/*
 * Builds and runs SQLite queries for the warehouse repair screens: a list of inventoried POS
 * equipment held at one warehouse whose type allows automatic repair requests, a scan-code lookup,
 * a check for a pending repair event and the setup of an edit session's working set. A list query
 * is built once by DbPosListCmd.update, which fills the placeholders of sGET_POS_LIST into
 * mSqlCmd. getItems then runs that text through WarehouseDao. Ids and search text are spliced into
 * the SQL as text, with single quotes doubled where the code escapes them.
 */
package com.solroren.sw.supervisor.warehouse.repairs.db;

import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.supervisor.warehouse.WarehouseDao;
import com.solroren.dbProviders.mainDb.supervisor.warehouse.WarehousePosEquipmentModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;

import java.util.List;

/**
 * Methods for work with POS Repair equipment for warehouse actions
 */

public class DbWarehousePosEquipment {

    /**
     * The query yields a row if the scan code appears anywhere in tblPOS_E, or in tblPOS for
     * equipment located at the given warehouse.
     */
    private static final String SQL_CHECK_SCANCODE_PRESENCE = "SELECT 1 FROM tblPOS_E WHERE ScanCode='[SCAN_CODE]' UNION ALL " +
            "SELECT 1 FROM tblPOS p, tblPOSLocation l WHERE p.ScanCode='[SCAN_CODE]' AND l.POS_ID=p.POS_ID AND l.POSW_ID ='[WAREHOUSE_ID]'";

    /**
     * The inner select lays edited values from tblPOS_E over the base tblPOS row through ifnull,
     * keeping only IsInvent rows. [FILTER] is appended after the fixed WHERE conditions, so it
     * must be empty or begin with its own " AND".
     */
    private static final String sGET_POS_LIST =
                    "SELECT " +
                    " e.POS_ID POS_ID," +
                    "e.ScanCode ScanCode," +
                    "e.NFC_Code NFC_Code," +
                    "e.YearProduction YearProduction," +
                    "e.Serial_No Serial_No," +
                    "e.Invent_No Invent_No," +
                    "e.POS_Name POS_Name," +
                    "g.POSGroup_Name POSGroup_Name," +
                    "t.POSType_Name POSType_Name," +
                    "b.POSBrand_Name POSBrand_Name," +
                    "c.Name tCondition_Name," +
                    "c.ID tCondition_ID," +
                    "e.RecoveryDate RestorationDate " +
                    "FROM " +
                    "( SELECT p.POS_ID POS_ID, " +
                    "ifnull(pe.ScanCode, p.ScanCode) ScanCode, " +
                    "ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code, " +
                    "ifnull(pe.YearProduction, p.YearProduction) YearProduction, " +
                    "ifnull(pe.Serial_No, p.Serial_No) Serial_No, " +
                    "ifnull(pe.Invent_No, p.Invent_No) Invent_No, " +
                    "ifnull(pe.POS_Name, p.POS_Name) POS_Name, " +
                    "ifnull(pe.POSType_Id, p.POSType_Id) POSType_Id, " +
                    "ifnull(pe.POSBrand_Id, p.POSBrand_Id) POSBrand_Id, " +
                    "ifnull(pe.TechnicalCondition, p.TechnicalCondition) TechnicalCondition, " +
                    "ifnull(pe.RecoveryDate, p.RecoveryDate) RecoveryDate " +
                        "FROM tblPOS p LEFT JOIN tblPOS_E pe ON p.POS_ID = pe.POS_ID " +
                        "WHERE p.IsInvent) e, tblPOSBrands b, tblPOSTypes t, tblPOSGroups g, " +
                    "tblPOSTechnicalConditions c INNER JOIN tblPOSLocation l ON l.POS_ID = e.POS_ID " +
                    "WHERE b.POSBrand_Id = e.POSBrand_Id AND e.POSType_ID = t.POSType_ID AND" +
                    " t.POSGroup_Id=g.POSGroup_Id AND g.POSCategory_Id IN ([POS_CATEGORY_ID]) AND" +
                    " c.ID = e.TechnicalCondition AND c.ID NOT IN (6, 7) AND" +
                    " t.AutomaticRequestForRepair = 1 AND l.POSW_ID = [WAREHOUSE]" +
                    " [FILTER] [SEARCH] [ORDER]";

    /**
     * EXISTS yields 1 as soon as any session row has ItemTypeId 4, otherwise 0.
     */
    private static final String CHECK_NEW_EVENT_AVAILABILITY_SQL = "SELECT EXISTS ( " +
            "SELECT SessionId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 4 )";

    public static DbPosListCmd getEquipmentList(String outletId, int posCategoryId) {
        return new DbPosListCmd(outletId, posCategoryId);
    }

    public static class DbPosListCmd extends FilterSqlCommand {

        /**
         * Without a state holder, the list has no filter and no search, and is sorted by localized
         * name.
         */
        private DbPosListCmd(String outletId, int posCategoryId) {
            update(outletId, posCategoryId, null);
        }

        /**
         * This path passes category 0, so the IN list becomes IN (0).
         */
        private DbPosListCmd(String outletId, ListStateHolder stateHolder) {
            update(outletId, 0, stateHolder);
        }

        /**
         * This can be called again to rebuild mSqlCmd with new list state; getItems always uses
         * the latest text.
         */
        public void update(String outletId, int posCategoryId, ListStateHolder stateHolder) {

            String filter = "";
            String search = "";

            String orderBy = " ORDER BY POS_Name COLLATE LOCALIZED ASC ";
            if (stateHolder != null) {
                if (!TextUtils.isEmpty(stateHolder.mSearchQuery)) {
                    String userFilter = stateHolder.mSearchQuery;
                    String[] columns = {"POS_Name","POSGroup_Name","POSBrand_Name","POSType_Name","Serial_No", "ScanCode"};
                    search = Utils.genSearchStr(columns, userFilter);
                }

                if (!TextUtils.isEmpty(stateHolder.mSortString)) {
                    orderBy = " ORDER BY " + stateHolder.mSortString;
                }

                filter = getFilterExpression(stateHolder);
            }

            // category 100 stands for both categories 1 and 2
            mSqlCmd = sGET_POS_LIST
                    .replace("[WAREHOUSE]", "'" + (outletId == null ? null : outletId.replace("'", "''")) + "'")
                    .replace("[ORDER]", orderBy)
                    .replace("[FILTER]", filter)
                    .replace("[SEARCH]", search)
                    .replace("[POS_CATEGORY_ID]", posCategoryId != 100 ? String.valueOf(posCategoryId) : "1, 2");

            // The full SQL, including user search text, is written to the debug log.
            Log.d("WAREHOUSE", "sql = " + mSqlCmd);
        }

        private String getFilterExpression(ListStateHolder stateHolder) {
            String filter = "";

            // A value of -1 means the field is unset, and the model takes precedence over the
            // type. For model 5, type 2 and brand 3, the result is " AND e.POSType_id=5 AND
            // e.POSBrand_Id=3".
            if (stateHolder.mModelId != -1) {
                filter = " AND e.POSType_id=" + stateHolder.mModelId;
            } else if (stateHolder.mTypeId != -1) {
                filter = " AND t.POSGroup_id=" + stateHolder.mTypeId;
            }
            if (stateHolder.mBrandId != -1) {
                filter += " AND e.POSBrand_Id=" + stateHolder.mBrandId;
            }

            return filter;
        }

        /**
         * Each call runs the query again, so the results reflect the current table contents.
         */
        public List<WarehousePosEquipmentModel> getItems() {
            return WarehouseDao.get().getWarehousePosEquipmentModels(mSqlCmd);
        }
    }

    /**
     * All working-set queries run in one transaction, with [id] replaced by a POSW_ID condition
     * for this warehouse. A repairs change event fires after each query that is executed.
     */
    public static void initEditSession(String warehouseId) {
        MainDbProvider.runInTransaction(() -> {
            for (String query : DbPosEquipment.SQL_INIT_WORKING_SET_QUERIES) {
                // outlet equipment tables are not part of the warehouse working set
                if (!query.contains("tblOutletPOS_E")) {
                    String sqlPosW = query.replace("[id]", "POSW_ID ='" + (warehouseId == null ? null : warehouseId.replace("'", "''")) + "'");
                    MainDbProvider.execSQL(sqlPosW);
                    Notifier.tblPOSRepairs_E.fireEvent();
                }
            }
        });
    }

    /**
     * The review state is taken from the inventorization activity check.
     */
    public static boolean hasReviewDataForActivity(String actId) {
        return DbInventorization.isInventorizationActive(actId);
    }

    public static boolean hasDataForActivity() {
        return isRepairEventActive();
    }

    /**
     * EXISTS returns only 0 or 1, so any nonzero value means a repair event session row is
     * present.
     */
    public static boolean isRepairEventActive() {
        return MainDbProvider.queryForLong(CHECK_NEW_EVENT_AVAILABILITY_SQL) != 0;
    }

    /**
     * Both arguments must be non-null, because replace is called on each of them.
     */
    public static boolean isScanCodePresent(String scanCode, String warehouseId) {
        return MainDbProvider.hasRows(SQL_CHECK_SCANCODE_PRESENCE
                .replace("[SCAN_CODE]", scanCode.replace("'", "''"))
                .replace("[WAREHOUSE_ID]", warehouseId.replace("'", "''")));
    }
}
