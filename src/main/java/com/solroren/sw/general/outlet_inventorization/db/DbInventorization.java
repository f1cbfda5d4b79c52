/*
 * Builds and runs SQLite statements for taking stock of the equipment (POS) placed in an outlet
 * during a visit or a supervisor session. Edits are first staged in the _E tables
 * (tblPOSInventoryItems_E, tblOutletCardScanCode_E, tblPOS_E) by saveTempData, setScanCode,
 * deleteNewPos and the QR record builders. They are then copied into the main tables by
 * getQueriesForSave, finalSave or saveSupervisorMode, or dropped by cancel, cancelSupervisorMode
 * or getQueriesForCancel. Most statements are string templates whose bracketed placeholders are
 * filled with String.replace, choosing OlCard_id or SessionId keys by mode, and the current
 * inventory period from getCurrentInventoryPeriodId feeds most of them.
 */
package com.solroren.sw.general.outlet_inventorization.db;

import android.database.Cursor;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationDao;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.inventorization.InventorizationStateHolder;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static SQL templates and static helpers, with no instance state; each helper fills
 * one template and passes it to MainDbProvider.
 */
@SuppressWarnings("WeakerAccess")
public class DbInventorization {
    public static final String TAG = DbInventorization.class.getSimpleName();
    public static final int CATEGORY_ID_HSH = 2;

    /**
     * Result variables
     */
    public static final short RESULT_ABSENT  = 0;
    public static final short RESULT_PRESENT = 1;
    /**
     * Result 9 marks a placeholder row meaning the outlet has no equipment; list queries skip it,
     * and sDELETE_NO_EQUIPMENT_MARK_IF_IT_IS drops it on save once the same visit holds any other
     * result.
     */
    public static final short RESULT_NO_POS_IN_OUTLET = 9;
    public static final short RESULT_EDIT = 2;
    public static final short RESULT_NEW=3;
    public static final short RESULT_UNABLE_TO_SCAN =4;
    /**
     * Matches the -1 Result that the list queries report for equipment with no inventory row yet;
     * sSAVE stores any negative Result as 255.
     */
    public static final short RESULT_UNCHECKED=-1;


    /**
     * Common local constants
     */
    private static final String s_IS_POS_BEACON_EXISTS = "SELECT 1 FROM vwPOS p INNER JOIN tblPOSInventoryItems pii ON pii.POS_ID=p.POS_Id WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%' AND pii.Ol_Id=[OL_Id] UNION ALL SELECT 1 FROM vwPOS p INNER JOIN tblPOSLocation pl ON pl.POS_ID=p.POS_Id WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%' AND pl.Ol_id=[OL_Id] LIMIT 1";
    /**
     * Returns a row only when the period's IsPhotoObligatory is nonzero, so isPhotoObligatory can
     * use hasRows instead of reading the value.
     */
    private static final String s_IS_PHOTO_OBLIGATORY = "SELECT 1 FROM tblPOSInventoryPeriods WHERE InvPeriodId='[InvPeriodId]' AND IsPhotoObligatory!=0";
    /**
     * Merges staged and saved scan codes, with staged ones taking precedence: a saved row is
     * dropped when a staged row has the same code and the same [ID_COLUMN] value, and
     * [ID_CONDITION] filters only the saved rows. The outer parentheses let it be used as an
     * aliased subquery.
     */
    public static final String s_GET_SCAN_CODES = "(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) AND m.[ID_CONDITION])";

    private static final String GET_CATEGORY_FOR_POS_GROUP = "SELECT POSCategory_ID FROM tblPOSGroups WHERE POSGroup_Id = '[posGroupId]'";
    /**
     * Unlike s_IS_PHOTO_OBLIGATORY this returns the raw flag value, which getPhotoObligatory
     * passes back to callers.
     */
    private static final String GET_PHOTO_MODE = "SELECT IsPhotoObligatory FROM tblPOSInventoryPeriods WHERE InvPeriodId='[invPeriodId]'";


    /**
     * Status 9 rows come from sMARK_AS_DELETE; sDELETE_MARKED removes them from the main table
     * after sSAVE copies them, and the every-visit list hides them.
     */
    public static final short STATUS_NORMAL     = 2;
    public static final short STATUS_DELETED    = 9;


    /**
     * Selects the list template in DbInventorizationListCmd.update; getInventoryType maps a
     * period's Type onto these values.
     */
    public static final short TYPE_CURRENT      = 1;
    public static final short TYPE_YEAR         = 2;
    public static final short TYPE_EVERY_VISIT  = 3;

    /**
     * Tail of sSET_INVENTORY_ITEM in visit mode: the last bound argument is the visit id, and
     * ORDER BY Edit DESC LIMIT 1 takes a single header row to supply OrgstructureId and
     * OlCardDate.
     */
    private static final String sSALES_WORKS_CONDITION = " FROM tblOutletCardH WHERE OlCard_id=? ORDER BY Edit DESC LIMIT 1";
    /**
     * Tail of sSET_INVENTORY_ITEM in supervisor mode: the session header supplies OrgstructureId
     * and BeginDate, keyed by the last bound argument.
     */
    private static final String sSUPERVISOR_CONDITION  = " FROM tblEventExecutionSessionH_E WHERE SessionId= ? ";
    /**
     * Has 15 positional parameters, 14 here and 1 in the appended condition, which must stay in
     * the same order as the arguments in saveTempData. nullif(?, -1) stores a -1 POS id or absent
     * reason as NULL. Status is fixed at 2, DLM is the current local time as a julian day and
     * SyncStatus is 1. REPLACE overwrites a staged row that conflicts on a unique key.
     */
    private static final String sSET_INVENTORY_ITEM = "REPLACE INTO tblPOSInventoryItems_E" +
            "(Inv_ID, POS_Id, OlCard_id, InvPeriodId, POSType_ID, POSBrand_ID, Serial_No, YearProduction, Result," +
            "ShieldPresent, Status, DLM, OL_Id, AbsentReason, SessionId, OrgstructureId, InvDate, Diamond, CategoryRE, NeedForOutlets, SyncStatus) " +
            "SELECT ?, nullif(?, -1), [ol_card_id], ?, ?, ?, ?, ?, ?, ?, 2, julianday('now','localtime'), ?, nullif(?, -1), [session_id], OrgstructureId, [column],?,?,?, 1 [condition]";

    /**
     * Copies every staged inventory row into the main table with SyncStatus 1 and maps a negative
     * Result, such as unchecked -1, to 255. It leaves the staging table as it is; SQL_CANCEL
     * empties it later in the save sequence.
     */
    private static final String sSAVE =
            "REPLACE INTO tblPOSInventoryItems( " +
                    "Inv_ID, POS_ID, OlCard_id, SessionId, OrgstructureId, InvDate, " +
                    "InvPeriodId, PosType_ID, POSBrand_ID, Serial_No, YearProduction, Result, " +
                    "ShieldPresent, Status, DLM, OL_Id, AbsentReason, ScanCode, Diamond, CategoryRE, NeedForOutlets, SyncStatus) " +
                    "SELECT Inv_ID, POS_ID, OlCard_id, SessionId, OrgstructureId, InvDate, " +
                    "InvPeriodId, PosType_ID, POSBrand_ID, Serial_No, YearProduction, " +
                    "CASE WHEN Result<0 THEN 255 ELSE Result END, ShieldPresent, " +
                    "Status, DLM, OL_Id, AbsentReason, ScanCode, Diamond, CategoryRE, NeedForOutlets,  1 FROM tblPOSInventoryItems_E ";

    /**
     * Deletes the visit's result-9 row only when the same visit also has a row with another
     * result. Example: visit 42 holds rows with Result 9 and Result 1, so the 9 row is deleted; if
     * only the 9 row exists, it stays.
     */
    private static final String sDELETE_NO_EQUIPMENT_MARK_IF_IT_IS =
            "DELETE FROM tblPOSInventoryItems " +
                    "WHERE OlCard_id=[visitId] " +
                    "AND Result=" + RESULT_NO_POS_IN_OUTLET + " " +
                    "AND EXISTS(" +
                    "SELECT 1 " +
                    "FROM tblPOSInventoryItems " +
                    "WHERE OlCard_id=[visitId] " +
                    "AND Result!=" + RESULT_NO_POS_IN_OUTLET + ")";

