/*
 * Loads license state for one outlet once, at construction, by running the OutletLicensesSC query
 * and caching its first row as a LicenseInfo. Order permission and the display message are then
 * derived from that cache alone. When the query yields no row the cache stays null, so every check
 * returns false and the message is null.
 */
package com.solroren.sw.SWE.outlet_licenses;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.outlet_licenses.db.OutletLicensesSC;
import com.solroren.sw.SWE.outlet_licenses.model.ELicenseUsage;
import com.solroren.sw.SWE.outlet_licenses.model.LicenseInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OutletLicenseHelper {

    private LicenseInfo mLicenseInfo = null;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

    public OutletLicenseHelper(long outletId) {
        init(outletId);
    }

    private void init(long outletId) {
        // Try-with-resources closes the cursor. Only the first row is read, and a NULL EndDate
        // becomes a null date, which hasLicense() treats as no license.
        try (Cursor cur = MainDbProvider.query(new OutletLicensesSC(outletId).getSqlCommand())) {
            if (cur.moveToFirst()) {
                mLicenseInfo = new LicenseInfo(ELicenseUsage.fromValue(cur.getInt(cur.getColumnIndex("LicenseUsage"))),
                        cur.isNull(cur.getColumnIndex("EndDate")) ? null : JulianDay.julianDayToDate(cur.getDouble(cur.getColumnIndex("EndDate"))));
            }
        }
    }

    public boolean hasLicense() {
        return mLicenseInfo != null && mLicenseInfo.mEndDate != null;
    }

    public boolean needShowLicenseInfo() {
        return (mLicenseInfo != null && mLicenseInfo.mLicenseUsage != ELicenseUsage.eOff);
    }

    public boolean canCreateOrder() {
        // Ordering is allowed unless usage is eDeny, but a known end date overrides even eDeny;
        // with no row at all both sides are false and ordering is blocked.
        return (mLicenseInfo != null && mLicenseInfo.mLicenseUsage != ELicenseUsage.eDeny) || hasLicense();
    }

    public String getLicenseInfoMessage() {
        String strMsg = hasLicense() ?
                String.format(SalesWorksApplication.getContext().getResources().getString(R.string.msg_license_expiry_date), mDateFormat.format(mLicenseInfo.mEndDate))
                :
                SalesWorksApplication.getContext().getResources().getString(R.string.msg_no_license);
        // The message is always built, but it is returned only when usage is not eOff; otherwise
        // the caller gets null.
        return needShowLicenseInfo() ? strMsg : null;
    }
}
