/*
 * Adds outlet count, current-day flag and visit date to the short route fields.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.route;

public class RouteListModel extends RouteShortModel{

    public String outletsCount;
    public boolean isCurrentDay;
    public String visitDate;

}
