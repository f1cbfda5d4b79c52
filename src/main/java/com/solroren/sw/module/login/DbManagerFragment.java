/*
 * Fragment screen for managing local databases: choosing the active one, adding, deleting,
 * compacting, zipping to external storage, sharing and importing. The spinner is fed by
 * DbListViewModel's LiveData. Picking an item writes the active database to settings and refreshes
 * the list, and the observer then enables or disables the controls. Copy and send both pass
 * through checkIsDbEncrypted and then copyToSdCardNew, where ZipFilesFragment writes <name>.zip.
 * For send, this fragment is the completion listener, so copyingFinished leads to sendTo and a
 * share chooser. Receivers are registered in onStart and removed in onStop, the sync listener
 * lives from onResume to onPause, and long work runs through bgExec while orientation is locked.
 */
package com.solroren.sw.module.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.databases.DbItem;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.general.adapters.DbListViewModel;
import com.solroren.sw.corelib.general.adapters.DbSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.ui.lock_orientation.LockOrientationHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.BgExecutor;
import com.solroren.sw.corelib.utils.StorageHelper;
import com.solroren.sw.module.login.db.DbVacuum;
import com.solroren.sw.module.login.experimental.drive_sharing.DriveHelper;
import com.solroren.sw.module.login.experimental.drive_sharing.UploadAndShareIntentService;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.swe.sync.ie.ClientDbParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements OnDbCopyingFinished so it can pass itself to the zip step when the copy must be
 * followed by sharing.
 */
