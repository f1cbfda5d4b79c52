package com.solroren.sw.corelib.module;

import android.content.Intent;
import android.util.Log;

import com.solroren.sw.corelib.broadcast.BroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature module of the app. It is bootstrapped when loaded (event handlers, receivers) and
 * initialised lazily, the first time its runners are asked for, since its runners may depend on
 * the open database; {@link ModuleManager#deinitModules()} drops them again before the next
 * login. It answers module requests, custom intents and data bridges.
 */
public abstract class AppModule extends AtomModule {
    private static final String TAG = AppModule.class.getSimpleName();

    private final boolean mSystem;
    private ModuleBootstrapper mBootstrapper;
    private boolean mInitialized;
    private final List<Registration> mConfigs = new ArrayList<>();

    /**
     * @param isSystem a system module offers its runners only to callers that ask for those of
     *                 system modules too
     */
    public AppModule(boolean isSystem) {
        mSystem = isSystem;
    }

    protected abstract String getModuleId();

    /** Registers the module's runners with {@link #setupConfig}. */
    protected abstract void initModule();

    /** The launcher runner of the module, or null. */
    protected ModuleRunnerConfig getHomeRunner() {
        return null;
    }

    /** The debug runner of the module, or null; it is registered by id only. */
    protected ModuleRunnerConfig getDebugRunner() {
        return null;
    }

    public void setBootstrap(ModuleBootstrapper bootstrapper) {
        mBootstrapper = bootstrapper;
    }

    /** Runs the bootstrapper, then bootstraps the modules it appended. */
    public void bootstrap(ModuleManager manager) {
        if (mBootstrapper != null) {
            mBootstrapper.bootstrap(this, manager);
        }
        for (AppModule module : getModules()) {
            module.bootstrap(manager);
        }
    }

    public void subscrybeReceiver(BroadcastManager manager) {
    }

    public void unsubscrybeReceiver(BroadcastManager manager) {
    }

    /** Registers a runner under an id (which replaces an earlier one of this module). */
    protected void setupConfig(String id, int mode, ModuleRunnerConfig config) {
        if (config.getId() == null) {
            config.setId(id);
        }
        synchronized (mConfigs) {
            for (int i = 0; i < mConfigs.size(); i++) {
                if (mConfigs.get(i).id.equals(id)) {
                    mConfigs.remove(i);
                    break;
                }
            }
            mConfigs.add(new Registration(id, mode, config));
        }
    }

    /** Answers a request by putting values into it; the base module answers none. */
    protected void handleRequest(ModuleRequest request) {
    }

    /** The intent the module builds for an id, or null when the id is not its own. */
    public Intent getCustomIntent(String intentId, String... strings) {
        return null;
    }

    /** The module's bridge for a key, or null when the key is not its own. */
    public DataBridge createDataBridge(String key, DataBridgeConfig config) {
        return null;
    }

    boolean isSystem() {
        return mSystem;
    }

    /**
     * Registers the runners unless that is done. A module whose runners can't be built yet (no
     * open database) stays uninitialised and is tried again on the next call.
     */
    void init() {
        synchronized (mConfigs) {
            if (mInitialized) {
                return;
            }
            mConfigs.clear();
            try {
                ModuleRunnerConfig home = getHomeRunner();
                if (home != null) {
                    setupConfig(home.getId(), ModuleRunnerConfig.MODE_LAUNCHER, home);
                }
                ModuleRunnerConfig debug = getDebugRunner();
                if (debug != null) {
                    setupConfig(debug.getId(), ModuleRunnerConfig.MODE_NONE, debug);
                }
                initModule();
                mInitialized = true;
            } catch (RuntimeException e) {
                Log.w(TAG, "Module " + getModuleId() + " is not ready", e);
                mConfigs.clear();
            }
        }
    }

    void deinit() {
        synchronized (mConfigs) {
            mInitialized = false;
            mConfigs.clear();
        }
    }

    /** The registered runners of a mode, in registration order. */
    List<ModuleRunnerConfig> getConfigs(int mode) {
        List<ModuleRunnerConfig> result = new ArrayList<>();
        synchronized (mConfigs) {
            for (Registration registration : mConfigs) {
                if (registration.mode == mode) {
                    result.add(registration.config);
                }
            }
        }
        return result;
    }

    ModuleRunnerConfig getConfig(String id) {
        synchronized (mConfigs) {
            for (Registration registration : mConfigs) {
                if (registration.id.equals(id)) {
                    return registration.config;
                }
            }
        }
        return null;
    }

    private static class Registration {
        final String id;
        final int mode;
        final ModuleRunnerConfig config;

        Registration(String id, int mode, ModuleRunnerConfig config) {
            this.id = id;
            this.mode = mode;
            this.config = config;
        }
    }
}
