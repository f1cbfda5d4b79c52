package com.solroren.sw.SWE.multilevel;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;

import java.util.ArrayList;

/**
 * Source of a multilevel check list (geography, org structure): the items of each level, the
 * initially checked ids, which items may be toggled, and check changes.
 */
public interface MLDataProvider {

    ArrayList<String> getCheckedItemsIds();

    /**
     * Every item of the level, each naming its parent in mParentId; levels start at 1.
     */
    ArrayList<MLItemModel> getItemsListByLevel(int level);

    void onCheckedChanged(String id, boolean checked);

    boolean isCheckEnabled(String id);
}
