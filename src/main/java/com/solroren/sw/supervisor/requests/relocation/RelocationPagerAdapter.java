/*
 * Supplies the three relocation pages, installation, uninstallation and movement, to a ViewPager,
 * creating each through its factory method. Each tab is titled with its label and a count of
 * unconfirmed requests from the database. Data refreshes go through getItemPosition, which asks
 * each existing page to reload its list.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.installation.InstallationFragment;
import com.solroren.sw.supervisor.requests.relocation.movement.MovementFragment;
import com.solroren.sw.supervisor.requests.relocation.uninstallation.UnInstallationFragment;

public class RelocationPagerAdapter extends FragmentStatePagerAdapter {
    public static final int FRAGMENT_INSTALLATION = 0;
    public static final int FRAGMENT_UN_INSTALLATION = 1;
    public static final int FRAGMENT_MOVEMENT = 2;
    /**
     * Holds whichever fragment getItem created last, which need not be the page currently on
     * screen.
     */
    private BaseRelocationFragment mFragment = null;

    private final int[] mFragments;
    private final Context mContext;

    public RelocationPagerAdapter(final FragmentManager fm, final Context context) {
        super(fm);
        mContext = context;
        mFragments = new int[]{FRAGMENT_INSTALLATION, FRAGMENT_UN_INSTALLATION, FRAGMENT_MOVEMENT};
    }

    @Override
    public Fragment getItem(final int position) {
        // The array maps pager positions to page constants, so reordering its entries reorders the
        // pages without touching the switch.
        switch (mFragments[position]) {
            case FRAGMENT_INSTALLATION:
                mFragment = InstallationFragment.newInstance();
                break;
            case FRAGMENT_UN_INSTALLATION:
                mFragment = UnInstallationFragment.newInstance();
                break;
            case FRAGMENT_MOVEMENT:
                mFragment = MovementFragment.newInstance();
                break;
        }
        return mFragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof BaseRelocationFragment) {
            ((BaseRelocationFragment) object).refreshList();
        }
        // The superclass result keeps every page in place, so a data change refreshes lists
        // without recreating fragments.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Switches on the raw position, which matches getItem only while the array order equals
        // the constants' values. Each constant also serves as the page id for the count query.
        switch (position) {
            case FRAGMENT_INSTALLATION:
                return getString(R.string.label_relocation_request_install, FRAGMENT_INSTALLATION);
            case FRAGMENT_UN_INSTALLATION:
                return getString(R.string.label_relocation_request_uninstall, FRAGMENT_UN_INSTALLATION);
            case FRAGMENT_MOVEMENT:
                return getString(R.string.label_relocation_request_movement, FRAGMENT_MOVEMENT);
        }
        return "";
    }

    public BaseRelocationFragment getFragment() {
        return mFragment;
    }

    private String getString(int label, int fragmentId) {
        // For example, a label "Installation" with 3 unconfirmed requests for id 0 gives
        // "Installation (3)".
        return mContext.getResources().getString(label) + " (" + DbRequestRelocation.getCountOfUnconfirmedRequests(fragmentId) + ")";
    }
}
