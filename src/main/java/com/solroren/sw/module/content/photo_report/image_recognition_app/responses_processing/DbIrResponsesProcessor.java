/*
 * Moves image-recognition results for one questionnaire response from the work table
 * tmpIRResponsesD into the response tables through MainDbProvider. Each SQL template carries
 * bracketed placeholders such as [Response_Id] or [ResponsesTable], which String.replace fills
 * before the statement runs. As IrResponsesProcessor calls them, the steps run in this order: find
 * the sessions, delete earlier read-only answers, copy the results into the main tables and then
 * into the _E and tmp tables when they apply, then mark the sessions and the response for sync.
 * Page ids that gain read-only answers are kept in shared preferences and sent out in a broadcast.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

import java.util.List;

public class DbIrResponsesProcessor {

    /**
     * group_concat joins the distinct Section_Id values of every read-only item into one
     * comma-separated string; the query has no response filter, and with no matching rows SQLite
     * returns NULL, which the caller screens with TextUtils.isEmpty.
     */
    private static final String SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS =
            "SELECT group_concat(DISTINCT Section_Id) FROM tblDocumentItems WHERE IsReadOnly";

    /**
     * Yields a row only when the response's visit has an outlet card with Edit = 1 and the
     * response has no rows yet in either tmp response table; copyResponsesToTmp uses it to decide
     * whether the _E tables get the results.
     */
    private static final String SQL_HAS_RESPONSES_IN_E =
            "SELECT qr.Response_Id " +
                "FROM tmpQuestionnaireResponse qr " +
                "INNER JOIN tblOutletCardH och " +
                    "ON och.OLCard_Id = qr.Visit_Id " +
                        "AND och.Edit = 1 " +
                "LEFT JOIN tmpResponsesSingleD rsd " +
                    "ON rsd.Response_Id = qr.Response_Id " +
                "LEFT JOIN tmpResponsesTableD rtd " +
                    "ON rtd.Response_Id = qr.Response_Id " +
                "WHERE rsd.Response_Id IS NULL " +
                    "AND rtd.Response_Id IS NULL " +
                    "AND qr.Response_Id  = '[Response_Id]'";

    /**
     * Ordering by ScriptId then PartId fixes the order in which script parts run, and UseTemp
     * picks the target table in convertScript.
     */
    private static final String SQL_GET_SCRIPT_MODELS_LIST =
            "SELECT ScriptId, PartId, Script, UseTemp " +
                    "FROM tblIrScripts " +
                    "WHERE Status = 2 " +
                    "ORDER BY ScriptId, PartId";

    /**
     * Removes one response's rows that belong to read-only items; rows are matched on a single
     * string made by concatenating Response_Id, Item_Id and StepNumber, and [ResponsesTable] names
     * both the target and the subquery source.
     */
    private static final String SQL_DELETE_RESPONSES_SINGLE_D =
            "DELETE FROM [ResponsesTable] WHERE Response_Id || Item_Id || StepNumber IN (" +
                "SELECT DISTINCT rsd.Response_Id || rsd.Item_Id || rsd.StepNumber " +
                "FROM [ResponsesTable] rsd " +
                "INNER JOIN tblDocumentItems di " +
                    "ON di.Item_Id = rsd.Item_Id " +
                        "AND di.IsReadOnly " +
                "WHERE rsd.Response_Id  = '[Response_Id]')";

    /**
     * Works like the single-type delete, but the table-type key also includes Reference_Id.
     */
    private static final String SQL_DELETE_RESPONSES_TABLE_D =
            "DELETE FROM [ResponsesTable] WHERE Response_Id || Item_Id || Reference_Id || StepNumber IN (" +
                "SELECT DISTINCT rtd.Response_Id || rtd.Item_Id || rtd.Reference_Id || rtd.StepNumber " +
                "FROM [ResponsesTable] rtd " +
                "INNER JOIN tblDocumentItems di " +
                    "ON di.Item_Id = rtd.Item_Id " +
                        "AND di.IsReadOnly " +
                "WHERE rtd.Response_Id  = '[Response_Id]')";

    /**
     * Copies the rows flagged IsSingleD; with REPLACE INTO, a row that clashes with an existing
     * unique key overwrites it instead of failing.
     */
    private static final String SQL_RESPONSES_SINGLE_D_RESULTS =
            "REPLACE INTO [ResponsesTable] (" +
                    "Response_ID, " +
                    "Item_ID, " +
                    "StepNumber, " +
                    "ResponseValue, " +
                    "ExternalCode, " +
                    "ResponseValueId" +
                ") " +
                    "SELECT " +
                        "irr.Response_ID, " +
                        "irr.Item_ID, " +
                        "irr.StepNumber, " +
                        "irr.ResponseValue, " +
                        "irr.ExternalCode, " +
                        "irr.ResponseValueId " +
                    "FROM tmpIRResponsesD irr " +
                    "WHERE irr.IsSingleD ";

    /**
     * Counterpart for rows where IsSingleD is false, which also carry Reference_Id.
     */
    private static final String SQL_RESPONSES_TABLE_D_RESULTS =
            "REPLACE INTO [ResponsesTable] (" +
                    "Response_ID, " +
                    "Item_ID, " +
                    "Reference_Id, " +
                    "StepNumber, " +
                    "ResponseValue, " +
                    "ExternalCode, " +
                    "ResponseValueId" +
                ") " +
                    "SELECT " +
                        "irr.Response_ID, " +
                        "irr.Item_ID, " +
                        "irr.Reference_Id, " +
                        "irr.StepNumber, " +
                        "irr.ResponseValue, " +
                        "irr.ExternalCode, " +
                        "irr.ResponseValueId " +
                "FROM tmpIRResponsesD irr " +
                "WHERE NOT irr.IsSingleD ";

    /**
     * Only sessions whose ProcessState is in [stateCondition] get the new state and have
     * MobileRecognitionCompleted and SyncStatus set to 1; other sessions keep their values. Every
     * CASE reads the row's old ProcessState, because SQL evaluates all SET expressions before
     * writing, so the later two columns still see the state from before the update.
     */
    private static final String SQL_UPDATE_PROCESS_STATE_WITH_CONDITION_FOR_COMPLITED =
            "UPDATE tblImgRecognitionSessions " +
                "SET " +
                "ProcessState = ( " +
                    "CASE WHEN ProcessState IN ([stateCondition]) THEN [newState] ELSE ProcessState END ), " +
                "MobileRecognitionCompleted = ( " +
                    "CASE WHEN ProcessState IN ([stateCondition]) THEN 1 ELSE MobileRecognitionCompleted END ), " +
                "SyncStatus = ( " +
                    "CASE WHEN ProcessState IN ([stateCondition]) THEN 1 ELSE SyncStatus END ) " +
                "WHERE SessionId IN ([sessionIds])";

    private static final String SQL_UPDATE_QUESTIONNAIRE_RESPONCE_SYNC_STATUS =
            "UPDATE tblQuestionnaireResponse SET SyncStatus=1 WHERE Response_Id = '[responseId]'";

    /**
     * '''' is an escaped single quote, so sessions s1 and s2 come out as 's1','s2', ready for an
     * IN clause. The first branch finds sessions through the _E content tables, and the second
     * through tblContentByEntity with EntityTypeId 31; UNION ALL may repeat an id, which does not
     * change how IN matches.
     */
    private static final String GET_SESSIONS_TO_CALCULATE_RESPONSES =
            "SELECT group_concat('''' || SessionId || '''') " +
                "FROM (" +
                    "SELECT SessionId " +
                    "FROM tblImgRecognitionSessions ics " +
                    "INNER JOIN tblContentByEntity_E cbe " +
                        "ON ics.SessionId = cbe.ContentID " +
                            "[contentStatusCondition] " +
                    "INNER JOIN tblContentFiles_E cf " +
                        "ON cf.ContentID = cbe.ContentID " +
                            "[contentFilesStatusCondition] " +
                    "WHERE Response_Id = '[responseId]' " +
                        "AND ProcessState >= 31 " +
                    "UNION ALL " +
                    "SELECT SessionId " +
                    "FROM tblImgRecognitionSessions ics " +
                    "INNER JOIN tblContentByEntity cbe " +
                        "ON ics.SessionId = cbe.ContentID " +
                            "AND cbe.EntityTypeId = 31 " +
                            "[contentStatusCondition] " +
                    "WHERE Response_Id = '[responseId]' " +
                        "AND (ProcessState >= 31 OR ProcessState = 9)" +
                ")";

    /**
     * Shared-preferences key under which page ids gather over successive passes.
     */
    private static final String SQL_UPDATE_QUEST_PAGES_WITH_UPDATED_RESPONSES_KEY = "QUEST_PAGES_WITH_UPDATED_RESPONSES";

    /**
     * Run at the start of each pass so the scripts fill empty work tables.
     */
    public static final String[] CLEAN_IR_TMP_DATA = {
            "DELETE FROM tmpIRWorkData",
            "DELETE FROM tmpIRResponsesD"
    };

    /**
     * Adds no content-status condition and keeps only content files with Status = 2; an empty
     * result makes processIrResults skip the pass.
     */
    public static String getSessionsToCalculateResponses(final String responseId) {
        return MainDbProvider.queryForString(
                GET_SESSIONS_TO_CALCULATE_RESPONSES
                        .replace("[responseId]", responseId)
                        .replace("[contentStatusCondition]", " ")
                        .replace("[contentFilesStatusCondition]", "AND cf.Status = 2 "));
    }

    /**
     * Six deletes run as one block and clear this response's read-only item answers from the main,
     * _E and tmp tables before fresh results are copied in; answers to items that are not
     * read-only are left alone.
     */
    public static void cleanPreviousReadOnlyItems(final String responseId) {
        MainDbProvider.execBlock(new String[]{
                SQL_DELETE_RESPONSES_SINGLE_D
                        .replace("[Response_Id]", responseId)
                        .replace("[ResponsesTable]", "tblResponsesSingleD"),

                SQL_DELETE_RESPONSES_SINGLE_D
                        .replace("[Response_Id]", responseId)
                        .replace("[ResponsesTable]", "tblResponsesSingleD_E"),

                SQL_DELETE_RESPONSES_SINGLE_D
                        .replace("[Response_Id]", responseId)
                        .replace("[ResponsesTable]", "tmpResponsesSingleD"),

                SQL_DELETE_RESPONSES_TABLE_D
                        .replace("[Response_Id]", responseId)
                        .replace("[ResponsesTable]", "tblResponsesTableD"),

                SQL_DELETE_RESPONSES_TABLE_D
                        .replace("[Response_Id]", responseId)
                        .replace("[ResponsesTable]", "tblResponsesTableD_E"),

                SQL_DELETE_RESPONSES_TABLE_D
                        .replace("[Response_Id]", responseId)
                        .replace("[ResponsesTable]", "tmpResponsesTableD")
        });
    }

    /**
     * Unlike the _E and tmp copies, the copy into the main tables has no condition.
     */
    public static void copyResponses() {
        MainDbProvider.execBlock(new String[]{
                SQL_RESPONSES_SINGLE_D_RESULTS
                        .replace("[ResponsesTable]", "tblResponsesSingleD"),

                SQL_RESPONSES_TABLE_D_RESULTS
                        .replace("[ResponsesTable]", "tblResponsesTableD")
        });
    }

    /**
     * Any exception is caught and logged here, so processIrResults goes on to the remaining steps.
     */
    public static void copyResponsesToTmp(final String responseId,
                                          final String irSessionIds) {
        try {
            // This check must come before the tmp copy below, because the query requires the tmp
            // tables to hold no rows for this response; copying first would always skip the _E
            // tables.
            if (MainDbProvider.hasRows(SQL_HAS_RESPONSES_IN_E
                    .replace("[Response_Id]", responseId))) {

                MainDbProvider.execSQL(
                        SQL_RESPONSES_SINGLE_D_RESULTS
                        .replace("[ResponsesTable]", "tblResponsesSingleD_E"));

                MainDbProvider.execSQL(
                        SQL_RESPONSES_TABLE_D_RESULTS
                        .replace("[ResponsesTable]", "tblResponsesTableD_E"));
            }

            // Only the response stored in S_CURRENT_RESPONSE_ID gets its tmp tables refreshed.
            if (currentQuestionnaireIsOpen(responseId)) {

                MainDbProvider.execSQL(
                        SQL_RESPONSES_SINGLE_D_RESULTS
                        .replace("[ResponsesTable]", "tmpResponsesSingleD"));

                MainDbProvider.execSQL(
                        SQL_RESPONSES_TABLE_D_RESULTS
                        .replace("[ResponsesTable]", "tmpResponsesTableD"));
            }

            Log.d(IrResponsesProcessor.TAG, "SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS "
                    + SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS);

            String qPagesToUpdate = MainDbProvider.queryForString(SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS);

            if (!TextUtils.isEmpty(qPagesToUpdate)) {
                Log.d(IrResponsesProcessor.TAG, "qPagesToUpdate " + qPagesToUpdate);
                updateQuestionnaireViews(qPagesToUpdate);
            }
        } catch (Exception e) {
            Log.e(IrResponsesProcessor.TAG, e.getMessage(), e);
        }
    }

    public static List<ScriptModel> getScriptModelList() {
        return MainDbProvider.queryForList(ScriptModel::new, SQL_GET_SCRIPT_MODELS_LIST);
    }

    private static boolean currentQuestionnaireIsOpen(final String responseId) {
        // True only when the stored current response id equals this id exactly.
        return Preferences.getObj().S_CURRENT_RESPONSE_ID.get().equals(responseId);
    }

    /**
     * Adds the new pages to the stored list and broadcasts UPDATE_IR_RESPONSES with only this
     * pass's pages. For example, a stored "3,4" plus "5" becomes "3,4,5"; repeated ids are not
     * removed.
     */
    private static void updateQuestionnaireViews(final String qPagesToUpdate) {
        Intent intent = new Intent("UPDATE_IR_RESPONSES");
        intent.putExtra("PAGES_TO_UPDATE", qPagesToUpdate);

        String qPagesToUpdateSh = SharedPrefsHlpr.getString(SQL_UPDATE_QUEST_PAGES_WITH_UPDATED_RESPONSES_KEY, "");
        if (!TextUtils.isEmpty(qPagesToUpdateSh)) {
            qPagesToUpdateSh += "," + qPagesToUpdate;
        } else {
            qPagesToUpdateSh = qPagesToUpdate;
        }
        SharedPrefsHlpr.putString(SQL_UPDATE_QUEST_PAGES_WITH_UPDATED_RESPONSES_KEY, qPagesToUpdateSh);

        Context context = CoreApplication.getContext();
        context.sendBroadcast(intent);
    }


    //--------------------- processState ----------------

    public static void saveProcessStateWithConditionCompl(final String irSessions,
                                                          final int newState,
                                                          final int compareState) {

        Log.d(IrResponsesProcessor.TAG, "for sessions " + irSessions +
                " if stateCondition = " + compareState + " changed ProcessState to " + newState);
        // compareState goes into the IN list as a single value, and irSessions must already be a
        // quoted, comma-separated list like the one from getSessionsToCalculateResponses.
        MainDbProvider.execSQL(
                SQL_UPDATE_PROCESS_STATE_WITH_CONDITION_FOR_COMPLITED
                        .replace("[stateCondition]", String.valueOf(compareState))
                        .replace("[newState]", String.valueOf(newState))
                        .replace("[sessionIds]", irSessions)
        );
    }


    /**
     * Sets SyncStatus to 1 on the questionnaire response row for this id.
     */
    public static void updateQuestionnaireResponceSyncStatus(String responseId) {
        MainDbProvider.execSQL(
                SQL_UPDATE_QUESTIONNAIRE_RESPONCE_SYNC_STATUS
                        .replace("[responseId]", responseId)
        );
    }
}
