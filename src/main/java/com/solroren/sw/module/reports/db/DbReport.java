/*
 * Holds SQL text for the report tables, each query with a bracketed placeholder that a method
 * fills by String.replace before passing it to MainDbProvider or ReportsDao. Report lists are
 * filtered by activity names, and content rows and the entry file come from tblHReportContent.
 * getOutletIds wraps any query to fold its outlet ids into one JSON-like string.
 */
package com.solroren.sw.module.reports.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.dbProviders.mainDb.reports.ReportsDao;
import com.solroren.sw.module.global.enums.EReportActivity;

import java.util.List;

public class DbReport implements BaseColumns {
    private static final String TAG = DbReport.class.getSimpleName();

    /**
     * Keys written into the string that getOutletIds builds.
     */
    private static final String OL_IDS_KEY = "OL_ids";
    private static final String OL_ID_KEY = "OL_id";

    /* Table tblHReports */
    public static final String REPORT_NAME = "ReportName";

    /* Table tblHReportContent */
    public static final String HREPORT_ID = "HReport_Id";
    public static final String HRCONTENT_ID = "HRContent_Id";
    public static final String FILENAME = "FileName";

    /* Table tblHReportContentData */
    public static final String CONTENT = "Content";

    /**
     * DISTINCT removes repeats that arise when a report is reached through several activity or
     * template rows, and print forms are excluded. The [activityName] text is spliced verbatim
     * inside IN ( ), so it must already form a valid SQL value list.
     */
    private static final String SQL_GET_REPORT_LIST =
            "SELECT DISTINCT (CAST(r.HReport_Id AS int)) HReport_Id, " +
                    "(r.Name) ReportName, " +
                    "(r.IsWebPage) IsWebPage, " +
                    "(r.Url) Url " +
                    "FROM tblHReports r " +
                    "INNER JOIN tblHReportsActivities ra ON r.HReport_Id = ra.HReport_Id " +
                    "INNER JOIN tblActivityTemplateDetail atd ON ra.Activity_ID = atd.Activity_ID " +
                    "INNER JOIN tblMobileModuleUser mmu ON mmu.AT_ID = atd.AT_ID " +
                    "INNER JOIN tblActivities a ON a.Activity_ID = atd.Activity_ID " +
                    "WHERE r.IsPrintForm = 0 " +
                    "AND a.Name IN ([activityName]) " +
                    "ORDER BY r.Name COLLATE LOCALIZED";
    private static final String SQL_GET_REPORT_INFO =
            "SELECT HReport_Id, Name ReportName, IsWebPage, Url " +
                    "FROM tblHReports " +
                    "WHERE HReport_Id = [hReportId]";

    /**
     * Only content rows with Status 2 are returned.
     */
    private static final String MATCH_REPORT =
            "SELECT HRContent_Id, FileName " +
                    "FROM tblHReportContent " +
                    "WHERE HReport_Id = [hReportId] " +
                    "AND Status = 2";

    private static final String MATCH_CONTENT =
            "SELECT Content " +
                    "FROM tblHReportContentData " +
                    "WHERE HRContent_Id = [hrContentId]";

    /**
     * Same rows as MATCH_REPORT, narrowed to those whose EntryPoint is non-zero.
     */
    private static final String MATCH_ENTRY_POINT =
            "SELECT FileName " +
                    "FROM tblHReportContent " +
                    "WHERE HReport_Id = [hReportId] " +
                    "AND EntryPoint <> 0 " +
                    "AND Status = 2";

    /**
     * Reuses the list query and only checks whether it yields any row, after the same name
     * adjustment that getReportList applies.
     */
    public static boolean hasReportForActivity(String activityName) {
        activityName = EReportActivity.fixActivityName(activityName);
        Log.d(TAG, "hasReportForActivity " + activityName);
        return MainDbProvider.hasRows(SQL_GET_REPORT_LIST.replace("[activityName]", activityName));
    }

    public static ReportListModel getReportInfo(int hReportId) {
        // Columns are found by name, so the query must keep the aliases HReport_Id, ReportName,
        // IsWebPage and Url. Any non-zero IsWebPage becomes true, and a SQL null name or url stays
        // null.
        return MainDbProvider.queryFor(cursor -> {
            String[] columnNames = cursor.getColumnNames();
            int idxReportId = MainDbProvider.getColumnIndex(columnNames, HREPORT_ID);
            int idxReportName = MainDbProvider.getColumnIndex(columnNames, REPORT_NAME);
            int idxIsWebPage = MainDbProvider.getColumnIndex(columnNames, "IsWebPage");
            int idxUrl = MainDbProvider.getColumnIndex(columnNames, "Url");
            ReportListModel reportEntry = new ReportListModel();
            reportEntry.reportId = cursor.getInt(idxReportId);
            reportEntry.reportName = cursor.isNull(idxReportName) ? null : cursor.getString(idxReportName);
            reportEntry.isWebPage = cursor.getLong(idxIsWebPage) != 0;
            reportEntry.url = cursor.isNull(idxUrl) ? null : cursor.getString(idxUrl);
            return reportEntry;
        }, SQL_GET_REPORT_INFO.replace("[hReportId]", Integer.toString(hReportId)));
    }

    /**
     * The cursor is returned open and is never closed here, so the caller must close it; the same
     * holds for getMatchContentCursor.
     */
    public static Cursor getMatchReportCursor(final int reportId) {
        return MainDbProvider.query(MATCH_REPORT.replace("[hReportId]", String.valueOf(reportId)));
    }

    public static Cursor getMatchContentCursor(final int hrContentId) {
        return MainDbProvider.query(MATCH_CONTENT.replace("[hrContentId]", String.valueOf(hrContentId)));
    }

    public static String getMatchEntryPoint(final int reportId) {
        return MainDbProvider.queryForString(MATCH_ENTRY_POINT.replace("[hReportId]", String.valueOf(reportId)));
    }

    public static List<ReportListModel> getReportList(String activityName) {
        activityName = EReportActivity.fixActivityName(activityName);
        Log.d(TAG, "getReportList " + activityName);
        return ReportsDao.get().getReportListModels
                (SQL_GET_REPORT_LIST.replace("[activityName]", activityName));
    }

    public static String getOutletIds(String sql) {
        return getOutletIds(sql, "OL_Id");
    }

    public static String getOutletIds(String sql, String olFields) {
        // group_concat joins one OL_id item per row with commas, so ids 5 and 9 give
        // {\"OL_ids\":[{\"OL_id\":5},{\"OL_id\":9}]}, with backslashes because SQLite keeps them
        // literally. With no rows, group_concat yields NULL, the whole concatenation becomes NULL,
        // and ifnull turns it into an empty string. olFields is pasted in as an expression over
        // the inner query's columns.
        String olIds = MainDbProvider.queryForString(
                "SELECT ifnull('{\\\"" +
                        OL_IDS_KEY +
                        "\\\":[' || group_concat( '{\\\"" +
                        OL_ID_KEY +
                        "\\\":' || " + olFields + " || '}') || ']}', '') FROM (" +
                        sql
                        + ")");
        // A null from queryForString also becomes an empty string.
        return olIds == null ? "" : olIds;
    }
}
