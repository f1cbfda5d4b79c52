/*
 * One value with string id and parent id, name and a child count.
 */
package com.solroren.dbProviders.mainDb.filters.price_cut;

public class PCTValueEntity {
    public int childs;
    public String id;
    public String name;
    public String parentId;
}
