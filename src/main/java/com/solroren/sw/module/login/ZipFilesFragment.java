/*
 * Packs a database and its related files into one zip archive on a background task, with a
 * progress dialog shown to the user. copyAndZypFiles checkpoints the WALs, then builds a list of
 * folder groups: export, import, rpc and telemetry files, plus the settings database at the root.
 * It hands that list to the ZipFiles task, which appends the main database last and streams every
 * file into the archive, optionally AES-encrypted. The retained headless fragment keeps the
 * running task alive across host recreation, and setRefData and setDbCopyingFinishedListener
 * rebind the task to the new host and callback.
 */
package com.solroren.sw.module.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.sql_cipher.SQLCipher;
import com.solroren.sw.module.synchronization.SWSync.TelemetryFile;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.HashedFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Headless fragment with no UI whose only job is to own the ZipFiles task, so the task outlives
 * the host fragment.
 */
public class ZipFilesFragment extends Fragment
{
    private static final String TAG = ZipFilesFragment.class.getName();

    /**
     * One group of archive entries: every file in files is written under the root folder dirName,
     * or at the archive root when dirName is null.
     */
    private static class FilesStruct
    {
        String dirName;
        File[] files;
    }
    /**
     * Tag under which getInstance finds or adds the single retained instance of this fragment.
     */
    private static final String TAG_FRAGMENT = "com.solroren.sw.SWE.login.SWECopyDataFragment.TAG_FRAGMENT";
    public static final String TAG_PROGRESS_DIALOG = "com.solroren.sw.SWE.login.SWECopyDataFragment.TAG_PROGRESS_DIALOG";
    /**
     * Last task started; it is kept so that listener and host updates can reach it after the host
     * is recreated.
     */
    private ZipFiles mZipFiles;
    private boolean mSendByEmail;

    /**
     * Returns the existing instance registered under TAG_FRAGMENT, or adds a new one.
     * commitAllowingStateLoss lets this run even after the host's state has been saved. The commit
     * is asynchronous, so two calls in the same frame could each add an instance.
     */
    public static ZipFilesFragment getInstance(FragmentManager fm)
    {
        Fragment result = fm.findFragmentByTag(TAG_FRAGMENT);
        if (result == null)
        {
            result = new ZipFilesFragment();
            fm.beginTransaction()
                    .add(result, TAG_FRAGMENT)
                    .commitAllowingStateLoss();
        }

        return (ZipFilesFragment)result;
    }

    public ZipFilesFragment()
    {
        // Retaining the instance keeps mZipFiles and mSendByEmail across configuration changes
        // instead of losing the running task.
        setRetainInstance(true);
    }

    public void sendByEmail(boolean sendByEmail)
    {
        // Read only when copyAndZypFiles creates the task, so it must be set before that call to
        // take effect.
        mSendByEmail = sendByEmail;
    }

    public void copyAndZypFiles(File outFile, String currentDb, OnDbCopyingFinished onDbCopyingFinished, Fragment fragment)
    {
        // Overload without a password: the archive is written unencrypted.
        copyAndZypFiles(outFile, currentDb, onDbCopyingFinished, fragment, null);
    }

