/*
 * Bound service that resizes captured photos off the main thread. Each file given to
 * appendFileToBatch is queued on one shared ResizeManager, and a task that calls its processFile
 * is submitted to a cached thread pool.
 */
package com.solroren.sw.module.content.camera;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraService extends Service {
    private ResizeManager mResizeManager;
    private ExecutorService mExecService;

    @Override
    public void onCreate() {
        super.onCreate();
        mExecService = Executors.newCachedThreadPool();
        mResizeManager = new ResizeManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CameraServiceBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mExecService.shutdown();
    }

    /**
     * Submitted to the pool as a Runnable, so its run executes on a pool thread; the weak
     * reference lets the task do nothing if the manager is gone.
     */
    private static class FileHandler extends Thread {
        Reference<ResizeManager> mResizeManager;

        public FileHandler(ResizeManager resizeManager) {
            mResizeManager = new WeakReference<>(resizeManager);
        }

        @Override
        public void run() {
            super.run();
            ResizeManager manager = mResizeManager.get();
            if (manager != null) {
                manager.processFile();
            }
        }
    }

    public class CameraServiceBinder extends Binder {
        public CameraService getService() {
            return CameraService.this;
        }
    }

    public void appendFileToBatch(ResizeManager.FileSpec file) {
        // Queue first, then submit, so the task finds the file already appended.
        mResizeManager.appendFile(file);
        mExecService.submit(new FileHandler(mResizeManager));
    }
}
