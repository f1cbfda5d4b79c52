package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field of a table cell that shows a validation error through setError.
 */
public class CustomErrorEditText extends AppCompatEditText {

    public CustomErrorEditText(Context context) {
        super(context);
    }

    public CustomErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomErrorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