    /**
     * Correlated on the outer query's Inv_ID: yields 1 when that inventory id has a linked content
     * file, staged or saved, whose link Status is not 9. Otherwise it yields nothing, and the
     * callers turn that into 0 with ifnull.
     */
    private static final String sIS_CONTENT_EXISTS = "SELECT 1 " +
            "FROM ( " +
            "SELECT cee.EntityId EntityId, cee.Status Status " +
            "FROM tblContentFiles_E cfe " +
            "INNER JOIN tblContentByEntity_E cee ON cee.ContentID=cfe.ContentID " +
            "UNION " +
            "SELECT ce.EntityId EntityId, ce.Status Status " +
            "FROM tblContentFiles cf " +
            "INNER JOIN tblContentByEntity ce ON ce.ContentID=cf.ContentID " +
            ") ss " +
            "WHERE ss.EntityId = Inv_ID AND ss.Status!=" + RESULT_NO_POS_IN_OUTLET;

    /**
     * Current-period list. The inner UNION ALL collects (POS_ID, dlmInvId) pairs from three
     * sources: equipment located at the outlet together with its newest row for this period, typed
     * rows with no POS id (reported as -1), and rows of this visit or session for equipment
     * located elsewhere. datetime() text is always 19 characters long, so max(datetime||Inv_ID)
     * picks the newest row and substr(…,20) recovers its Inv_ID. Values come from that row when it
     * exists with Result != 0, otherwise from the POS record, and Result is -1 when no row exists.
     */
    private static final String sGET_POS_LIST_NORMAL = "SELECT id.Inv_ID Inv_ID, id.POS_ID POS_ID, id.POS_Name POS_Name, " +
            "pt.POSGroup_Id POSGroup_Id, pg.POSGroup_Name POSGroup_Name, id.POSType_ID POSType_ID, pt.POSType_Name POSType_Name, " +
            "id.POSBrand_ID POSBrand_ID, pb.POSBrand_Name POSBrand_Name, id.Serial_No Serial_No, " +
            "ifnull(id.ScanCode, '') ScanCode, ifnull(id.NFC_Code, '') NFC_Code, id.YearProduction YearProduction, id.Result Result, " +
            "ifnull((" + sIS_CONTENT_EXISTS +
            "),0) IsContentExisting, " +
            "ifnull((SELECT 1 FROM " +
            "(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
            "UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
            "WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ))" +
            " ss WHERE ss.[ID_CONDITION] AND ss.ScanCodeType= 2 AND ss.ScanCode=id.NFC_Code)," +
            "(SELECT 0 WHERE id.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')) isBLERecognized, " +
            "id.ScanCode IS NOT NULL AND id.ScanCode!='0' AND id.ScanCode!='' isQRAvailable, " +
            "ifnull((SELECT ss.ScanCode FROM " +
            s_GET_SCAN_CODES + " ss WHERE ss.ScanCode=id.ScanCode AND ss.ScanCodeType=0),0) <> 0 isQRRecognized, " +
            "id.AbsentReason AbsentReason, " +
            "0 Diamond, 0 CategoryRE, 0 NeedForOutlets," +
            "tgl.LValue TechnicalCondition, tgl.LKey TechnicalConditionID, pg.POSCategory_ID " +
            "FROM ( SELECT ii.Inv_ID, pi.POS_ID POS_ID, pos.POS_Name POS_Name, " +
            "ifnull(pos.ScanCode, ii.ScanCode) ScanCode, pos.NFC_Code NFC_Code, " +
            "case when ii.Inv_ID NOT null AND Result != 0 then ii.POSType_ID else pos.POSType_ID end POSType_ID, " +
            "case when ii.Inv_ID NOT null AND Result != 0 then ii.POSBrand_ID else pos.POSBrand_ID end POSBrand_ID, " +
            "case when ii.Inv_ID NOT null then ii.Serial_No else pos.Serial_No end Serial_No, " +
            "case when ii.Inv_ID NOT null AND Result != 0 then ii.YearProduction else pos.YearProduction end YearProduction, " +
            "case when ii.Inv_ID NOT null then ii.Result else -1 end Result, " +
            "ifnull(ii.AbsentReason, -1) AbsentReason, " +
            "pos.TechnicalCondition TechnicalCondition " +
            "FROM ( " +
            "SELECT wp.POS_ID, max(datetime(i.DLM)||i.Inv_ID) dlmInvId " +
            "FROM ( " +
            "SELECT POS_ID FROM tblPOSLocation WHERE Ol_id = '[OL_ID]' " +
            ") wp " +
            "LEFT JOIN vwPOSInventoryItems i ON wp.POS_ID=i.POS_ID AND i.result != " + RESULT_NO_POS_IN_OUTLET + " " +
            "AND i.OrgstructureId = (SELECT OrgstructureId FROM tblMobileModuleUser LIMIT 1) " +
            "WHERE i.InvPeriodId = '[InvPeriodId]'  OR i.InvPeriodId ISNULL " +
            "GROUP BY wp.POS_ID " +
            "UNION ALL " +
            "SELECT -1, (datetime(DLM)||Inv_ID) dlmInvId " +
            "FROM vwPOSInventoryItems " +
            "WHERE POS_ID IS NULL AND POSType_ID IS NOT NULL AND Ol_Id = '[OL_ID]' " +
            "UNION ALL " +
            "SELECT pi.POS_ID,(datetime(pi.DLM)||pi.Inv_ID) dlmInvId " +
            "FROM vwPOSInventoryItems pi " +
            "LEFT JOIN tblPOSLocation pol ON pi.POS_ID=pol.POS_ID AND pol.Ol_Id = '[OL_ID]' " +
            "WHERE pi.Ol_Id = '[OL_ID]' AND pi.InvPeriodId = '[InvPeriodId]' " +
            "AND pi.[ID_CONDITION] AND pi.POS_ID NOTNULL AND pol.POS_ID ISNULL " +
            ") pi " +
            "LEFT JOIN vwPOS pos on pos.POS_Id = pi.POS_ID " +
            "LEFT JOIN vwPOSInventoryItems ii ON substr(pi.dlmInvId,20) = ii.Inv_ID " +
            "WHERE (IsInvent == 1 AND IsConcurrent == 0) OR (IsInvent ISNULL AND IsConcurrent ISNULL) " +
            ") id " +
            "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = id.POSType_ID " +
            "INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = id.POSBrand_ID " +
            "INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id " +
            "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' " +
            "AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = id.TechnicalCondition " +
            "[$$filter$$] " +
            "[InventoryPeriodByGroup]";

    /**
     * Period-wide list read only from inventory rows of the outlet and period, oldest DLM first.
     * Scan flags are fixed at null or 0, and the technical condition comes from the equipment's
     * current POS record.
     */
    private static final String sGET_POS_LIST_YEAR = "SELECT id.Inv_ID Inv_ID, id.POS_ID POS_ID, " +
            "NULL POS_Name, " +
            "pt.POSGroup_Id POSGroup_Id, pg.POSGroup_Name POSGroup_Name, id.POSType_ID POSType_ID, pt.POSType_Name POSType_Name, " +
            "id.POSBrand_ID POSBrand_ID, pb.POSBrand_Name POSBrand_Name, id.Serial_No Serial_No, " +
            "null ScanCode, null NFC_Code, id.YearProduction YearProduction, id.Result Result," +
            "ifnull((" + sIS_CONTENT_EXISTS +
            "),0) IsContentExisting, " +
            "null isBLERecognized, 0 isQRAvailable, 0 isQRRecognized, ifnull(id.AbsentReason, -1) AbsentReason, " +
            "0 Diamond, 0 CategoryRE, 0 NeedForOutlets," +
            "tgl.LValue TechnicalCondition, tgl.LKey TechnicalConditionID, pg.POSCategory_ID " +
            "FROM vwPOSInventoryItems id " +
            "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = id.POSType_ID " +
            "INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = id.POSBrand_ID " +
            "INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id " +
            "LEFT JOIN vwPos pos ON pos.POS_Id = id.POS_ID " +
            "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' " +
            "AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = pos.TechnicalCondition " +
            "[InventoryPeriodByGroup] " +
            "WHERE id.OL_Id = '[OL_ID]' AND id.InvPeriodId = '[InvPeriodId]' [$$filter$$] " +
            "ORDER BY DLM ASC";

