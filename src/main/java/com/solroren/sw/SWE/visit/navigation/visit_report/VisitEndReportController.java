/*
 * Decides whether the visit-end report step has anything to show. Like the visit-start one, it
 * records each visit-end report in tblReportsVisitCheckRules for the active visit's outlet card,
 * with ReportType 1, which VisitEndReportFragment later marks viewed.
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

public class VisitEndReportController extends AbsController {

    @Override
    public boolean hasData(ContentValues extras) {
        List<ReportListModel> reports = DbReport.getReportList(EReportActivity.act_ReportAtVisitEnd.getActValue());
        final long OL_CARD_ID = BizModel.getActive().getVisit().getOlCardId();
        for (ReportListModel report : reports) {
            insertReportIntoRulesTable(String.valueOf(OL_CARD_ID), String.valueOf(report.reportId));
        }
        return !reports.isEmpty();
    }

    private void insertReportIntoRulesTable(String olCardId, String reportId) {
        String requestTemplate = "INSERT INTO tblReportsVisitCheckRules (OLCard_Id, ReportType, ReportId) SELECT [OLCard_Id], 1, [ReportId] WHERE NOT EXISTS(SELECT 1 FROM tblReportsVisitCheckRules WHERE OLCard_Id = [OLCard_Id] AND ReportType = 1 AND ReportId = [ReportId]) ";
        String newRequest = requestTemplate.replace("[OLCard_Id]", olCardId)
                .replace("[ReportId]", reportId);

        MainDbProvider.execSQL(newRequest);
    }
}
