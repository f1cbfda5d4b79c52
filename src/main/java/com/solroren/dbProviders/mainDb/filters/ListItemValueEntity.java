/*
 * One filter value with both an int and a string id slot.
 */
package com.solroren.dbProviders.mainDb.filters;

public class ListItemValueEntity {
    public int filterIntId;
    public String filterStringId;
    public String filterValue;
}
