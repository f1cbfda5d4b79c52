/*
 * Decides whether the application as a whole is in the foreground by listening to every activity's
 * lifecycle. It tells registered listeners when the app comes to the foreground, goes to the
 * background, or returns after the screen was turned off. A pause only counts as going to the
 * background if no activity resumes within CHECK_DELAY, so switching between activities does not
 * fire background events. The listener added in init broadcasts each transition and records the
 * background start time in LockScreenChecker. On return it locks the app once the timeout has
 * passed, and after a screen lock it may post a gamification check. State is static and shared:
 * screenWasOff is set by the screen receiver and cleared by the next resume that ends a background
 * period.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.login.lock_application.LockApplication;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = Foreground.class.getCanonicalName();

    /**
     * Milliseconds between an activity pausing and the app counting as backgrounded; a resume
     * inside this window cancels the pending check.
     */
    public static final long CHECK_DELAY = 500;

    /**
     * Listeners are called in the order they were added, each inside its own try/catch, so an
     * exception is logged and the remaining listeners still run.
     */
    public static interface Listener {
        void onBecameForeground(Activity activity);
        void onBecameBackground(Activity activity);
        void afterScreenLock(Activity activity);
    }

    private static Foreground instance;
    private static LockScreenChecker lockScreenChecker;
    /**
     * When true, the next resume of any activity other than LoginActivity posts a gamification
     * check; afterScreenLock in the built-in listener clears it.
     */
    private static boolean mWasLock = false;
    private static ScreenStateReceiver stateReceiver;
    private static boolean screenWasOff;

    /**
     * paused flips as soon as an activity pauses, but foreground only becomes false when the
     * delayed check later finds paused still set.
     */
    private boolean foreground = false, paused = true;
    private Handler handler;
    /**
     * Copy-on-write lets a listener add or remove listeners while the list is being iterated
     * during dispatch without a ConcurrentModificationException.
     */
    private List<Listener> listeners =new CopyOnWriteArrayList<Listener>();
    /**
     * Holds the pending delayed background check so a later pause or resume can cancel it with
     * removeCallbacks.
     */
    private Runnable check;
    private Application application;

    public boolean isApplicationInPause() {
        return paused;
    }

    private Foreground(Application application) {
        this.application = application;
    }

    /**
     * Idempotent: only the first call registers the callbacks and receiver and adds the built-in
     * listener, which therefore runs before any listener added later.
     */
    public static Foreground init(Application app){
        if (instance == null){
            instance = new Foreground(app);
            app.registerActivityLifecycleCallbacks(instance);
            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_ANSWER);
            lockScreenChecker = LockScreenChecker.getInstance();
            stateReceiver = new ScreenStateReceiver();
            app.registerReceiver(stateReceiver, intentFilter);
            instance.addListener(new Listener() {
                @Override
                public void onBecameForeground(Activity activity) {
                    activity.sendBroadcast(new Intent("com.solroren.sw.swe.FOREGROUND"));
                    // Locks only if the app stayed in the background longer than the configured
                    // timeout; resetting the start time first stops later resumes from locking
                    // again right away.
                    if (lockScreenChecker.isLockScreenTimeOutExpired()) {
                        lockScreenChecker.resetStartBackgroundTime();
                        LockApplication lockApplication = new LockApplication(activity);
                        lockApplication.lock();
                    }
                }

                @Override
                public void onBecameBackground(Activity activity) {
                    activity.sendBroadcast(new Intent("com.solroren.sw.swe.BACKGROUND"));
                    // This timestamp is what isLockScreenTimeOutExpired measures the time away
                    // from on the next return to the foreground.
                    lockScreenChecker.setStartBackgroundTime(System.currentTimeMillis());
                }

                @Override
                public void afterScreenLock(Activity activity) {
                    mWasLock = false;
                    ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    // Takes the top activity of the current task, so no gamification check is
                    // posted while the login screen is on top.
                    ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
                    ComponentName componentName = taskInfo.topActivity;
                    checkGamification(componentName.getClassName(), activity);
            }});
        }
        return instance;
    }

    public static Foreground get(Application application){
        if (instance == null){
            init(application);
        }
        return instance;
    }

    /**
     * Unregisters callbacks and the receiver and drops the singleton, so the next parameterised
     * get or init builds a fresh instance; the static lockScreenChecker is kept.
     */
    public static void clean() {
        if (instance != null) {
            instance.removeReferences();
            instance = null;
        }
    }

    private static void checkGamification(String className, Activity activity) {
        if (className.equals(LoginActivity.class.getCanonicalName())) {
            return;
        }
        // The check is posted only when the main database is open and the module mode is
        // SalesWorks.
        if (MainDbProvider.isOpened()) {
            if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
                ModuleManager.Gamification.Check.post(activity);
            }
        }
    }

    private static void checkGamification(Activity activity) {
        if (MainDbProvider.isOpened()) {
            if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
                ModuleManager.Gamification.Check.post(activity);
            }
        }
    }

    /**
     * Needs a context whose application context is an Application; any other context throws if no
     * instance exists yet.
     */
    public static Foreground get(Context ctx){
        if (instance == null){
            Context appCtx = ctx.getApplicationContext();
            if (appCtx instanceof Application){
                init((Application)appCtx);
            } else {
                throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
            }
        }
        return instance;
    }

    public static Foreground get(){
        if (instance == null)
            throw new IllegalStateException("Foreground is not initialised - invoke " +
                    "at least once with parameterised init/get");
        return instance;
    }

    public boolean isForeground(){
        return foreground;
    }

    public boolean isBackground(){
        return !foreground;
    }

    public void addListener(Listener listener){
        listeners.add(listener);
    }

    private void removeReferences() {
        listeners.clear();
        application.unregisterActivityLifecycleCallbacks(this);
        application.unregisterReceiver(stateReceiver);
        stateReceiver = null;
    }

    public void removeListener(Listener listener){
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        if (handler == null) {
            handler = new Handler();
        }

        // Cancelling the pending background check is what makes a quick switch between activities
        // keep foreground true, which leads to the "still foreground" branch below.
        if (check != null)
            handler.removeCallbacks(check);

        if (mWasLock && activity.getClass() != LoginActivity.class) {
            mWasLock = false;
            checkGamification(activity);
        }

        // Runs only when the app is returning from the background after a screen-off; these
        // callbacks fire before onBecameForeground for the same resume.
        if (wasBackground && screenWasOff) {
            Log.d(TAG, "Screen was off, activity resumed");
            screenWasOff = false;
            for (Foreground.Listener listener : listeners) {
                try {
                    listener.afterScreenLock(activity);
                } catch (Exception exception) {
                    Log.e(TAG, "Listener threw exception!", exception);
                }
            }
        }

        if (wasBackground) {
            Log.d(TAG, "went foreground");
            for (Foreground.Listener listener : listeners) {
                try {
                    listener.onBecameForeground(activity);
                } catch (Exception exception) {
                    Log.e(TAG, "Listener threw exception!", exception);
                }
            }
        } else {
            Log.d(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        paused = true;
        if (handler == null) {
            handler = new Handler();
        }

        if (check != null)
            handler.removeCallbacks(check);

        // Delayed so that switching between activities is not taken as going to background
        handler.postDelayed(check = () -> {
            // Example: activity A pauses at 0 ms and B resumes at 120 ms, so this check is removed
            // and never runs. If nothing resumes, it runs at 500 ms with paused still true and
            // sends background events for A.
            if (foreground && paused) {
                foreground = false;
                Log.d(TAG, "went background");
                for (Foreground.Listener listener : listeners) {
                    try {
                        listener.onBecameBackground(activity);
                    } catch (Exception exception) {
                        Log.e(TAG, "Listener threw exception!", exception);
                    }
                }
            } else {
                Log.d(TAG, "still foreground");
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Clearing paused here means an activity created during the delay window also stops the
        // pending check from treating the app as backgrounded.
        paused = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Only ACTION_SCREEN_OFF changes state; the flag stays set until a resume coming out of the
     * background consumes it.
     */
    public static class ScreenStateReceiver extends BroadcastReceiver {

        public ScreenStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenWasOff = true;
            } else if (intent.getAction().equals(
                    Intent.ACTION_SCREEN_ON)) {

            }
        }
    }
}
