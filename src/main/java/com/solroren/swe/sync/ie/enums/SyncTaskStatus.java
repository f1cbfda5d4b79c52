package com.solroren.swe.sync.ie.enums;

/**
 * State of a sync session on the device, kept by id in the settings database's sync table. The
 * ids follow the order a session goes through: exported, uploaded, downloaded, imported.
 */
public enum SyncTaskStatus {
    New(0),
    Exported(1),
    Sending(2),
    Sent(3),
    Loading(4),
    Loaded(5),
    Blocked(6),
    Done(7);

    private final int id;

    SyncTaskStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static SyncTaskStatus valueOf(int id) {
        for (SyncTaskStatus s : values()) {
            if (s.id == id) {
                return s;
            }
        }
        throw new IllegalArgumentException("Unknown sync task status: " + id);
    }
}
