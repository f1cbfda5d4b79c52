/*
 * Process-wide singleton that measures how long the app has been in the background against a
 * screen-lock timeout stored in minutes in Preferences.
 */
package com.solroren.sw.module.login;

import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.concurrent.TimeUnit;

public class LockScreenChecker {

  private static LockScreenChecker lockScreenChecker;
  /**
   * Starts at creation time, so the timeout can expire even before any background period has been
   * recorded.
   */
  private long startBackgroundTime = System.currentTimeMillis();

  public static synchronized LockScreenChecker getInstance() {
    if (lockScreenChecker == null) {
      lockScreenChecker = new LockScreenChecker();
    }

    return lockScreenChecker;
  }

  private LockScreenChecker() {
  }

  public void setStartBackgroundTime(long startBackgroundTime) {
    this.startBackgroundTime = startBackgroundTime;
  }

  public void resetStartBackgroundTime() {
    this.startBackgroundTime = System.currentTimeMillis();
  }

  public boolean isLockScreenTimeOutExpired() {
    long lockTimeoutInMinutes = Preferences.getObj().I_SCREEN_LOCK_TIMEOUT.get().intValue();
    // A timeout of 0 turns locking off completely.
    if (lockTimeoutInMinutes == 0) {
      return false;
    } else {
      long expirationTime = TimeUnit.MINUTES.toMillis(lockTimeoutInMinutes);
      // Example: with a 5-minute timeout the limit is 300000 ms; 301000 ms in the background
      // returns true, while exactly 300000 ms does not.
      return (System.currentTimeMillis() - startBackgroundTime) > expirationTime;
    }
  }
}
