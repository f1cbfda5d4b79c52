/*
 * Reads and edits install, deinstall and movement requests. Each kind is stored in a base table
 * and in a table of the same name with an _E suffix, which holds pending local edits. Reads prefer
 * the _E row over the base row. Status edits copy the current row (from _E if present, otherwise
 * from the base table) into _E, filling in new status, Dlm, WasChanged and SyncStatus values.
 * Batch changes split the requested ids into those RelocationStatusMatrix lets change and those it
 * does not, using contract flags and the base-table SynchronizedStatus. saveRequests then merges
 * each _E table into its base table and empties it, while cancelRequest just empties them.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and keep no state of their own. Each call builds SQL by replacing
 * bracketed placeholders in the templates below and hands it to MainDbProvider.
 */
public class DbRequestRelocation {

    /**
     * Returns column [VALUE] for one request. The base row is used only when no _E row has the
     * same RequestId; otherwise the _E row is used, so pending edits shadow saved data. [TABLE]
     * must be a base table name from getTable, and [REQUEST_ID] must already be a quoted SQL
     * literal.
     */
    private static final String GET_VALUE = "SELECT r.[VALUE] FROM [TABLE] r " +
            "LEFT JOIN [TABLE]_E e ON r.RequestId = e.RequestId " +
            "WHERE e.RequestId IS NULL AND r.RequestId = [REQUEST_ID] " +
            "UNION ALL SELECT e.[VALUE] FROM [TABLE]_E e WHERE e.RequestId = [REQUEST_ID]";

    /**
     * Has no WHERE clause, so every row of tblMobileModuleUser contributes the user type ids
     * joined through its OrgStructureID.
     */
    private static final String GET_USER_TYPES = "SELECT os.UserType_id FROM tblMobileModuleUser mu " +
            "INNER JOIN tblOrganizationalStructureUserTypes os ON os.OrgStructureID = mu.OrgStructureID ";

    /**
     * [statuses] becomes a derived table of literal status numbers built in getStatusModel. The
     * join keeps only numbers that have a RequestStatus lookup entry whose TableName is 'pos.'
     * followed by the name from getGlobalLookupTableName.
     */
    private static final String GET_NAMES_FOR_STATUSES = "SELECT LKey, LValue FROM ([statuses]) a " +
            "INNER JOIN tblGlobalLookup gl ON gl.LKey == a.Status " +
            "WHERE gl.TableName = 'pos.[TABLE]' AND gl.FieldName = 'RequestStatus' ";

    /**
     * [STATUS] sits inside quotes, so the number is compared with LKey as text; status 4 gives
     * LKey = '4'.
     */
    private static final String GET_STATUS = "SELECT LValue FROM tblGlobalLookup " +
            "WHERE FieldName = 'RequestStatus' AND TableName = 'pos.[TABLE]' AND LKey = '[STATUS]'";

    /**
     * Copies every pending install edit into the base table. With SQLite REPLACE, an insert that
     * collides with a unique key on the base table overwrites the old row instead of failing.
     */
    private static final String SAVE_REQUESTS_FOR_INSTALL = "REPLACE INTO " +
            "tblPOSRequestForInstall ( RequestId, Date, OrgstructureId, Ol_Id, " +
            "POSW_ID, POSType_Id, POS_Id, ExpectedDate, OutOfStock, Comment, RequestStatus, Dlm, " +
            "Reason, FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, ParentOrgstructureName, " +
            "SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported) SELECT RequestId, " +
            "Date, OrgstructureId, Ol_Id, POSW_ID, POSType_Id, POS_Id, ExpectedDate, OutOfStock, Comment, " +
            "RequestStatus, Dlm, Reason, FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported " +
            "FROM tblPOSRequestForInstall_E ";

    /**
     * Deletes every pending install edit. saveRequests runs it after the copy; cancelRequest runs
     * it on its own to discard the edits.
     */
    private static final String CANCEL_REQUESTS_FOR_INSTALL = "DELETE FROM tblPOSRequestForInstall_E";

    private static final String SAVE_REQUESTS_FOR_DEINSTALL = "REPLACE INTO " +
            "tblPOSRequestForDeinstall ( RequestId, Date, Ol_Id, OrgstructureId, POS_Id, " +
            "POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, Dlm, FailureReason, FactDeliveryDate, " +
            "Status, OrgstructureName, OrgstructureLevel, ParentOrgstructureName, SynchronizedStatus, " +
            "WasChanged, SyncStatus, SyncSessNo, IsExported) " +
            "SELECT RequestId, Date, Ol_Id, OrgstructureId, POS_Id, POSW_ID, ExpectedDate, Reason, Comment, " +
            "RequestStatus, Dlm, FailureReason, FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported " +
            "FROM tblPOSRequestForDeinstall_E ";

