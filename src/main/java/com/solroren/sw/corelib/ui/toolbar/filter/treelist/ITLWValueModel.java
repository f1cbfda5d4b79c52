package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

/**
 * A node of a tree filter with check boxes (TreeAdapter). The selected state is one of
 * TreeAdapter's STATE_ values.
 */
public interface ITLWValueModel extends FilterValueModel {

    String getId();

    int getChildCount();

    boolean hasParent();

    String getParentId();

    void setParentId(String parentId);

    int getLevel();

    String getName();

    void setExpanded(boolean expanded);

    boolean canExpand();

    boolean canCollapse();

    ITLWValueModel clone();

    int getSelectedState();

    void setSelectedState(int state);
}
