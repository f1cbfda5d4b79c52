/*
 * Builds and runs raw SQL against the main database for point-of-sale repair requests. It lists a
 * POS's requests with per-row edit flags, checks for an open request, saves or deletes a request
 * together with its breakage links, and builds HTML notices about repaired equipment at an outlet.
 * Every query is a string template whose bracketed placeholders are filled by String.replace
 * before it goes to MainDbProvider or PosRepairsDao. Saves write the tblPOSRepairs_E and
 * tblPOSRepairsBreakagesLinks_E tables, while deletion clears both the _E and the base tables.
 * Text values pass through escapeSql and breakage lists through toSqlList before substitution.
 */
package com.solroren.sw.general.pos.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.PosRepairItemModel;
import com.solroren.dbProviders.mainDb.pos.PosRepairsDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Counters;

import java.util.List;

public class DbPosRepairs
{
    /**
     * Sentinel for no status filter: update leaves the status condition empty for it, so the list
     * shows requests of every status.
     */
    public static final int  STATUS_DEFAULT                         = -1;
    public static final int  STATUS_NOT_CONFIRMED_M1                = 15;
    /**
     * The list query allows status edits for requests in this status, and the outlet notices
     * select rows with the same literal 4.
     */
    public static final int  STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED = 4;
    /**
     * When a save moves a request into this status from a different one, the save query stamps
     * DateRepairEnd with today's date.
     */
    public static final int  STATUS_CONFIRMED_FOR_REPAIR_RO          = 5;
    /**
     * Passed as repairId to saveRepairRequest to get a fresh id instead of overwriting an existing
     * request.
     */
    public static final long NEW_REQUEST                            = -1;

    /**
     * Run in array order by deleteRepairRequest, so the _E row goes first and the base row second,
     * both keyed by the same id.
     */
    private static final String sPOS_DELETE_REQUEST_QUERY[] =
            {"DELETE FROM tblPOSRepairs_E WHERE POSRepairs_ID=[repairId]",
                    "DELETE FROM tblPOSRepairs WHERE POSRepairs_ID=[repairId]"
            };

    /**
     * Only element 0 runs before a save, to clear the _E links that the save rewrites;
     * deleteRepairRequest runs both entries.
     */
    private static final String sPOS_DELETE_REQUEST_BREAKAGES_QUERY[] =
        {"DELETE FROM tblPOSRepairsBreakagesLinks_E WHERE POSRepairs_ID=[repairId]",
        "DELETE FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_ID=[repairId]"};

    /**
     * The returned command starts unfiltered; call update on it to change the POS or apply a
     * status filter before getItems.
     */
    public static DbRepairRequestListCmd getRepairRequestsList(int posId)
    {
        return new DbRepairRequestListCmd(posId);
    }

    public static class DbRepairRequestListCmd extends SqlCmd
    {
        public DbRepairRequestListCmd(int posId)
        {
            update(posId, STATUS_DEFAULT);
        }

        /**
         * Rebuilds mSqlCmd from the template each time, so successive calls don't stack filters.
         * For posId 12 and statusFilter 5 the condition becomes r.Pos_id=12 AND p.Pos_id=12 AND
         * r.Status = 5; with STATUS_DEFAULT the status part is dropped.
         */
        public void update(int posId, int statusFilter)
        {
            mSqlCmd = sPOS_LIST_REQUESTS_QUERY
                    .replace("[posId]", String.valueOf(posId))
                    .replace("[statusWhereCondition]", statusFilter == STATUS_DEFAULT ? "" : " AND r.Status = " + statusFilter);
        }

        /**
         * Runs the mSqlCmd that the last update built, so the items reflect the latest POS and
         * filter.
         */
        public List<PosRepairItemModel> getItems()
        {
            return PosRepairsDao.get().getPosRepairModels(mSqlCmd);
        }
    }