    /**
     * No request type is given here, so the id is looked up in the base and _E tables of all three
     * kinds.
     */
    private static final String GET_EXPORTED_STATUS = "SELECT isExported FROM tblPOSRequestForDeinstall " +
            "WHERE RequestId = [id] " +
            "UNION ALL SELECT isExported FROM tblPOSRequestForDeinstall_E WHERE RequestId = [id] " +
            "UNION ALL SELECT isExported FROM tblPOSRequestForInstall WHERE RequestId = [id] " +
            "UNION ALL SELECT isExported FROM tblPOSRequestForInstall_E WHERE RequestId = [id] " +
            "UNION ALL SELECT isExported FROM tblPOSRequestForMovement WHERE RequestId = [id] " +
            "UNION ALL SELECT isExported FROM tblPOSRequestForMovement_E WHERE RequestId = [id] ";

    /**
     * Discards every pending deinstall edit; in saveRequests it must follow
     * SAVE_REQUESTS_FOR_DEINSTALL.
     */
    private static final String CANCEL_REQUESTS_FOR_DEINSTALL = "DELETE FROM tblPOSRequestForDeinstall_E";

    private static final String SAVE_REQUESTS_FOR_RELOCATION = "REPLACE INTO " +
            "tblPOSRequestForMovement ( RequestId, Date, OrgstructureId, Ol_IdFrom, Ol_IdTo, " +
            "OL_CodeTo, POS_Id, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, Dlm, " +
            "FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, ParentOrgstructureName, " +
            "SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported) " +
            "SELECT RequestId, Date, OrgstructureId, Ol_IdFrom, Ol_IdTo, OL_CodeTo, POS_Id, POSW_ID, " +
            "ExpectedDate, Reason, Comment, RequestStatus, Dlm, FactDeliveryDate, Status, " +
            "OrgstructureName, OrgstructureLevel, ParentOrgstructureName, SynchronizedStatus, WasChanged, " +
            "SyncStatus, SyncSessNo, IsExported " +
            "FROM tblPOSRequestForMovement_E ";

    /**
     * Discards every pending movement edit; in saveRequests it must follow
     * SAVE_REQUESTS_FOR_RELOCATION.
     */
    private static final String CANCEL_REQUESTS_FOR_RELOCATION = "DELETE FROM tblPOSRequestForMovement_E";

    /**
     * Yields one row per listed request: the id, the AcceptWithoutContract flag, and the number of
     * that outlet's contracts whose EndDate is today or later as a Julian day. The flag comes from
     * the outlet's character of sales and is 1 through ifnull when no such row joins.
     * [OL_ID_FIELD] names the request column holding the outlet, and only the base table [TABLE]
     * is read.
     */
    private static final String GET_FLAG_AND_DOCS_EXISTS_DATA = "SELECT RequestId, " +
            "ifnull(cs.AcceptWithoutContract, 1), count(c.Ol_Id) " +
            "FROM [TABLE] r " +
            "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = r.[OL_ID_FIELD] " +
            "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
            "LEFT JOIN tblPOSOutletContracts c ON r.[OL_ID_FIELD] = c.Ol_Id " +
            "AND c.EndDate >= julianday(CURRENT_DATE)" +
            "WHERE r.RequestId IN ([REQUEST_ID]) GROUP BY r.RequestId ";

    /**
     * Writes a copy of each listed deinstall request into the _E table. It takes the _E row when
     * one exists and the base row otherwise; the NOT EXISTS keeps both from being copied for the
     * same id. [REQUEST_STATUS], [Dlm], [WAS_CHANGES] and [SYNC] may be replaced by literals or by
     * column names, so one template can set new values or keep the row's own.
     */
    private static final String UPDATE_STATUS_DEINSTALL = "REPLACE INTO tblPOSRequestForDeinstall_E " +
            "(RequestId, Date, Ol_Id, OrgstructureId, POS_Id, POSW_ID, ExpectedDate, Reason, Comment, " +
            "RequestStatus, Dlm, FailureReason, FactDeliveryDate, Status, OrgstructureName, " +
            "OrgstructureLevel, ParentOrgstructureName, SynchronizedStatus, WasChanged, " +
            "SyncStatus, SyncSessNo, IsExported) " +
            "SELECT RequestId, Date, Ol_Id, OrgstructureId, POS_Id, POSW_ID, ExpectedDate, Reason, Comment, " +
            "[REQUEST_STATUS], [Dlm], FailureReason, FactDeliveryDate, Status, OrgstructureName, " +
            "OrgstructureLevel, ParentOrgstructureName, SynchronizedStatus, [WAS_CHANGES], " +
            "[SYNC], SyncSessNo, IsExported " +
            "FROM tblPOSRequestForDeinstall_E WHERE RequestId IN([REQUEST_ID]) " +
            "UNION ALL SELECT RequestId, Date, Ol_Id, OrgstructureId, POS_Id, POSW_ID, ExpectedDate, Reason, " +
            "Comment, [REQUEST_STATUS], [Dlm], FailureReason, FactDeliveryDate, Status, " +
            "OrgstructureName, OrgstructureLevel, ParentOrgstructureName, SynchronizedStatus, [WAS_CHANGES], " +
            "[SYNC], SyncSessNo, IsExported " +
            "FROM tblPOSRequestForDeinstall pr WHERE RequestId IN([REQUEST_ID]) " +
            "AND NOT EXISTS (SELECT 1 FROM tblPOSRequestForDeinstall_E e " +
            "WHERE e.RequestId = pr.RequestId) ";

