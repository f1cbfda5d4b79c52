package com.solroren.sw.module.content.photo_report.image_recognition;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.content.photo_report.image_recognition.model.ResponseModel;
import com.solroren.sw.module.content.photo_report.image_recognition.model.SessionsModel;
import com.solroren.sw.module.content.photo_report.image_recognition.model.UserSidModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The REST API of the image-recognition service, reached on the host of the content web service
 * (Preferences.S_CONTENT_WEB_SERVICE_URL). Dates travel in ISO 8601.
 */
public class ImageRecognitionRetrofitProvider {

    public static final String METHOD_AUTHORIZE = "ImageRecognition/Authorize";
    public static final String METHOD_PROCESS_PACKAGE = "ImageRecognition/ProcessPackage";

    public interface ImageRecognitionApi {
        @POST(METHOD_AUTHORIZE)
        Call<UserSidModel> authorize(@Body UserSidModel user);

        @POST(METHOD_PROCESS_PACKAGE)
        Call<List<ResponseModel>> processPackage(@Body SessionsModel sessions, @Header("Authorization") String token);
    }

    private static ImageRecognitionApi sApi;
    private static String sBaseUrl;

    /**
     * Built again when the service address changes.
     */
    public static synchronized ImageRecognitionApi getRetrofit() {
        String baseUrl = Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get().trim();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        if (sApi == null || !baseUrl.equals(sBaseUrl)) {
            sApi = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Callbacks run on the main thread (they show toasts), as Retrofit's Android
                    // platform runs them on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create(
                            new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()))
                    .build()
                    .create(ImageRecognitionApi.class);
            sBaseUrl = baseUrl;
        }
        return sApi;
    }
}
