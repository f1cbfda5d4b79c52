/*
 * Date-only variant of the table date-time widget. The dialog type is fixed once in the
 * constructor, and performClickOnInput clicks the date button.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.compat.dialog.EDialogType;

/**
 * Date-time widget fixed to the date-only dialog type.
 */
public class TableDateInputWidget extends TableDateTimeInputWidget {
    public TableDateInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogType(EDialogType.Date);
    }

    @Override
    public void performClickOnInput() {
        // Sends a synthetic click, so the date button's click listener runs as it would for a user
        // tap.
        mDateValueButton.performClick();
    }
}
