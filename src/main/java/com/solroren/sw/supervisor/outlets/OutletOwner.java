/*
 * Pairs an owner id with a display name; owners sort by id string, not by name.
 */
package com.solroren.sw.supervisor.outlets;

public class OutletOwner implements Comparable<OutletOwner> {

    public String ownerId;
    public String ownerName;

    public OutletOwner(String id, String name){
        ownerId = id;
        ownerName = name;
    }

    public String getOwnerd() {
        return ownerId;
    }

    @Override
    public int compareTo(OutletOwner owner) {
        // The comparison is by String order, so "10" sorts before "9".
        return ownerId.compareTo(owner.ownerId);
    }
}
