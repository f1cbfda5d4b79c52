package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Photos of an event visit (execution session), opened from the execution menu: one content page
 * of the session, editable unless the visit is shown for review, limited to the visit-start
 * count of "PhotoOfTheVisitLimits".
 */
public class EventVisitPhotoActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.act_new_visit_photo);
        String sessionId = getIntent().getStringExtra(EventExecuteActivity.EXTRA_SESSION_ID);
        boolean isReviewMode = getIntent().getBooleanExtra(EventExecuteActivity.EXTRA_KEY_REVIEW_MODE, false);
        int[] limits = getIntent().getIntArrayExtra("PhotoOfTheVisitLimits");
        if (limits == null)
            limits = new int[]{0, 0};

        ViewPager pager = findViewById(R.id.new_visit_photo_pager);
        pager.setAdapter(new EventVisitPhotoPagerAdapter(getSupportFragmentManager(), this, sessionId, !isReviewMode, limits, isReviewMode));
        ((TabLayout) findViewById(R.id.new_visit_photo_tabs)).setupWithViewPager(pager);
        Logger.log(Event.EventVisitPhoto, Activity.Create);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_visit_photo;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
