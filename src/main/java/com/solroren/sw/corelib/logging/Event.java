/*
 * Gives each constant of a fixed event list one string name, passed to the constructor from the
 * constant's declaration, stored in a field and returned by getEventName. The constructor runs
 * once per constant, in declaration order, when the enum is first initialized. No other state or
 * methods are defined, so the strings cannot change through anything shown here. Many strings are
 * dot-separated paths in which a child entry extends a parent's string by one or more segments,
 * such as visit.formOutletInfo and visit.formOutletInfo.debts.detail. Many others are single flat
 * words, and a string's prefix does not always match the constant's name.
 */
package com.solroren.sw.corelib.logging;

/**
 * Each constant's Java name, returned by name() and by the inherited toString(), differs from the
 * string returned by getEventName. Login.name() is "Login", while Login.getEventName() is
 * "login.loginForm". Code that needs the dotted string must call the getter.
 */
public enum Event {
    /**
     * The login entries share the login prefix; Login itself maps to login.loginForm rather than
     * to the bare prefix, so no entry here returns just "login".
     */
    Login("login.loginForm"),
    LoginSavePassword("login.savePassword"),
    LoginDeleteDB("login.deleteDB"),
    LoginChangePassword("login.changePassword"),
    LoginSuccess("login.success"),
    LoginError("login.error"),
    Mainboard("mainboard.mainForm"),
    /**
     * These two mainboard entries return flat strings, formReports and report, without the
     * mainboard prefix that Mainboard and MainboardSync use.
     */
    MainboardFormReports("formReports"),
    MainboardReport("report"),
    MainboardMapsModule("mapsModule"),
    MainboardRouteList("visit.routeList"),
    MainboardRoute("visit.route"),
    /**
     * The outlet-list filter strings start with outletsList, not with the visit.outletsList string
     * of MainboardOutletList, so the filters are not string children of that entry.
     */
    MainboardOutletList("visit.outletsList"),
    MainboardOutletListFormFilters("outletsList.formFilters"),
    MainboardOutletListFavoriteFilters("outletsList.favorites.filters"),
    MainboardOutletListCustomFilters("outletsList.custom.filters"),
    MainboardOutletListStatusFilters("outletsList.status.filters"),
    MainboardOutlet("visit.outlet"),
    MainboardSync("mainboard.sync"),
    VisitFormParams("visit.formParameters"),
    VisitFormPhotos("visit.formPhotos"),
    VisitFormActivities("visit.formActivities"),
    OrderDocParams("order.formDocParameters"),
    TaxNumbersNotification("taxNumbersNotification"),
    /**
     * The constant prefix OrderFormOLInfo does not appear in the strings: this entry and the eight
     * after it all return strings under visit.formOutletInfo. To trace where a string comes from,
     * search by the string, not the constant name.
     */
    OrderFormOLInfo("visit.formOutletInfo"),
    OrderFormOLInfoInfo("visit.formOutletInfo.info"),
    OrderFormOLInfoDocuments("visit.formOutletInfo.documents"),
    OrderFormOLInfoQuestionnaire("visit.formOutletInfo.questionnaire"),
    OrderFormOLInfoDebts("visit.formOutletInfo.debts"),
    OrderFormOLInfoDebtsDetails("visit.formOutletInfo.debts.detail"),
    OrderFormOLInfoInvoices("visit.formOutletInfo.invoices"),
    OrderFormOLInfoPayments("visit.formOutletInfo.payments"),
    OrderFormOLInfoVisitComments("visit.formOutletInfo.visitComments"),
    /**
     * These two also extend visit.formOutletInfo: payment here is singular, while
     * OrderFormOLInfoPayments returns the plural payments, so the two strings differ by one
     * letter.
     */
    OLInfoPayment("visit.formOutletInfo.payment"),
    OLInfoPaymentPartialPayment("visit.formOutletInfo.payment.partialPayment"),
    PrintForm("printForm"),
    EditCreateOutlet("editCreateOutlet"),
    EditCreateOutletGeneral("editCreateOutlet.general"),
    EditCreateOutletContact("editCreateOutlet.contact"),
    EditCreateOutletRoutes("editCreateOutlet.routes"),
    EditCreateOutletCustomFields("editCreateOutlet.customFields"),
    EditCreateOutletRequisites("editCreateOutlet.requisites"),
    EditCreateOutletCharacteristics("editCreateOutlet.characteristics"),
    /**
     * Ordering entries use the assortment prefix. Filter entries add a filters segment after their
     * subject; OrderProductFilter returns assortment.product.filters, which extends OrderProduct's
     * assortment.product by one segment.
     */
    OrderProduct("assortment.product"),
    OrderDistributionCalc("assortment.distribution.calculator"),
    OrderCalc("assortment.ordered.calculator"),
    OrderDistributionQty("assortment.distributionQty"),
    OrderDistributionCheckbox("assortment.distribution.checkbox"),
    OrderProdQty("assortment.productQty"),
    OrderFormFilters("assortment.formFilters"),
    OrderProductFilter("assortment.product.filters"),
    OrderSubCategoryFilter("assortment.subcategory.filters"),
    OrderUnitFilter("assortment.unit.filters"),
    OrderUPLFilters("assortment.UPL.filters"),
    OrderNonZeroStockFilter("assortment.nonZeroStock.filters"),
    OrderOrderedProductsFilter("assortment.orderedProducts.filters"),
    OrderFocusProductsFilters("assortment.focusProduct.filters"),
    OrderDiscountOverusedFilter("assortment.discountOverused.filters"),
    OrderUnmarkedDistributionFilter("assortment.unmarkedDistribution.filters"),
    OrderCustomFilterFilter("assortment.customFilter.filters"),
    OrderRulesFilter("assortment.rules.filters"),
    OrderNegativeStockFilter("assortment.negativeStock.filters"),
    OrderFavoritesFilter("assortment.favorites.filters"),
    /**
     * Distribution strings can be prefixes of one another: DistributionDist returns
     * distribution.distribution, and both DistributionDistCalc and DistributionDistCheckbox add
     * one more segment to that exact string.
     */
    Distribution("distribution.formDistribution"),
    DistributionDistCalc("distribution.distribution.calculator"),
    DistributionFacingCalc("distribution.facing.calculator"),
    DistributionPriceCalc("distribution.price.calculator"),
    DistributionDist("distribution.distribution"),
    DistributionFacing("distribution.facing"),
    DistributionProdQty("distribution.productQty"),
    DistributionDistCheckbox("distribution.distribution.checkbox"),
    DistributionFacingCheckbox("distribution.facing.checkbox"),
    DistrProductFilter("distribution.product.filters"),
    DistrSubCategoryFilter("distribution.subcategory.filters"),
    DistrBaseUnitsFilter("distribution.baseUnits.filters"),
    DistrUPLFilter("distribution.UPL.filters"),
    DistrCustomFilter("distribution.custom.filters"),
    DistrFavoritesFilter("distribution.favorites.filters"),
    DistrLastSoldFilter("distribution.lastSold.filters"),
    DistributionDetails("distribution.details"),
    /**
     * SyncFormSync returns sync.syncForm, which starts with the same sync prefix used by the Sync
     * group further down, despite sitting among the visit entries.
     */
    SyncFormSync("sync.syncForm"),
    Visit("visit"),
    QuickOrder("quickOrder"),
    Comment("visit.comment"),
    /**
     * This constant name starts in lower case. Enum valueOf matches names exactly and throws
     * IllegalArgumentException otherwise, so valueOf("VisitTimeSec") fails.
     */
    visitTimeSec("visit.time.sec"),
    Content("formContent"),
    ContentPage("content.page"),
    Inventorization("inventorization.formInventorization"),
    InventorizationScan("inventorization.scan"),
    InventorizationEdit("inventorization.edit"),
    QrScannedCodes("formQrScannedCodes"),
    BluetoothLEScanCodes("formBluetoothScanCodes"),
    NFCScannedCodes("formNfcScanedCodes"),
    /**
     * NFCScannedCodes above returns a string whose spelling differs from its constant name, so
     * neither can be rebuilt from the other.
     */
    LocalPos("localPos.formLocalPos"),
    Merchendising("merchendising"),
    MerchendisingSpinner("merchendisingSpinner"),
    MerchendisingPager("merchendisingPager"),
    MerchendisingPage("merchendisingPage"),
    FacingPlacePhoto("facingPlacePhotos"),
    PosList("pos.formPosList"),
    PosListEquipment("pos.formPosList.posEquipment"),
    PosListMaterials("pos.formPosList.posMaterials"),
    PosDetails("pos.formPosDetails"),
    PosRequestMove("pos.moveRequest"),
    PosRequestMoveOutletList("pos.moveRequest.outletList"),
    PosRequestUninstall("pos.uninstallRequest"),
    PosRequestInstall("pos.installRequest"),
    PosRelocationList("pos.relocationList"),
    PosRepairList("pos.repairList"),
    PosRequestRepair("pos.repairRequest"),
    PriceCut("priceCut"),
    Pricing("pricing"),
    /**
     * PricingBonusOrdering and PreOrder return assortment strings, not pricing strings, even
     * though they follow the Pricing entry.
     */
    PricingBonusOrdering("assortment.bonusProductionOrdering"),
    PreOrder("assortment.preOrder"),
    ProductFilterFragment("assortment.productFilterPage"),
    ProductFilterLevelSettings("assortment.productFilter.levelSettingsFragment"),
    OrderProductDetails("assortment.product.details"),
    OrderTotal("assortment.orderTotal"),
    OrderTotalSignature("assortment.orderTotal.orderSignature"),
    OrderTotalJournalTemplates("assortment.orderTotal.journalTemplates"),
    PreOrderTotal("assortment.preOrderTotal"),
    OrderingPager("assortment.pager"),
    /**
     * Questionnaire returns the flat questionnaireList; the later QuestionnaireList constant
     * returns eventExecute.questionnaireList, so the similar names map to different strings.
     */
    Questionnaire("questionnaireList"),
    QuestionnairePager("questionnairePager"),
    QuestionnairePagerPageSelected("questionnairePager.page"),
    TasksForOutlet("tasksForOutlet"),
    OutletTaskCreate("outletCreateTask"),
    OutletTaskEdit("outletEditTask"),
    OutletTaskView("outletViewTask"),
    OutletTaskRecovery("outletRecoveryTask"),
    /**
     * The task editor strings nest up to four segments deep.
     * TaskCreateEditViewPageRequisiteObjectsGroupsObjectsSelection extends the
     * pageRequisite.objectsGroups string by one more segment.
     */
    TaskCreateEditViewPageRequisite("taskCreateEditView.pageRequisite"),
    TaskCreateEditViewPageRequisiteObjectsGroups("taskCreateEditView.pageRequisite.objectsGroups"),
    TaskCreateEditViewPageRequisiteObjectsGroupsObjectsSelection("taskCreateEditView.pageRequisite.objectsGroups.objectsSelection"),
    TaskCreateEditViewPageSubjectsTypes("taskCreateEditView.pageSubjectsTypes"),
    TaskCreateEditViewPageSubjectsTypesGeography("taskCreateEditView.pageSubjectsTypes.geography"),
    TaskCreateEditViewPageSubjectsTypesOrgStructure("taskCreateEditView.pageSubjectsTypes.orgStructure"),
    TaskCreateEditViewPageSubjectsTypesSubjects("taskCreateEditView.pageSubjectsTypes.subjects"),
    TaskCreateEditViewPageUserTypes("taskCreateEditView.pageUserTypes"),
    TaskCreateEditViewPageActivityTypes("taskCreateEditView.pageActivityTypes"),
    DebtsMLList("debtsMLList"),
    Presentation("presentation"),
    AltClassification("altClassification"),
    AltClassificationDetails("altClassificationDetails"),
    DailyReport("dailyReport"),
    PromoActivityList("promoActivityList"),
    /**
     * ContentTask returns sync.content, so it falls under the sync prefix rather than the content
     * prefix of ContentPage and ContentManager.
     */
    ContentTask("sync.content"),
    ContentManager("content.manager"),
    /**
     * Sync returns the bare prefix. The nine constants after it each add one segment, so SyncSync
     * returns sync.sync, one segment past Sync's own sync.
     */
    Sync("sync"),
    SyncScheduler("sync.scheduler"),
    SyncTask("sync.task"),
    SyncManager("sync.manager"),
    SyncExport("sync.export"),
    SyncImport("sync.import"),
    SyncSync("sync.sync"),
    SyncTelemetry("sync.telemetry"),
    SyncUpdateLoader("sync.updateLoader"),
    SyncUpdateChecker("sync.updateChecker"),
    /**
     * Database-manager strings are all lower case, dbmanager plus an action segment, while the
     * constant names use mixed case.
     */
    DbManager("dbmanager"),
    DbManagerAdd("dbmanager.add"),
    DbManagerDelete("dbmanager.delete"),
    DbManagerCompact("dbmanager.compact"),
    DbManagerCopy("dbmanager.copy"),
    DbManagerShare("dbmanager.share"),
    DbManagerRefresh("dbmanager.refresh"),
    DbManagerUpload("dbmanager.upload"),
    DbManagerLoad("dbmanager.load"),
    /**
     * SettingsBoard returns settingsBoard, a separate flat word; the settings sections below
     * extend SettingsSwitchActivity's settings instead.
     */
    SettingsBoard("settingsBoard"),
    SettingsSwitchActivity("settings"),
    SettingsOutlets("settings.outlets"),
    SettingsVisits("settings.visits"),
    SettingsDocuments("settings.documents"),
    SettingsProduction("settings.production"),
    SettingsSynchronization("settings.synchronization"),
    SettingsGPS("settings.gps"),
    SettingsCamera("settings.camera"),
    SettingsPrint("settings.print"),
    SettingsCashReg("settings.cashreg"),
    SettingsGoogleAnalitics("settings.googleAnalitics"),
    SettingsOutletRequisites("settings.outletRequisites"),
    SettingsScanning("settings.scanning"),
    /**
     * Directories returns formDirectories, but its children use the directories prefix, so none of
     * them extends the parent's string.
     */
    Directories("formDirectories"),
    PriceList("directories.formPriceList"),
    Upl("directories.formUPL"),
    DirectoriesRouteList("directories.formRouteList"),
    DirectoriesOutlets("directories.formOutlets"),
    /**
     * DailyPlansTypesUPL ends in topProducts, not UPL, while Upl above returns
     * directories.formUPL.
     */
    DailyPlansTypes("directories.formDailyPlans"),
    DailyPlansTypesOutlets("directories.formDailyPlans.outlets"),
    DailyPlansTypesUPL("directories.formDailyPlans.topProducts"),
    SalesPlansList("directories.formSalesPlans"),
    Warehouse("directories.formWarehouse"),
    DebtsList("directories.formDebtsList"),
    /**
     * The list filters end in a filters segment, while the filter form itself ends in formFilters;
     * TodaysRouteFormFilters and TodaysRouteCustomFilters are both one segment past todaysRoute.
     */
    TodaysRoute("todaysRoute"),
    TodaysRouteFormFilters("todaysRoute.formFilters"),
    TodaysRouteClassificationFilters("todaysRoute.classification.filters"),
    TodaysRouteTerritoriesFilters("todaysRoute.territories.filters"),
    TodaysRouteCustomFilters("todaysRoute.custom.filters"),
    TodaysRouteFavoriteFilters("todaysRoute.favorites.filters"),
    TodaysRouteNetworksFilters("todaysRoute.networks.filters"),
    TodaysRouteSegmentsFilters("todaysRoute.segments.filters"),
    /**
     * Territory returns formTerritory, but its filter strings use the territory prefix.
     * SupervisorTerritory returns a separate flat word.
     */
    Territory("formTerritory"),
    SupervisorTerritory("supervisorTerritory"),
    TerritoryFormFilters("territory.formFilters"),
    TerritoryGeographyFilters("territory.geography.filters"),
    TerritoryClassificationFilters("territory.classification.filters"),
    TerritoryTerritoriesFilters("territory.territories.filters"),
    TerritoryCustomFilters("territory.custom.filters"),
    TerritoryFavoriteFilters("territory.favorites.filters"),
    TerritorySubordinatesTerritoriesFilters("territory.subordinatesTerritories.filters"),
    TerritorySubordinatesRoutesFilters("territory.subordinatesRoutes.filters"),
    TerritoryNetworkTypesFilters("territory.networkTypes.filters"),
    TerritoryNetworksFilters("territory.networks.filters"),
    TerritorySegmentsFilters("territory.segments.filters"),
    TerritoryFormatsFilters("territory.formats.filters"),
    TerritoryStatusFilters("territory.status.filters"),
    TerritoryExternalFormatsFilters("territory.externalFormats.filters"),
    TerritoryMapFilters("territory.map.filters"),
    TerritoryCustomFieldFilters("territory.customField.filters"),
    /**
     * The request entries return flat single-word strings with no shared prefix, even where the
     * constant names share EditOutlet.
     */
    RequestsListEditOutlet("registerOfRequests"),
    SynchRequestsListEditOutlet("synchRegisterOfRequests"),
    UnsynchRequestsListEditOutlet("unsynchRegisterOfRequests"),
    RequestCreateOutlet("requestCreateOutlet"),
    RequestEditOutlet("requestEditOutlet"),
    RequestDeleteOutlet("requestDeleteOutlet"),
    RequestQuestioraireList("requestQuestionnaireList"),
    CustomFields("customFields"),
    TaskDictionary("taskDictionary"),
    TaskDictionaryTasks("taskDictionary.tasks"),
    TaskDictionaryOutlets("taskDictionary.outlets"),
    TaskDictionaryDetails("task.details"),
    TaskDictionaryDetailsBoundUserTypes("task.details.boundUserTypes"),
    TaskJournal("taskJournal"),
    QuestionnairesForMerch("questionnairesForMerchList"),
    InformationCatalogs("informationCatalogs"),
    Information("information"),
    InformationDetail("information.detail"),
    UploadOrders("uploadOrders"),
    CashRegister("cashRegister"),
    VanSelling("vanSelling"),
    VanSellingRequests("vanSelling.requests"),
    VanSellingDocuments("vanSelling.documents"),
    VanSellingRemainder("vanSelling.remainder"),
    VanSellingCreateRequest("vanSelling.requests.createForm"),
    VanSellingDocumentsDetail("vanSelling.documents.detail"),
    GoogleMap("formGoogleMap"),
    CameraScreen("camera"),
    WebMapsModule("webMapsModule"),
    Calendar("calendar"),
    WebReports("webReports"),
    RequestRepairsList("requestRepairsList"),
    RequestRepairDetails("requestRepairDetails"),
    RequestRepairDetailsDocument("requestRepairDetails.document"),
    RequestRepairDetailsEquipment("requestRepairDetails.equipment"),
    RequestRepairDetailsPlacing("requestRepairDetails.placing"),
    /**
     * EditEvent returns createEditEvent. The item lists below switch to an eventItems prefix, and
     * Attendees extends eventItems.attendeesList by one segment rather than extending an EditEvent
     * string.
     */
    EditEvent("createEditEvent"),
    EventByOrgStructure("createEditEvent.selectEmployees"),
    EditEventItems("createEditEvent.eventItems"),
    EditEventItemsAddOutlets("createEditEvent.eventItems.addOutlets"),
    EditEventItemsAddAttendees("createEditEvent.eventItems.addAttendees"),
    EditEventItemsOutletsList("eventItems.outletsList"),
    EditEventItemsAttendeesList("eventItems.attendeesList"),
    Attendees("eventItems.attendeesList.viewAttendee"),
    OutletsForVisit("outletsForVisit"),
    EditEventItemsWarehouses("eventItems.warehouses"),
    EditEventAuditTA("editEventAuditTA"),
    EditEventAuditTerritory("editEventAuditTerritory"),
    EditEventAuditAnother("editEventAuditAnother"),
    EventInfo("eventInfo"),
    EventInfoCopy("eventInfo.copy"),
    EventInfoEdit("eventInfo.edit"),
    EventInfoDelete("eventInfo.delete"),
    EventInfoExecution("eventInfo.execution"),
    /**
     * Constants with short names such as Investment, DistributionSupervisor and QuestionnaireList
     * return strings under eventExecute, so their names do not show this prefix.
     */
    EventExecute("eventExecute"),
    Investment("eventExecute.investment"),
    DistributionSupervisor("eventExecute.distribution"),
    EventTasksList("eventExecute.eventTasksList"),
    PresentationSupervisor("eventExecute.presentation"),
    PresentationContent("eventExecute.presentation.content"),
    QuestionnaireList("eventExecute.questionnaireList"),
    InventorizationWarehouse("eventExecute.warehouseInventorization"),
    /**
     * This string is three segments deep: the warehouse inventorization prefix plus
     * formBluetoothScanCodes, the same last segment that BluetoothLEScanCodes returns on its own.
     */
    InventoriWarehouseBluetoothLEScanCodes("eventExecute.warehouseInventorization.formBluetoothScanCodes"),
    InventorizationWarehouseDetails("eventExecute.warehouseInventorization.details"),
    InventorizationWarehouseDetailsDelete("eventExecute.warehouseInventorization.details.deleteEquipment"),
    InventorizationWarehouseEdit("eventExecute.warehouseInventorization.create"),
    OutletInventorization("eventExecute.outletInventorization"),
    PosListSupervisor("eventExecute.posList"),
    WarehousePosRepairs("eventExecute.warehousePosRepairs"),
    EventVisitPhoto("eventExecute.photo"),
    SupervisorVisit("supervisorVisit"),
    SupervisorMerchAudit("supervisorMerchAudit"),
    SupervisorTerritoryAudit("supervisorTerritoryAudit"),
    SupervisorAnotherEvents("supervisorAnotherEvents"),
    SupervisorVisitFormParams("supervisorVisit.formParameters"),

