/*
 * Runs a timed GPS scan for the start or finish coordinates of a visit and reports the outcome
 * through an exit callback. onCreateDialog builds the alert, and its show listener starts a scan,
 * shows the stored result or shows the timeout warning, depending on the restored flags. startScan
 * asks MobileCoordinatesLogic for a location on a background thread while a CountDownTimer counts
 * toward the configured timeout. An update pushed through the view model's live data leads to
 * coordinatesUpdate, which judges the distance against the allowed inaccuracy; timer expiry leads
 * to coordinatesTimeElapsed instead. Scan state is kept in the arguments bundle on pause and in
 * the saved state, and a mock-location callback can stop observation and show a mock-location
 * alert in place of this dialog.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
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
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.mainDb.SWE.visit.OutletMenuGpsDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;

/**
 * Implements MockLocationDialog.OnDismissMockLocation, so a dismissal from the mock-location flow
 * also dismisses this fragment; onMockDisabled does nothing.
 */
public class VisCoordDialog extends DialogFragment implements MockLocationDialog.OnDismissMockLocation {


    /**
     * Receives mSuccessful, or an explicit flag, from the cancel and OK buttons, onCancel, onStart
     * and the mock-location alert.
     */
    public interface OnExitCallback {
        void onExit(boolean success);
    }

    /**
     * Called only at the end of coordinatesTimeElapsed, where mSuccessful has just been set to
     * false, so it reports false.
     */
    public interface OnFinishCallback {
        void onFinish(boolean success);
    }

    /**
     * Argument keys written by newInstance; the GPS-prompt flag is also rewritten in onPause and
     * read in onStart.
     */
    private static final String OUTLET_TAG = "outletId";
    private static final String OLCART_TAG = "olCardId";
    private static final String BUNDEL_WAS_GPS_PROMTED_TAG = "gps_pr_tag";
    /**
     * Keys for the saved instance state; the other flags live in the arguments bundle.
     */
    private static final String KEY_SUCCESSFUL_OBTAINED_COORDINATES = "KEY_SUCCESSFUL_OBTAINED_COORDINATES";
    private static final String KEY_IS_TIME_ELLAPSED = "KEY_IS_TIME_ELLAPSED";
    protected LinearLayout mCoordInfoLayout;
    protected CountDownTimer mTimer;
    /**
     * Scan length in milliseconds: the preference in minutes times 60000, so 2 minutes gives
     * 120000.
     */
    private long Timeout;
    private long mOutletId;
    private long mOlCardId;
    protected ProgressBar mLinearProgressBar;
    protected TextView mTimeTextView;
    protected TextView mTitleTextView;
    protected TextView mLatitudeTextView;
    protected TextView mLongitudeTextView;
    protected TextView mTargetTextView;
    protected TextView mDistanceTextView;
    /**
     * Bound to the main looper, so work posted from the background scan thread, such as dismiss,
     * runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private OnExitCallback mCallback;
    private OnFinishCallback mOnFinishCallback;
    private boolean mIsFinish;
    private Button mPositiveBtn;
    private Button mNeutralBtn;
    private Button mNegativeBtn;
    /**
     * Set by startScan to mark that a scan was begun, and cleared by the rescan button.
     */
    private boolean mWasGpsOnPromted = false;
    private static final String IS_FINISH_TAG = "isFinish";
    private static final String BUNDLE_IS_FINISHED_TAG = "BUNDLE_IS_FINISHED_TAG";
    private static final String BUNDLE_TIME_ELAPSED_TAG = "BUNDLE_TIME_ELAPSED_TAG";
    /**
     * Set on every pause, so onResume can tell a first show from a return after a pause.
     */
    private static final String BUNDLE_RETURNED_FROM_OT_APP_TAG = "BUNDLE_RETURNED_FROM_OT_APP_TAG";
    /**
     * True when the repeat preference is nonzero; it decides whether a neutral rescan button
     * exists at all.
     */
    private boolean mAllowRescan;

