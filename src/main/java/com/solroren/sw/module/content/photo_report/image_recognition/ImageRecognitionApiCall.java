/*
 * Wraps two asynchronous HTTP calls to the image recognition backend, both made through the shared
 * Retrofit service from ImageRecognitionRetrofitProvider. One call logs in and yields a token with
 * its expiry date, and the other processes a batch of session ids under that token. Each call is
 * enqueued, so results arrive later through the matching callback interface instead of as return
 * values. Errors are reduced to a status code and a message, and 0 stands for a failure where no
 * HTTP response was received.
 */
package com.solroren.sw.module.content.photo_report.image_recognition;

import android.util.Log;

import com.solroren.sw.module.content.photo_report.image_recognition.model.ResponseModel;
import com.solroren.sw.module.content.photo_report.image_recognition.model.SessionsModel;
import com.solroren.sw.module.content.photo_report.image_recognition.model.UserSidModel;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageRecognitionApiCall {
    private static String Tag = ImageRecognitionApiCall.class.getSimpleName();

    /**
     * Receives the outcome of processIrSessions; onFail gets the HTTP status code, or 0 when the
     * request never got a response.
     */
    public interface RequestCallback {
        void onSuccess(List<ResponseModel> responses);

        void onFail(int statusCode, String message);
    }

    public interface AuthCallback {
        void onSuccess(String token, Date expiredDate);

        void onFail(int statusCode, String message);
    }

    /**
     * Posts the credentials wrapped in a UserSidModel and reports the token and expiry date taken
     * from the reply body. A successful response with an empty body invokes neither callback.
     */
    public void authorize(String login, String password, final AuthCallback authCallback) {
        ImageRecognitionRetrofitProvider.getRetrofit().authorize(new UserSidModel(login, password)).enqueue(new Callback<UserSidModel>() {
            @Override
            public void onResponse(Call<UserSidModel> call, Response<UserSidModel> response) {
                if (response.isSuccessful()) {
                    Log.d(Tag, "auth response token " + response.body());
                    UserSidModel userSid = response.body();
                    if(userSid != null) {
                        authCallback.onSuccess(userSid.getToken(), userSid.getTokenExpired());
                    }
                } else {
                    Log.d(Tag, "auth response code " + response.code());
                    // Starts empty so onFail still gets a non-null message when the error body is
                    // missing or cannot be read.
                    String error = "";
                    try {
                        if(response.errorBody() != null) {
                            error = response.errorBody().string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    authCallback.onFail(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<UserSidModel> call, Throwable t) {
                t.printStackTrace();
                // Code 0 marks a network or conversion failure, kept apart from any real HTTP
                // status.
                authCallback.onFail(0, t.getMessage());
            }
        });
    }

    /**
     * Sends the session ids in a SessionsModel together with the token from authorize. On success
     * the parsed list, which is null for an empty body, is passed straight to onSuccess.
     */
    public void processIrSessions(List<String> sessionIds, String irToken, final RequestCallback requesCallback) {
        ImageRecognitionRetrofitProvider.getRetrofit().processPackage(new SessionsModel(sessionIds), irToken).enqueue(new Callback<List<ResponseModel>>() {

            @Override
            public void onResponse(Call<List<ResponseModel>> call, Response<List<ResponseModel>> response) {
                if(response.isSuccessful()) {
                    Log.d(Tag, "processIrSessions response is successful ");
                    List<ResponseModel> result = response.body();
                    requesCallback.onSuccess(result);
                } else {
                    Log.d(Tag, "processIrSessions response code " + response.code());
                    // Falls back to the HTTP status message, which is replaced by the error body
                    // text when that can be read.
                    String error = response.message();
                    try {
                        if(response.errorBody() != null) {
                            error = response.errorBody().string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    requesCallback.onFail(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<List<ResponseModel>> call, Throwable t) {
                t.printStackTrace();
                requesCallback.onFail(0, t.getMessage());
            }
        });
    }
}
