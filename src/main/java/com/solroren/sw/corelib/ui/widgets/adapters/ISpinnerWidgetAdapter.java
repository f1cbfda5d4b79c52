package com.solroren.sw.corelib.ui.widgets.adapters;

/**
 * A spinner adapter that gives the text of each of its entries.
 */
public interface ISpinnerWidgetAdapter {

    String getItemValue(int position);

    String getItemLabel(int position);
}
