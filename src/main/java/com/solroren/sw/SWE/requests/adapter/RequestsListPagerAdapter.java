/*
 * Supplies the two request list pages to a ViewPager, with each page kept as a fragment that the
 * FragmentManager finds by a fixed tag. Tags, title string ids and fragment classes are parallel
 * by index: 0 is the unprocessed list and 1 the processed list. instantiateItem and destroyItem
 * only queue add, attach or detach operations on one shared transaction, which finishUpdate
 * commits and executes. setPrimaryItem tracks the visible fragment and moves menu visibility and
 * the user-visible hint to it.
 */
package com.solroren.sw.SWE.requests.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ProcessedRequestsListFragment;
import com.solroren.sw.SWE.requests.UnprocessedRequestsListFragment;

import java.util.ArrayList;

public class RequestsListPagerAdapter extends PagerAdapter {
    /**
     * Tags under which page fragments are added, so instantiateItem can find an existing fragment
     * instead of creating a new one.
     */
    public static final String PAGE_TAG_UNPROCESSED_REQUESTS = "PAGE_TAG_UNPROCESSED_REQUESTS";
    public static final String PAGE_TAG_PROCESSED_REQUESTS = "PAGE_TAG_PROCESSED_REQUESTS";

    private final FragmentManager mFragmentManager;
    private Context mContext;
    /**
     * Opened lazily by instantiateItem or destroyItem and reset to null by finishUpdate once
     * committed.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    /**
     * The page count is this array's length, so PAGES_TITLES and PAGES_TYPES need an entry at
     * every index it has.
     */
    private String[] PAGES_TAGS;
    private int[] PAGES_TITLES;
    private ArrayList<Class<? extends Fragment>> PAGES_TYPES;

    public RequestsListPagerAdapter(Context context, FragmentManager fm) {
        mContext = context;
        mFragmentManager = fm;

        PAGES_TAGS = new String[]{PAGE_TAG_UNPROCESSED_REQUESTS, PAGE_TAG_PROCESSED_REQUESTS};

        PAGES_TITLES = new int[]{
                R.string.label_unprocessed_requests,
                R.string.label_processed_requests
        };

        PAGES_TYPES = new ArrayList<>(3);
        PAGES_TYPES.add(UnprocessedRequestsListFragment.class);
        PAGES_TYPES.add(ProcessedRequestsListFragment.class);
    }

    @Override
    public int getCount() {
        return PAGES_TAGS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are fragments, so a view belongs to a page when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Creates the page fragment through its no-argument constructor by reflection; any exception
     * is printed and null is returned.
     */
    public Fragment createPageFragment(int position) {
        Fragment res = null;
        try {
            Class<?> cls = PAGES_TYPES.get(position);
            res = (Fragment) cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        String name = PAGES_TAGS[position];
        // A fragment already registered under this tag, for example one detached by destroyItem,
        // is reattached instead of recreated, so it keeps its state.
        Fragment frg = mFragmentManager.findFragmentByTag(name);
        if (frg == null) {
            frg = createPageFragment(position);
            mCurTransaction.add(container.getId(), frg, name);
        } else {
            mCurTransaction.attach(frg);
        }
        // Pages other than the current primary start hidden, so only setPrimaryItem turns on menus
        // and the visibility hint.
        if (frg != mCurrentPrimaryItem) {
            frg.setMenuVisibility(false);
            frg.setUserVisibleHint(false);
        }

        return frg;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(PAGES_TITLES[position]);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        // Flags change only when the primary page changes: the old page is hidden and the new one
        // shown. Swiping from 0 to 1 hides the unprocessed list and shows the processed one.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commit allowing state loss lets the update go through even after state has been
            // saved. Executing pending transactions at once makes the added or attached fragments
            // available before the pager continues.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Null until setPrimaryItem has run.
     */
    public Fragment getCurrentFragment() {
        return mCurrentPrimaryItem;
    }

}
