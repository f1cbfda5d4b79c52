/*
 * Plain holder for one product tree row, filled field by field by OrderingDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering;

public class ProductTreeListEntity {
    public String id;
    public long categoryId;
    public long groupId;
    public long typeId;
    public String name;
    public int level;
    public int childLevel;
}
