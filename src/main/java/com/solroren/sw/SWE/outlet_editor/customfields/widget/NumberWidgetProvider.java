/*
 * Shows a custom field as a signed integer text field whose text is saved unchanged as the model
 * value. getView loads the value and limits typing with a pattern filter and an integer limit
 * check. On required-level fields it also runs a delayed empty check that toggles the error icon.
 * saveValue and isViewEmpty both read the field, so getView must run first.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.outlet_editor.customfields.LevelRequiredFields;
import com.solroren.sw.SWE.widgets.NumericInputWidget;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.util.Timer;
import java.util.TimerTask;

public class NumberWidgetProvider extends ViewProvider {
    /**
     * Accepts a lone 0, or a digit 1 to 9 after an optional plus or minus sign and followed by any
     * digits, such as "+7" or "-42".
     */
    public static String INTEGER_FORMAT_REGEX = "(^0)|(^(\\+|-)?[1-9]\\d*)";
    private EditText mView;
    private final long DELAY_MILLI_SECONDS = 1000;
    private Timer timer;

    public NumberWidgetProvider(CustomFieldsDataModel data, Context context, Long id) {
        super(data, context, id);
    }

    @Override
    public View getView(boolean isOn) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_custom_field_number, null);

        TextInputLayout wrapper = view.findViewById(R.id.wrapper);

        mError = view.findViewById(R.id.custom_field_input_error);
        mErrorIcon = view.findViewById(R.id.custom_field_input_error_icon);

        mView = view.findViewById(R.id.custom_field_number);
        mView.setId(mViewId);
        wrapper.setHint(mData.getLabel());
        // The filters are attached after this line, so the stored value is not checked by them.
        mView.setText(mData.getValue().toString());
        mView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mView.setFilters(new InputFilter[]{
                new PartialRegexInputFilter(INTEGER_FORMAT_REGEX),
                new NumericInputWidget.MaxIntegerCheck()
        });
        mView.setEnabled(isOn);

        // Only a field at the requiredField level gets the watcher.
        if (mView != null && mData.getLevelOfRequired() == LevelRequiredFields.requiredField.getLevel()) {
            mView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit replaces the pending one-second check, so only the last change in
                    // a quick burst is checked.
                    if (timer != null) timer.cancel();
                    final Timer current = new Timer();
                    timer = current;
                    current.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The check runs on the timer thread, and canceling the timer
                            // afterwards ends that thread.
                            isEditTextEmpty(mView);
                            current.cancel();
                        }
                    }, DELAY_MILLI_SECONDS);

                }
            });
        }

        return view;
    }

    private boolean isEditTextEmpty(EditText editText) {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(editText.getText())) {
            // Visibility changes are posted to the UI thread because this method is called from
            // the timer thread.
            editText.post(() -> mErrorIcon.setVisibility(View.VISIBLE));
            isEmpty = true;
        } else
            editText.post(() -> mErrorIcon.setVisibility(View.GONE));
        return isEmpty;
    }

    @Override
    public View getViewToEnabled() {
        return mView;
    }

    @Override
    public boolean isViewEmpty() {
        return TextUtils.isEmpty(mView.getText());
    }

    @Override
    public void saveValue() {
        mData.setValue(mView.getText().toString());
    }

    @Override
    public int getViewLevelRequired() {
        return mData.getLevelOfRequired();
    }

}
