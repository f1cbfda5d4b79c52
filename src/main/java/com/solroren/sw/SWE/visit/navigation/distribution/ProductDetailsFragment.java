/*
 * Shows one product's details inside a visit's distribution step: its attributes, package
 * composition, UPL markers, manufacture date, out-of-stock reason and an estimate quantity.
 * getInstance and init set the product, visit, outlet and supervisor flag. onCreate restores those
 * from saved state when there is any and loads an OrderProductModel from DbOrderDetail.
 * onCreateView then binds the views in initDataViews and fills them in initValues. Setting or
 * clearing the date and confirming the estimate write to the database and call refresh, which
 * reloads the model and reruns initValues; a visit id equal to FAKE_VISIT_ID hides every
 * visit-bound area.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.distribution.DistributionReasonOOSAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is itself the click listener for its buttons and the date-set listener for its
 * picker, so onClick and onDateSet receive all those events directly.
 */
public class ProductDetailsFragment extends ToolbarFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener
{
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; they let the fields
     * set by init survive recreation of the fragment.
     */
    public static final String ARG_PRODUCT_ID = "ARG_PRODUCT_ID";
    public static final String ARG_VISIT_ID = "ARG_VISIT_ID";
    public static final String ARG_STATE = "ARG_STATE";
    public static final String ARG_OUTLET_ID = "ARG_OUTLET_ID";
    public static final String ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION = "ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION";
    public static final String ARG_FACING_MODE_ID = "ARG_FACING_MODE_ID";

    /**
     * Sentinel visit id. When mVisitId equals it, the manufacture date, PLU code, out-of-stock
     * reason and estimate areas are all kept hidden.
     */
    public static final long FAKE_VISIT_ID = -1;
    public static final String DIALOG_TAG_DATE_PICKER = "dialog_tag_date_picker";
    /**
     * Compared with what DbDistribution.getDistribution returns for this visit and product, and
     * the reason spinner shows only on a match. ABSENT.equals(null) is false, so a missing
     * distribution row simply hides the reason.
     */
    private static final Integer ABSENT = 2;

    private View mInfoDataArea;
    private View mDetailsContainer;
    private View mEmptyView;
    private ImageView mImageViewUPL;
    private LinearLayout mUplList;
    private LinearLayout mUplContainer;
    private TextView mTextViewProductName;
    private LinearLayout mOppositeProductNameLayout;
    private TextView mOppositeProductNameLabel;
    private TextView mOppositeProductNameValue;
    private TextView mTextViewProductCode;
    private TextView mTextViewBarcode;
    private TextView mTextViewProductCategory;
    private TextView mTextViewProductGroup;
    private TextView mTextViewProductType;
    private TextView mTextViewProductWeight;
    private TextView mTextViewProductVolume;
    private TextView mTextViewPLUCode;
    private TextView mTextViewPackageQty;
    private TextView mTextViewRecommendedPrice;
    private TextView mTextViewQuantQty;
    private TextView mTextViewLocalMix;
    private Button mButtonContent;
    private LinearLayout mRootContainer;
    private Button mButtonManufactureDate;
    private View mEstimateArea;
    private CalcButton mCalcButtonEstimate;
    private TextView mTextViewPrevEstimate;
    private View mPrevEstimateArea;
    private Spinner mOutOfStockReasonSpinner;
    /**
     * Reason id last read from DbDistribution or picked in the spinner; it stays null while no
     * reason is stored.
     */
    Integer mOutOfStockReason;

    int mProductId;
    long mVisitId;
    private long mOutletId;
    private boolean mStartedFromSupervisorsDistribution;
    /**
     * Read once in onCreate. Together with a real visit id it decides whether the manufacture-date
     * button is bound at all.
     */
    private boolean mUseResidueLimit;
    private OrderProductModel mModel;
    private DatePickerDialog mDatePickerDialog;
    private NumPad mNumPad;
    /**
     * Remembers whether the information area is expanded. It is parcelled under ARG_STATE so the
     * chevron and the area keep that state across recreation.
     */
    private DetailState mDetailState = new DetailState();
    /**
     * Ids from DbUPLOutletMap for this outlet, handed to UPL.getUPLProdsHilightPentagon to decide
     * whether and how the UPL indicator is drawn.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    /**
     * True while a num pad opened by showEstimateCalc is on screen; it is set and cleared by the
     * lifecycle callback below, so repeated taps cannot stack a second pad.
     */
    private boolean mNumPadLocked = false;

