/*
 * Holds a license usage mode and an optional end date; a null date means no end date is known.
 */
package com.solroren.sw.SWE.outlet_licenses.model;

import java.util.Date;

public class LicenseInfo {
    
    public ELicenseUsage mLicenseUsage = ELicenseUsage.eOff;
    public Date mEndDate = null;

    public LicenseInfo(ELicenseUsage licenseUsage, Date expiryDate) {
        mLicenseUsage = licenseUsage;
        mEndDate = expiryDate;
    }
}
