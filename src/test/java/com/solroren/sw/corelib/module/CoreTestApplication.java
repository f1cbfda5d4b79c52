package com.solroren.sw.corelib.module;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;

/**
 * The core library's application for tests of its own jobs: CoreApplication's start (settings
 * database, secure storage, notification channels, broadcast manager, fonts, main database
 * provider) and, as the app's own application does, the usage tracker; no feature module is
 * loaded.
 */
public class CoreTestApplication extends CoreApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SalesWorksTracker.getInstance(this).initialize();
    }

    @Override
    protected void bootstrapModules(ModuleManager manager) {
    }

    @Override
    protected boolean doDbUpgrade(ISQLiteDatabase dbOld) {
        return true;
    }
}
