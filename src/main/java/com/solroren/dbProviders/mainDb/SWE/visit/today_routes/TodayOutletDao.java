/*
 * Entry point for loading outlet rows from a caller-supplied SQL string; get() builds a new
 * TodayOutletDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.today_routes;

import java.util.List;

public abstract class TodayOutletDao {
    public static TodayOutletDao get()
    {
        return new TodayOutletDao_Impl();
    }

    public abstract List<TodayOutletModel> getTodayOutletList(String query);
}
