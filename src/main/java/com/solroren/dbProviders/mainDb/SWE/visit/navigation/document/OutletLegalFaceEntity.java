/*
 * Row type in OutletLegalFaceDao's ResultSet: a string id, a value and a boolean flag.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class OutletLegalFaceEntity {
    public boolean mCanSale;
    public String mId;
    public String mValue;
}
