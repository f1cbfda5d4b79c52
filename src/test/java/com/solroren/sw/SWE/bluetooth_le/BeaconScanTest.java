/*
 * Checks BLE beacon scanning after a login that sets the scan period option. The test enables a
 * shadow Bluetooth adapter, grants the permissions, creates BluetoothLEService and registers its
 * binder, then opens BluetoothLEScanActivity. It feeds the one registered scan callback two
 * advertisements that differ only in their first UUID byte, and checks that only one device is
 * stored in tmpBluetoothLEDevices and shown in the list.
 */
package com.solroren.sw.SWE.bluetooth_le;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.pluginApi.prefs.UserOptions;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * BLE beacon scanning: the scan screen has the beacon service scan; an iBeacon of the
 * company's proximity UUID is saved with its major and minor and listed, a foreign beacon is not.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconScanTest {

    @After
    public void tearDown() {
        // Ends the session that logIn started, so later tests do not inherit it.
        SweScreens.logOut();
    }

    @Test
    public void theCompanysBeaconIsSavedAndListed() {
        // the scan lasts the period the user's options give (10 s)
        logIn("INSERT INTO tblMobileModuleUserOptions(Code, Value) VALUES ('" + UserOptions.SCAN_BLUETOOTH_LABELS_PERIOD + "', '10')");
        Context app = LoginFixture.app();
        // Scanning needs the scan, connect and fine-location permissions granted before the screen
        // starts.
        shadowOf(LoginFixture.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The service's binder is registered for its ComponentName, so the screen's bindService
        // call gets this same instance.
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
        shadowOf(LoginFixture.app()).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class),
                service.onBind(new Intent(app, BluetoothLEService.class)));

        BluetoothLEScanActivity screen = SweScreens.start(BluetoothLEScanActivity.class, new Intent(app, BluetoothLEScanActivity.class));
        // Opening the screen registers exactly one scan callback on the adapter's LE scanner.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        // The two results come from different addresses and differ only in uuidFirstByte; only the
        // 0x2e one matches the expected DeviceId.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(adapter, "00:11:22:33:44:01", (byte) 0x2e));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(adapter, "00:11:22:33:44:02", (byte) 0x3f));
        // Lets the posted work handle both results before the table and list are checked.
        SweScreens.idle();

        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tmpBluetoothLEDevices"));
        // The stored DeviceId joins the proximity UUID, the major and the minor with hyphens.
        assertEquals("2edb7643-3b2d-488a-90d9-fc9a1f671122-258-7",
                MainDbProvider.queryForString("SELECT DeviceId FROM tmpBluetoothLEDevices"));
        ListView list = screen.findViewById(R.id.ble_scan_list);
        assertEquals(1, list.getAdapter().getCount());
        // Only the item text's start is checked: the DeviceId followed by " (".
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("2edb7643-3b2d-488a-90d9-fc9a1f671122-258-7 ("));
    }

    /** An iBeacon advertisement: its proximity UUID (first byte given), major 258, minor 7. */
    private static ScanResult result(BluetoothAdapter adapter, String address, byte uuidFirstByte) {
        // Both calls use the same bytes except for uuidFirstByte.
        byte[] bytes = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
                uuidFirstByte, (byte) 0xdb, 0x76, 0x43, 0x3b, 0x2d, 0x48, (byte) 0x8a, (byte) 0x90, (byte) 0xd9,
                (byte) 0xfc, (byte) 0x9a, 0x1f, 0x67, 0x11, 0x22,
                0x01, 0x02, 0x00, 0x07, (byte) 0xc5};
        // ScanRecord.parseFromBytes is hidden in the Android SDK, so it is reached through
        // reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, bytes));
        // ScanResult takes the device, the record, an RSSI (-59) and a timestamp in nanoseconds
        // (0).
        return new ScanResult(adapter.getRemoteDevice(address), record, -59, 0);
    }
}
