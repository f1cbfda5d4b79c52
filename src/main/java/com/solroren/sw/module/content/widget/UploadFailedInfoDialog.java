/*
 * An Activity whose only job is to host an alert giving the number of items not uploaded, plus a
 * factory for the Runnable that decides whether to launch it. The Runnable sets a
 * shared-preference flag, asks MainDbProvider for the row count of the SQL from
 * DbContentManager.createListToUploadSql(), and starts this Activity only when that count is
 * non-zero, with the count as an Intent extra. onCreate reads the extra back and shows the dialog,
 * and closing the dialog finishes the Activity.
 */
package com.solroren.sw.module.content.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.manager.db.DbContentManager;

public class UploadFailedInfoDialog extends Activity {

    public static String ARGS_PARAM_AMOUNT_NOT_UPLOADED = "UploadFailedInfoDialog.ARGS_PARAM_AMOUNT_NOT_UPLOADED";

    public static final String SP_WAS_DIALOG_SHOWED = "spWasDialogShowed";
    public static long TIME_TO_SHOW_DIALOG = 5 * 60 * 1000; // 5 min
    public static long TIME_TO_WAIT_NEXT_TASK_TO_SHOW_DIALOG = 15 * 1000; // 15 sec
    public static long UNDEFINED = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle params = intent.getExtras();

        // getInt returns 0 when this key is absent from the extras.
        int amountNotUploaded = params.getInt(ARGS_PARAM_AMOUNT_NOT_UPLOADED);

        showInfoDialog(amountNotUploaded);
    }

    private void showInfoDialog(int amountNotUploaded) {
        AlertDialog dialog = new AlertDialog.Builder(this, com.solroren.sw.corelib.R.style._AlertDialogTheme)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        dialog.setMessage(String.format(getString(R.string.alert_dialog_info_not_uploaded_amount), amountNotUploaded));
        // The dismiss listener ties the Activity's lifetime to the dialog, so OK, back or an
        // outside tap all close the Activity behind it.
        dialog.setOnDismissListener(dialogInterface -> finish());
        dialog.show();
    }

    public static Runnable getRunAction(Context context) {
        return () -> {
            // The flag is set before the database checks, so it is recorded even when the database
            // is closed or the count is zero and nothing is shown.
            SharedPrefsHlpr.putBoolean(SP_WAS_DIALOG_SHOWED, true);
            if (MainDbProvider.isOpened()) {
                int uploadCount = MainDbProvider.rowCount(DbContentManager.createListToUploadSql());
                if (uploadCount != 0) {
                    Intent intentToUpload = new Intent(context, UploadFailedInfoDialog.class);
                    // NEW_TASK is required because the context may not be an Activity, and Android
                    // rejects starting an Activity from such a context without this flag.
                    intentToUpload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentToUpload.putExtra(ARGS_PARAM_AMOUNT_NOT_UPLOADED, uploadCount);
                    context.startActivity(intentToUpload);
                }
            }
        };
    }
}
