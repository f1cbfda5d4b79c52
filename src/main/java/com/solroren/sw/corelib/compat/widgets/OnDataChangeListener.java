package com.solroren.sw.corelib.compat.widgets;

/**
 * Hears a widget's value change: the widget (or its kind) and the new value.
 */
public interface OnDataChangeListener {

    void onDataChange(Object type, Object value);
}
