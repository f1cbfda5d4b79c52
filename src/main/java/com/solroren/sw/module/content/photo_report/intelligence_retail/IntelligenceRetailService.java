/*
 * Declares an Android Service whose onBind returns null, so clients cannot bind to it.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Empty stub
public class IntelligenceRetailService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return  null;
    }
}
