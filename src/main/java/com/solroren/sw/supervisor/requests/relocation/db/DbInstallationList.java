/*
 * Builds SQLite query strings for a list of installation requests and for the option lists of its
 * filters, then runs them through RelocationDao and FiltersDao. getInstallationList wraps a
 * RelocationFilterState in a DbInstallationListCmd, whose update fills the [sort], [search] and
 * [filter] placeholders of the list query; getItems runs the last string built, so update must be
 * called again after the state changes. Each filter option query returns FilterIntId,
 * FilterStringId and FilterValue columns. The org-structure filter adds a row keyed by
 * FAKE_STRING_ID and the date filters add one keyed '-1', which getFilterStr turns into conditions
 * on missing values. getDefaultFilter builds a per-request EXISTS test from the user's roles in
 * RelocationStatusMatrix, used when only unconfirmed requests are wanted.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.RelocationDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;

import java.util.List;

public class DbInstallationList
{
	public static final String FAKE_STRING_ID = "FAKE_STRING_ID";				//fake string ID for the 'others' row in filters
	/**
	 * getFilterStr treats a status, POS type or sync point id equal to this value as "nothing
	 * selected" and leaves that condition out.
	 */
	public static final int FAKE_INT_ID = Integer.MIN_VALUE;
	/**
	 * For date filters this value means nothing is selected; the 'others' row's id is -1.
	 */
	public static final double FAKE_DOUBLE_ID = Double.MIN_VALUE;

	/**
	 * Merges rows from tblPOSRequestForInstall_E with rows from tblPOSRequestForInstall that have
	 * no _E row for the same RequestId, so a request with an _E row appears once, from _E. Only
	 * Status = 2 rows are kept. Dates are turned into local start-of-day julian days so they
	 * compare exactly with the date filter values. The x subquery is a single row whose sums are
	 * nonzero when the matching preference is '1'. It switches OLName and OlAddress to the trading
	 * name and delivery address. The INNER JOIN on tblGlobalLookup drops requests whose status has
	 * no lookup row. GROUP BY r.RequestId folds the rows added by the contract join into one, with
	 * DocsCount counting contracts ending today or later.
	 */
	private static final String SQL_GET_RELOCATIONS_INSTALL_LIST =
		  "SELECT r.RequestId, \n"
		+ "       r.RequestStatus, \n"
		+ "       r.SynchronizedStatus, \n"
		+ "       r.WasChanged, \n"
		+ "       r.SyncStatus, \n"
		+ "       r.isExported, \n"
		+ "       gl.LValue StatusName, \n"
		+ "       p.Serial_No, \n"
		+ "       pt.POSType_Name, \n"
		+ "       julianday(r.Date, 'localtime', 'start of day') Date, \n"
		+ "       julianday(r.ExpectedDate, 'localtime', 'start of day') ExpectedDate, \n"
		+ "       r.OrgstructureName, \n"
		+ "       w.Name POSW_Name, \n"
		+ "       CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, \n"
		+ "       CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, \n"
		+ "       p.Invent_No, \n"
		+ "       o.OL_Id, \n"
		+ "       w.ExternalCode POSW_ExternalCode, \n"
		+ "       o.Ol_Code, \n"
		+ "       r.POS_Id, \n"
		+ "       ifnull(cs.AcceptWithoutContract, 1) AS HasFlags, \n"
		+ "       count(c.Ol_Id) AS DocsCount \n"
		+ "FROM ( \n"
		+ "      SELECT RequestId, \n"
		+ "             RequestStatus, \n"
		+ "             SynchronizedStatus, \n"
		+ "             WasChanged, \n"
		+ "             OrgstructureId, \n"
		+ "             OrgstructureName, \n"
		+ "             SyncStatus, \n"
		+ "             Date, \n"
		+ "             ExpectedDate, \n"
		+ "             POSW_ID, \n"
		+ "             Ol_Id, \n"
		+ "             POS_Id, \n"
		+ "             OrgstructureId, \n"
		+ "             isExported \n"
		+ "      FROM tblPOSRequestForInstall_E \n"
		+ "      WHERE Status = 2 \n"
		+ "      UNION ALL \n"
		+ "      SELECT RequestId, \n"
		+ "             RequestStatus, \n"
		+ "             SynchronizedStatus, \n"
		+ "             WasChanged, \n"
		+ "             OrgstructureId, \n"
		+ "             OrgstructureName, \n"
		+ "             SyncStatus, \n"
		+ "             Date, \n"
		+ "             ExpectedDate, \n"
		+ "             POSW_ID, \n"
		+ "             Ol_Id, \n"
		+ "             POS_Id, \n"
		+ "             OrgstructureId, \n"
		+ "             isExported \n"
		+ "      FROM tblPOSRequestForInstall pr \n"
		+ "      WHERE Status = 2 \n"
		+ "            AND \n"
		+ "            NOT EXISTS ( \n"
		+ "                         SELECT 1 \n"
		+ "                         FROM tblPOSRequestForInstall_E e \n"
		+ "                         WHERE e.RequestId = pr.RequestId \n"
		+ "                       ) \n"
		+ "     ) r \n"
		+ "LEFT JOIN tblPOSWarehouses w ON w.POSW_ID = r.POSW_ID \n"
		+ "LEFT JOIN tblOutlets o ON o.OL_Id = r.OL_Id \n"
		+ "LEFT JOIN tblPOS p ON p.POS_Id = r.POS_Id \n"
		+ "LEFT JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id \n"
		+ "LEFT JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id \n"
		+ "INNER JOIN tblGlobalLookup gl ON gl.LKey == r.RequestStatus \n"
		+ "LEFT JOIN tblPOSBrands pb ON pb.POSBrand_Id = p.POSBrand_Id \n"
		+ "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_Id = r.OL_Id \n"
		+ "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId \n"
		+ "LEFT JOIN tblPOSOutletContracts c ON c.OL_Id = r.OL_Id AND c.EndDate >= julianday(CURRENT_DATE) \n"
		+ "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x \n"
		+ " WHERE gl.TableName = 'pos.tblRequestForInstall' AND gl.FieldName = 'RequestStatus' "
		+ "[search] [filter] "
		+ "GROUP BY r.RequestId "
		+ "ORDER BY [sort], r.RequestStatus ASC, r.OrgstructureName ASC ";

	/**
	 * The SQL is built once here from the given state; the returned command can be rebuilt later
	 * with update.
	 */
	public static DbInstallationListCmd getInstallationList(RelocationFilterState stateValue) {
		return new DbInstallationListCmd(stateValue);
	}

	/**
	 * mSqlCmd is replaced wholesale by update, so getItems always runs the query for the state
	 * most recently passed in.
	 */
	public static class DbInstallationListCmd {

		private String mSqlCmd;

		public DbInstallationListCmd(RelocationFilterState stateValue) {
			update(stateValue);
		}

		/**
		 * Queries the database on every call, so rows reflect current table contents but the
		 * filters as of the last update.
		 */
		public List<InstallationModel> getItems() {
			return RelocationDao.get().getInstallationModels(mSqlCmd);
		}

		public void update(RelocationFilterState stateValue) {
			// Starts from the template each time, so substitutions from an earlier state never
			// carry over.
			StringBuilder sb = new StringBuilder(SQL_GET_RELOCATIONS_INSTALL_LIST);
			// Each indexOf runs on the builder's current contents, so an earlier replacement never
			// leaves a stale index for the next one.
			int sortOrderIdx = sb.indexOf("[sort]");
			// 6 is the length of "[sort]". The sort text is followed by ", r.RequestStatus ASC",
			// so it must be a non-empty ORDER BY term.
			sb.replace(sortOrderIdx, sortOrderIdx + 6, stateValue.getSortOrder());

			int searchStrIdx = sb.indexOf("[search]");
			// The state's search text is matched against these columns by Utils.genSearchStr. The
			// result lands right after the WHERE conditions.
			String searchStr = Utils.genSearchStr(new String[]{"p.Serial_No",
					"p.Invent_No",
					"pg.POSGroup_Name",
					"o.OL_Id",
					"w.ExternalCode",
					"o.Ol_Code",
					"o.OLAddress",
					"o.OLName",
					"o.OLTradingName"}, stateValue.getSearchFilter());
			// 8 is the length of "[search]".
			sb.replace(searchStrIdx, searchStrIdx + 8, searchStr);

			int filterIdx = sb.indexOf("[filter]");
			// "[filter]" is also 8 characters long.
			sb.replace(filterIdx, filterIdx + 8, getFilterStr(stateValue));

			mSqlCmd = sb.toString();
		}

		/**
		 * Returns one AND-prefixed condition per active filter, or an empty string when nothing is
		 * selected. Example: status 3 and brand Cold'n Cool give " AND r.RequestStatus = 3 ... AND
		 * pb.POSBrand_Name = 'Cold''n Cool' ".
		 */
		private String getFilterStr(RelocationFilterState stateValue) {
			String filterStr = "";

			boolean onlyUnConfirmed = stateValue.isOnlyUnConfirmed();
			if (onlyUnConfirmed) {
				// Passing true makes the subquery refer to the outer alias r, so EXISTS is checked
				// per listed request. When the user is neither M2 nor M3 the string is empty and
				// no restriction is added.
				String defaultFilter = DbInstallationList.getDefaultFilter(true);
				if (!defaultFilter.isEmpty()) {
					filterStr = "AND EXISTS (" + defaultFilter + ")";
				}
			}

			if (stateValue.getStatusId() != DbInstallationList.FAKE_INT_ID) {
				filterStr += " AND r.RequestStatus = " + stateValue.getStatusId() + " ";
			}

			if (stateValue.getOrgStructureId() != null && !stateValue.getOrgStructureId().isEmpty()) {
				if (stateValue.getOrgStructureId().equals(DbInstallationList.FAKE_STRING_ID)) {
					// Same condition that makes the 'others' row appear in
					// SQL_GET_ORG_STRUCTURE_FOR_FILTER: an org structure that is null or not in
					// tblOrganizationalStructure.
					filterStr += " AND (r.OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR r.OrgStructureID IS NULL) ";
				} else {
					// Single quotes are doubled so the id stays one SQL string literal.
					filterStr += " AND r.OrgStructureID = '" + stateValue.getOrgStructureId().replace("'", "''") + "' ";
				}
			}
			if (stateValue.getPosTypeId() != DbInstallationList.FAKE_INT_ID) {
				filterStr += " AND pt.POSType_Id = " + stateValue.getPosTypeId() + " ";
			}
			// FAKE_DOUBLE_ID means no date is chosen. The 'others' row in the date filters carries
			// -1 as its id and selects requests with no date.
			if (stateValue.getExpectedDate() != DbInstallationList.FAKE_DOUBLE_ID) {
				// The 'others' row of SQL_GET_EXPECTED_DATES_FOR_FILTER carries '-1' as its
				// FilterStringId.
				if (stateValue.getExpectedDate().equals(-1d)) {
					filterStr += " AND r.ExpectedDate IS NULL ";
				} else {
					// The chosen value is already a local start of day, so any time on that day
					// matches.
					filterStr += " AND julianday(r.ExpectedDate, 'localtime', 'start of day') = " + stateValue.getExpectedDate() + " ";
				}
			}

			if (stateValue.getAcceptanceDate() != DbInstallationList.FAKE_DOUBLE_ID) {
				if (stateValue.getAcceptanceDate().equals(-1d)) {
					filterStr += " AND r.Date IS NULL ";
				} else {
					// Applies the same julianday expression that produced the filter's
					// FilterStringId, so a chosen day matches every request accepted on that local
					// day.
					filterStr += " AND julianday(r.Date, 'localtime', 'start of day') = " + stateValue.getAcceptanceDate() + " ";
				}
			}

			// Brands are matched by name because the brand filter rows carry POSBrand_Name as
			// their FilterStringId.
			if (stateValue.getPosBrand() != null && !stateValue.getPosBrand().isEmpty()) {
				filterStr += " AND pb.POSBrand_Name = '" + stateValue.getPosBrand().replace("'", "''") + "' ";
			}
			// The null check comes first: comparing a null boxed id with an int constant would
			// unbox it and throw.
			if (stateValue.getSyncPointId() != null
				&&  stateValue.getSyncPointId() != DbInstallationList.FAKE_INT_ID
			) {
				// The sync point id is a customer id, taken from SQL_GET_SYNC_POINT_FOR_FILTER
				// rows.
				filterStr += " AND o.Cust_Id = " + stateValue.getSyncPointId() + " ";
			}

			return filterStr;
		}
	}

	/**
	 * Lists only statuses used by rows of tblPOSRequestForInstall, labelled from the lookup table
	 * and sorted with LOCALIZED collation.
	 */
	private static final String SQL_GET_STATUS_FOR_FILTER =
		"SELECT LKey FilterIntId, '' FilterStringId, LValue FilterValue "
		+ "FROM tblGlobalLookup gl "
		+ "INNER JOIN (SELECT DISTINCT RequestStatus FROM tblPOSRequestForInstall p) r ON gl.LKey = r.RequestStatus "
		+ "WHERE TableName = 'pos.tblRequestForInstall' AND FieldName = 'RequestStatus' "
		+ "ORDER BY FilterValue COLLATE LOCALIZED ";

	/**
	 * Each row is mapped to a ListItemValueModel through its constructor.
	 */
	public static List<ListItemValueModel> getStatusFilter() {
		return FiltersDao.get().getListItemValueModels(SQL_GET_STATUS_FOR_FILTER)
				.asList(ListItemValueModel::new);
	}

	/**
	 * Lists org structures referenced by requests. An 'others' row is added, sorted last by
	 * sortOrder 1, only when some request has a null or unknown org structure.
	 */
	private static final String SQL_GET_ORG_STRUCTURE_FOR_FILTER =
		"SELECT -1 FilterIntId, os.OrgStructureID FilterStringId, Name FilterValue, 0 sortOrder "
		+ "FROM tblOrganizationalStructure os "
		+ "INNER JOIN (SELECT DISTINCT OrgstructureId FROM tblPOSRequestForInstall p ) r ON r.OrgStructureID = os.OrgStructureID "
		+ "UNION ALL "
		+ "SELECT -1 FilterIntId, '" + FAKE_STRING_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder "
		+ "WHERE EXISTS (SELECT 1 FROM tblPOSRequestForInstall WHERE OrgstructureId NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR OrgstructureID IS NULL) "
		+ "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

	/**
	 * Puts the localized 'others' label in place of [name], inside the quoted literal.
	 */
	public static List<ListItemValueModel> getOrgstructureFilter(Context context) {
		return FiltersDao.get().getListItemValueModels(SQL_GET_ORG_STRUCTURE_FOR_FILTER
				.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
			.asList(ListItemValueModel::new);
	}

	/**
	 * Inner joins keep only types of POS actually linked to a request, so requests without a POS
	 * add no option.
	 */
	private static final String SQL_GET_POS_TYPES_FOR_FILTER =
		"SELECT types.POSType_Id FilterIntId, '' FilterStringId, POSType_Name FilterValue "
		+ "FROM tblPOSTypes types INNER JOIN (SELECT DISTINCT pt.POSType_Id FROM tblPOSRequestForInstall r "
		+ "INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id  "
		+ "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id ) usedTypes ON usedTypes.POSType_Id = types.POSType_Id ORDER BY FilterValue COLLATE LOCALIZED ";

	public static List<ListItemValueModel> getPosTypeFilter() {
		return FiltersDao.get().getListItemValueModels(SQL_GET_POS_TYPES_FOR_FILTER)
				.asList(ListItemValueModel::new);
	}

	/**
	 * Each option's FilterStringId is a distinct local start-of-day julian day as text, which
	 * comes back to getFilterStr as the acceptance date. FilterValue formats it as dd.mm.yyyy. A
	 * '-1' row appears only when some request has no Date.
	 */
	private static final String SQL_GET_ACCEPTANCE_DATES_FOR_FILTER =
		"SELECT -1 FilterIntId, CAST(Date AS TEXT) FilterStringId, strftime('%d.%m.%Y', Date, 'localtime') FilterValue, 0 sortOrder "
		+ "FROM (SELECT DISTINCT julianday(Date, 'localtime', 'start of day') Date FROM tblPOSRequestForInstall p WHERE Date NOT NULL ORDER BY Date ASC) "
		+ "UNION ALL "
		+ "SELECT -1 FilterIntId, '-1' FilterStringId, '[name]' FilterValue, 1 sortOrder "
		+ "WHERE EXISTS (SELECT 1 FROM tblPOSRequestForInstall WHERE Date IS NULL) "
		+ "ORDER BY sortOrder ASC ";

	public static List<ListItemValueModel> getAcceptanceDateFilter(Context context) {
		return FiltersDao.get().getListItemValueModels(SQL_GET_ACCEPTANCE_DATES_FOR_FILTER
				.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
				.asList(ListItemValueModel::new);
	}

	/**
	 * Same shape as the acceptance-date query, built on ExpectedDate.
	 */
	private static final String SQL_GET_EXPECTED_DATES_FOR_FILTER =
		"SELECT -1 FilterIntId, CAST(ExpectedDate AS TEXT) FilterStringId, strftime('%d.%m.%Y', ExpectedDate, 'localtime') FilterValue, 0 sortOrder "
		+ "FROM (SELECT DISTINCT julianday(ExpectedDate, 'localtime', 'start of day') ExpectedDate FROM tblPOSRequestForInstall p WHERE ExpectedDate NOT NULL ORDER BY ExpectedDate ASC) "
		+ "UNION ALL "
		+ "SELECT -1 FilterIntId, '-1' FilterStringId, '[name]' FilterValue, 1 sortOrder "
		+ "WHERE EXISTS (SELECT 1 FROM tblPOSRequestForInstall WHERE ExpectedDate IS NULL) "
		+ "ORDER BY sortOrder ASC ";

	public static List<ListItemValueModel> getExpectedDateFilter(Context context) {
		return FiltersDao.get().getListItemValueModels(SQL_GET_EXPECTED_DATES_FOR_FILTER
				.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
				.asList(ListItemValueModel::new);
	}

	/**
	 * Lists brands of POS that have requests, one row per name through DISTINCT, with the name as
	 * both id and label.
	 */
	private static final String SQL_GET_POS_BRANDS_FOT_FILTER =
		"SELECT DISTINCT -1 FilterIntId, POSBrand_Name FilterStringId, POSBrand_Name FilterValue, 0 sortOrder "
		+ "FROM tblPOSBrands pb INNER JOIN tblPOS p ON pb.POSBrand_Id = p.POSBrand_Id "
		+ "INNER JOIN tblPOSRequestForInstall r ON r.POS_Id = p.POS_Id "
		+ "WHERE POSBrand_Name NOT NULL "
		+ "ORDER BY POSBrand_Name ASC ";

	public static List<ListItemValueModel> getPosBrandFilter(Context context) {
		return FiltersDao.get().getListItemValueModels(SQL_GET_POS_BRANDS_FOT_FILTER
				.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
				.asList(ListItemValueModel::new);
	}
	/**
	 * Lists customers owning outlets that appear in requests. Cust_Id becomes the FilterIntId that
	 * getFilterStr compares with o.Cust_Id.
	 */
	private static final String SQL_GET_SYNC_POINT_FOR_FILTER =
		"SELECT DISTINCT c.Cust_Id FilterIntId, '' FilterStringId, c.Cust_Name FilterValue, 0 sortOrder "
		+ "FROM tblCustomers c "
		+ "INNER JOIN tblOutlets tbo ON c.Cust_Id = tbo.Cust_Id "
		+ "INNER JOIN (SELECT DISTINCT p.Ol_Id FROM tblPOSRequestForInstall p) r ON tbo.OL_Id = r.Ol_Id "
		+ "ORDER BY FilterValue COLLATE LOCALIZED ASC ";

	public static List<ListItemValueModel> getSyncPointFilter(Context context) {
		return FiltersDao.get().getListItemValueModels(SQL_GET_SYNC_POINT_FOR_FILTER)
				.asList(ListItemValueModel::new);
	}

	/**
	 * Yields one row per qualifying request from the same merge of _E and base rows. A request
	 * qualifies when Status = 2 and SynchronizedStatus equals RequestStatus. HAVING picks the
	 * allowed status list. If AcceptWithoutContract is 1 or missing (ifnull gives 1), an outlet
	 * with a contract ending today or later uses FULL_STATUSES and one without uses
	 * WITS_OUT_DOCS_STATUSES. If it is 0, SHORT_STATUSES applies. The request must also have a POS
	 * or a SynchronizedStatus of 1.
	 */
	private static final String GET_DEFAULT_FILTER =
		  "SELECT 1 FROM "
         	+ "(SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID, POS_Id FROM tblPOSRequestForInstall_E "
         	+ "UNION ALL "
         	+ "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID, POS_Id FROM tblPOSRequestForInstall l "
         	+ "WHERE NOT EXISTS(SELECT 1 FROM tblPOSRequestForInstall_E e WHERE e.RequestId = l.RequestId )) lr  "
		+ "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = lr.Ol_ID "
		+ "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId "
		+ "LEFT JOIN tblPOSOutletContracts c ON lr.OL_id = c.Ol_Id AND c.EndDate >= julianday(CURRENT_DATE) WHERE [FOR_FILTER] lr.Status = 2 AND lr.SynchronizedStatus = lr.RequestStatus "
		+ "GROUP BY lr.RequestId HAVING ("
		+ "CASE WHEN "
			+ "ifnull(cs.AcceptWithoutContract, 1) "
		+ "THEN "
			+ "CASE WHEN "
				+ "count(c.Ol_Id) "
			+ "THEN "
				//outlet has an active contract
			 +  "lr.RequestStatus IN ([FULL_STATUSES]) "
			+ "ELSE "
				//outlet has no active contract
			 +  "lr.RequestStatus IN([WITS_OUT_DOCS_STATUSES]) "
			+ "END "
		+ "ELSE "
			//outlet can't be accepted without a contract
		+  "lr.RequestStatus IN([SHORT_STATUSES]) "
		+ "END) "
		+ "AND (lr.POS_Id NOT NULL OR (lr.POS_Id IS NULL AND lr.SynchronizedStatus == 1)) ";

	/**
	 * Fills the three status lists by role. For a user with both roles each list is the union of
	 * the M2 and M3 lists, minus -1. For example, FULL is 1, 2, 4, 8, 9, 10 plus 9, 11.
	 */
	public static String getDefaultFilter(boolean forFilter) {
		boolean isM2 = RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M2);
		boolean isM3 = RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M3);

		// Stays empty when the user has neither role, which getFilterStr detects with isEmpty.
		String sql = "";
		if (isM2 && isM3) {
			sql = GET_DEFAULT_FILTER
				.replace("[FULL_STATUSES]", "1, 2, 4, 8, 9, 10, 11")
				.replace("[WITS_OUT_DOCS_STATUSES]", "1, 2, 4, 8, 9, 11")
				.replace("[SHORT_STATUSES]", "1, 2, 8, 10");
		} else if (isM2) {
			sql = GET_DEFAULT_FILTER
				.replace("[FULL_STATUSES]", "1, 2, 4, 8, 9, 10")
				.replace("[WITS_OUT_DOCS_STATUSES]", "1, 2, 4, 8, 9")
				.replace("[SHORT_STATUSES]", "1, 2, 8, 10");
		} else if (isM3) {
			sql = GET_DEFAULT_FILTER
				.replace("[FULL_STATUSES]", "9, 11")
				.replace("[WITS_OUT_DOCS_STATUSES]", "9, 11")
				.replace("[SHORT_STATUSES]", "-1");		//fake status for M3-only users
		}

		// With forFilter true the query is tied to alias r and only works inside the list query.
		// With false it is true whenever any request qualifies.
		sql = sql.replace("[FOR_FILTER]", forFilter ? "r.RequestId = lr.RequestId AND" : "");
		return sql;
	}
}
