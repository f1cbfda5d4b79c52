/*
 * Drives the alternative classification screen for one outlet by switching between a list fragment
 * and a details fragment in child containers. In landscape, when the outlet has data, both are
 * shown side by side and a selection refreshes the details pane in place. Otherwise the list fills
 * the screen; a selection detaches it and adds the details in the same container, and back removes
 * the details and reattaches the list. The selected group and type ids survive recreation through
 * the saved bundle and decide which fragment appears first. Fragments are found again by their
 * tags.
 */
package com.solroren.sw.general.alt_classification;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;

public class AltClassificationBizFragment extends BizFragment implements AltClassificationFragment.AltClassificationItemSelectedListener {

    public static final int UNKNOWN_ID = -1;
    /**
     * True only when the launching intent has extras and its
     * BVisitActivity.FRAGMENT_STARTED_FROM_VISIT flag is false. The flag defaults to true, so a
     * missing flag leaves this false.
     */
    private boolean mIsStartedFromAltClassificationAct = false;
    public static final String AC_FRG_LIST_TAG = "AltClassificationActivity.AC_FRG_LIST_TAG";
    public static final String AC_FRG_DETAILS_TAG = "AltClassificationActivity.AC_FRG_DETAILS_TAG";
    public static final String BUNDLE_GROUP_ID_TAG = "AltClassificationActivity.BUNDLE_GROUP_ID_TAG";
    public static final String BUNDLE_TYPE_ID_TAG = "AltClassificationActivity.BUNDLE_TYPE_ID_TAG";

    private int mSelectedGroupId;
    private int mSelectedTypeId;
    private boolean mIsLandscape;
    private FragmentManager mFrgManager;

    @Override
    protected int getFormId() {
        return -1;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state both ids start at UNKNOWN_ID, which leads onCreateView to show only
        // the list in single pane.
        mSelectedGroupId = savedInstanceState != null
                ? savedInstanceState.getInt(BUNDLE_GROUP_ID_TAG)
                : UNKNOWN_ID;
        mSelectedTypeId = savedInstanceState != null
                ? savedInstanceState.getInt(BUNDLE_TYPE_ID_TAG)
                : UNKNOWN_ID;
        if (getActivity().getIntent().getExtras() != null) {
            mIsStartedFromAltClassificationAct = !getActivity().getIntent().getBooleanExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", true);
        }
        // These are toolbar settings inherited from the base class. The common menu is turned off
        // only when the screen was not started from a visit.
        mToolbarUseMode = 1;
        if (mIsStartedFromAltClassificationAct) {
            mShowCommonMenuToolbar = false;
        }
    }

