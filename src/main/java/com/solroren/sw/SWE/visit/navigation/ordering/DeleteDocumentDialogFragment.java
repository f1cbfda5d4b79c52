/*
 * Shows a confirmation dialog for deleting an order document and carries out the deletion when the
 * user confirms. The order number and whether it is the last document come in through the
 * arguments from newInstance, and are written back into the saved state so a recreated dialog
 * reads them from there instead. On confirm, a document that is not the last has its order
 * cancelled and the host is told which document to edit next through DocumentChoiceCallback.
 * Cancelling the last document closes the host activity.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.corelib.db.binders.Preferences;

public class DeleteDocumentDialogFragment extends DialogFragment {
    private static final String ARG_IS_LAST = "ARG_IS_LAST";
    private static final String ARG_ORDER_N = "ARG_ORDER_N";
    private boolean mIsLastDoc;
    private long mOrderNo;
    private DocumentChoiceCallback mDocumentChoiceCallback;

    /**
     * Both values travel in the arguments Bundle, so they survive when the fragment is recreated.
     * The callback is not stored there and must be set again on a recreated instance.
     */
    public static DeleteDocumentDialogFragment newInstance(boolean isLast, long orderNo) {
        Bundle arg = new Bundle();
        arg.putBoolean(ARG_IS_LAST, isLast);
        arg.putLong(ARG_ORDER_N, orderNo);
        DeleteDocumentDialogFragment documentDialog = new DeleteDocumentDialogFragment();
        documentDialog.setArguments(arg);
        return documentDialog;
    }

    public void setDocumentChoiceCallback(DocumentChoiceCallback documentChoiceCallback) {
        this.mDocumentChoiceCallback = documentChoiceCallback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_IS_LAST, mIsLastDoc);
        outState.putLong(ARG_ORDER_N, mOrderNo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Saved state wins over the arguments. After a rotation both hold the same keys, so either
        // source yields the values that were first passed in.
        mIsLastDoc = savedInstanceState == null ? bundle.getBoolean(ARG_IS_LAST, false) : savedInstanceState.getBoolean(ARG_IS_LAST);
        mOrderNo = savedInstanceState == null ? bundle.getLong(ARG_ORDER_N) : savedInstanceState.getLong(ARG_ORDER_N);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        // The message differs for the last document, because confirming then also closes the
        // screen.
        builder.setMessage(mIsLastDoc ? R.string.msg_delete_last_order : R.string.label_order_details_confirm_message)
                .setNegativeButton(R.string.delete_dialog_cancel_button, null)
                .setPositiveButton(R.string.delete_dialog_submit_button, (dialog, id) -> {
                    // DbDocument renumbers the remaining documents before the order is cancelled.
                    // The current edit document preference is then set to 1 before DbDocument is
                    // asked for the first edit document to show.
                    if (!mIsLastDoc) {
                        DbDocument.recalculateDocumentsNumbers(mOrderNo);
                        OrderRemover.cancelOrder(mOrderNo);
                        Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
                        if (mDocumentChoiceCallback != null)
                            mDocumentChoiceCallback.setOrderNo(DbDocument.getFirstEditDocument());
                    } else {
                        // With no documents left, the host activity is finished after the order is
                        // cancelled.
                        OrderRemover.cancelOrder(mOrderNo);
                        getActivity().finish();
                    }
                });

        Dialog alertDialog = builder.create();
        // The colours are applied in a show listener because AlertDialog creates its buttons only
        // when it is shown, so getButton has nothing to colour before that.
        alertDialog.setOnShowListener(d -> {
            AlertDialog dialog = (AlertDialog) d;
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                    setTextColor(ContextCompat.getColor(getContext(), R.color.alert_dialog_positive_button));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                    setTextColor(ContextCompat.getColor(getContext(), R.color.alert_dialog_negative_button));
        });

        return alertDialog;
    }

}
