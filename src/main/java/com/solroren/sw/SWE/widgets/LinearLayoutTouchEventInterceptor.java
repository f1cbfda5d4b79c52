/*
 * Gates touch input for all of its child views with one flag: while the flag is off, the layout
 * claims every touch here and consumes it in onTouchEvent, so the children never receive it.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that keeps the touches from its children while they are disabled.
 */
public class LinearLayoutTouchEventInterceptor extends LinearLayout {

    private boolean mChildrenEnabled = true;

    public LinearLayoutTouchEventInterceptor(Context context) {
        super(context);
    }

    public LinearLayoutTouchEventInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildrenEnabled(boolean enabled) {
        mChildrenEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true diverts the gesture to this layout's own onTouchEvent; with the flag on,
        // the normal LinearLayout decision applies.
        return !mChildrenEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mChildrenEnabled || super.onTouchEvent(event);
    }
}
