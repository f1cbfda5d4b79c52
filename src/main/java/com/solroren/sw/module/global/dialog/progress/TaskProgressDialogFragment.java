/*
 * The Builder creates the dialog through a private constructor that passes the loader and message
 * to the base class, then adds the listener and the cancel setting, and shows it. The base class
 * reports back through onLoadComplete or onCancelLoad, and each forwards to the listener when
 * there is one. When the framework recreates the fragment through the empty constructor, nothing
 * sets the listener again, so later results are dropped.
 */
package com.solroren.sw.module.global.dialog.progress;

import androidx.fragment.app.FragmentActivity;

/**
 * Progress dialog that runs a loader and hands its result (or its cancellation) to an
 * ITaskLoaderListener. Built and shown with the Builder.
 */
public class TaskProgressDialogFragment extends TaskProgressDialogFragmentAbs {
    private static final String TAG = "TaskProgressDialogFragment";

    /**
     * Set only by Builder.show; each callback checks it for null.
     */
    private ITaskLoaderListener mTaskLoaderListener;

    /**
     * Used by the fragment framework when it recreates the dialog.
     */
    public TaskProgressDialogFragment() {
    }

    private TaskProgressDialogFragment(AsyncTaskLoaderAbs loader, String message) {
        super(loader, message);
    }

    @Override
    protected void onLoadComplete(Object data) {
        if (mTaskLoaderListener != null) {
            mTaskLoaderListener.onLoadFinished(data);
        }
    }

    @Override
    protected void onCancelLoad() {
        if (mTaskLoaderListener != null) {
            mTaskLoaderListener.onCancelLoad();
        }
    }

    public static class Builder {
        private final FragmentActivity mActivity;
        private final AsyncTaskLoaderAbs mLoader;
        private final String mMessage;
        /**
         * Dialogs can be cancelled unless setCancellable(false) is called.
         */
        private boolean mCancellable = true;
        private ITaskLoaderListener mTaskLoaderListener;

        public Builder(FragmentActivity activity, AsyncTaskLoaderAbs loader, String message) {
            mActivity = activity;
            mLoader = loader;
            mMessage = message;
        }

        public Builder setCancellable(boolean cancellable) {
            mCancellable = cancellable;
            return this;
        }

        public Builder setTaskLoaderListener(ITaskLoaderListener listener) {
            mTaskLoaderListener = listener;
            return this;
        }

        /**
         * Shows the dialog, which starts the loader.
         */
        public TaskProgressDialogFragment show() {
            TaskProgressDialogFragment fragment = new TaskProgressDialogFragment(mLoader, mMessage);
            fragment.mTaskLoaderListener = mTaskLoaderListener;
            fragment.setCancelable(mCancellable);
            // Every dialog from this Builder is shown under the same tag.
            fragment.show(mActivity.getSupportFragmentManager(), TAG);
            return fragment;
        }
    }
}
