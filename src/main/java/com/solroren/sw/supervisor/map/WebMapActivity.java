package com.solroren.sw.supervisor.map;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The web maps module started from the main board's "Map" item: hosts MapModuleFragment, which
 * signs in to the configured maps server and shows its page.
 */
public class WebMapActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The fragment retains itself, so after recreation the restored one is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new MapModuleFragment())
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.WebMapsModule, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.svm_navigation_maps_module;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
