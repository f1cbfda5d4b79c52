package com.solroren.swe.sync.transport.enums;

/**
 * State of a task on the server. Loading means the server waits for the upload, or is still
 * preparing the reply; Queued that the upload is complete; Done that the reply can be downloaded;
 * Sent that the client confirmed the download.
 */
public enum ServerTaskStatus {
    Undefined,
    Error,
    Loading,
    Done,
    Sent,
    Queued;

    public static ServerTaskStatus valueOf(int id) {
        return id >= 0 && id < values().length ? values()[id] : Undefined;
    }
}
