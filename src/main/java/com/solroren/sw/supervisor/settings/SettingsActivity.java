/*
 * Hosts the settings screen by inflating a plain frame layout and placing a SettingsFragment in
 * its main_frame. It also reports the main-menu settings label as the activity's name.
 */
package com.solroren.sw.supervisor.settings;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;

public class SettingsActivity extends SWAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.svm_simple_frame_layout);
        // After recreation the framework restores the existing fragment itself, so a new one is
        // added only when the frame is empty; this keeps two copies from stacking.
        if (getFragmentManager().findFragmentById(R.id.main_frame) == null) {
            SettingsFragment fragment = new SettingsFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.main_frame, fragment)
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId()
    {
        return R.string.label_main_menu_settings;
    }
}
