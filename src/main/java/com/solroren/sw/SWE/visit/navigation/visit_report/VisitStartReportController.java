/*
 * Decides whether the visit-start report step has anything to show. As a side effect, it records
 * each visit-start report in tblReportsVisitCheckRules for the active visit's outlet card with
 * ReportType 0, which VisitStartReportFragment later marks viewed.
 */
package com.solroren.sw.SWE.visit.navigation.visit_report;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.List;

public class VisitStartReportController extends AbsController {

    @Override
    public boolean hasData(ContentValues extras) {
        // Returns true when at least one report exists: 3 reports give 3 insert attempts and true,
        // and none gives no writes and false.
        List<ReportListModel> reports = DbReport.getReportList(EReportActivity.act_ReportAtVisitStart.getActValue());
        final int REPORT_SIZE = reports.size();
        final long OL_CARD_ID = BizModel.getActive().getVisit().getOlCardId();
        if (REPORT_SIZE > 0){
            for (ReportListModel report : reports){
                insertReportIntoRulesTable(String.valueOf(OL_CARD_ID),String.valueOf(report.reportId));
            }
            return true;
        } else {
            return false;
        }
    }

    private void insertReportIntoRulesTable(String olCardId, String reportId){
        // The NOT EXISTS guard means repeated hasData calls add no duplicate row for the same
        // outlet card and report.
        String requestTemplate = "INSERT INTO tblReportsVisitCheckRules (OLCard_Id, ReportType, ReportId) SELECT [OLCard_Id], 0, [ReportId] WHERE NOT EXISTS(SELECT 1 FROM tblReportsVisitCheckRules WHERE OLCard_Id = [OLCard_Id] AND ReportType = 0 AND ReportId = [ReportId]) ";
        String newRequest = requestTemplate.replace("[OLCard_Id]", olCardId)
                .replace("[ReportId]", reportId);

        MainDbProvider.execSQL(newRequest);
    }
}
