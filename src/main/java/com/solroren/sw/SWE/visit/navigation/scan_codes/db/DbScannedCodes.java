package com.solroren.sw.SWE.visit.navigation.scan_codes.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Codes scanned during a visit (or a supervisor's session). They are kept in the working set
 * tblOutletCardScanCode_E until the visit is saved or cancelled. A code belongs to an activity
 * (by its name in tblActivities), an order number (-1 for none, kept as NULL) and a document id
 * (null for none).
 */
public class DbScannedCodes {

    /**
     * Copies the working set into the saved codes and empties it.
     */
    public static final String[] SAVE_WS_QUERIES = {
            "REPLACE INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Edit, Distance, OrderNo, Document_Id) " +
                    "SELECT Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Edit, Distance, OrderNo, Document_Id " +
                    "FROM tblOutletCardScanCode_E",
            "DELETE FROM tblOutletCardScanCode_E"
    };

    public static final String[] CANCEL_QUERIES = {
            "DELETE FROM tblOutletCardScanCode_E"
    };

    private static final String SQL_INIT_EDIT_VISIT_SCAN_CODES =
            "INSERT INTO tblOutletCardScanCode_E(Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Edit, Distance, OrderNo, Document_Id) " +
            "SELECT Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Edit, Distance, OrderNo, Document_Id " +
            "FROM tblOutletCardScanCode WHERE OLCard_Id = ?";

    /**
     * The code goes to the visit card being edited in SalesWorks mode, and to the open session
     * otherwise.
     */
    private static final String SQL_ADD_SCAN_CODE =
            "INSERT INTO tblOutletCardScanCode_E(Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Edit, OrderNo, Document_Id) " +
            "VALUES(?, [olCardId], [sessionId], (SELECT Activity_Id FROM tblActivities WHERE Name = ?), ?, ?, 0, ?, ?)";

    private static final String SQL_CARD_BEING_EDITED = "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)";
    private static final String SQL_OPEN_SESSION = "(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)";

    /**
     * Rows of the working set for the activity names, order number and document id.
     */
    private static final String SQL_CODES_CONDITION =
            " FROM tblOutletCardScanCode_E " +
            "WHERE Activity_Id IN (SELECT Activity_Id FROM tblActivities WHERE Name IN (?, ?)) " +
            "AND ifNull(OrderNo, -1) = ? " +
            "AND ifNull(Document_Id, '') = ifNull(?, '') ";

    /**
     * Reloads the working set with the saved codes of the visit card, for a visit that is edited
     * or restored.
     */
    public static void initEditVisitScanCodes(long olCardId) {
        MainDbProvider.execSQL("DELETE FROM tblOutletCardScanCode_E");
        MainDbProvider.execSQL(SQL_INIT_EDIT_VISIT_SCAN_CODES, olCardId);
        Notifier.tblOutletCardScanCode_E.fireEvent();
    }

    /**
     * True when the code is not yet in the working set for this activity, order and document.
     */
    public static boolean isQRUnique(String scanCode, String activityName, long orderNo, String documentId) {
        return !MainDbProvider.hasRows("SELECT 1" + SQL_CODES_CONDITION + "AND ScanCode = ?",
                activityName, activityName, orderNo, documentId, scanCode);
    }

    public static void addScanCode(String scanCode, String activityName, int scanCodeType, long orderNo, String documentId) {
        boolean isSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        String sql = SQL_ADD_SCAN_CODE
                .replace("[olCardId]", isSalesWorks ? SQL_CARD_BEING_EDITED : "NULL")
                .replace("[sessionId]", isSalesWorks ? "NULL" : SQL_OPEN_SESSION);
        MainDbProvider.execSQL(sql, Commons.makeNewGuidForDB(), activityName, scanCodeType, scanCode,
                orderNo == -1 ? null : orderNo, documentId);
        Notifier.tblOutletCardScanCode_E.fireEvent();
    }

    /**
     * @param activityName      activity the codes were scanned for
     * @param otherActivityName a second activity whose codes are listed too, or null
     * @param scanCodeType      the type listed when filterByType is set (0 scanned, 1 NFC)
     * @param filterByType      list only codes of scanCodeType
     * @param distinctCodes     list each code once
     */
    public static DbScannedCodesListCmd createScannedCodesList(String activityName, String otherActivityName, int scanCodeType,
                                                               boolean filterByType, boolean distinctCodes, long orderNo, String documentId) {
        return new DbScannedCodesListCmd(activityName, otherActivityName, scanCodeType, filterByType, distinctCodes, orderNo, documentId);
    }

    public static class ScannedCodesModel {
        public final String scanId;
        public final String scanCode;
        public final int scanCodeType;

        ScannedCodesModel(String scanId, String scanCode, int scanCodeType) {
            this.scanId = scanId;
            this.scanCode = scanCode;
            this.scanCodeType = scanCodeType;
        }
    }

    public static class DbScannedCodesListCmd {
        private String mSqlCmd;
        private Object[] mArgs;

        DbScannedCodesListCmd(String activityName, String otherActivityName, int scanCodeType,
                              boolean filterByType, boolean distinctCodes, long orderNo, String documentId) {
            update(activityName, otherActivityName, scanCodeType, filterByType, distinctCodes, orderNo, documentId);
        }

        public void update(String activityName, String otherActivityName, int scanCodeType,
                           boolean filterByType, boolean distinctCodes, long orderNo, String documentId) {
            StringBuilder sql = new StringBuilder("SELECT min(Scan_Id), ScanCode, ScanCodeType")
                    .append(SQL_CODES_CONDITION);
            List<Object> args = new ArrayList<>();
            args.add(activityName);
            args.add(otherActivityName == null ? activityName : otherActivityName);
            args.add(orderNo);
            args.add(documentId);
            if (filterByType) {
                sql.append("AND ScanCodeType = ? ");
                args.add(scanCodeType);
            }
            sql.append(distinctCodes ? "GROUP BY ScanCode " : "GROUP BY rowid ");
            sql.append("ORDER BY min(rowid)");
            mSqlCmd = sql.toString();
            mArgs = args.toArray();
        }

        /**
         * Runs the query on every call.
         */
        public List<ScannedCodesModel> getItems() {
            return MainDbProvider.queryForList(cursor -> new ScannedCodesModel(cursor.getString(0), cursor.getString(1), cursor.getInt(2)),
                    mSqlCmd, mArgs);
        }

        public boolean hasRows() {
            return MainDbProvider.hasRows(mSqlCmd, mArgs);
        }
    }
}
