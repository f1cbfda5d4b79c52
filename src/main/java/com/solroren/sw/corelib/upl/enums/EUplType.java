/*
 * Maps each UPL kind to its stored integer; 4 has no constant, so the values are not contiguous.
 */
package com.solroren.sw.corelib.upl.enums;

/**
 * UPL kinds, by their tblUPLProperties.Type value.
 */
public enum EUplType {
    eUplMustList(0),
    eUplPriceCut(1),
    eUplContractList(2),
    eUplTargetList(3),
    eUplPlan(5),
    eUplSorting(6);

    private final int mValue;

    EUplType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
