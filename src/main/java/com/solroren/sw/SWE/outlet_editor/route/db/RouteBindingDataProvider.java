/*
 * Maintains an outlet's route bindings in editing tables that sit beside the main route tables:
 * tblOutletRoutes_E for the regular flow and tblOutletRoutesSvm_E when the caller passes the
 * supervisor flag. Rows are copied into the editing table (init or copyChosenRoutesToTempTable),
 * read back as RouteBindingDataModel arrays by get, changed by set and resetGegraphyBinding, and
 * then either written back by save or dropped by cancel. All SQL is held in constants whose
 * [outletId], [routeId] and similar placeholders are filled by plain text replacement before
 * running. Notifier events on tblOutletRoutes_E follow regular-table changes so listeners can
 * reload.
 */
package com.solroren.sw.SWE.outlet_editor.route.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.outlet_editor.route.model.RouteBindingDataModel;

import java.util.GregorianCalendar;

public class RouteBindingDataProvider {
    /**
     * Status codes written into the SQL by set and copyChosenRoutesToTempTable; the queries treat
     * Status=2 as an active binding, and get maps any other value, or a missing row, to inactive.
     */
    private final static String STATUS_INACTIVE = "9";
    private final static String STATUS_ACTIVE = "2";

    private final static String sDELETE_WS_DATA_QUERY =
            "DELETE FROM tblOutletRoutes_E";
    private final static String sDELETE_SUPERVISORS_DATA_QUERY =
            "DELETE FROM tblOutletRoutesSvm_E";

    /**
     * Fired by a regular save, since it changes both the editing table and the main table.
     */
    private final static Notifier[] NOTIFICATION_TAGS_ALL = {Notifier.tblOutletRoutes_E, Notifier.tblOutletRoutes};

