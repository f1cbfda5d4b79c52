package com.solroren.sw.corelib.module;

import java.util.HashMap;
import java.util.Map;

/**
 * A request sent synchronously to the loaded modules by {@link ModuleManager#sendRequest}. The
 * modules that answer put their values into it; the sender reads them once sendRequest returns.
 * Values put before it is sent are its arguments, values put while it is sent are answers. A
 * plain request stops at the first module that answers; a broadcast one goes to every module
 * until one of them calls {@link #stopBroadcast()}.
 */
public class ModuleRequest {
    private final String mRequestId;
    private final boolean mBroadcast;
    private final Map<String, Object> mValues = new HashMap<>();
    private boolean mStopped;
    private boolean mSent;
    private boolean mAnswered;

    public ModuleRequest(String requestId) {
        this(requestId, false);
    }

    public ModuleRequest(String requestId, boolean broadcast) {
        mRequestId = requestId;
        mBroadcast = broadcast;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
        mAnswered |= mSent;
    }

    public void putObject(String key, Object value) {
        put(key, value);
    }

    /** True once a module has put a value. */
    public boolean hasResponse() {
        return mAnswered;
    }

    /** From now on, values put are answers. */
    void markSent() {
        mSent = true;
    }

    public void stopBroadcast() {
        mStopped = true;
    }

    /** True when no further module should receive the request. */
    boolean isDone() {
        return mStopped || (!mBroadcast && hasResponse());
    }

    public Object getObject(String key) {
        return mValues.get(key);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value == null ? null : value.toString();
    }

    /** A missing or non-boolean value gives false. */
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(mValues.get(key));
    }

    /** A missing or non-numeric value gives 0. */
    public int getInt(String key) {
        Object value = mValues.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** A missing or non-numeric value gives 0. */
    public long getLong(String key) {
        Object value = mValues.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
