/*
 * Decides at startup whether to start the external gamification service, prompt to install or
 * update its app, or ask the user to start it. Every path ends in
 * UnfinishedActionsChecker.checkUnfinishedActions, either at once or from a dialog button. Dialogs
 * are DialogFragments shown under fixed tags. checkDialogsState later re-attaches listeners to any
 * dialog the fragment manager still holds under those tags and records whether one is showing.
 * Installation, version and running state come from PackageManager and ActivityManager. Store
 * links open the market app first and fall back to the https page.
 */
package com.solroren.sw.SWE.gamification;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.secure.SecureStorage;

import java.util.List;

/**
 * Helps to check if gamification should be started.
 * Contains listeners for start gamification dialog, install gamification dialog and install latest_version gamification dialog.
 */

public class GamificationChecker {

    /**
     * Dialog callbacks use this stored context to start the service and open the store, not the
     * context passed to verifyStartGamification.
     */
    private Context mContext;

    private UnfinishedActionsChecker mUnfinishedActionsChecker;

    /**
     * Set only by checkDialogsState; showing a dialog from verifyStartGamification does not change
     * it.
     */
    private boolean mIsDialogVisible = false;

    /**
     * These tags link the show methods to the lookups in checkDialogsState, so renaming one stops
     * its listener from being re-attached.
     */
    private final static String DIALOG_TAG_START_GAMIFICATION = "DIALOG_TAG_START_GAMIFICATION";
    private final static String DIALOG_TAG_INSTALL_GAMIFICATION = "DIALOG_TAG_INSTALL_GAMIFICATION";
    private final static String DIALOG_TAG_INSTALL_LATEST_GAMIFICATION = "DIALOG_TAG_INSTALL_LATEST_GAMIFICATION";


    /**
     * Appended to the package name to form the full service class name, used both to detect and to
     * start the service.
     */
    private static final String GAMIFICATION_SERVICE_NAME = ".GamificationService";
    private static final String GAMIFICATION_PACKAGE_NAME = "com.swe.ssbs.swegamification";

    /**
     * The market: scheme is tried first; openMarketUrl falls back to the https link when no app
     * handles it.
     */
    private static final String NATIVE_MARKET_LINK = "market://details?id=";
    private static final String HTTPS_MARKET_LINK = "https://play.google.com/store/apps/details?id=";
    /**
     * Broadcast action sent only when the service is already running at verification time.
     */
    private static final String COM_SSBS_SW_LOGGED_IN = "com.solroren.sw.loggedIn";

    /**
     * Callback that every verification path ends in, directly or through a dialog button.
     */
    public interface UnfinishedActionsChecker {
        void checkUnfinishedActions();
    }

    /**
     * The && short-circuits, so the database preference is read only after SecureStorage reports
     * it is loaded.
     */
    public static boolean isGamificationEnabled() {
        return SecureStorage.isLoaded() && DbGamification.isUseGamification();
    }

    public GamificationChecker(Context context, UnfinishedActionsChecker unfinishedActionsChecker)
    {
        mContext = context;
        mUnfinishedActionsChecker = unfinishedActionsChecker;
    }

    /**
     * Starts gamification service or show the install/start dialogs
     */
    public void verifyStartGamification(final Context context)
    {
        // Unlike isGamificationEnabled, this branch does not check SecureStorage first.
        if (DbGamification.isUseGamification())
        {
            if(!isGamificationModuleInstalled(context))
            {
                // The context must be a FragmentActivity, or the cast throws ClassCastException.
                // Here checkUnfinishedActions runs only from the dialog buttons.
                showInstallGamificationDialog((FragmentActivity) context);
            }
            else
            {
                // Computed before the running check because both branches use it.
                final boolean hasNewVersion = hasNewVersion(context);
                if(isGamificationRunning(context))
                {
                    // When the installed app is outdated, the update dialog's buttons take over
                    // the checkUnfinishedActions call. The login broadcast below is sent either
                    // way.
                    if(hasNewVersion)
                        showLatestVersionDialog((FragmentActivity) context);
                    else
                        mUnfinishedActionsChecker.checkUnfinishedActions();

                    sendLoginBroadcast(context);
                }
                else
                {
                    // This preference becomes true when the user accepts the start dialog with
                    // autoStart checked, so later runs skip the dialog.
                    if(Preferences.getObj().B_AUTO_START_GAMIFICATION.get())
                    {
                        startGamification(context);
                        mUnfinishedActionsChecker.checkUnfinishedActions();
                    }
                    else
                    {
                        final FragmentActivity activity = (FragmentActivity) context;
                        // When an update also exists, both dialogs are shown one after the other.
                        // The update dialog then leaves checkUnfinishedActions to the start
                        // dialog's buttons, so this path runs it once.
                        showStartGamificationDialog(activity);
                        if(hasNewVersion)
                        {
                            showLatestVersionDialog(activity);
                        }
                    }
                }
            }
        }
        else
        {
            // With the feature off, startup proceeds straight to the unfinished-actions check.
            mUnfinishedActionsChecker.checkUnfinishedActions();
        }
    }

