/*
 * Gathers the string keys under which user options are named, as public static final constants
 * grouped by topic: logging, outlets, visits, photos and image recognition, orders, payments and
 * maps access. The class has no state and no methods, so it is used only by reading these fields.
 * Each value is a compile-time constant, so Java copies it into every class that reads it. After
 * changing a value, recompile those classes or they keep the old key.
 */
package com.solroren.sw.pluginApi.prefs;

public class UserOptions {

    /**
     * Constant names and stored texts often differ, here LoggingLevel and TimingVisit, so search
     * saved settings by the quoted value, not by the Java name.
     */
    public static final String LOGGER_LOG_LEVEL = "LoggingLevel";
    public static final String TIMING_VISIT_ANALYSIS = "TimingVisit";

    /**
     * Creation and Editing each come with a separate Statuses key (OutletCreationStatuses,
     * OutletEditingStatuses), so one outlet option spans two entries.
     */
    public static final String OUTLET_CREATION = "Creation";
    public static final String OUTLET_CREATION_STATUSES = "OutletCreationStatuses";
    public static final String OUTLET_EDITING = "Editing";
    public static final String OUTLET_EDITING_STATUSES = "OutletEditingStatuses";
    public static final String OUTLET_BINDING_TO_ROUTE = "BindingToRoute";
    public static final String OUTLET_ADDRESS = "OutletAddress";
    public static final String OUTLET_SHOW_ATTRIBUTES = "OutletShowAttributes";
    public static final String OUTLET_EDIT_CUSTOM_FIELDS = "EditingCustomFields";
    public static final String ALLOW_CREGISTER = "AllowCRegister";
    public static final String OUTLET_NAME = "OutletName";

    public static final String INVENTORY_SA_MODE = "InventorySA";

    public static final String MAX_COUNT_OF_PHOTOS_ON_VISIT_START = "MaxCountOfPhotosOnVisitStart";
    public static final String MAX_COUNT_OF_PHOTOS_ON_VISIT_END = "MaxCountOfPhotosOnVisitEnd";
    /**
     * The stored text is EnforceVisitCoordinates, with no Start, while the end-of-visit key
     * ENFORCE_END_VISIT_COORDINATES uses the unrelated text SaveCoordinatesEndOfVisit.
     */
    public static final String ENFORCE_START_VISIT_COORDINATES = "EnforceVisitCoordinates";
    public static final String EACH_VISIT_INVENTORY_OBLIGATED = "EachVisitInventoryObligated";
    public static final String SHOW_TAB_TODAY = "ShowTabToday";
    public static final String ALLOW_MULTI_SELECTION_ON_ORDER_FORM = "AllowMultiSelectionOnOrderForm";

