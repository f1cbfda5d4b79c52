/*
 * Shows and edits one calendar event (a visit, a merch audit or another event) in a fragment that
 * switches between view mode and edit mode through mViewEditStatus. onCreate builds mEventModel
 * either from the intent through initEvent or from saved state. onCreateView then binds the views
 * to that model, and onResume reloads the category item rules and redraws every section. Pickers,
 * dialogs and child activities write back into the shared model and into the mStartTime and
 * mEndTime calendars, which prepareForSave copies into the model before canSave validates it.
 * Saving goes straight through DbEvent for plain events or through loader 0 for recurrent ones,
 * and dialogs restored after recreation are found by tag and given this fragment's listeners
 * again.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.Loader;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategoryItem;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.dbProviders.mainDb.supervisor.calendar.OrgStructureName;
import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.BaseEditVisitModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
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
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventByOrgStructure;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.db.DbHelper;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;
import com.solroren.sw.supervisor.calendar.event.OrgStructure.EventByOrgStructureActivity;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventItemsActivity;
import com.solroren.sw.supervisor.calendar.event.edit.EventCategoryAndTypeDialogFragment;
import com.solroren.sw.supervisor.calendar.event.edit.RecommendedMaxOutletQtyForEventDialog;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.EventJoinsHelper;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.periodic.RecurrenceStringHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.creator.LoaderCallbackWrapper;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.dialogs.RecurrenceDialogFragment;
import com.solroren.sw.supervisor.calendar.event.periodic.dialogs.RecurrenceModeChooserDialog;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbHelper;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;
import com.solroren.sw.supervisor.calendar.event.reminder.dialog.ReminderDialogFinishListener;
import com.solroren.sw.supervisor.calendar.event.reminder.dialog.ReminderDialogFragment;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderDTO;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderModel;
import com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.visit.adapter.EditMerchVisitExpandableListAdapter;
import com.solroren.sw.supervisor.visit.adapter.EditVisitExpandableListOutletAdapter;
import com.solroren.sw.supervisor.visit.adapter.EditVisitExpandableListWarehouseAdapter;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the listener interfaces so that pickers, chooser dialogs, the outlet-limit warning
 * and the expandable list all report back to this fragment. After recreation, onCreate,
 * onCreateView and onActivityCreated find the restored dialogs by tag and set this fragment, or
 * the kept lambdas, as their listener again.
 */