    private NumPad.LifeCycleCallback mNumPadCallback = new NumPad.LifeCycleCallback()
    {
        @Override
        public void onCreate()
        {
            mNumPadLocked = true;
        }

        @Override
        public void onDismiss()
        {
            mNumPadLocked = false;
        }
    };

    public static ProductDetailsFragment getInstance(int productId, long aVisitId, long outletId, boolean startedFromSupervisorsDistribution)
    {
        ProductDetailsFragment frg = new ProductDetailsFragment();
        frg.init(productId, aVisitId, outletId, startedFromSupervisorsDistribution);
        return frg;
    }

    /**
     * Stores the arguments in plain fields rather than in an arguments Bundle, so they outlive
     * recreation only through onSaveInstanceState.
     */
    public void init(int productId, long aVisitId, long outletId, boolean startedFromSupervisorsDistribution)
    {
        this.mProductId = productId;
        this.mVisitId = aVisitId;
        this.mOutletId = outletId;
        this.mStartedFromSupervisorsDistribution = startedFromSupervisorsDistribution;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mUseResidueLimit = UserPrefs.getObj().USE_RESIDUE_LIMIT.get();
        mShowCommonMenuToolbar = false;
        // A non-null bundle means recreation, so the saved ids, flag and DetailState replace
        // whatever init set (a fresh instance from the system has none).
        if (savedInstanceState != null)
        {
            mProductId = savedInstanceState.getInt(ARG_PRODUCT_ID);
            mVisitId = savedInstanceState.getLong(ARG_VISIT_ID);
            mOutletId = savedInstanceState.getLong(ARG_OUTLET_ID);
            mDetailState = savedInstanceState.getParcelable(ARG_STATE);
            mStartedFromSupervisorsDistribution = savedInstanceState.getBoolean(ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION);
        }
        // The filter must be filled before initValues calls UPL.getUPLProdsHilightPentagon, and it
        // depends on mOutletId being restored first.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        // Supervisor mode uses its own query; refresh repeats this same choice, so both places
        // must change together. A null result makes initValues show the empty view.
        mModel = mStartedFromSupervisorsDistribution ?
                DbOrderDetail.getProductFromDistributionSupervisor(mProductId, -1L, mVisitId, mStartedFromSupervisorsDistribution) :
                DbOrderDetail.getProduct(mProductId, -1L, mVisitId);
        Logger.log(Event.DistributionDetails, Activity.Create);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.DistributionDetails, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.label_order_destribution_detail_title);
        View view = inflater.inflate(R.layout.frg_distribution_datail, null);
        mInfoDataArea = view.findViewById(R.id.frg_distribution_detail_information_data_area);
        mImageViewUPL = (ImageView) view.findViewById(R.id.frg_distribution_detail_upl_indicator);
        mUplList = (LinearLayout) view.findViewById(R.id.frg_distribution_detail_upl_list);
        mUplContainer = (LinearLayout) view.findViewById(R.id.frg_distribution_detail_upl_container);
        // When this is false, mButtonManufactureDate is never assigned. initValues tests the same
        // condition before using it, so the two checks must stay identical.
        if (mUseResidueLimit && mVisitId != FAKE_VISIT_ID)
        {
            mButtonManufactureDate = (Button) view.findViewById(R.id.frg_distribution_detail_manufacture_date);
            mButtonManufactureDate.setOnClickListener(this);
            View clearManufactureDateView = view.findViewById(R.id.frg_distribution_detail_manufacture_date_clear);
            clearManufactureDateView.setOnClickListener(this);
        }
        else
        {
            LinearLayout mLinearLayoutManufactureDateContainer = (LinearLayout) view.findViewById(R.id.frg_distribution_detail_manufacture_date_container);
            mLinearLayoutManufactureDateContainer.setVisibility(View.GONE);
        }
        View anchor = view.findViewById(R.id.frg_distribution_detail_information_chevron);
        anchor.setOnClickListener(this);
        // The chevron and the information area are both set from mDetailState, so a restored
        // fragment opens with the area as the user left it.
        anchor.setBackgroundResource(mDetailState.getInformationAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);
        mInfoDataArea.setVisibility(mDetailState.getInformationAreaVisible() ? View.VISIBLE : View.GONE);
        // initDataViews must run before initValues, because initValues writes into the views it
        // looks up.
        initDataViews(view);
        initValues();
        container.addView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        DatePickerDialog frg;
        // A date picker found under the tag, for example one the fragment manager restored after
        // recreation, is pointed at this instance again so its date still reaches onDateSet.
        frg = (DatePickerDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (frg != null)
            frg.setOnDateSetListener(this);
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_order_destribution_detail_title;
    }

