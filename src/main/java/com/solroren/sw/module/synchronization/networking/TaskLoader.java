/*
 * Class loader used when reading stored task parcels. It logs each lookup and maps the SyncTask
 * and SyncTask$Status names under the old package to the current classes. Every other name goes to
 * the parent loader, and TaskStub is returned instead of an error when the parent cannot load the
 * class.
 */
package com.solroren.sw.module.synchronization.networking;

import android.util.Log;

import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;

/*package*/ class TaskLoader extends ClassLoader {
    private static final String TAG = TaskLoader.class.getCanonicalName();

    /*package*/ TaskLoader(ClassLoader classLoader) {
        super(classLoader);
    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        Log.d(TAG, "loading class: " + className);
        Class<?> c;
        // Classes saved under the old package name are mapped to their current ones
        switch (className) {
            case "com.solroren.sw.general.queue_sync.sync.SyncTask":
                c = SyncTask.class;
                break;
            case "com.solroren.sw.general.queue_sync.sync.SyncTask$Status":
                c = SyncTask.Status.class;
                break;
            default:
                try {
                    c = super.loadClass(className, resolve);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Returning TaskStub here means a stored class name that cannot be found does
                    // not stop the whole parcel from being read.
                    c = TaskStub.class;
                }
                break;
        }

        Log.d(TAG, "loaded class: " + c.getCanonicalName());
        return c;

    }
}
