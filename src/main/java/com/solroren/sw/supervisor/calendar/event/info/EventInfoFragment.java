/*
 * Shows one calendar event and lets the user act on it: view the event's items, add outlets or
 * warehouses, start or edit execution sessions, and edit, copy or delete the event. The event
 * model is loaded in onCreate, either from the activity's intent extras or from the saved bundle.
 * DbVisitOutlets.checkMode then picks one of five mode constants, and every switch in the class
 * branches on that mode. Depending on the mode, onCreateView builds an expandable outlet tree with
 * attendee and session children, an attendee list, a warehouse list, or a plain info panel. Child
 * activities report back through request codes in onActivityResult, which usually reloads the
 * model through refreshView and rebuilds the whole container. Toolbar filters, search and sort
 * write into mFiltersParams and then call the refresh method for the current mode.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategoryItem;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session;
import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherEventSessionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.territory.TerritoryOutletActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.quest_for_merch.QuestionnairesForMerchActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.attendees.AttendeesDataFilter;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;
import com.solroren.sw.supervisor.calendar.db.DbAudit;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventItemsActivity;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.EventJoinsHelper;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.periodic.RecurrenceStringHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.dialogs.RecurrenceModeChooserDialog;
import com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService;
import com.solroren.sw.supervisor.gps.dialogs.GpsInfoDialog;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.outlets.OutletFilters;
import com.solroren.sw.supervisor.outlets.OutletsListActivity;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.services.gps.event.SupervisorCoordinatesLogic;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Implements the adapter, dialog and list listener interfaces itself, so it registers as `this` on
 * the tree adapter, the session edit dialog and the GPS dialog, and receives their callbacks
 * directly.
 */
