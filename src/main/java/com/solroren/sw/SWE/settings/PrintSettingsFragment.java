/*
 * Manages print settings: the printer model, the Bluetooth connection mode, the print-on-roll flag
 * and the device the app prints to. A ListView holds a settings header, device rows from
 * PrintDevicesAdapter, and a footer button that opens a dialog for adding Wi-Fi hosts. Clicking a
 * row makes it the active device in SettingsDb, and long-clicking a user-added host offers to
 * delete it. Added hosts persist in a shared-preferences string set. A Bluetooth state receiver,
 * registered in onResume and unregistered in onStop, refreshes the rows.
 */
package com.solroren.sw.SWE.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.form.protocol.network.EBTConnectionMode;
import com.solroren.sw.SWE.settings.adapters.PrintDevicesAdapter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.LinkedHashSet;
import java.util.Set;

public class PrintSettingsFragment extends ToolbarFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener {

    /**
     * Shared-preferences key of the string set that holds user-added Wi-Fi hosts; both the add
     * dialog and the delete confirmation read and rewrite this set.
     */
    private static final String SHARED_PREF_WIFI_HOST_SET_KEY = "SHARED_PREF_WIFI_HOST_SET_KEY";

    private ListView listView;

    private LinearLayout mContainerLayout;

    private Switch mPrintRollSwitch;

    private Button addNetworkButton;

    /**
     * Built on the first footer click and reused for every later click.
     */
    private AlertDialog mAddDialog;

    private EditText mWifiEdit;

    /**
     * Header row inflated once; it holds both spinners, the roll switch and the container that is
     * hidden for EPrinters.Other.
     */
    private View header;

    private SpinnerAdapterInt mPrintConModeAdapter, mPrintersAdapter;

    /**
     * Supplies the device rows. It is detached from the list while EPrinters.Other is selected and
     * reattached otherwise.
     */
    private PrintDevicesAdapter mDeviceAdapter;

    /**
     * Printer model passed with every active-device update. It starts from the active record and
     * then follows the printer spinner.
     */
    private EPrinters mSelectedPrinter;

    /**
     * True only when the selected printer is EPrinters.Other; it drives showViewsForPrinters.
     */
    private boolean mIsLaserPrinter;