    /**
     * Must run on the UI thread, because AsyncTask.execute and onPreExecute require it. A null
     * password leaves the archive unencrypted; a non-null one encrypts every entry with AES-256.
     * The listener is called on the UI thread when the task ends, whether it succeeded or failed.
     */
    public void copyAndZypFiles(File outFile, String currentDb, OnDbCopyingFinished onDbCopyingFinished, Fragment fragment, String password)
    {
        //checkpoint WALs
        truncateWals(currentDb);

        // The main database file taken from dbParams goes to the task separately, so the task can
        // swap in a decrypted copy when a password is given.
        ClientDbParams dbParams = new ClientDbParams(fragment.getContext(), currentDb);

        final File mainDbFile = dbParams.getMainDb();
        final File settingsDbFile = new File(SettingsDbProvider.getDbPath());
        final HashedFile[] importFiles = dbParams.getImpFiles();
        final HashedFile[] exportFiles = dbParams.getExpFiles();
        final HashedFile[] RPCFiles = dbParams.getRpcFiles();

        Logger.startNewFile();
        final String[] swsyncFileArr = TelemetryFile.getFiles(fragment.getContext());
        final ArrayList<FilesStruct> filesTree = new ArrayList<>();
        // Empty groups are skipped, so the archive gets no empty export, import or rpc folders.
        if (exportFiles.length > 0)
        {
            final FilesStruct filesStruct = new FilesStruct();
            filesStruct.dirName = "export";
            filesStruct.files = exportFiles;
            filesTree.add(filesStruct);
        }

        if (importFiles.length > 0)
        {
            final FilesStruct filesStruct = new FilesStruct();
            filesStruct.dirName = "import";
            filesStruct.files = importFiles;
            filesTree.add(filesStruct);
        }

        if (RPCFiles.length > 0)
        {
            final FilesStruct filesStruct = new FilesStruct();
            filesStruct.dirName = "rpc";
            filesStruct.files = RPCFiles;
            filesTree.add(filesStruct);
        }

        // Telemetry files are given as bare names and resolved against the telemetry files
        // directory.
        if (swsyncFileArr.length > 0)
        {
            File filesDir = TelemetryFile.getFilesDir(fragment.getContext());
            File[] swsyncFiles = new File[swsyncFileArr.length];
            for (int i = 0; i < swsyncFiles.length; i++)
                swsyncFiles[i] = new File(filesDir, swsyncFileArr[i]);
            final FilesStruct filesStruct = new FilesStruct();
            filesStruct.dirName = "telemetry";
            filesStruct.files = swsyncFiles;
            filesTree.add(filesStruct);
        }

        // Settings database at the archive root, which is always the last group until the task
        // appends the main database after it.
        final FilesStruct filesStruct = new FilesStruct();
        filesStruct.dirName = null;
        filesStruct.files = new File[]{ settingsDbFile };
        filesTree.add(filesStruct);

        mZipFiles = new ZipFiles(fragment, onDbCopyingFinished);
        mZipFiles.setSendByEmail(mSendByEmail);
        // The parameter order here must match the casts at the top of doInBackground, since the
        // values travel as an untyped Object array.
        mZipFiles.execute(outFile, currentDb, mainDbFile, filesTree, password, fragment.getContext());
    }

    private static void truncateWals(String currentDb)
    {
        // The settings database WAL is truncated through its own provider; the database for
        // currentDb is checkpointed through the File overload.
        SettingsDbProvider.truncateWal();

        File dbFile = SettingsDbProvider.getDbFullPath(currentDb);
        truncateWals(dbFile);
    }

