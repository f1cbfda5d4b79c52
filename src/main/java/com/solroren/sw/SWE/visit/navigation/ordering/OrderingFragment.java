/*
 * Base fragment for editing one order document. It resolves the Order from arguments or saved
 * state, or else from the current edit document. It derives edit, price-edit, discount and
 * return-reason flags from preferences and the order. It keeps the allowed discount range in step
 * with the order total, and it blocks saving while promotion discounts are overused. A document
 * switch runs changeDocument, then onDocumentChanged, which recomputes the flags, then temp data
 * init, then refresh and refreshDiscount. The flags and dialog visibility go into the saved-state
 * bundle, and a pending can't-save dialog is reopened after recreation by calling canSave again.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.OrderTotalSummaryModel;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderDiscountSC;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts.OverusedPromotionDiscount;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.OrderDetailActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.order.PromotionsInfoProvider;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.DiscountDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.DbActivityCheckRule.CheckRuleModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.HashSet;
import java.util.List;

public abstract class OrderingFragment extends Ordering
{
    private static final String TAG = OrderingFragment.class.getSimpleName();

    /**
     * Key under which the activity-check-rule filter lives in the filters SparseArray;
     * onCheckRuleSelected looks it up and puts it back under this key.
     */
    public static final int FILTER_RULES_ID = 77;

    /**
     * getFlag() is compared against these; only FLAG_ORDERING_DISTRIBUTION can turn on
     * distribution and facing capture in onCreate.
     */
    public static final int FLAG_ORDERING = 1;
    public static final int FLAG_ORDERING_DISTRIBUTION = 2;

    /**
     * Request code passed with OrderDetailActivity in showDetail.
     */
    protected static final int DETAIL_RESULT = 10101;
    protected SparseArray<Filter> mFiltersList;

    private static final String SAVED_ORDER_NO = "SAVED_ORDER_NO";
    private static final String BUNDLE_SELECTED_PRODUCT_ID = "BUNDLE_SELECTED_PRODUCT_ID";
    private static final String BUNDLE_ENABLE_DISTRIBUTION_ID = "BUNDLE_ENABLE_DISTRIBUTION_ID";
    private static final String BUNDLE_CANT_SAVE_DIALOG_VISIBLE_ID =
            "BUNDLE_CANT_SAVE_DIALOG_VISIBLE_ID";
    private static final String BUNDLE_SHOW_FACING_ID = "BUNDLE_SHOW_FACING_ID";
    private static final String BUNDLE_READ_ONLY_MODE = "BUNDLE_READ_ONLY_MODE";
    private static final String BUNDLE_READ_IS_NEW_DOCUMENT = "BUNDLE_READ_IS_NEW_DOCUMENT";
    protected boolean mIsDiscountEnable = true;
    protected boolean mIsEditDocumentEnabled;
    protected boolean mIsPriceEditEnabled;
    protected boolean mIsReturnReasonEnable = false;
    protected boolean mUsePromotions = false;
    protected int mSelectedProductId = -1;
    protected boolean mShowFacing;
    protected boolean mDistributionEnable = false;
    protected boolean mNewDocument = true;

    /**
     * Set by refreshDiscount from the discount query and handed with mDiscountMin and mDiscountMax
     * to DiscountDialog.
     */
    private boolean mDiscountChangeEnabled = false;
    /**
     * True while a dialog shown by canSave is open; the dismiss listeners clear it, and it is
     * saved so the dialog is shown again after recreation.
     */
    private boolean mIsCantSaveDialogVisible = false;

    private double mDiscountMin = 0;
    private double mDiscountMax = 0;

    protected void resetFilters()
    {
        SparseArray<Filter> filtersList = getFiltersList();
        // Walks the array by index and fetches each filter by its key, resetting every one with
        // false before the onFiltersReset hook.
        for (int i = 0; i < filtersList.size(); i++)
        {
            int key = filtersList.keyAt(i);
            Filter filter = filtersList.get(key);
            filter.resetFilter(false);
        }

        onFiltersReset();
    }

    protected void updateAdapter() {
        //implement lists adapters refresh here
    }

    public void changeDocument(long newOrderNo)
    {
        Order newOrder = Order.getOrder(newOrderNo);
        // Skipping equal orders keeps the temp ordering data of the current document from being
        // rebuilt when the same order number is set again.
        if (!newOrder.equals(mOrder))
        {
            mOrder = newOrder;
            // Flags are recomputed before temp data init and refresh, so refreshDiscount reads the
            // new order's price-edit state.
            onDocumentChanged(mOrder.getOrderNo());
            DbOrdering.initTempDataForOrdering(mOrder.getOrderNo());
            refresh();
        }
    }

    public void refresh()
    {
        refreshDiscount();
    }

    /**
     * Fragment public (empty) constructor must exists otherwise while configuration changes
     * fragment will be not recreated
     */
    public OrderingFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        long orderNo;
        if (savedInstanceState == null)
        {
            orderNo = getArguments().getLong("BUNDLE_ORDER_NO");
            // Distribution and facing capture are only on for the distribution flag and when the
            // visit's mode is not NOT_FIX; after a restore these values come from the bundle
            // instead.
            mDistributionEnable = getFlag() == FLAG_ORDERING_DISTRIBUTION && getBizModel().getVisit()
                    .getDistributionMode() != CaptureModeEnum.NOT_FIX.getId();
            mShowFacing = getFlag() == FLAG_ORDERING_DISTRIBUTION && getBizModel().getVisit()
                    .getFacingMode() != CaptureModeEnum.NOT_FIX.getId();
        }
        else
        {
            orderNo = savedInstanceState.getLong(SAVED_ORDER_NO);
            mSelectedProductId = savedInstanceState.getInt(BUNDLE_SELECTED_PRODUCT_ID);
            mDistributionEnable = savedInstanceState.getBoolean(BUNDLE_ENABLE_DISTRIBUTION_ID);
            mIsCantSaveDialogVisible =
                    savedInstanceState.getBoolean(BUNDLE_CANT_SAVE_DIALOG_VISIBLE_ID);
            mShowFacing = savedInstanceState.getBoolean(BUNDLE_SHOW_FACING_ID);
            mNewDocument = savedInstanceState.getBoolean(BUNDLE_READ_IS_NEW_DOCUMENT);
        }

        mOrder = Order.getOrder(orderNo);

        // Falls back to the document currently being edited when the order number resolves to no
        // order.
        if (mOrder == null)
        {
            //try to ge order from current order edit
            mOrder = Order.getOrder(DbDocument.getCurrentEditDocument());
        }

        mIsEditDocumentEnabled = isEditDocumentEnabled(mOrder);
        // discount usage mode 2 means promotions are used
        mUsePromotions = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        // Price-edit state is computed first because isDiscountEnable takes it as an argument.
        mIsPriceEditEnabled = isPriceEditEnabled(mOrder);
        mIsDiscountEnable = isDiscountEnable(mOrder, mIsPriceEditEnabled);
        mIsReturnReasonEnable = isReturnReasonEnable(mOrder);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, content, savedInstanceState);

        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initCheckRuleFilter();
    }

    protected final void initCheckRuleFilter()
    {
        //selection from Activity Details to filter products by rule
        if (getArguments() != null)
        {
            int rulPosition = getArguments().getInt("pos");
            DbActivityCheckRule.CheckRuleModel rule =
                    (DbActivityCheckRule.CheckRuleModel) getArguments().getSerializable("rul");
            //reset used value to NULL to prevent filter applying next time, for example after screen rotation
            getArguments().putSerializable("rul", null);
            if (rule != null)
            {
                onCheckRuleSelected(rulPosition, rule);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
        {
            // A DiscountDialog recreated by the fragment manager has lost its callback, so it is
            // reattached to this instance's listener.
            Fragment df = getFragmentManager().findFragmentByTag(DiscountDialog.TAG);
            if (df != null)
            {
                ((DiscountDialog) df).setDiscountChangeCallback(mOnDiscountChangeListener);
            }

            // The saved flag means a can't-save dialog was open, so canSave is run again to
            // rebuild it.
            if (mIsCantSaveDialogVisible)
            {
                canSave();
            }
        }
    }

    @Override
    public void onCheckRuleSelected(int position, CheckRuleModel rule)
    {

        if (filterValidate(rule.filterExpression, 1))
        {
            // Other filters are cleared first so that only the rule filter applies.
            resetFilters();
            Filter filter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> value = new HashSet<>();
            // The position is relative to mCheckRuleList and is -1 when no rule with the same
            // ruleId is found.
            value.add(getRelativeFilterPosition(rule));
            ((ActivityCheckRuleFilter) filter.getFilterExtraData()).resetValue(value);
            ((CustomFilter) filter).setFilterValueFromIntegerSet(value);
            getFiltersList().put(FILTER_RULES_ID, filter);
            refreshFiltersList();
            onFilterSelected(filter);
        }
        else
        {
            showFilterError();
        }
    }

    private int getRelativeFilterPosition(CheckRuleModel selectedRule)
    {
        int position = -1;
        // Linear search comparing ruleId with equals; the first match wins.
        for (int i = 0; i < mCheckRuleList.size(); i++)
        {
            CheckRuleModel rule = mCheckRuleList.get(i);
            if (rule.ruleId.equals(selectedRule.ruleId))
            {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Restored in onCreate under the same key, so the fragment reopens on the same order after
        // a configuration change.
        outState.putLong(SAVED_ORDER_NO, mOrder.getOrderNo());
        outState.putInt(BUNDLE_SELECTED_PRODUCT_ID, mSelectedProductId);
        outState.putBoolean(BUNDLE_ENABLE_DISTRIBUTION_ID, mDistributionEnable);
        outState.putBoolean(BUNDLE_CANT_SAVE_DIALOG_VISIBLE_ID, mIsCantSaveDialogVisible);
        outState.putBoolean(BUNDLE_SHOW_FACING_ID, mShowFacing);
        outState.putBoolean(BUNDLE_READ_IS_NEW_DOCUMENT, mNewDocument);
        super.onSaveInstanceState(outState);
    }

    protected void startPrefDocument(long docId, boolean isNewDoc, boolean isApplyOld)
    {
        startPrefDocument(docId, mDistributionEnable, isNewDoc, isApplyOld);
    }

    /**
     * The selected product id is kept in a field so it survives into onSaveInstanceState; the
     * detail screen's result comes back with DETAIL_RESULT.
     */
    protected void showDetail(int productId, int detailSettings)
    {
        mSelectedProductId = productId;

        Bundle bundle = new Bundle();

        bundle.putInt("ARG_PRODUCT_ID", mSelectedProductId);
        bundle.putLong("ARG_ORDER_NO", mOrder.getOrderNo());
        bundle.putLong("ARG_VISIT_ID", getBizModel().getVisit().getOlCardId());
        bundle.putLong("ARG_OUTLET_ID", getBizModel().getVisit().getOutletId());
        bundle.putInt("ARG_DETAIL_SETTINGS", detailSettings);
        bundle.putInt("ARG_DISTRIBUTION_MODE_ID", getBizModel().getVisit().getDistributionMode());
        bundle.putInt("ARG_FACING_MODE_ID",
                Preferences.getObj().I_FACING_MODE.get());
        bundle.putBoolean("ARG_IS_EDIT_DOCUMENT_ENABLED", mIsEditDocumentEnabled);

        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, DETAIL_RESULT);
    }

    /**
     * Editable when read-only-after-printing is off or the tax form is not printed, and no payment
     * is attached. Example: preference on and getIsTaxFormPrinted 1 gives false whatever the
     * payment.
     */
    protected boolean isEditDocumentEnabled(Order currentOrder)
    {
        //XXX is mandatory refresh mIsEditDocumentEnabled field inside
        //onDocumentChanged(long) when mOrder will be changed
        return (!Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get() ||
                currentOrder.getIsTaxFormPrinted() == 0)
                && currentOrder.getPaymentId() == null;
    }

    private boolean isPriceEditEnabled(Order order)
    {
        return DbOrderTotal.priceEditEnabled(order.getIsReturn());
    }

    /**
     * Needs discount usage mode of 0 or more, a payform allowing predefined or product discounts
     * or promotions in use, a non-return order and price editing off. Example: mode 0, predefined
     * allowed, not a return, price edit on gives false.
     */
    private boolean isDiscountEnable(Order order, boolean priceEditEnable)
    {
        Payform payform = order.getPayform();
        return Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() >= 0 &&
                (payform.getAllowPredefinedDiscount() || payform.getIsProductDiscount() || mUsePromotions)
                && !order.getIsReturn()
                && !priceEditEnable;
    }

    private boolean isReturnReasonEnable(Order order)
    {
        return (Preferences.getObj().B_SAVE_PRODUCT_RETURN_REASON.get() &&
                order.getIsReturn());
    }

    protected void setTitle(int titleId)
    {
        mFragmentToolbar.setTitle(titleId);
    }

    protected void setTitle(String titleStr)
    {
        mFragmentToolbar.setTitle(titleStr);
    }

    /**
     * Called from changeDocument after mOrder is replaced, so every flag derived in onCreate is
     * recomputed for the new order.
     */
    protected void onDocumentChanged(long newOrderNo)
    {
        mIsEditDocumentEnabled = isEditDocumentEnabled(mOrder);
        mIsPriceEditEnabled = isPriceEditEnabled(mOrder);
        mIsDiscountEnable = isDiscountEnable(mOrder, mIsPriceEditEnabled);
        mIsReturnReasonEnable = isReturnReasonEnable(mOrder);
    }

    protected void showDiscountDialog()
    {
        // The dialog only opens when DbOrdering.hasOrders is true for the current order number.
        if (DbOrdering.hasOrders(mOrder.getOrderNo()))
        {
            DiscountDialog discountDialog = DiscountDialog.getInstance(
                    mDiscountMax,
                    mDiscountMin,
                    mOrder.getOrderNo(),
                    mDiscountChangeEnabled);

            discountDialog.setDiscountChangeCallback(mOnDiscountChangeListener);
            discountDialog.show(getFragmentManager(), DiscountDialog.TAG);
        }
    }

    private void refreshDiscount()
    {
        // Only usage mode 0 is handled; other modes leave the order discount and the range
        // untouched.
        if (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 0)
        {
            boolean discountEnabled = !mUsePromotions && !mOrder.getIsReturn();
            if (discountEnabled)
            {
                Log.d(TAG, "refreshDiscount " + mOrder.getOrderNo());

                OrderTotalSummaryModel summaryModel =
                        DbSummaryInfo.getOrderTotalSummaryModel(mOrder, getBizModel().getVisit()
                                .getOutletId(), false);
                // With no summary there is no total to base a discount on, so the discount is
                // zeroed and changing it is disabled.
                if (summaryModel == null)
                {
                    mOrder.setDiscount(0);
                    mDiscountChangeEnabled = false;
                    return;
                }

                // Net price before discount and VAT. Example: 120 total incl. VAT, 20 VAT gives
                // 100.
                double orderPriceWOV =
                        summaryModel.mTotalInclVatNoDiscount - summaryModel.mVatNoDiscount;

                // Cursor columns used: 1 computed discount, 2 minimum, 3 maximum, 4 change-allowed
                // flag. try-with-resources closes the cursor.
                try (Cursor c = MainDbProvider.query(
                        new OrderDiscountSC().init(mOrder.getOrderNo(), orderPriceWOV)))
                {
                    if (c.moveToFirst())
                    {
                        mDiscountChangeEnabled = c.getInt(4) != 0;

                        double currentOrderDiscount = mOrder.getDiscount();
                        double newDiscount = c.getDouble(1);
                        mDiscountMin = c.getDouble(2);
                        mDiscountMax = c.getDouble(3);
                        //if limits not correct
                        if (mDiscountMax <= 0 && mDiscountMin <= 0)
                        {
                            //swap discount min / max
                            mDiscountMax += mDiscountMin;
                            mDiscountMin = mDiscountMax - mDiscountMin;
                            mDiscountMax -= mDiscountMin;
                        }
                        // A tolerance of 0.001 keeps floating-point noise from counting as a
                        // changed discount.
                        if (Math.abs(currentOrderDiscount - newDiscount) > 1e-3)
                        {
                            // The stored discount is replaced by the computed one when the user
                            // may not change it or it lies outside the range. Example: range 0 to
                            // 5, current 7, computed 3 sets 3, unless price editing is on.
                            if (!mDiscountChangeEnabled || currentOrderDiscount > mDiscountMax
                                    || currentOrderDiscount < mDiscountMin)
                            {
                                if (!mIsPriceEditEnabled){
                                    mOrder.setDiscount(newDiscount);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Returns and promotion mode carry no order discount here.
                mOrder.setDiscount(0);
                mDiscountChangeEnabled = false;
            }
        }
    }

    private void showPromotionWarningDialog(List<OverusedPromotionDiscount> overused)
    {
        // OK closes the dialog and finishes the host activity without changing discounts.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.msg_overused_promotion_discount)
                .setMessage(Html.fromHtml(PromotionsInfoProvider.getPromotionListMessage(overused, false)))
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                {
                    dialog.dismiss();
                    getActivity().finish();
                })
                .setOnDismissListener(dialog -> mIsCantSaveDialogVisible = false)
                .create()
                .show();
    }

    private void showPromotionErrorDialog(List<OverusedPromotionDiscount> overused)
    {
        // The positive button reverts the overused discounts and then finishes the activity; the
        // negative button runs the onCantSaveAction hook and stays on screen.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.msg_overused_promotion_discount)
                .setMessage(Html.fromHtml(PromotionsInfoProvider.getPromotionListMessage(overused, true)))
                .setPositiveButton(R.string.btn_promo_save_without_discount, (dialog, which) ->
                {
                    DbPromotionDiscounts.revertOverusedDiscounts();
                    dialog.dismiss();
                    getActivity().finish();
                })
                .setNegativeButton(R.string.btn_promo_cancel_save, (dialog, which) ->
                {
                    onCantSaveAction();
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> mIsCantSaveDialogVisible = false)
                .create()
                .show();
    }

    @Override
    public void setOrderNo(long orderNo)
    {
        changeDocument(orderNo);
    }

    /**
     * Any discount change made in DiscountDialog re-runs refresh and so refreshDiscount.
     */
    private final DiscountDialog.IDiscountChangeCallbackNew mOnDiscountChangeListener = this::refresh;

    protected boolean hasBaseOrder()
    {
        return getBaseOrderNo() != null;
    }

    @Override
    public boolean canSave()
    {
        // Any overused promotion blocks saving. One strong overlimit is enough for the error
        // dialog with a revert option; otherwise only the warning is shown.
        List<OverusedPromotionDiscount> overused = DbPromotionDiscounts.getOverusedDiscounts();
        if (!overused.isEmpty())
        {
            boolean hasStrongWarnings = false;
            for (OverusedPromotionDiscount discount : overused)
            {
                if (discount.isStrongOverlimit())
                {
                    hasStrongWarnings = true;
                }
            }

            if (hasStrongWarnings)
            {
                showPromotionErrorDialog(overused);
            }
            else
            {
                showPromotionWarningDialog(overused);
            }

            mIsCantSaveDialogVisible = true;
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public Integer getFragmentNameId()
    {
        // null means no name resource for this fragment.
        return null;
    }

    /**
     * action if saving document forbidden due to one of overused promotions
     * default empty method override if customization needed
     */
    @Override
    public void onCantSaveAction()
    {
        // do nothing
    }

}
