package com.solroren.sw.corelib.utils.mlcollection;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree shown as a flat list: the top nodes, and after each expanded node its children, one
 * level deeper. Children are read from the provider when a node is expanded; a collapsed node
 * hides all of its descendants.
 */
public class MLList {
    private final IMLReaderProvider mProvider;
    private final List<MLItem> mItems = new ArrayList<>();
    private Runnable mDataChangeListener;

    public MLList(IMLReaderProvider provider) {
        mProvider = provider;
        MLItem root = MLItem.root();
        mItems.addAll(mProvider.get(root).readAll());
        root.setExpanded(true);
    }

    /** Called after each expand and collapse. */
    public void setDataChangeListener(Runnable listener) {
        mDataChangeListener = listener;
    }

    public MLItem get(int position) {
        return mItems.get(position);
    }

    public int size() {
        return mItems.size();
    }

    public boolean canExpand(int position) {
        MLItem item = mItems.get(position);
        return !item.isExpanded() && item.getChildCount() > 0;
    }

    public boolean canCollapse(int position) {
        return mItems.get(position).isExpanded();
    }

    /** Shows the children of the node right after it. */
    public void expand(int position) {
        MLItem item = mItems.get(position);
        mItems.addAll(position + 1, mProvider.get(item).readAll());
        item.setExpanded(true);
        notifyChanged();
    }

    /** Hides the descendants of the node; returns how many rows went. */
    public int collapse(int position) {
        MLItem item = mItems.get(position);
        int count = 0;
        while (position + 1 < mItems.size() && mItems.get(position + 1).getLevel() > item.getLevel()) {
            mItems.remove(position + 1);
            count++;
        }
        item.setExpanded(false);
        notifyChanged();
        return count;
    }

    private void notifyChanged() {
        if (mDataChangeListener != null) {
            mDataChangeListener.run();
        }
    }
}