    public static final String OPERATION_PRESENT = "OperationPresent";
    public static final String AGREEMENT_PRESENT = "AgreementPresent";
    public static final String AUTOMATIC_IMPORT_OF_PACKAGES = "AutomaticImportOfPackages";
    public static final String FILL_MERCHANDISING_WITH_DATA_FROM_LAST_VISIT = "FillMerchandisingWithDataFromLastVisit";
    public static final String ALLOW_LINKED_EVENTS = "AllowLinkedEvents";
    public static final String USE_GAMIFICATION = "UseGamification";
    public static final String USE_PREVIOUS_DISTRIBUTION_VALUES = "UsePreviousDistributionValues";
    /**
     * Both previous-distribution keys begin with UsePrevious but are spelled differently
     * (Distribution versus Distr), so a prefix search for UsePreviousDistribution finds only the
     * first of them.
     */
    public static final String USE_PREVIOUS_DISTR_VALUES_AS_TIP = "UsePreviousDistrValuesAsTip";
    public static final String ORDER_SALE_DISTRIBUTION_MULTISELECT = "DistributionMultiSelect";
    public static final String VIEWING_PHOTOS_BEFORE_SAVING = "ViewingPhotosBeforeSaving";
    /**
     * The value holds U+0412, a Cyrillic capital Ve that looks like a Latin B; a retyped literal
     * with a Latin B is a different string, so read this key only through the constant.
     */
    public static final String USE_SCAN_BLUETOOTH_LABELS = "UseScan\u0412TLabels";
    /**
     * Holds the same U+0412 character as the key above, so the same rule applies.
     */
    public static final String SCAN_BLUETOOTH_LABELS_PERIOD = "Scan\u0412TLabelsPeriod";
    public static final String IS_VISIT_TYPE_REQUIRED = "IsVisitTypeRequired";
    public static final String SHOW_IS_VISIT_TYPE_REQUIRED_ON_SCREEN = "ShowIsVisitTypeRequiredOnScreen";
    public static final String IS_PHOTO_TYPE_REQUIRED = "IsPhotoTypeRequired";
    public static final String IS_PRICE_TYPE_REQUIRED = "IsPriceTypeRequired";
    public static final String FORCE_IMAGE_UPLOAD = "ForceImageUpload";
    /**
     * Stored under the shorter text HideCustSelAtVisitStart, which shares only the word Hide with
     * the constant name.
     */
    public static final String HIDE_CUSTOMER_CHOICE = "HideCustSelAtVisitStart";
    public static final String ALLOW_OPERATION_TYPE_AUTOSAVE = "AllowOperationTypeAutosaveFromPreviousOrder";
    /**
     * Both the identifier and the value contain U+0421, a Cyrillic capital Es that looks like a
     * Latin C; a reference typed with a Latin C names a different identifier and fails to compile,
     * and a Latin-C key text will not match.
     */
    public static final String DISPLAY_PRODUCT_СUSTOM_FIELDS = "Display\u0421ustomProductFields";
    public static final String USE_ORDERED_VISIT = "UseOrderedVisit";
    public static final String SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION = "ShowFullNameActivityDistribution";
    public static final String LEGAL_ENTITY = "LegalEntity";
    public static final String USE_ORDER_LEGAL_ENTITY_FROM_PREVIOUS_ORDER = "UseForOrderLegalEntityFromPreviousOrder";
    public static final String USE_ORDER_OUTSIDE_VISIT = "UseOrdersOutsideVisit";

    public static final String TRACK_MOVEMENT = "TrackMovement";
    public static final String SAVE_VISIT_HISTORY = "SaveVisitHistory";
    public static final String NUMBER_OF_DAYS_INFO_VISITS_AND_ORDERS = "NumOfDaysInfoOnVisitAndOrders";

