package com.solroren.dbProviders.mainDb.SWE.payment;

import java.util.List;

/**
 * Queries of this DAO; PartialPaymentsDao_Impl carries them out.
 */
public abstract class PartialPaymentsDao {
    public abstract List<PartialPaymentsModel> getPartialPaymentsList(String text);

    public static PartialPaymentsDao get() {
        return new PartialPaymentsDao_Impl();
    }
}
