/*
 * Builds SQLite query text for event, outlet and merch lists and for filter-option lists, and
 * hands it to MainDbProvider, VisitDao or FiltersDao. Each query is made by filling bracketed
 * placeholders in a constant template with String.replace. Three list builders turn largely the
 * same ListState filter fields into one chain of " AND ..." clauses, with help from
 * addGeographyFilter, makeClassificationFilter and getAltClassGroup: MerchListCmd,
 * getOutletByMerchList and OutletsListCmd. The init...Scope methods first run aggregated forms of
 * the two command queries to seed ListState with comma-joined ids and flags. Those strings later
 * serve as the outlets argument of queries such as getNetworks or getStatus. Values go in by plain
 * text replacement, so each placeholder expects its value already in SQL form, such as a quoted,
 * comma-separated id list.
 */
package com.solroren.sw.supervisor.visit.db;

import static com.solroren.sw.corelib.db.binders.Preferences.getObj;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherEventSessionModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherVisitModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditMerchModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditOutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EventModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.OutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.VisitDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletAltClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

/**
 * Has only static members and two nested command types; apart from the template constants, the
 * class keeps no state of its own.
 */
public class DbSvmVisit {
    /**
     * [OUTLET] takes a bare outlet id and [event_id] takes a quoted, comma-separated event list as
     * built in removeEventsByOutlet. Only type 0 items with that ItemId are removed; other item
     * types of the same events stay.
     */
    private static String SQL_DELETE_EVENT_ITEMS_BY_OUTLET = "DELETE FROM tblEventItems " +
            "WHERE ItemTypeId = 0 AND ItemId=[OUTLET] " +
            "AND EventId IN([event_id])";

    /**
     * Runs after SQL_DELETE_EVENT_ITEMS_BY_OUTLET in removeEventsByOutlet. Of the listed events,
     * it deletes those with no type 0 item left, and only when StaffGroupID is null, so an event
     * with a staff group survives even when empty.
     */
    private static String SQL_DELETE_EVENT_IF_EMPTY = "DELETE FROM tblEvents WHERE " +
            "NOT EXISTS(" +
            "SELECT 1 FROM tblEventItems ei WHERE " +
            "ei.EventId = tblEvents.EventId " +
            "AND ei.ItemTypeId = 0 " +
            ") " +
            "AND StaffGroupID ISNULL " +
            "AND EventId IN([event_id]) ";

    /**
     * Lists the events of one outlet that are active now. The event type's category must have no
     * optional type 0 item, and the event must have neither a type 2 nor a type 3 item (LEFT JOIN,
     * then ISNULL). The local time must fall between the start of DateStart's day and the midnight
     * that ends DateEnd's day, both ends included. The session and x joins add rows but no
     * selected columns, and GROUP BY e.EventId folds those rows back to one per event.
     */
    private static String SQL_GET_EVENTS_BY_OUTLET = "SELECT e.Name Name,e.EventId EventId,o.OL_Id OL_Id " +
            "FROM tblOutlets o " +
            "INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND " +
            "ei.ItemTypeId = 0 AND " +
            "o.OL_Id = ei.ItemId " +
            "INNER JOIN tblEvents e ON " +
            "ei.EventId = e.EventId " +
            "INNER JOIN tblEventTypes et ON " +
            "et.EventTypeId = e.EventTypeId AND " +
            "et.EventTypeId NOT IN( " +
            "SELECT et_1.EventTypeId FROM tblEventTypes et_1 WHERE EXISTS( " +
            "SELECT eci.EventCategoryId FROM tblEventCategoryItems eci WHERE( " +
            "ItemTypeId = 0 AND IsOptional = 1) AND eci.EventCategoryId = et_1.EventCategoryId ))" +
            "LEFT JOIN tblEventExecutionSessionH eesh ON " +
            "eesh.EventId = e.EventId " +
            "LEFT JOIN tblEventExecutionSessionD eesd ON " +
            "eesh.SessionId = eesd.SessionId AND " +
            "ei.ItemId = eesd.ItemId " +
            "LEFT JOIN tblEventItems eiMerch ON " +
            "eiMerch.EventId = e.EventId AND " +
            "eiMerch.ItemTypeId = 2 " +
            "LEFT JOIN tblEventItems eiDate ON " +
            "eiDate.EventId = e.EventId AND " +
            "eiDate.ItemTypeId = 3 " +
            "LEFT JOIN " +
            "(SELECT sum(pref_id=-16 and prefValue='1') useRealAddress," +
            "sum(pref_id=-15 and prefValue='1') useRealName " +
            "FROM tblPreferences " +
            "WHERE Pref_Id IN(-15,-16)) x " +
            "[joinClause] " +
            "WHERE eiMerch.EventId ISNULL " +
            "AND eiDate.EventId ISNULL " +
            "AND o.OL_Id = [OUTLET_ID] " +
            "AND julianday('now', 'localtime')" +
            "BETWEEN julianday(e.DateStart, 'start of day') AND julianday(e.DateEnd, '+1 day', 'start of day') " +
            "[whereClause] " +
            "GROUP BY e.EventId";

    //    --merch list
    private static String SQL_GET_MERCH_lIST = "WITH me (OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser)" +
            "SELECT [selection_list] " +
            "FROM tblEvents e, me " +
            "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId " +
            "INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND ei.ItemTypeId = 0 " +
            "INNER JOIN tblOutlets o ON o.OL_Id = ei.ItemId " +
            "INNER JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 " +
            "INNER JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 " +
            "INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = eiMerch.ItemId " +
            "LEFT JOIN tblEventExecutionSessionH eesh ON eesh.EventId = e.EventId " +
            "LEFT JOIN tblEventExecutionSessionD eesd ON eesd.SessionId = eesh.SessionId AND eesd.ItemTypeId=0 AND ei.ItemId = eesd.ItemId " +
            "LEFT JOIN tblEventByOrgStructure eo ON eo.EventId = e.EventId " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks li ON li.OrgStructureID = os.OrgStructureID " +
            "LEFT JOIN tblStaff st ON st.Staff_id = li.Staff_id " +
            "[lastSoldQuery] " +
            "WHERE (e.OrgStructureID = me.OrgStructureID OR eo.OrgStructureID = me.OrgStructureID)" +
            "AND (date('now', 'localtime') = date(e.DateStart)) " +
            "[search] " +
            "[GROUP] " +
            "[order]";

    /**
     * Defines the row shape of the full merch list. Name is the structure name, then the date item
     * in parentheses, then the staff. With LName L, FName F and no SName, the staff part reads "
     * (L F)". A null LName makes that concatenation null, so coalesce falls back to " (st.Name)"
     * and then to the [staffName] literal. MissedSession counts joined outlet rows with no session
     * detail, NotMissedSession those with one, and GroupId concatenates the event id and the merch
     * id.
     */
    private static final String SQL_MERCH_LIST_SELECTION = "eiMerch.ItemId id," +
            "e.EventId EventId," +
            "e.EventId || eiMerch.ItemId GroupId," +
            "os.Name || ' (' || date(eiDate.ItemId) || ')' || " +
            "coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('||st.Name||')', '[staffName]') AS Name, " +
            "0 isPlanned," +
            "eiDate.ItemId Date," +
            "e.Name || ' ' || et.Name EventName," +
            "SUM(eesd.ItemId ISNULL) MissedSession," +
            "SUM(eesd.ItemId IS NOT NULL) NotMissedSession, " +
            "os.Delegated IsDelegated, " +
            "[lastSoldExpression] LastSold ";


    /**
     * Lists the outlets of one merch ([merch_id], which String.replace fills at every occurrence)
     * in one event, one row per outlet. WasVisited is 1 when any outlet card exists on
     * [audit_date], and 0 through ifnull when none joins. HasSession is 1 when a session of this
     * event began today. IsInRoute is set when the merch's route has the outlet on a calculated
     * day equal to [audit_date]. The x flags switch Name and OlAddress to the trading name and
     * delivery address.
     */
    private static String SQL_GET_OUTLETS_BY_MERCH_LIST = "SELECT o.OL_Id id," +
            "o.OL_Id || eiMerch.ItemId ChildId," +
            "CASE WHEN  x.useRealName THEN o.OLTradingName ELSE o.OLName END Name," +
            "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
            "ei.EventId EventId," +
            "ifnull(o.OL_Id = visited.OL_Id, 0) WasVisited," +
            "ifnull(o.OL_Id = session.OL_Id, 0) HasSession," +
            "route.Route_Id IS NOT NULL IsInRoute," +
            "0 isPlanned, " +
            "oc.Latitude Latitude, " +
            "oc.Longitude Longitude, " +
            "[lastSoldExpression] LastSold " +
            "FROM tblEvents e " +
            "INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND ei.ItemTypeId = 0 " +
            "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId " +
            "INNER JOIN tblOutlets o ON o.OL_Id = ei.ItemId " +
            "INNER JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 " +
            "INNER JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 " +
            "INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = eiMerch.ItemId AND os.OrgStructureID = '[merch_id]' " +
            "LEFT JOIN tblEventExecutionSessionH eesh ON eesh.EventId = e.EventId " +
            /*
             *  outlets that have an outlet card on the audit date
             * */
            "LEFT JOIN (" +
            "SELECT ch.Ol_Id OL_Id, " +
            "ch.OrgStructureID OrgStructureID " +
            "FROM tblOutletCardH ch " +
            "WHERE date(ch.OlCardDate, 'localtime')= " +
            "date([audit_date], 'localtime')" +
            ")visited ON visited.OL_Id = o.OL_Id " +

            "LEFT JOIN (" +
            "SELECT eesD.ItemId OL_Id," +
            "eesh.EventId EventId," +
            "eesh.OrgStructureID OrgStructureID," +
            "eesh.SessionId," +
            "eesh.BeginDate BeginDate " +
            "FROM tblEventExecutionSessionH eesh " +
            "INNER JOIN tblEventExecutionSessionD eesD ON eesD.SessionId = eesh.SessionId " +
            "AND eesD.ItemTypeId = 0 " +
            "INNER JOIN tblEventExecutionSessionD eiDate ON eesD.SessionId = eiDate.SessionId " +
            "AND eiDate.ItemTypeId = 3 " +
            "WHERE date(eesh.BeginDate)= date('now', 'localtime')" +
            ")session ON session.OL_Id = o.OL_Id AND e.EventId = session.EventId " +