    /**
     * Same pattern for installs, plus [POS_Id]. Both POS_Id and POSType_Id follow that
     * placeholder, and the type is read from tblPOS by LEFT JOIN. A substituted POS id with no
     * tblPOS row therefore gives a null POSType_Id.
     */
    private static final String UPDATE_STATUS_INSTALL = "REPLACE INTO tblPOSRequestForInstall_E " +
            "(RequestId, Date, OrgstructureId, Ol_Id, POSW_ID, POSType_Id, POS_Id, ExpectedDate, " +
            "OutOfStock, Comment, RequestStatus, Dlm, Reason, FactDeliveryDate, Status, " +
            "OrgstructureName, OrgstructureLevel, ParentOrgstructureName, SynchronizedStatus, " +
            "WasChanged, SyncStatus, SyncSessNo, IsExported) " +
            "SELECT RequestId, Date, OrgstructureId, Ol_Id, POSW_ID, pos.POSType_Id, [POS_Id], " +
            "ExpectedDate, OutOfStock, prfi.Comment, [REQUEST_STATUS], " +
            "[Dlm], Reason, FactDeliveryDate, prfi.Status, OrgstructureName, " +
            "OrgstructureLevel, ParentOrgstructureName, prfi.SynchronizedStatus, [WAS_CHANGES], " +
            "[SYNC], prfi.SyncSessNo, IsExported FROM tblPOSRequestForInstall_E  prfi " +
            "LEFT JOIN tblPOS pos on pos.POS_Id = [POS_Id] " +
            "WHERE RequestId IN([REQUEST_ID]) " +
            "UNION ALL SELECT RequestId, Date, OrgstructureId, Ol_Id, POSW_ID, " +
            "pos.POSType_Id, [POS_Id], ExpectedDate, " +
            "OutOfStock, prfi.Comment, [REQUEST_STATUS], " +
            "[Dlm], Reason, FactDeliveryDate, prfi.Status, " +
            "OrgstructureName, OrgstructureLevel, ParentOrgstructureName, " +
            "prfi.SynchronizedStatus, [WAS_CHANGES], [SYNC], prfi.SyncSessNo, IsExported " +
            "FROM tblPOSRequestForInstall prfi " +
            "LEFT JOIN tblPOS pos on pos.POS_Id = [POS_Id] " +
            "WHERE RequestId IN([REQUEST_ID]) " +
            "AND NOT EXISTS (SELECT 1 FROM tblPOSRequestForInstall_E e " +
            "WHERE e.RequestId = prfi.RequestId) ";

    /**
     * Same pattern for movements, plus [OL_ID_TO]. It is either the stored Ol_IdTo column or a
     * literal outlet id that replaces the destination.
     */
    private static final String UPDATE_STATUS_RELOCATION = "REPLACE INTO tblPOSRequestForMovement_E " +
            "(RequestId, Date, OrgstructureId, Ol_IdFrom, Ol_IdTo, OL_CodeTo, POS_Id, " +
            "POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, Dlm, FactDeliveryDate, Status, " +
            "OrgstructureName, OrgstructureLevel, ParentOrgstructureName, SynchronizedStatus, " +
            "WasChanged, SyncStatus, SyncSessNo, IsExported) " +
            "SELECT RequestId, Date, OrgstructureId, Ol_IdFrom, [OL_ID_TO], OL_CodeTo, POS_Id, " +
            "POSW_ID, ExpectedDate, Reason, Comment, " +
            "[REQUEST_STATUS], [Dlm], FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, [WAS_CHANGES], [SYNC], SyncSessNo, IsExported " +
            "FROM tblPOSRequestForMovement_E " +
            "WHERE RequestId IN([REQUEST_ID]) " +
            "UNION ALL SELECT RequestId, Date, OrgstructureId, Ol_IdFrom, [OL_ID_TO], " +
            "OL_CodeTo, POS_Id, POSW_ID, ExpectedDate, Reason, " +
            "Comment, [REQUEST_STATUS], [Dlm], FactDeliveryDate, Status, OrgstructureName, " +
            "OrgstructureLevel, ParentOrgstructureName, SynchronizedStatus, [WAS_CHANGES], [SYNC], " +
            "SyncSessNo, IsExported FROM tblPOSRequestForMovement pr " +
            "WHERE RequestId IN([REQUEST_ID]) " +
            "AND NOT EXISTS (SELECT 1 FROM tblPOSRequestForMovement_E e " +
            "WHERE e.RequestId = pr.RequestId) ";

    /**
     * LIMIT 1 applies to the whole UNION ALL, so at most one row comes back and only whether any
     * _E table has rows matters.
     */
    private static final String SQL_GET_UNFINISHED_RELOCATION_REQUESTS = "SELECT 1 FROM tblPOSRequestForInstall_E " +
            "UNION ALL SELECT 1 FROM tblPOSRequestForDeinstall_E " +
            "UNION ALL SELECT 1 FROM tblPOSRequestForMovement_E LIMIT 1 ";