    private void fillPackageQtyDetails(TextView mTextViewPackageQty)
    {
        // Builds one "name: qty" row per consumer unit joined with <br>. For example, units Box 12
        // and Pack 6 give "Box: 12<br>Pack: 6<br>" before trimming.
        Map<Integer, ConsumerUnitInfo> unitsInfo = DbConsumerUnits.getConsumerUnits(mModel.mProductId, false);
        String packageQtyDetails = "";

        for (Map.Entry<Integer, ConsumerUnitInfo> entry: unitsInfo.entrySet())
        {
            String packageQtyRow = entry.getValue().getName() + ": " + entry.getValue().getBasicUnitQty();
            packageQtyDetails += packageQtyRow + "<br>";
        }
        // Drops the trailing four-character "<br>", so the example becomes "Box: 12<br>Pack: 6".
        // An empty map leaves the empty string as is.
        packageQtyDetails = packageQtyDetails.length() > 0 ? packageQtyDetails.substring(0, packageQtyDetails.length() - 4) : packageQtyDetails;
        mTextViewPackageQty.setText(Html.fromHtml(packageQtyDetails));
    }

    private void initDataViews(View view)
    {
        if (view != null)
        {
            mTextViewProductName = (TextView) view.findViewById(R.id.frg_distribution_detail_product_name);
            mOppositeProductNameLayout = (LinearLayout) view.findViewById(R.id.frg_distribution_full_or_short_product_name_layout);
            mOppositeProductNameLabel = (TextView) view.findViewById(R.id.frg_distribution_full_or_short_product_name_label);
            mOppositeProductNameValue = (TextView) view.findViewById(R.id.frg_distribution_full_or_short_product_name_value);
            mTextViewProductCode = (TextView) view.findViewById(R.id.frg_distribution_detail_product_code);
            mTextViewBarcode = (TextView) view.findViewById(R.id.frg_distribution_detail_barcode);
            mTextViewProductCategory = (TextView) view.findViewById(R.id.frg_distribution_detail_product_category);
            mTextViewProductGroup = (TextView) view.findViewById(R.id.frg_distribution_detail_product_group);
            mTextViewProductType = (TextView) view.findViewById(R.id.frg_distribution_detail_product_type);
            mTextViewProductWeight = (TextView) view.findViewById(R.id.frg_distribution_detail_product_weight);
            mTextViewProductVolume = (TextView) view.findViewById(R.id.frg_distribution_detail_product_volume);
            mTextViewPackageQty = (TextView) view.findViewById(R.id.frg_distribution_detail_package_qty);
            mTextViewRecommendedPrice = (TextView) view.findViewById(R.id.frg_distribution_detail_recommended_price);
            mTextViewQuantQty = (TextView) view.findViewById(R.id.frg_distribution_detail_quant_qty);
            mTextViewLocalMix = (TextView) view.findViewById(R.id.frg_distribution_detail_local_mix);
            mTextViewPLUCode = (TextView) view.findViewById(R.id.frg_order_detail_product_plu_code);
            View pluCodeContainer = view.findViewById(R.id.frg_order_detail_product_plu_code_container);
            // The PLU row needs both the B_SHOW_PRODUCT_CODE_PLU preference and a real visit.
            pluCodeContainer.setVisibility(UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get() && mVisitId != FAKE_VISIT_ID ? View.VISIBLE : View.GONE);
            mEmptyView = view.findViewById(R.id.frg_distribution_detail_empty);
            mDetailsContainer = view.findViewById(R.id.frg_distribution_detail_data);
            mButtonContent = (Button) view.findViewById(R.id.btn_visit_details_copy);
            mEstimateArea = view.findViewById(R.id.frg_distribution_detail_estimate_area);
            mCalcButtonEstimate = (CalcButton) view.findViewById(R.id.frg_distribution_detail_estimate);


            mOutOfStockReasonSpinner = (Spinner) view.findViewById(R.id.frg_distribution_detail_reason_oos);
            // The reason is offered only for a real visit whose stored distribution equals ABSENT,
            // and only when the REASON_OOS preference is on. The order lets the fake-visit case
            // skip the database query.
            boolean needToDisplayOOS = mVisitId != FAKE_VISIT_ID
                            && ABSENT.equals(DbDistribution.getDistribution(mVisitId, mProductId))
                            && UserPrefs.getObj().REASON_OOS.get();

            LinearLayout mOutOfStockContainer = (LinearLayout) view.findViewById(R.id.frg_distribution_detail_reason_oos_container);
            TextView mTextViewOOSLabel = (TextView) view.findViewById(R.id.frg_distribution_detail_reason_oos_label);
            mTextViewOOSLabel.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_full_info_reason_oos,
                    SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
            mOutOfStockContainer.setVisibility(needToDisplayOOS ? View.VISIBLE : View.GONE);
            // The spinner is bound only when its container is visible, so a hidden reason never
            // triggers queries or database writes.
            initOutOfStockReasonSpinner(mOutOfStockContainer.getVisibility() == View.VISIBLE);

            //increase touch area
            mCalcButtonEstimate.post(() ->
            {
                // Runs after layout, once the parent has real bounds, so the touch delegate can
                // extend the estimate button's touch area over its parent.
                View mapSalesBasketParent = (View) mCalcButtonEstimate.getParent();
                TouchDelegateComposite touchDelegateSB = new TouchDelegateComposite(mapSalesBasketParent);
                touchDelegateSB.setTouchDelegate(mCalcButtonEstimate, mapSalesBasketParent);
                mapSalesBasketParent.setTouchDelegate(touchDelegateSB);
            });

            mPrevEstimateArea = view.findViewById(R.id.frg_distribution_detail_previous_estimate_area);
            mTextViewPrevEstimate = (TextView) view.findViewById(R.id.frg_distribution_detail_previous_estimate);
        }
    }