    GPS("gps"),
    Crash("issue.crash"),
    FiltersReset("filters.filterReset"),
    TimeInfo("time.info"),
    /**
     * Strings here keep upper-case first segments exactly as written; the getter returns them
     * unchanged, so IntelligenceRetailAuth yields IntelligenceRetailCamera.auth.
     */
    IntelligenceRetailAuth("IntelligenceRetailCamera.auth"),
    IntelligenceRetailStart("IntelligenceRetailCamera.start"),
    IntelligenceRetailBroadcast("IntelligenceRetailCamera.broadcast"),
    ImgSessionUpdateProcessState("ImgSession.updateProcessState"),
    /**
     * These two constants return strings under FastSync, not under an ImageRecognition prefix.
     */
    ImageRecognitionSessionsServiceSendData("FastSync.sendData"),
    ImageRecognitionSessionsServiceGetResponse("FastSync.getResponses"),
    ImageRecognitionApiCall("ImageRecognitionApiCall.processPackage"),
    ImageRecognitionPushReceived("ImageRecognition.pushReceived"),
    EditPhotoTypesAndComment("content.editPhotoTypesAndComment"),

    IntelligenceRetailAppMethodVisit("IntelligenceRetailApp.MethodVisit"),
    IntelligenceRetailAppMethodSummaryReport("IntelligenceRetailApp.MethodSummaryReport"),
    IntelligenceRetailAppBroadcastReceived("IntelligenceRetailApp.BroadcastReceived"),