    /**
     * Counts requests awaiting confirmation for one type: 0 is installs, 1 deinstalls, 2
     * movements. Installs and movements reuse the default filters of their list classes. Users
     * barred by the status matrix get 0 without any query running.
     */
    public static int getCountOfUnconfirmedRequests(int requestType) {
        //--- check if the current user may work with requests ----

        if (!RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest())
            return 0;

        String sql = "";

        switch (requestType){
            case 0:
                sql = DbInstallationList.getDefaultFilter(false);
                break;
            case 1:
                // A deinstall counts when its current row (from _E, or from the base table if
                // there is none) has Status 2, RequestStatus equal to SynchronizedStatus, and
                // RequestStatus 1, 2 or 4. Equal statuses mean no status change is waiting to
                // sync. The no-argument overload repeats this query.
                sql = "SELECT RequestId FROM (SELECT RequestId, SynchronizedStatus, RequestStatus, " +
                        "SyncStatus, Status, Ol_ID " +
                        "FROM tblPOSRequestForDeinstall_E UNION ALL SELECT RequestId, SynchronizedStatus, " +
                        "RequestStatus, SyncStatus, Status, Ol_ID FROM tblPOSRequestForDeinstall l " +
                        "WHERE NOT EXISTS(SELECT 1 FROM tblPOSRequestForDeinstall_E e " +
                        "WHERE e.RequestId = l.RequestId )) lr WHERE lr.Status = 2 " +
                        "AND lr.SynchronizedStatus = lr.RequestStatus AND lr.RequestStatus IN (1, 2, 4) ";
                break;
            case 2:
                sql = DbMovementList.getDefaultFilter(false);
                break;
        }

        // The chosen list query is wrapped as a subquery so only its row count is read.
        return MainDbProvider.queryForInt("SELECT count(*) FROM (" + sql + ")");
    }

    /**
     * Maps user type ids to matrix roles. 1, 19 and 43 become M2, and 23, 24 and 44 become M3; any
     * other id is dropped. One entry is added per matching row, so the array can hold the same
     * role more than once.
     */
    public static RelocationStatusMatrix.UserType[] getCurrentUserTypes() {
        ArrayList<RelocationStatusMatrix.UserType> userTypes = new ArrayList<>();

        try (Cursor userTypesCursor = MainDbProvider.query(GET_USER_TYPES)) {
            while (userTypesCursor.moveToNext()) {
                int userType = userTypesCursor.getInt(0);
                switch (userType) {
                    case 1:
                    case 19:
                        userTypes.add(RelocationStatusMatrix.UserType.M2);
                        break;
                    case 23:
                    case 24:
                    case 44:
                        userTypes.add(RelocationStatusMatrix.UserType.M3);
                        break;
                    case 43:
                        userTypes.add(RelocationStatusMatrix.UserType.M2);
                        break;
                    default:
                        break;
                }
            }
        }
        return userTypes.toArray(new RelocationStatusMatrix.UserType[userTypes.size()]);
    }

    /**
     * Builds a status-number-to-name map for the given statuses. For srcStatuses {1, 4} the
     * derived table is "SELECT 1 Status UNION SELECT 4 Status ", and UNION also drops repeated
     * numbers. Statuses with no lookup entry are left out of the result.
     */
    public static SparseArray<String> getStatusModel(DetailsActivity.RequestType requestType, Integer[] srcStatuses) {
        StringBuilder sb = new StringBuilder();
        for (int status : srcStatuses) {
            if (sb.length() > 0) {
                sb.append("UNION ");
            }
            sb.append("SELECT ").append(status).append(" Status ");
        }

        String table = getGlobalLookupTableName(requestType);

        SparseArray<String> statuses = new SparseArray<>();
        try (Cursor cursor = MainDbProvider.query(GET_NAMES_FOR_STATUSES.replace("[TABLE]", table)
                .replace("[statuses]", sb.toString()))) {
            while (cursor.moveToNext()) {
                // SparseArray.append is meant for keys in ascending order but still places keys
                // that arrive out of order correctly.
                statuses.append(cursor.getInt(0), cursor.getString(1));
            }
        }

        return statuses;
    }

    /**
     * Maps each request type to its base table; the SQL templates name the edit table by adding
     * "_E". Returns null if the type matches none of the three cases.
     */
    public static String getTable(DetailsActivity.RequestType requestType) {
        String table = null;
        switch (requestType) {
            case INSTALL:
                table = "tblPOSRequestForInstall";
                break;
            case DEINSTALL:
                table = "tblPOSRequestForDeinstall";
                break;
            case RELOCATE:
                table = "tblPOSRequestForMovement";
        }
        return table;
    }

    /**
     * Maps each request type to the name stored in tblGlobalLookup.TableName after its 'pos.'
     * prefix; these names lack the "POS" part of the table names.
     */
    public static String getGlobalLookupTableName(DetailsActivity.RequestType requestType) {
        String table = null;
        switch (requestType) {
            case INSTALL:
                table = "tblRequestForInstall";
                break;
            case DEINSTALL:
                table = "tblRequestForDeinstall";
                break;
            case RELOCATE:
                table = "tblRequestForMovement";
        }
        return table;
    }

