/*
 * Tracks photo report progress for one questionnaire page, identified by section, step and
 * response, or for one image recognition session. It turns database counts into a status text and
 * decides the send and exit behaviour. Four mode flags are read when each instance is built, and
 * they pick the backend: the intelligence retail app, the AI shelf recognition app, external
 * recognition, or the intelligence retail camera. Private update methods refresh the counter
 * fields from DbPhotoReportContentHelper, and getStatusesText builds lines from those fields. The
 * static methods broadcast status intents and drop empty sessions before the send state is
 * recorded and the upload or deduplication starts.
 */
package com.solroren.sw.module.content.photo_report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.image_stitcher.DbImageStitcher;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.photo_puzzle_content.content.DbPhotoPuzzle;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.intelligence_retail.IntelligenceRetailCameraHelper;
import com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration.IntelligenceRetailAppHelper;

public class PhotoReportHelper {

    /**
     * Keys used only by onSaveInstanceState and the Bundle constructor. mIrSessionId and
     * mIrSessionsToSend have no key, so a restored helper starts with both null.
     */
    private static final String BUNDLE_RESPONSE_ID                  = "BUNDLE_RESPONSE_ID";
    private static final String BUNDLE_SECTION_ID                   = "BUNDLE_SECTION_ID";
    private static final String BUNDLE_STEP_NUMBER                  = "BUNDLE_STEP_NUMBER";
    private static final String BUNDLE_IS_REVIEW                    = "BUNDLE_IS_REVIEW";
    private static final String BUNDLE_TOTAL_FILES_COUNT            = "BUNDLE_TOTAL_FILES_COUNT";
    private static final String BUNDLE_UPLOADED_FILES_COUNT         = "BUNDLE_UPLOADED_FILES_COUNT";
    private static final String BUNDLE_FILES_COUNT_TO_RECOGNIZE     = "BUNDLE_FILES_COUNT_TO_RECOGNIZE";
    private static final String BUNDLE_RECOGNIZED_FILES_COUNT       = "BUNDLE_RECOGNIZED_FILES_COUNT";
    private static final String BUNDLE_HAS_SESSIONS_WITH_NO_RESULT  = "BUNDLE_HAS_SESSIONS_WITH_NO_RESULT";
    private static final String BUNDLE_HAS_NOT_SEND_CHANGES         = "BUNDLE_HAS_NOT_SEND_CHANGES";

    /**
     * Action of the broadcasts sent by both updateIrStatuses overloads; receivers must register
     * for this exact string.
     */
    public static final String UPDATE_IR_STATUSES = "UPDATE_IR_STATUSES";
    public static final String UPDATE_IR_RESPONSES = "UPDATE_IR_RESPONSES";
    public static final String UPDATE_IR_REASONS_SESSION_NO_RESULT = "UPDATE_IR_REASONS_SESSION_NO_RESULT";

    /**
     * Extra keys for the UPDATE_IR_STATUSES broadcast. Receivers must read extras through these
     * constants, because a key's value need not match its constant's name.
     */
    public static final String CONTENT_FILE_PATH_TO_UPDATE = "CONTENT_FILE_PATH_TO_UPDATE";
    public static final String PAGES_TO_UPDATE = "PAGES_TO_UPDATE";
    public static final String CONTENT_IDS_TO_UPDATE = "CONTENT_IDS_TO_UPDATE";
    public static final String CONTENT_ID_TO_UPDATE = "CONTENT_FILE_ID_TO_UPDATE";
    public static final String PHOTO_STATE_TO_SET = "PHOTO_STATE_TO_SET";
    public static final String PHOTO_QUALITY_STATUS = "PHOTO_QUALITY_STATUS";

    /**
     * These flags are evaluated once per instance. A preference change after construction does not
     * affect an existing helper; only a new helper sees it.
     */
    private final boolean mUseExternalIR = UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get();
    private final boolean mUseIntRetailCamera = ContentFragment.useIRIntrtl();
    private final boolean mUseIntRetailApp = ContentFragment.useIRIntrtlApp();
    private final boolean mUseAiShelfRecognitionApp = ContentFragment.useAiShelfRecognitionApp();

