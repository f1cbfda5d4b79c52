package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

/**
 * What the tree filter nodes share: the expanded and selected state TreeAdapter keeps on a node (a
 * closed node with children can expand). The node's name is its filter text; it keeps no earlier
 * state.
 */
public abstract class BaseTLWValueModel implements ITLWValueModel {
    protected boolean mIsExpanded;
    protected int mSelectedState;

    @Override
    public abstract ITLWValueModel clone();

    @Override
    public void setExpanded(boolean expanded) {
        mIsExpanded = expanded;
    }

    @Override
    public boolean canExpand() {
        return getChildCount() > 0 && !mIsExpanded;
    }

    @Override
    public boolean canCollapse() {
        return mIsExpanded;
    }

    @Override
    public int getSelectedState() {
        return mSelectedState;
    }

    @Override
    public void setSelectedState(int state) {
        mSelectedState = state;
    }

    @Override
    public String getFilterTextValue() {
        return getName();
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
