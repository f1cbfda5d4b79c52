/*
 * Builds the SQL for today's route outlet list and keeps the per-day list of manually added
 * outlets in tblPreferences. The shared subquery s_TODAY_ROUTE_OUTLET_IDS merges outlets from
 * routes due today, added outlets and outlets of substituted staff, and the list and count queries
 * embed it. The added-outlet list is stored as one preference value, today's date, then '*', then
 * a comma list of ids; the static helpers read, seed and rewrite it. DbOutletsCmd.update turns a
 * ListStateHolder into WHERE and ORDER BY fragments, refreshes the added list first, and then
 * fills the placeholders of sOUTLETS_LIST_QUERY.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.today_routes.TodayOutletDao;
import com.solroren.dbProviders.mainDb.SWE.visit.today_routes.TodayOutletModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.ListStateHolder;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DbTodayRoute {

	/**
	 * Columns for searching, written against the aliases of sOUTLETS_LIST_QUERY (o, pc, Name,
	 * Address, LocalTT), so they only work inside that query.
	 */
	private static final String[] SEARCH_PROJECTION = {
			"Name",
			"ifnull(pc.PComp_Name, '-')",
			"Address",
			"o.OL_Id",
			"o.Ol_Code",
			"LocalTT"
	};

	// Outlets on today's routes, manually added outlets and outlets of substituted staff
	public static final String s_TODAY_ROUTE_OUTLET_IDS =
			"SELECT OL_Id, " +
			"	min(isAdded) isAdded, " +
			"	max(Ol_Number) Ol_Number, " +
			"	CASE WHEN (count(*) = 2 AND max(isAdded) = 0) OR (count(*) = 3) THEN 2 ELSE max(isMain) END isMain, " +
			"	CASE WHEN count(*) = 2 THEN NULL ELSE SubstituteStaff_Id END SubstituteStaff_Id " +
			"FROM ( " +
					"SELECT ro.OL_Id OL_Id, " +
						"0 isAdded, " +
						"ro.Ol_Number Ol_Number, " +
						"1 isMain,NULL SubstituteStaff_Id " +
					"FROM tblOutletRoutes ro " +
					"INNER JOIN (" +
						"SELECT r.Route_Id Route_Id, rcd.isCurrentDay isCurrentDay " +
						"FROM tblRoutes r " +
						"INNER JOIN (" +
							DbRoute.getDayOfVisitQuery() +
						") rcd ON r.Route_Id = rcd.Route_Id " +
						"WHERE r.Route_Id>-1 AND rcd.isCurrentDay " +
					") r ON r.Route_Id=ro.Route_Id " +

					"UNION ALL " +
					"SELECT OL_Id,1 isAdded, " +
						"-1 Ol_Number,0 isMain,NULL SubstituteStaff_Id " +
					"FROM tblOutlets WHERE OL_Id IN ('[addedOlIds]') " +

					"UNION ALL " +
					"SELECT tor.OL_Id, " +
						"0 isAdded, " +
						"tor.Ol_Number Ol_Number, " +
						"0 isMain, " +
						"ss.Staff_id SubstituteStaff_Id " +
					"FROM tblOutletRoutes tor " +
					"INNER JOIN ( " +
						"SELECT OL_Id, tsosl.Staff_id " +
                        "FROM tblOutletOwners too " +

						"INNER JOIN " +
								"(SELECT OrgStructureID OrgStructureID, Staff_id " +
								"FROM tblStaffOrganizationalStructureLinks sl " +
								"WHERE sl.IsMain = 0 AND date('now', 'localtime') BETWEEN date(sl.StartDate) AND date(sl.EndDate) " +
								"GROUP BY OrgStructureID, Staff_id " +
						") tsosl ON too.OrgStructureID = tsosl.OrgStructureID " +

					") ss ON ss.OL_Id = tor.OL_Id " +
					"INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = tor.Route_Id " +
					"WHERE rcd.NextDate = julianday(date('now', 'localtime')) OR rcd.Date = julianday(date('now', 'localtime')) AND rcd.Route_Id >- 1 " +
					"GROUP BY tor.OL_Id " +
			") GROUP BY OL_Id ";

	/**
	 * Per-outlet list query with bracketed placeholders that DbOutletsCmd.update fills; any
	 * placeholder left unreplaced stays in the SQL as literal text.
	 */
	private static final String sOUTLETS_LIST_QUERY = "SELECT o.OL_Id OL_Id, " +
			"CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
			"CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, " +
            "CASE WHEN showNameAddress THEN COALESCE(o.OLName, '-') ELSE COALESCE(o.OLDeliveryAddress, '-') END PComp_Name, " +
			"v.hasNotSyncedVisits HasNotSyncedVisits, " +
			"(v.Latitude is not null) HasVisitGpsData, " +
			"(v.FinishLatitude is not null) HasVisitFinishGpsData, " +
			"v.Latitude VisitLatitude, " +
			"v.Longitude VisitLongitude, " +
			"v.FinishLatitude VisitFinishLatitude, " +
			"v.FinishLongitude VisitFinishLongitude, " +
			"(c.Latitude is not null) HasOutletGpsData, " +
			"c.Latitude OutletLatitude, " +
			"c.Longitude OutletLongitude, " +
			"loc.LocalTT LocalTT, " +
			"v.hasTodayVisit WasVisitedToday, " +
			"ss.isAdded isAdded," +
			"ss.isMain isMain," +
			"ss.SubstituteStaff_Id SubstituteStaff_Id," +
			"ifnull(n.Network_Name, '-') Network_Name, " +
			"ifnull(nef.ExternalFormatName, '-') ExternalNetworkFormat, "+
			"t.hasNotExecutedTasks hasNotExecutedTasks," +
			"type.TypeByBU TypeByBU, " +
            "v.Draft Draft, " +
			"EXISTS ( " +
				"SELECT 1 FROM tblOutletOrderH oh " +
				"INNER JOIN tblOutletCardH ch ON ch.OLCard_Id = oh.OLCard_Id " +
				"INNER JOIN tblMobileModuleUser mu ON ch.Merch_Id = mu.Merch_id " +
				"WHERE ch.OL_Id = o.Ol_Id " +
						"AND date(ch.OLCardDate) = date('now', 'localtime')) hasOrders, " +
			"[lastSoldExpression] LastSold " +
			"[reportSelection] " +

			"FROM  tblOutlets o " +

			"INNER JOIN (" + s_TODAY_ROUTE_OUTLET_IDS + " ) ss ON o.OL_Id = ss.OL_Id " +

			"LEFT JOIN ( SELECT part.Ol_Id Ol_Id, " +
                "group_concat(part.LocalOl_Code || '\u2205\u2207' " +
                "|| (CASE WHEN  part.Name='' THEN '-' ELSE part.Name END),'\u2297\u2295') LocalTT " +
			"FROM tblLocalOutlets part GROUP BY Ol_Id " +
					" ) loc ON loc.Ol_Id = o.OL_Id " +

			"LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, " +
							  "sum(pref_id=-15 and prefValue='1') useRealName, " +
                              "sum( pref_id =- 33 AND prefValue = '1' ) showNameAddress " +
						  "FROM tblPreferences " +
						  "WHERE Pref_Id IN(-15,-16, -33) " +
			") x " +

			"LEFT JOIN (SELECT min(c.PComp_Name) PComp_Name, PComp_Addr, l.ol_id " +
			"FROM tblParentCompanies c, tblOutletByParentCompanies l " +
			"WHERE EXISTS (select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=l.PComp_Id " +
			"GROUP BY l.OL_Id " +
			"UNION ALL " +
			"SELECT c.PComp_Name, c.PComp_Addr, o.ol_id " +
			"FROM tblOutlets o, tblParentCompanies c " +
			"WHERE NOT EXISTS(select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=o.ParentComp_Id " +
			") pc on pc.ol_id=o.OL_Id " +

			"LEFT JOIN (" +
						"SELECT h.Ol_id, h.hasNotSyncedVisits, h.hasTodayVisit, g.Latitude, g.Longitude, g.FinishLatitude, g.FinishLongitude, " +
						"doh.Draft " +
						"FROM (" +
						"SELECT Ol_id,substr(max(date(OLCardDate)|| cast((" + SyncStatusFlag.qryIsSyncedCommited("ch.SyncStatus") +")=0 as text)), 11) hasNotSyncedVisits," +
						"max(date(OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr," +
						"max(date(OLCardDate)=date('now','localtime')) hasTodayVisit FROM tblOutletCardH ch " +
						"INNER JOIN tblMobileModuleUser mu ON ch.Merch_Id = mu.Merch_id " +
						"WHERE Edit=0 AND QuickOrder!=1 AND (NOT (" + SyncStatusFlag.qryIsSynced("ch.SyncStatus") + ") OR " +
									   "date(OlCardDate)=date('now','localtime')) " +
					    "GROUP BY Ol_id" +
						") h LEFT JOIN tblOutletCardGPS g ON cast(substr(expr,20) as int)=g.OLCard_Id AND cast(substr(expr,19,1) as int)!=0 AND " +
							  "(ifnull(g.Latitude,[fakeLatitude])!=[fakeLatitude] OR " +
							   "ifnull(g.Longitude,[fakeLongitude])!=[fakeLongitude] OR " +
							   "ifnull(g.FinishLatitude,[fakeLatitude])!=[fakeLatitude] OR " +
							   "ifnull(g.FinishLongitude,[fakeLongitude])!=[fakeLongitude]" +
							  ") " +
						"LEFT JOIN tblOutletCardH doh ON cast(substr(expr,20) as int)=doh.OLCard_Id " +
						"LEFT JOIN tblMobileModuleUser mu ON doh.Merch_Id = mu.Merch_id " +
					") v ON o.Ol_Id=v.Ol_Id " +

			"LEFT JOIN (SELECT 1 hasNotExecutedTasks, m.OL_Id OL_Id " +
			           "FROM tblOutletTaskMap m INNER JOIN tblOutletTaskTemplates t ON t.TaskTemplateId = m.TaskTemplateId " +
					   "WHERE date('now','localtime') BETWEEN date(t.StartDate) AND date(t.EndDate) AND " +
							 "NOT EXISTS (SELECT 1 FROM tblOutletTaskCompletion c WHERE c.ol_id=m.ol_id AND m.TaskTemplateId = c.TaskTemplateId " +
							 " AND c.Executed=2) " +
					   "GROUP BY m.OL_Id " +
			") t ON t.OL_Id = o.OL_Id " +

			"LEFT JOIN ( select  sl.Ol_Id, group_concat(s.OLSubTypeName || '/' || a.ActivityTypeName,';') TypeByBU from tblOutletSubTypeLinks sl " +
						"inner join tblOutletSubTypes s on sl.OLSubType_Id = s.OLSubType_Id " +
						"inner join tblOutletTypes t on s.OlType_Id = t.OlType_Id " +
						"inner join tblOutletGroupByActivityType g on g.OLGroup_Id = t.OLGroup_Id " +
						"inner join tblActivityTypes a on a.ActivityType=g.ActivityType " +
						"group by sl.Ol_Id " +
			") type on type.ol_id=o.OL_Id " +

			"LEFT JOIN tblOutletCoordinates c ON o.OL_Id=c.OL_Id " +

			"LEFT JOIN tblNetworks n on n.Network_Id = o.Network_Id " +
			"LEFT JOIN tblNetworkExternalFormats nef on nef.ExternalFormat_ID = o.ExternalFormat_ID " +
			"[pssReportJoin] " +
			"[lastSoldQuery] " +
			"WHERE 1 [$$filter$$] " +
			"ORDER BY [external_sort_order_by_visit_time] " +
			" ss.isAdded, " +
			"CASE WHEN ss.isMain <> 0 THEN 1 ELSE 0 END DESC, " +
			"[sortOrder] ss.Ol_Number, Name COLLATE LOCALIZED ";

	/**
	 * Outlets with a visit by the current mobile user that is either not synced or dated today,
	 * excluding drafts; hasTodayVisit is 1 when any such visit is today's.
	 */
	public static final String s_GET_TODAYS_ROUTE_VISITS = "SELECT h.Ol_id, h.hasTodayVisit " +
					"FROM (" +
					"SELECT Ol_id,max(date(OLCardDate)=date('now','localtime')) hasTodayVisit FROM tblOutletCardH ch " +
					"INNER JOIN tblMobileModuleUser mu ON ch.Merch_Id = mu.Merch_id " +
					"WHERE Edit=0 AND QuickOrder!=1 AND (NOT (" + SyncStatusFlag.qryIsSynced("ch.SyncStatus") + ") OR " +
								   "date(OlCardDate)=date('now','localtime')) AND ch.Draft != 1 " +
					"GROUP BY Ol_id" +
					") h ";

	/**
	 * Count of today's outlets; it ends right after the join so getTodaysItemCount can append more
	 * joins and a WHERE clause.
	 */
	private static final String s_GET_TODAY_ROUT_COUNT = "SELECT COUNT(o.OL_Id) OL_Id FROM  tblOutlets o " +
			"INNER JOIN (" + s_TODAY_ROUTE_OUTLET_IDS + " ) ss ON o.OL_Id = ss.OL_Id ";

	private static final String s_GET_ADDED_VISITED_OUTLETS = "SELECT o.OL_Id FROM ( " +
			s_GET_TODAYS_ROUTE_VISITS +
			" ) o WHERE o.hasTodayVisit ";

	/**
	 * PrefValue holds a date in characters 1-10, '*' in character 11 and the id list from 12 on,
	 * so only a value written today yields ids.
	 */
	private static final String s_GET_ADDED_OUTLETS_IDS = "SELECT ifnull(substr(PrefValue,12),'') "
			+ "FROM tblPreferences "
			+ "WHERE Pref_Id=" + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id + " AND date('now','localtime')=substr(PrefValue,1,10) ";

	/**
	 * Writes the same date*ids layout that s_GET_ADDED_OUTLETS_IDS parses; [selectedIds] ends up
	 * inside the quoted literal.
	 */
	private static final String s_SAVE_SELECTED_IDS = "INSERT OR REPLACE INTO tblPreferences (Pref_Id,PrefValue) "
			+ "VALUES (" + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id + ","
			+ "date('now','localtime')||'*'||'[selectedIds]')";

	/**
	 * Yields a row only when an added-outlets value dated today exists, even one with an empty id
	 * list.
	 */
	private static final String s_ADDED_VISITED_OUTLETS_EXISTING = "SELECT 1 FROM tblPreferences WHERE Pref_Id= " + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id
			+ " AND PrefValue NOTNULL AND substr(PrefValue,1,10) = date('now','localtime')";

	public static String[] getSearchProjection() {
		return SEARCH_PROJECTION;
	}

	public static void saveSelectedOutlets(HashSet<Long> addedOutletsIds) {
		// A null or empty set becomes an empty id list.
		String adedxOutlets = addedOutletsIds == null || addedOutletsIds.isEmpty() ? "" : TextUtils.join(",", addedOutletsIds);
		// Writes when there are ids, or when today's stored list is non-empty and has to be
		// cleared; an empty set with no stored list writes nothing.
		if((addedOutletsIds!= null && !addedOutletsIds.isEmpty()) || !getAddedOutlets().isEmpty()){
            saveSelectedIdOutlets(adedxOutlets);
        }
	}

	/**
	 * Overwrites today's whole list with the given string, so the caller must pass every id, comma
	 * separated.
	 */
	public static void saveNewOutletFromSaveVisit(String addedOutletsIds) {
		saveSelectedIdOutlets(addedOutletsIds);
	}

	public static String getTodayOutletsId(){
		return MainDbProvider.queryForString("SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -42");
	}

	/**
	 * Blanks preference -42 without checking any date.
	 */
	public static void cleanOutletsFromOtherDate(){
		MainDbProvider.execSQL("UPDATE tblPreferences SET PrefValue = '' WHERE Pref_Id = -42 ");
	}

	/**
	 * Counts today's route outlets, restricted to visited ones when onlyVisited is set.
	 */
	public static int getTodaysItemCount(boolean onlyVisited){
		// The ids are joined with "','" because the placeholder already sits inside quotes, e.g.
		// {5,9} gives IN ('5','9').
		String query = s_GET_TODAY_ROUT_COUNT.replace("[addedOlIds]", StringUtils.join(getAddedOutlets(), "','"));
		if (onlyVisited){
			// Joining the visit query keeps only outlets whose hasTodayVisit is true.
			query += " INNER JOIN ( " + s_GET_TODAYS_ROUTE_VISITS + " ) v ON o.Ol_Id=v.Ol_Id AND hasTodayVisit ";
		}
		// Keeps outlets with Status 2, or outlets with a Status other than 9 that have an activity
		// allowed for any outlet status and present in both the outlet's and the user's activity
		// template.
		query += " WHERE o.Status = 2 OR " +
				       "(o.Status<>9 AND EXISTS (" +

						  "SELECT 1 FROM tblActivities a " +
						  "INNER JOIN vwActivityTemplateDetailMM atdo ON a.Activity_ID=atdo.Activity_ID AND atdo.AT_ID=o.AT_Id " +
						  "INNER JOIN vwActivityTemplateDetailMM atdm ON a.Activity_ID=atdm.Activity_ID AND atdm.AT_ID=" +
								"(SELECT AT_ID FROM tblMobileModuleUser) " +
						"WHERE a.UseForAnyOutletStatus<>0 " +
					"))";
		// The single COUNT column is read as a long and narrowed to int.
		return (int) MainDbProvider.queryForLong(query);
	}

	/**
	 * Parses today's comma-separated id list into a set; a missing or stale-dated value gives an
	 * empty set, and a non-numeric entry makes Long.parseLong throw NumberFormatException.
	 */
	public static HashSet<Long> getAddedOutlets(){
		HashSet<Long> addedOutlets = new HashSet<Long>();
		try (Cursor cursor = MainDbProvider.query(s_GET_ADDED_OUTLETS_IDS)){
			if(cursor != null && cursor.moveToFirst()){
				String addedOutletIds = cursor.getString(0);
				if(!TextUtils.isEmpty(addedOutletIds)){
					String strs[] = TextUtils.split(addedOutletIds, ",");
					for(String s:strs){
						addedOutlets.add(Long.parseLong(s));
					}
				}
			}
		}
		return addedOutlets;

	}
	/**
	 * Seeds today's added list with every outlet visited today, taken from
	 * s_GET_TODAYS_ROUTE_VISITS, not only outlets added earlier.
	 */
	private static void updateAddedOutlets(){
		HashSet<Long> outletsIds = new HashSet<Long>();
		try (Cursor cursor = MainDbProvider.query(s_GET_ADDED_VISITED_OUTLETS)){
			if(cursor.moveToFirst()){
				do{
					outletsIds.add(cursor.getLong(0));
				}while(cursor.moveToNext());

			}
		}
		// Through saveSelectedOutlets an empty visit set stores nothing, because no list for today
		// exists at this point.
		saveSelectedOutlets(outletsIds);
	}
	/**
	 * Seeds the added list once per day: it runs updateAddedOutlets only when no value dated today
	 * exists, so if there are no visits nothing is written and the check repeats on the next call.
	 */
	public static void updateIfNeedAddedOutlets(){
		Cursor cursor = MainDbProvider.query(s_ADDED_VISITED_OUTLETS_EXISTING);
		boolean existing = false;
		try {
			if (cursor != null){
				// Any returned row means today's value exists.
				existing = cursor.moveToFirst() && cursor.getCount() != 0;
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		if(!existing){
			updateAddedOutlets();
		}
	}

	/**
	 * Adds the ids of routes of the current user's org structure whose Date or NextDate is today
	 * into the caller's set, despite the parameter name, and returns that same mutated set.
	 */
	public static HashSet<Long> getAllTodayRoutesIds(HashSet<Long> outletsIds){
		final String routesIdsForCalculateQuery =
                "SELECT Route_Id FROM ( " +
                    "SELECT  rcd.Route_Id Route_Id " +
                    "FROM tblRouteCalculetedDays rcd, (SELECT julianday(date('now','localtime')) CurrentDay) current " +
                    "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = rcd.OrgStructureID  " +
                    "WHERE rcd.Date = current.CurrentDay OR rcd.NextDate = current.CurrentDay " +
                    "GROUP BY rcd.Route_Id" +
                ")";

		try (Cursor cursor = MainDbProvider.query(routesIdsForCalculateQuery)) {
			if (cursor.moveToFirst()) {
				do {
					outletsIds.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		}
		return outletsIds;
	}

	/**
	 * Each call builds a new command, and its constructor runs update, which may write the
	 * added-outlets preference.
	 */
	public static DbOutletsCmd getOutlets(ListStateHolder filter) {
		return new DbOutletsCmd(filter);
	}

	/**
	 * Builds the full list SQL to check it is valid; building it runs the same update with its
	 * preference side effect.
	 */
	public static boolean validateFilterQuery(ListStateHolder stateHolder) {
		DbOutletsCmd cmd = new DbOutletsCmd(stateHolder);
		String sqlCommand = cmd.getSqlCommand();
		return MainDbProvider.validateSql(sqlCommand);
	}

	private static void saveSelectedIdOutlets(String addedOutletsIds) {
		// The ids are put in by plain text replacement.
		String cmd = s_SAVE_SELECTED_IDS.replace("[selectedIds]", addedOutletsIds);
		MainDbProvider.execSQL(cmd);
	}

	/**
	 * Filter command whose mSqlCmd holds the finished list query, built by update from a
	 * ListStateHolder.
	 */
	public static class DbOutletsCmd extends FilterSqlCommand {
		 public DbOutletsCmd(ListStateHolder stateHolder) {
			update(stateHolder);
		}

		@Override
		public List<TodayOutletModel> getItems() {
			// Runs the SQL built by the last update through TodayOutletDao.
			return TodayOutletDao.get().getTodayOutletList(mSqlCmd);
		}

		/**
		 * Rebuilds mSqlFilterExpression and mSqlCmd; call it again whenever the state holder
		 * changes.
		 */
		public void update(ListStateHolder stateHolder) {
			// Mars mode changes the type filters and adds the PSS report column and join.
			final boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
			StringBuilder filter = new StringBuilder();

			if (!TextUtils.isEmpty(stateHolder.mTerritoryId)) {
				// The territory id is quoted by sqlEscapeString; the numeric ids below are
				// inserted as numbers and only when non-zero.
				filter.append(" AND EXISTS(SELECT 1 FROM tblOutletOwners oo WHERE oo.OL_Id=o.OL_Id AND oo.OrgStructureID=[territoryId])"
						.replace("[territoryId]", DatabaseUtils.sqlEscapeString(stateHolder.mTerritoryId)));
			}

			if (stateHolder.mNetworkId != 0) {
				filter.append(" AND o.Network_Id = ")
						.append(stateHolder.mNetworkId);
			}

			if (stateHolder.mSegmentId != 0) {
				filter.append(" AND EXISTS(SELECT 1 FROM tblOutletSegmentLinks osl, tblOutletSegments os ON os.SegmentId=osl.SegmentId WHERE osl.OL_Id=o.OL_Id AND osl.SegmentId = [segmentId])"
						.replace("[segmentId]", Integer.toString(stateHolder.mSegmentId)));
			}

			// in Mars mode we use other way for filter by type / sub-type
			if (stateHolder.mSubTypeId != 0) {
				// A sub-type takes precedence; the type filter is used only when no sub-type is
				// set.
				filter.append((isMarsMode ?
						" AND EXISTS ( SELECT 1 FROM tblOutletSubTypeLinks l WHERE o.OL_Id=l.OL_Id AND l.OLSubType_Id=[subTypeId])" :
						" AND o.OLSubType_Id = [subTypeId]")
						.replace("[subTypeId]", Integer.toString(stateHolder.mSubTypeId)));
			} else if (stateHolder.mTypeId != 0) {
				filter.append((isMarsMode ?
						" AND EXISTS(SELECT 1 FROM tblOutletSubTypeLinks l, tblOutletSubTypes ost ON l.OLSubType_Id=ost.OLSubType_Id WHERE o.OL_Id=l.OL_Id AND ost.OlType_Id=[typeId])" :
						" AND EXISTS ( SELECT 1 FROM tblOutletSubTypes ost WHERE ost.OLSubType_Id = o.OLSubType_Id AND ost.OlType_Id = [typeId])")
						.replace("[typeId]", Integer.toString(stateHolder.mTypeId)));
			}

			// Custom, favorites and last-sold fragments are appended after WHERE 1, so each must
			// start with its own connective such as AND.
			if (!TextUtils.isEmpty(stateHolder.mCustomFilter)) {
				filter.append(' ').append(stateHolder.mCustomFilter);
			}

			if (!TextUtils.isEmpty(stateHolder.mFavoritesFilter)) {
				filter.append(' ').append(stateHolder.mFavoritesFilter);
			}

			// mLastSold is placed inside IN(...) as given, so it must already be a comma list of
			// type ids.
			if (!TextUtils.isEmpty(stateHolder.mLastSold)) {
				String lastSoldFilter = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
						.replace("[outletId]", "o.OL_Id")
						.replace("[lastSoldTypes]", stateHolder.mLastSold);
				filter.append(' ').append(lastSoldFilter);
			}

			// The builder itself is stored, so the search text appended next also becomes part of
			// this expression.
			mSqlFilterExpression = filter;

			if (!TextUtils.isEmpty(stateHolder.mSearchText)) {
				// The search text is appended without a separating space.
				filter.append(stateHolder.mSearchText);
			}

			// add order by expression
			final String sortOrder = TextUtils.isEmpty(stateHolder.mSortString) ? "" : stateHolder.mSortString + ", ";

			// Today's added list must be seeded before it is read, otherwise a new day would start
			// with no added outlets.
			updateIfNeedAddedOutlets();
			// The ids are joined with "','" to fit the quoted IN list inside
			// s_TODAY_ROUTE_OUTLET_IDS.
			String addedOlIds = StringUtils.join(DbTodayRoute.getAddedOutlets(), "','");

			// visited outlets go first only when no explicit sort order is set
			final String externalSortOrderBy = TextUtils.isEmpty(sortOrder)
					? "CASE WHEN WasVisitedToday AND EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ShowVisitedPointsAtTheTopOfTodayRouteList' AND Value=1) THEN WasVisitedToday ELSE NULL END DESC,"
					: "";

			String lastSoldQuery = null;
			// ColorIDBits gives each ColorID its own two-bit slot: value 1 when UseColorOfCountry
			// is 0, otherwise 2, shifted by (ColorID-1)*2, so ColorID 3 with value 1 gives
			// 1<<4=16, and ColorID 2 with both values gives 4+8=12.
			if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
				lastSoldQuery = (" LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
						"FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
						"LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
						"WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ")
						.replace("[tblOutletsAlias]", "o");
			}

			// For report 29 it pairs the latest visit rows (Bigint4=0) with the previous ones
			// (Bigint4=1) for the same outlet and compares KPI facts: last 5 against previous 3
			// gives 1, the reverse gives -1, and no previous fact gives 0; entries are
			// trend/name/fact/dd.mm.yyyy joined with ';'.
			final String pssReportJoin = "LEFT JOIN (SELECT lastVisit.Bigint1 OL_ID, " +
					"group_concat(ifnull(-1*(lastFact.Fact < prevFact.Fact) + (lastFact.Fact > prevFact.Fact), 0) || '/' || pskpis.Name || '/' || lastFact.Fact || '/' || strftime('%d.%m.%Y', lastVisit.Date1) ,';') PssReport " +
					"FROM (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id, Date1 FROM tblMobileReportsD WHERE Bigint4 = 0) lastVisit " +
					"LEFT JOIN (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id FROM tblMobileReportsD WHERE Bigint4 = 1) prevVisit " +
					"ON lastVisit.OrgStructureID = prevVisit.OrgStructureID AND lastVisit.Report_Id = prevVisit.Report_Id AND lastVisit.Bigint1 = prevVisit.Bigint1 " +
					"LEFT JOIN tblPSKPIExecutionFact lastFact ON lastFact.OlCard_id = lastVisit.Bigint2 " +
					"LEFT JOIN tblPSKPIExecutionFact prevFact ON lastFact.KpiId=prevFact.KpiId  AND prevFact.OlCard_id = prevVisit.Bigint2 " +
					"LEFT JOIN tblPSKPI pskpis ON pskpis.KpiId = lastFact.KpiId " +
					"LEFT JOIN tblPSIndicators indicators on indicators.KpiId = pskpis.KpiId " +
					"WHERE lastVisit.Report_Id = 29 AND julianday('now', 'localtime', 'start of day') BETWEEN julianday(indicators.StartDate, 'start of day') AND julianday(ifnull(indicators.EndDate, 'now'), 'start of day') " +
					"AND pskpis.ActivityType IN(SELECT ActivityType From tblActivityTypes) " +
					"GROUP BY lastVisit.Bigint1) pss_report ON o.OL_Id = pss_report.Ol_Id";

			// [addedOlIds] is replaced last; it sits inside the embedded s_TODAY_ROUTE_OUTLET_IDS
			// text. The GPS join in the v subquery skips only coordinates that all equal the fake
			// values filled in here. ORDER BY then runs: the optional visited-first rule, route
			// outlets before added ones, main outlets first, the user's sort, route order number,
			// then name.
			mSqlCmd = sOUTLETS_LIST_QUERY
					.replace("[reportSelection]", isMarsMode ? ", pss_report.PssReport" : "")
					.replace("[pssReportJoin]", isMarsMode ? pssReportJoin : "")
					.replace("[$$filter$$]", FilterHelper.setupGps(filter.toString()))
					.replace("[fakeLatitude]", String.valueOf(85))
					.replace("[fakeLongitude]", String.valueOf(-15))
					.replace("[external_sort_order_by_visit_time]", externalSortOrderBy)
					.replace("[sortOrder]", sortOrder)
					.replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
					.replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "")
					.replace("[addedOlIds]", addedOlIds);
		}
	}
}
