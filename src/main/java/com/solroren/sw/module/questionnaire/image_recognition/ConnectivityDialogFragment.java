/*
 * Shows a plain alert with the questionnaire connectivity message and a single OK button that
 * dismisses the fragment.
 */
package com.solroren.sw.module.questionnaire.image_recognition;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.module.questionnaire.R;

public class ConnectivityDialogFragment extends DialogFragment {

    /**
     * Built from getActivity(), so the fragment must be attached when the dialog is created.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.questionnaire_connectivity_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss())
                .create();
    }
}
