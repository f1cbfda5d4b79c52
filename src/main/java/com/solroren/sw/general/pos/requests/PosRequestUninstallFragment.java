/*
 * Shows and edits one POS deinstall request: onCreate loads the request model by request id, or by
 * outlet and POS id when no request id is given, and onCreateView and onActivityCreated fill the
 * name, comment, expected date, warehouse and reason views from it. The read-only argument and the
 * model's canEdit flag together decide whether the fields are editable and whether saving is
 * offered. Both date dialogs write into the shared mDateTime, turning any past day into today, and
 * then refresh the date button. The expected date survives recreation as a Julian-day double, and
 * saveRequest writes the edited fields back and leaves the screen.
 */
package com.solroren.sw.general.pos.requests;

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
import android.widget.Button;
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
import com.solroren.sw.general.pos.requests.db.DbPosRequestForDeinstall;
import com.solroren.sw.general.pos.requests.db.DbPosWarehouses;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Depends on call order: onCreate must load mRequestModel before onCreateView builds the spinners
 * and onActivityCreated reads the comment and date.
 */
public class PosRequestUninstallFragment extends ToolbarFragment {

    /**
     * The date picker is shown under this tag so it can be found again after recreation and given
     * this fragment's listener.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * Saved-state key for the chosen date as a Julian-day double, where 0 means no date was
     * chosen.
     */
    private static final String BUNDLE_UNINSTALL_DATE = "uninstall_date";

    private EditText mCommentEditText;
    private Button mExpectedDateButton;
    private Spinner mWarehouseSpinner;
    private Spinner mReasonSpinner;
    /**
     * Null until a date is loaded or picked, and canSave refuses to save while it is null.
     */
    private Calendar mDateTime;
    private TextView mNameView;
    private DbPosRequestForDeinstall.PosRequestForDeinstallModel mRequestModel;
    private String mPosName;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Comes from the boolean argument; when true, no save item is added to the menu and all inputs
     * are disabled.
     */
    private boolean mReadOnly;

    // A date in the past is replaced by today
    private DatePickerDialog.OnDateSetListener mDateListener = (view, year, monthOfYear, dayOfMonth) -> {
        Calendar nowDate = Utils.getInstanceDateOnly();
        // Calendar.getInstance starts at the current time of day, and set changes only the date
        // fields, so selectedDate is the picked day at the present clock time.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, monthOfYear, dayOfMonth);
        if (selectedDate.before(nowDate)) {
            mDateTime = nowDate;
        } else {
            // A future or current day keeps the present time of day, so picking a later day at
            // 10:15 gives that day at 10:15; normalize(true) turns the edited Time fields back
            // into milliseconds.
            mDateTime = Calendar.getInstance();
            Time calTime = new Time();
            calTime.set(mDateTime.getTimeInMillis());
            calTime.year = year;
            calTime.month = monthOfYear;
            calTime.monthDay = dayOfMonth;
            mDateTime.setTimeInMillis(calTime.normalize(true));
        }
        updateDate();
    };
    private DateTimeDialog mDateTimeDialog;

