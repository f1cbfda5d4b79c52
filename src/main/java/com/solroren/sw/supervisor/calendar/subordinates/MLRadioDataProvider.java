/*
 * Supplies per-level items and the initial selected ids to MLRadioController, and receives each
 * selection change.
 */
package com.solroren.sw.supervisor.calendar.subordinates;

import com.solroren.dbProviders.mainDb.supervisor.calendar.ModelItemML;

import java.util.List;

public interface MLRadioDataProvider {
    List<ModelItemML> getItemsListByLevel(int level);

    List<String> getCheckedItemsIds();
    void onCheckedChanged(String id, boolean checked);
}
