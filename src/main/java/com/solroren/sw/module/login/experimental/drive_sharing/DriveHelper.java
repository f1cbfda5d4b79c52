/*
 * Uploads a database file through a foreground service it binds to, and talks to that service with
 * Messenger messages. One shared instance holds the binder and upload state while keeping only a
 * weak reference to the latest DbManagerFragment. startUpload sends a start message to the bound
 * service if it is still running; otherwise it starts and binds the service and sends the message
 * on connect. IncomingHandler handles the service's replies on the fragment: it requests a
 * permission, launches the returned account-picker or authorization intents, tracks the idle flag,
 * or opens an email with a share link. Orientation is locked when an upload starts and unlocked
 * when another screen or the email step takes over.
 */
package com.solroren.sw.module.login.experimental.drive_sharing;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.module.login.DbManagerFragment;
import com.solroren.sw.module.login.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class DriveHelper {

    private static DriveHelper instance = null;
    private WeakReference<Fragment> mWeakFragment;
    /**
     * Passed as request codes to startActivityForResult and requestPermissions in the reply
     * handler.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1000;
    public static final int REQUEST_AUTHORIZATION = 1101;
    public static final int REQUEST_ACCOUNTS_PERMISSION = 111;
    public static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * True from construction until a state message carrying 11 arrives.
     */
    private boolean mIsIdle;
    private String mFilePath;
    public boolean mIsBinded;
    private IBinder mService = null;

    public static String Preferences = "predfs";

    public static final String FILE_PATH = "file_path";
    public static final String TAG = "GOOGLE DRIVE";
    /**
     * On connect it records the binding, stores the binder for reuse by startUpload, and sends the
     * start message at once using the mFilePath set before binding.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mIsBinded = true;
            mService = service;
            sendStartMsg(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Only the first call creates the instance; later calls just point it at the new fragment,
     * keeping the binder, path and idle flag.
     */
    public static DriveHelper getInstance(Fragment receivedFragment) {
        if (instance == null) {
            instance = new DriveHelper(receivedFragment);
        } else {
            instance.setFragment(receivedFragment);
        }
        return instance;
    }

    private void setFragment(Fragment receivedFragment) {
        mWeakFragment = new WeakReference<>(receivedFragment);
    }

    private DriveHelper(Fragment receivedFragment) {
        mWeakFragment = new WeakReference<>(receivedFragment);
        mIsIdle = true;
    }

    /**
     * Compares each running service by fully qualified class name.
     */
    public boolean isServiceRunning(String serviceClassName) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) mWeakFragment.get().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClassName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    public void startUpload(String path) {

        ((DbManagerFragment) mWeakFragment.get()).lockOrientation(true);

        // Both are required: the binder comes from an earlier bind, and the service must still be
        // running for it to be reused.
        if (isServiceRunning(UploadAndShareIntentService.class.getName()) && mService != null) {
            mFilePath = path;
            sendStartMsg(mService);
        } else {
            startUploadService(path);
        }
    }

    /**
     * mFilePath must be set before bindService, because onServiceConnected sends the start message
     * that reads it.
     */
    private void startUploadService(String path) {
        mFilePath = path;

        Context context = mWeakFragment.get().getActivity();
        Intent intent = new Intent(context, UploadAndShareIntentService.class);
        ContextCompat.startForegroundService(context, intent);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void sendStartMsg(IBinder targetBinder) {

        Messenger mMessenger = new Messenger(targetBinder);

        // 1: start the upload of the file at mFilePath
        Message msg = Message.obtain(null, 1);
        // Guards against obtain returning null before the message is filled.
        if (msg == null) {
            return;
        }
        try {
            Bundle data = new Bundle();
            data.putString(FILE_PATH, mFilePath);
            msg.setData(data);

            // Replies are routed to a new handler bound to the current fragment; the no-argument
            // Handler constructor uses the calling thread's looper.
            msg.replyTo =
                    new Messenger(new IncomingHandler(mWeakFragment, this));

            mMessenger.send(msg);
        } catch (RemoteException e) {
            // A failed send is treated as a dead binding, so the flag is cleared and the service
            // is unbound.
            mIsBinded = false;
            mWeakFragment.get().getActivity().unbindService(mServiceConnection);
        } catch (NullPointerException e) {
            Log.e(TAG, "error", e);
        }
    }

    /**
     * Returns false when the link is null, the fragment is gone, or no app handles ACTION_SENDTO;
     * the subject and the body (header, space, link, newline, footer) are URI-encoded into the
     * mailto URI.
     */
    private boolean sendEmail(String mShareLink) {

        if (mShareLink == null) {
            Log.e(TAG, "sendEmail: error, shareLink == null");
            return false;
        }

        Context context = mWeakFragment.get().getContext();
        String mailto = "mailto:support@mail.example?" +
                "subject=" + Uri.encode(context.getString(R.string.gdrive_email_subject)) +
                "&body=" + Uri.encode(context.getString(R.string.gdrive_email_body_header) + " " +
                mShareLink +
                " \n" +
                context.getString(R.string.gdrive_email_body_footer));

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(mailto));

        try {
            if (mWeakFragment.get() != null) {
                mWeakFragment.get().startActivity(emailIntent);
            } else {
                return false;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    public File getShareFile(String login) {
        // The parent of the path for a dummy database name is the app's databases directory, so
        // login "user1" gives <databases dir>/user1.db.
        String sdcard = mWeakFragment.get().getActivity().getDatabasePath("a").getParent();
        return new File(sdcard.concat("/").concat(login).concat(".db"));
    }

    public void onDestroy() {
        // Unbinds only if bound, and clears the flag so a second call does nothing.
        if (mIsBinded) {
            mIsBinded = false;
            mWeakFragment.get().getActivity().unbindService(mServiceConnection);
        }
    }

    public void stopService() {
        onDestroy();
    }

    public boolean isIdle() {
        Log.d(TAG, "mIsIdle: " + mIsIdle);
        return mIsIdle;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when an active network exists and is connected or connecting.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void showErrorSnackbar(View view, int resId) {
        Permissions.showErrorSnackBar(view, view.getContext(), view.getContext().getString(resId));
    }

    /**
     * Holds the fragment and helper weakly, so pending replies do not keep either alive.
     */
    private static class IncomingHandler extends Handler {

        private final WeakReference<Fragment> mFragment;
        private final WeakReference<DriveHelper> mDrive;

        public IncomingHandler(WeakReference<Fragment> fragment, DriveHelper helper) {
            this.mFragment = fragment;
            mDrive = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            DbManagerFragment fragment = (DbManagerFragment) mFragment.get();
            DriveHelper helper = mDrive.get();

            // When the fragment is gone, the message is dropped without reaching
            // super.handleMessage.
            if (fragment == null) {
                return;
            }

            // message codes sent back by the upload service
            switch (msg.what) {
                case 4:
                    // The service supplies the permission name; if it is missing, nothing is
                    // requested.
                    String permission = msg.getData().getString("permission");
                    if (permission == null) {
                        return;
                    }
                    fragment.requestPermissions(new String[]{permission}, REQUEST_ACCOUNTS_PERMISSION);
                    break;

                case 3:
                    Intent eIntent = msg.getData().getParcelable("eIntent");

                    // Orientation is unlocked before the authorization screen opens, so it is not
                    // held while another activity is in front.
                    fragment.lockOrientation(false);
                    fragment.startActivityForResult(eIntent, REQUEST_AUTHORIZATION);
                    break;

                case 2:
                    Intent intent = msg.getData().getParcelable("intent");

                    fragment.lockOrientation(false);
                    fragment.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
                    break;

                // mIsIdle becomes false only when state equals 11; any other value, including a
                // missing one read as 0, sets it true.
                case 5:
                    int state = msg.getData().getInt("state");
                    if (helper != null) {
                        helper.mIsIdle = state != 11;
                    }
                    break;

                case 6:
                    // Opens the email with the returned share link, then unlocks the orientation
                    // that was locked when the upload started.
                    helper.sendEmail(msg.getData().getString("link"));
                    fragment.lockOrientation(false);
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
