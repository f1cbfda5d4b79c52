package com.solroren.swe.sync.ie;

import android.content.Context;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.swe.sync.utils.ProgressTreeBase;

/**
 * This class holds a single static entry point that walks the local tables in a fixed order under
 * bit masks and records, per table, whether anything changed. It has no fields and keeps no state
 * between calls.
 */
public class ClientGenerated {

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
}
