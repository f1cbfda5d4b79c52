/*
 * Edits a request to install point-of-sale equipment at an outlet, loaded by request id when one
 * is given and otherwise by outlet id. The form has a comment, an expected date, an out-of-stock
 * checkbox and three chained spinners: warehouse, then equipment type, then equipment. Picking a
 * warehouse reloads the type list, and picking a type reloads the equipment list through lazily
 * created SQL commands. Selections, the date and open-dialog flags go into the saved-state bundle,
 * and the restore path replays them without resetting dependent spinners. Saving checks the
 * required fields, copies the widgets into the model, writes it and pops the back stack.
 */
package com.solroren.sw.general.pos.requests;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.merchendising.pos.controller.PosSpinnerWidgetAdapter;
import com.solroren.sw.SWE.widgets.SpinnerEvents;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.pos.requests.db.DbOutlets;
import com.solroren.sw.general.pos.requests.db.DbPos;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForInstall;
import com.solroren.sw.general.pos.requests.db.DbPosTypes;
import com.solroren.sw.general.pos.requests.db.DbPosWarehouses;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PosRequestInstallFragment extends ToolbarFragment implements SpinnerEvents.OnDialogShowingListener {

    /**
     * Saved-state keys. The warehouse is stored both by position and by id, because the restore
     * logic compares the saved id with the current selection to decide whether the saved type and
     * equipment positions still apply.
     */
    private static final String BUNDLE_WAREHOUSE_SELECTED_POSITION = "warehouse_selected_pos";
    private static final String BUNDLE_WAREHOUSE_SELECTED_ID = "warehouse_selected_id";
    private static final String BUNDLE_TYPE_SELECTED_POSITION = "type_selected_position";
    private static final String BUNDLE_EQUIPMENT_SELECTED_POSITION = "equipment_selected_position";
    private static final String BUNDLE_UNINSTALL_DATE = "uninstall_date";
    private static final String BUNDLE_SHOW_CANT_SAVE_DIALOG = "show_cant_save_dialog";
    /**
     * Holds whether any spinner's dialog was initialized when state was saved, so the no-data
     * dialog is shown again after recreation.
     */
    private static final String BUNDLE_IS_DIALOG_OPENED = "BUNDLE_IS_DIALOG_OPENED";
    /**
     * Tag under which the date picker fragment is shown, used to find it again after recreation.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";

    private EditText mCommentEditText;
    private Button mExpectedDateButton;
    private SpinnerEvents mWarehouseSpinner;
    private SpinnerEvents mTypesSpinner;
    private SpinnerEvents mEquipmentSpinner;
    private CheckBox mOutOfStockCheckBox;
    /**
     * Read from the EDIT_MODEL argument; true disables every input and leaves out the save menu
     * item.
     */
    private boolean mReadOnly;
    /**
     * Chosen expected date, null until one is set from the model, saved state or a picker; canSave
     * refuses to save while it is null.
     */
    private Calendar mDateTime;
    private DateTimeDialog mDateTimeDialog;
    private DatePickerDialog mDatePickerDialog;
    /**
     * True while the cannot-save dialog is up; it goes into saved state so the dialog reappears,
     * and its OK button clears it.
     */
    private boolean mShowCantSaveDialog;
    /**
     * Both commands start null and are created on the first call to updateEquipmentSpinnerState
     * and updateTypeSpinnerState; later calls reuse them through update().
     */
    private DbPos.DbPosListCmd dbPosListCmd;
    private DbPosTypes.PosTypesSqlCommand posTypesSqlCommand;
    private DbPosRequestForInstall.PosRequestForInstallModel mRequestModel;
    /**
     * Warehouse position last handled by the warehouse listener or set by updateSpinnerSelection,
     * -1 before that; used to recognise the selection replayed on restore.
     */
    private int mSelectedWarehouse = -1;
    /**
     * Warehouse id the type list was last loaded for, so a change of warehouse can be detected
     * even when the model's warehouse matches.
     */
    private String mTypesWarehouseId;
    /**
     * A picked day earlier than Utils.getInstanceDateOnly() is replaced by that value; any other
     * day keeps the current time of day with the chosen year, month and day.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            final Calendar minCal = Utils.getInstanceDateOnly();
            final Calendar selectCal = Calendar.getInstance();
            // Only the date fields are set, so selectCal keeps the current time of day when
            // compared with minCal.
            selectCal.set(year, monthOfYear, dayOfMonth);
            if (selectCal.before(minCal)) {
                mDateTime = minCal;
            } else {
                // The chosen date is copied onto the current moment through Time; normalize(true)
                // ignores the daylight-saving flag and returns the resulting milliseconds.
                mDateTime = Calendar.getInstance();
                Time time = new Time();
                time.set(mDateTime.getTimeInMillis());
                time.year = year;
                time.month = monthOfYear;
                time.monthDay = dayOfMonth;

                mDateTime.setTimeInMillis(time.normalize(true));
            }
            updateDate();
        }
    };

    /**
     * Packs the outlet id, the request id and the read-only flag under the argument keys that
     * onCreate reads back.
     */
    public static PosRequestInstallFragment newInstance(long olId, String posWId, boolean readOnly) {
        PosRequestInstallFragment fragment = new PosRequestInstallFragment();
        Bundle args = new Bundle();
        args.putLong("PosRelocationRequestActivity.OUTLET_ID", olId);
        args.putString("PosRelocationRequestActivity.REQUEST_ID", posWId);
        args.putBoolean("PosRelocationRequestActivity.EDIT_MODEL", readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // A non-null request id takes precedence; with no request id the model is loaded for the
        // outlet id.
        Bundle bundle = getArguments();
        final long outletId = bundle.getLong("PosRelocationRequestActivity.OUTLET_ID");
        final String requestId = bundle.getString("PosRelocationRequestActivity.REQUEST_ID");
        mReadOnly = bundle.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");

        if (requestId != null) {
            mRequestModel = DbPosRequestForInstall.get(requestId);
        } else {
            mRequestModel = DbPosRequestForInstall.get(outletId);
        }

        if (savedInstanceState != null) {

            // getDouble yields 0 for a missing key, and onSaveInstanceState writes 0 when no date
            // was chosen, so 0 means no saved date.
            Double uninstallDate = savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE);
            if (uninstallDate != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(uninstallDate));
            }

            mShowCantSaveDialog = savedInstanceState.getBoolean(BUNDLE_SHOW_CANT_SAVE_DIALOG);
        }
        Logger.log(Event.PosRequestInstall, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, final Bundle savedInstanceState) {
        // The order below matters: model values are applied first, a saved date then overrides the
        // model's date, the spinners are set up, and only then are the type and equipment lists
        // created.
        View content = inflater.inflate(R.layout.frg_pos_request_install, null);

        mCommentEditText = (EditText) content.findViewById(R.id.frg_pos_request_install_comment);
        mExpectedDateButton = (Button) content.findViewById(R.id.frg_pos_request_install_date);
        mWarehouseSpinner = (SpinnerEvents) content.findViewById(R.id.frg_pos_request_install_warehouse);
        mTypesSpinner = (SpinnerEvents) content.findViewById(R.id.frg_pos_request_install_types);
        mEquipmentSpinner = (SpinnerEvents) content.findViewById(R.id.frg_pos_request_install_equipment);
        mOutOfStockCheckBox = (CheckBox) content.findViewById(R.id.frg_pos_request_install_outofstock);

        mExpectedDateButton.setOnClickListener(view -> changeDate());

        mOutOfStockCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateViewState());

        mCommentEditText.setText(mRequestModel.comment);
        mOutOfStockCheckBox.setChecked(mRequestModel.outOfStock);

        // Reopens the cannot-save dialog that was showing when the previous instance was
        // destroyed.
        if (mShowCantSaveDialog) {
            showCantSaveDialog();
        }

        // The model's stored Julian-day date is shown first and is replaced by a saved date if one
        // exists.
        if (mRequestModel.expectedDate != null) {
            mDateTime = Calendar.getInstance();
            mDateTime.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            updateDate();
        }

        if (savedInstanceState != null) {
            final Double uninstallDate = savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE);
            // A non-zero saved date wins over the model's date, keeping an unsaved change across
            // recreation.
            if (uninstallDate != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(uninstallDate));
                updateDate();
            }

            // A date picker restored by the fragment manager is found by its tag and given this
            // instance's listener, so a date picked after recreation updates this fragment.
            Fragment mDpFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (mDpFragment != null) {
                ((DatePickerDialog) mDpFragment).setOnDateSetListener(mDateListener);
            }

            boolean isDialogOpened = savedInstanceState.getBoolean(BUNDLE_IS_DIALOG_OPENED);
            if (isDialogOpened) {
                showNoDataSimpleDialog();
            }
        }

        // The warehouse adapter must exist before updateTypeSpinnerState reads the selected
        // warehouse.
        initSpinners(savedInstanceState);
        updateViewState();

        layout.addView(content);

        mFragmentToolbar.setTitle(R.string.label_pos_request_for_install);

        // Types are loaded before equipment because the equipment list is filtered by the selected
        // type.
        updateTypeSpinnerState(savedInstanceState);
        updateEquipmentSpinnerState(savedInstanceState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);
        // The save action is added only when not read-only.
        if (!mReadOnly)
            MenuItemCompat.setShowAsAction(menu.add(
                    0, com.solroren.sw.SWE.R.id.equipment_menu_action_bar_save, 0, com.solroren.sw.SWE.R.string.label_pos_save)
                    .setIcon(R.drawable._ic_ab_done), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Home goes through the same back handling as the toolbar back button, including the
            // save-or-cancel prompt.
            case android.R.id.home:
                onNavigationBackClick();
                return true;
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    protected void onNavigationBackClick() {
        // Read-only or non-editable requests leave at once; otherwise the user chooses between
        // saving and discarding.
        if (mReadOnly || !mRequestModel.canEdit) {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
            Logger.log(Event.PosRequestInstall, Activity.Back);
        } else {
            AlertDialog.Builder saveDialog = new AlertDialog.Builder(requireActivity());
            saveDialog.setMessage(Html.fromHtml(getString(R.string.msg_pos_request_save_or_cancel)));
            saveDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                // saveRequest may show the cannot-save dialog instead of leaving, so OK does not
                // always close the screen.
                saveRequest();
            });
            saveDialog.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                getToolbarActivity().getSupportFragmentManager().popBackStack();
                hideKeyboard();
            });
            saveDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // An empty string is stored when no warehouse is selected, so the restore path reads a
        // non-null id.
        SpinnerItemModel selectedItem = ((SpinnerItemModel) mWarehouseSpinner.getSelectedItem());
        int selId = mWarehouseSpinner.getSelectedItemPosition();
        outState.putString(BUNDLE_WAREHOUSE_SELECTED_ID, selectedItem != null ? selectedItem.mId : "");
        outState.putInt(BUNDLE_WAREHOUSE_SELECTED_POSITION, selId);
        outState.putInt(BUNDLE_TYPE_SELECTED_POSITION, mTypesSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_EQUIPMENT_SELECTED_POSITION, mEquipmentSpinner.getSelectedItemPosition());
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0);
        outState.putBoolean(BUNDLE_SHOW_CANT_SAVE_DIALOG, mShowCantSaveDialog);

        // Any spinner with an initialized dialog counts as an open dialog; on restore that flag
        // brings up the no-data dialog again.
        boolean isDialogInitialized = mWarehouseSpinner.isDialogInitialized() || mTypesSpinner.isDialogInitialized() || mEquipmentSpinner.isDialogInitialized();
        outState.putBoolean(BUNDLE_IS_DIALOG_OPENED, isDialogInitialized);

        super.onSaveInstanceState(outState);
    }

    /**
     * Fields are copied into the model only after canSave passes; a failed check leaves the model
     * untouched and shows the cannot-save dialog.
     */
    private void saveRequest() {
        if (canSave()) {
            Logger.log(Event.PosRequestInstall, Activity.Save);
            // canSave has already ensured the warehouse position is above 0, so this item exists.
            mRequestModel.posWId = ((SpinnerItemModel) mWarehouseSpinner.getAdapter().getItem(mWarehouseSpinner.getSelectedItemPosition())).mId;
            mRequestModel.expectedDate = JulianDay.dateToJulianDay(mDateTime);
            // Each single quote is doubled, so "it's" is stored as "it''s".
            mRequestModel.comment = mCommentEditText.getText().toString().replace("'", "''");
            mRequestModel.outOfStock = mOutOfStockCheckBox.isChecked();
            // Position 0 counts as no type and is stored as -1; any other position stores its id
            // parsed as an int.
            mRequestModel.posTypeId = mTypesSpinner.getSelectedItemPosition() > 0 ? Integer.parseInt(((SpinnerItemModel) mTypesSpinner.getAdapter().getItem(mTypesSpinner.getSelectedItemPosition())).mId) : -1;
            // Out-of-stock requests carry no equipment; otherwise position 0 or an equipment id of
            // -1 is stored as null.
            if (mRequestModel.outOfStock) {
                mRequestModel.posId = null;
            } else {
                int eqId = -1;
                if (mEquipmentSpinner.getSelectedItemPosition() > 0)
                    eqId = ((DbPos.PosModel) mEquipmentSpinner.getAdapter().getItem(mEquipmentSpinner.getSelectedItemPosition())).posId;
                mRequestModel.posId = eqId != -1 ? eqId : null;
            }

            DbPosRequestForInstall.set(mRequestModel);
            getToolbarActivity().getSupportFragmentManager().popBackStack();
            hideKeyboard();
        } else {
            showCantSaveDialog();
        }
    }

    /**
     * When nothing has focus a new, unattached View supplies the window token passed to
     * hideSoftInputFromWindow.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = requireActivity().getCurrentFocus();
        view = view != null ? view : new View(getActivity());
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * On Honeycomb and later a single DatePickerDialog is created once, opened at mDateTime or
     * today, and reused; on older platforms a DateTimeDialog is built each time unless one is
     * already showing.
     */
    private void changeDate() {
        if (Commons.hasHoneycomb()) {
            if (mDatePickerDialog == null) {
                Calendar currentDate = mDateTime == null ? Calendar.getInstance() : mDateTime;
                mDatePickerDialog = DatePickerDialog.newInstance(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(mDateListener);
            }

            // The year range is applied on every call, not only when the dialog is created.
            mDatePickerDialog.setYearRange(1900, 2100);

            // Running pending transactions first lets isAdded() see a show still in flight, so two
            // quick taps do not add the dialog twice.
            requireActivity().getSupportFragmentManager().executePendingTransactions();
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(requireActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        } else {

            if (mDateTimeDialog == null || !mDateTimeDialog.isShowing()) {
                // Same clamping as mDateListener: a date before the minimum is replaced by it, any
                // other keeps the current time of day.
                mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime == null ? Calendar.getInstance() : mDateTime, calendar -> {
                    final Calendar minCal = Utils.getInstanceDateOnly();
                    if (calendar.before(minCal)) {
                        mDateTime = minCal;
                    } else {
                        mDateTime = Calendar.getInstance();
                        Time time = new Time();
                        time.set(mDateTime.getTimeInMillis());
                        time.year = calendar.get(Calendar.YEAR);
                        time.month = calendar.get(Calendar.MONTH);
                        time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);

                        mDateTime.setTimeInMillis(time.normalize(true));
                    }
                    updateDate();
                });
                mDateTimeDialog.show();
            }
        }
    }

    /**
     * Requires mDateTime to be non-null; shows an abbreviated weekday, abbreviated month, day and
     * year on the date button.
     */
    private void updateDate() {
        String datetime = DateUtils.formatDateTime(
                getActivity(),
                mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        mExpectedDateButton.setText(datetime);
    }

    /**
     * Linear search for the first item whose id equals the given id; it selects that position and
     * records it in mSelectedWarehouse, and with no match neither the selection nor the field
     * changes.
     */
    private void updateSpinnerSelection(Spinner spinner, String id) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            SpinnerItemModel item = adapter.getItem(i);
            if (item != null && item.mId.equals(id)) {
                spinner.setSelection(i);
                mSelectedWarehouse = i;
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestInstall, Activity.Open);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_request_install;
    }

    /**
     * All three spinners report dialog requests to this fragment. The warehouse list is built for
     * the customer of the request's outlet.
     */
    private void initSpinners(final Bundle savedInstanceState) {
        mWarehouseSpinner.setSpinnerShowDialogListener(this);
        mTypesSpinner.setSpinnerShowDialogListener(this);
        mEquipmentSpinner.setSpinnerShowDialogListener(this);

        long cId = DbOutlets.getCustId(mRequestModel.olId);
        mWarehouseSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbPosWarehouses.createPosWarehouseList(cId)));

        // A stored warehouse is preselected here, which also sets mSelectedWarehouse before any
        // selection event arrives.
        if (mRequestModel.posWId != null) {
            updateSpinnerSelection(mWarehouseSpinner, mRequestModel.posWId);
        }

        mWarehouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Skip the selection replayed while restoring the saved state
                if (savedInstanceState == null || mWarehouseSpinner == null || i != mSelectedWarehouse || savedInstanceState.getInt(BUNDLE_WAREHOUSE_SELECTED_POSITION) != i) {
                    // The condition above passes on a fresh start, or when the index differs from
                    // the last handled one or from the saved one; for example, restoring with
                    // saved position 2 and mSelectedWarehouse 2 skips this block, keeping the
                    // restored type and equipment.
                    updateTypeSpinnerState(savedInstanceState);
                    // With no warehouse selected, the type and equipment spinners are disabled and
                    // equipment falls back to its first entry.
                    if (mWarehouseSpinner.getSelectedItem() == null) {
                        mEquipmentSpinner.setEnabled(false);
                        mEquipmentSpinner.setSelection(0);
                        mTypesSpinner.setEnabled(false);
                    } else {
                        // Dependents are enabled unless the request is read-only or not editable;
                        // the equipment list is then reloaded for the current type and warehouse.
                        boolean isDisabled = !mRequestModel.canEdit || mReadOnly;
                        mEquipmentSpinner.setEnabled(!isDisabled);
                        mTypesSpinner.setEnabled(!isDisabled);

                        int selTypeId = mTypesSpinner.getSelectedItem() != null ? Integer.parseInt(((SpinnerItemModel) mTypesSpinner.getSelectedItem()).mId) : -1;
                        String selWId = mWarehouseSpinner.getSelectedItem() != null ? ((SpinnerItemModel) mWarehouseSpinner.getSelectedItem()).mId : "";
                        dbPosListCmd.update(selTypeId, selWId);
                        ((PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter()).setItems(dbPosListCmd.getItems());

                        // After a restore, moving to a different warehouse puts equipment back to
                        // its first entry because the saved position no longer fits the list.
                        if (mSelectedWarehouse != i && savedInstanceState != null) {
                            mEquipmentSpinner.setSelection(0);
                        }
                    }
                    // Remembered so the next event with the same index can be recognised as a
                    // replay.
                    mSelectedWarehouse = i;
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each type selection re-runs the equipment reload check.
        mTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateEquipmentSpinnerState(savedInstanceState);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Passes the selected equipment position on to the adapter.
        mEquipmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter()).setSelection(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The first call creates the type list for the warehouse id in the bundle when restoring and
     * the current selection otherwise, then selects the model's type or the saved position. Later
     * calls reload only when the rule below holds.
     */
    private void updateTypeSpinnerState(Bundle bundle) {
        String warehouseId = mWarehouseSpinner.getSelectedItem() != null ? ((SpinnerItemModel) mWarehouseSpinner.getSelectedItem()).mId : "";
        if (posTypesSqlCommand == null) {
            // When restoring, the saved warehouse id is used because the spinner's restored
            // selection may not be visible yet.
            posTypesSqlCommand = DbPosTypes.createPosTypesList(-1, bundle != null ? bundle.getString(BUNDLE_WAREHOUSE_SELECTED_ID) : warehouseId);
            mTypesWarehouseId = bundle != null ? bundle.getString(BUNDLE_WAREHOUSE_SELECTED_ID) : warehouseId;
            mTypesSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), posTypesSqlCommand.getItems()));
            if (bundle == null) {
                if (mRequestModel.posTypeId != null) {
                    updateSpinnerSelection(mTypesSpinner, String.valueOf(mRequestModel.posTypeId));
                }
            } else {
                mTypesSpinner.setSelection(bundle.getInt(BUNDLE_TYPE_SELECTED_POSITION));
            }
        } else {
            // After the first call, types reload only when the model has no warehouse, its
            // warehouse differs from the current selection, or the list was loaded for another
            // warehouse.
            if (
                    (TextUtils.isEmpty(mRequestModel.posWId))
                            ||
                            (!TextUtils.isEmpty(mRequestModel.posWId)
                                    && !mRequestModel.posWId.equals(warehouseId))
                            || !warehouseId.equals(mTypesWarehouseId)) {
                // Example: model warehouse "W1", current "W2" reloads the list; model, current and
                // loaded warehouse all "W1" leaves it alone.
                posTypesSqlCommand.update(-1, warehouseId);
                mTypesWarehouseId = warehouseId;
                ((DbCollectionSpinnerAdapter) mTypesSpinner.getAdapter()).setItems(posTypesSqlCommand.getItems());
                // Without a bundle, selectedWh is empty and the type falls back to position 0;
                // with one, the saved type position is kept only if the warehouse still matches
                // the saved id.
                String selectedWh = bundle != null ? bundle.getString(BUNDLE_WAREHOUSE_SELECTED_ID) : "";
                if (selectedWh != null && !warehouseId.equals(selectedWh)) {
                    mTypesSpinner.setSelection(0);
                } else {
                    mTypesSpinner.setSelection(bundle != null ? bundle.getInt(BUNDLE_TYPE_SELECTED_POSITION) : 0);
                }
            }
        }
    }

    /**
     * The first call builds the equipment list for the current type and warehouse and selects the
     * model's equipment or the saved position. Later calls reload when the model has neither
     * warehouse nor type, its warehouse differs from the current one, or the current type differs
     * from the model's (a null type counts as -1).
     */
    private void updateEquipmentSpinnerState(Bundle bundle) {
        final int type = mTypesSpinner.getSelectedItem() != null ? Integer.parseInt(((SpinnerItemModel) mTypesSpinner.getSelectedItem()).mId) : -1;
        String warehouseId = mWarehouseSpinner.getSelectedItem() != null ? ((SpinnerItemModel) mWarehouseSpinner.getSelectedItem()).mId : "";
        if (dbPosListCmd == null) {
            dbPosListCmd = DbPos.createPOSList(type, warehouseId);
            PosSpinnerWidgetAdapter adapter = new PosSpinnerWidgetAdapter(getActivity(), dbPosListCmd.getItems());
            mEquipmentSpinner.setAdapter(adapter);
            if (bundle == null) {
                if (mRequestModel.posId != null) {
                    adapter = (PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter();
                    final int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        DbPos.PosModel item = adapter.getItem(i);
                        // Matches the model's stored equipment id; with no match the spinner stays
                        // at its default position.
                        if (item != null && item.posId == mRequestModel.posId) {
                            mEquipmentSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                mEquipmentSpinner.setSelection(bundle.getInt(BUNDLE_EQUIPMENT_SELECTED_POSITION));
            }
        } else {
            if ((TextUtils.isEmpty(mRequestModel.posWId) && (mRequestModel.posTypeId == null || mRequestModel.posTypeId == -1))
                    ||
                    (!TextUtils.isEmpty(mRequestModel.posWId)
                            && !mRequestModel.posWId.equals(warehouseId))
                    || (type != (mRequestModel.posTypeId != null ? mRequestModel.posTypeId : -1))) {

                // Example: model type 5 with type 7 now selected reloads the list for type 7 and
                // the current warehouse.
                dbPosListCmd.update(type, warehouseId);
                ((PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter()).setItems(dbPosListCmd.getItems());
                String selectedWh = bundle != null ? bundle.getString(BUNDLE_WAREHOUSE_SELECTED_ID) : "";

                // A saved type position of 0 or -1 gives -1; any other position is turned back
                // into its type id through the types adapter.
                int selectedTypeId = bundle != null && bundle.getInt(BUNDLE_TYPE_SELECTED_POSITION) != 0 && bundle.getInt(BUNDLE_TYPE_SELECTED_POSITION) != -1 ?
                        Integer.parseInt(((SpinnerItemModel) mTypesSpinner.getAdapter().getItem(bundle.getInt(BUNDLE_TYPE_SELECTED_POSITION))).mId) : -1;

                // The saved equipment position is reused only when both the warehouse id and the
                // type id match the saved ones; without a bundle, selectedWh is empty and
                // selectedTypeId is -1, so a selected warehouse or type resets equipment to 0.
                if ((selectedWh != null && !warehouseId.equals(selectedWh)) || selectedTypeId != type) {
                    mEquipmentSpinner.setSelection(0);
                } else {
                    mEquipmentSpinner.setSelection(bundle != null ? bundle.getInt(BUNDLE_EQUIPMENT_SELECTED_POSITION) : 0);
                }
            }
        }
    }

    /**
     * Read-only or non-editable requests lock every input; otherwise only the equipment spinner is
     * toggled, disabled while out of stock is checked, and the other widgets keep their current
     * state.
     */
    private void updateViewState() {
        if (!mRequestModel.canEdit || mReadOnly) {
            mCommentEditText.setEnabled(false);
            mExpectedDateButton.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mTypesSpinner.setEnabled(false);
            mEquipmentSpinner.setEnabled(false);
            mOutOfStockCheckBox.setEnabled(false);
            return;
        }

        mEquipmentSpinner.setEnabled(!mOutOfStockCheckBox.isChecked());
    }

    /**
     * Needs a warehouse beyond position 0 and a date; out-of-stock requests also need a type,
     * others need a type or an equipment. Example: out of stock, warehouse 1, type 0, equipment 3
     * gives false.
     */
    private boolean canSave() {
        boolean result = mWarehouseSpinner.getSelectedItemPosition() > 0 &&
                (mOutOfStockCheckBox.isChecked() ? mTypesSpinner.getSelectedItemPosition() > 0 : mTypesSpinner.getSelectedItemPosition() > 0 || mEquipmentSpinner.getSelectedItemPosition() > 0)
                && mDateTime != null;
        return result;
    }

    /**
     * Lists all three required fields whatever is missing; the third is the type when out of stock
     * is checked, and the model or equipment label otherwise.
     */
    private void showCantSaveDialog() {
        mShowCantSaveDialog = true;
        List<String> missingFields = new ArrayList<String>(3);
        missingFields.add(getString(R.string.label_pos_warehouse));
        missingFields.add(getString(R.string.label_pos_expected_date));
        missingFields.add(getString(mOutOfStockCheckBox.isChecked() ? R.string.label_pos_type : R.string.label_pos_model_or_equipment));
        String fields = TextUtils.join(", ", missingFields);

        AlertDialog.Builder cantSaveAlert = new AlertDialog.Builder(requireActivity());
        // Formatting with %s turns the Html.fromHtml result into plain text, so any markup in the
        // field labels is dropped.
        cantSaveAlert.setMessage(String.format("%s\n%s", getString(R.string.label_pos_required_fields), Html.fromHtml(fields)));
        cantSaveAlert.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            mShowCantSaveDialog = false;
        });
        cantSaveAlert.show();
    }

    /**
     * Each of the three spinners has this fragment as its show-dialog listener, and this callback
     * answers with the no-data message.
     */
    @Override
    public void showDialog() {
        showNoDataSimpleDialog();
    }

    /**
     * A plain OK dialog with no flag of its own; it comes back after recreation only through
     * BUNDLE_IS_DIALOG_OPENED.
     */
    private void showNoDataSimpleDialog() {
        AlertDialog.Builder nothingToDisplayAlert = new AlertDialog.Builder(getContext());
        nothingToDisplayAlert.setMessage(getContext().getString(R.string.label_document_no_data));
        nothingToDisplayAlert.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        nothingToDisplayAlert.show();
    }
}
