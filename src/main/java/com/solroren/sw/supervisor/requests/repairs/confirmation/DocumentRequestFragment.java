/*
 * Shows the header details of one repair request from a single DbRequestRepairs cursor row, along
 * with its status and a comment that can be edited only in some statuses. onCreate reads the
 * request id from the arguments. onCreateView fills the labels and sets mStatus, mStatusName and
 * mComment, taking them from the saved bundle if there is one and otherwise from the row.
 * setCommentEnable then picks the editable or the read-only comment view. Edits flow through
 * afterTextChanged to the hosting DetailRequestActivity, and refreshPage re-runs that choice for a
 * new status.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

public class DocumentRequestFragment extends SWFragment implements TextWatcher {
    /**
     * BUNDLE_REPAIR_ID is used in the fragment arguments; the other three keys are used in the
     * saved instance state.
     */
    private static final String BUNDLE_STATUS = "BUNDLE_STATUS",
            BUNDLE_STATUS_NAME = "BUNDLE_STATUS_NAME",
            BUNDLE_REPAIR_ID = "BUNDLE_REPAIR_ID",
            BUNDLE_COMMENT = "BUNDLE_COMMENT";
    /**
     * The switcher holds the editable mEditComment and the read-only mTextComment. These view
     * fields and mStatusView are assigned only when onCreateView finds a row.
     */
    private ViewSwitcher mViewSwitcher;
    private TextView mTextComment, mStatusView;
    private EditText mEditComment;
    /**
     * mStatus drives setCommentEnable, and mComment mirrors the comment text that is shown and
     * sent to the activity.
     */
    private int mStatus;
    private String mStatusName, mRepairId, mComment;

    /**
     * Android recreates fragments through this no-argument constructor, so the id travels in the
     * arguments Bundle rather than as a constructor parameter.
     */
    public DocumentRequestFragment() {
    }

    /**
     * @param id - repair id
     */

    public static DocumentRequestFragment newInstance(String id) {
        DocumentRequestFragment fragment = new DocumentRequestFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_REPAIR_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the bare constructor is used without newInstance; mRepairId
        // then stays null and is passed as is to the queries.
        if(getArguments() != null)
            mRepairId = getArguments().getString(BUNDLE_REPAIR_ID);

    }

    //log open event
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs every time the hint turns true, so each return to this page logs another open.
        if(isVisibleToUser)
            Logger.log(Event.RequestRepairDetailsDocument, Activity.Open);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_request_document, container, false);

        // Columns 0 to 5, 10, 12, 16 and 17 are shown as text. Columns 6 to 9 and 11 are flags,
        // where any value above zero shows yes. Column 13 is the comment, 14 the status name and
        // 15 the status code.
        Cursor info = DbRequestRepairs.getDocumentInfo(mRepairId);
        if(info != null && info.moveToFirst()) {
            ((TextView) view.findViewById(R.id.label_request_to_repair_external_number_value))
                    .setText(info.getString(0));
            ((TextView) view.findViewById(R.id.label_request_to_repair_creation_date_value))
                    .setText(info.getString(1));
            ((TextView) view.findViewById(R.id.label_request_to_repair_org_object_value))
                    .setText(info.getString(2));
            ((TextView) view.findViewById(R.id.label_request_to_repair_breakage_value))
                    .setText(info.getString(3));
            ((TextView) view.findViewById(R.id.label_request_to_repair_number_value))
                    .setText(info.getString(4));
            ((TextView) view.findViewById(R.id.label_request_to_repair_service_center_value))
                    .setText(info.getString(5));
            ((TextView) view.findViewById(R.id.label_request_to_repair_repeatable_value))
                    .setText(info.getInt(6) > 0 ? R.string.label_yes : R.string.label_no);
            ((TextView) view.findViewById(R.id.label_request_to_repair_dismantling_value))
                    .setText(info.getInt(7) > 0 ? R.string.label_yes : R.string.label_no);
            ((TextView) view.findViewById(R.id.label_request_to_repair_fake_call_value))
                    .setText(info.getInt(8) > 0 ? R.string.label_yes : R.string.label_no);
            ((TextView) view.findViewById(R.id.label_request_to_repair_need_confirmation_m2_value))
                    .setText(info.getInt(9) > 0 ? R.string.label_yes : R.string.label_no);
            ((TextView) view.findViewById(R.id.label_request_to_repair_date_confirmation_m2_value))
                    .setText(info.getString(10));
            ((TextView) view.findViewById(R.id.label_request_to_repair_warranty_repair_value))
                    .setText( info.getInt(11) > 0 ?
                            R.string.label_yes : R.string.label_no);
            ((TextView) view.findViewById(R.id.label_request_to_repair_date_confirmation_value))
                    .setText(info.getString(12));
            ((TextView) view.findViewById(R.id.label_request_to_repair_pbcomment))
                    .setText(info.getString(16));
            ((TextView) view.findViewById(R.id.label_request_to_repair_reason))
                    .setText(info.getString(17));
            mStatusView = ((TextView) view.findViewById(R.id.label_request_to_repair_status_value));

            mViewSwitcher = view.findViewById(R.id.label_request_to_repair_comment_switcher);
            mEditComment = view.findViewById(R.id.label_request_to_repair_comment_value);
            mTextComment = view.findViewById(R.id.label_request_to_repair_comment);

            // A saved bundle wins over the database, so the status and any unsent comment edits
            // survive recreation. A null comment column becomes an empty string, which
            // setSelection later measures.
            mStatusName = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_STATUS_NAME)
                    : info.getString(14);
            mComment = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_COMMENT)
                    : info.getString(13) == null ? "" : info.getString(13);
            mStatus = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_STATUS)
                    : info.getInt(15);
            mStatusView.setText(mStatusName);
            setCommentEnable(mStatus);

            // Posting defers attaching the watcher until this method has returned. The setText
            // calls made while building the view therefore do not fire afterTextChanged and push
            // text to the activity.
            mEditComment.post(() -> mEditComment.addTextChangedListener(this));

        }
        // The cursor is closed whether or not a row was found. With no row, the layout keeps its
        // defaults and the comment views stay unassigned.
        if(info != null)
            info.close();

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit updates mComment, which onSaveInstanceState stores, and hands the full text to
        // the host. The host must be a DetailRequestActivity for the cast to work.
        mComment = mEditComment.getText().toString();
        ((DetailRequestActivity)getActivity()).setComment(mComment);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three values are what onCreateView prefers over the database row when the fragment
        // is recreated.
        outState.putString(BUNDLE_STATUS_NAME, mStatusName);
        outState.putString(BUNDLE_COMMENT, mComment);
        outState.putInt(BUNDLE_STATUS, mStatus);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_request_to_repair_document;
    }

    /**
     * Stores the new status, looks up its display name and re-runs setCommentEnable. It needs
     * onCreateView to have found a row, since the status and comment views are assigned only then.
     * For example, moving to status 6 shows the edit box, while moving to status 3 reloads the
     * comment from the database.
     */
    void refreshPage(int status) {
        mStatus = status;
        mStatusName = DbRequestRepairs.getStatusName(mStatus);
        mStatusView.setText(mStatusName);

        setCommentEnable(mStatus);
    }

    // the comment is editable only for statuses 0 and 6
    private void setCommentEnable(int status) {
        if (status == 0 || status == 6) {
            // With two children, showPrevious and showNext each flip to the other child, so
            // checking the current view first stops a repeat call from flipping back. Once the
            // watcher is attached, setText here also runs afterTextChanged and resends the same
            // comment.
            if (mViewSwitcher.getCurrentView() != mEditComment) {
                mViewSwitcher.showPrevious();
                mEditComment.setText(mComment);
                mEditComment.requestFocus();
                mEditComment.setSelection(mComment.length());
            }
            else mEditComment.setText(mComment);
        }
        else {
            if (mViewSwitcher.getCurrentView() != mTextComment) {
                mViewSwitcher.showNext();
                hideKeyboard();
            }
            // In read-only statuses any local edits are dropped: the comment is reloaded with
            // getOwnComment, and both the activity and the text view receive that value.
            mComment = DbRequestRepairs.getOwnComment(mRepairId);

            ((DetailRequestActivity)getActivity()).setComment(mComment);
            mTextComment.setText(mComment);
        }
    }

    /**
     * Uses the edit box's window token, and is called when the switcher leaves the editable view.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
    }
}
