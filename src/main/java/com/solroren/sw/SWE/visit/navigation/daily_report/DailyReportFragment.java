/*
 * Shows the visit's daily report types as a list and sends each row click either to the
 * questionnaire screen or, for Trax rows, to TraxHelper. When Trax is available for the visit,
 * each resume checks Google Play services to decide whether Trax rows are usable, and a toolbar
 * item lets the user mark not-completed Trax sessions as failed. Marking them failed writes each
 * session to the database and preferences. Once storage permission is granted, a retained
 * SaveInfoTaskFragment writes a diagnostic file in the background and reports back through
 * onPostExecute, which offers to share the file through a send chooser. Trax availability, the
 * failure flag, the pending file name and whether the start-up questionnaire was opened are all
 * kept across recreation in the saved state.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportTypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.SWE.image_recognition.trax.TraxHelper;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.daily_report.db.DbDailyReport;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.List;

/**
 * Acts as the adapter's row click listener and as the target that SaveInfoTaskFragment reports its
 * file path to.
 */
public class DailyReportFragment extends BizFragment implements IReportClick, SaveInfoTaskFragment.TaskCallbacks {

    private static final String TAG = DailyReportFragment.class.getSimpleName();

    /**
     * Read from the database once, in onActivityCreated, and restored from the bundle after
     * recreation so the value stays the same for the visit; it gates the Trax menu item and the
     * Play services check.
     */
    private boolean isTraxEnabledForVisit;

