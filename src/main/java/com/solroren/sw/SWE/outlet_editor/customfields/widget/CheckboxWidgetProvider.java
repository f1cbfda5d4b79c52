/*
 * Shows a custom field as a labelled checkbox and keeps the field's value as the string "1" or
 * "0". getView builds the box from the stored value and, when editing is on, writes every toggle
 * straight back to the model. saveValue only turns a Boolean value into the same string form.
 * isViewEmpty treats an unchecked box as empty, so getView must run before it.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;

public class CheckboxWidgetProvider extends ViewProvider {
    private CheckBox mView;

    public CheckboxWidgetProvider(CustomFieldsDataModel data, Context context, Long id) {
        super(data, context, id);
    }

    @Override
    public View getView(boolean isOn) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_custom_field_checkbox, null);

        mError = view.findViewById(R.id.custom_field_input_error);
        mErrorIcon = view.findViewById(R.id.custom_field_input_error_icon);

        mView = view.findViewById(R.id.checkbox);
        mView.setId(mViewId);
        mView.setText(mData.getLabel());
        // A stored "1" or any case of "true" checks the box: "TRUE" checks it, while "yes" leaves
        // it clear.
        mView.setChecked(isTrue(mData.getValue().toString()));

        if (isOn) {
            mView.setOnCheckedChangeListener((buttonView, isChecked) -> setValue(mView.isChecked()));
        } else {
            mView.setEnabled(false);
        }
        return view;
    }

    @Override
    public void saveValue() {
        if (mData.getValue() instanceof Boolean) {
            setValue((Boolean) mData.getValue());
        }
    }

    @Override
    public View getViewToEnabled() {
        return mView;
    }

    @Override
    public boolean isViewEmpty() {
        return !mView.isChecked();
    }

    /**
     * Booleans are stored as strings, so true becomes "1" and false becomes "0".
     */
    private void setValue(boolean state) {
        mData.setValue(state ? "1" : "0");
    }

    private boolean isTrue(String s) {
        return s != null && (s.equals("1") || s.equalsIgnoreCase(String.valueOf(true)));
    }

    @Override
    public int getViewLevelRequired() {
        return mData.getLevelOfRequired();
    }
}
