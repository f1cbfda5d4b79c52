/*
 * Plain holder for a POS deinstall request; its boxed fields can be null, unlike the primitive
 * flags isExported and canEdit.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class PosRequestForDeinstallEntity {
    public Integer posId;
    public Integer reason;
    public Double expectedDate;
    public String comment;
    public boolean isExported;
    public boolean canEdit;
    public String posWId;
    public String mRequestId;
    public Long olId;

}