public class DbManagerFragment extends Fragment implements
        View.OnClickListener,
        OnDbCopyingFinished {
    /**
     * Request code that onActivityResult uses to recognize the document picker started by loadDB.
     */
    public static final int REQUEST_ACTION_OPEN_DOCUMENT = 8786;
    /**
     * Bundle key under which mDbIsUploading survives recreation.
     */
    private static final String DB_IS_UPLOADING_KEY = "DB_IS_UPLOADING_KEY";
    private static final String TAG = "DbManagerFragment";
    /**
     * sendDb also uses the copy code, with mSendAfterGrant telling the two requests apart. Only
     * copyingFinished uses the send code, before sharing.
     */
    private static final int CODE_PERMISSION_COPY_TO_SD_CARD = 1321;
    private static final int CODE_PERMISSION_SEND_TO = 1322;
    /**
     * Chunk size in bytes for both copyFile loops; a 3000-byte file is moved in reads of 1024,
     * 1024 and 952.
     */
    private static final int DB_TRANSFER_BUFFER_SIZE = 1024;
    /**
     * Fragment manager tag for the delete confirmation dialog.
     */
    private static final String TAG_DB_DELETE_DIALOG = "dbDelete_dialog";
    private Spinner mDbSpinner;
    private Button mDbNew;
    private Button mDbDelete;
    private Button mDbVacuum;
    private Button mDbSend;
    private Button mDbCopy;
    /**
     * Created in onActivityCreated, which runs before onResume and onPause use it.
     */
    private SyncBroadcastHelper mSyncBroadcastHelper;
    /**
     * Registered in onStart for the database list and sync ping actions, and removed in onStop.
     */
    private BroadcastReceiver mBroadcastManager = new BroadcastManager.BroadcastManagerReceiver();
    private ToolbarFragment.ToolbarFrgEvent event = new ToolbarFragment.ToolbarFrgEvent();
    /**
     * Uses the withStack strategy set in onCreate; lockOrientation wraps the vacuum, the storage
     * scan and the document import.
     */
    protected final LockOrientationHelper mLockOrientationHelper = new LockOrientationHelper();

    /**
     * Bound to this fragment in onActivityCreated. bg takes the long work, and ui takes a lambda
     * that receives this fragment for the follow-up on views.
     */
    private BgExecutor<DbManagerFragment> bgExec;
    /**
     * Stays null until it is restored from the bundle or set to false by mDbUploadedReceiver;
     * sendDb refuses only when it is non-null and true.
     */
    private Boolean mDbIsUploading;

    /**
     * True when the pending storage permission request came from send rather than copy.
     */
    private boolean mSendAfterGrant;

    /**
     * Listens for the action named after UploadAndShareIntentService and clears the uploading flag
     * when it arrives.
     */
    private BroadcastReceiver mDbUploadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDbIsUploading = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getBoolean gives false when the key is absent, so a saved state without the key
        // restores false rather than null.
        if (savedInstanceState != null) {
            mDbIsUploading = savedInstanceState.getBoolean(DB_IS_UPLOADING_KEY);
        }

        mLockOrientationHelper.setChangeOrientationStrategy(LockOrientationHelper.ChangeStrategy.withStack());
        Logger.log(Event.DbManager, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerDbReceiver();
        IntentFilter filterDbUploadedReceiver = new IntentFilter();
        filterDbUploadedReceiver.addAction(UploadAndShareIntentService.class.getName());
        if (getActivity() != null) {
            getActivity().registerReceiver(mDbUploadedReceiver, filterDbUploadedReceiver);

            // Removing earlier observers first keeps each onStart from stacking a second observer
            // on the same LiveData.
            DbListViewModel.getViewModel(getActivity()).getData().removeObservers(this);
            DbListViewModel.getViewModel(getActivity()).getData().observe(this, data -> {
                ((DbSpinnerAdapter)mDbSpinner.getAdapter()).setData(data);
                // The selection is recomputed from the active flag on every list change; with no
                // active item the position is -1.
                mDbSpinner.setSelection(getActiveDbPosition());
                // An empty or null list disables every control that needs a selected database. The
                // New button is left alone, so a database can still be added.
                boolean empty = data == null || data.size() <= 0;
                mDbSpinner.setEnabled(!empty);
                mDbDelete.setEnabled(!empty);
                mDbVacuum.setEnabled(!empty);
                mDbSend.setEnabled(!empty);
                mDbCopy.setEnabled(!empty);
            });
        }
        // Forces a reload, so the observer fires with current data even when nothing else changed.
        DbListViewModel.refresh();
        Logger.log(Event.DbManager, Activity.Open);
    }

    /**
     * Adds the five spinner-update and sync actions to mBroadcastManager, which onStop
     * unregisters.
     */
    private void registerDbReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER");
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED");
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED");
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED");
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS");

        if (getActivity() != null) {
            getActivity().registerReceiver(mBroadcastManager, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both receivers are removed here to match onStart. A null activity skips both
        // registration and removal.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mDbUploadedReceiver);
            getActivity().unregisterReceiver(mBroadcastManager);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.frg_db_manager, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the zip fragment a reference back to this fragment each time the view is rebuilt.
        ZipFilesFragment.getInstance(getChildFragmentManager()).setRefData(this);
    }

    @Override
    public void onResume() {
        // A fresh Listener holds only a weak reference to this fragment, and onPause drops it
        // again.
        mSyncBroadcastHelper.register(new Listener(this));
        mSyncBroadcastHelper.isSyncInProgress();
        super.onResume();
    }

    @Override
    public void onPause() {
        mSyncBroadcastHelper.unregister();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only RESULT_OK on Android 11 and later disables the views, locks orientation and passes
        // the data to ImportDbFile.
        if (requestCode == REQUEST_ACTION_OPEN_DOCUMENT) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    lockOrientation(true);
                    enableAllViews(false);
                    ImportDbFile.INSTANCE.onAsyncImportFile(this, resultData);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null flag is written; onCreate treats an absent key as false.
        if (mDbIsUploading != null) {
            outState.putBoolean(DB_IS_UPLOADING_KEY, mDbIsUploading);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar event starts only on first creation, not when the fragment is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            event.onCreate(this);
        }

        final View view = requireView();

        view.findViewById(R.id.frg_db_manager_back).setOnClickListener(this);
        mDbSpinner = view.findViewById(R.id.frg_db_manager_select_db);
        mDbSpinner.setPromptId(R.string.label_db_manager_choose_db);
        mDbNew = view.findViewById(R.id.frg_db_manager_new);
        mDbDelete = view.findViewById(R.id.frg_db_manager_delete);
        mDbVacuum = view.findViewById(R.id.frg_db_manager_vacuum);
        mDbSend = view.findViewById(R.id.frg_db_manager_send);
        mDbCopy = view.findViewById(R.id.frg_db_manager_copy);

        Button btnLoadFromSdCard = view.findViewById(R.id.frg_db_manager_add_sdcard_button);
        Button btnDownloadDbSetting = view.findViewById(R.id.frg_db_manager_download_db_settings);
        Button btnLoadData = view.findViewById(R.id.frg_db_manager_load_data);

        mDbNew.setOnClickListener(this);
        mDbDelete.setOnClickListener(this);
        mDbVacuum.setOnClickListener(this);
        mDbSend.setOnClickListener(this);
        btnLoadFromSdCard.setOnClickListener(this);
        // Only the copy button goes through mSmartOnClickListener, built with 500, before reaching
        // onClick; the other buttons call onClick directly.
        mDbCopy.setOnClickListener(mSmartOnClickListener);

        btnDownloadDbSetting.setVisibility(View.GONE);
        btnLoadData.setVisibility(View.GONE);

        ZipFilesFragment.getInstance(getChildFragmentManager()).setDbCopyingFinishedListener(this);
        mDbSpinner.setAdapter(new DbSpinnerAdapter(getActivity()));
        // The adapter is new at this point, so the position may be -1. The LiveData observer sets
        // the real position once data arrives.
        mDbSpinner.setSelection(getActiveDbPosition());
        mDbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The chosen item becomes active if it is not already, and its MMMode is stored.
                DbItem item = (DbItem) mDbSpinner.getAdapter().getItem(position);
                // Comparing with the active name stops a loop. The observer's setSelection can
                // fire this callback again, and refresh runs only when the active database really
                // changes.
                DbDescr activeDb = SettingsDb.getDbList().getActive();
                if (activeDb == null || !activeDb.name.equals(item.name)) {
                    SettingsDb.getDbList().setActive(item.name);
                    DbListViewModel.refresh();
                }
                ImageView loginBackground = requireActivity().findViewById(R.id.login_background);
                // This runs on every selection, including ones made by the observer's
                // setSelection, so the mode, the background and a new log file follow each of
                // them.
                SharedPrefsHlpr.putInt("CURRENT_MMOD", item.MMMode);
                ((LoginActivity)requireActivity()).setBackground(loginBackground);
                Logger.startNewFile();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Both are created after the views, so onResume and the click handlers find them ready.
        mSyncBroadcastHelper = new SyncBroadcastHelper(getActivity());
        bgExec = BgExecutor.attach(this);
    }

    /**
     * Walks the fragment's view tree; the root keeps its state and only descendants are toggled.
     */
    public void enableAllViews(boolean enable) {
        View view = getView();
        if (view instanceof ViewGroup) {
            enableView(enable, (ViewGroup) view);
        }
    }

    /**
     * Recurses into nested groups, so a button inside a nested layout is switched too.
     */
    private void enableView(boolean enable, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            view.setEnabled(enable);
            if (view instanceof ViewGroup) {
                enableView(enable, (ViewGroup) view);
            }
        }
    }

    /**
     * requireActivity throws if the fragment is detached, so this must only run while attached.
     */
    public void lockOrientation(boolean lock) {
        mLockOrientationHelper.lockOrientation(requireActivity(), lock);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.frg_db_manager_new) {
            Logger.log(Event.DbManagerAdd, Activity.Click);
            showSyncFragment();
        } else if (id == R.id.frg_db_manager_delete) {
            Logger.log(Event.DbManagerDelete, Activity.Click);
            // The spinner's selected item names the database; the dialog gets both the name and
            // its full file path.
            String dbName = ((DbItem)mDbSpinner.getSelectedItem()).name;

            DeleteDBDialog deleteDialog  = DeleteDBDialog.newInstance(dbName,
                    SettingsDbProvider.getDbFullPath(dbName).getAbsolutePath());

            deleteDialog.show(requireFragmentManager(), TAG_DB_DELETE_DIALOG);
        } else if (id == R.id.frg_db_manager_vacuum) {
            String dbName = ((DbItem)mDbSpinner.getSelectedItem()).name;
            String dbPath = SettingsDbProvider.getDbFullPath(dbName).getAbsolutePath();
            Logger.log(Event.DbManagerCompact, Activity.Click);
            showVacuumDialog(dbPath);
        } else if (id == R.id.frg_db_manager_send) {
            // Send and copy share the encryption check, and the flag picks which action follows
            // it.
            checkIsDbEncrypted(true);
        } else if (id == R.id.frg_db_manager_copy) {
            checkIsDbEncrypted(false);
        } else if (id == R.id.frg_db_manager_add_sdcard_button) {
            Logger.log(Event.DbManagerRefresh, Activity.Click);
            // Orientation is locked and views disabled before the background step. On API 30 and
            // later loadDB only launches the picker, so they come back at once, and
            // onActivityResult disables them again when a document is chosen.
            lockOrientation(true);
            enableAllViews(false);
            bgExec.bg(() -> {
                this.loadDB();
                bgExec.ui(dbManagerFragment -> {
                    lockOrientation(false);
                    enableAllViews(true);
                });
            });
        } else if (id == R.id.frg_db_manager_back) {
            requireActivity().onBackPressed();
        } else if (id == R.id.frg_db_manager_download_db_settings) {
            Logger.log(Event.DbManagerUpload, Activity.Click);
            // Copies the app's data directory into sync__ under the external files directory, on
            // the calling thread.
            uploadAppFiles(requireContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "sync__");
        } else if (id == R.id.frg_db_manager_load_data) {
            Logger.log(Event.DbManagerLoad, Activity.Click);
            // The reverse direction: swe_in under the external files directory is copied into the
            // app's data directory.
            importFiles(requireContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "swe_in");
        }
    }

    /**
     * An encrypted database needs an archive password valid for today; without one a warning is
     * shown and nothing is copied or sent. Unencrypted databases skip the lookup here, but
     * copyToSdCardNew looks it up again to choose the zip form.
     */
    private void checkIsDbEncrypted(boolean isSendTo) {
        String dbName = ((DbItem)mDbSpinner.getSelectedItem()).name;
        if (isDbEncrypted(dbName)) {
            String dbPassword = getPasswordToArchive(dbName);
            if (TextUtils.isEmpty(dbPassword)) {
                showWarningDialog();
                return;
            }
        }
        if (isSendTo) {
            sendDb();
        } else {
            copyDb();
        }
    }

    private void copyDb() {
        // While the upload service is running, copying is refused with a toast.
        if (isUploadAndShareServiceRunning()) {
            Toast.makeText(getActivity(), R.string.label_dialog_files_upload_in_progress, Toast.LENGTH_SHORT).show();
        } else {
            Logger.log(Event.DbManagerCopy, Activity.Click);
            // Cleared so that a later permission grant only copies and does not share.
            mSendAfterGrant = false;
            // When checkPermission returns true the copy starts at once; a grant that arrives
            // later continues in onRequestPermissionsResult.
            if (Permissions.checkPermission(this, Permissions.getPermissionsToSDCard().setToSnackBarView(R.id.fragment_container), CODE_PERMISSION_COPY_TO_SD_CARD)) {
                copyToSDCard(null);
            }
        }
    }

    private void sendDb() {
        if (mDbIsUploading != null
                && mDbIsUploading) {
            Toast.makeText(getActivity(), R.string.label_dialog_files_upload_in_progress, Toast.LENGTH_SHORT).show();
        } else {
            Logger.log(Event.DbManagerShare, Activity.Click);
            // This asks with CODE_PERMISSION_COPY_TO_SD_CARD. A grant that arrives later goes
            // through onRequestPermissionsResult, which copies and then shares.
            mSendAfterGrant = true;
            if (Permissions.checkPermission(this, Permissions.getPermissionsToSDCard().setToSnackBarView(R.id.fragment_container), CODE_PERMISSION_COPY_TO_SD_CARD)) {
                // With permission held, sending needs an internet connection. Without one, a
                // snackbar is shown on the send button and no copy is made.
                if (!DriveHelper.isInternetConnected(getActivity()))
                    DriveHelper.showErrorSnackbar(mDbSend, R.string.internet_connection_error);
                else
                    copyToSDCard(this);
            }
        }
    }

    private void showWarningDialog() {
        if (getActivity() != null){
            SWEDialogFragment dialog =
                    SWEDialogFragment.newConfirmationDialogInstance(
                            getString(R.string.security_policy_warning),
                            getString(R.string.label_ok));
            dialog.show(getActivity().getSupportFragmentManager(), SWEDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Locks orientation and shows a progress dialog that cannot be cancelled. The work then runs
     * in the background, and the dialog is dismissed on the UI side.
     */
    private void showVacuumDialog(String dbPath) {
        lockOrientation(true);
        ProgressDialog progressDialog = initVacuumDialog();
        // The password is read on the calling thread before the background step starts.
        String dbPassword = SecureStorage.getDbPassword(((DbItem)mDbSpinner.getSelectedItem()).name);

        bgExec.bg(() -> {
            // Only a database without a stored password is compacted. An SQLiteException is
            // printed and the dialog still closes.
            if (TextUtils.isEmpty(dbPassword)) {
                try {
                    DbVacuum.vacuum(dbPath);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            } else {
                // With a stored password no vacuum runs. nextInt(2) returns 0 or 1, so the dialog
                // stays for 3000 or 4000 ms.
                Random random = new Random();
                int seconds = 3 + random.nextInt(2);
                bgExec.sleep(seconds * 1000);
            }
            bgExec.ui(dbManagerFragment -> {
                progressDialog.dismiss();
                dbManagerFragment.lockOrientation(false);
            });
        });
    }

    /**
     * The dialog is already shown when returned, and callers must dismiss it. Back and outside
     * touches cannot close it, so it stays until the work ends.
     */
    private ProgressDialog initVacuumDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style._DialogTheme);
        progressDialog.setTitle(R.string.label_db_manager_progress_title);
        progressDialog.setMessage(getString(R.string.label_db_manager_progress_message));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Closes the zip progress dialog first, then offers the zip for sharing through a chooser.
     */
    private void sendTo() {
        hideCopyDialog();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/octet-stream");

        File source = getCopyDestFile(((DbItem) mDbSpinner.getSelectedItem()).name);
        // The zip is shared as a FileProvider content URI rather than a file path, and
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
        Uri uri = FileProviderUtils.getFileProviderUri(getContext(), source.getAbsolutePath());

        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // An empty recipient list leaves the address for the user to fill in.
        share.putExtra(Intent.EXTRA_EMAIL, new String[]{});

        startActivity(Intent.createChooser(share, getString(R.string.label_db_manager_cap_sendto)));
    }

    private void hideCopyDialog() {
        // Looks up the dialog by its tag in the child fragment manager; nothing happens if it is
        // not showing.
        ZipFilesFragment.CopyFragmentDialog copyDialog =
                (ZipFilesFragment.CopyFragmentDialog) getChildFragmentManager()
                        .findFragmentByTag("com.solroren.sw.SWE.login.SWECopyDataFragment.TAG_PROGRESS_DIALOG");
        if (copyDialog != null) {
            copyDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The copy code covers both copy and send requests, and mSendAfterGrant decides whether
        // the zip step gets this fragment as its finish listener. A denied grant does nothing.
        switch (requestCode) {
            case CODE_PERMISSION_COPY_TO_SD_CARD:
                if (Permissions.validatePermission(grantResults))
                    copyToSDCard(mSendAfterGrant ? this : null);
                break;
            // Reached when copyingFinished had to ask for permission again before sharing.
            case CODE_PERMISSION_SEND_TO:
                if (Permissions.validatePermission(grantResults))
                    sendTo();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void copyingFinished(Context context) {
        File source = getCopyDestFile(((DbItem) mDbSpinner.getSelectedItem()).name);
        Permissions permissionsSendTO = Permissions.getPermissionsToSDCard();
        permissionsSendTO.setToSnackBarView(R.id.fragment_container);
        if (Permissions.checkPermission(this, permissionsSendTO, CODE_PERMISSION_SEND_TO))
            if (isAdded()) {
                sendTo();
            }
    }

    private void copyToSDCard(OnDbCopyingFinished onDbCopyingFinishedListener) {
        // The database is always the spinner's current selection, and sendByEmail is passed as
        // false.
        String dbName = ((DbItem) mDbSpinner.getSelectedItem()).name;
        copyToSdCardNew(dbName, false, onDbCopyingFinishedListener);
    }

    private File getCopyDestFile(String dbName) {
        // API level 30 and above use the app-specific external directory. Lower levels use the
        // shared external storage root.
        String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? getContext().getExternalFilesDir(null).getAbsolutePath()
                : Environment.getExternalStorageDirectory().getAbsolutePath();
        // For a database named Sales this gives Sales.zip in that directory. Copy, send and sendTo
        // all derive the same name, so they agree on the file.
        return new File(path, dbName + ".zip");
    }

    private void copyToSdCardNew(String dbName, boolean sendByEmail, OnDbCopyingFinished dbCopyingFinishedListener) {
        File destFile = getCopyDestFile(dbName);
        // Any zip left from an earlier run is removed, so the new archive starts empty.
        if (destFile.exists()) {
            destFile.delete();
        }
        ZipFilesFragment zipFragment = ZipFilesFragment.getInstance(getChildFragmentManager());
        zipFragment.sendByEmail(sendByEmail);
        String dbPassword = getPasswordToArchive(dbName);
        // A non-empty archive password selects the overload that takes it; otherwise the zip is
        // made without one.
        if (!TextUtils.isEmpty(dbPassword)) {
            zipFragment.copyAndZypFiles(destFile, dbName, dbCopyingFinishedListener, this, dbPassword);
        } else {
            zipFragment.copyAndZypFiles(destFile, dbName, dbCopyingFinishedListener, this);
        }
        zipFragment.setRefData(this);
    }

    /**
     * Opens the main database given by ClientDbParams and returns null when the info table is
     * missing.
     */
    private String getPasswordToArchive(String dbName) {
        String dbPassword = null;
        ClientDbParams params = new ClientDbParams(getContext(), dbName);
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(params.getMainDb().getAbsolutePath())) {
            Log.d(TAG, "getWritableDatabase: dbPath: " + params.getMainDb());
            ISQLiteDatabase db = connection.getDb();
            long count =
                    db.queryForLong("SELECT 1 FROM sqlite_master s WHERE s.tbl_name = 'tblMobileDatabaseInfo'");
            if (count > 0) {
                // Picks InfoKey from the row whose DateFrom to DateTo span contains today,
                // comparing whole local days. Both bounds are inclusive, so a row ending today
                // still counts.
                dbPassword =
                        db.queryForString("SELECT InfoKey FROM tblMobileDatabaseInfo s WHERE julianday(date('now', 'localtime')) >= julianday(date(s.DateFrom)) and julianday(date('now', 'localtime')) <=  julianday(date(s.DateTo))");
            }
        }
        return dbPassword;
    }

    /**
     * Opens the database at its settings path and reads one preference; only the value 1 marks it
     * as encrypted.
     */
    private boolean isDbEncrypted(String dbName) {
        File dbPath = SettingsDbProvider.getDbFullPath(dbName);
        boolean isEncrypted = false;
        // ifnull turns a missing preference row into 0, so an absent row means not encrypted.
        String sql = "select ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 489),0)";
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath.getAbsolutePath())) {
            Log.d(TAG, "getWritableDatabase: dbPath: " + dbPath);
            ISQLiteDatabase db = connection.getDb();
            int prefValue = Integer.valueOf(db.queryForString(sql));
            if (prefValue == 1) {
                isEncrypted = true;
            }
        }
        return isEncrypted;
    }

    private void loadDB() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The read and persistable grants ask for access to the picked documents beyond this
            // single result.
            intent.setFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQUEST_ACTION_OPEN_DOCUMENT);
        } else {
            this.loadDBFromSdcard();
        }
    }

    private void loadDBFromSdcard() {
        // Each match is copied into the app's database directory and then registered. An
        // IOException from any copy ends the loop, and files already handled stay imported.
        ArrayList<File> listDB = getAllDBFromSdcard();
        try {
            for (File file : listDB) {
                String destPath = file.toString();
                // For /storage/x/Sales.db, fileName is Sales.db and dbName is Sales.
                String fileName = destPath.substring(destPath.lastIndexOf("/") + 1);
                String dbName = fileName.substring(0, fileName.lastIndexOf("."));
                // getDatabasePath("1") is used only for its parent, the app's database directory.
                copyFile(fileName, file, getContext().getDatabasePath("1").getParentFile().getAbsolutePath());
                CoreApplication.upgradeDb(file, null);
                try {
                    DbManager.addDbName(dbName);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies fileSrc into directory pathSource under the name destPath, overwriting any existing
     * file.
     */
    protected void copyFile(String destPath, File fileSrc, String pathSource) throws IOException {
        File fileDestination = new File(pathSource, destPath);
        if(!fileDestination.exists()){
            fileDestination.mkdirs();
            fileDestination.createNewFile();
        }
        // If the target is a directory it is deleted, so FileOutputStream can create a regular
        // file in its place.
        if(fileDestination.exists() && fileDestination.isDirectory())
            fileDestination.delete();

        try(
                FileInputStream in = new FileInputStream(fileSrc);
                FileOutputStream out = new FileOutputStream(fileDestination)
        ) {
            byte[] buffer = new byte[DB_TRANSFER_BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Scans the directory given by StorageHelper.getParentFile. When storage is not readable, an
     * error toast is posted and an empty list is returned.
     */
    private ArrayList<File> getAllDBFromSdcard() {
        StorageHelper storageHelper = new StorageHelper();
        String path = StorageHelper.getParentFile(getContext()).getAbsolutePath();
        File dir = new File(path);
        ArrayList<File> arrayList = new ArrayList<>();
        if (storageHelper.isExternalStorageReadable()) {
            for (File file : dir.listFiles()) {
                String fileName = file.toString().toLowerCase();
                String textFile = ".db";
                // Matching is by substring of the lower-cased full path, so Sales.DB and
                // Sales.db.bak both qualify.
                if (fileName.contains(textFile.toLowerCase())) {
                    String destFile = file.getAbsolutePath();
                    arrayList.add(new File(destFile));
                }
            }
        } else {
            // This runs in the background step started from onClick, so the toast goes through
            // bgExec.ui.
            bgExec.ui(dbManagerFragment -> dbManagerFragment.showNoSdcardError());
        }
        return arrayList;
    }

    private void showNoSdcardError() {
        Toast.makeText(getContext(), R.string.label_toast_unload_sd_error,
                Toast.LENGTH_LONG).show();
    }

    private boolean isUploadAndShareServiceRunning() {
        return DriveHelper.getInstance(this).isServiceRunning(UploadAndShareIntentService.class.getName());
    }

    /**
     * Returns the index of the first item flagged active, or -1 when there is none; with items [A,
     * B*, C] the result is 1.
     */
    private int getActiveDbPosition() {
        int activeDbPosition = -1;
        int count = mDbSpinner.getAdapter().getCount();
        for (int i = 0; i < count; ++i) {
            if (((DbItem)mDbSpinner.getAdapter().getItem(i)).active) {
                activeDbPosition = i;
                break;
            }
        }
        return activeDbPosition;
    }

    /**
     * Touches only the five action buttons; the sync listener and the list observer switch the
     * spinner separately.
     */
    private void setButtonsState(boolean isEnable) {
        mDbNew.setEnabled(isEnable);
        mDbDelete.setEnabled(isEnable);
        mDbVacuum.setEnabled(isEnable);
        mDbSend.setEnabled(isEnable);
        mDbCopy.setEnabled(isEnable);
    }

    private void showSyncFragment() {
        final Intent intent = SyncActivity.getSyncActivityIntent(getActivity(), true);
        getActivity().startActivity(intent);
    }

    /**
     * A failure becomes a toast of ERROR: plus the exception message; success shows Done.
     */
    private void importFiles(String fromPath) {
        String errMesg = null;
        File toFolder = new File(getActivity().getFilesDir().getParent());
        File fromFolder = new File(fromPath);
        try {
            copyFile(fromFolder, toFolder);
        } catch (Exception e) {
            e.printStackTrace();
            errMesg = "ERROR:" + e.getMessage();
        }
        Toast.makeText(getContext(), errMesg != null && errMesg.length() != 0 ? errMesg : "Done", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The target folder is wiped first, so files left from an earlier upload do not remain beside
     * the new copy.
     */
    private void uploadAppFiles(String uploadFilesName) {
        String errMesg = null;
        File fromFolder = new File(getActivity().getFilesDir().getParent());
        File toFolder = new File(uploadFilesName);
        try {
            deleteFile(toFolder);
            copyFile(fromFolder, toFolder);
        } catch (Exception e) {
            errMesg = "ERROR:" + e.getMessage();
        }
        Toast.makeText(getActivity(), errMesg != null && errMesg.length() != 0 ? errMesg : "Done", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Returns true when the path is absent. For a directory it throws if any child or the
     * directory itself cannot be deleted; for a plain file it returns the delete result.
     */
    private boolean deleteFile(File file) throws Exception {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File child : file.listFiles()) {
                        if (!deleteFile(child)) {
                            throw new Exception("can't delete file: " + child.getName());
                        }
                    }
                }
                if (!file.delete()) {
                    throw new Exception("can't delete dir: " + file.getName());
                }
            } else {
                return file.delete();
            }
        }
        return true;
    }

    /**
     * Files overwrite the target. Directories are created as needed and copied child by child, so
     * the whole tree is mirrored.
     */
    private void copyFile(File fromFile, File toFile) throws Exception {
        if (!fromFile.isDirectory()) {
            if(toFile.exists()){
                toFile.delete();
            }
            toFile.createNewFile();
            try (InputStream in = new FileInputStream(fromFile);
                OutputStream out = new FileOutputStream(toFile.getAbsolutePath())) {
                byte[] buffer = new byte[DB_TRANSFER_BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } else {
            if (!toFile.exists() && !toFile.mkdirs())
                throw new Exception("CAN NOT CREATE TO DIR");

            for (File child : fromFile.listFiles()) {
                copyFile(child, new File(toFile.getAbsolutePath() + "/" + child.getName()));
            }
        }
    }

    /**
     * Forwards to onClick; only the copy button uses this listener.
     */
    private SmartOnClickListener mSmartOnClickListener = new SmartOnClickListener(500) {
        @Override
        public void smartOnClick(View v) {
            DbManagerFragment.this.onClick(v);
        }
    };

    /**
     * Holds the fragment weakly so a pending sync broadcast cannot keep a destroyed fragment
     * alive; each callback checks for null.
     */
    private static class Listener implements SyncBroadcastHelper.SyncListener {

        private WeakReference<DbManagerFragment> mModel;

        Listener(DbManagerFragment dbManagerFrg) {
            mModel = new WeakReference<>(dbManagerFrg);
        }

        @Override
        public void syncStarted() {
            DbManagerFragment dbManagerFrg = mModel.get();
            if (dbManagerFrg != null) {
                dbManagerFrg.mDbSpinner.setEnabled(false);
                dbManagerFrg.setButtonsState(false);
            }
        }

        @Override
        public void syncFinished() {
            final DbManagerFragment dbManagerFrg = mModel.get();
            if (dbManagerFrg != null) {
                // Only the buttons are re-enabled here; the spinner gets its state back through
                // the list observer after the refresh.
                dbManagerFrg.setButtonsState(true);
            }
            // Refresh is a static call, so it runs even when the fragment is gone.
            DbListViewModel.refresh();
        }

        @Override
        public void updateDbList() {
            DbListViewModel.refresh();
        }

        @Override
        public void syncInProgress(boolean pingSync) {
            DbManagerFragment dbManagerFrg = mModel.get();
            if (dbManagerFrg != null) {
                // Only a ping sync locks the controls; other progress reports leave them as they
                // are.
                if (pingSync) {
                    dbManagerFrg.mDbSpinner.setEnabled(false);
                    dbManagerFrg.setButtonsState(false);
                }
            }
        }
    }
}
