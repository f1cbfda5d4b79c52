/*
 * Renders a report as a local HTML page in a WebView and offers to print it or send it as an
 * attached file. onCreateView reads the report id, name, nesting level and environment values from
 * the host activity's intent, and falls back to the database for the name. showReportWebView then
 * has ReportAssistant prepare the report file and loads it with a set of JavaScript bridges
 * registered. Sending is a round trip: getHtmlCode runs script that calls back into
 * JSIHtml.processHTML, which writes an .html file and opens a share chooser. The activity calls
 * closeWebView on back to empty the page.
 */
package com.solroren.sw.module.reports;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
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
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.StorageHelper;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.PsCalcHelper;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ReportViewFragment extends ToolbarFragment
{
    private WebView mWebView;
    private JSIDocumentBuilder mDocumentBuilder;

    /**
     * Defaults to 1, the same fallback used when the intent carries no report id.
     */
    private int mReportId = 1;
    private String mReportName;
    private ContentValues mEnvValues;
    /**
     * Passed to ReportAssistant. It is read from the intent, where the web view client stores the
     * parent's level plus one for nested reports.
     */
    private int mNestingLevel;
    /**
     * Kept so closeWebView can drop the fragment's reference. The same lambda is handed to
     * ReportContentHelper so report script can make the web view load another URL.
     */
    private ReportContentHelper.ReportCallback mReportCallback;

    private MenuItem mSendToEmailMenuItem;
    private MenuItem mSendToPrinterMenuItem;

    /**
     * Item ids for the toolbar actions, matched in onMenuItemClick.
     */
    private static final int HTML_SEND_IDX = 0;
    private static final int HTML_PRINT_IDX = 1;

    /**
     * Keys added to the environment values before the report is prepared: Local holds the device
     * language code and ReportId holds the report id.
     */
    public static final String LOCAL_VARIABLE = "Local";
    public static final String REPORT_ID_VARIABLE = "ReportId";

    /**
     * Link prefixes intercepted by ReportWebViewClient. The text after '?' is a task id or a
     * report id.
     */
    public static final String URL_PREFIX_OUTLET_TASK = "ssbs://outlets_task";
    public static final String URL_PREFIX_REPORT = "ssbs://report";

    /**
     * Used by ReportWebViewClient to list every task template id when it checks a task link.
     */
    public final static String sGET_TASK_ID = "SELECT TaskTemplateId FROM tblOutletTaskTemplates";

    public ReportViewFragment()
    {
        // Shows the back arrow and leaves out the base fragment's shared toolbar menu.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container,
                                Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.act_report_view, container, false);

        // A missing report id or nesting level falls back to 1.
        mReportId = getActivity().getIntent().getIntExtra(ReportViewActivity.REPORT_ID, 1);
        mNestingLevel = getActivity().getIntent().getIntExtra(ReportViewActivity.REPORT_NESTING_LEVEL, 1);
        mEnvValues = getActivity().getIntent().getParcelableExtra(
                ReportViewActivity.REPORT_ENVIRONMENT_VALUES);
        mReportName = getActivity().getIntent().getStringExtra(ReportViewActivity.REPORT_NAME);
        // With no name in the intent, the name is looked up by id in tblHReports. Locale.UK keeps
        // the id in plain ASCII digits whatever the device locale. If no row comes back, the name
        // keeps its intent value.
        if (TextUtils.isEmpty(mReportName))
        {
            // try to get report name from db
            String sql = String.format(Locale.UK,
                    "SELECT Name FROM tblHReports WHERE HReport_Id = %d", mReportId);
            try (Cursor c = MainDbProvider.query(sql)) {
                if (c != null && c.moveToFirst()) {
                    mReportName = c.getString(0);
                }
            }
        }
        // The toolbar carries the report name, so the layout's own name view is hidden below.
        mFragmentToolbar.setTitle(mReportName);

        // we don't need report name here because we have it in toolbar
        view.findViewById(R.id.act_report_name).setVisibility(View.GONE);

        mWebView = view.findViewById(R.id.act_report_web_view);
        showReportWebView();

        container.addView(view);
        Logger.log(Event.MainboardReport, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        // In SalesWorks mode with the disabling preference set, no print or send items are added
        // at all.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                && UserPrefs.getObj().DISABLE_SENDING_AND_PRINTING_REPORTS.get())
            return;

        // Both items share order 0; the print item is added first.
        int order = 0;
        mSendToPrinterMenuItem = menu.add(0, HTML_PRINT_IDX, order,
                R.string.label_db_manager_btn_print)
                .setIcon(R.drawable._ic_documents_print_white);
        MenuItemCompat.setShowAsAction(mSendToPrinterMenuItem,
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        mSendToEmailMenuItem = menu.add(0, HTML_SEND_IDX, order,
                R.string.label_db_manager_btn_sendto)
                .setIcon(R.drawable._ic_ab_send_report);
        MenuItemCompat.setShowAsAction(mSendToEmailMenuItem,
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case HTML_PRINT_IDX:
                printWebView(mWebView);
                return true;
            case HTML_SEND_IDX:
                // the page html is passed back through JSIHtml.processHTML and then sent
                getHtmlCode();
                Logger.log(Event.MainboardReport, Activity.Send);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    /**
     * set special html data for close
     */
    public void closeWebView()
    {
        // Loading empty data replaces the report page. Passing false to clearCache drops only the
        // in-memory cache, not disk files.
        mWebView.loadData("", "text/html", "utf-8");
        mWebView.clearCache(false);
        mReportCallback = null;
    }

    private String initReportResource(int reportId, ContentValues environmentValues,
                                      int nestingLevel)
    {
        // This changes the caller's ContentValues in place. The same object, handed to
        // ReportWebViewClient and on to nested reports, therefore also carries ReportId and Local.
        environmentValues.put(REPORT_ID_VARIABLE, reportId);
        environmentValues.put(LOCAL_VARIABLE, Locale.getDefault().getLanguage());

        ReportAssistant assistant = new ReportAssistant(nestingLevel);
        return assistant.prepareReport(reportId, environmentValues) ? assistant.getReportLocation() : "";
    }

    @SuppressLint("AddJavascriptInterface")
    private void showReportWebView()
    {
        String reportLocation = initReportResource(mReportId, mEnvValues, mNestingLevel);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.clearCache(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Initial scale 1 together with a wide viewport and overview mode opens the page zoomed
        // out to fit its width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // The user agent is replaced by the bare language code, e.g. 'en', which is what pages
        // then see as the user agent.
        mWebView.getSettings().setUserAgentString(Locale.getDefault().getLanguage());

        ReportWebViewClient client = new ReportWebViewClient(getActivity(), mEnvValues);
        mWebView.setWebViewClient(client);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Each bridge is exposed to report script under the given global name; for example
        // getHtmlCode calls window.HTMLOUT.
        mWebView.addJavascriptInterface(new JSIHtml(), "HTMLOUT");
        mWebView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");
        mWebView.addJavascriptInterface(new JSIDateTimePicker(getActivity(), mWebView), "DateTimePicker");
        mWebView.addJavascriptInterface(new JSReportDataProvider(getContext()), "DataProvider");
        mWebView.addJavascriptInterface(new JSXlsSupportHelper(getActivity()), "XlsApi");
        mWebView.addJavascriptInterface(new BackHelper(), "BackHelper");
        mReportCallback = url -> mWebView.loadUrl(url);
        mWebView.addJavascriptInterface(new ReportContentHelper(mReportCallback), "ReportContentHelper");
        // The document builder is created once per fragment instance and reused on later calls.
        if (mDocumentBuilder == null)
        {
            mDocumentBuilder = new JSIDocumentBuilder(getActivity());

        }
        mWebView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");
        mWebView.addJavascriptInterface(new PsCalcHelper(), "PsCalcHelper");
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Remote debugging of the web contents is turned on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled(
                (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.setVisibility(View.VISIBLE);
        // Posting queues the load on the view's message queue, so it runs after the rest of view
        // creation.
        mWebView.post(() -> mWebView.loadUrl("file://" + reportLocation));
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    /**
     * Its method is called from page script, so processHTML runs on a WebView background thread
     * rather than the UI thread.
     */
    class JSIHtml {
        @JavascriptInterface
        public void processHTML(String body, String styles) {
            // Wraps the body in a head with a UTF-8 meta tag and the captured style block. For
            // example, styles '<style>p{}</style>' and body '<p>x</p>' give '<head><meta ...>
            // <style>p{}</style> </head><p>x</p>'.
            StringBuffer sb = new StringBuffer().append(
                    "<head>"
                            + "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'> "
                            + styles + " "
                            + "</head>")
                    .append(body);

            String fullHtml = sb.toString();
            String htmlPath = copyHtmlToSdcard(fullHtml);
            // When the write fails the path is null, and sendHtmlEmail then starts nothing.
            sendHtmlEmail(htmlPath);
        }

        /**
         * Copy html data into file at sd card
         *
         * @param htmlCode html code
         * @return path to the html file created on sd card
         */
        private String copyHtmlToSdcard(String htmlCode) {
            // The file goes in the app's storage parent directory, is named after the report, and
            // replaces any file of the same name because the output stream truncates it.
            String parentAbsPath = StorageHelper.getParentFile(getContext()).getAbsolutePath();
            /** Replace any restricted symbol in file name*/
            String validReportName = mReportName.replaceAll("[/:*?\"<>|]", "_");
            // Invalid file name characters have become '_'. Names over 250 characters are cut, so
            // a 300-character name keeps its first 250 and gives a 255-character file name with
            // '.html'.
            int maxLength = 250;
            if (validReportName.length() > maxLength) {
                validReportName = validReportName.substring(0, maxLength);
            }
            String fileName = validReportName.concat(".html");
            File file = new File(parentAbsPath, fileName);

            StatFs stat = new StatFs(parentAbsPath);
            // Free space is block size times available blocks. If that is not larger than the
            // HTML's encoded byte length, a toast is shown and null is returned.
            if ((stat.getBlockSizeLong() * stat.getAvailableBlocksLong()) <= htmlCode.getBytes().length) {
                Toast.makeText(getActivity(), R.string.label_toast_unload_sd_error_space, Toast.LENGTH_SHORT).show();
                return null;
            }

            try (FileOutputStream s = new FileOutputStream(file)){
                if (!file.exists()) {
                    file.createNewFile();
                }
                s.write(htmlCode.getBytes());
            }
            catch (IOException ex) {
                // Any write failure shows a toast and returns null, so no share is attempted.
                Toast.makeText(getActivity(), R.string.label_report_msg_copyto_error, Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
                return null;
            }

            return file.getAbsolutePath();
        }
    }

    /**
     * Lets report script hide or restore the toolbar's back arrow. Each change is posted to the UI
     * thread because bridge calls arrive on another thread.
     */
    class BackHelper {
        @JavascriptInterface
        public void hideBackIcon() {
            getActivity().runOnUiThread(() -> mFragmentToolbar.setNavigationIcon(null));
        }

        @JavascriptInterface
        public void showBackIcon() {
            getActivity().runOnUiThread(() ->
                    mFragmentToolbar.setNavigationIcon(getResources().getDrawable(com.solroren.sw.corelib.R.drawable.c__ic_ab_home_as_up))
            );
        }
    }

    private void getHtmlCode() {
        // The javascript: URL passes the body's inner HTML and the first style element's outer
        // HTML, or '' when there is none, to processHTML. Later style elements and other head
        // content are not included.
        mWebView.loadUrl("javascript:window.HTMLOUT.processHTML("
                + "document.getElementsByTagName('body')[0].innerHTML"
                + ", "
                + "document.getElementsByTagName('style').length != 0 ? document.getElementsByTagName('style')[0].outerHTML : ''"
                + ");");
    }

    /**
     * Shares the file through a FileProvider URI with read permission granted. The recipient list
     * is empty and the subject is the report name, and the intent is shown through a chooser.
     */
    private void sendHtmlEmail(String htmlPath) {
        if (htmlPath != null) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProviderUtils.getFileProviderUri(getContext(), htmlPath);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mReportName);
            startActivity(Intent.createChooser(emailIntent,
                    getActivity().getString(R.string.label_db_manager_btn_sendto)));
        }
    }

    private void printWebView(WebView webView) {
        PrintManager printManager = (PrintManager) getContext().getSystemService(Context.PRINT_SERVICE);

        // The adapter prints the page as currently rendered; the job is named after the report and
        // uses default print attributes.
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        String jobName = mReportName;

        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }
}
