/*
 * Adds the source and target outlet names plus the warehouse, flag, document count and export
 * columns of movement rows.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

public class MovementModel extends BaseRelocation {

    public String olNameFrom;

    public String olNameTo;

    public String warehouseName;

    public boolean hasFlags;

    public int docsCount;

    public boolean isExported;

}
