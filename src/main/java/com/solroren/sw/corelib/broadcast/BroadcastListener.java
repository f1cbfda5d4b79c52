package com.solroren.sw.corelib.broadcast;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * A listener of one app broadcast action, subscribed with {@link BroadcastManager}. A listener
 * that answers an ordered broadcast returns true from {@link #hasResult()} and fills the result
 * in {@link #prepareResult(Bundle)}.
 */
public abstract class BroadcastListener {
    private UUID mUUID;

    public abstract String getAction();

    public abstract void invoke(Intent intent);

    public boolean hasResult() {
        return false;
    }

    public void prepareResult(Bundle bundle) {
    }

    UUID getUUID() {
        return mUUID;
    }

    void setUUID(UUID uuid) {
        mUUID = uuid;
    }
}
