/*
 * Builds SQLite query text for the supervisor visit and merch-audit screens and hands it to the
 * DAOs or MainDbProvider, which run it and map the rows. Every query starts as a constant template
 * whose bracketed placeholders are filled with String.replace, and string values are quote-doubled
 * by escapeLiteral before they go inside '...' literals. The outlet list has its own command
 * object, DbOutletsCmd, which keeps the current SQL and rebuilds it on each update call. getItems
 * then runs that SQL. The other static helpers are single-shot queries for the merch list, visit
 * dates, execution sessions and event or audit classification.
 */
package com.solroren.sw.supervisor.visit.db;

import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.territory.TerritoryDao;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditChildModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditGroupModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.VisitDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.List;

public class DbVisitOutlets {

    /**
     * One row per org structure that has at least one outlet card. The display name appends the
     * staff member's LName, FName and SName when LName is set, otherwise the staff Name. When both
     * are null, coalesce falls through to the [staffName] text filled in by
     * getMerchListForOutlets.
     */
    private static final String MERCH_LIST_FOR_OUTLETS_SQL =
            "SELECT os.OrgStructureID OrgStructureId, os.Name || " +
                    "coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', " +
                    "' ('||st.Name||')'," +
                    "'[staffName]') OrgStructureName, " +
                    "os.Delegated IsDelegated " +
                    "FROM tblOutletCardH oh " +
                    "INNER JOIN tblOrganizationalStructure os on oh.OrgStructureID=os.OrgStructureID " +
                    "LEFT JOIN tblStaffOrganizationalStructureLinks osl on osl.OrgStructureID=os.OrgStructureID and osl.IsMain " +
                    "LEFT JOIN tblStaff st on st.Staff_id=osl.Staff_id " +
                    "GROUP BY os.OrgStructureId " +
                    "ORDER BY OrgStructureName COLLATE LOCALIZED ";

    /**
     * GROUP BY uses the raw OLCardDate value, so two cards on the same day with different stored
     * timestamps give two rows with the same VisitDateString.
     */
    private static final String MERCH_VISIT_DATES_SQL =
            "SELECT oh.OLCardDate VisitDate, " +
                    "  strftime('%d-%m-%Y', oh.OLCardDate) VisitDateString " +
                    "FROM tblOutletCardH oh " +
                    "WHERE oh.OrgStructureID = '[merch_id]' " +
                    "GROUP BY VisitDate " +
                    "ORDER BY oh.OLCardDate DESC ";

