/*
 * Hosts the route screen, choosing from preferences whether to show today's route alone, the route
 * list alone, or both as tabs in a ViewPager, with an add-outlet button, a summary header and a
 * sync status panel. Child fragments are found by their class simple name as tag, so they are
 * reused after recreation instead of added twice. Activity results are handled here first and then
 * passed to every child fragment. A questionnaire dialog flag, a report-shown flag and a pending
 * FAB-hide flag go through the saved-instance bundle to survive recreation. The sync panel is
 * driven through the SyncInfoView callbacks by a SyncInfoHelper created in onCreate.
 */
package com.solroren.sw.SWE.routes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;
import com.solroren.sw.SWE.force_synchronization.ForceSynchronizationHelper;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.main_board.SyncInfoHelper;
import com.solroren.sw.SWE.main_board.SyncInfoView;
import com.solroren.sw.SWE.routes.listener.OnChildFragmentInteractionListener;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.TodaysRouteListFragment;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodaySummary;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.general.outlets.OutletInfoFragment;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppChecker;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.QProps;
import com.solroren.sw.module.questionnaire.units.DbQList;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.visit.OutletDetailActivity;

import java.util.Calendar;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Shows today's route, the route list, or both as tabs (Today & List)
 */

public class RouteContainerFragment extends ToolbarFragment implements SummaryFragment.IOnResizeListener, OnChildFragmentInteractionListener, SyncInfoView {

    /**
     * Only set in tabbed mode by showPagerRoutesFragments; stays null when a single route fragment
     * is shown, which onResize checks for.
     */
    private RoutesPagerAdapter mAdapter;
    /**
     * True while a questionnaire warning dialog is open; the dialog's dismiss listener clears it
     * and it is saved so the dialog can be shown again after recreation.
     */
    private boolean mIsQuestDialogVisible;
    /**
     * Becomes true when the report activity started by loadReport returns, which stops onResume
     * from opening the report again on this instance.
     */
    private boolean mIsReportShow;
    private AddFloatingActionButton mAddRouteFAB;
    /**
     * Outlet taps go through the action returned by a SpamProtectedAction built with a 2000L
     * argument around doStartOutletDetailActivity, rather than starting the activity directly.
     */
    private final Action1<Intent> startOutletDetailActivityAction = new SpamProtectedAction<>(2000L,
            (Action1<Intent>) intent -> doStartOutletDetailActivity(intent)).getAction();
    /**
     * The two request codes differ so onActivityResult can tell the detail-page result from the
     * report result.
     */
    public static final int DETAIL_ACTIVITY_REQUEST_CODE = 0x65;
    /**
     * Set from the saved bundle when the FAB was not shown at save time; fabBehavior consumes it
     * once on the next page change.
     */
    private boolean mNeedToHideFab;

    private static final int REPORT_ACTIVITY_REQUEST_CODE = 0x64;

    public static final String BUNDLE_REPORT_SHOW_TAG = "RouteContainerFragment.BUNDLE_REPORT_SHOW_TAG";
    public static final String BUNDLE_FAB_STATE = "BUNDLE_FAB_STATE";
    /**
     * The stored key string differs from the constant's name; saving and restoring both use the
     * constant, so they match.
     */
    public static final String BUNDLE_QUEST_DIALOG_VISIBLE_TAG = "BUNDLE_QUEST_DILAOG_VISIBLE_TAG";

    /**
     * Read from preferences in onCreateView and decides title, child fragments and FAB visibility
     * for the whole view.
     */
    private boolean isMarsMode;

    private SyncInfoHelper mSyncInfoHelper;
    private ConstraintLayout frgSyncInfo;
    private TextView mInfoText;
    private Button mInfoButton;
    private TextView mInfoPercentage;
    private ProgressBar mInfoProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flag kept by the ToolbarFragment base class; it is set before the view is built.
        mUseNavigationDrawer = true;
        mSyncInfoHelper = new SyncInfoHelper(this);