    private void initOutOfStockReasonSpinner(boolean isNeedToSetTitle)
    {
        // When the container is hidden, the spinner keeps no adapter and no listener, and
        // mOutOfStockReason is left unread.
        if (!isNeedToSetTitle)
            return;

        // The listener is removed before the adapter and selection change, so these programmatic
        // updates are not taken for a user choice.
        mOutOfStockReasonSpinner.setOnItemSelectedListener(null);
        // The list of reasons comes from the supervisor package's DbDistribution. The stored
        // reason is read and written through the visit DbDistribution imported above.
        final DistributionReasonOOSAdapter adapter = new DistributionReasonOOSAdapter(getContext(), com.solroren.sw.supervisor.distribution.db.DbDistribution.getReasonsOOS());
        mOutOfStockReasonSpinner.setAdapter(adapter);

        mOutOfStockReason = DbDistribution.getOOSReasonByDistribution(mVisitId, mProductId);
        if (mOutOfStockReason != null)
        {
            // Preselects the stored reason. With none stored, the spinner shows the adapter's
            // default position.
            mOutOfStockReasonSpinner.setSelection(adapter.getItemPosition(mOutOfStockReason));
        }

        // The listener is attached in a posted runnable so the selection callback the spinner
        // raises for the initial selection does not reach it and overwrite the stored reason.
        mOutOfStockReasonSpinner.post(() ->
        {
            mOutOfStockReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Each user pick is written at once through setOOSReason. Nothing is
                    // refreshed, because no other view on this screen depends on it.
                    mOutOfStockReason = ((DistributionReasonOOSAdapter.ReasonModel) adapter.getItem(position)).mReasonId;
                    DbDistribution.setOOSReason(mVisitId, mProductId, mOutOfStockReason);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        });
    }

