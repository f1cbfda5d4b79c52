/*
 * Builds one row per evaluation returned by the filter's SQL query inside a LinearLayout, and
 * writes each user change straight back through MerchResultsData. refreshList runs the query,
 * turns each cursor row into an entry and passes it to createView, which picks a check box, a text
 * field or a tap-to-open dialog row from the entry's data type. Rows are cached in mViews by
 * EU_Id, so a later refresh rebinds the same views instead of adding new ones. Text fields are
 * made unfocusable by clearFocus and focusable again by a tap, and mLastFocusedEdit is the shared
 * state that lets any row take that focus away.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.evaluation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEUFilterSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

public class EUObjectEvaluationsAdapter {

    private LinearLayout mContainer;
    /**
     * Supplies the SQL that refreshList runs.
     */
    private MerchEUFilterSC mCmd;
    private TargetType mTargetType;
    /**
     * Together with mFP_Id and mTargetType, passed unchanged to every
     * MerchResultsData.setResultValue call and to the dialogs.
     */
    private int mMS_Id;
    private String mFP_Id;
    protected Context mContext;
    /**
     * Text field that last gained focus, or null when none is tracked; set by a field's focus
     * listener and reset by clearFocus.
     */
    protected EditTextWithBackListener mLastFocusedEdit = null;
    /**
     * Row views keyed by EU_Id. Entries are never removed, so a row whose EU_Id is missing from a
     * later query stays in the container.
     */
    protected SparseArray<View> mViews = new SparseArray<>();

    public EUObjectEvaluationsAdapter(Context context, LinearLayout container, MerchEUFilterSC cmd, TargetType targetType, String fp_Id, int ms_Id) {
        mContext = context;
        mContainer = container;
        mCmd = cmd;
        mTargetType = targetType;
        mFP_Id = fp_Id;
        mMS_Id = ms_Id;

        // Builds the rows at once, so every field above must be assigned before this call because
        // the row builders read them.
        refreshList();
    }

    /**
     * Appends a new row, registers it under its EU_Id, then adds a separator after it; the
     * separator is not tracked in mViews.
     */
    private void addItemIntoContainer(View v, EUObjectEvaluationsListEntry item) {
        mContainer.addView(v);
        mViews.put(item.getEU_Id(), v);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View sep = inflater.inflate(R.layout.merch_object_evaluation_list_item_separator, null);
        mContainer.addView(sep);
    }

    /**
     * Swaps a cached row that has lost its children. The new row is appended at the container's
     * end rather than at the old position, and no separator is added.
     */
    private void replaceView(View v, View oldView, EUObjectEvaluationsListEntry item) {
        mContainer.removeView(oldView);
        mContainer.addView(v);
        mViews.put(item.getEU_Id(), v);
    }

    public void refreshList() {
        // Drops focus and the keyboard from any field being edited before database values are
        // written over the rows.
        clearFocus();

        // try-with-resources closes the cursor even if building a row throws.
        try (Cursor c = MainDbProvider.query(mCmd.getSqlCommand())) {
            while (c.moveToNext())
                createView(new EUObjectEvaluationsListEntry(c));
        }
    }

    /**
     * Boolean gets a three-state check box, Spinner and Date share the dialog row, and every other
     * type, such as Integer, Double or String, gets a text field. The returned view is already in
     * the container.
     */
    protected View createView(EUObjectEvaluationsListEntry item) {
        EvaluationType t = item.getDataType();
        View result;
        switch (t) {
            case Boolean:
                result = getCheckBoxView(item);
                break;
            case Spinner:
            case Date:
                result = getDateSpinnerView(item);
                break;
            default:
                result = getEditView(item);
                break;
        }

        return result;
    }

    protected View getCheckBoxView(EUObjectEvaluationsListEntry item) {
        // Reuse the cached row for this EU_Id; a cached row with no children is treated as empty
        // and replaced by a fresh inflation.
        ViewGroup v = (ViewGroup) mViews.get(item.getEU_Id());
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = (ViewGroup) inflater.inflate(R.layout.merch_object_evaluation_list_item_checkbox, null);
            addItemIntoContainer(v, item);
        } else if (v.getChildCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup oldView = v;
            v = (ViewGroup) inflater.inflate(R.layout.merch_object_evaluation_list_item_checkbox, null);
            replaceView(v, oldView, item);
        }
        final ThreeStateCheckBox checkBox = v.findViewById(R.id.id_dialog_checkbox_value);
        TextView evaluationLabel = v.findViewById(R.id.evaluation_label);
        evaluationLabel.setText(item.getFilterTextValue());
        String resultValue = item.getResultValue();
        // check box states: 0 - unset, 1 - "1", 2 - "0"
        if (resultValue != null && !resultValue.equalsIgnoreCase("")) {
            // A non-empty value other than "0" or "1" leaves the check box state unchanged.
            if (resultValue.equalsIgnoreCase("0"))
                checkBox.setState(2);
            else if (resultValue.equalsIgnoreCase("1"))
                checkBox.setState(1);
        } else {
            checkBox.setState(0);
        }
        // Required evaluations show red text; others use the theme text colour.
        checkBox.setTextColor(item.isRequired()? Color.RED : mContext.getResources().getColor(R.color.c__text_color_950));

        // A new listener is attached on each rebind, and every state change is saved immediately.
        checkBox.setOnStateChangedListener(view -> {
            clearFocus();
            String newResultValue;
            if (checkBox.getState() == 0)
                newResultValue = "";
            else if (checkBox.getState() == 2)
                newResultValue = "0";
            else
                newResultValue = "1";
            // State 0 is never saved: a change to unset first yields "", then is forced back to
            // state 1 and saved as "1", so stored values are only "0" or "1".
            if (TextUtils.isEmpty(newResultValue)) {
                checkBox.setState(1);
                newResultValue = "1";
            }
            MerchResultsData.setResultValue(mFP_Id, mMS_Id, item.getEU_Id(), newResultValue, mTargetType,
                    item.getObject_Id());
            // Hides the keyboard even when clearFocus had no tracked field to hide it for.
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });
        return v;
    }

    protected View getEditView(EUObjectEvaluationsListEntry item) {
        // Same caching rule as the check box row: reuse by EU_Id, re-inflate when the cached row
        // is empty.
        ViewGroup v = (ViewGroup) mViews.get(item.getEU_Id());
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = (ViewGroup) inflater.inflate(R.layout.merch_object_evaluation_list_item_edittext, null);
            addItemIntoContainer(v, item);
        } else if (v.getChildCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup oldView = v;
            v = (ViewGroup) inflater.inflate(R.layout.merch_object_evaluation_list_item_edittext, null);
            replaceView(v, oldView, item);
        }
        TextView evaluationLabel = v.findViewById(R.id.evaluation_label);
        final EditTextWithBackListener editTextValue = v.findViewById(R.id.evaluation_value);
        evaluationLabel.setText(item.getFilterTextValue());
        editTextValue.setText(item.getResultValue());
        if (item.isRequired()) {
            evaluationLabel.setTextColor(Color.RED);
            editTextValue.setTextColor(Color.RED);
        }

        // Integer allows digits only, Double allows digits with a decimal point, and all other
        // types get multi-line text with the visible-password variation.
        editTextValue.setInputType(
                item.getDataType() == EvaluationType.Integer ? InputType.TYPE_CLASS_NUMBER :
                item.getDataType() == EvaluationType.Double ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL :
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // String values are capped at 255 characters; other types take their filter from
        // EvaluationHandler.
        InputFilter inputFilter = item.getDataType() == EvaluationType.String ?
                new InputFilter.LengthFilter(255) :
                EvaluationHandler.getInputFilters(item.getDataType());
        // setFilters replaces any filters already on the field, so this single filter is the only
        // one applied.
        editTextValue.setFilters(new InputFilter[]{inputFilter});


        // Gaining focus records this field for clearFocus. Losing focus saves the text, but only
        // if it differs from the item's current value.
        editTextValue.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mLastFocusedEdit = editTextValue;
            } else {
                String newValue;
                // The comparison is against the last saved text, which is kept as the item's value.
                if (!(newValue = editTextValue.getText().toString()).equals(item.getResultValue())) {
                    MerchResultsData.setResultValue(mFP_Id, mMS_Id, item.getEU_Id(), newValue, mTargetType,
                            item.getObject_Id());
                    item.setResultValue(newValue);
                }
            }
        });

        // The back key, IME Done and focus loss save the same way: write only when the text
        // differs from the item's value, then store it in the item so the next comparison uses it.
        editTextValue.setOnBackPressListener(false, view -> {
            if (!editTextValue.getText().toString().equals(item.getResultValue())) {
                MerchResultsData.setResultValue(mFP_Id, mMS_Id, item.getEU_Id(), editTextValue.getText().toString(), mTargetType,
                        item.getObject_Id());
                item.setResultValue(editTextValue.getText().toString());
            }
        });
        editTextValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Enter from a hardware key or the Done action saves; other actions do nothing here.
        editTextValue.setOnEditorActionListener((view, actionId, event) -> {
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                if (!editTextValue.getText().toString().equals(item.getResultValue())) {
                    MerchResultsData.setResultValue(mFP_Id, mMS_Id,item.getEU_Id(), editTextValue.getText().toString(), mTargetType,
                            item.getObject_Id());
                    item.setResultValue(editTextValue.getText().toString());
                }
            }
            // Returning false lets the default handling of the action continue.
            return false;
        });

        // Once clearFocus has made a field unfocusable, a tap is what makes it editable again: the
        // previous field is released first, then this one is made focusable, focused and given the
        // keyboard.
        editTextValue.setOnClickListener((view) -> {
            // A tap on the field already being edited is ignored, so its focus and keyboard stay.
            if (!editTextValue.equals(mLastFocusedEdit)) {
                clearFocus();
                editTextValue.setFocusable(true);
                editTextValue.setFocusableInTouchMode(true);
                // Gaining focus here runs the focus listener, which records this field in
                // mLastFocusedEdit.
                editTextValue.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editTextValue, 0);
            }
        });
        return v;
    }

    protected View getDateSpinnerView(EUObjectEvaluationsListEntry item) {
        // Same caching rule as the other rows, using the base layout.
        ViewGroup v = (ViewGroup) mViews.get(item.getEU_Id());
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = (ViewGroup) inflater.inflate(R.layout.merch_object_evaluation_list_item_base, null);
            addItemIntoContainer(v, item);
        } else if (v.getChildCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup oldView = v;
            v = (ViewGroup) inflater.inflate(R.layout.merch_object_evaluation_list_item_base, null);
            replaceView(v, oldView, item);
        }
        TextView evaluationLabel = v.findViewById(R.id.evaluation_label);
        final TextView editTextValue = v.findViewById(R.id.evaluation_value);
        evaluationLabel.setText(item.getFilterTextValue());
        editTextValue.setText(item.getResultValue());
        if (item.isRequired()) {
            evaluationLabel.setTextColor(Color.RED);
            editTextValue.setTextColor(Color.RED);
        }

        // A tap opens the value dialog with the current value; the callback updates both the entry
        // and the shown text, so the next tap starts from the new value.
        v.setOnClickListener((view) -> {
            clearFocus();
            EvaluationHandler.showEvaluationDialog(mContext, mFP_Id, mMS_Id, item.getEU_Id(),
                    item.getFilterTextValue(),
                    item.getResultValue(),
                    item.getDataType(), mTargetType,
                    item.getObject_Id(),
                    new EvaluationHandler.ResultValueChangeListener() {
                        @Override
                        public void onChanged(String value) {
                            item.setResultValue(value);
                            editTextValue.setText(value);
                        }
                    },
                    null, null);
        });

        // Long press offers deletion through EvaluationMenuHandler, which shows nothing for an
        // empty value and reports "" once the delete is confirmed.
        v.setOnLongClickListener((view) -> {
            EvaluationMenuHandler.showMenu(mContext, mFP_Id, mMS_Id, item.getEU_Id(),
                    item.getResultValue(), mTargetType,
                    item.getObject_Id(),
                    new EvaluationMenuHandler.ResultValueChangeListener() {
                        @Override
                        public void onChanged(String value) {
                            item.setResultValue(value);
                            editTextValue.setText(value);
                        }
                    }, null);
            // Returning true consumes the long press so the click listener does not also open the
            // dialog.
            return true;
        });

        return v;
    }

    /**
     * Hides the keyboard and makes the tracked field unfocusable, so only its click listener can
     * make it editable again. Does nothing when no field is tracked.
     */
    protected void clearFocus() {
        if (mLastFocusedEdit != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mLastFocusedEdit.getWindowToken(), 0);
            mLastFocusedEdit.setFocusable(false);
            mLastFocusedEdit.setFocusableInTouchMode(false);
            mLastFocusedEdit = null;
        }
    }
}