    /**
     * useSependStatus picks SynchronizedStatus, the last synchronised status, instead of the
     * current RequestStatus. Through GET_VALUE, a pending _E value wins over the base value.
     */
    public static int getStatus(String requestId, DetailsActivity.RequestType requestType, boolean useSependStatus) {
        return MainDbProvider.queryForInt(-1, GET_VALUE.replace("[VALUE]", useSependStatus ? "SynchronizedStatus" : "RequestStatus")
                .replace("[REQUEST_ID]", DatabaseUtils.sqlEscapeString(requestId))
                .replace("[TABLE]", getTable(requestType)), new Object[0]);
    }

    public static String getOrgstructureName(String requestId, DetailsActivity.RequestType requestType) {
        String name = MainDbProvider.queryForString(GET_VALUE.replace("[VALUE]", "OrgstructureName")
                .replace("[REQUEST_ID]", DatabaseUtils.sqlEscapeString(requestId))
                .replace("[TABLE]", getTable(requestType)));
        // A request with no name, or no row, yields an empty string rather than null.
        return name != null ? name : "";
    }

    public static String getStatusName(int reqStatus, DetailsActivity.RequestType requestType) {
        String statusName = MainDbProvider.queryForString(GET_STATUS
                .replace("[STATUS]", String.valueOf(reqStatus))
                .replace("[TABLE]", getGlobalLookupTableName(requestType)));
        // A status with no lookup entry yields an empty string rather than null.
        return statusName != null ? statusName : "";
    }

    /**
     * Sets one request's status and keeps its stored POS and destination outlet.
     */
    public static void saveChanges(final String requestId,
                                   final DetailsActivity.RequestType requestType,
                                   final int newStatus) {
        saveChanges(requestId, requestType, newStatus, null, null);
    }

    /**
     * olIdTo replaces the destination outlet; the private writer reads it only for RELOCATE, so it
     * has no effect on other types.
     */
    public static void saveChanges(final String requestId,
                                   final DetailsActivity.RequestType requestType,
                                   final int newStatus,
                                   final Long olIdTo){
        saveChanges(requestId, requestType, newStatus, null, olIdTo);
    }

    /**
     * posId replaces the installed POS; the private writer reads it only for INSTALL.
     */
    public static void saveChanges(final String requestId,
                                   final DetailsActivity.RequestType requestType,
                                   final int newStatus,
                                   final Integer posId){
        saveChanges(requestId, requestType, newStatus, posId, null);
    }

    /**
     * Changes the status of a batch and returns how many requests took full_status. Example: three
     * ids, of which the matrix allows two. The two get full_status, SyncStatus 1, WasChanged 1 and
     * a new Dlm. The third is rewritten with RequestStatus set back to SynchronizedStatus and
     * SyncStatus 0, and the method returns 2. Ids missing from the base table are neither changed
     * nor reset.
     */
    public static int saveChanges(final String[] requestIds, final DetailsActivity.RequestType requestType, final int full_status) {
        String requestId = toSqlList(requestIds);

        HashMap<String, boolean[]> flagAndDocsDataMap = getFlagAndDocsData(requestIds, requestType);

        HashMap<String, Integer> statuses = new HashMap<>();

        // SynchronizedStatus is read from the base table only; an unsaved _E status does not
        // affect the matrix check.
        try (Cursor statusCursor = MainDbProvider.query("SELECT RequestId, " +
                "SynchronizedStatus FROM " + getTable(requestType) +
                " WHERE RequestId IN ( " + requestId + " )")) {
            while (statusCursor.moveToNext()) {
                statuses.put(statusCursor.getString(0),
                        statusCursor.getInt(1));
            }
        }

        StringBuilder changedString = new StringBuilder();
        StringBuilder unChangedString = new StringBuilder();

        int count = 0;

        RelocationStatusMatrix relocationStatusMatrix = RelocationStatusMatrix.getInstance();

        for (String key : statuses.keySet()) {
            // Index 0 holds AcceptWithoutContract and index 1 whether an active contract exists;
            // both go to the matrix with the current and the target status.
            boolean[] flagAndDocsData = flagAndDocsDataMap.get(key);

            if (relocationStatusMatrix.canChangeStatus(
                    requestType, statuses.get(key), full_status, flagAndDocsData[0], flagAndDocsData[1])) {
                if (changedString.length() > 0) {
                    changedString.append(", ");
                }

                changedString.append(DatabaseUtils.sqlEscapeString(key));
                count++;
            } else {
                if (unChangedString.length() > 0) {
                    unChangedString.append(", ");
                }

                unChangedString.append(DatabaseUtils.sqlEscapeString(key));
            }
        }

        final String querySQL = getStatusQuery(requestType);

        final StringBuilder saveHavingChangedStatus = changedString;
        final StringBuilder saveNotHavingChangedStatus = unChangedString;

        // Both writes go through one runInTransaction call. dlm is taken inside it, so every
        // changed row in the batch gets the same timestamp.
        MainDbProvider.runInTransaction(() -> {
            double dlm = JulianDay.dateToJulianDay(Calendar.getInstance());
            MainDbProvider.execSQL(querySQL.replace("[REQUEST_STATUS]",
                    String.valueOf(full_status))
                    .replace("[SYNC]", String.valueOf(1))
                    .replace("[REQUEST_ID]", saveHavingChangedStatus)
                    .replace("[WAS_CHANGES]", "1")
                    .replace("[Dlm]", String.valueOf(dlm)));

            // Rejected requests keep their Dlm but get RequestStatus reset to SynchronizedStatus
            // and SyncStatus 0. They still get WasChanged 1.
            MainDbProvider.execSQL(querySQL.replace("[REQUEST_STATUS]",
                    "SynchronizedStatus")
                    .replace("[SYNC]", String.valueOf(0))
                    .replace("[WAS_CHANGES]", "1")
                    .replace("[REQUEST_ID]", saveNotHavingChangedStatus)
                    .replace("[Dlm]", "Dlm"));
        });
        return count;
    }

