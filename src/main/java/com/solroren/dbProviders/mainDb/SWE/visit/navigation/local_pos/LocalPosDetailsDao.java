package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

/**
 * Queries of this DAO; LocalPosDetailsDao_Impl carries them out.
 */
public abstract class LocalPosDetailsDao {
    public abstract LocalPosDetails getLocalPosInfo(String LocalPosId);

    public static LocalPosDetailsDao get() {
        return new LocalPosDetailsDao_Impl();
    }
}
