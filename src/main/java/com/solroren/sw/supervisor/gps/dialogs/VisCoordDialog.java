/*
 * Shows a dialog that runs a timed GPS scan for the start or finish of a visit session, then
 * reports whether coordinates were obtained and whether they lie within the allowed distance of
 * the outlet. A scan starts a countdown and asks SupervisorCoordinatesLogic for a location on a
 * background thread. A VISIT_COORD notification ends the scan as a success, while the countdown
 * running out ends it as a timeout. Scan progress survives recreation through the fragment
 * arguments, written in onPause, and through a few flags in the saved instance state. Results go
 * to an OnExitCallback when the user leaves and to an OnFinishCallback on timeout, and a separate
 * mock-location alert can interrupt the scan.
 */
package com.solroren.sw.supervisor.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.gps.dialogs.db.DataProxy;
import com.solroren.sw.supervisor.services.gps.event.SupervisorCoordinatesLogic;

/**
 * Implements MockLocationCallback so the coordinates service can report a mock location, which
 * stops the countdown and shows the mock-location alert.
 */
public class VisCoordDialog extends DialogFragment implements GeofenceHelper.MockLocationCallback {
    private static final String OUTLET_TAG = "outletId";
    private static final String SESSION_TAG = "sessionId";
    private static final String BUNDEL_WAS_GPS_PROMTED_TAG = "gps_pr_tag";
    private static final String BUNDLE_MOCK_LOCATION_DIALOG_SHOW_TAG = "BUNDLE_MOCK_LOCATION_DIALOG_SHOW_TAG";
    private static final String BUNDLE_IS_FINISH_TAG = "BUNDLE_IS_FINISH_TAG";
    private static final String BUNDLE_TIME_ELAPSED_TAG = "BUNDLE_TIME_ELAPSED_TAG";
    private static final String BUNDLE_IS_SCAN_FINISHED_TAG = "BUNDLE_IS_FINISHED_TAG";
    private static final String BUNDLE_IS_LOCATION_INSIDE_TAG = "BUNDLE_IS_LOCATION_INSIDE_TAG";
    private static final String BUNDLE_IS_TIME_ELLAPSED_TAG = "BUNDLE_IS_TIME_ELLAPSED_TAG";
    private static final String BUNDLE_ALLOW_CANCEL_TAG = "BUNDLE_ALLOW_CANCEL_TAG";
    private static final String BUNDLE_RETURNED_FROM_OT_APP_TAG = "BUNDLE_RETURNED_FROM_OT_APP_TAG";
    /**
     * One tick per second, which drives the remaining-time label and the progress bar.
     */
    private static final long TIMER_STEP = 1000;
    private static final Long MILLISECONDS_IN_MINUTE = 60000L;
    private LocationManager mLocationManager;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Scan length in milliseconds, set in onCreate from the scanning-length preference taken as
     * minutes; for example, 3 minutes gives 180000.
     */
    private long TIMEOUT;
    protected TextView mTimeTextView;
    /**
     * Set once a scan has started; saved to the arguments in onPause and read back in onStart to
     * detect that GPS was turned off after a scan began.
     */
    private boolean mWasGpsOnPromted = false;
    private boolean mAllowCancel = false;
    private String mSessionId;
    private boolean mSuccessful = false;
    /**
     * Milliseconds of the countdown already used, kept across pauses so initTimer can resume from
     * the same point; zero means a full countdown.
     */
    private double mTimeElapsed;
    private boolean mIsScanFinished;
    /**
     * Starts true, so a dialog with no measured distance shows no rescan button and a green
     * distance.
     */
    private boolean mIsLocationInside = true;
    protected LinearLayout mCoordInfoLayout;
    protected TextView mLatitudeTextView;
    protected TextView mLongitudeTextView;
    protected TextView mTargetTextView;
    protected TextView mDistanceTextView;
    protected TextView mTitleTextView;
    protected ProgressBar mLinearProgressBar;
    private Button mNeutralBtn;
    private Button mNegativeBtn;
    private Button mPositiveBtn;
    private AlertDialog mMockLocation;
    private boolean mIsMockLocationDialogShow;
    private long mOutletId;
    private boolean mIsFinish;
    protected CountDownTimer mTimer;
    private SupervisorCoordinatesLogic mSupervisorCoordinatesLogic;
    private OnFinishCallback mOnFinishCallback;
    /**
     * Cleared by startTimer, set again on timeout or rescan, and carried through the saved
     * instance state.
     */
    private boolean mIsTimeElapsed = true;
    private boolean mAllowRescan;
    private boolean mOverwriteNotSyncedCoordinates = false;

