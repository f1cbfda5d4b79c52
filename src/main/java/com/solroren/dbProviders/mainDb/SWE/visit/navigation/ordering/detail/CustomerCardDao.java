/*
 * Loads customer card promo rows from caller-built SQL; get() returns a new implementation each
 * call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail;

import java.util.List;

public abstract class CustomerCardDao {

    public static CustomerCardDao get() {
        return new CustomerCardDao_Impl();
    }

    public abstract List<CustomerCardModel> getPromoList(String promo);
}
