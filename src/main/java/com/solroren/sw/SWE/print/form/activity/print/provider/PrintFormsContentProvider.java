package com.solroren.sw.SWE.print.form.activity.print.provider;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * The print forms (reports marked as print forms) and their scripts. A form bound to pay forms
 * is offered only for the orders of those pay forms.
 */
public class PrintFormsContentProvider {

    /**
     * Columns in the order the print form model takes them: id, chosen, name, comment,
     * recalculated, copies, positions.
     */
    private static final String sPRINT_FORMS_QUERY = "SELECT r.HReport_Id, 0, r.Name, r.Comment, ifnull(r.IsRecalculated,0), 1, 55 " +
            "FROM tblHReports r WHERE r.IsPrintForm=1 " +
            "AND (NOT EXISTS(SELECT 1 FROM tblHReportsPayForms hp WHERE hp.HReport_Id=r.HReport_Id) " +
            "OR EXISTS(SELECT 1 FROM tblHReportsPayForms hp, tblOutletOrderH oh WHERE hp.HReport_Id=r.HReport_Id " +
            "AND oh.OrderNo=? AND hp.PayForm_Id=oh.PayForm_Id)) " +
            "ORDER BY r.Name COLLATE LOCALIZED";

    /**
     * The script of the form's entry point (its first content when none is marked).
     */
    private static final String sSCRIPT_QUERY = "SELECT d.JScript FROM tblHReportContent c, tblHReportContentData d " +
            "WHERE c.HReport_Id=? AND d.HRContent_Id=c.HRContent_Id ORDER BY ifnull(c.EntryPoint,0) DESC, c.HRContent_Id LIMIT 1";

    public Cursor initPrintCursor(long orderNo) {
        return MainDbProvider.query(sPRINT_FORMS_QUERY, orderNo);
    }

    public String getPrintFormScript(long hReportId) {
        return MainDbProvider.queryForString(sSCRIPT_QUERY, hReportId);
    }

    public String getPrintFormName(long hReportId) {
        return MainDbProvider.queryForString("SELECT Name FROM tblHReports WHERE HReport_Id=?", hReportId);
    }
}
