/*
 * Shows GPS settings: whether movement tracking is on, the GPS scan duration, the coordinate
 * reading frequency, and a disabled spinner holding the rule for repeatedly removing visit
 * coordinates. All values come from UserPrefs and Preferences when the view is built, and no
 * listener here stores a change. After the root view is added to the screen, views supplied by
 * GpsSettingsController plugin items are appended to a container in the layout.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.plugin.GpsSettingsController;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.pluginApi.IViewItem;

import java.util.ArrayList;

public class GpsSettingsFragment extends ToolbarFragment
{
    /**
     * These are the ids of the removal rule items. Because the items are added in this order, each
     * id equals its spinner position from 0 to 2.
     */
    public static final int REMOVING_COORDINATES_VISIT_PROHIBITED = 0;
    public static final int REMOVING_COORDINATES_VISIT_ALLOW_WITHOUT_COORDINATES = 1;
    public static final int REMOVING_COORDINATES_VISIT_ALLOW = 2;

    public GpsSettingsFragment()
    {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsGPS, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsGPS, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.label_settings_gps);

        View rootView = inflater.inflate(R.layout.gps_settings_frg, content, false);

        //enable track movement
        SwitchCompat bEnableTracking = (SwitchCompat)rootView.findViewById(R.id.gps_settings_visit_tacking_check_box);
        bEnableTracking.setChecked(UserPrefs.getObj().TRACK_MOVEMENT.get());

        //GPS work time
        Button gpsWorkDuration = (Button)rootView.findViewById(R.id.gps_settings_visit_gps_duration_button);
        // The scan length is a long and the frequency below an int; both appear only as decimal
        // text on their buttons.
        gpsWorkDuration.setText(Long.toString(Preferences.getObj().L_LENGTH_SCANNING_GPS.get()));

        //merch tracking freq
        Button trackingFrequency = (Button)rootView.findViewById(R.id.gps_settings_visit_merch_tracking_freq_button);
        trackingFrequency.setText(Integer.toString(UserPrefs.getObj().READ_COORDINATE_FREQUENCY.get()));

        SpinnerAdapterInt removingCoordinatesVisitAdapter = new SpinnerAdapterInt(getActivity());
        removingCoordinatesVisitAdapter.add(new SpinnerAdapterInt.SettingsItem(REMOVING_COORDINATES_VISIT_PROHIBITED, getString(R.string.label_settings_repeat_removing_coordinates_visit_prohibited)));
        removingCoordinatesVisitAdapter.add(new SpinnerAdapterInt.SettingsItem(REMOVING_COORDINATES_VISIT_ALLOW_WITHOUT_COORDINATES, getString(R.string.label_settings_repeat_removing_coordinates_visit_allow_without_coordinates)));
        removingCoordinatesVisitAdapter.add(new SpinnerAdapterInt.SettingsItem(REMOVING_COORDINATES_VISIT_ALLOW, getString(R.string.label_settings_repeat_removing_coordinates_visit_allow)));

        Spinner mRepeatRemovingCoordinatesVisitSpinner = (Spinner) rootView.findViewById(R.id.gps_settings_repeat_removing_coordinates_visit);
        // The spinner is disabled, so it only displays the stored rule and cannot be changed here.
        mRepeatRemovingCoordinatesVisitSpinner.setEnabled(false);
        mRepeatRemovingCoordinatesVisitSpinner.setAdapter(removingCoordinatesVisitAdapter);

        // The stored int is used directly as a position, so 2 selects the allow item. This works
        // only while item ids equal positions.
        mRepeatRemovingCoordinatesVisitSpinner.setSelection(Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get());

        // Кастомные элементы от плагинов
        content.addView(rootView);
        // Each plugin item builds its view for the hosting activity with a null second argument.
        // The views are appended to this container in the order getItems returns them, and an
        // empty list leaves the container as the layout defines it.
        ViewGroup items = (ViewGroup)rootView.findViewById(R.id.gps_settings_items);
        ArrayList<IViewItem> arr = GpsSettingsController.getItems();
        FragmentActivity activity = getActivity();
        for (IViewItem item : arr) {
            items.addView(item.getView(activity, null));
        }
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_settings_gps;
    }
}
