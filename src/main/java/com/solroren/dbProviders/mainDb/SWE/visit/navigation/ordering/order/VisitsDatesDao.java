package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import java.util.List;

/**
 * Queries of this DAO; VisitsDatesDao_Impl carries them out.
 */
public abstract class VisitsDatesDao {
    public abstract List<VisitsDatesModel> getVisitsDatesList(String sql);

    public static VisitsDatesDao get() {
        return new VisitsDatesDao_Impl();
    }
}
