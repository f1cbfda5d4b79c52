/*
 * Stops the content task for the active database whenever a sync-ping-started broadcast arrives.
 */
package com.solroren.sw.module.content.content_task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solroren.dbProviders.MainDbProvider;

public class ClearSyncTasksAfterImport extends BroadcastReceiver {

    /**
     * The receiver is registered on the given context and returned, so passing it to that
     * context's unregisterReceiver detaches it.
     */
    public static BroadcastReceiver register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED");
        ClearSyncTasksAfterImport receiver = new ClearSyncTasksAfterImport();
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ContentTask.stopTask(context, MainDbProvider.getActiveDbName());
    }
}
