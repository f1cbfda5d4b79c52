/*
 * Sets up the process-wide application object. On creation it configures logging, tracking, a
 * crash handler chained around ACRA, Firebase and several broadcast receivers, and it reports a
 * device identifier to Firebase Analytics, either at once or from a background task depending on
 * the SDK level. Module loading goes through bootstrapModules, which gives the main module a
 * bootstrapper that appends the login, synchronization and questionnaire modules. startServices
 * and stopServices choose the services to run from the index of a MobileModuleMode value, with
 * different sets for SalesWorks and Supervisor. A database upgrade first cancels that database's
 * queued sync tasks, then runs the client upgrade and turns runtime failures into a false result.
 */
package com.solroren.sw.SWE;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.crash_handler.SWECrashHandler;
import com.solroren.sw.SWE.image_recognition.image_recognition.ImageRecognitionHelper;
import com.solroren.sw.SWE.logger.LoggerInit;
import com.solroren.sw.SWE.module.SalesWorksModule;
import com.solroren.sw.SWE.plugin.PluginManager;
import com.solroren.sw.SWE.services.InformationNotificationsService;
import com.solroren.sw.SWE.services.ReportsService;
import com.solroren.sw.SWE.services.UPLService;
import com.solroren.sw.SWE.services.gps.merch_tracking.MerchTrackingService;
import com.solroren.sw.SWE.services.gps.visit_cord.MDBWriter;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWSync.DevUtil;
import com.solroren.sw.core.ProcessRecreatedException;
import com.solroren.sw.core.util.LoggerReportSenderFactory;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.module.AtomModule;
import com.solroren.sw.corelib.module.ModuleBootstrapper;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.service.InternetCheckService;
import com.solroren.sw.corelib.service.TrueTimeBroadcastReceiver;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.content_task.ClearSyncTasksAfterImport;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.ImageRecognitionAppService;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.intelligence_retail.IntelligenceRetailService;
import com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration.IntelligenceRetailAppHelper;
import com.solroren.sw.module.content.services.RestartFileContentManagerServiceAfterImport;
import com.solroren.sw.module.login.Foreground;
import com.solroren.sw.module.login.LoginModule;
import com.solroren.sw.module.questionnaire.QuestionnaireModule;
import com.solroren.sw.module.synchronization.SWSync.TelemetryAmazonService;
import com.solroren.sw.module.synchronization.module.SynchronizationModule;
import com.solroren.sw.module.synchronization.queue_sync.sync.CountersHelper;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService;
import com.solroren.swe.sync.ie.Client;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;
import org.apache.log4j.Logger;

/**
 * ACRA puts only the listed fields into each crash report and passes reports to the senders built
 * by LoggerReportSenderFactory; alsoReportToAndroidFramework lets the platform's own crash
 * handling run as well.
 */
@AcraCore(
        alsoReportToAndroidFramework = true,
        reportContent = {
                ReportField.USER_CRASH_DATE,
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.BRAND,
                ReportField.PHONE_MODEL,
                ReportField.STACK_TRACE,
        },
        reportSenderFactoryClasses = {
                LoggerReportSenderFactory.class
        })
public class SalesWorksApplication extends CoreApplication implements Configuration.Provider {
    private final static String TAG = SalesWorksApplication.class.getCanonicalName();
    // Assigned in onCreate right after LoggerInit.init, so it is still null for any code that runs
    // before that step.
    private Logger LOG;
    // Set in the constructor, so getContext returns this instance as soon as the platform
    // constructs the application, before onCreate runs.
    private static SalesWorksApplication sInstance;
    // Holds the default handler read right after ACRA.init; each SWECrashHandler wraps it. It
    // stays null until setupCrashHandler runs.
    Thread.UncaughtExceptionHandler mACRAExceptionHandler;

    public static synchronized SalesWorksApplication getContext() {
        return sInstance;
    }

    public SalesWorksApplication() {
        sInstance = this;
    }