    /**
     * Spinner source: active groups other than 0 that have at least one active, inventoried,
     * non-concurrent type, optionally narrowed to the period's groups through SQL_GROUP_FILTER.
     * COLLATE LOCALIZED is Android's locale-aware SQLite collation.
     */
    public static final String sGET_GROUPS_LIST = "SELECT pg.POSGroup_Id ColumnId, pg.POSGroup_Name ColumnName " +
            "FROM tblPOSGroups pg " +
            "[InventoryPeriodByGroup] " +
            "WHERE pg.Status=" + STATUS_NORMAL + " AND pg.POSGroup_Id!=0 " +
            "AND EXISTS(SELECT 1 " +
            "FROM tblPOSTypes t " +
            "WHERE t.POSGroup_Id=pg.POSGroup_Id " +
            "AND t.Status=" + STATUS_NORMAL + " " +
            "AND t.IsInvent=1 " +
            "AND t.IsConcurrent=0) " +
            "ORDER BY pg.POSGroup_Name COLLATE LOCALIZED";

    /**
     * Must run after sSAVE, because it deletes the status-9 rows that sSAVE has just copied into
     * the main table.
     */
    private static final String sDELETE_MARKED = "DELETE FROM tblPOSInventoryItems WHERE status = 9";

    /**
     * Builds one form row from the POS master record. [present] is 1 or null, and multiplying by
     * null clears group, type, brand and year, so an absent item starts with those fields empty.
     * The INNER JOIN on the technical-condition lookup returns no row for equipment without a
     * matching lookup entry.
     */
    private static final String sGET_POS_BY_ID = "SELECT '[InvID]' Inv_ID, pos.POS_ID POS_ID, pos.POS_Name POS_Name, " +
            "tgl.LKey TechnicalConditionID, tgl.LValue TechnicalCondition, " +
            "pt.POSGroup_Id * [present] POSGroup_Id, pg.POSGroup_Name POSGroup_Name, " +
            "pos.POSType_ID * [present] POSType_ID, pt.POSType_Name POSType_Name, " +
            "pos.POSBrand_ID * [present] POSBrand_ID, pb.POSBrand_Name POSBrand_Name, " +
            "pos.Serial_No Serial_No, pos.ScanCode ScanCode, pos.NFC_Code NFC_Code, pos.YearProduction * [present] YearProduction, " +
            "[Result] Result,0 IsContentExisting,null isBLERecognized, 0 isQRAvailable, 0 isQRRecognized, [AbsentReason] AbsentReason, " +
            "inv.Diamond Diamond, inv.CategoryRE CategoryRE, inv.NeedForOutlets NeedForOutlets, " +
            "pg.POSCategory_ID " +
            "FROM vwPOS pos " +
            "INNER JOIN tblPOSTypes pt ON pos.POSType_Id = pt.POSType_ID " +
            "INNER JOIN tblPOSBrands pb ON pos.POSBrand_Id = pb.POSBrand_ID " +
            "INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id " +
            "INNER JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' " +
            "AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = pos.TechnicalCondition " +
            "LEFT JOIN vwPOSInventoryItems inv ON pos.POS_Id = inv.POS_ID " +
            "WHERE pos.POS_Id = [POSId] ";

    /**
     * Every-visit list built from two branches. The first covers equipment located at the outlet
     * with no row in this period for the current visit or session: Result and AbsentReason are -1,
     * and Diamond, CategoryRE and NeedForOutlets are taken from the outlet's newest row, since
     * SQLite fills the other columns of a max() aggregate from the maximal row. The second covers
     * every row of this visit or session in the period, preferring staged POS data for the scan
     * code. Concurrent and deleted items are then dropped.
     */
    private static final String SAL_GET_EVERY_VISIT_LIST = "SELECT " +
            " p.Inv_ID Inv_ID, p.POS_ID POS_ID, p.POS_Name POS_Name, " +
            "tgl.LKey TechnicalConditionID, tgl.LValue TechnicalCondition, " +
            "pg.POSGroup_Id POSGroup_Id, pg.POSGroup_Name POSGroup_Name, " +
            "pt.POSType_Name POSType_Name, pt.POSType_ID POSType_ID, " +
            "pb.POSBrand_ID POSBrand_ID, pb.POSBrand_Name POSBrand_Name, " +
            "p.Serial_No Serial_No, ifnull(p.ScanCode, '') ScanCode, ifnull(p.NFC_Code, '') NFC_Code, " +
            "p.YearProduction YearProduction, p.Result Result, " +

            "ifnull((" + sIS_CONTENT_EXISTS +
            "),0) IsContentExisting, " +
            "ifnull((SELECT 1 FROM " +
            "(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
            "UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
            "WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ))" +
            " ss WHERE ss.[ID_CONDITION] AND ss.ScanCodeType= 2 AND ss.ScanCode=p.NFC_Code )," +
            "(SELECT 0 WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')) isBLERecognized, " +
            "p.ScanCode IS NOT NULL AND p.ScanCode!='0' AND p.ScanCode!='' isQRAvailable, " +

            "ifnull((SELECT ss.ScanCode FROM " +
            s_GET_SCAN_CODES + " ss WHERE ss.ScanCode=p.ScanCode AND ss.ScanCodeType=0),0) <> 0 isQRRecognized, " +

            "AbsentReason AbsentReason, " +
            "p.Diamond, p.CategoryRE, p.NeedForOutlets, pg.POSCategory_ID " +
            "FROM " +
            "( " +
            "SELECT null Inv_ID, null InvPeriodId, pos.POS_ID POS_ID, pos.POS_Name POS_Name, " +
            "pos.Serial_No Serial_No, pos.YearProduction YearProduction, " +
            "-1 Result, pos.POSType_Id POSType_Id, pos.POSBrand_Id POSBrand_Id, pos.IsConcurrent IsConcurrent, " +
            "pos.Status Status, ifnull(pose.ScanCode, pos.ScanCode) ScanCode,pos.NFC_Code NFC_Code, " +
            "-1 AbsentReason, lastInv.Diamond, lastInv.CategoryRE, lastInv.NeedForOutlets, " +
            "pos.TechnicalCondition TechnicalCondition " +
            "FROM tblPos pos " +
            "LEFT JOIN tblPos_E pose ON pose.Pos_Id = pos.Pos_Id " +
            "LEFT JOIN tblPOSLocation l ON pos.POS_Id = l.POS_ID " +
            "LEFT JOIN vwPOSInventoryItems inv ON pos.POS_Id = inv.POS_ID " +
            "AND inv.InvPeriodId = '[InvPeriodId]' AND inv.[ID_CONDITION] " +
            "LEFT JOIN (SELECT POS_ID, max(InvDate), Diamond, CategoryRE, NeedForOutlets " +
            "FROM tblPOSInventoryItems WHERE Ol_Id = [OL_ID] GROUP BY POS_ID) lastInv ON lastInv.POS_ID = pos.POS_ID " +
            "WHERE l.Ol_id = [OL_ID] AND inv.POS_ID ISNULL " +
            "UNION ALL SELECT i.Inv_ID, i.InvPeriodId, pos.POS_ID, pos.POS_Name, ifnull(i.Serial_No, pos.Serial_No), " +
            "case when pos.POS_ID ISNULL OR (i.Inv_ID NOTNULL AND i.Result != 0) then i.YearProduction else pos.YearProduction end, " +
            "i.Result, " +
            "case when pos.POS_ID ISNULL OR (i.Inv_ID NOTNULL AND i.Result != 0) then i.POSType_Id else pos.POSType_Id end, " +
            "case when pos.POS_ID ISNULL OR (i.Inv_ID NOTNULL AND i.Result != 0) then i.POSBrand_Id else pos.POSBrand_Id end, " +
            "ifnull(pos.IsConcurrent,0), " +
            "ifnull(pos.Status," + STATUS_NORMAL + "), " +
            "coalesce(pose.ScanCode, pos.ScanCode, i.ScanCode) ScanCode, pos.NFC_Code, " +
            " ifnull(i.AbsentReason, -1), i.Diamond, i.CategoryRE, i.NeedForOutlets, " +
            "ifnull(pos.TechnicalCondition,pose.TechnicalCondition) TechnicalCondition " +
            "FROM vwPOSInventoryItems i " +
            "LEFT JOIN tblPOS pos ON pos.POS_Id = i.POS_ID " +
            "LEFT JOIN tblPos_E pose ON pose.POS_Id = i.POS_ID " +
            "WHERE i.[ID_CONDITION] AND i.InvPeriodId = '[InvPeriodId]' ) " +
            "p INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id " +
            "INNER JOIN tblPOSGroups pg ON pg.POSGroup_Id = pt.POSGroup_Id " +
            "INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = p.POSBrand_Id " +
            "[InventoryPeriodByGroup] " +
            "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' " +
            "AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = p.TechnicalCondition " +
            "WHERE p.IsConcurrent = 0 AND" +
            " p.Status <> " + STATUS_DELETED + " " +
            "[$$filter$$] " +
            "ORDER BY POS_Name, POS_ID";

