/*
 * Builds XML fragments for the image-recognition exchange by running SQLite queries through
 * MainDbProvider. Each query builds its XML elements inside SQL, one fragment per row or one
 * concatenated string, and the Java side wraps the rows in a container element. Most queries are
 * templates whose bracketed placeholders are replaced with plain string substitution before they
 * run. getSessionsXml assembles the upload payload from several of these queries, and the two
 * ContentFragment flags decide which ProcessState values count and whether the content sections
 * are included. Before it queries, getXmlIRSessionsToGetResponses may apply session ids saved in
 * shared preferences through updateProcessStateAfterPush.
 */
package com.solroren.sw.SWE.image_recognition.image_recognition;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;

/**
 * Static-only holder of SQL templates and XML builders with no fields of its own besides
 * constants, so callers need no instance and no call order, apart from the shared-preferences key
 * read in getXmlIRSessionsToGetResponses.
 */
public class DbImageRecognitionHelper
{
    private static final String TAG = "DbImageRecognitionH";

    /**
     * group_concat folds all matching sessions into one string, and ifnull turns the NULL it gives
     * for no rows into '', so the cursor gets a single row either way. [SyncStatus] is not a value
     * but a whole boolean condition appended after AND, inserted verbatim by
     * getXmlIRSessionsForState. For example, two matching sessions a and b give
     * "<session>a</session><session>b</session>".
     */
    private final static String SQL_SESSIONS_WITH_STATE_XML =
            "SELECT ifnull(group_concat('<session>'||SessionId||'</session>', ''), '') " +
            "FROM tblImgRecognitionSessions " +
            "WHERE ProcessState = [ProcessState] AND [SyncStatus] ";


    /**
     * Unlike the template above, there is no ifnull, so when nothing matches the result is NULL.
     * getXmlIRSessionsToGetResponses fills [where_clause] with a ProcessState condition and treats
     * an empty result as nothing to send.
     */
    private static final String SQL_SESSION_ID_FOR_RESPONSES_XML =
            "SELECT group_concat('<session>' || SessionId || '</session>', '') " +
            "FROM tblImgRecognitionSessions " +
            "WHERE [where_clause] ";

    /**
     * Yields one row per session in ProcessState 4, each tagged with a fixed ProcessStatus of 1 in
     * the XML; the table itself is not changed by this query.
     */
    private static final String SQL_SESSIONS_TO_UPDATE_STATUS_XML =
            "SELECT '<session>'||'<SessionId>'||SessionId||'</SessionId>'||'<ProcessStatus>'||1||'</ProcessStatus>'||'</session>' " +
            "FROM tblImgRecognitionSessions " +
            "WHERE ProcessState = 4";

    /**
     * The [Document_Id] placeholder sits inside single quotes, so callers must double any single
     * quote in the id before substituting it.
     */
    private static final String SQL_GET_QUESTIONNAIRE_NAME =
            "SELECT Name " +
            "FROM tblDocuments " +
            "WHERE Document_Id = '[Document_Id]'";

    private static final String SQL_GET_QUESTIONNAIRE_DETAILS =
            "SELECT Details " +
            "FROM tblDocuments " +
            "WHERE Document_Id = '[Document_Id]'";

    /**
     * Sessions in the [SessionIds] list that are in state 4, 5 or 7 move to 6, while the ELSE
     * branch rewrites every other listed session with its own state, leaving it unchanged. All the
     * state placeholders are filled with literal numbers by updateProcessStateAfterPush.
     */
    private static final String SQL_UPDATE_PROCESS_STATE_PUSH =
            "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = ( CASE WHEN ProcessState IN ([state4], [state5], [state7]) THEN [state6] ELSE ProcessState END ) " +
            "WHERE SessionId IN ( [SessionIds] )";

