/*
 * A DbDescr that also carries a numeric row id.
 */
package com.solroren.dbProviders.settings.databases;

public class DbItem extends DbDescr {
    public long id;
}
