package com.solroren.sw.SWE.outlet_licenses.model;

/**
 * How the outlet's trade licence is used (tblOutlets.LicenseUsage): not at all, shown as a
 * warning, or orders are refused without a current licence.
 */
public enum ELicenseUsage {
    eOff(0),
    eWarning(1),
    eDeny(2);

    private final int mValue;

    ELicenseUsage(int value) {
        mValue = value;
    }

    public static ELicenseUsage fromValue(int value) {
        for (ELicenseUsage usage : values()) {
            if (usage.mValue == value)
                return usage;
        }
        return eOff;
    }
}
