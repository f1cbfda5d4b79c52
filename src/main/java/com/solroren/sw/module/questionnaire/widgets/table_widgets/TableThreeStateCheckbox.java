/*
 * A three-state table checkbox whose state is one of the strings "true", "false" or "null", shown
 * by swapping the image view's background drawable. Tapping the item clears the last selected
 * input widget through the listener, cycles the state and reports a change. A separate default
 * state, set through the two-argument setState, is restored when a click comes from a view with
 * one of the hint or pre-response ids. getValue returns null for the undefined state and the state
 * string otherwise, while setValue takes null, "null" or a Boolean.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;

public class TableThreeStateCheckbox extends TableQuestionnaireWidget implements View.OnClickListener {
    public static final String STATE_AGREED = "true";
    public static final String STATE_DISAGREED = "false";
    public static final String STATE_UNDEFINED = "null";
    /**
     * Current state, shown on mImageViewCheckbox.
     */
    private String mState = STATE_UNDEFINED;
    /**
     * Default state that placeDefault restores; only the two-argument setState changes it.
     */
    private String mStateDef = STATE_UNDEFINED;
    private CustomErrorTextView mErrorView;
    private ImageView mImageViewCheckbox;
    private final RelativeLayout mCheckboxItem;
    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;
    private ActionListener mActionListener;


    public TableThreeStateCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_three_state_checkbox_input_widget);
        mImageViewCheckbox = findViewById(R.id.svm_questionnaire_three_state_checkbox);
        mCheckboxItem = findViewById(R.id.checkbox_item);
        mCheckboxItem.setOnClickListener(this);
        mErrorView = findViewById(R.id.svm_questionnaire_three_state_checkbox_error_field);
        setState(mState);
    }

    private void placeDefault() {
        setState(mStateDef);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.checkbox_item) {
            onCheckboxItemClick();
        }
        // A click from a view with any of these ids restores the default state and reports a
        // change without toggling.
        if ((id == R.id.svm_questionnaire_hint_container
                || id == R.id.input_preresponce_icon
                || id == R.id.svm_questionnaire_hint_three_state_checkbox)
        ) {
            placeDefault();
            mActionListener.onValueChanged();
        }
    }

    /**
     * Needs mActionListener to be set, because a change is reported after every toggle.
     */
    private void onCheckboxItemClick() {
        if (mOnRemoveLastSelectedInputWidgetListener != null) {
            mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
        }
        toggle();
        mActionListener.onValueChanged();
    }


    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener listener) {
        this.mOnRemoveLastSelectedInputWidgetListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * An unrecognised string is still stored as the state, but the background is cleared with
     * resource 0.
     */
    public void setState(String state) {
        mState = state;
        int backgroundRes;
        switch (mState) {
            case STATE_AGREED:
                backgroundRes = R.drawable.checkbox_clicked_true;
                break;
            case STATE_DISAGREED:
                backgroundRes = R.drawable.checkbox_clicked_false;
                break;
            case STATE_UNDEFINED:
                backgroundRes = R.drawable.checkbox_undefined;
                break;
            default:
                backgroundRes = 0;
                break;
        }

        mImageViewCheckbox.setBackgroundResource(backgroundRes);
        setClickable(true);
    }

    /**
     * Sets only the default state and paints it on the given image view; the current state and
     * this widget's own checkbox image are left as they are.
     */
    public void setState(String state, ImageView iv) {
        mStateDef = state;
        int backgroundRes;
        switch (mStateDef) {
            case STATE_AGREED:
                backgroundRes = R.drawable.checkbox_clicked_true;
                break;
            case STATE_DISAGREED:
                backgroundRes = R.drawable.checkbox_clicked_false;
                break;
            case STATE_UNDEFINED:
                backgroundRes = R.drawable.checkbox_undefined;
                break;
            default:
                backgroundRes = 0;
                break;
        }

        iv.setBackgroundResource(backgroundRes);
    }

    public void toggle() {
        if (isClickable()) {
            setClickable(false);
        }

        // cycle the states
        String newState;
        // undefined → agreed → disagreed → undefined. An unknown string also leads back to
        // undefined.
        switch (mState) {
            case STATE_UNDEFINED:
                newState = STATE_AGREED;
                break;
            case STATE_AGREED:
                newState = STATE_DISAGREED;
                break;
            case STATE_DISAGREED:
            default:
                newState = STATE_UNDEFINED;
                break;
        }
        setState(newState);
    }

    @Override
    public void performClickOnInput() {
        // Does nothing while disabled, so there is no toggle and no change report.
        if (isEnabled()) {
            onCheckboxItemClick();
        }
    }

    @Override
    public void setErrorText(String text) {
        mErrorView.setError(text.isEmpty() ? null : text);
    }


    @Override
    public Object getValue() {
        // For example, state "true" returns "true" and state "null" returns null; the comparison
        // ignores case.
        return mState.equalsIgnoreCase(STATE_UNDEFINED) ? null : mState;
    }

    @Override
    public void setValue(Object value) {
        // null or "null" gives the undefined state. Any other value is cast to boolean, so it must
        // be a Boolean: true gives "true" and false gives "false", while a String such as "false"
        // throws ClassCastException.
        String newState = value == null || value.equals(STATE_UNDEFINED) ? STATE_UNDEFINED : (boolean) value ? STATE_AGREED : STATE_DISAGREED;
        setState(newState);
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }
}
