package com.solroren.sw.SWE.print.cr.enums;

/**
 * Reports of the cash register; the value is the report type byte of the report commands.
 */
public enum ECRReports {
    X_REPORT(0),
    Z_REPORT(1),
    X3_REPORT(3),
    X4_REPORT(4);

    private final int mValue;

    ECRReports(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
