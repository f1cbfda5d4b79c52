/*
 * Shows a non-cancelable dialog asking the user to turn on location services, and reports the
 * answer to MerchTrackingService. Each button sends its choice to the service as a start-intent
 * extra. The yes button also opens the location settings, and either button then leaves the
 * activity.
 */
package com.solroren.sw.SWE.services.gps.merch_tracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class GpsDisabledActivityDialog extends Activity {

    /**
     * Called from the service's receiver, which has no activity context, so FLAG_ACTIVITY_NEW_TASK
     * is needed to start the activity.
     */
    public static void showDialog() {
        Intent i = new Intent(SalesWorksApplication.getContext(), GpsDisabledActivityDialog.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SalesWorksApplication.getContext().startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is built only on first creation. A recreated instance, which has saved state,
        // finishes at once so no empty activity stays open.
        if (savedInstanceState == null) {
            new AlertDialog.Builder(this, R.style._AlertDialogTheme)
                    .setTitle(R.string.label_location_service_disabled_title)
                    .setMessage(R.string.label_location_service_disabled_message)
                    .setPositiveButton(R.string.label_yes, (dialog, which) -> {
                        sendResult(true);
                        Intent viewIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(viewIntent);
                        onBackPressed();
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                        sendResult(false);
                        onBackPressed();
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else
            finish();
    }

    /**
     * The flag reaches onStartCommand. There, true stops ON_MBOARD_ENTER from showing this dialog
     * again until a later start arrives without the extra.
     */
    private void sendResult(boolean value) {
        final Intent intent = new Intent(this, MerchTrackingService.class);
        intent.putExtra(MerchTrackingService.KEY_EXTRAS_GPS_DIALOG_CLICKED, value);
        ContextCompat.startForegroundService(this, intent);
    }
}
