package com.solroren.swe.sync.exceptions;

import android.content.Context;

import com.solroren.swe.sync.net.R;
import com.solroren.swe.sync.utils.SLClient;

/**
 * The licence check did not pass; the message tells the result.
 */
public class LicenseException extends SyncException {
    public final SLClient.Result result;

    public LicenseException(SLClient.Result result, Context context, Throwable cause) {
        super(ErrorCode.LicenseException, context.getString(R.string.error_sync_license_error) + ": "
                + context.getString(result.descId), cause);
        this.result = result;
    }
}
