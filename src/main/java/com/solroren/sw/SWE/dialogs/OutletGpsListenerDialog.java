/*
 * Runs a timed capture of one GPS fix for an outlet or for a request, showing a countdown with a
 * progress bar and then the formatted latitude and longitude. onCreateDialog builds either a
 * "location disabled" prompt or the countdown dialog and calls startGPS, which starts a
 * GeofenceHelper and a CountDownTimer. A fix flows through OutletGpsArg.onLocationObtained either
 * to an OnGpsListener (request mode) or into the outlet coordinate tables. When the timer ends
 * without a fix, a warning dialog offers a new full attempt or gives up. Elapsed time, fix text
 * and dialog flags go into the Bundle so a recreated dialog resumes the countdown; TIMEOUT,
 * DISABLE_TIME and mIsEditing are static and shared by every instance.
 */
package com.solroren.sw.SWE.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.visCoord.OutletRemotenesDialog;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.DialogUtil;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;

public class OutletGpsListenerDialog extends DialogFragment {
    public static final String TAG = "GPSListenerDialog";
    private static final int MILLIS_IN_ONE_SECOND = 1000;
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreateDialog.
     */
    private static final String BUNDLE_KEY_WARNING_DIALOG_VISIBLE = "BUNDLE_KEY_WARNING_DIALOG_VISIBLE";
    private static final String BUNDLE_KEY_OL_ID = "BUNDLE_KEY_OL_ID";
    private static final String BUNDLE_HAS_COORD = "BUNDLE_HAS_COORD";
    private static final String BUNDLE_KEY_REQUEST_ID = "BUNDLE_KEY_REQUEST_ID";
    private static final String BUNDLE_TIME_ELAPSED_TAG = "BUNDLE_TIME_ELAPSED_TAG";
    private static final String BUNDLE_COORDINATES_STRING = "BUNDLE_COORDINATES_STRING";
    private static final String BUNDLE_GPS_DISABLED_DIALOG_SHOW = "BUNDLE_GPS_DISABLED_DIALOG_SHOW";
    private static final String BUNDLE_KEY_ONE_ATTEMPT_FINISHED = "BUNDLE_KEY_ONE_ATTEMPT_FINISHED";
    /**
     * Countdown tick in milliseconds, so the progress bar and remaining time refresh twice a
     * second.
     */
    private static final int TIMER_STEP = 500;
    /**
     * Set to TIME_ATTEMPT seconds times 1000 whenever the countdown dialog is built; onTick
     * enables a disabled positive button only once the elapsed time exceeds it.
     */
    private static int DISABLE_TIME;
    /**
     * Length of one attempt in milliseconds, e.g. a TIME_ATTEMPT of 30 gives 30000. Because it is
     * static, the mRequest field initializer sees whatever value an earlier instance left, so
     * onCreateDialog recomputes the time frame.
     */
    private static double TIMEOUT;
    /**
     * Static: each outlet-mode newInstance call overwrites it for all instances, and
     * showRemotelesDialog passes it on.
     */
    private static boolean mIsEditing;

    /**
     * Outlet whose coordinates are written and whose precision is read; stays 0 in request mode.
     */
    private long mOL_Id;
    /**
     * Milliseconds of the current attempt already used, measured against the full TIMEOUT. It is
     * saved across recreation so the new timer and request cover only the remainder, and reset to
     * 0 by finish, onFinish and an accepted retry.
     */
    private double mTimeElapsed;

    private DialogInterface.OnDismissListener mOnDismissListener;
    private OnDataChangeListener mDataChangeListener;
    private OnOpenLocationSettingsListener mOnOpenLocationSettingsListener;

    private OnOutletCoorDeclinedListener mOnOutletCoorDeclinedListener;

    private AlertDialog mWarningDialog;
    /**
     * True while the retry warning is up; when restored, onResume rebuilds the warning and
     * onCreateDialog does not start GPS.
     */
    boolean mIsWarningDialogVisible = false;
    private Dialog mGPSDialog;
    /**
     * Set when a fix arrives and cleared whenever a timer starts; decides between a fresh attempt
     * and a timer restart in the warning dialog.
     */
    private boolean mHasCoord;
    /**
     * Non-null means request mode: fixes go to the OnGpsListener instead of the database.
     */
    private String mRequestId;
    private Handler mHandler;
    /**
     * Formatted fix text, kept so a recreated dialog shows it again instead of a countdown.
     */
    private String mCoordinatesString;
    /**
     * Stops repeated ticks from stacking more than one GPS-disabled prompt.
     */
    private boolean mIsGPSDisabledDialogShow = false;
    /**
     * Set once a warning has been shown; in request mode onDismiss forwards dismiss events only
     * after this.
     */
    private boolean mWasMinAttemptFinished;
    /**
     * When set, a mock fix ends the capture through mEndVisitMockLocationUpdate, and startGPS asks
     * the helper not to use mock locations.
     */
    private boolean mCheckMockLocation;

