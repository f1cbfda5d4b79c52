/*
 * Routes link navigation inside report pages. mailto links become a send intent, and the custom
 * task and report links open a task screen or a nested report view. File links stay in the web
 * view, and any other URL goes to an external viewer. Page lifecycle and error callbacks only log.
 * The activity and environment values are held weakly, and each branch that uses them checks for
 * null and does nothing once they are gone.
 */
package com.solroren.sw.module.reports;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.db.DbReport;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ReportWebViewClient extends WebViewClient
{
    private static final Logger LOG = Logger.getLogger(ReportActivity.class);

    /**
     * Weak references keep this client from holding the activity or its environment values alive.
     */
    private final WeakReference<Activity> mActivityRef;
    private final WeakReference<ContentValues> mEnvValues;

    public ReportWebViewClient(Activity activity, ContentValues envValues)
    {
        mActivityRef = new WeakReference<Activity>(activity);
        mEnvValues = new WeakReference<ContentValues>(envValues);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        LOG.debug("onPageStarted: " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        LOG.debug("onPageFinished: " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        LOG.debug("onReceivedError. errorCode: " + errorCode + "; desc: " + description + "; failingurl: " + failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true means the web view does not load the URL itself; only the file branch
        // returns false.
        Activity activity = mActivityRef.get();
        // With no activity, a mailto link matches none of the later branches and is simply
        // dropped.
        if (url.startsWith("mailto:") && activity != null)
        {
            MailTo mailTo = MailTo.parse(url);
            Intent emailIntent = newEmailIntent(
                    mailTo.getTo(),
                    mailTo.getSubject(),
                    mailTo.getBody(),
                    mailTo.getCc());
            activity.startActivity(emailIntent);

            view.reload();
        }
        else if (url.startsWith(ReportViewFragment.URL_PREFIX_OUTLET_TASK))
        {
            int pos = url.indexOf("?");
            String taskId = url.substring(pos + 1);
            // The id is compared as a string against all task template ids loaded from the
            // database.
            if (isTaskTableContainsId(taskId))
                startTaskViewEditActivity(taskId);
            else
                showTaskDoesntExistToast();
        }
        else if (url.startsWith(ReportViewFragment.URL_PREFIX_REPORT))
        {
            int pos = url.indexOf("?");
            String reportStr = url.substring(pos + 1);
            // A non-numeric id leaves reportId at 0, which counts as missing. For example '?abc'
            // gives 0 and the not-found toast, while '?7' looks up report 7.
            int reportId = 0;
            try{
                reportId = Integer.parseInt(reportStr);
            }catch (NumberFormatException e){
                // incorrect param
            }
            ReportListModel reportModel = null;
            if (reportId != 0) reportModel = DbReport.getReportInfo(reportId);
            if (reportModel != null)
                startNestedReportActivity(reportModel);
            else
                showReportDoesntExistToast();
        }
        else if ("file".equalsIgnoreCase(Uri.parse(url).getScheme()))
        {
            // File links are loaded inside the report web view itself.
            view.loadUrl(url);
            return false;
        }
        else if (activity != null)
        {
            // Other schemes are offered to any app that can view them; if none exists the URL is
            // only logged.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try
            {
                activity.startActivity(viewIntent);
            }
            catch (ActivityNotFoundException e)
            {
                LOG.debug("No activity to open url: " + url);
            }
        }
        return true;
    }

    private void startNestedReportActivity(ReportListModel reportModel)
    {
        Activity activity = mActivityRef.get();
        if (activity != null)
        {
            // Web-page reports open through BiToolHelper with their URL, and are skipped when the
            // URL is empty. Other reports open a new ReportViewActivity.
            if (reportModel.isWebPage) {
                if (StringUtils.isNotEmpty(reportModel.url))
                    new BiToolHelper().startBiTool(activity, reportModel.url);
            }
            else
            {
                ContentValues contentValues = mEnvValues.get();
                if (contentValues != null)
                {
                    // Read from the hosting activity's intent with a default of 1, so a top-level
                    // report opens its first nested report at level 2.
                    int nestingLevel = activity.getIntent()
                            .getIntExtra(ReportViewActivity.REPORT_NESTING_LEVEL, 1);
                    // pass the same parameters to the nested report Activity
                    ContentValues newEnvValues = contentValues;
                    Intent intent = new Intent(activity, ReportViewActivity.class);
                    intent.putExtra(ReportViewActivity.REPORT_ID, reportModel.reportId);
                    intent.putExtra(ReportViewActivity.REPORT_NAME, reportModel.reportName);
                    // The same ContentValues object is passed, so the child also receives the
                    // parent's ReportId and Local entries. The child overwrites them when it
                    // prepares its own report.
                    intent.putExtra(ReportViewActivity.REPORT_ENVIRONMENT_VALUES, newEnvValues);
                    intent.putExtra(ReportViewActivity.REPORT_NESTING_LEVEL, nestingLevel + 1);
                    activity.startActivity(intent);
                }
            }
        }
    }

    private Intent newEmailIntent(String address, String subject, String body, String cc)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null cc is left out, and the type message/rfc822 marks the intent as an email message.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (cc != null)
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    private void startTaskViewEditActivity(String taskId)
    {
        ModuleManager moduleManager = ModuleManager.getInstance();
        // The module manager builds the intent by name and may return null, in which case nothing
        // starts; request code 1 is used for the result.
        Intent intent = moduleManager.createCustomIntent("OutletTaskActivity", taskId);

        Activity activity = mActivityRef.get();
        if (intent != null && activity != null)
        {
            activity.startActivityForResult(intent, 1);
        }
    }

    private String[] getTaskId()
    {
        // Each row's TaskTemplateId is read as a string, so a link id matches only identical text,
        // e.g. '42' but not '042'.
        List<String> result = MainDbProvider.queryForList(
                cursor -> cursor.getString(cursor.getColumnIndex("TaskTemplateId")),
                ReportViewFragment.sGET_TASK_ID);
        return result.toArray(new String[result.size()]);
    }

    private boolean isTaskTableContainsId(String id)
    {
        return Arrays.asList(getTaskId()).contains(id);
    }

    private void showTaskDoesntExistToast()
    {
        // The toast is shown only while the activity is still reachable.
        Activity activity = mActivityRef.get();
        if (activity != null)
        {
            Toast.makeText(activity, R.string.msg_task_not_find_in_db,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showReportDoesntExistToast()
    {
        Activity activity = mActivityRef.get();
        if (activity != null)
        {
            Toast.makeText(activity, R.string.msg_report_doesnt_exists_in_db,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
