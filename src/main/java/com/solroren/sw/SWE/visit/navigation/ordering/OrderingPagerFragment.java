/*
 * Hosts a single-slot pager of ordering child fragments (price cut, pricing, bonus, pre-order,
 * product filter, order and totals) for the visit's current document, plus a bottom sheet of
 * document buttons. On first creation it picks or starts an editable document and loads its
 * temporary data. It then either builds the pages or opens the document preferences screen, whose
 * result loads the chosen document and builds them. Every page move follows the same sequence:
 * destroy the current child through the adapter, instantiate the one at mCurrentPage with
 * arguments built from the stored filter state, finish the update, then refresh the buttons. Pages
 * come from a PagerController built once and grouped so whole groups can be switched on or off. A
 * receiver registered in onCreate and unregistered in onDestroy passes order sums to the
 * DocumentsNavigator.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.OrderFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.OrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductFilterFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductFilterSelectListener;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductTreeListModel;
import com.solroren.sw.SWE.visit.navigation.price_cut.PriceCutFragment;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.navigation.pricing.PricingFragment;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.order_promo.OrderPromoActivity;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;

import java.util.ArrayList;

/**
 * Passed as the callback to the DocumentsNavigator built in onCreate; its setOrderNo override
 * switches the shown document in place.
 */
public class OrderingPagerFragment extends BizFragment implements DocumentChoiceCallback {

    private transient static final String TAG = OrderingPagerFragment.class.getSimpleName();

    /**
     * Read from the hosting activity's intent extras by initOrder when an existing document is
     * opened for editing; a missing extra gives -2.
     */
    public static final String BUNDLE_EDIT_DOCUMENT_ORDER_NO = "BUNDLE_EDIT_DOCUMENT_ORDER_NO";
    /**
     * These keys serve both as saved-state keys here and as argument keys that instantiateItem
     * puts on OrderFragment.
     */
    public static final String BUNDLE_ORDER_NO = "BUNDLE_ORDER_NO";
    public static final String BUNDLE_PRODUCT_MODEL = "BUNDLE_PRODUCT_MODEL";
    public static final String BUNDLE_DOCUMENT_WAS_CHANGED = "BUNDLE_DOCUMENT_WAS_CHANGED";

    /**
     * The list-state, work-list and expanded-items keys are also argument keys for
     * ProductFilterFragment, so the same values travel through saved state and child arguments.
     */
    public static final String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
    public static final String BUNDLE_BOTTOM_SHEET_STATE = "BUNDLE_BOTTOM_SHEET_STATE";
    private static final String BUNDLE_EXPANDED_ITEMS = "BUNDLE_EXPANDED_ITEMS";
    private static final String BUNDLE_WORK_LIST_ARRAY = "BUNDLE_WORK_LIST_ARRAY";
    private static final String BUNDLE_CURRENT_PAGE = "BUNDLE_CURRENT_PAGE";
    private static final String BUNDLE_WAS_DOCUMENT_PREF_RESULT = "BUNDLE_WAS_DOCUMENT_PREF_RESULT";
    private static final String BUNDLE_IS_EDIT_DOCUMENT = "BUNDLE_IS_EDIT_DOCUMENT";
    private static final String DELETE_DIALOG_TAG = "DELETE_DIALOG_TAG";

    /**
     * Group ids for PagerController; pricing, bonus and pre-order pages are switched on or off as
     * whole groups, while nothing here disables the ordering group.
     */
    private static final int PAGE_GROUP_PRICING = 0;
    private static final int PAGE_GROUP_BONUS = 1;
    private static final int PAGE_GROUP_PRE_ORDER = 2;
    private static final int PAGE_GROUP_ORDERING = 3;

    /**
     * Request code for the document preferences screen; onActivityResult reloads only when this
     * code comes back with RESULT_OK.
     */
    protected static final int PREF_DOCUMENT_RESULT = 10001;

    private FrameLayout mFragmentPager;
    private ImageView mPreviousPage;
    private ImageView mNextPage;
    private ImageView mPromo;
    private ImageView mAddDocument;
    private ImageView mDeleteDocumentButton;
    private ImageView mEditDocument;
    private ImageView mPeekChevron;