    /**
     * Yields 1 or 0, so existsGroupsForInaPeriod can test it with > 0.
     */
    private static final String SQL_IS_GROUP_EXISTS = "SELECT EXISTS (SELECT 1 FROM tblPOSInventoryPeriodByGroup WHERE InvPeriodId = '[InvPeriodId]')";

    /**
     * Same shape as the every-visit list but keyed on the visit header being edited (Edit <> 0)
     * instead of [ID_CONDITION]; it is used only inside NOT EXISTS in the obligatory rule.
     */
    private static final String SQL_EVERY_VISIT_INVENTORY_EMPTY_EXISTS = "SELECT " +
            "p.Inv_ID Inv_ID, p.POS_ID POS_ID, p.Result Result " +
            "FROM " +
            "(" +
            "SELECT NULL Inv_ID, NULL InvPeriodId, pos.POS_ID POS_ID, - 1 Result, " +
            "pos.Status Status FROM vwPOS pos " +
            "LEFT JOIN tblPOSLocation l ON pos.POS_Id = l.POS_ID " +
            "LEFT JOIN tblOutletCardH oh ON oh.Edit <> 0 " +
            "LEFT JOIN vwPOSInventoryItems inv ON pos.POS_Id = inv.POS_ID " +
            "AND inv.InvPeriodId = '[InvPeriodId]' AND inv.OlCard_id = oh.OlCard_id " +
            "WHERE oh.OL_Id = l.Ol_id AND inv.POS_ID ISNULL " +
            "UNION ALL " +
            "SELECT i.Inv_ID, i.InvPeriodId, pos.POS_ID, i.Result, ifnull(pos.Status, " + STATUS_NORMAL + ") " +
            "FROM vwPOSInventoryItems i " +
            "LEFT JOIN vwPOS pos ON pos.POS_Id = i.POS_ID " +
            "LEFT JOIN tblOutletCardH oh ON oh.Edit <> 0 " +
            "WHERE oh.OlCard_id = i.OlCard_id AND i.InvPeriodId = '[InvPeriodId]' " +
            ")" +
            "p " +
            "WHERE p.Status <> 9";

    /**
     * Yields a row when the every-visit list still has an unchecked (-1) item, or when no relevant
     * equipment or inventory row exists at all for the edited visit.
     */
    private static final String SQL_OBLIGATORY_EVERY_VISIT_INVENTORY_NOT_CHECKED = "SELECT 1 " +
            "FROM ([list_query])list " +
            "WHERE list.Result = -1 " +
            "UNION " +
            "SELECT 1 " +
            "WHERE NOT EXISTS([empty_inventory_query])";

    /**
     * Requires the host query to use the alias pg for tblPOSGroups; the inner join keeps only
     * groups assigned to the period.
     */
    private static final String SQL_GROUP_FILTER = "INNER JOIN tblPOSInventoryPeriodByGroup ig ON ig.POSGroup_ID = pg.POSGroup_Id AND ig.InvPeriodId = '[InvPeriodId]' ";

    /**
     * Re-stages the item's current row as read from vwPOSInventoryItems, keeping every column
     * except ScanCode, which gets the new code.
     */
    private static final String sSET_SCAN_CODE_NEW_EQUIPMENT = "REPLACE INTO tblPOSInventoryItems_E (" +
            "Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, InvPeriodId, POS_ID, " +
            "POSType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, " +
            "DLM, Status, Edit, AbsentReason, ScanCode, Diamond, CategoryRE, NeedForOutlets ) " +
            "SELECT " +
            "Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, InvPeriodId, POS_ID, " +
            "POSType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, " +
            "DLM, Status, Edit, AbsentReason, '[ScanCode]', Diamond, CategoryRE, NeedForOutlets " +
            "FROM vwPOSInventoryItems " +
            "WHERE Inv_ID = '[InventoryId]'";

    /**
     * Stages a present row (Result 1, ShieldPresent 1, DLM at the start of today) under a new
     * uuid() id for each POS whose ScanCode was scanned in this visit or session under the given
     * activity. The POS must be located at another outlet and have no row yet for this visit or
     * session. Diamond, CategoryRE and NeedForOutlets come from the newest row for this outlet.
     */
    private static final String SQL_GET_POS_FROM_OTHER_OUTLET_BY_QR = "REPLACE INTO tblPOSInventoryItems_E" +
            "(" +
            "Inv_ID, [ID_COLUMN], InvPeriodId, POS_ID, POSType_ID, POSBrand_ID, Serial_No, " +
            "YearProduction,Result, ShieldPresent, " +
            "DLM, Status, AbsentReason, Ol_Id, Edit, OrgstructureId, InvDate, Diamond, CategoryRE, NeedForOutlets " +
            ") " +
            "SELECT " +
            "uuid() Inv_ID, '[ID]' [ID_COLUMN], '[InvPeriod]' InvPeriodId, pos.POS_Id, " +
            "pos.POSType_ID POSType_ID, " +
            "pos.POSBrand_ID POSBrand_ID, " +
            "pos.Serial_No Serial_No,  " +
            "pos.YearProduction YearProduction, " +
            "1 Result, 1 ShieldPresent, julianday(date('now','localtime')) DLM, " +
            "" + STATUS_NORMAL + " Status, null AbsentReason, [OL_ID] Ol_Id, 0 Edit," +
            "v.OrgstructureId,v.InvDate, " +
            "(SELECT Diamond FROM tblPOSInventoryItems WHERE pos.POS_ID = POS_Id AND Ol_Id = [OL_ID] GROUP BY Ol_Id HAVING max(InvDate)) Diamond, " +
            "(SELECT CategoryRE FROM tblPOSInventoryItems WHERE pos.POS_ID = POS_Id AND Ol_Id = [OL_ID] GROUP BY Ol_Id HAVING max(InvDate)) CategoryRE, " +
            "(SELECT NeedForOutlets FROM tblPOSInventoryItems WHERE pos.POS_ID = POS_Id AND Ol_Id = [OL_ID] GROUP BY Ol_Id HAVING max(InvDate)) NeedForOutlets " +
            "FROM tblPOS pos,[SELECTION] v " +
            "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = pos.POSType_ID " +
            "INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = pos.POSBrand_ID " +
            " INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id " +
            " INNER JOIN tblPOSLocation loc ON pos.POS_Id = loc.POS_ID " +
            "WHERE  pos.ScanCode IN(SELECT ScanCode FROM tblOutletCardScanCode_E " +
            "WHERE [CONDITION] AND Activity_Id=(SELECT Activity_id FROM tblActivities WHERE Name='[ACTIVITY_NAME]' LIMIT 1)) AND loc.Ol_id != [OL_ID] AND " +
            "NOT EXISTS (SELECT 1 FROM vwPOSInventoryItems ii WHERE [CONDITION] AND ii.POS_ID = pos.POS_Id)";

    /**
     * Finds only a staged content link of the Equipment entity type, so content already saved is
     * not found here.
     */
    private static final String sGET_CONTENTID_FOR_ITEM = "SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId=" +
            ContentTypes.Equipment.getValue() +
            " AND EntityId='[invId]' LIMIT 1";

