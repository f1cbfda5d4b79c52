/*
 * One equipment filter value: type and model ids, name, level and member count.
 */
package com.solroren.dbProviders.mainDb.filters.inventorization;

public class EquipmentFilterEntity {
    public int mLevel;
    public int mMembersCount;
    public long mModelId;
    public String mName;
    public long mTypeId;
}
