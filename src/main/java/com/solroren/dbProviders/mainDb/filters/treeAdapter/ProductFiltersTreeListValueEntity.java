/*
 * Same fields and types as ProductFiltersMLValueEntity, in a separate package.
 */
package com.solroren.dbProviders.mainDb.filters.treeAdapter;

public class ProductFiltersTreeListValueEntity {
    public long categoryId;
    public long groupId;
    public int level;
    public String levelName;
    public int membersCount;
    public long typeId;
}