    // Order matters: ACRA.init must run first so that the default handler read next is ACRA's.
    // Replacing the handler before that would wrap the platform handler instead, and ACRA would be
    // left out of the chain.
    private void setupCrashHandler() {
        // initialize ACRA
        ACRA.init(this);
        // Get ACRA exception handler
        mACRAExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Add handler for handling exceptions
        Thread.setDefaultUncaughtExceptionHandler(new SWECrashHandler(mACRAExceptionHandler));

        FirebaseApp.initializeApp(getContext());
        FirebaseCrashlytics.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 29 and above the identifier comes from the advertising ID. That lookup blocks, so
        // it runs in DeviceIdGetter off the main thread. Older levels get an ID from
        // DevUtil.GetDeviceId synchronously.
        if (Build.VERSION.SDK_INT >= 29) {
            new DeviceIdGetter().execute();
        } else {
            setUpFirebaseAnalitics(com.solroren.sw.SWSync.DevUtil.GetDeviceId(0, getContext()));
        }
        // The logging setup has to happen before Logger.getLogger so the logger uses that
        // configuration.
        LoggerInit.init(getContext());
        LOG = Logger.getLogger(SalesWorksApplication.class);
        SalesWorksTracker.getInstance(this).initialize();

        enableStrictMode();

        startCancelNotificationService();

        Foreground.init(this);

        // Crashes thrown before this call still go to whatever default handler was installed at
        // that time.
        setupCrashHandler();

        registerBroadcastReceivers();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Because the class implements Configuration.Provider, WorkManager takes its settings from
        // here; only INFO and higher messages are logged.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }

    @Override
    public boolean checkObjectAndRestartFlow() {
        // The base method returns true when the OS recreated this object without calling onCreate.
        // That case throws, so this method can only return false.
        boolean objectRecreated = super.checkObjectAndRestartFlow();
        if (objectRecreated) {
            // object was recreated so onCreate() hasn't been invoked -> flow will be restored by OS
            throw new ProcessRecreatedException();
        }
        return objectRecreated;
    }

    @Override
    protected void bootstrapModules(ModuleManager modules) {
        // The bootstrapper is attached before loadModule, so it is in place when the manager loads
        // the module.
        SalesWorksModule salesWorksModule = new SalesWorksModule(false);
        salesWorksModule.setBootstrap(new SwBootstrap());
        modules.loadModule(salesWorksModule);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs as early as possible, before classes from secondary dex files are needed.
        MultiDex.install(this);
    }

    @Override
    protected Thread.UncaughtExceptionHandler getHandler() {
        // Each call builds a new handler around the same saved ACRA handler, so the chain matches
        // the one set up in setupCrashHandler.
        return new SWECrashHandler(mACRAExceptionHandler);
    }

    @Override
    protected void prepareServiceBatch(List<Class<? extends Service>> serviceClasses) {
        // Adds seven service classes to the caller's list, after the entries added by the base
        // class.
        super.prepareServiceBatch(serviceClasses);
        serviceClasses.add(MerchTrackingService.class);
        serviceClasses.add(UPLService.class);
        serviceClasses.add(MDBWriter.class);
        serviceClasses.add(InformationNotificationsService.class);
        serviceClasses.add(ReportsService.class);
        serviceClasses.add(PluginManager.LoaderService.class);
        serviceClasses.add(TelemetryAmazonService.class);
    }

    @Override
    public synchronized void startServices(int moduleModeIndex) {
        super.startServices(moduleModeIndex);
        Log.d(TAG, "startServices(" + moduleModeIndex + ")");
        // The index is treated as an ordinal of MobileModuleMode; for example, 0 selects the first
        // constant. An index outside the enum range throws ArrayIndexOutOfBoundsException.
        MobileModuleMode moduleMode = MobileModuleMode.values()[(moduleModeIndex)];
        // Clears the state of the three preference binders before any service starts for the
        // selected mode.
        Preferences.reset();
        UserPrefs.reset();
        UserProfilesScreenDetails.reset();

        Context context = getContext();
        // The coordinate and internet-check services start in every mode. ContextCompat falls back
        // to startService below API 26.
        ContextCompat.startForegroundService(getContext(), new Intent(getContext(), CoordinatesService.class));
        ContextCompat.startForegroundService(getContext(), new Intent(getContext(), InternetCheckService.class));

        if (moduleMode == MobileModuleMode.SalesWorks) {
            ((SalesWorksApplication) context.getApplicationContext()).initializeServices();

            // The image recognition services start only when their helper checks allow it;
            // stopServices applies the same checks.
            if (ContentFragment.useIRIntrtl()) {
                ContextCompat.startForegroundService(context, new Intent(context, IntelligenceRetailService.class));
            }
            if (IrAppHelper.useIrMobileApp()) {
                ContextCompat.startForegroundService(context, new Intent(context, ImageRecognitionAppService.class));
            }
            IntelligenceRetailAppHelper.checkBroadcastsWhileDbClosed();
        } else if (moduleMode == MobileModuleMode.Supervisor) {
            // Does the same API-level check as ContextCompat, written out by hand. The MDBWriter
            // here is the supervisor class, not the imported visit_cord one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, UPLService.class));
                context.startForegroundService(new Intent(context, com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService.class));
                context.startForegroundService(new Intent(context, com.solroren.sw.supervisor.services.gps.event.MDBWriter.class));
            } else {
                context.startService(new Intent(context, UPLService.class));
                context.startService(new Intent(context, com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService.class));
                context.startService(new Intent(context, com.solroren.sw.supervisor.services.gps.event.MDBWriter.class));
            }
        }
    }

