package com.solroren.sw.corelib.utils.mlcollection;

/**
 * A node of a multi-level list ({@link MLList}): its content, how many children it has, its level
 * (0 for the top nodes), its parent and whether its children are shown.
 */
public class MLItem {
    private final Object mContent;
    private final int mChildCount;
    private MLItem mParent;
    private int mLevel;
    private boolean mExpanded;

    public MLItem(Object content, int childCount) {
        mContent = content;
        mChildCount = childCount;
    }

    public Object getContent() {
        return mContent;
    }

    public int getChildCount() {
        return mChildCount;
    }

    public int getLevel() {
        return mLevel;
    }

    /** The parent node; null for the top nodes. */
    public MLItem getParent() {
        return mParent != null && mParent.mLevel >= 0 ? mParent : null;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    void attach(MLItem parent) {
        mParent = parent;
        mLevel = parent == null ? 0 : parent.mLevel + 1;
    }

    void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    static MLItem root() {
        MLItem root = new MLItem(null, 0);
        root.mLevel = -1;
        return root;
    }
}
