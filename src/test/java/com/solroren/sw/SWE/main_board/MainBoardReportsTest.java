/*
 * Gives the user template 7, which holds activity 31 named act_MainBoard_Report, and links three
 * reports to that activity. The test then checks that the main board puts MainReportsFragment into
 * its frame and lists the reports in act_report_list. Report 3, with IsPrintForm 1, is expected to
 * be left out, so two rows remain, with Sales today first. A tap on row 1 starts
 * ReportViewActivity for report 2.
 */
package com.solroren.sw.SWE.main_board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * When the user's template gives the main board reports, the board shows their list in
 * place of the dashboard, and a report tapped there opens in the report viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainBoardReportsTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theReportsReplaceTheDashboard() {
        SweScreens.logIn("UPDATE tblMobileModuleUser SET AT_ID=7",
                "INSERT INTO tblActivities (Activity_Id, Name) VALUES (31, 'act_MainBoard_Report')",
                "INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID) VALUES (7, 31)",
                "INSERT INTO tblHReports (HReport_Id, Name, IsPrintForm, IsWebPage) VALUES (1, 'Sales today', 0, 0), (2, 'Stock', 0, 0), (3, 'Invoice', 1, 0)",
                "INSERT INTO tblHReportsActivities (Activity_Id, HReport_Id) VALUES (31, 1), (31, 2), (31, 3)");

        MainBoardActivity board = SweScreens.start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        // The fragment in the frame layout is the reports list, where the dashboard would
        // otherwise be.
        assertTrue(board.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) instanceof MainReportsFragment);
        ListView list = ((ListViewEmpty) board.findViewById(R.id.act_report_list)).getListView();
        List<ReportListModel> reports = SweScreens.rows(list);
        assertEquals(2, reports.size());
        assertEquals("Sales today", reports.get(0).reportName);

        SweScreens.tapRow(list, 1);
        Intent report = SweScreens.nextStarted();
        assertEquals(ReportViewActivity.class.getName(), report.getComponent().getClassName());
        // Row 1 is Stock, so the report id extra is 2; the default of 0 would mean that no id was
        // passed.
        assertEquals(2, report.getIntExtra("ReportViewActivity.REPORT_ID", 0));
    }
}
