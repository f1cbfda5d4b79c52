/*
 * Plain holder for a POS movement request with source and target outlet ids; boxed fields may be
 * null and the boolean flags default to false.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class PosRequestForMovementEntity {
    public String posWId;
    public Integer posId;

    public Integer reason;
    public Long olIdFrom;
    public Long olIdTo;
    public String olCodeTo;
    public Double expectedDate;
    public String comment;
    public boolean isExported;
    public boolean canEdit;
    public String requestId;

}
