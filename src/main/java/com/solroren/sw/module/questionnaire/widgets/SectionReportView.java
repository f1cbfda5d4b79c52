/*
 * Shows one report, picked by id, as a title plus a page in a WebView. setReportId stores the id
 * and step number, then calls init and showReportWebView in that order. init looks up the report
 * name in the database and creates a fresh mEnvValues. showReportWebView fills mEnvValues, has
 * ReportAssistant prepare the report file, sets up the WebView and its JavaScript bridge objects,
 * and loads the file. Saved state packs the framework's state and the WebView's state into one
 * Bundle.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.reports.JSIDateTimePicker;
import com.solroren.sw.module.reports.JSIDocumentBuilder;
import com.solroren.sw.module.reports.JSReportDataProvider;
import com.solroren.sw.module.reports.ReportAssistant;
import com.solroren.sw.module.reports.ReportContentHelper;
import com.solroren.sw.module.reports.ReportWebViewClient;

import java.util.Locale;

public class SectionReportView extends RelativeLayout {

    /**
     * The [report_id] placeholder is replaced as plain text in init, so id 7 gives "... WHERE
     * HReport_Id = 7".
     */
    private static final String SQL_GET_REPORT_NAME = "SELECT Name FROM tblHReports WHERE HReport_Id = [report_id]";
    /**
     * Keys that initReportResource writes into mEnvValues; the same map is then handed to
     * ReportWebViewClient.
     */
    private static final String REPORT_ID_VARIABLE = "ReportId";
    private static final String LOCAL_VARIABLE = "Local";
    private static final String STEP_NUMBER_VARIABLE = "StepNumber";

    private TextView mNameTextView;
    private WebView mWebView;
    /**
     * Stays 1 until setReportId sets it.
     */
    private int mReportId = 1;
    private String mReportName;
    /**
     * Made new on each init call, so values from an earlier report do not carry over.
     */
    private ContentValues mEnvValues;
    private int mStepNumber;
    /**
     * Created once and reused across later setReportId calls.
     */
    private JSIDocumentBuilder mDocumentBuilder;

    public SectionReportView(final Context context) {
        super(context);
        // Without this, onSaveInstanceState and onRestoreInstanceState are not called; the
        // framework also needs the view to have an id.
        setSaveEnabled(true);

        LayoutInflater.from(context).inflate(R.layout.act_report_view, this);

        mWebView = (WebView) findViewById(R.id.act_report_web_view);
        mNameTextView = (TextView) findViewById(R.id.act_report_name);
    }

    public void setReportId(final int settingValue, final int stepNumber) {
        mReportId = settingValue;
        mStepNumber = stepNumber;
        // init must run first, because it creates mEnvValues, which showReportWebView passes to
        // initReportResource; in the other order that map is null.
        init();
        showReportWebView();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The "superState" key and the WebView state share this Bundle, and onRestoreInstanceState
        // unpacks them with the same key.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        mWebView.saveState(bundle);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("superState");
            mWebView.restoreState(bundle);
            // Only the inner framework state goes to super; any non-Bundle state is passed through
            // unchanged.
            state = superState;
        }

        super.onRestoreInstanceState(state);
    }

    private void init() {
        mEnvValues = new ContentValues();
        mReportName = MainDbProvider.queryForString(SQL_GET_REPORT_NAME.replace("[report_id]", String.valueOf(mReportId)));
        mNameTextView.setText(mReportName);
    }

    private String initReportResource(final int reportId, final ContentValues envValues) {
        envValues.put(REPORT_ID_VARIABLE, reportId);
        envValues.put(LOCAL_VARIABLE, Locale.getDefault().getLanguage());
        envValues.put(STEP_NUMBER_VARIABLE, mStepNumber);

        ReportAssistant ra = new ReportAssistant(1);
        if (ra.prepareReport(reportId, envValues)) {
            return ra.getReportLocation();
        } else {
            return "";
        }
    }

    private void showReportWebView() {
        String url = initReportResource(mReportId, mEnvValues);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // JavaScript must be on for the bridge objects added below to be reachable from the page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.clearCache(false);
        mWebView.requestFocus(View.FOCUS_DOWN);

        // The context must be an Activity here and a ToolbarActivity at the builder below, or
        // these casts throw ClassCastException.
        ReportWebViewClient webViewClient = new ReportWebViewClient((Activity) getContext(),
                mEnvValues);
        mWebView.setWebViewClient(webViewClient);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                return super.onJsAlert(webView, url, message, result);
            }
        });

        // The second argument is the global name the page's script uses to reach each object.
        mWebView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");
        mWebView.addJavascriptInterface(new JSIDateTimePicker(getContext(), mWebView),
                "DateTimePicker");
        mWebView.addJavascriptInterface(new JSReportDataProvider(getContext()), "DataProvider");
        // Lets page script ask this view to load another URL into the same WebView.
        ReportContentHelper.ReportCallback callback = reportUrl -> mWebView.loadUrl(reportUrl);
        mWebView.addJavascriptInterface(new ReportContentHelper(callback), "ReportContentHelper");
        if (mDocumentBuilder == null)
            mDocumentBuilder = new JSIDocumentBuilder((ToolbarActivity) getContext());
        mWebView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Remote WebView debugging is turned on only when Commons.hasKitKat() is true and the app
        // is built debuggable.
        if (Commons.hasKitKat()
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.setVisibility(View.VISIBLE);
        // The location from ReportAssistant is prefixed to form a file URL.
        mWebView.loadUrl("file://" + url);
    }
}
