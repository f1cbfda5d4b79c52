/*
 * Shows a screen for creating or viewing a repair request for one piece of equipment, and saves
 * it. onCreate reads the arguments and restores the breakage list, or loads it from the database.
 * onActivityCreated fills the fields and decides which of them can be edited, based on the
 * read-only flag and the request status. The user can change the breakages through
 * PosBreakagesDialogFragment, which reports back through onApplyNewBreakages, and can change the
 * release date through a date dialog. Saving from the toolbar or from the back confirmation runs
 * saveRequest, which checks isListCorrect and isDataChanged before writing through DbPosRepairs
 * and popping the back stack.
 */
package com.solroren.sw.general.pos.requests;

import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.pos.PosRepairItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.PosBreakageStatusUtility;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.pos.db.DbPosBreakages;
import com.solroren.sw.general.pos.db.DbPosRepairs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Handles clicks on the breakages control and the release-date button, and receives the edited
 * breakage list from the breakages dialog.
 */
public class PosRequestRepairFragment extends ToolbarFragment implements View.OnClickListener, PosBreakagesDialogFragment.IOnApplyNewBreakages {

    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";

    private static final String BUNDLE_POS_ITEM_MODEL = "pos_item_model";

    /**
     * Together with the keys below, stores UI state across recreation; onSaveInstanceState writes
     * these keys and onCreate and onActivityCreated read them.
     */
    private static final String BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED = "BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED";
    private final static String BUNDLE_UNINSTALL_DATE = "BUNDLE_UNINSTALL_DATE";
    private static final String BUNDLE_RELEASE_DATE_CHANGED = "BUNDLE_RELEASE_DATE_CHANGED";
    private static final String BUNDLE_CANT_SAVE_DIALOG_VIS_KEY = "BUNDLE_CANT_SAVE_DIALOG_VIS_KEY";
    private static final String BUNDLE_CHECKED_BREAKAGES_LIST = "BUNDLE_CHECKED_BREAKAGES_LIST";
    /**
     * Serves both as the text shown when there is no date and as the marker compared against the
     * model's release date correction to mean no correction.
     */
    private final static String EMPTY_DATE = "--.--.----";

    /**
     * Null means no release date correction is set; it is saved as Julian day 0 and sent to the
     * database as null.
     */
    private Calendar mDateTime;
    /**
     * Parses the model's release date correction and formats the creation date for display, while
     * mDbDateFormat formats the value passed to the database.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    private final SimpleDateFormat mDbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Holds the breakage entries and their checked state; it is restored from saved state so that
     * unsaved check changes survive recreation.
     */
    private ArrayList<CheckBoxListValueModel> mBreakagesList;
    /**
     * Set only by onApplyNewBreakages, and makes isDataChanged report a change even if the same
     * items were checked again.
     */
    private boolean mIsBreakagesListChanged = false;
    /**
     * Set by either date listener whenever a date is picked, even if it is the one already shown.
     */
    private boolean isReleaseDateChanged = false;

    private int mPosId;
    private long mOutletId;
    private String mWarehouseId;

    /**
     * Taken from the model, or 0 for a new request; several fields are editable only while it is
     * 0.
     */
    private int mStatus = 0;

    private CheckBox mIsRepeatedCheckbox;
    private Button mReleaseDateButton;

    private Spinner mStatusSpinner;

    private EditText mCommentEditText;
    private EditText mModelCorrectionEditText;
    private EditText mSerialNumberCorrectionEditText;
    private EditText mSPCommentEditText;

    /**
     * Persisted so the "can't save" dialog is shown again after the fragment is recreated.
     */
    private boolean mCantSaveDialogVisible;
    private DateTimeDialog mDateTimeDialog;
    private DatePickerDialog mDatePickerDialog;

    private PosRepairItemModel mRepairItemModel;

    private boolean mReadOnly;

    /**
     * Maps status codes to labels in insertion order, so spinner positions convert to and from
     * status codes through PosBreakageStatusUtility.
     */
    private LinkedHashMap<Integer, String> mStatusMap;

