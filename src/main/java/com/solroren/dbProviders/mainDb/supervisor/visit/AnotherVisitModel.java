/*
 * One visit row; mWasVisited is a Boolean and may be null.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class AnotherVisitModel {
    public String mChildId;
    public String mEventId;
    public String mName;
    public Boolean mWasVisited;
}
