package com.solroren.swe.sync.ie;
import com.solroren.swe.sync.utils.Version;

/**
 * Fixed version numbers, table names and per-language label arrays, all held in static fields.
 */
public class ClientGenerated {

    private static String[] localeStrings;

    /**
     * An int or String constant assigned a literal is copied into each class that reads it when
     * that class is compiled. After changing mClientDbVersion, mRequiredDbVersion or
     * mSchemaVersion, recompile every reader.
     */
    public static final int mClientDbVersion = 101;
    public static final int mRequiredDbVersion = 1008459498;
    /**
     * The part after the dot matches the last part of mAppVersion; keep them aligned.
     */
    public static final String mSchemaVersion = "1151c.11884";
    public static final Version mAppVersion = new Version(2, 73, 30, 11884);
    public static final Version mBuilderVersion = new Version(1, 36);
    /**
     * Names are in case-insensitive alphabetical order, so tblEvents comes before
     * tblEventSessionGPS. The trailing comma is legal in a Java array initializer.
     */
    public static final String[] tablesToExport = new String[] {
        "tblBuildingByOrganization",
        "tblBuildingPhotos",
        "tblBuildings",
        "tblConcreteBuildingStages",
        "tblConcreteBuildingStagesPhotos",
        "tblContent",
        "tblCutPriceInfo",
        "tblDailyPlanForMerchandiser",
        "tblDecisionMakers",
        "tblDeliveryReports",
        "tblEventExecutionSessionH",
        "tblEventRecurrences",
        "tblEvents",
        "tblEventSessionGPS",
        "tblImgRecognitionLogs",
        "tblImgRecognitionSessions",
        "tblInformationViewedHistory",
        "tblMerchCoordinates",
        "tblMobileDbManagerEvents",
        "tblMobileModuleOrderFinishing",
        "tblMobileModuleUser",
        "tblMobileModuleUserTimeTrack",
        "tblMobileSyncImportInfo",
        "tblMSPhotosS",
        "tblOrganizationDepartments",
        "tblOrganizationEmployees",
        "tblOrganizationEmployeesPhotos",
        "tblOrganizations",
        "tblOutletCardGPS",
        "tblOutletCardH",
        "tblOutletCardScanCode",
        "tblOutletCoordinates",
        "tblOutletCreateRequest",
        "tblOutletDeleteRequest",
        "tblOutletEditRequest",
        "tblOutletImagesS",
        "tblOutletOrderHTmpl",
        "tblOutletOrderPrintH",
        "tblOutletOrdersDeleted",
        "tblOutletOrderTAXNumber",
        "tblOutletPOS",
        "tblOutletRequestActivityTypeDeliveryTypeLinks",
        "tblOutletRoutes",
        "tblOutletRoutesSvm",
        "tblOutlets",
        "tblOutletTaskCompletion",
        "tblOutletTaskTemplates",
        "tblPayments",
        "tblPaymentsDeleted",
        "tblPOS",
        "tblPOSInventoryItems",
        "tblPOSRepairs",
        "tblPOSRequestForDeinstall",
        "tblPOSRequestForInstall",
        "tblPOSRequestForMovement",
        "tblProductStocks",
        "tblProjects",
        "tblPROutletContracts",
        "tblQuestionnaireResponse",
        "tblTasks",
        "tblTasksByDestination",
        "tblTasksCompletion",
        "tblTraxSessions",
        "tblVisits",
        "tblWarehouseOrderRequestH",
    };

    /**
     * All five label arrays hold 15 entries, and each position is the same label in every
     * language. Add, remove or reorder entries in all arrays together at the same index. Positions
     * 4 and 10 both read "All" but are separate slots, so do not merge them.
     */
    private static final String[] localeStrings_ru = new String[] {
        "Все каналы ТТ",
        "Все группы ТТ",
        "Все ТТ",
        "Все сегменты ТТ",
        "Все",
        "Все типы ТТ",
        "Все бренды",
        "Все оборудование",
        "Вся продукция",
        "Все типы продукции",
        "Все",
        "Все склады",
        "Все типы",
        "Другие ТТ",
        "ТТ доступна",
    };

    private static final String[] localeStrings_uk = new String[] {
        "Всі канали ТТ",
        "Всі групи ТТ",
        "Всі ТТ",
        "Всі сегменти ТТ",
        "Всі",
        "Всі типи ТТ",
        "Всі бренди",
        "Все обладнання",
        "Вся продукція",
        "Всі типи продукції",
        "Всі",
        "Всі склади",
        "Всі типи",
        "Інші ТТ",
        "ТТ доступна",
    };

    private static final String[] localeStrings_en = new String[] {
        "All outlet channels",
        "All outlet groups",
        "All Outlets",
        "All outlet segments",
        "All",
        "All outlet types",
        "All brands",
        "All equipments",
        "All products",
        "All product types",
        "All",
        "All warehouses",
        "All types",
        "Other Outlets",
        "Outlet is accessible",
    };

    private static final String[] localeStrings_ka = new String[] {
        "ყველა საშუალების არხები",
        "ყველა წერტილების ჯგუფები",
        "ყველა კონტრაგენტი",
        "ყველა საშუალების სეგმენტების",
        "ყველა",
        "ყველა საშუალების ტიპის",
        "ყველა ბრენდები",
        "ყველა აღჭურვილობა",
        "ყველა ნომენკლატურა",
        "ყველა ტიპის ნომენკლატურა",
        "ყველა",
        "ყველა საწყობი",
        "ყველა ტიპი",
        "მარშრუტის გარეშე ობიექტები",
        "კონტრაგენტი ხელმისაწვდომია",
    };

    private static final String[] localeStrings_fr = new String[] {
        "Tous les canaux de PDV",
        "Tous les groupes de PDV",
        "Toutes les pharmacies",
        "Tous les segments de PDV",
        "Toute",
        "Tous les types de PDV",
        "All brands",
        "Tous les équipements",
        "Tous les produits",
        "Tous les types de produits",
        "Toute",
        "Tous les entrepôts",
        "Tous les types",
        "Autres pharmacies",
        "PDV est accessible",
    };
}
