/*
 * A time-only variant of the date-time table input: the constructor switches the dialog type to
 * time, and a programmatic input click goes to the inherited time button.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.compat.dialog.EDialogType;

public class TableTimeInputWidget extends TableDateTimeInputWidget {
    public TableTimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogType(EDialogType.xxxTime);
    }

    @Override
    public void performClickOnInput() {
        mTimeValueButton.performClick();
    }
}
