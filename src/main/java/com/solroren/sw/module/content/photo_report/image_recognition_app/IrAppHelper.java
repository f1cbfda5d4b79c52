/*
 * Connects photo report capture to an external image recognition mobile app. Image status saving
 * and quality checks run only when user preferences select that app. Deduplication requests are
 * assembled by loading each ready session's images from the database, then each image's products,
 * then each product's boxes, and sending that tree in one broadcast. It also has small file and
 * content-URI text helpers, and forwards IR status updates to the photo report helper.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedBox;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedImage;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedProduct;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;
import com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing.IrResponsesProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class IrAppHelper {

    private static final String TAG = IrAppHelper.class.getSimpleName();

    /**
     * Integration type codes; useIrMobileApp compares the stored preference only against the
     * mobile app code 2.
     */
    public static final int IR_SERVICE_INTEGRATION_TYPE = 0;
    public static final int IR_SERVER_SYSTEM_INTEGRATION_TYPE = 1;
    public static final int IR_MOBILE_APP_INTEGRATION_TYPE = 2;

    /**
     * True only when external recognition is enabled, either the IRSS or the camera V1 mode is on,
     * and the integration type preference equals 2; a stored type of 1 returns false even with
     * both other checks passing.
     */
    public static boolean useIrMobileApp() {
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()
                && (ContentFragment.useIRSS() || ContentFragment.useCameraV1())
                && UserPrefs.getObj().IMAGE_RECOGNITION_INTEGRATION_TYPE.get() == IR_MOBILE_APP_INTEGRATION_TYPE;
    }

    /**
     * Does nothing unless the mobile app integration is active, so other integration types never
     * reach DbIrApp here.
     */
    public static void saveImageStatus(String filePath) {
        if (useIrMobileApp()) {
            DbIrApp.saveImageStatus(filePath);
        }
    }

    public static void checkImageQuality(Context context, String filePath) {
        // Both the integration gate and the installed-app check must pass; the broadcast carries
        // the image model that DbIrApp returns for this path.
        if (useIrMobileApp() && IrAppChecker.checkIrAppInstalled()) {
            context.sendBroadcast(ImageRecognitionAppService.getCheckQualityIntent(DbIrApp.getImageModel(filePath)));
        }
    }

    /**
     * Batches every session that DbIrApp reports as ready together with the given one, and sends
     * them all in a single deduplication request.
     */
    public static void sendSessionsForDeduplication(String sessionId) {
        Log.d(TAG, "create models begin ");
        List<String> samePhotoSessionIds = DbIrApp.getSessionListReadyForDeduplication(sessionId);
        String joinedSessionIds = TextUtils.join(",", samePhotoSessionIds);
        // An empty ready list skips all work, including the state change.
        if (samePhotoSessionIds.size() > 0) {
            List<List<RecognizedImage>> toDeduplicate = new ArrayList<>();
            // All ready sessions are marked as sent before loading, with their ids passed as one
            // comma-joined string; ids a and b become "a,b".
            DbPhotoReportContentHelper.saveProcessState(joinedSessionIds, DbPhotoReportContentHelper.SESSION_STATE_IR_APP_SEND_FOR_DEDUPLICATION);
            for (String id : samePhotoSessionIds) {
                List<RecognizedImage> imageModelList = DbIrApp.getImageModelListForSession(id);
                for (RecognizedImage model : imageModelList) {
                    // Products are looked up by the image's content file id, and each product's
                    // boxes by its result id, giving a three-level tree per session.
                    List<RecognizedProduct> recognizedProducts = DbIrApp.getProductListForImage(model.getContentFileId());
                    for (RecognizedProduct pr : recognizedProducts) {
                        List<RecognizedBox> recognizedBoxes = DbIrApp.getRecognizedBoxListForProduct(pr.getResultId());
                        pr.setRecognizedBoxes(recognizedBoxes);
                    }
                    model.setRecognizedProducts(recognizedProducts);
                }

                // A session with no images has nothing to compare, so it is marked deduplicated at
                // once and left out of the broadcast.
                if (imageModelList.size() > 0) {
                    toDeduplicate.add(imageModelList);
                } else {
                    DbPhotoReportContentHelper.saveProcessState(id, DbPhotoReportContentHelper.SESSION_STATE_IR_APP_DEDUPLICATED);
                }
            }

            if (toDeduplicate.size() > 0) {
                // One broadcast carries the image lists of every session that had images, and the
                // whole tree is logged through its toString output.
                Intent dedupIntent = ImageRecognitionAppService.getIrAppDeduplicateIntent(toDeduplicate);
                CoreApplication.getContext().sendBroadcast(dedupIntent);
                Logger.log(Event.SendSessionsForDeduplication, Activity.Start, "toDeduplicate = " + toDeduplicate.toString());
            } else {
                // When no session had images, nothing is broadcast; instead the stored response id
                // of the first ready session, if there is one, goes straight to the results queue.
                String response = DbIrApp.getResponseIdForSession(samePhotoSessionIds.get(0));
                if (response != null) {
                    IrResponsesProcessor.processIrResultsInQueue(response);
                }
            }
        }
        Log.d(TAG, "create models end ");
    }

    /**
     * mkdirs also creates any missing parent folders; an existing path is left as it is.
     */
    public static void createFolderIfNotExsist(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Replaces any existing file content with data in the platform default charset. An IOException
     * is only printed, and the File is returned either way, so the return value does not show
     * whether the write succeeded.
     */
    public static File writeResultToFile(String path, String filename, String data) {
        File file = new File(path, filename);
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file))) {
            outputStreamWriter.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Reads the whole stream as text; readLine drops line breaks, so lines are joined with no
     * separator, and "a\nb" yields "ab". An exception before the text is built leaves the result
     * null.
     */
    public static String readFromUri(Context context, Uri imageUri) {
        String receivedMessage = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream)) {
                try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    receivedMessage = stringBuilder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return receivedMessage;
    }

    /**
     * Passes the image's path and session id to PhotoReportHelper along with the status and report
     * id.
     */
    public static void updateIrStatuses(Context context, RecognizedImage recognizedImage, int status, String productReportId) {
        PhotoReportHelper.updateIrStatuses(context, recognizedImage.getImagePath(), recognizedImage.getSessionId(), status, productReportId);
    }
}
