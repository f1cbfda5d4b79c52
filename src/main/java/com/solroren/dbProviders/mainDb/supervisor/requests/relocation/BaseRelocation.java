/*
 * Holds the request fields shared by installation, movement and uninstallation rows.
 * RelocationDao_Impl fills these fields from named query columns, reading text as nullable and
 * numbers and flags as primitives.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

public class BaseRelocation {

    public boolean wasChanged;

    public int syncStatusId;

    public String posTypeName;

    public String statusName;

    public long outletId;

    public double creationDate;

    public double expectedDate;

    public String inventNo;

    public String serialNo;

    public String orgStructureName;

    public String poswExternalCode;

    public String outletCode;

    public String outletAddress;

    public int statusId;

    public String id;

    public int synchronizedStatusId;
}