            "LEFT JOIN(" +
            " SELECT orsvm.OL_Id OL_Id," +
            " orsvm.OL_Number OL_Number," +
            " r.Route_Id Route_Id FROM tblOutletRoutesSvm orsvm" +
            " INNER JOIN tblRoutesSvm r ON r.OrgStructureID = '[merch_id]' AND r.Route_Id = orsvm.Route_Id" +
            " INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND date(Date)= date([audit_date])" +
            ") route ON route.OL_Id = o.OL_Id" +

            " LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, " +
            "sum(pref_id=-15 and prefValue='1') useRealName " +
            "FROM tblPreferences " +
            "WHERE Pref_Id IN(-15,-16) " +
            ") x " +
            "LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id " +
            "[lastSoldQuery] " +
            "WHERE eiMerch.ItemId = '[merch_id]' " +
            "AND e.EventId = '[event_id]' " +
            "[filter] " +
            "GROUP BY ei.ItemId " +
            "[order]";

    // Outlet list for Territory Audit
    private static final String SQL_GET_OUTLET_lIST = "WITH me (OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser)" +
            "SELECT [selection] FROM (" +
            "SELECT o.OL_Id OL_Id," +
            /* 1 */
            "o.Network_Id Network_Id," +
            /* 2 */
            "o.Status Status," +
            /* 3 */
            "o.GeographyId GeographyId," +
            /* 4 */
            "o.OrgstructureId OrgstructureId," +
            /* 5 */
            "o.Cust_Id Cust_Id," +
            /* 6 */
            "o.ExternalFormat_ID ExternalFormat_ID," +
            "o.OLSubType_Id OLSubType_Id," +
            /* 7 */
            "e.EventId EventId," +
            /* 8 */
            "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
            /* 9 */
            "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OLAddress, " +
            /* 10 */
            "el.OrgstructureId IS NULL CanDelete " +
            /* 11 */
            "FROM tblOutlets o, me " +
            "INNER JOIN tblEventItems ei ON o.OL_Id = ei.ItemId AND ei.ItemTypeId = 0 " +
            "INNER JOIN tblEvents e ON " +
            "e.EventId = ei.EventId " +
            "INNER JOIN tblEventTypes et ON " +
            "et.EventTypeId = e.EventTypeId " +
            "INNER JOIN tblEventCategoryItems eci ON " +
            "et.EventCategoryId = eci.EventCategoryId " +
            "AND eci.ItemTypeId = 0 " +
            "AND eci.IsOptional = 0 " +
            "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, " +
            "sum(pref_id=-15 and prefValue='1') useRealName " +
            "FROM tblPreferences " +
            "WHERE Pref_Id IN(-15,-16) ) x " +
            "LEFT JOIN tblEventByOrgStructure eo ON " +
            "eo.EventId = e.EventId " +
            "LEFT JOIN tblEventLinks el ON " +
            "e.EventId = el.EventId " +
            "WHERE (e.OrgStructureID = me.OrgStructureID OR eo.OrgStructureID = me.OrgStructureID) " +
            "AND julianday('now', 'localtime') BETWEEN julianday(e.DateStart, 'start of day') AND julianday(e.DateEnd, '+1 day', 'start of day') " +
            "AND eci.EventCategoryId NOT IN (SELECT EventCategoryId FROM tblEventCategoryItems WHERE ItemTypeId = 2 OR ItemTypeId = 3 ) " +
            "AND EventStatus != 9) o " +
            "LEFT JOIN (SELECT DISTINCT eesd.ItemId, " +
            "eeh.EventId " +
            "FROM tblEventExecutionSessionH eeh " +
            "INNER JOIN tblEventExecutionSessionD eesd ON " +
            "eesd.SessionId = eeh.SessionId " +
            "AND eesd.ItemTypeId = 0 ) session ON " +
            "session.ItemId = o.OL_Id AND " +
            "session.EventId = o.EventId " +
            "LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id " +
            "[lastSoldQuery] " +
            "WHERE 1=1 " +
            "[search] [group_by] [order] ";

    /**
     * Returns a merch list command built with no state: full selection, no filters and the default
     * creation-date order.
     */
    public static MerchListCmd getMerchListCursor() {
        return new MerchListCmd(true);
    }

    /**
     * Returns a full merch list command whose filters, search, visit-state HAVING and order come
     * from state.
     */
    public static MerchListCmd getMerchListCursor(ListState state) {
        return new MerchListCmd(state);
    }

    /**
     * Indexed as [iOwner][level - 1]. Row 0 filters on the outlet's own o.OLSubType_Id, while row
     * 1, used in B_MARS_MODE, goes through tblOutletSubTypeLinks by outlet id. Column 0 matches
     * group ids, column 1 type ids and column 2 subtype ids. [id] receives a bare comma list such
     * as "5,7".
     */
    private static final String SQL_CLASSIFICATION_FILTER[][] =
            {{
                    "o.OLSubType_Id IN(SELECT st.OLSubType_Id FROM tblOutletTypes t, tblOutletSubTypes st " +
                            "WHERE t.OLGroup_Id IN ([id]) AND t.OLType_Id=st.OLType_Id) ",

                    "o.OLSubType_Id IN(SELECT DISTINCT OLSubType_Id FROM tblOutletSubTypes " +
                            "WHERE OLType_Id IN ([id])) ",

                    "o.OLSubType_Id IN ([id]) "
            },
                    {
                            "o.OL_Id IN(SELECT DISTINCT sl.Ol_id FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl " +
                                    "WHERE t.OLGroup_Id IN  ([id]) AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=sl.OLSubType_Id) ",

                            "o.OL_Id IN(SELECT DISTINCT sl.Ol_id FROM tblOutletSubTypes st, tblOutletSubTypeLinks sl " +
                                    "WHERE st.OLType_Id IN ([id]) AND st.OLSubType_Id=sl.OLSubType_Id) ",

                            "o.OL_Id IN(SELECT DISTINCT Ol_id FROM tblOutletSubTypeLinks " +
                                    "WHERE OLSubType_Id IN ([id])) "
                    }};

    /**
     * Used for the level-1 id -2 with the row 0 templates: keeps outlets whose OLSubType_Id
     * matches no subtype row.
     */
    private static final String sGET_OTHER_OUTLETS_ONE = "o.OLSubType_Id NOT IN(SELECT OLSubType_Id FROM tblOutletSubTypes)";

    /**
     * Used for the level-1 id -2 with the row 1 templates: keeps outlets that have no subtype link
     * reaching a type through tblOutletSubTypes and tblOutletTypes.
     */
    private static final String sGET_OTHER_OUTLETS_MANY_MANY = "NOT EXISTS(SELECT DISTINCT sl.Ol_id FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl " +
            "WHERE t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=sl.OLSubType_Id AND sl.Ol_id = o.Ol_id)";

    /**
     * getAltClassGroup fills [GROUP] and [TYPE] with IN lists or empty text, and writes " OR "
     * into [DIVIDER] only when both are present. An outlet therefore qualifies when it links to
     * any chosen alt group or any chosen alt type.
     */
    private static final String SQL_ALT_CLASSIFICATION_FILTER =
            " o.OL_id IN (SELECT ocl.Ol_Id FROM tblOutletAltClassificationLinks ocl " +
                    "INNER JOIN tblOutletAltTypes oat ON oat.OAType_Id = ocl.OAType_Id " +
                    "INNER JOIN tblOutletAltGroups oag ON oag.OAGroup_Id = oat.OAGroup_Id " +
                    "WHERE [GROUP] [DIVIDER] [TYPE] ) ";

    /**
     * Inserted as [JOIN] of SQL_RESP_PERSONS in B_MARS_MODE; it keeps only structures that own at
     * least one outlet of the [OUTLETS] list.
     */
    private static final String SQL_FILTER_BY_OUTLET_FOR_MARS =
            "INNER JOIN tblOutletOwners oo ON oo.OL_Id IN([OUTLETS]) AND oo.OrgStructureID = os.OrgStructureID ";

    /**
     * Lists filter options for responsible persons, one per structure, leaving out Status 9. The
     * UNION adds a synthetic '-2' row labelled [FILTER_NAME], present only when [HAS_PERSON] is 1;
     * its sortOrder of 1 puts it after every real person. The list builders read a selected "-2"
     * as outlets without such an owner. [staffName] sits inside a string literal, so its value
     * needs its single quotes doubled.
     */
    private static final String SQL_RESP_PERSONS =
            "SELECT DISTINCT os.OrgStructureID FilterStringId, " +
                    "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', '[staffName]')  FilterValue, " +
                    "0 FilterIntId, " +
                    "0 sortOrder, " +
                    "os.Status, " +
                    "os.Delegated FilterIsColored " +
                    "FROM tblOrganizationalStructure os " +
                    "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain " +
                    "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
                    "[JOIN] " +
                    "WHERE os.Status!=9 [CONDITION] " +
                    "GROUP BY os.OrgStructureID " +
                    "UNION ALL " +
                    "SELECT '-2', '[FILTER_NAME]', 0, 1, 2, 0 WHERE 1=[HAS_PERSON] " +
                    "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * Lists structures that have an outlet card for any outlet in [OUTLETS]. A chosen id is later
     * matched against och.OrgStructureID by the list builders.
     */
    private static final String SQL_MERCH_WITH_VISITS =
            "SELECT DISTINCT os.OrgStructureID FilterStringId, " +
                    "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', '[staffName]')  FilterValue, " +
                    "0 FilterIntId, " +
                    "os.Delegated FilterIsColored " +
                    "FROM tblOrganizationalStructure os " +
                    "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain " +
                    "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
                    "INNER JOIN tblOutletCardH och ON och.OrgStructureID = os.OrgStructureID " +
                    "WHERE os.Status!=9 AND och.OL_Id IN ([OUTLETS])" +
                    "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Lists network types used by at least one given outlet. The type id goes in FilterIntId,
     * matching the unquoted comparison the builders append for mNetworkTypes.
     */
    private static final String SQL_NETWORK_TYPES =
            "SELECT DISTINCT nt.NetworkType_ID FilterIntId," +
                    " nt.NetworkTypeName FilterValue," +
                    " '' FilterStringId " +
                    "FROM tblNetworkTypes nt INNER JOIN tblNetworks n ON n.NetworkType_ID = nt.NetworkType_ID " +
                    "INNER JOIN tblOutlets o ON o.Network_Id = n.Network_Id " +
                    "AND o.OL_Id IN([OUTLETS]) " +
                    "ORDER BY nt.NetworkTypeName COLLATE LOCALIZED ";

