/*
 * Connects this app to the separate IR Mobile app, which performs quality checks, recognition and
 * deduplication of shelf images. Requests are intents built by the static helpers with the
 * *_BROADCAST actions; mRequestForIrReceiver catches those, swaps in the IR Mobile action and
 * starts that service explicitly. IR Mobile answers with RESULT_* broadcasts that
 * mResultFromIrReceiver routes to handlers, which save results through DbIrApp, update statuses
 * and start the next step. A quality result leads to recognition, and a recognition result queues
 * its session for deduplication. Both receivers exist only while this service runs, from
 * onStartCommand to onDestroy.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedImage;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;
import com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing.IrResponsesProcessor;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ImageRecognitionAppService extends Service {

    private static final String TAG = ImageRecognitionAppService.class.getSimpleName();
    /**
     * Catches this app's own request broadcasts and forwards them to IR Mobile.
     */
    private final BroadcastReceiver mRequestForIrReceiver = (new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendRequestToIrApp(context, intent);
        }
    });
    /**
     * Catches the broadcasts IR Mobile sends back and routes them by action.
     */
    private final BroadcastReceiver mResultFromIrReceiver = (new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processIrResult(context, intent);
        }
    });
    //actions Intent
    static final String ACTION_START = "com.solroren.sw.irmobile.ImageRecognitionService.Start";
    static final String ACTION_CHECK_QUALITY = "com.solroren.sw.irmobile.ImageRecognitionService.CheckQuality";
    static final String ACTION_DEDUPLICATE_RESULTS = "com.solroren.sw.irmobile.ImageRecognitionService.DeduplicateResults";
    static final String ACTION_RECOGNIZE_IMAGE = "com.solroren.sw.irmobile.ImageRecognitionService.RecognizeImage";
    //results Intent
    static final String RESULT_CHECK_QUALITY = "com.solroren.sw.irmobile.ImageRecognitionService.ResultCheckQuality";
    static final String RESULT_DEDUPLICATE_RESULTS = "com.solroren.sw.irmobile.ImageRecognitionService.ResultDeduplicateResults";
    static final String RESULT_RECOGNIZE_IMAGE = "com.solroren.sw.irmobile.ImageRecognitionService.ResultRecognizeImage";
    static final String RESULT_ADD_LOG = "com.solroren.sw.irmobile.ImageRecognitionService.AddLog";
    //request iR Service broadcast names
    private static final String CHECK_QUALITY_BROADCAST = "CHECK_QUALITY_BROADCAST";
    private static final String RECOGNIZE_IMAGE_BROADCAST = "RECOGNIZE_IMAGE_BROADCAST";
    private static final String DEDUPLICATE_RESULTS_BROADCAST = "DEDUPLICATE_RESULTS_BROADCAST";
    //Params in requests intents
    static final String EXTRA_FILE_LOCATION = "EXTRA_FILE_LOCATION";
    //QUALITY thresholds
    static final String EXTRA_SHARPNESS_THRESHOLD = "EXTRA_SHARPNESS_THRESHOLD";
    static final String EXTRA_PERSPECTIVE_ANGLES_THRESHOLD = "EXTRA_PERSPECTIVE_ANGLES_THRESHOLD";
    //FileModel in json format
    static final String EXTRA_FILE_MODEL = "EXTRA_FILE_MODEL";
    /**
     * Extra holding the FileProvider URI string of the deduplication input file.
     */
    public static final String URI = "URI";
    //limits for deduplication
    static final String EXTRA_OVERLAPPING_LEFT = "EXTRA_OVERLAPPING_LEFT";
    static final String EXTRA_OVERLAPPING_RIGHT = "EXTRA_OVERLAPPING_RIGHT";
    static final String EXTRA_OVERLAPPING_TOP = "EXTRA_OVERLAPPING_TOP";
    static final String EXTRA_OVERLAPPING_BOTTOM = "EXTRA_OVERLAPPING_BOTTOM";
    static final String EXTRA_CONTENT_WEB_SERVICE_URL = "EXTRA_CONTENT_WEB_SERVICE_URL";
    static final String EXTRA_LIST_FILE_MODELS = "EXTRA_LIST_FILE_MODELS";
    static final String EXTRA_NEED_DOWNLOAD_MODELS = "EXTRA_NEED_DOWNLOAD_MODELS";
    static final String RESULT_LOG_TYPE = "RESULT_LOG_TYPE";
    static final String LOG_MODEL_LOAD = "LOG_MODEL_LOAD";
    static final String LOG_ANOTHER = "LOG_ANOTHER";
    static final String LOG_EXTRA_DURATION = "LOG_EXTRA_DURATION";

    public static final String MODELS_DIR = "models";
    /**
     * Absolute path of the models folder under the app's external files directory, set by
     * initFolder. It is static so the static deduplicate helper can use it, even before onCreate
     * has run.
     */
    private static String fileRootPath;

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initFolder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand begin");
        // From Android O, a service launched with startForegroundService must call startForeground
        // soon afterwards, so the notification is posted before any other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(11, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_ai_shelf_r_service_is_running)));
            final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        registerReceivers();
        initData();
        Log.d(TAG, "onStartCommand end ");
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again and registers the receivers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy ");
        // Both receivers are registered in onStartCommand, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this relies on
        // onStartCommand having run.
        unregisterReceiver(mRequestForIrReceiver);
        unregisterReceiver(mResultFromIrReceiver);
        super.onDestroy();
    }

    /**
     * Builds a quality-check request for one image, adding the sharpness and perspective-angle
     * thresholds from user preferences alongside the JSON model.
     */
    public static Intent getCheckQualityIntent(final RecognizedImage recognizedImage) {
        Logger.log(Event.CheckQuality, Activity.Start, "image = " + recognizedImage);
        Intent intent = getIrAppIntent(recognizedImage, CHECK_QUALITY_BROADCAST);
        final UserPrefs userPrefs = UserPrefs.getObj();
        intent.putExtra(ImageRecognitionAppService.EXTRA_SHARPNESS_THRESHOLD, userPrefs.SHARPNESS_THRESHOLD.get());
        intent.putExtra(ImageRecognitionAppService.EXTRA_PERSPECTIVE_ANGLES_THRESHOLD,
                userPrefs.PERSPECTIVE_ANGLES_THRESHOLD.get());
        return intent;
    }

    /**
     * @param recognizedImage image model passed to iR as json
     * @param typeRequest     - one of the next types are accepted:
     *                        ImageRecognitionAppService.CHECK_QUALITY_BROADCAST
     *                        ImageRecognitionAppService.RECOGNIZE_IMAGE_BROADCAST
     * @return intent to start next iR processing methods
     */
    public static Intent getIrAppIntent(final RecognizedImage recognizedImage, String typeRequest) {
        // The broadcast action is the request type, which sendRequestToIrApp later swaps for the
        // IR Mobile action.
        Intent intent = new Intent(typeRequest);
        // The whole image model travels as one JSON string under EXTRA_FILE_MODEL.
        String jsonFileModel = new Gson().toJson(recognizedImage);
        intent.putExtra(ImageRecognitionAppService.EXTRA_FILE_MODEL, jsonFileModel);
        return intent;
    }

    /**
     * Builds a deduplication request from groups of recognized images. The JSON is written to a
     * file instead of an extra, and only its FileProvider URI and the four overlap limits go on
     * the intent. With an empty list the intent carries the action alone, with no URI and no
     * limits.
     */
    public static Intent getIrAppDeduplicateIntent(final List<List<RecognizedImage>> allRecognizedFileModels) {
        Intent intent = new Intent(DEDUPLICATE_RESULTS_BROADCAST);
        UserPrefs userPrefs = UserPrefs.getObj();
        if (allRecognizedFileModels.size() > 0) {
            String listImageModelsJson = new Gson().toJson(allRecognizedFileModels);
            Log.d(TAG, "listImageModelsJson " + listImageModelsJson);
            // Static callers may arrive before onCreate has set the path.
            if (fileRootPath == null) {
                initFolder();
            }
            File fileResponseFile;
            // Each name joins the folder name with a random UUID, as in models<uuid>.txt inside
            // the models folder, so separate requests do not overwrite each other's file.
            String fileName = MODELS_DIR + UUID.randomUUID().toString() + ".txt";
            fileResponseFile = IrAppHelper.writeResultToFile(fileRootPath, fileName, listImageModelsJson);
            intent.putExtra(ImageRecognitionAppService.URI, FileProviderUtils.
                    getFileProviderUri(CoreApplication.getContext(), fileResponseFile).toString());
            intent.putExtra(ImageRecognitionAppService.EXTRA_OVERLAPPING_LEFT, userPrefs.OVERLAPPING_LEFT.get());
            intent.putExtra(ImageRecognitionAppService.EXTRA_OVERLAPPING_RIGHT, userPrefs.OVERLAPPING_RIGHT.get());
            intent.putExtra(ImageRecognitionAppService.EXTRA_OVERLAPPING_TOP, userPrefs.OVERLAPPING_TOP.get());
            intent.putExtra(ImageRecognitionAppService.EXTRA_OVERLAPPING_BOTTOM, userPrefs.OVERLAPPING_BOTTOM.get());
        }
        return intent;
    }

    // Register our Intent Filters
    private void registerReceivers() {
        //requests to iR application
        IntentFilter sentIntentFilter = new IntentFilter(CHECK_QUALITY_BROADCAST);
        sentIntentFilter.addAction(RECOGNIZE_IMAGE_BROADCAST);
        sentIntentFilter.addAction(DEDUPLICATE_RESULTS_BROADCAST);
        // On Android 13 and newer the request receiver is marked not exported, so only broadcasts
        // from within this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRequestForIrReceiver, sentIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mRequestForIrReceiver, sentIntentFilter);
        }
        //receive response from iR application
        IntentFilter resultIntentFilter = new IntentFilter(RESULT_CHECK_QUALITY);
        resultIntentFilter.addAction(RESULT_RECOGNIZE_IMAGE);
        resultIntentFilter.addAction(RESULT_DEDUPLICATE_RESULTS);
        resultIntentFilter.addAction(RESULT_ADD_LOG);
        // The result receiver gets no such flag because its broadcasts come from the separate IR
        // Mobile package.
        registerReceiver(mResultFromIrReceiver, resultIntentFilter);
    }

    private void initData()  {
        // Starts IR Mobile with any images not yet recognized, or opens the store to install it.
        IrAppChecker.checkInstalledStart(this, true);
    }

    private static void initFolder() {
        // App-specific external storage plus the models folder; files created here are handed to
        // IR Mobile as FileProvider URIs.
        fileRootPath = CoreApplication.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + MODELS_DIR;
        IrAppHelper.createFolderIfNotExsist(fileRootPath);
    }

    /**
     * Reuses the received broadcast intent with all its extras, swapping the action and targeting
     * the IR Mobile service explicitly. RECOGNIZE_IMAGE_BROADCAST has no case, so it keeps its own
     * action name.
     */
    private void sendRequestToIrApp(Context context, Intent intent) {
        switch (intent.getAction()) {
            case CHECK_QUALITY_BROADCAST: {
                intent.setAction(ACTION_CHECK_QUALITY);
                break;
            }
            case DEDUPLICATE_RESULTS_BROADCAST: {
                Uri uri = Uri.parse(intent.getStringExtra(URI));
                // The URI becomes the intent data so the grant flags below give IR Mobile
                // temporary read and write access to that file.
                intent.setDataAndType(uri, getContentResolver().getType(uri));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(ACTION_DEDUPLICATE_RESULTS);
                break;
            }
        }
        intent.setComponent(new ComponentName("com.solroren.sw.irmobile", "com.solroren.sw.irmobile.ImageRecognitionService"));
        // Starting it as a foreground service lets IR Mobile be launched from the background on
        // Android O and newer.
        ContextCompat.startForegroundService(context, intent);
    }

    private void processIrResult(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        // Actions not listed here are ignored.
        switch (intent.getAction()) {
            case RESULT_RECOGNIZE_IMAGE: {
                processRecognitionResult(bundle);
                break;
            }
            case RESULT_DEDUPLICATE_RESULTS: {
                processDeduplicationResult(bundle);
                break;
            }
            case RESULT_ADD_LOG: {
                addLog(bundle);
                break;
            }
            case RESULT_CHECK_QUALITY: {
                processImageQuality(bundle);
                break;
            }
        }
    }

    private void addLog(final Bundle bundle) {
        if(bundle != null) {
            // A missing type or any type other than LOG_MODEL_LOAD is logged as the generic IR
            // event. The duration is read here as a string, unlike the long read by the other
            // handlers.
            String logType = bundle.getString(RESULT_LOG_TYPE, LOG_ANOTHER);
            String duration = bundle.getString(LOG_EXTRA_DURATION, "");
            Logger.log(logType.equals(LOG_MODEL_LOAD) ? Event.IrAppLoadModels : Event.IrAppLogAnother, Activity.Result, duration);
        }
    }

    private void processRecognitionResult(final Bundle bundle) {
        // A missing or zero duration is not logged.
        final long duration = bundle.getLong(LOG_EXTRA_DURATION, 0);
        if(duration > 0) {
            Logger.log(Event.IrAppRecognition, Activity.Result, String.valueOf(duration));
        }
        final String fileModelJson = bundle.getString(EXTRA_FILE_MODEL);
        final RecognizedImage recognizedImage = new Gson().fromJson(fileModelJson, RecognizedImage.class);
        Log.d(TAG, "recognizedImage " + recognizedImage);
        Logger.log(Event.ProcessRecognitionResult, Activity.Start, "recognizedImage = " + recognizedImage);

        // Skips results for files already recognized or deleted, so a repeated or late broadcast
        // does not save the image or queue it again.
        boolean wasNotAlreadyRecognizedOrDeleted = DbIrApp.wasNotAlreadyRecognizedOrDeleted(recognizedImage.getContentFileId());
        if (wasNotAlreadyRecognizedOrDeleted) {
            DbIrApp.saveRecognizedImage(recognizedImage);
            // 3 - products recognized, 4 - no products on shelf
            int irStatus = (recognizedImage.getRecognizedProducts().size() > 0) ? 3 : 4;
            IrAppHelper.updateIrStatuses(ImageRecognitionAppService.this, recognizedImage, irStatus, null);
            // Quotes the session id before queuing that session for deduplication; e.g. abc
            // becomes 'abc'.
            IrAppHelper.sendSessionsForDeduplication("'"+ recognizedImage.getSessionId()+"'");
        }
    }

    private void processDeduplicationResult(final Bundle bundle) {
        final long duration = bundle.getLong(LOG_EXTRA_DURATION, 0);
        if(duration > 0) {
            Logger.log(Event.IrAppDeduplication, Activity.Result, String.valueOf(duration));
        }
        Uri uri = null;
        // Here EXTRA_FILE_MODEL holds a content URI to the deduplicated JSON rather than the JSON
        // itself.
        String fileModelUri = bundle.getString(EXTRA_FILE_MODEL);
        if (fileModelUri != null) {
            uri = Uri.parse(fileModelUri);
            String deduplicatedModelsJson = IrAppHelper.readFromUri(this, uri);
                if (deduplicatedModelsJson != null) {
                    // The JSON is an array of image arrays, matching the list of lists sent by
                    // getIrAppDeduplicateIntent.
                    RecognizedImage[][] deduplicatedModels = new Gson().fromJson(deduplicatedModelsJson, RecognizedImage[][].class);
                    Log.d(TAG, "deduplicatedModels " + Arrays.deepToString(deduplicatedModels));
                    Logger.log(Event.ProcessDeduplicationResult, Activity.Start, "deduplicatedModels = " + Arrays.deepToString(deduplicatedModels));
                    DbIrApp.saveDeduplicationResult(deduplicatedModels);
                    //Queue processing if there are responses to process
                    String responseId = DbIrApp.getResponseId(deduplicatedModels);
                    if(responseId != null){
                        IrResponsesProcessor.processIrResultsInQueue(responseId);
                    }
                }
            // The file behind the URI is deleted once read, whether or not any JSON was obtained
            // from it.
            int deleted = getContentResolver().delete(uri, null, null);
            Log.d(TAG, "deleted " + deleted + ", uri " + uri);
        }
    }

    private void processImageQuality(Bundle bundle) {
        final long duration = bundle.getLong(LOG_EXTRA_DURATION, 0);
        if(duration > 0) {
            Logger.log(Event.IrAppCheckQuality, Activity.Result, String.valueOf(duration));
        }
        final String fileModelJson = bundle.getString(EXTRA_FILE_MODEL);
        final RecognizedImage recognizedImage = new Gson().fromJson(fileModelJson, RecognizedImage.class);
        final String qualityStatus = recognizedImage.getQualityStatus();
        Log.d(TAG, "qualityStatus " + qualityStatus);
        final String contentFileId = recognizedImage.getContentFileId();
        Logger.log(Event.ProcessImageQualityResult, Activity.Start, "contentFileId = " + contentFileId);
        // Quality is stored before the deletion check, so it is saved even for a file deleted
        // meanwhile.
        DbIrApp.saveImageQuality(contentFileId, qualityStatus);
        if (DbIrApp.wasNotDeleted(contentFileId)) {
            //if quality is bad still progressing; 2 - quality checked
            IrAppHelper.updateIrStatuses(ImageRecognitionAppService.this, recognizedImage, 2, qualityStatus);
            // Passes the same JSON model on for recognition.
            sendIrRecognizeRequest(fileModelJson);
        }
    }

    /**
     * Goes straight to the IR Mobile service with ACTION_RECOGNIZE_IMAGE instead of going through
     * the request broadcast.
     */
    private void sendIrRecognizeRequest(String jsonFileModel) {
        Intent intent = new Intent(ImageRecognitionAppService.ACTION_RECOGNIZE_IMAGE);
        intent.putExtra(ImageRecognitionAppService.EXTRA_FILE_MODEL, jsonFileModel);
        intent.setComponent(new ComponentName("com.solroren.sw.irmobile", "com.solroren.sw.irmobile.ImageRecognitionService"));
        ContextCompat.startForegroundService(this, intent);
    }
}
