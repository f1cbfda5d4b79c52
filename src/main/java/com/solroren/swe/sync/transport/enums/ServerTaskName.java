package com.solroren.swe.sync.transport.enums;

/**
 * The kind of server task: an upload of local changes (which may also bring data back) or a
 * request for data only.
 */
public enum ServerTaskName {
    SyncToServer,
    SyncToClient
}
