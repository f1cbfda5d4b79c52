/*
 * Base for table widgets that adds a caption string. setCaption stores it, turning null into "",
 * and either shows it in mCaptionTextView or hides that view. getCaption returns the stored text,
 * which is null until setCaption runs.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.module.questionnaire.widgets.base.BaseQuestionnaireWidget;

public abstract class TableQuestionnaireWidget extends BaseQuestionnaireWidget {

    protected String mCaptionText;

    public TableQuestionnaireWidget(Context context, AttributeSet attrs, int questionLayout) {
        super(context, attrs, questionLayout);
    }

    @Override
    public String getCaption() {
        return mCaptionText;
    }

    public void setCaption(String captionText, int mCaptionVisibility) {
        mCaptionText = captionText == null ? "" : captionText;
        // Only VISIBLE shows the text; any other value, INVISIBLE included, sets the caption view
        // to GONE.
        if (mCaptionVisibility == VISIBLE) {
            mCaptionTextView.setText(mCaptionText);
        } else {
            mCaptionTextView.setVisibility(GONE);
        }
    }
}