    /**
     * DISTINCT is needed because the join repeats a visible-section row once for every
     * tblResponseSectionsInfoState row of that response with ProcessState 1.
     */
    private static final String SQL_VISIBLE_SECTIONS =
            "SELECT DISTINCT '<section>' " +
                    "|| '<Response_Id>' || vs.Response_Id || '</Response_Id>' " +
                    "|| '<Section_Id>' || vs.Section_Id || '</Section_Id>' " +
                    "|| '<StepNumber>' || vs.StepNumber || '</StepNumber>' " +
                    "|| '<IsVisible>' || vs.IsVisible || '</IsVisible>' " +
                    "|| '</section>' " +
            "FROM tblQuestionnaireVisibleSections vs " +
            "INNER JOIN tblResponseSectionsInfoState sis ON vs.Response_Id = sis.Response_Id " +
            "WHERE sis.ProcessState = 1";

    /**
     * Lists each response that has visible sections, an info state of 1 and at least one session
     * with ProcessState above 3; DISTINCT collapses the many rows that the two joins give per
     * response.
     */
    private static final String SQL_NEED_RECALCULATE =
            "SELECT DISTINCT '<Response_Id>' || vs.Response_Id || '</Response_Id>' " +
            "FROM tblQuestionnaireVisibleSections vs " +
            "INNER JOIN tblResponseSectionsInfoState sis ON vs.Response_Id = sis.Response_Id AND sis.ProcessState =  1 " +
            "INNER JOIN tblImgRecognitionSessions irs ON irs.Response_Id = vs.Response_Id " +
            "WHERE irs.ProcessState > 3";

    /**
     * Used only as an existence test through hasRows, so the selected constant is irrelevant.
     */
    private static final String SQL_HAS_SESSIONS_WITH6 =
            "SELECT 1 FROM tblImgRecognitionSessions WHERE ProcessState = 6";

    /**
     * Concatenates into one string the sessions whose response has info state 2 and whose own
     * ProcessState lies strictly between 1 and 8, that is 2 through 7. The result is NULL when
     * nothing matches, which getXmlIRSessionsForChangedCycle treats as empty.
     */
    private static final String SQL_SESSIONS_FOR_CHANGED_CYCLES =
            "SELECT group_concat( '<session>' || irs.SessionId || '</session>', '' ) " +
            "FROM tblResponseSectionsInfoState rsis " +
            "INNER JOIN tblImgRecognitionSessions irs ON rsis.Response_Id = irs.Response_Id " +
            "WHERE rsis.ProcessState = 2 " +
            "AND irs.ProcessState > 1 AND irs.ProcessState < 8";

