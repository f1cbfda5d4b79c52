/*
 * Stores outlet rows in a saved table and in an edit copy with the same columns, and builds the
 * SQL that moves a row between them. startEditOutlet copies the saved row into the edit table,
 * saveOutlet updates that copy from ContentValues, and finalSaveOutlet writes the copy back,
 * deletes it and marks the saved row not synced; cancelEdit only deletes the copy. createOutlet
 * skips the copy step and inserts a new row straight into the edit table, filled from the default
 * values in the rule list. getOutletEditMode combines user settings with the outlet's sync status,
 * status and orgstructure to produce a bit mask of allowed edits. The change notifiers of both
 * tables fire after saving, final saving, cancelling and creating, but not after startEditOutlet.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.db.units.SysInfoDlmColumns;
import com.solroren.sw.SWE.db.units.SysInfoStatusColumns;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

import java.util.Date;

/**
 * Has only static members, and the private constructor prevents instances; the constants of the
 * implemented column interfaces are inherited here.
 */
public class DbOutlet implements BaseColumns, SysInfoDlmColumns, SysInfoStatusColumns
{
    private static final String TABLE_NAME = "tblOutlets";
    /**
     * Edit copy of the outlet table; a row exists here only between startEditOutlet or
     * createOutlet and finalSaveOutlet or cancelEdit.
     */
    private static final String TABLE_NAME_EDITED = TABLE_NAME + "_E";

    /**
     * Column names of both outlet tables; the same strings serve as ContentValues keys and as
     * column names in the generated SQL.
     */
    public static final String ID_key = "OL_Id";
    public static final String SUBTYPE_ID_i = "OLSubType_Id";
    public static final String AREA_ID_i = "Area_Id";
    public static final String NAME_s = "OLName";
    public static final String TRAIDING_NAME_s = "OLTradingName";
    public static final String DIRECTOR_s = "OLDirector";
    public static final String ADDRESS_s = "OLAddress";
    public static final String DELIVERY_ADDRESS_s = "OLDeliveryAddress";
    public static final String TELEPHONE_s = "OLTelephone";
    public static final String FAX_s = "OLFax";
    public static final String EMAIL_s = "OLEmail";
    public static final String ACCOUNTANT_s = "OLAccountant";
    public static final String ACCOUNTANT_PHONE_s = "OLAccountantPhone";
    public static final String MARK_MANAGER_s = "OLMarkManager";
    public static final String MARK_MANAGER_PHONE_s = "OLMarkManagerPhone";
    public static final String PURCH_MANAGER_s = "OLPurchManager";
    public static final String OPEN_TIME_dt = "OLOpenTime";
    public static final String CLOSE_TIME_dt = "OLCloseTime";
    public static final String BREAK_TIME_FROM_dt = "OLBreakTimeFrom";
    public static final String BREAK_TIME_TO_dt = "OLBreakTimeTo";
    public static final String CODE_s = "Ol_Code";
    public static final String ZKPO_s = "ZKPO";
    public static final String IPN_s = "IPN";
    public static final String VATN_s = "VATN";
    public static final String RR_s = "RR";
    public static final String BANK_CODE_s = "BankCode";
    public static final String BANK_NAME_s = "BankName";
    public static final String BANK_ADDRESS_s = "BankAddress";
    public static final String NETWORK_ID_i_ = "Network_Id";
    public static final String SIZE_f_ = "OLSize";
    public static final String WHSIZE_f_ = "OLWHSize";
    public static final String VISIT_RATE_ID_ti_ = "VisitRate_Id";
    public static final String STOCK_COVER_DAYS_ti_ = "OLStockCoverDays";
    public static final String PROXIMITY_i_ = "Proximity";
    public static final String DELIVERY_DELAY_ti_ = "DeliveryDelay";
    public static final String CASH_FLOW_ID_ti_ = "CashFloW_Id";
    public static final String LOCATION_i_ = "Location";
    public static final String VISIT_FREQUENCY_i = "VisitFrequency";
	public static final String ORGSTRUCTURE_ID = "OrgstructureId";    
	public static final String GEOGRAPHY_ID_s = "GeographyId";
	public static final String CONTRACT_NUMBER_s_ = "ContractNumber";
	public static final String CONTRACT_DATE_dt_ = "ContractDate";
	public static final String CONTRACT_DATE_FINISH_dt_ = "ContractDateFinish";
	public static final String PARENT_COMP_ID_id_ = "ParentComp_Id";
	public static final String CREATION_DATE_dt = "CreationDate";
	public static final String CP_CODE_s_ = "CPCode";
	public static final String DC_ALLOW_ti = "DC_Allow";
	public static final String DISTRIBUTION_CENTER_bi_ = "OLDistributionCentre";
	public static final String DISTRIBUTION_SHARE_f_ = "OlDistributionShare";
	public static final String DC_DELIVERY_b = "DC_Delivery";
	public static final String DC_PAYER_b = "DC_Payer";
	public static final String LICENSE_USAGE_ti = "LicenseUsage";
	public static final String AT_ID_i_ = "AT_ID";
	public static final String CUSTOMER_ID_i = "Cust_Id";
    public static final String STATUS_ti = "Status";
    public static final String SYNC_STATUS_ti = "SyncStatus";

