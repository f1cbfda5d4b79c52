/*
 * Holds one outlet's id, name, group and selection flag, and copies all four through the copy
 * constructor that clone uses.
 */
package com.solroren.dbProviders.mainDb.outlets;

public class OutletDetails {
    public int id;
    public String name;
    public String groupName;
    public boolean selected;

    public OutletDetails() {}

    public OutletDetails(OutletDetails other) {
        this.id = other.id;
        this.name = other.name;
        this.groupName = other.groupName;
        this.selected = other.selected;
    }

    @Override
    public int hashCode() {
        return (name + groupName).hashCode();
    }

    /**
     * Two OutletDetails are equal when their toString texts match, which covers id, name and
     * groupName but not selected; a String argument is equal when it matches name, e.g. "Kiosk".
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass()) {
            if (obj instanceof String) {
                return name.equals(obj);
            }
            return false;
        }
        return toString().equals(obj.toString());
    }

    @Override
    public String toString() {
        // Example: id 7, name A and groupName G give "7, A' G".
        return id + ", " + name + "' " + groupName;
    }

    @Override
    public OutletDetails clone(){
        return new OutletDetails(this);
    }
}
