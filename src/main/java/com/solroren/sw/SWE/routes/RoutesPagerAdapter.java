/*
 * Supplies the two pages of a swipe view: today's route at position 0 and the route list at
 * position 1. Each getItem call creates a new fragment, marks it as shown in a pager, and stores
 * it in mFragment. getFragment therefore returns the fragment most recently created, which is not
 * necessarily the visible page. The route tab's title goes through the field-name customizer.
 */
package com.solroren.sw.SWE.routes;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * Adapter for swipe view returns 2 fragments
 * 1 fragment is to present TodaysRoute
 * 2 fragment is to present Routes
 */
public class RoutesPagerAdapter extends FragmentStatePagerAdapter {
    public static final int FRAGMENT_TODAY_ROUTES = 0;
    public static final int FRAGMENT_ROUTES = 1;
    private ToolbarFragment mFragment;
    private Context mContext;
    /**
     * Maps positions to page types; getCount is its length.
     */
    private final int[] mFragments;

    public RoutesPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        mFragments = new int[] {FRAGMENT_TODAY_ROUTES, FRAGMENT_ROUTES};

    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
        final int fragmentType = mFragments[position];
        switch (fragmentType) {
            case FRAGMENT_TODAY_ROUTES:
                mFragment = new TodaysRouteFragment();
                break;
            case FRAGMENT_ROUTES:
                mFragment = new ListRoutesFragment();
                break;
        }
        mFragment.setIsInPager(true);
        return mFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case FRAGMENT_TODAY_ROUTES:
                return mContext.getString(R.string.label_todays_route_tab_title);
            case FRAGMENT_ROUTES:
                // The route tab title can be replaced by a customized field name, looked up with
                // the application context.
                return FieldsNameCustomizer.getCustomFieldNameById(R.string.label_route_title,
                        SalesWorksApplication.getContext(),
                        FieldsNameMapping.getResourceIdsMap());
        }
        // Any other position gets an empty title.
        return "";
    }


    @Override
    public int getCount() {
        return mFragments.length;
    }

    /**
     * Returns null before getItem has first run.
     */
    public Fragment getFragment() {
        return mFragment;
    }
}