    /**
     * Values passed as the insert and update rule of each column in populateRuleKeeper; the only
     * RuleKeeper in this class, the lambda in createOutlet, ignores them.
     */
    enum Rule {NO_ACTION, REMOVE, UPDATE_WITH_DEF, SET_TO_DEF, ADD_DEF};

    /**
     * Sentinel id: getOutlet and getEditedOutlet drop the WHERE clause when they receive it and
     * select every row.
     */
    public static final long ALL_THAT_SHE_WANTS = Long.MAX_VALUE;

    private DbOutlet(){};

    /**
     * Starts from the user's edit mask and adjusts bits 2, 4, 8 and 0x10 for one outlet; when
     * neither table has a row for the id, the user's mask is returned unchanged.
     */
    public static int getOutletEditMode(long outletId)
    {
        int editMode = DbMobileModuleUser.getAllowEditOutlet();
        boolean isOrgstructureEqual = false;

        String getExistedOutlet = DbOutlet.getOutlet(outletId);
        String getExistedOutletE = DbOutlet.getEditedOutlet(outletId);

        Cursor c = null;

        try
        {
            // The edited-copy query is passed before the saved-row query, so a row in the edit
            // table is the one checked for sync status, status and orgstructure.
            c = MainDbProvider.queryFindFirstResult(getExistedOutletE, getExistedOutlet);
            if (c.moveToFirst())
            {
                int syncStatusFlag = c.getInt(c.getColumnIndex(DbOutlet.SYNC_STATUS_ti));
                if(SyncStatusFlag.isNew(syncStatusFlag))
                {
                    // an outlet that was never synced gets every edit flag and the coordinates flag
                    if ((editMode & 2) == 0)
                    {
                        editMode = editMode | 2;
                    }
                    if ((editMode & 4) == 0)
                    {
                        editMode = editMode | 4;
                    }
                    if ((editMode & 8) == 0)
                    {
                        editMode = editMode | 8;
                    }
                        editMode = editMode | 0x10;
                }
                else
                {
                    int outletStatus;
                    String orgId =  c.getString (c.getColumnIndex(DbOutlet.ORGSTRUCTURE_ID));
                    outletStatus = c.getInt(c.getColumnIndex(DbOutlet.STATUS_ti));
                    // A null orgstructure counts as different from the user's, which later clears
                    // bits 2 and 4.
                    isOrgstructureEqual = orgId != null && orgId.equals(DbMobileModuleUser.getOrgstructureId());

                    // This setting gates bit 8 below: 2 always removes it, 0 keeps it only for the
                    // user's own orgstructure, and any other value also keeps it for other
                    // orgstructures.
                    int inner = UserPrefs.getObj().PERMISSION_TO_EDIT_TT_CUSTOM_FIELDS.get();

                    // Runs before bits 2 and 4 can be cleared below, so the coordinates bit
                    // depends on bit 2 as the user setting or the previous steps left it.
                    if ((editMode & 2) > 0)
                     {
                        if (allowGetGPSForOutlet(outletId,isOrgstructureEqual,String.valueOf(outletStatus)))
                         {
                            editMode = editMode | 0x10;
                         }
                    }

                    // Each XOR is guarded by a test that the bit is set, so it only clears the
                    // bit; for example a mask of 6 with a foreign orgstructure or a non-editing
                    // status becomes 0.
                    if (!isOrgstructureEqual || !isStatusInEditingStatuses(String.valueOf(outletStatus)))
                    {
						if ((editMode & 2) > 0)
						{
	                        editMode = editMode ^ 2;
						}
						if ((editMode & 4) > 0)
						{
	                        editMode = editMode ^ 4;
						}
                    }



                    // The empty branch keeps bit 8. For example, with inner=1, a foreign
                    // orgstructure and an editing status, bit 8 stays; with inner=0 in the same
                    // case it is cleared.
                    if ((isOrgstructureEqual || inner!=0) && inner!=2 && isStatusInEditingStatuses(String.valueOf(outletStatus)))
                    {

                    }
                    else
                    {
                        if ((editMode & 8) > 0)
                        {
                            editMode = editMode ^ 8;
                        }

                    }
                }
             }
        }
        finally
        {
            // The cursor is closed on every path, including when a column lookup throws.
            if (c != null)
                c.close();
        }
        return editMode;
    }

