/*
 * Runs the main dashboard screen: two DecoView rings for today's route and tasks, a scrollable bar
 * chart of visits and orders per day, a sale-plan list and a sync status panel. onCreate reads the
 * day count from user preferences and restores the chart's scroll position. onCreateView builds
 * and configures the views and registers the sync callbacks. onResume and the import-done callback
 * reload everything from the database. A sync starts from the toolbar or from the panel through
 * doSync, which locks orientation and opens either the export dialog or a mode chooser.
 * Activity-scoped ViewModel callbacks then chain export into import. mHighestVisibleX links
 * onCreate, onSaveInstanceState and fillVisitOrdersChart so the bar chart's horizontal position
 * survives recreation.
 */
package com.solroren.sw.SWE.main_board;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.main_board.db.DbVisitsOrdersInformation;
import com.solroren.sw.SWE.unloadxml.UnloadXmlActivity;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.login.activities.AboutActivity;
import com.solroren.sw.module.reports.BaseMainchartSalePlanModel;
import com.solroren.sw.module.reports.db.DbMainchartSalePlan;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The host activity must be a MainBoardActivity, since several methods cast getActivity() or
 * requireActivity() to it. The SyncInfoView methods near the end are the callbacks for the
 * SyncInfoHelper that onCreate builds with this fragment.
 */
public class MainChartsFragment extends ToolbarFragment implements View.OnClickListener , SyncInfoView {

    /**
     * Bundle key for the bar chart's right-edge x position, written in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String HIGHEST_VISIBLE_X = "HIGHEST_VISIBLE_X";
    /**
     * Serves as the minimum number of days on the x axis, as the x-axis label count, and as the
     * visible-window width in moveRightSideOfChartToX.
     */
    private static final int sNumberLabelsOnChartXAxis = 10;
    /**
     * Y-axis label step used once the tallest bar exceeds this value; smaller data uses a step of
     * 1.
     */
    private static final int STANDART_CHART_INTERVAL = 5;
    /**
     * Half-unit margin that puts the x axis at 0.5 to mTotalDays + 0.5, so bars at whole x values
     * 1..n sit centred in their slots.
     */
    private static final float sBackdownForXAxis = 0.5f;
    private static final int sAnimationDuration = 500;

    /**
     * Formats a float as a whole percentage; Java rounds half up, so 37.5 becomes "38%". Its "%%"
     * is also how addSeriesChangeListener and setProgressDirectly tell it apart from
     * sFormatForValues.
     */
    private static final String sFormatForPercentage = "%.0f%%";
    /**
     * Current/total pair, for example "3/8".
     */
    private static final String sFormatForValues = "%d/%d";

    /**
     * Menu.NONE is 0, so the five toolbar ids run 0 to 4 and stay distinct, which
     * onMenuItemClick's switch relies on.
     */
    private static final int ACTION_BAR_ABOUT = Menu.NONE;
    private static final int ACTION_BAR_SETTINGS = ACTION_BAR_ABOUT + 1;
    private static final int ACTION_BAR_UNLOAD_ORDERS = ACTION_BAR_SETTINGS + 1;
    private static final int ACTION_BAR_SYNC = ACTION_BAR_UNLOAD_ORDERS + 1;
    private static final int ACTION_BAR_SYNC_SETTINGS = ACTION_BAR_SYNC + 1;

    private MainchartSalePlanListAdapter mMainchartReportListAdapter;
    private TextView mTextViewIntervalInfo, mTextViewWarningMissData;
    private TextView mRemainingViewForTask, mPercentageViewForTask, mRemainingViewForRoute, mPercentageViewForRoute;
    private TextView mTaskCircleView;
    private BarChart mVisitsOrdersChart;
    private DecoView mTaskChart;
    private DecoView mRoutsChart;

    /**
     * The first value is the configured number of days. mTotalDays is the same number but never
     * below sNumberLabelsOnChartXAxis, and it sets the width of the bar chart's x axis.
     */
    private int mNumOfDaysInfoOnVisitAndOrders, mTotalDays;
    /**
     * The x value the bar chart's right edge is scrolled to.
     */
    private float mHighestVisibleX;
    private SyncInfoHelper mSyncInfoHelper;
    /**
     * Container of the sync panel, shown or hidden through setSyncDashVisible.
     */
    private ConstraintLayout frgSyncInfo;
    private TextView mInfoText;
    private TextView mInfoPercentage;
    private Button mInfoButton;
    private ProgressBar mInfoProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNumOfDaysInfoOnVisitAndOrders = UserPrefs.getObj().NUMBER_OF_DAYS_INFO_VISITS_AND_ORDERS.get();
        // For example, a preference of 7 gives mTotalDays 10, and 30 gives 30.
        mTotalDays = mNumOfDaysInfoOnVisitAndOrders < sNumberLabelsOnChartXAxis? sNumberLabelsOnChartXAxis : mNumOfDaysInfoOnVisitAndOrders;