    public static final String USE_MULTIPLE_SELECTION_OF_PRODUCTS = "UseMultipleSelectionOfProducts";
    public static final String USE_RECOMMENDED_REQUEST = "UseRecommendedRequest";
    public static final String USE_RESIDUE_LIMIT = "UseResidueLimit";
    /**
     * The External and Internal keys share the suffix SystemImageRecognition, and
     * IMAGE_RECOGNITION_INTEGRATION_TYPE maps to the Internal one, so the constant name alone does
     * not show which stored key it reads.
     */
    public static final String USE_EXTERNAL_IMAGE_RECOGNITION = "ExternalSystemImageRecognition";
    public static final String IMAGE_RECOGNITION_INTEGRATION_TYPE = "InternalSystemImageRecognition";
    public static final String USE_STANDARD_CAMERA_APP = "UseStandardCameraApp";
    public static final String CAMERA_RESOLUTION = "CameraResolution";
    public static final String USE_IR_CAMERA = "UseIRCamera";
    /**
     * Stored as NumberOfRecognitionInVisit, while the vertical limit below uses
     * IrVerticalPhotoLimit, so the two limit keys share no common prefix.
     */
    public static final String IR_PHOTO_LIMIT = "NumberOfRecognitionInVisit";
    public static final String IR_VERTICAL_PHOTO_LIMIT = "IrVerticalPhotoLimit";
    public static final String NEED_IMAGE_STITCHING = "NeedImageStitching";
    /**
     * Overlap settings: one transparency key plus one key per edge, in top, right, bottom, left
     * order.
     */
    public static final String OVERLAP_TRANSPARENCY = "OverlapTransparency";
    public static final String OVERLAPPING_TOP = "OverlappingTop";
    public static final String OVERLAPPING_RIGHT = "OverlappingRight";
    public static final String OVERLAPPING_BOTTOM = "OverlappingBottom";
    public static final String OVERLAPPING_LEFT = "OverlappingLeft";
    public static final String READ_COORDINATE_FREQUENCY = "ReadCoordinateFrequency";
    public static final String SHOW_GRID = "ShowGrid";
    public static final String PHOTO_MAX_ANGLES_INCLINATION = "MaxAnglesOfPhoto";
    public static final String SHARPNESS_THRESHOLD = "SharpnessThreshold";
    public static final String PERSPECTIVE_ANGLES_THRESHOLD = "PerspectiveAnglesThreshold";
    public static final String OUTPUT_PHOTO_SIZE = "OutputPhotoSize";
    public static final String IMAGE_QUALITY = "ImageQuality";
    public static final String PHOTO_MODE = "PhotoMode";
    public static final String DISTRIBUTION_CAPTURE_MODE = "DistributionCaptureMode";
    public static final String SCAN_CODES_VODAFONE = "ScanCodesVodafone";
    public static final String ENFORCE_END_VISIT_COORDINATES = "SaveCoordinatesEndOfVisit";
    public static final String USE_BTN_SAVE_AS_DRAFT = "UseBtnSaveAsDraft";
    public static final String USE_GPS = "UseGPS";
    public static final String ON_VISIT_START_GPS_TIMEOUT = "OnVisitStartGPSTimeout";
    public static final String USE_GSM_FOR_CONTENT = "UseGSMForContent";
    /**
     * AllowSaveVisitAsDraft is a separate key from UseBtnSaveAsDraft despite the similar wording,
     * so the two can hold different values.
     */
    public static final String ENABLE_SAVING_VISIT_AS_DRAFT = "AllowSaveVisitAsDraft";
    public static final String VAN_STOCK_ACCOUNTING = "VANStockAccounting";
    public static final String REASON_OOS = "OutOfStockReason";
    public static final String USE_STEP_COUNT_ON_VISIT = "UseStepCountOnVisit";
    public static final String NUMBER_OF_DIGITS_AFTER_COMMA_IN_PRICES = "NumberOfDigitsAfterCommaInPrices";
    public static final String SEASONALITY = "Seasonality";
    public static final String DISPLAY_OUTLET_DEBTS_FOR_DC = "DisplayOutletDebtsForDC";
    public static final String SHOW_DEBTS_ONLY_BY_MERCH = "ShowDebtsOnlyByMerch";
    public static final String SORTING_ON_MERCHANDISING_PAGE = "SortingOnMerchandisingPage";
    public static final String SORTING_ON_FOCUSED_PRODUCTS = "SortingOnFocusedProducts";
    public static final String USE_TRAX_TEST_MODE = "UseTraxTestMode";
    public static final String PHOTO_ANALYSIS = "PhotoAnalysisOnMobileModule";
    public static final String DENY_VISIT_WITH_END_COORDINATES_EDITING = "DenyEditVisitIfHasCoordinatesEndOfVisit";
    public static final String DENY_ACCESS_TO_EDIT_SAVED_VISITS = "DenyAccessToEditSavedVisits";
    public static final String RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT = "RecommendedMaxOutletQtyForEvent";
    public static final String NEED_CONFIRMATION_REPAIR_REQUEST = "NeedConfirmationRepairRequests";
    public static final String CONFIRMATION_OF_VISIT_COMPLETING = "ConfirmationOfVisitCompleting";

