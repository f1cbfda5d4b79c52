/*
 * Base for questionnaire widgets. It adds caption, error text, question hint, content-state and
 * caption-style handling on top of BaseQuestionnaireWidget, whose constructor is given each
 * subclass's layout. Subclasses supply setHint and their value handling and use the shared mError
 * and mQuestionHint views.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.enums.CDBContentState;
import com.solroren.sw.module.questionnaire.widgets.base.BaseQuestionnaireWidget;

public abstract class QuestionnaireWidget extends BaseQuestionnaireWidget {
	/**
	 * Field initializers run after the superclass constructor, so these find views in the layout
	 * passed to it.
	 */
	protected LinearLayout mError = findViewById(R.id.input_error);
	protected TextView mQuestionHint = findViewById(R.id.input_hint);
	
	public QuestionnaireWidget(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs, layoutId);
	}
	
	public String getCaption(){
		return mCaptionTextView.getText().toString();
	}
	
	public void setCaption(String caption) {
		// A null caption shows as empty text.
		mCaptionTextView.setText(caption == null ? "" : caption);
	}
	
	/**
	 * show error if provided errorText not empty, and if errorText.length > 0
	 */
	public void setErrorText(String errorText) {
		// The error text is parsed as HTML and placed in the error layout's second child, which
		// must be a TextView.
		if (!TextUtils.isEmpty(errorText) && errorText.length() > 0) {
			((TextView) mError.getChildAt(1)).setText(Html.fromHtml(errorText));
			mError.setVisibility(View.VISIBLE);
		} else {
			mError.setVisibility(View.GONE);
		}
	}
	
	public void setQRHint(String text) {
		// A layout without input_hint skips this. Once shown, the hint is not hidden by this
		// method.
		if (mQuestionHint != null) {
			mQuestionHint.setVisibility(View.VISIBLE);
			mQuestionHint.setText(text);
		}
	}


	public abstract void setHint(Object hint);
	
	
	/**
	 * button to open module content
	 */
	public void setCDBContentState(CDBContentState state) {
		// The holder is made visible here if it was INVISIBLE and the state is not NotExists, and
		// the indicator then sets its own inner image visibility from the same state.
		if (mContentIndicator != null) {
			if (mContentIndicator.getVisibility() == View.INVISIBLE && state != CDBContentState.NotExists)
				mContentIndicator.setVisibility(View.VISIBLE);
			mContentIndicator.setCDBContentState(state);

		}
	}

	public void setCaptionTextOptions(boolean changeWidgetTitleColor, int widgetTitleColor, boolean isColorChanged, int fontStyle) {
		// isColorChanged has effect only when the color is changed; it then draws the caption at
		// half opacity.
		if (changeWidgetTitleColor) {
			mCaptionTextView.setTextColor(widgetTitleColor);
			if (isColorChanged) {
				mCaptionTextView.setAlpha(0.5f);
			}
		}

		// Only 5 and 8 make the caption bold. Every other value, listed here or not, leaves the
		// typeface as it was.
		switch (fontStyle) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				break;
			case 5:
			case 8:
				mCaptionTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}
}