    //==============================================================================================
    private final static String SQL_UPLOAD_VISITS_XML =
            "SELECT  '<visit>'" +
                            "||'<OlCard_id>'||och.OLCard_Id||'</OlCard_id>'" +
                            "||'<Ol_id>'||och.OL_Id||'</Ol_id>'" +
                            "||'<OlCardDate>'||datetime(och.OLCardDate)||'</OlCardDate>'" +
                            "||'<BeginTime>'||datetime(och.BeginTime)||'</BeginTime>'" +
                            "||'<EndTime>'||datetime(och.EndTime)||'</EndTime>'" +
                            "||'<Inaccessible>'||och.Inaccessible||'</Inaccessible>'" +
                            "||ifnull('<Reason_id>'||och.Reason_Id||'</Reason_id>', '')" +
                            "||'<DistributionCaptureMode>'||och.DistributionCaptureMode||'</DistributionCaptureMode>'" +
                            "||ifnull('<Comments>'||'<![CDATA['||och.Comments||']]>'||'</Comments>', '')" +
                            "||ifnull('<CommentsDestination>'||och.CommentsDestination||'</CommentsDestination>', '')" +
                            "||ifnull('<Route_Id>'||och.Route_Id||'</Route_Id>', '')" +
                            "||ifnull('<VisitTimeSec>'||och.VisitTimeSec||'</VisitTimeSec>', '')" +
                            "|| '<FacingCaptureMode>'||och.FacingCaptureMode||'</FacingCaptureMode>'" +
                            "||'<Cust_id>'||och.Cust_Id||'</Cust_id>'" +
                            "||'<OlCardType>'||och.OLCardType||'</OlCardType>'" +
                            "||'<QuickOrder>'||och.QuickOrder||'</QuickOrder>'" +
                            "||ifnull('<OrgStructureID>'||och.OrgStructureID||'</OrgStructureID>', '')" +
                            "||ifnull('<DelegatedOrgStructureID>'||och.DelegatedOrgStructureID||'</DelegatedOrgStructureID>', '')" +
                            "||ifnull('<EndTimeChange>'||datetime(och.EndTimeChange)||'</EndTimeChange>', '')" +
                            "||'</visit>' "+
            "FROM tblOutletCardH och " +
            // get tblOutletCardH with responses that are in processing state
            "INNER JOIN ( " +
                // get tblOutletCardH, which have min(SyncStatus) equal to  9
                "SELECT och.OLCard_Id " +
                    "FROM tblOutletCardH och " +
                    "INNER JOIN ( " +
                        // get Response_Id for all images
                        "SELECT Visit_Id, Response_Id " +
                            "FROM tmpQuestionnaireResponse " +
                        "UNION ALL " +
                            "SELECT Visit_Id, Response_Id " +
                            "FROM tblQuestionnaireResponse " +
                    ") qr ON och.OLCard_Id = qr.Visit_Id " +
                    "INNER JOIN tblImgRecognitionSessions ics ON ics.Response_Id = qr.Response_Id " +
                "GROUP BY och.OLCard_Id " +
                "HAVING min(ics.SyncStatus) = 9 " +
                    "AND max(ics.ProcessState IN ([sessionStates])) = 1 " +
            ") toSend ON och.OLCard_Id = toSend.OLCard_Id " +
            "GROUP BY och.OLCard_Id"
            ;

    /**
     * toSend keeps a response when the lowest SyncStatus among its sessions is 9 and at least one
     * session is in [sessionStates]; the IN test gives 0 or 1 per row, so its max is 1 exactly
     * when one matches. With states "2", sessions (SyncStatus 9, state 2) and (9, 5) qualify, but
     * (0, 2) and (9, 2) do not, because the minimum is 0. Both the tmp and the permanent tables
     * are read, so responses still in the temporary tables are covered, and DISTINCT removes
     * identical rows produced by the unions. Status is always sent as 2, whatever is stored.
     */
    private final static String SQL_UPLOAD_RESPONSES_XML =
            "SELECT DISTINCT '<response>'" +
                            "||'<Response_Id>'||rh.Response_Id||'</Response_Id>'" +
                            "||'<Visit_Id>'||Visit_Id||'</Visit_Id>'" +
                            "||ifnull('<ActualScore>'||ActualScore||'</ActualScore>','')" +
                            "||'<Document_Id>'||Document_Id||'</Document_Id>'" +
                            "||ifnull('<SourceResponse_ID>'||SourceResponse_ID||'</SourceResponse_ID>','')" +
                            "||'<Status>'||2||'</Status>'" +
                        "||'</response>' " +
            "FROM ( " +
                // get responses that are in processing state
                "SELECT ics.Response_Id " +
                    "FROM tblImgRecognitionSessions ics " +
                    "GROUP BY ics.Response_Id " +
                    "HAVING min(ics.SyncStatus) = 9 " +
                        "AND max(ics.ProcessState IN ( [sessionStates])) = 1 " +
            ") toSend " +
            "INNER JOIN ( " +
                // get Response_Id for all images
                "SELECT Visit_Id, Response_Id, ActualScore " +
                    "FROM tmpQuestionnaireResponse " +
                "UNION ALL " +
                    "SELECT Visit_Id, Response_Id, ActualScore " +
                    "FROM tblQuestionnaireResponse " +
            ") qr ON qr.Response_Id = toSend.Response_Id " +
            "INNER JOIN (" +
                "SELECT Response_Id, Document_Id, SourceResponse_ID, Status " +
                    "FROM tmpResponsesH " +
                "UNION ALL " +
                    "SELECT Response_Id, Document_Id, SourceResponse_ID, Status " +
                    "FROM tblResponsesH " +
            ") rh ON toSend.Response_Id = rh.Response_Id"
            ;