    /**
     * The B_ prefix appears only in the Java names; the stored texts (NetworkProductCode,
     * DisplayOneProductListedInArticlesList) follow their own wording.
     */
    public static final String B_SHOW_PRODUCT_CODE_PLU = "NetworkProductCode";
    public static final String B_SHOW_ONE_PRODUCT_FROM_PRODUCTS_LIST_INCLUDED_IN_BASEPRODUCT_LIST = "DisplayOneProductListedInArticlesList";
    public static final String TRUE_TIME_SERVICE = "TrueTimeService";
    public static final String TIME_ATTEMPT = "TimeAttempt";
    public static final String SHOW_ADDITIONAL_OUTLET_CLASSIFICATION = "ShowAddClsfOL";
    public static final String PAYMENT_CLASSIFICATION_REQUIRED_PAR = "PaymentClassificationRequiredPar";
    /**
     * Stored as AcceptPayment; the without-invoice wording exists only in the constant name.
     */
    public static final String ALLOW_PAYMENT_WITHOUT_INVOICE = "AcceptPayment";

    public static final String SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY = "ShowPhotosOnMerchandisingDisplay";
    public static final String ALLOW_EDIT_ORDER_PRICE = "AllowEditOrderPrice";
    public static final String ALLOW_VAN_QUICK_RETURN_ORDER = "AllowVanQuickReturnOrder";
    public static final String ALLOW_REQUESTS_TO_FINISH_ORDERS = "AllowRequestsToCompleteOrders";
    public static final String SHOW_ESTIMATE_ORDER_CALC = "ShowEstimateOrderCalc";
    public static final String SHOW_EXPECTED_PAYMENT_DATE = "ShowExpectedPaymentDate";
    public static final String SHOW_PRICE_COUNT = "ShowPriceCount";
    /**
     * The stored key reads AccountTradingEquipmentRelocations, unlike AccountingForRepairs on the
     * next line, so the two keys do not share a prefix.
     */
    public static final String ACCOUNTING_FOR_RELOCATION = "AccountTradingEquipmentRelocations";
    public static final String ACCOUNTING_FOR_REPAIRS = "AccountingForRepairs";
    public static final String TAKE_INTO_ACCOUNT_THE_MANDATORY_PP = "TakeIntoAccountTheMandatoryPP";

    public static final String DISTRIBUTION_ABSENCE_PRESENT = "DistributionAbsencePresent";
    public static final String PIN_CODE = "PinCode";

    public static final String ENABLE_ESTIMATE_ORDER = "EnableEstimateOrder";
    public static final String COPY_DISTRIB = "CopyDistrib";
    public static final String COPY_DOC = "CopyDoc";
    /**
     * The login and password keys use the generic texts UserLogin and UserPasswd with no maps
     * prefix, unlike the access key UseMapsModule.
     */
    public static final String MAPS_MODULE_ACCESS = "UseMapsModule";
    public static final String MAPS_MODULE_USER_LOGIN = "UserLogin";
    public static final String MAPS_MODULE_USER_PASSWORD = "UserPasswd";
    public static final String PHOTO_TYPE_MULTIPLE_TYPING_MODE = "MultiplePhotoTypification";
    public static final String PHOTO_FOR_OUTLET = "PhotoForOutlet";
    public static final String ALLOW_PHOTO_CROPPING = "AllowPhotoCropping";
    public static final String DISABLE_SENDING_AND_PRINTING_REPORTS = "DisableSendingAndPrintingReports";
    public static final String DISPLAY_COMMUNICATION_INDICATORS = "DisplayCommunicationIndicators";
    public static final String GET_COORDINATES_ONLY_IF_ABSENT = "GetCoordinatesOnlyIfTheyAreAbsent";
    /**
     * A separate key from EditingCustomFields in the outlet group, even though both names refer to
     * custom fields.
     */
    public static final String PERMISSION_TO_EDIT_TT_CUSTOM_FIELDS = "PermissionToEditTTCustomFields";
    public static final String USER_HASH = "UserHash";
}
