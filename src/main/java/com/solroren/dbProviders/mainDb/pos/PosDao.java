/*
 * Declares the equipment queries as abstract methods taking raw SQL, with get returning a new
 * PosDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.pos;

import java.util.List;

public abstract class PosDao {
    
    public abstract PosEquipmentShortModel getPosEquipmentShortModel(String query);

    public abstract List<PosEquipmentModel> getPosEquipmentModels(String query);

    public abstract EquipmentInfoModel getEquipmentInfoModel(String query);

    public static PosDao get() {
        return new PosDao_Impl();
    }
}
