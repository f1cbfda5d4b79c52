package com.solroren.dbProviders.mainDb.supervisor.investment;

import java.util.List;

/**
 * Queries of this DAO; InvestmentDao_Impl carries them out.
 */
public abstract class InvestmentDao {
    public abstract List<InvestmentModel> getInvestmentModels(String filter);

    public static InvestmentDao get() {
        return new InvestmentDao_Impl();
    }
}
