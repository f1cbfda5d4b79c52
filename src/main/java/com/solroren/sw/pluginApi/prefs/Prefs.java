/*
 * Holds the application's typed settings as objects that each pair a numeric Id with a default and
 * a cached value. A subclass supplies storage through saveValue, date conversion through
 * dateToString and julianDayToDate, and named integer lookups through get_mmu_prof_IntValue. The
 * nested value classes are inner classes, so they call back into those methods on the Prefs that
 * owns them. Stored text reaches a setting through initPrefsValue, which runs that type's initWith
 * parser; get then returns the loaded value or the default. set writes through saveValue using the
 * text from toStr and restores the old value when the save reports failure, while one flag lives
 * on disk outside this scheme.
 */
package com.solroren.sw.pluginApi.prefs;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every instance builds its own set of setting objects as field initializers run during
 * construction. Each setting stays at its default until stored text is passed to initPrefsValue or
 * set is called on it.
 */
public abstract class Prefs
{

    /**
     * A plain static int with no PreferenceValue behind it, so nothing in this class loads or
     * saves it; it shares the negative range of the instance settings near -1000.
     */
    public static final int I_SCREEN_RESOLUTION_ID = -1008;

    /**
     * The shared default for every DatePreferenceValue below, set to time zero of java.util.Date.
     * Instance fields initialize in textual order, so this line must stay above the date settings;
     * moved below them, their defaults would be null. All of them point to this one Date object,
     * so mutating the Date that get returns for an unset date setting changes the default of every
     * date setting.
     */
    private final Date mMinDefaultDate = new Date(0);


    // The setting is kept as a marker file in the app's files directory
    public static void setSyncOverHTTPSOnly(Context context, boolean value)
    {
        // true creates the marker and false removes it. The method is static, so it needs only a
        // Context and works without any Prefs instance.
        if (value)
        {
            try
            {
                // Creates the directory if it is missing so that createNewFile has a parent to
                // write into; when the directory already exists, mkdirs just returns false.
                context.getFilesDir().mkdirs();
                // createNewFile returns false rather than failing when the marker already exists,
                // so repeated calls with true still leave a single file.
                new File(context.getFilesDir(), "sync-over-HTTPS-only").createNewFile();
            }
            catch (IOException e)
            {
                // The IOException is only printed and the caller gets no signal, so afterwards
                // getSyncOverHTTPSOnly keeps reporting false.
                e.printStackTrace();
            }
        }
        else
        {
            // File.delete returns false when the marker is absent, so turning the flag off twice
            // has no further effect.
            new File(context.getFilesDir(), "sync-over-HTTPS-only").delete();
        }
    }

    public static boolean getSyncOverHTTPSOnly(Context context)
    {
        // The flag is exactly the marker's existence: a missing file means false, and there is no
        // default to fall back on.
        return new File(context.getFilesDir(), "sync-over-HTTPS-only").exists();
    }

    public boolean getOutletCoordinates()
    {
        // Looks up the integer stored under the name Coordinates, with 1 as the default, and
        // treats only 1 as on. An unset value gives true, a stored 0 gives false, and a stored 2
        // also gives false.
        return (get_mmu_prof_IntValue("Coordinates", 1) == 1);
    }

    /**
     * Only DatePreferenceValue.toStr calls this, to turn a date into the text handed to saveValue.
     * For a date to survive a save and a reload, julianDayToDate must be able to read this text
     * back.
     */
    protected abstract String dateToString(final Date date);

    /**
     * Looks values up by name rather than by Id; in this class its only caller is
     * getOutletCoordinates.
     */
    protected abstract int get_mmu_prof_IntValue(final String valueName, final int defValue);

    public abstract boolean getPresetIsOldSync();

    public abstract boolean getPresetIsNewSync();

    public abstract String getPresetSyncAddr();

    /**
     * The parser behind DatePreferenceValue.initWith. Whatever it returns, including null, becomes
     * the cached value, and null makes get fall back to the date default.
     */
    protected abstract Date julianDayToDate(final String strJulianDay);



    /**
     * The persistence hook behind every PreferenceValue.set. It receives the setting's Id as
     * ordinal and the text from toStr, and a false return makes set restore the previous cached
     * value.
     */
    protected abstract boolean saveValue(int ordinal, String value);

    public abstract MobileModuleMode getMMMode();

    /**
     * A static entry for loading stored text into a setting. It forwards to the protected
     * initWith, so loading never calls saveValue and never writes anything back.
     */
    protected static <T> void initPrefsValue(PreferenceValue<T> prefs, String dbValue)
    {
        prefs.initWith(dbValue);
    }

    // ======================= Region of internal types =============================

    public abstract class PreferenceValue<T>
    {
        /**
         * The key passed to saveValue as ordinal. Ids here are negative, zero or positive, and
         * nothing in this class checks that two settings use different ids.
         */
        public final int Id;
        /**
         * A null cache means the setting was never loaded or set, and get then returns
         * mDefaultValue. initWith fills the cache and set replaces it.
         */
        protected T mValue = null;
        /**
         * The reference is final, but the object it points to can still be mutable, as with the
         * Date and list defaults further down.
         */
        public final T mDefaultValue;

        public T getDefaultValue()
        {
            return mDefaultValue;
        }

        /**
         * Only stores its arguments and calls nothing abstract. That lets the settings be built by
         * field initializers while the enclosing Prefs is still under construction.
         */
        public PreferenceValue(int id, T defaultValue)
        {
            Id = id;
            mDefaultValue = defaultValue;
        }
        /**
         * Parses stored text into mValue without saving. Each subtype decides what malformed or
         * null text does to the cache.
         */
        protected abstract void initWith(String strValue);

        /**
         * Produces the text that set hands to saveValue. set calls it after assigning the new
         * value, so it always formats the value being saved.
         */
        protected abstract String toStr();

        public T get()
        {
            // An empty cache falls back to the default. So a setting whose default is null, such
            // as S_ADDED_OUTLETS_IDS, returns null, while a setting with a non-null default never
            // does.
            return mValue != null ? mValue : mDefaultValue;
        }

        public void set(T newValue)
        {
            // The new value is assigned before toStr runs because toStr formats mValue, and
            // oldValue is kept so a failed save can roll back. Example: an integer setting holding
            // 5 that is set to 7 while saveValue returns false ends at 5 again.
            final T oldValue = mValue;
            mValue = newValue;
            // If toStr or saveValue throws instead of returning false, the rollback is skipped and
            // the new value stays cached.
            if(!saveValue(Id, toStr()))
                mValue = oldValue;
        }
    }


