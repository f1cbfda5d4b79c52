/*
 * Holds an outlet's id, its descriptive strings and an int mLastSold in public fields. The fields
 * have read-only getters and a copy constructor for duplicating an item. Because the fields are
 * public, code can also set them directly; the getters only read them.
 */
package com.solroren.dbProviders.mainDb.outlets;

public class OutletListItem {
    public long mId;
    public String mOutletName;
    public String mOutletAddress;
    public String mOutletNetwork;
    public String mOutletSubType;
    public String mOutletCustomerName;
    public String mOutletOwner;
    public String mOutletLastVisit;
    public String mOutletOwnerMap;
    public String mOutletLegalAddress;
    public String mOutletLegalName;
    public int mLastSold;

    public OutletListItem() {
    }

    /**
     * Copies every field. The String fields share references with other, which is harmless since
     * Strings are immutable.
     */
    public OutletListItem(OutletListItem other) {
        this.mId = other.mId;
        this.mOutletName = other.mOutletName;
        this.mOutletAddress = other.mOutletAddress;
        this.mOutletNetwork = other.mOutletNetwork;
        this.mOutletSubType = other.mOutletSubType;
        this.mOutletCustomerName = other.mOutletCustomerName;
        this.mOutletOwner = other.mOutletOwner;
        this.mOutletLastVisit = other.mOutletLastVisit;
        this.mOutletOwnerMap = other.mOutletOwnerMap;
        this.mOutletLegalAddress = other.mOutletLegalAddress;
        this.mOutletLegalName = other.mOutletLegalName;
        this.mLastSold = other.mLastSold;
    }

    public long getOutletId() {
        return mId;
    }

    public String getOutletName() {
        return mOutletName;
    }

    public String getOutletAddress() {
        return mOutletAddress;
    }

    public String getOutletLegalName() {
        return mOutletLegalName;
    }

    public String getOutletLegalAddress() {
        return mOutletLegalAddress;
    }

    /**
     * Several getter names differ from their fields: getOutletNetworkName reads mOutletNetwork,
     * getOutletSubTypeName reads mOutletSubType, getOutletOwnerName reads mOutletOwner and
     * getOutletOwnerMapName reads mOutletOwnerMap.
     */
    public String getOutletNetworkName() {
        return mOutletNetwork;
    }

    public String getOutletSubTypeName() {
        return mOutletSubType;
    }

    public String getOutletCustomerName() {
        return mOutletCustomerName;
    }

    public String getOutletOwnerName() {
        return mOutletOwner;
    }

    public String getOutletOwnerMapName() {
        return mOutletOwnerMap;
    }

    public String getOutletLastVisit() {
        return mOutletLastVisit;
    }

    public int getLastSold() {
        return mLastSold;
    }
}
