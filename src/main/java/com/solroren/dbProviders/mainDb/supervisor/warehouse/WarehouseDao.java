package com.solroren.dbProviders.mainDb.supervisor.warehouse;

import java.util.List;

/**
 * Queries of this DAO; WarehouseDao_Impl carries them out.
 */
public abstract class WarehouseDao {
    public abstract List<WarehousePosEquipmentModel> getWarehousePosEquipmentModels(String sql);

    public static WarehouseDao get() {
        return new WarehouseDao_Impl();
    }
}
