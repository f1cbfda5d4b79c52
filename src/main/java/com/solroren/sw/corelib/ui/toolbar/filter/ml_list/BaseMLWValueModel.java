package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

/**
 * What the drill-down filter nodes share: the node's name is its filter text, it keeps no earlier
 * state, and it adds no SQL condition unless it gives one.
 */
public abstract class BaseMLWValueModel implements IMLWValueModel {

    @Override
    public String getSQL() {
        return null;
    }

    @Override
    public String getFilterTextValue() {
        return getName();
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