    /**
     * Index into the adapter's active pages; besides navigation, initFragmentPager and initPages
     * may move it when pages are rebuilt.
     */
    private int mCurrentPage = 0;
    private OrderingPagerAdapter mPagerAdapter;
    private PagerController mPagerController;
    /**
     * Starts at -2, the value every check here treats as having no document: onCreate skips temp
     * data and onCreateView opens the preferences screen instead of building pages.
     */
    private long mOrderNo = -2;
    /**
     * Cleared just before the first preferences launch and set again on an OK result; kept across
     * recreation.
     */
    private boolean mWasDocumentPrefResult = true;
    /**
     * True only in visit modes 2 or 3 with a non-empty S_EDIT_ACTIVITY preference; it limits the
     * pages to filter, order and total and triggers workset initialisation.
     */
    private boolean mIsEditDocument = false;
    private DocumentsNavigator mDocumentsNavigator;
    /**
     * Filter chosen on ProductFilterFragment, handed to the next OrderFragment through its
     * arguments; null after the filter is cleared.
     */
    private ProductTreeListModel mProductModel;
    /**
     * Read and cleared by instantiateItem, so it affects only the first filter or order page built
     * after it is set.
     */
    private boolean mDocumentWasChanged;
    /**
     * Filter page state (work list, expanded items, scroll state) captured when that page is
     * destroyed and handed back when it is re-created; all three are reset when the document
     * changes.
     */
    private ArrayList<ProductTreeListModel> mWorkList;
    private ArrayList<String> mExpandedItems;
    private Parcelable mListState;
    private BottomSheetBehavior mBottomSheetBehavior;

    private final SmartOnClickListener mOnClickListener = new SmartOnClickListener(500) {
        @Override
        public void smartOnClick(View view) {
            // Keeps the page being left, because changeFragment must destroy that page after
            // mCurrentPage has already moved to the target.
            final int currentPage = mCurrentPage;
            switch (view.getId()) {
                case R.id.nextPage:
                    mCurrentPage++;
                    // When the adapter reports the page being left as a product page, Next
                    // advances two pages; for example, leaving page 1 lands on page 3.
                    if (mPagerAdapter.isCurrentPageProduct(currentPage)) {
                        mCurrentPage++;
                    }
                    break;
                case R.id.previousPage:
                    // Only Previous guards its bound; Next relies on refreshChangePage removing
                    // this listener when there is no next page.
                    if (mCurrentPage > 0) {
                        mCurrentPage--;
                    }
                    break;
            }
            // Runs even when the index did not move, in which case the same page is destroyed and
            // built again.
            changeFragment(currentPage);
        }
    };

    private ProductFilterSelectListener mProductFilterSelectListener = new ProductFilterSelectListener() {
        @Override
        public void onProductFilterSelect(ProductTreeListModel model) {
            // Stores the selection and steps forward one page, so with pages [filter, order,
            // total] a choice on page 0 opens the order page 1 with this model in its arguments.
            mProductModel = model;
            mCurrentPage++;
            changeFragment(mCurrentPage - 1);
        }

        @Override
        public void onProductFilterClear() {
            mProductModel = null;
        }
    };

