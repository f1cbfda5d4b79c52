/*
 * Works out a pinned group header's state from the list position and toggles the group on a header
 * tap, doing both through the TreeView it was given.
 */
package com.solroren.sw.supervisor.calendar.event.category_and_type_widget;

import android.widget.BaseExpandableListAdapter;

/**
 * Adapter of a TreeView: group headers follow the state of their group (shown when expanded).
 */
public abstract class BaseTreeViewAdapter extends BaseExpandableListAdapter implements ITreeViewHeaderUpdater {

    protected final TreeView mTreeView;

    public BaseTreeViewAdapter(TreeView treeView) {
        mTreeView = treeView;
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // A negative group or a group with no children shows no header. The last child gets the
        // partial state. The group's own row (child -1) hides the header while the group is
        // collapsed.
        if (groupPosition < 0 || getChildrenCount(groupPosition) == 0)
            return STATE_GONE;
        if (childPosition == getChildrenCount(groupPosition) - 1)
            return STATE_VISIBLE_PART;
        return childPosition == -1 && !mTreeView.isGroupExpanded(groupPosition) ? STATE_GONE : STATE_VISIBLE_ALL;
    }

    @Override
    public void onHeaderClick(int groupPosition, int childPosition) {
        if (mTreeView.isGroupExpanded(groupPosition))
            mTreeView.collapseGroup(groupPosition);
        else
            mTreeView.expandGroup(groupPosition);
    }

    @Override
    public int getHeaderClickStatus(int groupPosition) {
        return mTreeView.isGroupExpanded(groupPosition) ? 1 : 0;
    }
}
