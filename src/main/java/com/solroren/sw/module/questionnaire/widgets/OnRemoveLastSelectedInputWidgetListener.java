package com.solroren.sw.module.questionnaire.widgets;

/**
 * Told when an input widget gives up the input: the host drops the focus and the keyboard of the
 * widget it remembered.
 */
public interface OnRemoveLastSelectedInputWidgetListener {

    void onRemoveLastSelectedInputWidget();
}
