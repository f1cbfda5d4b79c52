/*
 * Drives the outlet equipment list through SQLite statements built from string templates. An edit
 * session copies outlet rows, repairs and repair-breakage links into working tables with an _E
 * suffix. setItemData and setSessionItemData write the user's counts into those working tables.
 * saveEditSession or cancelEditSession then publishes the working data to the main tables or
 * discards it. DbPosDataCmd picks one of two list templates and fills its bracketed placeholders
 * with ids, filter, search and sort text. Most paths branch on the module mode and on the
 * classification-type and apply-changes preferences, read fresh from Preferences on each call.
 */
package com.solroren.sw.general.pos.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.pos.PosDao;
import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.dbProviders.mainDb.pos.PosEquipmentShortModel;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.pos.PosEquipmentAdapter;
import com.solroren.sw.general.pos.UnconfirmedReasonDialog;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForDeinstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForInstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForMovement;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and holds no Java state. The shared state is the set of _E working
 * tables, which initEditSession fills and the save and cancel paths empty.
 */
public class DbPosEquipment {
	/**
	 * Fallback for POS_Status in the list queries when vwPOSRepairs has no row for the POS. It is
	 * spliced in as the quoted literal '-1'.
	 */
	public static final int STATUS_DEFAULT = -1;
	/**
	 * The list queries rank repairs by these codes: status 4 ranks 1, statuses 5 and 15 rank 3,
	 * any other status ranks 2. With SQLite's bare-column rule for MIN, posStatus comes from the
	 * lowest-ranked row, so repairs with statuses 7 and 4 yield 4. Status 5, together with 0, is
	 * also excluded by the hide-non-repairing filter.
	 */
	public static final int STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED = 4;
	public static final int STATUS_CONFIRMED_FOR_REPAIR_RO = 5;
	public static final int STATUS_WRITE_OFF_CONFIRMED = 6;
	public static final int STATUS_WRITE_OFF = 7;
	public static final int STATUS_WRITE_OFF_WITH_THE_ACT = 13;
	public static final int STATUS_NOT_CONFIRMED_M1 = 15;

	/**
	 * Template for the visit list; DbPosDataCmd.update replaces each bracketed token as text. The
	 * inner select overlays working tblPOS_E values on tblPOS with ifnull. visitPosAccounting is 1
	 * only when the id is not -1, preference 111 is 2 and preference 85 is 1. InitialQty adds the
	 * stored count to the saved visit's net count: stored 3, visit setup 1 and removal 0 give 4.
	 * The WHERE keeps concurrent POS, group 0 POS when posMode is 0 or 2, and located POS of other
	 * groups when posMode is 0 or 1. It also keeps any codes inserted at [posInAnotherOutlet].
	 */
	private static final String SQL_MAIN_LIST_DATA_QUERY = "" +
			"SELECT p.POS_ID POS_ID" +
			",POS_Name POS_Name" +
			",ifnull(ps.posStatus, '" + STATUS_DEFAULT + "') POS_Status" +
			",ifnull(POSBrand_Name,'') POSBrand_Name" +
			",CAST(ifnull(op.SetupQty,0)+ifnull(opm.SetupQty-opm.RemoveQty,0) AS text) InitialQty" +
			",CAST(ifnull(ope.SetupQty,0) AS text) CurrentQty" +
			",CAST(coalesce(c.POSqty,opme.SetupQty, ope.SetupQty*(1-visitPosAccounting),0) AS text) InstalledQty" +
			",CAST(ifnull(opme.RemoveQty,0) AS text) RemovedQty" +
			",CAST(ifnull(opme.ConfirmedQty,0) AS text) ConfirmedQty" +
			",CAST(ifnull(ope.OrderQty,0) AS text) OrderedQty" +
			",ifnull(strftime('%d.%m.%Y',ifnull(c.Date,ope.LastSetupDate)),'') LastSetupDate" +
			",ifnull(strftime('%d.%m.%Y',ope.LastOrderDate),'') LastOrderDate" +
			",IsInvent !=0 IsInvent" +
			",IsConcurrent!=0 IsConcurrent" +
			",isNew IsNew" +
			", ifnull(Invent_No,'') Invent_No" +
			", ifnull(Serial_No,'') Serial_No" +
			", ifnull(OlContractNo,'') OlContractNo" +
			", ifnull(strftime('%d.%m.%Y',StartDate),'') StartDate" +
			", ifnull(strftime('%d.%m.%Y',EndDate),'') EndDate" +
			", ifnull(opme.UnconfirmedReason_Id,-1) UnconfirmedReason_Id" +
			", ifnull(gl.UnconfirmedReasonValue,'') UnconfirmedReasonValue" +
			" , c.WOrderNo WOrderNo" +
			" , p.POSType_Name POSType_Name" +
			" , ifnull(p.ScanCode, '') ScanCode" +
			" , ifnull(p.NFC_Code, '') NFC_Code" +
			" , strftime('%Y', p.YearProduction) YearProduction" +
			" , p.TechnicalCondition TechnicalCondition" +
			" , p.TechnicalConditionID TechnicalConditionID" +
			", ifnull((SELECT 1 " +
			"FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
			"UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e " +
			"WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] )) ss " +
			"WHERE ss.[ID_COLUMN]='[visitId]' AND ss.ScanCodeType= 2 " +
			"AND ss.ScanCode=p.NFC_Code )" +
			",(SELECT 0 WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')) isBLERecognized" +
			", p.ScanCode IS NOT NULL AND p.ScanCode!='0' AND p.ScanCode!='' isQRAvailable" +
			", ifnull( " +
			"(SELECT 1 " +
			"FROM (SELECT ScanCode, [ID_COLUMN], Activity_Id  FROM tblOutletCardScanCode_E " +
			"UNION ALL SELECT ScanCode, [ID_COLUMN], Activity_Id FROM tblOutletCardScanCode ) sc " +
			"LEFT JOIN tblPos tp on tp.ScanCode = sc.ScanCode " +
			"LEFT JOIN tblPOSLocation tpl on tp.POS_Id = tpl.POS_ID " +
			"WHERE sc.ScanCode = p.ScanCode AND tpl.OL_id <> [outletId] " +
			"AND sc.[ID_COLUMN] = '[visitId]' AND sc.ScanCode = p.ScanCode AND sc.Activity_Id = 2 ) " +
			", 0) posInAnotherOutlet " +
			", ifnull((SELECT ScanCode " +
			"FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
			"UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e " +
			"WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] )) ss " +
			"WHERE ss.[ID_COLUMN]='[visitId]' AND ss.ScanCodeType=0 " +
			"AND ss.ScanCode=p.ScanCode ),0) <> 0 isQRRecognized" +
			", ifnull(p.AllowMobileInstall, 1) InstalledEnabled" +
			", ifnull(p.AllowMobileRemove, 1) RemovedEnabled" +
			", ifnull(p.AllowMobileOrder, 1) OrderedEnabled" +
			", ifnull(p.AllowMobileConfirmation, 1) ConfirmedEnabled" +
            ", p.SortOrder SortOrder" +
            ", CASE " +
            "WHEN IsInvent != 0 THEN 10000001 " +
            "WHEN IsInvent = 0 AND IsConcurrent = 0 THEN 10000002 " +
            "WHEN IsConcurrent != 0 THEN 10000003 " +
            "ELSE 10000003 " +
            "END DefaultSortOrder " +
			"FROM (" +
				"SELECT tgl.LValue TechnicalCondition" +
				", tgl.LKey TechnicalConditionID" +
				", e.YearProduction" +
				", t.POSType_Name" +
				", POS_ID" +
				", POS_Name" +
				", POSBrand_Name" +
				", e.POSType_Id" +
				", g.POSGroup_Id" +
				", g.POSCategory_Id" +
				", e.POSBrand_Id" +
				", e.IsInvent" +
				", e.IsConcurrent" +
				", e.Serial_No" +
				", e.Invent_No" +
				", e.ScanCode ScanCode" +
				", g.POSGroup_Id!=0 AND NOT e.IsConcurrent isNew" +
				", NFC_Code " +
				", e.AllowMobileInstall" +
				", e.AllowMobileRemove" +
				", e.AllowMobileOrder" +
				", e.AllowMobileConfirmation" +
				", e.SortOrder " +
				"FROM (" +
					" SELECT p.POS_ID POS_ID" +
					", ifnull(pe.YearProduction, p.YearProduction) YearProduction" +
					", ifnull(pe.POS_Name, p.POS_Name) POS_Name" +
					", ifnull(pe.POSType_Id, p.POSType_Id) POSType_Id" +
					", ifnull(pe.POSBrand_Id, p.POSBrand_Id) POSBrand_Id" +
					", ifnull(pe.IsInvent, p.IsInvent) IsInvent" +
					", ifnull(pe.IsConcurrent, p.IsConcurrent) IsConcurrent" +
					", ifnull(pe.Serial_No, p.Serial_No) Serial_No" +
					", ifnull(pe.Invent_No, p.Invent_No) Invent_No" +
					", ifnull(pe.ScanCode, p.ScanCode) ScanCode" +
					", ifnull(pe.IsConcurrent, p.IsConcurrent) IsConcurrent" +
					", ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code" +
					", ifnull(pe.TechnicalCondition, p.TechnicalCondition) TechnicalCondition" +
					", ifnull(pe.AllowMobileInstall, p.AllowMobileInstall) AllowMobileInstall" +
					", ifnull(pe.AllowMobileRemove, p.AllowMobileRemove) AllowMobileRemove" +
					", ifnull(pe.AllowMobileOrder, p.AllowMobileOrder) AllowMobileOrder" +
					", ifnull(pe.AllowMobileConfirmation, p.AllowMobileConfirmation) AllowMobileConfirmation" +
				    ", ifnull(p.SortOrder, " + Integer.MAX_VALUE + ") SortOrder " +
					"FROM tblPOS p LEFT JOIN tblPOS_E pe ON p.POS_ID = pe.POS_ID " +
				") e INNER JOIN tblPOSTypes t ON e.POSType_Id = t.POSType_Id " +
				"INNER JOIN tblPOSGroups g ON t.POSGroup_Id = g.POSGroup_Id " +
				"LEFT JOIN tblPOSBrands b ON e.POSBrand_Id=b.POSBrand_Id " +
				"LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = e.TechnicalCondition" +
			") p" +
            ", (SELECT (SELECT count(*)=2 FROM tblPreferences " +
                "WHERE '[visitId]'!=-1 AND ((pref_id=111 AND prefValue=2) OR (pref_id=85 AND prefValue=1))) " +
				"visitPosAccounting" +
			",(SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=111) posMode" +
			",julianday('now','localtime','start of day')+ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=112),7) warningDate" +
			") x" +
			" LEFT JOIN tblOutletPOS op ON op.Ol_id=[outletId] AND op.Pos_id=p.Pos_id" +
			" LEFT JOIN tblOutletPOS_E ope ON ope.Ol_id=[outletId] AND ope.Pos_id=p.Pos_id" +
			" LEFT JOIN tblOutletPOSM opm ON visitPosAccounting AND opm.OLCard_id='[visitId]' AND opm.Pos_id=p.Pos_id" +
			" LEFT JOIN tblOutletPOSM_E opme ON visitPosAccounting AND opme.OLCard_id='[visitId]' AND opme.Pos_id=p.Pos_id" +
			" LEFT JOIN (SELECT OlContractNo, StartDate, EndDate FROM tblPOSOutletContracts WHERE Ol_id=[outletId] AND julianday('now','localtime','start of day') BETWEEN StartDate AND EndDate ORDER BY ContractType LIMIT 1) poc ON 0=0 " +
			" AND p.POSGroup_Id != 0 AND IsConcurrent = 0" +
			" LEFT JOIN tblPOSLocation c ON c.Pos_id = p.Pos_id AND c.Ol_id = [outletId]" +
			" LEFT JOIN (SELECT  POS_Id posId, Status posStatus, MIN(CASE Status WHEN " + STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED + " THEN 1 WHEN " + STATUS_CONFIRMED_FOR_REPAIR_RO +
			" THEN 3 WHEN " + STATUS_NOT_CONFIRMED_M1 + " THEN 3 ELSE 2 END) orderstatus " +
			" FROM vwPOSRepairs " +
			" GROUP BY posId " +
			") ps ON p.POS_ID = ps. posId" +
			" LEFT JOIN (SELECT LKey, LValue UnconfirmedReasonValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutletPosM' " +
			"AND FieldName LIKE 'UnconfirmedReason_Id') gl ON gl.LKey=opme.UnconfirmedReason_Id " +
			"[uplPriorityQuery] " +
			"WHERE (IsConcurrent OR " +
			"(posMode IN(0,2) AND POSGroup_Id=0) OR " +
			"(posMode IN(0,1) AND POSGroup_Id!=0 AND c.Pos_id IS NOT NULL) " +
			"[posInAnotherOutlet]) [selection]" +
			" [search]ORDER BY [sorting]";

