package com.solroren.sw.corelib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**Class which is used to issue permission requests*/
public class Permissions
{
    /**Interface which is used to issue permission request*/
    public interface IPermissionCaller
    {
        /**<see cref="Activity.requestPermissions"/>*/
        void requestPermissions(
                @NonNull String[] permissions,
                int requestCode);
        /**<see cref="Activity.checkSelfPermission"/>*/
        int checkSelfPermission(@NonNull String permission);
        /**<see cref="Activity.shouldShowRequestPermissionRationale"/>*/
        boolean shouldShowRequestPermissionRationale(
                @NonNull String permission);
        /**returns the view on which we will show error snackbar*/
        View getToSnackBarView();
    }

    /**
     * Snackbar.make treats a positive value as a custom duration in milliseconds, so 5000 keeps
     * the snackbar on screen for 5 seconds.
     */
    private static int SNACKBAR_DURATION = 5000;

    /**Permissions already passed to a system request during this process.*/
    private static final Set<String> sRequestedPermissions = new HashSet<>();

    private String[] mPermission;
    private String mPermissionDeniedText;

    /**
     * -1 means no view id was set; any value of 0 or less makes getToSnackBarView fall back to
     * R.id.activity_fab_frame.
     */
    private int mToSnackbarViewId = -1;