    /**
     * Returns false when the mode flag is on, GPS is off, or the status is not editing; otherwise,
     * in only-if-absent mode it returns true only when the outlet has no coordinates.
     */
    public static boolean allowGetGPSForOutlet(long outletId, boolean isOrgstructureEqual,  String outletStatus)
    {
        boolean b;
        Preferences pref = Preferences.getObj();
        UserPrefs userPref = UserPrefs.getObj();

        if (pref.B_MARS_MODE.get() || !userPref.USE_GPS.get() || !isStatusInEditingStatuses(outletStatus))
        {
            b = false;
        }
        else if (userPref.GET_COORDINATES_ONLY_IF_ABSENT.get())
        {
            b = !DbOutletCoordinates.hasCoordinates(outletId);
        }
        else
        {
            // In the general mode the global coordinates preference must also be on, and an outlet
            // from another orgstructure qualifies only when it has no coordinates yet.
            b = pref.getOutletCoordinates() &&
                    (isOrgstructureEqual || !DbOutletCoordinates.hasCoordinates(outletId));
        }
        return b;
    }

    /**
     * Writes the given columns into the edit copy only; nothing reaches the saved table until
     * finalSaveOutlet. Notifiers fire only when a row was updated, so saving an outlet that was
     * never opened for editing is silent.
     */
    public static void saveOutlet(long outletId, ContentValues cnv)
    {
        if (update(TABLE_NAME_EDITED, cnv, ID_key + "=" + outletId) > 0)
        {
            Notifier.tblOutlets.fireEvent();
            Notifier.tblOutlets_E.fireEvent();
        }
    }