    /**
     * Returns one row per request of the POS, newest Dlm first. Dates come out as dd.mm.yyyy, and
     * missing end and correction dates come out as '--.--.----'. All breakage names of a request,
     * taken from the _E link table, are joined by newlines. CanEditComment, CanEditStatus and
     * CanDelete are true when the row's sync status counts as new. Comments are also editable when
     * the POS has IsInvent=0, and status is also editable when the request has
     * STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED.
     */
    private static final String sPOS_LIST_REQUESTS_QUERY =
            "SELECT r.POSRepairs_ID RequestId,strftime('%d.%m.%Y',r.POSRepairsDate) StartDate,ifnull(strftime('%d.%m.%Y',r.DateRepairEnd),'--.--.----') EndDate,ifnull(r.Comment,'') Comment,r.Status Status" +
                    ",Breakages.Name Breakages, " + SyncStatusFlag.qryIsNew("r.SyncStatus") + " OR p.IsInvent=0 CanEditComment" +
                    "," + SyncStatusFlag.qryIsNew("r.SyncStatus") + " OR r.Status=" + STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED + " CanEditStatus" +
                    "," + SyncStatusFlag.qryIsNew("r.SyncStatus") + " CanDelete" +
                    ", ifnull(r.ModelCorrection,'') ModelCorrection" +
                    ",ifnull(r.SerialNumberCorrection,'') SerialNumberCorrection" +
                    ",ifnull(strftime('%d.%m.%Y',r.ReleaseDateCorrection),'--.--.----') ReleaseDateCorrection" +
                    ", ifnull(r.SPComment,'') SPComment, r.IsRepeated IsRepeated" +
                    " FROM vwPOSRepairs r, tblPos p" +
                    " LEFT JOIN ( SELECT" +
                    "\t rb.POSRepairs_Id POSRepairs_Id, " +
                    " group_concat(b.POSBreakage_Name, '\n') Name " +
                    " FROM tblPOSRepairsBreakagesLinks_E rb " +
                    " INNER JOIN tblPOSBreakage b ON rb.POSBreakage_Id = b.POSBreakage_Id " +
                    " GROUP BY rb.POSRepairs_Id " +
                    " ) Breakages ON r.POSRepairs_Id = Breakages.POSRepairs_Id " +
                    " WHERE r.Pos_id=[posId] AND p.Pos_id=[posId]" +
                    " [statusWhereCondition]" +
                    " ORDER BY r.Dlm DESC";

    /**
     * Matches rows with RepairStatus 2 for the given POS and outlet in both the base and the _E
     * table; a single match from either is enough.
     */
    private static final String sPOS_HAS_ACTUAL_REQUEST =
        "SELECT 1 FROM tblPOSRepairs" +
        " WHERE POS_Id = '[POS_ID]' AND OL_Id = '[OL_ID]' AND RepairStatus = 2" +
        " UNION ALL" +
        " SELECT 1 FROM tblPOSRepairs_E" +
        " WHERE POS_Id = '[POS_ID]' AND OL_Id = '[OL_ID]' AND RepairStatus = 2";

    /**
     * Проверка наличия актуального запроса на сервис
     *
     * @param olId идентификатор точки
     * @param posId идентификатор ТО
     * @return true/false
     */
    public static boolean isActualRepairRequest(long olId, int posId) {
        String sql = sPOS_HAS_ACTUAL_REQUEST.replace("[POS_ID]", String.valueOf(posId))
                .replace("[OL_ID]", String.valueOf(olId));
        try (Cursor resultCsr = MainDbProvider.query(sql)) {
            // moveToFirst is false on an empty result, so true means at least one matching row
            // exists; try-with-resources closes the cursor.
            return resultCsr.moveToFirst();
        }
    }

