/*
 * Builds and runs the SQLite queries behind a list of repair requests awaiting confirmation: the
 * main list with search, filters and sort, counts of unconfirmed requests for the user's roles,
 * the option lists for each filter, and saving status changes. Reads merge tblPOSRepairs_E with
 * tblPOSRepairs; a row in tblPOSRepairs_E stands in for the tblPOSRepairs row with the same id.
 * initTempTable fills tmpDisabledRequests with the ids the current role may see, and the main list
 * and most filter queries inner-join that table, so it has to run before them. Role checks go
 * through StatusMatrix, and most queries keep only requests whose warehouse is in the user's
 * org-structure subtree or that have no warehouse. DbRepairsListCmd holds one built list query and
 * rebuilds it from a RepairsListFilterStateHolder on each update.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation.db;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.repairs.RepairDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.repairs.RepairRequestModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.requests.repairs.confirmation.RepairsListFilterStateHolder;
import com.solroren.sw.supervisor.requests.repairs.confirmation.StatusMatrix;
import com.solroren.sw.supervisor.requests.repairs.confirmation.StatusMatrix.UserType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Static query helpers. The only state kept between calls is in the database (tmpDisabledRequests
 * and tblPOSRepairs_E) and in each DbRepairsListCmd's SQL string.
 */
@SuppressWarnings({"WeakerAccess", "UnusedReturnValue", "SameParameterValue"})
public class DbRepairsList {

    // Sentinel ids. FAKE_STRING_ID and FAKE_INT_ID mark the extra 'others' row in the filter
    // lists (the service centre and sync point lists' 'others' row carries -1). In getFilterStr,
    // FAKE_INT_ID also means no status, POS type, breakage, service centre or sync point filter.
    public static final String FAKE_STRING_ID = "FAKE_STRING_ID";
    // Double.MIN_VALUE is the smallest positive double, about 4.9E-324, not a negative value. It
    // means no acceptance date is chosen; the dates query's 'others' row carries -1.
    public static final double FAKE_DOUBLE_ID = Double.MIN_VALUE;
    // The outlet filter uses a different pair. getFilterStr treats an outlet id of Long.MIN_VALUE
    // as no filter and (long) FAKE_INT_ID as the 'others' row, which GET_OUTLETS_FOR_FILTER writes
    // into FilterStringId.
    public static final int FAKE_INT_ID = Integer.MIN_VALUE;

