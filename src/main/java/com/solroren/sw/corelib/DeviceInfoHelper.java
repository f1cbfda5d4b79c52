/*
 * Gathers device facts (app version, Android release, manufacturer and model, free storage and
 * RAM, battery level, root status) and passes them to DbMobileModuleUser, and provides screen-size
 * and orientation checks for choosing layouts. Sizes and levels come back as strings of whole
 * numbers without units.
 */
package com.solroren.sw.corelib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.RootUtils;
import com.solroren.sw.corelib.utils.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoHelper {

    private static final String TAG = DeviceInfoHelper.class.getSimpleName();
    /**
     * Model names that isWhiteListTablet compares case-insensitively with Build.MODEL; filled once
     * by the static initializer.
     */
    private static List<String> sTabletsWhiteList;

    static {
        sTabletsWhiteList = new ArrayList<>();
        sTabletsWhiteList.add("Lenovo TB-8504X");
    }

    public static void updateDeviceInfo(Context context) {
        try {
            // If this package cannot be found, the error is only logged and no device info is
            // stored.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String swe = "SWE version: " + info.versionName;
            String os = "Android " + android.os.Build.VERSION.RELEASE;
            String phone = Build.MANUFACTURER + " " + Build.MODEL;
            DbMobileModuleUser.setMerchDeviceInfo(swe,os,phone);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage() );
        }
    }

    public static void updateStatisticInfo(Context context) {
        String os = "Android " + android.os.Build.VERSION.RELEASE;
        String phone = Build.MANUFACTURER + " " + Build.MODEL;
        // Reports free space on the external path from StorageHelper, not on internal storage.
        String storage = getAvailableExternalMemorySize(context);
        String memory = getAvailableRAMMemorySize(context);
        String batteryLvl = getBatteryLevel(context);
        boolean root = RootUtils.isDeviceRooted();
        DbMobileModuleUser.setStatisticInfo(os,phone,storage,memory,batteryLvl,root);
    }

    /**
     * Returns a battery level in percentage of values from 0 to 100.
     */
    public static String getBatteryLevel(Context context) {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        // For level 45 and scale 50, 45/50 = 0.9 gives "90"; if both extras are missing, -1/-1 =
        // 1.0 gives "100".
        float batteryPct = level / (float) scale;
        return String.valueOf((int) (batteryPct * 100));
    }

    public static String getAvailableMemorySize(Context context) {
        // From API 18 (JELLY_BEAN_MR2) the internal data partition is measured, using the long
        // StatFs getters added in that level; older versions measure external storage instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return getAvailableInternalMemorySize();
        } else {
            return getAvailableExternalMemorySize(context);
        }
    }

    public static String getAvailableExternalMemorySize(Context context) {
        if (externalMemoryAvailable()) {
            File path = StorageHelper.getParentFile(context);
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Block size and block count are widened to long before multiplying, so large volumes
            // do not overflow int; an unmounted volume gives "0".
            return formatSize(availableBlocks * blockSize);
        } else {
            return "0";
        }
    }

    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    public static String getAvailableRAMMemorySize(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Converts bytes to whole mebibytes, dropping any remainder.
        long availableMegs = mi.availMem / (1024 * 1024);
        return Long.toString(availableMegs);
    }

    private static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Divides by 1024 at most twice and drops the unit: 500 stays 500 (bytes), 3000 gives 2 (KiB),
     * and 5,000,000,000 gives 4882812 and then 4768 (MiB).
     */
    private static String formatSize(long size) {
        if (size >= 1024) {
            size /= 1024;
            if (size >= 1024) {
                size /= 1024;
            }
        }

        return Long.toString(size);
    }
    /**
     * Determines use of tablets or phones layouts
     * depending on a screen diagonal of 6.4 inches or more
     *
     * @param windowManager
     * @return true if tablet
     * */
    public static boolean isTablet(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float widthDpi = metrics.xdpi;
        float heightDpi = metrics.ydpi;
        // Uses physical dpi, not density buckets: 1080x1920 pixels at 400 dpi gives 2.7 and 4.8
        // inches, a diagonal of about 5.51, so the result is false.
        float widthInches = metrics.widthPixels / widthDpi;
        float heightInches = metrics.heightPixels / heightDpi;
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        return diagonalInches >= 6.4;
    }

    /**
     * Determines whether the device width is at least 600 DP
     */
    public static boolean isTablet()
    {
        // Reads a boolean resource, so the answer depends on which resource qualifiers match the
        // current configuration.
        return CoreApplication.getContext().getResources().getBoolean(R.bool.config_has_600dp);
    }

    public static boolean isLandscape()
    {
        return CoreApplication.getContext().getResources().getBoolean(R.bool.config_is_landscape);
    }

    /**
     * Returns true if the device is on the whitelist or false otherwise
     */
    public static boolean isWhiteListTablet() {
        for (String tablet : sTabletsWhiteList) {
            // Requires the full model string to match, ignoring case only; partial matches do not
            // count.
            if (Build.MODEL.equalsIgnoreCase(tablet))
                return true;
        }
        return false;
    }
}