    /**
     * Placeholders filled by DbOutletsCmd.update and getCursorAllOutletsByIds. [selection]
     * restricts ids, [$$filter$$] restricts by merch, [lastSoldQuery] and [lastSoldExpression]
     * must be set together, and [audit_date] is inserted unquoted, so SQLite's date() reads it as
     * a Julian day number. The x subquery folds the two preference rows into 0/1 flags that pick
     * the real or plain name and address. WasVisited and IsInRoute come from LEFT JOINs, so both
     * are 0 when the outlet has no match.
     */
    private static final String OUTLETS_LIST_SQL =
            "SELECT o.OL_Id OL_Id, o.Ol_Code Ol_Code, " +
                    "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
                    "ifnull(o.OL_Id = visited.OL_Id, 0) WasVisited, " +
                    "route.Route_Id IS NOT NULL IsInRoute, " +
                    "[lastSoldExpression] LastSold " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN (" +
                       "SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, " +
                             "sum(pref_id=-15 and prefValue='1') useRealName " +
                       "FROM tblPreferences WHERE Pref_Id IN(-15,-16) " +
                    ") x " +
                    "LEFT JOIN (" +
                        "SELECT orsvm.OL_Id OL_Id, orsvm.OL_Number OL_Number, " +
                            "r.Route_Id Route_Id,r.OrgStructureID " +
                            "FROM tblOutletRoutesSvm orsvm " +
                            "INNER JOIN tblRoutesSvm r ON r.OrgStructureID = '[merch_id]' " +
                                "AND r.Route_Id = orsvm.Route_Id " +
                            "INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND date(Date)= date([audit_date]) " +
                        ")route ON route.OL_Id = o.OL_Id " +
                    "LEFT JOIN (" +
                        "SELECT ch.Ol_Id OL_Id, ch.OrgStructureID OrgStructureID " +
                            "FROM tblOutletCardH ch WHERE date(ch.OlCardDate)= date([audit_date]) " +
                        ")visited ON visited.OL_Id = o.OL_Id " +
                    "[lastSoldQuery] " +
                    "WHERE 1 [selection] " +
                    "[$$filter$$] " +
                    "GROUP BY o.OL_Id " +
                    "[sortOrder]";

    /**
     * group_concat gives NULL when tblOutlets is empty, which getOutletIds turns into an empty
     * string.
     */
    private static final String OUTLETS_LIST_SQL_ALL = "SELECT group_concat(o.Ol_Id, ',')  FROM tblOutlets o";

    /**
     * outletsQuery is pasted unchanged inside IN (...), so it must be a comma list or a subquery,
     * such as the result of getOutletIds.
     */
    public static DbOutletsCmd getOutlets(String outletsQuery) {
        return new DbOutletsCmd(outletsQuery);
    }

    public static String getOutletIds() {
        String ids = MainDbProvider.queryForString(DbVisitOutlets.OUTLETS_LIST_SQL_ALL);
        return ids == null ? "" : ids;
    }

    /**
     * working with sql-command to retrieve data
     */
    public static class DbOutletsCmd extends FilterSqlCommand {

        /**
         * Starts with no merch ("-1") and date 0.0, so mSqlCmd is always built before getItems can
         * run.
         */
        private DbOutletsCmd(String outletsQuery) {
            update(null, 0, outletsQuery);
        }

        /**
         * Rebuilds mSqlCmd from scratch on every call, so placeholders are always filled from the
         * template and never from an earlier result. An empty or null merchId becomes '-1' before
         * quoting.
         */
        public void update(String merchId, double auditDate, String outletsQuery) {
            merchId = escapeLiteral(!TextUtils.isEmpty(merchId) ? merchId : "-1");

            String lastSoldQuery = null;
            // Each ColorID gets a two-bit slot at bit (ColorID-1)*2, holding 1 when
            // UseColorOfCountry is 0 and 2 otherwise, including when there is no focus list. For
            // example, ColorID 3 with UseColorOfCountry 1 gives 2<<4 = 32, and sum(DISTINCT)
            // merges the slots of all of an outlet's types. The trailing replace binds only to the
            // last literal, which is the one holding [tblOutletsAlias].
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
                lastSoldQuery = " LEFT JOIN (" +
                        "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) "
                        + "= 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits "
                        + "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot "
                        + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
                        + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id "
                        + "GROUP BY lso.Ol_Id) ls "
                        + "ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ".replace("[tblOutletsAlias]", "o");

            // The filter keeps outlets that are on the merch's route for the audit date or that
            // carry a card by that merch. The sort puts route outlets first in route order, then
            // by name. Without the last-sold join, LastSold is the constant 0.
            mSqlCmd = DbVisitOutlets.OUTLETS_LIST_SQL
                    .replace("[$$filter$$]", " AND (IsInRoute OR visited.OrgStructureID = '" + merchId + "' OR route.OrgStructureID = '" + merchId + "') ")
                    .replace("[selection]", outletsQuery != null ? " AND o.OL_Id IN (" + outletsQuery + ") " : "")
                    .replace("[sortOrder]", "ORDER BY IsInRoute DESC, route.OL_Number, Name COLLATE LOCALIZED ")
                    .replace("[audit_date]", String.valueOf(auditDate))
                    .replace("[merch_id]", TextUtils.isEmpty(merchId) ? "-1" : merchId)
                    .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "");
        }

        /**
         * Runs whatever SQL the last update call left in mSqlCmd.
         */
        public List<MerchAuditOutletsModel> getItems() {
            return TerritoryDao.get().getMerchAuditOutletsModels(mSqlCmd);
        }
    }

