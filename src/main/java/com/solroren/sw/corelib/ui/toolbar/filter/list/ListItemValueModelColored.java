/*
 * A list filter entry that can be marked to stand out (drawn in the emphasis colour by
 * ListAdapter), e.g. merchandisers who have visits.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.list;

import com.solroren.dbProviders.mainDb.filters.ListItemValueEntityColored;

public class ListItemValueModelColored extends ListItemValueModel {
    public boolean filterIsColored;

    public ListItemValueModelColored(ListItemValueEntityColored value) {
        filterIntId = value.filterIntId;
        filterStringId = value.filterStringId;
        filterValue = value.filterValue;
        filterIsColored = value.filterIsColored;
    }
}