    /**It is a permission creator for SDCard.*/
    public static Permissions getPermissionsToSDCard(){
        // Text shown to the user when the permissions are refused.
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_sd_card);
        // The order of this array is the order in which permissions are checked and requested.
        Permissions permissions = new Permissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, permissionDeniedText);
        return permissions;
    }

    public static Permissions getPermissionToPhone() {
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_sd_card);
        Permissions permissions = new Permissions(new String[] {
                Manifest.permission.READ_PHONE_STATE,
        }, permissionDeniedText);
        return permissions;
    }

    /**It is a permission creator for Camera.*/
    public static Permissions getPermissionToCamera(){
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_camera);
        Permissions permissions = new Permissions(new String[]{
                Manifest.permission.CAMERA
        }, permissionDeniedText);
        return permissions;
    }

    /**It is a permission creator for Camera and SDCard.*/
    public static Permissions getPermissionsToCameraAndSDCard(){
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_camera_and_sd_card);
        Permissions permissions = new Permissions(new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, permissionDeniedText);
        return permissions;
    }

    /**It is a permission creator for Location.*/
    public static Permissions getPermissionToLocation(){
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_location);
        Permissions permissions = new Permissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        }, permissionDeniedText);
        return permissions;
    }

    /**It is a permission creator for Enter App.*/
    public static Permissions getOnEnterPermissionApp(){
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_on_enter_app);
        Permissions permissions = new Permissions(new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, permissionDeniedText);
        return permissions;
    }

    /**It is a permission creator for Accounts DB share via Drive.*/
    public static Permissions getPermissionsToAccounts(){
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_on_share_db_via_drive);
        Permissions permissions = new Permissions(new String[]{
            Manifest.permission.GET_ACCOUNTS
        }, permissionDeniedText);
        return permissions;
    }

    /**check if external API allows for requested set of permissions
     * @return true if all permissions are allowed*/
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions)
    {
        // Stops at the first permission that is not granted. An empty argument list returns true.
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**check if array of permission results contains only true values
     * @return true if all permissions are allowed*/
    public static boolean validatePermission(@NonNull int[] grantResults)
    {
        // Any result other than PERMISSION_GRANTED fails the whole set. An empty array returns
        // true.
        for (int i = 0; i < grantResults.length; i++)
        {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**checks whether fragment has given permissions and try to ask for them if they are absent
     * @return true if all permissions are allowed*/
    public static boolean checkPermission(@NonNull Fragment fragment, final @NonNull Permissions permissions, int requestCode)
    {
        IPermissionCaller caller = new IPermissionCaller() {
            @Override
            public void requestPermissions(@NonNull String[] permissions, int requestCode) {
                fragment.requestPermissions(permissions, requestCode);
            }

            @Override
            public int checkSelfPermission(@NonNull String permission) {
                // Before API 23 permissions are granted at install time, so this reports them as
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // getActivity() is null while the fragment is detached, so this must run only
                    // while it is attached.
                    return fragment.getActivity().checkSelfPermission(permission);
                } else {
                    return PackageManager.PERMISSION_GRANTED;
                }
            }

            @Override
            public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
                return fragment.shouldShowRequestPermissionRationale(permission);
            }

            @Override
            public View getToSnackBarView() {
                // The view id comes from the Permissions object. The view must exist in the
                // activity's current layout for the snackbar to be shown.
                return fragment.getActivity().findViewById(permissions.getToSnackBarView());
            }
        };

        // The fragment's context is used for the snackbar color and for starting the settings
        // screen.
        return checkPermission(fragment.getContext(), caller, permissions, requestCode);
    }

    /**checks whether activity has given permissions and try to ask for them if they are absent
     * @return true if all permissions are allowed*/
    public static boolean checkPermission(@NonNull Activity activity, final @NonNull Permissions permissions, int requestCode)
    {
        IPermissionCaller caller = new IPermissionCaller() {
            @Override
            public void requestPermissions(@NonNull String[] permissions, int requestCode) {
                activity.requestPermissions(permissions, requestCode);
            }

            @Override
            public int checkSelfPermission(@NonNull String permission) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return activity.checkSelfPermission(permission);
                } else {
                    return PackageManager.PERMISSION_GRANTED;
                }
            }

            @Override
            public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
                return activity.shouldShowRequestPermissionRationale(permission);
            }

            @Override
            public View getToSnackBarView() {
                return activity.findViewById(permissions.getToSnackBarView());
            }
        };

        return checkPermission(activity, caller, permissions, requestCode);
    }


    /**checks whether context has given permissions and try to ask for them if they are absent
     * @return true if all permissions are allowed*/
    public static boolean checkPermission(@NonNull Context context, IPermissionCaller caller, final @NonNull Permissions permissions, int requestCode)
    {
        // Only permissions reported as PERMISSION_DENIED are collected. Granted ones are never
        // asked for again.
        ArrayList<String> permissionsToAsk = new ArrayList<>();
        for (String permission : permissions.getPermissions()) {
            int check = caller.checkSelfPermission(permission);
            if (check == PackageManager.PERMISSION_DENIED) {
                permissionsToAsk.add(permission);
            }
        }
        // When anything is missing the method returns false, whether it sent a request or showed
        // the snackbar. A request's outcome arrives later through the caller's permission result
        // callback with requestCode.
        if (permissionsToAsk.size() > 0) {
            // the error snackbar is shown as soon as one denied permission that was already requested has no rationale to show
            boolean shouldShowErrorSnackBar = false;
            for (String denied : permissionsToAsk) {
                boolean shouldShow = caller.shouldShowRequestPermissionRationale(denied);
                if (!shouldShow && sRequestedPermissions.contains(denied)) {
                    shouldShowErrorSnackBar = true;
                    break;
                }
            }
            if (shouldShowErrorSnackBar) {
                Snackbar snackbar = Permissions.initErrorSnackBar(caller.getToSnackBarView(), context, permissions.getPermissionDeniedText());
                // The action opens this application's system details page, where the user can
                // grant the permissions by hand.
                snackbar.setAction(R.string.label_permission_go_to_settings, view ->
                        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName())))).show();
            } else {
                // Only the missing permissions are requested, in their original order.
                sRequestedPermissions.addAll(permissionsToAsk);
                caller.requestPermissions(permissionsToAsk.toArray(new String[permissionsToAsk.size()]), requestCode);
            }
            return false;
        } else {
            return true;
        }
    }
    /**
     * Returns the permissions not granted to the application context, in input order. The list is
     * empty when all are granted, and always empty before API 23.
     */
    public static List<String> toAskPermissions(@NonNull String[] permissions)
    {
        //initialization
        ArrayList<String> permissionsToAsk = new ArrayList<>();

        //create list of permissions that are not granted
        for (String permission : permissions)
        {
            int check = checkSelfPermission(permission);
            if(check == PackageManager.PERMISSION_DENIED)
            {
                permissionsToAsk.add(permission);
            }
        }

        //return list
        return permissionsToAsk;
    }

    /**checks whether application has given permission
     * @return grant result of the permission, always granted before API 23*/
    private static int checkSelfPermission(@NonNull String permission)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return ActivityCompat.checkSelfPermission(CoreApplication.getContext(), permission);
        else
            return PackageManager.PERMISSION_GRANTED;
    }

    /**creates SnackBar to notify user that something went wrong
     * @param view under which Snackbar should be placed
     * @param context Activity context requesting Snackbar creation
     * @param textForDisplaying String to show in Snackbar
     */
    private static Snackbar initErrorSnackBar(@NonNull View view, @NonNull Context context, String textForDisplaying){
        Snackbar snackbar = Snackbar.make(view, textForDisplaying, SNACKBAR_DURATION);
        // The message TextView is found through Material's own snackbar_text id, so that its color
        // can be changed.
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color._color_brand));
        // Lets longer denied texts wrap to three lines before they are cut off.
        textView.setMaxLines(3);
        return snackbar;
    }

    /**creates and shows SnackBar to notify user that something went wrong
     * @param view under which Snackbar should be placed
     * @param context Activity context requesting Snackbar creation
     * @param textForDisplaying String to show in Snackbar
     */
    public static void showErrorSnackBar(@NonNull View view, @NonNull Context context, String textForDisplaying){
        Snackbar snackbar = initErrorSnackBar(view, context, textForDisplaying);
        snackbar.show();
    }

    /**
     * The array is stored as given, and getPermissions returns that same array.
     */
    public Permissions(@NonNull String[] permission, String permissionDeniedText) {
        mPermissionDeniedText = permissionDeniedText;
        mPermission = permission;
    }

    public String getPermissionDeniedText(){
        return mPermissionDeniedText;
    }

    public String[] getPermissions(){
        return mPermission;
    }

    /**
     * Returns this so it can be chained after a factory method. Pass a positive view id, or the
     * default view is used.
     */
    public Permissions setToSnackBarView(int id) {
        mToSnackbarViewId = id;
        return this;
    }

    public int getToSnackBarView() {
        // Ids of 0 or less, including the initial -1, select R.id.activity_fab_frame.
        if (mToSnackbarViewId > 0) {
            return mToSnackbarViewId;
        }
        return R.id.activity_fab_frame;
    }
}