    /**
     * Writes one tblPOSRepairs_E row built from the inline row i of new values, left-joined to any
     * existing row r with the same id. Fields the caller doesn't pass, such as DateConfirm or
     * IsFalseAlarm, are copied from r so REPLACE keeps them. For a new id r is all NULL, giving
     * today as POSRepairsDate, 0 for IsRepeated and IsDiagnostic, and 9 for SyncStatus. For a new
     * id, i.Status!=r.Status compares against NULL and is not true, so DateRepairEnd stays NULL.
     */
    private static final String sPOS_SAVE_REQUEST_QUERY =
            "REPLACE INTO tblPOSRepairs_E (POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, RepairStatus,POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus ) " +
            "SELECT i.POSRepairs_Id,ifnull(r.POSRepairsDate, julianday('now','localtime','start of day')),[olId],i.Pos_id,CASE WHEN i.Status=" + STATUS_CONFIRMED_FOR_REPAIR_RO + " AND i.Status!=r.Status THEN julianday('now','localtime','start of day') ELSE r.DateRepairEnd END,i.Comment,i.Status,julianday('now','localtime'),ifnull(r.IsRepeated,0),ifnull(" + SyncStatusFlag.qrySetNotSynced("r.SyncStatus") + ", 9), i.ModelCorrection, i.SerialNumberCorrection, i.ReleaseDateCorrection, i.RepairStatus,i.POSW_ID,r.DateConfirm,r.IsFalseAlarm,r.NeedM2Approve,r.Cust_id,r.OrgStructureID,r.POSSC_ID,r.FBG1,r.FD4,r.FB1,ifnull(r.IsDiagnostic,0),r.SynchronizedStatus "+
                    "FROM (SELECT [repairId] POSRepairs_Id,[outletId] OL_Id,'[warehouseId]' POSW_ID,[posId] POS_Id,'[comment]' Comment,[status] Status,'[modelCorrection]' ModelCorrection,'[serialNumberCorrection]' SerialNumberCorrection,[releaseDateCorrection] ReleaseDateCorrection,[RepairStatus] RepairStatus) i "+
                    "LEFT JOIN tblPOSRepairs_E r ON r.POSRepairs_Id=i.POSRepairs_Id";

    /**
     * Adds one link with Status 2 for each id in [breakages] that exists in tblPOSBreakage; ids
     * not found there produce no row.
     */
    private static final String sPOS_SAVE_REQUEST_BREAKAGES_QUERY =
            "INSERT INTO tblPOSRepairsBreakagesLinks_E (POSRepairs_Id, POSBreakage_Id, Status, Dlm) " +
                    "SELECT [repairId], POSBreakage_Id, 2, julianday('now','localtime') FROM tblPOSBreakage " +
                    "WHERE POSBreakage_Id IN([breakages])";

