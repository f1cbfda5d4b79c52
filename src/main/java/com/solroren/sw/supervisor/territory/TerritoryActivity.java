package com.solroren.sw.supervisor.territory;

import android.content.Intent;
import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.visit.OutletDetailActivity;

/**
 * The supervisor's territory, started from the main board: hosts a single TerritoryFragment and
 * opens the card of the outlet picked in its list.
 */
public class TerritoryActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // The fragment keeps its list positions in its arguments, so it gets an empty bundle.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            TerritoryFragment fragment = new TerritoryFragment();
            fragment.setArguments(new Bundle());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    /**
     * Opens the outlet card; -1 (no row) opens nothing.
     */
    public void onOutletSelected(long outletId) {
        if (outletId < 0) {
            return;
        }
        Intent intent = new Intent(this, OutletDetailActivity.class);
        intent.putExtra(OutletDetailActivity.EXTRAS_OUTLET, outletId);
        startActivity(intent);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.SupervisorTerritory, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
