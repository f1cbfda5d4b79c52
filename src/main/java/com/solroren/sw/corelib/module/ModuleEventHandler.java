package com.solroren.sw.corelib.module;

/**
 * Receives the module events whose id starts with its prefix ("Login" takes "Login.AfterLogin").
 * Subscribe it with {@link ModuleManager#subscrybe}.
 */
public abstract class ModuleEventHandler {
    private final String mPrefix;

    public ModuleEventHandler(String prefix) {
        mPrefix = prefix;
    }

    boolean accepts(ModuleEvent event) {
        return event.getEventId().belongsTo(mPrefix);
    }

    protected abstract void handleEvent(ModuleEvent event);
}