    /**
     * Returns null when the outlet has no status-4 request in tblPOSRepairs_e. Otherwise it
     * returns the msg_pos_repaired_template text with [posNamesList] replaced by the HTML list.
     */
    public static String getRepairedMsg(long outletId) {
        final String sPOS_REPAIRED_LIST_PROJECTION = "p.POS_Name posName, ifnull(p.Serial_No, '') serialNumber";

        final String sPOS_REPAIRED_LIST_QUERY =
                "SELECT DISTINCT [pos_repaired_list_selection] FROM tblPOSRepairs_e r, tblPOS p, tblPOSLocation l " +
                        "WHERE r.Pos_id=l.Pos_id AND l.Ol_id=[outletId] AND r.Status=4 AND r.Pos_id=p.Pos_id " +
                "ORDER BY POS_Name COLLATE LOCALIZED ";

        final String query = sPOS_REPAIRED_LIST_QUERY
                        .replace("[pos_repaired_list_selection]", sPOS_REPAIRED_LIST_PROJECTION)
                        .replace("[outletId]", String.valueOf(outletId));

        String res = null;
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor != null && cursor.moveToFirst()) {
                StringBuilder sBuilder = new StringBuilder();
                do {
                    // Each distinct POS adds a line break, its bold name, the short serial-number
                    // label and its serial, which is '' when missing. POSes A and B with serials 1
                    // and 2 give <br><b>A</b> label 1<br><b>B</b> label 2, and a closing <br> is
                    // appended below.
                    sBuilder
                            .append("<br>")
                            .append("<b>")
                            .append(cursor.getString(0))
                            .append("</b>")
                            .append(" ")
                            .append(SalesWorksApplication.getContext().getString(R.string.label_pos_serial_number_short))
                            .append(" ")
                            .append(cursor.getString(1));
                } while (cursor.moveToNext());
                if(cursor.getCount() > 0) {
                    res = SalesWorksApplication.getContext().getString(R.string.msg_pos_repaired_template)
                            .replace("[posNamesList]", sBuilder.append("<br>").toString());
                }
            }
        }

        return res;
    }

    /**
     * Builds the same list and HTML from the same status-4 query as getRepairedMsg, but fills the
     * msg_pos_need_confirmation_template string instead.
     */
    public static String getNeedConfirmationMsg(long outletId) {
        final String sPOS_REPAIRED_LIST_PROJECTION = "p.POS_Name posName, ifnull(p.Serial_No, '') serialNumber";

        final String sPOS_REPAIRED_LIST_QUERY =
                "SELECT DISTINCT [pos_repaired_list_selection] FROM tblPOSRepairs_e r, tblPOS p, tblPOSLocation l " +
                        "WHERE r.Pos_id=l.Pos_id AND l.Ol_id=[outletId] AND r.Status=4 AND r.Pos_id=p.Pos_id " +
                        "ORDER BY POS_Name COLLATE LOCALIZED ";

        final String query = sPOS_REPAIRED_LIST_QUERY
                .replace("[pos_repaired_list_selection]", sPOS_REPAIRED_LIST_PROJECTION)
                .replace("[outletId]", String.valueOf(outletId));

        String res = null;
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor != null && cursor.moveToFirst()) {
                StringBuilder sBuilder = new StringBuilder();
                do {
                    sBuilder
                            .append("<br>")
                            .append("<b>")
                            .append(cursor.getString(0))
                            .append("</b>")
                            .append(" ")
                            .append(SalesWorksApplication.getContext().getString(R.string.label_pos_serial_number_short))
                            .append(" ")
                            .append(cursor.getString(1));
                } while (cursor.moveToNext());
                if(cursor.getCount() > 0) {
                    res = SalesWorksApplication.getContext().getString(R.string.msg_pos_need_confirmation_template)
                            .replace("[posNamesList]", sBuilder.append("<br>").toString());
                }
            }
        }

        return res;
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // The input it's becomes it''s, which SQLite reads back as it's inside the quotes.
        return value.replace("'", "''");
    }

    // numeric items stay as they are, any other item becomes a quoted SQL string literal
    private static String toSqlList(String values) {
        StringBuilder list = new StringBuilder();
        // Items are split on commas and trimmed, so "3, 7,x'y" yields 3,7,'x''y' for an IN list.
        for (String value : values.split(",")) {
            String item = value.trim();
            if (list.length() > 0) {
                list.append(",");
            }
            if (item.matches("-?\\d+")) {
                list.append(item);
            } else {
                list.append("'").append(escapeSql(item)).append("'");
            }
        }
        return list.toString();
    }

    /**
     * Does nothing when breakages is null or empty, so no request is saved without a breakage
     * string. Otherwise it rewrites the request row and its breakage links under one repair id;
     * pairStatus fills the RepairStatus column.
     */
    public static void saveRepairRequest(long olId, String warehouseId, int posId, long repairId, String comment, int status, String breakages, String modelCorrection, String serialNumberCorrection, String releaseDateCorrection, int pairStatus) {
        if (TextUtils.isEmpty(breakages))
            return;

        // NEW_REQUEST is swapped for a fresh id from Counters before any SQL is built, so the same
        // id keys the request row, the link delete and the link insert.
        if (repairId == NEW_REQUEST) {
            repairId = Counters.getNewVisitId();
        }

        // A blank value or the one sentinel date string checked here stores NULL; any other text
        // becomes a julianday expression over the escaped, quoted value.
        final String rdc = !TextUtils.isEmpty(releaseDateCorrection) && !releaseDateCorrection.equals("1970-01-01") ? "julianday('" + escapeSql(releaseDateCorrection) + "','localtime')" : "NULL";

        // Fills the inline-row placeholders; [olId] in the outer SELECT and [warehouseId] are left
        // for the branch below.
        String sql = DbPosRepairs.sPOS_SAVE_REQUEST_QUERY
                .replace("[outletId]", String.valueOf(olId))
                .replace("[posId]", String.valueOf(posId))
                .replace("[repairId]", String.valueOf(repairId))
                .replace("[comment]", escapeSql(comment))
                .replace("[status]", String.valueOf(status))
                .replace("[modelCorrection]", escapeSql(modelCorrection))
                .replace("[serialNumberCorrection]", escapeSql(serialNumberCorrection))
                .replace("[releaseDateCorrection]", rdc)
                .replace("[RepairStatus]", String.valueOf(pairStatus));

        // without a warehouse an existing request keeps its outlet
        if (warehouseId == null) {
            // Replaces the whole quoted '[warehouseId]' token, so POSW_ID becomes an unquoted SQL
            // NULL rather than the text 'NULL'.
            sql = sql.replace("[olId]", "CASE WHEN r.POSRepairs_Id IS NULL THEN i.Ol_id ELSE r.Ol_id END")
                    .replace("'[warehouseId]'", "NULL");
        } else {
            // With a warehouse, the request is bound to it and OL_Id is written as NULL, for
            // existing rows as well as new ones.
            sql = sql
                    .replace("[olId]", "NULL")
                    .replace("[warehouseId]", escapeSql(warehouseId));
        }

        // Old _E links are removed first, so the insert below replaces the links of an earlier
        // save of the same id instead of adding to them.
        MainDbProvider.execSQL(
                DbPosRepairs.sPOS_DELETE_REQUEST_BREAKAGES_QUERY[0].replace("[repairId]", String.valueOf(repairId)));

        MainDbProvider.execSQL(sql);

        // After this, the _E links of the request hold exactly those ids from this call's
        // breakages that exist in tblPOSBreakage.
        MainDbProvider.execSQL(
                DbPosRepairs.sPOS_SAVE_REQUEST_BREAKAGES_QUERY
                        .replace("[repairId]", String.valueOf(repairId))
                        .replace("[breakages]", toSqlList(breakages)));
    }

    /**
     * Removes links before request rows, each from the _E table and then the base table; an id
     * with no rows changes nothing.
     */
    public static void deleteRepairRequest(long repairId) {
        for(String query : sPOS_DELETE_REQUEST_BREAKAGES_QUERY){
            MainDbProvider.execSQL(query.replace("[repairId]", String.valueOf(repairId)));
        }

        for(String query : sPOS_DELETE_REQUEST_QUERY){
            MainDbProvider.execSQL(query.replace("[repairId]", String.valueOf(repairId)));
        }
    }

    /**
     * Reuses the status-4 query of the outlet notices but selects only POS ids, ordered by POS
     * name. MainDbProvider.queryForInt turns that result into the returned int.
     */
    public static int getFirstInventoryPosId(long outletId) {
        final String sPOS_REPAIRED_LIST_PROJECTION = "p.POS_id posId";

        final String sPOS_REPAIRED_LIST_QUERY =
                "SELECT DISTINCT [pos_repaired_list_selection] FROM tblPOSRepairs_e r, tblPOS p, tblPOSLocation l " +
                        "WHERE r.Pos_id=l.Pos_id AND l.Ol_id=[outletId] AND r.Status=4 AND r.Pos_id=p.Pos_id " +
                        "ORDER BY POS_Name COLLATE LOCALIZED ";

        String res = sPOS_REPAIRED_LIST_QUERY
                .replace("[pos_repaired_list_selection]", sPOS_REPAIRED_LIST_PROJECTION)
                .replace("[outletId]", String.valueOf(outletId));

        return MainDbProvider.queryForInt(res);
    }

}
