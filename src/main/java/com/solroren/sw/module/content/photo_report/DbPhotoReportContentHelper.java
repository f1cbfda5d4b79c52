/*
 * Builds SQL text for photo-report image-recognition sessions and runs it through MainDbProvider.
 * Each method copies a constant template and fills its bracketed tokens with String.replace.
 * Session rows in tblImgRecognitionSessions carry a ProcessState code from the SESSION_STATE_
 * constants. New rows start at state 1, and the save methods move them to other states. The read
 * methods count files or list sessions filtered by those states, either for a page (response,
 * section and step) or for a single session id. Several queries return a group_concat of quoted
 * ids in the same comma-list shape that the [sessionIds] tokens of the write methods place inside
 * IN (...). Results also depend on IrAppHelper.useIrMobileApp() and the
 * USE_EXTERNAL_IMAGE_RECOGNITION user preference.
 */
package com.solroren.sw.module.content.photo_report;

import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has only static members and no instance state, so each call builds its query from the constant
 * templates and keeps nothing between calls.
 */
public class DbPhotoReportContentHelper {

    /**
     * Log tag used by the state-change methods and by getSessionsAllFilesDeactivated when they
     * write to Log.d.
     */
    private static final String TAG = "ProcessState";
    /**
     * String tokens sit between single quotes in the template and numeric tokens do not, so
     * callers pass raw ids and numbers. SQLite computes CreationDate with julianday('now',
     * 'localtime'), which gives a fractional day number in local time.
     */
    private static final String SQL_WRITE_SESSION_INFO = "INSERT INTO tblImgRecognitionSessions " +
            "( SessionId, Response_Id, Section_Id, StepNumber, ProcessState, SyncStatus, CreationDate, MobileRecognitionCompleted) " +
            "VALUES (" +
            "'[session_id]', " +
            "'[responseId]', " +
            "'[sectionId]', " +
            "[stepNumber], " +
            "[state], " +
            "[sync_status], " +
            "julianday('now', 'localtime'), " +
            "[MobileRecognitionCompleted])";
    /**
     * The [RecognitionCompletedCondition] token sits right after the SET value, so whatever
     * replaces it must be empty or begin with a comma. Both id tokens expect comma lists of
     * already quoted ids, such as 'a','b'.
     */
    private static final String SQL_SAVE_PROCESS_STATE = "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = [processState] [RecognitionCompletedCondition] " +
            "WHERE SessionId IN ([sessionIds]) " +
            "AND SessionId NOT IN ([deactivatedSessionIds])";
    /**
     * The CASE writes ProcessState back unchanged for rows outside the given states, so only
     * sessions currently in one of those states advance. For example, stateCondition "2, 3" with
     * newState 4 turns a session in state 3 into 4 but leaves a session in state 5 at 5.
     */
    private static final String SQL_UPDATE_PROCESS_STATE_WITH_CONDITION = "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = ( CASE WHEN ProcessState IN ([stateCondition]) THEN [newState] " +
            "ELSE ProcessState END ) " +
            "WHERE SessionId IN ( [sessionIds] )";
    /**
     * Only rows in state 4 receive the new state, but every matched session gets CloneVisitStats
     * copied from VisitStats, whatever its state.
     */
    private static final String SQL_SAVE_PROCESS_STATE_VISIT_STATS = "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = (CASE WHEN ProcessState = 4 THEN [processState] ELSE ProcessState END) , " +
            "CloneVisitStats = VisitStats " +
            "WHERE SessionId IN ([sessionIds])";
    /**
     * Marks SyncStatus 1 along with the message. SQL_GET_SESSIONS_TO_NOTIFY_SERVICE picks up
     * state-4 sessions that have SyncStatus 0 or a non-null ErrorMessage.
     */
    private static final String SQL_SAVE_ERROR_MESSAGE = "UPDATE tblImgRecognitionSessions " +
            "SET ErrorMessage = '[errorMessage]', " +
            "SyncStatus =  1 " +
            "WHERE SessionId IN ([sessionIds])";
    /**
     * This and the two templates below delete the session rows from the _E tables.
     * dropEmptyContentMoveToPermanentTable queues them after its DbContentFiles statements.
     */
    private static final String SQL_CLEAN_TEMP_CONTENT = "DELETE FROM tblContent_E WHERE ContentID IN ([sessionIds])";
    private static final String SQL_CLEAN_TEMP_CONTENT_FILES = "DELETE FROM tblContentFiles_E WHERE ContentID IN ([sessionIds])";
    private static final String SQL_CLEAN_TEMP_CONTENT_BY_ENTITY = "DELETE FROM tblContentByEntity_E WHERE ContentID IN ([sessionIds])";
    /**
     * The bare "AND IsPhotoReport" uses SQLite truthiness, so any non-zero, non-null value
     * matches.
     */
    private static final String HAS_PHOTO_REPORT_PAGE = "SELECT 1 FROM tblDocumentSections " +
            "WHERE Document_Id = '[Document_Id]' " +
            "AND IsPhotoReport";
    /**
     * With no ORDER BY, if several sessions share the page, which of them LIMIT 1 returns is not
     * fixed.
     */
    private static final String GET_IR_SESSION_FOR_SECTION = "SELECT SessionId FROM tblImgRecognitionSessions " +
            "WHERE Response_Id = '[responseId]' " +
            "AND StepNumber = [stepNumber] " +
            "AND Section_Id = '[sectionId]' " +
            "LIMIT 1";
    /**
     * Can match several rows. getProcessStateRorIrSession reads a single int from the result.
     */
    private static final String GET_PROCESS_STATE_FOR_IR_SESSION = "SELECT ProcessState FROM tblImgRecognitionSessions " +
            "WHERE Response_Id = '[responseId]' " +
            "AND StepNumber = [stepNumber] " +
            "AND Section_Id = '[sectionId]' ";
    /**
     * Evaluates to 1 once any session of the response has a state above 1. With no sessions max()
     * is NULL, so the comparison is NULL rather than 0.
     */
    private static final String SQL_HAS_BEGUN_SEND_REPORT_FOR_DOCUMENT = "SELECT max(ProcessState) > 1 " +
            "FROM tblImgRecognitionSessions ics " +
            "WHERE Response_Id = '[responseId]'";
    /**
     * Yields 1 in either of two cases. The first is that the session has a file in
     * tblContentFiles_E with Status 2. The second is that the session is still in state 1 and has
     * a type-31 link in the permanent tblContentByEntity.
     */
    private static final String SQL_HAS_SOMETHING_TO_SEND_FOR_SESSION = "SELECT " +
            "EXISTS ( " +
            "SELECT ContentFileID " +
            "FROM tblContentFiles_E " +
            "WHERE ContentID = '[sessionId]' " +
            "AND Status = 2 " +
            ") " +
            "OR " +
            "EXISTS ( " +
            "SELECT irs.SessionId " +
            "FROM tblImgRecognitionSessions irs " +
            "INNER JOIN tblContentByEntity cbe " +
            "ON cbe.ContentID = irs.SessionId " +
            "AND cbe.EntityTypeId = 31 " + //QuestionnairePhotoReport
            "WHERE irs.ProcessState = 1 " +
            "AND irs.SessionId = '[sessionId]' " +
            ") ";
    /**
     * Selects sessions in state 2 or 3 whose tblContent row has SyncStatus 0 and a Status other
     * than 9, and whose files other than Status 9 all have TransferDirection 0, so max() = 0. In
     * SQL '''' is a one-quote string, so ids a and b come out as 'a','b'. group_concat yields NULL
     * when no session qualifies.
     */
    private static final String SQL_SGET_SESSIONS_ALL_CONTENT_UPLOADED = "SELECT group_concat('''' || Sessions.SessionId || '''') FROM ( " +
            "SELECT ics.SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = ics.SessionId " +
            "AND cf.Status <> 9 " +
            "INNER JOIN tblContent c ON c.ContentID = ics.SessionId " +
            "AND c.SyncStatus = 0 " +
            "AND c.Status <> 9 " +
            "WHERE ics.ProcessState IN (3,2) " +
            "GROUP BY ics.SessionId " +
            "HAVING max(cf.TransferDirection) = 0 " +
            ") Sessions ";
    /**
     * Uses the same quoted group_concat format as above and selects state-4 sessions that are not
     * yet synced or that carry an error.
     */
    private static final String SQL_GET_SESSIONS_TO_NOTIFY_SERVICE = "SELECT group_concat('''' || SessionId || '''') " +
            "FROM tblImgRecognitionSessions ics " +
            "WHERE ics.ProcessState = 4 " +
            "AND (ics.SyncStatus = 0 OR ErrorMessage IS NOT NULL)";
    /**
     * Codes stored in ProcessState. Many templates in this class filter with literal numbers (1,
     * 2, 3, 4) instead of these constants, so changing a value means editing those templates too.
     */
    public static final int SESSION_STATE_NEW = 1;
    public static final int SESSION_STATE_CLICKED_SEND_BUTTON = 2;
    public static final int SESSION_STATE_SENDING_CONTENT = 3;
    public static final int SESSION_STATE_CONTENT_UPLOADED = 4;
    public static final int SESSION_STATE_INFO_THAT_UPLOADED_SENDED = 5;
    public static final int SESSION_STATE_PUSH_RECEIVED = 6;
    public static final int SESSION_STATE_DOWNLOADED_RESPONCES = 7;
    public static final int SESSION_STATE_WITH_NO_RESULTS = 8;
    public static final int SESSION_STATE_DEACTIVATED = 9;
    public static final int SESSION_STATE_DEACTIVATE_INFO_SENDED = 10;
    public static final int SESSION_STATE_DEACTIVATE_RESPONSES_RECEIVED = 11;
    public static final int SESSION_STATE_WITH_NO_RESULTS_REASONS_RECEIVED = 12;
    public static final int SESSION_STATE_PROCESSED_BY_EXTERNAL_APP = 20;
    public static final int SESSION_STATE_IR_APP_SEND_FOR_DEDUPLICATION = 30;
    public static final int SESSION_STATE_IR_APP_DEDUPLICATED = 31;
    public static final int SESSION_STATE_IR_APP_CALCULATE_RESPONSES_END = 33;
    public static final int SESSION_STATE_PROCESSED_BY_CAMERA_APP = 40;
    /**
     * Counts files awaiting upload in two arms. The first covers state-1 sessions, read from the
     * _E tables where both entity and file rows have Status 2. The second covers sessions in state
     * 2 or 3, read from the permanent tables where the file Status is 2. UNION ALL keeps
     * duplicates. [whereCondition] appears in both arms and must start with WHERE, because each
     * arm continues with AND.
     */
    private static final String SQL_GET_TOTAL_PHOTO_COUNT_TO_UPLOAD = "SELECT count(*) " +
            "FROM (" +
            "SELECT ContentFileID FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity_E cbe ON ics.SessionId = cbe.ContentID AND cbe.Status = 2 " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID AND cf.Status = 2 " +
            "[whereCondition] " +
            "AND ProcessState = 1 " +//SESSION_STATE_NEW
            "UNION ALL " +
            "SELECT ContentFileID FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID " +
            "[whereCondition] " +
            "AND ProcessState IN (2, 3) " +//SESSION_STATE_CLICKED_SEND_BUTTON, SESSION_STATE_SENDING_CONTENT
            "AND cf.Status = 2)";
    /**
     * Counts files with Status 2 and TransferDirection 0 for sessions whose state is in the
     * [ir_statuses] list.
     */
    private static final String SQL_GET_PHOTO_COUNT = "SELECT count(*) " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID " +
            "[whereCondition] " +
            "AND ProcessState IN ([ir_statuses]) " +
            "AND TransferDirection = 0 " +
            "AND cf.Status = 2";
    /**
     * Same count as SQL_GET_PHOTO_COUNT but without the TransferDirection filter.
     */
    private static final String SQL_GET_PHOTO_COUNT_MOBILE_IR = "SELECT count(*) " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID " +
            "[whereCondition] " +
            "AND ProcessState IN ([ir_statuses]) " +
            "AND cf.Status = 2";
    /**
     * The inner join to tblContentFileImages drops any file that has no image row. [fileCondition]
     * lets getUploadedFiles also require cfi.Status > 1, and the state is fixed at 1 here, with no
     * [ir_statuses] token.
     */
    private static final String SQL_GET_PHOTO_COUNT_MOBILE_IR_UPLOADING = "SELECT count(*) " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity_E cbe ON ics.SessionId = cbe.ContentID AND cbe.Status = 2 " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID AND cf.Status = 2 " +
            "INNER JOIN tblContentFileImages cfi ON cfi.ContentFileId = cf.ContentFileID " +
            "[whereCondition] " +
            "[fileCondition] " +
            "AND ProcessState =  1"; //SESSION_STATE_NEW
    /**
     * Reads the id from the first row of tblMobileModuleUser.
     */
    private static final String SQL_GET_USER_ID = "SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1";
    /**
     * Photo-level status codes, kept apart from the session ProcessState codes above.
     */
    public static final int PHOTO_STATE_NEW = 0;
    public static final int PHOTO_STATE_SENT = 1;
    public static final int PHOTO_STATE_IS_RECOGNIZING = 2;
    public static final int PHOTO_STATE_WAS_RECOGNIZED = 3;
    public static final int PHOTO_STATE_WAS_NOT_RECOGNIZED = 4;
    /**
     * Builds EntityId by joining section id, response id and step number with no separator. For
     * example, section "S1", response "R9" and step 2 give "S1R92". Both the _E and the permanent
     * tables are checked, and rows must have file Status 2 or 9 and entity Status 2.
     */
    private static final String SQL_HAS_CONTENT_FILE_FOR_PAGE = "SELECT 1 " +
            "FROM tblContentByEntity_E cbe " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID AND cf.Status IN(2, 9) AND cbe.Status = 2 " +
            "WHERE EntityId = '[sectionId]'||'[responseId]'||[stepNumber] " +
            "UNION ALL " +
            "SELECT 1 " +
            "FROM tblContentByEntity cbe " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID AND cf.Status IN(2, 9) AND cbe.Status = 2 " +
            "WHERE EntityId = '[sectionId]'||'[responseId]'||[stepNumber] ";
    private static final String SQL_IR_SESSION_IDS_CONDITION = "AND ContentID IN ([sessionIds])";
    /**
     * Matches sessions of the visit that are past state 1, plus any session of the visit that has
     * a tblContent row. Callers only test it with hasRows.
     */
    private static final String SQL_GET_SENT_PHOTO_REPORT_SESSIONS = "SELECT ics.SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tmpQuestionnaireResponse qr ON ics.Response_Id = qr.Response_Id " +
            "WHERE qr.Visit_Id = [olCardId] " +
            "AND ics.ProcessState > 1 "+
            "UNION ALL " +
            "SELECT ics.SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tmpQuestionnaireResponse qr ON ics.Response_Id = qr.Response_Id " +
            "INNER JOIN tblContent c ON c.ContentID = ics.SessionId " +
            "WHERE qr.Visit_Id = [olCardId]";
    /**
     * The first arm returns state-1 sessions that have rows in the _E entity and file tables. The
     * second returns state-1 sessions with a type-31 link in the permanent tblContentByEntity.
     * [contentStatusCondition] occurs in both arms, and String.replace fills every occurrence in
     * one call. [pageCondition] brings in its own [sectionId] and [stepNumber] tokens, so it must
     * be replaced before them.
     */
    private static final String SQL_GET_PHOTO_REPORT_SESSION_IDS = "SELECT group_concat('''' || SessionId || '''') FROM ( " +
            "SELECT SessionId FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity_E cbe ON ics.SessionId = cbe.ContentID " +
            "[contentStatusCondition] " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID " +
            "[contentFilesStatusCondition] " +
            "WHERE Response_Id = '[responseId]' " +
            "[pageCondition] " +
            "AND ProcessState = 1 " +
            "UNION ALL " +
            "SELECT SessionId FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID " +
            "AND cbe.EntityTypeId = 31 " + //QuestionnairePhotoReport
            "[contentStatusCondition] " +
            "WHERE Response_Id = '[responseId]' " +
            "[pageCondition] " +
            "AND ProcessState = 1)";
    /**
     * The selected column name comes from the [VisitStats] token, which getVisitStats fills.
     */
    private static final String SQL_GET_VISIT_STATS = "SELECT [VisitStats] " +
            "FROM tblImgRecognitionSessions WHERE Response_Id = '[responseId]' " +
            "AND StepNumber = [stepNumber] " +
            "AND Section_Id = '[sectionId]' ";
    /**
     * The state-1 test sits in the inner join's ON clause, which for an inner join filters the
     * same way a WHERE would. [whereCondition] supplies the WHERE that follows.
     */
    private static final String SQL_HAS_NOT_SEND_CHANGES = "SELECT 1 " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID " +
            "AND ics.ProcessState = 1 " +
            "[whereCondition] ";
    /**
     * [whereCondition] must start with WHERE because the state filter follows with AND.
     */
    private static final String SQL_HAS_SESSIONS_WITH_NO_RESULT = "SELECT 1 " +
            "FROM tblImgRecognitionSessions ics " +
            "[whereCondition] " +
            "AND ProcessState IN ([ir_statuses]) ";
    /**
     * Same two arms as SQL_GET_SENT_PHOTO_REPORT_SESSIONS, each limited to responses whose
     * qr.Draft is true.
     */
    private static final String SQL_HAS_DRAFT_RESPONSES_WITH_SENT_PHOTO_REPORT_SESSIONS = "SELECT ics.SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tmpQuestionnaireResponse qr ON ics.Response_Id = qr.Response_Id " +
            "AND qr.Draft " +
            "WHERE qr.Visit_Id = [olCardId] " +
            "AND ics.ProcessState > 1 "+
            "UNION ALL " +
            "SELECT ics.SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tmpQuestionnaireResponse qr ON ics.Response_Id = qr.Response_Id " +
            "AND qr.Draft " +
            "INNER JOIN tblContent c ON c.ContentID = ics.SessionId " +
            "WHERE qr.Visit_Id = [olCardId]";
    /**
     * The state value 20 is joined into the text when the class initialises, so this template has
     * no state token.
     */
    private static final String SQL_HAS_SUMMARY_REPORT = "SELECT SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "WHERE Response_Id = '[responseId]' " +
            "AND StepNumber = [stepNumber] " +
            "AND Section_Id = '[sectionId]' " +
            "AND ProcessState = "+SESSION_STATE_PROCESSED_BY_EXTERNAL_APP;
    /**
     * Removes logs of state-1 sessions that have no photo-report link in tblContentByEntity. It
     * has to run before SQL_CLEAN_EMPTY_SESSIONS, because once those sessions are deleted the
     * subquery no longer finds their ids.
     */
    private static final String SQL_CLEAN_LOGS_FOR_EMPTY_SESSIONS = "DELETE FROM tblImgRecognitionLogs WHERE SessionId IN ( " +
            "SELECT SessionId FROM tblImgRecognitionSessions " +
            "WHERE SessionId NOT IN ( " +
            "SELECT ContentID FROM tblContentByEntity " +
            "WHERE EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue() + " " +
            ") " +
            "AND ProcessState = 1" + //SESSION_STATE_NEW
            ")";

