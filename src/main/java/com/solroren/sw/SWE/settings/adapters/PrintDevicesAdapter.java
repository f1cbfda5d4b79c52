package com.solroren.sw.SWE.settings.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The devices a document can be printed to: the paired Bluetooth devices by name (view type 0),
 * then the network hosts (view type 1): the default host and those the user added. The active
 * device is checked.
 */
public class PrintDevicesAdapter extends BaseAdapter {

    public static final int TYPE_BLUETOOTH = 0;
    public static final int TYPE_WIFI = 1;

    /**
     * The same key under which the print settings keep the added hosts.
     */
    private static final String SHARED_PREF_WIFI_HOST_SET_KEY = "SHARED_PREF_WIFI_HOST_SET_KEY";
    private static final String DEFAULT_HOST = "192.168.1.1";

    private final Context mContext;
    private final List<String> mTitles = new ArrayList<>();
    private final List<String> mAddresses = new ArrayList<>();
    private final List<Integer> mTypes = new ArrayList<>();

    public PrintDevicesAdapter(Context context) {
        mContext = context;
        refreshDeviceList();
    }

    public void refreshDeviceList() {
        mTitles.clear();
        mAddresses.clear();
        mTypes.clear();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth != null && bluetooth.isEnabled()) {
            for (BluetoothDevice device : bluetooth.getBondedDevices())
                add(device.getName(), device.getAddress(), TYPE_BLUETOOTH);
        }
        add(DEFAULT_HOST, DEFAULT_HOST, TYPE_WIFI);
        for (String host : SharedPrefsHlpr.getStringSet(SHARED_PREF_WIFI_HOST_SET_KEY, new LinkedHashSet<>())) {
            if (!DEFAULT_HOST.equals(host))
                add(host, host, TYPE_WIFI);
        }
        notifyDataSetChanged();
    }

    private void add(String title, String address, int type) {
        mTitles.add(title);
        mAddresses.add(address);
        mTypes.add(type);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    /**
     * The name of a Bluetooth device, the host of a network printer.
     */
    @Override
    public String getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A position outside the devices (a header or footer row) has no type.
     */
    @Override
    public int getItemViewType(int position) {
        return position >= 0 && position < mTypes.size() ? mTypes.get(position) : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_checked, parent, false));
        view.setText(mTitles.get(position));
        Printer active = SettingsDb.getPrint().getActive();
        DeviceType type = mTypes.get(position) == TYPE_BLUETOOTH ? DeviceType.BLUETOOTH : DeviceType.WIFI;
        view.setChecked(active.type == type && mAddresses.get(position).equals(active.address));
        return view;
    }
}
