/*
 * One filter value: category, group and type ids as longs, plus level, name and member count.
 */
package com.solroren.dbProviders.mainDb.filters.bautechnic;

public class ProductFiltersMLValueEntity {
    public long categoryId;
    public long groupId;
    public int level;
    public String levelName;
    public int membersCount;
    public long typeId;
}