    /**
     * [SESSIONS_CONDITION] is replaced either with nothing, which covers every empty state-1
     * session, or with an "AND SessionId IN (...)" clause.
     */
    private static final String SQL_CLEAN_EMPTY_SESSIONS =
            "DELETE FROM tblImgRecognitionSessions " +
                    "WHERE SessionId NOT IN ( " +
                    "SELECT ContentID FROM tblContentByEntity " +
                    "WHERE EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue() + " " +
                    ") " +
                    "[SESSIONS_CONDITION] " +
                    "AND ProcessState = 1";//SESSION_STATE_NEW
    /**
     * The inner query takes the lowest file Status per ContentID. Requiring that lowest value to
     * be 9 keeps sessions whose files all have Status 9 or more. Sessions with no file rows drop
     * out at the inner join, and only state-1 sessions from the given list can match.
     */
    private static final String GET_SESSIONS_ALL_FILES_DEACTIVATED =
            "SELECT group_concat('''' || SessionId || '''') " +
                    "FROM tblImgRecognitionSessions irs " +
                    "INNER JOIN ( " +
                    "SELECT min(cf.Status) Status, cf.ContentID " +
                    "FROM tblContentFiles cf " +
                    "GROUP BY cf.ContentID " +
                    ") f ON irs.SessionId = ContentID " +
                    "WHERE irs.ProcessState = 1 " + //SESSION_STATE_NEW
                    "AND f.Status = 9 " +
                    "AND SessionId IN ([sessionIds])";

