package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import java.util.List;

/**
 * Queries of this DAO; DebtMLItemDao_Impl carries them out.
 */
public abstract class DebtMLItemDao {
    public abstract List<DebtMLItemModel> getDebtMLItemList(String sql);

    public static DebtMLItemDao get() {
        return new DebtMLItemDao_Impl();
    }
}
