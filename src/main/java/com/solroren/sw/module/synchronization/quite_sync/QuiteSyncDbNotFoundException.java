package com.solroren.sw.module.synchronization.quite_sync;

/**
 * The server does not offer the database the device was provisioned for.
 */
public class QuiteSyncDbNotFoundException extends Exception {
    public QuiteSyncDbNotFoundException(String message) {
        super(message);
    }
}
