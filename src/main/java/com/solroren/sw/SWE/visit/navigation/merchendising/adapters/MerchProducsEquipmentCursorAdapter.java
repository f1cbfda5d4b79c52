/*
 * mCmd's data holds one ProductsPosListEntry per row, and getView hands that entry its views to
 * bind through initControls. The entry also receives the listeners, the row position, this adapter
 * as its focus callback, and the current focus fields. Entries report a focused edit box through
 * onEditTextSelected and clear it through onResetSelectedValues. saveLastChangedValues later uses
 * those fields to write typed text. editEvaluation and clearEvaluation open a dialog or menu for
 * one evaluation and call refreshData when it reports a change.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationMenuHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.ProductsPosListEntry;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsObjectsSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.general.EvaluationType;

import java.util.HashSet;

/**
 * Product or POS objects of a facing place and standard, one row per object with its planned
 * quantity, faces and price and one view per evaluation (ProductsPosListEntry binds them). Lookup
 * and date evaluations are edited in dialogs through the click listeners; the edit box being typed
 * in is remembered, so that it gets its focus back after the list is reloaded.
 */
public class MerchProducsEquipmentCursorAdapter extends BaseAdapter implements ProductsPosListEntry.OnSelectEditTextListeners {

    /**
     * What the rows ask their host: edit or clear an evaluation of a row, reload after a change.
     */
    public interface OnEvaluationClickListeners {
        /**
         * posIndex is the row position in the adapter, and evalIndex is the index within that
         * row's evaluations list.
         */
        void onPosProdEvaluationClick(int posIndex, int evalIndex);

        void onPosProdEvaluationLongClick(int posIndex, int evalIndex);

        void refreshData();
    }

    private final Context mContext;
    private final MerchEvaluationsObjectsSC mCmd;
    private final TargetType mTargetType;
    private final ObjectType mObjectType;
    private final OnEvaluationClickListeners mListeners;
    /**
     * One set shared by every row and passed to each initControls call. The adapter itself never
     * reads it.
     */
    private final HashSet<Integer> mUplProps = new HashSet<>();

    private EditTextWithBackListener mLastFocusedEdit;
    private int mLastFocusedEditPosition = -1;
    /**
     * The focus fields are set together by onEditTextSelected and cleared together by
     * onResetSelectedValues. The values -1 and null mean no box is focused.
     */
    private int mLastFocusedEuId = -1;
    private String mLastFocusedObjectId;
    private ProductsPosListEntry.EvaluationItem mLastFocusedItem;
    private AlertDialog mMenuDialog;

    public MerchProducsEquipmentCursorAdapter(Context context, MerchEvaluationsObjectsSC cmd, TargetType targetType,
                                              ObjectType objectType, OnEvaluationClickListeners listeners) {
        mContext = context;
        mCmd = cmd;
        mTargetType = targetType;
        mObjectType = objectType;
        mListeners = listeners;
    }

    @Override
    public int getCount() {
        return mCmd.getData().size();
    }

