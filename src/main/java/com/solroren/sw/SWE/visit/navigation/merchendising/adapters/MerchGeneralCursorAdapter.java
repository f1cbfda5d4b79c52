/*
 * Rows come from mCmd's data list, and the row layout is picked by the item's data type. Writes
 * from check boxes and edit boxes go through setValue, which stores the value and then runs the
 * change callback. Dialog and menu changes only run that callback. The focused edit box and its
 * position are the only shared state. The host reads them through the getters and clears them
 * through resetSelectedValues. Pending typed text is written by saveLastChangedValues or when
 * focus leaves the box.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationMenuHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.GeneralListEntry;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsGeneralSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.general.EvaluationType;

/**
 * General evaluations of a facing place and standard, one row per unit: a yes/no box, a value
 * chosen in a dialog (lookup list, date) or an edit box. A changed value is recorded at once and
 * the change callback reloads the list. The edit box being typed in is remembered, so that its
 * value can be kept when the row scrolls away.
 */
public class MerchGeneralCursorAdapter extends BaseAdapter {

    /**
     * These three values must stay in the range 0 to getViewTypeCount() - 1. Adding a row kind
     * means adding a constant, raising that count and adding a layout branch in getView.
     */
    private static final int TYPE_CHECKBOX = 0;
    private static final int TYPE_DIALOG = 1;
    private static final int TYPE_EDIT = 2;

    private final Context mContext;
    private final MerchEvaluationsGeneralSC mCmd;
    private final TargetType mTargetType;
    private final Runnable mOnChanged;

    /**
     * The edit box that last gained focus, with its list position. Null and -1 mean none.
     */
    private EditTextWithBackListener mLastFocusedEdit;
    private int mLastFocusedEditPosition = -1;
    /**
     * Kept only so dismissDialogs can close the long-press menu.
     */
    private AlertDialog mMenuDialog;

    public MerchGeneralCursorAdapter(Context context, MerchEvaluationsGeneralSC cmd, TargetType targetType, Runnable onChanged) {
        mContext = context;
        mCmd = cmd;
        mTargetType = targetType;
        mOnChanged = onChanged;
    }

    @Override
    public int getCount() {
        return mCmd.getData().size();
    }

