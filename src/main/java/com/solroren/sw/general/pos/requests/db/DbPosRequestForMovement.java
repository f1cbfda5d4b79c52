/*
 * Stages creating, editing and deleting movement requests in tblPOSRequestForMovement_E and
 * commits them to tblPOSRequestForMovement. get reads through vwPOSRequestForMovement, set writes
 * a model into the edit table, and delete stages the row with Status 9. save copies the edit table
 * into the main table, deletes the rows marked 9 there and clears the edit table, while cancel
 * only clears it. set passes its values as arguments beside the SQL, not spliced into its text,
 * while the other statements splice in the request id with its quotes doubled.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestForMovementEntity;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.sw.SWE.utils.Commons;

public class DbPosRequestForMovement {

    /**
     * Finds a row only when the request already has a staged copy; delete uses it to pick a
     * statement.
     */
    private final static String REQUEST_IS_EDITING = "SELECT 1 FROM tblPOSRequestForMovement_E " +
            "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Used for an already staged request: marking its row with Status 9 keeps its unsaved edits
     * and lets save remove the committed row.
     */
    private final static String DELETE_SQL_WHILE_EDITING = "UPDATE tblPOSRequestForMovement_E " +
            "SET Status = 9 " +
            "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Used for a request that is not staged: copies the committed row into the edit table with
     * Status 9; if no committed row has the id, nothing is inserted.
     */
    private final static String DELETE_SQL = "REPLACE INTO tblPOSRequestForMovement_E (" +
            "RequestId, " +
            "Date, " +
            "OL_IdFrom, " +
            "OL_IdTo, " +
            "OL_CodeTo, " +
            "OrgstructureId, " +
            "OrgstructureName, " +
            "OrgstructureLevel, " +
            "POS_ID, " +
            "POSW_ID, " +
            "ExpectedDate, " +
            "Reason, " +
            "Comment, " +
            "IsExported, " +
            "RequestStatus, " +
            "SyncStatus, " +
            "Status, " +
            "DLM) " +
            "SELECT " +
            "RequestId, " +
            "Date, " +
            "OL_IdFrom, " +
            "OL_IdTo, " +
            "OL_CodeTo, " +
            "OrgstructureId, " +
            "OrgstructureName, " +
            "OrgstructureLevel, " +
            "POS_ID, " +
            "POSW_ID, " +
            "ExpectedDate, " +
            "Reason, " +
            "Comment, " +
            "IsExported, " +
            "RequestStatus, " +
            "SyncStatus, " +
            "9, " +
            "DLM " +
            "FROM tblPOSRequestForMovement " +
            "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * A null OL_IdTo is returned as -1; CanEdit is the not-synced test that SyncStatusFlag builds
     * on SyncStatus.
     */
    private static final String GET_SQL = "SELECT RequestId, " +
            "Date, " +
            "OL_IdFrom, " +
            "ifnull(OL_IdTo, -1) OL_IdTo, " +
            "OL_CodeTo, " +
            "OrgstructureId, " +
            "POS_ID, " +
            "POSW_ID, " +
            "ExpectedDate, " +
            SyncStatusFlag.qryIsNotSynced("SyncStatus") +
                    " CanEdit, " +
            "Reason, " +
            "Comment, " +
            "IsExported " +
            "FROM vwPOSRequestForMovement " +
            "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * The ten ? marks take, in order: request id, from and to outlet ids, target outlet code, POS
     * id, warehouse id, expected date, reason, comment and exported flag. Date is the start of
     * today and DLM is now, both as local Julian day numbers, and Status is written as 2. With no
     * tblMobileModuleUser org row, nothing is inserted.
     */
    private static final String SET_SQL = "REPLACE INTO tblPOSRequestForMovement_E(" +
            "RequestId, " +
            "Date, " +
            "OL_IdFrom, " +
            "OL_IdTo, " +
            "OL_CodeTo, " +
            "OrgstructureId, " +
            "OrgstructureName, " +
            "OrgstructureLevel, " +
            "POS_ID, " +
            "POSW_ID, " +
            "ExpectedDate, " +
            "Reason, " +
            "Comment, " +
            "IsExported, " +
            "RequestStatus, " +
            "SyncStatus, " +
            "Status, " +
            "DLM" +
            ") " +
            "SELECT " +
            "?, " +
            "julianday('now', 'localtime', 'start of day'), " +
            "?, " +
            "?, " +
            "?, " +
            "OrgstructureId, " +
            "Name, " +
            "Level, " +
            "?, " +
            "?, " +
            "julianday(?), " +
            "?, " +
            "?, " +
            "?, " +
            "1, " +
            "1, " +
            "2, " +
            "julianday('now', 'localtime') " +
            "FROM tblOrganizationalStructure " +
            "WHERE OrgStructureId = (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)";

    /**
     * Order matters: staged rows, including Status 9 ones, are copied first, then the Status 9
     * rows are deleted from the main table, and finally the edit table is emptied.
     */
    private final static String SAVE_SQL[] = {"REPLACE INTO tblPOSRequestForMovement(" +
                "RequestId, " +
                "Date, " +
                "OL_IdFrom, " +
                "OL_IdTo, " +
                "OL_CodeTo, " +
                "OrgstructureId, " +
                "OrgstructureName, " +
                "OrgstructureLevel, " +
                "POS_ID, " +
                "POSW_ID, " +
                "ExpectedDate, " +
                "Reason, " +
                "Comment, " +
                "IsExported, " +
                "RequestStatus, " +
                "SyncStatus, " +
                "Status, " +
                "DLM) " +
                "SELECT " +
                "RequestId, " +
                "Date, " +
                "OL_IdFrom, " +
                "OL_IdTo, " +
                "OL_CodeTo, " +
                "OrgstructureId, " +
                "OrgstructureName, " +
                "OrgstructureLevel, " +
                "POS_ID, " +
                "POSW_ID, " +
                "ExpectedDate, " +
                "Reason, " +
                "Comment, " +
                "IsExported, " +
                "RequestStatus, " +
                "SyncStatus, " +
                "Status, " +
                "DLM " +
                "FROM tblPOSRequestForMovement_E ",
            "DELETE FROM tblPOSRequestForMovement " +
                    "WHERE Status=9 ",
            "DELETE FROM tblPOSRequestForMovement_E"};


    private static final String CANCEL_SQL = "DELETE FROM tblPOSRequestForMovement_E";

    /**
     * Maps the entity that PosRequestsDao returns for the built SQL into a model.
     */
    public static PosRequestForMovementModel get(String requestId) {
        return new PosRequestForMovementModel(PosRequestsDao.get().getPosRequestForMovementEntity(getPOSRequestForMovementSql(requestId)));
    }

    /**
     * Starts a new request with a fresh GUID and canEdit true; the target outlet, date, reason and
     * other fields stay null until the caller sets them.
     */
    public static PosRequestForMovementModel get(long olIdFrom, int posId) {
        return new PosRequestForMovementModel(olIdFrom, posId);
    }

    /**
     * Doubling quotes keeps the id inside its literal; for example, a'b becomes 'a''b'.
     */
    public static String getPOSRequestForMovementSql(String requestId) {
        return GET_SQL.replace("[REQUEST_ID]", requestId.replace("'", "''"));
    }

    /**
     * The arguments must stay in the same order as the ? marks in SET_SQL; a null olCodeTo is sent
     * as an empty string, and isExported as "1" or "0".
     */
    public static void set(PosRequestForMovementModel model) {
        MainDbProvider.execSQL(SET_SQL,
                model.requestId,
                model.olIdFrom,
                model.olIdTo,
                model.olCodeTo == null ? "" : model.olCodeTo,
                model.posId,
                model.posWId,
                model.expectedDate,
                model.reason,
                model.comment,
                (model.isExported ? "1" : "0"));
    }

    public static void save() {
        MainDbProvider.execBlock(SAVE_SQL);
        cancel();
    }

    public static void cancel() {
        MainDbProvider.execSQL(CANCEL_SQL);
    }

    /**
     * Returns the array itself, so changes to its elements change what save runs.
     */
    public static String[] getSaveQueries(){
        return SAVE_SQL;
    }

    /**
     * Only the edit table changes here; save applies the deletion and cancel drops it.
     */
    public static void delete(String requestId) {
        MainDbProvider.execSQL((isRequestEditing(requestId) ?
                DELETE_SQL_WHILE_EDITING :
                DELETE_SQL).replace("[REQUEST_ID]", requestId.replace("'", "''")));
    }

    private static boolean isRequestEditing(String requestId) {
        return MainDbProvider.hasRows(REQUEST_IS_EDITING.replace("[REQUEST_ID]", requestId.replace("'", "''")));
    }

    public static String getCancelQuery() {
        return CANCEL_SQL;
    }

    /**
     * Carries one request's fields between get and set; set does not write canEdit.
     */
    public static class PosRequestForMovementModel {
        public String requestId;
        public Long olIdFrom, olIdTo;
        public Integer posId;
        public boolean canEdit;
        public String posWId;
        public String olCodeTo;
        public Double expectedDate;
        public Integer reason;
        public String comment;
        public boolean isExported;

        public PosRequestForMovementModel() {}

        PosRequestForMovementModel(long olIdFrom, int posId) {
            requestId = Commons.makeNewGuidForDB();
            this.olIdFrom = olIdFrom;
            this.posId = posId;
            canEdit = true;
        }

        public PosRequestForMovementModel(PosRequestForMovementEntity entity) {
            requestId = entity.requestId;
            olIdFrom = entity.olIdFrom;
            olIdTo = entity.olIdTo;
            posId = entity.posId;
            posWId = entity.posWId;
            olCodeTo = entity.olCodeTo;
            expectedDate = entity.expectedDate;
            canEdit = entity.canEdit;
            reason = entity.reason;
            comment = entity.comment;
            isExported = entity.isExported;
        }
    }
}
