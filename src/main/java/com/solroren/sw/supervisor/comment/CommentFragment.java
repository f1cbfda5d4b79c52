/*
 * Shows and edits the comment of the current execution session, reading it from and writing it to
 * DbSession. onCreateView fills the field from saved state or from the database. In review mode it
 * instead shows a read-only comment for the session named in the activity intent. When the
 * fragment is not opened from the menu, onStart attaches a watcher that saves on every edit;
 * otherwise saving depends on an explicit saveComment call.
 */
package com.solroren.sw.supervisor.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

public class CommentFragment extends ToolbarFragment {
    /**
     * Last known field contents, kept untrimmed and unescaped; onSaveInstanceState stores this
     * value.
     */
    private String text;

    private EditText mCommentField;

    public static final String BUNDLE_KEY_COMMENT = "BUNDLE_KEY_COMMENT";
    public static final String START_FROM_MENU = "START_FROM_MENU";


    public CommentFragment() {
        mShowCommonMenuToolbar = false;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    /**
     * Each edit writes the trimmed comment, as saveComment does (DbSession escapes its quotes).
     */
    private TextWatcher mTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            text = mCommentField.getText().toString();
            DbSession.saveCurrentSessionComment(mCommentField.getText().toString().trim());
        }
    };

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout childView, Bundle savedInstanceState) {
        View fragmentContainer = inflater.inflate(R.layout.svm_execute_comment_frg, childView, false);

        mCommentField = fragmentContainer.findViewById(R.id.svm_execute_comment);
        // A restored bundle takes precedence over the stored session comment, so the text shown
        // before recreation comes back.
        text = (savedInstanceState == null ? DbSession.getCurrentSessionComment() : savedInstanceState.getString(BUNDLE_KEY_COMMENT));
        mCommentField.setText(text);

        Intent intent = getActivity().getIntent();

        // Either intent flag turns on review mode. The session id is read from SESSION_ID first,
        // then EXTRAS_SESSION_ID, and an empty id shows an empty field.
        if (intent.getBooleanExtra("BUNDLE_REVIEW_MODE", false)
                || intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false)) {
            String mSessionId = intent.getStringExtra("SESSION_ID");
            if (mSessionId == null) {
                mSessionId = intent.getStringExtra("EXTRAS_SESSION_ID");
            }
            mCommentField.setText(TextUtils.isEmpty(mSessionId) ? "" : DbSession.getCommentBySession(mSessionId));

            mCommentField.setEnabled(false);
            // Disabling the field and setting TYPE_NULL together keep it from being edited or
            // bringing up a soft keyboard.
            mCommentField.setInputType(InputType.TYPE_NULL);

        } else if (!TextUtils.isEmpty(text))
            mCommentField.setSelection(text.length());

        childView.addView(fragmentContainer);
        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_comment);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.Comment, Activity.Open);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_COMMENT, text);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();

        // In menu mode the toolbar and connectivity view are hidden and no watcher is attached, so
        // edits reach the database only through saveComment.
        if (getArguments() != null && getArguments().getBoolean(START_FROM_MENU)) {
            mFragmentToolbar.setVisibility(View.GONE);
            hideInetAvailabilityView();
        } else {
            mCommentField.removeTextChangedListener(mTextChangeListener);
            mCommentField.addTextChangedListener(mTextChangeListener);
        }
    }

    public void saveComment() {
        text = mCommentField.getText().toString();
        DbSession.saveCurrentSessionComment(text.trim());
    }
}