    @Override
    protected void onCreateView(LayoutInflater p_Inflater, final FrameLayout p_Frame, Bundle p_Args) {
        super.onCreateView(p_Inflater, p_Frame, p_Args);
        mFragmentToolbar.setTitle(R.string.label_alt_classification_title);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.alternative_classification_frg, null);
        p_Frame.addView(rootView);
        boolean isDataForLandscape = DbAltClassification.hasAltClassificationData(getOutletId());
        // Two panes need both landscape orientation and stored data for the outlet. A landscape
        // device with no data takes the single-pane path.
        mIsLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && isDataForLandscape;
        mFrgManager = getChildFragmentManager();
        if (mIsLandscape) {
            showListFragment();
            showDetailsFragment(true);
            rootView.findViewById(R.id.alternative_classification_details_container).setVisibility(View.VISIBLE);
        } else if ((mSelectedGroupId == UNKNOWN_ID) && (mSelectedTypeId == UNKNOWN_ID)) {
            showListFragment();
        } else {
            showDetailsFragment(true);
        }
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_AltClassification.getName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both ids are always written, UNKNOWN_ID included, so onCreate can read them back after
        // recreation.
        outState.putInt(BUNDLE_GROUP_ID_TAG, mSelectedGroupId);
        outState.putInt(BUNDLE_TYPE_ID_TAG, mSelectedTypeId);
        super.onSaveInstanceState(outState);
    }


    private void showListFragment() {
        AltClassificationFragment fragment = (AltClassificationFragment) mFrgManager.findFragmentByTag(AC_FRG_LIST_TAG);
        // A list fragment the child manager still holds is reattached rather than rebuilt, since
        // single-pane selection only detaches it.
        if (fragment == null) {
            // Tells the list fragment whether a visit is present. This is true only when both the
            // biz model and its visit exist.
            boolean isCurrentVisit = (getBizModel() != null && getBizModel().getVisit() != null);
            AltClassificationFragment altClassificationFragment = AltClassificationFragment.getInstance(getOutletId(), isCurrentVisit);
            mFrgManager.beginTransaction()
                    .replace(R.id.alternative_classification_list_container,
                            altClassificationFragment,
                            AC_FRG_LIST_TAG)
                    .commit();
        } else {
            mFrgManager.beginTransaction().attach(fragment).commit();
        }
    }

    public Toolbar getFragmentToolbar() {
        return mFragmentToolbar;
    }

    @Override
    public void onAltClassificationItemSelected(int groupId, int typeId) {
        mSelectedGroupId = groupId;
        mSelectedTypeId = typeId;
        showDetailsFragment(false);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_alt_classification_title;
    }

    /**
     * isCreate is true only from onCreateView. In that case a details fragment left under the tag
     * from an earlier layout is removed before one is placed.
     */
    private void showDetailsFragment(boolean isCreate) {
        AltClassificationDetailsFragment detailsFragment = (AltClassificationDetailsFragment) mFrgManager.findFragmentByTag(AC_FRG_DETAILS_TAG);
        if (mIsLandscape) {
            Fragment oldDetailsFragment = mFrgManager.findFragmentByTag(AC_FRG_DETAILS_TAG);
            if (oldDetailsFragment != null && isCreate) {
                mFrgManager.beginTransaction().remove(oldDetailsFragment).commit();
            }
            // A visible details pane is reused by passing the new ids to init and reloading with
            // initData. Otherwise a new instance replaces whatever the details container holds.
            if (detailsFragment != null && detailsFragment.isVisible()) {
                detailsFragment.init(getOutletId(), mSelectedGroupId, mSelectedTypeId);
                detailsFragment.initData();
            } else {
                detailsFragment = AltClassificationDetailsFragment.getInstance(getOutletId(), mSelectedGroupId, mSelectedTypeId);
                mFrgManager.beginTransaction().replace(R.id.alternative_classification_details_container, detailsFragment, AC_FRG_DETAILS_TAG).commit();
            }
        } else {
            // In single pane nothing happens until both a group and a type have been chosen.
            if ((mSelectedGroupId == UNKNOWN_ID) || (mSelectedTypeId == UNKNOWN_ID)) {
            } else {
                if (detailsFragment != null) {
                    mFrgManager.beginTransaction().remove(detailsFragment).commit();
                }
                detailsFragment = AltClassificationDetailsFragment.getInstance(getOutletId(), mSelectedGroupId, mSelectedTypeId);
                AltClassificationFragment altClassificationFragment = (AltClassificationFragment) mFrgManager.findFragmentByTag(AC_FRG_LIST_TAG);
                // Detaching keeps the list fragment in the manager so back can reattach it. The
                // details are added to the same container the list used.
                mFrgManager.beginTransaction().detach(altClassificationFragment).add(R.id.alternative_classification_list_container,
                        detailsFragment,
                        AC_FRG_DETAILS_TAG).commit();
                // Runs the commit at once, so later tag lookups, such as the one in onBackPress,
                // find the details fragment.
                mFrgManager.executePendingTransactions();
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // With the drawer open, the details check is skipped and the method logs and returns true.
        if (!getToolbarActivity().getDrawerLayout().isDrawerOpen(Gravity.LEFT)) {
            Fragment detailsFragment = mFrgManager.findFragmentByTag(AC_FRG_DETAILS_TAG);
            // In single pane with the details visible, back swaps the details for the reattached
            // list and returns false, unlike the true returned on every other path.
            if (!mIsLandscape && detailsFragment != null && detailsFragment.isVisible()) {
                AltClassificationFragment altClassificationFragment = (AltClassificationFragment) mFrgManager.findFragmentByTag(AC_FRG_LIST_TAG);
                mFrgManager.beginTransaction().remove(detailsFragment).attach(altClassificationFragment).commit();
                mSelectedGroupId = UNKNOWN_ID;
                mSelectedTypeId = UNKNOWN_ID;
                Logger.log(Event.AltClassificationDetails, Activity.Back);
                return false;
            }
        }
        Logger.log(Event.AltClassification, Activity.Back);
        return true;
    }
}
