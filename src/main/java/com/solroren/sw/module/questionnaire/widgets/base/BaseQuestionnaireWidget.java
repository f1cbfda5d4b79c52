/*
 * Provides the shared base for questionnaire input views. It inflates the given layout into
 * itself, then looks up the content indicator and caption views; value, caption, listener, error
 * and click handling are left to subclasses. Content state updates go through setMDBContentState,
 * which reveals a hidden indicator unless the state is CannotCreate. The enabled state is kept in
 * its own field, and turning it off disables child views through Utils before the platform flag
 * changes.
 */
package com.solroren.sw.module.questionnaire.widgets.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.Utils;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.ContentIndicatorWidget;

public abstract class BaseQuestionnaireWidget extends LinearLayout {

    protected boolean mEnabled;
    protected ContentIndicatorWidget mContentIndicator;
    protected TextView mCaptionTextView;

    public BaseQuestionnaireWidget(Context context, AttributeSet attrs, @LayoutRes int layout) {
        super(context, attrs);
        mEnabled = super.isEnabled();
        // Passing this with true attaches the inflated children to this view, so the findViewById
        // calls below can find them; a layout without those ids leaves the fields null.
        LayoutInflater.from(context).inflate(layout, this, true);

        mContentIndicator = findViewById(R.id.content_indicator);
        mCaptionTextView = findViewById(R.id.input_label);
    }

    public abstract  String getCaption();

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public abstract void setValueChangedListener(ActionListener listener);

    public abstract void setErrorText(String errorText);

    public abstract void performClickOnInput();

    public void setMDBContentState(MDBContentState mdbContentState, ResponseFormat responseFormat) {
        // Layouts that have no content indicator skip state updates entirely.
        if (mContentIndicator == null) {
            return;
        }
        // Only an INVISIBLE indicator is revealed, so GONE stays GONE, and CannotCreate never
        // reveals it, although the state is still passed on below.
        if (mContentIndicator.getVisibility() == View.INVISIBLE && mdbContentState != MDBContentState.CannotCreate) {
            mContentIndicator.setVisibility(View.VISIBLE);
        }
        mContentIndicator.setMDBContentState(mdbContentState, responseFormat);
    }

    @Override
    public boolean isEnabled() {
        // Reports the local flag, which setEnabled updates together with the view's own flag.
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        // Only disabling walks the child views; enabling does not re-enable them here.
        if (!mEnabled) {
            Utils.disableViews(this);
        }
        super.setEnabled(enabled);
    }
}
