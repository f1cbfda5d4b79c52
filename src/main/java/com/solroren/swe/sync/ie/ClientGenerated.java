package com.solroren.swe.sync.ie;

import android.content.Context;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.swe.sync.utils.ProgressTreeBase;
import com.solroren.swe.sync.utils.Version;

import java.util.HashSet;
import java.util.Set;

/**
 * Fixed version numbers, table names and per-language label arrays, all held in static fields.
 */
public class ClientGenerated {

    /**
     * Stays null until initLocaleStrings assigns it, so any getter called before then throws
     * NullPointerException.
     */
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

    /**
     * Each getter below reads a fixed index, so every locale array must keep this order and
     * length: 15 entries, indices 0 to 14. Indices 4 and 10 both hold "All" but are read by
     * different getters.
     */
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

/**
 * Client-side preparation that runs a fixed sequence of SQL statements against the local database
 * and reports progress as it goes.
 */
    /**
     * Statements run strictly in order with no early exit. Several later statements read rows that
     * earlier ones mark or leave in place, so reordering changes the result. root receives one
     * progress step per block and 100 at the end.
     */
    private static void mobilePrepare(ISQLiteDatabase db, ProgressTreeBase root) {
        // progress share of each step
        double step = 0.8771929824561403;
        // Recomputes stock for every warehouse with stock accounting that has an edited order
        // (h.edit=1). The first branch contributes each existing stock row once, because distinct
        // stops the join to several order lines from repeating it. The second branch adds one row
        // per order line: minus (qty+isReturnable) when d.edit=0, plus it otherwise. Example:
        // stock 10 and a line with d.edit=0, qty 3, isReturnable 1 gives sum(10, -4) = 6.
        // Required, Inistock and StartingStock are null in the second branch, so max() returns the
        // existing row's values. A product with no stock row gets the bare sum and nulls in those
        // columns. This must run before the edited order rows are deleted below, since it reads
        // them.
        String sql = "replace into tblProductStocks(W_Id, Product_Id, Stock, Required, " +
                "Inistock, StartingStock, SyncStatus)" +
                " select w_id, product_id, sum(stock), max(Required), max(Inistock), " +
                "max(StartingStock), 1" +
                " from (" +
                    "select distinct s.w_id, s.product_id, s.stock, s.Required, s.Inistock, s.StartingStock" +
                    " from tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, tblProductStocks s" +
                    " where h.edit=1 and h.w_id=w.w_id and w.stockAccounting!=0 and h.orderNo=d.orderNo and h.w_id=s.w_id and d.product_id=s.product_id" +
                    " union all" +
                    " select h.w_id, d.product_id," +
                        " case when d.edit=0 then -(d.product_qty+d.isReturnable) else (d.product_qty+d.isReturnable) end," +
                        " null, null, null" +
                    " from tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d" +
                    " where h.edit=1 and h.w_id=w.w_id and w.stockAccounting!=0 and h.orderNo=d.orderNo" +
                " ) x group by w_id, product_id";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblWarehouseOrderRequestD_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblWarehouseOrderRequestH_E";
        db.execBatch(sql);
        root.addProgress(step);

        // The update below runs between this call and enableVersion(1); keep it inside the pair.
        sql = "select enableVersion(0, -(curVersion()+1))";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "update tblWarehouseOrderRequestH set syncStatus=0 where status=9";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "select enableVersion(1)";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletOrderDAnalog_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletOrderD where edit=1";
        db.execBatch(sql);
        root.addProgress(step);

        // Runs after the detail delete, so a header whose only lines had edit=1 now has no lines
        // and is removed too.
        sql = "delete from tblOutletOrderH" +
                " where edit!=0 or OrderNo not in (select OrderNo from tblOutletOrderD group by OrderNo)";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletOrderHCustomField where edit!=0";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletDistribution where edit=1";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletEstimateOrder_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletFacing where edit=1";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletRecommendData_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletCardScanCode_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblProductExpirationDate_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPreOrderD_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPreOrderH_E";
        db.execBatch(sql);
        root.addProgress(step);

        // Must run before the next delete. The subquery finds the olcard_ids that still have an
        // edit=1 row, and those rows are gone afterwards.
        sql = "update tblOutletCardH set SyncStatus=1" +
                " where olcard_id in(select olcard_id from tblOutletCardH where edit=1) and edit=0";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletCardH where edit=1";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPSKPIExecutionFact_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPSKPIExecutionSupervisorFact_E";
        db.execBatch(sql);
        root.addProgress(step);

        // Flag responses listed in tmpQuestionnaireResponse before that table is cleared below.
        sql =
                "update tblQuestionnaireResponse set SyncStatus=1" +
                " where exists(select 1 from tmpQuestionnaireResponse where response_id=tblQuestionnaireResponse.response_id)";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tmpQuestionnaireResponse";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tmpResponsesH";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tmpResponsesSingleD";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tmpResponsesTableD";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblResponsesSingleD_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblResponsesTableD_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "\ndelete from tblResponsesSingleD \n" +
                "where response_id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "\ndelete from tblResponsesTableD \n" +
                "where response_id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t";
        db.execBatch(sql);
        root.addProgress(step);

        // For entity types 9 and 31, the 38 characters starting at position 39 of EntityId are
        // compared with response_id.
        sql = "\ndelete from tblContent \n" +
                "where ContentID in(\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=9\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t\t)\n" +
                "\tunion all\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=31\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t)\n" +
                ")\n" +
                "\t\t\t";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "\ndelete from tblImgRecognitionSessions where Response_Id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t";
        db.execBatch(sql);
        root.addProgress(step);

        // Must stay after the deletes above. Their subqueries select responses where q.Draft is
        // set, and this statement clears Draft, so running it first would make them match nothing.
        // It depends on the SyncStatus=1 marks set on tblOutletCardH earlier in this method.
        sql = "\nupdate tblQuestionnaireResponse set SyncStatus=1, Draft=0\n" +
                "where Draft \n" +
                "\tand (Visit_id in(select OlCard_id from tblOutletCardH where SyncStatus=1)\n" +
                "\t\tor SessionId in(select SessionId from tblEventExecutionSessionH where SyncStatus=1)\n" +
                "\t)\n" +
                "\t\t\t";
        db.execBatch(sql);
        root.addProgress(step);

        // The probe only looks at responses with bit 1 of SyncStatus set. Once it finds one, the
        // deletes below remove every response whose BVisitId has no row in tblVisits, whatever its
        // SyncStatus.
        sql = "select 1 cnt from tblQuestionnaireResponse where (SyncStatus&1)=1 and BVisitId is not null and not exists(select 1 from tblVisits where BVisitId=tblQuestionnaireResponse.BVisitId) limit 1";
        if (ClientExtra.execScalarInt(db, sql) != 0) {
            // Child tables go first and tblQuestionnaireResponse last. Each subquery finds its
            // targets through tblQuestionnaireResponse, so deleting that table earlier would leave
            // the children behind.
            sql = "\ndelete from tblResponsesTableD \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t";
            db.execBatch(sql);

            sql = "\ndelete from tblResponsesSingleD \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t";
            db.execBatch(sql);

            sql = "\ndelete from tblResponsesH \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t";
            db.execBatch(sql);

            sql = "\ndelete from tblQuestionnaireResponse \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t";
            db.execBatch(sql);
        }
        // Counts as one step whether or not the probe above matched, so the 114-step total holds.
        root.addProgress(step);

        sql = "delete from tblPOS_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletPos_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletPosM_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblSessionOutletPOSM_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPOSRepairs_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPOSRepairsBreakagesLinks_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPOSInventoryItems_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "update tblPOSInventoryItems set Result=255 where Result=-1";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPOSWarehouseInventoryItems_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPOSRequestForDeinstall_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPOSRequestForInstall_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPOSRequestForMovement_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblLocalPOSOperations_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblCutPriceInfo_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutlets_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletRoutes_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletRoutesSVM_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletsCustomField_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletCreateRequest_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletDeleteRequest_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletEditRequest_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletRequestActivityTypeDeliveryTypeLinks_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskCompletion_EE";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskCompletion_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskMap_EE";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskMap_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskTemplateBySubject_EE";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskTemplateBySubject_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskTemplates_EE";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskTemplates_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskTemplateSubjectTypes_EE";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskTemplateSubjectTypes_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskTemplateUserTypes_EE";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOutletTaskTemplateUserTypes_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblDailyPlanForMerchandiser_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPROutletContracts_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblPRCancelInfo_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblContentByEntity_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblContentFilesByPhotoType_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblContentFiles_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblContent_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblContentFilesViewed_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblGenericFacingPlacesContentFile_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblBuildingByOrganization_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblBuildings_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblConcreteBuildingStages_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblDeliveryReports_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOrganizationDepartments_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOrganizationEmployees_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOrganizationNeeds_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblOrganizations_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblProjects_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblTasks_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblTasksByDestination_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblTasksCompletion_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblProductNeeds_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblVisits_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblVisitEmployees_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblDecisionMakerByAltClassification_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblDecisionMakerByOutlet_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblDecisionMakers_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblDecisionMakersCustomField_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblDistributionD_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblDistributionH_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblEventExecutionSessionD_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblEventExecutionSessionH_E";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "delete from tblInvestmentBySession_E";
        db.execBatch(sql);
        root.addProgress(step);

        // The OrgStructureID comes from the first tblMobileModuleUser row. When that table is
        // empty the subquery yields null and the column stays null. Only rows with bit 1 of
        // syncStatus set are filled.
        sql = "update tblDailyPlanForMerchandiser set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1)" +
                " where OrgStructureID is null and syncStatus&1";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "update tblOutletCardH set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1)" +
                " where OrgStructureID is null and syncStatus&1";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "update tblOutletOrderPrintH set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1)" +
                " where OrgStructureID is null and syncStatus&1";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "update tblOutlets set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1)" +
                " where OrgStructureID is null and syncStatus&1";
        db.execBatch(sql);
        root.addProgress(step);

        sql = "update tblPayments set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1)" +
                " where OrgStructureID is null and syncStatus&1";
        db.execBatch(sql);
        root.addProgress(step);

        // Only responses not tied to a visit, a BVisitId or a request get the user's
        // OrgStructureID.
        sql = "update tblQuestionnaireResponse set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1)" +
                " where Visit_Id is null and BVisitId is null and RequestID is null and OrgStructureID is null and syncStatus&1";
        db.execBatch(sql);
        root.addProgress(step);

        // Stale-draft cutoff is min(SaveHistoryToMMDays, NumberOfDaysTheDraftsAreStored) days
        // before today, with defaults of 14 and 40 when an option row is missing. Example: with
        // neither option set, min(14, 40) = 14, so drafts dated more than 14 days ago qualify.
        // With 30 and 7 the cutoff is 7 days. A value that is not numeric casts to 0, which makes
        // the cutoff today.
        sql = "select 1 cnt from tblOutletCardH where Draft and date(OLCardDate)<date('now','localtime','-'||" +
                "min(" +
                "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int)," +
                "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int)" +
                ")||' day') limit 1";
        if (ClientExtra.execScalarInt(db, sql) != 0) {
            sql = "delete from tblMSPhotosS where syncStatus!=0 and Photo_id in(select d.Photo_id from tblMSPhotosD d, tblOutletCardH c" +
                    " where d.OLCard_Id=c.OLCard_Id and c.Draft and date(c.OLCardDate)<date('now','localtime','-'||" +
                    "min(" +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int)," +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int)" +
                    ")||' day'))";
            db.execBatch(sql);

            // Only rows depending on stale drafts are removed. The tblOutletCardH rows themselves
            // are kept.
            sql = "delete from tblQuestionnaireResponse where syncStatus!=0 and Visit_Id in(select olCard_id from tblOutletCardH where Draft" +
                    " and date(OLCardDate)<date('now','localtime','-'||" +
                    "min(" +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int)," +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int)" +
                    ")||' day'))";
            db.execBatch(sql);

            sql = "delete from tblPOSInventoryItems where OlCard_id in(select olCard_id from tblOutletCardH where Draft" +
                    " and date(OLCardDate)<date('now','localtime','-'||" +
                    "min(" +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int)," +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int)" +
                    ")||' day'))";
            db.execBatch(sql);

            sql = "delete from tblCutPriceInfo where syncStatus!=0 and Ol_Id||'@'||date(Date) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft" +
                    " and date(OLCardDate)<date('now','localtime','-'||" +
                    "min(" +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int)," +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int)" +
                    ")||' day'))";
            db.execBatch(sql);

            sql = "delete from tblOutletTaskTemplates where syncStatus!=0 and TaskTemplateId||'@'||date(CreationDate) in(select m.TaskTemplateId||'@'||date(c.OLCardDate)" +
                    " from tblOutletTaskMap m, tblOutletCardH c where m.ol_id=c.ol_id and c.Draft" +
                    " and date(c.OLCardDate)<date('now','localtime','-'||" +
                    "min(" +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int)," +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int)" +
                    ")||' day'))";
            db.execBatch(sql);

            sql = "delete from tblOutletTaskCompletion where syncStatus!=0 and ol_id||'@'||date(ExecutionDate) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft" +
                    " and date(OLCardDate)<date('now','localtime','-'||" +
                    "min(" +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int)," +
                    "cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int)" +
                    ")||' day'))";
            db.execBatch(sql);

            // Runs after the stale-draft deletes above. The not-in checks then treat content whose
            // owning response, template, task or inventory row was just removed as orphaned. Types
            // 17 and 18 match any draft card, not only stale ones. Types 19 and 20 compare the
            // text before the first '/' in EntityId with the card ids.
            sql = "\ndelete from tblContent\n" +
                    "where syncStatus!=0 and ContentID in(\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=9 and substr(EntityId,39,38) not in(select Response_id from tblQuestionnaireResponse)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=10 and EntityId not in(select TaskTemplateId from tblOutletTaskTemplates)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=11 and EntityId not in(select TaskId from tblOutletTaskCompletion)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=12 and EntityId not in(select Inv_ID from tblPOSInventoryItems)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (17,18) and EntityId in (select OLCard_Id from tblOutletCardH where Draft)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (19,20) and substr(EntityId,0,instr(EntityId,'/')) not in (select OLCard_id from tblOutletCardH)\n" +
                    ")\n" +
                    "\t\t\t\t";
            db.execBatch(sql);

            // Cascade order: tblContent first, then the rows that point at it, then the rows that
            // point at tblContentFiles. Reordering these would leave orphans behind.
            sql = "delete from tblContentByEntity where not exists(select 1 from tblContent where ContentID=tblContentByEntity.ContentID)";
            db.execBatch(sql);

            sql = "delete from tblContentFiles where not exists(select 1 from tblContent where ContentID=tblContentFiles.ContentID)";
            db.execBatch(sql);

            sql = "delete from tblContentFilesByPhotoType where not exists(select 1 from tblContentFiles where ContentFileID=tblContentFilesByPhotoType.ContentFileID)";
            db.execBatch(sql);

            sql = "delete from tblGenericFacingPlacesContentFile where not exists(select 1 from tblContentFiles where ContentFileID=tblGenericFacingPlacesContentFile.ContentFileID)";
            db.execBatch(sql);
        }
        // One step whether or not any stale draft was found.
        root.addProgress(step);

        // Restamps draft cards and everything hanging off them with newVersion(). The updates run
        // between enableVersion(0, curVersion()+2) and enableVersion(1), as the update at 42 does
        // with its own pair.
        sql = "select 1 cnt from tblOutletCardH where Draft limit 1";
        if (ClientExtra.execScalarInt(db, sql) != 0) {
            sql = "select enableVersion(0, (curVersion()+2))";
            db.execBatch(sql);

            sql = "update tblOutletCardH set version=newVersion() where syncStatus!=0 and Draft";
            db.execBatch(sql);

            sql = "update tblMSPhotosS set version=newVersion() where syncStatus!=0" +
                    " and Photo_id in(select i.Photo_id from tblMSPhotosD i, tblOutletCardH c" +
                    " where i.OLCard_Id=c.OlCard_id and c.Draft)";
            db.execBatch(sql);

            sql = "update tblQuestionnaireResponse set version=newVersion() where syncStatus!=0" +
                    " and Visit_Id in(select OlCard_id from tblOutletCardH where Draft)";
            db.execBatch(sql);

            sql = "update tblOutletCardGPS set version=newVersion() where syncStatus!=0" +
                    " and OLCard_Id in(select OlCard_id from tblOutletCardH where Draft)";
            db.execBatch(sql);

            sql = "update tblCutPriceInfo set version=newVersion() where syncStatus!=0" +
                    " and Ol_Id||'@'||date(Date) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft)";
            db.execBatch(sql);

            sql = "update tblOutletTaskTemplates set version=newVersion() where syncStatus!=0" +
                    " and TaskTemplateId||'@'||date(CreationDate) in(select m.TaskTemplateId||'@'||date(c.OLCardDate)" +
                    " from tblOutletTaskMap m, tblOutletCardH c where m.ol_id=c.ol_id and c.Draft)";
            db.execBatch(sql);

            sql = "update tblOutletTaskCompletion set version=newVersion() where syncStatus!=0" +
                    " and ol_id||'@'||date(ExecutionDate) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft)";
            db.execBatch(sql);

            sql = "\nupdate tblContent set version=newVersion()\n" +
                    "where syncStatus!=0 and ContentID in(\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=9 and substr(EntityId,39,38) in(select Response_id from tblQuestionnaireResponse where syncStatus&4)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=10 and EntityId in(select TaskTemplateId from tblOutletTaskTemplates where syncStatus&4)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=11 and EntityId in(select TaskId from tblOutletTaskCompletion where syncStatus&4)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=12 and EntityId in(select i.Inv_ID from tblOutletCardH c, tblPOSInventoryItems i where i.OlCard_id=c.OlCard_id and c.Draft)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (17,18) and EntityId in (select OLCard_Id from tblOutletCardH where Draft)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (19,20) and substr(EntityId,0,instr(EntityId,'/')) in (select c.OLCard_Id from tblOutletCardH c where c.Draft)\n" +
                    ")\n" +
                    "\t\t\t\t";
            db.execBatch(sql);

            sql = "select enableVersion(1)";
            db.execBatch(sql);
        }
        // One step whether or not any draft exists.
        root.addProgress(step);

        // Runs only while preference -20000 holds something other than '0'. It is reset to '0'
        // first, so the wipe happens once per setting. Reference tables are emptied outright,
        // while tables with a SyncStatus column lose only rows with SyncStatus=0.
        sql = "select 1 from tblPreferences where pref_id=-20000 and prefValue!='0'";
        if (ClientExtra.execScalarInt(db, sql) != 0) {
            sql = "update tblPreferences set prefValue='0' where pref_id=-20000";
            db.execBatch(sql);

            sql = "delete from tblActivityCheckRules";
            db.execBatch(sql);

            sql = "delete from tblActivityPropertyLists";
            db.execBatch(sql);

            sql = "delete from tblBuildings where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblContent where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblCustomers";
            db.execBatch(sql);

            sql = "delete from tblDecisionMakers where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblGeography";
            db.execBatch(sql);

            sql = "delete from tblHReportContent";
            db.execBatch(sql);

            sql = "delete from tblKLADR";
            db.execBatch(sql);

            sql = "delete from tblLastSalOutPrice";
            db.execBatch(sql);

            sql = "delete from tblLocalPOS";
            db.execBatch(sql);

            sql = "delete from tblMSFacingLinks";
            db.execBatch(sql);

            sql = "delete from tblOrganizations where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblOutletOwners";
            db.execBatch(sql);

            sql = "delete from tblOutletCreateRequest where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblOutletDeleteRequest where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblOutletEditRequest where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblOutlets where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblNetworks";
            db.execBatch(sql);

            sql = "delete from tblOutletTaskTemplates where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblParentCompanies";
            db.execBatch(sql);

            sql = "delete from tblPayForms";
            db.execBatch(sql);

            sql = "delete from tblPOS where SyncStatus=0";
            db.execBatch(sql);

            sql = "delete from tblPOSInventoryPeriods";
            db.execBatch(sql);

            sql = "delete from tblPresentation";
            db.execBatch(sql);

            sql = "delete from tblPRContractZone";
            db.execBatch(sql);

            sql = "delete from tblProducts";
            db.execBatch(sql);

            sql = "delete from tblProductStocks";
            db.execBatch(sql);

            sql = "delete from tblProjects";
            db.execBatch(sql);

            sql = "delete from tblSalePlanPropertiesN";
            db.execBatch(sql);

            sql = "delete from tblUPLProperties";
            db.execBatch(sql);

            sql = "delete from tblOutletUPLMap";
            db.execBatch(sql);

            sql = "delete from tblWarehouses";
            db.execBatch(sql);

            sql = "delete from tblPSCalcVersionsObjects";
            db.execBatch(sql);

            sql = "delete from tblPSCalcVersionsOutlets";
            db.execBatch(sql);

            sql = "delete from tblPSCalcVersionsSubjects";
            db.execBatch(sql);

            sql = "delete from tblPSKPIExecutionScope";
            db.execBatch(sql);

            sql = "delete from tblPSAlgorithmTypes";
            db.execBatch(sql);

            sql = "delete from tblPSCalcData";
            db.execBatch(sql);

            sql = "delete from tblPSKPISettings";
            db.execBatch(sql);

            sql = "delete from tblPSPriorityKPIByKPI";
            db.execBatch(sql);

            sql = "delete from tblPSPriorityKPI";
            db.execBatch(sql);
        }
        // One step whether or not the preference reset ran.
        root.addProgress(step);

        sql = "update tblOutletCardScanCode set SyncStatus=1 where (olcard_id is not null and olcard_id in(select olcard_id from tblOutletCardH where SyncStatus&1))" +
                " or (SessionId is not null and SessionId in(select SessionId from tblEventExecutionSessionH where SyncStatus&1))";
        db.execBatch(sql);
        root.addProgress(step);

        // Logs import rows from [#rowversions] only when some listed table holds a modified row
        // with (SyncStatus&19)=1. 19 is 16+2+1, so bit 1 must be set and bits 2 and 16 clear.
        // Example: SyncStatus 5 gives 5&19 = 1 and matches, while 3 and 17 do not. Only rowids
        // above the largest RR_RowId already logged are taken, and -1 is used when the log is
        // empty. Each row stores smiId upper-cased inside braces and dlm as a Julian day number.
        sql = "\ninsert into tblMobileSyncImportInfo(RR_RowId, SMI_ID, ImportDate, SyncStatus) \n" +
                "select\n" +
                "\trowid, upper('{'||smiId||'}'), julianday(dlm), 1 \n" +
                "from [#rowversions] r \n" +
                "left join tblMobileSyncImportInfo i on i.RR_RowId=r.rowid\n" +
                "where r.rowid>ifnull((select max(RR_RowId) from tblMobileSyncImportInfo), -1) and r.type='imp' and r.smiId is not null\n" +
                "\tand exists(\n" +
                "\t\tselect 1 from tblDailyPlanForMerchandiser where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletCardH where isModified and Draft=0 and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletCreateRequest where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletDeleteRequest where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletEditRequest where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletPOS where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutlets where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletTaskCompletion where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletTaskTemplates where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPayments where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRequestForDeinstall where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRequestForInstall where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRequestForMovement where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRepairs where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblQuestionnaireResponse where isModified and OrgStructureID is not null and Draft=0 and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblWarehouseOrderRequestH where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblImgRecognitionSessions where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblEventExecutionSessionH where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblEvents where isModified and (SyncStatus&19)=1\n" +
                "\t)\n" +
                "\t\t\t";
        db.execBatch(sql);
        root.addProgress(step);

        // replace keeps a single row under Pref_Id -661, holding the local time of the latest run.
        sql = "replace into tblPreferences(Pref_Id,PrefValue,PrefDescription) select -661, datetime('now','localtime'),'Last mobile prepare run'";
        db.execBatch(sql);
        root.addProgress(step);

        // Pins progress at exactly 100, absorbing rounding from 114 floating-point additions.
        root.setProgress(100.0);
    }

/**
 * Static export routine. All of the work is SQL sent through ISQLiteDatabase, reading from the
 * main schema and writing to the exp schema.
 */
    /**
     * Builds the export copy in the exp schema from main rows whose version is curVersion()+1 and
     * whose SyncStatus bit 4 is clear. Each bit group in mods turns on a block. A block marks its
     * tables with bit 2, records their names in listCnsTbls and copies the rows into exp tables of
     * the same name. Afterwards SyncStatus is reset for every table in tablesToExport. With mods =
     * 0 only #prefs is built, nothing is marked, copied or reset, and progress still ends at 100.
     * The creates have no "if not exists", so the exp schema must not already hold these tables
     * when the call starts.
     */
    public static void execExport(Context context, int mods, int cnsMods, ISQLiteDatabase db, ProgressTreeBase progressTree) {
        initLocaleStrings(context);

        mobilePrepare(db, progressTree.getSubProgress(0.2D));

        // The table name starts with '#', which is why it is bracket-quoted. The create has no "if
        // not exists", so exp must not already contain #prefs. Each insert below stores the value
        // from tblPreferences or, when the scalar subquery yields NULL, the default given as the
        // second ifnull argument.
        db.execBatch("create table exp.[#prefs](pref_id int, prefValue char)");
        // The scalar subquery yields NULL both when no row has this pref_id and when the stored
        // prefValue is NULL. Either way the default '14' is stored. If several rows match, SQLite
        // uses the first one returned.
        db.execBatch("insert into exp.[#prefs] values(6,ifnull((select prefValue from tblPreferences where pref_id=6), '14'))");
        db.execBatch("insert into exp.[#prefs] values(52,ifnull((select prefValue from tblPreferences where pref_id=52), '0'))");
        db.execBatch("insert into exp.[#prefs] values(-19,ifnull((select prefValue from tblPreferences where pref_id=-19), '7'))");
        db.execBatch("insert into exp.[#prefs] values(-20,ifnull((select prefValue from tblPreferences where pref_id=-20), '1900-01-01'))");
        db.execBatch("insert into exp.[#prefs] values(111,ifnull((select prefValue from tblPreferences where pref_id=111), '2'))");
        db.execBatch("insert into exp.[#prefs] values(17,ifnull((select prefValue from tblPreferences where pref_id=17), '14'))");
        db.execBatch("insert into exp.[#prefs] values(48,ifnull((select prefValue from tblPreferences where pref_id=48), '14'))");
        db.execBatch("insert into exp.[#prefs] values(-17,ifnull((select prefValue from tblPreferences where pref_id=-17), '2100-01-01'))");
        db.execBatch("insert into exp.[#prefs] values(-656,ifnull((select prefValue from tblPreferences where pref_id=-656), '0'))");
        db.execBatch("insert into exp.[#prefs] values(-657,ifnull((select prefValue from tblPreferences where pref_id=-657), '-1'))");
        db.execBatch("insert into exp.[#prefs] values(-655,ifnull((select prefValue from tblPreferences where pref_id=-655), ''))");
        db.execBatch("insert into exp.[#prefs] values(-1008,ifnull((select prefValue from tblPreferences where pref_id=-1008), '0'))");
        db.execBatch("insert into exp.[#prefs] values(-20000,ifnull((select prefValue from tblPreferences where pref_id=-20000), '1'))");

        // tables whose rows were marked as "being sent" during this export
        Set<String> listCnsTbls = new HashSet<>();

        // outFlags is just bit 0x1 of mods, so it is either 0 or 1.
        int outFlags = mods & 1;
        if (outFlags != 0) {
            if (outFlags != 0) {
                // Marking keeps bit 8, sets bit 2 and clears every other bit. For example, 9 (8|1)
                // becomes (9&8)|2 = 10, and 3 becomes 2. Rows with bit 4 set are excluded here and
                // by every copy below, so they are neither marked nor exported in this run. The
                // update changes neither version nor bit 4, so the copy that follows selects the
                // same rows that were marked. Running it a second time is a no-op: (10&8)|2 = 10.
                db.execBatch("update main.tblOutlets set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutlets");
                // Child rows are marked only when their parent outlet also has version
                // curVersion()+1 and bit 4 clear. The rowid subquery applies that parent filter to
                // a single-table update. This is narrower than the marking in the exchFlags block,
                // which marks the same tables with no parent join.
                db.execBatch("update main.tblOutletCoordinates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletCoordinates s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblOutletCoordinates");
                db.execBatch("update main.tblOutletOrderHTmpl set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletOrderHTmpl s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblOutletOrderHTmpl");
                db.execBatch("update main.tblOutletPOS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletPOS s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblOutletPOS");
                db.execBatch("update main.tblPOSRepairs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRepairs s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblPOSRepairs");
                db.execBatch("update main.tblPOSRequestForDeinstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRequestForDeinstall s  inner join main.tblOutlets m on(m.OL_Id=s.Ol_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblPOSRequestForDeinstall");
                db.execBatch("update main.tblPOSRequestForInstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRequestForInstall s  inner join main.tblOutlets m on(m.OL_Id=s.Ol_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblPOSRequestForInstall");
                // Movement requests are tied to an outlet through Ol_IdFrom only. Ol_IdTo plays no
                // part in choosing which rows are marked.
                db.execBatch("update main.tblPOSRequestForMovement set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRequestForMovement s  inner join main.tblOutlets m on(m.OL_Id=s.Ol_IdFrom) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblPOSRequestForMovement");
                // Outlet custom fields have no version filter of their own. They are copied for
                // every qualifying outlet, matched by CustomKey = OL_Id.
                db.execBatch("create table exp.[tblOutletsCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
                // When the insert returns 0, the empty export table is dropped again. Every copy
                // in this method follows the same create, insert, drop-on-zero pattern, so the exp
                // schema ends up holding only tables that received rows.
                if (db.execute("insert into exp.tblOutletsCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletsCustomField s inner join main.tblOutlets m on(m.OL_Id=s.CustomKey) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletsCustomField");
                }
                // Datetime columns are copied through julianday(), so the export holds Julian day
                // numbers; for example, '2000-01-01 12:00:00' becomes 2451545.0. A NULL or
                // unparsable value turns into NULL. Nullable columns accept that, but on a "not
                // null" datetime column the whole insert fails.
                db.execBatch("create table exp.[tblOutlets](OL_Id bigint not null,OLSubType_Id int not null,Area_Id int not null,OLName nvarchar(255) not null,OLTradingName nvarchar(255) not null,OLDirector nvarchar(50) not null,OLAddress nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,OLTelephone nvarchar(20) not null,OLFax nvarchar(20) not null,OLEmail nvarchar(50) not null,OLAccountant nvarchar(50) not null,OLAccountantPhone nvarchar(20) not null,OLMarkManager nvarchar(50) not null,OLMarkManagerPhone nvarchar(20) not null,OLPurchManager nvarchar(50) not null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,OLCode nvarchar(17) null,ZKPO nvarchar(20) not null,IPN nvarchar(20) not null,VATN nvarchar(20) not null,RR nvarchar(34) not null,Network_Id int null,OLSize float null,OLWHSize float null,VisitRate_Id tinyint null,OLStockCoverDays tinyint null,CashFloW_Id tinyint null,Dlm datetime not null,Status tinyint not null,Ol_Code nvarchar(50) null,Proximity int null,Location int null,VisitFrequency int not null,BankCode nvarchar(20) not null,BankName nvarchar(50) not null,BankAddress nvarchar(50) not null,Owner_Id int null,ContractNumber nvarchar(50) null,ContractDate datetime null,ParentComp_Id guidchar null,CreationDate datetime not null,CPCode nvarchar(25) null,DC_Allow tinyint not null,OLDistributionCentre bigint null,OlDistributionShare float null,DC_Delivery bit not null,DC_Payer bit not null,LicenseUsage tinyint not null,ContractDateFinish datetime null,AT_ID int null,Cust_Id int not null,DeliveryDelay int not null,OrgstructureId guidchar null,GeographyId guidchar null,ExternalFormat_ID int null,Appartments varchar(25) null,KLADR_ID int null,Block varchar(25) null,BlockLetter varchar(25) null,HouseLetter varchar(25) null,Place varchar(25) null,Comment nvarchar(4000) null,CloseReason tinyint null,SaleType int not null,ReturnOrderOnly bit not null, primary key(OL_Id))");
                if (db.execute("insert into exp.tblOutlets select m.OL_Id,m.OLSubType_Id,m.Area_Id,m.OLName,m.OLTradingName,m.OLDirector,m.OLAddress,m.OLDeliveryAddress,m.OLTelephone,m.OLFax,m.OLEmail,m.OLAccountant,m.OLAccountantPhone,m.OLMarkManager,m.OLMarkManagerPhone,m.OLPurchManager,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.OLCode,m.ZKPO,m.IPN,m.VATN,m.RR,m.Network_Id,m.OLSize,m.OLWHSize,m.VisitRate_Id,m.OLStockCoverDays,m.CashFloW_Id,julianday(m.Dlm),m.Status,m.Ol_Code,m.Proximity,m.Location,m.VisitFrequency,m.BankCode,m.BankName,m.BankAddress,m.Owner_Id,m.ContractNumber,julianday(m.ContractDate),m.ParentComp_Id,julianday(m.CreationDate),m.CPCode,m.DC_Allow,m.OLDistributionCentre,m.OlDistributionShare,m.DC_Delivery,m.DC_Payer,m.LicenseUsage,julianday(m.ContractDateFinish),m.AT_ID,m.Cust_Id,m.DeliveryDelay,m.OrgstructureId,m.GeographyId,m.ExternalFormat_ID,m.Appartments,m.KLADR_ID,m.Block,m.BlockLetter,m.HouseLetter,m.Place,m.Comment,m.CloseReason,m.SaleType,m.ReturnOrderOnly from main.tblOutlets m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutlets");
                }
                db.execBatch("create table exp.[tblOutletCoordinates](OL_Id bigint not null,Latitude float not null,Longitude float not null,Precision int not null,Dlm datetime not null, primary key(OL_Id))");
                if (db.execute("insert into exp.tblOutletCoordinates select m.OL_Id,m.Latitude,m.Longitude,m.Precision,julianday(m.Dlm) from main.tblOutletCoordinates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletCoordinates");
                }
                // Template lines are not filtered by their own version. They follow their header
                // in tblOutletOrderHTmpl, joined on Template_Id. They are copied before the
                // header, but because both selections read main rather than exp, this order does
                // not change which rows are chosen.
                db.execBatch("create table exp.[tblOutletOrderDTmpl](Template_Id guidchar not null,Product_Id int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null, primary key(Template_Id,Product_Id))");
                if (db.execute("insert into exp.tblOutletOrderDTmpl select s.Template_Id,s.Product_Id,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT from main.tblOutletOrderDTmpl s inner join main.tblOutletOrderHTmpl m on(m.Template_Id=s.Template_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderDTmpl");
                }
                // Signature is an image column and is copied unchanged; only the datetime columns
                // go through julianday.
                db.execBatch("create table exp.[tblOutletOrderHTmpl](Template_Id guidchar not null,OL_Id bigint not null,Name nvarchar(50) not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit tinyint not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,IsLocalProducts bit not null,Signature image null,PayDate datetime null,Dlm datetime not null,Status tinyint not null, primary key(Template_Id))");
                if (db.execute("insert into exp.tblOutletOrderHTmpl select m.Template_Id,m.OL_Id,m.Name,julianday(m.OrderExecutionDate),m.PayForm_Id,m.ResponsiblePerson,m.OLOrderAmount,m.Discount,m.ConsumerUnit,m.OLDeliveryAddress,m.ProxySeries,m.ProxyNumber,julianday(m.ProxyDate),m.VatCalcMode,m.VAT_Sum,m.TransportCost,m.W_Id,m.Operation_Id,m.Comments,m.IsReturn,m.IsLocalProducts,m.Signature,julianday(m.PayDate),julianday(m.Dlm),m.Status from main.tblOutletOrderHTmpl m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderHTmpl");
                }
                db.execBatch("create table exp.[tblOutletPOS](OL_Id bigint not null,POS_Id int not null,Dlm datetime not null,Status tinyint not null,SetupQty int not null,LastSetupDate datetime null,OrderQty int not null,LastOrderDate datetime null, primary key(OL_Id,POS_Id))");
                if (db.execute("insert into exp.tblOutletPOS select m.OL_Id,m.POS_Id,julianday(m.Dlm),m.Status,m.SetupQty,julianday(m.LastSetupDate),m.OrderQty,julianday(m.LastOrderDate) from main.tblOutletPOS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletPOS");
                }
                // Breakage links follow their repair in tblPOSRepairs through POSRepairs_Id. A
                // link whose repair does not qualify is not exported, even if the link row itself
                // changed.
                db.execBatch("create table exp.[tblPOSRepairsBreakagesLinks](POSRepairs_Id bigint not null,POSBreakage_Id int not null,Status tinyint not null,Dlm datetime not null, primary key(POSRepairs_Id,POSBreakage_Id))");
                if (db.execute("insert into exp.tblPOSRepairsBreakagesLinks select s.POSRepairs_Id,s.POSBreakage_Id,s.Status,julianday(s.Dlm) from main.tblPOSRepairsBreakagesLinks s inner join main.tblPOSRepairs m on(m.POSRepairs_Id=s.POSRepairs_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRepairsBreakagesLinks");
                }
                db.execBatch("create table exp.[tblPOSRepairs](POSRepairs_Id bigint not null,POSRepairsDate datetime not null,OL_Id bigint null,POSW_ID guidchar null,POS_Id int not null,DateRepairEnd datetime null,Comment nvarchar(250) null,DateConfirm datetime null,Status tinyint not null,Dlm datetime not null,IsRepeated int not null,IsFalseAlarm bit null,NeedM2Approve bit null,ModelCorrection nvarchar(50) null,SerialNumberCorrection nvarchar(50) null,ReleaseDateCorrection datetime null,RepairStatus tinyint not null,SPComment nvarchar(256) null,Cust_id int null,OrgStructureID guidchar null,POSSC_ID int null,FBG1 bigint null,FD4 datetime null,FB1 bit null,IsDiagnostic bit not null,NonCompletionReason tinyint null, primary key(POSRepairs_Id))");
                if (db.execute("insert into exp.tblPOSRepairs select m.POSRepairs_Id,julianday(m.POSRepairsDate),m.OL_Id,m.POSW_ID,m.POS_Id,julianday(m.DateRepairEnd),m.Comment,julianday(m.DateConfirm),m.Status,julianday(m.Dlm),m.IsRepeated,m.IsFalseAlarm,m.NeedM2Approve,m.ModelCorrection,m.SerialNumberCorrection,julianday(m.ReleaseDateCorrection),m.RepairStatus,m.SPComment,m.Cust_id,m.OrgStructureID,m.POSSC_ID,m.FBG1,julianday(m.FD4),m.FB1,m.IsDiagnostic,m.NonCompletionReason from main.tblPOSRepairs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRepairs");
                }
                db.execBatch("create table exp.[tblPOSRequestForDeinstall](RequestId guidchar not null,Date datetime not null,Ol_Id bigint not null,OrgstructureId guidchar not null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FailureReason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForDeinstall select m.RequestId,julianday(m.Date),m.Ol_Id,m.OrgstructureId,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),m.FailureReason,julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForDeinstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForDeinstall");
                }
                db.execBatch("create table exp.[tblPOSRequestForInstall](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_Id bigint not null,POSW_ID guidchar not null,POSType_Id int null,POS_Id int null,ExpectedDate datetime not null,OutOfStock bit not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,Reason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForInstall select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_Id,m.POSW_ID,m.POSType_Id,m.POS_Id,julianday(m.ExpectedDate),m.OutOfStock,m.Comment,m.RequestStatus,julianday(m.Dlm),m.Reason,julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForInstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForInstall");
                }
                db.execBatch("create table exp.[tblPOSRequestForMovement](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_IdFrom bigint not null,Ol_IdTo bigint null,OL_CodeTo nvarchar(25) null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForMovement select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_IdFrom,m.Ol_IdTo,m.OL_CodeTo,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForMovement m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForMovement");
                }
            }
            // Marks the visit-related tables and then copies them with exportOutletCardTables. The
            // exchFlags block further down repeats the same two steps with the same table list.
            if (outFlags != 0) {
                db.execBatch("update main.tblOutletOrdersDeleted set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrdersDeleted");
                db.execBatch("update main.tblOutletCardGPS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardGPS");
                db.execBatch("update main.tblOutletCardScanCode set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardScanCode");
                db.execBatch("update main.tblPOSInventoryItems set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSInventoryItems");
                db.execBatch("update main.tblQuestionnaireResponse set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblQuestionnaireResponse");
                db.execBatch("update main.tblTraxSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTraxSessions");
                db.execBatch("update main.tblImgRecognitionLogs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblImgRecognitionLogs");
                db.execBatch("update main.tblImgRecognitionSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblImgRecognitionSessions");
                db.execBatch("update main.tblOutletOrderPrintH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrderPrintH");
                db.execBatch("update main.tblOutletCardH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardH");
                // This runs after the marking updates. Marking changes neither version nor bit 4,
                // so the copies select the same rows whether the marking has run or not.
                exportOutletCardTables(db);
            }
        }
        // Progress advances by 20 after each of the three stages, whether or not the stage did any
        // work. The final step sets it to 100 outright.
        progressTree.addProgress(20D);
        // 0x51418 covers the bits 0x8, 0x10, 0x400, 0x1000, 0x10000 and 0x40000. Every inner gate
        // in this block is a subset of it, so none of the inner blocks can run when this outer
        // test fails.
        if ((mods & 0x51418) != 0) {
            // exchFlags keeps only 0x8, 0x10, 0x1000 and 0x40000, so bits 0x400 and 0x10000 on
            // their own never reach the exchFlags blocks. For example, mods = 0x400 gives
            // exchFlags = 0 but still passes the 0x1400 gate.
            int exchFlags = mods & 0x41018;
            if (exchFlags != 0) {
                // Unlike the outlet block under mods & 1, these updates mark every qualifying row
                // of each table, with no join to a parent outlet.
                db.execBatch("update main.tblOutletRoutes set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletRoutes");
                // tblOutlets may already have been marked and recorded by the mods & 1 block.
                // listCnsTbls is a set, so adding it again leaves a single entry, and marking an
                // already-marked row again leaves it at the same value.
                db.execBatch("update main.tblOutlets set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutlets");
                db.execBatch("update main.tblOutletCoordinates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCoordinates");
                db.execBatch("update main.tblOutletRequestActivityTypeDeliveryTypeLinks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletRequestActivityTypeDeliveryTypeLinks");
                db.execBatch("update main.tblOutletCreateRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCreateRequest");
                db.execBatch("update main.tblOutletDeleteRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletDeleteRequest");
                db.execBatch("update main.tblOutletEditRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletEditRequest");
                db.execBatch("update main.tblOutletOrderHTmpl set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrderHTmpl");
                db.execBatch("update main.tblOutletPOS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletPOS");
                db.execBatch("update main.tblPOSRepairs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSRepairs");
                db.execBatch("update main.tblPOSRequestForDeinstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSRequestForDeinstall");
                db.execBatch("update main.tblPOSRequestForInstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSRequestForInstall");
                db.execBatch("update main.tblPOSRequestForMovement set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSRequestForMovement");
                db.execBatch("update main.tblPOS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOS");
                // Route rows are selected only by their own version and bit 4.
                db.execBatch("create table exp.[tblOutletRoutes](OL_Id bigint not null,Route_Id bigint not null,OL_Number smallint not null,Dlm datetime not null,VisitingTime datetime null,VisitingTimeCompletion datetime null,Status tinyint not null, primary key(OL_Id,Route_Id))");
                if (db.execute("insert into exp.tblOutletRoutes select m.OL_Id,m.Route_Id,m.OL_Number,julianday(m.Dlm),julianday(m.VisitingTime),julianday(m.VisitingTimeCompletion),m.Status from main.tblOutletRoutes m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletRoutes");
                }
                db.execBatch("create table exp.[tblOutletsCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
                if (db.execute("insert into exp.tblOutletsCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletsCustomField s inner join main.tblOutlets m on(m.OL_Id=s.CustomKey) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletsCustomField");
                }
                db.execBatch("create table exp.[tblOutlets](OL_Id bigint not null,OLSubType_Id int not null,Area_Id int not null,OLName nvarchar(255) not null,OLTradingName nvarchar(255) not null,OLDirector nvarchar(50) not null,OLAddress nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,OLTelephone nvarchar(20) not null,OLFax nvarchar(20) not null,OLEmail nvarchar(50) not null,OLAccountant nvarchar(50) not null,OLAccountantPhone nvarchar(20) not null,OLMarkManager nvarchar(50) not null,OLMarkManagerPhone nvarchar(20) not null,OLPurchManager nvarchar(50) not null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,OLCode nvarchar(17) null,ZKPO nvarchar(20) not null,IPN nvarchar(20) not null,VATN nvarchar(20) not null,RR nvarchar(34) not null,Network_Id int null,OLSize float null,OLWHSize float null,VisitRate_Id tinyint null,OLStockCoverDays tinyint null,CashFloW_Id tinyint null,Dlm datetime not null,Status tinyint not null,Ol_Code nvarchar(50) null,Proximity int null,Location int null,VisitFrequency int not null,BankCode nvarchar(20) not null,BankName nvarchar(50) not null,BankAddress nvarchar(50) not null,Owner_Id int null,ContractNumber nvarchar(50) null,ContractDate datetime null,ParentComp_Id guidchar null,CreationDate datetime not null,CPCode nvarchar(25) null,DC_Allow tinyint not null,OLDistributionCentre bigint null,OlDistributionShare float null,DC_Delivery bit not null,DC_Payer bit not null,LicenseUsage tinyint not null,ContractDateFinish datetime null,AT_ID int null,Cust_Id int not null,DeliveryDelay int not null,OrgstructureId guidchar null,GeographyId guidchar null,ExternalFormat_ID int null,Appartments varchar(25) null,KLADR_ID int null,Block varchar(25) null,BlockLetter varchar(25) null,HouseLetter varchar(25) null,Place varchar(25) null,Comment nvarchar(4000) null,CloseReason tinyint null,SaleType int not null,ReturnOrderOnly bit not null, primary key(OL_Id))");
                if (db.execute("insert into exp.tblOutlets select m.OL_Id,m.OLSubType_Id,m.Area_Id,m.OLName,m.OLTradingName,m.OLDirector,m.OLAddress,m.OLDeliveryAddress,m.OLTelephone,m.OLFax,m.OLEmail,m.OLAccountant,m.OLAccountantPhone,m.OLMarkManager,m.OLMarkManagerPhone,m.OLPurchManager,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.OLCode,m.ZKPO,m.IPN,m.VATN,m.RR,m.Network_Id,m.OLSize,m.OLWHSize,m.VisitRate_Id,m.OLStockCoverDays,m.CashFloW_Id,julianday(m.Dlm),m.Status,m.Ol_Code,m.Proximity,m.Location,m.VisitFrequency,m.BankCode,m.BankName,m.BankAddress,m.Owner_Id,m.ContractNumber,julianday(m.ContractDate),m.ParentComp_Id,julianday(m.CreationDate),m.CPCode,m.DC_Allow,m.OLDistributionCentre,m.OlDistributionShare,m.DC_Delivery,m.DC_Payer,m.LicenseUsage,julianday(m.ContractDateFinish),m.AT_ID,m.Cust_Id,m.DeliveryDelay,m.OrgstructureId,m.GeographyId,m.ExternalFormat_ID,m.Appartments,m.KLADR_ID,m.Block,m.BlockLetter,m.HouseLetter,m.Place,m.Comment,m.CloseReason,m.SaleType,m.ReturnOrderOnly from main.tblOutlets m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutlets");
                }
                db.execBatch("create table exp.[tblOutletCoordinates](OL_Id bigint not null,Latitude float not null,Longitude float not null,Precision int not null,Dlm datetime not null, primary key(OL_Id))");
                if (db.execute("insert into exp.tblOutletCoordinates select m.OL_Id,m.Latitude,m.Longitude,m.Precision,julianday(m.Dlm) from main.tblOutletCoordinates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletCoordinates");
                }
                // Activity/delivery links are selected by their own version and bit 4, not through
                // the create, delete or edit requests.
                db.execBatch("create table exp.[tblOutletRequestActivityTypeDeliveryTypeLinks](RequestID guidchar not null,ActivityType int not null,DeliveryType_ID int not null,DLM datetime not null,Status tinyint not null, primary key(RequestID,ActivityType,DeliveryType_ID))");
                if (db.execute("insert into exp.tblOutletRequestActivityTypeDeliveryTypeLinks select m.RequestID,m.ActivityType,m.DeliveryType_ID,julianday(m.DLM),m.Status from main.tblOutletRequestActivityTypeDeliveryTypeLinks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletRequestActivityTypeDeliveryTypeLinks");
                }
                // OL_id is nullable in the create-request copy, so requests that have no outlet id
                // yet are still exported.
                db.execBatch("create table exp.[tblOutletCreateRequest](RequestID guidchar not null,CreationDate datetime not null,OrgStructureID guidchar null,Cust_id int not null,OL_id bigint null,OL_Code nvarchar(50) null,OLTradingName nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,KLADR_ID int null,House nvarchar(25) null,HouseLetter nvarchar(25) null,Block nvarchar(25) null,BlockLetter nvarchar(25) null,Flat nvarchar(25) null,Place nvarchar(25) null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,Network_ID int not null,ExternalFormat_ID int null,Comment nvarchar(4000) null,CommentCanceling nvarchar(4000) null,Latitude float null,Longitude float null,NeedFirstLevelValidation bit not null,NeedSecondLevelValidation bit not null,IncompleteInformation bit not null,StatusResult tinyint null,ReasonsCanceling tinyint null,RequestSource tinyint not null,HasDuplicates bit null,DLM datetime not null,AdditionalInfo nvarchar(4000) null,Status tinyint not null,IsNationalAccount bit null, primary key(RequestID))");
                if (db.execute("insert into exp.tblOutletCreateRequest select m.RequestID,julianday(m.CreationDate),m.OrgStructureID,m.Cust_id,m.OL_id,m.OL_Code,m.OLTradingName,m.OLDeliveryAddress,m.KLADR_ID,m.House,m.HouseLetter,m.Block,m.BlockLetter,m.Flat,m.Place,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.Network_ID,m.ExternalFormat_ID,m.Comment,m.CommentCanceling,m.Latitude,m.Longitude,m.NeedFirstLevelValidation,m.NeedSecondLevelValidation,m.IncompleteInformation,m.StatusResult,m.ReasonsCanceling,m.RequestSource,m.HasDuplicates,julianday(m.DLM),m.AdditionalInfo,m.Status,m.IsNationalAccount from main.tblOutletCreateRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletCreateRequest");
                }
                db.execBatch("create table exp.[tblOutletDeleteRequest](RequestID guidchar not null,CreationDate datetime not null,OrgStructureID guidchar null,OL_id bigint not null,CloseReason tinyint not null,CloseReasonComment nvarchar(4000) null,NeedFirstLevelValidation bit not null,NeedSecondLevelValidation bit not null,RequestSource tinyint not null,HasDuplicates bit null,ReasonsCanceling tinyint null,CommentCanceling nvarchar(4000) null,Latitude float null,Longitude float null,StatusResult tinyint not null,DLM datetime not null,AdditionalInfo nvarchar(4000) null,IncompleteInformation bit null,Status tinyint not null,IsNationalAccount bit null, primary key(RequestID))");
                if (db.execute("insert into exp.tblOutletDeleteRequest select m.RequestID,julianday(m.CreationDate),m.OrgStructureID,m.OL_id,m.CloseReason,m.CloseReasonComment,m.NeedFirstLevelValidation,m.NeedSecondLevelValidation,m.RequestSource,m.HasDuplicates,m.ReasonsCanceling,m.CommentCanceling,m.Latitude,m.Longitude,m.StatusResult,julianday(m.DLM),m.AdditionalInfo,m.IncompleteInformation,m.Status,m.IsNationalAccount from main.tblOutletDeleteRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletDeleteRequest");
                }
                db.execBatch("create table exp.[tblOutletEditRequest](RequestID guidchar not null,CreationDate datetime not null,OrgStructureID guidchar null,Cust_id int not null,OL_id bigint not null,OLTradingName nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,KLADR_ID int null,House nvarchar(25) null,HouseLetter nvarchar(25) null,Block nvarchar(25) null,BlockLetter nvarchar(25) null,Flat nvarchar(25) null,Place nvarchar(25) null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,Network_ID int not null,ExternalFormat_ID int null,Comment nvarchar(4000) null,CommentCanceling nvarchar(4000) null,Latitude float null,Longitude float null,NeedFirstLevelValidation bit not null,NeedSecondLevelValidation bit not null,IncompleteInformation bit not null,StatusResult tinyint null,ReasonsCanceling tinyint null,RequestSource tinyint not null,HasDuplicates bit null,DLM datetime not null,AdditionalInfo nvarchar(4000) null,OL_Code nvarchar(50) null,Status tinyint not null,IsNationalAccount bit null, primary key(RequestID))");
                if (db.execute("insert into exp.tblOutletEditRequest select m.RequestID,julianday(m.CreationDate),m.OrgStructureID,m.Cust_id,m.OL_id,m.OLTradingName,m.OLDeliveryAddress,m.KLADR_ID,m.House,m.HouseLetter,m.Block,m.BlockLetter,m.Flat,m.Place,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.Network_ID,m.ExternalFormat_ID,m.Comment,m.CommentCanceling,m.Latitude,m.Longitude,m.NeedFirstLevelValidation,m.NeedSecondLevelValidation,m.IncompleteInformation,m.StatusResult,m.ReasonsCanceling,m.RequestSource,m.HasDuplicates,julianday(m.DLM),m.AdditionalInfo,m.OL_Code,m.Status,m.IsNationalAccount from main.tblOutletEditRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletEditRequest");
                }
                db.execBatch("create table exp.[tblOutletOrderDTmpl](Template_Id guidchar not null,Product_Id int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null, primary key(Template_Id,Product_Id))");
                if (db.execute("insert into exp.tblOutletOrderDTmpl select s.Template_Id,s.Product_Id,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT from main.tblOutletOrderDTmpl s inner join main.tblOutletOrderHTmpl m on(m.Template_Id=s.Template_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderDTmpl");
                }
                db.execBatch("create table exp.[tblOutletOrderHTmpl](Template_Id guidchar not null,OL_Id bigint not null,Name nvarchar(50) not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit tinyint not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,IsLocalProducts bit not null,Signature image null,PayDate datetime null,Dlm datetime not null,Status tinyint not null, primary key(Template_Id))");
                if (db.execute("insert into exp.tblOutletOrderHTmpl select m.Template_Id,m.OL_Id,m.Name,julianday(m.OrderExecutionDate),m.PayForm_Id,m.ResponsiblePerson,m.OLOrderAmount,m.Discount,m.ConsumerUnit,m.OLDeliveryAddress,m.ProxySeries,m.ProxyNumber,julianday(m.ProxyDate),m.VatCalcMode,m.VAT_Sum,m.TransportCost,m.W_Id,m.Operation_Id,m.Comments,m.IsReturn,m.IsLocalProducts,m.Signature,julianday(m.PayDate),julianday(m.Dlm),m.Status from main.tblOutletOrderHTmpl m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderHTmpl");
                }
                db.execBatch("create table exp.[tblOutletPOS](OL_Id bigint not null,POS_Id int not null,Dlm datetime not null,Status tinyint not null,SetupQty int not null,LastSetupDate datetime null,OrderQty int not null,LastOrderDate datetime null, primary key(OL_Id,POS_Id))");
                if (db.execute("insert into exp.tblOutletPOS select m.OL_Id,m.POS_Id,julianday(m.Dlm),m.Status,m.SetupQty,julianday(m.LastSetupDate),m.OrderQty,julianday(m.LastOrderDate) from main.tblOutletPOS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletPOS");
                }
                db.execBatch("create table exp.[tblPOSRepairsBreakagesLinks](POSRepairs_Id bigint not null,POSBreakage_Id int not null,Status tinyint not null,Dlm datetime not null, primary key(POSRepairs_Id,POSBreakage_Id))");
                if (db.execute("insert into exp.tblPOSRepairsBreakagesLinks select s.POSRepairs_Id,s.POSBreakage_Id,s.Status,julianday(s.Dlm) from main.tblPOSRepairsBreakagesLinks s inner join main.tblPOSRepairs m on(m.POSRepairs_Id=s.POSRepairs_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRepairsBreakagesLinks");
                }
                db.execBatch("create table exp.[tblPOSRepairs](POSRepairs_Id bigint not null,POSRepairsDate datetime not null,OL_Id bigint null,POSW_ID guidchar null,POS_Id int not null,DateRepairEnd datetime null,Comment nvarchar(250) null,DateConfirm datetime null,Status tinyint not null,Dlm datetime not null,IsRepeated int not null,IsFalseAlarm bit null,NeedM2Approve bit null,ModelCorrection nvarchar(50) null,SerialNumberCorrection nvarchar(50) null,ReleaseDateCorrection datetime null,RepairStatus tinyint not null,SPComment nvarchar(256) null,Cust_id int null,OrgStructureID guidchar null,POSSC_ID int null,FBG1 bigint null,FD4 datetime null,FB1 bit null,IsDiagnostic bit not null,NonCompletionReason tinyint null, primary key(POSRepairs_Id))");
                if (db.execute("insert into exp.tblPOSRepairs select m.POSRepairs_Id,julianday(m.POSRepairsDate),m.OL_Id,m.POSW_ID,m.POS_Id,julianday(m.DateRepairEnd),m.Comment,julianday(m.DateConfirm),m.Status,julianday(m.Dlm),m.IsRepeated,m.IsFalseAlarm,m.NeedM2Approve,m.ModelCorrection,m.SerialNumberCorrection,julianday(m.ReleaseDateCorrection),m.RepairStatus,m.SPComment,m.Cust_id,m.OrgStructureID,m.POSSC_ID,m.FBG1,julianday(m.FD4),m.FB1,m.IsDiagnostic,m.NonCompletionReason from main.tblPOSRepairs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRepairs");
                }
                db.execBatch("create table exp.[tblPOSRequestForDeinstall](RequestId guidchar not null,Date datetime not null,Ol_Id bigint not null,OrgstructureId guidchar not null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FailureReason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForDeinstall select m.RequestId,julianday(m.Date),m.Ol_Id,m.OrgstructureId,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),m.FailureReason,julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForDeinstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForDeinstall");
                }
                db.execBatch("create table exp.[tblPOSRequestForInstall](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_Id bigint not null,POSW_ID guidchar not null,POSType_Id int null,POS_Id int null,ExpectedDate datetime not null,OutOfStock bit not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,Reason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForInstall select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_Id,m.POSW_ID,m.POSType_Id,m.POS_Id,julianday(m.ExpectedDate),m.OutOfStock,m.Comment,m.RequestStatus,julianday(m.Dlm),m.Reason,julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForInstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForInstall");
                }
                db.execBatch("create table exp.[tblPOSRequestForMovement](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_IdFrom bigint not null,Ol_IdTo bigint null,OL_CodeTo nvarchar(25) null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForMovement select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_IdFrom,m.Ol_IdTo,m.OL_CodeTo,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForMovement m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForMovement");
                }
                // ScanCode is copied unchanged; only LastDateOfConfirmation goes through
                // julianday.
                db.execBatch("create table exp.[tblPOS](POS_Id int not null,ScanCode varchar(8000) null,LastDateOfConfirmation datetime null, primary key(POS_Id))");
                if (db.execute("insert into exp.tblPOS select m.POS_Id,m.ScanCode,julianday(m.LastDateOfConfirmation) from main.tblPOS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOS");
                }
            }
            // The user, coordinate, time-track, viewed-history, event log, import-info and
            // order-finishing tables are each marked and copied by their own version, with no
            // joins.
            if (exchFlags != 0) {
                db.execBatch("update main.tblMobileModuleUser set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileModuleUser");
                db.execBatch("update main.tblMerchCoordinates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMerchCoordinates");
                db.execBatch("update main.tblMobileModuleUserTimeTrack set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileModuleUserTimeTrack");
                db.execBatch("update main.tblInformationViewedHistory set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblInformationViewedHistory");
                db.execBatch("update main.tblMobileDbManagerEvents set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileDbManagerEvents");
                db.execBatch("update main.tblMobileSyncImportInfo set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileSyncImportInfo");
                db.execBatch("update main.tblMobileModuleOrderFinishing set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileModuleOrderFinishing");
                // OrgStructureID is the only key of the export copy, so at most one user row per
                // OrgStructureID can be inserted without the insert failing.
                db.execBatch("create table exp.[tblMobileModuleUser](OrgStructureID guidchar not null,MobileModuleUserID guidchar not null,Merch_id int not null,MobileVersion nvarchar(50) null,DevOsVersion nvarchar(50) null,DevModelName nvarchar(250) null,OSVersion nvarchar(50) null,FreeMemory int null,RAMFreeMemory int null,BatChargeLevel int null,IsRootDevice int not null,DLM datetime not null,MobileModuleUserProfileID guidchar not null,StartCustNumber int not null,LastFivePasswordsHistory nvarchar(4000) null,ShardId int null, primary key(OrgStructureID))");
                if (db.execute("insert into exp.tblMobileModuleUser select m.OrgStructureID,m.MobileModuleUserID,m.Merch_id,m.MobileVersion,m.DevOsVersion,m.DevModelName,m.OSVersion,m.FreeMemory,m.RAMFreeMemory,m.BatChargeLevel,m.IsRootDevice,julianday(m.DLM),m.MobileModuleUserProfileID,m.StartCustNumber,m.LastFivePasswordsHistory,m.ShardId from main.tblMobileModuleUser m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileModuleUser");
                }
                db.execBatch("create table exp.[tblMerchCoordinates](Id bigint not null,Atime datetime null,Latitude float null,Longitude float null, primary key(Id))");
                if (db.execute("insert into exp.tblMerchCoordinates select m.Id,julianday(m.Atime),m.Latitude,m.Longitude from main.tblMerchCoordinates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMerchCoordinates");
                }
                db.execBatch("create table exp.[tblMobileModuleUserTimeTrack](MobileModuleUserID guidchar not null,Date datetime not null,StartTime datetime null,StartLatitude float null,StartLongitude float null,EndTime datetime null,EndLatitude float null,EndLongitude float null, primary key(MobileModuleUserID,Date))");
                if (db.execute("insert into exp.tblMobileModuleUserTimeTrack select m.MobileModuleUserID,julianday(m.Date),julianday(m.StartTime),m.StartLatitude,m.StartLongitude,julianday(m.EndTime),m.EndLatitude,m.EndLongitude from main.tblMobileModuleUserTimeTrack m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileModuleUserTimeTrack");
                }
                db.execBatch("create table exp.[tblInformationViewedHistory](Info_Id guidchar not null,OrgStructureID guidchar not null,ViewedDate datetime not null, primary key(Info_Id,OrgStructureID))");
                if (db.execute("insert into exp.tblInformationViewedHistory select m.Info_Id,m.OrgStructureID,julianday(m.ViewedDate) from main.tblInformationViewedHistory m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblInformationViewedHistory");
                }
                // EventTime is the only key of the export copy. Qualifying source rows must have
                // distinct EventTime values, or the insert fails.
                db.execBatch("create table exp.[tblMobileDbManagerEvents](EventTime datetime not null,EventTypeId int not null, primary key(EventTime))");
                if (db.execute("insert into exp.tblMobileDbManagerEvents select julianday(m.EventTime),m.EventTypeId from main.tblMobileDbManagerEvents m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileDbManagerEvents");
                }
                db.execBatch("create table exp.[tblMobileSyncImportInfo](RR_RowId int not null,SMI_ID guidchar not null,ImportDate datetime null, primary key(RR_RowId))");
                if (db.execute("insert into exp.tblMobileSyncImportInfo select m.RR_RowId,m.SMI_ID,julianday(m.ImportDate) from main.tblMobileSyncImportInfo m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileSyncImportInfo");
                }
                // DateLastOrder is a varchar(11) key and is copied as text, without julianday.
                // TimeLastOrder is converted.
                db.execBatch("create table exp.[tblMobileModuleOrderFinishing](DateLastOrder varchar(11) not null,TimeLastOrder datetime not null,OrderingFinished bit not null,OrderingRequest bit not null, primary key(DateLastOrder))");
                if (db.execute("insert into exp.tblMobileModuleOrderFinishing select m.DateLastOrder,julianday(m.TimeLastOrder),m.OrderingFinished,m.OrderingRequest from main.tblMobileModuleOrderFinishing m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileModuleOrderFinishing");
                }
            }
            // 0x1400 covers 0x400 and 0x1000. Bit 0x400 reaches this block even when exchFlags is
            // 0.
            if ((mods & 0x1400) != 0) {
                db.execBatch("update main.tblBuildingByOrganization set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblBuildingByOrganization");
                db.execBatch("update main.tblConcreteBuildingStages set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblConcreteBuildingStages");
                db.execBatch("update main.tblBuildings set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblBuildings");
                db.execBatch("update main.tblOrganizationDepartments set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOrganizationDepartments");
                db.execBatch("update main.tblOrganizationEmployees set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOrganizationEmployees");
                db.execBatch("update main.tblTasks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTasks");
                db.execBatch("update main.tblTasksByDestination set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTasksByDestination");
                db.execBatch("update main.tblTasksCompletion set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTasksCompletion");
                db.execBatch("update main.tblOrganizations set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOrganizations");
                db.execBatch("update main.tblProjects set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblProjects");
                db.execBatch("update main.tblVisits set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblVisits");
                db.execBatch("update main.tblDeliveryReports set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblDeliveryReports");
                db.execBatch("create table exp.[tblBuildingByOrganization](buildingId guidchar not null,OrganizationID guidchar not null,OrganizationRoleID guidchar not null,ActiveFrom datetime not null,Status tinyint not null,DLM datetime not null, primary key(buildingId,OrganizationID,OrganizationRoleID,ActiveFrom))");
                if (db.execute("insert into exp.tblBuildingByOrganization select m.buildingId,m.OrganizationID,m.OrganizationRoleID,julianday(m.ActiveFrom),m.Status,julianday(m.DLM) from main.tblBuildingByOrganization m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblBuildingByOrganization");
                }
                db.execBatch("create table exp.[tblConcreteBuildingStages](BuildingStageID guidchar not null,BuildingID guidchar not null,ActiveFrom datetime not null,Start datetime not null,Finish datetime not null,Status tinyint not null,DLM datetime not null, primary key(BuildingStageID,BuildingID,ActiveFrom))");
                if (db.execute("insert into exp.tblConcreteBuildingStages select m.BuildingStageID,m.BuildingID,julianday(m.ActiveFrom),julianday(m.Start),julianday(m.Finish),m.Status,julianday(m.DLM) from main.tblConcreteBuildingStages m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblConcreteBuildingStages");
                }
                db.execBatch("create table exp.[tblBuildings](BuildingID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,ProjectID guidchar not null,Name nvarchar(255) not null,Code nvarchar(50) null,ShortName nvarchar(150) not null,Address nvarchar(500) null,BuildingStageID guidchar not null,Status tinyint not null,Information nvarchar(4000) null,DLM datetime not null,AmountBuildings int not null,Area_id int not null,GeographyId guidchar null, primary key(BuildingID,ActiveFrom))");
                if (db.execute("insert into exp.tblBuildings select m.BuildingID,julianday(m.ActiveFrom),m.BVisitID,m.ProjectID,m.Name,m.Code,m.ShortName,m.Address,m.BuildingStageID,m.Status,m.Information,julianday(m.DLM),m.AmountBuildings,m.Area_id,m.GeographyId from main.tblBuildings m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblBuildings");
                }
                db.execBatch("create table exp.[tblOrganizationDepartments](OrganizationDepartmentID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,Name nvarchar(255) not null,Code nvarchar(50) null,Status tinyint not null,DLM datetime not null, primary key(OrganizationDepartmentID,ActiveFrom))");
                if (db.execute("insert into exp.tblOrganizationDepartments select m.OrganizationDepartmentID,julianday(m.ActiveFrom),m.BVisitID,m.Name,m.Code,m.Status,julianday(m.DLM) from main.tblOrganizationDepartments m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizationDepartments");
                }
                db.execBatch("create table exp.[tblOrganizationEmployees](OrganizationEmployeeID guidchar not null,ActiveFrom datetime not null,OrganizationID guidchar not null,BVisitID guidchar null,Name nvarchar(500) not null,Code nvarchar(50) null,BirthDate datetime null,EmployeePositionID guidchar not null,OrganizationDepartmentID guidchar not null,Address nvarchar(500) null,WorkPhone nvarchar(50) null,CellPhone nvarchar(50) null,Email nvarchar(100) null,Comment nvarchar(4000) null,MakeDecisions bit not null,Status tinyint not null,DLM datetime not null, primary key(OrganizationEmployeeID,ActiveFrom))");
                if (db.execute("insert into exp.tblOrganizationEmployees select m.OrganizationEmployeeID,julianday(m.ActiveFrom),m.OrganizationID,m.BVisitID,m.Name,m.Code,julianday(m.BirthDate),m.EmployeePositionID,m.OrganizationDepartmentID,m.Address,m.WorkPhone,m.CellPhone,m.Email,m.Comment,m.MakeDecisions,m.Status,julianday(m.DLM) from main.tblOrganizationEmployees m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizationEmployees");
                }
                // Organization needs, product needs and visit employees are not filtered by their
                // own version. They follow their visit in tblVisits through BVisitID.
                db.execBatch("create table exp.[tblOrganizationNeeds](OrganizationID guidchar not null,NeedID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar not null,Qty numeric(15,2) not null,DLM datetime not null, primary key(OrganizationID,NeedID,ActiveFrom))");
                if (db.execute("insert into exp.tblOrganizationNeeds select s.OrganizationID,s.NeedID,julianday(s.ActiveFrom),s.BVisitID,s.Qty,julianday(s.DLM) from main.tblOrganizationNeeds s inner join main.tblVisits m on(m.BVisitID=s.BVisitID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizationNeeds");
                }
                db.execBatch("create table exp.[tblTasks](TaskID guidchar not null,Name nvarchar(255) not null,Comment nvarchar(4000) null,StartDate datetime not null,EndDate datetime null,Period tinyint not null,Status tinyint not null,DLM datetime not null, primary key(TaskID))");
                if (db.execute("insert into exp.tblTasks select m.TaskID,m.Name,m.Comment,julianday(m.StartDate),julianday(m.EndDate),m.Period,m.Status,julianday(m.DLM) from main.tblTasks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblTasks");
                }
                db.execBatch("create table exp.[tblTasksByDestination](TaskID guidchar not null,DestinationType int not null,DestinationID guidchar not null,Status tinyint not null,DLM datetime not null, primary key(TaskID,DestinationType,DestinationID))");
                if (db.execute("insert into exp.tblTasksByDestination select m.TaskID,m.DestinationType,m.DestinationID,m.Status,julianday(m.DLM) from main.tblTasksByDestination m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblTasksByDestination");
                }
                db.execBatch("create table exp.[tblTasksCompletion](TaskID guidchar not null,DestinationType int not null,DestinationID guidchar not null,BVisitID guidchar not null,Comment nvarchar(4000) null,CompletionDate datetime not null,Status tinyint not null,DLM datetime not null, primary key(TaskID,DestinationType,DestinationID,BVisitID))");
                if (db.execute("insert into exp.tblTasksCompletion select m.TaskID,m.DestinationType,m.DestinationID,m.BVisitID,m.Comment,julianday(m.CompletionDate),m.Status,julianday(m.DLM) from main.tblTasksCompletion m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblTasksCompletion");
                }
                db.execBatch("create table exp.[tblOrganizations](OrganizationID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,Code nvarchar(50) null,Name nvarchar(255) not null,ShortName nvarchar(150) not null,OrganizationTypeID guidchar not null,HoldingID guidchar not null,URL nvarchar(4000) null,Information nvarchar(4000) null,Profile int null,IsOther int null,OrganizationRoleID guidchar null,Status tinyint not null,DLM datetime not null, primary key(OrganizationID,ActiveFrom))");
                if (db.execute("insert into exp.tblOrganizations select m.OrganizationID,julianday(m.ActiveFrom),m.BVisitID,m.Code,m.Name,m.ShortName,m.OrganizationTypeID,m.HoldingID,m.URL,m.Information,m.Profile,m.IsOther,m.OrganizationRoleID,m.Status,julianday(m.DLM) from main.tblOrganizations m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizations");
                }
                db.execBatch("create table exp.[tblProjects](ProjectID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,Code nvarchar(50) null,Name nvarchar(255) not null,ShortName nvarchar(150) not null,Stage tinyint not null,ProjectTypeID guidchar not null,NetworkProgramID guidchar not null,Information nvarchar(4000) null,URL nvarchar(4000) null,DLM datetime not null,Status tinyint not null, primary key(ProjectID,ActiveFrom))");
                if (db.execute("insert into exp.tblProjects select m.ProjectID,julianday(m.ActiveFrom),m.BVisitID,m.Code,m.Name,m.ShortName,m.Stage,m.ProjectTypeID,m.NetworkProgramID,m.Information,m.URL,julianday(m.DLM),m.Status from main.tblProjects m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblProjects");
                }
                db.execBatch("create table exp.[tblProductNeeds](BVisitID guidchar not null,BuildingID guidchar not null,Product_Id int not null,Qty int not null,DLM datetime not null, primary key(BVisitID,BuildingID,Product_Id))");
                if (db.execute("insert into exp.tblProductNeeds select s.BVisitID,s.BuildingID,s.Product_Id,s.Qty,julianday(s.DLM) from main.tblProductNeeds s inner join main.tblVisits m on(m.BVisitID=s.BVisitID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblProductNeeds");
                }
                db.execBatch("create table exp.[tblVisitEmployees](BVisitID guidchar not null,OrganizationEmployeeID guidchar not null,Status tinyint not null,DLM datetime not null, primary key(BVisitID,OrganizationEmployeeID))");
                if (db.execute("insert into exp.tblVisitEmployees select s.BVisitID,s.OrganizationEmployeeID,s.Status,julianday(s.DLM) from main.tblVisitEmployees s inner join main.tblVisits m on(m.BVisitID=s.BVisitID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblVisitEmployees");
                }
                db.execBatch("create table exp.[tblVisits](BVisitID guidchar not null,BVisitTypeID guidchar not null,ProjectID guidchar null,OrganizationID guidchar null,ContactType tinyint null,StartTime datetime not null,EndTime datetime not null,DurationMS int not null,Latitude float null,Longitude float null,Status tinyint not null,DLM datetime not null, primary key(BVisitID))");
                if (db.execute("insert into exp.tblVisits select m.BVisitID,m.BVisitTypeID,m.ProjectID,m.OrganizationID,m.ContactType,julianday(m.StartTime),julianday(m.EndTime),m.DurationMS,m.Latitude,m.Longitude,m.Status,julianday(m.DLM) from main.tblVisits m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblVisits");
                }
                db.execBatch("create table exp.[tblDeliveryReports](DeliveryPeriod char(7) not null,CustomerOrganizationID guidchar not null,BuildingID guidchar not null,BuyerOrganizationID guidchar not null,ProductID int not null,Qty int not null,DiscountProvided float not null,DLM datetime not null,Status tinyint not null, primary key(DeliveryPeriod,CustomerOrganizationID,BuildingID,BuyerOrganizationID,ProductID))");
                if (db.execute("insert into exp.tblDeliveryReports select m.DeliveryPeriod,m.CustomerOrganizationID,m.BuildingID,m.BuyerOrganizationID,m.ProductID,m.Qty,m.DiscountProvided,julianday(m.DLM),m.Status from main.tblDeliveryReports m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblDeliveryReports");
                }
            }
            // 0x50000 covers 0x10000 and 0x40000. For example, mods = 0x10000 passes the outer
            // 0x51418 test, gives exchFlags = 0 and misses 0x1400, so this event block is the only
            // one that runs in this stage.
            if ((0x50000 & mods) != 0) {
                db.execBatch("update main.tblEventExecutionSessionH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblEventExecutionSessionH");
                db.execBatch("update main.tblEventRecurrences set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblEventRecurrences");
                db.execBatch("update main.tblEvents set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblEvents");
                db.execBatch("update main.tblEventSessionGPS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblEventSessionGPS");
                db.execBatch("update main.tblOutletRoutesSvm set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletRoutesSvm");
                // Distribution lines reach the session header through two joins: first to
                // tblDistributionH on SessionId, then to tblEventExecutionSessionH. A line with no
                // tblDistributionH row is not exported, even when its session qualifies.
                db.execBatch("create table exp.[tblDistributionD](SessionId guidchar not null,Product_Id int not null,Distribution int null,Price float null,Facing int null,OutOfStockReason tinyint null, primary key(SessionId,Product_Id))");
                if (db.execute("insert into exp.tblDistributionD select s.SessionId,s.Product_Id,s.Distribution,s.Price,s.Facing,s.OutOfStockReason from main.tblDistributionD s inner join main.tblDistributionH s1 on(s1.SessionId=s.SessionId) inner join main.tblEventExecutionSessionH m on(m.SessionId=s1.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblDistributionD");
                }
                db.execBatch("create table exp.[tblDistributionH](SessionId guidchar not null,DistributionCaptureMode tinyint null,FacingCaptureMode tinyint null,PriceCaptureMode tinyint null,Status tinyint not null, primary key(SessionId))");
                if (db.execute("insert into exp.tblDistributionH select s.SessionId,s.DistributionCaptureMode,s.FacingCaptureMode,s.PriceCaptureMode,s.Status from main.tblDistributionH s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblDistributionH");
                }
                db.execBatch("create table exp.[tblInvestmentBySession](SessionId guidchar not null,InvestmentId guidchar not null,InvestmentQty int not null,Price decimal(18,5) not null,Status tinyint not null,DLM datetime not null, primary key(SessionId,InvestmentId))");
                if (db.execute("insert into exp.tblInvestmentBySession select s.SessionId,s.InvestmentId,s.InvestmentQty,s.Price,s.Status,julianday(s.DLM) from main.tblInvestmentBySession s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblInvestmentBySession");
                }
                // Warehouse inventory rows join the session header on SessionId. SessionId is
                // nullable in this copy, but rows where it is NULL never match the inner join, so
                // they are not exported.
                db.execBatch("create table exp.[tblPOSWarehouseInventoryItems](WI_ID guidchar not null,InventoryDate datetime not null,POS_ID int null,POSType_ID int null,POSBrand_ID int null,POSW_ID guidchar not null,InvPeriodId guidchar not null,OrgStructureID guidchar not null,SessionId guidchar null,TechnicalConditionID tinyint null,Result tinyint not null,AbsentReason tinyint null,Serial_No nvarchar(50) null,YearProduction datetime null,ScanCode varchar(8000) null,BT_Code varchar(8000) null,Status tinyint not null,DLM datetime not null,Comment nvarchar(100) null,IsSidesOK bit null,AreScreenAndBrandOK bit null,IsBottomGridOnFront bit null,AreDoorsOK bit null,ShelvesAmmount int null,AreShelvesOK bit null,ShelveHoldersAmmount int null,IsClean bit null,IsPackedIsMarked bit null,IsCasingOK bit null,HasPump bit null,HasBeerContour bit null,NoBathDefects bit null,HasCompressor bit null, primary key(WI_ID))");
                if (db.execute("insert into exp.tblPOSWarehouseInventoryItems select s.WI_ID,julianday(s.InventoryDate),s.POS_ID,s.POSType_ID,s.POSBrand_ID,s.POSW_ID,s.InvPeriodId,s.OrgStructureID,s.SessionId,s.TechnicalConditionID,s.Result,s.AbsentReason,s.Serial_No,julianday(s.YearProduction),s.ScanCode,s.BT_Code,s.Status,julianday(s.DLM),s.Comment,s.IsSidesOK,s.AreScreenAndBrandOK,s.IsBottomGridOnFront,s.AreDoorsOK,s.ShelvesAmmount,s.AreShelvesOK,s.ShelveHoldersAmmount,s.IsClean,s.IsPackedIsMarked,s.IsCasingOK,s.HasPump,s.HasBeerContour,s.NoBathDefects,s.HasCompressor from main.tblPOSWarehouseInventoryItems s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSWarehouseInventoryItems");
                }
                db.execBatch("create table exp.[tblSessionOutletPOSM](SessionId guidchar not null,POS_Id int not null,ConfirmedQty int not null,UnconfirmedReason_Id int null, primary key(SessionId,POS_Id))");
                if (db.execute("insert into exp.tblSessionOutletPOSM select s.SessionId,s.POS_Id,s.ConfirmedQty,s.UnconfirmedReason_Id from main.tblSessionOutletPOSM s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblSessionOutletPOSM");
                }
                // Start and end times here are bigint values and are copied as stored, without
                // julianday.
                db.execBatch("create table exp.[tblSessionSneak](SessionId guidchar not null,EventId guidchar not null,StartTime bigint not null,StartDetails nvarchar(255) not null,StartTimeZoneName varchar(255) null,StartTimeZoneOffset bigint null,EndTime bigint null,EndDetails nvarchar(255) null,EndTimeZoneName varchar(255) null,EndTimeZoneOffset bigint null, primary key(SessionId))");
                if (db.execute("insert into exp.tblSessionSneak select s.SessionId,s.EventId,s.StartTime,s.StartDetails,s.StartTimeZoneName,s.StartTimeZoneOffset,s.EndTime,s.EndDetails,s.EndTimeZoneName,s.EndTimeZoneOffset from main.tblSessionSneak s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblSessionSneak");
                }
                db.execBatch("create table exp.[tblEventExecutionSessionD](SessionId guidchar not null,ItemTypeId tinyint not null,ItemId varchar(100) not null, primary key(SessionId,ItemTypeId,ItemId))");
                if (db.execute("insert into exp.tblEventExecutionSessionD select s.SessionId,s.ItemTypeId,s.ItemId from main.tblEventExecutionSessionD s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventExecutionSessionD");
                }
                db.execBatch("create table exp.[tblEventExecutionSessionH](SessionId guidchar not null,EventId guidchar not null,OrgStructureID guidchar not null,BeginDate datetime not null,Duration int not null,Comment nvarchar(4000) null,Inaccessible bit not null,ReasonId int null,DelegatedOrgStructureID nvarchar(255) null,POSCategoryMode int null,Status tinyint not null, primary key(SessionId))");
                if (db.execute("insert into exp.tblEventExecutionSessionH select m.SessionId,m.EventId,m.OrgStructureID,julianday(m.BeginDate),m.Duration,m.Comment,m.Inaccessible,m.ReasonId,m.DelegatedOrgStructureID,m.POSCategoryMode,m.Status from main.tblEventExecutionSessionH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventExecutionSessionH");
                }
                // Event items, links, org-structure rows and reminders follow tblEvents on
                // EventId, not their own version.
                db.execBatch("create table exp.[tblEventItems](EventId guidchar not null,ItemTypeId tinyint not null,ItemId varchar(100) not null,Status tinyint not null, primary key(EventId,ItemTypeId,ItemId))");
                if (db.execute("insert into exp.tblEventItems select s.EventId,s.ItemTypeId,s.ItemId,s.Status from main.tblEventItems s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventItems");
                }
                db.execBatch("create table exp.[tblEventLinks](EventId guidchar not null,OwnerOrgStructureID guidchar not null,LinkedToEventId guidchar null,OrgStructureID guidchar null,Date datetime null,Status tinyint not null, primary key(EventId))");
                if (db.execute("insert into exp.tblEventLinks select s.EventId,s.OwnerOrgStructureID,s.LinkedToEventId,s.OrgStructureID,julianday(s.Date),s.Status from main.tblEventLinks s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventLinks");
                }
                db.execBatch("create table exp.[tblEventByOrgStructure](EventId guidchar not null,OrgStructureID guidchar not null,State tinyint not null,Status tinyint not null, primary key(EventId,OrgStructureID))");
                if (db.execute("insert into exp.tblEventByOrgStructure select s.EventId,s.OrgStructureID,s.State,s.Status from main.tblEventByOrgStructure s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventByOrgStructure");
                }
                db.execBatch("create table exp.[tblEventReminders](ReminderId guidchar not null,EventId guidchar not null,Minutes int not null,ReminderStatus tinyint not null,Status tinyint not null, primary key(ReminderId))");
                if (db.execute("insert into exp.tblEventReminders select s.ReminderId,s.EventId,s.Minutes,s.ReminderStatus,s.Status from main.tblEventReminders s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventReminders");
                }
                // Recurrences are marked and copied by their own version, independently of the
                // events that point to them through Recurrence_ID.
                db.execBatch("create table exp.[tblEventRecurrences](Recurrence_ID guidchar not null,NumberOfOccurences int null,StartDate datetime not null,EndDate datetime null,RecurrenceType int not null,Month tinyint null,Interval int null,IndexOfWeek tinyint null,DaysOfWeek nvarchar(20) null,DayOfMonth tinyint null,Status tinyint not null, primary key(Recurrence_ID))");
                if (db.execute("insert into exp.tblEventRecurrences select m.Recurrence_ID,m.NumberOfOccurences,julianday(m.StartDate),julianday(m.EndDate),m.RecurrenceType,m.Month,m.Interval,m.IndexOfWeek,m.DaysOfWeek,m.DayOfMonth,m.Status from main.tblEventRecurrences m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventRecurrences");
                }
                db.execBatch("create table exp.[tblEvents](EventId guidchar not null,EventTypeId guidchar not null,Name varchar(100) not null,Description nvarchar(4000) not null,DateStart datetime not null,DateEnd datetime not null,CreationDate datetime null,EventStatus tinyint not null,OrgStructureID guidchar not null,Color int not null,Location varchar(100) not null,Mode int not null,StaffGroupID guidchar null,PlannedDay int null,Recurrence_ID guidchar null, primary key(EventId))");
                if (db.execute("insert into exp.tblEvents select m.EventId,m.EventTypeId,m.Name,m.Description,julianday(m.DateStart),julianday(m.DateEnd),julianday(m.CreationDate),m.EventStatus,m.OrgStructureID,m.Color,m.Location,m.Mode,m.StaffGroupID,m.PlannedDay,m.Recurrence_ID from main.tblEvents m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEvents");
                }
                db.execBatch("create table exp.[tblEventSessionGPS](SessionId guidchar not null,Latitude float null,Longitude float null,IsFake bit not null,DLM datetime not null,FinishLatitude float null,FinishLongitude float null, primary key(SessionId))");
                if (db.execute("insert into exp.tblEventSessionGPS select m.SessionId,m.Latitude,m.Longitude,m.IsFake,julianday(m.DLM),m.FinishLatitude,m.FinishLongitude from main.tblEventSessionGPS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventSessionGPS");
                }
                // Supervisor KPI facts follow the session header on SessionId.
                db.execBatch("create table exp.[tblPSKPIExecutionSupervisorFact](KpiId guidchar not null,VersionId guidchar not null,SessionId guidchar not null,Date datetime not null,OL_ID bigint not null,OrgStructureID guidchar not null,Fact float not null, primary key(KpiId,VersionId,SessionId))");
                if (db.execute("insert into exp.tblPSKPIExecutionSupervisorFact select s.KpiId,s.VersionId,s.SessionId,julianday(s.Date),s.OL_ID,s.OrgStructureID,s.Fact from main.tblPSKPIExecutionSupervisorFact s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPSKPIExecutionSupervisorFact");
                }
                db.execBatch("create table exp.[tblOutletRoutesSvm](OL_Id bigint not null,Route_Id bigint not null,OL_Number smallint not null,VisitingTime datetime null,VisitingTimeCompletion datetime null, primary key(OL_Id,Route_Id))");
                if (db.execute("insert into exp.tblOutletRoutesSvm select m.OL_Id,m.Route_Id,m.OL_Number,julianday(m.VisitingTime),julianday(m.VisitingTimeCompletion) from main.tblOutletRoutesSvm m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletRoutesSvm");
                }
            }
            // The same marking and copy steps as under mods & 1. When both bit 0x1 and an
            // exchFlags bit are set, exportOutletCardTables is called from both places in one run.
            if (exchFlags != 0) {
                db.execBatch("update main.tblOutletOrdersDeleted set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrdersDeleted");
                db.execBatch("update main.tblOutletCardGPS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardGPS");
                db.execBatch("update main.tblOutletCardScanCode set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardScanCode");
                db.execBatch("update main.tblPOSInventoryItems set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSInventoryItems");
                db.execBatch("update main.tblQuestionnaireResponse set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblQuestionnaireResponse");
                db.execBatch("update main.tblTraxSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTraxSessions");
                db.execBatch("update main.tblImgRecognitionLogs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblImgRecognitionLogs");
                db.execBatch("update main.tblImgRecognitionSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblImgRecognitionSessions");
                db.execBatch("update main.tblOutletOrderPrintH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrderPrintH");
                db.execBatch("update main.tblOutletCardH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardH");
                exportOutletCardTables(db);
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblOutletOrderTAXNumber set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrderTAXNumber");
                // The copy's rowid column is filled from the implicit rowid of the source table
                // and serves as its primary key.
                db.execBatch("create table exp.[tblOutletOrderTAXNumber](rowid integer not null,OrderNo bigint not null,TAXNumber nvarchar(20) not null,Status tinyint not null, primary key(rowid))");
                if (db.execute("insert into exp.tblOutletOrderTAXNumber select m.rowid,m.OrderNo,m.TAXNumber,m.Status from main.tblOutletOrderTAXNumber m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderTAXNumber");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblPaymentsDeleted set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPaymentsDeleted");
                db.execBatch("update main.tblPayments set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPayments");
                // Payment lines reach tblPayments through tblOrderPayments or tblInvoicePayments
                // on PaymentID. A line without its link row is not exported.
                db.execBatch("create table exp.[tblOrderPaymentsDetails](PaymentID guidchar not null,Product_Id int not null,Price float not null,Product_qty float not null,VAT float not null, primary key(PaymentID,Product_Id))");
                if (db.execute("insert into exp.tblOrderPaymentsDetails select s.PaymentID,s.Product_Id,s.Price,s.Product_qty,s.VAT from main.tblOrderPaymentsDetails s inner join main.tblOrderPayments s1 on(s1.PaymentID=s.PaymentID) inner join main.tblPayments m on(m.PaymentID=s1.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrderPaymentsDetails");
                }
                db.execBatch("create table exp.[tblOrderPayments](PaymentID guidchar not null,OrderNo bigint not null, primary key(PaymentID))");
                if (db.execute("insert into exp.tblOrderPayments select s.PaymentID,s.OrderNo from main.tblOrderPayments s inner join main.tblPayments m on(m.PaymentID=s.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrderPayments");
                }
                db.execBatch("create table exp.[tblInvoicePaymentsDetails](PaymentID guidchar not null,Product_Id int not null,Price float not null,Product_qty float not null,VAT float not null, primary key(PaymentID,Product_Id))");
                if (db.execute("insert into exp.tblInvoicePaymentsDetails select s.PaymentID,s.Product_Id,s.Price,s.Product_qty,s.VAT from main.tblInvoicePaymentsDetails s inner join main.tblInvoicePayments s1 on(s1.PaymentID=s.PaymentID) inner join main.tblPayments m on(m.PaymentID=s1.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblInvoicePaymentsDetails");
                }
                db.execBatch("create table exp.[tblInvoicePayments](PaymentID guidchar not null,Invoice_Id guidchar not null, primary key(PaymentID))");
                if (db.execute("insert into exp.tblInvoicePayments select s.PaymentID,s.Invoice_Id from main.tblInvoicePayments s inner join main.tblPayments m on(m.PaymentID=s.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblInvoicePayments");
                }
                // Deleted payments are marked and copied by their own version, with no join to
                // tblPayments.
                db.execBatch("create table exp.[tblPaymentsDeleted](PaymentID guidchar not null, primary key(PaymentID))");
                if (db.execute("insert into exp.tblPaymentsDeleted select m.PaymentID from main.tblPaymentsDeleted m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPaymentsDeleted");
                }
                db.execBatch("create table exp.[tblPayments](PaymentID guidchar not null,Merch_Id int not null,OrgStructureID guidchar null,Ol_Id bigint not null,PaymentDate datetime not null,TotalSum float not null,Reason nvarchar(50) null,VatCalcMode tinyint not null,PaymentType tinyint not null,VAT_Sum float not null,Pcomp_id guidchar null,ActivityType int null,PaymentReceivedDate datetime null, primary key(PaymentID))");
                if (db.execute("insert into exp.tblPayments select m.PaymentID,m.Merch_Id,m.OrgStructureID,m.Ol_Id,julianday(m.PaymentDate),m.TotalSum,m.Reason,m.VatCalcMode,m.PaymentType,m.VAT_Sum,m.Pcomp_id,m.ActivityType,julianday(m.PaymentReceivedDate) from main.tblPayments m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPayments");
                }
            }
            // 0x41010 covers 0x10, 0x1000 and 0x40000 and is a subset of exchFlags; bit 0x8 is not
            // in it. For example, mods = 0x8 gives exchFlags = 0x8, yet 0x41010 & 0x8 = 0, so task
            // templates are skipped while the other exchFlags blocks run.
            if ((0x41010 & mods) != 0) {
                db.execBatch("update main.tblOutletTaskTemplates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletTaskTemplates");
                db.execBatch("update main.tblOutletTaskCompletion set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletTaskCompletion");
                db.execBatch("create table exp.[tblOutletTaskTemplates](TaskTemplateId guidchar not null,TaskTemplateCode nvarchar(50) null,Name nvarchar(200) not null,Description ntext null,CreationDate datetime not null,TaskType_ID int null,PlannedAmount float null,UseUserTypeForExecution int not null,UseUserTypeForConfirmation int not null,TaskSource tinyint not null,CurrentDayTask int not null,StartDate datetime not null,EndDate datetime not null,OrgStructureID guidchar null,ExecutionObligation tinyint not null,PromoActivities_ID bigint null,Status tinyint not null, primary key(TaskTemplateId))");
                if (db.execute("insert into exp.tblOutletTaskTemplates select m.TaskTemplateId,m.TaskTemplateCode,m.Name,m.Description,julianday(m.CreationDate),m.TaskType_ID,m.PlannedAmount,m.UseUserTypeForExecution,m.UseUserTypeForConfirmation,m.TaskSource,m.CurrentDayTask,julianday(m.StartDate),julianday(m.EndDate),m.OrgStructureID,m.ExecutionObligation,m.PromoActivities_ID,m.Status from main.tblOutletTaskTemplates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskTemplates");
                }
                // Subjects, subject types and user types follow their template in
                // tblOutletTaskTemplates on TaskTemplateId.
                db.execBatch("create table exp.[tblOutletTaskTemplateBySubject](TaskTemplateId guidchar not null,SubjectTypeId tinyint not null,SubjectId varchar(50) not null,Status tinyint not null, primary key(TaskTemplateId,SubjectTypeId,SubjectId))");
                if (db.execute("insert into exp.tblOutletTaskTemplateBySubject select s.TaskTemplateId,s.SubjectTypeId,s.SubjectId,s.Status from main.tblOutletTaskTemplateBySubject s inner join main.tblOutletTaskTemplates m on(m.TaskTemplateId=s.TaskTemplateId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskTemplateBySubject");
                }
                db.execBatch("create table exp.[tblOutletTaskTemplateSubjectTypes](TaskTemplateId guidchar not null,SubjectTypeId tinyint not null,Usage int not null,TableName varchar(50) null,FieldName varchar(50) null, primary key(TaskTemplateId,SubjectTypeId))");
                if (db.execute("insert into exp.tblOutletTaskTemplateSubjectTypes select s.TaskTemplateId,s.SubjectTypeId,s.Usage,s.TableName,s.FieldName from main.tblOutletTaskTemplateSubjectTypes s inner join main.tblOutletTaskTemplates m on(m.TaskTemplateId=s.TaskTemplateId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskTemplateSubjectTypes");
                }
                db.execBatch("create table exp.[tblOutletTaskTemplateUserTypes](TaskTemplateId guidchar not null,UserType_id int not null,Execution int not null,Confirmation int not null,Status tinyint not null, primary key(TaskTemplateId,UserType_id))");
                if (db.execute("insert into exp.tblOutletTaskTemplateUserTypes select s.TaskTemplateId,s.UserType_id,s.Execution,s.Confirmation,s.Status from main.tblOutletTaskTemplateUserTypes s inner join main.tblOutletTaskTemplates m on(m.TaskTemplateId=s.TaskTemplateId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskTemplateUserTypes");
                }
                db.execBatch("create table exp.[tblOutletTaskCompletion](TaskId guidchar not null,TaskTemplateId guidchar not null,Ol_id bigint not null,ExecutionDate datetime not null,ExecutorId guidchar not null,Executed tinyint not null,ExecutionComment nvarchar(200) null,ConfirmatorId guidchar null,ConfirmationDate datetime null,ConfirmationComment nvarchar(200) null,Confirmed tinyint not null,ActualAmount float null,ExecutedSynced tinyint null,IncompleteReason int not null, primary key(TaskId))");
                if (db.execute("insert into exp.tblOutletTaskCompletion select m.TaskId,m.TaskTemplateId,m.Ol_id,julianday(m.ExecutionDate),m.ExecutorId,m.Executed,m.ExecutionComment,m.ConfirmatorId,julianday(m.ConfirmationDate),m.ConfirmationComment,m.Confirmed,m.ActualAmount,m.ExecutedSynced,m.IncompleteReason from main.tblOutletTaskCompletion m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskCompletion");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblProductStocks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblProductStocks");
                db.execBatch("update main.tblWarehouseOrderRequestH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblWarehouseOrderRequestH");
                // Stocks are selected by their own version. Request lines follow their header in
                // tblWarehouseOrderRequestH on WRequestId.
                db.execBatch("create table exp.[tblProductStocks](W_Id guidchar not null,Product_Id int not null,Stock float not null,Required float not null, primary key(W_Id,Product_Id))");
                if (db.execute("insert into exp.tblProductStocks select m.W_Id,m.Product_Id,m.Stock,m.Required from main.tblProductStocks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblProductStocks");
                }
                db.execBatch("create table exp.[tblWarehouseOrderRequestD](WRequestId guidchar not null,Product_Id int not null,Qty float not null, primary key(WRequestId,Product_Id))");
                if (db.execute("insert into exp.tblWarehouseOrderRequestD select s.WRequestId,s.Product_Id,s.Qty from main.tblWarehouseOrderRequestD s inner join main.tblWarehouseOrderRequestH m on(m.WRequestId=s.WRequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblWarehouseOrderRequestD");
                }
                db.execBatch("create table exp.[tblWarehouseOrderRequestH](WRequestId guidchar not null,RequestType tinyint not null,RequestNo bigint not null,RequestDate datetime not null,W_id guidchar null,W_id_VAN guidchar not null,OrgStructureID guidchar not null,Comment nvarchar(4000) null,PlannedPerformanceDate datetime null,Status tinyint not null, primary key(WRequestId))");
                if (db.execute("insert into exp.tblWarehouseOrderRequestH select m.WRequestId,m.RequestType,m.RequestNo,julianday(m.RequestDate),m.W_id,m.W_id_VAN,m.OrgStructureID,m.Comment,julianday(m.PlannedPerformanceDate),m.Status from main.tblWarehouseOrderRequestH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblWarehouseOrderRequestH");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblCutPriceInfo set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblCutPriceInfo");
                db.execBatch("create table exp.[tblCutPriceInfo](Ol_Id bigint not null,UPL_Id int not null,Item_Id nvarchar(20) not null,Date datetime not null,PriceInit float null,PriceOut float null,SalOut_Qty float null,Dlm datetime not null,PriceTypeID guidchar null,Comment nvarchar(500) null, primary key(Ol_Id,UPL_Id,Item_Id,Date))");
                if (db.execute("insert into exp.tblCutPriceInfo select m.Ol_Id,m.UPL_Id,m.Item_Id,julianday(m.Date),m.PriceInit,m.PriceOut,m.SalOut_Qty,julianday(m.Dlm),m.PriceTypeID,m.Comment from main.tblCutPriceInfo m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblCutPriceInfo");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblPROutletContracts set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPROutletContracts");
                // Life-line, cancel-info and reactivation rows follow tblPROutletContracts on
                // OlContractId. Only the contracts table itself is marked.
                db.execBatch("create table exp.[tblOutletLifeLine](OlContractId bigint not null,StartVisitOLCard_Id bigint not null,StartVisitDate datetime not null,LastVisitOLCard_Id bigint not null,LastVisitDate datetime not null,StartVisitOk bit not null,Dlm datetime not null,Status tinyint not null, primary key(OlContractId,StartVisitOLCard_Id))");
                if (db.execute("insert into exp.tblOutletLifeLine select s.OlContractId,s.StartVisitOLCard_Id,julianday(s.StartVisitDate),s.LastVisitOLCard_Id,julianday(s.LastVisitDate),s.StartVisitOk,julianday(s.Dlm),s.Status from main.tblOutletLifeLine s inner join main.tblPROutletContracts m on(m.OlContractId=s.OlContractId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletLifeLine");
                }
                db.execBatch("create table exp.[tblPRCancelInfo](OlContractId bigint not null,Reason_Id int not null,Status tinyint not null,Dlm datetime not null, primary key(OlContractId,Reason_Id))");
                if (db.execute("insert into exp.tblPRCancelInfo select s.OlContractId,s.Reason_Id,s.Status,julianday(s.Dlm) from main.tblPRCancelInfo s inner join main.tblPROutletContracts m on(m.OlContractId=s.OlContractId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPRCancelInfo");
                }
                // OLContractId is nullable here. A reactivation row where it is NULL never matches
                // the inner join, so it is not exported.
                db.execBatch("create table exp.[tblPROutletContractsReactivated](PrctId int not null,Ol_Id bigint not null,OLContractId bigint null,Status tinyint not null,Dlm datetime not null, primary key(PrctId,Ol_Id))");
                if (db.execute("insert into exp.tblPROutletContractsReactivated select s.PrctId,s.Ol_Id,s.OLContractId,s.Status,julianday(s.Dlm) from main.tblPROutletContractsReactivated s inner join main.tblPROutletContracts m on(m.OlContractId=s.OLContractId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPROutletContractsReactivated");
                }
                db.execBatch("create table exp.[tblPROutletContracts](OlContractId bigint not null,prctId int not null,OL_Id bigint not null,OLCard_Id bigint not null,ActivationDate datetime not null,CustomCancelReason nvarchar(200) null,ConcPriceCalcValue float not null,Stock float null,PriceOutTarget float not null,PriceOutConc float null,Discount float null,Violation tinyint not null,State tinyint not null,Status tinyint not null,Dlm datetime not null, primary key(OlContractId))");
                if (db.execute("insert into exp.tblPROutletContracts select m.OlContractId,m.prctId,m.OL_Id,m.OLCard_Id,julianday(m.ActivationDate),m.CustomCancelReason,m.ConcPriceCalcValue,m.Stock,m.PriceOutTarget,m.PriceOutConc,m.Discount,m.Violation,m.State,m.Status,julianday(m.Dlm) from main.tblPROutletContracts m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPROutletContracts");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblDailyPlanForMerchandiser set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblDailyPlanForMerchandiser");
                db.execBatch("create table exp.[tblDailyPlanForMerchandiser](Merch_Id int not null,PlanType tinyint not null,Object_Id nvarchar(50) not null,PlanDate datetime not null,SalesVolume float not null,OrgStructureID guidchar null,Status tinyint not null, primary key(Merch_Id,PlanType,Object_Id,PlanDate))");
                if (db.execute("insert into exp.tblDailyPlanForMerchandiser select m.Merch_Id,m.PlanType,m.Object_Id,julianday(m.PlanDate),m.SalesVolume,m.OrgStructureID,m.Status from main.tblDailyPlanForMerchandiser m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblDailyPlanForMerchandiser");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblContent set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblContent");
                // Only tblContent is marked. Every content table below reaches it either directly
                // on ContentID or through tblContentFiles.
                db.execBatch("create table exp.[tblContentByEntity](ContentID guidchar not null,EntityTypeId int not null,EntityId varchar(250) not null,Status tinyint not null, primary key(ContentID,EntityTypeId,EntityId))");
                if (db.execute("insert into exp.tblContentByEntity select s.ContentID,s.EntityTypeId,s.EntityId,s.Status from main.tblContentByEntity s inner join main.tblContent m on(m.ContentID=s.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentByEntity");
                }
                db.execBatch("create table exp.[tblContentFileImages](ContentFileId guidchar not null,ImageId nvarchar(50) null,Status tinyint not null,Reason ntext null,CreationDate datetime null, primary key(ContentFileId))");
                if (db.execute("insert into exp.tblContentFileImages select s.ContentFileId,s.ImageId,s.Status,s.Reason,julianday(s.CreationDate) from main.tblContentFileImages s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileId) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFileImages");
                }
                db.execBatch("create table exp.[tblContentFilesByPhotoType](ContentFileID guidchar not null,PhotoTypeId int not null,Status tinyint not null, primary key(ContentFileID,PhotoTypeId))");
                if (db.execute("insert into exp.tblContentFilesByPhotoType select s.ContentFileID,s.PhotoTypeId,s.Status from main.tblContentFilesByPhotoType s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFilesByPhotoType");
                }
                db.execBatch("create table exp.[tblContentFiles](ContentFileID guidchar not null,ContentID guidchar not null,ContentFileName nvarchar(250) not null,ContentFileUniqueName nvarchar(500) not null,Hash nvarchar(32) null,Status tinyint not null,Comment nvarchar(250) null,Activity_ID int null, primary key(ContentFileID))");
                if (db.execute("insert into exp.tblContentFiles select s.ContentFileID,s.ContentID,s.ContentFileName,s.ContentFileUniqueName,s.Hash,s.Status,s.Comment,s.Activity_ID from main.tblContentFiles s inner join main.tblContent m on(m.ContentID=s.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFiles");
                }
                db.execBatch("create table exp.[tblContentFilesPuzzleMatrix](ContentFileID guidchar not null,ContentRow int not null,ContentColumn int not null,StitchStatus int not null, primary key(ContentFileID))");
                if (db.execute("insert into exp.tblContentFilesPuzzleMatrix select s.ContentFileID,s.ContentRow,s.ContentColumn,s.StitchStatus from main.tblContentFilesPuzzleMatrix s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFilesPuzzleMatrix");
                }
                // A stitched pair is joined through OriginalContentFileID only, so it is exported
                // when the original file's content qualifies; StitchedContentFileID plays no part
                // in the filter.
                db.execBatch("create table exp.[tblContentFilesStitched](OriginalContentFileID guidchar not null,StitchedContentFileID guidchar not null, primary key(OriginalContentFileID,StitchedContentFileID))");
                if (db.execute("insert into exp.tblContentFilesStitched select s.OriginalContentFileID,s.StitchedContentFileID from main.tblContentFilesStitched s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.OriginalContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFilesStitched");
                }
                db.execBatch("create table exp.[tblContent](ContentID guidchar not null,ContentName nvarchar(255) null,Description nvarchar(255) null,Status tinyint not null, primary key(ContentID))");
                if (db.execute("insert into exp.tblContent select m.ContentID,m.ContentName,m.Description,m.Status from main.tblContent m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContent");
                }
                db.execBatch("create table exp.[tblGenericFacingPlacesContentFile](ContentFileID guidchar not null,MetaInfo ntext null,Glued tinyint not null,Status tinyint not null, primary key(ContentFileID))");
                if (db.execute("insert into exp.tblGenericFacingPlacesContentFile select s.ContentFileID,s.MetaInfo,s.Glued,s.Status from main.tblGenericFacingPlacesContentFile s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblGenericFacingPlacesContentFile");
                }
            }
        }
        progressTree.addProgress(20D);
        // 0x8508 covers 0x8, 0x100, 0x400 and 0x8000. photoFlags keeps 0x8 and 0x100, and 0x8400
        // picks out 0x400 and 0x8000. For example, mods = 0x8000 skips the outlet and
        // merchandising photos but exports the building photos. It also fails the 0x51418 test
        // above, so nothing else is marked in that stage.
        if ((0x8508 & mods) != 0) {
            int photoFlags = mods & 0x108;
            if (photoFlags != 0) {
                // Only the S table is versioned and marked. The D table holding the image data
                // follows it on ImageID, and the image is copied unchanged.
                db.execBatch("update main.tblOutletImagesS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletImagesS");
                db.execBatch("create table exp.[tblOutletImagesD](ImageID guidchar not null,ImageName nvarchar(50) not null,OL_Id bigint not null,Status tinyint not null,Dlm datetime not null,OL_Image image null, primary key(ImageID))");
                if (db.execute("insert into exp.tblOutletImagesD select s.ImageID,s.ImageName,s.OL_Id,s.Status,julianday(s.Dlm),s.OL_Image from main.tblOutletImagesD s inner join main.tblOutletImagesS m on(m.ImageID=s.ImageID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletImagesD");
                }
                db.execBatch("create table exp.[tblOutletImagesS](ImageID guidchar not null, primary key(ImageID))");
                if (db.execute("insert into exp.tblOutletImagesS select m.ImageID from main.tblOutletImagesS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletImagesS");
                }
            }
            if (photoFlags != 0) {
                // Photos follow the same pattern: tblMSPhotosS carries the version, and
                // tblMSPhotosD follows it on Photo_id.
                db.execBatch("update main.tblMSPhotosS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMSPhotosS");
                db.execBatch("create table exp.[tblMSPhotosD](Photo_id guidchar not null,OLCard_Id bigint not null,FP_Id guidchar not null,VisitPosition tinyint not null,Status tinyint not null,DLM datetime not null,Photo image not null, primary key(Photo_id))");
                if (db.execute("insert into exp.tblMSPhotosD select s.Photo_id,s.OLCard_Id,s.FP_Id,s.VisitPosition,s.Status,julianday(s.DLM),s.Photo from main.tblMSPhotosD s inner join main.tblMSPhotosS m on(m.Photo_id=s.Photo_id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMSPhotosD");
                }
                db.execBatch("create table exp.[tblMSPhotosS](Photo_id guidchar not null, primary key(Photo_id))");
                if (db.execute("insert into exp.tblMSPhotosS select m.Photo_id from main.tblMSPhotosS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMSPhotosS");
                }
            }
            if ((0x8400 & mods) != 0) {
                // The building, employee and stage photo tables are each marked and copied by
                // their own version. The photo blobs are copied unchanged.
                db.execBatch("update main.tblBuildingPhotos set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblBuildingPhotos");
                db.execBatch("update main.tblOrganizationEmployeesPhotos set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOrganizationEmployeesPhotos");
                db.execBatch("update main.tblConcreteBuildingStagesPhotos set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblConcreteBuildingStagesPhotos");
                db.execBatch("create table exp.[tblBuildingPhotos](BuildingID guidchar not null,Photo image null, primary key(BuildingID))");
                if (db.execute("insert into exp.tblBuildingPhotos select m.BuildingID,m.Photo from main.tblBuildingPhotos m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblBuildingPhotos");
                }
                db.execBatch("create table exp.[tblOrganizationEmployeesPhotos](OrganizationEmployeeID guidchar not null,Photo image null, primary key(OrganizationEmployeeID))");
                if (db.execute("insert into exp.tblOrganizationEmployeesPhotos select m.OrganizationEmployeeID,m.Photo from main.tblOrganizationEmployeesPhotos m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizationEmployeesPhotos");
                }
                db.execBatch("create table exp.[tblConcreteBuildingStagesPhotos](BuildingStageID guidchar not null,BuildingID guidchar not null,Photo image null, primary key(BuildingStageID,BuildingID))");
                if (db.execute("insert into exp.tblConcreteBuildingStagesPhotos select m.BuildingStageID,m.BuildingID,m.Photo from main.tblConcreteBuildingStagesPhotos m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblConcreteBuildingStagesPhotos");
                }
            }
        }
        progressTree.addProgress(20D);
        // 0x59519 is the union of every gate above: 0x1 | 0x51418 | 0x8508 = 0x59519. The status
        // reset below therefore runs exactly when at least one block could have marked or copied
        // rows. A new gate bit added above has to be added here as well, or its rows are copied
        // into exp but their SyncStatus is not reset in this call.
        if ((mods & 0x59519) != 0) {
            // Every reset update in the loop runs between enableVersion(0, curVersion()+2) and
            // enableVersion(1). Any update added to this step must stay between the two calls.
            db.execBatch("select enableVersion(0, curVersion()+2)");
            // Each name from tablesToExport is concatenated straight into the statement. Every
            // entry must be a bare table name that an update can address as written.
            for (String tn : tablesToExport) {
                // For a table marked in this export, only rows that have bit 4 set are reset. The
                // rows just marked have bit 2 set and bit 4 clear, so they keep their mark (e.g.
                // 10 stays 10).
                if (listCnsTbls.contains(tn)) {
                    // (SyncStatus & 11) keeps bits 1, 2 and 8 and clears bit 4, then bit 1 is set.
                    // For example, 12 (8|4) becomes (12&11)|1 = 9, and 14 (8|4|2) becomes
                    // (14&11)|1 = 11.
                    db.execBatch("update " + tn
                            + " set SyncStatus = (SyncStatus & 11) | 1 where isModified and (SyncStatus & 4)");
                } else {
                    // For a table that nothing in this call marked, every row matching isModified
                    // is reset, whatever its bit 4. A row at 10 (8|2) becomes (10&11)|1 = 11. A
                    // child table that is only copied through a join to its parent, and never
                    // marked itself, takes this branch when it appears in tablesToExport.
                    db.execBatch("update " + tn + " set SyncStatus = (SyncStatus & 11) | 1 where isModified");
                }
            }
            db.execBatch("select enableVersion(1)");
        }
        progressTree.setProgress(100D);
    }

    // Copies the outlet visit (card) tables into the export schema; identical for both places that export them.
    private static void exportOutletCardTables(ISQLiteDatabase db) {
        // Order tables reach the visit header through tblOutletOrderH, joined on OrderNo and Edit,
        // and then through tblOutletCardH, joined on OLCard_Id and Edit. An order row whose Edit
        // differs from its header's Edit is not exported.
        db.execBatch("create table exp.[tblOutletOrderDPromo](OrderNo bigint not null,ActivationOrder smallint not null,Product_Id int not null,ActionType tinyint not null,PromoActivities_ID bigint null,ContractTerm_ID bigint null,Price float null,Discount float null,OrderedQty float null, primary key(OrderNo,ActivationOrder,Product_Id))");
        if (db.execute("insert into exp.tblOutletOrderDPromo select s.OrderNo,s.ActivationOrder,s.Product_Id,s.ActionType,s.PromoActivities_ID,s.ContractTerm_ID,s.Price,s.Discount,s.OrderedQty from main.tblOutletOrderDPromo s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderDPromo");
        }
        db.execBatch("create table exp.[tblOutletOrderD](OrderNo bigint not null,Product_Id int not null,Edit int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null,Recommend_qty float null,LocalProductCode varchar(20) null,PromotionPeriodId int null,ConsumerUnitId int null,PromoActivities_ID bigint null,ReturnReasonId int null, primary key(OrderNo,Product_Id,Edit))");
        if (db.execute("insert into exp.tblOutletOrderD select s.OrderNo,s.Product_Id,s.Edit,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT,s.Recommend_qty,s.LocalProductCode,s.PromotionPeriodId,s.ConsumerUnitId,s.PromoActivities_ID,s.ReturnReasonId from main.tblOutletOrderD s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderD");
        }
        db.execBatch("create table exp.[tblOutletOrderDAnalog](OrderNo bigint not null,Product_Id int not null,AnalogProduct_Id int not null,Product_qty float not null,Stock float not null, primary key(OrderNo,Product_Id,AnalogProduct_Id))");
        if (db.execute("insert into exp.tblOutletOrderDAnalog select s.OrderNo,s.Product_Id,s.AnalogProduct_Id,s.Product_qty,s.Stock from main.tblOutletOrderDAnalog s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderDAnalog");
        }
        // Deleted orders are copied by their own version, with no join.
        db.execBatch("create table exp.[tblOutletOrdersDeleted](OrderNo bigint not null, primary key(OrderNo))");
        if (db.execute("insert into exp.tblOutletOrdersDeleted select m.OrderNo from main.tblOutletOrdersDeleted m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrdersDeleted");
        }
        // Here CustomKey holds the OrderNo. Edit has to match as well for the row to be copied.
        db.execBatch("create table exp.[tblOutletOrderHCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
        if (db.execute("insert into exp.tblOutletOrderHCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletOrderHCustomField s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.CustomKey)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderHCustomField");
        }
        db.execBatch("create table exp.[tblOutletOrderHPromo](OrderNo bigint not null,ActivationOrder smallint not null,ActionType tinyint not null,PromoActivities_ID bigint null,ContractTerm_ID bigint null,Discount float not null, primary key(OrderNo,ActivationOrder))");
        if (db.execute("insert into exp.tblOutletOrderHPromo select s.OrderNo,s.ActivationOrder,s.ActionType,s.PromoActivities_ID,s.ContractTerm_ID,s.Discount from main.tblOutletOrderHPromo s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderHPromo");
        }
        db.execBatch("create table exp.[tblOutletOrderPromoTrace](OrderNo bigint not null,RecNo int not null,Product_Id int null,Message ntext not null, primary key(OrderNo,RecNo))");
        if (db.execute("insert into exp.tblOutletOrderPromoTrace select s.OrderNo,s.RecNo,s.Product_Id,s.Message from main.tblOutletOrderPromoTrace s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderPromoTrace");
        }
        // Order headers follow the visit header on both OLCard_Id and Edit.
        db.execBatch("create table exp.[tblOutletOrderH](OrderNo bigint not null,Edit int not null,OLCard_Id bigint not null,OLOrderDate datetime not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit tinyint not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,TaxFactureNo bigint null,IsLocalProducts bit not null,HasUnboundPayments bit not null,IsCompleted tinyint not null,Signature image null,PayDate datetime null,OrderingTime int null,PComp_id guidchar null,CustNumber nvarchar(35) null,PayFormType int null,InvestmentId guidchar null,NextVisitDate datetime null,Postpay bit not null,PCDistr_id guidchar null,IsPromoActivity int null,PromoActivities_ID bigint null,BaseOrderNo bigint null,AgreementId bigint null, primary key(OrderNo,Edit))");
        if (db.execute("insert into exp.tblOutletOrderH select s.OrderNo,s.Edit,s.OLCard_Id,julianday(s.OLOrderDate),julianday(s.OrderExecutionDate),s.PayForm_Id,s.ResponsiblePerson,s.OLOrderAmount,s.Discount,s.ConsumerUnit,s.OLDeliveryAddress,s.ProxySeries,s.ProxyNumber,julianday(s.ProxyDate),s.VatCalcMode,s.VAT_Sum,s.TransportCost,s.W_Id,s.Operation_Id,s.Comments,s.IsReturn,s.TaxFactureNo,s.IsLocalProducts,s.HasUnboundPayments,s.IsCompleted,s.Signature,julianday(s.PayDate),s.OrderingTime,s.PComp_id,s.CustNumber,s.PayFormType,s.InvestmentId,julianday(s.NextVisitDate),s.Postpay,s.PCDistr_id,s.IsPromoActivity,s.PromoActivities_ID,s.BaseOrderNo,s.AgreementId from main.tblOutletOrderH s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderH");
        }
        // Distribution, estimate, facing and recommendation rows join the visit header directly on
        // OLCard_Id and Edit.
        db.execBatch("create table exp.[tblOutletDistribution](OLCard_Id bigint not null,Product_Id int not null,Edit int not null,Price float null,IsSetup tinyint not null,IsPresent float not null,OutOfStockReason tinyint null, primary key(OLCard_Id,Product_Id,Edit))");
        if (db.execute("insert into exp.tblOutletDistribution select s.OLCard_Id,s.Product_Id,s.Edit,s.Price,s.IsSetup,s.IsPresent,s.OutOfStockReason from main.tblOutletDistribution s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletDistribution");
        }
        db.execBatch("create table exp.[tblOutletEstimateOrder](OLCard_Id bigint not null,Product_Id int not null,Estimate_qty float not null, primary key(OLCard_Id,Product_Id))");
        if (db.execute("insert into exp.tblOutletEstimateOrder select s.OLCard_Id,s.Product_Id,s.Estimate_qty from main.tblOutletEstimateOrder s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletEstimateOrder");
        }
        db.execBatch("create table exp.[tblOutletFacing](OLCard_Id bigint not null,Product_Id int not null,Edit int not null,Price float null,IsSetup tinyint not null,IsPresent float not null, primary key(OLCard_Id,Product_Id,Edit))");
        if (db.execute("insert into exp.tblOutletFacing select s.OLCard_Id,s.Product_Id,s.Edit,s.Price,s.IsSetup,s.IsPresent from main.tblOutletFacing s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletFacing");
        }
        db.execBatch("create table exp.[tblOutletRecommendData](OlCard_id bigint not null,OrderNo bigint not null,Product_id int not null,Recommend_qty float not null,Dlm datetime not null, primary key(OlCard_id,OrderNo,Product_id))");
        if (db.execute("insert into exp.tblOutletRecommendData select s.OlCard_id,s.OrderNo,s.Product_id,s.Recommend_qty,julianday(s.Dlm) from main.tblOutletRecommendData s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletRecommendData");
        }
        // GPS, scan code, inventory, trax and recognition-log rows are selected only by their own
        // version and bit 4. The callers mark these tables just before calling this method.
        db.execBatch("create table exp.[tblOutletCardGPS](OLCard_Id bigint not null,Edit int not null,Latitude float null,Longitude float null,IsFake bit not null,Dlm datetime not null,FinishLatitude float null,FinishLongitude float null, primary key(OLCard_Id,Edit))");
        if (db.execute("insert into exp.tblOutletCardGPS select m.OLCard_Id,m.Edit,m.Latitude,m.Longitude,m.IsFake,julianday(m.Dlm),m.FinishLatitude,m.FinishLongitude from main.tblOutletCardGPS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardGPS");
        }
        db.execBatch("create table exp.[tblOutletCardScanCode](Scan_ID guidchar not null,OLCard_id bigint null,SessionId guidchar null,Activity_Id int not null,ScanCodeType int not null,ScanCode varchar(8000) not null,Edit int not null,Distance numeric(18, 2) null,OrderNo bigint null,Document_ID guidchar null, primary key(Scan_ID))");
        if (db.execute("insert into exp.tblOutletCardScanCode select m.Scan_ID,m.OLCard_id,m.SessionId,m.Activity_Id,m.ScanCodeType,m.ScanCode,m.Edit,m.Distance,m.OrderNo,m.Document_ID from main.tblOutletCardScanCode m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardScanCode");
        }
        db.execBatch("create table exp.[tblProductExpirationDate](OLCard_id bigint not null,Product_Id int not null,ExpirationDate datetime not null, primary key(OLCard_id,Product_Id))");
        if (db.execute("insert into exp.tblProductExpirationDate select s.OLCard_id,s.Product_Id,julianday(s.ExpirationDate) from main.tblProductExpirationDate s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblProductExpirationDate");
        }
        db.execBatch("create table exp.[tblWatchTower](OLCard_Id bigint not null,Delta bigint not null,Details nvarchar(255) not null,TimeZoneName varchar(255) not null,TimeZoneOffset bigint not null, primary key(OLCard_Id))");
        if (db.execute("insert into exp.tblWatchTower select s.OLCard_Id,s.Delta,s.Details,s.TimeZoneName,s.TimeZoneOffset from main.tblWatchTower s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblWatchTower");
        }
        db.execBatch("create table exp.[tblMSCommonResult](OLCard_Id bigint not null,MS_ID integer not null,FP_Id guidchar not null,Eu_Id integer not null,ResultValue nvarchar(255) null,TargetValue nvarchar(255) null,Status tinyint not null,DLM datetime not null, primary key(OLCard_Id,MS_ID,FP_Id,Eu_Id))");
        if (db.execute("insert into exp.tblMSCommonResult select s.OLCard_Id,s.MS_ID,s.FP_Id,s.Eu_Id,s.ResultValue,s.TargetValue,s.Status,julianday(s.DLM) from main.tblMSCommonResult s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblMSCommonResult");
        }
        db.execBatch("create table exp.[tblMSObjectResult](OLCard_Id bigint not null,MS_ID integer not null,FP_Id guidchar not null,Eu_Id integer not null,ObjectType tinyint not null,Object_id nvarchar(20) not null,ResultValue nvarchar(255) null,TargetValue nvarchar(255) null,ProductQty int null,FaceQty int null,Price float null,Status tinyint not null,DLM datetime not null, primary key(OLCard_Id,MS_ID,FP_Id,Eu_Id,ObjectType,Object_id))");
        if (db.execute("insert into exp.tblMSObjectResult select s.OLCard_Id,s.MS_ID,s.FP_Id,s.Eu_Id,s.ObjectType,s.Object_id,s.ResultValue,s.TargetValue,s.ProductQty,s.FaceQty,s.Price,s.Status,julianday(s.DLM) from main.tblMSObjectResult s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblMSObjectResult");
        }
        db.execBatch("create table exp.[tblOutletPOSM](OLCard_Id bigint not null,POS_Id int not null,SetupQty int not null,RemoveQty int not null,OrderQty int not null,ConfirmedQty int not null,Comment nvarchar(50) null,UnconfirmedReason_Id int null, primary key(OLCard_Id,POS_Id))");
        if (db.execute("insert into exp.tblOutletPOSM select s.OLCard_Id,s.POS_Id,s.SetupQty,s.RemoveQty,s.OrderQty,s.ConfirmedQty,s.Comment,s.UnconfirmedReason_Id from main.tblOutletPOSM s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletPOSM");
        }
        db.execBatch("create table exp.[tblPOSInventoryItems](Inv_ID guidchar not null,OlCard_id bigint null,SessionId guidchar null,Ol_Id bigint not null,OrgstructureId guidchar not null,InvDate datetime not null,InvPeriodId guidchar not null,POS_ID int null,POSType_ID int null,POSBrand_ID int null,Serial_No nvarchar(50) null,YearProduction datetime null,Result tinyint not null,ShieldPresent tinyint null,DLM datetime not null,Status tinyint not null,AbsentReason int null,ScanCode varchar(8000) null,Diamond tinyint null,CategoryRE tinyint null,NeedForOutlets tinyint null, primary key(Inv_ID))");
        if (db.execute("insert into exp.tblPOSInventoryItems select m.Inv_ID,m.OlCard_id,m.SessionId,m.Ol_Id,m.OrgstructureId,julianday(m.InvDate),m.InvPeriodId,m.POS_ID,m.POSType_ID,m.POSBrand_ID,m.Serial_No,julianday(m.YearProduction),m.Result,m.ShieldPresent,julianday(m.DLM),m.Status,m.AbsentReason,m.ScanCode,m.Diamond,m.CategoryRE,m.NeedForOutlets from main.tblPOSInventoryItems m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblPOSInventoryItems");
        }
        db.execBatch("create table exp.[tblLocalPOSOperations](OlCard_id bigint not null,LocalPOS_ID guidchar not null,EquipmentExists tinyint null,EquipmentCondition tinyint null,Comments nvarchar(255) null, primary key(OlCard_id,LocalPOS_ID))");
        if (db.execute("insert into exp.tblLocalPOSOperations select s.OlCard_id,s.LocalPOS_ID,s.EquipmentExists,s.EquipmentCondition,s.Comments from main.tblLocalPOSOperations s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblLocalPOSOperations");
        }
        // Questionnaire answers reach tblQuestionnaireResponse through tblResponsesH on
        // Response_Id.
        db.execBatch("create table exp.[tblResponsesSingleD](Response_Id guidchar not null,Item_Id guidchar not null,StepNumber int not null,ResponseValue ntext null,ExternalCode ntext null,ResponseValueId ntext null, primary key(Response_Id,Item_Id,StepNumber))");
        if (db.execute("insert into exp.tblResponsesSingleD select s.Response_Id,s.Item_Id,s.StepNumber,s.ResponseValue,s.ExternalCode,s.ResponseValueId from main.tblResponsesSingleD s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblResponsesSingleD");
        }
        db.execBatch("create table exp.[tblResponsesTableD](Response_Id guidchar not null,Item_Id guidchar not null,Reference_Id nvarchar(255) not null,StepNumber int not null,ResponseValue ntext null,ExternalCode ntext null,ResponseValueId ntext null, primary key(Response_Id,Item_Id,Reference_Id,StepNumber))");
        if (db.execute("insert into exp.tblResponsesTableD select s.Response_Id,s.Item_Id,s.Reference_Id,s.StepNumber,s.ResponseValue,s.ExternalCode,s.ResponseValueId from main.tblResponsesTableD s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblResponsesTableD");
        }
        db.execBatch("create table exp.[tblResponsesH](Response_Id guidchar not null,Document_Id guidchar not null,Dlm datetime not null,SourceResponse_ID guidchar null,Status tinyint not null, primary key(Response_Id))");
        if (db.execute("insert into exp.tblResponsesH select s.Response_Id,s.Document_Id,julianday(s.Dlm),s.SourceResponse_ID,s.Status from main.tblResponsesH s inner join main.tblQuestionnaireResponse m on(m.Response_Id=s.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblResponsesH");
        }
        db.execBatch("create table exp.[tblQuestionnaireVisibleSections](Response_Id guidchar not null,Section_Id guidchar not null,StepNumber int not null,IsVisible bit not null, primary key(Response_Id,Section_Id,StepNumber))");
        if (db.execute("insert into exp.tblQuestionnaireVisibleSections select s.Response_Id,s.Section_Id,s.StepNumber,s.IsVisible from main.tblQuestionnaireVisibleSections s inner join main.tblQuestionnaireResponse m on(m.Response_Id=s.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblQuestionnaireVisibleSections");
        }
        db.execBatch("create table exp.[tblQuestionnaireResponse](Response_Id guidchar not null,Visit_Id bigint null,BVisitId guidchar null,SessionId guidchar null,Merch_id int null,OrgStructureID guidchar null,Date datetime null,ActualScore float null,RequestID guidchar null,Dlm datetime not null, primary key(Response_Id))");
        if (db.execute("insert into exp.tblQuestionnaireResponse select m.Response_Id,m.Visit_Id,m.BVisitId,m.SessionId,m.Merch_id,m.OrgStructureID,julianday(m.Date),m.ActualScore,m.RequestID,julianday(m.Dlm) from main.tblQuestionnaireResponse m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblQuestionnaireResponse");
        }
        db.execBatch("create table exp.[tblTraxSessions](SessionId guidchar not null,Document_ID guidchar not null,OlCard_id bigint not null,Timestamp datetime not null,Message nvarchar(255) null,Failed bit null,TraxType tinyint not null, primary key(SessionId,Document_ID))");
        if (db.execute("insert into exp.tblTraxSessions select m.SessionId,m.Document_ID,m.OlCard_id,julianday(m.Timestamp),m.Message,m.Failed,m.TraxType from main.tblTraxSessions m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblTraxSessions");
        }
        db.execBatch("create table exp.[tblImgRecognitionLogs](LogId guidchar not null,SessionId guidchar not null,VisitStats varchar(500) not null,PhotoCount int not null,SessionDate datetime null,LogDate datetime not null, primary key(LogId))");
        if (db.execute("insert into exp.tblImgRecognitionLogs select m.LogId,m.SessionId,m.VisitStats,m.PhotoCount,julianday(m.SessionDate),julianday(m.LogDate) from main.tblImgRecognitionLogs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblImgRecognitionLogs");
        }
        // Result positions reach the recognition session through tblImgRecognitionResults on
        // ResultId.
        db.execBatch("create table exp.[tblImgRecognitionResultPositions](PositionId guidchar not null,ResultId guidchar not null,X1 int null,Y1 int null,X2 int null,Y2 int null,Type varchar(50) null,Status tinyint not null, primary key(PositionId))");
        if (db.execute("insert into exp.tblImgRecognitionResultPositions select s.PositionId,s.ResultId,s.X1,s.Y1,s.X2,s.Y2,s.Type,s.Status from main.tblImgRecognitionResultPositions s inner join main.tblImgRecognitionResults s1 on(s1.ResultId=s.ResultId) inner join main.tblImgRecognitionSessions m on(m.SessionId=s1.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblImgRecognitionResultPositions");
        }
        db.execBatch("create table exp.[tblImgRecognitionResults](ResultId guidchar not null,SessionId guidchar not null,ContentFileId guidchar not null,ProductId nvarchar(50) null,Name nvarchar(250) null,CategoryId nvarchar(50) null,CategoryName nvarchar(250) null,Facing int null,FacingGroup int null,GroupId int null,Price float null,PriceType int null,Width float null, primary key(ResultId))");
        if (db.execute("insert into exp.tblImgRecognitionResults select s.ResultId,s.SessionId,s.ContentFileId,s.ProductId,s.Name,s.CategoryId,s.CategoryName,s.Facing,s.FacingGroup,s.GroupId,s.Price,s.PriceType,s.Width from main.tblImgRecognitionResults s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblImgRecognitionResults");
        }
        // tblResponses joins tblImgRecognitionSessions on SessionId, so its rows follow
        // recognition sessions, not questionnaire responses.
        db.execBatch("create table exp.[tblResponses](SessionId guidchar not null,ScriptId int not null,ReferenceId nvarchar(255) not null,VisitId bigint null,ResponseValue ntext null, primary key(SessionId,ScriptId,ReferenceId))");
        if (db.execute("insert into exp.tblResponses select s.SessionId,s.ScriptId,s.ReferenceId,s.VisitId,s.ResponseValue from main.tblResponses s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblResponses");
        }
        db.execBatch("create table exp.[tblImgRecognitionSessions](SessionId guidchar not null,Response_Id guidchar not null,Section_Id guidchar not null,StepNumber int not null,ErrorMessage ntext null,ProcessState int not null,CreationDate datetime null,MobileRecognitionCompleted bit null, primary key(SessionId))");
        if (db.execute("insert into exp.tblImgRecognitionSessions select m.SessionId,m.Response_Id,m.Section_Id,m.StepNumber,m.ErrorMessage,m.ProcessState,julianday(m.CreationDate),m.MobileRecognitionCompleted from main.tblImgRecognitionSessions m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblImgRecognitionSessions");
        }
        // Pre-order lines reach the visit header through tblPreOrderH. The Edit used in that match
        // is the one stored in tblPreOrderH.
        db.execBatch("create table exp.[tblPreOrderD](PreOrder_Id guidchar not null,Product_Id int not null,PreQty float not null,Price float not null, primary key(PreOrder_Id,Product_Id))");
        if (db.execute("insert into exp.tblPreOrderD select s.PreOrder_Id,s.Product_Id,s.PreQty,s.Price from main.tblPreOrderD s inner join main.tblPreOrderH s1 on(s1.PreOrder_Id=s.PreOrder_Id) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblPreOrderD");
        }
        db.execBatch("create table exp.[tblPreOrderH](PreOrder_Id guidchar not null,OLCard_Id bigint not null,PayForm_id int not null,Comments nvarchar(255) null,Date datetime not null, primary key(PreOrder_Id))");
        if (db.execute("insert into exp.tblPreOrderH select s.PreOrder_Id,s.OLCard_Id,s.PayForm_id,s.Comments,julianday(s.Date) from main.tblPreOrderH s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblPreOrderH");
        }
        db.execBatch("create table exp.[tblOutletCardHAdd](OLCard_Id bigint not null,Activity_Id int not null,Edit int not null,Comment varchar(255) null, primary key(OLCard_Id,Activity_Id,Edit))");
        if (db.execute("insert into exp.tblOutletCardHAdd select s.OLCard_Id,s.Activity_Id,s.Edit,s.Comment from main.tblOutletCardHAdd s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardHAdd");
        }
        db.execBatch("create table exp.[tblOutletCardSteps](OLCard_Id bigint not null,Step_No int not null,Step_ID smallint not null,Step_Begin_DateTime datetime not null,Step_Detail guidchar null,Step_End_DateTime datetime null, primary key(OLCard_Id,Step_No,Step_ID,Step_Begin_DateTime))");
        if (db.execute("insert into exp.tblOutletCardSteps select s.OLCard_Id,s.Step_No,s.Step_ID,julianday(s.Step_Begin_DateTime),s.Step_Detail,julianday(s.Step_End_DateTime) from main.tblOutletCardSteps s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardSteps");
        }
        db.execBatch("create table exp.[tblPSKPIExecutionFact](KpiId guidchar not null,VersionId guidchar not null,OlCard_id bigint not null,Date datetime not null,OL_ID bigint not null,OrgStructureID guidchar not null,Fact numeric(19,4) not null, primary key(KpiId,VersionId,OlCard_id))");
        if (db.execute("insert into exp.tblPSKPIExecutionFact select s.KpiId,s.VersionId,s.OlCard_id,julianday(s.Date),s.OL_ID,s.OrgStructureID,s.Fact from main.tblPSKPIExecutionFact s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblPSKPIExecutionFact");
        }
        // Print lines follow their print header on PrintId.
        db.execBatch("create table exp.[tblOutletOrderPrintD](PrintId guidchar not null,Product_Id int not null,OrderNo bigint not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null,Recommend_qty float null,LocalProductCode varchar(20) null,PromotionPeriodId int null,ConsumerUnitId int null,PromoActivities_ID bigint null, primary key(PrintId,Product_Id))");
        if (db.execute("insert into exp.tblOutletOrderPrintD select s.PrintId,s.Product_Id,s.OrderNo,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT,s.Recommend_qty,s.LocalProductCode,s.PromotionPeriodId,s.ConsumerUnitId,s.PromoActivities_ID from main.tblOutletOrderPrintD s inner join main.tblOutletOrderPrintH m on(m.PrintId=s.PrintId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderPrintD");
        }
        db.execBatch("create table exp.[tblOutletOrderPrintH](PrintId guidchar not null,OrderNo bigint not null,OLCard_Id bigint not null,PrintDate datetime not null,Cust_Id int not null,OrgStructureID guidchar null,OL_Id bigint not null, primary key(PrintId))");
        if (db.execute("insert into exp.tblOutletOrderPrintH select m.PrintId,m.OrderNo,m.OLCard_Id,julianday(m.PrintDate),m.Cust_Id,m.OrgStructureID,m.OL_Id from main.tblOutletOrderPrintH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderPrintH");
        }
        // The visit header is copied last, after every table that joins to it. All of the joins
        // read main, so this order does not change which rows are chosen.
        db.execBatch("create table exp.[tblOutletCardH](OLCard_Id bigint not null,Edit int not null,OL_Id bigint not null,Merch_Id int not null,OLCardDate datetime not null,BeginTime datetime not null,EndTime datetime not null,Inaccessible bit not null,Reason_Id int null,DistributionCaptureMode tinyint not null,Comments nvarchar(255) null,CommentsDestination tinyint null,Route_Id bigint null,VisitTimeSec int null,FacingCaptureMode tinyint not null,Cust_Id int not null,OLCardType tinyint not null,QuickOrder bit not null,OrgStructureID guidchar null,DelegatedOrgStructureID nvarchar(255) null,EndTimeChange datetime null,UserStepCount int null, primary key(OLCard_Id,Edit))");
        if (db.execute("insert into exp.tblOutletCardH select m.OLCard_Id,m.Edit,m.OL_Id,m.Merch_Id,julianday(m.OLCardDate),julianday(m.BeginTime),julianday(m.EndTime),m.Inaccessible,m.Reason_Id,m.DistributionCaptureMode,m.Comments,m.CommentsDestination,m.Route_Id,m.VisitTimeSec,m.FacingCaptureMode,m.Cust_Id,m.OLCardType,m.QuickOrder,m.OrgStructureID,m.DelegatedOrgStructureID,julianday(m.EndTimeChange),m.UserStepCount from main.tblOutletCardH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardH");
        }
    }

/**
 * Holds only the static reset below. It has no fields, so calls share no state beyond the database
 * passed in.
 */
    /**
     * Empties the local tables when the data shard changes; some tables only
     * lose their rows with SyncStatus=0.
     */
    public static void onShardChanged(ISQLiteDatabase db) {
        // A null db fails here with a NullPointerException before any row is removed. Each
        // statement is its own call. If one throws, the method stops there and every table after
        // it keeps its rows, so the reset can end part-way.
        db.execute("delete from [tblActivities]");
        db.execute("delete from [tblActivityCheckRules]");
        db.execute("delete from [tblActivityCheckRuleSubjects]");
        db.execute("delete from [tblActivityPropertyListItems]");
        db.execute("delete from [tblActivityPropertyListSubjects]");
        db.execute("delete from [tblActivityPropertyLists]");
        db.execute("delete from [tblActivityTemplateDetail]");
        db.execute("delete from [tblActivityTemplates]");
        db.execute("delete from [tblAgreements]");
        db.execute("delete from [tblCharacterOfSales]");
        db.execute("delete from [tblCommentTemplates]");
        db.execute("delete from [tblConsumerUnits]");
        // This is the first filtered table. The match is exact equality, not a range. For example,
        // rows with SyncStatus 0, 1 and 2 lose only the 0 row. A row whose SyncStatus is NULL also
        // stays, since NULL=0 is not true in SQL.
        db.execute("delete from [tblContent] where SyncStatus=0");
        db.execute("delete from [tblContentByEntity]");
        db.execute("delete from [tblContentByEntityType]");
        db.execute("delete from [tblContentFileImages]");
        db.execute("delete from [tblContentFiles]");
        db.execute("delete from [tblContentFilesPuzzleMatrix]");
        db.execute("delete from [tblContentFilesStitched]");
        db.execute("delete from [tblContractTerms]");
        db.execute("delete from [tblContractTermByItem]");
        db.execute("delete from [tblContractTermByExcludedItem]");
        db.execute("delete from [tblGenericFacingPlacesContentFile]");
        db.execute("delete from [tblContentFilesByPhotoType]");
        db.execute("delete from [tblCoveringPoints]");
        db.execute("delete from [tblCoveringPointsByOLGroupsAndActTypes]");
        db.execute("delete from [tblCurrencies]");
        db.execute("delete from [tblCustNumField]");
        db.execute("delete from [tblCustomCaptionsDetails]");
        db.execute("delete from [tblCustomers]");
        db.execute("delete from [tblCustomersActTypesLinks]");
        db.execute("delete from [tblCustomersByOrgStructure]");
        db.execute("delete from [tblCustomFilterParams]");
        db.execute("delete from [tblCustomFilters]");
        db.execute("delete from [tblCustomFiltersLocale]");
        // The filter is set statement by statement, not by group. These two keep their rows whose
        // SyncStatus is not 0, while the neighbouring tables are emptied in full.
        db.execute("delete from [tblCutPriceInfo] where SyncStatus=0");
        db.execute("delete from [tblDailyPlanForMerchandiser] where SyncStatus=0");
        db.execute("delete from [tblDiscounts]");
        db.execute("delete from [tblDebtTypes]");
        db.execute("delete from [tblDistributors]");
        db.execute("delete from [tblDelegatedTerritories]");
        db.execute("delete from [tblDelegatedTerritoryDetails]");
        db.execute("delete from [tblDeliveryTypes]");
        db.execute("delete from [tblDenials]");
        db.execute("delete from [tblDocumentBO]");
        db.execute("delete from [tblDocumentBOData]");
        db.execute("delete from [tblDocumentBOFields]");
        db.execute("delete from [tblDocumentClassification]");
        db.execute("delete from [tblDocumentItems]");
        db.execute("delete from [tblDocumentLastResponseDates]");
        db.execute("delete from [tblDocumentRuleParams]");
        db.execute("delete from [tblDocumentRules]");
        db.execute("delete from [tblDocuments]");
        db.execute("delete from [tblDocumentSubjects]");
        db.execute("delete from [tblDocumentSummaryRuleBind]");
        db.execute("delete from [tblDocumentSummaryRules]");
        db.execute("delete from [tblDocumentSummaryParams]");
        db.execute("delete from [tblEvaluationUnitLookupItems]");
        db.execute("delete from [tblEvaluationUnits]");
        db.execute("delete from [tblFacingPlaces]");
        db.execute("delete from [tblFacingPlacesImages]");
        db.execute("delete from [tblFacingPlacesMSEvaluationUnitLinks]");
        db.execute("delete from [tblFacingPlacesMSObjectLinks]");
        db.execute("delete from [tblFacingPlaceTypes]");
        db.execute("delete from [tblFavoriteFilters]");
        db.execute("delete from [tblFileManagerItems]");
        db.execute("delete from [tblFileManagerItemTags]");
        db.execute("delete from [tblFileManagerItemActivityTypeLinks]");
        db.execute("delete from [tblFileManagerItemGeographyLinks]");
        db.execute("delete from [tblFileManagerItemOutletGroupLinks]");
        db.execute("delete from [tblFileManagerItemUserTypeLinks]");
        db.execute("delete from [tblFormats]");
        db.execute("delete from [tblGeography]");
        db.execute("delete from [tblGeographyTerritories]");
        db.execute("delete from [tblGeographyType]");
        db.execute("delete from [tblGlobalLookup]");
        db.execute("delete from [tblHolidays]");
        db.execute("delete from [tblHReportContent]");
        db.execute("delete from [tblHReportContentData]");
        db.execute("delete from [tblHReports]");
        db.execute("delete from [tblHReportsActivities]");
        db.execute("delete from [tblHReportsPayForms]");
        db.execute("delete from [tblInaccessibilityReasons]");
        db.execute("delete from [tblInformation]");
        db.execute("delete from [tblInformationTypes]");
        db.execute("delete from [tblInformationViewedHistory] where SyncStatus=0");
        db.execute("delete from [tblInvoicePayments]");
        db.execute("delete from [tblInvoicePaymentsDetails]");
        db.execute("delete from [tblImgRecognitionLogs] where SyncStatus=0");
        db.execute("delete from [tblImgRecognitionResults]");
        db.execute("delete from [tblImgRecognitionResultPositions]");
        db.execute("delete from [tblImgRecognitionSessions] where SyncStatus=0");
        db.execute("delete from [tblIrScripts]");
        db.execute("delete from [tblKLADR]");
        db.execute("delete from [tblLastSalOutPrice]");
        db.execute("delete from [tblLastSoldProducts]");
        db.execute("delete from [tblLastSoldProductTypes]");
        db.execute("delete from [tblLicenseType]");
        db.execute("delete from [tblLocalOutletByParentCompanies]");
        db.execute("delete from [tblLocalOutlets]");
        db.execute("delete from [tblLocalPOS]");
        db.execute("delete from [tblLocalPOSCustomField]");
        db.execute("delete from [tblLocalPOSOperations]");
        db.execute("delete from [tblLocalProductDetails]");
        db.execute("delete from [tblLocalProducts]");
        db.execute("delete from [tblMerchCoordinates] where SyncStatus=0");
        db.execute("delete from [tblOrganizationalStructureUserTypes]");
        db.execute("delete from [tblMerchandisingStandards]");
        db.execute("delete from [tblMerchandisingStandardsImages]");
        db.execute("delete from [tblMMUProfilesOutletEditDetails]");
        db.execute("delete from [tblMMUProfilesTabVisibility]");
        db.execute("delete from [tblMobileDatabaseInfo]");
        db.execute("delete from [tblMobileModuleOrderFinishing] where SyncStatus=0");
        db.execute("delete from [tblMobileModuleImages]");
        db.execute("delete from [tblMobileModuleUserOptions]");
        db.execute("delete from [tblMobileModuleUserOutletDetails]");
        db.execute("delete from [tblMobileModuleUserProfilesScreenDetails]");
        db.execute("delete from [tblMobileModuleUserTimeTrack] where SyncStatus=0");
        db.execute("delete from [tblMobileReportsD]");
        db.execute("delete from [tblMobileReportsH]");
        db.execute("delete from [tblMSCommonResult]");
        db.execute("delete from [tblMSFacingLinks]");
        db.execute("delete from [tblMSObjectResult]");
        db.execute("delete from [tblMSPhotosD]");
        db.execute("delete from [tblMSPhotosS] where SyncStatus=0");
        db.execute("delete from [tblNetworkAltClassification]");
        db.execute("delete from [tblNetworkByAltClassification]");
        db.execute("delete from [tblNetworkByNetworkTiers]");
        db.execute("delete from [tblNetworkByNetworkTypes]");
        db.execute("delete from [tblNetworkByPriceSegment]");
        db.execute("delete from [tblNetworkDeliveryTypeLinks]");
        db.execute("delete from [tblNetworkExternalFormats]");
        db.execute("delete from [tblNetworkProductCodes]");
        db.execute("delete from [tblNetworks]");
        db.execute("delete from [tblNetworksCustomField]");
        db.execute("delete from [tblNetworkTiers]");
        db.execute("delete from [tblNetworkTypes]");
        db.execute("delete from [tblOperations]");
        db.execute("delete from [tblOrderPayments]");
        db.execute("delete from [tblOrderPaymentsDetails]");
        db.execute("delete from [tblOrderRecommendData]");
        db.execute("delete from [tblOrderRecommendTD]");
        db.execute("delete from [tblOrderTypes]");
        db.execute("delete from [tblOrganizationalStructure]");
        db.execute("delete from [tblOrganizationalStructureActivityTypes]");
        db.execute("delete from [tblOrgStructureQuant]");
        db.execute("delete from [tblOutletActivityTypeDeliveryTypeLinks]");
        db.execute("delete from [tblOutletAgreements]");
        db.execute("delete from [tblOutletAltClassificationLinks]");
        db.execute("delete from [tblOutletAltGroups]");
        db.execute("delete from [tblOutletAltTypes]");
        db.execute("delete from [tblOutletBonuses]");
        db.execute("delete from [tblOutletCardGPS] where SyncStatus=0");
        // Rows kept here by the filter do not protect anything in tblOutletCardHAdd on the next
        // line. That table is emptied in full whatever survives here.
        db.execute("delete from [tblOutletCardH] where SyncStatus=0");
        db.execute("delete from [tblOutletCardHAdd]");
        db.execute("delete from [tblOutletCardScanCode] where SyncStatus=0");
        db.execute("delete from [tblOutletCardSteps]");
        db.execute("delete from [tblOutletsCharacterOfSales]");
        db.execute("delete from [tblOutletClassification]");
        db.execute("delete from [tblOutletClassificationLinks]");
        db.execute("delete from [tblOutletCoordinates] where SyncStatus=0");
        db.execute("delete from [tblOutletCreateRequest] where SyncStatus=0");
        db.execute("delete from [tblOutletDeleteRequest] where SyncStatus=0");
        db.execute("delete from [tblOutletDistribution]");
        db.execute("delete from [tblOutletEditRequest] where SyncStatus=0");
        db.execute("delete from [tblOutletEstimateOrder]");
        db.execute("delete from [tblOutletFacing]");
        db.execute("delete from [tblOutletFormats]");
        db.execute("delete from [tblOutletGroupByActivityType]");
        db.execute("delete from [tblOutletGroups]");
        db.execute("delete from [tblOutletImagesD]");
        db.execute("delete from [tblOutletImagesS] where SyncStatus=0");
        db.execute("delete from [tblOutletLicenses]");
        db.execute("delete from [tblOutletLifeLine]");
        db.execute("delete from [tblOutletOrderD]");
        db.execute("delete from [tblOutletOrderDTmpl]");
        db.execute("delete from [tblOutletOrderH]");
        db.execute("delete from [tblOutletOrderHCustomField]");
        db.execute("delete from [tblOutletOrderHTmpl] where SyncStatus=0");
        db.execute("delete from [tblOutletOrderHDenial]");
        db.execute("delete from [tblOutletOrderPrintH] where SyncStatus=0");
        db.execute("delete from [tblOutletOrderPromoTrace]");
        db.execute("delete from [tblOutletOrderPromoTrace_E]");
        db.execute("delete from [tblOutletOrdersDeleted] where SyncStatus=0");
        db.execute("delete from [tblOutletOrderTAXNumber] where SyncStatus=0");
        db.execute("delete from [tblOutletOwners]");
        db.execute("delete from [tblOutletPayForms]");
        db.execute("delete from [tblOutletPOS] where SyncStatus=0");
        db.execute("delete from [tblOutletPOSM]");
        db.execute("delete from [tblOutletRequestActivityTypeDeliveryTypeLinks] where SyncStatus=0");
        db.execute("delete from [tblOutletRoutesSvm] where SyncStatus=0");
        // tblOutlets keeps every row whose SyncStatus is not 0, including NULL.
        // tblOutletsCustomField right after it is emptied completely. No statement links one
        // table's surviving rows to another table.
        db.execute("delete from [tblOutlets] where SyncStatus=0");
        db.execute("delete from [tblOutletsCustomField]");
        db.execute("delete from [tblOutletSegmentByActivityType]");
        db.execute("delete from [tblOutletSegmentLinks]");
        db.execute("delete from [tblOutletSegments]");
        db.execute("delete from [tblOutletSubTypeLinks]");
        db.execute("delete from [tblOutletSubTypes]");
        db.execute("delete from [tblOutletsUncut]");
        db.execute("delete from [tblOutletTaskCompletion] where SyncStatus=0");
        db.execute("delete from [tblOutletTaskMap]");
        db.execute("delete from [tblOutletTaskTemplateBySubject]");
        db.execute("delete from [tblOutletTaskTemplates] where SyncStatus=0");
        db.execute("delete from [tblOutletTaskTemplateSubjectTypes]");
        db.execute("delete from [tblOutletTaskTemplateUserTypes]");
        db.execute("delete from [tblOutletTypes]");
        db.execute("delete from [tblOutletUPLMap]");
        db.execute("delete from [tblOutletWarehouses]");
        db.execute("delete from [tblParentCompanies]");
        db.execute("delete from [tblParentCompaniesCustomField]");
        db.execute("delete from [tblParentCompaniesDistributor]");
        db.execute("delete from [tblParentCompaniesDistributorCustomField]");
        db.execute("delete from [tblPayFormCustInfo]");
        db.execute("delete from [tblPayformReports]");
        db.execute("delete from [tblPayForms]");
        db.execute("delete from [tblPayFormsByTypes]");
        db.execute("delete from [tblPayFormTypes]");
        db.execute("delete from [tblPayFormUPLMap]");
        db.execute("delete from [tblPayments] where SyncStatus=0");
        db.execute("delete from [tblPaymentsDeleted] where SyncStatus=0");
        db.execute("delete from [tblPhotographyOptions]");
        db.execute("delete from [tblPhotosGroups]");
        db.execute("delete from [tblPhotosTypes]");
        db.execute("delete from [tblPOS] where SyncStatus=0");
        db.execute("delete from [tblPOSBrands]");
        db.execute("delete from [tblPOSBreakage]");
        db.execute("delete from [tblPOSBreakagePOSTypesLinks]");
        db.execute("delete from [tblPOSCategories]");
        db.execute("delete from [tblPOSCustomField]");
        db.execute("delete from [tblPOSGroups]");
        db.execute("delete from [tblPOSGroupsCustomField]");
        db.execute("delete from [tblPOSImages]");
        db.execute("delete from [tblPOSInventoryItems] where SyncStatus=0");
        db.execute("delete from [tblPOSInventoryPeriodByCustomer]");
        db.execute("delete from [tblPOSInventoryPeriodByGroup]");
        db.execute("delete from [tblPOSInventoryPeriodByWarehouse]");
        db.execute("delete from [tblPOSInventoryPeriods]");
        db.execute("delete from [tblPOSInventoryPeriodsByTechnicalCondition]");
        db.execute("delete from [tblPOSLocation]");
        db.execute("delete from [tblPOSManufacturers]");
        db.execute("delete from [tblPOSOutletContracts]");
        db.execute("delete from [tblPOSRequestForDeinstall] where SyncStatus=0");
        db.execute("delete from [tblPOSRequestForInstall] where SyncStatus=0");
        db.execute("delete from [tblPOSRequestForMovement] where SyncStatus=0");
        db.execute("delete from [tblPOSRepairs] where SyncStatus=0");
        db.execute("delete from [tblPOSRepairsBreakagesLinks]");
        db.execute("delete from [tblPOSServiceCentres]");
        db.execute("delete from [tblPOSTechnicalConditions]");
        db.execute("delete from [tblPOSTypes]");
        db.execute("delete from [tblPOSTypesCustomField]");
        db.execute("delete from [tblPOSWarehouseByCustomer]");
        db.execute("delete from [tblPOSWarehouseInventoryItems]");
        db.execute("delete from [tblPOSWarehouses]");
        db.execute("delete from [tblPOSWarehousesCustomField]");
        db.execute("delete from [tblPOSWarehousesByOrganizationalStructure]");
        db.execute("delete from [tblPOSWarehouseTypes]");
        db.execute("delete from [tblPRCancelInfo]");
        db.execute("delete from [tblPRCancelReasons]");
        db.execute("delete from [tblPRContractTemplate]");
        db.execute("delete from [tblPRContractZone]");
        db.execute("delete from [tblPreferences]");
        db.execute("delete from [tblPreOrderD]");
        db.execute("delete from [tblPreOrderH]");
        db.execute("delete from [tblPresentation]");
        db.execute("delete from [tblPresentationBySubject]");
        db.execute("delete from [tblPresentationSubjects]");
        db.execute("delete from [tblPriceSegments]");
        db.execute("delete from [tblPriceTypes]");
        db.execute("delete from [tblPrintTemplateByPayForm]");
        db.execute("delete from [tblPrintTemplates]");
        db.execute("delete from [tblProductAltClassification]");
        db.execute("delete from [tblProductAltClassificationLinks]");
        db.execute("delete from [tblProductAnalogs]");
        db.execute("delete from [tblProductBrands]");
        db.execute("delete from [tblProductCategory]");
        db.execute("delete from [tblProductCombine]");
        db.execute("delete from [tblProductCombineCustomField]");
        db.execute("delete from [tblProductDetails]");
        db.execute("delete from [tblProductExpirationDate]");
        db.execute("delete from [tblProductGroups]");
        db.execute("delete from [tblProductPrices]");
        db.execute("delete from [tblProductPromotion]");
        db.execute("delete from [tblProductQuant]");
        db.execute("delete from [tblProducts]");
        db.execute("delete from [tblProductsActTypesLinks]");
        db.execute("delete from [tblProductsByAltConsumerUnits]");
        db.execute("delete from [tblProductsCustomField]");
        db.execute("delete from [tblProductStocks] where SyncStatus=0");
        db.execute("delete from [tblProductSubCategory]");
        db.execute("delete from [tblProductTypes]");
        db.execute("delete from [tblPromoActivities]");
        db.execute("delete from [tblPromoActivitiesBonusProductLink]");
        db.execute("delete from [tblPromoActivitiesByActivityType]");
        db.execute("delete from [tblPromoActivitiesByItem]");
        db.execute("delete from [tblPromoActivitiesByProductCustomerLink]");
        db.execute("delete from [tblPromoActivitiesByOutlet]");
        db.execute("delete from [tblPromoActivitiesSupport]");
        db.execute("delete from [tblPromoActivityOutletMap]");
        db.execute("delete from [tblPromoBrands]");
        db.execute("delete from [tblPromoClients]");
        db.execute("delete from [tblPromoFocuses]");
        db.execute("delete from [tblPromoMechanics]");
        db.execute("delete from [tblPromoMechanicsByActivityType]");
        db.execute("delete from [tblPromoSupports]");
        db.execute("delete from [tblPromoSupportsByActivityType]");
        db.execute("delete from [tblPromoTypes]");
        db.execute("delete from [tblPROutletContracts] where SyncStatus=0");
        db.execute("delete from [tblPROutletContractsReactivated]");
        db.execute("delete from [tblProximityFactors]");
        db.execute("delete from [tblProximityFactorTypes]");
        db.execute("delete from [tblPSAlgorithms]");
        db.execute("delete from [tblPSAlgorithmTypes]");
        db.execute("delete from [tblPSCalcData]");
        db.execute("delete from [tblPSCalcVersionsObjects]");
        db.execute("delete from [tblPSCalcVersionsOutlets]");
        db.execute("delete from [tblPSCalcVersionsSubjects]");
        db.execute("delete from [tblPSKPI]");
        db.execute("delete from [tblPSKPIExecutionFact]");
        db.execute("delete from [tblPSKPIExecutionFact_E]");
        db.execute("delete from [tblPSKPIExecutionScope]");
        db.execute("delete from [tblPSKPIExecutionSupervisorFact]");
        db.execute("delete from [tblPSKPIExecutionSupervisorFact_E]");
        db.execute("delete from [tblPSKPISettings]");
        db.execute("delete from [tblPSKPISubjectDetails]");
        db.execute("delete from [tblPSKPISubjectMatrix]");
        db.execute("delete from [tblPSKPISubjectMatrixDetails]");
        db.execute("delete from [tblPSKPISubjects]");
        db.execute("delete from [tblPSKPISubjectTypes]");
        db.execute("delete from [tblPSKpiVersions]");
        db.execute("delete from [tblPSPriorityKPI]");
        db.execute("delete from [tblPSPriorityKPIByKPI]");
        db.execute("delete from [tblQuantOutletProduct]");
        db.execute("delete from [tblQuestionnaireOnVisit]");
        db.execute("delete from [tblQuestionnaireResponse] where SyncStatus=0");
        db.execute("delete from [tblQuestionnaireVisibleSections]");
        db.execute("delete from [tblReasonOfReturningProduct]");
        db.execute("delete from [tblResponsesH]");
        db.execute("delete from [tblResponsesSingleD]");
        db.execute("delete from [tblResponsesSingleD_E]");
        db.execute("delete from [tblResponsesTableD]");
        db.execute("delete from [tblResponsesTableD_E]");
        db.execute("delete from [tblRoutes]");
        db.execute("delete from [tblRoutesSvm]");
        db.execute("delete from [tblRoutesCustomField]");
        db.execute("delete from [tblSalePlanPropertiesCustomField]");
        db.execute("delete from [tblSalePlanPropertiesN]");
        db.execute("delete from [tblSalePlanUnits]");
        db.execute("delete from [tblSalePlanUnitsNames]");
        db.execute("delete from [tblSalePlanUnitsUses]");
        db.execute("delete from [tblSalOutD]");
        db.execute("delete from [tblSalOutH]");
        db.execute("delete from [tblSalOutLocalD]");
        db.execute("delete from [tblSessionOutletPOSM]");
        db.execute("delete from [tblSessionSneak]");
        db.execute("delete from [tblSharedData]");
        db.execute("delete from [tblSLPSalePlanByCustomer]");
        db.execute("delete from [tblSLPSalePlanByObject]");
        db.execute("delete from [tblSLPSalePlanBySubject]");
        db.execute("delete from [tblSLPSalePlans]");
        db.execute("delete from [tblSLPSalePlansCustomField]");
        db.execute("delete from [tblSLPSalePlanSubjectGroups]");
        db.execute("delete from [tblSLPSalePlanSubjectTypes]");
        db.execute("delete from [tblSLPSalePlanUnitNames]");
        db.execute("delete from [tblSLPSalePlanUnits]");
        db.execute("delete from [tblSLPSalePlanUnitsUses]");
        db.execute("delete from [tblSLPSalePlanUnitsFacts]");
        db.execute("delete from [tblStaff]");
        db.execute("delete from [tblStaffOrganizationalStructureLinks]");
        db.execute("delete from [tblStandartDocumentItems]");
        db.execute("delete from [tblTaskTypes]");
        db.execute("delete from [tblTraxParameters]");
        db.execute("delete from [tblTraxParameterSubjects]");
        db.execute("delete from [tblTraxSessions] where SyncStatus=0");
        db.execute("delete from [tblUnits]");
        db.execute("delete from [tblUPLPriorityHilightSettings]");
        db.execute("delete from [tblUPLProperties]");
        db.execute("delete from [tblUPLPropertiesByCustomer]");
        db.execute("delete from [tblUPLPropertiesByItem]");
        db.execute("delete from [tblUseGoogleAnalytics]");
        db.execute("delete from [tblUserTypes]");
        db.execute("delete from [tblVisitSteps]");
        db.execute("delete from [tblWarehouseOrderD]");
        db.execute("delete from [tblWarehouseOrderH]");
        db.execute("delete from [tblWarehouseOrderRequestD]");
        db.execute("delete from [tblWarehouseOrderRequestH] where SyncStatus=0");
        db.execute("delete from [tblWarehouses]");
        db.execute("delete from [tblWarehousesCustomField]");
        db.execute("delete from [tblWarehouseTypes]");
        db.execute("delete from [tblWarehousePromoMap]");
        db.execute("delete from [tblWarehouseUPLMap]");
        db.execute("delete from [tblWatchTower]");
        db.execute("delete from [tmplOutletCardH]");
        db.execute("delete from [tmplOutletDistribution]");
        db.execute("delete from [tmplOutletFacing]");
        db.execute("delete from [tmplOutletOrderD]");
        db.execute("delete from [tmplOutletOrderH]");
        db.execute("delete from [tmpManualPayments]");
        // From here on the list no longer follows name order. For example,
        // tblBuildingByOrganization comes after the tmp tables. Before adding a table, search the
        // whole method rather than only its alphabetical neighbours.
        db.execute("delete from [tblBuildingByOrganization] where SyncStatus=0");
        db.execute("delete from [tblBuildings] where SyncStatus=0");
        db.execute("delete from [tblBuildingPhotos] where SyncStatus=0");
        db.execute("delete from [tblBuildingStages]");
        db.execute("delete from [tblConcreteBuildingStages] where SyncStatus=0");
        db.execute("delete from [tblConcreteBuildingStagesPhotos] where SyncStatus=0");
        db.execute("delete from [tblDeliveryReports] where SyncStatus=0");
        db.execute("delete from [tblDeliveryReports_E]");
        db.execute("delete from [tblEmployeePositions]");
        db.execute("delete from [tblHoldings]");
        db.execute("delete from [tblNeeds]");
        db.execute("delete from [tblNetworkPrograms]");
        db.execute("delete from [tblOrganizationDepartments] where SyncStatus=0");
        db.execute("delete from [tblOrganizationEmployees] where SyncStatus=0");
        db.execute("delete from [tblOrganizationEmployeesPhotos] where SyncStatus=0");
        db.execute("delete from [tblOrganizationNeeds]");
        db.execute("delete from [tblOrganizationRoles]");
        db.execute("delete from [tblOrganizations] where SyncStatus=0");
        db.execute("delete from [tblTags]");
        db.execute("delete from [tblTasks] where SyncStatus=0");
        db.execute("delete from [tblTasksByDestination] where SyncStatus=0");
        db.execute("delete from [tblTasksCompletion] where SyncStatus=0");
        db.execute("delete from [tblOrganizationTypes]");
        db.execute("delete from [tblProductNeeds]");
        db.execute("delete from [tblProductNeeds_E]");
        db.execute("delete from [tblProjects] where SyncStatus=0");
        db.execute("delete from [tblProjectTypes]");
        db.execute("delete from [tblVisits] where SyncStatus=0");
        db.execute("delete from [tblVisitEmployees]");
        db.execute("delete from [tblVisitTypes]");
        db.execute("delete from [tblDecisionMakerByAltClassification]");
        db.execute("delete from [tblDecisionMakerByOutlet]");
        db.execute("delete from [tblDecisionMakers] where SyncStatus=0");
        db.execute("delete from [tblDecisionMakersCustomField]");
        db.execute("delete from [tblDistributionD]");
        db.execute("delete from [tblDistributionH]");
        db.execute("delete from [tblDMAltClassification]");
        db.execute("delete from [tblDMCategories]");
        db.execute("delete from [tblDMClassification]");
        db.execute("delete from [tblDMPositions]");
        db.execute("delete from [tblDMRoles]");
        db.execute("delete from [tblDMSegments]");
        db.execute("delete from [tblDMSpecialities]");
        db.execute("delete from [tblDMStereotypes]");
        db.execute("delete from [tblEventByOrgStructure]");
        db.execute("delete from [tblEventCategories]");
        db.execute("delete from [tblEventCategoryItems]");
        db.execute("delete from [tblEventExecutionSessionD]");
        db.execute("delete from [tblEventExecutionSessionH] where SyncStatus=0");
        db.execute("delete from [tblEventItems]");
        db.execute("delete from [tblEventLinks]");
        db.execute("delete from [tblEventRecurrences] where SyncStatus=0");
        db.execute("delete from [tblEventReminders]");
        db.execute("delete from [tblEventPlan]");
        db.execute("delete from [tblEvents] where SyncStatus=0");
        db.execute("delete from [tblEventSessionGPS] where SyncStatus=0");
        db.execute("delete from [tblEventTypes]");
        db.execute("delete from [tblEventTypeUPLMap]");
        db.execute("delete from [tblInvestmentBySession]");
        db.execute("delete from [tblInvestmentClassification]");
        db.execute("delete from [tblInvestments]");
        db.execute("delete from [tblInvestmentsActTypesLinks]");
        db.execute("delete from [tblFocusListsLocale]");
        // A table that is not listed keeps all its rows across a shard change. To include one, add
        // a statement here, and add the SyncStatus=0 filter only when rows with other SyncStatus
        // values are to be kept.
        db.execute("delete from [tblLastSoldOutlets]");
        db.execute("delete from [tblLastSoldOutletTypes]");
    }

/**
 * This class holds a single static entry point that walks the local tables in a fixed order under
 * bit masks and records, per table, whether anything changed. It has no fields and keeps no state
 * between calls.
 */
	/**
	 * Imports into the main schema every table group whose bits are set in flags. The work runs in
	 * five blocks, in this order: a confirm block under bit 0x1; a confirm block under 0x51418; an
	 * import block under 0x26a66; a photo confirm block under 0x8508; and a report and photo
	 * import block under 0x24884. version is used only to clear SyncStatus on local rows whose
	 * version column equals it. Each table owns one slot in the 630-entry change array, and every
	 * index must stay below 630; the highest now used is 620. A table keeps the same slot in every
	 * block that touches it. Bits outside the five masks are ignored. A flags value of 0 therefore
	 * does no table work but still fills the progress bar and still calls optimizations, with
	 * every mark false. Nothing here catches exceptions: a throw from any step leaves the method
	 * before optimizations runs and before parent reaches 100.
	 */
	public static void execImport(Context toContext, int flags, int version, ISQLiteDatabase db, ProgressTreeBase parent) {

		initLocaleStrings(toContext);

		// one "data changed" mark per table id, handed to optimizations() at the end
		boolean isDataChanged []
	    	= new boolean[630];
		// progress1 covers the first third of parent, and optimizations gets a second third at the
		// end. No step here is given the last third; the final setProgress(100.0) on parent covers
		// it. Each of the five blocks takes 0.2 of progress1, which is 20 of its points and about
		// 6.7 points of parent.
		ProgressTreeBase progress1 = parent.getSubProgress(0.3333333333333333);

	    if ((flags & 0x1) != 0) {
	    	ProgressTreeBase progress2 = progress1.getSubProgress(0.2);
			// This is the same bit as the enclosing test, so this group runs whenever the block
			// does. Widening the outer mask alone would not widen this group.
			if((flags & 0x1) != 0) {
				// isTableExists is tested first with &&, so confirmTable is never called when the
				// imp schema has no such table, and the mark stays as it was. The condition pairs
				// each key column of the incoming row, aliased s, with the same column of the
				// local table. Here the key is CustomKey and FName, the first two columns of this
				// table's import list in block 3.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletsCustomField") && ClientExtra.confirmTable("tblOutletsCustomField", "s.CustomKey=tblOutletsCustomField.CustomKey and s.FName=tblOutletsCustomField.FName", db)) {
					isDataChanged[272] = true;
				}
				// tblOutlets uses its own Confirm_tblOutlets in place of confirmTable, with the
				// same argument shape: the table name, a key condition and the database.
				if(ClientExtra.isTableExists(db, "imp", "tblOutlets") && ClientExtra.Confirm_tblOutlets("tblOutlets", "s.OL_Id=tblOutlets.OL_Id", db)) {
					isDataChanged[270] = true;
				}
				// This reset runs whether or not imp has a tblOutlets table, so a mark can come
				// from here alone. version is an int, so the WHERE clause holds a bare number; for
				// version 17 the statement ends in version=17. Only a positive return sets the
				// mark. A return of 0 leaves whatever the confirm step above set.
				if(db.execute("update main.tblOutlets set SyncStatus=0 where version="+version)>0)
					isDataChanged[270] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCoordinates") && ClientExtra.confirmTable("tblOutletCoordinates", "s.OL_Id=tblOutletCoordinates.OL_Id", db)) {
					isDataChanged[216] = true;
				}
				if(db.execute("update main.tblOutletCoordinates set SyncStatus=0 where version="+version)>0)
					isDataChanged[216] = true;
				// Detail rows are confirmed before their header here, DTmpl ahead of HTmpl. Only
				// the header gets a SyncStatus reset in this pair.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderDTmpl") && ClientExtra.confirmTable("tblOutletOrderDTmpl", "s.Template_Id=tblOutletOrderDTmpl.Template_Id and s.Product_Id=tblOutletOrderDTmpl.Product_Id", db)) {
					isDataChanged[244] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderHTmpl") && ClientExtra.confirmTable("tblOutletOrderHTmpl", "s.Template_Id=tblOutletOrderHTmpl.Template_Id", db)) {
					isDataChanged[248] = true;
				}
				if(db.execute("update main.tblOutletOrderHTmpl set SyncStatus=0 where version="+version)>0)
					isDataChanged[248] = true;
				// The key is OL_Id with POS_Id, so an outlet can carry many POS rows, each matched
				// by its own pair.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletPOS") && ClientExtra.confirmTable("tblOutletPOS", "s.OL_Id=tblOutletPOS.OL_Id and s.POS_Id=tblOutletPOS.POS_Id", db)) {
					isDataChanged[258] = true;
				}
				if(db.execute("update main.tblOutletPOS set SyncStatus=0 where version="+version)>0)
					isDataChanged[258] = true;
				// Repair-breakage links are keyed on both ids and are confirmed before
				// tblPOSRepairs. Unlike the repairs table, they have no SyncStatus reset.
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRepairsBreakagesLinks") && ClientExtra.confirmTable("tblPOSRepairsBreakagesLinks", "s.POSRepairs_Id=tblPOSRepairsBreakagesLinks.POSRepairs_Id and s.POSBreakage_Id=tblPOSRepairsBreakagesLinks.POSBreakage_Id", db)) {
					isDataChanged[344] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRepairs") && ClientExtra.confirmTable("tblPOSRepairs", "s.POSRepairs_Id=tblPOSRepairs.POSRepairs_Id", db)) {
					isDataChanged[343] = true;
				}
				if(db.execute("update main.tblPOSRepairs set SyncStatus=0 where version="+version)>0)
					isDataChanged[343] = true;
				// The three POS request tables are each keyed on RequestId alone. Each one gets
				// its own SyncStatus reset and its own slot: 337, 339 and 341.
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRequestForDeinstall") && ClientExtra.confirmTable("tblPOSRequestForDeinstall", "s.RequestId=tblPOSRequestForDeinstall.RequestId", db)) {
					isDataChanged[337] = true;
				}
				if(db.execute("update main.tblPOSRequestForDeinstall set SyncStatus=0 where version="+version)>0)
					isDataChanged[337] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRequestForInstall") && ClientExtra.confirmTable("tblPOSRequestForInstall", "s.RequestId=tblPOSRequestForInstall.RequestId", db)) {
					isDataChanged[339] = true;
				}
				if(db.execute("update main.tblPOSRequestForInstall set SyncStatus=0 where version="+version)>0)
					isDataChanged[339] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRequestForMovement") && ClientExtra.confirmTable("tblPOSRequestForMovement", "s.RequestId=tblPOSRequestForMovement.RequestId", db)) {
					isDataChanged[341] = true;
				}
				if(db.execute("update main.tblPOSRequestForMovement set SyncStatus=0 where version="+version)>0)
					isDataChanged[341] = true;
			}
			// This marks half of progress2, whether or not any table in the first group existed.
			progress2.addProgress(50.0);
			if((flags & 0x1) != 0) {
				// The promo order-line key is OrderNo, ActivationOrder and Product_Id, so the same
				// product may hold one row per activation order within an order.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderDPromo") && ClientExtra.confirmTable("tblOutletOrderDPromo", "s.OrderNo=tblOutletOrderDPromo.OrderNo and s.ActivationOrder=tblOutletOrderDPromo.ActivationOrder and s.Product_Id=tblOutletOrderDPromo.Product_Id", db)) {
					isDataChanged[242] = true;
				}
				// Edit is part of the key for order lines, so rows that differ only in Edit are
				// matched as separate rows. The same holds below for the order header,
				// distribution, facing, GPS and visit header tables.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderD") && ClientExtra.confirmTable("tblOutletOrderD", "s.OrderNo=tblOutletOrderD.OrderNo and s.Product_Id=tblOutletOrderD.Product_Id and s.Edit=tblOutletOrderD.Edit", db)) {
					isDataChanged[239] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderDAnalog") && ClientExtra.confirmTable("tblOutletOrderDAnalog", "s.OrderNo=tblOutletOrderDAnalog.OrderNo and s.Product_Id=tblOutletOrderDAnalog.Product_Id and s.AnalogProduct_Id=tblOutletOrderDAnalog.AnalogProduct_Id", db)) {
					isDataChanged[240] = true;
				}
				// Deleted-order markers are keyed on OrderNo alone and get a SyncStatus reset. The
				// order tables around them do not.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrdersDeleted") && ClientExtra.confirmTable("tblOutletOrdersDeleted", "s.OrderNo=tblOutletOrdersDeleted.OrderNo", db)) {
					isDataChanged[254] = true;
				}
				if(db.execute("update main.tblOutletOrdersDeleted set SyncStatus=0 where version="+version)>0)
					isDataChanged[254] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderHCustomField") && ClientExtra.confirmTable("tblOutletOrderHCustomField", "s.CustomKey=tblOutletOrderHCustomField.CustomKey and s.FName=tblOutletOrderHCustomField.FName and s.Edit=tblOutletOrderHCustomField.Edit", db)) {
					isDataChanged[246] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderHPromo") && ClientExtra.confirmTable("tblOutletOrderHPromo", "s.OrderNo=tblOutletOrderHPromo.OrderNo and s.ActivationOrder=tblOutletOrderHPromo.ActivationOrder", db)) {
					isDataChanged[247] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderPromoTrace") && ClientExtra.confirmTable("tblOutletOrderPromoTrace", "s.OrderNo=tblOutletOrderPromoTrace.OrderNo and s.RecNo=tblOutletOrderPromoTrace.RecNo", db)) {
					isDataChanged[252] = true;
				}
				// The order header goes through Confirm_tblOutletOrderH after its detail, promo,
				// custom-field and trace tables. Unlike tblOutletOrderHTmpl, it gets no SyncStatus
				// reset here.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderH") && ClientExtra.Confirm_tblOutletOrderH("tblOutletOrderH", "s.OrderNo=tblOutletOrderH.OrderNo and s.Edit=tblOutletOrderH.Edit", db)) {
					isDataChanged[245] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletDistribution") && ClientExtra.confirmTable("tblOutletDistribution", "s.OLCard_Id=tblOutletDistribution.OLCard_Id and s.Product_Id=tblOutletDistribution.Product_Id and s.Edit=tblOutletDistribution.Edit", db)) {
					isDataChanged[226] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletEstimateOrder") && ClientExtra.confirmTable("tblOutletEstimateOrder", "s.OLCard_Id=tblOutletEstimateOrder.OLCard_Id and s.Product_Id=tblOutletEstimateOrder.Product_Id", db)) {
					isDataChanged[229] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletFacing") && ClientExtra.confirmTable("tblOutletFacing", "s.OLCard_Id=tblOutletFacing.OLCard_Id and s.Product_Id=tblOutletFacing.Product_Id and s.Edit=tblOutletFacing.Edit", db)) {
					isDataChanged[231] = true;
				}
				// SQLite matches column names without regard to case, so OlCard_id and Product_id
				// here name the same columns other tables spell OLCard_Id and Product_Id.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletRecommendData") && ClientExtra.confirmTable("tblOutletRecommendData", "s.OlCard_id=tblOutletRecommendData.OlCard_id and s.OrderNo=tblOutletRecommendData.OrderNo and s.Product_id=tblOutletRecommendData.Product_id", db)) {
					isDataChanged[262] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardGPS") && ClientExtra.confirmTable("tblOutletCardGPS", "s.OLCard_Id=tblOutletCardGPS.OLCard_Id and s.Edit=tblOutletCardGPS.Edit", db)) {
					isDataChanged[207] = true;
				}
				if(db.execute("update main.tblOutletCardGPS set SyncStatus=0 where version="+version)>0)
					isDataChanged[207] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardScanCode") && ClientExtra.confirmTable("tblOutletCardScanCode", "s.Scan_ID=tblOutletCardScanCode.Scan_ID", db)) {
					isDataChanged[210] = true;
				}
				if(db.execute("update main.tblOutletCardScanCode set SyncStatus=0 where version="+version)>0)
					isDataChanged[210] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblProductExpirationDate") && ClientExtra.confirmTable("tblProductExpirationDate", "s.OLCard_id=tblProductExpirationDate.OLCard_id and s.Product_Id=tblProductExpirationDate.Product_Id", db)) {
					isDataChanged[384] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblWatchTower") && ClientExtra.confirmTable("tblWatchTower", "s.OLCard_Id=tblWatchTower.OLCard_Id", db)) {
					isDataChanged[511] = true;
				}
				// Merchandising results are matched on four key columns. Object results below add
				// ObjectType and Object_id, for six in all.
				if(ClientExtra.isTableExists(db, "imp", "tblMSCommonResult") && ClientExtra.confirmTable("tblMSCommonResult", "s.OLCard_Id=tblMSCommonResult.OLCard_Id and s.MS_ID=tblMSCommonResult.MS_ID and s.FP_Id=tblMSCommonResult.FP_Id and s.Eu_Id=tblMSCommonResult.Eu_Id", db)) {
					isDataChanged[169] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblMSObjectResult") && ClientExtra.confirmTable("tblMSObjectResult", "s.OLCard_Id=tblMSObjectResult.OLCard_Id and s.MS_ID=tblMSObjectResult.MS_ID and s.FP_Id=tblMSObjectResult.FP_Id and s.Eu_Id=tblMSObjectResult.Eu_Id and s.ObjectType=tblMSObjectResult.ObjectType and s.Object_id=tblMSObjectResult.Object_id", db)) {
					isDataChanged[172] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletPOSM") && ClientExtra.confirmTable("tblOutletPOSM", "s.OLCard_Id=tblOutletPOSM.OLCard_Id and s.POS_Id=tblOutletPOSM.POS_Id", db)) {
					isDataChanged[260] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPOSInventoryItems") && ClientExtra.confirmTable("tblPOSInventoryItems", "s.Inv_ID=tblPOSInventoryItems.Inv_ID", db)) {
					isDataChanged[327] = true;
				}
				if(db.execute("update main.tblPOSInventoryItems set SyncStatus=0 where version="+version)>0)
					isDataChanged[327] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblLocalPOSOperations") && ClientExtra.confirmTable("tblLocalPOSOperations", "s.OlCard_id=tblLocalPOSOperations.OlCard_id and s.LocalPOS_ID=tblLocalPOSOperations.LocalPOS_ID", db)) {
					isDataChanged[145] = true;
				}
				// The answer detail tables are confirmed before tblResponsesH and
				// tblQuestionnaireResponse. StepNumber is part of their keys, so the same item
				// answered at two steps is two rows.
				if(ClientExtra.isTableExists(db, "imp", "tblResponsesSingleD")&& ClientExtra.confirmTable("tblResponsesSingleD", "s.Response_Id=tblResponsesSingleD.Response_Id and s.Item_Id=tblResponsesSingleD.Item_Id and s.StepNumber=tblResponsesSingleD.StepNumber", db)) {
					isDataChanged[448] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblResponsesTableD") && ClientExtra.confirmTable("tblResponsesTableD", "s.Response_Id=tblResponsesTableD.Response_Id and s.Item_Id=tblResponsesTableD.Item_Id and s.Reference_Id=tblResponsesTableD.Reference_Id and s.StepNumber=tblResponsesTableD.StepNumber", db)) {
					isDataChanged[450] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblResponsesH") && ClientExtra.confirmTable("tblResponsesH", "s.Response_Id=tblResponsesH.Response_Id", db)) {
					isDataChanged[447] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblQuestionnaireVisibleSections") && ClientExtra.confirmTable("tblQuestionnaireVisibleSections", "s.Response_Id=tblQuestionnaireVisibleSections.Response_Id and s.Section_Id=tblQuestionnaireVisibleSections.Section_Id and s.StepNumber=tblQuestionnaireVisibleSections.StepNumber", db)) {
					isDataChanged[444] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblQuestionnaireResponse") && ClientExtra.confirmTable("tblQuestionnaireResponse", "s.Response_Id=tblQuestionnaireResponse.Response_Id", db)) {
					isDataChanged[443] = true;
				}
				if(db.execute("update main.tblQuestionnaireResponse set SyncStatus=0 where version="+version)>0)
					isDataChanged[443] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblTraxSessions") && ClientExtra.confirmTable("tblTraxSessions", "s.SessionId=tblTraxSessions.SessionId and s.Document_ID=tblTraxSessions.Document_ID", db)) {
					isDataChanged[489] = true;
				}
				if(db.execute("update main.tblTraxSessions set SyncStatus=0 where version="+version)>0)
					isDataChanged[489] = true;
				// In the image-recognition tables, positions are confirmed before results, and
				// results before sessions. Only the logs and sessions get a SyncStatus reset.
				if(ClientExtra.isTableExists(db, "imp", "tblImgRecognitionLogs") && ClientExtra.confirmTable("tblImgRecognitionLogs", "s.LogId=tblImgRecognitionLogs.LogId", db)) {
					isDataChanged[127] = true;
				}
				if(db.execute("update main.tblImgRecognitionLogs set SyncStatus=0 where version="+version)>0)
					isDataChanged[127] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblImgRecognitionResultPositions") && ClientExtra.confirmTable("tblImgRecognitionResultPositions", "s.PositionId=tblImgRecognitionResultPositions.PositionId", db)) {
					isDataChanged[129] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblImgRecognitionResults") && ClientExtra.confirmTable("tblImgRecognitionResults", "s.ResultId=tblImgRecognitionResults.ResultId", db)) {
					isDataChanged[128] = true;
				}
				// tblResponses has its own slot, 132, separate from tblResponsesH at 447. Its key
				// is SessionId, ScriptId and ReferenceId.
				if(ClientExtra.isTableExists(db, "imp", "tblResponses") && ClientExtra.confirmTable("tblResponses", "s.SessionId=tblResponses.SessionId and s.ScriptId=tblResponses.ScriptId and s.ReferenceId=tblResponses.ReferenceId", db)) {
					isDataChanged[132] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblImgRecognitionSessions") && ClientExtra.confirmTable("tblImgRecognitionSessions", "s.SessionId=tblImgRecognitionSessions.SessionId", db)) {
					isDataChanged[130] = true;
				}
				if(db.execute("update main.tblImgRecognitionSessions set SyncStatus=0 where version="+version)>0)
					isDataChanged[130] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPreOrderD") && ClientExtra.confirmTable("tblPreOrderD", "s.PreOrder_Id=tblPreOrderD.PreOrder_Id and s.Product_Id=tblPreOrderD.Product_Id", db)) {
					isDataChanged[364] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPreOrderH") && ClientExtra.confirmTable("tblPreOrderH", "s.PreOrder_Id=tblPreOrderH.PreOrder_Id", db)) {
					isDataChanged[366] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardHAdd") && ClientExtra.confirmTable("tblOutletCardHAdd", "s.OLCard_Id=tblOutletCardHAdd.OLCard_Id and s.Activity_Id=tblOutletCardHAdd.Activity_Id and s.Edit=tblOutletCardHAdd.Edit", db)) {
					isDataChanged[209] = true;
				}
				// The visit-step key includes Step_Begin_DateTime, so the same step started twice
				// in one visit is two rows.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardSteps") && ClientExtra.confirmTable("tblOutletCardSteps", "s.OLCard_Id=tblOutletCardSteps.OLCard_Id and s.Step_No=tblOutletCardSteps.Step_No and s.Step_ID=tblOutletCardSteps.Step_ID and s.Step_Begin_DateTime=tblOutletCardSteps.Step_Begin_DateTime", db)) {
					isDataChanged[212] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPSKPIExecutionFact") && ClientExtra.confirmTable("tblPSKPIExecutionFact", "s.KpiId=tblPSKPIExecutionFact.KpiId and s.VersionId=tblPSKPIExecutionFact.VersionId and s.OlCard_id=tblPSKPIExecutionFact.OlCard_id", db)) {
					isDataChanged[427] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderPrintD") && ClientExtra.confirmTable("tblOutletOrderPrintD", "s.PrintId=tblOutletOrderPrintD.PrintId and s.Product_Id=tblOutletOrderPrintD.Product_Id", db)) {
					isDataChanged[250] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderPrintH") && ClientExtra.confirmTable("tblOutletOrderPrintH", "s.PrintId=tblOutletOrderPrintH.PrintId", db)) {
					isDataChanged[251] = true;
				}
				if(db.execute("update main.tblOutletOrderPrintH set SyncStatus=0 where version="+version)>0)
					isDataChanged[251] = true;
				// tblOutletCardH is confirmed last in the group, through its own
				// Confirm_tblOutletCardH, after every table keyed on OLCard_Id. Its key pairs
				// OLCard_Id with Edit.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardH") && ClientExtra.Confirm_tblOutletCardH("tblOutletCardH", "s.OLCard_Id=tblOutletCardH.OLCard_Id and s.Edit=tblOutletCardH.Edit", db)) {
					isDataChanged[208] = true;
				}
				if(db.execute("update main.tblOutletCardH set SyncStatus=0 where version="+version)>0)
					isDataChanged[208] = true;
			}
			progress2.addProgress(50.0);
			// Two 50-point steps reach 100 exactly, but the pin keeps this block's end point the
			// same as the other blocks'.
			progress2.setProgress(100.0);
		} else {
			// A skipped block still advances progress1 by the full share its sub-progress would
			// have had. getSubProgress(0.2) is a fraction of the parent, while addProgress counts
			// points out of 100, so 0.2 of progress1 is 20.0 points here. The five blocks'
			// fractions sum to 1.0, and their five skip values sum to 100.
			progress1.addProgress(20.0);
		}

	    // Block 2's mask is the union of the masks its groups test: 0x41018, 0x1400, 0x50000 and
	    // 0x41010. The block is therefore entered only when some group can run. A new group bit
	    // must be added to this mask too.
	    if ((flags & 0x51418) != 0) {
	    	// Thirteen groups follow. Adding or removing one means recomputing the step as 100
	    	// divided by the new count, at every addProgress call in the block.
	    	ProgressTreeBase progress2 = progress1.getSubProgress(0.2);
			// Most of block 1's tables repeat here under a different mask. When flags carry 0x1
			// and one of these bits, the same tables are confirmed twice. Marks only ever go from
			// false to true, so the second pass cannot clear what the first set.
			if((flags & 0x41018) != 0) {
				// Route links, keyed on OL_Id and Route_Id, open this block and do not appear in
				// block 1.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletRoutes") && ClientExtra.confirmTable("tblOutletRoutes", "s.OL_Id=tblOutletRoutes.OL_Id and s.Route_Id=tblOutletRoutes.Route_Id", db)) {
					isDataChanged[266] = true;
				}
				if(db.execute("update main.tblOutletRoutes set SyncStatus=0 where version="+version)>0)
					isDataChanged[266] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletsCustomField") && ClientExtra.confirmTable("tblOutletsCustomField", "s.CustomKey=tblOutletsCustomField.CustomKey and s.FName=tblOutletsCustomField.FName", db)) {
					isDataChanged[272] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutlets") && ClientExtra.Confirm_tblOutlets("tblOutlets", "s.OL_Id=tblOutlets.OL_Id", db)) {
					isDataChanged[270] = true;
				}
				if(db.execute("update main.tblOutlets set SyncStatus=0 where version="+version)>0)
					isDataChanged[270] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCoordinates") && ClientExtra.confirmTable("tblOutletCoordinates", "s.OL_Id=tblOutletCoordinates.OL_Id", db)) {
					isDataChanged[216] = true;
				}
				if(db.execute("update main.tblOutletCoordinates set SyncStatus=0 where version="+version)>0)
					isDataChanged[216] = true;
				// The delivery-type link rows, keyed on RequestID, ActivityType and
				// DeliveryType_ID, are confirmed before the create, delete and edit request tables
				// that share RequestID.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletRequestActivityTypeDeliveryTypeLinks") && ClientExtra.confirmTable("tblOutletRequestActivityTypeDeliveryTypeLinks", "s.RequestID=tblOutletRequestActivityTypeDeliveryTypeLinks.RequestID and s.ActivityType=tblOutletRequestActivityTypeDeliveryTypeLinks.ActivityType and s.DeliveryType_ID=tblOutletRequestActivityTypeDeliveryTypeLinks.DeliveryType_ID", db)) {
					isDataChanged[264] = true;
				}
				if(db.execute("update main.tblOutletRequestActivityTypeDeliveryTypeLinks set SyncStatus=0 where version="+version)>0)
					isDataChanged[264] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCreateRequest") && ClientExtra.confirmTable("tblOutletCreateRequest", "s.RequestID=tblOutletCreateRequest.RequestID", db)) {
					isDataChanged[218] = true;
				}
				if(db.execute("update main.tblOutletCreateRequest set SyncStatus=0 where version="+version)>0)
					isDataChanged[218] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletDeleteRequest") && ClientExtra.confirmTable("tblOutletDeleteRequest", "s.RequestID=tblOutletDeleteRequest.RequestID", db)) {
					isDataChanged[222] = true;
				}
				if(db.execute("update main.tblOutletDeleteRequest set SyncStatus=0 where version="+version)>0)
					isDataChanged[222] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletEditRequest") && ClientExtra.confirmTable("tblOutletEditRequest", "s.RequestID=tblOutletEditRequest.RequestID", db)) {
					isDataChanged[227] = true;
				}
				if(db.execute("update main.tblOutletEditRequest set SyncStatus=0 where version="+version)>0)
					isDataChanged[227] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderDTmpl") && ClientExtra.confirmTable("tblOutletOrderDTmpl", "s.Template_Id=tblOutletOrderDTmpl.Template_Id and s.Product_Id=tblOutletOrderDTmpl.Product_Id", db)) {
					isDataChanged[244] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderHTmpl") && ClientExtra.confirmTable("tblOutletOrderHTmpl", "s.Template_Id=tblOutletOrderHTmpl.Template_Id", db)) {
					isDataChanged[248] = true;
				}
				if(db.execute("update main.tblOutletOrderHTmpl set SyncStatus=0 where version="+version)>0)
					isDataChanged[248] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletPOS") && ClientExtra.confirmTable("tblOutletPOS", "s.OL_Id=tblOutletPOS.OL_Id and s.POS_Id=tblOutletPOS.POS_Id", db)) {
					isDataChanged[258] = true;
				}
				if(db.execute("update main.tblOutletPOS set SyncStatus=0 where version="+version)>0)
					isDataChanged[258] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRepairsBreakagesLinks") && ClientExtra.confirmTable("tblPOSRepairsBreakagesLinks", "s.POSRepairs_Id=tblPOSRepairsBreakagesLinks.POSRepairs_Id and s.POSBreakage_Id=tblPOSRepairsBreakagesLinks.POSBreakage_Id", db)) {
					isDataChanged[344] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRepairs") && ClientExtra.confirmTable("tblPOSRepairs", "s.POSRepairs_Id=tblPOSRepairs.POSRepairs_Id", db)) {
					isDataChanged[343] = true;
				}
				if(db.execute("update main.tblPOSRepairs set SyncStatus=0 where version="+version)>0)
					isDataChanged[343] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRequestForDeinstall") && ClientExtra.confirmTable("tblPOSRequestForDeinstall", "s.RequestId=tblPOSRequestForDeinstall.RequestId", db)) {
					isDataChanged[337] = true;
				}
				if(db.execute("update main.tblPOSRequestForDeinstall set SyncStatus=0 where version="+version)>0)
					isDataChanged[337] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRequestForInstall") && ClientExtra.confirmTable("tblPOSRequestForInstall", "s.RequestId=tblPOSRequestForInstall.RequestId", db)) {
					isDataChanged[339] = true;
				}
				if(db.execute("update main.tblPOSRequestForInstall set SyncStatus=0 where version="+version)>0)
					isDataChanged[339] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPOSRequestForMovement") && ClientExtra.confirmTable("tblPOSRequestForMovement", "s.RequestId=tblPOSRequestForMovement.RequestId", db)) {
					isDataChanged[341] = true;
				}
				if(db.execute("update main.tblPOSRequestForMovement set SyncStatus=0 where version="+version)>0)
					isDataChanged[341] = true;
				// tblPOS comes after every table that carries a POS_Id, and it appears only in
				// this block, not in block 1.
				if(ClientExtra.isTableExists(db, "imp", "tblPOS") && ClientExtra.confirmTable("tblPOS", "s.POS_Id=tblPOS.POS_Id", db)) {
					isDataChanged[317] = true;
				}
				if(db.execute("update main.tblPOS set SyncStatus=0 where version="+version)>0)
					isDataChanged[317] = true;
			}
			// This is one step of thirteen, 100/13 = 7.6923076923076925, added even when the group
			// above was skipped.
			progress2.addProgress(7.6923076923076925);
			if((flags & 0x41018) != 0) {
				// Except for the time track, the mobile-user tables here are keyed on a single
				// column. The time track pairs MobileModuleUserID with Date, so there is one row
				// per user per day.
				if(ClientExtra.isTableExists(db, "imp", "tblMobileModuleUser") && ClientExtra.confirmTable("tblMobileModuleUser", "s.OrgStructureID=tblMobileModuleUser.OrgStructureID", db)) {
					isDataChanged[160] = true;
				}
				if(db.execute("update main.tblMobileModuleUser set SyncStatus=0 where version="+version)>0)
					isDataChanged[160] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblMerchCoordinates") && ClientExtra.confirmTable("tblMerchCoordinates", "s.Id=tblMerchCoordinates.Id", db)) {
					isDataChanged[149] = true;
				}
				if(db.execute("update main.tblMerchCoordinates set SyncStatus=0 where version="+version)>0)
					isDataChanged[149] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblMobileModuleUserTimeTrack") && ClientExtra.confirmTable("tblMobileModuleUserTimeTrack", "s.MobileModuleUserID=tblMobileModuleUserTimeTrack.MobileModuleUserID and s.Date=tblMobileModuleUserTimeTrack.Date", db)) {
					isDataChanged[165] = true;
				}
				if(db.execute("update main.tblMobileModuleUserTimeTrack set SyncStatus=0 where version="+version)>0)
					isDataChanged[165] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblInformationViewedHistory") && ClientExtra.confirmTable("tblInformationViewedHistory", "s.Info_Id=tblInformationViewedHistory.Info_Id and s.OrgStructureID=tblInformationViewedHistory.OrgStructureID", db)) {
					isDataChanged[124] = true;
				}
				if(db.execute("update main.tblInformationViewedHistory set SyncStatus=0 where version="+version)>0)
					isDataChanged[124] = true;
				// This table is keyed on EventTime alone, so two events logged at the same time
				// count as one match.
				if(ClientExtra.isTableExists(db, "imp", "tblMobileDbManagerEvents") && ClientExtra.confirmTable("tblMobileDbManagerEvents", "s.EventTime=tblMobileDbManagerEvents.EventTime", db)) {
					isDataChanged[157] = true;
				}
				if(db.execute("update main.tblMobileDbManagerEvents set SyncStatus=0 where version="+version)>0)
					isDataChanged[157] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblMobileSyncImportInfo") && ClientExtra.confirmTable("tblMobileSyncImportInfo", "s.RR_RowId=tblMobileSyncImportInfo.RR_RowId", db)) {
					isDataChanged[168] = true;
				}
				if(db.execute("update main.tblMobileSyncImportInfo set SyncStatus=0 where version="+version)>0)
					isDataChanged[168] = true;
				// This table is keyed on DateLastOrder. Block 3 imports it again into the same
				// slot, 158.
				if(ClientExtra.isTableExists(db, "imp", "tblMobileModuleOrderFinishing") && ClientExtra.confirmTable("tblMobileModuleOrderFinishing", "s.DateLastOrder=tblMobileModuleOrderFinishing.DateLastOrder", db)) {
					isDataChanged[158] = true;
				}
				if(db.execute("update main.tblMobileModuleOrderFinishing set SyncStatus=0 where version="+version)>0)
					isDataChanged[158] = true;
			}
			progress2.addProgress(7.6923076923076925);
			// Only bits 0x1000 and 0x400 select this group. Bit 0x1000 is shared with the outlet
			// groups, but 0x400 reaches nothing else in this block.
			if((flags & 0x1400) != 0) {
				// ActiveFrom is part of the key for buildings, stages, departments, employees,
				// needs, organizations and projects, so each dated version is matched as its own
				// row.
				if(ClientExtra.isTableExists(db, "imp", "tblBuildingByOrganization") && ClientExtra.confirmTable("tblBuildingByOrganization", "s.buildingId=tblBuildingByOrganization.buildingId and s.OrganizationID=tblBuildingByOrganization.OrganizationID and s.OrganizationRoleID=tblBuildingByOrganization.OrganizationRoleID and s.ActiveFrom=tblBuildingByOrganization.ActiveFrom", db)) {
					isDataChanged[533] = true;
				}
				if(db.execute("update main.tblBuildingByOrganization set SyncStatus=0 where version="+version)>0)
					isDataChanged[533] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblConcreteBuildingStages") && ClientExtra.confirmTable("tblConcreteBuildingStages", "s.BuildingStageID=tblConcreteBuildingStages.BuildingStageID and s.BuildingID=tblConcreteBuildingStages.BuildingID and s.ActiveFrom=tblConcreteBuildingStages.ActiveFrom", db)) {
					isDataChanged[539] = true;
				}
				if(db.execute("update main.tblConcreteBuildingStages set SyncStatus=0 where version="+version)>0)
					isDataChanged[539] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblBuildings") && ClientExtra.confirmTable("tblBuildings", "s.BuildingID=tblBuildings.BuildingID and s.ActiveFrom=tblBuildings.ActiveFrom", db)) {
					isDataChanged[535] = true;
				}
				if(db.execute("update main.tblBuildings set SyncStatus=0 where version="+version)>0)
					isDataChanged[535] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOrganizationDepartments") && ClientExtra.confirmTable("tblOrganizationDepartments", "s.OrganizationDepartmentID=tblOrganizationDepartments.OrganizationDepartmentID and s.ActiveFrom=tblOrganizationDepartments.ActiveFrom", db)) {
					isDataChanged[548] = true;
				}
				if(db.execute("update main.tblOrganizationDepartments set SyncStatus=0 where version="+version)>0)
					isDataChanged[548] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOrganizationEmployees") && ClientExtra.confirmTable("tblOrganizationEmployees", "s.OrganizationEmployeeID=tblOrganizationEmployees.OrganizationEmployeeID and s.ActiveFrom=tblOrganizationEmployees.ActiveFrom", db)) {
					isDataChanged[550] = true;
				}
				if(db.execute("update main.tblOrganizationEmployees set SyncStatus=0 where version="+version)>0)
					isDataChanged[550] = true;
				// Organization needs, product needs and visit employees get no SyncStatus reset,
				// unlike the other tables in this group.
				if(ClientExtra.isTableExists(db, "imp", "tblOrganizationNeeds") && ClientExtra.confirmTable("tblOrganizationNeeds", "s.OrganizationID=tblOrganizationNeeds.OrganizationID and s.NeedID=tblOrganizationNeeds.NeedID and s.ActiveFrom=tblOrganizationNeeds.ActiveFrom", db)) {
					isDataChanged[553] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblTasks") && ClientExtra.confirmTable("tblTasks", "s.TaskID=tblTasks.TaskID", db)) {
					isDataChanged[559] = true;
				}
				if(db.execute("update main.tblTasks set SyncStatus=0 where version="+version)>0)
					isDataChanged[559] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblTasksByDestination") && ClientExtra.confirmTable("tblTasksByDestination", "s.TaskID=tblTasksByDestination.TaskID and s.DestinationType=tblTasksByDestination.DestinationType and s.DestinationID=tblTasksByDestination.DestinationID", db)) {
					isDataChanged[561] = true;
				}
				if(db.execute("update main.tblTasksByDestination set SyncStatus=0 where version="+version)>0)
					isDataChanged[561] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblTasksCompletion") && ClientExtra.confirmTable("tblTasksCompletion", "s.TaskID=tblTasksCompletion.TaskID and s.DestinationType=tblTasksCompletion.DestinationType and s.DestinationID=tblTasksCompletion.DestinationID and s.BVisitID=tblTasksCompletion.BVisitID", db)) {
					isDataChanged[563] = true;
				}
				if(db.execute("update main.tblTasksCompletion set SyncStatus=0 where version="+version)>0)
					isDataChanged[563] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOrganizations") && ClientExtra.confirmTable("tblOrganizations", "s.OrganizationID=tblOrganizations.OrganizationID and s.ActiveFrom=tblOrganizations.ActiveFrom", db)) {
					isDataChanged[556] = true;
				}
				if(db.execute("update main.tblOrganizations set SyncStatus=0 where version="+version)>0)
					isDataChanged[556] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblProjects") && ClientExtra.confirmTable("tblProjects", "s.ProjectID=tblProjects.ProjectID and s.ActiveFrom=tblProjects.ActiveFrom", db)) {
					isDataChanged[568] = true;
				}
				if(db.execute("update main.tblProjects set SyncStatus=0 where version="+version)>0)
					isDataChanged[568] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblProductNeeds") && ClientExtra.confirmTable("tblProductNeeds", "s.BVisitID=tblProductNeeds.BVisitID and s.BuildingID=tblProductNeeds.BuildingID and s.Product_Id=tblProductNeeds.Product_Id", db)) {
					isDataChanged[566] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblVisitEmployees") && ClientExtra.confirmTable("tblVisitEmployees", "s.BVisitID=tblVisitEmployees.BVisitID and s.OrganizationEmployeeID=tblVisitEmployees.OrganizationEmployeeID", db)) {
					isDataChanged[573] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblVisits") && ClientExtra.confirmTable("tblVisits", "s.BVisitID=tblVisits.BVisitID", db)) {
					isDataChanged[571] = true;
				}
				if(db.execute("update main.tblVisits set SyncStatus=0 where version="+version)>0)
					isDataChanged[571] = true;
				// Delivery reports are matched on five columns: period, customer, building, buyer
				// and product.
				if(ClientExtra.isTableExists(db, "imp", "tblDeliveryReports") && ClientExtra.confirmTable("tblDeliveryReports", "s.DeliveryPeriod=tblDeliveryReports.DeliveryPeriod and s.CustomerOrganizationID=tblDeliveryReports.CustomerOrganizationID and s.BuildingID=tblDeliveryReports.BuildingID and s.BuyerOrganizationID=tblDeliveryReports.BuyerOrganizationID and s.ProductID=tblDeliveryReports.ProductID", db)) {
					isDataChanged[542] = true;
				}
				if(db.execute("update main.tblDeliveryReports set SyncStatus=0 where version="+version)>0)
					isDataChanged[542] = true;
			}
			progress2.addProgress(7.6923076923076925);
			// Bits 0x40000 and 0x10000 select this group. Bit 0x10000 appears in no other group
			// mask anywhere in the method, so it reaches the distribution, event and
			// supervisor-KPI confirms and nothing else.
			if((flags & 0x50000) != 0) {
				// Session detail tables come before their headers. tblEvents follows its items,
				// links, org-structure rows, reminders and recurrences, and gets its own reset.
				if(ClientExtra.isTableExists(db, "imp", "tblDistributionD") && ClientExtra.confirmTable("tblDistributionD", "s.SessionId=tblDistributionD.SessionId and s.Product_Id=tblDistributionD.Product_Id", db)) {
					isDataChanged[584] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblDistributionH") && ClientExtra.confirmTable("tblDistributionH", "s.SessionId=tblDistributionH.SessionId", db)) {
					isDataChanged[586] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblInvestmentBySession") && ClientExtra.confirmTable("tblInvestmentBySession", "s.SessionId=tblInvestmentBySession.SessionId and s.InvestmentId=tblInvestmentBySession.InvestmentId", db)) {
					isDataChanged[612] = true;
				}
				// POS warehouse inventory items are confirmed here under 0x50000. This is separate
				// from tblPOSInventoryItems, which the outlet groups confirm.
				if(ClientExtra.isTableExists(db, "imp", "tblPOSWarehouseInventoryItems") && ClientExtra.confirmTable("tblPOSWarehouseInventoryItems", "s.WI_ID=tblPOSWarehouseInventoryItems.WI_ID", db)) {
					isDataChanged[352] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblSessionOutletPOSM") && ClientExtra.confirmTable("tblSessionOutletPOSM", "s.SessionId=tblSessionOutletPOSM.SessionId and s.POS_Id=tblSessionOutletPOSM.POS_Id", db)) {
					isDataChanged[468] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblSessionSneak") && ClientExtra.confirmTable("tblSessionSneak", "s.SessionId=tblSessionSneak.SessionId", db)) {
					isDataChanged[470] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblEventExecutionSessionD") && ClientExtra.confirmTable("tblEventExecutionSessionD", "s.SessionId=tblEventExecutionSessionD.SessionId and s.ItemTypeId=tblEventExecutionSessionD.ItemTypeId and s.ItemId=tblEventExecutionSessionD.ItemId", db)) {
					isDataChanged[599] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblEventExecutionSessionH") && ClientExtra.confirmTable("tblEventExecutionSessionH", "s.SessionId=tblEventExecutionSessionH.SessionId", db)) {
					isDataChanged[601] = true;
				}
				if(db.execute("update main.tblEventExecutionSessionH set SyncStatus=0 where version="+version)>0)
					isDataChanged[601] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblEventItems") && ClientExtra.confirmTable("tblEventItems", "s.EventId=tblEventItems.EventId and s.ItemTypeId=tblEventItems.ItemTypeId and s.ItemId=tblEventItems.ItemId", db)) {
					isDataChanged[603] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblEventLinks") && ClientExtra.confirmTable("tblEventLinks", "s.EventId=tblEventLinks.EventId", db)) {
					isDataChanged[604] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblEventByOrgStructure") && ClientExtra.confirmTable("tblEventByOrgStructure", "s.EventId=tblEventByOrgStructure.EventId and s.OrgStructureID=tblEventByOrgStructure.OrgStructureID", db)) {
					isDataChanged[596] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblEventReminders") && ClientExtra.confirmTable("tblEventReminders", "s.ReminderId=tblEventReminders.ReminderId", db)) {
					isDataChanged[606] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblEventRecurrences") && ClientExtra.confirmTable("tblEventRecurrences", "s.Recurrence_ID=tblEventRecurrences.Recurrence_ID", db)) {
					isDataChanged[605] = true;
				}
				if(db.execute("update main.tblEventRecurrences set SyncStatus=0 where version="+version)>0)
					isDataChanged[605] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblEvents") && ClientExtra.confirmTable("tblEvents", "s.EventId=tblEvents.EventId", db)) {
					isDataChanged[608] = true;
				}
				if(db.execute("update main.tblEvents set SyncStatus=0 where version="+version)>0)
					isDataChanged[608] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblEventSessionGPS") && ClientExtra.confirmTable("tblEventSessionGPS", "s.SessionId=tblEventSessionGPS.SessionId", db)) {
					isDataChanged[609] = true;
				}
				if(db.execute("update main.tblEventSessionGPS set SyncStatus=0 where version="+version)>0)
					isDataChanged[609] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPSKPIExecutionSupervisorFact") && ClientExtra.confirmTable("tblPSKPIExecutionSupervisorFact", "s.KpiId=tblPSKPIExecutionSupervisorFact.KpiId and s.VersionId=tblPSKPIExecutionSupervisorFact.VersionId and s.SessionId=tblPSKPIExecutionSupervisorFact.SessionId", db)) {
					isDataChanged[430] = true;
				}
				// The Svm route links use the same key as tblOutletRoutes, OL_Id and Route_Id, but
				// keep their own slot: 267, not 266.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletRoutesSvm") && ClientExtra.confirmTable("tblOutletRoutesSvm", "s.OL_Id=tblOutletRoutesSvm.OL_Id and s.Route_Id=tblOutletRoutesSvm.Route_Id", db)) {
					isDataChanged[267] = true;
				}
				if(db.execute("update main.tblOutletRoutesSvm set SyncStatus=0 where version="+version)>0)
					isDataChanged[267] = true;
			}
			progress2.addProgress(7.6923076923076925);
			// This group has the same tables, order and slots as block 1's second group; only the
			// bits that select it differ.
			if((flags & 0x41018) != 0) {
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderDPromo") && ClientExtra.confirmTable("tblOutletOrderDPromo", "s.OrderNo=tblOutletOrderDPromo.OrderNo and s.ActivationOrder=tblOutletOrderDPromo.ActivationOrder and s.Product_Id=tblOutletOrderDPromo.Product_Id", db)) {
					isDataChanged[242] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderD") && ClientExtra.confirmTable("tblOutletOrderD", "s.OrderNo=tblOutletOrderD.OrderNo and s.Product_Id=tblOutletOrderD.Product_Id and s.Edit=tblOutletOrderD.Edit", db)) {
					isDataChanged[239] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderDAnalog") && ClientExtra.confirmTable("tblOutletOrderDAnalog", "s.OrderNo=tblOutletOrderDAnalog.OrderNo and s.Product_Id=tblOutletOrderDAnalog.Product_Id and s.AnalogProduct_Id=tblOutletOrderDAnalog.AnalogProduct_Id", db)) {
					isDataChanged[240] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrdersDeleted") && ClientExtra.confirmTable("tblOutletOrdersDeleted", "s.OrderNo=tblOutletOrdersDeleted.OrderNo", db)) {
					isDataChanged[254] = true;
				}
				if(db.execute("update main.tblOutletOrdersDeleted set SyncStatus=0 where version="+version)>0)
					isDataChanged[254] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderHCustomField") && ClientExtra.confirmTable("tblOutletOrderHCustomField", "s.CustomKey=tblOutletOrderHCustomField.CustomKey and s.FName=tblOutletOrderHCustomField.FName and s.Edit=tblOutletOrderHCustomField.Edit", db)) {
					isDataChanged[246] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderHPromo") && ClientExtra.confirmTable("tblOutletOrderHPromo", "s.OrderNo=tblOutletOrderHPromo.OrderNo and s.ActivationOrder=tblOutletOrderHPromo.ActivationOrder", db)) {
					isDataChanged[247] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderPromoTrace") && ClientExtra.confirmTable("tblOutletOrderPromoTrace", "s.OrderNo=tblOutletOrderPromoTrace.OrderNo and s.RecNo=tblOutletOrderPromoTrace.RecNo", db)) {
					isDataChanged[252] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderH") && ClientExtra.Confirm_tblOutletOrderH("tblOutletOrderH", "s.OrderNo=tblOutletOrderH.OrderNo and s.Edit=tblOutletOrderH.Edit", db)) {
					isDataChanged[245] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletDistribution") && ClientExtra.confirmTable("tblOutletDistribution", "s.OLCard_Id=tblOutletDistribution.OLCard_Id and s.Product_Id=tblOutletDistribution.Product_Id and s.Edit=tblOutletDistribution.Edit", db)) {
					isDataChanged[226] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletEstimateOrder") && ClientExtra.confirmTable("tblOutletEstimateOrder", "s.OLCard_Id=tblOutletEstimateOrder.OLCard_Id and s.Product_Id=tblOutletEstimateOrder.Product_Id", db)) {
					isDataChanged[229] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletFacing") && ClientExtra.confirmTable("tblOutletFacing", "s.OLCard_Id=tblOutletFacing.OLCard_Id and s.Product_Id=tblOutletFacing.Product_Id and s.Edit=tblOutletFacing.Edit", db)) {
					isDataChanged[231] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletRecommendData") && ClientExtra.confirmTable("tblOutletRecommendData", "s.OlCard_id=tblOutletRecommendData.OlCard_id and s.OrderNo=tblOutletRecommendData.OrderNo and s.Product_id=tblOutletRecommendData.Product_id", db)) {
					isDataChanged[262] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardGPS") && ClientExtra.confirmTable("tblOutletCardGPS", "s.OLCard_Id=tblOutletCardGPS.OLCard_Id and s.Edit=tblOutletCardGPS.Edit", db)) {
					isDataChanged[207] = true;
				}
				if(db.execute("update main.tblOutletCardGPS set SyncStatus=0 where version="+version)>0)
					isDataChanged[207] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardScanCode") && ClientExtra.confirmTable("tblOutletCardScanCode", "s.Scan_ID=tblOutletCardScanCode.Scan_ID", db)) {
					isDataChanged[210] = true;
				}
				if(db.execute("update main.tblOutletCardScanCode set SyncStatus=0 where version="+version)>0)
					isDataChanged[210] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblProductExpirationDate") && ClientExtra.confirmTable("tblProductExpirationDate", "s.OLCard_id=tblProductExpirationDate.OLCard_id and s.Product_Id=tblProductExpirationDate.Product_Id", db)) {
					isDataChanged[384] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblWatchTower") && ClientExtra.confirmTable("tblWatchTower", "s.OLCard_Id=tblWatchTower.OLCard_Id", db)) {
					isDataChanged[511] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblMSCommonResult") && ClientExtra.confirmTable("tblMSCommonResult", "s.OLCard_Id=tblMSCommonResult.OLCard_Id and s.MS_ID=tblMSCommonResult.MS_ID and s.FP_Id=tblMSCommonResult.FP_Id and s.Eu_Id=tblMSCommonResult.Eu_Id", db)) {
					isDataChanged[169] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblMSObjectResult") && ClientExtra.confirmTable("tblMSObjectResult", "s.OLCard_Id=tblMSObjectResult.OLCard_Id and s.MS_ID=tblMSObjectResult.MS_ID and s.FP_Id=tblMSObjectResult.FP_Id and s.Eu_Id=tblMSObjectResult.Eu_Id and s.ObjectType=tblMSObjectResult.ObjectType and s.Object_id=tblMSObjectResult.Object_id", db)) {
					isDataChanged[172] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletPOSM") && ClientExtra.confirmTable("tblOutletPOSM", "s.OLCard_Id=tblOutletPOSM.OLCard_Id and s.POS_Id=tblOutletPOSM.POS_Id", db)) {
					isDataChanged[260] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPOSInventoryItems") && ClientExtra.confirmTable("tblPOSInventoryItems", "s.Inv_ID=tblPOSInventoryItems.Inv_ID", db)) {
					isDataChanged[327] = true;
				}
				if(db.execute("update main.tblPOSInventoryItems set SyncStatus=0 where version="+version)>0)
					isDataChanged[327] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblLocalPOSOperations") && ClientExtra.confirmTable("tblLocalPOSOperations", "s.OlCard_id=tblLocalPOSOperations.OlCard_id and s.LocalPOS_ID=tblLocalPOSOperations.LocalPOS_ID", db)) {
					isDataChanged[145] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblResponsesSingleD")&& ClientExtra.confirmTable("tblResponsesSingleD", "s.Response_Id=tblResponsesSingleD.Response_Id and s.Item_Id=tblResponsesSingleD.Item_Id and s.StepNumber=tblResponsesSingleD.StepNumber", db)) {
					isDataChanged[448] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblResponsesTableD") && ClientExtra.confirmTable("tblResponsesTableD", "s.Response_Id=tblResponsesTableD.Response_Id and s.Item_Id=tblResponsesTableD.Item_Id and s.Reference_Id=tblResponsesTableD.Reference_Id and s.StepNumber=tblResponsesTableD.StepNumber", db)) {
					isDataChanged[450] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblResponsesH") && ClientExtra.confirmTable("tblResponsesH", "s.Response_Id=tblResponsesH.Response_Id", db)) {
					isDataChanged[447] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblQuestionnaireVisibleSections") && ClientExtra.confirmTable("tblQuestionnaireVisibleSections", "s.Response_Id=tblQuestionnaireVisibleSections.Response_Id and s.Section_Id=tblQuestionnaireVisibleSections.Section_Id and s.StepNumber=tblQuestionnaireVisibleSections.StepNumber", db)) {
					isDataChanged[444] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblQuestionnaireResponse") && ClientExtra.confirmTable("tblQuestionnaireResponse", "s.Response_Id=tblQuestionnaireResponse.Response_Id", db)) {
					isDataChanged[443] = true;
				}
				if(db.execute("update main.tblQuestionnaireResponse set SyncStatus=0 where version="+version)>0)
					isDataChanged[443] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblTraxSessions") && ClientExtra.confirmTable("tblTraxSessions", "s.SessionId=tblTraxSessions.SessionId and s.Document_ID=tblTraxSessions.Document_ID", db)) {
					isDataChanged[489] = true;
				}
				if(db.execute("update main.tblTraxSessions set SyncStatus=0 where version="+version)>0)
					isDataChanged[489] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblImgRecognitionLogs") && ClientExtra.confirmTable("tblImgRecognitionLogs", "s.LogId=tblImgRecognitionLogs.LogId", db)) {
					isDataChanged[127] = true;
				}
				if(db.execute("update main.tblImgRecognitionLogs set SyncStatus=0 where version="+version)>0)
					isDataChanged[127] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblImgRecognitionResultPositions") && ClientExtra.confirmTable("tblImgRecognitionResultPositions", "s.PositionId=tblImgRecognitionResultPositions.PositionId", db)) {
					isDataChanged[129] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblImgRecognitionResults") && ClientExtra.confirmTable("tblImgRecognitionResults", "s.ResultId=tblImgRecognitionResults.ResultId", db)) {
					isDataChanged[128] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblResponses") && ClientExtra.confirmTable("tblResponses", "s.SessionId=tblResponses.SessionId and s.ScriptId=tblResponses.ScriptId and s.ReferenceId=tblResponses.ReferenceId", db)) {
					isDataChanged[132] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblImgRecognitionSessions") && ClientExtra.confirmTable("tblImgRecognitionSessions", "s.SessionId=tblImgRecognitionSessions.SessionId", db)) {
					isDataChanged[130] = true;
				}
				if(db.execute("update main.tblImgRecognitionSessions set SyncStatus=0 where version="+version)>0)
					isDataChanged[130] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPreOrderD") && ClientExtra.confirmTable("tblPreOrderD", "s.PreOrder_Id=tblPreOrderD.PreOrder_Id and s.Product_Id=tblPreOrderD.Product_Id", db)) {
					isDataChanged[364] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPreOrderH") && ClientExtra.confirmTable("tblPreOrderH", "s.PreOrder_Id=tblPreOrderH.PreOrder_Id", db)) {
					isDataChanged[366] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardHAdd") && ClientExtra.confirmTable("tblOutletCardHAdd", "s.OLCard_Id=tblOutletCardHAdd.OLCard_Id and s.Activity_Id=tblOutletCardHAdd.Activity_Id and s.Edit=tblOutletCardHAdd.Edit", db)) {
					isDataChanged[209] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardSteps") && ClientExtra.confirmTable("tblOutletCardSteps", "s.OLCard_Id=tblOutletCardSteps.OLCard_Id and s.Step_No=tblOutletCardSteps.Step_No and s.Step_ID=tblOutletCardSteps.Step_ID and s.Step_Begin_DateTime=tblOutletCardSteps.Step_Begin_DateTime", db)) {
					isDataChanged[212] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPSKPIExecutionFact") && ClientExtra.confirmTable("tblPSKPIExecutionFact", "s.KpiId=tblPSKPIExecutionFact.KpiId and s.VersionId=tblPSKPIExecutionFact.VersionId and s.OlCard_id=tblPSKPIExecutionFact.OlCard_id", db)) {
					isDataChanged[427] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderPrintD") && ClientExtra.confirmTable("tblOutletOrderPrintD", "s.PrintId=tblOutletOrderPrintD.PrintId and s.Product_Id=tblOutletOrderPrintD.Product_Id", db)) {
					isDataChanged[250] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderPrintH") && ClientExtra.confirmTable("tblOutletOrderPrintH", "s.PrintId=tblOutletOrderPrintH.PrintId", db)) {
					isDataChanged[251] = true;
				}
				if(db.execute("update main.tblOutletOrderPrintH set SyncStatus=0 where version="+version)>0)
					isDataChanged[251] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletCardH") && ClientExtra.Confirm_tblOutletCardH("tblOutletCardH", "s.OLCard_Id=tblOutletCardH.OLCard_Id and s.Edit=tblOutletCardH.Edit", db)) {
					isDataChanged[208] = true;
				}
				if(db.execute("update main.tblOutletCardH set SyncStatus=0 where version="+version)>0)
					isDataChanged[208] = true;
			}
			progress2.addProgress(7.6923076923076925);
			if((flags & 0x41018) != 0) {
				// This is the one confirm here keyed on SQLite's implicit rowid instead of a named
				// column. Block 3 imports this table with importWithAppend, the only append import
				// in the method.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletOrderTAXNumber") && ClientExtra.confirmTable("tblOutletOrderTAXNumber", "s.rowid=tblOutletOrderTAXNumber.rowid", db)) {
					isDataChanged[255] = true;
				}
				if(db.execute("update main.tblOutletOrderTAXNumber set SyncStatus=0 where version="+version)>0)
					isDataChanged[255] = true;
			}
			progress2.addProgress(7.6923076923076925);
			if((flags & 0x41018) != 0) {
				// Payment details and link tables come before their headers, and tblPayments comes
				// last. Only the deleted markers and tblPayments get a SyncStatus reset.
				if(ClientExtra.isTableExists(db, "imp", "tblOrderPaymentsDetails") && ClientExtra.confirmTable("tblOrderPaymentsDetails", "s.PaymentID=tblOrderPaymentsDetails.PaymentID and s.Product_Id=tblOrderPaymentsDetails.Product_Id", db)) {
					isDataChanged[191] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOrderPayments") && ClientExtra.confirmTable("tblOrderPayments", "s.PaymentID=tblOrderPayments.PaymentID", db)) {
					isDataChanged[190] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblInvoicePaymentsDetails") && ClientExtra.confirmTable("tblInvoicePaymentsDetails", "s.PaymentID=tblInvoicePaymentsDetails.PaymentID and s.Product_Id=tblInvoicePaymentsDetails.Product_Id", db)) {
					isDataChanged[126] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblInvoicePayments") && ClientExtra.confirmTable("tblInvoicePayments", "s.PaymentID=tblInvoicePayments.PaymentID", db)) {
					isDataChanged[125] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPaymentsDeleted") && ClientExtra.confirmTable("tblPaymentsDeleted", "s.PaymentID=tblPaymentsDeleted.PaymentID", db)) {
					isDataChanged[313] = true;
				}
				if(db.execute("update main.tblPaymentsDeleted set SyncStatus=0 where version="+version)>0)
					isDataChanged[313] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblPayments") && ClientExtra.confirmTable("tblPayments", "s.PaymentID=tblPayments.PaymentID", db)) {
					isDataChanged[312] = true;
				}
				if(db.execute("update main.tblPayments set SyncStatus=0 where version="+version)>0)
					isDataChanged[312] = true;
			}
			progress2.addProgress(7.6923076923076925);
			// Mask 0x41010 leaves out bit 0x8, so a flags value whose only bit from this block is
			// 0x8 skips the outlet task tables.
			if((flags & 0x41010) != 0) {
				// Task templates are confirmed and reset before their subject, subject-type and
				// user-type link tables, the reverse of the detail-first order used elsewhere in
				// this block.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletTaskTemplates") && ClientExtra.confirmTable("tblOutletTaskTemplates", "s.TaskTemplateId=tblOutletTaskTemplates.TaskTemplateId", db)) {
					isDataChanged[289] = true;
				}
				if(db.execute("update main.tblOutletTaskTemplates set SyncStatus=0 where version="+version)>0)
					isDataChanged[289] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOutletTaskTemplateBySubject") && ClientExtra.confirmTable("tblOutletTaskTemplateBySubject", "s.TaskTemplateId=tblOutletTaskTemplateBySubject.TaskTemplateId and s.SubjectTypeId=tblOutletTaskTemplateBySubject.SubjectTypeId and s.SubjectId=tblOutletTaskTemplateBySubject.SubjectId", db)) {
					isDataChanged[286] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletTaskTemplateSubjectTypes") && ClientExtra.confirmTable("tblOutletTaskTemplateSubjectTypes", "s.TaskTemplateId=tblOutletTaskTemplateSubjectTypes.TaskTemplateId and s.SubjectTypeId=tblOutletTaskTemplateSubjectTypes.SubjectTypeId", db)) {
					isDataChanged[292] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletTaskTemplateUserTypes") && ClientExtra.confirmTable("tblOutletTaskTemplateUserTypes", "s.TaskTemplateId=tblOutletTaskTemplateUserTypes.TaskTemplateId and s.UserType_id=tblOutletTaskTemplateUserTypes.UserType_id", db)) {
					isDataChanged[295] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletTaskCompletion") && ClientExtra.confirmTable("tblOutletTaskCompletion", "s.TaskId=tblOutletTaskCompletion.TaskId", db)) {
					isDataChanged[280] = true;
				}
				if(db.execute("update main.tblOutletTaskCompletion set SyncStatus=0 where version="+version)>0)
					isDataChanged[280] = true;
			}
			progress2.addProgress(7.6923076923076925);
			if((flags & 0x41018) != 0) {
				// Stocks are keyed on warehouse and product. Request lines are confirmed before
				// the request header, and only the header is reset.
				if(ClientExtra.isTableExists(db, "imp", "tblProductStocks") && ClientExtra.confirmTable("tblProductStocks", "s.W_Id=tblProductStocks.W_Id and s.Product_Id=tblProductStocks.Product_Id", db)) {
					isDataChanged[394] = true;
				}
				if(db.execute("update main.tblProductStocks set SyncStatus=0 where version="+version)>0)
					isDataChanged[394] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblWarehouseOrderRequestD") && ClientExtra.confirmTable("tblWarehouseOrderRequestD", "s.WRequestId=tblWarehouseOrderRequestD.WRequestId and s.Product_Id=tblWarehouseOrderRequestD.Product_Id", db)) {
					isDataChanged[501] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblWarehouseOrderRequestH") && ClientExtra.confirmTable("tblWarehouseOrderRequestH", "s.WRequestId=tblWarehouseOrderRequestH.WRequestId", db)) {
					isDataChanged[503] = true;
				}
				if(db.execute("update main.tblWarehouseOrderRequestH set SyncStatus=0 where version="+version)>0)
					isDataChanged[503] = true;
			}
			progress2.addProgress(7.6923076923076925);
			if((flags & 0x41018) != 0) {
				// The cut-price key includes Date, so one price per outlet, list, item and day is
				// matched.
				if(ClientExtra.isTableExists(db, "imp", "tblCutPriceInfo") && ClientExtra.confirmTable("tblCutPriceInfo", "s.Ol_Id=tblCutPriceInfo.Ol_Id and s.UPL_Id=tblCutPriceInfo.UPL_Id and s.Item_Id=tblCutPriceInfo.Item_Id and s.Date=tblCutPriceInfo.Date", db)) {
					isDataChanged[70] = true;
				}
				if(db.execute("update main.tblCutPriceInfo set SyncStatus=0 where version="+version)>0)
					isDataChanged[70] = true;
			}
			progress2.addProgress(7.6923076923076925);
			if((flags & 0x41018) != 0) {
				// The lifeline, cancel-info and reactivation rows are confirmed before
				// tblPROutletContracts, the only one of the four with a SyncStatus reset.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletLifeLine") && ClientExtra.confirmTable("tblOutletLifeLine", "s.OlContractId=tblOutletLifeLine.OlContractId and s.StartVisitOLCard_Id=tblOutletLifeLine.StartVisitOLCard_Id", db)) {
					isDataChanged[238] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPRCancelInfo") && ClientExtra.confirmTable("tblPRCancelInfo", "s.OlContractId=tblPRCancelInfo.OlContractId and s.Reason_Id=tblPRCancelInfo.Reason_Id", db)) {
					isDataChanged[358] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPROutletContractsReactivated") && ClientExtra.confirmTable("tblPROutletContractsReactivated", "s.PrctId=tblPROutletContractsReactivated.PrctId and s.Ol_Id=tblPROutletContractsReactivated.Ol_Id", db)) {
					isDataChanged[416] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblPROutletContracts") && ClientExtra.confirmTable("tblPROutletContracts", "s.OlContractId=tblPROutletContracts.OlContractId", db)) {
					isDataChanged[414] = true;
				}
				if(db.execute("update main.tblPROutletContracts set SyncStatus=0 where version="+version)>0)
					isDataChanged[414] = true;
			}
			progress2.addProgress(7.6923076923076925);
			if((flags & 0x41018) != 0) {
				// The daily plan is matched on merchandiser, plan type, object and PlanDate.
				if(ClientExtra.isTableExists(db, "imp", "tblDailyPlanForMerchandiser") && ClientExtra.confirmTable("tblDailyPlanForMerchandiser", "s.Merch_Id=tblDailyPlanForMerchandiser.Merch_Id and s.PlanType=tblDailyPlanForMerchandiser.PlanType and s.Object_Id=tblDailyPlanForMerchandiser.Object_Id and s.PlanDate=tblDailyPlanForMerchandiser.PlanDate", db)) {
					isDataChanged[72] = true;
				}
				if(db.execute("update main.tblDailyPlanForMerchandiser set SyncStatus=0 where version="+version)>0)
					isDataChanged[72] = true;
			}
			progress2.addProgress(7.6923076923076925);
			if((flags & 0x41018) != 0) {
				// Content links, images and files come before tblContent.
				// tblGenericFacingPlacesContentFile is confirmed only here; no import in this
				// method writes slot 48.
				if(ClientExtra.isTableExists(db, "imp", "tblContentByEntity") && ClientExtra.confirmTable("tblContentByEntity", "s.ContentID=tblContentByEntity.ContentID and s.EntityTypeId=tblContentByEntity.EntityTypeId and s.EntityId=tblContentByEntity.EntityId", db)) {
					isDataChanged[33] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblContentFileImages") && ClientExtra.confirmTable("tblContentFileImages", "s.ContentFileId=tblContentFileImages.ContentFileId", db)) {
					isDataChanged[39] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblContentFilesByPhotoType") && ClientExtra.confirmTable("tblContentFilesByPhotoType", "s.ContentFileID=tblContentFilesByPhotoType.ContentFileID and s.PhotoTypeId=tblContentFilesByPhotoType.PhotoTypeId", db)) {
					isDataChanged[51] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblContentFiles") && ClientExtra.confirmTable("tblContentFiles", "s.ContentFileID=tblContentFiles.ContentFileID", db)) {
					isDataChanged[40] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblContentFilesPuzzleMatrix") && ClientExtra.confirmTable("tblContentFilesPuzzleMatrix", "s.ContentFileID=tblContentFilesPuzzleMatrix.ContentFileID", db)) {
					isDataChanged[43] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblContentFilesStitched") && ClientExtra.confirmTable("tblContentFilesStitched", "s.OriginalContentFileID=tblContentFilesStitched.OriginalContentFileID and s.StitchedContentFileID=tblContentFilesStitched.StitchedContentFileID", db)) {
					isDataChanged[44] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblContent") && ClientExtra.confirmTable("tblContent", "s.ContentID=tblContent.ContentID", db)) {
					isDataChanged[29] = true;
				}
				if(db.execute("update main.tblContent set SyncStatus=0 where version="+version)>0)
					isDataChanged[29] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblGenericFacingPlacesContentFile") && ClientExtra.confirmTable("tblGenericFacingPlacesContentFile", "s.ContentFileID=tblGenericFacingPlacesContentFile.ContentFileID", db)) {
					isDataChanged[48] = true;
				}
			}
			progress2.addProgress(7.6923076923076925);
			// Thirteen additions of 7.6923076923076925 need not sum to exactly 100.0 in double
			// arithmetic. This call pins the end point, so the parent sees a whole share.
			progress2.setProgress(100.0);
		} else {
			progress1.addProgress(20.0);
		}

	    // Block 3 imports rather than confirms. Mask 0x26a66 is the union of every group mask
	    // inside it: 0x20804, 0x20000, 0x200, 0x20004, 0x40, 0x20, 0x6, 0x2, 0x4800, 0x20800 and
	    // 0x2000. The block is therefore entered only when at least one of its groups can run. A
	    // group given a new bit needs that bit added to this mask as well, or the group can never
	    // be reached.
	    if ((flags & 0x26a66) != 0) {
	    	ProgressTreeBase progress2 = progress1.getSubProgress(0.2);
			if((flags & 0x20804) != 0) {
				// The import helpers differ by argument shape. importWithUpdateAndStatus takes the
				// table, its full column list, its key columns, and a condition that matches
				// main.<table> against the incoming rows under the alias s on exactly those keys.
				// Keep the three strings in step: each key column must also be in the column list,
				// and the condition must pair every key column and no other. importWithUpdate and
				// importWithRefresh take only a table and a column list, with no key. Every call
				// ORs its result into the table's slot with |=, because blocks 1 and 2 may already
				// have marked the same slot during confirmation. A plain = would clear that mark
				// whenever the import itself reports nothing new.
				isDataChanged[114] |= ClientExtra.importWithUpdateAndStatus(
						"tblGlobalLookup",
						"TableName,FieldName,LKey,LValue",
						"TableName,FieldName,LKey",
						"main.tblGlobalLookup.TableName=s.TableName and main.tblGlobalLookup.FieldName=s.FieldName and main.tblGlobalLookup.LKey=s.LKey", db);
				// tblPreferences is imported with no key list, and it shares this group with the
				// lookup and analytics tables.
				isDataChanged[363] |= ClientExtra.importWithUpdate(
						"tblPreferences",
						"Pref_Id,PrefValue,PrefDescription", db);
				isDataChanged[495] |= ClientExtra.importWithUpdate(
						"tblUseGoogleAnalytics",
						"ClientID,ClientName,UseGoogleAnalytics,Status", db);
			}
			// Every group adds its step whether or not its bits matched, so this bar moves by
			// group count, not by work done. There are 37 groups at 100/37, which is
			// 2.7027027027027026 points each.
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[15] |= ClientExtra.importWithUpdateAndStatus(
						"tblActivities",
						"Activity_Id,Name,Comments,UseForAnyOutletStatus,ForDocument",
						"Activity_Id",
						"main.tblActivities.Activity_Id=s.Activity_Id", db);
				isDataChanged[21] |= ClientExtra.importWithUpdateAndStatus(
						"tblActivityTemplateDetail",
						"AT_ID,Activity_ID,ActivityOrder,ModeOfUse",
						"AT_ID,Activity_ID",
						"main.tblActivityTemplateDetail.AT_ID=s.AT_ID and main.tblActivityTemplateDetail.Activity_ID=s.Activity_ID", db);
				isDataChanged[22] |= ClientExtra.importWithUpdateAndStatus(
						"tblActivityTemplates",
						"AT_ID,Name,Type",
						"AT_ID",
						"main.tblActivityTemplates.AT_ID=s.AT_ID", db);
				isDataChanged[16] |= ClientExtra.importWithUpdateAndStatus(
						"tblActivityCheckRules",
						"RuleId,RuleType,Name,Description,Activity_Id,DateFrom,DateTo,IsObligatory,CheckExpression,FilterExpression,Execution,FormFilter",
						"RuleId",
						"main.tblActivityCheckRules.RuleId=s.RuleId", db);
				isDataChanged[17] |= ClientExtra.importWithUpdateAndStatus(
						"tblActivityCheckRuleSubjects",
						"RuleId,ItemTypeId,ItemId",
						"RuleId,ItemTypeId,ItemId",
						"main.tblActivityCheckRuleSubjects.RuleId=s.RuleId and main.tblActivityCheckRuleSubjects.ItemTypeId=s.ItemTypeId and main.tblActivityCheckRuleSubjects.ItemId=s.ItemId", db);
				isDataChanged[27] |= ClientExtra.importWithUpdateAndStatus(
						"tblCommentTemplates",
						"ID,Cust_Id,Content",
						"ID",
						"main.tblCommentTemplates.ID=s.ID", db);
				isDataChanged[56] |= ClientExtra.importWithRefresh(
						"tblCountry",
						"Country_Id,Country_Name,CurrencyID,VAT,ProductHighlightColor1,ProductHighlightColor2,ProductHighlightColor3,ProductHighlightColor4", db);
				isDataChanged[59] |= ClientExtra.importWithUpdateAndStatus(
						"tblCurrencies",
						"CurrencyID,CurrencyName,CurrencyShortName",
						"CurrencyID",
						"main.tblCurrencies.CurrencyID=s.CurrencyID", db);
				// Status is in the column list but not in the key, so a change of Status alone
				// updates the matched row rather than adding one.
				isDataChanged[60] |= ClientExtra.importWithUpdateAndStatus(
						"tblCustNumField",
						"FieldName,TableName,ValueId,ValueCaption,Status",
						"FieldName,TableName,ValueId",
						"main.tblCustNumField.FieldName=s.FieldName and main.tblCustNumField.TableName=s.TableName and main.tblCustNumField.ValueId=s.ValueId", db);
				isDataChanged[61] |= ClientExtra.importWithUpdateAndStatus(
						"tblCustomCaptionsDetails",
						"ResourceId,Locale,Caption",
						"ResourceId,Locale",
						"main.tblCustomCaptionsDetails.ResourceId=s.ResourceId and main.tblCustomCaptionsDetails.Locale=s.Locale", db);
				isDataChanged[69] |= ClientExtra.importWithRefresh(
						"tblCustomFieldMetaData",
						"TableName,FieldName,FieldCaption,NumField,Required", db);
				isDataChanged[65] |= ClientExtra.importWithRefresh(
						"tblCustomFieldCustomersLinks",
						"TableName,FieldName,Cust_id", db);
				isDataChanged[62] |= ClientExtra.importWithUpdateAndStatus(
						"tblCustomers",
						"Cust_Id,Cust_Name,Cust_TradingName,ZKPO,MFO,Bank_Account,TAX_Number,VAT_Number,Cust_Address,Cust_TradingAddress,Bank_Name,DIRECTOR,City_Id,Phone,TradingPhone,Area_Id,GeographyId,pref_52,pref_53,pref_568,WarehouseBaseID,ExternalCode,LinkedByOrgStructure,Email,Comments,Distr_id",
						"Cust_Id",
						"main.tblCustomers.Cust_Id=s.Cust_Id", db);
				isDataChanged[76] |= ClientExtra.importWithUpdateAndStatus(
						"tblDistributors",
						"Distr_id,Distr_Name,ZKPO,MFO,Account,Tax_Number,Reg_Number,Address,Bank_Name,Director,Phone,Comments,GRD",
						"Distr_id",
						"main.tblDistributors.Distr_id=s.Distr_id", db);
				// The holiday date itself is the key.
				isDataChanged[115] |= ClientExtra.importWithUpdateAndStatus(
						"tblHolidays",
						"Holiday,Status",
						"Holiday",
						"main.tblHolidays.Holiday=s.Holiday", db);
				isDataChanged[121] |= ClientExtra.importWithUpdateAndStatus(
						"tblInaccessibilityReasons",
						"Reason_Id,Reason",
						"Reason_Id",
						"main.tblInaccessibilityReasons.Reason_Id=s.Reason_Id", db);
				isDataChanged[445] |= ClientExtra.importWithUpdateAndStatus(
						"tblReasonOfReturningProduct",
						"ReasonId,ReasonName,Comment",
						"ReasonId",
						"main.tblReasonOfReturningProduct.ReasonId=s.ReasonId", db);
				isDataChanged[189] |= ClientExtra.importWithUpdateAndStatus(
						"tblOperations",
						"Operation_Id,ExternalCode,Operation_Name,Cust_Id",
						"Operation_Id",
						"main.tblOperations.Operation_Id=s.Operation_Id", db);
				isDataChanged[194] |= ClientExtra.importWithUpdateAndStatus(
						"tblOrderTypes",
						"OrderType,OrderTypeName,Status,IsReturn,IsQuant,IsSaleTAX,IsBonus,Discount",
						"OrderType",
						"main.tblOrderTypes.OrderType=s.OrderType", db);
				isDataChanged[23] |= ClientExtra.importWithRefresh(
						"tblActivityTypes",
						"ActivityType,ActivityTypeName,Mine", db);
				isDataChanged[63] |= ClientExtra.importWithUpdateAndStatus(
						"tblCustomersActTypesLinks",
						"Cust_id,ActivityType",
						"Cust_id,ActivityType",
						"main.tblCustomersActTypesLinks.Cust_id=s.Cust_id and main.tblCustomersActTypesLinks.ActivityType=s.ActivityType", db);
				isDataChanged[64] |= ClientExtra.importWithUpdateAndStatus(
						"tblCustomersByOrgStructure",
						"Cust_id,OrgStructureID",
						"Cust_id,OrgStructureID",
						"main.tblCustomersByOrgStructure.Cust_id=s.Cust_id and main.tblCustomersByOrgStructure.OrgStructureID=s.OrgStructureID", db);
				isDataChanged[615] |= ClientExtra.importWithUpdateAndStatus(
						"tblInvestments",
						"InvestmentId,InvestmentClassificationId,Name,ExternalCode,Comments,Price,Unit_Id",
						"InvestmentId",
						"main.tblInvestments.InvestmentId=s.InvestmentId", db);
				isDataChanged[616] |= ClientExtra.importWithUpdateAndStatus(
						"tblInvestmentsActTypesLinks",
						"InvestmentId,ActivityType",
						"InvestmentId,ActivityType",
						"main.tblInvestmentsActTypesLinks.InvestmentId=s.InvestmentId and main.tblInvestmentsActTypesLinks.ActivityType=s.ActivityType", db);
				isDataChanged[614] |= ClientExtra.importWithUpdate(
						"tblInvestmentClassification",
						"InvestmentClassificationId,ParentId,Name", db);
				isDataChanged[110] |= ClientExtra.importWithUpdateAndStatus(
						"tblFormats",
						"Format_id,ExternalCode,FormatName",
						"Format_id",
						"main.tblFormats.Format_id=s.Format_id", db);
				isDataChanged[232] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletFormats",
						"OL_id,Format_id",
						"OL_id,Format_id",
						"main.tblOutletFormats.OL_id=s.OL_id and main.tblOutletFormats.Format_id=s.Format_id", db);
				// tmpMobileModuleUser is refreshed into its own slot, 519, apart from
				// tblMobileModuleUser at 160.
				isDataChanged[519] |= ClientExtra.importWithRefresh(
						"tmpMobileModuleUser",
						"MobileModuleUserID,OrgStructureID,Merch_id,MobileVersion,DevOsVersion,DevModelName,DLM,MerchName,MerchStatus,OLCardMinValue,OLCardCurrentValue,OLCardMaxValue,OrderNoMinValue,OrderNoCurrentValue,OrderNoMaxValue,OutletMinValue,OutletCurrentValue,OutletMaxValue,WOrderRequestMinValue,WOrderRequestCurrentValue,WOrderRequestMaxValue,TaxFactureNoCurrentValue,Prefix,TaxCode,AT_ID,MMMode,OrgStructList,Cust_id,Password,MobileModuleUserProfileID,ChangePassword,UseCustNumber,StartCustNumber,LastFivePasswordsHistory,MMAllowedVersion,ShardId", db);
				isDataChanged[162] |= ClientExtra.importWithUpdate(
						"tblMobileModuleUserOptions",
						"Option_Id,MobileModuleUserProfileID,Code,Value,Type", db);
				isDataChanged[163] |= ClientExtra.importWithUpdate(
						"tblMobileModuleUserOutletDetails",
						"MobileModuleUserProfileID,DetailID,DetailName,DetailOrder,GroupName,GroupOrder,Value", db);
				isDataChanged[156] |= ClientExtra.importWithUpdate(
						"tblMobileDatabaseInfo",
						"DateFrom,DateTo,InfoKey", db);
				isDataChanged[153] |= ClientExtra.importWithRefresh(
						"tblMMUBluebookTokens",
						"MobileModuleUserID,Token", db);
				isDataChanged[154] |= ClientExtra.importWithUpdate(
						"tblMMUProfilesOutletEditDetails",
						"MobileModuleUserProfileID,DetailID,DetailName,DetailOrder,GroupName,GroupOrder,Value", db);
				isDataChanged[155] |= ClientExtra.importWithUpdate(
						"tblMMUProfilesTabVisibility",
						"MobileModuleUserProfileID,DetailID,Value,DetailName,DetailOrder,GroupName,GroupOrder,IsAllowed", db);
				isDataChanged[164] |= ClientExtra.importWithUpdate(
						"tblMobileModuleUserProfilesScreenDetails",
						"MobileModuleUserProfileID,DetailID,DetailName,DetailOrder,Group1Name,Group1Order,Group2Name,Group2Order,Group3Name,Group3Order,IsRequired,Value", db);
				isDataChanged[158] |= ClientExtra.importWithUpdate(
						"tblMobileModuleOrderFinishing",
						"DateLastOrder,TimeLastOrder,OrderingFinished,OrderingRequest", db);
				isDataChanged[159] |= ClientExtra.importWithRefresh(
						"tblMobileModuleUserByOrgStructure",
						"OrgStructureID,MobileModuleUserID,SortOrder,IsMain", db);
				isDataChanged[165] |= ClientExtra.importWithUpdate(
						"tblMobileModuleUserTimeTrack",
						"MobileModuleUserID,Date,StartTime,StartLatitude,StartLongitude,EndTime,EndLatitude,EndLongitude", db);
				isDataChanged[195] |= ClientExtra.importWithUpdateAndStatus(
						"tblOrganizationalStructure",
						"OrgStructureID,ParentID,Name,Level,Email,AT_ID,OrgStructureCode,PhoneNumber,OrgStructureOldId,MMMode,Delegated,TaxCode,StaffType_id,FullName,OfficeID",
						"OrgStructureID",
						"main.tblOrganizationalStructure.OrgStructureID=s.OrgStructureID", db);
				isDataChanged[197] |= ClientExtra.importWithRefresh(
						"tblOrganizationalStructureCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[471] |= ClientExtra.importWithUpdateAndStatus(
						"tblSharedData",
						"DataId,Code,Description,DataExpression,DateFrom,DateTo",
						"DataId",
						"main.tblSharedData.DataId=s.DataId", db);
				isDataChanged[77] |= ClientExtra.importWithUpdateAndStatus(
						"tblDelegatedTerritories",
						"DelegatedTerritoryId,Name,OrgStructureID,BeginDate,EndDate,CountOfParents",
						"DelegatedTerritoryId",
						"main.tblDelegatedTerritories.DelegatedTerritoryId=s.DelegatedTerritoryId", db);
				isDataChanged[78] |= ClientExtra.importWithUpdate(
						"tblDelegatedTerritoryDetails",
						"DelegatedTerritoryId,DelegatedOrgStructureID", db);
				isDataChanged[483] |= ClientExtra.importWithUpdateAndStatus(
						"tblStaff",
						"Staff_id,Staff_Code,GeographyID,Name,LName,FName,SName,BirthDate,Location,Dept,Position,Comment,EMail,StaffTypeName",
						"Staff_id",
						"main.tblStaff.Staff_id=s.Staff_id", db);
				isDataChanged[484] |= ClientExtra.importWithUpdate(
						"tblStaffOrganizationalStructureLinks",
						"Staff_id,OrgStructureID,RecordNumber,StartDate,EndDate,IsMain,Status", db);
				isDataChanged[496] |= ClientExtra.importWithUpdateAndStatus(
						"tblUserTypes",
						"UserType_id,UserType_Name,UserType_ShortName,UserType_Level",
						"UserType_id",
						"main.tblUserTypes.UserType_id=s.UserType_id", db);
				isDataChanged[196] |= ClientExtra.importWithUpdateAndStatus(
						"tblOrganizationalStructureActivityTypes",
						"OrgStructureID,ActivityType,IsMain",
						"OrgStructureID,ActivityType",
						"main.tblOrganizationalStructureActivityTypes.OrgStructureID=s.OrgStructureID and main.tblOrganizationalStructureActivityTypes.ActivityType=s.ActivityType", db);
				isDataChanged[150] |= ClientExtra.importWithUpdateAndStatus(
						"tblOrganizationalStructureUserTypes",
						"OrgStructureID,UserType_id",
						"OrgStructureID,UserType_id",
						"main.tblOrganizationalStructureUserTypes.OrgStructureID=s.OrgStructureID and main.tblOrganizationalStructureUserTypes.UserType_id=s.UserType_id", db);
				isDataChanged[80] |= ClientExtra.importWithUpdateAndStatus(
						"tblDenials",
						"Denial_id,DenialName",
						"Denial_id",
						"main.tblDenials.Denial_id=s.Denial_id", db);
				isDataChanged[67] |= ClientExtra.importWithUpdateAndStatus(
						"tblCustomFilters",
						"Id,UsageTag,FilterName,Filter,UseByDefault",
						"Id",
						"main.tblCustomFilters.Id=s.Id", db);
				// This table is keyed on Id alone even though Locale is one of its columns, so the
				// match treats each Id as a single row whatever its locale.
				isDataChanged[68] |= ClientExtra.importWithUpdateAndStatus(
						"tblCustomFiltersLocale",
						"Id,IsDefault,Locale,FilterName,Value",
						"Id",
						"main.tblCustomFiltersLocale.Id=s.Id", db);
				isDataChanged[66] |= ClientExtra.importWithUpdateAndStatus(
						"tblCustomFilterParams",
						"Id,CustomFilterId,Locale,Name,Title,SortOrder,Type,DefaultValue",
						"Id",
						"main.tblCustomFilterParams.Id=s.Id", db);
				isDataChanged[315] |= ClientExtra.importWithUpdateAndStatus(
						"tblPhotosGroups",
						"PhotoGroupId,PhotoGroupName",
						"PhotoGroupId",
						"main.tblPhotosGroups.PhotoGroupId=s.PhotoGroupId", db);
				isDataChanged[316] |= ClientExtra.importWithUpdateAndStatus(
						"tblPhotosTypes",
						"PhotoTypeId,PhotoGroupId,PhotoTypeName",
						"PhotoTypeId",
						"main.tblPhotosTypes.PhotoTypeId=s.PhotoTypeId", db);
				isDataChanged[111] |= ClientExtra.importWithUpdateAndStatus(
						"tblGeography",
						"GeographyId,ParentId,GeographyCode,GeographyName,Level,GeographyOldId,Category_ID,GeographyTypeId",
						"GeographyId",
						"main.tblGeography.GeographyId=s.GeographyId", db);
				isDataChanged[113] |= ClientExtra.importWithUpdateAndStatus(
						"tblGeographyType",
						"GeographyTypeId,GeographyTypeName,AllowOutletLink,AllowNetworkLink,AllowOrgStructureLink,AllowBranchLink",
						"GeographyTypeId",
						"main.tblGeographyType.GeographyTypeId=s.GeographyTypeId", db);
				isDataChanged[112] |= ClientExtra.importWithUpdateAndStatus(
						"tblGeographyTerritories",
						"GeographyId,ActivityType,OL_id",
						"GeographyId,ActivityType,OL_id",
						"main.tblGeographyTerritories.GeographyId=s.GeographyId and main.tblGeographyTerritories.ActivityType=s.ActivityType and main.tblGeographyTerritories.OL_id=s.OL_id", db);
				isDataChanged[135] |= ClientExtra.importWithUpdateAndStatus(
						"tblKLADR",
						"KLADR_ID,Parent_ID,KLADR_Code,KLADR_Name,Level,Add_Info",
						"KLADR_ID",
						"main.tblKLADR.KLADR_ID=s.KLADR_ID", db);
				isDataChanged[161] |= ClientExtra.importWithUpdate(
						"tblMobileModuleImages",
						"Image_Id,ResolutionId,Type,Image,MMMode,Status", db);
				isDataChanged[498] |= ClientExtra.importWithUpdate(
						"tblVisitSteps",
						"Step_ID,Step_Name", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Only bit 0x20000 reaches the activity property lists. The 0x4 and 0x800 bits that
			// drive most of block 3 do not.
			if((flags & 0x20000) != 0) {
				// The list header, keyed on ListId, is imported before its subjects and items. The
				// items are keyed on ListId with ItemId.
				isDataChanged[20] |= ClientExtra.importWithUpdateAndStatus(
						"tblActivityPropertyLists",
						"ListId,Activity_ID,Name,Priority",
						"ListId",
						"main.tblActivityPropertyLists.ListId=s.ListId", db);
				isDataChanged[19] |= ClientExtra.importWithUpdate(
						"tblActivityPropertyListSubjects",
						"ListId,ItemTypeId,ItemId,Status", db);
				isDataChanged[18] |= ClientExtra.importWithUpdateAndStatus(
						"tblActivityPropertyListItems",
						"ListId,ItemId,ItemTypeId,Value",
						"ListId,ItemId",
						"main.tblActivityPropertyListItems.ListId=s.ListId and main.tblActivityPropertyListItems.ItemId=s.ItemId", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[79] |= ClientExtra.importWithUpdateAndStatus(
						"tblDeliveryTypes",
						"DeliveryType_ID,DeliveryTypeCode,DeliveryTypeName",
						"DeliveryType_ID",
						"main.tblDeliveryTypes.DeliveryType_ID=s.DeliveryType_ID", db);
				isDataChanged[177] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkAltClassification",
						"NetworkAltClassificationId,ParentId,Name,NetworkAltClassificationCode,AllowLinkNetwork,Level",
						"NetworkAltClassificationId",
						"main.tblNetworkAltClassification.NetworkAltClassificationId=s.NetworkAltClassificationId", db);
				isDataChanged[188] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkTypes",
						"NetworkType_ID,NetworkTypeName",
						"NetworkType_ID",
						"main.tblNetworkTypes.NetworkType_ID=s.NetworkType_ID", db);
				isDataChanged[187] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkTiers",
						"NetworkTier_ID,NetworkTierCode,NetworkTierName",
						"NetworkTier_ID",
						"main.tblNetworkTiers.NetworkTier_ID=s.NetworkTier_ID", db);
				isDataChanged[185] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworks",
						"Network_Id,NetworkType_ID,Network_Name",
						"Network_Id",
						"main.tblNetworks.Network_Id=s.Network_Id", db);
				isDataChanged[186] |= ClientExtra.importWithUpdate(
						"tblNetworksCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[178] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkByAltClassification",
						"NetworkAltClassificationId,Network_id",
						"NetworkAltClassificationId,Network_id",
						"main.tblNetworkByAltClassification.NetworkAltClassificationId=s.NetworkAltClassificationId and main.tblNetworkByAltClassification.Network_id=s.Network_id", db);
				isDataChanged[179] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkByNetworkTiers",
						"Network_id,ActivityType,NetworkTier_ID",
						"Network_id,ActivityType,NetworkTier_ID",
						"main.tblNetworkByNetworkTiers.Network_id=s.Network_id and main.tblNetworkByNetworkTiers.ActivityType=s.ActivityType and main.tblNetworkByNetworkTiers.NetworkTier_ID=s.NetworkTier_ID", db);
				isDataChanged[180] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkByNetworkTypes",
						"Network_id,ActivityType,NetworkType_ID",
						"Network_id,ActivityType,NetworkType_ID",
						"main.tblNetworkByNetworkTypes.Network_id=s.Network_id and main.tblNetworkByNetworkTypes.ActivityType=s.ActivityType and main.tblNetworkByNetworkTypes.NetworkType_ID=s.NetworkType_ID", db);
				isDataChanged[182] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkDeliveryTypeLinks",
						"Network_id,ActivityType,DeliveryType_ID",
						"Network_id,ActivityType,DeliveryType_ID",
						"main.tblNetworkDeliveryTypeLinks.Network_id=s.Network_id and main.tblNetworkDeliveryTypeLinks.ActivityType=s.ActivityType and main.tblNetworkDeliveryTypeLinks.DeliveryType_ID=s.DeliveryType_ID", db);
				isDataChanged[183] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkExternalFormats",
						"ExternalFormat_ID,ExternalCode,ExternalFormatName,Comment,Network_id",
						"ExternalFormat_ID",
						"main.tblNetworkExternalFormats.ExternalFormat_ID=s.ExternalFormat_ID", db);
				isDataChanged[184] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkProductCodes",
						"Product_Id,Network_id,PLU",
						"Product_Id,Network_id",
						"main.tblNetworkProductCodes.Product_Id=s.Product_Id and main.tblNetworkProductCodes.Network_id=s.Network_id", db);
				isDataChanged[372] |= ClientExtra.importWithUpdateAndStatus(
						"tblPriceSegments",
						"SegmentId,ActivityType,Name",
						"SegmentId",
						"main.tblPriceSegments.SegmentId=s.SegmentId", db);
				isDataChanged[181] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkByPriceSegment",
						"Network_id,SegmentId",
						"Network_id,SegmentId",
						"main.tblNetworkByPriceSegment.Network_id=s.Network_id and main.tblNetworkByPriceSegment.SegmentId=s.SegmentId", db);
				isDataChanged[202] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletAltGroups",
						"OAGroup_Id,OAGroup_CODE,OAGroup_Name",
						"OAGroup_Id",
						"main.tblOutletAltGroups.OAGroup_Id=s.OAGroup_Id", db);
				isDataChanged[203] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletAltTypes",
						"OAType_Id,OAType_CODE,OAGroup_Id,OAType_Name,ShowMobile",
						"OAType_Id",
						"main.tblOutletAltTypes.OAType_Id=s.OAType_Id", db);
				isDataChanged[234] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletGroups",
						"OLGroup_Id,OLGroup_Name",
						"OLGroup_Id",
						"main.tblOutletGroups.OLGroup_Id=s.OLGroup_Id", db);
				isDataChanged[233] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletGroupByActivityType",
						"OLGroup_Id,ActivityType",
						"OLGroup_Id,ActivityType",
						"main.tblOutletGroupByActivityType.OLGroup_Id=s.OLGroup_Id and main.tblOutletGroupByActivityType.ActivityType=s.ActivityType", db);
				isDataChanged[299] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletTypes",
						"OLType_Id,OLGroup_Id,OLType_Name",
						"OLType_Id",
						"main.tblOutletTypes.OLType_Id=s.OLType_Id", db);
				isDataChanged[278] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletSubTypes",
						"OLSubType_Id,OLSubTypeName,OLType_Id",
						"OLSubType_Id",
						"main.tblOutletSubTypes.OLSubType_Id=s.OLSubType_Id", db);
				isDataChanged[276] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletSegments",
						"SegmentId,SegmentName,SegmentCode",
						"SegmentId",
						"main.tblOutletSegments.SegmentId=s.SegmentId", db);
				isDataChanged[274] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletSegmentByActivityType",
						"SegmentId,ActivityType",
						"SegmentId,ActivityType",
						"main.tblOutletSegmentByActivityType.SegmentId=s.SegmentId and main.tblOutletSegmentByActivityType.ActivityType=s.ActivityType", db);
				isDataChanged[302] |= ClientExtra.importWithUpdateAndStatus(
						"tblParentCompanies",
						"PComp_Id,PComp_Name,Pcomp_Code,PComp_addr,Pcomp_Director,Pcomp_Telephone,Pcomp_Email,Pcomp_Accountant,Pcomp_AccountantPhone,Pcomp_MarkManager,Pcomp_MarkManagerPhone,Cust_id,PComp_TAX_Number,PComp_VAT_Number,PComp_ShortName,PComp_PostAddress,PComp_OGRN,PComp_OKVED,PComp_OKATO,PComp_KPP_Number,PComp_Correspondent_Account",
						"PComp_Id",
						"main.tblParentCompanies.PComp_Id=s.PComp_Id", db);
				isDataChanged[303] |= ClientExtra.importWithUpdate(
						"tblParentCompaniesCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[304] |= ClientExtra.importWithUpdateAndStatus(
						"tblParentCompaniesDistributor",
						"PCDistr_id,PCDistr_FullName,PCDistr_ShortName,PCDistr_Address,PCDistr_PostAddress,PCDistr_ZKPO,PCDistr_OGRN,PCDistr_OKVED,PCDistr_OKATO,PCDistr_TAX_Number,PCDistr_VAT_Number,PCDistr_KPP_Number,PCDistr_Bank_Name,PCDistr_Bank_MFO,PCDistr_Bank_Account,PCDistr_Correspondent_Account,PCDistr_Code,PCDistr_Director,PCDistr_Phone,PCDistr_Email,PCDistr_Accountant,PCDistr_AccountantPhone,PCDistr_MarkManager,PCDistr_MarkManagerPhone,Cust_id",
						"PCDistr_id",
						"main.tblParentCompaniesDistributor.PCDistr_id=s.PCDistr_id", db);
				isDataChanged[305] |= ClientExtra.importWithUpdate(
						"tblParentCompaniesDistributorCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[418] |= ClientExtra.importWithUpdateAndStatus(
						"tblProximityFactorTypes",
						"ProximityType_Id,ProximityTypeName",
						"ProximityType_Id",
						"main.tblProximityFactorTypes.ProximityType_Id=s.ProximityType_Id", db);
				isDataChanged[417] |= ClientExtra.importWithUpdateAndStatus(
						"tblProximityFactors",
						"Proximity_Id,ProximityType_Id,ProximityName",
						"Proximity_Id",
						"main.tblProximityFactors.Proximity_Id=s.Proximity_Id", db);
				isDataChanged[57] |= ClientExtra.importWithUpdateAndStatus(
						"tblCoveringPoints",
						"CPCode,Area_Id,CPName,CPTradingName,CPAddress,CPDeliveryAddress,ExternalCode,GeographyId",
						"CPCode",
						"main.tblCoveringPoints.CPCode=s.CPCode", db);
				isDataChanged[58] |= ClientExtra.importWithUpdateAndStatus(
						"tblCoveringPointsByOLGroupsAndActTypes",
						"CPCode,OLSubType_id,OrgStructureID",
						"CPCode,OLSubType_id,OrgStructureID",
						"main.tblCoveringPointsByOLGroupsAndActTypes.CPCode=s.CPCode and main.tblCoveringPointsByOLGroupsAndActTypes.OLSubType_id=s.OLSubType_id and main.tblCoveringPointsByOLGroupsAndActTypes.OrgStructureID=s.OrgStructureID", db);
				// tmpOutletsToDelete is refreshed before tblOutlets is imported, in its own slot,
				// 525.
				isDataChanged[525] |= ClientExtra.importWithRefresh(
						"tmpOutletsToDelete",
						"OL_Id", db);
				// tblOutlets is imported into slot 270. Blocks 1 and 2 use the same slot for its
				// confirm and its SyncStatus reset, so one mark reports any of the three.
				isDataChanged[270] |= ClientExtra.importWithUpdate(
						"tblOutlets",
						"OL_Id,OLSubType_Id,Area_Id,OLName,OLTradingName,OLDirector,OLAddress,OLDeliveryAddress,OLTelephone,OLFax,OLEmail,OLAccountant,OLAccountantPhone,OLMarkManager,OLMarkManagerPhone,OLPurchManager,OLOpenTime,OLCloseTime,OLBreakTimeFrom,OLBreakTimeTo,OLCode,ZKPO,IPN,VATN,RR,Network_Id,OLSize,OLWHSize,VisitRate_Id,OLStockCoverDays,CashFloW_Id,Dlm,Status,Ol_Code,Proximity,Location,VisitFrequency,BankCode,BankName,BankAddress,Owner_Id,ContractNumber,ContractDate,ParentComp_Id,CreationDate,CPCode,DC_Allow,OLDistributionCentre,OlDistributionShare,DC_Delivery,DC_Payer,LicenseUsage,ContractDateFinish,AT_ID,Cust_Id,DeliveryDelay,OrgstructureId,GeographyId,ExternalFormat_ID,Appartments,KLADR_ID,Block,BlockLetter,HouseLetter,Place,Comment,CloseReason,Category,SaleType,ReturnOrderOnly", db);
				isDataChanged[279] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletsUncut",
						"OL_Id,OLSubType_Id,Network_Id",
						"OL_Id",
						"main.tblOutletsUncut.OL_Id=s.OL_Id", db);
				isDataChanged[272] |= ClientExtra.importWithUpdate(
						"tblOutletsCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[142] |= ClientExtra.importWithUpdateAndStatus(
						"tblLocalOutlets",
						"Cust_id,LocalOL_Code,Name,TradingName,Director,Address,DeliveryAddress,Telephone,ZKPO,IPN,VATN,Appartments,KLADR_ID,Ol_id",
						"Cust_id,LocalOL_Code",
						"main.tblLocalOutlets.Cust_id=s.Cust_id and main.tblLocalOutlets.LocalOL_Code=s.LocalOL_Code", db);
				// tblOutletRoutes is refreshed, not updated, into slot 266, which block 2 also
				// uses for its confirm.
				isDataChanged[266] |= ClientExtra.importWithRefresh(
						"tblOutletRoutes",
						"OL_Id,Route_Id,OL_Number,Dlm,VisitingTime,VisitingTimeCompletion", db);
				isDataChanged[201] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletAltClassificationLinks",
						"Ol_Id,OAType_Id,Comments",
						"Ol_Id,OAType_Id",
						"main.tblOutletAltClassificationLinks.Ol_Id=s.Ol_Id and main.tblOutletAltClassificationLinks.OAType_Id=s.OAType_Id", db);
				isDataChanged[214] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletClassification",
						"ClassificationId,ParentId,Name,AllowOutletLink,ExternalCode,VersionId",
						"ClassificationId",
						"main.tblOutletClassification.ClassificationId=s.ClassificationId", db);
				isDataChanged[215] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletClassificationLinks",
						"ClassificationId,OL_Id",
						"ClassificationId,OL_Id",
						"main.tblOutletClassificationLinks.ClassificationId=s.ClassificationId and main.tblOutletClassificationLinks.OL_Id=s.OL_Id", db);
				isDataChanged[275] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletSegmentLinks",
						"SegmentId,OL_id",
						"SegmentId,OL_id",
						"main.tblOutletSegmentLinks.SegmentId=s.SegmentId and main.tblOutletSegmentLinks.OL_id=s.OL_id", db);
				isDataChanged[277] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletSubTypeLinks",
						"OL_id,OLSubType_Id",
						"OL_id,OLSubType_Id",
						"main.tblOutletSubTypeLinks.OL_id=s.OL_id and main.tblOutletSubTypeLinks.OLSubType_Id=s.OLSubType_Id", db);
				isDataChanged[216] |= ClientExtra.importWithUpdate(
						"tblOutletCoordinates",
						"OL_Id,Latitude,Longitude,Precision,Dlm", db);
				isDataChanged[237] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletLicenses",
						"OL_Id,LicenseType_Id,LicenseNumber,StartDate,EndDate",
						"OL_Id,LicenseType_Id",
						"main.tblOutletLicenses.OL_Id=s.OL_Id and main.tblOutletLicenses.LicenseType_Id=s.LicenseType_Id", db);
				// Imports put the template header, keyed on Template_Id, before its detail rows.
				// The confirm blocks put tblOutletOrderDTmpl first.
				isDataChanged[248] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletOrderHTmpl",
						"Template_Id,OL_Id,Name,OrderExecutionDate,PayForm_Id,ResponsiblePerson,OLOrderAmount,Discount,ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum,TransportCost,W_Id,Operation_Id,Comments,IsReturn,IsLocalProducts,Signature,PayDate,Dlm,Status",
						"Template_Id",
						"main.tblOutletOrderHTmpl.Template_Id=s.Template_Id", db);
				isDataChanged[244] |= ClientExtra.importWithUpdate(
						"tblOutletOrderDTmpl",
						"Template_Id,Product_Id,Price,Discount,BasePrice,IsReturnable,Product_qty,VAT", db);
				isDataChanged[141] |= ClientExtra.importWithUpdateAndStatus(
						"tblLocalOutletByParentCompanies",
						"Cust_id,LocalOL_Code,PComp_Id",
						"Cust_id,LocalOL_Code,PComp_Id",
						"main.tblLocalOutletByParentCompanies.Cust_id=s.Cust_id and main.tblLocalOutletByParentCompanies.LocalOL_Code=s.LocalOL_Code and main.tblLocalOutletByParentCompanies.PComp_Id=s.PComp_Id", db);
				isDataChanged[456] |= ClientExtra.importWithUpdateAndStatus(
						"tblRoutes",
						"Route_Id,RouteName,Merch_Id,IsOrdered,City_Id,Cycle,DayOfWeek,OrgstructureId,GeographyId",
						"Route_Id",
						"main.tblRoutes.Route_Id=s.Route_Id", db);
				isDataChanged[457] |= ClientExtra.importWithRefresh(
						"tblRouteCalculetedDays",
						"Date,OrgStructureID,Route_Id,NextDate", db);
				isDataChanged[459] |= ClientExtra.importWithUpdate(
						"tblRoutesCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[256] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletOwners",
						"OrgStructureID,OL_Id,ActivityTypes",
						"OrgStructureID,OL_Id",
						"main.tblOutletOwners.OrgStructureID=s.OrgStructureID and main.tblOutletOwners.OL_Id=s.OL_Id", db);
				isDataChanged[199] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletActivityTypeDeliveryTypeLinks",
						"OL_id,ActivityType,DeliveryType_ID",
						"OL_id,ActivityType,DeliveryType_ID",
						"main.tblOutletActivityTypeDeliveryTypeLinks.OL_id=s.OL_id and main.tblOutletActivityTypeDeliveryTypeLinks.ActivityType=s.ActivityType and main.tblOutletActivityTypeDeliveryTypeLinks.DeliveryType_ID=s.DeliveryType_ID", db);
				// The three outlet request tables are imported with importWithUpdate and carry
				// Status in their column lists. They share slots 218, 222 and 227 with their
				// confirms.
				isDataChanged[218] |= ClientExtra.importWithUpdate(
						"tblOutletCreateRequest",
						"RequestID,CreationDate,OrgStructureID,Cust_id,OL_id,OL_Code,OLTradingName,OLDeliveryAddress,KLADR_ID,House,HouseLetter,Block,BlockLetter,Flat,Place,OLOpenTime,OLCloseTime,OLBreakTimeFrom,OLBreakTimeTo,Network_ID,ExternalFormat_ID,Comment,CommentCanceling,Latitude,Longitude,NeedFirstLevelValidation,NeedSecondLevelValidation,IncompleteInformation,StatusResult,ReasonsCanceling,RequestSource,HasDuplicates,DLM,AdditionalInfo,Status,IsNationalAccount", db);
				isDataChanged[222] |= ClientExtra.importWithUpdate(
						"tblOutletDeleteRequest",
						"RequestID,CreationDate,OrgStructureID,OL_id,CloseReason,CloseReasonComment,NeedFirstLevelValidation,NeedSecondLevelValidation,RequestSource,HasDuplicates,ReasonsCanceling,CommentCanceling,Latitude,Longitude,StatusResult,DLM,AdditionalInfo,IncompleteInformation,Status,OLTradingName,OLDeliveryAddress,IsNationalAccount", db);
				isDataChanged[227] |= ClientExtra.importWithUpdate(
						"tblOutletEditRequest",
						"RequestID,CreationDate,OrgStructureID,Cust_id,OL_id,OLTradingName,OLDeliveryAddress,KLADR_ID,House,HouseLetter,Block,BlockLetter,Flat,Place,OLOpenTime,OLCloseTime,OLBreakTimeFrom,OLBreakTimeTo,Network_ID,ExternalFormat_ID,Comment,CommentCanceling,Latitude,Longitude,NeedFirstLevelValidation,NeedSecondLevelValidation,IncompleteInformation,StatusResult,ReasonsCanceling,RequestSource,HasDuplicates,DLM,AdditionalInfo,OL_Code,Status,IsNationalAccount", db);
				isDataChanged[264] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletRequestActivityTypeDeliveryTypeLinks",
						"RequestID,ActivityType,DeliveryType_ID",
						"RequestID,ActivityType,DeliveryType_ID",
						"main.tblOutletRequestActivityTypeDeliveryTypeLinks.RequestID=s.RequestID and main.tblOutletRequestActivityTypeDeliveryTypeLinks.ActivityType=s.ActivityType and main.tblOutletRequestActivityTypeDeliveryTypeLinks.DeliveryType_ID=s.DeliveryType_ID", db);
				isDataChanged[452] |= ClientExtra.importWithRefresh(
						"tblReportPeriods",
						"ReportPeriodID,ReportPeriodName,ReportPeriodDateFrom,ReportPeriodDateTo,DLM,ULM,Type,Year", db);
				isDataChanged[453] |= ClientExtra.importWithRefresh(
						"tblReportPeriodDetails",
						"ReportPeriodDetail_id,Name,DateFrom,DateTo,ReportPeriodId", db);
				isDataChanged[454] |= ClientExtra.importWithRefresh(
						"tblReportPeriodByCustomers",
						"ReportPeriodID,Cust_id,Status,DLM,PeriodClosingDate", db);
				isDataChanged[25] |= ClientExtra.importWithUpdateAndStatus(
						"tblAgreements",
						"AgreementId,ExternalCode,AgreementName,Description,Cust_Id",
						"AgreementId",
						"main.tblAgreements.AgreementId=s.AgreementId", db);
				isDataChanged[200] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletAgreements",
						"OL_id,AgreementId,EndDate",
						"OL_id,AgreementId",
						"main.tblOutletAgreements.OL_id=s.OL_id and main.tblOutletAgreements.AgreementId=s.AgreementId", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[140] |= ClientExtra.importWithUpdateAndStatus(
						"tblLicenseType",
						"LicenseType_Id,LicenseTypeCode,LicenseDescription",
						"LicenseType_Id",
						"main.tblLicenseType.LicenseType_Id=s.LicenseType_Id", db);
				isDataChanged[490] |= ClientExtra.importWithUpdateAndStatus(
						"tblUnits",
						"UNIT_Id,UNIT_Name",
						"UNIT_Id",
						"main.tblUnits.UNIT_Id=s.UNIT_Id", db);
				isDataChanged[28] |= ClientExtra.importWithUpdateAndStatus(
						"tblConsumerUnits",
						"ConsumerUnitId,ConsumerUnitName,ConsumerUnitShortName",
						"ConsumerUnitId",
						"main.tblConsumerUnits.ConsumerUnitId=s.ConsumerUnitId", db);
				isDataChanged[148] |= ClientExtra.importWithUpdateAndStatus(
						"tblLocalProducts",
						"Cust_Id,LocalProductCode,Product_Id,LocalProductName,LocalProductShortName,LocalUnitWeight,LocalPackageQTY,LocalIsMix,ProductCode",
						"Cust_Id,LocalProductCode",
						"main.tblLocalProducts.Cust_Id=s.Cust_Id and main.tblLocalProducts.LocalProductCode=s.LocalProductCode", db);
				isDataChanged[147] |= ClientExtra.importWithUpdateAndStatus(
						"tblLocalProductDetails",
						"Cust_Id,LocalProductCode,ComponentCode,ComponentQTY,Percentage",
						"Cust_Id,LocalProductCode,ComponentCode",
						"main.tblLocalProductDetails.Cust_Id=s.Cust_Id and main.tblLocalProductDetails.LocalProductCode=s.LocalProductCode and main.tblLocalProductDetails.ComponentCode=s.ComponentCode", db);
				// tblProducts is keyed on Product_Id alone, and its slot 390 is not touched by any
				// confirm block.
				isDataChanged[390] |= ClientExtra.importWithUpdateAndStatus(
						"tblProducts",
						"Product_Id,ProductType_Id,ProductShortName,Unit_Id,UnitWeight,PP_SortOrder,P_Price,IsMix,IsTare,Tare_Id,IsReturnable,IsConcurrent,HLCode,IsBonuse,ProductVolume,Package_qty,Quant_Qty,TarePack_Qty,IsProductWeight,CertificateNo,CertificateBeginDate,CertificateEndDate,ProductCode,ProductCode2,ServiceBit,ProductName,VAT,ProdSubCategory_ID,ProductBrand_ID,EANCode,LicenseType_ID,Delisted,IsPromotional,IsExchangeBottle",
						"Product_Id",
						"main.tblProducts.Product_Id=s.Product_Id", db);
				isDataChanged[391] |= ClientExtra.importWithUpdateAndStatus(
						"tblProductsActTypesLinks",
						"Product_id,ActivityType",
						"Product_id,ActivityType",
						"main.tblProductsActTypesLinks.Product_id=s.Product_id and main.tblProductsActTypesLinks.ActivityType=s.ActivityType", db);
				isDataChanged[393] |= ClientExtra.importWithUpdate(
						"tblProductsCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[381] |= ClientExtra.importWithUpdateAndStatus(
						"tblProductCombine",
						"HLCode,ProductCombineName,ProductCombineShortName,ProductCombineCode,IsConcurrent",
						"HLCode",
						"main.tblProductCombine.HLCode=s.HLCode", db);
				isDataChanged[382] |= ClientExtra.importWithUpdate(
						"tblProductCombineCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[383] |= ClientExtra.importWithUpdateAndStatus(
						"tblProductDetails",
						"Product_Id,Component_Id,Component_qty,Percentage",
						"Product_Id,Component_Id",
						"main.tblProductDetails.Product_Id=s.Product_Id and main.tblProductDetails.Component_Id=s.Component_Id", db);
				isDataChanged[388] |= ClientExtra.importWithUpdateAndStatus(
						"tblProductPromotion",
						"Product_Id,ComponentId",
						"Product_Id,ComponentId",
						"main.tblProductPromotion.Product_Id=s.Product_Id and main.tblProductPromotion.ComponentId=s.ComponentId", db);
				isDataChanged[392] |= ClientExtra.importWithUpdateAndStatus(
						"tblProductsByAltConsumerUnits",
						"Product_Id,ConsumerUnitId,BasicUnitQty,SortOrder",
						"Product_Id,ConsumerUnitId",
						"main.tblProductsByAltConsumerUnits.Product_Id=s.Product_Id and main.tblProductsByAltConsumerUnits.ConsumerUnitId=s.ConsumerUnitId", db);
				isDataChanged[396] |= ClientExtra.importWithUpdate(
						"tblProductTypes",
						"ProductType_Id,ProductTypeShortName,ProdTypeName,ProdGroup_Id,SortOrder,IsConcurrent,ProductTypeCode", db);
				isDataChanged[386] |= ClientExtra.importWithUpdate(
						"tblProductGroups",
						"ProdGroup_Id,ProdGroupName,ProdGroupShortName,SortOrder,IsConcurrent,ProdCategory_Id", db);
				isDataChanged[380] |= ClientExtra.importWithUpdate(
						"tblProductCategory",
						"ProdCategory_Id,ProdCategoryName,ProdCategoryShortName,SortOrder,IsConcurrent", db);
				isDataChanged[395] |= ClientExtra.importWithUpdate(
						"tblProductSubCategory",
						"ProdSubCategory_ID,ProdSubCategoryName,ProdSubCategoryShortName", db);
				isDataChanged[379] |= ClientExtra.importWithUpdate(
						"tblProductBrands",
						"ProductBrand_ID,ProductBrand_Name,ProductBrandCode", db);
				isDataChanged[376] |= ClientExtra.importWithUpdate(
						"tblProductAltClassification",
						"PAClas_ID,PAClasName,PAClas_ExtCode,PAClasParent_ID,Level,Status", db);
				isDataChanged[377] |= ClientExtra.importWithUpdate(
						"tblProductAltClassificationLinks",
						"PAClas_ID,Product_Id,Status", db);
				isDataChanged[198] |= ClientExtra.importWithUpdateAndStatus(
						"tblOrgStructureQuant",
						"Cust_Id,OrgStructureID,Product_id,Quant_Qty",
						"Cust_Id,OrgStructureID,Product_id",
						"main.tblOrgStructureQuant.Cust_Id=s.Cust_Id and main.tblOrgStructureQuant.OrgStructureID=s.OrgStructureID and main.tblOrgStructureQuant.Product_id=s.Product_id", db);
				isDataChanged[389] |= ClientExtra.importWithUpdateAndStatus(
						"tblProductQuant",
						"Cust_Id,Product_id,Quant_Qty",
						"Cust_Id,Product_id",
						"main.tblProductQuant.Cust_Id=s.Cust_Id and main.tblProductQuant.Product_id=s.Product_id", db);
				isDataChanged[441] |= ClientExtra.importWithUpdateAndStatus(
						"tblQuantOutletProduct",
						"Cust_Id,OL_id,Product_Id,Qty",
						"Cust_Id,OL_id,Product_Id",
						"main.tblQuantOutletProduct.Cust_Id=s.Cust_Id and main.tblQuantOutletProduct.OL_id=s.OL_id and main.tblQuantOutletProduct.Product_Id=s.Product_Id", db);
				isDataChanged[249] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletOrderHDenial",
						"OrderNo,Denial_id,Dlm",
						"OrderNo,Denial_id",
						"main.tblOutletOrderHDenial.OrderNo=s.OrderNo and main.tblOutletOrderHDenial.Denial_id=s.Denial_id", db);
				isDataChanged[378] |= ClientExtra.importWithUpdateAndStatus(
						"tblProductAnalogs",
						"Product_Id,AnalogProduct_Id,IsFullReplacement,SortOrder,IsReverse",
						"Product_Id,AnalogProduct_Id",
						"main.tblProductAnalogs.Product_Id=s.Product_Id and main.tblProductAnalogs.AnalogProduct_Id=s.AnalogProduct_Id", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[192] |= ClientExtra.importWithUpdateAndStatus(
						"tblOrderRecommendData",
						"OrderRecommendType_Id,OL_Id,Product_Id,Value1,Value2,Value3,Value4,Value5,Dlm",
						"OrderRecommendType_Id,OL_Id,Product_Id",
						"main.tblOrderRecommendData.OrderRecommendType_Id=s.OrderRecommendType_Id and main.tblOrderRecommendData.OL_Id=s.OL_Id and main.tblOrderRecommendData.Product_Id=s.Product_Id", db);
				isDataChanged[193] |= ClientExtra.importWithUpdateAndStatus(
						"tblOrderRecommendTD",
						"OrderRecommendType_Id,DistributionMode,FacingMode,OrderRecommendTypeName,MobileInitSQLCommand,MobileFormula,MobileDistributionCheckFormula",
						"OrderRecommendType_Id,DistributionMode,FacingMode",
						"main.tblOrderRecommendTD.OrderRecommendType_Id=s.OrderRecommendType_Id and main.tblOrderRecommendTD.DistributionMode=s.DistributionMode and main.tblOrderRecommendTD.FacingMode=s.FacingMode", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[74] |= ClientExtra.importWithUpdateAndStatus(
						"tblDiscounts",
						"Discount_Id,PayForm_Id,AmountFrom,AmountTo,Discount,DiscountMax",
						"Discount_Id",
						"main.tblDiscounts.Discount_Id=s.Discount_Id", db);
				isDataChanged[224] |= ClientExtra.importWithRefresh(
						"tblOutletDiscounts",
						"Ol_Id,PComp_id,Discount", db);
				isDataChanged[225] |= ClientExtra.importWithRefresh(
						"tblOutletDiscountsByProducts",
						"Ol_Id,Product_Id,PComp_id,Discount", db);
				isDataChanged[308] |= ClientExtra.importWithUpdateAndStatus(
						"tblPayForms",
						"PayForm_Id,PayFormName,PayFormType,CreditDays,OrderType,PrintOrder,PrintCheck,Cust_Id,PricePrecision,DiscountCorrection,IsBasePayment,IsProductDiscount,IsRecommended,AllowPredefinedDiscounts,PrintCheckOnly,VatCalcMode,IsPreOrder,IsAllowedToTakePayment,ExternalCode,Notes,LockedByHistory",
						"PayForm_Id",
						"main.tblPayForms.PayForm_Id=s.PayForm_Id", db);
				isDataChanged[257] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletPayForms",
						"OL_Id,PayForm_Id,PComp_id",
						"OL_Id,PayForm_Id,PComp_id",
						"main.tblOutletPayForms.OL_Id=s.OL_Id and main.tblOutletPayForms.PayForm_Id=s.PayForm_Id and main.tblOutletPayForms.PComp_id=s.PComp_id", db);
				isDataChanged[306] |= ClientExtra.importWithUpdate(
						"tblPayFormCustInfo",
						"PayForm_Id,Cust_Name,Cust_Address,Director,Phone,TAX_Number,VAT_Number,Bank_Account,Bank_Name,Bank_Address,Bank_Code,ZKPO,MFO,CorrespondentAccount,PostAddress,OGRN,OKVED,OKATO,KPPNumber", db);
				isDataChanged[375] |= ClientExtra.importWithUpdateAndStatus(
						"tblPrintTemplates",
						"PrintTemplateID,PrintTemplateName,PrintTemplateFileName,Content",
						"PrintTemplateID",
						"main.tblPrintTemplates.PrintTemplateID=s.PrintTemplateID", db);
				isDataChanged[374] |= ClientExtra.importWithUpdateAndStatus(
						"tblPrintTemplateByPayForm",
						"PrintTemplateID,PayForm_id",
						"PrintTemplateID,PayForm_id",
						"main.tblPrintTemplateByPayForm.PrintTemplateID=s.PrintTemplateID and main.tblPrintTemplateByPayForm.PayForm_id=s.PayForm_id", db);
				isDataChanged[310] |= ClientExtra.importWithUpdateAndStatus(
						"tblPayFormTypes",
						"PayFormType,PayFormTypeName,Status",
						"PayFormType",
						"main.tblPayFormTypes.PayFormType=s.PayFormType", db);
				isDataChanged[309] |= ClientExtra.importWithUpdateAndStatus(
						"tblPayFormsByTypes",
						"PayForm_Id,PayFormType",
						"PayForm_Id,PayFormType",
						"main.tblPayFormsByTypes.PayForm_Id=s.PayForm_Id and main.tblPayFormsByTypes.PayFormType=s.PayFormType", db);
				isDataChanged[311] |= ClientExtra.importWithUpdateAndStatus(
						"tblPayFormUPLMap",
						"PayForm_Id,UPL_Id",
						"PayForm_Id,UPL_Id",
						"main.tblPayFormUPLMap.PayForm_Id=s.PayForm_Id and main.tblPayFormUPLMap.UPL_Id=s.UPL_Id", db);
				isDataChanged[371] |= ClientExtra.importWithRefresh(
						"tblPriceList",
						"PayForm_Id,Product_Id,Price", db);
				isDataChanged[413] |= ClientExtra.importWithRefresh(
						"tblPromotionPeriodsData",
						"Ol_Id,PromotionPeriodId,UPL_Id,DateFrom,DateTo,DiscountValue,DiscountLimit,UsedBySalout,UsedByOrders", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[505] |= ClientExtra.importWithRefresh(
						"tblWarehouseRelations",
						"W_Id,OrderType,OrgStructureID,Merch_Id", db);
				isDataChanged[508] |= ClientExtra.importWithUpdate(
						"tblWarehouseTypes",
						"WType_Id,WType_ExternalCode,WType_LongName,WType_ShortName", db);
				isDataChanged[506] |= ClientExtra.importWithUpdateAndStatus(
						"tblWarehouses",
						"W_Id,W_ExternalCode,WType_Id,W_LongName,W_ShortName,StockAccounting,StockManagement,StockOrder,DeliveryDelay,LotAccounting,StockNegative,Cust_Id,StartingStockDate,Priority,VAN,Address,CountHolidaysForDelivery",
						"W_Id",
						"main.tblWarehouses.W_Id=s.W_Id", db);
				isDataChanged[507] |= ClientExtra.importWithUpdate(
						"tblWarehousesCustomField",
						"CustomKey,FName,FValue", db);
				// tblProductStocks shares slot 394 with its confirm in block 2.
				isDataChanged[394] |= ClientExtra.importWithUpdateAndStatus(
						"tblProductStocks",
						"W_Id,Product_Id,Inistock,StartingStock",
						"W_Id,Product_Id",
						"main.tblProductStocks.W_Id=s.W_Id and main.tblProductStocks.Product_Id=s.Product_Id", db);
				isDataChanged[510] |= ClientExtra.importWithUpdateAndStatus(
						"tblWarehouseUPLMap",
						"W_Id,UPL_Id",
						"W_Id,UPL_Id",
						"main.tblWarehouseUPLMap.W_Id=s.W_Id and main.tblWarehouseUPLMap.UPL_Id=s.UPL_Id", db);
				isDataChanged[509] |= ClientExtra.importWithUpdateAndStatus(
						"tblWarehousePromoMap",
						"W_Id,PromoActivities_ID",
						"W_Id,PromoActivities_ID",
						"main.tblWarehousePromoMap.W_Id=s.W_Id and main.tblWarehousePromoMap.PromoActivities_ID=s.PromoActivities_ID", db);
				isDataChanged[301] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletWarehouses",
						"OL_Id,W_id",
						"OL_Id,W_id",
						"main.tblOutletWarehouses.OL_Id=s.OL_Id and main.tblOutletWarehouses.W_id=s.W_id", db);
				isDataChanged[503] |= ClientExtra.importWithUpdateAndStatus(
						"tblWarehouseOrderRequestH",
						"WRequestId,RequestType,RequestNo,RequestDate,W_id,W_id_VAN,OrgStructureID,Comment,PlannedPerformanceDate",
						"WRequestId",
						"main.tblWarehouseOrderRequestH.WRequestId=s.WRequestId", db);
				isDataChanged[501] |= ClientExtra.importWithUpdate(
						"tblWarehouseOrderRequestD",
						"WRequestId,Product_Id,Qty", db);
				isDataChanged[500] |= ClientExtra.importWithUpdateAndStatus(
						"tblWarehouseOrderH",
						"WOrderId,OrderDate,OrderType,W_id,W_id_VAN,OrderNo,WRequestId,Comment",
						"WOrderId",
						"main.tblWarehouseOrderH.WOrderId=s.WOrderId", db);
				isDataChanged[499] |= ClientExtra.importWithUpdate(
						"tblWarehouseOrderD",
						"WOrderId,Product_Id,Qty", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				// tblPOS shares slot 317 with its confirm in block 2.
				isDataChanged[317] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOS",
						"POS_Id,ScanCode,LastDateOfConfirmation,POSType_Id,POS_Name,POSBrand_Id,IsInvent,Serial_No,Invent_No,YearProduction,IsConcurrent,TechnicalCondition,ReservationDate,RecoveryDate,ManufacturerId,Project,Comment,NFC_Code,AllowMobileInstall,AllowMobileRemove,AllowMobileOrder,AllowMobileConfirmation,ActivityTypes,SortOrder",
						"POS_Id",
						"main.tblPOS.POS_Id=s.POS_Id", db);
				isDataChanged[323] |= ClientExtra.importWithUpdate(
						"tblPOSCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[334] |= ClientExtra.importWithUpdate(
						"tblPOSLocation",
						"POS_ID,POSW_ID,Ol_id,WOrderNo,Date,FactDate,POSQty,GeographyName,GeographyLevel", db);
				isDataChanged[336] |= ClientExtra.importWithUpdate(
						"tblPOSOutletContracts",
						"Ol_Id,ContractType,OlContractId,OlContractNo,StartDate,EndDate,Status", db);
				isDataChanged[143] |= ClientExtra.importWithUpdateAndStatus(
						"tblLocalPOS",
						"LocalPOS_ID,Ol_id,LocalPOS_Code,LocalPOSName,POSType_ID,POSBrand_ID,Serial_No,Invent_No,InstallationDate,ThreeSideContractNumber,ThreeSideContractStartDate,ThreeSideContractEndDate,Comments1,Comments2,Comments3,Comments4,Comments5,Comments6,Comments7,Comments8,Comments9,ScanCode",
						"LocalPOS_ID",
						"main.tblLocalPOS.LocalPOS_ID=s.LocalPOS_ID", db);
				isDataChanged[144] |= ClientExtra.importWithUpdate(
						"tblLocalPOSCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[349] |= ClientExtra.importWithUpdate(
						"tblPOSTypes",
						"POSType_Id,POSGroup_Id,POSType_Name,AllowPOSCharLength,IsInvent,IsConcurrent,AutomaticRequestForRepair,Status", db);
				isDataChanged[350] |= ClientExtra.importWithUpdate(
						"tblPOSTypesCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[324] |= ClientExtra.importWithUpdate(
						"tblPOSGroups",
						"POSGroup_Id,POSGroup_Name,POSCategory_ID,AddPOSCharack,Status", db);
				isDataChanged[325] |= ClientExtra.importWithUpdate(
						"tblPOSGroupsCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[322] |= ClientExtra.importWithUpdate(
						"tblPOSCategories",
						"POSCategory_ID,POSCategory_name,Status", db);
				isDataChanged[319] |= ClientExtra.importWithUpdate(
						"tblPOSBrands",
						"POSBrand_Id,POSBrand_Name,IsConcurrent,Status", db);
				isDataChanged[258] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletPOS",
						"OL_Id,POS_Id,Dlm,SetupQty,LastSetupDate,OrderQty,LastOrderDate",
						"OL_Id,POS_Id",
						"main.tblOutletPOS.OL_Id=s.OL_Id and main.tblOutletPOS.POS_Id=s.POS_Id", db);
				isDataChanged[335] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSManufacturers",
						"ManufacturerId,ManufacturerCode,ManufacturerName",
						"ManufacturerId",
						"main.tblPOSManufacturers.ManufacturerId=s.ManufacturerId", db);
				isDataChanged[348] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSTechnicalConditions",
						"ID,GroupId,Name,FullName,ForWarehouseInventory",
						"ID",
						"main.tblPOSTechnicalConditions.ID=s.ID", db);
				isDataChanged[347] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSServiceCentres",
						"POSSC_ID,POSSC_Name,POSSC_Email",
						"POSSC_ID",
						"main.tblPOSServiceCentres.POSSC_ID=s.POSSC_ID", db);
				isDataChanged[320] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSBreakage",
						"POSBreakage_Id,POSBreakage_Name,NeedM2Approve",
						"POSBreakage_Id",
						"main.tblPOSBreakage.POSBreakage_Id=s.POSBreakage_Id", db);
				isDataChanged[321] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSBreakagePOSTypesLinks",
						"POSBreakage_Id,POSType_Id",
						"POSBreakage_Id,POSType_Id",
						"main.tblPOSBreakagePOSTypesLinks.POSBreakage_Id=s.POSBreakage_Id and main.tblPOSBreakagePOSTypesLinks.POSType_Id=s.POSType_Id", db);
				isDataChanged[343] |= ClientExtra.importWithUpdate(
						"tblPOSRepairs",
						"POSRepairs_Id,POSRepairsDate,OL_Id,POSW_ID,POS_Id,DateRepairEnd,Comment,DateConfirm,Status,Dlm,IsRepeated,IsFalseAlarm,NeedM2Approve,ModelCorrection,SerialNumberCorrection,ReleaseDateCorrection,RepairStatus,SPComment,Cust_id,OrgStructureID,POSSC_ID,FBG1,FD4,FB1,IsDiagnostic,NonCompletionReason", db);
				isDataChanged[344] |= ClientExtra.importWithUpdate(
						"tblPOSRepairsBreakagesLinks",
						"POSRepairs_Id,POSBreakage_Id,Status,Dlm", db);
				isDataChanged[337] |= ClientExtra.importWithUpdate(
						"tblPOSRequestForDeinstall",
						"RequestId,Date,Ol_Id,OrgstructureId,POS_Id,POSW_ID,ExpectedDate,Reason,Comment,RequestStatus,Dlm,FailureReason,FactDeliveryDate,Status,IsExported,OrgstructureName,OrgstructureLevel,ParentOrgstructureName", db);
				isDataChanged[339] |= ClientExtra.importWithUpdate(
						"tblPOSRequestForInstall",
						"RequestId,Date,OrgstructureId,Ol_Id,POSW_ID,POSType_Id,POS_Id,ExpectedDate,OutOfStock,Comment,RequestStatus,Dlm,Reason,FactDeliveryDate,Status,IsExported,OrgstructureName,OrgstructureLevel,ParentOrgstructureName", db);
				isDataChanged[341] |= ClientExtra.importWithUpdate(
						"tblPOSRequestForMovement",
						"RequestId,Date,OrgstructureId,Ol_IdFrom,Ol_IdTo,OL_CodeTo,POS_Id,POSW_ID,ExpectedDate,Reason,Comment,RequestStatus,Dlm,FactDeliveryDate,Status,IsExported,OrgstructureName,OrgstructureLevel,ParentOrgstructureName", db);
				isDataChanged[354] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSWarehouses",
						"POSW_ID,ExternalCode,Name,ShortName,Address,POSWTypeId,GeographyId,CustName",
						"POSW_ID",
						"main.tblPOSWarehouses.POSW_ID=s.POSW_ID", db);
				isDataChanged[355] |= ClientExtra.importWithUpdate(
						"tblPOSWarehousesCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[357] |= ClientExtra.importWithUpdate(
						"tblPOSWarehouseTypes",
						"POSWTypeId,ExternalCode,Name", db);
				isDataChanged[351] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSWarehouseByCustomer",
						"Cust_id,POSW_ID",
						"Cust_id,POSW_ID",
						"main.tblPOSWarehouseByCustomer.Cust_id=s.Cust_id and main.tblPOSWarehouseByCustomer.POSW_ID=s.POSW_ID", db);
				isDataChanged[356] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSWarehousesByOrganizationalStructure",
						"POSW_ID,OrgStructureID",
						"POSW_ID,OrgStructureID",
						"main.tblPOSWarehousesByOrganizationalStructure.POSW_ID=s.POSW_ID and main.tblPOSWarehousesByOrganizationalStructure.OrgStructureID=s.OrgStructureID", db);
				isDataChanged[332] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSInventoryPeriods",
						"InvPeriodId,Name,StartDate,EndDate,Type,IsPhotoObligatory,Cycle,Dlm,Destination,AppearanceEvaluation,StartInventPeriod,EndInventPeriod",
						"InvPeriodId",
						"main.tblPOSInventoryPeriods.InvPeriodId=s.InvPeriodId", db);
				isDataChanged[329] |= ClientExtra.importWithUpdate(
						"tblPOSInventoryPeriodByCustomer",
						"InvPeriodId,Cust_id,Status", db);
				isDataChanged[327] |= ClientExtra.importWithUpdate(
						"tblPOSInventoryItems",
						"Inv_ID,OlCard_id,SessionId,Ol_Id,OrgstructureId,InvDate,InvPeriodId,POS_ID,POSType_ID,POSBrand_ID,Serial_No,YearProduction,Result,ShieldPresent,DLM,Status,ScanCode,Diamond,CategoryRE,NeedForOutlets", db);
				isDataChanged[352] |= ClientExtra.importWithUpdate(
						"tblPOSWarehouseInventoryItems",
						"WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,OrgStructureID,SessionId,TechnicalConditionID,Result,AbsentReason,Serial_No,YearProduction,ScanCode,BT_Code,Status,DLM,Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,AreDoorsOK,ShelvesAmmount,AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour,NoBathDefects,HasCompressor", db);
				isDataChanged[330] |= ClientExtra.importWithUpdate(
						"tblPOSInventoryPeriodByGroup",
						"InvPeriodId,POSGroup_ID,Status", db);
				isDataChanged[331] |= ClientExtra.importWithUpdate(
						"tblPOSInventoryPeriodByWarehouse",
						"InvPeriodId,POSW_ID,Status", db);
				isDataChanged[333] |= ClientExtra.importWithUpdate(
						"tblPOSInventoryPeriodsByTechnicalCondition",
						"InvPeriodId,TechnicalConditionID,Status", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[485] |= ClientExtra.importWithUpdateAndStatus(
						"tblStandartDocumentItems",
						"StandartDocumentItemId,ExternalCode,StandartName,Mark",
						"StandartDocumentItemId",
						"main.tblStandartDocumentItems.StandartDocumentItemId=s.StandartDocumentItemId", db);
				isDataChanged[84] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentClassification",
						"DocumentClassificationId,Parent,Name,ExternalCode",
						"DocumentClassificationId",
						"main.tblDocumentClassification.DocumentClassificationId=s.DocumentClassificationId", db);
				isDataChanged[81] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentBO",
						"BO_Id,DisplayName,DBTableName,KeyFieldName,DisplayFieldName,Filter,SortOrder,ObjectType",
						"BO_Id",
						"main.tblDocumentBO.BO_Id=s.BO_Id", db);
				isDataChanged[82] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentBOData",
						"BOData_Id,BODataName,BOGroup_Id,BOCode",
						"BOData_Id",
						"main.tblDocumentBOData.BOData_Id=s.BOData_Id", db);
				isDataChanged[131] |= ClientExtra.importWithUpdateAndStatus(
						"tblIrScripts",
						"ScriptId,PartId,Script,UseTemp,Name,Comment",
						"ScriptId,PartId",
						"main.tblIrScripts.ScriptId=s.ScriptId and main.tblIrScripts.PartId=s.PartId", db);
				isDataChanged[83] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentBOFields",
						"BO_Id,FieldName,DisplayName,SortOrder",
						"BO_Id,FieldName",
						"main.tblDocumentBOFields.BO_Id=s.BO_Id and main.tblDocumentBOFields.FieldName=s.FieldName", db);
				isDataChanged[90] |= ClientExtra.importWithUpdate(
						"tblDocuments",
						"Document_Id,Name,Details,PassScore,ExternalCode,HighlightColor,StandartDocumentItemId,DocumentClassificationId,DisplayLastResponseDate,PromoActivities_ID,ClearPreFilledResponses,ActivityId", db);
				isDataChanged[95] |= ClientExtra.importWithRefresh(
						"tblDocumentSections",
						"Section_Id,ParentSection_Id,Document_Id,Name,SortOrder,GroupingType,BO_Id,Level,RandomQuestionsNumber,ExternalCode,HReport_ID,IsCallButton,AccessRuleExpr,EnableCopy,ExitAllowed,RepeatRuleExpression,RepeatBlockId,RepeatParamItemName,IsPhotoReport,ShootingAngle", db);
				isDataChanged[85] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentItems",
						"Item_Id,Section_Id,DisplayValue,ValueType,ControlType,TotalType,SortOrder,UseContentCDB,UseContentMDB,ResponseFormat,TargetValue,QuestionWeight,ExternalCode,HighlightInColor,UseResponseFromPreviousQuestionnaire,AccessRuleExpr,ContentRuleExpr,ValidateRuleExpr,DefaultRuleExpr,ListRuleExpr,DependentItems,DependentSections,StandartDocumentItemId,Hint,IsReadOnly,BO_Id",
						"Item_Id",
						"main.tblDocumentItems.Item_Id=s.Item_Id", db);
				isDataChanged[86] |= ClientExtra.importWithRefresh(
						"tblDocumentItemToFieldMapping",
						"ExternalCode,DBFieldName,ActivityType,NeedValidate,IsDisabled", db);
				isDataChanged[87] |= ClientExtra.importWithUpdate(
						"tblDocumentLastResponseDates",
						"DocumentId,OL_Id,DocLastResponseDate", db);
				isDataChanged[89] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentRules",
						"Rule_Id,Type,Object_Id,RuleName,RuleOperation,SortOrder,ExternalCode,StandartDocumentItemId,CycleItem,AllowBreakCycle",
						"Rule_Id",
						"main.tblDocumentRules.Rule_Id=s.Rule_Id", db);
				isDataChanged[88] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentRuleParams",
						"Param_Id,Rule_Id,ValidationItem_Id,TableRoW_Id,DisplayValue,ValidationValue,ReplacementType,SortOrder,ParamOperation",
						"Param_Id",
						"main.tblDocumentRuleParams.Param_Id=s.Param_Id", db);
				isDataChanged[93] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentSummaryRules",
						"SummaryRuleId,Document_Id,Name,RuleType,ParamsExpression",
						"SummaryRuleId",
						"main.tblDocumentSummaryRules.SummaryRuleId=s.SummaryRuleId", db);
				isDataChanged[94] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentSummaryParams",
						"SummaryParamId,SummaryRuleId,Name,Message,ValidationExpression",
						"SummaryParamId",
						"main.tblDocumentSummaryParams.SummaryParamId=s.SummaryParamId", db);
				isDataChanged[92] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentSummaryRuleBind",
						"SummaryRuleId,Item_Id",
						"SummaryRuleId,Item_Id",
						"main.tblDocumentSummaryRuleBind.SummaryRuleId=s.SummaryRuleId and main.tblDocumentSummaryRuleBind.Item_Id=s.Item_Id", db);
				isDataChanged[442] |= ClientExtra.importWithUpdate(
						"tblQuestionnaireOnVisit",
						"Document_Id,ValidFromDate,ValidToDate,IsObligatory,Type,Cycle,Destination,IsMain", db);
				isDataChanged[91] |= ClientExtra.importWithUpdateAndStatus(
						"tblDocumentSubjects",
						"Document_Id,ItemTypeId,ItemId,OrgStructureId,ResponseReuseMode",
						"Document_Id,ItemTypeId,ItemId,OrgStructureId",
						"main.tblDocumentSubjects.Document_Id=s.Document_Id and main.tblDocumentSubjects.ItemTypeId=s.ItemTypeId and main.tblDocumentSubjects.ItemId=s.ItemId and main.tblDocumentSubjects.OrgStructureId=s.OrgStructureId", db);
				isDataChanged[448] |= ClientExtra.importWithUpdate(
						"tblResponsesSingleD",
						"Response_Id,Item_Id,StepNumber,ResponseValue,ExternalCode,ResponseValueId", db);
				isDataChanged[450] |= ClientExtra.importWithUpdate(
						"tblResponsesTableD",
						"Response_Id,Item_Id,Reference_Id,StepNumber,ResponseValue,ExternalCode,ResponseValueId", db);
				isDataChanged[447] |= ClientExtra.importWithUpdateAndStatus(
						"tblResponsesH",
						"Response_Id,Document_Id,Dlm,SourceResponse_ID",
						"Response_Id",
						"main.tblResponsesH.Response_Id=s.Response_Id", db);
				isDataChanged[444] |= ClientExtra.importWithUpdate(
						"tblQuestionnaireVisibleSections",
						"Response_Id,Section_Id,StepNumber,IsVisible", db);
				isDataChanged[443] |= ClientExtra.importWithUpdate(
						"tblQuestionnaireResponse",
						"Response_Id,Visit_Id,SessionId,Merch_id,OrgStructureID,Date,ActualScore,RequestID,Dlm,Ol_id", db);
				isDataChanged[487] |= ClientExtra.importWithUpdate(
						"tblTraxParameters",
						"ParameterId,Name,DateFrom,DateTo,Cycle,TraxType,IsRequired", db);
				isDataChanged[488] |= ClientExtra.importWithUpdateAndStatus(
						"tblTraxParameterSubjects",
						"ParameterId,ItemTypeId,ItemId,OrgStructureId",
						"ParameterId,ItemTypeId,ItemId,OrgStructureId",
						"main.tblTraxParameterSubjects.ParameterId=s.ParameterId and main.tblTraxParameterSubjects.ItemTypeId=s.ItemTypeId and main.tblTraxParameterSubjects.ItemId=s.ItemId and main.tblTraxParameterSubjects.OrgStructureId=s.OrgStructureId", db);
				isDataChanged[489] |= ClientExtra.importWithUpdate(
						"tblTraxSessions",
						"SessionId,Document_ID,OlCard_id,Timestamp,Message,Failed,TraxType", db);
				isDataChanged[130] |= ClientExtra.importWithUpdate(
						"tblImgRecognitionSessions",
						"SessionId,Response_Id,Section_Id,StepNumber,ErrorMessage,ProcessState,CreationDate,MobileRecognitionCompleted", db);
				isDataChanged[128] |= ClientExtra.importWithUpdate(
						"tblImgRecognitionResults",
						"ResultId,SessionId,ContentFileId,ProductId,Name,CategoryId,CategoryName,Facing,FacingGroup,GroupId,Price,PriceType,Width,DLM", db);
				isDataChanged[129] |= ClientExtra.importWithUpdate(
						"tblImgRecognitionResultPositions",
						"PositionId,ResultId,X1,Y1,X2,Y2,Type", db);
				isDataChanged[127] |= ClientExtra.importWithUpdate(
						"tblImgRecognitionLogs",
						"LogId,SessionId,VisitStats,PhotoCount,SessionDate,LogDate", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[314] |= ClientExtra.importWithUpdateAndStatus(
						"tblPhotographyOptions",
						"PhotoObjectType,PhotoObject_id,BeforeVisit,DuringVisit,AfterVisit,RemindOfPhoto",
						"PhotoObjectType,PhotoObject_id",
						"main.tblPhotographyOptions.PhotoObjectType=s.PhotoObjectType and main.tblPhotographyOptions.PhotoObject_id=s.PhotoObject_id", db);
				isDataChanged[171] |= ClientExtra.importWithUpdateAndStatus(
						"tblMSFacingLinks",
						"Ol_id,FP_Id,MS_ID",
						"Ol_id,FP_Id,MS_ID",
						"main.tblMSFacingLinks.Ol_id=s.Ol_id and main.tblMSFacingLinks.FP_Id=s.FP_Id and main.tblMSFacingLinks.MS_ID=s.MS_ID", db);
				isDataChanged[98] |= ClientExtra.importWithUpdate(
						"tblFacingPlaces",
						"FP_Id,FPType_Id,FP_LongName,FP_ShortName,IsPriority,Width,Height,Length", db);
				isDataChanged[99] |= ClientExtra.importWithUpdate(
						"tblFacingPlacesImages",
						"FP_Id,FPImage", db);
				isDataChanged[102] |= ClientExtra.importWithUpdate(
						"tblFacingPlaceTypes",
						"FPType_Id,FPType_LongName,FPType_ShortName", db);
				isDataChanged[151] |= ClientExtra.importWithUpdate(
						"tblMerchandisingStandards",
						"MS_ID,MSName,MSShortName,Begin_Time,End_Time,POSObjectType,ProductObjectType,MSImageName,ProductObjectMode,FaceObjectMode,PriceObjectMode,Description", db);
				isDataChanged[152] |= ClientExtra.importWithUpdate(
						"tblMerchandisingStandardsImages",
						"MS_ID,MS_Image", db);
				isDataChanged[100] |= ClientExtra.importWithUpdateAndStatus(
						"tblFacingPlacesMSEvaluationUnitLinks",
						"MS_ID,Eu_Id,FP_Id,TargetType,Required,IsModified,TargetValue,SortOrder,ShowInPDA",
						"MS_ID,Eu_Id,FP_Id",
						"main.tblFacingPlacesMSEvaluationUnitLinks.MS_ID=s.MS_ID and main.tblFacingPlacesMSEvaluationUnitLinks.Eu_Id=s.Eu_Id and main.tblFacingPlacesMSEvaluationUnitLinks.FP_Id=s.FP_Id", db);
				isDataChanged[97] |= ClientExtra.importWithUpdateAndStatus(
						"tblEvaluationUnits",
						"Eu_Id,Name,ShortName,DataType",
						"Eu_Id",
						"main.tblEvaluationUnits.Eu_Id=s.Eu_Id", db);
				isDataChanged[96] |= ClientExtra.importWithUpdateAndStatus(
						"tblEvaluationUnitLookupItems",
						"Value_Id,Eu_Id,ValueCaption",
						"Value_Id,Eu_Id",
						"main.tblEvaluationUnitLookupItems.Value_Id=s.Value_Id and main.tblEvaluationUnitLookupItems.Eu_Id=s.Eu_Id", db);
				isDataChanged[101] |= ClientExtra.importWithUpdateAndStatus(
						"tblFacingPlacesMSObjectLinks",
						"MS_ID,FP_Id,ObjectType,Object_id,ProductQty,FaceQty,Price",
						"MS_ID,FP_Id,ObjectType,Object_id",
						"main.tblFacingPlacesMSObjectLinks.MS_ID=s.MS_ID and main.tblFacingPlacesMSObjectLinks.FP_Id=s.FP_Id and main.tblFacingPlacesMSObjectLinks.ObjectType=s.ObjectType and main.tblFacingPlacesMSObjectLinks.Object_id=s.Object_id", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[300] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletUPLMap",
						"OL_Id,UPL_Id",
						"OL_Id,UPL_Id",
						"main.tblOutletUPLMap.OL_Id=s.OL_Id and main.tblOutletUPLMap.UPL_Id=s.UPL_Id", db);
				isDataChanged[492] |= ClientExtra.importWithUpdateAndStatus(
						"tblUPLProperties",
						"UPL_Id,UPLName,UPLShortName,ObjectType,Begin_time,End_time,Type,Cycle,OrderObligatoryQty,WarehouseBinding,PromoActivities_ID,ExternalCode",
						"UPL_Id",
						"main.tblUPLProperties.UPL_Id=s.UPL_Id", db);
				isDataChanged[494] |= ClientExtra.importWithUpdateAndStatus(
						"tblUPLPropertiesByItem",
						"UPL_Id,Item_Id,Qty,MinPrice,MaxPrice,Priority,SortOrder,Discount",
						"UPL_Id,Item_Id",
						"main.tblUPLPropertiesByItem.UPL_Id=s.UPL_Id and main.tblUPLPropertiesByItem.Item_Id=s.Item_Id", db);
				isDataChanged[493] |= ClientExtra.importWithUpdateAndStatus(
						"tblUPLPropertiesByCustomer",
						"UPL_Id,Cust_Id,Status",
						"UPL_Id,Cust_Id",
						"main.tblUPLPropertiesByCustomer.UPL_Id=s.UPL_Id and main.tblUPLPropertiesByCustomer.Cust_Id=s.Cust_Id", db);
				isDataChanged[491] |= ClientExtra.importWithUpdateAndStatus(
						"tblUPLPriorityHilightSettings",
						"UPL_Id,Priority_Id,ForeColor,BackColor,IsBold,IsItalic",
						"UPL_Id,Priority_Id",
						"main.tblUPLPriorityHilightSettings.UPL_Id=s.UPL_Id and main.tblUPLPriorityHilightSettings.Priority_Id=s.Priority_Id", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Only bit 0x200 selects the information tables, and 0x200 appears in no other group
			// mask. tblInformationViewedHistory still shares slot 124 with its confirm in block 2,
			// which runs under different bits.
			if((flags & 0x200) != 0) {
				isDataChanged[123] |= ClientExtra.importWithUpdate(
						"tblInformationTypes",
						"InformationType_id,InformationTypeName", db);
				isDataChanged[122] |= ClientExtra.importWithUpdateAndStatus(
						"tblInformation",
						"Info_Id,Info_Name,Info_ShortName,InformationType_id,Destination,LoadContent,Image,StartDate,EndDate,Dlm,ReadOnLogin",
						"Info_Id",
						"main.tblInformation.Info_Id=s.Info_Id", db);
				isDataChanged[124] |= ClientExtra.importWithUpdate(
						"tblInformationViewedHistory",
						"Info_Id,OrgStructureID,ViewedDate", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[373] |= ClientExtra.importWithUpdate(
						"tblPriceTypes",
						"PriceTypeID,ParentID,Name,Comment,Status", db);
				isDataChanged[70] |= ClientExtra.importWithUpdate(
						"tblCutPriceInfo",
						"Ol_Id,UPL_Id,Item_Id,Date,PriceInit,PriceOut,SalOut_Qty,Dlm,PriceTypeID,Comment", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[204] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletBonuses",
						"OL_Id,BonuseId,Qty,OrderedQty",
						"OL_Id,BonuseId",
						"main.tblOutletBonuses.OL_Id=s.OL_Id and main.tblOutletBonuses.BonuseId=s.BonuseId", db);
				isDataChanged[360] |= ClientExtra.importWithUpdateAndStatus(
						"tblPRCancelReasons",
						"Reason_Id,Name",
						"Reason_Id",
						"main.tblPRCancelReasons.Reason_Id=s.Reason_Id", db);
				isDataChanged[362] |= ClientExtra.importWithUpdateAndStatus(
						"tblPRContractZone",
						"prctId,OAType_Id",
						"prctId,OAType_Id",
						"main.tblPRContractZone.prctId=s.prctId and main.tblPRContractZone.OAType_Id=s.OAType_Id", db);
				isDataChanged[361] |= ClientExtra.importWithUpdateAndStatus(
						"tblPRContractTemplate",
						"prctId,DateStart,DateEnd,Name,Description,BonusId,HLCode,HLCodeConc,Coefficient,PriceCalcValue,PriceCorection,CalculationScheme,MAD",
						"prctId",
						"main.tblPRContractTemplate.prctId=s.prctId", db);
				isDataChanged[414] |= ClientExtra.importWithUpdateAndStatus(
						"tblPROutletContracts",
						"OlContractId,prctId,OL_Id,OLCard_Id,ActivationDate,CustomCancelReason,ConcPriceCalcValue,Stock,PriceOutTarget,PriceOutConc,Discount,Violation,State,Dlm",
						"OlContractId",
						"main.tblPROutletContracts.OlContractId=s.OlContractId", db);
				isDataChanged[416] |= ClientExtra.importWithUpdateAndStatus(
						"tblPROutletContractsReactivated",
						"PrctId,Ol_Id,OLContractId,Dlm",
						"PrctId,Ol_Id",
						"main.tblPROutletContractsReactivated.PrctId=s.PrctId and main.tblPROutletContractsReactivated.Ol_Id=s.Ol_Id", db);
				isDataChanged[238] |= ClientExtra.importWithUpdate(
						"tblOutletLifeLine",
						"OlContractId,StartVisitOLCard_Id,StartVisitDate,LastVisitOLCard_Id,LastVisitDate,StartVisitOk,Dlm,Status", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[72] |= ClientExtra.importWithUpdate(
						"tblDailyPlanForMerchandiser",
						"Merch_Id,PlanType,Object_Id,PlanDate,SalesVolume,OrgStructureID,Status", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[486] |= ClientExtra.importWithUpdateAndStatus(
						"tblTaskTypes",
						"TaskType_ID,TaskType_Name,Status",
						"TaskType_ID",
						"main.tblTaskTypes.TaskType_ID=s.TaskType_ID", db);
				isDataChanged[289] |= ClientExtra.importWithUpdate(
						"tblOutletTaskTemplates",
						"TaskTemplateId,TaskTemplateCode,Name,Description,CreationDate,TaskType_ID,PlannedAmount,UseUserTypeForExecution,UseUserTypeForConfirmation,TaskSource,CurrentDayTask,StartDate,EndDate,OrgStructureID,ExecutionObligation,PromoActivities_ID,Status,OrgStructureName,OrgStructureLevel", db);
				isDataChanged[286] |= ClientExtra.importWithUpdate(
						"tblOutletTaskTemplateBySubject",
						"TaskTemplateId,SubjectTypeId,SubjectId,Status", db);
				isDataChanged[292] |= ClientExtra.importWithUpdate(
						"tblOutletTaskTemplateSubjectTypes",
						"TaskTemplateId,SubjectTypeId,Usage,TableName,FieldName", db);
				isDataChanged[295] |= ClientExtra.importWithUpdate(
						"tblOutletTaskTemplateUserTypes",
						"TaskTemplateId,UserType_id,Execution,Confirmation,Status", db);
				isDataChanged[283] |= ClientExtra.importWithUpdateAndStatus(
						"tblOutletTaskMap",
						"TaskTemplateId,Ol_Id,OrgStructureId",
						"TaskTemplateId,Ol_Id,OrgStructureId",
						"main.tblOutletTaskMap.TaskTemplateId=s.TaskTemplateId and main.tblOutletTaskMap.Ol_Id=s.Ol_Id and main.tblOutletTaskMap.OrgStructureId=s.OrgStructureId", db);
				isDataChanged[280] |= ClientExtra.importWithUpdate(
						"tblOutletTaskCompletion",
						"TaskId,TaskTemplateId,Ol_id,ExecutionDate,ExecutorId,Executed,ExecutionComment,ConfirmatorId,ConfirmationDate,ConfirmationComment,Confirmed,ActualAmount,IncompleteReason,ExecutorName,ExecutorLevel,ConfirmatorName,ConfirmatorLevel", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[419] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSAlgorithms",
						"AlgorithmId,AlgorithmTypeId,AlgorithmName,ShortName,CentralScript,MobileScript,Comment",
						"AlgorithmId",
						"main.tblPSAlgorithms.AlgorithmId=s.AlgorithmId", db);
				isDataChanged[420] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSAlgorithmTypes",
						"AlgorithmTypeId,AlgorithmTypeName",
						"AlgorithmTypeId",
						"main.tblPSAlgorithmTypes.AlgorithmTypeId=s.AlgorithmTypeId", db);
				isDataChanged[421] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSCalcData",
						"CalcId,Script",
						"CalcId",
						"main.tblPSCalcData.CalcId=s.CalcId", db);
				isDataChanged[426] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKPI",
						"KpiId,ParentId,ActivityType,Name,Comment,ExternalCode,Type,Level",
						"KpiId",
						"main.tblPSKPI.KpiId=s.KpiId", db);
				isDataChanged[424] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSCalcVersionsSubjects",
						"KpiSubjectId,VersionId,IsMatrix,ObjectTypeId,KpiId,KpiLevel,AlgorithmId,TargetKPI,Formula,DocumentClassificationId,DLM",
						"KpiSubjectId",
						"main.tblPSCalcVersionsSubjects.KpiSubjectId=s.KpiSubjectId", db);
				isDataChanged[423] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSCalcVersionsOutlets",
						"KpiSubjectId,OL_id,IsMatrix",
						"KpiSubjectId,OL_id",
						"main.tblPSCalcVersionsOutlets.KpiSubjectId=s.KpiSubjectId and main.tblPSCalcVersionsOutlets.OL_id=s.OL_id", db);
				isDataChanged[422] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSCalcVersionsObjects",
						"KpiSubjectId,ObjectId,IsMatrix,Target,Weight",
						"KpiSubjectId,ObjectId",
						"main.tblPSCalcVersionsObjects.KpiSubjectId=s.KpiSubjectId and main.tblPSCalcVersionsObjects.ObjectId=s.ObjectId", db);
				isDataChanged[429] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKPIExecutionScope",
						"OlCard_id,OrgStructureID",
						"OlCard_id,OrgStructureID",
						"main.tblPSKPIExecutionScope.OlCard_id=s.OlCard_id and main.tblPSKPIExecutionScope.OrgStructureID=s.OrgStructureID", db);
				isDataChanged[427] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKPIExecutionFact",
						"KpiId,VersionId,OlCard_id,Date,OL_ID,OrgStructureID,Fact",
						"KpiId,VersionId,OlCard_id",
						"main.tblPSKPIExecutionFact.KpiId=s.KpiId and main.tblPSKPIExecutionFact.VersionId=s.VersionId and main.tblPSKPIExecutionFact.OlCard_id=s.OlCard_id", db);
				isDataChanged[430] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKPIExecutionSupervisorFact",
						"KpiId,VersionId,SessionId,Date,OL_ID,OrgStructureID,Fact",
						"KpiId,VersionId,SessionId",
						"main.tblPSKPIExecutionSupervisorFact.KpiId=s.KpiId and main.tblPSKPIExecutionSupervisorFact.VersionId=s.VersionId and main.tblPSKPIExecutionSupervisorFact.SessionId=s.SessionId", db);
				isDataChanged[433] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKPISubjectDetails",
						"KpiSubjectId,ObjectId,Target,Weight",
						"KpiSubjectId,ObjectId",
						"main.tblPSKPISubjectDetails.KpiSubjectId=s.KpiSubjectId and main.tblPSKPISubjectDetails.ObjectId=s.ObjectId", db);
				isDataChanged[434] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKPISubjectMatrix",
						"KpiSubjectMatrixId,VersionId,AlgorithmId,SubjectId0,SubjectId1,SubjectId2,SubjectId3,SubjectId4,SubjectId5,SubjectId6,SubjectId7,SubjectId8,SubjectId9,SubjectId10,SubjectId11,SubjectId12,SubjectId13,SubjectId14,SubjectId15,ObjectTypeId,Formula,UseFormula,Target,DocumentClassificationId",
						"KpiSubjectMatrixId",
						"main.tblPSKPISubjectMatrix.KpiSubjectMatrixId=s.KpiSubjectMatrixId", db);
				isDataChanged[435] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKPISubjectMatrixDetails",
						"KpiSubjectMatrixId,ObjectId,Target,Weight",
						"KpiSubjectMatrixId,ObjectId",
						"main.tblPSKPISubjectMatrixDetails.KpiSubjectMatrixId=s.KpiSubjectMatrixId and main.tblPSKPISubjectMatrixDetails.ObjectId=s.ObjectId", db);
				isDataChanged[436] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKPISubjects",
						"KpiSubjectId,VersionId,AlgorithmId,SubjectTypeId,SubjectId,ObjectTypeId,Formula,UseFormula,Target,DocumentClassificationId",
						"KpiSubjectId",
						"main.tblPSKPISubjects.KpiSubjectId=s.KpiSubjectId", db);
				isDataChanged[437] |= ClientExtra.importWithUpdate(
						"tblPSKPISubjectTypes",
						"VersionId,SubjectTypeId,Usage,IsMain,TableName,FieldName", db);
				isDataChanged[438] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKpiVersions",
						"VersionId,KpiId,DateFrom,DateTo,CalculationMM,CalculationCDB,Comment",
						"VersionId",
						"main.tblPSKpiVersions.VersionId=s.VersionId", db);
				isDataChanged[432] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSKPISettings",
						"KpiSettingId,KpiExternalCode,ActivityTypeId,HReport_ID,DateFrom,DateTo,UseChildKpi,UseCurrentKpi",
						"KpiSettingId",
						"main.tblPSKPISettings.KpiSettingId=s.KpiSettingId", db);
				isDataChanged[439] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSPriorityKPI",
						"PriorityKPIID,Name,DateFrom,DateTo,CustomField,CustomFieldValue",
						"PriorityKPIID",
						"main.tblPSPriorityKPI.PriorityKPIID=s.PriorityKPIID", db);
				isDataChanged[440] |= ClientExtra.importWithUpdateAndStatus(
						"tblPSPriorityKPIByKPI",
						"KpiId,PriorityKPIID",
						"KpiId,PriorityKPIID",
						"main.tblPSPriorityKPIByKPI.KpiId=s.KpiId and main.tblPSPriorityKPIByKPI.PriorityKPIID=s.PriorityKPIID", db);
				isDataChanged[425] |= ClientExtra.importWithRefresh(
						"tblPSIndicators",
						"KpiId,StartDate,EndDate", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Mask 0x20004 leaves out bit 0x800, so a flags value carrying only 0x800 skips the
			// promo and contract-term tables.
			if((flags & 0x20004) != 0) {
				isDataChanged[412] |= ClientExtra.importWithUpdate(
						"tblPromoTypes",
						"PromoType_ID,Name", db);
				isDataChanged[405] |= ClientExtra.importWithUpdate(
						"tblPromoBrands",
						"PromoBrand_ID,Name,HighlightColor", db);
				isDataChanged[406] |= ClientExtra.importWithUpdate(
						"tblPromoClients",
						"PromoClient_ID,Name", db);
				isDataChanged[407] |= ClientExtra.importWithUpdate(
						"tblPromoFocuses",
						"PromoFocus_ID,Name,DateFrom,DateTo,Comment,PromoType_ID", db);
				isDataChanged[408] |= ClientExtra.importWithUpdate(
						"tblPromoMechanics",
						"PromoMechanic_ID,Name,Comment,ExternalCode,ScriptMM", db);
				isDataChanged[409] |= ClientExtra.importWithUpdateAndStatus(
						"tblPromoMechanicsByActivityType",
						"PromoMechanic_ID,ActivityType",
						"PromoMechanic_ID,ActivityType",
						"main.tblPromoMechanicsByActivityType.PromoMechanic_ID=s.PromoMechanic_ID and main.tblPromoMechanicsByActivityType.ActivityType=s.ActivityType", db);
				isDataChanged[410] |= ClientExtra.importWithUpdate(
						"tblPromoSupports",
						"PromoSupport_ID,Name,Comment,Status", db);
				isDataChanged[397] |= ClientExtra.importWithUpdate(
						"tblPromoActivities",
						"PromoActivities_ID,Name,DateFrom,DateTo,Comment,PromoFocus_ID,PromoMechanic_ID,PromoClient_ID,PromoBrand_ID,PromoPriority,ObjectType,ExternalCode,BonusProduct,Sale,UseProductsByCustomerLinks,PromoType,WarehouseBinding", db);
				isDataChanged[398] |= ClientExtra.importWithUpdateAndStatus(
						"tblPromoActivitiesBonusProductLink",
						"PromoActivities_ID,Product_Id,Quantity",
						"PromoActivities_ID,Product_Id",
						"main.tblPromoActivitiesBonusProductLink.PromoActivities_ID=s.PromoActivities_ID and main.tblPromoActivitiesBonusProductLink.Product_Id=s.Product_Id", db);
				isDataChanged[399] |= ClientExtra.importWithUpdateAndStatus(
						"tblPromoActivitiesByActivityType",
						"PromoActivities_ID,ActivityType",
						"PromoActivities_ID,ActivityType",
						"main.tblPromoActivitiesByActivityType.PromoActivities_ID=s.PromoActivities_ID and main.tblPromoActivitiesByActivityType.ActivityType=s.ActivityType", db);
				isDataChanged[400] |= ClientExtra.importWithUpdateAndStatus(
						"tblPromoActivitiesByItem",
						"PromoActivities_ID,Item_id,Qty,SortOrder,MonitoringPeriod,MinPrice,MaxPrice,ExternalCode,Priority,Sale",
						"PromoActivities_ID,Item_id",
						"main.tblPromoActivitiesByItem.PromoActivities_ID=s.PromoActivities_ID and main.tblPromoActivitiesByItem.Item_id=s.Item_id", db);
				isDataChanged[401] |= ClientExtra.importWithUpdateAndStatus(
						"tblPromoActivitiesByProductCustomerLink",
						"PromoActivities_ID,Cust_id,Product_Id,Qty,SortOrder,MonitoringPeriod,ExternalCode,Sale",
						"PromoActivities_ID,Cust_id,Product_Id",
						"main.tblPromoActivitiesByProductCustomerLink.PromoActivities_ID=s.PromoActivities_ID and main.tblPromoActivitiesByProductCustomerLink.Cust_id=s.Cust_id and main.tblPromoActivitiesByProductCustomerLink.Product_Id=s.Product_Id", db);
				isDataChanged[402] |= ClientExtra.importWithUpdateAndStatus(
						"tblPromoActivitiesByOutlet",
						"Ol_id,PromoActivities_ID",
						"Ol_id,PromoActivities_ID",
						"main.tblPromoActivitiesByOutlet.Ol_id=s.Ol_id and main.tblPromoActivitiesByOutlet.PromoActivities_ID=s.PromoActivities_ID", db);
				isDataChanged[404] |= ClientExtra.importWithUpdateAndStatus(
						"tblPromoActivityOutletMap",
						"PromoActivities_ID,Ol_id,OrgStructureId",
						"PromoActivities_ID,Ol_id,OrgStructureId",
						"main.tblPromoActivityOutletMap.PromoActivities_ID=s.PromoActivities_ID and main.tblPromoActivityOutletMap.Ol_id=s.Ol_id and main.tblPromoActivityOutletMap.OrgStructureId=s.OrgStructureId", db);
				isDataChanged[403] |= ClientExtra.importWithUpdateAndStatus(
						"tblPromoActivitiesSupport",
						"PromoActivities_ID,PromoSupport_ID",
						"PromoActivities_ID,PromoSupport_ID",
						"main.tblPromoActivitiesSupport.PromoActivities_ID=s.PromoActivities_ID and main.tblPromoActivitiesSupport.PromoSupport_ID=s.PromoSupport_ID", db);
				isDataChanged[411] |= ClientExtra.importWithUpdateAndStatus(
						"tblPromoSupportsByActivityType",
						"PromoSupport_ID,ActivityType",
						"PromoSupport_ID,ActivityType",
						"main.tblPromoSupportsByActivityType.PromoSupport_ID=s.PromoSupport_ID and main.tblPromoSupportsByActivityType.ActivityType=s.ActivityType", db);
				isDataChanged[45] |= ClientExtra.importWithUpdateAndStatus(
						"tblContractTerms",
						"Id,Name,ExternalCode,OL_id,Cust_Id,DISTR_ID,W_id,ObjectType,DateFrom,DateTo",
						"Id",
						"main.tblContractTerms.Id=s.Id", db);
				isDataChanged[46] |= ClientExtra.importWithUpdateAndStatus(
						"tblContractTermByItem",
						"ContractTerm_ID,Item_id,Discount",
						"ContractTerm_ID,Item_id",
						"main.tblContractTermByItem.ContractTerm_ID=s.ContractTerm_ID and main.tblContractTermByItem.Item_id=s.Item_id", db);
				isDataChanged[47] |= ClientExtra.importWithUpdateAndStatus(
						"tblContractTermByExcludedItem",
						"ContractTerm_ID,Item_id",
						"ContractTerm_ID,Item_id",
						"main.tblContractTermByExcludedItem.ContractTerm_ID=s.ContractTerm_ID and main.tblContractTermByExcludedItem.Item_id=s.Item_id", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[617] |= ClientExtra.importWithRefresh(
						"tblFocusLists",
						"Focus_Id,Name,DateFrom,DateTo,Type,UseColorOfCountry,HighlightColor", db);
				isDataChanged[618] |= ClientExtra.importWithUpdateAndStatus(
						"tblFocusListsLocale",
						"Locale_Id,Focus_Id,Name,Locale",
						"Locale_Id",
						"main.tblFocusListsLocale.Locale_Id=s.Locale_Id", db);
				isDataChanged[138] |= ClientExtra.importWithUpdateAndStatus(
						"tblLastSoldProducts",
						"Ol_Id,Product_Id,LastSoldProductType_Id,SortOrder",
						"Ol_Id,Product_Id,LastSoldProductType_Id",
						"main.tblLastSoldProducts.Ol_Id=s.Ol_Id and main.tblLastSoldProducts.Product_Id=s.Product_Id and main.tblLastSoldProducts.LastSoldProductType_Id=s.LastSoldProductType_Id", db);
				isDataChanged[139] |= ClientExtra.importWithUpdateAndStatus(
						"tblLastSoldProductTypes",
						"LastSoldProductType_Id,TypeName,ColorID,SortOrder,Focus_Id",
						"LastSoldProductType_Id",
						"main.tblLastSoldProductTypes.LastSoldProductType_Id=s.LastSoldProductType_Id", db);
				isDataChanged[619] |= ClientExtra.importWithUpdateAndStatus(
						"tblLastSoldOutlets",
						"Ol_Id,LastSoldOutletType_Id",
						"Ol_Id,LastSoldOutletType_Id",
						"main.tblLastSoldOutlets.Ol_Id=s.Ol_Id and main.tblLastSoldOutlets.LastSoldOutletType_Id=s.LastSoldOutletType_Id", db);
				isDataChanged[620] |= ClientExtra.importWithUpdateAndStatus(
						"tblLastSoldOutletTypes",
						"LastSoldOutletType_Id,TypeName,ColorID,SortOrder,Focus_Id",
						"LastSoldOutletType_Id",
						"main.tblLastSoldOutletTypes.LastSoldOutletType_Id=s.LastSoldOutletType_Id", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Bit 0x40 selects only the sales-out tables and appears in no other group mask. The
			// header tblSalOutH is keyed on Invoice_Id and imported before its two line tables.
			if((flags & 0x40) != 0) {
				isDataChanged[466] |= ClientExtra.importWithUpdateAndStatus(
						"tblSalOutH",
						"Invoice_Id,Date,Ol_Id,OrderNo,Invoice_No,Status,PrintCheckOnly,TotalSum,VatCalcMode,PrintOrder,PrintCheck,VAT_Sum,PricePrecision,Merch_Id,OrgStructureID,HasUnboundPayments,Cust_Id,Pcomp_id",
						"Invoice_Id",
						"main.tblSalOutH.Invoice_Id=s.Invoice_Id", db);
				isDataChanged[465] |= ClientExtra.importWithUpdate(
						"tblSalOutD",
						"Invoice_Id,Product_Id,Price,Product_qty,VAT,BasePrice,TotalDiscount", db);
				isDataChanged[467] |= ClientExtra.importWithUpdate(
						"tblSalOutLocalD",
						"Invoice_Id,LocalProductCode,Price,Product_qty,VAT,BasePrice,TotalDiscount", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[461] |= ClientExtra.importWithUpdateAndStatus(
						"tblSalePlanPropertiesN",
						"SalePlan_Id,SalePlanName,SalePlanShortName,SalePlanType,SalePlanPeriod,SalePlanDateFrom,SalePlanDateTo,AllowModification,SubjectTypeId,Dlm",
						"SalePlan_Id",
						"main.tblSalePlanPropertiesN.SalePlan_Id=s.SalePlan_Id", db);
				isDataChanged[460] |= ClientExtra.importWithUpdate(
						"tblSalePlanPropertiesCustomField",
						"CustomKey,FName,FValue", db);
				// The key column of this table is named Fields.
				isDataChanged[463] |= ClientExtra.importWithUpdateAndStatus(
						"tblSalePlanUnitsNames",
						"Fields,SalePlanUnitsName,SalePlanUnitsShortName",
						"Fields",
						"main.tblSalePlanUnitsNames.Fields=s.Fields", db);
				// tblSalePlanUnitsUses lists Field1 through Field100. tblSalePlanUnits below lists
				// the same fields plus Dlm and a four-column key.
				isDataChanged[464] |= ClientExtra.importWithUpdate(
						"tblSalePlanUnitsUses",
						"SalePlan_Id,Field1,Field2,Field3,Field4,Field5,Field6,Field7,Field8,Field9,Field10,Field11,Field12,Field13,Field14,Field15,Field16,Field17,Field18,Field19,Field20,Field21,Field22,Field23,Field24,Field25,Field26,Field27,Field28,Field29,Field30,Field31,Field32,Field33,Field34,Field35,Field36,Field37,Field38,Field39,Field40,Field41,Field42,Field43,Field44,Field45,Field46,Field47,Field48,Field49,Field50,Field51,Field52,Field53,Field54,Field55,Field56,Field57,Field58,Field59,Field60,Field61,Field62,Field63,Field64,Field65,Field66,Field67,Field68,Field69,Field70,Field71,Field72,Field73,Field74,Field75,Field76,Field77,Field78,Field79,Field80,Field81,Field82,Field83,Field84,Field85,Field86,Field87,Field88,Field89,Field90,Field91,Field92,Field93,Field94,Field95,Field96,Field97,Field98,Field99,Field100", db);
				isDataChanged[462] |= ClientExtra.importWithUpdateAndStatus(
						"tblSalePlanUnits",
						"SalePlan_Id,Cust_id,SubjectId,Item_Id,Field1,Field2,Field3,Field4,Field5,Field6,Field7,Field8,Field9,Field10,Field11,Field12,Field13,Field14,Field15,Field16,Field17,Field18,Field19,Field20,Field21,Field22,Field23,Field24,Field25,Field26,Field27,Field28,Field29,Field30,Field31,Field32,Field33,Field34,Field35,Field36,Field37,Field38,Field39,Field40,Field41,Field42,Field43,Field44,Field45,Field46,Field47,Field48,Field49,Field50,Field51,Field52,Field53,Field54,Field55,Field56,Field57,Field58,Field59,Field60,Field61,Field62,Field63,Field64,Field65,Field66,Field67,Field68,Field69,Field70,Field71,Field72,Field73,Field74,Field75,Field76,Field77,Field78,Field79,Field80,Field81,Field82,Field83,Field84,Field85,Field86,Field87,Field88,Field89,Field90,Field91,Field92,Field93,Field94,Field95,Field96,Field97,Field98,Field99,Field100,Dlm",
						"SalePlan_Id,Cust_id,SubjectId,Item_Id",
						"main.tblSalePlanUnits.SalePlan_Id=s.SalePlan_Id and main.tblSalePlanUnits.Cust_id=s.Cust_id and main.tblSalePlanUnits.SubjectId=s.SubjectId and main.tblSalePlanUnits.Item_Id=s.Item_Id", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[475] |= ClientExtra.importWithUpdateAndStatus(
						"tblSLPSalePlans",
						"SalePlanId,SalePlanName,SalePlanShortName,SalePlanType,SalePlanPeriod,SalePlanDateFrom,SalePlanDateTo,AllowModification,Direction,ExternalCode",
						"SalePlanId",
						"main.tblSLPSalePlans.SalePlanId=s.SalePlanId", db);
				isDataChanged[476] |= ClientExtra.importWithUpdate(
						"tblSLPSalePlansCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[472] |= ClientExtra.importWithUpdateAndStatus(
						"tblSLPSalePlanByCustomer",
						"SalePlanId,Cust_id",
						"SalePlanId,Cust_id",
						"main.tblSLPSalePlanByCustomer.SalePlanId=s.SalePlanId and main.tblSLPSalePlanByCustomer.Cust_id=s.Cust_id", db);
				isDataChanged[473] |= ClientExtra.importWithUpdateAndStatus(
						"tblSLPSalePlanByObject",
						"SalePlanId,ObjectId",
						"SalePlanId,ObjectId",
						"main.tblSLPSalePlanByObject.SalePlanId=s.SalePlanId and main.tblSLPSalePlanByObject.ObjectId=s.ObjectId", db);
				isDataChanged[478] |= ClientExtra.importWithUpdate(
						"tblSLPSalePlanSubjectTypes",
						"SalePlanId,SubjectTypeId,Usage", db);
				isDataChanged[474] |= ClientExtra.importWithUpdateAndStatus(
						"tblSLPSalePlanBySubject",
						"SalePlanId,SubjectTypeId,SubjectId",
						"SalePlanId,SubjectTypeId,SubjectId",
						"main.tblSLPSalePlanBySubject.SalePlanId=s.SalePlanId and main.tblSLPSalePlanBySubject.SubjectTypeId=s.SubjectTypeId and main.tblSLPSalePlanBySubject.SubjectId=s.SubjectId", db);
				isDataChanged[477] |= ClientExtra.importWithUpdateAndStatus(
						"tblSLPSalePlanSubjectGroups",
						"SubjectGroupId,SubjectTypeId,SubjectId,SalePlanId",
						"SubjectGroupId,SubjectTypeId,SubjectId",
						"main.tblSLPSalePlanSubjectGroups.SubjectGroupId=s.SubjectGroupId and main.tblSLPSalePlanSubjectGroups.SubjectTypeId=s.SubjectTypeId and main.tblSLPSalePlanSubjectGroups.SubjectId=s.SubjectId", db);
				isDataChanged[479] |= ClientExtra.importWithUpdateAndStatus(
						"tblSLPSalePlanUnitNames",
						"UnitId,SalePlanUnitsName,SalePlanUnitsShortName,AggregationAlgoritm,AlgoritmCalculationFacts",
						"UnitId",
						"main.tblSLPSalePlanUnitNames.UnitId=s.UnitId", db);
				// The SLP unit tables list Unit1 through Unit100. Only tblSLPSalePlanUnits and
				// tblSLPSalePlanUnitsUses pass a key; the facts table has none.
				isDataChanged[480] |= ClientExtra.importWithUpdateAndStatus(
						"tblSLPSalePlanUnits",
						"SalePlanId,SubjectGroupId,ObjectId,Unit1,Unit2,Unit3,Unit4,Unit5,Unit6,Unit7,Unit8,Unit9,Unit10,Unit11,Unit12,Unit13,Unit14,Unit15,Unit16,Unit17,Unit18,Unit19,Unit20,Unit21,Unit22,Unit23,Unit24,Unit25,Unit26,Unit27,Unit28,Unit29,Unit30,Unit31,Unit32,Unit33,Unit34,Unit35,Unit36,Unit37,Unit38,Unit39,Unit40,Unit41,Unit42,Unit43,Unit44,Unit45,Unit46,Unit47,Unit48,Unit49,Unit50,Unit51,Unit52,Unit53,Unit54,Unit55,Unit56,Unit57,Unit58,Unit59,Unit60,Unit61,Unit62,Unit63,Unit64,Unit65,Unit66,Unit67,Unit68,Unit69,Unit70,Unit71,Unit72,Unit73,Unit74,Unit75,Unit76,Unit77,Unit78,Unit79,Unit80,Unit81,Unit82,Unit83,Unit84,Unit85,Unit86,Unit87,Unit88,Unit89,Unit90,Unit91,Unit92,Unit93,Unit94,Unit95,Unit96,Unit97,Unit98,Unit99,Unit100",
						"SalePlanId,SubjectGroupId,ObjectId",
						"main.tblSLPSalePlanUnits.SalePlanId=s.SalePlanId and main.tblSLPSalePlanUnits.SubjectGroupId=s.SubjectGroupId and main.tblSLPSalePlanUnits.ObjectId=s.ObjectId", db);
				isDataChanged[481] |= ClientExtra.importWithUpdateAndStatus(
						"tblSLPSalePlanUnitsUses",
						"SalePlanId,Unit1,Unit2,Unit3,Unit4,Unit5,Unit6,Unit7,Unit8,Unit9,Unit10,Unit11,Unit12,Unit13,Unit14,Unit15,Unit16,Unit17,Unit18,Unit19,Unit20,Unit21,Unit22,Unit23,Unit24,Unit25,Unit26,Unit27,Unit28,Unit29,Unit30,Unit31,Unit32,Unit33,Unit34,Unit35,Unit36,Unit37,Unit38,Unit39,Unit40,Unit41,Unit42,Unit43,Unit44,Unit45,Unit46,Unit47,Unit48,Unit49,Unit50,Unit51,Unit52,Unit53,Unit54,Unit55,Unit56,Unit57,Unit58,Unit59,Unit60,Unit61,Unit62,Unit63,Unit64,Unit65,Unit66,Unit67,Unit68,Unit69,Unit70,Unit71,Unit72,Unit73,Unit74,Unit75,Unit76,Unit77,Unit78,Unit79,Unit80,Unit81,Unit82,Unit83,Unit84,Unit85,Unit86,Unit87,Unit88,Unit89,Unit90,Unit91,Unit92,Unit93,Unit94,Unit95,Unit96,Unit97,Unit98,Unit99,Unit100",
						"SalePlanId",
						"main.tblSLPSalePlanUnitsUses.SalePlanId=s.SalePlanId", db);
				isDataChanged[482] |= ClientExtra.importWithUpdate(
						"tblSLPSalePlanUnitsFacts",
						"SalePlanId,SubjectGroupId,ObjectId,Unit1,Unit2,Unit3,Unit4,Unit5,Unit6,Unit7,Unit8,Unit9,Unit10,Unit11,Unit12,Unit13,Unit14,Unit15,Unit16,Unit17,Unit18,Unit19,Unit20,Unit21,Unit22,Unit23,Unit24,Unit25,Unit26,Unit27,Unit28,Unit29,Unit30,Unit31,Unit32,Unit33,Unit34,Unit35,Unit36,Unit37,Unit38,Unit39,Unit40,Unit41,Unit42,Unit43,Unit44,Unit45,Unit46,Unit47,Unit48,Unit49,Unit50,Unit51,Unit52,Unit53,Unit54,Unit55,Unit56,Unit57,Unit58,Unit59,Unit60,Unit61,Unit62,Unit63,Unit64,Unit65,Unit66,Unit67,Unit68,Unit69,Unit70,Unit71,Unit72,Unit73,Unit74,Unit75,Unit76,Unit77,Unit78,Unit79,Unit80,Unit81,Unit82,Unit83,Unit84,Unit85,Unit86,Unit87,Unit88,Unit89,Unit90,Unit91,Unit92,Unit93,Unit94,Unit95,Unit96,Unit97,Unit98,Unit99,Unit100", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[75] |= ClientExtra.importWithUpdate(
						"tblDebtTypes",
						"DebtType_id,ExternalCode,DebtType_Name,DebtTypeParent_Id,Status", db);
				isDataChanged[220] |= ClientExtra.importWithRefresh(
						"tblOutletDebts",
						"OL_Id,Cust_Id,Pcomp_id,LastPayDate,CanSale,AverageAmount,Details,Debt,CurrentDelay,MaximalDebt,MaximalDelay,DebtOverdue,DebtOverdueDelay", db);
				isDataChanged[221] |= ClientExtra.importWithRefresh(
						"tblOutletDebtsDetails",
						"DebtDet_id,OL_Id,Date,Debt,Comment,DebtType_Id,Invoice_No,QTY,Invoice_Id,InvoiceSum,OrgStructureID,OrgStructureName,Cust_Id,DebtOverdueDelay,Pcomp_id", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[136] |= ClientExtra.importWithRefresh(
						"tblLastSalOut",
						"OLCard_Id,Product_Id,Product_Qty", db);
				isDataChanged[137] |= ClientExtra.importWithUpdateAndStatus(
						"tblLastSalOutPrice",
						"Ol_id,Product_id,Price",
						"Ol_id,Product_id",
						"main.tblLastSalOutPrice.Ol_id=s.Ol_id and main.tblLastSalOutPrice.Product_id=s.Product_id", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Bit 0x20 selects the payment imports. Here the header tblPayments comes first and
			// the detail tables follow, the reverse of the detail-first order used when block 2
			// confirms them under 0x41018.
			if((flags & 0x20) != 0) {
				isDataChanged[312] |= ClientExtra.importWithUpdate(
						"tblPayments",
						"PaymentID,Merch_Id,OrgStructureID,Ol_Id,PaymentDate,TotalSum,Reason,VatCalcMode,PaymentType,VAT_Sum,Pcomp_id,ActivityType,PaymentReceivedDate", db);
				isDataChanged[313] |= ClientExtra.importWithUpdate(
						"tblPaymentsDeleted",
						"PaymentID", db);
				isDataChanged[125] |= ClientExtra.importWithUpdate(
						"tblInvoicePayments",
						"PaymentID,Invoice_Id", db);
				isDataChanged[126] |= ClientExtra.importWithUpdate(
						"tblInvoicePaymentsDetails",
						"PaymentID,Product_Id,Price,Product_qty,VAT", db);
				isDataChanged[190] |= ClientExtra.importWithUpdate(
						"tblOrderPayments",
						"PaymentID,OrderNo", db);
				isDataChanged[191] |= ClientExtra.importWithUpdate(
						"tblOrderPaymentsDetails",
						"PaymentID,Product_Id,Price,Product_qty,VAT", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Bit 0x20 also selects the visit and order imports. tblOutletCardH comes first, then
			// the tables keyed on OLCard_Id or OrderNo. Blocks 1 and 2 confirm these same tables
			// with the card header last.
			if((flags & 0x20) != 0) {
				isDataChanged[208] |= ClientExtra.importWithUpdate(
						"tblOutletCardH",
						"OLCard_Id,Edit,OL_Id,Merch_Id,OLCardDate,BeginTime,EndTime,Inaccessible,Reason_Id,DistributionCaptureMode,Comments,CommentsDestination,Route_Id,VisitTimeSec,FacingCaptureMode,Cust_Id,OLCardType,QuickOrder,OrgStructureID,DelegatedOrgStructureID,EndTimeChange,UserStepCount", db);
				isDataChanged[209] |= ClientExtra.importWithUpdate(
						"tblOutletCardHAdd",
						"OLCard_Id,Activity_Id,Comment", db);
				isDataChanged[245] |= ClientExtra.importWithUpdate(
						"tblOutletOrderH",
						"OrderNo,Edit,OLCard_Id,OLOrderDate,OrderExecutionDate,PayForm_Id,ResponsiblePerson,OLOrderAmount,Discount,ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum,TransportCost,W_Id,Operation_Id,Comments,IsReturn,TaxFactureNo,IsLocalProducts,HasUnboundPayments,PayDate,OrderingTime,PComp_id,CustNumber,PayFormType,InvestmentId,NextVisitDate,Postpay,PCDistr_id,IsPromoActivity,PromoActivities_ID,BaseOrderNo,AgreementId", db);
				isDataChanged[246] |= ClientExtra.importWithUpdate(
						"tblOutletOrderHCustomField",
						"CustomKey,FName,FValue", db);
				isDataChanged[239] |= ClientExtra.importWithUpdate(
						"tblOutletOrderD",
						"OrderNo,Product_Id,Edit,Price,Discount,BasePrice,IsReturnable,Product_qty,VAT,Recommend_qty,ConsumerUnitId,PromoActivities_ID,ReturnReasonId", db);
				isDataChanged[254] |= ClientExtra.importWithUpdate(
						"tblOutletOrdersDeleted",
						"OrderNo", db);
				isDataChanged[226] |= ClientExtra.importWithUpdate(
						"tblOutletDistribution",
						"OLCard_Id,Product_Id,Edit,Price,IsSetup,IsPresent,OutOfStockReason", db);
				isDataChanged[229] |= ClientExtra.importWithUpdate(
						"tblOutletEstimateOrder",
						"OLCard_Id,Product_Id,Estimate_qty", db);
				isDataChanged[231] |= ClientExtra.importWithUpdate(
						"tblOutletFacing",
						"OLCard_Id,Product_Id,Edit,Price,IsSetup,IsPresent", db);
				isDataChanged[260] |= ClientExtra.importWithUpdate(
						"tblOutletPOSM",
						"OLCard_Id,POS_Id,SetupQty,RemoveQty,OrderQty,ConfirmedQty,Comment,UnconfirmedReason_Id", db);
				isDataChanged[145] |= ClientExtra.importWithUpdate(
						"tblLocalPOSOperations",
						"OlCard_id,LocalPOS_ID,EquipmentExists,EquipmentCondition,Comments", db);
				isDataChanged[169] |= ClientExtra.importWithUpdate(
						"tblMSCommonResult",
						"OLCard_Id,MS_ID,FP_Id,Eu_Id,ResultValue,TargetValue,DLM", db);
				isDataChanged[172] |= ClientExtra.importWithUpdate(
						"tblMSObjectResult",
						"OLCard_Id,MS_ID,FP_Id,Eu_Id,ObjectType,Object_id,ResultValue,TargetValue,ProductQty,FaceQty,Price,DLM", db);
				isDataChanged[207] |= ClientExtra.importWithUpdate(
						"tblOutletCardGPS",
						"OLCard_Id,Edit,Latitude,Longitude,IsFake,Dlm,FinishLatitude,FinishLongitude", db);
				isDataChanged[366] |= ClientExtra.importWithUpdate(
						"tblPreOrderH",
						"PreOrder_Id,OLCard_Id,PayForm_id,Comments,Date,Status", db);
				isDataChanged[364] |= ClientExtra.importWithUpdate(
						"tblPreOrderD",
						"PreOrder_Id,Product_Id,PreQty,Price,Status", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[118] |= ClientExtra.importWithUpdateAndStatus(
						"tblHReports",
						"HReport_Id,Name,Comment,IsPrintForm,IsRecalculated,ReportType,DepthCalculation,Dlm,IsWebPage,Url",
						"HReport_Id",
						"main.tblHReports.HReport_Id=s.HReport_Id", db);
				isDataChanged[119] |= ClientExtra.importWithUpdateAndStatus(
						"tblHReportsActivities",
						"Activity_Id,HReport_Id",
						"Activity_Id,HReport_Id",
						"main.tblHReportsActivities.Activity_Id=s.Activity_Id and main.tblHReportsActivities.HReport_Id=s.HReport_Id", db);
				isDataChanged[120] |= ClientExtra.importWithUpdateAndStatus(
						"tblHReportsPayForms",
						"HReport_Id,PayForm_Id",
						"HReport_Id,PayForm_Id",
						"main.tblHReportsPayForms.HReport_Id=s.HReport_Id and main.tblHReportsPayForms.PayForm_Id=s.PayForm_Id", db);
				isDataChanged[116] |= ClientExtra.importWithUpdateAndStatus(
						"tblHReportContent",
						"HRContent_Id,HReport_Id,EntryPoint,FileName",
						"HRContent_Id",
						"main.tblHReportContent.HRContent_Id=s.HRContent_Id", db);
				isDataChanged[117] |= ClientExtra.importWithUpdate(
						"tblHReportContentData",
						"HRContent_Id,Content,JScript", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Bits 0x2 and 0x4 select this step. tblOutletOrderTAXNumber is the only table
			// imported with importWithAppend, and its slot 255 matches the rowid-keyed confirm in
			// block 2.
			if((flags & 0x6) != 0) {
				isDataChanged[255] |= ClientExtra.importWithAppend(
						"tblOutletOrderTAXNumber",
						"OrderNo,TAXNumber,TAXDate,Status", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Only bit 0x2 selects this step. importWithRefreshSchema takes a name and the
			// database but no column list, unlike every other import call in the method.
			if((flags & 0x2) != 0) {
				isDataChanged[532] |= ClientExtra.importWithRefreshSchema(
						"vwPromotionPeriodsData", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Buildings, organizations, projects and tasks import under 0x4800. Their confirm
			// group in block 2 uses 0x1400, and the two masks share no bit.
			if((flags & 0x4800) != 0) {
				isDataChanged[533] |= ClientExtra.importWithUpdate(
						"tblBuildingByOrganization",
						"buildingId,OrganizationID,OrganizationRoleID,ActiveFrom,Status,DLM", db);
				isDataChanged[535] |= ClientExtra.importWithUpdate(
						"tblBuildings",
						"BuildingID,ActiveFrom,BVisitID,ProjectID,Name,Code,ShortName,Address,BuildingStageID,Status,Information,DLM,AmountBuildings,Area_id,GeographyId", db);
				isDataChanged[538] |= ClientExtra.importWithUpdateAndStatus(
						"tblBuildingStages",
						"BuildingStageID,Code,Name",
						"BuildingStageID",
						"main.tblBuildingStages.BuildingStageID=s.BuildingStageID", db);
				isDataChanged[539] |= ClientExtra.importWithUpdate(
						"tblConcreteBuildingStages",
						"BuildingStageID,BuildingID,ActiveFrom,Start,Finish,Status,DLM", db);
				isDataChanged[544] |= ClientExtra.importWithUpdateAndStatus(
						"tblEmployeePositions",
						"EmployeePositionID,Code,Name",
						"EmployeePositionID",
						"main.tblEmployeePositions.EmployeePositionID=s.EmployeePositionID", db);
				isDataChanged[545] |= ClientExtra.importWithUpdateAndStatus(
						"tblHoldings",
						"HoldingID,Code,Name,Status",
						"HoldingID",
						"main.tblHoldings.HoldingID=s.HoldingID", db);
				isDataChanged[546] |= ClientExtra.importWithUpdateAndStatus(
						"tblNeeds",
						"NeedID,Name,ShortName,UNIT_ID",
						"NeedID",
						"main.tblNeeds.NeedID=s.NeedID", db);
				isDataChanged[547] |= ClientExtra.importWithUpdateAndStatus(
						"tblNetworkPrograms",
						"NetworkProgramID,Code,Name,Status",
						"NetworkProgramID",
						"main.tblNetworkPrograms.NetworkProgramID=s.NetworkProgramID", db);
				isDataChanged[548] |= ClientExtra.importWithUpdate(
						"tblOrganizationDepartments",
						"OrganizationDepartmentID,ActiveFrom,BVisitID,Name,Code,Status,DLM", db);
				isDataChanged[550] |= ClientExtra.importWithUpdate(
						"tblOrganizationEmployees",
						"OrganizationEmployeeID,ActiveFrom,OrganizationID,BVisitID,Name,Code,BirthDate,EmployeePositionID,OrganizationDepartmentID,Address,WorkPhone,CellPhone,Email,Comment,MakeDecisions,Status,DLM", db);
				isDataChanged[553] |= ClientExtra.importWithUpdate(
						"tblOrganizationNeeds",
						"OrganizationID,NeedID,ActiveFrom,BVisitID,Qty,DLM", db);
				isDataChanged[555] |= ClientExtra.importWithUpdateAndStatus(
						"tblOrganizationRoles",
						"OrganizationRoleID,Code,Name,IsCust,SortOrder",
						"OrganizationRoleID",
						"main.tblOrganizationRoles.OrganizationRoleID=s.OrganizationRoleID", db);
				isDataChanged[559] |= ClientExtra.importWithUpdateAndStatus(
						"tblTasks",
						"TaskID,Name,Comment,StartDate,EndDate,Period,DLM",
						"TaskID",
						"main.tblTasks.TaskID=s.TaskID", db);
				isDataChanged[561] |= ClientExtra.importWithUpdateAndStatus(
						"tblTasksByDestination",
						"TaskID,DestinationType,DestinationID,DLM",
						"TaskID,DestinationType,DestinationID",
						"main.tblTasksByDestination.TaskID=s.TaskID and main.tblTasksByDestination.DestinationType=s.DestinationType and main.tblTasksByDestination.DestinationID=s.DestinationID", db);
				isDataChanged[563] |= ClientExtra.importWithUpdateAndStatus(
						"tblTasksCompletion",
						"TaskID,DestinationType,DestinationID,BVisitID,Comment,CompletionDate,DLM",
						"TaskID,DestinationType,DestinationID,BVisitID",
						"main.tblTasksCompletion.TaskID=s.TaskID and main.tblTasksCompletion.DestinationType=s.DestinationType and main.tblTasksCompletion.DestinationID=s.DestinationID and main.tblTasksCompletion.BVisitID=s.BVisitID", db);
				isDataChanged[556] |= ClientExtra.importWithUpdate(
						"tblOrganizations",
						"OrganizationID,ActiveFrom,BVisitID,Code,Name,ShortName,OrganizationTypeID,HoldingID,URL,Information,Profile,IsOther,OrganizationRoleID,Status,DLM,OrgStructureID,IsOwner,OrgStructureName", db);
				isDataChanged[565] |= ClientExtra.importWithUpdateAndStatus(
						"tblOrganizationTypes",
						"OrganizationTypeID,Code,Name,Status",
						"OrganizationTypeID",
						"main.tblOrganizationTypes.OrganizationTypeID=s.OrganizationTypeID", db);
				isDataChanged[568] |= ClientExtra.importWithUpdate(
						"tblProjects",
						"ProjectID,ActiveFrom,BVisitID,Code,Name,ShortName,Stage,ProjectTypeID,NetworkProgramID,Information,URL,DLM,Status,OrgStructureID,IsOwner,OrgStructureName", db);
				isDataChanged[570] |= ClientExtra.importWithUpdateAndStatus(
						"tblProjectTypes",
						"ProjectTypeID,Code,Name,Status",
						"ProjectTypeID",
						"main.tblProjectTypes.ProjectTypeID=s.ProjectTypeID", db);
				isDataChanged[575] |= ClientExtra.importWithUpdateAndStatus(
						"tblVisitTypes",
						"BVisitTypeID,Name,Status",
						"BVisitTypeID",
						"main.tblVisitTypes.BVisitTypeID=s.BVisitTypeID", db);
				isDataChanged[542] |= ClientExtra.importWithUpdate(
						"tblDeliveryReports",
						"DeliveryPeriod,CustomerOrganizationID,BuildingID,BuyerOrganizationID,ProductID,Qty,DiscountProvided,DLM,Status", db);
				isDataChanged[566] |= ClientExtra.importWithUpdate(
						"tblProductNeeds",
						"BVisitID,BuildingID,Product_Id,Qty,DLM", db);
				// Product prices are keyed on organization, product, and the year and month the
				// price starts. The end year and month are ordinary columns.
				isDataChanged[387] |= ClientExtra.importWithUpdateAndStatus(
						"tblProductPrices",
						"OrganizationID,Product_id,ProductPriceYearFrom,ProductPriceMonthFrom,ProductPriceYearTo,ProductPriceMonthTo,Price,PriceType,CurrencyID",
						"OrganizationID,Product_id,ProductPriceYearFrom,ProductPriceMonthFrom",
						"main.tblProductPrices.OrganizationID=s.OrganizationID and main.tblProductPrices.Product_id=s.Product_id and main.tblProductPrices.ProductPriceYearFrom=s.ProductPriceYearFrom and main.tblProductPrices.ProductPriceMonthFrom=s.ProductPriceMonthFrom", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Mask 0x20800 leaves out bit 0x4, so a flags value carrying only 0x4 skips the
			// decision-maker tables.
			if((flags & 0x20800) != 0) {
				isDataChanged[589] |= ClientExtra.importWithUpdate(
						"tblDMCategories",
						"CategoryId,Name,Status", db);
				isDataChanged[591] |= ClientExtra.importWithUpdate(
						"tblDMPositions",
						"PositionId,Name,Status", db);
				isDataChanged[592] |= ClientExtra.importWithUpdate(
						"tblDMRoles",
						"RoleId,Name,Status", db);
				isDataChanged[593] |= ClientExtra.importWithUpdate(
						"tblDMSegments",
						"SegmentId,Name,Status", db);
				isDataChanged[594] |= ClientExtra.importWithUpdate(
						"tblDMSpecialities",
						"SpecialityId,Name,Status", db);
				isDataChanged[595] |= ClientExtra.importWithUpdate(
						"tblDMStereotypes",
						"StereotypeId,Name,Status", db);
				isDataChanged[588] |= ClientExtra.importWithUpdate(
						"tblDMAltClassification",
						"DMAltClassificationId,ParentId,Name,Level,Status", db);
				isDataChanged[590] |= ClientExtra.importWithUpdate(
						"tblDMClassification",
						"DMClassificationId,ParentId,Name,Level,Status", db);
				isDataChanged[580] |= ClientExtra.importWithUpdate(
						"tblDecisionMakers",
						"DecisionMakerId,DMClassificationId,ExternalCode,Name,ShortName,WorkPhone,MobilePhone,Email,HomeAddress,Birthday,StereotypeId,RoleId,SpecialityId,OrgStructureID,CategoryId,SegmentId,Comments,ProfessionalNeed,WorkingCyclicity,WorkingDays,WorkingTimeBegin,WorkingTimeEnd,LunchTimeBegin,LunchTimeEnd,RecommendedVisitFrequency,DLM,Status", db);
				isDataChanged[524] |= ClientExtra.importWithRefresh(
						"tmpDecisionMakersToDelete",
						"decisionMakerId", db);
				isDataChanged[578] |= ClientExtra.importWithUpdateAndStatus(
						"tblDecisionMakerByOutlet",
						"DecisionMakerId,Ol_Id,LinkTypeId,PositionId",
						"DecisionMakerId,Ol_Id,LinkTypeId",
						"main.tblDecisionMakerByOutlet.DecisionMakerId=s.DecisionMakerId and main.tblDecisionMakerByOutlet.Ol_Id=s.Ol_Id and main.tblDecisionMakerByOutlet.LinkTypeId=s.LinkTypeId", db);
				isDataChanged[576] |= ClientExtra.importWithUpdate(
						"tblDecisionMakerByAltClassification",
						"DMAltClassificationId,DecisionMakerId,Status", db);
				isDataChanged[582] |= ClientExtra.importWithUpdate(
						"tblDecisionMakersCustomField",
						"CustomKey,FName,FValue", db);
			}
			progress2.addProgress(2.7027027027027026);
			// The event tables import under 0x20000 only. Their confirm group in block 2 uses
			// 0x50000, and the two masks share no bit, so one flags value may run one without the
			// other.
			if((flags & 0x20000) != 0) {
				isDataChanged[597] |= ClientExtra.importWithUpdate(
					"tblEventCategories",
					"EventCategoryId,Name,DefaultColor,IsPrivate,Status", db);
				isDataChanged[598] |= ClientExtra.importWithUpdateAndStatus(
					"tblEventCategoryItems",
					"EventCategoryId,ItemTypeId,IsOrdered,IsMultiSelect,IsMultiSelectOnExec,IsOptional",
					"EventCategoryId,ItemTypeId",
					"main.tblEventCategoryItems.EventCategoryId=s.EventCategoryId and main.tblEventCategoryItems.ItemTypeId=s.ItemTypeId", db);
				isDataChanged[610] |= ClientExtra.importWithUpdate(
					"tblEventTypes",
					"EventTypeId,EventCategoryId,EventTypeDefaultName,Name,AT_ID,Status", db);
				isDataChanged[611] |= ClientExtra.importWithUpdateAndStatus(
					"tblEventTypeUPLMap",
					"EventTypeId,UPL_Id",
					"EventTypeId,UPL_Id",
					"main.tblEventTypeUPLMap.EventTypeId=s.EventTypeId and main.tblEventTypeUPLMap.UPL_Id=s.UPL_Id", db);
				isDataChanged[607] |= ClientExtra.importWithUpdate(
					"tblEventPlan",
					"StaffGroupID,EventTypeId,DateOperation,OrgStructureID,EditDateTime,EditOutlet,EditStaff,Days,Status", db);
				isDataChanged[608] |= ClientExtra.importWithUpdate(
					"tblEvents",
					"EventId,EventTypeId,Name,Description,DateStart,DateEnd,CreationDate,EventStatus,OrgStructureID,Color,Location,Mode,StaffGroupID,PlannedDay,Recurrence_ID", db);
				isDataChanged[609] |= ClientExtra.importWithUpdate(
					"tblEventSessionGPS",
					"SessionId,Latitude,Longitude,IsFake,DLM,FinishLatitude,FinishLongitude", db);
				isDataChanged[603] |= ClientExtra.importWithUpdate(
					"tblEventItems",
					"EventId,ItemTypeId,ItemId,Status", db);
				isDataChanged[604] |= ClientExtra.importWithUpdate(
					"tblEventLinks",
					"EventId,OwnerOrgStructureID,LinkedToEventId,OrgStructureID,Date,Status", db);
				isDataChanged[596] |= ClientExtra.importWithUpdate(
					"tblEventByOrgStructure",
					"EventId,OrgStructureID,State,Status", db);
				isDataChanged[606] |= ClientExtra.importWithUpdate(
					"tblEventReminders",
					"ReminderId,EventId,Minutes,ReminderStatus,Status", db);
				isDataChanged[605] |= ClientExtra.importWithUpdate(
					"tblEventRecurrences",
					"Recurrence_ID,NumberOfOccurences,StartDate,EndDate,RecurrenceType,Month,Interval,IndexOfWeek,DaysOfWeek,DayOfMonth,Status", db);
				isDataChanged[601] |= ClientExtra.importWithUpdate(
					"tblEventExecutionSessionH",
					"SessionId,EventId,OrgStructureID,BeginDate,Duration,Comment,Inaccessible,ReasonId,DelegatedOrgStructureID,POSCategoryMode,Status", db);
				isDataChanged[599] |= ClientExtra.importWithUpdate(
					"tblEventExecutionSessionD",
					"SessionId,ItemTypeId,ItemId", db);
				isDataChanged[586] |= ClientExtra.importWithUpdate(
					"tblDistributionH",
					"SessionId,DistributionCaptureMode,FacingCaptureMode,PriceCaptureMode,Status", db);
				isDataChanged[584] |= ClientExtra.importWithUpdate(
					"tblDistributionD",
					"SessionId,Product_Id,Distribution,Price,Facing,OutOfStockReason", db);
				isDataChanged[468] |= ClientExtra.importWithUpdate(
					"tblSessionOutletPOSM",
					"SessionId,POS_Id,ConfirmedQty,UnconfirmedReason_Id", db);
				isDataChanged[612] |= ClientExtra.importWithUpdate(
					"tblInvestmentBySession",
					"SessionId,InvestmentId,InvestmentQty,Price,Status,DLM", db);
				isDataChanged[26] |= ClientExtra.importWithUpdateAndStatus(
					"tblCharacterOfSales",
					"CharacterOfSalesId,CharacterOfSalesName,AcceptWithoutContract",
					"CharacterOfSalesId",
					"main.tblCharacterOfSales.CharacterOfSalesId=s.CharacterOfSalesId", db);
				isDataChanged[213] |= ClientExtra.importWithUpdateAndStatus(
					"tblOutletsCharacterOfSales",
					"OL_id,CharacterOfSalesId",
					"OL_id,CharacterOfSalesId",
					"main.tblOutletsCharacterOfSales.OL_id=s.OL_id and main.tblOutletsCharacterOfSales.CharacterOfSalesId=s.CharacterOfSalesId", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Only bit 0x20000 selects the Svm route tables. The route links land in slot 267,
			// matching their confirm in block 2.
			if((flags & 0x20000) != 0) {
				isDataChanged[458] |= ClientExtra.importWithUpdateAndStatus(
					"tblRoutesSvm",
					"Route_Id,RouteName,Merch_Id,IsOrdered,City_Id,Cycle,DayOfWeek,OrgStructureID,GeographyId",
					"Route_Id",
					"main.tblRoutesSvm.Route_Id=s.Route_Id", db);
				isDataChanged[267] |= ClientExtra.importWithUpdateAndStatus(
					"tblOutletRoutesSvm",
					"OL_Id,Route_Id,OL_Number,Dlm,VisitingTime,VisitingTimeCompletion",
					"OL_Id,Route_Id",
					"main.tblOutletRoutesSvm.OL_Id=s.OL_Id and main.tblOutletRoutesSvm.Route_Id=s.Route_Id", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[29] |= ClientExtra.importWithUpdate(
					"tblContent",
					"ContentID,ContentName,Description,Status", db);
				isDataChanged[40] |= ClientExtra.importWithUpdate(
					"tblContentFiles",
					"ContentFileID,ContentID,ContentFileName,ContentFileUniqueName,Hash,Status,Comment,Activity_ID,Dlm", db);
				isDataChanged[43] |= ClientExtra.importWithUpdate(
					"tblContentFilesPuzzleMatrix",
					"ContentFileID,ContentRow,ContentColumn,StitchStatus", db);
				isDataChanged[44] |= ClientExtra.importWithUpdate(
					"tblContentFilesStitched",
					"OriginalContentFileID,StitchedContentFileID", db);
				isDataChanged[39] |= ClientExtra.importWithUpdate(
					"tblContentFileImages",
					"ContentFileId,ImageId,Status,Reason,CreationDate", db);
				isDataChanged[51] |= ClientExtra.importWithUpdateAndStatus(
					"tblContentFilesByPhotoType",
					"ContentFileID,PhotoTypeId",
					"ContentFileID,PhotoTypeId",
					"main.tblContentFilesByPhotoType.ContentFileID=s.ContentFileID and main.tblContentFilesByPhotoType.PhotoTypeId=s.PhotoTypeId", db);
				isDataChanged[33] |= ClientExtra.importWithUpdateAndStatus(
					"tblContentByEntity",
					"ContentID,EntityTypeId,EntityId",
					"ContentID,EntityTypeId,EntityId",
					"main.tblContentByEntity.ContentID=s.ContentID and main.tblContentByEntity.EntityTypeId=s.EntityTypeId and main.tblContentByEntity.EntityId=s.EntityId", db);
				isDataChanged[38] |= ClientExtra.importWithRefresh(
					"tblContentEntityTypePriorities",
					"EntityTypeId,Priority", db);
				isDataChanged[37] |= ClientExtra.importWithUpdate(
					"tblContentByEntityType",
					"ContentID,EntityTypeId,Status", db);
				isDataChanged[368] |= ClientExtra.importWithUpdateAndStatus(
					"tblPresentation",
					"PresentationId,PresentationName,Comment,StartDate,EndDate,Cycle,IsObligatory,Type",
					"PresentationId",
					"main.tblPresentation.PresentationId=s.PresentationId", db);
				isDataChanged[370] |= ClientExtra.importWithUpdate(
					"tblPresentationSubjects",
					"PresentationId,ItemTypeId,ItemId,Status", db);
				isDataChanged[369] |= ClientExtra.importWithUpdateAndStatus(
					"tblPresentationBySubject",
					"PresentationId,SubjectTypeId,SubjectId",
					"PresentationId,SubjectTypeId,SubjectId",
					"main.tblPresentationBySubject.PresentationId=s.PresentationId and main.tblPresentationBySubject.SubjectTypeId=s.SubjectTypeId and main.tblPresentationBySubject.SubjectId=s.SubjectId", db);
			}
			progress2.addProgress(2.7027027027027026);
			// Only bit 0x2000 selects the visit tables, and 0x2000 appears in no other group mask.
			// Their confirm in block 2 runs under 0x1400.
			if((flags & 0x2000) != 0) {
				isDataChanged[571] |= ClientExtra.importWithUpdate(
					"tblVisits",
					"BVisitID,BVisitTypeID,ProjectID,OrganizationID,ContactType,StartTime,EndTime,DurationMS,Latitude,Longitude,Status,DLM", db);
				isDataChanged[573] |= ClientExtra.importWithUpdate(
					"tblVisitEmployees",
					"BVisitID,OrganizationEmployeeID,Status,DLM", db);
			}
			progress2.addProgress(2.7027027027027026);
			if((flags & 0x20804) != 0) {
				isDataChanged[104] |= ClientExtra.importWithUpdateAndStatus(
					"tblFileManagerItems",
					"ID,Name,ParentID,IsFolder,FileUniqueName,Details,Hash",
					"ID",
					"main.tblFileManagerItems.ID=s.ID", db);
				isDataChanged[105] |= ClientExtra.importWithUpdateAndStatus(
					"tblFileManagerItemTags",
					"FileManagerItem_id,Tag_id",
					"FileManagerItem_id,Tag_id",
					"main.tblFileManagerItemTags.FileManagerItem_id=s.FileManagerItem_id and main.tblFileManagerItemTags.Tag_id=s.Tag_id", db);
				isDataChanged[106] |= ClientExtra.importWithUpdateAndStatus(
					"tblFileManagerItemActivityTypeLinks",
					"FileManagerItem_id,ActivityType",
					"FileManagerItem_id,ActivityType",
					"main.tblFileManagerItemActivityTypeLinks.FileManagerItem_id=s.FileManagerItem_id and main.tblFileManagerItemActivityTypeLinks.ActivityType=s.ActivityType", db);
				isDataChanged[107] |= ClientExtra.importWithUpdateAndStatus(
					"tblFileManagerItemGeographyLinks",
					"FileManagerItem_id,GeographyId",
					"FileManagerItem_id,GeographyId",
					"main.tblFileManagerItemGeographyLinks.FileManagerItem_id=s.FileManagerItem_id and main.tblFileManagerItemGeographyLinks.GeographyId=s.GeographyId", db);
				isDataChanged[108] |= ClientExtra.importWithUpdateAndStatus(
					"tblFileManagerItemOutletGroupLinks",
					"FileManagerItem_id,OLGroup_id",
					"FileManagerItem_id,OLGroup_id",
					"main.tblFileManagerItemOutletGroupLinks.FileManagerItem_id=s.FileManagerItem_id and main.tblFileManagerItemOutletGroupLinks.OLGroup_id=s.OLGroup_id", db);
				isDataChanged[109] |= ClientExtra.importWithUpdateAndStatus(
					"tblFileManagerItemUserTypeLinks",
					"FileManagerItem_id,UserType_id",
					"FileManagerItem_id,UserType_id",
					"main.tblFileManagerItemUserTypeLinks.FileManagerItem_id=s.FileManagerItem_id and main.tblFileManagerItemUserTypeLinks.UserType_id=s.UserType_id", db);
				isDataChanged[558] |= ClientExtra.importWithUpdateAndStatus(
					"tblTags",
					"ID,Tag",
					"ID",
					"main.tblTags.ID=s.ID", db);
			}
			progress2.addProgress(2.7027027027027026);
			progress2.setProgress(100.0);
		} else {
			progress1.addProgress(20.0);
		}

	    // Block 4's mask 0x8508 is the union of 0x108 and 0x8400. It holds three groups, each
	    // worth 100/3, which is 33.333333333333336 points. Three such doubles need not land
	    // exactly on 100, which is why setProgress(100.0) follows them.
	    if ((flags & 0x8508) != 0) {
	    	ProgressTreeBase progress2 = progress1.getSubProgress(0.2);
			if((flags & 0x108) != 0) {
				// Each image D table is confirmed before its S table, and only the S tables get a
				// SyncStatus reset.
				if(ClientExtra.isTableExists(db, "imp", "tblOutletImagesD") && ClientExtra.confirmTable("tblOutletImagesD", "s.ImageID=tblOutletImagesD.ImageID", db)) {
					isDataChanged[235] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblOutletImagesS") && ClientExtra.confirmTable("tblOutletImagesS", "s.ImageID=tblOutletImagesS.ImageID", db)) {
					isDataChanged[236] = true;
				}
				if(db.execute("update main.tblOutletImagesS set SyncStatus=0 where version="+version)>0)
					isDataChanged[236] = true;
			}
			progress2.addProgress(33.333333333333336);
			if((flags & 0x108) != 0) {
				if(ClientExtra.isTableExists(db, "imp", "tblMSPhotosD") && ClientExtra.confirmTable("tblMSPhotosD", "s.Photo_id=tblMSPhotosD.Photo_id", db)) {
					isDataChanged[174] = true;
				}
				if(ClientExtra.isTableExists(db, "imp", "tblMSPhotosS") && ClientExtra.confirmTable("tblMSPhotosS", "s.Photo_id=tblMSPhotosS.Photo_id", db)) {
					isDataChanged[176] = true;
				}
				if(db.execute("update main.tblMSPhotosS set SyncStatus=0 where version="+version)>0)
					isDataChanged[176] = true;
			}
			progress2.addProgress(33.333333333333336);
			// Bits 0x8000 and 0x400 select the building and employee photo confirms. Bit 0x8000
			// reaches nothing else in the method.
			if((flags & 0x8400) != 0) {
				// Building photos are keyed on BuildingID alone, so there is at most one matched
				// photo row per building.
				if(ClientExtra.isTableExists(db, "imp", "tblBuildingPhotos") && ClientExtra.confirmTable("tblBuildingPhotos", "s.BuildingID=tblBuildingPhotos.BuildingID", db)) {
					isDataChanged[537] = true;
				}
				if(db.execute("update main.tblBuildingPhotos set SyncStatus=0 where version="+version)>0)
					isDataChanged[537] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblOrganizationEmployeesPhotos") && ClientExtra.confirmTable("tblOrganizationEmployeesPhotos", "s.OrganizationEmployeeID=tblOrganizationEmployeesPhotos.OrganizationEmployeeID", db)) {
					isDataChanged[552] = true;
				}
				if(db.execute("update main.tblOrganizationEmployeesPhotos set SyncStatus=0 where version="+version)>0)
					isDataChanged[552] = true;
				if(ClientExtra.isTableExists(db, "imp", "tblConcreteBuildingStagesPhotos") && ClientExtra.confirmTable("tblConcreteBuildingStagesPhotos", "s.BuildingStageID=tblConcreteBuildingStagesPhotos.BuildingStageID and s.BuildingID=tblConcreteBuildingStagesPhotos.BuildingID", db)) {
					isDataChanged[541] = true;
				}
				if(db.execute("update main.tblConcreteBuildingStagesPhotos set SyncStatus=0 where version="+version)>0)
					isDataChanged[541] = true;
			}
			progress2.addProgress(33.333333333333336);
			progress2.setProgress(100.0);
		} else {
			progress1.addProgress(20.0);
		}

	    // Block 5's mask 0x24884 is the union of 0x20804, 0x80 and 0x4000. Three groups follow,
	    // each worth 100/3 points.
	    if((flags & 0x24884) != 0) {
			ProgressTreeBase progress2 = progress1.getSubProgress(0.2);
			if((flags & 0x20804) != 0) {
				isDataChanged[167] |= ClientExtra.importWithUpdateAndStatus(
						"tblMobileReportsH",
						"OrgStructureID,Report_Id,Merch_Id",
						"OrgStructureID,Report_Id",
						"main.tblMobileReportsH.OrgStructureID=s.OrgStructureID and main.tblMobileReportsH.Report_Id=s.Report_Id", db);
				isDataChanged[166] |= ClientExtra.importWithUpdate(
						"tblMobileReportsD",
						"OrgStructureID,Report_Id,Row_No,Merch_Id,Char1,Char2,Char3,Char4,Char5,Num1,Num2,Num3,Num4,Num5,Date1,Date2,Date3,Date4,Date5,Bigint1,Bigint2,Bigint3,Bigint4,Bigint5", db);
			}
			progress2.addProgress(33.333333333333336);
			// Only bit 0x80 selects tblPOSImages, and 0x80 appears in no other group mask.
			if((flags & 0x80) != 0) {
				isDataChanged[326] |= ClientExtra.importWithUpdateAndStatus(
						"tblPOSImages",
						"POS_ID,POS_Image",
						"POS_ID",
						"main.tblPOSImages.POS_ID=s.POS_ID", db);
			}
			progress2.addProgress(33.333333333333336);
			// These photo imports OR into slots 537, 552 and 541. Block 4 sets the same slots when
			// confirming the same tables, so a confirm mark survives an import that finds nothing
			// new.
			if((flags & 0x4000) != 0) {
				isDataChanged[537] |= ClientExtra.importWithUpdate(
						"tblBuildingPhotos",
						"BuildingID,Photo", db);
				isDataChanged[552] |= ClientExtra.importWithUpdate(
						"tblOrganizationEmployeesPhotos",
						"OrganizationEmployeeID,Photo", db);
				isDataChanged[541] |= ClientExtra.importWithUpdate(
						"tblConcreteBuildingStagesPhotos",
						"BuildingStageID,BuildingID,Photo", db);
			}
			progress2.addProgress(33.333333333333336);
			progress2.setProgress(100.0);
		} else {
			progress1.addProgress(20.0);
		}

		// optimizations is called on every path, including flags that selected nothing and left
		// every mark false. It gets its own third of parent, separate from the third that
		// progress1 covered.
		optimizations(db, isDataChanged, parent.getSubProgress(0.3333333333333333));

		// Parent is forced to 100 because only two thirds of it were handed out above.
		parent.setProgress(100.0);

	}

    public enum Notifications {
        checkOutletCount,
        checkOutletCountForQueueSync,
        putTelemetry,
        putTelemetry2,
        getTaxNumbersForOrders,
        sendTaxNumbersInfo,
        uploadTraxSession,
        dnloadTraxResults,
        setupFirebaseToken,
        getVisitCounter,
        getUserCounters,
        //Notifications for image recognition module
        uploadImageRecognitionData,
        uploadVisibleSections,
        setImageRecognitionStatus,
        downloadImageRecognitionResults,
        getImageRecognitionReasons,
        deactivateImageRecognitionResults,
        //Notifications for Tikkurila
        tikkurilaRefreshData,
    }

    private static String getLocaleString_strAllOutletChannels() {
        return localeStrings[0];
    }
    private static String getLocaleString_strAllOutletGroups() {
        return localeStrings[1];
    }
    private static String getLocaleString_strAllOutlets() {
        return localeStrings[2];
    }
    private static String getLocaleString_strAllOutletSegments() {
        return localeStrings[3];
    }
    private static String getLocaleString_strAllOutletStatuses() {
        return localeStrings[4];
    }
    private static String getLocaleString_strAllOutletTypes() {
        return localeStrings[5];
    }
    private static String getLocaleString_strAllPosBrands() {
        return localeStrings[6];
    }
    private static String getLocaleString_strAllPosEquipment() {
        return localeStrings[7];
    }
    private static String getLocaleString_strAllProducts() {
        return localeStrings[8];
    }
    private static String getLocaleString_strAllProductTypes() {
        return localeStrings[9];
    }
    private static String getLocaleString_strAllUnits() {
        return localeStrings[10];
    }
    private static String getLocaleString_strAllWarehouses() {
        return localeStrings[11];
    }
    private static String getLocaleString_strAllWarehouseTypes() {
        return localeStrings[12];
    }
    private static String getLocaleString_strOtherOutlets() {
        return localeStrings[13];
    }
    private static String getLocaleString_strOutletAccessible() {
        return localeStrings[14];
    }

    public class SyncFlags {
        public static final int Unknown = 0x0;
        /**
         * Combines Regular_toClient, Info_toClient, BBRegular_toClient and SMRegular_toClient: 0x4
         * | 0x200 | 0x800 | 0x20000 = 0x20A04.
         */
        public static final int FirstSync = 0x20A04;
        public static final int FastSync_toServer = 0x1;
        public static final int FastSync_toClient = 0x2;
        public static final int Regular_toClient = 0x4;
        public static final int Updating_toServer = 0x8;
        public static final int History_toClient = 0x20;
        public static final int Salouts_toClient = 0x40;
        public static final int Images_toClient = 0x80;
        public static final int Images_toServer = 0x100;
        public static final int Info_toClient = 0x200;
        public static final int Regular_toServer = 0x10;
        /**
         * OR of all nine _toServer flags, from 0x1 through 0x40000. A new _toServer flag must be
         * added here too.
         */
        public static final int ToServerMask = 0x59519;
        /**
         * OR of all ten _toClient flags, from 0x2 through 0x20000. A new _toClient flag must be
         * added here too.
         */
        public static final int ToClientMask = 0x26AE6;
        public static final int SMUpdating_toServer = 0x10000;
        public static final int BBUpdating_toServer = 0x400;
        public static final int BBRegular_toServer = 0x1000;
        public static final int BBRegular_toClient = 0x800;
        public static final int BBHistory_toClient = 0x2000;
        public static final int BBImages_toClient = 0x4000;
        public static final int BBImages_toServer = 0x8000;
        public static final int SMRegular_toClient = 0x20000;
        public static final int SMRegular_toServer = 0x40000;
        /**
         * This is the int sign bit, so the value is negative. It lies outside both masks.
         */
        public static final int Hidden = 0x80000000;
    }

    private static void initLocaleStrings(Context baseContext) {
        // There is no default branch. Any other language code leaves localeStrings as it was,
        // which is still null on a first call.
        switch (baseContext.getString(R.string.const_locale_lang)) {
            case "en":
                localeStrings = localeStrings_en;
                break;
            case "ru":
                localeStrings = localeStrings_ru;
                break;
            case "uk":
                localeStrings = localeStrings_uk;
                break;
            case "ka":
                localeStrings = localeStrings_ka;
                break;
            case "fr":
                localeStrings = localeStrings_fr;
                break;
        }
    }

    /**
     * Runs after an import and applies what the server sends in its tmp tables: the user's record
     * (tmpMobileModuleUser, slot 519) goes into tblMobileModuleUser, keeping the larger of the
     * device's and the server's current counter values; outlets (slot 525) and decision makers
     * (slot 524) listed for deletion are removed. When any table changed, SQLite's optimizer then
     * refreshes the query-planner statistics of the tables that need it.
     */
    private static void optimizations(ISQLiteDatabase db, boolean[] isDataChanged, ProgressTreeBase progress) {
        if (isDataChanged[519]) {
            StringBuilder set = new StringBuilder();
            StringBuilder cols = new StringBuilder();
            try (android.database.Cursor c = db.query("select t.name from pragma_table_info('tmpMobileModuleUser') t"
                    + " where t.name in(select m.name from pragma_table_info('tblMobileModuleUser') m)")) {
                while (c.moveToNext()) {
                    String col = c.getString(0);
                    String value = "(select t.[" + col + "] from tmpMobileModuleUser t where t.OrgStructureID=tblMobileModuleUser.OrgStructureID)";
                    if (col.endsWith("CurrentValue")) {
                        value = "max(ifnull([" + col + "], " + value + "), " + value + ")";
                    }
                    set.append(set.length() > 0 ? "," : "").append('[').append(col).append("]=").append(value);
                    cols.append(cols.length() > 0 ? "," : "").append('[').append(col).append(']');
                }
            }
            if (cols.length() > 0) {
                db.execBatch("update tblMobileModuleUser set " + set
                        + " where OrgStructureID in(select OrgStructureID from tmpMobileModuleUser)");
                db.execBatch("insert into tblMobileModuleUser(" + cols + ") select " + cols + " from tmpMobileModuleUser t"
                        + " where not exists(select 1 from tblMobileModuleUser m where m.OrgStructureID=t.OrgStructureID)");
            }
        }
        progress.addProgress(30.0);
        if (isDataChanged[525]) {
            db.execBatch("delete from tblOutlets where OL_Id in(select OL_Id from tmpOutletsToDelete)");
        }
        if (isDataChanged[524]) {
            db.execBatch("delete from tblDecisionMakerByOutlet where DecisionMakerId in(select decisionMakerId from tmpDecisionMakersToDelete)");
            db.execBatch("delete from tblDecisionMakers where DecisionMakerId in(select decisionMakerId from tmpDecisionMakersToDelete)");
        }
        progress.addProgress(30.0);
        for (boolean changed : isDataChanged) {
            if (changed) {
                db.execBatch("PRAGMA optimize");
                break;
            }
        }
        progress.setProgress(100.0);
    }
}