    /**
     * Returns five columns: period start, the start of today as a julian day, the cycle length in
     * days (codes 1 to 6 map to 0, 7, 14, 21, 30 and 90), the day of the outlet's newest inventory
     * row for a period assigned to the edited visit's customer, and 1 when the same visit id also
     * has a header with Edit = 0.
     */
    private static final String SQL_DATA_FOR_CYCLE_CHECK = "SELECT " +
            "p.StartDate, julianday('now', 'localtime', 'start of day'), " +
            "CASE p.Cycle" +
            "    WHEN 1 THEN 0 WHEN 2 THEN 7 WHEN 3 THEN 14" +
            " WHEN 4 THEN 21 WHEN 5 THEN 30 WHEN 6 THEN 90 END  Cycle, " +
            "julianday(ii.DLM, 'start of day'), (SELECT 1 FROM tblOutletCardH WHERE OlCard_id = ch.OLCard_Id AND Edit = 0) " +
            "FROM tblPOSInventoryPeriods p " +
            "LEFT JOIN tblOutletCardH ch ON ch.Edit=1 " +
            "INNER JOIN tblPOSInventoryPeriodByCustomer pc ON pc.Cust_id=ch.Cust_id AND pc.InvPeriodId=p.InvPeriodId " +
            "INNER JOIN tblPOSInventoryItems ii ON ii.InvPeriodId=pc.InvPeriodId AND ii.OL_Id=ch.OL_Id " +
            "ORDER BY ii.DLM DESC LIMIT 1 ";

    /**
     * Type of the newest-modified period with Destination 2 that is active today for the customer
     * of the session's outlet, where the outlet is the session item with ItemTypeId 0.
     */
    private static final String sGET_INVENTORY_TYPE_FOR_CURRENT_SESSION = "SELECT" +
            " ip.Type FROM tblPOSInventoryPeriods ip " +
            "INNER JOIN tblPOSInventoryPeriodByCustomer ipbc ON ip.InvPeriodId = ipbc.InvPeriodId " +
            "WHERE ipbc.Cust_id = ( SELECT Cust_id FROM tblOutlets WHERE OL_Id = " +
            "(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0)) " +
            "AND julianday(date('now','localtime')) BETWEEN StartDate AND EndDate " +
            "AND Destination = 2 ORDER BY ip.DLM DESC LIMIT 1";

    /**
     * [OL_ID] can be a literal or a subquery; only the newest-modified active period with
     * Destination 2 is returned.
     */
    private static final String sGET_PERIOD_MULTI_CUSTOMER = "SELECT ip.InvPeriodId FROM tblPOSInventoryPeriods ip " +
            "INNER JOIN tblPOSInventoryPeriodByCustomer ipbc ON ip.InvPeriodId = ipbc.InvPeriodId " +
            "WHERE ipbc.Cust_id = ( SELECT Cust_id FROM tblOutlets WHERE OL_Id = [OL_ID]) " +
            "AND julianday(date('now','localtime')) BETWEEN StartDate AND EndDate AND Destination = 2 ORDER BY ip.DLM DESC LIMIT 1";

    /**
     * Deletion is only staged: the row is re-staged with Status 9 and SyncStatus 1, and the real
     * delete happens on save through sDELETE_MARKED.
     */
    private static final String sMARK_AS_DELETE = "REPLACE INTO tblPOSInventoryItems_E" +
            "( " +
            "Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, InvPeriodId, POS_ID, " +
            "POSType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, " +"DLM, " +
            "Status, Edit, AbsentReason, ScanCode, SyncStatus, Diamond, CategoryRE, NeedForOutlets " +
            ") " +
            "SELECT " +
            "Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, InvPeriodId, POS_ID, POSType_ID, " +
            "POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, DLM, " + STATUS_DELETED + ", " +
            "Edit, AbsentReason, ScanCode, 1, Diamond, CategoryRE, NeedForOutlets  " +
            "FROM vwPOSInventoryItems " +
            "WHERE Inv_Id = '[InvID]'";

    /**
     * Index 0 copies staged codes of the inventory activity into the main table and index 1 clears
     * them from staging; getQueriesForSave always adds the first and adds the second only when a
     * user preference is 0.
     */
    public static final String[] SAVE_CODE_QUERIES = {
            "REPLACE INTO tblOutletCardScanCode" +
                    "(Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance) " +
                    "SELECT Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance " +
                    "FROM tblOutletCardScanCode_E " +
                    "WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_POSInventarisation') " ,
            "DELETE FROM tblOutletCardScanCode_E " +
                    "WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_POSInventarisation')"};

    /**
     * Clears all three staging tables, covering POS records, inventory rows and scan codes.
     */
    private static final String[] sCANCEL_DATA = {
            "DELETE FROM tblPOS_E",
            "DELETE FROM tblPOSInventoryItems_E",
            "DELETE FROM tblOutletCardScanCode_E"
    };
    /**
     * Clears only staged inventory rows; it is also the last step of the visit save.
     */
    private static final String SQL_CANCEL = "DELETE FROM tblPOSInventoryItems_E";

    /**
     * Order matters: sSAVE runs before sDELETE_MARKED so that rows marked deleted are removed, and
     * then the supervisor activity's scan codes and staged POS records are copied into the main
     * tables.
     */
    private static final String[] sSAVE_SUPERVISOR =
            {sSAVE,
            sDELETE_MARKED,
            "REPLACE INTO tblOutletCardScanCode(Scan_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance) " +
                    "SELECT Scan_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance " +
                    "FROM tblOutletCardScanCode_E " +
                    "WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='svm_POSOutletInventory') ",
            "REPLACE INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, " +
                    "IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, " +
                    "RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, " +
                    "AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo) " +
                    "SELECT POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, " +
                    "IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, " +
                    "RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, " +
                    "AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo FROM tblPOS_E "};

    /**
     * [CONDITION] filters staged codes and, inside NOT EXISTS, the staged row that supersedes a
     * saved one; saved rows are not filtered by it. A row comes back when a type-0 code matches
     * the given POS's ScanCode.
     */
    private static final String SQL_IS_SCAN_CODE_RECOGNIZED = "SELECT sc.ScanCode " +
            "FROM (SELECT ScanCode, ScanCodeType FROM tblOutletCardScanCode_E WHERE [CONDITION] " +
            "UNION ALL SELECT ScanCode, ScanCodeType FROM tblOutletCardScanCode m " +
            "WHERE NOT EXISTS( " +
            "SELECT 1 FROM tblOutletCardScanCode_E e " +
            "WHERE e.ScanCode = m.ScanCode AND [CONDITION] ) " +
            ")sc " +
            "INNER JOIN vwPOS p ON p.ScanCode = sc.ScanCode " +
            "WHERE sc.ScanCodeType = 0 AND p.POS_Id = [Pos_Id]";


    /**
     * Keeps the list SQL built for one outlet, inventory type and session, so the UI can call
     * update with new filter state and then getItems again.
     */
    public static class DbInventorizationListCmd {
        private String mSqlCmd;
        private long mOutletId;
        private short mInventoryType;
        /**
         * Recreated on every update call, so filters from an earlier call never build up.
         */
        private StringBuilder mSqlFilterExpression;
        private String mSessionId;

        /**
         * Private constructor reached only through createInventorizationList; it calls update at
         * once so mSqlCmd is ready before getItems.
         */
        private DbInventorizationListCmd(long outletId, short inventoryType, String sessionId,
                                         InventorizationStateHolder inventorizationState) {
            mOutletId = outletId;
            mSessionId = sessionId;
            mInventoryType = inventoryType;
            update(inventorizationState);
        }

