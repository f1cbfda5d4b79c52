/*
 * Edits a request to move a POS to another outlet. onCreate loads the request model, either by
 * request id or by outlet and POS id, and onCreateView builds the widgets and spinners.
 * onActivityCreated then fills those widgets from the model and from any saved state. The
 * destination is one of two things: an outlet picked in OutletListActivity and stored in olIdTo,
 * or a typed code stored in olCodeTo while the checkbox is checked. mRequestModel and mDateTime
 * are shared by every handler and are written to the database only by saveRequest, reached from
 * the toolbar save item or the back-confirmation dialog.
 */
package com.solroren.sw.general.pos.requests;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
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
import com.solroren.sw.general.pos.requests.db.DbPosReasons;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForMovement;
import com.solroren.sw.general.pos.requests.db.DbPosWarehouses;
import com.solroren.sw.general.pos.requests.outlets.OutletListActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PosRequestMoveFragment extends ToolbarFragment implements View.OnClickListener {

    /**
     * Keys for onSaveInstanceState and onActivityCreated. A stored outlet id of -1 means no
     * outlet, and a stored date of 0 means no date.
     */
    private static final String BUNDLE_OUTLET_ID_TO = "outlet_id_to";
    /**
     * Request code for OutletListActivity, checked in onActivityResult so that other results are
     * ignored.
     */
    private static final int ACTIVITY_OUTLET_REQUEST_CODE = 1;
    private static final String BUNDLE_UNINSTALL_DATE = "uninstall_date";
    private static final String BUNDLE_OUTLET_NAME = "outlet_name";

    /**
     * Loaded in onCreate and changed in place by the checkbox listener, onActivityResult,
     * onActivityCreated and saveRequest. DbPosRequestForMovement.set persists it only on a
     * successful save.
     */
    private DbPosRequestForMovement.PosRequestForMovementModel mRequestModel;
    /**
     * Source outlet id from the arguments. It is passed to OutletListActivity under "OUTLET_ID"
     * when the user picks a destination.
     */
    private long mOutletId;
    /**
     * Read back from the "EDIT_MODEL" argument. When true there is no save menu item, every input
     * is disabled and back pops without asking.
     */
    private boolean mReadOnly;

    /*
     *
     *
     *Widgets
     *
     *
     */
    private CheckBox mUnavailableCheckBox;
    private EditText mOutletCodeEditText;
    private TextView mPosNameTextView;
    private TextView mOutletNameTextView;
    private EditText mCommentEditText;
    private Spinner mReasonSpinner;
    private Spinner mWarehouseSpinner;
    private Button mExpectedDateButton;

    /*
     *
     *
     *Date
     *
     *
     */
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";

    /**
     * Stays null until a date is loaded, restored or picked. canSave rejects a null date, and
     * updateDate must only run once it is set.
     */
    private Calendar mDateTime;
    /**
     * Two picker paths chosen in changeDate by Commons.hasHoneycomb: mDateTimeDialog when it
     * returns false, and the DatePickerDialog fragment otherwise.
     */
    private DatePickerDialog mDatePickerDialog;
    private DateTimeDialog mDateTimeDialog;

    /**
     * Shown as-is in mPosNameTextView; it is never saved back to the model.
     */
    private String mPosName;

    /**
     * The fifth argument is stored under the "EDIT_MODEL" key, and onCreate reads it from that key
     * into mReadOnly.
     */
    public static PosRequestMoveFragment newInstance(long outletId, String requestId, int posId, String posName, boolean _readOnly ) {

        PosRequestMoveFragment fragment = new PosRequestMoveFragment();
        Bundle args = new Bundle();

        args.putLong("PosRelocationRequestActivity.OUTLET_ID", outletId);
        args.putString("PosRelocationRequestActivity.REQUEST_ID", requestId);
        args.putInt("PosRelocationRequestActivity.POS_ID", posId);
        args.putString("PosRelocationRequestActivity.POS_NAME", posName);
        args.putBoolean("PosRelocationRequestActivity.EDIT_MODEL", _readOnly);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        Bundle arguments = getArguments();
        mOutletId = arguments.getLong("PosRelocationRequestActivity.OUTLET_ID");
        String requestId = arguments.getString("PosRelocationRequestActivity.REQUEST_ID");
        mReadOnly = arguments.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");
        int posId = arguments.getInt("PosRelocationRequestActivity.POS_ID");
        mPosName = arguments.getString("PosRelocationRequestActivity.POS_NAME");

        // A given request id opens that request. Otherwise the request is looked up by the source
        // outlet and the POS id.
        if (requestId != null) {
            mRequestModel = DbPosRequestForMovement.get(requestId);
        } else {
            mRequestModel = DbPosRequestForMovement.get(mOutletId, posId);
        }
        Logger.log(Event.PosRequestMove, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and attached by hand to the container at the end of this
        // method.
        View fragmentView = inflater.inflate(R.layout.frg_pos_move_request, null);

        /*
         *
         *
         *Init widgets
         *
         *
         */
        mCommentEditText = (EditText) fragmentView.findViewById(R.id.frg_pos_request_movement_comment);
        mExpectedDateButton = (Button) fragmentView.findViewById(R.id.frg_pos_request_movement_date);
        mWarehouseSpinner = (Spinner) fragmentView.findViewById(R.id.frg_pos_request_movement_warehouse);
        mReasonSpinner = (Spinner) fragmentView.findViewById(R.id.frg_pos_request_movement_reason);
        mUnavailableCheckBox = (CheckBox) fragmentView.findViewById(R.id.frg_pos_request_movement_unavailable);
        mOutletCodeEditText = (EditText) fragmentView.findViewById(R.id.frg_pos_request_movement_expected_ol_code);
        mOutletNameTextView = (TextView) fragmentView.findViewById(R.id.frg_pos_request_movement_outlet_name);
        mPosNameTextView = (TextView) fragmentView.findViewById(R.id.frg_pos_request_movement_name);

        //set listener for OutletListActivity to choose Outlet_id
        fragmentView.findViewById(R.id.frg_pos_request_movement_outlet_name).setOnClickListener(this);
        fragmentView.findViewById(R.id.frg_pos_request_movement_outlet_arrow).setOnClickListener(this);

        mExpectedDateButton.setOnClickListener(this);
        // Unchecking clears any typed code, so a later save keeps only the picked outlet id.
        // updateViewState then enables whichever destination input matches the new checkbox state.
        mUnavailableCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked)
                mRequestModel.olCodeTo = "";
            updateViewState();
        });

        // Spinners are filled here because they read mRequestModel, which onCreate has already
        // loaded. Text fields are filled later, in onActivityCreated.
        populateSpinner();
        updateViewState();
        container.addView(fragmentView);
        mFragmentToolbar.setTitle(R.string.label_pos_request_for_movement);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // expectedDate is held as a Julian day number and converted to a Calendar for display.
        if (mRequestModel.expectedDate != null) {
            mDateTime = Calendar.getInstance();
            mDateTime.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            updateDate();
        }
        mPosNameTextView.setText(mPosName);
        mCommentEditText.setText(mRequestModel.comment);

        // Both null and -1 mean no destination outlet, the same sentinel onSaveInstanceState uses.
        if (mRequestModel.olIdTo != null && mRequestModel.olIdTo != -1) {
            mOutletNameTextView.setText(DbOutlets.getOlName(mRequestModel.olIdTo));
            mUnavailableCheckBox.setChecked(false);
        }
        // This runs after the outlet check. If the model has both an outlet id and a code, the
        // code wins and the checkbox ends up checked.
        if (!TextUtils.isEmpty(mRequestModel.olCodeTo)) {
            mOutletCodeEditText.setText(mRequestModel.olCodeTo);
            mUnavailableCheckBox.setChecked(true);
        }
        // Saved state overrides the model. The date is replaced only when it is nonzero, and the
        // outlet name and id only when the checkbox is unchecked.
        if (savedInstanceState != null) {
            if (savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0){
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
                updateDate();
            }

            if (!mUnavailableCheckBox.isChecked()) {
                mOutletNameTextView.setText(savedInstanceState.getString(BUNDLE_OUTLET_NAME));
                // Converts the -1 sentinel written by onSaveInstanceState back to null.
                mRequestModel.olIdTo = (savedInstanceState.getLong(BUNDLE_OUTLET_ID_TO, -1) == -1) ? null
                        : savedInstanceState.getLong(BUNDLE_OUTLET_ID_TO, -1);
            }

            //Find data picker
            Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if(dialog != null)
                ((DatePickerDialog) dialog).setOnDateSetListener(mDateListener);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestMove, Activity.Open);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_request_movement;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The save action is added only when editing is allowed.
        if (!mReadOnly) {
            MenuItem item = menu.add(0, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save);
            item.setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(item, 10);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onNavigationBackClick();
                return true;

            // saveRequest either saves and pops the back stack, or shows the required-fields
            // dialog and stays.
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                hideKeyboard();
                return true;

            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    protected void onNavigationBackClick() {
        // Returns without asking when nothing can be edited. Otherwise OK tries to save, which may
        // show the required-fields dialog instead of leaving, and Cancel discards changes and
        // pops.
        if (mReadOnly || !mRequestModel.canEdit) {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Html.fromHtml(getString(R.string.msg_pos_request_save_or_cancel)));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                saveRequest();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                getToolbarActivity().getSupportFragmentManager().popBackStack();
                Logger.log(Event.PosRequestMove, Activity.Back);
            });
            builder.show();
        }
        // Runs as soon as the confirmation dialog is shown, not after the user answers it.
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Date is stored as a Julian day, or 0 when none is set. The outlet name is saved as
        // displayed text so it can be restored without a database lookup.
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0);
        outState.putString(BUNDLE_OUTLET_NAME, mOutletNameTextView.getText().toString());
        outState.putLong(BUNDLE_OUTLET_ID_TO, mRequestModel.olIdTo == null ? -1 : mRequestModel.olIdTo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_pos_request_movement_date:
                changeDate();
                break;
            case R.id.frg_pos_request_movement_outlet_name:
            case R.id.frg_pos_request_movement_outlet_arrow:
                // Opens the outlet picker with route id -1 and the source outlet id. The picked id
                // comes back through onActivityResult.
                Intent callSubActivityIntent = new Intent(getActivity(), OutletListActivity.class);
                callSubActivityIntent.putExtra("ROUTE_ID_KEY", -1);
                callSubActivityIntent.putExtra("OUTLET_ID", mOutletId);
                startActivityForResult(callSubActivityIntent, ACTIVITY_OUTLET_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_OUTLET_REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            // A missing extra yields 0, which clears the destination to null. In that case the
            // outlet name text is left as it was.
            long outletIdTo = data.getLongExtra("OUTLET_ID", 0);
            if (outletIdTo != 0)
                mRequestModel.olIdTo = outletIdTo;
            else
                mRequestModel.olIdTo = null;
            // A valid pick shows the outlet's name and unchecks the checkbox. An existing olCodeTo
            // then checks it again, so a stored code still takes precedence.
            if (mRequestModel.olIdTo != null && mRequestModel.olIdTo != -1) {
                mOutletNameTextView.setText(DbOutlets.getOlName(mRequestModel.olIdTo));
                mUnavailableCheckBox.setChecked(false);
            }
            if (!TextUtils.isEmpty(mRequestModel.olCodeTo)) {
                mOutletCodeEditText.setText(mRequestModel.olCodeTo);
                mUnavailableCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Hides the soft keyboard for each of the two text inputs.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(mOutletCodeEditText.getWindowToken(), 0);
    }

    /**
     * Load data from fields and save it on model
     */
    private void saveRequest() {
        // The checkbox decides the destination. When checked, the typed code is taken and olIdTo
        // is cleared; when unchecked, the olIdTo already set by the picker is kept.
        if (canSave()) {
            Logger.log(Event.PosRequestMove, Activity.Save);
            if (mUnavailableCheckBox.isChecked()) {
                mRequestModel.olCodeTo = mOutletCodeEditText.getText().toString();
                mRequestModel.olIdTo = null;
            }

            // canSave has already required a warehouse position above 0, so the item here is a
            // real warehouse entry.
            mRequestModel.posWId = ((SpinnerItemModel) mWarehouseSpinner.getAdapter().getItem(mWarehouseSpinner.getSelectedItemPosition())).mId;
            // canSave has already ensured mDateTime is non-null here.
            mRequestModel.expectedDate = JulianDay.dateToJulianDay(mDateTime);
            // Each single quote in the comment is doubled before storing, for example it's becomes
            // it''s.
            mRequestModel.comment = mCommentEditText.getText().toString().replace("'", "''");
            // The reason item's string id is parsed to an Integer, for example "3" becomes 3. The
            // value is -1 when the condition fails.
            mRequestModel.reason = mWarehouseSpinner.getSelectedItemPosition() >= 0 ? Integer.valueOf(((SpinnerItemModel) mReasonSpinner.getAdapter().
                    getItem(mReasonSpinner.getSelectedItemPosition())).mId) : -1;
            DbPosRequestForMovement.set(mRequestModel);

            // Leaves the screen only after a successful save.
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else
            showCantSaveDialog();
    }

    private void populateSpinner() {
        // Warehouses are listed for the customer of the source outlet (olIdFrom).
        mWarehouseSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbPosWarehouses.createPosWarehouseList(
                DbOutlets.getCustId(mRequestModel.olIdFrom))));
        // Restores the saved warehouse by id. updateSpinnerSelection never picks position 0.
        if (mRequestModel.posWId != null)
            updateSpinnerSelection(mWarehouseSpinner, mRequestModel.posWId);

        mReasonSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbPosReasons.createPosMovementReasonList(), false));
        // The stored Integer reason is matched against each item's string id. For example, reason
        // 5 selects the item whose mId is "5", and no match leaves the default selection.
        if (mRequestModel.reason != null) {
            DbCollectionSpinnerAdapter adap = (DbCollectionSpinnerAdapter) mReasonSpinner.getAdapter();
            int countElements = adap.getCount();
            for (int i = 0; i < countElements; i++)
                if (adap.getItem(i).mId.equals(mRequestModel.reason.toString())) {
                    mReasonSpinner.setSelection(i);
                    break;
                }
        } else {
            // With no stored reason, the first reason is preselected when the list is non-empty.
            if (mReasonSpinner.getAdapter().getCount() > 0)
                mReasonSpinner.setSelection(0);
        }
    }

    /**
     * set enabled state of views by user state
     */
    private void updateViewState() {
        // Read-only mode, or a request the model says can't be edited, locks every input.
        // Otherwise exactly one destination input is enabled: the code field when the checkbox is
        // checked, the outlet name when it is not.
        if (!mRequestModel.canEdit || mReadOnly) {
            mCommentEditText.setEnabled(false);
            mExpectedDateButton.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mOutletNameTextView.setEnabled(false);
            mReasonSpinner.setEnabled(false);
            mOutletCodeEditText.setEnabled(false);
            mUnavailableCheckBox.setEnabled(false);
        } else {
            mOutletNameTextView.setEnabled(!mUnavailableCheckBox.isChecked());
            mOutletCodeEditText.setEnabled(mUnavailableCheckBox.isChecked());
        }
    }

    /**
     * Requires four things: a warehouse at a position above 0, a destination, a date and a reason
     * position of at least 0. The destination is a non-empty code when the checkbox is checked;
     * otherwise it is a valid olIdTo or a non-empty outlet name text.
     */
    private boolean canSave() {
        return (mWarehouseSpinner.getSelectedItemPosition() > 0)
                && (mUnavailableCheckBox.isChecked() ? !TextUtils.isEmpty(mOutletCodeEditText.getText())
                : (mRequestModel.olIdTo != null && mRequestModel.olIdTo != -1) || !TextUtils.isEmpty(mOutletNameTextView.getText())) && (mDateTime != null)
                && (mReasonSpinner.getSelectedItemPosition() >= 0);
    }

    private void showCantSaveDialog() {
        // Lists all four required fields, not only those that failed. The second label names the
        // code field or the outlet, matching the checkbox.
        String[] fields = {getString(R.string.label_pos_warehouse),
                getString(mUnavailableCheckBox.isChecked() ? R.string.label_pos_expected_ol_code : R.string.label_pos_outlet),
                getString(R.string.label_pos_expected_date),
                getString(R.string.label_pos_movement_reason)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String join = TextUtils.join(", ", fields);
        // The joined labels pass through Html.fromHtml and are placed under the required-fields
        // heading with %s.
        builder.setMessage(String.format("%s\n%s", getString(R.string.label_pos_required_fields), Html.fromHtml(join)));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void changeDate() {
        // Without Honeycomb support, the DateTimeDialog is used, and a second one is never stacked
        // while one is showing.
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) {
                return; //dialog is already shown
            }
            Calendar cal = (mDateTime == null ? Calendar.getInstance() : mDateTime);
            // A date before today's date-only calendar is clamped to today. Otherwise the current
            // time of day is kept with the chosen date. For example, picking the 12th at 14:30
            // gives the 12th at 14:30.
            mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, cal, calendar -> {
                Calendar currentDate = Utils.getInstanceDateOnly();
                if (calendar.before(currentDate)) {
                    mDateTime = currentDate;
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

        } else {
            // The picker is created once and reused. Its starting date comes from mDateTime, or
            // now, only at creation time.
            if (mDatePickerDialog == null) {
                Calendar cal = (mDateTime == null ? Calendar.getInstance() : mDateTime);
                mDatePickerDialog = DatePickerDialog.newInstance(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(mDateListener);
            }
            // Limits the picker's selectable years to 1900 through 2100.
            mDatePickerDialog.setYearRange(1900, 2100);
            // Flushing pending transactions makes isAdded report a picker whose show is still
            // pending, so fast repeated taps don't add it twice.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Applies the same past-date clamp as the DateTimeDialog path. currentDateTime holds the
     * chosen date with the current time, while currentDate holds today at the start of the day.
     * Picking today is therefore not "before" and keeps the current time, and picking yesterday
     * becomes today's date-only value.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            Calendar currentDate = Utils.getInstanceDateOnly();
            Calendar currentDateTime = Calendar.getInstance();
            currentDateTime.set(year, monthOfYear, dayOfMonth);
            if (currentDateTime.before(currentDate)) {
                mDateTime = currentDate;
            } else {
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
     * Shows the abbreviated weekday and month with the day and year. mDateTime must be non-null,
     * and every caller sets it first.
     */
    private void updateDate() {
        int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        String dateString = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(), flags);
        mExpectedDateButton.setText(dateString);
    }

    /**
     * The search starts at 1, so position 0 is never chosen. When no id matches, the current
     * selection stays.
     */
    private void updateSpinnerSelection(Spinner spinner, String id) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        int count = adapter.getCount();
        for (int i = 1; i < count; i++) {
            if (adapter.getItem(i).mId.equals(id)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
}