    public PrintSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsPrint, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsPrint, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_print_form_print_settings);

        listView = new ListView(getActivity());
        listView.setId(R.id.print_list);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);


        header = inflater.inflate(R.layout.print_setting_list_header, listView, false);
        mContainerLayout = (LinearLayout) header.findViewById(R.id.print_settings_printer_container_layout);


        Spinner spinner = (Spinner) header.findViewById(R.id.print_settings_header_con_mode_spinner);
        mPrintConModeAdapter = new SpinnerAdapterInt(getActivity());
        mPrintConModeAdapter.add(new SpinnerAdapterInt.SettingsItem(EBTConnectionMode.eDefault.getValue(), getString(R.string.label_settings_print_bloetooth_con_mode_default)));
        mPrintConModeAdapter.add(new SpinnerAdapterInt.SettingsItem(EBTConnectionMode.eInsecure.getValue(), getString(R.string.label_settings_print_bloetooth_con_mode_insecure)));
        mPrintConModeAdapter.add(new SpinnerAdapterInt.SettingsItem(EBTConnectionMode.eSecure.getValue(), getString(R.string.label_settings_print_bloetooth_con_mode_secure)));

        spinner.setAdapter(mPrintConModeAdapter);

        // Selects the row whose id equals the stored mode. If no row matches, the spinner keeps
        // its default first row, which is the default mode.
        for (int i = 0; i < mPrintConModeAdapter.getCount(); i++) {
            if (mPrintConModeAdapter.getItem(i).mId == Preferences.getObj().I_BLUETOOTH_CONNECTION_MODE.get()) {
                spinner.setSelection(i);
                break;
            }
        }

        spinner.setOnItemSelectedListener(this);


        spinner = (Spinner) header.findViewById(R.id.print_settings_header_printers);
        mPrintersAdapter = new SpinnerAdapterInt(getActivity());


        // The active record's printer decides the initial spinner row.
        mSelectedPrinter = SettingsDb.getPrint().getActive().printer;

        int index = 0;
        // Adds one row per EPrinters value in enum order and remembers the index of the active
        // printer. If none matches, index stays 0, the first value.
        for (int i = 0; i < EPrinters.values().length; i++) {
            mPrintersAdapter.add(new SpinnerAdapterInt.SettingsItem(
                    EPrinters.values()[i].getId(),
                    EPrinters.values()[i].getName()));

            if (EPrinters.values()[i] == mSelectedPrinter) {
                index = i;
            }

        }

        // The listener is attached before the selection is set. An onItemSelected call that
        // changes the printer rewrites the active device to the fixed default Wi-Fi host.
        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(mPrintersAdapter);
        spinner.setSelection(index);

        mPrintRollSwitch = (Switch) header.findViewById(R.id.frg_print_print_on_roll_switch);
        mPrintRollSwitch.setChecked(Preferences.getObj().B_PRINT_ON_ROLL.get());
        // Every toggle is written straight to B_PRINT_ON_ROLL, including the setChecked(false)
        // call made in showViewsForPrinters.
        mPrintRollSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> Preferences.getObj().B_PRINT_ON_ROLL.set(mPrintRollSwitch.isChecked()));

        // The header occupies list position 0, which is why the click handlers shift positions by
        // one before querying mDeviceAdapter.
        listView.addHeaderView(header);

        addNetworkButton = new AppCompatButton(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen._button_height));
        addNetworkButton.setLayoutParams(lp);
        addNetworkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable._btn_add_wifi_network, 0, 0, 0);
        addNetworkButton.setText(getString(R.string.label_settings_print_host_activate));
        addNetworkButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr));
        addNetworkButton.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr), getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr), getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        addNetworkButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addNetworkButton.setOnClickListener(this);

        // The footer sits after the last device row, and clicking it reaches onClick, which opens
        // the add-host dialog.
        listView.addFooterView(addNetworkButton);


        mDeviceAdapter = new PrintDevicesAdapter(getActivity());
        listView.setAdapter(mDeviceAdapter);
        layout.addView(listView);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 0 is the header, so subtracting one converts a list position to an adapter
        // index. For example, the first device row at list position 1 becomes index 0.
        position--;
        // view type 0 is a Bluetooth device, 1 is a Wi-Fi host
        if (mDeviceAdapter.getItemViewType(position) == 0) {

            // The active device is cleared first, then the row is matched against bonded devices
            // by display name, and the address of the first match is stored. If no bonded device
            // has that name, the active entry stays cleared.
            SettingsDb.getPrint().cleanActive();
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice btd : pairedDevices) {
                if (TextUtils.equals(mDeviceAdapter.getItem(position), btd.getName())) {
                    SettingsDb.getPrint().updateActive(DeviceType.BLUETOOTH, btd.getAddress(), mSelectedPrinter);
                    mDeviceAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } else if (mDeviceAdapter.getItemViewType(position) == 1) {

            // For a host row, the row text itself is stored as the Wi-Fi address.
            SettingsDb.getPrint().cleanActive();
            SettingsDb.getPrint().updateActive(DeviceType.WIFI, mDeviceAdapter.getItem(position), mSelectedPrinter);
            mDeviceAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        switch (adapterView.getId()) {
            case R.id.print_settings_header_printers:

                // The row id is turned back into an EPrinters value and saved as the printer.
                EPrinters printer = EPrinters.getById(mPrintersAdapter.getItem(position).mId);
                boolean printerChanged = printer != mSelectedPrinter;
                mSelectedPrinter = printer;
                SettingsDb.getPrint().setPrinter(mSelectedPrinter);

                mIsLaserPrinter = mSelectedPrinter == EPrinters.Other;

                // Every printer change also makes the fixed default host the active Wi-Fi device,
                // replacing whatever device was active. The views are then switched for the new
                // model.
                if (printerChanged) {
                    SettingsDb.getPrint().updateActive(DeviceType.WIFI, "192.168.1.1", mSelectedPrinter);
                }

                showViewsForPrinters();
                break;
            case R.id.print_settings_header_con_mode_spinner:
                // Stores the EBTConnectionMode value of the chosen row.
                Preferences.getObj().I_BLUETOOTH_CONNECTION_MODE.set(mPrintConModeAdapter.getItem(position).mId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows each time the fragment resumes, then starts listening for Bluetooth
        // adapter state changes.
        mDeviceAdapter.refreshDeviceList();

        this.getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }


    @Override
    public void onStop() {
        super.onStop();
        this.getActivity().unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void onClick(View view) {
        // The dialog and its EditText are built together once, so mWifiEdit stays tied to that
        // single dialog for later shows.
        if (mAddDialog == null) {
            LinearLayout main_layout = new LinearLayout(getActivity());
            main_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            main_layout.setOrientation(LinearLayout.VERTICAL);

            mWifiEdit = new EditText(getActivity());
            mWifiEdit.setId(R.id.wi_fi_edit);
            LinearLayout.LayoutParams wifiLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wifiLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen._base_padding_lr), getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                    getResources().getDimensionPixelSize(R.dimen._base_padding_lr), getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
            mWifiEdit.setLayoutParams(wifiLayoutParams);
            mWifiEdit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

            View divider = new View(getActivity());
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundResource(R.color._color_black_150);

            main_layout.addView(mWifiEdit);
            main_layout.addView(divider);

            main_layout.setBackgroundResource(R.color._color_white);

            mAddDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.msq_add_new_wifi_host).setView(main_layout).
                    setPositiveButton(R.string.label_sw_actionbar_v5_save, (dialogInterface, i) -> {
                        String address = mWifiEdit.getText().toString();
                        // Reads the saved host set, falling back to an empty LinkedHashSet. An
                        // empty or already listed address leaves the set unchanged, but the set is
                        // still written back and the list refreshed.
                        Set<String> wifiHosts = SharedPrefsHlpr.getStringSet(SHARED_PREF_WIFI_HOST_SET_KEY, new LinkedHashSet<>());
                        if (!TextUtils.isEmpty(address) && !wifiHosts.contains(address)) {
                            wifiHosts.add(address);
                        }
                        SharedPrefsHlpr.putStringSet(SHARED_PREF_WIFI_HOST_SET_KEY, wifiHosts);
                        mDeviceAdapter.refreshDeviceList();
                    }).setNegativeButton(android.R.string.cancel, null).create();

            mAddDialog.setCanceledOnTouchOutside(true);
        }

        // Clears text left over from the previous use before the reused dialog is shown.
        mWifiEdit.setText("");
        mAddDialog.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions after the header are shifted by one to adapter indexes, as in onItemClick.
        if (position != 0) {
            position--;
        }
        // Only Wi-Fi host rows other than the fixed default host can be deleted. Any other row
        // returns false, so the long click is not consumed.
        if (mDeviceAdapter.getItemViewType(position) == 1 &&
                !mDeviceAdapter.getItem(position).equals("192.168.1.1")) {
            final int finalPosition = position;
            AlertDialog aDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msq_delete_network)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(R.string.button_ok, (dialogInterface, i) -> {
                        // Builds a new set containing every saved host except the chosen one, then
                        // stores it in place of the old set.
                        Set<String> wifiHosts = new LinkedHashSet<>();
                        for (String host : SharedPrefsHlpr.getStringSet(SHARED_PREF_WIFI_HOST_SET_KEY, new LinkedHashSet<>())) {
                            if (!host.equals(mDeviceAdapter.getItem(finalPosition))) {
                                wifiHosts.add(host);
                            }
                        }

                        // If the deleted host was the active device, the fixed default host takes
                        // its place, so the active record never points at a removed host.
                        if (SettingsDb.getPrint().getActive().address.equals(mDeviceAdapter.getItem(finalPosition))) {
                            SettingsDb.getPrint().cleanActive();
                            SettingsDb.getPrint().updateActive(DeviceType.WIFI, "192.168.1.1", mSelectedPrinter);
                        }

                        SharedPrefsHlpr.putStringSet(SHARED_PREF_WIFI_HOST_SET_KEY, wifiHosts);

                        mDeviceAdapter.refreshDeviceList();
                    }).create();

            aDialog.setCanceledOnTouchOutside(true);
            aDialog.show();
            // Returning true consumes the long click, so no item click follows it.
            return true;
        }
        return false;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_print_form_print_settings;
    }


    private void showViewsForPrinters() {
        // For EPrinters.Other, setChecked(false) also clears B_PRINT_ON_ROLL through the switch
        // listener. INVISIBLE hides the container and footer button while keeping their space, and
        // the device adapter is removed from the list.
        if (mIsLaserPrinter) {
            // hide and disable views for laser printers
            mPrintRollSwitch.setChecked(false);
            mContainerLayout.setVisibility(View.INVISIBLE);
            addNetworkButton.setVisibility(View.INVISIBLE);
            listView.setAdapter(null);
            listView.setFooterDividersEnabled(false);
            listView.setHeaderDividersEnabled(false);
        } else {
            // Any other printer shows the device area again and reattaches the device adapter with
            // its dividers.
            mContainerLayout.setVisibility(View.VISIBLE);
            addNetworkButton.setVisibility(View.VISIBLE);
            listView.setAdapter(mDeviceAdapter);
            listView.setFooterDividersEnabled(true);
            listView.setHeaderDividersEnabled(true);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state reads as -1, which matches neither case below.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                // Only completed transitions refresh the list; the turning-on and turning-off
                // states are ignored.
                case BluetoothAdapter.STATE_ON:
                case BluetoothAdapter.STATE_OFF:
                    mDeviceAdapter.refreshDeviceList();
                    break;
            }
        }
    };
}
