package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

import java.util.List;

/**
 * Queries of this DAO; LocalPosDao_Impl carries them out.
 */
public abstract class LocalPosDao {
    public abstract List<LocalPosModel> getLocalPosList(String query);

    public static LocalPosDao get() {
        return new LocalPosDao_Impl();
    }
}
