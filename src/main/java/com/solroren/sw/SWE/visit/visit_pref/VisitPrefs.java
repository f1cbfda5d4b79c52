/*
 * Runs the steps before a visit to an outlet opens: it creates, edits or restores the visit model,
 * may start a Bluetooth LE scan, checks the GPS requirements, then asks for a customer and a visit
 * type before the StartVisitHelper opens the visit screen. Control runs from checkPrefsAndStart
 * through initBLE or validateGPSAndInitVisit, then validateGpsStatus, initVisit, initDialogs and
 * performVisit. The cancel paths here end in onDismissClick, which cancels the visit on a
 * background task. mVisibleDialog records which dialog is up, so saveState and the Bundle
 * constructor can reattach callbacks to fragments the FragmentManager recreates. The nested
 * dialogs report back through VisitPrefsHelper and DialogButtonsClickListener.
 */
package com.solroren.sw.SWE.visit.visit_pref;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.db.units.DbVisitTypes;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.services.gps.visit_cord.db.VisitCoordDML;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.time_keeper.TimeSneakVisit;
import com.solroren.sw.SWE.visit.SavingOutletCodeToFile;
import com.solroren.sw.SWE.visit.avtivity_state.ActivityStateUtils;
import com.solroren.sw.SWE.visit.navigation.biz.BizController;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Implements both helper interfaces so the GPS alert and the visit-type dialog can call back into
 * the same instance that holds the visit model and the dialog state.
 */
public class VisitPrefs implements VisitPrefsHelper, GPSInitVisitHelper {
    private static final Logger LOG = Logger.getLogger(VisitPrefs.class);

    /**
     * saveState always writes true under this key, which marks that the other state keys in the
     * Bundle were written too.
     */
    public static final String BUNDLE_IS_VISIT_PREFS_SAVED = "BUNDLE_IS_VISIT_PREFS_SAVED";

    private static final String BUNDLE_VISIBLE_DIALOG_ID = "BUNDLE_VISIBLE_DIALOG_ID";
    private static final String BUNDLE_VISIT_OUTLET_ID = "BUNDLE_VISIT_OUTLET_ID";
    private static final String BUNDLE_VISIT_ROUTE_ID = "BUNDLE_VISIT_ROUTE_ID";
    private static final String BUNDLE_VISIT_MODE = "BUNDLE_VISIT_MODE";

    /**
     * Values for mVisibleDialog, read by restoreDialogs after recreation; a Bundle without the key
     * yields 0, which matches no case.
     */
    private static final int DIALOGS_NOT_VISIBLE = -1;
    private static final int DIALOG_ENABLE_GPS = 1;
    private static final int DIALOG_ENFORCE_GPS = 2;
    private static final int DIALOG_UNSUPPORTED_BLE = 3;
    private static final int DIALOG_VISIT_CUSTOMERS = 4;
    private static final int DIALOG_VISIT_TYPE = 5;

    //Tags:
    private static final String DIALOG_TAG_GPS_ENABLE = "DIALOG_TAG_GPS_ENABLE";
    private static final String DIALOG_TAG_GPS_PROGRESS = "DIALOG_TAG_GPS_PROGRESS";
    private static final String DIALOG_TAG_CUSTOMERS = "DIALOG_TAG_CUSTOMERS";
    private static final String DIALOG_TAG_TYPES = "DIALOG_TAG_TYPES";
    private static final String DIALOG_TAG_PROGRESS = "DIALOG_TAG_PROGRESS";

    /**
     * Passed to startActivityForResult when Bluetooth is off; the answer goes to the activity's
     * result handling, not to this class.
     */
    public static final int ENABLE_BT_REQUEST_CODE = 33;

    private ToolbarActivity mActivity;
    private StartVisitHelper mStartVisitHelper;
    private TimeSneakVisit mTimeSneak;

    private long mOutletId;
    private long mRouteId;
    private int mVisitMode;

    /**
     * Which of the dialog ids above is on screen; each step that moves on resets it to
     * DIALOGS_NOT_VISIBLE so a later recreation does not reattach a dialog that is gone.
     */
    private int mVisibleDialog = DIALOGS_NOT_VISIBLE;

    private BizModel mBizModel;

    private VisCoordDialog mGpsDialog;
    /**
     * Set true when a GPS request starts and updated by the VisCoordDialog exit callback; the
     * remoteness message's OK button replays it into that callback.
     */
    private boolean mGotGpsResult;