    /**
     * Bundles all inputs into the arguments so they survive recreation; a null model means a new
     * request.
     */
    public static PosRequestRepairFragment newInstance(PosRepairItemModel fridgeItemModel, int posId, long outletId, String warehouseId,
                                                       String equipmentName, String serialNumber, String invNumber, boolean readOnly) {
        PosRequestRepairFragment fragment = new PosRequestRepairFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_POS_ITEM_MODEL, fridgeItemModel);
        args.putInt("pos_id", posId);
        args.putLong("outlet_id", outletId);
        args.putString("warehouse_id", warehouseId);
        args.putString("equipment_name", equipmentName);
        args.putString("serial_number", serialNumber);
        args.putString("inventory_number", invNumber);
        args.putBoolean("read_only", readOnly);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setInitialSavedState(SavedState state) {
        super.setInitialSavedState(state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        Bundle args = getArguments();
        mPosId = args.getInt("pos_id");
        mOutletId = args.getLong("outlet_id");
        mWarehouseId = args.getString("warehouse_id");
        mReadOnly = args.getBoolean("read_only");
        mRepairItemModel = args.getParcelable(BUNDLE_POS_ITEM_MODEL);
        // -1 stands for a new request, both in the breakage query below and in saveRequest.
        long requestId = mRepairItemModel == null ? -1 : mRepairItemModel.mRequestId;
        if (savedInstanceState != null) {
            // The restored list replaces the database query, so the user's pending check changes
            // are not overwritten.
            mBreakagesList = (ArrayList<CheckBoxListValueModel>) savedInstanceState.getSerializable(BUNDLE_CHECKED_BREAKAGES_LIST);
            mIsBreakagesListChanged = savedInstanceState.getBoolean(BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED);
            isReleaseDateChanged = savedInstanceState.getBoolean(BUNDLE_RELEASE_DATE_CHANGED);
        } else {
            // Passes mode 0 for a new request, 2 for an existing read-only request, and 1 for an
            // existing editable one.
            int breakageLoadMode = (requestId == -1) ? 0 : (mReadOnly ? 2 : 1);
            mBreakagesList = (ArrayList<CheckBoxListValueModel>) MainDbProvider.queryForList(CheckBoxListValueModel::new,
                    DbPosBreakages.getBreakagesQuery(mPosId, requestId, breakageLoadMode));
        }
        mStatus = (mRepairItemModel == null) ? 0 : mRepairItemModel.mStatus;
        // False when there is no saved state, so the dialog only reappears when it was open before
        // recreation.
        mCantSaveDialogVisible = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_CANT_SAVE_DIALOG_VIS_KEY);
        Logger.log(Event.PosRequestRepair, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestRepair, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent and then added to the toolbar fragment's container below.
        View view = inflater.inflate(R.layout.frg_pos_repair_request, null);

        mStatusSpinner = view.findViewById(R.id.frg_pos_repair_request_status_spinner);
        mCommentEditText = view.findViewById(R.id.frg_pos_repair_request_comment);
        mModelCorrectionEditText = view.findViewById(R.id.frg_pos_repair_request_model_corection);
        mSerialNumberCorrectionEditText = view.findViewById(R.id.frg_pos_repair_request_serial_correction);
        mSPCommentEditText = view.findViewById(R.id.frg_pos_repair_request_sp_correction);
        mIsRepeatedCheckbox = view.findViewById(R.id.frg_pos_repair_request_repeated_checkbox);
        mReleaseDateButton = view.findViewById(R.id.frg_pos_repair_request_date_correction);
        mReleaseDateButton.setOnClickListener(this);

        view.findViewById(R.id.frg_pos_repair_request_breakages).setOnClickListener(this);

        container.addView(view);

        // A new request shows today's date as its creation date; an existing request shows the
        // model's stored creation and repair dates.
        String creationDate = mDateFormat.format(Calendar.getInstance().getTime());
        Bundle args = getArguments();
        String nameText = args.getString("equipment_name");
        String serialNumber = args.getString("serial_number");
        String inventNumber = args.getString("inventory_number");
        String repairmentDate = EMPTY_DATE;

        if (mRepairItemModel != null) {
            ((TextView) view.findViewById(R.id.frg_pos_repair_request_number)).setText(String.valueOf(mRepairItemModel.mRequestId));
            creationDate = mRepairItemModel.mCreationDate;
            repairmentDate = mRepairItemModel.mRepairmentDate;
        }

        ((TextView) view.findViewById(R.id.frg_pos_repair_request_date)).setText(creationDate);
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_repaired)).setText(repairmentDate);