    protected ProgressBar mLinearProgressBar;
    protected TextView mTimeTextView;
    protected CountDownTimer mTimer;
    /**
     * Initial time frame is TIMEOUT minus one second, or 0 when TIMEOUT is not positive;
     * onCreateDialog recomputes it with the elapsed time.
     */
    public OutletGpsArg mRequest = new OutletGpsArg((long) (TIMEOUT > 0 ? TIMEOUT - MILLIS_IN_ONE_SECOND : 0));

    /**
     * Replaced with a new helper by each startGPS; until then it holds the buildNull object, on
     * which finish and onDestroyView still call stopGPS.
     */
    private GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();

    /**
     * One-shot callback: it unregisters itself on its first report, whatever that report says. A
     * mock fix ends the attempt, then shows a non-cancelable mock-location alert whose positive
     * button closes both the alert and this fragment.
     */
    private final GeofenceHelper.MockLocationCallback mEndVisitMockLocationUpdate = (geofenceHelper, isMockLocation) -> {
        CoordinatesService.apply(coordService -> coordService.unregisterMockLocationCallback(this.mEndVisitMockLocationUpdate));
        if (isMockLocation) {
            // Cancels the timer and stops GPS before the alert appears, so no fix or warning
            // follows.
            finish();
            final AlertDialog disableMockLocationDialog = MockLocationDialog.generateAlertDialog(getActivity(),
                    false, (dialog) -> {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        alertDialog.setCancelable(false);
                        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(view -> {
                            // close both the DisableMockLocationDialog and the DefaultDialog
                            alertDialog.dismiss();
                            dismiss();
                        });
                    });
            disableMockLocationDialog.show();
            // The capture dialog is only hidden, so the fragment stays until the alert's button
            // dismisses it.
            getDialog().hide();
        }
    };

    /**
     * Outlet mode: fixes are stored for OL_ID. isEditing goes into the static mIsEditing, not the
     * instance.
     */
    public static OutletGpsListenerDialog newInstance(long OL_ID, boolean isEditing, boolean checkMockFlag,
                                                      OnDataChangeListener dataChangeListener,
                                                      OnOpenLocationSettingsListener onOpenLocationSettingsListener) {
        final OutletGpsListenerDialog dialog = new OutletGpsListenerDialog();
        dialog.mOL_Id = OL_ID;
        dialog.mDataChangeListener = dataChangeListener;
        dialog.mOnOpenLocationSettingsListener = onOpenLocationSettingsListener;
        mIsEditing = isEditing;
        dialog.mCheckMockLocation = checkMockFlag;
        return dialog;
    }

    /**
     * Same as the five-argument form with mock-location checking turned off.
     */
    public static OutletGpsListenerDialog newInstance(long OL_ID, boolean isEditing,
                                                      OnDataChangeListener dataChangeListener,
                                                      OnOpenLocationSettingsListener onOpenLocationSettingsListener) {
        return newInstance(OL_ID, isEditing, false, dataChangeListener, onOpenLocationSettingsListener);
    }