    /**
     * Second step after getIdsForSaveChanges: arrayIds.get(0) holds ids to set to full_status and
     * get(1) holds ids to reset. The matrix check is not repeated here, so the lists must already
     * be split by it. The return value is the size of the first list.
     */
    public static int saveChanges(ArrayList<ArrayList<String>> arrayIds, final DetailsActivity.RequestType requestType, final int full_status){
        int count = 0;
        StringBuilder changedString = new StringBuilder();
        for (String key : arrayIds.get(0)) {
            if (changedString.length() > 0) {
                changedString.append(", ");
            }

            changedString.append(DatabaseUtils.sqlEscapeString(key));
            count++;
        }

        StringBuilder unChangedString = new StringBuilder();
        for (String key : arrayIds.get(1)) {
            if (unChangedString.length() > 0) {
                unChangedString.append(", ");
            }

            unChangedString.append(DatabaseUtils.sqlEscapeString(key));
        }

        final String querySQL = getStatusQuery(requestType);

        final StringBuilder saveHavingChangedStatus = changedString;
        final StringBuilder saveNotHavingChangedStatus = unChangedString;

        MainDbProvider.runInTransaction(() -> {
            double dlm = JulianDay.dateToJulianDay(Calendar.getInstance());
            MainDbProvider.execSQL(querySQL.replace("[REQUEST_STATUS]",
                    String.valueOf(full_status))
                    .replace("[SYNC]", String.valueOf(1))
                    .replace("[REQUEST_ID]", saveHavingChangedStatus)
                    .replace("[WAS_CHANGES]", "1")
                    .replace("[Dlm]", String.valueOf(dlm)));

            MainDbProvider.execSQL(querySQL.replace("[REQUEST_STATUS]",
                    "SynchronizedStatus")
                    .replace("[SYNC]", String.valueOf(0))
                    .replace("[WAS_CHANGES]", "1")
                    .replace("[REQUEST_ID]", saveNotHavingChangedStatus)
                    .replace("[Dlm]", "Dlm"));
        });
        return count;
    }

    /**
     * Splits a batch into [ids the matrix lets change to full_status, the rest] using the same
     * checks as the array-based saveChanges, but writes nothing. A caller can inspect the split
     * before passing it to saveChanges. Ids missing from the base table land in neither list.
     */
    public static ArrayList<ArrayList<String>> getIdsForSaveChanges(final String[] requestIds, final DetailsActivity.RequestType requestType, final int full_status){
        String requestId = toSqlList(requestIds);

        HashMap<String, boolean[]> flagAndDocsDataMap = getFlagAndDocsData(requestIds, requestType);

        HashMap<String, Integer> statuses = new HashMap<>();

        try (Cursor statusCursor = MainDbProvider.query("SELECT RequestId, " +
                "SynchronizedStatus FROM " + getTable(requestType) +
                " WHERE RequestId IN ( " + requestId + " )")) {
            while (statusCursor.moveToNext()) {
                statuses.put(statusCursor.getString(0),
                        statusCursor.getInt(1));
            }
        }

        ArrayList<String> changedString = new ArrayList<>();
        ArrayList<String> unChangedString = new ArrayList<>();

        RelocationStatusMatrix relocationStatusMatrix = RelocationStatusMatrix.getInstance();

        for (String key : statuses.keySet()) {
            boolean[] flagAndDocsData = flagAndDocsDataMap.get(key);

            if (relocationStatusMatrix.canChangeStatus(
                    requestType, statuses.get(key), full_status, flagAndDocsData[0], flagAndDocsData[1])) {

                changedString.add(key);
            } else {
                unChangedString.add(key);
            }
        }
        ArrayList<ArrayList<String>> arrayIds = new ArrayList<>();
        arrayIds.add(changedString);
        arrayIds.add(unChangedString);
        return arrayIds;
    }

