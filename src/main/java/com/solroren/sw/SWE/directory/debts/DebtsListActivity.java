/*
 * Hosts two debt screens in one frame: with no intent extras it shows the general debts list, and
 * with extras it shows one outlet's debts, either the visit variant or the separate-form
 * DebtsFragment. On the extras path the customer, outlet and parent company come from the intent,
 * and any that are missing are filled in from the database. The side drawer that holds the filters
 * is locked or unlocked by lockFiltersPanel. That method runs again after every back stack change
 * and when the list fragment builds its menu.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.outlets.DebtsFragment;

public class DebtsListActivity extends BizActivity {
    public static final String CUST_ID_KEY = "CUST_ID_KEY";
    public static final String OL_ID_KEY = "ID_KEY";
    public static final String PCOMP_ID_KEY = "PCOMP_ID_KEY";
    public static final String STARTED_FROM_OUTLET_MENU_KEY = "STARTED_FROM_OUTLET_MENU_KEY";

    private Fragment mDebtsFragment;
    private int mCustId;
    private long mOutletId;
    private boolean mStartedFromVisit;
    private boolean mIsStartedFromOutletMenu;
    private String mPCompId;
    private int mCustCount;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // Extras are what separate the two modes, and DebtsListFragment launches this activity
        // with extras for a single outlet. The list fragment is added only when the frame is
        // empty, because after recreation the fragment manager restores the previous fragment and
        // adding another would stack a second copy.
        if (getIntent().getExtras() != null)
            loadDebtsForOutlet();
        else if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new DebtsListFragment())
                    .commit();

        // Re-evaluates the drawer lock whenever a fragment is pushed or popped, since the rule
        // depends on which fragment is current.
        getSupportFragmentManager().addOnBackStackChangedListener(this::lockFiltersPanel);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected boolean onBackPress() {
        // Logs the back event only when leaving the general list, not the per-outlet screens.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) instanceof DebtsListFragment) {
            Logger.log(Event.DebtsList, Activity.Back);
        }
        return super.onBackPress();
    }

    public void lockFiltersPanel() {
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);

        if (currentFrag != null) {
            // && binds tighter than ||, so the drawer unlocks when the current fragment is the
            // list with filters, or when the screen came from the outlet menu with more than one
            // customer. For example, the outlet menu with 3 customers unlocks it even on a
            // fragment without filters. With no fragment in the frame yet, the lock mode is left
            // as it was.
            if (currentFrag instanceof DebtsListFragment && ((DebtsListFragment) currentFrag).hasFilters()
                    || mIsStartedFromOutletMenu && mCustCount > 1) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    private void loadDebtsForOutlet() {
        // Integer.MAX_VALUE marks a missing customer id. In that case the first row of the
        // customer query gives the id in column 0 and the customer count in column 2, and an empty
        // cursor leaves both fields at 0.
        int custId = getIntent().getExtras().getInt(CUST_ID_KEY, Integer.MAX_VALUE);
        if (custId == Integer.MAX_VALUE) {
            try (Cursor cursor = DbCustomers.getCustomer()) {
                if (cursor.moveToFirst()) {
                    mCustId = cursor.getInt(0);
                    mCustCount = cursor.getInt(2);
                }
            }
        } else
            mCustId = custId;
        Bundle args = getIntent().getExtras();

        mIsStartedFromOutletMenu = args.getBoolean(STARTED_FROM_OUTLET_MENU_KEY);
        mOutletId = args.getLong(OL_ID_KEY);
        mPCompId = args.getString(PCOMP_ID_KEY);
        boolean startedFromTiming = args.containsKey("BUNDLE_STARTED_OUTLET_FOR_TIMING");
        // An empty or absent parent company id is resolved from the outlet itself.
        if (TextUtils.isEmpty(mPCompId))
            mPCompId = DbDebts.getOutletParentCompany(mOutletId);
        mStartedFromVisit = args.getBoolean("BUNDLE_STARTED_FROM_VISIT", false);
        if (mStartedFromVisit) {
            // The tag check stops a fragment restored after recreation from being replaced by a
            // new one.
            if (getSupportFragmentManager().findFragmentByTag("DebtsMLListFragment.Fragment_Tag") == null) {
                DebtsMLListFragment fragment = DebtsMLListFragment.newInstance(mOutletId, mPCompId, mCustId, mCustCount, mIsStartedFromOutletMenu, true, startedFromTiming);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_frame_layout, fragment, "DebtsMLListFragment.Fragment_Tag")
                        .commit();
            }
        } else {
            // Reusing the tagged fragment keeps mDebtsFragment pointing at the restored instance,
            // so onActivityResult can still reach it.
            mDebtsFragment = getSupportFragmentManager().findFragmentByTag("DebtsMLListFragment.Fragment_Tag");
            Bundle bundle = new Bundle();
            bundle.putLong("BUNDLE_OUTLET_ID", mOutletId);
            bundle.putBoolean("BUNDLE_IN_SEPARATE_FORM_KEY", true);

            if (mDebtsFragment == null) {
                mDebtsFragment = new DebtsFragment();
                mDebtsFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_frame_layout, mDebtsFragment, "DebtsMLListFragment.Fragment_Tag")
                        .commit();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mDebtsFragment is set only on the non-visit path, so on the visit path and the general
        // list a result does nothing here.
        if (requestCode == DebtsFragment.REQUEST_CODE && resultCode == RESULT_OK) {
            if (mDebtsFragment != null)
                ((DebtsFragment) mDebtsFragment).resetGrayToolbar();
        }
    }
}