    /**
     * Clears the editing table and then fills it with every row of tblOutletRoutes, not only one
     * outlet's rows; the delete must come first so the copy starts from an empty table.
     */
    private final static String sINIT_WS_DATA_QUERIES[] =
            {sDELETE_WS_DATA_QUERY,
                    "INSERT INTO tblOutletRoutes_E " +
                            "(OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus)" +
                            " SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus" +
                            " FROM tblOutletRoutes"};
    // Routes without geography plus routes bound to the outlet's geography and up to five of its ancestors
    private final static String sGET_ROUTE_LIST_QUERY =
            "SELECT ifnull(o.Status,9)=2 isActive,r.RouteName,r.Route_id,r.IsOrdered," +
                    "ifnull(cast(strftime('%H', o.visitingTime) as integer),0) visitingTimeH," +
                    "ifnull(cast(strftime('%M', o.visitingTime) as integer),0) visitingTimeM" +
                    " FROM (SELECT rg.Route_Id, rg.RouteName, rg.IsOrdered FROM tblRoutes rg WHERE rg.GeographyId IS NULL UNION ALL " +
                    "SELECT rgh.Route_Id, rgh.RouteName, rgh.IsOrdered FROM ( " +
                    "SELECT * FROM " +
                    " (SELECT * FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) AND ParentId IS NOT NULL " +
                    " UNION ALL " +
                    "  SELECT * FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ) AND ParentId IS NOT NULL " +
                    " UNION ALL " +
                    " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )) AND ParentId IS NOT NULL " +
                    " UNION ALL " +
                    " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))) AND ParentId IS NOT NULL " +
                    " UNION ALL " +
                    " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )))) AND ParentId IS NOT NULL " +
                    " UNION ALL " +
                    " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))))) AND ParentId IS NOT NULL" +
                    " ) h INNER JOIN tblRoutes rg ON h.GeographyId=rg.GeographyId " +
                    ") rgh ) r" +
                    " LEFT JOIN tblOutletRoutes_E o ON o.Ol_id=[outletId] AND r.Route_id=o.Route_id" +
                    " ORDER BY r.RouteName";
    /**
     * Lists the routes of every org structure whose ParentID is the OrgStructureID of the first
     * tblMobileModuleUser row. It returns the same columns as the regular list query, so get can
     * read both the same way.
     */
    private final static String sGET_SUPERVISOR_ROUTE_LIST_QUERY =
            "SELECT  ifnull(o.Status,9)=2 isActive, r.RouteName, r.Route_id, r.IsOrdered, " +
            "ifnull(cast(strftime('%H', o.visitingTime) as integer),0) visitingTimeH," +
            "ifnull(cast(strftime('%M', o.visitingTime) as integer),0) visitingTimeM" +
            " FROM tblRoutesSvm r" +
            " LEFT JOIN tblOutletRoutesSvm_E o ON o.Ol_id=[outletId] AND r.Route_id=o.Route_id" +
            " WHERE r.OrgStructureID IN (SELECT OrgStructureID FROM tblOrganizationalStructure " +
            "WHERE ParentID = (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1))" +
            " ORDER BY r.RouteName;";
    /**
     * The order is required: the UPDATE and the REPLACE both read tblOutletRoutes_E, so the delete
     * has to run last. The UPDATE matches on Route_Id only, so it sets SyncStatus=1 on synced main
     * rows of every outlet on a route that has an unsynced edited row.
     */
    private final static String sSAVE_WS_DATA_QUERIES[] = {
            "REPLACE INTO tblOutletRoutes" +
                    " (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus)" +
                    " SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus" +
                    " FROM tblOutletRoutes_E",
            "UPDATE tblOutletRoutes SET SyncStatus=1 WHERE EXISTS(SELECT 1 FROM tblOutletRoutes_E WHERE Route_Id=tblOutletRoutes.Route_Id AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + ") AND " + SyncStatusFlag.qryIsSynced("SyncStatus"),
            sDELETE_WS_DATA_QUERY
    };
    /**
     * Supervisor counterpart of the save block, with the same order and the same route-wide
     * SyncStatus update.
     */
    private final static String sSAVE_SUPERVISORS_DATA_QUERIES[] = {
            "REPLACE INTO tblOutletRoutesSvm" +
                    " (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus)" +
                    " SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus" +
                    " FROM tblOutletRoutesSvm_E",
            "UPDATE tblOutletRoutesSvm SET SyncStatus=1 WHERE EXISTS(SELECT 1 FROM tblOutletRoutesSvm_E WHERE Route_Id=tblOutletRoutesSvm.Route_Id AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + ") AND " + SyncStatusFlag.qryIsSynced("SyncStatus"),
            sDELETE_SUPERVISORS_DATA_QUERY
    };

    // Deactivates active routes of the outlet that no longer match its geography
    private final static String sRESET_CITY_BINDING_QUERY =
            "REPLACE INTO tblOutletRoutes_E(OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) "+
            "SELECT ore.OL_Id, ore.Route_Id, ore.OL_Number, julianday('now','localtime'), " +
            "ore.VisitingTime, 1, 2 FROM tblOutletRoutes_E ore LEFT JOIN ( "+
            "SELECT rg.Route_Id FROM tblRoutes rg WHERE rg.GeographyId IS NULL UNION ALL " +
            "SELECT rgh.Route_Id FROM ( "+
            "SELECT * FROM " +
            " (SELECT * FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            "  SELECT * FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )))) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))))) AND ParentId IS NOT NULL" +
            " ) h INNER JOIN tblRoutes rg ON h.GeographyId=rg.GeographyId " +
            ") rgh ) r"+
            " ON ore.Route_Id=r.Route_Id WHERE ore.Ol_Id=[outletId]"+
            " AND ore.Status=2 AND r.Route_Id IS NULL ";

    /**
     * OL_Number is the smaller of the outlet's current active number on the route and one past the
     * route's highest active number. Example: active numbers 0, 1, 2; an outlet already at 1 keeps
     * min(1, 3)=1, while a new outlet gets 3, and a route with no active rows gives
     * ifnull(NULL,-1)+1=0. The closing WHERE writes a row only when activating or when a row
     * already exists, so deactivating a route that was never bound inserts nothing. A time of
     * '00:00' becomes NULL through nullif; '08:30' is stored as julianday('1900-01-01 08:30:00').
     */
    private final static String sUPDATE_OUTLET_ROUTE_QUERY =
            "REPLACE INTO tblOutletRoutes_E"+
            " (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus)"+
            " SELECT [outletId],[routeId]," +
            "(SELECT min(OL_Number) FROM "+
            "(SELECT OL_Number FROM tblOutletRoutes_E WHERE Ol_id=[outletId] AND Route_id=[routeId] AND Status=2"+
            " UNION ALL SELECT ifnull(max(OL_Number),-1)+1"+
            " FROM tblOutletRoutes_E WHERE Route_id=[routeId] AND Status=2))," +
            "julianday('now','localtime'),julianday('1900-01-01 '||nullif('[visitingTimeStr]','00:00')||':00'),[isActive],1"+
            " WHERE [isActive]=2 "+
            "OR EXISTS(SELECT 1 FROM tblOutletRoutes_E WHERE Ol_id=[outletId] AND Route_id=[routeId])";

    /**
     * Same numbering, time and insert rules as the regular update query, applied to the supervisor
     * editing table.
     */
    private final static String sUPDATE_SUPERVISORS_ROUTE_QUERY =
            "REPLACE INTO tblOutletRoutesSvm_E"+
            " (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus)"+
            " SELECT [outletId],[routeId]," +
            "(SELECT min(OL_Number) FROM "+
            "(SELECT OL_Number FROM tblOutletRoutesSvm_E WHERE Ol_id=[outletId] AND Route_id=[routeId] AND Status=2"+
            " UNION ALL SELECT ifnull(max(OL_Number),-1)+1"+
            " FROM tblOutletRoutesSvm_E WHERE Route_id=[routeId] AND Status=2))," +
            "julianday('now','localtime'),julianday('1900-01-01 '||nullif('[visitingTimeStr]','00:00')||':00'),[isActive],1"+
            " WHERE [isActive]=2 "+
            "OR EXISTS(SELECT 1 FROM tblOutletRoutesSvm_E WHERE Ol_id=[outletId] AND Route_id=[routeId])";

    /**
     * Copies the main-table rows of one route, for all of its outlets, into the editing table and
     * overwrites editing rows with the same key.
     */
    private final static String sUPDATE_CHOSEN_ROUTES_QUERY =
            "REPLACE INTO tblOutletRoutes_E (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
                    " SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus " +
                    " FROM tblOutletRoutes " +
                    " WHERE Route_Id = [route_id]";

    /**
     * The [isActive] placeholder becomes 2 or 9, so the WHERE reads 2 = 2 or 9 = 2 and the copy
     * runs only for models marked active.
     */
    private final static String sUPDATE_SUPERVISOR_CHOSEN_ROUTES_QUERY =
            "REPLACE INTO tblOutletRoutesSvm_E (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
            " SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus " +
            " FROM tblOutletRoutesSvm " +
            " WHERE Route_Id = [route_id] AND [isActive] = 2";

    private final static String sGET_UNFINISHED_OUTLET_CREATION_DATA = "SELECT * FROM tblOutlets_E";


    /**
     * Only static members are used, so no instances are made.
     */
    private RouteBindingDataProvider(){

    }

    /**
     * The whole delete-and-copy runs in one transaction, and the event fires inside it after both
     * statements have run.
     */
    public static void init(final long outletId) {
        MainDbProvider.runInTransaction(() -> {
            for (String sqlQuery : sINIT_WS_DATA_QUERIES) {
                sqlQuery = sqlQuery.replace("[outletId]", Long.toString(outletId));
                MainDbProvider.execSQL(sqlQuery);
            }
            Notifier.tblOutletRoutes_E.fireEvent();
        });
    }

    /**
     * Supervisor saves run their block and return without firing any Notifier event; regular saves
     * notify both the editing and the main route tables.
     */
    public static void save(boolean isSupervisor) {
        if (isSupervisor) {
            MainDbProvider.execBlock(sSAVE_SUPERVISORS_DATA_QUERIES);
            return;
        }
        MainDbProvider.execBlock(sSAVE_WS_DATA_QUERIES);
        Notifier.fireEvents(NOTIFICATION_TAGS_ALL);
    }

    /**
     * Throws away all pending edits by emptying the chosen editing table; the main tables are not
     * touched.
     */
    public static void cancel(boolean isSupervisor) {
        if (isSupervisor) {
            MainDbProvider.execSQL(sDELETE_SUPERVISORS_DATA_QUERY);
            return;
        }
        MainDbProvider.execSQL(sDELETE_WS_DATA_QUERY);
        Notifier.tblOutletRoutes_E.fireEvent();
    }

    /**
     * Runs against the regular editing table only; it is meant to be called after the outlet's
     * GeographyId in tblOutlets_E has changed, since the query reads the geography from there.
     */
    public static void resetGegraphyBinding(final long outletId) {
        String sqlQuery = sRESET_CITY_BINDING_QUERY;
        sqlQuery = sqlQuery.replace("[outletId]", Long.toString(outletId));
        MainDbProvider.execSQL(sqlQuery);
        Notifier.tblOutletRoutes_E.fireEvent();
    }

    /**
     * An empty array returns early, so no transaction is opened and no event fires. Otherwise
     * every model becomes one REPLACE, and all of them run in a single transaction.
     */
    public static void set(final long outletId, final RouteBindingDataModel[] data, boolean isSupervisor) {
        if (data.length == 0) {
            return;
        }
        final String str_outletId = Long.toString(outletId);
        MainDbProvider.runInTransaction(() -> {
            for (final RouteBindingDataModel d : data) {
                String sqlQuery = isSupervisor ? sUPDATE_SUPERVISORS_ROUTE_QUERY : sUPDATE_OUTLET_ROUTE_QUERY;
                // getVisitingTimeStr is placed inside quotes in the SQL; the query's '00:00' check
                // expects the HH:MM form.
                sqlQuery = sqlQuery.replace("[outletId]", str_outletId).replace("[routeId]",
                        Long.toString(d.getRouteId())).replace("[visitingTimeStr]",
                        d.getVisitingTimeStr()).replace("[isActive]",
                        d.isActive() ? STATUS_ACTIVE : STATUS_INACTIVE);
                MainDbProvider.execSQL(sqlQuery);
            }
            Notifier.tblOutletRoutes_E.fireEvent();
        });
    }

    /**
     * Returns one model per result row in the query's name order; an empty result gives an empty
     * array, not null.
     */
    public static RouteBindingDataModel[] get(long outletId, boolean isSupervisor) {
        RouteBindingDataModel[] data = null;
        String sqlQuery = isSupervisor ? sGET_SUPERVISOR_ROUTE_LIST_QUERY : sGET_ROUTE_LIST_QUERY;
        sqlQuery = sqlQuery.replace("[outletId]", Long.toString(outletId));
        // try-with-resources closes the cursor even if building a model throws.
        try (final Cursor cursor = MainDbProvider.query(sqlQuery)) {
            final int count = cursor.getCount();
            data = new RouteBindingDataModel[count];
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                // Hour and minute come from columns 4 and 5; the date and seconds are fixed, so
                // only the time of day matters.
                @SuppressWarnings("MagicConstant") final GregorianCalendar visitingTime =
                        new GregorianCalendar(1900, 1, 1, cursor.getInt(4), cursor.getInt(5), 0);
                final RouteBindingDataModel d;
                    // Columns 0 and 3 come back as 0 or 1 integers from SQL comparisons and flags,
                    // so any nonzero value is read as true.
                    d = new RouteBindingDataModel(cursor.getInt(0) != 0,
                            cursor.getString(1), cursor.getLong(2),
                            cursor.getInt(3) != 0, visitingTime);
                data[i] =  d;
                cursor.moveToNext();
            }
        }
        return data;
    }

    /**
     * Nothing is deleted beforehand, so rows already in the editing table stay unless the copy
     * replaces them; an empty array returns without opening a transaction.
     */
    public static void copyChosenRoutesToTempTable(final RouteBindingDataModel[] data, boolean isSupervisor) {
        if (data.length == 0) {
            return;
        }

        MainDbProvider.runInTransaction(() -> {
            for (final RouteBindingDataModel d : data) {
                String sqlQuery = isSupervisor ? sUPDATE_SUPERVISOR_CHOSEN_ROUTES_QUERY : sUPDATE_CHOSEN_ROUTES_QUERY;
                sqlQuery = sqlQuery.replace("[route_id]", Long.toString(d.getRouteId())).replace(
                        "[isActive]", d.isActive() ? STATUS_ACTIVE : STATUS_INACTIVE);
                MainDbProvider.execSQL(sqlQuery);
            }
        });
    }

    /**
     * Runs SELECT * on tblOutlets_E and passes it to MainDbProvider.queryForLong, which turns the
     * result into the returned id.
     */
    public static long getUnfinishedOutletCreationId(){
        return MainDbProvider.queryForLong(RouteBindingDataProvider.sGET_UNFINISHED_OUTLET_CREATION_DATA);
    }
}
