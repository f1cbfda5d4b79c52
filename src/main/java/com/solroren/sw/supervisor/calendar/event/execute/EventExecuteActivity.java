/*
 * Runs one execution session of a calendar event. It opens, resumes or restores a session record,
 * shows the event's activity pages in a ViewPager with a navigation drawer, and guides the user to
 * finish or cancel. State comes from the saved bundle on recreation, from intent extras on a fresh
 * start, or from DbSession's current session when there are no extras; the resolved ids are then
 * written back into the intent. Finishing runs a chain: inventory checks, task checks, draft
 * questionnaire check, optional confirmation, check rules, end-of-visit GPS, and finally
 * SaveSessionTask. Check rules are SQL expressions that CheckRuleTask evaluates off the UI thread,
 * and they can send the user back to a page or hold up saving.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.main_board.EMainBoard;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.telegram.TelegramHelper;
import com.solroren.sw.SWE.time_keeper.DbTimeSneakSession;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.time_keeper.TimeSneakSession;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.DbActivityCheckRule.CheckRuleModelSvm;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.alt_classification.AltClassificationActivity;
import com.solroren.sw.general.alt_classification.AltClassificationBizFragment;
import com.solroren.sw.general.alt_classification.AltClassificationFragment;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.general.outlets_task.journal.TasksJournalActivity;
import com.solroren.sw.general.outlets_task.tasks_list.EventTasksListFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.PsCalcHelper;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.quest_for_merch.QuestionnairesForMerchActivity;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.info.DbEventInfoItems;
import com.solroren.sw.supervisor.calendar.event.info.EventAvailabilityOutletDialogFragment;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.gps.dialogs.VisCoordDialog;
import com.solroren.sw.supervisor.gps.dialogs.db.DataProxy;
import com.solroren.sw.supervisor.inventorization.InventorizationFragment;
import com.solroren.sw.supervisor.inventorization.widget.InventoryPosEquipmentStatusDialog;
import com.solroren.sw.supervisor.outlet_inventorization.OutletInventorizationFragment;
import com.solroren.sw.supervisor.questionnaire.QuestionnaireList;
import com.solroren.sw.supervisor.services.gps.event.SupervisorCoordinatesLogic;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for the unsaved-data dialog's click and dismiss, the drawer
 * list's item clicks, pager page changes, the first created page and the outlet-availability
 * dialog, so those callbacks all share this instance's fields.
 */
