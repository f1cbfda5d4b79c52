/*
 * Shows a visit's items as a plain list inside the toolbar layout with the drawer off. It passes
 * the visit data from its intent to EditVisitListFragment.
 */
package com.solroren.sw.supervisor.visit;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts EditVisitListFragment: the full list of a visit's outlets or warehouses.
 */
public class EditVisitListActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            // Read only when no fragment exists yet. If the extra is missing this is null, and the
            // fragment then shows an empty list.
            EditVisitListFragment.StructVisitData data =
                    (EditVisitListFragment.StructVisitData) getIntent().getSerializableExtra(EditVisitListFragment.ARG_VISIT_DATA);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, EditVisitListFragment.getInstance(data)).commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }
}