    /**
     * Request code of the questionnaire screen; a RESULT_OK returned for it makes onActivityResult
     * refresh the adapter.
     */
    private static final int REQUEST_CODE = 100;
    private static final String BUNDLE_KEY_IS_TRAX_AVAILABLE = "is_trax_available";
    private static final String BUNDLE_KEY_ERROR_INFO_FILENAME = "error_info_filename";
    private static final String BUNDLE_KEY_HAS_TRAX_FAILED = "key_trax_failed";
    private static final String MESSAGE_TAG_SEND_ERROR_INFO = "tag_error_info";
    private static final String BUNDLE_WAS_RESTORED = "BUNDLE_WAS_RESTORED";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Used as the storage permission request code, and also accepted by onActivityResult.
     */
    private static final int REQUEST_SAVE_FILE_PERMISSION = 150;
    private ListView mListView;
    private DailyReportAdapter mAdapter;
    /**
     * Absolute path of the last diagnostic file; null until the save task succeeds, and cleared
     * again once sendMail has started the chooser.
     */
    private String mErrorFileName;
    /**
     * Saved in the bundle so that a warning which was open when the fragment was recreated is
     * shown again; the dialog's dismiss listener resets it.
     */
    private boolean hasTraxFailed;
    private TraxHelper mTraxHelper;
    /**
     * Records whether the questionnaire passed in the activity intent has already been opened, so
     * a recreated fragment does not open it a second time.
     */
    private boolean mWasRestored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        Logger.log(Event.DailyReport, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.DailyReport, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_daily_report);
        // The list is built in code and added to the frame the base class passes in, filling it
        // completely.
        mListView = new ListView(getActivity());
        mListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mListView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._color_backgroud));
        // A null divider removes the separator lines between rows.
        mListView.setDivider(null);
        parent.addView(mListView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long visitId = getBizModel().getVisit().getOlCardId();
        long outletId = getBizModel().getVisit().getOutletId();
        int custId = getBizModel().getVisit().getCustId();
        // On first creation the database decides; on recreation the saved value is reused and the
        // query is not run again.
        isTraxEnabledForVisit = savedInstanceState == null ?
                DbTraxHelper.isTraxAvailableForVisit(visitId, outletId, custId, true)
                : savedInstanceState.getBoolean(BUNDLE_KEY_IS_TRAX_AVAILABLE);
        Log.d(TAG, "isTraxEnabledForVisit " + isTraxEnabledForVisit);
        // updateList runs the same query again on every resume.
        List<DailyReportTypeModel> modelList = DbDailyReport.getDailyReportTypeList(outletId, visitId, custId);
        mAdapter = new DailyReportAdapter(getActivity(), this, modelList);
        mListView.setAdapter(mAdapter);
        if (savedInstanceState != null) {
            // If the fail warning was pending when state was saved, the flag is restored and the
            // dialog is opened again.
            if (savedInstanceState.getBoolean(BUNDLE_KEY_HAS_TRAX_FAILED)) {
                hasTraxFailed = true;
                showWarning();
            }
            mWasRestored = savedInstanceState.getBoolean(BUNDLE_WAS_RESTORED);
        }

        // A send-error-info dialog that survived recreation still holds a listener from the old
        // instance, so OK is rewired to this instance's sendMail, and the file name it needs is
        // restored from the bundle.
        MessageDialog messageDialog = (MessageDialog) getFragmentManager().findFragmentByTag(MESSAGE_TAG_SEND_ERROR_INFO);
        if (messageDialog != null) {
            mErrorFileName = savedInstanceState != null ?
                    savedInstanceState.getString(BUNDLE_KEY_ERROR_INFO_FILENAME) : null;
            messageDialog.setOnOkListener((d, w) -> {
                d.dismiss();
                sendMail();
            });
        }

        // A caller can pass a questionnaire id in the activity intent to open that questionnaire
        // directly.
        String questionnaireId = getActivity().getIntent().getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID");

        // Opens the questionnaire passed by the caller only once, not again after recreation
        if (!mWasRestored && !TextUtils.isEmpty(questionnaireId)) {
            openQuestionnaire(questionnaireId);
            // Saved in onSaveInstanceState, which keeps the questionnaire from reopening after
            // rotation.
            mWasRestored = true;
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        getToolbarActivity().setDrawerLocked(true);
        // The base menu's save and save-as-draft items are removed from this screen.
        menu.removeItem(R.id.ab_activity_save);
        menu.removeItem(R.id.ab_activity_save_as_draft);
        // The reports item is added only when at least one report exists for the daily-reporting
        // activity.
        if (DbReport.hasReportForActivity(EReportActivity.act_DailyReporting.getActValue())) {
            menu.add(Menu.NONE, R.id.questionnaire_menu_action_bar_report, Menu.NONE, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report).setShowAsAction(0);
        }
        if (isTraxEnabledForVisit) {
            menu.add(Menu.NONE, R.id.daily_report_trax_failed, Menu.NONE, R.string.label_daily_report_trax_failed)
                    .setShowAsAction(0);
            // The new item starts out enabled only if some Trax session is not completed.
            enableFailMenuItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsTimingEnabled) {
            TimingsController.setLastActivityId(TimingsActivities.DAILY_REPORT.getActivityCode());
        }
        // Finds the Play services update dialog that checkPlayServices shows under the
        // MessageDialog simple-name tag.
        MessageDialog messageDialog = (MessageDialog) getFragmentManager()
                .findFragmentByTag(MessageDialog.class.getSimpleName());
        // The check is skipped while that dialog is on screen, so returning to the fragment does
        // not raise another error dialog, and the adapter keeps its previous Trax state.
        if (isTraxEnabledForVisit && (messageDialog == null || messageDialog.getDialog() == null || !messageDialog.getDialog().isShowing())) {
            // False when Play services are missing or need an update, which disables the Trax rows
            // in the adapter.
            boolean isTraxVisible = checkPlayServices();
            mAdapter.setTraxEnabled(isTraxVisible);
        }
        if (isTraxEnabledForVisit) {
            // Re-evaluated on every resume so the item reflects sessions completed or failed since
            // the menu was built.
            enableFailMenuItem();
        }
        // Reloads the rows so they show the statuses left by a questionnaire or Trax run.
        updateList();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.questionnaire_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_DailyReporting.getValue());
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_DailyReporting.getActValue());
                startActivity(intent);
                return true;
            case R.id.daily_report_trax_failed:
                // Sets the flag before showing the dialog so a rotation while it is open shows it
                // again.
                hasTraxFailed = true;
                showWarning();
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled here only for the two known request codes with RESULT_OK and an existing
        // adapter; for example, a questionnaire closed with RESULT_CANCELED goes to the base
        // class, and onResume reloads the list anyway.
        if ((requestCode != REQUEST_CODE && requestCode != REQUEST_SAVE_FILE_PERMISSION)
                || resultCode != android.app.Activity.RESULT_OK
                || mAdapter == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When permission is granted, file creation continues. When it is denied, no file is made,
        // but the sessions were already marked failed in writeFailedSessions.
        if (requestCode == REQUEST_SAVE_FILE_PERMISSION)
            if (Permissions.validatePermission(grantResults))
                createErrorInfoFile();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_IS_TRAX_AVAILABLE, isTraxEnabledForVisit);
        outState.putString(BUNDLE_KEY_ERROR_INFO_FILENAME, mErrorFileName);
        outState.putBoolean(BUNDLE_KEY_HAS_TRAX_FAILED, hasTraxFailed);
        outState.putBoolean(BUNDLE_WAS_RESTORED, mWasRestored);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPress() {
        // The back event is logged only when isCheckRuleFinish() is true; the base class still
        // decides what back does.
        if (isCheckRuleFinish()){
            Logger.log(Event.DailyReport, Activity.Back);
        }
        return super.onBackPress();
    }

    @Override
    public void onReportClick(String questionnaireId, boolean isTrax, int order) {
        Logger.log(Event.DailyReport, Activity.Click);
        if (isTrax) {
            // One TraxHelper is created lazily and then reused for later Trax clicks.
            if (mTraxHelper == null) {
                mTraxHelper = new TraxHelper();
            }
            mTraxHelper.launchTraxFromVisit(getActivity(), getBizModel().getVisit().getOutletId(), questionnaireId, order);
            // The fail item is re-evaluated right after the launch, from the current not-completed
            // sessions.
            enableFailMenuItem();
        } else {
            openQuestionnaire(questionnaireId);
        }
    }

    /**
     * Started for result with REQUEST_CODE so that an OK return refreshes the adapter; the
     * questionnaire name is looked up in the database from its id.
     */
    private void openQuestionnaire(String questionnaireId) {
        Intent intent = new Intent(getActivity(),
                QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_VISIT_ID", getBizModel().getVisit().getOlCardId());
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME",
                DbDailyReport.getDailyReportName(questionnaireId));
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", getOutletId());
        intent.putExtra("BUNDLE_KEY_CUSTOMER_ID", getBizModel().getVisit().getCustId());
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onPostExecute(String result) {
        mErrorFileName = result;
        shareErrorInfo();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_daily_report;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    /**
     * Returns true only when Play services report SUCCESS. On a user-resolvable error it shows the
     * library's error dialog and returns false; on any other error it returns false with no UI.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getBizActivity());

        if (result != ConnectionResult.SUCCESS) {

            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.showErrorDialogFragment(getBizActivity(), result,
                        PLAY_SERVICES_RESOLUTION_REQUEST,
                        (dialog) -> {
                            MessageDialog messageDialog = MessageDialog.newInstance(R.string.label_daily_report_update_services);
                            messageDialog.setOnOkListener((d, w) -> {
                                final PendingIntent pendingIntent = googleAPI.getErrorResolutionPendingIntent(getBizActivity(),
                                        result, PLAY_SERVICES_RESOLUTION_REQUEST);
                                // The resolution intent can be null, in which case OK only closes
                                // the prompt.
                                if (pendingIntent != null) {
                                    try {
                                        pendingIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // This tag matches the lookup in onResume, which skips the check while
                            // this prompt is showing.
                            messageDialog.show(getFragmentManager(), MessageDialog.class.getSimpleName());
                        });
            }
            return false;
        }
        return true;
    }

    private void showWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.label_daily_report_trax_failed_message);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Only OK writes the failed sessions. Cancel, OK and back all close the dialog, and the
        // dismiss listener then clears hasTraxFailed.
        builder.setPositiveButton(android.R.string.ok, (d, w) -> {
            writeFailedSessions();
            d.dismiss();
        });
        builder.setOnDismissListener(dialog -> hasTraxFailed = false);
        builder.create().show();
    }

    /**
     * Does nothing when no session is pending. Otherwise it marks each pending session failed,
     * disables the menu item, refreshes the list and checks storage permission. If permission is
     * already held, the file is created now; if not, onRequestPermissionsResult creates it later.
     */
    private void writeFailedSessions() {
        List<DbTraxHelper.TraxSessionModel> notCompletedSessions = DbTraxHelper.getSessionsNotCompleted();
        if (notCompletedSessions.size() > 0) {
            for (DbTraxHelper.TraxSessionModel sessionModel : notCompletedSessions)
                writeFailedSession(sessionModel);

            // Every pending session has just been marked failed, so the item is disabled without
            // querying again.
            enableFailMenuItem(false);
            updateList();
            Permissions snackbarParams = Permissions.getPermissionsToSDCard();
            // The permission snackbar is attached to the fragment_frame_layout view.
            snackbarParams.setToSnackBarView(R.id.fragment_frame_layout);
            if (Permissions.checkPermission(this, snackbarParams, REQUEST_SAVE_FILE_PERMISSION))
                createErrorInfoFile();

        }
    }

    /**
     * Marks the session failed in the database and stores its id in a preference chosen by type:
     * type 0 goes to S_FINISHED_TRAX_SESSION_ID and any other value to
     * S_FINISHED_TRAX_LIVE_SESSION_ID.
     */
    private void writeFailedSession(DbTraxHelper.TraxSessionModel sessionModel) {
        DbTraxHelper.writeFailedSession(sessionModel.mSessionId);
        Preferences preferences = Preferences.getObj();
        if (sessionModel.mTraxType == 0)
            preferences.S_FINISHED_TRAX_SESSION_ID.set(sessionModel.mSessionId);
        else
            preferences.S_FINISHED_TRAX_LIVE_SESSION_ID.set(sessionModel.mSessionId);
    }

    /**
     * Runs the same query as onActivityCreated for the current visit and replaces the adapter's
     * items.
     */
    private void updateList() {
        long visitId = getBizModel().getVisit().getOlCardId();
        List<DailyReportTypeModel> modelList = DbDailyReport.getDailyReportTypeList(getBizModel().getVisit().getOutletId(),
                visitId, getBizModel().getVisit().getCustId());
        mAdapter.setItems(modelList);
    }

    /**
     * If no save-task fragment exists, adding one starts a run from its onCreate, with this
     * fragment as the target for the result. If a retained one exists, executeTask starts another
     * run.
     */
    private void createErrorInfoFile() {
        Fragment fragment = getFragmentManager().findFragmentByTag(SaveInfoTaskFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new SaveInfoTaskFragment();
            fragment.setTargetFragment(this, 0);
            getFragmentManager().beginTransaction()
                    .add(fragment, SaveInfoTaskFragment.class.getSimpleName())
                    .commit();
        } else if (fragment instanceof SaveInfoTaskFragment)
            ((SaveInfoTaskFragment) fragment).executeTask();
    }

    private void shareErrorInfo() {
        // A null or empty path means the task failed, so no dialog is shown.
        if (!TextUtils.isEmpty(mErrorFileName)) {
            MessageDialog messageDialog = MessageDialog.newInstance(R.string.label_daily_report_trax_fail_info_ready);
            messageDialog.setOnOkListener((d, w) -> {
                d.dismiss();
                sendMail();
            });
            // The tag lets onActivityCreated find this dialog after recreation and rewire its OK
            // button.
            messageDialog.show(getFragmentManager(), MESSAGE_TAG_SEND_ERROR_INFO);
        }
    }

    /**
     * Shares the file as a FileProvider content URI through a send chooser with an empty recipient
     * list. The path is cleared afterwards so it is neither saved nor sent again.
     */
    private void sendMail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileProviderUri(getContext(), mErrorFileName));
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        startActivity(Intent.createChooser(intent, getString(R.string.label_daily_report_trax_fail_caption)));
        mErrorFileName = null;
    }

    private void enableFailMenuItem() {
        // Enables the item when at least one Trax session is not completed.
        enableFailMenuItem(DbTraxHelper.getSessionsNotCompleted().size() > 0);
    }

    private void enableFailMenuItem(boolean enable) {
        MenuItem menuItem = mFragmentToolbar.getMenu().findItem(R.id.daily_report_trax_failed);
        // The item exists only when the Trax menu entry was added, so the call does nothing
        // otherwise.
        if (menuItem != null) {
            menuItem.setEnabled(enable);
        }
    }

}
