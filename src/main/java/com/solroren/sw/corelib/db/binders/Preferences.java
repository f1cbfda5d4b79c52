package com.solroren.sw.corelib.db.binders;

import android.util.Log;
import android.util.Xml;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.login.activities.PreferencesModel;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.units.DbPreferences;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.pluginApi.prefs.Prefs;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Process-wide singleton over Prefs: preset values from the app's assets plus preference values
 * read from the main database.
 */
public final class Preferences extends Prefs {
    public static final String TAG = Preferences.class.getSimpleName();

    public static final String sGET_QUERY_OPTION_CODE = "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'";
    public static final String sGET_QUERY_OPTION_CODE_PROF = "SELECT d.Value FROM tblMMUProfilesOutletEditDetails d " +
            "INNER JOIN tblMobileModuleUser m ON d.MobileModuleUserProfileID=m.MobileModuleUserProfileID " +
            "WHERE d.DetailName='[Code]'";
    /**
     * Shared by julianDayToDate and dateToString, so strings written by dateToString parse back
     * through the fallback path.
     */
    private static final SimpleDateFormat mDateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    /**
     * Kept as a single static instance so the same Runnable is passed to observe on every
     * successful load.
     */
    private static final Runnable mDisconnectingListener = Preferences::reset;
    private MobileModuleMode mMMode;
    private String mPresetSyncAddr;
    private boolean mIsLoaded = false;

    /**
     * Created at class load with no mode and no database values; mIsLoaded stays false, so the
     * first getObj with an open database loads it.
     */
    private static Preferences mSingleton = new Preferences(null);

    private Preferences(MobileModuleMode mmMode) {
        mMMode = mmMode;
        loadPresets();
    }

    @SuppressWarnings("deprecation")
    public static synchronized void reset() {
		// Keeps the cached mobile module mode but drops loaded values, so the next getObj reloads
		// them from the database.
		mSingleton = new Preferences(mSingleton.mMMode);
	}

    /**
     * Resets the preferences to their default state
     */
    @SuppressWarnings("deprecation")
    public static synchronized void resetFull() {
        // Also drops the cached mode, so getMMMode queries it again.
        mSingleton = new Preferences(null);
    }

    @SuppressWarnings("deprecation")
    public static synchronized Preferences getObj() {
		// While the database is closed, the current instance is returned unloaded, and every call
		// retries the load.
		if (!mSingleton.mIsLoaded && MainDbProvider.isOpened()) {
            try {
                // Loads into a new instance and swaps it in only after load() returns, so a failed
                // load leaves the previous singleton in place.
                Preferences prefs = new Preferences(mSingleton.mMMode);
                prefs.load();
                mSingleton = prefs;
                // set db disconnecting listener
                // every time after disconnecting, we reset preferences
                Notifier.mainDbDisconnecting.observe(mDisconnectingListener);
            } catch (Exception e) {
                // The singleton stays unloaded, and the next getObj tries again.
                e.printStackTrace();
            }
        }
        return mSingleton;
	}

