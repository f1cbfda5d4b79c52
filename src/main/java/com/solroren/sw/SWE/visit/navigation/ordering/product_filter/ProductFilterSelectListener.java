package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

/**
 * Told when a row of the product classification tree is chosen, or when the choice is dropped.
 */
public interface ProductFilterSelectListener {

    void onProductFilterSelect(ProductTreeListModel model);

    void onProductFilterClear();
}
