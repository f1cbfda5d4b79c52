/*
 * Builds the SQLite queries behind the relocation request list and its filter menus, and runs them
 * through the DAOs. Each static filter getter runs one fixed query through FiltersDao and maps
 * each row (FilterIntId, FilterStringId, FilterValue) to a ListItemValueModel. For some queries it
 * first swaps [name] for a localized label. getMovementList wraps a RelocationFilterState in a
 * DbMovementListCmd, whose update fills the [sort], [search] and [filter] slots of the main query,
 * and getItems runs the result through RelocationDao. FAKE_INT_ID and FAKE_DOUBLE_ID mark filters
 * left unset, while FAKE_STRING_ID and -1 select the extra rows for missing values.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.RelocationDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;

import java.util.List;

/**
 * Holds static queries and helpers only; DbMovementListCmd keeps the state of one built list
 * query.
 */
public class DbMovementList
{
    /**
     * Offers only statuses that at least one request currently has: the inner DISTINCT set of
     * RequestStatus is joined to the lookup rows for that field. FilterIntId is the status key
     * that getFilterStr compares with r.RequestStatus, and LOCALIZED is Android's locale-aware
     * SQLite collation.
     */
    private static final String GET_STATUS_FOR_FILTER =
                    "SELECT " +
                        "LKey FilterIntId, " +
                        "'' FilterStringId, " +
                        "LValue FilterValue " +
                    "FROM tblGlobalLookup gl " +
                    "INNER JOIN " +
                    "(" +
                        "SELECT DISTINCT RequestStatus " +
                        "FROM tblPOSRequestForMovement" +
                    ") r " +
                    "ON gl.LKey = r.RequestStatus " +
                    "WHERE TableName = 'pos.tblRequestForMovement' AND FieldName = 'RequestStatus' " +
                    "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * The id goes in FilterStringId as text, with FilterIntId -1. The FAKE_STRING_ID row is added
     * only when some request has a null OrgstructureId or one missing from
     * tblOrganizationalStructure, and sortOrder 1 puts it after the named units. getFilterStr
     * turns that id back into the same NOT IN / IS NULL test.
     */
    private static final String GET_ORG_STRUCTURE_FOR_FILTER =
                    "SELECT " +
                        "-1 FilterIntId, " +
                        "os.OrgStructureID FilterStringId, " +
                        "Name FilterValue, " +
                        "0 sortOrder " +
                    "FROM tblOrganizationalStructure os " +
                    "INNER JOIN " +
                    "(" +
                        "SELECT DISTINCT OrgstructureId " +
                        "FROM tblPOSRequestForMovement" +
                    ") r " +
                    "ON r.OrgStructureID = os.OrgStructureID " +
                    "UNION ALL " +
                    "SELECT " +
                        "-1 FilterIntId, " +
                        "'FAKE_STRING_ID' FilterStringId, " +
                        "'[name]' FilterValue, " +
                        "1 sortOrder " +
                    "WHERE EXISTS (" +
                        "SELECT 1 " +
                        "FROM tblPOSRequestForMovement " +
                        "WHERE OrgstructureId NOT IN(" +
                            "SELECT OrgStructureID FROM tblOrganizationalStructure) OR OrgstructureID IS NULL" +
                    ") " +
                    "ORDER BY sortOrder ASC, " +
                    "FilterValue COLLATE LOCALIZED ";

