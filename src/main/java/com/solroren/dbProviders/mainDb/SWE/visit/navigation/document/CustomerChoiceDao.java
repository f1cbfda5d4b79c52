package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import java.util.List;

/**
 * Queries of this DAO; CustomerChoiceDao_Impl carries them out.
 */
public abstract class CustomerChoiceDao {
    public abstract List<CustomerChoiceModel> getCustomerChoiceList(String deliveryTypeSelect);

    public static CustomerChoiceDao get() {
        return new CustomerChoiceDao_Impl();
    }
}
