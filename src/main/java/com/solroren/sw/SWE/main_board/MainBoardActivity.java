/*
 * This activity is the home screen that every feature is opened from. Its layout depends on
 * mIsSalesWorks, which getDrawerState sets from the mobile module mode. In SalesWorks mode a
 * MainMenuController fills the navigation drawer. In every other mode each onResume rebuilds a
 * grid of IconButtonModel tiles from setBoardItems, and each tile decides its own visibility from
 * preferences, user rights and profile details. Creation may start synchronization or a start
 * report, then runs gamification and unfinished-work checks. Results of child activities come back
 * through request codes in onActivityResult, which finish visits, restore GPS requests, refresh
 * notifications and open the queue import dialog.
 */
package com.solroren.sw.SWE.main_board;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.DailyPlansRecoverer;
import com.solroren.sw.SWE.biz.QuestForMerchRecoverer;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.outlet.OutletRecoverer;
import com.solroren.sw.SWE.directory.DirectoriesBoardActivity;
import com.solroren.sw.SWE.directory.route.RouteListActivity;
import com.solroren.sw.SWE.force_synchronization.ForceSynchronizationHelper;
import com.solroren.sw.SWE.gamification.GamificationChecker;
import com.solroren.sw.SWE.image_recognition.image_recognition.ImageRecognitionHelper;
import com.solroren.sw.SWE.image_recognition.trax.ConnectionReceiver;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.SWE.image_recognition.trax.TraxHelper;
import com.solroren.sw.SWE.information.InformationListActivity;
import com.solroren.sw.SWE.informational_catalogs.InformationalCatalogActivity;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.plugin.IconButtonModel;
import com.solroren.sw.SWE.plugin.MainboardController;
import com.solroren.sw.SWE.print.cr.activity.CashRegisterActivity;
import com.solroren.sw.SWE.requests.OutletRequestRecoverer;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWE.telegram.TelegramHelper;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.unloadxml.UnloadXmlActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisitRecover;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderFinishingHelper;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.WorkingDayListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.service.TrueTimeWorker;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.tracking.TimeoutTracker;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets.OutletInfoFragment;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.journal.TasksJournalActivity;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryActivity;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.general.presentations.presentation.PresentationsActivity;
import com.solroren.sw.general.promo.PromoDictionaryActivity;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.ContentDeliveryInfoActivity;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.login.DatabaseConsistencyChecker;
import com.solroren.sw.module.login.activities.AboutActivity;
import com.solroren.sw.module.login.db.DbImageLoader;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.module.questionnaire.quest_for_merch.QuestionnairesForMerchActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.map.WebMapActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationActivity;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;
import com.solroren.sw.supervisor.requests.repairs.confirmation.RequestRepairsList;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;
import com.solroren.sw.supervisor.requests.utils.RequestAttentionDialogFragment;
import com.solroren.sw.supervisor.requests.utils.RequestUtils;
import com.solroren.sw.supervisor.visit.SupervisorVisitActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Besides being the activity, it serves as the drawer's click listener and the working-day
 * listener. It also lets the unfinished-visit dialog hand over VisitPrefs, launches the recovered
 * visit as StartVisitHelper, and is the callback GamificationChecker uses to run the
 * unfinished-action checks.
 */
