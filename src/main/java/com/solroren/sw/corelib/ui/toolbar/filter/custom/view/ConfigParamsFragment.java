/*
 * Editor of the parameters of one custom filter (the "#ARG…" placeholders of its SQL). Each
 * parameter gets an input of its type, filled with its stored value. OK writes the values into
 * the filter (startPrepare, putArgument, finishPrepare), checks the prepared SQL with the screen
 * and reports onEditDone; Cancel reports onEditCancel. Either way the editor leaves the panel.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterViewFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.IConfigParamsListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters.CustomFilterParamsModel;

import java.util.ArrayList;

/**
 * Parameters and inputs are paired by index: mInputs.get(i) belongs to mParams.get(i), and onApply
 * depends on both lists having the same size and order.
 */
public class ConfigParamsFragment extends FilterViewFragment {
    private static final String FILTER_TAG = "PARAMS_CONFIG";
    private static final String BUNDLE_PARAMS = "BUNDLE_PARAMS";

    private ArrayList<CustomFilterParamsModel> mParams;
    /**
     * Holds only the inputs that carry values, never the label TextViews, so it has exactly one
     * entry per parameter.
     */
    private final ArrayList<View> mInputs = new ArrayList<>();

    /**
     * The list is put in the arguments Bundle so that it survives the fragment being recreated;
     * onCreate reads it back from there.
     */
    public static ConfigParamsFragment getInstance(ArrayList<CustomFilterParamsModel> params) {
        ConfigParamsFragment frg = new ConfigParamsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_PARAMS, params);
        frg.setArguments(args);
        return frg;
    }

    /**
     * Updates the arguments too, when there are any, so a recreated fragment gets the new list.
     * Inputs already built are not rebuilt here; they follow the list the next time
     * onCreateFilterLayout runs.
     */
    public void setParams(ArrayList<CustomFilterParamsModel> params) {
        mParams = params;
        if (getArguments() != null) {
            getArguments().putParcelableArrayList(BUNDLE_PARAMS, params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A list set through setParams before onCreate takes priority. The Bundle is read only
        // when the field is still null.
        if (mParams == null && getArguments() != null) {
            mParams = getArguments().getParcelableArrayList(BUNDLE_PARAMS);
        }
        // Falling back to an empty list lets the layout loop and onApply run zero times instead of
        // hitting null.
        if (mParams == null) {
            mParams = new ArrayList<>();
        }
    }

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The view can be created more than once, so inputs from an earlier layout are dropped
        // here to keep the index pairing with mParams.
        mInputs.clear();
        for (CustomFilterParamsModel param : mParams) {
            View input;
            // A boolean parameter is a CheckBox that carries its own label. Every other type gets
            // a separate TextView label above an EditText.
            if (param.mParamType == CustomFilterParamsModel.PARAM_TYPE_BOOLEAN) {
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(param.mParamLabel);
                checkBox.setChecked(param.mIsSelected);
                input = checkBox;
            } else {
                TextView label = new TextView(getActivity());
                label.setText(param.mParamLabel);
                layout.addView(label);
                EditText editText = new EditText(getActivity());
                editText.setText(param.mParamValue);
                // The keyboard follows the type. Integer allows a sign (e.g. "-5"), double also
                // allows a decimal point ("-2.5"), date gets a date keyboard, and any other type
                // gets plain text.
                switch (param.mParamType) {
                    case CustomFilterParamsModel.PARAM_TYPE_INTEGER:
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                    case CustomFilterParamsModel.PARAM_TYPE_DOUBLE:
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    case CustomFilterParamsModel.PARAM_TYPE_DATE:
                        editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                        break;
                    default:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                }
                input = editText;
            }
            mInputs.add(input);
            layout.addView(input);
        }

        LinearLayout buttons = new LinearLayout(getActivity());
        Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> onCancel());
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onApply());
        buttons.addView(cancel);
        buttons.addView(ok);
        layout.addView(buttons);

        // The form is wrapped in a ScrollView so that a long parameter list, together with its
        // button row, can scroll.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return scrollView;
    }

    private void onApply() {
        // The arguments must be put between startPrepare and finishPrepare; getPreparedSql is read
        // only after finishPrepare.
        mFilter.startPrepare();
        for (int i = 0; i < mParams.size(); i++) {
            CustomFilterParamsModel param = mParams.get(i);
            View input = mInputs.get(i);
            // The value is read back by the input's kind. A CheckBox sets mIsSelected and stores
            // "1" or "0", and text is trimmed. The parameters are changed in place, so the entered
            // values stay in the list even when validation fails.
            if (input instanceof CheckBox) {
                param.mIsSelected = ((CheckBox) input).isChecked();
                param.mParamValue = param.mIsSelected ? "1" : "0";
            } else {
                param.mParamValue = ((EditText) input).getText().toString().trim();
            }
            mFilter.putArgument(param.mParamName, toSqlValue(param));
        }
        mFilter.finishPrepare();
        // When the screen rejects the prepared SQL, the filter's SQL is reset and the editor stays
        // open, without telling the listener.
        if (!performValidate(mFilter.getPreparedSql(false))) {
            mFilter.resetSql();
            return;
        }
        // The listener may be absent; the editor leaves the panel either way.
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null) {
            listener.onEditDone();
        }
        selfDetach();
    }

    private void onCancel() {
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null) {
            listener.onEditCancel();
        }
        selfDetach();
    }

    /**
     * Integer, double and boolean values go in unquoted, with an empty value becoming "0", so ""
     * gives 0 and "12.5" gives 12.5. Every other type, date included, is quoted with single quotes
     * doubled: O'Neil gives 'O''Neil'.
     */
    private static String toSqlValue(CustomFilterParamsModel param) {
        switch (param.mParamType) {
            case CustomFilterParamsModel.PARAM_TYPE_INTEGER:
            case CustomFilterParamsModel.PARAM_TYPE_DOUBLE:
            case CustomFilterParamsModel.PARAM_TYPE_BOOLEAN:
                return param.mParamValue.isEmpty() ? "0" : param.mParamValue;
            default:
                return "'" + param.mParamValue.replace("'", "''") + "'";
        }
    }

    @Override
    public void onButtonClicked(int clicked) {
        // The panel's back button behaves like Cancel. Every other button keeps the base
        // behaviour.
        if (clicked == BUTTON_BACK) {
            onCancel();
        } else {
            super.onButtonClicked(clicked);
        }
    }

    @Override
    public Integer[] getRequiredBtn() {
        // An empty array, so this editor asks the panel for none of its buttons.
        return new Integer[]{};
    }

    @Override
    public String getFilterTag() {
        return FILTER_TAG;
    }

    @Override
    public void setFilter(Filter filter) {
        // The cast means any Filter that is not a CustomFilter throws ClassCastException here.
        mFilter = (CustomFilter) filter;
    }
}
