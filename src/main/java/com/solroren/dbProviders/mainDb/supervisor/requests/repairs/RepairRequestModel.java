/*
 * One repair request row. repairDate is a double, not a date string, serialNo is an int, and
 * repairId is a long.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.repairs;

public class RepairRequestModel {
    public String breakages;
    public String olLegalName;
    public String orgStructureName;
    public String posTypeName;
    public double repairDate;
    public long repairId;
    public int serialNo;
    public String serviceCenterName;
    public int statusId;
    public String statusName;
    public int synchronizedStatusId;
    public String warehouseName;
    public boolean wasChanged;
}
