package com.solroren.sw.corelib.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.corelib.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Small helpers shared by the screens: SQL search conditions and literals, dates, orientation,
 * dialogs.
 */
public class Utils {

    /**
     * A condition for a WHERE clause, starting with " AND ", that holds when any of the columns
     * contains the text. The text is escaped for LIKE (with ESCAPE '^') and for a quoted literal:
     * "50%_a'b" is searched as '%50^%^_a''b%'. No text gives no condition ("").
     */
    public static String genSearchStr(String[] columns, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String pattern = fixField(text.replace("^", "^^").replace("%", "^%").replace("_", "^_"));
        StringBuilder sb = new StringBuilder(" AND (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append("ifnull(").append(columns[i]).append(", '') LIKE '%").append(pattern).append("%' ESCAPE '^'");
        }
        return sb.append(") ").toString();
    }

    /** The text with its single quotes doubled, for use inside a quoted SQL literal. */
    public static String fixField(String text) {
        return text == null ? "" : text.replace("'", "''");
    }

    /** Today at 00:00:00.000, local time. */
    public static Calendar getInstanceDateOnly() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The ActivityInfo.SCREEN_ORIENTATION_* value the screen shows now, telling the reverse
     * orientations apart, for devices whose natural orientation is portrait or landscape.
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        boolean naturalPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width
                || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height;
        switch (rotation) {
            case Surface.ROTATION_90:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            default:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    /** The string in English, whatever the device language (names sent to the trackers). */
    public static String getStringInEnglishLocale(int resId, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /** A spinner dialog with the "please wait" message that the user can't cancel. */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.label_please_wait));
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        return dialog;
    }

    /** Shows the dialog in the transaction, keeping the state loss a late call may cause. */
    public static void showDialogFragment(FragmentTransaction transaction, DialogFragment dialog, String tag) {
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