public class EventExecuteActivity extends ToolbarActivity implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, EventPagerAdapter.IOnFirstPageCreated,
        EventAvailabilityOutletDialogFragment.OnDoneAvailabilityOutletListener {
    /**
     * Request code for the tasks journal screen; onActivityResult uses it to refresh the tasks
     * list fragment once that screen returns.
     */
    public static final int ADDITIONAL_FRG_TASK = 34;
    /**
     * Extra keys read in onCreateActivity and passed to launched screens; session, outlet, mode
     * and event id are also written back into this activity's own intent after they are resolved.
     */
    public static final String EXTRA_SESSION_ID = "EXTRAS_SESSION_ID";
    public static final String EXTRA_OUTLET_ID = "EXTRA_OUTLET_ID";
    public static final String EXTRA_OUTLETS_ID = "EXTRA_OUTLETS_ID";
    public static final String EXTRA_ATTENDEES_ID = "EXTRA_ATTENDEES_ID";
    public static final String EXTRA_WAREHOUSES_ID = "EXTRA_WAREHOUSES_ID";
    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EXTRA_KEY_REVIEW_MODE = "EXTRA_KEY_REVIEW_MODE";
    public static final String EXTRA_KEY_MODE = "EXTRA_KEY_MODE";
    public static final String EXTRA_KEY_EDIT_AVAILABILITY = "EXTRA_KEY_EDIT_AVAILABILITY";
    /**
     * With an existing session id, true makes onCreateActivity create a time-keeper record for it,
     * while false outside review mode reopens the session for editing instead.
     */
    public static final String EXTRA_SESSION_STARTED = "EXTRA_SESSION_STARTED";
    public static final String EXTRA_KEY_EQUIPMENT_CATEGORY = "EXTRA_KEY_EQUIPMENT_CATEGORY";
    public static final String EXTRA_EVENT_TITLE = "EXTRA_EVENT_TITLE";
    public static final String EXTRA_KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
    /**
     * Request code for the system Bluetooth-enable prompt; an OK result starts the BLE scan.
     */
    private static final int ENABLE_BT_REQUEST_CODE = 33;
    /**
     * Bundle keys for onSaveInstanceState; each one is read back in the restore branch of
     * onCreateActivity.
     */
    private static final String BUNDLE_KEY_EVENT_TITLE = "BUNDLE_KEY_EVENT_TITLE";
    private static final String BUNDLE_KEY_EVENT_ID = "BUNDLE_KEY_EVENT_ID";
    private static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    private static final String BUNDLE_KEY_EVENT_SESSION = "BUNDLE_KEY_EVENT_SESSION";
    private static final String BUNDLE_KEY_DIALOG_VISIBLE = "BUNDLE_KEY_DIALOG_VISIBLE";
    private static final String BUNDLE_BLE_DIALOG_VISIBILITY = "BUNDLE_BLE_DIALOG_VISIBILITY";
    private static final String BUNDLE_INVENTORY_DIALOG_VISIBILITY = "BUNDLE_INVENTORY_DIALOG_VISIBILITY";
    private static final String BUNDLE_LAST_PAGE = "BUNDLE_LAST_PAGE";
    private static final String BUNDLE_NOT_BY_USER = "BUNDLE_NOT_BY_USER";
    private static final String BUNDLE_INVENTORY_DIALOG_ID = "BUNDLE_INVENTORY_DIALOG_ID";
    private static final String BUNDLE_KEY_AVAILABILITY_LABEL_ENABLED = "BUNDLE_KEY_AVAILABILITY_LABEL_ENABLED";
    private static final String BUNDLE_TARGET_POSISION = "BUNDLE_TARGET_POSISION";
    private static final String BUNDLE_IS_SAVING = "BUNDLE_IS_SAVING";
    private static final String BUNDLE_IS_SAVING_SESSION = "BUNDLE_IS_SAVING_SESSION";
    private static final String BUNDLE_KEY_HAS_OUTLET_FOR_ACTIVITY = "BUNDLE_KEY_HAS_OUTLET_FOR_ACTIVITY";
    private static final String BUNDLE_KEY_LAST_VISIT_INFO = "BUNDLE_KEY_LAST_VISIT_INFO";
    private static final String BUNDLE_REQUIRED_TASKS_DIALOG_VISIBILITY = "BUNDLE_REQUIRED_TASKS_DIALOG_VISIBILITY";
    private static final String DIALOG_TAG_GPS_PROGRESS = "DIALOG_TAG_GPS_PROGRESS";
    private static final String DIALOG_TAG_GPS_PROGRESS_ON_FINISH = "DIALOG_TAG_GPS_PROGRESS_ON_FINISH";
    private static final String DIALOG_OUTLET_AVAILABILITY = "DIALOG_TAG_OUTLET_AVAILABILITY";
    /**
     * Static, so it is shared by every instance of this activity; each NavigationAdapter
     * constructor clears and refills it. Its keys are drawer positions minus the page count.
     */
    private static SparseArray<NavigationAdapter.ActivityItemModel> mAdditionalActivities = new SparseArray<>();
    private static final int METERS_PER_ONE_KILOMETER = 1000;
    /**
     * 10 * 1000 = 10000 metres; shorter distances are shown in metres, longer ones in kilometres
     * with one decimal.
     */
    private static final int TEN_KILOMETERS = METERS_PER_ONE_KILOMETER * 10;
    /**
     * Kept as one field so the same Runnable is given to Notifier.VISIT_COORD.observe in onResume
     * and unobserve in onPause.
     */
    private final Runnable mVisitCoordinatesUpdate = this::onChanged;
    private String mSessionId;
    private ViewPager mViewPager;
    private TextView mSessionDistance;
    private long mOutletId;
    private String mEventId;
    private String mEventTitle;
    /**
     * Starts empty; the drawer header treats an empty string as "no last visit".
     */
    private String mLastVisitInfo = "";
    /**
     * Event mode read from DbEvent; 1 and 2 pick different last-visit sources and header texts,
     * and other values show no last-visit line.
     */
    private int mMode;
    /**
     * True when the session is tied to an outlet (mOutletId > 0); it controls GPS work, the
     * distance view and the availability drawer item.
     */
    private boolean mHasOutletForActivity;
    /**
     * Whether the unsaved-data dialog is meant to be shown; saved in the bundle and checked in
     * onResume to show it again.
     */
    private boolean mIsDialogVisible = false;
    private NavigationAdapter mNavigationAdapter;
    private EventPagerNavigator mNavigator;
    private boolean mBLEServiceIsBinded;
    private boolean mIsBLEDialogVisible;
    private boolean mIsInventoryDialogShown;
    private boolean mIsRequiredTaskDialogVisible;
    /**
     * Set when the outlet inventory dialog is raised by the finish button, so that choosing
     * "no"/"later" goes on with checkRequiredRecommendedTasks.
     */
    private boolean mIsSaving;
    /**
     * True from SaveSessionTask.onPreExecute until the session data is saved; after recreation it
     * makes onCreateActivity show the saving progress again.
     */
    private boolean mIsSavingSession;
    /**
     * Index of the page selected before the current change; onPageSelected updates it last, so
     * rule checks and the inventory leave check still see the page being left.
     */
    private int mLastPage;
    /**
     * Page the user tried to reach when the outlet inventory dialog stopped them; -1 means none.
     * The dialog's negative button moves there.
     */
    private int mTargetPosition = -1;
    /**
     * Updated on every pager scroll, so it holds the page index at the pager's left edge; the
     * finish button compares it with the outlet inventory page.
     */
    private int mCurrentPosition;
    /**
     * Set by moveToPage and the rule task before a page change made by code, so the next
     * onPageSelected skips the rule check and the inventory leave check; onPageSelected clears it
     * at the end.
     */
    private boolean mNotByUser;
    /**
     * Status value passed to showInventoryDialog, kept so the dialog can be shown again after
     * recreation and so its negative button knows whether status 1 was shown.
     */
    private short mInventoryDialogId;
    private Dialog mAlertDialog;
    private Dialog mBLEDialog;
    private boolean mCanEditAvailability;
    private boolean mIsReviewMode;
    private boolean mIsMainboardMode;
    private VisCoordDialog mGpsDialog;
    private VisCoordDialog mGpsDialogOnFinish;
    private VisitProgressDialog mProgressDialog;
    private ArrayList<Long> mOutlets;
    private ArrayList<String> mAttendees;
    private ArrayList<String> mWarehouses;
    private int mPOSCategoryMode;
    private TimeSneakSession mTimeSneak;
    private ImageView mGpsMarkerNoCoordinates;
    /**
     * Only obtained when the pager has an InventorizationFragment page; the finish button and
     * onCreateActivity register their follow-up on it.
     */
    private InventoryPosEquipmentStatusDialog.InventoryStatusDialogCallBackViewModel mActionCallback;
    /**
     * All check rules for the pages' activity ids, loaded once in onCreateActivity; getCheckRules
     * filters it and CheckRuleTask writes check results into its items.
     */
    private List<CheckRuleModelSvm> mCheckRuleList;
    /**
     * Start-of-visit mock location callback, registered in runGPSonStart. It unregisters itself on
     * its first call, so it fires at most once per registration; on a mock location it shows a
     * non-cancelable dialog whose positive button dismisses and removes it.
     */
    private final GeofenceHelper.MockLocationCallback mStartVisitMockLocationUpdate = (helper, isMockLocation) -> {
        CoordinatesService.apply(service -> service.unregisterMockLocationCallback(this.mStartVisitMockLocationUpdate));
        if (isMockLocation) {
            AlertDialog dialog = (AlertDialog) MockLocationDialog.showMockLocationDialog(this, true).getDialog();
            dialog.setCancelable(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                dialog.dismiss();
                MockLocationDialog.removeDialog(this);
            });
        }
    };
    /**
     * Tracks binding to BluetoothLEService. On connect it sends a single message through a
     * Messenger over the binder; if sending fails it clears the bound flag and unbinds, so
     * stopBLEService and onDestroy won't unbind a second time.
     */
    private ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBLEServiceIsBinded = true;
            Messenger messenger = new Messenger(service);
            Message message = Message.obtain(null, 3);
            if (message != null) {
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    mBLEServiceIsBinded = false;
                    EventExecuteActivity.this.unbindService(mBLEServiceConnection);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBLEServiceIsBinded = false;
        }
    };
    /**
     * End-of-visit counterpart of the start callback, registered in runGPSonFinish; it also
     * unregisters itself on the first call and only shows the mock location dialog.
     */
    private final GeofenceHelper.MockLocationCallback mEndVisitMockLocationUpdate = (helper, isMockLocation) -> {
        CoordinatesService.apply(service -> service.unregisterMockLocationCallback(this.mEndVisitMockLocationUpdate));
        if (isMockLocation) {
            MockLocationDialog.showMockLocationDialog(this, false);
        }
    };
    /**
     * Exit callback for the start-of-visit GPS dialog: an unsuccessful exit discards all session
     * data through DbSession.cancelAll and logs a Back event.
     */
    private VisCoordDialog.OnExitCallback mOnExitGPSCallback = isFinishedSuccessfully -> {
        if (!isFinishedSuccessfully) {
            DbSession.cancelAll();
            Logger.log(Event.EventExecute, Activity.Back);
        }
    };
    /**
     * Exit callback for the end-of-visit GPS dialog. Saving goes ahead when coordinates were
     * obtained, or when the enforcement preference is not exactly 1. For example, a value of 2
     * still opens the enforced dialog (it is not 0), yet a failed fix is still saved.
     */
    private VisCoordDialog.OnExitCallback mOnExitGPSCallbackOnFinish = isFinishedSuccessfully -> {
        if (isFinishedSuccessfully || UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get().intValue() != 1) {
            checkRulesAndProceed(this::save);
        }
    };


    /**
     * Builds the left drawer: a header with title, event name, last-visit line, distance and
     * no-coordinates marker, then a list of pages plus extra items, and a visit-duration footer
     * bound to the ViewModel.
     */
    @Override
    protected void initNavigationPanel(FrameLayout panelContainer) {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        View header = LayoutInflater.from(this).inflate(R.layout.svm_navigation_drawer_header, null);

        int titleResId = mIsMainboardMode ? R.string.target_activity_title_visit : R.string.svm_event_execute_label;
        TextView title = header.findViewById(R.id.svm_navigation_drawer_header_title);
        TextView subtitle = header.findViewById(R.id.svm_navigation_drawer_header_subtitle);
        title.setText(titleResId);
        subtitle.setText(mEventTitle);
        TextView lastVisitInfo = header.findViewById(R.id.svm_navigation_drawer_header_last_visit_info);
        String lastVisitStr = "";
        // Mode 1 shows the last-visit line only when info exists; mode 2 always shows a line,
        // switching to the "not visited" text when the info is empty.
        if (mMode == 1) {
            if (!mLastVisitInfo.equals("")) {
                lastVisitStr = getString(R.string.svm_event_execute_last_merch_visit) + " " +mLastVisitInfo;
            }
        } else if (mMode == 2) {
            if (mLastVisitInfo.equals("")) {
                lastVisitStr = getString(R.string.svm_event_execute_not_visited_by_an_agent);
            } else {
                lastVisitStr = getString(R.string.svm_event_execute_merch_audit) + " " + mLastVisitInfo;
            }
        }
        lastVisitInfo.setText(lastVisitStr);

        // Any other mode, or mode 1 with no info, leaves the string empty and hides the view.
        lastVisitInfo.setVisibility(TextUtils.isEmpty(lastVisitStr) ? View.GONE : View.VISIBLE);
        // Kept in a field because setGpsMarker later changes its text and visibility.
        mSessionDistance = header.findViewById(R.id.svm_navigation_drawer_header_distance);
        mSessionDistance.setVisibility(mHasOutletForActivity ? View.VISIBLE : View.GONE);
        mGpsMarkerNoCoordinates = header.findViewById(R.id.svm_navigation_gps_marker_no_coordinates);
        panel.addView(header);

        ListView listView = new ListView(this);
        listView.setId(R.id.navigation_list);
        // The constructor rebuilds the static extra-items list from mIsMainboardMode,
        // mHasOutletForActivity and the profile details.
        mNavigationAdapter = new NavigationAdapter(this, mNavigator);
        listView.setAdapter(mNavigationAdapter);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);

        // Same activity-scoped ViewModel as in onCreateActivity, so the duration counter started
        // there feeds this footer.
        EventExecuteActivityViewModel viewModel =
                new ViewModelProvider(this).get(EventExecuteActivityViewModel.class);
        View footerVisitDuration = ((LayoutInflater) (getSystemService(LAYOUT_INFLATER_SERVICE))).inflate(
                R.layout.main_board_drawer_visit_row, null, false);

        TextView navigationFooter = footerVisitDuration.findViewById(androidx.work.R.id.title);

        // The footer is added only if the counter is already running when the drawer is built; it
        // is not added later.
        if (viewModel.getIsRunning().getValue()) {
            listView.addFooterView(footerVisitDuration, null, false);
        }

        // Each new duration value rewrites the footer text, e.g. the counter label, a space, then
        // the seconds formatted by FormatterUtility.
        viewModel.getVisitDuration().observe(this, duration -> {
            if (navigationFooter != null) {
                navigationFooter.setText(getVisitDurationText(duration, this));
            }
        });

        panel.addView(listView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        panelContainer.addView(panel);

    }

    /**
     * Joins the localized counter label, one space and the FormatterUtility rendering of the
     * seconds.
     */
    private static String getVisitDurationText(Long seconds, Context context) {
        return context.getResources().getString(R.string.navigation_menu_visit_counter)
                .concat(" ").concat(FormatterUtility.formatSeconds(seconds).toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Drawer positions below the page count are pager pages; the rest are extra items indexed
        // from 0. With 5 pages, position 6 is extra item 1.
        int activitiesCount = mNavigator.getCount();
        int currentPage = mViewPager.getCurrentItem();

        // Tapping the page already shown only closes the drawer.
        if (currentPage != position && position < activitiesCount) {
            // This page opens as a separate AltClassificationActivity instead of switching the
            // pager, and returns before the drawer is closed.
            if (mNavigator.getPageTag(position).equals(AltClassificationFragment.class.getSimpleName())) {
                Intent intent = new Intent(this, AltClassificationActivity.class);
                intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
                intent.putExtra("KEY_OUTLET_ID", mOutletId);
                intent.putExtra("BVisitActivity.FRAGMENT_ACTIVITY_NAME", AltClassificationBizFragment.class.getName());
                startActivity(intent);
                return;
            }
            // The highlight is updated before the pager moves so the list redraws with the new
            // selection.
            mNavigationAdapter.setSelectedPos(position);
            mNavigationAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(position, true);
        } else if (position >= activitiesCount) {
            int additionalPosition = position - activitiesCount;
            NavigationAdapter.ActivityItemModel item = mAdditionalActivities.get(additionalPosition);
            String activityKey = item.activityKey;
            switch (activityKey) {
                case NavigationAdapter.ADDITIONAL_ACTIVITY_AVAILABILITY:
                    // When availability may not be edited, the tap only closes the drawer; getView
                    // shows that item disabled.
                    if (mCanEditAvailability) {
                        EventAvailabilityOutletDialogFragment dialogFragment = EventAvailabilityOutletDialogFragment.newInstance();
                        dialogFragment.setOnDoneAvailabilityOutlet(this);
                        // Shown under a tag so onCreateActivity can find it after recreation and
                        // attach this activity as its listener again.
                        dialogFragment.show(getSupportFragmentManager(), DIALOG_OUTLET_AVAILABILITY);
                        closeNavigationPanel();
                    }
                    break;
                case NavigationAdapter.ADDITIONAL_ACTIVITY_COMMENT:
                    Intent intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("SESSION_ID", mSessionId);
                    intent.putExtra(EXTRA_KEY_REVIEW_MODE, mIsReviewMode);
                    startActivity(intent);

                    break;
                case NavigationAdapter.ADDITIONAL_ACTIVITY_TELEGRAM:
                    TelegramHelper telegramHelper = new TelegramHelper();
                    telegramHelper.launchTelegram(this);
                    break;
                case NavigationAdapter.ADDITIONAL_ACTIVITY_QUESTIONNAIRES_FOR_MERCH:
                    startQuestionnaireForMerch();
                    break;
                case NavigationAdapter.ADDITIONAL_ACTIVITY_TASK_JOURNAL:
                    Intent tasksJournalIntent = new Intent(this, TasksJournalActivity.class);
                    tasksJournalIntent.putExtra("TasksJournalActivity.EXTRAS_FRAGMENT_LIST_TAG", "FRG_TASKS_JOURNAL_TAG");
                    // Started for a result so onActivityResult can refresh the tasks list fragment
                    // when the journal closes.
                    startActivityForResult(tasksJournalIntent, ADDITIONAL_FRG_TASK);
                    break;
                default:
            }
        }
        // Runs for every branch except the AltClassification page, which returned early.
        closeNavigationPanel();
    }

    /**
     * Passes the session id only in review mode; otherwise the extra is null.
     */
    private void startQuestionnaireForMerch() {
        Intent questionnaireForMerchIntent = new Intent(this, QuestionnairesForMerchActivity.class);
        questionnaireForMerchIntent.putExtra(EXTRA_OUTLET_ID, mOutletId);
        questionnaireForMerchIntent.putExtra(EXTRA_EVENT_ID, mEventId);
        questionnaireForMerchIntent.putExtra(EXTRA_KEY_REVIEW_MODE, mIsReviewMode);
        questionnaireForMerchIntent.putExtra(EXTRA_SESSION_ID, mIsReviewMode ? mSessionId : null);
        questionnaireForMerchIntent.putExtra(EXTRA_KEY_MODE, mMode);
        startActivity(questionnaireForMerchIntent);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Non-null task means a save is running, so progress is shown; SaveSessionTask sets it
        // back to null when done, which dismisses the progress dialog.
        EventExecuteActivityViewModel viewModel =
                new ViewModelProvider(this).get(EventExecuteActivityViewModel.class);
        viewModel.getSaveSessionTask().observe(this, task -> {
            if (task != null) {
                showSavingProgressDialog();
            } else {
                dismissSavingProgressDialog();
            }
        });

        // Recreation path: everything except the outlet, attendee and warehouse lists comes from
        // the bundle.
        if (savedInstanceState != null) {
            mEventTitle = savedInstanceState.getString(BUNDLE_KEY_EVENT_TITLE);
            mEventId = savedInstanceState.getString(BUNDLE_KEY_EVENT_ID);
            mOutletId = savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);
            mMode = savedInstanceState.getInt(EXTRA_KEY_MODE);
            mLastVisitInfo = savedInstanceState.getString(BUNDLE_KEY_LAST_VISIT_INFO);
            mIsDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_DIALOG_VISIBLE, false);
            mSessionId = savedInstanceState.getString(BUNDLE_KEY_EVENT_SESSION);
            mIsBLEDialogVisible = savedInstanceState.getBoolean(BUNDLE_BLE_DIALOG_VISIBILITY);
            mIsInventoryDialogShown = savedInstanceState.getBoolean(BUNDLE_INVENTORY_DIALOG_VISIBILITY);
            mLastPage = savedInstanceState.getInt(BUNDLE_LAST_PAGE);
            mNotByUser = savedInstanceState.getBoolean(BUNDLE_NOT_BY_USER);
            mInventoryDialogId = savedInstanceState.getShort(BUNDLE_INVENTORY_DIALOG_ID);
            mCanEditAvailability = savedInstanceState.getBoolean(BUNDLE_KEY_AVAILABILITY_LABEL_ENABLED);
            mIsReviewMode = savedInstanceState.getBoolean(EXTRA_KEY_REVIEW_MODE);
            mTargetPosition = savedInstanceState.getInt(BUNDLE_TARGET_POSISION, -1);
            mIsSaving = savedInstanceState.getBoolean(BUNDLE_IS_SAVING);
            mIsSavingSession = savedInstanceState.getBoolean(BUNDLE_IS_SAVING_SESSION);
            mHasOutletForActivity = savedInstanceState.getBoolean(BUNDLE_KEY_HAS_OUTLET_FOR_ACTIVITY);
            mIsRequiredTaskDialogVisible = savedInstanceState.getBoolean(BUNDLE_REQUIRED_TASKS_DIALOG_VISIBILITY);

            // Rebinds the time keeper to the restored session without creating a new time record.
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_SESSION, mSessionId, mEventId);
            mTimeSneak = (TimeSneakSession) TimeKeeperConfig.getInstance().getSneak();

            // A save was running when the state was saved, so its progress dialog is shown again.
            if (mIsSavingSession) {
                showSavingProgressDialog();
            }

            // GPS dialogs that survived recreation get their exit callbacks attached again, each
            // matched by the tag it was shown with.
            mGpsDialog = (VisCoordDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
            if (mGpsDialog != null && mGpsDialog.isAdded()) {
                mGpsDialog.setOnExitCallback(mOnExitGPSCallback);
            }

            mGpsDialogOnFinish = (VisCoordDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS_ON_FINISH);
            if (mGpsDialogOnFinish != null && mGpsDialogOnFinish.isAdded()) {
                mGpsDialogOnFinish.setOnExitCallback(mOnExitGPSCallbackOnFinish);
            }

            // The availability dialog is found by tag and given this activity as its listener
            // again.
            EventAvailabilityOutletDialogFragment dialogFragment = (EventAvailabilityOutletDialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_OUTLET_AVAILABILITY);
            if (dialogFragment != null && dialogFragment.isAdded()) {
                dialogFragment.setOnDoneAvailabilityOutlet(this);
            }

            // The lists are read from the intent, not the bundle, and only when a session id was
            // restored.
            Bundle intentExtras = getIntent().getExtras();
            if (!TextUtils.isEmpty(mSessionId) && intentExtras != null) {
                mOutlets = (ArrayList<Long>) intentExtras.getSerializable(EXTRA_OUTLETS_ID);
                mAttendees = (ArrayList<String>) intentExtras.getSerializable(EXTRA_ATTENDEES_ID);
                mWarehouses = (ArrayList<String>) intentExtras.getSerializable(EXTRA_WAREHOUSES_ID);
            }

        } else {
            // First creation: read the caller's extras, or fall back to DbSession's current
            // session when there are none.
            Bundle startIntentExtras = getIntent().getExtras();
            boolean isNeedToClaimGPS = false;
            if (startIntentExtras != null) {
                mCanEditAvailability = startIntentExtras.getBoolean(EXTRA_KEY_EDIT_AVAILABILITY);
                mEventTitle = startIntentExtras.getString(EXTRA_EVENT_TITLE);
                mEventId = startIntentExtras.getString(EXTRA_EVENT_ID);
                mOutletId = startIntentExtras.getLong(EXTRA_OUTLET_ID);
                mIsDialogVisible = false;
                mIsReviewMode = startIntentExtras.getBoolean(EXTRA_KEY_REVIEW_MODE);
                mSessionId = startIntentExtras.getString(EXTRA_SESSION_ID);
                boolean started = startIntentExtras.getBoolean(EXTRA_SESSION_STARTED);

                // No session id means a new session: missing lists become empty lists, the record
                // is created with zero status and reason, a time record is started, and GPS is
                // requested later.
                if (TextUtils.isEmpty(mSessionId)) {
                    mEventId = startIntentExtras.getString(EXTRA_EVENT_ID);
                    mPOSCategoryMode = startIntentExtras.getInt(EXTRA_KEY_EQUIPMENT_CATEGORY);
                    mOutlets = (ArrayList<Long>) startIntentExtras.getSerializable(EXTRA_OUTLETS_ID);
                    mAttendees = (ArrayList<String>) startIntentExtras.getSerializable(EXTRA_ATTENDEES_ID);
                    mWarehouses = (ArrayList<String>) startIntentExtras.getSerializable(EXTRA_WAREHOUSES_ID);

                    mSessionId = DbSession.createNewSession(mEventId, mOutlets == null ? new ArrayList<>() : mOutlets,
                            mAttendees == null ? new ArrayList<>() : mAttendees, mWarehouses == null ? new ArrayList<>() : mWarehouses, 0, 0);
                    initSessionTimeSneak();

                    // The warehouse equipment category is stored only when a warehouse list was
                    // passed.
                    if (mWarehouses != null) {
                        DbEventInfoItems.setWarehouseEquipmentCategory(mPOSCategoryMode, mSessionId);
                    }

                    isNeedToClaimGPS = true;
                } else {
                    // Existing session: outside review mode and not yet started it is reopened for
                    // editing; when started it gets a new time record; review mode with started
                    // false does neither.
                    if (!mIsReviewMode && !started) {
                        TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_SESSION, mSessionId, mEventId);
                        mTimeSneak = (TimeSneakSession) TimeKeeperConfig.getInstance().getSneak();
                        DbSession.startEditSession(mSessionId);
                    } else if (started) {
                        initSessionTimeSneak();
                    }
                }
            } else {
                // No extras at all: the session, event, title and outlet come from DbSession's
                // current session.
                mEventTitle = DbSession.getRestoreExecutionEventName();
                mEventId = DbSession.getRestoreExecutionEventId();
                mSessionId = DbSession.getCurrentSessionId();
                mOutletId = DbSession.getOutletIdForCurrentSession();

                initSessionTimeSneak();
            }

            if (!mIsReviewMode) {
                // A begin date above zero starts the visit duration counter at the elapsed
                // seconds. For example, 90 seconds since the begin date starts it at 90; a begin
                // date in the future is clamped to 0.
                double beginDate = DbSession.getSessionBeginDateIfNotEdit(mSessionId);

                if (beginDate > 0) {
                    long visitDurationSeconds = Math.max((System.currentTimeMillis() - JulianDay.julianDayToDate(beginDate).getTime()) / 1000, 0);
                    viewModel.startVisitDurationCounter(visitDurationSeconds);
                }
            }

            mHasOutletForActivity = mOutletId > 0;
            mMode = DbEvent.getEventMode(mEventId);

            if (mMode == 1) {
                mLastVisitInfo = DbSession.getLastVisitInfo(mOutletId);
            } else if (mMode == 2) {
                mLastVisitInfo = DbSession.getAuditMerchInfo(mEventId, mOutletId);
            }

            // Start GPS runs only for an outlet session outside review mode, and only for a new
            // session or an outlet with known coordinates.
            if (mHasOutletForActivity && !mIsReviewMode && (isNeedToClaimGPS || DataProxy.isCoordinatesAvailable(mOutletId))) {
                checkGPSonStart();
            }

            // Each fresh start empties the stored ignored-rule ids; CheckRuleAdapter appends to
            // this list when a rule is ignored.
            Preferences.getObj().L_IGNORED_RULES.set(new ArrayList<>());
        }
        // Writes the resolved ids back into the intent, so later getIntent reads, including the
        // restore branch after recreation, see them.
        getIntent().putExtra(EXTRA_SESSION_ID, mSessionId);
        getIntent().putExtra(EXTRA_OUTLET_ID, mOutletId);
        getIntent().putExtra(EXTRA_KEY_MODE, mMode);
        getIntent().putExtra(EXTRA_EVENT_ID, mEventId);
        getSupportActionBar().setTitle(mEventTitle);

        // Supervisor mode value 1 switches the drawer title, finish button label and hides the
        // availability item.
        mIsMainboardMode = Preferences.getObj().I_SUPERVISOR_MODE.get().intValue() == 1;
        mViewPager = new ViewPager(this);
        mViewPager.setId(R.id.view_pager);
        mViewPager.addOnPageChangeListener(this);
        // Review mode builds the navigator for the given session; otherwise the default navigator
        // is used.
        if (mIsReviewMode) {
            mNavigator = new EventPagerNavigator(mSessionId);
        } else {
            mNavigator = new EventPagerNavigator();
        }

        // Rules are loaded once for all page activity ids; the menu, page switches and saving
        // filter this list.
        mCheckRuleList = DbActivityCheckRule.getCheckRulesSvm(mNavigator.getPageActivityIdList());
        EventPagerAdapter adapter = new EventPagerAdapter(getSupportFragmentManager(), mNavigator, this);
        mViewPager.setAdapter(adapter);

        FrameLayout frameLayout = findViewById(R.id.activity_frame_layout);
        // With no pages, a placeholder layout is shown instead of the pager.
        if (adapter.getCount() != 0) {
            frameLayout.addView(mViewPager);
        } else {
            frameLayout.addView(getLayoutInflater().inflate(R.layout.event_activity_pager_empty, null));
        }
        // The drawer opens automatically only on first creation, not after recreation.
        if (savedInstanceState == null)
            mDrawerLayout.openDrawer(Gravity.LEFT, true);

        // The BLE scan starts only on first creation, outside review mode, with Bluetooth label
        // scanning on, and when the session's inventory type is 3.
        if (savedInstanceState == null && !mIsReviewMode &&
                UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()) {
            if (DbInventorization.hasDataForActivity()) {
                if (DbInventorization.getInventoryTypeForCurrentSession() == 3) {
                    initBLE();
                }
            }
        }

        // When the inventory status dialog reports done, incomplete records bring up the
        // fragment's alert; otherwise the finish chain continues with the task checks.
        int posInventoryActivityIndex = mNavigator.getPagePosition(InventorizationFragment.class);
        if (posInventoryActivityIndex != -1) {
            mActionCallback = ViewModelProviders.of(this).get(InventoryPosEquipmentStatusDialog.InventoryStatusDialogCallBackViewModel.class);
            mActionCallback.onDoneAction(this, task -> {
                String eventFragmentTag = EventExecuteActivity.this.mNavigator.getPageTag(posInventoryActivityIndex);
                InventorizationFragment inventorizationFragment = (InventorizationFragment) EventExecuteActivity.this.getSupportFragmentManager().findFragmentByTag(eventFragmentTag);
                if (com.solroren.sw.supervisor.inventorization.db.DbInventorization.hasIncompleteRecords(mSessionId)) {
                    inventorizationFragment.showIncompleteAlertDialog();
                } else {
                    checkRequiredRecommendedTasks();
                }
            });
        }

        // Dialogs flagged as visible in the bundle are shown again.
        if (mIsInventoryDialogShown) {
            showInventoryDialog(mInventoryDialogId);
        }

        if (mIsRequiredTaskDialogVisible)
            showRequiredTasksDialog();
        Logger.log(Event.EventExecute, Activity.Create);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The photo item sits in the action bar when the profile setting is on, and in the
        // overflow otherwise.
        int visibility = UserProfilesScreenDetails.getObj().SHOW_VISIT_PHOTO_INSEPARATELY.get() ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW : MenuItem.SHOW_AS_ACTION_NEVER;
        MenuItem tookPicture = menu.add(0, R.id.event_execution_menu_action_bar_add_photo, 0, R.string.label_visit_photo);
        tookPicture.setIcon(mIsReviewMode ? R.drawable._ic_ab_review_photo : R.drawable._ic_ab_took_photo);
        MenuItemCompat.setShowAsAction(tookPicture, visibility);

        // The rules item appears only when the current page has rules; checkRulesOnActivitySwitch
        // calls invalidateOptionsMenu so this is re-evaluated after a page change.
        List<CheckRuleModelSvm> list = getCheckRules(getCheckRuleActivityId(), false);
        if (!list.isEmpty()) {
            MenuItem checkRulesItem = menu.add(0, R.id.ab_activity_rule, 0, R.string.activity_check_rule_menu);
            checkRulesItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // No finish action in review mode, which also keeps save from starting there.
        if (!mIsReviewMode) {
            MenuItem menuItem = menu.add(0, R.id.event_execution_menu_action_bar_finish, 0, mIsMainboardMode ? R.string.svm_event_execution_button_finish_visit : R.string.svm_event_execution_button_finish_event)
                    .setIcon(R.drawable._ic_ab_done);

            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent = null;
        switch (menuItem.getItemId()) {
            case R.id.ab_activity_rule:
                checkRulesOnUserRequest();
                break;

            case R.id.event_execution_menu_action_bar_add_photo:
                intent = new Intent(EventExecuteActivity.this, EventVisitPhotoActivity.class);
                intent.putExtra(EXTRA_SESSION_ID, mSessionId);
                intent.putExtra(EXTRA_KEY_REVIEW_MODE, mIsReviewMode);
                // Passes the activity key of the page shown, plus an array of {start limit, end
                // limit} for visit photos.
                intent.putExtra(EXTRA_KEY_ACTIVITY_ID, mNavigationAdapter.getActivityKey(mViewPager.getCurrentItem()));
                intent.putExtra("PhotoOfTheVisitLimits", new int[]{
                        UserPrefs.getObj().MAX_COUNT_OF_PHOTOS_ON_VISIT_START.get(),
                        UserPrefs.getObj().MAX_COUNT_OF_PHOTOS_ON_VISIT_END.get()});
                break;
            // Start of the finish chain. Each check that stops it returns true without saving, and
            // the user has to tap finish again.
            case R.id.event_execution_menu_action_bar_finish:
                int posInventoryActivityIndex = mNavigator.getPagePosition(InventorizationFragment.class);
                if (posInventoryActivityIndex != -1) {
                    String eventFragmentTag = this.mNavigator.getPageTag(posInventoryActivityIndex);
                    InventorizationFragment inventorizationFragment = (InventorizationFragment) getSupportFragmentManager().findFragmentByTag(eventFragmentTag);

                    // A page never created yet is shown first, so its checks run on the next tap.
                    if (inventorizationFragment == null) {
                        mViewPager.setCurrentItem(posInventoryActivityIndex);
                        return true;
                    }
                    // Equipment without a status: the user is sent to the inventory page, and once
                    // the status dialog reports done, the task checks run from the registered
                    // callback.
                    if (inventorizationFragment.showEquipmentWithNoStatusAvailableDialog()) {
                        mViewPager.setCurrentItem(posInventoryActivityIndex);
                        mActionCallback.onDoneAction(this, task -> {
                            if (com.solroren.sw.supervisor.inventorization.db.DbInventorization.hasIncompleteRecords(mSessionId)) {
                                inventorizationFragment.showIncompleteAlertDialog();
                            } else {
                                checkRequiredRecommendedTasks();
                            }
                        });
                        return true;

                    } else if (com.solroren.sw.supervisor.inventorization.db.DbInventorization.hasIncompleteRecords(mSessionId)) {
                        inventorizationFragment.showIncompleteAlertDialog();
                        mViewPager.setCurrentItem(posInventoryActivityIndex);
                        return true;
                    }
                } else {
                    stopWarehouseBtService();
                }

                // The outlet inventory check runs only when that page is currently shown. An
                // absent page gives -1, which never equals a scroll position.
                int positionOfInvOutletActivity = mNavigator.getPagePosition(OutletInventorizationFragment.class);
                if (positionOfInvOutletActivity == mCurrentPosition) {
                    OutletInventorizationFragment outlInvFragment = getOutletInventoryFragment(positionOfInvOutletActivity);
                    short status = outlInvFragment.checkInventoryFilling();
                    // Status 2 only asks for a photo. Any other status of 1 or more raises the
                    // inventory dialog with mIsSaving set, so its "no"/"later" button goes on with
                    // the finish chain.
                    if (status == 2) {
                        outlInvFragment.showNoPhotoDialog();
                        return true;
                    } else if (status >= 1) {
                        mIsSaving = true;
                        showInventoryDialog(status);
                        return true;
                    }
                }

                // Next step of the chain: required and recommended tasks, then drafts,
                // confirmation, rules, GPS and save.
                checkRequiredRecommendedTasks();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        if (intent != null) {
            startActivity(intent);
        }
        return true;
    }

    /**
     * Jumps to the page hosting the given fragment class; does nothing when the event has no such
     * page.
     */
    private void moveToActivity(Class<? extends Fragment> fragment) {
        int position = mNavigator.getPagePosition(fragment);
        if (position != -1) {
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * An empty session id leaves mTimeSneak untouched; otherwise the time keeper is bound to this
     * session and a new time record is created.
     */
    private void initSessionTimeSneak() {
        if (!mSessionId.isEmpty()) {
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_SESSION, mSessionId, mEventId);

            mTimeSneak = (TimeSneakSession) TimeKeeperConfig.getInstance().getSneak();
            mTimeSneak.createSessionSneak();
        }
    }

    /**
     * Checks required tasks first, then recommended ones.
     * Required tasks not done: shows a warning dialog.
     * Recommended tasks not done: asks for confirmation and on "yes" goes to checkDraftAndSave().
     * Otherwise goes to checkDraftAndSave() directly.
     */
    public void checkRequiredRecommendedTasks() {
        // Despite its name, this holds what DbOutletTasks.hasRequiredTasks reports, and a true
        // value raises the "required tasks" warning. It stays false in review mode or without an
        // outlet.
        boolean isRequiredPerformed = false;
        if (!mIsReviewMode && mOutletId > 0) {
            isRequiredPerformed = DbOutletTasks.hasRequiredTasks(mOutletId, mSessionId);
        }

        boolean isYesClicked = false;
        // Recommended tasks are checked only when the required check is false. They are looked up
        // for DbSession's current session outlet, not mOutletId, and isYesClicked stores that
        // lookup rather than a click.
        if (!isRequiredPerformed)
            isYesClicked = hasRecommendedTasks();

        if (isRequiredPerformed || isYesClicked) {
            if (isRequiredPerformed) {
                showRequiredTasksDialog();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.svm_event_execute_warning_label)
                        .setMessage(R.string.svm_event_execute_warning_description_rec_label)
                        .setPositiveButton(R.string.label_yes, (dialogInterface, which) -> checkDraftAndSave())
                        .setNegativeButton(R.string.label_no, null)
                        .create();
                dialog.show();
            }
        } else
            checkDraftAndSave();
    }

    /**
     * The flag is saved in the bundle so the warning comes back after recreation; the button just
     * closes, and dismissing clears the flag.
     */
    private void showRequiredTasksDialog() {
        mIsRequiredTaskDialogVisible = true;
        AlertDialog dialog = new AlertDialog.Builder(EventExecuteActivity.this)
                .setTitle(R.string.svm_event_execute_warning_label)
                .setMessage(R.string.svm_event_execute_warning_description_req_label)
                .setPositiveButton(R.string.label_yes, null)
                .setOnDismissListener(dialogInterface -> mIsRequiredTaskDialogVisible = false)
                .create();
        dialog.show();
    }

    private void checkDraftAndSave() {
        // A positive draft type opens the draft warning with that type. Otherwise a confirmation
        // dialog is shown if the profile requires it, else the chain goes straight to end-of-visit
        // GPS.
        int typeDraftQR = DbQResponses.hasDraftQuestionnaireSupervisor(mSessionId);
        if (typeDraftQR > 0) {
            DraftQRWarningDialog.newInstance(typeDraftQR).show(getSupportFragmentManager(), null);
        } else {
            if (UserPrefs.getObj().CONFIRMATION_OF_VISIT_COMPLETING.get()) {
                FinalSaveWarningDialog.getInstance().show(getSupportFragmentManager(), null);
            } else {
                checkGPSonFinish();
            }
        }
    }

    private void save() {
        // Disables the finish button before starting the task so another tap can't start a second
        // save.
        View finishButton = mActivityToolbar.findViewById(R.id.event_execution_menu_action_bar_finish);
        finishButton.setEnabled(false);

        new SaveSessionTask().execute();
    }

    private void showSavingProgressDialog() {
        // Creates a new dialog on every call and replaces the reference, so only the last one
        // shown can be dismissed here.
        mProgressDialog = VisitProgressDialog.newInstance(R.string.event_execute_saving);
        mProgressDialog.show(getSupportFragmentManager(), null);
    }

    private void dismissSavingProgressDialog() {
        if (mProgressDialog != null) {
            // Allows state loss because it can be reached from the ViewModel observer after the
            // instance state was saved.
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    public void unlockScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Confirmation dialog; "yes" calls checkGPSonFinish on the host, so it must be hosted by
     * EventExecuteActivity.
     */
    public static class FinalSaveWarningDialog extends DialogFragment {
        public static FinalSaveWarningDialog getInstance() {
            return new FinalSaveWarningDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.target_activity_finalize_visit_title2)
                    .setNegativeButton(android.R.string.no, (dialogInterface, which) -> dismiss())
                    .setPositiveButton(android.R.string.yes,
                            (dialogInterface, which) -> ((EventExecuteActivity) requireActivity()).checkGPSonFinish())
                    .create();
        }
    }

    /**
     * The draft type is stored in the arguments so it survives recreation of the dialog.
     */
    public static class DraftQRWarningDialog extends DialogFragment {
        private static final String DRAFT_TYPES = "DRAFT_TYPES";
        private int mDraftTypes;

        public static DraftQRWarningDialog newInstance(int draftTypes) {
            DraftQRWarningDialog dialog = new DraftQRWarningDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(DRAFT_TYPES, draftTypes);

            dialog.setArguments(bundle);

            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mDraftTypes = getArguments().getInt(DRAFT_TYPES);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.label_warning_title)
                    .setMessage(R.string.activity_dialog_questionnaire_draft)
                    .setPositiveButton(R.string.target_activity_menu_save_visit,
                            (dialogInterface, which) -> ((EventExecuteActivity) getActivity()).checkGPSonFinish())
                    .setNegativeButton(R.string.activity_dialog_goto, (dialog, which) -> {
                        EventExecuteActivity activity = (EventExecuteActivity) getActivity();
                        if (activity != null) {
                            // Draft type 2 opens the questionnaires-for-merch screen; any other
                            // type jumps to the QuestionnaireList page.
                            if (mDraftTypes == 2)
                                activity.startQuestionnaireForMerch();
                            else activity.moveToActivity(QuestionnaireList.class);
                        }
                    })
                    .create();
        }
    }

    private boolean hasRecommendedTasks() {
        return DbOutletTasks.hasRecomendedTasks(DbSession.getOutletIdForCurrentSession());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An auto-rotate setting that is off or missing gives 0, and then the orientation request
        // is set back to the sensor.
        int rotate = 0;
        try {
            rotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1 ? 1 : 0;
        } catch (Settings.SettingNotFoundException e) {
            //no handle
        }

        if (rotate == 0) {
            unlockScreenOrientation();
        }

        // Dialogs flagged as visible are shown again on each resume.
        if (mIsDialogVisible) {
            showAlertDialog();
        }

        if (mIsBLEDialogVisible) {
            showUnsupportedDialog();
        }

        if (mSessionId != null) {
            // For outlet sessions the distance marker is refreshed from the stored visit
            // coordinates on every resume.
            if (mHasOutletForActivity) {
                setGpsMarker(checkPreviousGPS());
            }
        }

        // Coordinate updates refresh the marker only while the activity is in the foreground;
        // onPause removes the observer.
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsDialogVisible) {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        }

        if (mIsBLEDialogVisible) {
            if (mBLEDialog != null) {
                mBLEDialog.dismiss();
                mBLEDialog = null;
            }
        }

        // Pairs with the observe call in onResume.
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The outlet, attendee and warehouse lists are not saved here; after recreation they are
        // read from the intent.
        outState.putString(BUNDLE_KEY_EVENT_TITLE, mEventTitle);
        outState.putString(BUNDLE_KEY_EVENT_ID, mEventId);
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOutletId);
        outState.putString(BUNDLE_KEY_EVENT_SESSION, mSessionId);
        outState.putBoolean(BUNDLE_KEY_DIALOG_VISIBLE, mIsDialogVisible);
        outState.putBoolean(BUNDLE_BLE_DIALOG_VISIBILITY, mIsBLEDialogVisible);
        outState.putBoolean(BUNDLE_INVENTORY_DIALOG_VISIBILITY, mIsInventoryDialogShown);
        outState.putInt(BUNDLE_LAST_PAGE, mLastPage);
        outState.putBoolean(BUNDLE_NOT_BY_USER, mNotByUser);
        outState.putShort(BUNDLE_INVENTORY_DIALOG_ID, mInventoryDialogId);
        outState.putBoolean(BUNDLE_KEY_AVAILABILITY_LABEL_ENABLED, mCanEditAvailability);
        outState.putBoolean(EXTRA_KEY_REVIEW_MODE, mIsReviewMode);
        outState.putInt(BUNDLE_TARGET_POSISION, mTargetPosition);
        outState.putBoolean(BUNDLE_IS_SAVING, mIsSaving);
        outState.putBoolean(BUNDLE_IS_SAVING_SESSION, mIsSavingSession);
        outState.putBoolean(BUNDLE_KEY_HAS_OUTLET_FOR_ACTIVITY, mHasOutletForActivity);
        outState.putInt(EXTRA_KEY_MODE, mMode);
        outState.putString(BUNDLE_KEY_LAST_VISIT_INFO, mLastVisitInfo);
        outState.putBoolean(BUNDLE_REQUIRED_TASKS_DIALOG_VISIBILITY, mIsRequiredTaskDialogVisible);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPress() {
        // An open number pad on the last page is closed first; when it reports it closed, the back
        // press goes no further.
        if (mNavigator.getCount() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mNavigator.getPageTag(mLastPage));
            if (fragment instanceof NumPad.Calculatable) {
                if (((NumPad.Calculatable) fragment).onCalcClose()) {
                    return false;
                }
            }
        }

        // Review mode leaves no data: session tables are discarded, GPS stopped and the activity
        // finished directly.
        if (mIsReviewMode) {
            DbSession.cancelAll();
            CoordinatesService.stopGPS();
            finish();
            Logger.log(Event.EventExecute, Activity.Back);
            return true;
        }

        // Unsaved data opens the confirmation dialog; its positive button reaches onClick, which
        // cancels the visit.
        if (DbSession.hasUnsavedData()) {
            showAlertDialog();
            return false;
        }

        // Leaving without changes: stop both Bluetooth services, discard session and content cache
        // tables, and stop GPS.
        stopBLEService();
        stopWarehouseBtService();
        DbSession.cancelAll();
        DbContentFiles.cancelWorkingCacheTables();
        CoordinatesService.stopGPS();
        Logger.log(Event.EventExecute, Activity.Back);
        return true;
    }

    /**
     * DialogInterface.OnDismissListener
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the unsaved-data dialog flag so onResume won't show it again.
        mIsDialogVisible = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DbTimeSneakSession.cancelSessionSneak(mSessionId);
        stopBLEService();
        stopWarehouseBtService();
        cancelVisit();
        Logger.log(Event.EventExecute, Activity.Back);
    }

    private void cancelVisit() {
        // The progress dialog is handed to CancelEventTask along with this activity.
        ProgressDialog progressDialog = Utils.getProgressDialog(this);
        progressDialog.show();

        new CancelEventTask(this, progressDialog).execute();
    }

    private void showAlertDialog() {
        mAlertDialog = new AlertDialog
                .Builder(this)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.svm_msg_has_unsaved_data)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(R.string.button_ok, this)
                .create();

        // This activity is the dismiss listener, so any dismissal clears mIsDialogVisible; touches
        // outside the dialog don't close it.
        mAlertDialog.setOnDismissListener(this);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        mIsDialogVisible = true;
    }

    /**
     * ViewPager.OnPageChangeListener
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe this reports the leftmost visible page, so it can lag behind the selected
        // page.
        mCurrentPosition = position;
    }

    @Override
    public void onPageSelected(int position) {
        // mLastPage still holds the page being left, so that page's switch rules are checked.
        if (position != mLastPage) {
            checkRulesOnActivitySwitch();
        }

        int posInventoryActivityIndex = mNavigator.getPagePosition(OutletInventorizationFragment.class);

        // Leaving the outlet inventory page by the user's own action outside review mode. An
        // unfinished inventory sends the user back; for status 1 or more, the target page is kept
        // for the dialog.
        if (mLastPage == posInventoryActivityIndex && mViewPager.getCurrentItem() != posInventoryActivityIndex) {//leaving
            if (!mIsReviewMode && !mNotByUser) {
                OutletInventorizationFragment outlInvFragment = getOutletInventoryFragment(posInventoryActivityIndex);
                short status = outlInvFragment.checkInventoryFilling();
                if (status == 2) {
                    // moveToPage sets mNotByUser, and on the resulting re-selection mLastPage
                    // still equals the inventory page, so neither check fires again.
                    moveToPage(posInventoryActivityIndex);
                    outlInvFragment.showNoPhotoDialog();
                    return;
                } else if (status >= 1) {
                    moveToPage(posInventoryActivityIndex);
                    mTargetPosition = position;
                    showInventoryDialog(status);
                    return;
                }
            }
        }

        // The offscreen limit grows by one per selection until it reaches pages minus one. With 4
        // pages it goes 1, 2, 3, keeping visited pages alive.
        int offscreenPageLimit = mViewPager.getOffscreenPageLimit();
        if (offscreenPageLimit < mNavigator.getCount() - 1) {
            mViewPager.setOffscreenPageLimit(offscreenPageLimit + 1);
        }

        mNavigationAdapter.setSelectedPos(position);
        mNavigationAdapter.notifyDataSetChanged();
        // Locks or unlocks the right-hand filter drawer for the newly selected page.
        refreshFilterPanel(position);

        // A number pad left open on the previous page is closed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(mNavigator.getPageTag(mLastPage));
        if (fragment instanceof NumPad.Calculatable) {
            ((NumPad.Calculatable) fragment).onCalcClose();
        }

        // The inventory page is told when it is selected.
        if (position == mNavigator.getPagePosition(InventorizationFragment.class)) {
            String eventFragmentTag = this.mNavigator.getPageTag(position);
            InventorizationFragment inventorizationFragment = (InventorizationFragment) getSupportFragmentManager().findFragmentByTag(eventFragmentTag);
            inventorizationFragment.notifyInventorizationSelected();
        }
        // Reached only when no check sent the user back, so a blocked switch keeps the old
        // mLastPage.
        mLastPage = position;
        mNotByUser = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private boolean checkPreviousGPS() {
        // True only when a visit coordinate record exists and neither value equals the fixed
        // numbers compared here.
        OutletCoordinates simpleGPS = OutletCardGPSDBUnit.getRecordByOlCardId(mSessionId, true);
        return simpleGPS != null && simpleGPS.mLatitude != 85 && simpleGPS.mLongitude != -15;
    }

    /**
     * Null when the event has no inventory page or that page's fragment hasn't been created yet.
     */
    private InventorizationFragment getInvFragment() {
        int posInventoryActivityIndex = mNavigator.getPagePosition(InventorizationFragment.class);
        if (posInventoryActivityIndex != -1) {
            String eventFragmentTag = this.mNavigator.getPageTag(posInventoryActivityIndex);
            return (InventorizationFragment) getSupportFragmentManager().findFragmentByTag(eventFragmentTag);
        }

        return null;
    }

    /**
     * Does nothing when getInvFragment finds no fragment.
     */
    private void stopWarehouseBtService() {
        InventorizationFragment fragment = getInvFragment();
        if (fragment == null)
            return;

        fragment.stopBTService();
    }

    private OutletInventorizationFragment getOutletInventoryFragment() {
        return getOutletInventoryFragment(mNavigator.getPagePosition(OutletInventorizationFragment.class));
    }

    /**
     * Looks the fragment up by the page tag; this returns null if the page has not been created.
     */
    private OutletInventorizationFragment getOutletInventoryFragment(int posInventoryActivityIndex) {
        String eventFragmentTag = this.mNavigator.getPageTag(posInventoryActivityIndex);
        return (OutletInventorizationFragment) getSupportFragmentManager().findFragmentByTag(eventFragmentTag);
    }

    /**
     * Moves the pager by code: the drawer highlight is updated first, and mNotByUser tells
     * onPageSelected to skip its checks.
     */
    private void moveToPage(int indexPage) {
        mNavigationAdapter.setSelectedPos(indexPage);
        mNavigationAdapter.notifyDataSetChanged();
        mNotByUser = true;
        mViewPager.setCurrentItem(indexPage);
    }

    private void showInventoryDialog(short status) {
        // Status and visibility are stored so onCreateActivity can show the same dialog again
        // after recreation.
        mIsInventoryDialogShown = true;
        mInventoryDialogId = status;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Status 1 shows the "no POS" message with a "no" button; any other status shows the "not
        // checked" message with a "later" button.
        builder.setMessage(status == 1 ? R.string.msg_pos_inventory_no_pos
                : R.string.msg_pos_inventory_not_checked);
        builder.setNegativeButton(status == 1 ? R.string.label_pos_inventory_no
                : R.string.label_pos_inventory_later, (dialog, which) -> {
                    // Answering "no" to status 1 saves an empty inventory for the outlet.
                    if (mInventoryDialogId == 1) {
                        OutletInventorizationFragment outlInvFragment = getOutletInventoryFragment();
                        outlInvFragment.saveEmptyInventory();
                    }

                    // Then continues to the page the user was heading to, and with mIsSaving set,
                    // on with the finish chain.
                    if (mTargetPosition > -1) {
                        EventExecuteActivity.this.moveToPage(mTargetPosition);
                        refreshFilterPanel(mTargetPosition);
                    }

                    if (mIsSaving) {
                        checkRequiredRecommendedTasks();
                    }
                });

        // "Now" only closes the dialog, leaving the user on the inventory page.
        builder.setPositiveButton(R.string.label_pos_inventory_now, null);
        // Runs after either button, clearing the target page and saving flag once each click
        // handler has read them.
        builder.setOnDismissListener(dialog -> {
            mIsInventoryDialogShown = false;
            mTargetPosition = -1;
            mIsSaving = false;
            dialog.dismiss();
        });
        builder.show();
    }

    @Override
    public void onFirstPageCreated(ToolbarFragment firstFragment) {
        if (firstFragment.canOpenFilter()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
    }

    /**
     * Assumes the fragment for the position already exists; it is cast to ToolbarFragment and
     * asked whether it can filter.
     */
    private void refreshFilterPanel(int position) {
        String fragmentTag = mNavigator.getPageTag(position);
        ToolbarFragment fragment = (ToolbarFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment.canOpenFilter()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
    }

    //Availability of outlet logic
    @Override
    public void onDoneAvailabilityOutlet(InaccessibleReasonModel model) {
        // A non-zero reason id gives session status 1, zero gives 0; a new session record is
        // created with that reason and an empty warehouse list.
        int reason = model.mId;
        int sessionStatus = reason != 0 ? 1 : 0;
        DbSession.createNewSession(mEventId, mOutlets, mAttendees, new ArrayList<>(), sessionStatus, reason);
        // Distribution data is cancelled and the session saved at once, then the activity closes
        // with RESULT_OK.
        DbDistribution.cancel();
        DbSession.saveAll(mEventId, mOutletId);
        stopBLEService();
        stopWarehouseBtService();
        setResult(android.app.Activity.RESULT_OK);
        finish();
        Logger.log(Event.EventExecute, Activity.Back);
    }

    /**
     * Visit coordinates update.
     */
    public void onChanged() {
        setGpsMarker(true);
    }

    public void setGpsMarker(boolean hasCoordinates) {
        // Formats the distance between visit and outlet. For example, 850 gives "850" plus the
        // metre symbol, 12345 gives "12.3" plus the kilometre symbol, and without coordinates it
        // shows "----". Locale.US keeps the decimal point a dot.
        long distance = DataProxy.getDistance(mSessionId, mOutletId, false);

        String metersInsteadOfDistance = hasCoordinates ?
                (distance < TEN_KILOMETERS ?
                        String.format(Locale.US, "%d%s", distance, getString(R.string.symbol_meters)) :
                        String.format(Locale.US, "%.1f%s", (float) distance / METERS_PER_ONE_KILOMETER,
                                getString(R.string.symbol_kilometers))) :
                "----";
        // With visit coordinates but no outlet coordinates, the distance is hidden and the
        // no-coordinates marker is shown instead.
        if (!DataProxy.isCoordinatesAvailable(mOutletId) && hasCoordinates) {
            mSessionDistance.setVisibility(android.view.View.GONE);
            mGpsMarkerNoCoordinates.setVisibility(android.view.View.VISIBLE);
        } else {
            mSessionDistance.setText(metersInsteadOfDistance);
            mSessionDistance.setVisibility(android.view.View.VISIBLE);
            mGpsMarkerNoCoordinates.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * BT scanner
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user enabled Bluetooth at the system prompt from initBLE, so the scan can start now.
        if (requestCode == ENABLE_BT_REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            startBLEScan();
        }
        if (requestCode == ADDITIONAL_FRG_TASK) {
            // Refreshes the tasks list page after the journal returns, if that fragment exists
            // under its class-name tag.
            EventTasksListFragment eventTasksListFragment = (EventTasksListFragment) getSupportFragmentManager().findFragmentByTag("EventTasksListFragment");
            if (eventTasksListFragment != null)
                eventTasksListFragment.update();
        }
    }

    @Override
    protected void onDestroy() {
        // Both mock location callbacks are unregistered here.
        CoordinatesService.apply(service -> service.unregisterMockLocationCallback(mStartVisitMockLocationUpdate));
        CoordinatesService.apply(service -> service.unregisterMockLocationCallback(mEndVisitMockLocationUpdate));
        // Unbinds only if still bound, so an earlier stopBLEService or a failed send doesn't
        // unbind twice.
        if (mBLEServiceIsBinded) {
            unbindService(mBLEServiceConnection);
            mBLEServiceIsBinded = false;
        }
        super.onDestroy();
    }

    private void initBLE() {
        // Without BLE support the unsupported dialog is shown and nothing else happens.
        if (!BluetoothLEUtils.isBLESupport()) {
            showUnsupportedDialog();
            return;
        }

        BluetoothAdapter bluetoothAdapter =
                ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        // With Bluetooth missing or off, the system enable prompt is shown and the scan waits for
        // onActivityResult.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, ENABLE_BT_REQUEST_CODE);
        } else {
            startBLEScan();
        }
    }

    /**
     * The flag is saved in the bundle so onResume shows the dialog again; dismissing clears it.
     */
    private void showUnsupportedDialog() {
        mBLEDialog = new AlertDialog
                .Builder(EventExecuteActivity.this)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_unsupported_feature_ble)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> mIsBLEDialogVisible = false)
                .create();
        mBLEDialog.show();
        mIsBLEDialogVisible = true;
    }

    private void startBLEScan() {
        Intent intent = new Intent(EventExecuteActivity.this, BluetoothLEService.class);

        // Started as a foreground service and then bound; the connection sends the service its
        // message once connected.
        ContextCompat.startForegroundService(this, intent);
        bindService(intent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopBLEService() {
        // Unbind comes before stopService.
        if (mBLEServiceIsBinded) {
            unbindService(mBLEServiceConnection);
            mBLEServiceIsBinded = false;
        }
        Intent intent = new Intent(EventExecuteActivity.this, BluetoothLEService.class);
        stopService(intent);
    }

    /**
     * GPS
     */
    private void checkGPSonStart() {
        // The same timeout preference, ON_VISIT_START_GPS_TIMEOUT, also decides whether
        // end-of-visit GPS runs in checkGPSonFinish.
        boolean isGPSAvailable = UserPrefs.getObj().USE_GPS.get();
        int eventModeGPSTimeout = UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get();
        //nothing to do unless GPS is used and a start timeout is set
        if ((!isGPSAvailable || eventModeGPSTimeout <= 0)) {
            return;
        }

        //enforced start coordinates: blocking dialog
        if (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get().intValue() != 0) {
            enforceGPSonStart(mSessionId, mOutletId);
        //otherwise request in background
        } else {
            runGPSonStart(mSessionId, mOutletId);
        }
    }

    private void runGPSonStart(String sessionId, long outletId) {
        // Without previous coordinates for the session, the request is made with outlet id -1
        // rather than the real outlet.
        if (!OutletCardGPSDBUnit.checkPreviousGPS(sessionId))
            outletId = -1;

        long finalOutletId = outletId;
        // The mock callback is registered before the background request, so a mock fix from this
        // request can trigger the dialog.
        CoordinatesService.apply(service -> service.registerMockLocationCallback(mStartVisitMockLocationUpdate));
        CoordinatesService.performOnBackgroundThread(() -> new SupervisorCoordinatesLogic().requestOnVisitStart(this, sessionId, finalOutletId, this::onChanged));
    }

    private void enforceGPSonStart(String sessionId, long outletId) {
        Fragment fragment = null;
        fragment = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);

        // An existing dialog found by tag is reused and not shown again, so repeated calls never
        // stack two dialogs; callbacks are set either way.
        mGpsDialog = fragment == null ? VisCoordDialog.newInstance(sessionId, outletId, null, false)
                : (VisCoordDialog) fragment;

        mGpsDialog.setOnExitCallback(mOnExitGPSCallback);
        mGpsDialog.setOnFinishCallback(isFinishedSuccessfully -> {
            // A failed fix discards the session data and shows a warning toast.
            if (!isFinishedSuccessfully) {
                DbSession.cancelAll();
                Toast.makeText(EventExecuteActivity.this, getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
                Logger.log(Event.EventExecute, Activity.Back);
            }
        });
        if (fragment == null) {
            mGpsDialog.show(getSupportFragmentManager(), DIALOG_TAG_GPS_PROGRESS);
        }
    }

    private void checkGPSonFinish() {
        // Check rules must pass before any end-of-visit GPS work; the save paths that follow run
        // checkRulesAndProceed again.
        checkRulesAndProceed(() -> {
            boolean isGpsEnable = UserPrefs.getObj().USE_GPS.get();
            int eventModeGPSTimeout = UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get();
            // GPS runs only when GPS is enabled, the timeout is positive and the session has no
            // finish coordinates yet; otherwise it saves at once.
            if ((isGpsEnable && eventModeGPSTimeout > 0) && !OutletCardGPSDBUnit.hasFinishCoordinates(mSessionId)) {
                if (UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get().intValue() != 0) {
                    enforceGPSonFinish(mSessionId, mOutletId);
                } else {
                    runGPSonFinish(mSessionId, mOutletId);
                }
            } else {
                save();
            }
        });
    }

    private void runGPSonFinish(String sessionId, long outletId) {
        // The request runs in the background. One second later, if mock location is not reported
        // as enabled (null counts as not), rules are checked and the save starts on the UI thread;
        // when it is enabled, no save starts here.
        CoordinatesService.apply(service -> service.registerMockLocationCallback(mEndVisitMockLocationUpdate));
        CoordinatesService.performOnBackgroundThread(() -> new SupervisorCoordinatesLogic().requestOnVisitSave(this, sessionId));
        CoordinatesService.apply(service -> {
            ThreadUtils.sleep(1000L, () -> {
                Boolean isMockLocationEnabled = service.isMockLocationEnabled();
                if (isMockLocationEnabled == null || !isMockLocationEnabled) {
                    runOnUiThread(() -> checkRulesAndProceed(this::save));
                }
            });
        });
    }

    private void enforceGPSonFinish(String sessionId, long outletId) {
        // With an outlet inaccuracy of 0 and remoteness preference 0, the outlet's own coordinates
        // are copied into the visit and saving goes on without a fix.
        boolean mAskAtTheEnd = DataProxy.getOutletMaxInaccuracy(outletId) == 0 &&
                Preferences.getObj().I_OUTLET_REMOTENESS.get().intValue() == 0;
        if (mAskAtTheEnd) {
            DataProxy.copyOutletCoordToVisit(sessionId, true);
            checkRulesAndProceed(this::save);
        } else {
            // With the GPS provider off, an alert is shown and the finish chain stops until the
            // user taps finish again.
            if (!CoordinatesUtils.isGPSProviderEnabled()) {
                new GPSDisabledAlert().show(getSupportFragmentManager(), null);
                return;
            }

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS_ON_FINISH);
            mGpsDialogOnFinish = fragment == null
                    ? VisCoordDialog.newInstance(sessionId, outletId, null, true)
                    : (VisCoordDialog) fragment;

            // The end-of-visit dialog cannot be cancelled; its exit callback decides whether
            // saving goes on.
            mGpsDialogOnFinish.setAllowCancelProcess(false);
            mGpsDialogOnFinish.setOnExitCallback(mOnExitGPSCallbackOnFinish);
            if (fragment == null) {
                mGpsDialogOnFinish.show(getSupportFragmentManager(), DIALOG_TAG_GPS_PROGRESS_ON_FINISH);
            }
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /**
     * Saves the session. onPreExecute publishes the task in the ViewModel, so the observer shows
     * progress, and sets mIsSavingSession.
     */
    class SaveSessionTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected void onPreExecute() {
            ViewModelProviders.of(EventExecuteActivity.this).get(EventExecuteActivityViewModel.class)
                    .setSaveSessionTask(this);
            mIsSavingSession = true;
        }

        @Override
        protected Void doInBackground(Long... args) {
            Logger.log(Event.EventExecute, Activity.Save);

            stopBLEService();
            Intent intent = getIntent();
            // Returns the current session id to the caller as the RESULT_OK data.
            intent.putExtra(EventExecuteActivity.EXTRA_SESSION_ID, DbSession.getCurrentSessionId());
            setResult(android.app.Activity.RESULT_OK, intent);
            // With post-save KPI calculation enabled, saving goes on from PsCalcHelper's
            // completion callback; otherwise it goes on right away on this background thread.
            if (Preferences.getObj().B_IS_KPI_CALCULATION_AFTER_SAVE_VISIT_ENABLED.get()) {
                new PsCalcHelper().performCalculations(true, EventExecuteActivity.this, () -> onPostExecuteWithPs());
            } else {
                onPostExecuteWithPs();
            }

            return null;
        }

        private void onPostExecuteWithPs() {
            // Writes session data, POS equipment and the time record, clears the ViewModel task on
            // the UI thread so the progress closes, then finishes.
            DbSession.saveAll(mEventId, mOutletId);
            DbPosEquipment.saveSessionPosEquipment();
            mTimeSneak.saveSessionSneak();
            mIsSavingSession = false;
            EventExecuteActivity.this.runOnUiThread(() -> {
                ViewModelProviders.of(EventExecuteActivity.this).get(EventExecuteActivityViewModel.class)
                        .setSaveSessionTask(null);
            });
            EventExecuteActivity.this.finish();
        }
    }

    /**
     * Drawer list: pager pages first, then the extra items from the static mAdditionalActivities.
     */
    private class NavigationAdapter extends ArrayAdapter<String> {
        public static final String ADDITIONAL_ACTIVITY_AVAILABILITY = "svm_AvailabilityOfOutlet";
        public static final String ADDITIONAL_ACTIVITY_COMMENT = "svm_Comment";
        public static final String ADDITIONAL_ACTIVITY_TELEGRAM = "svm_Telegram";
        public static final String ADDITIONAL_ACTIVITY_QUESTIONNAIRES_FOR_MERCH = "svm_QuestionnairesForMerch";
        public static final String ADDITIONAL_ACTIVITY_TASK_JOURNAL = "svm_TaskJournal";

        private EventPagerNavigator mPagerNavigator;
        private int mSelectedPos = 0;

        public NavigationAdapter(Context context, EventPagerNavigator navigator) {
            super(context, 0);
            mPagerNavigator = navigator;
            initAlwaysAvailableActivities();
        }

        private void initAlwaysAvailableActivities() {
            // Indexes 0 to 2 are always comment, questionnaires for merch and tasks journal.
            // Availability and Telegram take the next free indexes, so with both they are 3 and 4,
            // and with only Telegram it is 3.
            mAdditionalActivities.clear();
            mAdditionalActivities.put(0, new ActivityItemModel(ADDITIONAL_ACTIVITY_COMMENT,
                    getContext().getResources().getString(R.string.label_comment_comment),
                    R.drawable._ic_com_header));
            mAdditionalActivities.put(1, new ActivityItemModel(ADDITIONAL_ACTIVITY_QUESTIONNAIRES_FOR_MERCH,
                    getContext().getResources().getString(R.string.label_main_menu_questionnaires_for_leader),
                    R.drawable.ic_questionnarie_director));
            mAdditionalActivities.put(2, new ActivityItemModel(ADDITIONAL_ACTIVITY_TASK_JOURNAL,
                    getContext().getResources().getString(R.string.label_tasks_journal_title),
                    R.drawable._ic_todo_list));
            int i = 3;
            // Availability is listed only outside supervisor mode and only for outlet sessions.
            if (!mIsMainboardMode && mHasOutletForActivity) {
                mAdditionalActivities.put(i++, new ActivityItemModel(ADDITIONAL_ACTIVITY_AVAILABILITY,
                        getContext().getResources().getString(R.string.label_visit_outlet_availability),
                        R.drawable._ic_category_header));
            }

            if (DbUserProfilesScreenDetails.getProfilesDetailsList()
                    .contains(EMainBoard.TELEGRAM.getDetailName())) {
                mAdditionalActivities.put(i, new ActivityItemModel(ADDITIONAL_ACTIVITY_TELEGRAM,
                        getContext().getResources().getString(R.string.telegram_title),
                        R.drawable._ic_telegram));
            }
        }

        public void setSelectedPos(int pos) {
            mSelectedPos = pos;
        }

        @Override
        public int getCount() {
            // Pages plus extra items; the extra keys run without gaps from 0, so the size matches
            // the offsets used in getItem and getView.
            return mPagerNavigator.getCount() + mAdditionalActivities.size();
        }

        @Override
        public String getItem(int position) {
            // all activities in event + additional

            int activitiesCount = mPagerNavigator.getCount();
            if (position >= activitiesCount) {
                return mAdditionalActivities.get(position - activitiesCount).title;
            }

            return mPagerNavigator.getPageTitle(position).toString();
        }

        /**
         * Valid only for page positions; onOptionsItemSelected passes the pager's current item.
         */
        public String getActivityKey(int position) {
            return mPagerNavigator.getPageActivityId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row every time without reusing convertView.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.svm_navig_drawer_menu_item, null);
            ImageView icon = view.findViewById(R.id.svm_navig_drawer_menu_item_icon);
            TextView title = view.findViewById(R.id.svm_navig_drawer_menu_item_title);

            if (position < mPagerNavigator.getCount()) {
                title.setText(mPagerNavigator.getPageTitle(position));
                // Copies the icon through its constant state and mutates it, so the blue tint
                // applies only to this row's drawable.
                Drawable drawable = getContext().getResources().
                        getDrawable(mPagerNavigator.getPageIcon(position)).getConstantState().newDrawable();

                if (mSelectedPos == position) {
                    view.setBackgroundResource(R.color._color_black_75);
                    title.setTextColor(getContext().getResources().getColor(R.color._color_blue));
                    drawable.mutate().setColorFilter(new PorterDuffColorFilter(getContext().
                            getResources().getColor(R.color._color_blue), PorterDuff.Mode.SRC_IN));
                }

                icon.setImageDrawable(drawable);
            } else {
                int pos = position - mPagerNavigator.getCount();
                ActivityItemModel item = mAdditionalActivities.get(pos);

                // A divider is shown above the first extra item and above the availability item.
                if (pos == 0 || item.activityKey.equals(NavigationAdapter.ADDITIONAL_ACTIVITY_AVAILABILITY)) {
                    view.findViewById(R.id.svm_navig_drawer_menu_item_divider).setVisibility(View.VISIBLE);
                }

                icon.setImageResource(item.iconRes);
                title.setText(item.title);
                // Every item is enabled except availability, which is enabled only when
                // mCanEditAvailability is set.
                title.setEnabled(!item.activityKey.equals(ADDITIONAL_ACTIVITY_AVAILABILITY)
                        || (item.activityKey.equals(ADDITIONAL_ACTIVITY_AVAILABILITY) && mCanEditAvailability));
            }

            return view;
        }

        class ActivityItemModel {
            String title;
            int iconRes;
            String activityKey;

            ActivityItemModel(String activityKey, String title, int iconRes) {
                this.iconRes = iconRes;
                this.title = title;
                this.activityKey = activityKey;
            }

        }
    }

    /**
     * rules
     **/

    public List<DbActivityCheckRule.CheckRuleModelSvm> getCheckRules(String activityKey, boolean checkFilterExist) {
        // No key and no filter requirement returns the shared mCheckRuleList itself; otherwise a
        // new filtered list is returned. For example, key "A" with checkFilterExist true keeps
        // only A's rules that have a filter expression.
        if (activityKey == null && !checkFilterExist) {
            return mCheckRuleList;
        }

        List<DbActivityCheckRule.CheckRuleModelSvm> filteredCheckRuleList = new ArrayList<>();
        for (DbActivityCheckRule.CheckRuleModelSvm ruleModelSVM : mCheckRuleList) {
            if ((activityKey == null || ruleModelSVM.activityId.equals(activityKey))
                    && (!checkFilterExist || !TextUtils.isEmpty(ruleModelSVM.filterExpression))) {
                filteredCheckRuleList.add(ruleModelSVM);
            }
        }

        return filteredCheckRuleList;

    }

    private String getCheckRuleActivityId() {
        // Uses the last selected page, which is still the page being left during onPageSelected.
        return mNavigator != null ? mNavigator.getPageActivityId(mLastPage) : "none";
    }

    private void showCheckRuleDialog(ArrayList<CheckRuleModelSvm> mRuleList) {
        CheckRuleDialog.getInstance(mRuleList).show(getSupportFragmentManager(), CheckRuleDialog.class.getSimpleName());
    }

    public static class CheckRuleDialog extends DialogFragment {
        private static final String KEY_RULE_LIST = "KEY_RULE_LIST";

        public static CheckRuleDialog getInstance(ArrayList<CheckRuleModelSvm> mRuleList) {
            CheckRuleDialog dialog = new CheckRuleDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_RULE_LIST, mRuleList);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The rule list comes from the arguments so it survives recreation of the dialog.
            List<CheckRuleModelSvm> mRuleList = (ArrayList<CheckRuleModelSvm>)
                    getArguments().getSerializable(KEY_RULE_LIST);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.activity_check_rule_filter_name)
                    .setAdapter(new CheckRuleAdapter(getActivity(), mRuleList), (dialog, pos) -> {
                        dialog.dismiss();
                        CheckRuleModelSvm ruleModelSVM = mRuleList.get(pos);
                        // Selecting a rule with a filter passes it to the fragment on that rule's
                        // page when it is an EventExecuteFragment; the pager itself is not moved.
                        if (!TextUtils.isEmpty(ruleModelSVM.filterExpression)) {
                            EventPagerNavigator mNavigator =
                                    ((EventExecuteActivity) requireActivity()).mNavigator;
                            int targetIndex = mNavigator.getPagePosition(ruleModelSVM.activityId);
                            if (targetIndex != -1) {
                                String fragmentTag = mNavigator.getPageTag(targetIndex);
                                Fragment fr = requireActivity().getSupportFragmentManager()
                                        .findFragmentByTag(fragmentTag);
                                if (fr instanceof EventExecuteFragment)
                                    ((EventExecuteFragment) fr).onCheckRuleSelected(ruleModelSVM);
                            }
                        }
                    })
                    .create();
        }
    }

    private static class CheckRuleAdapter extends ArrayAdapter<CheckRuleModelSvm> {
        private final int mColorRuleObligatory;
        private final int mColorRuleNotObligatory;
        private final int mColorRuleDone;
        private final int mColorRuleIgnored;
        private final int mColorBlack;

        private LayoutInflater mInflater;
        private List<CheckRuleModelSvm> mRuleList;

        public CheckRuleAdapter(Context context, List<CheckRuleModelSvm> mRuleList) {
            // Colours are resolved once here; getCount and getItem below use mRuleList, not
            // ArrayAdapter's own storage.
            super(context, android.R.layout.simple_list_item_multiple_choice);

            mInflater = LayoutInflater.from(context);
            this.mRuleList = mRuleList;

            Resources resources = getContext().getResources();
            mColorRuleObligatory = resources.getColor(R.color._activity_check_rule_obligatory);
            mColorRuleNotObligatory = resources.getColor(R.color._activity_check_rule_not_obligatory);
            mColorRuleDone = resources.getColor(R.color._activity_check_rule_done);
            mColorRuleIgnored = resources.getColor(R.color.gray);
            mColorBlack = resources.getColor(android.R.color.black);
        }

        @Override
        public int getCount() {
            return mRuleList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through a ViewHolder kept in the view tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_activity_check_rule, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            CheckRuleModelSvm item = getItem(position);

            int color;
            int visibilityIgnoreIcon;

            holder.label.setText(item.name);

            // Status 0 means the check query found no rows: indicator in the done colour, grey
            // label, no ignore icon.
            if (item.checkStatus == 0) {
                color = mColorRuleDone;
                holder.label.setTextColor(mColorRuleIgnored);
                visibilityIgnoreIcon = View.GONE;
            } else {
                // isObligatory 1 marks a rule obligatory, and 2 lets it be ignored unless already
                // ignored. 3 uses the grey indicator; any other value uses the obligatory colour
                // and leaves the label colour unchanged.
                switch (item.isObligatory) {
                    case 1:
                        color = mColorRuleObligatory;
                        holder.label.setTextColor(mColorBlack);
                        visibilityIgnoreIcon = View.GONE;
                        break;
                    case 2:
                        color = mColorRuleNotObligatory;
                        if (!item.isIgnored) {
                            holder.label.setTextColor(mColorBlack);
                            visibilityIgnoreIcon = View.VISIBLE;
                            holder.ignoreIcon.setTag(position);
                        } else {
                            holder.label.setTextColor(mColorRuleIgnored);
                            visibilityIgnoreIcon = View.GONE;
                        }
                        break;
                    case 3:
                        color = mColorRuleIgnored;
                        visibilityIgnoreIcon = View.GONE;
                        holder.label.setTextColor(mColorBlack);
                        break;
                    default:
                        color = mColorRuleObligatory;
                        visibilityIgnoreIcon = View.GONE;
                }
            }

            // The indicator's background must be a GradientDrawable for the cast and setColor to
            // work.
            GradientDrawable drawable = (GradientDrawable) holder.indicator.getBackground();
            drawable.setColor(color);
            holder.ignoreIcon.setVisibility(visibilityIgnoreIcon);
            holder.filterIcon.setVisibility(TextUtils.isEmpty(item.filterExpression) ? View.GONE : View.VISIBLE);
            holder.description.setVisibility(TextUtils.isEmpty(item.description) ? View.GONE : View.VISIBLE);
            holder.description.setText(item.description);
            if (visibilityIgnoreIcon == View.VISIBLE) {
                // Ignoring marks the rule in memory, so CheckRuleTask skips it, and adds its id to
                // the stored ignored list that each fresh start clears.
                holder.ignoreIcon.setOnClickListener(v -> {
                    holder.label.setTextColor(mColorRuleIgnored);
                    holder.ignoreIcon.setVisibility(View.GONE);
                    item.isIgnored = true;
                    List<String> ignoredList = Preferences.getObj().L_IGNORED_RULES.get();
                    ignoredList.add(item.ruleId);
                    Preferences.getObj().L_IGNORED_RULES.set(ignoredList);
                });
            }

            return convertView;
        }

        @Override
        public CheckRuleModelSvm getItem(int pos) {
            return mRuleList.get(pos);
        }

        private static class ViewHolder {
            public TextView label;
            public TextView description;
            public AppCompatImageView filterIcon;
            public ImageView ignoreIcon;
            public View indicator;

            public ViewHolder(View view) {
                label = view.findViewById(R.id.item_activity_check_rule_label);
                description = view.findViewById(R.id.item_activity_check_rule_description);
                indicator = view.findViewById(R.id.item_activity_check_rule_indicator);
                filterIcon = view.findViewById(R.id.filter_icon);
                ignoreIcon = view.findViewById(R.id.frg_target_item_rule_ignore_icon_check_activity);
            }
        }
    }

    /**
     * Parameters by position: mode, rule list, optional page index and optional Runnable that runs
     * after a successful save check.
     */
    private class CheckRuleTask extends AsyncTask<Object, Void, Boolean> {
        public static final int MODE_SHOW = 0;
        public static final int MODE_SWITCH_ACTIVITY = 1;
        public static final int MODE_SAVE_SESSION = 2;
        private int mode;
        private int curPosition;
        private ArrayList<CheckRuleModelSvm> rules;
        private Runnable runnable;

        @Override
        protected Boolean doInBackground(Object... params) {
            mode = (int) params[0];
            // Defaults to page 0 when no index is passed, as in MODE_SHOW.
            curPosition = params.length >= 3 && params[2] != null ? (int) params[2] : 0;
            rules = (ArrayList<CheckRuleModelSvm>) params[1];
            // The Runnable is taken only when exactly four parameters are passed.
            runnable = params.length == 4 && params[3] != null ?
                    (Runnable) params[3] : null;

            boolean result = true;

            for (CheckRuleModelSvm rule : rules) {
                // Ignored rules are skipped; in switch mode only rules with execution 2 are
                // checked.
                if (!rule.isIgnored && (mode != MODE_SWITCH_ACTIVITY || rule.execution == 2)) {
                    // Rules with isObligatory 2 or less run their expression inside SELECT
                    // EXISTS(...), which yields 1 when it finds rows and 0 otherwise; any higher
                    // value counts as passed. If the query throws, the previous checkStatus is
                    // kept.
                    if (rule.isObligatory <= 2) {
                        try {
                            rule.checkStatus = MainDbProvider.queryForInt("SELECT " + "EXISTS(" + rule.checkExpression +")");
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }

                        // a rule whose check query finds rows is not fulfilled
                        if (result && rule.checkStatus != 0) {
                            result = false;
                        }
                    } else {
                        rule.checkStatus = 0;
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            // Locks the orientation so a rotation can't recreate the activity while the check
            // runs; every onPostExecute branch unlocks it.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            showCheckRuleProgressDialog();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            switch (mode) {
                // On a failed save check, the first failing rule's activity is picked, its failing
                // rules are collected, the user is moved to that page if it isn't already shown,
                // and those rules are listed. Rules above 2 can't be picked, since they were set
                // to status 0.
                case MODE_SAVE_SESSION:
                    if (!result) {
                        String activityId = null;
                        ArrayList<CheckRuleModelSvm> rulesSave = new ArrayList<>();
                        for (DbActivityCheckRule.CheckRuleModelSvm mRule : rules) {
                            if (!mRule.isIgnored && mRule.checkStatus != 0) {
                                activityId = mRule.activityId;
                                break;
                            }
                        }
                        for (DbActivityCheckRule.CheckRuleModelSvm r : rules) {
                            if (!r.isIgnored && r.isObligatory <= 2 && r.checkStatus != 0 &&
                                    r.activityId.equals(activityId)) {
                                rulesSave.add(r);
                            }
                        }

                        int targetIndex = mNavigator.getPagePosition(activityId);
                        hideCheckRuleProgressDialog();
                        if (targetIndex != -1 && targetIndex != curPosition) {
                            mNotByUser = true;
                            moveToPage(targetIndex);
                        }
                        showCheckRuleDialog(rulesSave);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    } else {
                        // Every rule passed, so the Runnable goes on with GPS or saving.
                        hideCheckRuleProgressDialog();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                        runnable.run();
                    }
                    break;
                // Shows every rule passed in, including passing ones coloured as done.
                case MODE_SHOW:
                    hideCheckRuleProgressDialog();
                    showCheckRuleDialog(rules);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    break;
                // A failed switch check brings the user back to the page being left and lists its
                // failing execution-2 rules.
                case MODE_SWITCH_ACTIVITY:
                    hideCheckRuleProgressDialog();
                    if (!result) {
                        ArrayList<CheckRuleModelSvm> mCheckRuleListNew = new ArrayList<>();
                        for (CheckRuleModelSvm ruleModelSVM : rules) {
                            if (!ruleModelSVM.isIgnored && ruleModelSVM.isObligatory <= 2
                                    && ruleModelSVM.checkStatus != 0
                                    && ruleModelSVM.execution == 2) {
                                mCheckRuleListNew.add(ruleModelSVM);
                            }
                        }
                        mNotByUser = true;
                        moveToPage(curPosition);
                        showCheckRuleDialog(mCheckRuleListNew);
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
        }
    }

    private void checkRulesOnActivitySwitch() {
        List<CheckRuleModelSvm> ruleList = getCheckRules(getCheckRuleActivityId(), false);
        // Switches made by code skip the check; the menu is rebuilt whenever any rules exist, so
        // the rules item matches the new page.
        if (!mNotByUser && !ruleList.isEmpty()) {
            new CheckRuleTask().execute(CheckRuleTask.MODE_SWITCH_ACTIVITY, ruleList, mLastPage);
        }

        if (!mCheckRuleList.isEmpty())
            this.invalidateOptionsMenu();
    }

    private void checkRulesOnUserRequest() {
        // Shows the current page's rules with fresh results.
        new CheckRuleTask().execute(CheckRuleTask.MODE_SHOW, getCheckRules(getCheckRuleActivityId(), false));
    }

    private void checkRulesAndProceed(Runnable runnable) {
        // No rules at all runs the next step straight away on the caller's thread; otherwise it
        // runs after the background check, and only if every rule passes.
        if (mCheckRuleList.isEmpty()) {
            runnable.run();
        } else {
            new CheckRuleTask().execute(CheckRuleTask.MODE_SAVE_SESSION,
                    mCheckRuleList, mLastPage, runnable);
        }
    }

    private void showCheckRuleProgressDialog() {
        CheckRuleProgressDialog.getInstance()
                .show(getSupportFragmentManager(), CheckRuleProgressDialog.class.getSimpleName());
    }

    private void hideCheckRuleProgressDialog() {
        // Found by tag, so hiding does nothing when the dialog is not there.
        DialogFragment progressDialog =
                (DialogFragment) getSupportFragmentManager().findFragmentByTag(CheckRuleProgressDialog.class.getSimpleName());
        if (progressDialog != null)
            progressDialog.dismissAllowingStateLoss();
    }

    public static final class CheckRuleProgressDialog extends DialogFragment {

        public static CheckRuleProgressDialog getInstance() {
            CheckRuleProgressDialog dialog = new CheckRuleProgressDialog();
            // Non-cancelable, so the user can't dismiss it while rules are being checked.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getContext().getResources().getString(R.string.label_tasks_checking));
            return dialog;
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // Returns a fixed value whatever the saved state.
        return 4;
    }
}
