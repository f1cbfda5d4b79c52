/*
 * Finds out whether the IR Mobile app is installed. If it is not, the user is sent to the store to
 * install it; if it is, its service is started with the data it needs to begin, and
 * checkInstalledStart chooses between these two paths. Starting the app calls
 * IRUtil.needIRAppDownloadModels, which records today's request time when the app is installed.
 * Because of that, the download flag sent on a sync day is true only on the first start.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedImage;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;

import java.util.List;

public class IrAppChecker {

    /**
     * The application package name of IR Mobile
     */
    public static final String IR_APP_PACKAGE_NAME = "com.solroren.sw.irmobile";
    /**
     * The main service class name of IR Mobile
     */
    public static final String IR_APP_SERVICE_NAME = "com.solroren.sw.irmobile.ImageRecognitionService";
    private static final String TAG = IrAppChecker.class.getSimpleName();
    private static final String MARKET_APP_LINK = "market://details?id=";
    private static final String BROWSER_MARKET_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * Should check if IR Mobile is already installed
     * @return true if IR Mobile already installed
     */
    public static boolean checkIrAppInstalled() {
        // A successful package lookup means the app is installed, and NameNotFoundException means
        // it is absent.
        PackageManager packageManager = CoreApplication.getApplication().getPackageManager();
        try {
            packageManager.getPackageInfo(IR_APP_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            Log.i(TAG, "IR Application is already installed.");

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "IR Application is not currently installed.");
            return false;
        }
    }

    /**
     * If IR Mobile is not installed, you can send users to the Play Store to install the application.
     */
    public static void installApplication() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Tries the store app link first and falls back to the store web page when no activity
            // handles that link.
            intent.setData(Uri.parse(MARKET_APP_LINK + IR_APP_PACKAGE_NAME));
            CoreApplication.getApplication().startActivity(intent);
            Log.i(TAG, "IR Application from MARKET_APP_LINK");
        } catch (ActivityNotFoundException anfe) {
            intent.setData(Uri.parse(BROWSER_MARKET_LINK + IR_APP_PACKAGE_NAME));
            CoreApplication.getApplication().startActivity(intent);
            Log.i(TAG, "IR Application from BROWSER_MARKET_LINK");
        }
    }

    /**
     * Sends ACTION_START to the IR Mobile service through an explicit component, with the download
     * flag and the trimmed content web service URL. Images not yet recognized are attached as a
     * JSON list only when the caller asks for them, the database is open and at least one such
     * image exists.
     */
    public static void startIrApp(Context context, boolean isIntentWithNotRecognizedImages) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(IR_APP_PACKAGE_NAME, IR_APP_SERVICE_NAME));
        intent.setAction(ImageRecognitionAppService.ACTION_START);
        // Calling this may also store today as the request time; see IRUtil.
        boolean needIRAppDownloadModels = IRUtil.needIRAppDownloadModels();
        Log.d(TAG,"needIRAppDownloadModels "+ needIRAppDownloadModels);
        String contentWebService = Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get().trim();
        intent.putExtra(ImageRecognitionAppService.EXTRA_NEED_DOWNLOAD_MODELS, needIRAppDownloadModels);
        intent.putExtra(ImageRecognitionAppService.EXTRA_CONTENT_WEB_SERVICE_URL, contentWebService);
        if (isIntentWithNotRecognizedImages && MainDbProvider.isOpened()) {
            List<RecognizedImage> fileModels = DbIrApp.getNotRecognizedImageModels();
            if (fileModels.size() > 0) {
                String listImageModelsJson = new Gson().toJson(fileModels);
                Log.d(TAG, "listImageModelsJson " + listImageModelsJson);
                intent.putExtra(ImageRecognitionAppService.EXTRA_LIST_FILE_MODELS, listImageModelsJson);
            }
        }
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Calling IR App start and send BUNDLE ACTION_START to IR Mobile
     */
    public static void checkInstalledStart(final Context context, boolean isIntentWithNotRecognizedImages) {
        // When the app is missing, nothing is started and no images are passed on; the user is
        // only sent to install it.
        if (checkIrAppInstalled()) {
            startIrApp(context, isIntentWithNotRecognizedImages);
        } else {
            installApplication();
        }
    }
}
