/*
 * Starts and binds BluetoothLEService in onStart and talks to it only through Messengers. Once
 * connected, it registers its own Messenger and asks for a scan; in warehouse mode the warehouse
 * id travels in the message's Bundle. Replies arrive on a main-thread handler: state changes
 * update the label, and each found device reloads the whole list from the database. onStop
 * unregisters and unbinds, so scan results reach the screen only between onStart and onStop.
 */
package com.solroren.sw.SWE.bluetooth_le;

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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.DbBluetoothLE;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.util.ArrayList;

/**
 * Scans the BLE beacons through BluetoothLEService and lists what was found: the beacons saved
 * by the scan or, for a warehouse inventory ("warehouseId" extra), the POS recognized by them.
 */
public class BluetoothLEScanActivity extends ToolbarActivity {

    public static final String EXTRA_WAREHOUSE_ID = "warehouseId";

    private TextView mStateView;
    private ArrayAdapter<Object> mAdapter;
    private String mWarehouseId;
    private Messenger mService;
    private boolean mBound;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may touch views. The
     * service must put a State ordinal in arg1, because it is used as an index into values().
     */
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothLEService.MSG_STATE_CHANGED:
                    showState(BluetoothLEService.State.values()[msg.arg1]);
                    break;
                case BluetoothLEService.MSG_DEVICE_FOUND:
                    refreshList();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            // Register goes out before the start request, and send sets mMessenger as replyTo on
            // both.
            send(Message.obtain(null, BluetoothLEService.MSG_REGISTER));
            Message start;
            if (mWarehouseId != null) {
                start = Message.obtain(null, BluetoothLEService.MSG_START_SCAN_WAREHOUSE_INVENTORY);
                Bundle data = new Bundle();
                data.putString(EXTRA_WAREHOUSE_ID, mWarehouseId);
                start.setData(data);
            } else {
                // With no warehouse id, a plain scan is requested and the list shows DbBluetoothLE
                // devices.
                start = Message.obtain(null, BluetoothLEService.MSG_START_SCAN);
            }
            send(start);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the Messenger is dropped; mBound stays true, so onStop still unregisters and
            // unbinds.
            mService = null;
        }
    };

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.activity_bluetooth_le_scan);
        mWarehouseId = getIntent().getStringExtra(EXTRA_WAREHOUSE_ID);
        mStateView = findViewById(R.id.ble_scan_state);
        ListView list = findViewById(R.id.ble_scan_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        // Fills the list from stored data before the service connects, so earlier results show at
        // once.
        refreshList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, BluetoothLEService.class);
        // Starting the service as well as binding keeps it alive after unbindService until it is
        // stopped, not just while this screen is bound.
        startService(intent);
        // bindService returns false when binding fails; onStop unbinds only when it succeeded.
        mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        if (mBound) {
            Message msg = Message.obtain(null, BluetoothLEService.MSG_UNREGISTER);
            // Sent while mService is still set, just before the connection is dropped.
            send(msg);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
        super.onStop();
    }

    private void send(Message msg) {
        // Messages sent while disconnected are silently dropped, not queued.
        if (mService == null)
            return;
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            // A failed send means the service's binder is gone; clearing mService makes later
            // sends no-ops.
            mService = null;
        }
    }

    private void showState(BluetoothLEService.State state) {
        switch (state) {
            case SCANNING:
                mStateView.setText(R.string.label_ble_scan_scanning);
                break;
            case BLUETOOTH_OFF:
                mStateView.setText(R.string.label_ble_scan_bluetooth_off);
                break;
            // Every other state, including any added to the enum later, shows as finished.
            default:
                mStateView.setText(R.string.label_ble_scan_finished);
                break;
        }
    }

    private void refreshList() {
        // Clears and reloads the whole list instead of adding only the new device, so it always
        // matches the database.
        mAdapter.clear();
        if (mWarehouseId != null)
            mAdapter.addAll(DbInventorization.getBluetoothBeaconsList());
        else
            mAdapter.addAll(DbBluetoothLE.getDevices());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_ble_scan;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }
}
