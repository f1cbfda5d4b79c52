/*
 * Locks and unlocks an activity's screen orientation through two pluggable steps. lockOrientation
 * first asks the change strategy which status to apply for the requested lock flag; a null answer
 * means nothing changes and the call returns false. Otherwise the apply strategy turns that status
 * into a requested orientation on the activity, and the status is returned. ChangeStrategy offers
 * a pass-through and a counting strategy, and ApplyStrategy offers lock-current and portrait-only
 * strategies.
 */
package com.solroren.sw.corelib.ui.lock_orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.function.Function2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Contains logic for lock(unlock) orientation.
 * You can override lock(unlock) behavior with a custom change strategy
 * and override lock(unlock) action with a custom apply strategy.
 * This class has predefined set of this kind of strategies and you can use it.
 */
public final class LockOrientationHelper {

    /**
     * Maps the activity and the requested lock to the status to apply, or null to skip. A
     * withStack instance keeps its counter inside itself, so sharing that instance shares the
     * count.
     */
    private Function2<Activity, Boolean, Boolean> changeOrientationStrategy;
    private Action2<Activity, Boolean> applyOrientationStrategy;

    /**
     * Create new LockOrientationHelper with {@link ChangeStrategy#simple()}
     * and {@link ApplyStrategy#simple()}
     */
    public LockOrientationHelper() {
        this(ChangeStrategy.simple(), ApplyStrategy.simple());
    }

    /**
     * Create new LockOrientationHelper with custom strategies.
     * @param changeOrientationStrategy changes strategies that returns new boolean status(lock or unlock) or null if status not changed
     * @param applyOrientationStrategy apply new status(lock or unlock)
     */
    public LockOrientationHelper(Function2<Activity, Boolean, Boolean> changeOrientationStrategy,
                                 Action2<Activity, Boolean> applyOrientationStrategy) {
        this.changeOrientationStrategy = changeOrientationStrategy;
        this.applyOrientationStrategy = applyOrientationStrategy;
    }

    /**
     * Sets new changes strategy that returns new boolean status(lock or unlock)
     * or null if status not changed.
     */
    public void setChangeOrientationStrategy(Function2<Activity, Boolean, Boolean> changeOrientationStrategy) {
        this.changeOrientationStrategy = changeOrientationStrategy;
    }

    /**
     * Sets new apply strategy that set orientation to activity.
     */
    public void setApplyOrientationStrategy(Action2<Activity, Boolean> applyOrientationStrategy) {
        this.applyOrientationStrategy = applyOrientationStrategy;
    }

    /**
     * Changes orientation status(locked or unlocked).
     *
     * @param activity Activity that will be changed
     * @param lock     is need lock orientation
     * @return the applied lock status, or false if the status was not changed
     */
    public boolean lockOrientation(final Activity activity, boolean lock) {
        Boolean lockStatus = changeOrientationStrategy.run(activity, lock);
        // Skipped changes return false, the same as an applied unlock, so the caller cannot tell
        // the two apart from the result.
        if (lockStatus == null) return false;

        applyOrientationStrategy.run(activity, lockStatus);
        return lockStatus;
    }

    public boolean lockOrientation(Activity activity) {
        return lockOrientation(activity, true);
    }

    public boolean unlockOrientation(Activity activity) {
        return lockOrientation(activity, false);
    }

    public static class ApplyStrategy {
        private ApplyStrategy() {
        }

        private static final Action2<Activity, Boolean> sSimple =
                (activity, lockStatus) -> {
                    // The helper never passes null here, but the strategy can also be called on
                    // its own.
                    if (lockStatus == null) return;
                    // SCREEN_ORIENTATION_LOCKED keeps the orientation the screen has now;
                    // unlocking returns control to the sensor and the user's settings through
                    // FULL_USER.
                    activity.setRequestedOrientation(lockStatus
                            ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                            : ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                };

        private static final Action2<Activity, Boolean> sPortraitOnly =
                (activity, lockStatus) -> {
                    if (lockStatus == null) return;
                    // Locking forces portrait whatever the current orientation is; unlocking works
                    // as in sSimple.
                    activity.setRequestedOrientation(lockStatus
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                };

        /**
         * Standard behaviour of apply strategy.
         */
        public static Action2<Activity, Boolean> simple() {
            return sSimple;
        }

        /**
         * Apply portrait or reset orientation status(locked or unlocked).
         */
        public static Action2<Activity, Boolean> portraitOnly() {
            return sPortraitOnly;
        }
    }

    public static class ChangeStrategy {
        /**
         * Returns the requested status unchanged, so every call is applied.
         */
        private static final Function2<Activity, Boolean, Boolean> sSimple =
                (activity, lockStatus) -> lockStatus;

        private ChangeStrategy() {
        }

        /**
         * Standard behaviour of change strategy.
         */
        public static Function2<Activity, Boolean, Boolean> simple() {
            return sSimple;
        }

        /**
         * If you call lock orientation for example 3 times you should call unlock 3 times.
         * Only when lock and unlock calls will be balanced then real unlock will be performed.
         */
        public static Function2<Activity, Boolean, Boolean> withStack() {
            // Each call builds a new object with its own counter, so separate helpers do not share
            // lock counts.
            return new Function2<Activity, Boolean, Boolean>() {
                private final AtomicInteger mLockOrientation = new AtomicInteger(0);

                @Override
                public Boolean run(Activity activity, Boolean lockStatus) {
                    // A null activity or status yields null: nothing is applied and the counter is
                    // untouched.
                    if (lockStatus == null || activity == null) return null;

                    // Trace: lock, lock, unlock, unlock gives counts 1, 2, 1, 0. Only the first
                    // lock (count 1) and the last unlock (count 0) return a status; the middle two
                    // return null.
                    int lockCounts = lockStatus
                            ? mLockOrientation.incrementAndGet()
                            : mLockOrientation.decrementAndGet();

                    // Only the 0 to 1 and 1 to 0 transitions are applied. An extra unlock drives
                    // the count to -1, after which the next lock reaches 0 instead of 1 and is not
                    // applied.
                    if ((lockCounts == 0 && !lockStatus)
                            || (lockCounts == 1 && lockStatus)) {
                        return lockStatus;
                    } else {
                        return null;
                    }
                }
            };
        }
    }
}
