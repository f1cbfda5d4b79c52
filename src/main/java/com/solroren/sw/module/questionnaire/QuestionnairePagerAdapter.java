/*
 * Shows a fixed, prebuilt list of views as pager pages. Each page view is added to the container
 * on demand and removed when the pager releases it. The view object itself serves as the page key.
 */
package com.solroren.sw.module.questionnaire;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class QuestionnairePagerAdapter extends PagerAdapter {

    private ArrayList<View> mView;

    public QuestionnairePagerAdapter(ArrayList<View> views) {
        // The list is held by reference, so callers who change it must notify the adapter
        // themselves.
        this.mView = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mView.get(position);
        // A view can be added only if it has no parent; destroyItem removes it, so it can be added
        // again later.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mView.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
