/*
 * Forwards each advertisement heard through startLeScan to the BLEScanCallback held by the
 * BLEAdapter base, as address, raw scan record and RSSI.
 */
package com.solroren.sw.SWE.bluetooth_le.scan_service;

import android.bluetooth.BluetoothAdapter;

/**
 * Scanner of the API levels before 21 (BluetoothAdapter.startLeScan).
 */
class BLEAdapterLegacy extends BLEAdapter {

    /**
     * Kept as one instance because stopLeScan must get the same callback that startLeScan got;
     * results that arrive while the reference yields null are dropped.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> {
        BLEScanCallback callback = mBLEScanCallback.get();
        if (callback != null) {
            callback.onDeviceFound(device.getAddress(), scanRecord, rssi);
        }
    };

    BLEAdapterLegacy(BluetoothLEService service) {
        super(service);
    }

    @Override
    void startScan() {
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    void stopScan() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }
}