    /**
     * Page identity passed to every DbPhotoReportContentHelper query. These fields stay null, and
     * the step stays 0, when the session-id constructor is used.
     */
    private String mResponseId;
    private String mSectionId;
    private int mStepNumber;
    private final boolean mIsReview;
    /**
     * Session filter passed to the count queries. It is null until set by the session constructor
     * or by getOrCreateIrSession.
     */
    private String mIrSessionId;

    /**
     * Cached counts shown by getStatusesText. They change only through the private update methods
     * or a Bundle restore.
     */
    private int mTotalFilesCountToUpload;
    private int mUploadedFilesCount;
    private int mFilesCountToRecognize;
    private int mRecognizedFilesCount;
    private boolean mHasSessionsWithNoResult;
    private boolean mHasNotSendChanges;

    /**
     * Sessions that can be sent for this page. It is filled only by updateHasSmToSend and stays
     * null before that, so hasIrSessionToSend and showDialogOnBackPress return false until it has
     * run.
     */
    private String mIrSessionsToSend;

    /**
     * Page-based helper. mIrSessionId stays null, so the count queries receive a null session id
     * until getOrCreateIrSession sets one.
     */
    public PhotoReportHelper(String responseId, String sectionId, int stepNumber, boolean isReview) {
        mResponseId = responseId;
        mSectionId = sectionId;
        mStepNumber = stepNumber;
        mIsReview = isReview;
    }

    /**
     * Session-based helper. The page fields stay null and the step stays 0.
     */
    public PhotoReportHelper(String irSessionId, boolean isReview) {
        mIrSessionId = irSessionId;
        mIsReview = isReview;
    }

    public PhotoReportHelper(PhotoReportInfo photoReportInfo, boolean isReview) {
        this(photoReportInfo.getResponseId(), photoReportInfo.getSectionId(), photoReportInfo.getStepNumber(), isReview);
    }

    public String getResponseId() {
        return mResponseId;
    }

