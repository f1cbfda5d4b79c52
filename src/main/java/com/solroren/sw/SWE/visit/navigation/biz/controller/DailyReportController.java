/*
 * Decides whether the daily report activity has content for the outlet card being edited. It also
 * supplies the questionnaire working-set statements that keep or discard the answers on save or
 * cancel.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.daily_report.db.DbDailyReport;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

import java.util.Arrays;
import java.util.List;

public class DailyReportController extends AbsController {
  @Override
  public boolean hasData(ContentValues contentValues) {
    boolean result = false;
    try (Cursor cursor = MainDbProvider
        .query("SELECT OLCard_Id, OL_Id, Cust_Id FROM tblOutletCardH WHERE Edit=1")) {
      // Only the first row with Edit=1 is used, and columns 0 to 2 are OLCard_Id, OL_Id and
      // Cust_Id in that order. With no edited card the result stays false.
      if (cursor.moveToFirst()) {
        result = DbDailyReport.hasDailyReports(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2));
      }
    }
    return result;
  }

  @Override
  public List<String> getSQLtoCancel(ContentValues contentValues) {
    return Arrays.asList(DbQResponses.getDeleteWorkingSet());
  }

  @Override
  public List<String> getSQLtoSave(ContentValues contentValues) {
    return Arrays.asList(DbQResponses.getSaveWorkingSet());
  }
}
