/*
 * Shows one product of an order in a detail screen and lets the user edit its order data through
 * popup numeric keypads. onCreate reads the arguments, or the saved state after recreation, and
 * loads the product model and promo list from the database. onCreateView binds the views and opens
 * or collapses each area from the saved DetailState. onActivityCreated marks the fragment as
 * created and fills every value. Each successful edit writes to the database and calls refresh,
 * which reloads the model and refills the views. The SETTINGS_* bitmask argument decides which
 * areas are shown and which values can be edited.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductModel.AnalogModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Calculator.DBCalculator;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.db.DbAnalogs;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.ItemHolder;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;
import com.solroren.sw.general.promo.ExpandableWebView;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * A toolbar fragment that takes clicks on its own views, date picks from the manufacture-date
 * dialog, and the keypad-close request from NumPad.Calculatable. The fragment stays the single
 * listener for all three, so onClick dispatches on the view id.
 */
public class OrderDetailFragment extends ToolbarFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, NumPad.Calculatable {

    /**
     * These keys are read from the arguments bundle in init and are written to and read back from
     * the saved instance state, so both paths restore the same fields.
     */
    public static final String ARG_PRODUCT_ID = "ARG_PRODUCT_ID";
    public static final String ARG_ORDER_NO = "ARG_ORDER_NO";
    public static final String ARG_VISIT_ID = "ARG_VISIT_ID";
    public static final String ARG_OUTLET_ID = "ARG_OUTLET_ID";
    public static final String ARG_STATE = "ARG_STATE";
    public static final String ARG_DETAIL_SETTINGS = "ARG_DETAIL_SETTINGS";

    /**
     * Bit flags combined into ARG_DETAIL_SETTINGS and tested with a bitwise AND. For example,
     * SETTINGS_ORDER_TOTAL | SETTINGS_SHOW_FACING gives 0x03, which shows the facing row and the
     * returnable area for tare products and hides both analog lists.
     */
    public static final int SETTINGS_DEFAULT = 0x00;
    public static final int SETTINGS_ORDER_TOTAL = 0x01;
    public static final int SETTINGS_SHOW_FACING = 0x02;
    public static final int SETTINGS_ALLOW_EDIT_DISCOUNT = 0x04;

    /**
     * init derives mReadOnlyMode from this bit in the settings. ARG_READ_ONLY_MODE is used only as
     * the key that stores the derived boolean across recreation.
     */
    public static final int SETTINGS_READ_ONLY_MODE = 0x10;

    public static final String ARG_READ_ONLY_MODE = "ARG_READ_ONLY_MODE";

    /**
     * The date picker is shown under this tag so that onActivityCreated can find a dialog that
     * survived recreation and hook this fragment back in as its listener.
     */
    public static final String DIALOG_TAG_DATE_PICKER = "dialog_tag_date_picker";

    public static final String ARG_IS_ORDER_SAVED = "ARG_IS_ORDER_SAVED";
    /**
     * Passed to every DbOrderDetail.getProduct call for the main product, so the model is loaded
     * in the mode that matches whether the order document is saved.
     */
    private boolean mIsSavedDocument;

    public static final String ARG_IS_EDIT_DOCUMENT_ENABLED = "ARG_IS_EDIT_DOCUMENT_ENABLED";
    /**
     * Gates the enabled state of the facing holder, the manufacture date button, the order,
     * discount, returnable and estimate buttons, and of nothing else.
     */
    private boolean isEditDocumentEnabled;

    // args
    private int mProductId;

    public static final String ARG_FACING_MODE_ID = "ARG_FACING_MODE_ID";
    /**
     * The numeric id of the facing capture mode is kept so it can be saved. The enum form in
     * mFacingCaptureMode is rebuilt from it in both the argument and the restore paths, and
     * facingClick switches on it.
     */
    private int mFacingModeId;
    private CaptureModeEnum mFacingCaptureMode;
    public static final String ARG_DISTRIBUTION_MODE_ID = "ARG_DISTRIBUTION_MODE_ID";
    private int mDistributionModeId;

    private long mOrderNo;
    private long mVisitId;
    private long mOutletId;
    private int mDetailSetting;
    private boolean mReadOnlyMode;
    /**
     * Filled once in onCreate from the outlet's UPL map and passed to the UPL pentagon lookup in
     * initValues, so the highlight is limited to the lists mapped to this outlet.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    /**
     * The main product, reloaded from the database by refresh. The analog keypad loads its own
     * model for the chosen analog and does not touch this one.
     */
    private OrderProductModel mModel;
    private LinearLayout mRootContainer;
    // order area
    private View mOrderDataArea;
    private View mInfoDataArea;
    private View mCustomerCardDataArea;
    private ImageView mImageViewUPL;

    private LinearLayout mUplList;
    private LinearLayout mLastSoldList;
    private LinearLayout mUplContainer;

    private ItemHolder mFacingArea;
    private CalcButton mOrderCalcBtn;
    private View mReturnableArea;
    private CalcButton mCalcButtonReturnable;
    private CalcButton mCalcBtnDiscount;
    /**
     * Ensures the customer card rows are built only once per fragment instance, even though the
     * chevron handler calls initCustomerCard on every toggle.
     */
    private boolean mIsCustomerCardInit = false;
    private Button mButtonManufactureDate;
    /**
     * Read from user preferences in onCreate. When false, the manufacture date views are hidden
     * and mButtonManufactureDate is never bound, so initValues checks this flag before touching
     * that button.
     */
    private boolean mUseResidueLimit;

    private LinearLayout mCustomerCardContainer;

    /**
     * Holds the expanded or collapsed state of the order, information, customer card and promo
     * areas. It is parcelled into the saved state and may also be given through ARG_STATE.
     */
    private DetailState mDetailState;
    /**
     * Set only in onActivityCreated. refresh and init use it to avoid filling views before
     * onCreateView has bound them.
     */
    private boolean mIsCreated = false;

    private DatePickerDialog mDatePickerDialog;

    //information area
    private TextView mTextViewProductName;
    private TextView mTextViewOrderPrice;
    private TextView mTextViewOrderStock;
    private TextView mTextViewProductCode;
    private TextView mTextViewArticleCode;
    //region Local Product Code
    private LinearLayout mTextViewLocalProductCodeContainer;
    private TextView mTextViewLocalProductCode;
    //endregion
    private TextView mTextViewBarcode;
    private TextView mTextViewPLUCode;
    private TextView mTextViewProductCategory;
    private TextView mTextViewProductGroup;
    private TextView mTextViewProductType;
    private TextView mTextViewProductWeight;
    private TextView mTextViewProductVolume;
    private TextView mTextViewPackageQty;
    private TextView mTextViewRecommendedPrice;
    private TextView mTextViewQuantQty;
    private TextView mTextViewLocalMix;
    private View mMixContainer;
    //estimate area
    private View mEstimateArea;
    private View mPrevEstimateArea;
    private CalcButton mCalcBtnEstimate;
    private TextView mTextViewPrevEstimate;
    //full analog
    private View mFullAnalogsListArea;
    private LinearLayout mFullAnalogsContainer;
    //partial analog
    private View mPartialAnalogsListArea;
    private LinearLayout mPartialAnalogsContainer;

    /**
     * Rebuilt on every initValues call. Each analog row carries its index in these lists as its
     * view tag, and showOrderCalc uses that tag to pick the matching AnalogModel.
     */
    private ArrayList<AnalogModel> mProductFullAnalogsList;
    private ArrayList<AnalogModel> mProductPartialAnalogsList;

    /**
     * Computed in initValues. When true, the analog rows show each analog's discounted price
     * instead of its plain price.
     */
    private boolean mIsDiscountEnable;
    /**
     * Both flags are taken from the current Order in initValues and then used by the stock checks
     * in the keypad done handlers: quant rounding is applied only when mUseQuants is set, and an
     * order with a base order always goes through the stock check.
     */
    private boolean mUseQuants = false;
    private boolean mHasBaseOrder = false;

    private LinearLayout mPromoInfoContainer;
    /**
     * Loaded in onCreate for this order and product. initPromoInfoArea builds one row per entry,
     * and an empty list hides the whole promo holder.
     */
    private List<DbOrderPromo.PromoInfoModel> mPromoInfoList;

    private View mRecommendedDataArea;
    private TextView mOTextView;
    private TextView mSTextView;
    private TextView mLTextView;
    private TextView mLastUpdateDateTextView;

