package com.solroren.sw.general.outlets;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What an outlet picker tells OutletsListAdapter: the live selection (outlet id to name), whether
 * several outlets may be picked, and which outlets stand out or stay picked.
 */
public interface IOutletListHelper {

    String getEventId();

    /**
     * The live selection map; the adapter adds and removes outlets in it.
     */
    HashMap<Long, String> getSelectedItems();

    boolean isMultiSelect();

    boolean isAllowedMultiSelect();

    /**
     * Ids (as text) of the outlets shown highlighted, or null.
     */
    ArrayList<String> getHighlightedItems();

    /**
     * The outlets the event had when the picker opened.
     */
    HashMap<Long, String> getInitialOutletsForEvent();

    /**
     * Called after the selection changed, so the host can update its menu.
     */
    void updateMenu();

    void clearSelectedItems();
}