    @Override
    public synchronized void stopServices(int moduleModeIndex) {
        // Mirrors startServices: services for the selected mode stop first, then the two common
        // services.
        MobileModuleMode moduleMode = MobileModuleMode.values()[(moduleModeIndex)];

        Context context = getContext();
        if (moduleMode == MobileModuleMode.SalesWorks) {
            ((SalesWorksApplication) context.getApplicationContext()).shutdownServices();

            if (ContentFragment.useIRIntrtl()) {
                context.stopService(new Intent(context, IntelligenceRetailService.class));
            }

            if (IrAppHelper.useIrMobileApp()) {
                context.stopService(new Intent(context, ImageRecognitionAppService.class));
            }
        } else if (moduleMode == MobileModuleMode.Supervisor) {
            context.stopService(new Intent(context, UPLService.class));
            context.stopService(new Intent(context, com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService.class));
            context.stopService(new Intent(context, com.solroren.sw.supervisor.services.gps.event.MDBWriter.class));
        }
        // Stopped in every mode, matching the unconditional start in startServices.
        context.stopService(new Intent(context, CoordinatesService.class));
        context.stopService(new Intent(context, InternetCheckService.class));
    }

    private void registerBroadcastReceivers() {
        // These receivers are registered on the application, so they stay registered for the life
        // of the process.
        ClearSyncTasksAfterImport.register(this);
        RestartFileContentManagerServiceAfterImport.register(this);
        TrueTimeBroadcastReceiver.register(this);

        // while SalesWorksApplication is alive
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on every connectivity change, whether a network appeared or dropped, so
                // these three uploads are attempted again whenever the network state changes.
                new ImageRecognitionHelper().syncIrData(context);
                new TAXNumbersMonitor.TAXNumberLoader().uploadVisitTaxData(context, false);
                new CountersHelper().sendCanceledVisitCounter(context);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // -----------------------------------------------------------------------------------------
        // Intelligence Retail app integration
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes the application, not the receiver's context, along with the
                // completed-visit broadcast.
                IntelligenceRetailAppHelper.processBroadcast(SalesWorksApplication.this, intent);
            }
        }, new IntentFilter("com.intrtl.app.BROADCAST_VISIT_COMPLETED"));

        // -----------------------------------------------------------------------------------------
        // AI Shelf Recognition Camera app integration
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Handles the camera app's session-completed broadcast the same way, again passing
                // the application as context.
                AiSrCameraAppHelper.processBroadcast(SalesWorksApplication.this, intent);
            }
        }, new IntentFilter("com.solroren.sw.ircamera.BROADCAST_SESSION_COMPLETED"));
    }

    private void enableStrictMode() {
        boolean enable = Boolean.valueOf(SWEConfigUtil.instance().getConfig("strict_mode"));
    }

    @Override
    protected boolean doDbUpgrade(ISQLiteDatabase db) {

        Context context = getContext();
        // The database name comes from the file path, so only sync tasks tied to this database are
        // cancelled.
        String dbName = SettingsDbProvider.getDbName(new File(db.getPath()));
        try {
            // Queued sync tasks for this database are cancelled before Client.upgradeDb changes
            // it.
            SyncTask.cancelDbTasks(context, dbName);
            Client.upgradeDb(context, db, null);
            return true;
        } catch (RuntimeException e) {
            LOG.error("db upgrade failed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    // Builds an identifier from "A-", the encoded advertising ID and a device spec. Any exception
    // leaves the fallback "undefinedId". onPostExecute hands the result to Firebase on the main
    // thread.
    private class DeviceIdGetter extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... voids) {
            String result = "undefinedId";
            try {
                String adId = getAdverisingId();
                if (adId == null || adId.length() != 0) {
                    adId = "A-".concat(DevUtil.encodeDeviceId(adId));
                    result = adId + DevUtil.getDeviceSpec(adId, null);
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            setUpFirebaseAnalitics(result);
        }

        /**
         * Returns an empty string when the advertising ID lookup throws or yields no info.
         */
        private String getAdverisingId() {
            String result = "";
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(adInfo != null)
                result = adInfo.getId();
            return result;
        }
    }


    // Uses the identifier as the Firebase user ID and as a user property. Each of the two logged
    // events gets a bundle with the current date-time, formatted in the default locale, and the
    // device ID.
    private void setUpFirebaseAnalitics(String userId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setUserProperty("test_property_1", "value_1");
        firebaseAnalytics.setUserProperty("device_id", userId);
        firebaseAnalytics.setUserId(userId);
        Bundle bundle= new Bundle();
        bundle.putString("start_date", DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
        bundle.putString("device_id", userId);
        firebaseAnalytics.logEvent("login", bundle);
        firebaseAnalytics.logEvent("test_event_1", bundle);
    }


    // Appends the login, synchronization and questionnaire modules, in that order, to the module
    // being bootstrapped.
    private class SwBootstrap extends ModuleBootstrapper  {

        @Override
        public void bootstrap(@NonNull AtomModule module, @NonNull ModuleManager modules) {
            module.appendModule(new LoginModule(module));
            module.appendModule(new SynchronizationModule(false));
            module.appendModule(new QuestionnaireModule(false));
        }
    };
}
