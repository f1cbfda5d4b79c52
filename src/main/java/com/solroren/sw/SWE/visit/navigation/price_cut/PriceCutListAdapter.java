/*
 * Binds price-cut rows, one PriceCutModel per item, and turns taps on a row into selection state
 * for an external numeric keypad. bindView derives each row's colours, shown values, editability
 * and obligation icons from the Preferences modes and the item's isConcurent flag. onClick
 * snapshots the tapped model into mCurrentModel, records the chosen field in mSelectedViewWithId
 * and redraws the list. The host then passes each entered value to the VerifyChanges methods,
 * which compare it with that snapshot and add the item id to the changed list that bindView uses
 * for highlighting. Editing is off for the whole adapter when paid or printed orders exist.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class PriceCutListAdapter extends EntityListAdapter<PriceCutModel>
        implements View.OnClickListener, PriceTypeMultiLevelDialogFragment.OnTypeChangedListener {

    /**
     * These edit modes are read from the I_PRICE_CUT preferences: 0 allows all items, 1 only
     * concurrent items, 2 only own items and 3 none, and allowEdit also accepts any value above 3.
     * The same values 0 to 2 serve as obligation modes in isPriceCutObligated.
     */
    public static final int ALLOW_EDIT_ALL = 0;
    public static final int ALLOW_EDIT_CONCURRENT = 1;
    public static final int ALLOW_EDIT_OWN = 2;
    public static final int DENY_EDIT_ALL = 3;
    /**
     * Marks a price or quantity the user has not entered, and bindView and the verify methods
     * treat it as unset rather than as a negative number.
     */
    public static final int DEFAULT_VALUE = -1;

    private Context mContext;
    private OnItemActionListener mListener;
    private PriceCutModel mCurrentModel;

    /**
     * Holds the item id of the highlighted row, with "-1" as the initial value, compared with
     * String.equals against itemId.
     */
    private String mSelection = "-1";
    /**
     * Holds an item id plus which of its three fields is active, and bindView highlights that
     * field only on the row with the matching id.
     */
    private NumPad.NumPadSelectedData<String> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    /**
     * Holds item ids rather than positions, and addChangedModelToList keeps it free of duplicates.
     */
    private ArrayList<String> mChangedItemIndexList = new ArrayList<>();

    /**
     * Set once in the constructor; when false, the click listeners on the calc buttons, comment
     * icon and price type area are cleared on every bind.
     */
    private boolean mEditEnabled;
    /**
     * Holds the UPL outlet map ids for this outlet, which are passed to UPL to pick each row's
     * highlight pentagon.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
        /**
         * Caches a row's child views in the view tag so that bindView avoids repeated findViewById
         * calls.
         */
        private static class ViewHolder {
        LinearLayout mFullListItem;
        LinearLayout mPriceTypeLayout;
        ImageView mUplImageView;
        TextView mItemNameTextView;
        TextView mPriceTypeNameLabel;
        CalcButton mPriceInitCalcBtn;
        CalcButton mPriceOutCalcBtn;
        CalcButton mSalOutQtyCalcBtn;
        TextView mPriceTypeName;
        ImageView mDropdownSelector;
        ImageView mCommentIcon;
        ImageView mOpenDetails;
        int mPosition;
    }

    public PriceCutListAdapter(Context context, long outletId, List<PriceCutModel> collection, OnItemActionListener listener) {
        super(context, collection);
        mContext = context;
        mListener = listener;
        // Computed once, so orders paid or printed later change nothing until a new adapter is
        // built.
        mEditEnabled = !DbOrdering.isExistsPaidOrPrintedOrders();
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(outletId, true));
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_price_cut_row_new, null);
        holder.mFullListItem = view.findViewById(R.id.full_item_price_cut);
        holder.mPriceTypeNameLabel = view.findViewById(R.id.item_price_cut_row_type_label);
        holder.mUplImageView = view.findViewById(R.id.item_price_cut_row_upl_image);
        holder.mItemNameTextView = view.findViewById(R.id.item_price_cut_row_item_name);
        holder.mPriceInitCalcBtn = view.findViewById(R.id.item_price_cut_row_price_init_layout);
        holder.mPriceOutCalcBtn = view.findViewById(R.id.item_price_cut_row_price_out_layout);
        holder.mSalOutQtyCalcBtn = view.findViewById(R.id.item_price_cut_row_salout_qty_layout);
        holder.mPriceTypeLayout = view.findViewById(R.id.item_price_cut_price_type_layout);
        holder.mCommentIcon = view.findViewById(R.id.item_price_cut_row_item_comment_icon);
        holder.mPriceTypeName = view.findViewById(R.id.item_price_cut_row_type);
        holder.mDropdownSelector = view.findViewById(R.id.dropdown_selector);
        holder.mOpenDetails = view.findViewById(R.id.row_frg_distribution_details);

        // Routes touches on the row to the three calc buttons through one composite delegate; the
        // setup is posted so it runs after inflation has finished.
        view.post(() -> {
            TouchDelegateComposite comp = new TouchDelegateComposite(view);
            comp.setTouchDelegate(holder.mPriceInitCalcBtn, view);
            comp.setTouchDelegate(holder.mPriceOutCalcBtn, view);
            comp.setTouchDelegate(holder.mSalOutQtyCalcBtn, view);
            view.setTouchDelegate(comp);
        });
        view.setTag(holder);
        return view;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        PriceCutModel itemModel = mCollection.get(position);

        // Any entered value marks the item as changed on bind, so rows loaded with saved values
        // are highlighted as changed too.
        if (itemModel.priceInit != DEFAULT_VALUE || itemModel.priceOut != DEFAULT_VALUE || itemModel.salOutQty != DEFAULT_VALUE)
            addChangedModelToList(itemModel.itemId);

        // The background follows a priority of selected row, then changed, then white, so a
        // changed item that is also selected shows the selected colour.
        if (itemModel.itemId.equals(getSelection())) {
            holder.mFullListItem.setBackgroundColor(mContext.getResources().getColor(R.color._color_selected_item));
            holder.mPriceTypeLayout.setBackgroundColor(mContext.getResources().getColor(R.color._color_selected_item));

        } else if (getChangedItemIndexList().contains(itemModel.itemId)) {
            holder.mFullListItem.setBackgroundColor(mContext.getResources().getColor(R.color._color_changed_item));
            holder.mPriceTypeLayout.setBackgroundColor(mContext.getResources().getColor(R.color._color_changed_item));

        } else {
            holder.mFullListItem.setBackgroundColor(mContext.getResources().getColor(R.color._color_white));
            holder.mPriceTypeLayout.setBackgroundColor(mContext.getResources().getColor(R.color._color_white));
        }

        holder.mPosition = position;

        // onClick reads these position tags back to find the model behind the tapped view.
        holder.mCommentIcon.setTag(position);
        holder.mPriceTypeLayout.setTag(position);

        // A null drawable hides the image view below.
        Drawable uplPriceCutHilightPentagon = UPL.getUPLPriceCutHilightPentagon(itemModel.itemId, false, mUplOLIdFilter);
        holder.mItemNameTextView.setText(itemModel.itemName);
        if (holder.mPriceTypeNameLabel != null) {
            holder.mPriceTypeNameLabel.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_price_type, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        }

        if (!TextUtils.isEmpty(itemModel.priceTypeName)) {
            holder.mPriceTypeName.setText(itemModel.priceTypeName);
        } else
            holder.mPriceTypeName.setText(R.string.label_price_cut_price_type_empty);

        // Shows the "new" comment image when the item has no comment and the "view" image
        // otherwise.
        holder.mCommentIcon.setImageResource((TextUtils.isEmpty(itemModel.comment)) ? R.drawable._ic_comment_new : R.drawable._ic_comment_view);
        holder.mUplImageView.setImageDrawable(uplPriceCutHilightPentagon);
        holder.mUplImageView.setVisibility((uplPriceCutHilightPentagon == null) ? View.GONE : View.VISIBLE);

        holder.mPriceTypeLayout.setEnabled(itemModel.priceInit != DEFAULT_VALUE || itemModel.priceOut != DEFAULT_VALUE);

        int inputPriceAllowEditMode = Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get();
        int outputPriceAllowEditMode = Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get();
        int salOutQtyAllowEditMode = Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get();
        int incomePriceIsObligatedSetting = Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get();
        int outcomePriceIsObligatedSetting = Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get();
        int salOutQtyIsObligatedSetting = Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get();

        boolean allowEditPriceIn = allowEdit(inputPriceAllowEditMode, itemModel.isConcurent);
        boolean allowEditPriceOut = allowEdit(outputPriceAllowEditMode, itemModel.isConcurent);
        boolean allowEditSalOutQty = allowEdit(salOutQtyAllowEditMode, itemModel.isConcurent);

        boolean incPriceIsObligated = isPriceCutObligated(incomePriceIsObligatedSetting, itemModel.isConcurent);
        boolean outPriceIsObligated = isPriceCutObligated(outcomePriceIsObligatedSetting, itemModel.isConcurent);
        boolean salOutQtyIsObligated = isPriceCutObligated(salOutQtyIsObligatedSetting, itemModel.isConcurent);

        // Locale.ENGLISH keeps a dot as the decimal separator, so 12.5 becomes "12.50". Sales
        // volume uses three decimals for weight goods (1.5 gives "1.500") and none for others (3.0
        // gives "3").
        String inputPriceValue = String.format(Locale.ENGLISH, "%.2f", itemModel.priceInit);
        String outputPriceValue = String.format(Locale.ENGLISH, "%.2f", itemModel.priceOut);
        String salesVolumeValue = String.format(Locale.ENGLISH, itemModel.isProductWeight ? "%.3f" : "%.0f", itemModel.salOutQty);

        // An unset value shows blank when the field is obligatory, which prompts entry, and "0.00"
        // when it is optional.
        if (itemModel.priceInit == DEFAULT_VALUE)
            inputPriceValue = incPriceIsObligated ? "" : String.format(Locale.ENGLISH, "%.2f", 0.0);

        if (itemModel.priceOut == DEFAULT_VALUE)
            outputPriceValue = outPriceIsObligated ? "" : String.format(Locale.ENGLISH, "%.2f", 0.0);

        if (itemModel.salOutQty == DEFAULT_VALUE)
            salesVolumeValue = salOutQtyIsObligated ? "" : String.format(Locale.ENGLISH, itemModel.isProductWeight ? "%.3f" : "%.0f", 0.0);

        // An editable obligatory field gets the _n icon and an editable optional field gets _o. A
        // field that is not editable for this item, or any field while editing is off, gets the
        // disabled icon.
        holder.mPriceInitCalcBtn.setBackgroundResource((allowEditPriceIn && mEditEnabled)
                ? (incPriceIsObligated ? R.drawable._ic_edit_calc_n : R.drawable._ic_edit_calc_o)
                : R.drawable._ic_edit_calc_disabled);

        holder.mPriceOutCalcBtn.setBackgroundResource((allowEditPriceOut && mEditEnabled)
                ? (outPriceIsObligated ? R.drawable._ic_edit_calc_n : R.drawable._ic_edit_calc_o)
                : R.drawable._ic_edit_calc_disabled);

        holder.mSalOutQtyCalcBtn.setBackgroundResource((allowEditSalOutQty && mEditEnabled)
                ? (salOutQtyIsObligated ? R.drawable._ic_edit_calc_n : R.drawable._ic_edit_calc_o)
                : R.drawable._ic_edit_calc_disabled);

        // Listeners are attached even when allowEdit is false for a field, because onClick checks
        // the mode again and then leaves the selection as it was.
        initTextView(holder.mPriceInitCalcBtn, inputPriceValue, this, holder.mPosition);
        initTextView(holder.mPriceOutCalcBtn, outputPriceValue, this, holder.mPosition);
        initTextView(holder.mSalOutQtyCalcBtn, salesVolumeValue, this, holder.mPosition);

        // The DENY_EDIT_ALL mode hides the field instead of only disabling it.
        if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get() == DENY_EDIT_ALL)
            holder.mPriceInitCalcBtn.setVisibility(View.GONE);
        else
            initTextView(holder.mPriceInitCalcBtn, this, holder.mPosition);

        if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get() == DENY_EDIT_ALL)
            holder.mPriceOutCalcBtn.setVisibility(View.GONE);
        else
            initTextView(holder.mPriceOutCalcBtn, this, holder.mPosition);

        if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get() == DENY_EDIT_ALL)
            holder.mSalOutQtyCalcBtn.setVisibility(View.GONE);
        else
            initTextView(holder.mSalOutQtyCalcBtn, this, holder.mPosition);

        // A price type can be picked only once the input or output price is above zero; otherwise
        // the name falls back to the empty label in the muted colour below.
        boolean canEnablePriceType = itemModel.priceInit > 0.0 || itemModel.priceOut > 0.0;

        holder.mCommentIcon.setEnabled(mEditEnabled);
        holder.mCommentIcon.setOnClickListener(mEditEnabled ? this : null);

        holder.mPriceTypeLayout.setEnabled(mEditEnabled && canEnablePriceType);
        holder.mPriceTypeLayout.setOnClickListener(mEditEnabled && canEnablePriceType ? this : null);

        // Only objectType 1 gets a details button, and INVISIBLE keeps its space so the rows stay
        // aligned.
        if (itemModel.objectType == 1) {
            holder.mOpenDetails.setTag(position);
            holder.mOpenDetails.setOnClickListener(this);
            holder.mOpenDetails.setVisibility(View.VISIBLE);
        } else {
            holder.mOpenDetails.setOnClickListener(null);
            holder.mOpenDetails.setVisibility(View.INVISIBLE);
        }

        // Items with content show an attachment icon at the start of the name.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.mItemNameTextView, itemModel.hasContent ? R.drawable._ic_attachment : 0, 0, 0, 0);

        if (canEnablePriceType) {
            holder.mPriceTypeName.setTextColor(mContext.getResources().getColor(R.color.c__text_color_950));
        } else {
            holder.mPriceTypeName.setTextColor(mContext.getResources().getColor(R.color.c__text_color_600));
            holder.mPriceTypeName.setText(R.string.label_price_cut_price_type_empty);
        }

        // Only the row whose id matches the stored selection shows a selected calc button, and at
        // most one of its three. Every other row has all three reset, because recycled views may
        // still carry an old selection.
        if (mSelectedViewWithId.checkId(itemModel.itemId)) {
            if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.PRICE_CUT_INPUT_PRICE_SELECTED)) {
                holder.mPriceInitCalcBtn.setSelected();
                holder.mPriceOutCalcBtn.resetSelection();
                holder.mSalOutQtyCalcBtn.resetSelection();

            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.PRICE_CUT_OUTPUT_PRICE_SELECTED)) {
                holder.mPriceOutCalcBtn.setSelected();
                holder.mPriceInitCalcBtn.resetSelection();
                holder.mSalOutQtyCalcBtn.resetSelection();

            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.PRICE_CUT_SAL_OUT_QTY_SELECTED)) {
                holder.mSalOutQtyCalcBtn.setSelected();
                holder.mPriceInitCalcBtn.resetSelection();
                holder.mPriceOutCalcBtn.resetSelection();
            } else {
                holder.mPriceInitCalcBtn.resetSelection();
                holder.mSalOutQtyCalcBtn.resetSelection();
                holder.mPriceOutCalcBtn.resetSelection();
            }

        } else {
            holder.mPriceInitCalcBtn.resetSelection();
            holder.mSalOutQtyCalcBtn.resetSelection();
            holder.mPriceOutCalcBtn.resetSelection();
        }
    }

    /**
     * Handles taps on the calc buttons, comment icon, price type area and details button. Each of
     * these views carries its row position as an Integer tag, which the casts below rely on.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The listener hears of the tap before the selection data is attached to the view
            // further down.
            mListener.onItemSelected(v, (int) v.getTag());

            Integer position = (Integer)v.getTag();
            PriceCutModel model = getItem(position);
            // Snapshot of the model before editing, which the VerifyChanges methods compare the
            // entered value against.
            mCurrentModel = model.copy();

            // Starts at ALLOW_EDIT_ALL, so for the details, comment and price type views allowEdit
            // passes. The selection then becomes NOTHING_SELECTED for this item, which clears any
            // highlighted calc button.
            int allowEditPrice = 0;
            NumPad.NumPadSelectedData.SelectedField selectedField = NumPad.NumPadSelectedData.SelectedField.NOTHING_SELECTED;

            if (position != null)
                setSelection(model.itemId);

            switch (v.getId()) {
                case R.id.row_frg_distribution_details:
                    mListener.onDetailsClick(position);
                    break;
                case R.id.item_price_cut_row_price_init_layout:
                    allowEditPrice = Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get();
                    selectedField = NumPad.NumPadSelectedData.SelectedField.PRICE_CUT_INPUT_PRICE_SELECTED;
                    break;
                case R.id.item_price_cut_row_price_out_layout:
                    allowEditPrice = Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get();
                    selectedField = NumPad.NumPadSelectedData.SelectedField.PRICE_CUT_OUTPUT_PRICE_SELECTED;
                    break;
                case R.id.item_price_cut_row_salout_qty_layout:
                    allowEditPrice = Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get();
                    selectedField = NumPad.NumPadSelectedData.SelectedField.PRICE_CUT_SAL_OUT_QTY_SELECTED;
                    break;
            }

            // A field the mode forbids for this item leaves the previous field selection in place,
            // for example mode 2 on a concurrent item.
            if (allowEdit(allowEditPrice, model.isConcurent)) {
                mSelectedViewWithId.setSelection(selectedField, model.itemId);
                // Stores the selection data on the clicked view under
                // calculator_selected_view_tag.
                v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                notifyDataSetChanged();
            }
        }
        // Runs whether or not a listener is set.
        switch (v.getId()) {
            case R.id.item_price_cut_price_type_layout:
                int position = (int)v.getTag();
                PriceCutModel priceCutModelAt = getItem(position);

                PriceTypeMultiLevelDialogFragment priceTypeDialogFragment = PriceTypeMultiLevelDialogFragment.getInstance(position, priceCutModelAt.priceTypeId);
                // The dialog reports a new price type back only while editing is enabled, and it
                // is shown on the fragment held in PriceCutFragment.fragment.
                priceTypeDialogFragment.setOnItemPriceTypeListener(mEditEnabled ? this : null);
                priceTypeDialogFragment.show(PriceCutFragment.fragment, "dialog");
                break;
            case R.id.item_price_cut_row_item_comment_icon:
                if (mListener != null)
                    mListener.onChangedComment((int)v.getTag());
                break;
        }
    }

    public String getSelection() {
        return mSelection;
    }

    public void setSelection(String newSelection) {
        mSelection = newSelection;
        notifyDataSetChanged();
    }

    public ArrayList<String> getChangedItemIndexList() {
        return mChangedItemIndexList;
    }

    /**
     * Keeps the given list itself rather than a copy, so later additions are visible to the caller
     * that passed it.
     */
    public void setChangedItemIndexList(ArrayList<String> mChangedItemIndexList) {
        this.mChangedItemIndexList = mChangedItemIndexList;
    }

    /**
     * Needs mCurrentModel from an earlier onClick. An unset baseline counts as 0, so entering 0
     * into an empty field is not a change, while a baseline of 10.0 and an entry of 12.0 adds the
     * item id.
     */
    public void priceInitVerifyChanges(double tempNumberInit) {
        double initPrice = mCurrentModel.priceInit == DEFAULT_VALUE ? 0 : mCurrentModel.priceInit;
        if (initPrice != tempNumberInit)
            addChangedModelToList(mCurrentModel.itemId);
    }

    public void priceOutVerifyChanges(double tempNumberOut) {
        double outPrice = mCurrentModel.priceOut == DEFAULT_VALUE ? 0 : mCurrentModel.priceOut;
        if (outPrice != tempNumberOut)
            addChangedModelToList(mCurrentModel.itemId);
    }

    /**
     * Uses the same comparison as the two price checks, with an unset sales quantity counted as 0.
     */
    public void salOutVerifyChanges(double tempSalOut) {
        double salOutDouble = mCurrentModel.salOutQty == DEFAULT_VALUE ? 0 : mCurrentModel.salOutQty;
        if (salOutDouble != tempSalOut)
            addChangedModelToList(mCurrentModel.itemId);
    }

    private void addChangedModelToList(String modelId) {
        if (!mChangedItemIndexList.contains(modelId))
            mChangedItemIndexList.add(modelId);
    }

    @SuppressLint("NewApi")
    private void initTextView(TextView textView, String text, View.OnClickListener listener, int position) {
        initTextView(textView, listener, position);
        textView.setText(text);
    }

    @SuppressLint("NewApi")
    private void initTextView(CalcButton textView, String text, View.OnClickListener listener, int position) {
        initTextView(textView, listener, position);
        textView.setText(text);
    }

    /**
     * Stores the row position as the tag that onClick reads, and drops the listener while editing
     * is disabled.
     */
    @SuppressLint("NewApi")
    private void initTextView(TextView textView, View.OnClickListener listener, int position) {
        textView.setTag(position);
        textView.setOnClickListener(!mEditEnabled ? null : listener);
    }

    /**
     * Calls made with a CalcButton argument resolve to this overload at compile time.
     */
    @SuppressLint("NewApi")
    private void initTextView(CalcButton textView, View.OnClickListener listener, int position) {
        textView.setTag(position);
        textView.setOnClickListener(!mEditEnabled ? null : listener);
    }

    /**
     * Forwards the price type chosen in the dialog to the item listener, if there is one.
     */
    @Override
    public void onChangedPriceType(String priceTypeName, Integer id) {
        if (mListener != null)
            mListener.onPriceCutTypeSelected(priceTypeName, id);
    }

    /**
     * Returns -1 for every position, so the rows have no distinct ids.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Callbacks raised by the rows: a selection with the tapped view, comment and details requests
     * by position, and a chosen price type.
     */
    public interface OnItemActionListener {
        void onItemSelected(View view, int position);
        void onChangedComment(int position);
        void onDetailsClick(int position);

        void onPriceCutTypeSelected(String priceTypeName, Integer id);
    }

    /**
     * Mode 0 is always true, mode 1 is true only for concurrent items and mode 2 only for own
     * items. Mode 3 and negative values are false, while 4 and above are true.
     */
    public boolean allowEdit(int allowEditMode, boolean isConcurrent) {
        return (allowEditMode == ALLOW_EDIT_CONCURRENT && isConcurrent) ||
                (allowEditMode == ALLOW_EDIT_OWN && !isConcurrent) ||
                allowEditMode == ALLOW_EDIT_ALL ||
                (allowEditMode > DENY_EDIT_ALL);
    }

    /**
     * A field is obligatory when the setting is 0 for any item, 1 for concurrent items only, or 2
     * for own items only. A setting of 3, or any other value, means not obligatory.
     */
    public boolean isPriceCutObligated(int isObligatedSetting, boolean isConcurrent) {
        return isObligatedSetting == ALLOW_EDIT_ALL ||
                (isObligatedSetting == ALLOW_EDIT_CONCURRENT && isConcurrent) ||
                (isObligatedSetting == ALLOW_EDIT_OWN && !isConcurrent);
    }
}