    /**
     * The inner join chain collects the type ids of POS units that appear in some request, so
     * unused types are not offered. FilterIntId is the type id that getFilterStr matches against
     * pt.POSType_Id.
     */
    private static final String GET_POS_TYPES_FOR_FILTER =
                    "SELECT " +
                        "types.POSType_Id FilterIntId, " +
                        "'' FilterStringId, " +
                        "POSType_Name FilterValue " +
                    "FROM tblPOSTypes types " +
                    "INNER JOIN " +
                    "(" +
                        "SELECT DISTINCT pt.POSType_Id " +
                        "FROM tblPOSRequestForMovement r " +
                        "INNER JOIN tblPOS p " +
                        "ON p.POS_Id = r.POS_Id " +
                        "INNER JOIN tblPOSTypes pt " +
                        "ON pt.POSType_Id = p.POSType_Id " +
                    ") usedTypes " +
                    "ON usedTypes.POSType_Id = types.POSType_Id " +
                    "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * FilterStringId carries the local-midnight Julian day as text. The extra row's id is '-1',
     * apart from FAKE_DOUBLE_ID, which means no date is chosen. That row is added only when some
     * request has no Date, and sortOrder 1 keeps it after the real dates.
     */
    private static final String GET_ACCEPTANCE_DATES_FOR_FILTER =
                    "SELECT " +
                        "-1 FilterIntId, " +
                        "CAST(Date AS TEXT) FilterStringId, " +
                        "strftime('%d.%m.%Y', Date, 'localtime') FilterValue, " +
                        "0 sortOrder " +
                    "FROM (" +
                        "SELECT DISTINCT julianday(Date, 'localtime', 'start of day') Date " +
                        "FROM tblPOSRequestForMovement p " +
                        "WHERE Date NOT NULL " +
                        "ORDER BY Date ASC" +
                    ") " +
                    "UNION ALL " +
                    "SELECT " +
                        "-1 FilterIntId, " +
                        "'-1' FilterStringId, " +
                        "'[name]' FilterValue, " +
                        "1 sortOrder " +
                    "WHERE EXISTS (" +
                        "SELECT 1 " +
                        "FROM tblPOSRequestForMovement " +
                        "WHERE Date IS NULL" +
                    ") " +
                    "ORDER BY sortOrder ASC ";

    /**
     * Same shape as the acceptance date query, applied to ExpectedDate. getFilterStr filters with
     * the same julianday(..., 'localtime', 'start of day') expression, so a chosen value matches
     * every request on that local calendar day, whatever its time of day.
     */
    private static final String GET_EXPECTED_DATES_FOR_FILTER =
                    "SELECT " +
                            "-1 FilterIntId, " +
                            "CAST(ExpectedDate AS TEXT) FilterStringId, " +
                            "strftime('%d.%m.%Y', ExpectedDate, 'localtime') FilterValue, " +
                            "0 sortOrder " +
                    "FROM (" +
                            "SELECT DISTINCT julianday(ExpectedDate, 'localtime', 'start of day') ExpectedDate " +
                            "FROM tblPOSRequestForMovement p " +
                            "WHERE ExpectedDate NOT NULL " +
                            "ORDER BY ExpectedDate ASC" +
                    ") " +
                    "UNION ALL " +
                    "SELECT " +
                            "-1 FilterIntId, " +
                            "'-1' FilterStringId, " +
                            "'[name]' FilterValue, " +
                            "1 sortOrder " +
                    "WHERE EXISTS (" +
                            "SELECT 1 " +
                            "FROM tblPOSRequestForMovement " +
                            "WHERE ExpectedDate IS NULL" +
                    ") " +
                    "ORDER BY sortOrder ASC ";

    /**
     * A brand name serves as both string id and display value, and FilterIntId is -1. The query
     * adds no extra row and has no ORDER BY, so rows come back in whatever order SQLite yields.
     */
    private static final String GET_POS_BRANDS_FOT_FILTER =
                    "SELECT DISTINCT " +
                            "-1 FilterIntId, " +
                            "POSBrand_Name FilterStringId, " +
                            "POSBrand_Name FilterValue, " +
                            "0 sortOrder " +
                    "FROM tblPOSBrands pb " +
                    "INNER JOIN tblPOS p " +
                    "ON pb.POSBrand_Id = p.POSBrand_Id " +
                    "INNER JOIN tblPOSRequestForMovement r " +
                    "ON r.POS_Id = p.POS_Id " +
                    "WHERE POSBrand_Name NOT NULL";

    /**
     * Lists customers that own an outlet used as the source (Ol_IdFrom) of some request. Cust_Id
     * becomes FilterIntId, and getFilterStr compares it with o.Cust_Id, the source outlet's
     * customer.
     */
    private static final String GET_SYNC_POINT_FOR_FILTER =
                    "SELECT DISTINCT " +
                            "c.Cust_Id FilterIntId, " +
                            "'' FilterStringId, " +
                            "c.Cust_Name FilterValue, " +
                            "0 sortOrder " +
                    "FROM tblCustomers c " +
                    "INNER JOIN tblOutlets tbo " +
                    "ON c.Cust_Id = tbo.Cust_Id " +
                    "INNER JOIN (" +
                        "SELECT DISTINCT p.Ol_IdFrom " +
                        "FROM tblPOSRequestForMovement p" +
                    ") r " +
                    "ON tbo.OL_Id = r.Ol_IdFrom " +
                    "ORDER BY FilterValue COLLATE LOCALIZED ASC ";

