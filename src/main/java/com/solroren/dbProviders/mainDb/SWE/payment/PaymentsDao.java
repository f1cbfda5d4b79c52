package com.solroren.dbProviders.mainDb.SWE.payment;

import java.util.List;

/**
 * Queries of this DAO; PaymentsDao_Impl carries them out.
 */
public abstract class PaymentsDao {
    public abstract List<PaymentsModel> getPaymentsList(String text);

    public static PaymentsDao get() {
        return new PaymentsDao_Impl();
    }
}
