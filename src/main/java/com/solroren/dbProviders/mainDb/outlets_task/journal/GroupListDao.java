package com.solroren.dbProviders.mainDb.outlets_task.journal;

import java.util.List;

/**
 * Queries of this DAO; GroupListDao_Impl carries them out.
 */
public abstract class GroupListDao {
    public abstract List<GroupModel> getGroupsList(String query);

    public static GroupListDao get() {
        return new GroupListDao_Impl();
    }
}
