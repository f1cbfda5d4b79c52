/*
 * Static helpers for the BLE scan. They decode fields of raw advertisement bytes into a UUID
 * string and integers, estimate distance from signal strength, and check platform BLE support and
 * whether BluetoothLEService is running.
 */
package com.solroren.sw.SWE.bluetooth_le.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;

import java.nio.ByteBuffer;

public class BluetoothLEUtils {
    public static final int ENABLE_BT_REQUEST_CODE = 33;

    private BluetoothLEUtils() {}

    public static String calculateUUIDString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        int s = array.length;
        // Dashes go in before bytes 4, 6, 8 and 10, grouping 16 bytes as 4-2-2-2-6. Each byte is
        // appended as lowercase hex of its unsigned value, 0–255.
        for (int iii = 0; iii < s; iii++) {
            if (iii==4){
                sb.append('-');
            }
            if (iii==6){
                sb.append('-');
            }
            if (iii==8){
                sb.append('-');
            }
            if (iii==10){
                sb.append('-');
            }
            Integer i = array[iii] & 0xFF;
            sb.append(Integer.toHexString(i));
        }
        return  sb.toString();
    }

    public static int getIntFrom2ByteArray(byte[] array) {
        // Pads to four bytes and reads big-endian, giving an unsigned 16-bit value, e.g. {0x01,
        // 0x02} → 258.
        return getIntFromByteArray(new byte[]{0, 0, array[0], array[1]});
    }

    public static int getIntFromByteArray(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        return bb.getInt();
    }

    public static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        // Example: txPower −59 and rssi −59 give ratio 1.0, which takes the second branch: 0.89976
        // + 0.111 ≈ 1.011. rssi −30 gives ratio ≈ 0.508, so the result is 0.508^10 ≈ 0.0011.
        double ratio = rssi * 1.0 / (txPower);
        if (ratio < 1.0) {
            return Math.pow(ratio, 10.000f);
        } else {
            double accuracy =  (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isBLESupport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            final PackageManager packageManager =
                    SalesWorksApplication.getContext().getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return  false;
    }

    public static boolean isBLEServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name against every running service that ActivityManager reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(BluetoothLEService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
