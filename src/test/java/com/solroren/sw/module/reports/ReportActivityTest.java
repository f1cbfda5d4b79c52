/*
 * Drives the reports screen end to end under Robolectric. It seeds the database so that the
 * logged-in user's activity template grants the outlet-info activity three reports, logs in, and
 * opens ReportActivity with outlet id 42, as the outlet card does. The list must show two of the
 * three reports. Clicking the HTML report must start ReportViewActivity, whose web view loads an
 * entry page written to disk with the outlet id filled in and exposes the database through the
 * ConnectionProxy bridge. Clicking the report that has a URL must instead start a view intent for
 * that address.
 */
package com.solroren.sw.module.reports;

import static com.solroren.sw.module.login.LoginFixture.DB;
import static com.solroren.sw.module.login.LoginFixture.PASSWORD;
import static com.solroren.sw.module.login.LoginFixture.app;
import static com.solroren.sw.module.login.LoginFixture.idle;
import static com.solroren.sw.module.login.LoginFixture.launch;
import static com.solroren.sw.module.login.LoginFixture.logIn;
import static com.solroren.sw.module.login.LoginFixture.prepareDevice;
import static com.solroren.sw.module.login.LoginFixture.registerDb;
import static com.solroren.sw.module.login.LoginFixture.startedActivities;
import static com.solroren.sw.module.login.LoginFixture.storePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The reports of a context (here an outlet's), one opened as HTML whose page and script
 * read the database through the JS bridges, and a BI report opened by its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void theReportsOfAnOutletOpenAsPagesOrLinks() throws Exception {
        prepareDevice();
        // User Ann has AT_ID 7, template 7 holds activity 31 (the outlet-info one), and activity
        // 31 links reports 1 to 3. Only report 1 has content: an entry page (EntryPoint 1) and a
        // script that the page loads by its file name, rows.js.
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode, AT_ID) VALUES ('Ann', 0, 7)",
                "INSERT INTO tblActivities (Activity_Id, Name) VALUES (31, 'act_Outlet_Info')",
                "INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID) VALUES (7, 31)",
                "INSERT INTO tblHReports (HReport_Id, Name, IsPrintForm, IsWebPage, Url) VALUES "
                        + "(1, 'Sales of the outlet', 0, 0, NULL), (2, 'BI dashboard', 0, 1, 'https://bi.example/board'), "
                        + "(3, 'Invoice form', 1, 0, NULL)",
                "INSERT INTO tblHReportsActivities (Activity_Id, HReport_Id) VALUES (31, 1), (31, 2), (31, 3)",
                "INSERT INTO tblHReportContent (HRContent_Id, HReport_Id, EntryPoint, FileName, Status) VALUES "
                        + "(10, 1, 1, 'index.html', 2), (11, 1, 0, 'rows.js', 2)",
                "INSERT INTO tblHReportContentData (HRContent_Id, Content) VALUES "
                        + "(10, '<html><script src=\"rows.js\"></script><body>Outlet [OL_id]</body></html>'), "
                        + "(11, 'var rows = ConnectionProxy.PrepareJSON(\"SELECT MerchName FROM tblMobileModuleUser\");')");
        storePassword(PASSWORD);
        logIn(launch().get(), PASSWORD);

        // as the outlet card's menu opens it
        Intent intent = new Intent(app(), ReportActivity.class)
                .putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlet_Info.getValue())
                .putExtra("BUNDLE_OUTLET_ID", 42L);
        // setup() takes the activity through create, start and resume; idle() then runs the
        // pending main-thread work before the list is read.
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        idle();
        ListView list = ((ListViewEmpty) reports.findViewById(R.id.act_report_list)).getListView();
        ListAdapter adapter = list.getAdapter();
        // Three reports are linked but only two are listed: report 3, the one with IsPrintForm 1,
        // must be absent, and the BI report is expected first.
        assertEquals(2, adapter.getCount());
        assertEquals("BI dashboard", ((ReportListModel) adapter.getItem(0)).reportName);
        assertEquals("Sales of the outlet", ((ReportListModel) adapter.getItem(1)).reportName);

        startedActivities();
        // Position 1 is the HTML report, per the order asserted above.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        Intent view = shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportViewActivity.class.getName(), view.getComponent().getClassName());
        ReportViewActivity page = Robolectric.buildActivity(ReportViewActivity.class, view).setup().get();
        idle();
        WebView web = page.findViewById(R.id.act_report_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL is a file URI, so its path names the entry page on disk.
        File entry = new File(Uri.parse(url).getPath());
        assertEquals("index.html", entry.getName());
        // The page's [OL_id] placeholder must be replaced by the BUNDLE_OUTLET_ID extra, so
        // "Outlet [OL_id]" reads "Outlet 42".
        assertTrue(new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8).contains("Outlet 42"));
        // The non-entry content must be written beside the entry page, where the relative
        // src="rows.js" points.
        assertTrue(new File(entry.getParentFile(), "rows.js").exists());
        JSIDbConnection db = (JSIDbConnection) shadowOf(web).getJavascriptInterface("ConnectionProxy");
        // Calls the bridge from Java with the same query rows.js uses; the returned JSON text must
        // hold the seeded user name.
        assertTrue(db.PrepareJSON("SELECT MerchName FROM tblMobileModuleUser").contains("Ann"));

        // Moves the main looper's clock two seconds on, running whatever falls due, before the
        // second click on the same list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        Intent bi = shadowOf(reports).getNextStartedActivity();
        // The BI report, with IsWebPage 1, opens its Url column through a view intent rather than
        // as a page.
        assertEquals(Intent.ACTION_VIEW, bi.getAction());
        assertEquals(Uri.parse("https://bi.example/board"), bi.getData());
    }
}
