/*
 * Tracks the activity in the foreground: each resume stores that activity in a shared static weak
 * reference, and destroying that same activity clears it. The other callbacks do nothing.
 */
package com.solroren.sw.corelib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity the user sees now ({@link CoreApplication#currentActivity()}), weakly.
 */
class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Empty at start, so get() returns null until the first resume, and again after the stored
     * activity is destroyed.
     */
    static WeakReference<Activity> activityRef = new WeakReference<>(null);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Pausing does not clear the reference, so a paused activity stays current until another
        // one resumes.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check means that destroying an older activity leaves a newer resumed one in
        // place.
        if (activityRef.get() == activity) {
            activityRef.clear();
        }
    }
}