    /**
     * The callback is held only in a field, not in the arguments, so a fragment recreated by the
     * system has none until setOnExitCallback is called again.
     */
    public static VisCoordDialog newInstance(long olCardId, long outletId, OnExitCallback callback, boolean isFinish) {
        VisCoordDialog frgDialog = new VisCoordDialog();
        frgDialog.setOnExitCallback(callback);
        Bundle args = new Bundle();
        args.putLong(OLCART_TAG, olCardId);
        args.putLong(OUTLET_TAG, outletId);
        args.putBoolean(IS_FINISH_TAG, isFinish);
        args.putBoolean(BUNDEL_WAS_GPS_PROMTED_TAG, false);
        frgDialog.setArguments(args);
        return frgDialog;
    }

    private MobileCoordinatesLogic mMobileCoordinatesLogic;
    private boolean mAllowCancel = false;
    /**
     * Starts true to mean "not failed yet"; a timeout, a mock location or a distance beyond the
     * limit sets it to false.
     */
    private boolean mSuccessful = true;
    private boolean mIsTimeElapsed = true;
    /**
     * Milliseconds already counted by the timer; it is kept across pauses so a new timer resumes
     * from the same point.
     */
    private double mTimeElapsed;
    private static final Long MILLISECONDS_IN_MINUTE = 60000l;
    private static final long TIMER_STEP = 1000; //1 second
    private boolean mOverwriteNotSyncedCoordinates = false;
    /**
     * Becomes true once coordinatesUpdate has run; it selects between starting a scan and showing
     * the result when the dialog is shown.
     */
    private boolean mIsScanFinished;
    private AlertDialog mMockLocation;
    private static final String BUNDLE_ALLOW_CANCEL_TAG = "BUNDLE_ALLOW_CANCEL_TAG";
    private static final String KEY_SHOW_MOCK_LOCATION_DIALOG = "KEY_SHOW_MOCK_LOCATION_DIALOG";
    private static final String BUNDLE_ALLOW_OBSERVE_MOCK_LOCATION_TAG = "BUNDLE_ALLOW_OBSERVE_MOCK_LOCATION_TAG";
    private boolean mShowMockLocationDialog = false;
    /**
     * Unregisters itself on its first call, so it reacts once per registration; a mock location
     * marks the scan as failed and swaps this dialog for the mock alert.
     */
    private final GeofenceHelper.MockLocationCallback mMockLocationUpdate = (gfHelper, isMockEnabled) -> {
        CoordinatesService.apply(service ->
                service.unregisterMockLocationCallback(this.mMockLocationUpdate));

        if (isMockEnabled) {
            mSuccessful = false;
            stopObserve();
        }
    };
    private VisCoordDialogViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mOlCardId = args.getLong(OLCART_TAG);
        mOutletId = args.getLong(OUTLET_TAG);
        mIsFinish = args.getBoolean(IS_FINISH_TAG);
        mTimeElapsed = args.getDouble(BUNDLE_TIME_ELAPSED_TAG);
        mIsScanFinished = args.getBoolean(BUNDLE_IS_FINISHED_TAG);
        // ORing keeps a true value set through setAllowCancelProcess before onCreate, as well as
        // one restored from the arguments.
        mAllowCancel = mAllowCancel || args.getBoolean(BUNDLE_ALLOW_CANCEL_TAG);
        // Example: a preference of 3 minutes gives a Timeout of 180000 ms.
        Timeout = Preferences.getObj().L_LENGTH_SCANNING_GPS.get() * MILLISECONDS_IN_MINUTE;
        // Without saved state the defaults stay: successful true, time elapsed true, mock dialog
        // false.
        if (savedInstanceState != null) {
            mSuccessful = savedInstanceState.getBoolean(KEY_SUCCESSFUL_OBTAINED_COORDINATES);
            mIsTimeElapsed = savedInstanceState.getBoolean(KEY_IS_TIME_ELLAPSED);
            mShowMockLocationDialog = savedInstanceState.getBoolean(KEY_SHOW_MOCK_LOCATION_DIALOG);
        }
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The mock-location check is armed only when the enforce preference for the current case,
        // start or finish, equals 1.
        if ((!mIsFinish && UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1)
                || (mIsFinish && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1)) {
            CoordinatesService.apply(service ->
                    service.registerMockLocationCallback(mMockLocationUpdate));
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.frg_dialog_visit_coord, null);

