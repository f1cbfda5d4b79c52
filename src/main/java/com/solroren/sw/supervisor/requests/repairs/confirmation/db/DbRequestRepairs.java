/*
 * Builds SQL for a repair-request confirmation screen by filling bracketed placeholders in fixed
 * templates and running them through MainDbProvider, which returns cursors, strings or ints.
 * Pending edits to a repair sit in tblPOSRepairs_E next to the committed rows in tblPOSRepairs,
 * and several reads prefer the edited copy when one exists. saveRequests copies every edited row
 * into tblPOSRepairs and then empties tblPOSRepairs_E. cancelRequestRepairs only empties it, so
 * pending edits are committed or dropped as a whole.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.HashMap;

public class DbRequestRepairs {
    /**
     * EXCEPT keeps only edit rows that have no identical committed row across every listed column,
     * so a copied but unchanged row does not count as unfinished. LIMIT 1 applies to the whole
     * compound query, so at most one row comes back. WasChanged and SyncSessNo are left out of the
     * comparison.
     */
    private static final String SQL_GET_UNFINISHED_REQUEST_REPAIRS =
            "SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, " +
                    "               IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, " +
                    "               ReleaseDateCorrection, SPComment, RepairStatus, POSW_ID, DateConfirm, " +
                    "               IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, " +
                    "               FD4, FB1, IsDiagnostic, SynchronizedStatus " +
                    "          FROM tblPOSRepairs_E " +
                    "         EXCEPT " +
                    "        SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, " +
                    "               IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, " +
                    "               ReleaseDateCorrection, SPComment, RepairStatus, POSW_ID, DateConfirm, " +
                    "               IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, " +
                    "               FD4, FB1, IsDiagnostic, SynchronizedStatus " +
                    "          FROM tblPOSRepairs LIMIT 1";

    /**
     * Subquery x has no GROUP BY, so it always yields exactly one row. Each sum counts the
     * preferences whose condition holds: with pref -16 set to '1', useRealAddress is 1 and the
     * delivery address is used. With no matching preferences the sums are NULL, and each CASE
     * falls back to OlAddress and OLName.
     */
    private static String SQL_GET_OUTLETS_INFO =
            "SELECT o.OL_Id, " +
                    "       CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
                    "       CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, " +
                    "       c.Cust_Name, " +
                    "       pl.GeographyName, " +
                    "       o.OL_Code, " +
                    "       ot.OLType_Name, " +
                    "       o.OLTelephone, " +
                    "       o.OLDirector " +
                    "  FROM tblOutlets o " +
                    "  LEFT JOIN tblCustomers c ON o.Cust_Id = c.Cust_Id " +
                    "  LEFT JOIN tblOutletSubTypes os ON o.OLSubType_Id = os.OLSubType_Id " +
                    "  LEFT JOIN tblOutletTypes ot ON os.OLType_Id = ot.OLType_Id " +
                    "  LEFT JOIN tblPOSLocation pl ON o.OL_Id = pl.Ol_id " +
                    "  LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, " +
                    "                    sum(pref_id=-15 and prefValue='1') useRealName " +
                    "               FROM tblPreferences WHERE Pref_Id IN(-15,-16) " +
                    "         ) x " +
                    " WHERE o.OL_Id = '[OL_Id]'";

    /**
     * Callers read the result by column position, so the column order must stay fixed. An activity
     * type matches when its code, wrapped in pipes, appears in p.ActivityTypes: '|3|' is found in
     * '|1|3|'. group_concat joins the matched names one per line, and the aggregate makes the
     * query return a single row.
     */
    private static final String GET_EQUIPMENT_INFO =
            "SELECT pt.POSType_Name, " +
                    "       p.Serial_No, " +
                    "       pb.POSBrand_Name, " +
                    "       date(p.YearProduction), " +
                    "       p.Invent_No, " +
                    "       date(p.RecoveryDate), " +
                    "       pr.ModelCorrection, " +
                    "       pr.SerialNumberCorrection, " +
                    "date(pr.ReleaseDateCorrection), " +
                    "pm.ManufacturerName, " +
                    "group_concat(at.ActivityTypeName, ',\n') " +
                    "  FROM tblPOS p " +
                    "  LEFT JOIN tblPOSTypes pt ON p.POSType_Id = pt.POSType_Id " +
                    "  LEFT JOIN tblPOSBrands pb ON p.POSBrand_Id = pb.POSBrand_Id " +
                    "  LEFT JOIN tblPOSRepairs pr ON p.POS_Id = pr.POS_Id " +
                    "  LEFT JOIN tblPOSManufacturers pm ON p.ManufacturerId = pm.ManufacturerId " +
                    "  LEFT JOIN tblActivityTypes at ON p.ActivityTypes LIKE '%|'||at.ActivityType||'|%' " +
                    " WHERE pr.POSRepairs_Id = '[POS_REPAIR_ID]'";

    /**
     * When an edited copy exists in tblPOSRepairs_E, the comment, status label and raw status come
     * from it. Otherwise they come from the committed row, and the status column is -1. Breakage
     * names are joined one per line into a single aggregated row.
     */
    private static final String GET_DOCUMENT_INFO =
            "SELECT r.FBG1, " +
                    "date(r.POSRepairsDate), " +
                    "o.Name, " +
                    "group_concat(b.POSBreakage_Name, ',\n'), " +
                    "r.POSRepairs_Id, " +
                    "s.POSSC_Name, " +
                    "r.IsRepeated, " +
                    "r.IsDiagnostic, " +
                    "r.IsFalseAlarm, " +
                    "r.NeedM2Approve, " +
                    "date(r.DateConfirm), " +
                    "r.FB1, " +
                    "date(r.FD4), " +
                    "CASE WHEN e.POSRepairs_Id NOTNULL THEN e.Comment ELSE r.Comment END, " +
                    "CASE WHEN e.POSRepairs_Id NOTNULL THEN ge.LValue ELSE g.LValue END, " +
                    "CASE WHEN e.POSRepairs_Id NOTNULL THEN e.Status ELSE -1 END, " +
                    "r.SPComment, " +
                    "gee.LValue " +
                    "  FROM tblPOSRepairs r " +
                    "  LEFT JOIN tblOrganizationalStructure o ON o.OrgStructureID = r.OrgStructureID " +
                    "  LEFT JOIN tblPOSServiceCentres s ON s.POSSC_ID = r.POSSC_ID " +
                    "  LEFT JOIN tblGlobalLookup g ON g.FieldName = 'Status' AND g.TableName = 'pos.tblRepairs' AND g.LKey = r.Status " +
                    "  LEFT JOIN tblPOSRepairsBreakagesLinks bl ON bl.POSRepairs_Id = r.POSRepairs_Id " +
                    "  LEFT JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id " +
                    "  LEFT JOIN tblPOSRepairs_E e ON r.POSRepairs_Id = e.POSRepairs_Id " +
                    "  LEFT JOIN tblGlobalLookup ge ON ge.FieldName = 'Status' AND ge.TableName = 'pos.tblRepairs' AND ge.LKey = e.Status" +
                    "  LEFT JOIN tblGlobalLookup gee ON gee.FieldName = 'NonCompletionReason' AND gee.TableName = 'pos.tblRepairs' AND gee.LKey = r.NonCompletionReason" +
                    " WHERE r.POSRepairs_Id = '[POS_REPAIR_ID]'";

    /**
     * Warehouse counterpart of the outlet query: it returns code, name, customer, geography,
     * address and type name for one POSW_ID.
     */
    private static String SQL_GET_WAREHOUSES_INFO =
            "SELECT pw.ExternalCode, " +
                    "       pw.Name, " +
                    "       pw.CustName, " +
                    "       pl.GeographyName, " +
                    "       pw.Address, " +
                    "       pwt.Name " +
                    "  FROM tblPOSWarehouses pw" +
                    "  LEFT JOIN tblPOSLocation pl ON pw.POSW_ID = pl.POSW_ID " +
                    "  LEFT JOIN tblPOSWarehouseTypes pwt ON pwt.POSWTypeId = pw.POSWTypeId" +
                    " WHERE pw.POSW_ID = '[POSW_ID]'";

    /**
     * If either the serial number or the type name is NULL, the concatenation is NULL, and
     * getPagerTitle then returns an empty string.
     */
    private static final String GET_PAGER_TITLE =
            "SELECT p.Serial_No || ' - ' || pt.POSType_Name " +
                    "  FROM tblPOSRepairs r " +
                    "  LEFT JOIN tblPOS p ON r.POS_Id = p.POS_Id " +
                    "  LEFT JOIN tblPOSTypes pt ON p.POSType_Id = pt.POSType_Id " +
                    " WHERE POSRepairs_Id = '[POS_REPAIR_ID]'";

    // Reads [VALUE] from the edited copy in tblPOSRepairs_E if present, otherwise from tblPOSRepairs
    private static final String GET_VALUE =
            "SELECT r.[VALUE] " +
                    "  FROM tblPOSRepairs r" +
                    "  LEFT JOIN tblPOSRepairs_E e ON r.POSRepairs_Id = e.POSRepairs_Id" +
                    " WHERE e.POSRepairs_Id IS NULL AND r.POSRepairs_Id = '[REPAIR_ID]'" +
                    " UNION ALL " +
                    "SELECT e.[VALUE] " +
                    "  FROM tblPOSRepairs_E e" +
                    " WHERE e.POSRepairs_Id = '[REPAIR_ID]'";

    /**
     * Reads only the committed table, ignoring any pending edit; getComment is the edit-aware
     * variant.
     */
    private static final String GET_COMMENT = "SELECT Comment FROM tblPOSRepairs WHERE POSRepairs_Id = '[REPAIR_ID]'";

    /**
     * Maps a numeric status key to its display label from the global lookup table.
     */
    private static final String GET_STATUS =
            "SELECT LValue " +
                    "  FROM tblGlobalLookup" +
                    " WHERE FieldName = 'Status' AND TableName = 'pos.tblRepairs' AND LKey = '[STATUS]'";

    /**
     * [REPAIR_IDS] is inserted as given, so the caller must pass a ready comma-separated list such
     * as "5,7".
     */
    private static final String GET_STATUSES =
            "SELECT POSRepairs_Id, SynchronizedStatus " +
                    "  FROM tblPOSRepairs " +
                    " WHERE POSRepairs_Id IN ([REPAIR_IDS])";

    /**
     * Removes every pending edit, not just one repair's.
     */
    private static final String CANCEL_SQL = "DELETE FROM tblPOSRepairs_E";

    /**
     * REPLACE INTO overwrites a committed row that conflicts on a unique constraint instead of
     * failing. The column and select lists must stay in the same order, because values are matched
     * by position.
     */
    private static final String SAVE_REQUESTS =
            "REPLACE INTO tblPOSRepairs ( POSRepairs_Id, POSRepairsDate, OL_Id, POSW_ID, POS_Id, DateRepairEnd, Comment, " +
                    "                     DateConfirm, Status, Dlm, WasChanged, IsRepeated, IsFalseAlarm, NeedM2Approve," +
                    "                     ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, RepairStatus, " +
                    "                     SPComment, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, " +
                    "                     SynchronizedStatus, SyncStatus, SyncSessNo)" +
                    "SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POSW_ID, POS_Id, DateRepairEnd, Comment, " +
                    "       DateConfirm, Status, Dlm, WasChanged, IsRepeated, IsFalseAlarm, NeedM2Approve, " +
                    "       ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, RepairStatus, " +
                    "       SPComment, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, " +
                    "       SynchronizedStatus, SyncStatus, SyncSessNo " +
                    "  FROM tblPOSRepairs_E ";

    /**
     * Reads the outlet and warehouse ids from the committed row only.
     */
    private static String SQL_GET_OL_ID_AND_POSW_ID = "SELECT pr.OL_Id, pr.POSW_ID FROM tblPOSRepairs pr WHERE pr.POSRepairs_Id = '[POSRepairs_Id]'";

    /**
     * Doubles single quotes so a value stays inside the quoted placeholder: a'b becomes a''b. A
     * null value throws NullPointerException before any query runs.
     */
    private static String literal(String value) {
        return value.replace("'", "''");
    }

    /**
     * The returned cursor is owned by the caller, who must close it.
     */
    public static Cursor getOutletsInfo(String olId) {
        return MainDbProvider.query(SQL_GET_OUTLETS_INFO
                .replace("[OL_Id]", literal(olId)));
    }

    public static Cursor getEquipmentInfo(String posRepairId) {
        return MainDbProvider.query(GET_EQUIPMENT_INFO.replace("[POS_REPAIR_ID]", literal(posRepairId)));
    }

    public static Cursor getDocumentInfo(String posRepairId) {
        return MainDbProvider.query(GET_DOCUMENT_INFO.replace("[POS_REPAIR_ID]", literal(posRepairId)));
    }

    public static Cursor getWarehousesInfo(String poswId) {
        return MainDbProvider.query(SQL_GET_WAREHOUSES_INFO
                .replace("[POSW_ID]", literal(poswId)));
    }

    public static String getPagerTitle(String posRepairId) {
        // The query returns NULL when the repair is missing or its title parts are missing; both
        // cases become an empty string below.
        String title = MainDbProvider.queryForString(GET_PAGER_TITLE.replace("[POS_REPAIR_ID]", literal(posRepairId)));
        return title == null ? "" : title;
    }

    public static Cursor getOlIdAndPoswId(String repairsId) {
        return MainDbProvider.query(SQL_GET_OL_ID_AND_POSW_ID.replace("[POSRepairs_Id]", literal(repairsId)));
    }

    public static String getOwnComment(String repairId) {
        // Committed comment only, defaulting to an empty string.
        String comment = MainDbProvider.queryForString(GET_COMMENT.replace("[REPAIR_ID]", literal(repairId)));
        return comment == null ? "" : comment;
    }

    public static String getComment(String repairId) {
        // The column name is substituted unescaped into both branches of GET_VALUE, so only fixed
        // column names are passed here.
        String comment = MainDbProvider.queryForString(GET_VALUE
                .replace("[VALUE]", "Comment")
                .replace("[REPAIR_ID]", literal(repairId)));
        return comment == null ? "" : comment;
    }

    /**
     * Returns the status from the edited copy if present, else from the committed row, and -1 when
     * neither exists.
     */
    public static int getStatus(String repairId) {
        try (Cursor cursor = MainDbProvider.query(GET_VALUE
                .replace("[VALUE]", "Status")
                .replace("[REPAIR_ID]", literal(repairId)))) {
            // moveToFirst is false on an empty result, which yields -1. Try-with-resources closes
            // the cursor either way.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * Same lookup as getStatus, but for SynchronizedStatus, also with -1 meaning no row.
     */
    public static int getSynchronizedStatus(String repairId) {
        try (Cursor cursor = MainDbProvider.query(GET_VALUE
                .replace("[VALUE]", "SynchronizedStatus")
                .replace("[REPAIR_ID]", literal(repairId)))) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    public static String getStatusName(int status) {
        // The int is formatted with String.valueOf, so no quoting is needed.
        String name = MainDbProvider.queryForString(GET_STATUS.replace("[STATUS]", String.valueOf(status)));
        return name == null ? "" : name;
    }

    public static boolean isUnfinishedRequestRepairs() {
        // A non-null result means at least one pending edit differs from its committed row.
        String repairsId = MainDbProvider.queryForString(SQL_GET_UNFINISHED_REQUEST_REPAIRS);
        return repairsId != null;
    }

    /**
     * Keys are repair ids and values are their committed SynchronizedStatus. Ids in the list with
     * no committed row are absent from the map.
     */
    public static HashMap<Long, Integer> getStatuses(String repairIds) {
        HashMap<Long, Integer> statuses = new HashMap<>();

        try (Cursor cursor = MainDbProvider.query(GET_STATUSES.replace("[REPAIR_IDS]", repairIds))) {
            // Each result row adds one entry; a repeated id would keep the last value read.
            while (cursor.moveToNext())
                statuses.put(cursor.getLong(0), cursor.getInt(1));
        }

        return statuses;
    }

    public static void cancelRequestRepairs() {
        // Empties the edit table without touching committed rows.
        MainDbProvider.execSQL(CANCEL_SQL);
    }

    public static void saveRequests() {
        // Copies all edits into the committed table first. Clearing before the copy would leave
        // nothing to save.
        MainDbProvider.execSQL(SAVE_REQUESTS);

        // Clears the edits once they are committed, so isUnfinishedRequestRepairs then reports
        // false.
        cancelRequestRepairs();
    }
}
