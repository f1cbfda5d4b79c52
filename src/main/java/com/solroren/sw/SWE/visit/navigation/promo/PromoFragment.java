/*
 * Hosts the promo screen of a visit: a list fragment and details for the chosen activity. On a
 * landscape tablet both show at once; elsewhere the list shows and a selection opens
 * PromoDetailsActivity, whose result code 1 brings the list back. The selected id and a flag
 * saying details are still due are saved in the instance state, so a recreated fragment can reopen
 * them. Toolbar search, filter and sort events go to the list fragment found by its tag.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.general.promo.details.PromoDetailsFragment;

public class PromoFragment extends BizFragment implements PromoDetailsActivity.OnPromoSelectionListener {
    private final int REQUEST_CODE_PROMO_DETAILS = 321;

    public static final String BUNDLE_PROMO_TEMPLATE_ID_TAG = "PromoDictionaryActivity.BUNDLE_PROMO_TEMPLATE_ID_TAG";
    public static final String BUNDLE_ROUTING = "PromoDictionaryActivity.BUNDLE_ROUTING";
    public static final String FRAGMENT_PROMO_LIST_TAG = "FRAGMENT_PROMO_LIST_TAG";
    public static final String FRAGMENT_PROMO_DETAILS_TAG = "FRAGMENT_PROMO_DETAILS_TAG";

    private String mPromoActivityId;
    /**
     * True while details for mPromoActivityId are still due to open; cleared when the activity
     * starts or a result returns.
     */
    private boolean mNeedStartPromoDetailsActivity = true;
    private FragmentManager mFragmentManager;
    protected DrawerLayout mDrawerLayout;

    public static PromoFragment getInstance() {
        PromoFragment fragment = new PromoFragment();
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_PROMO_TEMPLATE_ID_TAG, mPromoActivityId);
        outState.putBoolean(BUNDLE_ROUTING, mNeedStartPromoDetailsActivity);

        // The list fragment writes its own keys into this same bundle, so both restore from one
        // Bundle.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);
        if (fragment != null)
            fragment.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateView(LayoutInflater factory, FrameLayout root, Bundle savedInstanceState) {
        super.onCreateView(factory, root, savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_promo_activity);
        mToolbarUseMode = 1;
        View rootView = factory.inflate(R.layout.outlet_task_container_frg, null);

        if (savedInstanceState != null) {
            mPromoActivityId = savedInstanceState.getString(BUNDLE_PROMO_TEMPLATE_ID_TAG);
            mNeedStartPromoDetailsActivity = savedInstanceState.getBoolean(BUNDLE_ROUTING);
        }

        mDrawerLayout = getToolbarActivity().getDrawerLayout();
        mFragmentManager = getToolbarActivity().getSupportFragmentManager();

        // A restored selection whose details were not yet opened reopens the activity after a 500
        // ms wait; landscape tablets show both panes instead.
        if (isLandscape() && isTablet()) {
            showListFragment();
            showDetailsFragment(true);
        } else if (mPromoActivityId != null && mNeedStartPromoDetailsActivity) {
            showListFragment();
            ThreadUtils.sleep(500L, this::startPromoDetailsActivity);
        } else {
            showListFragment();
        }

        root.addView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();

        Fragment listFragment = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);
        Fragment detailsFragment = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);

        // With no attached list but a details fragment present, details fill the list container,
        // so the right drawer is closed and locked; any other case unlocks it.
        if (!isLandscape() && (listFragment == null || !listFragment.isAdded()) && detailsFragment != null) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ToolbarFragment fragment = (ToolbarFragment)
                getFragmentManager().findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);

        // Search, filter and sort go to the list fragment; other items, or all items when no list
        // exists, go to the base class.
        if (fragment != null) {
            switch (item.getItemId()) {
                case R.id.menu_search:
                case R.id.menu_filter:
                case R.id.menu_sort:
                    return fragment.onMenuItemClick(item);
                default:
                    return super.onMenuItemClick(item);
            }
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onSearchChanged(String text) {
        ToolbarFragment fragment = (ToolbarFragment)
                getFragmentManager().findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);

        if (fragment != null)
            fragment.onSearchChanged(text);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortOrder) {
        ToolbarFragment fragment = (ToolbarFragment)
                getFragmentManager().findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);

        if (fragment != null)
            fragment.onSortChanged(sortOrder);
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PROMO_DETAILS) {
            // Result code 1 clears the selection and passes null to any details fragment; with
            // both fields cleared, any layout but landscape tablet shows only the list.
            if (resultCode == 1) {
                mPromoActivityId = null;
                mNeedStartPromoDetailsActivity = false;

                Fragment detailsFragment = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
                if (detailsFragment != null)
                    ((PromoDetailsActivity.OnPromoSelectionListener) detailsFragment).onPromoSelection(mPromoActivityId);

                if (isLandscape() && isTablet()) {
                    showListFragment();
                    showDetailsFragment(true);
                } else if (mPromoActivityId == null && !mNeedStartPromoDetailsActivity) {
                    showListFragment();
                } else {
                    startPromoDetailsActivity();
                }
            }
        }
    }

    @Override
    public void onPromoSelection(String promoActivityId) {
        mPromoActivityId = promoActivityId;
        mNeedStartPromoDetailsActivity = true;

        // A landscape tablet shows details in the side pane; a portrait tablet locks the drawer
        // closed and opens the activity; a phone just opens the activity.
        if (isTablet()) {
            if (isLandscape()) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                showDetailsFragment(false);
            } else {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                startPromoDetailsActivity();
            }
        } else {
            startPromoDetailsActivity();
        }
    }

    private void startPromoDetailsActivity() {
        // A fragment detached during onCreateView's delay (the screen was turned or left) starts
        // nothing; a recreated one reopens the details from its own onCreateView.
        if (!isAdded())
            return;
        // Cleared first so a later recreation does not open the details twice. mPromoActivityId
        // must be numeric text, since Long.valueOf throws NumberFormatException on null or other
        // text.
        mNeedStartPromoDetailsActivity = false;
        Intent intent = PromoDetailsActivity.getPromoDetailsActivityIntent(getContext(), Long.valueOf(mPromoActivityId));
        startActivityForResult(intent, REQUEST_CODE_PROMO_DETAILS);
    }

    private void showListFragment() {
        PromoListActivityFragment listFragment = (PromoListActivityFragment) mFragmentManager
                .findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);

        // Reusing the fragment found by tag keeps recreation from adding a second list; a new one
        // is built for the visit's outlet.
        if (listFragment == null) {
            listFragment = PromoListActivityFragment.getInstance(getBizModel().getVisit().getOutletId());
            mFragmentManager.beginTransaction()
                    .add(R.id.outlet_task_list_container, listFragment, FRAGMENT_PROMO_LIST_TAG)
                    .commit();
        }

        // Selection highlighting is on only in landscape with an activity chosen.
        listFragment.enableSelected(isLandscape() && mPromoActivityId != null);
    }

    private void showDetailsFragment(boolean detachListLand) {
        // Set true again, so until startPromoDetailsActivity or a result clears it, a recreated
        // fragment with a selection reopens the activity.
        mNeedStartPromoDetailsActivity = true;

        PromoDetailsFragment detailsFragment = (PromoDetailsFragment)
                mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);

        Fragment.SavedState savedState = null;

        // A visible details fragment is reinitialised with the current id; otherwise a new one
        // replaces the pane's content, starting from the state saved here when detachListLand is
        // true.
        if (isLandscape() && isTablet()) {
            Fragment fragment = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);

            if (fragment != null && detachListLand) {
                savedState = mFragmentManager.saveFragmentInstanceState(fragment);
                mFragmentManager.beginTransaction().remove(fragment).commit();
            }

            if (detailsFragment != null && detailsFragment.isVisible()) {
                detailsFragment.reInit(mPromoActivityId);
            } else {
                detailsFragment = PromoDetailsFragment.getInstance(mPromoActivityId);

                if (savedState != null)
                    detailsFragment.setInitialSavedState(savedState);

                mFragmentManager.beginTransaction()
                        .replace(R.id.outlet_task_details_container, detailsFragment, FRAGMENT_PROMO_DETAILS_TAG)
                        .commit();
            }
        } else {
            // Outside landscape tablets details take the list's container; the list is detached,
            // not removed, so showListFragment still finds it by tag, and an old details fragment
            // is swapped for a new one carrying its saved state.
            if (mPromoActivityId != null) {
                Fragment fragment = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
                if (fragment != null) {
                    savedState = mFragmentManager.saveFragmentInstanceState(fragment);
                    mFragmentManager.beginTransaction().remove(fragment).commit();
                }

                detailsFragment = PromoDetailsFragment.getInstance(mPromoActivityId);

                if (savedState != null && mPromoActivityId != null)
                    detailsFragment.setInitialSavedState(savedState);

                mFragmentManager.beginTransaction()
                        .detach(mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_LIST_TAG))
                        .add(R.id.outlet_task_list_container, detailsFragment, FRAGMENT_PROMO_DETAILS_TAG)
                        .commit();

                // Runs the commits now, so tag lookups right after this see the new details
                // fragment and the detached list.
                mFragmentManager.executePendingTransactions();
            }
        }
    }
}
