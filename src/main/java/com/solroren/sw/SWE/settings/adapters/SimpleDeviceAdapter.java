/*
 * Shows each BluetoothDeviceItem as a checkable row with the device name above its address. The
 * row whose address equals the cash register's address in the print settings is checked. The
 * constructor passes no list, so items come in through the inherited ArrayAdapter add methods. The
 * settings are read again on every getView, so a changed register shows once the list redraws.
 */
package com.solroren.sw.SWE.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.print.form.activity.settings.view.components.BluetoothDeviceItem;

/**
 * The paired Bluetooth devices a cash register can be; the register's device is checked.
 */
public class SimpleDeviceAdapter extends ArrayAdapter<BluetoothDeviceItem> {

    public SimpleDeviceAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_checked);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The platform's simple_list_item_checked row is a CheckedTextView, so this cast holds for
        // the recycled view too.
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        BluetoothDeviceItem item = getItem(position);
        Printer cashRegister = SettingsDb.getPrint().getCashRegister();
        view.setText(item.mDeviceName + "\n" + item.mDeviceAddress);
        // With no cash register saved, no row is checked; the address must match exactly.
        view.setChecked(cashRegister != null && item.mDeviceAddress.equals(cashRegister.address));
        return view;
    }
}
