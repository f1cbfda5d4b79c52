/*
 * Shows one outlet's details as tabbed pages in a ViewPager, with toolbar menu actions and, in
 * SalesWorks mode, buttons to start a visit or a quick order. Factory methods pack the launch
 * parameters into an arguments Bundle. onCreate reads them back, or reads the saved state after
 * recreation, and loads the OutletInfoModel that most actions read. onCreateView then builds the
 * pager and buttons, and onCreateToolbarMenu adds items chosen by the outlet's edit-mode bits and
 * the stored preferences. Activities started for a result come back through onActivityResult,
 * keyed by request code. Open dialogs are tracked in two integer sets so that onResume can show
 * them again.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.mainDb.outlets.OutletInfoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.outlet_editor.CustomFieldsActivity;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.payment.OrderPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.TerritoryChooseDialog;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter;
import com.solroren.sw.SWE.visit.SavingOutletCodeToFile;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.journal.DocumentsFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizOutlet;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderFinishingHelper;
import com.solroren.sw.SWE.visit.navigation.pos.PosFragment;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.OutletAvailabilityActivity;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.general.alt_classification.AltClassificationBizFragment;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;
import com.solroren.sw.general.bluebook.BlueBookHelper;
import com.solroren.sw.general.outlets.db.DbOutletInfo;
import com.solroren.sw.general.outlets.outlet_attribute_settings.OutletAttributesSettingsActivity;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.visit.SupervisorVisitPrefActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public class OutletInfoPagerFragment extends ToolbarFragment implements View.OnClickListener, StartVisitHelper {
    public static final int VISIT_REQUEST = 0;
    public static final int EDIT_REQUEST = 1;
    public static final int ORDER_REQUEST = 2;
    public static final int SUPERVISOR_VISIT_REQUEST = 3;
    /**
     * Has the same value, 2, as ORDER_REQUEST, so a result from the attributes settings screen is
     * handled by the ORDER_REQUEST branch of onActivityResult, which refreshes a visible documents
     * page.
     */
    public static final int ATTRIBITE_SETTINGS_REQUEST = ORDER_REQUEST;

    private static final String BUNDLE_VIEW_PAGER_STATE = "BUNDLE_VIEW_PAGER_STATE";
    private static final String BUNDLE_REQUEST_INFO_MODEL = "OutletInfoPagerFragment.BUNDLE_REQUEST_INFO_MODEL";
    private static final String BUNDLE_FROM_DICTIONARY = "BUNDLE_FROM_DICTIONARY";
    private static final String BUNDLE_EDIT_OUTLET_MODE = "BUNDLE_EDIT_OUTLET_MODE";
    private static final String BUNDLE_HAS_GPS_MENU_ICON = "BUNDLE_HAS_GPS_MENU_ICON";
    private static final String BUNDLE_VISIBLE_DIALOG_KEY = "BUNDLE_VISIBLE_DIALOG_KEY";

    /**
     * Route id used by the shorter getInstance overloads when the outlet is opened without a
     * route.
     */
    public static final int EMPTY_ROUTE = -99;
    public static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    public static final String BUNDLE_FOR_VISIT = "BUNDLE_FOR_VISIT";
    public static final String BUNDLE_ROUTE_ID = "BUNDLE_ROUTE_ID";
    public static final String BUNDLE_ROUTE_ID_INFO = "BUNDLE_ROUTE_ID_INFO";
    public static final String BUNDLE_IS_ON_SINGLE_VIEW = "BUNDLE_IS_ON_SINGLE_VIEW";
    public static final String BUNDLE_FROM_TERRITORY = "BUNDLE_FROM_TERRITORY";
    public static final String BUNDLE_EVENT_ID = "BUNDLE_EVENT_ID";
    public static final String BUNDLE_START_FROM_VISIT = "BUNDLE_START_FROM_VISIT";
    public static final String BUNDLE_SUBSTITUTE_STAFF_ID = "BUNDLE_SUBSTITUTE_STAFF_ID";

    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Dialog kinds stored in mVisibleDialogSet and mVisibleDialogSetNew; onResume switches on
     * these values to decide which dialog to show again.
     */
    private static final int DIALOG_START_VISIT = 1;
    private static final int DIALOG_START_REPEAT_GPS = 2;
    private static final int DIALOG_FAIL_GPS = 3;
    private static final int DIALOG_INVALID_DATE = 5;

    /**
     * Lets the ViewPager keep up to six pages on each side of the current one alive, so page
     * fragments keep their state and the adapter's page getters can still return them.
     */
    public static final int OFFSCREEN_PAGE_LIMIT = 6;

    /**
     * Loaded by updateOutletInfo or getModelInfo; startGPS, visit creation and the coordinate
     * checks dereference it, so it must be loaded before they run.
     */
    private OutletInfoModel mOutletInfo;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private OutletInfoPagerAdapter mPagerAdapter;
    private OnFragmentInteractionListener mFragmentInteractionListener;
    private long mRouteId;
    private long mRouteIdInfo;
    private long mOutletId;
    private boolean mForVisit;
    private boolean mIsFromTerritory;
    private boolean mReleaseEnabled = false;
    /**
     * Bit field read from DbOutlet, or 16 when started from a visit; allowOutletEditing tests bits
     * 2, 4, 8 and 0x10.
     */
    private int mEditOutletMode;
    /**
     * Any message shows the GPS failure dialog. mOnFinishCallback posts here, so the dialog is
     * built on a later pass of the message loop rather than inside the coordinate dialog's
     * callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showFailGPSDialog();
        }
    };
    /**
     * Created in onCreate; startGPSDialog posts through it so the coordinate dialog is requested
     * after the current menu or permission callback has returned.
     */
    private Handler mDialogHandler;
    private MockLocationDialog mMockLocationDialog;
    private QuickOrderHelper mQuickOrderHelper;
    private VisitPrefs mVisitPrefs;
    /**
     * Once true it stays true and is saved in the instance state, so the GPS menu item is still
     * added after recreation even if the edit-mode bit was cleared later.
     */
    private boolean mHasGPSMenuIcon;
    private boolean mIsSalesWorksModule;

    private LinearLayout mStartVisitContainer;
    private Button mOrderButton;
    private Button mVisitButton;
    private TextView mCantVisitLabel;
    private String mEventId;
    private BlueBookHelper mBBHlp;
    private boolean mIsStartedFromVisit;
    /**
     * GPS dialogs currently on screen: each show method adds its key and each dismiss listener
     * removes it. The set lives only in this fragment instance.
     */
    private HashSet<Integer> mVisibleDialogSet = new HashSet<>();
    /**
     * Survives recreation through the activity intent: onSaveInstanceState stores it there and
     * onCreate reads it back. It is passed to UtilOutlet.showCantStartVisitDialog together with
     * DIALOG_INVALID_DATE.
     */
    private HashSet<Integer> mVisibleDialogSetNew = new HashSet<>();
    private String mSubstituteStaffId;
    private boolean mIsFromDictionary;

    /**
     * The click handler runs this wrapped action instead of calling startOrder directly; the
     * wrapped action comes from SpamProtectedAction.getAction and is cast back to Action0.
     */
    private final Action0 mStartOrderAction = (Action0) new SpamProtectedAction<>(new Action0() {
        @Override
        public void run() {
            startOrder();
        }
    }).getAction();

    /**
     * Same wrapping as mStartOrderAction, around startVisit, for the visit button.
     */
    private final Action0 mStartVisitAction = (Action0) new SpamProtectedAction<>(new Action0() {
        @Override
        public void run() {
            startVisit();
        }
    }).getAction();

    /**
     * Same wrapping, around cantStartVisit, for the "can't start visit" label.
     */
    private final Action0 mCantStartVisitAction = (Action0) new SpamProtectedAction<>(new Action0() {
        @Override
        public void run() {
            cantStartVisit();
        }
    }).getAction();

    /**
     * Request being created from the edit or delete menu items. It is saved and restored with the
     * instance state so that a territory dialog that survives recreation can still start the
     * request screen.
     */
    private OutletsTerritoryAdapter.RequestInfoModel mRequestInfoModel;

    /**
     * Must be implemented by the host activity: onAttach only picks it up from such a context, and
     * startGPSDialog and startVisit call it without a null check.
     */
    public interface OnFragmentInteractionListener {
        void callShowOutletCoordinateDialog(long cloudOutletId, OLCoordObtainedListener callback);
        boolean isQuestDialogVisible(boolean show);
        void setOnUserInteractionListener(OnUserInteractionListener onUserInteractionListener);
    }
    /**
     * A coordinate dialog that ends with finished == false leads to the GPS failure dialog through
     * mHandler. A dialog that the fragment manager recreates does not carry this callback, so
     * onResume sets it again.
     */
    private VisCoordDialog.OnFinishCallback mOnFinishCallback = finished -> {
        if (!finished)
            mHandler.sendEmptyMessage(0);
    };

    /**
     * No route, not a single view, not for a visit.
     */
    public static OutletInfoPagerFragment getInstance(long outletId) {
        return getInstance(outletId, EMPTY_ROUTE, false, false);
    }

    /**
     * Builds arguments with both route ids set to EMPTY_ROUTE, isOnSingleView false, and
     * startFromVisit and fromDictionary both true. startFromVisit makes onCreate use edit mode 16
     * and hides the order and visit buttons.
     */
    public static OutletInfoPagerFragment getInstance(long outletId, boolean isOnSingleView) {
        return getInstance(outletId, EMPTY_ROUTE, EMPTY_ROUTE, false, false, false, null, true, null, true);
    }

    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, boolean isOnSingleView,
                                                      boolean forVisit) {
        return getInstance(outletId, routeId, isOnSingleView, forVisit, false);
    }

    /**
     * Uses routeId as both the route id and the info route id, with no territory flag and no event
     * id.
     */
    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, boolean isOnSingleView,
                                                      boolean forVisit, String substituteStaffId,
                                                      boolean fromDictionary) {
        return getInstance(outletId, routeId, routeId, isOnSingleView, forVisit, false, null,
                false, substituteStaffId, fromDictionary);
    }

    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, boolean isOnSingleView,
                                                      boolean forVisit, boolean isFromTerritory) {
        return getInstance(outletId, routeId, isOnSingleView, forVisit, isFromTerritory, null);
    }

    /**
     * eventId may be null; onCreate reads it with a default of "", which a Bundle also returns for
     * a stored null.
     */
    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, boolean isOnSingleView,
                                                      boolean forVisit, boolean isFromTerritory, String eventId) {
        return getInstance(outletId, routeId, routeId, isOnSingleView, forVisit, isFromTerritory, eventId,
                false, null, false);
    }

    /**
     * Full overload that every other factory method reaches; it only stores the parameters as
     * arguments, so the fragment can be recreated by the system from them.
     */
    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, long routeIdInfo, boolean isOnSingleView,
                                                      boolean forVisit, boolean isFromTerritory, String eventId,
                                                      boolean startFromVisit, String substituteStaffId, boolean fromDictionary) {
        OutletInfoPagerFragment f = new OutletInfoPagerFragment();
        f.setArguments(generateBundle(outletId, routeId, routeIdInfo, isOnSingleView, forVisit, isFromTerritory, eventId, startFromVisit, substituteStaffId, fromDictionary));
        return f;
    }

    /**
     * Every key written here is read back in onCreate when there is no saved state, except
     * BUNDLE_IS_ON_SINGLE_VIEW.
     */
    private static Bundle generateBundle(long outletId, long routeId, long routeIdInfo, boolean isOnSingleView,
                                         boolean forVisit, boolean isFromTerritory, String eventId,
                                         boolean startFromVisit, String substituteStaffId, boolean fromDictionary) {
        Bundle b = new Bundle();
        b.putLong(BUNDLE_OUTLET_ID, outletId);
        b.putBoolean(BUNDLE_IS_ON_SINGLE_VIEW, isOnSingleView);
        b.putBoolean(BUNDLE_FOR_VISIT, forVisit);
        b.putLong(BUNDLE_ROUTE_ID, routeId);
        b.putLong(BUNDLE_ROUTE_ID_INFO, routeIdInfo);
        b.putBoolean(BUNDLE_FROM_TERRITORY, isFromTerritory);
        b.putString(BUNDLE_EVENT_ID, eventId);
        b.putBoolean(BUNDLE_START_FROM_VISIT, startFromVisit);
        b.putString(BUNDLE_SUBSTITUTE_STAFF_ID, substituteStaffId);
        b.putBoolean(BUNDLE_FROM_DICTIONARY, fromDictionary);
        return b;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Leaves the listener null when the host does not implement the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mFragmentInteractionListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * SalesWorks mode loads the model by outlet id alone; other modes also pass mEventId, so that
     * field must already be set.
     */
    private void updateOutletInfo(long outletId) {
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
            mOutletInfo = DbOutletInfo.getOutletInfoModel(outletId);
        else
            mOutletInfo = DbOutletInfo.getOutletInfoModel(mEventId, outletId);
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Outlet_Info.getName();
    }

    /**
     * Reads the launch parameters either from the arguments (first creation) or from
     * savedInstanceState (recreation), then loads the outlet model and calls super.onCreate last.
     * In this way the base class runs with all fields already filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // The activity intent, not savedInstanceState, carries the invalid-date dialog set,
        // because onSaveInstanceState writes it there.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            if (b.containsKey(BUNDLE_VISIBLE_DIALOG_KEY))
                mVisibleDialogSetNew = (HashSet<Integer>) b.getSerializable(BUNDLE_VISIBLE_DIALOG_KEY);
        }
        mIsSalesWorksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        mReleaseEnabled = true;
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            mOutletId = arguments.getLong(BUNDLE_OUTLET_ID);
            mForVisit = arguments.getBoolean(BUNDLE_FOR_VISIT);
            mRouteId = arguments.getLong(BUNDLE_ROUTE_ID);
            mRouteIdInfo = arguments.getLong(BUNDLE_ROUTE_ID_INFO);
            mIsFromTerritory = arguments.getBoolean(BUNDLE_FROM_TERRITORY);
            mEventId = arguments.getString(BUNDLE_EVENT_ID, "");
            mIsStartedFromVisit = arguments.getBoolean(BUNDLE_START_FROM_VISIT);
            // 16 sets only bit 0x10, so allowOutletEditing returns true for it unless B_MARS_MODE
            // is on. This value is also what startCustomFieldsActivity passes on.
            mEditOutletMode = mIsStartedFromVisit ? 16 :
                    DbOutlet.getOutletEditMode(mOutletId);
            mSubstituteStaffId = arguments.getString(BUNDLE_SUBSTITUTE_STAFF_ID, "");
            mIsFromDictionary = arguments.getBoolean(BUNDLE_FROM_DICTIONARY, false);

        } else {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mForVisit = savedInstanceState.getBoolean(BUNDLE_FOR_VISIT);
            mRouteId = savedInstanceState.getLong(BUNDLE_ROUTE_ID);
            mRouteIdInfo = savedInstanceState.getLong(BUNDLE_ROUTE_ID_INFO);
            mIsFromTerritory = savedInstanceState.getBoolean(BUNDLE_FROM_TERRITORY);
            mEventId = savedInstanceState.getString(BUNDLE_EVENT_ID);
            mSubstituteStaffId = savedInstanceState.getString(BUNDLE_SUBSTITUTE_STAFF_ID);
            mIsFromDictionary = savedInstanceState.getBoolean(BUNDLE_FROM_DICTIONARY);
            mEditOutletMode = savedInstanceState.getInt(BUNDLE_EDIT_OUTLET_MODE);
            mHasGPSMenuIcon = savedInstanceState.getBoolean(BUNDLE_HAS_GPS_MENU_ICON);
            mIsStartedFromVisit = savedInstanceState.getBoolean(BUNDLE_START_FROM_VISIT);

            // VisitPrefs is rebuilt only when it saved its own state, and this fragment is
            // registered again as its StartVisitHelper so that the visit flow can continue after
            // recreation.
            if (savedInstanceState.getBoolean("BUNDLE_IS_VISIT_PREFS_SAVED", false)) {
                mVisitPrefs = new VisitPrefs(getToolbarActivity(), savedInstanceState);
                mVisitPrefs.setStartVisitHelper(this);
            }
            // The quick order helper is rebuilt only if its customer dialog fragment survived
            // under the "DIALOG_TAG_CUST" tag, and is wired back to that dialog only if its saved
            // state says the dialog is visible.
            DialogFragment custDialog = (DialogFragment) getToolbarActivity()
                    .getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_CUST");
            if (custDialog != null) {
                mQuickOrderHelper = new QuickOrderHelper(savedInstanceState);
                if (mQuickOrderHelper.isCustDialogVisible()) {
                    mQuickOrderHelper.setUpDialog(getActivity(), mOutletId, mRouteId,
                            QuickOrderHelper.getCustForQuickOrder(mOutletId), (VisitPrefs.CustomerDialog) custDialog);
                }
            }
        }
        updateOutletInfo(mOutletId);
        mDialogHandler = new Handler();
        // mBBHlp exists only in MARS mode and stays null otherwise.
        if (Preferences.getObj().B_MARS_MODE.get())
            mBBHlp = new BlueBookHelper(getActivity(), savedInstanceState);
        // Reattaches the result consumer to a territory dialog that survived recreation;
        // onCreateView calls this again.
        checkTerritoryDialogOpen();
        Logger.log(Event.OrderFormOLInfo, Activity.Create);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderFormOLInfo, Activity.Open);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getToolbarActivity().setDrawerLocked(true);
    }

    @Override
    protected void startCollectInfo(HashMap<String, String> map) {
        map.put("OUTLET_ID", String.valueOf(mOutletId));
        map.put("ROUTE_ID", String.valueOf(mRouteId));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the finish callback on a coordinate dialog that survived recreation, since the
        // callback is not part of the dialog's saved state.
        VisCoordDialog f = (VisCoordDialog) getFragmentManager().findFragmentByTag(VisCoordDialog.class.getSimpleName());
        if (f != null)
            f.setOnFinishCallback(mOnFinishCallback);
        // Shows again the GPS dialogs recorded as visible; the failure case also calls startTrack,
        // as the coordinate dialog's exit callback does.
        for (int dialogType : mVisibleDialogSet) {
            switch (dialogType) {
                case DIALOG_START_REPEAT_GPS:
                    showRepeatGpsScanDialog();
                    break;
                case DIALOG_FAIL_GPS:
                    showFailGPSDialog();
                    startTrack();
                    break;
            }
        }
        // Only the invalid-date dialog is restored from the set carried through the intent.
        for (Integer dialogType : mVisibleDialogSetNew)
            switch (dialogType) {
                case DIALOG_INVALID_DATE:
                    UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSetNew, getString(R.string.outlet_info_invalid_date_msg),
                            DIALOG_INVALID_DATE, R.string.c_msg_attention);
                    break;
            }
        // Reloads the model on every resume, so changes made in screens opened from here appear on
        // return; the title is set only when a non-empty name is available.
        updateOutletInfo(mOutletId);
        if (mOutletInfo != null && !mOutletInfo.outletName.isEmpty())
            mFragmentToolbar.setTitle(mOutletInfo.outletName);
        // Asks the activity to rebuild its options menu, because the edit mode and preferences
        // that the menu items depend on may have changed.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written into the activity intent rather than outState so that onCreate, which reads the
        // intent, finds it again.
        getActivity().getIntent().putExtra(BUNDLE_VISIBLE_DIALOG_KEY, mVisibleDialogSetNew);
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        outState.putString(BUNDLE_EVENT_ID, mEventId);
        outState.putString(BUNDLE_SUBSTITUTE_STAFF_ID, mSubstituteStaffId);
        outState.putBoolean(BUNDLE_FOR_VISIT, mForVisit);
        outState.putLong(BUNDLE_ROUTE_ID, mRouteId);
        outState.putLong(BUNDLE_ROUTE_ID_INFO, mRouteIdInfo);
        outState.putBoolean(BUNDLE_FROM_TERRITORY, mIsFromTerritory);
        // Saves the pager position; onCreateView restores it right after the adapter is set.
        outState.putParcelable(BUNDLE_VIEW_PAGER_STATE, mViewPager.onSaveInstanceState());
        outState.putInt(BUNDLE_EDIT_OUTLET_MODE, mEditOutletMode);
        outState.putBoolean(BUNDLE_HAS_GPS_MENU_ICON, mHasGPSMenuIcon);
        outState.putBoolean(BUNDLE_FROM_DICTIONARY, mIsFromDictionary);

        if (mBBHlp != null)
            mBBHlp.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_START_FROM_VISIT, mIsStartedFromVisit);
        if (mVisitPrefs != null)
            mVisitPrefs.saveState(outState);
        // May be null when no request was started; onCreateView reads it back with
        // getSerializable.
        outState.putSerializable(BUNDLE_REQUEST_INFO_MODEL, mRequestInfoModel);

        if (mQuickOrderHelper != null)
            mQuickOrderHelper.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates the pager layout and sets up tabs and pages. Only in SalesWorks mode are the visit
     * and order buttons set up; in other modes that container is hidden.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout fragmentFrame,
                                Bundle savedInstanceState) {

        super.onCreateView(inflater, fragmentFrame, savedInstanceState);
        View contentView = inflater.inflate(R.layout.frg_outlet_info_pager, null);
        fragmentFrame.addView(contentView);

        initViews(contentView);
        if (mIsSalesWorksModule) {
            initMMViews(contentView);
            initDataMM();
        } else {
            contentView.findViewById(R.id.outlet_main_buttons).setVisibility(View.GONE);
        }
        // Pager state and the request model are restored here, after initViews has set the
        // adapter, so the saved page index applies to the real adapter.
        if (savedInstanceState != null) {
            Parcelable p = savedInstanceState.getParcelable(BUNDLE_VIEW_PAGER_STATE);
            if (p != null)
                mViewPager.onRestoreInstanceState(p);
            mRequestInfoModel = (OutletsTerritoryAdapter.RequestInfoModel) savedInstanceState.getSerializable(BUNDLE_REQUEST_INFO_MODEL);
        }
        checkTerritoryDialogOpen();
    }

    /**
     * When started from a visit, none of the outlet items are added and only the base class menu
     * remains. Otherwise each item is added only when its own check allows it: standard items in
     * SalesWorks mode or from territory, custom fields, attribute settings, MARS request items,
     * alternative classification, plus reports and payment, which are always added.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        if (!mIsStartedFromVisit) {
            if (isSalesWorkModule() || mIsFromTerritory) {
                addStandardMenuItems(menu);
            }
            if (allowCustomFields()) {
                MenuItemCompat.setShowAsAction(
                        menu.add(Menu.NONE, R.id.outlet_menu_action_bar_custom_fields, Menu.NONE, R.string.label_outlet_menu_outlet_cust_fields),
                        MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }
            if (allowAttributesSettings()) {
                addAdditionalSettingItems(menu);
            }
            if (Preferences.getObj().B_MARS_MODE.get()) {
                MenuItemCompat.setShowAsAction(
                        menu.add(Menu.NONE, R.id.outlet_menu_action_bar_edit_outlet, Menu.NONE, R.string.label_outlet_request_menu_edit_outlet),
                        MenuItemCompat.SHOW_AS_ACTION_NEVER);
                MenuItemCompat.setShowAsAction(
                        menu.add(Menu.NONE, R.id.outlet_menu_action_bar_delete_outlet, Menu.NONE, R.string.label_outlet_request_menu_delete_outlet),
                        MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }

            if (allowAdditionalOutletClassification()) {
                MenuItemCompat.setShowAsAction(
                        menu.add(Menu.NONE, R.id.outlet_menu_action_bar_alt_classification, Menu.NONE, R.string.label_outlet_menu_alt_classification),
                        MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.outlet_menu_action_bar_report, Menu.NONE, R.string.label_reports),
                    MenuItemCompat.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, R.id.frg_documents_payment, Menu.NONE, R.string.label_cash_payment)
                    .setIcon(R.drawable.ic_document_pay_actionbar);
        }
        super.onCreateToolbarMenu(menu, inflater);
    }

    /**
     * Each outlet item opens its screen and returns true; unknown ids go to the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.outlet_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlet_Info.getValue());
                intent.putExtra(BUNDLE_OUTLET_ID, mOutletId);
                getActivity().startActivity(intent);
                return true;
            case R.id.outlet_menu_action_bar_outlet_edit:
                startOutletEditActivity();
                return true;
            case R.id.outlet_menu_action_bar_pos_equipment:
                startEquipmentActivity();
                return true;
            case R.id.outlet_menu_action_bar_alt_classification:
                startClassificationActivity();
                return true;
            case R.id.outlet_menu_action_bar_custom_fields:
                startCustomFieldsActivity();
                return true;
            case R.id.outlet_menu_action_bar_attributes_settings:
                startAttributesSettingsActivity();
                return true;
            case R.id.outlet_menu_action_bar_gps:
                // Starts the coordinate dialog at once when location permission is already
                // granted; otherwise Permissions.checkPermission is used with
                // CODE_PERMISSION_LOCATION, and onRequestPermissionsResult starts the dialog on a
                // grant.
                Permissions permissionToLocation = Permissions.getPermissionToLocation();
                permissionToLocation.setToSnackBarView(R.id.act_outlets_info_view_pager);
                if (Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION))
                    startGPSDialog();
                return true;
            case R.id.outlet_menu_action_bar_repeat_gps:
                // In repeat mode 2 with existing visit GPS data the user confirms the overwrite
                // first; in other cases coordinates are taken directly.
                if (allowRepeatGpsScanDialog())
                    showRepeatGpsScanDialog();
                else
                    startGPS();
                return true;
            case R.id.ab_activity_standard_view:
                mBBHlp.startOutOfVisit(String.valueOf(mOutletId));
                return true;
            case R.id.outlet_menu_action_bar_edit_outlet:
                // Both request items share requestActivityCall and differ only by request type.
                requestActivityCall(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletEdit.getId(), mOutletId));
                return true;
            case R.id.outlet_menu_action_bar_delete_outlet:
                requestActivityCall(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletDelete.getId(), mOutletId));
                return true;
            case R.id.frg_documents_payment:
                Intent paymentIntent = PaymentActivity.createIntent(getToolbarActivity(), OrderPaymentFragment.class);
                paymentIntent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
                startActivity(paymentIntent);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial does nothing here; the call still goes to the base class.
        if (requestCode == CODE_PERMISSION_LOCATION){
            if (Permissions.validatePermission(grantResults))
                startGPSDialog();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Arguments given to the pager adapter for its pages. The territory and dictionary flags are
     * not included.
     */
    public Bundle getOutletInfoFragmentBundle() {
        Bundle outletInfoFragmentBundle = new Bundle();
        outletInfoFragmentBundle.putLong(BUNDLE_OUTLET_ID, mOutletId);
        outletInfoFragmentBundle.putBoolean(BUNDLE_FOR_VISIT, mForVisit);
        outletInfoFragmentBundle.putLong(BUNDLE_ROUTE_ID, mRouteId);
        outletInfoFragmentBundle.putLong(BUNDLE_ROUTE_ID_INFO, mRouteIdInfo);
        outletInfoFragmentBundle.putString(BUNDLE_EVENT_ID, mEventId);
        outletInfoFragmentBundle.putBoolean(BUNDLE_START_FROM_VISIT, mIsStartedFromVisit);
        outletInfoFragmentBundle.putString(BUNDLE_SUBSTITUTE_STAFF_ID, mSubstituteStaffId);
        return outletInfoFragmentBundle;
    }

    /**
     * Bit check example: edit mode 0x1E gives 0x1E & 0x10 = 0x10, so GPS stays as is; 0x0E gives
     * 0, so the item is disabled and its icon dimmed to alpha 130 of 255. The edit mode is then
     * re-read before allowOutletEditing uses it for the edit item's icon and title.
     */
    public void refreshFragment(long outletId) {
        MenuItem gpsMenu = mFragmentToolbar.getMenu().findItem(R.id.outlet_menu_action_bar_gps);
        if (gpsMenu != null && mHasGPSMenuIcon) {
            // bit 0x10 of the edit mode allows updating the outlet coordinates
            boolean gpsAllowed = (DbOutlet.getOutletEditMode(mOutletId) & 0x10) != 0;
            if (!gpsAllowed) {
                gpsMenu.setEnabled(false);
                gpsMenu.getIcon().setAlpha(130);
            }
        }
        MenuItem outletEditMenu = mFragmentToolbar.getMenu().findItem(R.id.outlet_menu_action_bar_outlet_edit);
        mEditOutletMode = DbOutlet.getOutletEditMode(mOutletId);
        if (outletEditMenu != null) {
            outletEditMenu.setIcon(mIsFromTerritory || !allowOutletEditing()
                    ? R.drawable._ic_tt : R.drawable._ic_ab_edit_tt);
            outletEditMenu.setTitle(mIsFromTerritory || !allowOutletEditing()
                    ? R.string.label_outlet_menu_outlet_view : R.string.label_outlet_menu_outlet_edit);
        }

        // Makes the pager adapter rebuild its pages, so they show the refreshed outlet data.
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the pager adapter with this fragment's child fragment manager, so the pages are
     * nested fragments owned by this one.
     */
    private void initViews(View contentView) {
        mTabLayout = contentView.findViewById(R.id.act_outlets_info_tab_layout);
        mViewPager = (ViewPager) contentView.findViewById(R.id.act_outlets_info_view_pager);
        mPagerAdapter = new OutletInfoPagerAdapter(getChildFragmentManager(), getActivity(), mOutletId, mSubstituteStaffId, getOutletInfoFragmentBundle());
        // setOnPageChangeListener and addOnPageChangeListener register separate listeners, so both
        // run on each page change: this one refreshes the outlet info page when it is selected,
        // the other refreshes filters.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // getItem and getOutletInfoFragment are both adapter methods; requireNonNull
                // throws if the adapter has no outlet info page to return.
                if (mPagerAdapter.getItem(position) instanceof OutletInfoFragment) {
                    Objects.requireNonNull(mPagerAdapter.getOutletInfoFragment()).refreshPage(mOutletId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshFiltersList();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tabs are linked after layout, and the current tab is selected in a second post; by then
        // onCreateView has restored the saved page, so the tab matches the restored position.
        mTabLayout.post(() -> {
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.postDelayed(() -> mTabLayout.getTabAt(mViewPager.getCurrentItem()).select(), 0);
        });
        mViewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
    }

    /**
     * Adds edit or view, GPS, repeat-GPS and POS equipment items. Edit and view share one item id
     * and differ only in title and icon, and neither is added when opened from territory.
     */
    private void addStandardMenuItems(Menu menu) {
        if (!mIsFromTerritory && allowOutletEditing()) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.outlet_menu_action_bar_outlet_edit,
                            Menu.NONE, R.string.label_outlet_menu_outlet_edit).setIcon(R.drawable._ic_ab_edit_tt),
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        } else if (!mIsFromTerritory && allowOutletReviewing()) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.outlet_menu_action_bar_outlet_edit,
                            Menu.NONE, R.string.label_outlet_menu_outlet_view).setIcon(R.drawable._ic_tt),
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }

        // Uses the stored edit mode from DbOutlet, not mEditOutletMode; bit 0x10 is the same GPS
        // bit that refreshFragment checks.
        boolean gpsAllowed = (DbOutlet.getOutletEditMode(mOutletId) & 0x10) > 0;
        mHasGPSMenuIcon = mHasGPSMenuIcon || (!mIsFromTerritory && gpsAllowed);
        if (mHasGPSMenuIcon) {
            MenuItem gpsMenu = menu.add(Menu.NONE, R.id.outlet_menu_action_bar_gps, Menu.NONE,
                            R.string.label_outlet_menu_gps)
                    .setIcon(R.drawable._ic_ab_gps);
            MenuItemCompat.setShowAsAction(gpsMenu, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            // The GPS item is active only when TIME_ATTEMPT is positive and the bit is set;
            // otherwise it stays in the menu but is disabled and dimmed to alpha 130.
            boolean gpsActive = UserPrefs.getObj().TIME_ATTEMPT.get() > 0 && gpsAllowed;
            gpsMenu.setEnabled(gpsActive);
            gpsMenu.getIcon().setAlpha(gpsActive ? 255 : 130);
            // In MARS mode the item is added but hidden, so findItem in refreshFragment can still
            // return it.
            if (Preferences.getObj().B_MARS_MODE.get()) {
                gpsMenu.setVisible(false);
            } else {
                gpsMenu.setVisible(true);
            }
        }

        if (!mIsFromTerritory && allowRepeatGPS()) {
            MenuItem item = menu.add(Menu.NONE, R.id.outlet_menu_action_bar_repeat_gps, Menu.NONE,
                    R.string.label_outlet_menu_repeated_removal_coordinates_visit);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
            // The item is always added when allowed, but it is enabled only if the coordinate
            // rules allow a new reading and the visit-start GPS timeout is positive.
            item.setEnabled(allowRemovingCoordinate() && UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0);
        }
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            // POS equipment appears from territory regardless of allowPOSEquipment.
            if (mIsFromTerritory || allowPOSEquipment())
                MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.outlet_menu_action_bar_pos_equipment,
                        Menu.NONE, R.string.label_outlet_menu_equipment), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * Attribute settings are opened with ATTRIBITE_SETTINGS_REQUEST.
     */
    private void addAdditionalSettingItems(Menu menu) {
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.outlet_menu_action_bar_attributes_settings, Menu.NONE,
                R.string.outlet_attributes_settings_title), MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    /**
     * The result comes back as EDIT_REQUEST.
     */
    private void startOutletEditActivity() {
        Intent iOutletPagerActivity = OutletPagerActivity.createIntent(getActivity(), mOutletId);
        startActivityForResult(iOutletPagerActivity, EDIT_REQUEST);
    }

    /**
     * Refreshes the parts of this screen that the returning activity may have changed; the request
     * code selects what to refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case VISIT_REQUEST: {
                // After a visit the BLE service is unbound and the helper dropped, so a later
                // visit creates a fresh VisitPrefs.
                if (mVisitPrefs != null) {
                    mVisitPrefs.unbindBLEService();
                    cleanVisitPrefs();
                }
                OutletInfoFragment outletInfoFragment = getOutletInfoFragment();
                if (outletInfoFragment != null) {
                    // The visit result is passed on to the outlet info page with its original
                    // codes.
                    outletInfoFragment.onActivityResult(requestCode, resultCode, data);
                }
                DocumentsFragment docsFragment = getDocumentsFragment();
                if (docsFragment != null && docsFragment.isVisible()) {
                    docsFragment.refreshChildFragments();
                }
                break;
            }
            case EDIT_REQUEST: {
                // Pages are rebuilt only when the editor reports RESULT_OK, but the edit mode is
                // re-read whatever the result.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    mPagerAdapter.notifyDataSetChanged();
                }
                mEditOutletMode = DbOutlet.getOutletEditMode(mOutletId);
                break;
            }
            case ORDER_REQUEST: {
                DocumentsFragment docsFragment = getDocumentsFragment();
                if (docsFragment != null && docsFragment.isVisible()) {
                    docsFragment.refreshChildFragments();
                }
                break;
            }
            case SUPERVISOR_VISIT_REQUEST:
                // A successful supervisor visit closes the host activity with the same result; any
                // other result reloads the model and the button visibility.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                } else {
                    refreshForRequest(mOutletInfo.outletId);
                }
                break;
        }
    }

    /**
     * Delegates to the adapter and may return null, so callers check before use.
     */
    public DocumentsFragment getDocumentsFragment() {
        return mPagerAdapter.getDocumentsFragment();
    }

    public OutletInfoFragment getOutletInfoFragment() {
        return mPagerAdapter.getOutletInfoFragment();
    }

    /**
     * Needs mFragmentInteractionListener to be attached when the posted runnable runs; no callback
     * is passed for the obtained coordinates.
     */
    private void startGPSDialog() {
        mDialogHandler.post(new Runnable() {
            @Override
            public void run() {
                mFragmentInteractionListener.callShowOutletCoordinateDialog(mOutletId, null);
            }
        });
    }

    private void startClassificationActivity() {
        // Starts the classification screen outside a visit for this outlet.
        Intent intent = BizActivity.getStartIntent(getActivity(), AltClassificationBizFragment.class, "act_AltClassification");
        intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
        intent.putExtra("KEY_OUTLET_ID", mOutletId);
        startActivity(intent);
    }

    private void startCustomFieldsActivity() {
        // Passes the current edit mode so the custom fields screen can apply the same rights.
        CustomFieldsActivity.start(getActivity(), mOutletId, mEditOutletMode, false);
    }

    private void startEquipmentActivity() {
        // POS equipment is also opened outside a visit and gets the route id as well.
        Intent intent = BizActivity.getStartIntent(getActivity(), PosFragment.class, "act_POS");
        intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
        intent.putExtra("KEY_OUTLET_ID", mOutletId);
        intent.putExtra("KEY_ROUTE_ID", mRouteId);
        startActivity(intent);
    }

    private void startAttributesSettingsActivity() {
        Intent intent = new Intent(getActivity(), OutletAttributesSettingsActivity.class);
        startActivityForResult(intent, ATTRIBITE_SETTINGS_REQUEST);
    }

    /**
     * Removes any coordinate dialog already shown under the class-name tag and builds a fresh one
     * for the last visit, so only one is shown at a time. Both branches set the same options,
     * which allow overwriting unsynced coordinates and cancelling.
     */
    private void startGPS() {
        VisCoordDialog f = (VisCoordDialog) getFragmentManager().findFragmentByTag(VisCoordDialog.class.getSimpleName());
        VisCoordDialog dialog;
        if (f == null) {
            dialog = VisCoordDialog.newInstance(mOutletInfo.lastVisitId, mOutletInfo.outletId,
                    null, false);
            dialog.setOnFinishCallback(mOnFinishCallback);
            dialog.setOverwriteNotSyncedCoordinates(true);
            dialog.setAllowCancelProcess(true);
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(f);
            transaction.commit();
            dialog = VisCoordDialog.newInstance(mOutletInfo.lastVisitId, mOutletInfo.outletId,
                    null, false);
            dialog.setOnFinishCallback(mOnFinishCallback);
            dialog.setOverwriteNotSyncedCoordinates(true);
            dialog.setAllowCancelProcess(true);
        }
        setExitCallBack(dialog);
        dialog.show(getFragmentManager(), VisCoordDialog.class.getSimpleName());
    }

    /**
     * When the coordinate dialog exits, the model is reloaded so hasVisitGpsData and
     * lastTodayVisitNotSynced are current for the repeat-GPS checks, then tracking is started.
     */
    private void setExitCallBack(VisCoordDialog dialog) {
        dialog.setOnExitCallback(result -> {
            updateOutletInfo(mOutletId);
            startTrack();
        });
    }

    /**
     * Closes any coordinate dialog still open before asking to retry. The dialog cannot be
     * cancelled by back or outside touch; OK runs startGPS again and Cancel only dismisses.
     */
    private void showFailGPSDialog() {
        VisCoordDialog f = (VisCoordDialog) getFragmentManager().findFragmentByTag(VisCoordDialog.class.getSimpleName());
        if (f != null)
            f.dismiss();
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.c_label_dialog_olgps_warning_body)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    startGPS();
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> mVisibleDialogSet.remove(DIALOG_FAIL_GPS))
                .setCancelable(false)
                .create();
        dlg.show();
        // Recorded after show so onResume can show it again; the dismiss listener removes it
        // again.
        mVisibleDialogSet.add(DIALOG_FAIL_GPS);
    }

    /**
     * Confirmation before replacing visit coordinates; unlike the failure dialog it can be
     * cancelled.
     */
    private void showRepeatGpsScanDialog() {
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.msg_dialog_visgps_replace_visit_coordinates)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    startGPS();
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> mVisibleDialogSet.remove(DIALOG_START_REPEAT_GPS))
                .create();
        dlg.show();
        mVisibleDialogSet.add(DIALOG_START_REPEAT_GPS);
    }

    private boolean allowAttributesSettings() {
        return UserPrefs.getObj().OUTLET_SHOW_ATTRIBUTES.get();
    }

    private boolean isSalesWorkModule() {
        return Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    }

    /**
     * Example: mode 0x0A has bit 2 set, so editing is allowed; mode 0x01 sets none of 2, 4, 8 or
     * 0x10, so it is not. MARS mode always turns editing off.
     */
    private boolean allowOutletEditing() {
        // any of the editing bits of the edit mode is set
        return ((mEditOutletMode & 2) > 0 ||
                (mEditOutletMode & 4) > 0 ||
                (mEditOutletMode & 8) > 0 ||
                (mEditOutletMode & 0x10) > 0) &&
                !Preferences.getObj().B_MARS_MODE.get();
    }

    /**
     * Only MARS mode blocks the read-only view item.
     */
    private boolean allowOutletReviewing() {
        return !Preferences.getObj().B_MARS_MODE.get();
    }

    /**
     * Any non-zero repeat-coordinates setting together with GPS use allows the repeat item.
     */
    private boolean allowRepeatGPS() {
        return UserPrefs.getObj().USE_GPS.get() && 0 != Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get();
    }

    /**
     * Only setting value 2 asks for confirmation, and only when the outlet already has visit GPS
     * data.
     */
    private boolean allowRepeatGpsScanDialog() {
        return Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() == 2 && mOutletInfo.hasVisitGpsData;
    }

    /**
     * With setting 1 a new reading needs today's last visit to be unsynced and to have no GPS data
     * yet; with any other value an unsynced last visit is enough. Example: setting 1, data
     * present, unsynced gives false.
     */
    private boolean allowRemovingCoordinate() {
        return (Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() == 1) ?
                (!mOutletInfo.hasVisitGpsData && mOutletInfo.lastTodayVisitNotSynced) :
                mOutletInfo.lastTodayVisitNotSynced;
    }

    /**
     * Needs the preference on and stored classification data for this outlet.
     */
    private boolean allowAdditionalOutletClassification() {
        return UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get() &&
                DbAltClassification.hasAltClassificationData(mOutletId);
    }

    private boolean allowCustomFields() {
        return DbOutletCustFields.hasCustomFields();
    }

    /**
     * Equipment is hidden only when the classification type is 2 and POS changes are applied; any
     * other combination allows it.
     */
    private boolean allowPOSEquipment() {
        return (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2 ||
                !Preferences.getObj().B_APPLY_POS_CHANGES.get());
    }

    /**
     * Shared listener for the button views; each id runs its wrapped action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.outlet_main_start_order:
                mStartOrderAction.run();
                break;
            case R.id.outlet_main_start_visit:
                mStartVisitAction.run();
                break;
            case R.id.outlet_main_cant_start_visit_label:
                mCantStartVisitAction.run();
                break;
        }
    }

    /**
     * Outside the allowed time only the invalid-date dialog is shown. Otherwise a new helper is
     * created for each order and kept in the field, so onSaveInstanceState can save its state.
     */
    private void startOrder() {
        if (!UtilOutlet.checkTimeForVisit()) {
            UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSetNew, getString(R.string.outlet_info_invalid_date_msg),
                    DIALOG_INVALID_DATE, R.string.c_msg_attention);
        } else {
            mQuickOrderHelper = new QuickOrderHelper();
            mQuickOrderHelper
                    .prepareAndStartQuickOrder(getActivity(), mOutletInfo.outletId, mRouteId);
        }
    }

    /**
     * Uses VISIT_REQUEST, so returning from the availability screen gets the same cleanup and
     * refresh as a visit.
     */
    private void cantStartVisit() {
        startActivityForResult(new Intent(getActivity(), OutletAvailabilityActivity.class)
                .putExtra("KEY_ROUTE_ID", mRouteId)
                .putExtra("KEY_OUTLET_ID", mOutletId)
                .putExtra("KEY_VISIT_MODE", BizVisit.VISIT_MODE_NEW),
                VISIT_REQUEST
        );
    }


    /**
     * Binds the SalesWorks buttons. The visit button and label always get this fragment as
     * listener, while the order button gets it only when every order condition below holds.
     */
    private void initMMViews(View contentView) {
        mStartVisitContainer = (LinearLayout) contentView.findViewById(R.id.outlet_main_buttons);
        mOrderButton = (Button) contentView.findViewById(R.id.outlet_main_start_order);
        mVisitButton = (Button) contentView.findViewById(R.id.outlet_main_start_visit);
        mCantVisitLabel = (TextView) contentView.findViewById(R.id.outlet_main_cant_start_visit_label);
        mCantVisitLabel.setOnClickListener(this);
        mVisitButton.setOnClickListener(this);

        float defaultTextSize;
        // getDimensionPixelSize returns pixels, so the size is applied in COMPLEX_UNIT_PX.
        if (isTablet())
            defaultTextSize = getResources().getDimensionPixelSize(R.dimen._text_size_caption);
        else
            defaultTextSize = getResources().getDimensionPixelSize(R.dimen._outlet_menu_text_size_button);

        mVisitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        mOrderButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        // Orders outside a visit need the user preference, local outlet data, no required
        // distribution and OrderFinishingHelper allowing orders.
        boolean activityVisibility = UserPrefs.getObj().USE_ORDER_OUTSIDE_VISIT.get()
                && DbOutletInfo.hasLocalOutlets(mOutletId)
                && !Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()
                && OrderFinishingHelper.canTakeOrders();
        // When mForVisit is false the order button stays without a listener, but initDataMM hides
        // the whole container in that case.
        if (mForVisit) {
            boolean isActVisible = false;
            // The outlet must offer an ordering activity, either plain ordering or ordering with
            // distribution.
            for (BizOutlet.Activity act : BizOutlet.getActivities(mOutletId)) {
                if (act.name.equals("act_Ordering") || act.name.equals("act_OrderingDistribution")) {
                    isActVisible = true;
                    break;
                }
            }

            if (activityVisibility && isActVisible && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
                // Also needs order data and either a sale allowed up to Integer.MAX_VALUE or a
                // return document type for the outlet.
                if (DbOrders.hasOrderData(mOutletInfo.outletId)
                        && (DbDebts.canSale(mOutletId, Integer.MAX_VALUE) || DbDocumentPref.hasReturnDocumentType(mOutletId))) {
                    mOrderButton.setOnClickListener(this);
                } else {
                    mOrderButton.setVisibility(View.GONE);
                }
            } else {
                mOrderButton.setVisibility(View.GONE);
            }
        }
        // Inside a visit both buttons are hidden; the label stays in the container.
        if (mIsStartedFromVisit) {
            mOrderButton.setVisibility(View.GONE);
            mVisitButton.setVisibility(View.GONE);
        }
    }

    /**
     * The container is shown only for a visit that is not locked on this route and not opened from
     * the dictionary. For example, mForVisit false hides it without querying the lock.
     */
    private void initDataMM() {
        boolean isVisitLocked = !mForVisit || DbOutletInfo.isVisitLocked(mOutletInfo.outletId, mRouteId);
        final boolean invisibleContainer = isVisitLocked || mIsFromDictionary;
        mStartVisitContainer.setVisibility(invisibleContainer ? View.GONE : View.VISIBLE);
    }

    /**
     * Branches are tried in order: visit before day open when the time is invalid, then the
     * invalid-date dialog, then a supervisor visit, then a SalesWorks visit. The last one starts
     * only while the host reports no questionnaire dialog.
     */
    private void startVisit() {
        MobileModuleMode mode = Preferences.getObj().getMMMode();
        boolean availableTime = UtilOutlet.checkTimeForVisit();
        boolean visitBeforeDayOpen = Preferences.getObj().B_VISIT_TOMORROW_DAY.get();

        if (!availableTime && visitBeforeDayOpen && !mReleaseEnabled && mIsSalesWorksModule) {
            createVisit();
        } else if (!availableTime) {
            UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSetNew, getString(R.string.outlet_info_invalid_date_msg),
                    DIALOG_INVALID_DATE, R.string.c_msg_attention);
        } else if (mode == MobileModuleMode.Supervisor) {
            createSvmVisit();
        } else if (mode == MobileModuleMode.SalesWorks) {
            if (!mFragmentInteractionListener.isQuestDialogVisible(false))
                createVisit();
        }
    }

    /**
     * Passed to VisitPrefs in performVisit; set by createVisit to the values described there.
     */
    private int mCreateVisit;

    /**
     * Temporary questionnaire responses and content files are cleared before the visit is
     * prepared.
     */
    private void createVisit() {
        DbQResponses.deleteTmpResponses();
        DbContentFiles.cleanTmpContent();
        // 1 - new visit, 2 - continue the draft visit
        mCreateVisit = !DbBizVisit.isDraftVisit(mOutletInfo.lastVisitId) ? 1 : 2;
        performVisit();
    }

    /**
     * VisitPrefs checks the visit preferences with this fragment registered as its
     * StartVisitHelper, whose startVisitActivity opens the visit screen. The outlet code is then
     * written through SavingOutletCodeToFile.
     */
    private void performVisit() {
        mVisitPrefs = new VisitPrefs(mOutletInfo.outletId, mRouteId, false, mCreateVisit, getToolbarActivity());
        mVisitPrefs.setStartVisitHelper(this);
        mVisitPrefs.checkPrefsAndStart();
        Logger.log(Event.Visit, Activity.Start);
        MockLocationDialog.removeDialog(this);
        SavingOutletCodeToFile.saveToFile(Long.toString(mOutletInfo.outletId));
    }

    /**
     * Hands the event id and outlet id to the supervisor preparation screen; its result arrives as
     * SUPERVISOR_VISIT_REQUEST.
     */
    private void createSvmVisit() {
        Logger.log(Event.Visit, Activity.Start);
        Intent i = new Intent(getContext(), SupervisorVisitPrefActivity.class);
        i.putExtra("EXTRAS_EVENT_ID", mEventId);
        i.putExtra("EXTRAS_SESSION", "");
        i.putExtra("EXTRAS_ITEM_ID", String.valueOf(mOutletInfo.outletId));
        i.putExtra("ETRAS_ITEM_TYPE", 0);
        startActivityForResult(i, SUPERVISOR_VISIT_REQUEST);
    }

    /**
     * Reloads the model like updateOutletInfo and, in SalesWorks mode, also re-evaluates the
     * button container, since the visit lock may have changed.
     */
    public void refreshForRequest(long outletId) {
        mOutletInfo = getModelInfo(outletId);
        if (mIsSalesWorksModule)
            initDataMM();
    }

    /**
     * Same mode split as updateOutletInfo, returned instead of assigned.
     */
    private OutletInfoModel getModelInfo(long outletId) {
        return Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ?
                DbOutletInfo.getOutletInfoModel(outletId) : DbOutletInfo.getOutletInfoModel(mEventId, outletId);
    }

    /**
     * Null until a visit is started or restored, and again after cleanVisitPrefs.
     */
    public VisitPrefs getVisitPrefs() {
        return mVisitPrefs;
    }


    public interface OnUserInteractionListener {
        void onUserInteraction();
    }


    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    /**
     * Drops the host reference so a detached fragment keeps no link to its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.mFragmentInteractionListener = null;
    }

    /**
     * StartVisitHelper callback. It opens the visit screen in new-visit mode, and its result comes
     * back as VISIT_REQUEST.
     */
    @Override
    public void startVisitActivity() {
        Intent intent = new Intent(OutletInfoPagerFragment.this.getActivity(), TargetActivity.class);
        intent.putExtra("KEY_ROUTE_ID", mRouteId);
        intent.putExtra("KEY_OUTLET_ID", mOutletInfo.outletId);
        intent.putExtra("KEY_VISIT_MODE", BizVisit.VISIT_MODE_NEW);
        startActivityForResult(intent, VISIT_REQUEST);
    }

    /**
     * StartVisitHelper callback; onActivityResult calls it as well after a visit.
     */
    @Override
    public void cleanVisitPrefs() {
        mVisitPrefs = null;
    }

    private void requestActivityCall(OutletsTerritoryAdapter.RequestInfoModel model) {
        // Stored before any dialog is shown, because startRequestActivity reads the field when the
        // territory choice arrives, possibly after recreation.
        mRequestInfoModel = model;
        // without a territory choice go to the creation activity immediately
        if (TerritoryChooseDialog.needToShowDialog()) {
            TerritoryChooseDialog.showDialog(getActivity(), (orgStructureId, orgStructureName) -> {
                startRequestActivity(orgStructureId, orgStructureName);
            }, "");
        } else {
            startRequestActivity(null, null);
        }
    }

    /**
     * Needs mRequestInfoModel to be set. The organisation name is received but not put into the
     * intent, and the id may be null when no territory was chosen.
     */
    private void startRequestActivity(String orgStructureId, String orgStructureName) {
        Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
        intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", mRequestInfoModel.getRequestId());
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mRequestInfoModel.getOutletId());
        intent.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", orgStructureId);
        getActivity().startActivity(intent);
    }

    /**
     * A territory dialog restored by the fragment manager has lost its consumer, so a new one that
     * starts the request screen is attached.
     */
    private void checkTerritoryDialogOpen() {
        TerritoryChooseDialog f = (TerritoryChooseDialog) getActivity().getSupportFragmentManager().findFragmentByTag(TerritoryChooseDialog.DIALOG_TAG_TERRITORY);
        if (f != null) {
            f.setConsumer((orgId, orgName) -> {
                startRequestActivity(orgId, orgName);
            });
        }
    }
}
