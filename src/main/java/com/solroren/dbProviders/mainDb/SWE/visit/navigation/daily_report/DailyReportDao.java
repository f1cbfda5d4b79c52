package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

import java.util.List;

/**
 * Queries of this DAO; DailyReportDao_Impl carries them out.
 */
public abstract class DailyReportDao {
    public abstract List<DailyReportModel> getDailyReportItems(String sql);

    public static DailyReportDao get() {
        return new DailyReportDao_Impl();
    }
}
