/*
 * Keeps the full, ordered list of pager pages, each tagged with a group id and a visibility flag,
 * and builds the visible subset for OrderingPagerAdapter. Whole groups can be hidden or shown, and
 * the pager's current position is then shifted to account for the pages that appeared or
 * disappeared before it.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import java.util.ArrayList;

public class PagerController {

    private class PageInfo {
        private OrderingPagerAdapter.Page page;
        private int group;
        private boolean showPage;

        public PageInfo(int group, OrderingPagerAdapter.Page page) {
            this.page = page;
            this.group = group;
            this.showPage = true;
        }
    }

    private ArrayList<PageInfo> mPages = new ArrayList<>();
    /**
     * Stays true until getActivePages has been called once. While it is true, hiding pages never
     * moves the current position.
     */
    private boolean mIsItNewCreation = true;

    public void addPage(int group, OrderingPagerAdapter.Page page) {
        mPages.add(new PageInfo(group, page));
    }

    public ArrayList<OrderingPagerAdapter.Page> getActivePages() {
        ArrayList<OrderingPagerAdapter.Page> pages = new ArrayList<>();
        for(int i = 0; i < mPages.size(); i++) {
            PageInfo pageInfo = mPages.get(i);
            if(pageInfo.showPage) {
                pages.add(pageInfo.page);
            }
        }
        // Marks that the visible list has been built at least once.
        mIsItNewCreation = false;
        return pages;
    }

    /**
     * Toggles only those pages in the group whose state actually changes. It returns their indices
     * in the full list, not the visible list: positive for hidden pages and negated for shown
     * ones. Index 0 gives 0 either way.
     */
    public ArrayList<Integer> enablePageGroup(int group, boolean enable) {
        int i = 0;
        ArrayList<Integer> relativePositions = new ArrayList<>();
        while(i < mPages.size()) {
            PageInfo pageInfo = mPages.get(i);
            if(pageInfo.group == group && pageInfo.showPage != enable) {
                pageInfo.showPage = enable;
                if(enable) {
                    relativePositions.add(-i);
                } else {
                    relativePositions.add(i);
                }
            }
            i++;
        }
        return relativePositions;
    }

    /**
     * Adjusts the given position by one for each toggled page at or before it, downward when
     * hiding and upward when showing. For example, hiding full-list indices 1 and 2 while at
     * position 3 yields 1.
     */
    public int enablePageGroup(int group, boolean enable, int position) {
        ArrayList<Integer> relativePositions = enablePageGroup(group, enable);
        int currentPosition = position;
        for(int i = 0; i < relativePositions.size(); i++) {
            if(!enable) {
                // Position 0 is never decremented.
                if(position != 0 && position >= relativePositions.get(i) && !mIsItNewCreation) {
                    currentPosition--;
                }
            } else if(position >= Math.abs(relativePositions.get(i))){
                currentPosition++;
            }
        }

        return currentPosition;
    }
}
