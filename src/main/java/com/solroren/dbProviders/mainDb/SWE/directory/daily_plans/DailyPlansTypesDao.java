/*
 * Declares the plan type lookup; get() hands back a fresh DailyPlansTypesDao_Impl each time.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import java.util.List;

public abstract class DailyPlansTypesDao {
    public abstract List<DailyPlansTypesModel> getDailyPlansTypesList(String orderBy);

    public static DailyPlansTypesDao get() {
        return new DailyPlansTypesDao_Impl();
    }
}
