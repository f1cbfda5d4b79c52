package com.solroren.sw.corelib.retrofit.tmarapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * The token the TMAR server issues for a user.
 */
public class TMARTokenModel {
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getRefreshToken() {
        return refreshToken;
    }
}
