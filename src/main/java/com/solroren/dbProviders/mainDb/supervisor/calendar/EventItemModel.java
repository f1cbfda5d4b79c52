/*
 * One event item row: name, address, attendees as an id and a display string, item type and a long
 * outlet id.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class EventItemModel {
    public String attendeesId;
    public String attendeesString;
    public boolean eventExecuted;
    public String itemAddress;
    public int itemType;
    public int lastSold;
    public String name;
    public long ol_Id;
}
