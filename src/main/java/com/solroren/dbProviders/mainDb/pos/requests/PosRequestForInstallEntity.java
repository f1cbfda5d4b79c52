/*
 * Plain holder for a POS install request; boxed fields such as posId may be null, while the
 * boolean flags default to false.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class PosRequestForInstallEntity {
    public Long olId;
    public String requestId;
    public Integer posId;
    public boolean outOfStock;
    public String comment;
    public Integer posTypeId;
    public boolean canEdit;
    public Double expectedDate;
    public String posWId;
    public boolean isExported;

}
