package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

import java.util.List;

/**
 * Queries of this DAO; DailyReportTypeDao_Impl carries them out.
 */
public abstract class DailyReportTypeDao {
    public abstract List<DailyReportTypeModel> getDailyReportTypeList(String sql);

    public static DailyReportTypeDao get() {
        return new DailyReportTypeDao_Impl();
    }
}
