/*
 * Shows a custom field as a plain text field and keeps its text as the model value. getView loads
 * the value. For fields at the required level, it starts a delayed check after each edit that
 * shows the error icon while the field is empty and hides it otherwise. saveValue writes the text
 * back only when it differs, and isViewEmpty reads the field, so both need getView first.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.text.Editable;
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

import java.util.Timer;
import java.util.TimerTask;

public class StringWidgetProvider extends ViewProvider {
    private EditText mView;
    private final long DELAY_MILLI_SECONDS = 1000;
    private Timer timer;

    public StringWidgetProvider(CustomFieldsDataModel data, Context context, Long id) {
        super(data, context, id);
    }

    @Override
    public View getView(boolean isOn) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_custom_field_string, null);

        TextInputLayout wrapper = view.findViewById(R.id.wrapper);

        mError = view.findViewById(R.id.custom_field_input_error);
        mErrorIcon = view.findViewById(R.id.custom_field_input_error_icon);

        mView = view.findViewById(R.id.custom_field_string);
        mView.setId(mViewId);
        wrapper.setHint(mData.getLabel());
        // The stored value's toString is shown, so the value must not be null.
        mView.setText(mData.getValue().toString());
        mView.setInputType(InputType.TYPE_CLASS_TEXT);

        mView.setEnabled(isOn);

        // The watcher is added only when the field's level equals the requiredField level.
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
                    // Each edit cancels the pending check and starts a new one-second timer.
                    // Typing "abc" quickly therefore leads to one check, after the "c".
                    if (timer != null)
                        timer.cancel();
                    final Timer current = new Timer();
                    timer = current;
                    current.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Canceling first only stops further runs and ends the timer's thread;
                            // this run still finishes the check.
                            current.cancel();
                            isEditTextEmpty(mView);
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
            // The check runs on the timer thread, so the visibility change is posted to the view's
            // UI thread.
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
        // Compares against the value's string form, so an unchanged field leaves the model
        // untouched.
        if (!mView.getText().toString().equals(mData.getValue().toString()))
            mData.setValue(mView.getText().toString());
    }

    @Override
    public int getViewLevelRequired() {
        return mData.getLevelOfRequired();
    }

    @Override
    public boolean isViewRequired() {
        return mData.isRequired();
    }
}