    /**
     * Restores what onSaveInstanceState wrote. Missing int keys read as 0, so a Bundle without
     * these keys gives zero counters and no flags.
     */
    public PhotoReportHelper(Bundle savedInstanceState) {
        mResponseId = savedInstanceState.getString(BUNDLE_RESPONSE_ID);
        mSectionId = savedInstanceState.getString(BUNDLE_SECTION_ID);
        mStepNumber = savedInstanceState.getInt(BUNDLE_STEP_NUMBER);
        mIsReview = savedInstanceState.getBoolean(BUNDLE_IS_REVIEW);
        mTotalFilesCountToUpload = savedInstanceState.getInt(BUNDLE_TOTAL_FILES_COUNT);
        mUploadedFilesCount = savedInstanceState.getInt(BUNDLE_UPLOADED_FILES_COUNT);
        mFilesCountToRecognize = savedInstanceState.getInt(BUNDLE_FILES_COUNT_TO_RECOGNIZE);
        mRecognizedFilesCount = savedInstanceState.getInt(BUNDLE_RECOGNIZED_FILES_COUNT);
        mHasSessionsWithNoResult = savedInstanceState.getBoolean(BUNDLE_HAS_SESSIONS_WITH_NO_RESULT, false);
        mHasNotSendChanges = savedInstanceState.getBoolean(BUNDLE_HAS_NOT_SEND_CHANGES, false);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_RESPONSE_ID, mResponseId);
        outState.putString(BUNDLE_SECTION_ID, mSectionId);
        outState.putInt(BUNDLE_STEP_NUMBER, mStepNumber);
        outState.putBoolean(BUNDLE_IS_REVIEW, mIsReview);
        outState.putInt(BUNDLE_TOTAL_FILES_COUNT, mTotalFilesCountToUpload);
        outState.putInt(BUNDLE_UPLOADED_FILES_COUNT, mUploadedFilesCount);
        outState.putInt(BUNDLE_FILES_COUNT_TO_RECOGNIZE, mFilesCountToRecognize);
        outState.putInt(BUNDLE_RECOGNIZED_FILES_COUNT, mRecognizedFilesCount);
        outState.putBoolean(BUNDLE_HAS_SESSIONS_WITH_NO_RESULT, mHasSessionsWithNoResult);
        outState.putBoolean(BUNDLE_HAS_NOT_SEND_CHANGES, mHasNotSendChanges);
    }

    /**
     * Adds a checkable item whose initial tick mirrors the stored open-camera-at-startup
     * preference.
     */
    public void addPrefMenu(Menu menu) {
        menu.add(Menu.NONE, ContentFragment.ACTION_BAR_OPEN_CAMERA_ON_STARTUP, 0,
                R.string.open_camera_at_startup)
                .setCheckable(true)
                .setChecked(Preferences.getObj().B_OPEN_CAMERA_AT_STARTUP.get())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    public void openIrMenu(MenuItem item) {
        // invert camera opening setting
        boolean newVal = !Preferences.getObj().B_OPEN_CAMERA_AT_STARTUP.get();
        // The new value is persisted first, then the tick is updated, so the menu and the
        // preference stay in agreement.
        Preferences.getObj().B_OPEN_CAMERA_AT_STARTUP.set(newVal);
        item.setChecked(newVal);
    }

    /**
     * Branch order sets priority when several modes are on. For example, if the intelligence
     * retail app and external recognition are both enabled, only the app branch runs. When no mode
     * is on, the result is the empty string.
     */
    public String updateAllStatuses(Context context) {
        String reportStatus = "";
        if(mUseIntRetailApp) {
            reportStatus = IntelligenceRetailAppHelper.getIrCameraStatusesText(context, mSectionId, mStepNumber, mResponseId);
        } else if (mUseAiShelfRecognitionApp) {
            reportStatus = AiSrCameraAppHelper.getIrCameraStatusesText(context, mSectionId, mStepNumber, mResponseId);
        } else if (mUseExternalIR && !mUseIntRetailCamera) {
            // The unsent-changes flag is refreshed first because it decides whether the counters
            // below are re-queried at all.
            updateHasNotSendChanges();
            // Counts are refreshed only when there are no unsent changes, or when no session has
            // been picked yet. Otherwise the cached counts remain, and the text shows the
            // unsent-changes line.
            if (!mHasNotSendChanges || mIrSessionId == null) {
                // In review mode a non-zero total is kept rather than re-queried. With a total of
                // zero it is fetched, so a first review call still gets a count.
                if (!mIsReview || mTotalFilesCountToUpload == 0) {
                    updateTotalAddedFiles();
                }
                // The total must be current before this call, because updateUploadedFiles skips
                // its query when the total is 0.
                updateUploadedFiles();
                updateFilesToRecognize();
                updateRecognizedFiles();
                updateHasSessionsWithNoResult();
            }
            reportStatus = getStatusesText(context);
        } else if (mUseIntRetailCamera) {
            updateHasSessionsWithNoResult();
            reportStatus = getIrCameraStatusesText(context);
        }
        return reportStatus;
    }

    /**
     * Refreshes only the total before building the text; the other counters keep their cached
     * values.
     */
    public String updateTotalAddedFiles(Context context) {
        String reportStatus = "";
        if (mUseExternalIR && !mUseIntRetailCamera) {
            updateTotalAddedFiles();
            reportStatus = getStatusesText(context);
        } else if (mUseIntRetailCamera) {
            reportStatus = getIrCameraStatusesText(context);
        }
        return reportStatus;
    }

    /**
     * The upload total is refreshed before the uploaded count, since the uploaded query only runs
     * when the total is positive.
     */
    public String updateOnUploadFile(Context context) {
        String reportStatus = "";
        if (mUseExternalIR && !mUseIntRetailCamera) {
            updateTotalAddedFiles();
            updateUploadedFiles();
            updateFilesToRecognize();
            reportStatus = getStatusesText(context);
        } else if (mUseIntRetailCamera) {
            reportStatus = getIrCameraStatusesText(context);
        }
        return reportStatus;
    }

    /**
     * With a recognition result, the recognized count is re-read. Without one, only the sticky
     * no-result flag is checked, and the recognized count keeps its cached value.
     */
    public String updateOnRecognizeFiles(Context context, boolean hasRecognitionResult) {
        String reportStatus = "";
        if (mUseExternalIR && !mUseIntRetailCamera) {
            updateFilesToRecognize();
            if (hasRecognitionResult) {
                updateRecognizedFiles();
            } else {
                updateHasSessionsWithNoResult();
            }
            reportStatus = getStatusesText(context);
        } else if (mUseIntRetailCamera) {
            updateHasSessionsWithNoResult();
            reportStatus = getIrCameraStatusesText(context);

        }
        return reportStatus;
    }

    /**
     * Builds one line per non-empty piece, joined by newlines. For example, with total 5, uploaded
     * 3, 2 waiting, 0 recognized and no flags, the text is the sent line with 3 and 5, then the
     * waiting line with 2.
     */
    public String getStatusesText(Context context) {
        String reportStatus = "";
        // The no-photo text appears only when all three counts sum to 0 and neither flag is set;
        // the uploaded count plays no part here.
        if (!mHasNotSendChanges
                && (mTotalFilesCountToUpload + mFilesCountToRecognize + mRecognizedFilesCount == 0)
                && !mHasSessionsWithNoResult) {
            reportStatus = context.getString(R.string.ir_status_no_photo);
        } else {
            // The upload line is hidden when unsent changes exist for a chosen session, and also
            // when nothing is counted for upload.
            if (!(mHasNotSendChanges && mIrSessionId != null) && mTotalFilesCountToUpload > 0) {
                reportStatus += String.format(context.getString(R.string.ir_status_photoes_send),
                        mUploadedFilesCount, mTotalFilesCountToUpload);
            }
            if (!mHasNotSendChanges && mFilesCountToRecognize > 0) {
                // A newline is added only when earlier text exists, so the first line never starts
                // with a separator.
                reportStatus += (TextUtils.isEmpty(reportStatus) ? "" : "\n")
                        + String.format(context.getString(R.string.ir_status_waiting_for_ir_results),
                        mFilesCountToRecognize);
            }
            if (!mHasNotSendChanges && mRecognizedFilesCount > 0) {
                reportStatus += (TextUtils.isEmpty(reportStatus) ? "" : "\n")
                        + String.format(context.getString(R.string.ir_status_received_recognition_result),
                        mRecognizedFilesCount);
            }
            // When unsent changes exist, the waiting and recognized lines are suppressed, and this
            // line stands in their place.
            if (mHasNotSendChanges) {
                reportStatus += (TextUtils.isEmpty(reportStatus) ? "" : "\n")
                        + context.getString(R.string.ir_status_there_are_unsent_changes);
            }
            if (mHasSessionsWithNoResult) {
                reportStatus += (!TextUtils.isEmpty(reportStatus) ? "\n" : "")
                        + context.getString(R.string.ir_status_with_no_recognition_result);
            }
        }
        return reportStatus;
    }

    /**
     * Always false outside intelligence retail app mode, in which case no database query is made.
     */
    public  boolean hasSummaryReport() {
        return mUseIntRetailApp && DbPhotoReportContentHelper.hasSummaryReport(mSectionId, mStepNumber, mResponseId);
    }

    /**
     * Intelligence retail camera mode takes its whole text from IntelligenceRetailCameraHelper;
     * the counters here are not used.
     */
    private String getIrCameraStatusesText(Context context) {
        return IntelligenceRetailCameraHelper
                .getIrCameraStatusesText(context, mSectionId, mStepNumber, mResponseId);
    }

    private void updateTotalAddedFiles() {
        mTotalFilesCountToUpload = DbPhotoReportContentHelper.getTotalFilesCountToUpload(mSectionId, mStepNumber,
                mResponseId, mIrSessionId);
    }

    /**
     * When the total is 0, the previous uploaded count is left as it was, not reset.
     * getStatusesText hides it anyway, because the upload line needs a positive total.
     */
    private void updateUploadedFiles() {
        // Skip the query if there is nothing to upload
        if (mTotalFilesCountToUpload > 0) {
            mUploadedFilesCount = DbPhotoReportContentHelper.getUploadedFiles(mSectionId, mStepNumber,
                    mResponseId, mIrSessionId);
        }
    }

    private void updateFilesToRecognize() {
        mFilesCountToRecognize = DbPhotoReportContentHelper.getFilesToRecognize(mSectionId, mStepNumber,
                mResponseId, mIrSessionId);
    }

    private void updateRecognizedFiles() {
        mRecognizedFilesCount = DbPhotoReportContentHelper.getRecognizedFiles(mSectionId, mStepNumber,
                mResponseId, mIrSessionId);
    }

    private void updateHasSessionsWithNoResult() {
        // Once true, the flag is never re-queried or cleared on this instance; only a new helper
        // or a Bundle restore resets it.
        if (!mHasSessionsWithNoResult) {
            mHasSessionsWithNoResult = DbPhotoReportContentHelper.getHasSessionsWithNoResult(mSectionId,
                    mStepNumber, mResponseId, mIrSessionId);
        }
    }

    private void updateHasNotSendChanges() {
        // In review mode the flag is never queried. It keeps its restored value, or false.
        if (!mIsReview) {
            mHasNotSendChanges = DbPhotoReportContentHelper.getHasNotSendChanges(mSectionId, mStepNumber,
                    mResponseId, mIrSessionId);
        }
    }

    public boolean isReview() {
        return mIsReview;
    }

    /**
     * Shows the send label in external recognition mode outside review; otherwise it shows the
     * back-to-questionnaire label.
     */
    public int getButtonSendExitText() {
        return !mIsReview && mUseExternalIR ? R.string.content_button_send_exit_photo_report :
                R.string.content_to_questionnaire;
    }

    /**
     * Like getButtonSendExitText, but it also needs sendable sessions. That requires
     * updateHasSmToSend to have run, or the questionnaire label is always returned.
     */
    public int getButtonSendExitTextNew() {
        return !mIsReview && mUseExternalIR && hasIrSessionToSend() ?
                R.string.content_button_send_exit_photo_report : R.string.content_to_questionnaire;
    }

    public boolean showDialogOnBackPress() {
        return !TextUtils.isEmpty(mIrSessionsToSend);
    }

    /**
     * Outside external recognition mode, or in review, mIrSessionsToSend is left unchanged.
     */
    public void updateHasSmToSend() {
        if (!mIsReview && mUseExternalIR) {
            mIrSessionsToSend = DbPhotoReportContentHelper.getIrSessionsToSendForPage(
                    mSectionId, mStepNumber, mResponseId);
        }
    }

    public boolean hasIrSessionToSend() {
        return !TextUtils.isEmpty(mIrSessionsToSend);
    }

    /**
     * Outside external recognition mode, or in review, the button is always enabled and no query
     * is made.
     */
    public boolean getButtonSendExitEnableForCurrentSession(String irSessionId) {
        return !mIsReview && mUseExternalIR ?
                DbPhotoReportContentHelper.canSendCurrentSession(irSessionId) : true;
    }

    public boolean toShowConfirmDialog() {
        return !mIsReview && mUseExternalIR
                && !Preferences.getObj().B_DONT_SHOW_IR_DIALOG_AGAIN.get();
    }

    /**
     * Adds a fourth condition to toShowConfirmDialog: sessions must be pending, so
     * updateHasSmToSend has to run first.
     */
    public boolean toShowConfirmDialogNew() {
        return !mIsReview && mUseExternalIR
                && !Preferences.getObj().B_DONT_SHOW_IR_DIALOG_AGAIN.get()
                && hasIrSessionToSend();
    }

    /**
     * In every path except one, the activity is finished. With sessions to send and no confirm
     * dialog, the report is sent but the activity is not finished here, so the caller must close
     * it.
     */
    public void onButtonSendClick(Activity activity, boolean hasConfirmDialog) {
        if (!mIsReview && mUseExternalIR) {
            if (hasIrSessionToSend()) {
                // Page sessions not yet sent are looked up so that their empty content can be
                // dropped before mIrSessionsToSend is marked as sent.
                String sessionsWithoutFiles = DbPhotoReportContentHelper.getIrNotSendSessionsForPage(
                        mSectionId, mStepNumber, mResponseId);
                dropEmptyAndSendPhotoReport(sessionsWithoutFiles, mIrSessionsToSend);
                if (hasConfirmDialog) {
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Single-session variant of sending, with no session cleanup or deactivation step. An empty
     * deactivated list is passed, so sendPhotoReportDeact records the 'fake' value.
     */
    public void sendSingleSessionReport(String irSessionId) {
        if (!mIsReview && mUseExternalIR) {
            DbPhotoReportContentHelper.dropEmptyContentMoveToPermanentTable(irSessionId);
            DbPhotoPuzzle.clearPhotoPuzzleContentPositions();
            DbImageStitcher.clearImageStitcherData();
            sendPhotoReportDeact(irSessionId, null);
        }
    }

    /**
     * Does nothing outside external recognition and intelligence retail app modes. In that case
     * getOrCreateIrSession returns a new id that is never stored.
     */
    public void savePhotoReportSession(String irSessionId) {
        if (mUseExternalIR || mUseIntRetailApp) {
            DbPhotoReportContentHelper.savePhotoReportSession(mSectionId, mStepNumber,
                    mResponseId, irSessionId);
        }
    }

    public boolean hasContentFileForPage() {
       return DbPhotoReportContentHelper.hasContentFileForPage(mSectionId, mStepNumber,
               mResponseId);
    }

    /**
     * First call: the page's stored session is used, or a new GUID is created and saved if there
     * is none. The id is then cached, so later calls return it without a query, and the count
     * queries start filtering by it.
     */
    public String getOrCreateIrSession() {
        if(TextUtils.isEmpty(mIrSessionId)){
            mIrSessionId = getIrSessionForSection();
        }

        if (TextUtils.isEmpty(mIrSessionId)) {
            mIrSessionId = Commons.makeNewGuidForDB();
            savePhotoReportSession(mIrSessionId);
        }
        return mIrSessionId;
    }

    /**
     * Broadcasts only for photo report content while external recognition is enabled; otherwise
     * nothing is sent.
     */
    public static void updateIrStatuses(ContentFile contentFile, Context context) {
        if (contentFile.entityTypeId == ContentTypes.QuestionnairePhotoReport.getValue()
                && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            Intent updateIntent = new Intent(UPDATE_IR_STATUSES);
            updateIntent.putExtra(CONTENT_FILE_PATH_TO_UPDATE, contentFile.localPath);
            updateIntent.putExtra(CONTENT_ID_TO_UPDATE, contentFile.contentId);

            context.sendBroadcast(updateIntent);
        }
    }

    /**
     * Sends unconditionally, unlike the other overload, and also carries the photo state and
     * quality status to set.
     */
    public static void updateIrStatuses(Context context, String localPath, String contentFileId,
                                        int photoState, String qaulityStatus) {
        Intent updateIntent = new Intent(UPDATE_IR_STATUSES);
        updateIntent.putExtra(CONTENT_FILE_PATH_TO_UPDATE, localPath);
        updateIntent.putExtra(CONTENT_ID_TO_UPDATE, contentFileId);
        updateIntent.putExtra(PHOTO_STATE_TO_SET, photoState);
        updateIntent.putExtra(PHOTO_QUALITY_STATUS, qaulityStatus);

        context.sendBroadcast(updateIntent);
    }

    /**
     * Document-wide variant. The filter query chooses the unsent sessions instead of a single
     * page.
     */
    public static void sendPhotoReport(String filterQuery, String irSessionsToSend) {
        String sessionsWithoutFiles = DbPhotoReportContentHelper.getNotSendSessionsForDocument(filterQuery);
        dropEmptyAndSendPhotoReport(sessionsWithoutFiles, irSessionsToSend);
    }

    /**
     * If sessionsWithoutFiles is null, nothing is dropped or sent, and no send state is saved.
     * Empty content is dropped, and empty sessions are cleaned, before deactivation runs.
     */
    private static void dropEmptyAndSendPhotoReport(String sessionsWithoutFiles, String irSessionsToSend) {
        if (sessionsWithoutFiles != null) {
            DbPhotoReportContentHelper.dropEmptyContentMoveToPermanentTable(sessionsWithoutFiles);
            DbPhotoReportContentHelper.cleanEmptySessions(sessionsWithoutFiles);
            DbPhotoPuzzle.clearPhotoPuzzleContentPositions();
            DbImageStitcher.clearImageStitcherData();
            sendPhotoReportDeact(irSessionsToSend, deactivateContentAllFilesDeactivated(sessionsWithoutFiles));
        }
    }

    /**
     * Deactivates the content of sessions whose files were all deactivated.
     * @return session guids that were deactivated
     */
    private static String deactivateContentAllFilesDeactivated(String sessionIds) {
        // If no session qualifies, no content is deactivated and no event is fired; the empty or
        // null result is returned as it is.
        String toDeactivate = DbPhotoReportContentHelper.getSessionsAllFilesDeactivated(sessionIds);
        Log.d("PhotoReport", "toDeactivate " + toDeactivate);
        if (!TextUtils.isEmpty(toDeactivate)) {
            DbContent.deactivateContentFromMdb(toDeactivate);
            // Deactivation here is followed by a module event, so the scenes handled by the image
            // recognition sessions service can react to the removed content.
            ModuleEvent deactivateContentScenesEvent =
                    new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.DeactivateScenes");
            ModuleManager.getInstance().notifyEvent(deactivateContentScenesEvent);
        }
        return toDeactivate;
    }

    private static void sendPhotoReportDeact(String irSessionsSent, String deactivatedSessions) {
        // Sessions are marked as send-clicked before the upload starts; an empty deactivated list
        // is recorded as the literal 'fake'.
        DbPhotoReportContentHelper.saveProcessState(irSessionsSent, DbPhotoReportContentHelper.SESSION_STATE_CLICKED_SEND_BUTTON,
                TextUtils.isEmpty(deactivatedSessions) ? "'fake'" : deactivatedSessions);
        // Without the image recognition mobile app, an upload event is fired; with it, the
        // sessions go to deduplication instead.
        if (!IrAppHelper.useIrMobileApp()) {
            uploadICData();
        } else {
            IrAppHelper.sendSessionsForDeduplication(irSessionsSent);
        }
    }

    /**
     * Sent sessions are put back to the new state before the sessions to edit are opened for
     * editing.
     */
    public void editSession(String irSessionIdsSent, String irSessionIdsToEdit) {
        DbPhotoReportContentHelper.saveProcessState(irSessionIdsSent, DbPhotoReportContentHelper.SESSION_STATE_NEW);
        DbContent.sessionEdit(irSessionIdsToEdit);
    }

    /**
     * Only fires the upload event; the upload itself is done by whatever module handles that
     * event.
     */
    public static void uploadICData() {
        ModuleEvent uploadIrDataEvent =
                new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.UploadIRData");
        ModuleManager.getInstance().notifyEvent(uploadIrDataEvent);
    }

    /**
     * Queries on every call without caching; getOrCreateIrSession is the method that stores the
     * result in mIrSessionId.
     */
    public String getIrSessionForSection() {
        return DbPhotoReportContentHelper.getIrSessionForSection(mSectionId, mStepNumber,
                mResponseId);
    }
}
