/*
 * Reads three device values once, at construction, into public final fields: the Android ID from
 * secure settings, and the OS and hardware strings from DeviceSpecs.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.content.Context;
import android.provider.Settings;

import com.solroren.swe.sync.utils.DeviceSpecs;

/**
 * What the sync client tells the server about this device.
 */
public class MyDeviceInfo {
    public final String deviceId;
    public final String os;
    public final String model;

    public MyDeviceInfo(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        os = DeviceSpecs.getOs();
        model = DeviceSpecs.getHardware();
    }
}