        if (savedInstanceState == null) {
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(new Date());
            // On first creation the chart starts scrolled fully right, to the last day.
            mHighestVisibleX = mTotalDays;
        } else {
            // This value was already shifted back by sBackdownForXAxis when it was saved, so it is
            // in the same units as mTotalDays.
            mHighestVisibleX = savedInstanceState.getFloat(HIGHEST_VISIBLE_X);
        }
        mShowCommonMenuToolbar = false;
        // Created here, before any view exists, because onPause and the sync panel button both use
        // it.
        mSyncInfoHelper = new SyncInfoHelper(this);

    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_main_menu_main;
    }


    /**
     * Sync is the only item always shown as an icon; the others go to the overflow menu, with
     * About added last.
     */
    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem itemSync = menu.add(Menu.NONE, ACTION_BAR_SYNC, Menu.NONE, R.string.label_sync_btn_sync);
        itemSync.setIcon(R.drawable._ic_sync_done_white);
        itemSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, ACTION_BAR_SYNC_SETTINGS, Menu.NONE, R.string.label_settings_sync)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, ACTION_BAR_SETTINGS, Menu.NONE, R.string.label_main_menu_settings)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // Upload orders appears only in mars mode and only when the user's profile details list
        // contains the upload-orders detail name.
        if (Preferences.getObj().B_MARS_MODE.get() && DbUserProfilesScreenDetails.getProfilesDetailsList()
                .contains(EMainBoard.UPLOAD_ORDERS.getDetailName())) {
            menu.add(Menu.NONE, ACTION_BAR_UNLOAD_ORDERS, Menu.NONE, R.string.label_main_menu_upload_orders)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.add(Menu.NONE, ACTION_BAR_ABOUT, Menu.NONE, R.string.label_about_title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Sync settings opens SyncActivity for a result, which onActivityResult then hands to the
        // activity. Ids not handled here fall through to the base class.
        switch (item.getItemId()) {
            case ACTION_BAR_ABOUT:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                return true;
            case ACTION_BAR_SETTINGS:
                startActivity(new Intent(getActivity(), SettingsBoardActivity.class));
                return true;
            case ACTION_BAR_UNLOAD_ORDERS:
                startActivity(new Intent(getActivity(), UnloadXmlActivity.class));
                return true;
            case ACTION_BAR_SYNC_SETTINGS:
                startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity()), MainBoardActivity.REQUEST_SYNC_CODE);
                return true;
            case ACTION_BAR_SYNC:
                doSync();
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    /**
     * Shared by the toolbar sync item and doExport.
     */
    protected void doSync() {
        String fromDb = MainDbProvider.getActiveDbName();
        // Orientation stays locked while the sync dialogs run. It is set back to full-user only in
        // the export-done callback in initActivityCallBack, when no finished queue task is
        // waiting.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // When the queue already holds finished tasks, the user picks import or sync-and-import,
        // and the chooser callbacks stop the services. Otherwise the services for the current mode
        // are stopped here and export opens at once.
        if (DbQueueSync.getSyncData(requireActivity(), fromDb).mDoneTask > 0)
            QueueSyncModeChooserDialog.getInstance().show(getFragmentManager(), "QueueSyncModeChooserDialog.tag");
        else {
            MobileModuleMode mobMode = Preferences.getObj().getMMMode();
            CoreApplication.getApplication().stopServices(mobMode.ordinal());
            QueueSyncExportDialog.getInstance(fromDb, false, false, getSyncFlags(fromDb, mobMode))
                    .show(getFragmentManager(), "QueueSyncExportDialog");
        }
    }

    /**
     * Folds the mode and the individual sync settings into one int flag set. doSync and the
     * sync-and-import callback both call it, so both open export with the same flags.
     */
    protected int getSyncFlags(String fromDb, MobileModuleMode mobMode) {
        return SyncSettingsUtils.getFlags(mobMode,
                SyncSettingsUtils.doFullSync(fromDb),
                SyncSettingsUtils.getToDownloadHistory(),
                SyncSettingsUtils.getToDownloadSalouts(),
                SyncSettingsUtils.getToDownloadImages(),
                SyncSettingsUtils.getToUploadImages());
    }

    /**
     * Passes results on to MainBoardActivity, so requests started from this fragment with
     * REQUEST_SYNC_CODE are handled by the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((MainBoardActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onResume can run before the view exists; the refresh is skipped then, and onCreateView's
     * setup covers the first display.
     */
    @Override
    public void onResume() {
        // the view may not be created yet
        if (getView() != null) {
            updateCharts(true);
            updateMainchartSalePlan();
            showSyncInfo();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the receiver held by the sync helper while the fragment is not in the
        // foreground.
        mSyncInfoHelper.unRegisterReceiver();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_main_menu_main);

        // Inflated without a root and attached to parent further down, after the charts are
        // configured.
        View view = inflater.inflate(R.layout.charts_layout, null);
        mRoutsChart = view.findViewById(R.id.chartForRouts);
        mTaskChart = view.findViewById(R.id.chartForTasks);
        mTaskCircleView = view.findViewById(R.id.task_circle_view);
        mVisitsOrdersChart = view.findViewById(R.id.chart1);
        mVisitsOrdersChart.setFocusableInTouchMode(true);
        mTextViewIntervalInfo = view.findViewById(R.id.textViewIntervalInfo);

        // A shortcut card is wired only when the activity has a page for its tag (position not
        // -1); otherwise the card is hidden, so onClick only sees cards that have a page.
        if (((MainBoardActivity) getActivity()).getPositionByTag(EMainBoard.VISITS.getDetailName())!=-1) {
            view.findViewById(R.id.routs_button_card).setOnClickListener(this);
        } else {
            view.findViewById(R.id.routs_button_card).setVisibility(View.GONE);
        }

        if(((MainBoardActivity) getActivity()).getPositionByTag(EMainBoard.TASKS.getDetailName())!=-1) {
            view.findViewById(R.id.tasks_button_card).setOnClickListener(this);
        } else {
            view.findViewById(R.id.tasks_button_card).setVisibility(View.GONE);
        }

        if(((MainBoardActivity) getActivity()).getPositionByTag(EMainBoard.REPORTS.getDetailName())!=-1) {
            view.findViewById(R.id.reports_button_card).setOnClickListener(this);
        } else {
            view.findViewById(R.id.reports_button_card).setVisibility(View.GONE);
        }

        ((TextView)view.findViewById(R.id.textRoutes)).setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_main_charts_title_routes,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));

        mPercentageViewForRoute = view.findViewById(R.id.textPercentageForRoute);
        mPercentageViewForTask = view.findViewById(R.id.textPercentageForTask);
        mRemainingViewForRoute = view.findViewById(R.id.textRemainingForRoute);
        mRemainingViewForTask = view.findViewById(R.id.textRemainingForTask);
        mTextViewWarningMissData = view.findViewById(R.id.label_warning_miss_data);

        // The background rings from initCircleCharts and the chart settings from
        // initVisitOrdersChart are in place before onResume calls updateCharts. initSyncInfoPanel
        // relies on mSyncInfoHelper from onCreate.
        initMainchartReports(view);
        initCircleCharts();
        initVisitOrdersChart();
        parent.addView(view);
        initActivityCallBack();
        initSyncInfoPanel(view);
    }

    /**
     * Looks up the sync panel views that setSyncDashBoard fills; the panel button's clicks go to
     * the helper.
     */
    private void initSyncInfoPanel(View view) {
        frgSyncInfo = view.findViewById(R.id.frg_sync_info);

        mInfoText = view.findViewById(R.id.sync_info_text);
        mInfoPercentage = view.findViewById(R.id.sync_info_percent);
        mInfoButton = view.findViewById(R.id.sync_info_button);
        mInfoProgress = view.findViewById(R.id.sync_progress);

        mInfoButton.setOnClickListener(mSyncInfoHelper);
    }

    /**
     * The ViewModels are fetched from the activity, so dialogs shown on the fragment manager can
     * post results to them, while this fragment acts as the lifecycle owner. fromDb and mobMode
     * are read once here and kept by every lambda below.
     */
    private void initActivityCallBack() {
        String fromDb = MainDbProvider.getActiveDbName();
        MobileModuleMode mobMode = Preferences.getObj().getMMMode();
        ViewModelProviders.of(getActivity()).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class)
                .onDoneAction(this, b -> {
                    // After export: if finished queue tasks exist, import follows. If not, the
                    // services stopped for the sync are restarted and the orientation lock from
                    // doSync is lifted. The panel is refreshed either way.
                    if (DbQueueSync.getSyncData(getContext(), fromDb).mDoneTask > 0) {
                        QueueSyncImportDialog.getInstance(fromDb)
                                .show(getFragmentManager(), "importing.QueueSyncImportDialog");
                    } else {
                        CoreApplication.getApplication().startServices(mobMode.ordinal());
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    }
                    showSyncInfo();
                });

        ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class)
                .onImportDoneAction(this, b -> {
                    // The import can finish while the view is gone, so the charts are refreshed
                    // only when it exists.
                    if (getView() != null) {
                        updateCharts(true);
                        updateMainchartSalePlan();
                    }
                    showSyncInfo();
                });

        QueueSyncModeChooserDialog.SyncModeDialogActionCallback callback = ViewModelProviders.of(getActivity())
                .get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);

        // Chooser "import": stops the services, opens import directly, then finds and dismisses
        // the chooser by the same tag doSync used.
        callback.onImportAction(this, b -> {
            CoreApplication.getApplication().stopServices(mobMode.ordinal());
            QueueSyncImportDialog.getInstance(fromDb)
                    .show(getFragmentManager(), "importing.QueueSyncImportDialog");
            ((QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag")).dismiss();

        });

        // Chooser "sync and import": opens export with the same arguments doSync uses, then
        // dismisses the chooser.
        callback.onSyncAndImportAction(this, b -> {
            CoreApplication.getApplication().stopServices(mobMode.ordinal());
            QueueSyncExportDialog.getInstance(fromDb, false, false, getSyncFlags(fromDb, mobMode))
                    .show(getFragmentManager(), "QueueSyncExportDialog");
            ((QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag")).dismiss();
        });
    }

    /**
     * The sale-plan list is loaded once here; updateMainchartSalePlan later replaces its items
     * with fresh database rows.
     */
    private void initMainchartReports(View view) {
        RecyclerView mainchartReportList = view.findViewById(R.id.charts_layout_list_report);
        List<BaseMainchartSalePlanModel> mainchartReports = DbMainchartSalePlan.getMainchartSalePlan();
        mMainchartReportListAdapter = new MainchartSalePlanListAdapter(LayoutInflater.from(getContext()), mainchartReports);
        mainchartReportList.setAdapter(mMainchartReportListAdapter);
    }

    private void updateMainchartSalePlan() {
        mMainchartReportListAdapter.updateItems(DbMainchartSalePlan.getMainchartSalePlan());
    }

    /**
     * The today's-route table is updated for added outlets before anything is counted, so the
     * route ring sees current rows. The false and true calls supply each ring's total and current
     * values. isNeedAnimation is passed to both rings.
     */
    private void updateCharts(boolean isNeedAnimation) {
        DbTodayRoute.updateIfNeedAddedOutlets();
        int todayRoutsCount = DbTodayRoute.getTodaysItemCount(false);
        int visitedRoutsCount = DbTodayRoute.getTodaysItemCount(true);
        int tasksCount = DbAllTasks.getTasksCount(false);
        int tasksDoneCount = DbAllTasks.getTasksCount(true);

        int colorForRouts = getResources().getColor(R.color._color_routs_active);
        int colorForTasks = getResources().getColor(R.color._color_tasks_active);

        fillCircleData(mRoutsChart, todayRoutsCount, visitedRoutsCount, mPercentageViewForRoute, mRemainingViewForRoute, isNeedAnimation, colorForRouts);
        fillCircleData(mTaskChart, tasksCount, tasksDoneCount, mPercentageViewForTask, mRemainingViewForTask, isNeedAnimation, colorForTasks);
        fillVisitOrdersChart();

        // The task badge shows the pending status-change count.
        fillTaskCircleView(DbTaskStatusChange.getTasksNotificationCount());
    }

    private void fillTaskCircleView(int taskNotificationCount) {
        // Zero or negative hides the badge; its text is set only when it is shown.
        mTaskCircleView.setVisibility(taskNotificationCount > 0 ? View.VISIBLE : View.GONE);
        if (taskNotificationCount > 0) {
            mTaskCircleView.setText(String.valueOf(taskNotificationCount));
        }
    }

    /**
     * Draws one ring. totalSize is the range maximum and currentSize is the value reached.
     */
    private void fillCircleData(DecoView currentView,
                                int totalSize, int currentSize,
                                TextView textViewPercentage,
                                TextView textViewRemaining,
                                boolean isNeedAnimation,
                                int dynamicSeriesColorCode) {

        // Resets the DecoView before a new data series is added, so each refresh starts from a
        // reset view.
        currentView.executeReset();

        // With a zero total or zero current count no arc is added and no animation runs. Only the
        // "current/total" text is set, for example "0/0" or "0/8", and the percentage text is set
        // to "0%".
        boolean isTotalOrCurrentEmpty = totalSize == 0 || currentSize == 0;

        if (isTotalOrCurrentEmpty) {
            setProgressDirectly(totalSize, currentSize, sFormatForValues, textViewRemaining);
            textViewPercentage.setText(String.format(sFormatForPercentage, 0f));
        } else {
            // The series spans 0..totalSize. When animated it starts at 0 and hidden, and the
            // DecoEvent below moves it to currentSize over sAnimationDuration. When not animated
            // it is built visible at currentSize.
            SeriesItem dynamicSeries = new SeriesItem.Builder(dynamicSeriesColorCode)
                    .setRange(0, totalSize, isNeedAnimation ? 0 : currentSize).setLineWidth(32f)
                    .setInitialVisibility(!isNeedAnimation).build();
            int dynamicSeriesIndex = currentView.addSeries(dynamicSeries);

            // The listeners update both texts on every animation step. For example, total 8 and
            // current 3 end at "38%" and "3/8".
            if (isNeedAnimation) {
                addSeriesChangeListener(dynamicSeries, sFormatForPercentage, textViewPercentage);
                addSeriesChangeListener(dynamicSeries, sFormatForValues, textViewRemaining);
                currentView.addEvent(
                        new DecoEvent.Builder(currentSize).setIndex(dynamicSeriesIndex)
                                .setDuration(sAnimationDuration).build());

            }
        }
    }

    /**
     * Picks the text style from the format string: one containing "%%" gets a percentage, anything
     * else gets current/max.
     */
    private void addSeriesChangeListener(SeriesItem dynamicSeries, final String fomat, final TextView textView) {
        dynamicSeries.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {

            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                if (fomat.contains("%%")) {
                    // Fraction of the range filled, for example position 3 in range 0..8 gives
                    // 0.375, shown as "38%".
                    final float percentFilled = ((currentPosition - dynamicSeries.getMinValue()) / (dynamicSeries.getMaxValue() - dynamicSeries.getMinValue()));
                    textView.setText(String.format(fomat, percentFilled * 100));
                } else {
                    // Rounds the position up, so a mid-animation 2.1 already shows "3/8".
                    textView.setText(String.format(fomat, (int) Math.ceil(currentPosition), (int) dynamicSeries.getMaxValue()));
                }
            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {
            }
        });
    }

    /**
     * One inactive series fixed at 100 of 100 is added to both DecoViews as a full ring behind the
     * data series that fillCircleData adds.
     */
    private void initCircleCharts() {
        int colorBackground = getResources().getColor(R.color._color_inactive);

        SeriesItem backgroundSeries = new SeriesItem.Builder(colorBackground)
                .setRange(0, 100, 100).setInitialVisibility(true).setLineWidth(32f)
                .setInterpolator(new OvershootInterpolator()).build();

        mRoutsChart.addSeries(backgroundSeries);
        mTaskChart.addSeries(backgroundSeries);


    }

    /**
     * Builds the bar chart from per-day visit and order statistics. Empty data shows a warning;
     * otherwise there are one or two data sets, grouped when both exist.
     */
    private void fillVisitOrdersChart() {

        ArrayList<BarEntry> entriesVisits = DbVisitsOrdersInformation.getAmountStats(DbVisitsOrdersInformation.Stat.NUMBER_OF_VISITS, mNumOfDaysInfoOnVisitAndOrders, mTotalDays);
        ArrayList<BarEntry> entriesOrders = DbVisitsOrdersInformation.getAmountStats(DbVisitsOrdersInformation.Stat.NUMBER_OF_ORDERS, mNumOfDaysInfoOnVisitAndOrders, mTotalDays);

        float maxY2AxisVisits = getMaxValFromBarEntryList(entriesOrders);
        float maxY1AxisVisits = getMaxValFromBarEntryList(entriesVisits);

        // X-axis labels come from the orders list, so the visits list is expected to cover the
        // same days.
        setValueFormatter(entriesOrders);

        // No value of 1 or more in either series counts as empty. The Y axis then falls back to a
        // maximum of 20 with step 5, which gives 4 labels.
        boolean isEmptyVisitsAndOrders = maxY2AxisVisits < 1 && maxY1AxisVisits < 1;

        if (isEmptyVisitsAndOrders) {
            setYAxisMarkupInterval(0, 0, STANDART_CHART_INTERVAL);
            mVisitsOrdersChart.setData(new BarData());
            mTextViewIntervalInfo.setVisibility(View.GONE);
            mTextViewWarningMissData.setVisibility(View.VISIBLE);
        } else {
            BarDataSet visits = null, orders = null;

            // A series gets a data set only if its maximum is above zero, so at least one of the
            // two is non-null in this branch.
            if (maxY1AxisVisits > 0) {
                visits = getInitBarDataSet(entriesVisits, R.string.svm_title_visit, R.color._color_routs_active);
            }
            if (maxY2AxisVisits > 0) {
                orders = getInitBarDataSet(entriesOrders, R.string.label_outlet_info_orders, R.color._color_visit_outlets_chart_orders);
            }

            setTextSizeToLegend(R.dimen._text_size_charts_legend);
            mTextViewIntervalInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP
                    , ContentUtils.pxToDp(getResources().getDimension(R.dimen._text_size_charts_signature)));

            // Step 5 when the larger maximum exceeds 5, otherwise 1. For example, visits 12 and
            // orders 4 give step 5, an axis maximum of 15 and 3 labels.
            boolean isNeedShowMarkUp = maxY1AxisVisits > maxY2AxisVisits ? maxY1AxisVisits > STANDART_CHART_INTERVAL : maxY2AxisVisits > STANDART_CHART_INTERVAL;
            setYAxisMarkupInterval(
                    visits == null ? 0 : visits.getYMax(),
                    orders == null ? 0 : orders.getYMax(),
                    isNeedShowMarkUp ? STANDART_CHART_INTERVAL : 1
            );
            // Both series are drawn as bar pairs by setIntervalForGroup. A single series keeps its
            // 1..n positions with bars 0.6 wide.
            if (orders != null && visits != null) {
                mVisitsOrdersChart.setData(new BarData(visits, orders));
                setIntervalForGroup();
            } else {
                mVisitsOrdersChart.setData(new BarData(orders == null ? visits : orders));
                mVisitsOrdersChart.getBarData().setBarWidth(0.6f);
            }

            mTextViewIntervalInfo.setText(getChartSignature());
            mTextViewWarningMissData.setVisibility(View.GONE);
        }
        // The saved or default scroll position is applied in both branches before the chart is
        // redrawn.
        moveRightSideOfChartToX(mHighestVisibleX);
        mVisitsOrdersChart.invalidate();
    }


    /**
     * Label list with an empty string at index 0 followed by each entry's x as an int, for example
     * entries at 5, 6 and 7 give "", "5", "6", "7".
     */
    private void setValueFormatter(List<BarEntry> values) {
        List<String> labelForChart = new ArrayList<String>();
        labelForChart.add("");
        for (BarEntry value : values) {
            labelForChart.add(String.valueOf((int) value.getX()));
        }
        mVisitsOrdersChart.getXAxis().setValueFormatter(new SpecialIndexAxisValueFormatter(labelForChart, mTotalDays, mVisitsOrdersChart.getRendererXAxis()));
    }

    /**
     * The dimension in pixels is converted to dp before it is passed as the legend text size.
     */
    private void setTextSizeToLegend(int dimenResId) {
        mVisitsOrdersChart.getLegend()
                .setTextSize(ContentUtils.pxToDp(getResources().getDimension(dimenResId)));
    }

    /**
     * The first entry seeds the maximum, so negative values are handled, but the list must not be
     * empty.
     */
    private float getMaxValFromBarEntryList(List<BarEntry> values) {
        float maxY = values.get(0).getY();

        for (BarEntry value : values) {
            if (value.getY() > maxY) {
                maxY = value.getY();
            }
        }
        return maxY;
    }

    /**
     * With a chart, its current highest visible x minus the 0.5 margin is saved; without one, the
     * field is kept. A chart scrolled fully right on 10 days shows about 10.5 and saves 10, the
     * same value a fresh start uses.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        float highestVisibleX;
        if (mVisitsOrdersChart == null) {
            highestVisibleX = mHighestVisibleX;
        } else {
            highestVisibleX = mVisitsOrdersChart.getHighestVisibleX() - sBackdownForXAxis;
        }
        outState.putFloat(HIGHEST_VISIBLE_X, highestVisibleX);
        super.onSaveInstanceState(outState);
    }

    /**
     * In MPAndroidChart these arguments are fromX, group space and bar space. Each group is 2 ×
     * (0.38 + 0.07) + 0.1 = 1.0 wide, so groups start at 0.5, the axis minimum, and take exactly
     * one x unit per day.
     */
    private void setIntervalForGroup() {
        float widthBars = 0.38f;
        float gap = 0.5f;
        float spaceBarSets = 0.1f;
        float padding = 0.07f;

        mVisitsOrdersChart.getBarData().setBarWidth(widthBars);
        mVisitsOrdersChart.groupBars(gap, spaceBarSets, padding);
    }

    /**
     * The entries are re-indexed first. Values are not drawn on bars, though a value text size is
     * still set.
     */
    private BarDataSet getInitBarDataSet(List<BarEntry> values, int idTitle, int idColor) {
        BarDataSet result = new BarDataSet(getModifiedBarEntries(values), getResources().getString(idTitle));
        result.setColor(getResources().getColor(idColor));
        result.setDrawValues(false);
        result.setValueTextSize(getResources().getDimension(R.dimen._text_size_charts_title));
        return result;
    }

    /**
     * Both scale gestures are off, so the zoom set here stays fixed.
     */
    private void initVisitOrdersChart() {
        mVisitsOrdersChart.getDescription().setEnabled(false);
        mVisitsOrdersChart.setBackgroundColor(getResources().getColor(R.color._color_white));
        mVisitsOrdersChart.setPinchZoom(false);
        mVisitsOrdersChart.setScaleYEnabled(false);
        mVisitsOrdersChart.setScaleXEnabled(false);
        int numOfVisibleDays = 10;
        // A horizontal scale of mTotalDays / 10 makes ten days fill the view; for example, 30 days
        // zoom 3×.
        mVisitsOrdersChart.zoom((float) mTotalDays / numOfVisibleDays, 1f, numOfVisibleDays, numOfVisibleDays);

        mVisitsOrdersChart.setDrawBarShadow(false);
        mVisitsOrdersChart.setDrawGridBackground(false);

        setXAxisMarkup(mVisitsOrdersChart.getXAxis());
        setYAxisMarkup(mVisitsOrdersChart.getAxisLeft());

        mVisitsOrdersChart.getAxisRight().setEnabled(false);
        // Custom bar and x-axis renderers replace the defaults; the axis renderer gets one colour
        // per day from getXAxisColors.
        mVisitsOrdersChart.setRenderer(new BarChardCircledRenderer(mVisitsOrdersChart, mVisitsOrdersChart.getAnimator(), mVisitsOrdersChart.getViewPortHandler()));
        mVisitsOrdersChart.setXAxisRenderer(new ColoredLabelXAxisRenderer(
                mVisitsOrdersChart.getViewPortHandler(),
                mVisitsOrdersChart.getXAxis(),
                mVisitsOrdersChart.getTransformer(YAxis.AxisDependency.LEFT),
                getXAxisColors(mTotalDays, R.color._color_white_transparent, R.color._color_black_950)
        ));
    }

    /**
     * Returns numDays copies of one colour followed by one colour for today, so 10 days give 11
     * entries with today's colour last.
     */
    private List<Integer> getXAxisColors(int numDays, int idColorForTransparentDay, int idColorForTodayDate) {
        List<Integer> result = new ArrayList<>();
        int colorTransparentXAxisDays = getResources().getColor(idColorForTransparentDay);
        for (int days = 0; days < numDays; days++) {
            result.add(colorTransparentXAxisDays);
        }
        result.add(getResources().getColor(idColorForTodayDate));
        return result;
    }

    /**
     * Sets a text without animation, choosing the branch by "%%" in the format. For example, total
     * 8 and progress 0 give "0/8".
     */
    private void setProgressDirectly(int coerceMax, int progress, String fomat, TextView textView) {
        if (fomat.contains("%%")) {
            final float percentFilled = progress * 100f / coerceMax;
            textView.setText(String.format(fomat, percentFilled));
        } else {
            textView.setText(String.format(fomat, progress, coerceMax));
        }
    }

    /**
     * Takes the larger maximum cut to an int and rounds it up with getCustomMaxValue. Label count
     * is that maximum divided by the step, and the count is forced only when the maximum does not
     * exceed the step.
     */
    private void setYAxisMarkupInterval(float entryMaxY1, float entryMaxY2, int stepX) {
        int paddingTop = 20;

        int maxValue = Math.max((int) entryMaxY1, (int) entryMaxY2);

        int customMaxValue = getCustomMaxValue(maxValue, paddingTop);

        mVisitsOrdersChart.getAxisLeft().setAxisMaximum(customMaxValue);
        mVisitsOrdersChart.getAxisLeft().setLabelCount(customMaxValue / stepX, customMaxValue <= stepX);
    }

    /**
     * Rounds a positive maximum up to a multiple of 5, so 12 becomes 15 and 10 stays 10. Zero or
     * less becomes paddingTop, which is 20 from setYAxisMarkupInterval.
     */
    private int getCustomMaxValue(int maxValue, int paddingTop) {
        if (maxValue > 0) {
            int steps = 5;
            int mod = maxValue % steps;
            maxValue = mod == 0 ? maxValue : maxValue + (steps - mod);
        } else
            maxValue = paddingTop;
        return maxValue;
    }

    /**
     * Only grid lines and labels are drawn on the left axis, and it always starts at 0.
     */
    private void setYAxisMarkup(YAxis axisLeft) {
        axisLeft.setDrawGridLines(true);
        axisLeft.setDrawZeroLine(false);
        axisLeft.setDrawAxisLine(false);

        int colorYAxisLines = getResources().getColor(R.color._color_white_transparent);
        axisLeft.setGridColor(colorYAxisLines);
        axisLeft.setTextColor(getResources().getColor(R.color._color_white_transparent));
        axisLeft.setTextSize(getResources().getDimension(R.dimen._text_size_charts_title));
        axisLeft.setAxisMinimum(0f);

    }

    /**
     * The axis runs from 0.5 to mTotalDays + 0.5 with ten labels, matching the one-unit slots from
     * getModifiedBarEntries and setIntervalForGroup.
     */
    private void setXAxisMarkup(XAxis xAxis) {
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMinimum(sBackdownForXAxis);
        xAxis.setAxisMaximum(mTotalDays + sBackdownForXAxis);
        xAxis.setLabelCount(sNumberLabelsOnChartXAxis);

        int colorXAxisLines = getResources().getColor(R.color._color_white_transparent);
        xAxis.setTextColor(colorXAxisLines);
        xAxis.setTextSize(getResources().getDimension(R.dimen._text_size_charts_title));
        xAxis.setAxisLineColor(colorXAxisLines);
    }

    /**
     * moveViewToX sets the left edge. With ten units visible, the left edge is moveToX − 9.5 and
     * the right edge is moveToX + 0.5; for example, 30 puts the window at 20.5..30.5, ending at
     * the axis maximum.
     */
    private void moveRightSideOfChartToX(float moveToX) {
        mVisitsOrdersChart.moveViewToX(moveToX - sNumberLabelsOnChartXAxis - sBackdownForXAxis + 1);
    }

    /**
     * Keeps each y but replaces x with the list position plus one, so entries land at 1..n and the
     * last entry sits at n.
     */
    private List<BarEntry> getModifiedBarEntries(List<BarEntry> entries) {
        List<BarEntry> result = new ArrayList<>();

        int positionEndDateAsLast = 1;
        for (int pos = 0; pos < entries.size(); pos++) {
            result.add(new BarEntry(pos + positionEndDateAsLast, entries.get(pos).getY()));
        }

        return result;
    }


    /**
     * Uses the first two strings of the interval array. More than one day shows a formatted range,
     * while a single day shows only the second string.
     */
    private String getChartSignature() {
        String[] strArrDates = DbVisitsOrdersInformation.getVisitsOrdersDaysInterval(mNumOfDaysInfoOnVisitAndOrders);
        String result = mNumOfDaysInfoOnVisitAndOrders > 1 ? String.format(getResources().getString(R.string.label_main_charts_info_visits_orders_by_period), strArrDates[0], strArrDates[1]) : strArrDates[1];
        return result;
    }

    @Override
    public void onClick(View v) {
        // Switches the board to the page matching the tapped card; other ids are ignored.
        MainBoardActivity activity = ((MainBoardActivity) getActivity());
        switch (v.getId()) {
            case R.id.routs_button_card:
                activity.setPositionByTag(EMainBoard.VISITS.getDetailName());
                break;
            case R.id.tasks_button_card:
                activity.setPositionByTag(EMainBoard.TASKS.getDetailName());
                break;
            case R.id.reports_button_card:
                activity.setPositionByTag(EMainBoard.REPORTS.getDetailName());
                break;
        }
    }

    /**
     * Called on resume and after export and import so the panel reflects the latest sync state.
     */
    private void showSyncInfo() {
        mSyncInfoHelper.initSyncDashBoard();
    }

    /**
     * Opens SyncActivity for a result with its two flags set to false and true; the result reaches
     * MainBoardActivity through onActivityResult.
     */
    @Override
    public void doShowSyncTaskList() {
        startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity(), false, true), MainBoardActivity.REQUEST_SYNC_CODE);
    }

    @Override
    public void setSyncDashBoard(String info, int status, String action) {
        mInfoText.setText(info);
        mInfoButton.setVisibility(TextUtils.isEmpty(action) ? View.GONE : View.VISIBLE);
        mInfoButton.setText(action);
        mInfoPercentage.setVisibility(status < 0 ? View.GONE : View.VISIBLE);
        mInfoPercentage.setText(status + "%");
        mInfoProgress.setVisibility(status < 0 ? View.GONE : View.VISIBLE);
        mInfoProgress.setProgress(status);
    }

    @Override
    public void setSyncDashVisible(boolean visible) {
        frgSyncInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The panel's export action goes down the same path as the toolbar sync item.
     */
    @Override
    public void doExport() {
        doSync();
    }

    /**
     * Import from the panel is handled by the activity, called with false.
     */
    @Override
    public void doImport() {
        ((MainBoardActivity) requireActivity()).checkNRunImport(false);
    }

    /**
     * Returns the fragment itself, while initActivityCallBack uses the activity for its
     * ViewModels.
     */
    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }
}