    @Override
    public GeneralListEntry getItem(int position) {
        return mCmd.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the evaluation unit id of the item.
        return getItem(position).mEU_Id;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Boolean becomes a check box and Spinner or Date becomes a dialog row. Every other data
        // type, including Integer and Double, becomes an edit box.
        switch (getItem(position).mDataType) {
            case Boolean:
                return TYPE_CHECKBOX;
            case Spinner:
            case Date:
                return TYPE_DIALOG;
            default:
                return TYPE_EDIT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeneralListEntry item = getItem(position);
        int type = getItemViewType(position);
        View v = convertView;
        if (v == null) {
            // ListView recycles views per view type, so a reused convertView already has the
            // layout this type needs.
            int layout = type == TYPE_CHECKBOX ? R.layout.merch_object_evaluation_list_item_checkbox
                    : type == TYPE_DIALOG ? R.layout.merch_object_evaluation_list_item_base
                    : R.layout.merch_object_evaluation_list_item_edittext;
            v = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        TextView label = v.findViewById(R.id.evaluation_label);
        label.setText(item.mName);
        label.setTextColor(item.mRequired ? Color.RED : mContext.getResources().getColor(R.color.c__text_color_950));
        TextView target = v.findViewById(R.id.evaluation_target_value);
        target.setText(item.mTargetValue);
        // The target value is shown only when the item asks for it and it is not empty.
        target.setVisibility(item.mShowTargetValue && !TextUtils.isEmpty(item.mTargetValue) ? View.VISIBLE : View.GONE);

        if (type == TYPE_CHECKBOX) {
            bindCheckBox(v, item);
        } else if (type == TYPE_DIALOG) {
            bindDialogRow(v, item);
        } else {
            bindEdit(v, item, position);
        }
        return v;
    }

    // States: 0 - not set, 1 - yes ("1"), 2 - no ("0"); once set the box toggles between yes and no.
    private void bindCheckBox(View v, GeneralListEntry item) {
        ThreeStateCheckBox checkBox = v.findViewById(R.id.id_dialog_checkbox_value);
        // A recycled view still carries the listener bound to its previous item, so that listener
        // is removed before the state is set for this item.
        checkBox.setOnStateChangedListener(null);
        // A stored "1" gives state 1 and a stored "0" gives state 2. Any other value, including
        // null, gives 0, which means not set.
        checkBox.setState("1".equals(item.mResultValue) ? 1 : "0".equals(item.mResultValue) ? 2 : 0);
        checkBox.setOnStateChangedListener(view -> {
            clearFocus();
            // A change that leaves the box at 0 is forced to 1. For example, an unset value tapped
            // once is stored as "1", and only state 2 stores "0".
            if (checkBox.getState() == 0) {
                checkBox.setState(1);
            }
            setValue(item, checkBox.getState() == 2 ? "0" : "1");
        });
    }

    private void bindDialogRow(View v, GeneralListEntry item) {
        TextView value = v.findViewById(R.id.evaluation_value);
        value.setText(item.mResultValueDisplayText);
        v.setOnClickListener(view -> {
            clearFocus();
            // The adapter writes no value here. It only reloads through the callback when the
            // dialog reports a change.
            EvaluationHandler.showEvaluationDialog(mContext, item.mFP_Id, item.mMS_Id, item.mEU_Id, item.mName,
                    item.mResultValue, item.mDataType, mTargetType, null,
                    new EvaluationHandler.ResultValueChangeListener() {
                        @Override
                        public void onChanged(String resultValue) {
                            mOnChanged.run();
                        }
                    }, null, null);
        });
        v.setOnLongClickListener(view -> {
            clearFocus();
            mMenuDialog = EvaluationMenuHandler.showMenu(mContext, item.mFP_Id, item.mMS_Id, item.mEU_Id,
                    item.mResultValue, mTargetType, null,
                    new EvaluationMenuHandler.ResultValueChangeListener() {
                        @Override
                        public void onChanged(String resultValue) {
                            mOnChanged.run();
                        }
                    }, null);
            // Returning true consumes the long press, so the row's click listener does not also
            // open the dialog.
            return true;
        });
    }

    private void bindEdit(View v, GeneralListEntry item, int position) {
        EditTextWithBackListener edit = v.findViewById(R.id.evaluation_value);
        // A recycled view that is the remembered box still holds text typed for the item in its
        // tag. That text is saved before setText below overwrites it with this row's value.
        if (edit == mLastFocusedEdit) {
            saveEditValue(edit);
        }
        // The old focus listener captured the previous position, so it is detached while this row
        // is bound.
        edit.setOnFocusChangeListener(null);
        edit.setText(item.mResultValue);
        // Integer allows signed whole numbers and Double allows signed decimals. Every other type
        // gets multi-line text.
        edit.setInputType(item.mDataType == EvaluationType.Integer ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                : item.mDataType == EvaluationType.Double ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setFilters(new InputFilter[]{EvaluationHandler.getInputFilters(item.mDataType)});
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The tag ties the box to the item it shows now, so saveEditValue writes to the right
        // evaluation after recycling.
        edit.setTag(item);
        // Gaining focus remembers the box and its position. Losing focus writes the text if it
        // changed.
        edit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mLastFocusedEdit = edit;
                mLastFocusedEditPosition = position;
            } else {
                saveEditValue(edit);
            }
        });
        // The order matters: the value is saved while the box is still remembered, then the
        // keyboard is hidden, and only then is the box forgotten.
        edit.setOnBackPressListener(false, view -> {
            saveLastChangedValues();
            clearFocus();
            resetSelectedValues();
        });
        edit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveLastChangedValues();
                clearFocus();
                resetSelectedValues();
            }
            // Returning false leaves the Done action's default handling in place.
            return false;
        });
    }

    private void saveEditValue(EditTextWithBackListener edit) {
        Object tag = edit.getTag();
        if (tag instanceof GeneralListEntry) {
            GeneralListEntry item = (GeneralListEntry) tag;
            // A null text or null stored value both count as "". For example, a box left empty for
            // an unset value writes nothing.
            String text = edit.getText() == null ? "" : edit.getText().toString();
            if (!TextUtils.equals(text, item.mResultValue == null ? "" : item.mResultValue)) {
                setValue(item, text);
            }
        }
    }

    private void setValue(GeneralListEntry item, String value) {
        MerchResultsData.setResultValue(item.mFP_Id, item.mMS_Id, item.mEU_Id, value, mTargetType, null);
        // Every write triggers the change callback, which reloads the list.
        mOnChanged.run();
    }

    public int getLastFocusedEditPosition() {
        return mLastFocusedEditPosition;
    }

    public EditTextWithBackListener getLastFocusedEdit() {
        return mLastFocusedEdit;
    }

    /**
     * Records the value of the edit box being typed in, if it changed.
     */
    public void saveLastChangedValues() {
        // Does nothing when no box has gained focus since the last reset.
        if (mLastFocusedEdit != null) {
            saveEditValue(mLastFocusedEdit);
        }
    }

    public void clearFocus() {
        if (mLastFocusedEdit != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard from the remembered box's window before clearing its focus.
            imm.hideSoftInputFromWindow(mLastFocusedEdit.getWindowToken(), 0);
            mLastFocusedEdit.clearFocus();
        }
    }

    public void resetSelectedValues() {
        mLastFocusedEdit = null;
        mLastFocusedEditPosition = -1;
    }

    public void dismissDialogs() {
        // Closes the menu only if it is still showing, but always drops the reference.
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        }
        mMenuDialog = null;
    }
}