    private long mOlCardId;
    /**
     * Cleared whenever validateGpsStatus returns anything but 1, so a cancel caused by GPS runs
     * CancelTask without its progress dialog.
     */
    private boolean mShowVisitProgressDialog = true;
    /**
     * Set when a new visit is refused because another visit is unfinished; mBizModel then stays
     * null and validateGPSAndInitVisit and initVisit do nothing.
     */
    private boolean mIsDoubleVisit = false;
    /**
     * True from CancelTask.onPreExecute to onPostExecute; checkPrefsAndStart and initTimeSneak
     * return early while it is set.
     */
    private boolean mIsSaving = false;
    /**
     * Tracks whether bindService succeeded, so unbindBLEService only unbinds a live binding.
     */
    private boolean mBLEServiceIsBound;

    public boolean isShowVisitProgressDialog() {
        return mShowVisitProgressDialog;
    }

    /**
     * Builds or loads the visit model at once through constructVisit; setStartVisitHelper must
     * still be called before the flow reaches performVisit.
     */
    public VisitPrefs(long outletId, long routeId, boolean allowDoubleVisit, int mode, ToolbarActivity activity) {
        mActivity = activity;
        mOutletId = outletId;
        mRouteId = routeId;
        mVisitMode = mode;
        constructVisit(allowDoubleVisit);
    }

    /**
     * Recreation path: the fields are restored only when an unfinished visit exists, otherwise
     * every field keeps its default and mActivity stays null.
     */
    public VisitPrefs(ToolbarActivity activity, Bundle bundle) {
        if (DbUnfinishedData.hasUnfinishedVisit()) {
            mActivity = activity;
            mBizModel = BizModel.getActive();
            mOlCardId = mBizModel.getVisit().getOlCardId();

            // Bundle.getInt and getLong give 0 for missing keys, so a Bundle not written by
            // saveState restores no dialog.
            mVisibleDialog = bundle.getInt(BUNDLE_VISIBLE_DIALOG_ID);
            mOutletId = bundle.getLong(BUNDLE_VISIT_OUTLET_ID);
            mRouteId = bundle.getLong(BUNDLE_VISIT_ROUTE_ID);
            mVisitMode = bundle.getInt(BUNDLE_VISIT_MODE);

            initTimeSneak();
            // Runs after mActivity and mVisibleDialog are set, because restoreDialogs looks
            // fragments up through the activity's FragmentManager.
            restoreDialogs();
        }
    }

    @Override
    public void setVisibleDialog(int visibleDialog) {
        mVisibleDialog = visibleDialog;
    }

    /**
     * Stores only ids and the dialog marker; the visit model itself is reloaded from
     * BizModel.getActive in the Bundle constructor.
     */
    public void saveState(final Bundle outState) {
        outState.putInt(BUNDLE_VISIBLE_DIALOG_ID, mVisibleDialog);
        outState.putLong(BUNDLE_VISIT_OUTLET_ID, mOutletId);
        outState.putLong(BUNDLE_VISIT_ROUTE_ID, mRouteId);
        outState.putInt(BUNDLE_VISIT_MODE, mVisitMode);
        outState.putBoolean(BUNDLE_IS_VISIT_PREFS_SAVED, true);
    }

    public void setStartVisitHelper(StartVisitHelper startVisitHelper) {
        mStartVisitHelper = startVisitHelper;
    }

    /**
     * Recreated fragments lose their callback fields, so each case finds the fragment by its tag
     * and hands it this instance again; a null lookup means the fragment is already gone and is
     * skipped.
     */
    private void restoreDialogs() {
        switch (mVisibleDialog) {
            case DIALOGS_NOT_VISIBLE:
                break;
            case DIALOG_ENABLE_GPS:
                GPSDisabledAlert dialog = ((GPSDisabledAlert) mActivity.getSupportFragmentManager().findFragmentByTag(
                        DIALOG_TAG_GPS_ENABLE));
                if (dialog != null) {
                    dialog.setGPSInitVisitHelper(this);
                }
                break;
            case DIALOG_ENFORCE_GPS:
                restoreGPSCallbacks();
                break;
            case DIALOG_UNSUPPORTED_BLE:
                // The unsupported-BLE notice is a plain AlertDialog that is not recreated, so it
                // is built and shown again instead of looked up.
                showUnsupportedDialog();
                break;
            case DIALOG_VISIT_CUSTOMERS:
                CustomerDialog customerDialog = (CustomerDialog) mActivity.getSupportFragmentManager().findFragmentByTag(
                        DIALOG_TAG_CUSTOMERS);
                if (customerDialog != null) {
                    setUpDialog(customerDialog);
                }
                break;
            case DIALOG_VISIT_TYPE:
                VisitTypeDialog typeDialog = (VisitTypeDialog) mActivity.getSupportFragmentManager().findFragmentByTag(
                        DIALOG_TAG_TYPES);
                if (typeDialog != null) {
                    typeDialog.setVisitPrefsHelper(this);
                }
                break;
        }
    }

