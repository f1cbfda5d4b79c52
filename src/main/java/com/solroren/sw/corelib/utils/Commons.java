/*
 * Small static helpers: a braced, upper-case random UUID string for database identifiers,
 * API-level checks, and screen measurements computed from the display metrics.
 */
package com.solroren.sw.corelib.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("SameParameterValue")
public class Commons {

	/**
	 * Smallest-width thresholds in dp; nothing in this class compares against them.
	 */
	public static final float SW_720_DP = 720f;
	public static final float SW_600_DP = 600f;

	public static String makeNewGuidForDB() {
		// Produces 38 characters: 36 UUID characters between braces. Locale.US keeps upper-casing
		// the same in every device locale.
		return "{" + UUID.randomUUID().toString().toUpperCase(Locale.US) + "}";
	}

	public static float getComplexUnitInPixels(Context context, float value, int typedValue) {
		// Converts value, read as dp, to pixels using the display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

    public static double getDisplayDiagonal(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Physical size comes from the pixel count divided by the real dots per inch. For example,
        // 1080 px at 420 xdpi is about 2.57 inches.
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        return diagonalInches;
    }

	public static float getSreenMinDp(Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		int realHeight = context.getResources().getDisplayMetrics().heightPixels;
		int realWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Returns the shorter screen side in dp. For example, 1080x1920 at density 3 gives 360.
		return Math.min(realWidth / scale, realHeight / scale);
	}
}
