/*
 * Builds the option lists for the territory filter dropdowns by taking fixed SQL templates,
 * replacing their bracketed placeholders with query fragments, and passing the finished SQL to
 * FiltersDao, which maps each row to a list item model. Every template selects the same column
 * aliases (FilterIntId, FilterStringId, FilterValue, plus FilterIsColored for the colored
 * variants), so one mapping path serves all filters. When limitToOutlets is true, [ol_ids_scope]
 * becomes a subquery or join on tmpOutletsIds, so that table must already hold the outlet ids
 * before any limited call. The B_MARS_MODE preference changes several fragments.
 */
package com.solroren.sw.general.territory.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;

import java.util.List;

/**
 * Contains filters for territory
 */
public class DbTerritoryFilters
{
    /**
     * GET NETWORK LIST FILTER
     */private static final String sGET_NETWORKS = "SELECT " +
            "'' FilterStringId" +
            ", Network_Name FilterValue" +
            ", Network_Id FilterIntId " +
            "FROM tblNetworks " +
            "WHERE Status!=9 " +
            "[ol_ids_scope] ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * GET NETWORK SEGMENTS FILTER
     */
    private static final String sGET_SEGMENTS = "SELECT " +
            "SegmentId FilterIntId" +
            ", '' FilterStringId" +
            ", SegmentName FilterValue " +
            "FROM tblOutletSegments " +
            "WHERE Status!=9 " +
            "[ol_ids_scope] ORDER BY FilterValue COLLATE LOCALIZED ";
    /**
     * GET TERRITORIES FILTER
     */
    private static final String sGET_TERRITORIES = "SELECT" +
            " sos.OrgStructureID FilterStringId" +
            ", os.Name" +
            " [nameFormat]" +
            " FilterValue" +
            ", 0 FilterIntId" +
            ", os.Delegated FilterIsColored" +
            " FROM tblMobileModuleUser u" +
            ", tblStaffOrganizationalStructureLinks ul" +
            ", tblStaffOrganizationalStructureLinks sos" +
            ", tblOrganizationalStructure os" +
            " LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = sos.OrgStructureID AND osl.IsMain" +
            " LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id" +
            " WHERE u.OrgStructureID=ul.OrgStructureID" +
            " AND ul.isMain" +
            " AND ul.Staff_id=sos.Staff_id" +
            " AND date('now', 'localtime') BETWEEN date(sos.StartDate) and ifnull(date(sos.EndDate),date('now','localtime'))" +
            " AND os.OrgStructureID=sos.OrgStructureID" +
            " [ol_ids_scope]" +
            " ORDER BY sos.IsMain DESC, FilterValue COLLATE LOCALIZED ";


    /**
     * Spliced in at [nameFormat] to append the main staff member's name in parentheses, e.g. LName
     * "Smith" with null FName and SName gives " (Smith )". When the LEFT JOINs find no main staff,
     * st.LName is null, the whole concatenation becomes null, and coalesce falls back to the
     * [staffName] text, which callers replace separately.
     */
    private final static String sSTAFF_NAME_FORMAT = " || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', '[staffName]') ";

    /**
     * GET FORMATS FILTER
     */
    private final static  String sGET_FORMATS = "SELECT Format_id FilterStringId, FormatName FilterValue, 0 FilterIntId FROM tblFormats " +
            "WHERE Status <> 9 " +
            "[ol_ids_scope] " +
            "ORDER BY FilterValue COLLATE LOCALIZED";

    /**
     * GET NETWORK TYPE FILTER
     */
    private final static String sGET_NETWORK_TYPES = "SELECT NetworkType_ID FilterStringId, NetworkTypeName FilterValue, 0 FilterIntId FROM tblNetworkTypes " +
            "WHERE Status <> 9 " +
            "[ol_ids_scope] " +
            "ORDER BY FilterValue COLLATE LOCALIZED";

    /**
     * GET PROMO LIST
     */
    private static final String SQL_PROMO = "SELECT pa.PromoActivities_ID FilterIntId, pa.Name FilterValue, '' FilterStringId, 1 sortOrder FROM tblPromoActivities pa " +
            "WHERE julianday('now','localtime') BETWEEN (pa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517), 0)) AND pa.DateTo " +
            "AND ([noOutletLimit] OR EXISTS(SELECT 1 FROM tblPromoActivityOutletMap m, tmpOutletsIds o WHERE m.PromoActivities_ID=pa.PromoActivities_ID AND m.Ol_id=o.Ol_id)) " +
            "ORDER BY pa.Name COLLATE LOCALIZED ";




