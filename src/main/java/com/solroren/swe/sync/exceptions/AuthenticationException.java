package com.solroren.swe.sync.exceptions;

/**
 * The server refused the identity the client logged in with (HTTP 401).
 */
public class AuthenticationException extends SyncServerException {
    public AuthenticationException(String message) {
        super(401, message);
    }
}