    /**
     * Commits an edit: the saved row is replaced from the edit copy, the copy is deleted, and the
     * saved row is marked not synced with its area recomputed.
     */
    public static void finalSaveOutlet(long outletId)
    {
        // SELECT * fills the listed columns by position, so the edit table's column order must
        // match this list, which is also the order startEditOutlet copies in.
        MainDbProvider.execSQL(
                "REPLACE INTO tblOutlets (OL_Id, OLSubType_Id, Area_Id, OLName, OLTradingName, OLDirector, OLAddress, " +
                        "OLDeliveryAddress, OLTelephone, OLFax, OLEmail, OLAccountant, OLAccountantPhone, " +
                        "OLMarkManager, OLMarkManagerPhone, OLPurchManager, OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, " +
                        "OLCode, ZKPO, IPN, VATN, RR, Network_Id, OLSize, OLWHSize, VisitRate_Id, " +
                        "OLStockCoverDays, CashFloW_Id, Dlm, Status, Ol_Code, " +
                        "Proximity, Location, VisitFrequency, BankCode, BankName, "+
						"BankAddress, Owner_Id, ContractNumber, ContractDate, ParentComp_Id, "+
						"CreationDate, CPCode, DC_Allow, OLDistributionCentre, OlDistributionShare, "+
						"DC_Delivery, DC_Payer, LicenseUsage, ContractDateFinish, AT_ID, "+
						"Cust_Id, DeliveryDelay, OrgstructureId, GeographyId, "+
						"ExternalFormat_ID, Appartments, KLADR_ID, Block, BlockLetter, HouseLetter, "+
						"Place, Comment, CloseReason, Category, SaleType, "+
						"ReturnOrderOnly, SyncStatus, SyncSessNo) "+
                        "SELECT * FROM tblOutlets_E WHERE " + ID_key + "=" + outletId);

        // Must follow the REPLACE; deleting first would leave nothing to copy back.
        MainDbProvider.execSQL("DELETE FROM [" + TABLE_NAME_EDITED + "] WHERE " + ID_key + "=" + outletId);
        // Area_id is looked up from the geography row with the same GeographyId and falls back to
        // 0 when no row matches.
        MainDbProvider.execSQL("UPDATE " + DbOutlet.TABLE_NAME + " set SyncStatus=" + SyncStatusFlag.qrySetNotSynced(SYNC_STATUS_ti) +
                ", Area_id=ifnull((select GeographyOldId from tblGeography g where g.GeographyId=" + DbOutlet.TABLE_NAME +".GeographyId),0) " +
                "WHERE " + ID_key + "=" + outletId);
        Notifier.tblOutlets.fireEvent();
        Notifier.tblOutlets_E.fireEvent();
    }

    /**
     * Opens an edit by copying the saved row into the edit table; the SELECT has no target column
     * list, so values land by position in the edit table's column order. No notifier fires here.
     */
    public static void startEditOutlet(long outletId)
    {
        MainDbProvider.execSQL("REPLACE INTO tblOutlets_E SELECT OL_Id, " +
                "OLSubType_Id, Area_Id, OLName, OLTradingName, OLDirector, OLAddress, OLDeliveryAddress, " +
                "OLTelephone, OLFax, OLEmail, OLAccountant, OLAccountantPhone, OLMarkManager, OLMarkManagerPhone, " +
                "OLPurchManager, OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, OLCode, ZKPO, IPN, VATN, RR, " +
                "Network_Id, OLSize, OLWHSize, VisitRate_Id, OLStockCoverDays, CashFloW_Id, " +
                "Dlm, Status, Ol_Code, Proximity, Location, VisitFrequency, BankCode, BankName, " +
                "BankAddress, Owner_Id, ContractNumber, ContractDate, ParentComp_Id, CreationDate, CPCode, " +
				"DC_Allow, OLDistributionCentre, OlDistributionShare, DC_Delivery, DC_Payer, " +
				"LicenseUsage, ContractDateFinish, AT_ID, Cust_Id, " +
				"DeliveryDelay, OrgstructureId, GeographyId, ExternalFormat_ID, " +
				"Appartments, KLADR_ID, Block, BlockLetter, HouseLetter, " +
				"Place, Comment, CloseReason, Category, " +
				"SaleType, ReturnOrderOnly, SyncStatus, SyncSessNo " +
                " FROM tblOutlets WHERE " + ID_key + "=" + outletId);
    }


