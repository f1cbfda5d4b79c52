package com.solroren.sw.module.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.DbListViewModel;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.service.CancelNotificationService;
import com.solroren.sw.module.login.activities.SplashScreenActivity;
import com.solroren.swe.sync.ie.Client;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shared steps of the login tests: a registered main database, a stored password, the launcher
 * start, typing and clicking on the login screen.
 */
public final class LoginFixture {
    public static final String DB = "shop";
    public static final String PASSWORD = "24681357";

    private LoginFixture() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What a device gives the app before its login screen is usable: the permissions the login
     * click asks for, its keep-alive service running, and the battery prompt already answered.
     */
    public static void prepareDevice() {
        // Android's own spinner selection: Robolectric's default calls onItemSelected at once,
        // also for setSelection(-1) on an empty list, which Android never does
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A crash in a background thread fails the test at its next idle of the main looper,
        // instead of ending the whole test process as the app's crash handler does on a device
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> new Handler(Looper.getMainLooper())
                .post(() -> {
                    throw new AssertionError("uncaught in thread " + thread.getName(), e);
                }));
        newProcess();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        keepAliveServiceRunning();
        SharedPrefsHlpr.putBoolean("DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG", true);
    }

    /**
     * The keep-alive service the login screen starts, listed as running, as a device lists it
     * (Robolectric lists no started service).
     */
    public static void keepAliveServiceRunning() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app(), CancelNotificationService.class);
        service.pid = Process.myPid();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(service));
    }

    /**
     * Robolectric gives each test a new application but keeps the statics of the classes it has
     * loaded; this drops the process-wide state of the app (settings database, active main
     * database, loaded modules, foreground tracking, cached preferences and lists) and builds it again for
     * the current application, as a fresh process would.
     */
    private static void newProcess() {
        try {
            MainDbProvider.closeActiveDb();
            Field con = SettingsDbProvider.class.getDeclaredField("con");
            Field db = SettingsDbProvider.class.getDeclaredField("db");
            con.setAccessible(true);
            db.setAccessible(true);
            if (con.get(null) != null) {
                ((SupportSQLiteOpenHelper) con.get(null)).close();
            }
            con.set(null, null);
            db.set(null, null);
            SettingsDbProvider.init(app());

            Field prefs = SharedPrefsHlpr.class.getDeclaredField("mPrefs");
            prefs.setAccessible(true);
            prefs.set(null, null);

            // the database list back to "never loaded"
            Field dbList = DbListViewModel.class.getDeclaredField("sData");
            dbList.setAccessible(true);
            Field value = LiveData.class.getDeclaredField("mData");
            Field version = LiveData.class.getDeclaredField("mVersion");
            Field notSet = LiveData.class.getDeclaredField("NOT_SET");
            value.setAccessible(true);
            version.setAccessible(true);
            notSet.setAccessible(true);
            value.set(dbList.get(null), notSet.get(null));
            version.setInt(dbList.get(null), -1);

            // the view models' factory, which keeps the first application it was given
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);

            CoreTestApplication.dropModules();
            Method setup = CoreApplication.class.getDeclaredMethod("setupModule");
            setup.setAccessible(true);
            setup.invoke(app());

            Field foreground = Foreground.class.getDeclaredField("instance");
            foreground.setAccessible(true);
            foreground.set(null, null);
            Foreground.init(app());
            LockScreenChecker.getInstance().resetStartBackgroundTime();
            // Play services read the manifest's gms version once per process; the app's
            // advertising-id task of an earlier test may have read it while its application was
            // being torn down (none found), which every later check would then report
            Field gmsVersionRead = Class.forName("com.google.android.gms.common.internal.zzp").getDeclaredField("zzeo");
            gmsVersionRead.setAccessible(true);
            gmsVersionRead.setBoolean(null, false);
            // FileProvider caches its roots statically: in a fresh process they are this test's folders.
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
            Preferences.resetFull();
            UserPrefs.reset();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A main database file made as the first sync makes one (MainDbProvider.createDb with row
     * versions off, then the schema) and filled by the given SQL.
     */
    public static File makeDb(File file, String... sql) {
        file.getParentFile().mkdirs();
        try (MainDbProvider.IConnection connection = MainDbProvider.createDb(file.getAbsolutePath() + "?rowVersions=0")) {
            Client.createDb(app(), connection.getDb());
        }
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(file.getAbsolutePath())) {
            for (String statement : sql) {
                connection.getDb().execSQL(statement);
            }
        }
        return file;
    }

    /** A main database registered as an imported or synced one is (DbManager.addDbName). */
    public static File registerDb(String name, String... sql) {
        File file = makeDb(SettingsDbProvider.getDbFullPath(name), sql);
        DbManager.addDbName(name);
        return file;
    }

    /** The password a user set and last logged in with (its secure storage created with it). */
    public static void storePassword(String password) {
        SettingsDb.getPassword().setPassword(SecureStorage.getSHA256(password));
        SettingsDb.getPassword().setTries(1);
        SecureStorage.load(app(), password);
    }

    /** The launcher, followed to the screen it opens. */
    public static ActivityController<LoginActivity> launch() {
        startedActivities();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = shadowOf(app()).getNextStartedActivity();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        idle();
        return login;
    }

    public static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap, later than the double-tap guard of the previous one. */
    public static void click(android.app.Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Lets background work (executors, coroutines) finish, running what it posts back. The app's
     * clock goes on with the wait, so what the main thread does later (a delayed post, a timeout)
     * happens too.
     */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The password typed and Log in tapped on the login screen. */
    public static void logIn(LoginActivity login, String password) {
        type(login, R.id.frg_login_pass_edtext, password);
        click(login, R.id.frg_login_login_view);
    }

    /** The database manager, opened from the login screen behind the stored password. */
    public static DbManagerFragment openDbManager(LoginActivity login, String password) {
        click(login, R.id.frg_login_db_manager);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)
                ((androidx.fragment.app.DialogFragment) login.getSupportFragmentManager()
                        .findFragmentByTag("com.solroren.sw.module.login.LoginFragment.TAG_PASSWORD_DIALOG")).getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_db_password_edtext)).setText(password);
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return (DbManagerFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started since the last call. */
    public static List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return started;
    }
}
