package com.solroren.sw.corelib.module;

import android.content.Context;
import android.content.Intent;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.function.Action1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bus between the app's modules. The application loads its modules at start; the modules
 * subscribe event handlers and answer requests, custom intents, data bridges and runner lookups,
 * in the order they were loaded (a module, then the modules it appended). The nested classes are
 * typed channels for a few app-wide notifications.
 */
public class ModuleManager {
    private static ModuleManager sInstance;

    private final List<AppModule> mModules = new CopyOnWriteArrayList<>();
    private final List<ModuleEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public static synchronized ModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new ModuleManager();
        }
        return sInstance;
    }

    public void loadModule(AppModule module) {
        mModules.add(module);
        module.bootstrap(this);
    }

    /** Every module, each followed by the modules it appended. */
    private List<AppModule> getModules() {
        List<AppModule> result = new ArrayList<>();
        for (AppModule module : mModules) {
            collect(module, result);
        }
        return result;
    }

    private static void collect(AppModule module, List<AppModule> result) {
        result.add(module);
        for (AppModule child : module.getModules()) {
            collect(child, result);
        }
    }

    public void subscrybe(ModuleEventHandler handler) {
        mHandlers.add(handler);
    }

    public void subscrybeReceiver(BroadcastManager manager) {
        for (AppModule module : getModules()) {
            module.subscrybeReceiver(manager);
        }
    }

    public void unsubscrybeReceiver(BroadcastManager manager) {
        for (AppModule module : getModules()) {
            module.unsubscrybeReceiver(manager);
        }
    }

    /** Hands the event to every subscribed handler of its group. */
    public void notifyEvent(ModuleEvent event) {
        for (ModuleEventHandler handler : mHandlers) {
            if (handler.accepts(event)) {
                handler.handleEvent(event);
            }
        }
    }

    /**
     * Offers the request to the modules in order until one answers it (a broadcast request: until
     * one stops it). The answers are in the request when this returns.
     */
    public void sendRequest(ModuleRequest request) {
        request.markSent();
        for (AppModule module : getModules()) {
            module.handleRequest(request);
            if (request.isDone()) {
                break;
            }
        }
    }

    /** The first module's bridge for the key; a plain bridge when no module has one. */
    public DataBridge getDataBridge(String key) {
        DataBridgeConfig config = new DataBridgeConfig(key);
        for (AppModule module : getModules()) {
            DataBridge bridge = module.createDataBridge(key, config);
            if (bridge != null) {
                return bridge;
            }
        }
        return new DataBridge(key);
    }

    /** The first module's intent for the id, or null. */
    public Intent createCustomIntent(String intentId, String... strings) {
        for (AppModule module : getModules()) {
            Intent intent = module.getCustomIntent(intentId, strings);
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /** The runner registered under the id, or null. */
    public ModuleRunnerConfig getSpecificConfig(String id) {
        for (AppModule module : getModules()) {
            module.init();
            ModuleRunnerConfig config = module.getConfig(id);
            if (config != null) {
                return config;
            }
        }
        return null;
    }

    /**
     * The runners of a mode, in module order.
     *
     * @param runnableOnly  only those whose running condition holds now
     * @param includeSystem those of system modules too
     */
    public List<ModuleRunnerConfig> getSpecificConfigs(int mode, boolean runnableOnly, boolean includeSystem) {
        List<ModuleRunnerConfig> result = new ArrayList<>();
        for (AppModule module : getModules()) {
            if (module.isSystem() && !includeSystem) {
                continue;
            }
            module.init();
            for (ModuleRunnerConfig config : module.getConfigs(mode)) {
                if (!runnableOnly || config.runningCondition()) {
                    result.add(config);
                }
            }
        }
        return result;
    }

    /** Drops the modules' runners; they are built again, for the next database, when asked for. */
    public void deinitModules() {
        for (AppModule module : getModules()) {
            module.deinit();
        }
    }

    /** Subscribers of one typed notification. */
    private static class Channel<T> {
        private final List<Action1<T>> mSubscribers = new CopyOnWriteArrayList<>();

        void subscribe(Action1<T> subscriber) {
            mSubscribers.add(subscriber);
        }

        void post(T value) {
            for (Action1<T> subscriber : mSubscribers) {
                subscriber.run(value);
            }
        }
    }

    public static class Synchronization {
        /** A usual sync has imported its data into a database. */
        public static class UsualSyncFinished {
            private static final Channel<UsualSyncFinished> sChannel = new Channel<>();

            private final String mDbName;
            private final String mDbPath;

            private UsualSyncFinished(String dbName, String dbPath) {
                mDbName = dbName;
                mDbPath = dbPath;
            }

            public String getDbName() {
                return mDbName;
            }

            public String getDbPath() {
                return mDbPath;
            }

            public static void post(String dbName, String dbPath) {
                sChannel.post(new UsualSyncFinished(dbName, dbPath));
            }

            public static void subscribe(Action1<UsualSyncFinished> subscriber) {
                sChannel.subscribe(subscriber);
            }
        }
    }

    public static class Gamification {
        /** A screen asks whether a gamification step is due. */
        public static class Check {
            private static final Channel<Context> sChannel = new Channel<>();

            public static void post(Context context) {
                sChannel.post(context);
            }

            public static void subscribe(Action1<Context> subscriber) {
                sChannel.subscribe(subscriber);
            }
        }

        /** The user moved to another activity of the app. */
        public static class ChangeActivity {
            private static final Channel<ChangeActivity> sChannel = new Channel<>();

            private final String mActivityId;
            private final String mNotificationFilter;
            private final Integer mNotificationMode;
            private final Map<String, String> mAttributes;

            private ChangeActivity(String activityId, String notificationFilter, Integer notificationMode,
                                   Map<String, String> attributes) {
                mActivityId = activityId;
                mNotificationFilter = notificationFilter;
                mNotificationMode = notificationMode;
                mAttributes = attributes;
            }

            public String getActivityId() {
                return mActivityId;
            }

            public String getNotificationFilter() {
                return mNotificationFilter;
            }

            public Integer getNotificationMode() {
                return mNotificationMode;
            }

            public Map<String, String> getAttributes() {
                return mAttributes;
            }

            public static void post(String activityId, String notificationFilter, Integer notificationMode,
                                    Map<String, String> attributes) {
                sChannel.post(new ChangeActivity(activityId, notificationFilter, notificationMode, attributes));
            }

            public static void subscribe(Action1<ChangeActivity> subscriber) {
                sChannel.subscribe(subscriber);
            }
        }
    }

    public static class AddDB {
        /** A database being added is open, before it is registered. */
        public static class DbPreRegistration {
            private static final Channel<ISQLiteDatabase> sChannel = new Channel<>();

            public static void post(ISQLiteDatabase db) {
                sChannel.post(db);
            }

            public static void subscribe(Action1<ISQLiteDatabase> subscriber) {
                sChannel.subscribe(subscriber);
            }
        }

        /** The password level a database being added asks for. */
        public static class SecureConfig {
            private static final Channel<SecureConfig> sChannel = new Channel<>();

            private final String mDbName;
            private final int mSecurePassword;

            private SecureConfig(String dbName, int securePassword) {
                mDbName = dbName;
                mSecurePassword = securePassword;
            }

            public String getDbName() {
                return mDbName;
            }

            public int getSecurePassword() {
                return mSecurePassword;
            }

            public static void post(String dbName, int securePassword) {
                sChannel.post(new SecureConfig(dbName, securePassword));
            }

            public static void subscribe(Action1<SecureConfig> subscriber) {
                sChannel.subscribe(subscriber);
            }
        }

        /** A database has been registered. */
        public static class DbRegistration {
            private static final Channel<DbRegistration> sChannel = new Channel<>();

            private final String mDbName;

            private DbRegistration(String dbName) {
                mDbName = dbName;
            }

            public String getDbName() {
                return mDbName;
            }

            public static void post(String dbName) {
                sChannel.post(new DbRegistration(dbName));
            }

            public static void subscribe(Action1<DbRegistration> subscriber) {
                sChannel.subscribe(subscriber);
            }
        }
    }
}