    /**
     * Discards the edit copy; notifiers fire only when a row was actually deleted.
     */
    public static void cancelEdit(long outletId)
    {
        if (MainDbProvider.execSQL("DELETE FROM " + TABLE_NAME_EDITED + " WHERE " + ID_key + "=" + outletId) > 0)
        {
            Notifier.tblOutlets.fireEvent();
            Notifier.tblOutlets_E.fireEvent();
        }
    }

    /**
     * The new outlet exists only in the edit table until finalSaveOutlet copies it into the saved
     * table.
     */
    public static void createOutlet(long newOutletId)
    {
        ContentValues cnv = new ContentValues();
        // The lambda stores each column's default value and ignores the invalid value and both
        // rules; a null default still adds the key, so that column is written as NULL.
        populateRuleKeeper((column, invalid, defaultValue, insertRule, updateRule, serverColumn) -> cnv.put(column, defaultValue));
        // Overwrites the Dlm default, because RuleKeeper.DATE_NOW is computed once when the
        // interface is first initialised and would hold a stale time.
        cnv.put("Dlm", Double.toString(JulianDay.dateToJulianDay(new Date())));
        cnv.put(ID_key, newOutletId);
        // Replaces the -1 default with the current user's orgstructure, so getOutletEditMode later
        // treats the outlet as the user's own.
        cnv.put(ORGSTRUCTURE_ID,String.valueOf( DbMobileModuleUser.getOrgstructureId()));
        // The code is a hyphen followed by the id; for id 42 it is "-42".
        cnv.put(DbOutlet.CODE_s, "" + "-"+ newOutletId);
        cnv.put(CUSTOMER_ID_i, getInitialCustId());
        // Keys from the rule list and the explicit puts share one map, so each later put replaced
        // the earlier default for its column.
        insert(TABLE_NAME_EDITED, cnv);

        Notifier.tblOutlets.fireEvent();
        Notifier.tblOutlets_E.fireEvent();
    }

