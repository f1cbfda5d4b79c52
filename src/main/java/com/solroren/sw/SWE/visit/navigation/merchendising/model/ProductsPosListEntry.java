/*
 * Holds one merchandising row (a product, product type, article or POS object) read from a
 * database cursor, along with its list of evaluation items, and binds it to a list row's views.
 * The cursor constructor fills the fields and splits two packed strings into EvaluationItem
 * objects. initControls then writes the quantities and price, builds or reuses one child view per
 * evaluation, and sets a UPL highlight icon. Each evaluation view is a checkbox, a clickable
 * date/spinner row or an edit box, chosen by its data type. User edits go through setNewValue,
 * which stores the result and asks the host listeners to refresh, while OnSelectEditTextListeners
 * lets the host track which edit box has focus.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ProductsPosListEntry {

    private OnSelectEditTextListeners mOnSelectEditTextListeners;
    /**
     * The localized yes/no labels are read once per entry from the application context.
     * createCheckBoxView matches stored values against them case-insensitively to pick a checkbox
     * state.
     */
    private final String mLabelYes = SalesWorksApplication.getContext().getString(R.string.label_yes);
    private final String mLabelNo = SalesWorksApplication.getContext().getString(R.string.label_no);
    /**
     * A value equal to this resource string is treated like an empty value, that is, checkbox
     * state 0.
     */
    private final String mLabelNothing = SalesWorksApplication.getContext().getString(R.string.fake_string);


    /**
     * Opaque ARGB colour used for the object name when the row is concurrent; otherwise the name
     * is black.
     */
    private static final int COLOR_BLUE = 0xFF00C8FF;

    private String mFP_Id;
    private int mMS_Id;
    private String mObject_id;
    private String mName;
    private boolean mIsConcurrent;
    private int mFaceQty;
    private int mProductQty;
    private double mPrice;
    /**
     * Filled once by populateEvaluation, in the order of the packed string. The index in this list
     * is the evalIndex passed to the host callbacks and the position of the matching child view in
     * the evaluation group.
     */
    private List<EvaluationItem> evaluations = new ArrayList<>();

    /**
     * Leaves every field at its default and the evaluation list empty, so initControls on such an
     * entry shows no evaluations.
     */
    public ProductsPosListEntry() {
    }

    /**
     * Reads all ten columns by name, so the query must supply each of them; IsConcurrent is true
     * for any non-zero value. Both evaluation strings must be non-null, because populateEvaluation
     * splits them directly.
     */
    public ProductsPosListEntry(Cursor cursor) {
        init(
                cursor.getString(cursor.getColumnIndex("FP_Id")),
                cursor.getInt(cursor.getColumnIndex("MS_Id")),
                cursor.getString(cursor.getColumnIndex("ObjShortName")),
                cursor.getString(cursor.getColumnIndex("Object_id")),
                cursor.getInt(cursor.getColumnIndex("IsConcurrent")) == 0 ? false : true,
                cursor.getInt(cursor.getColumnIndex("FaceQty")),
                cursor.getInt(cursor.getColumnIndex("ProductQty")),
                cursor.getDouble(cursor.getColumnIndex("Price")),
                cursor.getString(cursor.getColumnIndex("evaluations")),
                cursor.getString(cursor.getColumnIndex("evaluationsTargetValues"))
        );
    }

    /**
     * Maps the row's ObjectType onto the matching UPL object type and asks UPL for a round
     * highlight drawable for mObject_id. Any other ObjectType falls through the switch and yields
     * null.
     */
    final Drawable getUPLDrawableRound(ObjectType oType, HashSet<Integer> hashSet) {
        Drawable result = null;
        switch (oType) {
            case Products:
                result = UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypeProducts, mObject_id, hashSet);
                break;
            case ProductTypes:
                result = UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypeProductType, mObject_id, hashSet);
                break;
            case ProductArticuls:
                result = UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypeArticle, mObject_id, hashSet);
                break;
            case Pos:
                result = UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypePos, mObject_id, hashSet);
                break;
        }
        return result;
    }

    /**
     * Uses the same mapping as getUPLDrawableRound but returns the pentagon-shaped highlight; a
     * null result makes initControls hide the icon.
     */
    final Drawable getUPLDrawablePentagon(ObjectType oType, HashSet<Integer> hashSet) {
        Drawable result = null;
        switch (oType) {
            case Products:
                result = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypeProducts, mObject_id, hashSet);
                break;
            case ProductTypes:
                result = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypeProductType, mObject_id, hashSet);
                break;
            case ProductArticuls:
                result = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypeArticle, mObject_id, hashSet);
                break;
            case Pos:
                result = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypePos, mObject_id, hashSet);
                break;
        }
        return result;
    }

    /**
     * Must run before any evaluation view receives input, because their listeners read
     * mOnSelectEditTextListeners, which is assigned here on every bind. The focus arguments name
     * the edit box that should regain focus after rebinding: focus is restored only when index,
     * the item's eu_id and the object id all match. memIdObjectToFocus is dereferenced once the
     * first two match, so it must be non-null in that case.
     */
    public void initControls(TextView tvObjectName, TextView tvProdQty, TextView tvFaceQty, TextView tvPrice,
                             final ViewGroup evaluationGroup, ImageView uplRoundSymbolImage,
                             ObjectType objectType, HashSet<Integer> hashSet, final TargetType targetType,
                             final OnEvaluationClickListeners listeners, final int index,
                             final OnSelectEditTextListeners onSelectEditTextListeners, final EditTextWithBackListener editText,
                             final int indexToFocus, final int memIndexToFocus, String memIdObjectToFocus) {

        mOnSelectEditTextListeners = onSelectEditTextListeners;
        tvObjectName.setText(mName);
        tvObjectName.setTextColor(mIsConcurrent ? COLOR_BLUE : Color.BLACK);
        // %d uses the default locale, while the price below is forced to Locale.ENGLISH so it
        // always uses a dot; for example 12.5 becomes "12.50".
        tvProdQty.setText(String.format("%d", mProductQty));
        tvFaceQty.setText(String.format("%d", mFaceQty));
        tvPrice.setText(String.format(Locale.ENGLISH, "%.2f", mPrice));

        // Child views are reused only when their count equals the number of evaluations. With 3
        // evaluations and 3 children, each child is rebound in place; with 2 children, the group
        // is cleared and 3 new views are inflated and appended. Reuse assumes each position still
        // holds a view of the same layout as the evaluation there.
        final boolean validForExistingViews = evaluationGroup.getChildCount() == evaluations.size();

        if (!validForExistingViews)
            evaluationGroup.removeAllViews();
        int childIndex = 0;
        for (int i = 0; i < evaluations.size(); i++) {
            EvaluationItem ei = evaluations.get(i);
            View view = null;

            // childIndex advances only while reusing, so it stays equal to i. When the group was
            // cleared, view stays null and addViewLater is set.
            if (validForExistingViews)
                view = evaluationGroup.getChildAt(childIndex++);
            boolean addViewLater = view == null;

            // Boolean values get a tri-state checkbox, Spinner and Date share the clickable base
            // row, and every other type, including numbers and strings, gets an edit box.
            EvaluationType type = EvaluationType.fromId(ei.dataType);
            switch (type) {
                case Boolean:
                    view = createCheckBoxView(
                            view,
                            evaluationGroup.getContext(),
                            targetType,
                            ei,
                            listeners);
                    break;
                case Spinner:
                case Date:
                    view = createDateSpinnerView(
                            view,
                            evaluationGroup.getContext(),
                            targetType,
                            ei,
                            listeners,
                            index,
                            i);
                    break;
                default:
                    view = createEditView(
                            view,
                            evaluationGroup.getContext(),
                            targetType,
                            ei,
                            index,
                            i,
                            editText,
                            listeners);
                    // Restores focus to the edit box the user was typing in before the rebind. The
                    // child at position 1 of the edit layout is taken as the value field, and the
                    // cursor position passed is the length of the stored value, or 0 when it is
                    // null.
                    if (index == indexToFocus && memIndexToFocus == ei.eu_id && memIdObjectToFocus.equals(getObject_id())) {
                        mOnSelectEditTextListeners.requestFocus((EditTextWithBackListener) ((ViewGroup) view).getChildAt(1), ei.value != null ? ei.value.length() : 0);
                    }
                    break;
            }

            if (addViewLater)
                evaluationGroup.addView(view);
        }

        // The icon is left untouched when either the set or the image view is null. Otherwise it
        // shows the pentagon highlight, or is hidden when UPL returns no drawable.
        if (hashSet != null && uplRoundSymbolImage != null) {

            Drawable uplHilightDrawable = getUPLDrawablePentagon(objectType, hashSet);
            uplRoundSymbolImage.setImageDrawable(uplHilightDrawable);
            uplRoundSymbolImage.setVisibility(uplHilightDrawable == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Inflates the checkbox layout only when no view is reused, then rebinds label, target value,
     * state, colour and listener every time, so a recycled view never keeps the previous item's
     * listener.
     */
    private View createCheckBoxView(View view, final Context context, final TargetType targetType, final EvaluationItem evaluationItem, final OnEvaluationClickListeners listeners) {
        ViewGroup group;
        if (view == null) {
            group = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.merch_object_evaluation_list_item_checkbox, null);
        } else {
            group = (ViewGroup) view;
        }

        TextView label = (TextView) group.findViewById(R.id.evaluation_label);
        label.setText(evaluationItem.label);
        final ThreeStateCheckBox checkBox = (ThreeStateCheckBox) group.findViewById(R.id.id_dialog_checkbox_value);
        final TextView targetValue = (TextView) group.findViewById(R.id.evaluation_target_value);
        if (TextUtils.isEmpty(evaluationItem.targetValue))
            targetValue.setVisibility(View.GONE);
        else {
            targetValue.setVisibility(View.VISIBLE);
            targetValue.setText("[" + evaluationItem.targetValue + "]");
        }
        // States: 0 - not set, 1 - yes, 2 - no
        String value = evaluationItem.value;
        // A value that matches none of these labels leaves the checkbox's current state unchanged,
        // which on a reused view is the state of the previous item.
        if (value == null || value.equalsIgnoreCase("") || value.equalsIgnoreCase(mLabelNothing))
            checkBox.setState(0);
        else if (value.equalsIgnoreCase(mLabelYes))
            checkBox.setState(1);
        else if (value.equalsIgnoreCase(mLabelNo))
            checkBox.setState(2);

        checkBox.setTextColor(evaluationItem.required ? Color.RED : context.getResources().getColor(R.color.c__text_color_950));

        checkBox.setOnStateChangedListener((v) -> {
            mOnSelectEditTextListeners.clearFocus();

            // Maps state to the stored value: 1 becomes "1" and 2 becomes "0". State 0 is never
            // saved: when the cycle reaches "not set", the box is put back to yes and "1" is
            // written, so once a value exists it only toggles between yes and no.
            String newEvaluationValue = checkBox.getState() == 0 ? "" : checkBox.getState() == 2 ? "0" : "1";
            if (TextUtils.isEmpty(newEvaluationValue)) {
                checkBox.setState(1);
                newEvaluationValue = "1";
            }
            setNewValue(mFP_Id,
                    mMS_Id,
                    evaluationItem.eu_id,
                    newEvaluationValue
                    , targetType,
                    mObject_id,
                    listeners);
            // The soft keyboard may still be open from an edit box in the same list, so it is
            // hidden after the value is saved.
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        });

        return group;
    }

    /**
     * Does not edit the value itself; click and long click pass the row index and the evaluation's
     * list index to the host, which handles the editing. The long click returns true so the event
     * is consumed and no ordinary click follows.
     */
    protected View createDateSpinnerView(View view, final Context context, final TargetType targetType, final EvaluationItem evaluationItem, final OnEvaluationClickListeners listeners, final int posIndex, final int evalIndex) {
        ViewGroup group;
        if (view == null) {
            group = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.merch_object_evaluation_list_item_base, null);
        } else {
            group = (ViewGroup) view;
        }

        TextView label = (TextView) group.findViewById(R.id.evaluation_label);
        TextView value = (TextView) group.findViewById(R.id.evaluation_value);
        TextView targetValue = (TextView) group.findViewById(R.id.evaluation_target_value);

        if (TextUtils.isEmpty(evaluationItem.targetValue))
            targetValue.setVisibility(View.GONE);
        else {
            targetValue.setVisibility(View.VISIBLE);
            targetValue.setText("[" + evaluationItem.targetValue + "]");
        }

        label.setText(evaluationItem.label);
        value.setText(evaluationItem.value);
        // Sets red for required items and the regular text colour otherwise.
        int textColor = evaluationItem.required ? Color.RED : context.getResources().getColor(R.color.c__text_color_950);
        label.setTextColor(textColor);
        value.setTextColor(textColor);
        group.setOnClickListener((v) -> {
            mOnSelectEditTextListeners.clearFocus();
            listeners.onPosProdEvaluationClick(posIndex, evalIndex);
        });
        group.setOnLongClickListener((v) -> {
            mOnSelectEditTextListeners.clearFocus();
            listeners.onPosProdEvaluationLongClick(posIndex, evalIndex);
            return true;
        });
        return group;
    }

    /**
     * focusedEditText is the edit box the host currently treats as active; clicking it again does
     * nothing, while clicking any other box moves focus to it. Values are saved on focus loss,
     * Back or the Done action, each time only when the text differs from the value loaded into the
     * item.
     */
    private View createEditView(View view, final Context context, final TargetType targetType, final EvaluationItem evaluationItem, final int posIndex, final int evalIndex, EditTextWithBackListener focusedEditText, final OnEvaluationClickListeners listeners) {
        ViewGroup group;
        if (view == null) {
            group = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.merch_object_evaluation_list_item_edittext, null);
        } else {
            group = (ViewGroup) view;
        }

        TextView label = (TextView) group.findViewById(R.id.evaluation_label);
        final EditTextWithBackListener valueEditText = (EditTextWithBackListener) group.findViewById(R.id.evaluation_value);
        TextView targetValueEditText = (TextView) group.findViewById(R.id.evaluation_target_value);


        label.setText(evaluationItem.label);
        valueEditText.setText(evaluationItem.value);
        if (TextUtils.isEmpty(evaluationItem.targetValue))
            targetValueEditText.setVisibility(View.GONE);
        else {
            targetValueEditText.setText("[" + evaluationItem.targetValue + "]");
            targetValueEditText.setVisibility(View.VISIBLE);
        }

        int textColor = evaluationItem.required ? Color.RED : context.getResources().getColor(R.color.c__text_color_950);
        label.setTextColor(textColor);
        valueEditText.setTextColor(textColor);
        // Integer allows digits only, Double allows digits with a decimal point, and all other
        // types get a multi-line free-text keyboard.
        valueEditText.setInputType(EvaluationType.fromId(evaluationItem.dataType) == EvaluationType.Integer ?
                InputType.TYPE_CLASS_NUMBER :
                EvaluationType.fromId(evaluationItem.dataType) == EvaluationType.Double ?
                        InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL :
                        InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE
        );
        // setFilters replaces all filters on the view. Strings are limited to 255 characters, and
        // other types use the filter EvaluationHandler provides for that type.
        valueEditText.setFilters(new InputFilter[]{EvaluationType.fromId(evaluationItem.dataType) == EvaluationType.String ?
                new InputFilter.LengthFilter(255) :
                EvaluationHandler.getInputFilters(EvaluationType.fromId(evaluationItem.dataType))
        });
        // Puts the cursor at the end of the loaded value. populateEvaluation defaults value to an
        // empty string, so length() is 0 for a missing value.
        valueEditText.setSelection(evaluationItem.value.length());
        // The tag holds the evaluation's index so the host can tell which evaluation an edit box
        // belongs to.
        valueEditText.setTag(Integer.valueOf(evalIndex));
        final EditTextWithBackListener currentValueEditText = valueEditText;

        valueEditText.setOnFocusChangeListener((view1, hasFocus) -> {
            String currentValue = currentValueEditText.getText().toString();
            // Gaining focus only reports the box to the host; the value is written when focus is
            // lost and the text differs from evaluationItem.value.
            if (hasFocus) {
                mOnSelectEditTextListeners.onEditTextSelected(
                        currentValueEditText,
                        posIndex,
                        evaluationItem.eu_id,
                        getObject_id(),
                        evaluationItem
                );
            } else if (!currentValue.equals(evaluationItem.value)) {
                setNewValue(mFP_Id,
                        mMS_Id,
                        evaluationItem.eu_id,
                        currentValue
                        , targetType,
                        mObject_id,
                        listeners);
            }
        });

        // Back commits a changed value, then drops focus, tells the host nothing is selected and
        // hides the keyboard.
        valueEditText.setOnBackPressListener(false, (view1) -> {
            if (!currentValueEditText.getText().toString().equals(evaluationItem.value)) {
                setNewValue(mFP_Id,
                        mMS_Id,
                        evaluationItem.eu_id,
                        currentValueEditText.getText().toString()
                        , targetType,
                        mObject_id,
                        listeners);
            }
            view1.clearFocus();
            mOnSelectEditTextListeners.onResetSelectedValues();
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentValueEditText.getWindowToken(), 0);
        });
        valueEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done follows the same steps as Back. Returning false leaves the event unconsumed, so the
        // default handling of the action still runs.
        valueEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!currentValueEditText.getText().toString().equals(evaluationItem.value)) {
                    setNewValue(mFP_Id,
                            mMS_Id,
                            evaluationItem.eu_id,
                            currentValueEditText.getText().toString()
                            , targetType,
                            mObject_id,
                            listeners);
                }
                currentValueEditText.clearFocus();
                mOnSelectEditTextListeners.onResetSelectedValues();
                InputMethodManager inputManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(currentValueEditText.getWindowToken(), 0);
            }
            return false;
        });
        valueEditText.setOnClickListener((view1) -> {
            // Clears focus held elsewhere first, then makes this box focusable, focuses it and
            // opens the keyboard. The cursor goes to the end of the loaded value when there is any
            // text, otherwise to 0.
            if (!currentValueEditText.equals(focusedEditText)) {
                mOnSelectEditTextListeners.clearFocus();
                currentValueEditText.setFocusable(true);
                currentValueEditText.setFocusableInTouchMode(true);
                currentValueEditText.requestFocus();
                if (currentValueEditText.getText().toString().length() > 0) {
                    currentValueEditText.setSelection(evaluationItem.value.length());
                } else {
                    currentValueEditText.setSelection(0);
                }

                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(currentValueEditText, 0);
            }
        });
        return group;
    }

    public String getName() {
        return mName;
    }

    public String getObjectId() {
        return mObject_id;
    }

    public boolean isConcurrent() {
        return mIsConcurrent;
    }

    public String getFP_Id() {
        return mFP_Id;
    }

    public int getMS_Id() {
        return mMS_Id;
    }

    public String getObject_id() {
        return mObject_id;
    }

    /**
     * One evaluation of the row as parsed from the packed string. dataType is an EvaluationType
     * id, eu_id identifies the evaluation when saving and when matching the focus target, and a
     * null targetValue hides the target label.
     */
    public static final class EvaluationItem {
        public String label;
        public String value;
        public String targetValue;
        public int dataType;
        public boolean required;
        public int eu_id;
    }

    private void init(String fp_id, int ms_id, String object_name, String object_id, boolean is_concurrent,
                      int faceQty, int productQty, double price, String evaluations, String targetValues) {
        mFP_Id = fp_id;
        mMS_Id = ms_id;
        mName = object_name;
        mObject_id = object_id;
        mIsConcurrent = is_concurrent;
        mFaceQty = faceQty;
        mProductQty = productQty;
        mPrice = price;
        populateEvaluation(evaluations, targetValues);
    }

    /**
     * Writes the value through MerchResultsData using the given ids rather than this entry's
     * fields, then asks the host to refresh when listeners is non-null. The in-memory
     * EvaluationItem is not changed here.
     */
    public void setNewValue(String fpId, int msId, int euId, String newValue, TargetType targetType,
                            String objectId, OnEvaluationClickListeners listeners) {
        MerchResultsData.setResultValue(fpId, msId, euId, newValue, targetType, objectId);
        if (listeners != null)
            listeners.refreshData();
    }

    // Evaluations are separated by "\u2297\u2295", their fields by "\u2205\u2207";
    // "\u24ff\u24ff" marks a missing target value
    private void populateEvaluation(String evaluations, String targetValues) {
        // The leading backslash quotes the first separator character, so each two-character
        // separator is matched literally. Java's split returns one empty element for an empty
        // input, so an empty string still produces one item with an empty label. The target list
        // is indexed in parallel, so it must have at least as many parts as evals.
        String[] evals = evaluations.split("\\\u2297\u2295");
        String[] targets = targetValues.split("\\\u2297\u2295");
        int i = 0;
        for (String string : evals) {
            EvaluationItem item = new EvaluationItem();
            String[] substrings = string.split("\\\u2205\u2207");
            String label = "",
                    value = "";
            // These are the defaults for a short or malformed part: empty label and value, eu_id
            // -1 and data type 0.
            int eu_id = -1, data_type = 0;
            boolean required = true;
            try {
                label = substrings[0];
            } catch (Exception e) {
            }
            try {
                value = substrings[1];
            } catch (Exception e) {
            }

            try {
                // Any non-zero number marks the evaluation as required, such as "1" or "2"; "0"
                // does not. When the third field is missing or not a number, the catch sets
                // required to false, so the initial true never survives a failed parse.
                required = Integer.valueOf(substrings[2]) == 0 ? false : true;
            } catch (Exception e) {
                required = false;
            }

            try {
                eu_id = Integer.valueOf(substrings[3]);
            } catch (Exception e) {
            }
            try {
                data_type = Integer.valueOf(substrings[4]);
            } catch (Exception e) {
            }
            item.label = label;
            item.value = value;
            item.targetValue = targets[i].equals("\u24ff\u24ff") ? null : targets[i];
            item.required = required;
            item.eu_id = eu_id;
            item.dataType = data_type;
            this.evaluations.add(item);
            i++;
        }
    }

    public List<EvaluationItem> getEvaluations() {
        return evaluations;
    }

    /**
     * Implemented by the host that owns the list, so only one edit box is treated as active at a
     * time. onEditTextSelected reports a newly focused box with its row index, eu_id and object
     * id; onResetSelectedValues follows Back or Done; clearFocus is called before another
     * evaluation is used. The shown caller passes the stored value's length as requestFocus's
     * second argument.
     */
    public interface OnSelectEditTextListeners {
        void onEditTextSelected(EditTextWithBackListener view, int posIndex, int eu_id, String object_id, EvaluationItem evalItem);

        void onResetSelectedValues();

        void requestFocus(EditTextWithBackListener editText, int action);

        void clearFocus();
    }
}
