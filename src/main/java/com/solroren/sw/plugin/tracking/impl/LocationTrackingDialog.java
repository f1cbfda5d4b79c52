/*
 * Shows a modal dialog that waits for one fresh GPS fix to record the start or the end of a
 * working day, with a countdown. onCreateDialog restores the remaining time and the dialog type.
 * It starts a GeofenceHelper whose callback goes to a StartLocationRequest or an
 * EndLocationRequest, and starts a CountDownTimer that drives the progress bar and the time label.
 * When a fix arrives, the request saves the time and coordinates through DbTimeLocation, notifies
 * the listener, starts or stops host location tracking and closes the dialog. When the request
 * times out, it saves only the time and offers a retry, which shows a new dialog of the same type.
 * finish is the common teardown: it stops GPS, cancels the timer and dismisses.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.DialogUtil;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.plugin.tracking.R;
import com.solroren.sw.plugin.tracking.impl.db.DbTimeLocation;

import java.lang.ref.WeakReference;

public class LocationTrackingDialog extends DialogFragment {

    /**
     * Full wait in milliseconds, 360001 ms or just over six minutes. Both the starting countdown
     * and the progress percentage are measured against it.
     */
    private static final long TIMEOUT = 360001;

    /**
     * Countdown tick interval in milliseconds, also used as the threshold for starting a wait.
     */
    private static final int TIMER_STEP = 100;
    public static final String TIME_REMAINING = "TIME_REMAINING";

    public static final int END_DAY_TYPE = 1;
    public static final int START_DAY_TYPE = 0;

    public static final String DIALOG_TYPE = "DIALOG_TYPE";

    private GeofenceHelper mGeofenceHelper;

    public ProgressBar mTimeProgressBar;
    private TextView mTimeRemaining;
    /**
     * Updated on every tick and saved in onSaveInstanceState, so a recreated dialog resumes the
     * countdown instead of starting it again.
     */
    private Long mTimeRemainingMilis;
    private CountDownTimer mTimer;

    /**
     * START_DAY_TYPE or END_DAY_TYPE; it selects which request class handles the fix.
     */
    private int mDialogType;

    protected OnGetLocationListener mListener;

    public interface OnGetLocationListener {
        void onRequest();
    }


    /**
     * Starting with the helper from buildNull means mGeofenceHelper is never null when onDestroy
     * or finish calls stopGPS, even on the path that shows only the failure dialog.
     */
    public LocationTrackingDialog() {
        mGeofenceHelper = GeofenceHelper.buildNull();
    }


    /**
     * Only the type is written to saved state. The listener is not, so setListener can set it
     * again on a recreated instance.
     */
    public static LocationTrackingDialog getInstance(
            int dialogType,
            OnGetLocationListener listener) {
        LocationTrackingDialog dialog = new LocationTrackingDialog();

        dialog.init(dialogType, listener);
        return dialog;
    }

    private void init(int dialogType,
                      OnGetLocationListener listener) {
        mDialogType = dialogType;
        mListener = listener;
    }

    public void setListener(OnGetLocationListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new dialog starts at TIMEOUT, and a recreated one continues from the saved remaining
        // time.
        mTimeRemainingMilis = savedInstanceState != null
                ? savedInstanceState.getLong(TIME_REMAINING)
                : TIMEOUT;

        if (savedInstanceState != null) {
            mDialogType = savedInstanceState.getInt(DIALOG_TYPE);
        }

        Dialog dialog;
        // A wait starts only when more than 200 ms remain. For example, after onFinish has saved
        // 0, or with 150 ms left (150 - 100 = 50, which is not above 100), the failure dialog is
        // returned instead.
        if ((mTimeRemainingMilis - TIMER_STEP) > TIMER_STEP) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.r_track_location_dialog, null);

            mTimeProgressBar = v.findViewById(R.id.track_location_time_progress);
            mTimeRemaining = v.findViewById(R.id.track_location_time_remaining);

            // The request is given a timeout one second shorter than the countdown; for example,
            // 360001 remaining gives it 359001.
            final PLRequestObject requestObject =
                    mDialogType == START_DAY_TYPE ?
                            new StartLocationRequest(mTimeRemainingMilis - 1000, this) :
                            new EndLocationRequest(mTimeRemainingMilis - 1000, this);
            // Asks for a single fresh fix, with no cached last location and no mock locations, and
            // forwards it to the chosen request.
            mGeofenceHelper = GeofenceHelper.builder()
                    .setLocationCallback((helper, location) -> requestObject.onLocationObtained(location))
                    .useLastLocation(false)
                    .useOneLocation(true)
                    .useMockLocation(false)
                    .build();
            mGeofenceHelper.startGPS(getContext());
            initTimer();
            // Not cancelable, so only the button or the follow-up dialogs can close it.
            setCancelable(false);
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.r_label_dialog_wait_gps_title)
                    .setView(v)
                    .setPositiveButton(R.string.label_cancel,
                            (dialogInterface, which) -> {
                                // The positive button, labelled as cancel, logs a GPS close event
                                // and then tears down through finish.
                                Logger.log(Event.GPS, Activity.Close);
                                finish();
                            }).create();
        } else {
            dialog = showGPScouldNotBeGotten(this);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the same teardown on destroy, so GPS and the timer stop with the fragment.
        mGeofenceHelper.stopGPS();
        if (mTimer != null)
            mTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(TIME_REMAINING, mTimeRemainingMilis);
        outState.putInt(DIALOG_TYPE, mDialogType);
    }

    /**
     * Shared close path used by the button, the GPS-disabled and failure dialogs, retry and the
     * request handlers.
     */
    public void finish() {
        super.onDestroy();
        mGeofenceHelper.stopGPS();
        if (mTimer != null)
            mTimer.cancel();
        dismiss();
    }


    private void initTimer() {
        mTimer = new CountDownTimer(mTimeRemainingMilis, TIMER_STEP) {
            private boolean mIsShowing = false;

            @Override
            public void onTick(long millisUntilFinished) {
                mTimeRemainingMilis = millisUntilFinished;
                // Progress is measured against the full TIMEOUT, so a resumed dialog continues at
                // the same percentage. For example, with 180001 ms left: (360001 - 180001) /
                // 360001 * 100 = 49.99, truncated to 49.
                mTimeProgressBar.setProgress((int)
                        (((double) (TIMEOUT - millisUntilFinished) / (double) TIMEOUT) * 100));
                mTimeRemaining.setText(FormatterUtility.millisToHours(millisUntilFinished));
                // mIsShowing limits the GPS-disabled prompt to one per timer instead of one every
                // 100 ms while the provider is off. Its positive button opens the location
                // settings and closes this dialog.
                if (!mIsShowing && !CoordinatesUtils.isProviderEnabled()) {
                    mIsShowing = true;
                    DialogInterface.OnClickListener listener = (dialog, which) -> {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        finish();
                    };

                    DialogInterface.OnClickListener cancelListener = (dialog, which) -> finish();

                    DialogInterface.OnDismissListener dismissListener = (dialog) -> finish();

                    if (getContext() != null)
                        DialogUtil.showGPSDisabledDialog(getContext(),
                                listener, cancelListener, dismissListener);
                }
            }

            @Override
            public void onFinish() {
                mGeofenceHelper.stopGPS();
                // Setting the remaining time to zero means state saved after this point leads
                // straight to the failure dialog on recreation.
                mTimeRemainingMilis = 0L;
                mIsShowing = false;

                if (getContext() != null)
                    DialogUtil.showReceiveCoordinateFailedDialog(getContext(),
                            (dialog, which) -> retry(),
                            (dialog, which) -> finish(),
                            (dialog) -> finish()
                    );
            }
        };
        mTimer.start();
    }

    /**
     * Shows a new dialog of the same type and listener, which starts again from the full TIMEOUT,
     * then closes this one.
     */
    private void retry() {
        LocationTrackingDialog
                .getInstance(mDialogType, mListener)
                .show(getFragmentManager(), "FRG_COORDS_TAG");
        finish();
    }

    /**
     * Only builds the failure dialog with retry and close actions. onCreateDialog returns it as
     * the fragment's dialog, and the timeout handlers call show on it themselves.
     */
    static Dialog showGPScouldNotBeGotten(LocationTrackingDialog llDialog) {
        return DialogUtil.showReceiveCoordinateFailedDialog(llDialog.getContext(),
                (dialog, which) -> llDialog.retry(),
                (dialog, which) -> llDialog.finish(),
                (dialog) -> llDialog.finish()
        );
    }

    /**
     * Handles the end-of-day fix. It reaches the dialog through a weak reference and acts only
     * while the dialog still exists, shows a dialog and is attached to an activity.
     */
    private class EndLocationRequest extends PLRequestObject {

        private WeakReference<LocationTrackingDialog> mDialogModel;

        public EndLocationRequest(long timeoutMillis, LocationTrackingDialog dialogMwmoryModel) {
            super(timeoutMillis);
            mDialogModel = new WeakReference<>(dialogMwmoryModel);
        }

        @Override
        public void onLocationObtained(Location location) {
            final LocationTrackingDialog model = mDialogModel.get();

            if (model != null && model.getShowsDialog() && model.getActivity() != null) {
                // The database writes, the listener call and the tracking call are posted to the
                // activity's UI thread; finish is called right after posting.
                model.getActivity().runOnUiThread(() -> {
                    model.mTimeProgressBar.setProgress(model.mTimeProgressBar.getMax());
                    DbTimeLocation.saveDayEndingTime();
                    DbTimeLocation.saveDayEndingLocation(
                            location.getLatitude(),
                            location.getLongitude());
                    model.mListener.onRequest();
                    // Host location tracking stops after the day ends unless DbTimeLocation still
                    // permits work.
                    if (!DbTimeLocation.isWorkPermitted())
                        com.solroren.sw.plugin.tracking.Package.getHost().getLocationTracking().stopTrack(model.getActivity());
                });
                model.finish();
            }
        }

        @Override
        public void onTimeoutExpired() {
            // Uses the outer dialog's helper directly, so GPS stops even when the weak reference
            // has already been cleared.
            mGeofenceHelper.stopGPS();
            final LocationTrackingDialog model = mDialogModel.get();
            if (model != null && model.getShowsDialog() && model.getActivity() != null) {
                model.getActivity().runOnUiThread(() -> {
                    model.mTimeProgressBar.setProgress(model.mTimeProgressBar.getMax());
                    if (model.mTimer != null)
                        model.mTimer.cancel();
                    // On timeout the end time is still saved, but without coordinates. The
                    // listener is notified and the failure dialog is shown.
                    DbTimeLocation.saveDayEndingTime();
                    model.mListener.onRequest();
                    if (!DbTimeLocation.isWorkPermitted())
                        com.solroren.sw.plugin.tracking.Package.getHost().getLocationTracking().stopTrack(model.getActivity());
                    showGPScouldNotBeGotten(model).show();
                });
            }
        }
    }

    /**
     * Mirrors EndLocationRequest for the day start, but starts host location tracking when work is
     * permitted rather than stopping it.
     */
    private class StartLocationRequest extends PLRequestObject {

        private WeakReference<LocationTrackingDialog> mDialogModel;

        public StartLocationRequest(long timeoutMillis, LocationTrackingDialog dialogMwmoryModel) {
            super(timeoutMillis);
            mDialogModel = new WeakReference<>(dialogMwmoryModel);
        }

        @Override
        public void onLocationObtained(Location location) {
            final LocationTrackingDialog model = mDialogModel.get();
            if (model != null && model.getShowsDialog() && model.getActivity() != null) {
                model.getActivity().runOnUiThread(() -> {
                    model.mTimeProgressBar.setProgress(model.mTimeProgressBar.getMax());
                    DbTimeLocation.saveDayStartingTime();
                    DbTimeLocation.saveDayStartingLocation(
                            location.getLatitude(),
                            location.getLongitude());
                    model.mListener.onRequest();
                    if (DbTimeLocation.isWorkPermitted()) {
                        com.solroren.sw.plugin.tracking.Package.getHost().getLocationTracking().startTrack(model.getActivity());
                    }
                });
                model.finish();
            }
        }

        @Override
        public void onTimeoutExpired() {
            mGeofenceHelper.stopGPS();
            final LocationTrackingDialog model = mDialogModel.get();
            if (model != null && model.getShowsDialog() && model.getActivity() != null) {
                model.getActivity().runOnUiThread(() -> {
                    model.mTimeProgressBar.setProgress(model.mTimeProgressBar.getMax());
                    if (model.mTimer != null)
                        model.mTimer.cancel();
                    // On timeout the start time is still saved, but without coordinates.
                    DbTimeLocation.saveDayStartingTime();
                    model.mListener.onRequest();
                    if (DbTimeLocation.isWorkPermitted())
                        com.solroren.sw.plugin.tracking.Package.getHost().getLocationTracking().startTrack(model.getActivity());
                    showGPScouldNotBeGotten(model).show();
                });
            }
        }
    }
}
