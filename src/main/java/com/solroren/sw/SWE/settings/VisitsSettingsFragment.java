/*
 * Visit settings of this device: whether a visit may be started outside the visiting time, as a
 * visit of the next working day. The switch writes the preference the outlet card reads when a
 * visit is started.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class VisitsSettingsFragment extends ToolbarFragment {

    public VisitsSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsVisits, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsVisits, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_main_menu_visits);

        View mainView = inflater.inflate(R.layout.visits_settings_frg, layout, false);
        SwitchCompat tomorrowDaySwitch = mainView.findViewById(R.id.visits_settings_tomorrow_day_switch);
        tomorrowDaySwitch.setChecked(Preferences.getObj().B_VISIT_TOMORROW_DAY.get());
        tomorrowDaySwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                Preferences.getObj().B_VISIT_TOMORROW_DAY.set(isChecked));

        layout.addView(mainView);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_main_menu_visits;
    }
}
