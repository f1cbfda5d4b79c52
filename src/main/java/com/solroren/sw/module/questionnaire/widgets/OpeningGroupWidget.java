/*
 * Draws a clickable group header whose chevron points up when open and down when closed. Each
 * click flips mIsOpened, redraws the chevron through setImage and then calls
 * ActionListener.onToggle. The value, hint and error methods do nothing because the widget holds
 * no answer.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solroren.sw.module.questionnaire.R;

public class OpeningGroupWidget extends QuestionnaireWidget implements View.OnClickListener {
    private ActionListener mActionListener;
    /**
     * Field initializers run after the superclass constructor, so these lookups find views from
     * the layout passed to it.
     */
    private ImageView mImageViewChevron = findViewById(R.id.svm_questionnaire_chevron);
    /**
     * Starts closed, so the first click opens the group unless setImage was called first.
     */
    private boolean mIsOpened = false;
    private View mOpeningGroup = findViewById(R.id.opening_group_item);

    public OpeningGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_opening_group_clickable_widget);
        // Only the opening_group_item view is clickable, not the whole widget.
        mOpeningGroup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        toggle();
        // Called without a null check, so setValueChangedListener must be called before any click.
        mActionListener.onToggle();
    }

    @Override
    public void performClickOnInput() {
        mOpeningGroup.performClick();
    }

    /**
     * Set Image for Chevron. True = Up, False = Down
     *
     * @param isOpened Up - True, Down - False
     */
    public void setImage(boolean isOpened) {
        mIsOpened = isOpened;

        if (mIsOpened) {
            mImageViewChevron.setImageResource(R.drawable._chevron_up);
        } else {
            mImageViewChevron.setImageResource(R.drawable._chevron_down);
        }
    }

    private void toggle() {
        // Flips the stored flag and redraws through setImage, so the image always matches
        // mIsOpened.
        setImage(!mIsOpened);
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * OpeningGroupWidget does not hold value.
     * So this class will ignore all parameters
     */

    @Override
    public void setValue(Object value) {
        //stub
    }

    @Override
    public void setHint(Object hint) {
        //stub
    }

    /**
     * An empty override, so the error row from the superclass is never shown for this widget.
     */
    @Override
    public void setErrorText(String errorText) {
        //stub
    }

    @Override
    public Object getValue() {
        return null;
    }
}