    /**
     * Kept as one instance so the same object is passed to both observe and unobserve on
     * VISIT_COORD; each notification treats the scan as finished successfully.
     */
    private final Runnable mVisitCoordinatesUpdate = () -> VisCoordDialog.this.onChangeListener();


    public interface OnExitCallback {
        void onExit(boolean isSuccess);
    }

    public interface OnFinishCallback {
        void onFinish(boolean isSuccess);
    }

    /**
     * Puts the session, outlet and phase into the arguments and allows cancelling by default. The
     * exit callback lives only in a field and is not part of the arguments.
     */
    public static VisCoordDialog newInstance(String sessionId, long outletId, OnExitCallback callback, boolean isFinish) {
        VisCoordDialog dialog = new VisCoordDialog();
        dialog.setOnExitCallback(callback);
        Bundle args = new Bundle();
        args.putString(SESSION_TAG, sessionId);
        args.putLong(OUTLET_TAG, outletId);
        args.putBoolean(BUNDEL_WAS_GPS_PROMTED_TAG, false);
        args.putBoolean(BUNDLE_ALLOW_CANCEL_TAG, true);
        args.putBoolean(BUNDLE_IS_FINISH_TAG, isFinish);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        mSessionId = args.getString(SESSION_TAG);
        mOutletId = args.getLong(OUTLET_TAG);
        mIsFinish = args.getBoolean(BUNDLE_IS_FINISH_TAG);
        mTimeElapsed = args.getDouble(BUNDLE_TIME_ELAPSED_TAG);
        mIsScanFinished = args.getBoolean(BUNDLE_IS_SCAN_FINISHED_TAG);
        // OR-ed in, so a field already set to true is never turned false here.
        mAllowCancel |= args.getBoolean(BUNDLE_ALLOW_CANCEL_TAG);
        TIMEOUT = Preferences.getObj().L_LENGTH_SCANNING_GPS.get() * MILLISECONDS_IN_MINUTE;

        // Only these three flags come from the saved state; the rest of the scan state is restored
        // from the arguments above, which onPause keeps current.
        if (savedInstanceState != null) {
            mIsMockLocationDialogShow = savedInstanceState.getBoolean(BUNDLE_MOCK_LOCATION_DIALOG_SHOW_TAG);
            mIsLocationInside = savedInstanceState.getBoolean(BUNDLE_IS_LOCATION_INSIDE_TAG);
            mIsTimeElapsed = savedInstanceState.getBoolean(BUNDLE_IS_TIME_ELLAPSED_TAG);
        }
        // Registered before the dialog is built, so a coordinates update marks the scan finished
        // whenever it arrives; removed on cancel and in onDestroy.
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @SuppressLint("MissingInflatedId")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // && binds tighter than ||, so the mock-location callback is registered only when the
        // enforcement setting for the current phase, start or finish, is non-zero.
        if (!mIsFinish && UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0 ||
                mIsFinish && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0) {
            CoordinatesService.apply(service -> service.registerMockLocationCallback(this));
        }
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.frg_dialog_visit_coord, null);

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Prepares the mock-location alert; its button handlers are replaced when it is shown, so
        // clicks do not close it on their own.
        mMockLocation = MockLocationDialog.generateAlertDialog(getActivity(), !mIsFinish, dialog -> {
            ((AlertDialog) dialog).setCancelable(false);
            Button positiveBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            positiveBtn.setOnClickListener(v -> {
                boolean isEnForceEnabledStart = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1;
                boolean isEnForceEnabledEnd = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1;
                // With enforcement at 1 for this phase, the exit callback receives false; any
                // other value reports true.
                boolean isEnForceEnabled = mIsFinish ? isEnForceEnabledEnd : isEnForceEnabledStart;
                mIsMockLocationDialogShow = false;
                if (mCallback != null) {
                    mCallback.onExit(!isEnForceEnabled);
                }
                mMockLocation.dismiss();
                dismiss();
            });

            Button negativeBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
            // Leaves the alert open and opens developer settings; the cleared flag stops onResume
            // from calling show on it again.
            negativeBtn.setOnClickListener(v -> {
                mIsMockLocationDialogShow = false;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                getActivity().startActivity(intent);
            });
        });
        mLinearProgressBar = (ProgressBar) view.findViewById(R.id.frg_dialog_progress_bar);
        mTimeTextView = (TextView) view.findViewById(R.id.frg_dialog_time_remaining);
        mTitleTextView = (TextView) view.findViewById(R.id.frg_dialog_title);
        mLatitudeTextView = (TextView) view.findViewById(R.id.frg_dialog_latitude);
        mLongitudeTextView = (TextView) view.findViewById(R.id.frg_dialog_longitude);
        mTargetTextView = (TextView) view.findViewById(R.id.frg_dialog_target);
        mDistanceTextView = (TextView) view.findViewById(R.id.frg_dialog_distance);
        mCoordInfoLayout = (LinearLayout) view.findViewById(R.id.frg_dialog_coord_info);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme);
        // The cancel button is added only while the dialog is built, so setAllowCancelProcess
        // affects only dialogs created after the call.
        if (mAllowCancel) {
            builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
                // A non-null logic object means requestLocation was started, so GPS is stopped.
                if (mSupervisorCoordinatesLogic != null) {
                    CoordinatesService.stopGPS();
                }
                if (mCallback != null) {
                    mCallback.onExit(mSuccessful);
                }
                Logger.log(Event.GPS, Activity.Close);
                dismiss();
            });
        }

        // OK reports the current result, and the builder's default behaviour then closes the
        // dialog.
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            if (mCallback != null) {
                mCallback.onExit(mSuccessful);
            }
        });

        mAllowRescan = Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() != 0;
        if (mAllowRescan) {
            /*
             * override btn handler in setOnShowListener to prevent dialog from being closed
             * */
            builder.setNeutralButton(R.string.label_dialog_visgps_rescan_coordinates, null);
        }

        AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog is shown, so they are looked up and wired here.
        dialog.setOnShowListener(_dialog -> {
            AlertDialog dlg = (AlertDialog)_dialog;
            mNegativeBtn = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            mPositiveBtn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            mNeutralBtn = dlg.getButton(DialogInterface.BUTTON_NEUTRAL);
            // The neutral button exists only when rescanning is allowed by the preference.
            if (mNeutralBtn != null){
                mNeutralBtn.setOnClickListener(view1 -> {
                    // Resets the result state so the new scan starts from a full timer and is
                    // treated as unfinished. mSuccessful keeps the last scan's result until the
                    // new scan ends.
                    mWasGpsOnPromted = false;
                    mIsTimeElapsed = true;
                    mIsScanFinished = false;
                    startScan();
                });
            }
            // Not cancellable while scanning; coordinatesTimeElapsed turns cancelling back on
            // after a timeout.
            dlg.setCancelable(false);
            // A dialog recreated after a finished scan shows the stored result instead of scanning
            // again.
            if (!mIsScanFinished) {
                startScan();
            } else {
                mPositiveBtn.setVisibility(View.VISIBLE);
                mNegativeBtn.setVisibility(View.GONE);
                if (mNeutralBtn != null) {
                    mNeutralBtn.setVisibility(mIsLocationInside ? View.GONE : View.VISIBLE);
                }
                mTitleTextView.setText(R.string.label_dialog_olgps_title);
                showCoordinatesInfo();
            }

            // With GPS off, the countdown is dropped and the dialog is hidden rather than
            // dismissed.
            if (!isGpsEnable()) {
                stopTimer();
                if (getDialog() != null) {
                    getDialog().hide();
                }
            }
        });
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(view);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_MOCK_LOCATION_DIALOG_SHOW_TAG, mIsMockLocationDialogShow);
        outState.putBoolean(BUNDLE_IS_LOCATION_INSIDE_TAG, mIsLocationInside);
        outState.putBoolean(BUNDLE_IS_TIME_ELLAPSED_TAG, mIsTimeElapsed);
    }

    @Override
    public void onStart() {
        // Reads the flag saved by onPause. If a scan had started and GPS is now off, the exit
        // callback gets the current result, which is false unless a scan succeeded.
        mWasGpsOnPromted = getArguments().getBoolean(BUNDEL_WAS_GPS_PROMTED_TAG);
        if (mWasGpsOnPromted && !CoordinatesUtils.isProviderEnabled()) {
            if (mCallback != null) {
                mCallback.onExit(mSuccessful);
            }
        }
        super.onStart();
    }

    private boolean isGpsEnable() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initObserve creates a timer only when none exists, so resuming does not restart a
        // running countdown; a finished scan is redrawn with fresh distance data.
        if (isGpsEnable()) {
            initObserve();
            if (mIsScanFinished) {
                onChangeListener();
            }
        } else {
            // Dropping the callback stops the handlers, which all check for null, from reporting a
            // result after GPS was found off.
            mCallback = null;
            // GPS is off in this branch, so the test reduces to the returned flag: before any
            // onPause the dialog is hidden, and after a pause and return it is dismissed.
            if (!(getArguments().getBoolean(BUNDLE_RETURNED_FROM_OT_APP_TAG) && !isGpsEnable())) {
                getDialog().hide();
            } else {
                dismiss();
            }
        }
        // Reshows the mock-location alert that was open before a pause or recreation.
        if (mIsMockLocationDialogShow) {
            mMockLocation.show();
        }
    }

    @Override
    public void onPause() {
        // Writes scan state into the arguments, which stay with the fragment, so onCreate and
        // onStart can restore it; the returned flag marks that the dialog has been paused at least
        // once.
        Bundle args = getArguments();
        args.putBoolean(BUNDEL_WAS_GPS_PROMTED_TAG, mWasGpsOnPromted);
        args.putBoolean(BUNDLE_ALLOW_CANCEL_TAG, mAllowCancel);
        args.putBoolean(BUNDLE_IS_SCAN_FINISHED_TAG, mIsScanFinished);
        args.putDouble(BUNDLE_TIME_ELAPSED_TAG, mTimeElapsed);
        args.putBoolean(BUNDLE_RETURNED_FROM_OT_APP_TAG, true);
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Releases the timer, the mock-location registration, the VISIT_COORD observer and the
        // alert that were set up earlier.
        if (mTimer != null) {
            mTimer.cancel();
        }
        CoordinatesService.apply(service -> service.unregisterMockLocationCallback(this));
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
        if (mMockLocation != null) {
            mMockLocation.dismiss();
        }
        super.onDestroy();
    }

    private void startScan() {
        mTitleTextView.setVisibility(View.VISIBLE);
        // The buttons are null before the dialog is first shown; after that, the result views and
        // the rescan button are hidden for the new scan.
        if (mPositiveBtn != null) {
            mTimeTextView.setVisibility(View.VISIBLE);
            mPositiveBtn.setVisibility(View.GONE);
            mCoordInfoLayout.setVisibility(View.GONE);
            if (mNeutralBtn !=null){
                mNeutralBtn.setVisibility(View.GONE);
            }
        }
        mWasGpsOnPromted = true;
        mTitleTextView.setText(R.string.label_dialog_olgps_title);
        // The location request needs the activity, so the background thread polls every 100 ms
        // until the fragment is attached. The completion callback posts dismiss to the main thread
        // through mHandler.
        CoordinatesService.performOnBackgroundThread(() -> {
            while (getActivity() == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                Log.i("VisCoordDialog", "startScan: waiting for activity");
            }

            mSupervisorCoordinatesLogic = new SupervisorCoordinatesLogic();
            mSupervisorCoordinatesLogic.
                    requestLocation(getActivity(), mSessionId, () -> mHandler.post(this::dismiss),
                            null, mOverwriteNotSyncedCoordinates,
                            Preferences.getObj().L_LENGTH_SCANNING_GPS.get(), mIsFinish, -1L);
        });

        // Starts the countdown right away on the calling thread, without waiting for the
        // background request.
        initObserve();
    }

    private void initObserve() {
        // Nothing is timed when the GPS user setting is off.
        if (UserPrefs.getObj().USE_GPS.get()) {
            if (mMockLocation != null) {
                mMockLocation.hide();
            }

            // One countdown at a time; stopTimer and stopObserve clear the field, so the next call
            // builds a fresh timer from mTimeElapsed.
            if (mTimer == null) {
                initTimer();
                mLinearProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void isMockLocationEnabled(GeofenceHelper geofenceHelper, boolean isMockLocationReceived) {
        CoordinatesService.apply(service -> service.unregisterMockLocationCallback(VisCoordDialog.this));
        if (isMockLocationReceived) {
            stopObserve();
        }
    }

    private void stopObserve() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimeElapsed = 0;
        }
        // The alert needs an attached activity; the flag lets onResume show it again after
        // recreation.
        if (getActivity() != null) {
            if (mMockLocation != null) {
                mIsMockLocationDialogShow = true;
                mMockLocation.show();
            }
        }
    }

    private OnExitCallback mCallback;

    public void setOnExitCallback(OnExitCallback callback) {
        mCallback = callback;
    }

    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimeElapsed = 0;
    }

    protected void initTimer() {
        // Counts down the unused part of the scan plus one millisecond; for example, with a 180000
        // ms timeout and 60000 ms already elapsed, the timer runs for 120001 ms.
        mTimer = new CountDownTimer((long) (TIMEOUT + 1 - mTimeElapsed), TIMER_STEP) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time is derived from the remaining time. With 120000 ms left of 180000,
                // the bar shows (60000 / 180000) * 100 = 33, and the division is not truncated
                // because mTimeElapsed is a double.
                mTimeElapsed = TIMEOUT - millisUntilFinished;
                mLinearProgressBar.setProgress((int) ((mTimeElapsed / TIMEOUT) * 100));
                mTimeTextView.setText(FormatterUtility.millisToHours(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                if (mSupervisorCoordinatesLogic != null) {
                    CoordinatesService.stopGPS();
                }
                mIsTimeElapsed = true;
                coordinatesTimeElapsed();
            }
        };
        startTimer();
    }

    private void coordinatesTimeElapsed() {
        // A timeout counts as a failure, so OK reports false unless the override below is clicked.
        mSuccessful = false;
        mTitleTextView.setVisibility(View.GONE);
        mLinearProgressBar.setVisibility(View.GONE);
        mCoordInfoLayout.setVisibility(View.GONE);

        PowerManager pm = (PowerManager) requireContext().getSystemService(Context.POWER_SERVICE);
        // Battery-optimization exemptions exist from Android M, so that check is skipped on older
        // versions; the power-saving hint is used otherwise.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !pm.isIgnoringBatteryOptimizations(requireContext().getPackageName())){
            mTimeTextView.setText(String.format("%s%s",
                    requireContext().getString(R.string.label_dialog_visgps_warning_body),
                    requireContext().getString(R.string.label_dialog_visgps_warning_body_is_ignoring_battery_optimizations)));
        }
        else if (pm.isPowerSaveMode()){
            mTimeTextView.setText(String.format("%s%s",
                    requireContext().getString(R.string.label_dialog_visgps_warning_body),
                    requireContext().getString(R.string.label_dialog_visgps_warning_body_power_saving_mode)));
        }
        else {
            mTimeTextView.setText(R.string.label_dialog_visgps_warning_body);
        }

        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.VISIBLE);
        }
        if (mNeutralBtn != null) {
            mNeutralBtn.setVisibility(mAllowRescan ? View.VISIBLE : View.GONE);
        }
        stopTimer();
        mTimeElapsed = 0;
        // After a timeout, the user may close the dialog with back or by touching outside it.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // This checks the setting for the current visit phase. The replacement listener
        // overrides the builder's OK handler, which also stops the button from closing the dialog,
        // so it must call dismiss itself. mOnFinishCallback below still receives false, because
        // this listener runs only on a later click.
        if ((mIsFinish ? UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get()
                : UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get()) == 2) {
            if (mPositiveBtn != null) {
                mPositiveBtn.setOnClickListener(v -> {
                    mSuccessful = true;
                    if (mCallback != null) {
                        mCallback.onExit(true);
                    }
                    dismiss();
                });
            }
        }
        // On timeout, the finish callback receives false because mSuccessful was cleared above.
        if (mOnFinishCallback != null) {
            mOnFinishCallback.onFinish(mSuccessful);
        }
    }

    public void startTimer() {
        if (mTimer != null) {
            // Marks the timer as running; does nothing if initTimer has not created one.
            mIsTimeElapsed = false;
            mTimer.start();
        }
    }

    private void onChangeListener() {
        // Success path, reached from the VISIT_COORD observer and from onResume after a finished
        // scan; it ends the countdown and shows the result view.
        mIsScanFinished = true;
        stopTimer();
        mSuccessful = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimeElapsed = 0;
        // Computed before showCoordinatesInfo, which colours the distance from this value.
        mIsLocationInside = isLocationInside();
        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.VISIBLE);
        }
        if (mNegativeBtn != null) {
            mNegativeBtn.setVisibility(View.GONE);
        }
        if (mNeutralBtn != null) {
            // Rescanning is offered only when the position is outside the allowed distance.
            mNeutralBtn.setVisibility(mIsLocationInside ? View.GONE : View.VISIBLE);
        }
        showCoordinatesInfo();
    }

    private boolean isLocationInside() {
        int outletRemoteness = getMaxInaccuracy();
        int distance = DataProxy.getDistance(mSessionId, mOutletId, mIsFinish);
        // Outside only when a positive limit exists, the distance exceeds it and a latitude is
        // stored; for example, a limit of 200, a distance of 350 and a stored latitude give false,
        // while a limit of 0 always gives true.
        return !(outletRemoteness > 0 &&
                distance > outletRemoteness && DbSession.getCoorinatesForCurrentSession(mIsFinish)[0] != null);
    }

    private int getMaxInaccuracy() {
        int maxInaccuracy = Preferences.getObj().I_OUTLET_REMOTENESS.get();
        // A positive global preference wins; otherwise the outlet's own limit is used.
        return (maxInaccuracy > 0) ? maxInaccuracy : DataProxy.getOutletMaxInaccuracy(mOutletId);
    }

    private void showCoordinatesInfo() {
        int outletRemoteness = getMaxInaccuracy();
        int distance = DataProxy.getDistance(mSessionId, mOutletId, mIsFinish);
        Float[] coordinates = DbSession.getCoorinatesForCurrentSession(mIsFinish);

        mLatitudeTextView.setText(FormatterUtility.initCoordinates(coordinates[0]));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates(coordinates[1]));
        // A limit of 0 means no limit and is shown as a dash.
        mTargetTextView.setText(outletRemoteness == 0 ? "-" : String.valueOf(outletRemoteness));
        mDistanceTextView.setText(String.valueOf(distance));
        mDistanceTextView.setTextColor(mIsLocationInside ? Color.GREEN : Color.RED);
        mTitleTextView.setText(R.string.label_dialog_olgps_finished_title);
        mCoordInfoLayout.setVisibility(View.VISIBLE);
        mTimeTextView.setVisibility(View.GONE);
        // The bar is filled completely to show that the scan has ended.
        mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
    }

    public void setAllowCancelProcess(boolean allowCancel) {
        // Also written to the arguments so the choice survives recreation; this needs the
        // arguments that newInstance sets.
        mAllowCancel = allowCancel;
        getArguments().putBoolean(BUNDLE_ALLOW_CANCEL_TAG, allowCancel);
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        mOnFinishCallback = callback;
    }
}
