/*
 * Runs the distribution step of a visit as two child fragments, a product list and a product
 * details pane, with only one holder visible at a time. Picking a product in the list calls
 * onProductSelect, which stores the id and swaps the details fragment in. A back press swaps it
 * out again and refreshes the list. The selected id and the details flag go into the saved state,
 * so that onCreateView can rebuild the same mode after the fragment is recreated. The right-hand
 * drawer is locked closed while details are shown and unlocked when the list is shown.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;

public class DistributionFragment extends BizFragment implements DistributionListFragment.OnListActionListener {

    public static final String BUNDLE_SELECTED_PRODUCT_ID = "BUNDLE_SELECTED_PRODUCT_ID";
    public static final String BUNDLE_DETAILS_MODE = "BUNDLE_DETAILS_MODE";
    public static final int UNKNOWN_ID = -1;
    /**
     * Stays UNKNOWN_ID until a product is picked, and showDetailFragment does nothing while it is.
     */
    private int mProductId = UNKNOWN_ID;
    private boolean mDetailsMode = false;
    private View mListFragmentView = null;
    /**
     * Both holders are found in onCreateView. showDetailFragment and onBackPress change their
     * visibility, so those methods must not run before onCreateView.
     */
    private View mDetailFragmentView = null;
    private long mOLCardId;

    private DistributionListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mShowCommonMenuToolbar = false;
        // The static caches are set up only on a first creation. When savedInstance is non-null,
        // they are not set up again here.
        if (savedInstance == null) {
            OrderRecommendedParamHolder.init(null);
            ProductCache.setVisitInfo(Long.toString(getBizModel().getVisit().getOutletId()),
                    Long.toString(getBizModel().getVisit().getOlCardId()),
                    Integer.toString(getBizModel().getVisit().getCustId()));
            ProductCache.init(UNKNOWN_ID, false);
        }

        // Read on every creation, because onBackPress uses it as the key for the timing record.
        mOLCardId = getBizModel().getVisit().getOlCardId();
    }

    @Override
    protected int getFormId() {
        return UNKNOWN_ID;
    }

    private void showListFragment() {
        unlockFiltering();
        FragmentManager fragmentManager = getChildFragmentManager();
        // Looks up a list fragment the child manager may already hold under its class-name tag, so
        // recreation does not add a second one.
        listFragment = (DistributionListFragment) fragmentManager.findFragmentByTag(DistributionListFragment.class.getName());
        if (listFragment == null) {
            Bundle args = new Bundle();
            listFragment = new DistributionListFragment();
            listFragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.distribution_list_container, listFragment, DistributionListFragment.class.getName())
                    .commit();
        }
        // The listener is set on both new and reused fragments, so a selection always reaches
        // onProductSelect.
        listFragment.setOnProductSelectListener(this);
    }    

    private void showDetailFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();        
        if (mProductId != UNKNOWN_ID) {
            lockFiltering();
            ProductDetailsFragment detailFragment = ProductDetailsFragment.getInstance(mProductId, getBizModel().getVisit().getOlCardId(), getBizModel().getVisit().getOutletId(), false);
            fragmentManager.beginTransaction().replace(R.id.distribution_item_details_container,
                    detailFragment, ProductDetailsFragment.class.getName()).commitAllowingStateLoss();
            // Runs the replace at once so the details fragment is attached before the holders
            // switch. commitAllowingStateLoss does not throw if state has already been saved.
            getChildFragmentManager().executePendingTransactions();
            mDetailFragmentView.setVisibility(View.VISIBLE);
            mListFragmentView.setVisibility(View.GONE);
            mDetailsMode = true;
        }
    }

    private void unlockFiltering() {
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void lockFiltering() {
        // Closes the drawer before locking it, because the closed lock alone would leave an open
        // filter drawer over the details.
        getToolbarActivity().getDrawerLayout().closeDrawer(Gravity.RIGHT);
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public boolean onBackPress() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment detailFragment = fragmentManager.findFragmentByTag(ProductDetailsFragment.class.getName());

        // The end time is written on every back press, whether it leaves details, is handled by
        // the list, or exits the screen.
        if (mIsTimingEnabled) {
            TimingsController.setEndDateTimeForActivity(String.valueOf(mOLCardId), TimingsActivities.DISTRIBUTION.getActivityCode());
        }

        // In details mode the list is refreshed and its last search restored before the holders
        // swap back. The method then returns false without reaching super.onBackPress.
        if (detailFragment != null && detailFragment.isVisible()) { // return from details mode
            unlockFiltering();
            mDetailFragmentView.setVisibility(View.GONE);
            if (listFragment != null) {
                listFragment.updateList();
                listFragment.setLastSearchAfterBackFromDetailFragment();
            }
            fragmentManager.beginTransaction().remove(detailFragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
            mListFragmentView.setVisibility(View.VISIBLE);
            mDetailsMode = false;
            Logger.log(Event.DistributionDetails, Activity.Back);
            return false;
        } else { // return from list mode
            Fragment listFragment = fragmentManager.findFragmentByTag(DistributionListFragment.class.getName());
            // If the visible list's own onBackPress returns false, this returns false as well.
            // Otherwise control falls through to the logging and to super.onBackPress.
            if (listFragment != null && listFragment.isVisible() && !((DistributionListFragment) listFragment).onBackPress()) {
                return false;
            }
        }

        // The Back event is logged only when isCheckRuleFinish holds.
        if(isCheckRuleFinish()){
            Logger.log(Event.Distribution, Activity.Back);
        }

        return super.onBackPress();
    }

    @Override
    public void onCheckRuleSelected(int position, DbActivityCheckRule.CheckRuleModel checkRule) {
        // A rule selected while details are shown is dropped, because the list is hidden then.
        if(listFragment != null && listFragment.isVisible())
            listFragment.onCheckRuleSelected(position, checkRule);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        // Inflated with no parent and then added to content by hand.
        View view = inflater.inflate(R.layout.distribution_container_frg, null);
        content.addView(view);

        // Restored before the panes are shown. For example, saved state of id 42 and details true
        // reuses the list fragment, then builds details for product 42 and hides the list.
        if (savedInstanceState != null) {            
            mProductId = savedInstanceState.getInt(BUNDLE_SELECTED_PRODUCT_ID, UNKNOWN_ID);
            mDetailsMode = savedInstanceState.getBoolean(BUNDLE_DETAILS_MODE, false);
        }
        mListFragmentView = view.findViewById(R.id.distribution_list_holder);
        mDetailFragmentView = view.findViewById(R.id.distribution_item_details_holder);
        showListFragment();
        if (mDetailsMode) {
            showDetailFragment();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_distribution;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the drawer stays locked in details mode and is unlocked otherwise.
        if (mDetailsMode) {
            lockFiltering();
        } else {
            unlockFiltering();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED_PRODUCT_ID, mProductId);
        outState.putBoolean(BUNDLE_DETAILS_MODE, mDetailsMode);
    }

    @Override
    public void onProductSelect(int productId) {
        // The id is stored before showDetailFragment runs, because that method reads mProductId.
        mProductId = productId;
        showDetailFragment();
    }
}
