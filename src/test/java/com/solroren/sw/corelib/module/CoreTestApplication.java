package com.solroren.sw.corelib.module;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;

/**
 * The core library's application for tests of its own jobs: CoreApplication's start (settings
 * database, secure storage, notification channels, broadcast manager, fonts, main database
 * provider) with no feature module loaded.
 */
public class CoreTestApplication extends CoreApplication {

    @Override
    protected void bootstrapModules(ModuleManager manager) {
    }

    @Override
    protected boolean doDbUpgrade(ISQLiteDatabase dbOld) {
        return true;
    }
}
