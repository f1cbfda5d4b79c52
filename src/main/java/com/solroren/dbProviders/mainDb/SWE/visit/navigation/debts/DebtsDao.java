package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import java.util.List;

/**
 * Queries of this DAO; DebtsDao_Impl carries them out.
 */
public abstract class DebtsDao {
    public abstract List<DebtsModel> getDebtsList(String sql);

    public static DebtsDao get() {
        return new DebtsDao_Impl();
    }
}
