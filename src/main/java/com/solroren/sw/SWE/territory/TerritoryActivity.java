/*
 * Hosts one TerritoryFragment in the activity frame with the action bar and internet-availability
 * view hidden. It logs back presses and lets the fragment lock the navigation drawer closed while
 * its selection action mode is open.
 */
package com.solroren.sw.SWE.territory;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class TerritoryActivity extends ToolbarActivity
{
    public static final String EXTRAS_SELECTION_MODE = "TerritoryActivity.EXTRAS_SELECTION_MODE";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // The fragment is added only when the frame is empty, because after recreation the
        // fragment manager restores the existing one and adding again would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            TerritoryFragment fragment = new TerritoryFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress()
    {
        Logger.log(Event.Territory, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        // The drawer state is fixed and does not depend on any saved state.
        return 2;
    }

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }

    /**
     * Called by TerritoryFragment.onActionMode: true keeps the drawer closed and blocks swiping it
     * open, and false unlocks it again.
     */
    public void lockDrawer(boolean isLock)
    {
        mDrawerLayout.setDrawerLockMode(isLock ?
                                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                                        DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
