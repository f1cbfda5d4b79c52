/*
 * Reads and rewrites the visiting order of the outlets on one route, using either the supervisor
 * or the regular outlet-route table as a flag chooses. get returns the route's outlets sorted by
 * their stored number. set writes back numbers taken from the order of the list it is given, all
 * inside one transaction.
 */
package com.solroren.sw.SWE.outlet_editor.route.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.outlet_editor.route.model.DragSortDataModel;

import java.util.ArrayList;
import java.util.List;

public class DragSortDataProvider {

    /**
     * Outlets come from tblOutlets_E plus every tblOutlets row except the one whose id matches the
     * first tblOutlets_E row, so an edited copy takes the place of its original. The p subquery
     * counts matching preference rows, and a non-zero count shows the trading name instead of the
     * outlet name. Only rows with Status 2 are listed.
     */
    private static final String sGET_ROUTE_LIST_QUERY =
            "SELECT o.Ol_id," +
                    "CASE WHEN p.useRealData THEN o.OLTradingName ELSE o.OLName END Name FROM [table] ro, " +
                    "(SELECT Ol_id, OLName, OLTradingName FROM tblOutlets_E UNION ALL SELECT Ol_id, OLName, OLTradingName FROM tblOutlets WHERE ol_id!=(SELECT ol_id FROM tblOutlets_E LIMIT 1)) o , " +
                    "(SELECT count(*) useRealData FROM tblPreferences WHERE Pref_Id=-15 AND PrefValue='1') p " +
                        "WHERE ro.Route_id=[routeId] AND ro.Status=2 AND ro.Ol_id=o.Ol_id " +
                        "ORDER BY ro.OL_Number";

    private static final String sUPDATE_OUTLET_ROUTES_QUERY =
            "UPDATE [table] " +
                    "SET OL_Number=[olNumber], SyncStatus=1, Dlm=julianday('now','localtime') " +
                    "WHERE Ol_id=[outletId] AND Route_id=[routeId]";

    private DragSortDataProvider() {
    }

    public static List<DragSortDataModel> get(long routeId, boolean isStartedFromSupervisor) {
        String query = sGET_ROUTE_LIST_QUERY;
        query = query.replace("[routeId]", Long.toString(routeId));
        query = query.replace("[table]", isStartedFromSupervisor ? "tblOutletRoutesSvm_E" : "tblOutletRoutes_E");

        try (Cursor data = MainDbProvider.query(query)) {
            // Sized from the cursor's row count, and rows keep the ORDER BY OL_Number order.
            List<DragSortDataModel> result = new ArrayList<>(data.getCount());
            while (data.moveToNext()) {
                result.add(new DragSortDataModel(data.getLong(0), data.getString(1)));
            }
            return result;
        }
    }

    public static void set(long routeId, List<DragSortDataModel> dataList, boolean isStartedFromSupervisor) {
        // An empty list writes nothing and opens no transaction.
        if (dataList.size() == 0)
            return;

        final String routeIdStr = Long.toString(routeId);
        MainDbProvider.runInTransaction(() -> {
            int index = 0;
            for (DragSortDataModel data : dataList) {
                String query = sUPDATE_OUTLET_ROUTES_QUERY;
                // Numbers follow list position from zero, so outlets A, B and C store OL_Number 0,
                // 1 and 2 for that route.
                query = query.replace("[olNumber]", Integer.toString(index++));
                query = query.replace("[outletId]", Long.toString(data.getOutletId()));
                query = query.replace("[routeId]", routeIdStr);
                query = query.replace("[table]", isStartedFromSupervisor ? "tblOutletRoutesSvm_E" : "tblOutletRoutes_E");
                MainDbProvider.execSQL(query);
                // Fires once for each updated row while still inside the transaction.
                Notifier.tblOutletRoutes_E.fireEvent();
            }
        });
    }
}
