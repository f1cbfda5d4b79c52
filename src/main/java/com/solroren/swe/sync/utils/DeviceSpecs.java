package com.solroren.swe.sync.utils;

import android.content.Context;
import android.os.Build;

import com.solroren.swe.sync.net.R;

/**
 * What the sync reports about the device.
 */
public class DeviceSpecs {

    /**
     * The screen class of the device, as the resources chosen for its configuration give it.
     */
    public static int getDeviceResolutionId(Context context) {
        return context.getResources().getInteger(R.integer.resolution_id);
    }

    public static String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getHardware() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
