/*
 * Shows a list of POS items and, after one is picked, a details view for it, both in the same
 * container and managed through the host activity's fragment manager. mPosId holds the selected
 * item; UNKNOWN_ID means the list is showing. The list's selection listener sets the id and opens
 * details. Opening details locks the right filter drawer closed, and going back to the list
 * unlocks it. The id is kept in instance state, so a recreated screen reopens details for the same
 * item. The outlet id passed to details comes from the visit model or from the launching intent.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.pos.PosDetailsFragment;

public class PosFragment extends BizFragment {

    private static final String BUNDLE_POS_ID_TAG = "PosFragment.BUNDLE_POS_ID_TAG";

    public static final int UNKNOWN_ID = -1;

    /**
     * Selected item id; UNKNOWN_ID while the list is shown, and the value saved and restored
     * across recreation.
     */
    private int mPosId = UNKNOWN_ID;
    private long mOutletId = -1;

    protected boolean mIsLandOnTablet;

    /**
     * Ignores re-selection of the current id. When onBackPress is true, details are opened for the
     * new id but the field goes back to the old one afterwards. For example, with prev -1 and
     * posId 5, details for 5 are shown while mPosId stays -1, so onResume will not lock the drawer
     * and saved state reopens the list.
     */
    private PosListFragment.PosSelectionListener mSelectionListener = (posId, onBackPress) -> {
        int prevPosId = mPosId;
        if (posId != prevPosId) {
            mPosId = posId;
            showDetailFragment();
            if (onBackPress)  mPosId = prevPosId;
        }
    };

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_POS.getName();
    }

    @Override
    public boolean onBackPress() {
        FragmentActivity activity = getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment detailsFragment = fm.findFragmentByTag(PosDetailsFragment.class.getName());
        Fragment listFragment = fm.findFragmentByTag(PosListFragment.class.getName());

        if (listFragment != null && !listFragment.isVisible()) {
            fm.beginTransaction().show(listFragment).commit();
        }

        if (detailsFragment != null && detailsFragment.isVisible()) {
            unlockFiltering();
            ((PosListFragment) listFragment).setPosSelectionListener(mSelectionListener);
            fm.beginTransaction()
                    .remove(detailsFragment)
                    .attach(listFragment)
                    .commit();
            mPosId = UNKNOWN_ID;
            Logger.log(Event.PosDetails, Activity.Back);
            return false;
        } else if (listFragment != null && listFragment.isVisible()) {
            return ((PosListFragment) listFragment).onBackPress();
        }
        else {
            return super.onBackPress();
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        Configuration config = getResources().getConfiguration();
        // True only in landscape with a screen size bucket of large or bigger;
        // SCREENLAYOUT_SIZE_MASK strips the other screenLayout bits before the compare.
        mIsLandOnTablet = ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                && (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        container.addView(inflater.inflate(R.layout.frg_visit_pos, null));

        // Restores the selection before the choice below, so a rotation while details are open
        // shows details again.
        if (savedInstanceState != null) {
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID_TAG);
        }

        // In a visit the outlet comes from the visit model; otherwise from the intent extra, where
        // Bundle.getLong gives 0 if the key is absent.
        if (getVisitMode() != 0)
            mOutletId = getBizModel().getVisit().getOutletId();
        else
            mOutletId = getActivity().getIntent().getExtras().getLong("KEY_OUTLET_ID");

        if (mPosId == UNKNOWN_ID) {
            showListFragment();
        } else {
            showDetailFragment();
        }
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_equipment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawer lock mode is reapplied on resume while details are open.
        if (mPosId != UNKNOWN_ID) {
            lockFiltering();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_POS_ID_TAG, mPosId);
    }

    /**
     * Creates the list with replace and its class-name tag the first time, so later lookups by tag
     * find it; a list that already exists is just shown. The listener is set in both cases.
     */
    private void showListFragment() {
        unlockFiltering();
        FragmentActivity activity = getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        PosListFragment listFragment = (PosListFragment) fm.findFragmentByTag(PosListFragment.class.getName());

        if (listFragment == null) {
            listFragment = new PosListFragment();
            Bundle arg = new Bundle();
            listFragment.setArguments(arg);

            fm.beginTransaction()
                    .replace(R.id.frg_visit_pos_list_view, listFragment, PosListFragment.class.getName())
                    .commit();
        } else {
            fm.beginTransaction()
                    .show(listFragment)
                    .commit();
        }

        listFragment.setPosSelectionListener(mSelectionListener);
    }

    private void showDetailFragment() {
        FragmentActivity activity = getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        PosDetailsFragment detailFragment = (PosDetailsFragment) fm.findFragmentByTag(PosDetailsFragment.class.getName());

        // Does nothing for UNKNOWN_ID. An older details fragment is removed first, so only one
        // carries the tag.
        if (mPosId != UNKNOWN_ID) {
            lockFiltering();
            if (detailFragment != null)
                fm.beginTransaction()
                        .remove(detailFragment)
                        .commit();

            // Details are added over the hidden list instead of replacing it, so the list keeps
            // its state for the back press.
            detailFragment = PosDetailsFragment.newInstance(mPosId, mOutletId);
            fm.beginTransaction()
                    .hide(fm.findFragmentByTag(PosListFragment.class.getName()))
                    .add(R.id.frg_visit_pos_list_view, detailFragment, PosDetailsFragment.class.getName())
                    .commit();
        }
    }

    private void unlockFiltering() {
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void lockFiltering() {
        // The drawer is closed before locking, so it is not left open when the lock mode is
        // applied.
        getToolbarActivity().getDrawerLayout().closeDrawer(Gravity.RIGHT);
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
