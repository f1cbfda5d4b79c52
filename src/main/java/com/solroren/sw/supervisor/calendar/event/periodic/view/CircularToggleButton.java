/*
 * Adds no behavior to ToggleButton. The three constructors let it be created in code or inflated
 * from XML, with or without a default style attribute.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Round day-of-week toggle of the recurrence editor.
 */
public class CircularToggleButton extends ToggleButton {

    public CircularToggleButton(Context context) {
        super(context);
    }

    public CircularToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
