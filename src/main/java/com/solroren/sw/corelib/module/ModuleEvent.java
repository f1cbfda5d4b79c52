package com.solroren.sw.corelib.module;

import java.util.HashMap;
import java.util.Map;

/**
 * An event sent to the subscribed handlers by {@link ModuleManager#notifyEvent}. It carries its
 * values as named properties.
 */
public class ModuleEvent {
    private final Event mEventId;
    private final Map<String, Object> mProperty = new HashMap<>();

    public ModuleEvent(String eventId) {
        mEventId = new Event(eventId);
    }

    public Event getEventId() {
        return mEventId;
    }

    protected Map<String, Object> getProperty() {
        return mProperty;
    }

    public void put(String key, Object value) {
        mProperty.put(key, value);
    }

    public void putObject(String key, Object value) {
        mProperty.put(key, value);
    }

    public boolean hasProperty(String key) {
        return mProperty.containsKey(key);
    }

    public Object getObject(String key) {
        return mProperty.get(key);
    }

    public String getString(String key) {
        Object value = mProperty.get(key);
        return value == null ? null : value.toString();
    }

    /** A missing or non-numeric value gives 0. */
    public long getLong(String key) {
        Object value = mProperty.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /** A missing or non-boolean value gives false. */
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(mProperty.get(key));
    }
}
