/*
 * Binds each product line of an order's totals list to a row of views: name, quantity, price, sum,
 * discount, stock, return reason and indicator icons. Tapping a quantity or price cell opens one
 * shared NumPad, held in mNumPad and anchored in the list container. Tapping the same kind of cell
 * on another row first saves the previous row's pending input, while tapping the other kind
 * dismisses the open pad. Quantity entries go through a stock check in saveCurrentOrderRow before
 * DbOrderDetail stores them, and price entries go straight to DbOrderDetail.saveOrderPrice. After
 * a successful save the refresh listener reloads the list at that row, and the selected row kept
 * in mSelectedPosition is highlighted on each bind.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbReturnReason;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class OrderTotalAdapter extends EntityListAdapter<ProductTotalListModel> implements View.OnClickListener {

    /**
     * Index of the highlighted row, 0 before any tap; it also names the row whose pending input is
     * saved when the pad moves to another row.
     */
    private int mSelectedPosition = 0;
    /**
     * Supplies the order number, card id, payform and base order number that every save and stock
     * check uses.
     */
    private Order mOrder;
    /**
     * Set in the constructor and read on every bind to enable the quantity and price buttons.
     */
    private boolean isEditDocumentEnabled;
    /**
     * Decides whether the price cell gets a click listener and a pad; changeable through
     * setAllowEditPrice.
     */
    private boolean mAllowEditPrice;
    /**
     * Container in which every NumPad is shown through showInParent.
     */
    private ViewGroup mListRootContainer;
    private IRefreshListener mRefreshListener;
    /**
     * Called directly when the info icon is tapped, so it must be set through
     * setOnDetailsClickListener before rows can be clicked.
     */
    private OnDetailsClickListener mOnDetailsClickListener;
    private boolean mIsDiscountEnable;
    private boolean mShowStock;
    private boolean mIsReturnReasonEnable;
    /**
     * Product-list ids mapped to this outlet, filled once in the constructor and passed to UPL
     * when picking each row's pentagon marker.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    /**
     * The only pad in use for both quantity and price editing; null until the first cell is
     * tapped.
     */
    private NumPad mNumPad;
    /** Means that order and price numpad are attached to adapter */
    private boolean mNumPadOrderLocked;
    /**
     * Set by mNumPadPriceCallback when a price pad is created and cleared when it is dismissed, in
     * the same way mNumPadOrderLocked follows the quantity pad.
     */
    private boolean mNumPadPriceLocked;
    /**
     * Built once and shown again whenever a quantity would take stock below zero.
     */
    private AlertDialog mAlertStockNegative;
    /**
     * Remembers which product id and which field, quantity or price, the pad is editing, so
     * bindView can mark the right button again after rows are rebound.
     */
    private NumPad.NumPadSelectedData<Integer> mNumPadSelectedData = new NumPad.NumPadSelectedData<>();
    private final long mOutletId;
    /**
     * flag true if readonly mode is required.
     */
    private boolean mReadOnlyMode;


    /**
     * Cached row views, stored as the row's tag in newView so bindView can reach them without
     * repeated lookups.
     */
    private class ViewHolder {

        public TextView mProductName;
        public TextView mOrderSum;
        public CalcButton mOrderValueCalcBtn;
        public TextView mDiscountValue;
        public CalcButton mPriceCalcBtn;
        public TextView mStockValue;
        public Spinner mReturnReasonSpnr;
        public ImageView mContentIndicator;
        public ImageView mUplIndicator;
        public ImageView mLastSoldIndicator;
        public ImageView mOpenDetails;
        public View mSelectedIndicator;
    }

    private boolean mIsTooltipContainerEmpty;

    /**
     * Reads preferences and database flags once. They keep those values until the matching setters
     * change them.
     */
    protected OrderTotalAdapter(Context context
            , List<ProductTotalListModel> list
            , long outletId
            , Order order
            , IRefreshListener refreshListener
            , boolean isDiscountEnable
            , boolean isReturnReasonEnable
            , boolean readOnlyMode
            , boolean isTooltipContainerEmpty
            , ViewGroup productTotalContainer) {
        super(context, list);
        mOrder = order;
        // Editing is allowed only when the order has no payment id and either the
        // read-only-after-printing preference is off or the tax form is not printed. For example,
        // with the preference on and getIsTaxFormPrinted() returning 1, the result is false
        // whatever the payment.
        isEditDocumentEnabled = (!Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get() ||
                mOrder.getIsTaxFormPrinted() == 0)
                && mOrder.getPaymentId() == null;

        mIsDiscountEnable = isDiscountEnable;
        mIsReturnReasonEnable = isReturnReasonEnable;
        mShowStock = Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
        mRefreshListener = refreshListener;
        mOutletId = outletId;

        // Price editing depends on whether this order is a return.
        mAllowEditPrice = DbOrderTotal.priceEditEnabled(mOrder.getIsReturn());

        mReadOnlyMode = readOnlyMode;

        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(outletId));

        mIsTooltipContainerEmpty = isTooltipContainerEmpty;
        // Created here with mContext; the OK button has no listener, so it just closes the dialog.
        mAlertStockNegative = new AlertDialog.Builder(mContext)
                .setTitle(R.string.label_order_stock_overload_alert)
                .setMessage(R.string.label_order_stock_overload_alert_description)
                .setPositiveButton(R.string.button_ok, null)
                .create();

        mListRootContainer = productTotalContainer;
        // When true, bindView rounds each order sum to a whole number before formatting, so 12.6
        // is shown as "13.00".
        mIsRound = DbSummaryInfo.isRounding();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final ViewHolder holder = new ViewHolder();
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_frg_order_total, null);

        holder.mProductName = (TextView) v.findViewById(R.id.row_frg_order_total_product_name);
        boolean isFullNameEnabled =
                Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get() ;

        // With the preference on, the name stays on one line and is cut with an ellipsis at the
        // end; otherwise it wraps.
        if (isFullNameEnabled) {
            holder.mProductName.setSingleLine(true);
            holder.mProductName.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.mProductName.setSingleLine(false);
            holder.mProductName.setEllipsize(null);
        }

        holder.mOrderSum = (TextView) v.findViewById(R.id.row_frg_order_total_order_sum);
        holder.mOrderValueCalcBtn = (CalcButton) v.findViewById(R.id.item_frg_order_total_order_value_area);
        // The grandparent of the quantity button is the whole quantity column area of the row.
        final View itemOrderTotalOrderValueArea = (View) holder.mOrderValueCalcBtn.getParent().getParent();
        // Posted so it runs after layout, when the area's height is known. The hit rectangle keeps
        // the button's horizontal bounds but spans the full column height, so a touch anywhere in
        // that strip reaches the button.
        itemOrderTotalOrderValueArea.post(() -> {
            // increase "Order" column clickable area
            Rect hitRect = new Rect();
            holder.mOrderValueCalcBtn.getHitRect(hitRect);
            hitRect.top = 0;
            hitRect.bottom = itemOrderTotalOrderValueArea.getHeight();
            itemOrderTotalOrderValueArea.setTouchDelegate(new TouchDelegate(hitRect, holder.mOrderValueCalcBtn));
        });

        holder.mDiscountValue = (TextView) v.findViewById(R.id.row_frg_order_total_discount_value);
        holder.mPriceCalcBtn = (CalcButton) v.findViewById(R.id.row_frg_order_total_price_value_area);
        holder.mStockValue = (TextView) v.findViewById(R.id.row_frg_order_total_stock_value);
        holder.mReturnReasonSpnr = (Spinner) v.findViewById(R.id.row_frg_order_total_return_reason_value_area);
        holder.mContentIndicator = (ImageView) v.findViewById(R.id.row_frg_order_total_content_indicator);
        holder.mUplIndicator = (ImageView) v.findViewById(R.id.row_frg_order_total_upl_indicator);
        holder.mLastSoldIndicator = (ImageView) v.findViewById(R.id.row_frg_order_total_last_sold_indicator);
        holder.mSelectedIndicator = v.findViewById(R.id.row_frg_order_total_selected_indicator);

        holder.mOpenDetails = (ImageView) v.findViewById(R.id.row_frg_order_total_info);
        boolean isSupervisorMode = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;

        // In supervisor mode the info icon is hidden, so onClick never gets a details tap from
        // this row.
        if (isSupervisorMode) {
            holder.mOpenDetails.setVisibility(View.GONE);
        }

        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View view, int position) {

        final ViewHolder holder = (ViewHolder) view.getTag();
        final ProductTotalListModel model = mCollection.get(position);

        SpannableStringBuilder title = new SpannableStringBuilder();
        // Uses a different preference from newView: this one picks the full or the short product
        // name.
        boolean isFullNameEnabled =
                Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get();
        title.append(isFullNameEnabled ? model.mProductName : model.mProductShortName);

        String result = model.getElfaParam();
        // The Elfa param is appended in the active-task colour; an empty value adds nothing.
        if (result.length() > 0) {  // add Elfa param to the product name
            title.append(result, new ForegroundColorSpan(mContext.getResources().getColor(R.color._color_tasks_active)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.mProductName.setText(title);

        holder.mPriceCalcBtn.setText(model.mOrderPrice);
        // Tags hold the row position, which onClick reads back to find the model.
        holder.mPriceCalcBtn.setTag(position);
        holder.mPriceCalcBtn.setEnabled(isEditDocumentEnabled);

        holder.mOpenDetails.setTag(position);
        holder.mOpenDetails.setOnClickListener(this);
        // Bonus lines show a gift icon in place of the info icon.
        holder.mOpenDetails.setImageResource(model.mIsBonus ? R.drawable._ic_gift :R.drawable.ic_info_normal_small);
        // The English locale fixes the decimal separator as a point, and two decimals are always
        // shown.
        holder.mOrderSum.setText(String.format(Locale.ENGLISH, "%.2f", mIsRound ? Math.round(model.mOrderSumValue) : model.mOrderSumValue));

        // Bonus lines never allow their quantity to be edited.
        holder.mOrderValueCalcBtn.setEnabled(isEditDocumentEnabled && !model.mIsBonus);
        // The shown quantity is mProductQty plus mIsReturnable, formatted for the current unit
        // factor mBasicUnitQtyCurr and followed by the name of the consumer unit with id
        // mConsumerUnitId.
        holder.mOrderValueCalcBtn.setText(FormatterUtility.updateFormat(model.mProductIsWeight
                , model.mProductQty + model.mIsReturnable
                , model.mBasicUnitQtyCurr
                , model.mBasicUnitQtyCurr == 1.0
                , Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get())
                + " "
                + DbConsumerUnits.getConsumerUnits(
                        model.mProductId
                        , false).get(model.mConsumerUnitId).getName());

        // In read-only mode the quantity button is disabled even when the document could be
        // edited.
        if (!mReadOnlyMode) {
            holder.mOrderValueCalcBtn.setOnClickListener(mSmartOnClickListener);
            holder.mOrderValueCalcBtn.setTag(position);
        } else {
            holder.mOrderValueCalcBtn.setEnabled(false);
        }


        if (mIsDiscountEnable) {
            holder.mDiscountValue.setVisibility(View.VISIBLE);
            holder.mDiscountValue.setText(String.format(Locale.ENGLISH, "%.2f"
                    , model.mProductDiscountValue));
        } else {
            holder.mDiscountValue.setVisibility(View.GONE);
        }

        if (mShowStock) {
            holder.mStockValue.setVisibility(View.VISIBLE);
            holder.mStockValue.setText(FormatterUtility.updateFormat(model.mProductIsWeight
                    , model.mProductStockValue
                    , model.mBasicUnitQtyCurr
                    , model.mBasicUnitQtyCurr == 1.0
                    , Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()));
        } else {
            holder.mStockValue.setVisibility(View.GONE);
        }

        if (mIsReturnReasonEnable) {
            holder.mReturnReasonSpnr.setVisibility(View.VISIBLE);
            holder.mReturnReasonSpnr.setEnabled(!mReadOnlyMode);

            // A new adapter is built from DbReturnReason on every bind, so the reason list is read
            // again each time a row is shown.
            final SimpleSpinnerAdapter<SimpleSpinnerAdapter.SimpleSpinnerModelLong> adapter = new SimpleSpinnerAdapter<>(mContext, DbReturnReason.getReturnReasonList(),
                    R.layout.simple_list_item_single_line);
            holder.mReturnReasonSpnr.setAdapter(adapter);

            // update reason
            if ((adapter.getCount() > 1) && (model.mReturnReasonId != 0))
                holder.mReturnReasonSpnr.setSelection(adapter.getItemPositionByID(model.mReturnReasonId));

            holder.mReturnReasonSpnr.setTag(position);
            // Here position is the spinner entry index, not the row. A save happens only when the
            // chosen id differs from the model, so the callback fired by the initial setSelection
            // writes nothing.
            holder.mReturnReasonSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    final int reasonId = (int) adapter.getItem(position).mId;
                    if (model.mReturnReasonId != reasonId) {
                        model.mReturnReasonId = reasonId;
                        DbReturnReason.saveReturnReason(mOrder.getOrderNo(), model.mProductId,
                                model.mReturnReasonId);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            holder.mReturnReasonSpnr.setVisibility(View.GONE);
        }

        holder.mContentIndicator.setVisibility(model.mHasContent ? View.VISIBLE : View.GONE);

        // Returns null when no marker applies, and the indicator is then hidden.
        Drawable bmp = UPL.getUPLProdsHilightPentagon(model.mProductId, Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(), mUplOLIdFilter);
        holder.mUplIndicator.setImageDrawable(bmp);
        holder.mUplIndicator.setVisibility(bmp != null ? View.VISIBLE : View.GONE);
        holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(model.mLastSold));
        // INVISIBLE rather than GONE keeps the icon's space, so columns stay aligned when
        // mLastSold is 0 or less.
        holder.mLastSoldIndicator.setVisibility(model.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);

        if (position == mSelectedPosition) {
            holder.mSelectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.mSelectedIndicator.setVisibility(View.INVISIBLE);
        }

        holder.mPriceCalcBtn.setEnabled(isEditDocumentEnabled);
        // Without a listener, a read-only or non-editable price cell is styled as plain text.
        if (mAllowEditPrice && !mReadOnlyMode) {
            holder.mPriceCalcBtn.setOnClickListener(mSmartOnClickListener);
            holder.mPriceCalcBtn.resetSelection();
        } else {
            holder.mPriceCalcBtn.applyTextViewAppearance();
        }

        // Once a pad exists, only the row whose product id matches mNumPadSelectedData keeps a
        // highlight on the field being edited, and the other field is cleared. Every other row is
        // reset, because a recycled view may still carry a highlight from an earlier row.
        if (mNumPad != null) {
            if (mNumPadSelectedData.checkId(model.mProductId)) {
                if (mNumPadSelectedData.checkField(NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED)) {
                    holder.mOrderValueCalcBtn.setSelected();
                    if (mAllowEditPrice) {
                        holder.mPriceCalcBtn.resetSelection();
                    }
                } else if (mNumPadSelectedData.checkField(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED)) {
                    if (mAllowEditPrice) {
                        holder.mPriceCalcBtn.setSelected();
                    }
                    holder.mOrderValueCalcBtn.resetSelection();
                }
            } else {
                holder.mOrderValueCalcBtn.resetSelection();
                if (mAllowEditPrice) {
                    holder.mPriceCalcBtn.resetSelection();
                }
            }

        }
    }

    private boolean mIsRound;

    /**
     * Quantity and price buttons use this wrapper around onClick, while the info icon calls
     * onClick directly.
     */
    private SmartOnClickListener mSmartOnClickListener = new SmartOnClickListener(300) {
        @Override
        public void smartOnClick(View v) {
            OrderTotalAdapter.this.onClick(v);
        }
    };

    @Override
    public void onClick(View v) {
        final int position = (Integer) v.getTag();

        switch (v.getId()) {
            case R.id.row_frg_order_total_price_value_area:
                if (v instanceof CalcButton)
                    showPriceCalc(position, v);
                break;

            case R.id.item_frg_order_total_order_value_area:
                if (v instanceof CalcButton)
                    showOrderCalc(position, v);
                break;

            case R.id.row_frg_order_total_info:
                mOnDetailsClickListener.onDetailsClick(position);
                break;
        }
        // Runs after the pad methods, so during showOrderCalc and showPriceCalc mSelectedPosition
        // still points at the previously edited row.
        setSelectedPosition(position);
    }


    /**
     * Returns true only when a visible pad was dismissed and the list was refreshed at the
     * selected row, so the caller knows whether the event was used.
     */
    public boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            mRefreshListener.onRefreshList(mSelectedPosition);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps mNumPadOrderLocked true exactly while a quantity pad is open; the show methods use it
     * to choose between building a new pad and reusing the open one.
     */
    private NumPad.LifeCycleCallback mNumPadOrderCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadOrderLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadOrderLocked = false;
        }
    };

    private NumPad.LifeCycleCallback mNumPadPriceCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadPriceLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadPriceLocked = false;
        }
    };

    /**
     * Opens or reuses the quantity pad for the tapped row. A second tap on the same row while the
     * quantity pad is open does nothing, and an open price pad is dismissed first.
     */
    private void showOrderCalc(final int position, View anchor) {
        if (mNumPadOrderLocked && mSelectedPosition == position) {
            return;
        }
        if (mNumPadPriceLocked) {
            mNumPad.dismiss();
        }

        final ProductTotalListModel model = mCollection.get(position);

        if (!mNumPadOrderLocked) {
            mNumPad = new NumPad.Builder()
                    .context(mContext)
                    .inputType(6)
                    .title(model.mProductName)
                    .lifeCycleCallback(mNumPadOrderCallback)
                    .build();
        } else {
            // save previous input!
            saveCurrentOrderRow((ProductTotalListModel) mNumPad.getModel()
                    , mNumPad.getInput()
                    , mSelectedPosition);

            mNumPad.setTitle(model.mProductName);
            mNumPad.clearInput();
        }

        mNumPad.setModel(model);

        // Must run before the list is rebound, so bindView can highlight this row's quantity
        // button.
        mNumPadSelectedData.setSelection(NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED, model.mProductId);

        mNumPad.setInput(FormatterUtility.updateFormat(model.mProductIsWeight
                , model.mProductQty + model.mIsReturnable
                , model.mBasicUnitQtyCurr
                , model.mBasicUnitQtyCurr == 1.0));

        // The listener captures this row's model and position, so Done saves this row even if the
        // selection changes later.
        mNumPad.setOnDoneListener(new NumPad.OnDoneListener() {
            @Override
            public void onDone(final String input) {
                saveCurrentOrderRow(model, input, position);
            }
        });

        mNumPad.setFilters(new InputFilter[] {new InputFilter.Regx10dot3Filter()});

        // Kept for the unit-switch listener, which looks up the chosen unit's basic quantity in
        // it.
        final LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(model.mProductId);

        mNumPad.setDropdownItems(DbConsumerUnits.getConsumerUnits(model.mProductId), model.mConsumerUnitId);

        // Captured so the listener keeps acting on this pad even if mNumPad is later replaced.
        final NumPad lambdaPad = mNumPad;
        mNumPad.setOnConsumerUnitListener(itemId -> {
            ConsumerUnitInfo consumerUnitInfo = consumerUnits.get(itemId);
            double newConsumerUnitValue = consumerUnitInfo.getBasicUnitQty();
            // The current input is converted with the old factor before mBasicUnitQtyCurr is
            // overwritten; doing it in the other order would convert with the new unit's factor.
            double value = FormatterUtility.fromPackagesToItems(lambdaPad.getInput(), model.mBasicUnitQtyCurr, model.mProductIsWeight);

            lambdaPad.setInput(FormatterUtility.updateFormat(model.mProductIsWeight,
                    value,
                    newConsumerUnitValue,
                    newConsumerUnitValue == 1.0));
            model.mBasicUnitQtyCurr = newConsumerUnitValue;
            // The decimal point is allowed only for weight products or units that hold more than
            // one basic unit.
            lambdaPad.setDotButtonEnabled(model.mProductIsWeight || model.mBasicUnitQtyCurr > 1.0);
        });

        mNumPad.setDotButtonEnabled(model.mProductIsWeight || model.mBasicUnitQtyCurr > 1.0);
        mNumPad.showInParent(mListRootContainer, anchor);
    }

    /**
     * Works like showOrderCalc for the price field. When a price pad is already open on another
     * row, that row's price is saved directly and the list is refreshed only if the save reports
     * success.
     */
    private void showPriceCalc(final int position, View anchor) {
        if (mNumPadPriceLocked && mSelectedPosition == position) {
            return;
        }
        if (mNumPadOrderLocked) {
            mNumPad.dismiss();
        }

        final ProductTotalListModel model = mCollection.get(position);

        if (!mNumPadPriceLocked) {
            mNumPad = new NumPad.Builder()
                    .context(mContext)
                    .inputType(2)
                    .title(model.mProductName)
                    .lifeCycleCallback(mNumPadPriceCallback)
                    .build();
        } else {
            if (DbOrderDetail.saveOrderPrice(mContext, ((ProductTotalListModel) mNumPad.getModel()).mProductId,
                    mOrder.getOrderNo(),
                    mOrder.getOlCardId(),
                    mNumPad.getInput(), ((ProductTotalListModel) mNumPad.getModel()).mBasicUnitQtyCurr,((ProductTotalListModel) mNumPad.getModel()).mConsumerUnitId)) {
                mRefreshListener.onRefreshList(mSelectedPosition);
            }

            mNumPad.setTitle(model.mProductName);
            mNumPad.clearInput();
        }

        mNumPad.setModel(model);

        mNumPadSelectedData.setSelection(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED, model.mProductId);

        // The pad starts with the row's current price text.
        mNumPad.setInput(model.mOrderPrice);

        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});

        mNumPad.setOnDoneListener(new NumPad.OnDoneListener() {
            @Override
            public void onDone(final String input) {
                if (DbOrderDetail.saveOrderPrice(mContext, model.mProductId,
                        mOrder.getOrderNo(),
                        mOrder.getOlCardId(),
                        input,
                        model.mBasicUnitQtyCurr,
                        model.mConsumerUnitId)) {

                    // Refreshes only when saveOrderPrice returns true, so a rejected price leaves
                    // the list unchanged.
                    mRefreshListener.onRefreshList(position);
                }
            }
        });
        mNumPad.showInParent(mListRootContainer, anchor);
    }

    /**
     * POSITION holds a position of the selected item to show it in a different mode
     *
     * @param i is a value for new position
     */
    public void setSelectedPosition(int i) {
        mSelectedPosition = i;
        // The listener is told of the new row before every row is rebound to move the highlight.
        if (mRefreshListener != null) {
            mRefreshListener.onPositionChange(mSelectedPosition);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    public boolean isEditDocumentEnabled() {
        return isEditDocumentEnabled;
    }

    public void setEditDocumentEnabled(boolean editDocumentEnabled) {
        // Takes effect only on rows bound after this call.
        isEditDocumentEnabled = editDocumentEnabled;
    }

    public void setOnDetailsClickListener(OnDetailsClickListener onDetailsClickListener) {
        mOnDetailsClickListener = onDetailsClickListener;
    }

    public void setOrder(Order order) {
        // isEditDocumentEnabled and mAllowEditPrice are not recomputed for the new order.
        this.mOrder = order;
    }

    public void setAllowEditPrice(boolean allowEditPrice) {
        this.mAllowEditPrice = allowEditPrice;
    }

    /**
     * Receives the row position when a row's info icon is tapped.
     */
    public static interface OnDetailsClickListener {

        void onDetailsClick(int position);
    }

    public void setIsReturnReasonEnable(boolean returnReasonEnable) {
        this.mIsReturnReasonEnable = returnReasonEnable;
    }

    /**
     * Validates and stores a quantity entry. The stock check runs only for orders with a base
     * order number, or for stock-tracked products that may not go negative; otherwise the input
     * goes straight to saveOrderQty.
     */
    private void saveCurrentOrderRow(ProductTotalListModel model, String input, int position){
        boolean validated = true;
        if (mOrder.getBaseOrderNo() != null || (model.mStockAccounting && !model.mStockNegative)) {
            // An empty or non-numeric input is rejected here and nothing is saved.
            final double newQuantity;
            try {
                newQuantity = Double.parseDouble(input);
            } catch (NumberFormatException e) {
                return;
            }
            OrderProductModel orderProduct = DbOrderDetail.getProduct(model.mProductId,
                mOrder.getOrderNo(),
                mOrder.getOlCardId());
            // The entry is converted to basic items with the row's unit factor, snapped to the
            // product's quant size when the payform uses quants, then cut to the largest value
            // allowed.
            final double newQuantityToItems = FormatterUtility.fromPackagesToItems(String.valueOf(newQuantity),
                    model.mBasicUnitQtyCurr, orderProduct.mProductIsWeight);
            double validQuant = newQuantityToItems;
            if (DbOrderTypes.useQuants(mOrder.getPayform().getPayformId())) {
                validQuant = FormatterUtility.recalculateToQuant(newQuantityToItems, orderProduct.mQuantQty, Preferences.getObj().I_QUANT_THRESHOLD.get());
            }
            final double truncatedQuant = FormatterUtility.truncateToMaxPossible(
                String.valueOf(validQuant), orderProduct.mProductIsWeight, 1.0, true);

            // The row's current quantity is added back, so only the amount beyond it counts
            // against stock. For example, stock 5, current 3 and new 10 give 5 + 3 - 10 = -2, so
            // the alert is shown and nothing is saved.
            if (model.mProductStockValue + model.mProductQty - truncatedQuant < 0) {
                validated = false;

                mAlertStockNegative.show();
            }
        }

        if (validated) {
            // Saved with the raw input and the unit chosen in the pad's dropdown; the list is
            // refreshed only when the save succeeds.
            if (DbOrderDetail.saveOrderQty(mContext, model.mProductId,
                    mOrder.getOrderNo(),
                    mOrder.getOlCardId(),
                    input,
                    model.mBasicUnitQtyCurr,
                    mNumPad.getPopupSelItemId())) {
                mRefreshListener.onRefreshList(position);
            }
        }
    }
}
