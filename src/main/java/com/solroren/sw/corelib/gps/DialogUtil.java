/*
 * Builds and shows two modal AlertDialogs: one offering a retry after a failed coordinate request,
 * and one sending the user to location settings. Each returns the dialog already shown, so callers
 * can dismiss it later. The caller's listeners handle the button and dismiss events.
 */
package com.solroren.sw.corelib.gps;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.corelib.R;

public class DialogUtil {

    public static AlertDialog showReceiveCoordinateFailedDialog(Context context,
                                                                DialogInterface.OnClickListener onRetryListener,
                                                                DialogInterface.OnClickListener onNoRetryListener,
                                                                DialogInterface.OnDismissListener onDismissListener) {
        // setCancelable(false) stops the back button from dismissing this dialog, so it closes
        // only through Retry, Cancel or a dismiss call by the caller.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(R.string.c_label_dialog_olgps_warning_body)
                .setPositiveButton(R.string.c_msg_retry, onRetryListener)
                .setNegativeButton(android.R.string.cancel, onNoRetryListener)
                .setOnDismissListener(onDismissListener)
                .setCancelable(false)
                .create();
        alertDialog.show();
        // Called after show, and it blocks dismissal by touching outside the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    public static AlertDialog showGPSDisabledDialog(Context context,
                                                    DialogInterface.OnClickListener positiveClickListener,
                                                    DialogInterface.OnClickListener negativeClickListener,
                                                    DialogInterface.OnDismissListener onDismissListener) {
        // This dialog keeps the default cancelable setting, so the back button can close it and
        // onDismissListener may run without either button being pressed.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.c_svm_msg_map_gps_setting)
                .setPositiveButton(R.string.c_svm_location_setting_go_button, positiveClickListener)
                .setNegativeButton(android.R.string.cancel, negativeClickListener)
                .setOnDismissListener(onDismissListener)
                .create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

}
