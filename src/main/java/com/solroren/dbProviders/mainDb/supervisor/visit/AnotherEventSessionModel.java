/*
 * One session row: id, begin time, sync status and edit eligibility.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class AnotherEventSessionModel {
    public boolean isEligibleToEdit;
    public String mBeginDateTime;
    public String mSessionId;
    public int mSyncStatus;
}