        /**
         * A missing state or rules filter becomes an empty filter. The period is read again on
         * each call, and an outlet with no active period puts '' into the SQL, which matches no
         * period rows.
         */
        public void update(InventorizationStateHolder inventorizationState) {
            String rulesFilter = inventorizationState != null && inventorizationState.mRulesFilter != null ? inventorizationState.mRulesFilter : "";

            mSqlFilterExpression = new StringBuilder();
            mSqlFilterExpression.append(rulesFilter).append(" ");
            final boolean savesForSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
            final String servicePeriodId = DbInventorization.getCurrentInventoryPeriodId(mOutletId);
            // A type other than the three known ones selects the empty string, so mSqlCmd becomes
            // an empty query.
            final String query = mInventoryType == TYPE_CURRENT ? sGET_POS_LIST_NORMAL : (mInventoryType == TYPE_YEAR ? sGET_POS_LIST_YEAR :
                    mInventoryType == TYPE_EVERY_VISIT ? SAL_GET_EVERY_VISIT_LIST : "");
            // Runs as a side effect before every rebuild of the list SQL.
            DbPosEquipment.setLastDateOfConfirmation();
            // Visit mode filters on the header being edited (Edit=1); the other mode filters on
            // the given session id. [$$filter$$] is replaced last, so bracketed text inside the
            // rules filter is left as it is.
            mSqlCmd = query.replace("[ID_CONDITION]", savesForSalesWorks ? "OLCard_id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) "
                            : "SessionId = '[SessionId]' ".replace("[SessionId]", escapeLiteral(mSessionId)))
                    .replace("[ID_COLUMN]", savesForSalesWorks ? "OLCard_id" : "SessionId")
                    .replace("[InventoryPeriodByGroup]", existsGroupsForInaPeriod(servicePeriodId == null ? "" : servicePeriodId) ? SQL_GROUP_FILTER : "")
                    .replace("[OL_ID]", String.valueOf(mOutletId))
                    .replace("[InvPeriodId]", servicePeriodId == null ? "" : escapeLiteral(servicePeriodId))
                    .replace("[$$filter$$]", mSqlFilterExpression);
        }

        public List<InventorizationModel> getItems() {
            // Runs the stored SQL through InventorizationDao; call update first to pick up filter
            // changes.
            return InventorizationDao.get().getInventorizationModels(mSqlCmd);
        }

        public boolean validateSql() {
            // Lets MainDbProvider check the built statement without reading any rows.
            return MainDbProvider.validateSql(mSqlCmd);
        }
    }

    /**
     * Only way to create a DbInventorizationListCmd, since its constructor is private.
     */
    public static DbInventorizationListCmd createInventorizationList(long outletId, short type, String sessionId, InventorizationStateHolder inventorizationState) {
        return new DbInventorizationListCmd(outletId, type, sessionId, inventorizationState);
    }

    /**
     * Finds the session's result-9 placeholder row, the session counterpart of
     * getEmptyInventoryIdForCurrentVisit.
     */
    public static String getEmptyInventoryIdForCurrentSession(String sessionId) {
        return MainDbProvider.queryForString("SELECT Inv_ID FROM vwPOSInventoryItems " +
                "WHERE Result = " + RESULT_NO_POS_IN_OUTLET + " AND SessionId = '" + escapeLiteral(sessionId) + "'");
    }

    public static boolean isSameSession(String invId, String sessionId) {
        // The selected column is the comparison itself, 1 or 0, for the row with that Inv_ID.
        String query = ("SELECT SessionId = '[SessionId]' FROM vwPOSInventoryItems " +
                "WHERE Inv_ID = '[InvID]'")
                .replace("[SessionId]", escapeLiteral(sessionId))
                .replace("[InvID]", escapeLiteral(invId));
        return MainDbProvider.queryForLong(query) != 0;
    }

    /**
     * Any staged inventory row counts as unsaved data.
     */
    public static boolean hasUnsavedData() {
        return MainDbProvider.hasRows("SELECT 1 FROM tblPOSInventoryItems_E LIMIT 1");
    }

    public static void cancelSupervisorMode() {
        // Executes all three staging-table deletes as one block.
        MainDbProvider.execBlock(sCANCEL_DATA);
    }

    public static  void saveSupervisorMode() {
        // Executes sSAVE_SUPERVISOR as one block in its fixed order.
        MainDbProvider.execBlock(sSAVE_SUPERVISOR);
    }

    public static String getCurrentInventoryPeriodIdForCurrentSession() {
        // The outlet comes from the session item with ItemTypeId 0, given as a subquery in place
        // of [OL_ID].
        final String query = sGET_PERIOD_MULTI_CUSTOMER.replace("[OL_ID]",
                "(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0)");
        return MainDbProvider.queryForString(query);
    }

    public static short getInventoryTypeForCurrentSession() {
        // The stored Type is cast to short; see getInventoryType for how visit mode maps it.
        return (short)MainDbProvider.queryForLong(sGET_INVENTORY_TYPE_FOR_CURRENT_SESSION);
    }

    public static boolean hasDataForActivity() {
        // True when the session's outlet has a period that is active today.
        return getCurrentInventoryPeriodIdForCurrentSession() != null;
    }

    public static boolean validateInventorizationQuery(long outletId, short type, InventorizationStateHolder inventorizationState) {
        // Builds a full list command, including the period lookup, just to validate its SQL.
        final DbInventorizationListCmd query = createInventorizationList(outletId, type, null, inventorizationState);
        return query.validateSql();
    }

    public static boolean hasReviewDataForActivity(String sessionId) {
        // The outlet comes from DbSession for the given session instead of from the session item
        // table.
        final String query = sGET_PERIOD_MULTI_CUSTOMER.replace("[OL_ID]",
                String.valueOf(DbSession.getOutletIdForSession(sessionId)));
        return MainDbProvider.queryForString(query) != null;
    }

    /**
     * Returns value of option "Is photo report obligatory" from current inventory period
     * 0 - An OFF state
     * >0 - An ON state
     */
    public static int getPhotoObligatory(long outletId) {
        // Looks up the outlet's current period first and then reads that period's flag.
        final String query = GET_PHOTO_MODE.replace("[invPeriodId]",  escapeLiteral(DbInventorization.getCurrentInventoryPeriodId(outletId)));
        return (int)MainDbProvider.queryForLong(query);
    }

    public static int getCategoryId(String posGroupId) {
        // Returns the POSCategory_ID of the given group.
        final String query = GET_CATEGORY_FOR_POS_GROUP.replace("[posGroupId]", escapeLiteral(posGroupId));
        return MainDbProvider.queryForInt(query);
    }

    /**
     * Stages one model through sSET_INVENTORY_ITEM. The visit id or session id goes both into its
     * own column and into the header lookup of the appended condition, and the other column gets
     * NULL.
     */
    public static void saveTempData(InventorizationModel model, long olCardId, long outletId, String sessionId) {
        final boolean savesForSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        Log.d(TAG, "saveTempData " + model);
        // In visit mode OlCard_id is written as a numeric literal and SessionId as null; in the
        // other mode the session id is quoted and InvDate comes from BeginDate instead of
        // OlCardDate.
        MainDbProvider.execSQL(sSET_INVENTORY_ITEM.replace("[ol_card_id]", savesForSalesWorks ? String.valueOf(olCardId): "null")
                        .replace("[session_id]", savesForSalesWorks ? "null" : "'" + escapeLiteral(sessionId) + "'")
                        .replace("[column]", savesForSalesWorks ? "OlCardDate" : "BeginDate")
                        .replace("[condition]", savesForSalesWorks ? sSALES_WORKS_CONDITION : sSUPERVISOR_CONDITION),
                           model.invId,
                           model.posId,
                           getCurrentInventoryPeriodId(outletId),
                           model.posTypeId,
                           model.posBrandId,
                           model.serial,
                           model.yearProduction,
                           model.result,
                           model.posId != null && model.result != RESULT_ABSENT ? model.serial != null && model.yearProduction != null : null,
                           outletId,
                           model.mAbsentReason,
                           model.mIsDiamond,
                           model.mIsCategoryXX,
                           model.mIsForNeeds,
                           savesForSalesWorks ? olCardId : sessionId);
    }

    /**
     * The scan code gets its quotes doubled inline and the inventory id through escapeLiteral
     * before both are put into the template.
     */
    public static void setScanCode(String equipmentId, String scanCode) {
        MainDbProvider.execSQL(sSET_SCAN_CODE_NEW_EQUIPMENT
                .replace("[ScanCode]", scanCode.replace("'", "''"))
                .replace("[InventoryId]", escapeLiteral(equipmentId)));
    }

