/*
 * Runs a caller-supplied SQL string through MainDbProvider and maps each row by column name into a
 * ReportListModel. It returns the rows in cursor order as a read-only list.
 */
package com.solroren.dbProviders.mainDb.reports;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
final class ReportsDao_Impl extends ReportsDao {

    @Override
    public List<ReportListModel> getReportListModels(String sqlQuery) {
        final String _sql = sqlQuery;
        // Rejects SQL that still holds a placeholder made of a colon, a letter, one or more word
        // characters and a colon. For example ":reportId:" throws IllegalArgumentException before
        // any query runs. ":a:" passes, because at least two characters are needed between the
        // colons.
        if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (Cursor cursor = MainDbProvider.query(_sql)) {
            List<ReportListModel> result = new ArrayList<>();
            String[] columnNames = cursor.getColumnNames();
            int _cursorIndexOfReportId = MainDbProvider.getColumnIndex(columnNames, "HReport_Id");
            int _cursorIndexOfReportName = MainDbProvider.getColumnIndex(columnNames, "ReportName");
            int _cursorIndexOfIsWebPage = MainDbProvider.getColumnIndex(columnNames, "IsWebPage");
            int _cursorIndexOfUrl = MainDbProvider.getColumnIndex(columnNames, "Url");

            while (cursor.moveToNext()) {
                final ReportListModel obj = new ReportListModel();
                obj.reportId = cursor.getInt(_cursorIndexOfReportId);
                obj.reportName = cursor.isNull(_cursorIndexOfReportName) ? null : cursor.getString(_cursorIndexOfReportName);
                final long _tmp;
                _tmp = cursor.getLong(_cursorIndexOfIsWebPage);
                // Any nonzero IsWebPage value becomes true, so 1 and 2 both give true and 0 gives
                // false.
                obj.isWebPage = _tmp != 0;
                obj.url = cursor.isNull(_cursorIndexOfUrl) ? null : cursor.getString(_cursorIndexOfUrl);

                result.add(obj);
            }
            return Collections.unmodifiableList(result);
        }
    }
}