    /**
     * Session variant, chosen only when edit mode and supervisor mode both hold. Its column names
     * match the visit template, so getItems reads both through the same PosDao call. Initial,
     * installed, removed and ordered counts are constant 0. Confirmation data comes from
     * tblSessionOutletPOSM_E, matched by session id alone, with no visitPosAccounting gate. In
     * both templates isBLERecognized is 1 when the NFC code was scanned with type 2 under this id,
     * 0 when it only matches the fixed prefix, and otherwise NULL. Working scan rows hide main
     * rows with the same code and id.
     */
    private static  final String SQL_MAIN_LIST_SESSION_DATA_QUERY = "" +
            "SELECT p.POS_ID POS_ID" +
            ",POS_Name POS_Name" +
            ",ifnull(ps.posStatus, '" + STATUS_DEFAULT + "') POS_Status" +
            ",ifnull(POSBrand_Name,'') POSBrand_Name" +
            ",0 InitialQty" + // initial qty is always 0 in the activity
            ", CAST(ifnull(ope.SetupQty,0) AS text) CurrentQty" +
            ",0 InstalledQty" + // installed qty is 0 for each pos type in the activity
            ", 0 RemovedQty" + // removed qty is 0 in the activity
            ", CAST(ifnull(sopme.ConfirmedQty,0) AS text) ConfirmedQty" +
            ",0 OrderedQty" +
            ",ifnull(strftime('%d.%m.%Y',ifnull(c.Date,ope.LastSetupDate)),'') LastSetupDate" +
            ",ifnull(strftime('%d.%m.%Y',ope.LastOrderDate),'') LastOrderDate" +
            ",IsInvent !=0 IsInvent" +
            ",IsConcurrent!=0 IsConcurrent" +
            ",isNew IsNew" +
            ", ifnull(Invent_No,'') Invent_No" +
            ", ifnull(Serial_No,'') Serial_No" +
            ", ifnull(OlContractNo,'') OlContractNo" +
            ", ifnull(strftime('%d.%m.%Y',StartDate),'') StartDate" +
            ", ifnull(strftime('%d.%m.%Y',EndDate),'') EndDate" +
            ", ifnull(sopme.UnconfirmedReason_Id,-1) UnconfirmedReason_Id" +
            ", ifnull(gl.UnconfirmedReasonValue,'') UnconfirmedReasonValue" +
            " , c.WOrderNo WOrderNo" +
            " , p.POSType_Name POSType_Name" +
            " , ifnull(p.ScanCode, '') ScanCode" +
            " , ifnull(p.NFC_Code, '') NFC_Code" +
            " , strftime('%Y', p.YearProduction) YearProduction" +
            " , p.TechnicalCondition TechnicalCondition" +
            " , p.TechnicalConditionID TechnicalConditionID" +
            ", ifnull((SELECT 1 " +
            "FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
            "UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
            "WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e " +
            "WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] )) ss " +
            "WHERE ss.[ID_COLUMN]='[sessionId]' AND ss.ScanCodeType= 2 " +
            "AND ss.ScanCode=p.NFC_Code )" +
            ",(SELECT 0 WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')) isBLERecognized" +
            ", p.ScanCode IS NOT NULL AND p.ScanCode!='0' AND p.ScanCode!='' isQRAvailable" +
            ", ifnull( " +
            "(SELECT 1 " +
            "FROM (SELECT ScanCode, [ID_COLUMN], Activity_Id  FROM tblOutletCardScanCode_E " +
            "UNION ALL SELECT ScanCode, [ID_COLUMN], Activity_Id FROM tblOutletCardScanCode ) sc " +
            "LEFT JOIN tblPos tp on tp.ScanCode = sc.ScanCode " +
            "LEFT JOIN tblPOSLocation tpl on tp.POS_Id = tpl.POS_ID " +
            "WHERE sc.ScanCode = p.ScanCode AND tpl.OL_id <> [outletId] " +
            "AND sc.[ID_COLUMN] = '[sessionId]' AND sc.ScanCode = p.ScanCode AND sc.Activity_Id = 2 ) " +
            ", 0) posInAnotherOutlet " +
            ", ifnull((SELECT ScanCode " +
            "FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
            "UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
            "WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e " +
            "WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] )) ss " +
            "WHERE ss.[ID_COLUMN]='[sessionId]' AND ss.ScanCodeType=0 " +
            "AND ss.ScanCode=p.ScanCode ),0) <> 0 isQRRecognized" +
            ", ifnull(p.AllowMobileInstall, 1) InstalledEnabled" +
            ", ifnull(p.AllowMobileRemove, 1) RemovedEnabled" +
            ", ifnull(p.AllowMobileOrder, 1) OrderedEnabled" +
            ", ifnull(p.AllowMobileConfirmation, 1) ConfirmedEnabled" +
            ", p.SortOrder SortOrder " +
            ", CASE " +
            "WHEN IsInvent != 0 THEN 10000001 " +
            "WHEN IsInvent = 0 AND IsConcurrent = 0 THEN 10000002 " +
            "WHEN IsConcurrent != 0 THEN 10000003 " +
            "ELSE 10000003 " +
            "END DefaultSortOrder " +
            "FROM (" +
            "SELECT tgl.LValue TechnicalCondition" +
            ", tgl.LKey TechnicalConditionID" +
            ", e.YearProduction" +
            ", t.POSType_Name" +
            ", POS_ID" +
            ", POS_Name" +
            ", POSBrand_Name" +
            ", e.POSType_Id" +
            ", g.POSGroup_Id" +
            ", g.POSCategory_Id" +
            ", e.POSBrand_Id" +
            ", e.IsInvent" +
            ", e.IsConcurrent" +
            ", e.Serial_No" +
            ", e.Invent_No" +
            ", e.ScanCode ScanCode" +
            ", g.POSGroup_Id!=0 AND NOT e.IsConcurrent isNew" +
            ", NFC_Code " +
            ", e.AllowMobileInstall" +
            ", e.AllowMobileRemove" +
            ", e.AllowMobileOrder" +
            ", e.AllowMobileConfirmation" +
            ", e.SortOrder " +
            "FROM (" +
            " SELECT p.POS_ID POS_ID" +
            ", ifnull(pe.YearProduction, p.YearProduction) YearProduction" +
            ", ifnull(pe.POS_Name, p.POS_Name) POS_Name" +
            ", ifnull(pe.POSType_Id, p.POSType_Id) POSType_Id" +
            ", ifnull(pe.POSBrand_Id, p.POSBrand_Id) POSBrand_Id" +
            ", ifnull(pe.IsInvent, p.IsInvent) IsInvent" +
            ", ifnull(pe.IsConcurrent, p.IsConcurrent) IsConcurrent" +
            ", ifnull(pe.Serial_No, p.Serial_No) Serial_No" +
            ", ifnull(pe.Invent_No, p.Invent_No) Invent_No" +
            ", ifnull(pe.ScanCode, p.ScanCode) ScanCode" +
            ", ifnull(pe.IsConcurrent, p.IsConcurrent) IsConcurrent" +
            ", ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code" +
            ", ifnull(pe.TechnicalCondition, p.TechnicalCondition) TechnicalCondition" +
            ", ifnull(pe.AllowMobileInstall, p.AllowMobileInstall) AllowMobileInstall" +
            ", ifnull(pe.AllowMobileRemove, p.AllowMobileRemove) AllowMobileRemove" +
            ", ifnull(pe.AllowMobileOrder, p.AllowMobileOrder) AllowMobileOrder" +
            ", ifnull(pe.AllowMobileConfirmation, p.AllowMobileConfirmation) AllowMobileConfirmation" +
            ", ifnull(p.SortOrder, " + Integer.MAX_VALUE + ") SortOrder " +
            "FROM tblPOS p LEFT JOIN tblPOS_E pe ON p.POS_ID = pe.POS_ID " +
            ") e INNER JOIN tblPOSTypes t ON e.POSType_Id = t.POSType_Id " +
            "INNER JOIN tblPOSGroups g ON t.POSGroup_Id = g.POSGroup_Id " +
            "LEFT JOIN tblPOSBrands b ON e.POSBrand_Id=b.POSBrand_Id " +
            "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = e.TechnicalCondition" +
            ") p" +
            ", (SELECT (SELECT count(*)=2 FROM tblPreferences " +
            "WHERE '[sessionId]'!=-1 AND ((pref_id=111 AND prefValue=2) OR (pref_id=85 AND prefValue=1))) " +
            "visitPosAccounting" +
            ",(SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=111) posMode" +
            ",julianday('now','localtime','start of day')+ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=112),7) warningDate" +
            ") x" +
            " LEFT JOIN tblOutletPOS op ON op.Ol_id=[outletId] AND op.Pos_id=p.Pos_id" +
            " LEFT JOIN tblOutletPOS_E ope ON ope.Ol_id=[outletId] AND ope.Pos_id=p.Pos_id" +
            " LEFT JOIN tblSessionOutletPOSM sopm ON visitPosAccounting AND sopm.SessionId='[sessionId]' AND sopm.Pos_id=p.Pos_id" +
            " LEFT JOIN tblSessionOutletPOSM_E sopme ON sopme.SessionId='[sessionId]' AND sopme.Pos_id=p.Pos_id" +
            " LEFT JOIN (SELECT OlContractNo, StartDate, EndDate FROM tblPOSOutletContracts WHERE Ol_id=[outletId] AND julianday('now','localtime','start of day') BETWEEN StartDate AND EndDate ORDER BY ContractType LIMIT 1) poc ON 0=0 " +
            " AND p.POSGroup_Id != 0 AND IsConcurrent = 0" +
            " LEFT JOIN tblPOSLocation c ON c.Pos_id = p.Pos_id AND c.Ol_id = [outletId]" +
            " LEFT JOIN (SELECT  POS_Id posId, Status posStatus, MIN(CASE Status WHEN " + STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED + " THEN 1 WHEN " + STATUS_CONFIRMED_FOR_REPAIR_RO +
            " THEN 3 WHEN " + STATUS_NOT_CONFIRMED_M1 + " THEN 3 ELSE 2 END) orderstatus " +
            " FROM vwPOSRepairs " +
            " GROUP BY posId " +
            ") ps ON p.POS_ID = ps. posId" +
            " LEFT JOIN (SELECT LKey, LValue UnconfirmedReasonValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutletPosM' " +
            "AND FieldName LIKE 'UnconfirmedReason_Id') gl ON gl.LKey=sopme.UnconfirmedReason_Id " +
            "[uplPriorityQuery] " +
            "WHERE (IsConcurrent OR " +
            "(posMode IN(0,2) AND POSGroup_Id=0) OR " +
            "(posMode IN(0,1) AND POSGroup_Id!=0 AND c.Pos_id IS NOT NULL) " +
            "[posInAnotherOutlet]) [selection]" +
            " [search]ORDER BY [sorting]";