        // When the image-recognition app option is on, its installation check starts as soon as
        // the fragment is created.
        if (IrAppHelper.useIrMobileApp()) {
            IrAppChecker.checkInstalledStart(getActivity(), false);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        isMarsMode = Preferences.getObj().B_MARS_MODE.get();
        View view = inflater.inflate(R.layout.fragment_routes_main, null);

        // Mars mode uses a fixed title; otherwise the route title may be replaced by a customized
        // field name from the mapping.
        if (isMarsMode) {
            mFragmentToolbar.setTitle(R.string.label_todays_route_title);
        } else {
            mFragmentToolbar.setTitle(
                    FieldsNameCustomizer.getCustomFieldNameById(R.string.label_route_title, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap())
            );
        }
        initFragments(view);
        // Summary setup also runs on every onResume, so this early call only matters for having
        // the header ready when the view is first built.
        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
            initSummaryFrg();
        }

        // After recreation the three flags come back from the bundle; a questionnaire dialog that
        // was open is shown again.
        if (savedInstanceState != null) {
            mNeedToHideFab = savedInstanceState.getBoolean(BUNDLE_FAB_STATE);
            mIsQuestDialogVisible = savedInstanceState.getBoolean(BUNDLE_QUEST_DIALOG_VISIBLE_TAG);
            mIsReportShow = savedInstanceState.getBoolean(BUNDLE_REPORT_SHOW_TAG);
            if (mIsQuestDialogVisible) {
                showQuestRequiredMsg();
            }
            SummaryDialogFragment summaryDialogFragment = (SummaryDialogFragment) getChildFragmentManager().findFragmentByTag(SummaryDialogFragment.class.getSimpleName());
            // The summary dialog is found by the same tag onSummaryMenuClick used, and gets fresh
            // summary data and this fragment as listener again.
            if (summaryDialogFragment != null) { // if it's still there after device rotation
                summaryDialogFragment.setSummaryData(DbTodaySummary.getSummary());
                summaryDialogFragment.setListener(this);
            }
        } else {
            // Without a bundle the field keeps its current value on this instance, so a dialog
            // still flagged as open when the view was torn down is shown again.
            if (mIsQuestDialogVisible) {
                showQuestRequiredMsg();
            }
        }

        mAddRouteFAB = view.findViewById(R.id.today_route_add);

        // The add button only makes sense where today's route is shown: in Mars mode or when the
        // Today tab is enabled.
        if (!isMarsMode && !UserPrefs.getObj().SHOW_TAB_TODAY.get()) {
            mAddRouteFAB.setVisibility(View.GONE);
        } else {
            mAddRouteFAB.setVisibility(View.VISIBLE);
            mAddRouteFAB.setOnClickListener(view1 -> addOutletsToRoute());
        }
        container.addView(view);

