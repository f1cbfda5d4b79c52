/*
 * Shows the working day's recorded start and end times and coordinates, and lets the user record
 * either one. A click on start or end first checks the tracking mode and whether the GPS provider
 * is allowed, which may show a GPS settings dialog. If that value is already stored, it asks
 * before overwriting; otherwise it calls startDay or endDay. Those either open a
 * LocationTrackingDialog, whose callback refreshes the view and notifies the host, or save the
 * time directly and start or stop location tracking. The flags for visible dialogs survive
 * recreation through the instance state, and a GPS listener registered in onCreate and removed in
 * onDestroy keeps isGpsOn current.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.WorkingDayListener;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.plugin.tracking.R;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.plugin.tracking.impl.db.DbTimeLocation;
import com.solroren.sw.pluginApi.AppContext;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeTrackFragment extends ToolbarFragment implements View.OnClickListener {

    /**
     * Tag under which the coordinates dialog is shown, so onCreate can find a dialog the
     * FragmentManager restored and give it this instance's listener again.
     */
    public static final String FRG_COORDS_TAG = "FRG_COORDS_TAG";
    /**
     * Bundle keys for the three dialog-visible flags written in onSaveInstanceState and read in
     * onCreateView.
     */
    private static final String START_DIALOG = "START_DIALOG";
    private static final String END_DIALOG = "END_DIALOG";
    private static final String GPS_DIALOG = "GPS_DIALOG";

    public TextView mStartTime;
    public TextView mStartLong;
    public TextView mStartLat;

    public TextView mEndTime;
    public TextView mEndLong;
    public TextView mEndLat;

    private View mEndLocationValueArea;
    private View mStartLocationValueArea;

    /**
     * Each flag is set true right after its dialog is shown and reset by the dialog's buttons, so
     * a true value at save time means the dialog was still open.
     */
    private boolean isStartDayShowing;
    private boolean isEndDayShowing;
    private boolean isGPSShowing;
    /**
     * Starts true, so GPS counts as on until a provider callback says otherwise; only
     * mLocationListener changes it.
     */
    private Boolean isGpsOn = true;

    private LocationManager mLocationManager;
    private WorkingDayListener mWorkingDayListener;

    private GpsTrackingMode mTrackingMode;

    /**
     * Location fixes are ignored here; only the enable and disable callbacks matter, feeding
     * isGpsOn for startDay and endDay.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            isGpsOn = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            isGpsOn = false;
        }
    };

    /**
     * The refresh goes through runOnUiThread, so this callback works whichever thread
     * LocationTrackingDialog calls it from; the host is notified afterwards if it is attached.
     */
    private LocationTrackingDialog.OnGetLocationListener mLocationRequestListener = new LocationTrackingDialog.OnGetLocationListener() {
        @Override
        public void onRequest() {
            getActivity().runOnUiThread(() -> refreshDayView());
            if (mWorkingDayListener != null)
                mWorkingDayListener.onWorkingDay();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement WorkingDayListener, the field stays null and
        // every notification is skipped.
        if (context instanceof WorkingDayListener) {
            mWorkingDayListener = (WorkingDayListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before detaching so later callbacks do not reach the old activity.
        mWorkingDayListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure getting the service or registering for updates closes the activity;
        // requesting GPS updates without location permission throws a SecurityException, which
        // ends up here.
        try {
            mLocationManager = (LocationManager) getActivity().getApplicationContext().
                    getSystemService(Context.LOCATION_SERVICE);
            // Huge interval and distance: the listener is only used to follow GPS provider on/off state
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Long.MAX_VALUE, (float) Long.MAX_VALUE,
                    mLocationListener);
        } catch (Exception ignored) {
            getActivity().finish();
        }
        // Reattaches the listener to a coordinates dialog that survived recreation, so its result
        // still refreshes this view.
        LocationTrackingDialog frg = ((LocationTrackingDialog) getFragmentManager().findFragmentByTag(FRG_COORDS_TAG));
        if (frg != null) {
            frg.setListener(mLocationRequestListener);
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The mode is read again each time the view is built; onClick, startDay and endDay all
        // branch on it.
        mTrackingMode = AppContext.prefs().E_TIME_AND_LOCATION_MODE_TRACKING.get();
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
        mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(
                R.string.r_label_working_day, getContext(), FieldsNameMapping.getResourceIdsMap()));

        View v = inflater.inflate(R.layout.r_time_track_frg, container, false);
        v.findViewById(R.id.time_track_start_working_day).setOnClickListener(this);
        v.findViewById(R.id.time_track_end_working_day).setOnClickListener(this);
        mStartTime = (TextView) v.findViewById(R.id.r_time_track_start_time);
        mStartLat = (TextView) v.findViewById(R.id.time_track_start_loc_lat);
        mStartLong = (TextView) v.findViewById(R.id.time_track_start_loc_long);
        mEndTime = (TextView) v.findViewById(R.id.time_track_end_time);
        mEndLat = (TextView) v.findViewById(R.id.time_track_end_loc_lat);
        mEndLong = (TextView) v.findViewById(R.id.time_track_end_loc_long);

        // Reopens any dialog that was visible when state was saved; each show call sets its flag
        // back to true.
        if (savedInstanceState != null) {
            isEndDayShowing = savedInstanceState.getBoolean(END_DIALOG);
            isStartDayShowing = savedInstanceState.getBoolean(START_DIALOG);
            isGPSShowing = savedInstanceState.getBoolean(GPS_DIALOG);
            if (isEndDayShowing) {
                showRewriteDialog(false);
            }
            if (isStartDayShowing) {
                showRewriteDialog(true);
            }
            if (isGPSShowing) {
                showGpsInfoDialog();
            }
        }

        // These value areas are only ever switched to visible, by refreshDayView, and only when a
        // coordinate pair is stored.
        mStartLocationValueArea = v.findViewById(R.id.time_track_start_location_value_area);
        mEndLocationValueArea = v.findViewById(R.id.time_track_end_location_value_area);

        // The location rows show only for the two location modes with the user's USE_GPS
        // preference on; RequireTimeAndLocation with USE_GPS off hides both.
        int locationXmlVisibility = View.GONE;
        if ((mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation ||
                mTrackingMode == GpsTrackingMode.RequireTimeAndLocation) && UserPrefs.getObj().USE_GPS.get()) {
            locationXmlVisibility = View.VISIBLE;
        }
        v.findViewById(R.id.time_track_end_location_area).setVisibility(locationXmlVisibility);
        v.findViewById(R.id.time_track_start_location_area).setVisibility(locationXmlVisibility);

        // Fills the fields from the database before the view is attached to the container.
        refreshDayView();
        container.addView(v);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.r_label_working_day;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Errors while unregistering are ignored, so tearing down the fragment cannot fail
            // here.
            mLocationManager.removeUpdates(mLocationListener);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // LOCATION_PROVIDERS_ALLOWED holds a comma-separated list of enabled providers, so the
        // "gps" substring test tells whether GPS is switched on.
        String locationProviders =
                Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        int id = view.getId();
        // The checks run in this order: GPS settings first, then overwrite confirmation, then a
        // direct start. With GPS on and a start time already stored, the rewrite dialog appears.
        if (id == R.id.time_track_start_working_day) {
            if ((mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation
                    || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation) &&
                    !locationProviders.contains("gps")) {
                showGpsInfoDialog();
            } else if (DbTimeLocation.isStartTimeExisting()) {
                showRewriteDialog(true);
            } else {
                startDay();
            }
        } else if (id == R.id.time_track_end_working_day) {
            if ((mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation
                    || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation) &&
                    !locationProviders.contains("gps")) {
                showGpsInfoDialog();
            } else if (DbTimeLocation.isEndTimeExisting()) {
                showRewriteDialog(false);
            } else {
                endDay();
            }
        }
    }

    /**
     * isStartDay picks the action and the flag the dialog manages. The dialog is not cancelable,
     * so only its two buttons close it, and each of them resets the flag.
     */
    private void showRewriteDialog(boolean isStartDay) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.r_msq_delete_old_data_starting_day)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (isStartDay) {
                        startDay();
                        isStartDayShowing = false;
                    } else {
                        endDay();
                        isEndDayShowing = false;
                    }
                }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (isStartDay) {
                        isStartDayShowing = false;
                    } else {
                        isEndDayShowing = false;
                    }
                }).setCancelable(false);

        AlertDialog alert = builder.create();

        alert.show();
        // The flag is set after show, so it only records a dialog that actually opened.
        if (isStartDay) {
            isStartDayShowing = true;
        } else {
            isEndDayShowing = true;
        }
    }

    private void refreshDayView() {
        try {
            // A null day leaves every field as it is.
            final DbTimeLocation.DayModel day = DbTimeLocation.getDay();
            if (day != null) {
                // A zero time means nothing is recorded and shows empty text. Any other value is a
                // Julian day converted to a Date and formatted as HH:mm:ss in the US locale.
                mStartTime.setText((day.mStartTime != 0)
                        ? new SimpleDateFormat("HH:mm:ss", Locale.US).format(JulianDay.julianDayToDate(day.mStartTime))
                        : "");
                // Both coordinates must be nonzero, so a stored point with latitude exactly 0 is
                // treated as absent.
                if (day.mStartLatitude != 0 && day.mStartLongitude != 0) {
                    mStartLat.setText(FormatterUtility.initCoordinates((float) day.mStartLatitude));
                    mStartLong.setText(FormatterUtility.initCoordinates((float) day.mStartLongitude));
                    mStartLocationValueArea.setVisibility(View.VISIBLE);
                }
                mEndTime.setText((day.mEndTime != 0)
                        ? new SimpleDateFormat("HH:mm:ss", Locale.US).format(JulianDay.julianDayToDate(day.mEndTime))
                        : "");
                if (day.mEndLatitude != 0 && day.mEndLongitude != 0) {
                    mEndLat.setText(FormatterUtility.initCoordinates((float) day.mEndLatitude));
                    mEndLong.setText(FormatterUtility.initCoordinates((float) day.mEndLongitude));
                    mEndLocationValueArea.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any failure while reading or formatting the day closes the activity.
            getActivity().finish();
        }
    }

    private void startDay() {
        // Coordinates are captured through dialog action 0 only with USE_GPS on, the provider
        // enabled and a location mode; otherwise only the time is saved, here.
        if ((UserPrefs.getObj().USE_GPS.get()) && isGpsOn &&
                ((mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation) || (mTrackingMode == GpsTrackingMode.RequireTimeAndLocation))) {
            setUpCoordsDialog(0);
        } else {
            DbTimeLocation.saveDayStartingTime();
            refreshDayView();
            if (mWorkingDayListener != null) {
                mWorkingDayListener.onWorkingDay();
            }
            // Location tracking starts only if the freshly saved start leaves work permitted.
            if (DbTimeLocation.isWorkPermitted()) {
                com.solroren.sw.plugin.tracking.Package.getHost().getLocationTracking().startTrack(getActivity());
            }
        }
    }

    /**
     * The action is 0 for a start and 1 for an end, as startDay and endDay pass it.
     */
    private void setUpCoordsDialog(int action) {
        FragmentManager fm = getFragmentManager();
        LocationTrackingDialog frg = LocationTrackingDialog.getInstance(action, mLocationRequestListener);
        frg.show(fm, FRG_COORDS_TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(GPS_DIALOG, isGPSShowing);
        outState.putBoolean(START_DIALOG, isStartDayShowing);
        outState.putBoolean(END_DIALOG, isEndDayShowing);
    }

    /**
     * Mirrors startDay with dialog action 1. After the end time is saved, tracking stops once work
     * is no longer permitted.
     */
    private void endDay() {
        if ((UserPrefs.getObj().USE_GPS.get()) && isGpsOn &&
                ((mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation) || (mTrackingMode == GpsTrackingMode.RequireTimeAndLocation))) {
            setUpCoordsDialog(1);
        } else {
            DbTimeLocation.saveDayEndingTime();
            refreshDayView();
            if (mWorkingDayListener != null) {
                mWorkingDayListener.onWorkingDay();
            }
            if (!DbTimeLocation.isWorkPermitted()) {
                com.solroren.sw.plugin.tracking.Package.getHost().getLocationTracking().stopTrack(getActivity());
            }
        }
    }

    /**
     * Unlike the rewrite dialog, this one is cancelable, so the cancel listener also clears the
     * flag when the dialog is dismissed with back or an outside touch.
     */
    private void showGpsInfoDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.c_svm_msg_map_gps_setting)
                .setPositiveButton(R.string.c_svm_location_setting_go_button, (dialog, which) -> {
                    // Opens the system location settings; isGpsOn changes only when the listener
                    // later reports that the provider was enabled.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    isGPSShowing = false;
                }).setNegativeButton(android.R.string.cancel, (dialog, which) ->
                        isGPSShowing = false)
                .setOnCancelListener(dialog -> isGPSShowing = false);
        AlertDialog alert = builder.create();

        alert.show();
        isGPSShowing = true;
    }
}
