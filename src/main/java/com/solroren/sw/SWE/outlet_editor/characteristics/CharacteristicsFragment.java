/*
 * Edits an outlet's characteristics: five text fields, three lookup spinners and a proximity
 * picker, all read from and written into the shared mOutlet. findControls finds the views,
 * attaches input filters and gives the spinners their adapters, and it must run before
 * updatePageData and setupListeners, which use those fields and adapters. updatePageData fills the
 * views from mOutlet and enables each field by the requisites map and the outlet's edit rights.
 * Spinner picks are saved at once, while text edits are debounced by a Timer and then parsed and
 * saved by checkDataAndSave, which saveData also calls.
 */
package com.solroren.sw.SWE.outlet_editor.characteristics;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.BaseEditOutletFragment;
import com.solroren.sw.SWE.outlet_editor.general.SimpleSpinnerAdapter;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.SWE.widgets.NumericInputWidget;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CharacteristicsFragment extends BaseEditOutletFragment implements TextWatcher, AdapterView.OnItemSelectedListener{
    /**
     * Passed to DbRequisitesForEdit in onCreate to load the requisites map for this page; it holds
     * the single value 7.
     */
    private static final Integer[] CHARACTERISTICS_GROUP_ORDER = new Integer[]{ 7 };
    /**
     * "[ID]" is replaced by the outlet's proximity id through String.replace before the query
     * runs, in getProximityTypeId and getProximityValue.
     */
    private final static String sGET_PROXIMITYTYPE_ID = "SELECT ProximityType_Id FROM tblProximityFactors WHERE Proximity_Id=[ID]";
    private final static String sGET_PROXIMITY_VALUE = "SELECT ProximityName FROM tblProximityFactors WHERE Proximity_Id=[ID]";

    /**
     * Accepts "0" alone, or an optional sign followed by a non-zero digit and more digits, so "12"
     * and "-7" match while "012" is not matched by the second branch.
     */
    public static String INTEGER_FORMAT_REGEX = "(^0)|(^(\\+|-)?[1-9]\\d*)";
    /**
     * An optional minus, an integer part of "0" or digits not starting with zero, then a dot and
     * at least one digit, for example "0.5" or "-12.75".
     */
    public static String DECIMAL_FORMAT_REGEX = "(-?(0|([1-9](\\d{1,})?))\\.\\d{1,})";
    private final long DELAY_MILLI_SECONDS = 1000;
    private final int BOTTOM_INPUT_LIMIT = 0;
    private final int UPPER_INPUT_LIMIT_255 = 255;
    private final int UPPER_INPUT_LIMIT_999 = 999;

    private Timer timer = new Timer();
    private LinearLayout mRootLinear;
    private Spinner mCashFlowSpinner;
    private Spinner mLocationSpinner;
    private Spinner mCustomersPerDaySpinner;
    private Spinner mProximityInput;
    private EditText mTradingAreaInput;
    private EditText mWarehouseInput;
    private EditText mTradingStockInput;
    private EditText mVisitFrequency;
    private EditText mDeliveryDelayInput;
    private HashMap<String, Boolean> mRequisitesForEdit;
    /**
     * Type id of the outlet's current proximity, or -1 when the outlet has none;
     * showProximityDialog uses it to preselect the type.
     */
    private int mProximityTypeId;
    /**
     * The first row (key -1, NULL value) is added so the spinner has an entry for no cash flow;
     * selectCashFlowSpinnerItem picks it when the outlet's id is -1.
     */
    private final static String sGET_CASH_FLOW_QUERY = "SELECT -1 LKey, NULL LValue, 2 Status " +
            " UNION ALL " +
            " SELECT " +
            " \tLKey,LValue,Status " +
            " FROM " +
            " \ttblGlobalLookup " +
            " WHERE " +
            " \tTableName LIKE 'tblOutlets' AND FieldName LIKE 'CashFlow_id';";
    /**
     * Same shape as the cash flow query, but the key -1 row carries an empty string instead of
     * NULL as its value.
     */
    private final static String sGET_CUST_PER_DAY_QUERY = "Select -1 LKey, '' LValue, 2 Status " +
            " UNION ALL " +
            " SELECT " +
            "\tLKey,LValue,Status " +
            " FROM " +
            "\ttblGlobalLookup " +
            " WHERE " +
            "\tTableName LIKE 'tblOutlets' AND FieldName LIKE 'VisitRate_id';";
    /**
     * The key -1 row here has a NULL Status as well as a NULL value.
     */
    private final static String sGET_LOCATION_QUERY = "SELECT -1 LKey, NULL LValue, NULL Status " +
            " UNION ALL " +
            " SELECT " +
            "\tLKey,LValue,Status " +
            " FROM " +
            "\ttblGlobalLookup " +
            " WHERE " +
            "\tTableName LIKE 'tblOutlets' and FieldName LIKE 'Location';";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, with its outlet, survives configuration changes. A pending
        // timer is cancelled when the view is destroyed.
        setRetainInstance(true);
        // Maps a field's detail name to whether it may be edited; setViewEnabled only touches
        // fields that appear as keys here.
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(CHARACTERISTICS_GROUP_ORDER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_outlet_characteristics, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs an Open event each time this page becomes visible to the user.
            Logger.log(Event.EditCreateOutletCharacteristics, Activity.Open);
        }
    }

    @Override
    public void onDestroyView() {
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    protected void disableViews()
    {
        // The edit mode is a bit set: if bit 2 or bit 4 is set the views are left as they are. For
        // example mode 6 returns early, while mode 1 falls through to the base disabling.
        int iEditMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
        if ((iEditMode & 2) != 0 || (iEditMode & 4)  != 0)
            return;

        super.disableViews();
    }

    @Override
    protected void hideControls() {
        // To do nothing
    }

    @Override
    protected void findControls() {
        View view = getView();

        mRootLinear = view.findViewById(R.id.pa_outlet_characteristics_root);
        mCashFlowSpinner = view.findViewById(R.id.outlet_characteristics_cash_flow);
        mCustomersPerDaySpinner = view.findViewById(R.id.outlet_characteristics_customers_per_day);
        mLocationSpinner = view.findViewById(R.id.outlet_characteristics_location);
        mProximityInput = view.findViewById(R.id.pa_outlet_characteristics_proximity_factor);

        // Shared by visit frequency and delivery delay: the text must fit the integer pattern and
        // its value must lie between 0 and 999.
        InputFilter[] filters1 = {new PartialRegexInputFilter(INTEGER_FORMAT_REGEX),
                new ValueCheck(BOTTOM_INPUT_LIMIT, UPPER_INPUT_LIMIT_999)};
        mVisitFrequency = view.findViewById(R.id.pa_outlet_characteristics_visit_frequency);
        mVisitFrequency.setFilters(filters1);

        // Shared by trading area and warehouse size, both of which take decimal values.
        InputFilter[] filters2 = {new PartialRegexInputFilter(DECIMAL_FORMAT_REGEX),
                new NumericInputWidget.DecimalInputCheck(15, 9)};
        mTradingAreaInput = view.findViewById(R.id.pa_outlet_characteristics_trading_area);
        mTradingAreaInput.setFilters(filters2);
        mWarehouseInput = view.findViewById(R.id.pa_outlet_characteristics_warehouse);
        mWarehouseInput.setFilters(filters2);

        // Stock cover days are limited to 0..255, so Short.parseShort in checkDataAndSave never
        // sees a value out of range.
        InputFilter[] filters3 = {new PartialRegexInputFilter(INTEGER_FORMAT_REGEX),
                new ValueCheck(BOTTOM_INPUT_LIMIT, UPPER_INPUT_LIMIT_255)};
        mTradingStockInput = view.findViewById(R.id.pa_outlet_characteristics_trading_stocks);
        mTradingStockInput.setFilters(filters3);

        mDeliveryDelayInput = view.findViewById(R.id.pa_outlet_characteristics_delivery_delay);
        mDeliveryDelayInput.setFilters(filters1);

        // The adapters must be set here, because the select...SpinnerItem methods cast
        // getAdapter() and would fail on null.
        setupCustomersPerDaySpinner();
        setupCashFlowSpinner();
        setupLocationSpinner();
    }

    // Fill 'Cash flow' spinner with items from database
    private void setupCashFlowSpinner() {
        SimpleSpinnerAdapter dataAdapter = new SimpleSpinnerAdapter(getActivity(), sGET_CASH_FLOW_QUERY);
        mCashFlowSpinner.setAdapter(dataAdapter);
    }

    // Filling Customers per day spinner with data from database
    private void setupCustomersPerDaySpinner() {
        SimpleSpinnerAdapter dataAdapter = new SimpleSpinnerAdapter(getActivity(), sGET_CUST_PER_DAY_QUERY);
        mCustomersPerDaySpinner.setAdapter(dataAdapter);
    }

    // Filling Location spinner with data from database
    private void setupLocationSpinner() {
        SimpleSpinnerAdapter dataAdapter = new SimpleSpinnerAdapter(getActivity(), sGET_LOCATION_QUERY);
        mLocationSpinner.setAdapter(dataAdapter);
    }

    @Override
    protected void updatePageData() {
        mVisitFrequency.setText(String.valueOf(mOutlet.getVisitFrequency()));
        // A negative size is shown as an empty field; otherwise the number is printed, for example
        // 12.5 becomes "12.5". Visit frequency above is printed as is, even when zero.
        mTradingAreaInput.setText(String.valueOf(mOutlet.getSize() < 0 ? "" : mOutlet.getSize()));
        mWarehouseInput.setText(String.valueOf(mOutlet.getWHSize() < 0 ? "" : mOutlet.getWHSize()));
        mTradingStockInput.setText(String.valueOf(mOutlet.getStockCoverDays() < 0 ? "" : mOutlet.getStockCoverDays()));
        // Unlike the other fields, delivery delay shows an empty field for 0 as well as for
        // negatives.
        mDeliveryDelayInput.setText(mOutlet.getDeliveryDelay() > 0 ? String.valueOf(mOutlet.getDeliveryDelay()) : "");
        selectCashFlowSpinnerItem(mOutlet.getCashFlowId());
        selectCustPerDaySpinnerItem(mOutlet.getVisitRateId());
        selectLocationSpinnerItem(mOutlet.getLocation());
        setupProximitySpinner();

        // When the sync status is 9 the per-field enabling below is skipped.
        if(mOutlet.getSyncStatus() != 9) {
            // Only groups named "Specifications" are handled; each enum value with that group name
            // runs setViewEnabled again over the same fields.
            for (EOutletRequisitesForEdit requisitesForEdit : EOutletRequisitesForEdit.values()) {
                switch (requisitesForEdit.getGroupName()) {
                    case "Specifications":
                        setViewEnabled(requisitesForEdit.getFieldsInGroup("Specifications"));
                        break;
                    default:
                }
            }
        }
    }

    /**
     * A listed field is enabled only when the outlet may be edited and its map value is true;
     * fields missing from the map or from the layout keep their current state.
     */
    private void setViewEnabled(EOutletRequisitesForEdit.Field[] fields) {
        boolean canEditRequisites = allowOutletEditing();

        for (EOutletRequisitesForEdit.Field field : fields) {
            if (mRequisitesForEdit.containsKey(field.detailName)) {
                View view = mRootLinear.findViewById(field.viewId);
                if (view != null) {
                    view.setEnabled(canEditRequisites ? mRequisitesForEdit.get(field.detailName) : false);
                }
            }
        }
    }

    /**
     * True only when edit mode bit 2 is set, the user owns the outlet or GPS is on and the outlet
     * has no coordinates, and B_MARS_MODE is off. For example mode 2, not owner, GPS on, no
     * coordinates and the flag off gives true.
     */
    private boolean allowOutletEditing() {
        int iEditMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());

        return (iEditMode & 2) > 0
                && (DbMobileModuleUser.isOutletOwner(mOutlet.getOutletId())
                || ((UserPrefs.getObj().USE_GPS.get() && !DbOutletCoordinates.hasCoordinates(mOutlet.getOutletId()))))
                && !Preferences.getObj().B_MARS_MODE.get();
    }

    /**
     * The proximity spinner holds one item, the current proximity name; choosing a new value is
     * done in the dialog. The call also refreshes mProximityTypeId after the dialog changes the
     * outlet.
     */
    private void setupProximitySpinner() {
        String proximity = getProximityValue();
        mProximityTypeId = getProximityTypeId();

        List<String> data = new ArrayList<>();
        data.add(proximity);
        ArrayAdapter<String> proximityInputAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1, data);
        mProximityInput.setAdapter(proximityInputAdapter);
        mProximityInput.setSelection(0);
    }

    private String getProximityValue() {
        String proximity = MainDbProvider.queryForString(sGET_PROXIMITY_VALUE.replace("[ID]", String.valueOf(mOutlet.getProximity())));
        // A missing row gives an empty name, so the adapter never holds a null item.
        if (proximity == null) proximity = "";
        return proximity;
    }

    private int getProximityTypeId() {
        int proximityTypeId;
        int proximityId = mOutlet.getProximity();

        // -1 means the outlet has no proximity, so no query is run.
        if (proximityId != -1) {
            proximityTypeId = MainDbProvider.queryForInt(sGET_PROXIMITYTYPE_ID.replace("[ID]", String.valueOf(proximityId)));
        } else {
            proximityTypeId = -1;
        }
        return proximityTypeId;
    }

    @Override
    protected void setupListeners() {
        mVisitFrequency.addTextChangedListener(this);
        mTradingAreaInput.addTextChangedListener(this);
        mWarehouseInput.addTextChangedListener(this);
        mTradingStockInput.addTextChangedListener(this);
        mDeliveryDelayInput.addTextChangedListener(this);
        mCashFlowSpinner.setOnItemSelectedListener(this);
        mCustomersPerDaySpinner.setOnItemSelectedListener(this);
        mLocationSpinner.setOnItemSelectedListener(this);
        // The listener returns true for every touch, so the spinner's own dropdown never opens;
        // the dialog opens when the finger lifts.
        mProximityInput.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showProximityDialog();
            }
            return true;
        });
    }

    @Override
    public boolean validateViews() {
        return isTextDataValid();
    }

    @Override
    public void saveData() {
        checkDataAndSave();
    }

    /**
     * Builds a title-less dialog whose list adapter is preselected with the current type and
     * proximity. On OK a non-zero pick is stored in mOutlet and the spinner is rebuilt, and a zero
     * pick leaves the outlet unchanged. No save call is made here, so the new proximity stays in
     * mOutlet until a later mOutlet.save().
     */
    private void showProximityDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_outlet_subtype_dialog);

        MultilevelProximityAdapter adapter = new MultilevelProximityAdapter(getActivity(), dialog);

        if (mProximityTypeId != -1) {
            adapter.setSelectedSpinnerItem(mProximityTypeId);
        }

        // Only a positive proximity is passed as the current pick; zero and negatives become -1.
        adapter.setSelectedSubtypeId(mOutlet.getProximity() > 0 ? mOutlet.getProximity() : -1);

        ListView listView = dialog.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter.getOnItemClickListener());
        Button ok = dialog.findViewById(R.id.btn_ok);

        ok.setOnClickListener(v -> {
            int selectedSubtype = adapter.getSelectedSubtypeId();
            if (selectedSubtype != 0) {
                mOutlet.setProximity(selectedSubtype);
                setupProximitySpinner();
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // To do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // To do nothing.
    }

    //check timer (1second)
    @Override
    public void afterTextChanged(final Editable s) {
        // Each edit cancels the pending save and starts a fresh Timer, because a cancelled
        // java.util.Timer cannot schedule again. The save runs only after 1000 ms pass with no
        // further edit, and the timer's background thread posts it to the UI thread.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // mVisitFrequency only serves as a handle to the UI thread; checkDataAndSave reads
                // all five fields.
                mVisitFrequency.post(() -> checkDataAndSave());
            }
        }, DELAY_MILLI_SECONDS);
    }

    /**
     * Returns at once, while the error text update runs later on the view's thread. Focus is
     * requested again only if the field already has it.
     */
    private boolean isEditTextEmpty(EditText editText) {
        boolean retValue;
        if (TextUtils.isEmpty(editText.getText())) {
            // Error changes are posted to the view's thread rather than set directly.
            editText.post(() -> {
                editText.setError(getString(R.string.label_outlet_parameter_empty));
                if (editText.isFocused()) {
                    editText.requestFocus();
                }
            });
            retValue = true;
        } else {
            editText.post(() -> editText.setError(null));
            retValue = false;
        }
        return retValue;
    }

    private boolean isTextDataValid() {
        // Only visit frequency is required; the other fields may be empty and are then saved as
        // zero.
        return !isEditTextEmpty(mVisitFrequency);
    }

    /**
     * ValueCheck lets a lone "+" or "-" through, and parsing one would throw, so callers treat it
     * as empty.
     */
    private static boolean isSignOnly(String text) {
        return text.equals("-") || text.equals("+");
    }

    /**
     * Stops at an empty visit frequency. Otherwise each field is parsed, with empty or sign-only
     * text becoming 0, and the outlet is saved once. For example trading area "12.5" becomes 12.5,
     * warehouse "-" becomes 0.0 and delivery delay "" becomes 0.
     */
    private void checkDataAndSave() {
        if (!isTextDataValid()) {
            return;
        }

        String strTextdata = mVisitFrequency.getText().toString();
        mOutlet.setVisitFrequency(TextUtils.isEmpty(strTextdata) || isSignOnly(strTextdata) ? 0 : Integer.parseInt(strTextdata));

        strTextdata = mTradingAreaInput.getText().toString();
        mOutlet.setSize(TextUtils.isEmpty(strTextdata) || isSignOnly(strTextdata) ? 0.0 : Double.parseDouble(strTextdata));

        strTextdata = mWarehouseInput.getText().toString();
        mOutlet.setWHSize(!TextUtils.isEmpty(strTextdata) && !isSignOnly(strTextdata) ? Double.parseDouble(strTextdata) : 0.0);

        strTextdata = mTradingStockInput.getText().toString();
        // Both short fields are capped by their filters, at 255 for stock cover and 999 for
        // delivery delay, so the parse fits a short.
        mOutlet.setStockCoverDays(TextUtils.isEmpty(strTextdata) || isSignOnly(strTextdata) ? (short) 0 : Short.parseShort(strTextdata));

        strTextdata = mDeliveryDelayInput.getText().toString();
        mOutlet.setDeliveryDelay(!TextUtils.isEmpty(strTextdata) && !isSignOnly(strTextdata) ? Short.parseShort(strTextdata) : (short) 0);

        mOutlet.save();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Sets the empty-parameter error on the spinner's selected view, which is cast to
        // TextView.
        if (parent instanceof Spinner && parent.getSelectedView() != null) {
            ((TextView) parent.getSelectedView()).setError(getString(R.string.label_outlet_parameter_empty));
        }
    }

    /**
     * Picks the entry whose id equals the outlet's value; if none matches, the spinner keeps its
     * current selection. The two methods below work the same way.
     */
    private void selectCashFlowSpinnerItem(int cashFlowId) {
        SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter) mCashFlowSpinner.getAdapter();
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            if (adapter.getItem(i).id == cashFlowId) {
                mCashFlowSpinner.setSelection(i);
                break;
            }
        }
    }

    private void selectCustPerDaySpinnerItem(int visitRateId) {
        SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter) mCustomersPerDaySpinner.getAdapter();
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            if (adapter.getItem(i).id == visitRateId) {
                mCustomersPerDaySpinner.setSelection(i);
                break;
            }
        }
    }

    private void selectLocationSpinnerItem(int location) {
        SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter) mLocationSpinner.getAdapter();
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            if (adapter.getItem(i).id == location) {
                mLocationSpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item at the spinner's selected position rather than the position argument.
        // Cash flow and visit rate ids are narrowed to short, location stays an int, and every
        // selection saves the outlet at once.
        switch (parent.getId()) {
            case R.id.outlet_characteristics_cash_flow:
                mOutlet.setCashFlowId((short) ((SimpleSpinnerAdapter.DataModel) mCashFlowSpinner.getAdapter().getItem(mCashFlowSpinner.getSelectedItemPosition())).id);
                break;
            case R.id.outlet_characteristics_customers_per_day:
                mOutlet.setVisitRateId((short) ((SimpleSpinnerAdapter.DataModel) mCustomersPerDaySpinner.getAdapter().getItem(mCustomersPerDaySpinner.getSelectedItemPosition())).id);
                break;
            case R.id.outlet_characteristics_location:
                mOutlet.setLocation(((SimpleSpinnerAdapter.DataModel) mLocationSpinner.getAdapter().getItem(mLocationSpinner.getSelectedItemPosition())).id);
                break;
        }
        mOutlet.save();
    }

    /**
     * Rejects an edit whose resulting text is not a number within the limits. Returning "" drops
     * the inserted text and returning null keeps it. For example, with limit 999, typing "9" into
     * "99" gives "999" and is kept, while another "9" gives "9999" and is dropped.
     */
    private static class ValueCheck implements InputFilter {
        /**
         * -1 means no limit; when both limits are -1, only the 0..999999 range below applies.
         */
        private int mBottomInputLimit = -1;
        private int mUpperInputLimit = -1;
        private boolean mIsLimitSet = false;

        public ValueCheck() {
        }

        public ValueCheck(int bottomLimit, int upperLimit) {
            mBottomInputLimit = bottomLimit;
            mUpperInputLimit = upperLimit;
            mIsLimitSet = bottomLimit != -1 || upperLimit != -1;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would be after the edit, for example dest "12" with "5"
            // inserted at 1 gives "152".
            String toDest = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
                    dest.subSequence(dend, dest.length()).toString();
            Double value;

            try {
                // Clearing the field gives "", which fails to parse and returns "". Since a
                // deletion's source is already empty, the deletion still goes through.
                value = Double.valueOf(toDest);
            } catch (NumberFormatException nfe) {
                // A lone sign is kept so a signed number can be started, but "-5" then parses to
                // -5 and is dropped by the check below.
                if (toDest.equals("-") || toDest.equals("+")) {
                    return null;
                } else {
                    return "";
                }
            }
            // Reject values outside the configured limits or outside 0..999999
            if (((mIsLimitSet && (value > mUpperInputLimit
                    || value < mBottomInputLimit))
                    || value > 999999 || value < 0)
            ) {

                return "";
            }
            return null;
        }
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_characteristics;
    }

}
