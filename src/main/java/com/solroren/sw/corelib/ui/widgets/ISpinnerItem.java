package com.solroren.sw.corelib.ui.widgets;

/**
 * An entry of a spinner: its key, the shown value and an optional label.
 */
public interface ISpinnerItem {

    Object getKey();

    String getValue();

    String getLabel();
}
