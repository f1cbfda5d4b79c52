/*
 * Stores deinstall requests through a staging table. Changes are written to
 * tblPOSRequestForDeinstall_E and reach tblPOSRequestForDeinstall only when save runs; cancel
 * discards them. set stages a new or edited request, and delete stages a Status 9 marker. save
 * copies staged rows over the main table, removes the rows marked 9 there and empties staging. get
 * either reads a request from the vwPOSRequestForDeinstall view or builds a fresh model with a new
 * id.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestForDeinstallEntity;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.sw.SWE.utils.Commons;

public class DbPosRequestForDeinstall {

    /**
     * CanEdit is the expression that SyncStatusFlag.qryIsNotSynced builds from SyncStatus.
     */
    private static final String GET_SQL
            = "SELECT RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, "
            + SyncStatusFlag.qryIsNotSynced("SyncStatus")
            + " CanEdit, Comment, IsExported "
            + "FROM vwPOSRequestForDeinstall "
            + "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Date is the start of the current local day and DLM the current local time, both as Julian
     * days; RequestStatus 1, SyncStatus 1 and Status 2 are fixed values. The organisational
     * columns come from the structure of the first tblMobileModuleUser row. If that lookup matches
     * nothing, the SELECT yields no row and nothing is staged.
     */
    private static final String SET_SQL
            = "REPLACE INTO tblPOSRequestForDeinstall_E"
            + "(RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, RequestStatus, SyncStatus, Status, DLM) "
            + "SELECT '[request_id]', julianday('now', 'localtime', 'start of day'), [ol_id], OrgstructureId, Name, Level, [pos_id], '[posW_id]', "
            + "julianday([expected_date]), [reason], '[comment]', [is_exported], 1,1, 2, julianday('now', 'localtime') "
            + "FROM tblOrganizationalStructure WHERE OrgStructureId = (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) ";

    private static final String DELETE_SQL_WHILE_EDITING = "UPDATE tblPOSRequestForDeinstall_E SET Status = 9 WHERE RequestId='[REQUEST_ID]' ";

    private static final String REQUEST_IS_EDITING = "SELECT 1 FROM tblPOSRequestForDeinstall_E WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Copies the saved row into staging with Status 9, so the deletion only takes effect when save
     * runs.
     */
    private static final String DELETE_SQL
            = "REPLACE INTO tblPOSRequestForDeinstall_E "
            + " (RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, RequestStatus, SyncStatus, Status, DLM) "
            + "SELECT RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, RequestStatus, SyncStatus, 9, "
            + "DLM FROM tblPOSRequestForDeinstall WHERE RequestId='[REQUEST_ID]' ";

    private static final String CANCEL_SQL = "DELETE FROM tblPOSRequestForDeinstall_E";

    /**
     * The order matters. The copy first brings staged Status 9 rows into the main table, the
     * DELETE then removes them, and CANCEL_SQL clears staging last.
     */
    private final static String[] SAVE_SQL = {
           "REPLACE INTO tblPOSRequestForDeinstall"
           + "(RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, RequestStatus, SyncStatus, Status, DLM) "
           + "SELECT RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, RequestStatus, SyncStatus, Status, DLM "
           + "FROM tblPOSRequestForDeinstall_E ",

            "DELETE FROM tblPOSRequestForDeinstall WHERE Status=9 ",

           CANCEL_SQL
    };

    public static PosRequestForDeinstallModel get(String requestId) {
        return new PosRequestForDeinstallModel(PosRequestsDao.get().getPosRequestForDeinstallEntity(
                getPosRequestForDeinstallSql(requestId)));
    }

    /**
     * Builds a new, unsaved model with a fresh GUID and canEdit set to true; the other fields stay
     * null until the caller sets them.
     */
    public static PosRequestForDeinstallModel get (long olId, int posId) {
        return new PosRequestForDeinstallModel(olId, posId);
    }

    public static String getPosRequestForDeinstallSql(String requestId) {
        return GET_SQL
                .replace("[REQUEST_ID]", quoteLiteral(requestId));
    }

    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * The comment must not be null, because replace is called on it. A null expectedDate or reason
     * becomes the text null, which SQL reads as NULL, and julianday(NULL) stays NULL. REPLACE INTO
     * overwrites any staged row that conflicts on a unique key.
     */
    public static void set(PosRequestForDeinstallModel deinstallModel) {
        String sql = SET_SQL.replace("[request_id]", quoteLiteral(deinstallModel.mRequestId))
                .replace("[ol_id]", String.valueOf(deinstallModel.olId))
                .replace("[pos_id]", String.valueOf(deinstallModel.posId))
                .replace("[posW_id]", quoteLiteral(String.valueOf(deinstallModel.posWId)))
                .replace("[expected_date]", String.valueOf(deinstallModel.expectedDate))
                .replace("[reason]", String.valueOf(deinstallModel.reason))
                // quotes in the user comment are escaped for the SQL literal
                .replace("[comment]", deinstallModel.comment.replace("'", "''"))
                .replace("[is_exported]", deinstallModel.isExported ? "1" : "0");
        MainDbProvider.execSQL(sql);
    }

    public static void save() {
        MainDbProvider.execBlock(SAVE_SQL);
        cancel();
    }

    public static void cancel() {
        MainDbProvider.execSQL(CANCEL_SQL);
    }

    /**
     * Returns the same array that save runs, not a copy, so callers get the same statements in the
     * same order.
     */
    public static String[] getSaveQueries() {
        return SAVE_SQL;
    }

    /**
     * True when the request already has a row in tblPOSRequestForDeinstall_E.
     */
    private static boolean isRequestEditing(String requestId) {
        return MainDbProvider.hasRows(REQUEST_IS_EDITING.replace("[REQUEST_ID]", quoteLiteral(requestId)));
    }

    /**
     * A request that is already staged is marked Status 9 in place. Otherwise the saved row is
     * copied into staging as a Status 9 marker. Either way, the next save removes it from the main
     * table.
     */
    public static void delete(String requestId) {
        String sql = isRequestEditing(requestId) ? DELETE_SQL_WHILE_EDITING : DELETE_SQL;
        MainDbProvider.execSQL(sql.replace("[REQUEST_ID]", quoteLiteral(requestId)));
    }

    public static String getCancelQuery() {
        return CANCEL_SQL;
    }

    /**
     * A mutable holder that is copied field by field from a PosRequestForDeinstallEntity or built
     * for a new request; set reads its fields into SET_SQL.
     */
    public static class PosRequestForDeinstallModel {
        public String mRequestId;
        public Long olId;
        public Integer posId;
        public String posWId;
        public Double expectedDate;
        public Integer reason;
        public boolean canEdit;
        public String comment;
        public boolean isExported;

        public PosRequestForDeinstallModel(PosRequestForDeinstallEntity source) {
            mRequestId = source.mRequestId;
            olId = source.olId;
            posId = source.posId;
            posWId = source.posWId;
            expectedDate = source.expectedDate;
            reason = source.reason;
            canEdit = source.canEdit;
            comment = source.comment;
            isExported = source.isExported;
        }

        public PosRequestForDeinstallModel() {
        }

        PosRequestForDeinstallModel(long olId, int posId) {
            mRequestId = Commons.makeNewGuidForDB();
            this.olId = olId;
            this.posId = posId;
            canEdit = true;
        }
    }
}
