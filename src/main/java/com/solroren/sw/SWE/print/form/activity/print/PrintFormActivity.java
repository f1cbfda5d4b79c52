package com.solroren.sw.SWE.print.form.activity.print;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts the print forms of an order (or of a tax invoice number): the extras of the intent are
 * the fragment's arguments.
 */
public class PrintFormActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            Bundle arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, PrintFormFragment.newInstance(arguments))
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_print_form;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }
}
