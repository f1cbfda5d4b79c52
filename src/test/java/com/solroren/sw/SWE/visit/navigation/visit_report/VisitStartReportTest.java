/*
 * Opens the visit-start report fragment in the visit shell with a template that links one report
 * to the start activity and another to the end activity. It checks that the list shows only the
 * start report and that tapping it launches the report viewer with that report's id. The list
 * widget wraps a plain ListView, which the rows and tapRow helpers read and tap, and nextStarted
 * yields the intent that the tap launched.
 */
package com.solroren.sw.SWE.visit.navigation.visit_report;

import static com.solroren.sw.SWE.utils.SweScreens.nextStarted;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.reports.ReportViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Visit start report: the visit lists the reports of the user's template set up for the
 * start of a visit (not the end-of-visit ones) and opens the chosen one in the report viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitStartReportTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theStartOfVisitReportOpens() {
        // Activities 41 and 42 both belong to template 7, and reports 1 and 2 are tied to one
        // activity each, so only the report-activity link decides which report is listed.
        BizActivity visit = VisitScreens.open(VisitStartReportFragment.class, "act_ReportAtVisitStart",
                "UPDATE tblMobileModuleUser SET AT_ID=7",
                "INSERT INTO tblActivities (Activity_Id, Name) VALUES (41, 'act_ReportAtVisitStart'), (42, 'act_ReportAtVisitEnd')",
                "INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID) VALUES (7, 41), (7, 42)",
                "INSERT INTO tblHReports (HReport_Id, Name, IsPrintForm, IsWebPage, Url) VALUES (1, 'Outlet brief', 0, 0, NULL), (2, 'Visit summary', 0, 0, NULL)",
                "INSERT INTO tblHReportsActivities (Activity_Id, HReport_Id) VALUES (41, 1), (42, 2)");

        // The helpers work on the inner ListView, not on the ListViewEmpty wrapper.
        ListView list = ((ListViewEmpty) visit.findViewById(R.id.act_report_list)).getListView();
        List<ReportListModel> shown = rows(list);
        assertEquals(1, shown.size());
        assertEquals("Outlet brief", shown.get(0).reportName);

        tapRow(list, 0);
        Intent report = nextStarted();
        assertEquals(ReportViewActivity.class.getName(), report.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching.
        assertEquals(1, report.getIntExtra("ReportViewActivity.REPORT_ID", -1));
    }
}
