package com.solroren.sw.corelib.module;

import androidx.annotation.NonNull;

/**
 * Set on a module with {@link AppModule#setBootstrap}; runs when the module is bootstrapped, to
 * append the modules that come with it.
 */
public abstract class ModuleBootstrapper {
    public abstract void bootstrap(@NonNull AtomModule module, @NonNull ModuleManager modules);
}