    /**
     * Creation goes through the arguments bundle so that init can read the ARG_* keys from
     * getArguments in onCreate.
     */
    public static OrderDetailFragment newInstance(Bundle args) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts with a default DetailState. Either init, when ARG_STATE is given, or the saved-state
     * restore can replace it later.
     */
    public OrderDetailFragment() {
        mDetailState = new DetailState();
        mIsCreated = false;
        mUseQuants = false;
        mHasBaseOrder = false;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read fresh on every creation. onCreateView and initValues both branch on it to show or
        // skip the manufacture date controls.
        mUseResidueLimit = UserPrefs.getObj().USE_RESIDUE_LIMIT.get();
        mShowCommonMenuToolbar = false;
        // After recreation every field comes from the saved bundle, but the model itself is not
        // parcelled: it is reloaded from the database so it reflects edits made before the
        // fragment was rebuilt.
        if (savedInstanceState != null) {
            mProductId = savedInstanceState.getInt(ARG_PRODUCT_ID);
            mOrderNo = savedInstanceState.getLong(ARG_ORDER_NO);
            mVisitId = savedInstanceState.getLong(ARG_VISIT_ID);
            mOutletId = savedInstanceState.getLong(ARG_OUTLET_ID);
            mDetailSetting = savedInstanceState.getInt(ARG_DETAIL_SETTINGS);
            mDetailState = savedInstanceState.getParcelable(ARG_STATE);
            mDistributionModeId = savedInstanceState.getInt(ARG_DISTRIBUTION_MODE_ID);
            mFacingModeId = savedInstanceState.getInt(ARG_FACING_MODE_ID);
            mFacingCaptureMode = CaptureModeEnum.getModeById(mFacingModeId);
            mReadOnlyMode = savedInstanceState.getBoolean(ARG_READ_ONLY_MODE);
            mIsSavedDocument = savedInstanceState.getBoolean(ARG_IS_ORDER_SAVED);
            isEditDocumentEnabled = savedInstanceState.getBoolean(ARG_IS_EDIT_DOCUMENT_ENABLED);
            mModel = DbOrderDetail.getProduct(mProductId, mOrderNo, mVisitId, mIsSavedDocument, false);
        } else {
            //noinspection ConstantConditions
            init(getArguments());
        }
        // Runs after either branch has set mOutletId and mModel. The promo lookup dereferences
        // mModel, so a product that getProduct does not return would fail here.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        mPromoInfoList = DbOrderPromo.getPromoListForProduct(mOrderNo, mModel.mProductId);
        mShowNavigationBack = true;
        Logger.log(Event.OrderProductDetails, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_order_detail, null);
        parent.addView(rootView);

        mRootContainer = rootView.findViewById(R.id.frg_order_detail_root_container);

        mOrderDataArea = rootView.findViewById(R.id.frg_order_detail_order_data_area);
        mInfoDataArea = rootView.findViewById(R.id.frg_order_detail_information_data_area);
        mCustomerCardDataArea = rootView.findViewById(R.id.frg_order_detail_customer_card_data_area);
        mImageViewUPL = rootView.findViewById(R.id.frg_order_detail_upl_indicator);
        mUplList = rootView.findViewById(R.id.frg_order_detail_upl_list);
        mLastSoldList = rootView.findViewById(R.id.frg_order_detail_last_sold_list);
        mUplContainer = rootView.findViewById(R.id.frg_order_detail_upl_container);

        mFragmentToolbar.setVisibility(View.VISIBLE);
        mFragTollbarGroup.setVisibility(View.VISIBLE);
        mFragmentToolbar.setTitle(R.string.label_order_detail_title);
        
        // Promo
        initPromoInfoArea(rootView);

        // order area
        View orderChevron = rootView.findViewById(R.id.frg_order_detail_order_chevron);
        orderChevron.setOnClickListener(this);
        orderChevron
                .setBackgroundResource(mDetailState.getOrderAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);
        mOrderDataArea.setVisibility(mDetailState.getOrderAreaVisible() ? View.VISIBLE : View.GONE);

        // The facing row is wrapped in an ItemHolder that knows the capture mode. Clicks on its
        // holder, value or widget ids all reach onClick and end in facingClick.
        mFacingArea = new ItemHolder(rootView, mFacingCaptureMode, R.id.item_frg_order_row_facing_holder, R.id.item_frg_order_row_facing_value, R.id.item_frg_order_row_facing);
        mFacingArea.setOnClickListener(this);
        mFacingArea.setEnabled(isEditDocumentEnabled);
        //information area
        View informationChevron = rootView.findViewById(R.id.frg_order_detail_information_chevron);
        informationChevron.setOnClickListener(this);
        informationChevron
                .setBackgroundResource(mDetailState.getInformationAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);
        mInfoDataArea.setVisibility(mDetailState.getInformationAreaVisible() ? View.VISIBLE : View.GONE);

        // The date button and its clear button are bound only when the residue limit is used.
        // Otherwise their container is hidden and the button field stays null.
        if (mUseResidueLimit) {
            mButtonManufactureDate = rootView.findViewById(R.id.frg_order_detail_manufacture_date);
            mButtonManufactureDate.setOnClickListener(this);
            mButtonManufactureDate.setEnabled(isEditDocumentEnabled);
            rootView.findViewById(R.id.frg_order_detail_manufacture_date_clear).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.frg_order_detail_manufacture_date_container).setVisibility(View.GONE);
        }

        Button copyBtn = rootView.findViewById(R.id.btn_visit_details_copy);

