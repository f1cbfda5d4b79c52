/*
 * One inaccessibility reason: an int id and its text.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event;

public class InaccessibleReasonModel {
    public int mId;
    public String mReason;
}
