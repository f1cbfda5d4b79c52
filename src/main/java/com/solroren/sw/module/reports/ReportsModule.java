/*
 * Registers the reports feature as an app module. Its home and debug runners both launch
 * ReportActivity under the name "Home", and it needs no module initialisation.
 */
package com.solroren.sw.module.reports;

import android.content.Intent;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;

public class ReportsModule extends AppModule
{
    public ReportsModule(boolean exposeModule) {
        super(exposeModule);
    }

    @Override
    protected ModuleRunnerConfig getHomeRunner() {
        // The intent is built on the application context, not an activity context.
        Intent intent = new Intent(CoreApplication.getContext(), ReportActivity.class);
        return new ModuleRunnerConfig("Home", intent);
    }

    @Override
    protected void initModule() {

    }

    @Override
    protected String getModuleId() {
        return "ReportModule";
    }

    @Override
    protected ModuleRunnerConfig getDebugRunner() {
        Intent intent = new Intent(CoreApplication.getContext(), ReportActivity.class);
        return new ModuleRunnerConfig("Home", intent);
    }
}