    /**
     * GET STATUS FILTER
     */
    private final static String sGET_STATUS =
        "SELECT " +
                "(LKey) FilterIntId" +
                ", (LValue) FilterValue" +
                ",('') FilterStringId " +
                "FROM tblGlobalLookup " +
                "WHERE tablename LIKE 'tblOutlets' " +
                "AND fieldname LIKE 'status' " +
                "AND LKey <> 255 " +
                "[useNotActive] [ol_ids_scope] " +
                "ORDER BY lKey";

    /**
     * GET EXTERNAL FORMATS FILTER
     */
    private final static String sGET_EXTERNAL_FORMATS = "SELECT" +
            " ExternalFormat_ID FilterStringId" +
            ", ExternalFormatName FilterValue" +
            ", 0 FilterIntId " +
            "FROM tblNetworkExternalFormats " +
            "WHERE Status <> 9 " +
            "[ol_ids_scope] " +
            "ORDER BY FilterValue COLLATE LOCALIZED";

    // Utils

    private static List<ListItemValueModel> getListItemValueModelList(String sql)
    {
        // FiltersDao runs the SQL, and asList builds one ListItemValueModel per row through the
        // constructor reference.
        return FiltersDao.get().getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    /**
     * Same path as above, for queries that also select FilterIsColored (os.Delegated in the
     * territory and merchandiser queries).
     */
    private static List<ListItemValueModelColored> getListItemValueModelColoredList(String sql)
    {
        return FiltersDao.get().getListItemValueModelColoreds(sql).asList(ListItemValueModelColored::new);
    }

    public static List<ListItemValueModel> getNetworks(boolean limitToOutlets)
    {
        // The fragment starts with AND because it follows the existing Status!=9 condition; when
        // limited, it keeps only networks that at least one outlet in tmpOutletsIds belongs to.
        return getListItemValueModelList(sGET_NETWORKS.replace("[ol_ids_scope]", !limitToOutlets ? "" : "AND Network_Id IN " +
                "(SELECT o.Network_Id FROM tblOutlets o " +
                "INNER JOIN tmpOutletsIds i ON o.Ol_id = i.OL_Id)"));
    }

    public static List<ListItemValueModel> getSegments(boolean limitToOutlets)
    {
        // Segments are matched to outlets through tblOutletSegmentLinks rather than through a
        // column on tblOutlets.
        return getListItemValueModelList(sGET_SEGMENTS.replace("[ol_ids_scope]", !limitToOutlets ? "" :
                        "AND SegmentId IN (SELECT osl.SegmentId FROM tblOutletSegmentLinks osl " +
                                "WHERE osl.Ol_Id IN (SELECT OL_Id from tmpOutletsIds))"));
    }

    /**
     * Lists org structures linked to the staff whose main link matches the mobile user's org
     * structure, counting only links active today (a null EndDate counts as today), with main
     * links sorted first.
     */
    public static List<ListItemValueModelColored> getTerritories(boolean limitToOutlets, boolean withStaffName)
    {
        // Order matters: [staffName] appears only inside sSTAFF_NAME_FORMAT, so [nameFormat] must
        // be replaced first or the literal placeholder would stay in the SQL. Single quotes in the
        // vacancy label are doubled so the text stays a valid SQL string literal.
        return getListItemValueModelColoredList(sGET_TERRITORIES
                .replace("[ol_ids_scope]", !limitToOutlets ? "" : "AND os.OrgStructureID IN (SELECT oo.OrgStructureID FROM tblOutletOwners oo WHERE oo.Ol_Id IN (SELECT OL_Id from tmpOutletsIds))")
                .replace("[nameFormat]", withStaffName ? sSTAFF_NAME_FORMAT : "")
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ?
                        " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy)
                                .replace("'", "''") + ")"
                        : ""));
    }

    public static List<ListItemValueModel> getFormats(boolean limitToOutlets)
    {
        // Formats are matched to outlets through tblOutletFormats.
        return getListItemValueModelList(sGET_FORMATS.replace("[ol_ids_scope]",
            !limitToOutlets ? ""
                : "AND Format_id IN (SELECT f.Format_id FROM tblOutletFormats f WHERE f.Ol_id IN (SELECT OL_Id from tmpOutletsIds))"));
    }

    public static List<ListItemValueModel> getNetworkTypes(boolean limitToOutlets)
    {
        // In MARS mode the type comes from tblNetworkByNetworkTypes, otherwise from tblNetworks;
        // both are joined to tblOutlets on Network_Id and then to tmpOutletsIds.
        return getListItemValueModelList((sGET_NETWORK_TYPES.replace("[ol_ids_scope]",
            !limitToOutlets ? ""
                : "AND NetworkType_ID IN (SELECT nt.NetworkType_ID FROM " +
                (Preferences.getObj().B_MARS_MODE.get() ? "tblNetworkByNetworkTypes " : "tblNetworks ") +
                "nt INNER JOIN tblOutlets o ON o.Network_Id = nt.Network_id INNER JOIN tmpOutletsIds i ON o.Ol_id = i.OL_Id)")));
    }

