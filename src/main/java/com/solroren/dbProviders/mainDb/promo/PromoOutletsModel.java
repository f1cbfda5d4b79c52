/*
 * One outlet row with a promo count. The setters only assign their fields, and mCountOfPromo has
 * no setter, so it is set directly.
 */
package com.solroren.dbProviders.mainDb.promo;

public class PromoOutletsModel {
    public String mAddress;
    public int mCountOfPromo;
    public long mId;
    public String mName;

    public void setId(long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
