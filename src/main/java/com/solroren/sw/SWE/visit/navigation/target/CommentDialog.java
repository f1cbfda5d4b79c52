/*
 * Shows a dialog for viewing and editing a comment of up to 255 characters. The comment is stored
 * either for an activity of the visit card that is being edited or for a visit card given by id.
 * The value -1 for olCardId selects the activity store, and the same test is used for both loading
 * and saving, so the text is written back to the place it was read from. On first creation the
 * text comes from the database, and after recreation it comes from the saved state. Saving
 * notifies the host activity, if it implements OnTargetUpdateListener, and then the optional save
 * listener.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.db.DbVisitComments;

/**
 * Dialog to display and edit custom comment.
 */
public class CommentDialog extends DialogFragment
{
    private static final String KEY_ACTIVITY_ID = "key_activity_id";
    private static final String KEY_OL_CARD_ID = "key_ol_card_id";
    private static final String KEY_COMMENT = "key_comment";
    private EditText mInput;
    private OnSaveListener mSaveListener;

    /**
     * The ids go into the arguments bundle so they are still there when the fragment is recreated;
     * an olCardId of -1 means activity-comment mode.
     */
    public static CommentDialog newInstance(String activityId, long olCardId)
    {
        CommentDialog fragment = new CommentDialog();

        Bundle args = new Bundle();
        args.putString(KEY_ACTIVITY_ID, activityId);
        args.putLong(KEY_OL_CARD_ID, olCardId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Passing -1 sends both the load and the save through DbTarget's activity comment queries.
     */
    public static CommentDialog newInstance(String activityId)
    {
        return newInstance(activityId, -1);
    }

    public static CommentDialog newInstance(long olCardId)
    {
        return newInstance(null, olCardId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final String activityId = getArguments().getString(KEY_ACTIVITY_ID);
        final long olCardId = getArguments().getLong(KEY_OL_CARD_ID);

        String comment;

        // A non-null savedInstanceState means the dialog was recreated, so the unsaved text kept
        // by onSaveInstanceState takes precedence over the stored value.
        if (savedInstanceState == null)
            if (olCardId == -1) comment = DbTarget.getActivityComment(activityId);
            else comment = DbVisitComments.getVisitComment(olCardId);
        else comment = savedInstanceState.getString(KEY_COMMENT);

        mInput = new EditText(getActivity());
        mInput.setText(comment);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(255);
        mInput.setFilters(FilterArray);
        // Puts the cursor after the existing text so typing appends to it.
        mInput.setSelection(mInput.getText().length());

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.target_activity_item_comment_title)
                .setView(mInput)
                .setPositiveButton(R.string.label_save, (dialogInterface, which) -> {
                    String newComment = mInput.getText().toString();
                    if (olCardId == -1)
                        DbTarget.setActivityComment(activityId, newComment);
                    else
                        DbVisitComments.setVisitComment(olCardId, newComment);

                    // Lets the host refresh its target list, for example the comment icon state,
                    // after the write.
                    if (getActivity() instanceof TargetFragment.OnTargetUpdateListener)
                        ((TargetFragment.OnTargetUpdateListener) getActivity()).onTargetUpdate();

                    if (mSaveListener != null)
                        mSaveListener.onSave();
                })
                .setNegativeButton(R.string.label_cancel, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                })
                .create();
        // Tapping outside the dialog does not discard the typed text; the back key can still
        // cancel it.
        dialog.setCanceledOnTouchOutside(false);
        // The keyboard starts hidden, and the window pans instead of resizing when the keyboard
        // opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_COMMENT, mInput.getText().toString());
    }

    public interface OnSaveListener
    {
        void onSave();
    }

    /**
     * The listener is not kept in the bundle, so after recreation it is null until it is set
     * again.
     */
    public void setOnSaveListener(OnSaveListener listener)
    {
        this.mSaveListener = listener;
    }
}
