package com.solroren.sw.SWE.print.form.activity.settings.view.components;

/**
 * A paired Bluetooth device of a device list: its place in the list, name and address.
 */
public class BluetoothDeviceItem {
    public final int mIndex;
    public final String mDeviceName;
    public final String mDeviceAddress;

    public BluetoothDeviceItem(int index, String deviceName, String deviceAddress) {
        mIndex = index;
        mDeviceName = deviceName;
        mDeviceAddress = deviceAddress;
    }

    @Override
    public String toString() {
        return mDeviceName;
    }
}