	/**
	 * Seeds the working tables for one outlet; callers replace [id] with a condition. INSERT OR
	 * IGNORE leaves rows already present untouched, so a repeated init keeps earlier edits.
	 * Repairs are copied only for POS located at the outlet that have breakage links. The third
	 * statement copies links for every repair now in tblPOSRepairs_E, so it has to run after the
	 * second.
	 */
	public static final String SQL_INIT_WORKING_SET_QUERIES[] = {
		"INSERT OR IGNORE INTO tblOutletPOS_E (OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus) " +
			"SELECT OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus FROM tblOutletPOS WHERE [id]",
		"INSERT OR IGNORE INTO tblPOSRepairs_E (POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus,POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus) " +
			"SELECT r.POSRepairs_Id, r.POSRepairsDate, r.OL_Id, r.POS_Id, r.DateRepairEnd, r.Comment, r.Status, r.Dlm, r.IsRepeated," +
			"r.SyncStatus, r.ModelCorrection, r.SerialNumberCorrection, r.ReleaseDateCorrection, r.SPComment, r.RepairStatus, r.POSW_ID, r.DateConfirm, r.IsFalseAlarm, r.NeedM2Approve, r.Cust_id, r.OrgStructureID, r.POSSC_ID, r.FBG1, r.FD4, r.FB1, r.IsDiagnostic, r.SynchronizedStatus " +
			"FROM tblPOSRepairs r, tblPOSLocation l WHERE r.Pos_id=l.Pos_id AND l.[id] AND EXISTS(SELECT 1 FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_Id=r.POSRepairs_Id)",
		"INSERT OR IGNORE INTO tblPOSRepairsBreakagesLinks_E (POSRepairs_Id, POSBreakage_Id, Status, Dlm) " +
			"SELECT l.POSRepairs_Id, l.POSBreakage_Id, l.Status, l.Dlm " +
			"FROM tblPOSRepairs_E r, tblPOSRepairsBreakagesLinks l WHERE r.POSRepairs_Id=l.POSRepairs_Id",
	};

	/**
	 * Publishes working data to main tables. The first statement copies scanned codes of the two
	 * POS activities. It matches a POS by NFC code, or else by scan code, and keeps only POS
	 * located at [Ol_Id] or non-inventory POS. The second copies every tblPOS_E row into tblPOS.
	 * saveEditSession runs only the first; getQueriesForSave appends both.
	 */
	public static final String SAVE_QUERIES[] = {
			"REPLACE INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance) " +
			"SELECT ss.Scan_Id Scan_Id, ss.OLCard_Id OLCard_Id, ss.SessionId SessionId, ss.Activity_Id Activity_Id, " +
			"ss.ScanCodeType ScanCodeType, ss.ScanCode ScanCode, ss.Distance Distance " +
			"FROM tblOutletCardScanCode_E ss " +
			"LEFT JOIN tblPos tp ON ifnull(tp.NFC_Code,tp.ScanCode) = ss.ScanCode " +
			"LEFT JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_ID " +
			"WHERE Activity_Id IN (SELECT Activity_Id FROM tblActivities WHERE Name='"+EReportActivity.svm_POSEquipment.getEnvValue()+"' " +
			"OR Name='" + eTransactions.ePOS.getName() + "') " +
			"AND (tpl.OL_id = [Ol_Id] OR tp.IsInvent = 0)",

			"REPLACE INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, " +
			"RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo) " +
			"SELECT POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, " +
			"RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo " +
			"FROM tblPOS_E "
	};

	/**
	 * Each working table is copied into its main table before the trailing DELETE statements empty
	 * the working tables; reversing that order would lose edits. An outlet row is copied only when
	 * setup plus order is nonzero or a main row already exists. So a zero count overwrites an
	 * existing row but never creates a new one. Sync status is rewritten through
	 * SyncStatusFlag.qrySetNotSynced. Working visit rows are left to SQL_SAVE_OUTLET_POS_M.
	 */
	private static final String SQL_SAVE_WORKING_SET_QUERIES[] = {
			"REPLACE INTO tblOutletPOS (OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus) " +
				"SELECT OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, "+SyncStatusFlag.qrySetNotSynced("SyncStatus")+" FROM tblOutletPOS_E WHERE SetupQty+OrderQty OR EXISTS(SELECT 1 FROM tblOutletPOS WHERE OL_Id=tblOutletPOS_E.OL_Id AND POS_Id=tblOutletPOS_E.POS_Id)",
			"REPLACE INTO tblPOSRepairs (POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus, POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus) " +
				"SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus, POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus FROM tblPOSRepairs_E",
			"REPLACE INTO tblPOSRepairsBreakagesLinks (POSRepairs_Id, POSBreakage_Id, Status, Dlm) " +
				"SELECT POSRepairs_Id, POSBreakage_Id, Status, Dlm FROM tblPOSRepairsBreakagesLinks_E",
			"REPLACE INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, " +
			"RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo) " +
			"SELECT POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, " +
			"RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo " +
			"FROM tblPOS_E ",
			"DELETE FROM tblPOSRepairsBreakagesLinks_E",
			"DELETE FROM tblPOSRepairs_E",
			"DELETE FROM tblOutletPOS_E",
			"DELETE FROM tblPOS_E",
	};

