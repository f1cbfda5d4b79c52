/*
 * Non-cancelable dialog that shows the random-question summary from FinalRQList and saves with
 * save(false) from its Save button. The listener is held only in a field, so after the fragment is
 * recreated, restore must hand it back before the dialog is built again.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.module.questionnaire.QuestionnairePagerFragment;
import com.solroren.sw.module.questionnaire.R;

public class RQDialog extends DialogFragment {

    public static final String TAG = "RQDialog.TAG";
    private QuestionnairePagerFragment.OnActionListener mSaveListener;

    public static RQDialog getInstance(QuestionnairePagerFragment.OnActionListener saveListener) {
        RQDialog dialog = new RQDialog();
        dialog.mSaveListener = saveListener;
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view is rebuilt, and the score is written to the database again, on every
        // onCreateDialog call.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_questionnaires_random_questions)
                .setView(FinalRQList.getList(getActivity(), mSaveListener.getQRModel()))
                .setPositiveButton(R.string.activity_save, (dialog, which) -> mSaveListener.save(false))
                .create();
    }

    /**
     * Finds the dialog by TAG and reattaches the listener; does nothing when no fragment has that
     * tag.
     */
    public static void restore(FragmentManager fm, QuestionnairePagerFragment.OnActionListener saveListener) {
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment != null) {
            RQDialog rqDialog = ((RQDialog) fragment);
            rqDialog.mSaveListener = saveListener;
        }
    }
}