    /**
     * All models are staged inside one runInTransaction call with the same visit, outlet and
     * session values.
     */
    public static void saveMultiTempData(List<InventorizationModel> modelsList, long olCardId, long outletId, String sessionId) {
        MainDbProvider.runInTransaction(() -> {
            for (InventorizationModel model : modelsList) {
                saveTempData(model, olCardId, outletId, sessionId);
            }
        });
    }

    /**
     * Finds the visit's result-9 placeholder row; finalSave treats null as no such row.
     */
    public static String getEmptyInventoryIdForCurrentVisit(long visitId) {
        return MainDbProvider.queryForString("SELECT Inv_ID FROM vwPOSInventoryItems " +
                "WHERE Result = " + RESULT_NO_POS_IN_OUTLET + " AND OlCard_id = " + String.valueOf(visitId));
    }

    public static boolean isPhotoObligatory(long outletId) {
        // Checks the flag of the outlet's current period, read again on each call.
        return MainDbProvider.hasRows(s_IS_PHOTO_OBLIGATORY.replace("[InvPeriodId]", escapeLiteral(getCurrentInventoryPeriodId(outletId))));
    }

    /**
     * True when some POS whose NFC code has the fixed prefix is either inventoried for the outlet
     * or located there.
     */
    public static boolean isPOSBeaconExists(long outletId) {
        return MainDbProvider.hasRows(s_IS_POS_BEACON_EXISTS.replace("[OL_Id]", Long.toString(outletId)));
    }

    /**
     * Copies staged rows, deletes marked rows and then removes the no-equipment placeholder when
     * the visit has any other result, before clearing staged inventory rows. getQueriesForSave
     * covers the same steps with one SQL statement and also saves scan codes.
     */
    @Deprecated
    public static void finalSave(long visitId) {
        MainDbProvider.execBlock(new String[]{
                sSAVE,
                sDELETE_MARKED
        });
        final String id = getEmptyInventoryIdForCurrentVisit(visitId);
        // A placeholder id exists only when the visit has a result-9 row in the main table or in
        // staging.
        if (id != null) {
            final boolean hasUsedPos = MainDbProvider.queryForLong("SELECT count(Inv_Id) " +
                    "FROM tblPOSInventoryItems " +
                    "WHERE Result != " + RESULT_NO_POS_IN_OUTLET + " AND OlCard_id = " + String.valueOf(visitId)) > 0;
            if (hasUsedPos) {
                MainDbProvider.execSQL("DELETE FROM tblPOSInventoryItems WHERE Inv_Id = '[InvID]'".replace("[InvID]", escapeLiteral(id)));
            }
        }
        cancel();
    }

