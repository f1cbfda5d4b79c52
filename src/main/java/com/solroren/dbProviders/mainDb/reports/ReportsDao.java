package com.solroren.dbProviders.mainDb.reports;

import java.util.List;

/**
 * Queries of this DAO; ReportsDao_Impl carries them out.
 */
public abstract class ReportsDao {
    public abstract List<ReportListModel> getReportListModels(String sqlQuery);

    public static ReportsDao get() {
        return new ReportsDao_Impl();
    }
}