    /**
     * One row per session that is not synced, according to SyncStatusFlag.qryIsNotSynced, and is
     * in one of [sessionStates]. The ErrorMessage element is dropped when the column is NULL,
     * because concatenating NULL gives NULL and ifnull then replaces it with ''.
     */
    private final static String SQL_UPLOAD_SESSIONS_XML =
            "SELECT '<session>'" +
                    "||'<SessionId>'||SessionId||'</SessionId>'" +
                    "||'<Response_Id>'||Response_Id||'</Response_Id>'" +
                    "||'<Section_Id>'||Section_Id||'</Section_Id>'" +
                    "||'<StepNumber>'||StepNumber||'</StepNumber>'" +
                    "||ifnull('<ErrorMessage>'||ErrorMessage||'</ErrorMessage>','')" +
                    "||'</session>' " +
            "FROM tblImgRecognitionSessions " +
            "WHERE " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + " " +
                "AND ProcessState IN ( [sessionStates])"
            ;

    /**
     * Content rows are tied to sessions by ContentID = SessionId and limited to the
     * QuestionnairePhotoReport entity type, whose numeric value is built into the string when the
     * class loads. Only unsynced content of sessions in state 2 is selected.
     */
    private final static String SQL_UPLOAD_CONTENTS_XML =
            "SELECT '<content>'" +
                    "||'<ContentID>'||c.ContentID||'</ContentID>'" +
                    "||ifnull('<ContentName>'||ContentName||'</ContentName>','')" +
                    "||ifnull('<Description>'||Description||'</Description>','')" +
                    "||'<EntityTypeId>'||EntityTypeId||'</EntityTypeId>'" +
                    "||'<EntityId>'||EntityId||'</EntityId>'" +
                    "||'<Status>'||c.Status||'</Status>'" +
                    "||'</content>' " +
            "FROM tblContent c " +
            "INNER JOIN tblContentByEntity cbe ON c.ContentID = cbe.ContentID AND cbe.EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue() + " " +
            "INNER JOIN tblImgRecognitionSessions ics ON ics.SessionId = cbe.ContentID " +
            "WHERE " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + " " +
                "AND ics.ProcessState = 2"
            ;

    /**
     * Selects the files of the same unsynced, state-2 session contents as the contents query,
     * without the entity-type filter.
     */
    private final static String SQL_UPLOAD_CONTENT_FILES_XML =
            "SELECT '<file>'" +
                    "||'<ContentFileID>'||ContentFileID||'</ContentFileID>'" +
                    "||'<ContentID>'||cf.ContentID||'</ContentID>'" +
                    "||'<ContentFileName>'||ContentFileName||'</ContentFileName>'" +
                    "||'<ContentFileUniqueName>'||ContentFileUniqueName||'</ContentFileUniqueName>'" +
                    "||ifnull('<Hash>'||Hash||'</Hash>','')" +
                    "||ifnull('<Comment>'||Comment||'</Comment>','')" +
                    "||'<Status>'||cf.Status||'</Status>'" +
                    "||'</file>' " +
            "FROM tblContentFiles cf " +
            "INNER JOIN tblImgRecognitionSessions ics ON ics.SessionId = cf.ContentID " +
            "INNER JOIN tblContent c ON c.ContentID = cf.ContentID " +
            "WHERE " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + " " +
                "AND ics.ProcessState = 2"
            ;

