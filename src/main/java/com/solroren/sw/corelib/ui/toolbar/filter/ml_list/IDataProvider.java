package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

import java.util.List;

/**
 * Source of the nodes of a multi-level list.
 */
public interface IDataProvider<T extends IMLWValueModel> {

    /**
     * Children of the node; the zero node gives the first level.
     */
    List<T> getItems(T parent);

    /**
     * The root ("All") node.
     */
    T getZeroNode();

    /**
     * Ancestors of the node, root first, or null.
     */
    List<T> getParents(T child);
}