    @Override
    public ProductsPosListEntry getItem(int position) {
        return mCmd.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the data is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.merch_products_pos_list_item, parent, false);
        }
        // Every call rebinds the entry, including recycled views, and passes the focus fields as
        // they are now.
        getItem(position).initControls(
                v.findViewById(R.id.merch_pp_object_name),
                v.findViewById(R.id.merch_pp_product_qty),
                v.findViewById(R.id.merch_pp_face_qty),
                v.findViewById(R.id.merch_pp_price),
                v.findViewById(R.id.merch_pp_evaluations),
                (ImageView) v.findViewById(R.id.merch_pp_upl_image),
                mObjectType, mUplProps, mTargetType, mListeners, position, this, mLastFocusedEdit,
                mLastFocusedEditPosition, mLastFocusedEuId, mLastFocusedObjectId);
        return v;
    }

    /**
     * Opens the dialog of a lookup or date evaluation of a row.
     */
    public void editEvaluation(int posIndex, int evalIndex) {
        ProductsPosListEntry entry = getItem(posIndex);
        ProductsPosListEntry.EvaluationItem item = entry.getEvaluations().get(evalIndex);
        // The stored numeric data type is converted with fromId. The object id ties the value to
        // this row's product or POS object.
        EvaluationHandler.showEvaluationDialog(mContext, entry.getFP_Id(), entry.getMS_Id(), item.eu_id, item.label,
                item.value, EvaluationType.fromId(item.dataType), mTargetType, entry.getObject_id(),
                new EvaluationHandler.ResultValueChangeListener() {
                    @Override
                    public void onChanged(String resultValue) {
                        mListeners.refreshData();
                    }
                }, null, null);
    }

    /**
     * Offers to clear an evaluation of a row.
     */
    public void clearEvaluation(int posIndex, int evalIndex) {
        ProductsPosListEntry entry = getItem(posIndex);
        ProductsPosListEntry.EvaluationItem item = entry.getEvaluations().get(evalIndex);
        // The menu is kept so dismissDialogs can close it.
        mMenuDialog = EvaluationMenuHandler.showMenu(mContext, entry.getFP_Id(), entry.getMS_Id(), item.eu_id,
                item.value, mTargetType, entry.getObject_id(),
                new EvaluationMenuHandler.ResultValueChangeListener() {
                    @Override
                    public void onChanged(String resultValue) {
                        mListeners.refreshData();
                    }
                }, null);
    }

    @Override
    public void onEditTextSelected(EditTextWithBackListener view, int posIndex, int eu_id, String object_id,
                                   ProductsPosListEntry.EvaluationItem evalItem) {
        // All five fields describe one box. saveLastChangedValues needs the item, position, unit
        // id and object id to write its text.
        mLastFocusedEdit = view;
        mLastFocusedEditPosition = posIndex;
        mLastFocusedEuId = eu_id;
        mLastFocusedObjectId = object_id;
        mLastFocusedItem = evalItem;
    }

    @Override
    public void onResetSelectedValues() {
        mLastFocusedEdit = null;
        mLastFocusedEditPosition = -1;
        mLastFocusedEuId = -1;
        mLastFocusedObjectId = null;
        mLastFocusedItem = null;
    }

    @Override
    public void requestFocus(EditTextWithBackListener editText, int action) {
        // Only the box reference changes here. Position, unit id, object id and item keep their
        // last values from onEditTextSelected.
        mLastFocusedEdit = editText;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The action value is used as the cursor position, capped at the text length. For example,
        // 10 with "12.5" puts the cursor at 4.
        editText.setSelection(Math.min(action, editText.length()));
    }

    @Override
    public void clearFocus() {
        if (mLastFocusedEdit != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mLastFocusedEdit.getWindowToken(), 0);
            mLastFocusedEdit.clearFocus();
        }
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
        // The position is checked against the current row count, because the data may have been
        // reloaded. For example, position 5 with 3 rows writes nothing.
        if (mLastFocusedEdit != null && mLastFocusedItem != null && mLastFocusedEditPosition >= 0
                && mLastFocusedEditPosition < getCount()) {
            String text = mLastFocusedEdit.getText() == null ? "" : mLastFocusedEdit.getText().toString();
            // The text is compared with the value the item held when the box gained focus. A null
            // stored value never equals the text, so even "" is written then.
            if (!text.equals(mLastFocusedItem.value)) {
                ProductsPosListEntry entry = getItem(mLastFocusedEditPosition);
                // No refreshData is called after this write, unlike the dialog paths.
                MerchResultsData.setResultValue(entry.getFP_Id(), entry.getMS_Id(), mLastFocusedEuId, text,
                        mTargetType, mLastFocusedObjectId);
            }
        }
    }

    public void dismissDialogs() {
        // Closes the menu only if it is still showing, but always drops the reference.
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        }
        mMenuDialog = null;
    }
}
