/*
 * Shows a progress dialog that cannot be cancelled and has no fixed end. Its title is a string
 * resource passed at creation and kept in the fragment arguments, so a recreated fragment rebuilds
 * the same dialog.
 */
package com.solroren.sw.SWE.visit.navigation.biz.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;

public class VisitProgressDialog extends DialogFragment {

    private static final String KEY_TITLE_RES = "key_title_res";

    /**
     * setCancelable(false) on the fragment stops the back key from dismissing the dialog. Touches
     * outside the dialog are blocked separately in onCreateDialog.
     */
    public static VisitProgressDialog newInstance(@StringRes int titleRes) {
        VisitProgressDialog dialog = new VisitProgressDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_RES, titleRes);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        @StringRes int titleRes = getArguments().getInt(KEY_TITLE_RES);
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(titleRes);
        progressDialog.setMessage(getActivity().getString(R.string.target_activity_progress_message));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    /**
     * Adds the fragment in its own transaction and commits it with commitAllowingStateLoss.
     * Showing the dialog after the host has saved its state therefore does not throw, but the
     * dialog may then not be restored.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
