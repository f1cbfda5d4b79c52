/*
 * A ViewPager adapter that shows a configurable list of ordering pages as fragments and hands each
 * one the current order number. Each Page supplies the fragment class, a tag and a title.
 * instantiateItem looks up an existing fragment by that tag, which it attaches, or creates a new
 * one, which it adds. instantiateItem and destroyItem queue their changes on one shared
 * FragmentTransaction, and finishUpdate commits it. The pager calls the methods in that order, so
 * all changes made in one update go through a single commit.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.SWE.visit.navigation.ordering.order.OrderFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.OrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductFilterFragment;

import java.util.ArrayList;

public class OrderingPagerAdapter extends PagerAdapter {
    /**
     * Describes one pager page: a title resource id, the fragment class built by reflection, the
     * tag used to find that fragment again, and a flag for showing a detail container.
     */
    public static class Page {
        public int title;
        public Class<? extends Ordering> type;
        public String tag;
        public boolean showDetailContainer;

        public Page(int titleResId, Class<? extends Ordering> fragment, String tag, boolean showDetailContainer) {
            this.title = titleResId;
            this.type = fragment;
            this.tag = tag;
            this.showDetailContainer = showDetailContainer;
        }
    }

    private ArrayList<Page> mPages = new ArrayList<Page>();
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    /**
     * Pages receive -2 as their order number until setOrderNO is called.
     */
    private long mOrderNO = -2;

    public OrderingPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Replaces the page list by reference rather than copying it, so later changes to the caller's
     * list change getCount.
     */
    public void init(ArrayList<OrderingPagerAdapter.Page> pages) {
        mPages = pages;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The transaction is opened lazily and shared across all instantiateItem and destroyItem
        // calls until finishUpdate commits it.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final String tag = mPages.get(position).tag;
        // The page tag is the fragment's identity in the FragmentManager, so each page needs a
        // distinct tag.
        Ordering fragment = (Ordering) mFragmentManager.findFragmentByTag(tag);

        // New fragments get the order number through their arguments Bundle. Reused fragments get
        // it through setOrderNo instead, because their arguments were set when they were first
        // created.
        if (fragment == null) {
            Bundle data = new Bundle();
            data.putLong("BUNDLE_ORDER_NO", mOrderNO);
            fragment = createPageFragment(position, data);
            mCurTransaction.add(container.getId(), fragment, tag);
        } else {
            fragment.setOrderNo(mOrderNO);
            mCurTransaction.attach(fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Removes the fragment outright instead of detaching it. A later instantiateItem for this
        // position therefore finds nothing by tag once the removal is committed, and builds a
        // fresh fragment.
        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Commits the batched adds, attaches and removes in one go, then clears the field so the
        // next update starts a new transaction.
        if (mCurTransaction != null) {
            mCurTransaction.commit();
            mCurTransaction = null;
        }
    }

    public boolean hasPrevious(int position) {
        // For a count of 3, only positions 1 and 2 have a previous page, and any out-of-range
        // position gives false.
        return position > 0 && position < getCount();
    }

    public boolean hasNext(int position) {
        // For a count of 3, only positions 0 and 1 have a next page. With no pages, this is false
        // for every position.
        return position >= 0 && position < getCount() - 1;
    }

    public boolean isCurrentPageProduct(int position) {
        // Relies on pages using the fragment's class name as their tag.
        return mPages.get(position).tag.equals(ProductFilterFragment.class.getName());
    }

    public boolean canChangeDocument(int position) {
        String tag = mPages.get(position).tag;
        return tag.equals(ProductFilterFragment.class.getName())
                || tag.equals(OrderFragment.class.getName())
                || tag.equals(OrderTotalFragment.class.getName())
                || tag.equals(PreOrderTotalFragment.class.getName());
    }

    public void setOrderNO(long orderNO) {
        mOrderNO = orderNO;
    }

    /**
     * Instantiates the page class through its no-argument constructor. If instantiation fails, the
     * stack trace is printed and null is returned.
     */
    private Ordering createPageFragment(int position, Bundle data) {
        Ordering fragment = null;
        try {
            fragment = mPages.get(position).type.newInstance();
            fragment.setArguments(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public Ordering getFragment(int position) {
        return (Ordering) mFragmentManager.findFragmentByTag(mPages.get(position).tag);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the index of the first page whose type equals the given object. Otherwise it
        // falls back to PagerAdapter's default result.
        for (int i = 0; i < getCount(); i++) {
            if(getPage(i).type.equals(object))
                return i;
        }
        return super.getItemPosition(object);
    }

    public Page getPage(int position) {
        return mPages.get(position);
    }
}
