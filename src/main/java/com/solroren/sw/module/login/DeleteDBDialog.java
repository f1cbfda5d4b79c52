/*
 * Shows a confirmation dialog that cannot be cancelled and, once the user confirms, deletes one
 * database off the UI thread. The database name and path travel in the fragment arguments and are
 * written again on state save, so onCreateDialog can read them from either source. OK deletes the
 * database and keeps its secure data. The neutral button also wipes that data and cleans the logs.
 * Both run the static deleteDb in the background, then return to the UI thread to clear
 * notifications, refresh the list's sync state and dismiss.
 */
package com.solroren.sw.module.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sqlite.SQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbManagerEvents;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.general.adapters.DbListViewModel;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.utils.BgExecutor;
import com.solroren.sw.module.login.db.DbDatabaseList;
import com.solroren.sw.module.login.db.DbImageLoader;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;

import java.io.File;

public class DeleteDBDialog extends DialogFragment
{
    /**
     * These keys are used by both the arguments bundle and the saved-state bundle.
     */
    private final static String KEY_DB_NAME = "KEY_DB_NAME";
    private final static String KEY_DB_PATH = "KEY_DB_PATH";

    private ProgressBar mProgressBar;
    private String mDbName;
    private String mDbPath;
    /**
     * Runs from onDismiss when set; it is kept only in this field and not in the arguments bundle.
     */
    private Runnable onClosed;

    /**
     * Tears down one database in order: its worker tasks are cancelled and a Deleted status is
     * broadcast, then images, the stored password and the file at dbPath are removed, and the name
     * is unregistered last. With deleteData false, the secure data stored under the name is kept.
     */
    public static void deleteDb(Context context, final String dbName, String dbPath, boolean deleteData)
    {
        // Cancel all worker task
        SyncTask.cancelDbTasks(context, dbName);

        if(deleteData)
            SecureStorage.clearDbData(dbName);

        SyncTask.sendBroadcast(context, dbName, SyncTask.Status.Deleted);

        // Remove images of this DB from phone
        DbImageLoader.deleteImagesFromPhone(dbName);

        SecureStorage.clearDbPassword(dbName);

        final File dbDest = new File(dbPath);
        SQLiteDatabase.deleteDatabase(dbDest);

        // Remove this DB from our internal structures
        DbDatabaseList.unregister(dbName);
    }

    public static DeleteDBDialog newInstance(String dbName, String dbPath)
    {
        // Same as the three-argument form, with no close callback.
        return newInstance(dbName, dbPath, null);
    }

    public static DeleteDBDialog newInstance(String dbName, String dbPath, Runnable onClosed)
    {
        DeleteDBDialog fragment = new DeleteDBDialog();

        Bundle args = new Bundle();
        args.putString(KEY_DB_NAME, dbName);
        args.putString(KEY_DB_PATH, dbPath);

        fragment.setArguments(args);
        fragment.onClosed = onClosed;

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A null saved state means this is the first creation, so the values come from the
        // arguments; after recreation they come from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null)
        {
            mDbName = getArguments().getString(KEY_DB_NAME);
            mDbPath = getArguments().getString(KEY_DB_PATH);
        } else
        {
            mDbName = savedInstanceState.getString(KEY_DB_NAME);
            mDbPath = savedInstanceState.getString(KEY_DB_PATH);
        }

        // check - if sync data exists - use different message
        String msg = SyncTask.isTaskExists(
                "403D8CA9-506F-48B6-9C43-BD4CD26912A0",
                mDbName) ?
                getString(R.string.label_db_manager_attention_delete_with_sync_data) :
                getString(R.string.label_db_manager_attention_delete);

        final View dialogView = LayoutInflater
                .from(getContext())
                .inflate(R.layout.dialog_delete_db, null);

        mProgressBar = dialogView.findViewById(R.id.dialog_delete_db_progress_dialog);

        int pbColor = getResources().getColor(R.color._color_dialog_active);

        // setIndeterminateTintList needs API 21, so older versions tint the indeterminate drawable
        // with a color filter instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            mProgressBar.getIndeterminateDrawable().setColorFilter(pbColor, PorterDuff.Mode.SRC_IN);
        else
            mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(pbColor));


        ((TextView) dialogView.findViewById(R.id.dialog_delete_db_msg)).setText(msg);

        // The positive and neutral buttons get null listeners here and real ones in the show
        // listener, because a listener set on the button view replaces the default handler that
        // would close the dialog at once. Cancel keeps its default handler.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.label_db_manager_attention_delete_with_data, null)
                .setCancelable(false)
                .setView(dialogView);

        BgExecutor executor = BgExecutor.attach(this);

        final AlertDialog dialog = builder.create();
        // Together with the outside-touch setting, this stops back presses and outside taps from
        // closing the dialog while deletion runs.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // AlertDialog buttons can only be fetched after the dialog is shown, so their listeners
        // are attached here.
        dialog.setOnShowListener(di ->
        {
            final AlertDialog d = (AlertDialog) di;

            d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(
                    v -> deleteDb(executor, false));

            d.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(
                    v -> deleteDb(executor, true));
        });

        return dialog;
    }

    private void deleteDb(BgExecutor<DeleteDBDialog> executor, boolean deleteData)
    {
        // The progress bar and the deleting title give feedback while the dialog stays open during
        // the background work.
        mProgressBar.setVisibility(View.VISIBLE);

        getDialog().setTitle(R.string.label_db_manager_attention_delete_deleting_data);

        executor.bg(() ->
        {
            try
            {
                // Any exception from the teardown is only printed, so the UI step below still runs
                // and the dialog still closes.
                deleteDb(CoreApplication.getContext(), mDbName, mDbPath, deleteData);

                if (deleteData)
                {
                    // clean logs
                    Logger.cleanLogLevel();
                }

                // Update token status in shared prefs
                SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", false);

                // The delete is logged only if deleteDb returns without throwing.
                DbManagerEvents.logDbDelete(mDbName);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // The UI callback receives the dialog as dlg and reaches its views through it rather
            // than through the enclosing fragment.
            executor.ui(true, dlg ->
            {
                dlg.mProgressBar.setVisibility(View.GONE);
                dlg.getDialog().setTitle(R.string.label_db_manager_attention_delete_deleting_complete);

                Context ctx = CoreApplication.getContext();// fragment context could be null
                // Remove notifications: this DB points on absent DB
                SyncTask.hideSyncNotification(ctx);
                // Error notifications are cleared and then checked again.
                Task.hideErrorNotifications(ctx);
                Task.checkErrorsAndNotify(ctx);

                // Emulate database sync status changing
                DbListViewModel.refreshSync();

                dlg.dismiss();
            });
        });
    }

    @Override
    public void onDismiss(DialogInterface di)
    {
        // The callback runs on every dismiss, including Cancel and the dismiss after deletion,
        // before the framework's own handling in super.
        if (onClosed != null)
            onClosed.run();

        super.onDismiss(di);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These are stored under the same keys as the arguments, so onCreateDialog reads them back
        // the same way.
        outState.putString(KEY_DB_NAME, mDbName);
        outState.putString(KEY_DB_PATH, mDbPath);
    }
}
