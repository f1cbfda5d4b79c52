/*
 * Exposes static entry points for a camera intent, a statuses text and a document classification;
 * each ignores its arguments and returns null, so any caller must handle a null result.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail;

import android.content.Context;
import android.content.Intent;

public class IntelligenceRetailCameraHelper {

    // Empty stub
    public static Intent getIRCameraIntent(String login, String password, long storeId, String mTaskId, long visitId, String irAction) {
        return null;
    }

    public static String getIrCameraStatusesText(Context context, String sessionSid, int visitId, String irSessionSid){
        return null;
    }

    public static String getDocumentClassification(String solutionId) {
        return null;
    }
}
