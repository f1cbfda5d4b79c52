/*
 * Runs an outlet visit screen. A toolbar spinner filters the activity list shown by
 * TargetFragment, each chosen activity opens through BizActivity for a result, and the menu offers
 * saving, draft saving, photos, reports, comments and scanned codes. Saving is a chain of steps:
 * optional warning dialogs, then SavePreparationTask for rule checking and bookkeeping in the
 * background, then end-visit coordinate handling (outlet coordinate dialog, VisCoordDialog or
 * mock-location check), then an optional finish-orders prompt, and finally SaveTask, which saves
 * through BizController and returns RESULT_OK. Cancelling goes through CancelTask instead. Flags
 * such as mIsSaving, mCheckingResult, mSaveAsDraft and mGotGpsFinish are written by tasks and
 * callbacks, kept across recreation by onSaveInstanceState, and restored dialogs get their
 * callbacks reattached.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.image_recognition.trax.ConnectionReceiver;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.SWE.rpc_visit_upload.DbVisitUpload;
import com.solroren.sw.SWE.rpc_visit_upload.VisitUploadHelper;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.time_keeper.TimeSneakVisit;
import com.solroren.sw.SWE.visit.OnNavigationDrawerListener;
import com.solroren.sw.SWE.visit.SavingOutletCodeToFile;
import com.solroren.sw.SWE.visit.StartContentListener;
import com.solroren.sw.SWE.visit.avtivity_state.ActivityStateUtils;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRule;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizController;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.navigation.biz.DeleteScannedCodesConfirmationDialog;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerUtil;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerViewModel;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderFinishingHelper;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.utils.SimpleVisitAsDraft;
import com.solroren.sw.SWE.visit.utils.VisitUtils;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.lock_orientation.LockOrientationHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.general.alt_classification.AltClassificationActivity;
import com.solroren.sw.general.alt_classification.AltClassificationBizFragment;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;
import com.solroren.sw.general.outlets.OutletInfoActivity;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.camera.ActivityOpenCameraHelper;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.PsCalcHelper;
import com.solroren.sw.module.login.Foreground;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.synchronization.queue_sync.sync.CountersHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class TargetActivity extends ToolbarActivity implements
        OnDismissClickListener,
        TargetFragment.OnActivitySelectedListener,
        TargetFragment.OnTargetUpdateListener,
        StartContentListener,
        OnNavigationDrawerListener, MockLocationDialog.OnDismissMockLocation {

    private static final String TAG = "TargetActivity: ";

    /**
     * Fragment and dialog tags let onCreateActivity and restoreGPSCallbacks find the instances the
     * FragmentManager recreated, so their callbacks can be reattached instead of adding duplicate
     * fragments.
     */
    public static final String FRG_TAG_TARGET = "FRG_TAG_TARGET";
    public static final String DIALOG_TAG_REMOTENESS = "DIALOG_TAG_REMOTENESS";
    public static final String EXTRAS_SAVED_VISIT_ID_RESULT = "EXTRAS_SAVED_VISIT_ID_RESULT";
    private static final String ACTIVITY_COUNT_NAME = "activity_count";
    private static final String DIALOG_TAG_GPS_PROGRESS = "DIALOG_TAG_GPS_PROGRESS";
    private static final String BUNDLE_FILE_SAVE_HELPER = "TargetActivity.BUNDLE_FILE_SAVE_HELPER";

    private static final Logger LOG = Logger.getLogger(TargetActivity.class);
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreateActivity; the KEY_SAVING
     * value decides whether the controller is set up again or only the saving dialog is shown.
     */
    private static final String KEY_SHOW_INCOMPLETE = "KEY_SHOW_INCOMPLETE";
    private static final String KEY_VIEW_MODE = "KEY_VIEW_MODE";
    private static final String KEY_CHECK_RULE_FINISH = "KEY_CHECK_RULE_FINISH";
    private static final String KEY_SAVING = "KEY_SAVING";
    private static final String KEY_GOT_GPS_FINISH = "KEY_GOT_GPS_FINISH";
    private static final String KEY_OL_CARD_ID = "KEY_OL_CARD_ID";

    /**
     * Item id of the save submenu, looked up again right after creation so it can be forced to
     * always show in the toolbar.
     */
    private static final int SAVE_SUBMENU_KEY = 42;
    private static final String SAVE_ONLY_NAME = "save_only";
    private static final String SAVE_AND_SEND_NAME = "save_and_send";
    public static final int VISIT_ACTIVITY_REQUEST = 55;
    /**
     * These are indexes into sMenuItemOrdersForMars or sMenuItemOrdersForNotMars, not menu orders
     * themselves: MENU_ITEM_ORDER_PHOTO_IMAGE (3) yields order 4 with B_MARS_MODE on and order 2
     * with it off.
     */
    private static final int MENU_ITEM_ORDER_SAVE = 0;
    private static final int MENU_ITEM_ORDER_ALT_CLASSIFICATION = 2;
    private static final int MENU_ITEM_ORDER_PHOTO_IMAGE = 3;
    private static final int MENU_ITEM_ORDER_PRINT = 4;
    private static final int MENU_ITEM_ORDER_REPORT = 5;
    private static final int MENU_ITEM_ORDER_COMMENT = 6;
    private static final int MENU_ITEM_ORDER_VISIT_SEND = 7;

    /**
     * Set by the print menu item so the next rule check passes true to doCheckRule and, on an OK
     * result, opens OutletInfoActivity; checkRuleTaskFinish clears it after that launch.
     */
    private boolean isStartOutletInfoFromVisit;

    /**
     * Stays -1 until onCreateActivity takes the id from the active visit or from the saved bundle;
     * SavePreparationTask overwrites it with the id it was started with.
     */
    private long mOlCardId = -1;
    /**
     * Both arrays give each MENU_ITEM_ORDER_* index a position, so the two modes list the same
     * items in a different sequence; for example the save item (index 0) gets order 1 in one mode
     * and 3 in the other, and the visit-send item (index 7) gets order 0 in both.
     */
    private static final int[] sMenuItemOrdersForMars = new int[]{1, 2, 3, 4, 5, 6, 7, 0};
    private static final int[] sMenuItemOrdersForNotMars = new int[]{3, 1, 4, 2, 6, 5, 7, 0};

    private TargetFragment mFragment;
    private BizModel mBizModel;
    private BizController mController;
    private ViewModeAdapter mViewModeAdapter;
    private int mSelectedViewMode;
    private CheckRuleTask mCheckRuleTask;
    /**
     * Rule-check result computed in SavePreparationTask on a background thread and read later on
     * the UI thread by onPostExecuteWithPs.
     */
    private int mCheckingResult;
    /**
     * True means no rule check is running. It starts true so the first onPostResume launches a
     * check, and onPause resets it to true so every resume checks again.
     */
    private boolean mCheckRuleFinish = true;
    /**
     * Becomes true through VisCoordDialog's finish callback, the mock-location callback or
     * enforceGPS; once true, enforceGPS no longer opens the coordinate dialog.
     */
    private boolean mGotGpsFinish;
    /**
     * Written by background tasks and read on the UI thread, hence volatile. When it is true after
     * recreation, onCreateActivity skips controller setup and only shows the saving dialog again.
     */
    private volatile boolean mIsSaving = false;
    /**
     * One field holds whichever progress dialog is current (checking, saving or cancelling), so a
     * single dismissSavingProgressDialog call closes any of them.
     */
    private VisitProgressDialog mProgressDialog;
    /**
     * Static and replaced in every onCreateActivity; SavePreparationTask posts a failed check
     * result through it so showCheckRuleMessage runs on the main looper.
     */
    private static Handler mHandler;
    private Spinner mViewModeSpinner;
    /**
     * When true, the path that started the save takes care of leaving the screen, and
     * SaveTask.onPostExecute skips its own finish().
     */
    private boolean exitByVisCoordDialog = false;
    private TimeSneakVisit mTimeSneak;
    /**
     * mSaveAsDraft and mForceSave are filled by SavePreparationTask from its fourth and third
     * parameters, and read later by onPostExecuteWithPs, saveVisit and SaveTask.
     */
    private boolean mSaveAsDraft;
    private boolean mForceSave;
    private int mPhotosLimit;
    private int mEntityTypeId;
    private int mVisitMode;
    /**
     * Built when the photo menu item opens the camera, kept across recreation in the bundle, and
     * handed to the photo comment screen when the picked image result arrives.
     */
    private ContentFragment.ContentFileSaveHelper mFileSaveHelper;
    private ScanCodesController mScanCodesController;
    private static final String SAVE_TASK_NAME = "save_task";
    private static final String SAVE_PREPARATION_TASK_NAME = "save_preparation_task";
    public static final String FM_FRG_COORDS_TAG = "FM_FRG_COORDS_TAG";
    /**
     * The step-count fields are only set up when USE_STEP_COUNT_ON_VISIT is on; every later use is
     * guarded by mUseStepCountVisit, and mHasSensorStepCounter picks between the sensor listener
     * and StepCountService.
     */
    private boolean mUseStepCountVisit = false;
    private boolean mHasSensorStepCounter = false;
    private SharedPreferences mStepPreferences;
    private StepCountOnVisit mStepCountOnVisit;
    private boolean mIsSavedInstanceState = false;
    /**
     * Started at the end of onCreateActivity when VisitUploadHelper supplies one, and cancelled in
     * onDestroy.
     */
    private CountDownTimer mVisitUploadTimer;

    private static final int MY_PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION = 765;
    /**
     * Registered in onStart and unregistered in onStop, so it only listens for connectivity
     * changes while the screen is visible.
     */
    private ConnectionReceiver mConnectionReceiver = new ConnectionReceiver();

    /**
     * Exit handler of VisCoordDialog and of the remoteness message. If coordinates were not
     * obtained and ENFORCE_END_VISIT_COORDINATES is 1, only the progress dialog closes and the
     * visit stays open. In every other case the visit is saved and the screen finishes at once,
     * while SaveTask continues in the background.
     */
    private VisCoordDialog.OnExitCallback mOnExitCallback = finished -> {
        if (!finished) {
            if (UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1)
                dismissSavingProgressDialog();
            else {
                exitByVisCoordDialog = true;
                saveVisit();
                finish();
            }
        } else {
            exitByVisCoordDialog = true;
            saveVisit();
            finish();
        }


    };
    /**
     * Records whether the coordinate dialog obtained a position, so a later enforceGPS call does
     * not open the dialog again.
     */
    private VisCoordDialog.OnFinishCallback mOnFinishCallback = new VisCoordDialog.OnFinishCallback() {
        @Override
        public void onFinish(boolean gotGps) {
            mGotGpsFinish = gotGps;
        }
    };

    /**
     * One-shot mock-location result for the end of the visit: it unregisters itself first. If mock
     * locations are on and ENFORCE_END_VISIT_COORDINATES is not 1, saving stops and the mock
     * warning is shown. Otherwise the coordinates count as done and the save proceeds without
     * SaveTask finishing the screen.
     */
    private final GeofenceHelper.MockLocationCallback mEndVisitMockLocationUpdate = (whomNotify, enabled) -> {
        CoordinatesService.apply(coordinatesService -> {
            coordinatesService.unregisterMockLocationCallback(this.mEndVisitMockLocationUpdate);
        });
        if (enabled && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 1) {
            dismissSavingProgressDialog();
            MockLocationDialog.showMockLocationDialog(this, false);
        } else {
            mGotGpsFinish = true;
            exitByVisCoordDialog = true;
            saveVisit();
        }
    };

    /**
     * Identifies this screen as the visit activity to the toolbar base class and to the scan-code
     * controller calls below.
     */
    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Visit.getName();
    }

    @Override
    protected void initNavigationPanel(FrameLayout infoContainer) {
        super.initNavigationPanel(infoContainer);

        // The drawer is told whether the visit is a quick order; with no active visit the flag is
        // false.
        DrawerUtil.setDrawer(infoContainer, this, mDrawerLayout, getBizModel().getVisit() != null && getBizModel().getVisit().isQuickOrder());
    }

    /**
     * Sets up the toolbar spinner, restores or initialises state, builds the BizController for the
     * outlet, attaches the retained TargetFragment, prepares scanned-code or content working sets,
     * and switches time keeping to this visit. Its order matters: mIsSaving must be known before
     * the controller is initialised and before the saving dialog is shown.
     */
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        com.solroren.sw.corelib.logging.Logger.log(Event.VisitFormActivities, Activity.Create);
        // Every later visit lookup in this class reads this model, so an active BizModel with a
        // visit is a precondition.
        mBizModel = BizModel.getActive();
        mUseStepCountVisit = UserPrefs.getObj().USE_STEP_COUNT_ON_VISIT.get();
        if (mUseStepCountVisit) {
            mStepPreferences = getSharedPreferences("StepCountPreferences", Context.MODE_PRIVATE);
            mStepCountOnVisit = new StepCountOnVisit(this);
            mHasSensorStepCounter = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        }
        boolean showIncomplete = false;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view = LayoutInflater.from(this).inflate(R.layout.target_ab_title, null);
        final TextView tv = (TextView) view.findViewById(R.id.target_ab_label);
        mViewModeSpinner = (Spinner) view.findViewById(R.id.target_ab_spinner);
        mViewModeAdapter = new ViewModeAdapter(this);
        // Restoring after recreation: the dismiss dialog and the GPS dialogs were rebuilt by the
        // FragmentManager without their listeners, so those listeners are reattached here.
        if (savedInstanceState != null) {
            mIsSavedInstanceState = true;
            mSelectedViewMode = savedInstanceState.getInt(KEY_VIEW_MODE);
            mIsSaving = savedInstanceState.getBoolean(KEY_SAVING);
            showIncomplete = savedInstanceState.getBoolean(KEY_SHOW_INCOMPLETE);
            mOlCardId = savedInstanceState.getLong(KEY_OL_CARD_ID);
            mFileSaveHelper = savedInstanceState.getParcelable(BUNDLE_FILE_SAVE_HELPER);
            final DismissVisitDialog dialog = (DismissVisitDialog) getSupportFragmentManager().findFragmentByTag("dismiss_visit_dialog");
            if (dialog != null) {
                dialog.setDismissClickListener(this);
            }
            mGotGpsFinish = savedInstanceState.getBoolean(KEY_GOT_GPS_FINISH);
            restoreGPSCallbacks();
        } else {
            mIsSavedInstanceState = false;
            // On a fresh start the visit's card id is used and the spinner opens on the
            // "available" position.
            mOlCardId = mBizModel.getVisit().getOlCardId();
            mSelectedViewMode = 1;// available
            ViewModelFactory factory = new ViewModelFactory();
            DrawerViewModel drawerViewModel = new ViewModelProvider(this, factory).get(DrawerViewModel.class);
            // The drawer timer continues from the stored begin time. For example, a visit that
            // began 90 seconds ago starts the counter at 90; a begin time in the future clamps to
            // 0, and a non-positive begin date skips the counter.
            double beginDate = DbBizVisit.getVisitBeginDateIfNotEdit(mOlCardId);
            if (beginDate > 0) {
                long timeInSeconds = (System.currentTimeMillis() - JulianDay.julianDayToDate(beginDate).getTime()) / 1000;
                drawerViewModel.startVisitDurationCounter(Math.max(timeInSeconds, 0));
            }
        }

        // Position 2 only exists in the adapter while incomplete activities are shown, so the flag
        // is forced on before the saved selection is applied.
        if (mSelectedViewMode == 2) {// incomplete
            showIncomplete = true;
        }
        mViewModeAdapter.showIncomplete(showIncomplete);
        mViewModeSpinner.setAdapter(mViewModeAdapter);
        mViewModeSpinner.setSelection(mSelectedViewMode);
        // The label shows the chosen mode, and onViewModeChange is only forwarded for a real
        // change; setSelection during setup re-selecting the same position does not refilter the
        // fragment.
        mViewModeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                tv.setText((Integer) parent.getAdapter().getItem(position));
                if (mSelectedViewMode != position) {
                    onViewModeChange(position);
                }
                mSelectedViewMode = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Tapping the title label opens the spinner drop-down, since the label stands in for the
        // spinner's own view.
        tv.setOnClickListener(v -> mViewModeSpinner.performClick());
        tv.setText((Integer) mViewModeAdapter.getItem(mSelectedViewMode));
        mActivityToolbar.addView(view);

        Bundle bundle = getIntent().getExtras();
        long outletId = bundle.getLong("KEY_OUTLET_ID");
        int visitMode = bundle.getInt("KEY_VISIT_MODE");
        String editActivity = bundle.getString("KEY_EDIT_ACTIVITY");
        mVisitMode = visitMode;

        // With visit mode 3 the edit activity comes from the stored S_EDIT_ACTIVITY preference
        // instead of the intent extras.
        if (visitMode == 3) {
            editActivity = Preferences.getObj().S_EDIT_ACTIVITY.get();
        }

        // The controller is built with or without an edit activity, and the choice is stored in
        // S_EDIT_ACTIVITY so a later start in mode 3 can read it back; while a save is in progress
        // the preference is left unchanged.
        if (TextUtils.isEmpty(editActivity)) {
            mController = new BizController(outletId, mBizModel.getVisit().getCustId());
            if (!mIsSaving) {
                Preferences.getObj().S_EDIT_ACTIVITY.set("");
            }
        } else {
            mController = new BizController(editActivity, outletId, mBizModel.getVisit().getCustId());
            if (!mIsSaving) {
                Preferences.getObj().S_EDIT_ACTIVITY.set(editActivity);
            }
        }

        // The controller is only initialised and restored when no save is running; during a save
        // the saving dialog is shown again instead, and onSaveInstanceState likewise skips the
        // controller.
        if (!mIsSaving) {
            mController.init(visitMode == 1, mOlCardId, outletId);

            if (savedInstanceState != null) {
                mCheckRuleFinish = savedInstanceState.getBoolean(KEY_CHECK_RULE_FINISH);
                mController.onRestoreState(savedInstanceState);
            } else {
                if (!TextUtils.isEmpty(editActivity)) {
                    // On a fresh start with an edit activity, the first activity in the
                    // controller's list opens immediately.
                    onActivitySelected(mController.getActivityList().get(0));
                }
            }
        } else {
            showSavingProgressDialog();
        }

        // The fragment is reused if the FragmentManager kept it, and it is retained across
        // configuration changes so its state survives rotation.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRG_TAG_TARGET);
        if (fragment == null) {
            mFragment = new TargetFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_frame_layout, mFragment, FRG_TAG_TARGET).commit();
        } else {
            mFragment = (TargetFragment) fragment;
        }
        mFragment.setRetainInstance(true);

        // Each message's what value is a BizController check result, shown by showCheckRuleMessage
        // on the main thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                showCheckRuleMessage(inputMessage.what);
            }
        };

        // A restored, edited or mode-2/3 visit reloads its scanned codes for the card, while a
        // fresh visit in any other mode starts a new content working set.
        if (!mIsSaving) {
            if (visitMode == 3 || visitMode == 2 || savedInstanceState != null) {
                DbScannedCodes.initEditVisitScanCodes(mOlCardId);
            } else {
                DbContentFiles.initWorkingSet(false);
            }
        }

        // The time keeper is switched to visit tracking for this card only when it is not already
        // tracking a visit and a visit exists; the cast below relies on that type.
        if (!(TimeKeeperConfig.getInstance().getSneak() instanceof TimeSneakVisit) &&
                mBizModel.getVisit() != null)
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_VISIT, mOlCardId);
        mTimeSneak = (TimeSneakVisit) TimeKeeperConfig.getInstance().getSneak();

        mPhotosLimit = 0;
        mEntityTypeId = ContentTypes.Empty.getValue();

        // with external image recognition the stored questionnaire is reopened right away
        if (!mIsSaving
                && savedInstanceState == null
                && visitMode == 3
                && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            final String questionnaireId = Preferences.getObj().S_CURRENT_QUESTIONNAIRE_ID.get();
            if (!TextUtils.isEmpty(questionnaireId)) {
                int targetId = DbQRInfo.getDocumentDestination(questionnaireId);
                BizNavigator.ActivityModel questionnaire = mController.getQuestionnaireActivityModel();
                BizNavigator.ActivityModel dailyReport = mController.getDailyReportModel();
                if (dailyReport != null && (targetId == 2 || targetId == 3)) {
                    onActivitySelected(dailyReport, questionnaireId);
                } else if (questionnaire != null) {
                    onActivitySelected(questionnaire, questionnaireId);
                }
            }
        }
        // Orientation locks requested by the tasks are stacked, so nested lockOrientation(true)
        // and lockOrientation(false) calls pair up.
        mLockOrientationHelper.setChangeOrientationStrategy(LockOrientationHelper.ChangeStrategy.withStack());
        // A scan-code controller only exists when SCAN_CODES_VODAFONE is non-zero; every use of
        // mScanCodesController below sits behind the same check.
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            mScanCodesController = new ScanCodesController();
        }
        mVisitUploadTimer = VisitUploadHelper.getVisitUploadTimer();
        if (mVisitUploadTimer != null) {
            mVisitUploadTimer.start();
        }
    }

    /**
     * On API levels above P the sensor needs the runtime ACTIVITY_RECOGNITION permission: it is
     * requested if missing, and the listener only starts when the permission is already granted,
     * so after a first grant it starts on a later resume. Older devices with the sensor start the
     * listener directly, and devices without it fall back to the step count service.
     */
    private void startStepCountListenerOnVisit(boolean hasSaveInstance) {
        boolean isAndroid10 = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
        if(mHasSensorStepCounter && isAndroid10) {
            checkActivityRecognitionPermission();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                mStepCountOnVisit.startStepCountListener(hasSaveInstance);
            }
        }else if(mHasSensorStepCounter){
            mStepCountOnVisit.startStepCountListener(hasSaveInstance);
        }else {
            mStepCountOnVisit.startStepCountService(hasSaveInstance);
        }
    }

    private void checkActivityRecognitionPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, MY_PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION);
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.target_activity_title;
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.solroren.sw.corelib.logging.Logger.log(Event.VisitFormActivities, Activity.Open);
        registerConnectionReceiver();
    }

    @Override
    protected void onResume() {
        // Called on every resume, so step counting is restarted each time with the restored-state
        // flag from onCreateActivity.
        super.onResume();
        if (mUseStepCountVisit) {
            startStepCountListenerOnVisit(mIsSavedInstanceState);
        }

        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            setDeleteCodesMenuButtonAvailability();

            // After recreation the delete-codes dialog survives but its callback does not; the
            // callback is registered again on the ViewModel, which outlives the configuration
            // change.
            boolean isDialogShown = getSupportFragmentManager().findFragmentByTag("DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG") != null;
            if (isDialogShown) {
                new ViewModelProvider(this).get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class).onDeleteAction(this, codes -> {
                    mScanCodesController.deleteScannedCode(codes, -1, null);
                    invalidateOptionsMenu();
                });
            }
        }
    }

    /**
     * If a VisCoordDialog is showing, both GPS callbacks are reattached; otherwise a remoteness
     * MessageDialog, if present, gets an OK handler that behaves like an exit without coordinates.
     */
    private void restoreGPSCallbacks() {
        VisCoordDialog vd = (VisCoordDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
        if (vd != null) {
            vd.setOnFinishCallback(mOnFinishCallback);
            vd.setOnExitCallback(mOnExitCallback);
        } else {
            MessageDialog md = (MessageDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_REMOTENESS);

            if (md != null) {
                md.setOnOkListener((dialog, which) -> {
                    mOnExitCallback.onExit(false);
                });
            }
        }

    }

    /**
     * Builds the visit menu only when a visit exists. Item positions come from the order array
     * picked by B_MARS_MODE, indexed by the MENU_ITEM_ORDER_* constants.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mBizModel.getVisit() != null) {
            boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
            int[] itemOrders    = isMarsMode ? sMenuItemOrdersForMars : sMenuItemOrdersForNotMars;
            boolean simpleVisitAsDraft = new SimpleVisitAsDraft().saveAsDraftEnabled();

            int showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;

            int saveVisitResId = isMarsMode ? R.drawable.visit_save_selector_mars : R.drawable.visit_save_selector;
            // With draft saving enabled, save becomes a submenu holding both the normal save and
            // the draft save.
            if (simpleVisitAsDraft) {
                SubMenu subMenu = menu.addSubMenu(0, SAVE_SUBMENU_KEY, itemOrders[MENU_ITEM_ORDER_SAVE], R.string.target_activity_menu_save_visit).setIcon(saveVisitResId);
                subMenu.add(0, R.id.ab_action_bar_save, 0, R.string.target_activity_menu_save_visit);
                // Draft saving is disabled while the card has an unsaved recognition session or
                // photo-report session; onPostResume refreshes this state.
                subMenu.add(0, R.id.ab_action_bar_save_as_draft, 0, R.string.target_activity_menu_save_visit_as_draft).setEnabled(
                        !DbTraxHelper.hasUnsavedTraxSession(mOlCardId) && !DbPhotoReportContentHelper.hasPhotoReportSessions(mOlCardId));
                MenuItemCompat.setShowAsAction(menu.findItem(SAVE_SUBMENU_KEY), MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(0, R.id.ab_action_bar_save, itemOrders[MENU_ITEM_ORDER_SAVE], R.string.target_activity_menu_save_visit)
                        .setIcon(saveVisitResId)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // The alternative classification entry needs both the user setting and classification
            // data for this outlet.
            if (UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get() && DbAltClassification.hasAltClassificationData(mBizModel.getVisit().getOutletId())) {
                menu.add(0, R.id.visit_action_bar_alt_classification, itemOrders[MENU_ITEM_ORDER_ALT_CLASSIFICATION], R.string.label_alt_classification_title)
                        .setIcon(0)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }

            // Quick-order visits get no photo or print entries. The photo item only appears in the
            // toolbar when the separate-photo setting is on and B_MARS_MODE is off; otherwise it
            // stays in the overflow menu.
            if (!getBizModel().getVisit().isQuickOrder()) {
                int photoImageSA = UserProfilesScreenDetails.getObj().SHOW_VISIT_PHOTO_INSEPARATELY.get() && !isMarsMode
                        ? showAsAction
                        : 0;

                menu.add(0, R.id.visit_action_bar_photo_image, itemOrders[MENU_ITEM_ORDER_PHOTO_IMAGE], R.string.label_visit_photo)
                        .setIcon(R.drawable.icon_camera_add_image)
                        .setShowAsAction(photoImageSA);

                menu.add(0, R.id.ab_info_print, itemOrders[MENU_ITEM_ORDER_PRINT], R.string.label_info_print).setShowAsAction(0);
            }

            addScanCodesMenuItems(menu);

            menu.add(0, R.id.visit_action_bar_report, itemOrders[MENU_ITEM_ORDER_REPORT], R.string.label_reports).setShowAsAction(0);
            menu.add(0, R.id.ab_activity_comment, itemOrders[MENU_ITEM_ORDER_COMMENT], R.string.label_comment_title).setShowAsAction(0);
            // The send-data item only exists when editing saved visits is denied.
            if (UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
                menu.add(0, R.id.ab_visit_send, itemOrders[MENU_ITEM_ORDER_VISIT_SEND], R.string.target_activity_vs_refresh_data)
                        .setIcon(R.drawable.icon_visit_send)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Every case except the default returns true, and any intent built by a case is started after
     * the switch.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent = null;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPress();
                break;
            case R.id.ab_action_bar_save:
                // Each warning method shows its dialog and returns true when it does, stopping the
                // save here; the dialogs continue the chain themselves.
                if (!draftQuestionnaireWarning() && !finalSaveWarning()) {
                    performSaveVisit(false, false);
                }
                break;
            case R.id.ab_action_bar_save_as_draft:
                // Draft saving skips both warnings and passes forceSave, which also bypasses the
                // GPS-disabled block in performSaveVisit.
                performSaveVisit(true, true);
                break;
            case R.id.ab_activity_comment:
                intent = new Intent(this, CommentActivity.class);
                break;
            case R.id.visit_action_bar_report:
                intent = new Intent(this, ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Visit.getValue());
                // Report parameters carry the outlet and route of the current visit; see
                // initDataForReportActivity for the keys.
                HashMapParcelable hmp = initDataForReportActivity(getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getRouteId());
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_Visit.getActValue());
                intent.putExtra("ReportActivity.REPORT_VALUES", hmp);
                break;
            case R.id.ab_visit_send:
                VisitUploadHelper.createNuploadVisitData();
                Toast.makeText(this, R.string.target_activity_vs_data_prepared, Toast.LENGTH_LONG).show();
                break;
            case R.id.visit_action_bar_alt_classification:
                intent = new Intent(TargetActivity.this, AltClassificationActivity.class);
                intent.putExtra("BVisitActivity.FRAGMENT_ACTIVITY_NAME", AltClassificationBizFragment.class.getName());
                intent.putExtra("KEY_OUTLET_ID", mBizModel.getVisit().getOutletId());
                intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
                break;
            case R.id.ab_info_print:
                // Printing does not open a screen directly: the flag makes the next rule check
                // open OutletInfoActivity once the result is OK.
                isStartOutletInfoFromVisit = true;
                runCheckRule();
                break;
            case R.id.visit_action_bar_photo_image:
                // The helper is stored in a field because the picked image comes back later
                // through onActivityResult, possibly after recreation.
                String quickSaveFileTag = String.valueOf(getBizModel().getVisit().getOlCardId());
                long todayPhotoId = DbContent.WITHOUT_OL_ID;
                mFileSaveHelper = new ContentFragment.ContentFileSaveHelper(mEntityTypeId, quickSaveFileTag, todayPhotoId, 0);
                ActivityOpenCameraHelper cameraHelper = new ActivityOpenCameraHelper(TargetActivity.this, mFileSaveHelper, mPhotosLimit, mEntityTypeId);
                cameraHelper.startCameraWithPermission();
                break;
            case R.id.ab_scan_codes:
                // A true result from startScanning is reported as a scanner that is not connected.
                if (mScanCodesController.startScanning(this, getCurrentActivityId(), -1, null)) {
                    Toast.makeText(this, R.string.biz_activities_external_scanner_is_not_connected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ab_delete_scanned_codes:
                final DeleteScannedCodesConfirmationDialog codesConfirmationDialog =
                        DeleteScannedCodesConfirmationDialog.getInstance(getCurrentActivityId());
                // The delete callback is registered on the ViewModel before the dialog is shown,
                // so it still runs if the activity is recreated while the dialog is open; after
                // deleting, the menu item is disabled.
                new ViewModelProvider(this).get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class).onDeleteAction(this, codes -> {
                    mScanCodesController.deleteScannedCode(codes, -1, null);
                    item.setEnabled(false);
                });
                codesConfirmationDialog.show(getSupportFragmentManager(), "DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG");
                break;
            case R.id.visit_action_bar_save_and_send:
                throw new UnsupportedOperationException("Old SyncServer is not supported");
            case R.id.ab_activity_standard_view:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        if (intent != null) {
            startActivity(intent);
        }

        return true;
    }

    @Override
    protected void startCollectInfo(HashMap<String, String> message) {
        if (!mIsSaving) {
            message.put("VISIT_ID", String.valueOf(mOlCardId));
            message.put("OUTLET_ID", String.valueOf(mBizModel.getVisit().getOutletId()));
            message.put("VISIT_STATE", "VISIT_IN_PROGRESS");
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragment.onCheckRuleFinish(false);
        if (mCheckRuleFinish) {
            runCheckRule();
        }

        // The draft-save item is looked up again because the session checks can change while
        // another screen is open.
        MenuItem saveAsDraftItem = mActivityToolbar.getMenu().findItem(R.id.ab_action_bar_save_as_draft);
        if (saveAsDraftItem != null) {
            saveAsDraftItem.setEnabled(!DbTraxHelper.hasUnsavedTraxSession(mOlCardId) && !DbPhotoReportContentHelper.hasPhotoReportSessions(mOlCardId));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_GOT_GPS_FINISH, mGotGpsFinish);
        outState.putBoolean(KEY_CHECK_RULE_FINISH, mCheckRuleFinish);
        outState.putInt(KEY_VIEW_MODE, mViewModeSpinner.getSelectedItemPosition());
        outState.putBoolean(KEY_SAVING, mIsSaving);
        outState.putBoolean(KEY_SHOW_INCOMPLETE, ((ViewModeAdapter) mViewModeSpinner.getAdapter()).shouldShowIncomplete());
        outState.putLong(KEY_OL_CARD_ID, mOlCardId);
        outState.putParcelable(BUNDLE_FILE_SAVE_HELPER, mFileSaveHelper);
        // Controller state is skipped while saving, since onCreateActivity does not initialise or
        // restore the controller in that case.
        if (!mIsSaving) {
            mController.onSaveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPress() {
        if (DbTraxHelper.hasUnsavedTraxSession(mOlCardId)) {
            MessageDialog.newInstance(R.string.label_daily_report_trax_session_exists).show(getSupportFragmentManager(), "trax_dialog");
        } else if (DbPhotoReportContentHelper.hasPhotoReportSessions(mOlCardId)) {
            MessageDialog.newInstance(R.string.label_photo_report_session_exists).show(getSupportFragmentManager(), "photo_report_dialog");
        } else if (DbVisitUpload.hasSentData(mOlCardId)) {
            MessageDialog.newInstance(R.string.label_visit_already_sent).show(getSupportFragmentManager(), "visit_already_sent_dialog");
        } else {
            DismissVisitDialog dismissVisitDialog = DismissVisitDialog.newInstance(mVisitMode);
            dismissVisitDialog.setDismissClickListener(this);
            dismissVisitDialog.show(getSupportFragmentManager(), "dismiss_visit_dialog");
            com.solroren.sw.corelib.logging.Logger.log(Event.VisitFormActivities, Activity.Back, "olCard_Id=" + mOlCardId);
        }

        return false;
    }

    @Override
    public void onActivitySelected(BizNavigator.ActivityModel model) {
        onActivitySelected(model, -1, null);
    }

    @Override
    public void onActivitySelected(BizNavigator.ActivityModel model, String questionnaireId) {
        onActivitySelected(model, -1, questionnaireId);
    }

    @Override
    public void onActivitySelected(BizNavigator.ActivityModel model, int ruleId, String questionnaireId) {
        Intent intent = BizActivity.getStartIntent(this, model.getModel().frgType, model.getActivityId());
        intent.putExtras(getIntent());
        intent.putExtra("ActivityCheckRule.CHECK_RULE_LIST", ActivityCheckRule.getRuleListBundle(model.getRuleList()));
        intent.putExtra("ActivityCheckRule.SELECTED_RULE", ruleId);
        intent.putExtra("KEY_ACTIVITY_FLAG", model.getModel().flag);
        String activityId = model.getActivityId();
        intent.putExtra("KEY_ACTIVITY_ID", activityId);
        // Recommended rules of the chosen activity are queued for checking before the screen
        // opens.
        DrawerUtil.addRecommendedRulesForCheck(model, false);

        // The debts screen needs extra flags and the outlet and customer ids to run inside the
        // visit.
        if (activityId.equals("act_Debts")) {
            intent.putExtra("BUNDLE_STARTED_AS_VISIT_ACTIVITY", true);
            intent.putExtra("BUNDLE_STARTED_FROM_VISIT", true);
            intent.putExtra("outlet_id_key", mBizModel.getVisit().getOutletId());
            intent.putExtra("cust_id_key", mBizModel.getVisit().getCustId());
        }

        if (!TextUtils.isEmpty(questionnaireId)) {
            intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        }
        // A base order number is only forwarded when the starting intent carried one; -1 is the
        // absent value.
        if (activityId.equals("act_Ordering")) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                long baseOrderNo = bundle.getLong("KEY_BASE_ORDER_NO", -1);
                if (baseOrderNo != -1) {
                    intent.putExtra("KEY_BASE_ORDER_NO", baseOrderNo);
                }
            }
        }
        com.solroren.sw.corelib.logging.Logger.log(Event.VisitFormActivities, Activity.Set, "name=" + activityId + "; olCard_Id=" + mOlCardId);
        // The VISIT_ACTIVITY_REQUEST result is what lets onActivityResult unlock the fragment's
        // activity list.
        startActivityForResult(intent, VISIT_ACTIVITY_REQUEST);
        saveVisitedAct(model, mVisitMode, mBizModel.getVisit().getOlCardId());
    }

    private void startOutletInfoActivity() {
        final Intent intent = new Intent(this, OutletInfoActivity.class);
        intent.putExtra("EXTRA_OUTLET_ID", mBizModel.getVisit().getOutletId());
        intent.putExtra("EXTRA_START_FROM_VISIT", true);
        startActivity(intent);
    }

    /**
     * Appends the activity id to the comma-separated S_VISITED_ACTIVITY preference, for example ""
     * becomes "act_A" and then "act_A,act_B"; duplicates are appended as well. Visit mode 2
     * records nothing, not even per visit.
     */
    public static void saveVisitedAct(BizNavigator.ActivityModel model, int visitMode, long olCardId) {
        if (visitMode == 2) return;

        String visited = Preferences.getObj().S_VISITED_ACTIVITY.get();
        visited = visited + (visited.length() == 0 ? model.getActivityId() : "," + model.getActivityId());
        Preferences.getObj().S_VISITED_ACTIVITY.set(visited);
        saveVisitedActForVisit(model, olCardId);

    }

    public static void saveVisitedActForVisit(BizNavigator.ActivityModel model, long olCardId) {
        // A null value starts as ",", so the first id gives ",act_A," and the second
        // ",act_A,act_B,". The surrounding commas make the contains check match whole ids only, so
        // repeated visits to one activity are stored once.
        String visitedForVisit = DbBizVisit.getVisitedActivities(olCardId);
        if (visitedForVisit == null) {
            visitedForVisit = ",";
        }
        // stored as ",id1,id2,"
        if (!visitedForVisit.contains("," + model.getActivityId() + ",")) {
            DbBizVisit.setVisitedActivities(olCardId, visitedForVisit.concat(model.getActivityId()).concat(","));
        }
    }

    /**
     * Adds the scan and delete-codes items with order 0. When SCAN_CODES_VODAFONE is 4 the scan
     * item is shown but disabled.
     */
    private void addScanCodesMenuItems(Menu menu) {
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            MenuItem itemScan = menu.add(0, R.id.ab_scan_codes, 0, mScanCodesController.getOptionNameResId());
            itemScan.setShowAsAction(0);
            MenuItem itemDeleted = menu.add(0, R.id.ab_delete_scanned_codes, 0, R.string.biz_activities_delete_all_scanned_codes);
            itemDeleted.setShowAsAction(0);
            if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 4) {
                itemScan.setEnabled(false);
            }
            setDeleteCodesMenuButtonAvailability();
        }
    }

    /**
     * Works on the toolbar's current menu, so it does nothing until the delete item has been
     * added.
     */
    private void setDeleteCodesMenuButtonAvailability() {
        Menu mainMenu = mActivityToolbar.getMenu();
        MenuItem deleteBtn = mainMenu.findItem(R.id.ab_delete_scanned_codes);
        if (deleteBtn != null) {
            deleteBtn.setEnabled(mScanCodesController.checkDeleteScanCodesAvailability(getCurrentActivityId(), -1, null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                LOG.debug("### RESULT ");
            }
        } else {
            if (resultCode == RESULT_OK) {
                if (requestCode == ContentFragment.REQ_CODE_PICK_IMAGE_SEQ_FILE) {
                    //put activityId
                    Bundle bundle = data.getExtras();
                    bundle.putString("KEY_ACTIVITY_ID", ETransportActivity.act_Visit.getName());
                    ContentUtils.startPhotoTypeCommentActivity(this, bundle);

                } else if (requestCode == ContentFragment.REQ_CODE_PICK_IMAGE_FILE) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ACTIVITY_ID", ETransportActivity.act_Visit.getName());
                    ContentUtils.startPhotoTypeCommentActivity(this, bundle, mFileSaveHelper);
                }
            }
        }

        // The fragment keeps the activity list locked after a selection until the started screen
        // returns.
        if (requestCode == VISIT_ACTIVITY_REQUEST) {
            mFragment.unlockActivity();
        }
        // Tracking restarts after every returning result, whatever the request code.
        startTrack();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        CoordinatesService.apply(coordinatesService -> {
            coordinatesService.unregisterMockLocationCallback(mEndVisitMockLocationUpdate);
        });
        dismissSavingProgressDialog();
        mCheckRuleFinish = true;
        if (mCheckRuleTask != null) {
            mCheckRuleTask.cancel(true);
        }
        super.onPause();
    }


    @Override
    protected void onStop() {
        unregisterReceiver(mConnectionReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mUseStepCountVisit) {
            if (mHasSensorStepCounter) {
                mStepCountOnVisit.stopStepCountListenerOnVisit();
            } else {
                stopService(new Intent(this, StepCountService.class));
            }
        }
        stopService(new Intent(this,BluetoothLEService.class));
        Preferences.getObj().L_IGNORED_RULES.get().clear();
        if (mVisitUploadTimer != null) {
            mVisitUploadTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void dismiss() {// cancel visit

        DrawerUtil.stopVisitDurationCounter(this);
        performCancelVisit();
    }

    public void setLastSelectedPosition(BizNavigator.ActivityModel model) {
        mFragment.setLastSelectedPosition(model);
    }

    /**
     * Marks a check as running, replaces any progress dialog with the checking dialog, and posts
     * the task to the toolbar so it starts on a later main-loop pass after the dialog has been
     * shown.
     */
    public void runCheckRule() {
        mCheckRuleFinish = false;

        dismissSavingProgressDialog();
        mProgressDialog = VisitProgressDialog.newInstance(R.string.label_tasks_checking);
        mProgressDialog.show(getSupportFragmentManager(), null);
        mActivityToolbar.post(() -> {
            mCheckRuleTask = (CheckRuleTask) new CheckRuleTask(mController).execute();
        });

    }

    public BizModel getBizModel() {
        return mBizModel;
    }

    public List<BizNavigator.ActivityModel> getActivityList() {
        return mController.getActivityList();
    }

    /**
     * Blocks saving with the GPS-disabled alert only when GPS is used, the provider is off, a
     * start timeout is set and work without GPS is denied, and the save is not forced. Otherwise
     * preparation runs in the background with the card id, the outlet id and the two flags encoded
     * as 1 or 0.
     */
    public void performSaveVisit(boolean isDraft, boolean forceSave) {
        if (UserPrefs.getObj().USE_GPS.get()
                && !CoordinatesUtils.isProviderEnabled()
                && UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() != 0
                && Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get() && !forceSave) {
            showGPSDisabledAlert();
        } else {
            new SavePreparationTask(mController).execute(mOlCardId
                    , mBizModel.getVisit().getOutletId()
                    , isDraft ? 1L : 0L
                    , !forceSave ? 0L : 1L);

            // The outlet code file is deleted as soon as preparation starts, before the save has
            // finished.
            SavingOutletCodeToFile.deleteFile();

        }
    }

    /**
     * Cancelling also stops GPS, deletes the outlet code file and stops step counting, while
     * CancelTask runs in the background.
     */
    private void performCancelVisit() {
        new CancelTask(mController).execute(mOlCardId);
        CoordinatesService.stopGPS();
        SavingOutletCodeToFile.deleteFile();
        if (mUseStepCountVisit) {
            if (mHasSensorStepCounter) {
                mStepCountOnVisit.stopStepCountListenerOnVisit();
            } else {
                stopService(new Intent(this, StepCountService.class));
            }
        }
    }

    private void showGPSDisabledAlert() {
        // While the application is paused a dialog cannot be shown, so a notification is posted
        // instead.
        if (Foreground.get(this).isApplicationInPause()) {
            CoordinatesUtils.showGPSDisabledNotification(this);
        } else {
            runOnUiThread(() -> new GPSDisabledAlert().show(getSupportFragmentManager(), null));
        }
    }

    private void showSavingProgressDialog() {
        dismissSavingProgressDialog();
        mProgressDialog = VisitProgressDialog.newInstance(R.string.target_activity_progress_title_save);
        mProgressDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Allowing state loss lets this run from onPause and from task callbacks that may arrive after
     * the state has been saved.
     */
    private void dismissSavingProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * On an OK result the incomplete mode is removed, so a spinner sitting on position 2 moves to
     * position 1 (available) before that position disappears. Any other result leaves the spinner
     * as it is.
     */
    private void checkRuleTaskFinish(int result) {
        if (result == BizController.OK) {
            mViewModeAdapter.showIncomplete(false);
            if (mSelectedViewMode == 2) {
                mViewModeSpinner.setSelection(1);
            }
            if (isStartOutletInfoFromVisit) {
                startOutletInfoActivity();
                isStartOutletInfoFromVisit = false;
            }
        }
        checkRuleFinish(false);
    }

    private void checkRuleFinish(boolean showSnackBar) {
        mFragment.onCheckRuleFinish(showSnackBar);
        mCheckRuleFinish = true;
    }

    /**
     * Shows the incomplete mode and selects it. Obligatory failures get a brand-coloured message,
     * recommended ones an amber message with a green action; any other result shows no snackbar
     * but still switches mode.
     */
    private void showCheckRuleMessage(int result) {
        dismissSavingProgressDialog();
        mViewModeAdapter.showIncomplete(true);
        mViewModeSpinner.setSelection(2);

        Snackbar snackBar;
        TextView snackBarTextView;
        if (result == BizController.OBLIGATORY_NOT_COMP) {
            snackBar = Snackbar.make(mActivityToolbar.getRootView(), R.string.target_activity_visit_save_check_rule_message, Snackbar.LENGTH_LONG);
            snackBarTextView = snackBar.getView().findViewById(R.id.snackbar_text);
            snackBarTextView.setTextColor(getResources().getColor(R.color._color_brand));
            snackBar.show();
        } else if (result == BizController.RECOMMENDED_NOT_COMP) {
            snackBar = Snackbar.make(mActivityToolbar.getRootView(), R.string.target_activity_visit_save_check_recommended_rule_message, Snackbar.LENGTH_LONG);
            snackBarTextView = snackBar.getView().findViewById(R.id.snackbar_text);
            snackBarTextView.setTextColor(getResources().getColor(R.color._color_amber));
            TextView snackBarActionTextView = snackBar.getView().findViewById(R.id.snackbar_action);
            snackBarActionTextView.setTextColor(getResources().getColor(R.color._color_green));
            snackBar.show();
        }
        checkRuleFinish(true);
    }

    private void onViewModeChange(int mode) {
        mFragment.onViewModeChange(mode);
    }


    private void registerConnectionReceiver() {
        registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * DbQResponses returns the activity id holding a draft questionnaire, or "not_found" when
     * there is none; a match shows the warning and returns true so the caller stops.
     */
    private boolean draftQuestionnaireWarning() {
        String draftActivityId = DbQResponses.hasDraftQuestionnaire(mOlCardId);
        boolean hasQuestionnaire = DbPhotoReportContentHelper.hasDraftResponsesWithPhotoReportSession(mOlCardId);

        if (!draftActivityId.equals("not_found")) {
            DraftQRWarningDialog.getInstance(draftActivityId, hasQuestionnaire).show(getSupportFragmentManager(), null);
        }

        return !draftActivityId.equals("not_found");
    }

    /**
     * With completion confirmation on, the first dialog is shown and its yes button continues to
     * finalSaveWarning2; otherwise the second check runs directly. True means a dialog now owns
     * the next step.
     */
    private boolean finalSaveWarning() {
        boolean ret = false;
        if (UserPrefs.getObj().CONFIRMATION_OF_VISIT_COMPLETING.get()) {
            FinalSaveWarningDialog.getInstance().show(getSupportFragmentManager(), null);
            ret = true;
        } else {
            ret = finalSaveWarning2();
        }
        return ret;
    }

    private boolean finalSaveWarning2() {
        boolean ret = false;
        if (UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
            FinalSaveWarningDialog2.getInstance().show(getSupportFragmentManager(), null);
            ret = true;
        }
        return ret;
    }

    /**
     * Reminds the user to finish order work. Closing the dialog in any way starts the save,
     * because executeSaveTask runs from onDismiss.
     */
    public static class FinishWorkingWithOrdersDialog extends DialogFragment {
        public static FinishWorkingWithOrdersDialog getInstance() {
            return new FinishWorkingWithOrdersDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.label_dialog_finish_work_with_orders)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                        dismiss();
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((TargetActivity) requireActivity()).executeSaveTask();
            super.onDismiss(dialog);
        }
    }

    /**
     * Yes runs the second check and saves only when that check shows no dialog of its own; no just
     * closes the dialog.
     */
    public static class FinalSaveWarningDialog extends DialogFragment {
        public static FinalSaveWarningDialog getInstance() {
            return new FinalSaveWarningDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.target_activity_finalize_visit_title2)
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        dismiss();
                    })
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        if (!((TargetActivity) requireActivity()).finalSaveWarning2()) {
                            ((TargetActivity) requireActivity()).performSaveVisit(false, false);
                        }
                    })
                    .create();
        }
    }

    /**
     * Finalize saves the visit without further checks, since this is the last warning in the
     * chain.
     */
    public static class FinalSaveWarningDialog2 extends DialogFragment {
        public static FinalSaveWarningDialog2 getInstance() {
            return new FinalSaveWarningDialog2();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.target_activity_finalize_visit_title)
                    .setMessage(R.string.target_activity_finalize_visit_msg)
                    .setNegativeButton(R.string.target_activity_finalize_visit_dont_finalize, (dialog, which) -> {
                        dismiss();
                    })
                    .setPositiveButton(R.string.target_activity_finalize_visit_finalize, (dialog, which) -> {
                        ((TargetActivity) requireActivity()).performSaveVisit(false, false);
                    })
                    .create();
        }
    }

    /**
     * Go to opens each activity whose id matches the stored draft activity. The save button is
     * left out when a photo-report session exists, and when present it still passes through
     * finalSaveWarning.
     */
    public static class DraftQRWarningDialog extends DialogFragment {
        public static String ACTIVITY_KEY = "ACTIVITY_KEY";
        public static String HAS_PHOTO_REPORT_KEY = "HAS_PHOTO_REPORT_KEY";

        public static DraftQRWarningDialog getInstance(String activityId, boolean hasPhotoReportSessions) {
            DraftQRWarningDialog dialog = new DraftQRWarningDialog();
            Bundle args = new Bundle();
            args.putString(ACTIVITY_KEY, activityId);
            args.putBoolean(HAS_PHOTO_REPORT_KEY, hasPhotoReportSessions);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.label_warning_title)
                    .setMessage(R.string.activity_dialog_questionnaire_draft)
                    .setNegativeButton(R.string.activity_dialog_goto, (dialog, which) -> {
                        final TargetActivity activity = ((TargetActivity) requireActivity());
                        final String actId = getArguments().getString(ACTIVITY_KEY);
                        for (BizNavigator.ActivityModel model : activity.getActivityList()) {
                            if (model.getActivityId().equals(actId)) {
                                activity.onActivitySelected(model);
                            }
                        }
                    });
            if (!getArguments().getBoolean(HAS_PHOTO_REPORT_KEY, false)) {
                builder.setPositiveButton(R.string.target_activity_menu_save_visit, (dialog, which) -> {
                    if (!((TargetActivity) requireActivity()).finalSaveWarning()) {
                        ((TargetActivity) requireActivity()).performSaveVisit(false, false);
                    }
                });
            }
            return builder.create();
        }
    }

    /**
     * Supplies the view-mode entries as string resource ids: position 0 is all, 1 is available and
     * 2 is incomplete, which is only reachable while mShowIncomplete is true.
     */
    private static class ViewModeAdapter extends BaseAdapter {
        private boolean mShowIncomplete;
        private LayoutInflater mLayoutInflater;
        private int mTextColor;

        public ViewModeAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mTextColor = context.getResources().getColor(R.color._color_white);
        }

        public void showIncomplete(boolean show) {
            mShowIncomplete = show;
            notifyDataSetChanged();
        }

        public boolean shouldShowIncomplete() {
            return mShowIncomplete;
        }

        @Override
        public int getCount() {
            // Toggling the flag changes the count between 2 and 3, and notifyDataSetChanged makes
            // the spinner pick this up.
            return mShowIncomplete ? 3 : 2;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 and any position not listed fall through to the all label.
            switch (position) {
                case 1: {//available
                    return R.string.target_activity_view_mode_available;
                }
                case 2: {//incomplete
                    return R.string.target_activity_view_mode_incomplete;
                }
            }
            return R.string.target_activity_view_mode_all;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on each call, and convertView is never reused.
            TextView tv = (TextView) mLayoutInflater.inflate(android.R.layout.simple_spinner_item, null);
            tv.setText((Integer) getItem(position));
            tv.setTextColor(mTextColor);
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            tv.setText((Integer) getItem(position));
            return tv;
        }
    }

    /**
     * Runs BizController.doCheckRule in the background and passes the print flag so the controller
     * knows the outlet info screen is the target. The controller is held weakly, so the task keeps
     * no strong reference to it.
     */
    private class CheckRuleTask extends AsyncTask<Void, Void, Integer> {
        private WeakReference<BizController> mController;

        public CheckRuleTask(BizController controller) {
            mController = new WeakReference<>(controller);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            LOG.debug("Validation task doInBackground");
            return mController.get().doCheckRule(false, isStartOutletInfoFromVisit);
        }

        @Override
        protected void onPostExecute(final Integer result) {
            dismissSavingProgressDialog();
            checkRuleTaskFinish(result);
            mFragment.saveVisitOnCommand();
        }
    }


    /**
     * Prepares a save in the background: reruns the rule check, closes timing records, records
     * today's outlet, marks the activity state, and optionally runs the KPI calculation before
     * handing control back to the UI thread through onPostExecuteWithPs.
     */
    private class SavePreparationTask extends AsyncTask<Long, Void, Void> {
        private WeakReference<BizController> mController;

        public SavePreparationTask(BizController controller) {
            mController = new WeakReference<>(controller);
        }

        @Override
        protected void onPreExecute() {
            lockOrientation(true);
            showSavingProgressDialog();
        }

        @Override
        protected Void doInBackground(Long... params) {
            mOlCardId = params[0];
            final long outletID = params[1];
            mForceSave = params[2] == 1L;
            mSaveAsDraft = params[3] == 1L;
            LOG.debug("Save task. olCardId: " + mOlCardId);
            BizController controller = mController.get();
            mCheckingResult = controller.doCheckRule(false, false);
            // A forced save counts as OK whatever the check found.
            mCheckingResult = mForceSave ? BizController.OK : mCheckingResult;
            String VisitID = String.valueOf(BizModel.getActive().getVisit().getOlCardId());

            // The timing record of the current activity is closed before the result is known, so
            // it is closed even when the save stops on failed rules.
            if (mIsTimingEnabled) {
                int currentActivityId = TimingsController.getLastActivityId();
                TimingsController.setEndDateTimeForActivity(VisitID, currentActivityId);
            }

            // Only an OK result records the outlet on today's route, writes the save timing entry
            // and marks the visit as saving.
            if (mCheckingResult == BizController.OK) {
                saveNewOutletAtVisitFromTerritory();
                // Setting end date for SaveVisit activity block
                if (mIsTimingEnabled) {
                    TimingsController.setEndDateTimeForSubActivity(VisitID, TimingsActivities.GPS_COORDINATES.getActivityCode());
                    if (TimingsController.checkOnExistSaveVisit(VisitID)) {
                        TimingsController.createActivityWithSameBeginAndEndDateTime(VisitID, TimingsActivities.SAVE_EDIT_VISIT.getActivityCode());
                    } else {
                        TimingsController.createActivityWithSameBeginAndEndDateTime(VisitID, TimingsActivities.SAVE_VISIT.getActivityCode());
                    }
                }
                mIsSaving = true;

                // A draft keeps the activity state for the outlet, while a final save marks it as
                // saved.
                if (mSaveAsDraft) {
                    ActivityStateUtils.saveActivityState(outletID);
                } else {
                    ActivityStateUtils.markActivityAsSaved(outletID);
                }

                // The KPI calculation runs only for final saves with the setting on, and continues
                // through onPostExecuteWithPs from its completion callback.
                if (Preferences.getObj().B_IS_KPI_CALCULATION_AFTER_SAVE_VISIT_ENABLED.get() && !mSaveAsDraft) {
                    final SavePreparationTask task = this;
                    new PsCalcHelper().performCalculations(false, TargetActivity.this, () -> task.onPostExecuteWithPs());
                } else {
                    onPostExecuteWithPs();
                }
            } else {
                // A failed check is shown through the main-looper handler, and onPostExecuteWithPs
                // still runs so the orientation lock is released.
                mHandler.sendEmptyMessage(mCheckingResult);
                onPostExecuteWithPs();
            }


            return null;
        }

        /**
         * Can be called from the background thread or from the KPI callback; all work is posted to
         * the UI thread, where mIsSaving is reset before the end-of-visit steps start.
         */
        private void onPostExecuteWithPs() {
            System.out.println("own debug own debug");
            runOnUiThread(() -> {
                mIsSaving = false;
                long outletId = mBizModel.getVisit().getOutletId();
                if (mCheckingResult == BizController.OK) {
                    // The three branches are tried in order. Without stored outlet coordinates and
                    // with ENFORCE_END_VISIT_COORDINATES at 1, the outlet coordinate dialog opens.
                    // Otherwise, with enforcement on and either a visit mode other than 2 or no
                    // finish coordinates yet, the GPS check runs. Otherwise the visit is saved
                    // directly. Drafts and quick orders always take the direct save.
                    if (!mSaveAsDraft && UserPrefs.getObj().USE_GPS.get()
                            && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1
                            && !DbOutletCoordinates.hasCoordinates(outletId)
                            && !QuickOrderHelper.currentVisitIsQuickOrder()) {
                        showOutletCoordinateDialog(outletId);
                    } else if (!mSaveAsDraft && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0
                            && (mVisitMode != 2
                            || !OutletCardGPSDBUnit.hasFinishCoordinates(mOlCardId))
                            && !QuickOrderHelper.currentVisitIsQuickOrder()){
                        checkGPS();
                    } else {
                        lockOrientation(true);
                        System.out.println("own debug save visit");
                        saveVisit();
                        System.out.println("own debug saved visit");
                    }
                }
                // This unlock pairs with the lock taken in onPreExecute and runs whatever the
                // check result was.
                lockOrientation(false);
            });
        }

        @Override
        protected void onPostExecute(final Void contentIds) {
        }
    }

    /**
     * For outlet 12 and route 3 the map holds OL_id "12", RouteIdStr "3" and RouteId "3".
     */
    public static HashMapParcelable initDataForReportActivity(long outletID, long routId) {
        // the route id is passed under both keys
        HashMapParcelable hashMap = new HashMapParcelable();
        hashMap.put("OL_id", Long.toString(outletID));
        hashMap.put("RouteIdStr", Long.toString(routId));
        hashMap.put("RouteId", Long.toString(routId));

        return hashMap;
    }

    @Override
    public void onCloseNavigationPanel() {
        super.closeNavigationPanel();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 3;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    @Override
    public void onMockDisabled() {
    }

    @Override
    public void onTargetUpdate() {
        mFragment.update();
    }

    @Override
    public void onStartContent(long olCardId) {
        VisitUtils.startVisitContent(TargetActivity.this, olCardId);
    }

    @Override
    public void onDismiss() {//end visit
        saveVisit();
    }


    /**
     * DbTodayRoute stores a date and a comma list of outlet ids separated by '*'. A stored date
     * other than today clears the list and starts it with this outlet. With today's date and
     * "12,15", outlet 15 is found as ",15," inside ",12,15," and nothing changes, while outlet 7
     * stores "12,15,7". A missing or empty list stores just the id, and a null value skips the
     * update.
     */
    private void saveNewOutletAtVisitFromTerritory() {

        String todayOutlets = DbTodayRoute.getTodayOutletsId();
        long outletId = BizModel.getActive().getVisit().getOutletId();

        if (todayOutlets != null) {
            String[] split = todayOutlets.split("\\*");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            if (!split[0].equals(format.format(date))) {
                DbTodayRoute.cleanOutletsFromOtherDate();
                DbTodayRoute.saveNewOutletFromSaveVisit(String.valueOf(outletId));
            } else {
                if (!("," + (split.length >= 2 ? split[1] : "") + ",").contains("," + outletId + ",")) {
                    String collect;
                    if (split.length >= 2 && !split[1].isEmpty()) {
                        collect = split[1].concat("," + outletId);
                    } else {
                        collect = String.valueOf(outletId);
                    }
                    DbTodayRoute.saveNewOutletFromSaveVisit(collect);
                }
            }
        }
    }

    /**
     * An existing coordinate dialog is shown again instead of being added twice. Saved coordinates
     * write the edit data, mark GPS on the fragment and resume tracking; dismissal closes the
     * saving dialog; declining coordinates continues with saveVisit.
     */
    private void showOutletCoordinateDialog(long outletId) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FM_FRG_COORDS_TAG);
        if (fragment == null) {
            final OutletGpsListenerDialog geolocationDialog = OutletGpsListenerDialog.newInstance(outletId,
                    false, true, (o, o1) -> {
                        DbOutletCoordinates.saveEditData();
                        mFragment.setGpsMarker(true);
                        startTrack();
                    }, null);

            geolocationDialog.setOnDismissListener(dialog -> {
                dismissSavingProgressDialog();
                startTrack();
            });

            geolocationDialog.setOnOutletCoorDeclinedListener(this::saveVisit);

            getSupportFragmentManager().beginTransaction().add(geolocationDialog, FM_FRG_COORDS_TAG).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    /**
     * Stops step counting and stores the count, stops the visit duration counter, then either asks
     * about finishing orders, whose dismissal runs the save, or starts SaveTask at once. The
     * orders question is only asked for final saves when it is allowed, orders can be taken and
     * all of today's outlets are visited.
     */
    private void saveVisit() {
        // if use step, stop step count
        if (mUseStepCountVisit) {
            stopService(new Intent(this, StepCountService.class));
            mStepCountOnVisit.stopStepCountListenerOnVisit();
            // save user step count
            saveStepCountVisitDB();
        }
        DrawerUtil.stopVisitDurationCounter(this);

        boolean askForFinishingOrder = !mSaveAsDraft
                && UserPrefs.getObj().ALLOW_REQUESTS_TO_FINISH_ORDERS.get()
                && OrderFinishingHelper.canTakeOrders()
                && OrderFinishingHelper.allTodayOutletsVisited();
        if (askForFinishingOrder) {
            FinishWorkingWithOrdersDialog.getInstance().show(getSupportFragmentManager(), null);
        } else {
            executeSaveTask();
        }
    }

    private void executeSaveTask() {
        new SaveTask(mController).execute();
    }

    /**
     * Fills the SQL template with two numbers, for example 1200 steps on card 57 gives "...
     * UserStepCount = 1200 WHERE OLCard_Id=57 AND Edit != 0". A missing preference counts as 0
     * steps.
     */
    private void saveStepCountVisitDB() {
        String update = "UPDATE tblOutletCardH SET UserStepCount = [STEP_COUNT] WHERE OLCard_Id=[OL_CARD_ID] AND Edit != 0";

        int stepCount = mStepPreferences.contains("StepCount") ?
                mStepPreferences.getInt("StepCount", 0) : 0;

        update = update.replace("[STEP_COUNT]", String.valueOf(stepCount));
        update = update.replace("[OL_CARD_ID]", String.valueOf(mOlCardId));
        MainDbProvider.execSQL(update);
    }

    /**
     * Saves directly when GPS is off, the start timeout is zero or negative, or end coordinates
     * are not enforced; otherwise the GPS step runs before saving.
     */
    private void checkGPS() {
        long olCardId = mBizModel.getVisit().getOlCardId();
        long outletId = mBizModel.getVisit().getOutletId();

        if (!UserPrefs.getObj().USE_GPS.get() || UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() <= 0
                || UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 0) {
            saveVisit();
        } else {
            if (UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0) {
                enforceGPS(olCardId, outletId);
            } else {
                runGPS(olCardId);
            }
        }
    }

    private void runGPS(long olCardId) {


        CoordinatesService.apply(coords -> {
            coords.registerMockLocationCallback(mEndVisitMockLocationUpdate);
        });
        CoordinatesService.performOnBackgroundThread(() -> {
            new MobileCoordinatesLogic().requestOnVisitSave(this, olCardId);
        });

        CoordinatesService.apply(coordinatesService -> {
            ThreadUtils.sleep(1000, () -> {
                Boolean mockEnabled = coordinatesService.isMockLocationEnabled();

                if (mockEnabled == null || mockEnabled==false) {
                    saveVisit();
                }
            });
        });


    }

    /**
     * Decides how end coordinates are obtained before saving. Outlets with no maximum inaccuracy
     * and no remoteness requirement copy the outlet coordinates into the visit and save at once.
     * When mGotGpsFinish is already true, nothing further happens here.
     */
    private void enforceGPS(long olCardId, long outletId) {
        final int maxInaccuracy = DataProxy.getOutletMaxInaccuracy(outletId);
        final boolean needRemoteness = 0 != Preferences.getObj().I_OUTLET_REMOTENESS.get();
        if (maxInaccuracy == 0 && !needRemoteness) {
            DataProxy.copyOutletCoordToVisit(olCardId, true);
            mGotGpsFinish = true;
            saveVisit();
        } else if (!mGotGpsFinish) {
            // With the GPS provider off the user gets the disabled alert, whose helper closes the
            // saving dialog so the screen is usable again.
            if (!CoordinatesUtils.isProviderEnabled()) {
                GPSDisabledAlert gpsDisabledAlert = new GPSDisabledAlert();
                gpsDisabledAlert.setGPSInitVisitHelper(() -> dismissSavingProgressDialog());
                gpsDisabledAlert.show(getSupportFragmentManager(), null);
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
                // An existing dialog is reused so only one coordinate request runs; cancelling is
                // not allowed and both callbacks are wired again on every call.
                VisCoordDialog newFragment = fragment == null ? VisCoordDialog.newInstance(olCardId, outletId, null, true) : (VisCoordDialog) fragment;
                newFragment.setAllowCancelProcess(false);
                newFragment.setOnExitCallback(mOnExitCallback);
                newFragment.setOnFinishCallback(mOnFinishCallback);

                // Only enforcement level 2 also watches for mock locations during the coordinate
                // request.
                if (UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 2) {
                    CoordinatesService.apply(coords -> {
                        coords.registerMockLocationCallback(mEndVisitMockLocationUpdate);
                    });
                }
                if (fragment == null) {
                    // A new dialog is shown after a 500 ms delay through a handler rather than
                    // committed immediately.
                    new Handler().postDelayed(() -> newFragment.show(getSupportFragmentManager(), DIALOG_TAG_GPS_PROGRESS), 500);
                }
            }
        }
    }

    /**
     * Cancels the visit in the background while the orientation is locked and the cancel progress
     * dialog shows, then finishes the screen with the visit state set to cancelled.
     */
    private class CancelTask extends AsyncTask<Long, Void, Void> {
        private WeakReference<BizController> mController;

        public CancelTask(BizController controller) {
            mController = new WeakReference<>(controller);
        }

        protected void onPreExecute() {
            lockOrientation(true);
            mIsSaving = true;
            mProgressDialog = VisitProgressDialog.newInstance(R.string.target_activity_progress_title_cancel);
            mProgressDialog.show(getSupportFragmentManager(), null);
        }

        @Override
        protected Void doInBackground(Long... params) {
            long olCardId = params[0];
            LOG.debug("Cancel task. olCardId: " + olCardId);
            // Stores mOlCardId + 1 through Counters.saveVisitCounter (card 57 gives 58) before the
            // controller cancels the card.
            Counters.saveVisitCounter(mOlCardId + 1);
            mController.get().cancel(olCardId);


            // Time keeping for the visit is cancelled and the time keeper destroyed, so the next
            // visit sets up its own tracking.
            mTimeSneak.cancelVisitSneak();


            TimeKeeperConfig.getInstance().destroy();
            // The per-card last_shown_dialog_id preference is reset to 0 only when it holds 20;
            // any other value stays.
            if (SharedPrefsHlpr.getInt("last_shown_dialog_id" + olCardId, 0) == 20) {
                SharedPrefsHlpr.putInt("last_shown_dialog_id" + olCardId, 0);
            }
            //send canceled visit counter
            new CountersHelper().sendCanceledVisitCounter(CoreApplication.getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void contentIds) {
            dismissSavingProgressDialog();
            mIsSaving = false;
            com.solroren.sw.corelib.logging.Logger.log(Event.Visit, Activity.Close);
            GamificationVisiter.getInstance().getPreviousLocation().setVisitState("VISIT_CANCEL");
            finish();
            lockOrientation(false);

        }
    }


    /**
     * Final save step: saves the card through the controller, uploads tax number data, and returns
     * RESULT_OK with the card id in EXTRAS_SAVED_VISIT_ID_RESULT.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<BizController> mController;

        public SaveTask(BizController controller) {
            mController = new WeakReference<>(controller);
        }

        protected void onPreExecute() {
            lockOrientation(true);
            mIsSaving = true;
            // The saving dialog is only created when no progress dialog has been created before;
            // an earlier one, even if dismissed, prevents a new one.
            if (mProgressDialog == null) {
                showSavingProgressDialog();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // mSaveAsDraft decides whether the controller stores the card as a draft or as a final
            // save.
            mController.get().save(mOlCardId, mSaveAsDraft);
            mController.get().uploadVisitTaxNumberData();
            return null;
        }

        @Override
        protected void onPostExecute(Void contentIds) {
            dismissSavingProgressDialog();
            mIsSaving = false;
            Intent intent = new Intent();
            intent.putExtra(EXTRAS_SAVED_VISIT_ID_RESULT, mOlCardId);
            com.solroren.sw.corelib.logging.Logger.log(Event.VisitFormActivities, Activity.Save, "olCard_Id=" + mOlCardId);
            com.solroren.sw.corelib.logging.Logger.log(Event.Visit, Activity.Save, "olCard_Id=" + mOlCardId);
            setResult(RESULT_OK, intent);
            GamificationVisiter.getInstance().getPreviousLocation().setVisitState("VISIT_FINISHED");
            // When a coordinate path started this save, finish() is left to that path instead.
            if (!exitByVisCoordDialog)
                finish();
            lockOrientation(false);
            lockOrientation(false);
        }
    }



}
