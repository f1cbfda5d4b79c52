/*
 * Edits an outlet's contact people, contract number and date, and working and break hours, all
 * held in the shared mOutlet. updatePageData copies outlet values into the views, applies
 * per-field edit rights and shows the contract date. Edits flow back through checkDataAndSave,
 * which copies every view into mOutlet and calls save(). That save is reached in three ways: one
 * second after the last keystroke, after a time pick, or after a date pick. Times are kept on the
 * outlet as Julian-day numbers whose fraction is the time of day; the views show them as "HH:MM".
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactFragment extends BaseEditOutletFragment
        implements TextWatcher, DatePickerDialog.OnDateSetListener {

    private LinearLayout mRootLinear;
    private EditText ew_director_name;
    private EditText ew_director_phone;
    private EditText ew_director_fax;
    private EditText ew_director_email;
    private EditText ew_manager_name;
    private EditText ew_expert;
    private EditText ew_manager_phone;
    private EditText ew_accountant_name;
    private EditText ew_accountant_phone;
    private EditText ew_contract;
    private EditText dt_date;
    private EditText mWorkTimeFrom, mWorkTimeTo, mBreakTimeFrom, mBreakTimeTo;

    /**
     * Holds the contract date the user sees and picks; refreshDate treats millis at or below zero
     * as "no date", and -1 is written for an empty date.
     */
    private Calendar mContractDateCalendar = Calendar.getInstance();
    /**
     * One calendar shared by all four time fields; it is reseeded from the tapped field each time
     * a picker opens.
     */
    private Calendar mTimeCalendar = Calendar.getInstance();
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mTimePickerDialog;
    private ArrayList<EditText> mEditTextList;
    private EditTextSecureHelper mEditTextSecureHelper;
    /**
     * Maps a requisite's detail name to whether that field may be edited; names missing from the
     * map are left as the layout set them.
     */
    private HashMap<String, Boolean> mRequisitesForEdit;
    private boolean mIsContractDateToEnabled;
    /**
     * Requisite group numbers passed to DbRequisitesForEdit to load this page's edit rights.
     */
    private static final Integer[] CONTACT_GROUP_ORDER = new Integer[]{2, 3, 4};
    private DateTimeDialog mDateTimeDialog;
    private static final String DATE_FORMAT = "d MMM yyyy";
    /**
     * Zero-pads hour and minute, so 9 and 5 become "09:05"; every time field is read back in this
     * "H:M" shape.
     */
    private static String sTIME_FORMAT = "%02d:%02d";
    /**
     * Debounce interval for text edits: a save runs only after this many milliseconds with no
     * further change.
     */
    private final long DELAY_MILLI_SECONDS = 1000;
    /**
     * Replaced on every text change, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private View.OnClickListener mTimePickerClickListener;

    /**
     * Whole hours within a day from a millisecond offset, e.g. 34,200,000 ms / 3,600,000 = 9, and
     * 9 % 24 = 9.
     */
    private static int getHours(long milliSeconds) {
        return (int) ((milliSeconds / (1000 * 60 * 60)) % 24);
    }

    /**
     * Whole minutes within the hour, e.g. 34,200,000 ms / 60,000 = 570, and 570 % 60 = 30.
     */
    private static int getMinutes(long milliSeconds) {
        return (int) ((milliSeconds / (1000 * 60)) % 60);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the calendars, dialogs and timer across rotation, which the
        // dialog handling below depends on.
        setRetainInstance(true);
        mEditTextList = new ArrayList<EditText>();
        mEditTextSecureHelper = new EditTextSecureHelper();
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(CONTACT_GROUP_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_outlet_contacts, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the open event only when the page becomes visible, not when it loses visibility.
        if (isVisibleToUser) {
            Logger.log(Event.EditCreateOutletContact, Activity.Open);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        // TimePickerDialog disappears on rotation,
        // so its state is saved and the dialog is shown again after rotation

        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // The lookup uses the same tag under which showTimePickerDialog adds the dialog, so only a
        // dialog opened from these fields is reshown.
        TimePickerDialog timePickerDialog = (TimePickerDialog) fm.findFragmentByTag(OutletPagerActivity.DIALOG_TIME_PICKER);
        if (timePickerDialog != null) {
            Fragment.SavedState prevState = fm.saveFragmentInstanceState(timePickerDialog);
            timePickerDialog.dismiss();
            // Commits the dismissal right away, so the reshow under the same tag does not clash
            // with the old instance.
            fm.executePendingTransactions();
            timePickerDialog.setInitialSavedState(prevState);
            timePickerDialog.show(fm, OutletPagerActivity.DIALOG_TIME_PICKER);
        }
        super.onConfigurationChanged(conf);
    }

    @Override
    protected void findControls() {
        View v = getView();

        mRootLinear = (LinearLayout) v.findViewById(R.id.ew_outlet_contracts_root);
        ew_director_name = (EditText) v.findViewById(R.id.ew_outlet_contracts_director_name);
        ew_director_phone = (EditText) v.findViewById(R.id.ew_outlet_contracts_director_phone);
        ew_director_fax = (EditText) v.findViewById(R.id.ew_outlet_contracts_director_fax);
        ew_director_email = (EditText) v.findViewById(R.id.ew_outlet_contracts_director_email);
        ew_manager_name = (EditText) v.findViewById(R.id.ew_outlet_contracts_manager_name);
        ew_expert = (EditText) v.findViewById(R.id.ew_outlet_contracts_manager_expert);
        ew_manager_phone = (EditText) v.findViewById(R.id.ew_outlet_contracts_manager_phone);
        ew_accountant_name = (EditText) v.findViewById(R.id.ew_outlet_contracts_accountant_name);
        ew_accountant_phone = (EditText) v.findViewById(R.id.ew_outlet_contracts_accountant_phone);
        ew_contract = (EditText) v.findViewById(R.id.ew_outlet_contracts_contract);
        dt_date = (EditText) v.findViewById(R.id.dt_outlet_contracts_date);
        mWorkTimeFrom = (EditText) v.findViewById(R.id.tw_working_time_from);
        mWorkTimeTo = (EditText) v.findViewById(R.id.tw_working_time_to);
        mBreakTimeFrom = (EditText) v.findViewById(R.id.tw_break_from);
        mBreakTimeTo = (EditText) v.findViewById(R.id.tw_break_to);

        // Removes the date field's padding.
        dt_date.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void hideControls() {

    }

    @Override
    protected void updatePageData() {
        // setText skips empty values, so any text already in a view stays when the outlet has none
        // for it.
        setText(ew_director_name, mOutlet.getDirector());
        setText(ew_director_phone, mOutlet.getPhone());
        setText(ew_director_fax, mOutlet.getFax());
        setText(ew_director_email, mOutlet.getEmail());
        setText(ew_manager_name, mOutlet.getMarkManager());
        setText(ew_expert, mOutlet.getPurchManager());
        setText(ew_manager_phone, mOutlet.getMarkManagerPhone());
        setText(ew_accountant_name, mOutlet.getAccountant());
        setText(ew_accountant_phone, mOutlet.getAccountantPhone());
        // A contract number of "-" makes the contract date today before it is displayed.
        if ((mOutlet.getContractNumber() != null)
                && (mOutlet.getContractNumber().equals("-")))
            mOutlet.setJuliandayContractDate(JulianDay.dateToJulianDay(Calendar.getInstance()));
        setText(ew_contract, mOutlet.getContractNumber());
        setTime(mWorkTimeFrom, mOutlet.getJuliandayOpenTime());
        setTime(mWorkTimeTo, mOutlet.getJuliandayCloseTime());
        setTime(mBreakTimeFrom, mOutlet.getJuliandayBreakTimeFrom());
        setTime(mBreakTimeTo, mOutlet.getJuliandayBreakTimeTo());

        // The list is rebuilt on every refresh so the secure helper never sees the same views
        // twice.
        mEditTextList.clear();
        addEditViewsToList(mEditTextList);
        mEditTextSecureHelper.secureEditTexts(mEditTextList);
        // Edit rights are applied only when the sync status is not 9; for status 9 the views keep
        // the enabled state they already had.
        if (mOutlet.getSyncStatus() != 9) {
            // Each enum value is sent to setViewEnabled with its own group's fields; any group
            // name other than the three cases is ignored.
            for (EOutletRequisitesForEdit field : EOutletRequisitesForEdit.values()) {
                switch (field.getGroupName()) {
                    case "Contacts":
                        setViewEnabled(field.getFieldsInGroup("Contacts"));
                        break;
                    case "Contract":
                        setViewEnabled(field.getFieldsInGroup("Contract"));
                        break;
                    case "Mode":
                        setViewEnabled(field.getFieldsInGroup("Mode"));
                        break;
                }
            }
        }
        refreshDate();
    }

    /**
     * A field is enabled only when allowOutletEditing() is true and its requisite maps to true;
     * otherwise it is disabled. The DateToContract flag is stored separately in
     * mIsContractDateToEnabled.
     */
    private void setViewEnabled(EOutletRequisitesForEdit.Field[] fieldsEnam) {
        boolean isOutletEditable = allowOutletEditing();
        for (EOutletRequisitesForEdit.Field field : fieldsEnam) {
            if (!mRequisitesForEdit.containsKey(field.detailName))
                continue;
            View view = mRootLinear.findViewById(field.viewId);
            if (view != null) {
                view.setEnabled(isOutletEditable ? mRequisitesForEdit.get(field.detailName) : false);
                if (field.detailName.equals("DateToContract"))
                    mIsContractDateToEnabled = mRequisitesForEdit.get(field.detailName);
            }
        }
    }

    /**
     * @return value which indicates possibility of outlet editing
     */
    private boolean allowOutletEditing() {
        // Editing needs bit 2 of the outlet edit mode. It also needs the user to own the outlet,
        // or GPS use to be on while the outlet has no stored coordinates. Finally, B_MARS_MODE
        // must be off. For example, edit mode 6 with an owner and MARS mode off gives true.
        return (DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) > 0
                    && (DbMobileModuleUser.isOutletOwner(mOutlet.getOutletId())
                            || (UserPrefs.getObj().USE_GPS.get()
                            && !DbOutletCoordinates.hasCoordinates(mOutlet.getOutletId())))
                    && !Preferences.getObj().B_MARS_MODE.get();
    }

    /**
     * Adds the ten free-text fields, the contract number among them; the time and date fields are
     * left out.
     */
    private void addEditViewsToList(ArrayList<EditText> editTextList) {
        editTextList.add(ew_director_name);
        editTextList.add(ew_director_phone);
        editTextList.add(ew_director_fax);
        editTextList.add(ew_director_email);
        editTextList.add(ew_manager_name);
        editTextList.add(ew_expert);
        editTextList.add(ew_manager_phone);
        editTextList.add(ew_accountant_name);
        editTextList.add(ew_accountant_phone);
        editTextList.add(ew_contract);
    }

    private void setText(EditText textView, String text) {
        if (!TextUtils.isEmpty(text))
            textView.setText(text);
    }

    /**
     * Turns a Julian day into "HH:MM" by taking its distance from the base constant in
     * milliseconds. For example, 2415018.5 + 0.375 gives 0.375 * 86,400,000 = 32,400,000 ms, which
     * is 9 h 0 min, shown as "09:00".
     */
    private void setTime(EditText textView, double timeResult) {
        final double JULIANDA_AT_LEPOCH = 2415018.5; //start is 30dec1899
        long timeValue = Math.round((timeResult - JULIANDA_AT_LEPOCH) * 1000.0 * 86400.0);
        int hour = getHours(timeValue);
        int minute = getMinutes(timeValue);
        textView.setText(String.format(sTIME_FORMAT, hour, minute));
    }

    private void refreshDate() {
        final double timeContract = mOutlet.getJuliandayContractDate();
        // Any contract date of zero or below counts as empty; checkDataAndSave stores -1 when the
        // contract number is blank.
        final boolean isEmpty = timeContract <= 0.0;
        if (isEmpty) {
            mContractDateCalendar.setTimeInMillis(-1L);
        } else {
            mContractDateCalendar.setTime(JulianDay.julianDayToDate(timeContract));
        }
        // Posting to the view runs the update on the UI thread after pending view work, so it also
        // works when called before layout.
        dt_date.post(() -> {
            // A positive time shows the formatted date, exactly zero shows the dotted placeholder,
            // and a negative time, such as the -1 set above, shows "---".
            if (mContractDateCalendar.getTimeInMillis() > 0) {
                dt_date.setText(DateFormat.format(DATE_FORMAT, mContractDateCalendar));
            } else if (mContractDateCalendar.getTimeInMillis() == 0) {
                dt_date.setText("--.--.----");
            } else {
                dt_date.setText("---");
            }
            // When editing is allowed, the date picker is enabled only if a date exists and the
            // third CONTRACT field's requisite is true. A missing requisite counts as false.
            if (allowOutletEditing()) {
                Boolean enable = mRequisitesForEdit.get(EOutletRequisitesForEdit.CONTRACT.getField(2).detailName);
                dt_date.setEnabled(!isEmpty && enable != null && enable);
            }
        });
    }

    @Override
    protected void disableViews() {
        // The base class disables views only when the edit mode has neither bit 2 nor bit 4 set;
        // for example, mode 4 keeps the views as they are.
        int editMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
        if ((editMode & 2) == 0 && (editMode & 4) == 0)
            super.disableViews();
    }

    @Override
    protected void setupListeners() {
        ew_director_name.addTextChangedListener(this);
        ew_director_phone.addTextChangedListener(this);
        ew_director_fax.addTextChangedListener(this);
        ew_director_email.addTextChangedListener(this);
        ew_manager_name.addTextChangedListener(this);
        ew_expert.addTextChangedListener(this);
        ew_manager_phone.addTextChangedListener(this);
        ew_accountant_name.addTextChangedListener(this);
        ew_accountant_phone.addTextChangedListener(this);
        ew_contract.addTextChangedListener(this);
        // With TYPE_NULL no keyboard opens, so the time and date fields change only through the
        // pickers below.
        mWorkTimeFrom.setInputType(InputType.TYPE_NULL);
        mWorkTimeTo.setInputType(InputType.TYPE_NULL);
        mBreakTimeFrom.setInputType(InputType.TYPE_NULL);
        mBreakTimeTo.setInputType(InputType.TYPE_NULL);
        // Click and focus both open the picker; showTimePickerDialog reuses a dialog already added
        // under its tag, so a tap that does both does not stack two dialogs.
        mTimePickerClickListener = v -> {
            if (v instanceof EditText) {
                showTimePickerDialog((EditText) v);
            }
        };
        mWorkTimeFrom.setOnClickListener(mTimePickerClickListener);
        mWorkTimeTo.setOnClickListener(mTimePickerClickListener);
        mBreakTimeFrom.setOnClickListener(mTimePickerClickListener);
        mBreakTimeTo.setOnClickListener(mTimePickerClickListener);
        View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
            if (hasFocus) {
                if (v instanceof EditText) {
                    showTimePickerDialog((EditText) v);
                }
            }
        };
        mWorkTimeFrom.setOnFocusChangeListener(focusChangeListener);
        mWorkTimeTo.setOnFocusChangeListener(focusChangeListener);
        mBreakTimeFrom.setOnFocusChangeListener(focusChangeListener);
        mBreakTimeTo.setOnFocusChangeListener(focusChangeListener);
        dt_date.setInputType(InputType.TYPE_NULL);
        dt_date.setOnClickListener(v -> {
            showDatePickerDialog();
        });
        dt_date.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                showDatePickerDialog();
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

    @Override
    public boolean validateData() {
        // Checks the values already stored on the outlet rather than the views; the contract
        // number is not required.
        return mOutlet.getDirector().length() != 0
                && mOutlet.getPhone().length() != 0
                && mOutlet.getFax().length() != 0
                && mOutlet.getEmail().length() != 0
                && mOutlet.getMarkManager().length() != 0
                && mOutlet.getPurchManager().length() != 0
                && mOutlet.getMarkManagerPhone().length() != 0
                && mOutlet.getAccountant().length() != 0
                && mOutlet.getAccountantPhone().length() != 0;
    }

    private void showTimePickerDialog(EditText field) {
        final String timeValue = field.getText().toString();
        // Only text of the form "H:M" opens a picker; a field with any other text is left without
        // a dialog. A part that is not a number makes Integer.valueOf throw NumberFormatException.
        String[] arr = timeValue.split(":");
        if (arr.length != 2)
            return;
        int hour = Integer.valueOf(arr[0]);
        int minute = Integer.valueOf(arr[1]);

        mTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mTimeCalendar.set(Calendar.MINUTE, minute);

        // When Commons.hasHoneycomb() is false, the DateTimeDialog path is used; otherwise the
        // fragment-based TimePickerDialog is used.
        if (!Commons.hasHoneycomb()) {
            mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.ShortTime, mTimeCalendar, calendar -> {
                Time tempTime = new Time();
                tempTime.set(mTimeCalendar.getTimeInMillis());
                tempTime.hour = calendar.get(Calendar.HOUR_OF_DAY);
                tempTime.minute = calendar.get(Calendar.MINUTE);
                // Keeps the date of mTimeCalendar, replaces only hour and minute, and normalizes
                // the result back to millis.
                mTimeCalendar.setTimeInMillis(tempTime.normalize(true));
                field.setText(String.format(sTIME_FORMAT, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
                checkDataAndSave();
            });

            mDateTimeDialog.show();
        } else {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            mTimePickerDialog = (TimePickerDialog) fm.findFragmentByTag(OutletPagerActivity.DIALOG_TIME_PICKER);
            // A new dialog is created only when none is added under the tag. Its listener captures
            // this particular field, so the picked time goes back to the field that opened it.
            if (mTimePickerDialog == null) {
                mTimePickerDialog = TimePickerDialog.newInstance((view, hourOfDay, minute1) -> {
                    field.setText(String.format(sTIME_FORMAT, hourOfDay, minute1));
                    checkDataAndSave();
                }, mTimeCalendar.get(Calendar.HOUR_OF_DAY), mTimeCalendar.get(Calendar.MINUTE));
                // Flushes pending transactions so the tag lookup above reflects any dialog still
                // being added or removed.
                fm.executePendingTransactions();
                mTimePickerDialog.show(fm, OutletPagerActivity.DIALOG_TIME_PICKER);
            }
        }
    }

    private void showDatePickerDialog() {
        if (!Commons.hasHoneycomb()) {
            // Returns early so a second click or focus does not open another dialog while one is
            // on screen.
            if (mDateTimeDialog != null && mDateTimeDialog.isShowing())
                return;
            mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mContractDateCalendar, calendar -> {
                Time tempTime = new Time();
                tempTime.set(mContractDateCalendar.getTimeInMillis());
                tempTime.year = calendar.get(Calendar.YEAR);
                tempTime.month = calendar.get(Calendar.MONTH);
                tempTime.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                mContractDateCalendar.setTimeInMillis(tempTime.normalize(true));
                checkDataAndSave();
            });
            mDateTimeDialog.show();
        } else {
            // The date picker is created once and reused. Its starting date is the contract date
            // at the moment of first creation; later opens do not reseed it.
            if (mDatePickerDialog == null) {
                mDatePickerDialog = DatePickerDialog.newInstance(
                        mContractDateCalendar.get(Calendar.YEAR),
                        mContractDateCalendar.get(Calendar.MONTH),
                        mContractDateCalendar.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(this);
            }
            mDatePickerDialog.setYearRange(1900, 2100);
            getActivity().getSupportFragmentManager().executePendingTransactions();
            // Shows the dialog only if it is not already added, since click and focus can both
            // call this method.
            if (!mDatePickerDialog.isAdded())
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Returns false for an empty field and posts an error label onto it; a filled field has its
     * error cleared. The view changes are posted so they run on the UI thread after the current
     * event.
     */
    private boolean isEditTextFilled(EditText textView) {
        boolean isTextOk;
        if (TextUtils.isEmpty(textView.getText())) {
            isTextOk = false;
            textView.post(() -> {
                textView.setError(getString(R.string.label_outlet_parameter_empty));
                if (textView.isFocused())
                    textView.requestFocus();
            });

        } else {
            isTextOk = true;
            textView.post(() -> textView.setError(null));
        }
        return isTextOk;
    }

    /**
     * Checks nine required fields with no early exit, so every empty one is marked at once. The
     * contract number is optional and not in this list.
     */
    private boolean isTextDataValid() {
        List<EditText> editTextList = new ArrayList<EditText>();
        editTextList.add(ew_director_name);
        editTextList.add(ew_director_phone);
        editTextList.add(ew_director_fax);
        editTextList.add(ew_director_email);
        editTextList.add(ew_manager_name);
        editTextList.add(ew_expert);
        editTextList.add(ew_manager_phone);
        editTextList.add(ew_accountant_name);
        editTextList.add(ew_accountant_phone);

        boolean isDataOk = true;
        for (EditText editText : editTextList) {
            if (!isEditTextFilled(editText)) {
                isDataOk = false;
            }
        }
        return isDataOk;
    }

    private void checkDataAndSave() {
        // Nothing is written to the outlet while any required field is empty, and this includes
        // the contract date and the times.
        if (!isTextDataValid())
            return;

        mOutlet.setDirector(ew_director_name.getText().toString());
        mOutlet.setPhone(ew_director_phone.getText().toString());
        mOutlet.setFax(ew_director_fax.getText().toString());
        mOutlet.setEmail(ew_director_email.getText().toString());
        mOutlet.setMarkManager(ew_manager_name.getText().toString());
        mOutlet.setPurchManager(ew_expert.getText().toString());
        mOutlet.setMarkManagerPhone(ew_manager_phone.getText().toString());
        mOutlet.setAccountant(ew_accountant_name.getText().toString());
        mOutlet.setAccountantPhone(ew_accountant_phone.getText().toString());
        String contractNumber = ew_contract.getText().toString();
        mOutlet.setContractNumber(contractNumber);
        // A non-blank contract number keeps the picked date, or takes today's date if none is set.
        // A blank number stores -1, which refreshDate then shows as "---".
        if (contractNumber.length() > 0) {
            if (mContractDateCalendar.getTimeInMillis() > 0) {
                mOutlet.setJuliandayContractDate(JulianDay.dateToJulianDay(mContractDateCalendar));
            } else {
                mOutlet.setJuliandayContractDate(JulianDay.dateToJulianDay(Calendar.getInstance()));
            }
        } else {
            mOutlet.setJuliandayContractDate(-1);
        }
        // Refreshes the date view from the value just stored, so the shown date matches the
        // outlet.
        refreshDate();
        mOutlet.setJuliandayOpenTime(convertToJulianday(getTimeFromEditText(mWorkTimeFrom)));
        mOutlet.setJuliandayCloseTime(convertToJulianday(getTimeFromEditText(mWorkTimeTo)));
        mOutlet.setJuliandayBreakTimeFrom(convertToJulianday(getTimeFromEditText(mBreakTimeFrom)));
        mOutlet.setJuliandayBreakTimeTo(convertToJulianday(getTimeFromEditText(mBreakTimeTo)));
        mOutlet.save();
    }

    /**
     * Inverse of setTime: for example, 34,200,000 ms / 1000 / 86400 = 0.395833 days, plus the base
     * constant, gives the stored Julian day.
     */
    public double convertToJulianday(long timeResult) {
        final double JULIANDA_AT_LEPOCH = 2415018.5; //start is 30dec1899
        return (timeResult / 1000.0 / 86400.0) + JULIANDA_AT_LEPOCH;
    }

    /**
     * For "09:30" this returns 3,600,000 * 9 + 60,000 * 30 = 34,200,000 ms. Text not split into
     * exactly two parts gives 0, which stores the base Julian day.
     */
    long getTimeFromEditText(EditText editText) {
        String timeValue = editText.getText().toString();
        String[] timeArr = timeValue.split(":");
        if (timeArr.length == 2) {
            int hour = Integer.valueOf(timeArr[0]);
            int min = Integer.valueOf(timeArr[1]);
            return 60 * 60 * 1000 * hour + 60 * 1000 * min;
        }
        return 0;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Cancelling and recreating the timer restarts the one-second wait on each change, so only
        // the last change in a burst triggers a save.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, so the save itself is handed to
                // the UI thread.
                mMainHandler.post(() -> {
                    // Skips the save if the fragment has been detached since the change, because
                    // the views and getString would no longer be usable.
                    if (isAdded())
                        checkDataAndSave();
                });
            }
        }, DELAY_MILLI_SECONDS);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Copies the current calendar time into a Time and replaces only year, month and day, so
        // the time of day already in the calendar is kept.
        Time time = new Time();
        time.set(mContractDateCalendar.getTimeInMillis());
        time.year = year;
        time.month = monthOfYear;
        time.monthDay = dayOfMonth;
        // normalize(true) fixes out-of-range values and returns the millis, which become the new
        // contract date before the save.
        mContractDateCalendar.setTimeInMillis(time.normalize(true));
        checkDataAndSave();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending debounced save so it cannot run after the fragment is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public Integer getFragmentName() {
        // Returns the string resource id used as this page's caption.
        return R.string.label_outlet_contacts_caption;
    }
}
