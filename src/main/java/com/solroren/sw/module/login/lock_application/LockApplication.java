package com.solroren.sw.module.login.lock_application;

import android.app.Activity;

import com.solroren.sw.module.login.LoginActivity;

/**
 * Locks the running session: the login screen opens over the current activity in only-lock mode,
 * and a correct password just closes it, so the user goes on where he was.
 */
public class LockApplication {
    private final Activity mActivity;

    public LockApplication(Activity activity) {
        mActivity = activity;
    }

    /**
     * Does nothing without a current activity or when the login screen is already in front.
     */
    public void lock() {
        if (mActivity == null || mActivity instanceof LoginActivity) {
            return;
        }
        LoginActivity.startLogInActivityOnTimeout(mActivity);
    }
}
