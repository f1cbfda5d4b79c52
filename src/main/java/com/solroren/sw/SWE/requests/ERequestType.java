/*
 * Lists the outlet request kinds together with the fixed integer ids used in request rows, and
 * converts an id back into its constant.
 */
package com.solroren.sw.SWE.requests;

public enum ERequestType {
    OutletCreation(0),
    OutletEdit(1),
    OutletDelete(2);

    private final int mId;

    ERequestType(int aId) {
        mId = aId;
    }

    public int getId() {
        return mId;
    }

    public static ERequestType getEntryById(int aId) {
        switch (aId) {
            case 0: return OutletCreation;
            case 1: return OutletEdit;
            case 2: return OutletDelete;
        }

        // Any id outside 0 to 2 yields OutletCreation rather than null.
        return OutletCreation;
    }
}
