package com.solroren.dbProviders.mainDb.outlets_task.journal;

import java.util.List;

/**
 * Queries of this DAO; ItemListDao_Impl carries them out.
 */
public abstract class ItemListDao {
    public abstract List<ItemModel> getItemsList(String query);

    public static ItemListDao get() {
        return new ItemListDao_Impl();
    }
}
