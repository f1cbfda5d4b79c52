/*
 * Static wrappers over one SharedPreferences file, named after the app's package and opened in
 * private mode, for reading and writing typed values under string keys. Every method goes through
 * getPreferences, which opens the file on first use and keeps it in mPrefs. String sets are not
 * stored natively. putStringSet writes a count under key#LENGTH and each element under key[0],
 * key[1] and so on, getStringSet rebuilds the set from those entries, and remove deletes them
 * along with the plain key. Writes use apply, so they are committed in the background.
 */
package com.solroren.sw.corelib.db.binders;

import android.content.Context;
import android.content.SharedPreferences;

import com.solroren.sw.corelib.CoreApplication;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public final class SharedPrefsHlpr {
    /**
     * Key names for callers; none of these constants is read by the methods in this class.
     */
    public static final String IR_SESSIONS_FROM_PUSH = "IR_SESSIONS_FROM_PUSH";
    public static final String IR_SESSIONS_WITH_NO_RESULTS = "IR_SESSIONS_WITH_NO_RESULTS";
    public static final String IR_SESSIONS_ID_IN_IR_CAMERA = "IR_SESSIONS_ID_IN_IR_CAMERA";
    public static final String INTELLIGENCE_RETAIL_APP_DATA = "INTELLIGENCE_RETAIL_APP_DATA";
    public static final String QUEST_PAGES_WITH_UPDATED_RESPONSES = "QUEST_PAGES_WITH_UPDATED_RESPONSES";
    public static final String MAX_NOT_SYNC_VISIT_ID = "MAX_NOT_SYNC_VISIT_ID";
    public static final String MAX_NOT_SYNC_ORDER_ID = "MAX_NOT_SYNC_ORDER_ID";

    /**
     * Set lazily by getPreferences; putStringSet reads it directly after calling getPreferences,
     * which ensures it is set.
     */
    private static SharedPreferences mPrefs;

    public static SharedPreferences getPreferences() {
        if (mPrefs == null) {
            String keyName = Objects.requireNonNull(CoreApplication.getContext().getPackageName(), "Prefs key may not be null");
            mPrefs = CoreApplication
                    .getContext()
                    .getSharedPreferences(keyName, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public static Map<String, ?> getAll() {
        return getPreferences().getAll();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static Set<String> getStringSet(String key, Set<String> defValues) {
        SharedPreferences prefs = getPreferences();
        Set<String> ret;
        // Only the split form written by putStringSet is recognised; without a key#LENGTH entry,
        // defValues is returned unchanged. When the count is present the result is a
        // LinkedHashSet, so elements come back in index order, and a negative count yields an
        // empty set.
        if (prefs.contains(key + "#LENGTH")) {
            // Workaround for pre-HC's lack of StringSets
            ret = new LinkedHashSet<>();
            defValues = ret;
            int stringSetLength = prefs.getInt(key + "#LENGTH", -1);
            if (stringSetLength >= 0) {
                for (int i = 0; i < stringSetLength; i++) {
                    ret.add(prefs.getString(key + "[" + i + "]", null));
                }
            }
        }
        return defValues;
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Workaround for pre-HC's lack of StringSets
        int lastStringSetLength = 0;
        // The old count is needed so leftover elements can be deleted; e.g. replacing a 3-element
        // set with {"a","b"} writes k#LENGTH=2, k[0]=a and k[1]=b, and the trailing loop removes
        // k[2].
        if (mPrefs.contains(key + "#LENGTH")) {
            lastStringSetLength = mPrefs.getInt(key + "#LENGTH", -1);
        }
        editor.putInt(key + "#LENGTH", value.size());
        int i = 0;
        for (String val : value) {
            // Indices follow the set's iteration order, starting at 0.
            editor.putString(key + "[" + i++ + "]", val);
        }
        for (; i < lastStringSetLength; i++) {
            editor.remove(key + "[" + i + "]");
        }
        editor.apply();
    }

    public static void remove(String key) {
        SharedPreferences mPrefs = getPreferences();
        SharedPreferences.Editor editor = mPrefs.edit();
        // Deletes the count and every indexed element of a string set stored under this key; the
        // plain key itself is removed either way, so one call serves both plain values and sets.
        if (mPrefs.contains(key + "#LENGTH")) {
            // Workaround for pre-HC's lack of StringSets
            int stringSetLength = mPrefs.getInt(key + "#LENGTH", -1);
            if (stringSetLength >= 0) {
                editor.remove(key + "#LENGTH");
                for (int i = 0; i < stringSetLength; i++) {
                    editor.remove(key + "[" + i + "]");
                }
            }
        }
        editor.remove(key);
        editor.apply();
    }

    /**
     * Checks the literal key only, so a string set stored by putStringSet is found under
     * key#LENGTH, not under key.
     */
    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }
}
