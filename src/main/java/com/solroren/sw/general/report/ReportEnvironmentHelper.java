package com.solroren.sw.general.report;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;

/**
 * Fills the values a report's template may name (as [key]) from the visit in progress.
 */
public class ReportEnvironmentHelper {

    public static void fillEnvironment(ContentValues environment, BizVisit visit) {
        if (environment == null || visit == null)
            return;
        environment.put("OL_id", visit.getOutletId());
        environment.put("OLCard_id", visit.getOlCardId());
        environment.put("RouteId", visit.getRouteId());
        environment.put("RouteIdStr", visit.getRouteId());
        environment.put("Cust_id", visit.getCustId());
    }
}