    public class StringPreferenceValue extends PreferenceValue<String>
    {
        public StringPreferenceValue(int id, String defaultValue)
        {
            super(id, defaultValue);
        }


        @Override
        protected void initWith(String strValue)
        {
            // Text is stored as is. A null string leaves the cache empty so get returns the
            // default, while an empty string is kept as a real value.
            mValue = strValue;

        }

        @Override
        protected String toStr()
        {
            // Returns the cached string unchanged, which is null when the setting was set to null.
            return mValue;
        }
    }


    public class ListPreferenceValue extends PreferenceValue<List<String>>
    {
        public ListPreferenceValue(int id, List<String> defaultValue)
        {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String strValue)
        {
            // Every load starts a fresh empty list, whatever the stored text holds; entries are
            // then supplied through add.
            mValue = new ArrayList<String>();
        }

        protected void add(String value)
        {
            // Appends to the cached list without calling saveValue, so the change is persisted
            // only by a later set. It needs initWith or set to have placed a list in mValue first.
            mValue.add(value);
        }

        @Override
        protected String toStr()
        {
            // Uses List.toString, so a list holding a and b is saved as the text [a, b].
            return mValue.toString();
        }
    }


    public class IntegerPreferenceValue extends PreferenceValue<Integer>
    {
        public IntegerPreferenceValue(int id, Integer defaultValue)
        {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String strValue)
        {
            try
            {
                // Integer.valueOf parses decimal text, so "12" gives 12. Null or non-numeric text
                // throws NumberFormatException, which is swallowed and leaves mValue as it was; on
                // a first load, that means get keeps returning the default.
                mValue = Integer.valueOf(strValue);
            }
            catch (NumberFormatException e)
            {
            }
        }

        @Override
        protected String toStr()
        {
            // Needs a non-null cache and writes decimal text such as 7, which initWith reads back
            // to the same number.
            return mValue.toString();
        }
    }


    public class BooleanPreferenceValue extends PreferenceValue<Boolean>
    {
        public BooleanPreferenceValue(int id, Boolean defaultValue)
        {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String strValue)
        {
            try
            {
                // Booleans are stored as integers: "0" gives false, and any other number, such as
                // "1", "2" or "-1", gives true. Text like "true" is not a number, so it fails to
                // parse and the previous value stays.
                mValue = Integer.valueOf(strValue) != 0;
            }
            catch (NumberFormatException e)
            {
            }
        }

        @Override
        protected String toStr()
        {
            // Always writes 1 or 0, which initWith reads back to the same boolean.
            return Integer.toString(mValue ? 1 : 0);
        }
    }


    public class LongPreferenceValue extends PreferenceValue<Long>
    {
        public LongPreferenceValue(int id, Long defaultValue)
        {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String strValue)
        {
            try
            {
                // Parses decimal text such as "42" into a Long.
                mValue = Long.valueOf(strValue);
            }
            catch (NumberFormatException e)
            {
                // Unlike the integer and boolean types, a parse failure here clears the cache, so
                // get goes back to the default. For I_LAST_VISIT_OUTLET, bad text therefore reads
                // as -1.
                mValue = null;
            }
        }

        @Override
        protected String toStr()
        {
            return mValue.toString();
        }
    }


    public class DoublePreferenceValue extends PreferenceValue<Double>
    {
        public DoublePreferenceValue(int id, Double defaultValue)
        {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String strValue)
        {
            try
            {
                // Accepts any text Double.valueOf reads, such as "1.5" or "1e3".
                mValue = Double.valueOf(strValue);
            }
            catch (NumberFormatException e)
            {
                // A parse failure clears the cache so get returns the default, for example 1.0 for
                // D_SEASON_COEFFICIENT.
                mValue = null;
            }
        }

        @Override
        protected String toStr()
        {
            // Saves Double.toString output such as 1.5, which valueOf parses back to the same
            // value.
            return mValue.toString();
        }
    }


    public class DatePreferenceValue extends PreferenceValue<Date>
    {

        public DatePreferenceValue(int id, Date defaultValue)
        {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String strValue)
        {
            // Loading goes through julianDayToDate while saving goes through dateToString. The two
            // subclass hooks must agree on a text format for a date to round-trip.
            mValue = julianDayToDate(strValue);
        }

        @Override
        protected String toStr()
        {
            return dateToString(mValue);
        }
    }


