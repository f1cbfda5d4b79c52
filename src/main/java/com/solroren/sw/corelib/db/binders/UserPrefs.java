/*
 * Keeps one shared set of user options, each held as a typed preference with a default, and fills
 * them from the main database. getObj builds the instance and, if the database is open, calls
 * load. load finds every public preference field by reflection, keys it by its option code, and
 * reads (code, value) rows from a query into the matching preferences. The static mSingleton and
 * mIsLoaded are shared by getObj, reset and the disconnect listener, which clears them so the next
 * getObj rebuilds and reloads. Each preference returns its stored value or its default, and set
 * writes through saveValue, keeping the old value if the write fails.
 */
package com.solroren.sw.corelib.db.binders;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UserPrefs
{
    /**
     * Shared instance returned by getObj; set to null by reset and by the disconnect listener so
     * the next call builds a fresh one.
     */
    private static UserPrefs mSingleton;
    /**
     * True only after load has read every row without throwing; getObj rebuilds whenever this is
     * false, even if mSingleton is set.
     */
    private static boolean mIsLoaded = false;

    /**
     * Clears the same two statics as reset, so after the main database starts disconnecting, the
     * next getObj call rebuilds and reloads instead of serving stale values.
     */
    private static final Runnable mDisconnectingListener = () -> {
        mIsLoaded = false;
        mSingleton = null;
    };

    /**
     * Clearing both fields forces the next getObj to construct a new instance; preferences held by
     * callers from the old instance are not updated.
     */
    public static void reset() {
        mIsLoaded = false;
        mSingleton = null;
    }

    /**
     * If the database is not open, a new instance holding only defaults is returned, and mIsLoaded
     * stays false, so every later call builds yet another instance until a load succeeds.
     */
    public static UserPrefs getObj() {
        // Both checks are needed: mSingleton can be non-null while mIsLoaded is false after a
        // failed or skipped load, and this rebuilds in that case.
        if (!mIsLoaded || mSingleton == null) {
            mSingleton = new UserPrefs();
            if (MainDbProvider.isOpened())
                try {
                    mSingleton.load();

                    // Reached only when load returned normally, so the disconnect hook is
                    // registered only for an instance whose rows were read.
                    Notifier.mainDbDisconnecting.observe(mDisconnectingListener);
                } catch (Exception ex) {
                    // A failed query or read is only printed; the caller still gets the instance,
                    // with defaults for any preference not reached, and mIsLoaded stays false so
                    // the next call retries.
                    ex.printStackTrace();
                }
        }
        return mSingleton;
    }

    /**
     * Runs after construction, so every preference field is already assigned when init reads them
     * through reflection.
     */
    private void load() {
        // Cleared first, so an exception part-way through leaves the flag false rather than
        // marking a half-read set as loaded.
        mIsLoaded = false;
        // Built per instance, because each map entry points at this object's own preference
        // fields.
        Map<String, Pref<?>> prefs = init();

        // try-with-resources closes the cursor on both normal exit and exceptions; the exception
        // itself still propagates to getObj.
        try (Cursor c = MainDbProvider.query(DbMobileModuleUser.getUserOptionsListSql())) {
            while (c.moveToNext()) {
                // Column 0 is the option code; a row whose code matches no field gets null here
                // and is ignored. The raw Pref type lets the value pass to the generic helper
                // without a cast.
                Pref pref = prefs.get(c.getString(0));
                // A null value column leaves mValue unset, so get keeps returning the default; for
                // example a row ("UseGPS", null) leaves USE_GPS at false.
                if (pref != null && !c.isNull(1)) {
                    initPrefsValue(pref, c.getString(1));
                }
            }
            // Set only after the loop ends without an exception.
            mIsLoaded = true; // only if everything is good
        }
    }

    // Collects all public Pref fields of this object, keyed by their option code
    @SuppressWarnings("rawtypes")
    private Map<String, Pref<?>> init() {
        // If two fields share an option code, the later put replaces the earlier one, so only one
        // of them is ever filled from the database.
        Map<String, Pref<?>> res = new HashMap<>();
        // getFields returns only public fields, which all preference fields here are; the check
        // below keeps only those whose declared type is a Pref subclass.
        for (Field field : UserPrefs.class.getFields()) {
            if (Pref.class.isAssignableFrom(field.getType())) {
                Pref obj;
                try {
                    obj = (Pref) field.get(this);
                } catch (Exception e) {
                    // A field that cannot be read is simply left out of the map and keeps its
                    // default.
                    continue;
                }
                res.put(obj.mCode, obj);
            }
        }
        return res;
    }

    /**
     * Base for every typed option: mValue null means no stored value, and get then falls back to
     * mDefaultValue. Subclasses supply parsing from the stored text and formatting back to it.
     */
    private abstract class Pref<T>
    {
        public final String mCode;
        public final T mDefaultValue;
        /**
         * Starts null on each new instance and is filled only through initWith or set.
         */
        protected T mValue = null;

        public Pref(String code, T defaultValue) {
            mCode = code;
            mDefaultValue = defaultValue;
        }

        /**
         * Example: a BooleanPref built with default true and no database row returns true; after a
         * row "0" it returns false.
         */
        public T get() {
            return mValue == null ? mDefaultValue : mValue;
        }

        public T getDefaultValue() {
            return mDefaultValue;
        }

        /**
         * The new value is assigned before saving because toStr reads mValue, not the argument; if
         * saveValue reports failure the previous stored value is restored, so memory and database
         * stay in step.
         */
        public void set(T val) {
            T oldValue = mValue;
            mValue = val;
            if (!saveValue(mCode, toStr()))
                mValue = oldValue;
        }

        /**
         * Called during load with the raw value column; each subclass decides what happens to
         * mValue on text it cannot parse.
         */
        protected abstract void initWith(String str);

        protected abstract String toStr();
    }

    // ----------------------------------------------------------------------------------
    public class BooleanPref extends Pref<Boolean>
    {
        /**
         * The one-argument form defaults to false.
         */
        public BooleanPref(String code) {
            this(code, false);
        }

        public BooleanPref(String code, Boolean defaultValue) {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                // Any integer other than zero counts as true: "1" or "2" give true, "0" gives
                // false.
                mValue = Integer.valueOf(str) != 0;
            } catch (NumberFormatException ignored) {
            }
        }

        @Override
        protected String toStr() {
            // Stored as "1" or "0", which initWith reads back to the same boolean.
            return Integer.toString(mValue ? 1 : 0);
        }
    }

    /**
     * Instance fields are created in declaration order when the object is built; init later finds
     * them by reflection, so each needs a unique code to be loaded.
     */
    public final BooleanPref COPY_DOC = new BooleanPref("CopyDoc");
    public final BooleanPref COPY_DISTRIB = new BooleanPref("CopyDistrib");
    public final BooleanPref USE_GPS = new BooleanPref("UseGPS");
    public final BooleanPref SHOW_DEBTS_ONLY_BY_MERCH = new BooleanPref("ShowDebtsOnlyByMerch");


    // ----------------------------------------------------------------------------------
    public class IntegerPref extends Pref<Integer>
    {
        /**
         * The one-argument form defaults to 0.
         */
        public IntegerPref(String code) {
            this(code, 0);
        }

        public IntegerPref(String code, Integer defaultValue) {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                // On NumberFormatException mValue is left unchanged, unlike LongPref and
                // FloatPref, which reset it to null.
                mValue = Integer.valueOf(str);
            } catch (NumberFormatException ignored) {
            }
        }

        @Override
        protected String toStr() {
            // Integer.toString gives plain decimal text, such as "50", which Integer.valueOf
            // parses back.
            return mValue.toString();
        }
    }

    public final IntegerPref TIME_ATTEMPT = new IntegerPref("TimeAttempt");


    // ----------------------------------------------------------------------------------
    public class StringPref extends Pref<String>
    {
        public StringPref(String code, String defaultValue) {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            // No parsing step: any non-null text from the database is kept verbatim and returned
            // by get in place of the default.
            mValue = str;
        }

        @Override
        protected String toStr() {
            // Returns the stored text unchanged, so a save writes exactly what was set.
            return mValue;
        }
    }

    // ----------------------------------------------------------------------------------
    public class LongPref extends Pref<Long>
    {
        public LongPref(String code, Long defaultValue) {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                // Example: "12" stores 12L; "1.5" fails to parse as a long.
                mValue = Long.valueOf(str);
            } catch (NumberFormatException e) {
                // Resetting to null makes get fall back to the default after bad input, rather
                // than keeping an earlier value.
                mValue = null;
            }
        }

        @Override
        protected String toStr() {
            return mValue.toString();
        }
    }

    // ----------------------------------------------------------------------------------
    public class FloatPref extends Pref<Float>
    {
        public FloatPref(String code, Float defaultValue) {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                // Float.valueOf accepts decimal text such as "0.75"; text it rejects resets mValue
                // to null, so get returns the default.
                mValue = Float.valueOf(str);
            } catch (NumberFormatException e) {
                mValue = null;
            }
        }

        @Override
        protected String toStr() {
            // Float.toString output, such as "0.75", is text that Float.valueOf reads back to the
            // same value.
            return mValue.toString();
        }
    }

    /**
     * Default 0.0f applies until a row with this code has a parsable value.
     */
    public final FloatPref SEASONALITY = new FloatPref("Seasonality", 0.0f);

    // ----------------------------------------------------------------------------------

    public final BooleanPref TRACK_MOVEMENT = new BooleanPref("TrackMovement");
    public final IntegerPref READ_COORDINATE_FREQUENCY = new IntegerPref("ReadCoordinateFrequency");
    public final IntegerPref ENFORCE_START_VISIT_COORDINATES = new IntegerPref("EnforceVisitCoordinates");
    public final IntegerPref ENFORCE_END_VISIT_COORDINATES = new IntegerPref("SaveCoordinatesEndOfVisit");
    public final BooleanPref ENABLE_SAVING_VISIT_AS_DRAFT = new BooleanPref("AllowSaveVisitAsDraft");
    public final BooleanPref DENY_VISIT_WITH_END_COORDINATES_EDITING = new BooleanPref("DenyEditVisitIfHasCoordinatesEndOfVisit");
    public final BooleanPref USE_RECOMMENDED_REQUEST = new BooleanPref("UseRecommendedRequest");
    public final BooleanPref IS_VISIT_TYPE_REQUIRED = new BooleanPref("IsVisitTypeRequired");
    public final BooleanPref USE_RESIDUE_LIMIT = new BooleanPref("UseResidueLimit");
    public final BooleanPref OUTLET_SHOW_ATTRIBUTES = new BooleanPref("OutletShowAttributes");
    public final BooleanPref SHOW_PRICE_COUNT = new BooleanPref("ShowPriceCount");
    public final BooleanPref ALLOW_C_REGISTER = new BooleanPref("AllowCRegister");
    public final BooleanPref IS_PRICE_TYPE_REQUIRED = new BooleanPref("IsPriceTypeRequired");
    public final BooleanPref IS_PHOTO_TYPE_REQUIRED = new BooleanPref("IsPhotoTypeRequired");
    public final BooleanPref OPERATION_PRESENT = new BooleanPref("OperationPresent");
    public final BooleanPref AGREEMENT_PRESENT = new BooleanPref("AgreementPresent");
    public final BooleanPref DISTRIBUTION_ABSENCE_PRESENT = new BooleanPref("DistributionAbsencePresent");
    public final BooleanPref ENABLE_ESTIMATE_ORDER = new BooleanPref("EnableEstimateOrder");
    public final BooleanPref SHOW_ESTIMATE_ORDER_CALC = new BooleanPref("ShowEstimateOrderCalc");
    public final BooleanPref FORCE_IMAGE_UPLOAD = new BooleanPref("ForceImageUpload");
    public final BooleanPref USE_GSM_FOR_CONTENT = new BooleanPref("UseGSMForContent");
    public final BooleanPref NEED_CONFIRMATION_REPAIR_REQUEST = new BooleanPref("NeedConfirmationRepairRequests");
    public final IntegerPref MAX_COUNT_OF_PHOTOS_ON_VISIT_START = new IntegerPref("MaxCountOfPhotosOnVisitStart");
    public final IntegerPref MAX_COUNT_OF_PHOTOS_ON_VISIT_END = new IntegerPref("MaxCountOfPhotosOnVisitEnd");
    public final IntegerPref SCAN_BLUETOOTH_LABELS_PERIOD = new IntegerPref("Scan\u0412TLabelsPeriod");
    public final BooleanPref USE_SCAN_BLUETOOTH_LABELS = new BooleanPref("UseScan\u0412TLabels");
    public final BooleanPref EACH_VISIT_INVENTORY_OBLIGATED = new BooleanPref("EachVisitInventoryObligated");
    public final BooleanPref DISPLAY_OUTLET_DEBTS_FOR_DC = new BooleanPref("DisplayOutletDebtsForDC");
    public final BooleanPref SHOW_IS_VISIT_TYPE_REQUIRED_ON_SCREEN = new BooleanPref("ShowIsVisitTypeRequiredOnScreen");
    public final BooleanPref SHOW_EXPECTED_PAYMENT_DATE = new BooleanPref("ShowExpectedPaymentDate");
    public final BooleanPref PAYMENT_CLASSIFICATION_REQUIRED_PAR = new BooleanPref("PaymentClassificationRequiredPar");
    public final BooleanPref FILL_MERCHANDISING_WITH_DATA_FROM_LAST_VISIT = new BooleanPref("FillMerchandisingWithDataFromLastVisit");
    public final BooleanPref USE_PREVIOUS_DISTRIBUTION_VALUES = new BooleanPref("UsePreviousDistributionValues");
    public final IntegerPref USE_PREVIOUS_DISTR_VALUES_AS_TIP = new IntegerPref("UsePreviousDistrValuesAsTip");
    public final BooleanPref SORTING_ON_FOCUSED_PRODUCTS = new BooleanPref("SortingOnFocusedProducts");
    public final BooleanPref USE_STANDARD_CAMERA_APP = new BooleanPref("UseStandardCameraApp");
    public final BooleanPref USE_ORDER_OUTSIDE_VISIT = new BooleanPref("UseOrdersOutsideVisit");
    public final BooleanPref USE_GAMIFICATION = new BooleanPref("UseGamification");
    public final BooleanPref USE_TRAX_TEST_MODE = new BooleanPref("UseTraxTestMode");
    /**
     * The two-argument constructor sets a default of true; without a database row this preference
     * reads as true.
     */
    public final BooleanPref SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY = new BooleanPref("ShowPhotosOnMerchandisingDisplay", true);
    public final BooleanPref VAN_STOCK_ACCOUNTING = new BooleanPref("VANStockAccounting", true);
    public final BooleanPref OUTLET_CREATION = new BooleanPref("Creation", true);
    public final BooleanPref OUTLET_EDITING = new BooleanPref("Editing", true);
    public final BooleanPref OUTLET_BINDING_TO_ROUTE = new BooleanPref("BindingToRoute", true);
    public final BooleanPref OUTLET_EDIT_CUSTOM_FIELDS = new BooleanPref("EditingCustomFields", true);
    public final IntegerPref PERMISSION_TO_EDIT_TT_CUSTOM_FIELDS = new IntegerPref("PermissionToEditTTCustomFields", 0);
    public final BooleanPref ACCOUNTING_FOR_REPAIRS = new BooleanPref("AccountingForRepairs");
    public final BooleanPref ACCOUNTING_FOR_RELOCATION = new BooleanPref("AccountTradingEquipmentRelocations");
    public final BooleanPref ALLOW_LINKED_EVENTS = new BooleanPref("AllowLinkedEvents");
    public final StringPref LOGGER_LOG_LEVEL = new StringPref("LoggingLevel", "0");
    public final StringPref OUTLET_CREATION_STATUSES = new StringPref("OutletCreationStatuses", "2");
    public final StringPref OUTLET_EDITING_STATUSES = new StringPref("OutletEditingStatuses", "2");
    public final StringPref MAPS_MODULE_USER_LOGIN = new StringPref("UserLogin", "");
    public final StringPref MAPS_MODULE_USER_PASSWORD = new StringPref("UserPasswd", "");
    public final StringPref SAVE_VISIT_HISTORY = new StringPref("SaveVisitHistory", "4");
    public final BooleanPref MAPS_MODULE_ACCESS = new BooleanPref("UseMapsModule");
    public final BooleanPref GET_COORDINATES_ONLY_IF_ABSENT = new BooleanPref("GetCoordinatesOnlyIfTheyAreAbsent");
    public final BooleanPref ALLOW_PAYMENT_WITHOUT_INVOICE = new BooleanPref("AcceptPayment", true);
    public final BooleanPref REASON_OOS = new BooleanPref("OutOfStockReason");
    public final IntegerPref USE_ORDERED_VISIT = new IntegerPref("UseOrderedVisit");
    /**
     * Explicit default of 1 instead of the one-argument default of 0.
     */
    public final IntegerPref ON_VISIT_START_GPS_TIMEOUT = new IntegerPref("OnVisitStartGPSTimeout", 1);
    public final IntegerPref DISTRIBUTION_CAPTURE_MODE = new IntegerPref("DistributionCaptureMode");
    public final IntegerPref SORTING_ON_MERCHANDISING_PAGE = new IntegerPref("SortingOnMerchandisingPage");
    public final BooleanPref ALLOW_OPERATION_TYPE_AUTOSAVE = new BooleanPref("AllowOperationTypeAutosaveFromPreviousOrder");
    /**
     * Only LongPref field here, so its text goes through Long.valueOf during load and
     * Long.toString on save.
     */
    public final LongPref RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT = new LongPref("RecommendedMaxOutletQtyForEvent", 0L);
    public final IntegerPref OUTPUT_PHOTO_SIZE = new IntegerPref("OutputPhotoSize", 2);
    /**
     * A StringPref keeps its default as raw text; any splitting of it is left to callers.
     */
    public final StringPref CAMERA_RESOLUTION = new StringPref("CameraResolution", "1920*1080");
    public final IntegerPref IMAGE_QUALITY = new IntegerPref("ImageQuality", 50);
    public final BooleanPref PHOTO_ANALYSIS = new BooleanPref("PhotoAnalysisOnMobileModule");
    public final StringPref PHOTO_MODE = new StringPref("PhotoMode", "8;4:3");
    public final StringPref PHOTO_MAX_ANGLES_INCLINATION = new StringPref("MaxAnglesOfPhoto", "20;20");
    public final BooleanPref PHOTO_TYPE_MULTIPLE_TYPING_MODE = new BooleanPref("MultiplePhotoTypification");
    public final IntegerPref NUMBER_OF_DAYS_INFO_VISITS_AND_ORDERS = new IntegerPref("NumOfDaysInfoOnVisitAndOrders", 0);
    public final BooleanPref TIMING_ANALYSIS = new BooleanPref("TimingVisit", false);
    public final BooleanPref B_SHOW_ONE_PRODUCT_FROM_PRODUCTS_LIST_INCLUDED_IN_BASEPRODUCT_LIST = new BooleanPref("DisplayOneProductListedInArticlesList", false);
    public final BooleanPref USE_MULTIPLE_SELECTION_OF_PRODUCTS = new BooleanPref("UseMultipleSelectionOfProducts", true);
    public final BooleanPref IS_INVENTORY_SA_ENABLED = new BooleanPref("InventorySA", false);
    public final BooleanPref ALLOW_EDIT_ORDER_PRICE = new BooleanPref("AllowEditOrderPrice", false);
    public final BooleanPref ALLOW_MULTI_SELECTION_ON_ORDER_FORM = new BooleanPref("AllowMultiSelectionOnOrderForm", true);
    public final BooleanPref SHOW_ADDITIONAL_OUTLET_CLASSIFICATION = new BooleanPref("ShowAddClsfOL", false);
    public final IntegerPref SCAN_CODES_VODAFONE = new IntegerPref("ScanCodesVodafone");
    public final BooleanPref PHOTO_FOR_OUTLET = new BooleanPref("PhotoForOutlet", false);
    public final BooleanPref B_SHOW_PRODUCT_CODE_PLU = new BooleanPref("NetworkProductCode", false);
    public final BooleanPref SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION = new BooleanPref("ShowFullNameActivityDistribution", false);
    public final BooleanPref TRUE_TIME_SERVICE = new BooleanPref("TrueTimeService", false);
    public final BooleanPref ORDER_SALE_DISTRIBUTION_MULTISELECT = new BooleanPref("DistributionMultiSelect", true);
    public final BooleanPref USE_EXTERNAL_IMAGE_RECOGNITION = new BooleanPref("ExternalSystemImageRecognition", false);
    public final BooleanPref ALLOW_VAN_QUICK_RETURN_ORDER = new BooleanPref("AllowVanQuickReturnOrder", false);
    public final BooleanPref HIDE_CUSTOMER_CHOICE = new BooleanPref("HideCustSelAtVisitStart", false);
    public final BooleanPref SHOW_TAB_TODAY = new BooleanPref("ShowTabToday", true);
    public final IntegerPref IMAGE_RECOGNITION_INTEGRATION_TYPE = new IntegerPref("InternalSystemImageRecognition", 0);
    public final BooleanPref USE_BTN_SAVE_AS_DRAFT = new BooleanPref("UseBtnSaveAsDraft", true);
    public final IntegerPref USE_IR_CAMERA = new IntegerPref("UseIRCamera", 1);
    public final IntegerPref OVERLAPPING_LEFT = new IntegerPref("OverlappingLeft", 0);
    public final IntegerPref OVERLAPPING_RIGHT = new IntegerPref("OverlappingRight", 0);
    public final IntegerPref OVERLAPPING_TOP = new IntegerPref("OverlappingTop", 0);
    public final IntegerPref OVERLAPPING_BOTTOM = new IntegerPref("OverlappingBottom", 0);
    public final IntegerPref OVERLAP_TRANSPARENCY = new IntegerPref("OverlapTransparency", 0);
    public final BooleanPref SHOW_GRID = new BooleanPref("ShowGrid", true);
    public final IntegerPref IR_PHOTO_LIMIT = new IntegerPref("NumberOfRecognitionInVisit", 0);
    public final BooleanPref DISABLE_SENDING_AND_PRINTING_REPORTS = new BooleanPref("DisableSendingAndPrintingReports", false);
    public final IntegerPref NUMBER_OF_DIGITS_AFTER_COMMA_IN_PRICES = new IntegerPref("NumberOfDigitsAfterCommaInPrices", 0);
    public final BooleanPref CONFIRMATION_OF_VISIT_COMPLETING = new BooleanPref("ConfirmationOfVisitCompleting", false);
    public final IntegerPref IR_VERTICAL_PHOTO_LIMIT = new IntegerPref("IrVerticalPhotoLimit", 0);
    public final BooleanPref OUTLET_NAME = new BooleanPref("OutletName", false);
    public final BooleanPref OUTLET_ADDRESS = new BooleanPref("OutletAddress", false);
    public final IntegerPref LEGAL_ENTITY = new IntegerPref("LegalEntity", 0);
    public final BooleanPref NEED_IMAGE_STITCHING = new BooleanPref("NeedImageStitching", true);
    public final IntegerPref SHARPNESS_THRESHOLD = new IntegerPref("SharpnessThreshold", 50);
    public final IntegerPref PERSPECTIVE_ANGLES_THRESHOLD = new IntegerPref("PerspectiveAnglesThreshold", 45);
    /**
     * A negative default is allowed; IntegerPref places no range on its values.
     */
    public final IntegerPref DISPLAY_COMMUNICATION_INDICATORS = new IntegerPref("DisplayCommunicationIndicators", -1);
    public final BooleanPref DENY_ACCESS_TO_EDIT_SAVED_VISITS = new BooleanPref("DenyAccessToEditSavedVisits", false);
    public final StringPref PIN_CODE = new StringPref("PinCode", "");
    public final StringPref USER_HASH = new StringPref("UserHash", "");
    public final BooleanPref DISPLAY_PRODUCT_СUSTOM_FIELDS = new BooleanPref ("Display\u0421ustomProductFields");
    public final BooleanPref TAKE_INTO_ACCOUNT_THE_MANDATORY_PP = new BooleanPref ("TakeIntoAccountTheMandatoryPP");
    public final BooleanPref VIEWING_PHOTOS_BEFORE_SAVING = new BooleanPref ("ViewingPhotosBeforeSaving", false);
    public final BooleanPref ALLOW_PHOTO_CROPPING = new BooleanPref ("AllowPhotoCropping", false);
    public final BooleanPref USE_STEP_COUNT_ON_VISIT = new BooleanPref("UseStepCountOnVisit");
    public final BooleanPref USE_ORDER_LEGAL_ENTITY_FROM_PREVIOUS_ORDER = new BooleanPref("UseForOrderLegalEntityFromPreviousOrder");
    public final IntegerPref AUTOMATIC_IMPORT_OF_PACKAGES = new IntegerPref("AutomaticImportOfPackages", 0);
    public final BooleanPref ALLOW_REQUESTS_TO_FINISH_ORDERS = new BooleanPref("AllowRequestsToCompleteOrders", false);

    /**
     * The generic method ties the raw Pref from load to a type parameter T, so initWith is called
     * without an unchecked cast in load.
     */
    protected static <T> void initPrefsValue(Pref<T> pref, String str) {
        pref.initWith(str);
    }

    /**
     * Any exception from the update is turned into false, which makes Pref.set restore the
     * previous value; being protected, this method can be overridden by a subclass.
     */
    protected boolean saveValue(String code, String value) {
        try {
            DbMobileModuleUser.updatePreference(code, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
