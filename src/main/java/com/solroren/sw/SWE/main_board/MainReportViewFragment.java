package com.solroren.sw.SWE.main_board;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelStoreOwner;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.unloadxml.UnloadXmlActivity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.StorageHelper;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.PsCalcHelper;
import com.solroren.sw.module.login.activities.AboutActivity;
import com.solroren.sw.module.reports.JSIDateTimePicker;
import com.solroren.sw.module.reports.JSIDocumentBuilder;
import com.solroren.sw.module.reports.JSReportDataProvider;
import com.solroren.sw.module.reports.JSXlsSupportHelper;
import com.solroren.sw.module.reports.ReportAssistant;
import com.solroren.sw.module.reports.ReportContentHelper;
import com.solroren.sw.module.reports.ReportWebViewClient;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The SyncInfoView overrides below fill the sync panel and start its actions; the SyncInfoHelper
 * is built with this fragment as its view.
 */
public class MainReportViewFragment extends ToolbarFragment implements SyncInfoView {
    public static final String OUTLET_TASK_URL_PREFIX = "ssbs://outlets_task";
    /**
     * Keys that initReportResource writes into the report environment: ReportId gets the numeric
     * id and Local gets the device language code, for example "en".
     */
    public static final String LOCAL_VARIABLE = "Local";
    public static final String REPORT_ID_VARIABLE = "ReportId";
    public static final String sGET_TASK_ID = "SELECT TaskTemplateId FROM tblOutletTaskTemplates";
    /**
     * Falls back to 1 both here and when the arguments lack the id key.
     */
    private int mReportId = 1;
    /**
     * Comes from the fragment arguments; initReportResource writes into it and ReportWebViewClient
     * receives it, so it must be present before the view is created.
     */
    private ContentValues mEnvValues;
    private WebView mWebView;
    /**
     * Menu item ids added in onCreateToolbarMenu and dispatched by the switch in onMenuItemClick.
     */
    private static final int ACTION_BAR_ABOUT = 0;
    private static final int ACTION_BAR_SETTINGS = 1;
    private static final int ACTION_BAR_UNLOAD_ORDERS = 2;
    private static final int ACTION_BAR_SYNC = 3;
    private static final int ACTION_BAR_SYNC_SETTINGS = 4;
    private static final int HTML_SEND_IDX = 0;
    private static final int HTML_PRINT_IDX = 1;
    /**
     * Created lazily on the first report load and then reused by every reload, so the same builder
     * object stays bound to the page.
     */
    private JSIDocumentBuilder mDocumentBuilder;
    private String mReportName;
    /**
     * Set on each report load so ReportContentHelper can navigate the WebView; cleared in
     * closeWebView.
     */
    private ReportContentHelper.ReportCallback mReportCallback;
    private ConstraintLayout frgSyncInfo;
    private TextView mInfoText;
    private Button mInfoButton;
    private TextView mInfoPercentage;
    private ProgressBar mInfoProgress;
    private SyncInfoHelper mSyncInfoHelper;
    // set once the fragment has been stopped, so the report is reloaded on the next start
    private boolean isNeedReload = false;

