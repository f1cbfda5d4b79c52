/*
 * Runs Bluetooth LE scans on request from bound clients and stores the proximity devices it finds.
 * Clients talk to it through a Messenger. IncomingHandler records their reply Messengers, and a
 * start message installs the static saveAction, which decides where found devices go, before
 * starting a scan through BLEAdapter. The adapter calls onDeviceFound, which parses the
 * advertisement bytes, hands matching devices to saveAction and notifies clients. A
 * TimeOutEndScheduler posted on the same handler ends the scan after a user-configured period.
 * Each change made through setState is broadcast to every registered client as MSG_STATE_CHANGED.
 */
package com.solroren.sw.SWE.bluetooth_le.scan_service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.bluetooth_le.utils.DbBluetoothLE;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BluetoothLEService extends Service implements BLEScanCallback {
    public static final int MSG_REGISTER = 1;
    public static final int MSG_UNREGISTER = 2;
    public static final int MSG_START_SCAN = 3;
    public static final int MSG_STATE_CHANGED = 4;
    public static final int MSG_DEVICE_FOUND = 5;
    public static final int MSG_START_SCAN_WAREHOUSE_INVENTORY = 6;

    public static final String TAG = "BluetoothLEService";
    /**
     * Matched with contains against the formatted UUID string, not by equality.
     */
    public static final String IN_BEV_PROXIMITY_UUID = "2edb7643-3b2d-488a-90d9-fc9a1f67";

    private final List<Messenger> mClients = new LinkedList<>();
    /**
     * Addresses already handled in the current scan. startScanDevices clears the list, so each
     * device is processed at most once per scan.
     */
    private final List<String> mDeviceAddresses = new ArrayList<>();

    private State mState = State.UNKNOWN;

    /**
     * Static and replaced by each start message. A found device is saved with whatever action the
     * most recent start request installed.
     */
    private static Consumer<BleDevice> saveAction;

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDeviceFound(String address, byte[] advertData, int rssi) {
        // The parsing below reads up to index 29, so shorter adverts are dropped. Bytes 9–24 hold
        // the 16-byte UUID, 25–26 major, 27–28 minor and 29 the transmit power passed to
        // calculateAccuracy.
        if (advertData == null || advertData.length < 30) {
            return;
        }
        // Adverts that arrive after the timeout has set IDLE are ignored, as are repeat sightings
        // of an address.
        if (!mDeviceAddresses.contains(address) && !mState.equals(State.IDLE)) {
            mDeviceAddresses.add(address);
            String uuid = BluetoothLEUtils.calculateUUIDString(Arrays.copyOfRange(advertData, 9, 25));
            if (uuid.contains(IN_BEV_PROXIMITY_UUID)) {
                int majorId = BluetoothLEUtils.getIntFrom2ByteArray(Arrays.copyOfRange(advertData, 25, 27));
                int minorId = BluetoothLEUtils.getIntFrom2ByteArray(Arrays.copyOfRange(advertData, 27, 29));
                double distance = BluetoothLEUtils.calculateAccuracy(advertData[29], rssi);
                // Saving happens before clients are notified. MSG_DEVICE_FOUND carries no device
                // data, so clients must read the stored results.
                saveAction.accept( new BleDevice(uuid, majorId, minorId, distance) );
                Message msg = Message.obtain(null, MSG_DEVICE_FOUND);
                if (msg!=null){
                    Log.d(TAG, "onDeviceFound: sending MSG_DEVICE_FOUND");
                    Log.d("InvertorizationFragment", "on device found service sending message");
                    sendMessage(msg);
                    Log.d("InvertorizationFragment", "on device found service sent message");
                }
            }
        }
    }

    private class BleDevice {
        private String proximityUUID;
        private int major;
        private int minor;
        private double distance;

        public BleDevice(String proximityUUID, int major, int minor, double distance) {
            this.proximityUUID = proximityUUID;
            this.major = major;
            this.minor = minor;
            this.distance = distance;
        }

        public String getProximityUUID() {
            return proximityUUID;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public double getDistance() {
            return distance;
        }

        /**
         * Joins the three identifiers with dashes, e.g. major 258 and minor 3 give "<uuid>-258-3".
         * The warehouse inventory uses this as the stored id.
         */
        public String getDeviceId(){
            return proximityUUID + "-" + major + "-" + minor;
        }
    }

    private static class IncomingHandler extends Handler {
        private final WeakReference<BluetoothLEService> mService;

        public IncomingHandler(BluetoothLEService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // The service is held weakly. Messages that arrive after it has been collected are
            // silently dropped.
            BluetoothLEService service = mService.get();
            if (service != null) {
                switch (msg.what) {
                    case MSG_REGISTER:
                        service.mClients.add(msg.replyTo);
                        // Broadcasts the current state, so the new client learns it at once. Other
                        // registered clients receive it again.
                        service.sendMessage(service.getStateMessage());
                        Log.d(TAG, "Registered");
                        break;
                    case MSG_UNREGISTER:
                        service.mClients.remove(msg.replyTo);
                        Log.d(TAG, "Unregistered");
                        break;
                    case MSG_START_SCAN:
                        // Plain scans store each device's UUID, major, minor and distance through
                        // DbBluetoothLE.
                        saveAction = new Consumer<BleDevice>() {
                            @Override
                            public void accept(BleDevice obj) {
                                DbBluetoothLE.saveDevice(obj.getProximityUUID(),obj.getMajor(),obj.getMinor(),obj.getDistance());
                            }
                        };
                        service.startScanDevices();
                        Log.d(TAG, "StartScan");
                        break;
                    case MSG_START_SCAN_WAREHOUSE_INVENTORY:
                        if (msg.replyTo != null)
                            service.mClients.add(msg.replyTo);

                        // The warehouse id comes from the message's data bundle under the key
                        // "warehouseId". It is captured by the save action for this scan.
                        String warehouseId = msg.getData().getString("warehouseId");
                        saveAction = new Consumer<BleDevice>() {
                            @Override
                            public void accept(BleDevice obj) {
                                Log.d(TAG, "Warehouse inventory: found device with id=" + obj.getDeviceId() + " warehouseId=" + warehouseId);
                                DbInventorization.saveBleData(warehouseId, obj.getDeviceId());
                            }
                        };
                        service.startScanDevices();
                        Log.d(TAG, "StartScan for warehouse inventory");
                        // falls through
                    case MSG_DEVICE_FOUND:
                        Log.d("InvertorizationFragment", "service getting message");
                        service.mClients.add(msg.replyTo);
                        Log.d("InvertorizationFragment", "service getting client");
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    private void startScanDevices() {
        mDeviceAddresses.clear();
        // State becomes SCANNING before the adapter check. With Bluetooth disabled, clients
        // therefore see SCANNING followed by BLUETOOTH_OFF.
        setState(State.SCANNING);
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = BLEAdapter.getAdapter(this);
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // A pending timeout from an earlier scan is cancelled, so a new start request restarts
            // the full scan period.
            if (mTimeOutEndScheduler != null)
                mHandler.removeCallbacks(mTimeOutEndScheduler);
            mTimeOutEndScheduler = new TimeOutEndScheduler(this);
            // The preference is in seconds, e.g. 10 gives a 10000 ms delay.
            mHandler.postDelayed(mTimeOutEndScheduler, UserPrefs.getObj().SCAN_BLUETOOTH_LABELS_PERIOD.get() * 1000);
            mBluetoothAdapter.startScan();
        } else {
            setState(State.BLUETOOTH_OFF);
        }
    }

    private static class TimeOutEndScheduler implements Runnable {
        private final WeakReference<BluetoothLEService> mService;

        public TimeOutEndScheduler(BluetoothLEService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void run() {
            BluetoothLEService service = mService.get();
            if (service != null) {
                // Stops only while still scanning. If Bluetooth was off or the state has already
                // moved on, the timeout does nothing.
                if ( service.mState == State.SCANNING) {
                    service.mBluetoothAdapter.stopScan();
                    service.setState(State.IDLE);
                }
            }
        }
    }


    private void setState(State state) {
        // Clients are notified only on a real change, so repeated requests for the same state send
        // nothing.
        if (!mState.equals(state)) {
            mState = state;
            Message msg = getStateMessage();
            if (msg != null)
                sendMessage(msg);
        }
    }

    private Message getStateMessage() {
        Message msg = Message.obtain(null, MSG_STATE_CHANGED);
        if (msg != null) {
            // Clients decode the state by enum ordinal, so reordering State changes what every
            // client sees.
            msg.arg1 = mState.ordinal();
        }
        return msg;
    }

    private void sendMessage(Message msg) {
        Iterator<Messenger> iterator = mClients.iterator();
        while (iterator.hasNext()) {
            Messenger client = iterator.next();
            // Each client gets its own copy of the message, so one Message instance is never
            // queued to several targets.
            boolean success = sendMessage(client, Message.obtain(msg));
            if (!success) {
                // Removing through the iterator drops a dead client without breaking the loop.
                iterator.remove();
            }
        }
    }

    private boolean sendMessage(Messenger client, Message msg) {
        try {
            client.send(msg);
            return true;
        } catch (RemoteException e) {
            Log.w(TAG, "Lost connection to client", e);
            return false;
        }
    }

    private IncomingHandler mHandler;
    private TimeOutEndScheduler mTimeOutEndScheduler;
    private Messenger mMessenger;
    public BLEAdapter mBluetoothAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, so the handler binds to the main thread's looper. Incoming messages
        // and the timeout therefore run serially there.
        mHandler = new BluetoothLEService.IncomingHandler(this);
        mMessenger = new Messenger(mHandler);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, including a scheduled timeout.
        mHandler.removeCallbacksAndMessages(null);
        if (mState == State.SCANNING && mBluetoothAdapter != null)
            mBluetoothAdapter.stopScan();
        // Set directly rather than through setState, so clients are not told about this final
        // change.
        mState = State.IDLE;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app's task away ends the service.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the service runs in the foreground with its own notification, and
        // the services summary notification is posted too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(6, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_bluetooth_service_is_running)));
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        // The system may recreate the service after killing it.
        return START_STICKY;
    }

    public enum State {
        UNKNOWN, IDLE, SCANNING, BLUETOOTH_OFF
    }
}