    /**
     * Lists networks of the given outlets, leaving out Status 9. The placeholder here is [OUTLET],
     * and getNetworks replaces exactly that.
     */
    private static final String SQL_NETWORKS =
            "SELECT DISTINCT '' FilterStringId," +
                    " n.Network_Name FilterValue," +
                    " n.Network_Id FilterIntId " +
                    "FROM tblNetworks n " +
                    "INNER JOIN tblOutlets o ON o.Network_Id = n.Network_Id " +
                    "AND o.OL_Id IN([OUTLET]) " +
                    "WHERE n.Status!=9 " +
                    "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Lists formats linked to the given outlets through tblOutletFormats; the format id goes in
     * FilterStringId.
     */
    private static final String SQL_FORMATS =
            "SELECT DISTINCT f.Format_id FilterStringId," +
                    " f.FormatName FilterValue," +
                    " 0 FilterIntId " +
                    "FROM tblFormats f " +
                    "INNER JOIN tblOutletFormats of ON of.Format_Id = f.Format_id " +
                    "AND of.OL_id IN([OUTLETS])" +
                    "WHERE f.Status <> 9 " +
                    "ORDER BY FilterValue COLLATE LOCALIZED";

    /**
     * Lists outlet statuses present among the given outlets, labelled from tblGlobalLookup. Key
     * 255 is left out, and key 9 too when getStatus fills [useNotActive].
     */
    private static final String SQL_STATUS =
            "SELECT DISTINCT (gl.LKey) FilterIntId," +
                    " (gl.LValue) FilterValue," +
                    "('') FilterStringId " +
                    "FROM tblGlobalLookup gl " +
                    "INNER JOIN tblOutlets o ON o.Status = gl.LKey AND o.OL_Id IN([OUTLETS]) " +
                    "WHERE gl.tablename LIKE 'tblOutlets' AND gl.fieldname LIKE 'status' AND gl.LKey <> 255 [useNotActive]" +
                    "ORDER BY lKey";

    /**
     * Among sessions of [event_id] that have a detail row of the given item type and item, picks
     * the one with the latest BeginDate. SQLite takes the bare SessionId from the row that holds
     * the MAX. [event_id] and [ITEM_ID] are quoted in the template, while [itemtype_id] is
     * numeric.
     */
    private static final String SQL_GET_TODAY_SESSION =
            "SELECT eh.SessionId, MAX(eh.BeginDate) " +
                    "FROM tblEventExecutionSessionH eh " +
                    "INNER JOIN tblEventExecutionSessionD ed ON eh.SessionId = ed.SessionId " +
                    "AND ed.ItemTypeId = [itemtype_id] " +
                    "WHERE EventId='[event_id]' AND ed.ItemId = '[ITEM_ID]'";

    /**
     * Finds events of one outlet that are active now, have neither type 2 nor type 3 items, and
     * whose type's category has no optional type 0 item. [selection] is count(e.EventId) or
     * e.EventId, and [outlet_Id] goes in without quotes.
     */
    private static final String SQL_GET_EVENT_BY_OUTLET_FOR_AUDIT_TT = "SELECT [selection] " +
            "FROM tblEventItems ei " +
            "INNER JOIN tblEvents e ON e.EventId = ei.EventId " +
            "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId AND " +
            "et.EventTypeId NOT IN( " +
            "SELECT et_1.EventTypeId FROM tblEventTypes et_1 WHERE EXISTS( " +
            "SELECT eci.EventCategoryId FROM tblEventCategoryItems eci WHERE( " +
            "ItemTypeId = 0 AND IsOptional = 1) AND eci.EventCategoryId = et_1.EventCategoryId))" +
            "LEFT JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 " +
            "LEFT JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 " +
            "[joinClause]" +
            "WHERE eiMerch.EventId ISNULL " +
            "AND eiDate.EventId ISNULL " +
            "AND [outlet_Id] = ei.ItemId " +
            "AND ei.ItemTypeId = 0 " +
            "AND julianday('now', 'localtime') BETWEEN julianday(e.DateStart, 'start of day') AND julianday(e.DateEnd, '+1 day', 'start of day') " +
            "[whereClause]";

    /**
     * Lists the type 0 items of one event as outlets, one row each. WasVisited is 1 when the event
     * has a type 0 session detail for that outlet. With no such detail the scalar subquery is
     * NULL, the comparison is not true, and the CASE gives 0. Latitude is null when the outlet has
     * no coordinates row.
     */
    private static String SQL_GET_OUTLET_BY_ANOTHER_EVENT =
            "SELECT CASE WHEN(" +
                    " SELECT eesd.ItemId" +
                    " FROM tblEventExecutionSessionD eesd" +
                    " INNER JOIN tblEventExecutionSessionH eesh" +
                    " ON eesd.SessionId = eesh.SessionId" +
                    " WHERE eesd.ItemTypeId = 0" +
                    " AND eesh.EventId = ei.EventId" +
                    " AND eesd.ItemId = ei.ItemId" +
                    " ) > 0" +
                    " THEN 1 ELSE 0" +
                    " END WasVisited," +
                    "o.OL_Id ChildId," +
                    " CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name," +
                    " ei.EventId EventId," +
                    " oc.Latitude Latitude" +
                    " FROM tblEventItems ei" +
                    " LEFT JOIN tblEventExecutionSessionH eesh ON ei.EventId = eesh.EventId" +
                    " INNER JOIN tblOutlets o ON o.OL_Id = ei.ItemId" +
                    " LEFT JOIN tblEventExecutionSessionD eesd ON eesd.SessionId = eesh.SessionId" +
                    " LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id" +
                    " LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName " +
                    "FROM tblPreferences " +
                    "WHERE Pref_Id IN(-15,-16) " +
                    ") x " +
                    " WHERE ei.EventId = '[EventId]'" +
                    " AND ei.ItemTypeId = 0" +
                    " GROUP BY ei.ItemId" +
                    " [order]";

    /**
     * Mirrors SQL_GET_OUTLET_BY_ANOTHER_EVENT for type 4 items joined to tblPOSWarehouses.
     * Latitude is a constant null, so both queries return the same columns.
     */
    private static String SQL_GET_WAREHOUSE_BY_ANOTHER_EVENT =
            "SELECT CASE WHEN(" +
                    " SELECT eesd.ItemId" +
                    " FROM tblEventExecutionSessionD eesd" +
                    " INNER JOIN tblEventExecutionSessionH eesh" +
                    " ON eesd.SessionId = eesh.SessionId" +
                    " WHERE eesd.ItemTypeId = 4" +
                    " AND eesh.EventId = ei.EventId" +
                    " AND eesd.ItemId = ei.ItemId" +
                    " ) > 0" +
                    " THEN 1 ELSE 0" +
                    " END WasVisited," +
                    "w.POSW_Id ChildId," +
                    " w.Name Name," +
                    " ei.EventId EventId," +
                    " null Latitude" +
                    " FROM tblEventItems ei" +
                    " LEFT JOIN tblEventExecutionSessionH eesh ON ei.EventId = eesh.EventId" +
                    " INNER JOIN tblPOSWarehouses w ON w.POSW_Id = ei.ItemId" +
                    " LEFT JOIN tblEventExecutionSessionD eesd ON eesd.SessionId = eesh.SessionId" +
                    " WHERE ei.EventId = '[EventId]'" +
                    " AND ei.ItemTypeId = 4" +
                    " GROUP BY ei.ItemId" +
                    " [order]";

    /**
     * Finds events whose local start date is today, that include the outlet as a type 0 item, and
     * that also have a type 2 item. DISTINCT removes the duplicates the session joins create, and
     * [OUTLET_ID] goes in unquoted.
     */
    private static String SQL_GET_TA_EVENTS_BY_OUTLET = "SELECT DISTINCT e.Name Name," +
            "e.EventId EventId," +
            "o.OL_Id OL_Id " +
            "FROM tblOutlets o " +
            "INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND " +
            "ei.ItemTypeId = 0 AND " +
            "o.OL_Id = ei.ItemId " +
            "INNER JOIN tblEvents e ON " +
            "ei.EventId = e.EventId " +
            "INNER JOIN tblEventTypes et ON " +
            "et.EventTypeId = e.EventTypeId " +
            "LEFT JOIN tblEventExecutionSessionH eesh ON " +
            "eesh.EventId = e.EventId " +
            "LEFT JOIN tblEventExecutionSessionD eesd ON " +
            "eesh.SessionId = eesd.SessionId AND " +
            "ei.ItemId = eesd.ItemId " +
            "INNER JOIN tblEventItems eiMerch ON " +
            "eiMerch.EventId = e.EventId AND " +
            "eiMerch.ItemTypeId = 2 " +
            "WHERE date(e.DateStart, 'localtime') = date('now', 'localtime') " +
            " AND o.OL_Id = [OUTLET_ID] ";

    /**
     * Finds events starting today for the outlet whose type belongs to neither of two category
     * groups: categories with a mandatory (IsOptional = 0) type 0 item, and categories with any
     * type 2 or type 3 item. AND binds tighter than OR in the subquery, which is what yields these
     * two groups.
     */
    public static String SQL_GET_ANOTHER_EVENTS_BY_OUTLET =
            "SELECT DISTINCT e.Name Name," +
                    "e.EventId EventId," +
                    "o.OL_Id OL_Id " +
                    "FROM tblOutlets o " +
                    "INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND " +
                    "ei.ItemTypeId = 0 AND " +
                    "o.OL_Id = ei.ItemId " +
                    "INNER JOIN tblEvents e ON " +
                    "ei.EventId = e.EventId " +
                    "INNER JOIN tblEventTypes et ON " +
                    "et.EventTypeId = e.EventTypeId AND " +
                    "et.EventTypeId NOT IN( " +
                    "SELECT EventTypeId " +
                    "FROM tblEventTypes " +
                    "WHERE EventCategoryId IN( " +
                    "SELECT eci.EventCategoryId " +
                    "FROM tblEventCategoryItems eci " +
                    "WHERE eci.ItemTypeId = 0 " +
                    "AND eci.IsOptional = 0 " +
                    "OR EXISTS( " +
                    "SELECT eci_1.EventCategoryId " +
                    "FROM tblEventCategoryItems eci_1 " +
                    "WHERE(ItemTypeId = 2 OR ItemTypeId = 3) " +
                    "AND eci_1.EventCategoryId = eci.EventCategoryId))) " +
                    "LEFT JOIN tblEventExecutionSessionH eesh ON " +
                    "eesh.EventId = e.EventId " +
                    "LEFT JOIN tblEventExecutionSessionD eesd ON " +
                    "eesh.SessionId = eesd.SessionId AND " +
                    "ei.ItemId = eesd.ItemId " +
                    "WHERE date(e.DateStart, 'localtime') = date('now', 'localtime') " +
                    " AND o.OL_Id = [OUTLET_ID] ";