    /**
     * r merges the edited copies in tblPOSRequestForMovement_E with the base rows that have no
     * copy there, so an _E row replaces the base row with the same RequestId. The LEFT JOINs keep
     * requests whose warehouse, outlets or brand are missing. The INNER JOINs drop requests with
     * no POS, type, group or status lookup. x is a single aggregate row whose sums turn on trading
     * names (-15) and delivery addresses (-16). Joining active contracts multiplies rows, so GROUP
     * BY r.RequestId folds them back and count gives DocsCount. [sort] must become a non-empty
     * term because a comma follows it.
     */
    private static final String GET_RELOCATIONS_MOVEMENT_LIST =
                    // 1. Main query with joins
                    "SELECT " +
                            "r.RequestId, " +
                            "r.RequestStatus, " +
                            "r.SynchronizedStatus, " +
                            "r.WasChanged, " +
                            "r.SyncStatus, " +
                            "r.IsExported, " +
                            "gl.LValue StatusName, " +
                            "p.Serial_No, " +
                            "pt.POSType_Name, " +
                            "julianday(r.Date, 'localtime', 'start of day') Date, " +
                            "julianday(r.ExpectedDate, 'localtime', 'start of day') ExpectedDate, " +
                            "r.OrgstructureName, " +
                            "w.Name POSW_Name, " +
                            "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLNameFrom, " +
                            "CASE WHEN x.useRealName THEN ot.OLTradingName ELSE ot.OLName END OLNameTo, " +
                            "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
                            "p.Invent_No, " +
                            "o.OL_Id, " +
                            "ot.OL_Id, " +
                            "w.ExternalCode POSW_ExternalCode, " +
                            "ot.Ol_Code, " +
                            "o.Ol_Code, " +
                            "ifnull(cs.AcceptWithoutContract, 1) AS HasFlags, " +
                            "count(c.Ol_Id) AS DocsCount " +
                    //2. r table
                    "FROM " +
                    "( " +
                        "SELECT " +
                            "RequestId, " +
                            "RequestStatus, " +
                            "SynchronizedStatus, " +
                            "WasChanged, " +
                            "OrgstructureId, " +
                            "OrgstructureName, " +
                            "SyncStatus, " +
                            "Date, " +
                            "ExpectedDate, " +
                            "POSW_ID, " +
                            "Ol_IdFrom, " +
                            "Ol_IdTo, " +
                            "POS_Id, " +
                            "OrgstructureId, " +
                            "IsExported " +
                        "FROM tblPOSRequestForMovement_E " +
                        "UNION ALL " +
                        "SELECT " +
                            "RequestId, " +
                            "RequestStatus, " +
                            "SynchronizedStatus, " +
                            "WasChanged, " +
                            "OrgstructureId, " +
                            "OrgstructureName, " +
                            "SyncStatus, " +
                            "Date, " +
                            "ExpectedDate, " +
                            "POSW_ID, " +
                            "Ol_IdFrom, " +
                            "Ol_IdTo, " +
                            "POS_Id, " +
                            "OrgstructureId, " +
                            "IsExported " +
                        "FROM tblPOSRequestForMovement pr " +
                        "WHERE NOT EXISTS " +
                        "( " +
                            "SELECT 1 " +
                            "FROM tblPOSRequestForMovement_E e " +
                            "WHERE e.RequestId = pr.RequestId " +
                        ") " +
                    ") r " +
                    "LEFT JOIN tblPOSWarehouses w " +
                    "ON w.POSW_ID = r.POSW_ID " +
                    "LEFT JOIN tblOutlets o " +
                    "ON o.OL_Id = r.OL_IdFrom " +
                    "LEFT JOIN tblOutlets ot " +
                    "ON ot.OL_Id = r.OL_IdTo " +
                    "INNER JOIN tblPOS p " +
                    "ON p.POS_Id = r.POS_Id " +
                    "INNER JOIN tblPOSTypes pt " +
                    "ON pt.POSType_Id = p.POSType_Id " +
                    "INNER JOIN tblPOSGroups pg " +
                    "ON pt.POSGroup_Id = pg.POSGroup_Id " +
                    "LEFT JOIN tblPOSBrands pb " +
                    "ON pb.POSBrand_Id = p.POSBrand_Id " +
                    //flags
                    "LEFT JOIN tblOutletsCharacterOfSales ocs " +
                    "ON ocs.OL_Id = r.Ol_IdFrom " +
                    "LEFT JOIN tblCharacterOfSales cs " +
                    "ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
                    "LEFT JOIN tblPOSOutletContracts c " +
                    "ON c.Ol_Id = r.Ol_IdFrom AND c.EndDate >= julianday(CURRENT_DATE) " +
                    "INNER JOIN tblGlobalLookup gl " +
                        "ON gl.LKey == r.RequestStatus " +
                    "LEFT JOIN " +
                    "(" +
                            "SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName " +
                            "FROM tblPreferences " +
                            "WHERE Pref_Id IN(-15,-16) " +
                    ") x  " +