    public void initValues()
    {
        // With no model, only the empty view is visible and none of the detail views are touched.
        if (mModel != null)
        {
            mDetailsContainer.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            if (mStartedFromSupervisorsDistribution)
            {
                // In supervisor mode the label names the short form when
                // SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION is on and the full form otherwise, next to
                // mOppositeProductName.
                mOppositeProductNameLayout.setVisibility(View.VISIBLE);
                mOppositeProductNameLabel.setText(
                        UserPrefs.getObj().SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION.get() ? R.string.label_order_detail_short_product_name : R.string.label_order_detail_full_product_name
                );
                mOppositeProductNameValue.setText(mModel.mOppositeProductName);
            }
            mTextViewProductName.setText(mModel.mProductName);
            // English symbols force a dot as decimal separator regardless of device locale, with
            // three fixed decimals; a weight of 0.5 shows as "0.500" followed by the unit string.
            DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.ENGLISH));
            mTextViewProductCode.setText(mModel.mProductCode);
            mTextViewBarcode.setText(mModel.mBarcode);
            mTextViewProductCategory.setText(mModel.mCategoryName);
            mTextViewProductGroup.setText(mModel.mGroupName);
            mTextViewProductType.setText(mModel.mTypeName);
            mTextViewProductWeight.setText(df.format(mModel.mUnitWeight) + getString(R.string.label_sale_plans_full_info_weight_unit));
            mTextViewProductVolume.setText(df.format(mModel.mProductVolume) + getString(R.string.label_volume_dal));
            mTextViewPLUCode.setText(mModel.mCodePLU);

            fillPackageQtyDetails(mTextViewPackageQty);

            // Price uses two fixed decimals, for example 12.5 becomes "12.50".
            DecimalFormat recommendedPriceFormatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            mTextViewRecommendedPrice.setText(recommendedPriceFormatter.format(mModel.mRecommendedProductPrice));
            mTextViewQuantQty.setText(mModel.mQuant);
            mTextViewLocalMix.setText(Html.fromHtml(mModel.mMixContent));
            mButtonContent.setOnClickListener(this);
            boolean isHighlightUpl = Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get();
            // A null drawable means no UPL marking for this product and filter. The indicator is
            // then hidden and the list below is skipped.
            Drawable hightlightUpl = UPL.getUPLProdsHilightPentagon(mProductId, isHighlightUpl, mUplOLIdFilter);
            mImageViewUPL.setImageDrawable(hightlightUpl);
            mImageViewUPL.setVisibility(hightlightUpl == null ?
                    View.GONE :
                    View.VISIBLE
            );

