/*
 * Same fields as ListItemValueEntity plus a boolean filterIsColored flag.
 */
package com.solroren.dbProviders.mainDb.filters;

public class ListItemValueEntityColored {
    public int filterIntId;
    public boolean filterIsColored;
    public String filterStringId;
    public String filterValue;
}
