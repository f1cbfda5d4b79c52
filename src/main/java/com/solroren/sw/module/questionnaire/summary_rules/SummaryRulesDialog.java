/*
 * Lists the failed summary rules and offers Save only when the wrapper reports them valid. Save
 * either calls save(false) at once or, when the questionnaire has random questions, opens RQDialog
 * with the same listener and closes this dialog. All state lives in fields set by getInstance or
 * restore, not in fragment arguments.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.module.questionnaire.QuestionnairePagerFragment;
import com.solroren.sw.module.questionnaire.R;

public class SummaryRulesDialog extends DialogFragment {

    public static final String TAG = "SummaryRulesDialog.TAG";

    private SummaryRulesInfoWrapper mInfoWrapper;
    private QuestionnairePagerFragment.OnActionListener mSaveListener;
    private ISummaryRulesPageNavigator mRulePageNavigator;
    private boolean mHasRandom;

    public static SummaryRulesDialog getInstance(SummaryRulesInfoWrapper wrapper,
                                                 boolean hasRandom,
                                                 QuestionnairePagerFragment.OnActionListener saveListener,
                                                 ISummaryRulesPageNavigator navigator) {
        SummaryRulesDialog dialog = new SummaryRulesDialog();
        dialog.mInfoWrapper = wrapper;
        dialog.mSaveListener = saveListener;
        dialog.mHasRandom = hasRandom;
        dialog.mRulePageNavigator = navigator;
        // Retaining the instance keeps these fields across configuration changes; restore swaps in
        // the current collaborators.
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_questionnaires_failed_rules)
                .setView(mInfoWrapper.getInfoView(getActivity(), mRulePageNavigator))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());

        // Without a valid wrapper only Cancel is shown, so saving cannot be reached from this
        // dialog.
        if (mInfoWrapper.isValid()) {
            builder.setPositiveButton(R.string.activity_save, (dialog, which) -> {
                if (!mHasRandom) {
                    mSaveListener.save(false);
                } else {
                    // Shown under RQDialog.TAG so that RQDialog.restore can find it after
                    // recreation.
                    RQDialog.getInstance(mSaveListener).show(getActivity().getSupportFragmentManager(), RQDialog.TAG);
                    dialog.dismiss();
                }
            });
        }

        return builder.create();
    }

    public void restore(SummaryRulesInfoWrapper wrapper,
                        boolean hasRandom,
                        QuestionnairePagerFragment.OnActionListener saveListener,
                        ISummaryRulesPageNavigator navigator) {
        mInfoWrapper = wrapper;
        mSaveListener = saveListener;
        mHasRandom = hasRandom;
        mRulePageNavigator = navigator;
    }
}