        // Runs after the view is in the container; later sync dashboard callbacks write into the
        // views looked up here.
        initSyncInfoPanel(view);
    }

    private void initSyncInfoPanel(View view) {
        frgSyncInfo = view.findViewById(R.id.frg_sync_info);
        mInfoText = view.findViewById(R.id.sync_info_text);
        mInfoPercentage = view.findViewById(R.id.sync_info_percent);
        mInfoButton = view.findViewById(R.id.sync_info_button);
        mInfoProgress = view.findViewById(R.id.sync_progress);
        // Clicks on the panel button go to the SyncInfoHelper, which implements the click
        // listener.
        mInfoButton.setOnClickListener(mSyncInfoHelper);
    }

    private void initFragments(View view) {
        // Mars mode shows only today's route; otherwise the SHOW_TAB_TODAY preference chooses
        // between the list alone and the two tabs.
        if (isMarsMode) {
            showTodayRouteFragment();
        } else {
            if (!UserPrefs.getObj().SHOW_TAB_TODAY.get()) {
                showListRoutesFragment();
            } else {
                showPagerRoutesFragments(view);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The report opens at most once per day: loadReport stores today's key in
        // REPORT_DASHBOARD_DATE, so later resumes on the same day find it equal to getDate and
        // skip it.
        if (!mIsReportShow) {
            if (!Preferences.getObj().REPORT_DASHBOARD_DATE.get().toString().equals(getDate()) && UserPrefs.getObj().SHOW_TAB_TODAY.get()) {
                if (DbReport.hasReportForActivity(EReportActivity.act_TodayRoutes_Start.getActValue())) {
                    loadReport();
                }
            }
        }
        initSummaryFrg();
        // Pairs with onPause, which unregisters the sync helper's receiver.
        showSyncInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSyncInfoHelper.unRegisterReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_QUEST_DIALOG_VISIBLE_TAG, mIsQuestDialogVisible);
        outState.putBoolean(BUNDLE_REPORT_SHOW_TAG, mIsReportShow);
        // Stores whether the FAB is hidden, not whether it is visible; the restored value becomes
        // mNeedToHideFab.
        if (mAddRouteFAB != null)
            outState.putBoolean(BUNDLE_FAB_STATE, !mAddRouteFAB.isShown());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A visit saved on the outlet detail page can trigger a one-time synchronization; the
        // callback locks orientation, stops services for the current mobile module mode and opens
        // the export dialog, the same steps as doExport's direct export branch.
        if ((requestCode == DETAIL_ACTIVITY_REQUEST_CODE) && (resultCode == OutletInfoFragment.RESULT_CODE_SAVE_VISIT)) {
            ForceSynchronizationHelper.checkAndStartSynchronizationOnetime(getActivity(), () -> {
                String dbName = MainDbProvider.getActiveDbName();
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                MobileModuleMode mmMode = Preferences.getObj().getMMMode();
                CoreApplication.getApplication().stopServices(mmMode.ordinal());
                QueueSyncExportDialog.getInstance(dbName, false, false,
                        getSyncFlags(dbName, mmMode))
                        .show(getParentFragmentManager(), "QueueSyncExportDialog");
            });
        }

        // Any return from the report activity counts as shown, whatever the result code.
        if (requestCode == REPORT_ACTIVITY_REQUEST_CODE) {
            mIsReportShow = true; //report is shown
        }

        // Forwarding lets child fragments handle results for requests started here, such as the
        // RESULT_KEY_OL_ADD request from addOutletsToRoute.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_route_title;
    }

    @Override
    public void onResize() {
        // Passes the resize to the pager's current fragment when it is today's route or the route
        // list; with no adapter nothing is resized.
        if (mAdapter != null) {
            if (mAdapter.getFragment() instanceof TodaysRouteFragment) {  //to call onResize() properly
                ((TodaysRouteFragment) mAdapter.getFragment()).onResize();
            } else if (mAdapter.getFragment() instanceof ListRoutesFragment) {
                ((ListRoutesFragment) mAdapter.getFragment()).onResize();
            }
        }
    }

    @Override
    public void onSummaryMenuClick(SummaryFragment.IOnResizeListener listener) {
        SummaryData tmpSummary = DbTodaySummary.getSummary();
        // The dialog is tagged with its class simple name so onCreateView can find it after
        // rotation and reattach data and listener.
        SummaryDialogFragment summaryDialogFragment = SummaryDialogFragment.getInstance(tmpSummary, true, listener);
        summaryDialogFragment.show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
    }

    @Override
    public void reinitSummaryFragment() {
        initSummaryFrg();
    }

    /**
     * Handles three cases: summaries disabled, where an existing header is cleared and refreshed;
     * enabled with no header yet, where one is created; enabled with a header, where its listener
     * and data are replaced with a fresh summary.
     */
    private void initSummaryFrg() {
        FragmentManager fm = getChildFragmentManager();
        SummaryFragment summaryFragment = (SummaryFragment) fm.findFragmentById(R.id.route_header_summary);
        SummaryData tmpSummary = DbTodaySummary.getSummary();
        if (!UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
            if (summaryFragment != null) {
                summaryFragment.reSetSummary(null);
                summaryFragment.refreshViewAndData();// we need to remove empty table
            }
        } else if (summaryFragment == null) {
            summaryFragment = SummaryFragment.getInstance(this, tmpSummary);
            fm.beginTransaction().replace(R.id.route_header_summary, summaryFragment, "SummaryFragment").commit();
        } else {
            summaryFragment.reInitListener(this);
            summaryFragment.reSetSummary(tmpSummary);
            summaryFragment.refreshViewAndData();
        }
    }

    /**
     * Shows msg/q-aire dialogs
     *
     * @return true if quest dialog is shown
     */
    public boolean showQuestRequiredMsg() {
        // Both dialog kinds share this listener, so closing either clears the visibility flag that
        // onSaveInstanceState stores.
        DialogInterface.OnDismissListener onDismissListener = dialog -> mIsQuestDialogVisible = false;

        EQuestionnaireObligatoryType obligatoryType = getQuestObligatory();

        switch (obligatoryType) {
            case qTypeObligatory:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_required)
                        .setOnDismissListener(onDismissListener)
                        .create().show();
                mIsQuestDialogVisible = true;
                break;
            case qTypeRecommended:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_recommended)
                        .setOnDismissListener(onDismissListener)
                        .create().show();
                mIsQuestDialogVisible = true;
                break;

            // Normal, or any type without a warning, shows no dialog and clears the flag.
            default:
                mIsQuestDialogVisible = false;
        }
        return mIsQuestDialogVisible;
    }

    /**
     * Gets the strongest requirement among questionnaires that have no actual responses yet;
     * obligatory always wins, and recommended only replaces normal.
     */
    private EQuestionnaireObligatoryType getQuestObligatory() {
        EQuestionnaireObligatoryType obligatoryType = EQuestionnaireObligatoryType.qTypeNormal;
        for (QProps qProps : DbQList.getQPList()) {
            if (!qProps.hasActualResponses()) {
                EQuestionnaireObligatoryType curType = EQuestionnaireObligatoryType.fromInt(qProps.getIsObligatory());
                if (qProps.getCycle() != 6) {   // questionnaires with cycle 6 are skipped
                    // Because && binds tighter than ||, for questionnaires listed as recommended
                    // then obligatory the result goes normal, recommended, obligatory; listed as
                    // obligatory then recommended it stays obligatory, as the recommended check
                    // needs the current value to be normal.
                    if (curType == EQuestionnaireObligatoryType.qTypeObligatory ||
                            curType == EQuestionnaireObligatoryType.qTypeRecommended &&
                                    obligatoryType == EQuestionnaireObligatoryType.qTypeNormal) {
                        obligatoryType = curType;
                    }
                }
            }
        }
        return obligatoryType;
    }

    private void showPagerRoutesFragments(View rootView) {
        TabLayout tabLayout = rootView.findViewById(R.id.act_routes_tab_layout);
        tabLayout.setVisibility(View.VISIBLE);

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.act_routes_pager);
        // Removes single-mode route fragments left in the child manager before the pager adapter
        // uses that same manager.
        clearFragments();

        pager.setAdapter(mAdapter = new RoutesPagerAdapter(getChildFragmentManager(), getActivity()));

        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 brings the add button in; moving to any other page slides it out.
                fabBehavior(position == 0);
            }
        });
    }

    private void clearFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // Each matching fragment is removed in its own transaction; fragments without a tag
            // are left alone.
            if (fragment.getTag() != null) {
                if (fragment.getTag().equals(TodaysRouteListFragment.class.getSimpleName())
                        || fragment.getTag().equals(ListRoutesFragment.class.getSimpleName())) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }
    }

    private void showTodayRouteFragment() {
        TodaysRouteListFragment todayRouteListFragment = (TodaysRouteListFragment) getChildFragmentManager().findFragmentByTag(TodaysRouteListFragment.class.getSimpleName());
        // A fragment already held by the child manager, for example after recreation, is attached
        // again instead of replaced by a new instance.
        if (todayRouteListFragment == null) {
            todayRouteListFragment = new TodaysRouteListFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.today_routes_container, todayRouteListFragment, TodaysRouteListFragment.class.getSimpleName()).commit();
        } else {
            getChildFragmentManager().beginTransaction().attach(todayRouteListFragment).commit();
        }
    }

    private void showListRoutesFragment() {
        ListRoutesFragment listRoutesFragment = (ListRoutesFragment) getChildFragmentManager().findFragmentByTag(ListRoutesFragment.class.getSimpleName());
        if (listRoutesFragment == null) {
            listRoutesFragment = new ListRoutesFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.today_routes_container, listRoutesFragment, ListRoutesFragment.class.getSimpleName()).commit();
        } else {
            getChildFragmentManager().beginTransaction().attach(listRoutesFragment).commit();
        }
    }

    /**
     * Add outlets to route manually
     */
    private void addOutletsToRoute() {
        // With territories on, outlets are picked in the territory screen with a result code from
        // TodaysRouteListFragment, which onActivityResult passes on to the child fragments;
        // otherwise the outlet list opens in selection mode without waiting for a result.
        if (Preferences.getObj().B_USE_TERRITORY.get()) {
            Intent intent = new Intent(getActivity(), TerritoryActivity.class);
            intent.putExtra("TerritoryActivity.EXTRAS_SELECTION_MODE", true);
            startActivityForResult(intent, TodaysRouteListFragment.RESULT_KEY_OL_ADD);
        } else {
            Intent intent = new Intent(getActivity(), OutletsActivity.class);
            intent.putExtra("OutletsActivity.EXTRA_FROM_VISIT", false);
            intent.putExtra("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", false);
            // Route id -1 is sent with the find-by-passed-route flag set to true.
            intent.putExtra("ROUTE_ID_KEY", Long.valueOf(-1L));
            intent.putExtra("OutletsActivity.EXTRAS_FIND_BY_PASSED_ROUTE_ID", true);
            intent.putExtra("OutletListFragment.EXTRAS_SELECTION_MODE", true);
            startActivity(intent);
        }
    }

    /**
     * Open Outlet Detail page
     */
    @Override
    public void onOutletSelected(long outletId, long routeId, String substituteStaffId) {
        Intent intent = new Intent(getActivity(), OutletDetailActivity.class);
        intent.putExtra("EXTRAS_OUTLET", outletId);
        // The same route id goes under both route extras.
        intent.putExtra("EXTRAS_ROUTE_ID", routeId);
        intent.putExtra("EXTRAS_ROUTE_ID_INFO", routeId);
        intent.putExtra("EXTRAS_SUBSTITUTE_STAFF_ID", substituteStaffId);
        startOutletDetailActivityAction.run(intent);
    }

    private void doStartOutletDetailActivity(Intent intent) {
        startActivityForResult(intent, DETAIL_ACTIVITY_REQUEST_CODE);
    }

    private void fabBehavior(boolean show) {
        // A hide carried over from saved state wins over the animation: the button goes GONE once
        // and the flag is cleared so later page changes animate normally.
        if (mNeedToHideFab) {
            mAddRouteFAB.setVisibility(View.GONE);
            mNeedToHideFab = false;
            return;
        }
        Animation animationAddButton;
        if (show) {
            animationAddButton = AnimationUtils.makeInAnimation(getActivity(), false);
        } else {
            animationAddButton = AnimationUtils.makeOutAnimation(getActivity(), true);
        }

        animationAddButton.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animationAddButton) {
                // Showing makes the button visible when the slide-in starts; hiding leaves it
                // visible until the slide-out ends and then makes it INVISIBLE, which unlike GONE
                // keeps its layout space.
                if (show) {
                    mAddRouteFAB.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animationAddButton) {
                if (!show) {
                    mAddRouteFAB.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animationAddButton) {
            }
        });
        mAddRouteFAB.startAnimation(animationAddButton);
    }

    private void loadReport() {
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        intent.putExtra("ReportActivity.FORCE_OPEN_SINGLE_REPORT", true);
        intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_TodayRoutes_Start.getValue());
        startActivityForResult(intent, REPORT_ACTIVITY_REQUEST_CODE);
        // Saving today's key here is what stops onResume from opening the report again on the same
        // day.
        Preferences.getObj().REPORT_DASHBOARD_DATE.set(Integer.valueOf(getDate()));
    }

    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        // Joins the year, Calendar's zero-based month and the day of month as decimal digits with
        // no padding; loadReport stores it as an Integer and onResume compares it as text.
        return "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void showSyncInfo() {
        mSyncInfoHelper.initSyncDashBoard();
    }

    @Override
    public void doShowSyncTaskList() {
        // The sync list is started under MainBoardActivity's request code, and its result reaches
        // onActivityResult and the child fragments.
        Intent intent = SyncActivity.getSyncActivityIntent(getActivity(), false, true);
        startActivityForResult(intent, MainBoardActivity.REQUEST_SYNC_CODE);
    }

    @Override
    public void setSyncDashBoard(String info, int percent, String btnText) {
        mInfoText.setText(info);
        // Empty or null button text hides the button; a negative percent hides both the percentage
        // and the progress bar, while for example 40 shows "40%" and a bar at 40.
        mInfoButton.setVisibility(TextUtils.isEmpty(btnText) ? View.GONE : View.VISIBLE);
        mInfoButton.setText(btnText);
        mInfoPercentage.setVisibility(percent >= 0 ? View.VISIBLE : View.GONE);
        mInfoPercentage.setText(percent + "%");
        mInfoProgress.setVisibility(percent < 0 ? View.GONE : View.VISIBLE);
        mInfoProgress.setProgress(percent);
    }

    @Override
    public void setSyncDashVisible(boolean isVisible) {
        frgSyncInfo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // Both owner getters return this fragment, so sync state is tied to its lifecycle and
        // ViewModel store.
        return this;
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }

    @Override
    public void doExport() {
        // Orientation is locked before either branch; with at least one done queue-sync task the
        // user picks a sync mode first, otherwise services stop and export starts at once.
        String dbName = MainDbProvider.getActiveDbName();
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (DbQueueSync.getSyncData(getContext(), dbName).mDoneTask > 0) {
            QueueSyncModeChooserDialog.getInstance().show(getParentFragmentManager(), "QueueSyncModeChooserDialog.tag");
        } else {
            MobileModuleMode mmMode = Preferences.getObj().getMMMode();
            CoreApplication.getApplication().stopServices(mmMode.ordinal());
            QueueSyncExportDialog.getInstance(dbName, false, false,
                    getSyncFlags(dbName, mmMode))
                    .show(getParentFragmentManager(), "QueueSyncExportDialog");
        }
    }

    @Override
    public void doImport() {
        ((MainBoardActivity) requireActivity()).checkNRunImport(false);
    }

    /**
     * Builds the export flag value from the mobile module mode, whether the named database needs a
     * full sync, and the history, sales-out and image download and upload settings.
     */
    private int getSyncFlags(String dbName, MobileModuleMode mmMode){
        return SyncSettingsUtils.getFlags(mmMode, SyncSettingsUtils.doFullSync(dbName),
                SyncSettingsUtils.getToDownloadHistory(), SyncSettingsUtils.getToDownloadSalouts(),
                SyncSettingsUtils.getToDownloadImages(),SyncSettingsUtils.getToUploadImages());
    }
}
