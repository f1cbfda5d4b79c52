package com.solroren.dbProviders.mainDb.pos;

import java.util.List;

/**
 * Queries of this DAO; PosRepairsDao_Impl carries them out.
 */
public abstract class PosRepairsDao {
    public abstract List<PosRepairItemModel> getPosRepairModels(String arg);

    public static PosRepairsDao get() {
        return new PosRepairsDao_Impl();
    }
}
