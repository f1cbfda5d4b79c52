/*
 * Builds the panel from the outlet custom field metadata each time onCreateView runs. Under each
 * field's caption it adds either a spinner of that field's values or a single-line text box. Both
 * editors feed onValueChanged, which updates mModel and then either resets the filter or sets a
 * copy of the model as the filter value. restorePrevious loads a saved model, so editors built
 * after it start from those values. resetViewFilter empties the model and rebuilds the view.
 */
package com.solroren.sw.supervisor.territory;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.supervisor.territory.model.CustomFieldFilterModel;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter panel view of the outlet custom fields: one row per custom field of the outlets, a list
 * of its values for enumerated fields and a text box for the others. Every change sets a
 * CustomFieldFilterModel as the filter value; with nothing chosen the filter is reset.
 */
public class OutletCustomFieldFilter extends CustomViewFilter {

    /**
     * ifnull turns a missing NumField into 0, so such fields get a text box. Matching on
     * lower(TableName) ignores the case of the stored table name.
     */
    private static final String SQL_GET_FIELDS =
            "SELECT FieldName, FieldCaption, ifnull(NumField, 0) FROM tblCustomFieldMetaData " +
                    "WHERE lower(TableName) = 'tbloutlets' ORDER BY FieldCaption COLLATE LOCALIZED";
    /**
     * ValueId is cast to text so the ids compare as strings with the values the model stores.
     */
    private static final String SQL_GET_FIELD_VALUES =
            "SELECT CAST(ValueId AS TEXT), ValueCaption FROM tblCustNumField " +
                    "WHERE lower(TableName) = 'tbloutlets' AND FieldName = ? ORDER BY ValueCaption COLLATE LOCALIZED";

    private CustomFieldFilterModel mModel = new CustomFieldFilterModel();

    @Override
    public View onCreateView(LayoutInflater inflater) {
        LinearLayout rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        // try-with-resources closes the cursor even if building a row throws.
        try (Cursor fields = MainDbProvider.query(SQL_GET_FIELDS)) {
            while (fields.moveToNext()) {
                String fieldName = fields.getString(0);
                String caption = fields.getString(1);
                TextView label = new TextView(getActivity());
                label.setText(caption);
                rows.addView(label);
                // A NumField above 0 marks an enumerated field and gets the spinner; 0 gets the
                // text box.
                rows.addView(fields.getInt(2) > 0 ? createValuesSpinner(fieldName, caption) : createValueEditor(fieldName, caption));
            }
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(rows);
        return scrollView;
    }

    private View createValuesSpinner(String fieldName, String caption) {
        final List<String> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // The first entry chooses nothing.
        ids.add(null);
        names.add("");
        try (Cursor values = MainDbProvider.query(SQL_GET_FIELD_VALUES, fieldName)) {
            while (values.moveToNext()) {
                ids.add(values.getString(0));
                names.add(values.getString(1));
            }
        }
        Spinner spinner = new Spinner(getActivity());
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        // indexOf gives -1 for a stored value missing from the list, and max then falls back to
        // the empty entry. With no stored value, indexOf(null) finds the null at index 0.
        int selected = ids.indexOf(mModel.getValue(fieldName));
        // Passing false only skips the animation. The listener can still report this initial
        // selection, which the check below ignores.
        spinner.setSelection(Math.max(selected, 0), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The null-safe comparison drops callbacks that re-pick the value the model
                // already holds, such as the initial selection or the empty entry on an empty
                // model.
                if (!TextUtils.equals(ids.get(position), mModel.getValue(fieldName))) {
                    // The text shown for the filter is built as the caption, a colon, and the
                    // picked entry's name.
                    onValueChanged(fieldName, ids.get(position), caption + ": " + names.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    private View createValueEditor(String fieldName, String caption) {
        EditText editText = new EditText(getActivity());
        editText.setSingleLine(true);
        // The text is set before the watcher is added, so restoring a value does not count as a
        // change.
        editText.setText(mModel.getValue(fieldName));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit. Clearing the box passes an empty string, not null.
                onValueChanged(fieldName, s.toString(), caption + ": " + s);
            }
        });
        return editText;
    }

    private void onValueChanged(String fieldName, String value, String caption) {
        mModel.setValue(fieldName, value, caption);
        // Once no field holds a value, the filter is reset instead of holding an empty model.
        if (mModel.isEmpty()) {
            resetFilter();
        } else {
            // A fresh copy, so the value the filter holds does not change under it.
            setFilterValue(copyOf(mModel));
        }
    }

    @Override
    public void restorePrevious(Object state) {
        if (state instanceof CustomFieldFilterModel) {
            // The model is a copy, so edits in this panel leave the passed state object unchanged.
            mModel = copyOf((CustomFieldFilterModel) state);
        }
    }

    @Override
    public void resetViewFilter() {
        mModel = new CustomFieldFilterModel();
        // This only runs while the fragment is attached. Detaching and reattaching it rebuilds the
        // view through onCreateView, which then reads the empty model. commitAllowingStateLoss
        // lets this run even after the activity has saved its state.
        if (isAdded() && mFragmentManager != null) {
            // Rebuilt on the next open with empty rows.
            mFragmentManager.beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        }
    }

    /**
     * Copies the model by round-tripping it through its JSON form. A JSONException becomes an
     * unchecked IllegalStateException.
     */
    private static CustomFieldFilterModel copyOf(CustomFieldFilterModel model) {
        try {
            return model.parseModel(model.getJsonValue());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getFilterTextValue() {
        // The summary text comes from the current model, not from the filter value last set.
        return mModel.getFilterTextValue();
    }
}