public class EditVisitFragment extends SWFragment implements OnColorSelectedListener,
        View.OnClickListener,
        View.OnTouchListener,
        ReminderDialogFinishListener,
        EventCategoryAndTypeDialogFragment.OnCategoryAndTypeChangeListener,
        RecommendedMaxOutletQtyForEventDialog.OnButtonClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    /**
     * Keys for the staff-type list and caption kept across recreation in mIsMars mode; here they
     * are written by onSaveInstanceState and read back in onCreateView.
     */
    public static final String BUNDLE_STAFF_TYPE_LIST = "BUNDLE_STAFF_TYPE_LIST";
    public static final String BUNDLE_STAFF_TYPE = "BUNDLE_STAFF_TYPE";
    /**
     * Key for mWarehousesAll, the warehouse map used as a fallback when the item editor returns no
     * warehouse extra.
     */
    public static final String BUNDLE_KEY_WAREHOUSES_ALL = "bundle_key_warehouses_all";
    /**
     * Key for mOutlets; onSaveInstanceState writes it only for merch-audit events (mEventType 2),
     * so a restore of any other type reads null into mOutlets.
     */
    public static final String BUNDLE_EVENT_OUTLETS_TAG = "EditEventItemsFragment.BUNDLE_EVENT_OUTLETS_TAG";
    /**
     * Tags under which the picker dialogs are shown; after recreation the same tags find the
     * restored dialogs, which come back without their listener objects and must be given new ones.
     */
    private static final String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String DIALOG_TAG_COLOR_PICKER = "DIALOG_TAG_COLOR_PICKER";
    private static final String BUNDLE_KEY_MODEL = "BUNDLE_KEY_MODEL";
    private static final String BUNDLE_KEY_TIME_BUTTON_CLICKED = "BUNDLE_KEY_TIME_BUTTON_CLICKED";
    private static final String BUNDLE_KEY_OUTLETS_MODEL = "BUNDLE_KEY_OUTLETS_MODEL";
    private static final String BUNDLE_KEY_ATTENDEES_MODEL = "BUNDLE_KEY_ATTENDEES_MODEL";
    private static final String BUNDLE_KEY_TERRITORY_AUDIT = "BUNDLE_KEY_TERRITORY_AUDIT";
    private static final String BUNDLE_KEY_DATE_BUTTON_CLICKED = "BUNDLE_KEY_DATE_BUTTON_CLICKED";
    private static final String BUNDLE_KEY_IS_EVENT_EXECUTED = "BUNDLE_KEY_IS_EVENT_EXECUTED";
    private static final String BUNDLE_KEY_OUTLETS_WITH_ATTENDEES = "BUNDLE_KEY_OUTLETS_WITH_ATTENDEES";
    private static final String BUNDLE_KEY_ATTENDEES_ALL = "BUNDLE_KEY_ATTENDEES_ALL";
    private static final String BUNDLE_KEY_OUTLETS_ALL = "BUNDLE_KEY_OUTLETS_ALL";
    /**
     * Key for mViewEditStatus, so a recreated screen stays in edit or view mode.
     */
    private static final String BUNDLE_KEY_EDIT_VIEW_STATUS = "EditVisitTerritoryAuditFragment.BUNDLE_KEY_EDIT_VIEW_STATUS";
    private static final String BUNDLE_KEY_REMINDER_MODEL = "BUNDLE_KEY_REMINDER_MODEL";
    private static final String BUNDLE_KEY_REMINDER_DB_MODEL = "BUNDLE_KEY_REMINDER_DB_MODEL";

    private static final String BUNDLE_CREATE_NEW_VISIT = "EditVisitTerritoryAuditFragment.BUNDLE_CREATE_NEW_VISIT";
    private static final String BUNDLE_PARENT_ITEM_NUMBER = "EditVisitTerritoryAuditFragment.BUNDLE_PARENT_ITEM_NUMBER";
    private static final String BUNDLE_CHILD_ITEM_NUMBER = "EditVisitTerritoryAuditFragmentt.BUNDLE_CHILD_ITEM_NUMBER";
    private static final String BUNDLE_KEY_HAS_MERCH_BY_DEFAULT = "BUNDLE_KEY_HAS_MERCH_BY_DEFAULT";

    private static final String BUNDLE_AUDIT_DATE = "EditVisitMerchAuditFragment.BUNDLE_AUDIT_DATE";
    private static final String BUNDLE_MERCH_ID = "EditVisitMerchAuditFragment.BUNDLE_MERCH_ID";
    private static final String BUNDLE_EDIT_COPY = "BUNDLE_EDIT_COPY";

    /**
     * Item ids passed to Menu.add for the edit and delete actions and matched in
     * onOptionsItemSelected; the link, map and done items use resource ids instead.
     */
    private static final int ACTION_BAR_EDIT = 2;
    private static final int ACTION_BAR_DELETE = 3;
    /**
     * Row heights in dp used to size the outlet list container: before any group click, 4 groups
     * give 4 * 60 = 240 dp, and after a click each visible child row adds 50 dp.
     */
    private static final int PARENT_ITEM_HEIGHT = 60;
    private static final int CHILD_ITEM_HEIGHT = 50;
    /**
     * Request codes for the item editor and the org-structure picker, told apart in
     * onActivityResult; CODE_PERMISSION_LOCATION is matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_EVENT_ITEMS = 1000;
    private static final int REQUEST_CODE_EVENT_ORG_STRUCTURE = 1001;
    private static final int CODE_PERMISSION_LOCATION = 1003;
    /**
     * Tag of the reminder dialog, used both to show it and to find a restored instance in onCreate
     * and showReminderDialog.
     */
    public static final String REMINDER_DIALOG = "REMINDER_DIALOG";
    /**
     * Recurrence dialog and the button that opens it; the button text is the current rule rendered
     * by RecurrenceStringHelper.
     */
    private RecurrenceDialogFragment mRecurrenceDialog;
    private Button mRecurrenceText;
    private View mRecurrenceContainer;

    private ExpandableListView mExpandableList;
    /**
     * Pending runnable that clears the last validation error after 3 seconds; canSave removes the
     * most recently posted one before it validates again.
     */
    private Runnable mLastRunnable;
    private Handler mHandler;
    private EditText mTitleText;
    private View mCategoryTypeSpinner;
    private TextView mCategoryLabel;
    private TextView mTypeLabel;
    private ImageButton mColorButton;
    private TextView mDescriptionText;
    private TextView mBeginTitle;
    private TextView mEndTitle;
    private Button mStartDateButton;
    private Button mStartTimeButton;
    private Button mEndDateButton;
    private Button mEndTimeButton;
    private TextView mItemsTitle;
    private TextView mEventItemsAdd;
    private View mAuditContainer;
    private TextView mAuditMerch;
    private TextView mAuditDate;
    private TextView mShowAllLink;
    private View mItemsAddContainer;
    private View mAttendeesContainer;
    private TextView mAttendeesQTY;
    private TextView mEditOrgData;
    private TextView mRepresentativeLabel;
    private FlowLayout mOrgStructureHolder;
    private PopupWindow mOrgStrRemovePopupWindow;
    private ViewGroup mLinksContainer;
    private EventJoinsHelper mEventJoinsHelper;
    /**
     * Caption shown in mRepresentativeLabel in mIsMars mode: the base caption, optionally followed
     * by staff-type names. It is saved with the instance state.
     */
    private String mStaffType;

    private ColorPickerDialog mColorPickerDialog;

    private MenuItem editMenuItem;
    private MenuItem mMenuClone;
    private MenuItem mMenuSave;

    private TimePickerDialog mStartTimePickerDialog;
    private TimePickerDialog mEndTimePickerDialog;
    private DatePickerDialog mDatePickerDialog;

    /**
     * The event being shown or edited. Every view reads from it, and prepareForSave writes the
     * view contents back into it before any save and before the state is saved.
     */
    private EventModel mEventModel;
    /**
     * Display models for the chosen category and type; only their names reach the screen, through
     * refreshCategoryType.
     */
    private EventCategory mCategoryModel;
    private EventType mTypeModel;
    /**
     * Per-category rules for outlets, attendees and warehouses as loaded by loadCategoryItems.
     * Null means the category has no such item, and these nulls decide isWarehouse, which editor
     * opens and which checks canSave runs.
     */
    private EventCategoryItem mOutletsModel;
    private EventCategoryItem mAttendeesModel;
    private EventCategoryItem mWarehousesModel;
    /**
     * Outlet and attendee maps offered for the event: mOutletsAll comes from the launching intent,
     * mOutletsWithAttendees is trimmed down to those outlets, and mAttendeesAll holds their
     * attendees. refreshOutletAndAttendeesMap and onActivityResult choose from these maps.
     */
    private HashMap<Long, String> mOutletsWithAttendees;
    private HashMap<String, String> mAttendeesAll;
    /**
     * Warehouses already stored for the event, used as the fallback when the item editor returns
     * no warehouse extra.
     */
    private HashMap<String, String> mWarehousesAll;
    private HashMap<Long, String> mOutletsAll;
    /**
     * Merch-audit choice for mEventType 2: the merch id and the audit date as a Julian-day double.
     * Both are copied into the model and passed to the map screen.
     */
    private String mMerchId;
    private double mDate;
    private long firstDateStart;
    /**
     * Year and month of mEventModel.mDateOperation at indices 0 and 1, filled by splitDateMonth.
     * checkMonthBorder reads it, so it must be set before a scheduled event is validated.
     */
    private int[] mDateOperationSplit;
    /**
     * Set only from saved state. onSaveInstanceState writes mCreateNew || mCreatedAsNew, so an
     * event once recorded as created as new keeps that flag across further recreations.
     */
    private boolean mCreatedAsNew;
    /**
     * True when editing a copy; it changes the toolbar title and the fragment name, and
     * onActivityCreated always reads it again from the intent.
     */
    private boolean mEditCopy;
    private final int INDEX_DATE_OPERATION_YEAR = 0;
    private final int INDEX_DATE_OPERATION_MONTH = 1;
    /**
     * Separator between the caption and an appended staff-type name: a label "X" with type "Y"
     * becomes "X: Y".
     */
    private String mDivider = ": ";
    /**
     * When true the screen is read-only: save, edit and delete are not offered, changeColor
     * disables the category and date fields, and mIsEventExecuted is never set. cloneEvent clears
     * it.
     */
    private  boolean mIsSubordinateEvent;

    private Button mReminderText;
    private View mReminderContainer;
    /**
     * Reminder choices and the stored reminder row. mReminderDbModel stays null until a row exists
     * or the user picks a reminder, at which point onFinishReminderDialog creates it.
     */
    private ReminderModel mReminderModel;
    private ReminderDbModel mReminderDbModel;
    private ReminderDialogFragment mReminderDialog;
    /**
     * Index of the chosen reminder in mReminderModel's list; it is derived from the stored minutes
     * and updated by the reminder dialog.
     */
    private int mReminderSelectedPosition;

    /**
     * Staff-type names chosen in the org-structure picker in mIsMars mode; their contents drive
     * the caption built by checkWhichTitleShouldBeDisplayed.
     */
    private ArrayList<String> mTypesList;
    /**
     * Comma-joined outlet ids from DbVisitOutlets.getOutletIds; whether this string is empty feeds
     * the enabled state of the add-items button.
     */
    private String mIds;

    /**
     * True when the event is new rather than loaded. It is passed to DbEvent.saveEventFull and
     * selects the start-before-today check in canSave.
     */
    private boolean mCreateNew;
    /**
     * Records whether the start or the end picker was opened last, so that a picker restored by
     * tag after recreation is bound again to the matching button.
     */
    private boolean mTimeSelectedWasStartTime;
    private Calendar mStartTime;
    private Calendar mEndTime;

    /**
     * Set when the category or type changes; refreshHeader then replaces the title with the type's
     * default name and clears the flag.
     */
    private boolean mIsEventTypeChanged = false;
    /**
     * Set on each onResume so that refreshHeader copies the model's name into an empty title field
     * once, after which the flag is cleared.
     */
    private boolean mIsOnResumeCalled = false;
    private boolean mDateSelectedWasStartDate;
    /**
     * mExpandableListAdapter serves outlet or warehouse lists for every type except 2, and
     * mOutletsExpandListAdapter serves merch-audit outlets. onChildClick, onGroupClick and
     * onSaveInstanceState choose between them by mEventType.
     */
    private EditVisitExpandableListOutletAdapter<? extends BaseEditVisitModel> mExpandableListAdapter;
    private EditMerchVisitExpandableListAdapter mOutletsExpandListAdapter;
    /**
     * Outlets of the event. For merch audit this is the selection returned by the audit picker,
     * and whether it is empty switches the add button between adding and clearing.
     */
    private HashMap<Long, String> mOutlets = new HashMap<>();
    private ArrayList<DbMapOutlets.AuditOutletModel> mAuditTAOutletsList = new ArrayList<>();
    /**
     * Event kind taken from the intent. 2 is the merch-audit flow and 1 hides the time buttons and
     * the reminder. 3 and the other values differ only in title and logging, and each value
     * selects a default category in initEvent.
     */
    private int mEventType;
    /**
     * True when a merch-audit event was opened with a merch id already given; it keeps the add
     * button hidden in edit mode.
     */
    private boolean mHasMerchByDefault;
    /**
     * True in edit mode and false in view mode. New events start in edit mode, and startEditEvent
     * and cloneEvent toggle it.
     */
    private boolean mViewEditStatus;
    private boolean mIsLoad = false;
    private boolean mIsEventExecuted;
    private boolean mIsMars;
    /**
     * Group count and visible child count used to size mOutletsLayout. A parentItemNumber of 0
     * means no group has been clicked yet, so initAdapter sizes the container from the group count
     * alone.
     */
    private int parentItemNumber = 0;
    private int childItemNumber = 0;
    /**
     * Saved state kept from onCreate so that adapters built later, in initList and
     * refreshOutletList, can restore their expanded groups.
     */
    private Bundle saveState;
    /**
     * Number of groups shown when a list has more than 20; the rest is reached through the
     * show-all link.
     */
    private final int MAX_TO_DISPLAY = 5;
    private LinearLayout mOutletsLayout;
    /**
     * When true, initList skips restoring the saved adapter state. It is set before the item
     * editor opens so that a changed selection starts collapsed, and onResume resets it for every
     * type except merch audit.
     */
    private boolean clean = false;
    /**
     * Callbacks kept as fields so they can be attached again to chooser dialogs that onCreate
     * finds restored by tag.
     */
    private Consumer<Integer> mDeleteEventAction;
    private Consumer<Integer> mEditEventAction;
    private DialogInterface.OnClickListener mDeleteNormalDialogListener;
    private RecurrenceModeChooserDialog mDeleteEventDialog;
    private RecurrenceModeChooserDialog mEditEventDialog;
    /**
     * mDeleteEventAction receives the chooser result: 1 deletes this occurrence only through
     * deleteSingleEvent, and any other value calls DbEventRecurrence.deleteRecurrentEvent.
     * mEditEventAction sets isRecurrent when the result is 0, which later sends the save through
     * the loader path in performSaveEvent.
     */
    public EditVisitFragment() {
        mDeleteEventAction = (result) -> {
            if (result == 1){
                    deleteSingleEvent();
            } else {
                DbEventRecurrence.deleteRecurrentEvent(mEventModel);
            }
            logActivity(Activity.Back);
            getActivity().finish();
        };
        mEditEventAction = result -> {
            isRecurrent = result.equals(0);
            startEditEvent();
        };
        mDeleteNormalDialogListener = (dialog, which) -> deleteSingleEvent();
    }

    /**
     * Set from the intent or from saved state. When true, the initial outlet and attendee maps
     * start empty, and enableAllViews allows date edits only for events that have no sessions.
     */
    boolean mIsCalledFromCalendar = false;
    /**
     * Chooses the save path: false saves and finishes at once, while true saves and then waits for
     * loader 0 before finishing.
     */
    private boolean isRecurrent = true;

    /**
     * Deletes the event with all its data, starts ReminderService the same way performSaveEvent
     * does after a save, and closes the activity.
     */
    private void deleteSingleEvent() {
        DbEvent.deleteEventFull(mEventModel);
        logActivity(Activity.Back);
        ContextCompat.startForegroundService(getContext(), new Intent(getContext(), ReminderService.class));
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mHandler = new Handler();
        if (savedInstanceState != null) {
            // Present only for merch-audit events; for any other type this reads null.
            mOutlets = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_EVENT_OUTLETS_TAG);
            EventCategoryAndTypeDialogFragment dialogFragment = (EventCategoryAndTypeDialogFragment) getFragmentManager().findFragmentByTag("category_and_type");
            if (dialogFragment != null) {
                dialogFragment.setOnCategoryAndTypeChangeListener(this);
            }

            RecommendedMaxOutletQtyForEventDialog dialog = (RecommendedMaxOutletQtyForEventDialog) getFragmentManager().findFragmentByTag("recommened_qty");
            if (dialog != null)
                dialog.setOnButtonSelectedListener(this);
            mIsLoad = true;
            this.parentItemNumber = savedInstanceState.getInt(BUNDLE_PARENT_ITEM_NUMBER);
            this.childItemNumber = savedInstanceState.getInt(BUNDLE_CHILD_ITEM_NUMBER);
            this.mEditCopy = savedInstanceState.getBoolean(BUNDLE_EDIT_COPY);
            this.mCreateNew = savedInstanceState.getBoolean(BUNDLE_CREATE_NEW_VISIT);
            this.mViewEditStatus = savedInstanceState.getBoolean(BUNDLE_KEY_EDIT_VIEW_STATUS);
            this.mHasMerchByDefault = savedInstanceState.getBoolean(BUNDLE_KEY_HAS_MERCH_BY_DEFAULT);
            // Kept so that adapters built later can restore the expanded groups saved in this
            // bundle.
            saveState = savedInstanceState;
            this.mEventType = savedInstanceState.getInt(BUNDLE_KEY_TERRITORY_AUDIT);
            // Restores the model, the start and end calendars and the category item rules from the
            // same bundle.
            loadEvent(savedInstanceState);
            mReminderModel = savedInstanceState.getParcelable(BUNDLE_KEY_REMINDER_MODEL);
            mReminderDbModel = (ReminderDbModel) savedInstanceState.getSerializable(BUNDLE_KEY_REMINDER_DB_MODEL);
            clean = false;
            // The restored value takes precedence over the intent, so an event cloned by
            // cloneEvent, which clears the flag, stays editable after rotation.
            mIsSubordinateEvent = savedInstanceState.getBoolean("EXTRA_IS_SUBORDINATE_EVENT", false);
        } else {
            // Read before initEvent, which uses this flag to decide mIsEventExecuted.
            mIsSubordinateEvent = getActivity().getIntent().getBooleanExtra("EXTRA_IS_SUBORDINATE_EVENT", false);
            initEvent();
        }
        // Chooser dialogs still open across recreation are given the delete and edit callbacks
        // again.
        mDeleteEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("delete_event_dialog_tag");
        if (mDeleteEventDialog != null){
            mDeleteEventDialog.setOnSelectionCompletedListener(mDeleteEventAction);
        }
        mEditEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("edit_event_dialog_tag");
        if (mEditEventDialog != null){
            mEditEventDialog.setOnSelectionCompletedListener(mEditEventAction);
        }
        ReminderDialogFragment mDialog = (ReminderDialogFragment) getFragmentManager().findFragmentByTag(REMINDER_DIALOG);
        if (mDialog != null) {
            mDialog.setOnFinishListener(this);
        }
        // Keeps the keyboard hidden when the screen opens, even though the title field is
        // editable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        logActivity(Activity.Create);

        // Read here in onCreate because onCreateView and the org-structure handlers branch on it.
        mIsMars = Preferences.getObj().B_MARS_MODE.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svm_visit_territory_audit_edit, null);

        mLinksContainer = (ViewGroup) view.findViewById(R.id.svm_event_edit_links_container);
        // The joins helper renders the links of mEventModel into mLinksContainer; cloneEvent
        // replaces the helper because the model receives a new id.
        mEventJoinsHelper = new EventJoinsHelper(mLinksContainer, mEventModel);

        mExpandableList = (ExpandableListView) view.findViewById(R.id.frg_edit_visit_outlet_list_view);
        mTitleText = (EditText) view.findViewById(R.id.svm_event_edit_title);
        mCategoryTypeSpinner = view.findViewById(R.id.svm_event_edit_category_and_type_layout);
        mCategoryLabel = (TextView) view.findViewById(R.id.svm_event_edit_category_label);
        mTypeLabel = (TextView) view.findViewById(R.id.svm_event_edit_type_label);
        mColorButton = (ImageButton) view.findViewById(R.id.svm_event_edit_color);
        mDescriptionText = (TextView) view.findViewById(R.id.svm_event_edit_description);
        mBeginTitle = (TextView) view.findViewById(R.id.svm_event_edit_begin_time);
        mEndTitle = (TextView) view.findViewById(R.id.svm_event_to_end_time);
        mStartDateButton = (Button) view.findViewById(R.id.svm_event_edit_start_date);
        mStartTimeButton = (Button) view.findViewById(R.id.svm_event_edit_start_time);
        mEndDateButton = (Button) view.findViewById(R.id.svm_event_edit_end_date);
        mEndTimeButton = (Button) view.findViewById(R.id.svm_event_edit_end_time);
        mItemsTitle = (TextView) view.findViewById(R.id.svm_event_edit_event_items_title);
        mEventItemsAdd = (TextView) view.findViewById(R.id.svm_event_edit_event_items_add);
        mAuditContainer = view.findViewById(R.id.svm_event_edit_audit_container);
        mAuditMerch = (TextView) view.findViewById(R.id.svm_event_edit_audit_merch);
        mAuditDate = (TextView) view.findViewById(R.id.svm_event_edit_audit_date);
        mItemsAddContainer = view.findViewById(R.id.svm_event_edit_event_items_add_layout);
        mAttendeesContainer = view.findViewById(R.id.svm_event_edit_attendees_container);
        mAttendeesQTY = (TextView) view.findViewById(R.id.svm_event_edit_attendees_qty);
        mOrgStructureHolder = (FlowLayout) view.findViewById(R.id.svm_event_edit_chips_org_str_holder);
        mEditOrgData = (TextView) view.findViewById(R.id.svm_event_edit_org_str_add);
        mRepresentativeLabel = (TextView) view.findViewById(R.id.svm_event_org_structure_caption);
        mOutletsLayout = view.findViewById(R.id.frg_edit_visit_outlet_layout_list_view);
        mRecurrenceText = view.findViewById(R.id.svm_edit_event_recurrence_text);
        mShowAllLink = view.findViewById(R.id.frg_edit_visit_outlet_show_all);
        mShowAllLink.setOnClickListener(this::onClick);
        // Runs when the recurrence dialog returns. A rule makes the event recurrent, redraws the
        // end-date text from mEndTime and locks the end date; null removes the recurrence and
        // unlocks the end date.
        RecurrenceDialogFragment.OnRecurrenceSetListener now  = rd -> {

            mEventModel.setRecurrence(rd);
            isRecurrent = rd != null;
            if (rd != null){
                setDate(mEndDateButton,mEndTime.getTimeInMillis());
            }
            mEndDateButton.setEnabled(rd == null);
            mRecurrenceText.setText(RecurrenceStringHelper.getStringRepresentation(getContext(),rd));
        };
        // The initial save path follows whether the loaded event already has a recurrence rule.
        isRecurrent = mEventModel.getRecurrence() != null;
        // A recurrence dialog restored after recreation needs its listener again.
        mRecurrenceDialog = (RecurrenceDialogFragment) getFragmentManager().findFragmentByTag("recurrenceDialog");
        if (mRecurrenceDialog != null) {
            mRecurrenceDialog.setOnRecurrenceSetListener(now);
        }
        mRecurrenceContainer = view.findViewById(R.id.svm_edit_event_recurrence_container);
        mRecurrenceText.setOnClickListener(v -> {
            // Reuses a dialog still attached under the tag instead of adding a second one.
            mRecurrenceDialog = (RecurrenceDialogFragment) getFragmentManager()
                    .findFragmentByTag("recurrenceDialog");
            if (mRecurrenceDialog == null) {
                mRecurrenceDialog = RecurrenceDialogFragment.newInstance(mEventModel);
            }
            mRecurrenceDialog.setOnRecurrenceSetListener(now);
            mRecurrenceDialog.show(getFragmentManager(), "recurrenceDialog");
        });
        mRecurrenceText.setText(RecurrenceStringHelper.getStringRepresentation(getContext(),mEventModel.getRecurrence()));

        mReminderContainer = view.findViewById(R.id.svm_edit_event_reminder_container);
        mReminderText = (Button) view.findViewById(R.id.svm_edit_event_reminder_text);
        mReminderText.setOnClickListener(v -> showReminderDialog());

        // Maps the stored reminder minutes to a list index; when no reminder is stored, the lookup
        // is done for 1 minute.
        mReminderSelectedPosition = mReminderModel.getPositionByMinutes(mReminderDbModel == null ? 1L : mReminderDbModel.getMinutes());
        String reminderText = mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getLabel();
        mReminderText.setText(reminderText);
        // Builds the outlet or warehouse list adapter now; the rest of the items section is
        // refreshed later in onResume.
        initList();
        // Used for the enabled state a few lines below and again in refreshEventItems.
        mIds = DbVisitOutlets.getOutletIds();

        FragmentManager fm = getFragmentManager();
        // A time or date picker restored by tag gets a listener bound to the button recorded in
        // mTimeSelectedWasStartTime or mDateSelectedWasStartDate, so its result lands on the same
        // field as before recreation.
        TimePickerDialog startTimePickerDialog = (TimePickerDialog) fm.findFragmentByTag(EditVisitFragment.DIALOG_TAG_TIME_PICKER);
        if (startTimePickerDialog != null) {
            Button buttonToControl = mTimeSelectedWasStartTime ? mStartTimeButton : mEndTimeButton;
            startTimePickerDialog.setOnTimeSetListener(new TimeListener(buttonToControl));
        }
        DatePickerDialog datePickerDialog = (DatePickerDialog) fm.findFragmentByTag(EditVisitFragment.DIALOG_TAG_DATE_PICKER);
        mDatePickerDialog = datePickerDialog;
        if (datePickerDialog != null) {
            Button buttonToControl = mDateSelectedWasStartDate ? mStartDateButton : mEndDateButton;
            datePickerDialog.setOnDateSetListener(new DateListener(buttonToControl));
        }


        // In mIsMars mode the representative caption is rebuilt: from the model's list on first
        // creation, or from the saved list and caption after recreation.
        if (mIsMars) {
            mTypesList = savedInstanceState == null ? mEventModel.getRepresantatives() : (ArrayList<String>) savedInstanceState.getSerializable(EditVisitFragment.BUNDLE_STAFF_TYPE_LIST);

            // An empty list gives the base caption; otherwise checkWhichTitleShouldBeDisplayed may
            // append the first type name.
            if (mTypesList.isEmpty()) {
                mStaffType = getString(R.string.svm_mars_event_add_org_structure_caption);
            } else {
                mStaffType = savedInstanceState == null ? getString(R.string.svm_mars_event_add_org_structure_caption) : savedInstanceState.getString(EditVisitFragment.BUNDLE_STAFF_TYPE);
                checkWhichTitleShouldBeDisplayed(mTypesList.get(0));
            }
            mRepresentativeLabel.setText(mStaffType);
        }

        mExpandableList.setOnChildClickListener(this);
        mExpandableList.setOnGroupClickListener(this);
        mExpandableList.setGroupIndicator(null);
        mColorButton.setOnClickListener(this);
        mColorButton.setOnTouchListener(this);
        mEventItemsAdd.setOnClickListener(this);
        // Enabled when outlet ids exist, when the category has no outlet item, or when it has an
        // attendee item, and never for an executed event. refreshEventItems and enableAllViews set
        // this state again later.
        mEventItemsAdd.setEnabled((!TextUtils.isEmpty(mIds)
                || mOutletsModel == null
                || mAttendeesModel != null) && !mIsEventExecuted);
        mCategoryTypeSpinner.setOnClickListener(this);
        mEditOrgData.setOnClickListener(this);

        // Type 1 works with dates only: the time buttons keep their place in the layout but are
        // invisible, and the reminder row is removed.
        if (mEventType == 1) {
            mStartTimeButton.setVisibility(View.INVISIBLE);
            mEndTimeButton.setVisibility(View.INVISIBLE);
            mReminderContainer.setVisibility(View.GONE);
        }

        // An executed event cannot be changed: text, dates, org structure and recurrence are
        // disabled, and the color and category listeners are removed.
        if (mIsEventExecuted) {
            mTitleText.setEnabled(false);
            mDescriptionText.setEnabled(false);

            mColorButton.setOnClickListener(null);
            mColorButton.setOnTouchListener(null);

            mStartDateButton.setEnabled(false);
            mStartTimeButton.setEnabled(false);
            mEndDateButton.setEnabled(false);
            mEndTimeButton.setEnabled(false);

            mEditOrgData.setEnabled(false);
            mCategoryTypeSpinner.setOnClickListener(null);

            mCategoryLabel.setEnabled(false);
            mTypeLabel.setEnabled(false);
            mRecurrenceText.setEnabled(false);
        }

        // Restores the joins panel state, or builds the panel fresh when the bundle is null.
        mEventJoinsHelper.initInfoPanel(savedInstanceState);

        return view;
    }

    /**
     * Reuses a reminder dialog already attached under REMINDER_DIALOG; otherwise it creates one
     * preselected at mReminderSelectedPosition. The choice comes back through
     * onFinishReminderDialog.
     */
    private void showReminderDialog() {
        mReminderDialog = (ReminderDialogFragment) getFragmentManager().findFragmentByTag(REMINDER_DIALOG);
        if (mReminderDialog == null) {
            mReminderDialog = ReminderDialogFragment.newInstance(mReminderModel, mReminderSelectedPosition);
        }
        mReminderDialog.setOnFinishListener(this);
        mReminderDialog.show(getFragmentManager(), REMINDER_DIALOG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mColorPickerDialog = (ColorPickerDialog) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_COLOR_PICKER);
        // If loader 0 is still present, a recurrent save was under way before recreation;
        // initSaveLoader reconnects to it so the activity still finishes when the save completes.
        Loader<Boolean> loaderInQueue = getActivity().getSupportLoaderManager().getLoader(0);
        if (loaderInQueue != null) {
            initSaveLoader();
        }
        if (mColorPickerDialog != null) {
            mColorPickerDialog.setOnColorSelectedListener(this);
        }
        // Always taken from the intent, replacing the value restored in onCreate.
        mEditCopy = getActivity().getIntent().getExtras().getBoolean("EXTRA_VISIT_CREATE_COPY",false);
        setToolbarTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        logActivity(Activity.Open);
    }

    @Override
    public Integer getFragmentName() {
        final int nameId;
        if (mEditCopy) {
            nameId = R.string.svm_event_edit_copy;
        } else if (mEventType == 3)
            nameId = R.string.label_event_another;
        else if (mEventType == 2)
            nameId = R.string.label_territory_menu_merch_audit;
        else
            nameId = R.string.svm_title_territory_audit_visit;
        return nameId;
    }

    /**
     * Logs a lifecycle step or action under an event chosen by mEventType; any type other than 1,
     * 2 or 3 logs nothing.
     */
    void logActivity(Activity activity) {
        switch (mEventType) {
            case 1:
                Logger.log(Event.EditEventAuditTerritory, activity);
                break;
            case 2:
                Logger.log(Event.EditEventAuditTA, activity);
                break;
            case 3:
                Logger.log(Event.EditEventAuditAnother, activity);
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem editMenuItem = menu.findItem(ACTION_BAR_EDIT);
        if (editMenuItem != null) {
            boolean isExecuted = DbSession.isEventExecuted(this.mEventModel.mEventId);
            boolean isPast = isEventInPast(this.mEventModel.getDateEnd());
            boolean enabled = !mIsSubordinateEvent && !isPast && (!isExecuted || isMultiSelect());
            editMenuItem.setVisible(enabled);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // link button
        mMenuClone = menu.add(Menu.NONE, R.id.action_bar_link, Menu.NONE, getString(R.string.svm_link_label))
                .setIcon(R.drawable.ic_link);
        MenuItemCompat.setShowAsAction(mMenuClone, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        int linkVisibility = mEventJoinsHelper.getLinkButtonVisibility();
        // clone
        mMenuClone.setVisible(linkVisibility != 2);
        mMenuClone.setEnabled(linkVisibility == 0);

        // gps_menu
        MenuItem item = menu.add(Menu.NONE, R.id.action_bar_gps, Menu.NONE, getResources().getString(R.string.svm_visit_menu_item_show_route_on_map_hint))
                .setIcon(R.drawable._ic_ab_map);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // edit button
        if (!isVisitNotToday() && !mCreateNew && !mViewEditStatus) {
            if (!mIsSubordinateEvent) {

                if (!mIsEventExecuted && !mEventModel.mIsScheduled)
                    MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, ACTION_BAR_DELETE, Menu.NONE, getResources().getString(R.string.svm_delete_label))
                            .setIcon(R.drawable._ic_ab_delete), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

                editMenuItem = menu.add(Menu.NONE, ACTION_BAR_EDIT, Menu.NONE, getResources().getString(R.string.svm_edit_label))
                        .setIcon(R.drawable._ic_ab_edit);
                MenuItemCompat.setShowAsAction(editMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
        }

        // Done is always added so that cloneEvent can show it later; for subordinate events it
        // starts hidden.
        mMenuSave = menu.add(Menu.NONE, R.id.action_bar_done, Menu.NONE, getResources().getString(R.string.svm_done_label)).setIcon(R.drawable._ic_ab_done);
        if (mIsSubordinateEvent) {
            mMenuSave.setVisible(false);
        }
        MenuItemCompat.setShowAsAction(mMenuSave, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Turns the shown event into a new, unsaved event of the current user. It gets a new id, a
     * link back to the original unless mRouteId is set, the original org structure kept as its
     * link, the scheduled flag cleared and an empty org-structure selection. The joins panel is
     * then rebuilt for the new id.
     */
    private void cloneEvent() {
        mCreateNew = true;
        mIsSubordinateEvent = false;
        mMenuSave.setVisible(true);
        mMenuClone.setVisible(false);

        if (TextUtils.isEmpty(mEventModel.mRouteId)) {
            mEventModel.setLinkedToEventId(mEventModel.mEventId);
        }
        mEventModel.mEventId = Commons.makeNewGuidForDB();
        mEventModel.mLinkedToOrgStructureID = mEventModel.mOrgStructureID;
        mEventModel.mOrgStructureID = DbMobileModuleUser.getOrgstructureId();
        mEventModel.mIsScheduled = false;
        mEventModel.mSyncStatus = 9;
        mEventModel.setOrgStructureMap(new HashMap<String, Integer>());

        // Toggled rather than set to true, so this call must start from view mode to leave the
        // screen editable.
        mViewEditStatus = !mViewEditStatus;
        enableAllViews(mViewEditStatus);
        setToolbarTitle();
        mEventJoinsHelper = new EventJoinsHelper(mLinksContainer, mEventModel);
        mEventJoinsHelper.initInfoPanel(null);
    }

    /**
     * Subordinate events get a route or event title depending on mRouteId; after that come the
     * copy title and then the titles chosen by mEventType.
     */
    private void setToolbarTitle() {
        int nameId;
        if (mIsSubordinateEvent) {
            if(TextUtils.isEmpty(mEventModel.mRouteId)){
                nameId = R.string.label_outlet_routes_event;
            } else {
                nameId = R.string.label_outlet_routes_routes;
            }
        } else if (mEditCopy) {
            nameId = R.string.svm_event_edit_copy;
        } else if (mEventType == 3)
            nameId = R.string.label_event_another;
        else if (mEventType == 2)
            nameId = R.string.label_territory_menu_merch_audit;
        else
            nameId = R.string.svm_title_territory_audit_visit;
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(nameId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ACTION_BAR_EDIT:
                // A recurrent event first asks whether to edit this occurrence or the whole
                // series, and the answer reaches mEditEventAction.
                if (mEventModel.getRecurrence() != null) {
                    mEditEventDialog = (RecurrenceModeChooserDialog) getFragmentManager()
                            .findFragmentByTag("edit_event_dialog_tag");
                    if (mEditEventDialog == null){
                        mEditEventDialog = RecurrenceModeChooserDialog
                                .newInstance(R.string.recurrence_edit_event_title);
                    }
                    mEditEventDialog.setOnSelectionCompletedListener(mEditEventAction);
                    mEditEventDialog.show(getFragmentManager(),
                            "edit_event_dialog_tag");
                } else {
                    startEditEvent();
                }
                break;

            case R.id.action_bar_link:
                cloneEvent();
                break;

            case R.id.action_bar_done:
                // In edit mode, events that are not warehouse-only are checked against
                // RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT. With a limit of 50 and 60 outlets the
                // warning dialog opens, and its buttons lead to onPositiveButtonSelected or
                // onCancelButtonSelected. Otherwise the save runs at once. In view mode, Done only
                // closes the screen.
                if (mViewEditStatus) {
                    if (!isWarehouse()) {
                        final Long recommendedMaxQty = UserPrefs.getObj().RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT.get();
                        if (mEventModel.getOutlets().size() > recommendedMaxQty) {
                            RecommendedMaxOutletQtyForEventDialog dialog = RecommendedMaxOutletQtyForEventDialog.newInstance();
                            dialog.setOnButtonSelectedListener(this);
                            dialog.show(getFragmentManager(), "recommened_qty");
                        } else {
                            performSaveEvent();
                        }
                    } else {
                        performSaveEvent();
                    }
                } else {
                    finishActivity();
                }
                break;
            case ACTION_BAR_DELETE:
                // Recurrent events ask whether to delete the occurrence or the series through
                // mDeleteEventAction; other events get a plain confirmation.
                if (mEventModel.getRecurrence() != null) {
                    mDeleteEventDialog = (RecurrenceModeChooserDialog) getFragmentManager()
                            .findFragmentByTag("delete_event_dialog_tag");
                    if (mDeleteEventDialog == null){
                       mDeleteEventDialog = RecurrenceModeChooserDialog
                               .newInstance(R.string.recurrence_delete_event_title);
                    }
                    mDeleteEventDialog.setOnSelectionCompletedListener(mDeleteEventAction);
                    mDeleteEventDialog.show(getFragmentManager(),
                            "delete_event_dialog_tag");
                } else {
                    showChooserDialog();
                }
                break;
            case R.id.action_bar_gps:
                // Opens the map only when location permission is already granted; otherwise the
                // request result arrives in onRequestPermissionsResult under
                // CODE_PERMISSION_LOCATION.
                Permissions permission = Permissions.getPermissionToLocation();
                permission.setToSnackBarView(R.id.main_frame);
                if (Permissions.checkPermission(this, permission, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
                break;
        }
        return true;
    }

    /**
     * Enters edit mode by toggling mViewEditStatus and hides the edit item. editMenuItem exists
     * here because this path starts from choosing that item. Title and description are set again
     * after enableAllViews so that an executed event keeps both locked.
     */
    private void startEditEvent() {
        mViewEditStatus = !mViewEditStatus;
        enableAllViews(mViewEditStatus);
        editMenuItem.setVisible(false);
        mDescriptionText.setHint(R.string.svm_hint_description);
        mTitleText.setEnabled(!mIsEventExecuted);
        mDescriptionText.setEnabled(!mIsEventExecuted);
    }

    /**
     * Saves only when the model has been filled from the views and canSave passes. A non-recurrent
     * event is written and the activity finishes. A recurrent event is written and loader 0
     * finishes the activity once it completes. In both cases ReminderService is started
     * afterwards.
     */
    private void performSaveEvent() {
        if (prepareForSave() && canSave()) {
            if (!isRecurrent) {
                DbEvent.saveEventFull(mEventModel, mCreateNew);
                // Cleared after the write so the model is no longer marked as a copy.
                mEventModel.mIsCopy = false;
                if (mCreateNew || mViewEditStatus) {
                    Toast.makeText(getContext(), R.string.svm_saving_route, Toast.LENGTH_SHORT).show();
                }
                finishActivity();
            } else {
                DbEvent.saveEventFull(mEventModel, mCreateNew);
                initSaveLoader();
            }
            ContextCompat.startForegroundService(getContext(), new Intent(getContext(), ReminderService.class));
        }
    }

    /**
     * Starts loader 0, or reconnects to it, with LoaderCallbackWrapper for the current model. Its
     * completion callback is posted to a view so it runs on the main thread; it dismisses the
     * progress dialog tagged "tag" if one is present and finishes the activity.
     */
    private void initSaveLoader() {
        getActivity().getSupportLoaderManager().initLoader(0, null, new LoaderCallbackWrapper(getContext(), mEventModel, mCreateNew, getFragmentManager(), () -> mEndDateButton.post(() -> {
            Fragment dialog = getFragmentManager().findFragmentByTag("tag");
            if (dialog != null) {
                ((VisitProgressDialog) dialog).dismiss();
            }
            finishActivity();
        })));
    }

    /**
     * Logs a save, hides the keyboard and returns -1, Android's RESULT_OK, to the caller;
     * getView() must still be non-null at this point.
     */
    private void finishActivity() {
        logActivity(Activity.Save);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        getActivity().setResult(android.app.Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Sends the event's outlet ids to the map only when both category and type are set. The list
     * is the key set's toString with the brackets cut off: keys 12 and 34 give "[12, 34]" and then
     * "12, 34".
     */
    private void startGMapsActivity() {
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        if (mEventModel.getCategoryId() != null && !TextUtils.isEmpty(mEventModel.mEventTypeId)) {
            String outletList = mEventModel.getOutlets().keySet().toString();
            intent.putExtra("OUTLET_LIST", outletList.substring(1, outletList.length() - 1));
        } else {
            intent.putExtra("OUTLET_LIST", "");
        }
        intent.putExtra("EVENT_ID", mEventModel.mEventId);
        if (mEventModel.getAuditMerch() != null) {
            intent.putExtra("AUDIT_TA_OUTLETS_LIST", mEventModel.getAuditOutlets());
        }

        // Merch audit also passes the merch id and the audit date; every other type passes
        // SHOW_ROUTE_ARROWS as 0.
        if (mEventType == 2) {
            intent.putExtra("MERCH_ID", mMerchId);
            intent.putExtra("VISIT_DATE", mDate);
        }
        if (mEventType != 2) {
            intent.putExtra("SHOW_ROUTE_ARROWS", 0);
        }
        getActivity().startActivity(intent);
    }

    /**
     * Applies view or edit mode to every control. Date and time buttons are clickable only in edit
     * mode, and only when the event is unscheduled or allows date edits, is not linked to an org
     * structure, and has no sessions if it was opened from the calendar. The end date is also
     * locked for recurrent events.
     */
    private void enableAllViews(boolean enable) {
        // The enabled state depends only on whether the event is subordinate; the clickability set
        // below is what follows the mode.
        changeColor(!mIsSubordinateEvent);
        // A non-empty linked org-structure id, such as cloneEvent sets, locks the dates and hides
        // the recurrence row.
        final boolean isPartOfGroup = !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID);
        // True unless the screen came from the calendar and the event has sessions.
        boolean isSessionExecuteForRecScheduledEventWithoutAttendees = !mIsCalledFromCalendar || mEventModel.mHasNoSessions;
        mTitleText.setEnabled(enable && !mIsEventExecuted);
        mRecurrenceText.setEnabled(enable);
        mReminderText.setClickable(enable);
        // Recurrence is offered for new or already recurrent events that are not linked to an org
        // structure.
        mRecurrenceContainer.setVisibility((mCreateNew || isRecurrent) && !isPartOfGroup ? View.VISIBLE : View.GONE);

        // Scheduled events keep their category and type even in edit mode.
        if (mEventModel.mIsScheduled && enable) {
            mCategoryTypeSpinner.setClickable((false));
        } else {
            mCategoryTypeSpinner.setClickable(enable);
        }
        mCategoryLabel.setClickable(enable);
        mTypeLabel.setClickable(enable);


        mColorButton.setClickable(enable);

        mDescriptionText.setEnabled(enable);
        mBeginTitle.setClickable(enable);
        mEndTitle.setClickable(enable);

        mEventItemsAdd.setEnabled(enable);
        mStartDateButton.setClickable(enable && (!mEventModel.mIsScheduled || mEventModel.mAllowEditDate)
                && !isPartOfGroup && isSessionExecuteForRecScheduledEventWithoutAttendees);
        mEndDateButton.setClickable(enable && !isRecurrent && (!mEventModel.mIsScheduled || mEventModel.mAllowEditDate)
                && !isPartOfGroup && isSessionExecuteForRecScheduledEventWithoutAttendees);
        mStartTimeButton.setClickable(enable && (!mEventModel.mIsScheduled || mEventModel.mAllowEditDate) && !isPartOfGroup
                && isSessionExecuteForRecScheduledEventWithoutAttendees);
        mEndTimeButton.setClickable(enable && (!mEventModel.mIsScheduled || mEventModel.mAllowEditDate) && !isPartOfGroup
                && isSessionExecuteForRecScheduledEventWithoutAttendees);
        // For merch audit, the add button shows only in edit mode, and only for an unexecuted
        // event that had no merch given on open and has no linked org structure.
        if (mEventType == 2) {
            mEventItemsAdd.setVisibility(!mIsEventExecuted && !mHasMerchByDefault && enable && TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)
                    ? View.VISIBLE : View.INVISIBLE);
        } else {
            mEventItemsAdd.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }

        mAuditContainer.setClickable(enable);
        mAuditMerch.setClickable(enable);
        mAuditDate.setClickable(enable);
        mItemsAddContainer.setClickable(enable);
        mAttendeesContainer.setClickable(enable);
        mAttendeesQTY.setClickable(enable);
        mOrgStructureHolder.setClickable(enable);
        mEditOrgData.setClickable(enable);
        mEditOrgData.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);

        // The audit block is visible only for merch audit with a merch set, whatever the mode.
        mAuditContainer.setVisibility(mEventType == 2 && !TextUtils.isEmpty(mEventModel.getAuditMerch()) ? View.VISIBLE : View.GONE);


        mExpandableList.setClickable(enable);
        mOutletsLayout.setClickable(enable);

        // In view mode the main texts are set to black, so read-only values are drawn in black
        // whatever their enabled state.
        if (!enable && !mIsSubordinateEvent) {
            mTitleText.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mRecurrenceText.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mStartDateButton.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mStartTimeButton.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mEndDateButton.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mEndTimeButton.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mCategoryLabel.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mTypeLabel.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mDescriptionText.setTextColor(getContext().getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Sets the enabled state of the category and type labels and the four date and time buttons
     * together.
     */
    private void changeColor(boolean enabled) {
        mCategoryLabel.setEnabled(enabled);
        mTypeLabel.setEnabled(enabled);
        mStartDateButton.setEnabled(enabled);
        mStartTimeButton.setEnabled(enabled);
        mEndDateButton.setEnabled(enabled);
        mEndTimeButton.setEnabled(enabled);
    }

    /**
     * True when today is after the event's start day. Both times are cut to midnight first, so an
     * event that started earlier today still counts as today. Example: a start on day 3 with today
     * on day 5 makes compareTo return 1, giving true.
     */
    private boolean isVisitNotToday() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        final Calendar eventDate = Calendar.getInstance();
        eventDate.setTime(JulianDay.julianDayToDate(mEventModel.mDateStart));
        eventDate.set(Calendar.HOUR_OF_DAY, 0);
        eventDate.set(Calendar.MINUTE, 0);
        eventDate.set(Calendar.SECOND, 0);
        eventDate.set(Calendar.MILLISECOND, 0);

        return now.getTime().compareTo(eventDate.getTime()) == 1;
    }

    /**
     * Confirmation for deleting a non-recurrent event. The title wording depends on
     * I_SUPERVISOR_MODE being 1, and the positive button deletes, logs and closes the activity.
     * The dialog cannot be cancelled by tapping outside it.
     */
    private void showChooserDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1 ? R.string.svm_title_remove_route_message : R.string.svm_title_remove_visit_message))
                .setPositiveButton(getString(R.string.svm_delete_label), (dialogInterface, which) -> {
                    DbEvent.deleteEventFull(mEventModel);
                    dialogInterface.dismiss();
                    logActivity(Activity.Back);
                    getActivity().finish();
                })
                .setNegativeButton(getString(R.string.label_cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                .setCancelable(false)
                .create();
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        prepareForSave();
        outState.putSerializable(BUNDLE_KEY_MODEL, mEventModel);
        outState.putBoolean(BUNDLE_KEY_TIME_BUTTON_CLICKED, mTimeSelectedWasStartTime);
        outState.putBoolean(BUNDLE_KEY_DATE_BUTTON_CLICKED, mDateSelectedWasStartDate);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_MODEL, mOutletsModel);
        outState.putSerializable(BUNDLE_KEY_ATTENDEES_MODEL, mAttendeesModel);
        outState.putInt(BUNDLE_KEY_TERRITORY_AUDIT, mEventType);
        outState.putBoolean(BUNDLE_KEY_IS_EVENT_EXECUTED, mIsEventExecuted);
        // Stored as either flag, so a recreated screen still knows the event started as new.
        outState.putBoolean("EXTRA_VISIT_CREATED_AS_NEW", mCreateNew || mCreatedAsNew);
        outState.putBoolean("EXTRA_VISIT_CALLED_FROM_CALENDAR", mIsCalledFromCalendar);
        outState.putSerializable("BUNDLE_KEY_CATEGORY_MODEL", mCategoryModel);
        outState.putSerializable("BUNDLE_KEY_TYPE_MODEL", mTypeModel);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_WITH_ATTENDEES, mOutletsWithAttendees);
        outState.putSerializable(BUNDLE_KEY_ATTENDEES_ALL, mAttendeesAll);
        outState.putSerializable(BUNDLE_KEY_WAREHOUSES_ALL, mWarehousesAll);
        outState.putSerializable("bundle_key_warehouses_model", this.mWarehousesModel);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_ALL, mOutletsAll);
        outState.putBoolean(BUNDLE_KEY_EDIT_VIEW_STATUS, mViewEditStatus);
        outState.putBoolean(BUNDLE_CREATE_NEW_VISIT, mCreateNew);
        outState.putInt(BUNDLE_CHILD_ITEM_NUMBER, childItemNumber);
        outState.putInt(BUNDLE_PARENT_ITEM_NUMBER, parentItemNumber);
        outState.putBoolean(BUNDLE_EDIT_COPY, mEditCopy);
        // Merch-audit fields and mOutlets are saved only for type 2, which is why onCreate may
        // read null for them.
        if (mEventType == 2) {
            outState.putDouble(BUNDLE_AUDIT_DATE, mDate);
            outState.putString(BUNDLE_MERCH_ID, mMerchId);
            outState.putBoolean(BUNDLE_KEY_HAS_MERCH_BY_DEFAULT, mHasMerchByDefault);
            outState.putSerializable(BUNDLE_EVENT_OUTLETS_TAG, mOutlets);
            mOutletsExpandListAdapter.onSaveInstanceState(outState, false);
        } else {
            mExpandableListAdapter.onSaveInstanceState(outState, clean);
        }
        outState.putParcelable(BUNDLE_KEY_REMINDER_MODEL, mReminderModel);
        outState.putSerializable(BUNDLE_KEY_REMINDER_DB_MODEL, mReminderDbModel);
        outState.putBoolean("EXTRA_IS_SUBORDINATE_EVENT",mIsSubordinateEvent);
        outState.putString(BUNDLE_STAFF_TYPE, mStaffType);
        outState.putSerializable(BUNDLE_STAFF_TYPE_LIST, mTypesList);
        mEventJoinsHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onColorSelected(int color) {
        if (mEventModel.mColor != color) {
            mEventModel.mColor = color;

            ShapeDrawable mColorDrawable = new ShapeDrawable(new OvalShape());
            mColorDrawable.getPaint().setColor(mEventModel.mColor);

            if (Build.VERSION.SDK_INT > 15) {
                mColorButton.setBackground(TextUtils.isEmpty(mEventModel.mEventTypeId)
                        ? getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker)
                        : mColorDrawable);
            } else {
                mColorButton.setBackgroundDrawable(TextUtils.isEmpty(mEventModel.mEventTypeId)
                        ? getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker)
                        : mColorDrawable);
            }
        }
    }

    /**
     * Passes the current outlet, warehouse and attendee selections to the item editor, together
     * with which kinds exist and which allow multi-select. EXTRAS_IS_CLONE_TAG is true when the
     * event is linked to an org structure.
     */
    private void prepareIntent(Intent intent) {
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mEventModel.getOutlets());
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG", mEventModel.getWarehouses());
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mEventModel.getAttendees());
        intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", mOutletsModel != null && mOutletsModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", mAttendeesModel != null && mAttendeesModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG", mWarehousesModel != null && mWarehousesModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", mOutletsModel != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", mAttendeesModel != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", mEventModel.mEventId);
        intent.putExtra("EditEventItemsActivity.EXTRAS_IS_WAREHOUSE_TAG", isWarehouse());
        intent.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", mEventModel.getAuditMerch() != null && mEventModel.getAuditDate() != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_IS_CLONE_TAG", !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID));
    }

    /**
     * Warehouse mode applies only when the category has a warehouse item and has no outlet item,
     * no attendee item and no audit merch.
     */
    private boolean isWarehouse() {
        return mAttendeesModel == null && mOutletsModel == null && mEventModel.getAuditMerch() == null && mWarehousesModel != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_edit_visit_outlet_show_all:
                Intent intent = new Intent(getContext(), EditVisitListActivity.class);
                EditVisitListFragment.StructVisitData data = new EditVisitListFragment.StructVisitData();
                // Picks the source for the full list: merch-audit outlets when the category has no
                // outlet item, otherwise warehouses, otherwise the event's outlets. Warehouse ids
                // are joined with "', '" (ids a and b give a', 'b), while outlet ids are joined
                // with a plain comma.
                if (mEventType == 2 && mOutletsModel == null) {
                    data.mItems = StringUtils.join(mOutlets.keySet(), ",");
                    data.mItemsType = EditVisitListFragment.ItemsType.MerchOutlets;
                    data.mTitle = R.string.svm_event_info_attendees;
                } else if (isWarehouse()) {
                    data.mItems = StringUtils.join(mEventModel.getWarehouses().keySet(), "', '");
                    data.mItemsType = EditVisitListFragment.ItemsType.Warehouse;
                    data.mTitle = R.string.label_van_selling_warehouses;
                } else {
                    data.mItemsType = EditVisitListFragment.ItemsType.Outlet;
                    data.mItems = StringUtils.join(mEventModel.getOutlets().keySet(), ",");
                    data.mTitle = R.string.svm_event_info_outlets;
                }
                data.mEventId = mEventModel.mEventId;
                data.mIsNewVisit = mCreateNew;
                data.mEventName = mEventModel.mName;
                intent.putExtra("ARG_VISIT_DATA", data);

                startActivity(intent);
                break;
            case R.id.svm_event_edit_category_and_type_layout:
                // For a linked event the dialog receives mode 4 instead of the model's mode.
                EventCategoryAndTypeDialogFragment categoryAndTypeDialogFragment = EventCategoryAndTypeDialogFragment.newInstance(this.mEventModel.getCategoryId(), this.mEventModel.mEventTypeId, TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)
                        ? mEventModel.mMode : 4);
                categoryAndTypeDialogFragment.setOnCategoryAndTypeChangeListener(this);
                categoryAndTypeDialogFragment.show(getFragmentManager(), "category_and_type");
                break;
            case R.id.svm_event_edit_color:
                // Creates the picker once and afterwards only resets its selected color. Pending
                // transactions run first so that isAdded also counts a show still queued, which
                // keeps quick double taps from adding the dialog twice.
                if (mColorPickerDialog == null) {
                    mColorPickerDialog = ColorPickerDialog.newInstance(R.string.svm_event_color_picker_dialog_title, mEventModel.mColor);
                    mColorPickerDialog.setOnColorSelectedListener(this);
                } else {
                    mColorPickerDialog.setColors(mEventModel.mColor);
                }
                FragmentManager fm = getFragmentManager();
                fm.executePendingTransactions();
                if (!mColorPickerDialog.isAdded()) {
                    mColorPickerDialog.show(fm, DIALOG_TAG_COLOR_PICKER);
                }
                break;
            case R.id.svm_event_edit_event_items_add:
                // For merch audit the button toggles. With outlets chosen, it clears the merch,
                // date, outlets, attendees and audit merch and rebuilds the list; with none
                // chosen, it opens the audit picker.
                if (mEventType == 2) {
                    intent = new Intent(getActivity(), EditVisitMerchAuditItemsActivity.class);
                    if (!mOutlets.isEmpty()) {
                        mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_btn_add, 0);
                        mMerchId = "";
                        mDate = 0;
                        mOutlets = new HashMap<>();
                        mEventModel.setOutlets(mOutlets);
                        mEventModel.setAttendees(new HashMap<>());
                        mEventModel.setAuditMerch(null);
                        mExpandableList.setVisibility(View.GONE);
                        mAuditContainer.setVisibility(View.GONE);
                        initList();
                    } else {
                        prepareIntent(intent);
                        startActivityForResult(intent, REQUEST_CODE_EVENT_ITEMS);
                    }
                } else {
                    intent = new Intent(getActivity(), EditEventItemsActivity.class);

                    prepareIntent(intent);
                    // Before the general item editor opens, the list sizing counters are reset and
                    // clean is set, so the new selection is not drawn with the old expansion.
                    this.parentItemNumber = 0;
                    this.childItemNumber = 0;
                    clean = true;
                    startActivityForResult(intent, REQUEST_CODE_EVENT_ITEMS);
                }
                break;
            case R.id.svm_event_edit_org_str_add:
                intent = new Intent(getActivity(), EventByOrgStructureActivity.class);
                intent.putExtra("EXTRAS_EVENT_ID", mEventModel.mEventId);
                intent.putExtra("EXTRAS_SELECTED_ITEMS", mEventModel.getOrgStructureMap());

                startActivityForResult(intent, REQUEST_CODE_EVENT_ORG_STRUCTURE);
                break;
            // Delete button in the chip popup: its tag holds the org-structure key, which is
            // marked with 2 in the map rather than removed.
            case R.id.svm_event_edit_org_structure_item_popup_delete_button:
                String key = (String) v.getTag();
                mEventModel.getOrgStructureMap().put(key, 2);
                if (mOrgStrRemovePopupWindow != null) {
                    mOrgStrRemovePopupWindow.dismiss();
                    mOrgStrRemovePopupWindow = null;
                }

                // In mIsMars mode the chip's staff type is dropped from mTypesList and the caption
                // is worked out again.
                if (mIsMars) {
                    String staffTypeName = DbEventByOrgStructure.getStaffTypeName(key);
                    if (staffTypeName != null) {
                        mTypesList.remove(staffTypeName);
                        checkWhichTitleShouldBeDisplayed(staffTypeName);
                    }
                }
                refreshOrgStructure();
                break;
            default:
                // Org-structure chips land here; an executed event does not show the delete popup.
                if (!mIsEventExecuted) {
                    showChipDeleteWindow(v);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EVENT_ITEMS:
                    // For non-audit types, a missing outlet extra falls back to mOutletsAll. For
                    // merch audit, the picker returns the audit outlets, the selected outlets, the
                    // date and the merch, which are stored both in fields and in the model.
                    if (mEventType != 2) {
                        mEventModel.setOutlets(data.hasExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG") ? (HashMap<Long, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG") : mOutletsAll);
                    } else {
                        mAuditTAOutletsList = (ArrayList<DbMapOutlets.AuditOutletModel>) data.getExtras().getSerializable("EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_AUDIT_TA_OUTLETS_LIST");
                        HashMap<Long, String> selectedOutlets = (HashMap<Long, String>) data.getSerializableExtra("EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_OUTLETS");
                        mDate = data.getDoubleExtra("EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_DATE", 0);
                        mMerchId = data.getStringExtra("EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_MERCH");
                        mOutlets = selectedOutlets;
                        mEventModel.setOutlets(mOutlets);
                        mEventModel.setAuditMerch(mMerchId);
                        mEventModel.setAuditDate(mDate);
                        mEventModel.setAuditOutlets(mAuditTAOutletsList);
                        initList();
                    }
                    // Warehouses and attendees fall back to mWarehousesAll and mAttendeesAll when
                    // the editor returns no extra for them.
                    mEventModel.setWarehouses(data.hasExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG") ? (HashMap<String, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG") : mWarehousesAll);
                    mEventModel.setAttendees(data.hasExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG") ? (HashMap<String, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG") : mAttendeesAll);
                    initList();
                    refreshEventItems();
                    break;
                case REQUEST_CODE_EVENT_ORG_STRUCTURE:
                    // Takes the picked org-structure map. In mIsMars mode the caption becomes the
                    // base caption followed directly by the returned title, with no separator
                    // added here.
                    mEventModel.setOrgStructureMap((HashMap<String, Integer>) data.getSerializableExtra("EXTRAS_SELECTED_ITEMS"));
                    if (mIsMars) {
                        mTypesList = (ArrayList<String>) data.getSerializableExtra("EXTRAS_STAFF_TYPE_LIST");
                        String typeTitle = data.getStringExtra("EXTRAS_STAFF_TYPE_TITLE");
                        mStaffType = getString(R.string.svm_mars_event_add_org_structure_caption);
                        if (!typeTitle.equals("")) {
                            mStaffType = mStaffType.concat(typeTitle);
                        }
                        mRepresentativeLabel.setText(mStaffType);
                    }
                    refreshOrgStructure();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsOnResumeCalled = true;
        loadCategoryItems();
        refreshView();
        refreshOrgStructure();
        enableAllViews(mViewEditStatus);

        if(mEventType != 2){
            clean = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
                v.setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
                v.setLayoutParams(params);
                break;
        }
        return false;
    }

    @Override
    public void onCategoryAndTypeChange(EventCategory newCategory, EventType newType) {
        if (this.mEventModel.getCategoryId() == null) {
            this.mEventModel.setCategoryId(newCategory.mCategoryId);
            this.mEventModel.mColor = newCategory.mColor;
            this.mCategoryModel = newCategory;
            this.mEventModel.mEventTypeId = newType.mTypeId;
            this.mTypeModel = newType;
            mIsEventTypeChanged = true;
            loadCategoryItems();
            refreshOutletAndAttendeesMap();
            refreshView();
        }

        // After the first block has run, the ids are equal, so neither branch below repeats the
        // change for the same choice.
        if (isCategoryChanged(newCategory.mCategoryId) && this.mEventModel.getCategoryId() != null) {
            this.mEventModel.setCategoryId(newCategory.mCategoryId);
            this.mEventModel.mColor = newCategory.mColor;
            this.mCategoryModel = newCategory;
            this.mEventModel.mEventTypeId = newType.mTypeId;
            this.mTypeModel = newType;
            if (TextUtils.isEmpty(this.mEventModel.getAuditMerch())
                    && TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)) {
                this.mEventModel.getOutlets().clear();
                this.mEventModel.getAttendees().clear();
                this.mOutletsWithAttendees.clear();
            }
            mIsEventTypeChanged = true;
            loadCategoryItems();
            if(TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)){
                refreshOutletAndAttendeesMap();
            }
            refreshView();
        } else if (!this.mEventModel.mEventTypeId.equals(newType.mTypeId)) {
            mIsEventTypeChanged = true;
            this.mEventModel.mEventTypeId = newType.mTypeId;
            this.mTypeModel = newType;
            refreshView();
        }
    }

    @Override
    public void onPositiveButtonSelected() {
        if (prepareForSave() && canSave()) {
            DbEvent.saveEventFull(this.mEventModel, this.mCreateNew);
            ContextCompat.startForegroundService(getContext(), new Intent(getContext(), ReminderService.class));
            if (isRecurrent) {
                initSaveLoader();
                return;
            }
            mEventModel.mIsCopy = false;
            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                Toast.makeText(getContext(), R.string.svm_saving_route, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.svm_saving_event, Toast.LENGTH_SHORT).show();
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            getActivity().setResult(android.app.Activity.RESULT_OK);
            logActivity(Activity.Back);
            getActivity().finish();
        }
    }

    @Override
    public void onCancelButtonSelected() {
        Intent intent = new Intent(getActivity(), EditEventItemsActivity.class);
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", this.mEventModel.getOutlets());
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", this.mEventModel.getAttendees());
        intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", this.mOutletsModel != null && this.mOutletsModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", this.mAttendeesModel != null && this.mAttendeesModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", this.mOutletsModel != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", this.mAttendeesModel != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", this.mEventModel.mEventId);
        intent.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", this.mEventModel.getAuditMerch() != null && this.mEventModel.getAuditDate() != null);
        startActivityForResult(intent, REQUEST_CODE_EVENT_ITEMS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResult) {
        // Opens the map once the location request made from the menu is granted.
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantedResult)) {
                startGMapsActivity();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantedResult);
    }

    /**
     * categoryId must not be null; a model with no category counts as changed.
     */
    private boolean isCategoryChanged(String categoryId) {
        return !categoryId.equals(this.mEventModel.getCategoryId());
    }

    /**
     * Validates in this order: title, type, start date, warehouses, attendees, outlets, then the
     * month of a scheduled event. Each failure focuses the field, shows an error and posts a
     * runnable that clears it after 3 seconds. Most checks run only while canSave is still true,
     * so usually only the first failure is shown.
     */
    private boolean canSave() {
        if (mLastRunnable != null)
            mHandler.removeCallbacks(mLastRunnable);

        boolean canSave = true;
        // A blank title is cleared so that leftover spaces do not remain.
        if (mTitleText.getText().toString().trim().length() == 0) {
            mTitleText.setText("");
            mTitleText.requestFocus();
            mTitleText.setError(getString(R.string.svm_msg_event_required_field));
            canSave = false;

            mLastRunnable = () -> mTitleText.setError(null);
            mHandler.postDelayed(mLastRunnable, 3000);
        }
        if (canSave) {
            if (TextUtils.isEmpty(mEventModel.mEventTypeId)) {
                mCategoryLabel.requestFocus();
                mCategoryLabel.setError(getString(R.string.svm_msg_event_required_field));
                canSave = false;

                mLastRunnable = () -> mCategoryLabel.setError(null);
                mHandler.postDelayed(mLastRunnable, 3000);
            }
        }
        // Midnight today in local time is the limit for a new event's start: a start at 09:00
        // today passes, while a start yesterday fails.
        Time now = new Time();
        now.setToNow();
        now.hour = 0;
        now.minute = 0;
        now.second = 0;

        if (mCreateNew) {
            if (canSave && now.toMillis(false) > mEventModel.getDateStart()) {
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
                if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1)
                    mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_past));
                else
                    mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_past));
                canSave = false;
                mLastRunnable = () -> {
                    mBeginTitle.setError(null);
                    mBeginTitle.setFocusableInTouchMode(false);
                };
                mHandler.postDelayed(mLastRunnable, 3000);
            }
        } else {
            // Existing events are checked against their creation date instead. This check sets its
            // error even when an earlier check already failed, but focus moves only if it is the
            // first failure.
            if (mEventModel.getStartDate() < mEventModel.getCreationDate()) {
                if (canSave) {
                    mBeginTitle.setFocusableInTouchMode(true);
                    mBeginTitle.requestFocus();
                }

                if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1)
                    mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_past));
                else
                    mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_past));

                canSave = false;
                mLastRunnable = () -> {
                    mBeginTitle.setError(null);
                    mBeginTitle.setFocusableInTouchMode(false);
                };
                mHandler.postDelayed(mLastRunnable, 3000);
            }
        }

        // Non-optional warehouse and attendee items require at least one selection each.
        if (canSave && mWarehousesModel != null) {
            if (!mWarehousesModel.mIsOptional && mEventModel.getWarehouses() != null && mEventModel.getWarehouses().size() < 1) {
                if (canSave) {
                    mItemsTitle.setFocusableInTouchMode(true);
                    mItemsTitle.requestFocus();
                }

                mItemsTitle.setError(String.format(getString(R.string.svm_msg_min_warehouses_qty), 1));
                canSave = false;
                mLastRunnable = () -> mItemsTitle.setError(null);
                mHandler.postDelayed(mLastRunnable, 3000);
            }
        }

        if (canSave && mAttendeesModel != null) {
            if (!mAttendeesModel.mIsOptional && mEventModel.getAttendees() != null && mEventModel.getAttendees().size() < 1) {
                if (canSave) {
                    mItemsTitle.setFocusableInTouchMode(true);
                    mItemsTitle.requestFocus();
                }

                mItemsTitle.setError(String.format(getString(R.string.svm_msg_min_attendees_qty), 1));
                canSave = false;
                mLastRunnable = () -> mItemsTitle.setError(null);
                mHandler.postDelayed(mLastRunnable, 3000);
            }
        }

        if (canSave) {
            // Merch audit always needs an outlet when the category has an outlet item; other types
            // need one only when that item is not optional.
            if (mOutletsModel != null && mEventModel.getOutlets().size() < 1
                    && (mEventType == 2 || !mOutletsModel.mIsOptional)) {
                if (canSave) {
                    mItemsTitle.setFocusableInTouchMode(true);
                    mItemsTitle.requestFocus();
                }

                mItemsTitle.setError(String.format(getString(R.string.svm_msg_min_outlets_qty), 1));
                canSave = false;
                mLastRunnable = () -> mItemsTitle.setError(null);
                mHandler.postDelayed(mLastRunnable, 3000);
            }
        }

        // Scheduled events must start and end in the month of mDateOperation. The start is checked
        // first, and only one of the two errors is shown.
        if (canSave && mEventModel.mIsScheduled && !checkMonthBorder(mEventModel.mDateStart)) {
            if (canSave) {
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
            }
            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1)
                mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_another_month));
            else
                mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_another_month));
            canSave = false;

            mLastRunnable = () -> {
                mBeginTitle.setError(null);
                mBeginTitle.setFocusableInTouchMode(false);
            };
            mHandler.postDelayed(mLastRunnable, 3000);
        } else if (canSave && mEventModel.mIsScheduled && !checkMonthBorder(mEventModel.mDateEnd)) {
            if (canSave) {
                mEndTitle.setFocusableInTouchMode(true);
                mEndTitle.requestFocus();
            }
            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1)
                mEndTitle.setError(getString(R.string.svm_msg_event_end_cant_be_in_another_month));
            else
                mEndTitle.setError(getString(R.string.svm_msg_route_end_cant_be_in_another_month));
            canSave = false;

            mLastRunnable = () -> {
                mEndTitle.setError(null);
                mEndTitle.setFocusableInTouchMode(false);
            };
            mHandler.postDelayed(mLastRunnable, 3000);
        }
        return canSave;
    }

    /**
     * True when the Julian date falls in the month and year held in mDateOperationSplit. The
     * stored month is 1-based and Calendar months are 0-based, hence the minus one: a stored 5
     * becomes Calendar month 4.
     */
    private boolean checkMonthBorder(double date) {
        Calendar customDate = Calendar.getInstance();
        customDate.set(Calendar.DAY_OF_MONTH, 1);
        customDate.set(Calendar.MONTH, mDateOperationSplit[INDEX_DATE_OPERATION_MONTH] - 1);
        customDate.set(Calendar.YEAR, mDateOperationSplit[INDEX_DATE_OPERATION_YEAR]);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(JulianDay.julianDayToDate(date));

        return calendar.get(Calendar.MONTH) == customDate.get(Calendar.MONTH)
                && calendar.get(Calendar.YEAR) == customDate.get(Calendar.YEAR);
    }

    /**
     * Parses the first two dash-separated parts of mDateOperation as year and month. With an empty
     * value the previous array is kept, which is null on a fresh load.
     */
    private void splitDateMonth() {
        if (!TextUtils.isEmpty(mEventModel.mDateOperation)) {
            String[] splitDate = mEventModel.mDateOperation.split("-");
            mDateOperationSplit = new int[2];
            mDateOperationSplit[INDEX_DATE_OPERATION_YEAR] = Integer.parseInt(splitDate[INDEX_DATE_OPERATION_YEAR]);
            mDateOperationSplit[INDEX_DATE_OPERATION_MONTH] = Integer.parseInt(splitDate[INDEX_DATE_OPERATION_MONTH]);
        }
    }

    /**
     * Builds the model from the launching intent. A copy gets the source's data under a new id, a
     * new event gets the passed outlets, audit data and the type's default category, and an
     * existing event is loaded from the database.
     */
    private void initEvent() {
        Bundle bundle = getActivity().getIntent().getExtras();
        String id = bundle.getString("EXTRA_VISIT_ID");
        long dateStart = bundle.getLong("EXTRA_VISIT_DATE_START");
        long dateEnd = bundle.getLong("EXTRA_VISIT_DATE_END");
        boolean needToCopy = bundle.getBoolean("EXTRA_VISIT_CREATE_COPY", false);
        String copyId = bundle.getString("EXTRA_VISIT_ID_COPY");
        EventModel eventModel = (EventModel) bundle.getSerializable("EXTRA_MODEL");
        // Defaults to true when the extra is missing, and a new event also starts in edit mode.
        mViewEditStatus = mCreateNew = bundle.getBoolean("EXTRA_VISIT_CREATE_NEW", true);

        mIsCalledFromCalendar = bundle.getBoolean("EXTRA_VISIT_CALLED_FROM_CALENDAR");
        mEventType = bundle.getInt("EXTRA_VISIT_TYPE");
        mReminderModel = new ReminderModel(getContext());
        mReminderDbModel = ReminderDbHelper.getReminderFoEvent(id);


        // Outlets passed by the caller; outlets-with-attendees is trimmed to these so that only
        // passed outlets keep their attendees.
        this.mOutletsAll = (HashMap<Long, String>) bundle.getSerializable("EXTRA_VISIT_OUTLETS");
        mOutletsWithAttendees = DbEventItems.getOutletsWithAttendees();
        firstDateStart = dateStart;
        if (mOutletsAll == null) {
            mOutletsAll = new HashMap<>();
        } else {
            Iterator<Long> iterator = mOutletsWithAttendees.keySet().iterator();
            while (iterator.hasNext()) {
                long key = iterator.next();
                if (!mOutletsAll.containsKey(key))
                    iterator.remove();
            }
        }
        String merchId = bundle.getString("EXTRA_VISIT_AUDIT_MERCH");
        // -1.0 marks a missing audit date and is turned into null before it reaches the model.
        Double date = bundle.getDouble("EXTRA_VISIT_AUDIT_DATE", -1.0);
        if (date == -1.0)
            date = null;

        if (mAttendeesAll == null)
            mAttendeesAll = new HashMap<>();
        // The new map is replaced at once by the warehouses stored for this event id.
        if (mWarehousesAll == null) {
            mWarehousesAll = new HashMap<>();
            mWarehousesAll = DbEventItems.getSelectedWarehouses(id);
        }
        if (needToCopy) {
            loadEvent(id, copyId, dateStart, dateEnd);
        } else {
            // mOutletsAll is non-null by this point, and attendees are fetched for all passed
            // outlets in one call.
            String outletsAll = mOutletsAll != null ? TextUtils.join(",", mOutletsAll.keySet()) : "";
            mAttendeesAll.putAll(DbEventItems.getAttendeesIdListByOutlet(outletsAll));

            if (mCreateNew) {
                ArrayList<DbMapOutlets.AuditOutletModel> auditOutlets = (ArrayList<DbMapOutlets.AuditOutletModel>) bundle.getSerializable("EXTRA_VISIT_MERCH_AUDIT_OUTLETS");
                if (mEventType == 2) {
                    mHasMerchByDefault = !TextUtils.isEmpty(merchId);
                }

                // The setters return the model, so the new event receives all passed selections in
                // one chain.
                loadEvent(id, dateStart, dateEnd)
                        .setOutlets(mOutletsAll)
                        .setAuditMerch(merchId)
                        .setAuditDate(date)
                        .setAuditOutlets(auditOutlets)
                        .setAttendees(mAttendeesAll)
                        .setWarehouses(mWarehousesAll);

                // The mode follows the type (1, 3, otherwise 2). The exception is a merch audit
                // opened from the calendar when the module is not in Supervisor mode with
                // I_SUPERVISOR_MODE 1; that case gets 0.
                if ((mEventType != 2 || Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor && Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) || !mIsCalledFromCalendar) {
                    final int mode = mEventType == 1 ? 1
                            : (mEventType == 3 ? 3 : 2);
                    this.mEventModel.mMode = mode;
                } else {
                    mEventModel.mMode = 0;
                }

                // Each type has its own default category. When one exists, its type, color and
                // item rules are applied and the outlet and attendee maps are reset.
                switch (mEventType) {
                    case 2:
                        mCategoryModel = DbVisitOutlets.getDefaultMerchAuditCategoryModel();
                        break;
                    case 3:
                        mCategoryModel = DbEventCategoryType.getDefaultWithoutTTCategory();
                        break;
                    default:
                        mCategoryModel = DbVisitOutlets.getDefaultTerritoryAuditCategoryModel();
                        break;
                }
                if (mCategoryModel != null) {
                    mTypeModel = DbVisitOutlets.getEventTypeModel(mCategoryModel.mCategoryId);
                    this.mEventModel.setCategoryId(mCategoryModel.mCategoryId);
                    this.mEventModel.setEventTypeId(mTypeModel.mTypeId);
                    this.mEventModel.mColor = mCategoryModel.mColor;
                    loadCategoryItems();
                    refreshOutletAndAttendeesMap();

                }

            } else {
                mIsLoad = true;
                loadEvent(id, dateStart, dateEnd, eventModel);
            }
        }
        // Subordinate events are never treated as executed, so the executed lock does not apply to
        // them.
        mIsEventExecuted = !mIsSubordinateEvent && DbSession.isEventExecuted(mEventModel.mEventId);
    }

    /**
     * Restores from saved state, but the recurrence rule is read again from the database rather
     * than from the bundle. The start and end calendars stay at the current time when the saved
     * model has no date.
     */
    private void loadEvent(Bundle savedInstanceState) {
        this.mEventModel = (EventModel) savedInstanceState.getSerializable(BUNDLE_KEY_MODEL);
        if (mEventModel != null)
            mEventModel.setRecurrence(DbEventRecurrence.getEventRecurrence(mEventModel.mEventId));
        splitDateMonth();
        this.mCategoryModel = (EventCategory) savedInstanceState.getSerializable("BUNDLE_KEY_CATEGORY_MODEL");
        this.mTypeModel = (EventType) savedInstanceState.getSerializable("BUNDLE_KEY_TYPE_MODEL");
        this.mOutletsWithAttendees = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_WITH_ATTENDEES);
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
        mAttendeesModel = (EventCategoryItem) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_MODEL);
        mWarehousesModel = (EventCategoryItem) savedInstanceState.getSerializable("bundle_key_warehouses_model");
        mEventType = savedInstanceState.getInt(BUNDLE_KEY_TERRITORY_AUDIT);
        mIsEventExecuted = savedInstanceState.getBoolean(BUNDLE_KEY_IS_EVENT_EXECUTED);
        mCreatedAsNew = savedInstanceState.getBoolean("EXTRA_VISIT_CREATED_AS_NEW");
        mIsCalledFromCalendar = savedInstanceState.getBoolean("EXTRA_VISIT_CALLED_FROM_CALENDAR");
        this.mAttendeesAll = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_ALL);
        mWarehousesAll = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_WAREHOUSES_ALL);
        this.mOutletsAll = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_ALL);
        // mIds is null when the category has attendees but no outlets; otherwise it is fetched
        // again.
        mIds = mOutletsModel == null && mAttendeesModel != null ? null : DbVisitOutlets.getOutletIds();
    }

    private EventModel loadEvent(String id, long dateStart, long dateEnd) {
        return loadEvent(id, dateStart, dateEnd, null);
    }

    /**
     * Loads the full model and fills the category and type display models when a category exists.
     * It then sets the shared start and end calendars from the model's dates, leaving either one
     * at the current time when its date is 0.
     */
    private EventModel loadEvent(String id, long dateStart, long dateEnd, EventModel model) {
        this.mEventModel = DbEvent.getFullEventModel(id, dateStart, dateEnd, model, null);
        splitDateMonth();
        if (this.mEventModel.getCategoryId() != null) {
            this.mCategoryModel = DbEventCategoryType.getEventCategory(this.mEventModel.getCategoryId());
            this.mTypeModel = DbEventCategoryType.getEventTypeModel(this.mEventModel.mEventTypeId);
        }
        this.mStartTime = Calendar.getInstance();
        if (this.mEventModel.getDateStart() > 0) {
            this.mStartTime.setTimeInMillis(this.mEventModel.getDateStart());
        }
        this.mEndTime = new GregorianCalendar();
        if (this.mEventModel.getDateEnd() > 0) {
            this.mEndTime.setTimeInMillis(this.mEventModel.getDateEnd());
        }
        return this.mEventModel;
    }

    /**
     * Loads the source event, then gives it copyId and the copy flag so that saving writes a new
     * event; performSaveEvent clears the flag after writing.
     */
    private void loadEvent(String id, String copyId, long dateStart, long dateEnd) {
        this.loadEvent(id, dateStart, dateEnd);
        splitDateMonth();
        this.mEventModel.mEventId = copyId;
        this.mEventModel.mIsCopy = true;
    }

    /**
     * Redraws the header, category and type, dates, items and the menu, and for merch audit also
     * the outlet list.
     */
    private void refreshView() {
        refreshHeader();
        refreshCategoryType();
        refreshDateTime();
        refreshEventItems();
        getActivity().invalidateOptionsMenu();
        if (mEventType == 2) {
            refreshOutletList();
        }
    }

    /**
     * True when the date falls on a calendar day before today. For example, day 10 against
     * today's day 12 of the same year gives true.
     */
    public boolean isEventInPast(long dateStart) {
        final Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(new Date(dateStart));

        final Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTime(new Date(System.currentTimeMillis()));

        return startCalendar.get(Calendar.YEAR) < curCalendar.get(Calendar.YEAR) ||
                (startCalendar.get(Calendar.YEAR) == curCalendar.get(Calendar.YEAR)
                && startCalendar.get(Calendar.DAY_OF_YEAR) < curCalendar.get(Calendar.DAY_OF_YEAR));
    }


    /**
     * Rebuilds the merch-audit outlet list from the event's outlet ids; the add button shows the
     * delete icon while groups exist. Saved expansion is restored only into a non-empty adapter.
     */
    private void refreshOutletList() {
        mExpandableList.setVisibility(View.VISIBLE);
        List<MerchAuditOutletsModel> auditOutlets = DbVisitOutlets.getCursorAllOutletsByIds(StringUtils.join(mEventModel.getOutlets().keySet(), ","));

        mOutletsExpandListAdapter = new EditMerchVisitExpandableListAdapter(getActivity(), auditOutlets, mEventModel.mEventId, false);
        initAdapter(mOutletsExpandListAdapter);

        mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, mOutletsExpandListAdapter.getGroupCount() > 0 ? R.drawable._ic_btn_delete : R.drawable._ic_btn_add, 0);

        if (saveState != null && !mOutletsExpandListAdapter.isEmpty()) {
            mOutletsExpandListAdapter.onRestoreInstanceState(saveState);
            restoreExpandedGroups(mOutletsExpandListAdapter);
        }
    }

    /**
     * The values of the expanded-groups map are group positions, and each one is expanded again in
     * the list.
     */
    private <T extends EditVisitExpandableListOutletAdapter> void restoreExpandedGroups(T expandableListAdapter) {
        if(expandableListAdapter == null || expandableListAdapter.getExpandedGroups().isEmpty()){
            return;
        }
        for (Object group : expandableListAdapter.getExpandedGroups().values()) {
            Integer num = (Integer) group;
            mExpandableList.expandGroup(num);
            expandableListAdapter.getChildrenCount(num);
        }
    }

    /**
     * On the first refresh after a resume, an empty title takes the model's name. If the title is
     * then still empty, or the type changed, it takes the type's default name, fully selected so
     * that typing replaces it.
     */
    private void refreshHeader() {
        if (mTitleText.getText().length() == 0 && mIsOnResumeCalled) {
            mTitleText.setTextKeepState(mEventModel.mName);
            mIsOnResumeCalled = false;
        }

        if (TextUtils.isEmpty(mTitleText.getText()) || mIsEventTypeChanged) {
            Spannable sp = SpannableString.valueOf(DbEvent.getEventTypeDefaultName(mEventModel.mEventTypeId));
            mTitleText.setText(sp);
            mTitleText.setSelection(0, sp.length());
            mIsEventTypeChanged = false;
        }

        // The description and its hint come from the model only while the field is empty; the hint
        // is set only in view mode of an existing event.
        if (mDescriptionText.getText().length() == 0) {
            mDescriptionText.setTextKeepState(mEventModel.mDescription);
            if (!mCreateNew && !mViewEditStatus)
                mDescriptionText.setHint(!mEventModel.mDescription.equals("") ? mEventModel.mDescription : "");
        }

        // The color button is enabled and shows the event color only once a type is chosen.
        boolean enable = !TextUtils.isEmpty(mEventModel.mEventTypeId);
        mColorButton.setEnabled(enable);
        ShapeDrawable mColorDrawable = new ShapeDrawable(new OvalShape());
        mColorDrawable.getPaint().setColor(mEventModel.mColor);
        if (Build.VERSION.SDK_INT > 15) {
            mColorButton.setBackground(!enable
                    ? getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker)
                    : mColorDrawable);
        } else {
            mColorButton.setBackgroundDrawable(!enable
                    ? getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker)
                    : mColorDrawable);
        }
    }

    private void refreshCategoryType() {
        mCategoryTypeSpinner.setEnabled(!mIsEventExecuted);
        this.mCategoryLabel.setText((this.mCategoryModel != null && !TextUtils.isEmpty(this.mCategoryModel.mName))
                ? this.mCategoryModel.mName : "");
        this.mTypeLabel.setText((this.mTypeModel != null && !TextUtils.isEmpty(this.mTypeModel.mName))
                ? this.mTypeModel.mName : "");
    }

    /**
     * The date and time listeners receive the shared mStartTime and mEndTime calendars, so each
     * picker opens at the current value and the result listeners change those same objects.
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
     * Shows the year and date with an abbreviated weekday and month.
     */
    private void setDate(TextView view, long millis) {
        view.setText(DateUtils.formatDateTime(getActivity(), millis, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
    }

    private void setTime(TextView view, long millis) {
        view.setText(DateUtils.formatDateTime(getActivity(), millis, 5249));
    }

    /**
     * Opens the date picker for the calendar it was built with, recording whether the start button
     * was tapped so a restored picker can be bound again.
     */
    private class DateClickListener implements View.OnClickListener {
        private Calendar mTime;

        public DateClickListener(Calendar time) {
            this.mTime = time;
        }

        @Override
        public void onClick(View v) {
            // Ignores taps while the fragment's window lacks focus, and dismisses any picker still
            // open before showing a new one.
            if (getView() != null && getView().hasWindowFocus()) {
                mDateSelectedWasStartDate = v == mStartDateButton;
                DateListener dateListener = new DateListener(v);
                if (mDatePickerDialog != null) {
                    mDatePickerDialog.dismiss();
                }
                mDatePickerDialog = DatePickerDialog.newInstance(mTime.get(Calendar.YEAR),
                        mTime.get(Calendar.MONTH),
                        mTime.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(dateListener);
                mDatePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
                mDatePickerDialog.setYearRange(1900, 2100);
                mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    private class DateListener implements DatePickerDialog.OnDateSetListener {
        View mView;

        public DateListener(View v) {
            mView = v;
        }

        /**
         * Changes only the day fields of the shared calendars. If the end would fall before the
         * start, or for any change in merch audit, the other calendar moves to the same day and
         * keeps its time. For example, with the start on day 10 and the end on day 12, picking day
         * 14 for the start moves the end to day 14.
         */
        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day) {
            Calendar defStart = mStartTime;
            Calendar defEnd = mEndTime;
            long endTime;
            long startTime;
            if (mView == mStartDateButton) {
                defStart.set(Calendar.YEAR, year);
                defStart.set(Calendar.MONTH, month);
                defStart.set(Calendar.DAY_OF_MONTH, day);
                if (defEnd.before(defStart) || mEventType == 2) {
                    defEnd.set(Calendar.YEAR, year);
                    defEnd.set(Calendar.MONTH, month);
                    defEnd.set(Calendar.DAY_OF_MONTH, day);
                }
            } else {
                defEnd.set(Calendar.YEAR, year);
                defEnd.set(Calendar.MONTH, month);
                defEnd.set(Calendar.DAY_OF_MONTH, day);
                if (defEnd.before(defStart) || mEventType == 2) {
                    defStart.set(Calendar.YEAR, year);
                    defStart.set(Calendar.MONTH, month);
                    defStart.set(Calendar.DAY_OF_MONTH, day);
                }
            }
            startTime = defStart.getTimeInMillis();
            endTime = defEnd.getTimeInMillis();

            // Both date labels and the end time are redrawn, since either calendar may have moved.
            setDate(mStartDateButton, startTime);
            setDate(mEndDateButton, endTime);
            setTime(mEndTimeButton, endTime);
        }
    }

    /**
     * Keeps one dialog per button and resets its time when reused. Pending transactions run first
     * so that a show still queued counts as added and the dialog is not shown twice.
     */
    private class TimeClickListener implements View.OnClickListener {
        private Calendar mTime;

        public TimeClickListener(Calendar time) {
            this.mTime = time;
        }

        @Override
        public void onClick(View v) {
            TimePickerDialog pickerDialog;
            if (v == mStartTimeButton) {
                mTimeSelectedWasStartTime = true;
                if (mStartTimePickerDialog == null) {
                    mStartTimePickerDialog = TimePickerDialog.newInstance(
                            new TimeListener(v), mTime.get(Calendar.HOUR_OF_DAY),
                            mTime.get(Calendar.MINUTE));
                } else {
                    mStartTimePickerDialog.setStartTime(mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE));
                }
                pickerDialog = mStartTimePickerDialog;
            } else {
                mTimeSelectedWasStartTime = false;
                if (mEndTimePickerDialog == null) {
                    mEndTimePickerDialog = TimePickerDialog.newInstance(
                            new TimeListener(v), mTime.get(Calendar.HOUR_OF_DAY),
                            mTime.get(Calendar.MINUTE));
                } else {
                    mEndTimePickerDialog.setStartTime(mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE));
                }
                pickerDialog = mEndTimePickerDialog;
            }
            FragmentManager fm = getFragmentManager();
            fm.executePendingTransactions();
            if (pickerDialog != null && !pickerDialog.isAdded()) {
                pickerDialog.show(fm, DIALOG_TAG_TIME_PICKER);
            }
        }
    }

    private class TimeListener implements TimePickerDialog.OnTimeSetListener {
        private View mView;

        public TimeListener(View view) {
            mView = view;
        }

        /**
         * Changing the start keeps the duration through separate hour and minute differences:
         * 09:00–10:30 moved to a start of 11:15 gives 12:45. Calendar is lenient, so negative
         * minutes roll back: 09:45–10:15 (1 h, -30 min) moved to 11:00 gives end hour 12 with
         * minute -30, which is 11:30.
         */
        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            Calendar defStart = mStartTime;
            Calendar defEnd = mEndTime;
            long endTime;
            long startTime;
            if (mView == mStartTimeButton) {
                int durHour = defEnd.get(Calendar.HOUR_OF_DAY) - defStart.get(Calendar.HOUR_OF_DAY);
                int durMinute = defEnd.get(Calendar.MINUTE) - defStart.get(Calendar.MINUTE);

                defStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                defStart.set(Calendar.MINUTE, minute);
                defEnd.set(Calendar.HOUR_OF_DAY, hourOfDay + durHour);
                defEnd.set(Calendar.MINUTE, minute + durMinute);
            } else {
                // An end at or before the start is pushed to one hour after the start's hour,
                // keeping the picked minute: a start of 14:00 with a picked end of 13:30 gives
                // 15:30.
                defEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                defEnd.set(Calendar.MINUTE, minute);
                if (defEnd.before(defStart) || defStart.equals(defEnd)) {
                    int itemStart = defStart.get(Calendar.HOUR_OF_DAY);
                    defEnd.set(Calendar.HOUR_OF_DAY, itemStart + 1);
                }
            }

            endTime = defEnd.getTimeInMillis();
            startTime = defStart.getTimeInMillis();
            // The end date label is redrawn because the shift may carry the end into the next day.
            setDate(mEndDateButton, endTime);
            setTime(mStartTimeButton, startTime);
            setTime(mEndTimeButton, endTime);
        }
    }

    /**
     * Resets the selections after a category is set. When opened from the calendar, both maps
     * start empty. Otherwise, without an audit merch, a category without attendees takes all
     * passed outlets and no attendees, and one with attendees takes only the outlets that have
     * attendees plus all their attendees.
     */
    public void refreshOutletAndAttendeesMap() {
        if (mIsCalledFromCalendar) {
            mEventModel.setOutlets(new HashMap<>());
            mEventModel.setAttendees(new HashMap<>());
        } else {
            if (this.mEventModel.getAuditMerch() == null) {
                this.mEventModel.setOutlets(mAttendeesModel == null ? mOutletsAll : mOutletsWithAttendees);
                this.mEventModel.setAttendees(mAttendeesModel == null ? new HashMap<>() : mAttendeesAll);
            }
        }
    }

    /**
     * Shows the items section for the current category. Warehouse-only events are handled first
     * and return early. Otherwise the section appears for subordinate events, or when a type is
     * set and the category has outlets or attendees, and its counts, icons and the audit block are
     * updated.
     */
    public void refreshEventItems() {
        if (isWarehouse()) {
            mItemsAddContainer.setVisibility(View.VISIBLE);
            mEventItemsAdd.setEnabled(true);
            mItemsTitle.setText(R.string.label_van_selling_warehouses);
            //Hide not warehouse elements
            mAttendeesContainer.setVisibility(View.GONE);
            mOutletsLayout.setVisibility(View.GONE);
            if (mEventModel.getWarehouses() != null) {
                int warehousesQty = mEventModel.getWarehouses().size();
                if (warehousesQty > 0) {
                    mOutletsLayout.setVisibility(View.VISIBLE);
                    initList();
                }
                mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, warehousesQty > 0 ? R.drawable._ic_btn_edit : R.drawable._ic_btn_add, 0);
            }
            return;
        }
        // For merch audit with outlets chosen, the add button becomes a clear button, matching the
        // toggle in onClick.
        if (mEventType == 2 && !mOutlets.isEmpty()) {
            mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_btn_delete, 0);
        }
        // && binds tighter than ||, so subordinate events always take this branch.
        if (mIsSubordinateEvent || !TextUtils.isEmpty(mEventModel.mEventTypeId)
                && (mAttendeesModel != null || mOutletsModel != null)) {
            if (mEventModel.getOutlets() != null) {
                // mOutlets now refers to the model's own map.
                mOutlets = mEventModel.getOutlets();
                mItemsAddContainer.setVisibility(View.VISIBLE);
                // Disabled for an executed event, or when there are no outlet ids while the
                // category has outlets but no attendees; enabled otherwise.
                mEventItemsAdd.setEnabled(TextUtils.isEmpty(mIds)
                        && mOutletsModel != null && mAttendeesModel == null || mIsEventExecuted ? false : true);
                mItemsTitle.setText(getString(mOutletsModel == null && mAttendeesModel != null
                        ? R.string.svm_event_info_attendees : R.string.svm_event_info_outlets));
                int outletQty = mEventModel.getOutlets().size();
                if (mEventType != 2) {
                    if (outletQty > 0) {
                        mOutletsLayout.setVisibility(View.VISIBLE);
                        initList();
                    } else {
                        mOutletsLayout.setVisibility(View.GONE);
                    }
                    mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, outletQty > 0 ? R.drawable._ic_btn_edit : R.drawable._ic_btn_add, 0);
                }
                if (mAttendeesModel != null) {
                    if (mEventModel.getAttendees() != null) {
                        int attendeesQty = mEventModel.getAttendees().size();
                        mAttendeesQTY.setText(Integer.toString(attendeesQty));
                        mAttendeesContainer.setVisibility(attendeesQty > 0 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    mAttendeesContainer.setVisibility(View.GONE);
                }
            }
        } else {
            mItemsAddContainer.setVisibility(View.GONE);
            mEventItemsAdd.setEnabled(false);
            if (mEventType != 2) {
                mExpandableList.setVisibility(View.GONE);
            }
            mAttendeesContainer.setVisibility(View.GONE);
        }

        // When an audit merch is set, the audit block shows the merch name and the audit date; for
        // merch audit the fields are also synced from the model.
        if (mEventModel.getAuditMerch() != null) {
            String merchId = mEventModel.getAuditMerch();
            if (mEventType == 2) {
                mMerchId = merchId;
                mDate = mEventModel.getAuditDate();
            }
            mAuditContainer.setVisibility(merchId != null ? View.VISIBLE : View.GONE);
            if (merchId != null) {
                mAuditMerch.setText(DbHelper.getMerchName(merchId));
                Date auditDate = JulianDay.julianDayToDate(mEventModel.getAuditDate());
                setDate(mAuditDate, auditDate.getTime());
            }
        } else {
            mAuditContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list adapter from the model's warehouse or outlet ids; saved expansion is applied
     * unless clean is set.
     */
    private void initList() {
        if (isWarehouse()) {
            List<EventWarehouseModel> warehousesModelList = DbWarehouses.getCursorAllWarehouseById(StringUtils.join(mEventModel.getWarehouses().keySet(), "', '"));
            mExpandableListAdapter = new EditVisitExpandableListWarehouseAdapter(getActivity(), warehousesModelList, mEventModel.mEventId, mCreateNew);
        } else {
            List<EditVisitOutletModel> outletsModelList = DbVisitOutlets.getEditVisitOutletsByIds(StringUtils.join(mEventModel.getOutlets().keySet(), ","));
            mExpandableListAdapter = new EditVisitExpandableListOutletAdapter<>(getActivity(), outletsModelList, mEventModel.mEventId, mCreateNew);
        }
        initAdapter(mExpandableListAdapter);
        if (saveState != null && !clean) {
            mExpandableListAdapter.onRestoreInstanceState(saveState);
            restoreExpandedGroups(mExpandableListAdapter);
        }
    }

    /**
     * With more than 20 groups, and when the event has a category with an outlet item, only 5
     * groups are shown and the show-all link appears. Container height before any group click is
     * the group count times 60 dp, using 5 groups when there are more than 20: 8 groups give 480
     * dp and 30 give 300. After group clicks it is parents times 60 plus children times 50.
     */
    private void initAdapter(EditVisitExpandableListOutletAdapter<? extends BaseEditVisitModel> expandableListAdapter) {

        if (expandableListAdapter.getGroupCount() > 20 && this.mEventModel.getCategoryId() != null && mOutletsModel != null) {
            expandableListAdapter.setMaxDisplayItems(MAX_TO_DISPLAY);
            mShowAllLink.setVisibility(View.VISIBLE);
        } else {
            mShowAllLink.setVisibility(View.GONE);
        }
        mExpandableList.setGroupIndicator(null);
        mExpandableList.setAdapter(expandableListAdapter);
        if (parentItemNumber == 0) {
            int groupCount;
            if (expandableListAdapter.getGroupCount() <= 20) {
                groupCount = expandableListAdapter.getGroupCount();
            } else {
                groupCount = MAX_TO_DISPLAY;
            }
            mOutletsLayout.setLayoutParams(new LinearLayout.LayoutParams(mOutletsLayout.getLayoutParams().width, dpToPx(groupCount * PARENT_ITEM_HEIGHT)));
        } else {
            mOutletsLayout.setLayoutParams(new LinearLayout.LayoutParams(mOutletsLayout.getLayoutParams().width, dpToPx(parentItemNumber * PARENT_ITEM_HEIGHT + childItemNumber * CHILD_ITEM_HEIGHT)));
        }

    }

    /**
     * Converts dp to pixels using the system density plus 0.03, then truncates: a density of 2.0
     * and 60 dp give 121.8, so 121.
     */
    public static int dpToPx(int dp) {
        float px = dp * (Resources.getSystem().getDisplayMetrics().density + 0.03f);
        return (int) px;
    }

    /**
     * Rebuilds one chip per org-structure name. Each chip carries a copy of its name model as its
     * tag and opens the delete popup through onClick. With no names, the holder is hidden.
     */
    private void refreshOrgStructure() {
        if (mEventModel.getOrgStructureMap().size() > 0) {
            mOrgStructureHolder.removeAllViews();
            List<OrgStructureName> names = DbEventByOrgStructure.getOrgStructureName(mEventModel.getOrgStructureMap());
            int size = names.size();
            if (size > 0) {
                mOrgStructureHolder.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    OrgStructureName model = names.get(i).copy();
                    TextView textView = new TextView(getActivity());
                    FlowLayout.LayoutParams margins = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    int padding = getActivity().getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
                    margins.setMargins(0, padding, padding, 0);
                    textView.setLayoutParams(margins);

                    textView.setBackgroundResource(R.drawable._chips);
                    textView.setTextAppearance(getActivity(), R.style._ChipsText);
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setText(model.mName);
                    textView.setTag(model);
                    textView.setOnClickListener(this);
                    mOrgStructureHolder.addView(textView);
                }
            } else {
                mOrgStructureHolder.setVisibility(View.GONE);
            }
        } else {
            mOrgStructureHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Popup anchored to a chip, showing the chip's name and level. The delete button is tagged
     * with the chip's id and handled in onClick, and the popup is shifted up by half the chip's
     * height.
     */
    private void showChipDeleteWindow(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View infoView = inflater.inflate(R.layout.svm_event_edit_org_structure_item_popup, null);

        TextView name = (TextView) infoView.findViewById(R.id.svm_event_edit_org_structure_item_popup_name);
        TextView lvlName = (TextView) infoView.findViewById(R.id.svm_event_edit_org_structure_item_popup_lvl_name);
        ImageView button = (ImageView) infoView.findViewById(R.id.svm_event_edit_org_structure_item_popup_delete_button);
        final OrgStructureName model = (OrgStructureName) anchor.getTag();

        name.setText(model.mName);
        if (TextUtils.isEmpty(model.mLvlName))
            lvlName.setVisibility(View.GONE);
        else
            lvlName.setText(model.mLvlName);

        button.setTag(model.mId);
        button.setOnClickListener(this);

        mOrgStrRemovePopupWindow = new PopupWindow((Context) getActivity());
        mOrgStrRemovePopupWindow.setFocusable(true);
        mOrgStrRemovePopupWindow.setContentView(infoView);
        mOrgStrRemovePopupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics()));
        mOrgStrRemovePopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen));
        mOrgStrRemovePopupWindow.showAsDropDown(anchor, 0, -anchor.getMeasuredHeight() / 2);
    }

    /**
     * <p>Callback method to be invoked when a child in this expandable list has
     * been clicked.</p>
     *
     * @param parent        The ExpandableListConnector where the click happened
     * @param v             The view within the expandable list/ListView that was clicked
     * @param groupPosition The group position that contains the child that
     *                      was clicked
     * @param childPosition The child position within the group
     * @param id            The row id of the child that was clicked
     * @return True if the click was handled
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Opens EventExecuteActivity in review mode for the tapped session, passing the outlet or
        // warehouse id and the event's name and id; the click is reported as consumed.
        EditVisitOutletSession session;
        Intent intent = new Intent(getContext(), EventExecuteActivity.class);
        if (mEventType == 2) {
            session = mOutletsExpandListAdapter.getChild(groupPosition, childPosition);
            MerchAuditOutletsModel model = mOutletsExpandListAdapter.getGroup(groupPosition);
            intent.putExtra("EXTRAS_SESSION_ID", session.sessionId);
            intent.putExtra("EXTRA_OUTLET_ID", model.mOL_Id);
        } else {
            session = mExpandableListAdapter.getChild(groupPosition, childPosition);
            if (isWarehouse()) {
                EventWarehouseModel model = (EventWarehouseModel) mExpandableListAdapter.getGroup(groupPosition);
                intent.putExtra("EXTRA_WAREHOUSES_ID", model.mW_Id);
            } else {
                EditVisitOutletModel model = (EditVisitOutletModel) mExpandableListAdapter.getGroup(groupPosition);
                intent.putExtra("EXTRA_OUTLET_ID", model.mOL_Id);
                intent.putExtra("EXTRAS_SESSION_ID", session.sessionId);
            }
            intent.putExtra("EXTRAS_SESSION_ID", session.sessionId);
        }
        intent.putExtra("EXTRA_KEY_REVIEW_MODE", true);
        intent.putExtra("EXTRA_EVENT_TITLE", this.mEventModel.mName);
        intent.putExtra("EXTRA_EVENT_ID", this.mEventModel.mEventId);
        startActivity(intent);
        return true;
    }

    /**
     * <p>Callback method to be invoked when a group in this expandable list has
     * been clicked.</p>
     *
     * @param parent        The ExpandableListConnector where the click happened
     * @param v             The view within the expandable list/ListView that was clicked
     * @param groupPosition The group position that was clicked
     * @param id            The row id of the group that was clicked
     * @return True if the click was handled
     */

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if(mEventType != 2){
            childItemNumber = 0;
            if(isWarehouse()){
                EventWarehouseModel model = (EventWarehouseModel)mExpandableListAdapter.getGroup(groupPosition);
                mExpandableListAdapter.setExpanded(model.mW_Id, groupPosition);
            } else {
                EditVisitOutletModel model = (EditVisitOutletModel) mExpandableListAdapter.getGroup(groupPosition);
                mExpandableListAdapter.setExpanded(String.valueOf(model.mOL_Id), groupPosition);
            }
            parentItemNumber  = mExpandableListAdapter.getGroupCount();
            childItemNumber = mExpandableListAdapter.getTotalChildren();
            mOutletsLayout.setLayoutParams(new LinearLayout.LayoutParams(mOutletsLayout.getLayoutParams().width, dpToPx(parentItemNumber * PARENT_ITEM_HEIGHT + childItemNumber * CHILD_ITEM_HEIGHT)));

        } else {
            MerchAuditOutletsModel model = mOutletsExpandListAdapter.getGroup(groupPosition);
            mOutletsExpandListAdapter.setExpanded(String.valueOf(model.mOL_Id), groupPosition);
            parentItemNumber  = mOutletsExpandListAdapter.getGroupCount();
            childItemNumber = mOutletsExpandListAdapter.getTotalChildren();
            mOutletsLayout.setLayoutParams(new LinearLayout.LayoutParams(mOutletsLayout.getLayoutParams().width, dpToPx(parentItemNumber * PARENT_ITEM_HEIGHT + childItemNumber * CHILD_ITEM_HEIGHT)));

        }
        return false;
    }


    /**
     * Copies the title, description and the two calendars into the model, and returns false only
     * when there is no model. Merch audit drops the seconds. Dates are stored as Julian days,
     * after which the model's own cleanTiming and normalizeReminders run.
     */
    public boolean prepareForSave() {
        if (this.mEventModel == null)
            return false;
        this.mEventModel.mName = this.mTitleText.getText().toString().trim();
        this.mEventModel.mDescription = this.mDescriptionText.getText().toString().trim();
        if(mEventType == 2){
            mStartTime.set(Calendar.SECOND, 0);
            mEndTime.set(Calendar.SECOND, 0);
        }
        this.mEventModel.mDateStart = JulianDay.dateToJulianDay(new Date(mStartTime.getTimeInMillis()));
        this.mEventModel.mDateEnd = JulianDay.dateToJulianDay(new Date(mEndTime.getTimeInMillis()));
        this.mEventModel.cleanTiming();
        this.mEventModel.normalizeReminders();

        return true;
    }

    /**
     * Reads the category's item rules by key: 0 for outlets, 1 for attendees, 4 for warehouses.
     * SparseArray.get returns null for a missing key, and with no category the previous rules stay
     * in place.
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
     * Chooses how to update the caption: action 2 resets it when no types remain or several
     * different types are present, and action 1 appends one type, the selected one if listed,
     * otherwise the first. For example, list [A, B] with A selected gives 2, while [A] with B
     * selected gives 1 and appends A.
     */
    private void checkWhichTitleShouldBeDisplayed(String selectedItem) {
        int action;
        if (mTypesList.size() == 0) {
            action = 2;
        } else if (mTypesList.size() == 1) {
            action = 1;
            if (!mTypesList.contains(selectedItem)) {
                selectedItem = mTypesList.get(0);
            }
        } else if (mTypesList.contains(selectedItem)) {
            action = 1;
            for (String type : mTypesList) {
                if (!type.equals(selectedItem)) {
                    action = 2;
                }
            }
        } else {
            selectedItem = mTypesList.get(0);
            action = 1;
        }
        setRepresentativeTypeText(action, selectedItem);
    }

    /**
     * Action 1 appends ": " and the type only when the label does not already contain the type,
     * and stores the result in mStaffType. Action 2 resets the label but leaves mStaffType
     * unchanged.
     */
    private void setRepresentativeTypeText(int action, String selectedItem) {
        switch (action) {
            case 1:
                String oldText = mRepresentativeLabel.getText().toString();
                if (!oldText.contains(selectedItem)) {
                    mStaffType = oldText.concat(mDivider.concat(selectedItem));
                    mRepresentativeLabel.setText(mStaffType);
                }
                break;
            case 2:
                mRepresentativeLabel.setText(R.string.svm_mars_event_add_org_structure_caption);
                break;
        }
    }

    /**
     * The attendee rule takes precedence over the outlet rule, which takes precedence over the
     * warehouse rule; with no rules the answer is true.
     */
    public boolean isMultiSelect(){
        boolean isMultiSelect = true;
        if(mWarehousesModel != null){
            isMultiSelect = mWarehousesModel.isMultiSelect();
        }
        if(mOutletsModel != null){
            isMultiSelect = mOutletsModel.isMultiSelect();
        }
        if(mAttendeesModel != null){
            isMultiSelect = mAttendeesModel.isMultiSelect();
        }
        return isMultiSelect;
    }

    @Override
    public void onFinishReminderDialog(int selectedPosition) {
        mReminderSelectedPosition = selectedPosition;
        if (mReminderDbModel != null) {
            if (mReminderSelectedPosition == 0) {
                mReminderDbModel.setMinutes(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime());
                mReminderDbModel.setStatus(1);
                mReminderDbModel.setReminderStatus(9);
            } else {
                mReminderDbModel.setMinutes(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime());
                mReminderDbModel.setStatus(1);
                mReminderDbModel.setReminderStatus(0);
            }
        } else {
            if (mReminderSelectedPosition == 0) {
                mReminderDbModel = new ReminderDbModel(Commons.makeNewGuidForDB(),
                        mEventModel.mEventId,
                        mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime(),
                        9, 9);
            } else {
                mReminderDbModel = new ReminderDbModel(Commons.makeNewGuidForDB(),
                        mEventModel.mEventId,
                        mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime(),
                        0, 9);
            }
        }
        mEventModel.setReminders(mReminderDbModel);
        String reminderText = mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getLabel();
        mReminderText.setText(reminderText);

    }
}
