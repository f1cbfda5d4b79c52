/*
 * Minimal route data: id, name and ordered flag, inherited by RouteListModel.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.route;

public class RouteShortModel {
    public long id;
    public String name;
    public boolean isOrdered;
}
