/*
 * Base activity that reports its English name to SalesWorksTracker on start and runs an inactivity
 * timer. Each start builds a TimeoutTracker from the lock-timeout preference, and every user
 * interaction resets it. Stop removes its callbacks. When it fires, a Login.ShowLogInScreen event
 * goes to ModuleManager.
 */
package com.solroren.sw.corelib.tracking;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.utils.Utils;

import java.util.concurrent.TimeUnit;

/**
 * SWAppCompatActivity
 * This is a AppCompatActivity with additional Google Analytics support
 */
public abstract class SWAppCompatActivity extends AppCompatActivity {
    TimeoutTracker tracker;
    String SHOW_LOGIN_SCREEN = "Login.ShowLogInScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate, so the application check happens before any activity setup.
    	CoreApplication.getApplication().checkObjectAndRestartFlow();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Integer nameStringId = getActivityNameId();
        // A null id from the subclass skips tracking.
        if (nameStringId != null) {
            String name = Utils.getStringInEnglishLocale(nameStringId,this);
            SalesWorksTracker.getInstance().activityStart(name);
        }

        initTimeoutTracker();

    }

    public abstract Integer getActivityNameId();

    private void initTimeoutTracker(){
        Integer mScreenLockTimeout = Preferences.getObj().I_SCREEN_LOCK_TIMEOUT.get();
        if (mScreenLockTimeout > 0) {
            // The preference is in minutes, so 5 becomes 300000 ms; the lambda reads the field
            // when it fires.
            tracker = new TimeoutTracker(TimeUnit.MINUTES.toMillis(mScreenLockTimeout), ()-> forceLogOut(tracker));
            tracker.resetTimer();
        } else {
            // Zero or a negative value turns the timer off, and the null makes onUserInteraction
            // and onStop skip it.
            tracker = null;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (tracker != null) {
            Log.wtf("LoginTimeout", "onUserInteraction");
            tracker.resetTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(tracker != null){
            tracker.removeCallbacks();
        }
    }

    private void forceLogOut(TimeoutTracker tkr){
        ModuleEvent me = new ModuleEvent(SHOW_LOGIN_SCREEN);
        ModuleManager.getInstance().notifyEvent(me);
        tkr.removeCallbacks();
    }
}