            // Cleared on every call because refresh reruns initValues; without this, UPL rows
            // would be added again each time.
            mUplList.removeAllViews();
            if (hightlightUpl != null)
            {
                List<UplLastSoldDetails.UPLDescription> items = UplLastSoldDetails.getUplDescriptionList(mProductId, mOutletId,
                        1, false);
                LinearLayout.LayoutParams descrTxtViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                descrTxtViewParams.gravity = Gravity.CENTER_VERTICAL;

                // Each UPL description becomes a text row with the priority-list icon tinted by
                // that UPL's highlight colour.
                for (int i = 0; i < items.size(); i++)
                {
                    UplLastSoldDetails.UPLDescription descrItem = items.get(i);
                    mUplList.addView(uplLastSoldDetailsTextView(descrTxtViewParams, descrItem.uplName, R.drawable.icon_priority_lists, descrItem.uplHighlightColor));
                }
            }
            // The whole UPL block hides when no row was added, including when the indicator is
            // shown but the description list is empty.
            mUplContainer.setVisibility(mUplList.getChildCount() == 0 ?
                    View.GONE :
                    View.VISIBLE
            );
            if (mUseResidueLimit && mVisitId != FAKE_VISIT_ID)
            {
                // A null date shows as an empty button. Otherwise the stored Julian day is turned
                // into a Date and shown with abbreviated weekday and month and with the year.
                if (mModel.mManufactureDate == null)
                {
                    mButtonManufactureDate.setText("");
                }
                else
                {
                    Date d = JulianDay.julianDayToDate(mModel.mManufactureDate);
                    mButtonManufactureDate.setText(DateUtils.formatDateTime(getActivity(), d.getTime(),
                                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
                }
            }
            mButtonContent.setVisibility(mModel.mHasContent ? View.VISIBLE : View.GONE);

            // The estimate needs a real visit plus the ENABLE_ESTIMATE_ORDER and
            // B_SHOW_PREVIOUS_ORDER preferences; the else branch hides both estimate areas.
            if (mVisitId != FAKE_VISIT_ID && UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get() && Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get())
            {
                mEstimateArea.setVisibility(View.VISIBLE);
                // The last argument is true whenever the product's current basic unit quantity is
                // not exactly 1.0. The same flag goes to truncateToMaxPossible when the value is
                // saved, so display and input agree.
                String format = FormatterUtility.updateFormat(mModel.mProductIsWeight, mModel.mEstimateQty, mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr != 1.0);
                mCalcButtonEstimate.setText(format);
                mCalcButtonEstimate.setOnClickListener(this::showEstimateCalc);
                // The previous-estimate row shows only with SHOW_ESTIMATE_ORDER_CALC. Its value
                // comes from ProductCache as a string, is parsed to a double, then formatted like
                // the current estimate.
                if(UserPrefs.getObj().SHOW_ESTIMATE_ORDER_CALC.get())
                {
                    mPrevEstimateArea.setVisibility(View.VISIBLE);
                    String prevFormat = FormatterUtility.updateFormat(mModel.mProductIsWeight, Double.parseDouble(ProductCache.getRecentEstimate(mModel.mProductId)), mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr != 1.0);
                    mTextViewPrevEstimate.setText(prevFormat);
                }
            }
            else
            {
                mEstimateArea.setVisibility(View.GONE);
                mPrevEstimateArea.setVisibility(View.GONE);
            }
        }
        else
        {
            mDetailsContainer.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams descrTxtViewParams, String descrTxt, int drawableId, int itemHighlightColor)
    {
        TextView descrTxtView = new TextView(getContext());
        descrTxtView.setLayoutParams(descrTxtViewParams);
        descrTxtView.setText(descrTxt);

        // mutate() gives this icon its own state, so the colour filter does not tint other uses of
        // the same drawable resource.
        Drawable iconDrawable = getResources().getDrawable(drawableId);
        if (iconDrawable != null)
        {
            // MULTIPLY blends the highlight colour into the icon pixels, so each UPL row shows its
            // own colour.
            iconDrawable.mutate().setColorFilter(itemHighlightColor, PorterDuff.Mode.MULTIPLY);
        }
        descrTxtView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        descrTxtView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        return descrTxtView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves exactly the values onCreate restores: ids, outlet, supervisor flag and the
        // DetailState parcel.
        outState.putInt(ARG_PRODUCT_ID, mProductId);
        outState.putLong(ARG_VISIT_ID, mVisitId);
        outState.putLong(ARG_OUTLET_ID, mOutletId);
        outState.putParcelable(ARG_STATE, mDetailState);
        outState.putBoolean(ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION, mStartedFromSupervisorsDistribution);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Information area
            case R.id.frg_distribution_detail_information_chevron:
                // toggleVisibility returns the new visible state, which is stored so it can be
                // saved and restored.
                boolean isVisible = toggleVisibility(view, mInfoDataArea);
                mDetailState.setInformationAreaVisible(isVisible);
                break;
            case R.id.btn_visit_details_copy:
                openContent();
                break;
            case R.id.frg_distribution_detail_manufacture_date:
                showDatePickerDialog(Calendar.getInstance());
                break;
            case R.id.frg_distribution_detail_manufacture_date_clear:
                // Removes the stored date and reloads the model, so the button text goes back to
                // empty.
                DBProductsOrdered.removeManufactureDate(mVisitId, Integer.toString(mProductId));
                refresh();
                break;
            default:
                break;
        }
    }