    /**
     * Returns the ids from a batch of more than one that meet three conditions. The outlet accepts
     * work without a contract, it has no active contract, and the request matches one of the two
     * status transitions tested below. Nothing is written.
     */
    public static ArrayList<String> getIdsForSaveChangesNoDocs(final String[] requestIds, final DetailsActivity.RequestType requestType, final int full_status){
        String requestId = toSqlList(requestIds);

        HashMap<String, boolean[]> flagAndDocsDataMap = getFlagAndDocsData(requestIds, requestType);

        HashMap<String, Integer> statuses = new HashMap<>();

        try (Cursor statusCursor = MainDbProvider.query("SELECT RequestId, " +
                "SynchronizedStatus FROM " + getTable(requestType) +
                " WHERE RequestId IN ( " + requestId + " )")) {
            while (statusCursor.moveToNext()) {
                statuses.put(statusCursor.getString(0),
                        statusCursor.getInt(1));
            }
        }

        ArrayList<String> changedString = new ArrayList<>();

        for (String key : statuses.keySet()) {
            boolean[] flagAndDocsData = flagAndDocsDataMap.get(key);
            // && binds tighter than ||, so after the first three tests either of two groups must
            // hold. One is INSTALL, status not 9, status not full_status and full_status 8; the
            // other is RELOCATE, status not 8, status not full_status and full_status 7. Example:
            // an install with SynchronizedStatus 3 and full_status 8 qualifies, while status 9 or
            // full_status 7 does not.
            if (requestIds.length > 1
                    && flagAndDocsData[0]
                    && !flagAndDocsData[1]
                    && ((requestType == DetailsActivity.RequestType.INSTALL && !(statuses.get(key) == 9))
                    && (statuses.get(key) != full_status)
                    && (full_status == 8)
                    || (requestType == DetailsActivity.RequestType.RELOCATE
                    && !(statuses.get(key) == 8)
                    && (statuses.get(key) != full_status))
                    && (full_status == 7))) {

                changedString.add(key);
            }
        }
        return changedString;
    }

    /**
     * Writes a fixed status to every key: 9 for installs, 8 for relocations and 0 for any other
     * type. SyncStatus and WasChanged are set to 1 and Dlm to now. It is a single statement, not
     * wrapped in runInTransaction, and it returns the number of keys.
     */
    public static int saveChangesNoDocs(final ArrayList<String> keys, final DetailsActivity.RequestType requestType){
        int count = 0;
        StringBuilder changedString = new StringBuilder();
        for (String key : keys) {
            if (changedString.length() > 0) {
                changedString.append(", ");
            }

            changedString.append(DatabaseUtils.sqlEscapeString(key));
            count++;
        }

        final String querySQL = getStatusQuery(requestType);
        int aproveStatus = 0;
        if (requestType == DetailsActivity.RequestType.INSTALL) aproveStatus = 9;
        if (requestType == DetailsActivity.RequestType.RELOCATE) aproveStatus = 8;

        final StringBuilder saveHavingChangedStatus = changedString;
        double dlm = JulianDay.dateToJulianDay(Calendar.getInstance());
        MainDbProvider.execSQL(querySQL.replace("[REQUEST_STATUS]",
                String.valueOf(aproveStatus))
                .replace("[SYNC]", String.valueOf(1))
                .replace("[REQUEST_ID]", saveHavingChangedStatus)
                .replace("[WAS_CHANGES]", "1")
                .replace("[Dlm]", String.valueOf(dlm)));
        return count;
    }

    /**
     * Template for batch writes. The install POS placeholder and the relocation destination
     * placeholder are filled with the row's own columns, so only status, Dlm, WasChanged and
     * SyncStatus vary. The deinstall template has neither placeholder.
     */
    private static String getStatusQuery(DetailsActivity.RequestType requestType){
        String querySQL = "";
        switch (requestType) {
            case INSTALL:
                querySQL = UPDATE_STATUS_INSTALL.replace("[POS_Id]", "prfi.POS_Id");
                break;
            case DEINSTALL:
                querySQL = UPDATE_STATUS_DEINSTALL;
                break;
            case RELOCATE:
                querySQL = UPDATE_STATUS_RELOCATION.replace("[OL_ID_TO]", "Ol_IdTo");
                break;
        }
        return querySQL;
    }

    /**
     * Single-request writer behind the public overloads; SyncStatus is set to 1 and Dlm to now. A
     * non-null posId replaces the install POS, and with it POSType_Id through tblPOS. A non-null
     * olIdTo replaces the relocation destination, while null keeps the stored value in either
     * case.
     */
    private static void saveChanges(final String requestId,
                                   final DetailsActivity.RequestType requestType,
                                   final int newStatus,
                                   final Integer posId,
                                   final Long olIdTo) {

        String querySQL = "";
        switch (requestType) {
            case INSTALL:
                querySQL = posId != null ?
                        UPDATE_STATUS_INSTALL.replace("[POS_Id]", posId.toString())
                        : UPDATE_STATUS_INSTALL.replace("[POS_Id]", "prfi.POS_Id");
                break;
            case DEINSTALL:
                querySQL = UPDATE_STATUS_DEINSTALL;
                break;
            case RELOCATE:
                querySQL = olIdTo != null ?
                        UPDATE_STATUS_RELOCATION.replace("[OL_ID_TO]", olIdTo.toString())
                        : UPDATE_STATUS_RELOCATION.replace("[OL_ID_TO]", "Ol_IdTo");
                break;
        }

        // WasChanged is computed from the new status. It therefore shows whether the request's
        // status differs from SynchronizedStatus after this change.
        MainDbProvider.execSQL(querySQL
                .replace("[REQUEST_STATUS]",String.valueOf(newStatus))
                .replace("[SYNC]", String.valueOf(1))
                .replace("[REQUEST_ID]", DatabaseUtils.sqlEscapeString(requestId))
                .replace("[WAS_CHANGES]", "SynchronizedStatus <> " + newStatus)
                .replace("[Dlm]", String.valueOf(JulianDay.dateToJulianDay(Calendar.getInstance()))));

    }