	/**
	 * Discards every working table of an edit session, including working visit rows; nothing
	 * reaches the main tables.
	 */
	private static final String SQL_DELETE_WORKING_SET_QUERIES[] = new String[]{
		"DELETE FROM tblPOSRepairsBreakagesLinks_E",
		"DELETE FROM tblPOSRepairs_E",
		"DELETE FROM tblOutletPOS_E",
		"DELETE FROM tblOutletPOSM_E",
		"DELETE FROM tblPOS_E"
	};

	/**
	 * Yields 1 only when all of these hold: preference 345 is nonzero, preference 111 equals 2 and
	 * preference 85 is nonzero. In addition, some working outlet row with positive setup must
	 * belong to a POS with an NFC code and have a NULL confirmed count. That count is NULL either
	 * because the LEFT JOIN finds no working visit row or because the row leaves it empty.
	 */
	private static final String SQL_HAS_UNCONFIRMED_POS = "SELECT ((SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=345)<>0 " +
		"AND (SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=111)=2 " +
		"AND (SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=85)<>0 " +
		"AND EXISTS (SELECT 1 FROM vwPOS p INNER JOIN tblOutletPOS_E ope ON p.POS_Id=ope.POS_Id " +
		"LEFT JOIN tblOutletPOSM_E opme ON ope.POS_Id=opme.POS_Id " +
		"WHERE p.NFC_Code IS NOT NULL AND ope.SetupQty>0 AND opme.ConfirmedQty IS NULL)" +
		") HasUnconfirmedPos";

	/**
	 * Clears working visit rows. cancelEditSession uses it, and it is also the last statement of
	 * SQL_SAVE_OUTLET_POS_M.
	 */
	private static final String SQL_DELETE_OUTLET_POS_M = "DELETE FROM tblOutletPOSM_E";

	/**
	 * Rewrites the saved rows of one visit. It deletes them, then inserts the working rows whose
	 * four counts do not sum to zero, resetting Edit to 0. Finally it clears the working rows.
	 * [visitId] is unquoted here, so it must be numeric.
	 */
	private static final String SQL_SAVE_OUTLET_POS_M[] = new String[]{
			"DELETE FROM tblOutletPOSM WHERE OLCard_Id=[visitId]",
			"INSERT INTO tblOutletPOSM (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) " +
					"SELECT OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, 0 FROM tblOutletPOSM_E WHERE SetupQty+RemoveQty+OrderQty+ConfirmedQty",
			SQL_DELETE_OUTLET_POS_M,
	};

	/**
	 * Clears working POS attributes; both list builders append it last.
	 */
	public static final String CANCEL_QUERY = "DELETE FROM tblPOS_E";

	/**For scanned codes from supb tblActivities*/
	public static final String CANCEL_SCANNED_CODES_QUERY = "DELETE FROM tblOutletCardScanCode_E " +
			"WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_POS')";

	/**
	 * Recomputes one working outlet row. Inputs are cast to int and clamped to 0..99999. With
	 * accounting on and no NFC code, setup = installed + stored - removed + saved visit (removal -
	 * setup). For example, installed 2, stored 5, removed 1 and visit setup 1 give 2+5-1-1 = 5;
	 * otherwise setup equals installed. The date columns move to today only when the new count
	 * differs from the stored one. The POS is picked by id, or by NFC code when posId is -1.
	 */
	private static final String SQL_SET_ITEM_OUTLET_DATA_QUERY = "REPLACE INTO tblOutletPOS_E (OL_Id, POS_Id, Dlm, Status, SyncStatus, SetupQty, OrderQty, LastSetupDate, LastOrderDate) " +
		"SELECT [outletId], p.POS_Id, now, 2, 1, i.installedQty+(ifnull(o.SetupQty,0)-i.removedQty+ifnull(v.RemoveQty-v.SetupQty,0))*[visitPosAccounting]*(nullif(NFC_Code, '') IS NULL)," +
		"i.orderedQty," +
		"CASE WHEN (i.installedQty+(ifnull(o.SetupQty,0)-i.removedQty+ifnull(v.RemoveQty-v.SetupQty,0))*[visitPosAccounting]*(nullif(NFC_Code,'') IS NULL)) != ifnull(o.SetupQty,0) " +
			"THEN today ELSE o.LastSetupDate END," +
		"CASE WHEN i.orderedQty != ifnull(o.OrderQty,0) THEN today ELSE o.LastOrderDate END " +
	    "FROM (SELECT julianday('now','localtime') now,julianday('now','localtime','start of day') today," +
			"min(max(cast('[installedQty]' as int),0),99999) installedQty,min(max(cast('[removedQty]' as int),0),99999) removedQty,min(max(cast('[orderedQty]' as int),0),99999) orderedQty" +
		") i, " +
		"(SELECT p.POS_Id POS_Id, ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code FROM tblPOS p " +
			"LEFT JOIN tblPOS_E pe ON pe.POS_Id = p.POS_Id WHERE ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') " +
		") p " +
		"LEFT JOIN tblOutletPOS o ON o.OL_Id=[outletId] AND o.POS_Id=p.POS_Id " +
		"LEFT JOIN tblOutletPOSM v ON v.OLCard_Id='[visitId]' AND v.POS_Id=p.POS_Id";

	/**
	 * Supervisor session counterpart. It writes a working outlet row with setup 1 and order 0,
	 * keeps the stored setup and order dates, and reads no quantity input.
	 */
	private static final String SQL_SET_ITEM_SESSION_OUTLET_DATA_QUERY = "REPLACE INTO tblOutletPOS_E (OL_Id, POS_Id, Dlm, Status, SyncStatus, SetupQty, OrderQty, LastSetupDate, LastOrderDate) " +
			"SELECT [outletId], p.POS_Id, now, 2, 1, 1,0,o.LastSetupDate, o.LastOrderDate " +
			"FROM (SELECT julianday('now','localtime') now,julianday('now','localtime','start of day') today" +
			") i, " +
			"(SELECT p.POS_Id POS_Id, ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code FROM tblPOS p " +
			"LEFT JOIN tblPOS pe ON pe.POS_Id = p.POS_Id WHERE ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') " +
			") p " +
			"LEFT JOIN tblOutletPOS o ON o.OL_Id=[outletId] AND o.POS_Id=p.POS_Id ";

    /**
     * Records a session confirmation for the POS whose main NFC code matches; when no POS has that
     * code, nothing is written. The confirmed count is cast to int without clamping, and the
     * reason id is spliced in as given.
     */
    private static final String SQL_SET_ITEM_SESSION_DATA_QUERY = "REPLACE INTO tblSessionOutletPOSM_E (SessionId, POS_Id, ConfirmedQty, UnconfirmedReason_Id) " +
			"SELECT '[sessionId]', p.POS_Id, cast('[confirmedQty]' as int), [unconfirmedReasonId] " +
			"FROM tblPOS p WHERE p.NFC_Code='[nfcCode]'";

	/**
	 * Writes one working visit row. For a POS picked by NFC code (posId -1), the installed count
	 * survives only when the outlet's net count is 0. That net count is stored setup plus saved
	 * visit removal minus setup: stored 1 with no visit row gives 1, so installed becomes 0. The
	 * row is written only when a working row exists or some count is nonzero, so all-zero input
	 * for a new POS writes nothing.
	 */
	private static final String SQL_SET_ITEM_VISIT_DATA_QUERY = "REPLACE INTO tblOutletPOSM_E (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) " +
		"SELECT [visitId], p.POS_Id, installedQty*([posId]<>-1 OR ifnull(op.SetupQty,0)+ifnull(pm.RemoveQty-pm.SetupQty,0)=0), removedQty, orderedQty, confQty, ' ', unconfReasonId, 1 " +
		"FROM (SELECT min(max(cast('[installedQty]' as int),0),99999) installedQty,min(max(cast('[removedQty]' as int),0),99999) removedQty,min(max(cast('[orderedQty]' as int),0),99999) orderedQty,min(max(cast('[confirmedQty]' as int),0),99999) confQty,[unconfirmedReasonId] unconfReasonId) i, " +
		"( SELECT p.POS_Id POS_Id, ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code FROM tblPOS p " +
		"LEFT JOIN tblPOS pe ON pe.POS_Id = p.POS_Id WHERE ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') " +
		") p " +
		"LEFT JOIN tblOutletPOS op ON op.OL_Id=[outletId] AND op.POS_Id=p.POS_Id " +
		"LEFT JOIN tblOutletPOSM pm ON pm.OLCard_Id=[visitId] AND pm.POS_Id=p.POS_Id " +
		"LEFT JOIN tblOutletPOSM_E pme ON pme.OLCard_Id=[visitId] AND pme.POS_Id=p.POS_Id " +
		"WHERE pme.SetupQty IS NOT NULL OR installedQty+removedQty+orderedQty+confQty";

    /**
     * Stores a session confirmation by POS id directly, replacing any row with the same key; the
     * confirmed count is cast to int without clamping.
     */
    private static final String SQL_SAVE_SESSION_POS_CONFIRMED_QTY = "INSERT OR REPLACE INTO tblSessionOutletPOSM_E(SessionId, " +
            "POS_Id, ConfirmedQty, UnconfirmedReason_Id) " +
            "VALUES('[sessionId]', [POSId], cast('[confirmedQty]' as int), [unconfirmedReasonId])";

