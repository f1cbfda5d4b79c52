/*
 * Detects a merch questionnaire left unfinished and offers, in a dialog that cannot be cancelled,
 * to resume it in QuestionnairePagerActivity or to discard it. The caller gets the presence flag
 * at once. The user's choice is handled later, in the button callbacks.
 */
package com.solroren.sw.SWE.biz;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

public class QuestForMerchRecoverer
{
    private QuestForMerchRecoverer()
    {
    }

    /**
     * Checks for unfinished merch questionnaire
     * Shows {@link AlertDialog} and asks user for switching to {@link QuestionnairePagerActivity}
     *
     * @param activity to show {@link AlertDialog}
     *
     * @return <code>true</code> if unfinished merch questionnaire exists
     * <code>false</code> otherwise
     */
    public static boolean actionIfUnfinishedExisting(FragmentActivity activity)
    {
        boolean isPresent = DbUnfinishedData.hasUnfinishedMerchQuest();
        if (isPresent)
            QuestForMerchRecoverer.showUnfinishedMerchSurveyDialog(activity);

        return isPresent;
    }

    private static void showUnfinishedMerchSurveyDialog(FragmentActivity activity)
    {
        new AlertDialog.Builder(activity)
                .setMessage(DbUnfinishedData.getRecoverMessage(activity))
                .setCancelable(false)
                .setPositiveButton(R.string.label_continue, (dialog, which) -> {
                    Intent intent = new Intent(activity, QuestionnairePagerActivity.class);
                    // The questionnaire id is read when Continue is tapped, not when the dialog is
                    // built, so the pager opens whichever unsaved merch questionnaire exists at
                    // that moment.
                    intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID",
                            DbQResponses.getUnsavedMerchQuestionnaireId());
                    activity.startActivity(intent);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    // Discarding clears the responses working set and then the content files
                    // working set, and starts no activity.
                    DbQResponses.deleteWorkingSet();
                    DbContentFiles.cancelWorkingSet();
                    dialog.dismiss();
                })
                .show();
    }
}