    /**
     * Lists every column with its invalid value, default value, insert rule, update rule and
     * server column name, in that order; here the server name always equals the column name.
     */
    private static void populateRuleKeeper(RuleKeeper ruleKeeper){
        ruleKeeper.add(ID_key, null, null, Rule.REMOVE, Rule.REMOVE, ID_key);
        ruleKeeper.add(SUBTYPE_ID_i, null, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, SUBTYPE_ID_i);
        ruleKeeper.add(AREA_ID_i, null, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, AREA_ID_i);
        ruleKeeper.add(GEOGRAPHY_ID_s, null, RuleKeeper.EMPTY_STR, Rule.NO_ACTION, Rule.ADD_DEF, GEOGRAPHY_ID_s);
        ruleKeeper.add(NAME_s, null, RuleKeeper.EMPTY_STR, Rule.NO_ACTION, Rule.ADD_DEF, NAME_s);
        ruleKeeper.add(TRAIDING_NAME_s, null, RuleKeeper.EMPTY_STR, Rule.NO_ACTION, Rule.ADD_DEF, TRAIDING_NAME_s);
        ruleKeeper.add(DIRECTOR_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, DIRECTOR_s);
        ruleKeeper.add(ADDRESS_s, null, RuleKeeper.EMPTY_STR, Rule.NO_ACTION, Rule.ADD_DEF, ADDRESS_s);
        ruleKeeper.add(DELIVERY_ADDRESS_s, null, RuleKeeper.EMPTY_STR, Rule.NO_ACTION, Rule.ADD_DEF, DELIVERY_ADDRESS_s);
        ruleKeeper.add(TELEPHONE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, TELEPHONE_s);
        ruleKeeper.add(FAX_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, FAX_s);
        ruleKeeper.add(EMAIL_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, EMAIL_s);
        ruleKeeper.add(ACCOUNTANT_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, ACCOUNTANT_s);
        ruleKeeper.add(ACCOUNTANT_PHONE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, ACCOUNTANT_PHONE_s);
        ruleKeeper.add(MARK_MANAGER_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, MARK_MANAGER_s);
        ruleKeeper.add(MARK_MANAGER_PHONE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, MARK_MANAGER_PHONE_s);
        ruleKeeper.add(PURCH_MANAGER_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, PURCH_MANAGER_s);
        ruleKeeper.add(OPEN_TIME_dt, null, RuleKeeper.TIME_ZERO, Rule.NO_ACTION, Rule.ADD_DEF, OPEN_TIME_dt);
        ruleKeeper.add(CLOSE_TIME_dt, null, RuleKeeper.TIME_ZERO, Rule.NO_ACTION, Rule.ADD_DEF, CLOSE_TIME_dt);
        ruleKeeper.add(BREAK_TIME_FROM_dt, null, RuleKeeper.TIME_ZERO, Rule.NO_ACTION, Rule.ADD_DEF, BREAK_TIME_FROM_dt);
        ruleKeeper.add(BREAK_TIME_TO_dt, null, RuleKeeper.TIME_ZERO, Rule.NO_ACTION, Rule.ADD_DEF, BREAK_TIME_TO_dt);
        ruleKeeper.add(ZKPO_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, ZKPO_s);
        ruleKeeper.add(IPN_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, IPN_s);
        ruleKeeper.add(VATN_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, VATN_s);
        ruleKeeper.add(RR_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, RR_s);
        // Unlike most columns, this one uses the same value as both its invalid value and its
        // default.
        ruleKeeper.add(NETWORK_ID_i_, RuleKeeper.M2, RuleKeeper.M2, Rule.NO_ACTION, Rule.ADD_DEF, NETWORK_ID_i_);
        ruleKeeper.add(SIZE_f_, RuleKeeper.M1_DOUBLE, null, Rule.NO_ACTION, Rule.NO_ACTION, SIZE_f_);
        ruleKeeper.add(WHSIZE_f_, RuleKeeper.M1_DOUBLE, null, Rule.NO_ACTION, Rule.NO_ACTION, WHSIZE_f_);
        ruleKeeper.add(VISIT_RATE_ID_ti_, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION, Rule.ADD_DEF, VISIT_RATE_ID_ti_);
        ruleKeeper.add(STOCK_COVER_DAYS_ti_, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION, Rule.ADD_DEF, STOCK_COVER_DAYS_ti_);
        ruleKeeper.add(DELIVERY_DELAY_ti_, RuleKeeper.M1, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, DELIVERY_DELAY_ti_);
        ruleKeeper.add(CASH_FLOW_ID_ti_, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION, Rule.ADD_DEF, CASH_FLOW_ID_ti_);
        // The only column whose insert rule is UPDATE_WITH_DEF; its default is the time cached in
        // DATE_NOW.
        ruleKeeper.add("Dlm", null, RuleKeeper.DATE_NOW, Rule.UPDATE_WITH_DEF, Rule.SET_TO_DEF, "Dlm");
        ruleKeeper.add(STATUS_ti, null, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, STATUS_ti);
        ruleKeeper.add(CODE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, CODE_s);

        ruleKeeper.add(PROXIMITY_i_, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION, Rule.ADD_DEF, PROXIMITY_i_);
        ruleKeeper.add(LOCATION_i_, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION, Rule.ADD_DEF, LOCATION_i_);
        ruleKeeper.add(VISIT_FREQUENCY_i, null, RuleKeeper.P7, Rule.NO_ACTION, Rule.ADD_DEF, VISIT_FREQUENCY_i);
        ruleKeeper.add(BANK_CODE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, BANK_CODE_s);
        ruleKeeper.add(BANK_NAME_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, BANK_NAME_s);
        ruleKeeper.add(BANK_ADDRESS_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, BANK_ADDRESS_s);
		ruleKeeper.add(ORGSTRUCTURE_ID, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION, Rule.ADD_DEF, ORGSTRUCTURE_ID);
		ruleKeeper.add(CONTRACT_NUMBER_s_, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, CONTRACT_NUMBER_s_);
		ruleKeeper.add(CONTRACT_DATE_dt_, RuleKeeper.M1_DOUBLE, RuleKeeper.JULIANDAY, Rule.NO_ACTION, Rule.ADD_DEF, CONTRACT_DATE_dt_);		
		ruleKeeper.add(PARENT_COMP_ID_id_, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION, Rule.ADD_DEF, PARENT_COMP_ID_id_);
		ruleKeeper.add(CREATION_DATE_dt, null, RuleKeeper.JULIANDAY, Rule.REMOVE, Rule.SET_TO_DEF, CREATION_DATE_dt);
		ruleKeeper.add(CP_CODE_s_, RuleKeeper.EMPTY_STR, RuleKeeper.EMPTY_STR, Rule.NO_ACTION, Rule.ADD_DEF, CP_CODE_s_);
		ruleKeeper.add(DC_ALLOW_ti, null, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, DC_ALLOW_ti);		
		ruleKeeper.add(DISTRIBUTION_CENTER_bi_, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION, Rule.ADD_DEF, DISTRIBUTION_CENTER_bi_);		
		ruleKeeper.add(DISTRIBUTION_SHARE_f_, RuleKeeper.M1_DOUBLE, null, Rule.NO_ACTION, Rule.NO_ACTION, DISTRIBUTION_SHARE_f_);
		ruleKeeper.add(DC_DELIVERY_b, null, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, DC_DELIVERY_b);		
		ruleKeeper.add(DC_PAYER_b, null, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, DC_PAYER_b);		
		ruleKeeper.add(LICENSE_USAGE_ti, null, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, LICENSE_USAGE_ti);		
		ruleKeeper.add(CONTRACT_DATE_FINISH_dt_, RuleKeeper.M1_DOUBLE, null, Rule.NO_ACTION, Rule.NO_ACTION, CONTRACT_DATE_FINISH_dt_);
		ruleKeeper.add(CUSTOMER_ID_i, null, RuleKeeper.M1, Rule.NO_ACTION, Rule.ADD_DEF, CUSTOMER_ID_i);
		ruleKeeper.add(AT_ID_i_, RuleKeeper.M1, RuleKeeper.P1, Rule.NO_ACTION, Rule.ADD_DEF, AT_ID_i_);
        // The insert rule is null rather than a Rule value, and the default is the string "9".
        ruleKeeper.add(SYNC_STATUS_ti, null, String.valueOf(9), null, Rule.SET_TO_DEF, SYNC_STATUS_ti);
    }