    // Stored as the ordinal of the enum constant
    public class EnumPreferenceValue<T extends Enum<T>> extends PreferenceValue<T>
    {
        public EnumPreferenceValue(int id, T defaultValue)
        {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String strValue)
        {
            try
            {
                // The stored number indexes the enum's constants in declaration order, so with
                // three constants "1" picks the second. The enum class is taken from
                // mDefaultValue, which means this type needs a non-null default. An out-of-range
                // index or non-numeric text throws, is printed by the catch below, and leaves
                // mValue unchanged.
                mValue = ((Class<T>) mDefaultValue.getClass()).getEnumConstants()[Integer.valueOf(strValue)];
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String toStr()
        {
            // Because only the position is saved, reordering or inserting constants in the enum
            // changes which constant an old stored number loads as.
            return String.valueOf(mValue.ordinal());
        }
    }




    /**
     * These counters and timestamps start at 0L, and malformed stored text clears them back to
     * that default.
     */
    public final
    LongPreferenceValue L_COUNTER_OF_CANCELED_VISIT = new LongPreferenceValue(-1213, 0L);
    public final
    LongPreferenceValue L_COUNTER_OF_CANCELED_VISIT_TO_SEND = new LongPreferenceValue(-1212, 0L);
    public final
    LongPreferenceValue L_TIME_IR_MOBILE_REQUEST_UPDATE_MODELS = new LongPreferenceValue(-1211, 0L);
    /**
     * The default is null, so get returns null until a value is loaded or set.
     */
    public final
    StringPreferenceValue S_FINISHED_TRAX_LIVE_SESSION_ID = new StringPreferenceValue(-1210, null);
    public final
    StringPreferenceValue S_FILE_COMPRESSOR_CRASH = new StringPreferenceValue(-1209, null);


    public final
    IntegerPreferenceValue I_SELECTED_SOURCE_FOR_SCANNING = new IntegerPreferenceValue(-1208, 1);
    /**
     * Every boolean setting is stored as 1 or 0 by BooleanPreferenceValue, whatever prefix its
     * name carries.
     */
    public final
    BooleanPreferenceValue B_SHOW_ANGLES_ON_SMART_CAMERA = new BooleanPreferenceValue(-1207, false);
    public final
    BooleanPreferenceValue B_DONT_SHOW_IR_DIALOG_AGAIN = new BooleanPreferenceValue(-1206, false);
    public final
    BooleanPreferenceValue B_OPEN_CAMERA_AT_STARTUP = new BooleanPreferenceValue(-1205, true);
    public final
    BooleanPreferenceValue B_SORT_PRODUCT_BY_STOCK = new BooleanPreferenceValue(-1204, false);
    public final
    BooleanPreferenceValue SHOW_BARCODE = new BooleanPreferenceValue(-1203, false);
    public final
    BooleanPreferenceValue B_REFRESH_ALL_INVENTORIZATION = new BooleanPreferenceValue(-1202, false);
    public final
    BooleanPreferenceValue B_SHOW_ALL_SYNC_TASK = new BooleanPreferenceValue(-1201, false);
    public final
    StringPreferenceValue S_FINISHED_TRAX_SESSION_ID = new StringPreferenceValue(-1200, null);


    /**
     * The defaults differ within this group: most are false, and the three classification filter
     * levels start true.
     */
    public final
    BooleanPreferenceValue B_CHECK_UPDATE_EACH_SYNC = new BooleanPreferenceValue(-1119, false);
    public final
    BooleanPreferenceValue B_SHOW_GAME_NOTIFICATIONS = new BooleanPreferenceValue(-1118, false);
    public final
    BooleanPreferenceValue B_OPEN_PRODUCT_CLASSIFICATION_FILTERS = new BooleanPreferenceValue(-1117, false);
    public final
    BooleanPreferenceValue B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_CATEGORY = new BooleanPreferenceValue(-1116, true);
    public final
    BooleanPreferenceValue B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_GROUP = new BooleanPreferenceValue(-1115, true);
    public final
    BooleanPreferenceValue B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_TYPE = new BooleanPreferenceValue(-1114, true);

    public final
    BooleanPreferenceValue B_SHOW_BARCODE_ON_ASSORTMENT_LIST = new BooleanPreferenceValue(-1113, false);
    public final
    BooleanPreferenceValue B_AUTO_START_GAMIFICATION = new BooleanPreferenceValue(-1112, false);

    /**
     * get falls back to the default whenever the cache is null, so string settings with an
     * empty-string default never return null from get, not even after set(null).
     */
    public final
    StringPreferenceValue S_SVM_STARTED_FROM_TERRITORY = new StringPreferenceValue(-1007, "");
    public final
    StringPreferenceValue S_OUTLET_INFO_COLLPSE_GROUP = new StringPreferenceValue(-1006, "");
    public final
    BooleanPreferenceValue B_QUESTIONNAIRE_VIEW_MODE = new BooleanPreferenceValue(-1005, false);

    /**
     * Integer settings cache nothing until they are loaded, so get returns these defaults even
     * when stored text failed to parse.
     */
    public final
    IntegerPreferenceValue I_BLUETOOTH_CONNECTION_MODE = new IntegerPreferenceValue(-1004, 0);
    public final StringPreferenceValue S_DOCUMENT_TEMPLETE_ID = new StringPreferenceValue(-1003, "");
    public final StringPreferenceValue S_ACTIVITY_STATES = new StringPreferenceValue(-1002, "");
    public final StringPreferenceValue S_VISITED_ACTIVITY = new StringPreferenceValue(-1001, "");
    public final IntegerPreferenceValue I_CURRENT_EDIT_DOCUMENT = new IntegerPreferenceValue(-1000, 1);

    public final IntegerPreferenceValue I_CURRENT_ALARM_NOTIFICATION_ID = new IntegerPreferenceValue(-30000, 0);
    public final IntegerPreferenceValue I_KUBP_M_AGENT_PAGE = new IntegerPreferenceValue(-30001, 0);
    public final IntegerPreferenceValue I_DB_CONSISTENCY_FLAG = new IntegerPreferenceValue(-20000, -1);


    /**
     * Unlike most settings here, these fields are not final, so the setting object itself can be
     * replaced. Code still holding the earlier object will not see the replacement.
     */
    public StringPreferenceValue S_CURRENT_QUESTIONNAIRE_ID = new StringPreferenceValue(-707, "");
    public StringPreferenceValue S_CURRENT_RESPONSE_ID = new StringPreferenceValue(-706, "");
    public StringPreferenceValue S_PROMO_JOURNAL_LAST_INIT_INFO = new StringPreferenceValue(-705, "");
    public StringPreferenceValue S_PROMO_PRODUCT_BY_ITEM_PARAMS = new StringPreferenceValue(-704, "");
    public StringPreferenceValue S_INBEV_PROMO_PARAMS = new StringPreferenceValue(-703, "");
    public StringPreferenceValue S_QUESTIONNAIRE_VISUALIZATION_MODES = new StringPreferenceValue(-702, "");
    public final StringPreferenceValue S_EDIT_ACTIVITY = new StringPreferenceValue(-701, "");
    public final BooleanPreferenceValue B_PRINT_ON_ROLL = new BooleanPreferenceValue(-700, false);

    public final
    BooleanPreferenceValue B_USE_POLYGON_FILTERS = new BooleanPreferenceValue(-667, false);

    public final
    StringPreferenceValue S_DATABASE_ID = new StringPreferenceValue(-666, "");

    public final
    StringPreferenceValue S_LAST_SYNC_EXPORT_TIMESTAMP = new StringPreferenceValue(-661, "");
    public final
    StringPreferenceValue S_IR_MOBILE_CAMERA_PASSWORD = new StringPreferenceValue(-660, "");
    public final
    StringPreferenceValue S_IR_MOBILE_CAMERA_LOGIN = new StringPreferenceValue(-659, "");

    public final IntegerPreferenceValue I_MIN_CUST_ID = new IntegerPreferenceValue(-656, 0);
    public final StringPreferenceValue S_LAST_TRANSIT_SYNC_DATE = new StringPreferenceValue(-655, "");
    public final StringPreferenceValue S_LAST_SYNC_DATE = new StringPreferenceValue(-654, "");
    public final IntegerPreferenceValue I_SPLITTER_POSITION = new IntegerPreferenceValue(-619, 90);

    /**
     * The default path text is kept unchanged, backslashes included, because StringPreferenceValue
     * does no conversion.
     */
    public final StringPreferenceValue S_TASK_IMAGE_STORAGE = new StringPreferenceValue(-504, "\\Program Files\\ExampleVendor\\SalesWorks Enterprise\\");
    public final IntegerPreferenceValue I_IMAGE_QUALITY = new IntegerPreferenceValue(-503, 34140);

    public final StringPreferenceValue S_DATA_IMAGE_VISIT = new StringPreferenceValue(-502, "\\Program Files\\ExampleVendor\\SalesWorks Enterprise\\");
    public final StringPreferenceValue S_DATA_IMAGE_FACINGPLACES = new StringPreferenceValue(-501, "\\Program Files\\ExampleVendor\\SalesWorks Enterprise\\");
    public final StringPreferenceValue S_DATA_IMAGE_OUTLETS = new StringPreferenceValue(-500, "\\Program Files\\ExampleVendor\\SalesWorks Enterprise\\");


    // *****  GOOGLE ANALYTICS  *******
    public final BooleanPreferenceValue B_GOOGLE_ANALYTICS_ENABLE = new BooleanPreferenceValue(-408, true);


    /**
     * Date settings default to mMinDefaultDate, so an unloaded date, or a load that yields null,
     * reads as time zero rather than null.
     */
    public final DatePreferenceValue D_LAST_IMAGE_SYNC_DATE = new DatePreferenceValue(-400, mMinDefaultDate);
    public final IntegerPreferenceValue I_OUTLET_COUNT_TO_SYNC = new IntegerPreferenceValue(-396, 0);
    public final BooleanPreferenceValue B_END_VISIT_PHOTO = new BooleanPreferenceValue(-355, false);
    public final BooleanPreferenceValue B_SKIP_LAST_SCREEN = new BooleanPreferenceValue(-354, false);
    public final BooleanPreferenceValue B_SKIP_FIRST_SCREEN = new BooleanPreferenceValue(-353, false);

    public final BooleanPreferenceValue B_USE_SS_KEYBOARD = new BooleanPreferenceValue(-352, true);
    public final
    BooleanPreferenceValue B_AUTOSHOW_TREES = new BooleanPreferenceValue(-351, false);

    public final BooleanPreferenceValue B_VISIT_TOMORROW_DAY = new BooleanPreferenceValue(-333, false);

    public final BooleanPreferenceValue B_INIT_NFC_READER_BUTTON = new BooleanPreferenceValue(-303, true);
    public final BooleanPreferenceValue B_ALWAYS_SHOW_ORDER_COUNTER = new BooleanPreferenceValue(-302, false);
    public final BooleanPreferenceValue B_LANDSCAPE_DEFAULT = new BooleanPreferenceValue(-301, false);

    public final StringPreferenceValue S_DEFAULT_PHOTOS_PATH = new StringPreferenceValue(-257, "\\My Documents\\My Pictures\\");
    public final StringPreferenceValue S_DEFAULT_CAMERA_PATH = new StringPreferenceValue(-256, "\\Windows\\Camera.exe");
    public final BooleanPreferenceValue B_USE_EXTERNAL_APP = new BooleanPreferenceValue(-255, false);

    public final BooleanPreferenceValue B_USE_ORDER_MODIFY_SCREEN = new BooleanPreferenceValue(-111, false);
    public final BooleanPreferenceValue B_DOWNLOAD_OL_IMAGES_TO_DEVICE = new BooleanPreferenceValue(-110, false);
    public final BooleanPreferenceValue B_OFF_BLUETOOTH_AFTER_SYNCH = new BooleanPreferenceValue(-109, true);
    public final BooleanPreferenceValue B_PROTOCOLING = new BooleanPreferenceValue(-108, false);
    public final BooleanPreferenceValue B_SYNC_IMAGES = new BooleanPreferenceValue(-107, false);
    public final BooleanPreferenceValue B_LOAD_HISTORY = new BooleanPreferenceValue(-106, false);
    public final BooleanPreferenceValue B_SYNC_DEVICE = new BooleanPreferenceValue(-105, true);
    public final BooleanPreferenceValue B_UPLOAD_DOCUMENTS = new BooleanPreferenceValue(-104, false);
    public final BooleanPreferenceValue B_REFRESH_REFBOOKS = new BooleanPreferenceValue(-103, false);
    public final BooleanPreferenceValue B_REFRESH_PRICE = new BooleanPreferenceValue(-102, false);
    public final BooleanPreferenceValue B_NEW_DOC_SELECT = new BooleanPreferenceValue(-101, false);

    public final BooleanPreferenceValue B_MIXED_PRODUCT_CODING_MODE = new BooleanPreferenceValue(-52, false);
    /**
     * The default is null, so callers get null from get until a value is loaded or set.
     */
    public final StringPreferenceValue S_ADDED_OUTLETS_IDS = new StringPreferenceValue(-42, null);
    /**
     * Declared as a LongPreferenceValue despite the I_ prefix, so get returns a Long.
     */
    public final LongPreferenceValue I_LAST_VISIT_OUTLET = new LongPreferenceValue(-34, -1L);

    public final IntegerPreferenceValue I_OUTLET_NAME_ADDRESS_SHOW = new IntegerPreferenceValue(-33, 0);

    public final IntegerPreferenceValue I_LAST_VISIT_CUSTOMER = new IntegerPreferenceValue(-32, -1);
    public final IntegerPreferenceValue I_DEFAULT_CONSUMER_UNIT = new IntegerPreferenceValue(-31, 0);
    public final BooleanPreferenceValue B_STOP_GPS_ON_INTERVAL = new BooleanPreferenceValue(-30, false);
    public final IntegerPreferenceValue I_CALCULATOR_WIDTH = new IntegerPreferenceValue(-29, 0);
    public final IntegerPreferenceValue I_CALCULATOR_HEIGHT = new IntegerPreferenceValue(-28, 0);
    public final BooleanPreferenceValue B_IS_ORDER_RETURN = new BooleanPreferenceValue(-27, false);
    public final IntegerPreferenceValue I_CAMERA_IMAGE_RESOLUTION = new IntegerPreferenceValue(-26, 0);
    public final IntegerPreferenceValue I_CAMERA_IMAGE_COMPRESSION_RATE = new IntegerPreferenceValue(-25, 99);
    public final StringPreferenceValue I_TOTAL_INFO_ENTRY_IDS = new StringPreferenceValue(-24, "");
    public final BooleanPreferenceValue B_NEED_RECOMMEND_ORDER = new BooleanPreferenceValue(-23, false);
    public final StringPreferenceValue S_UPL_FILTER_CHECKED_IDS = new StringPreferenceValue(-22, "");
    public final IntegerPreferenceValue I_DISCOUNT_USAGE_MODE = new IntegerPreferenceValue(-21, 0);
    /**
     * The sales-plan and route dates below share the one mMinDefaultDate object as their default.
     */
    public final DatePreferenceValue D_ROUTES_LOADED_DATE = new DatePreferenceValue(-20, mMinDefaultDate);
    public final IntegerPreferenceValue I_LOAD_ROUTE_DAYS = new IntegerPreferenceValue(-19, 7);
    public final IntegerPreferenceValue I_LAST_DISCOUNT_ID = new IntegerPreferenceValue(-18, -1);
    public final BooleanPreferenceValue B_OUTLET_ADDRESS_SHOW = new BooleanPreferenceValue(-16, false);
    public final BooleanPreferenceValue B_OUTLET_NAME_SHOW = new BooleanPreferenceValue(-15, false);
    public final BooleanPreferenceValue B_LAST_OPTIMISATION_DATE = new BooleanPreferenceValue(-14, false);
    public final BooleanPreferenceValue B_LAST_VISIT_WAS_NEW = new BooleanPreferenceValue(-13, true);
    public final BooleanPreferenceValue B_BACKUP_PRIORITY = new BooleanPreferenceValue(-12, false);
    public final BooleanPreferenceValue B_AUTO_BACKUP = new BooleanPreferenceValue(-11, true);
    public final IntegerPreferenceValue I_LAST_VISIT_TYPE_ID = new IntegerPreferenceValue(-10, 0);
    public final IntegerPreferenceValue I_TAX_NUMBERS_TIMEOUT = new IntegerPreferenceValue(-9, 10);
    public final LongPreferenceValue L_MERCH_TRACKING_TIMEOUT = new LongPreferenceValue(-7, 0L);
    public final DatePreferenceValue D_FROM_DATE_SALES_PLANS = new DatePreferenceValue(-6, mMinDefaultDate);
    public final DatePreferenceValue D_TO_DATE_SALES_PLANS = new DatePreferenceValue(-5, mMinDefaultDate);
    public final DatePreferenceValue D_LAST_TODAY_VISIT_UPDATE = new DatePreferenceValue(-4, mMinDefaultDate);
    public final BooleanPreferenceValue B_NEXT_CHECK_STOCKS = new BooleanPreferenceValue(-3, false);
    public final IntegerPreferenceValue REPORT_DASHBOARD_DATE = new IntegerPreferenceValue(-2, 0);
    /**
     * An IntegerPreferenceValue despite the B_ prefix: the declared class, not the name, decides
     * how the value is parsed and saved.
     */
    public final IntegerPreferenceValue B_TMP_PRICE_FOR = new IntegerPreferenceValue(-1, 1400003);


    /**
     * From here on the Ids are zero or positive, apart from I_PASSWORD_EXPIRATION_DAYS and the
     * separate high Ids at the end.
     */
    public final StringPreferenceValue S_PRODUCT_VER = new StringPreferenceValue(0, "SWE");
    public final StringPreferenceValue S_DB_LOCALIZATION = new StringPreferenceValue(1, "uk-UA");
    public final IntegerPreferenceValue I_PASSWORD_OUT_OF_DATE = new IntegerPreferenceValue(2, 60);
    public final StringPreferenceValue S_ADMIN_PASSWORD = new StringPreferenceValue(3, "KHHCHAOAIECAMANC");
    public final StringPreferenceValue S_APP_VERSION = new StringPreferenceValue(4, "2.37.01");
    public final IntegerPreferenceValue I_DATABASE_VERSION = new IntegerPreferenceValue(5, 100);
    public final IntegerPreferenceValue I_HISTORY_DAYS = new IntegerPreferenceValue(6, 14);
    public final DatePreferenceValue D_LAST_DATE_SYNCED = new DatePreferenceValue(7, mMinDefaultDate);
    public final IntegerPreferenceValue I_RECOMMENDED_FORMULA = new IntegerPreferenceValue(8, 0);
    public final StringPreferenceValue S_DEVICE_SERIAL = new StringPreferenceValue(9, "");
    public final IntegerPreferenceValue I_REMOUTE_SYNC_PROTOCOLING_MODE = new IntegerPreferenceValue(11, 0);
    public final IntegerPreferenceValue I_ORDER_MODE = new IntegerPreferenceValue(12, 0);
    public final DoublePreferenceValue D_SEASON_COEFFICIENT = new DoublePreferenceValue(13, 1.0);
    public final IntegerPreferenceValue I_NEW_DOCUMENT_DEFAULT_VAL = new IntegerPreferenceValue(16, 1);
    public final IntegerPreferenceValue I_SALES_PLANS_LOAD_DAYS = new IntegerPreferenceValue(17, 7);
    public final BooleanPreferenceValue B_DEBT_TYPE_NECESSARY = new BooleanPreferenceValue(18, false);
    public final BooleanPreferenceValue B_AUTO_PACKAGE_SUPPORT = new BooleanPreferenceValue(19, false);
    public final IntegerPreferenceValue I_DISTR_CAPTURE_DEFAULT = new IntegerPreferenceValue(20, 2);
    public final IntegerPreferenceValue I_VAT_TRANSPORT_PERCENT = new IntegerPreferenceValue(26, 0);
    public final IntegerPreferenceValue I_PASSWORD_EXPIRATION_DAYS = new IntegerPreferenceValue(-30002, 0);
    public final BooleanPreferenceValue B_TN_PRINT = new BooleanPreferenceValue(30, false);
    public final BooleanPreferenceValue B_PN_PRINT = new BooleanPreferenceValue(31, false);
    public final StringPreferenceValue S_PRINT_PORT = new StringPreferenceValue(32, "COM");
    public final IntegerPreferenceValue I_PRINT_COPIES_AMOUNT = new IntegerPreferenceValue(33, 1);
    public final BooleanPreferenceValue B_PRINT_ORDER_NECESSARY = new BooleanPreferenceValue(34, false);
    public final BooleanPreferenceValue B_PRINT_PN_EMPTY = new BooleanPreferenceValue(35, false);
    public final BooleanPreferenceValue B_PRINT_TN_EMPTY = new BooleanPreferenceValue(36, false);
    public final BooleanPreferenceValue B_PRINT_ZAM_EMPTY = new BooleanPreferenceValue(37, false);
    public final IntegerPreferenceValue I_PRINT_PN_QTY = new IntegerPreferenceValue(38, 40);
    public final IntegerPreferenceValue I_PRINT_TN_QTY = new IntegerPreferenceValue(39, 40);
    public final IntegerPreferenceValue I_PRINT_ZAM_QTY = new IntegerPreferenceValue(40, 30);
    public final BooleanPreferenceValue ROUND_SUMM = new BooleanPreferenceValue(41, false);
    public final IntegerPreferenceValue I_EKKA_MODEL = new IntegerPreferenceValue(42, 0);
    public final IntegerPreferenceValue I_EKKA_SPEED_BPS = new IntegerPreferenceValue(43, 0);
    public final BooleanPreferenceValue B_EKKA_DISCOUNT_CALCULATION = new BooleanPreferenceValue(44, false);
    public final BooleanPreferenceValue B_AUTO_SHOW_COMMENT = new BooleanPreferenceValue(45, false);
    public final IntegerPreferenceValue I_SALES_PLAN_LOADING_FUTURE_DAYS = new IntegerPreferenceValue(48, 7);
    /**
     * The address and port share one string, which is saved and returned exactly as given.
     */
    public final StringPreferenceValue S_PRINT_IP_PORT = new StringPreferenceValue(49, "0.0.0.0:9100");
    public final IntegerPreferenceValue I_USE_LOCAL_PRODUCT_CODING = new IntegerPreferenceValue(52, 0);

    public final BooleanPreferenceValue B_LOCAL_PRODUCT_NAMES = new BooleanPreferenceValue(53, false);
    public final BooleanPreferenceValue B_REST_AUTO_INIT = new BooleanPreferenceValue(56, true);
    public final BooleanPreferenceValue B_SIGN_NECESSARY = new BooleanPreferenceValue(57, false);
    public final BooleanPreferenceValue B_CALENDAR_ROUTE_PLANING = new BooleanPreferenceValue(59, false);
    public final BooleanPreferenceValue B_SHOW_PREVIOUS_ORDER = new BooleanPreferenceValue(64, true);
    public final BooleanPreferenceValue B_ORDER_SET_POS_REMINDER = new BooleanPreferenceValue(68, false);
    /**
     * A BooleanPreferenceValue despite the I_ prefix, so it is saved as 1 or 0.
     */
    public final BooleanPreferenceValue I_CROSS_TAX_NUMERATION = new BooleanPreferenceValue(69, false);
    public final BooleanPreferenceValue B_BOUNDED_PAYMENT = new BooleanPreferenceValue(71, true);

    @Deprecated
    public final IntegerPreferenceValue I_APPLY_ALT_DICT_CHANGES = new IntegerPreferenceValue(84, 0);

    public final BooleanPreferenceValue B_APPLY_POS_CHANGES = new BooleanPreferenceValue(85, false);

    public final BooleanPreferenceValue B_COVERING_POINTS = new BooleanPreferenceValue(103, false);
    public final IntegerPreferenceValue I_PRICE_CUT_INPUT_PRICE = new IntegerPreferenceValue(107, 0);
    public final IntegerPreferenceValue I_PRICE_CUT_SALES_VOLUME = new IntegerPreferenceValue(108, 0);
    public final BooleanPreferenceValue B_UPL_SORT_BY_PRIORITY = new BooleanPreferenceValue(109, false);
    public final BooleanPreferenceValue B_REFRESH_DOCUMENTS_COUNTERS_SYNC = new BooleanPreferenceValue(110, false);
    public final IntegerPreferenceValue I_POS_CLASSIFICATION_TYPE = new IntegerPreferenceValue(111, 2);
    public final IntegerPreferenceValue I_POS_CONTRACT_EXPIRE_REMIND_DAYS = new IntegerPreferenceValue(112, 0);
    public final BooleanPreferenceValue B_PRICING_ENABLED = new BooleanPreferenceValue(113, false);
    public final BooleanPreferenceValue B_SHOW_UPL_ORDER_COLUMN = new BooleanPreferenceValue(118, false);
    public final BooleanPreferenceValue B_UPL_SORT_BY_ORDER = new BooleanPreferenceValue(119, false);
    public final BooleanPreferenceValue B_DISTRIBUTION_NECESSARY = new BooleanPreferenceValue(120, false);
    public final IntegerPreferenceValue I_KLADR_STREET_LEVEL = new IntegerPreferenceValue(123, 4);
    public final BooleanPreferenceValue B_SELECT_GOODS_IN_ORDER = new BooleanPreferenceValue(121, false);
    public final IntegerPreferenceValue I_LICENSE_EXPIRATION_REMINDER_DAYS = new IntegerPreferenceValue(126, 0);
    public final BooleanPreferenceValue B_LICENSES = new BooleanPreferenceValue(127, false);
    public final BooleanPreferenceValue B_TIME_CHANGE_DISABLE = new BooleanPreferenceValue(131, false);
    public final IntegerPreferenceValue I_FACING_MODE = new IntegerPreferenceValue(133, 0);
    public final BooleanPreferenceValue I_INSTALLED_COL_SHOW = new BooleanPreferenceValue(134, false);
    public final IntegerPreferenceValue I_ORDER_RECOMMENDED_TYPE = new IntegerPreferenceValue(135, 0);
    public final BooleanPreferenceValue B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS = new BooleanPreferenceValue(136, true);
    public final BooleanPreferenceValue B_FORCED_DOCUMENT_WIZARD_TYPE = new BooleanPreferenceValue(137, true);
    public final BooleanPreferenceValue B_SHOW_LAST_SAL_OUT = new BooleanPreferenceValue(139, false);
    public final IntegerPreferenceValue I_CONTRACT_EXPIRATION_REMIND = new IntegerPreferenceValue(140, 0);
    public final BooleanPreferenceValue B_SHOW_LAST_ORDERING = new BooleanPreferenceValue(142, false);
    public final BooleanPreferenceValue B_SHOW_LAST_DISTRIBUTION = new BooleanPreferenceValue(143, false);
    public final IntegerPreferenceValue I_PRICE_CUT_OUTPUT_PRICE = new IntegerPreferenceValue(167, 0);
    public final BooleanPreferenceValue B_HIDE_ZERO_STOCK = new BooleanPreferenceValue(212, false);
    public final BooleanPreferenceValue B_GO_BACK_AFTER_PRINT = new BooleanPreferenceValue(243, false);
    public final BooleanPreferenceValue B_SHOW_TASK_RESULT_END_VISIT = new BooleanPreferenceValue(258, false);
    public final BooleanPreferenceValue B_OUTLET_ALLOW_TASK_COMPLETE = new BooleanPreferenceValue(259, false);
    public final BooleanPreferenceValue B_SHOW_ONLY_INSTALLED_POS = new BooleanPreferenceValue(260, true);

    public final IntegerPreferenceValue I_SALOUT_HISTORY_DAYS = new IntegerPreferenceValue(302, 0);
    public final BooleanPreferenceValue B_STOCK_COLUMN_VIEW = new BooleanPreferenceValue(303, false);
    public final BooleanPreferenceValue B_ENFORCE_CONTRACT_MATRIX_FILTERING = new BooleanPreferenceValue(305, false);
    /**
     * The default 0xFFFF sets all sixteen low bits; toStr saves it as the decimal text 65535, and
     * initWith parses that back.
     */
    public final IntegerPreferenceValue I_SUMMARY_DISPLAY_FLAGS = new IntegerPreferenceValue(308, 0xFFFF);
    public final IntegerPreferenceValue I_SEASONALITY_USE_MODE = new IntegerPreferenceValue(309, 0);
    public final BooleanPreferenceValue B_DENY_MOVE_TO_NEXT_PAGE_UNCHEKED_DISTRIBUTION = new BooleanPreferenceValue(311, false);
    public final IntegerPreferenceValue I_RECOMMENDED_ORDER_DISTR_MODE = new IntegerPreferenceValue(323, 0);
    public final BooleanPreferenceValue B_SHOW_ALL_OUTLETS_ROUTE = new BooleanPreferenceValue(324, false);
    public final IntegerPreferenceValue I_QUANT_THRESHOLD = new IntegerPreferenceValue(327, 50);
    public final BooleanPreferenceValue B_SHOW_FULL_PRODUCT_NAME = new BooleanPreferenceValue(328, false);
    public final LongPreferenceValue L_LENGTH_SCANNING_GPS = new LongPreferenceValue(329, 0L);
    public final BooleanPreferenceValue B_ORG_STRUCTURE_LIMITED = new BooleanPreferenceValue(333, false);
    public final BooleanPreferenceValue B_DENY_WORK_WITHOUT_GPS = new BooleanPreferenceValue(335, false);
    public final BooleanPreferenceValue B_SHOW_QTY_ON_DISTRIBUTION = new BooleanPreferenceValue(339, false);
    public final BooleanPreferenceValue B_SET_POS_BY_QR_CODE = new BooleanPreferenceValue(344, false);
    public final BooleanPreferenceValue B_SHOW_ALERT_MESSAGE = new BooleanPreferenceValue(345, false);
    public final BooleanPreferenceValue B_ENABLE_ACQUIRE_TAX_NUMBERS = new BooleanPreferenceValue(348, false);
    public final BooleanPreferenceValue B_ENABLE_FAST_SYNC = new BooleanPreferenceValue(349, false);
    public final BooleanPreferenceValue B_SHOW_FULL_OR_SHORT_PRODUCT_NAME = new BooleanPreferenceValue(350, false);
    public final BooleanPreferenceValue B_WAREHOUSE_SELECTION_MODE = new BooleanPreferenceValue(364, false);
    public final StringPreferenceValue S_CONTENT_WEB_SERVICE_URL = new StringPreferenceValue(365, "");
    public final BooleanPreferenceValue B_DENY_MOVE_TO_NEXT_PAGE_PRODUCTS_FROM_SAME_ARTICLE = new BooleanPreferenceValue(371, false);
    public final BooleanPreferenceValue B_SHOW_DAILY_MEETING_ON_MAINBOARD = new BooleanPreferenceValue(374, false);
    public final BooleanPreferenceValue PRODUCTS_MIX_PRODUCTS = new BooleanPreferenceValue(376, false);
    public final IntegerPreferenceValue I_DISPLAY_DISCOUNT_TYPE_IN_ORDER = new IntegerPreferenceValue(380, 0);
    public final BooleanPreferenceValue B_DEBTS_BY_PARENT_COMPANY = new BooleanPreferenceValue(385, false);
    public final BooleanPreferenceValue B_SHOW_PRODUCT_CODE = new BooleanPreferenceValue(389, false);
    public final IntegerPreferenceValue I_EXTENDED_REPORT = new IntegerPreferenceValue(390, 1);
    public final StringPreferenceValue REPORTS_WEB_URL = new StringPreferenceValue(391, "");
    @Deprecated
    public final IntegerPreferenceValue I_SHOW_MESSAGE_GPS = new IntegerPreferenceValue(393, 0);
    public final IntegerPreferenceValue I_MAX_AVAILABLE_OUTLET_COUNT = new IntegerPreferenceValue(396, 1);
    /**
     * Saved as the position of its constant, with RecommendTime as the default;
     * EnumPreferenceValue also takes the enum class from that default.
     */
    public final EnumPreferenceValue<GpsTrackingMode> E_TIME_AND_LOCATION_MODE_TRACKING = new EnumPreferenceValue<GpsTrackingMode>(397, GpsTrackingMode.RecommendTime);
    public final IntegerPreferenceValue I_REPEAT_REMOVING_COORDINATES_VISIT = new IntegerPreferenceValue(398, 0);
    public final BooleanPreferenceValue B_SHOW_ALL_TASKS_FOR_OUTLET = new BooleanPreferenceValue(399, false);
    public final BooleanPreferenceValue B_USE_PAY_FORMS_AND_DISCOUNTS = new BooleanPreferenceValue(402, false);
    public final BooleanPreferenceValue B_SHOW_LEGAL_FACE = new BooleanPreferenceValue(403, false);
    public final IntegerPreferenceValue I_PRICE_CUT_INPUT_PRICE_OBLIGATED = new IntegerPreferenceValue(405, 0);
    public final IntegerPreferenceValue I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED = new IntegerPreferenceValue(406, 0);
    public final IntegerPreferenceValue I_PRICE_CUT_SALES_VOLUME_OBLIGATED = new IntegerPreferenceValue(407, 0);
    public final IntegerPreferenceValue I_TASK_DEFAULT_DAYS = new IntegerPreferenceValue(410, 30);
    public final BooleanPreferenceValue B_SHOW_LAST_SOLD_QUANTITY = new BooleanPreferenceValue(411, false);

    /**
     * Holds an integer despite the B_ prefix. getUseMockLocation reads it, and the default 1 gives
     * false there.
     */
    public final IntegerPreferenceValue B_DISABLE_MOCK_LOCATION = new IntegerPreferenceValue(414, 1);

    public final BooleanPreferenceValue B_MARS_MODE = new BooleanPreferenceValue(415, false);


    public final BooleanPreferenceValue AUTO_SYNCH_IMAGES = new BooleanPreferenceValue(416, false);
    public final BooleanPreferenceValue B_SHOW_RECOMMENDED_ORDER_HINT = new BooleanPreferenceValue(418, false);
    public final IntegerPreferenceValue I_CONSUMER_UNIT = new IntegerPreferenceValue(419, 0);
    public final BooleanPreferenceValue B_SHOW_CONSUMER_UNIT_BRACKETS = new BooleanPreferenceValue(420, false);
    public final BooleanPreferenceValue B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP = new BooleanPreferenceValue(423, false);

    public final BooleanPreferenceValue B_IGNORE_AGPS_LOCATION = new BooleanPreferenceValue(455, false);
    public final IntegerPreferenceValue I_OUTLET_REMOTENESS = new IntegerPreferenceValue(456, 0);
    public final BooleanPreferenceValue B_USE_ANALOGS = new BooleanPreferenceValue(458, false);
    public final StringPreferenceValue S_CRASH_MAIL_TO = new StringPreferenceValue(459, "");
    /**
     * An integer setting despite the B_ prefix, so it can hold values other than 0 and 1.
     */
    public final IntegerPreferenceValue B_SECURE_PASSWORD = new IntegerPreferenceValue(460, 0);
    public final IntegerPreferenceValue I_DAYS_PASSWORD_IS_ACTIVE = new IntegerPreferenceValue(461, 0);
    public final IntegerPreferenceValue I_PASSWORD_FAILURE_TIMES = new IntegerPreferenceValue(463, 5);
    public final IntegerPreferenceValue I_LOGIN_TIMEOUT = new IntegerPreferenceValue(464, 5);
    public final StringPreferenceValue S_MARS_BLUE_BOOK_MARKET_LINK = new StringPreferenceValue(465, null);
    public final BooleanPreferenceValue B_SEND_CRASH_LOG_TO_MAIL = new BooleanPreferenceValue(468, false);
    /**
     * An integer setting despite the S_ prefix, defaulting to -1 until a number is loaded.
     */
    public final IntegerPreferenceValue S_GAMIFICATION_VERSION = new IntegerPreferenceValue(473, -1);
    public final IntegerPreferenceValue I_RESTRICTION_PERIOD_OF_DELIVERY_REPORT = new IntegerPreferenceValue(471, 10);
    public final IntegerPreferenceValue I_TASKS_HISTORY_DAYS = new IntegerPreferenceValue(474, 0);
    public final BooleanPreferenceValue B_USE_TERRITORY = new BooleanPreferenceValue(480, false);
    public final StringPreferenceValue S_GAME_SERVER_URL = new StringPreferenceValue(481, "");

    public final IntegerPreferenceValue I_SUPERVISOR_MODE = new IntegerPreferenceValue(484, 0);

    public final IntegerPreferenceValue I_SCREEN_LOCK_TIMEOUT = new IntegerPreferenceValue(486, 0);
    public final IntegerPreferenceValue I_LOCK_MODE = new IntegerPreferenceValue(487, 1);
    public final BooleanPreferenceValue B_USE_DB_ENCRYPTING = new BooleanPreferenceValue(489, false);
    public final StringPreferenceValue S_URL_REPORT_SERVICE = new StringPreferenceValue(491, "");
    public final BooleanPreferenceValue B_OUTLET_CODE_TO_FILE_UPLOAD = new BooleanPreferenceValue(490, false);

    public final BooleanPreferenceValue B_POS_SORT_BY_PRIORITY = new BooleanPreferenceValue(501, false);
    public final BooleanPreferenceValue B_POS_UPL_SORT_BY_ORDER = new BooleanPreferenceValue(502, false);

    public final IntegerPreferenceValue I_MAX_ALLOWED_TIME_WITHOUT_FULL_SYNC = new IntegerPreferenceValue(503, 0);

    public final BooleanPreferenceValue B_ALLOW_UPDATE_OF_MM = new BooleanPreferenceValue(504, true);
    public final StringPreferenceValue MAP_MODULE_WEB_URL = new StringPreferenceValue(514, "");
    public final StringPreferenceValue MAP_MODULE_TOKEN_API = new StringPreferenceValue(520, "");
    public final IntegerPreferenceValue I_TASK_TERRITORY_LIMITATION_MODE = new IntegerPreferenceValue(512, 0);
    public final IntegerPreferenceValue I_PROMO_ACTIVITY_START_DAY_OFFSET = new IntegerPreferenceValue(517, 0);
    public final BooleanPreferenceValue B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING = new BooleanPreferenceValue(528, false);
    public final BooleanPreferenceValue B_IS_KPI_CALCULATION_AFTER_SAVE_VISIT_ENABLED = new BooleanPreferenceValue(530, false);


    public final IntegerPreferenceValue I_ORDER_PROMO_MODE = new IntegerPreferenceValue(534, 0);
    /**
     * An integer with default 2, so it holds more than an on or off state.
     */
    public final IntegerPreferenceValue B_IS_EXCEL_PROTECTION_ENABLED = new IntegerPreferenceValue(536, 2);
    public final BooleanPreferenceValue B_USE_GEOGRAPHY_TERRITORIES = new BooleanPreferenceValue(538, false);

    public final StringPreferenceValue TMAR_REFRESH_TOKEN_SERVER = new StringPreferenceValue(552, "");
    public final StringPreferenceValue TMAR_OPEN_URL_SERVER = new StringPreferenceValue(553, "");

    public final IntegerPreferenceValue USE_AGREEMENTS_DICTIONARY_FOR_NEW_ORDER = new IntegerPreferenceValue(571, 0);

    /**
     * The default is one ArrayList that get returns whenever the cache is empty, so adding to the
     * list returned then changes the default itself. Once initWith runs, the cache holds its own
     * empty list instead.
     */
    public final ListPreferenceValue L_IGNORED_RULES = new ListPreferenceValue(753, new ArrayList<String>());
    public final StringPreferenceValue S_URL_IMAGE_RECOGNITION_SERVICE = new StringPreferenceValue(556, "");

    public final BooleanPreferenceValue B_INBEV_PROMO_ACTIVATED = new BooleanPreferenceValue(565, false);
    public final BooleanPreferenceValue B_USE_INBEV_PROMO = new BooleanPreferenceValue(568, false);
    public final BooleanPreferenceValue B_USE_BROADCASTS_TO_GET_IR_RESULTS = new BooleanPreferenceValue(580, false);

    public final BooleanPreferenceValue B_SAVE_PRODUCT_RETURN_REASON = new BooleanPreferenceValue(581, false);

    public final BooleanPreferenceValue B_USE_TARE_PRICE_IN_SUMMARY_VALUE = new BooleanPreferenceValue(598, false);

    public final StringPreferenceValue S_URL_BI_TOOL = new StringPreferenceValue(601, "");


    /**
     * These two use the high Ids 10000 and 20000, apart from the other ranges, and read 100 and 33
     * until they are loaded.
     */
    public final IntegerPreferenceValue I_SW_MINOR_DB_VERSION = new IntegerPreferenceValue(10000, 100);
    public final IntegerPreferenceValue I_SW_DB_VERSION = new IntegerPreferenceValue(20000, 33);

    public boolean getUseMockLocation()
    {
        // get yields the cached value or the default 1. So this returns true only after a stored 0
        // is loaded or set, and any other number, such as 1 or 2, gives false.
        return B_DISABLE_MOCK_LOCATION.get() == 0;
    }
}
