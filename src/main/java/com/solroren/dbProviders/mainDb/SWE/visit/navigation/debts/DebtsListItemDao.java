package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import java.util.List;

/**
 * Queries of this DAO; DebtsListItemDao_Impl carries them out.
 */
public abstract class DebtsListItemDao {
    public abstract List<DebtListItemModel> getDebtsItemList(String sql);

    public static DebtsListItemDao get() {
        return new DebtsListItemDao_Impl();
    }
}
