/*
 * Keeps a collapsed flag that its own click listener toggles. When collapsed, the text shows at
 * most mMaxCollapsedLines lines, three unless changed; when expanded, Integer.MAX_VALUE lifts the
 * limit.
 */
package com.solroren.sw.general.outlets_task.details;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that shows its first lines only; a tap shows it whole and another tap collapses it again.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int DEFAULT_MAX_COLLAPSED_LINES = 3;

    private int mMaxCollapsedLines = DEFAULT_MAX_COLLAPSED_LINES;
    private boolean mCollapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(mMaxCollapsedLines);
        // Setting another click listener on this view replaces this one and ends the toggling.
        setOnClickListener(v -> {
            mCollapsed = !mCollapsed;
            setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
        });
    }

    public void setMaxCollapsedLines(int maxCollapsedLines) {
        mMaxCollapsedLines = maxCollapsedLines;
        // When expanded, the new limit is only stored and takes effect at the next collapse.
        if (mCollapsed)
            setMaxLines(maxCollapsedLines);
    }

    public boolean isCollapsed() {
        return mCollapsed;
    }
}
