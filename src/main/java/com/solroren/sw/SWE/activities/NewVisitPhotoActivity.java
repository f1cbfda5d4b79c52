package com.solroren.sw.SWE.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerUtil;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The photos of a visit, started from the visit's menu: a page for the start of the visit and
 * one for its end, each limited to its number of photos. They may be changed while the visit is
 * being edited.
 */
public class NewVisitPhotoActivity extends ToolbarActivity {

    public static final String EXTRA_OL_CARD_ID = "NewVisitPhotoActivity.EXTRA_OL_CARD_ID";
    public static final String EXTRA_PHOTOS_LIMITS = "PhotoOfTheVisitLimits";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.act_new_visit_photo);
        long olCardId = getIntent().getLongExtra(EXTRA_OL_CARD_ID, -1);
        int[] limits = getIntent().getIntArrayExtra(EXTRA_PHOTOS_LIMITS);
        if (limits == null)
            limits = new int[]{0, 0};
        boolean isEditEnabled = MainDbProvider.hasRows("SELECT 1 FROM tblOutletCardH WHERE OLCard_Id=? AND Edit=1", olCardId);

        ViewPager pager = findViewById(R.id.new_visit_photo_pager);
        pager.setAdapter(new NewVisitPhotoPagerAdapter(getSupportFragmentManager(), this, olCardId, isEditEnabled, limits));
        TabLayout tabs = findViewById(R.id.new_visit_photo_tabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    protected void initNavigationPanel(FrameLayout navigationLayout) {
        super.initNavigationPanel(navigationLayout);
        DrawerUtil.setDrawer(navigationLayout, this, mDrawerLayout, false);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_visit_photo;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_NAVIGATION;
    }
}
