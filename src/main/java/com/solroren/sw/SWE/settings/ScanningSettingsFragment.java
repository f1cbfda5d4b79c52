/*
 * Builds the scanning settings screen: a radio group of four scan sources with button ids 1 to 4,
 * separated by dividers, whose checked id is stored in Preferences. Whether the buttons can be
 * used, and where the first checked id comes from, both depend on enabledScannerOptions. That flag
 * is read from a user preference once, when the fragment object is built. The listener is attached
 * only after the saved id is checked, so later user choices are what gets written. Creation and
 * each start are logged under the scanning settings event.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class ScanningSettingsFragment extends ToolbarFragment implements RadioGroup.OnCheckedChangeListener {

    public static final int OPT_SCAN_WITH_INTERNAL_QR_READER = 0;
    public static final int OPT_SCAN_WITH_INTERNAL_NFC = 1;
    public static final int OPT_SCAN_WITH_EXTERNAL_READER = 2;
    public static final int OPT_SCAN_WITH_EXTERNAL_NFC = 3;

    private RadioGroup mRadioGroup;

    /**
     * A field initializer, so it runs at construction and is not re-read while this instance
     * lives; getNewRadioButton and getSavedItemPosition both depend on it.
     */
    boolean enabledScannerOptions = UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 5;

    public ScanningSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsScanning, Activity.Create);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_scanning;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsScanning, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentHolder, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_scanning);

        View v = inflater.inflate(R.layout.scanning_settings_frg, contentHolder, false);
        mRadioGroup = v.findViewById(R.id.scanning_settings_radiobutton);

        // Button ids 1 to 4 are the values that check, getSavedItemPosition and onCheckedChanged
        // work with. Dividers get no id, so they never match a checked id.
        mRadioGroup.addView(getNewRadioButton(1, getActivity().getString(R.string.label_scan_codes_with_internal_qr)));
        mRadioGroup.addView(getDivider());
        mRadioGroup.addView(getNewRadioButton(2, getActivity().getString(R.string.label_scan_codes_with_internal_nfc)));
        mRadioGroup.addView(getDivider());
        mRadioGroup.addView(getNewRadioButton(3, getActivity().getString(R.string.label_scan_codes_with_external_qr)));
        mRadioGroup.addView(getDivider());
        mRadioGroup.addView(getNewRadioButton(4, getActivity().getString(R.string.label_scan_codes_with_external_nfc)));
        mRadioGroup.addView(getDivider());

        // check runs before the listener is set, so restoring the selection stores nothing.
        mRadioGroup.check(getSavedItemPosition());
        mRadioGroup.setOnCheckedChangeListener(this);
        // RadioGroup.setEnabled affects only the group view itself; each button's own enabled and
        // clickable state comes from getNewRadioButton.
        mRadioGroup.setEnabled(UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 4);

        contentHolder.addView(v);
    }

    private RadioButton getNewRadioButton(int id, String text) {
        RadioButton newRadioButton = new RadioButton(getActivity());
        newRadioButton.setId(id);
        newRadioButton.setText(text);
        newRadioButton.setTextAppearance(getActivity(), R.style._TextAppearance_RadioButton);
        // The size is set after the text appearance, so 16sp replaces any size that style gives.
        newRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        newRadioButton.setClickable(enabledScannerOptions);
        newRadioButton.setEnabled(enabledScannerOptions);
        return newRadioButton;
    }

    private View getDivider() {
        View div = new View(getActivity());
        div.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        div.setBackgroundColor(getResources().getColor(R.color._color_divider));
        return div;
    }

    /**
     * Returns a button id, not a list position. With options enabled it returns the stored source,
     * or 1 (the first button) when none is stored. Otherwise the user preference value itself is
     * used as the id.
     */
    private int getSavedItemPosition() {
        if (enabledScannerOptions) {
            return Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.get() != null ? Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.get() : 1;
        } else {
            return UserPrefs.getObj().SCAN_CODES_VODAFONE.get();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // getCheckedRadioButtonId matches i here, so the stored value is the id of the button just
        // chosen.
        Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.set(radioGroup.getCheckedRadioButtonId());
    }
}
