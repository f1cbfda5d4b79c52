/*
 * Lets the user choose how outlets are shown: legal or real name, legal or real address, and one
 * of three legal-entity display modes. In SalesWorks mode it also shows the stored state of the
 * additional classification and license switches and the license reminder day count. onCreateView
 * builds three spinners from the stored preferences and registers this fragment as their listener.
 * onItemSelected then writes each new choice to both Preferences and UserPrefs. Spinner positions
 * map straight to the stored values, so the order in which items are added matters.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class OutletsSettingsFragment extends ToolbarFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Item ids for the spinners. LEGAL_ADDRESS and LEGAL share 0, and REAL and LEGAL_NAME share 1,
     * so both the name and address spinners use id 1 for the real choice. The legal-entity spinner
     * uses ids 0 to 2, which equal its item positions.
     */
    private static final int LEGAL_ADDRESS = 0;
    private static final int LEGAL_NAME = 1;
    private static final int LEGAL = 0;
    private static final int REAL = 1;
    private static final int LEGAL_HIDE = 2;


    /**
     * Built in onCreateView and read in onItemSelected, which casts their items to SettingsItem to
     * get the id to store.
     */
    private SpinnerAdapterInt mOutletsNameAdapter, mOutletsAddressAdapter, mOutletsJurPersonAdapter;


    /**
     * Turns on back navigation and turns off the common toolbar menu through inherited flags.
     */
    public OutletsSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsOutlets, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsOutlets, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_outlets);

        View main_view = inflater.inflate(R.layout.outlets_settings_frg, layout, false);

        mOutletsNameAdapter = new SpinnerAdapterInt(getActivity());

        mOutletsNameAdapter.add(new SpinnerAdapterInt.SettingsItem(LEGAL,
                getActivity().getString(R.string.label_settings_personal_others_legal_name)));
        mOutletsNameAdapter.add(new SpinnerAdapterInt.SettingsItem(REAL,
                getActivity().getString(R.string.label_settings_personal_others_real_name)));

        Spinner spinner = (Spinner) main_view.findViewById(R.id.outlets_settings_name_spinner);
        spinner.setAdapter(mOutletsNameAdapter);
        // A stored true selects position 1, the REAL item, and false selects position 0, the LEGAL
        // item. Position order must therefore match the ids written back in onItemSelected.
        spinner.setSelection(Preferences.getObj().B_OUTLET_NAME_SHOW.get()?1:0);
        spinner.setOnItemSelectedListener(this);


        mOutletsAddressAdapter = new SpinnerAdapterInt(getActivity());

        mOutletsAddressAdapter.add(new SpinnerAdapterInt.SettingsItem(LEGAL_ADDRESS,
                getActivity().getString(R.string.label_settings_personal_others_legal_address)));
        mOutletsAddressAdapter.add(new SpinnerAdapterInt.SettingsItem(REAL,
                getActivity().getString(R.string.label_settings_personal_others_real_address)));

        spinner = (Spinner) main_view.findViewById(R.id.outlets_settings_address_spinner);
        spinner.setAdapter(mOutletsAddressAdapter);
        // Same mapping as the name spinner: true selects position 1, the real address.
        spinner.setSelection(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()?1:0);
        spinner.setOnItemSelectedListener(this);



        mOutletsJurPersonAdapter = new SpinnerAdapterInt(getActivity());

        mOutletsJurPersonAdapter.add(new SpinnerAdapterInt.SettingsItem(LEGAL_ADDRESS,
                getActivity().getString(R.string.label_settings_personal_others_real_address)));
        mOutletsJurPersonAdapter.add(new SpinnerAdapterInt.SettingsItem(LEGAL_NAME,
                getActivity().getString(R.string.label_settings_personal_others_legal_name)));
        mOutletsJurPersonAdapter.add(new SpinnerAdapterInt.SettingsItem(LEGAL_HIDE,
                getActivity().getString(R.string.label_settings_personal_others_legal_do_not_display)));

        spinner = (Spinner) main_view.findViewById(R.id.outlets_settings_person_spinner);
        spinner.setAdapter(mOutletsJurPersonAdapter);
        // The stored int is used directly as the position. This works because items were added
        // with ids 0, 1 and 2 in that order; for example, a stored 2 selects the do-not-display
        // entry.
        spinner.setSelection(Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get());
        spinner.setOnItemSelectedListener(this);



        // Only SalesWorks mode fills the additional outlet section; every other mode hides that
        // section whole.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            SwitchCompat additionalClassificationCheck = (SwitchCompat) main_view.findViewById(R.id.outlets_settings_alt_classification_check_box);
            additionalClassificationCheck.setChecked(UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get());

            SwitchCompat licenseControlCheck = (SwitchCompat) main_view.findViewById(R.id.outlets_settings_license_control_check_box);
            licenseControlCheck.setChecked(Preferences.getObj().B_LICENSES.get());

            View expireLayout = main_view.findViewById(R.id.outlets_settings_license_reminder_area);
            // The reminder area is shown only while license control is on.
            expireLayout.setVisibility(Preferences.getObj().B_LICENSES.get() ? View.VISIBLE : View.GONE);

            Button expireButton = (Button) main_view.findViewById(R.id.outlets_settings_license_reminder_button);
            expireButton.setText(Integer.toString(Preferences.getObj().I_LICENSE_EXPIRATION_REMINDER_DAYS.get()));
        } else {
            main_view.findViewById(R.id.outlets_settings_additional_info).setVisibility(View.GONE);
        }

        // The view was inflated without being attached, so it is added to the container here.
        layout.addView(main_view);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Null items are ignored, and the spinner's own view id picks which preference pair to
        // update.
        Object item = parent.getAdapter().getItem(position);
        if(item != null) {
            switch (parent.getId()) {
                case R.id.outlets_settings_name_spinner:
                    // The name choice is saved twice, as a Preferences flag and a UserPrefs flag,
                    // and both are true only for id 1 (REAL).
                    Preferences.getObj().B_OUTLET_NAME_SHOW.set(
                            (mOutletsNameAdapter.getItem(position).mId == 1 ? true : false));
                    UserPrefs.getObj().OUTLET_NAME.set(
                            mOutletsNameAdapter.getItem(position).mId == 1);
                    break;
                case R.id.outlets_settings_address_spinner:
                    // Same rule for the address: both stores get true only when the chosen item's
                    // id is 1.
                    Preferences.getObj().B_OUTLET_ADDRESS_SHOW.set(
                            (mOutletsAddressAdapter.getItem(position).mId == 1 ? true : false));
                    UserPrefs.getObj().OUTLET_ADDRESS.set(
                            mOutletsAddressAdapter.getItem(position).mId == 1);
                    break;
                case R.id.outlets_settings_person_spinner:
                    // The legal-entity id (0, 1 or 2) is stored unchanged in both stores, matching
                    // the position that onCreateView reads back.
                    Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.set(mOutletsJurPersonAdapter.getItem(position).mId);
                    UserPrefs.getObj().LEGAL_ENTITY.set(
                            mOutletsJurPersonAdapter.getItem(position).mId);
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Same string resource as the toolbar title set in onCreateView.
     */
    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_outlets;
    }


}
