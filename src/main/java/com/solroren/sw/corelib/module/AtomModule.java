package com.solroren.sw.corelib.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A module that may carry other modules with it. The appended modules are bootstrapped with it
 * and come right after it in the module order.
 */
public abstract class AtomModule {
    private final List<AppModule> mModules = new ArrayList<>();

    public void appendModule(AppModule module) {
        mModules.add(module);
    }

    List<AppModule> getModules() {
        return Collections.unmodifiableList(mModules);
    }
}
