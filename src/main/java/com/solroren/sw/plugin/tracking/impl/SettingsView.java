/*
 * Builds a settings row that shows the current day-tracking mode in a disabled spinner with five
 * labelled options, resolving every resource through the plugin context.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.plugin.tracking.R;
import com.solroren.sw.pluginApi.AppContext;
import com.solroren.sw.pluginApi.IViewItem;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;

import java.util.UUID;

public class SettingsView implements IViewItem {
    /**
     * Random per class load. Tracking uses this id to remove the view from the GPS settings board.
     */
    public static final UUID uuid = UUID.randomUUID();

    @Override
    public UUID getId() {
        return uuid;
    }

    @Override
    public View getView(Context ctx, ViewGroup parent) {
        Context appCntx = com.solroren.sw.plugin.tracking.Package.getPluginContext(ctx);
        LayoutInflater inflater = LayoutInflater.from(appCntx);
        // With a non-null parent, inflate attaches the layout and returns the parent. findViewById
        // on it still finds the spinner.
        View v = inflater.inflate(R.layout.r_gps_settings_vew, parent);

        SpinnerAdapterInt adapter = new SpinnerAdapterInt(appCntx);
        // Each item stores the mode's ordinal, and setSelection uses that ordinal as a list
        // position. It picks the right item only while these adds follow GpsTrackingMode's
        // declaration order.
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.NoDayTracking.ordinal(),
                appCntx.getString(R.string.r_label_none_mode)));
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.RecommendTime.ordinal(),
                appCntx.getString(R.string.r_recommended_for_time_mode)));
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.RecommendTimeAndLocation.ordinal(),
                appCntx.getString(R.string.r_recommended_for_time_and_location_mode)));
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.RequireTime.ordinal(),
                appCntx.getString(R.string.r_required_for_time_mode)));
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.RequireTimeAndLocation.ordinal(),
                appCntx.getString(R.string.r_required_for_time_and_location_mode)));

        Spinner spinner = v.findViewById(R.id.gps_settings_day_tracking_mode_spinner);
        spinner.setAdapter(adapter);
        spinner.setSelection(AppContext.prefs().E_TIME_AND_LOCATION_MODE_TRACKING.get().ordinal());
        // Disabled, so the mode is displayed here but cannot be changed.
        spinner.setEnabled(false);
        return v;
    }
}
