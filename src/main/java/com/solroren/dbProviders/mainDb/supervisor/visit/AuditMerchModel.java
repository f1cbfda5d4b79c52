/*
 * One audit row; mDate is a double, not text, and sits beside the event and group ids.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class AuditMerchModel {
    public double mDate;
    public String mEventId;
    public String mEventName;
    public String mGroupId;
    public String mId;
    public boolean mIsDelegated;
    public String mName;
}