    /**
     * A promo is listed from its DateFrom minus the value of preference 517 (or from DateFrom
     * itself when that row is missing) up to its DateTo.
     */
    public static List<ListItemValueModel> getPromoList(boolean limitToOutlets)
    {
        // The placeholder becomes an SQL boolean: 1 short-circuits the OR so that every promo in
        // its date window is listed, while 0 forces the EXISTS check against the outlet map and
        // tmpOutletsIds.
        return getListItemValueModelList(SQL_PROMO.replace("[noOutletLimit]", limitToOutlets ? "0" : "1"));
    }

    public static List<ListItemValueModel> getStatus(boolean limitToOutlets)
    {
        // In MARS mode, lookup key 9 is excluded as well as 255. When limited, only status keys
        // that some outlet in tmpOutletsIds actually has are kept.
        return getListItemValueModelList(sGET_STATUS.replace("[useNotActive]",
                Preferences.getObj().B_MARS_MODE.get() ? "AND LKey <> 9 " : "")
                .replace("[ol_ids_scope]", limitToOutlets ? "AND LKey IN (SELECT o.Status FROM " +
                        "tblOutlets o INNER JOIN tmpOutletsIds i ON o.Ol_id = i.OL_Id)" : ""
                ));
    }

    public static List<ListItemValueModel> getExternalFormats(boolean limitToOutlets)
    {
        // External formats are read directly from the outlets' ExternalFormat_ID column.
        return getListItemValueModelList(sGET_EXTERNAL_FORMATS.replace("[ol_ids_scope]",
                !limitToOutlets ? ""
                        : "AND ExternalFormat_ID IN (SELECT o.ExternalFormat_ID FROM tblOutlets o " +
                        " INNER JOIN tmpOutletsIds i ON o.Ol_id = i.OL_Id)"));
    }

    /**
     * Lists org structures that have at least one tblOutletCardH row. DISTINCT collapses the
     * duplicates that this inner join produces for each card. Here [ol_ids_scope] sits before
     * WHERE because its fragment is an extra join, not a condition.
     */
    private static final String SQL_MERCH_WITH_VISITS = "SELECT DISTINCT os.OrgStructureID FilterStringId," +
            " os.Name " +
            "|| coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', '[staffName]') " +
            " FilterValue, 0 FilterIntId, os.Delegated FilterIsColored " +
            "FROM tblOrganizationalStructure os " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID " +
            "AND osl.IsMain LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
            "INNER JOIN tblOutletCardH och ON och.OrgStructureID = os.OrgStructureID " +
            "[ol_ids_scope] " +
            "WHERE os.Status!=9 ORDER BY FilterValue COLLATE LOCALIZED ";

    public static List<ListItemValueModelColored> getMerchWithVisits(boolean limitToOutlets)
    {
        // The limiting join uses och.Ol_id, so only structures with cards for the listed outlets
        // remain; [staffName] gets the same MARS-mode vacancy fallback as in getTerritories.
        return getListItemValueModelColoredList(SQL_MERCH_WITH_VISITS
                .replace("[ol_ids_scope]", !limitToOutlets ? ""
                        : "INNER JOIN tmpOutletsIds i ON och.Ol_id = i.OL_Id ")
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ?
                        " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy)
                                .replace("'", "''") + ")"
                        : ""));
    }

    public static boolean hasMultipleTerritory(boolean limitToOutlets)
    {
        // Builds the same SQL as getTerritories with staff names always on; the name columns do
        // not change how many rows come back.
        String sql = sGET_TERRITORIES
                .replace("[ol_ids_scope]", !limitToOutlets ? ""
                        : "AND os.OrgStructureID IN (SELECT oo.OrgStructureID FROM tblOutletOwners oo WHERE oo.Ol_Id IN (SELECT OL_Id from tmpOutletsIds))")
                .replace("[nameFormat]", sSTAFF_NAME_FORMAT)
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ?
                        " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy)
                                .replace("'", "''") + ")"
                        : "");

        boolean result = false;
        // Try-with-resources closes the cursor even if a move call throws.
        try (Cursor c = MainDbProvider.query(sql)) {
            // moveToFirst fails on an empty result, and moveToNext succeeds only when a second row
            // exists. The result is therefore true exactly when there are two or more territories,
            // and the remaining rows are never read.
            if (c.moveToFirst() && c.moveToNext()) {
                result = true;
            }
        }
        return result;
    }
}
