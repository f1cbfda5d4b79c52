/*
 * Same fields as ProductFiltersMLValueEntity, except the level is named lvl.
 */
package com.solroren.dbProviders.mainDb.filters.local_pos;

public class LocalPosFiltersMLValueEntity {
    public long categoryId;
    public long groupId;
    public String levelName;
    public int lvl;
    public int membersCount;
    public long typeId;
}