    /**
     * Some strings here equal their constant names; IrAppCheckQuality returns IrApp.CheckQuality,
     * which differs from CheckQuality's string only by its prefix.
     */
    CheckQuality("CheckQuality"),
    ProcessImageQualityResult("ProcessImageQualityResult"),
    ProcessRecognitionResult("ProcessRecognitionResult"),
    SendSessionsForDeduplication("SendSessionsForDeduplication"),
    ProcessDeduplicationResult("ProcessDeduplicationResult"),
    IrAppLoadModels("IrApp.LoadModels"),
    IrAppCheckQuality("IrApp.CheckQuality"),
    IrAppRecognition("IrApp.Recognition"),
    IrAppDeduplication("IrApp.Deduplication"),
    IrAppLogAnother("IrApp.LogAnother"),
    PromoEasyPricing("Promo.EasyPricing"),
    /**
     * The semicolon closes the constant list. Adding a constant here keeps every existing
     * ordinal(), while inserting one earlier shifts ordinal() and compareTo() for all later
     * constants and changes their order in values() and EnumSet.
     */
    PromoOrdering("Promo.Ordering");

    /**
     * The field holds the string from the constant's declaration. Only the constructor assigns it
     * in the code shown, and since each constant is a single shared instance, every caller reads
     * the same value.
     */
    private String mEventName;

    /**
     * Enum constructors are implicitly private and run once per constant during class
     * initialization. The argument is stored as given with no check, so a constant declared with
     * null would return null from the getter.
     */
    Event(String eventName) {
        mEventName = eventName;
    }

    /**
     * The getter returns the stored string as is, such as "visit.formOutletInfo" for
     * OrderFormOLInfo. There is no reverse lookup, so finding a constant from its string means
     * scanning values() and comparing each getEventName().
     */
    public String getEventName() {
        return mEventName;
    }
}
