/*
 * Declares a list query and a single-row query for routes; get() returns a new RoutesDao_Impl on
 * each call.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.route;

import java.util.List;

public abstract class RoutesDao {
    public abstract List<RouteListModel> getRouteListModels(String orderBy);
    public abstract RouteShortModel getRouteShortModel(String orderBy);

    public static RoutesDao get() {
        return new RoutesDao_Impl();
    }
}