    /**
     * Returns statements for the caller to run in this order. Example: for visit 42 the list is
     * copy, purge marked, drop the visit 42 placeholder when other results exist, copy scan codes,
     * optionally clear staged codes, then clear staged inventory rows.
     */
    public static List<String> getQueriesForSave(long visitId) {
        List<String> queries = new ArrayList<>();
        queries.add(sSAVE);
        queries.add(sDELETE_MARKED);
        queries.add(DbInventorization.sDELETE_NO_EQUIPMENT_MARK_IF_IT_IS
                       .replace("[visitId]", Long.toString(visitId)));
        queries.add(SAVE_CODE_QUERIES[0]);
        // When the preference is not 0, staged scan codes are copied but stay in staging.
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 0) {
            queries.add(SAVE_CODE_QUERIES[1]);
        }
        queries.add(SQL_CANCEL);
        return queries;
    }

    public static List<String> getQueriesForCancel() {
        // Returns a mutable copy, so callers can append statements without touching sCANCEL_DATA.
        final List<String> queries = new ArrayList<String>();
        queries.addAll(Arrays.asList(sCANCEL_DATA));
        return queries;
    }


    public static void cancel() {
        // Clears only staged inventory rows; staged scan codes and POS records stay.
        MainDbProvider.execSQL(SQL_CANCEL);
    }

    /**
     * Doubles single quotes so the value can sit inside a '…' SQL literal, turning it's into
     * it''s; null comes back as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * A null id gets a new GUID, and a null result becomes the text null through String.valueOf,
     * which is SQL NULL. isPresent decides whether group, type, brand and year are kept or
     * cleared.
     */
    public static InventorizationModel getInitialDataForPOS(String id,Short result, int absentReasonId, int posId , boolean isPresent) {
        final String query = sGET_POS_BY_ID
                .replace("[POSId]", String.valueOf(posId))
                .replace("[Result]", String.valueOf(result))
                .replace("[present]", isPresent ? "1" : "null")
                .replace("[AbsentReason]", Integer.toString(absentReasonId))
                .replace("[InvID]", escapeLiteral(id == null ? Commons.makeNewGuidForDB() : id));
        return InventorizationDao.get().getInventorizationModel(query);
    }

    public static void deleteNewPos(String id) {
        // Unregisters the item's staged content before marking the item itself as deleted.
        final String contentInvId = MainDbProvider.queryForString(sGET_CONTENTID_FOR_ITEM.replace("[invId]", escapeLiteral(id)));

        if (contentInvId != null) {
            String generatedString = DBVisitPhotosClassification.generateStringFromArrayForQuery(new String[]{contentInvId});
            DbContent.unregisterContentsFromMdb(generatedString);
        }

        MainDbProvider.execSQL(sMARK_AS_DELETE.replace("[InvID]", escapeLiteral(id)));
    }

    /**
     * True when the period has any group assignments, which decides whether SQL_GROUP_FILTER is
     * spliced in.
     */
    private static boolean existsGroupsForInaPeriod(String currentInventoryPeriodId) {
        final String query = SQL_IS_GROUP_EXISTS.replace("[InvPeriodId]", escapeLiteral(currentInventoryPeriodId));
        return MainDbProvider.queryForLong(query) > 0;
    }

    public static String getCurrentInventoryPeriodId(long outletId) {
        // The outlet id is inserted as a number into the period template.
        return MainDbProvider.queryForString(sGET_PERIOD_MULTI_CUSTOMER.replace("[OL_ID]", String.valueOf(outletId)));
    }

    public static String getCurrentInventoryPeriodIdForCurrentVisit() {
        // Uses the visit header being edited to find the outlet.
        return MainDbProvider.queryForString(sGET_PERIOD_MULTI_CUSTOMER.replace("[OL_ID]", "(SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1)"));
    }

    public static boolean isSameVisit(String invId, long olCardId) {
        // Same pattern as isSameSession, comparing the row's OlCard_id with the given visit id.
        final String query = ("SELECT OlCard_id = '[OlCardId]' FROM vwPOSInventoryItems " +
                "WHERE Inv_ID = '[InvID]'")
                .replace("[OlCardId]", String.valueOf(olCardId))
                .replace("[InvID]", escapeLiteral(invId));
        return MainDbProvider.queryForLong(query) != 0;
    }

    public static short getInventoryType(long outletId) {
        // The period id is read again, so the type always follows the outlet's current period.
        final short invType = (short) MainDbProvider.queryForLong("SELECT Type FROM tblPOSInventoryPeriods " +
                "WHERE InvPeriodId = '" + escapeLiteral(DbInventorization.getCurrentInventoryPeriodId(outletId)) + "'");
        // Type 0 stays 0, which is none of the named types; 1 and 2 pass through, and every other
        // value, such as 3 or 5, becomes TYPE_EVERY_VISIT.
        switch (invType) {
            case 0:
                return 0;
            case 1:
                return TYPE_CURRENT;
            case 2:
                return TYPE_YEAR;
            default:
                return TYPE_EVERY_VISIT;
        }

    }

    /**
     * An empty AllowPOSCharLength is turned into NULL by NULLIF.
     */
    public static String getAllowedLengthsForSerial(int posTypeId) {
        return MainDbProvider.queryForString("SELECT NULLIF(AllowPOSCharLength,'') AllowPOSCharLength FROM tblPOSTypes " +
                "WHERE POSType_Id = '" + String.valueOf(posTypeId) + "'");
    }

    /**
     * Decides whether inventory is due in the current cycle, and returns true when the query finds
     * no data.
     */
    public static boolean checkCycles() {
        try (Cursor cursor = MainDbProvider.query(SQL_DATA_FOR_CYCLE_CHECK)) {
            if (cursor != null && cursor.getCount() > 0) {
                final double[] days = new double[4];
                boolean reviewVisit = false;
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < days.length; ++i) {
                        days[i] = cursor.getDouble(i);
                    }
                    reviewVisit = cursor.getInt(4) > 0;
                }
                final double startPeriodDate = days[0];
                final double todayDate = days[1];
                final double cycle = days[2];
                final double lastVisitDate = days[3];
                // Example: start 100, today 130, cycle 7 gives 4 whole cycles, so the current
                // cycle began on day 128. A last visit on day 125 returns true, while one on day
                // 129 returns false unless it is a review visit.
                final int cyclesPassed = (int) ((todayDate - startPeriodDate) / cycle);
                // A zero cycle, a last visit dated after today or a review visit always counts as
                // due; the zero check comes first, so a zero-length cycle is never used in the
                // comparison.
                return cycle == 0 || startPeriodDate + cyclesPassed * cycle > lastVisitDate
                        || lastVisitDate > todayDate || reviewVisit;
            }
        }
        return true;
    }

    /**
     * Returns SQL text rather than a result, and always keys on the visit being edited
     * (OLCard_id).
     */
    public static String getObligatoryRule(long outletId) {
        final String invPeriodId = getCurrentInventoryPeriodId(outletId);
        return SQL_OBLIGATORY_EVERY_VISIT_INVENTORY_NOT_CHECKED
                .replace("[list_query]", SAL_GET_EVERY_VISIT_LIST.replace("[$$filter$$]", ""))
                .replace("[ID_CONDITION]", "OLCard_id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) ")
                .replace("[ID_COLUMN]", "OLCard_id")
                .replace("[empty_inventory_query]", SQL_EVERY_VISIT_INVENTORY_EMPTY_EXISTS)
                .replace("[InventoryPeriodByGroup]", existsGroupsForInaPeriod(invPeriodId == null ? "" : invPeriodId) ? SQL_GROUP_FILTER : "").replace("[OL_ID]", String.valueOf(outletId))
                .replace("[InvPeriodId]", invPeriodId == null ? "" : escapeLiteral(invPeriodId));
    }

    /**
     * Visit entry point: the visit id must be greater than 0 to take the visit branch.
     */
    public static void makeInventoryRecordForPOSFromOtherOutletViaQR(long ID, long outletId) {
        makeInventoryRecordForPOSFromOtherOutletViaQR(ID, outletId, null);
    }

    /**
     * Passes 0 as the id so that the private overload takes the session branch.
     */
    public static void makeSupervisorInventoryRecordForPOSFromOtherOutletViaQR(String sessionId, long outletId) {
        makeInventoryRecordForPOSFromOtherOutletViaQR(0, outletId, sessionId);
    }

    private static void makeInventoryRecordForPOSFromOtherOutletViaQR(long ID, long outletId, String sessionId) {
        // The mode comes from the id, not from preferences: any id of 0 or below selects the
        // session branch.
        final boolean savesForSalesWorks = ID > 0;
        // [SELECTION] contains [ID], so it has to be substituted first
        final String query = SQL_GET_POS_FROM_OTHER_OUTLET_BY_QR
                .replace("[SELECTION]", savesForSalesWorks ?
                        "(SELECT OrgstructureId, OLCardDate InvDate FROM tblOutletCardH WHERE OlCard_Id=" +
                                "[ID] LIMIT 1)" : "(SELECT OrgStructureID, BeginDate" +
                        " InvDate FROM tblEventExecutionSessionH_E WHERE SessionId='[ID]' LIMIT 1)")
                .replace("[CONDITION]", savesForSalesWorks ? " OLCard_id = [ID] " : " SessionId = '[ID]' ")
                .replace("[ID_COLUMN]", savesForSalesWorks ? "OLCard_id" : "SessionId")
                .replace("[ID]", savesForSalesWorks ? String.valueOf(ID) : escapeLiteral(sessionId))
                .replace("[OL_ID]", String.valueOf(outletId))
                .replace("[InvPeriod]", escapeLiteral(DbInventorization.getCurrentInventoryPeriodId(outletId)))
                .replace("[ACTIVITY_NAME]", savesForSalesWorks ? "act_LocalPOS" : "svm_POSOutletInventory");
        MainDbProvider.execSQL(query);
    }

    public static boolean isPOSQRRecognized(int pos_id, long olCardId, String sessionId) {
        // Chooses the visit id or the session id to filter staged scan codes, depending on the
        // configured mode.
        final boolean savesForSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

        String query = SQL_IS_SCAN_CODE_RECOGNIZED
                .replace("[CONDITION]", savesForSalesWorks ? " OLCard_id = " + olCardId
                        : " SessionId = '" + escapeLiteral(sessionId) + "' ")
                .replace("[Pos_Id]", String.valueOf(pos_id));

        return MainDbProvider.hasRows(query);
    }

    /**
     * True when the code appears in neither the POS view nor the inventory view; a null QR is
     * tested as the text null.
     */
    public static boolean isQRUnique(String QR) {
        return !MainDbProvider.hasRows("SELECT 1 WHERE '" + String.valueOf(QR).replace("'", "''") + "' IN (" +
                "SELECT ScanCode FROM vwPOS " +
                "UNION ALL SELECT ScanCode FROM vwPOSInventoryItems)");
    }

    /**
     * Checks only the main and staged POS tables, unlike isQRUnique, which also checks inventory
     * rows.
     */
    public static boolean notExistsPOSWithQr(String QR) {
        return !MainDbProvider.hasRows("SELECT 1 WHERE '" + String.valueOf(QR).replace("'", "''") + "' IN (" +
                "SELECT ScanCode FROM tblPOS " +
                "UNION ALL SELECT ScanCode FROM tblPOS_E)");
    }

    /**
     * Builders for the group, type and brand pick lists.
     */
    public static class DbSpinners {
        public static List<SpinnerItemModel> createGroupList(long outletId) {
            // Group list for the outlet's current period, filtered to the period's groups when any
            // are assigned.
            final String servicePeriodId = DbInventorization.getCurrentInventoryPeriodId(outletId);
            final String query = sGET_GROUPS_LIST
                    .replace("[InventoryPeriodByGroup]", existsGroupsForInaPeriod(servicePeriodId) ? SQL_GROUP_FILTER : "")
                    .replace("[InvPeriodId]", escapeLiteral(servicePeriodId));

            return SpinnerDao.get().getSpinnerItemModels(query);
        }

        /**
         * Returns a command so that the type list can be rebuilt when the selected group changes.
         */
        public static InventoryTypeCmd createTypeList(String groupId) {
            return new InventoryTypeCmd(groupId);
        }

        public static List<SpinnerItemModel> createBrandList() {
            // Brand id -1 and concurrent brands are left out.
            final String query = "SELECT POSBrand_Id ColumnId, POSBrand_Name ColumnName " +
                    "FROM tblPOSBrands " +
                    "WHERE POSBrand_Id != -1 AND IsConcurrent == 0 " +
                    "ORDER BY POSBrand_Name COLLATE LOCALIZED";
            return SpinnerDao.get().getSpinnerItemModels(query);
        }

        /**
         * Holds the type-list SQL for one group; update replaces it and getItems runs it.
         */
        public static class InventoryTypeCmd {
            private String mSqlCmd;

            private InventoryTypeCmd(String groupId) {
                update(groupId);
            }

            public List<SpinnerItemModel> getItems() {
                return SpinnerDao.get().getSpinnerItemModels(mSqlCmd);            }

            public void update(String groupId) {
                // Only inventoried, non-concurrent types of the given group, sorted with the
                // locale-aware collation.
                mSqlCmd = "SELECT POSType_Id ColumnId, POSType_Name ColumnName " +
                        "FROM tblPOSTypes " +
                        "WHERE IsInvent == 1 AND IsConcurrent == 0 AND POSGroup_Id = '" + escapeLiteral(groupId) + "' " +
                        "ORDER BY ColumnName COLLATE LOCALIZED ";
            }
        }
    }
}
