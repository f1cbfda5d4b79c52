/*
 * Pager adapter that gets the page count, tags, titles and new fragments from EventPagerNavigator.
 * Pages are reused by tag: an existing fragment is reattached, and a leaving page is detached
 * rather than removed. All add, attach and detach calls share one transaction, which finishUpdate
 * commits and executes. Only the primary page has its menu and user-visible hint turned on. A
 * listener is told when the fragment for position 0 is freshly created.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class EventPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final EventPagerNavigator mNavigator;
    /**
     * Opened lazily by instantiateItem or destroyItem, then committed and reset to null in
     * finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    private IOnFirstPageCreated mListener = null;


    public EventPagerAdapter(FragmentManager fragmentManager,
                             EventPagerNavigator navigator, IOnFirstPageCreated onFirstPageListener) {
        mFragmentManager = fragmentManager;
        mNavigator = navigator;
        mListener = onFirstPageListener;
    }

    @Override
    public int getCount() {
        return mNavigator.getCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final String tag = mNavigator.getPageTag(position);
        // Looking the fragment up by tag reuses a detached or restored fragment instead of adding
        // a duplicate, so tags must be unique per position.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = mNavigator.createPageFragment(position);
            fragment.setArguments(new Bundle());
            mCurTransaction.add(container.getId(), fragment, tag);
            // The listener fires only when page 0 is newly added, not when it is reattached. The
            // cast assumes that page is a ToolbarFragment.
            if (position == 0 && mListener != null)
                mListener.onFirstPageCreated((ToolbarFragment) fragment);
        } else {
            mCurTransaction.attach(fragment);
        }


        // New or reattached pages start hidden. setPrimaryItem later turns the current page on.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mNavigator.getPageTitle(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager, so a later instantiateItem finds it again
        // by tag.
        mCurTransaction.detach((Fragment) object);
    }


    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Switching pages hides the old primary page's menu before showing the new one's, so only
        // one page contributes menu items.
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
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after state is saved.
            // executePendingTransactions then runs it at once, so page views exist before
            // isViewFromObject compares them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    public interface IOnFirstPageCreated {
        void onFirstPageCreated(ToolbarFragment fragment);
    }
}