    /**
     * Edit loads the model for the outlet and prepares the saved activity state; new creates a
     * model for the route and outlet and clears that state; restore reloads the active model.
     * mOlCardId and the time tracking are set up after the switch.
     */
    private void constructVisit(boolean allowDoubleVisit) {
        switch (mVisitMode) {
            case BizVisit.VISIT_MODE_EDIT: // edit visit
                LOG.debug("Edit visit. outletId: " + mOutletId);
                mBizModel = BizModel.get(mOutletId);
                ActivityStateUtils.prepareActivityState(mOutletId);
                DbContentFiles.initVisitImagesContent(
                        String.valueOf(mBizModel.getVisit().getOlCardId()));
                break;
            case BizVisit.VISIT_MODE_NEW: // create visit
                // Returns before mOlCardId and the time tracking are set, leaving mBizModel null;
                // only mIsDoubleVisit records the refusal.
                if (!allowDoubleVisit && DbUnfinishedData.hasUnfinishedVisit()) {
                    mIsDoubleVisit = true;
                    return;
                }
                LOG.debug("Create new visit. routeId: " + mRouteId + "; outletId: " + mOutletId);
                mBizModel = BizModel.create(mRouteId, mOutletId);
                DbVisitPref.deleteRulesTableForReportsAfterSynchronization();
                // With visit timing on, a zero-length CREATE_VISIT activity is logged for the new
                // card, plus a GPS_COORDINATES activity when a location provider is already
                // enabled.
                if (TimingsController.isVisitTimingEnabled()) {
                    TimingsController.createActivityWithSameBeginAndEndDateTime(String.valueOf(mBizModel.getVisit().getOlCardId()), TimingsActivities.CREATE_VISIT.getActivityCode());
                    if (CoordinatesUtils.isProviderEnabled()) {
                        TimingsController.createActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                                TimingsActivities.GPS_COORDINATES.getActivityCode());
                    }
                }
                ActivityStateUtils.clearActivityState(mOutletId);
                DbContentFiles.initVisitImagesContent(
                        String.valueOf(mBizModel.getVisit().getOlCardId()));
                break;
            case BizVisit.VISIT_MODE_RESTORE: // restore visit
                LOG.debug("Restore visit");
                mBizModel = BizModel.restore();
                break;
        }

