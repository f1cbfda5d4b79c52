/*
 * Writes Trax failure diagnostics to a timestamped text file in a background task and passes the
 * file path, or null on failure, to the target fragment through TaskCallbacks. The fragment keeps
 * its instance across configuration changes, so a running task survives rotation. Creating the
 * fragment starts one run, and each executeTask call starts another.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SaveInfoTaskFragment extends SWFragment {

    /**
     * The target fragment, which receives the result; it is cleared in onDestroy so results
     * finishing after destruction are dropped.
     */
    private TaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The retained instance is attached again after a configuration change, when the target
        // is the recreated fragment, so results reach that one and not the destroyed one.
        mTaskCallbacks = (TaskCallbacks) getTargetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        mTaskCallbacks = (TaskCallbacks) getTargetFragment();

        // The first run starts as soon as the fragment is created, so adding it is what starts the
        // task.
        executeTask();
    }

    public void executeTask() {
        new SaveInfoTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTaskCallbacks = null;
    }

    @Override
    public Integer getFragmentName() {
        return null;
    }

    private class SaveInfoTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Date and time are joined by a double underscore; Locale.UK keeps the digits fixed
            // whatever the device locale is.
            String modifiedDate = new SimpleDateFormat("yyyy-MM-dd__HH_mm_ss", Locale.UK)
                    .format(GregorianCalendar.getInstance().getTime());
            String filename = String.format(Locale.UK, "trax_session_failed_%s.txt", modifiedDate);
            File file = new File(StorageHelper.getParentFile(SalesWorksApplication.getContext()), filename);
            // The file is written only when external storage is mounted; otherwise null is
            // returned without trying.
            if (isExternalStorageWritable()) {
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    outputStream.write(DbTraxHelper.getInfoForFailedTraxSession().getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                return file.getAbsolutePath();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                mTaskCallbacks.onPostExecute(result);
            }
        }

        private boolean isExternalStorageWritable() {
            String state = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(state);
        }
    }

    interface TaskCallbacks {
        void onPostExecute(String result);
    }
}