    /**
     * The boolean mode is stored under the EDIT_MODEL key, but onCreate reads it back as the
     * read-only flag.
     */
    public static PosRequestUninstallFragment newInstance(
            long outletId, String requestId,
            int posId, String posName,
            boolean mode) {
        PosRequestUninstallFragment fragment = new PosRequestUninstallFragment();
        Bundle args = new Bundle();
        args.putLong("PosRelocationRequestActivity.OUTLET_ID", outletId);
        args.putString("PosRelocationRequestActivity.REQUEST_ID", requestId);
        args.putInt("PosRelocationRequestActivity.POS_ID", posId);
        args.putString("PosRelocationRequestActivity.POS_NAME", posName);
        args.putBoolean("PosRelocationRequestActivity.EDIT_MODEL", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // The arguments come from newInstance; a fragment created without them has null here, and
        // the getLong call below would then throw.
        Bundle args = getArguments();
        long outletId = args.getLong("PosRelocationRequestActivity.OUTLET_ID");
        String requestId = args.getString("PosRelocationRequestActivity.REQUEST_ID");
        mReadOnly = args.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");
        int posId = args.getInt("PosRelocationRequestActivity.POS_ID");
        mPosName = args.getString("PosRelocationRequestActivity.POS_NAME");

        // A request id takes precedence, and the outlet and POS ids are used only when it is null.
        if (requestId != null) {
            mRequestModel = DbPosRequestForDeinstall.get(requestId);
        } else {
            mRequestModel = DbPosRequestForDeinstall.get(outletId, posId);
        }

        Logger.log(Event.PosRequestUninstall, Activity.Create);

    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without a parent and attached by hand at the end of this method.
        View view = inflater.inflate(R.layout.frg_pos_request_uninstall, null);
        mNameView = view.findViewById(R.id.frg_pos_request_uninstall_name);
        mCommentEditText = view.findViewById(R.id.frg_pos_request_uninstall_comment);
        mExpectedDateButton = view.findViewById(R.id.frg_pos_request_uninstall_date);
        mWarehouseSpinner = view.findViewById(R.id.frg_pos_request_uninstall_warehouse);
        mReasonSpinner = view.findViewById(R.id.frg_pos_request_uninstall_reason);
        mExpectedDateButton.setOnClickListener(v -> changeDate());
        // Spinners are filled before updateViewState, so disabled spinners still show the saved
        // selections.
        populateSpinner();
        updateViewState();
        container.addView(view);
        mFragmentToolbar.setTitle(R.string.label_pos_request_for_deinstall);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNameView.setText(mPosName);
        mCommentEditText.setText(mRequestModel.comment);
        // The stored expected date is applied first, and a date from saved state then overrides
        // it, so an unsaved choice wins after rotation.
        if(mRequestModel.expectedDate != null) {
            mDateTime = Calendar.getInstance();
            mDateTime.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            updateDate();
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
                updateDate();
            }
            // A picker that the fragment manager restores still holds the old fragment's listener,
            // so it gets this instance's mDateListener again.
            Fragment dlf = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (dlf != null) {
                ((DatePickerDialog) dlf).setOnDateSetListener(mDateListener);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestUninstall, Activity.Open);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_request_uninstall;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Only the read-only flag is checked here, while back navigation also checks canEdit
        // before asking to save.
        if (!mReadOnly) {
            MenuItem save = menu.add(Menu.NONE, R.id.equipment_menu_action_bar_save, Menu.NONE, R.string.label_pos_save);
            save.setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(save, 10);
        }
    }

    @Override
    protected void onNavigationBackClick() {
        // OK tries to save; if required fields are missing, saveRequest shows its dialog and the
        // screen stays open. Cancel leaves without saving.
        if (!mReadOnly && mRequestModel.canEdit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Html.fromHtml(getString(R.string.msg_pos_request_save_or_cancel)));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                saveRequest();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                getToolbarActivity().getSupportFragmentManager().popBackStack();
            });
            builder.show();
        } else {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
            Logger.log(Event.PosRequestUninstall, Activity.Back);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                return true;
            case android.R.id.home:
                onNavigationBackClick();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writing 0 for a missing date matches the nonzero check used when restoring.
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0);
        super.onSaveInstanceState(outState);
    }

    private void saveRequest() {
        if (canSave()) {
            Logger.log(Event.PosRequestUninstall, Activity.Save);
            // Position 0 of each spinner is the empty entry, which canSave excludes, so these
            // reads always take a real item's id.
            mRequestModel.posWId = ((SpinnerItemModel) mWarehouseSpinner.getAdapter().getItem(mWarehouseSpinner.getSelectedItemPosition())).mId;
            mRequestModel.expectedDate = JulianDay.dateToJulianDay(mDateTime);
            // The reason id is parsed as an integer, so a non-numeric id would throw
            // NumberFormatException here.
            mRequestModel.reason = Integer.valueOf(((SpinnerItemModel) mReasonSpinner.getAdapter().getItem(mReasonSpinner.getSelectedItemPosition())).mId);
            // Single quotes are doubled before storage, so a typed "it's" is stored as "it''s".
            mRequestModel.comment = mCommentEditText.getText().toString().replace("'", "''");
            DbPosRequestForDeinstall.set(mRequestModel);
            // The back stack is popped only after the model has been written.
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else {
            showCantSaveDialog();
        }
    }

    private void populateSpinner() {
        // The warehouse list depends on the outlet's customer id, so the model's olId must be
        // non-null here.
        mWarehouseSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                DbPosWarehouses.createPosWarehouseList(DbOutlets.getCustId(mRequestModel.olId.longValue()))));
        if (mRequestModel.posWId != null) {
            updateSpinnerSelection(mWarehouseSpinner, mRequestModel.posWId);
        }
        mReasonSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbPosReasons.createPosDeinstallReasonList()));
        // The reason spinner starts on the empty entry and moves only if the model already has a
        // reason.
        mReasonSpinner.setSelection(0);
        if (mRequestModel.reason != null) {
            updateSpinnerSelection(mReasonSpinner, String.valueOf(mRequestModel.reason));
        }

    }

    private void updateViewState() {
        // Either condition alone is enough to lock all four inputs.
        if (!mRequestModel.canEdit || mReadOnly) {
            mCommentEditText.setEnabled(false);
            mExpectedDateButton.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mReasonSpinner.setEnabled(false);
        }
    }

    /**
     * Saving needs a non-placeholder warehouse, a chosen date and a non-placeholder reason; index
     * 0 counts as no choice.
     */
    private boolean canSave() {
        return mWarehouseSpinner.getSelectedItemPosition() != 0 && mDateTime != null && mReasonSpinner.getSelectedItemPosition() != 0;
    }

    private void showCantSaveDialog() {
        String warehouse = getString(R.string.label_pos_warehouse);
        String expectedDate = getString(R.string.label_pos_expected_date);
        String reason = getString(R.string.label_pos_deinstall_reason);
        // All three required fields are listed, whichever of them is actually missing.
        String requiredFields = TextUtils.join(", ", new String[]{warehouse, expectedDate, reason});
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(String.format("%s\n%s", getString(R.string.label_pos_required_fields), Html.fromHtml(requiredFields)));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }


    private void changeDate() {
        // Without Honeycomb support the older DateTimeDialog is used, with the same rule of
        // turning past days into today; otherwise the fragment-based DatePickerDialog is used.
        if (!Commons.hasHoneycomb()) {
            // A dialog that is already open is not shown a second time.
            if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) {
                return;
            }
            mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date,
                    mDateTime == null ? Calendar.getInstance() : mDateTime, calendar -> {
                Calendar nowDate = Utils.getInstanceDateOnly();
                if (calendar.before(nowDate)) {
                    mDateTime = nowDate;
                } else {
                    mDateTime = Calendar.getInstance();
                    Time calTime = new Time();
                    calTime.set(mDateTime.getTimeInMillis());
                    calTime.year = calendar.get(Calendar.YEAR);
                    calTime.month = calendar.get(Calendar.MONTH);
                    calTime.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                    mDateTime.setTimeInMillis(calTime.normalize(true));
                }
                updateDate();
            });
            mDateTimeDialog.show();
        } else {
            // The picker is built once, so its starting date comes from the first open only; later
            // opens reuse the same dialog.
            if (mDatePickerDialog == null) {
                Calendar dateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
                mDatePickerDialog = DatePickerDialog.newInstance(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(mDateListener);
            }

            mDatePickerDialog.setYearRange(1900, 2100);
            // Flushing pending transactions makes isAdded reflect an earlier show, so a quick
            // second tap does not add the dialog twice.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Callers must have set mDateTime first; the button shows a short form such as the abbreviated
     * weekday, date, abbreviated month and year.
     */
    private void updateDate() {
        String fulldate = DateUtils.formatDateTime(getActivity(),
                mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_ABBREV_WEEKDAY);
        mExpectedDateButton.setText(fulldate);
    }

    private void updateSpinnerSelection(Spinner spinner, String idItem) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        int count = adapter.getCount();
        // The search starts at 1 to skip the empty entry; if no id matches, the current selection
        // stays unchanged.
        for (int i = 1; i < count; i++) {
            if (adapter.getItem(i).mId.equals(idItem)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
}
