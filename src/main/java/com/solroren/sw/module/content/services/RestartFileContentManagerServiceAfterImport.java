/*
 * Restarts the content task when a sync, content restart or explicit restart broadcast reports
 * success. register() listens for all three actions and returns the receiver, which the caller
 * must keep in order to unregister it.
 */
package com.solroren.sw.module.content.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solroren.sw.module.content.content_task.ContentTask;

public class RestartFileContentManagerServiceAfterImport extends BroadcastReceiver
{

    public static String RESTART_FILE_CONTENT_SERVICE =
            "com.solroren.sw.module.content.services.RestartFileContentManagerServiceAfterImport.action";

    public static BroadcastReceiver register(Context context)
    {
        IntentFilter restartAfterImportIF = new IntentFilter();
        restartAfterImportIF.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED");
        restartAfterImportIF.addAction("com.solroren.sw.SWE.intent.action.CONTENT_RESTART");
        restartAfterImportIF.addAction(RESTART_FILE_CONTENT_SERVICE);
        BroadcastReceiver restartAfterImportBR = new RestartFileContentManagerServiceAfterImport();
        context.registerReceiver(restartAfterImportBR, restartAfterImportIF);
        return restartAfterImportBR;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing FINISHED_STATUS extra counts as false, so nothing is started.
        Boolean status = intent.getBooleanExtra("FINISHED_STATUS", false);
        if (status)
            ContentTask.startTask(context, 0);
    }

}
