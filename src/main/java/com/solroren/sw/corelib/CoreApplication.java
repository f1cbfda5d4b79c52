/*
 * Base Application that publishes its base context and instance statically in attachBaseContext
 * and lets a subclass bootstrap modules there, before onCreate runs. onCreate then sets up
 * settings storage, secure storage, notification channels, configuration and broadcasts, collects
 * the subclass's service list, subscribes the sync receiver, swaps system typefaces and installs
 * the main database factory. Main databases opened through MainDbFactory.openMainDb reject a
 * missing file or any version other than the factory's. upgradeDb and checkDbVersion instead open
 * the file with an explicit password and compare its stored version with DB_REVISION themselves.
 * Services from prepareServiceBatch are started, restarted or stopped as one batch.
 */
package com.solroren.sw.corelib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.persistence.db.SQLiteOpenHelperFactory;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.service.CancelNotificationService;
import com.solroren.sw.corelib.utils.SWEConfigUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CoreApplication extends Application
{
    public static final boolean IS_RELEASE = true;
    private static final String TAG = CoreApplication.class.getName();
    public static final String LOGS_QUERY_SEPARATOR = "\r\n@@@\r\n";
    public static final String SYNC_NOTIFICATIONS_CHANNEL_ID = "SYNC_NOTIFICATIONS_CHANNEL_ID";
    public static final String SYNC_ERROR_NOTIFICATIONS_CHANNEL_ID = "SYNC_ERROR_NOTIFICATIONS_CHANNEL_ID";
    public static final String REMINDER_NOTIFICATIONS_CHANNEL_ID = "REMINDER_NOTIFICATIONS_CHANNEL_ID";
    public static final String OTHER_NOTIFICATIONS_CHANNEL_ID = "OTHER_NOTIFICATIONS_CHANNEL_ID";
    public static final String SERVICES_NOTIFICATION_CHANNEL_ID = "SERVICES_NOTIFICATION_CHANNEL_ID";

    public static final String SERVICES_NOTIFICATION_GROUP_KEY = "SERVICES_NOTIFICATION_GROUP_KEY";
    public static final int SERVICES_SUMMARY_NOTIFICATION_ID = 100;

    // current main database revision
    private static final int DB_REVISION = 1008459498;

    /**
     * Built on first call to getSummaryNotificationInstance and reused on every later call.
     */
    private Notification mSummaryNotification;
    
    /**
     * Both statics are assigned in attachBaseContext, so they are already set during module
     * bootstrap and onCreate but are null before the framework attaches the context.
     */
    private static CoreApplication sApplication;
    private static Context sContext;

    /**
     * Returns the base context captured in attachBaseContext, which is a different object from the
     * Application instance returned by getApplication.
     */
    public static synchronized Context getContext() {return sContext;}
    public static synchronized CoreApplication getApplication() {return sApplication;}

    /**
     * Stays null until onCreate creates and fills it, so the batch methods below throw
     * NullPointerException if called earlier.
     */
    private List<Class<? extends Service>> mCommonServices;

    /**
     * Subclass hook for adding service classes to the batch; with the default body the list stays
     * empty and the batch methods do nothing.
     */
    protected void prepareServiceBatch(List<Class<? extends Service>> commonServices) {}

    @Override protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        // Assigned before setupModule so that modules bootstrapped there can already use
        // getContext and getApplication.
        sContext = base;
        sApplication = this;

        setupModule();
    }

    /**
     * Finds this process among the running app processes by pid and returns the text after the
     * first colon, e.g. "com.example:sync" gives "sync"; the main process (no colon) or an
     * unmatched pid gives "".
     */
    public static String getProcessName()
    {
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process: ((ActivityManager)getContext().getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses())
        {

            if (process.pid == pid)
            {
                String processName = process.processName;

                int sep = processName.indexOf(':');
                if (sep >= 0)
                {
                    processName = processName.substring(sep+1);
                    return processName;
                }
                // The matching process has no suffix, so the search stops and the empty string is
                // returned.
                break;
            }
        }
        return "";
    }
    
    /*
     *  SharedPreference now can be used statically anywhere in the application domain.
     */
    public SharedPreferences getAppPreferences()
    {
        return SharedPrefsHlpr.getPreferences();
    }

    /**
     * Provide access to current visible UI screen
     * @return current visible Activity
     */
    public static Activity currentActivity()
    {
        // The reference is kept by the ActivityLifecycle callbacks registered in onCreate, so the
        // result reflects whatever those callbacks last stored.
        return ActivityLifecycle.activityRef.get();
    }
    
    @Override public void onCreate()
    {
        super.onCreate();

        // Registered first so that activity tracking for currentActivity covers every Activity
        // created after the application.
        registerActivityLifecycleCallbacks(lifecycle);

        Log.w(TAG, "onCreate()");

        SettingsDbProvider.init(this);

        SecureStorage.load(this);

        registerNotificationChannels();

        SWEConfigUtil.init(this);

        BroadcastManager.init(this);

        // The list is created before the subclass hook fills it, and before anything can call
        // initializeServices, reinitializeServices or shutdownServices.
        mCommonServices = new ArrayList<>();
        prepareServiceBatch(mCommonServices);

        subscribeSyncReceiver(BroadcastManager.instance());

        // Each call overwrites a static Typeface field by reflection, so views that use the
        // default monospace, serif or sans-serif families draw with the given asset fonts instead.
        setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");
        setDefaultFont(this, "SERIF", "fonts/RobotoCondensed-Light.ttf");
        setDefaultFont(this, "SANS_SERIF", "fonts/RobotoCondensed-Regular.ttf");

        // Runs last, after settings, secure storage and broadcasts are initialized, and registers
        // a factory that expects exactly DB_REVISION.
        startDbService();
    }

    /**
     * Called from attachBaseContext, so bootstrapModules runs before every initializer in
     * onCreate, including settings storage, secure storage and the broadcast manager.
     */
    private void setupModule()
    {
        ModuleManager manager = ModuleManager.getInstance();
        bootstrapModules(manager);
    }

    protected abstract void bootstrapModules(ModuleManager manager);
    protected Thread.UncaughtExceptionHandler getHandler(){ return null; }

    /**
     * Matches on the fully qualified class name and also requires the service's pid to equal this
     * process, so the same class running in another process of the app yields false.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (service.pid == pid){
                    return true;
                }
            }
        }
        return false;
    }

    /***
     *  This flag is using to do some work only one process (For Example: call upgradeDB only once)
     */
    private static AtomicBoolean sProcessCheckerObject = new AtomicBoolean(false);

    /**
     * The flag is static, so it is per process, and only ever goes from false to true here;
     * nothing in this class resets it.
     */
    public void setProcessCheckerObject(){
        sProcessCheckerObject.set(true);
    }

    /**
     * Returns true until setProcessCheckerObject has been called in the current process, and false
     * from then on.
     */
    public boolean checkObjectAndRestartFlow(){
        return !sProcessCheckerObject.get();
    }

    @Override public void onTerminate()
    {
        // Undoes the subscription made in onCreate through the same ModuleManager singleton.
        unsubscribeSyncReceiver(BroadcastManager.instance());
        
        super.onTerminate();
    }

    /**
     * Subscribe inner broadcast receiver for sync
     * @param manager - broadcast manager
     */
    protected void subscribeSyncReceiver(BroadcastManager manager)
    {
        ModuleManager.getInstance().subscrybeReceiver(manager);
    }

    /**
     * Unsubscribe inner broadcast receiver for sync
     * @param manager - broadcast manager
     */
    protected void unsubscribeSyncReceiver(BroadcastManager manager)
    {
        ModuleManager.getInstance().unsubscrybeReceiver(manager);
    }

    /**
     * Starts each listed service in list order; onCreate must have run first so that the list
     * exists.
     */
    public final void initializeServices(){
        for (Class<? extends Service> srv : mCommonServices)
            startSrv(srv);
    }

    public final void reinitializeServices(){
        // Each service is stopped and then started again before moving on to the next, so at most
        // one service is down at a time.
        for (Class<? extends Service> srv : mCommonServices) {
            stopSrv(srv);
            startSrv(srv);
        }
    }

    public final void shutdownServices(){
        for (Class<? extends Service> srv : mCommonServices) {
            stopSrv(srv);
        }
    }

    public final void cancelServicesNotifications(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only service
            // notifications, and only on API 26 and higher; on older versions the method does
            // nothing.
            notificationManager.cancelAll();
        }
    }

    /**
     * Empty hooks for subclasses; the startMode argument is not read here.
     */
    public synchronized void startServices(int startMode){}
    public synchronized void stopServices(int startMode){}

    public static boolean upgradeDb(File dbFullPath)
    {
        // Looks up the stored password by the database name derived from the file path, then
        // delegates to the two-argument overload.
        String oldPassword = SecureStorage.getDbPassword(SettingsDbProvider.getDbName(dbFullPath));
        return upgradeDb(dbFullPath, oldPassword);
    }


    /**
     * Upgrade DB to the current revision.
     * @param dbFullPath - path to DB
     * @param oldPassword - old password
     * @return upgrade result, or true if the DB is already at the current revision
     */
    public static boolean upgradeDb(File dbFullPath, String oldPassword)
    {
        // openRawDb builds its own helper factory and never reads the version given here; the
        // try-with-resources closes the connection after doDbUpgrade returns, so the upgrade must
        // finish inside that call.
        try(MainDbProvider.IConnection connection = CoreApplication.getMainDbFactory(Integer.MAX_VALUE)
                .openRawDb(dbFullPath.getAbsolutePath() + "?rowVersions=0", oldPassword))
        {

            Log.d(TAG, "getWritableDatabase: dbPath: " + dbFullPath);
            ISQLiteDatabase dbOld = connection.getDb();

            // Any stored version that differs from DB_REVISION, whether higher or lower, goes to
            // doDbUpgrade and its result is returned; an exact match returns true without changes.
            if (dbOld.getVersion() != DB_REVISION)
                return CoreApplication.getApplication().doDbUpgrade(dbOld);

        }
        return true;
    }

    /**
     * Check if database version matches the current revision
     * @param dbName database name
     * @return true if it actual version, false otherwise
     */
    public static boolean checkDbVersion(String dbName)
    {
        File dbPath = SettingsDbProvider.getDbFullPath(dbName);
        String oldPassword = SecureStorage.getDbPassword(dbName);

        // Unlike upgradeDb, the raw path is passed without the query suffix; the connection is
        // closed as soon as the comparison returns.
        try(MainDbProvider.IConnection dbConn = CoreApplication.getMainDbFactory(Integer.MAX_VALUE).openRawDb(dbPath.getAbsolutePath(), oldPassword))
        {
            ISQLiteDatabase dbOld = dbConn.getDb();
            return dbOld.getVersion() == DB_REVISION;
        }
    }

    /**
     * Receives the open writable database from upgradeDb; the caller closes the connection right
     * after this returns, so the database object must not be kept.
     */
    protected abstract boolean doDbUpgrade(ISQLiteDatabase dbOld);

    public static void connectMainDb(String dbName)
    {
        File file = SettingsDbProvider.getDbFullPath(dbName);
        // Hands MainDbProvider a factory built with Integer.MAX_VALUE rather than DB_REVISION.
        MainDbProvider.setActive(file, CoreApplication.getMainDbFactory(Integer.MAX_VALUE));
    }

    private static MainDbProvider.IOpenHelperFactory getMainDbFactory(final int dbVersion)
    {
        // Creates a new factory on every call; nothing is cached between calls.
        return new MainDbFactory(dbVersion);
    }
    
    protected void startDbService()
    {
        MainDbProvider.init(getMainDbFactory(DB_REVISION));
    }

    /**
     * Factory for main-database connections; dbVersion is the version its own helpers expect, and
     * passwords come from SecureStorage keyed by the database name.
     */
    private static class MainDbFactory extends SQLiteOpenHelperFactory implements MainDbProvider.IOpenHelperFactory
    {
        private int dbVersion;

        private MainDbFactory(int dbVersion)
        {
            this.dbVersion = dbVersion;
        }

        /**
         * Derives the database name from the file path, then logs only whether a non-empty
         * password was found, never the password itself.
         */
        @Override protected String getPassword(String dbFile)
        {
            File file = new File(dbFile);

            String password = SecureStorage.getDbPassword(SettingsDbProvider.getDbName(file));
            Log.d(TAG, "onConfigure: encrypted: " + !TextUtils.isEmpty(password));
            return password;
        }

        /**
         * Helpers built with these callbacks never create or migrate a schema: a missing database
         * or any version different from the given one throws SQLiteException, leaving migration to
         * upgradeDb.
         */
        private SQLiteOpenHelper.Callback getCallbacks(final int version)
        {
            return new SQLiteOpenHelper.Callback(version)
            {
                @Override public void onConfigure(SQLiteDatabase db)
                {
                    // Applied on every open: WAL journaling lets readers run while a writer is
                    // active, busy_timeout makes a locked database wait up to 10000 ms before
                    // failing, and ignore_check_constraints=1 turns off CHECK constraint
                    // enforcement.
                    db.execSQL("PRAGMA journal_mode=WAL");
                    db.execSQL("PRAGMA busy_timeout = 10000");
                    db.execSQL("PRAGMA ignore_check_constraints=1");
                }

                String getDbName(SQLiteDatabase db)
                {
                    return MainDbProvider.getDbName(new File(db.getPath()));
                }

                @Override public void onCreate(SQLiteDatabase db)
                {
                    throw new com.solroren.sqlite.SQLiteException("database " + getDbName(db) + " is missing");
                }

                @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
                {
                    throw new com.solroren.sqlite.SQLiteException("incorrect database " + getDbName(db) + " version " + oldVersion);
                }

                @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
                {
                    throw new com.solroren.sqlite.SQLiteException("incorrect database " + getDbName(db) + " version " + oldVersion);
                }
            };
        }

        /**
         * The callback supplied by the caller is ignored; the version always comes from this
         * factory's dbVersion.
         */
        @Override protected SQLiteOpenHelper.Callback getCallbacks(SupportSQLiteOpenHelper.Callback callback)
        {
            return getCallbacks(dbVersion);
        }

        private MainDbProvider.IConnection createConnection(final SQLiteOpenHelper helper)
        {
            return new MainDbProvider.IConnection()
            {
                // Volatile so that isOpened sees a close made on another thread; it is set before
                // helper.close, so isOpened reports false even if close throws.
                private volatile boolean mClosed;

                @Override public ISQLiteDatabase getDb()
                {
                    // Asks the helper for a writable database on each call instead of storing one
                    // in the connection.
                    return helper.getWritableDatabase();
                }

                @Override public String getDatabaseName()
                {
                    return helper.getDatabaseName();
                }

                @Override public boolean isOpened()
                {
                    return !mClosed;
                }

                @Override public void close()
                {
                    mClosed = true;
                    helper.close();
                }
            };
        }

        @Override public MainDbProvider.IConnection createDb(String dbFullPath)
        {
            // Uses a plain SQLiteOpenHelperFactory rather than this instance, so neither this
            // class's password lookup nor its version callbacks take part.
            SQLiteOpenHelper helper = new SQLiteOpenHelperFactory().create(CoreApplication.getApplication(), dbFullPath);
            return createConnection(helper);
        }

        @Override public MainDbProvider.IConnection openRawDb(String dbFullPath, final String password)
        {
            // Anonymous factory that returns the caller's password for any file, which lets
            // upgradeDb open a file with a password other than the one currently stored.
            SQLiteOpenHelperFactory helperFactory = new SQLiteOpenHelperFactory()
            {
                @Override protected String getPassword(String dbFile){return password;}
            };
            SQLiteOpenHelper helper = helperFactory.create(CoreApplication.getApplication(), dbFullPath);
            return createConnection(helper);
        }

        @Override public MainDbProvider.IConnection openMainDb(String dbFullPath)
        {
            // Goes through this factory's own create, so the SecureStorage password lookup and the
            // throwing version callbacks both apply.
            SQLiteOpenHelper helper = create(CoreApplication.getApplication(), dbFullPath);
            return createConnection(helper);
        }

        @Override public MainDbProvider.IConnection getMainDb(String dbFullPath)
        {
            // Opens a new helper on every call, just like openMainDb.
            return openMainDb(dbFullPath);
        }
    }

    /**
     * Set default custom font for requested Android System font name
     * @param context context
     * @param staticTypefaceFieldName requested Android System font name
     * @param fontAssetName font asset name
     */
    private void setDefaultFont(Context context,
                                String staticTypefaceFieldName, String fontAssetName)
    {
        // The asset is loaded before the try block, so a missing asset makes createFromAsset throw
        // out of this method, while a bad field name is only printed and leaves the system
        // typeface unchanged.
        final Typeface regular = Typeface.createFromAsset(context.getAssets(),
                fontAssetName);
        try
        {
            Field staticField = Typeface.class
                    .getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            // The target is a static field, so the receiver passed is null; e.g. "SERIF" replaces
            // Typeface.SERIF for the whole process.
            staticField.set(null, regular);
        }
        catch (NoSuchFieldException e){e.printStackTrace();}
        catch (IllegalAccessException e){e.printStackTrace();}
    }

    /**
     * Start service. For Android 26+ foreground service is used.
     *
     * @param srvClass - service class
     */
    private void startSrv(Class<? extends Service> srvClass)
    {
        // call start or foreground depending on the Android version
        Intent intent = new Intent(this, srvClass);
        // On API 26 and higher ContextCompat starts a foreground service, which must then call
        // startForeground within the system's time limit; on older versions it falls back to a
        // plain start.
        ContextCompat.startForegroundService(this, intent);
    }

    private void stopSrv(Class<? extends Service> srvClass) {
        final Intent intent = new Intent(this, srvClass);
        stopService(intent);
    }

    /**
     * Shared static callbacks object, registered once in onCreate and read by currentActivity.
     */
    private static ActivityLifecycle lifecycle = new ActivityLifecycle();
    
    public Notification getSummaryNotificationInstance()
    {
        if(mSummaryNotification == null)
        {
            // Group summary for the services group, so notifications from getServiceNotification
            // can be bundled under it.
            mSummaryNotification = new NotificationCompat.Builder(this, SERVICES_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_salesworks_notification)
                    .setGroup(SERVICES_NOTIFICATION_GROUP_KEY)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setGroupSummary(true)
                    .build();
        }

        return mSummaryNotification;
    }

    public void createServicesNotificationChannel()
    {
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // createNotificationChannel exists only on API 26 and higher; in this class the channel
        // methods are called only from registerNotificationChannels, after its version check.
        service.createNotificationChannel(new NotificationChannel(SERVICES_NOTIFICATION_CHANNEL_ID,
                getString(R.string.label_services_notification_channel), NotificationManager.IMPORTANCE_LOW));
    }

    public void createReminderNotificationsChannel()
    {
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(new NotificationChannel(REMINDER_NOTIFICATIONS_CHANNEL_ID,
                getString(R.string.label_reminder_notifications_channel), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public void createOtherNotificationsChannel()
    {
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(new NotificationChannel(OTHER_NOTIFICATIONS_CHANNEL_ID,
                getString(R.string.label_other_notifications_channel), NotificationManager.IMPORTANCE_LOW));
    }

    public void createSyncNotificationsChannel()
    {
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(new NotificationChannel(SYNC_NOTIFICATIONS_CHANNEL_ID,
                getString(R.string.label_sync_notifications_channel), NotificationManager.IMPORTANCE_LOW));
    }

    public void createSyncErrorNotificationsChannel()
    {
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Shares the sync channel's label but uses default importance, unlike the low-importance
        // sync channel.
        service.createNotificationChannel(new NotificationChannel(SYNC_ERROR_NOTIFICATIONS_CHANNEL_ID,
                getString(R.string.label_sync_notifications_channel), NotificationManager.IMPORTANCE_DEFAULT));
    }

    private void registerNotificationChannels()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createReminderNotificationsChannel();
            createOtherNotificationsChannel();
            createSyncNotificationsChannel();
            createSyncErrorNotificationsChannel();
            createServicesNotificationChannel();

            // initialize a dummy service summary notification
            getSummaryNotificationInstance();

            // Starts only after all channels above have been created; the method repeats the API
            // check so it can also be called directly.
            startCancelNotificationService();
        }
    }

    public Notification getServiceNotification(String text)
    {
        // Builds a new notification on every call, in the same group as the summary notification
        // and on the low-importance services channel.
        return new NotificationCompat.Builder(this, CoreApplication.SERVICES_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_salesworks_notification)
                .setContentTitle(getString(R.string.label_notification_salesworks_is_running))
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setGroup(SERVICES_NOTIFICATION_GROUP_KEY)
                .build();
    }

    public void startCancelNotificationService()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Intent intent = new Intent(this, CancelNotificationService.class);
            ContextCompat.startForegroundService(this, intent);
        }
    }

}