                    "WHERE gl.TableName = 'pos.tblRequestForMovement' AND gl.FieldName = 'RequestStatus' " +

                    "[search] " +
                    // external condition if exist
                    "[filter] " +
                    "GROUP BY r.RequestId " +
                    "ORDER BY [sort], r.RequestStatus ASC, r.OrgstructureName ASC";

    /**
     * Runs the status query as is; it has no placeholder to fill.
     */
    public static List<ListItemValueModel> getStatusFilter()
    {
        return FiltersDao.get().getListItemValueModels(GET_STATUS_FOR_FILTER).asList(ListItemValueModel::new);
    }

    /**
     * The context supplies the localized label that replaces [name] in the extra row for unknown
     * or missing org structures.
     */
    public static List<ListItemValueModel> getOrgstructureFilter(Context context)
    {
        return FiltersDao.get().getListItemValueModels(GET_ORG_STRUCTURE_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getPosTypeFilter()
    {
        return FiltersDao.get().getListItemValueModels(GET_POS_TYPES_FOR_FILTER).asList(ListItemValueModel::new);
    }

    /**
     * The localized label replaces [name] in the row for requests without a Date; that row's id is
     * '-1'.
     */
    public static List<ListItemValueModel> getAcceptanceDateFilter(Context context)
    {
        return FiltersDao.get().getListItemValueModels(GET_ACCEPTANCE_DATES_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    /**
     * The localized label replaces [name] in the row for requests without an ExpectedDate; that
     * row's id is '-1'.
     */
    public static List<ListItemValueModel> getExpectedDateFilter(Context context)
    {
        return FiltersDao.get().getListItemValueModels(GET_EXPECTED_DATES_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getPosBrandFilter(Context context)
    {
        return FiltersDao.get().getListItemValueModels(GET_POS_BRANDS_FOT_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    /**
     * The query has no [name] slot, so this getter passes it through unchanged.
     */
    public static List<ListItemValueModel> getSyncPointFilter(Context context)
    {
        return FiltersDao.get().getListItemValueModels(GET_SYNC_POINT_FOR_FILTER)
                .asList(ListItemValueModel::new);
    }

    /**
     * The SQL is built at once from filterState. Later changes to that state take effect only
     * after calling update on the returned command.
     */
    public static DbMovementListCmd getMovementList(RelocationFilterState filterState)
    {
        return new DbMovementListCmd(filterState);
    }

    /**
     * Sentinels meaning "nothing selected" for a filter. FAKE_STRING_ID also identifies the extra
     * filter rows built by the queries above; the extra date rows carry -1.
     */
    public static final int FAKE_INT_ID = Integer.MIN_VALUE;
    public static final String FAKE_STRING_ID = "FAKE_STRING_ID";
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative one, so it differs from the
     * -1 that picks the "no date" rows.
     */
    public static final double FAKE_DOUBLE_ID = Double.MIN_VALUE;

    /**
     * Rebuilds its SQL from the template on every update, so repeated updates replace the earlier
     * conditions instead of stacking them.
     */
    public static class DbMovementListCmd
    {
        /**
         * Set by the constructor through update, then replaced by each later update.
         */
        private String mSqlCmd;

        public DbMovementListCmd(RelocationFilterState state)
        {
            update(state);
        }

        public List<MovementModel> getItems()
        {
            // Runs the SQL as of the last update, so edits to the state object alone do not change
            // the result.
            return RelocationDao.get().getMovementModels(mSqlCmd);
        }

        public void update(RelocationFilterState state)
        {
            // Starting from the template drops whatever an earlier update inserted.
            StringBuilder builder = new StringBuilder(GET_RELOCATIONS_MOVEMENT_LIST);

            // Each index is looked up in the current builder right before its replacement. Indexes
            // taken up front would shift once an earlier replacement changed the text length.
            int sortOrderIndex = builder.indexOf("[sort]");
            // 6 is the length of "[sort]".
            builder.replace(sortOrderIndex, sortOrderIndex + 6, state.getSortOrder());

            int searchIndex = builder.indexOf("[search]");
            // 8 is the length of "[search]". The search text from state.getSearchFilter() is
            // matched against serial and inventory numbers, group name, outlet ids and codes of
            // both ends, warehouse code, and the source outlet's address and names.
            builder.replace(searchIndex, searchIndex + 8,
                    Utils.genSearchStr(new String[]{"p.Serial_No",
                    "p.Invent_No",
                    "pg.POSGroup_Name",
                    "o.OL_Id",
                    "ot.OL_Id",
                    "w.ExternalCode",
                    "o.Ol_Code",
                    "ot.Ol_Code",
                    "o.OLAddress",
                    "o.OLName",
                    "o.OLTradingName"},
                    state.getSearchFilter()));

            int filterStartIndex = builder.indexOf("[filter]");
            // 8 is the length of "[filter]".
            builder.replace(filterStartIndex, filterStartIndex + 8, getFilterStr(state));

            // Cached so that getItems can rerun the same query without rebuilding it.
            mSqlCmd = builder.toString();
        }

        /**
         * Each active filter appends an " AND ..." clause after the WHERE conditions. The result
         * is empty when no filter is set, which leaves the WHERE clause unchanged.
         */
        private String getFilterStr(RelocationFilterState filterState)
        {
            String filterStr = "";
            // getDefaultFilter(true) ties the subquery to the outer r.RequestId. For a user who is
            // neither M2 nor M3 it returns "", and then this option adds no condition at all.
            if (filterState.isOnlyUnConfirmed())
            {
                String defaultFilter = getDefaultFilter(true);
                if(!defaultFilter.isEmpty())
                    filterStr += "AND EXISTS (" + defaultFilter + ") ";
            }

            // The int id is concatenated as digits, for example status 4 gives " AND
            // r.RequestStatus = 4 ".
            if (filterState.getStatusId() != FAKE_INT_ID)
                filterStr += " AND r.RequestStatus = " + filterState.getStatusId() + " ";

            // A null or empty id means no org structure filter is applied.
            if (filterState.getOrgStructureId() != null && !filterState.getOrgStructureId().isEmpty())
            {
                // FAKE_STRING_ID comes from the extra org structure row, and this test mirrors
                // that row's EXISTS clause. Any other id is quoted with inner quotes doubled, so
                // ab'c becomes 'ab''c'.
                if(filterState.getOrgStructureId().equals(FAKE_STRING_ID))
                    filterStr += " AND (r.OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR r.OrgStructureID IS NULL) ";
                else
                    filterStr += " AND r.OrgStructureID = '" + filterState.getOrgStructureId().replace("'", "''") + "' ";
            }

            // FAKE_INT_ID means no POS type is selected; pt is the type joined through the
            // request's POS.
            if (filterState.getPosTypeId() != FAKE_INT_ID)
                filterStr += " AND pt.POSType_Id = " + filterState.getPosTypeId() +" ";

            // -1 comes from the extra '-1' row and selects requests with no ExpectedDate. Any
            // other value is compared with the day-normalized Julian day. Double.toString writes
            // values below 10^7 without an exponent, so a Julian day goes into the SQL as a plain
            // decimal.
            if (filterState.getExpectedDate() != FAKE_DOUBLE_ID)
            {
                if (filterState.getExpectedDate().equals(-1d))
                    filterStr += " AND r.ExpectedDate IS NULL ";
                else
                    filterStr += " AND julianday(r.ExpectedDate, 'localtime', 'start of day') = " + filterState.getExpectedDate() + " ";
            }

            // quotes are doubled so that names containing an apostrophe stay inside the SQL literal
            if (filterState.getPosBrand() != null && !filterState.getPosBrand().isEmpty())
                filterStr += " AND pb.POSBrand_Name = '" + filterState.getPosBrand().replace("'", "''") + "' ";

            // Same rules as the expected date filter, applied to r.Date and the acceptance date
            // rows.
            if (filterState.getAcceptanceDate() != FAKE_DOUBLE_ID)
            {
                if (filterState.getAcceptanceDate().equals(-1d))
                    filterStr += " AND r.Date IS NULL ";
                else
                    filterStr += " AND julianday(r.Date, 'localtime', 'start of day') = " + filterState.getAcceptanceDate() + " ";
            }

            // A null or FAKE_INT_ID sync point adds nothing. Otherwise the filter keeps requests
            // whose source outlet belongs to the chosen customer.
            if (filterState.getSyncPointId() != null && filterState.getSyncPointId() != FAKE_INT_ID)
                filterStr += " AND o.Cust_Id = " + filterState.getSyncPointId() + " ";

            return filterStr;
        }
    }

    /**
     * Yields a row for a request only when all of these hold: Status is 2 and SynchronizedStatus
     * equals RequestStatus. Its RequestStatus must be in the allowed list for its source outlet.
     * It must have a destination outlet, or no destination with SynchronizedStatus 1. The allowed
     * list is FULL_STATUSES when the outlet may work without a contract (missing setting counts as
     * 1) and has an active contract. It is WITS_OUT_DOCS_STATUSES when it may but has none, and
     * SHORT_STATUSES otherwise. [FOR_FILTER] can correlate lr to an outer alias r.
     */
    private final static String GET_DEFAULT_FILTER =
                    "SELECT 1 " +
                    "FROM (" +
                        "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_IdFrom, Ol_IdTo " +
                        "FROM tblPOSRequestForMovement_E " +
                        "UNION ALL " +
                        "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_IdFrom, Ol_IdTo " +
                        "FROM tblPOSRequestForMovement l " +
                        "WHERE NOT EXISTS(SELECT 1 FROM tblPOSRequestForMovement_E e WHERE e.RequestId = l.RequestId )" +
                    ") lr " +
                    "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = lr.Ol_IdFrom " +
                    "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
                    "LEFT JOIN tblPOSOutletContracts c ON lr.Ol_IdFrom = c.Ol_Id AND c.EndDate >= julianday(CURRENT_DATE) " +
                    "WHERE [FOR_FILTER] lr.Status = 2" +
                        " AND lr.SynchronizedStatus = lr.RequestStatus " +
                    "GROUP BY lr.RequestId " +
                    "HAVING (" +
                        "CASE WHEN ifnull(cs.AcceptWithoutContract, 1) " +
                        "THEN CASE WHEN count(c.Ol_Id) " +
                            "THEN lr.RequestStatus IN ([FULL_STATUSES]) " +
                            "ELSE lr.RequestStatus IN([WITS_OUT_DOCS_STATUSES]) " +
                            "END " +
                        "ELSE lr.RequestStatus IN([SHORT_STATUSES]) " +
                        "END" +
                    ") " +
                    "AND (lr.Ol_IdTo NOT NULL OR (lr.Ol_IdTo IS NULL AND lr.SynchronizedStatus == 1)) ";

    /**
     * Fills the status lists by user type and returns "" for users who are neither M2 nor M3. With
     * addRequestJoin true, the result uses the alias r and only works inside a query that defines
     * it, such as the main list query. With false, [FOR_FILTER] is dropped and the query checks
     * all requests.
     */
    public static String getDefaultFilter(boolean addRequestJoin)
    {
        String extCondition;

        // The combined M2-and-M3 check must come first, because the M2-only branch below would
        // otherwise catch such users too.
        if (RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M2)
                && RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M3))
        {
            // A user with both roles gets lists that hold the M2 statuses plus 10 in the two
            // contract-related lists.
            extCondition = GET_DEFAULT_FILTER
                    .replace("[FULL_STATUSES]", "1, 2, 4, 7, 8, 9, 10")
                    .replace("[WITS_OUT_DOCS_STATUSES]", "1, 2, 4, 8, 10")
                    .replace("[SHORT_STATUSES]", "1, 2, 7, 9");
        }
        else if (RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M2))
        {
            extCondition = GET_DEFAULT_FILTER
                    .replace("[FULL_STATUSES]", "1, 2, 4, 7, 8, 9")
                    .replace("[WITS_OUT_DOCS_STATUSES]", "1, 2, 4, 8")
                    .replace("[SHORT_STATUSES]", "1, 2, 7, 9");
        }
        else if (RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M3))
        {
            // SHORT_STATUSES becomes -1, so requests falling in that branch pass only if their
            // RequestStatus is -1.
            extCondition = GET_DEFAULT_FILTER
                    .replace("[FULL_STATUSES]", "8, 10")
                    .replace("[WITS_OUT_DOCS_STATUSES]", "8, 10")
                    .replace("[SHORT_STATUSES]", "-1");
        }
        else
            extCondition = "";

        // When the placeholder is removed, "WHERE lr.Status = 2" is left; the trailing AND in the
        // inserted text lets it precede that test.
        return extCondition.replace("[FOR_FILTER]", (addRequestJoin) ? "r.RequestId = lr.RequestId AND" : "");
    }

}