        // Products that have content get a button that opens ContentActivity with the product id,
        // as a string, and the Products content type. Products without content have the button
        // hidden.
        if (mModel.mHasContent) {
            copyBtn.setVisibility(View.VISIBLE);
            copyBtn.setOnClickListener((view) ->
            {
                Intent itemDetails = new Intent(getActivity(), ContentActivity.class);
                itemDetails.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", Integer.toString(mProductId));
                itemDetails.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.Products.getValue());
                startActivity(itemDetails);
            });
        } else {
            copyBtn.setVisibility(View.GONE);
        }

        boolean showDistributionSettings = Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get();
        boolean showOrderingSettings = Preferences.getObj().B_SHOW_LAST_ORDERING.get();
        boolean showShipmentsSettings = Preferences.getObj().B_SHOW_LAST_SAL_OUT.get();
        boolean showEstimateSettings = UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get();
        boolean showSales = Preferences.getObj().B_SHOW_LAST_SOLD_QUANTITY.get();

        View customerCardArea = rootView.findViewById(R.id.frg_order_detail_customer_card);

        // The customer card appears only when previous-order display is enabled and at least one
        // of its five columns is enabled. For example, if every column preference is false, the
        // whole card area is hidden.
        boolean showCustomerCard = Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get() &&
                (showDistributionSettings
                        || showOrderingSettings
                        || showShipmentsSettings
                        || showEstimateSettings
                        || showSales);

        if (showCustomerCard) {
            // customer card:

            View customerCardChevron = rootView.findViewById(R.id.frg_order_detail_customer_card_chevron);
            customerCardChevron.setOnClickListener(this);

            customerCardChevron
                    .setBackgroundResource(mDetailState.getCustomerCardAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);

            mCustomerCardContainer = rootView.findViewById(R.id.frg_order_detail_customer_card_container);

            // The card rows are built here only when the area starts expanded. If it starts
            // collapsed, building waits until the chevron is first clicked.
            if (mDetailState.getCustomerCardAreaVisible()) {
                mCustomerCardDataArea.setVisibility(View.VISIBLE);
                initCustomerCard();
            } else {
                mCustomerCardDataArea.setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.frg_order_detail_customer_card_header_column_distribution).setVisibility(showDistributionSettings ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.frg_order_detail_customer_card_header_column_ordered).setVisibility(showOrderingSettings ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.frg_order_detail_customer_card_header_column_shipment).setVisibility(showShipmentsSettings ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.frg_order_detail_customer_card_header_column_estimate).setVisibility(showEstimateSettings ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.frg_order_detail_customer_card_header_column_sale).setVisibility(showSales ? View.VISIBLE : View.GONE);
            // When the sales column is hidden but the shipment column is shown, the shipment
            // header is relabelled with the sale label.
            if (!showSales && showShipmentsSettings) {
                TextView textView = rootView.findViewById(R.id.frg_order_detail_customer_card_header_column_shipment);
                textView.setText(R.string.label_order_detail_customer_card_sale);
            }
        } else {
            customerCardArea.setVisibility(View.GONE);
        }

        // Binds the remaining views. Their values are filled later by initValues from
        // onActivityCreated, so this step only looks up views and sets title gravity.
        initDataViews(rootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mIsCreated must be set before any later refresh or init call can fill values. At this
        // point the views from onCreateView already exist, so initValues can fill them.
        mIsCreated = true;
        initValues();

        //for date picker dialog
        Fragment datePickerDialog = getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (datePickerDialog != null) {
            final DatePickerDialog dpd = (DatePickerDialog)datePickerDialog;
            dpd.setOnDateSetListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the same fields that the restore branch of onCreate reads back. mModel, the analog
        // lists and the promo list are rebuilt from the database instead.
        outState.putInt(ARG_PRODUCT_ID, mProductId);
        outState.putLong(ARG_ORDER_NO, mOrderNo);
        outState.putLong(ARG_VISIT_ID, mVisitId);
        outState.putLong(ARG_OUTLET_ID, mOutletId);
        outState.putParcelable(ARG_STATE, mDetailState);
        outState.putInt(ARG_DETAIL_SETTINGS, mDetailSetting);
        outState.putInt(ARG_DISTRIBUTION_MODE_ID, mDistributionModeId);
        outState.putInt(ARG_FACING_MODE_ID, mFacingModeId);
        outState.putBoolean(ARG_READ_ONLY_MODE, mReadOnlyMode);
        outState.putBoolean(ARG_IS_ORDER_SAVED, mIsSavedDocument);
        outState.putBoolean(ARG_IS_EDIT_DOCUMENT_ENABLED, isEditDocumentEnabled);
    }

    @Override
    public void onPause() {
        // Any open keypad is dismissed before the fragment pauses, so no popup outlives the
        // visible screen.
        closeCalc();
        super.onPause();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_detail_title;
    }

    @Override
    public boolean onCalcClose() {
        return closeCalc();
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderProductDetails, Activity.Open);
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_OrderingDetail.getName();
    }

    //----------------------------------------------------------------------------------------------
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view) {
        // The order, information, customer card and promo chevrons each toggle their area and
        // record the new visibility in mDetailState, so the state saved in onSaveInstanceState
        // matches the screen.
        switch (view.getId()) {
            case R.id.frg_order_detail_order_chevron: // show/hide order area
                mDetailState.setOrderAreaVisible(toggleVisibility(view, mOrderDataArea));
                break;
            case R.id.item_frg_order_row_facing:
            case R.id.item_frg_order_row_facing_value:
            case R.id.item_frg_order_row_facing_holder:
                facingClick(view, mModel);
                break;
            case R.id.frg_order_detail_returnable_value: // returnable
                if (view instanceof CalcButton) {
                    showReturnableCalc(view);
                }
                break;
            case R.id.frg_order_detail_full_analog_qty_holder: // full analog area
                // Analog rows pass the main product's id and its ordered quantity plus stock as
                // the available amount. The row index comes from the view tag set in the fill
                // methods.
                showOrderCalc(mModel.mProductId, mModel.mOrderedQty + mModel.mProductStockValue, true, (Integer) view.getTag(), view);
                break;
            case R.id.frg_order_detail_partial_analog_qty_holder: // partial analog area
                showOrderCalc(mModel.mProductId, mModel.mOrderedQty + mModel.mProductStockValue, false, (Integer) view.getTag(), view);
                break;
            case R.id.frg_order_detail_information_chevron: // show/hide information area
                mDetailState.setInformationAreaVisible(toggleVisibility(view, mInfoDataArea));
                break;
            case R.id.frg_order_detail_customer_card_chevron: // show/hide customer card area
                mDetailState.setCustomerCardAreaVisible(toggleVisibility(view, mCustomerCardDataArea));
                // Called on both expand and collapse. mIsCustomerCardInit keeps this to a single
                // build.
                initCustomerCard();
                break;
            case R.id.frg_order_detail_manufacture_date:
                showDatePickerDialog(Calendar.getInstance());
                break;
            case R.id.frg_order_detail_manufacture_date_clear:
                // Clearing deletes the stored manufacture date for this visit and product, and
                // refresh reloads the model so the button text goes blank.
                DBProductsOrdered.removeManufactureDate(mVisitId, Integer.toString(mProductId));
                refresh();
                break;
            case R.id.frg_order_detail_promo_chevron: // show/hide promo data area
                mDetailState.setPromoAreaVisible(toggleVisibility(view, mPromoInfoContainer));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // The picked day is set at midnight, with Calendar's zero-based month, converted to a
        // Julian day and stored for this visit and product. refresh then shows it through the
        // reloaded model.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        DBProductsOrdered.saveManufactureDate(mVisitId, Integer.toString(mProductId), JulianDay.dateToJulianDay(calendar));
        refresh();
    }

    //----------------------------------------------------------------------------------------------
    public DetailState getListState() {
        return mDetailState;
    }

    /**
     * Does nothing before onActivityCreated. After that it reloads the product from the database
     * and refills all views, so every editing path ends here to show its saved result.
     */
    public void refresh() {
        if (mIsCreated) {
            mModel = DbOrderDetail.getProduct(mProductId, mOrderNo, mVisitId, mIsSavedDocument, false);
            initValues();
        }
    }

    public void setOrderNo(long orderNo) {
        mOrderNo = orderNo;
    }

    /**
     * Reads all arguments and loads the model. It can also be called on a live fragment to switch
     * product or order, in which case the views are refilled at once.
     */
    public void init(Bundle arguments) {
        mProductId = arguments.getInt(ARG_PRODUCT_ID);
        mOrderNo = arguments.getLong(ARG_ORDER_NO);
        mVisitId = arguments.getLong(ARG_VISIT_ID);
        mOutletId = arguments.getLong(ARG_OUTLET_ID);
        mDetailSetting = arguments.getInt(ARG_DETAIL_SETTINGS);
        mDistributionModeId = arguments.getInt(ARG_DISTRIBUTION_MODE_ID);
        mFacingModeId = arguments.getInt(ARG_FACING_MODE_ID);
        // Read-only mode comes only from the settings bitmask: for example, settings 0x11 give
        // read-only and order-total mode together.
        mReadOnlyMode = (mDetailSetting & SETTINGS_READ_ONLY_MODE) != 0;
        DetailState savedState = arguments.getParcelable(ARG_STATE);
        if (savedState != null)
            mDetailState = savedState;
        mFacingCaptureMode = CaptureModeEnum.getModeById(mFacingModeId);
        mIsSavedDocument = arguments.getBoolean(ARG_IS_ORDER_SAVED);
        mModel = DbOrderDetail.getProduct(mProductId, mOrderNo, mVisitId, mIsSavedDocument, false);
        isEditDocumentEnabled = arguments.getBoolean(ARG_IS_EDIT_DOCUMENT_ENABLED);
        // initValues is skipped before onActivityCreated because the views are not bound yet.
        // onActivityCreated fills them later anyway.
        if (mIsCreated)
            initValues();
    }

    //----------------------------------------------------------------------------------------------
    private boolean closeCalc() {
        // The single shared keypad is dismissed only while it is showing. The return value reports
        // whether that happened.
        if (mNumPad != null
                && mNumPad.isShowing()) {
            mNumPad.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Only looks up views and sets the title gravity of the calculator buttons. No model data is
     * read here, so it is safe to run before initValues.
     */
    private void initDataViews(View rootView) {
        if (rootView != null) {
            //Information  Area
            boolean isShowProductCodePlu = UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get();
            mTextViewProductName = rootView.findViewById(R.id.frg_order_detail_product_name);
            //OrderArea
            mOrderCalcBtn = rootView.findViewById(R.id.holder_frg_order_detail_order_value);
            mOrderCalcBtn.setTittleGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mReturnableArea = rootView.findViewById(R.id.frg_order_detail_returnable_area);
            mCalcButtonReturnable = rootView.findViewById(R.id.frg_order_detail_returnable_value);
            mCalcButtonReturnable.setTittleGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mCalcBtnDiscount = rootView.findViewById(R.id.frg_order_detail_order_discount);
            mCalcBtnDiscount.setTittleGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mTextViewOrderPrice = rootView.findViewById(R.id.frg_order_detail_order_price);
            mTextViewOrderStock = rootView.findViewById(R.id.frg_order_detail_order_stock);
            //Information  Area
            mTextViewProductCode = rootView.findViewById(R.id.frg_order_detail_product_code);
            mTextViewArticleCode = rootView.findViewById(R.id.frg_order_detail_hlcode);
            //region Local Product Code
            mTextViewLocalProductCodeContainer = rootView.findViewById(R.id.frg_order_detail_local_product_code_container);
            mTextViewLocalProductCode = rootView.findViewById(R.id.frg_order_detail_local_product_code);
            //endregion
            mTextViewBarcode = rootView.findViewById(R.id.frg_order_detail_barcode);
            View codeBarcodeContainer = rootView.findViewById(R.id.frg_order_detail_barcode_container);
            // The barcode row is shown when PLU codes are shown, or when barcodes are enabled but
            // not already shown on the assortment list.
            codeBarcodeContainer.setVisibility(isShowProductCodePlu || (Preferences.getObj().SHOW_BARCODE.get()
                    && !Preferences.getObj().B_SHOW_BARCODE_ON_ASSORTMENT_LIST.get()) ? View.VISIBLE : View.GONE);
            mTextViewPLUCode = rootView.findViewById(R.id.frg_order_detail_product_plu_code);
            View productCodePluContainer = rootView.findViewById(R.id.frg_order_detail_product_plu_code_container);
            productCodePluContainer.setVisibility(isShowProductCodePlu ? View.VISIBLE : View.GONE);
            mTextViewProductCategory = rootView.findViewById(R.id.frg_order_detail_product_category);
            mTextViewProductGroup = rootView.findViewById(R.id.frg_order_detail_product_group);
            mTextViewProductType = rootView.findViewById(R.id.frg_order_detail_product_type);

            mTextViewProductWeight = rootView.findViewById(R.id.frg_order_detail_product_weight);
            mTextViewProductVolume = rootView.findViewById(R.id.frg_order_detail_product_volume);
            mTextViewPackageQty = rootView.findViewById(R.id.frg_order_detail_package_qty);
            mTextViewRecommendedPrice = rootView.findViewById(R.id.frg_order_detail_recommended_price);
            mTextViewQuantQty = rootView.findViewById(R.id.frg_order_detail_quant_qty);
            mTextViewLocalMix = rootView.findViewById(R.id.frg_order_detail_local_mix);
            mMixContainer = rootView.findViewById(R.id.frg_order_detail_local_mix_container);
            //estimate area
            mEstimateArea = rootView.findViewById(R.id.frg_order_detail_estimate_area);
            mCalcBtnEstimate = rootView.findViewById(R.id.frg_order_detail_estimate);
            mCalcBtnEstimate.setTittleGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mPrevEstimateArea = rootView.findViewById(R.id.frg_order_detail_previous_estimate_area);
            mTextViewPrevEstimate = rootView.findViewById(R.id.frg_order_detail_previous_estimate);
            //analogs
            mFullAnalogsListArea = rootView.findViewById(R.id.frg_order_detail_full_analogs_list_area);
            mPartialAnalogsListArea = rootView.findViewById(R.id.frg_order_detail_partial_analogs_list_area);
            mFullAnalogsContainer = rootView.findViewById(R.id.frg_order_detail_full_analogs_list);
            mPartialAnalogsContainer = rootView.findViewById(R.id.frg_order_detail_partial_analogs_list);

            mRecommendedDataArea = rootView.findViewById(R.id.frg_order_detail_order_recommended_data_area);
            mOTextView = rootView.findViewById(R.id.frg_order_detail_recommended_o_value);
            mSTextView = rootView.findViewById(R.id.frg_order_detail_recommended_s_value);
            mLTextView = rootView.findViewById(R.id.frg_order_detail_recommended_l_value);
            mLastUpdateDateTextView = rootView.findViewById(R.id.frg_order_detail_recommended_last_modified_date_value);
        }
    }

    private void initValues() {
        // Fills every area from mModel and from the current Order and preferences. It is called
        // both on first display and after each refresh, so every branch sets visibility in both
        // directions. The exception is the UPL and last-sold lists, which are filled once.
        if (mModel != null) {
            // information area
            mTextViewProductName.setText(mModel.mProductName);

            // In STOCK mode a numeric facing is formatted in the current consumer unit. The "-1"
            // marker and every other mode show the stored string as it is.
            if (((mDetailSetting & SETTINGS_SHOW_FACING) != 0)
                    && !mModel.mIsReturn
                    && Preferences.getObj().I_INSTALLED_COL_SHOW.get()) {
                String facing;
                if (mFacingCaptureMode == CaptureModeEnum.STOCK && !mModel.mFacing.equals("-1"))
                {
                    facing = FormatterUtility.updateFormat(mModel.mProductIsWeight, Double.valueOf(mModel.mFacing),
                            mModel.mBasicUnitQtyCurr,
                            mModel.mBasicUnitQtyCurr == 1,
                            Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get());
                }
                else
                {
                    facing = mModel.mFacing;
                }
                mFacingArea.update(facing);
            }
            else
            {
                mFacingArea.setVisibility(View.GONE);
            }

            Order order = Order.getOrder(mOrderNo);
            // Discount mode 2 means manual, as the inline note says. A negative mode turns
            // discounts off entirely in the check below.
            boolean discountUsageModeIsManual = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2; //2 - Manual
            //region Payform allowPredefinedDiscount
            Payform payform = order.getPayform();
            boolean allowPredefinedDiscount = payform.getAllowPredefinedDiscount();
            boolean isProductDiscount = payform.getIsProductDiscount();
            //endregion
            boolean isPriceEdited = DbOrderTotal.priceEditEnabled(order.getIsReturn());
            mUseQuants = order.useQuants();
            mHasBaseOrder = order.getBaseOrderNo() != null;

            // Discounts apply when the payform or manual mode allows them, the order is not a
            // return, price editing is off, and the mode is not negative. For example, mode 2 on a
            // normal order with price editing off enables them even if the payform allows neither
            // kind.
            mIsDiscountEnable = (allowPredefinedDiscount || isProductDiscount || discountUsageModeIsManual)
                    && !order.getIsReturn()
                    && !isPriceEdited
                    && Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() >= 0;

            mProductFullAnalogsList = DbAnalogs.getAnalogsList(mOrderNo, mModel.mProductId, mOutletId, 1);
            mProductPartialAnalogsList = DbAnalogs.getAnalogsList(mOrderNo, mModel.mProductId, mOutletId, 0);

            // Analog lists are shown only outside order-total mode and only when the list is
            // non-empty. The fill calls below repeat that check so hidden lists are never built.
            mFullAnalogsListArea.setVisibility(mProductFullAnalogsList.size() > 0 && (mDetailSetting & SETTINGS_ORDER_TOTAL) == 0 ? View.VISIBLE : View.GONE);
            mPartialAnalogsListArea.setVisibility(mProductPartialAnalogsList.size() > 0 && (mDetailSetting & SETTINGS_ORDER_TOTAL) == 0 ? View.VISIBLE : View.GONE);

            if (mProductFullAnalogsList.size() > 0 && mFullAnalogsListArea.getVisibility() == View.VISIBLE) {
                fillFullAnalogProductsList();
            }

            if (mProductPartialAnalogsList.size() > 0 && mPartialAnalogsListArea.getVisibility() == View.VISIBLE) {
                fillPartialAnalogProductList();
            }

            // Shows the ordered quantity formatted in the order line's consumer unit, followed by
            // that unit's name.
            fillProductQtyDetails(mOrderCalcBtn);

            // Bonus lines and read-only or non-editable documents cannot open the order keypad.
            // The click handler is still set each time, but a disabled button does not deliver
            // clicks.
            mOrderCalcBtn.setEnabled(isEditDocumentEnabled && !mReadOnlyMode && !mModel.mIsBonus);
            mOrderCalcBtn.resetSelection();
            mOrderCalcBtn.setOnClickListener(view -> showOrderEditCalc(mModel, view));

            // When a promo changes the discount, both values are shown: for example, a base
            // discount of 5 and a total of 7 display as "5 (7 Promo)". Otherwise only the discount
            // is shown.
            final String discount =
                    !StringUtils.isEmpty(mModel.mDiscountWithoutPromo) && !mModel.mDiscount.equals(mModel.mDiscountWithoutPromo)
                            ? String.format(Locale.US, "%s (%s Promo)", mModel.mDiscountWithoutPromo, mModel.mDiscount)
                            : mModel.mDiscount;

            mCalcBtnDiscount.setText(discount);
            // The discount is editable only in order-total mode, with the edit-discount bit set,
            // discount mode 0, and not read-only. In every other case the button is styled as
            // plain text.
            if (mReadOnlyMode
                    || (mDetailSetting & SETTINGS_ORDER_TOTAL) == 0
                    || Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() != 0
                    || (mDetailSetting & SETTINGS_ALLOW_EDIT_DISCOUNT) == 0) {
                mCalcBtnDiscount.applyTextViewAppearance();
            } else {
                mCalcBtnDiscount.setEnabled(true);
                mCalcBtnDiscount.resetSelection();
                mCalcBtnDiscount.setOnClickListener(v -> showDiscountCalc(v));
            }
            // The final enabled state depends only on document editability and the bonus flag, and
            // applies after either branch above.
            mCalcBtnDiscount.setEnabled(isEditDocumentEnabled && !mModel.mIsBonus);

            mTextViewOrderPrice.setText(mModel.mProductPrice);
            mTextViewOrderStock.setText(FormatterUtility.updateFormat(mModel.mProductIsWeight,
                    mModel.mProductStockValue,
                    mModel.mBasicUnitQtyCurr,
                    mModel.mBasicUnitQtyCurr == 1));
            // Returnable quantity is shown only for tare products in order-total mode. In
            // read-only mode the value is still shown, but no click listener is attached.
            if ((mDetailSetting & SETTINGS_ORDER_TOTAL) != 0
                    && mModel.mIsTare) {
                mReturnableArea.setVisibility(View.VISIBLE);
                mCalcButtonReturnable.setEnabled(isEditDocumentEnabled);
                mCalcButtonReturnable.setText(FormatterUtility.updateFormat(mModel.mProductIsWeight,
                        Double.valueOf(mModel.mReturnable),
                        mModel.mBasicUnitQtyCurr,
                        mModel.mBasicUnitQtyCurr == 1,
                        Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()));

                if(!mReadOnlyMode){
                    mReturnableArea.setOnClickListener(this);
                    mCalcButtonReturnable.setOnClickListener(this);
                }
            } else {
                mReturnableArea.setVisibility(View.GONE);
            }
            // English symbols force a dot as the decimal separator whatever the device locale. The
            // same variable is later reassigned to a two-decimal format for the recommended price.
            DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.ENGLISH));

            mTextViewProductCode.setText(mModel.mProductCode);
            mTextViewArticleCode.setText(mModel.mHLCode);
            if (Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0) {
                mTextViewLocalProductCodeContainer.setVisibility(View.VISIBLE);
                mTextViewLocalProductCode.setText(mModel.mLocalProductCode);
            } else {
                mTextViewLocalProductCodeContainer.setVisibility(View.GONE);
            }
            mTextViewBarcode.setText(mModel.mBarcode);
            mTextViewProductCategory.setText(mModel.mCategoryName);
            mTextViewProductGroup.setText(mModel.mGroupName);
            mTextViewProductType.setText(mModel.mTypeName);
            mTextViewProductWeight.setText(df.format(mModel.mUnitWeight) + getString(R.string.label_sale_plans_full_info_weight_unit));
            mTextViewProductVolume.setText(df.format(mModel.mProductVolume) + getString(R.string.label_volume_dal));
            mTextViewPLUCode.setText(mModel.mCodePLU);
            fillPackageQtyDetails(mTextViewPackageQty);
            df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            mTextViewRecommendedPrice.setText(df.format(mModel.mRecommendedProductPrice));
            mTextViewQuantQty.setText(mModel.mQuant);
            // The mix row is hidden when the content is empty. The HTML text is still set either
            // way.
            mMixContainer.setVisibility(!TextUtils.isEmpty(mModel.mMixContent) ? View.VISIBLE : View.GONE);
            mTextViewLocalMix.setText(Html.fromHtml(mModel.mMixContent));

            // The drawable is null when the product has no UPL highlight for this outlet's lists.
            // In that case the indicator is hidden and no UPL names are listed.
            Drawable drawable = UPL.getUPLProdsHilightPentagon(mProductId,
                    Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(),
                    mUplOLIdFilter);
            mImageViewUPL.setImageDrawable(drawable);
            mImageViewUPL.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
            // UPL and last-sold rows are appended only while the UPL list is empty, so later
            // refreshes do not add duplicates. When there is no UPL drawable, the UPL list stays
            // empty and the inner last-sold check is what prevents duplicates.
            if (mUplList.getChildCount() == 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (drawable != null) {
                    List<UplLastSoldDetails.UPLDescription> uplDescription = UplLastSoldDetails.getUplDescriptionList(mProductId, mOutletId, 1, false);
                    params.gravity = Gravity.CENTER_VERTICAL;

                    for (int index = 0; index < uplDescription.size(); index++) {
                        UplLastSoldDetails.UPLDescription uplList = uplDescription.get(index);
                        Drawable uplDrawable = LastSoldDrawable.uplDrawable(getContext(), R.drawable.icon_priority_lists, uplList.uplHighlightColor);
                        String uplName = uplList.uplName;
                        TextView uplListTextView =
                                LastSoldDrawable.uplLastSoldDetailsTextView(getContext(),
                                        params,
                                        uplName,
                                        uplDrawable);
                        mUplList.addView(uplListTextView);
                    }
                }

                // Each last-sold entry becomes a text row with a drawable built from its colour id
                // and its use-country-colour flag. Both lists share the same centred layout
                // params.
                if (mLastSoldList.getChildCount() == 0) {
                    List<UplLastSoldDetails.LastSoldModel> lastSoldDetails = UplLastSoldDetails.getLastSoldProductList(mProductId, mOutletId);
                    for (int g = 0; g < lastSoldDetails.size(); g++) {
                        UplLastSoldDetails.LastSoldModel lastSoldDetailsDescription = lastSoldDetails.get(g);
                        Drawable lastSoldProductDrawable =
                                LastSoldDrawable.lastSoldDrawable(getContext(),
                                        lastSoldDetailsDescription.mColorID,
                                        lastSoldDetailsDescription.mUseColorOfCountry);
                        TextView lastSoldTextView =
                                LastSoldDrawable.uplLastSoldDetailsTextView(getContext(),
                                        params,
                                        lastSoldDetailsDescription.mLastSoldTypeName,
                                        lastSoldProductDrawable);
                        mLastSoldList.addView(lastSoldTextView);
                    }
                }
            }

            // The combined container is hidden only when neither list has any rows.
            mUplContainer.setVisibility(mUplList.getChildCount() == 0
                    && mLastSoldList.getChildCount() == 0
                    ? View.GONE
                    : View.VISIBLE);

            // A null manufacture date clears the button. Otherwise the Julian day is turned back
            // into a date and shown with abbreviated weekday and month plus the year.
            if (mUseResidueLimit) {
                if (mModel.mManufactureDate == null) {
                    mButtonManufactureDate.setText("");
                } else {
                    final Date date = JulianDay.julianDayToDate(mModel.mManufactureDate);
                    mButtonManufactureDate.setText(DateUtils.formatDateTime(getActivity(), date.getTime(),
                            DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
                }
            }

            // The estimate area needs estimates enabled, previous-order display enabled, and a
            // non-return product. The previous-estimate row inside it also needs its own
            // preference.
            if (UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get() &&
                    !mModel.mIsReturn && Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()) {
                mEstimateArea.setVisibility(View.VISIBLE);

                String estimate = FormatterUtility.updateFormat(mModel.mProductIsWeight,
                        mModel.mEstimateQty,
                        mModel.mBasicUnitQtyCurr,
                        mModel.mBasicUnitQtyCurr == 1);

                mCalcBtnEstimate.setEnabled(isEditDocumentEnabled);
                mCalcBtnEstimate.setText(estimate);
                if (!mReadOnlyMode) {
                    mCalcBtnEstimate.setOnClickListener(v -> showEstimateCalc(v));
                }
                if (UserPrefs.getObj().SHOW_ESTIMATE_ORDER_CALC.get()) {
                    mPrevEstimateArea.setVisibility(View.VISIBLE);

                    String prevEstimate = FormatterUtility.updateFormat(mModel.mProductIsWeight,
                            Double.valueOf(ProductCache.getRecentEstimate(mModel.mProductId)),
                            mModel.mBasicUnitQtyCurr,
                            mModel.mBasicUnitQtyCurr == 1);

                    mTextViewPrevEstimate.setText(prevEstimate);
                } else {
                    mPrevEstimateArea.setVisibility(View.GONE);
                }
            } else {
                mEstimateArea.setVisibility(View.GONE);
                mPrevEstimateArea.setVisibility(View.GONE);
            }

            // The recommended-data area is shown only when OrderRecommendedParamHolder reports its
            // formula as active. The values are written either way.
            mRecommendedDataArea.setVisibility(OrderRecommendedParamHolder.isEcobaltFormula() ? View.VISIBLE : View.GONE);
            mOTextView.setText(Double.toString(mModel.mO));
            mSTextView.setText(Double.toString(mModel.mS));
            mLTextView.setText(Double.toString(mModel.mL));
            mLastUpdateDateTextView.setText(mModel.mLastUpdateDate);
        }
    }

    /**
     * Looks up the consumer units again for the product and takes the entry for the line's unit
     * id. The unit's basic quantity decides both the formatting and whether it counts as a
     * single-item unit.
     */
    private void fillProductQtyDetails(CalcButton calcButton) {
        LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnitInfoLinkedHashMap = DbConsumerUnits.getConsumerUnits(mModel.mProductId, false);
        calcButton.setText(FormatterUtility.updateFormat(mModel.mProductIsWeight, mModel.mOrderedQty,
                consumerUnitInfoLinkedHashMap.get(mModel.mConsumerUnitId).getBasicUnitQty(),
                consumerUnitInfoLinkedHashMap.get(mModel.mConsumerUnitId).getBasicUnitQty() == 1)
                + " " + consumerUnitInfoLinkedHashMap.get(mModel.mConsumerUnitId).getName());
    }


    /**
     * Lists every consumer unit as "name: basic quantity" on its own line, using HTML line breaks.
     * For example, two units give "pc: 1<br>box: 12", once the last break is dropped.
     */
    private void fillPackageQtyDetails(TextView textView) {
        LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnitInfoLinkedHashMap = DbConsumerUnits.getConsumerUnits(mModel.mProductId, false);
        String packageQty = "";
        for (Map.Entry<Integer, ConsumerUnitInfo> unitInfoEntry : consumerUnitInfoLinkedHashMap.entrySet()) {
            packageQty += unitInfoEntry.getValue().getName() + ": " + unitInfoEntry.getValue().getBasicUnitQty() + "<br>";
        }
        // drop the trailing "<br>"
        if (!TextUtils.isEmpty(packageQty))
            packageQty = packageQty.substring(0, packageQty.length() - 4);
        textView.setText(Html.fromHtml(packageQty));
    }

    /**
     * Builds one inflated row per promo entry into the promo container and sets the chevron from
     * the saved promo state. With no promos, the whole promo holder is hidden and the chevron gets
     * no listener.
     */
    private void initPromoInfoArea(View rootView) {
        if(rootView == null)
            return;
        mPromoInfoContainer = rootView.findViewById(R.id.frg_order_detail_promo_data_area);

        if(mPromoInfoList.size() > 0)
        {
            View chevron = rootView.findViewById(R.id.frg_order_detail_promo_chevron);
            chevron.setOnClickListener(this);
            chevron.setBackgroundResource(mDetailState.getPromoAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);
            mPromoInfoContainer.setVisibility(mDetailState.getPromoAreaVisible() ? View.VISIBLE : View.GONE);

            LayoutInflater inflater = LayoutInflater.from(requireContext());

            for (int index = 0; index < mPromoInfoList.size(); index++)
            {
                DbOrderPromo.PromoInfoModel promoInfoModel = mPromoInfoList.get(index);
                View promoDataRowView = inflater.inflate(R.layout.frg_order_detail_promo_info_row, mPromoInfoContainer, false);

                View promoTypeHolder = promoDataRowView.findViewById(R.id.frg_promo_type_holder);
                View topDividerView = promoDataRowView.findViewById(R.id.frg_promo_top_divider);
                TextView promoActivityNameView = promoDataRowView.findViewById(R.id.frg_promo_activity_name_value);
                TextView promoActivityPeriodView = promoDataRowView.findViewById(R.id.frg_promo_activity_period_value);
                TextView promoTypeView = promoDataRowView.findViewById(R.id.frg_promo_type_value);
                ExpandableWebView promoDescriptionView = promoDataRowView.findViewById(R.id.frg_promo_description);

                // The divider is hidden on the first row only, so dividers appear only between
                // rows. A promo without a type name hides its type line.
                topDividerView.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
                promoActivityNameView.setText(promoInfoModel.promoName);
                promoActivityPeriodView.setText(promoInfoModel.dateFrom + " \u2012 " + promoInfoModel.dateTo);
                if(TextUtils.isEmpty(promoInfoModel.promoTypeName))
                {
                    promoTypeHolder.setVisibility(View.GONE);
                }
                else
                {
                    promoTypeHolder.setVisibility(View.VISIBLE);
                    promoTypeView.setText(promoInfoModel.promoTypeName);
                }
                promoDescriptionView.setText(promoInfoModel.comment);

                mPromoInfoContainer.addView(promoDataRowView);
            }
        }
        else
        {
            rootView.findViewById(R.id.frg_order_detail_promo_holder).setVisibility(View.GONE);
        }
    }

    /**
     * Clears and rebuilds the full-analog rows on each call. Each quantity holder gets this
     * fragment as its listener and its list index as its tag, which onClick passes to
     * showOrderCalc.
     */
    private void fillFullAnalogProductsList() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mFullAnalogsContainer.removeAllViews();
        for (int index = 0; index < mProductFullAnalogsList.size(); index++)
        {
            AnalogModel analogModel = mProductFullAnalogsList.get(index);
            View analogView = inflater.inflate(R.layout.frg_order_detail_full_analogs_list_row, mFullAnalogsContainer, false);
            TextView fullAnalogNameView = analogView.findViewById(R.id.frg_order_detail_full_analog_name);
            TextView fullAnalogStockAndPriceView = analogView.findViewById(R.id.frg_order_detail_full_analog_stock_and_price);
            LinearLayout analogQtyHolder = analogView.findViewById(R.id.frg_order_detail_full_analog_qty_holder);
            TextView fullAnalogQtyView = analogView.findViewById(R.id.frg_order_detail_full_analog_qty_value);
            analogQtyHolder.setOnClickListener(this);
            analogQtyHolder.setTag(index);

            fullAnalogNameView.setText(analogModel.mProductAnalogName);
            // Stock is formatted in the analog's current consumer unit, then followed by the unit
            // short name and either the discounted or the plain price, depending on
            // mIsDiscountEnable.
            fullAnalogStockAndPriceView.setText(String.format("%s %s x %s",
                    FormatterUtility.updateFormat(analogModel.mProductAnalogIsWeight,
                            analogModel.mProductAnalogStock,
                            analogModel.mBasicUnitQtyCurr,
                            analogModel.mBasicUnitQtyCurr == 1,
                            Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()),
                    analogModel.mConsumerUnitShortName,
                    mIsDiscountEnable ? analogModel.mProductAnalogPriceDiscount : analogModel.mProductAnalogPrice));
            fullAnalogQtyView.setText(String.format("%s %s",
                    FormatterUtility.updateFormat(analogModel.mProductAnalogIsWeight,
                            analogModel.mAnalogQtyAsAnalog,
                            analogModel.mBasicUnitQtyCurr,
                            analogModel.mBasicUnitQtyCurr == 1,
                            Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()),
                    analogModel.mConsumerUnitShortName));

            mFullAnalogsContainer.addView(analogView);
        }
    }

    /**
     * Same row building as for full analogs, using the partial list, its own row layout and its
     * own holder id, so onClick can tell which list the tag indexes.
     */
    private void fillPartialAnalogProductList() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mPartialAnalogsContainer.removeAllViews();
        for (int index = 0; index < mProductPartialAnalogsList.size(); index++)
        {
            AnalogModel analogModel = mProductPartialAnalogsList.get(index);
            View analogView = inflater.inflate(R.layout.frg_order_detail_partial_analogs_list_row, mPartialAnalogsContainer, false);
            TextView partialAnalogNameView = analogView.findViewById(R.id.frg_order_detail_partial_analog_name);
            TextView partialAnalogStockAndPriceView = analogView.findViewById(R.id.frg_order_detail_partial_analog_stock_and_price);
            LinearLayout analogQtyHolder = analogView.findViewById(R.id.frg_order_detail_partial_analog_qty_holder);
            TextView partialAnalogQtyView = analogView.findViewById(R.id.frg_order_detail_partial_analog_qty_value);
            analogQtyHolder.setOnClickListener(this);
            analogQtyHolder.setTag(index);

            partialAnalogNameView.setText(analogModel.mProductAnalogName);
            partialAnalogStockAndPriceView.setText(String.format("%s %s x %s",
                    FormatterUtility.updateFormat(analogModel.mProductAnalogIsWeight,
                            analogModel.mProductAnalogStock,
                            analogModel.mBasicUnitQtyCurr,
                            analogModel.mBasicUnitQtyCurr == 1,
                            Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()),
                    analogModel.mConsumerUnitShortName,
                    mIsDiscountEnable ? analogModel.mProductAnalogPriceDiscount : analogModel.mProductAnalogPrice));
            partialAnalogQtyView.setText(String.format("%s %s",
                    FormatterUtility.updateFormat(analogModel.mProductAnalogIsWeight,
                            analogModel.mAnalogQtyAsAnalog,
                            analogModel.mBasicUnitQtyCurr,
                            analogModel.mBasicUnitQtyCurr == 1,
                            Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()),
                    analogModel.mConsumerUnitShortName));

            mPartialAnalogsContainer.addView(analogView);
        }
    }

    /**
     * Builds the card from a CustomerCardAdapter for this product, its distribution value and the
     * distribution mode, adding each adapter view as a row. Because of the flag it runs once, even
     * if later calls come after data changes.
     */
    private void initCustomerCard() {
        if (!mIsCustomerCardInit) {
            mIsCustomerCardInit = true;
            CustomerCardAdapter customerCardAdapter = new CustomerCardAdapter(getToolbarActivity(), mModel.mProductId, Double.valueOf(mModel.mDistribution), mDistributionModeId);
            // With no rows, the container is shown as laid out and nothing is removed. With rows,
            // any existing children are cleared before the adapter views are added.
            if (customerCardAdapter.getCount() < 1) {
                mCustomerCardContainer.setVisibility(View.VISIBLE);
                return;
            } else {
                mCustomerCardContainer.setVisibility(View.VISIBLE);
                mCustomerCardContainer.removeAllViews();
            }
            for (int index = 0; index < customerCardAdapter.getCount(); index++) {
                mCustomerCardContainer.addView((customerCardAdapter.getView(index, null, null)));
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private void showDatePickerDialog(Calendar calendar) {
        // One dialog instance is reused across openings and re-initialised each time with the
        // given day, with this fragment set again as its listener.
        if (mDatePickerDialog == null) {
            mDatePickerDialog = new DatePickerDialog();
        }
        mDatePickerDialog.initialize(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.setOnDateSetListener(this);
        mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * The only keypad the fragment shows at a time. Each show method dismisses it if showing and
     * replaces it with a new instance.
     */
    private NumPad mNumPad;

    /**
     * True from the keypad's create callback until its dismiss callback. Every show method returns
     * early while it is set, so a second tap cannot open another keypad during that time.
     */
    private boolean mNumPadLocked = false;

    /**
     * Shared by every keypad this fragment builds, so the lock follows whichever keypad is
     * current.
     */
    private NumPad.LifeCycleCallback mNumPadCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadLocked = false;
        }
    };

    //----------------------------------------------------------------------------------------------
    private boolean toggleVisibility(View clickedView, View changingView) {
        // Switches the area between visible and gone and sets the clicked chevron to match. It
        // returns the new visibility so that the caller can store it in mDetailState.
        if (changingView.getVisibility() == View.VISIBLE) {
            clickedView.setBackgroundResource(R.drawable._chevron_down);
            changingView.setVisibility(View.GONE);
            return false;
        } else {
            clickedView.setBackgroundResource(R.drawable._chevron_up);
            changingView.setVisibility(View.VISIBLE);
            return true;
        }
    }

    //----------------------------------------------------------------------------------------------
    //region Order
    private void showOrderEditCalc(final OrderProductModel mProductModel, final View calcButton) {
        // Opens the order-quantity keypad for the given model. In practice this is always mModel,
        // and the consumer-unit listener below changes that model's current unit ratio in place.
        if (mNumPadLocked) {
            return;
        }

        ((CalcButton) calcButton).setSelected();

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }

        // Input type 14 with functions enabled gives this keypad the recommended, last-quantity
        // and average buttons wired below. The other keypads here use type 2 without those extras.
        mNumPad = new NumPad.Builder().context(getContext()).inputType(14).functionsEnabledState(true)
                .title(mProductModel.mProductName).lifeCycleCallback(mNumPadCallback).build();

        // Consumer units are loaded once when the keypad opens. The unit listener looks up the
        // newly chosen unit's basic quantity in this map.
        final LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(mProductModel.mProductId);
        mNumPad.setInput(FormatterUtility.updateFormat(mProductModel.mProductIsWeight, mProductModel.mOrderedQty,
                mProductModel.mBasicUnitQtyCurr,
                mProductModel.mBasicUnitQtyCurr == 1));
        // The gamification notice is sent before setOrder, so it goes out even when setOrder
        // rejects the quantity for stock or analog minimums.
        mNumPad.setOnDoneListener(s -> {
            GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
            setOrder(mNumPad, s, mProductModel);
            ((CalcButton) calcButton).resetSelection();
        });

        // An empty recommendation from the engine is shown as "0", so the keypad input is never
        // left blank.
        mNumPad.setOnRecomendedListener(() -> {
            String recommendedQty = OrderRecommendedEngine.manualRecommendedQty(
                    mProductModel.mProductId,
                    mProductModel.mDistribution,
                    mProductModel.mFacing,
                    mProductModel.mBasicUnitQtyCurr != 1,
                    getActivity());
            mNumPad.setInput(TextUtils.isEmpty(recommendedQty) ? "0" : recommendedQty);
        });

        // Last and average quantities come from DBCalculator for this product and replace the
        // current input as plain double strings.
        mNumPad.setOnReminderListener(() -> mNumPad.setInput(
                Double.toString(DBCalculator.getLastQty(mProductModel.mProductId))));
        mNumPad.setOnAvgListener(() -> mNumPad.setInput(
                Double.toString(DBCalculator.getAverageQty(mProductModel.mProductId))));
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setDropdownItems(DbConsumerUnits.getConsumerUnits(mProductModel.mProductId), mProductModel.mConsumerUnitId);
        // Switching units re-expresses the current input: it is first converted to items using the
        // old ratio, then formatted with the chosen unit's basic quantity. The dot button is
        // allowed only for weight products or units with more than one item.
        mNumPad.setOnConsumerUnitListener((itemId) -> {
            double productBasicUnitQty = consumerUnits.get(itemId).getBasicUnitQty();
            double enteredValue = FormatterUtility.fromPackagesToItems(mNumPad.getInput(),
                    mProductModel.mBasicUnitQtyCurr,
                    mProductModel.mProductIsWeight);
            mNumPad.setInput(
                    FormatterUtility.updateFormat(mProductModel.mProductIsWeight,
                            enteredValue,
                            productBasicUnitQty,
                            productBasicUnitQty == 1));
            // The model keeps the new ratio so that setOrder and saveOrderQty interpret the typed
            // value in the chosen unit. refresh later replaces the model with a fresh copy from
            // the database.
            mProductModel.mBasicUnitQtyCurr = productBasicUnitQty;
            mNumPad.setDotButtonEnabled(mProductModel.mProductIsWeight || mProductModel.mBasicUnitQtyCurr != 1);
        });

        mNumPad.setDotButtonEnabled(mProductModel.mProductIsWeight || mProductModel.mBasicUnitQtyCurr != 1);
        mNumPad.showInParent(mRootContainer, calcButton);
    }
    //endregion

    //----------------------------------------------------------------------------------------------
    // region Analogs
    private void showOrderCalc(final int productId, final double available, final boolean isFull, final int position, final View calcButton) {
        // Edits how much of an analog is ordered as a substitute for the main product. productId
        // and available describe the main product, while position picks the analog from the full
        // or partial list.
        if (mNumPadLocked) {
            return;
        }

        // A separate order model is loaded for the analog. Its stock, ordered quantity and unit
        // ratio drive the stock check and the save, while the AnalogModel supplies the part
        // already ordered as an analog.
        final OrderProductModel mProductAnalogModel = isFull ? DbOrderDetail.getProduct(mProductFullAnalogsList.get(position).mProductAnalog_Id, mOrderNo, mVisitId)
                : DbOrderDetail.getProduct(mProductPartialAnalogsList.get(position).mProductAnalog_Id, mOrderNo, mVisitId);
        final AnalogModel mProductAnalog = isFull ? mProductFullAnalogsList.get(position) : mProductPartialAnalogsList.get(position);

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }

        mNumPad = new NumPad.Builder().context(getContext()).inputType(14)
                .lifeCycleCallback(mNumPadCallback)
                .title(mModel.mProductName).functionsEnabledState(true).build();

        mNumPad.setInput(FormatterUtility.updateFormat(mProductAnalog.mProductAnalogIsWeight,
                mProductAnalog.mAnalogQtyAsAnalog,
                mProductAnalog.mBasicUnitQtyCurr,
                mProductAnalog.mBasicUnitQtyCurr == 1));
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
        mNumPad.setOnRecomendedListener(() -> {
            String recommendedQty = OrderRecommendedEngine.manualRecommendedQty(
                    mProductAnalogModel.mProductId,
                    mProductAnalogModel.mDistribution,
                    mProductAnalogModel.mFacing,
                    mProductAnalogModel.mBasicUnitQtyCurr != 1,
                    getActivity());
            mNumPad.setInput(TextUtils.isEmpty(recommendedQty) ? "0" : recommendedQty);
        });
        mNumPad.setOnReminderListener(() -> mNumPad.setInput(
                Double.toString(DBCalculator.getLastQty(mProductAnalogModel.mProductId))));
        mNumPad.setOnAvgListener(() -> mNumPad.setInput(
                Double.toString(DBCalculator.getAverageQty(mProductAnalogModel.mProductId))));
        mNumPad.setOnDoneListener(s -> {
            // The stock check runs when there is a base order, or when the analog tracks stock and
            // negative stock is not allowed. The typed value is converted to items and optionally
            // rounded to quants before it is compared.
            if (mHasBaseOrder || mProductAnalogModel.mStockAccounting && !mProductAnalogModel.mStockNegative) {
                double preparedValue = FormatterUtility.fromPackagesToItems(s, mProductAnalogModel.mBasicUnitQtyCurr, mProductAnalogModel.mProductIsWeight);
                double preparedValueConsiderQuant = mUseQuants ? FormatterUtility.recalculateToQuant(preparedValue,
                        mProductAnalogModel.mQuantQty,
                        Preferences.getObj().I_QUANT_THRESHOLD.get()) : preparedValue;
                double preparedValueNoLessThanOne = FormatterUtility.truncateToMaxPossible(String.valueOf(preparedValueConsiderQuant), mProductAnalogModel.mProductIsWeight, 1, true);
                // For example, an analog with stock 5 and ordered 3 accepts up to 8. Entering 10
                // leaves −2, which closes the keypad and shows the stock alert without saving.
                if (mProductAnalogModel.mProductStockValue + mProductAnalogModel.mOrderedQty - preparedValueNoLessThanOne < 0) {
                    mNumPad.dismiss();
                    showAlertStock();
                    return;
                }
            }
            double saveValue = Double.valueOf(FormatterUtility.updateFormat(mProductAnalog.mProductAnalogIsWeight,
                    mProductAnalog.mAnalogQtyAsAnalog,
                    mProductAnalog.mBasicUnitQtyCurr,
                    mProductAnalog.mBasicUnitQtyCurr == 1));
            // Only the change in the analog share is applied to the analog's total order. For
            // example, with 10 ordered, 4 of them as analog, typing 6 saves 6 − 4 + 10 = 12.
            double value = Double.valueOf(s) - saveValue + mProductAnalogModel.mOrderedQty;
            if (DbOrderDetail.saveOrderQty(getContext(), mProductAnalogModel.mProductId, mOrderNo, mVisitId, String.valueOf(value),
                    mProductAnalogModel.mBasicUnitQtyCurr, mNumPad.getPopupSelItemId())) {
                GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
                // The analog link is recorded only after the quantity save succeeds. It stores the
                // typed share and the main product's available amount for this order.
                DbAnalogs.saveProductAnalog(mOrderNo, productId, mProductAnalogModel.mProductId, s, available);
                refresh();
            }
        });

        mNumPad.setDropdownItems(DbConsumerUnits.getConsumerUnits(mProductAnalogModel.mProductId), mProductAnalogModel.mConsumerUnitId);
        // Unlike the other keypads, this one is shown without an anchor view, and its title is the
        // main product's name, not the analog's.
        mNumPad.showInParent(mRootContainer);
    }

    /**
     * Edits the returnable quantity of a tare product, starting from the current value in the
     * line's unit. The line's unit ratio and unit id are passed to the save, and the view
     * refreshes only on success.
     */
    private void showReturnableCalc(final View calcButton) {
        if (mNumPadLocked) {
            return;
        }

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }

        mNumPad = new NumPad.Builder().context(getToolbarActivity()).inputType(2)
                .lifeCycleCallback(mNumPadCallback)
                .title(mModel.mProductName).build();

        mNumPad.setInput(FormatterUtility.updateFormat(mModel.mProductIsWeight,
                mModel.mReturnable,
                mModel.mBasicUnitQtyCurr,
                mModel.mBasicUnitQtyCurr == 1));
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
        mNumPad.setOnDoneListener(s -> {
            if (DbOrderDetail.saveOrderReturnQty(getToolbarActivity(), mModel, mOrderNo, s, mModel.mBasicUnitQtyCurr, mModel.mConsumerUnitId)) {
                GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
                refresh();
            }
        });
        mNumPad.showInParent(mRootContainer, calcButton);
    }

    /**
     * STOCK mode opens a numeric keypad, but only when the clicked view is a CalcButton. Presence
     * and absence modes toggle in place, and other modes are ignored.
     */
    private void facingClick(View calcButton, final OrderProductModel productModel) {
        switch (mFacingCaptureMode) {
            case STOCK:
                if (calcButton instanceof CalcButton) {
                    showFacingCalc(productModel, calcButton);
                }
                break;
            case PRESENCE:
            case ABSENCE:
                // The widget toggles from the current capture mode and returns its new state, whose
                // standard value is what gets stored.
                CaptureModeWidget item = calcButton.findViewById(R.id.item_frg_order_row_facing);
                WidgetStateEnum mode = item.toggle(mFacingCaptureMode);
                String facing = mode.getStandardValue();
                // The toggled value is written straight to distribution for this visit and
                // product, with no refresh, because the widget already shows its new state.
                DbDistribution.setFacing(mVisitId, Integer.toString(productModel.mProductId), facing, null);
                break;
        }
    }

    /**
     * Edits the facing count for this visit. The value typed in the current consumer unit is
     * converted to items before it is stored as a string.
     */
    private void showFacingCalc(final OrderProductModel productModel, final View calcButton) {
        if (mNumPadLocked) {
            return;
        }

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }

        ((CalcButton) calcButton).setSelected();
        mNumPad = new NumPad.Builder().context(getToolbarActivity()).inputType(2)
                .lifeCycleCallback(mNumPadCallback)
                .title(mModel.mProductName).build();

        // A missing facing or the "-1" marker opens the keypad at "0". Any other value is shown
        // formatted in the current unit.
        String existingFacing = productModel.mFacing == null ||
                productModel.mFacing.equals("-1") ? "0" : FormatterUtility.updateFormat(productModel.mProductIsWeight,
                Double.valueOf(productModel.mFacing),
                productModel.mBasicUnitQtyCurr,
                productModel.mBasicUnitQtyCurr == 1);
        mNumPad.setInput(existingFacing);
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setOnDoneListener(s -> {
            double preparedValue = FormatterUtility.fromPackagesToItems(s, productModel.mBasicUnitQtyCurr, productModel.mProductIsWeight);
            String facing = String.valueOf(preparedValue);
            DbDistribution.setFacing(mVisitId, Integer.toString(productModel.mProductId), facing, null);
            GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
            ((CalcButton) calcButton).resetSelection();
            refresh();
        });
        // The dot button depends on mModel, while the value is read from productModel. onClick
        // always passes mModel, so the two match.
        mNumPad.setDotButtonEnabled(mModel.mProductIsWeight || mModel.mBasicUnitQtyCurr != 1);
        mNumPad.showInParent(mRootContainer, calcButton);
    }

    /**
     * Opens a keypad that accepts negative values for the line discount. It starts from the
     * discount without promo whenever a promo changes it, so the user edits the base value, not
     * the promo total.
     */
    private void showDiscountCalc(final View v) {
        if (mNumPadLocked) {
            return;
        }

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }

        mNumPad = new NumPad.Builder().context(getToolbarActivity()).inputType(2).lifeCycleCallback(mNumPadCallback)
                .setCanBeNegative(true).title(mModel.mProductName).build();

        String productDiscount = !StringUtils.isEmpty(mModel.mDiscountWithoutPromo) && !mModel.mDiscount.equals(mModel.mDiscountWithoutPromo)
                ? mModel.mDiscountWithoutPromo
                : mModel.mDiscount;
        mNumPad.setInput(productDiscount);
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx4dot2NegFilter()});
        // The per-key filter limits what can be typed. The result filter, given "99.99" as its
        // bound, checks the finished value before the done handler receives it.
        mNumPad.setResultFilters(new InputFilter.ResultFilter[]{
                new InputFilter.Regx2dot2PosOr2dot2NegFilter("99.99")
        });
        mNumPad.setOnDoneListener(s -> {
            if (DbOrderDetail.saveOrderDiscount(getToolbarActivity(), mModel, mOrderNo, s)) {
                GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
                refresh();
            }
        });
        mNumPad.showInParent(mRootContainer, v);
    }

    /**
     * Edits the estimate quantity. The keypad starts from the text currently on the estimate
     * button, which is already formatted in the line's unit.
     */
    private void showEstimateCalc(final View calcButton) {
        if (mNumPadLocked) {
            return;
        }
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }

        mNumPad = new NumPad.Builder().context(getToolbarActivity()).inputType(2)
                .lifeCycleCallback(mNumPadCallback)
                .title(mModel.mProductName).build();

        mNumPad.setInput(mCalcBtnEstimate.getText().toString());
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setOnDoneListener(s -> {
            // The typed estimate is converted to items, rounded to quants when the order uses
            // them, passed through truncateToMaxPossible, and stored for the product through
            // DbEstimateOrder.
            double preparedValue = FormatterUtility.fromPackagesToItems(s,
                    mModel.mBasicUnitQtyCurr,
                    mModel.mProductIsWeight);
            double preparedValueConsiderQuant = mUseQuants ? FormatterUtility.recalculateToQuant(preparedValue,
                    mModel.mQuantQty,
                    Preferences.getObj().I_QUANT_THRESHOLD.get()) : preparedValue;
            double preparedValueNoLessThanOne = FormatterUtility.truncateToMaxPossible(String.valueOf(preparedValueConsiderQuant), mModel.mProductIsWeight, 1, true);
            final String mEstimate = String.valueOf(preparedValueNoLessThanOne);
            DbEstimateOrder.set(String.valueOf(mModel.mProductId), mEstimate);
            GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
            refresh();
        });
        mNumPad.setDotButtonEnabled(mModel.mProductIsWeight || mModel.mBasicUnitQtyCurr != 1);
        mNumPad.showInParent(mRootContainer, calcButton);
    }

    /**
     * Validates and saves the main product's new order quantity. The stock check runs when there
     * is a base order, or when stock is tracked, negative stock is not allowed, and the product
     * has no full analogs.
     */
    private void setOrder(final NumPad numPad, final String s, final OrderProductModel mProductModel) {
        if (mHasBaseOrder || mProductModel.mStockAccounting && !mProductModel.mStockNegative && mProductFullAnalogsList.size() <= 0) {
            double preparedValue = FormatterUtility.fromPackagesToItems(s,
                    mProductModel.mBasicUnitQtyCurr,
                    mProductModel.mProductIsWeight);
            double preparedValueConsiderQuant = mUseQuants ? FormatterUtility.recalculateToQuant(preparedValue,
                    mProductModel.mQuantQty,
                    Preferences.getObj().I_QUANT_THRESHOLD.get()) : preparedValue;
            double preparedValueNoLessThanOne = FormatterUtility.truncateToMaxPossible(String.valueOf(preparedValueConsiderQuant), mProductModel.mProductIsWeight, 1, true);
            double availableProductsInMainProduct = mProductModel.mProductStockValue + mProductModel.mOrderedQty - preparedValueNoLessThanOne;
            // For example, with stock 5 and 3 already ordered, a new quantity of 10 leaves −2. The
            // order is then refused unless the product is a return line and there is no base
            // order.
            if (availableProductsInMainProduct < 0 && (mHasBaseOrder || !mModel.mIsReturn)) {
                numPad.dismiss();
                showAlertStock();
                return;
            }
        }
        // The quantity already ordered through analogs for this product is a floor. The raw typed
        // value must be at least that amount, or a warning shows the minimum and nothing is saved.
        double minAvailableValue = DbAnalogs.getProductAnalogOrderedQty(mOrderNo, mProductModel.mProductId);
        if (Double.valueOf(s) >= minAvailableValue) {
            if (DbOrderDetail.saveOrderQty(getContext(), mProductModel.mProductId, mOrderNo, mVisitId, s,
                    mProductModel.mBasicUnitQtyCurr, numPad.getPopupSelItemId()))
                refresh();
        } else {
            showMinOrderAnalog(minAvailableValue);
        }
    }

    /**
     * A plain informational dialog. Callers dismiss the keypad before showing it, and nothing is
     * saved.
     */
    private void showAlertStock() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.label_order_stock_overload_alert)
                .setMessage(R.string.label_order_stock_overload_alert_description)
                .setPositiveButton(R.string.button_ok, null).show();
    }

    /**
     * Puts the minimum analog quantity into the localised message with English number formatting,
     * so the decimal point is a dot in any locale.
     */
    private void showMinOrderAnalog(double minAvailableOrderedQty) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.label_warning_title)
                .setMessage(String.format(Locale.ENGLISH,
                        getString(R.string.label_product_analog_min_qty),
                        String.valueOf(minAvailableOrderedQty)))
                .setPositiveButton(R.string.button_ok, null).show();
    }
    //endregion
}