    private void openContent()
    {
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        // The product id is sent as a string, with the products content type, so ContentActivity
        // can find this product's content.
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", Integer.toString(mProductId));
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.Products.getValue());
        startActivity(intent);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
    {
        Calendar cal = Calendar.getInstance();
        // Hour, minute and second are set to zero so only the chosen day matters. The month is in
        // Calendar's form, since showDatePickerDialog seeds the dialog from Calendar.MONTH.
        cal.set(year, month, day, 0, 0, 0);
        // Stored as a Julian day, the same form initValues converts back with julianDayToDate.
        DBProductsOrdered.saveManufactureDate(mVisitId, Integer.toString(mProductId), JulianDay.dateToJulianDay(cal));
        refresh();
    }

    private void refresh()
    {
        // Reloads the model with the same supervisor or regular query as onCreate, then redraws
        // every view from it.
        mModel = mStartedFromSupervisorsDistribution ?
                DbOrderDetail.getProductFromDistributionSupervisor(mProductId, -1L, mVisitId, mStartedFromSupervisorsDistribution) :
                DbOrderDetail.getProduct(mProductId, -1L, mVisitId);
        initValues();
    }

    private void showDatePickerDialog(Calendar calendar)
    {
        // The dialog object is reused once created. It is opened on today's date each time, not on
        // the stored manufacture date.
        if (mDatePickerDialog == null)
            mDatePickerDialog = new DatePickerDialog();
        mDatePickerDialog.initialize(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.setOnDateSetListener(this);
        mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    private boolean toggleVisibility(View triggerView, View areaToToggle)
    {
        // The chevron points down when the area is collapsed and up when it is expanded, matching
        // the initial setup in onCreateView.
        if (areaToToggle.getVisibility() == View.VISIBLE)
        {
            triggerView.setBackgroundResource(R.drawable._chevron_down);
            areaToToggle.setVisibility(View.GONE);
            return false;
        }
        else
        {
            triggerView.setBackgroundResource(R.drawable._chevron_up);
            areaToToggle.setVisibility(View.VISIBLE);
            return true;
        }
    }

    private void showEstimateCalc(View owner)
    {
        // Ignores taps while a pad is already open; mNumPadCallback clears the lock on dismiss.
        if (mNumPadLocked) return;

        mNumPad = new NumPad.Builder()
                .context(getToolbarActivity())
                .inputType(2)
                .title(mModel.mProductName)
                .lifeCycleCallback(mNumPadCallback)
                .build();

        // The pad starts with the button's current formatted text, so editing continues from the
        // shown estimate.
        mNumPad.setInput(mCalcButtonEstimate.getText().toString());
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setOnDoneListener(s ->
        {
            // The typed text is limited by truncateToMaxPossible, saved for the product through
            // DbEstimateOrder, and shown again through refresh.
            double val = FormatterUtility.truncateToMaxPossible(s, mModel.mProductIsWeight, mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr != 1.0);
            DbEstimateOrder.set(String.valueOf(mModel.mProductId), String.valueOf(val));
            refresh();
        });
        // The pad is placed within the estimate area, using the tapped button as its anchor.
        mNumPad.showInParent(mEstimateArea, owner);
    }

    /**
     * Returns the live DetailState object, the same one that is parcelled on save and changed by
     * the chevron.
     */
    public DetailState getListState()
    {
        return mDetailState;
    }

    @Override
    public void onDestroy()
    {
        // Closes a pad that is still open, so it does not outlive the fragment or fire its done
        // listener on a destroyed view.
        if(mNumPad!=null)
            mNumPad.dismiss();
        super.onDestroy();
    }
}