    /**
     * Listens for "UPDATE_ORDER_SUM" broadcasts and passes the ORDER_SUM extra to the navigator,
     * using 0 when the extra is missing.
     */
    private BroadcastReceiver mOrderSumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDocumentsNavigator != null) {
                mDocumentsNavigator.setOrderSum(intent.getDoubleExtra("ORDER_SUM", 0));
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the page index and the product filter state saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mCurrentPage = savedInstanceState.getInt(BUNDLE_CURRENT_PAGE);
            mProductModel = savedInstanceState.getParcelable(BUNDLE_PRODUCT_MODEL);
            mDocumentWasChanged = savedInstanceState.getBoolean(BUNDLE_DOCUMENT_WAS_CHANGED);
            mWorkList = savedInstanceState.getParcelableArrayList(BUNDLE_WORK_LIST_ARRAY);
            mExpandedItems = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_ITEMS);
            mListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
        } else {
            // Fresh empty lists, so the filter page always receives non-null lists in its
            // arguments.
            mWorkList = new ArrayList<>();
            mExpandedItems = new ArrayList<>();
        }

        // initOrder, with its database side effects, runs only on first creation; on recreation
        // the saved document number and flags are used instead.
        if (savedInstanceState == null) {
            initOrder();
        } else {
            mOrderNo = savedInstanceState.getLong(BUNDLE_ORDER_NO);
            mWasDocumentPrefResult = savedInstanceState.getBoolean(BUNDLE_WAS_DOCUMENT_PREF_RESULT);
            mIsEditDocument = savedInstanceState.getBoolean(BUNDLE_IS_EDIT_DOCUMENT);
        }

        // intTempData may replace mOrderNo when the document no longer exists, so it must run
        // before the navigator is built.
        if (mOrderNo != -2) {
            intTempData();
        }

        if (mIsEditDocument) {
            OutletRecommendWorksetOperations.init();
        }

        // Built after mOrderNo is settled so the navigator starts on the same document as the
        // pager.
        mDocumentsNavigator = new DocumentsNavigator(getBizModel().getVisit().getOlCardId(), true, mOrderNo, this);
        // Paired with the unregister call in onDestroy; the receiver lives for the whole fragment
        // instance, not just the view.
        getContext().registerReceiver(mOrderSumReceiver, new IntentFilter("UPDATE_ORDER_SUM"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment manager may have restored the delete dialog after recreation; it is given
        // the same callback that showConfirmDeleteDialog attaches, so choosing a document still
        // updates this fragment and the navigator.
        DeleteDocumentDialogFragment dialogFragment = (DeleteDocumentDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DELETE_DIALOG_TAG);
        if (dialogFragment != null) {
            dialogFragment.setDocumentChoiceCallback(orderNo ->
            {
                setOrderNo(orderNo);
                mDocumentsNavigator.setOrderNo(mOrderNo, canChangeDocument(), true);
            });
        }
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater,
                                @NonNull FrameLayout fragmentContainer, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + mOrderNo);

        // The base toolbar and connectivity view are hidden; this layout supplies its own
        // navigation controls.
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        View v = inflater.inflate(R.layout.frg_ordering_pager, null);
        mFragmentPager = v.findViewById(R.id.frg_ordering_pager_fragment_pager);
        mPeekChevron = v.findViewById(R.id.chevron_up_down);
        mPreviousPage = v.findViewById(R.id.previousPage);
        mNextPage = v.findViewById(R.id.nextPage);
        mPromo = v.findViewById(R.id.promo);
        mAddDocument = v.findViewById(R.id.addDocument);
        mDeleteDocumentButton = v.findViewById(R.id.delete);
        mEditDocument = v.findViewById(R.id.edit);

        mBottomSheetBehavior = BottomSheetBehavior.from(v.findViewById(R.id.bottom_sheet));
        // Keeps the chevron icon in step with the sheet: down when expanded, up when collapsed,
        // unchanged for other states.
        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    mPeekChevron.setImageResource(R.drawable.ic_chevron_down);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    mPeekChevron.setImageResource(R.drawable.ic_chevron_up);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Only expanded versus not-expanded is saved, so any other saved state comes back as
        // collapsed.
        if (savedInstanceState != null) {
            mBottomSheetBehavior.setState(savedInstanceState.getBoolean(BUNDLE_BOTTOM_SHEET_STATE, false) ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }

        // The outlet id and mOrderNo are read at click time, so promo always opens for the
        // document shown at that moment.
        mPromo.setOnClickListener(l -> startActivity(OrderPromoActivity.getActivityIntent(getContext(),
                getBizModel().getVisit().getOutletId(), mOrderNo)));

        // Toggles only between expanded and collapsed; a tap while the sheet is dragging or
        // settling does nothing.
        mPeekChevron.setOnClickListener(v2 -> {
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // A new adapter is made on every view creation, using the child fragment manager so the
        // pages belong to this fragment.
        mPagerAdapter = new OrderingPagerAdapter(getChildFragmentManager());

        // With no document, the preferences screen opens only on first creation and pages are
        // built later in onActivityResult; after recreation nothing is launched again here.
        if (mOrderNo == -2) {
            if (savedInstanceState == null) {
                startPrefDocument();
            }
        } else {
            initFragmentPager();
        }

        // Runs after the pager is set up, because canChangeDocument reads the adapter's page count
        // and current page.
        mDocumentsNavigator.onCreateView(v, canChangeDocument());
        fragmentContainer.addView(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onOrderingOut in onPause so ordering time is tracked per document while the
        // fragment is in the foreground.
        OrderingTime.onOrderingIn(getActivity(), mOrderNo);
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(mOrderSumReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(BUNDLE_ORDER_NO, mOrderNo);
        outState.putInt(BUNDLE_CURRENT_PAGE, mCurrentPage);
        outState.putBoolean(BUNDLE_WAS_DOCUMENT_PREF_RESULT, mWasDocumentPrefResult);
        outState.putBoolean(BUNDLE_IS_EDIT_DOCUMENT, mIsEditDocument);
        outState.putParcelable(BUNDLE_PRODUCT_MODEL, mProductModel);
        outState.putBoolean(BUNDLE_DOCUMENT_WAS_CHANGED, mDocumentWasChanged);
        outState.putParcelableArrayList(BUNDLE_WORK_LIST_ARRAY, mWorkList);
        outState.putStringArrayList(BUNDLE_EXPANDED_ITEMS, mExpandedItems);
        outState.putParcelable(BUNDLE_LIST_STATE, mListState);
        // Stored as a boolean because onCreateView restores only expanded or collapsed.
        outState.putBoolean(BUNDLE_BOTTOM_SHEET_STATE, mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        OrderingTime.onOrderingOut(getActivity(), mOrderNo);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult, resultCode " + resultCode);

        // Ends the activity when the visit's card has no documents left, whatever request or
        // result came back.
        if (DbDocument.getDocumentsCount(getBizModel().getVisit().getOlCardId()) == 0) {
            getBizActivity().finish();
            return;
        }

        if (requestCode == PREF_DOCUMENT_RESULT && resultCode == android.app.Activity.RESULT_OK) {

            mWasDocumentPrefResult = true;
            // -2 is used when the result carries no document number.
            long orderNo = data.getLongExtra("EXTRAS_ORDER_NO", -2);

            // Filter state belongs to the previous document, so it is dropped when the number
            // changes.
            if (mOrderNo != orderNo) {
                resetProductFilterState();
            }

            mOrderNo = orderNo;

            Log.d(TAG, "onActivityResult, mOrderNo " + mOrderNo);

            // Becomes initFragmentPager's newDocumentAdded flag, which steps back from the order
            // total page.
            boolean orderChanged = data.getBooleanExtra("EXTRAS_NEW_DOCUMENT", false);
            intTempData();
            if (data != null) {
                // Set only by the first-launch startPrefDocument(), so the recommendation workset
                // is initialised only on that path.
                if (data.getBooleanExtra("EXTRA_NEW_VISIT_FIRST_LAUNCH", false)) {
                    OutletRecommendWorksetOperations.init();
                }
            }
            // Recommendations are recalculated for the new document before its pages are built.
            OrderRecommendedEngine.doGlobalRecommendation(getActivity());
            initFragmentPager(orderChanged);
        }
    }

    @Override
    public boolean onBackPress() {
        // The page is considered only after the current child and then the base class both accept
        // the back press.
        boolean isParentFragmentConsumedBackPress = false;
        BizFragment fragment = mPagerAdapter.getFragment(mCurrentPage);
        if (fragment != null && fragment.onBackPress()) {
            if (super.onBackPress()) {
                isParentFragmentConsumedBackPress = true;
            }
        }

        if (isParentFragmentConsumedBackPress && isCheckRuleFinish()) {
            Logger.log(Event.OrderingPager, Activity.Back);
        }

        // With the drawer closed and the activity's mNavDrawerSelectActivity flag false, back
        // moves to the previous page and returns false so the activity stays; for example, back on
        // page 2 shows page 1, while on page 0 it returns true.
        if (isParentFragmentConsumedBackPress &&
                !getToolbarActivity().getDrawerLayout().isDrawerOpen(Gravity.LEFT) &&
                !((BizActivity) getActivity()).mNavDrawerSelectActivity)
            if (mCurrentPage > 0) {
                --mCurrentPage;
                changeFragment(mCurrentPage + 1);
                return false;
            }

        return isParentFragmentConsumedBackPress;
    }

    @Override
    public void onCheckRuleSelected(int ruleLevel, @NonNull DbActivityCheckRule.CheckRuleModel rule) {
        Ordering mFragment = null;
        mFragment = mPagerAdapter.getFragment(mCurrentPage);
        FilterForms filterFormActivity = FilterForms.getFormById(rule.formFilter);

        if (mFragment != null) {
            Class<? extends BizFragment> filterFragmentClass;
            if (filterFormActivity == null) {
                filterFragmentClass = OrderFragment.class;
            } else {
                switch (filterFormActivity) {
                    case Ordering:
                        filterFragmentClass = OrderFragment.class;
                        break;
                    case OrderTotal:
                        filterFragmentClass = OrderTotalFragment.class;
                        break;
                    case PreOrderTotal:
                        filterFragmentClass = PreOrderTotalFragment.class;
                        break;
                    case PreOrder:
                        filterFragmentClass = PreOrderFragment.class;
                        break;
                    case PriseCut:
                        filterFragmentClass = PriceCutFragment.class;
                        break;
                    case OrderingBP:
                        filterFragmentClass = PricingBonusOrderingFragment.class;
                        break;
                    case DocumentsList:
                        filterFragmentClass = PricingFragment.class;
                        break;
                    default:
                        filterFragmentClass = OrderFragment.class;
                }
            }

            // A rule for another page type switches to that page only if it is among the active
            // pages, passing ruleLevel as "pos" and the rule as "rul" in its arguments; otherwise
            // nothing happens.
            if (!filterFragmentClass.isInstance(mFragment)) {
                if (mPagerAdapter.getItemPosition(filterFragmentClass) != -1) {
                    mPagerAdapter.destroyItem(mFragmentPager, mCurrentPage, mFragment);
                    mCurrentPage = mPagerAdapter.getItemPosition(filterFragmentClass);
                    Fragment fragment = (Fragment) mPagerAdapter.instantiateItem(mFragmentPager, mCurrentPage);
                    Bundle arguments = new Bundle();
                    arguments.putInt("pos", ruleLevel);
                    arguments.putSerializable("rul", rule);
                    fragment.setArguments(arguments);
                    mPagerAdapter.finishUpdate(mFragmentPager);
                    refreshChangePage(mCurrentPage);
                }
            } else {
                // When the current page already has the target type, the rule is handled in place
                // without rebuilding the page.
                filterFragmentClass.cast(mFragment).onCheckRuleSelected(ruleLevel, rule);
            }
        }
    }

    /**
     * currentPage is the page being left; mCurrentPage must already hold the target index before
     * this is called.
     */
    private void changeFragment(int currentPage) {
        Ordering currentFragment = mPagerAdapter.getFragment(currentPage);
        if (currentFragment != null) {
            // The filter page's state is copied out before it is destroyed so instantiateItem can
            // restore it on the next instance.
            if (currentFragment instanceof ProductFilterFragment) {
                ProductFilterFragment productFilterFragment = (ProductFilterFragment) currentFragment;
                mWorkList = productFilterFragment.getWorkList();
                mExpandedItems = productFilterFragment.getExpandedItems();
                mListState = productFilterFragment.getListState();
            }
            if (currentFragment instanceof OrderFragment) {
                OrderFragment orderFragment = (OrderFragment) currentFragment;
            }
            // Destroying before instantiating keeps a single child in the container at a time.
            mPagerAdapter.destroyItem(mFragmentPager, currentPage, currentFragment);
        }
        instantiateItem();
        // Applies the destroy and the new page together, then updates the buttons for the new
        // page.
        mPagerAdapter.finishUpdate(mFragmentPager);
        refreshChangePage(mCurrentPage);
    }

    /**
     * Fills the new page's existing argument bundle in place from the shared state fields.
     */
    private void instantiateItem() {
        Ordering newFragment = (Ordering) mPagerAdapter.instantiateItem(mFragmentPager, mCurrentPage);

        Bundle arguments = newFragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        if (newFragment instanceof ProductFilterFragment) {
            ((ProductFilterFragment) newFragment).setSelectListener(mProductFilterSelectListener);
            arguments.putParcelableArrayList(BUNDLE_WORK_LIST_ARRAY, mWorkList);
            arguments.putStringArrayList(BUNDLE_EXPANDED_ITEMS, mExpandedItems);

            // After a document change the old scroll position is left out; the flag is then
            // cleared, so whichever of the filter or order page is built first consumes it.
            if (!mDocumentWasChanged) {
                arguments.putParcelable(BUNDLE_LIST_STATE, mListState);
            } else {
                mDocumentWasChanged = false;
            }
        }

        if (newFragment instanceof OrderFragment) {
            // The order page gets the current filter model, which is null when no filter is
            // chosen.
            arguments.putParcelable(BUNDLE_PRODUCT_MODEL, mProductModel);
            arguments.putBoolean(BUNDLE_DOCUMENT_WAS_CHANGED, mDocumentWasChanged);
            mDocumentWasChanged = false;
        }
    }

    @Override
    public @Nullable
    Integer getFragmentNameId() {
        return null;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    /**
     * Picks the document for a fresh pager: the first editable one if any, which also triggers
     * recommendations.
     */
    private void initOrder() {

        mOrderNo = DbDocument.getFirstEditDocument();

        // The I_CURRENT_EDIT_DOCUMENT preference is set to 1 on every fresh start, before any
        // document lookup.
        Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);

        mIsEditDocument = (getVisitMode() == BizVisit.VISIT_MODE_EDIT || getVisitMode() == BizVisit.VISIT_MODE_RESTORE)
                && !TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get());

        // With no editable document, only visit mode 2 starts one: without an edit activity,
        // editing starts for the card's orders and the first one is re-read; otherwise the number
        // comes from the activity intent. Other modes leave -2, so the preferences screen opens.
        if (mOrderNo == -2) {
            if (getVisitMode() == BizVisit.VISIT_MODE_EDIT) {
                if (!mIsEditDocument) {
                    DbOrdering.startEditOrders(getBizModel().getVisit().getOlCardId());
                    mOrderNo = DbDocument.getFirstEditDocument();
                } else {
                    mOrderNo = getActivity().getIntent().getExtras().getLong(BUNDLE_EDIT_DOCUMENT_ORDER_NO, -2);
                    DbOrdering.startEditDocument(mOrderNo);
                }
            }
        } else {
            OrderRecommendedEngine.doGlobalRecommendation(getActivity());
        }

    }

    /**
     * Falls back to the current edit document when mOrderNo no longer names an existing order,
     * then loads that document's temporary ordering data.
     */
    private void intTempData() {
        if (!DbDocument.existsOrderWithId(mOrderNo) ) {
            mOrderNo = DbDocument.getCurrentEditDocument();
        }
        DbOrdering.initTempDataForOrdering(mOrderNo);
    }

    /**
     * The first-launch request: the flag is cleared, and the screen asks for a new document with
     * the first-launch extra that onActivityResult checks.
     */
    protected void startPrefDocument() {
        mWasDocumentPrefResult = false;
        startPrefDocument(-2, "EXTRA_NEW_VISIT_FIRST_LAUNCH", true, false);
    }

    /**
     * orderNo is -2 to create a document or mOrderNo to edit one; the single boolean extra is read
     * back in onActivityResult.
     */
    protected void startPrefDocument(long orderNo, String extraName, boolean extraValue, boolean isEditFlagged) {
        Intent intentPrefOrdering = DocumentPrefFragment.getDocumentPrefIntent(getBizActivity(),
                getVisitMode(),
                getBizModel().getVisit().getOlCardId(),
                getBizModel().getVisit().getOutletId(),
                getBizModel().getVisit().getCustId(),
                orderNo, getFlag() == 2, false,
                getBizModel().getVisit().isDraft(), isEditFlagged,
                getBaseOrderNo());
        intentPrefOrdering.putExtra(extraName, extraValue);
        startActivityForResult(intentPrefOrdering, PREF_DOCUMENT_RESULT);
    }

    private void initFragmentPager() {
        initFragmentPager(false);
    }

    /**
     * newDocumentAdded is true only when the preferences result reports a new document.
     */
    private void initFragmentPager(boolean newDocumentAdded) {
        Log.d(TAG, "initFragmentPager, newDocumentAdded " + newDocumentAdded);
        // initPages may also move mCurrentPage when the bonus group is switched.
        mPagerAdapter.init(initPages());

        // When a new document arrives while the order total page is shown, that page is destroyed
        // and the pager steps back one page, for example from total at index 2 to order at index
        // 1.
        if (mPagerAdapter.getPage(mCurrentPage).tag.equals(OrderTotalFragment.class.getName()) && newDocumentAdded) {
            Ordering mFragment = mPagerAdapter.getFragment(mCurrentPage);
            if (mFragment != null && mFragment instanceof OrderTotalFragment) {
                mPagerAdapter.destroyItem(mFragmentPager, mCurrentPage, mFragment);
            }
            mCurrentPage--;
        }

        // The adapter gets the document number before instantiateItem builds the page.
        mPagerAdapter.setOrderNO(mOrderNo);
        instantiateItem();
        mPagerAdapter.finishUpdate(mFragmentPager);
        refreshChangePage(mCurrentPage);
        mDocumentsNavigator.setOrderNo(mOrderNo, canChangeDocument(), true);
    }

    private boolean getPromoVisibility(int page) {
        // Promo shows only on the order total page and only when promo mode is enabled for this
        // order.
        return mPagerAdapter.getPage(page).tag.equals(OrderTotalFragment.class.getName())
                && DbOrderPromo.isPromoModeEnabled(Order.getOrder(mOrderNo));
    }

    /**
     * Dims the arrows and removes their listeners at either end of the page list, so the buttons
     * cannot move past the ends.
     */
    private void refreshChangePage(int page) {
        final boolean hasNext = mPagerAdapter.hasNext(page);

        if (mPagerAdapter.hasPrevious(page)) {
            mPreviousPage.setAlpha(0.87f);
            mPreviousPage.setOnClickListener(mOnClickListener);
        } else {
            mPreviousPage.setAlpha(0.24f);
            mPreviousPage.setOnClickListener(null);
        }

        if (hasNext) {
            mNextPage.setAlpha(0.87f);
            mNextPage.setOnClickListener(mOnClickListener);
        } else {
            mNextPage.setAlpha(0.24f);
            mNextPage.setOnClickListener(null);
        }

        mPromo.setVisibility(getPromoVisibility(page) ? View.VISIBLE : View.GONE);

        // The add button's visibility is checked only at refresh time, so every document button
        // handler checks canChangeDocument again at click time.
        final boolean isAddDocumentCanVisible = canChangeDocument();

        mAddDocument.setVisibility(isAddDocumentCanVisible ? View.VISIBLE : View.GONE);
        mEditDocument.setOnClickListener(view -> startPrefDocument(mOrderNo, "EXTRAS_NEW_DOCUMENT", false, true));
        mDeleteDocumentButton.setOnClickListener(view -> {
            if (canChangeDocument()) {
                showConfirmDeleteDialog();
            }
        });
        mAddDocument.setOnClickListener(view -> {
            if (canChangeDocument()) {
                // Closes ordering time for the current document and stores the next edit index
                // before asking for a new document.
                OrderingTime.onOrderingOut(getActivity(), mOrderNo);
                Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(DbDocument.getNextDocumentEdit(getBizModel().getVisit().getOlCardId()));
                startPrefDocument(-2, "EXTRAS_NEW_DOCUMENT", true, false);
            }
        });
    }

    private void showConfirmDeleteDialog() {
        // The first argument is true when this is the visit's only document; the callback switches
        // to the chosen document and then syncs the navigator.
        DeleteDocumentDialogFragment deleteDocumentDialogFragment = DeleteDocumentDialogFragment.newInstance(
                DbDocument.getDocumentsCount(getBizModel().getVisit().getOlCardId()) == 1, mOrderNo);
        deleteDocumentDialogFragment.setDocumentChoiceCallback(
                orderNo ->
                {
                    setOrderNo(orderNo);
                    mDocumentsNavigator.setOrderNo(mOrderNo, canChangeDocument(), true);
                });
        deleteDocumentDialogFragment.show(getActivity().getSupportFragmentManager(), DELETE_DIALOG_TAG);
    }

    private boolean canChangeDocument() {
        // Every condition must hold: S_EDIT_ACTIVITY empty, pricing disabled, at least one page,
        // and the adapter allowing changes on the current page. The count is checked first so an
        // empty adapter is never asked about an index.
        boolean canBy6622 = TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get());
        boolean needPricing = Preferences.getObj().B_PRICING_ENABLED.get();
        return canBy6622 && !needPricing && mPagerAdapter.getCount() > 0
                && mPagerAdapter.canChangeDocument(mCurrentPage);
    }


    @Override
    public void setOrderNo(long orderNo) {
        Log.d(TAG, "setOrderNo " + orderNo);
        // Filter state is kept when the same document is set again and dropped when it differs.
        if (mOrderNo != orderNo) {
            resetProductFilterState();
        }
        mOrderNo = orderNo;
        mPagerAdapter.setOrderNO(orderNo);

        Ordering mFragment = mPagerAdapter.getFragment(mCurrentPage);
        // Only an OrderingFragment on the current page is told to switch documents directly.
        if (mFragment instanceof OrderingFragment) {
            ((OrderingFragment) mFragment).changeDocument(orderNo);
        }
    }

    private void resetProductFilterState() {
        mWorkList = new ArrayList<>();
        mExpandedItems = new ArrayList<>();
        mListState = null;
    }

    private void refreshPage() {
        // Refreshes the current page only when pages exist and that page is an OrderingFragment.
        if (mPagerAdapter.getCount() > 0)
            if (mPagerAdapter.getFragment(mCurrentPage) instanceof OrderingFragment) {
                ((OrderingFragment) mPagerAdapter.getFragment(mCurrentPage)).refresh();
            }
    }

    private ArrayList<OrderingPagerAdapter.Page> initPages() {
        boolean productFilterEnable = false;

        // The controller and its page list are built once per fragment instance; later calls only
        // switch the bonus group.
        if (mPagerController == null) {
            mPagerController = new PagerController();
            // The product filter page is added only when its preference is on and there is no base
            // order number.
            productFilterEnable = Preferences.getObj().B_OPEN_PRODUCT_CLASSIFICATION_FILTERS.get() && getBaseOrderNo() == null;

            // A normal visit gets every page group, while document editing gets only filter, order
            // and total.
            if (!mIsEditDocument) {
                OrderingPagerAdapter.Page page;
                page = new OrderingPagerAdapter.Page(R.string.label_outlet_menu_price_cut, PriceCutFragment.class,
                        PriceCutFragment.class.getName(), false);
                mPagerController.addPage(PAGE_GROUP_PRICING, page);
                page = new OrderingPagerAdapter.Page(R.string.label_outlet_menu_pricing, PricingFragment.class,
                        PricingFragment.class.getName(), false);
                mPagerController.addPage(PAGE_GROUP_PRICING, page);
                page = new OrderingPagerAdapter.Page(R.string.label_pricing_order_bonus_caption, PricingBonusOrderingFragment.class,
                        PricingBonusOrderingFragment.class.getName(), false);
                mPagerController.addPage(PAGE_GROUP_BONUS, page);
                page = new OrderingPagerAdapter.Page(R.string.label_pre_order_title, PreOrderFragment.class,
                        PreOrderFragment.class.getName(), false);
                mPagerController.addPage(PAGE_GROUP_PRE_ORDER, page);

                if (productFilterEnable) {
                    page = new OrderingPagerAdapter.Page(R.string.label_product_filter_title, ProductFilterFragment.class,
                            ProductFilterFragment.class.getName(), false);
                    mPagerController.addPage(PAGE_GROUP_ORDERING, page);
                }

                page = new OrderingPagerAdapter.Page(R.string.label_order_title, OrderFragment.class,
                        OrderFragment.class.getName(), true);
                mPagerController.addPage(PAGE_GROUP_ORDERING, page);
                page = new OrderingPagerAdapter.Page(R.string.label_order_total_title, OrderTotalFragment.class,
                        OrderTotalFragment.class.getName(), true);
                mPagerController.addPage(PAGE_GROUP_ORDERING, page);
                page = new OrderingPagerAdapter.Page(R.string.label_pre_order_total_title, PreOrderTotalFragment.class,
                        PreOrderTotalFragment.class.getName(), false);
                mPagerController.addPage(PAGE_GROUP_PRE_ORDER, page);

                // Pre-order requires pricing to be disabled and price cut requires it enabled, so
                // at most one of these two groups is active.
                final boolean isPreOrderGroupAvailable =
                        BizNavigator.isActivityAvailable(getBizModel().getVisit().getOutletId(), "act_PreOrder")
                                && DbPreOrder.isPreOrderAvailableMulticustomer()
                                && !Preferences.getObj().B_PRICING_ENABLED.get();

                final boolean isPriceCutGroupAvailable = Preferences.getObj().B_PRICING_ENABLED.get() &&
                        DbPriceCut.hasPriceCutData(getBizModel().getVisit().getOutletId(), getVisitMode() == BizVisit.VISIT_MODE_NEW);

                mPagerController.enablePageGroup(PAGE_GROUP_PRE_ORDER, isPreOrderGroupAvailable);
                mPagerController.enablePageGroup(PAGE_GROUP_PRICING, isPriceCutGroupAvailable);
            } else {
                OrderingPagerAdapter.Page page;
                if (productFilterEnable) {
                    page = new OrderingPagerAdapter.Page(R.string.label_product_filter_title, ProductFilterFragment.class,
                            ProductFilterFragment.class.getName(), false);
                    mPagerController.addPage(PAGE_GROUP_ORDERING, page);
                }

                page = new OrderingPagerAdapter.Page(R.string.label_order_title, OrderFragment.class,
                        OrderFragment.class.getName(), true);
                mPagerController.addPage(PAGE_GROUP_ORDERING, page);
                page = new OrderingPagerAdapter.Page(R.string.label_order_total_title, OrderTotalFragment.class,
                        OrderTotalFragment.class.getName(), true);
                mPagerController.addPage(PAGE_GROUP_ORDERING, page);
            }
        }

        // Recomputed on every call because it depends on the current order: not a return, pricing
        // enabled, and the outlet has bonuses.
        final boolean isBonusGroupAvailable = !Order.getOrder(mOrderNo).getIsReturn()
                && Preferences.getObj().B_PRICING_ENABLED.get() && DbPricingBonusOrdering.hasBonuses(getOutletId());

        // enablePageGroup takes the current index and returns the index to use after the group
        // change, which replaces mCurrentPage.
        mCurrentPage = mPagerController.enablePageGroup(PAGE_GROUP_BONUS, isBonusGroupAvailable, mCurrentPage);
        return mPagerController.getActivePages();
    }
}