    /**
     * Returns, for each found request, {AcceptWithoutContract > 0, active contract count > 0}.
     * Relocations check the source outlet OL_IDFrom and other types OL_ID. Ids absent from the
     * base table get no entry, and the id list is quoted the same way as in toSqlList.
     */
    public static HashMap<String, boolean[]> getFlagAndDocsData(String[] requestIds, DetailsActivity.RequestType requestType) {
        HashMap<String, boolean[]> hashMap = new HashMap<>();

        StringBuilder requestId = new StringBuilder();
        for (String id : requestIds) {
            if (requestId.length() > 0) {
                requestId.append(", ");
            }

            requestId.append(DatabaseUtils.sqlEscapeString(id));
        }

        String sql = GET_FLAG_AND_DOCS_EXISTS_DATA.replace("[REQUEST_ID]", requestId.toString())
                .replace("[TABLE]", getTable(requestType));
        try (Cursor cursor = requestType == DetailsActivity.RequestType.RELOCATE ?
                MainDbProvider.query(sql.replace("[OL_ID_FIELD]", "OL_IDFrom")) :
                MainDbProvider.query(sql.replace("[OL_ID_FIELD]", "OL_ID"))){
            while (cursor.moveToNext()) {
                hashMap.put(cursor.getString(0),
                        new boolean[]{cursor.getShort(1
                        /*'AcceptWithoutContract'*/) > 0,
                                cursor.getShort(2
                    /*count(c.Ol_Id)*/) > 0 });
            }
        }

        return hashMap;
    }

    public static boolean[] getFlagAndDocsData(String requestId, DetailsActivity.RequestType requestType){
        // Returns null when the id has no base-table row, because the map then has no entry for
        // it.
        return getFlagAndDocsData(new String[] {requestId}, requestType).get(requestId);
    }

    /**
     * Counts waiting requests of all three types at once, joined with UNION ALL and using the same
     * criteria as the per-type overload. Barred users get 0 without any query running.
     */
    public static int getCountOfUnconfirmedRequests() {

        //--- check if the current user may work with requests ----

        if (!RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest())
            return 0;

        String sql = "SELECT count(*) FROM ( "
                + DbInstallationList.getDefaultFilter(false) + "UNION ALL "
                + DbMovementList.getDefaultFilter(false)
                + "UNION ALL SELECT RequestId FROM (SELECT RequestId, SynchronizedStatus, RequestStatus, " +
                "SyncStatus, Status, Ol_ID " +
                "FROM tblPOSRequestForDeinstall_E UNION ALL SELECT RequestId, SynchronizedStatus, " +
                "RequestStatus, SyncStatus, Status, Ol_ID FROM tblPOSRequestForDeinstall l " +
                "WHERE NOT EXISTS(SELECT 1 FROM tblPOSRequestForDeinstall_E e " +
                "WHERE e.RequestId = l.RequestId )) lr WHERE lr.Status = 2 " +
                "AND lr.SynchronizedStatus = lr.RequestStatus AND lr.RequestStatus IN (1, 2, 4) )";

        return MainDbProvider.queryForInt(sql);
    }

    /**
     * True when any _E table holds a row, that is, when edits exist that have been neither saved
     * nor cancelled.
     */
    public static boolean isUnfinishedRelocationRequests(){
        return MainDbProvider.queryForString(SQL_GET_UNFINISHED_RELOCATION_REQUESTS) != null;
    }

    /**
     * Empties all three _E tables, discarding every pending edit without touching the base tables.
     */
    public static void cancelRequest(){
        MainDbProvider.execBlock(new String[] {
                CANCEL_REQUESTS_FOR_INSTALL,
                CANCEL_REQUESTS_FOR_DEINSTALL,
                CANCEL_REQUESTS_FOR_RELOCATION
        });
    }

    /**
     * For each type, copies the _E rows into the base table and then empties _E. Each delete must
     * come after its copy, or the edits would be lost before being written.
     */
    public static void saveRequests(){
        MainDbProvider.execBlock(new String[] {
                SAVE_REQUESTS_FOR_INSTALL,
                CANCEL_REQUESTS_FOR_INSTALL,
                SAVE_REQUESTS_FOR_DEINSTALL,
                CANCEL_REQUESTS_FOR_DEINSTALL,
                SAVE_REQUESTS_FOR_RELOCATION,
                CANCEL_REQUESTS_FOR_RELOCATION
        });

    }

    public static boolean getExportedStatus(String id) {
        // The value queryForInt reads from the six-table union is compared with 0, so any nonzero
        // isExported counts as exported.
        return MainDbProvider.queryForInt(GET_EXPORTED_STATUS.replace("[id]", DatabaseUtils.sqlEscapeString(id))) != 0;
    }

    /**
     * Quotes and joins ids for an IN list: {"a", "b'c"} gives 'a', 'b''c', and an empty array
     * gives an empty string.
     */
    private static String toSqlList(String[] ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(DatabaseUtils.sqlEscapeString(id));
        }
        return sb.toString();
    }
}
