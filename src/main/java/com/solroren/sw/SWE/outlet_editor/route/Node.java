package com.solroren.sw.SWE.outlet_editor.route;

/**
 * A geography of the trail shown by MultilevelGeographyAdapter: its level in the geography
 * tree and the level it is shown at.
 */
public interface Node {

    int getRealLevel();

    int getViewLevel();

    void setViewLevel(int level);

    String getTitle();

    String getId();

    String getParentId();
}