    /**
     * Builds the customer id for a new outlet from the customers table.
     */
    private static int getInitialCustId()
    {
        return MainDbProvider.queryForInt(sGET_INITIAL_CUSTOMER_ID_QUERY);
    }

    /**
     * The extra -1 row is added only when more than one customer exists. For example, customers
     * {5} give 5, customers {5, 7} give -1, and an empty table gives NULL.
     */
    private static final String sGET_INITIAL_CUSTOMER_ID_QUERY =
         "SELECT min(cust_id)"
        +" FROM ("
        +"  SELECT cust_id"
        +"  FROM tblCustomers"
        +"  UNION ALL"
        +"  SELECT -1 WHERE (SELECT count(*) FROM tblCustomers)>1"
        +") x";

    /**
     * Builds "UPDATE [t] SET [a]=?,[b]=? WHERE ..." with one bound value per key and returns the
     * count reported by execSQL; a null where updates every row.
     */
    private static int update(String tableName, ContentValues cnv, String where)
    {
        StringBuilder statement = new StringBuilder();
        statement.append("UPDATE [").append(tableName).append("] SET ");
        // Keys are read once into an array, and values[i] is filled in the same loop, so
        // placeholders and bound values stay paired whatever order the map returns.
        String keys[] = cnv.keySet().toArray(new String[]{});
        Object values[] = new Object[keys.length];
        int i = 0;
        for (String key : keys)
        {
            if (i > 0)
                statement.append(",");
            statement.append("[").append(key).append("]=?");
            values[i] = cnv.get(key);
            i++;
        }

        if (where != null)
        {
           statement.append(" WHERE ").append(where);
        }

        return MainDbProvider.execSQL(statement.toString(), values);
    }

