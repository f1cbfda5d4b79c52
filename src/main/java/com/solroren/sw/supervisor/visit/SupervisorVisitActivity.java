/*
 * Builds a three-page ViewPager in code inside the toolbar frame: territory audit, merch audit and
 * other events, each titled from a string resource. The drawer is in its filter state here, while
 * the other visit screens in this package turn it off.
 */
package com.solroren.sw.supervisor.visit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The supervisor's visits board (started by the main board): territory audit, merchandising
 * audit and events without outlets, one page each.
 */
public class SupervisorVisitActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        ViewGroup frame = findViewById(R.id.activity_frame_layout);
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter tags the fragments it adds with the pager's view id. A pager
        // created in code therefore needs an id before the adapter is set.
        pager.setId(View.generateViewId());
        frame.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With this behaviour each page gets setUserVisibleHint calls as it comes on or off
        // screen, while neighbouring pages stay resumed.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Fragment page;
                // Positions 0 and 1 map to the two audits. Any other position, in practice 2,
                // gives the other-events page.
                switch (position) {
                    case 0:
                        page = SupervisorTerritoryAuditFragment.getInstance();
                        break;
                    case 1:
                        page = SupervisorMerchAuditFragment.getInstance();
                        break;
                    default:
                        page = SupervisorAnotherEventsFragment.getInstance();
                }
                // the pages keep their search text in their arguments
                page.setArguments(new Bundle());
                return page;
            }

            @Override
            public int getCount() {
                // Must match the cases in getItem and getPageTitle. Raising the count without
                // adding a case would repeat the other-events page.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(R.string.svm_title_territory_audit_visit);
                    case 1:
                        return getString(R.string.svm_title_merch_audit_visit);
                    default:
                        return getString(R.string.svm_title_visit_another);
                }
            }
        });
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_FILTER;
    }
}
