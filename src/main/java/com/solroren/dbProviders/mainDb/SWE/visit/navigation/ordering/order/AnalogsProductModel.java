/*
 * Mutable row holder that AnalogsProductDao_Impl fills, one instance per result row.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

public class AnalogsProductModel {
    public int mAnalogProductId;
    public String mToProducts;
    public String mToProductsSortOrder;
    public double mStock;
}
