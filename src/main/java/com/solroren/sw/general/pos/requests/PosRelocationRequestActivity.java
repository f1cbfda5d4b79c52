/*
 * Hosts the relocation request screens in one frame. It starts with PosRelocationListFragment and
 * lets the request fragments handle back presses. Its string constants are the intent extra keys,
 * and its int constants are the type codes that PosRelocationListFragment reads and switches on.
 */
package com.solroren.sw.general.pos.requests;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PosRelocationRequestActivity extends ToolbarActivity {

    public static final String REQUEST_TYPE = "PosRelocationRequestActivity.POS_REQUEST_TYPE";
    public static final String OUTLET_ID = "PosRelocationRequestActivity.OUTLET_ID";
    public static final String REVIEW_MODE = "PosRelocationRequestActivity.REVIEW_MODE";
    public static final String POS_ID = "PosRelocationRequestActivity.POS_ID";
    public static final String POS_NAME = "PosRelocationRequestActivity.POS_NAME";
    public static final String POS_SERIAL_NUMBER = "PosRelocationRequestActivity.POS_SERIAL_NUMBER";
    public static final String REQUEST_ID = "PosRelocationRequestActivity.REQUEST_ID";
    public static final String EDIT_MODE = "PosRelocationRequestActivity.EDIT_MODEL";

    /**
     * Type codes matched in PosRelocationListFragment's switch statements. REQUEST_UNKNOWN equals
     * that fragment's initial mRequestType.
     */
    public static final int REQUEST_INSTALL = 0;
    public static final int REQUEST_DEINSTALL = 1;
    public static final int REQUEST_MOVEMENT = 2;
    public static final int REQUEST_UNKNOWN = -1;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // The list is added only when the frame is empty, so after recreation the restored
        // fragment stays and no duplicate list is stacked on it.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            PosRelocationListFragment fragment = new PosRelocationListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public Integer getActivityNameId() {
        // Returns the install label whatever the request type.
        return R.string.label_pos_request_install;
    }

    /**
     * When a move, install or uninstall request fragment is on top, the back press goes to its
     * onNavigationBackClick and false is returned. Otherwise the back event is logged and true is
     * returned.
     */
    @Override
    protected boolean onBackPress() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (f instanceof PosRequestMoveFragment) {
            ((PosRequestMoveFragment) f).onNavigationBackClick();
            return false;
        } else if (f instanceof PosRequestInstallFragment) {
            ((PosRequestInstallFragment) f).onNavigationBackClick();
            return false;
        } else if (f instanceof PosRequestUninstallFragment) {
            ((PosRequestUninstallFragment) f).onNavigationBackClick();
            return false;
        } else {
            Logger.log(Event.PosRelocationList, Activity.Back);
            return true;
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
