/*
 * Edit screen for a single calendar event: it builds or restores an EventModel, binds it to the
 * title, category and type, colour, date and time, recurrence, reminder, item and org-structure
 * views, and writes it back on save. onCreate fills the model either from saved state through
 * loadEvent(Bundle) or from the launching intent through initEvent. onCreateView and
 * onActivityCreated wire the views and reattach listeners to dialogs the FragmentManager restored,
 * and onResume refreshes every section. Edits meet in the shared mEventModel and the
 * mStartTime/mEndTime calendars; prepareForSave copies the form back, canSave validates it, and
 * performSaveEvent stores it through DbEvent, going through a loader when the event recurs.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.Loader;

import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategoryItem;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.dbProviders.mainDb.supervisor.calendar.OrgStructureName;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.corelib.widget.colorpicker.ColorPickerDialog;
import com.solroren.sw.corelib.widget.colorpicker.OnColorSelectedListener;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.corelib.widget.datetimepicker.time.RadialPickerLayout;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventByOrgStructure;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.db.DbHelper;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.OrgStructure.EventByOrgStructureActivity;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.EventJoinsHelper;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.periodic.RecurrenceStringHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.creator.LoaderCallbackWrapper;
import com.solroren.sw.supervisor.calendar.event.periodic.dialogs.RecurrenceDialogFragment;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbHelper;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;
import com.solroren.sw.supervisor.calendar.event.reminder.dialog.ReminderDialogFinishListener;
import com.solroren.sw.supervisor.calendar.event.reminder.dialog.ReminderDialogFragment;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderModel;
import com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the listener interfaces of every dialog it opens (colour, reminder, category and
 * type, outlet-quantity warning) so that a dialog restored after recreation can be pointed back at
 * the new fragment instance found by its tag.
 */