public class MainBoardActivity extends ToolbarActivity implements AdapterView.OnItemClickListener, WorkingDayListener, BizVisitRecover.UnfinishedDialog.VisitPrefsSetter, StartVisitHelper,
        GamificationChecker.UnfinishedActionsChecker {

    /**
     * Options menu item ids; onCreateOptionsMenu adds ACTION_BAR_SETTINGS and ACTION_BAR_ABOUT,
     * and onOptionsItemSelected switches on the same values.
     */
    private static final int ACTION_BAR_ABOUT = 0;
    private static final int ACTION_BAR_SETTINGS = 1;
    private static final int ACTION_BAR_UNLOAD_ORDERS = 2;
    /**
     * Bundle keys, written in onSaveInstanceState and read in onCreateActivity, so an open Play
     * services or exit dialog is shown again after the activity is recreated.
     */
    public static final String IS_PLAY_SERVICES_DIALOG_SHOWING = "IS_PLAY_SERVICES_DIALOG_SHOWING";
    public static final String IS_EXIT_DIALOG_SHOWING = "IS_EXIT_DIALOG_SHOWING";
    private static final int ONE_HOUR = 60 * 60 * 1000;
    /**
     * Request codes for startActivityForResult and for RequestAttentionDialogFragment.newInstance.
     * Each must differ from the others, and from the VisitPrefs and GPSDisabledAlert codes matched
     * in onActivityResult, so each result reaches its own case.
     */
    public static final int VISIT_REQUEST = 0;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;
    public static final int REPAIR_REQUEST_CODE = 101;
    public static final int RELOCATION_REQUEST_CODE = 107;
    public static final int TASK_CODE = 108;
    public static final int VAN_WAREHOUSE_CODE = 109;
    public static final String IS_REPORT_LOAD = "IS_REPORT_LOAD";
    public static final int REQUEST_SYNC_CODE = 102;
    /**
     * Boolean intent extra. onCreateActivity honours it only on a fresh creation, so rotating the
     * screen does not open the sync screen a second time.
     */
    public static final String START_SYNCHRONIZATION_ACTIVITY = "start_synchtonization_activity";
    /**
     * Package name of the external app launched by the DAILY_PLANNING tile through the package
     * manager.
     */
    public static final String DAILY_PLANNING_PG = "com.nitralabs.m1_mm";

    private static final int ACTION_BAR_SYNC = 3;
    private static final int ACTION_BAR_SYNC_SETTINGS = 4;

    /**
     * Log tag for the WorkManager status observers registered in startTrueTimeService.
     */
    private static final String TAG = "ScheduleTrueTime";
    /**
     * Starts true and becomes false once the start report has been launched or has returned. It is
     * saved in the bundle so recreation does not open the report again.
     */
    private boolean mIsReportLoad = true;
    /**
     * Created only in SalesWorks mode and null in every other mode, which is why onWorkingDay and
     * onSaveInstanceState check it before use.
     */
    private MainMenuController mMainMenuController;
    /**
     * Registered in onStart and unregistered in onStop, both only in SalesWorks mode, so the two
     * calls always pair up.
     */
    private ConnectionReceiver mConnectionReceiver = new ConnectionReceiver();
    private boolean mIsPSDialogShowing;
    private boolean mIsExitDialogShowing;
    /**
     * Created lazily by initSyncAutoImport when automatic import has a positive interval.
     * onUserInteraction resets it and onPause stops it.
     */
    private TimeoutTracker mIdleSyncTimer = null;
    private boolean mIsSalesWorks;
    /**
     * Title view of the drawer footer button. It stays null unless ALLOW_REQUESTS_TO_FINISH_ORDERS
     * was on when the panel was built, and updateWorkWithOrdersButton checks for that.
     */
    private TextView mWorkWithOrdersButton;

    /**
     * Keyed by EMainBoard detail name. The LinkedHashMap keeps insertion order, so the order of
     * the put calls in setBoardItems is the grid order outside B_MARS_MODE.
     */
    private Map<String, IconButtonModel> mBoardItems;
    /**
     * Arrives through setVisitPrefs or from the saved bundle. It is cleared by cleanVisitPrefs
     * when the visit activity returns, and its presence stops checkUnfinishedActions from asking
     * about an unfinished visit again.
     */
    private VisitPrefs mVisitPrefs;
    private GamificationChecker mGamificationChecker;

    /**
     * Attention dialogs opened by checkUnfinishedActions. onPause dismisses any that were created.
     */
    private RequestAttentionDialogFragment dialogAttentionRepair;
    private RequestAttentionDialogFragment dialogAttentionRelocation;
    private RequestAttentionDialogFragment dialogAttentionTask;
    private RequestAttentionDialogFragment dialogAttentionVanWarehouse;

    private static final String DIALOG_REPAIR_TAG = "DIALOG_REPAIR_TAG";
    private static final String DIALOG_RElOCATION_TAG = "DIALOG_RElOCATION_TAG";
    private static final String DIALOG_TASK_TAG = "DIALOG_TASK_TAG";
    private static final String DIALOG_VAN_WAREHOUSE_TAG = "DIALOG_VAN_WAREHOUSE_TAG";

    /**
     * Static, so one random id serves the whole process. createBoard compares tile ids against it
     * to send synchronization clicks straight to the tile instead of through MainboardController.
     */
    private static final UUID syncButtonId = UUID.randomUUID();

    @Override
    public void setVisitPrefs(VisitPrefs visitPrefs) {
        // Called by the unfinished-visit dialog before it starts a visit, so that onActivityResult
        // and startVisitActivity can reach the recovered visit state.
        mVisitPrefs = visitPrefs;
    }

    /**
     * Rebuilds the whole tile map on every onResume outside SalesWorks mode, so visibility, titles
     * and badges reflect the current preferences. Most tiles extend IconButtonModelEx to get the
     * database consistency check before their onInnerClick runs. Each isVisible mostly combines
     * EMainBoard.isForModule with a preference or user right.
     */
    private void setBoardItems() {
        mBoardItems = new LinkedHashMap<>();

        mBoardItems.put(EMainBoard.DIRECTORIES.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_directories, R.string.label_directory_board_title,
                R.drawable._ic_btn_directories) {

            @Override
            public void onInnerClick(Context context) {
                // The product local-code preferences are reset only while the main database is
                // open, and the directories screen opens either way.
                if (MainDbProvider.isOpened()) {
                    ProductCache.resetLocalCodesPreferences();
                }
                context.startActivity(new Intent(context, DirectoriesBoardActivity.class));
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.DIRECTORIES.isForModule();
            }
        });

        mBoardItems.put(EMainBoard.VISITS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_visits, R.string.label_main_menu_visits,
                R.drawable._ic_btn_visit) {

            @Override
            public void onInnerClick(Context context) {
                // SalesWorks mode opens the outlet list when B_USE_TERRITORY is on and the route
                // list otherwise, each with its own flag extra. Any other mode opens the
                // supervisor visit screen.
                Intent visitIntent = null;
                if (mIsSalesWorks) {
                    if (Preferences.getObj().B_USE_TERRITORY.get()) {
                        visitIntent = new Intent(context, OutletsActivity.class);
                        visitIntent.putExtra("OutletsActivity.EXTRA_FROM_VISIT", true);
                    } else {
                        visitIntent = new Intent(context, RouteListActivity.class);
                        visitIntent.putExtra("START_FROM_DOCUMENT", true);
                    }
                } else {

                    visitIntent = new Intent(context, SupervisorVisitActivity.class);
                }
                context.startActivity(visitIntent);
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.VISITS.isForModule();
            }
        });

        mBoardItems.put(EMainBoard.TERRITORY.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_territory, R.string.label_main_menu_territory,
                R.drawable._ic_btn_territory) {

            @Override
            public void onInnerClick(Context context) {
                if (mIsSalesWorks) {
                    Intent intent = new Intent(context, TerritoryActivity.class);
                    intent.putExtra("TerritoryActivity.EXTRAS_SELECTION_MODE", false);
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, com.solroren.sw.supervisor.territory.TerritoryActivity.class));
                }
            }

            @Override
            public boolean isVisible() {
                // In SalesWorks mode this tile's visibility rests only on B_USE_TERRITORY and
                // ignores isForModule. Other modes use the module check.
                if (mIsSalesWorks) {
                    return Preferences.getObj().B_USE_TERRITORY.get();
                } else {
                    return EMainBoard.TERRITORY.isForModule();
                }
            }
        });

        // The title is picked once, when the tile is built. Because the map is rebuilt on each
        // resume, it follows the mode in force at that time.
        mBoardItems.put(EMainBoard.TASKS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_tasks, mIsSalesWorks ? R.string.label_main_menu_tasks : R.string.label_tasks_journal_title,
                R.drawable._ic_btn_todo_list) {

            // Cached by hasBadge and read back by getBadgeNumber, so hasBadge must run first for
            // the number to be current. For example, three pending status changes make hasBadge
            // return true and getBadgeNumber return 3.
            private int mNewTasksCount;

            @Override
            public void onInnerClick(Context context) {
                // SalesWorks opens the task dictionary. Other modes open the task journal with the
                // list fragment tag as an extra.
                if (mIsSalesWorks) {

                    context.startActivity(new Intent(context, TasksDictionaryActivity.class));
                } else {
                    Intent intent = new Intent(context, TasksJournalActivity.class);
                    intent.putExtra("TasksJournalActivity.EXTRAS_FRAGMENT_LIST_TAG", "FRG_TASKS_JOURNAL_TAG");
                    context.startActivity(intent);
                }
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.TASKS.isForModule();
            }

            @Override
            public boolean hasBadge() {
                mNewTasksCount = DbTaskStatusChange.getTasksNotificationCount();
                return mNewTasksCount > 0;
            }

            @Override
            public int getBadgeNumber() {
                return mNewTasksCount;
            }

            @Override
            public int getBadgeBackground() {
                return R.drawable._ic_task_status_change;
            }
        });

        mBoardItems.put(EMainBoard.QUESTIONNAIRES_FOR_MERCHANDISERS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_questionnaires_for_merchandisers,
                R.string.label_main_menu_questionnaires_for_merch, R.drawable._ic_btn_questionnarie) {

            @Override
            public void onInnerClick(Context context) {
                context.startActivity(new Intent(context, QuestionnairesForMerchActivity.class));
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.QUESTIONNAIRES_FOR_MERCHANDISERS.isForModule();
            }
        });

        mBoardItems.put(EMainBoard.QUESTIONNAIRES_FOR_DIRECTOR.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_questionnaires_for_leader,
                R.string.label_main_menu_questionnaires_for_leader, R.drawable._ic_btn_questionnarie_director) {

            @Override
            public void onInnerClick(Context context) {
                // Opens the same activity as the merchandiser questionnaires tile; the two tiles
                // differ only in id, title, icon and visibility check.
                context.startActivity(new Intent(context, QuestionnairesForMerchActivity.class));
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.QUESTIONNAIRES_FOR_DIRECTOR.isForModule();
            }
        });

        mBoardItems.put(EMainBoard.GET_INVOICE_NUMBERS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_get_invoice_numbers,
                R.string.label_main_menu_get_invoice_numbers, R.drawable._ic_btn_invoice_number) {

            @Override
            public boolean isVisible() {
                // Shown only when the module allows it and acquiring tax numbers is enabled in
                // preferences.
                return EMainBoard.GET_INVOICE_NUMBERS.isForModule()
                        && Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.get();
            }

            @Override
            public void onInnerClick(Context context) {
                // The loader gets the active database name before its thread starts, so numbers
                // are fetched for the database that is open at click time.
                TAXNumbersMonitor.TAXNumberLoader loader = new TAXNumbersMonitor.TAXNumberLoader();
                loader.addToDbList(MainDbProvider.getActiveDbName());
                loader.startTread(context);
            }
        });

        mBoardItems.put(EMainBoard.INFORMATIONAL_CATALOGS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_informational_catalogs,
                R.string.label_main_menu_informational_catalog, R.drawable._ic_btn_catalogs) {

            @Override
            public void onInnerClick(Context context) {
                context.startActivity(new Intent(context, InformationalCatalogActivity.class));
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.INFORMATIONAL_CATALOGS.isForModule();
            }
        });

        mBoardItems.put(EMainBoard.INFORMATION.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_information, R.string.label_main_menu_information,
                R.drawable._ic_btn_info) {

            @Override
            public void onInnerClick(Context context) {
                context.startActivity(new Intent(context, InformationListActivity.class));
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.INFORMATION.isForModule();
            }
        });

        // Built as a plain IconButtonModel, so a click skips the consistency check and click
        // logging that IconButtonModelEx adds. Its fixed id lets createBoard call it directly.
        mBoardItems.put(EMainBoard.SYNCHRONIZATION.getDetailName(), new IconButtonModel(R.id.mainboard_item_synchronization, R.string.label_main_menu_synchronization,
                R.drawable._ic_btn_synchronization) {

            @Override
            public UUID getId() {
                return syncButtonId;
            }

            @Override
            public void onClick(final Context context) {
                // Started for a result so that onActivityResult's REQUEST_SYNC_CODE case refreshes
                // the menu or the request notifications afterwards.
                MainBoardActivity.this.startActivityForResult(SyncActivity.getSyncActivityIntent(context), REQUEST_SYNC_CODE);
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.SYNCHRONIZATION.isForModule();
            }
        });

        mBoardItems.put(EMainBoard.UPLOAD_ORDERS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_upload_orders, R.string.label_main_menu_upload_orders,
                R.drawable._ic_btn_xml) {

            @Override
            public void onInnerClick(Context context) {
                context.startActivity(new Intent(context, UnloadXmlActivity.class));
            }

            @Override
            public boolean isVisible() {
                // Hidden in B_MARS_MODE even when the module allows it.
                return EMainBoard.UPLOAD_ORDERS.isForModule() && !Preferences.getObj().B_MARS_MODE.get();
            }
        });

        mBoardItems.put(EMainBoard.REPORTS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_reports, R.string.label_main_menu_reports,
                R.drawable._ic_btn_reports) {

            @Override
            public void onInnerClick(Context context) {
                Intent reportIntent = new Intent(context, ReportActivity.class);
                // The extra tells ReportActivity which report group to show, here the svm_Reports
                // activity value.
                reportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Reports.getValue());
                context.startActivity(reportIntent);
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.REPORTS.isForModule();
            }
        });

        mBoardItems.put(EMainBoard.WORK_WITH_EKKA.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_work_with_ekka, R.string.label_cash_register_title,
                R.drawable._ic_btn_cash_register) {

            @Override
            public void onInnerClick(Context context) {
                Intent cashRegException = new Intent(context, CashRegisterActivity.class);
                context.startActivity(cashRegException);
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.WORK_WITH_EKKA.isForModule() && UserPrefs.getObj().ALLOW_C_REGISTER.get();
            }
        });

        mBoardItems.put(EMainBoard.DAILY_PLANNING.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_daily_planning, R.string.label_main_menu_daily_planning,
                R.drawable._ic_btn_daily_planing) {

            @Override
            public void onInnerClick(Context context) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry. In that case a toast asks for the install and nothing starts.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(DAILY_PLANNING_PG);
                if (null == launchIntent) {
                    Toast.makeText(context, R.string.label_main_menu_daily_planning_install, Toast.LENGTH_SHORT).show();
                } else {
                    context.startActivity(launchIntent);
                }
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.DAILY_PLANNING.isForModule() && Preferences.getObj().B_SHOW_DAILY_MEETING_ON_MAINBOARD.get();
            }
        });

        mBoardItems.put(EMainBoard.VAN_SELLING.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_van_selling, R.string.label_van_selling_warehouse,
                R.drawable.ic_van_storage) {

            @Override
            public boolean isVisible() {
                // Needs both the module flag and the VAN_STOCK_ACCOUNTING user right.
                return EMainBoard.VAN_SELLING.isForModule() && UserPrefs.getObj().VAN_STOCK_ACCOUNTING.get();
            }

            @Override
            public void onInnerClick(Context context) {
            }
        });

        mBoardItems.put(EMainBoard.CALENDAR.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_calendar, R.string.svm_navigation_calendar,
                R.drawable.ic_btn_calendar) {

            @Override
            public void onInnerClick(Context context) {
                context.startActivity(new Intent(context, SupervisorActivity.class));
            }

            @Override
            public boolean isVisible() {
                return EMainBoard.CALENDAR.isForModule();
            }
        });

        mBoardItems.put(EMainBoard.TRAX.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_trax, R.string.label_main_menu_trax, R.drawable._ic_btn_trax) {

            @Override
            public void onInnerClick(Context context) {
                new TraxHelper().launchTraxFromMainBoard(context);
            }

            @Override
            public boolean isVisible() {
                // Visible only when the module allows it and DbTraxHelper reports the main-board
                // entry as enabled.
                return EMainBoard.TRAX.isForModule() && DbTraxHelper.isMainBoardTraxEnabled();
            }
        });

        mBoardItems.put(EMainBoard.REQUEST_REPAIR.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_request_repair, R.string.label_pos_request_repair,
                R.drawable._ic_btn_request_repair) {

            @Override
            public void onInnerClick(Context context) {
                // Started for a result so that REPAIR_REQUEST_CODE in onActivityResult can show
                // the repair notification again.
                MainBoardActivity.this.startActivityForResult(new Intent(context, RequestRepairsList.class), REPAIR_REQUEST_CODE);
            }

            @Override
            public boolean isVisible() {
                // Visibility depends only on the ACCOUNTING_FOR_REPAIRS user right, with no module
                // or mode check.
                return UserPrefs.getObj().ACCOUNTING_FOR_REPAIRS.get();
            }

            @Override
            public int getBadgeNumber() {
                // hasBadge always returns true, so the badge count is read from the database every
                // time it is asked for, even when it is zero.
                return DbRepairsList.getCountOfUnconfirmedRepairs(true);
            }

            @Override
            public boolean hasBadge() {
                return true;
            }
        });

        mBoardItems.put(EMainBoard.MAP.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_map, R.string.label_main_menu_maps_module,
                R.drawable._ic_btn_map) {

            @Override
            public void onInnerClick(Context context) {
                // Two checks in order: an empty MAP_MODULE_WEB_URL shows the "unavailable" toast,
                // and a set URL without MAPS_MODULE_ACCESS shows the "access denied" toast. Only a
                // set URL together with the access right opens the web map.
                if (!TextUtils.isEmpty(Preferences.getObj().MAP_MODULE_WEB_URL.get())) {
                    if (UserPrefs.getObj().MAPS_MODULE_ACCESS.get()) {
                        MainBoardActivity.this.startActivity(new Intent(MainBoardActivity.this, WebMapActivity.class));
                    } else {
                        Toast.makeText(MainBoardActivity.this, R.string.svm_msg_denied_access_to_maps_module, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainBoardActivity.this, R.string.svm_msg_unavailable_maps_module, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public boolean isVisible() {
                // Shown only outside B_MARS_MODE and outside SalesWorks mode; isForModule is not
                // consulted.
                return !Preferences.getObj().B_MARS_MODE.get() && !mIsSalesWorks;
            }

        });

        mBoardItems.put(EMainBoard.RELOCATION_REQUEST.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_relocation_request, R.string.label_relocation_request_title,
                R.drawable._ic_btn_equipment) {

            @Override
            public void onInnerClick(Context context) {
                // Started for a result so that RELOCATION_REQUEST_CODE in onActivityResult can
                // show the relocation notification again.
                MainBoardActivity.this.startActivityForResult(new Intent(context, RelocationActivity.class), RELOCATION_REQUEST_CODE);
            }

            @Override
            public boolean isVisible() {
                // Needs the relocation accounting right and a non-SalesWorks mode. The badge below
                // is read from the database on every request.
                return UserPrefs.getObj().ACCOUNTING_FOR_RELOCATION.get() && !mIsSalesWorks;
            }

            @Override
            public int getBadgeNumber() {
                return DbRequestRelocation.getCountOfUnconfirmedRequests();
            }

            @Override
            public boolean hasBadge() {
                return true;
            }
        });

        mBoardItems.put(EMainBoard.PROMO_DICTIONARY.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_promo_dictionary,
                Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ? R.string.promo_dictionary_title : R.string.promo_dictionary_title_mk,
                R.drawable._ic_btn_promo) {

            @Override
            public void onInnerClick(Context context) {
                context.startActivity(new Intent(context, PromoDictionaryActivity.class));
            }

            @Override
            public boolean isVisible() {
                // Visibility is left to IconButtonModel's own rule instead of an EMainBoard module
                // check.
                return super.isVisible();
            }

        });

        mBoardItems.put(EMainBoard.FILE_CONTENT_DELIVERY.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_file_content_delivery, R.string.file_content_delivery_title,
                R.drawable._ic_content_delivery_large) {

            @Override
            public void onInnerClick(Context context) {
                context.startActivity(new Intent(context, ContentDeliveryInfoActivity.class));
            }

            @Override
            public boolean isVisible() {
                // Shown only when the current user's profile details list contains this tile's
                // detail name; the next two tiles use the same check.
                return DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.FILE_CONTENT_DELIVERY.getDetailName());
            }
        });

        mBoardItems.put(EMainBoard.PRESENTATIONS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_presentations, R.string.label_main_menu_presentations,
                R.drawable.ic_presentation_large) {

            @Override
            public void onInnerClick(Context context) {
                context.startActivity(new Intent(context, PresentationsActivity.class));
            }

            @Override
            public boolean isVisible() {
                return DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.PRESENTATIONS.getDetailName());
            }
        });

        mBoardItems.put(EMainBoard.TELEGRAM.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_telegram, R.string.telegram_title,
                R.drawable._ic_telegram_large) {

            @Override
            public void onInnerClick(Context context) {
                new TelegramHelper().launchTelegram(context);
            }

            @Override
            public boolean isVisible() {
                return DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.TELEGRAM.getDetailName());
            }
        });
        mBoardItems.put(EMainBoard.BI_TOOL.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_bi_tool, R.string.label_main_menu_bi_tool,
                R.drawable._ic_bitool_large) {

            @Override
            public void onInnerClick(Context context) {
                new BiToolHelper().startBiTool(context, Preferences.getObj().S_URL_BI_TOOL.get());
            }

            @Override
            public boolean isVisible() {
                // Needs a non-empty S_URL_BI_TOOL as well as the profile entry, because the click
                // passes that URL to BiToolHelper.
                return !TextUtils.isEmpty(Preferences.getObj().S_URL_BI_TOOL.get()) && DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.BI_TOOL.getDetailName());
            }
        });
    }

    /**
     * Moves VISITS, TERRITORY and TASKS to slots 0, 1 and 2 by swapping, so the tile that was in a
     * slot takes the moved tile's old place. Example: [DIRECTORIES, VISITS, TERRITORY, TASKS]
     * becomes [VISITS, DIRECTORIES, TERRITORY, TASKS], then [VISITS, TERRITORY, DIRECTORIES,
     * TASKS], then [VISITS, TERRITORY, TASKS, DIRECTORIES]. The swaps run in slot order, so a
     * later swap never disturbs an earlier slot.
     */
    private void sortFromMarsMode(List<IconButtonModel> items) {
        if (items.contains(mBoardItems.get(EMainBoard.VISITS.getDetailName()))) {
            Collections.swap(items, items.indexOf(mBoardItems.get(EMainBoard.VISITS.getDetailName())), 0);
        }
        if (items.contains(mBoardItems.get(EMainBoard.TERRITORY.getDetailName()))) {
            Collections.swap(items, items.indexOf(mBoardItems.get(EMainBoard.TERRITORY.getDetailName())), 1);
        }
        if (items.contains(mBoardItems.get(EMainBoard.TASKS.getDetailName()))) {
            Collections.swap(items, items.indexOf(mBoardItems.get(EMainBoard.TASKS.getDetailName())), 2);
        }
    }

    /**
     * Base for most tiles. The final onClick runs the database consistency check and logs the
     * click, and calls onInnerClick only when the check passes.
     */
    abstract static class IconButtonModelEx extends IconButtonModel {

        IconButtonModelEx(int id, int titleResId, int imageResId) {
            super(id, titleResId, imageResId);
        }

        @Override
        public final void onClick(Context context) {
            // The cast requires the click context to be a FragmentActivity; createBoard passes
            // this activity.
            if (DatabaseConsistencyChecker.isDbConsistent((FragmentActivity) context)) {
                Logger.log(Event.Mainboard, Activity.Click);
                onInnerClick(context);
            }
        }

        public abstract void onInnerClick(Context context);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Clicks on disabled drawer rows are ignored.
        if (view.isEnabled()) {
            // The selection is applied only after the drawer finishes closing, and the listener
            // removes itself so each click selects a position once.
            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                @Override
                public void onDrawerClosed(View drawerView) {
                    mDrawerLayout.removeDrawerListener(this);
                    mMainMenuController.setSelectedPosition(position, true);

                }
            });
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Both tag helpers delegate to mMainMenuController, so they work only in SalesWorks mode,
     * where the controller exists.
     */
    public void setPositionByTag(String Tag) {
        mMainMenuController.setSelectedPosition(Tag);
    }

    public int getPositionByTag(String Tag) {
        return mMainMenuController.getPositionByTag(Tag);
    }

    @Override
    public void onWorkingDay() {
        if (mMainMenuController != null) {
            // Working-day changes only alter which drawer items are disabled; non-SalesWorks modes
            // have no controller and ignore the event.
            mMainMenuController.updateNeedToDisable();
        }
    }

    /**
     * Used in SalesWorks mode after sync or import. It refreshes the drawer rows and the
     * finish-orders footer, and selects position 0 when a main-board report is configured.
     */
    public void updateMainMenu() {
        mMainMenuController.update();
        updateWorkWithOrdersButton();
        if (DbReport.hasReportForActivity(EReportActivity.act_MainBoard_Report.getActValue())) {
            mMainMenuController.setSelectedPosition(0, false);
        }
    }

    public void updateBadgeCount() {
        mMainMenuController.updateBadgeCount();
    }

    private IconButtonModel[] getBoardItems() {
        // In B_MARS_MODE a copy of the map values is reordered, so the map keeps its insertion
        // order. Otherwise the values are returned in put order.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            List<IconButtonModel> items = new ArrayList<>(mBoardItems.values());
            sortFromMarsMode(items);
            return items.toArray(new IconButtonModel[items.size()]);
        } else {
            return mBoardItems.values().toArray(new IconButtonModel[mBoardItems.size()]);
        }
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Mainboard.getName();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // mIsSalesWorks is assigned here, and methods that read it before this runs see false.
        mIsSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

        // drawer state: 4 for SalesWorks, 1 otherwise
        return mIsSalesWorks ? 4 : 1;
    }

    @Override
    protected void initNavigationPanel(FrameLayout navigationPanel) {
        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        // The 30 pixel top padding is in raw pixels, not dp.
        listView.setPadding(0, 30, 0, 0);
        listView.setAdapter(mMainMenuController.getNavigationMenuAdapter());
        listView.setOnItemClickListener(this);

        // The finish-orders footer exists only when ALLOW_REQUESTS_TO_FINISH_ORDERS is on. It is
        // added as a non-selectable footer, so list item clicks never fire for it.
        if (UserPrefs.getObj().ALLOW_REQUESTS_TO_FINISH_ORDERS.get()) {
            View workWithOrdersButton = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mainboard_drawer_row, null, false);
            ((ImageView) workWithOrdersButton.findViewById(R.id.icon)).setImageResource(R.drawable.work_with_orders);
            mWorkWithOrdersButton = ((TextView) workWithOrdersButton.findViewById(R.id.title));
            updateWorkWithOrdersButton();
            listView.addFooterView(workWithOrdersButton, null, false);

            workWithOrdersButton.setOnClickListener(v -> {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                // Pressing the footer records the finishing event and starts an export, but only
                // while the main database is open and OrderFinishingHelper does not report the
                // button as disabled. Then the label is refreshed.
                if (MainDbProvider.isOpened() && !OrderFinishingHelper.isButtonDisabled()) {
                    OrderFinishingHelper.saveOrdersFinishingEvent();
                    doExport();
                    updateWorkWithOrdersButton();
                }
            });
        }
        navigationPanel.addView(listView);
    }

    /**
     * Does nothing until the footer exists and the database is open.
     */
    private void updateWorkWithOrdersButton() {
        if (mWorkWithOrdersButton != null && MainDbProvider.isOpened()) {
            // When orders cannot be taken the label offers to resume, otherwise it offers to
            // finish. The text turns grey while OrderFinishingHelper reports the button as
            // disabled.
            final boolean isBtnFinishOrdering =  !OrderFinishingHelper.canTakeOrders();
            mWorkWithOrdersButton.setText(isBtnFinishOrdering ? R.string.label_main_menu_resume_work_with_orders : R.string.label_main_menu_finish_working_with_orders);
            mWorkWithOrdersButton.setTextColor(getResources().getColor(OrderFinishingHelper.isButtonDisabled() ? R.color.text_color_grey : R.color._color_black_950));
        }
    }

    @Override
    protected void onCreateActivity(final Bundle savedInstanceState) {
        View activityContent = LayoutInflater.from(this).inflate(R.layout.act_main_board, null);

        // The time-sync workers are scheduled only on a fresh creation, on API 21 or later, and
        // when both TIMING_ANALYSIS and TRUE_TIME_SERVICE are on.
        if (UserPrefs.getObj().TIMING_ANALYSIS.get() && UserPrefs.getObj().TRUE_TIME_SERVICE.get() && Build.VERSION.SDK_INT >= 21 && savedInstanceState == null) {
            startTrueTimeService();
        }

        ((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(activityContent);

        // SalesWorks mode gets the drawer controller, restored from the bundle. Other modes get a
        // toolbar logo and lose the navigation icon.
        if (mIsSalesWorks) {
            mMainMenuController = new MainMenuController(this, savedInstanceState);
        } else {
            setToolbarLogo();
            mActivityToolbar.setNavigationIcon(null);
        }

        // Rebuilds the visit state saved before recreation and attaches this activity again as its
        // StartVisitHelper.
        if (savedInstanceState != null && savedInstanceState.getBoolean("BUNDLE_IS_VISIT_PREFS_SAVED", false)) {
            mVisitPrefs = new VisitPrefs(this, savedInstanceState);
            mVisitPrefs.setStartVisitHelper(this);
        }
        mGamificationChecker = new GamificationChecker(this, this);

        // A sync requested by intent wins over the start report. The start report opens only if it
        // has not been shown yet, a start report exists, and no main-board report exists. On
        // recreation mIsReportLoad comes from the bundle, so a report already opened is not opened
        // again.
        boolean startSynchronization = savedInstanceState == null && (getIntent().getBooleanExtra(START_SYNCHRONIZATION_ACTIVITY, false));
        mIsReportLoad = savedInstanceState != null ? savedInstanceState.getBoolean(IS_REPORT_LOAD) : mIsReportLoad;
        if (startSynchronization) {
            startSynchronizationActivity();
        } else if (mIsReportLoad && DbReport.hasReportForActivity(EReportActivity.act_MainBoard_Start.getActValue())
                && !DbReport.hasReportForActivity(EReportActivity.act_MainBoard_Report.getActValue())) {
            loadReport();
        }

        // Passing whether this is a fresh creation means the gamification start check runs only
        // the first time. A recreated activity only restores dialog state.
        startMainBoard(savedInstanceState == null);

        // A recreated activity shows the exit dialog again if it was open and rechecks Play
        // services only if that dialog was open. A fresh creation always checks Play services.
        if (savedInstanceState != null) {
            mIsExitDialogShowing = savedInstanceState.getBoolean(IS_EXIT_DIALOG_SHOWING);
            if (mIsExitDialogShowing) {
                showExitDialog();
            }
            if (savedInstanceState.getBoolean(IS_PLAY_SERVICES_DIALOG_SHOWING)) {
                checkPlayServices();
            }
        } else {
            checkPlayServices();
        }
        // On a fresh creation with GPS enabled, unfinished coordinate requests are restored on a
        // background thread.
        if (savedInstanceState == null && UserPrefs.getObj().USE_GPS.get()){
            CoordinatesService.performOnBackgroundThread(() -> {
                MobileCoordinatesLogic mobileCoordinatesLogic = new MobileCoordinatesLogic();
                mobileCoordinatesLogic.restoreUnfinishedRequests();
            });

        }
        // Registers the ViewModel callbacks that end a queue export, import or sync-mode choice.
        initActivityCallBack();
        Logger.log(Event.Mainboard, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.Mainboard, Activity.Open);

        // The connectivity receiver and the image recognition data sync run only in SalesWorks
        // mode, matching the unregister in onStop.
        if (mIsSalesWorks) {
            registerConnectionReceiver();
            new ImageRecognitionHelper().syncIrData(this);
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_main_board;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Non-SalesWorks modes clear MainboardController's items and rebuild the tiles, so their
        // visibility and badges are recomputed on each return. SalesWorks mode instead arms the
        // idle auto-import timer, which onPause stops.
        if (!mIsSalesWorks) {
            MainboardController.removeItems();
            setBoardItems();
            createBoard();
        } else {
            initSyncAutoImport();
        }
    }

    @Override
    protected void onPause() {
        // Dismisses any attention dialog that checkUnfinishedActions opened before the activity
        // leaves the foreground.
        if (dialogAttentionRepair != null) {
            dialogAttentionRepair.dismiss();
        }
        if (dialogAttentionRelocation != null) {
            dialogAttentionRelocation.dismiss();
        }
        if (dialogAttentionTask != null) {
            dialogAttentionTask.dismiss();
        }
        if (dialogAttentionVanWarehouse != null) {
            dialogAttentionVanWarehouse.dismiss();
        }
        if (mIsSalesWorks) {
            stopSyncAutoImport();
        }
        super.onPause();
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    /**
     * The mode is read once, when the activity is created. A blocked export or a finished import
     * restarts the services that doExport stopped, and every outcome unlocks the orientation that
     * doExport locked. A finished import also refreshes the menu.
     */
    private void initActivityCallBack() {
        final MobileModuleMode mmMode = Preferences.getObj().getMMMode();
        new ViewModelProvider(this).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class).onBlockedAction(this, event -> {
            CoreApplication.getApplication().startServices(mmMode.ordinal());
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        });
        new ViewModelProvider(this).get(QueueImportDialogCallBackViewModel.class).onImportDoneAction(this, event -> {
            CoreApplication.getApplication().startServices(mmMode.ordinal());
            updateMainMenu();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        });
        new ViewModelProvider(this).get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class).onDismissAction(this, event -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER));
    }

    private boolean checkPlayServices() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Returns true only when Play services report SUCCESS. A user-resolvable error shows
        // Google's error dialog with PLAY_SERVICES_RESOLUTION_REQUEST and sets the showing flag,
        // which the cancel listener clears. Other errors return false without showing anything.
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST, dialog -> mIsPSDialogShowing = false
                ).show();
                mIsPSDialogShowing = true;
            }
            return false;
        }
        return true;
    }

    private void setToolbarLogo() {
        // A toolbar icon stored through DbImageLoader takes precedence over the bundled small
        // logo.
        if (isCustomLogoExists()) {
            setCustomToolbarLogo();
        } else {
            setStandardToolbarLogo();
        }
    }

    private boolean isCustomLogoExists() {
        return DbImageLoader.isFileExistsByType(DbImageLoader.TOOLBAR_ICON_TYPE);
    }

    private void setCustomToolbarLogo() {
        mActivityToolbar.setLogo(DbImageLoader.getDrawableByType(DbImageLoader.TOOLBAR_ICON_TYPE, getResources()));
    }

    private void setStandardToolbarLogo() {
        mActivityToolbar.setLogo(R.drawable.c__ic_logo_small);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The title read before super.onPostCreate is set again afterwards in SalesWorks mode, so
        // anything super sets during the call is replaced there.
        CharSequence lastTitle = mActivityToolbar.getTitle();
        super.onPostCreate(savedInstanceState);
        if (mIsSalesWorks) {
            setTitle(lastTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A show-as-action value of 0 keeps both entries in the overflow menu.
        MenuItemCompat.setShowAsAction(menu.add(0, ACTION_BAR_SETTINGS, 0, R.string.label_main_menu_settings), 0);
        MenuItemCompat.setShowAsAction(menu.add(0, ACTION_BAR_ABOUT, 0, R.string.label_about_title), 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ACTION_BAR_SETTINGS:
                Intent intent = new Intent(this, SettingsBoardActivity.class);
                startActivity(intent);
                return true;
            case ACTION_BAR_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller's drawer state and the visit state are saved only when they exist. The
        // three flags are always written so onCreateActivity can read them back.
        if (mMainMenuController != null) {
            mMainMenuController.onSaveInstanceState(outState);
        }
        outState.putBoolean(IS_REPORT_LOAD, mIsReportLoad);
        outState.putBoolean(IS_PLAY_SERVICES_DIALOG_SHOWING, mIsPSDialogShowing);
        outState.putBoolean(IS_EXIT_DIALOG_SHOWING, mIsExitDialogShowing);
        if (mVisitPrefs != null) {
            mVisitPrefs.saveState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved visit triggers the forced synchronization check on any request code, with
        // doExport as its export step.
        if (resultCode == OutletInfoFragment.RESULT_CODE_SAVE_VISIT) {
            ForceSynchronizationHelper.checkAndStartSynchronizationOnetime(this, this::doExport);
        }
        // Runs after every result, so finished queue-sync downloads get their import dialog no
        // matter which screen returned.
        checkNRunImport();
        switch (requestCode) {
            case REQUEST_SYNC_CODE:
                // After sync, SalesWorks mode refreshes the drawer and, with GPS on, restores
                // unfinished coordinate requests. Other modes show the repair and relocation
                // request notifications.
                if (mIsSalesWorks) {
                    mMainMenuController.update();
                    if (UserPrefs.getObj().USE_GPS.get()){
                        CoordinatesService.performOnBackgroundThread(() -> {
                            MobileCoordinatesLogic mobileCoordinatesLogic = new MobileCoordinatesLogic();
                            mobileCoordinatesLogic.restoreUnfinishedRequests();
                        });
                    }
                } else {
                    RequestUtils.showRepairRequestNotification();
                    RequestUtils.showRelocationRequestNotification();
                }
                break;
            case PLAY_SERVICES_RESOLUTION_REQUEST:
                // After a Play services resolution, the Firebase instance token is fetched. A
                // non-empty token is stored and marked as not yet synced; failures and empty
                // tokens are ignored.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    if (task.getResult() != null) {
                        String token = task.getResult().getToken();
                        if (!TextUtils.isEmpty(token)) {
                            SharedPrefsHlpr.putString("S_FIREBASE_TOKEN", token);
                            SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", false);
                        }
                    }
                });
                break;
            case VISIT_REQUEST:
                // A returning visit always releases the BLE service and drops the visit state.
                if (mVisitPrefs != null) {
                    mVisitPrefs.unbindBLEService();
                    cleanVisitPrefs();
                }
                // The GPS request is restored only for a successful visit with GPS on, a positive
                // start timeout and end-coordinate enforcement set.
                if (resultCode == RESULT_OK && UserPrefs.getObj().USE_GPS.get() &&
                        UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0 &&
                        UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0) {
                    // The visit id is null when no intent or extras came back. With extras but no
                    // saved id, getLong yields 0.
                    Long visitIdResult = data != null && data.getExtras() != null ? Long.valueOf(data.getExtras().getLong("EXTRAS_SAVED_VISIT_ID_RESULT")) : null;
                    MobileCoordinatesLogic.restoreGpsRequest(this, visitIdResult);
                }
                break;
            case VisitPrefs.ENABLE_BT_REQUEST_CODE:
                if (mVisitPrefs != null) {
                    // Scanning starts only if the user turned Bluetooth on, but GPS validation and
                    // visit setup continue either way.
                    if (resultCode == RESULT_OK) {
                        mVisitPrefs.startBLEScan();
                    }
                    mVisitPrefs.validateGPSAndInitVisit();
                }
                break;
            case MainBoardActivity.REPAIR_REQUEST_CODE:
                // Both request screens refresh their notification only on RESULT_OK and when
                // RequestUtils reports a pending notification.
                if (resultCode == RESULT_OK && RequestUtils.existsRepairNotification()) {
                    RequestUtils.showRepairRequestNotification();
                }
                break;
            case MainBoardActivity.RELOCATION_REQUEST_CODE:
                if (resultCode == RESULT_OK && RequestUtils.existsRelocationNotification()) {
                    RequestUtils.showRelocationRequestNotification();
                }
                break;
            case GPSDisabledAlert.ENABLE_GPS_REQUEST_CODE:
                if (mVisitPrefs != null) {
                    // Coordinates and GPS start only if the user actually enabled the provider;
                    // initVisit runs in both cases.
                    if (CoordinatesUtils.isProviderEnabled()) {
                        long visitId = mVisitPrefs.getBizModel().getVisit().getOlCardId();
                        mVisitPrefs.initCoordinates(visitId);
                        mVisitPrefs.runGPS(visitId);
                    }
                    mVisitPrefs.initVisit();
                }
                break;
            case REPORT_ACTIVITY_REQUEST_CODE:
                // Stops the start report from being opened again by a later recreation.
                mIsReportLoad = false;
                break;
            default:
                break;
        }
    }

    /**
     * Requires mVisitPrefs with a loaded visit model. Route and outlet ids come from the recovered
     * visit, the visit mode extra is 3, and the result returns as VISIT_REQUEST.
     */
    @Override
    public void startVisitActivity() {
        Intent intent = new Intent(this, TargetActivity.class);
        intent.putExtra("KEY_ROUTE_ID", mVisitPrefs.getBizModel().getVisit().getRouteId());
        intent.putExtra("KEY_OUTLET_ID", mVisitPrefs.getBizModel().getVisit().getOutletId());
        intent.putExtra("KEY_VISIT_MODE", 3);
        startActivityForResult(intent, VISIT_REQUEST);
    }

    @Override
    public void cleanVisitPrefs() {
        mVisitPrefs = null;
    }

    public void checkNRunImport() {
        // The no-argument form passes true for finishQueue and is the one used after activity
        // results.
        checkNRunImport(true);
    }

    public void checkNRunImport(boolean finishQueue) {
        // Looking the dialog up by tag first keeps repeated calls from stacking a second import
        // dialog.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("importing.QueueSyncImportDialog");
        if (fragment == null) {
            String activeDbName = MainDbProvider.getActiveDbName();
            // The import dialog opens only when the queue-sync record for the active database has
            // at least one done task.
            if (DbQueueSync.getSyncData(this, activeDbName).mDoneTask > 0) {
                QueueSyncImportDialog
                        .getInstance(activeDbName, finishQueue)
                        .show(getSupportFragmentManager(), "importing.QueueSyncImportDialog");
            }
        }
    }

    /**
     * Locks the orientation and stops background services for the current mode before the export
     * dialog appears. initActivityCallBack's handlers restart services and unlock the orientation
     * when the export, import or mode dialog ends.
     */
    private void doExport() {
        final String activeDbName = MainDbProvider.getActiveDbName();
        final int activityInfoScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        setRequestedOrientation(activityInfoScreenOrientation);

        final MobileModuleMode mode = Preferences.getObj().getMMMode();
        CoreApplication.getApplication().stopServices(mode.ordinal());

        QueueSyncExportDialog
                .getInstance(activeDbName, false, false, getSyncFlags(activeDbName, mode))
                .show(getSupportFragmentManager(), "QueueSyncExportDialog");
    }

    private int getSyncFlags(String dbName, MobileModuleMode mode) {
        // Combines the mode with the full-sync decision for this database and the settings for
        // history, sell-outs and image download and upload into one flag value for the export
        // dialog.
        return SyncSettingsUtils.getFlags(mode, SyncSettingsUtils.doFullSync(dbName),
                SyncSettingsUtils.getToDownloadHistory(), SyncSettingsUtils.getToDownloadSalouts(),
                SyncSettingsUtils.getToDownloadImages(), SyncSettingsUtils.getToUploadImages());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // In SalesWorks mode every touch restarts the idle countdown, so auto-import fires only
        // after the set idle time.
        if (mIsSalesWorks && mIdleSyncTimer != null) {
            mIdleSyncTimer.resetTimer();
        }
    }

    private void initSyncAutoImport() {
        // The interval is in seconds, and zero or less disables automatic import. For example, 300
        // becomes 300000 ms for the first idle check.
        int interval = UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get();

        if (interval > 0) {
            // The timer is created once and then only reset. Its callback tries an import without
            // finishing the queue and re-arms itself with 10 seconds.
            if (mIdleSyncTimer == null) {
                mIdleSyncTimer = new TimeoutTracker(TimeUnit.SECONDS.toMillis(interval),
                        () -> {
                            checkNRunImport(false);
                            int secondsAfterDialogClosed = 10;
                            mIdleSyncTimer.resetTimer(TimeUnit.SECONDS.toMillis(secondsAfterDialogClosed));
                        });
            }

            mIdleSyncTimer.resetTimer();
        }
    }

    private void stopSyncAutoImport() {
        if (mIdleSyncTimer != null) {
            // Only removes pending callbacks; the timer object is kept so the next onResume can
            // reset it.
            mIdleSyncTimer.removeCallbacks();
        }
    }

    @Override
    public void checkUnfinishedActions() {
        // && binds before ||, so the unfinished-visit prompt is checked only when no visit state
        // is held. If the visit, outlet or outlet-request recoverer takes action, the remaining
        // checks and the broadcast are skipped.
        if (mVisitPrefs == null && BizVisitRecover.checkUnfinishedAndShowPrompt(this)
                || OutletRecoverer.actionIfUnfinishedExisting(this)
                || OutletRequestRecoverer.actionIfUnfinishedExists(this)) {
            return;
        }
        // SalesWorks mode checks only for an unfinished van warehouse. Other modes open at most
        // one dialog, in priority order: repairs, then relocation, then tasks.
        if (mIsSalesWorks) {
            if (DbUnfinishedData.hasUnfinishedVanWarehouse()) {
                showUnfinishedVanWarehouseDialog();
            }
        } else {
            if (DbRequestRepairs.isUnfinishedRequestRepairs()) {
                showUnfinishedRequestRepairsDialog();
            } else if (DbRequestRelocation.isUnfinishedRelocationRequests()) {
                showUnfinishedRelocationRequestsDialog();
            } else if (DbUnfinishedData.hasUnfinishedTask()) {
                showUnfinishedTaskDialog();
            }
        }
        // These recoverers and the ON_MBOARD_ENTER broadcast run whenever no earlier recoverer
        // returned early, even if an attention dialog was just shown.
        DailyPlansRecoverer.actionIfUnfinishedExisting(this);
        QuestForMerchRecoverer.actionIfUnfinishedExisting(this);
        Intent intent = new Intent();
        intent.setAction("ON_MBOARD_ENTER");
        sendBroadcast(intent);
    }

    @Override
    protected boolean onBackPress() {

        // In SalesWorks mode, an open task details fragment is first told to navigate back.
        Fragment fragmentDetail = getSupportFragmentManager().findFragmentByTag("AllTasksActivity.FM_FRG_DETAIL_TAG");
        if (mIsSalesWorks && fragmentDetail instanceof TaskDetailsFragment) {
            ((TaskDetailsFragment) fragmentDetail).onTaskDetailsNavigationBack();
        }

        Fragment dashboardFragment = getSupportFragmentManager().findFragmentByTag(EMainBoard.DASHBOARD.getDetailName());
        // A TasksDictionaryFragment on the dashboard can refuse the back press; any other
        // fragment, or none, allows it.
        boolean allowToFinish = !(dashboardFragment instanceof TasksDictionaryFragment) || ((TasksDictionaryFragment) dashboardFragment).onBackPressed();
        if (allowToFinish) {
            // Exiting also needs the drawer controller's consent in SalesWorks mode. B_MARS_MODE
            // asks for confirmation, and other modes exit at once.
            if (allowToExit()) {
                if (Preferences.getObj().B_MARS_MODE.get()) {
                    showExitDialog();
                } else {
                    exit();
                }
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        if (mIsSalesWorks) {
            // Unregisters the receiver that onStart registered in the same mode.
            unregisterReceiver(mConnectionReceiver);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the BLE service if a visit state is still held when the activity is destroyed.
        if (mVisitPrefs != null) {
            mVisitPrefs.unbindBLEService();
        }
        super.onDestroy();
    }

    private void showExitDialog() {
        // Any dismissal clears the showing flag, so only a dialog that is still open is restored
        // after recreation.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.label_main_exit_dialog)
                .setPositiveButton(R.string.label_main_exit_dialog_yes, (dialogInterface, which) -> exit())
                .setNegativeButton(R.string.label_main_exit_dialog_no, null)
                .setOnDismissListener(dialogInterface -> mIsExitDialogShowing = false)
                .create();
        // Touching outside the dialog does not close it; only a button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mIsExitDialogShowing = true;
    }

    private boolean allowToExit() {
        // Non-SalesWorks modes may always exit; SalesWorks mode defers to the drawer controller.
        return !mIsSalesWorks || mMainMenuController.allowToExit();
    }

    private void showUnfinishedRequestRepairsDialog() {
        // The request code given to each attention dialog identifies which kind of unfinished work
        // it reports.
        dialogAttentionRepair = RequestAttentionDialogFragment.newInstance(REPAIR_REQUEST_CODE);
        dialogAttentionRepair.show(getSupportFragmentManager(), DIALOG_REPAIR_TAG);
    }

    private void showUnfinishedRelocationRequestsDialog() {
        dialogAttentionRelocation = RequestAttentionDialogFragment.newInstance(RELOCATION_REQUEST_CODE);
        dialogAttentionRelocation.show(getSupportFragmentManager(), DIALOG_RElOCATION_TAG);
    }

    private void showUnfinishedTaskDialog() {
        dialogAttentionTask = RequestAttentionDialogFragment.newInstance(TASK_CODE);
        dialogAttentionTask.show(getSupportFragmentManager(), DIALOG_TASK_TAG);
    }

    private void showUnfinishedVanWarehouseDialog() {
        dialogAttentionVanWarehouse = RequestAttentionDialogFragment.newInstance(VAN_WAREHOUSE_CODE);
        dialogAttentionVanWarehouse.show(getSupportFragmentManager(), DIALOG_VAN_WAREHOUSE_TAG);
    }

    private void exit() {
        // Services are stopped for the active database's mode before that database is closed and
        // the activity finishes. The periodic time-sync work is then cancelled by its tag.
        DbDescr dbList = SettingsDb.getDbList().getActive();
        CoreApplication.getApplication().stopServices(dbList.MMMode);

        MainDbProvider.closeActiveDb();
        finish();

        WorkManager.getInstance(this).cancelAllWorkByTag("TRUE_TIME_PERIODIC_WORKER.TAG");
        Logger.log(Event.Mainboard, Activity.Back);
    }

    private void startMainBoard(boolean checkVisitUnfinished) {
        // Device info and tax numbers are refreshed, and the visit working set is cleared, each
        // time the board starts, before any unfinished check.
        DeviceInfoHelper.updateDeviceInfo(this);
        TAXNumbersMonitor.checkForNewNumbers(this);
        boolean gamificationChecking = GamificationChecker.isGamificationEnabled();

        BizVisitRecover.cleanWorkingSet();
        // The gamification start check runs only on a fresh creation with gamification enabled.
        // Otherwise the dialog state is restored, and unfinished actions are checked only if no
        // gamification dialog is showing.
        if (gamificationChecking && checkVisitUnfinished) {
            mGamificationChecker.verifyStartGamification(this);
        } else {
            mGamificationChecker.checkDialogsState(this);
            if (!mGamificationChecker.isDialogVisible()) {
                checkUnfinishedActions();
            }
        }
    }

    private void createBoard() {
        GridView mGridBoard = findViewById(R.id.act_main_board_button_grid_view);
        // The adapter gets both the built-in tiles, in display order, and MainboardController's
        // items.
        final GridButtonAdapter adapter = new GridButtonAdapter(this, getBoardItems(), MainboardController.getItems());
        mGridBoard.setAdapter(adapter);
        // MainboardController wraps the default listener, which calls the tapped tile's onClick
        // with this activity as the context.
        final AdapterView.OnItemClickListener listener = MainboardController
                .getListener((adapterView, view, i, l) -> adapter.getItem(i).onClick(MainBoardActivity.this)); //see in MainboardController
        mGridBoard.setOnItemClickListener((adapterView, view, i, l) -> {
            IIconButton iconButton = adapter.getItem(i);
            // Taps on the synchronization tile bypass MainboardController's listener and call the
            // tile directly. compareTo equal to 0 means the UUIDs match.
            if (iconButton.getId().compareTo(syncButtonId) == 0) {
                iconButton.onClick(MainBoardActivity.this);
            } else {
                listener.onItemClick(adapterView, view, i, l); //see in MainboardController
            }
        });
    }

    private void loadReport() {
        Intent reportIntent = new Intent(this, ReportActivity.class);
        // Forces a single report view for the main-board start activity value; the result comes
        // back as REPORT_ACTIVITY_REQUEST_CODE.
        reportIntent.putExtra("ReportActivity.FORCE_OPEN_SINGLE_REPORT", true);
        reportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_MainBoard_Start.getValue());
        setResult(RESULT_OK);
        startActivityForResult(reportIntent, REPORT_ACTIVITY_REQUEST_CODE);
        // Cleared at launch rather than on return, so a recreation before the report closes does
        // not open it again.
        mIsReportLoad = false;
    }

    private void startSynchronizationActivity() {
        startActivityForResult(SyncActivity.getSyncActivityIntent(MainBoardActivity.this), REQUEST_SYNC_CODE);
    }

    private void registerConnectionReceiver() {
        // The receiver listens for connectivity change broadcasts while the activity is started.
        registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void startTrueTimeService() {
        // The periodic worker runs hourly with a 10-minute flex window. It carries the tag that
        // exit cancels.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(TrueTimeWorker.class, 1, TimeUnit.HOURS, 10, TimeUnit.MINUTES).addTag("TRUE_TIME_PERIODIC_WORKER.TAG").build();
        final OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(TrueTimeWorker.class).addTag("TRUE_TIME_SINGLE_WORKER.TAG").build();

        // REPLACE makes each new one-time run supersede a pending one. KEEP leaves an already
        // scheduled periodic job untouched, so re-creating the board does not restart its timer.
        WorkManager.getInstance(this)
                .beginUniqueWork("UNIQUE_NAME_FOR_TRUE_TIME_SINGLE", ExistingWorkPolicy.REPLACE, oneTimeWorkRequest)
                .enqueue();
        WorkManager.getInstance(this)
                .enqueueUniquePeriodicWork("UNIQUE_NAME_FOR_TRUE_TIME_TIMER_REPEAT", ExistingPeriodicWorkPolicy.KEEP, request);

        // Both observers only log work status under TAG, and they are tied to this activity's
        // lifecycle.
        WorkManager
                .getInstance(this)
                .getWorkInfosByTagLiveData("TRUE_TIME_SINGLE_WORKER.TAG")
                .observe(this, workInfoList -> Log.d(TAG, workInfoList.toString()));

        WorkManager
                .getInstance(this)
                .getWorkInfoByIdLiveData(request.getId())
                .observe(this, workInfo -> Log.d(TAG, workInfo.toString()));
    }
}