    /**
     * Inserts the page's session row in state 1 with SyncStatus 9. MobileRecognitionCompleted is 0
     * when the mobile IR app is in use and NULL otherwise. The id arguments are pasted between the
     * template's quotes as given.
     */
    static void savePhotoReportSession(String sectionId, int stepNumber, String responseId, String session_id) {
        String sql_query =
                SQL_WRITE_SESSION_INFO.replace("[session_id]", session_id)
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber))
                        .replace("[state]", String.valueOf(SESSION_STATE_NEW))
                        .replace("[sync_status]", String.valueOf(9))
                        .replace("[MobileRecognitionCompleted]",
                                IrAppHelper.useIrMobileApp() ? "0" : "null");
        MainDbProvider.execSQL(sql_query);
    }

    /**
     * Lists the page's state-1 sessions from SQL_GET_PHOTO_REPORT_SESSION_IDS, requiring entity
     * and file Status 2. [pageCondition] is replaced first so that its [sectionId] and
     * [stepNumber] tokens are filled by the replaces that follow.
     */
    static String getIrSessionsToSendForPage(String sectionId, int stepNumber, String responseId) {
        String sql_query =
                SQL_GET_PHOTO_REPORT_SESSION_IDS.replace("[responseId]", responseId)
                        .replace("[pageCondition]", "AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber))
                        .replace("[contentStatusCondition]", "AND cbe.Status = 2 ")
                        .replace("[contentFilesStatusCondition]", "AND cf.Status = 2 ");
        return MainDbProvider.queryForString(sql_query);
    }

    /**
     * Same lookup as getIrSessionsToSendForPage with both status conditions emptied, so state-1
     * page sessions match whatever their entity and file Status.
     */
    static String getIrNotSendSessionsForPage(String sectionId, int stepNumber, String responseId) {
        String sql_query =
                SQL_GET_PHOTO_REPORT_SESSION_IDS.replace("[responseId]", responseId)
                        .replace("[pageCondition]", "AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber))
                        .replace("[contentStatusCondition]", "")
                        .replace("[contentFilesStatusCondition]", "");
        return MainDbProvider.queryForString(sql_query);
    }

    /**
     * Drops the page filter, so the result spans every state-1 session of the response that has
     * entity and file Status 2.
     */
    public static String getSessionsToSendForDocument(String responseId) {
        String sql_query =
                SQL_GET_PHOTO_REPORT_SESSION_IDS.replace("[responseId]", responseId)
                        .replace("[pageCondition]", "")
                        .replace("[contentStatusCondition]", "AND cbe.Status = 2 ")
                        .replace("[contentFilesStatusCondition]", "AND cf.Status = 2 ");
        return MainDbProvider.queryForString(sql_query);
    }

    /**
     * Covers the whole response with no status filters, as the not-sent counterpart of
     * getSessionsToSendForDocument.
     */
    public static String getNotSendSessionsForDocument(String responseId) {
        String sql_query =
                SQL_GET_PHOTO_REPORT_SESSION_IDS.replace("[responseId]", responseId)
                        .replace("[pageCondition]", "")
                        .replace("[contentStatusCondition]", "")
                        .replace("[contentFilesStatusCondition]", "");
        return MainDbProvider.queryForString(sql_query);
    }

    static boolean canSendCurrentSession(String sessionId) {
        String sql_query =
                SQL_HAS_SOMETHING_TO_SEND_FOR_SESSION.replace("[sessionId]", sessionId);
        // The query yields 0 or 1, so "> 0" turns it into the boolean.
        return MainDbProvider.queryForInt(sql_query) > 0;
    }

    /**
     * Returns false without touching the database when USE_EXTERNAL_IMAGE_RECOGNITION is off.
     */
    public static boolean hasBegunSendReport(String responseId) {
        boolean result = false;

        if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            String sql_query =
                    SQL_HAS_BEGUN_SEND_REPORT_FOR_DOCUMENT.replace("[responseId]", responseId);
            result = MainDbProvider.queryForInt(sql_query) > 0;
        }

        return result;
    }

    /**
     * Gated by the same preference. The visit id is inserted as a bare number.
     */
    public static boolean hasPhotoReportSessions(long olCardId) {
        boolean result = false;

        if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            String sql_query = SQL_GET_SENT_PHOTO_REPORT_SESSIONS.replace("[olCardId]", String.valueOf(olCardId));
            result = MainDbProvider.hasRows(sql_query);
        }

        return result;
    }

    /**
     * Like hasPhotoReportSessions, but only draft responses count.
     */
    public static boolean hasDraftResponsesWithPhotoReportSession(long olCardId) {
        boolean result = false;

        if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            String sql_query = SQL_HAS_DRAFT_RESPONSES_WITH_SENT_PHOTO_REPORT_SESSIONS.replace("[olCardId]", String.valueOf(olCardId));
            result = MainDbProvider.hasRows(sql_query);
        }

        return result;
    }

    /**
     * Deletes, among the given ids, only the state-1 sessions that lack a photo-report link. Their
     * tblImgRecognitionLogs rows are not removed here.
     */
    static void cleanEmptySessions(String sessionIds) {
        String sql_query = SQL_CLEAN_EMPTY_SESSIONS.replace("[SESSIONS_CONDITION]", "AND SessionId IN ([sessionIds]) ")
                .replace("[sessionIds]", sessionIds);
        MainDbProvider.execSQL(sql_query);
    }

    /**
     * Logs the finished SQL, then returns the quoted id list, which is NULL in SQL when none
     * qualify.
     */
    static String getSessionsAllFilesDeactivated(String sessionIds) {
        String sql_query = GET_SESSIONS_ALL_FILES_DEACTIVATED.replace("[sessionIds]", sessionIds);

        Log.d(TAG, sql_query);

        return MainDbProvider.queryForString(sql_query);
    }

    /**
     * Returns the two statements for the caller to run in array order: logs first, then sessions,
     * as the log delete depends on the sessions still existing.
     */
    public static String[] getCleanEmptySessionsQuery() {
        return new String[]{
                SQL_CLEAN_LOGS_FOR_EMPTY_SESSIONS,
                SQL_CLEAN_EMPTY_SESSIONS.replace("[SESSIONS_CONDITION]", "")
        };
    }

    /**
     * Takes no arguments, because the template filters on states 2 and 3 by itself.
     */
    static String getSessionsAllContentUploaded() {
        return MainDbProvider.queryForString(SQL_SGET_SESSIONS_ALL_CONTENT_UPLOADED);
    }

    /**
     * Returns the quoted id list of state-4 sessions that still need to be reported.
     */
    static String getSessionsToNotifyService() {
        return MainDbProvider.queryForString(SQL_GET_SESSIONS_TO_NOTIFY_SERVICE);
    }

    public static void saveProcessState(String sessionIds, int processState) {
        // Passes the literal 'fake' as the excluded-id list, so only a session whose id equals
        // that text would be skipped.
        saveProcessState(sessionIds, processState, "'fake'");
    }

    public static void saveProcessState(String sessionIds, int processState, String deactivatedSessionIds) {
        // Always logs to Log.d. The Logger entry below is written only when
        // ContentFragment.useIRIntrtl() is true.
        Log.d(TAG, "for sessions " + sessionIds + " changed ProcessState to " + processState);

        if (ContentFragment.useIRIntrtl())
            Logger.log(Event.ImgSessionUpdateProcessState, Activity.Refresh, "for sessions " +
                                sessionIds +
                                " changed ProcessState to " +
                                processState);

        // MobileRecognitionCompleted is reset to 0 for new sessions when the mobile IR app is used
        String RecognitionCompletedCondition = IrAppHelper.useIrMobileApp()
                && processState == SESSION_STATE_NEW
                ? ", MobileRecognitionCompleted = 0 " : "";

        // The replaced values carry no tokens of their own, so the order of these replaces does
        // not affect the result.
        MainDbProvider.execSQL(SQL_SAVE_PROCESS_STATE.replace("[processState]", String.valueOf(processState))
                .replace("[sessionIds]", sessionIds)
                .replace("[deactivatedSessionIds]", deactivatedSessionIds)
                .replace("[RecognitionCompletedCondition]", RecognitionCompletedCondition));
    }

    /**
     * Wraps a single expected state as a one-element list for the String overload.
     */
    public static void saveProcessStateWithCondition(String sessionIds, int newState, int stateCondition) {
        saveProcessStateWithCondition(sessionIds, newState, String.valueOf(stateCondition));
    }

    /**
     * stateCondition goes inside IN (...) as given, so it may be one code or a list such as "2,
     * 3".
     */
    public static void saveProcessStateWithCondition(String sessionIds, int newState, String stateCondition) {
        Log.d(TAG, "for sessions " + sessionIds + " if stateCondition = " + stateCondition
                + " changed ProcessState to " + newState);

        MainDbProvider.execSQL(SQL_UPDATE_PROCESS_STATE_WITH_CONDITION.replace("[stateCondition]", stateCondition)
                .replace("[newState]", String.valueOf(newState))
                .replace("[sessionIds]", sessionIds));
    }

    /**
     * Logs the same way as saveProcessState, then advances only state-4 rows and copies VisitStats
     * into CloneVisitStats for every listed session.
     */
    public static void saveProcessStateVisitStats(String sessionIds, int processState) {
        Log.d(TAG, "for sessions " + sessionIds + " changed ProcessState to " + processState);

        if (ContentFragment.useIRIntrtl())
            Logger.log(Event.ImgSessionUpdateProcessState, Activity.Refresh, "for sessions " +
                        sessionIds +
                        " changed ProcessState to " +
                        processState);
        MainDbProvider.execSQL(SQL_SAVE_PROCESS_STATE_VISIT_STATS.replace("[processState]", String.valueOf(processState))
                .replace("[sessionIds]", sessionIds));
    }

    static void saveErrorMessage(String sessionIds, String errorMessage) {
        // Truncates before escaping, so the limit applies to the raw text. A 300-character message
        // keeps its first 255 characters, and doubling quotes afterwards can make the SQL literal
        // longer than that.
        errorMessage = errorMessage != null && errorMessage.length() > 255 ? errorMessage.substring(0, 255) : errorMessage;
        // quotes are doubled so the message stays inside the SQL string literal
        errorMessage = errorMessage != null ? errorMessage.replace("'", "''") : null;

        // sessionIds is replaced first and errorMessage last.
        String sql_query = SQL_SAVE_ERROR_MESSAGE.replace("[sessionIds]", sessionIds)
                .replace("[errorMessage]", errorMessage);
        Log.d("SQL", sql_query);
        MainDbProvider.execSQL(sql_query);
    }

    /**
     * Collects every statement first and runs them all together below. Seven DbContentFiles save
     * templates and one drop template are narrowed to the session list through their marker.
     * sDROP_EMPTY_CONTENT[2] is instead narrowed to entity type 31, not to the ids.
     */
    public static void dropEmptyContentMoveToPermanentTable(String sessionIds) {
        List<String> sql = new ArrayList<>();

        sql.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[0]
                .replace("/*[irSessionsIdsCondition]*/",
                        SQL_IR_SESSION_IDS_CONDITION.replace("[sessionIds]", sessionIds)));
        sql.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[1]
                .replace("/*[irSessionsIdsCondition]*/",
                        SQL_IR_SESSION_IDS_CONDITION.replace("[sessionIds]", sessionIds)));
        sql.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[3]
                .replace("/*[irSessionsIdsCondition]*/",
                        SQL_IR_SESSION_IDS_CONDITION.replace("[sessionIds]", sessionIds)));
        sql.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[4]
                .replace("/*[irSessionsIdsCondition]*/",
                        SQL_IR_SESSION_IDS_CONDITION.replace("[sessionIds]", sessionIds)));
        sql.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[5]
                .replace("/*[irSessionsIdsCondition]*/",
                        SQL_IR_SESSION_IDS_CONDITION.replace("[sessionIds]", sessionIds)));
        sql.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[7]
                .replace("/*[irSessionsIdsCondition]*/",
                        SQL_IR_SESSION_IDS_CONDITION.replace("[sessionIds]", sessionIds)));
        sql.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[8]
                .replace("/*[irSessionsIdsCondition]*/",
                        SQL_IR_SESSION_IDS_CONDITION.replace("[sessionIds]", sessionIds)));
        sql.add(DbContentFiles.sDROP_EMPTY_CONTENT[2]
                .replace("/*[irSessionsIdsCondition]*/", " AND EntityTypeId = 31"));
        sql.add(DbContentFiles.sDROP_EMPTY_CONTENT[4]
                .replace("/*[irSessionsIdsCondition]*/",
                        SQL_IR_SESSION_IDS_CONDITION.replace("[sessionIds]", sessionIds)));
        // These _E deletes come after the DbContentFiles statements in the list, so those
        // statements still see the _E rows when they run.
        sql.add(SQL_CLEAN_TEMP_CONTENT_FILES
                .replace("[sessionIds]", sessionIds));
        sql.add(SQL_CLEAN_TEMP_CONTENT
                .replace("[sessionIds]", sessionIds));
        sql.add(SQL_CLEAN_TEMP_CONTENT_BY_ENTITY
                .replace("[sessionIds]", sessionIds));
        // Mobile IR cleanup statements are appended last, and only when the mobile app is in use.
        if (IrAppHelper.useIrMobileApp()) {
            sql.addAll(Arrays.asList(DbIrApp.getCleanImgRecognitionResultsWhenClickSend()));
        }

        // Runs the statements through MainDbProvider.runInTransaction in the order they were
        // added.
        MainDbProvider.runInTransaction(() -> {
            for (String sqlQuery : sql)
                MainDbProvider.execSQL(sqlQuery);
        });
    }

    /**
     * Applies to every state-1 session in the database, not one page. Logs are deleted before
     * sessions for the same reason as in getCleanEmptySessionsQuery.
     */
    public static String[] getSQLtoCancel() {
        return new String[]{
                "DELETE FROM tblImgRecognitionLogs " +
                        "WHERE SessionId " +
                        "IN ( " +
                        "SELECT SessionId FROM tblImgRecognitionSessions " +
                        "WHERE ProcessState = " + SESSION_STATE_NEW + " " +
                        ") ",
                "DELETE FROM tblImgRecognitionSessions " +
                        "WHERE ProcessState = " + SESSION_STATE_NEW};
    }

    /**
     * Checks both the _E and the permanent tables for a matching EntityId built from the page
     * values.
     */
    public static boolean hasContentFileForPage(String sectionId, int stepNumber, String responseId) {
        String sql_query =
                SQL_HAS_CONTENT_FILE_FOR_PAGE.replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber));
        return MainDbProvider.hasRows(sql_query);
    }

    /**
     * Returns the MobileModuleUserID from the first row of tblMobileModuleUser.
     */
    static String getMmuId() {
        return MainDbProvider.queryForString(SQL_GET_USER_ID);
    }

    /**
     * Uses the two-arm template by default, or the mobile-IR template with no file condition,
     * which counts state-1 files only. A non-null irSessionId targets one session and the page
     * arguments are ignored. For example, "abc" gives WHERE ics.SessionId = 'abc'. In the page
     * branch the replace fills both [whereCondition] occurrences of the two-arm template.
     */
    static int getTotalFilesCountToUpload(String sectionId, final int stepNumber, final String responseId, String irSessionId) {
        String sql_query = SQL_GET_TOTAL_PHOTO_COUNT_TO_UPLOAD;

        if (IrAppHelper.useIrMobileApp()) {
            sql_query = SQL_GET_PHOTO_COUNT_MOBILE_IR_UPLOADING.replace("[fileCondition]", "");
        }

        sql_query = irSessionId == null ?
                sql_query.replace("[whereCondition]", "WHERE Response_Id = '[responseId]' " +
                        "AND StepNumber = [stepNumber] " +
                        "AND Section_Id = '[sectionId]' ")
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber))
                :
                sql_query.replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                        .replace("[irSessionId]", irSessionId);
        return MainDbProvider.queryForInt(sql_query);
    }

    /**
     * With the mobile app, the count becomes state-1 files whose image row has Status above 1.
     * That template has no [ir_statuses] token, so the state replacement below only affects
     * SQL_GET_PHOTO_COUNT, where it means states 2 and 3.
     */
    static int getUploadedFiles(String sectionId, final int stepNumber, final String responseId, String irSessionId) {
        String sql_query = SQL_GET_PHOTO_COUNT;

        if (IrAppHelper.useIrMobileApp()) {
            sql_query = SQL_GET_PHOTO_COUNT_MOBILE_IR_UPLOADING.replace("[fileCondition]", "AND cfi.Status > 1");
        }

        sql_query = irSessionId == null ?
                sql_query.replace("[whereCondition]", "WHERE Response_Id = '[responseId]' " +
                        "AND StepNumber = [stepNumber] " +
                        "AND Section_Id = '[sectionId]' ")
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber))
                :
                sql_query.replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                        .replace("[irSessionId]", irSessionId);
        sql_query = sql_query.replace("[ir_statuses]",
                SESSION_STATE_CLICKED_SEND_BUTTON + ", " +
                        SESSION_STATE_SENDING_CONTENT);

        return MainDbProvider.queryForInt(sql_query);
    }

    /**
     * Counts files whose sessions are in the states that make up the recognising stage. The mobile
     * template drops the TransferDirection filter.
     */
    static int getFilesToRecognize(String sectionId, final int stepNumber, final String responseId, String irSessionId) {
        String sql_query = SQL_GET_PHOTO_COUNT;

        if (IrAppHelper.useIrMobileApp()) {
            sql_query = SQL_GET_PHOTO_COUNT_MOBILE_IR;
        }

        sql_query = irSessionId == null ?
                sql_query.replace("[whereCondition]", "WHERE Response_Id = '[responseId]' " +
                        "AND StepNumber = [stepNumber] " +
                        "AND Section_Id = '[sectionId]' ")
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber))
                :
                sql_query.replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                        .replace("[irSessionId]", irSessionId);
        // The mobile list is states 2, 30, 31 and the literal 32. Without the mobile app the list
        // is states 4 and 5.
        sql_query = sql_query.replace("[ir_statuses]",
                IrAppHelper.useIrMobileApp() ?
                        SESSION_STATE_CLICKED_SEND_BUTTON + "," +
                                SESSION_STATE_IR_APP_SEND_FOR_DEDUPLICATION + "," +
                                SESSION_STATE_IR_APP_DEDUPLICATED + "," +
                                "32"
                        :
                        SESSION_STATE_CONTENT_UPLOADED + ", " +
                                SESSION_STATE_INFO_THAT_UPLOADED_SENDED);
        return MainDbProvider.queryForInt(sql_query);
    }

    /**
     * Counts files whose session reached the final state of its path: 33 with the mobile app,
     * otherwise 7.
     */
    static int getRecognizedFiles(String sectionId, final int stepNumber, final String responseId, String irSessionId) {
        String sql_query = SQL_GET_PHOTO_COUNT;

        if (IrAppHelper.useIrMobileApp()) {
            sql_query = SQL_GET_PHOTO_COUNT_MOBILE_IR;
        }

        sql_query = irSessionId == null ?
                sql_query.replace("[whereCondition]", "WHERE Response_Id = '[responseId]' " +
                        "AND StepNumber = [stepNumber] " +
                        "AND Section_Id = '[sectionId]' ")
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber))
                :
                sql_query.replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                        .replace("[irSessionId]", irSessionId);
        sql_query = sql_query.replace("[ir_statuses]",
                IrAppHelper.useIrMobileApp() ?
                        SESSION_STATE_IR_APP_CALCULATE_RESPONSES_END + ""
                        :
                        SESSION_STATE_DOWNLOADED_RESPONCES + "");
        return MainDbProvider.queryForInt(sql_query);
    }

    /**
     * True when a matching session is in state 8 or 12. It uses no file join, so sessions without
     * files also count.
     */
    static boolean getHasSessionsWithNoResult(String sectionId, final int stepNumber, final String responseId, String irSessionId) {
        String sql_query =
                SQL_HAS_SESSIONS_WITH_NO_RESULT;

        sql_query = irSessionId == null ?
                sql_query.replace("[whereCondition]", "WHERE Response_Id = '[responseId]' " +
                        "AND StepNumber = [stepNumber] " +
                        "AND Section_Id = '[sectionId]' ")
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber))
                :
                sql_query.replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                        .replace("[irSessionId]", irSessionId);
        sql_query = sql_query.replace("[ir_statuses]",
                SESSION_STATE_WITH_NO_RESULTS + ", " +
                        SESSION_STATE_WITH_NO_RESULTS_REASONS_RECEIVED);
        return MainDbProvider.hasRows(sql_query);
    }

    /**
     * True when a matching session is still in state 1 and has at least one link row in the
     * permanent tblContentByEntity.
     */
    static boolean getHasNotSendChanges(String sectionId, final int stepNumber, final String responseId, String irSessionId) {
        String sql_query =
                SQL_HAS_NOT_SEND_CHANGES;

        sql_query = irSessionId == null ?
                sql_query.replace("[whereCondition]", "WHERE Response_Id = '[responseId]' " +
                        "AND StepNumber = [stepNumber] " +
                        "AND Section_Id = '[sectionId]' ")
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber))
                :
                sql_query.replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                        .replace("[irSessionId]", irSessionId);
        return MainDbProvider.hasRows(sql_query);
    }

    /**
     * Reads VisitStats when useVisitStats is true, otherwise ResponcesReceivedVisitStats, for the
     * page's session.
     */
    public static String getVisitStats(boolean useVisitStats, String sectionId, final int stepNumber, final String responseId) {
        String sql_query =
                SQL_GET_VISIT_STATS.replace("[VisitStats]", useVisitStats ? "VisitStats" : "ResponcesReceivedVisitStats")
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber));

        return MainDbProvider.queryForString(sql_query);
    }

    public static boolean photoWasAddedToIrCamera(String sectionId, final int stepNumber, final String responseId) {
        // The page counts as added once its session state is above 1.
        int ProcessState = getProcessStateRorIrSession(sectionId, stepNumber, responseId);
        return ProcessState > SESSION_STATE_NEW;
    }

    /**
     * Passes 0 and an empty argument array to this queryForInt overload.
     */
    public static int getProcessStateRorIrSession(String sectionId, final int stepNumber, final String responseId) {
        String sql_query =
                GET_PROCESS_STATE_FOR_IR_SESSION.replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber));
        return MainDbProvider.queryForInt(0, sql_query, new Object[0]);
    }

    /**
     * Returns the id of one session on the page, as chosen by LIMIT 1 in the template.
     */
    public static String getIrSessionForSection(String sectionId, final int stepNumber, final String responseId) {
        String sql_query =
                GET_IR_SESSION_FOR_SECTION.replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber));
        return MainDbProvider.queryForString(sql_query);
    }

    /**
     * True only when a session for the page is in state 20.
     */
    public static boolean hasSummaryReport(String sectionId, final int stepNumber, final String responseId) {
        String sql_query =
                SQL_HAS_SUMMARY_REPORT.replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber));
        return MainDbProvider.hasRows(sql_query);
    }

    /**
     * True when any section of the document has IsPhotoReport set to a non-zero value.
     */
    public static boolean hasPhotoReportPage(String documentId) {
        String sql_query =
                HAS_PHOTO_REPORT_PAGE.replace("[Document_Id]", documentId);
        return MainDbProvider.hasRows(sql_query);
    }
}
