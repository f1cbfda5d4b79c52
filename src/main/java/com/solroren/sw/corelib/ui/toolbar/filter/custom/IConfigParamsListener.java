package com.solroren.sw.corelib.ui.toolbar.filter.custom;

import com.solroren.sw.corelib.ui.toolbar.filter.Filter;

/**
 * Hears the parameter editor of a custom filter open and close.
 */
public interface IConfigParamsListener {

    void onEditStarted(String editingTitle, Filter filter);

    void onEditCancel();

    void onEditDone();
}
