package com.solroren.sw.SWE.bluetooth_le.scan_service;

/**
 * Gets the advertisements the scanner hears.
 */
public interface BLEScanCallback {
    void onDeviceFound(String address, byte[] advertData, int rssi);
}
