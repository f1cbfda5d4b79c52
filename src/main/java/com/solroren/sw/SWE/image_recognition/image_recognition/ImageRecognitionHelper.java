/*
 * Decides when image-recognition data is synced and turns each sync step into a start request for
 * a foreground service. Each public step method passes its own action constant to startIRService.
 * That method puts the constant in the intent_action_type extra and starts the service only when
 * external recognition is enabled and neither the recognition mobile app nor the camera app is in
 * use. syncIrData is the combined entry point: it also requires an open database and the
 * SalesWorks module mode, flushes stored no-result session ids, checks the network, and then
 * starts the steps in a fixed order.
 */
package com.solroren.sw.SWE.image_recognition.image_recognition;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class ImageRecognitionHelper {
    public static final String TAG = ImageRecognitionHelper.class.getSimpleName();

    /**
     * Метод, который отправляет данные сцены
     */
    public void uploadICData() {
        startIRService(ImageRecognitionSessionsService.ACTION_TYPE_UPLOAD_IC_DATA);
    }

    /**
     * Метод, который загружает результаты распознавания
     */
    public void downloadIrResults() {
        startIRService(ImageRecognitionSessionsService.ACTION_TYPE_DOWNLOAD_IC_DATA);
    }

    /**
     * Метод, который обновляет процесс сцены
     */
    public void updateProcessStatus() {
        startIRService(ImageRecognitionSessionsService.ACTION_TYPE_UPDATE_PROCESS_STATUS);
    }
    /**
     * Метод, который деактивирует сцены в сервисе распознавания
     */
    public void deactivateScenes() {
        startIRService(ImageRecognitionSessionsService.ACTION_TYPE_DEACTIVATE_SCENES);
    }

    /**
     * Метод, который отправляет данные о видимости полок на сервис распознавания
     */
    public void uploadVisibleSections() {
        startIRService(ImageRecognitionSessionsService.ACTION_TYPE_VISIBLE_SECTIONS);
    }

    /**
     * Метод, который получает причину провального распознавания
     */
    public void getReasonsForSessionsWithNoResult() {
        startIRService(ImageRecognitionSessionsService.ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT);
    }

    private void processIrErrors() {
        // Ids stored earlier under this key; an empty string means there are none to mark.
        final String processErrorsIds = SharedPrefsHlpr.getString("IR_SESSIONS_WITH_NO_RESULTS", "");
        if (!TextUtils.isEmpty(processErrorsIds)) {
            // All stored ids get state 8 in one call.
            DbPhotoReportContentHelper.saveProcessState(processErrorsIds, 8);
        }
        // The key is cleared whether or not anything was stored, so each stored set of ids is
        // processed once.
        SharedPrefsHlpr.putString("IR_SESSIONS_WITH_NO_RESULTS", "");
    }

    public void syncIrData(Context context) {
        if (MainDbProvider.isOpened() &&
                Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks &&
                UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() &&
                !IrAppHelper.useIrMobileApp() &&
                !AiSrCameraAppHelper.useIrCameraApp()) {

            // Runs before the network check, so stored ids are processed even when offline.
            processIrErrors();
            if (isNetworkAvailable(context)) {
                Log.d(TAG, "syncIrData");
                // When the internal app flag is set, only the upload step runs. Otherwise reasons
                // are requested first, then data is uploaded, then results are downloaded and
                // visible sections sent.
                boolean useIrIntrtlApp = ContentFragment.useIRIntrtlApp();
                if (!useIrIntrtlApp) {
                    getReasonsForSessionsWithNoResult();
                }

                uploadICData();

                if (!useIrIntrtlApp) {
                    downloadIrResults();
                    uploadVisibleSections();
                }
            }
        }
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 the active network's transports are checked. It counts as available only
        // with a Wi-Fi, cellular, Ethernet or Bluetooth transport, and a network with none of
        // these returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            } else {
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
            }
        } else {
            // Older versions use NetworkInfo: the network is available only when an active network
            // exists and reports itself connected.
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return !(activeNetwork == null || !activeNetwork.isConnected());
        }
    }

    private void startIRService(int actionType) {
        // The single-step methods are public and reach this method without syncIrData's gate, so
        // these flags are checked again here.
        if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() &&
                !IrAppHelper.useIrMobileApp() &&
                !AiSrCameraAppHelper.useIrCameraApp()) {
            Context context = CoreApplication.getContext();
            Intent intent = new Intent(context, ImageRecognitionSessionsService.class);
            intent.putExtra("intent_action_type", actionType);
            // ContextCompat uses startForegroundService on API 26 and later and plain startService
            // before that, so on newer versions the started service has to enter the foreground
            // promptly.
            ContextCompat.startForegroundService(context, intent);
        }
    }

}
