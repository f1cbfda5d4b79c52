package com.solroren.swe.sync.utils;

import android.content.Context;

import com.solroren.swe.sync.net.R;
import com.solroren.swe.sync.transport.LicenseCert;

/**
 * Licence check of the sync client. A certificate is accepted only if it verifies against the
 * licence key built into the client. This build holds no such key, so every certificate is
 * refused as broken; without a certificate the licence server counts as not found.
 */
public class SLClient {

    /**
     * Ordered from worst to best: a result below LastDay stops the sync.
     */
    public enum Result {
        ServerNotFound(0, R.string.error_license_server_not_found),
        LicenseBroken(1, R.string.error_license_license_broken),
        CertificateBroken(2, R.string.error_license_certificate_broken),
        DeviceNotAuthorized(3, R.string.error_license_device_not_authorized),
        Expired(4, R.string.error_license_expired),
        LastDay(5, R.string.error_license_last_day),
        AllOk(6, R.string.error_license_all_ok);

        private final int id;
        public final int descId;

        Result(int id, int descId) {
            this.id = id;
            this.descId = descId;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Would load the licence key; this build has none to load.
     */
    public static void init(Context context) {
    }

    /**
     * Without a certificate the licence server counts as not found, an empty one is broken, and
     * any other cannot be verified without the key, so it is refused as a broken certificate.
     */
    public static Result checkLicense(String category, Version appVersion, SecurityManager securityManager,
                                      LicenseCert cert, boolean fullCheck) {
        if (cert == null) {
            return Result.ServerNotFound;
        }
        if (cert.cert == null || cert.cert.length == 0) {
            return Result.LicenseBroken;
        }
        return Result.CertificateBroken;
    }
}