    public MainReportViewFragment() {
        // Toolbar flags read by ToolbarFragment: show the back navigation, hide the common menu
        // toolbar.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the arguments are read; onResume initialises its dashboard and onPause
        // unregisters its receiver.
        mSyncInfoHelper = new SyncInfoHelper(this);
        if (getArguments() != null) {
            mReportId = getArguments().getInt("ReportViewActivity.REPORT_ID", 1);
            mEnvValues = getArguments().getParcelable("ReportViewActivity.REPORT_ENVIRONMENT_VALUES");
            mReportName = getArguments().getString("ReportViewActivity.REPORT_NAME");
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View frgReportView = inflater.inflate(R.layout.act_report_view, container, false);
        // Without a name in the arguments, the name is read from tblHReports; if no row matches it
        // stays empty, and that name later becomes the mail subject and the saved file name.
        if (TextUtils.isEmpty(mReportName))
            try (Cursor cursor = MainDbProvider.query(String.format(Locale.UK, "SELECT Name FROM tblHReports WHERE HReport_Id = %d", mReportId))) {
                if (cursor != null)
                    if (cursor.moveToFirst()) {
                        mReportName = cursor.getString(0);
                    }
            }
        // The title is always the main menu label; the report name text view is hidden.
        mFragmentToolbar.setTitle(R.string.label_main_menu_main);
        TextView tvReportName = frgReportView.findViewById(R.id.act_report_name);
        tvReportName.setVisibility(View.GONE);
        mWebView = frgReportView.findViewById(R.id.act_report_web_view);
        // Order matters: mWebView must be assigned before the report loads, and the panel views
        // must be found before the helper can fill them.
        showReportWebView();
        initActivityCallBack();
        initSyncInfoPanel(frgReportView);
        container.addView(frgReportView);

        Logger.log(Event.MainboardReport, Activity.Open);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs right after the first view creation, but the flag is still false then,
        // so the report is not loaded twice.
        if (isNeedReload) {
            showReportWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: the dashboard is initialised each time the fragment becomes
        // visible.
        showSyncInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSyncInfoHelper.unRegisterReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        isNeedReload = true;
    }

    @SuppressLint("CheckResult")
    public void showSyncInfo() {
        mSyncInfoHelper.initSyncDashBoard();
    }

    private void initSyncInfoPanel(View frgReportView) {
        frgSyncInfo = frgReportView.findViewById(R.id.frg_sync_info);
        mInfoText = frgReportView.findViewById(R.id.sync_info_text);
        mInfoPercentage = frgReportView.findViewById(R.id.sync_info_percent);
        mInfoButton = frgReportView.findViewById(R.id.sync_info_button);
        mInfoProgress = frgReportView.findViewById(R.id.sync_progress);
        // The helper itself handles clicks on the panel button.
        mInfoButton.setOnClickListener(mSyncInfoHelper);
    }

    /**
     * Registers observers on ViewModels scoped to the host activity, so dialogs shown through the
     * fragment manager can report back. Each observer is bound to this fragment's lifecycle, and
     * dbName and mode are captured when the view is created.
     */
    private void initActivityCallBack() {
        String dbName = MainDbProvider.getActiveDbName();
        MobileModuleMode mode = Preferences.getObj().getMMMode();

        // After export, done tasks left in the queue mean an import follows. Otherwise services
        // restart and the orientation lock set in doSync is released.
        ViewModelProviders.of(getActivity()).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class).onDoneAction(this, isCancelled -> {
            //проверяем нужно ли выполнять импорт
            int notImportedTask = DbQueueSync.getSyncData(getContext(), dbName).mDoneTask;
            if (notImportedTask > 0) {
                QueueSyncImportDialog.getInstance(dbName).show(getFragmentManager(), "importing.QueueSyncImportDialog");
            } else {
                CoreApplication.getApplication().startServices(mode.ordinal());
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
            showSyncInfo();
        });

        // After import, the panel refreshes and the report reloads so it reflects the imported
        // data.
        ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class).onImportDoneAction(this, isCancelled -> {
            showSyncInfo();
            showReportWebView();
        });

        QueueSyncModeChooserDialog.SyncModeDialogActionCallback syncModeViewModel = ViewModelProviders.of(getActivity()).get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        // Chooser's import-only choice: services stop before the import dialog opens, and then the
        // chooser is dismissed by its tag.
        syncModeViewModel.onImportAction(this, isVisible -> {
            //запускаем процес импорта и гасим диалог 
            CoreApplication.getApplication().stopServices(mode.ordinal());
            QueueSyncImportDialog.getInstance(dbName).show(getFragmentManager(), "importing.QueueSyncImportDialog");
            ((QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag")).dismiss();
        });
        // Chooser's sync-and-import choice runs the export first. Its done callback then sees the
        // done tasks still pending and opens the import dialog.
        syncModeViewModel.onSyncAndImportAction(this, isVisible -> {
            CoreApplication.getApplication().stopServices(mode.ordinal());

            int syncFlags = getSyncFlags(dbName, mode);
            QueueSyncExportDialog.getInstance(dbName, false, false, syncFlags).show(getFragmentManager(), "QueueSyncExportDialog");
            ((QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag")).dismiss();
        });
    }

    /**
     * Locks the screen orientation for the whole sync; the lock is released in the export-done
     * callback when no import follows.
     */
    protected void doSync() {
        String dbName = MainDbProvider.getActiveDbName();
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        int notImportedTask = DbQueueSync.getSyncData(requireActivity(), dbName).mDoneTask;
        // For example, three done tasks show the chooser, while zero goes straight to export with
        // the services stopped.
        if (notImportedTask > 0) {
            QueueSyncModeChooserDialog.getInstance().show(getFragmentManager(), "QueueSyncModeChooserDialog.tag");
        } else {
            MobileModuleMode mode = Preferences.getObj().getMMMode();
            CoreApplication.getApplication().stopServices(mode.ordinal());
            int syncFlags = getSyncFlags(dbName, mode);
            QueueSyncExportDialog.getInstance(dbName, false, false, syncFlags).show(getFragmentManager(), "QueueSyncExportDialog");
        }
    }

    /**
     * Combines the stored sync settings for the database and module mode into the flag value
     * passed to the export dialog.
     */
    protected int getSyncFlags(String dbName, MobileModuleMode mode) {
        boolean doFullSync = SyncSettingsUtils.doFullSync(dbName);
        boolean dwHistory = SyncSettingsUtils.getToDownloadHistory();
        boolean dwSalouts = SyncSettingsUtils.getToDownloadSalouts();
        boolean dwImages = SyncSettingsUtils.getToDownloadImages();
        boolean upImages = SyncSettingsUtils.getToUploadImages();

        return SyncSettingsUtils.getFlags(mode, doFullSync, dwHistory, dwSalouts, dwImages, upImages);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // In SalesWorks mode with the disable preference on, the method returns before adding
        // anything, so the toolbar has no sync, settings or about items.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks && UserPrefs.getObj().DISABLE_SENDING_AND_PRINTING_REPORTS.get())
            return;
        MenuItem item = menu.add(Menu.NONE, ACTION_BAR_SYNC, Menu.NONE, R.string.label_sync_btn_sync);
        item.setIcon(R.drawable._ic_sync_done_white);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem settings = menu.add(Menu.NONE, ACTION_BAR_SYNC_SETTINGS, Menu.NONE, R.string.label_settings_sync);
        settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem settingsItem = menu.add(Menu.NONE, ACTION_BAR_SETTINGS, Menu.NONE, R.string.label_main_menu_settings);
        settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // Upload orders appears only when MARS mode is on and the user profile lists that
        // main-board detail.
        if (Preferences.getObj().B_MARS_MODE.get() && DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.UPLOAD_ORDERS.getDetailName())) {
            MenuItem unloadOrdersItem = menu.add(Menu.NONE, ACTION_BAR_UNLOAD_ORDERS, Menu.NONE, R.string.label_main_menu_upload_orders);
            unloadOrdersItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        MenuItem aboutItem = menu.add(Menu.NONE, ACTION_BAR_ABOUT, Menu.NONE, R.string.label_about_title);
        aboutItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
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
            case ACTION_BAR_SYNC:
                doSync();
                return true;
            case ACTION_BAR_SYNC_SETTINGS:
                // Opens the sync settings screen for a result under
                // MainBoardActivity.REQUEST_SYNC_CODE.
                startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity()), MainBoardActivity.REQUEST_SYNC_CODE);
                return true;
            default:
                // Unknown ids go to the base class, which supplies the return value.
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the WebView is emptied while the view still exists.
        closeWebView();
        super.onDestroyView();
    }

    public void closeWebView() {
        // Loading an empty page and clearing the memory cache (false keeps disk files) frees the
        // report before the view goes away; the callback is dropped as well.
        mWebView.loadData("", "text/html", "utf-8");
        mWebView.clearCache(false);
        mReportCallback = null;
    }

    private String initReportResource(int reportId, ContentValues environment) {
        environment.put(REPORT_ID_VARIABLE, reportId);
        environment.put(LOCAL_VARIABLE, Locale.getDefault().getLanguage());
        ReportAssistant reportAssistant = new ReportAssistant(1);
        if (reportAssistant.prepareReport(reportId, environment))
            return reportAssistant.getReportLocation();
        return "";
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showReportWebView() {
        String initialUrl = initReportResource(mReportId, mEnvValues);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The cache is cleared on every load, so a reload after stop or import shows freshly
        // prepared content.
        mWebView.clearCache(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.getSettings().setDisplayZoomControls(false);
        // A 1 percent initial scale with a wide viewport and overview mode lets the page open
        // zoomed out to fit its width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // The user agent is replaced by the language code, so report pages can read the language
        // from it.
        mWebView.getSettings().setUserAgentString(Locale.getDefault().getLanguage());
        ReportWebViewClient client = new ReportWebViewClient(getActivity(), mEnvValues);
        mWebView.setWebViewClient(client);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Pages reach these objects as window globals under the given names. Adding one under an
        // existing name replaces it, so each reload rebinds fresh objects.
        mWebView.addJavascriptInterface(new JSIHtml(), "HTMLOUT");
        mWebView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");
        mWebView.addJavascriptInterface(new JSIDateTimePicker(getActivity(), mWebView), "DateTimePicker");
        mWebView.addJavascriptInterface(new JSReportDataProvider(getContext()), "DataProvider");
        mWebView.addJavascriptInterface(new JSXlsSupportHelper(getActivity()), "XlsApi");
        mWebView.addJavascriptInterface(new BackHelper(), "BackHelper");
        // ReportContentHelper calls this callback with a URL to navigate the same WebView.
        mReportCallback = url -> mWebView.loadUrl(url);
        ReportContentHelper reportContentHelper = new ReportContentHelper(mReportCallback);
        mWebView.addJavascriptInterface(reportContentHelper, "ReportContentHelper");


        if (mDocumentBuilder == null)
            mDocumentBuilder = new JSIDocumentBuilder(getActivity());

        mWebView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");
        mWebView.addJavascriptInterface(new PsCalcHelper(), "PsCalcHelper");

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Remote debugging of the page is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.setVisibility(View.VISIBLE);
        // Posting defers the load to the next UI message, after the setup above is applied.
        mWebView.post(() -> mWebView.loadUrl("file://" + initialUrl));
    }

    private void getHtmlCode() {
        // Injects script that passes the body's inner HTML and the first style element's outer
        // HTML (or an empty string) to HTMLOUT.processHTML, which saves the file and opens the
        // mail chooser.
        mWebView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML, document.getElementsByTagName('style').length != 0 ? document.getElementsByTagName('style')[0].outerHTML : '');");
    }

    @Override
    public void setSyncDashBoard(String text, int progress, String button) {
        // A negative progress hides both the percentage and the bar, and empty button text hides
        // the button. For example, 40 shows "40%" and a 40 percent bar, while -1 shows only the
        // text.
        mInfoText.setText(text);
        mInfoButton.setVisibility(TextUtils.isEmpty(button) ? View.GONE : View.VISIBLE);
        mInfoButton.setText(button);
        mInfoPercentage.setVisibility(progress >= 0 ? View.VISIBLE : View.GONE);
        mInfoPercentage.setText(progress + "%");
        mInfoProgress.setVisibility(progress < 0 ? View.GONE : View.VISIBLE);
        mInfoProgress.setProgress(progress);
    }

    @Override
    public void setSyncDashVisible(boolean isVisible) {
        frgSyncInfo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void doExport() {
        doSync();
    }

    /**
     * Import is delegated to the host, so this fragment must sit in a MainBoardActivity.
     */
    @Override
    public void doImport() {
        ((MainBoardActivity)requireActivity()).checkNRunImport(false);
    }

    @Override
    public void doShowSyncTaskList() {
        // Opens the sync task list for a result under the same request code as sync settings.
        Intent intent = SyncActivity.getSyncActivityIntent(getActivity(), false, true);
        startActivityForResult(intent, MainBoardActivity.REQUEST_SYNC_CODE);
    }

    private void sendHtmlEmail(String savePath) {
        // A null path means saving failed and a toast was already shown, so nothing is sent.
        if (savePath != null) {
            // Shares the saved file through a FileProvider URI with read permission granted. The
            // recipient list is empty and the report name is the subject.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileProviderUri(getContext(), savePath));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mReportName);
            startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.label_db_manager_btn_sendto)));
        }
    }

    @Nullable
    @Override
    public Integer getFragmentNameId() {
        // No name resource is supplied for this fragment.
        return null;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }

    /**
     * Bridge exposed as HTMLOUT: rebuilds a page from the body and style sent by getHtmlCode,
     * saves it to storage and hands it to sendHtmlEmail.
     */
    class JSIHtml {
        @JavascriptInterface
        public void processHTML(String html, String style) {
            StringBuffer htmlBuffer = new StringBuffer();
            // Adds a UTF-8 content-type meta tag and the captured style to a head element, so the
            // saved file renders like the page.
            htmlBuffer.append("<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'> " + style + " </head>");
            htmlBuffer.append(html);
            String savePath = copyHtmlToSdcard(htmlBuffer.toString());
            sendHtmlEmail(savePath);
        }

        /**
         * Writes the page to the storage parent folder under a name taken from the report name,
         * and returns the absolute path, or null after showing a toast.
         */
        private String copyHtmlToSdcard(String content) {
            String path = StorageHelper.getParentFile(getContext()).getAbsolutePath();
            String eventName = mReportName;
            // Characters not allowed in file names become underscores, so "Sales 1/2" turns into
            // "Sales 1_2.html".
            eventName = eventName.replaceAll("[/:*?\"<>|]", "_");
            // Keeps at most 250 characters, so with ".html" the name stays within 255.
            if (eventName.length() > 250)
                eventName = eventName.substring(0, 250);
            String fileName = eventName.concat(".html");
            File htmlFile = new File(path, fileName);
            StatFs stat = new StatFs(path);
            long availableSpace = 0;
            // API 18 and up uses the long getters; older versions cast to long before multiplying,
            // so the product cannot overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            else
                availableSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            // Free bytes must exceed the content's byte count in the default charset; an equal or
            // smaller amount shows the no-space toast and returns null.
            if (availableSpace > content.getBytes().length) {
                // FileOutputStream creates or truncates the file, so an earlier report of the same
                // name is overwritten.
                try (FileOutputStream fos = new FileOutputStream(htmlFile)) {
                    if (!htmlFile.exists()) {
                        htmlFile.createNewFile();
                    }
                    fos.write(content.getBytes());
                } catch (FileNotFoundException e) {
                    // Both failure paths show the same copy-error toast and return null, so
                    // sendHtmlEmail does nothing.
                    Toast.makeText(getActivity(), R.string.label_report_msg_copyto_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    Toast.makeText(getActivity(), R.string.label_report_msg_copyto_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return null;
                }
                return htmlFile.getAbsolutePath();
            } else {
                Toast.makeText(getActivity(), R.string.label_toast_unload_sd_error_space, Toast.LENGTH_SHORT).show();
                return null;
            }
        }
    }

    /**
     * Bridge exposed as BackHelper: lets the page hide or restore the toolbar's back arrow.
     */
    class BackHelper {
        @JavascriptInterface
        public void hideBackIcon() {
            // JavascriptInterface methods run off the UI thread, so the toolbar change is posted
            // to the UI thread.
            getActivity().runOnUiThread(() -> mFragmentToolbar.setNavigationIcon(null));
        }

        @JavascriptInterface
        public void showBackIcon() {
            // Puts back the up-arrow drawable that hideBackIcon removed.
            getActivity().runOnUiThread(() -> mFragmentToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.c__ic_ab_home_as_up)));
        }
    }

}