    private static void sendLoginBroadcast(final Context context)
    {
        Intent intent = new Intent ();
        intent.setAction (COM_SSBS_SW_LOGGED_IN);
        context.sendBroadcast (intent);
    }

    /**
     * Makes listeners for all the dialogs that were displayed to make unfinished actions check after the dialog has been closed.
     */
    public void checkDialogsState(final Activity context) {
        // A closed database, disabled feature or non-AppCompat activity resets the flag and skips
        // all lookups.
        if(!MainDbProvider.isOpened() || !isGamificationEnabled() || !(context instanceof AppCompatActivity)) {
            mIsDialogVisible = false;
            return;
        }
        final AppCompatActivity activity = (AppCompatActivity) context;
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        boolean isDialogVisible = false;

        // Tags are checked in the order start, install, latest. The first dialog found gets a new
        // listener and counts as visible; an update dialog shown with the start dialog also gets one.
        DialogFragment dialog = (DialogFragment)fragmentManager.findFragmentByTag(DIALOG_TAG_START_GAMIFICATION);
        if (dialog != null) {
            ((StartGamificationDialog) dialog).setListener(new StartGamificationDialog.StartGamificationDialogListener() {
                @Override
                public void onStartDialogPositive(final boolean autoStart) {
                    if (autoStart) {
                        Preferences.getObj().B_AUTO_START_GAMIFICATION.set(true);
                    }

                    startGamification(mContext);

                    mUnfinishedActionsChecker.checkUnfinishedActions();
                }

                @Override
                public void onStartDialogNegative() {
                    mUnfinishedActionsChecker.checkUnfinishedActions();
                }
            });
            isDialogVisible = true;
        }

        if(!isDialogVisible) {
            dialog = (DialogFragment)fragmentManager.findFragmentByTag(DIALOG_TAG_INSTALL_GAMIFICATION);
            // Mirrors showInstallGamificationDialog's listener: the check runs before the store is
            // opened.
            if (dialog != null) {
                ((InstallGamificationDialog) dialog).setListener(new InstallGamificationDialog.InstallGamificationDialogListener() {

                    @Override
                    public void onInstallDialogPositive () {
                        mUnfinishedActionsChecker.checkUnfinishedActions();

                        openMarketUrl();
                    }

                    @Override
                    public void onInstallDialogNegative() {
                        mUnfinishedActionsChecker.checkUnfinishedActions();
                    }
                });
                isDialogVisible = true;
            }
        }

        if(!isDialogVisible || dialog instanceof StartGamificationDialog) {
            dialog = (DialogFragment)fragmentManager.findFragmentByTag(DIALOG_TAG_INSTALL_LATEST_GAMIFICATION);
            // The update dialog is an InstallGamificationDialog too, so the same listener type
            // fits this tag.
            if (dialog !=null) {
                ((InstallGamificationDialog) dialog).setListener(new InstallGamificationDialog.InstallGamificationDialogListener() {

                    @Override
                    public void onInstallDialogPositive() {
                        checkUnfinishedActionsIfNoStartDialog(fragmentManager);

                        openMarketUrl();
                    }

                    @Override
                    public void onInstallDialogNegative() {
                        checkUnfinishedActionsIfNoStartDialog(fragmentManager);
                    }
                });
                isDialogVisible = true;
            } else {
                isDialogVisible = fragmentManager.findFragmentByTag(DIALOG_TAG_START_GAMIFICATION) != null;
            }
        }

        // Records whether any of the three dialogs was found, for isDialogVisible.
        mIsDialogVisible = isDialogVisible;
    }

    public boolean isDialogVisible() {
        return mIsDialogVisible;
    }

