package com.solroren.sw.SWE.visit.navigation.ordering;

/**
 * Told which document (order number) was chosen, e.g. in DocumentsNavigator or after a document
 * was deleted.
 */
public interface DocumentChoiceCallback {

    void setOrderNo(long orderNo);
}
