/*
 * Shows one settings page: it reads a fragment class name from the launching intent, creates that
 * fragment by reflection and adds it to the frame layout with the action bar hidden. Back presses
 * are logged before the base handling runs.
 */
package com.solroren.sw.corelib.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

import java.security.InvalidParameterException;

/**
 * Shows a settings page with the fragment whose class name is passed as argument
 */
public class SettingsSwitchActivity extends ToolbarActivity {

    public static final String SETTINGS_FRAGMENT_KEY = "SETTINGS_FRAGMENT_KEY";
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // After recreation the fragment manager already holds the restored fragment, so a new one
        // is built only on first creation.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            String exFrClassName = getIntent().getStringExtra(SETTINGS_FRAGMENT_KEY);
            Fragment frInstance;
            try {
                Class<?> exFrClass = getClassLoader().loadClass(exFrClassName);
                frInstance = (Fragment) exFrClass.getConstructor().newInstance();
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as an unknown class name, no public no-argument constructor or
                // a class that is not a Fragment, ends in InvalidParameterException.
                throw new InvalidParameterException();
            }
            getSupportFragmentManager().beginTransaction().add(R.id.activity_frame_layout, frInstance).commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.SettingsSwitchActivity, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
