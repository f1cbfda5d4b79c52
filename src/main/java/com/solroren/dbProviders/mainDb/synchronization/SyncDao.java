package com.solroren.dbProviders.mainDb.synchronization;

import java.util.List;

/**
 * Queries of this DAO; SyncDao_Impl carries them out.
 */
public abstract class SyncDao {
    public abstract List<SubjectTypeModel> getSubjectTypeModels(String sql);

    public abstract List<SubjectModel> getSubjectModels(String sql);

    public static SyncDao get() {
        return new SyncDao_Impl();
    }
}
