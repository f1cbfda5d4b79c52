/*
 * Builds the documents settings screen: switches for auto-showing comments, refreshing counters,
 * always showing the order counter and enabling the recommended order. It also shows the
 * recommended order's seasonality and formula, two copy switches, and a spinner choosing how a
 * previous order is shown. Values are read from Preferences, UserPrefs and OrderRecommendedEngine
 * when the view is made. The switch and spinner listeners write changes straight back to
 * Preferences. The recommended area is visible only while the order mode is non-zero, and its
 * controls are disabled when the engine forces the document wizard type.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.Locale;

public class DocumentsSettingsFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{
    /**
     * These are the ids of the two order show mode items; only ORDER_CLIENT_CARD maps to
     * B_SHOW_PREVIOUS_ORDER being true.
     */
    private static final int ORDER_SIMPLE_FORM = 0;
    private static final int ORDER_CLIENT_CARD = 1;

    /**
     * Kept as a field so onCheckedChanged can show or hide the area when the recommended order
     * switch is toggled.
     */
    private View mRecommendedArea;
    private SpinnerAdapterInt mOrderShowModeAdapter;

    public DocumentsSettingsFragment()
    {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsDocuments, Activity.Create);
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_settings_documents;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsDocuments, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.label_settings_documents);

        View rootView = inflater.inflate(R.layout.documents_settings_frg, content, false);

        //always show comment check box
        SwitchCompat bAutoShowComment = (SwitchCompat)rootView.findViewById(R.id.documents_settings_autoshow_comment_check_box);
        // Each switch gets its stored value before its listener is attached, so setting the
        // initial state does not write the value back.
        bAutoShowComment.setChecked(Preferences.getObj().B_AUTO_SHOW_COMMENT.get());
        bAutoShowComment.setOnCheckedChangeListener(this);

        //refresh counters check box
        SwitchCompat bRefreshCounters = (SwitchCompat)rootView.findViewById(R.id.documents_settings_counter_refresh_check_box);
        bRefreshCounters.setChecked(Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get());
        bRefreshCounters.setOnCheckedChangeListener(this);

        //always display counters
        SwitchCompat bOrderBadge = (SwitchCompat)rootView.findViewById(R.id.documents_settings_counter_display_check_box);
        bOrderBadge.setChecked(Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.get());
        bOrderBadge.setOnCheckedChangeListener(this);

        //recommended order area
        mRecommendedArea = rootView.findViewById(R.id.documents_settings_recommended_recommended_area);
        // Visible only when the engine reports a non-zero order mode; the recommended switch below
        // starts checked under the same rule.
        mRecommendedArea.setVisibility(OrderRecommendedEngine.getOrderMode() != 0 ? View.VISIBLE : View.GONE);
        // When the wizard type is forced, the seasonality and formula labels and values and the
        // recommended switch are disabled, so they are shown but cannot be changed.
        boolean enabled = !OrderRecommendedEngine.getForcedDocumentWizardType();

        //seasonality factor
        TextView mRecommendedSeasonalityFactor = (TextView)rootView.findViewById(R.id.documents_settings_recommended_seasonality_factor);
        mRecommendedSeasonalityFactor.setText(getSeasonality());

        //recommended order formula
        TextView mRecommendedOrderFormula = (TextView)rootView.findViewById(R.id.documents_settings_recommended_recommended_order_formula);
        mRecommendedOrderFormula.setText(OrderRecommendedEngine.getFormulaName());

        rootView.findViewById(R.id.documents_settings_recommended_seasonality_factor_label).setEnabled(enabled);
        mRecommendedSeasonalityFactor.setEnabled(enabled);

        rootView.findViewById(R.id.documents_settings_recommended_recommended_order_formula_label).setEnabled(enabled);
        mRecommendedOrderFormula.setEnabled(enabled);

        //enable recommended check box
        SwitchCompat bRecommendedOrder = (SwitchCompat)rootView.findViewById(R.id.documents_settings_recommended_order_check_box);
        bRecommendedOrder.setEnabled(enabled);
        bRecommendedOrder.setChecked(OrderRecommendedEngine.getOrderMode() != 0);
        bRecommendedOrder.setOnCheckedChangeListener(this);

        //copy distribution to order check box
        SwitchCompat bCopyPlannedDistrib = (SwitchCompat)rootView.findViewById(R.id.documents_settings_distribution_copy_check_box);
        bCopyPlannedDistrib.setChecked(UserPrefs.getObj().COPY_DISTRIB.get());

        //copy last order to new order check box
        SwitchCompat bOrderUseTemplate = (SwitchCompat)rootView.findViewById(R.id.documents_settings_document_copy_check_box);
        bOrderUseTemplate.setChecked(UserPrefs.getObj().COPY_DOC.get());

        //order show mode
        mOrderShowModeAdapter = new SpinnerAdapterInt(getActivity());
        // Each item's id is 0 or 1, matching ORDER_SIMPLE_FORM and ORDER_CLIENT_CARD, which
        // onItemSelected compares against.
        mOrderShowModeAdapter.add(new SpinnerAdapterInt.SettingsItem(0, getActivity().getString(R.string.label_settings_personal_visit_simple)));
        mOrderShowModeAdapter.add(new SpinnerAdapterInt.SettingsItem(1, getActivity().getString(R.string.label_settings_personal_visit_client_card)));
        Spinner mOrderShowModeSpinner = (Spinner) rootView.findViewById(R.id.documents_settings_order_show_mode_spinner);
        mOrderShowModeSpinner.setAdapter(mOrderShowModeAdapter);
        // Maps the stored boolean to an item id: true gives 1 (client card) and false gives 0
        // (simple form). The loop then selects the item carrying that id.
        int showtype = Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()?1:0;
        for (int i = 0, count = mOrderShowModeAdapter.getCount(); i < count; i++)
            if (mOrderShowModeAdapter.getItem(i).mId == showtype)
            {
                mOrderShowModeSpinner.setSelection(i);
                break;
            }
        mOrderShowModeSpinner.setOnItemSelectedListener(this);

        content.addView(rootView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId()) {
            case R.id.documents_settings_autoshow_comment_check_box:
                Preferences.getObj().B_AUTO_SHOW_COMMENT.set(isChecked);
                break;
            case R.id.documents_settings_recommended_order_check_box:
                // Writes mode 1 when switched on and 0 when off, and keeps the area's visibility
                // in step with the switch.
                Preferences.getObj().I_ORDER_MODE.set(isChecked ? 1 : 0);
                mRecommendedArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.documents_settings_counter_refresh_check_box:
                Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.set(isChecked);
                break;
            case R.id.documents_settings_counter_display_check_box:
                Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.set(isChecked);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.documents_settings_order_show_mode_spinner:
                // Stores true only when the chosen item's id equals ORDER_CLIENT_CARD; any other
                // id stores false.
                Preferences.getObj().B_SHOW_PREVIOUS_ORDER.set(mOrderShowModeAdapter.getItem(position).mId == ORDER_CLIENT_CARD);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Uses the user's SEASONALITY only when I_SEASONALITY_USE_MODE is 2 and that value is 0 or
     * more; otherwise it uses the D_SEASON_COEFFICIENT default. For example, mode 2 with value -1
     * and default 1.2 gives "1.20", and mode 2 with value 0.857 gives "0.86".
     */
    private String getSeasonality() {
        double value = UserPrefs.getObj().SEASONALITY.get();
        double defaultValue = Preferences.getObj().D_SEASON_COEFFICIENT.get();

        double seasonality = (Preferences.getObj().I_SEASONALITY_USE_MODE.get() == 2)
                ? (value >= 0)
                ? value
                : defaultValue : defaultValue;

        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
        return String.format(Locale.ENGLISH, "%.2f", seasonality);
    }
}
