package com.solroren.sw.corelib.module;

/**
 * What {@link ModuleManager#getDataBridge} asks the modules for: the bridge key.
 */
public class DataBridgeConfig {
    private final String mKey;

    public DataBridgeConfig(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
