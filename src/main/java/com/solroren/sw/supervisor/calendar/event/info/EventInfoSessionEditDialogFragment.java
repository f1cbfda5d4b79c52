/*
 * Asks whether to edit an existing session. The message depends on whether an unsynced session is
 * available, and on Edit it passes the outlet id and session id from the arguments to a listener
 * set by the caller. Cancel closes without a callback.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class EventInfoSessionEditDialogFragment extends DialogFragment {
    private static final String BUNDLE_IS_NOT_SYNCED_SESSION_AVAILABLE = "BUNDLE_IS_NOT_SYNCED_SESSION_AVAILABLE";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_SESSION_ID = "BUNDLE_SESSION_ID";
    private String mSessionId;
    private String mOutletId;
    private OnEditSessionClickListener mOnEditSessionClickListener;
    /**
     * Passes the outlet and session ids only when a listener has been set; with none, the click
     * reports nothing.
     */
    private DialogInterface.OnClickListener mOnEditSessionDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (mOnEditSessionClickListener != null) {
                mOnEditSessionClickListener.onEditSessionClickListener(mOutletId, mSessionId);
                dialogInterface.dismiss();
            }
        }
    };

    /**
     * All three values go into the arguments and are read again each time onCreateDialog runs.
     */
    public static EventInfoSessionEditDialogFragment newInstance(boolean isNotSyncedSessionAvailable, String outletId, String sessionId) {
        EventInfoSessionEditDialogFragment dialog = new EventInfoSessionEditDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(BUNDLE_IS_NOT_SYNCED_SESSION_AVAILABLE, isNotSyncedSessionAvailable);
        arguments.putString(BUNDLE_OUTLET_ID, outletId);
        arguments.putString(BUNDLE_SESSION_ID, sessionId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The flag chooses between the unsynced and the synced session message.
        boolean mIsNotSyncedSessionAvailable = getArguments().getBoolean(BUNDLE_IS_NOT_SYNCED_SESSION_AVAILABLE);
        mSessionId = getArguments().getString(BUNDLE_SESSION_ID);
        mOutletId = getArguments().getString(BUNDLE_OUTLET_ID);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(mIsNotSyncedSessionAvailable ? R.string.label_svm_not_synced_session_available :
                        R.string.label_svm_synced_session_available)
                .setPositiveButton(R.string.label_order_details_context_edit, mOnEditSessionDialogListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Touching outside does not close the dialog; one of the two buttons must be pressed.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The listener lives only in this instance's field and not in the arguments, so it has to be
     * set on each instance that should report clicks.
     */
    public void setOnEditSessionClickListener(OnEditSessionClickListener onEditSessionClickListener) {
        mOnEditSessionClickListener = onEditSessionClickListener;
    }

    /**
     * Package-private, so only callers in this package can implement it.
     */
    interface OnEditSessionClickListener {
        void onEditSessionClickListener(String outletId, String sessionId);
    }
}
