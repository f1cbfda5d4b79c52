/*
 * Builds the main-board navigation menu, tracks which entry is selected and its badge counts, and
 * swaps the content fragment when an entry is chosen. The constructor derives the working-day
 * flags from preferences, or restores them from saved state. It then builds the item list, creates
 * the adapter (which reads back through this controller) and picks a starting entry.
 * setSelectedPosition dispatches on the item id: some entries only launch an activity or helper
 * and leave the selection alone, while the rest mark themselves selected, set the drawer lock and
 * call replaceFragment, which reuses detached fragments by tag. update() re-derives the flags and
 * rebuilds the items, and onSaveInstanceState stores exactly what the constructor reads back.
 */
package com.solroren.sw.SWE.main_board;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.directory.DirectoriesBoardFragment;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.SWE.image_recognition.trax.TraxHelper;
import com.solroren.sw.SWE.information.InformationListFragment;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.SWE.informational_catalogs.InfoCatalogFragment;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.print.cr.CashRegisterFragment;
import com.solroren.sw.SWE.routes.RouteContainerFragment;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWE.telegram.TelegramHelper;
import com.solroren.sw.SWE.territory.TerritoryFragment;
import com.solroren.sw.SWE.unloadxml.UnloadXmlFragment;
import com.solroren.sw.SWE.van_selling.VanSelling;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.general.presentations.presentation.PresentationsFragment;
import com.solroren.sw.general.promo.PromoDictionaryFragment;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.ContentDeliveryInfoActivity;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.login.DatabaseConsistencyChecker;
import com.solroren.sw.module.questionnaire.quest_for_merch.QuestionnairesForMerchFragment;
import com.solroren.sw.module.reports.ReportsFragment;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.plugin.tracking.impl.TimeTrackFragment;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MainMenuController {
    /**
     * Keys under which onSaveInstanceState writes the flags, selection and badge map, and under
     * which the constructor restores them.
     */
    private static final String USE_WORKING_DAY = "USE_WORKING_DAY";
    private static final String NEED_TO_DISABLE = "NEED_TO_DISABLE";
    private static final String SELECTED_POSITION = "SELECTED_POSITION";
    private static final String BADGE_COUNT_MAP = "BADGE_COUNT_MAP";
    /**
     * The home position: allowToExit treats any other selected index as "not home yet".
     */
    private static final int INDEX_FIRST_ELEMENT = 0;

    /**
     * Host activity for dialogs, fragments and the drawer lock; the main and visits branches also
     * cast it to MainBoardActivity, so those entries require that runtime type.
     */
    private ToolbarActivity mContext;
    private NavigationMenuAdapter mNavigationMenuAdapter;

    /**
     * True when the tracking mode is anything but NoDayTracking and the user profile has a work
     * day; this decides whether a working-day entry is built at all.
     */
    private boolean mUseWorkingDay;
    /**
     * True when the working day is used, the mode requires time (or time and location) and the
     * profile screen details are not enabled. When set, the working-day entry is placed first and
     * the information screen is not auto-opened.
     */
    private boolean mNeedToDisable;

    /**
     * Badge counts keyed by menu item id; only the tasks id is ever written here, and the tasks
     * item's hasBadge reads it back.
     */
    private HashMap<Integer, Integer> mBadgeCountMap;

    /**
     * Ordered menu entries; getPositionByTag and changePositionWorkedDayInMenu index into this
     * list, and update() replaces it with a freshly built one rather than editing it.
     */
    private ArrayList<NavigationMenuAdapter.NavItem> mNavigationMenuItems;

    /**
     * One shared argument bundle, handed to every fragment that replaceFragment creates; only the
     * reports and main-board report paths clear and refill it, so other new fragments get whatever
     * it last held.
     */
    private Bundle mBundle;

    /**
     * Implemented by content fragments that need a callback before replaceFragment detaches them
     * from the frame.
     */
    public interface Detachable {
        void detach();
    }

    /**
     * Order matters: the flags must be known before createNavigationMenuItems because they decide
     * the head entries, and the badge map must exist before updateBadgeCount writes into it.
     */
    MainMenuController(ToolbarActivity context, Bundle savedInstanceState) {
        mBundle = new Bundle();
        mBadgeCountMap = new HashMap<>();
        mContext = context;
        if (savedInstanceState == null) {
            recalculate();
        } else {
            mUseWorkingDay = savedInstanceState.getBoolean(USE_WORKING_DAY);
            mNeedToDisable = savedInstanceState.getBoolean(NEED_TO_DISABLE);
            // The restored map replaces the empty one created above, so the tasks count put by
            // updateBadgeCount below lands in the restored map.
            mBadgeCountMap = (HashMap<Integer, Integer>) savedInstanceState.getSerializable(BADGE_COUNT_MAP);
        }
        // Items must exist before the adapter is built and before getPositionByTag is used below.
        mNavigationMenuItems = createNavigationMenuItems();
        mNavigationMenuAdapter = new NavigationMenuAdapter(mContext, this);
        // Refreshes the tasks badge from the database even after a restore, so a stale saved count
        // is overwritten.
        updateBadgeCount();

        // A fresh start normally opens position 0, but opens the information list when it is in
        // the menu (position > 0 also excludes -1 for absent), the working day is not blocking,
        // and unviewed read-on-login items exist. Example: information at index 6 with 2 unviewed
        // items selects index 6.
        int dashboardPosition = 0;
        int informationPosition = getPositionByTag(EMainBoard.INFORMATION.getDetailName());
        if (savedInstanceState == null && informationPosition > 0
                && !mNeedToDisable && DbInformation.getUnViewedReadOnLoginInfoCount() > 0)
            dashboardPosition = informationPosition;
        if (savedInstanceState == null) {
            // actualizeData false skips the database consistency check for this first selection.
            setSelectedPosition(dashboardPosition, false);
        } else {
            // On a restore only the highlight is set and no transaction runs, since the
            // FragmentManager brings back the fragments that were attached when state was saved.
            mNavigationMenuAdapter.setSelectedPosition(savedInstanceState.getInt(SELECTED_POSITION));
        }

    }

    /**
     * The item list is not saved; the constructor rebuilds it from the restored flags, so the
     * saved selected index is only valid while the profile and preferences yield the same list.
     */
    void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(USE_WORKING_DAY, mUseWorkingDay);
        outState.putBoolean(NEED_TO_DISABLE, mNeedToDisable);
        outState.putInt(SELECTED_POSITION, mNavigationMenuAdapter.getSelectedPosition());
        outState.putSerializable(BADGE_COUNT_MAP, mBadgeCountMap);
    }

    /**
     * Back handling: from any other entry it jumps to index 0 and returns false; only when already
     * at index 0 does it return true. Index 0 is the working-day entry when mNeedToDisable is set,
     * otherwise the dashboard.
     */
    public boolean allowToExit() {
        boolean res = false;

        int currentPosition = mNavigationMenuAdapter.getSelectedPosition();

        if (currentPosition != INDEX_FIRST_ELEMENT) {
            setSelectedPosition(INDEX_FIRST_ELEMENT, false);
        } else {
            res = true;
        }

        return res;
    }

    /**
     * Re-derives the flags and tasks badge, then rebuilds the list. The adapter's selected index
     * is kept as is, so it refers to whichever entry now sits at that index.
     */
    public void update() {
        recalculate();
        mNavigationMenuItems = createNavigationMenuItems();
        mNavigationMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes only the tasks badge and redraws; the item list is not rebuilt.
     */
    public void updateBadgeCount() {
        mBadgeCountMap.put(R.id.mainboard_item_tasks, DbTaskStatusChange.getTasksNotificationCount());
        mNavigationMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Because the previous value is ANDed in, this can only turn mNeedToDisable off, never on. The
     * rest repeats the condition from recalculate without the work-day check.
     */
    void updateNeedToDisable() {
        mNeedToDisable = mNeedToDisable
                && (Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get() == GpsTrackingMode.RequireTime
                || Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get() == GpsTrackingMode.RequireTimeAndLocation) && !DbUserProfilesScreenDetails.isEnabled();
        // Once blocking ends, the list is reordered to match the layout createNavigationMenuItems
        // would build for the unblocked case.
        changePositionWorkedDayInMenu();
        mNavigationMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Applies only when the list still has the blocked order (working day at 0, dashboard at 1)
     * while the flags now ask for the unblocked order. After the swap the working-day entry sits
     * at 1, and the highlight is moved there; no fragment transaction runs.
     */
    private void changePositionWorkedDayInMenu() {
        if (mUseWorkingDay && !mNeedToDisable &&
                mNavigationMenuItems.get(0).getTag().equals(EMainBoard.WORKING_DAY.getDetailName()) &&
                mNavigationMenuItems.get(1).getTag().equals(EMainBoard.DASHBOARD.getDetailName())) {
            Collections.swap(mNavigationMenuItems, 1, 0);
            mNavigationMenuAdapter.setSelectedPosition(1);
        }
    }

    /**
     * Looks the entry up by tag and ignores unknown tags; selection by tag always goes through the
     * database consistency check.
     */
    public void setSelectedPosition(String tag) {
        int position = getPositionByTag(tag);
        if (position > -1)
            setSelectedPosition(position, true);
    }

    /**
     * Does nothing when actualizeData is true and the database is inconsistent, or when position
     * already equals the adapter's selection, so re-choosing the current entry never reloads it.
     * Entries that only launch something leave the selection unchanged, so choosing them again
     * repeats the launch.
     */
    public void setSelectedPosition(int position, boolean actualizeData) {
        int oldPosition = mNavigationMenuAdapter.getSelectedPosition();
        if (!actualizeData || DatabaseConsistencyChecker.isDbConsistent(mContext)) {
            if (position != oldPosition) {
                NavigationMenuAdapter.NavItem navItem = (NavigationMenuAdapter.NavItem) mNavigationMenuAdapter.getItem(position);
                int selectedId = navItem.getId();
                String navTag = navItem.getTag();
                switch (selectedId) {
                    case R.id.mainboard_item_bi_tool:
                        // Starts the helper with the configured URL; the menu shows this entry
                        // only when that URL is non-empty.
                        new BiToolHelper().startBiTool(mContext, Preferences.getObj().S_URL_BI_TOOL.get());
                        break;
                    case R.id.mainboard_item_daily_planning:
                        // A null launch intent means no package with that name is installed, so a
                        // toast is shown instead of starting anything.
                        PackageManager manager = mContext.getPackageManager();
                        Intent actualIntent = manager.getLaunchIntentForPackage("com.nitralabs.m1_mm");
                        if (actualIntent == null)
                            Toast.makeText(mContext, R.string.label_main_menu_daily_planning_install, Toast.LENGTH_SHORT).show();
                        else
                            mContext.startActivity(actualIntent);
                        break;
                    case R.id.mainboard_item_directories:
                        // Local product code preferences are reset only while the main database is
                        // open.
                        if (MainDbProvider.isOpened())
                            ProductCache.resetLocalCodesPreferences();
                        // The highlight is set and redrawn before the fragment swap so the drawer
                        // reflects the new entry at once.
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(true);
                        replaceFragment(navTag, DirectoriesBoardFragment.class);
                        break;
                    case R.id.mainboard_item_get_invoice_numbers:
                        // Queues the active database name on a new loader and starts it; the menu
                        // selection does not change.
                        TAXNumbersMonitor.TAXNumberLoader loader = new TAXNumbersMonitor.TAXNumberLoader();
                        loader.addToDbList(MainDbProvider.getActiveDbName());
                        loader.startTread(mContext);
                        break;
                    case R.id.mainboard_item_informational_catalogs:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(false);
                        replaceFragment(navTag, InfoCatalogFragment.class);
                        break;
                    case R.id.mainboard_item_main:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(true);

                        // If any report is configured for the main-board activity, a report screen
                        // is shown, otherwise the charts. Both paths then run the host's import
                        // check.
                        if (DbReport.hasReportForActivity(EReportActivity.act_MainBoard_Report.getActValue())) {
                            loadMainBoardReports(navTag);
                            ((MainBoardActivity) mContext).checkNRunImport();
                        } else {
                            replaceFragment(navTag, MainChartsFragment.class);
                            ((MainBoardActivity) mContext).checkNRunImport();
                        }
                        break;
                    case R.id.mainboard_item_presentations:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(false);
                        replaceFragment(navTag, PresentationsFragment.class);
                        break;
                    case R.id.mainboard_item_promo_dictionary:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(false);
                        replaceFragment(navTag, PromoDictionaryFragment.class);
                        break;
                    case R.id.mainboard_item_questionnaires_for_merchandisers:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(true);
                        replaceFragment(navTag, QuestionnairesForMerchFragment.class);
                        break;
                    case R.id.mainboard_item_reports:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(false);
                        // The flag is written into a cleared bundle, but it reaches the reports
                        // fragment only when a new instance is created; a detached one found by
                        // tag is reattached with its original arguments.
                        mBundle.clear();
                        mBundle.putBoolean("BUNDLE_MAINBOARD_REPORTS", false);
                        replaceFragment(navTag, ReportsFragment.class);
                        break;
                    case R.id.mainboard_item_tasks:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(true);
                        replaceFragment(navTag, TasksDictionaryFragment.class);
                        break;
                    case R.id.mainboard_item_trax:
                        // Launches through the helper without changing the selection or the drawer
                        // lock.
                        new TraxHelper().launchTraxFromMainBoard(mContext);
                        break;
                    case R.id.mainboard_item_telegram:
                        new TelegramHelper().launchTelegram(mContext);
                        break;
                    case R.id.mainboard_item_territory:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(false);
                        replaceFragment(navTag, TerritoryFragment.class);
                        break;
                    case R.id.mainboard_item_file_content_delivery:
                        // Opens a separate activity; the drawer is unlocked but the selection
                        // stays on the previous entry.
                        mContext.setDrawerLocked(false);
                        Intent intent = new Intent(mContext, ContentDeliveryInfoActivity.class);
                        mContext.startActivity(intent);
                        break;
                    case R.id.mainboard_item_upload_orders:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(true);
                        replaceFragment(navTag, UnloadXmlFragment.class);
                        break;
                    case R.id.mainboard_item_van_selling:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(false);
                        replaceFragment(navTag, VanSelling.class);
                        break;
                    case R.id.mainboard_item_visits:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(false);
                        // The visits screen also triggers the host's import check, like the main
                        // entry.
                        replaceFragment(navTag, RouteContainerFragment.class);
                        ((MainBoardActivity) mContext).checkNRunImport();
                        break;
                    case R.id.mainboard_item_work_with_ekka:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(false);
                        replaceFragment(navTag, CashRegisterFragment.class);
                        break;
                    case R.id.mainboard_item_working_day:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(true);
                        replaceFragment(navTag, TimeTrackFragment.class);
                        break;
                    case R.id.mainboard_item_information:
                        mNavigationMenuAdapter.setSelectedPosition(position);
                        mNavigationMenuAdapter.notifyDataSetChanged();
                        mContext.setDrawerLocked(false);
                        replaceFragment(navTag, InformationListFragment.class);
                        break;
                }
            }
        }
    }

    /**
     * Exactly one configured report is opened directly with its id, name and environment values;
     * zero or several reports open the list instead. Example: a list of 1 gives
     * MainReportViewFragment, a list of 0 or 3 gives MainReportsFragment with an empty bundle,
     * since mBundle is cleared first.
     */
    private void loadMainBoardReports(String navTag) {
        EReportActivity activity = EReportActivity.fromInt(EReportActivity.act_MainBoard_Report.getValue());
        List<ReportListModel> reportList = DbReport.getReportList(activity.getActValue());
        mBundle.clear();

        if (reportList.size() == 1) {
            int reportId = reportList.get(0).reportId;
            String reportName = reportList.get(0).reportName;
            ContentValues contentValues = new ContentValues();
            HashSet<EReportActivity> activitySet = new HashSet<>();
            activitySet.add(activity);
            // Fills contentValues with the environment values for the main-board report activity.
            Reports.getReportEnvironment(contentValues, activitySet);
            // When no environment values came back, both route keys are set to 1 so the report
            // still receives them.
            if (contentValues.size() == 0) {
                contentValues.put("RouteIdStr", 1);
                contentValues.put("RouteId", 1);
            }
            mBundle.putInt("ReportViewActivity.REPORT_ID", reportId);
            mBundle.putString("ReportViewActivity.REPORT_NAME", reportName);
            mBundle.putParcelable("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", contentValues);
            replaceFragment(navTag, MainReportViewFragment.class);
        } else {
            replaceFragment(navTag, MainReportsFragment.class);
        }
    }

    public NavigationMenuAdapter getNavigationMenuAdapter() {
        return mNavigationMenuAdapter;
    }

    /**
     * Returns the live list itself, not a copy; update() swaps in a new list, so a reference kept
     * by a caller can become stale.
     */
    public List<NavigationMenuAdapter.NavItem> getNavigationMenuItems() {
        return mNavigationMenuItems;
    }

    public boolean isNeedToDisable() {
        return mNeedToDisable;
    }

    /**
     * Returns the live map, so counts written later by updateBadgeCount are seen through it.
     */
    public Map<Integer, Integer> getBadgeCountMap() {
        return mBadgeCountMap;
    }

    /**
     * Linear search for the first entry whose tag equals the argument; returns -1 when no entry
     * matches.
     */
    public int getPositionByTag(String tag) {
        int resultPos = -1;
        for (int i = 0; i < mNavigationMenuItems.size(); i++) {
            if (mNavigationMenuItems.get(i).getTag().equals(tag)) {
                resultPos = i;
                break;
            }
        }
        return resultPos;
    }

    /**
     * Example: mode RequireTime with a work day and details not enabled gives both flags true.
     * Mode RequireTimeAndLocation with details enabled gives use true and disable false. Mode
     * NoDayTracking gives both false.
     */
    private void recalculate() {
        mUseWorkingDay = Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get() != GpsTrackingMode.NoDayTracking
                && DbUserProfilesScreenDetails.hasWorkDay();
        mNeedToDisable = mUseWorkingDay
                && (Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get() == GpsTrackingMode.RequireTime
                || Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get() == GpsTrackingMode.RequireTimeAndLocation) && !DbUserProfilesScreenDetails.isEnabled();

        // Stores the current tasks notification count under the tasks item id, which hasBadge
        // reads.
        mBadgeCountMap.put(R.id.mainboard_item_tasks, DbTaskStatusChange.getTasksNotificationCount());
    }

    /**
     * The menu order is the order of the checks below. After one or two head entries chosen by the
     * flags, each profile entry is added only when the profile screen-details list contains its
     * detail name, and for some entries only when a preference also allows it.
     */
    private ArrayList<NavigationMenuAdapter.NavItem> createNavigationMenuItems() {
        ArrayList<NavigationMenuAdapter.NavItem> navigationMenuItems = new ArrayList<>();

        // Three head layouts: blocked puts the working day before the dashboard, unblocked puts
        // the dashboard first, and no working day leaves the dashboard alone.
        if (mUseWorkingDay && mNeedToDisable) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_working_day,
                    R.string.r_label_working_day,
                    R.drawable.r__ic_btn_workday,
                    EMainBoard.WORKING_DAY.getDetailName()));
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_main,
                    R.string.label_main_menu_main,
                    R.drawable._ic_reports_header,
                    EMainBoard.DASHBOARD.getDetailName()));
        } else if (mUseWorkingDay && !mNeedToDisable) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_main,
                    R.string.label_main_menu_main,
                    R.drawable._ic_reports_header,
                    EMainBoard.DASHBOARD.getDetailName()));
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_working_day,
                    R.string.r_label_working_day,
                    R.drawable.r__ic_btn_workday,
                    EMainBoard.WORKING_DAY.getDetailName()));
        } else {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_main,
                    R.string.label_main_menu_main,
                    R.drawable._ic_reports_header,
                    EMainBoard.DASHBOARD.getDetailName()));
        }

        // Profile screen details read from the database; each entry below checks membership in
        // this list by its detail name.
        List<String> screenDetailsList = DbUserProfilesScreenDetails.getProfilesDetailsList();

        if (screenDetailsList.contains(EMainBoard.VISITS.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_visits,
                    R.string.label_main_charts_title_routes,
                    R.drawable.ic_btn_visit,
                    EMainBoard.VISITS.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.TERRITORY.getDetailName())) {
            // Territory also requires the B_USE_TERRITORY preference.
            if (Preferences.getObj().B_USE_TERRITORY.get()) {
                navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_territory,
                        R.string.label_main_menu_territory,
                        R.drawable._ic_teritory_header,
                        EMainBoard.TERRITORY.getDetailName()));
            }
        }

        if (screenDetailsList.contains(EMainBoard.TASKS.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_tasks,
                    R.string.label_main_menu_tasks,
                    R.drawable._ic_todo_list,
                    EMainBoard.TASKS.getDetailName()) {
                // Anonymous subclass so the tasks entry shows a badge when the count stored under
                // its id is above zero; the map is read when the adapter asks, so a refreshed
                // count appears after notifyDataSetChanged.
                @Override
                public boolean hasBadge() {
                    return getBadgeCountMap().get(getId()) > 0;
                }
            });
        }

        if (screenDetailsList.contains(EMainBoard.REPORTS.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_reports,
                    R.string.label_main_menu_reports,
                    R.drawable._ic_html_reports,
                    EMainBoard.REPORTS.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.DIRECTORIES.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_directories,
                    R.string.label_directory_board_title,
                    R.drawable.ic_btn_directories,
                    EMainBoard.DIRECTORIES.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.QUESTIONNAIRES_FOR_MERCHANDISERS.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_questionnaires_for_merchandisers,
                    R.string.label_main_menu_questionnaires_for_merch,
                    R.drawable.ic_questionnarie_director,
                    EMainBoard.QUESTIONNAIRES_FOR_MERCHANDISERS.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.GET_INVOICE_NUMBERS.getDetailName())) {
            // Also requires the B_ENABLE_ACQUIRE_TAX_NUMBERS preference.
            if (Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.get()) {
                navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_get_invoice_numbers,
                        R.string.label_main_menu_get_invoice_numbers,
                        R.drawable.ic_btn_invoice_number,
                        EMainBoard.GET_INVOICE_NUMBERS.getDetailName()));
            }
        }

        if (screenDetailsList.contains(EMainBoard.INFORMATIONAL_CATALOGS.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_informational_catalogs,
                    R.string.label_main_menu_informational_catalog,
                    R.drawable.ic_btn_catalogs,
                    EMainBoard.INFORMATIONAL_CATALOGS.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.PRESENTATIONS.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_presentations,
                    R.string.label_main_menu_presentations,
                    R.drawable._ic_presentation_header,
                    EMainBoard.PRESENTATIONS.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.INFORMATION.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_information,
                    R.string.label_main_menu_information,
                    R.drawable._ic_information,
                    EMainBoard.INFORMATION.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.UPLOAD_ORDERS.getDetailName())) {
            // Upload orders is hidden whenever B_MARS_MODE is on.
            if (!Preferences.getObj().B_MARS_MODE.get().booleanValue())
                navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_upload_orders,
                        R.string.label_main_menu_upload_orders,
                        R.drawable.ic_btn_xml,
                        EMainBoard.UPLOAD_ORDERS.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.WORK_WITH_EKKA.getDetailName())) {
            // Also requires the user preference ALLOW_C_REGISTER.
            if (UserPrefs.getObj().ALLOW_C_REGISTER.get()) {
                navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_work_with_ekka,
                        R.string.label_cash_register_title,
                        R.drawable.ic_btn_cash_register,
                        EMainBoard.WORK_WITH_EKKA.getDetailName()));
            }
        }

        if (screenDetailsList.contains(EMainBoard.DAILY_PLANNING.getDetailName())) {
            // Also requires the B_SHOW_DAILY_MEETING_ON_MAINBOARD preference.
            if (Preferences.getObj().B_SHOW_DAILY_MEETING_ON_MAINBOARD.get()){
                navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_daily_planning,
                        R.string.label_main_menu_daily_planning,
                        R.drawable.ic_btn_daily_planing,
                        EMainBoard.DAILY_PLANNING.getDetailName()));
            }
        }

        if (screenDetailsList.contains(EMainBoard.VAN_SELLING.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_van_selling,
                    R.string.label_van_selling_warehouse,
                    R.drawable.ic_van_storage,
                    EMainBoard.VAN_SELLING.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.TRAX.getDetailName())) {
            // Also requires DbTraxHelper to report the main-board entry as enabled.
            if (DbTraxHelper.isMainBoardTraxEnabled()) {
                navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_trax,
                        R.string.label_main_menu_trax,
                        R.drawable.ic_btn_trax,
                        EMainBoard.TRAX.getDetailName()));
            }
        }

        if (screenDetailsList.contains(EMainBoard.PROMO_DICTIONARY.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_promo_dictionary,
                    R.string.promo_dictionary_title,
                    R.drawable._ic_promo,
                    EMainBoard.PROMO_DICTIONARY.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.FILE_CONTENT_DELIVERY.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_file_content_delivery,
                    R.string.file_content_delivery_title,
                    R.drawable._ic_content_delivery_gray,
                    EMainBoard.FILE_CONTENT_DELIVERY.getDetailName()));
        }

        if (screenDetailsList.contains(EMainBoard.TELEGRAM.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_telegram,
                    R.string.telegram_title,
                    R.drawable._ic_telegram,
                    EMainBoard.TELEGRAM.getDetailName()));
        }

        // Needs both a non-empty URL preference and the profile detail; the same URL is passed to
        // the helper when the entry is chosen.
        if (!TextUtils.isEmpty(Preferences.getObj().S_URL_BI_TOOL.get()) && screenDetailsList.contains(EMainBoard.BI_TOOL.getDetailName())) {
            navigationMenuItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_bi_tool,
                    R.string.label_main_menu_bi_tool,
                    R.drawable._ic_bitool,
                    EMainBoard.BI_TOOL.getDetailName()));
        }

        return navigationMenuItems;
    }

    /**
     * The fragment in the frame is detached rather than removed, so it stays in the manager and
     * can be reattached later by tag, keeping its state. The informational catalogs tag always
     * gets a new instance instead of reuse.
     */
    private void replaceFragment(String tag, Class<? extends Fragment> clazz) {
        FragmentManager fragmentManager = mContext.getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.activity_frame_layout);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            // Detachable fragments get their callback before the transaction detaches them.
            if (currentFragment instanceof Detachable) {
                ((Detachable) currentFragment).detach();
            }
            transaction.detach(currentFragment);
        }

        Fragment bufFragment = fragmentManager.findFragmentByTag(tag);

        if (bufFragment != null && !tag.equals(EMainBoard.INFORMATIONAL_CATALOGS.getDetailName())) {
            transaction.attach(bufFragment);
        } else {
            if (bufFragment != null) {
                transaction.remove(bufFragment);
                bufFragment = null;
            }
            try {
                // Reflection requires a public no-argument constructor. On failure the stack trace
                // is printed, and if no fragment is at hand nothing is added, but the commit below
                // still detaches the current one.
                bufFragment = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }

            if (bufFragment != null) {
                // Newly created toolbar fragments are told to use the navigation drawer.
                if (bufFragment instanceof ToolbarFragment) {
                    ((ToolbarFragment) bufFragment).setUseNavigationDrawer(true);
                }
                if (mBundle != null) {
                    // A copy of the shared bundle becomes the fragment's arguments.
                    bufFragment.setArguments(new Bundle(mBundle));
                }
                transaction.add(R.id.activity_frame_layout, bufFragment, tag);
            }
        }
        // commit schedules the transaction to run later, not immediately.
        transaction.commit();
    }

}
