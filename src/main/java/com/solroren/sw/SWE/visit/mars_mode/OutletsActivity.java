/*
 * Presents either a list of outlets or a detail pager for one outlet, swapping them in a single
 * container according to mOutletId. When an outlet is picked, the list fragment is detached and
 * the detail fragment added on top of it; back removes the detail and re-attaches the same list. A
 * questionnaire check can raise an attention dialog when the screen first opens. Coordinate
 * capture runs through a tagged OutletGpsListenerDialog, and a trip to the system location
 * settings comes back through onActivityResult and then onResumeFragments, which reopens that
 * dialog.
 */
package com.solroren.sw.SWE.visit.mars_mode;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.TodaysRouteListFragment;
import com.solroren.sw.SWE.visit.mars_mode.visit_list.OutletListFragment;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets.OLCoordObtainedListener;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.QProps;
import com.solroren.sw.module.questionnaire.units.DbQList;
import com.solroren.sw.module.reports.ReportActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class OutletsActivity extends ToolbarActivity implements OutletGpsListenerDialog.OnOpenLocationSettingsListener, OnDataChangeListener, OutletInfoPagerFragment.OnFragmentInteractionListener {

    /**
     * Marks "no outlet selected", which makes onCreateActivity show the list instead of the detail
     * pager.
     */
    public static final long    UNKNOWN_ID                                  = -1L;
    public static final String  EXTRA_FROM_VISIT                            = "OutletsActivity.EXTRA_FROM_VISIT";
    public static final String  EXTRAS_FROM_DIRECTORIES_KEY                 = "OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY";
    public static final String  EXTRAS_FIND_BY_PASSED_ROUTE_ID              = "OutletsActivity.EXTRAS_FIND_BY_PASSED_ROUTE_ID";
    public static final String  FM_FRG_LIST_TAG                             = "OutletsActivity.FM_FRG_LIST_TAG";
    public static final String  FM_FRG_INFO_TAG                             = "OutletsActivity.FM_FRG_INFO_TAG";
    public static final String  FM_FRG_COORDS_TAG                           = "OutletsActivity.FM_FRG_COORDS_TAG";
    public static final String  BUNDLE_OUTLET_ID_TAG                        = "OutletsActivity.BUNDLE_OUTLET_ID_TAG";
    public static final String  BUNDLE_ROUTE_ID_TAG                         = "OutletsActivity.BUNDLE_ROUTE_ID_TAG";
    public static final String  BUNDLE_REPORT_SHOW_TAG                      = "OutletsActivity.BUNDLE_REPORT_SHOW_TAG";
    public static final String  BUNDLE_QUEST_DILAOG_VISIBLE_TAG             = "OutletsActivity.BUNDLE_QUEST_DILAOG_VISIBLE_TAG";
    /**
     * Request codes that onActivityResult checks before passing anything else on to the
     * superclass.
     */
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;
    private static final int LOCATION_ACTIVITY_REQUEST_CODE = 101;
    private FragmentManager mFrgManager;
    private long mOutletId = UNKNOWN_ID;
    private long mRouteId = UNKNOWN_ID;
    private boolean mIsLocationEnabled;
    private boolean mIsReportShow;
    private boolean mIsQuestDialogVisible;
    /**
     * Held weakly, so the activity does not keep the registered listener reachable once its owner
     * is gone.
     */
    private WeakReference<OutletInfoPagerFragment.OnUserInteractionListener> mNestedUserInteractionListener = null;
    private String mSubstituteStaffId;
    private boolean mIsCoordinateDialogVisible;
    /**
     * Defaults to true, the same default used when the intent extra is read.
     */
    private boolean mIsFromVisit = true;
    private boolean mIsFromDirectory;
    private boolean mIsFromDictionary;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();

        hideInetAvailabilityView();

        // On recreation, the selection and flags come from the keys written in
        // onSaveInstanceState, not from the intent.
        if (savedInstanceState != null) {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID_TAG);
            mRouteId = savedInstanceState.getLong(BUNDLE_ROUTE_ID_TAG);
            mIsReportShow = savedInstanceState.getBoolean(BUNDLE_REPORT_SHOW_TAG);
            mIsQuestDialogVisible = savedInstanceState.getBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG);
            mIsFromDirectory = savedInstanceState.getBoolean(EXTRAS_FROM_DIRECTORIES_KEY);
            mIsFromDictionary = savedInstanceState.getBoolean("ROUTES.EXTRAS_FROM_DICTIONARY_KEY", false);
        } else {
            // On a fresh start, both origin flags come from the intent extras and default to
            // false.
            mIsFromDirectory = getIntent().getExtras().getBoolean(OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY, false);
            mIsFromDictionary = getIntent().getExtras().getBoolean("ROUTES.EXTRAS_FROM_DICTIONARY_KEY", false);
        }
        mFrgManager = getSupportFragmentManager();
        Configuration config = getResources().getConfiguration();
        // Read from the intent every time, so it is never part of the saved state.
        mIsFromVisit = getIntent().getBooleanExtra(EXTRA_FROM_VISIT, true);

        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout activityContainer = findViewById(R.id.activity_frame_layout);
        // Inflated with a null root, so addView is what puts the layout into the activity frame.
        View view = inflater.inflate(R.layout.outlets_container_act, null);
        activityContainer.addView(view);

        // mOutletId changes here only through saved state, so a fresh start always begins on the
        // list.
        if (mOutletId != UNKNOWN_ID) {
            showOutletDetailFragment();
        } else {
            showOutletsListFragment();
        }

        // Runs on a fresh start, or when the screen is recreated while the attention dialog was
        // up; a plain AlertDialog is not restored by the framework, so it has to be shown again.
        if (savedInstanceState == null || mIsQuestDialogVisible) {
            showQuestRequiredMsg(true);
        }

        if (mIsCoordinateDialogVisible && mOutletId != UNKNOWN_ID ) {
            showOutletCoordinateDialog(mOutletId, null);
        }

        // The FragmentManager recreates a tagged coordinate dialog along with the activity, so its
        // data change listener must be pointed at this new instance.
        OutletGpsListenerDialog coordDialog = (OutletGpsListenerDialog) mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG);
        if (coordDialog != null) {
            coordDialog.setDataChangeListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Set by onActivityResult after the user returns from location settings with a provider
        // enabled; the dialog is opened here, once fragments are resumed, and the flag is cleared
        // so it opens only once.
        if (mIsLocationEnabled) {
            showOutletCoordinateDialog(mOutletId, null);
            mIsLocationEnabled = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the report screen only sets mIsReportShow; coming back from location
        // settings sets the reopen flag only if a provider is now enabled.
        if (requestCode == REPORT_ACTIVITY_REQUEST_CODE) {
            mIsReportShow = true;
        } else if (requestCode == LOCATION_ACTIVITY_REQUEST_CODE) {
            if (CoordinatesUtils.isProviderEnabled()) {
                mIsLocationEnabled = true;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPress() {
        Fragment frgInfo = mFrgManager.findFragmentByTag(OutletsActivity.FM_FRG_INFO_TAG);
        if (frgInfo != null && frgInfo.isVisible()) {
            lockDrawer(false);
            Fragment frgList = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
            // Removes the detail and re-attaches the list that showOutletDetailFragment detached,
            // so the list keeps its fragment state; allowing state loss means a back press after
            // the state is saved does not throw.
            mFrgManager.beginTransaction().remove(frgInfo).attach(frgList).commitAllowingStateLoss();
            // Cleared so that a later recreation opens on the list.
            mOutletId = UNKNOWN_ID;
            Logger.log(Event.OrderFormOLInfo, Activity.Back);
            return false;
        } else {
            Event event;
            // The logged event follows the same territory preference that showOutletsListFragment
            // uses to pick its list.
            if (Preferences.getObj().B_USE_TERRITORY.get()) {
                event = Event.TodaysRoute;
            } else {
                event = mIsFromVisit ? Event.MainboardOutletList : Event.DirectoriesOutlets;
            }
            Logger.log(event, Activity.Back);
            finish();
            return true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes exactly the keys that onCreateActivity reads back.
        outState.putLong(BUNDLE_OUTLET_ID_TAG, mOutletId);
        outState.putLong(BUNDLE_ROUTE_ID_TAG, mRouteId);
        outState.putBoolean(BUNDLE_REPORT_SHOW_TAG, mIsReportShow);
        outState.putBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG, mIsQuestDialogVisible);
        outState.putBoolean(EXTRAS_FROM_DIRECTORIES_KEY, mIsFromDirectory);
        outState.putBoolean("ROUTES.EXTRAS_FROM_DICTIONARY_KEY", mIsFromDictionary);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The weak reference may already be cleared, so a null result simply skips forwarding.
        OutletInfoPagerFragment.OnUserInteractionListener listener =
                mNestedUserInteractionListener != null ? mNestedUserInteractionListener.get() : null;
        if (listener != null) {
            listener.onUserInteraction();
        }
    }

    /**
     * Stores the selection, locks the drawer closed and shows the detail pager; the substitute
     * staff id is kept only in memory and is not in the saved state.
     */
    public void onOutletSelected(long outletID, long routeId, String substituteStaffId) {
        mOutletId = outletID;
        mRouteId = routeId;
        mSubstituteStaffId = substituteStaffId;
        lockDrawer(true);
        showOutletDetailFragment();
    }

    private void showOutletsListFragment() {
        // After recreation the FragmentManager already holds the tagged list, which is only
        // re-attached and not created again.
        Fragment listFragment = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if (listFragment == null) {
            // With the territory preference on, today's route list is shown; otherwise the outlet
            // list is shown with the from-visit flag.
            if (Preferences.getObj().B_USE_TERRITORY.get()) {
                listFragment = new TodaysRouteListFragment();
            } else {
                listFragment = OutletListFragment.getInstance(mIsFromVisit);
            }

            mFrgManager.beginTransaction()
                    .replace(R.id.act_outlets_main_container, listFragment, FM_FRG_LIST_TAG)
                    .commit();
        } else {
            mFrgManager.beginTransaction().attach(listFragment).commit();
        }
    }

    private void showOutletDetailFragment() {
        OutletInfoPagerFragment listFragment = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
        // Does nothing when no outlet is selected or a detail fragment already exists, for example
        // one restored with the activity.
        if (mOutletId != UNKNOWN_ID && listFragment == null) {
            listFragment = OutletInfoPagerFragment.getInstance(mOutletId, mRouteId, false, !mIsFromDirectory, mSubstituteStaffId, mIsFromDictionary);
            mFrgManager.beginTransaction()
                    .detach(mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG))
                    .add(R.id.act_outlets_main_container, listFragment, FM_FRG_INFO_TAG)
                    .commit();
        }
    }

    public boolean showQuestRequiredMsg(boolean isCheckRecommended) {
        // Clears the flag when the dialog goes away, so the saved state records only a dialog that
        // is still on screen.
        DialogInterface.OnDismissListener onDismissListener = dialogInterface -> mIsQuestDialogVisible = false;
        // An obligatory result always shows the dialog; a recommended result shows it only when
        // the caller asks for it and the screen was opened from a visit. For example, recommended
        // with isCheckRecommended false leaves the flag unchanged and shows nothing.
        switch (getQuestObligatory()) {
            case qTypeObligatory: {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_required)
                        .setOnDismissListener(onDismissListener)
                        .create().show();
                mIsQuestDialogVisible = true;
                break;
            }
            case qTypeRecommended: {
                if (isCheckRecommended && mIsFromVisit) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.c_msg_attention)
                            .setMessage(R.string.msg_questionnaires_for_merch_exists_recommended)
                            .setOnDismissListener(onDismissListener)
                            .create().show();
                    mIsQuestDialogVisible = true;
                }
                break;
            }
            default:
                mIsQuestDialogVisible = false;
        }
        // Tells the caller whether an attention dialog is currently considered visible.
        return mIsQuestDialogVisible;
    }

    public boolean showOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener) {
        Fragment fragment = mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG);
        // The tag allows only one coordinate dialog; if one already exists it is shown again
        // instead of a second one being added.
        if (fragment == null) {
            OutletGpsListenerDialog dialog = OutletGpsListenerDialog.newInstance(outletId, false, this, this);
            // Edits are saved and the caller is notified only when a listener was given and
            // coordinates were obtained; tracking restarts on every dismissal.
            dialog.setOnDismissListener(dialogInterface -> {
                if (listener != null && dialog.hasObtainedCoordinates()) {
                    DbOutletCoordinates.saveEditData();
                    listener.onCoordinatesObtained();
                }
                startTrack();
            });

            mFrgManager.beginTransaction()
                    .add(dialog, FM_FRG_COORDS_TAG)
                    .commit();
            mIsCoordinateDialogVisible = true;
        } else {
            mFrgManager.beginTransaction()
                    .show(fragment)
                    .commit();
        }
        return mIsCoordinateDialogVisible;
    }

    @Override
    public void onOpenLocationSettingsClick() {
        // The result returns to onActivityResult under the location request code.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_ACTIVITY_REQUEST_CODE);
    }

    private void refreshDetails() {
        OutletInfoPagerFragment detailsFragment = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
        // Refreshes only a detail pager that exists and is visible, using the current mOutletId.
        if (detailsFragment != null && detailsFragment.isVisible()) {
            detailsFragment.refreshFragment(mOutletId);
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    public boolean hideOutletCoordinateDialog() {
        mIsCoordinateDialogVisible = false;
        mFrgManager.beginTransaction().remove(mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG));
        return !mIsCoordinateDialogVisible;
    }

    private void loadReport() {
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("ReportActivity.FORCE_OPEN_SINGLE_REPORT", true);
        intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_TodayRoutes_Start.getValue());
        startActivityForResult(intent, REPORT_ACTIVITY_REQUEST_CODE);
        Preferences.getObj().REPORT_DASHBOARD_DATE.set(Integer.valueOf(getDate()));
    }

    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        return "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Ranks obligatory above recommended above normal, skipping questionnaires that already have
     * responses and those with cycle 6. For example, recommended, obligatory, recommended gives
     * recommended, then obligatory, and the last recommended cannot downgrade it, because
     * recommended replaces only a normal result.
     */
    private EQuestionnaireObligatoryType getQuestObligatory() {
        //Perform searching whether ANY of valid questionnaires has Obligatory flag
        EQuestionnaireObligatoryType result = EQuestionnaireObligatoryType.qTypeNormal;
        for (QProps quest : DbQList.getQPList()) {
            if (quest.hasActualResponses()) continue;
            EQuestionnaireObligatoryType isObligatory = EQuestionnaireObligatoryType.fromInt(quest.getIsObligatory());
            if (quest.getCycle() == 6) continue;

            if (isObligatory == EQuestionnaireObligatoryType.qTypeObligatory ||
                    (isObligatory == EQuestionnaireObligatoryType.qTypeRecommended &&
                            result == EQuestionnaireObligatoryType.qTypeNormal)) {
                result = isObligatory;
            }
        }
        return result;
    }

    @Override
    public void onDataChange(Object type, Object value) {
        // Called when the coordinate dialog reports a change: it saves the edits, refreshes a
        // visible detail pager and restarts tracking.
        DbOutletCoordinates.saveEditData();
        refreshDetails();
        startTrack();
    }

    @Override
    public boolean isQuestDialogVisible(boolean isCheckRecommended) {
        // Delegates to showQuestRequiredMsg, so calling this check can also put the attention
        // dialog on screen.
        return showQuestRequiredMsg(isCheckRecommended);
    }

    @Override
    public void callShowOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener) {
        showOutletCoordinateDialog(outletId, listener);
    }

    @Override
    public void setOnUserInteractionListener(OutletInfoPagerFragment.OnUserInteractionListener listener) {
        // A null listener clears the reference, which stops forwarding from onUserInteraction.
        mNestedUserInteractionListener = listener != null ? new WeakReference<>(listener) : null;
    }

    public void lockDrawer(boolean isLock) {
        // The drawer is locked closed while the detail pager is shown and unlocked again when back
        // returns to the list.
        mDrawerLayout.setDrawerLockMode(isLock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
