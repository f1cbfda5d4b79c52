/*
 * Shows the promo list for one outlet and order and opens details for the promo the user picks. On
 * a tablet in landscape, the list and a details fragment sit side by side as child fragments. On
 * other devices and orientations, the list is shown alone and PromoDetailsActivity is started for
 * the selection. The outlet id, order number and selected promo id survive recreation through the
 * saved instance state. Routing happens in navigate on every onResume, so the layout follows the
 * current orientation.
 */
package com.solroren.sw.general.order_promo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.general.promo.details.PromoDetailsFragment;

/**
 * The fragment with the order promo list and promo details
 */

public class OrderPromoFragment extends ToolbarFragment implements PromoDetailsActivity.OnPromoSelectionListener {

    /**
     * Keys shared by getInstance arguments and the saved instance state.
     */
    private static final String BUNDLE_OUTLET_ID = "OrderPromoFragment.BUNDLE_OUTLET_ID";
    private static final String BUNDLE_ORDER_NO = "OrderPromoFragment.BUNDLE_ORDER_NO";
    private static final String BUNDLE_PROMO_TEMPLATE_ID_TAG = "OrderPromoFragment.BUNDLE_PROMO_TEMPLATE_ID_TAG";

    /**
     * Tags let the child fragments be found again after recreation instead of being added twice.
     */
    private static final String FRAGMENT_PROMO_LIST_TAG = "FRAGMENT_PROMO_LIST_TAG";
    private static final String FRAGMENT_PROMO_DETAILS_TAG = "FRAGMENT_PROMO_DETAILS_TAG";

    /**
     * mPromoActivityId is null when no promo is selected. When set, it must parse as a long in
     * startPromoDetailsActivity.
     */
    private long mOutletId;
    private long mOrderNo;
    private String mPromoActivityId;

    /**
     * Identifies results from PromoDetailsActivity in onActivityResult.
     */
    private static final int REQUEST_CODE_PROMO_DETAILS = 321;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        outState.putLong(BUNDLE_ORDER_NO, mOrderNo);
        outState.putString(BUNDLE_PROMO_TEMPLATE_ID_TAG, mPromoActivityId);
        super.onSaveInstanceState(outState);
    }

    /**
     * On first creation the ids come from getArguments, so the fragment must be built through
     * getInstance. After recreation they come from the saved state. mPromoActivityId is restored
     * separately, in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 2;
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            mOutletId = bundle.getLong(BUNDLE_OUTLET_ID);
            mOrderNo = bundle.getLong(BUNDLE_ORDER_NO);
        } else {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mOrderNo = savedInstanceState.getLong(BUNDLE_ORDER_NO);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, frameLayout, savedInstanceState);
        View v = inflater.inflate(R.layout.outlet_task_container_frg, null);
        // Restores the selection that onSaveInstanceState stored, so navigate can show it again
        // after a rotation.
        if (savedInstanceState != null) {
            mPromoActivityId = savedInstanceState.getString(BUNDLE_PROMO_TEMPLATE_ID_TAG);
        }
        frameLayout.addView(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        navigate();
    }

    /**
     * Runs on every resume. A tablet in landscape gets both panes. Elsewhere only the list is
     * shown, and a restored selection reopens the details activity.
     */
    private void navigate() {
        if (isLandscape() && DeviceInfoHelper.isTablet()) {
            showListFragment();
            showDetailsFragment();
        } else if (mPromoActivityId == null) {
            showListFragment();
        } else {
            showListFragment();
            // Launching the activity is deferred by 500 ms instead of happening straight after the
            // list transaction is committed.
            ThreadUtils.sleep(500L, OrderPromoFragment.this::startPromoDetailsActivity);
        }
    }

    /**
     * A result code of 1 from the details activity clears the selection. Any details pane must
     * implement OnPromoSelectionListener, because it is cast and told the selection is now null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PROMO_DETAILS) {
            if (resultCode == 1) {
                mPromoActivityId = null;
                Fragment detailsFrg = getChildFragmentManager().findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
                if (detailsFrg != null) {
                    ((PromoDetailsActivity.OnPromoSelectionListener) detailsFrg).onPromoSelection(null);
                }
            }
        }
    }

    /**
     * Called when a promo is picked. The details pane is shown before the list is refreshed, so
     * the list's highlight reflects the new id.
     */
    @Override
    public void onPromoSelection(String promoActivityId) {
        mPromoActivityId = promoActivityId;
        if (DeviceInfoHelper.isTablet() && isLandscape()) {
            showDetailsFragment();
            showListFragment();
        } else {
            startPromoDetailsActivity();
        }
    }

    private void startPromoDetailsActivity() {
        // A fragment detached during navigate's delay (the screen was turned or left) starts
        // nothing; a recreated one routes again from its onResume.
        if (mPromoActivityId != null && isAdded()) {
            // Long.valueOf throws NumberFormatException if the id is not a decimal number.
            Intent intent = PromoDetailsActivity.getPromoDetailsActivityIntent(getContext(), Long.valueOf(mPromoActivityId));
            startActivityForResult(intent, REQUEST_CODE_PROMO_DETAILS);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    /**
     * Reads the current configuration, so the answer changes after rotation without recreating any
     * state.
     */
    @Override
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The only place the required outlet and order arguments are set.
     */
    public static OrderPromoFragment getInstance(long outletId, long orderNo) {
        OrderPromoFragment orderPromoFragment = new OrderPromoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_OUTLET_ID, outletId);
        bundle.putLong(BUNDLE_ORDER_NO, orderNo);
        orderPromoFragment.setArguments(bundle);
        return orderPromoFragment;
    }

    /**
     * Reuses the tagged list fragment if it exists. Because enableSelected is called on the
     * instance directly, it also reaches a list added in the same call, even though that commit
     * has not run yet. The highlight is enabled only in landscape with a promo selected.
     */
    private void showListFragment() {
        FragmentManager fm = getChildFragmentManager();
        OrderPromoListFragment listFrg = (OrderPromoListFragment) fm.findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);
        if (listFrg == null) {
            listFrg = OrderPromoListFragment.getInstance(mOutletId, mOrderNo);
            fm.beginTransaction()
                    .add(R.id.outlet_task_list_container, listFrg, FRAGMENT_PROMO_LIST_TAG)
                    .commit();
        }
        listFrg.enableSelected(isLandscape() && mPromoActivityId != null);
    }

    /**
     * Adds the details pane only when none is tagged, so repeated onResume calls do not stack
     * copies. The pane receives mPromoActivityId as it is at that moment.
     */
    private void showDetailsFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment detailFrg = fm.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
        if (detailFrg == null) {
            fm.beginTransaction()
                    .replace(R.id.outlet_task_details_container, PromoDetailsFragment.getInstance(mPromoActivityId), FRAGMENT_PROMO_DETAILS_TAG)
                    .commit();
        }
    }
}
