/*
 * Declares the daily plan query contract; get() returns a new DailyPlanDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import java.util.List;

public abstract class DailyPlanDao {
    public abstract List<DailyPlanModel> getDailyPlansList(String orderBy);

    public static DailyPlanDao get() {
        return new DailyPlanDao_Impl();
    }
}
