/*
 * Supplies the three van-selling tabs (requests, documents, stocks) to a pager, pairing each
 * position with a fragment class and a title read once from resources. A SparseArray tracks the
 * fragment live at each position. instantiateItem records it, including fragments the fragment
 * manager restores itself, destroyItem drops it, and getItem reuses it or builds a new one by
 * reflection.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.sw.SWE.R;

public class VanSellingPagerAdapter extends FragmentStatePagerAdapter
{
    private final Context mApplicationContext;
    private final String[] TAB_TITLES;
    private SparseArray<VanSellingFragment> mFragments = new SparseArray<>();
    /**
     * The position order here must match TAB_TITLES, and getCount takes its length from this
     * array.
     */
    private final Class[] FRAGMENT_TYPES =
            {VanRequestsFragment.class,
            VanDocumentsFragment.class,
            VanRemainderFragment.class};

    public VanSellingPagerAdapter(FragmentManager fm, Context applicationContext)
    {
        super(fm);
        mApplicationContext = applicationContext;
        TAB_TITLES = new String[]{
                mApplicationContext.getResources().getString(R.string.label_van_selling_requests),
                mApplicationContext.getResources().getString(R.string.label_van_selling_documents),
                mApplicationContext.getResources().getString(R.string.label_van_selling_stocks)};
    }

    @Override
    public int getCount()
    {
        return FRAGMENT_TYPES.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return TAB_TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The base class may return a restored fragment without calling getItem, so recording it
        // here keeps the cache in step with what is shown.
        VanSellingFragment fragment = (VanSellingFragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position)
    {
        VanSellingFragment fragment;
        fragment = mFragments.get(position);
        if (fragment == null)
        {
            try
            {
                // Built through the no-argument constructor and given an empty arguments Bundle.
                fragment = (VanSellingFragment) FRAGMENT_TYPES[position].newInstance();
                fragment.setArguments(new Bundle());
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            mFragments.put(position, fragment);
        }
        return fragment;
    }
}
