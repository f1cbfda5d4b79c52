package com.solroren.swe.sync.exceptions;

import android.content.Context;

/**
 * A sync failure with its ErrorCode. It is stored with the sync task (Serializable), so it keeps
 * only plain fields.
 */
public class SyncException extends Exception {
    public final ErrorCode code;

    public SyncException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public SyncException(ErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * A SyncException as it is; an authentication failure as AuthenticationRequired; anything
     * else as Other, keeping its message and the exception as cause.
     */
    public static SyncException fromException(Context context, Exception ex) {
        if (ex instanceof SyncException) {
            return (SyncException) ex;
        }
        if (ex instanceof AuthenticationException) {
            String msg = context != null ? context.getString(ErrorCode.AuthenticationRequired.descId) : ex.getMessage();
            return new SyncException(ErrorCode.AuthenticationRequired, msg, ex);
        }
        if (ex instanceof SyncServerException) {
            return new SyncException(ErrorCode.ServerError, ex.getLocalizedMessage(), ex);
        }
        String msg = ex == null ? null : ex.getLocalizedMessage();
        if (msg == null && context != null) {
            msg = context.getString(ErrorCode.Other.descId);
        }
        return new SyncException(ErrorCode.Other, msg, ex);
    }
}