public class EventInfoFragment extends ToolbarFragment implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener,
        EventInfoSessionEditDialogFragment.OnEditSessionClickListener,
        TreeViewEventOutletsAdapter.OnStartVisitSelectorListener,
        TreeViewEventOutletsAdapter.OnSessionSelectorListener,
        TreeViewEventOutletsAdapter.OnOutletInfoSelectorListener,
        GpsInfoDialog.OnCancellClickListener, View.OnClickListener {
    /**
     * Bundle keys for saved state. Each key is written in onSaveInstanceState and read back
     * through the same constant, so a key only needs to be unique, not to match any other text.
     */
    private static final String BUNDLE_KEY_IS_TODAY_EVENT = "EventInfoFragment.BUNDLE_KEY_IS_TODAY_EVENT ";
    private static final String BUNDLE_KEY_SHOW_MORE = "EventInfoFragment.BUNDLE_KEY_SHOW_MORE ";
    /**
     * Extras read from the hosting activity's intent on a fresh start. The start and end millis go
     * to DbEvent.getFullEventModel together with the event id, and EXTRA_EVENT_ID is also reused
     * as the event-id extra for EventExecuteActivity.
     */
    public static final String EXTRA_END_MILLIS = "EXTRA_END_MILLIS";
    public static final String EXTRA_START_MILLIS = "EXTRA_START_MILLIS";
    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    /**
     * Returned by getFormUIID in every mode except ATTENDEES_MODE, where null is returned instead.
     */
    private static final String FORM_UUID = "{FFD96B24-46C7-4D5E-B751-C06294AD3DBC}";
    private static final String BUNDLE_KEY_MODEL = "EventInfoFragment.BUNDLE_KEY_MODEL";
    private static final String BUNDLE_KEY_EVENT_MODE = "EventInfoFragment.BUNDLE_KEY_EVENT_MODE";
    private static final String BUNDLE_KEY_ATTENDEES_MODEL = "EventInfoFragment.BUNDLE_KEY_ATTENDEES_MODEL";
    private static final String BUNDLE_KEY_OUTLETS_LIST = "EventInfoFragment.BUNDLE_KEY_OUTLETS_LIST";
    private static final String BUNDLE_KEY_ATTENDEES_ID = "EventInfoFragment.BUNDLE_KEY_ATTENDEES_ID ";
    private static final String BUNDLE_KEY_DELETE_DIALOG_VISIBLE = "EventInfoFragment.BUNDLE_KEY_DELETE_DIALOG_VISIBLE";
    private static final String BUNDLE_KEY_SELECTED_OUTLET = "EventInfoFragment.BUNDLE_KEY_SELECTED_OUTLET";
    private static final String BUNDLE_KEY_SORT_BY_DISTANCE = "EventInfoFragment.BUNDLE_KEY_SORT_BY_DISTANCE";
    private static final String BUNDLE_KEY_OUTLET_AND_ATTENDEES_MAP = "EventInfoFragment.BUNDLE_KEY_OUTLET_AND_ATTENDEES_MAP";
    private static final String BUNDLE_KEY_GROUP_EXPANDED = "EventInfoFragment.BUNDLE_KEY_GROUP_EXPANDED";
    private static final String BUNDLE_KEY_ATTENDEES_AND_SESSIONS_MAP = "EventInfoFragment.BUNDLE_KEY_ATTENDEES_AND_SESSIONS_MAP";
    private static final String BUNDLE_KEY_SESSIONS_COUNTER = "EventInfoFragment.BUNDLE_KEY_SESSIONS_COUNTER";
    private static final String BUNDLE_KEY_FILTERS_VALUE = "EventInfoFragment.BUNDLE_KEY_FILTERS_VALUE";
    private static final String BUNDLE_KEY_SESSIONS_EDIT_DIALOG_SHOWN = "EventInfoFragment.BUNDLE_KEY_SESSIONS_EDIT_DIALOG_SHOWN";
    private static final String BUNDLE_KEY_CHOSEN_WAREHOUSE_ID = "EventInfoFragment.BUNDLE_KEY_CHOSEN_WAREHOUSE_ID";
    public static final String BUNDLE_SELECTED_OUTLET = "EventInfoFragment.BUNDLE_SELECTED_OUTLET";
    public static final String BUNDLE_SELECTED_DATE = "EventInfoFragment.BUNDLE_SELECTED_DATE";
    private static final String BUNDLE_SESSION_LIST = "EventInfoFragment.BUNDLE_SESSION_LIST ";
    private static final String BUNDLE_SESSION_LIST_TO_EXPAND = "EventInfoFragment.BUNDLE_SESSION_LIST_TO_EXPAND";
    private static final String FILTER_TAG = "EventInfoFragment.FILTER_TAG";
    private static final String SESSION_EDIT_DIALOG = "session_edit_dialog";
    private static final String POS_EQUIPMENT_CATEGORY_CHOOSER_DIALOG_TAG = "POSEquipmentCategoryChooserDialog.TAG";
    /**
     * Ids of the filters this class builds itself. They serve both as keys in the filter
     * SparseArray and as the FilterBuilder ids, and onFilterSelected matches on them before
     * handing any other filter to mFiltersParams.
     */
    private static final int FILTER_SESSION_STATUS_ID = 21;
    private static final int FILTER_DATE_ID = 14;
    private static final int FILTER_OUTLET_ID = 15;

    /**
     * Values stored in mAttendeesId by getAttendeesId, chosen by mode, and passed as the first
     * argument of DbOutlets.getOutlets.
     */
    private static final String ALL_OUTLETS = "-1";
    public static final String OUTLETS_ONLY_WITH_ATTENDEES = "-2";
    /**
     * REQUEST_CODE_EVENT and CODE_PERMISSION_LOCATION share the value 1003. They do not collide,
     * because the first is matched only in onActivityResult and the second only in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_EDIT_EVENT = 1001;
    private static final int REQUEST_CODE_EDIT_RECURRENT_EVENT = 1010;
    private static final int REQUEST_CODE_EVENT_ITEMS = 1000;
    public static final int REQUEST_CODE_OUTLETS = 100;
    public static final int REQUEST_CODE_EVENT = 1003;
    private static final int CODE_PERMISSION_LOCATION = 1003;
    private static final int ALL_ATTENDEES = -1;

    /**
     * Mode values compared against the result of DbVisitOutlets.checkMode. The mode decides which
     * list or panel is built, which filters and sort options exist, and which menu items are
     * added.
     */
    public static final int OUTLETS_MODE = 0;
    public static final int ATTENDEES_MODE = 1;
    public static final int OUTLETS_AND_ATTENDEES_MODE = 2;
    public static final int NO_OUTLETS_AND_NO_ATTENDEES_MODE = 3;
    public static final int WAREHOUSES_MODE = 4;

    private ImageView edit;
    private ListView mSessionsListView;
    private RelativeLayout mSessionsLayout;

    /**
     * Whether the session list inside the info panel is expanded. onClick toggles it, it survives
     * recreation through the bundle, and addInfoForAnotherEvent uses it to pick the chevron and
     * the initial visibility.
     */
    private boolean mToExpand = false;

    /**
     * Sessions of this event as returned by DbSession.getOutletsSessionList for the current mode.
     * It is reloaded whenever an execution activity returns, and it is searched by item id to find
     * an editable session or to build the session dialog.
     */
    private List<Session> mSessionsList;
    private DbAttendees.EventAttendeesCmd eventAttendeesCmd;
    private DbOutlets.DbOutletsListCmd dbOutletsListCmd;

    private EventModel mEventModel;
    private boolean mAddOutletsButtonVisible = true;
    private boolean mAddWarehousesButtonVisible = false;
    /**
     * Stays -1 only until onCreate assigns it. refreshView recomputes it, because an edit can
     * change which items the event has.
     */
    private int mEventMode = -1;
    private String mAttendeesId = null;
    private Menu mMenu;
    private EventCategoryItem mOutletsModel;
    private EventCategoryItem mAttendeesModel;
    private EventCategoryItem mWarehousesModel;
    private EventJoinsHelper mEventJoinsHelper;
    private boolean mIsMultiSelect;
    private boolean mDeleteDialogVisible = false;
    /**
     * Set whenever the session edit dialog is shown. After recreation the dialog fragment is
     * restored by the fragment manager without a listener, so onCreate uses this flag to find it
     * by tag and reattach this fragment as its listener.
     */
    private boolean mIsEventInfoSessionEditDialogCreated = false;

    /**
     * Maps sent to the outlet picker: mOutlets holds the event's current outlets, and
     * mSessionExecutedOutletList holds the outlets that already have sessions. Both are keyed by
     * outlet id with the id as a string value. mEventOutletsList holds the same ids as strings and
     * is joined with commas into mFiltersParams.mInitialOutletsScope.
     */
    private HashMap<Long, String> mOutlets = new HashMap<>();
    private HashMap<Long, String> mSessionExecutedOutletList = new HashMap<>();
    private ArrayList<String> mEventOutletsList = new ArrayList<>();
    private TreeViewEventOutletsAdapter mAdapter;
    private ExpandableListView mListView;
    private List<AnotherEventSessionModel> mEventSessionsList;
    private SessionAdapter mSessionAdapter;

    private AddFloatingActionButton mAddOutletsButton;
    private AddFloatingActionButton mAddWarehousesButton;

    private FrameLayout mMainContainer;

    /**
     * Holds at most one outlet id. Every code path that adds an id first clears the list when it
     * holds a different id, and index 0 is read as "the selected outlet".
     */
    private ArrayList<Long> mSelectedOutlets = new ArrayList<>();

    /**
     * Expanded state of each outlet group, captured in onPause and saved in the bundle. Its length
     * equals the group count at the moment it was captured.
     */
    private boolean mCollapseGroup[];
    /**
     * -1 means no outlet filter is applied to the attendee list. Any other value is the id parsed
     * from the chosen filter item.
     */
    private long mFilterOutletId = -1L;
    private Calendar[] mBirthdayFilter;

    private SortHelper.SortModel mSortByDistanceModel;

    private boolean mSortByDistance;
    /**
     * Per-outlet state keyed by outlet id, filled by addOutletsAndAttendeesMap and onChildClick.
     * The first map holds the checked attendee ids, the second holds the ids the adapter uses for
     * its attendee and session rows, and the third holds the count of checked attendees.
     */
    private HashMap<Long, ArrayList<String>> mSelectedOutletWithAttendesMap = new HashMap<>();
    private HashMap<Long, ArrayList<String>> mSelectedOutletWithAttendesAndSessionsMap = new HashMap<>();
    private HashMap<Long, Integer> mSelectedOutletWithAttendeesCounterMap = new HashMap<>();
    private GpsInfoDialog mGpsDialog;
    private OutletFilters mFiltersParams;
    private boolean mIsShowMore = false;
    private ObjectAnimator mFloatingButtonAnimation;
    private EventAttendeesAdapter mAttendeeAdapter;
    private boolean mIsSubordinateEvent;
    private boolean mIsTodayEvent;
    private SparseArray<EventCategoryItem> mEventItemCategoryModels;
    private String mChosenWarehouseId;
    private POSEquipmentCategoryChooserDialog.POSEquipmentCategoryDialogCallBackViewModel mPosCategoryChosenListener;

    /**
     * Clears the flag when the confirm dialog closes in any way, so onResume does not show it
     * again.
     */
    private final DialogInterface.OnDismissListener mOnDismissListener = dialogInterface -> mDeleteDialogVisible = false;
    private EventInfoWarehousesAdapter mWarehousesAdapter;
    private DbEventInfoItems.EventWarehousesCmd eventWarehousesCmd;
    private RecurrenceModeChooserDialog mDeleteEventDialog;
    private RecurrenceModeChooserDialog mEditEventDialog;

    /**
     * Result of the recurrence chooser when deleting. Choice 1 deletes only this occurrence
     * through deleteSingleEvent; any other choice removes the recurrent series through
     * DbEventRecurrence. In both cases the screen is closed afterwards, because the event it shows
     * no longer exists.
     */
    private Consumer<Integer> mDeleteEventAction = choice -> {
        if (choice == 1) {
            deleteSingleEvent();
        } else {
            DbEventRecurrence.deleteRecurrentEvent(mEventModel);
        }
        getActivity().finish();
    };
    /**
     * Result of the recurrence chooser when editing. Choice 0 opens the editor in recurrent mode
     * under REQUEST_CODE_EDIT_RECURRENT_EVENT, whose OK result just closes this screen. Any other
     * choice edits a single occurrence under REQUEST_CODE_EDIT_EVENT, whose OK result refreshes
     * this screen in place.
     */
    private Consumer<Integer> mEditEventAction = choice -> {
        startActivityForResult(EditEventActivity.createEditEventIntent(getActivity(), mEventModel,
                choice == 0), choice == 0 ? REQUEST_CODE_EDIT_RECURRENT_EVENT : REQUEST_CODE_EDIT_EVENT);
    };

    /**
     * Deletes the event and everything attached to it, starts ReminderService as a foreground
     * service once the event is gone, and closes the screen. It is used both by the plain confirm
     * dialog and by choice 1 of the recurrence chooser.
     */
    private void deleteSingleEvent() {
        Logger.log(Event.EventInfoDelete, Activity.Click);
        DbEvent.deleteEventFull(mEventModel);
        ContextCompat.startForegroundService(requireContext(), new Intent(getContext(), ReminderService.class));
        getActivity().finish();
    }

    private DialogInterface.OnClickListener mDeleteNormalDialogListener = (dialogInterface, i) -> deleteSingleEvent();

    /**
     * Kept in a field because onCreateView registers it with Notifier.VISIT_COORD and onDestroy
     * unregisters it. Each evaluation of a method reference creates a new object, so writing
     * this::refreshView in both places would unregister a different instance.
     */
    private final Runnable mVisitCoordinatesUpdate = this::refreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // Restore path after recreation. Most fields come straight from the bundle, but the
        // recurrence is reloaded from the database instead of being taken from the serialized
        // model. The attendee maps and group states are restored later, in initOutletList, because
        // they are needed only once the outlet adapter exists.
        if (savedInstanceState != null) {
            mEventModel = (EventModel) savedInstanceState.getSerializable(BUNDLE_KEY_MODEL);
            if (mEventModel != null) {
                mEventModel.setRecurrence(DbEventRecurrence.getEventRecurrence(mEventModel.mEventId));
            }
            mEventMode = savedInstanceState.getInt(BUNDLE_KEY_EVENT_MODE);
            mEventOutletsList = savedInstanceState.getStringArrayList(BUNDLE_KEY_OUTLETS_LIST);
            mFiltersParams = savedInstanceState.getParcelable(BUNDLE_KEY_FILTERS_VALUE);
            mBirthdayFilter = (Calendar[]) savedInstanceState.getSerializable(BUNDLE_SELECTED_DATE);
            mFilterOutletId = savedInstanceState.getLong(BUNDLE_SELECTED_OUTLET);
            mDeleteDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_DELETE_DIALOG_VISIBLE);
            mSortByDistance = savedInstanceState.getBoolean(BUNDLE_KEY_SORT_BY_DISTANCE);
            mSelectedOutlets = (ArrayList<Long>) savedInstanceState.getSerializable(BUNDLE_KEY_SELECTED_OUTLET);
            mIsShowMore = savedInstanceState.getBoolean(BUNDLE_KEY_SHOW_MORE);
            mAttendeesId = savedInstanceState.getString(BUNDLE_KEY_ATTENDEES_ID);
            mSessionsList = (List<Session>) savedInstanceState.getSerializable(BUNDLE_SESSION_LIST);
            mToExpand = savedInstanceState.getBoolean(BUNDLE_SESSION_LIST_TO_EXPAND);
            mIsTodayEvent = savedInstanceState.getBoolean(BUNDLE_KEY_IS_TODAY_EVENT);
            mIsEventInfoSessionEditDialogCreated = savedInstanceState.getBoolean(BUNDLE_KEY_SESSIONS_EDIT_DIALOG_SHOWN);
            mChosenWarehouseId = savedInstanceState.getString(BUNDLE_KEY_CHOSEN_WAREHOUSE_ID);
        } else {
            // Fresh start. The order matters: mEventMode must be set before getAttendeesId and
            // getOutletsSessionList, which both read it, and isTodayEvent needs mEventModel
            // already loaded. The filter parameters start empty, with the event id and the event's
            // own outlets as the base scope.
            Bundle bundle = getActivity().getIntent().getExtras();
            mEventModel = DbEvent.getFullEventModel(bundle.getString(EXTRA_EVENT_ID),
                    bundle.getLong(EXTRA_START_MILLIS),
                    bundle.getLong(EXTRA_END_MILLIS));

            for (Long outletId : mEventModel.getSortedOutlets().keySet()) {
                mEventOutletsList.add(String.valueOf(outletId));
            }
            mEventMode = DbVisitOutlets.checkMode(mEventModel.mEventId);
            mAttendeesId = getAttendeesId();
            mSessionsList = DbSession.getOutletsSessionList(mEventModel.mEventId, mEventMode);
            mIsTodayEvent = isTodayEvent();
            mFiltersParams = new OutletFilters();
            mFiltersParams.eventId = mEventModel.mEventId;
            mFiltersParams.mInitialOutletsScope = TextUtils.join(",", mEventOutletsList);
        }

        if (mEventModel == null) {
            throw new RuntimeException("Can not get EventModel");
        }

        // A dialog restored by the fragment manager has lost its listener, so the one found by tag
        // is reconnected here.
        if (mIsEventInfoSessionEditDialogCreated) {
            EventInfoSessionEditDialogFragment sessionEditDialogFragment = (EventInfoSessionEditDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(SESSION_EDIT_DIALOG);
            if (sessionEditDialogFragment != null) {
                sessionEditDialogFragment.setOnEditSessionClickListener(this);
            }
        }

        // In warehouse mode the equipment-category result arrives through a ViewModel scoped to
        // this fragment. If a warehouse had been chosen before recreation, the callback is
        // registered again so the pending choice still starts the session for that warehouse.
        if (mEventMode == WAREHOUSES_MODE) {
            mPosCategoryChosenListener = new ViewModelProvider(this).get(POSEquipmentCategoryChooserDialog.POSEquipmentCategoryDialogCallBackViewModel.class);
            if (mChosenWarehouseId != null) {
                mPosCategoryChosenListener.onChosenAction(this, euipmentCategory -> startWarehouseSession(mChosenWarehouseId, euipmentCategory));
            }
        }

        // Category items keyed by item type. Outlet mode reads key 0, warehouse mode reads key 4,
        // and the execute and menu logic test keys 0, 1 and 4 for null.
        mEventItemCategoryModels = DbEventCategoryType.getEventCategoryItems(mEventModel.getCategoryId());

        // At this point mIsMultiSelect still holds its default of false, because it is assigned in
        // onCreateView. initAddOutletsButton resets the flag and computes it again once
        // multi-select is known.
        setAddOutletsButtonVisibility();

        mIsSubordinateEvent = getActivity().getIntent().getExtras().getBoolean("EXTRA_IS_SUBORDINATE_EVENT", false);

        // Sort clause for sorting by distance. `Latitude ISNULL AND Longitude ISNULL ASC`
        // evaluates to 0 for rows with coordinates and 1 for rows missing both, so rows without
        // coordinates sort last, and the rest are ordered by distance. It is kept in a field so
        // getSortList and onResume use the same instance.
        mSortByDistanceModel = new SortHelper.SortModel(R.id.outletlist_sort_by_distance, R.string.label_outlet_sort_by_distance, " Latitude ISNULL AND Longitude ISNULL ASC, distance(#GPS_LATITUDE, #GPS_LONGITUDE, Latitude, Longitude) ASC ");

        MockLocationDialog.updateTargetFragment(this);

        // Recurrence chooser dialogs that survived recreation are found by tag, and the delete and
        // edit actions are reattached so a choice made after rotation still takes effect.
        mDeleteEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("delete_event_dialog_tag");

        if (mDeleteEventDialog != null) {
            mDeleteEventDialog.setOnSelectionCompletedListener(mDeleteEventAction);
        }

        mEditEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("edit_event_dialog_tag");

        if (mEditEventDialog != null) {
            mEditEventDialog.setOnSelectionCompletedListener(mEditEventAction);
        }

        Logger.log(Event.EventInfo, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.EventInfo, Activity.Open);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    /**
     * Only ever clears mAddOutletsButtonVisible, so callers must set it to true first, as
     * initAddOutletsButton does. The button is hidden for expired or audit events, for an executed
     * event with a single outlet and no multi-select, for categories that are not outlet-only, and
     * for events whose outlets cannot be edited.
     */
    private void setAddOutletsButtonVisibility() {
        if (isEventExpired(mEventModel.getDateEnd())
                || isAuditTA()
                || isEventExecutedAndOnlyOneOutlet()
                || !isOutletOnlyMode() || !mEventModel.mIsEditOutlet) {
            mAddOutletsButtonVisible = false;
        }
    }

    /**
     * Only ever sets the flag to true. The warehouse button appears for warehouse-only categories,
     * unless the event's end day has passed or the event was executed without multi-select.
     */
    private void setmAddWarehousesButtonVisibility() {
        if (isWarehouse() && !isEventInPast(mEventModel.getDateEnd())
        && !isEventExecutedAndOnlyOneOutlet()){
            mAddWarehousesButtonVisible = true;
        }
    }

    // True when the event category links outlets and no other item types
    private boolean isOutletOnlyMode() {
        // Each SUM adds up a 0/1 comparison, so xx0 to xx3 count the category's rows of item types
        // 0 to 3. The outer select yields 1 only when there is exactly one type-0 row and no rows
        // of types 1, 2 or 3. For example, one type-0 row plus one type-1 row gives xx0=1 and
        // xx1=1, so no row comes back. Single quotes in the category id are doubled before being
        // placed in the string literal.
        String sourceSql = "SELECT SUM(ItemTypeId = 0) xx0, SUM(ItemTypeId = 1) xx1, SUM(ItemTypeId = 2) xx2, SUM(ItemTypeId = 3) xx3 "+
                                "FROM tblEventCategoryItems "+
                                    "WHERE EventCategoryId = '"+ String.valueOf(mEventModel.getCategoryId()).replace("'", "''") + "' "+
                                "AND ItemTypeId IN(0,1,2,3)";
        String sql = "SELECT 1 FROM (" + sourceSql + ")" + " WHERE xx0=1 AND ((xx1 + xx2 + xx3)=0)";
        return MainDbProvider.queryForLong(sql) > 0;
    }

    /**
     * In warehouse mode the outlet count is not considered. In the other modes the event must also
     * have exactly one outlet.
     */
    private boolean isEventExecutedAndOnlyOneOutlet() {
        if (mEventMode == WAREHOUSES_MODE) {
            return DbSession.isEventExecuted(mEventModel.mEventId) &&
                    !mIsMultiSelect;
        } else {
            return DbSession.isEventExecuted(mEventModel.mEventId) &&
                    !mIsMultiSelect &&
                    mEventOutletsList.size() == 1;
        }
    }

    /**
     * An event counts as an audit only when both an audit date and an audit merch value are stored
     * for it.
     */
    private boolean isAuditTA() {
        return DbAudit.getAuditDate(mEventModel.mEventId) != null &&
                DbAudit.getAuditMerch(mEventModel.mEventId) != null;
    }

    /**
     * Always false for an event that covers today. Otherwise the event is expired when its end
     * time is before the current moment, not only before today.
     */
    private boolean isEventExpired(long dateEnd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateEnd);

        return !mIsTodayEvent && calendar.before(Calendar.getInstance()) ? true : false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, frameLayout, savedInstanceState);
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);
        mFragmentToolbar.setTitle(mEventModel.mName);
        mMainContainer = frameLayout;

        loadCategoryItems();

        switch (mEventMode) {
            case OUTLETS_MODE:
            case OUTLETS_AND_ATTENDEES_MODE:
                mListView = new ExpandableListView(getActivity());
                mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
                    mIsMultiSelect = mEventItemCategoryModels.get(0).isMultiSelect();
                }
                initOutletList(mMainContainer, savedInstanceState);
                initAddOutletsButton(mMainContainer);
                break;
            case ATTENDEES_MODE:
                initAttendeeList(mMainContainer);
                break;
            case NO_OUTLETS_AND_NO_ATTENDEES_MODE:
                mEventJoinsHelper = new EventJoinsHelper(getContext(), mEventModel);
                mEventJoinsHelper.initInfoPanel(savedInstanceState);
                addInfoForAnotherEvent(inflater.inflate(R.layout.dialog_event_details, null));
                if (!TextUtils.isEmpty(mEventModel.getCategoryId()) && mEventItemCategoryModels.get(0) != null) {
                    mIsMultiSelect = mEventItemCategoryModels.get(0).isMultiSelect();
                }
                initAddOutletsButton(mMainContainer);
                initAddWarehousesButton(mMainContainer);
                break;
            case WAREHOUSES_MODE:
                initWarehousesList(mMainContainer);
                initAddWarehousesButton(mMainContainer);
                break;
        }
    }

    /**
     * Reads multi-select from category item 4 and invalidates the menu, because
     * onPrepareOptionsMenu reads mIsMultiSelect. The adapter and its listeners are built only
     * once; later calls just refresh it. refreshView nulls eventWarehousesCmd to force a full
     * rebuild.
     */
    private void initWarehousesList(FrameLayout frameLayout) {
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
            mIsMultiSelect = mEventItemCategoryModels.get(4).isMultiSelect();
            getActivity().invalidateOptionsMenu();
        }
        if (eventWarehousesCmd == null) {
            eventWarehousesCmd = DbEventInfoItems.getSelectedWarehousesCmd(mEventModel.mEventId, mFiltersParams.search, mFiltersParams.sortOrder);
            mWarehousesAdapter = new EventInfoWarehousesAdapter(getContext(), eventWarehousesCmd, mIsTodayEvent);
            // A warehouse that was already visited opens the session edit dialog with "0" as the
            // item id. Otherwise the warehouse id is remembered in mChosenWarehouseId, which
            // survives recreation, and the equipment category chooser is shown; the category
            // picked there starts the session through startWarehouseSession.
            mWarehousesAdapter.setOnStartVisitSelectedListener((warehouseId, isVisited, sessionId) -> {
                Logger.log(Event.EventInfoExecution, Activity.Click);

                if (isVisited) {
                    EventInfoSessionEditDialogFragment sessionDialog = EventInfoSessionEditDialogFragment.newInstance(
                            false, "0", sessionId);
                    mIsEventInfoSessionEditDialogCreated = true;
                    sessionDialog.setOnEditSessionClickListener(this);
                    sessionDialog.show(getActivity().getSupportFragmentManager(), SESSION_EDIT_DIALOG);
                } else {
                    mChosenWarehouseId = warehouseId;
                    POSEquipmentCategoryChooserDialog dialog = POSEquipmentCategoryChooserDialog.getInstance(eventWarehousesCmd.getWarehouseEquipmentCategories(warehouseId));
                    mPosCategoryChosenListener.onChosenAction(this, euipmentCategory -> startWarehouseSession(mChosenWarehouseId, euipmentCategory));
                    dialog.show(getChildFragmentManager(), POS_EQUIPMENT_CATEGORY_CHOOSER_DIALOG_TAG);
                }
            }).setOnSessionSelectedListener(outletId -> {
                startSessionsDialog(outletId);
            });

            listView.setAdapter(mWarehousesAdapter);
            frameLayout.addView(listView);
        } else {
            refreshWarehousesList();
        }
    }

    /**
     * Fills the info panel used when the event has neither outlets nor attendees. It needs
     * mEventJoinsHelper to be set first, since the executor and supervisor rows are shown only
     * when that helper reports data. The last-session line and the edit chevron appear only when
     * the event has sessions, and the panel is then appended to the main container.
     */
    void addInfoForAnotherEvent(View infoPanelLayout) {
        ((TextView) infoPanelLayout.findViewById(R.id.value_svm_event_name)).setText(mEventModel.mName);
        ((TextView) infoPanelLayout.findViewById(R.id.value_svm_event_description)).setText(mEventModel.mDescription);
        ((TextView) infoPanelLayout.findViewById(R.id.value_svm_event_category)).setText(DbEventCategoryType.getEventCategory(mEventModel.getCategoryId()).mName);
        ((TextView) infoPanelLayout.findViewById(R.id.value_svm_event_type)).setText(DbEventCategoryType.getEventTypeModel(mEventModel.mEventTypeId).mName);
        ((TextView) infoPanelLayout.findViewById(R.id.value_svm_event_date)).setText(mEventModel.getDisplayedDatetime(getActivity()));
        ((TextView) infoPanelLayout.findViewById(R.id.value_svm_event_recurrence)).setText(RecurrenceStringHelper.getStringRepresentation(getContext(), mEventModel.getRecurrence()));
        TextView tvSelectedRep = infoPanelLayout.findViewById(R.id.value_svm_event_employees);
        // The staff-type caption is filled only when this preference flag is on; otherwise the
        // view keeps its layout text.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            TextView tvRepresentative = infoPanelLayout.findViewById(R.id.value_svm_event_info_staff_type);
            String textRep = checkWhichTitleShouldBeDisplayed();
            tvRepresentative.setText(textRep);
        }
        tvSelectedRep.setText(mEventModel.getEmployees());
        edit = infoPanelLayout.findViewById(R.id.calendar_event_info_outlet_session_edit);
        edit.setOnClickListener(this);
        TextView outletDate = infoPanelLayout.findViewById(R.id.calendar_event_info_outlet_session_date);
        View layoutWithConnectedEmployees = infoPanelLayout.findViewById(R.id.value_svm_event_connected_employees_container);
        layoutWithConnectedEmployees.setVisibility(mEventJoinsHelper.hasExecutors() ? View.VISIBLE : View.GONE);
        View layoutWithSupervisors = infoPanelLayout.findViewById(R.id.value_svm_event_joined_supervisors_container);
        layoutWithSupervisors.setVisibility(mEventJoinsHelper.hasSupervisors() ? View.VISIBLE : View.GONE);
        if (mEventJoinsHelper.hasExecutors()) {
            ((TextView) infoPanelLayout.findViewById(R.id.value_svm_event_connected_employees)).setText(mEventJoinsHelper.getExecutor());
        }
        if (mEventJoinsHelper.hasSupervisors()) {
            ((TextView) infoPanelLayout.findViewById(R.id.value_svm_event_joined_supervisors)).setText(mEventJoinsHelper.getSupervisors());
        }
        if (!mEventModel.mHasNoSessions) {
            outletDate.setVisibility(View.VISIBLE);
            outletDate.setText(DbSvmVisit.getLastSessionForEvent(mEventModel.mEventId));
            edit.setVisibility(View.VISIBLE);
            View sessionLayout = infoPanelLayout.findViewById(R.id.calendar_event_info_outlet_session_layout);
            sessionLayout.setVisibility(View.VISIBLE);
        }
        // The chevron points up only when the edit control is visible and the list was expanded
        // before, which keeps the icon in step with the visibility set a few steps below.
        edit.setBackgroundResource((edit.getVisibility() == View.VISIBLE && mToExpand)
                ? R.drawable._chevron_up
                : R.drawable._chevron_down);

        mSessionsLayout = infoPanelLayout.findViewById(R.id.sessions_layout);
        mSessionsListView = infoPanelLayout.findViewById(R.id.sessions_list);
        mEventSessionsList = DbSvmVisit.getSessionsForEvent(mEventModel.mEventId);
        mSessionAdapter = new SessionAdapter(getContext(), 0, mEventSessionsList);
        mSessionsListView.setAdapter(mSessionAdapter);

        mSessionsLayout.setVisibility(mToExpand ? View.VISIBLE : View.GONE);
        mMainContainer.removeView(infoPanelLayout);
        mMainContainer.addView(infoPanelLayout);
    }

    /**
     * Execution of a warehouse always passes a single-item warehouse list, with editing allowed
     * and the chosen equipment category. The result comes back under REQUEST_CODE_EVENT.
     */
    private void startWarehouseSession(String warehouseId, int equipmentCategory) {
        ArrayList<String> selectedWarehouse = new ArrayList<>();
        selectedWarehouse.add(warehouseId);
        Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
        intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
        intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
        intent.putExtra("EXTRA_WAREHOUSES_ID", selectedWarehouse);
        intent.putExtra("EXTRA_KEY_EDIT_AVAILABILITY", true);
        intent.putExtra("EXTRA_KEY_EQUIPMENT_CATEGORY", equipmentCategory);
        startActivityForResult(intent, REQUEST_CODE_EVENT);
    }

    /**
     * No representatives gives type 2 with an empty name. One gives type 1 with that name. With
     * several, type 1 is used only if all entries are equal to the first. For example, ["X","X"]
     * gives "<caption>: X", while ["X","Y"] gives "<caption>: ".
     */
    private String checkWhichTitleShouldBeDisplayed() {
        ArrayList<String> employees = mEventModel.getRepresantatives();
        String representativeTypeText;
        if (employees.size() == 0) {
            representativeTypeText = setRepresentativeTypeText(2, "");
        } else if (employees.size() == 1) {
            representativeTypeText = setRepresentativeTypeText(1, employees.get(0));
        } else {
            boolean sameResponsible = true;
            String previousResponsible = employees.get(0);
            for (String employee : employees) {
                if (!employee.equals(previousResponsible)) {
                    sameResponsible = false;
                }
            }
            representativeTypeText = setRepresentativeTypeText(sameResponsible ? 1 : 2, previousResponsible);
        }
        return representativeTypeText;
    }

    // type 1: a single representative, type 2: several or none
    private String setRepresentativeTypeText(int type, String matchingResponsible){
        String textRep;
        switch (type) {
            case 1:
                textRep = getString(R.string.svm_mars_event_add_org_structure_caption).concat(": " + matchingResponsible);
                break;
            case 2:
                textRep = getString(R.string.svm_mars_event_add_org_structure_caption).concat(": ");
                break;
            default:
                textRep = "";
        }
        return textRep;
    }

    /**
     * Rows of the info panel's session list. Only the first row shows a heading made of a fixed
     * label and the event name. Each row's edit icon opens EventExecuteActivity for that row's
     * session, with no result expected.
     */
    private class SessionAdapter extends ArrayAdapter<AnotherEventSessionModel> {
        public SessionAdapter(Context context, int textViewResourceId, List<AnotherEventSessionModel> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnotherEventSessionModel item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.svm_event_info_outlet_session_row, null);
            }

            // Views are recycled, so the click listener, paddings and GPS holder visibility are
            // reset on every bind instead of only when the view is inflated.
            convertView.setOnClickListener(null);
            convertView.setPadding(0, 0, 0, 0);
            LinearLayout gpsHolder = (LinearLayout) convertView.findViewById(R.id.svm_event_info_session_row_gps_holder);
            gpsHolder.setPadding(0, 0, 0, 0);
            gpsHolder.setVisibility(View.GONE);

            if (position == 0) {
                TextView sessionName = (TextView) convertView.findViewById(R.id.svm_event_info_session_name);
                sessionName.setVisibility(View.VISIBLE);
                sessionName.setPadding(0, 0, 0, 0);
                sessionName.setText(getContext().getResources().getString(R.string.svm_event_info_session_edit_without_tt) + " " + mEventModel.mName);
            } else
                ((TextView) convertView.findViewById(R.id.svm_event_info_session_name)).setVisibility(View.GONE);

            TextView sessionDate = (TextView) convertView.findViewById(R.id.svm_event_info_outlet_session_date);
            ((TextView) convertView.findViewById(R.id.svm_event_info_outlet_session_date_label)).setPadding(0, 0, 0, 0);
            ImageView sessionEditIcon = (ImageView) convertView.findViewById(R.id.svm_event_info_outlet_session_edit_icon);

            // The item is looked up again by position when the click happens, so the intent
            // carries the session id of the row as it is bound at that moment.
            sessionEditIcon.setOnClickListener(v -> {
                AnotherEventSessionModel clickedItem = mSessionAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
                intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
                intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
                intent.putExtra("EXTRAS_SESSION_ID", clickedItem.mSessionId);

                startActivity(intent);
            });
            // A session with sync status 0 cannot be opened from its icon. Rows not eligible for
            // editing also disable the date and the whole row.
            sessionEditIcon.setEnabled(item.mSyncStatus != 0 && item.isEligibleToEdit);

            sessionDate.setText(item.mBeginDateTime);

            sessionDate.setEnabled(item.isEligibleToEdit);
            convertView.setEnabled(item.isEligibleToEdit);

            return convertView;
        }
    }

    /**
     * flag is the target state: true means shown, with the chevron pointing up. expand chooses
     * between the animated transition and an immediate visibility change.
     */
    private void showSessionsList(boolean flag, boolean expand) {
        edit.setBackgroundResource(flag ? R.drawable._chevron_up : R.drawable._chevron_down);
        if (expand) {
            if (flag)
                expandView(mSessionsLayout);
            else
                collapseView(mSessionsLayout);
        } else
            mSessionsLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * The view is measured at its parent's exact width with unspecified height to get its full
     * content height. It then grows from 1px to that height, and the final frame switches to
     * WRAP_CONTENT so later content changes resize it. The duration is one millisecond per dp:
     * 300px at density 2 takes 150ms.
     */
    private void expandView(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Shrinks linearly from the current measured height and hides the view on the last frame. The
     * height parameter is left at its last small value, which expandView overwrites on the next
     * expand. For example, 200px at density 2 collapses in 100ms.
     */
    private void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1)
                    view.setVisibility(View.GONE);
                else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * The GPS dialog is dismissed so it is not restored over a paused screen. In the outlet modes
     * the expanded state of every group is copied into mCollapseGroup, which relies on mAdapter
     * having been created in onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGpsDialog != null) {
            mGpsDialog.dismiss();
        }

        if (mEventMode == OUTLETS_AND_ATTENDEES_MODE || mEventMode == OUTLETS_MODE) {
            int count = mAdapter.getGroupCount();
            mCollapseGroup = new boolean[count];
            for (int i = 0; i < count; i++) {
                mCollapseGroup[i] = mListView.isGroupExpanded(i);
            }
        }
    }

    /**
     * Works on mMenu, the menu saved by onCreateToolbarMenu, rather than the menu passed in, and
     * returns early until that menu exists. Edit stays hidden once the event's end day is past.
     * Otherwise it shows if the event is not executed, if isEventExecutedEmpty holds, if
     * multi-select is on, if an optional item list is empty, or if the event has no warehouses
     * while the category query returns a positive count.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mMenu == null) {
            return;
        }
        MenuItem item;
        super.onPrepareOptionsMenu(mMenu);

        item = mMenu.findItem(R.id.info_event_menu_action_bar_edit);
        if (item != null) {
            boolean isEventExecuted = DbSession.isEventExecuted(mEventModel.mEventId);
            boolean isEventExecutedEmpty = DbSession.isEventExecutedEmpty(mEventModel.mEventId);
            boolean isEventInPast = isEventInPast(mEventModel.getDateEnd());
            int noWarehousesWarehouseCat = DbEventInfoItems.getNoWarehousesAddedForEventCategoryWarehouse(mEventModel.getCategoryId());
            boolean isVisible = !isEventInPast && (!isEventExecuted
                    || isEventExecutedEmpty
                    || mIsMultiSelect
                    || canEditOptionalOutletsAttendeesEvent()
                    || (mEventModel.getWarehouses().size() == 0 && noWarehousesWarehouseCat > 0));
            item.setVisible(isVisible);
        }
    }

    /**
     * The toolbar menu depends on the mode. The outlet modes get the show-more toggle and the map.
     * Warehouse and info-panel modes drop the filter, and the info-panel mode also drops search
     * and sort and moves most actions to the overflow. Edit is added only before the end day, and
     * delete only for events that are neither executed nor scheduled.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        MenuItem item;

        if (mEventMode == OUTLETS_AND_ATTENDEES_MODE || mEventMode == OUTLETS_MODE) {
            String titleMore = mIsShowMore ? getString(R.string.label_svm_event_actionbar_more)
                    : getString(R.string.label_svm_event_actionbar_more);
            int moreDrawId = mIsShowMore ? R.drawable.icon_compact_list
                    : R.drawable.icon_full_list;
            item = menu.add(Menu.NONE, R.id.info_event_menu_action_bar_more, Menu.NONE, titleMore);
            item.setIcon(moreDrawId);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(Menu.NONE, R.id.info_event_menu_action_bar_map, Menu.NONE, R.string.label_svm_event_actionbar_map);
            item.setIcon(R.drawable._ic_ab_map);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (mEventMode == WAREHOUSES_MODE) {
            menu.removeItem(R.id.menu_filter);
        }

        if (mEventMode == NO_OUTLETS_AND_NO_ATTENDEES_MODE) {
            menu.removeItem(R.id.menu_filter);
            menu.removeItem(R.id.menu_search);
            menu.removeItem(R.id.menu_sort);
        } else {
            item = menu.add(Menu.NONE, R.id.info_event_menu_action_bar_info, Menu.NONE, R.string.label_svm_event_actionbar_details);
            item.setIcon(R.drawable.icon_info);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (!isEventInPast(mEventModel.getDateEnd())) {
            item = menu.add(Menu.NONE, R.id.info_event_menu_action_bar_edit, Menu.NONE, R.string.label_svm_event_actionbar_edit);
            item.setIcon(R.drawable._ic_ab_edit);
            MenuItemCompat.setShowAsAction(item, mEventMode != NO_OUTLETS_AND_NO_ATTENDEES_MODE ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        }

        item = menu.add(Menu.NONE, R.id.info_event_menu_action_bar_copy, Menu.NONE, R.string.label_svm_event_actionbar_copy);
        item.setIcon(R.drawable._ic_ab_copy);
        MenuItemCompat.setShowAsAction(item, mEventMode != NO_OUTLETS_AND_NO_ATTENDEES_MODE ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);

        if (!DbSession.isEventExecuted(mEventModel.mEventId) && !mEventModel.mIsScheduled) {
            item = menu.add(Menu.NONE, R.id.info_event_menu_action_bar_delete, Menu.NONE, R.string.label_svm_event_actionbar_delete);
            item.setIcon(R.drawable._ic_ab_delete);
            MenuItemCompat.setShowAsAction(item, mEventMode != NO_OUTLETS_AND_NO_ATTENDEES_MODE ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        }

        Preferences pref = Preferences.getObj();
        if (pref.getMMMode() == MobileModuleMode.Supervisor)
        {
            item = menu.add(Menu.NONE, R.id.info_event_menu_action_bar_leader_profile, Menu.NONE, R.string.label_svm_event_actionbar_leader_profile);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (mEventMode == NO_OUTLETS_AND_NO_ATTENDEES_MODE) {
            item = menu.add(Menu.NONE, R.id.info_event_menu_action_bar_execute, Menu.NONE, R.string.svm_event_execute_label);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // For today's events that are not ready, the item stays enabled with a disabled icon,
            // so a tap reaches onMenuItemClick and shows the "add outlet/warehouse" toast. For
            // other days the item is disabled outright.
            if (mIsTodayEvent && mEventModel.isReadyToExecute) {
                item.setIcon(R.drawable.ic_start);
            } else if (mIsTodayEvent && !mEventModel.isReadyToExecute) {
                item.setIcon(R.drawable.ic_start_disabled);
            } else {
                item.setEnabled(false);
                item.setIcon(R.drawable.ic_start_disabled);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info_event_menu_action_bar_delete:
                if (mEventModel.getRecurrence() != null) {
                    mDeleteEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("delete_event_dialog_tag");
                    if (mDeleteEventDialog == null) {
                        mDeleteEventDialog = RecurrenceModeChooserDialog.newInstance(R.string.recurrence_delete_event_title);
                    }
                    mDeleteEventDialog.setOnSelectionCompletedListener(mDeleteEventAction);
                    mDeleteEventDialog.show(getFragmentManager(), "delete_event_dialog_tag");
                } else
                    showDeleteDialog();
                break;
            case R.id.info_event_menu_action_bar_info:
                EventInfoDetailFragmentDialog.newInstance(mEventModel).show(getFragmentManager(), "event_details");
                break;
            case R.id.info_event_menu_action_bar_leader_profile:
                startActivity(new Intent(getContext(), QuestionnairesForMerchActivity.class));
                break;
            case R.id.info_event_menu_action_bar_edit:
                Logger.log(Event.EventInfoEdit, Activity.Click);
                if (mEventModel.getRecurrence() != null) {
                    mEditEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("edit_event_dialog_tag");
                    if (mEditEventDialog == null) {
                        mEditEventDialog = RecurrenceModeChooserDialog.newInstance(R.string.recurrence_edit_event_title);
                    }
                    mEditEventDialog.setOnSelectionCompletedListener(mEditEventAction);
                    mEditEventDialog.show(getFragmentManager(), "edit_event_dialog_tag");
                } else {
                    startActivityForResult(EditEventActivity.createEditEventIntent(getActivity(), mEventModel, false), REQUEST_CODE_EDIT_EVENT);
                }
                break;
            // When location permission is missing, checkPermission requests it with
            // CODE_PERMISSION_LOCATION, and onRequestPermissionsResult opens the map once the
            // permission is granted.
            case R.id.info_event_menu_action_bar_map:

                final Permissions geoPers = Permissions.getPermissionToLocation();
                geoPers.setToSnackBarView(mMainContainer.getId());
                if (Permissions.checkPermission(this, geoPers, CODE_PERMISSION_LOCATION))
                    startGMapsActivity();
                break;
            case R.id.info_event_menu_action_bar_copy:
                Logger.log(Event.EventInfoCopy, Activity.Click);
                startActivity(EditEventActivity.createCopyEventIntent(getActivity(), mEventModel));
                getActivity().finish();
                break;
            // Toggles between the compact and full outlet rows. The menu is invalidated so the
            // item's icon matches the new state.
            case R.id.info_event_menu_action_bar_more:
                mIsShowMore = !mIsShowMore;
                mAdapter.setShowMore(mIsShowMore);
                getActivity().invalidateOptionsMenu();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.info_event_menu_action_bar_execute:
                // Starts execution with the selected outlet, if any, and the checked attendees of
                // that outlet, or an empty list. If the event is not ready, a toast asks for an
                // outlet when the category has an outlet item, otherwise for a warehouse when it
                // has a warehouse item.
                if (mIsTodayEvent && mEventModel.isReadyToExecute) {
                    Logger.log(Event.EventInfoExecution, Activity.Click);

                    Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
                    intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
                    intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
                    intent.putExtra("EXTRA_OUTLETS_ID", mSelectedOutlets);
                    ArrayList<String> selectedAttendees;
                    selectedAttendees = !mSelectedOutletWithAttendesMap.isEmpty() && !mSelectedOutlets.isEmpty()
                            && mSelectedOutletWithAttendesMap.get(mSelectedOutlets.get(0)) != null
                            ? mSelectedOutletWithAttendesMap.get(mSelectedOutlets.get(0))
                            : new ArrayList<>();
                    intent.putExtra("EXTRA_ATTENDEES_ID", selectedAttendees);
                    intent.putExtra("EXTRA_KEY_EDIT_AVAILABILITY", true);
                    startActivityForResult(intent, REQUEST_CODE_EVENT);
                } else if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
                    if (mEventItemCategoryModels.get(0) != null) {
                        Toast.makeText(getContext(), R.string.svm_event_execution_add_outlet, Toast.LENGTH_LONG).show();
                    } else if (mEventItemCategoryModels.get(4) != null) {
                        Toast.makeText(getContext(), R.string.svm_event_execution_add_warehouse, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * True when the category allows outlets (item 0) and the event has an empty outlet map, or,
     * failing that, when it allows attendees (item 1) and has an empty attendee map.
     */
    private boolean canEditOptionalOutletsAttendeesEvent() {
        boolean canEdit = false;
        if (mEventItemCategoryModels.get(0) != null && mEventModel.getOutlets() != null && mEventModel.getOutlets().isEmpty()) {
            canEdit = true;
        } else if (mEventItemCategoryModels.get(1) != null && mEventModel.getAttendees() != null && mEventModel.getAttendees().isEmpty()) {
            canEdit = true;
        }
        return canEdit;
    }

    /**
     * Runs the current outlet query and collects column 0 as the map keys. The key set's toString
     * has the form "[1, 2, 3]", and cutting the first and last characters leaves "1, 2, 3" for
     * OUTLET_LIST; an empty result gives "". The menu item that leads here exists only in the
     * outlet modes, where initOutletList has created dbOutletsListCmd.
     */
    private void startGMapsActivity() {
        Intent intentMap = new Intent(getActivity(), GoogleMapEventActivity.class);
        HashMap<Long, String> hm = new HashMap<>();
        try (Cursor c = MainDbProvider.query(dbOutletsListCmd.getSqlCmd());) {
            if (c != null) {
                while (c.moveToNext()) {
                    hm.put(c.getLong(0), c.getString(1));
                }
            }
        }
        String outletList = hm.keySet().toString();
        String mess = outletList.substring(1, outletList.length() - 1);
        intentMap.putExtra("OUTLET_LIST", mess);
        // Route arrows are turned off unless the event is an audit with both a merch value and a
        // date; audit events pass their audit outlet list instead.
        if (TextUtils.isEmpty(mEventModel.getAuditMerch()) || mEventModel.getAuditDate() == null)
            intentMap.putExtra("SHOW_ROUTE_ARROWS", 0);
        else
            intentMap.putExtra("AUDIT_TA_OUTLETS_LIST", mEventModel.getAuditOutlets());
        intentMap.putExtra("EVENT_ID", mEventModel.mEventId);

        startActivity(intentMap);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_OUTLETS:
                    mOutlets = (HashMap<Long, String>) data.getSerializableExtra("OutletsListFragment.EXTRAS_SELECTED_OUTLETS");
                    mEventModel.setOutlets(mOutlets);
                    DbOutlets.saveOutlets(mEventModel);
                    DbEvent.setEventAsUpdated(mEventModel.mEventId);
                    refreshOutletsList();
                    refreshView();
                    break;
                case REQUEST_CODE_EVENT_ITEMS:
                    mEventModel.setOutlets((HashMap<Long, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG"));
                    mEventModel.setAttendees((HashMap<String, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG"));
                    mEventModel.setWarehouses((HashMap<String, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG"));
                    if (mEventModel.getWarehouses() != null) {
                        DbEventItems.saveWarehouses(mEventModel);
                    }
                    refreshView();
                    break;
                case REQUEST_CODE_EDIT_EVENT:
                    boolean startNewEvent = data.getBooleanExtra("EXTRA_EVENT_EDIT_RECURRENT", false);
                    if (startNewEvent) {
                        getActivity().finish();
                    } else {
                        refreshView();
                    }
                    break;
                case REQUEST_CODE_EVENT:
                    // The GPS request is restored only when GPS is enabled with a start timeout,
                    // in outlet mode, for an event that has outlets. The session id comes from the
                    // result extras and is null when there are none.
                    if (UserPrefs.getObj().USE_GPS.get() && UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0
                            && mEventMode == OUTLETS_MODE && mEventModel.getOutlets().size() > 0) {
                        String sessionId;
                        if (data != null && data.getExtras() != null) {
                            sessionId = data.getExtras().getString("EXTRAS_SESSION_ID");
                        } else
                            sessionId = null;
                        SupervisorCoordinatesLogic.restoreGpsRequest(getActivity(), sessionId);
                    }
                    mSessionsList = DbSession.getOutletsSessionList(mEventModel.mEventId, mEventMode);
                    refreshOutletsList();
                    refreshView();
                    break;
                case REQUEST_CODE_EDIT_RECURRENT_EVENT:
                    getActivity().finish();
                    break;
            }
        } else if (requestCode == REQUEST_CODE_EVENT) {
            mSelectedOutlets.clear();
            mSessionsList = DbSession.getOutletsSessionList(mEventModel.mEventId, mEventMode);
            if (mAdapter != null) {
                mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSortByDistance)
            onSortChanged(mSortByDistanceModel);
        if (mDeleteDialogVisible) {
            showDeleteDialog();
        }

        // Hides the add button while scrolling down and brings it back while scrolling up. The
        // first visible position is compared first, and the top offset of the first child when the
        // position is unchanged. Example: with a 56px button and a 16px margin, scrolling down
        // from item 3 to item 4 moves it down by 72px, and scrolling back up moves it to 0.
        if (mAddOutletsButton != null && mListView != null) {
            final int marginBottom = ((FrameLayout.LayoutParams) mAddOutletsButton.getLayoutParams()).bottomMargin;
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int lastVisibleItem = 0;
                private int lastY = 0;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int currentY = 0;
                    if (view.getChildAt(0) != null) {
                        currentY = view.getChildAt(0).getTop();
                    }
                    if (firstVisibleItem > lastVisibleItem) {
                        startButtonAnimations(marginBottom + mAddOutletsButton.getHeight());
                    } else if (firstVisibleItem < lastVisibleItem) {
                        startButtonAnimations(0);
                    } else {
                        if (currentY < lastY) {
                            startButtonAnimations(marginBottom + mAddOutletsButton.getHeight());
                        } else if (currentY > lastY) {
                            startButtonAnimations(0);
                        }
                    }
                    lastVisibleItem = firstVisibleItem;
                    lastY = currentY;
                }
            });
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates a new one-second animator on each call and keeps only the latest, so onStop can
     * cancel the one that is running.
     */
    private void startButtonAnimations(float y) {
        mFloatingButtonAnimation = ObjectAnimator.ofFloat(mAddOutletsButton, View.TRANSLATION_Y, y);
        mFloatingButtonAnimation.setDuration(1000);
        mFloatingButtonAnimation.start();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();
        if (!hasFilters()) {
            initFiltersList(filtersList);
        }
        return filtersList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_SESSION_STATUS_ID:
                mFiltersParams.sessionStatus = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                break;
            case FILTER_DATE_ID:
                mBirthdayFilter = filter.getFilterValue() != null ? ((CustomFilter) filter).getCalendarArrayValue() : null;
                break;
            case FILTER_OUTLET_ID:
                mFilterOutletId = filter.isSelected() ? Long.parseLong(((ListItemValueModel) filter.getFilterValue()).filterStringId) : -1;
                break;
            default:
                mFiltersParams.onFilterSelected(filter, getFiltersList(), getContext());
                break;
        }
        switch (mEventMode) {
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                refreshOutletsList();
                break;
            case ATTENDEES_MODE:
                refreshAttendeeList();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mFloatingButtonAnimation != null) {
            mFloatingButtonAnimation.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered with the same Runnable instance that onCreateView registered.
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
        super.onDestroy();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFiltersParams.clean();
        switch (mEventMode) {
            case ATTENDEES_MODE:
                mBirthdayFilter = null;
                mFilterOutletId = -1L;
                refreshAttendeeList();
                break;
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                mFiltersParams.clean();
                mFiltersParams.refreshRouteList(getFilter(5), getFilter(6));
                mFiltersParams.refreshNetworkList(getFilter(8));
                refreshOutletsList();
                break;
        }
    }

    @Override
    public boolean filterValidate(String customFilterSQL) {
        String initCustomFilterSql = mFiltersParams.customFilterSQL;
        if (customFilterSQL != null && !TextUtils.equals(customFilterSQL, initCustomFilterSql)) {
            mFiltersParams.customFilterSQL = customFilterSQL;
            boolean isAvailable = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, null).validateSql();
            mFiltersParams.customFilterSQL = initCustomFilterSql;
            return isAvailable;
        } else {
            return true;
        }
    }

    @Override
    public String getFilterSqlExpression() {
        return dbOutletsListCmd != null ? dbOutletsListCmd.getFilter() : null;
    }

    @Override
    public boolean onGroupClick(ExpandableListView listView, View view, int i, long l) {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        long outlet = mAdapter.getGroup(groupPosition).getOutletId();
        final EventAttendeesAndSessionsModel model = mAdapter.getChild(groupPosition, childPosition);
        int itemsCount = mAdapter.getChildrenCount(groupPosition);
        ArrayList<String> childList = new ArrayList<>();

        if (mSelectedOutlets.size() == 0) {
            mSelectedOutlets.add(outlet);
        } else if (mSelectedOutlets.get(0).equals(outlet) == false) {
            mSelectedOutlets.clear();
            mSelectedOutlets.add(outlet);
        }

        for (int i = 0; i < itemsCount; i++) {
            EventAttendeesAndSessionsModel item = mAdapter.getChild(groupPosition, i);
            if (model.attendeeId.equals(item.attendeeId)) {
                item.isChecked = !item.isChecked;
            }

            if (item.isChecked && !childList.contains(item.attendeeId)) {
                childList.add(item.attendeeId);
            } else if (!item.isChecked && childList.contains(item.attendeeId)) {
                childList.remove(item.attendeeId);
            }
        }
        mSelectedOutletWithAttendesAndSessionsMap.remove(outlet);
        mSelectedOutletWithAttendesAndSessionsMap.put(outlet, childList);
        mSelectedOutletWithAttendesMap.put(outlet, new ArrayList<>(childList));
        mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onStartVisitSelected(long outletId, int raw) {
        if (mEventMode == OUTLETS_AND_ATTENDEES_MODE || mEventMode == OUTLETS_MODE) {
            if (mSelectedOutlets.size() > 0 && mSelectedOutlets.get(0).equals(outletId) == false) {
                mSelectedOutlets.clear();
                mSelectedOutlets.add(outletId);
            } else if (mSelectedOutlets.size() == 0) {
                mSelectedOutlets.add(outletId);
            }
        }

        ArrayList<String> checkedAttendeesAndSessionsList = mSelectedOutletWithAttendesAndSessionsMap.get(outletId);
        AtomicBoolean fromSession = new AtomicBoolean(false);
        String sessionId = "";

        if (!checkedAttendeesAndSessionsList.isEmpty()) {
            for (int i = 0; i < mSessionsList.size(); i++) {
                if (mSessionsList.get(i).mItemId.equals(String.valueOf(outletId))
                        && mSessionsList.get(i).mSyncStatus == 1
                        && mSessionsList.get(i).mCanEditSession) {
                    fromSession.set(true);
                    sessionId = mSessionsList.get(i).mSessionId;
                }
            }
        }

        if (fromSession.get()) {
            EventInfoSessionEditDialogFragment sessionDialog = EventInfoSessionEditDialogFragment.newInstance(
                    fromSession.get(), String.valueOf(outletId), sessionId);
            mIsEventInfoSessionEditDialogCreated = true;
            sessionDialog.setOnEditSessionClickListener(this);
            sessionDialog.show(getActivity().getSupportFragmentManager(), SESSION_EDIT_DIALOG);
        } else {
            // sessionId is still "" here, because a session id is only ever set when the dialog
            // branch above is taken.
            if (validateGpsStatus(sessionId)) {
                Logger.log(Event.EventInfoExecution, Activity.Click);

                Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
                intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
                intent.putExtra("EXTRA_OUTLET_ID", outletId);
                intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
                intent.putExtra("EXTRA_OUTLETS_ID", mSelectedOutlets);
                ArrayList<String> selectedAttendees;
                selectedAttendees = mSelectedOutletWithAttendesMap.get(mSelectedOutlets.get(0)) != null
                        ? mSelectedOutletWithAttendesMap.get(mSelectedOutlets.get(0))
                        : new ArrayList<>();
                intent.putExtra("EXTRA_ATTENDEES_ID", selectedAttendees);
                intent.putExtra("EXTRA_KEY_EDIT_AVAILABILITY", true);
                startActivityForResult(intent, REQUEST_CODE_EVENT);
            } else {
                GPSDisabledAlert alert = new GPSDisabledAlert();
                alert.show(getFragmentManager(), null);
            }
        }
    }

    @Override
    public void onSessionSelected(long outletId, String sessionId) {
        if (validateGpsStatus(sessionId)) {
            if (mEventMode == OUTLETS_AND_ATTENDEES_MODE) {
                mAdapter.needSessionRefresh(outletId);
            }
            Logger.log(Event.EventInfoExecution, Activity.Click);

            Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
            intent.putExtra("EXTRA_OUTLET_ID", Long.valueOf(outletId));
            intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
            intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
            intent.putExtra("EXTRAS_SESSION_ID", sessionId);

            startActivity(intent);
        }
    }

    /**
     * Reloads the sessions and copies the fields of those whose item id equals outletId into new
     * Session objects for the dialog. The outlet tree exists only in the outlet modes, so only
     * there are the outlet's coordinates passed on; from the warehouse list the plain dialog is
     * used.
     */
    private void startSessionsDialog(String outletId) {
        mSessionsList = DbSession.getOutletsSessionList(mEventModel.mEventId, mEventMode);
        ArrayList<Session> sessions = new ArrayList<>();

        for (int i = 0; i < mSessionsList.size(); i++) {
            if (outletId.equals(mSessionsList.get(i).mItemId)) {
                Session session = new Session();
                session.mBeginDateTime = mSessionsList.get(i).mBeginDateTime;
                session.mSessionId = mSessionsList.get(i).mSessionId;
                session.mItemName = mSessionsList.get(i).mItemName;
                session.mItemId = mSessionsList.get(i).mItemId;
                session.itemType = mSessionsList.get(i).itemType;
                session.hasEventGpsData = mSessionsList.get(i).hasEventGpsData;
                session.hasOutletGpsData = mSessionsList.get(i).hasOutletGpsData;
                session.mSessionLatitude = mSessionsList.get(i).mSessionLatitude;
                session.mSessionLongitude = mSessionsList.get(i).mSessionLongitude;
                session.mInaccessible = mSessionsList.get(i).mInaccessible;
                session.mCanEditSession = mSessionsList.get(i).mCanEditSession;
                sessions.add(session);
            }
        }

        if (mAdapter != null) {
            int groupPosition = mAdapter.getGroupPositionByOLId(outletId);
            OutletInfoModel outlet = mAdapter.getGroup(groupPosition);
            EventInfoSessionDialogFragment.newInstance(sessions, mEventModel.mEventId, mEventModel.mName, outlet.mOutletLatitude, outlet.mOutletLongitude,
                    Long.valueOf(outletId)).show(getActivity().getSupportFragmentManager(), "session_dialog");
        } else {
            EventInfoSessionDialogFragment.newInstance(sessions, mEventModel.mEventId, mEventModel.mName)
                    .show(getActivity().getSupportFragmentManager(), "session_dialog");
        }
    }

    @Override
    public void onOutletInfoSelected(long outletId) {
        Intent intent = new Intent(getActivity(), TerritoryOutletActivity.class);
        intent.putExtra("TerritoryOutletActivity.EXTRAS_OUTLET_ID", outletId);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(BUNDLE_KEY_MODEL, mEventModel);
        outState.putInt(BUNDLE_KEY_EVENT_MODE, mEventMode);
        outState.putStringArrayList(BUNDLE_KEY_OUTLETS_LIST, mEventOutletsList);
        outState.putParcelable(BUNDLE_KEY_FILTERS_VALUE, mFiltersParams);
        outState.putLong(BUNDLE_SELECTED_OUTLET, mFilterOutletId);
        outState.putSerializable(BUNDLE_SELECTED_DATE, mBirthdayFilter);
        outState.putBoolean(BUNDLE_KEY_DELETE_DIALOG_VISIBLE, mDeleteDialogVisible);
        outState.putSerializable(BUNDLE_KEY_SELECTED_OUTLET, mSelectedOutlets);
        outState.putBoolean(BUNDLE_KEY_SORT_BY_DISTANCE, mSortByDistance);
        outState.putSerializable(BUNDLE_KEY_OUTLET_AND_ATTENDEES_MAP, mSelectedOutletWithAttendesMap);
        outState.putBooleanArray(BUNDLE_KEY_GROUP_EXPANDED, mCollapseGroup);
        outState.putBoolean(BUNDLE_KEY_SHOW_MORE, mIsShowMore);
        outState.putString(BUNDLE_KEY_ATTENDEES_ID, mAttendeesId);
        outState.putSerializable(BUNDLE_SESSION_LIST, (Serializable) mSessionsList);
        outState.putBoolean(BUNDLE_KEY_IS_TODAY_EVENT, mIsTodayEvent);
        outState.putSerializable(BUNDLE_KEY_ATTENDEES_AND_SESSIONS_MAP, mSelectedOutletWithAttendesAndSessionsMap);
        outState.putSerializable(BUNDLE_KEY_SESSIONS_COUNTER, mSelectedOutletWithAttendeesCounterMap);
        outState.putBoolean(BUNDLE_SESSION_LIST_TO_EXPAND, mToExpand);
        outState.putBoolean(BUNDLE_KEY_SESSIONS_EDIT_DIALOG_SHOWN, mIsEventInfoSessionEditDialogCreated);
        outState.putString(BUNDLE_KEY_CHOSEN_WAREHOUSE_ID, mChosenWarehouseId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchChanged(String search) {
        switch (mEventMode) {
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                mFiltersParams.search = Utils.genSearchStr(DbOutlets.getFilterProjection(), search);
                refreshOutletsList();
                break;
            case ATTENDEES_MODE:
                mFiltersParams.search = Utils.genSearchStr(DbAttendees.getSearchProjection(), search);
                refreshAttendeeList();
                break;
            case WAREHOUSES_MODE:
                mFiltersParams.search = search;
                refreshWarehousesList();
                break;
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        switch (mEventMode) {
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                mSortByDistance = false;
                if (sortModel.mId == R.id.outletlist_sort_by_distance) {
                    if (!checkGpsConection()) {
                        mSortByDistance = true;
                        return;
                    } else if (!hasGpsCoordinates()) {
                        Toast.makeText(getContext(), getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
                        cancelSortSelection();
                        return;
                    }
                }
                mFiltersParams.sortOrder = sortModel.mSortStr;
                refreshOutletsList();
                break;
            case ATTENDEES_MODE:
                mFiltersParams.sortOrder = sortModel.mSortStr;
                refreshAttendeeList();
                break;
            case WAREHOUSES_MODE:
                mFiltersParams.sortOrder = sortModel.mSortStr;
                refreshWarehousesList();
                break;
        }
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        switch (mEventMode) {
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
                sortList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " OLName COLLATE LOCALIZED ASC "));
                sortList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " OLName COLLATE LOCALIZED DESC "));
                sortList.add(mSortByDistanceModel);
                break;
            case ATTENDEES_MODE:
            case WAREHOUSES_MODE:
                sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
                sortList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
                sortList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        }
        return sortList;
    }

    @Override
    protected String getFormUIID() {
        return mEventMode == ATTENDEES_MODE ? null : FORM_UUID;
    }

    @Override
    public void onCancellClick() {
        cancelSortSelection();
        mSortByDistance = false;
    }

    @Override
    public void onClick(View v) {
        mToExpand = mSessionsLayout.getVisibility() == View.VISIBLE ? false : true;
        showSessionsList(mToExpand, true);
    }

    @Override
    public void onEditSessionClickListener(String id, String sessionId) {
        onSessionSelected(Long.valueOf(id), sessionId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_PERMISSION_LOCATION && Permissions.validatePermission(grantResults)) {
            startGMapsActivity();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * LOCATION_PROVIDERS_ALLOWED is a comma-separated list of provider names, so a "gps" substring
     * means the GPS provider is on. When it is off, the dialog is shown and kept in mGpsDialog so
     * onPause can dismiss it.
     */
    private boolean checkGpsConection() {
        String provider = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (provider == null || !provider.contains("gps")) {
            mGpsDialog = GpsInfoDialog.newInstance();
            mGpsDialog.setOnCancellClickListener(EventInfoFragment.this);
            mGpsDialog.show(getActivity().getSupportFragmentManager(), "gpsInfo");
            return false;
        }
        return true;
    }

    /**
     * Compares calendar days, not times, so an event ending earlier today is not past. Example in
     * the same year: end on day 100 with today as day 101 gives true, and end on day 101 gives
     * false.
     */
    private boolean isEventInPast(long endDate) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(endDate));
        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date(System.currentTimeMillis()));
        return c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR) ||
                (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) < c2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Builds the outlet command and adapter only once; a second call just refreshes. Outlet mode
     * drops mAttendeesId. The per-outlet maps come from the bundle after recreation, or from the
     * adapter's check states on a fresh start, and must be set before the adapter is attached to
     * the list.
     */
    private void initOutletList(FrameLayout frameLayout, Bundle savedInstanceState) {
        if (dbOutletsListCmd == null) {
            if (mEventMode == OUTLETS_MODE) {
                mAttendeesId = null;
            }
            dbOutletsListCmd = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, mEventOutletsList, true);
            mAdapter = new TreeViewEventOutletsAdapter(getContext(), dbOutletsListCmd.getInfoList(), mEventMode, mEventModel, mIsShowMore);

            mAdapter.setOnStartVisitSelectorListener(this);
            mAdapter.setOnSessionSelectorListener(this);
            mAdapter.setOnOutletInfoSelectorListener(this);

            if (savedInstanceState != null) {
                mSelectedOutletWithAttendesAndSessionsMap = (HashMap<Long, ArrayList<String>>) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_AND_SESSIONS_MAP);
                mSelectedOutletWithAttendesMap = (HashMap<Long, ArrayList<String>>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLET_AND_ATTENDEES_MAP);
                mSelectedOutletWithAttendeesCounterMap = (HashMap<Long, Integer>) savedInstanceState.getSerializable(BUNDLE_KEY_SESSIONS_COUNTER);
                mCollapseGroup = savedInstanceState.getBooleanArray(BUNDLE_KEY_GROUP_EXPANDED);
            } else {
                addOutletsAndAttendeesMap();
            }
            mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
            mAdapter.setSelectedAttendeesCounter(mSelectedOutletWithAttendeesCounterMap);

            if (mSelectedOutlets.size() > 0) {
                mAdapter.setSelectedOutletId(mSelectedOutlets.get(0));
            }
            mListView.setId(R.id.list_outlets);
            mListView.setAdapter(mAdapter);
            mListView.setId(R.id.list_outlets);
            mListView.setOnChildClickListener(this);
            mListView.setGroupIndicator(null);
            restoreListState();
            frameLayout.addView(mListView);
        } else {
            refreshOutletsList();
        }
    }

    /**
     * Resets the visibility flag to true and lets setAddOutletsButtonVisibility decide, so every
     * rebuild starts from the same state. On click, the outlet maps are rebuilt from the current
     * model and outlets that have sessions are collected, so the picker can tell executed outlets
     * apart. The result returns under REQUEST_CODE_OUTLETS.
     */
    private void initAddOutletsButton(FrameLayout frameLayout) {
        mAddOutletsButtonVisible = true;
        setAddOutletsButtonVisibility();
        if (mAddOutletsButtonVisible) {
            mAddOutletsButton = new AddFloatingActionButton(getActivity());
            mAddOutletsButton.setColorNormalResId(R.color._color_brand);
            mAddOutletsButton.setColorPressedResId(R.color._color_status_bar);
            mAddOutletsButton.setTitle(frameLayout.getResources().getString(R.string.svm_event_outlets_add));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            int right = (int) frameLayout.getResources().getDimension(R.dimen._base_padding_lr);
            int bottom = (int) frameLayout.getResources().getDimension(R.dimen._base_padding_tb);
            params.setMargins(0, 0, right, bottom);
            mAddOutletsButton.setLayoutParams(params);
            for (String outletId : mEventOutletsList) {
                mOutlets.put(Long.parseLong(outletId), outletId);
            }

            mAddOutletsButton.setOnClickListener(view -> {
                Logger.log(Event.EventInfo, Activity.Click);
                mEventOutletsList.clear();
                mOutlets.clear();

                for (Long outletId : mEventModel.getSortedOutlets().keySet()) {
                    mEventOutletsList.add(String.valueOf(outletId));
                    mOutlets.put(outletId, Long.toString(outletId));
                }

                for (int i = 0; i < mSessionsList.size(); i++) {
                    if (mSessionsList.get(i).mItemId != null)
                        if (mSessionsList.get(i).itemType == DbEventCategoryType.ITEM_TYPE_OUTLETS_ID) {
                            mSessionExecutedOutletList.put(Long.parseLong(mSessionsList.get(i).mItemId),
                                    mSessionsList.get(i).mItemId);
                        }
                }

                Intent intent = new Intent(getActivity(), OutletsListActivity.class);
                intent.putExtra("OutletsListFragment.EXTRAS_SELECTED_OUTLETS", mOutlets);
                intent.putExtra("OutletsListFragment.EXTRAS_MULTI_SELECT", mIsMultiSelect);
                intent.putExtra("OutletsListFragment.EXTRAS_IS_CLONE", !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID));
                intent.putExtra("OutletsListFragment.EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT", mOutlets);
                intent.putExtra("OutletsListFragment.EXTRAS_EVENT_EXECUTED_OUTLETS", mSessionExecutedOutletList);
                startActivityForResult(intent, REQUEST_CODE_OUTLETS);
            });
            frameLayout.addView(mAddOutletsButton);
        }
    }

    /**
     * Opens the item editor with the event's current outlets, warehouses and attendees. It also
     * passes per-type multi-select and add flags taken from the category models, which stay false
     * when a model is null. The result comes back under REQUEST_CODE_EVENT_ITEMS.
     */
    private void initAddWarehousesButton(FrameLayout frameLayout) {
        setmAddWarehousesButtonVisibility();
        if (mAddWarehousesButtonVisible) {
            mAddWarehousesButton = new AddFloatingActionButton(getActivity());
            mAddWarehousesButton.setColorNormalResId(R.color._color_brand);
            mAddWarehousesButton.setColorPressedResId(R.color._color_status_bar);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            int right = (int) frameLayout.getResources().getDimension(R.dimen._base_padding_lr);
            int bottom = (int) frameLayout.getResources().getDimension(R.dimen._base_padding_tb);
            params.setMargins(0, 0, right, bottom);
            mAddWarehousesButton.setLayoutParams(params);

            mAddWarehousesButton.setOnClickListener(view -> {
                Logger.log(Event.EventInfo, Activity.Click);

                Intent intent = new Intent(getActivity(), EditEventItemsActivity.class);
                intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mEventModel.getOutlets());
                intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG", mEventModel.getWarehouses());
                intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mEventModel.getAttendees());
                intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", mOutletsModel != null && mOutletsModel.isMultiSelect());
                intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", mAttendeesModel != null && mAttendeesModel.isMultiSelect());
                intent.putExtra("EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG", mWarehousesModel != null && mWarehousesModel.isMultiSelect());
                intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", mOutletsModel != null);
                intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", mAttendeesModel != null);
                intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", mEventModel.mEventId);
                intent.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", mEventModel.getAuditMerch() != null && mEventModel.getAuditDate() != null);
                intent.putExtra("EditEventItemsActivity.EXTRAS_IS_WAREHOUSE_TAG", isWarehouse());
                intent.putExtra("EditEventItemsActivity.EXTRAS_IS_SUBORDINATE_EVENT_TAG", mIsSubordinateEvent);
                intent.putExtra("EditEventItemsActivity.EXTRAS_IS_CLONE_TAG", !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID));
                startActivityForResult(intent, REQUEST_CODE_EVENT_ITEMS);
            });
            frameLayout.addView(mAddWarehousesButton);
        }
    }

    // Category item types: 0 - outlets, 1 - attendees, 4 - warehouses
    private void loadCategoryItems() {
        if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
            SparseArray<EventCategoryItem> models = DbEventCategoryType.getEventCategoryItems(mEventModel.getCategoryId());
            mOutletsModel = models.get(0);
            mAttendeesModel = models.get(1);
            mWarehousesModel = models.get(4);
        }
    }

    /**
     * True only for a category that has a warehouse item and no outlet or attendee item, on an
     * event without an audit merch value.
     */
    private boolean isWarehouse() {
        return mAttendeesModel == null &&
                mOutletsModel == null &&
                mEventModel.getAuditMerch() == null &&
                mWarehousesModel != null;
    }

    /**
     * Rebuilds the whole screen after a change. The menu is invalidated, all views are removed,
     * and the model is reloaded while keeping its dates and org-structure map. The mode is
     * recomputed, since edits can change it, and the views for the new mode are built from
     * scratch.
     */
    private void refreshView() {
        getActivity().supportInvalidateOptionsMenu();
        mMainContainer.removeAllViews();
        mEventModel = DbEvent.getFullEventModel(mEventModel.mEventId, mEventModel.getDateStart(), mEventModel.getDateEnd(),
                null, mEventModel.getOrgStructureMap());
        mFragmentToolbar.setTitle(mEventModel.mName);
        mEventMode = DbVisitOutlets.checkMode(mEventModel.mEventId);
        switch (mEventMode) {
            case WAREHOUSES_MODE:
                if (mPosCategoryChosenListener == null) {
                    mPosCategoryChosenListener = new ViewModelProvider(this).get(POSEquipmentCategoryChooserDialog.POSEquipmentCategoryDialogCallBackViewModel.class);
                }
                // Nulling the command makes initWarehousesList build a new adapter and list view,
                // rather than refreshing a list that was just removed from the container.
                eventWarehousesCmd = null;
                initWarehousesList(mMainContainer);
                initAddWarehousesButton(mMainContainer);
                break;
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                if (mEventMode == OUTLETS_MODE) {
                    mAttendeesId = null;
                }

                mListView = new ExpandableListView(getActivity());
                mListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

                // The event's outlet ids and the per-outlet maps are rebuilt from the reloaded
                // model, so outlets removed by an edit no longer appear in the filter scope or the
                // selection maps.
                mEventOutletsList.clear();
                mSelectedOutletWithAttendesAndSessionsMap.clear();
                mSelectedOutletWithAttendeesCounterMap.clear();

                for (Long outletId : mEventModel.getSortedOutlets().keySet()) {
                    mEventOutletsList.add(String.valueOf(outletId));
                }

                mFiltersParams.mInitialOutletsScope = TextUtils.join(",", mEventOutletsList);
                dbOutletsListCmd = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, mEventOutletsList, true);

                mAdapter = new TreeViewEventOutletsAdapter(getContext(), dbOutletsListCmd.getInfoList(), mEventMode, mEventModel, mIsShowMore);
                mAdapter.setOnStartVisitSelectorListener(this);
                mAdapter.setOnSessionSelectorListener(this);
                mAdapter.setOnOutletInfoSelectorListener(this);
                addOutletsAndAttendeesMap();
                mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
                mAdapter.setSelectedAttendeesCounter(mSelectedOutletWithAttendeesCounterMap);
                if (mSelectedOutlets.size() > 0) {
                    mAdapter.setSelectedOutletId(mSelectedOutlets.get(0));
                }
                mListView.setId(R.id.list_outlets);
                mListView.setAdapter(mAdapter);
                mListView.setOnChildClickListener(this);
                mListView.setGroupIndicator(null);
                if (mEventMode == OUTLETS_AND_ATTENDEES_MODE)
                    restoreListState();
                mMainContainer.addView(mListView);
                initAddOutletsButton(mMainContainer);
                break;
            case ATTENDEES_MODE:
                ListViewEmpty listView = new ListViewEmpty(getActivity());
                eventAttendeesCmd = DbAttendees.getEventAttendeesList(
                        mFiltersParams.search,
                        mFiltersParams.sortOrder,
                        mEventModel.mEventId,
                        mFilterOutletId,
                        mBirthdayFilter,
                        mFiltersParams.customFilterSQL,
                        mFiltersParams.favoritesFilterSQL);
                mAttendeeAdapter = new EventAttendeesAdapter(getContext(), eventAttendeesCmd.getItems());
                listView.setAdapter(mAttendeeAdapter);
                mMainContainer.addView(listView);
                break;
            case NO_OUTLETS_AND_NO_ATTENDEES_MODE:
                mEventJoinsHelper = new EventJoinsHelper(getContext(), mEventModel);
                mEventJoinsHelper.initInfoPanel(null);
                addInfoForAnotherEvent(getLayoutInflater().inflate(R.layout.dialog_event_details, null));
                // In the info-panel mode only one add button is shown: the warehouse button for
                // warehouse-only categories, otherwise the outlet button.
                if (isWarehouse()) {
                    initAddWarehousesButton(mMainContainer);
                } else {
                    initAddOutletsButton(mMainContainer);
                }
                break;
        }
    }


    /**
     * Builds the attendee command and adapter once, using the current search, sort, outlet, date,
     * custom and favourites filters. Later calls only refresh it.
     */
    private void initAttendeeList(FrameLayout frameLayout) {
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        if (eventAttendeesCmd == null) {
            eventAttendeesCmd = DbAttendees.getEventAttendeesList(
                    mFiltersParams.search,
                    mFiltersParams.sortOrder,
                    mEventModel.mEventId,
                    mFilterOutletId,
                    mBirthdayFilter,
                    mFiltersParams.customFilterSQL,
                    mFiltersParams.favoritesFilterSQL);
            mAttendeeAdapter = new EventAttendeesAdapter(getContext(), eventAttendeesCmd.getItems());
            listView.setAdapter(mAttendeeAdapter);
            frameLayout.addView(listView);
        } else {
            refreshAttendeeList();
        }
    }

    /**
     * Does nothing until initWarehousesList has created the command.
     */
    private void refreshWarehousesList() {
        if (eventWarehousesCmd != null) {
            mWarehousesAdapter.update(mEventModel.mEventId, mFiltersParams.search, mFiltersParams.sortOrder);
        }
    }

    private void restoreListState() {
        if (mCollapseGroup != null) {
            mCollapseGroup = Arrays.copyOf(mCollapseGroup, mAdapter.getGroupCount());

            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (mCollapseGroup[i]) {
                    mListView.expandGroup(i);
                }
            }
        }
    }

    /**
     * Re-runs the outlet query with the current parameters and hands the adapter the new rows. The
     * attendee and session map is then rebuilt from the rows' check states; the counter map is not
     * cleared but is overwritten for each outlet.
     */
    private void refreshOutletsList() {
        if (dbOutletsListCmd != null) {
            dbOutletsListCmd.update(mAttendeesId, mFiltersParams, true);
            mAdapter.setItems(dbOutletsListCmd.getInfoList());
            mSelectedOutletWithAttendesAndSessionsMap.clear();
            addOutletsAndAttendeesMap();
            mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
            mAdapter.setSelectedAttendeesCounter(mSelectedOutletWithAttendeesCounterMap);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing in modes where the attendee command was never created.
     */
    private void refreshAttendeeList() {
        if (eventAttendeesCmd != null) {
            eventAttendeesCmd.update(mFiltersParams.search,
                    mFiltersParams.sortOrder,
                    mEventModel.mEventId,
                    mFilterOutletId,
                    mBirthdayFilter,
                    mFiltersParams.customFilterSQL,
                    mFiltersParams.favoritesFilterSQL);
            mAttendeeAdapter.setItems(eventAttendeesCmd.getItems());
        }
    }

    /**
     * Returns null for every mode other than the two outlet modes.
     */
    private String getAttendeesId() {
        String id = null;
        if (mEventMode == OUTLETS_MODE) {
            id = ALL_OUTLETS;

        } else if (mEventMode == OUTLETS_AND_ATTENDEES_MODE) {
            id = OUTLETS_ONLY_WITH_ATTENDEES;
        }
        return id;
    }

    /**
     * For each outlet group, a checked child with a non-null, not-yet-seen id is added to both
     * lists and counted; a checked duplicate or an unchecked child goes only to the attendee and
     * session list. Example: A checked, B unchecked, A checked gives children [A], attendee and
     * session list [A, B, A], and a counter of 1.
     */
    private void addOutletsAndAttendeesMap() {
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            ArrayList<String> children = new ArrayList<>();
            ArrayList<String> attendeeAndSessionChildren = new ArrayList<>();
            int counter = 0;
            OutletInfoModel group = mAdapter.getGroup(i);
            int childCount = mAdapter.getChildrenCount(i);

            for (int j = 0; j < childCount; j++) {
                EventAttendeesAndSessionsModel child = mAdapter.getChild(i, j);

                if (child.isChecked && !children.contains(child.attendeeId) && child.attendeeId != null) {
                    children.add(child.attendeeId);
                    attendeeAndSessionChildren.add(child.attendeeId);
                    counter++;
                } else if (child.isChecked == false && children.contains(child.attendeeId)) {
                    children.remove(child.attendeeId);
                } else {
                    attendeeAndSessionChildren.add(child.attendeeId);
                }
            }
            long outletId = group.getOutletId();
            mSelectedOutletWithAttendesMap.put(outletId, children);
            mSelectedOutletWithAttendesAndSessionsMap.put(outletId, attendeeAndSessionChildren);
            counter = mSelectedOutletWithAttendesMap.get(outletId).isEmpty() ? 0 : counter;
            mSelectedOutletWithAttendeesCounterMap.put(outletId, counter);
        }
    }

    /**
     * Blocks work only when all of these hold: GPS use is on, work without GPS is denied, the
     * provider is disabled, the session has no earlier GPS data, and the start timeout is
     * positive. If any one of them is false, the method returns true.
     */
    private boolean validateGpsStatus(String sessionId) {
        return !(UserPrefs.getObj().USE_GPS.get() && Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get()
                && !CoordinatesUtils.isProviderEnabled() && !OutletCardGPSDBUnit.checkPreviousGPS(sessionId) && UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0);
    }

    /**
     * The flag is set after showing the dialog, so onResume can show it again after recreation,
     * and mOnDismissListener clears it. A tap outside the dialog does not cancel it.
     */
    private void showDeleteDialog() {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.svm_event_info_delete)
                .setPositiveButton(android.R.string.ok, mDeleteNormalDialogListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.setOnDismissListener(mOnDismissListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mDeleteDialogVisible = true;
    }

    /**
     * Today, the start date and the end date are all truncated to local midnight, and today must
     * fall in the inclusive range. Example: start on the 10th, end on the 12th, now the 12th at
     * 15:00; today's midnight equals the end's midnight, so compareTo gives 0 and the result is
     * true.
     */
    private boolean isTodayEvent() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date dateToday = calendar.getTime();
        calendar.setTime(JulianDay.julianDayToDate(mEventModel.mDateStart));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startDate = calendar.getTime();
        calendar.setTime(JulianDay.julianDayToDate(mEventModel.mDateEnd));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date endDate = calendar.getTime();
        return dateToday.compareTo(startDate) >= 0 && dateToday.compareTo(endDate) <= 0;
    }

    /**
     * Dependent filters are built after their parents: routes take the responsible-person filter
     * at key 5, and networks take the network-type filter at key 7. When the custom view has a
     * default filter, its prepared SQL goes into mFiltersParams and the outlet list is refreshed
     * at the end, so the default applies without any user action.
     */
    private void initFiltersList(SparseArray<Filter> filterList) {
        Filter filter;
        filterList.clear();
        switch (mEventMode) {
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                filter = mFiltersParams.initGeographyMultiLevelFilter(getActivity());
                filterList.put(0, filter);
                filter = mFiltersParams.initClassificationFilter(getActivity());
                filterList.put(1, filter);
                filter = mFiltersParams.initAltClassificationFilter(getActivity());
                filterList.put(2, filter);
                filter = mFiltersParams.initCustFilter(getActivity());
                filterList.put(3, filter);

                Filter parentFilter = mFiltersParams.initResponsiblePersonFilter(getActivity(), true);
                filterList.put(5, parentFilter);
                filter = mFiltersParams.initRouteFilter(getActivity(), parentFilter);
                filterList.put(6, filter);

                parentFilter = mFiltersParams.initNetworkTypeFilter(getActivity());
                filterList.put(7, parentFilter);
                filter = mFiltersParams.initNetworkFilter(getActivity(), parentFilter);
                filterList.put(8, filter);

                filter = mFiltersParams.initFormatFilter(getActivity());
                filterList.put(9, filter);

                filter = mFiltersParams.initStatusFilter(getActivity());
                filterList.put(10, filter);

                filter = initSessionStatusFilter();
                filterList.put(FILTER_SESSION_STATUS_ID, filter);

                if (Preferences.getObj().B_MARS_MODE.get())
                {
                    filter = mFiltersParams.initSegmentsFilter(getActivity());
                    filterList.put(11, filter);
                }

                filter = mFiltersParams.initNetworkExtFormatsFilter(getActivity());
                filterList.put(12, filter);
                boolean isNeedUpdate = false;
                if (DbCustomFilters.haveCustomFilters("svmOutletsList")) {
                    filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, 13, FILTER_TAG)
                            .setFilterName(getString(R.string.label_outlet_custom_filter))
                            .setFilterExtraData(CustomFilters.getInstance("svmOutletsList"))
                            .build();
                    isNeedUpdate = CustomFilter.hasDefaultFilter("svmOutletsList", this, getToolbarActivity(), true);
                    if (isNeedUpdate) {
                        ((CustomFilter) filter).initDefaultFilter("svmOutletsList");
                        mFiltersParams.customFilterSQL = ((CustomFilter) filter).getPreparedSql();
                    }
                    filterList.put(13, filter);
                }
                if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                    LastSoldOutletFilter customFilter = LastSoldOutletFilter.getInstance();
                    if (customFilter.hasData()) {
                        filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, 20, FILTER_TAG)
                                .setFilterName(R.string.label_order_filter_focus_outlet)
                                .setFilterExtraData(customFilter).build();
                        filterList.put(20, filter);
                    }
                }
                if (isNeedUpdate) {
                    refreshOutletsList();
                }
                break;
            case ATTENDEES_MODE:
                filter = initDataFilter();
                filterList.put(FILTER_DATE_ID, filter);
                filter = initOutletFilter();
                filterList.put(FILTER_OUTLET_ID, filter);
                break;

        }
    }

    /**
     * The multi-select options come from DbOutlets.getSessionStatusId. The filter starts a new
     * visual group in the filter panel.
     */
    private Filter initSessionStatusFilter() {
        MultiSelectListAdapter multiSelectListAdapter = new MultiSelectListAdapter(getActivity(),
                DbOutlets.getSessionStatusId());
        return new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_SESSION_STATUS_ID, FILTER_TAG)
                .setFilterExtraData(multiSelectListAdapter)
                .setFilterName(getString(R.string.label_filter_session_status))
                .setIsStartOfNewGroup(true)
                .build();
    }

    private Filter initDataFilter() {
        AttendeesDataFilter dialog = new AttendeesDataFilter();
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_DATE_ID, FILTER_TAG)
                .setFilterExtraData(dialog)
                .setFilterName(getResources().getString(R.string.svm_attendee_filter_date_name))
                .build();
    }

    /**
     * Building this filter resets mFilterOutletId to -1, so the attendee list starts unfiltered by
     * outlet whenever the filter list is built.
     */
    private Filter initOutletFilter() {
        ListAdapter listAdapter = new ListAdapter<>(getActivity(), DbAttendees.getFilterOutletList());
        mFilterOutletId = -1L;
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_OUTLET_ID, FILTER_TAG)
                .setFilterExtraData(listAdapter)
                .setFilterName(getResources().getString(R.string.svm_attendee_filter_outlets))
                .build();

    }
}