    /**
     * Lists the sessions of one event. isEligibleToEdit compares BeginDate with the julian day of
     * today's local midnight minus user option 69, or minus 0 when that option is absent. With a
     * value of 2, sessions from the start of the day two days back onward qualify. The template
     * ends with a space, so getLastSessionForEvent can append ORDER BY directly.
     */
    private static String SQL_GET_SESSIONS_FOR_ANOTHER_EVENT =
            "SELECT SessionId, " +
                    "datetime(BeginDate) BeginDate, " +
                    "BeginDate >= (julianday( 'now', 'localtime', 'start of day') - ifnull(" +
                    "( SELECT value FROM tblMobileModuleUserOptions WHERE Option_Id = " +
                    69 + "), 0))" +
                    " isEligibleToEdit" +
                    ", SyncStatus " +
                    "FROM tblEventExecutionSessionH WHERE EventId = '[EventId]' ";

    /**
     * Reads the single row of the aggregated merch list: column 0 merch ids, column 1 outlet ids,
     * column 2 planned flags, column 3 visited flags. It seeds state so the outlet and geography
     * scopes start as the same list, responsible persons are quoted, and null columns become empty
     * strings. When the cursor has no row, state is left untouched.
     */
    public static void initMerchAuditOutletsScope(ListState state) {
        boolean isSuccess = false;
        // The aggregated command has no GROUP BY, so its group_concat columns fold every matching
        // row into one. The try-with-resources closes the cursor before the B_MARS_MODE query
        // further down runs.
        try (Cursor cursor = new MerchListCmd(false).getCursor()) {
            if (cursor.moveToFirst()) {
                isSuccess = true;
                //default scope of MERCH == SCOPE of OUTLETS
                state.mInitialOutletsScope = cursor.getString(1);
                // In B_MARS_MODE column 0 is ignored; responsible persons are then taken from
                // outlet owners after the cursor closes.
                if (!getObj().B_MARS_MODE.get())
                    state.mInitialRespPersons = cursor.getString(0);

                state.mInitialGeographyOls = state.mInitialOutletsScope;

                state.mPlannedInitScope = cursor.getString(2);
                state.mVisitedInitScope = cursor.getString(3);

                // Turns "m1,m2" into "'m1','m2'" so the ids fit an IN(...) list of text values.
                if (!TextUtils.isEmpty(state.mInitialRespPersons)) {
                    state.mInitialRespPersons = "'" + state.mInitialRespPersons + "'";
                    state.mInitialRespPersons = state.mInitialRespPersons.replace(",", "','");
                } else {
                    state.mInitialRespPersons = "";
                }
                // With no outlets in scope, the outlet scope becomes "" while the geography scope
                // becomes "0".
                if (TextUtils.isEmpty(state.mInitialOutletsScope))
                {
                    state.mInitialOutletsScope = "";
                    state.mInitialGeographyOls = "0";
                }
                if (TextUtils.isEmpty(state.mVisitedInitScope))
                    state.mVisitedInitScope = "";

                // When outlets are in scope, the visited flags are widened: "1,1" becomes "1,1,0",
                // "0,1" becomes "0,1,1", and an empty list becomes "0". getVisitedFilter checks
                // for "1" and "0", so it offers both options whenever any flag was present.
                if (!TextUtils.isEmpty(state.mInitialOutletsScope)) {
                    if (TextUtils.isEmpty(state.mVisitedInitScope)) {
                        state.mVisitedInitScope = "0";
                    } else {
                        if (state.mVisitedInitScope.lastIndexOf("0") != -1)
                            state.mVisitedInitScope += ",1";
                        else if (state.mVisitedInitScope.lastIndexOf("1") != -1)
                            state.mVisitedInitScope += ",0";
                    }
                }
                if (TextUtils.isEmpty(state.mPlannedInitScope))
                    state.mPlannedInitScope = "";
            }
        }

        // Runs only when a row was read. The owner list from tblOutletOwners is comma-joined but
        // not wrapped in quotes the way the column 0 branch is.
        if (isSuccess && getObj().B_MARS_MODE.get())
            state.mInitialRespPersons = MainDbProvider
                    .queryForString("SELECT group_concat(OrgStructureID) FROM tblOutletOwners " +
                            "WHERE OL_Id IN(" + state.mInitialOutletsScope + ")");
    }

    /**
     * Works like initMerchAuditOutletsScope but uses the aggregated OutletsListCmd, whose column 0
     * holds the outlets' owning structure ids. The visited flags are not widened here.
     */
    public static void initTerritoryAuditScope(ListState state) {
        boolean isSuccess = false;
        try (Cursor cursor = new OutletsListCmd(false).getCursor()) {
            if (cursor.moveToFirst()) {
                isSuccess = true;

                state.mInitialOutletsScope = cursor.getString(1);
                if (!getObj().B_MARS_MODE.get())
                    state.mInitialRespPersons = cursor.getString(0);

                state.mInitialGeographyOls = state.mInitialOutletsScope;

                state.mPlannedInitScope = cursor.getString(2);
                state.mVisitedInitScope = cursor.getString(3);
            }

            // Unlike the merch version, this normalisation runs even when the cursor had no row,
            // working on whatever values the fields already held.
            if (!TextUtils.isEmpty(state.mInitialRespPersons)) {
                state.mInitialRespPersons = "'" + state.mInitialRespPersons + "'";
                state.mInitialRespPersons = state.mInitialRespPersons.replace(",", "','");
            } else {
                state.mInitialRespPersons = "";
            }
            if (TextUtils.isEmpty(state.mInitialOutletsScope))
            {
                state.mInitialOutletsScope = "";
                state.mInitialGeographyOls = "0";
            }
            if (TextUtils.isEmpty(state.mVisitedInitScope))
                state.mVisitedInitScope = "";

            if (TextUtils.isEmpty(state.mPlannedInitScope))
                state.mPlannedInitScope = "";
        }

        // Runs only when a row was read; it gives the same unquoted owner list as the merch
        // version.
        if (isSuccess && getObj().B_MARS_MODE.get())
            state.mInitialRespPersons = MainDbProvider
                    .queryForString("SELECT group_concat(OrgStructureID) FROM tblOutletOwners " +
                            "WHERE OL_Id IN(" + state.mInitialOutletsScope + ")");
    }

    /**
     * Appends a geography clause unless the guide is null, is empty, or has exactly one selected
     * item whose id is "fakeId". A selected node matches itself and every descendant, because
     * gs.TreeNodeHierarchy must start with g.TreeNodeHierarchy. For example, a hierarchy "A/B"
     * matches both "A/B" and "A/B/C".
     */
    private static void addGeographyFilter(ListState state, StringBuilder sb) {
        if (state.mGeographyGuide != null
                && !state.mGeographyGuide.isEmpty()
                && !(state.mGeographyGuide.getSelectedItems().size() == 1
                && state.mGeographyGuide.getSelectedItems().get(0).getId().equals("fakeId"))) {
            // With B_USE_GEOGRAPHY_TERRITORIES on, outlets match by id through
            // tblGeographyTerritories; otherwise they match by their own GeographyId.
            if (getObj().B_USE_GEOGRAPHY_TERRITORIES.get()) {
                sb.append("AND o.Ol_id IN(SELECT DISTINCT t.Ol_id ");
                sb.append("FROM tblGeography g, tblGeography gs, tblGeographyTerritories t ");
                sb.append("WHERE gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%' ");
                sb.append("AND t.GeographyId = gs.GeographyId ");
                sb.append("AND g.GeographyId IN ");
                sb.append(makeMultiLevelFilter(state.mGeographyGuide.getSelectedItems()));
                sb.append(")");
            } else {
                sb.append("AND o.GeographyId IN(SELECT gs.GeographyId ");
                sb.append("FROM tblGeography g, tblGeography gs ");
                sb.append("WHERE gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%' ");
                sb.append("AND g.GeographyId IN ");
                sb.append(makeMultiLevelFilter(state.mGeographyGuide.getSelectedItems()));
                sb.append(")");
            }
        }
    }

