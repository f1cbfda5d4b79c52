package com.solroren.sw.module.content.photo_report.image_recognition.model;

/**
 * The service's answer for one session: a code (200 when taken) and a message.
 */
public class ResponseModel {
    private String sessionId;
    private int responseCode;
    private String message;

    public String getSessionId() {
        return sessionId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
