package com.solroren.sw.corelib.module;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The core library's application for its own tests: CoreApplication's start (settings
 * database, secure storage, notification channels, broadcast manager, fonts, main database
 * provider) and, as the app's own application does, the usage tracker; no feature module is
 * loaded.
 */
public class CoreTestApplication extends CoreApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // Robolectric keeps the statics of an earlier test: its modules, and the application the
        // view models' factory was first given.
        dropModules();
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        super.attachBaseContext(base);
    }

    /**
     * Drops what the modules of an earlier test's application left in the process (Robolectric
     * keeps the statics between tests): the module manager, and the subscribers of its
     * notifications, which would handle this test's events too.
     */
    public static void dropModules() {
        ReflectionHelpers.setStaticField(ModuleManager.class, "sInstance", null);
        for (Class<?> group : ModuleManager.class.getDeclaredClasses()) {
            for (Class<?> notification : group.getDeclaredClasses()) {
                Object channel = ReflectionHelpers.getStaticField(notification, "sChannel");
                ((List<?>) ReflectionHelpers.getField(channel, "mSubscribers")).clear();
            }
        }
    }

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
