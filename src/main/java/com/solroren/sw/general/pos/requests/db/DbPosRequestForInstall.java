/*
 * Stages creating, editing and deleting install requests in the edit table
 * tblPOSRequestForInstall_E and commits them to tblPOSRequestForInstall. get reads a request
 * through vwPOSRequestForInstall into a model, set writes a model into the edit table, and delete
 * stages the row with Status 9. save copies the staged rows to the main table and then drops rows
 * marked 9 there, while cancel empties the edit table. Both save and cancel clear the whole edit
 * table, so everything staged since the last save or cancel is committed or discarded together.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestForInstallEntity;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.sw.SWE.utils.Commons;

public class DbPosRequestForInstall {

    /**
     * Finds a row when the request already has a staged copy; delete uses this to choose between
     * its two statements.
     */
    private final static String REQUEST_IS_EDITING = "SELECT 1 FROM tblPOSRequestForInstall_E " +
            "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Marks an already staged row with Status 9, which keeps its unsaved field edits and lets save
     * remove the request from the main table.
     */
    private final static String DELETE_SQL_WHILE_EDITING = "UPDATE tblPOSRequestForInstall_E " +
            "SET Status = 9 " +
            "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Copies the committed row into the edit table with Status forced to 9, so the deletion
     * reaches the main table only on save; if no committed row has the id, nothing is inserted.
     */
    private final static String DELETE_SQL_COMMON = "REPLACE INTO tblPOSRequestForInstall_E (" +
            "RequestId, " +
            "Date, " +
            "OL_Id, " +
            "OrgstructureId, " +
            "OrgstructureName, " +
            "OrgstructureLevel, " +
            "POS_ID, " +
            "POSType_Id, " +
            "POSW_ID, " +
            "OutOfStock, " +
            "ExpectedDate, " +
            "Comment, " +
            "IsExported, " +
            "RequestStatus, " +
            "SyncStatus, " +
            "Status, " +
            "DLM) " +
            "SELECT " +
            "RequestId, " +
            "Date, " +
            "OL_Id, " +
            "OrgstructureId, " +
            "OrgstructureName, " +
            "OrgstructureLevel, " +
            "POS_ID, " +
            "POSType_Id, " +
            "POSW_ID, " +
            "OutOfStock, " +
            "ExpectedDate, " +
            "Comment, " +
            "IsExported, " +
            "RequestStatus, " +
            "SyncStatus, " +
            "9, " +
            "DLM " +
            "FROM tblPOSRequestForInstall " +
            "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * A null POSType_Id comes back as -1, and set turns that back into NULL through nullif;
     * CanEdit is the not-synced test that SyncStatusFlag builds on SyncStatus.
     */
    private static final String GET_SQL = "SELECT RequestId, " +
            "Date, " +
            "OL_Id, " +
            "OrgstructureId, " +
            "POS_ID, " +
            "ifnull(POSType_Id, -1) POSType_Id, " +
            "POSW_ID, " +
            "OutOfStock, " +
            "ExpectedDate, " +
            SyncStatusFlag.qryIsNotSynced("SyncStatus") +
            " CanEdit, " +
            "Comment, " +
            "IsExported " +
            "FROM vwPOSRequestForInstall " +
            "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Date is the start of the current local day and DLM is the current local time, both as Julian
     * day numbers; Status is written as 2, the value the list queries filter on. The org structure
     * fields come from the row of the first tblMobileModuleUser, so if that row is missing the
     * insert adds nothing.
     */
    private static final String SET_SQL = "REPLACE INTO tblPOSRequestForInstall_E(" +
            "RequestId, " +
            "Date, " +
            "OL_Id, " +
            "OrgstructureId, " +
            "OrgstructureName, " +
            "OrgstructureLevel, " +
            "POS_ID, " +
            "POSType_Id, " +
            "POSW_ID, " +
            "OutOfStock, " +
            "ExpectedDate, " +
            "Comment, " +
            "IsExported, " +
            "RequestStatus, " +
            "SyncStatus, " +
            "Status, " +
            "DLM" +
            ") " +
            "SELECT " +
            "'[request_id]', " +
            "julianday('now', 'localtime', 'start of day'), " +
            "[ol_id], " +
            "OrgStructureId, " +
            "Name, " +
            "Level, " +
            "[pos_id], " +
            "nullif([postype_id],-1), " +
            "'[posw_id]', " +
            "[out_of_stock], " +
            "julianday([expected_day]), " +
            "'[comment]', " +
            "[is_exported], " +
            "1," +
            "1, " +
            "2, " +
            "julianday('now', 'localtime') " +
            "FROM tblOrganizationalStructure " +
            "WHERE OrgStructureId = (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)";

    /**
     * Runs in order: copy every staged row, including Status 9 ones, into the main table; delete
     * the Status 9 rows there, so a staged deletion removes the committed row; then empty the edit
     * table.
     */
    private final static String SAVE_SQL[] = {"REPLACE INTO tblPOSRequestForInstall(" +
            "RequestId, " +
            "Date, " +
            "OL_Id, " +
            "OrgstructureId, " +
            "OrgstructureName, " +
            "OrgstructureLevel, " +
            "POS_ID, " +
            "POSType_Id, " +
            "POSW_ID, " +
            "OutOfStock, " +
            "ExpectedDate, " +
            "Comment, " +
            "IsExported, " +
            "RequestStatus, " +
            "SyncStatus, " +
            "Status, " +
            "DLM) " +
            "SELECT " +
            "RequestId, " +
            "Date, " +
            "OL_Id, " +
            "OrgstructureId, " +
            "OrgstructureName, " +
            "OrgstructureLevel, " +
            "POS_ID, " +
            "POSType_Id, " +
            "POSW_ID, " +
            "OutOfStock, " +
            "ExpectedDate, " +
            "Comment, " +
            "IsExported, " +
            "RequestStatus, " +
            "SyncStatus, " +
            "Status, " +
            "DLM " +
            "FROM tblPOSRequestForInstall_E ",
            "DELETE FROM tblPOSRequestForInstall " +
                    "WHERE Status=9 ",
            "DELETE FROM tblPOSRequestForInstall_E"};


    private static final String CANCEL_SQL = "DELETE FROM tblPOSRequestForInstall_E";

    /**
     * Builds the lookup SQL for the id and maps the entity that PosRequestsDao returns into a
     * model, including its CanEdit flag.
     */
    public static PosRequestForInstallModel get(String request_id) {
        return new PosRequestForInstallModel(PosRequestsDao.get().getPosRequestForInstallEntity(getPosRequestForInstallSql(request_id)));
    }

    /**
     * Starts a new request for the outlet with a fresh GUID and canEdit true; every other field
     * stays null or false until the caller fills it in and passes the model to set.
     */
    public static PosRequestForInstallModel get(long olId) {
        return new PosRequestForInstallModel(olId);
    }

    /**
     * Doubling single quotes keeps the id inside its quoted literal; for example, a'b becomes
     * 'a''b'.
     */
    public static String getPosRequestForInstallSql(String request_id) {
        return GET_SQL.replace("[REQUEST_ID]", request_id.replace("'", "''"));
    }

    /**
     * requestId and comment must be non-null, because replace is called on them; a null Long or
     * Integer becomes the SQL word null. A posTypeId of -1 yields nullif(-1,-1), which stores
     * NULL.
     */
    public static void set(PosRequestForInstallModel model) {
        MainDbProvider.execSQL(
                SET_SQL.replace("[request_id]", model.requestId.replace("'", "''"))
                        .replace("[ol_id]", String.valueOf(model.olId))
                        .replace("[pos_id]", String.valueOf(model.posId))
                        .replace("[postype_id]", String.valueOf(model.posTypeId))
                        .replace("[posw_id]", String.valueOf(model.posWId).replace("'", "''"))
                        .replace("[out_of_stock]", model.outOfStock ? "1" : "0")
                        .replace("[expected_day]", String.valueOf(model.expectedDate))
                        // quotes are doubled so the comment stays inside its SQL string literal
                        .replace("[comment]", model.comment.replace("'", "''"))
                        .replace("[is_exported]", model.isExported ? "1" : "0"));
    }

    public static void save() {
        MainDbProvider.execBlock(SAVE_SQL);
        cancel();
    }

    public static void cancel() {
        MainDbProvider.execSQL(CANCEL_SQL);
    }

    /**
     * Returns the array itself, not a copy, so changing an element changes what save runs.
     */
    public static String[] getSaveQueries(){
        return SAVE_SQL;
    }

    /**
     * The main table is not touched here; the deletion reaches it only when save runs, and cancel
     * drops it.
     */
    public static void delete(String requestId) {
        MainDbProvider.execSQL((isRequestEditing(requestId) ?
                DELETE_SQL_WHILE_EDITING :
                DELETE_SQL_COMMON).replace("[REQUEST_ID]", requestId.replace("'", "''")));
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
    public static class PosRequestForInstallModel {
        public String requestId;
        public Long olId;
        public boolean canEdit;
        public Integer posId, posTypeId;
        public String posWId;
        public boolean outOfStock;
        public Double expectedDate;
        public String comment;
        public boolean isExported;

        public PosRequestForInstallModel() {}

        public PosRequestForInstallModel(PosRequestForInstallEntity entity) {
            requestId = entity.requestId;
            olId = entity.olId;
            posId = entity.posId;
            posTypeId = entity.posTypeId;
            posWId = entity.posWId;
            outOfStock = entity.outOfStock;
            expectedDate = entity.expectedDate;
            canEdit = entity.canEdit;
            comment = entity.comment;
            isExported = entity.isExported;
        }

        PosRequestForInstallModel(long olId) {
            requestId = Commons.makeNewGuidForDB();
            this.olId = olId;
            canEdit = true;
        }
    }
}
