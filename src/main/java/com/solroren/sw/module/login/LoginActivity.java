/*
 * Hosts the login screen: it records how it was started, shows either a login fragment or a
 * database manager fragment in one container, and on a fresh creation may first ask to exempt the
 * app from battery optimization before checking quiet sync. The static starters write SP_ONLY_LOCK
 * to shared preferences before launching, and onCreate, onStart and onBackPressed read that flag
 * back through isOnlyLock. The quiet-sync check runs in one of three ways: directly, after the
 * power-saving dialog's OK callback, or on the next onResume once permissions were granted,
 * signalled by mShowQuiteSyncDialog. Background and logo images come from the database image
 * loader by type, with bundled drawables as the fallback.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.service.CancelNotificationService;
import com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment;
import com.solroren.sw.module.login.activities.StartActivity;
import com.solroren.sw.module.login.db.DbImageLoader;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.sw.module.synchronization.quite_sync.QuiteSyncDialogFragment;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own long-click listener on the login background, which is how the
 * development menu is reached.
 */
public class LoginActivity extends AppCompatActivity implements View.OnLongClickListener {

    //extra key
    public static final String CRASHED_KEY = "CRASHED_KEY ";

    //Fragments
    private static final String FRAGMENT_DB_MANAGER = "FRAGMENT_DB_MANAGER";
    /**
     * The same tag is used to add the login fragment and to find it again after recreation, so
     * both uses must match.
     */
    public static final String FRAGMENT_LOGIN = "FRAGMENT_LOGIN";
    public static final String FRAGMENT_SYNC = "FRAGMENT_SYNC";
    private static final String FRAGMENT_DB = "FRAGMENT_DB";
    // shared preference key for the mobile module mode
    public static final String SHARED_PREFERENCES_MMODE_KEY = "CURRENT_MMOD";

    // shared preference key
    public final static String SP_ONLY_LOCK = "spOnlyLock";

    //Bundle keys
    private static final String BUNDLE_DB_FRAGMENT_KEY = "BUNDLE_DB_FRAGMENT_KEY";
    /**
     * Restored into mIsFromDbManager; saved together with the other flags in onSaveInstanceState.
     */
    private static final String BUNDLE_FROM_DB_FRAGMENT_KEY = "BUNDLE_FROM_DB_FRAGMENT_KEY";
    private static final String BUNDLE_RELEASE_ENABLED_KEY = "BUNDLE_RELEASE_ENABLED_KEY";

    /**
     * True only when the activity was created without saved state, so onStart shuts down services
     * and closes the database on a fresh start but not after a configuration change.
     */
    private boolean mFirstStart;
    /**
     * Read from the launch intent in retrieveData and forwarded to every new LoginFragment through
     * its arguments.
     */
    private boolean mIsCrashed;
    private static final String KEY_SHOW_QUITE_SYNC_DIALOG = "KEY_SHOW_QUITE_SYNC_DIALOG";
    /**
     * Request code shared by every permission request from this activity;
     * onRequestPermissionsResult reacts only to this code.
     */
    private static final int REQUEST_PERMISSION_TO_QUITE_SYNC = 1;
    /**
     * Set when the quiet-sync permissions are granted; onResume then runs checkQuiteSync once and
     * clears it. It is saved across recreation.
     */
    private boolean mShowQuiteSyncDialog;

    public static final String EXTRA_NEED_TO_DELETE = "EXTRA_NEED_TO_DELETE";

    /**
     * Kept so that showLoginFragment can put this same instance back after the database manager
     * fragment.
     */
    private LoginFragment mLoginFragment;
    /**
     * True while the database manager fragment is shown; when it is restored as true, onCreate
     * does not add a new login fragment over it.
     */
    private boolean mIsDbFragmentActive = false;
    /**
     * Set when the database manager is left for the login fragment, and read by other code through
     * isFromDbManager.
     */
    private boolean mIsFromDbManager = false;
    /**
     * The development menu on long click is offered only while this is false; a fresh creation
     * sets it to true and a recreation restores the saved value.
     */
    private boolean mReleaseEnabled = false;

    /**
     * Writes the lock-only flag as true and starts the activity with no extra intent flags, so it
     * opens on top of the calling activity's task, with the crash flag false.
     */
    public static void startLogInActivityOnTimeout(Activity act) {
        Intent intentLoginActivity = new Intent(act, LoginActivity.class);
        SharedPrefsHlpr.putBoolean(SP_ONLY_LOCK, true);
        intentLoginActivity.putExtra(CRASHED_KEY, false);
        act.startActivity(intentLoginActivity);
    }