    /**
     * Uses implicit joins to emit one row per puzzle-matrix cell of every file that belongs to an
     * unsynced content whose session is in state 2.
     */
    private final static String SQL_UPLOAD_CONTENT_FILES_MATRIX =
            "SELECT '<matrix>'" +
                    "||'<ContentFileID>'||cm.ContentFileID||'</ContentFileID>'" +
                    "||'<ContentRow>'||cm.ContentRow||'</ContentRow>'" +
                    "||'<ContentColumn>'||cm.ContentColumn||'</ContentColumn>'" +
                    "||'<StitchStatus>'||cm.StitchStatus||'</StitchStatus>'" +
                    "||'</matrix>'" +
            "FROM tblContent c, tblImgRecognitionSessions ir, tblContentFiles cf, tblContentFilesPuzzleMatrix cm " +
            "WHERE "+ SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + " " +
                "AND c.ContentID=ir.SessionId AND ir.ProcessState=2 " +
                "AND c.ContentID=cf.ContentID " +
                "AND cf.ContentFileID=cm.ContentFileID"
            ;

    /**
     * Pairs each original file with its stitched file, reaching the pair through the content of
     * the original file under the same unsynced, state-2 filter.
     */
    private final static String SQL_UPLOAD_CONTENT_FILES_STITCHED =
            "SELECT '<stitched>'" +
                    "||'<OriginalContentFileID>'||cs.OriginalContentFileID||'</OriginalContentFileID>'" +
                    "||'<StitchedContentFileID>'||cs.StitchedContentFileID||'</StitchedContentFileID>'" +
                    "||'</stitched>'" +
            "FROM tblContent c, tblImgRecognitionSessions ir, tblContentFiles cf, tblContentFilesStitched cs " +
            "WHERE "+ SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + " " +
                "AND c.ContentID=ir.SessionId AND ir.ProcessState=2 " +
                "AND c.ContentID=cf.ContentID " +
                "AND cf.ContentFileID=cs.OriginalContentFileID"
            ;

    /**
     * documentId must not be null, since String.replace is called on it. Doubling single quotes
     * keeps an id such as O'Brien inside the quoted literal.
     */
    public static String getQuestionnaireName(String documentId)
    {
        return MainDbProvider.queryForString(SQL_GET_QUESTIONNAIRE_NAME
                .replace("[Document_Id]", documentId.replace("'", "''")));
    }

    /**
     * Same lookup as getQuestionnaireName, but it reads the Details column.
     */
    public static String getQuestionnaireDetails(String documentId)
    {
        return MainDbProvider.queryForString(SQL_GET_QUESTIONNAIRE_DETAILS
                .replace("[Document_Id]", documentId.replace("'", "''")));
    }

