/*
 * Shows the details of one outlet by hosting an OutletInfoPagerFragment, which is built from the
 * intent extras the first time the activity is created. The activity is also the callback host for
 * that pager. It shows the questionnaire-requirement alert and the GPS coordinate dialog, and it
 * passes user interaction on to a nested listener. It also sends activity results to the
 * VisitPrefs object it finds inside the pager's fragments. Location-settings results are turned
 * into a flag, and that flag reopens the coordinate dialog once fragments resume. On destroy, the
 * BLE service of the found VisitPrefs is unbound.
 */
package com.solroren.sw.supervisor.visit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets.OLCoordObtainedListener;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;
import com.solroren.sw.module.questionnaire.QProps;
import com.solroren.sw.module.questionnaire.units.DbQList;

import java.lang.ref.WeakReference;

/**
 * Implements holder which simply hosts the details
 * of an "outletID"
 */
public class OutletDetailActivity extends ToolbarActivity
        implements OutletInfoPagerFragment.OnFragmentInteractionListener,
        OutletGpsListenerDialog.OnOpenLocationSettingsListener {

    /**
     * Sentinel outlet id; the coordinate dialog is reopened in onCreateActivity only when the id
     * differs from it.
     */
    public static final long UNKNOWN_ID = -1;

    public static final String EXTRAS_OUTLET = "EXTRAS_OUTLET";
    public static final String EXTRAS_ROUTE_ID = "EXTRAS_ROUTE_ID";
    public static final String EXTRAS_ROUTE_ID_INFO = "EXTRAS_ROUTE_ID_INFO";
    public static final String EXTRAS_EVENT_ID = "EXTRAS_EVENT_ID";
    public static final String EXTRAS_FROM_DIRECTORIES_KEY = "EXTRAS_FROM_DIRECTORIES_KEY";
    public static final String EXTRAS_SUBSTITUTE_STAFF_ID = "EXTRAS_SUBSTITUTE_STAFF_ID";

    public static final String FM_FRG_INFO_TAG = "OutletDetailActivity.FM_FRG_INFO_TAG";
    public static final String FM_FRG_COORDS_TAG = "OutletDetailActivity.FM_FRG_COORDS_TAG";
    public static final String BUNDLE_QUEST_DILAOG_VISIBLE_TAG = "BUNDLE_QUEST_DILAOG_VISIBLE_TAG";

    private String mEventId = null;
    private long mOutletId = UNKNOWN_ID; //id of selected outlet
    private boolean mIsFromDirectory;
    /**
     * The -99 defaults apply only when there is no intent; Bundle.getLong returns 0 for a missing
     * key, so a launcher that omits the route extras yields 0, not -99.
     */
    private long routeId = -99;
    private long routeIdInfo = -99;
    private String substituteStaffId = null;

    private FragmentManager mFrgManager;

    /**
     * Becomes true once a coordinate dialog fragment has been added, and is what
     * showOutletCoordinateDialog returns; nothing in the shown code sets it back to false.
     */
    private boolean mIsCoordinateDialogVisible = false;
    private boolean mIsQuestDialogVisible = false;
    private static final int LOCATION_ACTIVITY_REQUEST_CODE = 101;
    /**
     * Set in onActivityResult and consumed in onResumeFragments, so the coordinate dialog's
     * fragment transaction is committed only after fragments have resumed, not while the
     * activity's state may still be saved.
     */
    private boolean mIsLocationEnabled = false;

    /**
     * Held weakly so this activity does not keep the nested listener alive; null means no
     * listener.
     */
    private WeakReference<OutletInfoPagerFragment.OnUserInteractionListener> mNestedUserInteractionListener =
            null;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.activity_outlet_detail);

        // Canceled is the default result, and nothing in this class changes it.
        setResult(RESULT_CANCELED);

        mFrgManager = getSupportFragmentManager();

        Intent intent = getIntent();
        if (intent != null) {
            mEventId = getIntent().getExtras().getString(EXTRAS_EVENT_ID);
            mOutletId = getIntent().getExtras().getLong(EXTRAS_OUTLET);
            routeId = intent.getExtras().getLong(EXTRAS_ROUTE_ID);
            routeIdInfo = intent.getExtras().getLong(EXTRAS_ROUTE_ID_INFO);
            substituteStaffId = intent.getExtras().getString(EXTRAS_SUBSTITUTE_STAFF_ID);
            mIsFromDirectory = intent.getExtras().getBoolean(EXTRAS_FROM_DIRECTORIES_KEY, false);
        }

        // On recreation the fragment manager restores the pager under FM_FRG_INFO_TAG, so only the
        // dialog flag is read back; adding the fragment again would create a duplicate.
        if (savedInstanceState != null) {
            mIsQuestDialogVisible = savedInstanceState.getBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG);
        } else {
            // The directory flag is passed inverted as the fifth argument; the other boolean
            // arguments are fixed.
            OutletInfoPagerFragment frg = OutletInfoPagerFragment.getInstance
                    (mOutletId, routeId, routeIdInfo, false, !mIsFromDirectory, false, mEventId, false, substituteStaffId, false);

            getSupportFragmentManager().beginTransaction().add(R.id.activity_outlet_detail, frg, FM_FRG_INFO_TAG).commit();
        }

        //this activity does not have a toolbar
        getSupportActionBar().hide();

        /**
         * Don't check InetAvailability on this activity
         */
        hideInetAvailabilityView();

        if (mIsCoordinateDialogVisible && mOutletId != UNKNOWN_ID) {
            showOutletCoordinateDialog(mOutletId, null);
        }
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.OrderFormOLInfo, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the questionnaire-alert flag so that onCreateActivity can restore it after
        // recreation.
        outState.putBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG, mIsQuestDialogVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The VisitPrefs is looked up through the pager's fragments, so this must run before
        // super.onDestroy tears them down.
        VisitPrefs visitPrefs = findVisitPrefsObject();
        if (visitPrefs != null) {
            visitPrefs.unbindBLEService();
        }
        super.onDestroy();
    }

    /**
     * Returns whether an alert is now shown. An obligatory pending questionnaire always shows one;
     * a recommended one shows one only when isQuestCompleted is true; otherwise no alert is shown.
     * Each alert's dismiss listener clears mIsQuestDialogVisible again.
     */
    public boolean showQuestRequiredMsg(boolean isQuestCompleted) {
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsQuestDialogVisible = false;
            }
        };

        switch (getQuestObligatory()) {
            case qTypeObligatory:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_required)
                        .setOnDismissListener(onDismissListener)
                        .create()
                        .show();
                mIsQuestDialogVisible = true;
                break;
            case qTypeRecommended:
                if (isQuestCompleted) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.c_msg_attention)
                            .setMessage(R.string.msg_questionnaires_for_merch_exists_recommended)
                            .setOnDismissListener(onDismissListener)
                            .create()
                            .show();
                    mIsQuestDialogVisible = true;
                }
                break;
            case qTypeNormal:
            default:
                mIsQuestDialogVisible = false;
                break;
        }
        return mIsQuestDialogVisible;
    }

    /**
     * Scans every questionnaire and skips those that already have actual responses. Obligatory
     * always wins, and recommended replaces only normal. Example: pending types [recommended,
     * obligatory, recommended] give recommended, then obligatory, and the last one cannot
     * downgrade it because obligatoryType is no longer normal. An empty list gives normal.
     */
    private EQuestionnaireObligatoryType getQuestObligatory() {
        EQuestionnaireObligatoryType obligatoryType = EQuestionnaireObligatoryType.qTypeNormal;

        for (QProps qProps : DbQList.getQPList()) {
            boolean isCompleted = qProps.hasActualResponses();

            if (isCompleted) continue;
            EQuestionnaireObligatoryType type = EQuestionnaireObligatoryType.fromInt(qProps.getIsObligatory());
            // questionnaires of cycle type 6 are not taken into account
            if (qProps.getCycle() == 6) continue;

            if (type == EQuestionnaireObligatoryType.qTypeObligatory ||
                    type == EQuestionnaireObligatoryType.qTypeRecommended && obligatoryType == EQuestionnaireObligatoryType.qTypeNormal)
                obligatoryType = type;
        }
        return obligatoryType;
    }


    /**
     * Reuses a dialog already registered under FM_FRG_COORDS_TAG by just showing it; in that
     * branch the new listener is not attached. A new dialog saves the edited coordinates,
     * refreshes the details tab and restarts tracking when coordinates arrive.
     */
    public boolean showOutletCoordinateDialog(long olId, OLCoordObtainedListener listener) {
        Fragment fragment = mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG);
        if (fragment == null) {
            final OutletGpsListenerDialog gpsListenerDialog = OutletGpsListenerDialog.newInstance(
                    olId, false, (outletId, coordinates) -> {
                        DbOutletCoordinates.saveEditData();
                        refreshDetails();
                        startTrack();
                    }, this);

            // Runs on every dismissal. The caller's listener hears only about dismissals that
            // actually obtained coordinates, but startTrack runs either way.
            gpsListenerDialog.setOnDismissListener(dialog -> {
                if (listener != null) {
                    /* if we close this dialog without obtaining data,
                       its result is not handled */
                    if (gpsListenerDialog.hasObtainedCoordinates()) {
                        DbOutletCoordinates.saveEditData();
                        listener.onCoordinatesObtained();
                    }
                }
                startTrack();
            });
            mFrgManager.beginTransaction().add(gpsListenerDialog, FM_FRG_COORDS_TAG).commit();
            mIsCoordinateDialogVisible = true;
        } else {
            // The existing fragment keeps the listeners it was created with.
            mFrgManager.beginTransaction().show(fragment).commit();
        }
        return mIsCoordinateDialogVisible;
    }


    @Override
    public void onOpenLocationSettingsClick() {
        // The system settings screen returns through onActivityResult under
        // LOCATION_ACTIVITY_REQUEST_CODE.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_ACTIVITY_REQUEST_CODE);
    }

    //should be called from dialogs as we need to refresh details on Details Tab
    private void refreshDetails() {
        OutletInfoPagerFragment pf = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
        // Refreshes only while the pager is visible, always for the activity's own outlet id.
        if (pf != null && pf.isVisible()) {
            pf.refreshFragment(mOutletId);
        }
    }

    /**
     * To find active VisitPrefs object
     *
     * @return the active VisitPrefs object or null if there is none
     */
    private VisitPrefs findVisitPrefsObject() {
        // Searches in a fixed order: the pager's own VisitPrefs, then the outlet info fragment's,
        // then the documents fragment's journal-templates VisitPrefs. The first non-null one wins.
        OutletInfoPagerFragment pf = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
        if (pf != null) {

            if (pf.getVisitPrefs() != null)
                return pf.getVisitPrefs();

            if (pf.getOutletInfoFragment() != null && pf.getOutletInfoFragment().getVisitPrefs() != null)
                return pf.getOutletInfoFragment().getVisitPrefs();

            if (pf.getDocumentsFragment() != null && pf.getDocumentsFragment().getJournalTemplatesVisitPrefs() != null)
                return pf.getDocumentsFragment().getJournalTemplatesVisitPrefs();
        }

        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOCATION_ACTIVITY_REQUEST_CODE:
                // Only records that the provider is now on; the dialog itself opens later, in
                // onResumeFragments.
                if (CoordinatesUtils.isProviderEnabled())
                    mIsLocationEnabled = true;
                break;
            case 99:
                // Coordinates and GPS are re-initialized for the visit's OL card only when a
                // provider is enabled, but initVisit runs in both cases.
                VisitPrefs visitPrefs = findVisitPrefsObject();
                if (visitPrefs != null) {
                    if (CoordinatesUtils.isProviderEnabled()) {
                        long olCardId = visitPrefs.getBizModel().getVisit().getOlCardId();
                        visitPrefs.initCoordinates(olCardId);
                        visitPrefs.runGPS(olCardId);
                    }

                    visitPrefs.initVisit();
                }
                break;

            case 33:
                visitPrefs = findVisitPrefsObject();
                if (visitPrefs != null) {
                    // The BLE scan starts only on RESULT_OK, while GPS validation and visit init
                    // run whatever the result.
                    if (resultCode == RESULT_OK)
                        visitPrefs.startBLEScan();

                    visitPrefs.validateGPSAndInitVisit();
                }
                break;

            case 2:
                // This code is handed to the pager fragment instead of super, and is dropped if
                // the pager is absent.
                OutletInfoPagerFragment pf = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
                if (pf != null) {
                    pf.onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (mIsLocationEnabled) {
            // Passes a null listener, so only the dialog's own save-refresh-track callback runs.
            // The flag is cleared so the dialog opens once per return from settings.
            showOutletCoordinateDialog(mOutletId, null);
            mIsLocationEnabled = false;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // The referent may already have been collected, so both a null reference and a null get()
        // are skipped.
        OutletInfoPagerFragment.OnUserInteractionListener nestedListener =
                mNestedUserInteractionListener != null ? mNestedUserInteractionListener.get() : null;
        if (nestedListener != null) {
            nestedListener.onUserInteraction();
        }
    }

    @Override
    public boolean isQuestDialogVisible(boolean isQuestCompleted) {
        // Shows the alert through showQuestRequiredMsg and returns whether one is now visible.
        return showQuestRequiredMsg(isQuestCompleted);
    }

    @Override
    public void callShowOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener) {
        showOutletCoordinateDialog(outletId, listener);
    }

    @Override
    public void setOnUserInteractionListener(OutletInfoPagerFragment.OnUserInteractionListener listener) {
        // A null listener clears the forwarding in onUserInteraction.
        mNestedUserInteractionListener = (listener != null) ? new WeakReference<>(listener) : null;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
