/*
 * Declares action strings and extra keys, plus helpers that each build a fresh Intent for one
 * action and send it as a normal broadcast through the given Context. The sync helpers can carry
 * over the extras of a caller's Intent, and the finish and restart helpers add a boolean status
 * extra.
 */
package com.solroren.sw.corelib.broadcast;

import android.content.Context;
import android.content.Intent;

public class BroadcastAction {
    public static final String ACTION_UPDATE_DATABASE_SPINNER = "com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER";
    public static final String ACTION_SYNC_PING_STARTED = "com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED";
    public static final String ACTION_SYNC_PING_FINISHED = "com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED";
    public static final String ACTION_SYNC_PING_IS_ALLOWED = "com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED";
    public static final String ACTION_SYNC_IN_PROGRESS = "com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS";
    public static final String ACTION_CONTENT_RESTART = "com.solroren.sw.SWE.intent.action.CONTENT_RESTART";
    /**
     * These are extra keys; of them, only FINISHED_STATUS is written by the helpers below.
     */
    public static final String FLAG_SYNC_IS_ALLOWED = "SYNC_IS_ALLOWED";
    public static final String FLAG_SYNC_IN_PROGRESS = "SYNC_IN_PROGRESS";
    public static final String FLAG_SYNC_FINISHED_STATUS = "FINISHED_STATUS";

    public static final String FLAG_SYNC_MMODE = "FLAG_SYNC_MMODE";

    public static void actionUpdateDatabaseSpinner(Context context){
        Intent intent = new Intent(ACTION_UPDATE_DATABASE_SPINNER);
        context.sendBroadcast(intent);
    }

    public static void actionSyncStated(Context context, Intent intent){
        Intent intentSend = new Intent(ACTION_SYNC_PING_STARTED);
        // Only the extras of the given intent are copied; its action and other fields are not, and
        // a null intent sends the bare action.
        if (intent != null) {
            intentSend.putExtras(intent);
        }
        context.sendBroadcast(intentSend);
    }

    public static void actionSyncFinished(Context context, boolean finishStatus, Intent intent){
        Intent intentSend = new Intent(ACTION_SYNC_PING_FINISHED);
        // The status is put before the extras are copied, so a FINISHED_STATUS extra in the given
        // intent replaces it: finishStatus true with an intent holding false sends false.
        intentSend.putExtra(FLAG_SYNC_FINISHED_STATUS, finishStatus);
        if (intent != null){
            intentSend.putExtras(intent);
        }
        context.sendBroadcast(intentSend);
    }

    public static void actionContentRestart(Context context) {
        Intent intent = new Intent(ACTION_CONTENT_RESTART);
        // Uses the same key as the finish broadcast, always with the value true.
        intent.putExtra(FLAG_SYNC_FINISHED_STATUS, true);
        context.sendBroadcast(intent);
    }
}
