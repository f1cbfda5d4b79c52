package com.solroren.sw.SWE.bluetooth_le.utils;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;
import java.util.Locale;

/**
 * The BLE beacons found by the scans (iBeacon proximity UUID, major and minor), with the
 * distance last measured.
 */
public class DbBluetoothLE {

    private static final String sCREATE_TABLE = "CREATE TABLE IF NOT EXISTS tmpBluetoothLEDevices(DeviceId varchar(60) PRIMARY KEY, " +
            "ProximityUUID varchar(40), Major int, Minor int, Distance float, Dlm datetime)";

    private DbBluetoothLE() {
    }

    public static void saveDevice(String proximityUUID, int major, int minor, double distance) {
        MainDbProvider.execSQL(sCREATE_TABLE);
        MainDbProvider.execSQL("REPLACE INTO tmpBluetoothLEDevices(DeviceId, ProximityUUID, Major, Minor, Distance, Dlm) " +
                "VALUES(?, ?, ?, ?, ?, julianday('now','localtime'))",
                proximityUUID + "-" + major + "-" + minor, proximityUUID, major, minor, distance);
    }

    /**
     * The devices found, nearest first, as "id (distance m)".
     */
    public static List<String> getDevices() {
        MainDbProvider.execSQL(sCREATE_TABLE);
        return MainDbProvider.queryForList(c -> String.format(Locale.getDefault(), "%s (%.1f m)", c.getString(0), c.getDouble(1)),
                "SELECT DeviceId, Distance FROM tmpBluetoothLEDevices ORDER BY Distance");
    }
}
