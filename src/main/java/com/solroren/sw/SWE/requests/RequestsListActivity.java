/*
 * Hosts the requests list screen by placing a RequestsListFragment in the activity frame and
 * hiding the activity's own action bar, which leaves the toolbar to the fragment. Back presses are
 * logged before the base class handles them.
 */
package com.solroren.sw.SWE.requests;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class RequestsListActivity extends ToolbarActivity
{
    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        // The fragment is added only when the frame is empty, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if(getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout,
                            new RequestsListFragment())
                    .commit();

        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected boolean onBackPress()
    {
        Logger.log(Event.RequestsListEditOutlet, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        return 1;
    }

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }
}
