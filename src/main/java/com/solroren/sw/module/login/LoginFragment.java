package com.solroren.sw.module.login;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.databases.DbItem;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.broadcast.BroadcastAction;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.general.adapters.DbListViewModel;
import com.solroren.sw.corelib.general.adapters.DbSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.service.CancelNotificationService;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment;
import com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.module.login.check_update_db.UpdateDbFragment;
import com.solroren.sw.module.login.db.DbDatabaseList;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is its own click, editor-action, spinner-selection and dialog-cancel listener, and
 * initViews wires these callbacks to the views.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, DialogInterface.OnCancelListener {

    /**
     * This tag is how onResume finds a password dialog that survived recreation, so it can attach
     * the listener again.
     */
    private static final String TAG_PASSWORD_DIALOG = "com.solroren.sw.module.login.LoginFragment.TAG_PASSWORD_DIALOG";
    private static final String KEY_CHANGING_PASSWORD = "CHANGING_PASSWORD";
    private static final String KEY_OLD_PASSWORD = "OLD_PASSWORD";
    /**
     * The suffix serves two purposes: it selects asset files to copy, and its length is cut off
     * the file name to get the database name, so "sales.db" becomes "sales".
     */
    private static final String DATABASES_ASSETS_PATTERN = ".db";
    private static final String DATABASES_DEFAULT_PATH = "/databases/";

    /**
     * These keys carry the lock and password-change state through a configuration change.
     * mCurrentTry is not among them; intData reloads it from DBUtils.
     */
    private static final String KEY_LOGIN_STATE = "LOGIN_STATE";
    private static final String KEY_IS_TABLET = "KEY_IS_TABLET";
    private static final String KEY_LOGIN_TIMEOUT = "LOGIN_TIMEOUT";
    private static final String KEY_LOGIN_MAX_TRIES = "LOGIN_MAX_TRIES ";
    private static final String KEY_LOGIN_LOCK_MODE = "LOGIN_LOCK_MODE";
    private static final String KEY_IS_CRASHED = "KEY_IS_CRASHED";

    /**
     * Each request code sends onRequestPermissionsResult back to the action that asked for the
     * permission: login or database manager.
     */
    private static final int CODE_PERMISSION_PHONE_INDENTYTY_LOGIN = 1233;
    private static final int CODE_PERMISSION_PHONE_INDENTYTY_DB_MANAGER = 1234;

    /**
     * The timeout is kept in minutes and turned into milliseconds with these constants in int
     * arithmetic. A 5-minute timeout becomes 5 * 60 * 1000 = 300000 ms.
     */
    private static final int SECONDS_IN_MINUTE = 60;
    private static final int MILLISECONDS_IN_SECOND = 1000;

    private boolean mIsTablet = false;
    /**
     * True while login is allowed. It is false only during a timed lockout, and updateLoginState
     * mirrors it into DBUtils as the locked flag.
     */
    private boolean mLoginState = true;
    private boolean mChangingPassword = false;
    private String mOldPassword = null;
    /**
     * This is the 1-based number of the current attempt, persisted through DBUtils. It is reset to
     * 1 after a correct password or when a lockout expires.
     */
    private int mCurrentTry = 1;
    /**
     * These three fields are copied from the selected DbItem. deleteAllData sets them to 0, and a
     * zero in mMaxTries or mLockMode turns the lockout off.
     */
    private int mMinutesTimeout;
    private int mMaxTries;
    private int mLockMode;
    /**
     * Controls the crash dialog in initViews. The dialog's dismiss listener clears it, so a saved
     * state after dismissal does not show the dialog again.
     */
    boolean mIsCrashed = false;
    private static final String TAG = LoginFragment.class.getName();
    private Spinner mDbSpinner;
    /**
     * Created in onCreate on the main thread. dbManagerClick posts to it so the dialog is shown
     * after the current click handling returns.
     */
    private Handler mDialogHandler;
    /**
     * At most one timer is live at a time. initTimer cancels the old one, onPause cancels and
     * clears it, and onResume rebuilds it through resumeTimeout from the stored timestamp.
     */
    private CountDownTimer mTimer;

    private View mDbManagerView;
    private View mLoginView;
    private Button mLoginButton;
    private TextView mUserTextView;
    EditText mPasswordEditText;

    private ImageView mLogoImageView;
    private View mPasswordArrea;
    EditText mNewPassword;
    EditText mConfirmPassword;
    private View mChangePasswordArrea;

    private ToolbarFragment.ToolbarFrgEvent mEvent = new ToolbarFragment.ToolbarFrgEvent();
    /**
     * Holds the last password dialog shown. onResume points it at the instance the fragment
     * manager restored, and a lockout dismisses it.
     */
    private PasswordDialogFragment mDialogFragment = null;

    /**
     * Set when background work is restricted or the notification-cancel service is not running.
     * While it is true, the login view shows a toast instead of logging in.
     */
    private boolean mShowBackgroundRestrictionsToast = false;
    /**
     * The login view runs this wrapped action rather than calling logInClick directly.
     * onEditorAction and the permission callback call doLogin or logInClick without it.
     */
    private final Action0 mLoginAction;

    /**
     * The password dialog passes its own fields and areas here, so doLogin reads and toggles the
     * dialog's views instead of the screen's, with fromDbManager true.
     */
    private PasswordDialogFragment.IOnPasswordEntered mOnPasswordEntered =
            (passwordEdit, passwordArea, newPasswordEdit, confirmPasswordEdit, changePasswordArea) ->
                doLogin(true, passwordEdit,
                        passwordArea,
                        newPasswordEdit,
                        confirmPasswordEdit,
                        changePasswordArea);

    /**
     * Registered in onStart and unregistered in onStop, so it only receives the listed database
     * and sync actions while the fragment is visible.
     */
    private BroadcastReceiver mBroadcastManager = new BroadcastManager.BroadcastManagerReceiver();
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause. This keeps the
     * sync callbacks to the resumed period.
     */
    private SyncBroadcastHelper mSyncBroadcastHelper;

    public LoginFragment() {
        // The wrapper is built once here, so every click on the login view goes through the same
        // SpamProtectedAction instance.
        mLoginAction = (Action0) new SpamProtectedAction<>(this::logInClick).getAction();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives DBUtils this instance. onResume and doLogin repeat the call, so DBUtils holds the
        // current instance after recreation.
        DBUtils.setFragment(LoginFragment.this);

        if (savedInstanceState == null) {
            mIsTablet = DeviceInfoHelper.isTablet(getActivity().getWindowManager());
            // A database already flagged as locked starts the screen in lockout. onResume then
            // calls resumeTimeout to finish or continue the lock.
            mLoginState = !DBUtils.isDBLocked();
            showBackgroundRestristionsDialog();
        } else {
            mIsTablet = savedInstanceState.getBoolean(KEY_IS_TABLET);
            mChangingPassword = savedInstanceState.getBoolean(KEY_CHANGING_PASSWORD);
            mOldPassword = savedInstanceState.getString(KEY_OLD_PASSWORD);
            mLoginState = savedInstanceState.getBoolean(KEY_LOGIN_STATE);
            mMinutesTimeout = savedInstanceState.getInt(KEY_LOGIN_TIMEOUT);
            mMaxTries = savedInstanceState.getInt(KEY_LOGIN_MAX_TRIES);
            mLockMode = savedInstanceState.getInt(KEY_LOGIN_LOCK_MODE);
        }

        mDialogHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSyncBroadcastHelper = new SyncBroadcastHelper(getActivity());

        View view = inflater.inflate(R.layout.frg_login, container, false);
        Bundle bundle = this.getArguments();

        // The saved state wins over the fragment arguments, so a dismissed crash dialog is not
        // shown again after rotation.
        if (savedInstanceState != null) {
            mIsCrashed = savedInstanceState.getBoolean(KEY_IS_CRASHED);
        } else if (bundle != null) {
            mIsCrashed = bundle.getBoolean("CRASHED_KEY ");
        }

        initViews(view);
        intData();

        if (mDbSpinner.getCount() <= 0) {
            updateViewState(false);
        }

        initActivityCallBack();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;

        }

        registerDbReceiver();
        // Removing observers first prevents a second observer from piling up each time onStart
        // runs again on the same fragment.
        DbListViewModel.getViewModel(getActivity()).getData().removeObservers(this);
        DbListViewModel.getViewModel(getActivity()).getData().observe(this, this::onDataInitialise);
    }

    /**
     * Runs whenever the database list changes. It refills the adapter, reselects the active entry
     * and clears the user name when the list is empty.
     */
    private void onDataInitialise(List<DbItem> data) {
        ((DbSpinnerAdapter) mDbSpinner.getAdapter()).setData(data);
        mDbSpinner.setSelection(getActiveDbPosition());

        if (mDbSpinner.getCount() <= 0) {
            mUserTextView.setText("");
        }
    }

    private void registerDbReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER");
        intentFilter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED");
        intentFilter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED");
        intentFilter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED");
        intentFilter.addAction("com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS");

        if (getActivity() != null) {
            getActivity().registerReceiver(mBroadcastManager, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        DBUtils.setFragment(this);

        if (!LoginActivity.isServiceRunning(CancelNotificationService.class)) {
            CoreApplication.getApplication().startCancelNotificationService();
        }

        // Reports to the gamification module that the user is on the not-logged-in activity.
        ModuleManager.Gamification.ChangeActivity.post(ETransportActivity.act_NoLogin.getName(), null, null, null);

        // onPause cancelled the timer, so the remaining lock time is worked out again from the
        // stored timestamp.
        if (!mLoginState) {
            resumeTimeout();
        }

        Fragment fr = getFragmentManager().findFragmentByTag(TAG_PASSWORD_DIALOG);

        if (null != fr) {
            mDialogFragment = (PasswordDialogFragment)fr;
            mDialogFragment.setOnPasswordEnteredListener(mOnPasswordEntered);
        }

        // The Listener keeps only a weak reference, so a registration left behind does not keep
        // this fragment reachable.
        mSyncBroadcastHelper.register(new Listener(this));

        //calling method for update
        mSyncBroadcastHelper.isSyncInProgress();

        mDbSpinner.setSelection(getActiveDbPosition());

        // A one-shot wipe request. The flag is cleared before deleteAllData runs, so a failure
        // during deletion does not repeat the wipe on every resume.
        Boolean needToDeleteAll = SharedPrefsHlpr.getBoolean("EXTRA_NEED_TO_DELETE", false);

        if (needToDeleteAll) {
            SharedPrefsHlpr.putBoolean("EXTRA_NEED_TO_DELETE", false);
            deleteAllData();
            Logger.log(Event.LoginDeleteDB, Activity.Set);
        }

        // Only Android P and later have isBackgroundRestricted. On older versions the toast flag
        // keeps the value set earlier.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            mShowBackgroundRestrictionsToast = manager.isBackgroundRestricted() ||
                    !LoginActivity.isServiceRunning(CancelNotificationService.class);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSyncBroadcastHelper.unregister();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_TABLET, mIsTablet);
        outState.putBoolean(KEY_CHANGING_PASSWORD, mChangingPassword);
        outState.putString(KEY_OLD_PASSWORD, mOldPassword);
        outState.putBoolean(KEY_LOGIN_STATE, mLoginState);
        outState.putBoolean(KEY_IS_CRASHED, mIsCrashed);
        outState.putInt(KEY_LOGIN_TIMEOUT, mMinutesTimeout);
        outState.putInt(KEY_LOGIN_MAX_TRIES, mMaxTries);
        outState.putInt(KEY_LOGIN_LOCK_MODE, mLockMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (Permissions.validatePermission(grantResults)) {
            switch (requestCode) {
                case CODE_PERMISSION_PHONE_INDENTYTY_LOGIN:
                    logInClick();
                    break;
                case CODE_PERMISSION_PHONE_INDENTYTY_DB_MANAGER:
                    dbManagerClick();
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (100 == actionId || EditorInfo.IME_ACTION_DONE == actionId) {
            doLogin(false, mPasswordEditText, mPasswordArrea, mNewPassword, mConfirmPassword, mChangePasswordArrea);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Permissions permissions = Permissions.getOnEnterPermissionApp();
        permissions.setToSnackBarView(R.id.fragment_container);

        int id = v.getId();
        if (id == R.id.frg_login_login_view
                && Permissions.checkPermission(this, permissions, CODE_PERMISSION_PHONE_INDENTYTY_LOGIN)) {
            if (mShowBackgroundRestrictionsToast) {
                Toast.makeText(getContext(), R.string.label_background_restrictions_message, Toast.LENGTH_LONG).show();
            } else {
                mLoginAction.run();
            }
        } else if (id == R.id.frg_login_db_manager
                && Permissions.checkPermission(this, permissions, CODE_PERMISSION_PHONE_INDENTYTY_DB_MANAGER)) {
            // Like doLogin, the manager path marks the process checker before it opens the
            // password dialog.
            CoreApplication.getApplication().setProcessCheckerObject();
            dbManagerClick();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DbItem item = (DbItem) mDbSpinner.getAdapter().getItem(position);
        String currentDb = MainDbProvider.getActiveDbName();
        // Only writes the active flag when it changes, so reselecting the current database does
        // not trigger another list refresh.
        if (TextUtils.isEmpty(currentDb) || !TextUtils.equals(currentDb, item.name)) {
            SettingsDb.getDbList().setActive(item.name);
            DbListViewModel.refresh();
        }

        // In only-lock mode the open database stays connected, because performConnection later
        // just finishes the activity.
        if (!SharedPrefsHlpr.getBoolean("spOnlyLock", false)) {
            MainDbProvider.closeActiveDb();
        }

        Context context = CoreApplication.getContext();
        SharedPreferences buildPrefs = context.getSharedPreferences("defPrefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = buildPrefs.edit();

        editor.putBoolean("useGsmForContent", item.useGSMForContent);
        editor.apply();

        // These limits feed the lockout check in doLogin and the tries-left toast in
        // passwordError.
        mMaxTries = item.passwordFailureTimes;
        mLockMode = item.lockMode;
        mMinutesTimeout = item.loginTimeout;
        mCurrentTry = DBUtils.getPasswordTries();

        ImageView backgroundView = (ImageView) getActivity().findViewById(R.id.login_background);

        SharedPrefsHlpr.putInt("CURRENT_MMOD", item.MMMode);
        LoginActivity parentActivity = (LoginActivity)getActivity();
        parentActivity.setBackground(backgroundView);
        LoginActivity.setLogo(getContext(), mLogoImageView);
        // This call applies mLoginState again for the new database, so a running lockout keeps the
        // new selection disabled as well.
        updateLoginState(mLoginState);
        mUserTextView.setText(item.userName);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        toChangePassword(mChangingPassword);
    }

    /**
     * A new password is needed when none is stored yet or when a change is under way.
     */
    private boolean needNewPassword() {
        return DBUtils.isPasswordEmpty() || mChangingPassword;
    }

    /**
     * connectToDb locked the orientation before showing UpdateDbFragment. When that fragment
     * reports success, the connection continues and the orientation is released.
     */
    private void initActivityCallBack() {
        ViewModelProviders.of(getActivity()).get(UpdateDbFragment.ActionCallback.class).observe(this, aVoid -> {
            performConnection();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        });
    }

    /**
     * On Android P and later, when no power-saving dialog is present, the restriction dialog may
     * be shown at once. Otherwise the same check waits for the power-saving dialog's OK callback,
     * and below P the inner version check makes that callback do nothing.
     */
    private void showBackgroundRestristionsDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && getActivity().getSupportFragmentManager()
                        .findFragmentByTag("com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment.TAG_FRAGMENT") == null) {
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // The dialog applies only when work is restricted or the notification-cancel service
            // is not running, and the user has not opted out.
            if (manager.isBackgroundRestricted() || !LoginActivity.isServiceRunning(CancelNotificationService.class)) {
                if (!SharedPrefsHlpr.getBoolean("DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG", false)) {
                    //show dialog immediately, power saving dialog is not displayed
                    BackgroundRestrictionsFragment.getInstance().show(getActivity().getSupportFragmentManager(),
                            "com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment.TAG_FRAGMENT");
                    mShowBackgroundRestrictionsToast = true;
                }
            }
        } else {
            //callback --> show once the power saving dialog is confirmed
            new ViewModelProvider(getActivity())
                    .get(PowerSavingConfigurationFragment.ActionCallback.class)
                    .onOkCallback(this, action -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                            if (manager.isBackgroundRestricted() || !LoginActivity.isServiceRunning(CancelNotificationService.class)) {
                                if (!SharedPrefsHlpr.getBoolean("DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG", false)) {
                                    // A restriction dialog that already exists under the tag is
                                    // shown again instead of a second instance being created.
                                    DialogFragment backgroundRestrictionsFragment = (DialogFragment)
                                            getActivity().getSupportFragmentManager().findFragmentByTag(
                                                    "com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment.TAG_FRAGMENT");
                                    if (backgroundRestrictionsFragment == null) {
                                        backgroundRestrictionsFragment = BackgroundRestrictionsFragment.getInstance();
                                    }
                                    backgroundRestrictionsFragment.show(getActivity().getSupportFragmentManager(),
                                            "com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment.TAG_FRAGMENT");
                                    mShowBackgroundRestrictionsToast = true;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The lock limits are read from the selected item only when a database is active. Otherwise
     * they keep their defaults or restored values.
     */
    private void intData() {
        LoginActivity.setLogo(getContext(), mLogoImageView);

        intDbList();
        mCurrentTry = DBUtils.getPasswordTries();

        if (mDbSpinner.getCount() > 0 && !TextUtils.isEmpty(MainDbProvider.getActiveDbName())) {
            DbItem item = (DbItem) mDbSpinner.getSelectedItem();
            mMaxTries = item.passwordFailureTimes;
            mMinutesTimeout = item.loginTimeout;
            mLockMode = item.lockMode;
        } else {
            mUserTextView.setText("");
        }
    }

    private void logInClick() {
        doLogin(false, mPasswordEditText, mPasswordArrea, mNewPassword, mConfirmPassword, mChangePasswordArrea);
    }

    /**
     * The dialog asks for a new password when needNewPassword is true. The target fragment and the
     * listener route its result back into doLogin.
     */
    private void dbManagerClick() {
        mDialogHandler.post(() -> {
            mDialogFragment = PasswordDialogFragment.getInstance(needNewPassword());
            mDialogFragment.setOnPasswordEnteredListener(mOnPasswordEntered);
            mDialogFragment.setTargetFragment(LoginFragment.this, 0);
            mDialogFragment.show(getFragmentManager(), TAG_PASSWORD_DIALOG);
        });
    }

    /**
     * A single database is always picked, and it is marked active when it is not. Otherwise this
     * returns the first active item, for example 1 for [inactive, active], or -1 when none is
     * active.
     */
    private int getActiveDbPosition() {
        int count = mDbSpinner.getAdapter().getCount();
        if (count == 1) {
            DbItem dbItem = (DbItem) mDbSpinner.getAdapter().getItem(0);
            if (dbItem.active) {
                return 0;
            }
            SettingsDb.getDbList().setActive(dbItem.name);
            return 0;
        }

        for (int i = 0; i < count; i++) {
            DbItem dbItem = (DbItem) mDbSpinner.getAdapter().getItem(i);
            if (dbItem.active) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Setting a new adapter and selecting the active position here means onItemSelected loads that
     * database's settings.
     */
    private void intDbList() {
        mDbSpinner.setAdapter(new DbSpinnerAdapter(getActivity()));
        mDbSpinner.setSelection(getActiveDbPosition());
    }

    /**
     * The lock flag written is taken from mLoginState, not from the argument. Callers set
     * mLoginState first, as initTimeOut, resumeTimeout and the timer's onFinish do.
     */
    private void updateLoginState(boolean state) {
        DBUtils.setDBLocked(!mLoginState);
        updateViewState(state);
        mDbManagerView.setEnabled(state);
    }

    private void initViews(View view) {
        mDbSpinner = view.findViewById(R.id.frg_login_db_spinner);
        mDbSpinner.setOnItemSelectedListener(this);
        mUserTextView = view.findViewById(R.id.frg_login_user_spinner);

        mDbManagerView = view.findViewById(R.id.frg_login_db_manager);
        mDbManagerView.setOnClickListener(this);
        // In only-lock mode the database manager is hidden. updateViewState also keeps the spinner
        // disabled in that mode, so only the current database can be unlocked.
        boolean onlyLock = SharedPrefsHlpr.getBoolean("spOnlyLock", false);
        mDbManagerView.setVisibility(onlyLock ? View.GONE : View.VISIBLE);

        mPasswordEditText = view.findViewById(R.id.frg_login_pass_edtext);

        mLoginView = view.findViewById(R.id.frg_login_login_view);
        mLoginButton = view.findViewById(R.id.frg_login_login_btn);
        mLoginView.setOnClickListener(this);
        mPasswordEditText.setOnEditorActionListener(this);

        mLogoImageView = (ImageView) view.findViewById(R.id.frg_login_logo);

        TextView textView = view.findViewById(R.id.frg_login_version);
        textView.setText(String.format(getString(R.string.label_login_version), LoginActivity.getDbVersion(getContext())));

        mPasswordArrea = view.findViewById(R.id.frg_login_pass_layout);
        mChangePasswordArrea = view.findViewById(R.id.frg_login_change_password_area);

        // Only the two area views are needed here, so this can run before the new and confirm
        // password fields are looked up.
        toChangePassword(needNewPassword());

        mNewPassword = view.findViewById(R.id.frg_login_new_pass_edtext);
        mNewPassword.setTypeface(Typeface.SANS_SERIF);
        // Done on the new password field moves focus to the confirm field and does not submit.
        // Only the main password field triggers doLogin.
        mNewPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                mConfirmPassword.requestFocus();
                return true;
            }
            return false;
        });
        mConfirmPassword = view.findViewById(R.id.frg_login_confirm_pass_edtext);
        mConfirmPassword.setTypeface(Typeface.SANS_SERIF);

        // The crash dialog is skipped when the activity came from the database manager. The user
        // must dismiss it with a button, because touching outside does not close it.
        boolean fromDbManger = ((LoginActivity) getActivity()).isFromDbManager();
        if (mIsCrashed && !fromDbManger){
            SWECrashDialog dialog = new SWECrashDialog(getActivity());
            dialog.setOnDismissListener(dialogInterface -> mIsCrashed = false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Exactly one of the two panels is visible: the normal password field or the new and confirm
     * fields.
     */
    private void toChangePassword(boolean change) {
        if (change) {
            mPasswordArrea.setVisibility(View.GONE);
            mChangePasswordArrea.setVisibility(View.VISIBLE);
        } else {
            mPasswordArrea.setVisibility(View.VISIBLE);
            mChangePasswordArrea.setVisibility(View.GONE);
        }
    }

    /**
     * If the lock period has not passed, the timer runs for the rest of it. For example, 5 minutes
     * is 300000 ms, and 120000 ms elapsed leaves 180000 ms. If it has passed, the lock is cleared
     * and the try counter goes back to 1.
     */
    private void resumeTimeout() {
        if (System.currentTimeMillis() - DBUtils.getTimeStamp() <= mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND) {
            // wait only for the rest of the lock period
            initTimeOut(mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND
                    - (System.currentTimeMillis() - DBUtils.getTimeStamp()));
        } else {
            DBUtils.writeTimeStampToPrefs(-1);
            mLoginState = true;
            updateLoginState(true);
            DBUtils.writePasswordTriesToSettingsDb(1);
            mCurrentTry = 1;
        }
    }

    /**
     * The screen is kept on while input is disabled. The password field and login view are enabled
     * only when the state allows it and the selected database is registered and ready to use.
     */
    private void updateViewState(boolean state) {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (state) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        DbItem activeItem = (DbItem) mDbSpinner.getSelectedItem();
        DbDescr activeDb = activeItem == null ? null : SettingsDb.getDbList().get(activeItem.name);

        // The spinner is also frozen in only-lock mode, in addition to being disabled during a
        // lockout or sync.
        mDbSpinner.setEnabled(state && activeDb != null && activeDb.readyToUse && !SharedPrefsHlpr.getBoolean("spOnlyLock", false));

        if (activeDb != null && activeDb.readyToUse) {
            // MMMode is used as an index into MobileModuleMode. For the two iOS modes, a warning
            // is shown whenever input becomes enabled.
            MobileModuleMode dbMode = MobileModuleMode.values()[activeDb.MMMode];
            if ((dbMode == MobileModuleMode.iOSMerch || dbMode == MobileModuleMode.iOSSupervisor) && state) {
                IosWarningFragment.show(getActivity());
            }
        }

        boolean passwordEnabled = state && activeDb != null && activeDb.readyToUse;
        mPasswordEditText.setEnabled(passwordEnabled);

        mLoginButton.setCompoundDrawablesWithIntrinsicBounds(passwordEnabled ? R.drawable._ic_btn_login : R.drawable._ic_btn_login_disabled, 0, 0, 0);
        mLoginView.setEnabled(passwordEnabled);
        mLoginButton.setEnabled(passwordEnabled);

        if (mDbSpinner.getCount() <= 0) {
            mUserTextView.setText("");
        }
    }

    /**
     * The preference caches are reset so the launcher reads them from the database that was just
     * connected. Only the first launcher config is tried, and if its running condition fails, its
     * own error handler runs.
     */
    private void startMainBoard() {
        Preferences.resetFull();
        UserPrefs.reset();
        UserProfilesScreenDetails.reset();

        List<ModuleRunnerConfig> desktopConfs = ModuleManager.getInstance().getSpecificConfigs(ModuleRunnerConfig.MODE_LAUNCHER, false, false);
        if (desktopConfs.size() > 0) {
            ModuleRunnerConfig config = desktopConfs.get(0);
            if (config.runningCondition()) {
                Intent runnerIntent = config.getRunnerIntent();
                config.onBeforeRun();
                startActivity(runnerIntent);
                // Modules are told about the login only after the launcher activity has started.
                ModuleManager.getInstance().notifyEvent(new ModuleEvent("Login.AfterLogin"));
            } else {
                config.onErrorRunning();
            }
        } else {
            Toast.makeText(getContext(), "Need to sut up launcher config for module", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * While the version check or the update dialog runs, the orientation stays locked.
     * performConnection or the update callback releases it.
     */
    private void connectToDb() {
        //set SCREEN_ORIENTATION_LOCKED
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Log.d(TAG, "connectToDb");

        if (!CoreApplication.checkDbVersion(MainDbProvider.getActiveDbName())) {
            UpdateDbFragment dlg = UpdateDbFragment.getInstance();
            dlg.show(getFragmentManager(), "UpdateDbFragment");
        } else {
            performConnection();
        }
    }

    /**
     * Connects the active database. In only-lock mode it clears the flag and finishes the
     * activity; otherwise it starts the launcher. Any exception closes the database and shows an
     * error that disappears after 3 seconds.
     */
    private void performConnection(){
        try {
            CoreApplication.connectMainDb(MainDbProvider.getActiveDbName());
            // With no databases listed, the connection is made but neither the launcher nor the
            // finish step runs.
            if (mDbSpinner.getAdapter().getCount() > 0) {
                SyncTask.notifyIfReadyToImport(getContext(), MainDbProvider.getActiveDbName());
                //for only lock, check and set flag spOnlyLock to false
                boolean onlyLock = SharedPrefsHlpr.getBoolean("spOnlyLock", false);
                if (onlyLock) {
                    SharedPrefsHlpr.putBoolean("spOnlyLock", false);
                    requireActivity().finish();
                } else {
                    startMainBoard();
                }
            }
        } catch (Exception e) {
            MainDbProvider.closeActiveDb();
            showErrorMessage(getString(R.string.label_login_cant_open_database));
        }
        // Released on both the success and the failure path, so the screen does not stay locked
        // after an error.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() != null) {
            getActivity().unregisterReceiver(mBroadcastManager);
        }
    }

    /**
     * Returns true only when a new password was saved or login was accepted. A wrong password, a
     * lockout or a forced password change returns false. The fields passed in are the screen's own
     * or the dialog's, so the same logic serves both.
     */
    private boolean doLogin(boolean fromDbManager, EditText passwordEditText, View passwordArea, EditText newPasswordEdit, EditText confirmPasswordEdit, View changePasswordArea) {
        CoreApplication.getApplication().setProcessCheckerObject();
        DBUtils.setFragment(LoginFragment.this);

        String activeDbName = null;
        DbItem selectedItem = null;
        // With an empty spinner, activeDbName and selectedItem stay null, and DBUtils receives
        // null as the database name.
        if (mDbSpinner.getCount() > 0) {
            selectedItem = (DbItem) mDbSpinner.getSelectedItem();
            activeDbName = selectedItem.name;

            DBUtils.refreshTimeUntilPasswordChange(activeDbName);
        }

        // The stored value is a hash, so it is compared with SHA-256 of the typed text and never
        // with the plain text.
        String password = DBUtils.getPassword();
        String pass = String.valueOf(passwordEditText.getText());
        boolean results = false;
        // With no stored password, or during a change, the new and confirm fields are sent to
        // setPassword together with the old password kept from the previous step.
        if (TextUtils.isEmpty(password) || mChangingPassword) {
            boolean isSuccessful = DBUtils.setPassword(newPasswordEdit, confirmPasswordEdit, activeDbName, mOldPassword);
            if (isSuccessful) {
                mChangingPassword = false;
                mOldPassword = null;
                results = true;
                // The value passed on is the main password field's text, which was cleared after
                // the previous attempt.
                onLoggedIn(fromDbManager, pass);
                toChangePassword(false);
                Logger.log(Event.LoginSavePassword, Activity.Click);
            }
        } else if (TextUtils.isEmpty(password) || !password.equals(SecureStorage.getSHA256(pass))) {
            // Lockout fires on the attempt whose counter reaches mMaxTries, and only when both the
            // limit and the lock mode are non-zero. With mMaxTries 3, the first two wrong
            // passwords raise mCurrentTry to 2 and 3, and the third triggers the lock. Lock mode 2
            // wipes every database; any other non-zero mode blocks login for mMinutesTimeout
            // minutes.
            if (mCurrentTry >= mMaxTries && mMaxTries > 0 && mLockMode != 0) {
                if (mLockMode == 2) {
                    deleteAllData();
                    Logger.log(Event.LoginDeleteDB, Activity.Click);
                } else {
                    // The timestamp marks the start of the lock. resumeTimeout and the timer's
                    // onFinish measure the elapsed time from it.
                    DBUtils.writeTimeStampToPrefs(System.currentTimeMillis());
                    Toast.makeText(getActivity(),
                                   String.format(getString(R.string.label_login_blocked),
                                   mMinutesTimeout),
                                   Toast.LENGTH_LONG).show();
                    initTimeOut(mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND);

                    // A lockout started from the dialog closes the dialog, because its fields
                    // would otherwise still accept input.
                    if (mDialogFragment != null) {
                        mDialogFragment.dismiss();
                    }
                }
            } else {
                // The counter is increased and persisted before passwordError runs, so its
                // tries-left toast sees the new value. With mMaxTries 3, the first miss shows 3 +
                // 1 - 2 = 2.
                DBUtils.writePasswordTriesToSettingsDb(++mCurrentTry);

                passwordError(passwordEditText);
            }
        } else {
            // A correct password clears the try counter and the lock timestamp before the password
            // rules are checked.
            DBUtils.writePasswordTriesToSettingsDb(1);
            DBUtils.writeTimeStampToPrefs(-1);
            mCurrentTry = 1;

            // The strength level for this database decides whether the typed password still
            // passes. A non-zero result from isPasswordValid, or an expired password, sends the
            // user to the change panel instead of logging in.
            int needStrongPassword = DBUtils.useStrongPassword(selectedItem != null ? selectedItem.name : null);

            if (DBUtils.needToChangePassword(selectedItem != null ? selectedItem.name : null) ||
                    DBUtils.isPasswordValid(needStrongPassword, pass, pass) != 0) {
                passwordArea.setVisibility(View.GONE);
                changePasswordArea.setVisibility(View.VISIBLE);

                newPasswordEdit.requestFocus();

                // The old password is kept so the next submit, which goes through the setPassword
                // branch, can hand it to DBUtils.
                mChangingPassword = true;
                mOldPassword = pass;
                Logger.log(Event.LoginChangePassword, Activity.Click);

            } else {
                onLoggedIn(fromDbManager, pass);
                results = true;
            }
        }

        // Only the screen's field is cleared, even when the dialog's fields were used.
        mPasswordEditText.setText("");

        // The login event is logged only when a database connection is open after this attempt.
        if (MainDbProvider.isOpened()) {
            Logger.log(Event.Login, Activity.Click);
        }

        return results;
    }

    /**
     * Services are stopped for the current mobile-module mode, if one is set.
     */
    private void stopServices() {
        MobileModuleMode mode = Preferences.getObj().getMMMode();
        if (mode != null) {
            CoreApplication.getApplication().stopServices(mode.ordinal());
        }
    }

    /**
     * Services are stopped and the active database closed before each registered database file is
     * deleted. The lock limits are then set to 0, so no later lockout applies, and the list is
     * cleared and refreshed. Input is disabled because nothing is left to open.
     */
    private void deleteAllData() {
        stopServices();

        List<DbDescr> dbDescrs = SettingsDb.getDbList().getAll();
        MainDbProvider.closeActiveDb();

        for (int i = 0; i < dbDescrs.size(); i++) {
            String databaseName = dbDescrs.get(i).name;
            File file = SettingsDbProvider.getDbFullPath(databaseName);
            DeleteDBDialog.deleteDb(CoreApplication.getContext(), databaseName, file.getAbsolutePath(), true);
        }
        mMaxTries = 0;
        mMinutesTimeout = 0;
        mLockMode = 0;
        DbDatabaseList.delete();

        DbListViewModel.refresh();

        updateViewState(false);
        mUserTextView.setText("");

        Toast.makeText(getActivity(), R.string.label_toast_databases_have_been_removed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies every asset ending in the database suffix into the app's databases directory,
     * deleting any file already there first. An IOException while listing assets ends the loop and
     * only prints the stack trace.
     */
    private void getDbFromAssets() {
        ApplicationInfo applicationInfo = CoreApplication.getContext().getApplicationInfo();

        File databasesDir = new File(applicationInfo.dataDir + DATABASES_DEFAULT_PATH);
        if (!databasesDir.exists()) {
            databasesDir.mkdir();
        }

        try {
            String[] assets = CoreApplication.getContext().getAssets().list("");
            if(!Arrays.asList(assets).isEmpty()){
                String[] list = getResources().getAssets().list("");
                for (String aList : list) {
                    if (aList.endsWith(DATABASES_ASSETS_PATTERN)) {
                        File file = new File(applicationInfo.dataDir + DATABASES_DEFAULT_PATH + aList);
                        if(file.exists()){
                            file.delete();
                        }
                        copyDbFromAssets(applicationInfo, aList);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the asset in 1 KB chunks, and try-with-resources closes both streams even on
     * failure. The name is registered whatever the copy result.
     */
    private void copyDbFromAssets(ApplicationInfo applicationInfo, String aList) {
        byte[] buffer = new byte[1024];
        int length;
        File databaseFile = new File(applicationInfo.dataDir + DATABASES_DEFAULT_PATH + aList);

        try (InputStream inputStream = CoreApplication.getContext().getAssets().open(aList);
             OutputStream out = new FileOutputStream(databaseFile)) {

            while ((length = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

            out.flush();
        } catch (IOException e) {
            // the database name is registered even if copying failed
        }

        String dbName = aList.substring(0, aList.length() - DATABASES_ASSETS_PATTERN.length());
        DbManager.addDbName(dbName);
    }

    /**
     * Loads secure storage with the entered password. If tasks have errors, only the SyncTask ones
     * are reset; if there are none, queued tasks resume. Exceptions here are only printed, so
     * login still goes on to the database manager or the connection.
     */
    private void onLoggedIn(boolean fromDbManager, String pass) {
        Logger.log(Event.LoginSuccess, Activity.Click);
        SecureStorage.load(getActivity(), pass);

        try {
            Task[] errorTasks = Task.getErrors(getActivity());
            if (errorTasks.length > 0) {
                for (Task task : errorTasks) {
                    if (task instanceof SyncTask) {
                        ((SyncTask) task).resetError(getActivity());
                    }
                }
            } else {
                TaskMgr.resume(getActivity());
            }

            BroadcastAction.actionContentRestart(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A login from the database-manager dialog opens the manager instead of connecting and
        // starting the launcher.
        if (fromDbManager) {
            ((LoginActivity) getActivity()).showDbManagerFragment(true);
        } else {
            connectToDb();
        }
    }

    /**
     * The error on the field is cleared after 10 seconds and the device vibrates for 500 ms. The
     * tries-left toast appears only when a lockout is configured.
     */
    private void passwordError(final EditText passwordEditText) {
        Logger.log(Event.LoginError, Activity.Click);
        passwordEditText.setError(getString(R.string.label_login_incorrect_password));
        passwordEditText.setText("");
        new Handler().postDelayed(() -> passwordEditText.setError(null), 10000);
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        if (mMaxTries > 0 && mLockMode != 0) {
            int triesLeft = mMaxTries + 1 - mCurrentTry;
            Toast.makeText(getActivity(), getString(R.string.label_login_tries_left) + " " + triesLeft, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disables input and records the lock in DBUtils before the timer starts, so the screen stays
     * locked if it is recreated.
     */
    private void initTimeOut(long timeUntilFinish) {
        mLoginState = false;
        updateLoginState(false);
        initTimer(timeUntilFinish);
    }

    /**
     * The timer ticks once a second, but only onFinish does work. It checks the elapsed time
     * against the stored timestamp, and if the lock is not over yet, it starts again for the
     * remaining time.
     */
    private void initTimer(long time) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(time, MILLISECONDS_IN_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (System.currentTimeMillis() - DBUtils.getTimeStamp() >= mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND) {
                    mLoginState = true;
                    updateLoginState(mLoginState);
                    DBUtils.writeTimeStampToPrefs(-1);
                    DBUtils.writePasswordTriesToSettingsDb(1);
                    mCurrentTry = 1;
                } else {
                    initTimer(mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND
                            - (System.currentTimeMillis() - DBUtils.getTimeStamp()));
                }
            }
        }.start();
    }

    /**
     * The alert closes by itself after 3 seconds through a Handler bound to the calling thread.
     */
    void showErrorMessage(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).
                setTitle(getString(R.string.label_login_error_attention)).
                setMessage(message);

        AlertDialog alertDialog = alert.show();
        final Handler handler = new Handler();
        final Runnable runnable = () -> alertDialog.dismiss();

        handler.postDelayed(runnable, 3000);
    }

    /**
     * Passes sync broadcasts to the fragment through a weak reference. Each callback does nothing
     * once the fragment has been collected, except the list refreshes, which are static.
     */
    private static class Listener implements SyncBroadcastHelper.SyncListener {

        private WeakReference<LoginFragment> mFragment;

        public Listener(LoginFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void syncStarted() {
            LoginFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.updateViewState(false);
            }
        }

        @Override
        public void syncFinished() {
            LoginFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.updateViewState(fragment.mLoginState);
            }
        }

        @Override
        public void updateDbList() {
            DbListViewModel.refresh();
            LoginFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.updateViewState(fragment.mLoginState);
            }
        }

        @Override
        public void syncInProgress(boolean isSyncInProgress) {
            DbListViewModel.refresh();
        }
    }
}
