/*
 * One activity with an id, a name and an int order value.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute;

public class Activity {
    public int mActId;
    public String mActName;
    public int mActOrder;
}
