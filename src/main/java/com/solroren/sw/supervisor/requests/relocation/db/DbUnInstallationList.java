/*
 * Builds the SQLite query text for the supervisor's list of POS uninstallation requests, and the
 * option lists for its filter toolbar. Each filter list query reads only values that occur among
 * the requests. Some lists also add one extra row standing for requests whose value is missing or
 * unmatched. DbUnInstallListCmd turns a RelocationFilterState into one SELECT through
 * getFilterStr, and stores the text until getItems runs it through RelocationDao. The FAKE_*
 * sentinels tie the two sides together: a filter row's id ends up in the state, and getFilterStr
 * maps a sentinel to either "no condition" or "value is missing".
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.RelocationDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbUnInstallationList
{
    /**
     * Sentinels meaning "nothing selected" in a filter state. FAKE_STRING_ID also serves as the id
     * of the extra filter row that stands for requests with a missing or unmatched value; the
     * extra date rows carry -1.
     */
    public static final int FAKE_INT_ID = Integer.MIN_VALUE;
    public static final String FAKE_STRING_ID = "FAKE_STRING_ID";
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number, so it cannot clash
     * with the -1 used by the missing-date rows.
     */
    public static final double FAKE_DOUBLE_ID = Double.MIN_VALUE;
    /**
     * The _E table wins per RequestId, because base-table rows are kept only when no _E row has
     * the same RequestId. Only requests with Status 2 and RequestStatus in 1, 2 or 4 are returned,
     * and only when SynchronizedStatus equals RequestStatus. getFilterStr inlines this text as an
     * IN subquery.
     */
    public static final String GET_DEFAULT_FILTER = "SELECT RequestId " +
            "FROM (SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID " +
            "FROM tblPOSRequestForDeinstall_E " +
            "UNION ALL " +
            "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID " +
            "FROM tblPOSRequestForDeinstall l " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPOSRequestForDeinstall_E e " +
            "WHERE e.RequestId = l.RequestId )) lr " +
            "WHERE lr.Status = 2 " +
                "AND lr.SynchronizedStatus = lr.RequestStatus " +
                "AND lr.RequestStatus IN (1, 2, 4) ";

    /**
     * The inner join on the distinct statuses used in tblPOSRequestForDeinstall keeps the list
     * down to statuses that at least one request has. The LKey becomes the int id that
     * getFilterStr compares to r.RequestStatus.
     */
    private static final String GET_STATUS_FOR_FILTER = "SELECT " +
            "LKey FilterIntId, " +
            "'' FilterStringId, " +
            "LValue FilterValue " +
            "FROM tblGlobalLookup gl " +
            "INNER JOIN (SELECT DISTINCT RequestStatus FROM tblPOSRequestForDeinstall p) r " +
            "ON gl.LKey = r.RequestStatus " +
            "WHERE TableName = 'pos.tblRequestForDeinstall' " +
            "AND FieldName = 'RequestStatus' " +
            "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Builds the query text at once, because the command's constructor calls update; nothing is
     * read until getItems is called.
     */
    public static DbUnInstallListCmd getUnInstallationList(RelocationFilterState state) {
        return new DbUnInstallListCmd(state);
    }

    /**
     * Each result row is mapped through the ListItemValueModel constructor reference.
     */
    public static List<ListItemValueModel> getStatusFilter() {
        return FiltersDao.get().getListItemValueModels(GET_STATUS_FOR_FILTER).asList(ListItemValueModel::new);
    }

    /**
     * Real rows take the org structure id as their string id and sort first (sortOrder 0). The
     * single extra row, with id FAKE_STRING_ID, appears only when some request has a null org id
     * or one missing from tblOrganizationalStructure, and it sorts last.
     */
    private static final String GET_ORG_STRUCTURE_FOR_FILTER =  "SELECT " +
            "-1 FilterIntId, " +
            "os.OrgStructureID FilterStringId, " +
            "Name FilterValue, " +
            "0 sortOrder " +
            "FROM tblOrganizationalStructure os " +
            "INNER JOIN (SELECT DISTINCT OrgstructureId FROM tblPOSRequestForDeinstall p) r " +
            "ON r.OrgStructureID = os.OrgStructureID " +
            "UNION ALL " +
            "SELECT " +
            "-1 FilterIntId, " +
            "'" + FAKE_STRING_ID + "' FilterStringId, " +
            "'[name]' FilterValue, " +
            "1 sortOrder " +
            "WHERE EXISTS (SELECT 1 FROM tblPOSRequestForDeinstall " +
            "WHERE OrgstructureId NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) " +
            "OR OrgstructureID IS NULL) " +   //looks as redundancy, but we also need to show rows for values not contained in the organizational structure
            "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * String.replace swaps the [name] placeholder for the localized label, so the extra row shows
     * that text as its value.
     */
    public static List<ListItemValueModel> getOrgstructureFilter(Context context) {
        String query = GET_ORG_STRUCTURE_FOR_FILTER.replace("[name]",context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    /**
     * Only POS types reachable from some request through tblPOS are listed, with the type id as
     * the int id that getFilterStr matches against pt.POSType_Id.
     */
    private static final String GET_POS_TYPES_FOR_FILTER = "SELECT " +
            "types.POSType_Id FilterIntId, " +
            "'' FilterStringId, " +
            "POSType_Name FilterValue" +
            " FROM tblPOSTypes types " +
            "INNER JOIN (SELECT DISTINCT pt.POSType_Id " +
                "FROM tblPOSRequestForDeinstall r " +
                "INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id " +
                "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id " +
                ") usedTypes ON usedTypes.POSType_Id = types.POSType_Id " +
            "ORDER BY FilterValue COLLATE LOCALIZED ";

    public static List<ListItemValueModel> getPosTypeFilter() {
        return FiltersDao.get().getListItemValueModels(GET_POS_TYPES_FOR_FILTER).asList(ListItemValueModel::new);
    }

    //region DATE
    private static final String GET_ACCEPTANCE_DATES_FOR_FILTER = "SELECT " +
            "-1 FilterIntId, " +
            "CAST(Date AS TEXT) FilterStringId, " +
            "strftime('%d.%m.%Y', Date, 'localtime') FilterValue, " +
            "0 sortOrder " +
            "FROM (SELECT DISTINCT julianday(Date, 'localtime', 'start of day') Date " +
                "FROM tblPOSRequestForDeinstall p " +
                "WHERE Date NOT NULL " +
                "ORDER BY Date ASC" +
            ") " +
            "UNION ALL " +
            "SELECT " +
            "-1 FilterIntId, " +
            "'-1' FilterStringId, " +
            "'[name]' FilterValue, " +
            "1 sortOrder " +
            "WHERE EXISTS (SELECT 1 FROM tblPOSRequestForDeinstall " +
            "WHERE Date IS NULL) " +
            "ORDER BY sortOrder ASC ";

    /**
     * Dates are reduced to the julian day at local start of day, so 09:00 and 17:30 on the same
     * day give one entry. FilterStringId carries that number as text, and the value is shown as
     * dd.mm.yyyy. A row with id -1 is added only when some request has a null Date.
     */
    public static List<ListItemValueModel> getAcceptanceDateFilter(Context context) {
        String query = GET_ACCEPTANCE_DATES_FOR_FILTER.replace("[name]",context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    /**
     * This is the ExpectedDate twin of the acceptance-date query: one row per local calendar day
     * as a julian day number, plus a '-1' row when some request has a null ExpectedDate.
     */
    private static final String GET_EXPECTED_DATES_FOR_FILTER = "SELECT " +
            "-1 FilterIntId, " +
            "CAST(ExpectedDate AS TEXT) FilterStringId, " +
            "strftime('%d.%m.%Y', ExpectedDate, 'localtime') FilterValue, " +
            "0 sortOrder " +
            "FROM (SELECT DISTINCT julianday(ExpectedDate, 'localtime', 'start of day') ExpectedDate " +
            "FROM tblPOSRequestForDeinstall p " +
            "WHERE ExpectedDate NOT NULL " +
            "ORDER BY ExpectedDate ASC) " +
            "UNION ALL " +
            "SELECT " +
            "-1 FilterIntId, " +
            "'-1' FilterStringId, " +
            "'[name]' FilterValue, " +
            "1 sortOrder " +
            "WHERE EXISTS (SELECT 1 FROM tblPOSRequestForDeinstall " +
            "WHERE ExpectedDate IS NULL) " +
            "ORDER BY sortOrder ASC ";

    /**
     * The label fills the '-1' row, which getFilterStr turns into an ExpectedDate IS NULL
     * condition.
     */
    public static List<ListItemValueModel> getExpectedDateFilter(Context context) {
        String query = GET_EXPECTED_DATES_FOR_FILTER.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }
    //endregion

    private static final String GET_POS_BRANDS_FOT_FILTER = "SELECT DISTINCT " +
            "-1 FilterIntId, " +
            "POSBrand_Name FilterStringId, " +
            "POSBrand_Name FilterValue, " +
            "0 sortOrder " +
            "FROM tblPOSBrands pb " +
            "INNER JOIN tblPOS p ON pb.POSBrand_Id = p.POSBrand_Id " +
            "INNER JOIN tblPOSRequestForDeinstall r ON r.POS_Id = p.POS_Id " +
            "WHERE POSBrand_Name NOT NULL " +
            "ORDER BY POSBrand_Name ASC ";

    /**
     * The brand name is both the string id and the shown value, so getFilterStr filters by name.
     * The query has no [name] placeholder, so the replace leaves it as it is, and no extra row for
     * missing brands exists.
     */
    public static List<ListItemValueModel> getPosBrandFilter(Context context) {
        String query = GET_POS_BRANDS_FOT_FILTER.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    /**
     * Customers are reached through outlets that at least one request points to, and each customer
     * id becomes the int id that getFilterStr compares with o.Cust_Id.
     */
    private static final String GET_SYNC_POINT_FOR_FILTER = "SELECT DISTINCT " +
            "c.Cust_Id FilterIntId, " +
            "'' FilterStringId, " +
            "c.Cust_Name FilterValue, " +
            "0 sortOrder " +
            "FROM tblCustomers c " +
            "INNER JOIN tblOutlets tbo ON c.Cust_Id = tbo.Cust_Id " +
            "INNER JOIN (SELECT DISTINCT p.Ol_Id FROM tblPOSRequestForDeinstall p) r " +
            "ON tbo.OL_Id = r.Ol_Id " +
            "ORDER BY FilterValue COLLATE LOCALIZED ASC ";

    /**
     * The context parameter is not read; the query runs unchanged.
     */
    public static List<ListItemValueModel> getSyncPointFilter(Context context) {
        return FiltersDao.get().getListItemValueModels(GET_SYNC_POINT_FOR_FILTER).asList(ListItemValueModel::new);
    }

    /**
     * Holds one built SQL command; update may be called again with a new state to rebuild it
     * before the next getItems.
     */
    public static class DbUnInstallListCmd
    {
        /**
         * Set by every update call, and so never null once the constructor has returned.
         */
        private String mSqlCmd;

        public DbUnInstallListCmd(RelocationFilterState state) {
            update(state);
        }

        /**
         * Runs whatever text the last update left, so changes to the state object are not seen
         * until update is called again.
         */
        public List<UnInstallationModel> getItems() {
            return RelocationDao.get().getUnInstallationModels(mSqlCmd);
        }

        /**
         * The query first merges the _E table and the base table in the same way as
         * GET_DEFAULT_FILTER, so edited rows replace their originals. It then joins the lookup,
         * POS, type and group tables, and leaves in three placeholders that are replaced from the
         * state. The inner joins drop requests whose POS, type, group or status lookup row is
         * missing. Warehouse, outlet and brand are left joins, so requests without them stay in
         * the list.
         */
        public void update(RelocationFilterState filterState) {
            StringBuilder sb = new StringBuilder();
            // Date and ExpectedDate are returned as the same local start-of-day julian numbers
            // that the date filter rows carry, so a picked row matches them exactly.
            sb.append("SELECT r.RequestId, ")
                    .append("r.RequestStatus, ")
                    .append("r.SynchronizedStatus, ")
                    .append("r.WasChanged, ")
                    .append("r.SyncStatus, ")
                    .append("r.IsExported, ")
                    .append("gl.LValue StatusName, ")
                    .append("p.Serial_No, ")
                    .append("pt.POSType_Name, ")
                    .append("julianday(r.Date, 'localtime', 'start of day') Date, ")
                    .append("julianday(r.ExpectedDate, 'localtime', 'start of day') ExpectedDate, ")
                    .append("r.OrgstructureName, ")
                    .append("w.Name POSW_Name, ")
                    .append("CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, ")
                    .append("CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, ")
                    .append("p.Invent_No, ")
                    .append("o.OL_Id, ")
                    .append("w.ExternalCode POSW_ExternalCode, ")
                    .append("o.Ol_Code ")
                    .append("FROM ( ")
                    .append("SELECT RequestId, RequestStatus, SynchronizedStatus, ")
                    .append("WasChanged, OrgstructureId, OrgstructureName, SyncStatus, ")
                    .append("Date, ExpectedDate, POSW_ID, ")
                    .append("Ol_Id, POS_Id, OrgstructureId, ")
                    .append("IsExported ")
                    .append("FROM tblPOSRequestForDeinstall_E ")
                    .append("UNION ALL ")
                    .append("SELECT RequestId, RequestStatus, SynchronizedStatus, ")
                    .append("WasChanged, OrgstructureId, OrgstructureName, SyncStatus, ")
                    .append("Date, ExpectedDate, POSW_ID, ")
                    .append("Ol_Id, POS_Id, OrgstructureId, ")
                    .append("IsExported ")
                    .append("FROM tblPOSRequestForDeinstall pr ")
                    .append("WHERE NOT EXISTS ( ")
                    .append("SELECT 1 FROM tblPOSRequestForDeinstall_E e WHERE e.RequestId = pr.RequestId ")
                    .append(") ")
                    .append(") r ")
                    .append("LEFT JOIN ").append("tblPOSWarehouses").append(" w ON w.").append("POSW_ID").append(" = r.").append("POSW_ID").append(" ")
                    .append("LEFT JOIN ").append("tblOutlets o ON o.OL_Id = r.OL_Id ")
                    .append("INNER JOIN ").append("tblPOS p ON p.POS_Id = r.POS_Id ")
                    .append("INNER JOIN ").append("tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id ")
                    .append("INNER JOIN ").append("tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id ")
                    .append("INNER JOIN ").append("tblGlobalLookup gl ON gl.LKey == r.RequestStatus ")
                    .append("LEFT JOIN ").append("tblPOSBrands pb ON pb.POSBrand_Id = p.POSBrand_Id ")
                    .append("LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, ")
                    .append("sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x ");
            // Every getFilterStr clause begins with AND, so each one extends this WHERE clause
            // directly.
            sb.append(" WHERE gl.TableName = 'pos.tblRequestForDeinstall' ")
                    .append("AND gl.FieldName = 'RequestStatus' ")
                    .append("[search] [filter] ")
                    .append("ORDER BY [sort], ")
                    .append("r.RequestStatus ASC, ")
                    .append("r.OrgstructureName ASC");

            // Each placeholder occurs once, and indexOf is run again after every replace, so
            // earlier replacements that change the length do not shift later positions.
            int sortIdx = sb.indexOf("[sort]");
            sb.replace(sortIdx, sortIdx + "[sort]".length(), filterState.getSortOrder());

            // Utils.genSearchStr receives the searchable column names and the search text from the
            // state, and its result takes the place of [search].
            int searchIdx = sb.indexOf("[search]");
            String searchStr = Utils.genSearchStr(new String[]{
                    "p.Serial_No",
                    "p.Invent_No",
                    "pg.POSGroup_Name",
                    "o.OL_Id",
                    "w.ExternalCode",
                    "o.Ol_Code",
                    "o.OLAddress",
                    "o.OLName",
                    "o.OLTradingName"}, filterState.getSearchFilter());
            sb.replace(searchIdx, searchIdx + "[search]".length(), searchStr);

            // The requested sort comes first, and RequestStatus and then OrgstructureName break
            // ties.
            int filterIdx = sb.indexOf("[filter]");
            String filterArg = getFilterStr(filterState);
            sb.replace(filterIdx, filterIdx + "[filter]".length(), filterArg);

            // The state is read only here, so later changes to it need another update call.
            mSqlCmd = sb.toString();
        }

        /**
         * Builds one clause per filter that is set, and each clause adds a condition. An empty
         * result means no extra conditions.
         */
        private String getFilterStr(RelocationFilterState state) {
            String str = "";
            // Reuses the GET_DEFAULT_FILTER query as a subquery, which limits the list to request
            // ids that query returns.
            if (state.isOnlyUnConfirmed()){
                str += "AND r.RequestId IN ( " +
                        GET_DEFAULT_FILTER +
                        " ) ";
            }
            // FAKE_INT_ID means no status was chosen, so no condition is added.
            if (state.getStatusId() != FAKE_INT_ID)
                str += " AND r.RequestStatus = " + state.getStatusId() + " ";
            // Both null and empty mean no org structure filter.
            if(state.getOrgStructureId() != null && !state.getOrgStructureId().isEmpty()) {
                // The sentinel row matches the same two cases that made it appear in
                // GET_ORG_STRUCTURE_FOR_FILTER: an id not found in the org table, or a null id.
                if(state.getOrgStructureId().equals(FAKE_STRING_ID))// for filling empty fields
                    str += " AND (r.OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR" +
                            " r.OrgStructureID IS NULL) ";
                else
                    str += " AND r.OrgStructureID = '" + state.getOrgStructureId().replace("'", "''") + "' ";
            }
            // The POS type id goes straight into the SQL as an int literal.
            if(state.getPosTypeId() != FAKE_INT_ID)
                str += " AND pt.POSType_Id = " + state.getPosTypeId() + " ";
            // The getters return Double objects: != against the sentinel unboxes and compares
            // numbers, while equals(-1d) matches the '-1' row. For example, a state value of
            // 2460000.5 adds "= 2460000.5", which equals the julian day computed for any
            // ExpectedDate on that local day.
            if(state.getExpectedDate() != FAKE_DOUBLE_ID) {
                if (state.getExpectedDate().equals(-1d)) // for filling empty fields
                    str += " AND r.ExpectedDate IS NULL ";
                else
                    str += " AND julianday(r.ExpectedDate, 'localtime', 'start of day') = " + state.getExpectedDate() + " ";
            }
            // The acceptance date follows the same three cases as the expected date, but on
            // r.Date.
            if(state.getAcceptanceDate() != FAKE_DOUBLE_ID) {
                if (state.getAcceptanceDate().equals(-1d)) // for filling empty fields
                    str += " AND r.Date IS NULL ";
                else
                    str += " AND julianday(r.Date, 'localtime', 'start of day') = " + state.getAcceptanceDate() + " ";
            }
            // Single quotes are doubled, so a brand named O'Neil becomes 'O''Neil' in the literal.
            // Because of the left join, requests with no brand never match a brand filter.
            if(state.getPosBrand() != null && !state.getPosBrand().isEmpty())
                str += " AND pb.POSBrand_Name = '" + state.getPosBrand().replace("'", "''") + "' ";
            // The sync point id may be null, which counts as no filter in the same way as
            // FAKE_INT_ID; the null check comes first so that the comparison never unboxes a null.
            if (state.getSyncPointId() != null && state.getSyncPointId() != FAKE_INT_ID) {
                str += " AND o.Cust_Id = " + state.getSyncPointId() + " ";
            }
            // An empty string here leaves only the lookup conditions and the search text in the
            // WHERE clause.
            return str;
        }
    }
}