        // The view model is scoped to this fragment, so it and its live data survive a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(VisCoordDialogViewModel.class);
        viewModel.getCoordUpdateLiveData().observe(this, o -> {
            // The sentinel value is ignored, and updates arriving before coordinates are stored or
            // while no timer runs are skipped.
            if (o != VisCoordDialogViewModel.NULL_COORD_UPDATE_OBJECT) {
                if (!hasCoordinates() || mTimer == null) {
                    return;
                }
                coordinatesUpdate();
                // Resetting to the sentinel stops the same update from being handled again when
                // the observer re-attaches.
                viewModel.getCoordUpdateLiveData().setValue(VisCoordDialogViewModel.NULL_COORD_UPDATE_OBJECT);
            }
        });

        // The mock alert's positive button reports success only when GPS is not mandatory for the
        // current case; for example, a finish with the end enforce preference at 1 reports false.
        mMockLocation = MockLocationDialog.generateAlertDialog(getActivity(), !mIsFinish, dialogInterface ->
                ((AlertDialog) dialogInterface).getButton(Dialog.BUTTON_POSITIVE)
                        .setOnClickListener(view1 -> {
                            boolean startVisitMandatory = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1;
                            boolean endVisitMandatory = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1;
                            boolean isGPSMandatoryForCurrentCase = mIsFinish ? endVisitMandatory : startVisitMandatory;
                            if (mCallback != null) {
                                mCallback.onExit(!isGPSMandatoryForCurrentCase);
                            }
                            mShowMockLocationDialog = false;
                            mMockLocation.dismiss();
                            dismiss();
                        })
        );
        mLinearProgressBar = (ProgressBar) view.findViewById(R.id.frg_dialog_progress_bar);
        mTimeTextView = (TextView) view.findViewById(R.id.frg_dialog_time_remaining);
        mTitleTextView = (TextView) view.findViewById(R.id.frg_dialog_title);
        mLatitudeTextView = (TextView) view.findViewById(R.id.frg_dialog_latitude);
        mLongitudeTextView = (TextView) view.findViewById(R.id.frg_dialog_longitude);
        mTargetTextView = (TextView) view.findViewById(R.id.frg_dialog_target);
        mDistanceTextView = (TextView) view.findViewById(R.id.frg_dialog_distance);
        mCoordInfoLayout = (LinearLayout) view.findViewById(R.id.frg_dialog_coord_info);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme);
        // The cancel button exists only when allowed; mMobileCoordinatesLogic is non-null only
        // after startScan's background task has run, so GPS is stopped only for a started scan.
        if (mAllowCancel) {
            alert.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                if (mMobileCoordinatesLogic != null) {
                    CoordinatesService.stopGPS();
                }
                if (mCallback != null) mCallback.onExit(mSuccessful);
                Logger.log(Event.GPS, Activity.Close);
                dismiss();
            });
        }

        // Reports the current result; coordinatesTimeElapsed may later replace this handler
        // through the button's own click listener.
        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            if (mCallback != null) {
                mCallback.onExit(mSuccessful);
            }
        });
        mAllowRescan = Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() != 0;
        if (mAllowRescan) {
            // The listener is left null here and set in the show listener, so a rescan click does
            // not close the dialog.
            alert.setNeutralButton(R.string.label_dialog_visgps_rescan_coordinates, null);
        }
        final AlertDialog alertDialog = alert.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The buttons exist only once the dialog is shown, which is why other methods check the
        // button fields for null.
        alertDialog.setOnShowListener(dialog -> {
            final AlertDialog d = (AlertDialog) dialog;

            mNegativeBtn = d.getButton(Dialog.BUTTON_NEGATIVE);
            mPositiveBtn = d.getButton(Dialog.BUTTON_POSITIVE);
            mNeutralBtn = d.getButton(Dialog.BUTTON_NEUTRAL);

            // Kept non-cancelable while scanning; coordinatesTimeElapsed makes it cancelable
            // again.
            d.setCancelable(false);

            if (mNeutralBtn != null) {
                mNeutralBtn.setOnClickListener(clickedView -> {
                    // A rescan resets the flags to those of a fresh scan before starting it.
                    mWasGpsOnPromted = false;
                    mSuccessful = true;
                    mIsTimeElapsed = true;
                    mIsScanFinished = false;
                    startScan();
                });
            }
            // Failed: show the timeout warning or the result. Not failed: start a scan unless one
            // already finished, in which case show its result.
            if(!mSuccessful){
                if (mIsTimeElapsed) {
                    coordinatesTimeElapsed();
                } else {
                    showCoordinatesInfo();
                }
            } else {
                if (!mIsScanFinished) {
                    startScan();
                }else{
                    mPositiveBtn.setVisibility(View.VISIBLE);
                    mNegativeBtn.setVisibility(View.GONE);
                    if (mNeutralBtn != null) {
                        // Within this branch both flags are true, so the neutral button ends up
                        // hidden.
                        mNeutralBtn.setVisibility(!mIsScanFinished || mSuccessful ? View.GONE : View.VISIBLE);
                    }
                    mTitleTextView.setText(R.string.label_dialog_olgps_title);
                    showCoordinatesInfo();
                }
            }
            // With GPS off, the timer is stopped and the dialog hidden; onResume decides later
            // whether to keep or dismiss it.
            if(!isGpsEnable()){
                stopTimer();
                if(getDialog()!=null) {
                    getDialog().hide();
                }
            }
        });
        alertDialog.setView(view);
        return alertDialog;
    }

    @Override
    public void onStart() {
        // After a scan was begun, a GPS provider that is now off means the user left it disabled,
        // so the current result is reported.
        mWasGpsOnPromted = getArguments().getBoolean(BUNDEL_WAS_GPS_PROMTED_TAG);
        if (mWasGpsOnPromted) {
            if (!CoordinatesUtils.isProviderEnabled()) {
                if (mCallback != null) {
                    mCallback.onExit(mSuccessful);
                }
            }
        }

        super.onStart();
    }

    private boolean isGpsEnable(){
        return CoordinatesUtils.isProviderEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the visit-coordinate activity with the gamification helper before the scan
        // resumes.
        GamificationVisiter gamification = GamificationVisiter.getInstance();
        gamification.clean();
        gamification.setFilterActivity(ETransportActivity.act_GetVisitCoord.getName());
        gamification.saveCurrentActivity(ETransportActivity.act_GetVisitCoord.getName());
        gamification.setNotificationMode(1);
        gamification.saveLocation();

        // A dialog that has not failed resumes observation only while GPS is on; a failed one
        // redraws its warning or result.
        if(mSuccessful){
            if(isGpsEnable()){
                initObserve();
                if(mIsScanFinished) {
                    // The scan already finished and initObserve has just started a timer; pushing
                    // a value lets the observer run coordinatesUpdate, which stops that timer and
                    // redraws the result, provided coordinates exist and the value differs from
                    // the sentinel.
                    viewModel.getCoordUpdateLiveData().setValue(null);
                }
            }else{
                // GPS still off after returning from a pause closes the dialog; on the first show
                // it is only hidden.
                if(getArguments().getBoolean(BUNDLE_RETURNED_FROM_OT_APP_TAG)){
                    if(!isGpsEnable()) {
                        dismiss();
                    }
                }else{
                    getDialog().hide();
                }
            }
        }else {
            if (mIsTimeElapsed) {
                coordinatesTimeElapsed();
            } else {
                showCoordinatesInfo();
            }
        }
        // In the mock case mSuccessful is false, so initObserve did not clear this flag, and
        // stopObserve shows the mock alert again after recreation.
        if (mShowMockLocationDialog) {
            stopObserve();
        }
    }

    @Override
    public void onPause() {
        final Bundle args = getArguments();
        // The arguments bundle is kept with the fragment across recreation, and onCreate and
        // onStart read these values back.
        args.putBoolean(BUNDEL_WAS_GPS_PROMTED_TAG, mWasGpsOnPromted);
        args.putBoolean(BUNDLE_ALLOW_CANCEL_TAG, mAllowCancel);
        args.putBoolean(BUNDLE_IS_FINISHED_TAG, mIsScanFinished);
        args.putDouble(BUNDLE_TIME_ELAPSED_TAG, mTimeElapsed);
        args.putBoolean(BUNDLE_RETURNED_FROM_OT_APP_TAG, true);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these three flags go into the saved state; the rest travel in the arguments.
        outState.putBoolean(KEY_SUCCESSFUL_OBTAINED_COORDINATES, mSuccessful);
        outState.putBoolean(KEY_IS_TIME_ELLAPSED, mIsTimeElapsed);
        outState.putBoolean(KEY_SHOW_MOCK_LOCATION_DIALOG, mShowMockLocationDialog);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCallback != null) {
            mCallback.onExit(mSuccessful);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the mock callback, stops the countdown and closes the mock alert, so none of
        // them outlives the fragment.
        CoordinatesService.apply(service ->
                service.unregisterMockLocationCallback(mMockLocationUpdate));

        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mMockLocation != null) {
            mMockLocation.dismiss();
        }
        super.onDestroy();
    }


    private void startScan() {
        mTitleTextView.setVisibility(View.VISIBLE);
        // Before the show listener has run, the buttons are null and only the title is updated.
        if (mPositiveBtn != null) {
            mTimeTextView.setVisibility(View.VISIBLE);
            mPositiveBtn.setVisibility(View.GONE);
            mCoordInfoLayout.setVisibility(View.GONE);
            if (mNeutralBtn != null) {
                mNeutralBtn.setVisibility(View.GONE);
            }
        }
        mWasGpsOnPromted=true;
        mTitleTextView.setText(R.string.label_dialog_olgps_title);
        CoordinatesService.performOnBackgroundThread(() -> {
            // Polls every 100 ms until the fragment is attached, because requestLocation needs the
            // activity; an interruption is ignored and the loop goes on.
            while (getActivity() == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                Log.i("VisCoordDialog", "startScan: waiting for activity");
            }

            mMobileCoordinatesLogic = new MobileCoordinatesLogic();
            // If the user refuses to turn GPS on, the dialog is dismissed on the main thread.
            CoordinatesService.OnGpsOnRefuseCallback gpsOnRefuseCallback = () ->
                    mHandler.post(VisCoordDialog.this::dismiss);
            // Passed in minutes, as stored, while the local timer works from Timeout in
            // milliseconds.
            long scanningTime = Preferences.getObj().L_LENGTH_SCANNING_GPS.get();
            mMobileCoordinatesLogic.requestLocation(getActivity(), mOlCardId, gpsOnRefuseCallback, null,
                    mOverwriteNotSyncedCoordinates, scanningTime, mIsFinish, false);
        });

        // Starts the countdown on the UI thread while the location request runs in the background.
        initObserve();

    }


    /**
     * Does nothing unless GPS use is enabled; an existing timer is kept, so repeated calls do not
     * restart the countdown.
     */
    private void initObserve() {
        if (UserPrefs.getObj().USE_GPS.get()) {
            if (mMockLocation != null) {
                mShowMockLocationDialog = false;
                mMockLocation.hide();
            }
            if (mTimer == null) {
                initTimer();
                mLinearProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets elapsed time only when a timer existed, then hides this dialog and shows the mock
     * alert, with the flag recorded for restoration.
     */
    private void stopObserve() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimeElapsed = 0;
        }
        if (getActivity() != null) {
            if (mMockLocation != null) {
                getDialog().hide();
                mShowMockLocationDialog = true;
                mMockLocation.show();
            }
        }
    }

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
        // Counts only the remaining time: with Timeout 120000 and 45000 already elapsed, the timer
        // runs for 75001 ms.
        mTimer = new CountDownTimer((long) (Timeout + 1L - mTimeElapsed), TIMER_STEP) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with Timeout 120000 and 30000 left, elapsed is 90000 and the bar shows
                // 75.
                mTimeElapsed = Timeout - millisUntilFinished;
                mLinearProgressBar.setProgress((int) ((mTimeElapsed / (double) Timeout) * 100));
                mTimeTextView.setText(FormatterUtility.millisToHours(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The GPS request is stopped before the warning is shown.
                if (mMobileCoordinatesLogic != null) {
                    CoordinatesService.stopGPS();
                }
                mIsTimeElapsed = true;
                coordinatesTimeElapsed();
            }
        };
        startTimer();
    }

    /**
     * Marks the scan as failed, hides the scan views and shows a warning whose extra text depends
     * on power settings.
     */
    private void coordinatesTimeElapsed() {
        mSuccessful = false;
        mTitleTextView.setVisibility(View.GONE);
        mLinearProgressBar.setVisibility(View.GONE);
        mCoordInfoLayout.setVisibility(View.GONE);
        final PowerManager powerManager = (PowerManager) requireContext().getSystemService(Context.POWER_SERVICE);
        // Below Android M there is no battery optimization exemption, so the device counts as
        // ignoring it.
        final boolean isIgnoringBatteryOptimization = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || powerManager.isIgnoringBatteryOptimizations(requireContext().getPackageName());
        if (isIgnoringBatteryOptimization) {
            if (powerManager.isPowerSaveMode()) {
                mTimeTextView.setText(String.format("%s%s",
                        requireContext().getString(R.string.label_dialog_visgps_warning_body),
                        requireContext().getString(R.string.label_dialog_visgps_warning_body_power_saving_mode)
                ));
            } else {
                mTimeTextView.setText(R.string.label_dialog_visgps_warning_body);
            }
        } else {
            mTimeTextView.setText(String.format("%s%s",
                    requireContext().getString(R.string.label_dialog_visgps_warning_body),
                    requireContext().getString(R.string.label_dialog_visgps_warning_body_is_ignoring_battery_optimizations)
            ));
        }

        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.VISIBLE);
        }
        if (mNeutralBtn != null) {
            mNeutralBtn.setVisibility(mAllowRescan ? View.VISIBLE : View.GONE);
        }
        stopTimer();
        mTimeElapsed = 0;
        // Once time is up the user may close the dialog by back press or an outside touch, which
        // reaches onCancel.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // When finishing with the end enforce preference at 2, OK reports success despite the
        // timeout, replacing the builder's handler.
        if (mIsFinish && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 2) {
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
        if (mOnFinishCallback != null) {
            mOnFinishCallback.onFinish(mSuccessful);
        }
    }

    private void coordinatesUpdate() {
        // The previous flag ensures the visit finish time is saved only on the first completed
        // finish scan.
        boolean wasScanFinished = mIsScanFinished;
        mIsScanFinished = true;
        stopTimer();
        mTimeElapsed = 0;
        // Success is judged against stored coordinates, and the rescan button is offered only on
        // failure.
        mSuccessful = isScanSuccessful();
        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.VISIBLE);
        }
        if (mNeutralBtn != null) {
            mNeutralBtn.setVisibility(mSuccessful ? View.GONE : View.VISIBLE);
        }
        if (mIsFinish && !wasScanFinished) {
            DbBizVisit.saveVisitFinishTime(mOlCardId);
        }
        showCoordinatesInfo();
    }

    /**
     * Reads the stored coordinates for the current case; a zero in either field counts as missing.
     */
    private boolean hasCoordinates() {
        OutletMenuGpsDao.LastVisitInfo info = OutletMenuGpsDao.get().getOutletInfo(mOutletId, mIsFinish);
        return (info.mLatitude != 0) && (info.mLongitude != 0);
    }

    /**
     * Passes when there is no limit, when the distance is within it, or when no coordinates of the
     * current kind are stored; e.g. limit 100, distance 250 and stored start coordinates make a
     * start scan fail.
     */
    private boolean isScanSuccessful() {
        int maxInaccuracy = getMaxInaccuracy();
        int distance = DataProxy.getDistance(mOlCardId, mOutletId, mIsFinish);
        return (maxInaccuracy <= 0) || (distance <= maxInaccuracy) || ((!OutletCardGPSDBUnit.hasFinishCoordinates(mOlCardId) || !mIsFinish) &&
                (!OutletCardGPSDBUnit.hasStartCoordinates(mOlCardId) || mIsFinish));
    }

    /**
     * A positive preference overrides the outlet's own limit; otherwise the outlet value is used.
     */
    private int getMaxInaccuracy() {
        int prefValue = Preferences.getObj().I_OUTLET_REMOTENESS.get();
        return prefValue > 0 ? prefValue : DataProxy.getOutletMaxInaccuracy(mOutletId);
    }

    /**
     * Shows the stored coordinates, the limit ("-" for 0) and the distance, in green on success
     * and red otherwise, with the bar full.
     */
    private void showCoordinatesInfo() {
        int maxInaccuracy = getMaxInaccuracy();
        int distance = DataProxy.getDistance(mOlCardId, mOutletId, mIsFinish);

        OutletMenuGpsDao.LastVisitInfo info
                = OutletMenuGpsDao.get().getOutletInfo(mOutletId, mIsFinish);
        mLatitudeTextView.setText(FormatterUtility.initCoordinates(
                (float) info.mLatitude));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates(
                (float) info.mLongitude));
        mTargetTextView.setText(maxInaccuracy == 0 ? "-" : String.valueOf(maxInaccuracy));
        mDistanceTextView.setText(String.valueOf(distance));
        mDistanceTextView.setTextColor(mSuccessful ? Color.GREEN : Color.RED);
        mTitleTextView.setText(R.string.label_dialog_olgps_finished_title);
        mCoordInfoLayout.setVisibility(View.VISIBLE);
        mTimeTextView.setVisibility(View.GONE);
        mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
    }

    /**
     * Starts only with an attached activity and an existing timer; clearing mIsTimeElapsed tells a
     * restored dialog that the timer, not a timeout, was last active.
     */
    public void startTimer() {
        if (getActivity() != null) {
            if (mTimer != null) {
                mIsTimeElapsed = false;
                mTimer.start();
            }
        }
    }

    @Override
    public void onMockDisabled() {
        //do nothing
    }

    /**
     * Called from the mock-location flow; closes this fragment too.
     */
    @Override
    public void onDismiss() {
        this.dismiss();
    }

    /**
     * Must be set before onCreateDialog, which reads it to decide whether the cancel button is
     * added.
     */
    public void setAllowCancelProcess(boolean allowCancel) {
        mAllowCancel = allowCancel;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        mOnFinishCallback = callback;
    }

    /**
     * Read by startScan and passed to requestLocation, so it must be set before a scan starts.
     */
    public void setOverwriteNotSyncedCoordinates(boolean overwriteNotSyncedCoordinates) {
        mOverwriteNotSyncedCoordinates = overwriteNotSyncedCoordinates;
    }
}
