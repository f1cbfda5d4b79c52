/*
 * Hosts the promo dictionary list and decides where the selected promo's details appear. A tablet
 * in landscape shows the list and an embedded details fragment side by side. Other devices show
 * only the list and open a separate details activity once a promo is chosen. The list child
 * reports a selection through onPromoSelection, which stores the id and calls navigate again.
 * onResume also calls navigate, so the same routing runs after rotation or on return from the
 * details activity.
 */
package com.solroren.sw.general.promo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.general.promo.details.PromoDetailsFragment;

public class PromoDictionaryFragment extends ToolbarFragment implements PromoDetailsActivity.OnPromoSelectionListener {

    /**
     * Bundle key for the selected promo id, so the selection survives recreation and onCreateView
     * can route again from it.
     */
    private static final String BUNDLE_PROMO_TEMPLATE_ID_TAG = "PromoDictionaryActivity.BUNDLE_PROMO_TEMPLATE_ID_TAG";

    /**
     * Child fragments are added under these tags so findFragmentByTag can find ones the child
     * manager already restored, and they are not added a second time.
     */
    private static final String FRAGMENT_PROMO_LIST_TAG = "FRAGMENT_PROMO_LIST_TAG";
    private static final String FRAGMENT_PROMO_DETAILS_TAG = "FRAGMENT_PROMO_DETAILS_TAG";

    /**
     * Matches the result of the details activity in onActivityResult.
     */
    private final int REQUEST_CODE_PROMO_DETAILS = 321;
    /**
     * variable holds the id of promo activity selected from the activity list
     */
    private String mPromoActivityId;


    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selected id is saved as a String, and a null id is saved as null.
        outState.putString(BUNDLE_PROMO_TEMPLATE_ID_TAG, mPromoActivityId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 2;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container,
                                Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only a recreated fragment restores the id; a new instance starts with no selection.
        if (savedInstanceState != null) {
            mPromoActivityId = savedInstanceState.getString(BUNDLE_PROMO_TEMPLATE_ID_TAG);
        }

        container.addView(inflater.inflate(R.layout.outlet_task_container_frg, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        configureDrawer();
        navigate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the id when the details activity returns data means the onResume that follows
        // runs navigate with no selection, shows only the list, and does not start the details
        // activity again.
        if (requestCode == REQUEST_CODE_PROMO_DETAILS && data != null) {
            mPromoActivityId = null;
        }
    }

    @Override
    public void onPromoSelection(String promoId) {
        // The id comes from the list as String.valueOf(long), so Long.valueOf in
        // startPromoDetailsActivity can parse it back.
        mPromoActivityId = promoId;
        navigate();
    }

    private void navigate() {
        // On a landscape tablet both panes are shown even when no promo is selected.
        if (isLandscape() && isTablet()) {
            //if tablet in landscape
            showListFragment();
            showDetailsFragment();
        } else if (mPromoActivityId == null) {
            //if phone or tablet in portrait mode when no promo item is selected
            showListFragment();
        } else {
            //if phone or tablet in portrait mode when promo item is selected
            showListFragment();
            // The activity launch is passed to ThreadUtils.sleep with 500 instead of being started
            // directly, after the list fragment has been requested.
            ThreadUtils.sleep(500, this::startPromoDetailsActivity);
        }
    }

    private void configureDrawer() {
        if (!isLandscape() || !isTablet() && mPromoActivityId != null) {
            // close drawer in portrait mode, or on a landscape phone once a promo item is selected
            getToolbarActivity().getDrawerLayout().closeDrawers();
        }
    }

    private void startPromoDetailsActivity() {
        // This only runs when mPromoActivityId is not null, because navigate reaches it only in
        // that branch. A fragment detached during the delay (the screen was turned or left) starts
        // nothing; a recreated one routes again from its onResume.
        if (isAdded()) {
            Intent promo = PromoDetailsActivity.getPromoDetailsActivityIntent(getContext(), Long.valueOf(mPromoActivityId));
            startActivityForResult(promo, REQUEST_CODE_PROMO_DETAILS);
        }
    }

    private void showListFragment() {
        FragmentManager fm = getChildFragmentManager();

        // The list fragment is created once, and later calls leave the existing instance and its
        // state alone.
        if (fm.findFragmentByTag(FRAGMENT_PROMO_LIST_TAG) == null) {
            //Initially fragment is null. Create it
            fm.beginTransaction()
                    .replace(R.id.outlet_task_list_container, PromoDictionaryListFragment.getInstance(), FRAGMENT_PROMO_LIST_TAG)
                    .commit();
        }
    }

    private void showDetailsFragment() {
        FragmentManager fm = getChildFragmentManager();
        PromoDetailsFragment detailsFragment =
                (PromoDetailsFragment) fm.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);

        // A new details fragment is created with the current id only if none is registered under
        // the tag yet.
        if (detailsFragment == null) {
            detailsFragment = PromoDetailsFragment.getInstance(mPromoActivityId);
            fm.beginTransaction()
                    .replace(R.id.outlet_task_details_container,
                            detailsFragment, FRAGMENT_PROMO_DETAILS_TAG)
                    .commit();
        }
        // reInit runs on both a new and an existing details fragment, so the pane always follows
        // the latest selection.
        detailsFragment.reInit(mPromoActivityId);
    }


    public static PromoDictionaryFragment getInstance() {
        return new PromoDictionaryFragment();
    }
}
