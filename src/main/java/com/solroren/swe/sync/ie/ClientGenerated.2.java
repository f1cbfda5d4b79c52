package com.solroren.swe.sync.ie;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.swe.sync.utils.ProgressTreeBase;

/**
 * Client-side preparation that runs a fixed sequence of SQL statements against the local database
 * and reports progress as it goes.
 */
public class ClientGenerated {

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
}
