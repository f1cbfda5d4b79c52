/*
 * One event: id, name and a start date held as a String.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

public class EventModel {
    public String mDateStart;
    public String mEventId;
    public String mName;
}