	/**
	 * Stamps LastDateOfConfirmation with the current local julian day for each POS whose scan code
	 * appears in tblOutletCardScanCode_E, under any activity or id. POS already in tblPOS_E keep
	 * their working values. Others are copied from tblPOS, and the e.pos_id IS NULL test keeps the
	 * two halves from emitting the same POS. SyncStatus is set to 1.
	 */
	private static final String SQL_UPDATE_LAST_DATE_OF_CONFIRMATION = "REPLACE INTO tblPOS_E (POS_Id, ScanCode, LastDateOfConfirmation, POStype_Id, POS_Name, POSBrand_Id" +
			", IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment" +
			", NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo) " +
			"WITH RECURSIVE ScanCode (ScanCode) " +
				"AS ( " +
					"SELECT ScanCode FROM tblOutletCardScanCode_E " +
				") " +
			"SELECT p.POS_Id, p.ScanCode, julianday('now', 'localtime'), p.POStype_Id, p.POS_Name, p.POSBrand_Id" +
				", p.IsInvent, p.Serial_No, p.Invent_No, p.YearProduction, p.IsConcurrent, p.TechnicalCondition, p.ReservationDate, p.RecoveryDate," +
				" p.ManufacturerId, p.Project, p.Comment, p.NFC_Code, p.AllowMobileInstall, p.AllowMobileRemove, p.AllowMobileOrder, p.AllowMobileConfirmation, p.ActivityTypes, p.Status, 1, p.SyncSessNo " +
			"FROM tblPOS_E p " +
				"INNER JOIN ScanCode scan ON scan.ScanCode = p.ScanCode " +
			"UNION ALL " +
			"SELECT m.POS_Id, m.ScanCode, julianday('now', 'localtime'), m.POStype_Id, m.POS_Name, m.POSBrand_Id" +
				", m.IsInvent, m.Serial_No, m.Invent_No, m.YearProduction, m.IsConcurrent, m.TechnicalCondition, m.ReservationDate, m.RecoveryDate," +
				" m.ManufacturerId, m.Project, m.Comment, m.NFC_Code, m.AllowMobileInstall, m.AllowMobileRemove, m.AllowMobileOrder, m.AllowMobileConfirmation, m.ActivityTypes, m.Status, 1, m.SyncSessNo " +
			"FROM tblPOS m " +
				"INNER JOIN ScanCode scan ON  scan.ScanCode = m.ScanCode " +
				"LEFT JOIN tblPOS_E e ON e.pos_id = m.pos_id " +
			"WHERE e.pos_id IS NULL ";

	/**
	 * Reads tblPOS only, so edits pending in tblPOS_E are not reflected.
	 */
	public static final String GET_POS_MODEL_BY_ID =
			"SELECT DISTINCT POS_Name, Invent_No, Serial_No, POS_Id,IsInvent, TechnicalCondition " +
			"FROM tblPOS " +
			"WHERE POS_Id = [posId] LIMIT 1 " ;

	/**
	 * Built once at class initialization from localized resources, so loading this class needs the
	 * application context. It yields the two inventory filter choices, ordered by id.
	 */
	private static final String POS_TYPE_CURSOR_SQL = "SELECT " + EPOSFilterValue.eInventory.getId() +
			" FilterIntId, ''FilterStringId, " +
			"'" + SalesWorksApplication.getContext().getResources().getString(EPOSFilterValue.eInventory.getTextId()) + "' FilterValue " +
			"UNION " +
			"SELECT " + EPOSFilterValue.eNotInventory.getId() +
			" FilterIntId, ''FilterStringId, " +
			"'" + SalesWorksApplication.getContext().getResources().getString(EPOSFilterValue.eNotInventory.getTextId()) + "' FilterValue " +
			"ORDER BY FilterIntId";

	/**
	 * Lists brands flagged HasEquipment. ORDER BY POSBrand_Id!=-1 puts brand -1 first, because
	 * false (0) sorts before true (1); the rest follow by name in localized collation.
	 */
	private static final String POS_BRANDS_CURSOR_SQL = "SELECT POSBrand_Id FilterIntId, ''FilterStringId, POSBrand_Name FilterValue " +
			"FROM tblPOSBrands " +
			"WHERE HasEquipment " +
			"ORDER BY POSBrand_Id!=-1, POSBrand_Name COLLATE LOCALIZED";

	/**
	 * Discards working session confirmations only; working outlet rows stay.
	 */
	public static final String SQL_CANCEL_SESSION_EQUIPMENT = "DELETE FROM tblSessionOutletPOSM_E";

	/**
	 * Copies the visit's saved rows into the working table; INSERT OR IGNORE keeps working rows
	 * already there. [visitId] is unquoted.
	 */
	private final static String SQL_INIT_OUTLET_POS_M = "INSERT OR IGNORE INTO tblOutletPOSM_E (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) SELECT OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit FROM tblOutletPOSM WHERE OLCard_Id=[visitId]";

    /**
     * Session counterpart, keyed by the quoted session id.
     */
    private final static String SQL_INIT_SESSION_OUTLET_POS_M = "INSERT OR IGNORE INTO tblSessionOutletPOSM_E (SessionId, POS_Id, ConfirmedQTY, UnconfirmedReason_Id) SELECT SessionId, POS_Id, ConfirmedQTY, UnconfirmedReason_Id FROM tblSessionOutletPOSM WHERE SessionId='[sessionId]'";

	/**
	 * Runs in one transaction. First come the three working-set seeds for the outlet. Then,
	 * outside supervisor mode, the visit rows are copied. In supervisor mode the session rows are
	 * copied unless classification type is 2 with apply-changes off: type 2 with apply off skips,
	 * while type 1, or type 2 with apply on, copies. Notifier events fire after each seed
	 * statement, inside the transaction.
	 */
	public static void initEditSession(long outletId, String visitId) {
		MainDbProvider.runInTransaction(() -> {
			for (String qry : SQL_INIT_WORKING_SET_QUERIES) {
				// For outlet 42 this yields OL_Id=42, which also fits the l.[id] form in the
				// repair statement as l.OL_Id=42.
				MainDbProvider.execSQL(qry.replace("[id]", "OL_Id=" + Long.toString(outletId)));
				Notifier.tblOutletPOS_E.fireEvent();
				Notifier.tblPOSRepairs_E.fireEvent();
			}
			if (Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor)
            {
                MainDbProvider.execSQL(SQL_INIT_OUTLET_POS_M.replace("[visitId]", visitId));
            } else if ((Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get().intValue() != 2) || Preferences.getObj().B_APPLY_POS_CHANGES.get()) {
                MainDbProvider.execSQL(SQL_INIT_SESSION_OUTLET_POS_M.replace("[sessionId]", visitId));
            }
		});
	}

	/**
	 * Looks only at working visit rows; pending outlet, repair or session rows are not counted.
	 */
	public static boolean hasUnsavedData() {
		return MainDbProvider.hasRows("SELECT 1 FROM tblOutletPOSM_E LIMIT 1");
	}

	/**
	 * Not wrapped in a transaction. The working tables are emptied first and listeners notified,
	 * then the three request modules cancel their own pending data.
	 */
	public static void cancelEditSession() {
		MainDbProvider.execBlock(SQL_DELETE_WORKING_SET_QUERIES);
		Notifier.tblOutletPOS_E.fireEvent();
		Notifier.tblPOSRepairs_E.fireEvent();
		Notifier.tblPOSRepairsBreakagesLinks_E.fireEvent();
		Notifier.tblPOS_E.fireEvent();

		if (Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor)
			MainDbProvider.execSQL(SQL_DELETE_OUTLET_POS_M);

		DbPosRequestForInstall.cancel();
		DbPosRequestForMovement.cancel();
		DbPosRequestForDeinstall.cancel();
	}

