/*
 * Shows a custom field as a captioned spinner and writes the selection straight to the model as
 * the chosen item's id. getView fills the spinner from the model's item source and preset
 * position. When editing is on, it listens for selections. Position 0 is treated as the empty
 * choice by both isViewEmpty and the error-icon logic.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;

public class SpinnerWidgetProvider extends ViewProvider {
    private Spinner mSpinner;
    private SpinnerAdapter mAdapter;

    public SpinnerWidgetProvider(CustomFieldsDataModel data, Context context, Long id) {
        super(data, context, id);
    }

    @Override
    public View getView(boolean isOn) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_custom_field_spinner, null);

        TextView caption = view.findViewById(R.id.caption);

        mError = view.findViewById(R.id.custom_field_input_error);
        mErrorIcon = view.findViewById(R.id.custom_field_input_error_icon);

        caption.setText(mData.getLabel());

        mSpinner = view.findViewById(R.id.spinner);

        mAdapter = new SpinnerAdapter(mContext, mData.getSpinnerItemsSource());
        mSpinner.setAdapter(mAdapter);
        mSpinner.setPrompt(mData.getLabel());
        mSpinner.setSelection(mData.getSpinnerSelectedPosition());

        if (isOn) {
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // This reads items from the source as SpinnerContent, while the adapter reads
                    // them as ISpinnerItem, so each item must be both.
                    String selectedKey = ((CustomFieldsDataModel.SpinnerContent) mData.getSpinnerItemsSource().get(i)).getId();
                    // Selecting the item already stored writes nothing. This includes the
                    // selection callback for the preset position.
                    if (mData.getValue() != null && mData.getValue().toString().equals(selectedKey))
                        return;
                    // The error icon hides only for a real choice, because position 0 counts as
                    // empty.
                    if (mErrorIcon.getVisibility() == View.VISIBLE && i > 0) {
                        mErrorIcon.setVisibility(View.GONE);
                    }
                    mData.setValue(selectedKey);
                }


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            mSpinner.setEnabled(isOn);
        }


        return view;
    }

    @Override
    public View getViewToEnabled() {
        return mSpinner;
    }

    @Override
    public boolean isViewEmpty() {
        return mSpinner.getSelectedItemPosition() == 0;
    }

    @Override
    public boolean isViewRequired() {
        return mData.isRequired();
    }

    @Override
    public int getViewLevelRequired() {
        return mData.getLevelOfRequired();
    }

}
