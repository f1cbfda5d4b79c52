/*
 * Forwards scan results from BluetoothLeScanner to the BLEScanCallback held by the BLEAdapter
 * base, as address, raw advertisement bytes and RSSI. The scanner is fetched anew on each start
 * and stop, and both calls use the same ScanCallback instance.
 */
package com.solroren.sw.SWE.bluetooth_le.scan_service;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

/**
 * Scanner of API 21 and later (BluetoothLeScanner).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BLEAdapterNew extends BLEAdapter {

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BLEScanCallback callback = mBLEScanCallback.get();
            // A result without a scan record has no bytes to pass, so it is dropped, as is any
            // result that arrives while the reference yields null.
            if (callback != null && result.getScanRecord() != null) {
                callback.onDeviceFound(result.getDevice().getAddress(), result.getScanRecord().getBytes(), result.getRssi());
            }
        }
    };

    BLEAdapterNew(BluetoothLEService service) {
        super(service);
    }

    @Override
    void startScan() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        // getBluetoothLeScanner gives null while Bluetooth is off; the start or stop is then
        // skipped without notice.
        if (scanner != null)
            scanner.startScan(mScanCallback);
    }

    @Override
    void stopScan() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null)
            scanner.stopScan(mScanCallback);
    }
}
