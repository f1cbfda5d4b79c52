/*
 * An exception for sync server failures that carries a numeric status code alongside the message,
 * either given directly or copied from a Retrofit HTTP response.
 */
package com.solroren.swe.sync.exceptions;

import retrofit2.Response;

public class SyncServerException extends Exception {
    private int code = 200;

    public SyncServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The Retrofit HttpException is used only to extract the message and HTTP status code.
     */
    private SyncServerException(retrofit2.HttpException originEx) {
        super(originEx.getMessage());
        this.code = originEx.code();
    }

    public SyncServerException(Response<?> response) {
        this(new retrofit2.HttpException(response));
    }

    public int getCode() {
        return code;
    }
}
