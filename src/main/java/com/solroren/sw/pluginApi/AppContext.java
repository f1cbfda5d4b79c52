/*
 * Each subclass constructor stores itself statically, so the static prefs() returns the latest
 * instance's Prefs.
 */
package com.solroren.sw.pluginApi;

import com.solroren.sw.pluginApi.prefs.Prefs;

public abstract class AppContext {
    static AppContext thiz;

    protected final Prefs prefs;

    protected AppContext(final Prefs prefs) {
        this.prefs = prefs;
        thiz = this;
    }

    public static Prefs prefs() {
        return thiz.prefs;
    }
}
