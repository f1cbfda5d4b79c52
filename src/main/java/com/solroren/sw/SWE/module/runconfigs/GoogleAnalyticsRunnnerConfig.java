package com.solroren.sw.SWE.module.runconfigs;

import com.solroren.sw.corelib.module.ModuleRunnerConfig;

/**
 * Stand-in for the settings entry of the Google Analytics service, which this build does not
 * include: the entry never applies, so the settings board does not offer it.
 */
public class GoogleAnalyticsRunnnerConfig extends ModuleRunnerConfig {

    public GoogleAnalyticsRunnnerConfig() {
        super(GoogleAnalyticsRunnnerConfig.class.getSimpleName());
    }

    @Override
    public boolean runningCondition() {
        return false;
    }
}
