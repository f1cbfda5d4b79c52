/*
 * A retained DialogFragment shows a ProgressDialog while an AsyncTaskLoaderAbs runs under
 * LoaderManager id 0, and hands the result or a cancellation to subclasses through onLoadComplete
 * and onCancelLoad. The constructor gives the loader this fragment's Handler, so text the
 * background work publishes replaces the dialog message. onActivityCreated starts the loader or
 * reconnects to it, onCreateLoader forces the load, and onLoadFinished passes the data on,
 * detaches the handler and posts the dismissal. Cancelling the dialog cancels the loader and sets
 * its cancelled flag, which the time-counter loaders poll to leave their loops.
 */
package com.solroren.sw.module.global.dialog.progress;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solroren.sw.module.global.R;

abstract public class TaskProgressDialogFragmentAbs extends DialogFragment implements
        LoaderManager.LoaderCallbacks<Object>,
        DialogInterface.OnCancelListener {

    private ProgressDialog mProgressDialog;

    private final AsyncTaskLoaderAbs mLoader;

    /**
     * The no-argument Handler runs messages on the Looper of the thread that builds the fragment.
     * Only MSG_MESSAGE is handled; MSG_PROGRESS messages are dropped.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AsyncTaskLoaderAbs.MSG_MESSAGE) {
                String value = AsyncTaskLoaderAbs.getMessageValue(msg);
                // Before onCreateDialog has run, mProgressDialog is null and published text is
                // discarded.
                if (value != null && mProgressDialog != null) {
                    mProgressDialog.setMessage(value);
                }
            }
        }
    };

    protected TaskProgressDialogFragmentAbs(AsyncTaskLoaderAbs loader, String message) {
        loader.setHandler(mHandler);
        mLoader = loader;

        // The initial message goes into the fragment arguments so that onCreateDialog can read it
        // even after the dialog is rebuilt.
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        setArguments(arguments);
    }

    protected TaskProgressDialogFragmentAbs() {
        mLoader = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored by the system after the process was ended, the dialog has lost its loader, so
        // it closes instead of waiting for it.
        if (mLoader == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Retaining the instance keeps mLoader and mHandler across configuration changes, since a
        // recreated instance would get a null loader.
        setRetainInstance(true);
        LoaderManager loaderManager = getLoaderManager();
        // Both branches call initLoader with id 0. When a loader with that id already exists,
        // LoaderManager reuses it and reports to these callbacks without calling onCreateLoader
        // again, so the job is not restarted. The else branch goes through startLoading, which
        // subclasses can override.
        Loader<Object> existingLoader = loaderManager.getLoader(0);
        if (existingLoader != null) {
            loaderManager.initLoader(0, mLoader.getArguments(), this);
        } else {
            startLoading();
        }
    }

    @Override
    public ProgressDialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getArguments().getString("message");
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(R.string.target_activity_progress_message);
        mProgressDialog.setMessage(message);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }


    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss listener keeps the dialog's teardown
        // during a configuration change from dismissing the fragment itself.
        if (getDialog() != null && this.getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    @Override
    public Loader<Object> onCreateLoader(int arg0, Bundle arg1) {
        // forceLoad starts the background work at once. onCreateLoader runs only when id 0 has no
        // loader yet, so the work starts once per loader.
        mLoader.forceLoad();
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        onLoadComplete(data);

        // clear handler reference
        ((AsyncTaskLoaderAbs)loader).setHandler(null);

        hideDialog();
    }

    /**
     * called when data load completed. should be overridden in derived class
     * to update target UI on load completed.
     * @param data  data loaded by LoaderManager
     */
    abstract protected void onLoadComplete(Object data);

    @Override
    public void onLoaderReset(Loader<Object> arg0) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // cancelLoad cancels the pending load, and setting the flag is what the counting loops
        // check to exit. The subclass callback runs last.
        mLoader.cancelLoad();
        mLoader.setCancelled(true);
        onCancelLoad();
    }

    protected void startLoading() {
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(0, mLoader.getArguments(), this);
    }

    /* asynchronously remove dialog from Activity */
    private void hideDialog() {
        // The dismissal is posted rather than called directly because a fragment transaction may
        // not be committed from inside onLoadFinished.
        mHandler.post(this::dismissAllowingStateLoss);
    }

    /**
     * called when loader canceled
     */
    abstract protected void onCancelLoad();

}
