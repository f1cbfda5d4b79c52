package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class EventWarehouseEntity {
    public Boolean hasExecution;
    public String mAddress;
    public String mName;
    public String mW_Id;
}
