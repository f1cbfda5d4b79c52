/*
 * Holds screen-layout settings from the user profile's screen details, each one a typed public
 * field with a detail name, three group names and a default. getObj builds the shared instance
 * and, when the main DB is open, calls load. load collects the public Pref fields by reflection
 * into a map keyed by detail and group names, then applies each non-null value from
 * DbUserProfilesScreenDetails.getDetails. A successful load registers reset with the
 * DB-disconnecting notifier, so the first getObj after a disconnect reloads. Pref.set saves
 * through saveValue and keeps the old value if saving fails.
 */
package com.solroren.sw.corelib.db.binders;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UserProfilesScreenDetails {
    /**
     * Set only once load has read the whole cursor; while it is false, each getObj call replaces
     * the instance.
     */
    private static boolean mIsLoaded = false;
    private static final Runnable mDisconnectingListener = UserProfilesScreenDetails::reset;
    private static UserProfilesScreenDetails mSingleton = null;


    // Prefs list
    public final BooleanPref SHOW_SUMMARIES_FOR_ROUTES = new BooleanPref("ShowSummariesForRoutes", "StartPage", "Content", "Routes", true);
    /**
     * The map key for this field is ShowVisitPhotoInseparately$StartPage$Content$Visit; its
     * default of true stays in effect until a stored value is loaded.
     */
    public final BooleanPref SHOW_VISIT_PHOTO_INSEPARATELY = new BooleanPref("ShowVisitPhotoInseparately", "StartPage", "Content", "Visit", true);


    private UserProfilesScreenDetails() {}

    public static UserProfilesScreenDetails getObj() {
        // If the DB is closed, the returned instance holds defaults only and is not marked loaded,
        // so the next call builds a new one and tries to load it again; a load that throws is
        // printed and handled the same way.
        if (!mIsLoaded || mSingleton == null) {
            mSingleton = new UserProfilesScreenDetails();
            if (MainDbProvider.isOpened()) {
                try {
                    mSingleton.load();
                    // set db disconnecting listener
                    // every time after disconnecting, we reset Prefs
                    Notifier.mainDbDisconnecting.observe(mDisconnectingListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Initializes a map that is used to store and access preferences.
     *
     * @return A map containing the preferences.
     */
    private Map<String, Pref<?>> init() {
        final Map<String, Pref<?>> prefs = new HashMap<>();
        for (Field f : UserProfilesScreenDetails.class.getFields()) {
            if (Pref.class.isAssignableFrom(f.getType())) {
                Pref<?> obj;
                try {
                    obj = (Pref<?>) f.get(this);
                } catch (Exception e) {
                    continue;
                }
                // Joins the names with $, e.g. "ShowSummariesForRoutes$StartPage$Content$Routes";
                // column 0 of the details cursor must use this format to match. Fields with
                // identical names would share one key, and the later one would replace the earlier
                // one in the map.
                prefs.put(obj.mDetailName + "$" + obj.mGroupName1 + "$" + obj.mGroupName2 + "$" + obj.mGroupName3, obj);
            }
        }
        return prefs;
    }

    private void load() {
        mIsLoaded = false;
        final Map<String, Pref<?>> prefs = init();

        try (Cursor cursor = DbUserProfilesScreenDetails.getDetails()){
            while (cursor.moveToNext()) {
                final Pref<?> pref = prefs.get(cursor.getString(0));
                // A null value or an unknown key is skipped, so the field keeps its default.
                if (pref != null && !cursor.isNull(1)) {
                    initPrefsValue(pref, cursor.getString(1));
                }
            }
            mIsLoaded = true;
        }
    }

    private static <T> void initPrefsValue(Pref<T> pref, String valueStr){
        pref.initWith(valueStr);
    }

    public static void reset() {
        // Unregisters the listener added by getObj and drops the instance, so the next getObj
        // creates and loads a fresh one.
        Notifier.mainDbDisconnecting.unobserve(mDisconnectingListener);
        mIsLoaded = false;
        mSingleton = null;
    }

    protected boolean saveValue(String detailName, String groupName1, String groupName2, String groupName3, String value) {
        try {
            DbUserProfilesScreenDetails.saveDetail(detailName, groupName1, groupName2, groupName3, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    private abstract class Pref<T> {
        protected T mValue = null;
        public final T mDefaultValue;
        final String mDetailName;
        final String mGroupName1;
        final String mGroupName2;
        final String mGroupName3;

        Pref(String detailName, String groupName1, String groupName2, String groupName3, T defaultValue) {
            mDetailName = detailName;
            mGroupName1 = groupName1;
            mGroupName2 = groupName2;
            mGroupName3 = groupName3;
            mDefaultValue = defaultValue;
        }

        public T get() {
            // mValue stays null until a value is loaded or set, and until then the default is
            // returned.
            return mValue == null ? mDefaultValue : mValue;
        }

        public T getDefaultValue() {
            return mDefaultValue;
        }

        public void set(T value) {
            final T oldValue = mValue;
            mValue = value;
            // The value is assigned first because toStr serialises mValue; if the save fails, the
            // previous value, possibly null, is restored.
            if (!saveValue(mDetailName, mGroupName1, mGroupName2, mGroupName3, toStr())) {
                mValue = oldValue;
            }
        }

        protected abstract void initWith(String valueStr);

        protected abstract String toStr();
    }

    public class BooleanPref extends Pref<Boolean> {

        public BooleanPref(String detailName, String groupName1, String groupName2, String groupName3) {
            this(detailName, groupName1, groupName2, groupName3, false);
        }

        public BooleanPref(String detailName, String groupName1, String groupName2, String groupName3, boolean defaultValue) {
            super(detailName, groupName1, groupName2, groupName3, defaultValue);
        }

        @Override
        protected void initWith(String valueStr) {
            try {
                // Any nonzero integer text means true, e.g. "2"; text that is not an integer
                // leaves mValue as it was.
                mValue = Integer.parseInt(valueStr) != 0;
            } catch (NumberFormatException e) {
            }
        }

        @Override
        protected String toStr() {
            // Written as "1" or "0", a form that initWith reads back.
            return Integer.toString(mValue ? 1 : 0);
        }
    }

    public class IntegerPref extends Pref<Integer> {

        public IntegerPref(String detailName, String groupName1, String groupName2, String groupName3) {
            this(detailName, groupName1, groupName2, groupName3, 0);
        }

        public IntegerPref(String detailName, String groupName1, String groupName2, String groupName3, int defaultValue) {
            super(detailName, groupName1, groupName2, groupName3, defaultValue);
        }

        @Override
        protected void initWith(String valueStr) {
            try {
                mValue = Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
            }
        }

        @Override
        protected String toStr() {
            return mValue.toString();
        }
    }
}