    /**
     * Builds "REPLACE INTO [t]([a],[b])values(?,?)", so a row whose key already exists in the
     * table is replaced instead of failing.
     */
    private static void insert(String tableName, ContentValues cnv)
    {
        StringBuilder statement = new StringBuilder();
        StringBuilder placeholders = new StringBuilder();
        statement.append("REPLACE INTO [").append(tableName).append("](");
        String keys[] = cnv.keySet().toArray(new String[]{});
        Object[] values = new Object[keys.length];
        int i = 0;
        for (String key : keys)
        {
            if (i > 0)
            {
                statement.append(",");
                placeholders.append(",");
            }
            statement.append("[").append(key).append("]");
            placeholders.append("?");
            values[i] = cnv.get(key);
            i++;
        }

        // The placeholder list is built in the same loop as the column list, so both always have
        // the same count.
        statement.append(")").append("values(").append(placeholders).append(")");

        MainDbProvider.execSQL(statement.toString(), values);
    }

    /**
     * Returns SQL text rather than running it; the id is concatenated directly into the WHERE
     * clause.
     */
    public static String getOutlet(long outlet_id)
    {
        if (outlet_id == ALL_THAT_SHE_WANTS)
        {
            return "SELECT * FROM " + TABLE_NAME;
        }
        return "SELECT * FROM " + TABLE_NAME + " WHERE " + ID_key + "=" + outlet_id;
    }

    public static String getEditedOutlet(long outlet_id)
    {
        if (outlet_id == ALL_THAT_SHE_WANTS)
        {
            return "SELECT * FROM " + TABLE_NAME_EDITED;
        }
        return "SELECT * FROM " + TABLE_NAME_EDITED + " WHERE " + ID_key + "=" + outlet_id;
    }

    /**
     * Checks the status against the comma-separated list in the user setting, after removing
     * spaces from each item; for example, "1, 3" matches status "3".
     */
    private static boolean isStatusInEditingStatuses(String status)
    {
        UserPrefs pref = UserPrefs.getObj();
        String editingStatuses = pref.OUTLET_EDITING_STATUSES.get();
        String[] statuses = editingStatuses.split(",");

        boolean found = false;
        for (String item : statuses) {
            // An empty setting splits into one empty item, which never equals a status produced by
            // String.valueOf of an int.
            if (item.replace(" ", "").equals(status)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Has a single abstract method, so a lambda can implement it; the constants are the default
     * and invalid values used in populateRuleKeeper.
     */
    private interface RuleKeeper
    {
        static final String ZERO = "0";
        static final String EMPTY_STR = "";
        static final String HYPHEN = "-";
        static final String P1 = "1";
        static final String P2 = "2";
        static final String P7 = "7";
        static final String P9 = "9";
        static final String M1_DOUBLE = "-1.0";
        static final String M1 = "-1";
        static final String M2 = "-2";
        static final String TIME_ZERO = "2415018.5";
        static final String JULIANDAY = "_Jx8\u0445D:";
        static final String JULIANTIME = "_Jx8\u0445T:";
        /**
         * Not a compile-time constant, so it is computed when the interface is first initialised
         * and then stays fixed for the life of the process.
         */
        static final String DATE_NOW = Double.toString(JulianDay.dateToJulianDay(new Date()));

        /**
         * Receives one column's entry: column id, invalid value, default value, insert rule,
         * update rule and server column name.
         */
        void add(String id, String invalid, String defaultValue, Rule insert, Rule update, String serverColumnName);
    }
    
}
