package com.solroren.sw.corelib.module;

import androidx.annotation.NonNull;

/**
 * Dotted id of a module event ("Synchronization.ServerTime"). Two events are equal when their ids
 * are; the first segments name the group a {@link ModuleEventHandler} listens to.
 */
public class Event {
    private final String mId;

    public Event(@NonNull String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * True when this id is the prefix itself or starts with the prefix followed by a dot, so
     * "Login" takes "Login.AfterLogin" but not "LoginX.Start".
     */
    boolean belongsTo(String prefix) {
        return mId.equals(prefix) || mId.startsWith(prefix + ".");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Event && mId.equals(((Event) o).mId));
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return mId;
    }
}