        mOlCardId = mBizModel.getVisit().getOlCardId();
        initTimeSneak();
    }

    /**
     * Skipped while a cancel is running or when the model has no visit; otherwise the
     * TimeKeeperConfig singleton is switched to visit tracking for this card and its sneak, cast
     * to TimeSneakVisit, saves the visit's starting record.
     */
    private void initTimeSneak() {
        if (mIsSaving || mBizModel.getVisit() == null) {
            return;
        }

        TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_VISIT, new Object[]{mBizModel.getVisit().getOlCardId()});
        mTimeSneak = (TimeSneakVisit) TimeKeeperConfig.getInstance().getSneak();
        mTimeSneak.saveInitialVisitSneak();
    }

    @Override
    public BizModel getBizModel() {
        return mBizModel;
    }

    /**
     * Entry point for the flow; the BLE path needs an inventory period for the visit, the
     * bluetooth label preference on, and inventory type 3 for the outlet.
     */
    public void checkPrefsAndStart() {
        if (mIsSaving) {
            return;
        }

        // inventory type 3 uses bluetooth labels
        if (DbInventorization.getCurrentInventoryPeriodIdForCurrentVisit() != null && UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get() &&
                DbInventorization.getInventoryType(mOutletId) == 3) {
            // initBLE continues to validateGPSAndInitVisit itself when Bluetooth is already on or
            // when the unsupported notice is dismissed; when it asks to enable Bluetooth, this
            // class does not go on by itself.
            initBLE();
        } else {
            validateGPSAndInitVisit();
        }
    }

    /**
     * Public so the flow can be resumed from outside; a result of 0 from validateGpsStatus does
     * nothing here, because the VisCoordDialog exit callback later calls initVisit or
     * onDismissClick.
     */
    public void validateGPSAndInitVisit() {
        if (mIsDoubleVisit) {
            return;
        }

        mVisibleDialog = DIALOGS_NOT_VISIBLE;

        switch (validateGpsStatus()) {
            case 1:
                // A second check after status 1: with GPS used, no provider on, a nonzero timeout,
                // and either a new visit or no saved coordinates, the user is asked to enable GPS
                // first. Example: GPS already recorded for an edited card, provider off, timeout
                // 30, no coordinates row filled, so the alert is shown.
                if (UserPrefs.getObj().USE_GPS.get() && !CoordinatesUtils.isProviderEnabled()
                        && UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() != 0
                        && (mVisitMode == BizVisit.VISIT_MODE_NEW || !hasVisitCoordinates())) {
                    GPSDisabledAlert dialog = new GPSDisabledAlert();
                    dialog.setGPSInitVisitHelper(this);
                    FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, DIALOG_TAG_GPS_ENABLE);
                    // commitAllowingStateLoss lets the alert be added even after the activity
                    // saved its state, at the cost of losing it on recreation.
                    ft.commitAllowingStateLoss();

                    mVisibleDialog = DIALOG_ENABLE_GPS;
                } else {
                    initVisit();
                }
                break;

            // Status -1 cancels right away; any GPS alert that validateGpsStatus or enforceGPS
            // added stays on screen without a helper attached.
            case -1:
                onDismissClick();
                break;
        }
    }

    /**
     * The query yields 1 when the card's GPS row has a latitude or a longitude, so a row with both
     * empty counts as no coordinates.
     */
    private boolean hasVisitCoordinates() {
        String sql = "SELECT (Latitude IS NOT NULL OR Longitude IS NOT NULL) FROM tblOutletCardGPS WHERE OLCard_Id=" + mOlCardId;
        return MainDbProvider.queryForInt(sql) != 0;
    }

    /**
     * Reached from the GPS alert and the GPS exit callback as well as directly; only new visits
     * ask for customer and visit type, edited and restored visits open at once.
     */
    @Override
    public void initVisit() {
        mVisibleDialog = DIALOGS_NOT_VISIBLE;
        switch (mVisitMode) {
            case BizVisit.VISIT_MODE_NEW: // create visit
                if (!mIsDoubleVisit) {
                    initDialogs();
                }
                break;
            case BizVisit.VISIT_MODE_EDIT: // edit visit
            case BizVisit.VISIT_MODE_RESTORE: // restore visit
                performVisit();
                break;
        }
    }

    @Override
    public void performVisit() {
        mBizModel.getVisit().setDistributionMode(UserPrefs.getObj().DISTRIBUTION_CAPTURE_MODE.get());
        mVisibleDialog = DIALOGS_NOT_VISIBLE;
        mStartVisitHelper.startVisitActivity();
    }

    @Override
    public void onDismissClick() {
        mVisibleDialog = DIALOGS_NOT_VISIBLE;
        BizVisit visit = mBizModel.getVisit();
        Long[] params = new Long[]{visit.getOlCardId(), visit.getOutletId()};
        CancelTask cancelTask = new CancelTask();
        cancelTask.execute(params);
        SavingOutletCodeToFile.deleteFile();
        unbindBLEService();
        mStartVisitHelper.cleanVisitPrefs();
    }

    /**
     * Creates the coordinates dialog on first use and returns the same instance afterwards, unless
     * enforceGPS already stored one.
     */
    public VisCoordDialog getGPSDialog() {
        long olCardId = mBizModel.getVisit().getOlCardId();
        long outletId = mBizModel.getVisit().getOutletId();
        return mGpsDialog == null ? mGpsDialog = VisCoordDialog.newInstance(olCardId, outletId, null, false) : mGpsDialog;
    }

    /**
     * Customer choice comes first when the outlet has several customers; the visit type is asked
     * afterwards through onOkClick. With one customer and no type screen the visit opens at once.
     */
    private void initDialogs() {
        if (DbCustomers.hasSeveralCustomers(mOutletId)) {
            mVisibleDialog = DIALOG_VISIT_CUSTOMERS;
            CustomerDialog customerDialog = CustomerDialog.newInstance();
            setUpDialog(customerDialog);
            customerDialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_CUSTOMERS);
        } else if (UserPrefs.getObj().SHOW_IS_VISIT_TYPE_REQUIRED_ON_SCREEN.get()) {
            mVisibleDialog = DIALOG_VISIT_TYPE;
            VisitTypeDialog visitTypeDialog = VisitTypeDialog.newInstance();
            visitTypeDialog.setVisitPrefsHelper(this);
            visitTypeDialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_TYPES);
        } else {
            performVisit();
        }
    }

    /**
     * The customer list and the click listener are plain fields of the dialog, so they are
     * supplied here both when it is first shown and when restoreDialogs finds it again.
     */
    private void setUpDialog(CustomerDialog customerDialog) {
        customerDialog.setDbCollection(DbCustomers.getVisitCustomersNew(mOutletId));
        customerDialog.setDialogButtonsClickListener(new DialogButtonsClickListener() {
            @Override
            public void onOkClick(int CustId) {
                VisitPrefs.this.onOkClick(CustId);
            }

            @Override
            public void onCancelClick() {
                VisitPrefs.this.onDismissClick();
            }
        });
    }

    /**
     * Stores the chosen customer id on the visit before the type dialog or visit start, so
     * performVisit sees it.
     */
    private void onOkClick(int CustId) {
        getBizModel().getVisit().setCustId(CustId);
        if (UserPrefs.getObj().SHOW_IS_VISIT_TYPE_REQUIRED_ON_SCREEN.get()) {
            setVisibleDialog(DIALOG_VISIT_TYPE);
            VisitTypeDialog visitTypeDialog = VisitTypeDialog.newInstance();
            visitTypeDialog.setVisitPrefsHelper(this);
            visitTypeDialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_TYPES);
        } else {
            performVisit();
        }
    }

    // 1 - go on with the visit, 0 - waiting for coordinates, -1 - cancel the visit
    private int validateGpsStatus() {
        // Starts as cancel: only the branches that set 1 continue, and the deny-without-GPS branch
        // keeps -1 after adding the enable alert. Example: GPS on, no earlier GPS for the card,
        // timeout 30, enforcing 0, provider off, deny on: the alert is added and the visit is
        // cancelled.
        int result = -1;
        long olCardId = mBizModel.getVisit().getOlCardId();
        long outletId = mBizModel.getVisit().getOutletId();
        // GPS is asked for only when it is used, the card has no earlier GPS record and the start
        // timeout is above 0; otherwise the visit goes on with status 1.
        if (UserPrefs.getObj().USE_GPS.get() && !OutletCardGPSDBUnit.checkPreviousGPS(olCardId) && UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0) {
            // Marked true as soon as a GPS request is decided; enforceGPS and the exit callback
            // may change it later.
            mGotGpsResult = true;
            if (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0) {
                initCoordinates(olCardId);
                result = enforceGPS(olCardId, outletId);
            } else if (CoordinatesUtils.isProviderEnabled()) {
                initCoordinates(olCardId);
                runGPS(olCardId);
                result = 1;
            } else if (Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get()) {
                GPSDisabledAlert dialog = new GPSDisabledAlert();
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.add(dialog, DIALOG_TAG_GPS_ENABLE);
                ft.commitAllowingStateLoss();
            } else {
                result = 1;
            }
        } else {
            result = 1;
        }
        if (result != 1) {
            mShowVisitProgressDialog = false;
        }
        return result;
    }

    /**
     * Writes a coordinates record for the card holding the start timeout and today's Julian day,
     * before a location request or the enforcing dialog starts.
     */
    public void initCoordinates(long olCardId) {
        VisitCoordDML visitDML = new VisitCoordDML(new OutletCoordinates(olCardId, UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get(),
                JulianDay.dateToJulianDay(Calendar.getInstance()), false, false));
        visitDML.execute();
    }

    /**
     * The location request runs on a background thread and is not awaited, so validateGpsStatus
     * returns 1 and the visit continues while it runs.
     */
    public void runGPS(long olCardId) {
        CoordinatesService.performOnBackgroundThread(
                () -> new MobileCoordinatesLogic().requestOnVisitStart(mActivity, olCardId)
        );
    }

    /**
     * Returns 1 without a location fix when the outlet allows no inaccuracy and no remoteness is
     * set, copying the outlet's coordinates to the visit; -1 after showing the enable alert when
     * no provider is on; otherwise 0 while the coordinates dialog waits.
     */
    private int enforceGPS(long olCardId, long outletId) {
        if (DataProxy.getOutletMaxInaccuracy(outletId) == 0 && Preferences.getObj().I_OUTLET_REMOTENESS.get() == 0) {
            DataProxy.copyOutletCoordToVisit(olCardId, false);
            mGotGpsResult = true;
            return 1;
        }

        if (!CoordinatesUtils.isProviderEnabled()) {
            GPSDisabledAlert dialog = new GPSDisabledAlert();
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.add(dialog, DIALOG_TAG_GPS_ENABLE);
            ft.commitAllowingStateLoss();
            return -1;
        }

        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
        // Reuses a coordinates dialog already attached under the progress tag, so a repeated call
        // does not stack a second copy; it is then only shown when newly created.
        mGpsDialog = fragment == null ? VisCoordDialog.newInstance(olCardId, outletId, null, false) : (VisCoordDialog) fragment;
        // Cancelling is turned off, so the flow ends only through mGPSOnExitCallback.
        mGpsDialog.setAllowCancelProcess(false);
        mGpsDialog.setOnExitCallback(mGPSOnExitCallback);

        mVisibleDialog = DIALOG_ENFORCE_GPS;

        if (fragment == null) {
            mGpsDialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_GPS_PROGRESS);
        }

        return 0;
    }

    /**
     * Reattaches the exit callback to a recreated coordinates dialog; the remoteness message,
     * found by its literal tag, gets an OK listener that feeds the last GPS result into the same
     * callback.
     */
    private void restoreGPSCallbacks() {
        mGpsDialog = (VisCoordDialog) mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
        if (mGpsDialog != null) {
            mGpsDialog.setOnExitCallback(mGPSOnExitCallback);
        }
        MessageDialog dia = (MessageDialog) mActivity.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_REMOTENESS");
        if (dia != null) {
            dia.setOnOkListener((dialog, which) -> {
                mGPSOnExitCallback.onExit(mGotGpsResult);
            });
        }
    }

    /**
     * Failure ends the visit only when the enforcing preference is exactly 1, after deleting the
     * card's GPS row. Example: preference 2 with success false still calls initVisit.
     */
    private VisCoordDialog.OnExitCallback mGPSOnExitCallback = new VisCoordDialog.OnExitCallback() {
        @Override
        public void onExit(boolean success) {
            mGotGpsResult = success;
            if (!success && (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1)) {
                OutletCardGPSDBUnit.delete(mOlCardId);
                onDismissClick();
            } else {
                initVisit();
            }
        }
    };

    /**
     * Cancels the visit off the main thread: the pre and post steps on the main thread manage
     * mIsSaving and the progress dialog, the background step cancels the visit data and the time
     * tracking.
     */
    private class CancelTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected void onPreExecute() {
            mIsSaving = true;

            if(mShowVisitProgressDialog) {
                VisitProgressDialog.newInstance(R.string.target_activity_progress_title_cancel)
                        .show(mActivity.getSupportFragmentManager(), DIALOG_TAG_PROGRESS);
            }

        }

        @Override
        protected Void doInBackground(Long... params) {
            // The order matches the array built in onDismissClick: card id first, outlet id
            // second.
            long olCardId = params[0];
            long outletId = params[1];
            LOG.debug(String.format(Locale.US, "Cancel visit. olCardId: %d; outletId: %d", olCardId, outletId));
            BizController bizController = new BizController(outletId);
            // Drops the stored last-shown dialog id for this card before the visit data is
            // cancelled.
            SharedPrefsHlpr.remove("last_shown_dialog_id" + olCardId);
            bizController.cancel(olCardId);
            // Uses mTimeSneak set by initTimeSneak; the sneak is cancelled before the
            // TimeKeeperConfig instance is destroyed.
            mTimeSneak.cancelVisitSneak();
            TimeKeeperConfig.getInstance().destroy();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared before any other step, so a new start is accepted again once the cancel is
            // done.
            mIsSaving = false;
            if(mShowVisitProgressDialog) {
                // Looked up by tag rather than held, since the dialog was shown as a fragment;
                // dismissAllowingStateLoss avoids an exception if the activity already saved its
                // state.
                Fragment progressDialog = mActivity.getSupportFragmentManager().findFragmentByTag(
                        DIALOG_TAG_PROGRESS);
                if (progressDialog != null) {
                    ((VisitProgressDialog) progressDialog).dismissAllowingStateLoss();
                }
            }

            // The gamification tracker's previous location is marked as a cancelled visit after
            // the cancel has finished.
            GamificationVisiter visiter = GamificationVisiter.getInstance();
            visiter.getPreviousLocation().setVisitState("VISIT_CANCEL");

        }
    }

    /**
     * Shows one radio button per visit type, using the list index as the button id, so the OK
     * handler maps the checked id straight back to the list entry.
     */
    public static class VisitTypeDialog extends DialogFragment implements View.OnClickListener {
        private RadioGroup mRadioGroup;
        private List<DbVisitTypes.VisitTypesModel> mDbCollection;
        private VisitPrefsHelper mVisitPrefsHelper;

        public static VisitTypeDialog newInstance() {
            return new VisitTypeDialog();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            mVisitPrefsHelper.onDismissClick();
        }

        @Override
        public void show(FragmentManager fm, String tag) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }

        @Override
        public void onResume() {
            super.onResume();
            int screenWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.90);
            int screenHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.90);
            if (screenHeight > screenWidth) {
                getDialog().getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout(screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            RadioButton button;
            View v = inflater.inflate(R.layout.dialog_multi_type_visit, null);
            v.findViewById(R.id.dialog_type_button_cancel).setOnClickListener(this);
            final Button okButton = (Button) v.findViewById(R.id.dialog_type_button_ok);
            okButton.setOnClickListener(this);

            mDbCollection = DbVisitTypes.getVisitTypesList();

            mRadioGroup = (RadioGroup) v.findViewById(R.id.types_radio_group);

            for (int i = 0; i < mDbCollection.size(); i++) {
                button = new RadioButton(v.getContext());
                // Ids run 0 to size minus 1 and match list positions; onClick depends on that
                // match.
                button.setId(i);
                button.setText(mDbCollection.get(i).getValue());
                button.setTextAppearance(v.getContext(), R.style._TextAppearance_RadioButton);
                // the first entry is the empty default type
                if (i == 0) {
                    button.setText("");
                    // When a type is required, checking the empty entry disables and greys OK and
                    // any other choice enables it; the listener is attached before check(0), so OK
                    // starts disabled.
                    if (UserPrefs.getObj().IS_VISIT_TYPE_REQUIRED.get()) {
                        button.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                            if (isChecked) {
                                okButton.setEnabled(false);
                                okButton.setTextColor(ContextCompat.getColor(
                                        v.getContext(), R.color._color_black_250));
                            } else {
                                okButton.setEnabled(true);
                                okButton.setTextColor(ContextCompat.getColor(
                                        v.getContext(), R.color.c__btn_flat_text));
                            }
                        });
                    }
                }
                mRadioGroup.addView(button);
            }
            // Index 0 starts selected, the empty entry for visit types and the first customer in
            // the customer dialog.
            mRadioGroup.check(0);

            // Requesting no title has to happen before the dialog's content is set, which
            // DialogFragment does after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return v;
        }



        @Override
        public void onClick(View v) {
            // Each button dismisses first and then reports; OK writes the chosen type key to the
            // visit and then starts it.
            switch (v.getId()) {
                case R.id.dialog_type_button_cancel:
                    dismiss();
                    mVisitPrefsHelper.onDismissClick();
                    break;
                case R.id.dialog_type_button_ok:
                    dismiss();
                    int key = mDbCollection.get(mRadioGroup.getCheckedRadioButtonId()).mKey;
                    mVisitPrefsHelper.getBizModel().getVisit().setVisitTypeId(key);
                    mVisitPrefsHelper.performVisit();
                    break;
            }
        }

        public void setVisitPrefsHelper(VisitPrefsHelper visitPrefsHelper) {
            mVisitPrefsHelper = visitPrefsHelper;
        }
    }

    /**
     * Unlike the type dialog, its customer list and listener are injected by the owner through
     * setDbCollection and setDialogButtonsClickListener before the view is built.
     */
    public static class CustomerDialog extends DialogFragment implements View.OnClickListener {


        private RadioGroup mRadioGroup;
        private List<DbCustomers.CustomerModel> mDbCollection;
        private DialogButtonsClickListener mDialogButtonsClickListener;

        /**
         * Arguments are set to an empty Bundle; the list travels through setDbCollection, not
         * through arguments.
         */
        public static CustomerDialog newInstance() {
            Bundle arguments = new Bundle();
            CustomerDialog customersVisitFragment = new CustomerDialog();
            customersVisitFragment.setArguments(arguments);
            return customersVisitFragment;
        }

        public void setDbCollection(List<DbCustomers.CustomerModel> dbCollection) {
            mDbCollection = dbCollection;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        public void setDialogButtonsClickListener(DialogButtonsClickListener dialogButtonsClickListener) {
            mDialogButtonsClickListener = dialogButtonsClickListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Back press or touch outside is reported as a cancel, which VisitPrefs turns into
            // onDismissClick.
            mDialogButtonsClickListener.onCancelClick();
        }

        @Override
        public void show(FragmentManager fm, String tag) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }

        @Override
        public void onResume() {
            super.onResume();
            int screenWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.90);
            int screenHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.90);
            if (screenHeight > screenWidth) {
                getDialog().getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout(screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            RadioButton button;
            View v = inflater.inflate(R.layout.dialog_multi_customer_visit, null);

            v.findViewById(R.id.dialog_customer_button_cancel).setOnClickListener(this);
            v.findViewById(R.id.dialog_customer_button_ok).setOnClickListener(this);

            mRadioGroup = (RadioGroup) v.findViewById(R.id.customers_radio_group);

            for (int i = 0; i < mDbCollection.size(); i++) {
                button = new RadioButton(v.getContext());
                button.setId(i);
                button.setText(mDbCollection.get(i).getValue());
                button.setTextAppearance(v.getContext(), R.style._TextAppearance_RadioButton);
                mRadioGroup.addView(button);
            }
            mRadioGroup.check(0);

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return v;
        }

        @Override
        public void onClick(View v) {
            // OK reads the customer at the checked index, the same value as the button id set in
            // onCreateView, and passes its customer id on.
            switch (v.getId()) {
                case R.id.dialog_customer_button_cancel:
                    dismiss();
                    mDialogButtonsClickListener.onCancelClick();
                    break;
                case R.id.dialog_customer_button_ok:
                    dismiss();
                    int custId = mDbCollection.get(mRadioGroup.getCheckedRadioButtonId()).mCustId;
                    mDialogButtonsClickListener.onOkClick(custId);
                    break;
            }
        }
    }

    /**
     * setUpDialog implements this to forward OK to VisitPrefs.onOkClick and cancel to
     * onDismissClick.
     */
    public interface DialogButtonsClickListener {
        void onOkClick(int custId);

        void onCancelClick();
    }

    //Bluetooth
    private void initBLE() {

        // Without BLE support the unsupported notice is shown and its dismissal continues the GPS
        // check; with support the adapter state decides between an enable request and an immediate
        // scan.
        if (BluetoothLEUtils.isBLESupport()) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);

            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

            // A missing adapter is handled like a disabled one, by asking the system to enable
            // Bluetooth.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mActivity.startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_CODE);
            } else {
                // The scan starts before GPS validation, so it runs while the rest of the start
                // flow continues.
                startBLEScan();
                validateGPSAndInitVisit();
            }

        } else {
            showUnsupportedDialog();
        }

    }

    /**
     * The notice is a plain AlertDialog; every kind of dismissal resets the marker and continues
     * without BLE, and DIALOG_UNSUPPORTED_BLE lets restoreDialogs show it again after recreation.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_unsupported_feature_ble)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    mVisibleDialog = DIALOGS_NOT_VISIBLE;
                    validateGPSAndInitVisit();
                }).create().show();
        mVisibleDialog = DIALOG_UNSUPPORTED_BLE;
    }

    /**
     * Starts the service in the foreground and then binds to it; the bindService result is stored,
     * so a failed bind leaves the flag false.
     */
    public void startBLEScan() {
        Intent BLIntent = new Intent(mActivity, BluetoothLEService.class);
        ContextCompat.startForegroundService(mActivity, BLIntent);
        mBLEServiceIsBound = mActivity.bindService(BLIntent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mBLEServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The bound flag is set when the binding is made, and unbindBLEService relies on it.
            mBLEServiceIsBound = true;
            // The binder is wrapped in a Messenger so the start request is sent as a Message.
            Messenger mMessenger = new Messenger(service);
            // message 3 asks the service to start scanning
            Message msg = Message.obtain(null, 3);
            // If sending fails the binding is dropped at once and the flag cleared, so
            // unbindBLEService will not unbind again.
            if (msg != null) {
                try {
                    mMessenger.send(msg);
                } catch (RemoteException e) {
                    mBLEServiceIsBound = false;
                    mActivity.unbindService(mBLEServiceConnection);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed. The binding itself
            // stays in place, so the bound flag is kept for unbindBLEService.
            LOG.debug("Error connecting to BluetoothLEService");
        }
    };

    /**
     * This only unbinds while a binding exists, since unbinding a connection that is not
     * bound throws.
     */
    public void unbindBLEService() {
        if (mBLEServiceIsBound) {
            mActivity.unbindService(mBLEServiceConnection);
            // Cleared after unbinding, so a second call is a no-op.
            mBLEServiceIsBound = false;
        }
    }
}
