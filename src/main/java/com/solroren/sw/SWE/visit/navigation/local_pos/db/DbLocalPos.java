/*
 * Builds and runs the SQLite statements behind the local equipment list of the outlet card being
 * edited (the tblOutletCardH row with Edit=1). Edits go into the tblLocalPOSOperations_E scratch
 * table: preInitTblLocalPOSOperations seeds it from saved operations, the set methods update it
 * row by row, and callers run SAVE_WS_QUERIES to copy it back or CANCEL_QUERIES to discard it.
 * DbLocalPosListCmd fills the list query template from a ListStateHolder, and LocalPosDao runs the
 * result. setItemScanCode writes to tblPOS_E and notifies listeners of that table.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosDetails;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosDetailsDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.visit.navigation.local_pos.ListStateHolder;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbLocalPos
{
	/**
	 * Sentinel for the classifier filters: -1 at a level means that level adds no condition.
	 */
	public static final long L_CATEGORIES_ALL = -1L;
	public static final long L_GROUPS_ALL = -1L;
	public static final long L_TYPES_ALL = -1L;
	
	/**
	 * Lists every local POS of the edited card's outlet with its type, group and category. It
	 * left-joins any pending operation and any scan code recorded for the act_LocalPOS activity.
	 * EquipmentExists is 1 or 0 when an operation row exists and -1 when none does. CanSetExists
	 * is true only when preference 344 holds 0 and no code was scanned. The three bracketed
	 * placeholders are replaced in DbLocalPosListCmd.update. Filter text goes after the last WHERE
	 * condition, so each fragment must start with AND.
	 */
	private static final String LOCAL_POS_LIST_QUERY_TEMPLATE;
	static {
		LOCAL_POS_LIST_QUERY_TEMPLATE = 
	          "SELECT p.LocalPOS_ID LocalPOS_ID,"
	        + "       p.LocalPOS_Code LocalPOS_Code, "

	        + "       p.LocalPOSName Name,"
	        + "       ifnull(o.EquipmentExists!=0,-1) EquipmentExists,"
	        + "       ifnull(o.EquipmentCondition,-1) EquipmentCondition,"
	        + "       ifnull(o.Comments,'') Comments,"
	        + "       ifnull(p.Serial_No,'') Serial_No,"
	        + "       p.Invent_No Invent_No,"
	        + "       ifnull(strftime('%d.%m.%Y',p.InstallationDate), '') InstallationDate,"
	        + "       ifnull(p.ThreeSideContractNumber, '') ThreeSideContractNumber,"
	        + "       ifnull(strftime('%d.%m.%Y',p.ThreeSideContractStartDate),'') ThreeSideContractStartDate,"
	        + "       ifnull(strftime('%d.%m.%Y',p.ThreeSideContractEndDate),'') ThreeSideContractEndDate,"
	        + "       ((SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=344)=0 "
	        + "         AND sc.HasCode IS NULL) CanSetExists,"
            + "       sc.HasCode IS NOT NULL CodeWasScanned,"
            + "       p.POSType_id POSType_id, "
            + "       t.POSGroup_Id POSGroup_Id, "
            + "       g.POSCategory_Id POSCategory_Id "
	        + "FROM (SELECT OlCard_id, Ol_id FROM tblOutletCardH WHERE Edit=1) c, "
	        + "     tblLocalPOS p, tblPOSBrands b, tblPOSTypes t, tblPOSGroups g "
	        + "     LEFT JOIN tblLocalPOSOperations_E o ON c.OlCard_id=o.OlCard_id "
	        + "                                        AND o.LocalPOS_ID=p.LocalPOS_ID "
            + "     LEFT JOIN (SELECT 1 HasCode, ScanCode FROM tblOutletCardScanCode "
            + "                WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH "
            + "                                 WHERE Edit=1) "
            + "                AND Activity_Id=(SELECT Activity_id FROM tblActivities "
            + "                                 WHERE Name='act_LocalPOS' LIMIT 1) "
			+ "             UNION "
			+ "                SELECT 1 HasCode, ScanCODE FROM tblOutletCardScanCode_E "
			+ "                WHERE Activity_Id=(SELECT Activity_id "
			+ "                                 FROM tblActivities "
			+ "                                 WHERE Name='act_LocalPOS' "
			+ "                                 LIMIT 1)	 "
            + "                ) sc ON sc.ScanCode=p.ScanCode "
	        + "WHERE p.Ol_id=c.Ol_id"
	        + "  AND p.POSBrand_ID=b.POSBrand_ID"
	        + "  AND p.POSType_ID=t.POSType_ID"
            + "  AND t.POSGroup_Id=g.POSGroup_Id"
	        + " [$$filter$$] [SELECTION] [SORT_ORDER]";
	}
	
	/**
	 * Copies the saved operations of the edited card into the scratch table, marked Edit=1, so
	 * editing starts from the stored state.
	 */
	public static final String PRE_INIT_TBL_LOCAL_POS_OPERATION_E =
	  "REPLACE INTO tblLocalPOSOperations_E (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) "
	+ "SELECT o.OlCard_id, o.LocalPOS_ID, o.EquipmentExists, "
	+ "       o.EquipmentCondition, o.Comments, 1 "
	+ "FROM tblOutletCardH c, tblLocalPOSOperations o "
	+ "WHERE c.Edit=1 AND c.OlCard_id=o.OlCard_id"; 
			
	/**
	 * Must run in this order. First the saved rows of the card found in the scratch table are
	 * deleted. Then every scratch row is copied in with Edit=0, and only then is the scratch table
	 * cleared. With an empty scratch table the subselect yields NULL, so nothing is deleted or
	 * copied.
	 */
	public static final String[] SAVE_WS_QUERIES = {
		"DELETE FROM tblLocalPOSOperations WHERE OlCard_id=(SELECT OlCard_id FROM tblLocalPOSOperations_E LIMIT 1)",
		"REPLACE INTO tblLocalPOSOperations (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) "
		+ "SELECT OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, 0 "
		+ "FROM tblLocalPOSOperations_E",
		"DELETE FROM tblLocalPOSOperations_E"
	};
	
	/**
	 * Discards all pending edits without touching saved operations.
	 */
	public static final String[] CANCEL_QUERIES = {"DELETE FROM tblLocalPOSOperations_E"};

	/**
	 * Upserts one scratch row for the edited card. The condition is NULL when existence is 0. An
	 * equipmentState of -1 keeps the previous condition: for example, exists=1 and state=-1 keep
	 * o.EquipmentCondition, while exists=1 and state=2 store 2.
	 */
	private static final String SET_ITEM_QUERY =
	  "REPLACE INTO tblLocalPOSOperations_E (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) "
    + "SELECT c.OlCard_id,'[localPosId]',"
    + "ifnull([equipmentExists], o.EquipmentExists),"
    + "case when [equipmentExists]=0 then null else ifnull(nullif([equipmentState], -1), o.EquipmentCondition) end,"
    + "ifnull('[comments]', o.Comments),1 "
    + "FROM tblOutletCardH c "
    + "LEFT JOIN tblLocalPOSOperations_E o ON o.OlCard_id=c.OlCard_id AND o.LocalPOS_ID='[localPosId]' "
    + "WHERE c.Edit=1";

	/**
	 * Marks as existing the local POS whose ScanCode matches and that belongs to the edited card's
	 * outlet, keeping any pending condition and comments. No matching POS means no row is written.
	 */
	private static final String SET_ITEM_QUERY_EXISTS_SCAN_CODE =
	  "REPLACE INTO tblLocalPOSOperations_E (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) "
    + "SELECT c.OlCard_id,lp.LocalPOS_Id,1 EquipmentExists,o.EquipmentCondition,o.Comments,1 "
    + "FROM tblOutletCardH c, tblLocalPOS lp "
    + "     LEFT JOIN tblLocalPOSOperations_E o ON o.OlCard_id=c.OlCard_id AND o.LocalPOS_ID=lp.LocalPOS_Id "
    + "WHERE c.Edit=1"
    + " AND lp.ScanCode='[SCAN_CODE]'"
	+ " AND lp.OL_Id=c.OL_Id ";

	/**
	 * Copies one tblPOS row into tblPOS_E with the new scan code and SyncStatus set to 1,
	 * replacing any earlier copy with the same key.
	 */
	private static final String SET_ITEM_SET_QR_SCAN_CODE =
		"REPLACE INTO tblPOS_E (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id,"
		+ " IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition,"
		+ " ReservationDate, RecoveryDate, ActivityTypes, ManufacturerId, Project, Comment,"
		+ " NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, Status, SyncStatus, SyncSessNo) "
		+ "SELECT POS_Id, '[ScanCode]', LastDateOfConfirmation, POStype_Id, POS_Name, POSBrand_Id,"
		+ " IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition,"
		+ " ReservationDate, RecoveryDate, ActivityTypes, ManufacturerId, Project, Comment,"
		+ " NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, Status, 1, SyncSessNo "
		+ "FROM tblPOS "
		+ "WHERE POS_Id = [PosId] ";

	/**
	 * UNION also removes duplicates, so a code present in both tables appears once.
	 */
	public static final String sGET_EXISTING_CODES_FROM_vwPOS =
		"SELECT ScanCode FROM tblPOS_E WHERE ScanCode IS NOT NULL " +
		"UNION " +
		"SELECT ScanCode FROM tblPOS WHERE ScanCode IS NOT NULL";
	
	public static final String sGET_EXISTING_CODES_FROM_POS =
		"SELECT ScanCode FROM tblPOS WHERE ScanCode IS NOT NULL";

	public static final String sGET_EXISTING_CODES_FROM_POS_E =
		"SELECT ScanCode FROM tblPOS_E WHERE ScanCode IS NOT NULL";

	private static String SELECT_POS_ID_WHERE_SCANCODE = "SELECT POS_Id FROM vwPOS WHERE ScanCode = '[ScanCode]'";
	/**
	 * Returns one row only when the edited card's outlet has at least one local POS.
	 */
	private static final String HAS_DATA_QUERY =
	    "SELECT 1 FROM tblLocalPOS WHERE Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1) LIMIT 1";

	/**
	 * The column aliases give the FilterIntId, FilterValue and FilterStringId shape read by
	 * FiltersDao. Brand -1 and brands without equipment are left out.
	 */
	private static final String GET_BRANDS_SQL =
        "SELECT (POSBrand_Id) FilterIntId, "
        + "(POSBrand_Name) FilterValue, "
        + "('') FilterStringId FROM tblPOSBrands WHERE POSBrand_Id !=-1 AND HasEquipment=1 ORDER BY POSBrand_Id COLLATE LOCALIZED";

	/**
	 * Reads one local POS by id, formatting dates as dd.mm.yyyy and turning null text into empty
	 * strings.
	 */
	private static final String GET_LOCAL_POS_DETAILS_QUERY =
	    "SELECT LocalPOS_Code LocalPOS_Code,LocalPOSName LocalPOSName, t.POSType_Name POSType_Name,b.POSBrand_Name POSBrand_Name,"
	        + "ifnull(Serial_No,'') Serial_No,"
	        + "Invent_No Invent_No,"
	        + " ifnull(strftime('%d.%m.%Y',InstallationDate),'') InstallationDate,"
	        + "ifnull(ThreeSideContractNumber,'') ThreeSideContractNumber,"
	        + "ifnull(strftime('%d.%m.%Y',ThreeSideContractStartDate),'') ThreeSideContractStartDate,"
	        + "ifnull(strftime('%d.%m.%Y',ThreeSideContractEndDate),'') ThreeSideContractEndDate,"
	        + "ifnull(Comments1,'') Comments1,"
	        + "ifnull(Comments2,'') Comments2,"
	        + "ifnull(Comments3,'') Comments3,"
	        + "ifnull(Comments4,'') Comments4,"
	        + "ifnull(Comments5,'') Comments5,"
	        + "ifnull(Comments6,'') Comments6,"
	        + "ifnull(Comments7,'') Comments7,"
	        + "ifnull(Comments8,'') Comments8,"
	        + "ifnull(Comments9,'') Comments9 "
	        + "FROM tblLocalPOS p, tblPOSBrands b, tblPOSTypes t "
	        + "WHERE p.LocalPOS_ID='[LOCAL_POS_ID]'"
	        + " AND p.POSType_Id=t.POSType_Id"
	        + " AND p.POSBrand_Id=b.POSBrand_Id";
	
	/**
	 * Lookup key and label pairs for equipment condition, ordered by key.
	 */
	private static final String LOCAL_POS_STATES_SQL =
		"SELECT LKey, LValue FROM tblGlobalLookup WHERE " +
		"TableName LIKE 'tblLocalPOSOperations' AND " +
		"FieldName LIKE 'EquipmentCondition' " + 
		"ORDER BY LKey";

	/**
	 * True when HAS_DATA_QUERY returns its single 1.
	 */
	public static boolean hasData()
	{
		return MainDbProvider.queryForLong(HAS_DATA_QUERY) > 0;
	}
	
	/**
	 * These names are column aliases of the list query, so search text can be matched against
	 * them.
	 */
	public static String []getSearchProjection()
	{
		return new String[] {"Name", "LocalPOS_Code", "Serial_No", "Invent_No", "ThreeSideContractNumber"};
	}

	public static DbLocalPosListCmd createLocalPosList(ListStateHolder stateHolder)
	{
		return new DbLocalPosListCmd(stateHolder);
	}
	
	/**
	 * Builds the list query with the current filters and checks it with the provider before it is
	 * used.
	 */
	public static boolean validateLocalPosQuery(ListStateHolder stateHolder)
	{
		DbLocalPosListCmd dbLocalPosListCmd = new DbLocalPosListCmd(stateHolder);
		return MainDbProvider.validateSql(dbLocalPosListCmd.getSqlCommand());
	}
	
	/**
	 * Single quotes in the comment are doubled so the text stays one SQL literal, and surrounding
	 * whitespace is trimmed. Numbers are inserted through String.valueOf.
	 */
	public static void setItemLocalPos(LocalPosModel item)
	{
		MainDbProvider.execSQL(SET_ITEM_QUERY
			.replace("[localPosId]", item.localPOSID)
			.replace("[equipmentExists]", String.valueOf(item.equipmentExists))
			.replace("[equipmentState]", String.valueOf(item.equipmentState))
			.replace("[comments]", item.comments.trim().replaceAll("'", "''")));
	}
	
	/**
	 * Quotes are doubled before substitution; the result depends on
	 * SET_ITEM_QUERY_EXISTS_SCAN_CODE matching the edited card's outlet.
	 */
	public static void setItemExistenceCode(String scanCode)
	{
		MainDbProvider.execSQL(SET_ITEM_QUERY_EXISTS_SCAN_CODE
			.replace("[SCAN_CODE]", scanCode.replace("'", "''")));
	}

	/**
	 * The tblPOS_E event is fired after the write, so listeners reading that table see the new
	 * code.
	 */
	public static void setItemScanCode(final int posId, String scanCode)
	{
		MainDbProvider.execSQL(
			SET_ITEM_SET_QR_SCAN_CODE
				.replace("[ScanCode]", scanCode.replace("'", "''"))
				.replace("[PosId]",""+posId));

		Notifier.tblPOS_E.fireEvent();
	}

	public static List<ListItemValueModel> getBrands()
	{
		return FiltersDao.get()
				.getListItemValueModels(GET_BRANDS_SQL)
				.asList(ListItemValueModel::new);
	}
	
	public static LocalPosDetails getLocalPosInfo(String localPosId)
	{
		return LocalPosDetailsDao.get().getLocalPosInfo(localPosId);
	}

	/**
	 * Looks the code up in vwPOS and returns its POS_Id.
	 */
	public static int getLocalPosIdByScanCode(String codeQRFromServer)
	{
		String query = SELECT_POS_ID_WHERE_SCANCODE.replace("[ScanCode]", codeQRFromServer.replace("'", "''"));
		return MainDbProvider.queryForInt(query);
	}
	
	/**
	 * Seeds the scratch table only when it is empty, so pending edits from an unfinished session
	 * are not overwritten. The query returns 1 when no scratch row exists.
	 */
	public static void preInitTblLocalPOSOperations()
	{
		try (Cursor cursor = MainDbProvider.query("SELECT NOT EXISTS (SELECT 1 FROM tblLocalPOSOperations_E)"))
		{
			if (cursor.moveToFirst() && (cursor.getInt(0) > 0))
			{
				MainDbProvider.execSQL(PRE_INIT_TBL_LOCAL_POS_OPERATION_E);
			}
		}
	}
	
	public static String getLocalPosStatesSql()
	{
		return LOCAL_POS_STATES_SQL;
	}

	/**
	 * Holds the SQL text in the inherited mSqlCmd and the filter text in mSqlFilterExpression;
	 * update must run before getItems, which both constructors ensure.
	 */
	public static class DbLocalPosListCmd extends FilterSqlCommand
	{
		/**
		 * No state holder means no filters and sorting by name.
		 */
		public DbLocalPosListCmd()
		{
			super();
			update(null);
		}
		
		public DbLocalPosListCmd(ListStateHolder stateHolder)
		{
			super();
			update(stateHolder);
		}
		
		public List<LocalPosModel> getItems()
		{
			return LocalPosDao.get().getLocalPosList(mSqlCmd);
		}

		/**
		 * Rebuilds the filter from scratch on every call, so earlier filters never leak in. The
		 * order is classifier, brand, rules, search, custom, favorites. Only the classifier and
		 * brand fragments add their own AND. The other fragments are appended as given and so must
		 * supply it themselves.
		 */
		public void update(ListStateHolder stateHolder)
		{
			mSqlFilterExpression = new StringBuilder();
			
			String sortOrder = "ORDER BY p.LocalPOSName";
			
			if (stateHolder != null)
			{
				if (stateHolder.mFilterLocalPosInfo != null)
				{
					mSqlFilterExpression.append(getClassifierFilter(stateHolder.mFilterLocalPosInfo.categoryId,
					        										stateHolder.mFilterLocalPosInfo.groupId,
					        										stateHolder.mFilterLocalPosInfo.typeId)).append(" ");
				}
				
				// A null or -1 brand id means all brands.
				if ((stateHolder.mBrandId != null) && (stateHolder.mBrandId != -1))
				{
					mSqlFilterExpression.append(" AND p.POSBrand_ID = ").append(Integer.toString(stateHolder.mBrandId)).append(" ");
				}
				
				if (!TextUtils.isEmpty(stateHolder.mRulesFilter))
				{
					mSqlFilterExpression.append(stateHolder.mRulesFilter).append(" ");
				}
				 
				// A custom sort string replaces the default name order entirely.
				if (!TextUtils.isEmpty(stateHolder.mSortString))
				{
					sortOrder = "ORDER BY " + stateHolder.mSortString;
				}
				
				if (!TextUtils.isEmpty(stateHolder.mSearchString))
				{
					mSqlFilterExpression.append(stateHolder.mSearchString).append(" ");
				}
				
				if (!TextUtils.isEmpty(stateHolder.mCustomFilter))
				{
					mSqlFilterExpression.append(stateHolder.mCustomFilter).append(" ");
				}
			
				if (!TextUtils.isEmpty(stateHolder.mFavoritesFilter))
				{
					mSqlFilterExpression.append(stateHolder.mFavoritesFilter).append(" ");
				}
			}
			
			// [SELECTION] is always blanked here. The filter passes through FilterHelper.setupGps
			// before substitution.
			mSqlCmd = LOCAL_POS_LIST_QUERY_TEMPLATE.replace("[SORT_ORDER]", sortOrder)
                                                   .replace("[SELECTION]", "")
                                                   .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()));
		}

		// The most specific classifier level that is set wins: type, then group, then category
		private String getClassifierFilter(long categoryId, long groupId, long typeId)
		{
			// For example, type -1, group 5 and category 2 give " AND t.POSGroup_Id=5". All three
			// at -1 give an empty string.
			return typeId != L_TYPES_ALL
					? " AND p.POSType_id=" + typeId
					: groupId != L_GROUPS_ALL
					? " AND t.POSGroup_Id=" + groupId
					: categoryId != L_CATEGORIES_ALL
					? " AND g.POSCategory_Id=" + categoryId
					: "";
		}
	}
}
