package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the input widgets: draws its value in updateWidget and reports changes to its
 * OnDataChangeListener.
 */
public abstract class BaseWidget extends LinearLayout {

    private OnDataChangeListener mOnDataChangeListener;

    public BaseWidget(Context context) {
        super(context);
    }

    public BaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void updateWidget();

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        mOnDataChangeListener = listener;
    }

    /**
     * Tells the listener that the widget's value changed.
     */
    protected void onDataChange() {
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onDataChange(this, null);
        }
    }
}
