/*
 * Abstract queries over SyncTaskEntity rows, each taking a db argument; get() builds a new
 * SyncDao_Impl on every call.
 */
package com.solroren.dbProviders.settings.sync;

import java.util.List;

/**
 * Queries of this DAO; SyncDao_Impl carries them out.
 */
public abstract class SyncDao {
    public abstract List<SyncTaskEntity> getSyncTaskEntities(String taskId, String db);

    public abstract SyncTaskEntity getSyncTaskEntity(String taskId, String db);

    public abstract List<SyncTaskEntity> getSyncAllTaskEntities(String db);

    public static SyncDao get() {
        return new SyncDao_Impl();
    }
}