    /**
     * Request mode: mOL_Id stays 0 and mIsEditing keeps its last value. Callers must set an
     * OnGpsListener before a fix arrives, because onLocationObtained calls it without a null
     * check.
     */
    public static OutletGpsListenerDialog newInstance(String requestId,
                                                      OnDataChangeListener dataChangeListener,
                                                      OnOpenLocationSettingsListener onOpenLocationSettingsListener) {

        final OutletGpsListenerDialog dialog = new OutletGpsListenerDialog();
        dialog.mRequestId = requestId;
        dialog.mDataChangeListener = dataChangeListener;
        dialog.mOnOpenLocationSettingsListener = onOpenLocationSettingsListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The mock-location callback is registered only when checking was requested; onDestroyView
        // unregisters it.
        if (mCheckMockLocation) {
            CoordinatesService.apply(coordService -> coordService.registerMockLocationCallback(mEndVisitMockLocationUpdate));
        }

        // Retained in the activities that may rotate; in any other activity onResume locks the
        // orientation instead.
        if (isRotatableActivity()) {
            setRetainInstance(true);
        }

        mHandler = new Handler(Looper.getMainLooper());
        TIMEOUT = UserPrefs.getObj().TIME_ATTEMPT.get() * MILLIS_IN_ONE_SECOND;
        // Restore after recreation; a fresh dialog keeps the values newInstance set.
        if (savedInstanceState != null) {
            mOL_Id = savedInstanceState.getLong(BUNDLE_KEY_OL_ID);
            mHasCoord = savedInstanceState.getBoolean(BUNDLE_HAS_COORD);
            mRequestId = savedInstanceState.getString(BUNDLE_KEY_REQUEST_ID);
            mIsWarningDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_WARNING_DIALOG_VISIBLE);
            mTimeElapsed = savedInstanceState.getDouble(BUNDLE_TIME_ELAPSED_TAG);
            mCoordinatesString = savedInstanceState.getString(BUNDLE_COORDINATES_STRING, null);
            mIsGPSDisabledDialogShow = savedInstanceState.getBoolean(BUNDLE_GPS_DISABLED_DIALOG_SHOW, false);
            mWasMinAttemptFinished = savedInstanceState.getBoolean(BUNDLE_KEY_ONE_ATTEMPT_FINISHED);
        }
        // Remaining window for the location request, e.g. TIMEOUT 30000 with 10000 restored as
        // elapsed gives 30000 - 1000 - 10000 = 19000 ms.
        mRequest.setTimeFrame((long) (TIMEOUT > 0
                ? TIMEOUT - MILLIS_IN_ONE_SECOND - mTimeElapsed : 0));
        // With the provider off, a prompt replaces the countdown and no GPS starts. Yes hands off
        // to the settings listener, which must be non-null; Cancel ends the fragment via finish.
        if (!CoordinatesUtils.isProviderEnabled()) {
            mGPSDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme)
                    .setCancelable(false)
                    .setTitle(R.string.label_location_service_disabled_title)
                    .setMessage(R.string.label_location_service_disabled_message)
                    .setPositiveButton(R.string.label_yes, (dialog, which) -> {
                        dialog.dismiss();
                        mOnOpenLocationSettingsListener.onOpenLocationSettingsClick();
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .create();
        } else {
            DISABLE_TIME = UserPrefs.getObj().TIME_ATTEMPT.get() * MILLIS_IN_ONE_SECOND;

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View viewDialogLayout = inflater.inflate(R.layout.dialog_outlet_gps_listener, null);

            mLinearProgressBar = viewDialogLayout.findViewById(R.id.dialog_olgps_time_progress);
            mTimeTextView = viewDialogLayout.findViewById(R.id.dialog_olgps_time_remaining);
            // Posted because mGPSDialog is assigned only below and the positive button exists once
            // the dialog is shown; it shows the saved fix, relabels the button Yes and fills the
            // bar.
            if (mCoordinatesString != null) {
                mTimeTextView.post(() -> {
                    mTimeTextView.setText(mCoordinatesString);
                    Button button = ((AlertDialog) mGPSDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setText(getString(R.string.label_yes));
                    button.setEnabled(true);
                    mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
                });
            }

            // The only button reads Cancel during the countdown and Yes after a fix, but either
            // way it logs a close and ends the capture through finish.
            mGPSDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_dialog_olgps_title)
                    .setView(viewDialogLayout)
                    .setPositiveButton(R.string.label_cancel, (DialogInterface dialog, int which) -> {
                        Logger.log(Event.GPS, Activity.Close);
                        finish();
                    })
                    .create();

            // No new attempt while a warning is pending or after a fix was already obtained.
            if (!mIsWarningDialogVisible && !mHasCoord) {
                startGPS();
            }
        }
        mGPSDialog.setCanceledOnTouchOutside(false);
        return mGPSDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks coordinate capture as the current gamification activity and saves the location on
        // each resume.
        GamificationVisiter GV = GamificationVisiter.getInstance();
        GV.clean();
        GV.setFilterActivity(ETransportActivity.act_GetOutletCoord.getName());
        GV.saveCurrentActivity(ETransportActivity.act_GetOutletCoord.getName());
        GV.setNotificationMode(1);
        GV.saveLocation();

        // Locks the screen to its current rotation while capturing in activities that do not
        // retain this fragment; onDetach releases the lock with SCREEN_ORIENTATION_SENSOR.
        if(!isRotatableActivity()) {
            final int screenOrientation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            switch (screenOrientation) {
                case Surface.ROTATION_0:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        }

        // onPause dismissed the warning window but left the flag set, so it is rebuilt here;
        // showWarningDialog sets the flag again.
        if (mIsWarningDialogVisible) {
            if (mWarningDialog != null) {
                mWarningDialog.dismiss();
            }
            showWarningDialog();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            // In request mode the caller hears of dismissal only after at least one attempt ran
            // out and showed the warning.
            if (!TextUtils.isEmpty(mRequestId) && !mWasMinAttemptFinished) {
                return;
            }
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(!isRotatableActivity()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Activities whose instance of this fragment is retained across rotation instead of locking
     * orientation.
     */
    private boolean isRotatableActivity(){
        return getActivity() instanceof RequestCreationActivity || getActivity() instanceof OutletsActivity
                || getActivity() instanceof OutletPagerActivity;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keys mirror the restore block in onCreateDialog.
        outState.putBoolean(BUNDLE_KEY_WARNING_DIALOG_VISIBLE, mIsWarningDialogVisible);
        outState.putLong(BUNDLE_KEY_OL_ID, mOL_Id);
        outState.putBoolean(BUNDLE_HAS_COORD, mHasCoord);
        outState.putString(BUNDLE_KEY_REQUEST_ID, mRequestId);
        outState.putDouble(BUNDLE_TIME_ELAPSED_TAG, mTimeElapsed);
        outState.putString(BUNDLE_COORDINATES_STRING, mCoordinatesString);
        outState.putBoolean(BUNDLE_GPS_DISABLED_DIALOG_SHOW, mIsGPSDisabledDialogShow);
        outState.putBoolean(BUNDLE_KEY_ONE_ATTEMPT_FINISHED, mWasMinAttemptFinished);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // mIsWarningDialogVisible is left unchanged so onResume rebuilds the warning.
        if (mWarningDialog != null) {
            mWarningDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateDialog; it runs even when none was made.
        CoordinatesService.apply(coordService -> coordService.unregisterMockLocationCallback(mEndVisitMockLocationUpdate));
        if (getActivity() instanceof OutletsActivity) {
            ((OutletsActivity) getActivity()).hideOutletCoordinateDialog();
        }
        // Clearing the dismiss message stops the destruction of a retained instance's view from
        // sending a dismiss.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        // Stops location updates whenever the view goes away.
        mGeofenceHelper.stopGPS();
        super.onDestroyView();
    }

    /**
     * True only between a fix and the next timer start.
     */
    public boolean hasObtainedCoordinates() {
        return mHasCoord;
    }

    /**
     * Stored in mRequest; required in request mode before a fix arrives.
     */
    public void setOnGpsListener(OnGpsListener listener) {
        mRequest.setGpsListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setOnOutletCoorDeclinedListener(OnOutletCoorDeclinedListener onOutletCoorDeclinedListener) {
        mOnOutletCoorDeclinedListener = onOutletCoorDeclinedListener;
    }

    /**
     * Common exit: stops the countdown and GPS, then dismisses the capture dialog, which reaches
     * onDismiss; elapsed time is cleared so nothing resumes from it.
     */
    private void finish() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mGeofenceHelper.stopGPS();
        mGPSDialog.dismiss();
        mTimeElapsed = 0;
    }

    public void setDataChangeListener(OnDataChangeListener dataChangeListener) {
        mDataChangeListener = dataChangeListener;
    }

    /**
     * Builds a timer only when none exists; an accepted retry nulls mTimer first so the new one
     * covers the full window. Its length, TIMEOUT + 1 - mTimeElapsed, makes a restored attempt run
     * only the remainder.
     */
    protected void initTimer() {
        if (mTimer == null) {
            mTimer = new CountDownTimer((long) (TIMEOUT + 1 - mTimeElapsed), TIMER_STEP) {
                public void onTick(long millisUntilFinished) {
                    // The provider was switched off mid-attempt: each choice, and dismissing the
                    // prompt, ends the capture and clears the guard; Yes also opens system
                    // location settings.
                    if (!CoordinatesUtils.isProviderEnabled() && !mIsGPSDisabledDialogShow) {
                        mIsGPSDisabledDialogShow = true;
                        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            finish();
                            mIsGPSDisabledDialogShow = false;
                        };
                        DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
                            finish();
                            mIsGPSDisabledDialogShow = false;
                        };
                        DialogInterface.OnDismissListener dismissListener = (dialog) -> {
                            finish();
                            mIsGPSDisabledDialogShow = false;
                        };
                        if (getContext() != null) {
                            DialogUtil.showGPSDisabledDialog(getContext(), positiveListener, negativeListener, dismissListener);
                        }
                    }

                    // Elapsed is measured from the full window even for a shortened timer, e.g.
                    // TIMEOUT 30000 with 15000 left gives 15000 elapsed and a bar at 50.
                    mTimeElapsed = TIMEOUT - millisUntilFinished;
                    mLinearProgressBar.setProgress((int) (mTimeElapsed / TIMEOUT * 100d));
                    mTimeTextView.setText(FormatterUtility.millisToHours(millisUntilFinished));
                    final Button button = ((AlertDialog) mGPSDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    if (mTimeElapsed > DISABLE_TIME && !button.isEnabled()) {
                        button.setEnabled(true);
                    }
                }

                // Reached only without a fix, since onLocationObtained cancels the timer; stops
                // GPS and lets retry raise the warning.
                public void onFinish() {
                    mGeofenceHelper.stopGPS();
                    mTimeElapsed = 0;
                    retry();
                }
            };
            startTimer();
        }
    }

    /**
     * Clears mHasCoord so a later timeout counts as failed until the next fix arrives.
     */
    public void startTimer() {
        if (mTimer != null) {
            mHasCoord = false;
            mTimer.start();
        }
    }

    private void showWarningDialog() {
        // Records that an attempt finished, which lets onDismiss forward events in request mode.
        mWasMinAttemptFinished = true;
        mWarningDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme)
                .setCancelable(false)
                .setTitle(R.string.label_dialog_olgps_warning)
                .setMessage(Preferences.getObj().B_MARS_MODE.get() ?
                        R.string.c_label_dialog_olgps_warning_body_mars : R.string.c_label_dialog_olgps_warning_body)
                .setPositiveButton(R.string.label_yes, (dialog, which) -> {
                    // Accepting always stops the current timer and GPS before deciding how to
                    // continue.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mGeofenceHelper.stopGPS();
                    mIsWarningDialogVisible = false;
                    // A new GPS request with the full window starts only when no coordinates were
                    // obtained. The old timer is dropped so startGPS builds and starts one for the
                    // full window. Otherwise the existing timer is restarted.
                    if (!mHasCoord) {
                        mRequest.setTimeFrame((long) (TIMEOUT > 0
                                ? TIMEOUT - MILLIS_IN_ONE_SECOND : 0));
                        mTimeElapsed = 0;
                        mTimer = null;
                        startGPS();
                    } else {
                        startTimer();
                    }
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    // Declining reports through onGPSObtained and ends the capture.
                    mIsWarningDialogVisible = false;
                    if (mOnOutletCoorDeclinedListener != null) {
                        mOnOutletCoorDeclinedListener.onGPSObtained();
                    }
                    finish();
                })
                .setCancelable(false)
                .create();
        mWarningDialog.show();
        // Set after show so onResume and retry see the warning as up.
        mIsWarningDialogVisible = true;
    }

    /**
     * Opens the remoteness dialog for this outlet with the precision stored before the latest
     * write; its dismissal is reported through onGPSObtained.
     */
    private void showRemotelesDialog(int precision) {
        OutletRemotenesDialog outletRemotenesDialog =
                OutletRemotenesDialog.newInstance(mOL_Id, precision, mIsEditing);

        outletRemotenesDialog.show(getParentFragmentManager(), "outlet_remotenes_dialog");
        outletRemotenesDialog.setOnDismissListener(dialog -> {
            if (mOnOutletCoorDeclinedListener != null) {
                mOnOutletCoorDeclinedListener.onGPSObtained();
            }
        });
    }

    /**
     * Reads Precision from the first row of the outlet's coordinates, or 0 when no row exists; the
     * cursor is closed in every case.
     */
    private int getSavedPrecision() {
        int savedPrecision = 0;

        final Cursor cr = MainDbProvider.query(DbOutletCoordinates.getCoordinatesByOlId(mOL_Id));
        try {
            if (cr.moveToFirst()) {
                savedPrecision = cr.getInt(cr.getColumnIndex("Precision"));
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return savedPrecision;
    }

    /**
     * The listener is always called on the main thread with two null arguments.
     */
    private void notifyDataChangeListener() {
        if (mDataChangeListener != null) {
            new Handler(Looper.getMainLooper())
                    .post(() -> mDataChangeListener.onDataChange(null, null));
        }
    }

    /**
     * Posted to the UI thread: fills the bar and shows the warning only if no fix arrived and none
     * is already showing.
     */
    private void retry() {
        mTimeTextView.post(() -> {
            mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
            if (!mHasCoord && !mIsWarningDialogVisible) {
                showWarningDialog();
            }
        });
    }

    /**
     * Builds a fresh helper each attempt that reports at most one live fix, no cached last
     * location, into mRequest; then starts the countdown.
     */
    private void startGPS() {
        mGeofenceHelper = GeofenceHelper.builder()
                .setLocationCallback((reportedHelper, location) -> mRequest.onLocationObtained(location))
                .useLastLocation(false)
                .useOneLocation(true)
                .useMockLocation(!mCheckMockLocation)
                .build();
        mGeofenceHelper.startGPS(getContext());
        initTimer();
    }

    public interface OnOpenLocationSettingsListener {
        void onOpenLocationSettingsClick();
    }

    public interface OnOutletCoorDeclinedListener {
        void onGPSObtained();
    }

    /**
     * Location request carrying the time frame; its callbacks act on the enclosing dialog's
     * helper, timer, views and listeners.
     */
    private class OutletGpsArg extends PLRequestObject {
        private OnGpsListener mGpsListener;

        public OutletGpsArg(long timeFrame) {
            super(timeFrame);
            // The provider selection is changed only when the preference to ignore AGPS locations
            // is set.
            if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get()) {
                setProviders(1);
            }
        }

        /**
         * Stops GPS only; the countdown keeps running and its onFinish decides whether to show the
         * warning.
         */
        @Override
        public void onTimeoutExpired() {
            mGeofenceHelper.stopGPS();
        }

        @Override
        public void onLocationObtained(Location location) {
            // Two lines, latitude then longitude, each labelled and formatted from the value cast
            // to float.
            final StringBuilder coordinatesStringBuilder = new StringBuilder();
            coordinatesStringBuilder
                    .append(getString(R.string.c_label_outlet_general_coordinates_latitude))
                    .append(": ")
                    .append(FormatterUtility.initCoordinates((float) location.getLatitude()))
                    .append("\n")
                    .append(getString(R.string.c_label_outlet_general_coordinates_longitude))
                    .append(": ")
                    .append(FormatterUtility.initCoordinates((float) location.getLongitude()));

            mHasCoord = true;

            // Request mode hands the raw location to the listener; outlet mode writes it to the
            // database.
            if (mRequestId != null) {
                mGpsListener.onGPSReceived(location);
            } else {
                writeCoordinatesToDb(location);
            }
            mCoordinatesString = coordinatesStringBuilder.toString();
            // UI changes are posted because this callback may run off the main thread, as
            // writeCoordinatesToDb also allows.
            mTimeTextView.post(() -> {
                mTimeTextView.setText(coordinatesStringBuilder);
                Button button = ((AlertDialog) mGPSDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setText(getString(R.string.label_yes));
                button.setEnabled(true);
                mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
            });

            // Cancelling here means onFinish, and so retry and the warning, never run after a fix.
            mTimer.cancel();
        }

        public void setGpsListener(OnGpsListener listener) {
            mGpsListener = listener;
        }

        private void writeCoordinatesToDb(Location location) {
            // Read before the new coordinates are inserted, so it reflects the row as it stood
            // before this write.
            final int savedPrecision = getSavedPrecision();

            final ContentValues values = new ContentValues(2);
            values.put("Latitude", location.getLatitude());
            values.put("Longitude", location.getLongitude());
            DbOutletCoordinates.insertOutletCoordinatesEdit(mOL_Id, values);
            // Three outcomes: with start-visit enforcement 0 and end-visit enforcement not 1, only
            // the listener is told; otherwise a remoteness of 0 opens the remoteness dialog; any
            // other remoteness becomes the outlet's max inaccuracy and the listener is told.
            if (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 0
                    && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 1) {
                notifyDataChangeListener();
            } else if (Preferences.getObj().I_OUTLET_REMOTENESS.get() == 0) {
                // Showing a fragment needs the main thread, so a call from another thread goes
                // through mHandler.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mHandler.post(() -> showRemotelesDialog(savedPrecision));
                } else {
                    showRemotelesDialog(savedPrecision);
                }
            } else {
                DataProxy.setOutletMaxInaccuracy(Preferences.getObj().I_OUTLET_REMOTENESS.get(), mOL_Id);
                notifyDataChangeListener();
            }
        }
    }

    /**
     * Receives the fix in request mode, set through setOnGpsListener.
     */
    public interface OnGpsListener {
        void onGPSReceived(Location location);
    }
}
