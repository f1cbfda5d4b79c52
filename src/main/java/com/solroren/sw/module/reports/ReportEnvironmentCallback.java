package com.solroren.sw.module.reports;

import android.content.ContentValues;

import com.solroren.sw.module.global.enums.EReportActivity;

import java.util.HashSet;

/**
 * Registered with Reports by a screen that can give the reports its context (outlet, visit…).
 */
public interface ReportEnvironmentCallback {
    /**
     * @param values       environment values the report pages are filled with
     * @param eActivities  report activities this screen stands for
     */
    void getReportEnvironment(ContentValues values, HashSet<EReportActivity> eActivities);
}