    /**
     * Builds a parenthesised list of quoted ids for IN: ids A and B give "('A' , 'B' )". An empty
     * list yields only ")".
     */
    private static String makeMultiLevelFilter(List<ITLWValueModel> items) {
        StringBuilder sb = new StringBuilder();

        for (ITLWValueModel item : items) {

            if (sb.length() == 0) {
                sb.append("('");
                sb.append(item.getId());
                sb.append("' ");
            } else {
                sb.append(", '");
                sb.append(item.getId());
                sb.append("' ");
            }

        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Groups the selected ids by level and emits one " AND (...)" clause from row iOwner of
     * SQL_CLASSIFICATION_FILTER. Level 1 and level 2 parts join with OR; level 3 joins with OR
     * when level 2 exists and with AND when only level 1 does. For example, outside B_MARS_MODE,
     * level-1 ids 5 and 7 plus level-3 id 12 give " AND ((group IN (5,7) filter) AND(subtype IN
     * (12) filter))". The result is "" when -2 is the only selection.
     */
    public static String makeClassificationFilter(List<ITLWValueModel> items) {
        StringBuilder sb = new StringBuilder();
        StringBuilder levelItem1 = new StringBuilder();
        StringBuilder levelItem2 = new StringBuilder();
        StringBuilder levelItem3 = new StringBuilder();
        String sIsOtherOutlets = "";
        boolean isOutlets = false;
        // Set to 1 in B_MARS_MODE, which selects the link-table templates and the many-link form
        // of the -2 clause.
        int iOwner = getObj().B_MARS_MODE.get() ? 1 : 0;

        // Every item must be an OutletClassificationValueModel, or the cast throws; items at
        // levels other than 1, 2 and 3 are skipped.
        for (ITLWValueModel item : items) {
            OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel mTempItem =
                    (OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel) item;

            switch (item.getLevel()) {
                case 1:
                    // Level-1 id -2 contributes no id. It only sets the extra clause ORed into the
                    // level-2 and level-3 parts, and on its own it leaves isOutlets false.
                    if (mTempItem.mId == -2) {
                        sIsOtherOutlets = iOwner == 0 ? sGET_OTHER_OUTLETS_ONE : sGET_OTHER_OUTLETS_MANY_MANY;
                    } else {
                        if (levelItem1.length() > 0)
                            levelItem1.append(",");

                        levelItem1.append(mTempItem.mId);
                        isOutlets = true;
                    }
                    break;
                case 2:
                    if (levelItem2.length() > 0)
                        levelItem2.append(",");

                    levelItem2.append(mTempItem.mId);
                    isOutlets = true;
                    break;
                case 3:
                    if (levelItem3.length() > 0)
                        levelItem3.append(",");

                    levelItem3.append(mTempItem.mId);
                    isOutlets = true;
                    break;
            }
        }
        boolean isLevel1Exists = false;//для контроля добавления операнда OR AND
        boolean isLevel2Exists = false;//для контроля добавления операнда OR AND

        // One outer parenthesis keeps the internal ORs from spreading into the surrounding AND
        // chain.
        if (isOutlets)
            sb.append(" AND (");

        if (levelItem1.length() > 0) {
            sb.append("(");
            sb.append(SQL_CLASSIFICATION_FILTER[iOwner][0]
                    .replace("[id]", levelItem1.toString()));
            sb.append(")");
            isLevel1Exists = true;
        }

        if (levelItem2.length() > 0) {
            if (levelItem1.length() > 0) {
                if (isLevel1Exists)
                    sb.append(" OR");

                sb.append("(");
            } else {
                if (isLevel1Exists)
                    sb.append(" AND");

                sb.append("(");
            }

            sb.append(SQL_CLASSIFICATION_FILTER[iOwner][1]
                    .replace("[id]", levelItem2.toString()));

            // The -2 clause is placed inside the level-2 and level-3 parentheses; with only
            // level-1 ids selected, it is not added at all.
            if (!TextUtils.isEmpty(sIsOtherOutlets)) {
                sb.append(" OR ");
                sb.append(sIsOtherOutlets);
            }
            sb.append(")");

            isLevel2Exists = true;
        }

        if (levelItem3.length() > 0) {
            if (levelItem2.length() > 0) {
                if (isLevel2Exists)
                    sb.append(" OR");

                sb.append("(");
            } else {
                if (isLevel2Exists || isLevel1Exists)
                    sb.append(" AND");

                sb.append("(");
            }

            sb.append(SQL_CLASSIFICATION_FILTER[iOwner][2]
                    .replace("[id]", levelItem3.toString()));

            if (!TextUtils.isEmpty(sIsOtherOutlets)) {
                sb.append(" OR ");
                sb.append(sIsOtherOutlets);
            }
            sb.append(")");
        }

        if (isOutlets)
            sb.append(")");

        return sb.toString();
    }

    /**
     * Collects level-1 alt group ids, without -2, and level-2 alt type ids into
     * SQL_ALT_CLASSIFICATION_FILTER. Groups 3, -2 and 4 with type 9 give " AND ( o.OL_id IN (...
     * WHERE oag.OAGroup_Id IN (3,4)  OR ocl.OAType_Id IN (9) ) )". Every item must be an
     * OutletAltClassificationValueModel. The result is "" when -2 is the only choice.
     */
    public static String getAltClassGroup(List<ITLWValueModel> items) {
        StringBuilder sb = new StringBuilder();
        StringBuilder groupLevelItem = new StringBuilder();
        StringBuilder typeLevelItem = new StringBuilder();

        for (ITLWValueModel item : items) {
            OutletAltClassificationMLMSFilterAdapter.OutletAltClassificationValueModel mTempItem =
                    (OutletAltClassificationMLMSFilterAdapter.OutletAltClassificationValueModel) item;

            switch (item.getLevel()) {
                case 1:
                    // -2 appends neither a comma nor an id, so a leading -2 leaves no stray comma
                    // and 3, -2, 4 give "3,4".
                    if (groupLevelItem.length() > 0 && mTempItem.id != -2)
                        groupLevelItem.append(",");

                    groupLevelItem.append(mTempItem.id != -2 ? mTempItem.id : "");
                    break;
                case 2:
                    if (typeLevelItem.length() > 0)
                        typeLevelItem.append(",");

                    typeLevelItem.append(mTempItem.id);
                    break;
            }
        }

        if (groupLevelItem.length() > 0 || typeLevelItem.length() > 0) {
            sb.append(" AND (");
            sb.append(SQL_ALT_CLASSIFICATION_FILTER
                    .replace("[GROUP]", groupLevelItem.length() > 0 ? "oag.OAGroup_Id IN (" + groupLevelItem + ") " : "")
                    .replace("[DIVIDER]", groupLevelItem.length() > 0 && typeLevelItem.length() > 0 ? " OR " : "")
                    .replace("[TYPE]", typeLevelItem.length() > 0 ? "ocl.OAType_Id IN (" + typeLevelItem + ") " : ""));
            if (!TextUtils.isEmpty(null)) {
                sb.append(" OR ");
                sb.append((String) null);
            }
            sb.append(")");
        }

        return sb.toString();
    }

    /**
     * Returns the SessionId of the event's latest session for that item and item type, or "" when
     * the query gives null.
     */
    public static String getLastTodaySession(String eventId, String itemId, int itemType) {
        String lastSession = MainDbProvider
                .queryForString(SQL_GET_TODAY_SESSION.replace("[event_id]", eventId)
                        .replace("[ITEM_ID]", itemId)
                        .replace("[itemtype_id]", String.valueOf(itemType)));

        return lastSession == null ? "" : lastSession;
    }

    /**
     * In B_MARS_MODE, [staffName] becomes the vacancy label with single quotes doubled, because it
     * lands inside a SQL string literal; otherwise it becomes "".
     */
    public static List<ListItemValueModelColored> getMerchWithVisits(String outlets) {
        String sql = SQL_MERCH_WITH_VISITS
                .replace("[OUTLETS]", outlets)
                .replace("[staffName]", getObj().B_MARS_MODE.get()
                        ? " (" + SalesWorksApplication.getContext()
                        .getString(R.string.label_merch_audit_vacancy).replace("'", "''")
                        + ")"
                        : "");
        return FiltersDao.get().getListItemValueModelColoreds(sql)
                .asList(ListItemValueModelColored::new);
    }

