package com.solroren.sw.supervisor.calendar.event.category_and_type_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Two-level list of event categories and their types.
 */
public class TreeView extends ExpandableListView {

    private boolean mCanExpandable = true;

    public TreeView(Context context) {
        super(context);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Group taps no longer collapse or expand groups: every group stays open.
     */
    public TreeView disableExpandibility() {
        mCanExpandable = false;
        setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        return this;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        for (int group = 0; !mCanExpandable && group < adapter.getGroupCount(); group++)
            expandGroup(group);
    }

    /** False once disableExpandibility() was called (groups then show no chevron). */
    public boolean canExpandable() {
        return mCanExpandable;
    }
}
