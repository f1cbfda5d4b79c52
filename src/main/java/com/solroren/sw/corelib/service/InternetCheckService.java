/*
 * Foreground service that checks network state, the sync module's connection and the content web
 * service, then broadcasts three booleans under BC_INET_AVAILABILITY. The mode comes from
 * DISPLAY_COMMUNICATION_INDICATORS: -1 stops the service in onCreate, 0 means
 * refreshInetIndicators runs a check on demand and resets the indicators to inactive 60 s later,
 * and a positive value starts a self-rescheduling loop. Each check runs in a CheckSCTask whose
 * broadcast also schedules the next check. The static instance lets other code reach the running
 * service.
 */
package com.solroren.sw.corelib.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class InternetCheckService extends Service {

    /**
     * Intent extra keys and the broadcast action that carry the three indicator flags.
     */
    public static final String INET_INACTIVE = "INET_INACTIVE";
    public static final String INET_CONNECT_TO_GOOGLE = "INET_CONNECT_TO_GOOGLE";
    public static final String INET_CONNECT_TO_SERVICE_CONTENT = "INET_CONNECT_TO_SERVICE_CONTENT";
    public static final String BC_INET_AVAILABILITY = "INET_AVAILABILITY";

    public final String TAG = "INETCheckLog";
    private final Logger LOG = Logger.getLogger(InternetCheckService.class);

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this service, so a newer
     * instance is not wiped.
     */
    private static InternetCheckService instance;
    private CheckSCTask checkSCTask;
    /**
     * Start as "inactive, nothing reachable" until the first check runs.
     */
    private boolean isIndicatorInactive = true, isSyncServerAvailable = false, isServiceContentReachable = false;
    /**
     * Check period in seconds; 0 (manual) means a broadcast schedules no follow-up.
     */
    private int INTERVAL;
    /**
     * The pending scheduled job, either the next auto check or the 60 s manual reset. It is never
     * reset to null, so after the first schedule onStartCommand will not start a second loop.
     */
    private ScheduledFuture inactivateInetIndicatorsTask;
    /**
     * Single thread, so scheduled jobs run one at a time. shutdownNow in onDestroy makes later
     * schedule calls throw RejectedExecutionException, which ends the loop.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private final String ENDPOINT_OF_SERVICE_CONTENT = "/CheckContent";
    private final String EXPECTED_ANSWER_FROM_SERVER = "ContentService works successfully";

    private final long MILLISECONDS_IN_MINUTE = 60 * 1000;

    public boolean isIndicatorInactive() {
        return isIndicatorInactive;
    }

    public boolean isSyncServerAvailable() {
        return isSyncServerAvailable;
    }

    public boolean isServiceContentReachable() {
        return isServiceContentReachable;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Any RuntimeException during setup, such as a failing preference read or notification call,
     * stops the service instead of crashing it.
     */
    @Override
    public void onCreate() {
        instance = this;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(12, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running)));
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
            }
            int interval = UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get();
            if (interval >= 0) {
                //(сек) -1 Off, 0 Manual, > 0 Auto with this interval <===
                initTimeConst(interval);
            } else {
                stopSelf();
            }
        } catch (RuntimeException e) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only in auto mode, and only when no job is pending, does this start the first check
        // immediately. Repeated start commands therefore do not stack parallel loops.
        if (UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get() > 0 && inactivateInetIndicatorsTask == null) {
            scheduleTrack(0);
        }

        return START_REDELIVER_INTENT;
    }

    private void initTimeConst(int interval) {
        INTERVAL = interval;
    }

    public static InternetCheckService getIntance() {
        return instance;
    }

    /**
     * Each call uses the service's one-thread scheduler and runs CheckSCTask after the delay. The
     * task's broadcast reschedules through sendBroadcastNetAvailable, forming the auto loop. With
     * INTERVAL=30, the next check starts about 30 s after each broadcast.
     */
    public void scheduleTrack(int seconds) {
        try {
            inactivateInetIndicatorsTask = scheduler.schedule(() -> {

                checkSCTask = new CheckSCTask();
                checkSCTask.execute();

            }, seconds, TimeUnit.SECONDS);
        } catch (RejectedExecutionException e) {
            // The service has been destroyed, so the loop ends.
        }
    }


    /**
     * Broadcasts the flags to any receiver, then in auto mode schedules the next check INTERVAL
     * seconds out.
     */
    public void sendBroadcastNetAvailable(boolean isIndicatorInactive, boolean netConnectionToGoogle, boolean netConnectionToServiceContent) {

        Intent i = new Intent();
        i.setAction(BC_INET_AVAILABILITY);

        i.putExtra(INET_INACTIVE, isIndicatorInactive);
        i.putExtra(INET_CONNECT_TO_GOOGLE, netConnectionToGoogle);
        i.putExtra(INET_CONNECT_TO_SERVICE_CONTENT, netConnectionToServiceContent);
        CoreApplication.getApplication().sendBroadcast(i);

        if (INTERVAL > 0) {
            scheduleTrack(INTERVAL);
        }
    }


    @Override
    public void onDestroy() {
        // Cancels the pending job with interruption and stops the scheduler, then cancels any
        // running check so it cannot broadcast after teardown.
        if (inactivateInetIndicatorsTask != null) {
            inactivateInetIndicatorsTask.cancel(true);
        }
        scheduler.shutdownNow();
        if (instance == this) {
            instance = null;
        }
        if ((checkSCTask != null) && (!checkSCTask.isCancelled())) {
            checkSCTask.cancel(true);
        }
    }

    public boolean isNetworkConnected(Context ctx) {
        NetworkInfo activeNetwork = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /*  update INET indicators */
    public void refreshInetIndicators() {

        // Cancels whatever job is pending and runs a check now. In auto mode the check's broadcast
        // schedules the next one. In manual mode the job below blanks the indicators 60 s later,
        // and INTERVAL 0 stops any further rescheduling.
        if (inactivateInetIndicatorsTask != null) {
            inactivateInetIndicatorsTask.cancel(true);
        }

        checkSCTask = new CheckSCTask();
        checkSCTask.execute();

        if (UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get() == 0) {
            inactivateInetIndicatorsTask = scheduler.schedule(() -> {

                isIndicatorInactive = true;
                isSyncServerAvailable = false;
                isServiceContentReachable = false;

                sendBroadcastNetAvailable(isIndicatorInactive, isSyncServerAvailable, isServiceContentReachable);

            }, 60, TimeUnit.SECONDS);// 60 sec

        }
    }

    // Check availability of site
    @SuppressWarnings("finally")
    public boolean isSiteReachable(String expectedAnswer, String url) {

        // The connect and read timeouts are both 1 s. With an expected answer, just the first
        // response line must contain it. A non-200 status or any IOException gives false.
        boolean isReachable = false;
        HttpURLConnection connection = null;

        try {
            URL obj = new URL(url);

            connection = (HttpURLConnection) obj.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);

            connection.connect();

            // Closing these resources before disconnect releases the stream in every path.
            try (InputStream inputStream = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

                if (connection.getResponseCode() == 200) {
                    if (expectedAnswer != null) {
                        String line = reader.readLine();
                        isReachable = line != null && line.contains(expectedAnswer);
                    } else {
                        isReachable = true;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;
        }

        return isReachable;
    }

    /**
     * Runs off the main thread, updates the three shared flags, broadcasts them and always returns
     * true.
     */
    public class CheckSCTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... urls) {

            if (isNetworkConnected(getApplicationContext())) {
                // check access to the content service
                String urlService = Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get().trim() + ENDPOINT_OF_SERVICE_CONTENT;
                isIndicatorInactive = false;
                isSyncServerAvailable = checkSyncConnection();
                isServiceContentReachable = isSiteReachable(EXPECTED_ANSWER_FROM_SERVER, urlService);
            } else {
                // Offline marks the indicators active with both targets false, so receivers show
                // "disconnected" rather than "unknown".
                isIndicatorInactive = false;
                isSyncServerAvailable = false;
                isServiceContentReachable = false;
            }

            sendBroadcastNetAvailable(isIndicatorInactive, isSyncServerAvailable, isServiceContentReachable);
            return true;
        }

        private boolean checkSyncConnection() {
            // True only when the module produced a response and that response's IsConnected value
            // is true.
            ModuleRequest request = new ModuleRequest("SyncTask.checkConnection");
            ModuleManager.getInstance().sendRequest(request);
            return request.hasResponse() && request.getBoolean("IsConnected");
        }

    }

}
