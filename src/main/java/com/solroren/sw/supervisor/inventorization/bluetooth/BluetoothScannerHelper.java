/*
 * Manages one inventory scan through two flags, mBound for the service binding and mScanning for a
 * started service. A scan starts and binds BluetoothLEService; once connected, the helper sends
 * the start message with the warehouse id and its own Messenger as replyTo, and device-found
 * messages come back on the main thread to reload the fragment's list. The fragment needs to pass
 * on onCreate, onSaveInstanceState and onActivityResult, and call unbind and stopBLEService;
 * unbinding leaves the service running, while stopping ends it.
 */
package com.solroren.sw.supervisor.inventorization.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.supervisor.inventorization.InventorizationFragment;

import java.lang.ref.WeakReference;

/**
 * Runs the BLE beacon scan of a warehouse inventory for the inventory page: starts and binds
 * BluetoothLEService with the warehouse id (asking once to switch Bluetooth on when it is off),
 * and reloads the page's list each time the service saves a found device.
 */
public class BluetoothScannerHelper {
    private static final String BUNDLE_SCANNING = "BluetoothScannerHelper.BUNDLE_SCANNING";

    private final InventorizationFragment mFragment;
    private final String mWarehouseId;
    private final Messenger mMessenger;
    private Messenger mService;
    private boolean mBound;
    private boolean mScanning;

    /**
     * Static with a weak reference, so a queued message does not keep a destroyed fragment alive;
     * messages for a fragment that is gone or not added are dropped.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<InventorizationFragment> mFragment;

        IncomingHandler(InventorizationFragment fragment) {
            // The main looper makes updateList run on the UI thread.
            super(Looper.getMainLooper());
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            InventorizationFragment f = mFragment.get();
            if (f != null && msg.what == BluetoothLEService.MSG_DEVICE_FOUND && f.isAdded()) {
                f.updateList(true, false);
            }
            super.handleMessage(msg);
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Each connection sends a new start message, so a reconnect after the service restarts
            // resumes scanning for the same warehouse.
            mService = new Messenger(service);
            Message start = Message.obtain(null, BluetoothLEService.MSG_START_SCAN_WAREHOUSE_INVENTORY);
            Bundle data = new Bundle();
            data.putString(BluetoothLEScanActivity.EXTRA_WAREHOUSE_ID, mWarehouseId);
            start.setData(data);
            send(start);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public BluetoothScannerHelper(InventorizationFragment fragment, String warehouseId) {
        mFragment = fragment;
        mWarehouseId = warehouseId;
        mMessenger = new Messenger(new IncomingHandler(fragment));
    }

    /**
     * Starts the scan when the device has BLE; with Bluetooth off it asks to switch it on first and
     * starts in onActivityResult.
     */
    public void initBLE() {
        // Without a warehouse id, BLE support or an adapter nothing starts, and mScanning stays
        // false.
        if (mWarehouseId == null || !BluetoothLEUtils.isBLESupport())
            return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return;
        if (adapter.isEnabled()) {
            startScan();
        } else {
            // Started from the fragment so the fragment receives the answer, which it must hand to
            // this helper's onActivityResult.
            mFragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    BluetoothLEUtils.ENABLE_BT_REQUEST_CODE);
        }
    }

    /**
     * After recreation, binds again to a scan that was running.
     */
    public void onCreate(Bundle savedInstanceState) {
        // mScanning was saved by onSaveInstanceState; a new helper starts unbound, so startScan
        // binds again.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_SCANNING))
            startScan();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_SCANNING, mScanning);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refusal or another request code leaves the scan off.
        if (requestCode == BluetoothLEUtils.ENABLE_BT_REQUEST_CODE && resultCode == Activity.RESULT_OK)
            startScan();
    }

    private void startScan() {
        Context context = mFragment.getActivity();
        // mBound stops a second bind and a duplicate start message; a detached fragment has no
        // context to bind with.
        if (context == null || mBound)
            return;
        Intent intent = new Intent(context, BluetoothLEService.class);
        // Started as well as bound, so the service outlives the binding until stopBLEService.
        context.startService(intent);
        // If bindService returns false, mBound stays false and unbind then does nothing.
        mBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mScanning = true;
    }

    /**
     * Unregisters from the service and unbinds; the service keeps running.
     */
    public void unbind() {
        Context context = mFragment.getActivity();
        if (!mBound || context == null)
            return;
        // Unregister is sent while mService is still set; before the connection exists, send drops
        // it.
        send(Message.obtain(null, BluetoothLEService.MSG_UNREGISTER));
        context.unbindService(mConnection);
        mBound = false;
        mService = null;
    }

    public void stopBLEService() {
        Context context = mFragment.getActivity();
        if (context == null || !mScanning)
            return;
        // mBound is left as is, so the binding is released only by unbind.
        context.stopService(new Intent(context, BluetoothLEService.class));
        mScanning = false;
    }

    private void send(Message msg) {
        if (mService == null)
            return;
        // replyTo tells the service where to answer; MSG_DEVICE_FOUND arrives through this
        // Messenger.
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            // A failed send clears mService, making later sends no-ops until onServiceConnected
            // sets it again.
            mService = null;
        }
    }
}