    /**
     * In MARS mode the fallback name is the label_merch_audit_vacancy string in parentheses. Its
     * quotes are doubled because it lands inside a SQL literal. Otherwise nothing is appended for
     * a structure with no staff.
     */
    public static List<EditMerchAuditGroupModel> getMerchListForOutlets() {
        return VisitDao.get().getEditMerchAuditGroupModels(MERCH_LIST_FOR_OUTLETS_SQL
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get()
                        ? " (" + SalesWorksApplication.getContext()
                        .getString(R.string.label_merch_audit_vacancy).replace("'", "''") +
                        ")" : ""));
    }

    /**
     * Builds the same outlet list as DbOutletsCmd, but with the merch filter blanked, so every
     * outlet in outletsQuery is returned. Route and visit matching get the fixed values '-1' and
     * 0.0 instead of a real merch and date.
     */
    public static List<MerchAuditOutletsModel> getCursorAllOutletsByIds(String outletsQuery) {
        return TerritoryDao.get().getMerchAuditOutletsModels(allOutletsByIdsSql(outletsQuery));
    }

    /**
     * The same rows as getCursorAllOutletsByIds, read as the visit editor's outlet groups.
     */
    public static List<EditVisitOutletModel> getEditVisitOutletsByIds(String outletsQuery) {
        return VisitDao.get().getEditVisitOutletModels(allOutletsByIdsSql(outletsQuery));
    }

    private static String allOutletsByIdsSql(String outletsQuery) {
        String lastSoldQuery = null;
        // Same bit-packed colour join as in DbOutletsCmd.update, aliased to o.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
            lastSoldQuery = " LEFT JOIN (" +
                    "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) "
                    + "= 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits "
                    + "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot "
                    + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
                    + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id "
                    + "GROUP BY lso.Ol_Id) ls "
                    + "ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ".replace("[tblOutletsAlias]", "o");

        // outletsQuery has no null guard here, unlike update, so the caller must always supply an
        // id list or subquery.
        String sqlCmd = DbVisitOutlets.OUTLETS_LIST_SQL
                .replace("[$$filter$$]", " ")
                .replace("[selection]", " AND o.OL_Id IN (" + outletsQuery + ") ")
                .replace("[sortOrder]", "ORDER BY IsInRoute DESC, route.OL_Number, Name COLLATE LOCALIZED ")
                .replace("[audit_date]", "0.0")
                .replace("[merch_id]", "-1")
                .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "");

        return sqlCmd;
    }

    /**
     * Lists execution sessions of one event that include the given outlet as item type 0. The
     * outlet's coordinates are joined by outlet id alone, so every row repeats them. The has flags
     * are 1 only when the value is neither null nor 0.
     */
    private static final String GET_OUTLET_SESSION =
            "SELECT es.SessionId SessionId, " +
                    "strftime('%Y-%m-%d %H:%M', es.BeginDate) Date," +
                    "oc.Latitude Latitude, " +
                    "oc.Longitude Longitude," +
                    "esgps.Longitude SessionLongitude," +
                    "esgps.Latitude SessionLatitude," +
                    "IFNULL(esgps.Longitude, 0) <> 0 hasVisitCoord," +
                    "IFNULL(oc.Latitude, 0) <> 0 hasOutletCoord " +
                    "FROM tblEventExecutionSessionH es " +
                    "INNER JOIN tblEventExecutionSessionD ed on ed.ItemTypeId = 0 " +
                    "   AND ed.SessionId = es.SessionId " +
                    "   AND ed.ItemId = '[outletId]' " +
                    "   AND es.EventId = '[eventId]' " +
                    "LEFT JOIN tblEventSessionGPS esgps on esgps.SessionId = es.SessionId " +
                    "LEFT JOIN tblOutletCoordinates oc on oc.Ol_Id='[outletId]'";

    /**
     * Warehouse sessions carry no coordinates, so the position columns are null and both flags are
     * the constant false (1 = 0). Item type and outlet id are unquoted placeholders, so the caller
     * supplies the quoting.
     */
    private static final String GET_WAREHOUSE_SESSION =
            "SELECT SessionId SessionId, " +
                    "strftime('%Y-%m-%d %H:%M', BeginDate) Date, " +
                    "null Latitude, " +
                    "null Longitude," +
                    "null SessionLongitude," +
                    "null SessionLatitude," +
                    "1 = 0 hasVisitCoord," +
                    "1 = 0 hasOutletCoord " +
                    "FROM tblEventExecutionSessionH es " +
                    "WHERE EXISTS (" +
                    "       SELECT 1 FROM tblEventExecutionSessionD ed " +
                    "       WHERE ed.ItemTypeId = [itemId] " +
                    "           AND ed.SessionId = es.SessionId " +
                    "           AND ed.ItemId = [outletId] " +
                    "           AND es.EventId = '[eventId]' " +
                    "     )";


    /**
     * Both ids are quote-escaped, so a null argument fails in escapeLiteral before any query runs.
     */
    public static List<EditVisitOutletSession> getCursorAllOutletSesions(String outletId, String eventId) {
        // item type 0: outlet
        String sqlCmd = GET_OUTLET_SESSION.replace("[outletId]", escapeLiteral(outletId))
                .replace("[eventId]", escapeLiteral(eventId))
                .replace("[itemId]", String.valueOf(0));
        return VisitDao.get().getEditVisitOutletSessions(sqlCmd);
    }

    public static List<EditVisitOutletSession> getCursorAllWarehouseSessions(String outletId, String eventId) {
        // item type 4: warehouse
        String sqlCmd = GET_WAREHOUSE_SESSION.replace("[outletId]", "'" + escapeLiteral(outletId) + "'")
                .replace("[eventId]", escapeLiteral(eventId))
                .replace("[itemId]", String.valueOf(4));
        return VisitDao.get().getEditVisitOutletSessions(sqlCmd);
    }

    public static List<EditMerchAuditChildModel> getVisitDatesForMerch(String merchId) {
        // A null merchId skips escapeLiteral, which would fail on null.
        String sqlCmd = MERCH_VISIT_DATES_SQL.replace("[merch_id]", merchId != null ? escapeLiteral(merchId) : "");
        return VisitDao.get().getEditMerchAuditChildModels(sqlCmd);
    }

    public static EventCategory getDefaultMerchAuditCategoryModel() {
        return EventDao.get().getDefaultCategoryAuditTa();
    }

    /**
     * Picks the first category by localized name that has a required item of type 0 and no item of
     * type 2 or 3, and that has at least one event type. A DefaultColor of 0 is returned as
     * -30107.
     */
    public static final String GET_CATEGORIES_AUDIT_TERRITORY_SQL = "SELECT c.EventCategoryId EventCategoryId,"
            + " Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, IsPrivate, c.Status Status"
            + " FROM tblEventCategories c INNER JOIN tblEventCategoryItems ci"
            + " ON c.EventCategoryId = ci.EventCategoryId"
            + " WHERE ci.ItemTypeId = 0 AND ci.IsOptional = 0"
            + " AND NOT EXISTS (SELECT 1 FROM tblEventCategoryItems i"
            + " WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (2, 3) )"
            + " AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId)"
            + " ORDER BY c.Name COLLATE LOCALIZED ASC LIMIT 1";

    public static EventCategory getDefaultTerritoryAuditCategoryModel() {
        return EventDao.get().getDefaultCategoryAuditTerritory(0, 2, 3);
    }

    public static EventType getEventTypeModel(String catId) {
        return EventDao.get().getEventTypeByCategory(catId);
    }

    /**
     * SUM over no rows gives NULL, so every comparison is unknown and an event with no items falls
     * to 3. For example, two outlets and no attendees give 0, and outlets plus attendees give 2.
     * Warehouses alone, with zero outlets and attendees, give 4.
     */
    private static final String GET_EVENT_VIEW_MODE =
            "SELECT CASE " +
                    "WHEN totalOutlets > 0 AND totalAttendes = 0 THEN 0 " +
                    "WHEN totalOutlets > 0 AND totalAttendes > 0 THEN 2 " +
                    "WHEN totalWarehouses > 0 AND totalOutlets = 0 AND totalAttendes = 0 THEN 4 " +
                    "ELSE 3 END " +
                    "FROM (" +
                    "SELECT SUM(ItemTypeId = 0) totalOutlets, " +
                    "       SUM(ItemTypeId = 1) totalAttendes, " +
                    "       SUM(ItemTypeId = 2) totalMerch, " +
                    "       SUM(ItemTypeId = 3) totalDate, " +
                    "       SUM(ItemTypeId = 4) totalWarehouses " +
                    "FROM tblEventItems " +
                    "WHERE EventId = '[eventId]' " +
                    ")";

    public static int checkMode(String eventId) {
        return MainDbProvider.queryForInt(GET_EVENT_VIEW_MODE.replace("[eventId]", escapeLiteral(eventId)));
    }

    /**
     * The first check gives 2 when the event's category has any item of type 2 or 3. The second
     * looks only at the outer eci row's type and IsOptional, not the subquery's rows, and gives 1
     * for a required type-0 row. GROUP BY folds the per-item rows into one row per distinct
     * AuditType.
     */
    private static final String GET_AUDIT_TYPE =
            "SELECT " +
                    "CASE " +
                    "   WHEN EXISTS( " +
                    "       SELECT 1 FROM tblEventCategoryItems " +
                    "       WHERE EventCategoryId = eci.EventCategoryId " +
                    "           AND(ItemTypeId = 2 OR ItemTypeId =  3 ) " +//merch or time
                    "   ) THEN 2 " +
                    "   WHEN EXISTS( " +
                    "       SELECT 1 FROM tblEventCategoryItems " +
                    "       WHERE EventCategoryId = eci.EventCategoryId " +
                    "           AND eci.ItemTypeId = 0 " +
                    "           AND eci.IsOptional = 0 " +
                    "   ) THEN 1 " +
                    "ELSE 3 " +
                    "END AuditType " +
                    "FROM tblEvents e " +
                    "INNER JOIN tblEventTypes et on et.EventTypeId = e.EventTypeId " +
                    "INNER JOIN tblEventCategories ec on et.EventCategoryId = ec.EventCategoryId " +
                    "INNER JOIN tblEventCategoryItems eci on eci.EventCategoryId = ec.EventCategoryId " +
                    "WHERE e.EventId = '[eventId]' " +
                    "GROUP BY AuditType ";

    public static int checkAudit(String eventId) {
        return MainDbProvider.queryForInt(1, GET_AUDIT_TYPE.replace("[eventId]", escapeLiteral(eventId)));
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal, e.g. O'Neil becomes
     * O''Neil. A null value throws.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }
}
