/*
 * Shows the details card of one outlet: a header with last-visit info, content and map or
 * coordinate areas above an expandable attribute list, plus floating buttons to start or edit a
 * visit. onCreate reads settings from the arguments bundle or saved state and loads the model
 * through getModelInfo; initViews, initHeaderView and initData then bind it to views, and
 * refreshPage and onResume reload and rebind it. Starting a visit goes from startVisit to
 * createVisit and performVisit (through VisitPrefs or an availability screen) or to
 * createSvmVisit, and the results return in onActivityResult. Coordinate notifications, local
 * fast-sync broadcasts and an idle timer that offers queued sync imports update the screen while
 * it is shown.
 */
package com.solroren.sw.general.outlets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.outlets.OutletInfoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.SavingOutletCodeToFile;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizOutlet;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.navigation.task.TaskSingleView;
import com.solroren.sw.SWE.visit.visit_pref.OutletAvailabilityActivity;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimeoutTracker;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.outlets.db.DbOutletInfo;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.widget.OutletContentActivity;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.outlets.OutletOwner;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.visit.SupervisorVisitPrefActivity;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class OutletInfoFragment extends BaseOutletInfoFragment
        implements View.OnClickListener, FloatingActionsMenu.OnFloatingActionsMenuUpdateListener,
        OnMapReadyCallback, StartVisitHelper, OutletInfoPagerFragment.OnUserInteractionListener {

    /**
     * Result code set on the host activity when a visit launched with VISIT_REQUEST returns
     * RESULT_OK, just before the host is finished.
     */
    public static final int RESULT_CODE_SAVE_VISIT = 3001;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, where each
     * one decides whether the returning result refreshes the page or closes the host.
     */
    public static final int VISIT_REQUEST = 0;
    public static final int EDIT_REQUEST = 1;
    public static final int ATTRIBUTE_SETTINGS_REQUEST = 2;
    public static final int SUPERVISOR_VISIT_REQUEST = 3;

    /**
     * Identifiers of the two "cannot start visit" dialogs; they are kept in mVisibleDialogSet so
     * onResume can show the same dialog again after recreation.
     */
    private static final int DIALOG_START_VISIT = 1;
    private static final int DIALOG_INVALID_DATE = 5;
    /**
     * Extra key for the floating menu state stored in the host activity's intent and read back in
     * initFabs.
     */
    public static final String BUNDLE_FLOATING_MENU_STATE_KEY = "BUNDLE_FLOATING_MENU_STATE_KEY";
    /**
     * Route id that the short getInstance overloads put in the arguments when no route is given.
     */
    public static final int EMPTY_ROUTE = -99;

    /**
     * Permission request codes: the first opens the full map screen once location is granted, the
     * second shows the outlet coordinate dialog.
     */
    public static final int CODE_PERMISSION_LOCATION = 1002;
    public static final int CODE_PERMISSION_COORDINATE_DIALOG = 1003;

    /**
     * The first two keys are written only to saved instance state; the dialog key is used on the
     * host activity's intent.
     */
    private static final String BUNDLE_EDIT_OUTLET_MODE = "BUNDLE_EDIT_OUTLET_MODE";
    private static final String BUNDLE_SCREEN_ORIENTATION = "BUNDLE_SCREEN_ORIENTATION";
    private static final String BUNDLE_VISIBLE_DIALOG_KEY = "BUNDLE_VISIBLE_DIALOG_KEY";

    /**
     * Current outlet model, reloaded by getModelInfo in onCreate, onResume, refreshPage,
     * updateMapContainer and the fast-sync receiver, so views bound from it show the last loaded
     * state until one of those runs.
     */
    private OutletInfoModel mOutletInfo;
    private LinearLayout mMainStartVisitContainer;
    private TextView mLastVisitTime;
    private View mLastVisitContainer;
    private Button mContentButton;
    private LinearLayout mMapContainer;
    private LinearLayout mMapAndReceiveCoordinateContainer;
    private Button mReceiveCoordinateButton;
    private FrameLayout mReceiveCoordinateContainer;
    private SupportMapFragment mMapFragment;
    private ImageView mEditVisitButton;
    private TextView mOutletNameView;
    private LinearLayout mContentContainer;
    private OutletInfoExpandableAdapter mAdapter;
    /**
     * True when the screen is opened for visiting; it gates the start-visit area, the ordering
     * checks in initFabs and the last-visit row.
     */
    private boolean mForVisit;
    /**
     * mRouteId goes into visit and task intents and the visit lock check, while mRouteIdInfo is
     * only given to the attribute adapter.
     */
    private long mRouteId;
    private long mRouteIdInfo;
    private boolean mIsOnSingleView;
    private boolean mReleaseEnabled = false;
    private VisitPrefs mVisitPrefs;
    /**
     * Creation mode handed to VisitPrefs, set by createVisit: 1 for a fresh visit, 2 for editing
     * or continuing a draft.
     */
    private int mCreateVisit;
    private FloatingActionsMenu mFab;
    private View mCancelArea;
    /**
     * Time of the last date check; wasDateChanged compares it with today and then moves it to now.
     */
    private long mCurrentDate;
    private View mEmptyView;
    private ExpandableListView mAttributeList;
    /**
     * Used to post the coordinate dialog so it opens after the current click or permission
     * callback has returned.
     */
    private Handler mDialogHandler;
    private String mEventId;
    private boolean mIsFromTerritory;
    private boolean mIsMarsMode;
    private boolean mIsSalesWorksModule;

    private OutletInfoPagerFragment.OnFragmentInteractionListener mFragmentInteractionListener;
    private FloatingActionButton mFloatingButton;
    private View mTaskButton;
    /**
     * Bit flags for outlet editing: bit 0x10 enables the receive-coordinates controls in
     * initHeaderView and bit 2 allows image editing in isImagesEditingAllowed.
     */
    private int mOutletEditMode;

    /**
     * Orientation before and after recreation; checkNRunImport skips one import check when they
     * differ, so a rotation does not raise the import dialog again.
     */
    private int mPrevScreenOrientation;
    private int mCurScreenOrientation;

    /**
     * Created lazily in initSyncAutoImport; user interaction resets it and onPause removes its
     * callbacks.
     */
    private TimeoutTracker mIdleSyncTimer = null;

    /**
     * Ids of dialogs currently showing; the set is written into the host intent in
     * onSaveInstanceState and read back in onCreate so it outlives recreation.
     */
    private HashSet<Integer> mVisibleDialogSet = new HashSet<>();
    /**
     * Registered in onStart and removed in onStop. A fast-sync start hides the edit-visit button;
     * a stop reloads the model and recomputes the button with a shorter form of the rules in
     * refreshLastVisitContainer.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // requireNonNull makes a broadcast without an action fail here rather than at the
            // second comparison.
            if (Objects.requireNonNull(intent.getAction()).equals("FAST_SYNC_START")) {
                mEditVisitButton.setVisibility(View.GONE);
            }
            if (intent.getAction().equals("FAST_SYNC_STOP")) {
                mOutletInfo = getModelInfo(mOutletId);
                // When editing visits with end coordinates is denied and the last visit has them,
                // the button stays hidden whatever the sync state.
                if (UserPrefs.getObj().DENY_VISIT_WITH_END_COORDINATES_EDITING.get() &&
                    OutletCardGPSDBUnit.hasFinishCoordinates(mOutletInfo.lastVisitId)) {
                    mEditVisitButton.setVisibility(View.GONE);
                } else {
                    if (mOutletInfo.hasReturnDocs || UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
                        mEditVisitButton.setVisibility(View.GONE);
                    } else {
                        // Otherwise only a last visit from today that is not yet synced can be
                        // edited.
                        mEditVisitButton.setVisibility(mOutletInfo.lastTodayVisitNotSynced ? View.VISIBLE : View.GONE);
                    }
                }

            }
        }
    };

    /**
     * The SalesWorks loader takes only the outlet id, the other one also takes the event id, so
     * mIsSalesWorksModule and mEventId must be set before this runs, as onCreate does.
     */
    private OutletInfoModel getModelInfo(long outletId) {
        if (mIsSalesWorksModule) {
            return DbOutletInfo.getOutletInfoModel(outletId);
        }else {
            return DbOutletInfo.getOutletInfoModel(mEventId, outletId);
        }
    }

    /**
     * Convenience factories that fill in EMPTY_ROUTE for both route ids, false for the
     * single-view, visit and territory flags, and a null event id when none is given.
     */
    public static OutletInfoFragment getInstance(long outletId, String eventId) {
        return OutletInfoFragment.getInstance(outletId, OutletInfoFragment.EMPTY_ROUTE,
                OutletInfoFragment.EMPTY_ROUTE, false, false,false, eventId);
    }

    public static OutletInfoFragment getInstance(long outletId) {
        return OutletInfoFragment.getInstance(outletId, OutletInfoFragment.EMPTY_ROUTE,
                OutletInfoFragment.EMPTY_ROUTE, false, false,false, null);
    }

    public static OutletInfoFragment getInstance(long outletId, long routeId, long routeIdInfo,
                                                 boolean isOnSingleView, boolean forVisit) {
        return OutletInfoFragment.getInstance(outletId, routeId, routeIdInfo,
                isOnSingleView,forVisit,false, null);
    }

    /**
     * Packs all settings into the arguments bundle; onCreate reads them on first creation, and
     * onSaveInstanceState writes the same keys so a recreated instance reads them from saved state
     * instead.
     */
    public static OutletInfoFragment getInstance(long outletId, long routeId, long routeIdInfo,
                                                 boolean isOnSingleView, boolean forVisit, boolean isFromTerritory, String eventId) {
        OutletInfoFragment fragment = new OutletInfoFragment();
        Bundle args = new Bundle();
        args.putLong("BUNDLE_OUTLET_ID", outletId);
        args.putBoolean("BUNDLE_IS_ON_SINGLE_VIEW", isOnSingleView);
        args.putBoolean("BUNDLE_FOR_VISIT", forVisit);
        args.putLong("BUNDLE_ROUTE_ID", routeId);
        args.putLong("BUNDLE_ROUTE_ID_INFO", routeIdInfo);
        args.putBoolean("BUNDLE_FROM_TERRITORY", isFromTerritory);
        args.putString("BUNDLE_EVENT_ID", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host activity implements the pager's interaction
        // interface; otherwise it stays null.
        if (context instanceof OutletInfoPagerFragment.OnFragmentInteractionListener) {
            mFragmentInteractionListener = (OutletInfoPagerFragment.OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event each time this page becomes visible to the user.
        if (isVisibleToUser) {
            Logger.log(Event.OrderFormOLInfoInfo, Activity.Open);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
        // The visible-dialog set survives recreation through the host activity's intent extras
        // rather than savedInstanceState; see onSaveInstanceState.
        Bundle intentExtras = requireActivity().getIntent().getExtras();
        if (intentExtras != null && intentExtras.containsKey(BUNDLE_VISIBLE_DIALOG_KEY)) {
            mVisibleDialogSet = (HashSet<Integer>) intentExtras.getSerializable(BUNDLE_VISIBLE_DIALOG_KEY);
        }
        // The module mode picks the model loader, whether floating buttons exist and whether a
        // normal or a supervisor visit is started.
        mIsSalesWorksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
        mReleaseEnabled = true;
        long outletId;
        // First creation reads the arguments; recreation reads the same keys from saved state plus
        // the edit mode, the orientation and, if present, the visit preferences.
        if (savedInstanceState == null) {
            final Bundle args = this.getArguments();
            outletId = args.getLong("BUNDLE_OUTLET_ID");
            mIsOnSingleView = args.getBoolean("BUNDLE_IS_ON_SINGLE_VIEW");
            mForVisit = args.getBoolean("BUNDLE_FOR_VISIT");
            mRouteId = args.getLong("BUNDLE_ROUTE_ID");
            mRouteIdInfo = args.getLong("BUNDLE_ROUTE_ID_INFO");
            mIsFromTerritory = args.getBoolean("BUNDLE_FROM_TERRITORY");
            // A missing event id becomes an empty string, not null.
            mEventId = args.getString("BUNDLE_EVENT_ID", "");
            // Opened from a visit, the edit mode is fixed to 16, which sets bit 0x10 and clears
            // bit 2: 16 & 0x10 = 16 shows the receive-coordinates container, while 16 & 2 = 0
            // turns image editing off. Otherwise the mode is read for mOutletId.
            mOutletEditMode = mIsStartedFromVisit
                    ? 16
                    : DbOutlet.getOutletEditMode(mOutletId);

            // On first creation the baseline equals the current orientation, so checkNRunImport
            // does not skip.
            mPrevScreenOrientation = Utils.getScreenOrientation(requireActivity());

        } else {
            outletId = savedInstanceState.getLong("BUNDLE_OUTLET_ID");
            mIsOnSingleView = savedInstanceState.getBoolean("BUNDLE_IS_ON_SINGLE_VIEW");
            mForVisit = savedInstanceState.getBoolean("BUNDLE_FOR_VISIT");
            mRouteId = savedInstanceState.getLong("BUNDLE_ROUTE_ID");
            mRouteIdInfo = savedInstanceState.getLong("BUNDLE_ROUTE_ID_INFO");
            mIsFromTerritory = savedInstanceState.getBoolean("BUNDLE_FROM_TERRITORY");
            mEventId = savedInstanceState.getString("BUNDLE_EVENT_ID", "");
            mOutletEditMode = savedInstanceState.getInt(BUNDLE_EDIT_OUTLET_MODE);
            // Holds the orientation saved before recreation; onCreateView stores the new one in
            // mCurScreenOrientation.
            mPrevScreenOrientation = savedInstanceState.getInt(BUNDLE_SCREEN_ORIENTATION);

            // Visit preferences in progress are rebuilt from saved state and reattached to this
            // fragment as their StartVisitHelper.
            if (savedInstanceState.getBoolean("BUNDLE_IS_VISIT_PREFS_SAVED", false)) {
                mVisitPrefs = new VisitPrefs(getToolbarActivity(), savedInstanceState);
                mVisitPrefs.setStartVisitHelper(this);
            }
        }

        // Uses the outlet id just read from the arguments or saved state.
        mOutletInfo = getModelInfo(outletId);

        // Starting point for wasDateChanged.
        mCurrentDate = System.currentTimeMillis();
        mShowCommonMenuToolbar = false;
        mDialogHandler = new Handler();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Coordinate notifications are observed from view creation until onDestroy; the runnables
        // refresh the last-visit row and the map area.
        Notifier.OUTLET_COORD.observe(mOutletCoordinatesUpdate);
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);

        // Inflated without a parent and added to the container at the end.
        View frgContent = inflater.inflate(R.layout.frg_outlet_info, null);

        View headerView = inflater.inflate(R.layout.frg_outlet_info_header, null);
        // Without a model no views are bound, and the inflated layout is shown as is.
        if (mOutletInfo != null) {
            initViews(frgContent);
            initHeaderView(headerView);
            // The header goes into the list as a header view so it scrolls with the attributes; it
            // is added before initData sets the adapter, which older ListView versions require.
            mAttributeList.addHeaderView(headerView);
            initData();
            // Restores the adapter state written by mAdapter.saveState in onSaveInstanceState.
            mAdapter.restoreState(savedInstanceState);
        }

        // Compared with mPrevScreenOrientation in checkNRunImport and saved in
        // onSaveInstanceState.
        mCurScreenOrientation = Utils.getScreenOrientation(requireActivity());

        container.addView(frgContent);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Dialog ids and the floating menu state go into the host intent, which the activity keeps
        // across recreation, so onCreate and initFabs can read them back.
        final Intent callerActivityIntent = requireActivity().getIntent();
        callerActivityIntent.putExtra(BUNDLE_VISIBLE_DIALOG_KEY, mVisibleDialogSet);

        // Key names match those read in onCreate.
        outState.putLong("BUNDLE_OUTLET_ID", mOutletInfo.outletId);
        outState.putBoolean("BUNDLE_IS_ON_SINGLE_VIEW", mIsOnSingleView);
        outState.putBoolean("BUNDLE_FOR_VISIT", mForVisit);
        outState.putLong("BUNDLE_ROUTE_ID", mRouteId);
        outState.putLong("BUNDLE_ROUTE_ID_INFO", mRouteIdInfo);
        outState.putBoolean("BUNDLE_FROM_TERRITORY", mIsFromTerritory);
        outState.putString("BUNDLE_EVENT_ID", mEventId);
        outState.putInt(BUNDLE_EDIT_OUTLET_MODE, mOutletEditMode);
        // Saved as the current orientation so that after recreation it becomes
        // mPrevScreenOrientation.
        outState.putInt(BUNDLE_SCREEN_ORIENTATION, mCurScreenOrientation);
        // mFab is set only outside SalesWorks mode, because initFabs runs only then.
        if (!mIsSalesWorksModule) {
            callerActivityIntent.putExtra(BUNDLE_FLOATING_MENU_STATE_KEY, mFab.onSaveInstanceState());
        }

        // Visit preferences in progress are saved so onCreate can rebuild them when the saved
        // state marks them present.
        if (mVisitPrefs != null) {
            mVisitPrefs.saveState(outState);
        }
        mAdapter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Whatever the result, the visit helper is released and the page reloaded; on
            // RESULT_OK the GPS request may be restored and the host closes with
            // RESULT_CODE_SAVE_VISIT.
            case VISIT_REQUEST:
                if (mVisitPrefs != null) {
                    mVisitPrefs.unbindBLEService();
                    cleanVisitPrefs();
                }
                refreshPage(mOutletInfo.outletId);

                if (resultCode == android.app.Activity.RESULT_OK) {
                    // The GPS request is restored only when GPS is used, a start timeout is set
                    // and end coordinates are enforced; null is passed only when the result has no
                    // extras, while extras without the key give 0.
                    if (UserPrefs.getObj().USE_GPS.get()
                            && UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0
                            && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0) {
                        Long savedVisitId = null;
                        if (data != null && data.getExtras() != null) {
                            savedVisitId = data.getExtras().getLong("EXTRAS_SAVED_VISIT_ID_RESULT");
                        }
                        MobileCoordinatesLogic.restoreGpsRequest(getActivity(), savedVisitId);
                    }
                    if (getActivity() != null) {
                        getActivity().setResult(RESULT_CODE_SAVE_VISIT);
                        getActivity().finish();
                    }
                }
                break;

            case EDIT_REQUEST:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    refreshPage(mOutletInfo.outletId);
                }
                break;
            // Only attribute settings changed, so the list items are refreshed without reloading
            // the model.
            case ATTRIBUTE_SETTINGS_REQUEST:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    mAdapter.refreshItems();
                }
                break;
            // A saved supervisor visit closes the host with the same result code; any other result
            // reloads the page.
            case SUPERVISOR_VISIT_REQUEST:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    requireActivity().setResult(resultCode);
                    requireActivity().finish();
                } else {
                    refreshPage(mOutletInfo.outletId);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Offers the queued-sync import dialog when finished tasks are waiting. It is skipped once
     * after a rotation and while a dialog with this tag is already shown. Example: saved in
     * portrait and recreated in landscape, the first onResume finds the orientations differ,
     * aligns them and returns; the next timer tick proceeds.
     */
    private void checkNRunImport(boolean isAuto) {
        if (mPrevScreenOrientation != mCurScreenOrientation
                || getParentFragmentManager().findFragmentByTag("importing.QueueSyncImportDialog") != null) {
            mPrevScreenOrientation = mCurScreenOrientation;
            return;
        }

        String dbName = MainDbProvider.getActiveDbName();
        // mDoneTask counts finished queue tasks for the active database; zero means nothing to
        // import.
        if (DbQueueSync.getSyncData(getContext(), dbName).mDoneTask > 0) {
            QueueSyncImportDialog
                    .getInstance(dbName, isAuto)
                    .show(getParentFragmentManager(), "importing.QueueSyncImportDialog");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts arrive only while the fragment is
        // started.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FAST_SYNC_START");
        intentFilter.addAction("FAST_SYNC_STOP");
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mMessageReceiver, intentFilter);
    }

    /**
     * Turns on idle-triggered import when AUTOMATIC_IMPORT_OF_PACKAGES is positive. Example: 120
     * gives a first check after 120000 ms without interaction; the callback then resets the timer
     * to 10000 ms, so checks repeat every 10 s until the user touches the screen and
     * onUserInteraction resets it.
     */
    private void initSyncAutoImport() {
        int importTimeout = UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get();
        // Zero or a negative value disables it and leaves no interaction listener set.
        if (importTimeout <= 0) {
            return;
        }

        // Registering this fragment lets onUserInteraction reset the timer.
        mFragmentInteractionListener.setOnUserInteractionListener(this);

        // The timer is reused across resumes; only its schedule is reset.
        if (mIdleSyncTimer == null) {
            mIdleSyncTimer = new TimeoutTracker(TimeUnit.SECONDS.toMillis(importTimeout), () -> {
                checkNRunImport(false);
                mIdleSyncTimer.resetTimer(TimeUnit.SECONDS.toMillis(10));
            });
        }

        mIdleSyncTimer.resetTimer();
    }

    /**
     * Counterpart of initSyncAutoImport, called from onPause.
     */
    private void stopSyncAutoImport() {
        if (mFragmentInteractionListener != null) {
            mFragmentInteractionListener.setOnUserInteractionListener(null);
        }
        if (mIdleSyncTimer != null) {
            mIdleSyncTimer.removeCallbacks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mAdapter.refreshItems();
        // Reloads for mOutletId to pick up changes made while the screen was paused.
        mOutletInfo = getModelInfo(mOutletId);
        refreshLastVisitContainer();

        // If the day rolled over while the screen was away, the whole page is rebuilt.
        if (wasDateChanged()) {
            refreshPage(mOutletInfo.outletId);
        }

        // Restore the dialogs that were visible before recreation
        for(Integer id: mVisibleDialogSet) {
            // Uses the same calls that startVisit makes, passing the set so the dialog can keep
            // its id there.
            switch (id) {
                case DIALOG_START_VISIT:
                    UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSet,
                            getString(R.string.label_kfu_vis_coord_no_outlet_coordinates),
                            DIALOG_START_VISIT, R.string.c_msg_attention);
                    break;
                case DIALOG_INVALID_DATE:
                    UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSet,
                            getString(R.string.outlet_info_invalid_date_msg),
                            DIALOG_INVALID_DATE, R.string.c_msg_attention);
                    break;
            }
        }

        // isAuto is true for the check made on resume, and false for the idle timer's check.
        checkNRunImport(true);

        initSyncAutoImport();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapse state is stored before leaving, so new adapters made by initData start with it.
        saveGroupState();

        stopSyncAutoImport();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        // Pairs with the observe calls in onCreateView, using the same runnable instances.
        Notifier.OUTLET_COORD.unobserve(mOutletCoordinatesUpdate);
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The edit button reopens the last visit (isNewVisit false), the start buttons begin a new
        // one, and the task button opens outlet tasks read-only for this outlet and route.
        switch (view.getId()) {
            case R.id.frg_outlet_info_last_visit_edit_button:
                startVisit(false);
                break;

            case R.id.frg_outlet_info_task_button:
                Intent intent = BizActivity.getStartIntent(getActivity(), TaskSingleView.class, "act_OutletTask");
                intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
                intent.putExtra("TaskFragment.EXTRAS_ONLY_READ_MODE_KEY", true);
                intent.putExtra("TaskFragment.EXTRAS_OL_ID_FOR_READ_MODE_KEY", mOutletInfo.outletId);
                intent.putExtra("TaskFragment.EXTRAS_ROUTE_ID_FOR_READ_MODE_KEY", mRouteId);
                startActivity(intent);
                break;

            case R.id.outlet_act_start_visit:
            case R.id.outlet_act_start_visit_start_item:
                startVisit(true);
                break;
            // Tapping outside the expanded menu collapses it; onMenuCollapsed then hides the
            // cancel area.
            case R.id.outlet_act_start_visit_cancel_area:
                mFab.collapse();
                break;
            default:
                break;
        }
    }

    /**
     * The cancel area is visible exactly while the floating menu is expanded.
     */
    @Override
    public void onMenuExpanded() {
        mCancelArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMenuCollapsed() {
        mCancelArea.setVisibility(View.GONE);
    }

    /**
     * Group state is saved before initData replaces the adapter, so the new adapter opens with the
     * same groups collapsed.
     */
    public void refreshPage(long outletId) {
        saveGroupState();
        mOutletInfo = getModelInfo(outletId);
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_LOCATION:
                // Each code repeats the action the permission was asked for, only when it was
                // granted.
                if(Permissions.validatePermission(grantResults)) {
                    startGMapsActivity();
                }
                break;
            case CODE_PERMISSION_COORDINATE_DIALOG:
                if(Permissions.validatePermission(grantResults)) {
                    // Posted rather than called, so the dialog opens after this callback returns.
                    mDialogHandler.post(this::showCoordinateDialog);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes updateMapContainer as the callback so the map appears once coordinates have been
     * taken.
     */
    private void showCoordinateDialog() {
        mFragmentInteractionListener.callShowOutletCoordinateDialog(mOutletInfo.outletId,
                this::updateMapContainer);
    }

    /**
     * Kept as fields so the same instances can be unobserved in onDestroy.
     */
    private final Runnable mVisitCoordinatesUpdate = this::refreshLastVisitContainer;

    private final Runnable mOutletCoordinatesUpdate = this::updateMapContainer;

    /**
     * Switches the header from "no coordinates" to the map. View.post runs the work on the UI
     * thread; the map area shows only with Google Play services, the model is reloaded before
     * getMapAsync so onMapReady reads the new coordinates, and the options menu is rebuilt.
     */
    private void updateMapContainer() {
        mMapContainer.post(() -> {
            mAdapter.refreshItems();
            mReceiveCoordinateContainer.setVisibility(View.GONE);
            mMapAndReceiveCoordinateContainer.setVisibility(
                    isGooglePlayServicesAvailable(SalesWorksApplication.getContext())
                            ? View.VISIBLE : View.GONE);
            mMapContainer.setVisibility(View.VISIBLE);
            mOutletInfo = getModelInfo(mOutletId);
            mMapFragment.getMapAsync(this);
            getActivity().invalidateOptionsMenu();
        });
    }

    /**
     * True once initViews and initData have run.
     */
    public boolean isInitialized() {
        return mAdapter != null && mEmptyView != null;
    }

    private void saveGroupState() {
        if (mAdapter != null) {
            // Stored under a single preference key, so the collapsed groups carry over to the next
            // outlet shown and across sessions.
            Preferences.getObj().S_OUTLET_INFO_COLLPSE_GROUP.set(mAdapter.getCollapseGroups());
        }
    }

    /**
     * Binds the model to the views from initViews and initHeaderView, which must have run: empty
     * view, name, a new adapter, start area, task button, last-visit row, content row and the map
     * or coordinate area.
     */
    private void initData() {
        // Outlet id -1 shows the empty view.
        mEmptyView.setVisibility(mOutletInfo != null && mOutletInfo.outletId == -1 ? View.VISIBLE : View.GONE);
        if (mOutletInfo != null) {
            mOutletNameView.setText(mOutletInfo.outletName);
        }
        // A new adapter each time, started with the collapse groups that saveGroupState stored.
        mAdapter = new OutletInfoExpandableAdapter(getContext(), mOutletInfo.outletId, mRouteIdInfo,
                mSubstituteStaffId, Preferences.getObj().S_OUTLET_INFO_COLLPSE_GROUP.get());

        mAttributeList.setAdapter(mAdapter);
        // The start area is shown only on visit screens whose visit is not locked for this outlet
        // and route.
        final boolean isForStartButtonVisit = mForVisit && !DbOutletInfo.isVisitLocked(mOutletInfo.outletId, mRouteId);

        if (!mIsSalesWorksModule) {
            mMainStartVisitContainer.setVisibility(isForStartButtonVisit ? View.VISIBLE : View.GONE);
        }

        // Task button only in Mars mode and outside a visit.
        mTaskButton.setVisibility((mIsMarsMode && !mIsStartedFromVisit) ? View.VISIBLE : View.GONE);
        refreshLastVisitContainer();
        mContentContainer.setVisibility(isContentButtonVisible() ? View.VISIBLE : View.GONE);

        // Exactly one of the map and the receive-coordinates container is shown, based on stored
        // GPS data, overriding the edit-mode visibility set in initHeaderView; the map loads only
        // when its outer container is visible too, that is, when Play services are available.
        mMapContainer.setVisibility(mOutletInfo.hasOutletGpsData ? View.VISIBLE : View.GONE);
        mReceiveCoordinateContainer.setVisibility(!mOutletInfo.hasOutletGpsData ? View.VISIBLE : View.GONE);
        if (mMapContainer.getVisibility() == View.VISIBLE && mMapAndReceiveCoordinateContainer.getVisibility() == View.VISIBLE) {
            mMapFragment.getMapAsync(this);
        }
    }

    /**
     * The row appears only on visit screens, for outlets that have visits, when not opened from a
     * visit; it shows the last visit's date and time and decides whether the edit button is shown.
     */
    private void refreshLastVisitContainer() {
        final boolean showLastVisit = mForVisit && !mOutletInfo.hasNoVisits && !mIsStartedFromVisit;
        // True when checkPreviousGPS returns false for the last visit.
        final boolean hasVisitWithStartGPS = !OutletCardGPSDBUnit.checkPreviousGPS(mOutletInfo.lastVisitId);

        mLastVisitContainer.setVisibility(showLastVisit ? View.VISIBLE : View.GONE);

        if (showLastVisit) {
            mLastVisitTime.setText(String.format(getString(R.string.label_outlet_info_last_visit_date),
                    mOutletInfo.lastVisitDate, mOutletInfo.lastVisitTime));

            // The end-coordinates denial applies only when hasVisitWithStartGPS is false;
            // otherwise return documents or the global denial hide the button, and in the
            // remaining cases it shows only for an unsynced visit from today.
            if (UserPrefs.getObj().DENY_VISIT_WITH_END_COORDINATES_EDITING.get() && 
                    OutletCardGPSDBUnit.hasFinishCoordinates(mOutletInfo.lastVisitId) &&
                    !hasVisitWithStartGPS) {
                mEditVisitButton.setVisibility(View.GONE);
            } else {
                if (mOutletInfo.hasReturnDocs || UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
                    mEditVisitButton.setVisibility(View.GONE);
                } else {
                    if (hasVisitWithStartGPS && mOutletInfo.lastTodayVisitNotSynced) {
                        mEditVisitButton.setVisibility(View.VISIBLE);
                    } else {
                        mEditVisitButton.setVisibility(mOutletInfo.lastTodayVisitNotSynced ? View.VISIBLE : View.GONE);
                    }
                }
            }

            // The click listener is attached only while the row is shown.
            mEditVisitButton.setOnClickListener(this);
        }
    }

    /**
     * Floating buttons are set up only outside SalesWorks mode; in SalesWorks their area is
     * hidden.
     */
    private void initViews(View frgContent) {
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        mEmptyView = frgContent.findViewById(R.id.outlet_info_empty_view);

        if (!mIsSalesWorksModule) {
            initFabs(frgContent);
        } else {
            frgContent.findViewById(R.id.frg_outlet_info_floating_button_area).setVisibility(View.GONE);
        }
        mAttributeList = frgContent.findViewById(R.id.frg_outlet_info_outlet_attributes);
    }

    /**
     * On visit screens, a multi-item menu (start visit or order) replaces the single button only
     * when ordering outside a visit is handled locally, order data exists, the module is
     * SalesWorks, the outlet can sell or has a return document type, and it has an ordering
     * activity; otherwise the single button gets the click listener.
     */
    private void initFabs(View frgContent) {
        mMainStartVisitContainer = frgContent.findViewById(R.id.frg_outlet_info_floating_button_area);
        mFab = frgContent.findViewById(R.id.outlet_act_start_visit_floating_menu);
        final View startVisitContainer = frgContent.findViewById(R.id.outlet_act_main_start_visit_container);
        mFloatingButton = frgContent.findViewById(R.id.outlet_act_start_visit);
        final boolean useOrderOutsideVisit = UserPrefs.getObj().USE_ORDER_OUTSIDE_VISIT.get();
        // Local handling needs the order-outside-visit setting, local outlets and no mandatory
        // distribution.
        final boolean controlledByBll = useOrderOutsideVisit && DbOutletInfo.hasLocalOutlets(mOutletId)
                && !Preferences.getObj().B_DISTRIBUTION_NECESSARY.get();

        if (mForVisit) {
            boolean hasOrderingActivity = false;

            // Looks for either ordering activity name; the first match ends the search.
            for (BizOutlet.Activity activity : BizOutlet.getActivities(mOutletId)) {
                if (activity.name.equals("act_Ordering") ||
                        activity.name.equals("act_OrderingDistribution")) {
                    hasOrderingActivity = true;
                    break;
                }
            }

            final boolean showOrderStartButton = controlledByBll && DbOrders.hasOrderData(mOutletInfo.outletId) &&
                    mIsSalesWorksModule &&
                    (DbDebts.canSale(mOutletId, Integer.MAX_VALUE) || DbDocumentPref.hasReturnDocumentType(mOutletId)) &&
                    hasOrderingActivity;

            if (showOrderStartButton) {
                startVisitContainer.setVisibility(View.GONE);
                mFab.setOnFloatingActionsMenuUpdateListener(this);
                frgContent.findViewById(R.id.outlet_act_start_visit_order_item).setOnClickListener(this);
                frgContent.findViewById(R.id.outlet_act_start_visit_start_item).setOnClickListener(this);
                // The menu's expansion state from before recreation comes back from the host
                // intent; see onSaveInstanceState.
                Bundle state = requireActivity().getIntent().getExtras();
                if (state != null && state.containsKey(BUNDLE_FLOATING_MENU_STATE_KEY)) {
                    mFab.onRestoreInstanceState(state.getParcelable(BUNDLE_FLOATING_MENU_STATE_KEY));
                }
                mCancelArea = frgContent.findViewById(R.id.outlet_act_start_visit_cancel_area);
                mCancelArea.setVisibility(!mFab.isExpanded() ? View.GONE : View.VISIBLE);
                mCancelArea.setOnClickListener(this);
            } else {
                mFab.setVisibility(View.GONE);
                mFloatingButton.setOnClickListener(this);
            }
        }

        // Inside a visit neither start control is shown, whatever was chosen above.
        if (mIsStartedFromVisit) {
            mFab.setVisibility(View.GONE);
            mFloatingButton.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter is the inflated header layout.
     */
    private void initHeaderView(View frgContent) {
        mTaskButton = frgContent.findViewById(R.id.frg_outlet_info_task_button);
        mTaskButton.setOnClickListener(this);

        mLastVisitContainer = frgContent.findViewById(R.id.frg_outlet_info_last_visit_time_container);
        mLastVisitTime = frgContent.findViewById(R.id.frg_outlet_info_last_visit_time);
        mEditVisitButton = frgContent.findViewById(R.id.frg_outlet_info_last_visit_edit_button);
        mContentButton = frgContent.findViewById(R.id.frg_outlet_info_content_button);
        // The content screen receives the outlet id and the edit mode.
        mContentButton.setOnClickListener(v -> requireActivity()
                .startActivity(OutletContentActivity.createIntent(
                        getActivity(), mOutletInfo.outletId, mOutletEditMode)));
        mContentContainer = frgContent.findViewById(R.id.frg_outlet_info_content_container);
        mMapAndReceiveCoordinateContainer = frgContent.findViewById(R.id.frg_map_and_button_receive_coordinate_container);
        // The map area needs Google Play services.
        mMapAndReceiveCoordinateContainer.setVisibility(isGooglePlayServicesAvailable(
                requireActivity().getApplicationContext()) ? View.VISIBLE : View.GONE);
        mMapContainer = frgContent.findViewById(R.id.frg_map_container);
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.frg_outlet_info_map);

        mReceiveCoordinateContainer = frgContent.findViewById(R.id.frg_outlet_receive_coordinates_container);
        // Bit 0x10 of the edit mode sets the coordinate container's first visibility; initData
        // then resets it from the GPS data.
        mReceiveCoordinateContainer.setVisibility((mOutletEditMode & 0x10) > 0
                ?  View.VISIBLE : View.GONE);
        mReceiveCoordinateButton = frgContent.findViewById(R.id.frg_outlet_receive_coordinates_button);
        // The receive button is active only with bit 0x10, outside a visit and in SalesWorks mode.
        if ((mOutletEditMode & 0x10) > 0 && !mIsStartedFromVisit && mIsSalesWorksModule) {
            mReceiveCoordinateButton.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable._ic_btn_get_coord_normal),
                    null, null, null);
            mReceiveCoordinateButton.setText(getContext().getResources().getString(mIsSalesWorksModule
                    ? R.string.label_receive_gps_coordinates
                    : R.string.label_no_coordinates));
            mReceiveCoordinateButton.setOnClickListener(v -> {
                final Permissions permissionToLocation = Permissions.getPermissionToLocation();
                permissionToLocation.setToSnackBarView(R.id.outlet_info_empty_view);
                // When checkPermission returns true the dialog is posted at once; the request code
                // sends a later grant to onRequestPermissionsResult.
                if(Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_COORDINATE_DIALOG)) {
                    mDialogHandler.post(this::showCoordinateDialog);
                }
            });
        } else {
            // Otherwise the button is a plain "no coordinates" label with no icon that does not
            // take clicks.
            mReceiveCoordinateButton.setText(R.string.label_no_coordinates);
            mReceiveCoordinateButton
                    .setCompoundDrawables(null, null, null, null);
            mReceiveCoordinateButton.setClickable(false);
        }

        mOutletNameView = frgContent.findViewById(R.id.frg_outlet_info_outlet_name);
    }

    /**
     * Draws one fixed marker at the outlet, tinted by owner colour, and opens the full map screen
     * from clicks on the map or the marker once location permission is held.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Cleared first because getMapAsync runs again after coordinate updates and would
        // otherwise add a second marker.
        googleMap.clear();
        LongSparseArray<OutletOwner> outletOwnersList = DbOutlets.getOutletOwnersList();

        LatLng latLng = new LatLng(mOutletInfo.latitude, mOutletInfo.longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        // Copied as mutable so the Canvas can draw into it; bitmaps decoded from resources are
        // immutable by default.
        Bitmap mainBitmap = BitmapFactory.decodeResource(getResources(), R.drawable._ic_pin_normal_white).copy(
                Bitmap.Config.ARGB_8888, true);
        Canvas tempCanvas = new Canvas(mainBitmap);
        Paint tempPaint = new Paint();
        // Outlet -1 uses "-1" as the colour key; every other outlet is looked up in the owners
        // list.
        String ownerId = mOutletInfo.outletId == -1 ? "-1"
                : outletOwnersList.get(mOutletInfo.outletId).ownerId;
        // MULTIPLY tints the white pin with the owner colour while keeping its shading; drawing
        // the bitmap onto its own canvas applies the filter in place.
        tempPaint.setColorFilter(new PorterDuffColorFilter(
                GoogleMapEventActivity.generateColorFromGuid(ownerId),
                PorterDuff.Mode.MULTIPLY));
        tempCanvas.drawBitmap(mainBitmap, 0, 0, tempPaint);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mainBitmap));
        markerOptions.anchor(0.5f, 0.75f);
        // Zoom 16 on API level 22, 17 on every other level.
        float zoom = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 ? 16f : 17f;
        googleMap.addMarker(markerOptions.position(latLng).flat(true));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        // With gestures off the preview stays fixed; taps still reach the click listeners below.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        final Permissions permissionToLocation = Permissions.getPermissionToLocation();
        googleMap.setOnMapClickListener((latLng1) -> {
            permissionToLocation.setToSnackBarView(R.id.outlet_info_empty_view);
            if(Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION)) {
                startGMapsActivity();
            }
        });

        googleMap.setOnMarkerClickListener(marker -> {
            permissionToLocation.setToSnackBarView(R.id.outlet_info_empty_view);
            if(Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION)) {
                startGMapsActivity();
            }
            // Returning false keeps the map's default marker handling as well as opening the map
            // screen.
            return false;
        });
    }


    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_task_requisite_outlet_info_title;
    }

    private boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * The content row appears when images may be edited or the outlet already has image rows.
     */
    private boolean isContentButtonVisible() {
        return isImagesEditingAllowed() || DbContent.hasCdbContentRows(String.valueOf(mOutletInfo.outletId), ContentTypes.OutletImages.getValue());
    }

    private boolean isImagesEditingAllowed() {
        // Needs a real outlet and bit 2 of the edit mode; for example, 16 from a visit gives 16 &
        // 2 = 0, so editing is off.
        return (mOutletInfo.outletId != -1 && (mOutletEditMode & 2) > 0);
    }

    private void startGMapsActivity() {
        final Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        // The outlet id is passed as a string under OUTLET_LIST.
        intent.putExtra("OUTLET_LIST", String.valueOf(mOutletInfo.outletId));
        getActivity().startActivity(intent);
    }

    /**
     * Example: isNewVisit true with a non-draft last visit gives 1; editing, or a draft last
     * visit, gives 2.
     */
    private void createVisit(boolean isNewVisit) {
        mCreateVisit = isNewVisit && !DbBizVisit.isDraftVisit(mOutletInfo.lastVisitId)
                ? 1
                : 2;
        performVisit();
    }

    private void performVisit() {
        // A non-zero availability for today's last visit opens the availability screen under
        // VISIT_REQUEST instead of running the visit preferences.
        if (DbBizVisit.getLastTodayVisitAvailability(mOutletId) != 0) {
            final Intent outletAvailabilityIntent = new Intent(getActivity(), OutletAvailabilityActivity.class);
            outletAvailabilityIntent.putExtra("KEY_ROUTE_ID", mRouteId);
            outletAvailabilityIntent.putExtra("KEY_OUTLET_ID", mOutletId);
            outletAvailabilityIntent.putExtra("KEY_VISIT_MODE", BizVisit.VISIT_MODE_EDIT);
            startActivityForResult(outletAvailabilityIntent, VISIT_REQUEST);
            MockLocationDialog.removeDialog(this);
        } else {
            // Preferences are checked with this fragment as their StartVisitHelper, which
            // implements startVisitActivity and cleanVisitPrefs below.
            mVisitPrefs = new VisitPrefs(mOutletInfo.outletId, mRouteId, false, mCreateVisit, getToolbarActivity());
            mVisitPrefs.setStartVisitHelper(this);
            mVisitPrefs.checkPrefsAndStart();
            // With visit timing on, an instant start/edit entry is recorded for the active visit's
            // card id, and a GPS entry too when a location provider is enabled.
            if (TimingsController.isVisitTimingEnabled()) {
                TimingsController.createActivityWithSameBeginAndEndDateTime(String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                        TimingsActivities.START_EDIT_VISIT.getActivityCode());
                if (CoordinatesUtils.isProviderEnabled()) {
                    TimingsController.createActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                            TimingsActivities.GPS_COORDINATES.getActivityCode());
                }
            }
            Logger.log(Event.Visit, Activity.Start);
            MockLocationDialog.removeDialog(this);
            // The outlet code is written to a file once the visit start has run.
            SavingOutletCodeToFile.saveToFile(Long.toString(mOutletInfo.outletId));
        }
    }

    /**
     * Checks run in order and the first match wins: a failed checkTimeForVisit still creates the
     * visit with the tomorrow-day setting, mReleaseEnabled false and SalesWorks; otherwise it
     * shows the invalid-date dialog; missing outlet coordinates under enforced start coordinates
     * show their dialog; outside SalesWorks a supervisor visit starts; in SalesWorks a normal
     * visit starts unless the quest dialog is visible.
     */
    private void startVisit(boolean isNewVisit) {
        if (!UtilOutlet.checkTimeForVisit() &&
                Preferences.getObj().B_VISIT_TOMORROW_DAY.get() &&
                !mReleaseEnabled && mIsSalesWorksModule) {
            createVisit(isNewVisit);
        } else if (!UtilOutlet.checkTimeForVisit()) {
            UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSet,
                    getString(R.string.outlet_info_invalid_date_msg),
                    DIALOG_INVALID_DATE, R.string.c_msg_attention);
        } else if (!DbOutletCoordinates.hasCoordinates(mOutletInfo.outletId) &&
                UserPrefs.getObj().USE_GPS.get() &&
                UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0 &&
                UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0) {
            UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSet,
                    getString(R.string.label_kfu_vis_coord_no_outlet_coordinates),
                    DIALOG_START_VISIT, R.string.c_msg_attention);
        } else if (!mIsSalesWorksModule) {
            createSvmVisit(isNewVisit);
        } else if (mIsSalesWorksModule && !mFragmentInteractionListener
                .isQuestDialogVisible(false)
        ) {
            createVisit(isNewVisit);
        }
    }

    /**
     * An empty session is passed for a new visit; otherwise today's last session for this event
     * and outlet is passed, with item type 0 both here and in the lookup.
     */
    private void createSvmVisit(boolean isNewVisit) {
        Logger.log(Event.Visit, Activity.Start);
        Intent intent = new Intent(getContext(), SupervisorVisitPrefActivity.class);
        intent.putExtra("EXTRAS_EVENT_ID", mEventId);
        intent.putExtra("EXTRAS_SESSION", isNewVisit
                ? ""
                : DbSvmVisit.getLastTodaySession(mEventId, String.valueOf(mOutletInfo.outletId), 0));
        intent.putExtra("EXTRAS_ITEM_ID", String.valueOf(mOutletInfo.outletId));
        intent.putExtra("ETRAS_ITEM_TYPE", 0);
        startActivityForResult(intent, SUPERVISOR_VISIT_REQUEST);
    }

    /**
     * Example: checked at 23:50 and resumed at 00:10 the next day, isToday is false, so it returns
     * true and moves the stamp to now; a second call that day returns false.
     */
    private boolean wasDateChanged() {
        boolean result = !DateUtils.isToday(mCurrentDate);
        mCurrentDate = System.currentTimeMillis();
        return result;
    }

    /**
     * Null when no visit preferences are in progress; cleanVisitPrefs and VISIT_REQUEST results
     * reset it.
     */
    public VisitPrefs getVisitPrefs() {
        return mVisitPrefs;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached host is kept.
        mFragmentInteractionListener = null;
    }

    /**
     * Opens the visit screen for this outlet and route in edit mode; its result comes back under
     * VISIT_REQUEST.
     */
    @Override
    public void startVisitActivity() {
        final Intent visitIntent = new Intent(getActivity(), TargetActivity.class);
        visitIntent.putExtra("KEY_ROUTE_ID", mRouteId);
        visitIntent.putExtra("KEY_OUTLET_ID", mOutletInfo.outletId);
        visitIntent.putExtra("KEY_VISIT_MODE", BizVisit.VISIT_MODE_EDIT);
        startActivityForResult(visitIntent, VISIT_REQUEST);
    }

    /**
     * Drops the reference once the visit flow no longer needs it, so getVisitPrefs returns null.
     */
    @Override
    public void cleanVisitPrefs() {
        mVisitPrefs = null;
    }

    /**
     * Any user interaction resets the idle import timer and postpones the import check.
     */
    @Override
    public void onUserInteraction() {
        if (mIdleSyncTimer != null) {
            mIdleSyncTimer.resetTimer();
        }
    }
}
