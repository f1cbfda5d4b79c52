package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

/**
 * A node of a multi-level (drill-down) filter list.
 */
public interface IMLWValueModel extends FilterValueModel {

    String getId();

    int getChildCount();

    boolean hasParent();

    String getName();

    /**
     * SQL condition the node stands for, or null.
     */
    String getSQL();
}