    /**
     * The default flags NEW_TASK and CLEAR_TASK start the login in a task that is cleared of any
     * activities it held.
     */
    public static void startLoginActivity(Context context, boolean onlyLock, boolean isCrashed) {
        startLoginActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, onlyLock, isCrashed);
    }

    /**
     * The lock-only flag goes to shared preferences, not to the intent, so it outlives this
     * intent; it is written before startActivity so the new activity reads the current value.
     */
    public static void startLoginActivity(Context context, int intentFlags, boolean onlyLock, boolean isCrashed) {
        Intent intentLoginActivity = new Intent(context, LoginActivity.class);
        SharedPrefsHlpr.putBoolean(SP_ONLY_LOCK, onlyLock);
        intentLoginActivity.putExtra(CRASHED_KEY, isCrashed);
        intentLoginActivity.addFlags(intentFlags);
        context.startActivity(intentLoginActivity);
    }

    /**
     * Same as the flagged starter, but uses the platform fade-in and fade-out animations for the
     * transition.
     */
    public static void startLoginActivityWithAnimation(Activity activity, int intentFlags, boolean onlyLock, boolean isCrashed) {
        Intent intentLoginActivity = new Intent(activity, LoginActivity.class);
        SharedPrefsHlpr.putBoolean(SP_ONLY_LOCK, onlyLock);
        intentLoginActivity.putExtra(CRASHED_KEY, isCrashed);
        intentLoginActivity.addFlags(intentFlags);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out);
        activity.startActivity(intentLoginActivity, options.toBundle());
    }

    /**
     * Uses the database logo image when one exists, otherwise the bundled logo drawable.
     */
    public static void setLogo(Context context, ImageView imageView) {
        // image type 3 is the logo
        if (DbImageLoader.isFileExistsByType(3))
            imageView.setImageDrawable(DbImageLoader.getDrawableByType(3, context.getResources()));
        else
            imageView.setImageResource(R.drawable._logo_and_text);
    }

    /**
     * Returns the application version name or null
     */
    public static String getDbVersion(Context context) {
        PackageInfo pInfo;
        try {
            // Flags 0 ask for no extra package data; only versionName of this app's own package is
            // read.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts LoginActivity with Intent.FLAG_ACTIVITY_CLEAR_TOP, which
     * closes all other activities of the task.
     */
    public static void startAndCloseAllOther() {
        // Nothing is started when the application context is not available; NEW_TASK is needed
        // because the start comes from a non-activity context.
        Context context = CoreApplication.getContext();
        if (context != null) {
            Intent intentLoginActivity = new Intent(context, LoginActivity.class);
            intentLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentLoginActivity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait orientation is locked only when the application class has one specific name;
        // other applications keep the default orientation.
        if (getApplicationInfo().name != null && getApplicationInfo().name.equals("com.solroren.swe.bautechnic.BautechnicApplication"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The crash flag must be read before the runnable below puts it into the login fragment's
        // arguments.
        retrieveData();


        // A fresh creation handles the battery prompt, the quiet-sync check, the notification
        // service and the first-start flag; a recreation only restores the pending quiet-sync
        // flag.
        if (savedInstanceState == null) {
            mShowQuiteSyncDialog = false;

            // isIgnoringBatteryOptimizations exists from API 23, hence the check for a version
            // above 22.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                String packageName = this.getPackageName();
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

                // The dialog is shown only when the app is not yet exempt, the user has not turned
                // the prompt off through that preference, and the launch is not lock-only.
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)
                        && !SharedPrefsHlpr.getBoolean("DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG", false)
                        && !isOnlyLock()) {
                    // A dialog already held by the fragment manager under this tag is reused
                    // before a new instance is made.
                    DialogFragment powerSavingFragment =
                            (DialogFragment) getSupportFragmentManager()
                                    .findFragmentByTag("com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment.TAG_FRAGMENT");
                    if (powerSavingFragment == null)
                        powerSavingFragment = PowerSavingConfigurationFragment.getInstance();

                    Log.d(getClass().getCanonicalName(), "show PowerSavingConfigurationFragment");

                    // The callback sits in a ViewModel scoped to this activity, so checkQuiteSync
                    // then runs after the user presses OK rather than right away.
                    PowerSavingConfigurationFragment.ActionCallback actionCallback =
                            new ViewModelProvider(this).get(PowerSavingConfigurationFragment.ActionCallback.class);
                    actionCallback.onOkCallback(this, unused -> checkQuiteSync());
                    powerSavingFragment.show(getSupportFragmentManager(), "com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment.TAG_FRAGMENT");
                } else
                    checkQuiteSync();
            } else
                checkQuiteSync();

            //start service which are cancel old notification by id
            CoreApplication.getApplication().startCancelNotificationService();

            // Set after the prompts so that onStart, which runs after onCreate, sees a fresh
            // start.
            mFirstStart = true;
        } else {
            // Restores a pending quiet-sync request so onResume still runs the check after
            // recreation.
            mShowQuiteSyncDialog = savedInstanceState.getBoolean(KEY_SHOW_QUITE_SYNC_DIALOG);
            mFirstStart = false;
        }


        // start new logger session
        Logger.startNewSession(this);
        Logger.log(Event.Login, com.solroren.sw.corelib.logging.Activity.Create);

        setContentView(R.layout.act_login);

        ImageView loginBackground = (ImageView) findViewById(R.id.login_background);
        // The active database's mode, or 0 when there is none, must be stored before
        // setBackground, because setStandardBackground reads this key.
        DbDescr dbDescr = SettingsDb.getDbList().getActive();
        SharedPrefsHlpr.putInt(SHARED_PREFERENCES_MMODE_KEY, dbDescr != null ? dbDescr.MMMode : 0);
        setBackground(loginBackground);

        // The runnable runs synchronously below, after the error check and before TaskMgr.resume.
        Runnable runnable = () -> {
            //set long click listener to the background for checking developer mode
            findViewById(R.id.login_background).setOnLongClickListener(LoginActivity.this);

            // Fresh creation always adds a new login fragment carrying the crash flag.
            if (savedInstanceState == null) {
                mReleaseEnabled = true;

                makeShortcutApp();

                mLoginFragment = new LoginFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean(CRASHED_KEY, mIsCrashed);
                mLoginFragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, mLoginFragment, FRAGMENT_LOGIN)
                        .commit();
            } else {
                mReleaseEnabled = savedInstanceState.getBoolean(BUNDLE_RELEASE_ENABLED_KEY);

                mIsDbFragmentActive = savedInstanceState.getBoolean(BUNDLE_DB_FRAGMENT_KEY);
                mIsFromDbManager = savedInstanceState.getBoolean(BUNDLE_FROM_DB_FRAGMENT_KEY);

                //get login fragment
                mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN);
                // After recreation the fragment manager normally restores the tagged fragment;
                // only when it is missing is a new one made, and it is not added while the
                // database manager was active, so that fragment keeps the container.
                if (mLoginFragment == null) {
                    mLoginFragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(CRASHED_KEY, mIsCrashed);
                    mLoginFragment.setArguments(bundle);
                    if (!mIsDbFragmentActive)
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment_container, mLoginFragment, FRAGMENT_LOGIN)
                                .commit();
                }
            }
        };

        // Errors are checked first, then the fragments are set up, and only then is the task
        // manager resumed.
        Task.checkErrorsAndNotify(this);
        runnable.run();
        TaskMgr.resume(this);
    }

    private void retrieveData() {

        Intent intent = getIntent();
        // getExtras is null when the intent has no extras, and mIsCrashed then keeps its default
        // of false.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mIsCrashed = extras.getBoolean(CRASHED_KEY);
        }
    }

    @Override
    public void onBackPressed() {

        // The fragment now in the container decides: back from the database manager returns to
        // login, and back from anything else leaves the activity.
        Fragment lastFragment =
                getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (lastFragment instanceof DbManagerFragment) {
            Logger.log(Event.DbManager, com.solroren.sw.corelib.logging.Activity.Back);
            showDbManagerFragment(false);
        } else {
            // Running services are stopped only on API 26 and above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                stopWorkingServices();
            }
            // In lock-only mode the flag is cleared and finishAffinity also finishes the
            // activities below this one in the task.
            if (isOnlyLock()) {
                SharedPrefsHlpr.putBoolean(SP_ONLY_LOCK, false);
                finishAffinity();
            }
            finish();
        }
    }

    private boolean isOnlyLock() {
        return SharedPrefsHlpr.getBoolean(SP_ONLY_LOCK, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // These values are read back in onCreate, in the recreation branch and in the runnable.
        outState.putBoolean(BUNDLE_RELEASE_ENABLED_KEY, mReleaseEnabled);

        outState.putBoolean(BUNDLE_DB_FRAGMENT_KEY, mIsDbFragmentActive);
        outState.putBoolean(BUNDLE_FROM_DB_FRAGMENT_KEY, mIsFromDbManager);
        outState.putBoolean(KEY_SHOW_QUITE_SYNC_DIALOG, mShowQuiteSyncDialog);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only on the first start of a launch that is not lock-only: modules get a stop request
        // with this activity attached, services are shut down and the active database is closed.
        if (!isOnlyLock() && mFirstStart) {
            ModuleRequest request = new ModuleRequest("Login.StopService");
            request.putObject("Activity", this);
            ModuleManager.getInstance().sendRequest(request);

            CoreApplication.getApplication().shutdownServices();
            MainDbProvider.closeActiveDb();
        }
        Logger.log(Event.Login, com.solroren.sw.corelib.logging.Activity.Open);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Modules are deinitialized on every resume, including returns from other activities.
        ModuleManager.getInstance().deinitModules();
        // When permissions were granted while paused, the check runs once and the flag is cleared;
        // otherwise the power-saving OK callback is registered again for this activity instance.
        if (mShowQuiteSyncDialog) {
            checkQuiteSync();
            mShowQuiteSyncDialog = false;
        } else {
            PowerSavingConfigurationFragment.ActionCallback actionCallback =
                    new ViewModelProvider(this).get(PowerSavingConfigurationFragment.ActionCallback.class);
            actionCallback.onOkCallback(this, unused -> checkQuiteSync());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If granted, the check is deferred to onResume through the flag. If refused, a dialog
        // appears: cancel asks again for the permissions still missing, and OK sets quiet sync to
        // NotNeed so checkQuiteSync stops asking.
        if (requestCode == REQUEST_PERMISSION_TO_QUITE_SYNC) {
            if (Permissions.validatePermission(grantResults))
                mShowQuiteSyncDialog = true;
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.quite_sync_permissions_not_give_permissions);
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    List<String> missingPermissions = Permissions.toAskPermissions(QuiteSyncDialogFragment.NEEDED_PERMISSION_TO_QUITE_SYNC);
                    permissionRequest(missingPermissions.toArray(new String[missingPermissions.size()]));
                    dialog.dismiss();
                });
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    SyncSettingsUtils.setQuiteSyncState(StateQuietSync.NotNeed);
                    dialog.dismiss();
                });
                builder.create().show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        // The persistable variant also stores the pending quiet-sync flag in the regular bundle.
        outState.putBoolean(KEY_SHOW_QUITE_SYNC_DIALOG, mShowQuiteSyncDialog);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    public boolean isFromDbManager() {
        return mIsFromDbManager;
    }

    /**
     * Showing reuses or creates the database manager fragment; hiding records whether it was
     * active and returns to login. mIsDbFragmentActive is updated last so that the hide branch
     * reads the old value.
     */
    public void showDbManagerFragment(boolean show) {
        if (show) {
            Fragment dbManagerFragment =
                    getSupportFragmentManager().findFragmentByTag(FRAGMENT_DB_MANAGER);
            if (dbManagerFragment == null) {
                dbManagerFragment = new DbManagerFragment();
            }
            showFragment(dbManagerFragment, FRAGMENT_DB_MANAGER);
        } else {
            mIsFromDbManager = mIsDbFragmentActive;
            showLoginFragment();
        }
        mIsDbFragmentActive = show;
    }


    @Override
    public boolean onLongClick(View v) {
        // The development menu opens the active database when needed; if it is then open, services
        // are initialized and StartActivity starts, and otherwise, or on any exception, a toast
        // reports that the database cannot be opened. The click is always consumed.
        if (!mReleaseEnabled) {
            new AlertDialog.Builder(this).setMessage("Open development menu?")
                    .setPositiveButton("yes", (dialog, which) -> {
                        try {
                            if (!MainDbProvider.isOpened())
                                MainDbProvider.openActiveDb();
                            if (MainDbProvider.isOpened()) {
                                CoreApplication.getApplication().initializeServices();
                                startActivity(new Intent(LoginActivity.this, StartActivity.class));
                            } else
                                Toast.makeText(LoginActivity.this,
                                        R.string.label_login_cant_open_database,
                                        Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(LoginActivity.this,
                                    R.string.label_login_cant_open_database,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }).show();
        }
        return true;
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.frg_login_translate_in, R.anim.frg_login_translate_out);
        // Replace plus addToBackStack means that each switch pushes a back-stack entry, with the
        // custom enter and exit animations.
        transaction.replace(R.id.fragment_container, fragment, tag).addToBackStack(null);
        transaction.commit();
    }

    public void showLoginFragment() {
        // Relies on mLoginFragment having been set in onCreate's runnable.
        showFragment(mLoginFragment, FRAGMENT_LOGIN);
    }

    //adds shortcut to launcher menu
    private void makeShortcutApp() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Runs only when the launch intent carries the "shortcut" extra; its value becomes the
        // shortcut label.
        if (extras == null || !extras.containsKey("shortcut"))
            return;

        String applicationName = extras.getString("shortcut");

        // The shortcut relaunches this activity as the launcher's main entry, with new-task and
        // reset-task flags.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(getPackageName(), LoginActivity.class.getName());
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationName);

        Intent.ShortcutIconResource iconResource =
                Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        addIntent.putExtra("duplicate", false);  // Just create once
        // Launcher install-shortcut broadcast; the "duplicate" extra set to false asks for only
        // one shortcut.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(addIntent);
    }

    /**
     * A service counts only when its class name matches and it runs in this process, so the same
     * class running in another process returns false.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) CoreApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()) && service.pid == myPid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each of the two services is stopped only if it is running here; all notifications are
     * cancelled only when the notification service was running.
     */
    private void stopWorkingServices() {
        if (isServiceRunning(CoordinatesService.class)) {
            getApplicationContext().stopService(new Intent(getApplicationContext(), CoordinatesService.class));
        }
        if (isServiceRunning(CancelNotificationService.class)) {
            getApplicationContext().stopService(new Intent(getApplicationContext(), CancelNotificationService.class));
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    public void setBackground(ImageView loginBackground) {
        // image type 1 is the portrait background, 2 the landscape one
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A missing database image for the current orientation falls back to
            // setStandardBackground.
            if (DbImageLoader.isFileExistsByType(1))
                loginBackground.setImageDrawable(DbImageLoader.getDrawableByType(1, getResources()));
            else
                setStandardBackground(loginBackground);
        } else {
            if (DbImageLoader.isFileExistsByType(2))
                loginBackground.setImageDrawable(DbImageLoader.getDrawableByType(2, getResources()));
            else
                setStandardBackground(loginBackground);
        }
    }

    // Set background without an image from the database
    private void setStandardBackground(ImageView loginBackground) {
        // Supervisor mode gets a fixed image, and every other mode, including 0 when no database
        // is active, gets the seasonal image.
        if (SharedPrefsHlpr.getInt(SHARED_PREFERENCES_MMODE_KEY, 0) == MobileModuleMode.Supervisor.ordinal())
            loginBackground.setImageResource(R.drawable._superimage);
        else
            loginBackground.setImageResource(getSeasonBackground());
    }

    /**
     * The check acts only when there is no active database name. A state of NotNeed does nothing,
     * missing permissions are requested, and with all permissions held and a state of Need the
     * dialog is shown on the UI thread. With an active database, the state is set to NotNeed.
     */
    private void checkQuiteSync() {
        if (TextUtils.isEmpty(MainDbProvider.getActiveDbName())) {
            StateQuietSync state = SyncSettingsUtils.getQuiteSyncState();
            if (state != StateQuietSync.NotNeed) {
                List<String> permissions = Permissions.toAskPermissions(QuiteSyncDialogFragment.NEEDED_PERMISSION_TO_QUITE_SYNC);
                if (permissions.size() > 0)
                    permissionRequest(permissions.toArray(new String[permissions.size()]));
                else if (state == StateQuietSync.Need)
                    runOnUiThread(() -> QuiteSyncDialogFragment.getInstance().show(getSupportFragmentManager(), "QuiteSyncDialogFragment"));
            }
        } else
            SyncSettingsUtils.setQuiteSyncState(StateQuietSync.NotNeed);
    }

    private void permissionRequest(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_TO_QUITE_SYNC);
    }

    public int getSeasonBackground() {
        // Calendar.MONTH is zero-based, hence +1; for example October gives 9 + 1 = 10, which is
        // autumn. December to February and any other value give winter.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        switch (month) {
            case 3:
            case 4:
            case 5:
                return R.drawable._superimage_spring;
            case 6:
            case 7:
            case 8:
                return R.drawable._superimage_summer;
            case 9:
            case 10:
            case 11:
                return R.drawable._superimage_autumn;
            case 12:
            case 1:
            case 2:
            default:
                return R.drawable._superimage_winter;
        }
    }
}
