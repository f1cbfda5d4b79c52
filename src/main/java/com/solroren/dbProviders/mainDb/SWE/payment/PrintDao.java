package com.solroren.dbProviders.mainDb.SWE.payment;

import java.util.List;

/**
 * Queries of this DAO; PrintDao_Impl carries them out.
 */
public abstract class PrintDao {
    public abstract List<PrintModel> getProdToPrint(String text);

    public static PrintDao get() {
        return new PrintDao_Impl();
    }
}
