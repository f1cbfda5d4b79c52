/*
 * Adds the outlet name, warehouse name, POS id, document count and flags that only installation
 * rows carry.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

public class InstallationModel extends BaseRelocation {

    public String olName;

    public String warehouseName;

    public String posId;

    public int docsCount;

    public boolean hasFlags;

    public boolean isExported;

}
