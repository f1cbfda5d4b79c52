/*
 * Single-line text input for a questionnaire, capped at 1998 characters, with an optional hint row
 * whose text can be copied into the field. Changes are tracked only while the field has focus:
 * gaining focus records the converted text in mOldObj and adds the text watcher, and losing focus
 * removes it. afterTextChanged reports onValueChanged only when the converted value differs from
 * mOldObj, which it then updates. convert, isEqual, reqFix and fixValue are protected hooks that
 * subclasses can override; here they pass text through, compare strings, and never fix. Gaining
 * focus also reports the EditText and its list position to the save-last-selected listener.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.R;

/**
 * Text input widget with a hint that can be applied as the value
 */
public class StringInputWidget extends QuestionnaireWidget implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * Limit applied through a LengthFilter on the EditText; longer input is cut at this length.
     */
    private static final int MAX_EDIT_TEXT_LENGHT = 1998;
    protected final EditText mValueEditText;
    protected final TextView mTargetValueTextView;
    private final ImageView mHintIcon;
    protected ActionListener mActionListener;
    /**
     * Null until the field first gains focus; it holds the last converted value that was seen or
     * reported.
     */
    protected Object mOldObj = null;
    private OnSaveLastSelectedInputWidgetListener mOnSaveLastSelectedInputWidgetListener;
    /**
     * -1 until setListItemPosition is called; it is passed to the listener when the field gains
     * focus.
     */
    private int mListItemPosition = -1;
    private final View mHintContainer;
    private final TextView mHintText;

    public StringInputWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_string_input_widget);
        mHintContainer = findViewById(R.id.questionnaire_hint_container);
        mHintText = (TextView) findViewById(R.id.questionnaire_hint_string_input_value);
        mValueEditText = (EditText) findViewById(R.id.questionnaire_string_input_value);
        mTargetValueTextView = (TextView) findViewById(R.id.questionnaire_string_input_value_label);
        mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);
        mValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_EDIT_TEXT_LENGHT)});
        mValueEditText.setOnFocusChangeListener(this);
        mValueEditText.setOnEditorActionListener(this);
        mContentIndicator.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        mHintText.setOnClickListener(this);
    }

    /**
     * Skips setText when the label already shows this text; targetValue must not be null.
     */
    public void setTargetValue(final String targetValue) {
        if (!targetValue.equals(mTargetValueTextView.getText().toString())) {
            mTargetValueTextView.setText(targetValue);
        }
    }

    public void setOnSaveLastSelectedInputWidgetListener(OnSaveLastSelectedInputWidgetListener onSaveLastSelectedInputWidgetListener) {
        mOnSaveLastSelectedInputWidgetListener = onSaveLastSelectedInputWidgetListener;
    }

    public void setListItemPosition(final int position) {
        mListItemPosition = position;
    }

    @Override
    public void performClickOnInput() {
        mValueEditText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getRootView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getRootView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            imm.showSoftInput(mValueEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public String getValue() {
        return mValueEditText.getText().toString();
    }

    @Override
    public void setValue(final Object value) {
        // The value must be a String, or the cast throws.
        updateInputValueText(((String) value));
    }

    @Override
    public void setHint(final Object hint) {
        if (hint == null) {
            mHintContainer.setVisibility(View.GONE);
            return;
        }

        mHintContainer.setVisibility(View.VISIBLE);
        mHintText.setText(String.valueOf(hint));
    }

    @Override
    public boolean isEnabled() {
        return mValueEditText.isEnabled();
    }

    public void setValueDrawable(final int drawableId) {
        mValueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (isChanged(s.toString())) {
            mActionListener.onValueChanged();
        }
    }

    @Override
    public void setValueChangedListener(final ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mValueEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mValueEditText.getWindowToken(), 0);
            if (mOnSaveLastSelectedInputWidgetListener != null) {
                mOnSaveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
        }
        return false;
    }

    protected Object convert(final String value) {
        return value;
    }

    /**
     * Null and "" count as equal. For example, null vs "" is true, "a" vs "a" is true, and "a" vs
     * "" is false. Both values are cast to String, so a subclass whose convert returns another
     * type must also override this method.
     */
    protected boolean isEqual(final Object oldObj, final Object newObj) {
        boolean isOldNull = (oldObj == null) || (((String) oldObj).length() == 0);
        boolean isNewNull = (newObj == null) || (((String) newObj).length() == 0);
        return (isOldNull && isNewNull) ||
                ((newObj != null) && (oldObj != null) && (((String) oldObj).compareTo((String) newObj) == 0));

    }

    /**
     * Sets the text only when the converted value differs from mOldObj or from what is shown. For
     * example, with mOldObj "5", the field "5" and the value "5", nothing is set. While the field
     * is unfocused no watcher is attached, so this does not notify.
     */
    protected void updateInputValueText(String textValue) {
        final Object newObj = convert(textValue);
        final String oldString = mValueEditText.getText().toString();
        // OldObj could be null (it means that it hasn't set yet)
        if (!isEqual(mOldObj, newObj) || !oldString.equals(textValue)) {
            mValueEditText.setText(textValue);
        }
    }

    protected boolean isChanged(final String newObj) {
        Object converted = convert(newObj);
        // mOldObj moves to the new value on each change, so repeated identical edits report only
        // once.
        boolean isChanged = !isEqual(mOldObj, converted);

        if (isChanged) {
            mOldObj = converted;
        }
        return isChanged;
    }

    /**
     * Checked on focus loss; when it returns true, fixValue gets the text.
     */
    protected boolean reqFix(final String newObj) {
        return false;
    }

    protected void fixValue(final String newObj) {

    }

    @Override
    public void onClick(final View v) {
        final int _id = v.getId();

        // The content indicator launches content; the hint text and hint icon both apply the hint.
        if (R.id.content_indicator == _id) {
            mActionListener.onLaunchContent();
        }

        if (R.id.questionnaire_hint_string_input_value == _id) {
            placeDefault();
        }

        if (R.id.input_preresponce_icon == _id) {
            placeDefault();
        }
    }

    private void placeDefault() {
        // Notifies directly because, while the field lacks focus, no watcher is attached to report
        // the new text.
        mValueEditText.setText(mHintText.getText());
        mActionListener.onValueChanged();
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        final int _id = v.getId();
        if (R.id.questionnaire_string_input_value == _id) {
            // On focus loss the caret moves to the end, the watcher is detached and the fix hook
            // runs on the final text.
            if (!hasFocus) {
                mValueEditText.setSelection(mValueEditText.getText().toString().length());
                mValueEditText.removeTextChangedListener(this);
                final String newText = mValueEditText.getText().toString();
                if (reqFix(newText)) {
                    fixValue(newText);
                }
            } else {
                if (mOnSaveLastSelectedInputWidgetListener != null) {
                    mOnSaveLastSelectedInputWidgetListener.onSaveLastSelectedInputWidget(mValueEditText);
                    mOnSaveLastSelectedInputWidgetListener.onSaveListItemPosition(mListItemPosition);
                }
                // The baseline is taken before the watcher is attached, so the first report
                // compares against the text present on focus.
                mOldObj = convert(mValueEditText.getText().toString());
                mValueEditText.addTextChangedListener(this);
            }
        }
    }

    /**
     * Only afterTextChanged carries change logic; this method and onTextChanged are required by
     * TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
