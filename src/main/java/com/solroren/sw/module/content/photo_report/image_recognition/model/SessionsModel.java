package com.solroren.sw.module.content.photo_report.image_recognition.model;

import java.util.List;

/**
 * Body of the call that hands photo-report sessions to the recognition service.
 */
public class SessionsModel {
    private List<String> sessionIds;

    public SessionsModel(List<String> sessionIds) {
        this.sessionIds = sessionIds;
    }

    public List<String> getSessionIds() {
        return sessionIds;
    }
}