    /**
     * In B_MARS_MODE, status key 9 is dropped as well.
     */
    public static List<ListItemValueModel> getStatus(String outlets) {
        String sql = SQL_STATUS.replace("[OUTLETS]", outlets)
                .replace("[useNotActive]",
                        getObj().B_MARS_MODE.get()
                                ? "AND LKey <> 9 " : "");
        return FiltersDao.get()
                .getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    /**
     * In B_MARS_MODE, persons are limited to owners of the given outlets; otherwise they are
     * limited to staffId, which must already be a quoted comma list. Replacement order matters
     * here. [CONDITION] inserts the [RESP_PERSON] placeholder, so it has to be replaced before
     * [RESP_PERSON]. [OUTLETS] is resolved inside the join text before that text is inserted.
     */
    public static List<ListItemValueModelColored> getResponsePerson(final String staffId,
                                                                    final String outlets) {
        boolean isMars = getObj().B_MARS_MODE.get();
        // Set to 1 when staffId is non-empty, which makes the synthetic '-2' row appear.
        int iHasPerson = (TextUtils.isEmpty(staffId)) ? 0 : 1;
        String sql = SQL_RESP_PERSONS
                .replace("[JOIN]", isMars
                        ? SQL_FILTER_BY_OUTLET_FOR_MARS
                        .replace("[OUTLETS]", outlets)
                        : "")
                .replace("[HAS_PERSON]", String.valueOf(iHasPerson))
                .replace("[CONDITION]", isMars ? "" : " AND os.OrgStructureID IN([RESP_PERSON]) ")
                .replace("[FILTER_NAME]", SalesWorksApplication.getContext()
                        .getString(R.string.svm_visit_filter_label_value_other_outlets))
                .replace("[RESP_PERSON]", TextUtils.isEmpty(staffId) ? "" : staffId)
                .replace("[staffName]", getObj().B_MARS_MODE.get()
                        ? " (" + SalesWorksApplication.getContext()
                        .getString(R.string.label_merch_audit_vacancy).replace("'", "''")
                        + ")"
                        : "");
        return FiltersDao.get().getListItemValueModelColoreds(sql)
                .asList(ListItemValueModelColored::new);
    }

    public static List<ListItemValueModel> getNetworkTypes(String outlets) {
        return FiltersDao.get()
                .getListItemValueModels(SQL_NETWORK_TYPES.replace("[OUTLETS]", outlets))
                .asList(ListItemValueModel::new);
    }

    /**
     * Replaces [OUTLET], the singular placeholder that SQL_NETWORKS uses.
     */
    public static List<ListItemValueModel> getNetworks(String outlets) {
        return FiltersDao.get()
                .getListItemValueModels(SQL_NETWORKS.replace("[OUTLET]", outlets))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getFormats(String outlets) {
        return FiltersDao.get()
                .getListItemValueModels(SQL_FORMATS.replace("[OUTLETS]", outlets))
                .asList(ListItemValueModel::new);
    }

    /**
     * Builds a two-row query with no FROM clause; each row survives only if its flag occurs in
     * mPlannedParams. For example, "0,0" keeps only the not-planned row, and "" keeps neither. The
     * labels go into single-quoted literals exactly as they are.
     */
    public static List<ListItemValueModel> getPlanned(String mPlannedParams) {
        String sql = "SELECT '' FilterStringId, '"
                + SalesWorksApplication.getContext()
                .getString(R.string.svm_visit_filter_label_value_planned_outlets)
                + "' FilterValue, 1 FilterIntId WHERE 1=" + (mPlannedParams.contains("1") ? 1 : 0)
                + " UNION ALL SELECT '' FilterStringId, '"
                + SalesWorksApplication.getContext()
                .getString(R.string.svm_visit_filter_label_value_not_planned_outlets)
                + "' FilterValue, 0 FilterIntId WHERE 1=" + (mPlannedParams.contains("0") ? 1 : 0);
        return FiltersDao.get()
                .getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    /**
     * Follows the same pattern for visited flags: "1" shows the visited row and "0" shows the
     * unvisited one.
     */
    public static List<ListItemValueModel> getVisitedFilter(String mVisitedParams) {
        String sql = "SELECT '' FilterStringId, '"
                + SalesWorksApplication.getContext()
                .getString(R.string.svm_visit_filter_label_value_visited_outlets)
                + "' FilterValue, 1 FilterIntId WHERE 1=" + (mVisitedParams.contains("1") ? 1 : 0)
                + " UNION ALL SELECT '' FilterStringId, '"
                + SalesWorksApplication.getContext()
                .getString(R.string.svm_visit_filter_label_value_not_unvisited_outlets)
                + "' FilterValue, 0 FilterIntId WHERE 1=" + (mVisitedParams.contains("0") ? 1 : 0);
        return FiltersDao.get()
                .getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    /**
     * Builds the outlet list of one merch in one event. State filters are chained as " AND ..."
     * clauses into [filter] and mostly match the command classes; the visit state here tests
     * today's session for this event.
     */
    public static List<AuditOutletModel> getOutletByMerchList(AuditMerchModel merchModel, ListState state) {
        StringBuilder sqlFilter = new StringBuilder();

        addGeographyFilter(state, sqlFilter);

        if (!TextUtils.isEmpty(state.mFilterSyncPoint))
        {
            sqlFilter.append(" AND o.Cust_Id=");
            sqlFilter.append(state.mFilterSyncPoint);
        }

        if (state.mClassification != null && !state.mClassification.getSelectedItems().isEmpty())
            sqlFilter.append(makeClassificationFilter(state.mClassification.getSelectedItems()));

        if (state.mAltClassification != null && !state.mAltClassification.getSelectedItems().isEmpty())
            sqlFilter.append(getAltClassGroup(state.mAltClassification.getSelectedItems()));

        // "-2" is the synthetic option from SQL_RESP_PERSONS. Without B_MARS_MODE it keeps outlets
        // whose OrgStructureID has no structure with a Status other than 9. With B_MARS_MODE it
        // keeps outlets with no owner row whose Status is other than 9. Any other value must equal
        // the owner id exactly.
        if (!TextUtils.isEmpty(state.mRespPerson)) {
            if (state.mRespPerson.equals("-2")) {
                if (!getObj().B_MARS_MODE.get()) {
                    sqlFilter.append(" AND NOT EXISTS(");
                    sqlFilter.append("SELECT 1 FROM tblOrganizationalStructure os1 ");
                    sqlFilter.append("WHERE o.OrgStructureID = os1.OrgStructureID ");
                    sqlFilter.append("AND os1.Status<>9");
                    sqlFilter.append(")");
                } else {
                    sqlFilter.append(" AND NOT EXISTS(");
                    sqlFilter.append("SELECT 1 FROM tblOutletOwners oo ");
                    sqlFilter.append("WHERE oo.OL_Id=o.OL_Id AND oo.Status<>9");
                    sqlFilter.append(")");
                }
            } else {
                if (!getObj().B_MARS_MODE.get()) {
                    sqlFilter.append(" AND o.OrgstructureId='");
                    sqlFilter.append(state.mRespPerson);
                    sqlFilter.append("'");
                } else {
                    sqlFilter.append(" AND EXISTS(SELECT 1 FROM tblOutletOwners oo ");
                    sqlFilter.append("WHERE oo.OL_Id=o.OL_Id AND oo.OrgStructureID='");
                    sqlFilter.append(state.mRespPerson);
                    sqlFilter.append("')");
                }
            }
        }

        // Keeps outlets that have an outlet card by the chosen structure, on any date.
        if (!TextUtils.isEmpty(state.mMerchWithVisits)) {
            sqlFilter.append(" AND EXISTS(SELECT 1 FROM tblOutletCardH och WHERE och.OL_Id=o.OL_Id AND och.OrgStructureID='");
            sqlFilter.append(state.mMerchWithVisits);
            sqlFilter.append("')");
        }

        // mNetworkTypes and mNetwork are appended without quotes, so each must hold a single
        // numeric id.
        if (!TextUtils.isEmpty(state.mNetworkTypes)) {
            sqlFilter.append(" AND EXISTS(SELECT 1 FROM tblNetworks n ");
            sqlFilter.append("WHERE n.Network_Id = o.Network_Id AND n.NetworkType_ID=");
            sqlFilter.append(state.mNetworkTypes);
            sqlFilter.append(")");
        }

        if (!TextUtils.isEmpty(state.mNetwork)) {
            sqlFilter.append(" AND o.Network_Id =");
            sqlFilter.append(state.mNetwork);
        }

        if (!TextUtils.isEmpty(state.mFormat)) {
            sqlFilter.append(" AND EXISTS (SELECT 1 FROM tblOutletFormats of ");
            sqlFilter.append("WHERE of.OL_id = o.OL_id AND of.Format_id=");
            sqlFilter.append(state.mFormat);
            sqlFilter.append(")");
        }

        if (!TextUtils.isEmpty(state.mStatus)) {
            sqlFilter.append(" AND o.Status =");
            sqlFilter.append(state.mStatus);
        }

        if (state.mExternalFormat != null) {
            sqlFilter.append(" AND ");
            sqlFilter.append("o.ExternalFormat_ID=");
            sqlFilter.append(state.mExternalFormat);
        }

        // A value of -1 means no visit filter. A value of 1 keeps outlets with a session today for
        // this event (session.SessionId set); any other value keeps those without one.
        if (state.mVisitState != -1) {
            sqlFilter.append(" AND session.SessionId ");
            if (state.mVisitState == 1)
                sqlFilter.append("IS NOT NULL");
            else
                sqlFilter.append("ISNULL");
        }

        if (!TextUtils.isEmpty(state.mPlanned)) {
            sqlFilter.append(" AND isPlanned=");
            sqlFilter.append(state.mPlanned);
        }

        String additionalColumns = null;
        // mLastSold is a comma list of last-sold type ids; an outlet needs at least one
        // tblLastSoldOutlets row of those types.
        if (!TextUtils.isEmpty(state.mLastSold)) {
            String lastSoldExist = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))";
            sqlFilter.append(lastSoldExist
                    .replace("[outletId]", "o.OL_Id")
                    .replace("[lastSoldTypes]", state.mLastSold));
            sqlFilter.append(" ");
        }
        if (getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            // For each outlet, ColorIDBits packs two bits per ColorID at offset (ColorID-1)*2. The
            // value is 1 when UseColorOfCountry is 0, otherwise 2, and a missing focus list counts
            // as 1, giving 2. For example, ColorID 1 with flag 0 gives 1, and ColorID 3 with no
            // focus list gives 2<<4 = 32, so the total is 33. SUM(DISTINCT) counts equal values
            // once.
            final String lastSoldColorGroup = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits" +
                    " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot" +
                    " LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id" +
                    " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id" +
                    " GROUP BY lso.Ol_Id)" +
                    " ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
            // Whether this join exists also decides [lastSoldExpression]: ifnull(ls.ColorIDBits,
            // 0) when it does, the constant 0 when it does not.
            additionalColumns = lastSoldColorGroup.replace("[tblOutletsAlias]", "o");
        }

        // The default order puts outlets that are off the route but visited last, since the
        // expression is 1 for them and 0 for the rest; within each part, rows follow route
        // position. An explicit mOrderMerchOutletSql goes through FilterHelper.setupGps first.
        // [audit_date] receives String.valueOf(mDate) without quotes, so that text must be
        // something SQLite's date() accepts.
        String sql = SQL_GET_OUTLETS_BY_MERCH_LIST
            .replace("[merch_id]", merchModel.mId)
            .replace("[event_id]", merchModel.mEventId)
            .replace("[audit_date]", String.valueOf(merchModel.mDate))
            .replace("[filter]", sqlFilter.toString())
            .replace("[order]",
                !TextUtils.isEmpty(state.mOrderMerchOutletSql)
                    ? ("ORDER BY " + FilterHelper.setupGps(state.mOrderMerchOutletSql))
                    : "ORDER BY IsInRoute = 0 AND WasVisited = 1 ASC,route.OL_Number ASC")
            .replace("[lastSoldExpression]", additionalColumns != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
            .replace("[lastSoldQuery]", additionalColumns == null ? "" : additionalColumns);

        return VisitDao.get().getAuditOutletModels(sql);
    }

    /**
     * Returns the full territory outlet list with no filters and no explicit order.
     */
    public static OutletsListCmd getOutletsTerritoryAudit() {
        return new OutletsListCmd();
    }

    /**
     * Returns the full territory outlet list, filtered, searched and ordered from state.
     */
    public static OutletsListCmd getOutletsTerritoryAudit(ListState state) {
        return new OutletsListCmd(state);
    }

    /**
     * state may be null. The default order puts unvisited outlets (WasVisited 0) first. Otherwise
     * the ORDER BY is the setupGps result for mOrderSql followed directly by the one for
     * mLatitudeSearch.
     */
    public static List<AnotherVisitModel> getOutletsForAnotherEvent(String eventId, ListState state) {
        String sql = SQL_GET_OUTLET_BY_ANOTHER_EVENT
                .replace("[EventId]", eventId)
                .replace("[order]",
                        state != null && (!TextUtils.isEmpty(state.mOrderSql) || !TextUtils.isEmpty(state.mLatitudeSearch))
                                ? ("ORDER BY " + FilterHelper.setupGps(state.mOrderSql) + FilterHelper.setupGps(state.mLatitudeSearch))
                                : "ORDER BY WasVisited ASC ");
        return VisitDao.get().getAnotherVisitModels(sql);
    }

    /**
     * Returns the warehouse version of getOutletsForAnotherEvent, with the same ordering rules.
     */
    public static List<AnotherVisitModel> getWarehousesForAnotherEvent(String eventId, ListState state) {
        String sql = SQL_GET_WAREHOUSE_BY_ANOTHER_EVENT
                .replace("[EventId]", eventId)
                .replace("[order]",
                        state != null && (!TextUtils.isEmpty(state.mOrderSql) || !TextUtils.isEmpty(state.mLatitudeSearch))
                                ? ("ORDER BY " + FilterHelper.setupGps(state.mOrderSql) + FilterHelper.setupGps(state.mLatitudeSearch))
                                : "ORDER BY WasVisited ASC ");
        return VisitDao.get().getAnotherVisitModels(sql);
    }

    /**
     * Returns every session of the event; no ORDER BY is added.
     */
    public static List<AnotherEventSessionModel> getSessionsForEvent(String eventId) {
        String sql = SQL_GET_SESSIONS_FOR_ANOTHER_EVENT
                .replace("[EventId]", eventId);
        return VisitDao.get().getAnotherEventSessionModels(sql);
    }

    /**
     * Returns mBeginDateTime of the session with the greatest BeginDate; LIMIT 1 keeps only that
     * row.
     */
    public static String getLastSessionForEvent(String eventId) {
        String sql = SQL_GET_SESSIONS_FOR_ANOTHER_EVENT
                .replace("[EventId]", eventId) +
                "ORDER BY BeginDate DESC LIMIT 1 ";
        return VisitDao.get().getAnotherEventSessionModel(sql).mBeginDateTime;
    }

    /**
     * Used for Territory Audit
     */
    public static class OutletsListCmd {
        /**
         * Holds the SQL from the latest update call; getItems and getCursor both run whatever it
         * contains.
         */
        private String mSqlCmd;

        private OutletsListCmd() {
            update(null, true);
        }

        /**
         * isFull false gives the aggregated single-row form that initTerritoryAuditScope reads;
         * the other two constructors build the full per-outlet form.
         */
        private OutletsListCmd(boolean isFull) {
            update(null, isFull);
        }

        private OutletsListCmd(ListState state) {
            update(state, true);
        }

        /**
         * The caller owns the returned cursor and has to close it, as initTerritoryAuditScope does
         * with try-with-resources.
         */
        private Cursor getCursor() {
            return MainDbProvider.query(mSqlCmd);
        }

        public List<OutletsModel> getItems() {
            return VisitDao.get().getOutletsModels(mSqlCmd);
        }

        /**
         * Rebuilds mSqlCmd, applying filters only when state is non-null. Filters are appended
         * after "WHERE 1=1" in the outer query, so each can begin with " AND". They refer to
         * columns exposed by the inner subquery o, which is why that subquery carries Network_Id,
         * Cust_Id, OLSubType_Id, GeographyId and the like.
         */
        public void update(ListState state, boolean isFull) {
            StringBuilder sqlFilter = new StringBuilder();
            if (state != null) {
                addGeographyFilter(state, sqlFilter);

                if (!TextUtils.isEmpty(state.mFilterSyncPoint))
                {
                    sqlFilter.append(" AND o.Cust_Id=");
                    sqlFilter.append(state.mFilterSyncPoint);
                }

                if (state.mClassification != null && !state.mClassification.getSelectedItems().isEmpty())
                    sqlFilter.append(makeClassificationFilter(state.mClassification.getSelectedItems()));

                if (state.mAltClassification != null && !state.mAltClassification.getSelectedItems().isEmpty())
                    sqlFilter.append(getAltClassGroup(state.mAltClassification.getSelectedItems()));

                if (!TextUtils.isEmpty(state.mRespPerson)) {
                    if (state.mRespPerson.equals("-2")) {
                        if (!getObj().B_MARS_MODE.get()) {
                            sqlFilter.append(" AND NOT EXISTS(");
                            sqlFilter.append("SELECT 1 FROM tblOrganizationalStructure os1 ");
                            sqlFilter.append("WHERE o.OrgStructureID = os1.OrgStructureID ");
                            sqlFilter.append("AND os1.Status<>9");
                            sqlFilter.append(")");
                        } else {
                            sqlFilter.append(" AND NOT EXISTS(");
                            sqlFilter.append("SELECT 1 FROM tblOutletOwners oo ");
                            sqlFilter.append("WHERE oo.OL_Id=o.OL_Id AND oo.Status<>9");
                            sqlFilter.append(")");
                        }
                    } else {
                        if (!getObj().B_MARS_MODE.get()) {
                            sqlFilter.append(" AND o.OrgstructureId='");
                            sqlFilter.append(state.mRespPerson);
                            sqlFilter.append("'");
                        } else {
                            sqlFilter.append(" AND EXISTS(SELECT 1 FROM tblOutletOwners oo ");
                            sqlFilter.append("WHERE oo.OL_Id=o.OL_Id AND oo.OrgStructureID='");
                            sqlFilter.append(state.mRespPerson);
                            sqlFilter.append("')");
                        }
                    }
                }

                if (!TextUtils.isEmpty(state.mMerchWithVisits)) {
                    sqlFilter.append(" AND EXISTS(SELECT 1 FROM tblOutletCardH och WHERE och.OL_Id=o.OL_Id AND och.OrgStructureID='");
                    sqlFilter.append(state.mMerchWithVisits);
                    sqlFilter.append("')");
                }

                if (!TextUtils.isEmpty(state.mNetworkTypes)) {
                    sqlFilter.append(" AND EXISTS(SELECT 1 FROM tblNetworks n ");
                    sqlFilter.append("WHERE n.Network_Id = o.Network_Id AND n.NetworkType_ID=");
                    sqlFilter.append(state.mNetworkTypes);
                    sqlFilter.append(")");
                }

                if (!TextUtils.isEmpty(state.mNetwork)) {
                    sqlFilter.append(" AND o.Network_Id =");
                    sqlFilter.append(state.mNetwork);
                }

                if (!TextUtils.isEmpty(state.mFormat)) {
                    sqlFilter.append(" AND EXISTS (SELECT 1 FROM tblOutletFormats of ");
                    sqlFilter.append("WHERE of.OL_id = o.OL_id AND of.Format_id=");
                    sqlFilter.append(state.mFormat);
                    sqlFilter.append(")");
                }

                if (!TextUtils.isEmpty(state.mStatus)) {
                    sqlFilter.append(" AND o.Status =");
                    sqlFilter.append(state.mStatus);
                }

                if (state.mExternalFormat != null) {
                    sqlFilter.append(" AND ");
                    sqlFilter.append("o.ExternalFormat_ID=");
                    sqlFilter.append(state.mExternalFormat);
                }

                if (!TextUtils.isEmpty(state.mPlanned)) {
                    sqlFilter.append(" AND isPlanned=");
                    sqlFilter.append(state.mPlanned);
                }

                // WasVisited is the alias the full selection defines as session.ItemId IS NOT
                // NULL, so this test looks at any type 0 session for the outlet and event, on any
                // day.
                if (state.mVisitState != -1) {
                    sqlFilter.append(" AND WasVisited");
                    if (state.mVisitState == 1)
                        sqlFilter.append("=1");
                    else
                        sqlFilter.append("=0");
                }

                if (!TextUtils.isEmpty(state.mLastSold)) {
                    String lastSoldExist = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))";
                    sqlFilter.append(lastSoldExist
                           .replace("[outletId]", "o.OL_Id")
                           .replace("[lastSoldTypes]", state.mLastSold));
                    sqlFilter.append(" ");
                }

                // Matches the lowercased text against LOWER(o.Name), where o.Name is the name
                // chosen inside o by the real-name preference flag.
                if (!TextUtils.isEmpty(state.mSearchString)) {
                    if (sqlFilter.length() > 0)
                        sqlFilter.append(" AND ");

                    sqlFilter.append(Utils.genSearchStr(new String[]{" LOWER(o.Name) "},
                            state.mSearchString.toLowerCase()));
                }
            }

            // This is the same ColorIDBits join as in getOutletByMerchList; it is added whenever
            // B_SELECT_GOODS_IN_ORDER is on, whether or not state is given.
            String additionalColumns = null;
            if (getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                final String lastSoldColorGroup = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits" +
                        " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot" +
                        " LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id" +
                        " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id" +
                        " GROUP BY lso.Ol_Id)" +
                        " ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                additionalColumns = lastSoldColorGroup.replace("[tblOutletsAlias]", "o");
            }

            // The inner query of SQL_GET_OUTLET_lIST lists outlet-event pairs for events of the
            // user's structure that are active today. Their category must have a mandatory type 0
            // item and no type 2 or type 3 item, and EventStatus 9 is skipped. The full form
            // groups by outlet; IsOnlyInClonedEvents is true when every event row of the outlet
            // has a tblEventLinks OrgstructureId, because each such row has CanDelete 0. The
            // aggregated form returns four group_concat columns. [lastSoldExpression] is resolved
            // inside the selection before insertion.
            String sql = SQL_GET_OUTLET_lIST
                    .replace("[search]", sqlFilter.toString())
                    .replace("[selection]", isFull
                            ? "o.Name Name, o.OL_Id OL_Id, o.OLAddress OLAddress, 0 isPlanned," +
                            "session.ItemId IS NOT NULL WasVisited, oc.Latitude Latitude, oc.Longitude Longitude, sum(o.CanDelete) = 0 IsOnlyInClonedEvents, [lastSoldExpression] LastSold "
                            .replace("[lastSoldExpression]", additionalColumns != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                            : "group_concat(o.OrgstructureId), group_concat(o.OL_Id), group_concat(0), group_concat(session.ItemId IS NOT NULL)")
                    .replace("[group_by]", isFull ? "GROUP BY o.OL_Id " : "")
                    .replace("[order]", state != null && !TextUtils.isEmpty(state.mOrderSql)
                            ? ("ORDER BY " + FilterHelper.setupGps(state.mOrderSql)) : "")
                    .replace("[lastSoldQuery]", additionalColumns != null ? additionalColumns : "");
            mSqlCmd = sql;
        }
    }

    public static List<EventModel> getEventListByOutlet(String outletId) {
        return getEventListByOutlet(outletId, false);
    }

    /**
     * isViceCPLite left-joins tblEventLinks and keeps only events with no linked OrgstructureId.
     */
    public static List<EventModel> getEventListByOutlet(String outletId, boolean isViceCPLite) {
        String sql = SQL_GET_EVENTS_BY_OUTLET
                .replace("[OUTLET_ID]", outletId)
                .replace("[joinClause]", isViceCPLite ? "LEFT JOIN tblEventLinks el " +
                        "ON e.EventId = el.EventId " : "")
                .replace("[whereClause]", isViceCPLite ? "AND el.OrgstructureId IS NULL" : "");
        return VisitDao.get().getEventModels(sql);
    }

    public static List<EventModel> getTAEventsByOutlet(String outletId) {
        String sql = SQL_GET_TA_EVENTS_BY_OUTLET.replace("[OUTLET_ID]", outletId);

        return VisitDao.get().getEventModels(sql);
    }

    public static List<EventModel> getAnotherEventsByOutlet(String outletId) {
        String sql = SQL_GET_ANOTHER_EVENTS_BY_OUTLET.replace("[OUTLET_ID]", outletId);
        return VisitDao.get().getEventModels(sql);
    }

    /**
     * Quotes and comma-joins the ids, so "E1" and "E2" give "'E1','E2'". It then runs two deletes
     * in order. Items go first, so the second statement sees which events have no type 0 item
     * left; reversing the order would leave those events behind.
     */
    public static void removeEventsByOutlet(String outletId, List<String> events) {
        StringBuilder selectedItemsId = new StringBuilder();
        for (int i = 0; i < events.size(); i++) {
            if (selectedItemsId.length() > 0)
                selectedItemsId.append(",");

            String itemId = events.get(i);
            selectedItemsId.append("'");
            selectedItemsId.append(itemId);
            selectedItemsId.append("'");
        }
        MainDbProvider.execSQL(SQL_DELETE_EVENT_ITEMS_BY_OUTLET.replace("[OUTLET]", outletId)
                .replace("[event_id]", selectedItemsId.toString()));
        MainDbProvider.execSQL(SQL_DELETE_EVENT_IF_EMPTY.replace("[event_id]", selectedItemsId.toString()));
    }

    /**
     * Counts the events that SQL_GET_EVENT_BY_OUTLET_FOR_AUDIT_TT admits for the outlet, under the
     * same isViceCPLite rule as getEventListByOutlet.
     */
    public static int getTotalEvents(String outletId, boolean isViceCPLite) {
        String sql = SQL_GET_EVENT_BY_OUTLET_FOR_AUDIT_TT
                .replace("[selection]", "count(e.EventId)")
                .replace("[outlet_Id]", outletId)
                .replace("[joinClause]", isViceCPLite ? "LEFT JOIN tblEventLinks el " +
                        "ON e.EventId = el.EventId " : "")
                .replace("[whereClause]", isViceCPLite ? "AND el.OrgstructureId IS NULL" : "");
        return MainDbProvider.queryForInt(sql);
    }

    /**
     * Returns one qualifying EventId, or "" when none exists; when several qualify, no ORDER BY
     * decides which one comes back.
     */
    public static String getEvent(String outletId, boolean isViceCPLite) {
        String sql = SQL_GET_EVENT_BY_OUTLET_FOR_AUDIT_TT
                .replace("[selection]", "e.EventId")
                .replace("[outlet_Id]", outletId)
                .replace("[joinClause]", isViceCPLite ? "LEFT JOIN tblEventLinks el " +
                        "ON e.EventId = el.EventId " : "")
                .replace("[whereClause]", isViceCPLite ? "AND el.OrgstructureId IS NULL" : "");
        String eventId = MainDbProvider.queryForString(sql);
        return eventId != null ? eventId : "";
    }

    /**
     * Holds the merch-list SQL. As in OutletsListCmd, update rebuilds mSqlCmd and getItems runs
     * it.
     */
    public static class MerchListCmd {
        private String mSqlCmd;

        /**
         * isFull false gives the aggregated single-row form read by initMerchAuditOutletsScope.
         */
        private MerchListCmd(boolean isFull) {
            update(null, isFull);
        }

        private MerchListCmd(ListState state) {
            update(state, true);
        }

        /**
         * The caller owns the returned cursor and has to close it.
         */
        private Cursor getCursor() {
            return MainDbProvider.query(mSqlCmd);
        }

        public List<AuditMerchModel> getItems() {
            return VisitDao.get().getAuditMerchModels(mSqlCmd);
        }

        /**
         * Filters mirror OutletsListCmd.update except for two points: the visit state becomes a
         * HAVING over the per-group session counts, and search matches the structure name.
         */
        public void update(ListState state, boolean isFull) {
            StringBuilder sqlFilter = new StringBuilder();
            StringBuilder groupBy = new StringBuilder();
            if (state != null) {
                addGeographyFilter(state, sqlFilter);

                if (!TextUtils.isEmpty(state.mFilterSyncPoint))
                {
                    sqlFilter.append(" AND o.Cust_Id=");
                    sqlFilter.append(state.mFilterSyncPoint);
                }

                if (state.mClassification != null && !state.mClassification.getSelectedItems().isEmpty())
                    sqlFilter.append(makeClassificationFilter(state.mClassification.getSelectedItems()));

                if (state.mAltClassification != null && !state.mAltClassification.getSelectedItems().isEmpty())
                    sqlFilter.append(getAltClassGroup(state.mAltClassification.getSelectedItems()));

                if (!TextUtils.isEmpty(state.mRespPerson)) {
                    if (state.mRespPerson.equals("-2")) {
                        if (!getObj().B_MARS_MODE.get()) {
                            sqlFilter.append(" AND NOT EXISTS(");
                            sqlFilter.append("SELECT 1 FROM tblOrganizationalStructure os1 ");
                            sqlFilter.append("WHERE o.OrgStructureID = os1.OrgStructureID ");
                            sqlFilter.append("AND os1.Status<>9");
                            sqlFilter.append(")");
                        } else {
                            sqlFilter.append(" AND NOT EXISTS(");
                            sqlFilter.append("SELECT 1 FROM tblOutletOwners oo ");
                            sqlFilter.append("WHERE oo.OL_Id=o.OL_Id AND oo.Status<>9");
                            sqlFilter.append(")");
                        }
                    } else {
                        if (!getObj().B_MARS_MODE.get()) {
                            sqlFilter.append(" AND o.OrgstructureId='");
                            sqlFilter.append(state.mRespPerson);
                            sqlFilter.append("'");
                        } else {
                            sqlFilter.append(" AND EXISTS(SELECT 1 FROM tblOutletOwners oo ");
                            sqlFilter.append("WHERE oo.OL_Id=o.OL_Id AND oo.OrgStructureID='");
                            sqlFilter.append(state.mRespPerson);
                            sqlFilter.append("')");
                        }
                    }
                }

                if (!TextUtils.isEmpty(state.mMerchWithVisits)) {
                    sqlFilter.append(" AND EXISTS(SELECT 1 FROM tblOutletCardH och WHERE och.OL_Id=o.OL_Id AND och.OrgStructureID='");
                    sqlFilter.append(state.mMerchWithVisits);
                    sqlFilter.append("')");
                }

                if (!TextUtils.isEmpty(state.mNetworkTypes)) {
                    sqlFilter.append(" AND EXISTS(SELECT 1 FROM tblNetworks n ");
                    sqlFilter.append("WHERE n.Network_Id = o.Network_Id AND n.NetworkType_ID=");
                    sqlFilter.append(state.mNetworkTypes);
                    sqlFilter.append(")");
                }

                if (!TextUtils.isEmpty(state.mNetwork)) {
                    sqlFilter.append(" AND o.Network_Id =");
                    sqlFilter.append(state.mNetwork);
                }

                if (!TextUtils.isEmpty(state.mFormat)) {
                    sqlFilter.append(" AND EXISTS (SELECT 1 FROM tblOutletFormats of ");
                    sqlFilter.append("WHERE of.OL_id = o.OL_id AND of.Format_id=");
                    sqlFilter.append(state.mFormat);
                    sqlFilter.append(")");
                }

                if (!TextUtils.isEmpty(state.mStatus)) {
                    sqlFilter.append(" AND o.Status =");
                    sqlFilter.append(state.mStatus);
                }

                if (state.mExternalFormat != null) {
                    sqlFilter.append(" AND ");
                    sqlFilter.append("o.ExternalFormat_ID=");
                    sqlFilter.append(state.mExternalFormat);
                }

                if (!TextUtils.isEmpty(state.mPlanned)) {
                    sqlFilter.append(" AND isPlanned=");
                    sqlFilter.append(state.mPlanned);
                }

                // Matches the lowercased search text against LOWER(os.Name) through
                // Utils.genSearchStr.
                if (!TextUtils.isEmpty(state.mSearchString)) {
                    if (sqlFilter.length() > 0 && state.mSearchString.toLowerCase().equals(""))
                        sqlFilter.append(" AND ");

                    sqlFilter.append(Utils.genSearchStr(new String[]{"LOWER(os.Name)"},
                            state.mSearchString.toLowerCase()));
                }

                if (!TextUtils.isEmpty(state.mLastSold)) {
                    String lastSoldExist = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))";
                    sqlFilter.append(lastSoldExist
                            .replace("[outletId]", "o.OL_Id")
                            .replace("[lastSoldTypes]", state.mLastSold));
                    sqlFilter.append(" ");
                }

                // HAVING is added only in full mode, since only full mode adds the GROUP BY and
                // the MissedSession and NotMissedSession columns. For example, a merch row with
                // three outlets, one of them holding a session detail, has NotMissedSession 1 and
                // MissedSession 2. That row passes both the visited and the not-visited filter.
                if (isFull) {
                    groupBy.append(" GROUP BY eiMerch.ItemId, ei.EventId, eiDate.ItemId ");

                    if (state.mVisitState != -1) {
                        groupBy.append(" HAVING ");
                    }

                    if (state.mVisitState != -1) {
                        if (state.mVisitState == 1)
                            groupBy.append("NotMissedSession > 0");
                        else
                            groupBy.append("MissedSession > 0");
                    }

                }
            }

            String additionalColumns = null;
            // Adds the same ColorIDBits join as the other lists whenever B_SELECT_GOODS_IN_ORDER
            // is on.
            if (getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                final String lastSoldColorGroup = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits" +
                        " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot" +
                        " LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id" +
                        " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id" +
                        " GROUP BY lso.Ol_Id)" +
                        " ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                additionalColumns = lastSoldColorGroup.replace("[tblOutletsAlias]", "o");
            }

            // SQL_GET_MERCH_lIST keeps events owned by the user's structure, directly or through
            // tblEventByOrgStructure, whose DateStart is today's local date and which have type 0,
            // type 2 and type 3 items. [selection_list] goes in first with [lastSoldExpression]
            // already resolved, and only then is [staffName], which lives in that selection,
            // replaced. mOrderSql is used as is, without FilterHelper.setupGps, and the default
            // order is event creation time.
            String sql = SQL_GET_MERCH_lIST
                    .replace("[selection_list]", isFull
                            ? SQL_MERCH_LIST_SELECTION
                            .replace("[lastSoldExpression]", additionalColumns != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                            : "DISTINCT group_concat(eiMerch.ItemId), group_concat(ei.ItemId), group_concat(0), group_concat(eesh.EventId = e.EventId AND o.OL_Id = ei.ItemId) ")
                    .replace("[search]", sqlFilter.toString())
                    .replace("[GROUP]", groupBy.toString())
                    .replace("[order]", state != null && !TextUtils.isEmpty(state.mOrderSql)
                            ? "ORDER BY " + state.mOrderSql
                            : "ORDER BY JULIANDAY(e.CreationDate, 'localtime') ASC")
                    .replace("[staffName]", getObj().B_MARS_MODE.get()
                            ? (" (" + SalesWorksApplication.getContext()
                            .getString(R.string.label_merch_audit_vacancy).replace("'", "''")
                            + ")")
                            : "")
                    .replace("[lastSoldQuery]", additionalColumns != null ? additionalColumns : "")
                    ;
            mSqlCmd = sql;
        }
    }
}
