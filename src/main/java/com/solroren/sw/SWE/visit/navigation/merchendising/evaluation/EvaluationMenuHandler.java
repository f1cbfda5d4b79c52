/*
 * Shows a confirmation dialog that clears an evaluation's stored result and reports the clear
 * through up to two listeners. The first overload parks an answer listener in a static field and
 * calls the second, which takes that field and resets it to null before building the dialog, so
 * the listener reaches only the dialog opened by that call.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.evaluation;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.list.MerchandisingListHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;

public class EvaluationMenuHandler {

    /**
     * Set only by the first overload and taken by the dialog it opens. Later calls to the other
     * overload do not notify a listener stored by an earlier call.
     */
    private static MerchandisingListHolder.OnAnswerChosenListener mOnAnswerChosenListener;

    /**
     * Callers subclass this anonymously; onChanged receives "" after a delete.
     */
    public static abstract class ResultValueChangeListener {
        public abstract void onChanged(String resultValue);
    }

    public static AlertDialog showMenu(Context context,
            String fp_Id,
            int ms_Id,
            int eu_Id,
            String resultValue,
            TargetType targetType,
            final DialogInterface.OnDismissListener listener,
            final MerchandisingListHolder.OnAnswerChosenListener onAnswerChosenListener) {
        mOnAnswerChosenListener = onAnswerChosenListener;
        return showMenu(context, fp_Id, ms_Id, eu_Id, resultValue, targetType, (String) null, (ResultValueChangeListener) null, listener);
    }

    public static AlertDialog showMenu(Context context,
            String fp_Id,
            int ms_Id,
            int eu_Id,
            String resultValue,
            TargetType targetType,
            String object_Id,
            final ResultValueChangeListener listener,
            final DialogInterface.OnDismissListener onDismissListener) {

        AlertDialog alert = null;
        // Copied to a local before the field is reset, so this dialog's button still reaches it
        // after later calls change the field.
        final MerchandisingListHolder.OnAnswerChosenListener answerListener = mOnAnswerChosenListener;
        mOnAnswerChosenListener = null;
        // For a null or empty value there is nothing to delete: no dialog is shown and null is
        // returned, so callers must handle a null result.
        if (resultValue != null && resultValue.length() != 0) {
            alert = new AlertDialog.Builder(context)
                    .setTitle(R.string.label_merchandising_context_delete)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Clears the stored value by writing an empty string, then notifies the
                        // value listener and the answer listener in that order.
                        MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, "", targetType, object_Id);
                        if (listener != null)
                            listener.onChanged("");
                        if (answerListener != null)
                            answerListener.updateListData();
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setOnDismissListener(onDismissListener)
                    .create();
            alert.show();
        }
        return alert;
    }
}
