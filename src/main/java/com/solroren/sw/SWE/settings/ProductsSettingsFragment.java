/*
 * Builds the product settings screen, where switches and two drop-down lists show and edit stored
 * display and sorting flags. onCreateView reads each flag from Preferences or UserPrefs and sets
 * its control. It registers this fragment as listener, and onCheckedChanged and onItemSelected
 * write each change back to the same flag, choosing the flag by the control's view id. The barcode
 * switch, the product code switch and the distribution spinner are kept in fields because turning
 * on the PLU switch unchecks and disables them through toggleViewsState. Creation and each start
 * are logged under the production settings event.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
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

public class ProductsSettingsFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Item ids of the name-format spinner. They also act as its positions, because the items are
     * added in this order and setSelection passes an id as a position.
     */
    private static final int SHOW_SHORT_NAME = 0;
    private static final int SHOW_FULL_NAME = 1;


    /**
     * Item ids of the distribution screen spinner, equal to their positions in the same way as the
     * name ids.
     */
    private static final int SHOW_PRODUCT_CODE = 0;
    private static final int SHOW_BARCODE = 1;

    /**
     * Kept in fields, unlike the other switches, because toggleViewsState must reach them after
     * onCreateView returns.
     */
    private SwitchCompat mCheckBoxShowBarcode;
    private SwitchCompat mCheckBoxShowProductCode;
    private Spinner mDistributionModeSpinner;

    /**
     * Used in onItemSelected to turn a selected position back into an item id.
     */
    private SpinnerAdapterInt mNameShowModeAdapter;

    private SpinnerAdapterInt mDisplayScreenModeAdapter;


    /**
     * Sets the inherited toolbar flags so back navigation is shown and the common menu is not.
     */
    public ProductsSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsProduction, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsProduction, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentHolder, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_production);
        View v = inflater.inflate(R.layout.products_settings_frg, contentHolder, false);
        SwitchCompat checkBoxPriority = v.findViewById(R.id.products_settings_sort_by_priority_check_box);
        // Each of these switches is set to its stored value before its listener is attached, so
        // restoring the value does not write it back.
        boolean bPriority = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get();
        checkBoxPriority.setChecked(bPriority);
        checkBoxPriority.setOnCheckedChangeListener(this);

        SwitchCompat checkBoxRestrictToStock = v.findViewById(R.id.products_settings_sort_by_stock_check_box);
        boolean restrictToStockFlag = Preferences.getObj().B_SORT_PRODUCT_BY_STOCK.get();
        checkBoxRestrictToStock.setChecked(restrictToStockFlag);
        checkBoxRestrictToStock.setOnCheckedChangeListener(this);

        SwitchCompat checkBoxHideZeroStock = v.findViewById(R.id.products_settings_hide_zero_stock_check_box);
        boolean hideZeroStockFlag = Preferences.getObj().B_HIDE_ZERO_STOCK.get();
        checkBoxHideZeroStock.setChecked(hideZeroStockFlag);
        checkBoxHideZeroStock.setOnCheckedChangeListener(this);

        SwitchCompat checkBoxShowFullName = v.findViewById(R.id.products_settings_show_full_name_check_box);
        boolean showFullNameFlag = Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get();
        checkBoxShowFullName.setChecked(showFullNameFlag);
        checkBoxShowFullName.setOnCheckedChangeListener(this);

        mCheckBoxShowBarcode = v.findViewById(R.id.products_settings_show_barcode_check_box);
        boolean showBarcodeFlag = Preferences.getObj().SHOW_BARCODE.get();
        mCheckBoxShowBarcode.setChecked(showBarcodeFlag);
        mCheckBoxShowBarcode.setOnCheckedChangeListener(this);


        mCheckBoxShowProductCode = v.findViewById(R.id.products_settings_show_product_code_check_box);
        boolean showProductCodeFlag = Preferences.getObj().B_SHOW_PRODUCT_CODE.get();
        mCheckBoxShowProductCode.setChecked(showProductCodeFlag);
        mCheckBoxShowProductCode.setOnCheckedChangeListener(this);

        SwitchCompat checkBoxAutoPackageSupport = v.findViewById(R.id.products_settings_auto_package_check_box);
        boolean autoPackageSupportFlag = Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get();
        checkBoxAutoPackageSupport.setChecked(autoPackageSupportFlag);

        // Items are added as id 0 then id 1, so each item's id equals its position in the list.
        mNameShowModeAdapter = new SpinnerAdapterInt(getActivity());
        mNameShowModeAdapter.add(new SpinnerAdapterInt.SettingsItem(SHOW_SHORT_NAME,
                getActivity().getString(R.string.label_settings_personal_visit_show_short_product_name)));
        mNameShowModeAdapter.add(new SpinnerAdapterInt.SettingsItem(SHOW_FULL_NAME,
                getActivity().getString(R.string.label_settings_personal_visit_show_full_product_name)));

        Spinner productNameFormatSpinner = v.findViewById(R.id.products_settings_product_name_format_spinner);
        productNameFormatSpinner.setAdapter(mNameShowModeAdapter);
        // A stored true selects position 1 (full name) and false selects position 0 (short name).
        productNameFormatSpinner.setSelection(Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get() ? SHOW_FULL_NAME : SHOW_SHORT_NAME);
        productNameFormatSpinner.setOnItemSelectedListener(this);

        mDisplayScreenModeAdapter = new SpinnerAdapterInt(getActivity());
        mDisplayScreenModeAdapter.add(new SpinnerAdapterInt.SettingsItem(SHOW_PRODUCT_CODE,
                getActivity().getString(R.string.label_settings_personal_visit_product_code)));
        mDisplayScreenModeAdapter.add(new SpinnerAdapterInt.SettingsItem(SHOW_BARCODE,
                getActivity().getString(R.string.label_settings_personal_visit_barcode)));

        mDistributionModeSpinner = v.findViewById(R.id.products_settings_show_on_distribution_screen_spinner);
        mDistributionModeSpinner.setAdapter(mDisplayScreenModeAdapter);
        // A stored true selects position 1 (barcode) and false selects position 0 (product code).
        mDistributionModeSpinner.setSelection(Preferences.getObj().B_SHOW_BARCODE_ON_ASSORTMENT_LIST.get() ? SHOW_BARCODE : SHOW_PRODUCT_CODE);
        mDistributionModeSpinner.setOnItemSelectedListener(this);

        // The PLU listener is attached before setChecked. If the stored flag differs from the
        // inflated state, restoring it fires onCheckedChanged. When the stored flag is true,
        // toggleViewsState unchecks the barcode and product code switches, their own listeners
        // store false, and the three dependent controls end up disabled.
        SwitchCompat checkBoxShowProductPlu = v.findViewById(R.id.products_settings_show_product_plu_code_check_box);
        checkBoxShowProductPlu.setOnCheckedChangeListener(this);
        boolean _showPlu = UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get();
        checkBoxShowProductPlu.setChecked(_showPlu);

        contentHolder.addView(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Chooses the flag by view id and writes the new state to it; ids not listed here are
        // ignored.
        switch (compoundButton.getId()) {
            case R.id.products_settings_hide_zero_stock_check_box:
                Preferences.getObj().B_HIDE_ZERO_STOCK.set(isChecked);
                break;
            case R.id.products_settings_show_barcode_check_box:
                Preferences.getObj().SHOW_BARCODE.set(isChecked);
                break;
            case R.id.products_settings_show_full_name_check_box:
                Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.set(isChecked);
                break;
            case R.id.products_settings_show_product_code_check_box:
                Preferences.getObj().B_SHOW_PRODUCT_CODE.set(isChecked);
                break;
            case R.id.products_settings_show_product_plu_code_check_box:
                // The dependent controls are updated before the PLU flag itself is stored.
                toggleViewsState(isChecked);
                UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.set(isChecked);
                break;
            case R.id.products_settings_sort_by_priority_check_box:
                Preferences.getObj().B_UPL_SORT_BY_PRIORITY.set(isChecked);
                break;
            case R.id.products_settings_sort_by_stock_check_box:
                Preferences.getObj().B_SORT_PRODUCT_BY_STOCK.set(isChecked);
                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        // The adapter turns position i into the item's id, so the stored flag follows the id and
        // not the raw position. For example, choosing the second name item gives id SHOW_FULL_NAME
        // (1), which stores true.
        switch (adapterView.getId()) {
            case R.id.products_settings_product_name_format_spinner: {
                Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.set(mNameShowModeAdapter.getItem(i).mId == SHOW_FULL_NAME);
            } break;
            case R.id.products_settings_show_on_distribution_screen_spinner: {
                Preferences.getObj().B_SHOW_BARCODE_ON_ASSORTMENT_LIST.set(mDisplayScreenModeAdapter.getItem(i).mId == SHOW_BARCODE);
            } break;
        }
    }

    /**
     * When nothing is selected, the stored value is left as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_production;
    }

    /**
     * Turning PLU on first unchecks the barcode and product code switches, which stores false for
     * both through onCheckedChanged, then disables them and the distribution spinner. Turning it
     * off only re-enables these controls; they stay unchecked and their stored values stay false.
     */
    private void toggleViewsState(boolean isChecked) {
        if (isChecked) {
            mCheckBoxShowBarcode.setChecked(!isChecked);
            mCheckBoxShowProductCode.setChecked(!isChecked);
        }
        mCheckBoxShowBarcode.setEnabled(!isChecked);
        mCheckBoxShowProductCode.setEnabled(!isChecked);
        mDistributionModeSpinner.setEnabled(!isChecked);
    }
}
