package com.solroren.sw.corelib.ui.toolbar.filter;

/**
 * Lets the screen check SQL filters (custom and favorite ones) against its own query before they
 * are applied, and hands out the screen's current filter SQL to be saved as a favorite.
 */
public interface IFilterValidateCallback {

    boolean filterValidate(String value);

    boolean filterValidate(String value, int operation);

    String getFilterSqlExpression();
}
