/*
 * A warehouse row that can be passed as a BaseEditVisitModel; hasExecution is boxed and may be
 * null.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import com.solroren.dbProviders.mainDb.supervisor.visit.BaseEditVisitModel;

public class EventWarehouseEntity extends BaseEditVisitModel {
    public Boolean hasExecution;
    public String mAddress;
    public String mName;
    public String mW_Id;
}
