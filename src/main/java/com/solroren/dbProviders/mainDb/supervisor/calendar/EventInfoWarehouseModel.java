/*
 * One warehouse row of an event: id, name, session ids, and edit and checked flags.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class EventInfoWarehouseModel {
    public boolean mCanEditSession;
    public String mLastSession;
    public String mName;
    public String mSessionId;
    public String mW_Id;
    public boolean mWasChecked;
}
