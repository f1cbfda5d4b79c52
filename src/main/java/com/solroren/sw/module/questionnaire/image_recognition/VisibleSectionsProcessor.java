/*
 * Keeps tblQuestionnaireVisibleSections in step with the sections currently visible for a response
 * and starts image-recognition work when that set changes. Requests go through a one-thread
 * scheduler with a one-second delay that discards runs still waiting, so a burst of calls leaves
 * only the last one. processVisibleSections compares the current sections with the stored rows. On
 * any difference it replaces the rows and, when external image recognition is on and the
 * questionnaire has a photo-report section, either records a state row and raises an upload event
 * or passes the response to IrResponsesProcessor.
 */
package com.solroren.sw.module.questionnaire.image_recognition;

import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing.IrResponsesProcessor;
import com.solroren.sw.module.questionnaire.components.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VisibleSectionsProcessor {

    public static final String TAG = "VisibleSectionsProcessor";

    /**
     * Response_Id is filled in by text replacement of the bracketed token.
     */
    public static final String SQL_GET_VISIBLE_SECTIONS = "SELECT " +
            "Response_Id, Section_Id, StepNumber " +
            "FROM " +
            "tblQuestionnaireVisibleSections WHERE Response_Id = '[Response_Id]'";
    public static final String SQL_DOCUMENT_HAS_PHOTO_REPORT_PAGE = "" +
            "SELECT " +
            "Section_Id FROM tblDocumentSections " +
            "WHERE IsPhotoReport " +
            "AND Document_Id = '[questionnaireId]'";

    /**
     * Status code stored with each saved visible-section row and with the response state row.
     */
    public static final int RESPONSE_SECTIONS_CHANGED = 1;
    public static final int RESPONSE_SECTIONS_INFO_SENDED = 2;
    public static final int RESPONSE_DOWNLOADED = 3;

    /**
     * Delay in seconds before a scheduled run starts.
     */
    private static final long SCHEDULE_DELAY = 1;
    private static ScheduledThreadPoolExecutor THREAD_POOL;

    /**
     * Created on first use with one worker thread, so scheduled runs execute one at a time in
     * order.
     */
    private static ScheduledThreadPoolExecutor getThreadPool() {
        if (THREAD_POOL == null) {
            THREAD_POOL = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        }
        return THREAD_POOL;
    }

    public static void processVisibleSectionsDelayed(final List<Section> sections,
                                                     final String responseId,
                                                     final String questionnaireId) {
        Log.d(TAG, "Scheduled ");
        ScheduledThreadPoolExecutor pool = getThreadPool();
        BlockingQueue<Runnable> blockingQueue = pool.getQueue();
        // Drop pending runs so only the latest request is processed
        if (blockingQueue != null && !blockingQueue.isEmpty()) {
            blockingQueue.clear();
        }
        // A run already executing is not in the queue and is not cancelled; the new run waits for
        // it on the single thread.
        pool.schedule(() -> {
            processVisibleSections(sections, responseId, questionnaireId);
        }, SCHEDULE_DELAY, TimeUnit.SECONDS);
    }

    /**
     * Does its database work on the calling thread; the delayed variant moves it onto the
     * scheduler thread.
     */
    public static void processVisibleSections(List<Section> sections, String responseId, String questionnaireId) {
        Log.d(TAG, "processing ");
        List<SectionInfo> currentSections = new ArrayList<>();
        for (Section section : sections) {
            Log.d(TAG, "name " + section.getName() + ", Id " + section.getId() +
                    ", step number " + section.getStepNumber() + "\n");
            currentSections.add(new SectionInfo(responseId, section.getId(), section.getStepNumber()));
        }
        final List<SectionInfo> sectionsInDb = getSectionsInDb(responseId);
        // Order is ignored: the lists match when sizes are equal and every stored record equals
        // some current one on response, section and step number.
        boolean areTheSame = compareCurrentAndSaved(currentSections, sectionsInDb);
        Log.d(TAG, "currentSections size = " + currentSections.size() + ", areTheSame " + areTheSame);

        if (!areTheSame) {
            // Rows for the response are deleted before inserting, so sections no longer visible
            // disappear.
            cleanVisibleSections(responseId);
            saveVisibleSections(responseId, currentSections);

            boolean localCalculate = needSendRpcOrRecalculateLocally(questionnaireId);
            Log.d(TAG, "needSendRpcOrRecalculateLocally " + localCalculate);
            if (localCalculate) {
                // Without the IR mobile app the change is flagged in tblResponseSectionsInfoState
                // and an upload event is raised; with it, the response goes to
                // IrResponsesProcessor's queue processing.
                if (!IrAppHelper.useIrMobileApp()) {
                    saveResponseInfoState(responseId);
                    uploadVisibleSections();
                } else {
                    IrResponsesProcessor.processIrResultsInQueue(responseId);
                }
            }
        }
    }

    private static List<SectionInfo> getSectionsInDb(String responseId) {
        return MainDbProvider.queryForList(SectionInfo::new, SQL_GET_VISIBLE_SECTIONS
                .replace("[Response_Id]", responseId));
    }

    private static void cleanVisibleSections(String responseId) {
        MainDbProvider.execSQL("DELETE FROM tblQuestionnaireVisibleSections "
                + "WHERE Response_Id = '[Response_Id]'".replace("[Response_Id]", responseId));
    }

    private static void saveVisibleSections(String responseId, List<SectionInfo> visibleSections) {
        for (SectionInfo visibleSection : visibleSections) {
            saveVisibleSections(responseId, visibleSection.getSectionId(), visibleSection.getStepNumber());
        }
    }

    private static void saveVisibleSections(String responseId, String sectionId, int stepNumber) {
        // REPLACE with four positional values; the fourth column gets RESPONSE_SECTIONS_CHANGED
        // for every row.
        MainDbProvider.execSQL("REPLACE INTO tblQuestionnaireVisibleSections VALUES(?, ?, ?, ?)",
                responseId, sectionId, stepNumber, RESPONSE_SECTIONS_CHANGED);
    }

    private static boolean compareCurrentAndSaved(List<SectionInfo> currentSections, List<SectionInfo> savedSections) {
        return currentSections.size() == savedSections.size() && currentSections.containsAll(savedSections);
    }

    /**
     * True only when the external image recognition preference is on and the questionnaire has at
     * least one section marked IsPhotoReport.
     */
    private static boolean needSendRpcOrRecalculateLocally(String questionnaireId) {
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()
                && MainDbProvider.hasRows(SQL_DOCUMENT_HAS_PHOTO_REPORT_PAGE
                .replace("[questionnaireId]", questionnaireId));
    }

    private static void saveResponseInfoState(String responseId) {
        // The third column is set to NULL on each write for this response.
        MainDbProvider.execSQL("REPLACE INTO tblResponseSectionsInfoState VALUES(?, ?, null)",
                responseId, RESPONSE_SECTIONS_CHANGED);
    }

    private static void uploadVisibleSections() {
        // Notifies listeners through ModuleManager by event name; only the name is passed.
        ModuleEvent moduleEvent = new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.UploadVisibleSections");
        ModuleManager.getInstance().notifyEvent(moduleEvent);
    }
}
