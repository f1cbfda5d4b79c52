/*
 * Lets the user choose a cash register model and a paired Bluetooth device for it, and stores both
 * through SettingsDb print settings. onCreateView fills a model spinner from filtered DeviceType
 * values and a list of known Bluetooth devices, then preselects the stored model before it
 * attaches the listeners. A receiver registered in onResume and removed in onStop reloads the
 * device list whenever Bluetooth turns on or off. Picking a model rewrites the stored register
 * only when one already exists with a different type. Tapping a device stores the current model
 * with that device's address.
 */
package com.solroren.sw.SWE.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.form.activity.settings.provider.BluetoothDeviceListProvider;
import com.solroren.sw.SWE.print.form.activity.settings.view.components.BluetoothDeviceItem;
import com.solroren.sw.SWE.settings.adapters.SimpleDeviceAdapter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class CashRegSettingsFragment extends ToolbarFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener
{
    private Spinner mModelSpinner;
    private SimpleDeviceAdapter mDeviceAdapter;

    /**
     * The off and on states both trigger the same reload. Any other state is ignored, including
     * the -1 returned when the extra is missing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    refreshDeviceList();
                    break;
                case BluetoothAdapter.STATE_ON:
                    refreshDeviceList();
                    break;
            }
        }
    };

    public CashRegSettingsFragment()
    {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsCashReg, Activity.Create);
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_settings_cash_register;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsCashReg, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_cash_register);
        View rootView = inflater.inflate(R.layout.cash_reg_settings_frg, content, false);

        rootView.findViewById(R.id.cash_reg_settings_bluetooth).setOnClickListener(this);

        mModelSpinner = (Spinner)rootView.findViewById(R.id.cash_reg_settings_model_spinner);
        SpinnerAdapterInt mModelSpinnerAdapter = new SpinnerAdapterInt(getActivity());
        // Only types with an id of 100 or more are offered, and GROTEM_MOBILE is added only when
        // B_MARS_MODE is true. Items keep the type id, so spinner positions do not equal type ids.
        for (DeviceType dt : DeviceType.values())
            if (dt.getId() >= 100 && (dt != DeviceType.GROTEM_MOBILE || Preferences.getObj().B_MARS_MODE.get().booleanValue()))
                mModelSpinnerAdapter.add(new SpinnerAdapterInt.SettingsItem(dt.getId(), dt.getValue()));
        mModelSpinner.setAdapter(mModelSpinnerAdapter);

        ListView deviceList = (ListView)rootView.findViewById(R.id.cash_reg_settings_device_list);

        mDeviceAdapter = new SimpleDeviceAdapter(getActivity());
        // refreshDeviceList uses mDeviceAdapter, so the adapter must be created before this call.
        refreshDeviceList();
        deviceList.setAdapter(mDeviceAdapter);

        // If no type is stored, or the stored type was filtered out above, no item matches and the
        // spinner keeps its default position.
        DeviceType deviceType = SettingsDb.getPrint().getCashRegisterType();
        if(deviceType != null)
        {
            int cashRegType = deviceType.getId();
            for (int i = 0, count = mModelSpinnerAdapter.getCount(); i < count; i++)
            {
                if (mModelSpinnerAdapter.getItem(i).mId == cashRegType)
                {
                    mModelSpinner.setSelection(i);
                    break;
                }
            }
        }

        mModelSpinner.setOnItemSelectedListener(this);
        deviceList.setOnItemClickListener(this);
        content.addView(rootView);
    }

    /**
     * Rebuilds the list from scratch. Only the name and address of each known device are copied,
     * and each entry gets a fresh index counting from 0 in the order the provider returns them.
     */
    private void refreshDeviceList() {
        mDeviceAdapter.clear();
        int index = 0;
        for (BluetoothDeviceItem device : BluetoothDeviceListProvider.getKnownDeviceList()) {
            mDeviceAdapter.add(new BluetoothDeviceItem(index, device.mDeviceName, device.mDeviceAddress));
            index++;
        }
        mDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up pairing changes made in the system Bluetooth
        // settings, which the Bluetooth button opens.
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        refreshDeviceList();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Removes the receiver added in onResume, so state broadcasts stop reaching the list once
        // the fragment stops.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The model id comes from the spinner's current selection, not from position. Nothing is
        // stored while no register exists, so choosing a model alone never creates one. For
        // example, a stored type 101 at address A with a new selection of 102 is saved as type 102
        // at address A.
        Printer printer = SettingsDb.getPrint().getCashRegister();
        int cashRegType = ((SpinnerAdapterInt.SettingsItem) mModelSpinner.getAdapter().getItem(mModelSpinner.getSelectedItemPosition())).mId;
        if (printer != null && (printer.type.getId() != cashRegType))
            SettingsDb.getPrint().setCashRegister(DeviceType.getById(cashRegType), printer.address);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cash_reg_settings_bluetooth:
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.cash_reg_settings_device_list:
                // Saves the selected model with the tapped device's address, replacing any earlier
                // register even when its type was the same. The list is then redrawn.
                int cashRegType = ((SpinnerAdapterInt.SettingsItem) mModelSpinner.getAdapter().getItem(mModelSpinner.getSelectedItemPosition())).mId;
                SettingsDb.getPrint().setCashRegister(DeviceType.getById(cashRegType), mDeviceAdapter.getItem(position).mDeviceAddress);
                mDeviceAdapter.notifyDataSetChanged();
                break;
        }
    }
}
