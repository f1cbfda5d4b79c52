/*
 * Hosts the van-selling pages as tabs: a ViewPager fed by VanSellingPagerAdapter on the child
 * fragment manager, joined to a TabLayout of equal-width tabs. It uses the navigation drawer and
 * logs create and open events.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class VanSelling extends ToolbarFragment {
    private ViewPager mViewPager;
    private VanSellingPagerAdapter mAdapter;
    private TabLayout mTabLayout;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is stored, so the pager adapter built later gets a context that
        // outlives the activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUseNavigationDrawer = true;
        Logger.log(Event.VanSelling, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_van_selling_warehouse);
        View contentView = inflater.inflate(R.layout.frg_van, null);

        mViewPager = contentView.findViewById(R.id.frg_van_view_pager);
        mTabLayout = contentView.findViewById(R.id.frg_van_tab_layout);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        mAdapter = new VanSellingPagerAdapter(getChildFragmentManager(), mContext);

        mViewPager.setAdapter(mAdapter);
        // Tab setup is posted to run after the pending layout pass. The loop expects child 0 of
        // the TabLayout to hold one LinearLayout-parameter child per tab.
        mTabLayout.post(() -> {
            mTabLayout.setupWithViewPager(mViewPager);
            // Stretch every tab to an equal share of the width
            ViewGroup tabLayout = (ViewGroup) mTabLayout.getChildAt(0);
            for(int i = 0; i < mTabLayout.getTabCount(); i++){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getChildAt(i).getLayoutParams();
                layoutParams.weight = 1.0F;
                tabLayout.getChildAt(i).setLayoutParams(layoutParams);
            }
        });

        container.addView(contentView);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_van_selling_warehouses;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every start, separately from the single create event logged in onCreate.
        Logger.log(Event.VanSelling, Activity.Open);
    }

}
