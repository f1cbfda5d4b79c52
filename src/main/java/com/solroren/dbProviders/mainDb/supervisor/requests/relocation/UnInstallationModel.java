/*
 * Adds the outlet name, warehouse name and export flag to the shared request fields.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

public class UnInstallationModel extends BaseRelocation {

    public String olName;

    public String warehouseName;

    public boolean isExported;

}
