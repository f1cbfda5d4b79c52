/*
 * One value with int id and parrent, level, name and childrenCount.
 */
package com.solroren.dbProviders.mainDb.filters.outlets;

public class OutletAltClassificationValueEntity {
    public int childrenCount;
    public int id;
    public int level;
    public String name;
    public int parrent;
}
