/*
 * Turns the adapter's bonded devices into list items or into an address check. Both paths go
 * through getBondedDevices, so a missing or disabled adapter gives an empty list in one case and
 * false in the other.
 */
package com.solroren.sw.SWE.print.form.activity.settings.provider;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.solroren.sw.SWE.print.form.activity.settings.view.components.BluetoothDeviceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The Bluetooth devices paired with this device (none while Bluetooth is off or missing).
 */
public class BluetoothDeviceListProvider {

    private BluetoothDeviceListProvider() {
    }

    private static Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth. Returning the empty set
        // here keeps every caller off a null adapter.
        if (adapter == null || !adapter.isEnabled())
            return Collections.emptySet();
        return adapter.getBondedDevices();
    }

    public static List<BluetoothDeviceItem> getKnownDeviceList() {
        List<BluetoothDeviceItem> devices = new ArrayList<>();
        // Indices start at 0 and follow the iteration order of the bonded set. They are positions
        // in this list only, not lasting device ids.
        int index = 0;
        for (BluetoothDevice device : getBondedDevices())
            devices.add(new BluetoothDeviceItem(index++, device.getName(), device.getAddress()));
        return devices;
    }

    /**
     * Whether the device of the address is paired and Bluetooth is on.
     */
    public static boolean isDeviceAvailable(String address) {
        for (BluetoothDevice device : getBondedDevices()) {
            // Addresses are hex text, so the lower-case and upper-case forms of the same address
            // both match.
            if (device.getAddress().equalsIgnoreCase(address))
                return true;
        }
        return false;
    }
}