public class EditEventFragment extends SWFragment implements OnColorSelectedListener, View.OnClickListener, View.OnTouchListener,
        ReminderDialogFinishListener,
        EventCategoryAndTypeDialogFragment.OnCategoryAndTypeChangeListener,
        RecommendedMaxOutletQtyForEventDialog.OnButtonClickListener {

    /**
     * onActivityResult routes on this code for the EventByOrgStructureActivity result, so it must
     * differ from REQUEST_CODE_EVENT_ITEMS (1000).
     */
    private static final int REQUEST_CODE_EVENT_ORG_STRUCTURE = 1001;
    /**
     * Tags used both to show the recurrence and reminder dialogs and to find them again after
     * recreation so their listeners can be reattached.
     */
    public static final String RECURRENCE_DIALOG = "recurrenceDialog";
    public static final String REMINDER_DIALOG = "REMINDER_DIALOG";

    /**
     * Matched in onRequestPermissionsResult to open the map screen once location permission is
     * granted.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Keys written in onSaveInstanceState and read back in loadEvent(Bundle) or onCreate; a key
     * renamed in one place and not the other silently restores null or false.
     */
    private static final String BUNDLE_KEY_MODEL = "BUNDLE_KEY_MODEL";
    private static final String BUNDLE_KEY_TIME_BUTTON_CLICKED = "BUNDLE_KEY_TIME_BUTTON_CLICKED";
    private static final String BUNDLE_KEY_DATE_BUTTON_CLICKED = "BUNDLE_KEY_DATE_BUTTON_CLICKED";
    private static final String BUNDLE_KEY_OUTLETS_MODEL = "BUNDLE_KEY_OUTLETS_MODEL";
    private static final String BUNDLE_KEY_CATEGORY_MODEL = "BUNDLE_KEY_CATEGORY_MODEL";
    private static final String BUNDLE_KEY_TYPE_MODEL = "BUNDLE_KEY_TYPE_MODEL";
    private static final String BUNDLE_KEY_ATTENDEES_MODEL = "BUNDLE_KEY_ATTENDEES_MODEL";
    /**
     * Public, unlike most keys here; inside this class it is only used to save and restore the
     * warehouse category item.
     */
    public static final String BUNDLE_KEY_WAREHOUSES_MODEL = "bundle_key_warehouses_model";
    private static final String BUNDLE_KEY_TERRITORY_AUDIT = "BUNDLE_KEY_TERRITORY_AUDIT";
    private static final String BUNDLE_KEY_IS_EVENT_EXECUTED = "BUNDLE_KEY_IS_EVENT_EXECUTED";
    private static final String BUNDLE_KEY_OUTLETS_WITH_ATTENDEES = "BUNDLE_KEY_OUTLETS_WITH_ATTENDEES";
    private static final String BUNDLE_KEY_ATTENDEES_ALL = "BUNDLE_KEY_ATTENDEES_ALL";
    private static final String BUNDLE_KEY_OUTLETS_ALL = "BUNDLE_KEY_OUTLETS_ALL";
    /**
     * initEvent also reads the full warehouse map from the launching intent under this key, so
     * callers that pass warehouses must use it.
     */
    public static final String BUNDLE_KEY_WAREHOUSES_ALL = "bundle_key_warehouses_all";
    private static final String BUNDLE_KEY_REMINDER_MODEL = "BUNDLE_KEY_REMINDER_MODEL";
    private static final String BUNDLE_KEY_REMINDER_DB_MODEL = "BUNDLE_KEY_REMINDER_DB_MODEL";

    /**
     * Tags under which the pickers are shown; onCreateView and onActivityCreated look them up to
     * reattach listeners after recreation.
     */
    private static final String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String DIALOG_TAG_COLOR_PICKER = "DIALOG_TAG_COLOR_PICKER";

    /**
     * onActivityResult routes the EditEventItemsActivity result on this code.
     */
    private static final int REQUEST_CODE_EVENT_ITEMS = 1000;

    /**
     * Builds the info panel inside mLinksContainer from the model; cloneEvent replaces it so the
     * panel reflects the cloned event.
     */
    private EventJoinsHelper mEventJoinsHelper;
    private ViewGroup mLinksContainer;
    /**
     * Single working copy of the event; every view reads from it and prepareForSave, the dialogs
     * and the child-activity results write into it.
     */
    private EventModel mEventModel;

    private EditText mTitleText;
    private TextView mDescriptionText;
    private View mCategoryTypeSpinner;
    private TextView mCategoryLabel;
    private TextView mTypeLabel;
    private ImageButton mColorButton;
    private TextView mBeginTitle;
    private TextView mEndTitle;

    private Button mStartDateButton;
    private Button mStartTimeButton;
    private Button mEndDateButton;
    private Button mEndTimeButton;

    private View mItemsAddContainer;
    private TextView mEventItemsAdd;
    private TextView mItemsTitle;

    private View mAuditContainer;
    private TextView mAuditMerch;
    private TextView mAuditDate;

    private View mOutletsContainer;
    private TextView mOutletsQTY;
    private View mAttendeesContainer;
    private TextView mAttendeesQTY;
    private View mWarehousesContainer;
    private TextView mWarehousesQTY;

    private TextView mEditOrgData;

    /**
     * Working start and end instants; the pickers change them in place and prepareForSave converts
     * them to Julian days in the model.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    /**
     * Per-category configuration of each item kind, filled by loadCategoryItems; null means the
     * current category does not use that kind, which drives isWarehouse, refreshEventItems and the
     * minimum checks in canSave.
     */
    private EventCategoryItem mOutletsModel;
    private EventCategoryItem mWarehousesModel;
    private EventCategoryItem mAttendeesModel;

    private EventCategory mCategoryModel;
    private EventType mTypeModel;
    /**
     * Full candidate maps taken from the intent or the database; refreshOutletAndAttendeesMap uses
     * them to reset the model's selections when the category changes.
     */
    private HashMap<String, String> mAttendeesAll;
    private HashMap<String, String> mWarehousesAll;
    private HashMap<Long, String> mOutletsAll;
    /**
     * Outlets that have attendees, limited in initEvent to the keys of mOutletsAll; used as the
     * outlet selection for categories with an attendee item.
     */
    private HashMap<Long, String> mOutletsWithAttendees;

    /**
     * Kept so an open date picker can be dismissed before a new one is shown and time pickers can
     * be reused.
     */
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mStartTimePickerDialog;
    private TimePickerDialog mEndTimePickerDialog;
    private ColorPickerDialog mColorPickerDialog;
    private RecurrenceDialogFragment mRecurrenceDialog;

    /**
     * Holds one chip per selected org-structure entry; the popup is the delete window for a tapped
     * chip.
     */
    private FlowLayout mOrgStructureHolder;
    private PopupWindow mOrgStrRemovePopupWindow;

    /**
     * Posts the delayed calls that clear validation errors 3000 ms after canSave or showError sets
     * them.
     */
    private Handler mHandler;

    private MenuItem mMenuSave;
    private MenuItem mMenuClone;

    /**
     * mEditCopy selects the copy title; mCreateNew marks a new event for canSave and
     * DbEvent.saveEventFull.
     */
    private boolean mEditCopy;
    private boolean mCreateNew;
    /**
     * When true, refreshHeader replaces the title with the event type's default name and clears
     * the flag.
     */
    private boolean mIsEventTypeChanged = false;
    /**
     * Set in onResume so refreshHeader copies the stored name into an empty title only once per
     * resume.
     */
    private boolean mIsOnResumeCalled = false;
    private boolean mIsLoad = false;
    /**
     * Remember whether the open time or date picker belongs to the start or end button, so a
     * restored picker gets a listener for the right button.
     */
    private boolean mTimeSelectedWasStartTime;
    private boolean mIsSubordinateEvent;
    private boolean mDateSelectedWasStartDate;

    private boolean mIsTerritoryAudit;
    /**
     * An executed event is locked in onActivityCreated and its chips cannot be deleted.
     */
    private boolean mIsEventExecuted;

    private Button mRecurrenceText;
    private Button mReminderText;
    private View mRecurrenceConteiner;

    private TextView mRepresentativeLabel;
    /**
     * Preference read in onCreate; when true the representative caption is built from mTypesList,
     * with entries appended after mDivider.
     */
    private boolean mIsMars;
    private String mDivider = ": ";
    private ArrayList<String> mTypesList;
    private String mStaffType;

    private ReminderDialogFragment mReminderDialog;
    private ReminderModel mReminderModel;
    private ReminderDbModel mReminderDbModel;
    /**
     * Index into mReminderModel's list for the reminder currently chosen.
     */
    private int mReminderSelectedPosition;
    /**
     * True when opened from the calendar; new events then get mode 0 and category changes clear
     * all item maps.
     */
    boolean mIsCalledFromCalendar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setHasOptionsMenu(true);
        // After recreation the FragmentManager restores shown dialogs by tag, so each one is
        // looked up and its listener pointed at this new instance.
        if (savedInstanceState != null) {
            EventCategoryAndTypeDialogFragment fragment =
                    (EventCategoryAndTypeDialogFragment) getFragmentManager()
                            .findFragmentByTag("category_and_type");
            if (fragment != null) {
                fragment.setOnCategoryAndTypeChangeListener(this);
            }
            RecommendedMaxOutletQtyForEventDialog outletQtyForEventDialog =
                    (RecommendedMaxOutletQtyForEventDialog) getFragmentManager()
                            .findFragmentByTag("recommened_qty");
            if (outletQtyForEventDialog != null) {
                outletQtyForEventDialog.setOnButtonSelectedListener(this);
            }
            mIsLoad = true;
            // Restores the model, calendars, item models and flags from the bundle written by
            // onSaveInstanceState.
            loadEvent(savedInstanceState);
            // Reminder state is restored here because loadEvent(Bundle) does not read it.
            mReminderModel = savedInstanceState.getParcelable(BUNDLE_KEY_REMINDER_MODEL);
            mReminderDbModel = (ReminderDbModel) savedInstanceState.getSerializable(BUNDLE_KEY_REMINDER_DB_MODEL);

            mIsSubordinateEvent = savedInstanceState.getBoolean("EXTRA_IS_SUBORDINATE_EVENT", false);
        } else {
            // First start: the launching intent must carry extras, since getExtras() is
            // dereferenced without a null check.
            mIsSubordinateEvent = getActivity().getIntent().getExtras().getBoolean("EXTRA_IS_SUBORDINATE_EVENT", false);
            initEvent();
        }

        // Runs on both paths; a reminder dialog restored by tag gets this fragment as its finish
        // listener.
        ReminderDialogFragment reminderDialog = (ReminderDialogFragment) getFragmentManager().findFragmentByTag(REMINDER_DIALOG);
        if (reminderDialog != null)
            reminderDialog.setOnFinishListener(this);

        //hide keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Read once here; onCreateView and the org-structure handlers branch on it.
        mIsMars = Preferences.getObj().B_MARS_MODE.get();
        Logger.log(Event.EditEvent, Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.svm_event_edit, null);
        // The id lets the location Permissions helper anchor its snackbar to this view in
        // onOptionsItemSelected.
        v.setId(R.id.frg_event_edit);

        mLinksContainer = (ViewGroup) v.findViewById(R.id.svm_event_edit_links_container);
        // Needs mEventModel, so onCreate must already have loaded or restored it.
        mEventJoinsHelper = new EventJoinsHelper(mLinksContainer, mEventModel);
        mTitleText = (EditText) v.findViewById(R.id.svm_event_edit_title);
        mCategoryTypeSpinner = v.findViewById(R.id.svm_event_edit_category_and_type_layout);
        mCategoryLabel = (TextView) v.findViewById(R.id.svm_event_edit_category_label);
        mTypeLabel = (TextView) v.findViewById(R.id.svm_event_edit_type_label);
        mColorButton = (ImageButton) v.findViewById(R.id.svm_event_edit_color);
        mDescriptionText = (TextView) v.findViewById(R.id.svm_event_edit_description);

        mBeginTitle = (TextView) v.findViewById(R.id.svm_event_edit_begin_time);
        mEndTitle = (TextView) v.findViewById(R.id.svm_event_edit_end_date);

        mStartDateButton = (Button) v.findViewById(R.id.svm_event_edit_start_date);
        mStartTimeButton = (Button) v.findViewById(R.id.svm_event_edit_start_time);
        mEndDateButton = (Button) v.findViewById(R.id.svm_event_edit_end_date);
        mEndTimeButton = (Button) v.findViewById(R.id.svm_event_edit_end_time);

        mItemsTitle = (TextView) v.findViewById(R.id.svm_event_edit_event_items_title);
        mEventItemsAdd = (TextView) v.findViewById(R.id.svm_event_edit_event_items_add);

        mAuditContainer = v.findViewById(R.id.svm_event_edit_audit_container);
        mAuditMerch = (TextView) v.findViewById(R.id.svm_event_edit_audit_merch);
        mAuditDate = (TextView) v.findViewById(R.id.svm_event_edit_audit_date);

        mOutletsContainer = v.findViewById(R.id.svm_event_edit_outlets_container);
        mWarehousesContainer = v.findViewById(R.id.svm_event_edit_warehouses_container);
        mItemsAddContainer = v.findViewById(R.id.svm_event_edit_event_items_add_layout);
        mAttendeesContainer = v.findViewById(R.id.svm_event_edit_attendees_container);
        mOutletsQTY = (TextView) v.findViewById(R.id.svm_event_edit_outlets_qty);
        mWarehousesQTY = (TextView) v.findViewById(R.id.svm_event_edit_warehouses_qty);
        mAttendeesQTY = (TextView) v.findViewById(R.id.svm_event_edit_attendees_qty);

        mOrgStructureHolder = (FlowLayout) v.findViewById(R.id.svm_event_edit_chips_org_str_holder);
        mEditOrgData = (TextView) v.findViewById(R.id.svm_event_edit_org_str_add);

        mRepresentativeLabel = (TextView) v.findViewById(R.id.svm_event_org_structure_caption);

        mRecurrenceText = v.findViewById(R.id.svm_edit_event_recurrence_text);
        mRecurrenceConteiner = v.findViewById(R.id.svm_edit_event_recurrence_container);

        mReminderText = v.findViewById(R.id.svm_edit_event_reminder_text);

        FragmentManager fm = getFragmentManager();

        // When a recurrence is set, the end date button is redrawn from mEndTime and disabled;
        // when cleared it is enabled again. The label is updated in both cases.
        RecurrenceDialogFragment.OnRecurrenceSetListener recurrenceSetListener =
                recurrence -> {
                    mEventModel.setRecurrence(recurrence);
                    if (recurrence != null) {
                        setDate(mEndDateButton, mEndTime.getTimeInMillis());
                    }
                    mEndDateButton.setEnabled(recurrence == null);
                    mRecurrenceText.setText(RecurrenceStringHelper.getStringRepresentation(getContext(), recurrence));
                };

        // Initial state: a recurring event cannot have its end date picked directly.
        mEndDateButton.setEnabled(mEventModel.getRecurrence() == null);

        // A recurrence dialog restored after recreation would otherwise report to nothing, so it
        // gets the listener above.
        mRecurrenceDialog = (RecurrenceDialogFragment) getFragmentManager().findFragmentByTag(RECURRENCE_DIALOG);
        if (mRecurrenceDialog != null) {
            mRecurrenceDialog.setOnRecurrenceSetListener(recurrenceSetListener);
        }
        // On first creation the representative types come from the model, after recreation from
        // the saved list. An empty list shows the plain caption; otherwise
        // checkWhichTitleShouldBeDisplayed may rebuild mStaffType from the label's current text,
        // and the label is then set from mStaffType.
        if (mIsMars){
            mTypesList = savedInstanceState == null ? mEventModel.getRepresantatives() :
                    (ArrayList) savedInstanceState.getSerializable("BUNDLE_STAFF_TYPE_LIST");

            if (mTypesList.isEmpty()){
                mStaffType = getString(R.string.svm_mars_event_add_org_structure_caption);
            } else {
                mStaffType = savedInstanceState == null ? getString(R.string.svm_mars_event_add_org_structure_caption) :
                        savedInstanceState.getString("BUNDLE_STAFF_TYPE");
                checkWhichTitleShouldBeDisplayed(mTypesList.get(0));
            }
            mRepresentativeLabel.setText(mStaffType);
        }
        // The recurrence section is hidden only for an event that has a recurrence id but no
        // recurrence, which is the state initEvent leaves when a recurring occurrence is not
        // edited as recurrent.
        v.findViewById(R.id.svm_edit_event_recurrence_container).
                setVisibility(mEventModel.mRecurrenceId == null || mEventModel.getRecurrence() != null ? View.VISIBLE : View.GONE);

        mRecurrenceText.setOnClickListener(participant -> {
            // Reuses a dialog already in the FragmentManager before creating one from the model,
            // then reattaches the listener in either case.
            mRecurrenceDialog = (RecurrenceDialogFragment) getFragmentManager().findFragmentByTag(RECURRENCE_DIALOG);
            if (mRecurrenceDialog == null) {
                mRecurrenceDialog = RecurrenceDialogFragment.newInstance(mEventModel);
            }
            mRecurrenceDialog.setOnRecurrenceSetListener(recurrenceSetListener);
            mRecurrenceDialog.show(getFragmentManager(), RECURRENCE_DIALOG);
        });
        mRecurrenceText.setText(RecurrenceStringHelper.getStringRepresentation(getContext(), mEventModel.getRecurrence()));

        mReminderText.setOnClickListener(v1 -> showReminderDialog());
        // Finds the list position matching the stored reminder's minutes, or the one for 1 when no
        // reminder row exists, and shows that entry's label.
        mReminderSelectedPosition = mReminderModel.getPositionByMinutes(mReminderDbModel == null ? 1 : mReminderDbModel.getMinutes());
        String label = mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getLabel();
        mReminderText.setText(label);

        // A restored time picker gets a TimeListener bound to the start or end button according to
        // the flag saved before recreation.
        TimePickerDialog tp = (TimePickerDialog) fm.findFragmentByTag(DIALOG_TAG_TIME_PICKER);
        if (tp != null) {
            Button button = mTimeSelectedWasStartTime ? mStartTimeButton : mEndTimeButton;
            tp.setOnTimeSetListener(new TimeListener(button));
        }

        // Same for a restored date picker, using the saved start/end date flag.
        mDatePickerDialog = (DatePickerDialog) fm.findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            Button button = mDateSelectedWasStartDate ? mStartDateButton : mEndDateButton;
            mDatePickerDialog.setOnDateSetListener(new DateListener(button));
        }

        mColorButton.setOnClickListener(this);
        // The touch listener enlarges the colour button while pressed; see onTouch.
        mColorButton.setOnTouchListener(this);
        mEventItemsAdd.setOnClickListener(this);
        mCategoryTypeSpinner.setOnClickListener(this);
        mEditOrgData.setOnClickListener(this);

        //load info panel, from bundle if restored
        mEventJoinsHelper.initInfoPanel(savedInstanceState);

        // Subordinate events are shown read-only; cloneEvent and enableCloneViews can unlock them.
        setViewsEnabled(!mIsSubordinateEvent);
        return v;
    }

    /**
     * Turns every editable control on or off together; enableCloneViews calls it with true and
     * then locks the dates again, so the order of those calls matters.
     */
    private void setViewsEnabled(boolean enabled) {
        mColorButton.setEnabled(enabled);
        mCategoryTypeSpinner.setEnabled(enabled);
        mCategoryTypeSpinner.setClickable(enabled);
        mCategoryLabel.setEnabled(enabled);
        mTypeLabel.setEnabled(enabled);
        mTitleText.setEnabled(enabled);
        mDescriptionText.setEnabled(enabled);
        mStartDateButton.setEnabled(enabled);
        mStartTimeButton.setEnabled(enabled);
        mEndDateButton.setEnabled(enabled);
        mEndTimeButton.setEnabled(enabled);
        mRecurrenceText.setEnabled(enabled);
        mColorButton.setClickable(enabled);
        mReminderText.setEnabled(enabled);
        mEditOrgData.setEnabled(enabled);
        mEditOrgData.setClickable(enabled);
    }

    /**
     * Reuses a reminder dialog already attached under REMINDER_DIALOG, otherwise creates one from
     * the reminder list and current position; the listener is reattached either way.
     */
    private void showReminderDialog() {
        mReminderDialog = (ReminderDialogFragment) getFragmentManager()
                .findFragmentByTag(REMINDER_DIALOG);
        if (mReminderDialog == null) {
            mReminderDialog = ReminderDialogFragment.newInstance(mReminderModel
                    , mReminderSelectedPosition);
        }
        mReminderDialog.setOnFinishListener(this);
        mReminderDialog.show(getFragmentManager(), REMINDER_DIALOG);
    }

    /**
     * Converts the Julian day to a calendar and builds a year-month key; Calendar.MONTH is
     * zero-based, so the +1 and %02d turn January into "-01". DbEvent decides whether that month
     * is an allowed operation period for this event.
     */
    private boolean checkDateOperationPeriod(double dateTimer) {
        Calendar c = Calendar.getInstance();
        c.setTime(JulianDay.julianDayToDate(dateTimer));
        String operationPeriod = c.get(Calendar.YEAR) + "-" + String.format("%02d", c.get(Calendar.MONTH) + 1);
        return DbEvent.isInDateOperationPeriod(mEventModel.mEventId, operationPeriod);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A colour picker restored from the activity's fragment manager gets its listener back
        // here.
        mColorPickerDialog = (ColorPickerDialog) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_COLOR_PICKER);
        if (mColorPickerDialog != null) {
            mColorPickerDialog.setOnColorSelectedListener(this);
        }

        // Loader 0 exists only while the save of a recurring event is running; reattaching through
        // initSaveLoader lets that save still dismiss its progress dialog and finish the activity
        // after recreation.
        Loader loader = getActivity().getSupportLoaderManager().getLoader(0);
        if (loader != null)
            initSaveLoader();
        // Read here rather than in onCreate; getFragmentName and setToolbarTitle both depend on
        // it.
        mEditCopy = getActivity().getIntent().getExtras().getBoolean("EXTRA_EVENT_CREATE_COPY", false);
        setToolbarTitle();

        // Lock rules in order of precedence: an executed event is frozen apart from items;
        // otherwise a clone (linked org structure) gets clone views; otherwise a scheduled
        // non-copy event may change dates only when mAllowEditDate allows, and never its category.
        if (mIsEventExecuted) {
            mTitleText.setEnabled(false);
            mDescriptionText.setEnabled(false);
            mColorButton.setOnClickListener(null);
            mColorButton.setOnTouchListener(null);
            enableDateViews(false);

            mEditOrgData.setEnabled(false);
            mCategoryTypeSpinner.setOnClickListener(null);

            mCategoryLabel.setEnabled(false);
            mTypeLabel.setEnabled(false);

            // For an executed clone the whole recurrence section is hidden; for other executed
            // events only its button is disabled.
            if (!TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)) {
                //clone event
                mRecurrenceConteiner.setVisibility(View.GONE);
            } else {
                mRecurrenceText.setEnabled(false);
            }

        } else if (!TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)) {
            enableCloneViews();
        } else if (mEventModel.mIsScheduled && !mEditCopy) {
            mStartDateButton.setEnabled(mEventModel.mAllowEditDate);
            mStartTimeButton.setEnabled(mEventModel.mAllowEditDate);
            mEndDateButton.setEnabled(mEventModel.mAllowEditDate);
            mEndTimeButton.setEnabled(mEventModel.mAllowEditDate);
            mCategoryTypeSpinner.setOnClickListener(null);
            mCategoryTypeSpinner.setEnabled(false);
            mCategoryTypeSpinner.setClickable(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.EditEvent, Activity.Open);
    }

    @Override
    public Integer getFragmentName() {
        // Copy wins over new, which wins over edit.
        return mEditCopy ? R.string.svm_event_edit_copy : mCreateNew ? R.string.svm_event_create : R.string.svm_event_edit;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        // Hides the map action for warehouse events; refreshView invalidates the menu so this
        // re-runs after the category changes.
        menu.findItem(R.id.action_bar_gps).setVisible(!isWarehouse());
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The link action clones the event; the helper's code maps 2 to hidden, 0 to enabled and
        // any other value to visible but disabled.
        mMenuClone = menu.add(0, R.id.action_bar_link, 0, getString(R.string.svm_link_label))
                .setIcon(R.drawable.ic_link);
        MenuItemCompat.setShowAsAction(mMenuClone, MenuItem.SHOW_AS_ACTION_ALWAYS);

        int visibility = mEventJoinsHelper.getLinkButtonVisibility();
        mMenuClone.setVisible(visibility != 2);
        mMenuClone.setEnabled(visibility == 0);

        MenuItem menuViewMap = menu.add(0, R.id.action_bar_gps, 0, getResources().getString(R.string.svm_event_outlet_on_map_hint)).setIcon(R.drawable._ic_ab_map);
        MenuItemCompat.setShowAsAction(menuViewMap, MenuItem.SHOW_AS_ACTION_ALWAYS);
        mMenuSave = menu.add(0, R.id.action_bar_done, 0, getResources().getString(R.string.svm_done_label)).setIcon(R.drawable._ic_ab_done);
        // Subordinate events cannot be saved until cloneEvent makes the save action visible.
        if (mIsSubordinateEvent) {
            mMenuSave.setVisible(false);
        }
        MenuItemCompat.setShowAsAction(mMenuSave, MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_gps:
                // checkPermission returns false when the permission must still be requested; the
                // map then opens from onRequestPermissionsResult instead.
                Permissions permissionToLocation = Permissions.getPermissionToLocation();
                permissionToLocation.setToSnackBarView(R.id.frg_event_edit);

                if (Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }

                break;
            case R.id.action_bar_link:
                cloneEvent();
                break;
            case R.id.action_bar_done:

                // Warehouse events skip the outlet-count check. Otherwise an outlet count above
                // the user's recommended maximum, say 51 against a limit of 50, opens a warning
                // whose positive button saves and whose cancel button reopens the item picker.
                if (isWarehouse()) {
                    performSaveEvent();
                } else {
                    final long RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT =
                            UserPrefs.getObj().RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT.get();

                    if (mEventModel.getOutlets().size() > RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT) {
                        RecommendedMaxOutletQtyForEventDialog outletQtyForEventDialog = RecommendedMaxOutletQtyForEventDialog.newInstance();
                        outletQtyForEventDialog.setOnButtonSelectedListener(this);
                        outletQtyForEventDialog.show(getFragmentManager(), "recommened_qty");
                    } else {
                        performSaveEvent();
                    }
                }
                break;
        }
        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    /**
     * Turns the displayed event into a new event: the old id becomes the link target when there is
     * no route id, and this must happen before mEventId is replaced. The former org structure
     * becomes mLinkedToOrgStructureID, which other methods test to treat the event as a clone; the
     * event is owned by the current user's org structure, unscheduled, given sync status 9 and an
     * empty org-structure map.
     */
    private void cloneEvent() {
        mCreateNew = true;
        mIsSubordinateEvent = false;
        mMenuSave.setVisible(true);
        mMenuClone.setVisible(false);
        if (TextUtils.isEmpty(mEventModel.mRouteId))
            mEventModel.setLinkedToEventId(mEventModel.mEventId);

        mEventModel.mEventId = Commons.makeNewGuidForDB();
        mEventModel.mLinkedToOrgStructureID = mEventModel.mOrgStructureID;
        mEventModel.mOrgStructureID = DbMobileModuleUser.getOrgstructureId();
        mEventModel.mIsScheduled = false;
        mEventModel.mSyncStatus = 9;
        mEventModel.setOrgStructureMap(new HashMap<>());
        enableCloneViews();
        setToolbarTitle();
        //rebuild info panel for the cloned event
        mEventJoinsHelper = new EventJoinsHelper(mLinksContainer, mEventModel);
        mEventJoinsHelper.initInfoPanel(null);

    }

    /**
     * Subordinate events take their title from whether a route id is present; otherwise copy beats
     * new, which beats edit.
     */
    private void setToolbarTitle() {
        int titleId;
        if (mIsSubordinateEvent) {
            titleId = TextUtils.isEmpty(mEventModel.mRouteId) ? R.string.label_outlet_routes_event : R.string.label_outlet_routes_routes;
        } else if (mEditCopy) {
            titleId = R.string.svm_event_edit_copy;
        } else if (mCreateNew) {
            titleId = R.string.svm_event_create;
        } else {
            titleId = R.string.svm_event_edit;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleId);
    }

    /**
     * Clones keep their original dates and have no recurrence.
     */
    private void enableCloneViews() {
        setViewsEnabled(true);
        enableDateViews(false);
        mRecurrenceConteiner.setVisibility(View.GONE);
    }

    private void enableDateViews(boolean set) {
        mStartDateButton.setEnabled(set);
        mStartTimeButton.setEnabled(set);
        mEndDateButton.setEnabled(set);
        mEndTimeButton.setEnabled(set);
    }

    private void startGMapsActivity() {
        final Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        // Without a category and type no outlets are sent. Otherwise the key set's text "[1, 2]"
        // loses its brackets to become "1, 2"; an empty set gives "[]" and thus "".
        if (mEventModel.getCategoryId() == null || TextUtils.isEmpty(mEventModel.mEventTypeId)) {
            intent.putExtra("OUTLET_LIST", "");
        } else {
            String listToSend = mEventModel.getOutlets().keySet().toString();
            intent.putExtra("OUTLET_LIST", listToSend.substring(1, listToSend.length() - 1));
        }
        intent.putExtra("EVENT_ID", mEventModel.mEventId);
        // Audit events send their audit outlets; other events ask the map to hide route arrows
        // with 0.
        if (mEventModel.getAuditMerch() != null)
            intent.putExtra("AUDIT_TA_OUTLETS_LIST", mEventModel.getAuditOutlets());
        if (mEventModel.getAuditMerch() == null) {
            intent.putExtra("SHOW_ROUTE_ARROWS", 0);
        }
        getActivity().startActivity(intent);
    }

    private void performSaveEvent() {
        //Set modified flag, if date or time changed
        boolean isChangeSaved = mEventModel.mDateStart != JulianDay.dateToJulianDay(new Date(mStartTime.getTimeInMillis())) ||
                mEventModel.mDateEnd != JulianDay.dateToJulianDay(new Date(mEndTime.getTimeInMillis()));
        mEventModel.setIsTimeNotSame(isChangeSaved);
        // prepareForSave runs first through short-circuit evaluation, so canSave checks the
        // freshly copied title, dates and times.
        if (prepareForSave() && canSave()) {
            Logger.log(Event.EditEvent, Activity.Save);
            // A recurring event finishes through the loader callback in initSaveLoader; a single
            // event finishes at once with a toast worded for route or event by supervisor mode.
            if (mEventModel.getRecurrence() != null) {
                DbEvent.saveEventFull(mEventModel, mCreateNew);
                initSaveLoader();
            } else {
                DbEvent.saveEventFull(mEventModel, mCreateNew);
                mEventModel.mIsCopy = false;

                if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                    Toast.makeText(getContext(), R.string.svm_saving_route, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.svm_saving_event, Toast.LENGTH_SHORT).show();
                }
                finishActivity(false);
            }

            // Started after either kind of save so reminders follow the stored data.
            ContextCompat.startForegroundService(requireContext(), new Intent(getContext(), ReminderService.class));
        }
    }

    /**
     * Uses loader id 0, the same id onActivityCreated checks; the completion callback posts to the
     * UI thread, dismisses the progress dialog tagged "tag" if present and finishes with the
     * recurrent flag true.
     */
    private void initSaveLoader() {
        getActivity().getSupportLoaderManager().initLoader(0, null, new LoaderCallbackWrapper(getContext(), mEventModel, mCreateNew, getFragmentManager(), () ->
                mEndDateButton.post(() -> {
                    VisitProgressDialog progressDialog = (VisitProgressDialog) getFragmentManager().findFragmentByTag("tag");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    finishActivity(true);
                })));
    }

    /**
     * Hides the keyboard while the view still exists, then returns RESULT_OK with a flag telling
     * the caller whether a recurring save happened.
     */
    private void finishActivity(boolean isRecurrenc) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
        getActivity().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("EXTRA_EVENT_EDIT_RECURRENT", isRecurrenc));
        getActivity().finish();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies typed title, description and picker times into the model before it is serialised,
        // so they survive recreation.
        prepareForSave();

        outState.putSerializable(BUNDLE_KEY_MODEL, mEventModel);
        outState.putBoolean(BUNDLE_KEY_TIME_BUTTON_CLICKED, mTimeSelectedWasStartTime);
        outState.putBoolean(BUNDLE_KEY_DATE_BUTTON_CLICKED, mDateSelectedWasStartDate);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_MODEL, mOutletsModel);
        outState.putSerializable(BUNDLE_KEY_WAREHOUSES_MODEL, mWarehousesModel);
        outState.putSerializable(BUNDLE_KEY_ATTENDEES_MODEL, mAttendeesModel);
        outState.putBoolean(BUNDLE_KEY_TERRITORY_AUDIT, mIsTerritoryAudit);
        outState.putBoolean(BUNDLE_KEY_IS_EVENT_EXECUTED, mIsEventExecuted);
        outState.putBoolean("EXTRA_EVENT_STARTED_AS_NEW", mCreateNew);
        outState.putBoolean("EXTRA_EVENT_CALLED_FROM_CALENDAR", mIsCalledFromCalendar);

        outState.putSerializable(BUNDLE_KEY_CATEGORY_MODEL, mCategoryModel);
        outState.putSerializable(BUNDLE_KEY_TYPE_MODEL, mTypeModel);

        outState.putSerializable(BUNDLE_KEY_OUTLETS_WITH_ATTENDEES, mOutletsWithAttendees);
        outState.putSerializable(BUNDLE_KEY_ATTENDEES_ALL, mAttendeesAll);
        outState.putSerializable(BUNDLE_KEY_WAREHOUSES_ALL, mWarehousesAll);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_ALL, mOutletsAll);
        outState.putParcelable(BUNDLE_KEY_REMINDER_MODEL, mReminderModel);
        outState.putSerializable(BUNDLE_KEY_REMINDER_DB_MODEL, mReminderDbModel);

        outState.putBoolean("EXTRA_IS_SUBORDINATE_EVENT", mIsSubordinateEvent);
        outState.putString("BUNDLE_STAFF_TYPE", mStaffType);
        outState.putSerializable("BUNDLE_STAFF_TYPE_LIST", mTypesList);

        // The join helper stores its own panel state in the same bundle and reads it back through
        // initInfoPanel.
        mEventJoinsHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onColorSelected(int color) {
        // Picking the current colour does nothing.
        if (mEventModel.mColor == color) {
            return;
        }
        mEventModel.mColor = color;
        Drawable drawable;

        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(mEventModel.mColor);
        drawable = shapeDrawable;

        // setBackground exists from API 16; older versions use setBackgroundDrawable. An event
        // without a type shows the disabled shape whatever colour is chosen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mColorButton.setBackground(TextUtils.isEmpty(mEventModel.mEventTypeId) ? getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker) : drawable);
        } else {
            mColorButton.setBackgroundDrawable(TextUtils.isEmpty(mEventModel.mEventTypeId) ? getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker) : drawable);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {

            case R.id.svm_event_edit_category_and_type_layout:

                // Clones open the category dialog with mode 4 instead of the model's own mode.
                EventCategoryAndTypeDialogFragment fragment = EventCategoryAndTypeDialogFragment.newInstance(mEventModel.getCategoryId(), mEventModel.mEventTypeId
                        , !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID) ? 4 : mEventModel.mMode);
                fragment.setOnCategoryAndTypeChangeListener(this);
                fragment.show(getFragmentManager(), "category_and_type");
                break;

            case R.id.svm_event_edit_color:

                // A single picker instance is reused and given the current colour;
                // executePendingTransactions makes isAdded current, so a fast double tap does not
                // show it twice.
                if (mColorPickerDialog == null) {
                    mColorPickerDialog = ColorPickerDialog.newInstance(R.string.svm_event_color_picker_dialog_title, mEventModel.mColor);
                    mColorPickerDialog.setOnColorSelectedListener(this);
                } else {
                    mColorPickerDialog.setColors(mEventModel.mColor);
                }
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.executePendingTransactions();
                if (!mColorPickerDialog.isAdded()) {
                    mColorPickerDialog.show(fragmentManager, DIALOG_TAG_COLOR_PICKER);
                }
                break;

            case R.id.svm_event_edit_event_items_add:
                //open only by ADD button
                Logger.log(Event.EditEvent, Activity.Click);
                // Sends the current selections and which kinds the category allows; the activity
                // returns the edited maps under the same three keys, read in onActivityResult.
                Intent editEventItemsIntent = new Intent(getActivity(), EditEventItemsActivity.class);
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mEventModel.getOutlets());
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG", mEventModel.getWarehouses());
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mEventModel.getAttendees());
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", mOutletsModel != null && mOutletsModel.isMultiSelect());
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", mAttendeesModel != null && mAttendeesModel.isMultiSelect());
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG", mWarehousesModel != null && mWarehousesModel.isMultiSelect());
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", mOutletsModel != null);
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", mAttendeesModel != null);
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", mEventModel.mEventId);
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", mEventModel.getAuditMerch() != null && mEventModel.getAuditDate() != null);
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_IS_WAREHOUSE_TAG", isWarehouse());
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_IS_SUBORDINATE_EVENT_TAG", mIsSubordinateEvent);
                editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_IS_CLONE_TAG", !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID));
                startActivityForResult(editEventItemsIntent, REQUEST_CODE_EVENT_ITEMS);
                break;
            case R.id.svm_event_edit_org_str_add:
                Logger.log(Event.EditEvent, Activity.Click);
                Intent intent = new Intent(getActivity(), EventByOrgStructureActivity.class);
                intent.putExtra("EXTRAS_EVENT_ID", mEventModel.mEventId);
                intent.putExtra("EXTRAS_SELECTED_ITEMS", mEventModel.getOrgStructureMap());
                startActivityForResult(intent, REQUEST_CODE_EVENT_ORG_STRUCTURE);
                break;
            // Delete button in a chip's popup: its tag holds the org-structure id. The entry is
            // kept in the map with the value 2 rather than removed.
            case R.id.svm_event_edit_org_structure_item_popup_delete_button:
                String orgStructureID = (String) v.getTag();
                mEventModel.getOrgStructureMap().put(orgStructureID, 2);
                if (mOrgStrRemovePopupWindow != null) {
                    mOrgStrRemovePopupWindow.dismiss();
                    mOrgStrRemovePopupWindow = null;
                }

                // remove(Object) drops the first matching staff type only, so a type still used by
                // another entry stays in the list for the caption check.
                if (mIsMars){
                    String staffType = DbEventByOrgStructure.getStaffTypeName(orgStructureID);
                    if (staffType != null) {
                        mTypesList.remove(staffType);
                        checkWhichTitleShouldBeDisplayed(staffType);
                    }
                }
                refreshOrgStructure();
                break;
            // Chips built in refreshOrgStructure fall through here and open their delete popup
            // unless the event was executed.
            default:
                if (!mIsEventExecuted) {
                    showChipDeleteWindow(v);
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results leave the model unchanged.
        if (resultCode == android.app.Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_EVENT_ITEMS) {
                // The three maps are replaced wholesale by the picker's result, then the counts
                // are redrawn.
                mEventModel.setOutlets((HashMap) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG"));
                mEventModel.setAttendees((HashMap) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG"));
                mEventModel.setWarehouses((HashMap) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG"));
                refreshEventItems();

            } else if (requestCode == REQUEST_CODE_EVENT_ORG_STRUCTURE) {
                // The chosen org-structure map replaces the model's map. In mIsMars mode the
                // result must carry EXTRAS_STAFF_TYPE_TITLE; a non-empty value is appended to the
                // plain caption, an empty one leaves the caption alone.
                HashMap<String, Integer> resultModel = (HashMap<String, Integer>) data.getSerializableExtra("EXTRAS_SELECTED_ITEMS");
                mEventModel.setOrgStructureMap(resultModel);
                if (mIsMars) {
                    mTypesList = (ArrayList) data.getSerializableExtra("EXTRAS_STAFF_TYPE_LIST");
                    String staffType = data.getStringExtra("EXTRAS_STAFF_TYPE_TITLE");

                    mStaffType = getString(R.string.svm_mars_event_add_org_structure_caption);
                    if (!staffType.equals("")){
                        mStaffType = mStaffType.concat(staffType);
                    }
                    mRepresentativeLabel.setText(mStaffType);
                }
                refreshOrgStructure();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Lets refreshHeader load the stored name into an empty title on this pass.
        mIsOnResumeCalled = true;

        // Category items are reloaded before refreshView because isWarehouse and refreshEventItems
        // read them.
        loadCategoryItems();
        refreshView();
        refreshOrgStructure();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == CODE_PERMISSION_LOCATION && Permissions.validatePermission(grantResults)) {
            startGMapsActivity();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Grows the colour button from 36 dp to 52 dp on press and back on release; returning false
     * lets the click listener still receive the tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        int selectedSize = 52;
        int defaultSize = 36;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lp.height = lp.width = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, selectedSize, getResources().getDisplayMetrics());
            v.setLayoutParams(lp);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            lp.height = lp.width = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, defaultSize, getResources().getDisplayMetrics());
            v.setLayoutParams(lp);
        }

        return false;
    }

    @Override
    public void onCategoryAndTypeChange(EventCategory categoryModel, EventType typeModel) {

        // No category yet: everything is taken from the choice and the item maps are reset.
        // Because the category then matches, the else branch below also runs and redraws the
        // header and labels a second time.
        if (mEventModel.getCategoryId() == null) {
            mEventModel.setCategoryId(categoryModel.mCategoryId);
            mEventModel.mColor = categoryModel.mColor;
            this.mCategoryModel = categoryModel;
            mEventModel.mEventTypeId = typeModel.mTypeId;
            this.mTypeModel = typeModel;
            mIsEventTypeChanged = true;

            loadCategoryItems();
            refreshOutletAndAttendeesMap();
            refreshView();
        }

        // A different category clears selected outlets and attendees except for warehouse, audit
        // and clone events; isWarehouse here still sees the previous category's item models, since
        // loadCategoryItems runs afterwards. Clones keep their item maps.
        if (isCategoryChanged(categoryModel.mCategoryId) && mEventModel.getCategoryId() != null) {
            mEventModel.setCategoryId(categoryModel.mCategoryId);
            mEventModel.mColor = categoryModel.mColor;
            this.mCategoryModel = categoryModel;
            mEventModel.mEventTypeId = typeModel.mTypeId;
            this.mTypeModel = typeModel;

            if (!isWarehouse()
                    && TextUtils.isEmpty(mEventModel.getAuditMerch())
                    && TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)) {
                mEventModel.getOutlets().clear();
                mEventModel.getAttendees().clear();
                mOutletsWithAttendees.clear();
            }

            mIsEventTypeChanged = true;

            loadCategoryItems();
            if (TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID))
                refreshOutletAndAttendeesMap();
            refreshView();
        } else {
            // Same category: only the type changes, so items stay and just the title and labels
            // are redrawn.
            mEventModel.mEventTypeId = typeModel.mTypeId;
            this.mTypeModel = typeModel;
            mIsEventTypeChanged = true;

            refreshHeader();
            refreshCategoryType();
        }
    }

    /**
     * categoryID must be non-null; a model with no category counts as changed.
     */
    private boolean isCategoryChanged(String categoryID) {
        return !categoryID.equals(mEventModel.getCategoryId());
    }

    /**
     * Checks run in this order and only the first failure of most checks is reported: title, type,
     * start date, required attendees, warehouses and outlets, then operation period for start and
     * end. Each error is cleared after 3000 ms through mHandler.
     */
    private boolean canSave() {

        boolean allRequiredParamsSet = true;
        if (mTitleText.getText().toString().trim().length() == 0) {
            allRequiredParamsSet = false;
            mTitleText.setText("");
            mTitleText.requestFocus();
            mTitleText.setError(getString(R.string.svm_msg_event_required_field));
            mHandler.postDelayed(() -> mTitleText.setError(null), 3000);
        }
        if (allRequiredParamsSet) {
            if (TextUtils.isEmpty(mEventModel.mEventTypeId)) {
                allRequiredParamsSet = false;
                mCategoryLabel.requestFocus();
                mCategoryLabel.setError(getString(R.string.svm_msg_event_required_field));
                mHandler.postDelayed(() -> mCategoryLabel.setError(null), 3000);
            }
        }
        // Today's midnight: a new event may start at any time today but not earlier, so a start at
        // 00:30 today passes and one at 23:00 yesterday fails.
        Time now = new Time();
        now.setToNow();
        now.hour = 0;
        now.minute = 0;
        now.second = 0;
        if (mCreateNew) {
            if (allRequiredParamsSet && now.toMillis(false) > mEventModel.getDateStart()) {
                allRequiredParamsSet = false;
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
                if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                    mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_past));
                } else {
                    mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_past));
                }
                mHandler.postDelayed(() -> {
                    mBeginTitle.setError(null);
                    mBeginTitle.setFocusableInTouchMode(false);
                }, 3000);
            }
        } else if (mEventModel.getStartDate() < mEventModel.getCreationDate()) {
            if (allRequiredParamsSet) {
                allRequiredParamsSet = false;
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
            }
            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_past));
            } else {
                mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_past));
            }
            mHandler.postDelayed(() -> {
                mBeginTitle.setError(null);
                mBeginTitle.setFocusableInTouchMode(false);
            }, 3000);
        }

        // A required item kind (present and not optional) needs at least one entry; attendees are
        // checked before warehouses and outlets.
        if (allRequiredParamsSet && mAttendeesModel != null && mEventModel.getAttendees().size() < 1 && !mAttendeesModel.mIsOptional) {
            focusItemTitle(allRequiredParamsSet);
            showError(R.string.svm_msg_min_attendees_qty, 1);
            allRequiredParamsSet = false;
        }
        if (allRequiredParamsSet && mWarehousesModel != null && mEventModel.getWarehouses().size() < 1 && !mWarehousesModel.mIsOptional) {
            focusItemTitle(allRequiredParamsSet);
            showError(R.string.svm_msg_min_warehouses_qty, 1);
            allRequiredParamsSet = false;
        }
        if (allRequiredParamsSet && mOutletsModel != null && mEventModel.getOutlets().size() < 1 && !mOutletsModel.mIsOptional) {
            focusItemTitle(allRequiredParamsSet);
            showError(R.string.svm_msg_min_outlets_qty, 1);
            allRequiredParamsSet = false;
        }

        // Scheduled events that are not copies must start and end inside a permitted operation
        // period month; the start is checked first.
        if (allRequiredParamsSet &&mEventModel.mIsScheduled && !checkDateOperationPeriod(mEventModel.mDateStart) && !mEditCopy) {
            if (allRequiredParamsSet) {
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
            }
            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_another_month));
            } else {
                mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_another_month));
            }
            mHandler.postDelayed(() -> {
                mBeginTitle.setError(null);
                mBeginTitle.setFocusableInTouchMode(false);
            }, 3000);
            allRequiredParamsSet = false;
        }

        if (allRequiredParamsSet && mEventModel.mIsScheduled && !checkDateOperationPeriod(mEventModel.mDateEnd) && !mEditCopy) {
            if (allRequiredParamsSet) {
                mEndTitle.setFocusableInTouchMode(true);
                mEndTitle.requestFocus();
            }
            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                mEndTitle.setError(getString(R.string.svm_msg_route_end_cant_be_in_another_month));
            } else {
                mEndTitle.setError(getString(R.string.svm_msg_event_end_cant_be_in_another_month));
            }
            mHandler.postDelayed(() -> {
                mEndTitle.setError(null);
                mEndTitle.setFocusableInTouchMode(false);
            }, 3000);
            allRequiredParamsSet = false;
        }
        return allRequiredParamsSet;
    }

    /**
     * Fills the resource's format argument with errorValue; every caller passes 1, the minimum
     * count.
     */
    private void showError(int errorTextId, int errorValue) {
        mItemsTitle.setError(String.format(getString(errorTextId), errorValue));
        mHandler.postDelayed(() -> mItemsTitle.setError(null), 3000);
    }

    /**
     * Makes the items title focusable so requestFocus can scroll to it and show the error.
     */
    private void focusItemTitle(boolean focus) {
        if (focus) {
            mItemsTitle.setFocusableInTouchMode(true);
            mItemsTitle.requestFocus();
        }
    }

    /**
     * Builds the model from the launching intent: copies, new events and existing events take
     * different load paths, after which the item maps, mode, executed state and recurrence are
     * settled.
     */
    private void initEvent() {
        Bundle bundle = getActivity().getIntent().getExtras();
        String eventID = bundle.getString("EXTRA_EVENT_ID");
        long curDate = bundle.getLong("EXTRA_EVENT_DATE_START");
        long nextDate = bundle.getLong("EXTRA_EVENT_DATE_END");
        boolean isEventCopy = bundle.getBoolean("EXTRA_EVENT_CREATE_COPY", false);
        boolean isEditRecurrent = bundle.getBoolean("EXTRA_EVENT_EDIT_RECURRENT", false);
        String parentIdForCopy = bundle.getString("EXTRA_EVENT_ID_COPY");
        EventModel eventRecurent = (EventModel) bundle.getSerializable("EXTRA_MODEL");

        // A missing flag means a new event.
        mCreateNew = bundle.getBoolean("EXTRA_EVENT_CREATE_NEW", true);
        mReminderDbModel = (ReminderDbModel) bundle.getSerializable("EXTRA_EVENT_REMINDER");
        mIsCalledFromCalendar = bundle.getBoolean("EXTRA_EVENT_CALLED_FROM_CALENDAR");

        mIsTerritoryAudit = bundle.getBoolean("EXTRA_EVENT_TERRITORY_AUDIT");

        mWarehousesAll = (HashMap<String, String>) bundle.getSerializable(BUNDLE_KEY_WAREHOUSES_ALL);
        mOutletsAll = (HashMap<Long, String>) bundle.getSerializable("EXTRA_EVENT_OUTLETS");
        mOutletsWithAttendees = DbEventItems.getOutletsWithAttendees();
        mReminderModel = new ReminderModel(getContext());
        // The reminder row stored for eventID is what the rest of the screen uses.
        mReminderDbModel = ReminderDbHelper.getReminderFoEvent(eventID);
        // Without passed outlets an empty map is used and the attendee-outlet map keeps all
        // entries; otherwise it is cut to passed outlets, so passed {10, 20} and with-attendees
        // {10, 30} leave {10}.
        if (mOutletsAll == null)
            mOutletsAll = new HashMap<>();
        else {
            //remove not-allowed outlets
            Iterator<Long> iter = mOutletsWithAttendees.keySet().iterator();
            while (iter.hasNext()) {
                if (!mOutletsAll.containsKey(iter.next()))
                    iter.remove();
            }
        }

        //warehouses not passed via extras are loaded from db
        if (mWarehousesAll == null)
            mWarehousesAll = DbEventItems.getSelectedWarehouses(eventID);

        String auditMerch = bundle.getString("EXTRA_EVENT_AUDIT_MERCH");
        // getDouble's default -1 marks a missing audit date and becomes null.
        Double auditDate = bundle.getDouble("EXTRA_EVENT_AUDIT_DATE", -1);

        if (auditDate == -1) {
            auditDate = null;
        }
        if (mAttendeesAll == null)
            mAttendeesAll = new HashMap<>();
        // A copy loads the source event, takes parentIdForCopy as its id and is marked as a copy;
        // an existing reminder is duplicated under a new GUID for that id.
        if (isEventCopy) {
            loadEvent(eventID, parentIdForCopy, curDate, nextDate);
            if (mReminderDbModel != null){
                mReminderDbModel = new ReminderDbModel(Commons.makeNewGuidForDB()
                        , parentIdForCopy, mReminderDbModel.getMinutes(), mReminderDbModel.getReminderStatus(), mReminderDbModel.getStatus());
                mEventModel.setReminders(mReminderDbModel);
            }
        } else {
            // Attendees are fetched for the passed outlets joined as "10,20".
            String outletIds = mOutletsAll == null ? "" : TextUtils.join(",", mOutletsAll.keySet());
            mAttendeesAll.putAll(DbEventItems.getAttendeesIdListByOutlet(outletIds));
            // A new event takes its items and audit data from the intent. Its mode becomes 0 when
            // opened from the calendar, else 1 for a territory audit, else 2 when a merch audit is
            // set; otherwise the loaded mode stays.
            if (mCreateNew) {
                ArrayList<String> outlets = (ArrayList<String>) bundle.getSerializable("EXTRA_EVENT_MERCH_AUDIT_OUTLETS");
                loadEvent(eventID, curDate, nextDate)
                        .setOutlets(mOutletsAll)
                        .setAuditMerch(auditMerch)
                        .setAuditDate(auditDate)
                        .setAuditOutlets(outlets)
                        .setAttendees(mAttendeesAll)
                        .setWarehouses(mWarehousesAll);

                if (mIsCalledFromCalendar){
                    mEventModel.mMode = 0;
                } else {
                    if (mIsTerritoryAudit) {
                        mEventModel.mMode = 1;
                    } else if (!TextUtils.isEmpty(mEventModel.getAuditMerch())) {
                        mEventModel.mMode = 2;
                    }
                }

            } else {
                // An existing event may be given the recurring model from the extras.
                mIsLoad = true;
                loadEvent(eventID, curDate, nextDate, eventRecurent);
            }
        }
        // Copies lose the org-structure link so they are not treated as clones.
        if (isEventCopy) {
            mEventModel.mLinkedToOrgStructureID = "";
        }

        // Subordinate events never count as executed; others ask DbSession with the final event
        // id.
        mIsEventExecuted = !mIsSubordinateEvent && DbSession.isEventExecuted(mEventModel.mEventId);

        // Set the event as no recurrent if it is not wanted to be edited as recurrent
        if (mEventModel.mRecurrenceId != null && !isEditRecurrent) {
            mEventModel.setRecurrence(null);
        }
    }

    /**
     * Mirror of onSaveInstanceState. Calendars start at the current time and take the stored dates
     * only when they are above 0.
     */
    private void loadEvent(Bundle savedInstanceState) {
        mEventModel = (EventModel) savedInstanceState.getSerializable(BUNDLE_KEY_MODEL);
        mCategoryModel = (EventCategory) savedInstanceState.getSerializable(BUNDLE_KEY_CATEGORY_MODEL);
        mTypeModel = (EventType) savedInstanceState.getSerializable(BUNDLE_KEY_TYPE_MODEL);
        mOutletsWithAttendees = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_WITH_ATTENDEES);
        mStartTime = Calendar.getInstance();

        if (mEventModel.getDateStart() > 0) {
            mStartTime.setTimeInMillis(mEventModel.getDateStart());
        }
        mEndTime = Calendar.getInstance();
        if (mEventModel.getDateEnd() > 0) {
            mEndTime.setTimeInMillis(mEventModel.getDateEnd());
        }
        mTimeSelectedWasStartTime = savedInstanceState.getBoolean(BUNDLE_KEY_TIME_BUTTON_CLICKED);
        mDateSelectedWasStartDate = savedInstanceState.getBoolean(BUNDLE_KEY_DATE_BUTTON_CLICKED);
        mOutletsModel = (EventCategoryItem) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_MODEL);
        mWarehousesModel = (EventCategoryItem) savedInstanceState.getSerializable(BUNDLE_KEY_WAREHOUSES_MODEL);
        mAttendeesModel = (EventCategoryItem) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_MODEL);
        mIsTerritoryAudit = savedInstanceState.getBoolean(BUNDLE_KEY_TERRITORY_AUDIT);
        mIsEventExecuted = savedInstanceState.getBoolean(BUNDLE_KEY_IS_EVENT_EXECUTED);
        mCreateNew = savedInstanceState.getBoolean("EXTRA_EVENT_STARTED_AS_NEW");
        mIsCalledFromCalendar = savedInstanceState.getBoolean("EXTRA_EVENT_CALLED_FROM_CALENDAR");
        mCategoryModel = (EventCategory) savedInstanceState.getSerializable(BUNDLE_KEY_CATEGORY_MODEL);
        mTypeModel = (EventType) savedInstanceState.getSerializable(BUNDLE_KEY_TYPE_MODEL);
        mAttendeesAll = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_ALL);
        mWarehousesAll = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_WAREHOUSES_ALL);
        mOutletsAll = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_ALL);
    }

    /**
     * Loads without a recurring model.
     */
    private EventModel loadEvent(String eventID, long begin, long end) {
        return loadEvent(eventID, begin, end, null);
    }

    /**
     * Loads from DbEvent; category and type models are fetched only when a category is set, and a
     * date of 0 or less leaves the calendar at the current time.
     */
    private EventModel loadEvent(String eventID, long begin, long end, EventModel recurrMoodel) {

        mEventModel = DbEvent.getFullEventModel(eventID, begin, end, recurrMoodel, null);
        if (mEventModel.getCategoryId() != null) {
            mCategoryModel = DbEventCategoryType.getEventCategory(mEventModel.getCategoryId());
            mTypeModel = DbEventCategoryType.getEventTypeModel(mEventModel.mEventTypeId);
        }
        mStartTime = Calendar.getInstance();
        if (mEventModel.getDateStart() > 0) {
            mStartTime.setTimeInMillis(mEventModel.getDateStart());
        }
        mEndTime = new GregorianCalendar();
        if (mEventModel.getDateEnd() > 0) {
            mEndTime.setTimeInMillis(mEventModel.getDateEnd());
        }
        return mEventModel;
    }

    /**
     * Loads the source event, then renames it to parentId and flags it as a copy, so a save
     * creates a record under parentId.
     */
    private void loadEvent(String eventId, String parentId, long begin, long end) {
        loadEvent(eventId, begin, end);
        mEventModel.mEventId = parentId;
        mEventModel.mIsCopy = true;
    }

    private void refreshView() {
        // Rebuilds the options menu so the map and link actions follow the current category.
        ActivityCompat.invalidateOptionsMenu(getActivity());
        refreshHeader();
        refreshCategoryType();
        refreshDateTime();
        refreshEventItems();
    }

    private void refreshHeader() {
        // The stored name fills the title only when it is empty on the first refresh after a
        // resume, so typed text is not overwritten by later refreshes.
        if (mTitleText.getText().length() == 0 && mIsOnResumeCalled) {
            // set data from date base on first run only
            mTitleText.setTextKeepState(mEventModel.mName);
            mIsOnResumeCalled = false;
        }

        // An empty title, or a new type, gets the type's default name, fully selected so typing
        // replaces it; for example changing the type replaces a typed title.
        if (mTitleText.getText().length() == 0 || mIsEventTypeChanged) {
            Spannable defaultText = SpannableString.valueOf(DbEvent.getEventTypeDefaultName(mEventModel.mEventTypeId));
            mTitleText.setText(defaultText); //get default value for event name
            mTitleText.setSelection(0, defaultText.length());
            mIsEventTypeChanged = false;
        }

        // The description is filled only while empty, preserving edits across refreshes.
        if (mDescriptionText.getText().length() == 0) {
            mDescriptionText.setTextKeepState(mEventModel.mDescription);
        }

        // The colour can be changed only once a type is chosen; until then the disabled shape is
        // shown.
        boolean enabled = !TextUtils.isEmpty(mEventModel.mEventTypeId);
        mColorButton.setEnabled(enabled);
        Drawable drawable;

        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(mEventModel.mColor);
        drawable = shapeDrawable;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mColorButton.setBackground(!enabled ? getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker) : drawable);
        } else {
            mColorButton.setBackgroundDrawable(!enabled ? getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker) : drawable);
        }
    }

    private void refreshCategoryType() {
        // The category and type row is disabled only for executed events.
        mCategoryTypeSpinner.setEnabled(!mIsEventExecuted);
        mCategoryLabel.setText(mCategoryModel == null || TextUtils.isEmpty(mCategoryModel.mName) ? "" : mCategoryModel.mName);
        mTypeLabel.setText(mTypeModel == null || TextUtils.isEmpty(mTypeModel.mName) ? "" : mTypeModel.mName);
    }

    /**
     * New click listeners are attached on each refresh so they hold the calendar objects currently
     * in mStartTime and mEndTime, which loadEvent may have replaced.
     */
    private void refreshDateTime() {

        long startTime = mStartTime.getTimeInMillis();
        long endTime = mEndTime.getTimeInMillis();

        setDate(mStartDateButton, startTime);
        setDate(mEndDateButton, endTime);
        setTime(mStartTimeButton, startTime);
        setTime(mEndTimeButton, endTime);

        mStartDateButton.setOnClickListener(new DateClickListener(mStartTime));
        mStartTimeButton.setOnClickListener(new TimeClickListener(mStartTime));

        mEndDateButton.setOnClickListener(new DateClickListener(mEndTime));
        mEndTimeButton.setOnClickListener(new TimeClickListener(mEndTime));
    }

    /**
     * Shows abbreviated weekday, abbreviated month, day and year.
     */
    private void setDate(TextView view, long date) {
        view.setText(DateUtils.formatDateTime(getActivity(), date, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR));
    }

    /**
     * Shows 24-hour time.
     */
    private void setTime(TextView view, long date) {
        view.setText(DateUtils.formatDateTime(getActivity(), date, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_NOON_MIDNIGHT));
    }

    /**
     * Calendar launches start with no items. Otherwise non-audit events get all passed outlets
     * when the category has no attendee item, or only outlets with attendees when it has one;
     * attendees and warehouses are filled only when the category uses them. Audit events keep
     * their items.
     */
    public void refreshOutletAndAttendeesMap() {
        if (mIsCalledFromCalendar){
            mEventModel.setOutlets(new HashMap<>());
            mEventModel.setAttendees(new HashMap<>());
            mEventModel.setWarehouses(new HashMap<>());
        } else {
            if (mEventModel.getAuditMerch() == null) {
                mEventModel.setOutlets(mAttendeesModel == null ? mOutletsAll : mOutletsWithAttendees);
                mEventModel.setAttendees(mAttendeesModel == null ? new HashMap<>() : mAttendeesAll);
                mEventModel.setWarehouses(mWarehousesModel == null ? new HashMap<>() : mWarehousesAll);
            }
        }
    }

    public void refreshEventItems() {
        // Warehouse events show only the warehouse count, hidden while it is 0.
        if (isWarehouse()) {
            mItemsAddContainer.setVisibility(View.VISIBLE);
            mEventItemsAdd.setEnabled(true);
            mWarehousesContainer.setVisibility(View.GONE);
            mItemsTitle.setText(R.string.label_van_selling_warehouses);
            mOutletsContainer.setVisibility(View.GONE);
            mAttendeesContainer.setVisibility(View.GONE);
            if (mEventModel.getWarehouses() != null) {
                mWarehousesContainer.setVisibility(View.VISIBLE);
                final int warehousesQty = mEventModel.getWarehouses().size();
                mWarehousesQTY.setText(Integer.toString(warehousesQty));
                mWarehousesContainer.setVisibility(warehousesQty > 0 ? View.VISIBLE : View.GONE);
            }
        } else if (!mIsSubordinateEvent && (TextUtils.isEmpty(mEventModel.mEventTypeId)
                || mAttendeesModel == null && mOutletsModel == null)) {
            mItemsAddContainer.setVisibility(View.GONE);
            mEventItemsAdd.setEnabled(false);
            mWarehousesContainer.setVisibility(View.GONE);
            mOutletsContainer.setVisibility(View.GONE);
            mAttendeesContainer.setVisibility(View.GONE);
        } else {
            mWarehousesContainer.setVisibility(View.GONE);
            if (mEventModel.getOutlets() != null) {
                mItemsAddContainer.setVisibility(View.VISIBLE);
                mEventItemsAdd.setEnabled(true);
                // The section title reads attributes when both kinds apply, attendees when only
                // attendees apply, else outlets; each count row is hidden at 0.
                if (mOutletsModel != null && mAttendeesModel != null) {
                    mItemsTitle.setText(getString(R.string.svm_event_attributes));
                } else {
                    mItemsTitle.setText(getString(mOutletsModel == null && mAttendeesModel != null ? R.string.svm_event_info_attendees : R.string.svm_event_info_outlets));
                }
                final int outletsQTY = mEventModel.getOutlets().size();
                mOutletsQTY.setText(Integer.toString(outletsQTY));
                mOutletsContainer.setVisibility(outletsQTY > 0 ? View.VISIBLE : View.GONE);
                if (mAttendeesModel != null) {
                    final int attendeesQTY = mEventModel.getAttendees().size();
                    mAttendeesQTY.setText(Integer.toString(attendeesQTY));
                    mAttendeesContainer.setVisibility(attendeesQTY > 0 ? View.VISIBLE : View.GONE);
                } else {
                    mAttendeesContainer.setVisibility(View.GONE);
                }
            }
        }
        // Unsynced events may block org-structure editing and, for categories with outlets, item
        // editing according to their edit flags.
        if (SyncStatusFlag.isNotSynced(mEventModel.mSyncStatus)) {
            if (!mEventModel.mIsEditStaff) {
                mEditOrgData.setEnabled(false);
            }
            if (!mEventModel.mIsEditOutlet && mOutletsModel != null) {
                mEventItemsAdd.setEnabled(false);
            }
        }

        // Audit events show the merchandiser name and audit date.
        if (mEventModel.getAuditMerch() != null) {
            String merchID = mEventModel.getAuditMerch();
            mAuditContainer.setVisibility(merchID == null ? View.GONE : View.VISIBLE);
            if (merchID != null) {
                mAuditMerch.setText(DbHelper.getMerchName(merchID));
                Date date = JulianDay.julianDayToDate(mEventModel.getAuditDate());
                setDate(mAuditDate, date.getTime());
            }
        } else {
            mAuditContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the category has a warehouse item but neither an outlet nor an attendee item
     * and the event is not an audit.
     */
    private boolean isWarehouse() {
        return mAttendeesModel == null && mOutletsModel == null && mEventModel.getAuditMerch() == null && mWarehousesModel != null;
    }

    /**
     * Rebuilds the chip row from scratch each time; each chip is tagged with a copy of its
     * OrgStructureName, and its clicks reach onClick's default case.
     */
    private void refreshOrgStructure() {

        if (mEventModel.getOrgStructureMap().size() > 0) {
            mOrgStructureHolder.removeAllViews();
            List<OrgStructureName> orgStructures = DbEventByOrgStructure.getOrgStructureName(mEventModel.getOrgStructureMap());
            int size = orgStructures.size();
            if (size > 0) {
                mOrgStructureHolder.setVisibility(View.VISIBLE);
                OrgStructureName copy;
                for (int i = 0; i < size; i++) {
                    copy = orgStructures.get(i).copy();
                    TextView tv = new TextView(getActivity());
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams
                            (FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);

                    int padding = getActivity().getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
                    layoutParams.setMargins(0, padding, padding, 0);

                    tv.setLayoutParams(layoutParams);
                    tv.setBackgroundResource(R.drawable._chips);
                    tv.setTextAppearance(getActivity(), R.style._ChipsText);
                    tv.setSingleLine();
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setText(copy.mName);
                    tv.setTag(copy);
                    tv.setOnClickListener(this);
                    mOrgStructureHolder.addView(tv);
                }
            } else {
                mOrgStructureHolder.setVisibility(View.GONE);
            }
        } else {
            mOrgStructureHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Popup for a tapped chip: shows its name and level, hiding the level when empty, and tags the
     * delete button with the entry id for onClick.
     */
    private void showChipDeleteWindow(View v) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.svm_event_edit_org_structure_item_popup, null);
        TextView orgStrName = (TextView) view.findViewById(R.id.svm_event_edit_org_structure_item_popup_name);
        TextView orgStrLvlName = (TextView) view.findViewById(R.id.svm_event_edit_org_structure_item_popup_lvl_name);
        ImageView orgStrDelete = (ImageView) view.findViewById(R.id.svm_event_edit_org_structure_item_popup_delete_button);
        OrgStructureName tag = (OrgStructureName) v.getTag();
        orgStrName.setText(tag.mName);
        if (TextUtils.isEmpty(tag.mLvlName)) {
            orgStrLvlName.setVisibility(View.GONE);
        } else {
            orgStrLvlName.setText(tag.mLvlName);
        }
        orgStrDelete.setTag(tag.mId);
        orgStrDelete.setOnClickListener(this);

        mOrgStrRemovePopupWindow = new PopupWindow(getActivity());
        mOrgStrRemovePopupWindow.setFocusable(true);
        mOrgStrRemovePopupWindow.setContentView(view);
        mOrgStrRemovePopupWindow.setHeight
                ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics()));
        mOrgStrRemovePopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen));
        // Shifted up by half the chip's height so the popup overlaps the chip.
        mOrgStrRemovePopupWindow.showAsDropDown(v, 0, -v.getMeasuredHeight() / 2);
    }

    /**
     * Returns false only when there is no model yet. Seconds are zeroed before conversion, so only
     * whole minutes reach the Julian-day dates.
     */
    public boolean prepareForSave() {
        if (mEventModel == null)
            return false;

        mEventModel.mName = mTitleText.getText().toString().trim();
        mEventModel.mDescription = mDescriptionText.getText().toString().trim();

        mStartTime.set(Calendar.SECOND, 0);
        mEndTime.set(Calendar.SECOND, 0);

        mEventModel.mDateStart = JulianDay.dateToJulianDay(new Date(mStartTime.getTimeInMillis()));
        mEventModel.mDateEnd = JulianDay.dateToJulianDay(new Date(mEndTime.getTimeInMillis()));

        mEventModel.cleanTiming();
        return true;
    }


    /**
     * Keys 0, 1 and 4 of the category's item array become the outlet, attendee and warehouse
     * models; a missing key gives null. With no category the previous models stay.
     */
    private void loadCategoryItems() {

        if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
            SparseArray<EventCategoryItem> items = DbEventCategoryType.getEventCategoryItems(mEventModel.getCategoryId());
            mOutletsModel = items.get(0);
            mAttendeesModel = items.get(1);
            mWarehousesModel = items.get(4);
        }
    }

    /**
     * Chooses caption mode 1 (append a type) or 2 (plain caption). An empty list gives 2; one
     * entry gives 1 with staffType if listed, else the entry. A longer list without staffType
     * appends the first entry; with it, ["A", "A"] and "A" give 1 but ["A", "B"] and "A" give 2.
     */
    private void checkWhichTitleShouldBeDisplayed(String staffType) {
        int typesListSize = mTypesList.size();

        switch (typesListSize){
            case 0:
                setRepresentativeTypeText(2, staffType);
                break;
            case 1:
                boolean startsWithCurrentType = mTypesList.contains(staffType);
                setRepresentativeTypeText(1, startsWithCurrentType ? staffType : mTypesList.get(0));
                break;
            default:
                if (!mTypesList.contains(staffType)){
                    setRepresentativeTypeText( 1, mTypesList.get(0));
                } else {
                    boolean onlyOneRepresentant = true;
                    for (String staff : mTypesList){
                        if (!staff.equals(staffType)){
                            onlyOneRepresentant = false;
                            break;
                        }
                    }
                    setRepresentativeTypeText(onlyOneRepresentant ? 1 : 2, staffType);
                }
                break;
        }
    }

    /**
     * Mode 1 appends ": type" to the label's current text unless the text already contains it, so
     * "Caption" with "A" becomes "Caption: A" and mStaffType follows; mode 2 restores the plain
     * caption.
     */
    private void setRepresentativeTypeText(int staffType, String currentType){
        switch (staffType){
            case 1:
                String title = mRepresentativeLabel.getText().toString();
                if (title.contains(currentType)){
                    break;
                }
                currentType = title.concat(mDivider.concat(currentType));
                mStaffType = currentType;
                mRepresentativeLabel.setText(currentType);
                break;
            case 2:
                mRepresentativeLabel.setText(R.string.svm_mars_event_add_org_structure_caption);
                break;
        }
    }

    /**
     * Opens a date picker for the given calendar; taps are ignored unless the fragment's window
     * has focus.
     */
    private class DateClickListener implements View.OnClickListener {
        private Calendar mTime;

        public DateClickListener(Calendar time) {
            mTime = time;
        }

        @Override
        public void onClick(View v) {
            if (getView() != null && getView().hasWindowFocus()) {
                // Recorded so a picker restored after recreation is bound to the right button.
                mDateSelectedWasStartDate = v == mStartDateButton;
                DateListener doneListener = new DateListener(v);
                if (mDatePickerDialog != null) {
                    // Any open picker is dismissed and a new one created at the calendar's date,
                    // weeks starting on Monday, years 1900 to 2100.
                    mDatePickerDialog.dismiss();
                }
                mDatePickerDialog = DatePickerDialog.newInstance(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(doneListener);
                mDatePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
                mDatePickerDialog.setYearRange(1900, 2100);
                mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Start and end each keep one cached time picker, moved to the calendar's current time on
     * reuse.
     */
    private class TimeClickListener implements View.OnClickListener {
        private Calendar mTime;

        public TimeClickListener(Calendar time) {
            mTime = time;
        }

        @Override
        public void onClick(View v) {
            TimePickerDialog tp = null;
            if (v == mStartTimeButton) {
                mTimeSelectedWasStartTime = true;
                if (mStartTimePickerDialog == null) {
                    mStartTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v), mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE));
                } else {
                    mStartTimePickerDialog.setStartTime(mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE));
                }
                tp = mStartTimePickerDialog;
            } else {
                mTimeSelectedWasStartTime = false;
                if (mEndTimePickerDialog == null) {
                    mEndTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v), mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE));
                } else {
                    mEndTimePickerDialog.setStartTime(mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE));
                }
                tp = mEndTimePickerDialog;
            }
            FragmentManager fragmentManager = getFragmentManager();
            // executePendingTransactions makes isAdded current, so a picker already shown is not
            // shown again.
            fragmentManager.executePendingTransactions();
            if (tp != null && !tp.isAdded()) {
                tp.show(fragmentManager, DIALOG_TAG_TIME_PICKER);
            }
        }
    }
    /**
     * Applies a picked date to the start or end calendar, keeping the end after the start.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {
        View mView;

        public DateListener(View view) {
            mView = view;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            Calendar start = mStartTime;
            Calendar end = mEndTime;
            // Moving the start shifts the end by the same year, month and day differences; the
            // lenient calendar rolls overflow, so start day 5 and end day 7 moved to day 20 put
            // the end on day 22, and a day past month end spills into the next month.
            if (mView == mStartDateButton) {
                // Keep the distance between start and end dates
                int diffYear = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
                int diffMonth = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
                int diffDay = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);

                start.set(Calendar.YEAR, year);
                start.set(Calendar.MONTH, monthOfYear);
                start.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                end.set(Calendar.YEAR, year + diffYear);
                end.set(Calendar.MONTH, monthOfYear + diffMonth);
                end.set(Calendar.DAY_OF_MONTH, dayOfMonth + diffDay);
            } else {
                end.set(Calendar.YEAR, year);
                end.set(Calendar.MONTH, monthOfYear);
                end.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // An end at or before the start becomes the start plus one hour; from a 23:00
                // start the hour rolls to 00:00 next day.
                if (end.before(start) || start.equals(end)) {

                    end.setTimeInMillis(start.getTimeInMillis());
                    end.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY) + 1);

                }
            }

            long startTime = start.getTimeInMillis();
            long endTime = end.getTimeInMillis();

            // The start time label is not redrawn because a date change leaves the start's time
            // alone.
            setDate(mStartDateButton, startTime);
            setDate(mEndDateButton, endTime);
            setTime(mEndTimeButton, endTime);
        }
    }
    /**
     * Applies a picked time to the start or end calendar, keeping the end after the start.
     */
    private class TimeListener implements TimePickerDialog.OnTimeSetListener {
        private View mView;

        public TimeListener(View view) {
            mView = view;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            Calendar start = mStartTime;
            Calendar end = mEndTime;
            // Moving the start keeps the field gap: start 10:00, end 11:30 gives differences 1 and
            // 30, so a new start of 14:15 moves the end to 15:45.
            if (mView == mStartTimeButton) {
                // Keep the distance between start and end times
                int diffhour = end.get(Calendar.HOUR_OF_DAY) - start.get(Calendar.HOUR_OF_DAY);
                int diffminute = end.get(Calendar.MINUTE) - start.get(Calendar.MINUTE);
                start.set(Calendar.HOUR_OF_DAY, hourOfDay);
                start.set(Calendar.MINUTE, minute);

                end.set(Calendar.HOUR_OF_DAY, hourOfDay + diffhour);
                end.set(Calendar.MINUTE, minute + diffminute);
            } else {
                end.set(Calendar.HOUR_OF_DAY, hourOfDay);
                end.set(Calendar.MINUTE, minute);
                // An end at or before the start gets the start's hour plus one and keeps the
                // picked minutes: start 10:30 and picked end 09:00 give 11:00.
                if (end.before(start) || start.equals(end)) {
                    end.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY) + 1);
                }

            }

            long endTime = end.getTimeInMillis();
            long startTime = start.getTimeInMillis();

            // The end date is redrawn because shifting the end time can roll it into another day.
            setDate(mEndDateButton, endTime);
            setTime(mStartTimeButton, startTime);
            setTime(mEndTimeButton, endTime);
        }

    }


    @Override
    public void onPositiveButtonSelected() {
        performSaveEvent();
    }

    @Override
    public void onCancelButtonSelected() {

        Intent editEventItemsIntent = new Intent(getActivity(), EditEventItemsActivity.class);
        editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mEventModel.getOutlets());
        editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mEventModel.getAttendees());
        editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", mOutletsModel != null && mOutletsModel.isMultiSelect());
        editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", mAttendeesModel != null && mAttendeesModel.isMultiSelect());
        editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", mOutletsModel != null);
        editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", mAttendeesModel != null);
        editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", mEventModel.mEventId);
        editEventItemsIntent.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", mEventModel.getAuditMerch() != null && mEventModel.getAuditDate() != null);
        startActivityForResult(editEventItemsIntent, REQUEST_CODE_EVENT_ITEMS);
    }

    @Override
    public void onFinishReminderDialog(int position) {
        mReminderSelectedPosition = position;
        if (mReminderDbModel != null){
            if (position == 0){
                mReminderDbModel.setMinutes(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime());
                mReminderDbModel.setStatus(1);
                mReminderDbModel.setReminderStatus(9);
            } else {
                mReminderDbModel.setMinutes(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime());
                mReminderDbModel.setStatus(1);
                mReminderDbModel.setReminderStatus(0);
            }
        } else {
            if (position == 0){
                mReminderDbModel = new ReminderDbModel(Commons.makeNewGuidForDB(),
                        mEventModel.mEventId, mReminderModel.getReminderModelList()
                        .get(mReminderSelectedPosition).getTime(), 9, 9);
            } else {
                mReminderDbModel = new ReminderDbModel(Commons.makeNewGuidForDB(),
                        mEventModel.mEventId, mReminderModel.getReminderModelList()
                        .get(mReminderSelectedPosition).getTime(), 0, 9);
            }
        }
        mEventModel.setReminders(mReminderDbModel);
        mReminderText.setText(mReminderModel.getReminderModelList()
                .get(mReminderSelectedPosition).getLabel());
    }
}
