package com.solroren.sw.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An expandable list that lays out all its rows, for use inside a scrolling parent.
 */
public class NestedScrollExpListView extends ExpandableListView {

    public NestedScrollExpListView(Context context) {
        super(context);
    }

    public NestedScrollExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
