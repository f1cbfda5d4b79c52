/*
 * Time-only variant of the date-time question widget: the constructor fixes the dialog type, and
 * performClickOnInput targets the time button.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.compat.dialog.EDialogType;

/**
 * Date-time question widget fixed to the time-only dialog type.
 */
public class TimeInputWidget extends DateTimeInputWidget {

    public TimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the parent constructor has finished, and every later dialog of this widget
        // uses the xxxTime type.
        setDialogType(EDialogType.xxxTime);
    }

    @Override
    public void performClickOnInput() {
        mTimeValueButton.performClick();
    }
}
