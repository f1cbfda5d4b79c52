/*
 * Backs an order-entry product list in a ListViewEmpty, drawing every row from an
 * OrderListDataProvider. Unloaded positions show one shared ProgressBar. Loaded positions are
 * inflated once by newView and filled by bindView each time they are shown. Clicks on a row go
 * through onClick and distributionClick to the numpad and details listeners. Checkbox changes keep
 * a multi-select set of product ids, plus a count of selected rows that are locked for ordering.
 * The provider reports changes through mOnDataSetEventsListener, which moves the selected position
 * and keeps the scroll offset. Selection, changed-row, calculator-highlight and multi-select
 * fields are shared state that every bindView reads.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.VisitsDatesModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListDataProvider;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.order_promo.PromoPriceChooserAdapter;
import com.solroren.sw.general.order_promo.ValueChooserView;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The adapter is its own click and checked-change listener, so rows register `this` directly. The
 * order button and distribution controls go through mSmartOnClickListener instead.
 */
public class OrderAdapter extends BaseAdapter implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState.
     */
    private static final String KEY_MULTI_SELECT_ENABLED = "key_multi_select";
    private static final String KEY_SELECTED_ITEMS = "key_selected_items";

    /**
     * Indexed by model.mAnalogState in bindView, so valid states are 0 to 3. A state of -1 hides
     * the analogs icon and skips the lookup.
     */
    private static final int[] ANALOG_STATE = {
            R.drawable._ic_without_analogs,
            R.drawable._ic_full_analogs,
            R.drawable._ic_simple_analogs,
            R.drawable._ic_full_part_analogs
    };

    /**
     * Opaque ARGB colour. It is used for the names of products with an ordered quantity, and for
     * an order button that shows a recommendation while nothing is ordered yet.
     */
    private static final int COLOR_ROSY = 0xffff4242;

    /**
     * When I_DISPLAY_DISCOUNT_TYPE_IN_ORDER equals this value, bindView shows only the base price,
     * with no strike-through and no separate discounted price.
     */
    private static final int DISCOUNT_TYPE_DISCOUNT_IN_PRICE = 1;

    /**
     * Listeners
     */
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnDetailsClickListener mOnDetailsClickListener;
    /**
     * Checked for null before each use in onClick and distributionClick, so numpad handling is
     * optional.
     */
    private OnNumPadListener mOnNumPadListener;
    private OnFilterExpressionError mOnFilterExprListener;

    /**
     * Supplies the Context, the scroll position, the progress state and the adapter attachment for
     * the list.
     */
    private final ListViewEmpty mListView;
    /**
     * Receives position changes from setSelectedPosition and onDataSetChanged. It also receives
     * row refresh requests from the promo price chooser.
     */
    private IRefreshListener mRefreshListener;

    /**
     * Read in bindView only. setIsDiscountEnable does not call notifyDataSetChanged, so a change
     * shows when rows are next bound.
     */
    private boolean mIsDiscountEnable;

    /**
     * Multi-select parameters
     */
    private TreeSet<Integer> mSelectedProducts = new TreeSet<>();
    /**
     * While true, rows show a checkbox instead of the details icon, and ordering is limited to
     * selected rows.
     */
    private boolean mIsMultiselectEnabled;

    /**
     * Read once from preferences in the constructor, like the other column flags. A later
     * preference change needs a new adapter.
     */
    private final boolean mShowStock;

    /**
     * These five flags choose which parts of each visit appear. createVisitDataLabel and
     * parseVisits use them in the same order, so the label and the values line up.
     */
    private boolean mShowDistribution;
    private boolean mShowOrdering;
    private boolean mShowLastSalOut;
    private boolean mShowEstimate;
    private boolean mShowSale;
    private boolean mShowBarCode;
    private boolean mShowPLUCode;
    /**
     * Shows the distribution column. It also makes a row count as changed when its distribution is
     * not "-1", and hides the discount column.
     */
    private boolean mIsDistributionEnable;
    private final boolean mIsTooltipContainerEmpty;

    /**
     * Copy of the model from the latest onClick. mPreviousModel holds the copy from the click
     * before it, and priceVerifyOnChanges compares against one of the two.
     */
    private OrderProductListModel mCurrentModel;
    private OrderProductListModel mPreviousModel;

    /**
     * Last value given to sendNewPriceValue. priceVerifyOnChanges parses it as a double.
     */
    private String mNewPriceValue;

    /**
     * UPL ids mapped to the outlet. They are passed to UPL.getUPLProdsHilightPentagon to choose
     * each row's indicator.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    /**
     * Adapter position of the current row. Clicks, setSelectedPosition and data-set drift update
     * it.
     */
    private int mSelectedPosition = 0;
    /**
     * Records which product had a calculator opened, and for which field (order or distribution).
     * bindView highlights that field on the matching row.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    /**
     * Number of selected products that isOrderingLocked reports. While it is above zero in
     * multi-select mode, the order button is disabled on every row.
     */
    private int mOrderingLockCount = 0;
    /**
     * One-shot flag. The next row bound with the recommended hint copies orderedQty into
     * recommendedQty, then clears the flag, so only that one row is affected.
     */
    private boolean mRefreshRecommendedValue = false;
    /**
     * Raw capture mode id from the constructor. parseVisits compares it with the STOCK id to
     * decide the sale value for the first visit.
     */
    private int mCurrentDistributionModeId = -1;

    /**
     * Created lazily and returned for every unloaded position. Its own view type keeps it out of
     * row recycling.
     */
    private View mItemLoadingView = null;
    /**
     * Index in mVisitsDate of the first visit column shown. moveVisits changes it.
     */
    private int mNavigatedDatePosition;

    private final CaptureModeEnum mDistributionCaptureMode;
    private final OrderListDataProvider mOrderListDataProvider;

    /**
     * Each entry's timeStamp is the key used to look up a visit in the map that parseVisits
     * returns.
     */
    private List<VisitsDatesModel> mVisitsDate;

    private final boolean mShowRecommendedHint;

    /**
     * Handed to the data provider through getOnDataSetEventsListener.
     */
    private final OrderListDataProvider.OnDataSetEventsListener mOnDataSetEventsListener =
            new OrderListDataProvider.OnDataSetEventsListener() {
                @Override
                public void onDataSetChanged(Integer newPosition, int drift) {

                    int firstVisiblePos = 0;
                    int firstVisibleViewTopOffset = 0;

                    // The scroll position is captured before notifyDataSetChanged, while the
                    // current children still match the old data.
                    if (drift != 0) {
                        firstVisiblePos = mListView.getFirstVisiblePosition();
                        firstVisibleViewTopOffset = 0;
                        View firstView = mListView.getListView().getChildAt(0);
                        if (firstView != null) {
                            // The offset is measured from the padding because setSelectionFromTop
                            // measures from the list's padded top.
                            firstVisibleViewTopOffset = firstView.getTop() - mListView.getListView().getPaddingTop();
                        }
                    }

                    if (newPosition != null) {
                        mSelectedPosition = newPosition;
                    } else {
                        mSelectedPosition += drift;
                    }
                    notifyDataSetChanged();
                    // The refresh listener is told only when the selection actually moved, through
                    // a jump or a non-zero drift.
                    if (mRefreshListener != null && (newPosition != null || drift != 0)) {
                        mRefreshListener.onPositionChange(mSelectedPosition);
                    }

                    if (newPosition != null) {
                        mListView.setSelection(newPosition);
                    } else if (drift != 0) {
                        mListView.getListView().setSelectionFromTop(
                                firstVisiblePos + drift, firstVisibleViewTopOffset);
                    }
                }

                @Override
                public void onStateChanged(boolean isInProgress, boolean isEmptyGroupType) {
                    mListView.setProggresState(isInProgress);
                    if (isInProgress && isEmptyGroupType) {
                        mListView.setAdapter(null);
                    } else if (!isInProgress) {
                        if (OrderAdapter.this != mListView.getAdapter()) {
                            mListView.setAdapter(OrderAdapter.this);
                        }
                    }
                }

                // Forwards filter-expression errors to the listener given in the constructor, if
                // there is one.
                public void onFilterExpressionError() {
                    if (mOnFilterExprListener != null) {
                        mOnFilterExprListener.onFilterExpressionError();
                    }
                }
            };

    /**
     * Together with the per-row rules, decides whether the order button and the distribution
     * control are enabled. setEditDocumentEnabled does not refresh visible rows.
     */
    private boolean isEditDocumentEnabled;

    /**
     * Reads preferences once and loads the UPL outlet filter from the database. enabledMode is
     * kept both as a CaptureModeEnum and as a raw id.
     */
    public OrderAdapter(long outletId, ListViewEmpty lstView, boolean isDiscountEnabled,
                        boolean isDistributionVisible, int enabledMode,
                        IRefreshListener refreshListener, int navigatedDatePosition,
                        List<VisitsDatesModel> mVisitsDate, boolean isTooltipContainerEmpty,
                        OrderListDataProvider dataProvider,
                        OnFilterExpressionError onFilterExprListener,
                        boolean isEditDocumentEnabled) {
        mListView = lstView;
        mOrderListDataProvider = dataProvider;
        mIsDiscountEnable = isDiscountEnabled;
        mShowStock = Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
        mShowDistribution = Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get();
        mShowOrdering = Preferences.getObj().B_SHOW_LAST_ORDERING.get();
        mShowLastSalOut = Preferences.getObj().B_SHOW_LAST_SAL_OUT.get();
        mShowEstimate = UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get();
        mShowBarCode = Preferences.getObj().B_SHOW_BARCODE_ON_ASSORTMENT_LIST.get();
        mShowSale = Preferences.getObj().B_SHOW_LAST_SOLD_QUANTITY.get();
        mShowPLUCode = UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get();
        mRefreshListener = refreshListener;
        mIsDistributionEnable = isDistributionVisible;
        mDistributionCaptureMode = CaptureModeEnum.getModeById(enabledMode);
        mShowRecommendedHint = Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get();
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(outletId));
        mNavigatedDatePosition = navigatedDatePosition;
        this.mVisitsDate = mVisitsDate;
        mCurrentDistributionModeId = enabledMode;
        this.mIsTooltipContainerEmpty = isTooltipContainerEmpty;
        mOnFilterExprListener = onFilterExprListener;
        this.isEditDocumentEnabled = isEditDocumentEnabled;
    }

    @Override
    public int getCount() {
        return mOrderListDataProvider.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mOrderListDataProvider.getItem(position);
    }

    public Object getItemNoLoad(int position) {
        return mOrderListDataProvider.getItemNoLoad(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        OrderProductListModel model = (item != null) ? (OrderProductListModel) item : null;
        return model != null ? model.productId : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItem(position) != null) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderProductListModel model = (OrderProductListModel) getItem(position);
        if (model == null) {
            if (mItemLoadingView == null) {
                mItemLoadingView = new ProgressBar(mListView.getContext());
            }
            return mItemLoadingView;
        } else {
            // A recycled ProgressBar cannot hold a ViewHolder, so a fresh row view is inflated
            // instead.
            if (convertView == null || (convertView instanceof ProgressBar)) {
                // Item layout
                convertView = newView();
            }
            bindView(convertView, position, model);

            return convertView;
        }
    }

    /**
     * Wraps onClick in a lock on this anonymous listener object, not on the adapter. It serves the
     * order button and the distribution controls.
     */
    private SmartOnClickListener mSmartOnClickListener = new SmartOnClickListener(100) {
        @Override
        public void smartOnClick(View v) {
            synchronized (this) {
                OrderAdapter.this.onClick(v);
            }
        }
    };

    /**
     * Holds product ids, not positions. A product in this set gets the changed-row background, and
     * bindView adds to it.
     */
    private Set<Integer> mChangedItemIndexList = new HashSet<>();
    /**
     * Product id of the highlighted row, or -1 when no row is highlighted.
     */
    private int mSelection = -1;

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag();
        OrderProductListModel model = (OrderProductListModel) getItem(position);
        if (mCurrentModel != null) {
            mPreviousModel = mCurrentModel.copy();
        }
        mCurrentModel = model.copy();
        setSelection(model.productId);
        switch (v.getId()) {
            case R.id.row_frg_order_details:
                mOnDetailsClickListener.onDetailsClick(position);
                break;
            case R.id.item_frg_order_row_dist_holder:
            case R.id.item_frg_order_row_distribution_value:
                distributionClick(v, model, position);
                break;

            // The distribution widget marks the product changed before its value is toggled or
            // edited.
            case R.id.item_frg_order_row_dist:
                addChangedModelToList(model.productId);
                distributionClick(v, model, position);
                break;

            // After the order calculator opens, the order field is recorded for this product so
            // bindView highlights it.
            case R.id.item_frg_order_row_order_value_click:
                if (mOnNumPadListener != null) {
                    mOnNumPadListener.onShowOrderCalc(v, model, position);
                    if (model != null) {
                        markSelectedCalc(v, model.productId, false);
                    }
                }
                break;
        }
        setSelectedPosition(position);
        // With promo enabled, the contract terms and the promo price of the clicked product are
        // stored under the current order number.
        if (Preferences.getObj().B_USE_INBEV_PROMO.get()) {
            DbOrdering.updateContractTerms(mOrderListDataProvider.getOrderNo(), model.productId, model.priceMode);
            DbOrdering.setPromoPrice(mOrderListDataProvider.getOrderNo(), model.productId, mCurrentModel.priceMode);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView instanceof CheckBox) {
            int position = (Integer) buttonView.getTag();
            OrderProductListModel model = (OrderProductListModel) getItem(position);
            if (isChecked) {
                mSelectedProducts.add(model.productId);
                if (isOrderingLocked(model)) {
                    ++mOrderingLockCount;
                }
            } else {
                mSelectedProducts.remove(model.productId);
                if (isOrderingLocked(model)) {
                    --mOrderingLockCount;
                }
            }

            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected();
            }
        }
        notifyDataSetChanged();
    }

    public int getSelection() {
        return mSelection;
    }

    public void setSelection(int selection) {
        mSelection = selection;
        notifyDataSetChanged();
    }

    public Set<Integer> getChangedItemIndexList() {
        return mChangedItemIndexList;
    }

    public void setChangedItemIndexList(Set<Integer> changedItemIndexList) {
        mChangedItemIndexList = changedItemIndexList;
    }

    /**
     * Does not call notifyDataSetChanged, so visible rows keep their colours until they are
     * rebound.
     */
    public void clearSelectedData() {
        mChangedItemIndexList.clear();
        mSelection = -1;
    }

    /**
     * Unlike the data-set path, this always notifies the refresh listener, even when the position
     * is unchanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        if (mRefreshListener != null) {
            mRefreshListener.onPositionChange(selectedPosition);
        }

        notifyDataSetChanged();
    }

    public void changeDistributionVisibility(boolean isDistributionVisible) {
        mIsDistributionEnable = isDistributionVisible;
        notifyDataSetChanged();
    }

    /**
     * Disabling clears the selection and the lock count. Enabling keeps any existing selection.
     */
    public void setMultiselectEnabled(boolean isEnabled) {
        mIsMultiselectEnabled = isEnabled;
        if (!isEnabled) {
            mSelectedProducts.clear();
            mOrderingLockCount = 0;
        }

        notifyDataSetChanged();
    }

    public void setIsDiscountEnable(boolean isDiscountEnable) {
        this.mIsDiscountEnable = isDiscountEnable;
    }

    public boolean isMultiselectEnabled() {
        return mIsMultiselectEnabled;
    }

    public int getSelectedProductCount() {
        return mSelectedProducts.size();
    }

    /**
     * Returns the live set, so changes made by the caller affect the adapter.
     */
    public TreeSet<Integer> getSelectedProducts() {
        return mSelectedProducts;
    }

    /**
     * Builds copies of selected rows in adapter order. Selected positions that are not loaded are
     * left out.
     */
    public ArrayList<OrderProductListModel> getSelectedProductList() {
        ArrayList<OrderProductListModel> selectedItems = new ArrayList<>(mSelectedProducts.size());
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            OrderProductListModel m = (OrderProductListModel) getItemNoLoad(i);
            if ((null != m) && mSelectedProducts.contains(m.productId)) {
                selectedItems.add(m.copy());
            }
        }
        return selectedItems;
    }

    /**
     * Selects or deselects all products into current grouping
     */
    public int selectProducts(boolean select) {
        int errCode = 0;
        if (select) {
            final int MAX_ALLOWED_DATASET_COUNT = 500;

            if (getCount() > MAX_ALLOWED_DATASET_COUNT) {
                errCode = 1;
            } else if (!mOrderListDataProvider.isMultiSelectDataReady()) {
                errCode = -1;
            } else {
                mSelectedProducts.clear();
                mOrderingLockCount = 0;
                int count = getCount();
                for (int i = 0; i < count; ++i) {
                    OrderProductListModel m = (OrderProductListModel) getItemNoLoad(i);
                    if (m != null) {
                        mSelectedProducts.add(m.productId);
                        if (isOrderingLocked(m)) {
                            ++mOrderingLockCount;
                        }
                    }
                }
            }
        } else {
            mSelectedProducts.clear();
            mOrderingLockCount = 0;
        }

        if (errCode == 0) {
            notifyDataSetChanged();
        }

        return errCode;
    }

    /**
     * A row is locked when distribution is required but empty or "-1".
     */
    private boolean isOrderingLocked(OrderProductListModel m) {
        return m != null && m.distributionNecessary && (TextUtils.isEmpty(m.distribution) || m.distribution.equals("-1"));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * The value is parsed as a double and compared with the orderedQty of mCurrentModel
     * (defineOrderChanges true) or of mPreviousModel (false). Example: orderedQty 2.0 and value
     * "3" marks the product as changed.
     */
    public void sendNewPriceValue(String priceValue, boolean defineOrderChanges) {
        mNewPriceValue = priceValue;
        priceVerifyOnChanges(defineOrderChanges);
    }

    private void priceVerifyOnChanges(boolean defineOrderChanges) {
        if (defineOrderChanges) {
            if (mCurrentModel.orderedQty != Double.valueOf(mNewPriceValue)) {
                addChangedModelToList(mCurrentModel.productId);
            }
        } else {
            if (mPreviousModel.orderedQty != Double.valueOf(mNewPriceValue)) {
                addChangedModelToList(mPreviousModel.productId);
            }
        }
    }

    private void addChangedModelToList(int productId) {
        if (!mChangedItemIndexList.contains(productId)) {
            mChangedItemIndexList.add(productId);
        }
    }

    public void setOnDetailsClickListener(OnDetailsClickListener listener) {
        mOnDetailsClickListener = listener;
    }

    public void setOnNumPadListener(OnNumPadListener listener) {
        mOnNumPadListener = listener;
    }

    /**
     * Inflates a row and stores its child views in a ViewHolder set as the row's tag. Settings
     * read here, such as name wrapping and the previous-order container, apply only to rows
     * inflated after the preference changes.
     */
    private View newView() {
        LayoutInflater li = LayoutInflater.from(mListView.getContext());
        View view = li.inflate(R.layout.item_frg_order_row, null);

        ViewHolder holder = new ViewHolder();
        holder.productName = view.findViewById(R.id.item_frg_order_row_product_name);
        // When the preference is true, the name is single-line and ellipsized at the end.
        // Otherwise it wraps with no ellipsis.
        if (Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get()) {
            holder.productName.setSingleLine(true);
            holder.productName.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.productName.setSingleLine(false);
            holder.productName.setEllipsize(null);
        }
        holder.mFullListItem = view.findViewById(R.id.full_item_order);
        holder.recommendedOrderValue = (TextView) view.findViewById(R.id.item_frg_order_row_recommended_order_value);
        holder.orderValueCalcBtn = view.findViewById(R.id.item_frg_order_row_order_value_click);
        holder.hasAnalogsHolder = view.findViewById(R.id.item_frg_order_row_has_analogs_holder);
        holder.discountValue = view.findViewById(R.id.item_frg_order_row_discount_value);
        holder.realPriceValue = view.findViewById(R.id.item_frg_order_row_real_price_value);
        holder.priceValue = view.findViewById(R.id.item_frg_order_row_price_value);
        holder.mPriceContainer = view.findViewById(R.id.item_frg_order_row_price_container);
        holder.stockValue = view.findViewById(R.id.item_frg_order_row_stock_value);
        holder.contentIndicator = view.findViewById(R.id.item_frg_order_row_content_indicator);
        holder.uplIndicator = view.findViewById(R.id.item_frg_order_row_upl_indicator);
        holder.lastSoldIndicator = view.findViewById(R.id.item_frg_order_row_last_sold_indicator);
        holder.distribution = new ItemHolder(view, mDistributionCaptureMode, R.id.item_frg_order_row_dist_holder,
                R.id.item_frg_order_row_distribution_value, R.id.item_frg_order_row_dist);
        holder.multiSelect = view.findViewById(R.id.item_frg_order_row_multiselect);
        holder.visitsDataRow = view.findViewById(R.id.item_frg_order_visits_data_row);
        holder.visitDataLabel = view.findViewById(R.id.item_frg_order_visit_data_label);
        holder.bottomContainer = view.findViewById(R.id.item_frg_order_row_bottom_container);
        holder.openDetails = view.findViewById(R.id.row_frg_order_details);
        holder.mPromoPriceChooser = view.findViewById(R.id.item_frg_order_row_promo_price_chooser);

        if (Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()) {
            holder.bottomContainer.setVisibility(View.VISIBLE);
        } else {
            holder.bottomContainer.setVisibility(View.GONE);
        }
        // Child 0 of the visits row is skipped. For a column count of 3, children 1, 2 and 3 fill
        // slots 0, 1 and 2.
        int columnCount = view.getResources().getInteger(R.integer.visits_column_count);
        holder.visitsDataViews = new TextView[columnCount];
        for (int i = 1; i <= holder.visitsDataViews.length; ++i) {
            holder.visitsDataViews[i - 1] = (TextView) holder.visitsDataRow.getChildAt(i);
        }
        holder.mPromoPriceChooser.display(Preferences.getObj().B_USE_INBEV_PROMO.get());
        final View container = view.findViewById(R.id.order_list_item_container);

        // Posted to the container's message queue, where it registers the order button,
        // distribution holder and checkbox with a TouchDelegateComposite installed on the
        // container.
        container.post(() -> {
            TouchDelegateComposite composite = new TouchDelegateComposite(container);
            composite.setTouchDelegate(holder.orderValueCalcBtn, container);
            // Distribution
            composite.setTouchDelegate(holder.distribution.holder, container);
            composite.setTouchDelegate(holder.multiSelect, container);
            container.setTouchDelegate(composite);
        });

        view.setTag(holder);

        return view;
    }

    boolean isItemLoaded(int position) {
        return getItemNoLoad(position) != null;
    }

    @SuppressLint("DefaultLocale")
    private void bindView(View view, final int position, OrderProductListModel model) {
        String emText = view.getResources().getString(R.string.line);
        boolean multiSelectValue = mSelectedProducts.contains(model.productId);
        final ViewHolder holder = (ViewHolder) view.getTag();
        final View container = view.findViewById(R.id.order_list_item_container);
        // Posted because the composite is installed by a posted task in newView. On a fresh row
        // the composite may still be null, hence the guard.
        container.post(() -> {
            TouchDelegateComposite composite = (TouchDelegateComposite) container.getTouchDelegate();
            if (composite != null) {
                composite.setEnabled(holder.multiSelect, mIsMultiselectEnabled);
            }
        });
        // Since && binds tighter, this reads as qty > 0 OR (distribution shown AND distribution
        // not "-1"). Such rows are marked changed just by being bound.
        if (model.orderedQty > 0 || mIsDistributionEnable && !model.distribution.equals("-1"))
            mChangedItemIndexList.add(model.productId);

        // Background priority is highlighted, then changed, then white. Both the item and the
        // visits row are coloured.
        if (mSelection == model.productId) {
            holder.mFullListItem.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_selected_item));
            holder.visitsDataRow.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_selected_item));
        } else if (mChangedItemIndexList.contains(model.productId)) {
            holder.mFullListItem.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_changed_item));
            holder.visitsDataRow.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_changed_item));
        } else {
            holder.mFullListItem.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_white));
            holder.visitsDataRow.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_white));
        }

        if (mIsMultiselectEnabled) {
            holder.multiSelect.setVisibility(View.VISIBLE);
            holder.openDetails.setVisibility(View.INVISIBLE);
        } else {
            holder.multiSelect.setVisibility(View.INVISIBLE);
            holder.openDetails.setVisibility(View.VISIBLE);
        }
        // The listener is removed around setChecked so recycling never changes the selection set
        // or the lock count. When multi-select is off, the hidden checkbox keeps whatever state it
        // had.
        holder.multiSelect.setOnCheckedChangeListener(null);
        holder.multiSelect.setTag(position);
        if (mIsMultiselectEnabled) {
            holder.multiSelect.setChecked(multiSelectValue);
        }
        holder.multiSelect.setOnCheckedChangeListener(this);

        holder.hasAnalogsHolder.setVisibility(model.mAnalogState != -1 ? View.VISIBLE : View.GONE);

        // The prefix code is chosen in priority order: PLU code, then barcode (if its preference
        // is set), then product code (if its preference is set). Otherwise there is no prefix.
        String prefixCode;
        if (mShowPLUCode) {
            prefixCode = model.codePLU;
        } else if (mShowBarCode) {
            prefixCode = Preferences.getObj().SHOW_BARCODE.get() ? model.barcode : "";
        } else {
            prefixCode = Preferences.getObj().B_SHOW_PRODUCT_CODE.get() ? model.productCode : "";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Resources resources = mListView.getContext().getResources();
        // Name plus any prefix code is rosy when a quantity is ordered, and the normal text colour
        // otherwise.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(model.orderedQty > 0 ? COLOR_ROSY
                : resources.getColor(R.color.c__text_color_950));
        ssb.append((!TextUtils.isEmpty(prefixCode) ? prefixCode + " " : "")
                + model.productName, foregroundColorSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String elfaParam = model.getElfaParam();
        if (elfaParam.length() > 0) {
            ssb.append(elfaParam, new ForegroundColorSpan(
                            resources.getColor(R.color._color_tasks_active)),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.productName.setText(ssb);

        // The button shows the formatted quantity followed by a unit. basicUnitName is used when
        // consumerUnitId is 0 and the name is non-empty, and consumerUnitShortName otherwise.
        holder.orderValueCalcBtn.setText(
                String.format("%s %s",
                        FormatterUtility.updateFormat(model.productIsWeight, model.orderedQty, model.basicUnitQtyCurr, model.basicUnitQtyCurr == 1.0,
                                Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()),
                        (model.consumerUnitId == 0 && !TextUtils.isEmpty(model.basicUnitName))
                                ? model.basicUnitName : model.consumerUnitShortName)
        );
        holder.orderValueCalcBtn.setOnClickListener(mSmartOnClickListener);
        holder.openDetails.setOnClickListener(this);
        holder.openDetails.setTag(position);
        holder.orderValueCalcBtn.setTag(position);

        // In multi-select mode, only selected rows may order, and only while no selected row is
        // locked. Example: three rows selected, one of them required with distribution "-1", gives
        // a lock count of 1, so every button is disabled. Outside multi-select, a row is blocked
        // only when it is itself locked.
        boolean isMultiselectOrderingAllowed = multiSelectValue && mOrderingLockCount == 0;

        boolean orderingAllowsAdd = mIsMultiselectEnabled ? isMultiselectOrderingAllowed
                : (!model.distributionNecessary
                || (!TextUtils.isEmpty(model.distribution) && !model.distribution.equals("-1")));

        holder.orderValueCalcBtn.setEnabled(isEditDocumentEnabled && orderingAllowsAdd);

        /**
         * если мы не включаем фичу рекомендованное значение то view должно быть скрыто
         */
        holder.recommendedOrderValue.setVisibility(mShowRecommendedHint ? View.VISIBLE : View.GONE);

        if (mShowRecommendedHint) {

            // Applies to this row only, because the flag is cleared at once.
            if (mRefreshRecommendedValue) {
                model.recommendedQty = model.orderedQty;
                mRefreshRecommendedValue = false;
            }

            holder.recommendedOrderValue.setText(
                    String.format("%s %s",
                            FormatterUtility.updateFormat(model.productIsWeight, model.recommendedQty, model.basicUnitQtyCurr, model.basicUnitQtyCurr == 1.0,
                                    Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()),
                            (model.consumerUnitId == 0 && !TextUtils.isEmpty(model.basicUnitName))
                                    ? model.basicUnitName : model.consumerUnitShortName)
            );

            // When nothing is ordered but a recommendation is above zero, the button is drawn bold
            // and rosy to draw attention. The style is reset otherwise, because views are
            // recycled.
            if (model.orderedQty == 0 && model.recommendedQty > 0) {
                holder.orderValueCalcBtn.setTextColor(COLOR_ROSY);
                holder.orderValueCalcBtn.setTypeface(holder.orderValueCalcBtn.getTypeface(), Typeface.BOLD);
            } else {
                ColorStateList normalTextColor = mListView.getContext().getResources().getColorStateList(R.color.c__text_color_950);
                holder.orderValueCalcBtn.setTextColor(normalTextColor);
                holder.orderValueCalcBtn.setTypeface(holder.orderValueCalcBtn.getTypeface(), Typeface.NORMAL);
            }
        }

        if (mIsDiscountEnable) {
            holder.realPriceValue.setVisibility(View.VISIBLE);
            holder.realPriceValue.setText(model.productPrice);
            // When the display type differs from discount-in-price and the prices differ, the base
            // price is struck through and the discounted price is shown next to it. Otherwise the
            // strike flag is cleared explicitly, since recycled views may still carry it.
            if ((Preferences.getObj().I_DISPLAY_DISCOUNT_TYPE_IN_ORDER.get() != DISCOUNT_TYPE_DISCOUNT_IN_PRICE)
                    && !model.productPrice.equals(model.productPriceDiscount)) {
                holder.realPriceValue.setPaintFlags(
                        holder.realPriceValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceValue.setVisibility(View.VISIBLE);
                holder.priceValue.setText(model.productPriceDiscount);
            } else {
                holder.realPriceValue.setPaintFlags(
                        holder.realPriceValue.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceValue.setVisibility(View.GONE);
            }
            // The discount column is shown only while the distribution column is hidden.
            if (!mIsDistributionEnable) {
                holder.discountValue.setVisibility(View.VISIBLE);
                holder.discountValue.setText(model.discount);
            } else {
                holder.discountValue.setVisibility(View.GONE);
            }
        } else {
            // Without discounts, the base price goes into priceValue.
            holder.discountValue.setVisibility(View.GONE);
            holder.realPriceValue.setVisibility(View.GONE);
            holder.priceValue.setText(model.productPrice);
        }

        if (mShowStock) {
            holder.stockValue.setVisibility(View.VISIBLE);
            holder.stockValue.setText(
                    FormatterUtility.updateFormat(model.productIsWeight, model.productStockValue,
                            model.basicUnitQtyCurr, model.basicUnitQtyCurr == 1.0,
                            Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()));
        } else {
            holder.stockValue.setVisibility(View.GONE);
        }

        holder.contentIndicator.setVisibility(model.hasContent ? View.VISIBLE : View.INVISIBLE);
        // A null drawable means the product has no indicator, so the view is hidden.
        Drawable uplIndicator = UPL.getUPLProdsHilightPentagon(model.productId,
                Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(), mUplOLIdFilter);
        holder.uplIndicator.setImageDrawable(uplIndicator);
        holder.uplIndicator.setVisibility(uplIndicator == null ? View.GONE : View.VISIBLE);
        holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(model.lastSold));
        holder.lastSoldIndicator.setVisibility(model.lastSold > 0 ? View.VISIBLE : View.INVISIBLE);

        if (mIsDistributionEnable) {
            holder.distribution.setVisibility(View.VISIBLE);
            String distributionValue;
            // STOCK mode formats a numeric distribution. With "-1" under the formula and
            // preference checks, it shows model.O. In every other case it shows the raw
            // distribution string.
            if (mDistributionCaptureMode == CaptureModeEnum.STOCK && !model.distribution.equals("-1")) {
                distributionValue = FormatterUtility.updateFormat(model.productIsWeight, Double.valueOf(model.distribution), model.basicUnitQtyCurr, model.basicUnitQtyCurr == 1.0,
                        Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get());
            } else if (mDistributionCaptureMode == CaptureModeEnum.STOCK && model.distribution.equals("-1")
                    && OrderRecommendedParamHolder.isEcobaltFormula()
                    && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get()) {
                distributionValue = String.valueOf(model.O);
            } else {
                distributionValue = model.distribution;
            }
            holder.distribution.update(distributionValue);
            holder.distribution.setTag(position);
            holder.distribution.edit.setTag(position);
            // In multi-select mode, unselected rows lose the click listener and are disabled.
            holder.distribution.setOnClickListener((mIsMultiselectEnabled && !multiSelectValue) ? null : mSmartOnClickListener);
            boolean isDistributionValueEnabled = !mIsMultiselectEnabled || multiSelectValue;
            holder.distribution.setEnabled(isEditDocumentEnabled && isDistributionValueEnabled);
        } else {
            holder.distribution.setVisibility(View.GONE);
        }

        if (model.mAnalogState != -1) {
            holder.hasAnalogsHolder.setBackgroundResource(ANALOG_STATE[model.mAnalogState]);
        }

        // Cells are filled starting from date index mNavigatedDatePosition. Cells past the end of
        // mVisitsDate are left untouched, so they keep recycled text. Example: 3 cells, position 4
        // and 6 dates fills cells 0 and 1 from dates 4 and 5, and leaves cell 2 unchanged.
        if (Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()) {
            holder.visitDataLabel.setText(createVisitDataLabel(view.getResources()));
            int visitsCount = holder.visitsDataViews.length;
            Map<String, String> visitsData = parseVisits(model.visitsData);
            for (int i = 0, j = mNavigatedDatePosition; j < mNavigatedDatePosition + visitsCount; i++, j++) {
                if (j <= mVisitsDate.size() - 1) {
                    String currentData = visitsData.get(mVisitsDate.get(j).timeStamp);
                    if (currentData != null) {
                        holder.visitsDataViews[i].setText(currentData);
                    } else {
                        holder.visitsDataViews[i].setText(emText);
                    }
                }
            }
        }

        // Only the row whose product matches gets a highlight, on the recorded field. Every other
        // row has both selections reset.
        if (mSelectedViewWithId.checkId(model.productId)) {
            if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED)) {
                holder.orderValueCalcBtn.setSelected();
                holder.distribution.edit.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED)) {
                holder.distribution.edit.setSelected();
                holder.orderValueCalcBtn.resetSelection();
            }
        } else {
            holder.orderValueCalcBtn.resetSelection();
            holder.distribution.edit.resetSelection();
        }

        initPromoPriceChooser(holder, model, position);
    }

    /**
     * Rebinds all rows, so the visit cells show dates starting at the new offset.
     */
    public void moveVisits(int visitOffset) {
        mNavigatedDatePosition = visitOffset;
        notifyDataSetChanged();
    }

    /**
     * Joins the enabled short labels in the same order parseVisits builds its values. Every label
     * after the first is prefixed with "/", so with distribution hidden the result starts with
     * "/".
     */
    private String createVisitDataLabel(Resources rsrc) {
        StringBuilder builder = new StringBuilder();
        if (mShowDistribution)
            builder.append(rsrc.getString(R.string.label_order_detail_customer_card_distribution_short));
        if (mShowOrdering) {
            builder.append("/");
            builder.append(rsrc.getString(R.string.label_order_detail_customer_card_ordered_short));
        }
        if (mShowEstimate) {
            builder.append("/");
            builder.append(rsrc.getString(R.string.label_order_detail_customer_card_estimate_short));
        }
        if (mShowLastSalOut) {
            builder.append("/");
            builder.append(rsrc.getString(R.string.label_order_detail_customer_card_shipment_short));
        }
        if (mShowSale) {
            builder.append("/");
            builder.append(rsrc.getString(R.string.label_order_detail_customer_card_sale_short));
        }

        return builder.toString();
    }

    /**
     * "no_data" gives an empty map. Otherwise records are split on "|" and fields on ",": 0 is the
     * key, 1 the distribution type id, 2 distribution, 3 ordered, 4 estimate, 5 shipment. Each key
     * maps to its slash-joined display string.
     */
    private Map<String, String> parseVisits(String visitsData) {
        Map<String, String> tags = new HashMap<>();
        if (!visitsData.equals("no_data")) {
            String[] splitedParts = visitsData.split("\\|");
            String previousDistribution = null;
            int distributionTypePrevious = 0;
            for (int i = 0; i < splitedParts.length; i++) {
                String[] visitParams = splitedParts[i].split("\\,");
                StringBuilder strBuilder = new StringBuilder();
                if (mShowDistribution) {
                    strBuilder.append(visitParams[2]);
                }
                if (mShowOrdering) {
                    strBuilder.append("/");
                    strBuilder.append(visitParams[3]);
                }
                if (mShowEstimate) {
                    strBuilder.append("/");
                    strBuilder.append(visitParams[4]);
                }
                if (mShowLastSalOut) {
                    strBuilder.append("/");
                    strBuilder.append(visitParams[5]);
                }
                // For the first record, sale is "0" when both its type and the current mode are
                // STOCK, and "-" otherwise. Later records compute distribution + shipment -
                // previous distribution when both records are STOCK. Example: 4 + 8 - 10 gives
                // "2.0".
                if (mShowSale) {
                    int distributionTypeCurrent = Integer.parseInt(visitParams[1]);
                    String currentDistribution = visitParams[2];
                    String currentShipment = visitParams[5];
                    String sale;
                    if (i == 0) {
                        if (distributionTypeCurrent == CaptureModeEnum.STOCK.getId() &&
                                mCurrentDistributionModeId == CaptureModeEnum.STOCK.getId()) {
                            float averageSale = Float.parseFloat(currentDistribution) + Float.parseFloat(currentShipment) - 0;
                            int saleSign = averageSale < 0 ? -1 : (averageSale == 0 ? 0 : 1);
                            sale = String.valueOf(0);
                        } else {
                            sale = "-";
                        }
                    } else {
                        if (distributionTypeCurrent == CaptureModeEnum.STOCK.getId() &&
                                distributionTypePrevious == CaptureModeEnum.STOCK.getId()) {
                            float averageSale = Float.parseFloat(currentDistribution) + Float.parseFloat(currentShipment);
                            sale = String.valueOf(averageSale - Float.parseFloat(previousDistribution != null ? previousDistribution : "0"));
                        } else {
                            sale = "-";
                        }
                    }
                    // Tracked for every record, so each sale uses the record just before it.
                    distributionTypePrevious = Integer.parseInt(visitParams[1]);
                    previousDistribution = visitParams[2];
                    strBuilder.append("/");
                    strBuilder.append(sale);
                }
                tags.put(visitParams[0], strBuilder.toString());
            }
        }
        return tags;
    }

    /**
     * With promo enabled, the plain price container is hidden and a new chooser adapter is built
     * on every bind. Picking an option stores priceMode, saves it, highlights the product and asks
     * the listener to refresh this position.
     */
    private void initPromoPriceChooser(final ViewHolder holder, final OrderProductListModel model, final int position) {
        if (Preferences.getObj().B_USE_INBEV_PROMO.get()) {
            holder.mPriceContainer.setVisibility(View.INVISIBLE);
            PromoPriceChooserAdapter adapter = new PromoPriceChooserAdapter();
            holder.mPromoPriceChooser.setAdapter(adapter);
            Resources ctx = holder.mPromoPriceChooser.getResources();
            adapter.setAdditionalTitle(model.getContractTermDiscount() == null ?
                    ctx.getString(R.string.promo_price_chooser_additional) :
                    ctx.getString(R.string.promo_price_chooser_additional_percent, model.getContractTermDiscount()));
            adapter.setAdditionalValue(model.getContractTermPrice());
            adapter.setBasePriceValue(Double.valueOf(model.productPrice));
            adapter.setPromoPriceValue(model.getPromoPrice());
            adapter.setSalePriceValue(model.getSalePrice());
            adapter.setSelectedItemPosition(model.priceMode);
            adapter.setOnItemClickListener((view, item, titleValue, priceValue) -> {
                model.priceMode = item;
                DbOrdering.updateContractTerms(mOrderListDataProvider.getOrderNo(), model.productId, model.priceMode);
                DbOrdering.setPromoPrice(mOrderListDataProvider.getOrderNo(), model.productId, item);
                setSelection(model.productId);
                mRefreshListener.onRefreshList(position);
            });
        }
    }

    /**
     * PRESENCE and ABSENCE toggle the widget in place and report its new standard value. STOCK
     * opens the distribution calculator and records the highlight. Any other mode does nothing.
     * findViewById also matches the clicked view itself when it carries the widget id.
     */
    private void distributionClick(View view, OrderProductListModel model, int position) {
        switch (mDistributionCaptureMode) {
            case PRESENCE:
            case ABSENCE:
                CaptureModeWidget w = view.findViewById(R.id.item_frg_order_row_dist);
                String newStandardValue = w.toggle(mDistributionCaptureMode).getStandardValue();
                if (mOnNumPadListener != null) {
                    mOnNumPadListener.onChangeDistribution(model, newStandardValue, position);
                }
                break;
            case STOCK:
                if (mOnNumPadListener != null) {
                    mOnNumPadListener.onShowDistributionCalc(view, model, position);
                    if (model != null) {
                        markSelectedCalc(view, model.productId, true);
                    }
                }
                break;
        }
    }

    /**
     * Only the mode and the product ids are saved. The lock count is rebuilt on restore.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MULTI_SELECT_ENABLED, mIsMultiselectEnabled);
        outState.putSerializable(KEY_SELECTED_ITEMS, mSelectedProducts);
    }

    /**
     * Replaces the set with the saved one and recounts locks from loaded rows only. Selected rows
     * that are not loaded yet are not counted.
     */
    public void onRestoreInstanceState(Bundle inState) {
        mIsMultiselectEnabled = inState.getBoolean(KEY_MULTI_SELECT_ENABLED, false);
        mSelectedProducts = (TreeSet<Integer>) inState.getSerializable(KEY_SELECTED_ITEMS);
        mOrderingLockCount = 0;
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            OrderProductListModel m = (OrderProductListModel) getItemNoLoad(i);
            if (m != null && mSelectedProducts.contains(m.productId) && isOrderingLocked(m)) {
                ++mOrderingLockCount;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Arms the one-shot copy of orderedQty into recommendedQty that bindView performs.
     */
    public void setRefreshRecommendedValue() {
        mRefreshRecommendedValue = true;
    }

    /**
     * Cached child views of a row, stored as the row view's tag by newView and read back in
     * bindView.
     */
    private static class ViewHolder {
        LinearLayout mFullListItem;
        public TextView productName;
        public TextView recommendedOrderValue;
        public CalcButton orderValueCalcBtn;
        public ImageView hasAnalogsHolder;
        public TextView realPriceValue;
        public TextView priceValue;
        public TextView discountValue;
        public TextView stockValue;
        public ImageView openDetails;
        public ImageView contentIndicator;
        public ImageView uplIndicator;
        public ImageView lastSoldIndicator;
        public ItemHolder distribution;
        public CheckBox multiSelect;

        public ViewGroup mPriceContainer;
        public ValueChooserView mPromoPriceChooser;

        public LinearLayout visitsDataRow;
        public TextView visitDataLabel;
        public TextView[] visitsDataViews;

        public LinearLayout bottomContainer;
    }

    /**
     * The same NumPadSelectedData instance is updated and tagged onto the clicked view, so any
     * view tagged earlier sees the new selection.
     */
    private void markSelectedCalc(View v, int productId, boolean isDistributionCalc) {
        mSelectedViewWithId.setSelection(isDistributionCalc ? NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED : NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED, productId);
        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
    }

    /**
     * Receives calculator requests for the order or distribution field, and toggled distribution
     * values, each with the row's model and position.
     */
    public interface OnNumPadListener {
        void onShowOrderCalc(View v, OrderProductListModel model, int position);

        void onShowDistributionCalc(View v, OrderProductListModel model, int position);

        void onChangeDistribution(OrderProductListModel model, String newStandardValue, int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected();
    }

    public interface OnDetailsClickListener {
        void onDetailsClick(int position);
    }

    public interface OnFilterExpressionError {
        void onFilterExpressionError();
    }

    /**
     * Passed to the data provider so it can report changes to the data set, loading state and
     * filter-expression errors.
     */
    public OrderListDataProvider.OnDataSetEventsListener getOnDataSetEventsListener() {
        return mOnDataSetEventsListener;
    }

    public boolean isEditDocumentEnabled() {
        return isEditDocumentEnabled;
    }

    /**
     * Does not refresh rows. The new value applies when rows are next bound.
     */
    public void setEditDocumentEnabled(boolean editDocumentEnabled) {
        isEditDocumentEnabled = editDocumentEnabled;
    }
}
