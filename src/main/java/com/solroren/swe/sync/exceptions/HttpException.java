package com.solroren.swe.sync.exceptions;

/**
 * An HTTP reply with a status other than success.
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(code + " " + message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
