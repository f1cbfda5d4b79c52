/*
 * A table text input whose change reporting is tied to focus. When the field gains focus it
 * records the current converted text in mOldObj and attaches itself as the text watcher. Each edit
 * then compares the converted text with mOldObj and calls the value-changed listener only when
 * they differ. Losing focus detaches the watcher and runs the reqFix/fixValue hook, so text set
 * while unfocused reports no change. convert, isEqual, reqFix and fixValue are protected hooks
 * that a subclass can override.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastSelectedInputWidgetListener;

public class TableStringInputWidget extends TableQuestionnaireWidget implements
        TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener
{
    /**
     * The length filter cuts typed or pasted text to this many characters.
     */
    private static final int MAX_EDIT_TEXT_LENGHT = 1998;
    protected final CustomErrorEditText mValueEditText;
    protected Object mOldObj = null;
    protected ActionListener mActionListener;
    private OnSaveLastSelectedInputWidgetListener mOnSaveLastSelectedInputWidgetListener;
    private int mListItemPosition = -1;

    public TableStringInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_string_input_widget);
        mValueEditText = findViewById(R.id.questionnaire_string_input_value);
        mValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_EDIT_TEXT_LENGHT)});
        mValueEditText.setOnFocusChangeListener(this);
        mValueEditText.setOnEditorActionListener(this);
        mValueEditText.setMovementMethod(new ScrollingMovementMethod());
        mValueEditText.setHint(R.string.questionnaire_empty_string_field_hint);
    }

    public void setOnSaveLastSelectedInputWidgetListener(OnSaveLastSelectedInputWidgetListener listener) {
        this.mOnSaveLastSelectedInputWidgetListener = listener;
    }

    /**
     * Passed to the focus listener when the field gains focus; stays -1 unless set.
     */
    public void setListItemPosition(int position) {
        mListItemPosition = position;
    }

    @Override
    public void performClickOnInput() {
        // Requests focus first, then hides any implicitly shown keyboard and asks for it again on
        // this field.
        mValueEditText.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getRootView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getRootView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            imm.showSoftInput(mValueEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void setErrorText(String text) {
        mValueEditText.setError(text.isEmpty() ? null : text);
    }

    @Override
    public String getValue() {
        return mValueEditText.getText().toString();
    }

    /**
     * value must be a String or null; any other type throws ClassCastException at the cast.
     */
    @Override
    public void setValue(Object value) {
        updateInputValueText((String) value);
    }

    @Override
    public boolean isEnabled() {
        return mValueEditText.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mValueEditText.setEnabled(enabled);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !enabled) {
            mValueEditText.setBackgroundTintList(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isChanged(editable.toString())) {
            mActionListener.onValueChanged();
        }
    }

    protected boolean reqFix(String s) {
        return false;
    }

    protected void fixValue(String s) {
        // do nothing
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    protected Object convert(String obj) {
        return obj;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.questionnaire_string_input_value) {
            if (!hasFocus) {
                // Focus lost: the cursor goes to the end and the watcher is detached before the
                // fix hook, so text the hook writes is not reported as a user change.
                mValueEditText.setSelection(mValueEditText.getText().toString().length());
                mValueEditText.removeTextChangedListener(this);
                String editTextText = mValueEditText.getText().toString();
                if (reqFix(editTextText))
                    fixValue(editTextText);
            } else {
                if (mOnSaveLastSelectedInputWidgetListener != null) {
                    mOnSaveLastSelectedInputWidgetListener.onSaveLastSelectedInputWidget(mValueEditText);
                    mOnSaveLastSelectedInputWidgetListener.onSaveListItemPosition(mListItemPosition);
                }
                // The baseline for isChanged is the text present when focus arrives.
                mOldObj = convert(mValueEditText.getText().toString());
                mValueEditText.addTextChangedListener(this);
            }
        }
    }

    /**
     * Null and empty strings count as equal; otherwise the strings must match exactly. For
     * example, (null, "") is true and (null, "a") is false. Both arguments are cast to String, so
     * a subclass whose convert returns another type needs its own version.
     */
    protected boolean isEqual(Object a, Object b) {
        boolean aEmpty = a == null || ((String) a).length() == 0;
        boolean bEmpty = b == null || ((String) b).length() == 0;
        return (aEmpty && bEmpty) ||
                (b != null && a != null && ((String) a).compareTo((String) b) == 0);
    }

    /**
     * setText is skipped only when the new value matches both the baseline and the shown text. If
     * the field is focused, setText fires afterTextChanged and can report a change.
     */
    protected void updateInputValueText(String obj) {
        Object objValue = convert(obj);
        String editTextValue = mValueEditText.getText().toString();
        boolean result = isEqual(mOldObj, objValue);
        boolean result1 = editTextValue.equals(obj);

        if (!(result && result1)) {
            mValueEditText.setText(obj);
        }
    }

    /**
     * On a difference the baseline moves to the new value. For example, with baseline "ab", typing
     * to "abc" reports a change and sets the baseline to "abc"; deleting back to "ab" reports
     * again.
     */
    protected boolean isChanged(String obj) {
        boolean result = false;
        Object objValue = convert(obj);

        if (!isEqual(mOldObj, objValue)) {
            mOldObj = objValue;
            result = true;
        }

        return result;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
        // Done clears focus, which runs the focus-loss path, hides the keyboard and tells the
        // listener to drop the last selected widget. Returning false lets the editor's default
        // handling go on.
        if (actionID == EditorInfo.IME_ACTION_DONE) {
            mValueEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mValueEditText.getWindowToken(), 0);
            if (mOnSaveLastSelectedInputWidgetListener != null)
                mOnSaveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
        }
        return false;
    }
}
