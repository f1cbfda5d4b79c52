package com.solroren.sw.module.content.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

/**
 * Receives the notices that a downloaded content file or file-manager item became available, for a
 * screen held only weakly: once the screen is gone, onReceive gets null for it.
 */
public abstract class FileContentBroadCastReceiver<T> extends BroadcastReceiver {

    public static final String ACTION_BROADCAST_CHANGE_CONTENT_FILE =
            "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE";
    public static final String ACTION_BROADCAST_CHANGE_FILE_MANAGER_ITEM =
            "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_FILE_MANAGER_ITEM";

    private final WeakReference<T> mHost;

    public FileContentBroadCastReceiver(T host) {
        mHost = new WeakReference<>(host);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceive(context, intent, mHost.get());
    }

    protected abstract void onReceive(Context context, Intent intent, T host);

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BROADCAST_CHANGE_CONTENT_FILE);
        filter.addAction(ACTION_BROADCAST_CHANGE_FILE_MANAGER_ITEM);
        return filter;
    }
}
