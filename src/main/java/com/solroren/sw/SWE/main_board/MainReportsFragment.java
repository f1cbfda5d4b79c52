/*
 * Shows the main-board report list, opens a tapped report in the report viewer or a web BI tool,
 * and hosts a sync status panel plus toolbar entries for sync, settings and about. onCreate builds
 * the SyncInfoHelper and reads the activity report id. onCreateView then settles that id through
 * the ViewModel or the saved state, builds the environment ContentValues handed to each report,
 * fills the list, registers activity-scoped ViewModel callbacks for the queue export and import
 * dialogs, and binds the sync panel. A sync opens the export dialog directly, or a mode chooser
 * first when finished queue tasks exist. The dialogs report back through the shared ViewModels,
 * and those callbacks refresh the panel, which SyncInfoHelper drives through the SyncInfoView
 * methods.
 */
package com.solroren.sw.SWE.main_board;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelStoreOwner;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.mainboard.DbMainBoardReport;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.unloadxml.UnloadXmlActivity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.login.activities.AboutActivity;
import com.solroren.sw.module.reports.ReportListAdapter;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.sw.module.reports.ReportsFragmentViewModel;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Display report list inside MainBoard
 * Activity's may contains own report's
 */
public class MainReportsFragment extends ToolbarFragment implements SyncInfoView {

    /**
     * Key under which mActivityId is written into the environment values sent to every report.
     */
    private static String ACTIVITY_ID = "Activity_Id";
    private static String OL_ID = "OL_id";
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;

    // Action bar menu keys
    private final static int ACTION_BAR_ABOUT = 0;
    private final static int ACTION_BAR_SETTINGS = 1;
    private final static int ACTION_BAR_UNLOAD_ORDERS = 2;
    private final static int ACTION_BAR_SYNC = 3;
    private final static int ACTION_BAR_SYNC_SETTINGS = 4;

    /**
     * Id of the last tapped non-web report; each such tap overwrites it and copies it into
     * mEnvValues under "reportId".
     */
    private int mReportId = 1;
    /**
     * Activity report id: read from the database in onCreate, and replaced by the saved value only
     * when the ViewModel reports -1 after recreation; written back to the bundle in
     * onSaveInstanceState.
     */
    private int mActId;
    /**
     * Written into the environment under ACTIVITY_ID and saved under "BUNDLE_ACTIVITY_ID".
     */
    private String mActivityId = "";
    private EReportActivity mReportActivity = null;
    /**
     * When non-null, its entries are copied into the environment last, so they override any key of
     * the same name.
     */
    private HashMapParcelable mValues = null;
    private ListViewEmpty mReportList;
    /**
     * One ContentValues shared by every report launch; it is changed in place, so each launch
     * carries the latest "reportId".
     */
    private ContentValues mEnvValues;
    /**
     * Evaluated once, when the fragment object is constructed; a later change of the mode
     * preference is not seen by this instance.
     */
    private boolean mIsMMMode = (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks);
    /**
     * Holds exactly the one EReportActivity derived from the ViewModel id, and is passed to
     * Reports.getReportEnvironment.
     */
    private HashSet<EReportActivity> mActivity;
    private boolean mIsActMainBoardReport = false;

    /**
     * Sync panel views stay null until initSyncInfoPanel runs in onCreateView, so the SyncInfoView
     * setters below work only after that.
     */
    private ConstraintLayout frgSyncInfo;
    private TextView mInfoText;
    private TextView mInfoPercentage;
    private Button mInfoButton;
    private ProgressBar mInfoProgress;
    private SyncInfoHelper mSyncInfoHelper;

