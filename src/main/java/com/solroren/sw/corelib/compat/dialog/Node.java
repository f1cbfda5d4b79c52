package com.solroren.sw.corelib.compat.dialog;

/**
 * A node of a tree shown level by level in a BaseMultilevelAdapter.
 */
public interface Node {

    String getTitle();

    int getId();

    long getParentId();

    int getLevel();
}
