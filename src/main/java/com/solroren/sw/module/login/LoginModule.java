package com.solroren.sw.module.login;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.AtomModule;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * The login feature as an app module (appended by the main module's bootstrap). It answers the
 * requests about starting login and about the local databases, and registers the runner that
 * brings the login screen back over everything else.
 */
public class LoginModule extends AppModule {
    public static final String MODULE_NAME = "Login";
    public static final String RUNNER_START_AND_CLOSE_ALL_OTHER = "LoginStartAndCloseAllOther";

    /**
     * @param parent the module whose bootstrap appends this one
     */
    public LoginModule(AtomModule parent) {
        super(false);
    }

    @Override
    protected String getModuleId() {
        return MODULE_NAME;
    }

    @Override
    protected void initModule() {
        Intent intent = new Intent(CoreApplication.getContext(), LoginActivity.class);
        // Started from the application context: a new task, with everything above login closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        setupConfig(RUNNER_START_AND_CLOSE_ALL_OTHER, ModuleRunnerConfig.MODE_NONE,
                new ModuleRunnerConfig(RUNNER_START_AND_CLOSE_ALL_OTHER, intent));
    }

    @Override
    protected void handleRequest(ModuleRequest request) {
        super.handleRequest(request);

        if ("Login.Start".equals(request.getRequestId())) {
            // a full login in a fresh task
            LoginActivity.startLoginActivity(CoreApplication.getContext(), false, false);
        } else if ("Login.StopService".equals(request.getRequestId())) {
            // The services of the last session's mode; none ran while no database was open.
            MobileModuleMode mode = Preferences.getObj().getMMMode();
            if (mode != null) {
                CoreApplication.getApplication().stopServices(mode.ordinal());
            }
        } else if ("DeleteDbOnly".equals(request.getRequestId())) {
            DeleteDBDialog.deleteDb(CoreApplication.getContext(), request.getString("dbName"),
                    request.getString("PATH"), request.getBoolean("WITH_DATA"));
        } else if ("AllowedSync".equals(request.getRequestId())) {
            // An outside sync may replace the database only while no session has it open.
            request.put("IsAllow", !MainDbProvider.isOpened());
        }
    }
}
