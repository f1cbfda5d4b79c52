/*
 * Processes image-recognition results for a questionnaire response off the calling thread, on one
 * scheduled worker thread. Calls are debounced per response id through PENDING. The pass then runs
 * the DbIrResponsesProcessor steps inside one database transaction and posts a toast to the main
 * thread. The result rows themselves come from SQL script parts in tblIrScripts, each wrapped into
 * a REPLACE INTO a work table.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing;

import android.content.Context;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class IrResponsesProcessor {

    public final static String TAG = "IrResponsesProcessor";
    private static final long SCHEDULE_DELAY = 200;

    /**
     * Created on first use by getThreadPool; with one thread, passes for different responses run
     * one after another.
     */
    private static ScheduledThreadPoolExecutor THREAD_POOL;

    /**
     * Maps a response id to its latest scheduled task; a new schedule replaces the entry, and
     * entries stay after their tasks finish.
     */
    private static final Map<String, ScheduledFuture<?>> PENDING = new ConcurrentHashMap<>();

    private static ScheduledThreadPoolExecutor getThreadPool() {
        if (THREAD_POOL == null) {
            THREAD_POOL = (ScheduledThreadPoolExecutor)
                    Executors.newScheduledThreadPool(1);
        }
        return THREAD_POOL;
    }

    /**
     * Debounce: a task still waiting for the same response is dropped. A new task
     * is then scheduled 200 ms out, so a burst of calls yields one pass. A pass already running is
     * not interrupted.
     */
    public static void processIrResultsInQueue(final String responseId) {
        ScheduledThreadPoolExecutor threadPool = getThreadPool();

        BlockingQueue<Runnable> queue = threadPool.getQueue();
        // The string is resolved on the calling thread and captured by the scheduled task.
        final String toastMessage = CoreApplication.getContext()
                .getString(R.string.label_received_ir_responses);

        Log.d(IrResponsesProcessor.TAG, "queue " + (queue != null ? queue.size() : "empty"));
        ScheduledFuture<?> pending = PENDING.get(responseId);
        if (pending != null) {
            pending.cancel(false);
        }

        PENDING.put(responseId, threadPool.schedule(() -> processIrResults(responseId, toastMessage),
                SCHEDULE_DELAY, TimeUnit.MILLISECONDS));

    }


    /**
     * When no session qualifies, nothing runs apart from logging. Otherwise the steps run in a
     * fixed order: clear the work tables, let the scripts fill tmpIRResponsesD, delete old
     * read-only answers, copy into the main tables, then into the _E and tmp tables, then update
     * session states and sync status.
     */
    public static void processIrResults(final String responseId, String toastMessageText) {
        long startTime = System.currentTimeMillis();

        final String irSessions = DbIrResponsesProcessor.getSessionsToCalculateResponses(responseId);
        Log.d(IrResponsesProcessor.TAG, "processIrResults start, responseId = " + responseId
                + ", irSessions = " + irSessions);

        if (StringUtils.isNotEmpty(irSessions)) {

            try {
                MainDbProvider.beginTransaction();

                MainDbProvider.execBlock(DbIrResponsesProcessor.CLEAN_IR_TMP_DATA);

                execScripts(responseId, irSessions);

                DbIrResponsesProcessor.cleanPreviousReadOnlyItems(responseId);

                DbIrResponsesProcessor.copyResponses();

                DbIrResponsesProcessor.copyResponsesToTmp(responseId, irSessions);

                // Only sessions currently in the deduplicated state move to the
                // calculate-responses-end state.
                DbIrResponsesProcessor.saveProcessStateWithConditionCompl(irSessions, DbPhotoReportContentHelper.SESSION_STATE_IR_APP_CALCULATE_RESPONSES_END, DbPhotoReportContentHelper.SESSION_STATE_IR_APP_DEDUPLICATED);

                DbIrResponsesProcessor.updateQuestionnaireResponceSyncStatus(responseId);

                // A Toast must be shown from the main looper, so it is posted there and not shown
                // on the worker thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Context context = CoreApplication.getContext();
                    Toast.makeText(context, toastMessageText, Toast.LENGTH_LONG).show();
                });

                // Reached only after every step succeeds. An SQLException skips this call, and
                // endTransaction then runs without the success mark, which in Android's
                // transaction pattern rolls back the whole pass.
                MainDbProvider.setTransactionSuccessful();

            } catch (SQLException e) {
                Log.e(IrResponsesProcessor.TAG, e.getMessage(), e);
            } finally {
                MainDbProvider.endTransaction();
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        Log.d(IrResponsesProcessor.TAG, "processIrResults and, duration = " + duration);
    }

    /**
     * Each script part runs as a separate statement in ScriptId then PartId order; a failing part
     * throws back into processIrResults, which ends the transaction.
     */
    private static void execScripts(String responseId, String irSessions) {
        List<ScriptModel> scriptModelList = DbIrResponsesProcessor.getScriptModelList();

        for (ScriptModel model : scriptModelList) {
            String script = convertScript(responseId, irSessions,
                    model.getScript(), model.useTemp());

            Log.d(IrResponsesProcessor.TAG, "ScriptId = " + model.getScriptId()
                    + ", PartId = " + model.getPartId()
                    + ", script = " + script);

            MainDbProvider.execSQL(script);
        }
    }

    /**
     * With useTemp false, session ids 's1','s2' and response r1, the text "SELECT … WHERE
     * SessionId IN ([SessionIds]) AND Response_Id = [Response_Id]" becomes "REPLACE INTO
     * tmpIRResponsesD SELECT … WHERE SessionId IN ('s1','s2') AND Response_Id = 'r1'". Stored
     * scripts therefore have to be valid text to follow a table name.
     */
    private static String convertScript(String responseId, String irSessions,
                                        String script, boolean useTemp) {
        return "REPLACE INTO " + (useTemp ? "tmpIRWorkData " : "tmpIRResponsesD ")
                + script.replace("[SessionIds]", irSessions)
                .replace("[Response_Id]", "'" + responseId + "'");
    }
}
