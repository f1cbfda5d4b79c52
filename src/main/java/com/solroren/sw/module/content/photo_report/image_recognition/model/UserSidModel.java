package com.solroren.sw.module.content.photo_report.image_recognition.model;

import java.util.Date;

/**
 * Body of the authorization call of the recognition service: the login and password go out, the
 * bearer token and its expiry come back.
 */
public class UserSidModel {
    private String login;
    private String password;
    private String token;
    private Date tokenExpired;

    public UserSidModel(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public Date getTokenExpired() {
        return tokenExpired;
    }
}