    /* Запрос для вывода списка заявок */
    private static final String GET_REPAIRS_LIST = "" +
            "SELECT " +
            "r.POSRepairs_Id, " +
            "r.Status, " +
            "r.SynchronizedStatus, " +
            "gl.LValue StatusName, " +
            "r.WasChanged, " +
            "p.Serial_No, " +
            "pt.POSType_Name, " +
            "r.POSRepairsDate, " +
            "os.name OrgStructureName, " +
            "sc.POSSC_Name ServiceCenterName, " +
            "(SELECT group_concat(POSBreakage_Name, ', ') FROM tblPOSBreakage WHERE POSBreakage_Id IN( SELECT POSBreakage_Id " +
            "FROM tblPOSRepairsBreakagesLinks WHERE r.POSRepairs_Id = POSRepairs_Id AND Status = 2 ) )" +
            "Breakages, " +
            "w.Name POSW_Name, " +
            "w.ExternalCode, " +
            "o.OLName OLLegalName, " +
            "o.OLTradingName, " +
            "p.Invent_No, " +
            "o.Ol_Id, " +
            "o.Ol_Code, " +
            "o.OLAddress " +
            "FROM " +
            "(SELECT POSRepairs_Id, Status, SynchronizedStatus, WasChanged, POSRepairsDate, POSSC_ID, OrgStructureID, POSW_ID, OL_Id, POS_Id, Cust_Id " +
            "FROM tblPOSRepairs_E " +
            "UNION ALL " +
            "SELECT POSRepairs_Id, Status, SynchronizedStatus, WasChanged, POSRepairsDate, POSSC_ID, OrgStructureID, pr.POSW_ID, OL_Id, POS_Id, Cust_Id " +
            "FROM tblPOSRepairs pr " +
            "WHERE NOT EXISTS( SELECT 1 " +
            "FROM tblPOSRepairs_E e " +
            "WHERE e.POSRepairs_Id = pr.POSRepairs_Id ) ) r " +
            "LEFT JOIN tblPOSServiceCentres sc ON sc.POSSC_ID = r.POSSC_ID " +
            "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = r.OrgStructureID " +
            "LEFT JOIN tblPOSWarehouses w ON w.POSW_ID = r.POSW_ID " +
            "LEFT JOIN tblOutlets o ON o.OL_Id = r.OL_Id " +
            "INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id " +
            "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id " +
            "INNER JOIN tblGlobalLookup gl ON gl.LKey == r.Status " +
            "INNER JOIN tmpDisabledRequests t ON t.POSRepairs_Id = r.POSRepairs_Id " +
            "WHERE " +
            "gl.TableName = 'pos.tblRepairs' " +
            "AND gl.FieldName = 'Status' " +
            "[search] [filter] " +
            "AND (r.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " OR r.POSW_ID IS NULL) " +
            "ORDER BY [sort] ";

    // Used for users with neither role. It takes only requests with RepairStatus 2 dated within
    // the last 30 days. date() yields a bare date and DATETIME a date plus time; both are text,
    // and the shorter text sorts first. A request dated on the cut-off day itself is therefore not
    // newer and is left out.
    private static final String GET_ENABLED_REPAIRS_FOR_FOR_VIEW = "SELECT POSRepairs_Id FROM ( SELECT POSRepairs_Id, RepairStatus, Status, " +
            "SynchronizedStatus, POSRepairsDate, SyncStatus FROM tblPOSRepairs )" +
            " WHERE RepairStatus == 2" +
            " AND date(POSRepairsDate) > DATETIME('now','-30 days') ";

    // Used for M2 users. It takes RepairStatus 2 requests that have a synchronized status in the
    // M2 list, are under 30 days old, or are new (Status 0). A new request must also have server
    // status 0, lie in the user's warehouses, and link to at least one breakage with NeedM2Approve
    // above 0. It reads only tblPOSRepairs, so local edits in tblPOSRepairs_E do not change who is
    // visible.
    private static final String GET_ENABLED_REPAIRS_FOR_M2 = "SELECT r.POSRepairs_Id " +
            "FROM " +
            "( SELECT POSRepairs_Id, RepairStatus, Status, " +
            "SynchronizedStatus, POSRepairsDate, SyncStatus FROM tblPOSRepairs ) r " +
            "WHERE r.RepairStatus == 2 AND " +
            "((r.SynchronizedStatus IN(14, 20) OR date(r.POSRepairsDate) > DATETIME('now','-30 days')) " +
            "OR ( Status = 0 AND r.POSRepairs_Id IN " +
            "( " +
            "SELECT nfm2.POSRepairs_Id FROM tblPOSRepairs nfm2 " +
            "INNER JOIN tblPOSRepairsBreakagesLinks bl ON nfm2.POSRepairs_Id = bl.POSRepairs_Id " +
            "INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id " +
            "WHERE nfm2.SynchronizedStatus = 0" +
            " AND (nfm2.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " OR nfm2.POSW_ID IS NULL) GROUP BY nfm2.POSRepairs_Id HAVING " +
            "max(b.NeedM2Approve) > 0" +
            ")) ) ";

    // Used for OS users. It uses the same RepairStatus and 30-day rules as the view query, plus
    // any request whose synchronized status is in the OS list, whatever its age.
    private static final String GET_ENABLED_REPAIRS_FOR_OS = "SELECT POSRepairs_Id FROM ( SELECT POSRepairs_Id, RepairStatus, Status, " +
            "SynchronizedStatus, POSRepairsDate, SyncStatus FROM tblPOSRepairs )" +
            " WHERE RepairStatus == 2" +
            " AND (SynchronizedStatus IN(2, 10, 11, 15, 17, 19, 22, 24) OR date(POSRepairsDate) > DATETIME('now','-30 days')) ";

    // Counts requests whose local status still equals the server status (SynchronizedStatus ==
    // Status) and that have SyncStatus 0, for the statuses filled into [statuses]. Edited rows
    // from tblPOSRepairs_E count whatever their warehouse. Only the tblPOSRepairs branch is
    // limited to the user's org-structure warehouses.
    private static final String GET_COUNT_OF_UNCONFIRMED_INCLUDE_TEMP_REQUESTS = "SELECT count(*) FROM (SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus " +
            "FROM tblPOSRepairs_E " +
            "UNION ALL " +
            "SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus " +
            "FROM tblPOSRepairs pr " +
            "WHERE NOT EXISTS( SELECT 1 " +
            "FROM tblPOSRepairs_E e " +
            "WHERE e.POSRepairs_Id = pr.POSRepairs_Id) AND " +
            "(pr.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " OR pr.POSW_ID IS NULL) ) " +
            "WHERE RepairStatus == 2 " +
            "AND SynchronizedStatus == Status " +
            "AND SyncStatus = 0 " +
            "AND Status IN([statuses]) ";

    // Counts the same as the include-temp count, but reads tblPOSRepairs alone, so pending local
    // edits are ignored and every counted row passes the warehouse restriction.
    private static final String GET_COUNT_OF_UNCONFIRMED_EXCLUDE_TEMP_REQUESTS = "SELECT count(*) FROM " +
            "(SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus " +
            "FROM tblPOSRepairs pr " +
            "WHERE (pr.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " OR pr.POSW_ID IS NULL) ) " +
            "WHERE RepairStatus == 2 " +
            "AND SynchronizedStatus == Status " +
            "AND SyncStatus = 0 " +
            "AND Status IN([statuses]) ";

    // Counts new requests (Status 0, unchanged, not yet sent) among the merged rows. GROUP BY
    // leaves one row per request, HAVING keeps those where at least one linked breakage has
    // NeedM2Approve above 0, and the outer count(*) counts those groups. A request with no
    // breakage links is dropped by the inner joins.
    private static final String GET_COUNT_OF_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES_INCLUDE_TEMP = "SELECT count(*) " +
            "FROM " +
            "( " +
            "SELECT max(b.NeedM2Approve) needApprove " +
            "FROM ( " +
            "SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus " +
            "FROM tblPOSRepairs_E " +
            "UNION ALL " +
            "SELECT p.POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus " +
            "FROM tblPOSRepairs p " +
            "WHERE NOT EXISTS( SELECT 1 " +
            "FROM tblPOSRepairs_E e " +
            "WHERE e.POSRepairs_Id = p.POSRepairs_Id ) " +
            "AND (p.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " OR p.POSW_ID IS NULL) " +
            ")r " +
            "INNER JOIN tblPOSRepairsBreakagesLinks bl ON r.POSRepairs_Id = bl.POSRepairs_Id " +
            "INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id " +
            "WHERE r.RepairStatus = 2 " +
            "AND r.SynchronizedStatus == r.Status " +
            "AND r.SyncStatus = 0 " +
            "AND r.Status = 0 " +
            "GROUP BY r.POSRepairs_Id " +
            "HAVING needApprove > 0 ) " +
            "";
    // Counts the same as the include-temp M2 count, but reads tblPOSRepairs alone, with the
    // warehouse restriction applied to every request.
    private static final String GET_COUNT_OF_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES_EXCLUDE_TEMP = "SELECT count(*) " +
            "FROM " +
            "( " +
            "SELECT max(b.NeedM2Approve) needApprove, r.RepairStatus, r.Status, r.SynchronizedStatus, r.SyncStatus " +
            "FROM tblPOSRepairs r " +
            "INNER JOIN tblPOSRepairsBreakagesLinks bl ON r.POSRepairs_Id = bl.POSRepairs_Id " +
            "INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id " +
            "WHERE r.RepairStatus = 2 " +
            "AND r.SynchronizedStatus == r.Status " +
            "AND r.SyncStatus = 0 " +
            "AND r.Status = 0 " +
            "AND (r.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " OR r.POSW_ID IS NULL) " +
            "GROUP BY r.POSRepairs_Id " +
            "HAVING needApprove > 0) " +
            "";

    // Gives the ids of merged requests still awaiting confirmation: unchanged (SynchronizedStatus
    // == Status) and not yet sent (SyncStatus 0). [statuses] takes the role's status list.
    // [new_status_query] is either empty or NEW_STATUS_QUERY, which sits inside the parentheses so
    // its OR widens only the status test.
    private static final String DEFAULT_FILTER = "SELECT POSRepairs_Id FROM ( SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus " +
            "FROM tblPOSRepairs_E " +
            "UNION ALL " +
            "SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus " +
            "FROM tblPOSRepairs p " +
            "WHERE NOT EXISTS( SELECT 1 " +
            "FROM tblPOSRepairs_E e " +
            "WHERE e.POSRepairs_Id = p.POSRepairs_Id ) ) " +
            "WHERE RepairStatus == 2 " +
            "AND SynchronizedStatus == Status " +
            "AND SyncStatus = 0 " +
            "AND (Status IN([statuses]) [new_status_query])";

    /* Запрос для получения данных для фильтра Статусы */
    private static final String GET_STATUS_FOR_FILTER = "SELECT DISTINCT LKey FilterIntId, '' FilterStringId, LValue FilterValue " +
            "FROM tblGlobalLookup gl " +
            "INNER JOIN (SELECT Status, POSW_ID FROM tblPOSRepairs p INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id) r ON gl.LKey = r.Status " +
            "WHERE TableName = 'pos.tblRepairs' AND FieldName = 'Status' " +
            "AND (r.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " OR r.POSW_ID IS NULL) " +
            "ORDER BY FilterValue COLLATE LOCALIZED ";

    // Lists org structures used by visible requests, each with FilterIntId -1 and its id in
    // FilterStringId. The 'others' row is added only when some request in tblPOSRepairs, visible
    // or not, has a null or unknown OrgStructureID. sortOrder 1 keeps that row after the named
    // ones, which sort by localized name.
    private static final String GET_ORG_STRUCTURE_FOR_FILTER = "SELECT -1 FilterIntId, os.OrgStructureID FilterStringId, Name FilterValue, 0 sortOrder FROM tblOrganizationalStructure os " +
            "INNER JOIN (SELECT DISTINCT OrgStructureID FROM tblPOSRepairs p INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id) r ON r.OrgStructureID = os.OrgStructureID " +
            "UNION ALL " +
            "SELECT -1 FilterIntId, '" + FAKE_STRING_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR OrgStructureID IS NULL) " +
            "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    // Lists only the POS types that belong to the POS of at least one visible request, with the
    // type id in FilterIntId.
    private static final String GET_POS_TYPES_FOR_FILTER = "SELECT types.POSType_Id FilterIntId, '' FilterStringId, POSType_Name FilterValue FROM tblPOSTypes types " +
            "INNER JOIN (" +
            "SELECT DISTINCT pt.POSType_Id " +
            "FROM tblPOSRepairs r INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id " +
            "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id " +
            "INNER JOIN tmpDisabledRequests t ON r.POSRepairs_Id = t.POSRepairs_Id " +
            ") usedTypes ON usedTypes.POSType_Id = types.POSType_Id ORDER BY FilterValue COLLATE LOCALIZED ";

    // Lists distinct breakages linked to any visible request. Unlike the list's Breakages column,
    // it does not check link Status, so every linked breakage appears.
    private static final String GET_BREAKAGES_FOR_FILTER = "SELECT DISTINCT b.POSBreakage_Id FilterIntId, '' FilterStringId, b.POSBreakage_Name FilterValue " +
            "FROM tblPOSRepairsBreakagesLinks bl " +
            "INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id " +
            "INNER JOIN tmpDisabledRequests t ON t.POSRepairs_Id = bl.POSRepairs_Id " +
            "ORDER BY FilterValue COLLATE LOCALIZED ";

    // Lists warehouses of visible requests that are also in the user's org-structure subtree. The
    // 'others' row appears when some request has a null warehouse or one missing from
    // tblPOSWarehouses.
    private static final String GET_WAREHOUSES_FOR_FILTER = "SELECT -1 FilterIntId, w.POSW_ID FilterStringId, Name FilterValue, 0 sortOrder FROM tblPOSWarehouses w " +
            "INNER JOIN (SELECT DISTINCT POSW_ID FROM tblPOSRepairs p INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id) r ON w.POSW_ID = r.POSW_ID " +
            "WHERE w.POSW_ID IN( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " UNION ALL " +
            "SELECT -1 FilterIntId, '" + FAKE_STRING_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE POSW_ID NOT IN(SELECT POSW_ID FROM tblPOSWarehouses) OR POSW_ID IS NULL) " +
            "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    // The subquery x is an aggregate without GROUP BY, so it always yields exactly one row, and
    // the LEFT JOIN with no ON attaches it to every outlet. useRealName counts rows where
    // preference -15 has value '1'. Zero or NULL (no preference rows) picks OLName; a nonzero
    // count picks OLTradingName. The 'others' row puts FAKE_INT_ID, unquoted, into FilterStringId.
    private static final String GET_OUTLETS_FOR_FILTER = "SELECT -1 FilterIntId, o.OL_Id FilterStringId, CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END FilterValue, 0 sortOrder FROM tblOutlets o " +
            "INNER JOIN (SELECT DISTINCT OL_Id FROM tblPOSRepairs p INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id) r ON o.OL_Id = r.OL_Id " +
            "LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
            " UNION ALL " +
            "SELECT -1 FilterIntId, " + FAKE_INT_ID + " FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE OL_Id NOT IN(SELECT OL_Id FROM tblOutlets) OR OL_Id IS NULL) " +
            "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    // Service centres carry their id in FilterIntId. The 'others' row carries -1, which
    // getFilterStr turns into the missing-centre condition.
    private static final String GET_SERVICE_CENTER_FOR_FILTER = "SELECT sc.POSSC_ID FilterIntId, '' FilterStringId, sc.POSSC_Name FilterValue, 0 sortOrder FROM tblPOSServiceCentres sc " +
            "INNER JOIN (SELECT DISTINCT POSSC_ID FROM tblPOSRepairs p INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id) r ON sc.POSSC_ID = r.POSSC_ID " +
            "UNION ALL " +
            "SELECT -1 FilterIntId, '' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE POSSC_ID NOT IN(SELECT POSSC_ID FROM tblPOSServiceCentres) OR POSSC_ID IS NULL) " +
            "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    // Sync points are customers of visible requests, with Cust_Id in FilterIntId. The 'others' row
    // is -1 when a request has a null or unknown Cust_Id.
    private static final String GET_SYNC_POINT_FOR_FILTER = "SELECT c.Cust_Id FilterIntId, '' FilterStringId, c.Cust_Name FilterValue, 0 sortOrder FROM tblCustomers c " +
            "INNER JOIN (SELECT DISTINCT Cust_id FROM tblPOSRepairs p INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id) r ON c.Cust_Id = r.Cust_id " +
            "UNION ALL " +
            "SELECT -1 FilterIntId, '' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE Cust_Id NOT IN(SELECT Cust_Id FROM tblCustomers) OR Cust_id IS NULL) " +
            "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    // Dates are collapsed to the start of the local day, giving one entry per day. The id is that
    // Julian day as text and the label is formatted dd.mm.yyyy. getFilterStr reduces the request's
    // date to a local start of day and compares it with that id.
    private static final String GET_ACCEPTANCE_DATES_FOR_FILTER = "SELECT -1 FilterIntId, CAST(POSRepairsDate AS TEXT) FilterStringId, strftime('%d.%m.%Y', POSRepairsDate) FilterValue, 0 sortOrder FROM " +
            "(SELECT DISTINCT julianday(POSRepairsDate, 'localtime', 'start of day') POSRepairsDate " +
            "FROM tblPOSRepairs p INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id " +
            "WHERE POSRepairsDate NOT NULL " +
            "ORDER BY POSRepairsDate ASC) " +
            "UNION ALL " +
            "SELECT -1 FilterIntId, '-1' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE POSRepairsDate IS NULL) " +
            "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /* Запрос для вывода имён статусов */
    private static final String GET_NAMES_FOR_STATUSES = "SELECT LKey, LValue " +
            "FROM ([statuses]) a " +
            "INNER JOIN tblGlobalLookup gl ON gl.LKey == a.Status " +
            "WHERE gl.TableName = 'pos.tblRepairs' AND gl.FieldName = 'Status' ";

    // For each id filled into [REPAIR_IDS] that is in the user's warehouses or has none, returns
    // the highest NeedM2Approve among its breakages. Ids with no breakage links give no row.
    private static final String GET_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES = "SELECT r.POSRepairs_Id, max(b.NeedM2Approve) " +
            "FROM tblPOSRepairs r " +
            "INNER JOIN tblPOSRepairsBreakagesLinks bl ON r.POSRepairs_Id = bl.POSRepairs_Id " +
            "INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id " +
            "WHERE r.POSRepairs_Id IN ([REPAIR_IDS]) " +
            "AND (r.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " OR r.POSW_ID IS NULL) " +
            "GROUP BY r.POSRepairs_Id ";
    /* Запрос для сохранения статуса заявок в таблицу изменений tblPOSRepairs_E */
    private static final String SET_TEMP_STATUS_CHANGES = "" +
            "REPLACE INTO tblPOSRepairs_E ( POSRepairs_Id, POSRepairsDate, OL_Id, POSW_ID, POS_Id, DateRepairEnd, Comment, " +
            "DateConfirm, Status, Dlm, WasChanged, IsFalseAlarm, NeedM2Approve, ModelCorrection," +
            " SerialNumberCorrection, ReleaseDateCorrection, RepairStatus, SPComment, Cust_id," +
            " OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus, SyncStatus," +
            " SyncSessNo) " +
            "SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POSW_ID, POS_Id, DateRepairEnd, [Comment], " +
            "DateConfirm, [status], [Dlm], 1, IsFalseAlarm, NeedM2Approve, ModelCorrection," +
            " SerialNumberCorrection, ReleaseDateCorrection, RepairStatus," +
            " SPComment, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, " +
            "SynchronizedStatus, [sync], SyncSessNo " +
            "FROM tblPOSRepairs_E r WHERE POSRepairs_Id IN ([REPAIR_IDS])" +
            "UNION ALL " +
            "SELECT r.POSRepairs_Id, r.POSRepairsDate, r.OL_Id, r.POSW_ID, r.POS_Id, r.DateRepairEnd, [Comment], " +
            "r.DateConfirm, [status], [Dlm], 1, r.IsFalseAlarm, r.NeedM2Approve, r.ModelCorrection," +
            " r.SerialNumberCorrection, r.ReleaseDateCorrection, r.RepairStatus," +
            "r.SPComment, r.Cust_id, r.OrgStructureID, r.POSSC_ID, r.FBG1, r.FD4, r.FB1, r.IsDiagnostic," +
            " r.SynchronizedStatus, [sync], r.SyncSessNo " +
            "FROM tblPOSRepairs r LEFT JOIN tblPOSRepairs_E e ON r.POSRepairs_Id = e.POSRepairs_Id " +
            "WHERE e.POSRepairs_Id IS NULL AND r.POSRepairs_Id IN ([REPAIR_IDS])";
    /* Временная таблица с отключенными заявками */
    private static final String MAKE_TEMP_TABLE_WITH_DISABLED_REQUESTS = "CREATE TABLE IF NOT EXISTS tmpDisabledRequests (POSRepairs_Id INTEGER PRIMARY KEY NOT NULL)";
    // Clears the rows but keeps the table, so initTempTable can refill it.
    private static final String REMOVE_TEMP_DISABLED_REQUESTS = "DELETE FROM tmpDisabledRequests";
    // Returns one row per user type linked to each mobile user's org structure, so several types,
    // including repeats, can come back.
    private static final String GET_USER_TYPES = "SELECT os.UserType_id FROM tblMobileModuleUser mu INNER JOIN tblOrganizationalStructureUserTypes os ON os.OrgStructureID = mu.OrgStructureID ";
    // Spliced after Status IN(...) in DEFAULT_FILTER. It adds new requests (Status 0) with server
    // status 0 in the user's warehouses where at least one breakage needs M2 approval.
    // r.POSRepairs_Id has no r inside DEFAULT_FILTER itself, so this text only works inside a
    // query whose request table is aliased r, as GET_REPAIRS_LIST is.
    private static final String NEW_STATUS_QUERY = "OR ( Status = 0 AND r.POSRepairs_Id IN ( " +
            "SELECT nfm2.POSRepairs_Id FROM tblPOSRepairs nfm2 " +
            "INNER JOIN tblPOSRepairsBreakagesLinks bl ON nfm2.POSRepairs_Id = bl.POSRepairs_Id " +
            "INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id " +
            "WHERE nfm2.SynchronizedStatus = 0 AND (nfm2.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) " +
            " OR nfm2.POSW_ID IS NULL) GROUP BY nfm2.POSRepairs_Id HAVING " +
            "max(b.NeedM2Approve) > 0" +
            ")) ";

    // The same warehouse-by-org-structure subquery that the queries above spell out inline. It
    // gives the warehouses of the user's org structures and all their descendants.
    private static final String PART_FOR_WAREHOUSES_BY_ORGSTRUCURE = "( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN (" +
            " WITH RECURSIVE " +
            "   ra AS ( " +
            "       SELECT os.OrgStructureID, os.ParentId " +
            "       FROM tblOrganizationalStructure os " +
            "       WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) " +
            "       UNION ALL " +
            "       SELECT s.OrgStructureID, s.ParentId " +
            "       FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID " +
            ") " +
            "SELECT ra.OrgStructureID FROM ra ) ) ";

    // The SQL is built once here from the state holder. Later changes to the holder take effect
    // only after calling update on the returned command.
    public static DbRepairsListCmd getRepairsList(RepairsListFilterStateHolder stateHolder) {
        return new DbRepairsListCmd(stateHolder);
    }

    // Загрузка локализованных имён для переданных статусов заявок
    public static SparseArray<String> getStatusModel(Integer[] statusesList) {
        // Builds a literal table, one row per status. For example, {14, 20} gives "SELECT 14
        // Status UNION SELECT 20 Status ". UNION drops repeated statuses. An empty array leaves
        // the FROM clause empty, so the array must hold at least one status.
        StringBuilder querySb = new StringBuilder();
        for (int status : statusesList) {
            if (querySb.length() > 0) querySb.append("UNION ");
            querySb.append("SELECT ").append(status).append(" Status ");
        }

        SparseArray<String> statuses = new SparseArray<>();
        // Statuses with no label in tblGlobalLookup drop out of the inner join and are absent from
        // the result.
        Cursor cursor = MainDbProvider.query(GET_NAMES_FOR_STATUSES.replace("[statuses]", querySb.toString()));
        try {
            // SparseArray.append also accepts keys that arrive out of order, so the query needs no
            // ORDER BY.
            while (cursor.moveToNext())
                statuses.append(cursor.getInt(0), cursor.getString(1));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return statuses;
    }

    // Sums one or two count queries, chosen by role. excludeTempRequests reads tblPOSRepairs
    // alone, ignoring unsent local edits. Otherwise edited rows in tblPOSRepairs_E are counted in
    // their current state.
    public static int getCountOfUnconfirmedRepairs(boolean excludeTempRequests) {
        String query;
        if (excludeTempRequests)
            query = GET_COUNT_OF_UNCONFIRMED_EXCLUDE_TEMP_REQUESTS;
        else
            query = GET_COUNT_OF_UNCONFIRMED_INCLUDE_TEMP_REQUESTS;

        boolean userM2 = StatusMatrix.getInstance().checkIfUserIs(UserType.M2);
        String M2BreakagesNeedApprovedQuery;
        if (excludeTempRequests)
            M2BreakagesNeedApprovedQuery = GET_COUNT_OF_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES_EXCLUDE_TEMP;
        else
            M2BreakagesNeedApprovedQuery = GET_COUNT_OF_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES_INCLUDE_TEMP;
        // A user with both roles gets both status lists plus the M2 approval count. An M2-only
        // user gets the M2 list plus that count. An OS-only user gets only the OS list, and a user
        // with neither role gets a constant 0.
        if (userM2 && StatusMatrix.getInstance().checkIfUserIs(UserType.OS))
            query = query.replace("[statuses]", "14, 20, 2, 10, 11, 15, 17, 19, 22, 24") + " UNION ALL " + M2BreakagesNeedApprovedQuery;
        else if (StatusMatrix.getInstance().checkIfUserIs(UserType.M2))
            query = query.replace("[statuses]", "14, 20") + " UNION ALL " + M2BreakagesNeedApprovedQuery;
        else if (StatusMatrix.getInstance().checkIfUserIs(UserType.OS))
            query = query.replace("[statuses]", "2, 10, 11, 15, 17, 19, 22, 24");
        else
            query = "SELECT 0";

        // Each UNION ALL branch returns one count row, so the loop adds them. For example, 3
        // unconfirmed requests and 2 new ones needing approval give rows 3 and 2, so the result is
        // 5.
        int res = 0;
        Cursor cursor = MainDbProvider.query(query);
        try {
            while (cursor.moveToNext()) {
                res += cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    // Passing "r.Comment" copies the current comment column, so the comment stays as it is.
    public static int saveStatusChanges(Long[] reqNumbers, int newStatusId) {
        return saveStatusChanges(reqNumbers, newStatusId, "r.Comment");
    }

    // commentField is raw SQL placed in both SELECT branches of SET_TEMP_STATUS_CHANGES, where the
    // source table is aliased r. A column reference works as is, but literal text must be a quoted
    // SQL string. Returns how many requests got the new status.
    public static int saveStatusChanges(Long[] reqNumbers, int newStatusId, String commentField) {

        //проверка на изменяемость заявок
        String selStatuses = StringUtils.join(reqNumbers, ',');
        // Maps each id to its server-side SynchronizedStatus. Ids absent from tblPOSRepairs never
        // enter the map, so they are neither written nor counted.
        HashMap<Long, Integer> longStatusHashMap = new HashMap<>();
        Cursor cursor = MainDbProvider.query("SELECT POSRepairs_Id, SynchronizedStatus FROM tblPOSRepairs WHERE POSRepairs_Id IN (" + selStatuses + ")");
        try {
            while (cursor.moveToNext()) {
                longStatusHashMap.put(cursor.getLong(0), cursor.getInt(1));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        final StringBuilder allowedReqNumbers = new StringBuilder();
        final StringBuilder blockedReqNumbers = new StringBuilder();
        int allowedReqNumbersCount = 0;
        String commaSeparator = ", ";
        StatusMatrix instance = StatusMatrix.getInstance();
        // Permission is judged from the synchronized status, not the locally edited Status. Each
        // id lands in exactly one of the two lists.
        for (Long reqIt : longStatusHashMap.keySet()) {
            if (instance.canChangeStatus(longStatusHashMap.get(reqIt), newStatusId)) {
                if (allowedReqNumbers.length() > 0)
                    allowedReqNumbers.append(commaSeparator);
                allowedReqNumbers.append(reqIt);
                allowedReqNumbersCount++;
            } else {
                if (blockedReqNumbers.length() > 0)
                    blockedReqNumbers.append(commaSeparator);
                blockedReqNumbers.append(reqIt);
            }
        }
        // Allowed ids get the new status, SyncStatus 1, WasChanged 1 and Dlm set to the current
        // time as a Julian day. Blocked ids are also written to tblPOSRepairs_E, with the status
        // reset to SynchronizedStatus, SyncStatus 0 and the source row's Dlm. The first SELECT
        // branch copies an id's existing edited row; the second copies base rows that have none.
        final String SET_TEMP_STATUS_CHANGES_FOR_ALLOWED_ITEMS = SET_TEMP_STATUS_CHANGES.replace("[REPAIR_IDS]", allowedReqNumbers.toString()).replace("[status]", String.valueOf(newStatusId)).replace("[sync]", String.valueOf(1)).replace("[Comment]", commentField).replace("[Dlm]", String.valueOf(JulianDay.dateToJulianDay(Calendar.getInstance())));
        final String SET_TEMP_STATUS_CHANGES_FOR_BLOCKED_ITEMS = SET_TEMP_STATUS_CHANGES.replace("[REPAIR_IDS]", blockedReqNumbers.toString()).replace("[status]", "r.SynchronizedStatus").replace("[sync]", String.valueOf(0)).replace("[Comment]", commentField).replace("[Dlm]", "r.Dlm");

        // The two id lists never overlap, so the order of the two statements does not change the
        // result. Both run inside one MainDbProvider.runInTransaction call.
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execSQL(SET_TEMP_STATUS_CHANGES_FOR_ALLOWED_ITEMS);
            MainDbProvider.execSQL(SET_TEMP_STATUS_CHANGES_FOR_BLOCKED_ITEMS);
        });
        // Blocked requests are not counted. For example, three ids with two allowed return 2.
        return allowedReqNumbersCount;
    }

    // Maps user type ids from the database to roles. Ids not listed are skipped. Repeats survive:
    // types 1 and 19 together yield M2 twice.
    public static UserType[] getCurrentUserTypes() {
        ArrayList<UserType> typesList = new ArrayList<>();
        Cursor cursor = MainDbProvider.query(GET_USER_TYPES);
        try {
            while (cursor.moveToNext()) {
                int userTypeInt = cursor.getInt(0);
                // идентификаторы типов пользователей, соответствующие ролям M2 и OS
                switch (userTypeInt) {
                    case 1:
                    case 43:
                    case 19:
                        typesList.add(UserType.M2);
                        break;
                    case 20:
                        typesList.add(UserType.OS);
                        break;
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return typesList.toArray(new UserType[typesList.size()]);
    }


    // keySet().toString() gives text such as "[5, 8]". Stripping the brackets leaves "5, 8" for
    // the IN list. The same map is updated in place and returned. Entries are only ever set to
    // true, never to false. An id is skipped when it is outside the user's warehouses or has no
    // breakages.
    public static HashMap<Long, Boolean> markRepairsWithBreakagesNeedM2Approved(HashMap<Long, Boolean> longStatusHashMap) {
        String selStatuses = longStatusHashMap.keySet().toString();
        final String query = DbRepairsList.GET_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES.replace("[REPAIR_IDS]", selStatuses.substring(1, selStatuses.length() - 1));
        Cursor cursor = MainDbProvider.query(query);
        try {
            while (cursor.moveToNext()) {
                // Column 1 is max(NeedM2Approve) for the request, so one breakage needing approval
                // is enough.
                if (cursor.getShort(1) > 0)//need NeedM2Approve = 1
                    longStatusHashMap.put(cursor.getLong(0), true);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return longStatusHashMap;
    }

    public static List<ListItemValueModel> getStatusFilter() {
        // Each row's FilterIntId, FilterStringId and FilterValue columns become one
        // ListItemValueModel. Only statuses used by visible requests in the user's warehouses, or
        // with no warehouse, are listed.
        return FiltersDao.get().getListItemValueModels(GET_STATUS_FOR_FILTER).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getOrgstructureFilter(Context context) {
        // [name] becomes the localized label of the 'others' row. The same replacement is made in
        // the other getters that take a Context.
        final String query = GET_ORG_STRUCTURE_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getPosTypeFilter() {
        return FiltersDao.get().getListItemValueModels(GET_POS_TYPES_FOR_FILTER).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getAcceptanceDateFilter(Context context) {
        // The 'others' row here has id '-1', which getFilterStr maps to requests with no date.
        final String query = GET_ACCEPTANCE_DATES_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getBreakagesFilter() {
        return FiltersDao.get().getListItemValueModels(GET_BREAKAGES_FOR_FILTER).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getWarehousesFilter(Context context) {
        // Only warehouses in the user's org-structure subtree are offered, plus the 'others' row
        // when it applies.
        final String query = GET_WAREHOUSES_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getOutletsFilter(Context context) {
        // Outlet labels follow the stored preference for trading or legal names.
        final String query = GET_OUTLETS_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getServiceCenterFilter(Context context) {
        // The 'others' row carries id -1 in FilterIntId.
        final String query = GET_SERVICE_CENTER_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getSyncPointFilter(Context context) {
        // The 'others' row carries id -1 in FilterIntId, as for service centres.
        final String query = GET_SYNC_POINT_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    // Rebuilds the set of ids the current role may see. The main list, and every filter query
    // except the org-structure 'others' check, join this table. Call it before building or running
    // those queries, and again after roles or data change.
    public static void initTempTable() {
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execSQL(MAKE_TEMP_TABLE_WITH_DISABLED_REQUESTS);
            // Clears the ids from any earlier call, so the set matches the current roles only.
            removeTempTableData();
            // With both roles the two sets are merged with UNION, which removes ids found in both.
            // The table's POSRepairs_Id is a PRIMARY KEY and would reject a repeat.
            if (StatusMatrix.getInstance().checkIfUserIs(UserType.M2)
                    && StatusMatrix.getInstance().checkIfUserIs(UserType.OS)) {
                MainDbProvider.execSQL("INSERT INTO tmpDisabledRequests SELECT POSRepairs_Id FROM (" +
                        GET_ENABLED_REPAIRS_FOR_M2
                                + " UNION " +
                        GET_ENABLED_REPAIRS_FOR_OS + ")");
            } else if (StatusMatrix.getInstance().checkIfUserIs(UserType.M2)) {
                MainDbProvider.execSQL("INSERT INTO tmpDisabledRequests " +
                        GET_ENABLED_REPAIRS_FOR_M2);
            } else if (StatusMatrix.getInstance().checkIfUserIs(UserType.OS))
                MainDbProvider.execSQL("INSERT INTO tmpDisabledRequests " +
                        GET_ENABLED_REPAIRS_FOR_OS);
            else
                MainDbProvider.execSQL("INSERT INTO tmpDisabledRequests " +
                        GET_ENABLED_REPAIRS_FOR_FOR_VIEW);
        });
    }

    // Public, and also called inside initTempTable's transaction before the refill.
    public static void removeTempTableData() {
        MainDbProvider.execSQL(REMOVE_TEMP_DISABLED_REQUESTS);
    }

    // Wraps one fully built list query. The SQL is fixed between update calls, while getItems
    // re-runs it on each call.
    public static class DbRepairsListCmd {

        /**
         * Complete SQL, including sort, search and filter text, from the last update.
         */
        private String mSqlCmd;

        private DbRepairsListCmd(RepairsListFilterStateHolder stateHolder) {
            update(stateHolder);
        }

        /**
         * Rows come from the database at call time, so they reflect the current
         * tmpDisabledRequests and tblPOSRepairs_E contents.
         */
        public List<RepairRequestModel> getItems() {
            return RepairDao.get().getRepairRequestModels(mSqlCmd);
        }

        /**
         * The three placeholders are replaced one at a time. Each index is looked up after the
         * previous replacement, so changes in length do not shift later positions. Each
         * placeholder appears once in GET_REPAIRS_LIST.
         */
        public void update(RepairsListFilterStateHolder stateHolder) {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(GET_REPAIRS_LIST);
            final int SORT_IDX = sqlBuilder.indexOf("[sort]");
            // The sort text follows ORDER BY as raw SQL, so it must be a non-empty list of valid
            // order terms.
            sqlBuilder.replace(SORT_IDX, SORT_IDX + "[sort]".length(), stateHolder.getSortOrder());

            final int SEARCH_IDX = sqlBuilder.indexOf("[search]");
            // Columns searched by the free-text filter, all from tables already joined in
            // GET_REPAIRS_LIST.
            String searchFields[] = {
                    "p.Invent_No",
                    "pt.POSType_Name",
                    "o.Ol_Code",
                    "o.OLAddress",
                    "o.OLName",
                    "o.OLTradingName",
                    "p.Serial_No",
                    "o.Ol_Id",
                    "w.ExternalCode"
            };
            // The search text lands right after the fixed status condition, so it must be empty or
            // begin with AND.
            String searchFilterStr = Utils.genSearchStr(searchFields, stateHolder.getSearchFilter());
            sqlBuilder.replace(SEARCH_IDX, SEARCH_IDX + "[search]".length(), searchFilterStr);

            final int FILTER_IDX = sqlBuilder.indexOf("[filter]");
            // The filter text is a run of " AND ..." clauses, or empty when nothing is selected.
            sqlBuilder.replace(FILTER_IDX, FILTER_IDX + "[filter]".length(), getFilterStr(stateHolder));
            mSqlCmd = sqlBuilder.toString();
        }

        /**
         * Each selected filter adds one clause, and all clauses combine with AND. Sentinel values
         * (FAKE_INT_ID, FAKE_DOUBLE_ID, null or empty ids, Long.MIN_VALUE for outlets) mean no
         * filter.
         */
        private String getFilterStr(RepairsListFilterStateHolder stateHolder) {
            String filterStr = "";

            // Limits the list to ids from DEFAULT_FILTER for the role's statuses. Only M2 roles
            // add the new-request approval rule. A user with neither role gets no clause, so this
            // option changes nothing for them.
            if (stateHolder.isOnlyUnConfirmed()) {
                if (StatusMatrix.getInstance().checkIfUserIs(UserType.M2)
                        && StatusMatrix.getInstance().checkIfUserIs(UserType.OS))
                    filterStr += " AND r.POSRepairs_Id IN ( " + DEFAULT_FILTER
                            .replace("[statuses]", "14, 20, 2, 10, 11, 15, 17, 19, 22, 24")
                            .replace("[new_status_query]", NEW_STATUS_QUERY) + ") ";
                else if (StatusMatrix.getInstance().checkIfUserIs(UserType.M2))
                    filterStr += " AND r.POSRepairs_Id IN ( " + DEFAULT_FILTER
                            .replace("[statuses]", "14, 20")
                            .replace("[new_status_query]", NEW_STATUS_QUERY) + ") ";
                else if (StatusMatrix.getInstance().checkIfUserIs(UserType.OS))
                    filterStr += " AND r.POSRepairs_Id IN ( " + DEFAULT_FILTER
                            .replace("[statuses]", "2, 10, 11, 15, 17, 19, 22, 24")
                            .replace("[new_status_query]", "") + ") ";
            }
            // Status ids are integers, so they go in unquoted.
            if (stateHolder.getStatusId() != FAKE_INT_ID) filterStr += " AND r.Status = " + stateHolder.getStatusId() + " ";

            // An id of FAKE_STRING_ID selects requests whose org structure is null or unknown. Any
            // other id is quoted with single quotes doubled, so ab'c becomes 'ab''c'.
            if (stateHolder.getOrgStructureId() != null && !stateHolder.getOrgStructureId().isEmpty()) {
                if (stateHolder.getOrgStructureId().equals(FAKE_STRING_ID))
                    filterStr += " AND (r.OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR r.OrgStructureID IS NULL) ";
                else
                    filterStr += " AND r.OrgStructureID = '" + stateHolder.getOrgStructureId().replace("'", "''") + "' ";
            }
            // Filters on the joined POS type, so requests whose POS has no type are already gone
            // from the join.
            if (stateHolder.getPosTypeId() != FAKE_INT_ID) filterStr += " AND pt.POSType_Id = " + stateHolder.getPosTypeId() + " ";
            // -1 selects requests with no date. Any other value is matched against the request
            // date reduced to local start of day as a Julian day, the same form
            // GET_ACCEPTANCE_DATES_FOR_FILTER uses for its ids.
            if (stateHolder.getAcceptanceDate() != FAKE_DOUBLE_ID) {
                if (stateHolder.getAcceptanceDate().equals(-1d))
                    filterStr += " AND r.POSRepairsDate IS NULL ";
                else
                    filterStr += " AND julianday(r.POSRepairsDate, 'localtime', 'start of day') = " + stateHolder.getAcceptanceDate() + " ";
            }
            // A request passes when any of its breakage links matches, whatever that link's
            // Status.
            if (stateHolder.getBreakageId() != FAKE_INT_ID)
                filterStr += " AND r.POSRepairs_Id IN (SELECT POSRepairs_Id FROM tblPOSRepairsBreakagesLinks " +
                        "WHERE POSBreakage_Id = " + stateHolder.getBreakageId() + ") ";
            // The warehouse filter works like the org-structure one: FAKE_STRING_ID means a
            // missing warehouse, and other ids are quoted with quotes doubled.
            if (stateHolder.getPosWarehouseId() != null && !stateHolder.getPosWarehouseId().isEmpty()) {
                if (stateHolder.getPosWarehouseId().equals(FAKE_STRING_ID))
                    filterStr += " AND (r.POSW_ID NOT IN (SELECT POSW_ID FROM tblPOSWarehouses) OR r.POSW_ID IS NULL) ";
                else
                    filterStr += " AND r.POSW_ID = '" + stateHolder.getPosWarehouseId().replace("'", "''") + "' ";
            }
            // Long.MIN_VALUE means no outlet filter. (long) FAKE_INT_ID, which is -2147483648,
            // selects requests with a null or unknown outlet. Any other value is compared as a
            // number.
            if (stateHolder.getOutletId() != Long.MIN_VALUE)
                if (stateHolder.getOutletId().equals((long) FAKE_INT_ID))
                    filterStr += " AND (r.OL_Id NOT IN (SELECT OL_Id FROM tblOutlets) OR r.OL_Id IS NULL) ";
                else
                    filterStr += " AND r.OL_Id = " + stateHolder.getOutletId() + " ";
            // FAKE_INT_ID means no filter. -1, the 'others' row, selects a null or unknown service
            // centre. Other ids match exactly.
            if (stateHolder.getServiceCenterId() != FAKE_INT_ID) {
                if (stateHolder.getServiceCenterId().equals(-1))
                    filterStr += " AND (r.POSSC_ID NOT IN (SELECT POSSC_ID FROM tblPOSServiceCentres) OR r.POSSC_ID IS NULL) ";
                else
                    filterStr += " AND r.POSSC_ID = " + stateHolder.getServiceCenterId() + " ";
            }
            // Uses the same rule for sync points, checked against tblCustomers.
            if (stateHolder.getSyncPointId() != FAKE_INT_ID) {
                if (stateHolder.getSyncPointId().equals(-1))
                    filterStr += " AND (r.Cust_Id NOT IN (SELECT Cust_Id FROM tblCustomers) OR r.Cust_Id IS NULL) ";
                else
                    filterStr += " AND r.Cust_Id = " + stateHolder.getSyncPointId() + " ";
            }
            // Returns an empty string when no filter is set, which leaves [filter] blank in the
            // list query.
            return filterStr;
        }
    }
}
