/*
 * Date-only variant of the date-time question widget: the constructor fixes the dialog type, and
 * performClickOnInput targets the date button.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.compat.dialog.EDialogType;

/**
 * Date-time question widget fixed to the date-only dialog type.
 */
public class DateInputWidget extends DateTimeInputWidget {

    public DateInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the parent constructor has finished, and every later dialog of this widget
        // uses the Date type.
        setDialogType(EDialogType.Date);
    }

    @Override
    public void performClickOnInput() {
        mDateValueButton.performClick();
    }
}