    private static boolean isGamificationRunning(Context context)
    {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit keeps the service list from being cut short.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices (Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {

            String runningServerName = runningServiceInfo.service.getClassName();
            // Compares the full class name, package plus service name. The loop does not stop at a
            // match, which does not change the result.
            if (runningServerName.equals (GAMIFICATION_PACKAGE_NAME + GAMIFICATION_SERVICE_NAME)) {
                isRunning = true;
            }
        }

        return isRunning;
    }

    /**
     * True only when a minimum is set (not -1) and the installed versionCode is below it. Example:
     * minimum 120 and installed 118 give true; minimum -1 always gives false. A missing package is
     * caught and gives false.
     */
    private static boolean hasNewVersion(Context context)
    {
        boolean needUpdate = false;

        final PackageManager packageManager = context.getPackageManager();
        final Preferences prefs = Preferences.getObj();
        final int minVersion = prefs.S_GAMIFICATION_VERSION.get();

        try {
            PackageInfo pInfo = packageManager.getPackageInfo(GAMIFICATION_PACKAGE_NAME, 0);
            int versionCode = pInfo.versionCode;
            if(minVersion != -1 && versionCode < minVersion)
            {
                needUpdate = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return needUpdate;
    }


    private static boolean isGamificationModuleInstalled(final Context context)
    {
        boolean installed;
        final PackageManager packageManager = context.getPackageManager();

        try {
            // Only whether getPackageInfo throws matters; the activity info it fetches is not
            // used.
            packageManager.getPackageInfo(GAMIFICATION_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static void startGamification(final Context context){
        Intent serviceIntent = new Intent();
        // An explicit component names the service in the other package.
        // ContextCompat.startForegroundService uses startForegroundService on API 26 and later and
        // startService before that.
        serviceIntent.setComponent(new ComponentName(GAMIFICATION_PACKAGE_NAME, GAMIFICATION_PACKAGE_NAME + GAMIFICATION_SERVICE_NAME));
        ContextCompat.startForegroundService(context, serviceIntent);
    }


    private void showStartGamificationDialog(final FragmentActivity activity)
    {
        final StartGamificationDialog dialog = StartGamificationDialog.newInstance();
        dialog.setListener(new StartGamificationDialog.StartGamificationDialogListener() {

            @Override
            public void onStartDialogPositive(final boolean autoStart) {
                // Persisting autoStart lets later verifyStartGamification calls start the service
                // without asking.
                if (autoStart) {
                    Preferences.getObj().B_AUTO_START_GAMIFICATION.set(true);
                }

                startGamification(mContext);

                mUnfinishedActionsChecker.checkUnfinishedActions();
            }

            @Override
            public void onStartDialogNegative() {
                mUnfinishedActionsChecker.checkUnfinishedActions();
            }
        });

        dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_START_GAMIFICATION);
    }

    private void showInstallGamificationDialog(final FragmentActivity activity)
    {
        final InstallGamificationDialog installDialog = InstallGamificationDialog.newInstance();
        installDialog.setListener(new InstallGamificationDialog.InstallGamificationDialogListener()
        {
            @Override
            public void onInstallDialogPositive() {
                // The unfinished-actions check runs before the store opens, so it happens even if
                // the user leaves for the store.
                mUnfinishedActionsChecker.checkUnfinishedActions();

                openMarketUrl();
            }

            @Override
            public void onInstallDialogNegative() {
                mUnfinishedActionsChecker.checkUnfinishedActions();
            }
        });

        installDialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_INSTALL_GAMIFICATION);
    }

    private void showLatestVersionDialog(final FragmentActivity activity)
    {
        // Reuses the install dialog with the update message from app resources. Its distinct tag
        // lets checkDialogsState tell it apart from the install dialog.
        final InstallGamificationDialog updateDialog = InstallGamificationDialog.newInstance(SalesWorksApplication.getContext().getString(R.string.msg_latest_version_gamification_module));
        updateDialog.setListener(new InstallGamificationDialog.InstallGamificationDialogListener()
        {
            @Override
            public void onInstallDialogPositive() {
                checkUnfinishedActionsIfNoStartDialog(activity.getSupportFragmentManager());

                openMarketUrl();
            }

            @Override
            public void onInstallDialogNegative() {
                checkUnfinishedActionsIfNoStartDialog(activity.getSupportFragmentManager());
            }
        });

        updateDialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_INSTALL_LATEST_GAMIFICATION);
    }

    private void checkUnfinishedActionsIfNoStartDialog(final FragmentManager fragmentManager)
    {
        if (fragmentManager.findFragmentByTag(DIALOG_TAG_START_GAMIFICATION) == null) {
            mUnfinishedActionsChecker.checkUnfinishedActions();
        }
    }

    private void openMarketUrl(){
        try
        {
            // Throws ActivityNotFoundException when no app handles the market: scheme, which
            // triggers the https fallback. An exception from that fallback is not caught.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NATIVE_MARKET_LINK + GAMIFICATION_PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe)
        {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HTTPS_MARKET_LINK + GAMIFICATION_PACKAGE_NAME)));
        }
    }
}