    /**
     * Scoped to this fragment, so the act id it holds survives configuration changes.
     */
    private ReportsFragmentViewModel reportsFragmentViewModel;

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_reports;
    }

    /**
     * Sets inherited ToolbarFragment flags before any view is created.
     */
    public MainReportsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from a report or another screen logs the open event
        // again.
        Logger.log(Event.MainboardFormReports, Activity.Open);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets this fragment as its SyncInfoView and must exist before onCreateView,
        // which sets it as the sync button's click listener.
        mSyncInfoHelper = new SyncInfoHelper(this);
        // Read from the database on every creation, including recreation; onCreateView decides
        // whether this value or the saved one wins.
        mActId = DbMainBoardReport.getActMainBoardReportId();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        reportsFragmentViewModel = new ViewModelProvider(this).get(ReportsFragmentViewModel.class);
        View view = inflater.inflate(R.layout.act_report, container, false);
        mFragmentToolbar.setTitle(R.string.label_main_menu_main);

        // On a first creation the database id goes into the ViewModel; after recreation the
        // ViewModel's id is kept, and only a reported -1 makes the saved id (default
        // act_MainBoard_Report's value) be read back.
        if (savedInstanceState == null) {
            reportsFragmentViewModel.setActId(mActId);
        } else if (reportsFragmentViewModel.getActId() == -1) {
            mActId = savedInstanceState.getInt("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_MainBoard_Report.getValue());
            reportsFragmentViewModel.setActId(mActId);
        }
        // Must run after the ViewModel has its id, because the environment's EReportActivity is
        // taken from it.
        initReportEnvironmentValue();
        mReportList = (ListViewEmpty) view.findViewById(R.id.act_report_list);
        mReportList.setOnItemClickListener(mReportListItemClick);
        // The layout was inflated with attachToRoot false, so it is added to the container by hand
        // here.
        container.addView(view);
        // The list always comes from act_MainBoard_Report's reports, while mActId only affects the
        // environment values.
        initReportList();
        // Observers are registered with this fragment as lifecycle owner, so they stop delivering
        // when its lifecycle ends.
        initActivityCallBack();
        initSyncInfoPanel(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the panel each time the fragment comes back to the foreground, for example
        // after the sync settings screen closes.
        showSyncInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The helper's receiver is released whenever the fragment leaves the foreground; onResume
        // sets the panel up again.
        mSyncInfoHelper.unRegisterReceiver();
    }

    /**
     * Add menu item on action bar
     *
     * @param menu         - menu item
     * @param menuInflater - inflater
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // Sync always appears as an icon in the toolbar; every other entry goes to the overflow
        // menu.
        MenuItem menuItemSync = menu.add(0, ACTION_BAR_SYNC, 0, R.string.label_sync_btn_sync);
        menuItemSync.setIcon(R.drawable._ic_sync_done_white);
        menuItemSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, ACTION_BAR_SYNC_SETTINGS, 0, R.string.label_settings_sync)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, ACTION_BAR_SETTINGS, 0, R.string.label_main_menu_settings)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // Upload orders is offered only when the MARS mode preference is on and the user's profile
        // details include the UPLOAD_ORDERS detail name.
        if (Preferences.getObj().B_MARS_MODE.get() &&
                DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.UPLOAD_ORDERS.getDetailName())) {
            menu.add(0, ACTION_BAR_UNLOAD_ORDERS, 0, R.string.label_main_menu_upload_orders)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.add(0, ACTION_BAR_ABOUT, 0, R.string.label_about_title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;

        // Ids are the ACTION_BAR constants given in onCreateToolbarMenu; any other id goes to the
        // parent class.
        switch (item.getItemId()) {
            case ACTION_BAR_ABOUT:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                return true;
            case ACTION_BAR_SETTINGS:
                intent = new Intent(getActivity(), SettingsBoardActivity.class);
                startActivity(intent);
                return true;
            case ACTION_BAR_UNLOAD_ORDERS:
                intent = new Intent(getActivity(), UnloadXmlActivity.class);
                startActivity(intent);
                return true;
            case ACTION_BAR_SYNC:
                doSync();
                return true;
            case ACTION_BAR_SYNC_SETTINGS:
                // Opens the sync screen with MainBoardActivity's sync request code, the same code
                // doShowSyncTaskList uses.
                startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity()), MainBoardActivity.REQUEST_SYNC_CODE);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    /**
     * Save report environment parameters
     *
     * @param outState - outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This key is the one onCreateView reads back after recreation.
        outState.putInt("ReportActivity.REPORT_ACTIVITY_VALUE", mActId);
        outState.putString("BUNDLE_ACTIVITY_ID", mActivityId);
        super.onSaveInstanceState(outState);
    }

    private void initSyncInfoPanel(View parent){
        frgSyncInfo = parent.findViewById(R.id.frg_sync_info);
        mInfoText = parent.findViewById(R.id.sync_info_text);
        mInfoPercentage = parent.findViewById(R.id.sync_info_percent);
        mInfoButton = parent.findViewById(R.id.sync_info_button);
        mInfoProgress = parent.findViewById(R.id.sync_progress);
        mInfoButton.setOnClickListener(mSyncInfoHelper);
        // The panel starts visible; setSyncDashVisible may hide it later.
        frgSyncInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Environment build order: report environment (SalesWorks mode only), then defaults if still
     * empty, then Activity_Id, then mValues. Example outside SalesWorks mode with mValues null:
     * {RouteIdStr=1, RouteId=1, Activity_Id=""}.
     */
    private void initReportEnvironmentValue() {
        mEnvValues = new ContentValues();
        mActivity = new HashSet<>();
        mReportActivity = EReportActivity.fromInt(reportsFragmentViewModel.getActId());
        mActivity.add(mReportActivity);
        if (mIsMMMode) {
            Reports.getReportEnvironment(mEnvValues, mActivity);
        }

        // Empty either because the mode is not SalesWorks or because the lookup put nothing in.
        if (mEnvValues.size() == 0) {
            initDefaultEnvironmentValue(mEnvValues);
        }

        // Put after the lookup, so it overwrites any Activity_Id that lookup supplied.
        mEnvValues.put(ACTIVITY_ID, mActivityId);
        if (mValues != null) {
            for (Map.Entry<String, String> value : mValues.getEntrySet()) {
                mEnvValues.put(value.getKey(), value.getValue());
            }
        }
    }

    private void initReportList() {
        // Each call replaces the adapter with a new one built from a fresh database query.
        List<ReportListModel> list = DbReport.getReportList(EReportActivity.act_MainBoard_Report.getActValue());
        showMainBoardReportsList(list);
    }

    private void showMainBoardReportsList(List<ReportListModel> list) {
        mReportList.setAdapter(new ReportListAdapter(getActivity(), list));
    }

    private void initDefaultEnvironmentValue(ContentValues values) {
        // Fallback route values used only when the environment is otherwise empty.
        values.put("RouteIdStr", 1);
        values.put("RouteId", 1);
    }

    private AdapterView.OnItemClickListener mReportListItemClick
            = new AdapterView.OnItemClickListener() {
        // Built once per listener; every tap's position goes through the SpamProtectedAction
        // wrapper around doOnItemClick.
        private final Action1<Integer> onItemClickAction = (Action1<Integer>)
                new SpamProtectedAction<Integer>(this::doOnItemClick).getAction();

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClickAction.run(position);
        }

        private void doOnItemClick(int position) {
            // The item is taken from whichever adapter is current; a null item ends the click with
            // nothing opened or logged.
            ReportListModel selectedItem = ((ReportListAdapter)mReportList.getAdapter()).getItem(position);
            if (selectedItem == null)
                return;
            // Web-page items open their url in the BI tool and ignore the environment; with no
            // context, nothing opens but the tap is still logged.
            if (selectedItem.isWebPage) {
                Context ctx = getContext();
                if (ctx != null)
                    new BiToolHelper().startBiTool(ctx, selectedItem.url);
            } else {
                // The id is stored into the shared environment, so it stays there until the next
                // non-web tap overwrites it.
                mReportId = selectedItem.reportId;
                mEnvValues.put("reportId", mReportId);
                showReport(mEnvValues, mReportId, selectedItem.reportName);
            }
            // Logged for web and native reports alike.
            Logger.log(Event.MainboardFormReports, Activity.Click,"name=" + selectedItem.reportName);
        }
    };

    /**
     * Passes the id, the environment and, only when non-empty, the report name to
     * ReportViewActivity; it uses getActivity(), so the fragment must be attached.
     */
    private void showReport(ContentValues values, int reportId, String reportName) {
        Intent intent = new Intent(getActivity(), ReportViewActivity.class);
        intent.putExtra("ReportViewActivity.REPORT_ID", reportId);
        if (!TextUtils.isEmpty(reportName))
            intent.putExtra("ReportViewActivity.REPORT_NAME", reportName);
        intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", values);
        getActivity().startActivity(intent);
    }


    /**
     * Public so the dialog callbacks and onResume can rebuild the panel.
     */
    public void showSyncInfo(){
        mSyncInfoHelper.initSyncDashBoard();
    }

    private void initActivityCallBack() {
        // Database name and mode are captured once here; the callbacks below use these values, not
        // those current when they fire.
        String dbName = MainDbProvider.getActiveDbName();
        MobileModuleMode mmMode = Preferences.getObj().getMMMode();
        // After export: if finished queue tasks exist, the import dialog follows; otherwise
        // services restart and the orientation lock set in doSync is released. The panel is
        // refreshed either way.
        ViewModelProviders.of(getActivity()).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class).onDoneAction(this, aBoolean -> {
            if (DbQueueSync.getSyncData(getContext(), dbName).mDoneTask > 0)
                QueueSyncImportDialog.getInstance(dbName).show(getFragmentManager(), "importing.QueueSyncImportDialog");
            else {
                CoreApplication.getApplication().startServices(mmMode.ordinal());
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
            showSyncInfo();
        });

        ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class).onImportDoneAction(this, aBoolean -> showSyncInfo());
        QueueSyncModeChooserDialog.SyncModeDialogActionCallback callback = ViewModelProviders.of(getActivity())
                .get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        // Import-only choice: stop services, open the import dialog, then dismiss the chooser
        // found by the tag doSync showed it with.
        callback.onImportAction(this, aBoolean -> {
            CoreApplication.getApplication().stopServices(mmMode.ordinal());
            QueueSyncImportDialog.getInstance(dbName).show(getFragmentManager(), "importing.QueueSyncImportDialog");
            QueueSyncModeChooserDialog dlg = (QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            dlg.dismiss();
        });
        // Sync-and-import choice: export first; the export-done observer above then uses the
        // finished-task count to decide whether import follows.
        callback.onSyncAndImportAction(this, aBoolean -> {
            CoreApplication.getApplication().stopServices(mmMode.ordinal());
            QueueSyncExportDialog.getInstance(dbName, false, false,
                    getSyncFlags(dbName, mmMode)).show(getFragmentManager(), "QueueSyncExportDialog");
            QueueSyncModeChooserDialog dlg = (QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            dlg.dismiss();
        });
    }


    /**
     * Locks orientation before any dialog opens. With finished queue tasks the user picks a mode;
     * otherwise services stop and export starts at once.
     */
    protected void doSync() {
        String dbName = MainDbProvider.getActiveDbName();
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (DbQueueSync.getSyncData(requireActivity(), dbName).mDoneTask > 0) {
            QueueSyncModeChooserDialog.getInstance()
                    .show(getFragmentManager(), "QueueSyncModeChooserDialog.tag");
        } else {
            MobileModuleMode mmMode = Preferences.getObj().getMMMode();
            CoreApplication.getApplication().stopServices(mmMode.ordinal());
            QueueSyncExportDialog.getInstance(dbName, false, false, getSyncFlags(dbName, mmMode)).
                    show(getFragmentManager(), "QueueSyncExportDialog");
        }
    }

    /**
     * Reads every sync setting at call time and merges them with the mode into one flag value for
     * the export dialog.
     */
    protected int getSyncFlags(String dbName, MobileModuleMode mmMode) {
        return SyncSettingsUtils.getFlags(mmMode,
                    SyncSettingsUtils.doFullSync(dbName),
                    SyncSettingsUtils.getToDownloadHistory(), SyncSettingsUtils.getToDownloadSalouts(),
                    SyncSettingsUtils.getToDownloadImages(), SyncSettingsUtils.getToUploadImages());
            }

    @Override
    public void doShowSyncTaskList() {
        // Opens the sync screen through the overload taking false and true, under the same request
        // code as the sync-settings menu entry.
        startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity(), false, true), MainBoardActivity.REQUEST_SYNC_CODE);
    }

    /**
     * A negative percent hides both percentage and bar, and an empty buttonText hides the button.
     * Example: ("Done", -1, "") shows only the text, though "-1%" is still set on the hidden
     * label.
     */
    @Override
    public void setSyncDashBoard(String text, int percent, String buttonText) {
        mInfoText.setText(text);
        mInfoButton.setVisibility(!TextUtils.isEmpty(buttonText) ? View.VISIBLE : View.GONE);
        mInfoButton.setText(buttonText);
        mInfoPercentage.setVisibility((percent < 0) ? View.GONE : View.VISIBLE);
        mInfoPercentage.setText(percent + "%");
        mInfoProgress.setVisibility(((percent < 0) ? View.GONE : View.VISIBLE));
        mInfoProgress.setProgress(percent);
    }

    @Override
    public void setSyncDashVisible(boolean isVisible) {
        frgSyncInfo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void doExport() {
        // Export from the panel runs the same flow as the toolbar sync button.
        doSync();
    }

    @Override
    public void doImport() {
        ((MainBoardActivity) requireActivity()).checkNRunImport(false);
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // The helper gets this fragment as lifecycle owner and, below, as ViewModel store owner.
        return this;
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }


}
