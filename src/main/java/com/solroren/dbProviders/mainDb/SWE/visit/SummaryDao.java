/*
 * Declares three summary queries. Each takes a String named sql and returns a single model, not a
 * list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

/**
 * Queries of this DAO; SummaryDao_Impl carries them out.
 */
public abstract class SummaryDao {
    public abstract OrderTotalSummaryModel getOrderTotalSummaryModel(String sql);

    public abstract OrderSummaryModel getOrderSummaryModel(String sql);

    public abstract RouteSummaryModel getRouteSummaryModel(String sql);

    /**
     * Each call builds a new SummaryDao_Impl.
     */
    public static SummaryDao get() {
        return new SummaryDao_Impl();
    }
}
