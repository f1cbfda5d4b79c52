/*
 * One org structure name with its level name. copy() clones it, and because every field is a
 * String, the copies share nothing mutable.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class OrgStructureName implements Cloneable {
    public String mId;
    public String mLvlName;
    public String mName;

    /**
     * A shallow copy of this row.
     */
    public OrgStructureName copy() {
        try {
            return (OrgStructureName) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