    private static void truncateWals(File dbFile)
    {
        // Try-with-resources closes the connection after the checkpoint, so no handle stays open
        // while the file is copied.
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbFile.getAbsolutePath()))
        {
            Log.d(TAG, "getWritableDatabase: truncateWals: dbPath: " + dbFile);
            // In SQLite, TRUNCATE mode copies every WAL frame into the database file and then
            // resets the WAL file to zero bytes.
            connection.getDb().execSQL("PRAGMA wal_checkpoint(TRUNCATE)");
        }
    }

    public void setDbCopyingFinishedListener(OnDbCopyingFinished onDbCopyingFinished)
    {
        // The listener is swapped only while the task is still running; after it has finished, the
        // new listener is ignored.
        if (mZipFiles != null && mZipFiles.getStatus() == AsyncTask.Status.RUNNING)
            mZipFiles.updateDbCopyingFinishedListener(onDbCopyingFinished);
    }

    public void setRefData(Fragment fragment)
    {
        if (mZipFiles != null) {
            // Repoints the task's weak host reference so that progress and results reach the
            // progress dialog of the new host fragment.
            mZipFiles.setRefData(fragment);
        }
    }

    /**
     * Background task: onPreExecute shows the dialog, doInBackground writes the archive and
     * reports percentages from 0 to 100, and onPostExecute updates the dialog, may share the file,
     * then notifies the listener.
     */
    public static class ZipFiles extends AsyncTask<Object, Integer, TaskResult>
    {
        private OnDbCopyingFinished mOnDbCopyingFinished;
        /**
         * Held weakly so the task does not keep a destroyed host alive; every use checks for null.
         */
        private WeakReference<Fragment> mWeekFragment;
        private boolean mSendByEmail = false;

        ZipFiles(Fragment fragment, OnDbCopyingFinished onDbCopyingFinished)
        {
            mWeekFragment = new WeakReference<>(fragment);
            mOnDbCopyingFinished = onDbCopyingFinished;
        }

        public void setSendByEmail(boolean sendByEmail)
        {
            mSendByEmail = sendByEmail;
        }

        public void updateDbCopyingFinishedListener(OnDbCopyingFinished onDbCopyingFinished)
        {
            // A task created with a null listener never gets one, because the swap happens only
            // when a listener is already set.
            if(mOnDbCopyingFinished != null)
            {
                mOnDbCopyingFinished = onDbCopyingFinished;
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            //show dialog
            Fragment fragment = mWeekFragment.get();
            // The dialog lives in the host's child fragment manager under TAG_PROGRESS_DIALOG,
            // which is where getDialog looks for it.
            if(fragment != null)
                CopyFragmentDialog.getInstance().show(fragment.getChildFragmentManager(), TAG_PROGRESS_DIALOG);
        }

        @Override
        protected TaskResult doInBackground(Object... params)
        {
            File outFile = (File) params[0];
            String currentDb = (String) params[1];
            // This slot holds the main database file passed in by copyAndZypFiles, despite the
            // variable name.
            File settingsDb = (File) params[2];
            @SuppressWarnings("unchecked")
            ArrayList<FilesStruct> filesTree = (ArrayList<FilesStruct>) params[3];
            String zipPassword = (String) params[4];
            Context context = (Context) params[5];

            ZipOutputStream zipOutputStream = null;
            File plainDb = null;
            TaskResult taskResult = new TaskResult();
            taskResult.context = context;

            // The count covers one unit per group plus one per file, taken before the main
            // database is appended; the extra 4 units stand for setup. Example: two export files
            // and the settings database give 2 groups and 3 files, so 5 units, and
            // maxProgressCount is 9.
            final int progressCount = getProgressCount(filesTree);
            final int maxProgressCount = progressCount + 4;
            try
            {
                // An early small step so the bar moves right away; with max 9 this is 100 / 9 =
                // 11.
                publishProgress(CopyFragmentDialog.MAX_PROGRESS_COUNT / maxProgressCount);

                zipOutputStream = new ZipOutputStream(new FileOutputStream(outFile));
                final ZipParameters zipParameters = new ZipParameters();
                zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                // The same ZipParameters object is reused for every entry, so the encryption
                // settings apply to all files, not only the database.
                if (zipPassword != null)
                {
                    // The encrypted main database is replaced by a decrypted copy, opened with the
                    // stored password for currentDb. That copy is deleted in the finally block
                    // whether or not zipping succeeds.
                    settingsDb = plainDb = SQLCipher.decryptDbTo(context, settingsDb, SecureStorage.getDbPassword(currentDb));
                    zipParameters.setEncryptFiles(true);
                    zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                    zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                    zipParameters.setPassword(zipPassword);
                } else {
                    // Without a password the main database is zipped as it is, so its WAL is
                    // checkpointed again right before copying.
                    truncateWals(settingsDb);
                }
                // Marks the 4 setup units as done; with max 9 this is 400 / 9 = 44.
                publishProgress((100 * 4) / maxProgressCount);

                //Add the main db at the end
                final FilesStruct filesStruct = new FilesStruct();
                filesStruct.dirName = null;
                filesStruct.files = new File[]{ settingsDb };
                filesTree.add(filesStruct);

                byte[] readBuff = new byte[4096];
                InputStream in = null;
                int readLen;
                int progressIndex = 4;
                for (FilesStruct filesStruct1 : filesTree)
                {
                    // A null dirName places the files at the archive root.
                    zipParameters.setRootFolderInZip(filesStruct1.dirName);
                    for (File file : filesStruct1.files)
                    {
                        // Each file gets its own entry, written through a 4 KB buffer; the input
                        // stream is closed before closeEntry.
                        zipOutputStream.putNextEntry(file, zipParameters);
                        try (InputStream ins = new FileInputStream(file))
                        {
                            in = ins;
                            while ((readLen = in.read(readBuff)) != -1)
                                zipOutputStream.write(readBuff, 0, readLen);
                        }
                        zipOutputStream.closeEntry();
                        // Continuing the example with max 9, the four files give 55, 66, 77 and
                        // 88, and finish then reports 100.
                        progressIndex++;
                        Integer progress = (progressIndex * 100) / maxProgressCount;
                        publishProgress(progress);
                    }
                }

                zipOutputStream.finish();
                publishProgress(100);

            } catch (Exception e)
            {
                // Any failure, such as a read error, a decryption error or a zip error, is passed
                // to onPostExecute instead of crashing the worker thread; outFile may then hold a
                // partial archive.
                taskResult.e = e;
            } finally
            {
                if (zipOutputStream != null)
                    try
                    {
                        zipOutputStream.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                // The decrypted copy must not remain on disk, so it is removed on both the success
                // path and the failure path.
                if (plainDb != null)
                    plainDb.delete();
            }

            taskResult.outFile = outFile;

            return taskResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
            final CopyFragmentDialog dialog = getDialog();
            final int progress = values[0];
            if (dialog != null)
                dialog.progress(progress);

        }

        @Override
        protected void onPostExecute(TaskResult taskResult)
        {
            super.onPostExecute(taskResult);

            final CopyFragmentDialog dialog = getDialog();
            // On failure the partial archive is deleted, the bar is filled, and the dialog shows
            // the error text with its OK button enabled.
            if (taskResult.e != null)
            {
                taskResult.outFile.delete();
                if (dialog != null)
                {
                    dialog.progress(CopyFragmentDialog.MAX_PROGRESS_COUNT);
                    dialog.setError();
                }
            } else
            {
                // When sharing, the dialog is closed and a share chooser is opened for the archive
                // instead of showing the success state.
                if (mSendByEmail && taskResult.outFile.exists())
                {
                    if (dialog != null)
                    {
                        dialog.dismissAllowingStateLoss();
                    }

                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setType("application/octet-stream");
                    intentShareFile.putExtra(Intent.EXTRA_STREAM,
                        FileProviderUtils.getFileProviderUri(taskResult.context, taskResult.outFile));
                    // The receiving app can read the file only through this grant on the
                    // FileProvider URI, since the file itself is private to this app.
                    intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intentShareFile.putExtra(Intent.EXTRA_EMAIL, new String[]{});

                    taskResult.context.startActivity(
                        Intent.createChooser(
                            intentShareFile,
                            taskResult.context.getString(R.string.label_db_manager_cap_sendto)
                        )
                    );
                }
                else
                {
                    if (dialog != null) {
                        dialog.setSuccessful();
                    }
                }
            }
            // When a listener is set, the dialog is dismissed here even after success or error, so
            // the user sees those final states only when no listener is set.
            if(mOnDbCopyingFinished != null)
            {
                if (dialog != null)
                {
                    dialog.dismissAllowingStateLoss();
                }
                mOnDbCopyingFinished.copyingFinished(taskResult.context);
            }
        }

        /**
         * Counts one per group plus one per file. Example: groups of 2 and 1 files give 2 + 3 = 5.
         */
        private int getProgressCount(ArrayList<FilesStruct> filesTree)
        {
            int count = filesTree.size();
            for (FilesStruct filesStruct : filesTree)
            {
                count += filesStruct.files.length;
            }
            return count;

        }

        /**
         * Returns null when the host is gone, not added or detached, or when the dialog is
         * missing, so callers must check for null before updating the UI.
         */
        private CopyFragmentDialog getDialog()
        {
            Fragment fragment = mWeekFragment.get();

            if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.getChildFragmentManager() == null)
            {
                return null;
            }
            Fragment dialog = fragment.getChildFragmentManager()
                    .findFragmentByTag(TAG_PROGRESS_DIALOG);

            if (dialog == null || !(dialog instanceof CopyFragmentDialog))
            {
                return null;
            }
            else
            {
                CopyFragmentDialog copyFragmentDialog = (CopyFragmentDialog) dialog;
                // Re-applied on every lookup so that back or outside touches cannot dismiss a
                // recreated dialog while the task runs.
                copyFragmentDialog.setCancelable(false);
                return copyFragmentDialog;
            }
        }

        private void setRefData(Fragment fragment)
        {
            mWeekFragment = new WeakReference<>(fragment);
        }
    }

    /**
     * Carries the archive file, any failure and the context from doInBackground to onPostExecute;
     * e is null on success.
     */
    private static class TaskResult
    {
        File outFile;
        Exception e;
        Context context;
    }

    /**
     * Progress dialog whose bar range is 0 to MAX_PROGRESS_COUNT. Its OK button becomes usable
     * only after setSuccessful or setError.
     */
    public static class CopyFragmentDialog extends DialogFragment
    {
        private static final String KEY_CURRENT_MESSAGE = "KEY_CURRENT_MESSAGE";
        private static final String KEY_STEP = "KEY_STEP";
        private static final String KEY_CAN_DISMISS = "KEY_CAN_DISMISS";
        public static final int MAX_PROGRESS_COUNT = 100;
        private int mStep = 0;
        private int mCurrentMessage;
        private boolean mCanDismiss = false;
        private TextView mMessage;
        private Button mButton;
        private ProgressBar mProgressBar;

        public static CopyFragmentDialog getInstance()
        {
            return new CopyFragmentDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // On recreation, the bar position, message and button state are restored from the
            // saved bundle so the dialog looks as it did before.
            if (savedInstanceState == null)
            {
                mCurrentMessage = R.string.label_dialog_zip_files_title;
            } else
            {
                mCanDismiss = savedInstanceState.getBoolean(KEY_CAN_DISMISS);
                mCurrentMessage = savedInstanceState.getInt(KEY_CURRENT_MESSAGE);
                mStep = savedInstanceState.getInt(KEY_STEP);
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_zip_files_progress, null);
            mMessage = view.findViewById(R.id.dialog_zip_files_message);
            mMessage.setText(mCurrentMessage);

            mButton = view.findViewById(R.id.dialog_zip_files_progress_ok_button);
            mButton.setEnabled(mCanDismiss);
            // The button can only be pressed once allowDismiss has enabled it, so this dismiss
            // runs only after the task has ended.
            mButton.setOnClickListener(v -> dismiss());

            mProgressBar = view.findViewById(R.id.dialog_zip_files_progress_bar);
            mProgressBar.setMax(MAX_PROGRESS_COUNT);
            mProgressBar.setProgress(mStep);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            builder.setCancelable(false);
            return builder.create();
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState)
        {
            // Saves the three values that onCreateDialog reads back on recreation.
            outState.putInt(KEY_STEP, mStep);
            outState.putBoolean(KEY_CAN_DISMISS, mCanDismiss);
            outState.putInt(KEY_CURRENT_MESSAGE, mCurrentMessage);
            super.onSaveInstanceState(outState);
        }

        public void progress(int progress)
        {
            // mStep is kept so the saved state restores the same bar position.
            mStep = progress;
            mProgressBar.setProgress(progress);
        }

        public void setSuccessful()
        {
            allowDismiss(true);
            mCurrentMessage = R.string.label_dialog_zip_files_ok;
            mMessage.setText(mCurrentMessage);
        }

        public void setError()
        {
            allowDismiss(true);
            mCurrentMessage = R.string.label_dialog_zip_files_error;
            mMessage.setText(mCurrentMessage);
        }

        private void allowDismiss(boolean allowDismiss)
        {
            // Stored as well as applied so the button's enabled state survives recreation through
            // onSaveInstanceState.
            mCanDismiss = allowDismiss;
            mButton.setEnabled(allowDismiss);

        }
    }
}
