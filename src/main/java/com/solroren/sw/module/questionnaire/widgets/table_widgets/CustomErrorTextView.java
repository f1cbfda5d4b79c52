package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Value text of a table cell that shows a validation error: setError marks the text with the error
 * icon, and the message pops up while the text has the focus.
 */
public class CustomErrorTextView extends AppCompatTextView {

    public CustomErrorTextView(Context context) {
        super(context);
    }

    public CustomErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomErrorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
