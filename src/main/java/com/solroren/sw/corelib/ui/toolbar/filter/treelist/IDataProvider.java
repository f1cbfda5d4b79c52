package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

import java.util.List;

/**
 * Source of the nodes of a tree filter.
 */
public interface IDataProvider<T extends ITLWValueModel> {

    /**
     * The top node of the tree.
     */
    T getZeroNode(int position);

    /**
     * The nodes one level below the node, as shown in the tree.
     */
    List<T> getChildren(T parent);

    /**
     * The nodes below the node (for a node not loaded in the tree yet).
     */
    List<T> getItems(T parent);

    /**
     * The node's ancestors, root first, or null.
     */
    List<T> getParents(T child);
}
