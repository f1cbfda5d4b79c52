package com.solroren.sw.module.questionnaire.widgets;

import android.widget.EditText;

/**
 * Told which text field took the focus and in which list row, so the host can give the focus back
 * after the list is rebound, and when the field releases it again.
 */
public interface OnSaveLastSelectedInputWidgetListener extends OnRemoveLastSelectedInputWidgetListener {

    void onSaveLastSelectedInputWidget(EditText view);

    void onSaveListItemPosition(int position);
}
