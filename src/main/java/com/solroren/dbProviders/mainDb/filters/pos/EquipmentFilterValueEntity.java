/*
 * One equipment value: category, group and type ids as longs, name, level and member count.
 */
package com.solroren.dbProviders.mainDb.filters.pos;

public class EquipmentFilterValueEntity {
    public long mCategory;
    public long mGroup;
    public int mLevel;
    public int mMembersCount;
    public String mName;
    public long mType;
}
