/*
 * Cancels all sessions and the working cache tables off the main thread, then cancels the progress
 * dialog and finishes the activity on the main thread. The activity and dialog are held weakly, so
 * a pending task does not keep them reachable after they are gone.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class CancelEventTask extends AsyncTask<Void, Void, Void> {

    private Reference<Activity> mActivity;
    private Reference<ProgressDialog> mProgressDialog;


    public CancelEventTask(Activity activity, ProgressDialog dialog) {
        mActivity = new WeakReference<>(activity);
        mProgressDialog = new WeakReference<>(dialog);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DbSession.cancelAll();
        DbContentFiles.cancelWorkingCacheTables();
        return null;
    }

    @Override
    protected void onPostExecute(Void integer) {
        super.onPostExecute(integer);
        // If the activity has been collected, nothing is done, not even cancelling the dialog.
        if (mActivity.get() == null) {
            return;
        }
        // The dialog is cancelled before the activity finishes.
        if (mProgressDialog.get() != null)
            mProgressDialog.get().cancel();
        mActivity.get().finish();
    }
}