    /**
     * Load pre-defined settings from apk-related XML file
     */
    private void loadPresets() {
        // If the asset is missing or malformed, the exception is caught below and mPresetSyncAddr
        // stays null.
        try (InputStream inStream = CoreApplication.getContext().getAssets().open("presets.xml")) {
            Log.d(TAG, "loading presets");

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inStream, null);

            // Reads until END_DOCUMENT and ignores every tag except sync-addr. A later sync-addr
            // overrides an earlier one.
            for (boolean isProcessingRequired = true; isProcessingRequired; ) {
                switch (parser.next()) {
                    case XmlPullParser.END_DOCUMENT:
                        isProcessingRequired = false;
                        break;
                    case XmlPullParser.START_TAG:
                        switch (parser.getName()) {
                            //<sync-addr value="http://host" /> format
                            case "sync-addr":
                                String val = parser.getAttributeValue(null, "value");
                                if (val != null) {
                                    val = val.toLowerCase();
                                    if (val.startsWith("http://") || val.startsWith("https://") || val.startsWith("tls://") || val.startsWith("tcp://"))
                                        mPresetSyncAddr = val;
                                }
                                break;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/** 
	 * Load data from DB 
	 * 
	 */
	private void load() {
		final Map<Integer, PreferenceValue<?>> prefs = init();

		// Rows with an id that no field declares, and rows with a null value, are skipped, so
		// those preferences keep their defaults.
		for (final PreferencesModel p : DbPreferences.getPrefsList(true)) {
			PreferenceValue<?> pref = prefs.get(p.mPrefId);
			if (pref != null && p.mPrefValue != null) {
                initPrefsValue(pref, p.mPrefValue);
			}
		}
		// Set only after every row is applied. If reading the list throws, the flag stays false.
		mIsLoaded = true;
	}

	/**
	 * Initializes a map that is used to store and access preferences.
	 *
	 * @return A map containing the preferences.
	 */
	private Map<Integer, PreferenceValue<?>> init() {
		final Map<Integer, PreferenceValue<?>> prefs = new HashMap<>();
		// getFields returns public fields, including inherited ones. If two fields share an Id,
		// the one seen later wins.
		for (Field f : Preferences.class.getFields()) {
			if (PreferenceValue.class.isAssignableFrom(f.getType())) {
				PreferenceValue<?> obj;
				try {
					obj = (PreferenceValue<?>) f.get(this);
				} catch (Exception e) {
					// A field that can't be read is left out of the map and never receives a
					// database value.
					continue;
				}
				prefs.put(obj.Id, obj);
			}
		}
		return prefs;
	}

    /**
     * Retrieves the value from tblMMUProfilesOutletEditDetails of the database as an integer based on the specified code.
     *
     * @param code The detail name to look up.
     * @param defValue The default value to be returned if a corresponding value is not found.
     * @return The value corresponding to the specified code
     */
    @Override
    protected int get_mmu_prof_IntValue(String code, int defValue){
        // Single quotes are doubled for the SQL literal, so O'Brien becomes 'O''Brien'. A null
        // code becomes the text "null".
        return MainDbProvider.queryForInt(defValue,
                Preferences.sGET_QUERY_OPTION_CODE_PROF.replace("[Code]", String.valueOf(code).replace("'", "''")));
    }


	/**
	 * Saves the value with the given ID in the database.
	 *
	 * @param prefId The ID of the preference value to be saved.
	 * @param value The value to be saved.
	 */
	@Override
	protected boolean saveValue(int prefId, String value) {
        try {
            // Any failure is reported as false instead of being thrown.
            DbPreferences.updatePreference(prefId, value);
            return true;
        } catch (Exception e) {
            return false;
        }
	}

	/**
	 * Converts a {@link String} representation of a Julian day into {@link Date} object.
	 *
	 * @param value The {@link String} representation of the Julian day.
	 * @return The {@link Date} object corresponding to the Julian day.
	 */
	@Override
	protected Date julianDayToDate(String value) {
        try {
            // Tries a numeric Julian day first, e.g. "2451545.5". Text that is not a number falls
            // back to the dd/MM/yyyy HH:mm:ss pattern, and null is returned if that fails too.
            double julianDay = Double.valueOf(value);
            return JulianDay.julianDayToDate(julianDay);
        } catch (NumberFormatException e) {
            try {
                return mDateFormatter.parse(value);
            } catch (ParseException ex) {
                return null;
            }
        }
	}

	/**
	 * Converts a {@link Date} object to its corresponding {@link String} representation.
	 *
	 * @param date The {@link Date} object to be converted.
	 * @return The {@link String} representation of the {@link Date} object.
	 */
    @Override
    protected String dateToString(Date date) {
        return mDateFormatter.format(date);
    }

    /**
     * Retrieves the mode of the mobile module.
     *
     * @return The mode of the mobile module.
     */
    @Override
    public MobileModuleMode getMMMode() {
        // Queried lazily and only while the database is open. With no row, -1 leaves the mode
        // null, so the query runs again on the next call.
        if (mMMode == null && MainDbProvider.isOpened()) {
            int mode = MainDbProvider.queryForInt(-1, "SELECT MMMode from tblMobileModuleUser LIMIT 1");
            if (mode >= 0) {
                mMMode = MobileModuleMode.values()[mode];
            }
        }
        return mMMode;
    }

    /**
     * Retrieves the preset synchronization address.
     *
     * @return The preset synchronization address, or null if not preset.
     */
    @Override
    public String getPresetSyncAddr() {
        return mPresetSyncAddr;
    }

    /**
     * Checks if using the 'new' synchronization mechanism.
     * Requires the sync address to be set and starting with one of the supported protocol headers: "http://", "https://", "tls://".
     *
     * @return true if using the 'new' synchronization, false otherwise
     */
    @Override
    public boolean getPresetIsNewSync() {
        // loadPresets also stores tcp:// addresses, so this is false for those and true for any
        // other preset address.
        return mPresetSyncAddr != null && (mPresetSyncAddr.startsWith("http://") || mPresetSyncAddr.startsWith("https://") || mPresetSyncAddr.startsWith("tls://"));
    }

    /**
     * Checks if using the 'old' synchronization mechanism.
     * An old sync is indicated by the presence of a sync address that starts with "tcp://".
     *
     * @return true if using the 'old' synchronization, false otherwise.
     */
    @Override
    public boolean getPresetIsOldSync() {
        return mPresetSyncAddr != null && mPresetSyncAddr.startsWith("tcp://");
    }
}
