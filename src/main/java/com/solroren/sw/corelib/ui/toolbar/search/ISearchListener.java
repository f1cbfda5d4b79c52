package com.solroren.sw.corelib.ui.toolbar.search;

/**
 * Hears the text typed into the toolbar's search field.
 */
public interface ISearchListener {

    void onSearchChanged(String value);
}
