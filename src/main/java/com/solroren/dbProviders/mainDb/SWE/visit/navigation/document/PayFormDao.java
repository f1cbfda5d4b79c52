/*
 * Entry point for pay-form lookups: get() builds a new implementation that runs a caller-supplied
 * SQL string.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import java.util.List;

public abstract class PayFormDao {
    public static PayFormDao get() {
        return new PayFormDao_Impl();
    }

    public abstract List<PayFormModel> getPayFormList(String query);
}
