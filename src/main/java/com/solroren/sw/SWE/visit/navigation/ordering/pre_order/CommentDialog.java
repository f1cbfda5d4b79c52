/*
 * Edits the pre-order comment in a single text field. On first creation the text is read from
 * DbPreOrder; after recreation it is restored from the saved state. Save writes the text back,
 * Cancel only dismisses, and touching outside does not close the dialog.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;

public class CommentDialog extends DialogFragment {

    private static final String KEY_COMMENT = "key_comment";

    private EditText mInput;

    public static CommentDialog newInstance() {
        CommentDialog dialog = new CommentDialog();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // savedInstanceState is null only on first creation, so text typed before a recreation is
        // kept over the stored value.
        String preOrderComment = savedInstanceState == null ?
                DbPreOrder.getPreOrderComment()
                : savedInstanceState.getString(KEY_COMMENT);

        mInput = new EditText(getActivity());
        mInput.setText(preOrderComment);
        // Places the cursor after the existing text.
        mInput.setSelection(mInput.getText().length());
        // The 255-character filter is set after setText, so a longer stored comment is shown in
        // full and the limit applies only to later edits.
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.target_activity_item_comment_title)
                .setView(mInput)
                .setPositiveButton(R.string.label_save, (dialogInterface, which) -> {
                    DbPreOrder.updatePreOrderComment(mInput.getText().toString());
                })
                .setNegativeButton(R.string.label_cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                .create();

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_COMMENT, mInput.getText().toString());
    }
}