	/**
	 * Leaves working outlet rows and the visit working tables in place.
	 */
	public static void cancelEditSessionEquipment(){

		MainDbProvider.execSQL(SQL_CANCEL_SESSION_EQUIPMENT);

	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal: O'B becomes O''B. A
	 * null value throws, so callers turn null into an empty string first.
	 */
	private static String escapeSqlString(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Returns null for a null iterable. Each value passes through String.valueOf and escaping, and
	 * values are joined with ',' so the caller only adds the outer quotes. A and O'B give
	 * A','O''B, used as in('A','O''B'). An empty iterable gives an empty string, which update
	 * treats as no list.
	 */
	private static String joinSqlStrings(Iterable<?> values) {
		if (values == null)
			return null;
		List<String> escaped = new ArrayList<>();
		for (Object value : values)
			escaped.add(escapeSqlString(String.valueOf(value)));
		return StringUtils.join(escaped, "','");
	}

	/**
	 * Each condition starts with AND so the result can follow the template's WHERE group; -1 means
	 * no filter on that key. Type, group and category are exclusive, and the most specific set id
	 * wins. Custom, favorites and rules fragments are appended as given after a space, so they
	 * must bring their own AND.
	 */
	private static String makeFilterExpression(PosFilterStateHolder holder) {
		StringBuilder sqlFilterExpression = new StringBuilder();
		if (holder.getBrandId() != -1)
			sqlFilterExpression.append(" AND PosBrand_id="+holder.getBrandId());

		if (holder.getTypeId() != -1)
			sqlFilterExpression.append(" AND PosType_id="+holder.getTypeId());
		else if(holder.getGroupId() != -1){
			sqlFilterExpression.append(" AND PosGroup_id="+holder.getGroupId());
		}
		else if(holder.getCategoryId() != -1)
			sqlFilterExpression.append(" AND PosCategory_id="+holder.getCategoryId());

		// Skipped while the NFC list is shown, since that list applies its own count condition at
		// the end.
		if (holder.isHideNotInstalled() && !holder.getPosTypeFilterOn())
			sqlFilterExpression.append(" AND coalesce(c.POSqty,ope.SetupQty,0)>0 ");
		// Keeps POS with a working repair whose status is neither 0 nor 5.
		if (holder.isHideNonRepairing())
			sqlFilterExpression.append(" AND EXISTS(SELECT 1 FROM tblPOSRepairs_E WHERE Pos_id=p.Pos_id AND Status NOT IN (0," + STATUS_CONFIRMED_FOR_REPAIR_RO + "))");
		// Modes other than these two add nothing. Inventory mode also needs IsNew, which holds
		// only for POS in a non-zero group that are not concurrent.
		switch (holder.getInventoryMode()) {
		case eInventory:
			sqlFilterExpression.append(" AND IsInvent AND IsNew");
			break;
		case eNotInventory:
			sqlFilterExpression.append(" AND NOT IsInvent");
			break;
		}
		// The UPL id string is placed into an IN list as is, so it must already be a
		// comma-separated id list.
		final String uplIds = holder.getSelectedUplIds();
		if (uplIds != null) {
			sqlFilterExpression.append(SQL_UPL_FILTER_CONDITION.replace("[uplFilterItems]", uplIds));
		}

		final String customFilter = holder.getCustomFilter();
		if (customFilter != null) {
			sqlFilterExpression.append(' ').append(customFilter);
		}

		final String favoritesFilter = holder.getFavoritesFilter();
		if (favoritesFilter != null) {
			sqlFilterExpression.append(' ').append(favoritesFilter);
		}

		final String expression = holder.getRulesFilterExpression();
		if (!TextUtils.isEmpty(expression)) {
			sqlFilterExpression.append(' ').append(expression);
		}

        boolean isSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
        boolean isEditMode = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get().intValue() == 2 &&
                Preferences.getObj().B_APPLY_POS_CHANGES.get() ;

		String filterString;

        // opm and opme exist only in the visit template and sopme only in the session one, so this
        // choice must match update's template choice. Session aliases are used only when edit mode
        // and supervisor mode both hold. With the POS type filter on, the list shows only
        // NFC-coded POS counted at the outlet or confirmed; otherwise only POS without an NFC code
        // or with the fixed prefix.
        if (!isEditMode || !isSupervisor) {
            filterString = holder.getPosTypeFilterOn() ? " AND nullif(NFC_Code,'') IS NOT NULL AND ((ifnull(op.SetupQty,0)+ifnull(opm.RemoveQty-opm.SetupQty,0))>0 OR ifnull(opme.ConfirmedQty,0)>0)"
                : " AND (nullif(NFC_Code,'') ISNULL OR NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')";
        } else {
            filterString = holder.getPosTypeFilterOn()  ? " AND nullif(NFC_Code,'') IS NOT NULL AND (ifnull(op.SetupQty,0)>0 OR ifnull(sopme.ConfirmedQty,0)>0)"
                    : " AND (nullif(NFC_Code,'') ISNULL OR NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')";
		}

		sqlFilterExpression.append(filterString);
		return sqlFilterExpression.toString();
	}

	/**
	 * Returns every unconfirmed-reason lookup row ordered by key; isUnconfirmedReasonExists runs
	 * the same query.
	 */
	public static List<UnconfirmedReasonDialog.ReasonModel> getUnconfirmedReasonSC() {

		List<UnconfirmedReasonDialog.ReasonModel> result;

		result =  MainDbProvider.queryForList(UnconfirmedReasonDialog.ReasonModel::new, s_UNCONFIRMED_RESOUN_ID);

		return result;
	}
	/**
	 * True when at least one unconfirmed reason is defined.
	 */
	public static boolean isUnconfirmedReasonExists() {

		return MainDbProvider.hasRows(s_UNCONFIRMED_RESOUN_ID);
	}

	private static final String s_UNCONFIRMED_RESOUN_ID = "SELECT LKey ReasonId, LValue ReasonValue " +
			"FROM tblGlobalLookup " +
			"WHERE TableName LIKE 'tblOutletPosM' AND " +
			"FieldName LIKE 'UnconfirmedReason_Id' " +
			"ORDER BY LKey";

	/**
	 * A visit id of -1 is passed on as null. That turns off edit mode and writes null for the
	 * visit id in the outlet query.
	 */
	public static void setItemData(long outletId, long visitId, int posId, String nfcCode, String installedQty, String removedQty, String orderedQty, String confirmedQty, String unconfirmedReasonId) {
        setItemData(outletId, visitId != -1 ? Long.toString(visitId) : null, posId, nfcCode, installedQty, removedQty, orderedQty, confirmedQty, unconfirmedReasonId);
	}

    /**
     * Null quantity and NFC strings become empty strings, which the SQL casts to 0. Edit mode
     * needs a non-null id, classification type 2 and apply-changes on. The working outlet row is
     * recomputed in every case, with visit accounting on only in edit mode.
     */
    public static void setItemData(long outletId, String sessionId, int posId, String nfcCode, String installedQty, String removedQty,
                                  String orderedQty, String confirmedQty, String unconfirmedReasonId) {
        final String visitId = sessionId;
        boolean isEditMode = visitId != null && Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get().intValue() == 2 &&
                Preferences.getObj().B_APPLY_POS_CHANGES.get();
        final String sOutletId = Long.toString(outletId);
        final String sPosId = Integer.toString(posId);
        if (installedQty == null)
            installedQty = "";
        if (removedQty == null)
            removedQty = "";
        if (orderedQty == null)
            orderedQty = "";
        if (confirmedQty == null)
            confirmedQty = "";
        if (nfcCode == null)
            nfcCode = "";

        boolean isSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;

        // The working visit row is written only in edit mode outside supervisor mode. A null
        // reason id becomes SQL NULL; any other value goes in unquoted, so it must be a number.
        if (isEditMode && !isSupervisor) {
            MainDbProvider.execSQL(SQL_SET_ITEM_VISIT_DATA_QUERY.replace("[visitId]", visitId)
                    .replace("[outletId]", sOutletId).replace("[posId]", sPosId)
                    .replace("[installedQty]", escapeSqlString(installedQty)).replace("[removedQty]", escapeSqlString(removedQty))
                    .replace("[orderedQty]", escapeSqlString(orderedQty)).replace("[confirmedQty]", escapeSqlString(confirmedQty))
                    .replace("[NfcCode]", escapeSqlString(nfcCode)).replace("[unconfirmedReasonId]",
                            unconfirmedReasonId == null ? "null" : unconfirmedReasonId));
            Notifier.tblOutletPosM_E.fireEvent();
        }

        // the supervisor keeps the quotes around the visit id, otherwise they are dropped
        MainDbProvider.execSQL(SQL_SET_ITEM_OUTLET_DATA_QUERY
                .replace(isSupervisor ? "[visitId]" : "'[visitId]'", visitId == null ? "null" : visitId).replace("[outletId]", sOutletId)
                .replace("[posId]", sPosId).replace("[installedQty]", escapeSqlString(installedQty)).replace("[removedQty]", escapeSqlString(removedQty))
                .replace("[orderedQty]", escapeSqlString(orderedQty)).replace("[visitPosAccounting]", isEditMode ? "1" : "0")
                .replace("[NfcCode]", escapeSqlString(nfcCode)));
        Notifier.tblOutletPOS_E.fireEvent();

	}

    /**
     * Writes the session confirmation matched by NFC code. It then writes a working outlet row
     * with setup 1 for the POS id, or for the NFC code when posId is -1. sessionId must be
     * non-null, because String.replace throws on a null replacement.
     */
    public static void setSessionItemData(long outletId, String sessionId, long posId, String nfcCode, String confirmedQty, String unconfirmedReasonId) {
        final String sOutletId = Long.toString(outletId);
        final String sPosId = Long.toString(posId);

        if(confirmedQty == null)
            confirmedQty = "";

        if (nfcCode == null)
            nfcCode = "";

        MainDbProvider.execSQL(SQL_SET_ITEM_SESSION_DATA_QUERY.replace("[sessionId]", sessionId).replace("[confirmedQty]", escapeSqlString(confirmedQty))
                .replace("[nfcCode]", escapeSqlString(nfcCode)).replace("[unconfirmedReasonId]", unconfirmedReasonId == null ? "null":unconfirmedReasonId));
        Notifier.tblSessionOutletPOSM_E.fireEvent();

        MainDbProvider.execSQL(SQL_SET_ITEM_SESSION_OUTLET_DATA_QUERY.replace("[outletId]", sOutletId).replace("[posId]", sPosId)
                .replace("[NfcCode]",escapeSqlString(nfcCode)));
        Notifier.tblOutletPOS_E.fireEvent();

    }


    /**
     * confirmedQty must be non-null because it is escaped. A null reason id becomes the text null,
     * and so SQL NULL.
     */
    public static void saveSessionPOSConfirmedQty(String sessionId, int posId, String confirmedQty, String unconfirmedReasonId) {
        MainDbProvider.execSQL(SQL_SAVE_SESSION_POS_CONFIRMED_QTY.replace("[sessionId]", sessionId).replace("[POSId]", String.valueOf(posId)).replace("[confirmedQty]", escapeSqlString(confirmedQty))
                .replace("[unconfirmedReasonId]", String.valueOf(unconfirmedReasonId)));
    }

    /**
     * Publishes session confirmations to tblSessionOutletPOSM, replacing rows with the same key,
     * then clears the working table; the delete must follow the copy.
     */
    public static void saveSessionPosEquipment() {
        MainDbProvider.execBlock(new String[]{
                "INSERT OR REPLACE INTO tblSessionOutletPOSM (SessionId, POS_Id, ConfirmedQTY, UnconfirmedReason_Id)" +
                        " SELECT SessionId, POS_Id, ConfirmedQTY, UnconfirmedReason_Id" +
                        " FROM tblSessionOutletPOSM_E",

                "DELETE FROM tblSessionOutletPOSM_E"
        });
    }

	/**
	 * With no current inventorization warehouse, the id condition is OL_Id = 42 for outlet 42;
	 * otherwise it is POSW_ID with the warehouse id quoted. One transaction covers the working
	 * set, the outlet's scanned codes and, outside supervisor mode, the visit rows. The three
	 * request modules are saved after that transaction ends.
	 */
	public static void saveEditSession(long outletId, String visitId) {
		String outletID = Long.toString(outletId);
		String currentWarehouseId = DbInventorization.getCurrentWarehouseId();
		String id = TextUtils.isEmpty(currentWarehouseId) ? "OL_Id = " + outletID : "POSW_ID = '" + currentWarehouseId + "'";

		// When a caller already holds a transaction, this method neither begins, marks nor ends
		// one, so the caller's commit decides. If a statement throws, setTransactionSuccessful is
		// skipped while the finally block still ends the own transaction.
		boolean isNestedTransaction = MainDbProvider.inTransaction();

		try {
			if (!isNestedTransaction)
				MainDbProvider.beginTransaction();

			for (String qry : SQL_SAVE_WORKING_SET_QUERIES)
			{
				// A null visit id is replaced by an empty string.
				MainDbProvider.execSQL(qry.replace("[Id]", id).replace("[visitId]", visitId != null ? visitId : ""));
				Notifier.tblOutletPOS.fireEvent();
				Notifier.tblPOSRepairs.fireEvent();
				Notifier.tblPOSRepairsBreakagesLinks.fireEvent();
				Notifier.tblOutletPOS_E.fireEvent();
				Notifier.tblPOSRepairs_E.fireEvent();
				Notifier.tblPOSRepairsBreakagesLinks_E.fireEvent();
			}

			// Only the scan-code statement runs here; the tblPOS copy is already among the
			// working-set statements.
			MainDbProvider.execSQL(SAVE_QUERIES[0].replace("[Ol_Id]", String.valueOf(outletId)));

			// Visit rows are published only outside supervisor mode; session rows have their own
			// method, saveSessionPosEquipment.
			if (Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor) {
				for (String qry : SQL_SAVE_OUTLET_POS_M) {
					MainDbProvider.execSQL(qry.replace("[visitId]", visitId != null ? visitId : ""));
					Notifier.tblOutletPosM.fireEvent();
					Notifier.tblOutletPosM_E.fireEvent();
				}
			}

			if (!isNestedTransaction)
				MainDbProvider.setTransactionSuccessful();
		}
		finally {
			if (!isNestedTransaction)
				MainDbProvider.endTransaction();
		}

		// These run after the transaction has ended, so a failure here does not undo the POS data
		// committed above.
		DbPosRequestForInstall.save();
		DbPosRequestForMovement.save();
		DbPosRequestForDeinstall.save();

	}

	/**
	 * Builds the command at once; the constructor runs update.
	 */
	public static DbPosDataCmd getPosData(long outletId, long visitId, PosFilterStateHolder holder ) {
		return  new DbPosDataCmd(outletId, visitId, holder);
	}

	public static DbPosDataCmd getPosData(long outletId, String visitId, PosFilterStateHolder holder ) {
		return  new DbPosDataCmd(outletId, visitId, holder);
	}

	/**
	 * Building the command has side effects even when only validation is wanted. It stores the
	 * filter in holder and stamps confirmation dates through setLastDateOfConfirmation.
	 */
	public static boolean validatePosDataQuery(long outletId, long visitId, PosFilterStateHolder holder ) {

		DbPosDataCmd cmd = new DbPosDataCmd(outletId, visitId, holder);
		return cmd.validateSql();
	}

	public static boolean validatePosDataQuery(long outletId, String visitId, PosFilterStateHolder holder ) {

		DbPosDataCmd cmd = new DbPosDataCmd(outletId, visitId, holder);
		return cmd.validateSql();
	}

	/**
	 * Holds the list SQL and the selection text from the last update. Both are rebuilt together,
	 * so getItems, getFilter and validateSql reflect the same call.
	 */
	public static class DbPosDataCmd {
		private StringBuilder sqlFilterExpression;

		private String sqlCmd;

		private DbPosDataCmd(long outletId, String visitId, PosFilterStateHolder holder) {
			update(outletId, visitId, holder);
		}

		private DbPosDataCmd(long outletId, long visitId, PosFilterStateHolder holder) {
			update(outletId, Long.toString(visitId), holder);
		}

		/**
		 * Runs the assembled statement; row order follows the sorting chosen in update.
		 */
		public List<PosEquipmentModel> getItems() {
			return PosDao.get().getPosEquipmentModels(sqlCmd);
		}

		/**
		 * Returns the selection as it was before GPS setup, without the search condition.
		 */
		public String getFilter() {
			return sqlFilterExpression.toString();
		}

		public boolean validateSql() {
			return MainDbProvider.validateSql(sqlCmd);
		}

		/**
		 * Builds sqlCmd in steps. It takes the filter from holder, adds the UPL join when the
		 * outlet has qualifying UPLs, and chooses the sort text and extra selection. It then
		 * stamps confirmation dates and gathers the scanned-code list. Last, it replaces the
		 * placeholders in the chosen template.
		 */
		public void update(long outletId, String visitId, PosFilterStateHolder holder) {
			holder.setSelections(makeFilterExpression(holder));

			boolean hasUPLSortBySortOrder = false;
			boolean bPosSortByPriority = Preferences.getObj().B_POS_SORT_BY_PRIORITY.get();
			boolean bPosSortByOrder = Preferences.getObj().B_POS_UPL_SORT_BY_ORDER.get();
			String uplPriorityQuery = "";
			hasUPLSortBySortOrder = hasUPLSortBySortOrder(outletId);
			if (hasUPLSortBySortOrder) {
				uplPriorityQuery = SQL_UPL_ORDER_AND_PRIORITY_QUERY;
			}

			String prioritySortingString = "";
			// The sort-by-order preference wins over priority. Either one applies only with the
			// UPL join present, because both refer to the alias u.
			if (bPosSortByOrder && hasUPLSortBySortOrder) {
				prioritySortingString = "ifnull(u.uplSortOrder, 2147483647) ASC";
			} else
				if (bPosSortByPriority && !bPosSortByOrder && hasUPLSortBySortOrder) {
				prioritySortingString = "ifnull(u.uplPriority, 255) ASC"
					+ ",ifnull(u.uplSortOrder, 2147483647) ASC";
			}

			String sorting = "";
			// Later checks overwrite earlier ones. With both sorts off, order preference on and
			// UPLs present, the result is ifnull(u.uplSortOrder, 2147483647) ASC,SortOrder ASC
			// ,<holder sorting>. A name sort replaces that, an ascending UPL sort replaces the
			// name sort, and supervisor mode replaces all with the holder's sorting.
			if (holder.getPOSNameSortType().equals(eSortType.eOff) && holder.getUplSortType().equals(eSortType.eOff)) {
				sorting = prioritySortingString + (TextUtils.isEmpty(prioritySortingString) ? "" : ",")
						+ "SortOrder ASC " + "," + holder.getSortingString();
			}
			if (holder.getPOSNameSortType().equals(eSortType.eAsc))
				sorting = "POS_Name COLLATE LOCALIZED ASC";
			if (holder.getPOSNameSortType().equals(eSortType.eDesc))
				sorting = "POS_Name COLLATE LOCALIZED DESC";
			if (holder.getUplSortType().equals(eSortType.eAsc)) {
				sorting = "ifnull(u.uplSortOrder, 2147483647) ASC,"
						+ "SortOrder ASC " + "," + holder.getSortingString();
			}
            boolean isSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
			boolean isSalesworks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

            if (isSupervisor) {
                sorting = holder.getSortingString();
            }
			boolean isEditMode = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get().intValue() == 2 &&
				Preferences.getObj().B_APPLY_POS_CHANGES.get() ;

			// getSelections returns what makeFilterExpression stored on the holder at the start of
			// update.
			String selection = TextUtils.isEmpty(holder.getSelections()) ? "" : holder.getSelections();
			String searchFilter = Utils.genSearchStr(new String[] { "POS_Name", "Serial_No", "Invent_No", "ScanCode" }, holder.getSearchFilter());

			// In the session template InstalledQty is always 0, so this condition would drop every
			// row; it is skipped there.
			if (holder.isSetupFilterEnabled() && !(isEditMode && isSupervisor))
				selection += " AND InstalledQty != 0 ";

			// Writes tblPOS_E on every rebuild, before the list query reads it.
			DbPosEquipment.setLastDateOfConfirmation();

			// Activity values arrive wrapped in quotes, which are stripped before they go to the
			// adapter.
			String posActivity = (isSalesworks) ?
					EReportActivity.act_POS.getActValue() :
					EReportActivity.svm_POSEquipment.getActValue();

			String posActivityLocal = (isSalesworks) ?
					EReportActivity.act_LocalPOS.getActValue() :
					EReportActivity.svm_POSOutletInventory.getActValue();

			posActivity = posActivity.replace("'","");
			posActivityLocal = posActivityLocal.replace("'","");

			sqlFilterExpression = new StringBuilder(selection);
			// Codes scanned under these activities become a quoted IN list. It ORs those POS into
			// the WHERE group regardless of the mode conditions.
			String posInAnotherOutlet = joinSqlStrings(PosEquipmentAdapter.getScannedCodes(posActivity, posActivityLocal));
			if (isEditMode && isSupervisor) {
				sqlCmd = SQL_MAIN_LIST_SESSION_DATA_QUERY.replace("[ID_COLUMN]", "SessionId")
						.replace("[selection]", FilterHelper.setupGps(selection)).replace("[sessionId]", visitId).replace("[sorting]", sorting).replace("[uplPriorityQuery]", uplPriorityQuery)
						.replace("[outletId]", Long.toString(outletId))
						.replace("[search]", searchFilter)
						.replace("[posInAnotherOutlet]", !TextUtils.isEmpty(posInAnotherOutlet) ? " OR ScanCode in('" + posInAnotherOutlet + "')" : "");
			} else {
				// Outside supervisor mode, for visit 123, the quoted token is replaced, giving
				// OLCard_id=123. In supervisor mode the bare token is replaced and the quotes
				// stay, giving a quoted SessionId.
				sqlCmd = SQL_MAIN_LIST_DATA_QUERY.replace("[ID_COLUMN]", isSupervisor ? "SessionId" : "OLCard_id")
						.replace("[selection]", FilterHelper.setupGps(selection)).replace("[sorting]", sorting).replace("[uplPriorityQuery]", uplPriorityQuery)
						.replace("[outletId]", Long.toString(outletId))
						.replace(isSupervisor ? "[visitId]" : "'[visitId]'", visitId)
						.replace("[search]", searchFilter)
						.replace("[posInAnotherOutlet]", !TextUtils.isEmpty(posInAnotherOutlet) ? " OR ScanCode in('" + posInAnotherOutlet + "')" : "");
			}

		}

	}

	/**
	 * Nonzero when SQL_HAS_UNCONFIRMED_POS yields 1.
	 */
	public static boolean hasUnconfirmedPos() {
		return MainDbProvider.queryForLong(SQL_HAS_UNCONFIRMED_POS) != 0;
	}

	/**
	 * Appended by makeFilterExpression; keeps POS ids listed under the selected UPLs whose
	 * objectType is 2.
	 */
	private static final String SQL_UPL_FILTER_CONDITION = " AND ( p.POS_Id in "
			+ "( SELECT ui.Item_id "
			+ "FROM tblUplProperties up, tblUplPropertiesByItem ui "
			+ "WHERE up.upl_id IN([uplFilterItems]) "
			+ "AND up.upl_id=ui.upl_id AND up.objectType=2 "
			+ ") "
			+ ") ";
	/**
	 * Per POS, takes the smallest priority and the sort order from the UPL with the highest id.
	 * Each candidate is encoded as 1000000000000+upl_id followed by its sort order, so max
	 * compares the 13-digit id part first and substr from position 14 recovers the order. UPL 5
	 * with order 3 gives 10000000000053, hence 3. Only UPLs mapped to the outlet count, active
	 * today, of types 0,2,3,7 with objectType 2. A customer link is required unless no edited
	 * visit header supplies a customer.
	 */
	private static final String SQL_UPL_ORDER_AND_PRIORITY_QUERY = "LEFT JOIN "
			+ "(SELECT CAST(i.Item_Id as int) item_id, min(Priority) uplPriority, "
			+ "cast(substr(max((1000000000000 + i.upl_id)||ifnull(i.SortOrder,"
			+ Integer.MAX_VALUE + ")),14) as int) uplSortOrder "
			+ "FROM tblOutletUPLMap m, tblUPLProperties p, tblUPLPropertiesByItem i, "
			+ "(SELECT max(cust_id) cust_id FROM (SELECT cust_id FROM tblOutletCardH WHERE Edit=1 "
			+ "union all SELECT -1)) v "
			+ "LEFT JOIN tblUPLPropertiesByCustomer c on c.UPL_Id=p.UPL_Id "
			+ "and c.Cust_Id=v.Cust_Id "
			+ "WHERE m.ol_id=[outletId] and (v.cust_id=-1 or c.cust_id is not null) "
			+ "and m.upl_id=p.upl_id and p.Type in("
			+ "0,2,3,7"
			+ ") and p.ObjectType="
			+ "2"
			+ " and date('now','localtime') between date(p.Begin_time) and date(p.End_time) "
			+ "and p.upl_id=i.upl_id GROUP BY i.Item_Id " + ") u ON u.item_id=p.POS_id ";

	/**
	 * Public entry for the stamp that update runs before each list build.
	 */
	public static void setLastDateOfConfirmation()
	{
		MainDbProvider.execSQL(SQL_UPDATE_LAST_DATE_OF_CONFIRMATION);
	}

	/**
	 * posId goes into the query as a number; LIMIT 1 returns at most one model.
	 */
	public static PosEquipmentShortModel getEquipmentShortModel(int posId) {
		return PosDao.get().getPosEquipmentShortModel(GET_POS_MODEL_BY_ID.replace("[posId]", String.valueOf(posId)));
	}

	/**
	 * True when the session has saved confirmations, or when the outlet recorded for the session
	 * as item type 0 has any saved outlet POS rows.
	 */
	public static boolean hasReviewDataForActivity(String sessionId)
	{
		return MainDbProvider.hasRows(("SELECT 1 FROM tblSessionOutletPOSM WHERE SessionId = '[SessionId]'" +
				"UNION ALL SELECT 1 FROM tblOutletPOS WHERE OL_Id = (SELECT ItemId FROM tblEventExecutionSessionD "
				+ "WHERE ItemTypeId = 0 AND SessionId = '[SessionId]')").replace("[SessionId]", sessionId));
	}

    /**
     * True when some active UPL of type 0, 2, 3 or 7 with objectType 2 is mapped to the outlet and
     * has a customer link. update adds the UPL priority join only then.
     */
    public static boolean hasUPLSortBySortOrder(long outletId) {
         final String sql = sHAS_UPL_SORT_BY_SORTORDER.replace("[outletId]", Long.toString(outletId));
        return MainDbProvider.queryForLong(sql) > 0;
    }

    /**
     * v holds one row: the outlet and customer of an edited visit header, or the given outlet with
     * a null customer. ifnull turns that null into a match on any customer link.
     */
    private static final String sHAS_UPL_SORT_BY_SORTORDER = "SELECT EXISTS(" +
            "SELECT 1 FROM tblUPLProperties up, tblOutletUPLMap oum, tblUPLPropertiesByCustomer upc," +
            "(SELECT OL_Id, Cust_id FROM tblOutletCardH WHERE Edit=1 " +
            "UNION ALL SELECT [outletId], null LIMIT 1) v " +
            "WHERE up.UPL_Id = oum.UPL_Id AND up.UPL_Id = upc.UPL_Id " +
            "AND julianday('now', 'localtime', 'start of day') BETWEEN up.Begin_time AND up.End_time " +
            "AND up.Type IN (0,2,3,7) AND up.ObjectType = 2 " +
            "AND oum.OL_Id=v.OL_Id AND upc.Cust_id=ifnull(v.Cust_id,upc.Cust_id)" +
            ") ";
    
	/**
	 * Rows for the brand filter list, in the order set by POS_BRANDS_CURSOR_SQL.
	 */
	public static List<ListItemValueModel> getPosBrandsCursorOrder(){

		return FiltersDao.get().getListItemValueModels(POS_BRANDS_CURSOR_SQL).asList(ListItemValueModel::new);
	}

	/**
	 * Rows for the two inventory filter choices built at class load.
	 */
	public static List<ListItemValueModel> getPosTypeCursorOrder() {

		return FiltersDao.get().getListItemValueModels(POS_TYPE_CURSOR_SQL).asList(ListItemValueModel::new);
	}

	/**
	 * The outlet comes from the visit header being edited. The list order follows the commit
	 * order: working-set copy and cleanup, visit rows, the three request modules, SAVE_QUERIES, an
	 * optional scan-code cleanup and the tblPOS_E cleanup. Unlike saveEditSession, nothing is
	 * executed here and no mode check is made. The notifier events in the loop fire while the list
	 * is built, before any statement runs.
	 */
	public static List<String> getQueriesForSave(long visitId) {
		long outletId = MainDbProvider.queryForLong("" +
				"SELECT OL_Id FROM tblOutletCardH " +
				"WHERE OLCard_Id = " + visitId + " AND Edit = 1");

		final List<String> queries = new ArrayList<>();

		for (String qry : SQL_SAVE_WORKING_SET_QUERIES)
			queries.add(qry.replace("[Id]", "OL_Id = " + String.valueOf(outletId)));

		for (String qry : SQL_SAVE_OUTLET_POS_M)
		{
			queries.add(qry.replace("[visitId]", String.valueOf(visitId)));
			Notifier.tblOutletPosM.fireEvent();
			Notifier.tblOutletPosM_E.fireEvent();
		}

        String[] posRequestForInstallQueries = DbPosRequestForInstall.getSaveQueries();
        for (int i = 0; i < posRequestForInstallQueries.length; i++) {
            queries.add(posRequestForInstallQueries[i]);
        }

        String[] posRequestForMovementQueries = DbPosRequestForMovement.getSaveQueries();
        for (int i = 0; i < posRequestForMovementQueries.length; i++) {
            queries.add(posRequestForMovementQueries[i]);
        }

        String[] posRequestForDeinstallQueries = DbPosRequestForDeinstall.getSaveQueries();
        for (int i = 0; i < posRequestForDeinstallQueries.length; i++) {
            queries.add(posRequestForDeinstallQueries[i]);
        }

		for (String qry : SAVE_QUERIES)
		{
			queries.add(qry.replace("[Ol_Id]", String.valueOf(outletId)));
		}

		// Scanned codes are cleared only when this user preference is 0.
		if(UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 0){
			queries.add(CANCEL_SCANNED_CODES_QUERY);
		}
		queries.add(CANCEL_QUERY);

		return queries;
	}

	/**
	 * Cancel counterpart for a caller that runs the statements itself. It covers the working
	 * tables, the three request cancels, tblPOS_E and the POS activity's working scanned codes,
	 * with no mode check.
	 */
	public static List<String> getQueriesForCancel() {
		List<String> queries = new ArrayList<>();

		queries.addAll(Arrays.asList(SQL_DELETE_WORKING_SET_QUERIES));

        queries.add(DbPosRequestForInstall.getCancelQuery());

        queries.add(DbPosRequestForMovement.getCancelQuery());

        queries.add(DbPosRequestForDeinstall.getCancelQuery());

		queries.add(CANCEL_QUERY);

		queries.add(CANCEL_SCANNED_CODES_QUERY);

		return queries;
	}
}
