/*
 * Plugs the synchronization feature into the app's module framework. It supplies the home entry
 * that opens SyncActivity, answers a connection-check request, and listens for three sync
 * broadcasts that are subscribed and unsubscribed together with the base class's receivers. The
 * start and finish broadcasts show a long toast, and the finish broadcast also asks for the
 * database spinner to refresh. The ping broadcast consults another module through ModuleManager
 * and returns whether sync is allowed as a broadcast result.
 */
package com.solroren.sw.module.synchronization.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.broadcast.BroadcastAction;
import com.solroren.sw.corelib.broadcast.BroadcastListener;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;

import java.util.Locale;

public class SynchronizationModule extends AppModule {
    public static String MODULE_NAME = "SynchronizationModule";
    public static String MODULE_HOME = "HomeRun";
    public static String MODULE_SETTINGS_ACTIVITY = MODULE_NAME + ".Settings";

    public SynchronizationModule(boolean isSystem) {
        super(isSystem);
    }

    /**
     * Holds the last toast shown so showMessage can cancel it before showing the next one.
     */
    private Toast toast = null;

    private BroadcastListener mSyncStartedListener = new BroadcastListener() {

        @Override
        public void invoke(Intent intent) {
            showMessage(R.string.label_sync_import_started);
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED";
        }

    };

    private BroadcastListener mSyncFinishedListener = new BroadcastListener() {

        @Override
        public void invoke(Intent intent) {
            showMessage(R.string.label_sync_import_finished);
            BroadcastAction.actionUpdateDatabaseSpinner(CoreApplication.getContext());
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED";
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    private BroadcastListener mSyncPingListener = new BroadcastListener() {
        // Written by invoke and read by prepareResult, so the reported result is whatever the most
        // recent ping decided.
        private boolean mIsSyncAllowed = false;

        @Override
        public void invoke(Intent intent) {
            ModuleRequest request = new ModuleRequest("AllowedSync", true);
            ModuleManager.getInstance().sendRequest(request);
            // Reset before the response is read so that, when no module answers the request, sync
            // counts as not allowed and the warning toast is shown.
            mIsSyncAllowed = false;
            if (request.hasResponse()) {
                mIsSyncAllowed = request.getBoolean("IsAllow");
            }

            if (!mIsSyncAllowed)
                showMessage(R.string.label_sync_not_allowed);
        }

        @Override
        public void prepareResult(Bundle bundle) {
            // Adds the decision to the result bundle under SYNC_IS_ALLOWED. Of the three
            // listeners, only this one returns true from hasResult.
            bundle.putBoolean("SYNC_IS_ALLOWED", mIsSyncAllowed);
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED";
        }

        @Override
        public boolean hasResult() {
            return true;
        }
    };

    @Override
    protected String getModuleId() {
        return MODULE_NAME;
    }

    @Override
    protected void initModule() {

    }

    @Override
    public void subscrybeReceiver(BroadcastManager manager) {
        super.subscrybeReceiver(manager);
        // Each listener subscribed here is unsubscribed in unsubscrybeReceiver, so the two lists
        // must be changed together.
        manager.subscribe(mSyncPingListener);
        manager.subscribe(mSyncStartedListener);
        manager.subscribe(mSyncFinishedListener);
    }

    @Override
    public void unsubscrybeReceiver(BroadcastManager manager) {
        super.unsubscrybeReceiver(manager);
        manager.unsubscribe(mSyncPingListener);
        manager.unsubscribe(mSyncStartedListener);
        manager.unsubscribe(mSyncFinishedListener);
    }

    @Override
    protected ModuleRunnerConfig getHomeRunner() {
        final Intent homeIntent = SyncActivity.getSyncActivityIntent(CoreApplication.getContext());
        return new ModuleRunnerConfig(MODULE_HOME, homeIntent);
    }

    @Override
    protected void handleRequest(ModuleRequest request) {
        super.handleRequest(request);
        // Only this request id is answered here, by adding the current SyncTask.checkConnection
        // value under IsConnected. Other ids get only the base class handling called above.
        if ("SyncTask.checkConnection".equals(request.getRequestId())) {
            request.put("IsConnected", SyncTask.checkConnection());
        }
    }

    private void showMessage(int resId) {
        // Cancelling the previous toast keeps quick start and finish broadcasts from queueing
        // several long toasts one after another.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(CoreApplication.getContext(), resId, Toast.LENGTH_LONG);
        toast.show();
    }

    @SuppressWarnings({"deprecation", "UnusedDeclaration"})
    private void setLocale() {
        Context context = CoreApplication.getContext();
        // Switches the default locale to Russian unless the configured country is UA or the
        // language is ka or English. The resources configuration is then updated through the
        // deprecated locale field.
        if (!context.getResources().getConfiguration().locale.getCountry().equals("UA")
                && !context.getResources().getConfiguration().locale.getLanguage().equals("ka")
                && !context.getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.toString())) {
            Locale locale = new Locale("ru");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);
        }
    }
}
