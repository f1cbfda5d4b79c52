/*
 * Shows a dialog that cannot be cancelled, where the user edits a comment of up to 255 characters;
 * on save it hands the text to the target fragment, which must be a DocumentPrefFragment.
 * newInstance stores the customer id in the arguments and the starting comment in a field.
 * onCreate restores the id and, after recreation, the text that onSaveInstanceState saved while
 * the user was typing. onCreateDialog then builds the layout and fills the field from mComment.
 * The back key closes the dialog without saving, the same as the cancel button.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;

public class OrderCommentDialog extends DialogFragment {

    /**
     * Applied as a LengthFilter on the edit field, so typed or pasted text beyond 255 characters
     * is cut off.
     */
    private static final int COMMENT_MAX_LENGTH = 255;
    public static final String KEY_COMMENT = "COMMENT_TAG";
    private static final String ARGUMENT_KEY_CUST_ID = "ARGUMENT_KEY_CUST_ID";
    private String mComment;
    private EditText mCommentEdit;
    private int mCustId;

    public static OrderCommentDialog newInstance(String comment, int custId) {
        OrderCommentDialog instance = new OrderCommentDialog();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_KEY_CUST_ID, custId);
        instance.setArguments(args);
        // The comment is kept only in a field, not in the arguments, so after recreation it comes
        // back solely through the saved instance state.
        instance.setComment(comment);
        instance.setCancelable(false);
        return instance;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads mCommentEdit, so this relies on onCreateDialog having run first; the live text
        // replaces the original comment so that edits survive a rotation.
        mComment = mCommentEdit.getText().toString();
        outState.putString(KEY_COMMENT, mComment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            mCustId = args.getInt(ARGUMENT_KEY_CUST_ID, 0);
        if (savedInstanceState != null)
            mComment = savedInstanceState.getString(KEY_COMMENT);
        setStyle(DialogFragment.STYLE_NORMAL, R.style._DialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity parentActivity = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(parentActivity);
        LayoutInflater linflater = LayoutInflater.from(parentActivity);
        LinearLayout orderCommentLayout = (LinearLayout) linflater.inflate(R.layout.dialog_visit_preferences_comment, null);
        DbVisitPref.showTemplateCommentSection(mCustId);

        mCommentEdit = orderCommentLayout.findViewById(R.id.dialog_visit_document_pref_comment);
        mCommentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COMMENT_MAX_LENGTH)});
        mCommentEdit.setText(mComment);
        // Puts the cursor after the last character; for example, a 10-character comment gives
        // selection 10.
        mCommentEdit.setSelection(mCommentEdit.getText().length());

        alert.setView(orderCommentLayout);
        alert.setTitle(R.string.label_document_comment);
        alert.setPositiveButton(R.string.label_save, (dialog, which) -> {
            // The cast requires the caller to have set a DocumentPrefFragment as target; the text
            // is read at click time, so it includes every edit.
            DocumentPrefFragment targetFragment = (DocumentPrefFragment) getTargetFragment();
            targetFragment.setCommentValue(mCommentEdit.getText().toString());
        });
        alert.setNegativeButton(R.string.label_cancel, (dialog, which) -> { });
        // Back is consumed: the dialog is dismissed and true is returned, so default cancel
        // handling does not also run; other keys return false and pass through.
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            boolean consumed = keyCode == KeyEvent.KEYCODE_BACK;
            if (consumed) {
                dialog.dismiss();
            }
            return consumed;
        });
        // Together with setCancelable(false) in newInstance, a touch outside does not close the
        // dialog; only the buttons or the back key do.
        alert.setCancelable(false);
        return alert.create();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the keyboard hidden when the dialog appears and pans the window instead of
        // resizing it when the keyboard opens; getDialog() is set only once onCreateDialog has
        // run.
        getDialog()
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
