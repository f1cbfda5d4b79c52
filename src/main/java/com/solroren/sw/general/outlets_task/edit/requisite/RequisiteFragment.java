/*
 * Shows and edits the requisites of one outlet task template (title, description, dates, status,
 * type, planned amount and execution obligation) and writes each change at once through
 * DbOutletTaskRequisite.saveField. The template id comes from the activity intent on first
 * creation and from the saved bundle afterwards. onCreateView builds the spinners before initData
 * fills the widgets from the stored model, and the text watchers and selection listeners are
 * attached only between onResume and onPause. Date buttons open one shared picker whose result
 * onDateSet clamps and stores as a Julian day. In end-date-only mode most inputs are disabled and
 * only the end date stays editable.
 */
package com.solroren.sw.general.outlets_task.edit.requisite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTaskTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.ui.toolbar.UIUtils;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;
import com.solroren.sw.general.outlets_task.edit.ETaskStatus;
import com.solroren.sw.general.outlets_task.edit.objects.ObjectsActivity;
import com.solroren.sw.general.outlets_task.edit.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.ExecutionObligationAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequisiteFragment extends SWFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {

    /**
     * Bundle key under which the template id survives recreation.
     */
    private static String BUNDLE_KEY_TASK_ID = "BUNDLE_KEY_TASK_ID";
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String BUNDLE_EDIT_ONLY_END_DATE = "BUNDLE_EDIT_ONLY_END_DATE";
    /**
     * Request code for the object picker; onActivityResult only acts on results carrying this code
     * with RESULT_OK.
     */
    private static final int GET_OBJECT_REQUEST = 1;

    /**
     * Id of the template being edited; every saveField call writes to the row with this id.
     */
    private String mOutletTaskTemplateId;
    private EditText mTitle;
    private CheckedTextView mDayIndicator;
    private TextView mTaskAuthor;
    private TextView mSourceTextView;
    private TextView mOrgStructureTextView;
    private EditText mDescription;
    private EditText mPlanedIndicator;
    private Spinner mTypeTaskSpinner;
    private Spinner mStatusSpinner;
    private Spinner mExecutionObligation;

    private Button mDateButton;
    private Button mDateFromButton;
    private Button mDateToButton;
    private DatePickerDialog mDatePickerDialog;
    /**
     * View id of the date button that opened the picker, or 0 after a click on any other unhandled
     * view; onDateSet uses it to decide which date and field to update.
     */
    private int mCurrentDateData;
    private Calendar mDate;
    private Calendar mDateFrom;
    private Calendar mDateTo;
    /**
     * Read once when the fragment object is built; it decides whether the objects button is shown,
     * whether the "necessarily" obligation is offered and whether end-date-only mode is checked at
     * all.
     */
    private boolean mIsSupervisorMode = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
    /**
     * True when only the end date may change; outside supervisor mode it stays false on first
     * creation.
     */
    private boolean mEditOnlyEndDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read only on first creation; on recreation both the id and the mode flag
        // come from the bundle written by onSaveInstanceState, so the database check is not
        // repeated.
        if (savedInstanceState == null) {
            mOutletTaskTemplateId = getActivity().getIntent().getStringExtra("TAG_OUTLET_TASK_TEMPLATE_ID");
            if (mIsSupervisorMode)
                mEditOnlyEndDate = DbTaskDetail.canEitOnlyEndDate(mOutletTaskTemplateId, -1L);
        } else {
            mOutletTaskTemplateId = savedInstanceState.getString(BUNDLE_KEY_TASK_ID);
            mEditOnlyEndDate = savedInstanceState.getBoolean(BUNDLE_EDIT_ONLY_END_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.svm_outlet_task_requisite_frg, container, false);

        mTitle = (EditText) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_title);
        mDescription = (EditText) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_description);
        mDayIndicator = (CheckedTextView) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_task_indicator_day);
        mPlanedIndicator = (EditText) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_task_plan_indicator);
        mTaskAuthor = (TextView) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_task_author);

        mDateButton = (Button) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_date);
        mDateFromButton = (Button) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_date_from);
        mDateToButton = (Button) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_date_to);
        mStatusSpinner = (Spinner) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_status);
        mStatusSpinner.setOnTouchListener(onTouchListener);

        mSourceTextView = (TextView) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_source_lvl_task);
        mOrgStructureTextView = (TextView) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_orgstructure_lvl);
        mTypeTaskSpinner = (Spinner) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_task_type);
        mTypeTaskSpinner.setOnTouchListener(onTouchListener);
        mExecutionObligation = (Spinner) returnView.findViewById(R.id.svm_outlet_task_requisite_frg_execution_obligation);
        View contentIndicator = returnView.findViewById(R.id.svm_outlet_task_requisite_content_indicator);
        // In end-date-only mode the content indicator is disabled and gets no click listener at
        // all, while the objects view below keeps its listener but is disabled.
        contentIndicator.setEnabled(!mEditOnlyEndDate);
        contentIndicator.setOnClickListener(mEditOnlyEndDate ? null : this);
        View objects = returnView.findViewById(R.id.svm_outlet_task_requisite_frg_objects);
        objects.setEnabled(!mEditOnlyEndDate);
        objects.setOnClickListener(this);
        objects.setVisibility(mIsSupervisorMode ? View.VISIBLE : View.GONE);

        // Spinner adapters must exist before initData, which selects the stored status, type and
        // obligation by looking up positions in these adapters.
        initSpinners();

        // A task-type cursor with no rows hides the whole type area instead of showing an empty
        // spinner.
        if (mTypeTaskSpinner.getCount() <= 0) {
            returnView.findViewById(R.id.svm_outlet_task_requisite_frg_task_type_area).setVisibility(View.GONE);
        }

        // initData sets texts and selections before onResume attaches the watchers, so filling the
        // form does not write the same values back through saveField.
        initData();

        return returnView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page view is logged each time this page becomes visible to the user, not once per
        // creation.
        if (isVisibleToUser){
            Logger.log(Event.TaskCreateEditViewPageRequisite, Activity.Open);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners live only while resumed; edits made programmatically while paused are not
        // picked up by the watchers.
        registerListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == GET_OBJECT_REQUEST) {
            ArrayList<String> objects = data.getStringArrayListExtra("EXTRAS_SELECTED_OBJECT");
            // When the description has focus the insert range runs from selection start to
            // selection end, so selected text is replaced; without focus both ends are the
            // selection end and the objects are inserted there.
            int cursorPosition = mDescription.isFocused() ? mDescription.getSelectionStart() : mDescription.getSelectionEnd();

            if (objects.size() != 0) {
                mDescription.requestFocus();

                StringBuffer outputObjects = new StringBuffer();
                for (String object : objects) {
                    // Each object becomes its own indented italic line. For objects "A" and "B"
                    // the markup is
                    // "<br>&nbsp;&nbsp;&nbsp;<i>A</i><br>&nbsp;&nbsp;&nbsp;<i>B</i><br>".
                    outputObjects.append("<br>&nbsp;&nbsp;&nbsp;<i>" + object + "</i>");
                }
                // The closing break leaves the cursor on a fresh line after the last inserted
                // object.
                outputObjects.append("<br>");

                Spanned htmlSpanned = Html.fromHtml(outputObjects.toString());
                Editable editable = mDescription.getText();
                editable.replace(cursorPosition, mDescription.getSelectionEnd(), htmlSpanned);
                // The cursor moves past the inserted text; with "A" and "B" inserted at position 5
                // the new position is 5 plus the length of the spanned text.
                mDescription.setSelection(cursorPosition + htmlSpanned.length());

                // The description is saved here directly as HTML with paragraph tags stripped and
                // wrapped in an html element; the description watcher also strips underline tags,
                // which this path keeps.
                String output = "<html>" + Html.toHtml(mDescription.getText()).replace("<p>", "").replace("<p dir=\"ltr\">", "")
                        .replace("</p>", "") + "</html>";

                DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "Description", output);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with the bundle reads in onCreate; both keys must stay in sync with those reads.
        outState.putString(BUNDLE_KEY_TASK_ID, mOutletTaskTemplateId);
        outState.putBoolean(BUNDLE_EDIT_ONLY_END_DATE, mEditOnlyEndDate);
    }

    @Override
    public void onClick(View v) {
        // Date buttons record which date is being edited before opening the picker, because the
        // picker reports back only year, month and day.
        switch (v.getId()) {
            case R.id.svm_outlet_task_requisite_frg_date:
                mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date;
                showDatePickerDialog(mDate);
                break;
            case R.id.svm_outlet_task_requisite_frg_date_from:
                mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date_from;
                showDatePickerDialog(mDateFrom);
                break;
            case R.id.svm_outlet_task_requisite_frg_date_to:
                mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date_to;
                showDatePickerDialog(mDateTo);
                break;
            case R.id.svm_outlet_task_requisite_frg_objects:
                Logger.log(Event.TaskCreateEditViewPageRequisite, Activity.Click);
                startActivityForResult(new Intent(getActivity(), ObjectsActivity.class), GET_OBJECT_REQUEST);
                break;
            // Opens the content screen for this template, passing a single entity argument limited
            // to the outlet task content type.
            case R.id.svm_outlet_task_requisite_content_indicator:
                //open content screen;
                EntityArg tasksArguments[] = new EntityArg[]{
                        new EntityArg(1,
                                mOutletTaskTemplateId,
                                new Integer[]{ContentTypes.OutletTaskContent.getValue()})
                };
                Intent intent = new Intent(getActivity(), ContentActivity.class);
                intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", tasksArguments);
                intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME_RES", R.string.label_task_photo);
                startActivity(intent);
                break;
            // Any other view clears the remembered date target.
            default:
                mCurrentDateData = 0;
        }
    }

    /**
     * Receives the picked date, applies per-field limits, updates the button text and saves the
     * result as a Julian day string. Calendar fields are set with the picker's month unchanged,
     * matching the Calendar month passed in by showDatePickerDialog.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        TextView dataView = null;
        Calendar data = null;
        // Today with the time set to 00:00:00, used as the lower bound for creation and start
        // dates.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        String currentField = null;
        switch (mCurrentDateData) {
            case R.id.svm_outlet_task_requisite_frg_date:
                mDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                // A creation date before today is raised to today; picking the 5th when today is
                // the 10th stores the 10th.
                if (currentDate.getTimeInMillis() > mDate.getTimeInMillis()) {
                    mDate.set(currentDate.get(Calendar.YEAR),
                            currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                }
                dataView = mDateButton;
                data = mDate;
                currentField = "CreationDate";
                break;
            case R.id.svm_outlet_task_requisite_frg_date_from:
                mDateFrom.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                // Start dates before today are raised to today in the same way.
                if (currentDate.getTimeInMillis() > mDateFrom.getTimeInMillis()) {
                    mDateFrom.set(currentDate.get(Calendar.YEAR),
                            currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                }
                dataView = mDateFromButton;
                data = mDateFrom;
                // With the one-day flag on, the end date follows the start date to the same day at
                // 00:00:00 and is saved at once, so the later comparison finds start and end
                // equal.
                if (mDayIndicator.isChecked()) {
                    mDateTo.set(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    setDate(mDateToButton, data.getTimeInMillis());
                    DbOutletTaskRequisite.saveField(
                            mOutletTaskTemplateId, "EndDate", Double.toString(JulianDay.dateToJulianDay(data)));
                }

                // A start date after the end date is pulled back to the end date's day; start on
                // the 20th with end on the 15th stores the 15th as start.
                if (mDateFrom.getTimeInMillis() > mDateTo.getTimeInMillis()) {
                    data = mDateTo;
                    mDateFrom.set(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    data = mDateFrom;
                }

                currentField = "StartDate";
                break;
            case R.id.svm_outlet_task_requisite_frg_date_to:
                // Previous end date, kept for the end-date-only limit below.
                long lastEndDate = mDateTo.getTimeInMillis();
                mDateTo.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                dataView = mDateToButton;
                data = mDateTo;
                // In end-date-only mode the end date cannot move before the later of the previous
                // end date and the current moment; picking an earlier day replaces it with that
                // instant, including its time of day.
                if (mEditOnlyEndDate) {
                    long newEndDate = Math.max(lastEndDate, System.currentTimeMillis());
                    if (newEndDate > mDateTo.getTimeInMillis()) {
                        mDateTo.setTimeInMillis(newEndDate);
                    }
                } else if (mDateFrom.getTimeInMillis() > mDateTo.getTimeInMillis()) {
                    data = mDateFrom;
                    mDateTo.set(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                }
                currentField = "EndDate";
                break;
        }

        if (dataView != null && data != null)
            setDate(dataView, data.getTimeInMillis());

        // The chosen field gets the final date after all clamping, as a Julian day converted to a
        // decimal string.
        DbOutletTaskRequisite.saveField(
                mOutletTaskTemplateId, currentField, Double.toString(JulianDay.dateToJulianDay(data)));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        switch (adapterView.getId()) {
            case R.id.svm_outlet_task_requisite_frg_status:
                // The creation date button is enabled only while the selected status id equals the
                // Draft status value.
                mDateButton.setEnabled(id == ETaskStatus.Draft.getValue());
                DbOutletTaskRequisite.saveField(
                        mOutletTaskTemplateId, "Status",
                        ((SpinnerItemModel) adapterView.getAdapter().getItem(position)).mId);
                break;
            case R.id.svm_outlet_task_requisite_frg_task_type:
                DbOutletTaskRequisite.saveField(
                        mOutletTaskTemplateId, "TaskType_ID",
                        id == 0L ? null : ((SpinnerItemModel) adapterView.getAdapter().getItem(position)).mId);
                break;
            case R.id.svm_outlet_task_requisite_frg_execution_obligation:
                DbOutletTaskRequisite.saveField(
                        mOutletTaskTemplateId, "ExecutionObligation",
                        Long.toString(((ExecutionObligationModel) adapterView.getAdapter().getItem(position)).mValue));
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_task_requisite;
    }

    public boolean canSave() {
        // Decides only from DbOutletTaskRequisite; no widget state is read here.
        return DbOutletTaskRequisite.canSave();
    }

    /**
     * Marks the title when it is empty and focuses it; after 3000 ms both title and description
     * errors are cleared on the handler of the calling thread.
     */
    public void setError() {

        String hint = getString(R.string.label_outlet_task_requisite_required_field);

        if (TextUtils.isEmpty(mTitle.getText().toString())) {
            mTitle.setError(hint);
            mTitle.requestFocus();
        }

        Handler h = new Handler();
        h.postDelayed(() -> {
            mTitle.setError(null);
            mDescription.setError(null);
        }, 3000L);
    }

    public void save(boolean fromList) {
        DbOutletTaskRequisite.save(fromList);
    }

    public void cancel() {
        DbOutletTaskRequisite.cancel();
    }

    /**
     * Hides the keyboard when a spinner is touched; returning false lets the spinner still handle
     * the touch and open.
     */
    private View.OnTouchListener onTouchListener = (v, event) -> {
        UIUtils.hideKeyboard(getActivity());
        return false;
    };

    private TextWatcher mDescriptionTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Each edit rewrites the whole description as HTML, with paragraph and underline tags
            // stripped and the rest wrapped in an html element.
            String output = "<html>" + Html.toHtml(mDescription.getText()).replace("<p>", "")
                    .replace("<p dir=\"ltr\">", "").replace("</p>", "").replace("<u>", "").replace("</u>", "") + "</html>";
            DbOutletTaskRequisite.saveField(
                    mOutletTaskTemplateId, "Description", output);
        }
    };

    /**
     * Keeps the planned amount numeric: the text is saved when it is empty or matches the pattern,
     * otherwise the previous text is restored.
     */
    private TextWatcher mPlanetIndicatorWatcher = new TextWatcher() {
        // Text as it was just before the current change, used for rollback.
        private String outText = null;
        // Accepts 1 to 10 digits, optionally followed by a point and at most two digits; "12",
        // "12." and "12.34" match, while "12.345" and ".5" do not.
        final Pattern pattern = Pattern.compile("^\\d{1,10}?(\\.\\d{0,2})?$");

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            outText = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            pattern.matcher(charSequence).matches();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String message = mPlanedIndicator.getText().toString();
            Matcher matcher = pattern.matcher(message);
            if (matcher.matches() || TextUtils.isEmpty(message)) {
                DbOutletTaskRequisite.saveField(
                        mOutletTaskTemplateId, "PlannedAmount", TextUtils.isEmpty(message) ? null : message);

            } else {
                // restore the last valid value
                Matcher outTextMatcher = pattern.matcher(outText);
                // Typing "5" after "12.34" gives "12.345", which fails, so "12.34" is restored; if
                // the earlier text was also invalid the field is cleared. setText fires this
                // watcher again, and that pass saves the restored valid or empty value.
                outText = outTextMatcher.matches() ? outText : "";
                mPlanedIndicator.setText(outText);
            }
        }
    };

    private TextWatcher mTitleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Saves the full title on every change, including an empty one.
            DbOutletTaskRequisite.saveField(
                    mOutletTaskTemplateId, "Name", mTitle.getText().toString());
        }
    };

    private void registerListeners() {
        mTitle.addTextChangedListener(mTitleWatcher);
        mDescription.addTextChangedListener(mDescriptionTextChangedListener);
        mStatusSpinner.setOnItemSelectedListener(this);
        // Toggles the one-day flag by hand; while it is on the end date button is disabled.
        mDayIndicator.setOnClickListener(v -> {
            boolean value = !mDayIndicator.isChecked();
            mDateToButton.setEnabled(!value);
            mDayIndicator.setChecked(value);
            if (value) {
                // Turning the flag on moves the end date to the start date's day at 23:59:59 and
                // saves it; turning it off leaves the end date as it is and only saves the flag.
                mDateTo.set(mDateFrom.get(Calendar.YEAR), mDateFrom.get(Calendar.MONTH),
                        mDateFrom.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                setDate(mDateToButton, mDateTo.getTimeInMillis());
                DbOutletTaskRequisite.saveField(
                        mOutletTaskTemplateId, "EndDate", Double.toString(JulianDay.dateToJulianDay(mDateTo)));
            }
            DbOutletTaskRequisite.saveField(
                    mOutletTaskTemplateId, "CurrentDayTask", value ? "1" : "0");
        });

        mPlanedIndicator.addTextChangedListener(mPlanetIndicatorWatcher);

        mTypeTaskSpinner.setOnItemSelectedListener(this);
        mExecutionObligation.setOnItemSelectedListener(this);
    }

    /**
     * Mirrors registerListeners one for one, so no save runs while the fragment is paused.
     */
    private void unregisterListeners() {
        mTitle.removeTextChangedListener(mTitleWatcher);
        mDescription.removeTextChangedListener(mDescriptionTextChangedListener);
        mStatusSpinner.setOnItemSelectedListener(null);
        mDayIndicator.setOnClickListener(null);
        mPlanedIndicator.removeTextChangedListener(mPlanetIndicatorWatcher);
        mTypeTaskSpinner.setOnItemSelectedListener(null);
        mExecutionObligation.setOnItemSelectedListener(null);
    }

    private void initSpinners() {
        DbCollectionSpinnerAdapter statusSpinnerAdapter = new DbCollectionSpinnerAdapter(getActivity(),
                DbOutletTaskRequisite.getStatusListCursor(), false);
        mStatusSpinner.setAdapter(statusSpinnerAdapter);
        // Status is locked in the SalesWorks mode and in end-date-only mode.
        mStatusSpinner.setEnabled(Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks && !mEditOnlyEndDate);

        DbCollectionSpinnerAdapter taskTypeSpinnerAdapter = new DbCollectionSpinnerAdapter(getActivity(),
                DbOutletTaskRequisite.getTypeTaskListCursor(), false);
        mTypeTaskSpinner.setAdapter(taskTypeSpinnerAdapter);
        mTypeTaskSpinner.setEnabled(!mEditOnlyEndDate);

        ExecutionObligationAdapter executionObligationAdapter = new ExecutionObligationAdapter(getActivity());
        // Obligation values are 0, 1 and 2, but value 1 is added only in supervisor mode, so
        // positions differ between modes; initData selects by value through the adapter for that
        // reason.
        executionObligationAdapter.add(new ExecutionObligationModel(0, R.string.label_outlet_task_execution_obligation_not_recommended));
        if (mIsSupervisorMode) {
            executionObligationAdapter.add(new ExecutionObligationModel(1, R.string.label_outlet_task_execution_obligation_necessarily));
        }
        executionObligationAdapter.add(new ExecutionObligationModel(2, R.string.label_outlet_task_execution_obligation_recommended));
        mExecutionObligation.setAdapter(executionObligationAdapter);
        mExecutionObligation.setEnabled(!mEditOnlyEndDate);
    }

    private void showDatePickerDialog(Calendar calendar) {
        // One dialog instance is reused for all three date buttons; each call re-initializes it
        // with the date of the calendar passed in.
        if (mDatePickerDialog == null) {
            mDatePickerDialog = new DatePickerDialog();
        }

        mDatePickerDialog.initialize(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.setOnDateSetListener(this);
        mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    private void setDate(TextView dateView, long date) {
        // The button text shows the abbreviated weekday, the date with abbreviated month, and the
        // year, in the device locale.
        DateUtils.formatDateTime(getActivity(), date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        dateView.setText(DateUtils.formatDateTime(getActivity(), date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
    }

    /**
     * Fills every widget from the stored model when it exists; the three date calendars and the
     * date button click listeners are assigned only here.
     */
    private void initData() {
        OutletTaskTemplateModel outletTaskTemplateModel = DbOutletTaskRequisite.getOutletTaskTemplateModel(mOutletTaskTemplateId);
        if (outletTaskTemplateModel != null) {
            mTitle.setText(outletTaskTemplateModel.mTitle);
            mDescription.setText(Html.fromHtml(outletTaskTemplateModel.mDescription));

            mDate = doubleToCalendar(outletTaskTemplateModel.mTaskDate);
            setDate(mDateButton, mDate.getTimeInMillis());
            mDateButton.setOnClickListener(this);

            mDateFrom = doubleToCalendar(outletTaskTemplateModel.mStartDate);
            setDate(mDateFromButton, mDateFrom.getTimeInMillis());
            mDateFromButton.setOnClickListener(this);

            mDateTo = doubleToCalendar(outletTaskTemplateModel.mEndDate);
            setDate(mDateToButton, mDateTo.getTimeInMillis());
            mDateToButton.setOnClickListener(this);
            // With the one-day flag stored as set, the end date button starts disabled, matching
            // the toggle in registerListeners.
            mDateToButton.setEnabled(!outletTaskTemplateModel.mDayIndicator);

            // Status and type are selected by matching their stored ids, converted to strings,
            // against the adapter rows.
            mStatusSpinner.setSelection(((DbCollectionSpinnerAdapter)
                    mStatusSpinner.getAdapter()).getItemPositionByID(String.valueOf(outletTaskTemplateModel.mStatus)));

            mDayIndicator.setChecked(outletTaskTemplateModel.mDayIndicator);
            mPlanedIndicator.setText(outletTaskTemplateModel.mPlannedAmount);
            mSourceTextView.setText(outletTaskTemplateModel.mTaskSource);

            mTypeTaskSpinner.setSelection(((DbCollectionSpinnerAdapter)
                    mTypeTaskSpinner.getAdapter()).getItemPositionByID(String.valueOf(outletTaskTemplateModel.mTaskType)));

            mExecutionObligation.setSelection(((ExecutionObligationAdapter) mExecutionObligation.getAdapter())
                    .getItemIndex(outletTaskTemplateModel.mExecutionObligation));
            mTaskAuthor.setText(outletTaskTemplateModel.mAuthor);
            mOrgStructureTextView.setText(outletTaskTemplateModel.mOrgStrLvl);

            // End-date-only mode disables the text inputs, the creation and start date buttons and
            // the day flag, leaving the end date button enabled unless the day flag disabled it
            // above.
            if (mEditOnlyEndDate) {
                mTitle.setEnabled(false);
                mDescription.setEnabled(false);
                mDateButton.setEnabled(false);
                mDateFromButton.setEnabled(false);
                mDayIndicator.setEnabled(false);
                mPlanedIndicator.setEnabled(false);
            }
        }
    }

    /**
     * Converts a stored Julian day value into a Gregorian calendar through JulianDay, so every
     * date field reads and writes in the same format.
     */
    private Calendar doubleToCalendar(double value) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(JulianDay.julianDayToDate(value));
        return calendar;
    }
}
