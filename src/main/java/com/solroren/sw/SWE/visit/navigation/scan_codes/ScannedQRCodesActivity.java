package com.solroren.sw.SWE.visit.navigation.scan_codes;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Host of ScannedQRCodesFragment: the codes scanned with the camera for one activity name, order
 * number and document id (extras "activityName", "orderNo", "documentId"; "SCAN_IMMEDIATELY"
 * opens the camera at once). Back returns RESULT_OK when at least one code is listed.
 */
public class ScannedQRCodesActivity extends ToolbarActivity {

    private ScannedQRCodesFragment mFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        mFragment = (ScannedQRCodesFragment) fm.findFragmentById(R.id.activity_frame_layout);
        if (mFragment == null) {
            mFragment = ScannedQRCodesFragment.newInstance(extras.getString("activityName"),
                    extras.getLong("orderNo", -1), extras.getString("documentId", null),
                    extras.getBoolean("SCAN_IMMEDIATELY", false));
            fm.beginTransaction().replace(R.id.activity_frame_layout, mFragment).commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_local_pos_scanned_codes;
    }

    @Override
    protected boolean onBackPress() {
        setResult(mFragment.isVisible() && mFragment.isScannedCodes() ? RESULT_OK : RESULT_CANCELED);
        return super.onBackPress();
    }
}
