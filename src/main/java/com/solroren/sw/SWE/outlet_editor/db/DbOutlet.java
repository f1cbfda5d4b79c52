/*
 * Builds and runs the outlet SQL over two tables: tblOutlets and an edit copy, tblOutlets_E. Edits
 * go to the copy through saveOutlet. finalSaveOutlet then moves the copy into tblOutlets, deletes
 * it, and updates SyncStatus, OrgStructureID and Area_id. getOutletEditMode reads SyncStatus from
 * the edit copy first and falls back to tblOutlets. All queries are built by plain text
 * replacement of bracketed tokens such as [ID].
 */
package com.solroren.sw.SWE.outlet_editor.db;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.db.units.SysInfoDlmColumns;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

public class DbOutlet implements SysInfoDlmColumns
{
    private static final String OWNER_ID        = "Owner_Id";
    private static final String SYNC_STATUS     = "SyncStatus";

    /**
     * getOutletSql and getEditedOutletSql fill [TABLE_NAME] with tblOutlets or tblOutlets_E.
     */
    private static final String SQL_GET_OUTLET  = "SELECT [PROJECTION] FROM [TABLE_NAME] WHERE Ol_Id=[ID]";
    /**
     * [VALUES] is a "column=?" list; the matching arguments are bound from the array passed to
     * execSQL.
     */
    private static final String SQL_SAVE_OUTLET = "UPDATE tblOutlets_E SET [VALUES] WHERE Ol_Id=[ID]";

    /**
     * Order matters: copy, then delete, then update. The REPLACE uses SELECT *, so its column list
     * maps to tblOutlets_E columns by position. The update sets Area_id from the matching
     * tblGeography GeographyOldId, or 0 when none matches.
     */
    private static final String SQL_FINAL_SAVE[] =
    {
        "REPLACE INTO tblOutlets (OL_Id, OLSubType_Id, Area_Id, OLName, OLTradingName, OLDirector, OLAddress, OLDeliveryAddress, OLTelephone, OLFax, OLEmail, OLAccountant, OLAccountantPhone, OLMarkManager, OLMarkManagerPhone, OLPurchManager, OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, OLCode, ZKPO, IPN, VATN, RR, Network_Id, OLSize, OLWHSize, VisitRate_Id, OLStockCoverDays, CashFloW_Id, Dlm, Status, Ol_Code, Proximity, Location, VisitFrequency, BankCode, BankName, BankAddress, Owner_Id, ContractNumber, ContractDate, ParentComp_Id, CreationDate, CPCode, DC_Allow, OLDistributionCentre, OlDistributionShare, DC_Delivery, DC_Payer, LicenseUsage, ContractDateFinish, AT_ID, Cust_Id, DeliveryDelay, OrgstructureId, GeographyId, ExternalFormat_ID, Appartments, KLADR_ID, Block, BlockLetter, HouseLetter, Place, Comment, CloseReason, Category, SaleType, ReturnOrderOnly, SyncStatus, SyncSessNo)SELECT * FROM tblOutlets_E WHERE Ol_Id=[ID]",
        "DELETE FROM tblOutlets_E WHERE Ol_Id=[ID]",
        "UPDATE tblOutlets set SyncStatus=[STATUS], OrgStructureID=ifnull(OrgStructureID, (select OrgStructureID from tblMobileModuleUser limit 1)), Area_id=ifnull((select GeographyOldId from tblGeography g where g.GeographyId=tblOutlets.GeographyId),0) WHERE Ol_Id=[ID]",
    };

    /**
     *
     * @param ID outlet ID
     * @return
     * <b>EN: </b> <br>
     * Flags of the permissions to create new outlets and edit existing ones
     * <b>RU: </b> <br>
     * Возвращаемое значение флагов возможностей создания новых точек и редактирования существующих
     */
    public static int getOutletEditMode(long ID)
    {
        // Starts from the user's permission bits.
        int retVal = DbMobileModuleUser.getAllowEditOutlet();

        ResultSet.Function<Cursor, Integer> func = cursor -> cursor.getInt(cursor.getColumnIndex(SYNC_STATUS));

        Integer syncStatus = MainDbProvider.queryFor(
                func,
                getEditedOutletSql(ID, new String[] {OWNER_ID, SYNC_STATUS}));


        // When the edited-copy query yields null, the committed row in tblOutlets is tried.
        if(syncStatus == null)
            syncStatus = MainDbProvider.queryFor(
                    func,
                    getOutletSql(ID, new String[] {OWNER_ID, SYNC_STATUS}));

        if(syncStatus != null)
        {
            // For an outlet with new sync status, bits 2 and 4 are added; for example, retVal 1
            // becomes 7.
            if (SyncStatusFlag.isNew(syncStatus))
            {
                if ((retVal & 2) == 0)
                    retVal |= 2;
                if ((retVal & 4) == 0)
                    retVal |= 4;
            }
        }

        return retVal;
    }


    static void saveOutlet(long outletId, String values, Object[] valuesList)
    {
        MainDbProvider.execSQL(SQL_SAVE_OUTLET.replace("[ID]", String.valueOf(outletId)).replace("[VALUES]", values), valuesList);
    }

    static void finalSaveOutlet(long outletID)
    {
        MainDbProvider.execSQL(SQL_FINAL_SAVE[0].replace("[ID]", String.valueOf(outletID)));
        MainDbProvider.execSQL(SQL_FINAL_SAVE[1].replace("[ID]", String.valueOf(outletID)));
        // [STATUS] becomes the SQL expression that qrySetNotSynced builds over the SyncStatus
        // column.
        MainDbProvider.execSQL(SQL_FINAL_SAVE[2].replace("[STATUS]", SyncStatusFlag.qrySetNotSynced("SyncStatus")).replace("[ID]", String.valueOf(outletID)));
    }

    public static String getOutletSql(long ID, String[] projection)
    {
        return SQL_GET_OUTLET.replace("[ID]", String.valueOf(ID)).replace("[TABLE_NAME]", "tblOutlets").replace("[PROJECTION]", projectionToString(projection));
    }

    public static String getEditedOutletSql(long ID, String[] projection)
    {
        return SQL_GET_OUTLET.replace("[ID]", String.valueOf(ID)).replace("[TABLE_NAME]", "tblOutlets_E").replace("[PROJECTION]", projectionToString(projection));
    }

    /**
     * Joins column names with ", "; for example, {"Owner_Id","SyncStatus"} gives "Owner_Id,
     * SyncStatus". An empty array throws ArrayIndexOutOfBoundsException at the last append.
     */
    private static String projectionToString(String[] projection)
    {
        StringBuilder sb = new StringBuilder();

        for (int i=0; i<projection.length-1; i++) {
            sb.append(projection[i]);
            sb.append(", ");
        }

        sb.append(projection[projection.length-1]);

        return sb.toString();
    }


}
