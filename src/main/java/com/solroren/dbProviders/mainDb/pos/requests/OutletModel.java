/*
 * One outlet row: customer id, name and a long outlet id.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class OutletModel {
    public int custId;
    public String oLName;
    public long olId;
}