        ((TextView) view.findViewById(R.id.frg_pos_repair_request_name)).setText(nameText);
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_inventory)).setText(inventNumber);
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_serial)).setText(serialNumber);

        mFragmentToolbar.setTitle(R.string.label_pos_repairment_requests_dialog_caption);

        // The view must be focusable to receive key events; handling only ACTION_UP makes one back
        // press trigger onNavigationBackClick once.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onNavigationBackClick();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The repeated flag is display-only: it is always disabled and shown only for status 0.
        mIsRepeatedCheckbox.setChecked(mRepairItemModel != null && mRepairItemModel.isRepeated);
        mIsRepeatedCheckbox.setVisibility(mStatus == 0 ? View.VISIBLE : View.GONE);
        mIsRepeatedCheckbox.setEnabled(false);
        // Model and serial corrections, like the release date, can be edited only in an editable
        // request whose status is 0.
        mModelCorrectionEditText.setEnabled(!mReadOnly && mStatus == 0);
        mModelCorrectionEditText.setText(mRepairItemModel == null ? "" : mRepairItemModel.mModelCorrection);

        // The comment is editable in an editable request that is new, that the model allows
        // comments on, or whose status is works performed.
        boolean isEditEnabled = !mReadOnly && (mRepairItemModel == null || mRepairItemModel.canEditComment || mStatus == DbPosRepairs.STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED);

        mCommentEditText.setEnabled(isEditEnabled);
        mCommentEditText.setClickable(isEditEnabled);
        mCommentEditText.setFocusable(isEditEnabled);
        mCommentEditText.setText(mRepairItemModel == null ? "" : mRepairItemModel.mComment);

        mSerialNumberCorrectionEditText.setEnabled(!mReadOnly && mStatus == 0);
        mSerialNumberCorrectionEditText.setText(mRepairItemModel == null ? "" : mRepairItemModel.mSerialNumberCorrection);

        // The SP comment is always read-only.
        mSPCommentEditText.setEnabled(false);
        mSPCommentEditText.setText((mRepairItemModel == null) ? "" : mRepairItemModel.mSPComment);

        // The saved Julian day takes priority; 0 means nothing was saved. Otherwise the model's
        // correction is used unless it is the empty-date marker.
        mDateTime = null;
        if (savedInstanceState != null && savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
        } else if (mRepairItemModel != null && !mRepairItemModel.mReleaseDateCorrection.equals(EMPTY_DATE)) {
            mDateTime = Calendar.getInstance();
            String releaseDate = mRepairItemModel.mReleaseDateCorrection;
            try {
                mDateTime.setTime(mDateFormat.parse(releaseDate));
            } catch (ParseException e) {
                // An unparseable stored date falls back to epoch millis 0 rather than leaving the
                // field empty.
                mDateTime.setTimeInMillis(0);
            }
        }
        updateDate();

        mReleaseDateButton.setEnabled(!mReadOnly && mStatus == 0);

        // The status can be changed only when the request is editable and its status is works
        // performed; then the short map is used, otherwise the full map so that any current status
        // has a label.
        boolean statusEditable = !mReadOnly && mStatus == DbPosRepairs.STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED;
        if (statusEditable) {
            mStatusMap = PosBreakageStatusUtility.getSimpleBreakagesStatusMap(getActivity());
        } else {
            mStatusMap = PosBreakageStatusUtility.getFullBreakagesStatusMap(getActivity());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<>(mStatusMap.values()));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mStatusSpinner.setAdapter(spinnerArrayAdapter);
        // Converts the status code into its spinner index using the same map that the adapter was
        // built from.
        mStatusSpinner.setSelection(PosBreakageStatusUtility.getBreakagePosByStatus(mStatus, mStatusMap));
        mStatusSpinner.setEnabled(statusEditable);

        // When the date picker was restored by tag after recreation, its listener is set again
        // because the lambda field was not restored with it.
        if (mCantSaveDialogVisible) {
            showCantSaveDialog();
        } else {
            final Fragment dialogFragment = getActivity().getSupportFragmentManager()
                    .findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (dialogFragment != null) {
                ((DatePickerDialog) dialogFragment)
                        .setOnDateSetListener(mDateListener);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_CANT_SAVE_DIALOG_VIS_KEY, mCantSaveDialogVisible);
        outState.putSerializable(BUNDLE_CHECKED_BREAKAGES_LIST, mBreakagesList);
        outState.putBoolean(BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED, mIsBreakagesListChanged);
        outState.putBoolean(BUNDLE_RELEASE_DATE_CHANGED, isReleaseDateChanged);
        // Stores 0 when there is no date, which matches the "not 0" check in onActivityCreated.
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.frg_pos_repair_request_breakages) {
            showBreakagesDialog();
        } else if (id == R.id.frg_pos_repair_request_date_correction) {
            changeDate();
        }
    }

    /**
     * Called by the breakages dialog through the target fragment set in showBreakagesDialog.
     */
    @Override
    public void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> breakagesList) {
        mBreakagesList = breakagesList;
        mIsBreakagesListChanged = true;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // Read-only screens get no save action, so their only exit is back.
        if (!mReadOnly) {
            MenuItem saveMenuItem = menu.add(0, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save)
                    .setIcon(R.drawable._ic_ab_done);

            MenuItemCompat.setShowAsAction(saveMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_repairment_requests_dialog_caption;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onNavigationBackClick();
            return true;
        } else if (itemId == R.id.equipment_menu_action_bar_save) {
            saveRequest();
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    protected void onNavigationBackClick() {
        // OK saves through saveRequest, which may still refuse and show the "can't save" dialog;
        // Cancel leaves without saving.
        if (!mReadOnly) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Html.fromHtml(getString(R.string.msg_pos_request_save_or_cancel)));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                saveRequest();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                getToolbarActivity().getSupportFragmentManager().popBackStack();
                Logger.log(Event.PosRequestRepair, Activity.Back);
            });
            builder.show();
        } else {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
            Logger.log(Event.PosRequestRepair, Activity.Back);
        }
    }

    /**
     * There are three outcomes. Valid, editable, changed data is written and the screen closes. An
     * invalid breakage list keeps the screen open with a warning. Anything else closes the screen
     * without writing.
     */
    private void saveRequest() {
        boolean isListCorrect = isListCorrect();
        if (isListCorrect && !mReadOnly && isDataChanged()) {
            Logger.log(Event.PosRequestRepair, Activity.Save);
            long requestId = -1;
            // A new request is saved with requestId -1 and status 0, and the spinner is ignored;
            // only existing requests take the status from the spinner.
            int status = 0;
            if (mRepairItemModel != null) {
                requestId = mRepairItemModel.mRequestId;
                status = PosBreakageStatusUtility.getBreakageStatusByPos(mStatusSpinner.getSelectedItemPosition(), mStatusMap);
            }
            // For example, a spinner status of 5 gives a deleteMark of 9, and any other status,
            // including 0 for new requests, gives 2.
            int deleteMark
                    = status == 5
                    ? 9
                    : 2;
            // Text fields are trimmed and single quotes are doubled, as in SQL string-literal
            // escaping; the date goes out as yyyy-MM-dd, or null when unset.
            DbPosRepairs.saveRepairRequest(
                    mOutletId,
                    mWarehouseId,
                    mPosId,
                    requestId,
                    mCommentEditText.getText().toString().trim().replace("'", "''"),
                    status,
                    CheckBoxListValueModel.toStringFromChecked(mBreakagesList),
                    mModelCorrectionEditText.getText().toString().trim().replace("'", "''"),
                    mSerialNumberCorrectionEditText.getText().toString().trim().replace("'", "''"),
                    (mDateTime != null ? mDbDateFormat.format(mDateTime.getTime()) : null),
                    deleteMark);
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else if (!isListCorrect) {
            showCantSaveDialog();
        } else {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void showBreakagesDialog() {
        // Read-only if the whole screen is read-only, or if an existing request does not allow
        // deletion; new requests are always editable here unless the screen is read-only.
        boolean readOnly = mReadOnly || (mRepairItemModel != null) && !mRepairItemModel.canDelete;
        PosBreakagesDialogFragment dialog = PosBreakagesDialogFragment.newInstance(mBreakagesList, readOnly);
        // The target fragment lets the dialog deliver its result to onApplyNewBreakages.
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    private void showCantSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(String.format("%s %s", getString(R.string.label_pos_required_fields), getString(R.string.label_pos_breakage_capture)));
        builder.setPositiveButton(android.R.string.ok, null);
        // The flag is set after show and cleared on dismiss, so onSaveInstanceState records
        // whether the dialog is still open.
        builder.setOnDismissListener(dialog -> mCantSaveDialogVisible = false);
        builder.show();
        mCantSaveDialogVisible = true;
    }

    /**
     * Starts from the current time so the time of day is kept, then replaces year, month (0-based)
     * and day; normalize(true) folds out-of-range values, so month 1 with day 30 becomes early in
     * month 2.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = (view, year, monthOfYear, dayOfMonth) -> {
        mDateTime = Calendar.getInstance();
        Time time = new Time();
        time.set(mDateTime.getTimeInMillis());
        time.year = year;
        time.month = monthOfYear;
        time.monthDay = dayOfMonth;
        mDateTime.setTimeInMillis(time.normalize(true));
        isReleaseDateChanged = true;

        updateDate();
    };

    /**
     * Before Honeycomb an in-window DateTimeDialog is used, opened only if it is not already
     * showing; otherwise a DatePickerDialog fragment is created once, seeded from mDateTime or
     * today, and reused.
     */
    private void changeDate() {
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog == null || !mDateTimeDialog.isShowing()) {
                mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime == null ? Calendar.getInstance() : mDateTime, dateTime -> {
                    mDateTime = Calendar.getInstance();
                    Time time = new Time();
                    time.set(mDateTime.getTimeInMillis());
                    time.year = dateTime.get(Calendar.YEAR);
                    time.month = dateTime.get(Calendar.MONTH);
                    time.monthDay = dateTime.get(Calendar.DATE);
                    mDateTime.setTimeInMillis(time.normalize(true));
                    isReleaseDateChanged = true;

                    updateDate();
                });
                mDateTimeDialog.show();
            }
        } else {
            if (mDatePickerDialog == null) {
                Calendar cal = mDateTime == null ? Calendar.getInstance() : mDateTime;
                mDatePickerDialog = DatePickerDialog.newInstance(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(mDateListener);
            }

            // The picker's year range is set again on every call.
            mDatePickerDialog.setYearRange(1900, 2100);

            // Running pending transactions first makes isAdded accurate, so a quick double tap
            // cannot add the dialog twice.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Shows a localized date with an abbreviated weekday and month, or the empty-date marker when
     * no date is set.
     */
    private void updateDate() {
        if (mDateTime != null) {
            String formattedDate = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
            mReleaseDateButton.setText(formattedDate);
        } else {
            mReleaseDateButton.setText(EMPTY_DATE);
        }
    }

    /**
     * True if at least one entry is checked, or if the list is empty; for example, three entries
     * with none checked gives false, and zero entries gives true.
     */
    private boolean isListCorrect() {
        for (CheckBoxListValueModel checkBoxListValueModel : mBreakagesList) {
            if (checkBoxListValueModel.mChecked) {
                return true;
            }
        }
        return mBreakagesList.size() == 0;
    }

    /**
     * A new request always counts as changed. Field values are compared trimmed but not escaped,
     * and the status counts only when the original status was works performed, since only then can
     * the spinner change.
     */
    private boolean isDataChanged() {
        int status = PosBreakageStatusUtility.getBreakageStatusByPos(mStatusSpinner.getSelectedItemPosition(), mStatusMap);
        if (mIsBreakagesListChanged
                || mRepairItemModel == null
                || !mRepairItemModel.mModelCorrection.equals(mModelCorrectionEditText.getText().toString().trim())
                || !mRepairItemModel.mSerialNumberCorrection.equals(mSerialNumberCorrectionEditText.getText().toString().trim())
                || !mRepairItemModel.mComment.equals(mCommentEditText.getText().toString().trim())
                || (mRepairItemModel != null && mRepairItemModel.mStatus == DbPosRepairs.STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED && status != mRepairItemModel.mStatus)
                || isReleaseDateChanged) {
            return true;
        }
        return false;
    }
}
