/*
 * Starts visit uploads through the foreground VisitUploadService, gated on
 * DENY_ACCESS_TO_EDIT_SAVED_VISITS. A countdown waits out the first-upload delay, then queues a
 * short request and starts the service. The direct path queues a full request first.
 */
package com.solroren.sw.SWE.rpc_visit_upload;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class VisitUploadHelper {
    private VisitUploadHelper() {
    }

    /**
     * Returns null unless the preference is set and the delay is positive; the caller starts the
     * timer, and its 10-second ticks only log.
     */
    public static CountDownTimer getVisitUploadTimer() {
        if (UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
            long delay = DbVisitUpload.getFistUploadDelay();
            if (delay > 0) {
                return new CountDownTimer(delay, 1000 * 10) {
                    @Override
                    public void onTick(long l) {
                        Log.d("VisitUpload", "timer.onTick() called with: millisUntilFinished = [" + l + "]");
                    }

                    @Override
                    public void onFinish() {
                        DbVisitUpload.createNewRequest(true);
                        uploadUnsentVisitData();
                        Log.d("VisitUpload", "timer.onFinish() called");
                    }
                };
            }
        }

        return null;
    }

    /**
     * Always queues a full request, but the service still starts only when the preference is set.
     */
    public static void createNuploadVisitData() {
        DbVisitUpload.createNewRequest(false);
        uploadUnsentVisitData();
    }

    public static void uploadUnsentVisitData() {
        if (UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
            Context c = CoreApplication.getContext();
            ContextCompat.startForegroundService(c, new Intent(c, VisitUploadService.class));
        }
    }
}