    /**
     * Collects the upload payload as a sequence of sibling sections (visits, responses and
     * sessions, then the content sections when allowed) with no single root element. The result is
     * an empty string when no query returns rows.
     */
    static String getSessionsXml()
    {
        boolean useIRIntrtl = ContentFragment.useIRIntrtl();
        boolean useIRIntrtlApp = ContentFragment.useIRIntrtlApp();

        // Session states depend on the flags: "2" by default, "2, 3, 4" with useIRIntrtl, and "2,
        // 20" with useIRIntrtlApp. useIRIntrtl wins when both flags are set.
        String sessionStates = "2";

        if (useIRIntrtl) {
            sessionStates += ", 3, 4";
        } else if (useIRIntrtlApp) {
            sessionStates += ", 20";
        }

        StringBuilder sessionsXml = new StringBuilder();

        // The same state list goes into the visits, responses and sessions queries, so the three
        // sections describe the same set of sessions.
        final String sqlVisits = SQL_UPLOAD_VISITS_XML.replace("[sessionStates]", sessionStates);
        Log.d(TAG, " SQL_UPLOAD_VISITS_XML " + sqlVisits);

        // try-with-resources closes the cursor even when reading throws, and the null check
        // tolerates a query that returns no cursor.
        try (Cursor cursor = MainDbProvider.query(sqlVisits))
        {
            // Container tags are written only when rows exist, so a section with no data adds
            // nothing rather than an empty element such as "<visits></visits>".
            if (cursor != null && cursor.getCount() > 0)
            {
                sessionsXml.append("<").append("visits").append(">");
                while (cursor.moveToNext())
                    sessionsXml.append(cursor.getString(0));
                sessionsXml.append("</").append("visits").append(">");
            }
        }

        final String sqlResponses = SQL_UPLOAD_RESPONSES_XML.replace("[sessionStates]", sessionStates);
        Log.d(TAG, " SQL_UPLOAD_RESPONSES_XML " + sqlResponses);

        try (Cursor cursor = MainDbProvider.query(sqlResponses))
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                sessionsXml.append("<").append("responses").append(">");
                while (cursor.moveToNext())
                    sessionsXml.append(cursor.getString(0));
                sessionsXml.append("</").append("responses").append(">");
            }
        }

        final String sqlSessions = SQL_UPLOAD_SESSIONS_XML.replace("[sessionStates]", sessionStates);
        Log.d(TAG, " SQL_UPLOAD_SESSIONS_XML " + sqlSessions);

        try (Cursor cursor = MainDbProvider.query(sqlSessions))
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                sessionsXml.append("<").append("sessions").append(">");
                while (cursor.moveToNext())
                    sessionsXml.append(cursor.getString(0));
                sessionsXml.append("</").append("sessions").append(">");
            }
        }

        // Contents, files, matrix and stitched data are sent only when neither flag is set, and
        // those queries always use state 2 rather than sessionStates.
        if (!useIRIntrtl && !useIRIntrtlApp)
        {
            String sqlContents = SQL_UPLOAD_CONTENTS_XML;
            Log.d(TAG, sqlContents);
            try (Cursor cursor = MainDbProvider.query(sqlContents))
            {
                if (cursor != null && cursor.getCount() > 0)
                {
                    sessionsXml.append("<").append("contents").append(">");
                    while (cursor.moveToNext())
                        sessionsXml.append(cursor.getString(0));
                    sessionsXml.append("</").append("contents").append(">");
                }
            }

            String sqlFiles = SQL_UPLOAD_CONTENT_FILES_XML;
            Log.d(TAG, sqlFiles);
            try (Cursor cursor = MainDbProvider.query(sqlFiles))
            {
                if (cursor != null && cursor.getCount() > 0)
                {
                    sessionsXml.append("<").append("files").append(">");
                    while (cursor.moveToNext())
                        sessionsXml.append(cursor.getString(0));
                    sessionsXml.append("</").append("files").append(">");
                }
            }

            String sqlMatrix = SQL_UPLOAD_CONTENT_FILES_MATRIX;
            Log.d(TAG, sqlMatrix);
            try (Cursor cursor = MainDbProvider.query(sqlMatrix))
            {
                if (cursor != null && cursor.getCount() > 0)
                {
                    sessionsXml.append("<").append("filesMatrix").append(">");
                    while (cursor.moveToNext())
                        sessionsXml.append(cursor.getString(0));
                    sessionsXml.append("</").append("filesMatrix").append(">");
                }
            }

            String sqlStitched = SQL_UPLOAD_CONTENT_FILES_STITCHED;
            Log.d(TAG, sqlStitched);
            try (Cursor cursor = MainDbProvider.query(sqlStitched))
            {
                if (cursor != null && cursor.getCount() > 0)
                {
                    sessionsXml.append("<").append("filesStitched").append(">");
                    while (cursor.moveToNext())
                        sessionsXml.append(cursor.getString(0));
                    sessionsXml.append("</").append("filesStitched").append(">");
                }
            }
        }

        // For example, one visit and two sessions with no responses give
        // "<visits>…</visits><sessions>…</sessions>".
        return sessionsXml.toString();
    }

    /**
     * Retrieve IR sessions for which we need to get responses
     * @return <sessions>..</sessions>
     */
    static String getXmlIRSessionsToGetResponses()
    {
        String wherePart;
        // Starts as an empty string so that a query that throws still yields "".
        String sessionsXml = "";

        boolean useIRIntrtl = ContentFragment.useIRIntrtl();
        if (useIRIntrtl) {
            // Saved ids are applied only while the database is open, and the key is cleared only
            // after the update, so ids seen while it is closed stay stored for a later call.
            String sessionIds = SharedPrefsHlpr.getString("IR_SESSIONS_FROM_PUSH", "");
            if (!TextUtils.isEmpty(sessionIds) && MainDbProvider.isOpened()) {
                Log.d(TAG, "sessionIds in SharedPrefs " + sessionIds);
                updateProcessStateAfterPush(sessionIds);
                SharedPrefsHlpr.putString("IR_SESSIONS_FROM_PUSH", "");
            }
            // The push update runs before the query below, so sessions it has just moved to state
            // 6 are picked up in this same call; without the flag, state 5 is queried instead.
            wherePart = "ProcessState = 6";
        }
        else  wherePart = "ProcessState = 5";

        String query = SQL_SESSION_ID_FOR_RESPONSES_XML
                .replace("[where_clause]", wherePart);

        // Any exception from the query is logged and swallowed, and the method then returns the
        // initial empty string.
        try
        {
            sessionsXml = MainDbProvider.queryForString(query);
            // The result is wrapped in the sessions container only when the query yields text.
            if (!TextUtils.isEmpty(sessionsXml))
                sessionsXml = "<" + "sessions" + ">" + sessionsXml + "</" + "sessions" + ">";
        }
        catch (Exception e)
        {
            Log.d(TAG, "wrong query ", e);
        }


        return sessionsXml;
    }


    /**
     * Takes a comma-separated list of ids, optionally quoted, and rewrites the state of those
     * sessions at once through execSQL. sessionIds must not be null.
     */
    public static void updateProcessStateAfterPush(String sessionIds)
    {
        final String query = SQL_UPDATE_PROCESS_STATE_PUSH
                .replace("[SessionIds]", toSqlLiteralList(sessionIds))
                .replace("[state4]", String.valueOf(4))
                .replace("[state5]", String.valueOf(5))
                .replace("[state7]", String.valueOf(7))
                .replace("[state6]", String.valueOf(6));

        MainDbProvider.execSQL(query);
    }

    /**
     * Turns loose id text into a quoted SQL list. For example, " 'a', \"b\" ,, c'd " splits into
     * "'a'", "\"b\"", "" and "c'd", which gives "'a', 'b', 'c''d'".
     */
    private static String toSqlLiteralList(String ids)
    {
        StringBuilder list = new StringBuilder();
        for (String id : ids.split(","))
        {
            String value = id.trim();
            // Requiring at least two characters stops a lone quote from counting as both the
            // opening and the closing quote.
            if (value.length() >= 2)
            {
                char first = value.charAt(0);
                char last = value.charAt(value.length() - 1);
                if ((first == '\'' && last == '\'') || (first == '"' && last == '"'))
                    value = value.substring(1, value.length() - 1).trim();
            }
            // Blank pieces, including ones like "''" that become empty once stripped, are skipped,
            // so repeated or trailing commas add no entries.
            if (value.isEmpty())
                continue;
            if (list.length() > 0)
                list.append(", ");
            // Embedded single quotes are doubled so each id stays one SQL string literal.
            list.append('\'').append(value.replace("'", "''")).append('\'');
        }
        return list.toString();
    }

    /**
     * Reports whether the state-6 query returns any row, as decided by MainDbProvider.hasRows.
     */
    static boolean hasProcessState6()
    {
        return MainDbProvider.hasRows(SQL_HAS_SESSIONS_WITH6);
    }

    /**
     * Wraps the one-row-per-session fragments of the state-4 query in a sessions container, or
     * returns "" when there are none.
     */
    static String getXmlIRSessionsToUpdateProcessStatus()
    {
        StringBuilder sessionsXml = new StringBuilder();
        try (Cursor cursor = MainDbProvider.query(SQL_SESSIONS_TO_UPDATE_STATUS_XML))
        {

            if (cursor != null && cursor.getCount() > 0)
            {
                sessionsXml.append("<").append("sessions").append(">");
                while (cursor.moveToNext())
                    sessionsXml.append(cursor.getString(0));
                sessionsXml.append("</").append("sessions").append(">");
            }

        }
        return sessionsXml.toString();
    }

    /**
     * syncStatus must be a complete boolean SQL expression, because it is inserted verbatim after
     * AND.
     */
    static String getXmlIRSessionsForState(int processState, String syncStatus)
    {
        StringBuilder sessionsXml = new StringBuilder();
        String sql = SQL_SESSIONS_WITH_STATE_XML;

        sql = sql.replace("[ProcessState]", String.valueOf(processState));
        sql = sql.replace("[SyncStatus]", syncStatus);

        try (Cursor cursor = MainDbProvider.query(sql))
        {

            // The aggregate gives a single row, so only the first is read. The isEmpty check
            // filters out the '' produced by ifnull, so no empty container is emitted.
            if (cursor != null && cursor.moveToFirst() &&
                    !TextUtils.isEmpty(cursor.getString(0)))
            {
                sessionsXml.append("<").append("sessions").append(">");
                sessionsXml.append(cursor.getString(0));
                sessionsXml.append("</").append("sessions").append(">");
            }

        }
        return sessionsXml.toString();
    }

    /**
     * Returns visible sections, followed by a needRecalculate list when there is one. Both parts
     * are empty when no sections exist.
     */
    static String getXmlVisibleSections()
    {
        StringBuilder sectionsXml = new StringBuilder();

        try (Cursor cursor = MainDbProvider.query(SQL_VISIBLE_SECTIONS))
        {

            if (cursor != null && cursor.getCount() > 0)
            {
                sectionsXml.append("<").append("sections").append(">");
                while (cursor.moveToNext())
                    sectionsXml.append(cursor.getString(0));
                sectionsXml.append("</").append("sections").append(">");
            }

        }
        // needRecalculate is queried only after some sections were found, so it never appears on
        // its own.
        if (sectionsXml.length()>  0)
        {
            try (Cursor cursor = MainDbProvider.query(SQL_NEED_RECALCULATE))
            {

                if (cursor != null && cursor.getCount() > 0)
                {
                    sectionsXml.append("<").append("needRecalculate").append(">");
                    while (cursor.moveToNext())
                        sectionsXml.append(cursor.getString(0));
                    sectionsXml.append("</").append("needRecalculate").append(">");
                }

            }
        }

        return sectionsXml.toString();
    }

    /**
     * Wraps the single concatenated string from the changed-cycles query in a sessions container.
     */
    static String getXmlIRSessionsForChangedCycle()
    {
        StringBuilder sessionsXml = new StringBuilder();

        try (Cursor cursor = MainDbProvider.query(SQL_SESSIONS_FOR_CHANGED_CYCLES))
        {

            // Here group_concat has no ifnull, so no match gives a NULL column, which getString
            // returns as null and isEmpty treats as nothing to send.
            if (cursor != null && cursor.moveToFirst() &&
                    !TextUtils.isEmpty(cursor.getString(0)))
            {
                sessionsXml.append("<").append("sessions").append(">");
                sessionsXml.append(cursor.getString(0));
                sessionsXml.append("</").append("sessions").append(">");
            }

        }
        return sessionsXml.toString();
    }
}
