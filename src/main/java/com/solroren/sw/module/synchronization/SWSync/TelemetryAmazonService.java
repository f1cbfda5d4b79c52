/*
 * Runs a background Android service that, once an hour, uploads finished telemetry log files to an
 * Amazon S3 bucket and then removes them from the device. onCreate schedules the nested timer
 * task. Each run asks TelemetryFile which files are ready and, in the default shared preferences,
 * resets a per-day upload counter once the stored day has passed. It then either starts an upload
 * batch or, once MAX_FILES files were sent that day, deletes the waiting files. Uploads go through
 * a lazily built TransferUtility, and each completion listener deletes the local file, raises the
 * daily counter and clears the transfer record, which lets the next batch start.
 */
package com.solroren.sw.module.synchronization.SWSync;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.LogUtils;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class TelemetryAmazonService extends Service {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000, used as the timer period.
     */
    public static final long NOTIFY_INTERVAL = 60 * 60 * 1000L;

    private Timer mTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a started service must call startForeground soon after starting, so
            // it is shown with notification id 7, and a summary notification with id 100 is posted
            // as well.
            startForeground(7, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_synchronization_service_is_running)));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts the timer.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        if (mTimer != null)
            mTimer.cancel();
        else
            mTimer = new Timer();
        // The first run starts at once with delay 0, then repeats every NOTIFY_INTERVAL;
        // fixed-rate scheduling catches up after late runs instead of shifting later ones.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Ends the service when the user removes the app's task.
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service that clients cannot bind to.
        return null;
    }

    /**
     * Keeps its own TransferUtility, so the record cleanup in checkUpload happens once per task
     * instance, that is once per service creation.
     */
    private static class TimeDisplayTimerTask extends TimerTask {
        /**
         * Daily cap on completed uploads; COUNT holds how many were sent since the day stored
         * under TIME, and TIME, COUNT and ORG_ID are preference keys.
         */
        public static final int MAX_FILES = 10;
        public static final String BUCKET_NAME = "YOUR_BUCKET_NAME";
        public static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
        public static final String TIME = "time";
        public static final String COUNT = "count";
        public static final String ORG_ID = "orgStructure_id";
        public static final String ENDPOINT = "telemetry_endpoint";

        private TransferUtility transferUtility;

        @Override
        public void run() {
            Context context = CoreApplication.getContext();
            if (TelemetryFile.getFilesToSend(context).length > 0) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                // A stored day earlier than today stamps today and resets the count to 0; the
                // default 0 is the epoch, so the very first run always takes this branch.
                if (new Date(settings.getLong(TIME, 0)).before(AppUpdater.getToday())) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong(TIME, AppUpdater.getToday().getTime());
                    editor.putInt(COUNT, 0);
                    editor.apply();
                }
                // apply updates the in-memory preferences at once, so this read already sees a
                // count just reset above.
                if (settings.getInt(COUNT, 0) < MAX_FILES) {
                    checkUpload(context);
                } else {
                    // With the cap reached the waiting files are dropped rather than kept for the
                    // next day, and the log reports what getFilesToSend finds after the deletion.
                    deleteFiles(context);
                    Logger.log(Event.SyncTelemetry, Activity.Info, "Today already sent " + MAX_FILES + " files and deleted " + TelemetryFile.getFilesToSend(context).length + " files");
                }
            }
        }

        /**
         * Deletes only the names getFilesToSend returns: at most three of the oldest files, never
         * the newest one.
         */
        private static void deleteFiles(Context context) {
            String[] files = TelemetryFile.getFilesToSend(context);
            File dir = TelemetryFile.getFilesDir(context);
            for (String file : files) {
                new File(dir, file).delete();
            }
        }

        private void checkUpload(Context context) {
            // On the first call the TransferUtility is built, and every upload record it already
            // holds from earlier runs is deleted so those records do not hold off the check below.
            if (transferUtility == null) {
                setTransferUtility(context);
                for (TransferObserver transferObserver : transferUtility.getTransfersWithType(TransferType.UPLOAD)) {
                    transferUtility.deleteTransferRecord(transferObserver.getId());
                }
            }
            // Records are removed only when a transfer completes, so a new batch starts only while
            // no upload is pending or failed.
            if (transferUtility.getTransfersWithType(TransferType.UPLOAD).isEmpty()) {
                startUpload(context);
            }
        }

        private void startUpload(Context context) {
            try {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Asks for as many files as remain under the daily cap, which getFilesToSend
                // further limits to three; for example a count of 9 gives 10 − 9 = 1, so only the
                // oldest file is sent.
                String[] files = TelemetryFile.getFilesToSend(context, MAX_FILES - sp.getInt(COUNT, 8));
                File dir = TelemetryFile.getFilesDir(context);

                String orgStructureId = "";
                // The organisation id is read from the main database only when it is open, with
                // its curly braces stripped.
                if (MainDbProvider.isOpened()) {
                    orgStructureId = DbMobileModuleUser.getOrgstructureId();
                    orgStructureId = orgStructureId.replace("{", "").replace("}", "");
                }

                // Without a database id the last saved id is reused, or else a random UUID for
                // this batch only; a database id is saved for later runs.
                if (TextUtils.isEmpty(orgStructureId)) {
                    orgStructureId = sp.getString(ORG_ID, "").isEmpty() ? UUID.randomUUID().toString() : sp.getString(ORG_ID, "");
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(ORG_ID, orgStructureId);
                    editor.apply();
                }
                for (String file : files) {
                    File tmpFile = new File(dir, file);
                    LogUtils.addClosingDataTagIfNeeded(tmpFile);
                    // A file without database data ends the whole batch, leaving it and all later
                    // files for the next run.
                    if (!LogUtils.isDbDataPresent(tmpFile)) {
                        return;
                    }
                    // Files of 550 bytes or less are deleted instead of uploaded.
                    if (tmpFile.length() > 550) {
                        uploadFIle(tmpFile, orgStructureId);
                    } else {
                        Logger.log(Event.SyncTelemetry, Activity.Info, "file: " + tmpFile.getName() + " deleted. Size smaller than 450 bytes");
                        tmpFile.delete();
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and the batch stops; the next hourly run starts over.
                Logger.log(Event.SyncTelemetry, Activity.Crash, e);
            }
        }

        private void uploadFIle(final File f, String orgStructureId) {
            // The object key joins the organisation id and the file name with a space, so all
            // files of one organisation share a prefix.
            TransferObserver transferObserver = transferUtility.upload(
                    BUCKET_NAME,
                    orgStructureId + " " + f.getName(),
                    f
            );
            transferObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                    Logger.log(Event.SyncTelemetry, Activity.Info, "file: " + f.getName() + " state: " + state);
                    // Only completion deletes the local file, raises the daily count read back
                    // from preferences and removes the transfer record; other states are just
                    // logged.
                    if (state.equals(TransferState.COMPLETED)) {
                        f.delete();
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getContext());
                        int currectCount = settings.getInt(COUNT, 0);
                        settings.edit().putInt(COUNT, currectCount + 1).apply();
                        transferUtility.deleteTransferRecord(id);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    // Errors are only logged, so the local file and its transfer record stay in
                    // place.
                    Logger.log(Event.SyncTelemetry, Activity.Crash, ex);
                }

            });
        }

        private void setTransferUtility(Context context) {
            // Credentials come from the Cognito identity pool in the EU Central 1 region and are
            // cached by the provider between calls.
            // The ENDPOINT setting (an http:// address on this machine) points both services at a
            // storage stand-in instead.
            String endpoint = PreferenceManager.getDefaultSharedPreferences(context).getString(ENDPOINT, "");
            CognitoCachingCredentialsProvider credentialsProvider;
            if (endpoint.isEmpty()) {
                credentialsProvider = new CognitoCachingCredentialsProvider(
                        context,
                        IDENTITY_POOL_ID,
                        Regions.EU_CENTRAL_1
                );
            } else {
                AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
                identityClient.setEndpoint(endpoint);
                credentialsProvider = new CognitoCachingCredentialsProvider(context, null, IDENTITY_POOL_ID, null, null, identityClient, null);
            }

            AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
            if (!endpoint.isEmpty()) {
                s3Client.setEndpoint(endpoint);
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
            transferUtility = new TransferUtility(s3Client, context);
        }

    }
}
