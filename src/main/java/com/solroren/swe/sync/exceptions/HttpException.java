package com.solroren.swe.sync.exceptions;

import java.io.IOException;

/**
 * An HTTP reply with a status other than success.
 */
public class HttpException extends IOException {
    public HttpException(int code, String message) {
        super(code + " " + message);
    }
}
