/*
 * Edits the comment of the active visit held by BizModel, limited to 255 characters, and lets the
 * user fill it from templates or comments. onActivityCreated loads the text from the visit, or
 * from saved state after recreation. The two buttons open TemplateAndCommentViewPagerActivity in
 * tab mode on the comments or templates page, and a non-empty result replaces the field text.
 * Nothing is written back to the visit until a caller invokes saveComment.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.tracking.SWFragment;

public class VisitCommentFragment extends SWFragment implements View.OnClickListener {

    private static final String BUNDLE_KEY_COMMENT = "BUNDLE_KEY_COMMENT";
    private static final int COMMENT_MAX_LENGTH = 255;
    public static final int CENTRAL_DESTINATION = 2;
    /**
     * Page indices must match TemplateAndCommentPagerAdapter: 0 is templates and 1 is comments.
     */
    private static final int PAGER_TEMPLATES_PAGE = 0;
    private static final int PAGER_COMMENTS_PAGE = 1;

    private String mComment;
    private EditText mCommentEdit;
    private BizModel mbizModel;
    private Button mBtnComment;
    private Button mBtnTemplate;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        // Views are looked up here because getView returns the layout only after onCreateView has
        // returned it.
        mbizModel = BizModel.getActive();
        // Saved state takes precedence over the model, so unsaved edits survive a rotation.
        mComment = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_KEY_COMMENT) : mbizModel.getVisit().getComments();
        mCommentEdit = rootView.findViewById(R.id.dialog_visit_comment_text);
        mBtnComment = rootView.findViewById(R.id.comment_button);
        mBtnTemplate = rootView.findViewById(R.id.template_button);
        mBtnComment.setOnClickListener(this);
        mBtnTemplate.setOnClickListener(this);

        // Phones get 12sp button text; tablets keep the size from the layout.
        if (!DeviceInfoHelper.isTablet()) {
            mBtnComment.setTextSize(12.f);
            mBtnTemplate.setTextSize(12.f);
        }
        mCommentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COMMENT_MAX_LENGTH)});
        // An empty comment leaves the field untouched; otherwise the cursor goes to the end, so a
        // 7-character comment gives selection 7.
        if (!TextUtils.isEmpty(mComment)) {
            mCommentEdit.setText(mComment);
            mCommentEdit.setSelection(mComment.length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.visit_comment_frg, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads the live field set up in onActivityCreated and stores it before calling super.
        outState.putString(BUNDLE_KEY_COMMENT, mCommentEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), TemplateAndCommentViewPagerActivity.class);
        switch (v.getId()) {
            // The braces close the block but not the case, so execution falls through to the
            // shared lines below, which add the outlet id and start the activity.
            case R.id.comment_button: {
                intent.putExtra(TemplateAndCommentViewPagerActivity.BUNDLE_KEY_TYPE_ACTIVITY, TemplateAndCommentViewPagerActivity.PAGER_COMMENTS_OR_TEMPLATES);
                intent.putExtra(TemplateAndCommentViewPagerActivity.BUNDLE_KEY_PAGE_OF_VIEW_PAGER, PAGER_COMMENTS_PAGE);
            }
            intent.putExtra(TemplateAndCommentViewPagerActivity.BUNDLE_KEY_OUTLET_ID, mbizModel.getVisit().getOutletId());
            startActivityForResult(intent, TemplateAndCommentViewPagerActivity.REQUEST_CODE_TEMPLATES_COMMENTS);
            break;

            // Same extras as the comment button, except that it opens page 0.
            case R.id.template_button: {
                intent.putExtra(TemplateAndCommentViewPagerActivity.BUNDLE_KEY_TYPE_ACTIVITY, TemplateAndCommentViewPagerActivity.PAGER_COMMENTS_OR_TEMPLATES);
                intent.putExtra(TemplateAndCommentViewPagerActivity.BUNDLE_KEY_PAGE_OF_VIEW_PAGER, PAGER_TEMPLATES_PAGE);
                intent.putExtra(TemplateAndCommentViewPagerActivity.BUNDLE_KEY_OUTLET_ID, mbizModel.getVisit().getOutletId());
                startActivityForResult(intent, TemplateAndCommentViewPagerActivity.REQUEST_CODE_TEMPLATES_COMMENTS);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored; a null or empty returned text, such as done
        // pressed with no search, keeps the current comment.
        if (requestCode == TemplateAndCommentViewPagerActivity.REQUEST_CODE_TEMPLATES_COMMENTS && resultCode == Activity.RESULT_OK) {
            String message = data.getStringExtra(TemplateAndCommentViewPagerActivity.RESULT_TEMPLATE_OR_COMMENTS);
            if (message != null && !message.isEmpty()) {
                mCommentEdit.setText(message);
            }
        }
    }

    public void saveComment() {
        // Copies the field into the visit; this must be called after onActivityCreated, where
        // mCommentEdit and mbizModel are set.
        mbizModel.getVisit().setComments(mCommentEdit.getText().toString());
    }
}
