/*
 * Wraps the platform BluetoothAdapter behind abstract startScan/stopScan, and getAdapter picks
 * BLEAdapterNew on Lollipop and later, otherwise BLEAdapterLegacy. Subclasses report results to
 * the BLEScanCallback held here.
 */
package com.solroren.sw.SWE.bluetooth_le.scan_service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

public abstract class BLEAdapter {
    protected WeakReference<BLEScanCallback> mBLEScanCallback;
    protected BluetoothAdapter mBluetoothAdapter;

    public BLEAdapter(BluetoothLEService service) {
        // The service doubles as the scan callback and is held weakly, so the adapter does not
        // keep a destroyed service reachable.
        mBLEScanCallback  = new WeakReference<>(service);
        final BluetoothManager bluetoothManager =
                (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public boolean isEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    public static BLEAdapter getAdapter(BluetoothLEService service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new BLEAdapterNew(service);
        }
        return  new BLEAdapterLegacy(service);
    }

    abstract void startScan();

    abstract void stopScan();
}
