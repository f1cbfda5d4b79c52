/*
 * Android Service that hands out a single XBinder, created when the service object is constructed,
 * either by a supplied factory or through the binder class's no-argument constructor. Binding
 * returns that binder. Each start command calls the binder's onCreate with this service, and
 * destroying the service forwards to the binder's onDestroy. The service starts with
 * START_NOT_STICKY, so the system does not restart it after killing it, and removing the app's
 * task stops it.
 */
package com.solroren.sw.corelib.db.binders;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

@SuppressLint("Registered")
public class XService<T extends XBinder> extends Service {

    private static final String TAG = XService.class.getSimpleName();

    private final XBinder mBinder;
    private final Factory<T> mFactory;

    public XService(Class<T> binderClass, Factory<T> factory) {
        mFactory = factory;
        mBinder = mFactory.createInstance();
    }

    public XService(Class<T> binderClass) {
        mFactory = new DefaultFactory<>(binderClass);
        mBinder = mFactory.createInstance();
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBinder.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mBinder.onCreate(this);
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    public interface Factory<T> {
        T createInstance();
    }

    private static class DefaultFactory<T> implements Factory<T> {
        private final Class<T> mType;

        public DefaultFactory(Class<T> type) {
            mType = type;
        }

        @Override
        public T createInstance() {
            try {
                // Needs an accessible no-argument constructor; on failure the error message is
                // logged and null is returned.
                return mType.newInstance();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return null;
            }
        }
    }

}
