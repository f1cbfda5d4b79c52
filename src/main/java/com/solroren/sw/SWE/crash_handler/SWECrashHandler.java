/*
 * Decides how the app restarts after an uncaught exception, based on the exception type.
 * Database-open or SQLCipher authentication failures send a "Login.Start" module request. A
 * ProcessRecreatedException cause restarts at the splash screen in a fresh task. Anything else
 * restarts login, cancels notifications, logs the trace and hands the exception to the wrapped
 * handler. Every branch ends the process with System.exit(1).
 */
package com.solroren.sw.SWE.crash_handler;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.ProcessRecreatedException;
import com.solroren.sw.corelib.db.DbOpenException;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.sql_cipher.SqlCipherAuthenticateException;
import com.solroren.sw.module.login.LoginActivity;
import com.solroren.sw.module.login.activities.SplashScreenActivity;

public class SWECrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Used only in the final branch. It must be non-null by then.
     */
    private Thread.UncaughtExceptionHandler mCrashlyticsHandler;

    public SWECrashHandler(Thread.UncaughtExceptionHandler crashlyticsHandler) {
        mCrashlyticsHandler = crashlyticsHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Checks only the exception itself and its direct cause. An SQLCipher or DbOpen failure
        // nested two levels down falls through to the general branch.
        if (e instanceof SqlCipherAuthenticateException || e.getCause() instanceof SqlCipherAuthenticateException || e.getCause() instanceof DbOpenException || e instanceof DbOpenException) {
            ModuleRequest request = new ModuleRequest("Login.Start");
            ModuleManager.getInstance().sendRequest(request);

            System.exit(1);

        } else if (e.getCause() instanceof ProcessRecreatedException) {
            Intent i = new Intent(SalesWorksApplication.getContext(), SplashScreenActivity.class);
            // NEW_TASK is required because the start comes from the application context rather
            // than an activity. CLEAR_TASK drops any activities already in that task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            SalesWorksApplication.getContext().startActivity(i);

            System.exit(1);

        } else {
            // Закрываем все активити, и стартуем с LoginActivity
            LoginActivity.startLoginActivity(SalesWorksApplication.getContext(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, false, true);

            // Закрываем все нотификации

            ((NotificationManager) SalesWorksApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

            // Пишем в лог ошибку

            Log.e("sw.SWE", Log.getStackTraceString(e));

            // Передаем управление Crashlytics

            mCrashlyticsHandler.uncaughtException(thread, e);

            // Крашим приложение

            System.exit(1);

        }

    }
}
