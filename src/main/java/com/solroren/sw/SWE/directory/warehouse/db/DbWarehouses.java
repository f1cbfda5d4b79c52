/*
 * Builds and runs SQLite queries and updates over the warehouse, stock, holiday and point-of-sale
 * warehouse tables. The product stock list is one large SQL template whose bracketed placeholders
 * are filled by DbWarehouseListCmd.update from a WarehouseFiltersParams object. getItems then
 * hands the finished text to the DAO. Other static helpers fill smaller templates by string
 * replacement, passing text values through escapeSql, quoteIdList or numericSql first. Stock
 * writes fire the tblProductStocks notifier after each statement so that observers reload.
 */
package com.solroren.sw.SWE.directory.warehouse.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.directory.warehouse.ProductWarehouseRowModel;
import com.solroren.dbProviders.mainDb.SWE.directory.warehouse.ProductWarehousesDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Static-only holder of SQL templates; each query is made by String.replace on bracketed
 * placeholders, and replace substitutes every occurrence of a placeholder, not just the first.
 */
public class DbWarehouses {
	/**
	 * Column alias produced by the holiday query; getExecutionDateWithHolidays looks the column up
	 * by this name, so the alias and the constant must stay equal.
	 */
	public static final String HOLIDAYS = "Holiday";
	/**
	 * Returns one row per non-concurrent product. Name is the long or short name depending on
	 * preference 350, and a local name is used only when local names are on and exactly one
	 * customer exists. WarehouseStocks sums stock of StockOrder 0 warehouses, VanStocks and
	 * Required sum StockOrder 1 warehouses, and IniStock sums initial stock. prefW, prefVAN and
	 * prefInit each yield at most one settings row. CustId is -1 when several customers exist. A
	 * product is kept only if mixedCodingMode or noLocalCodes is set or it has a local product
	 * row.
	 */
	private static final String GET_WAREHOUSE_LIST_SQL =
			"SELECT p.Product_Id _id, " +
			"       (CASE WHEN longNames THEN " +
			"         (CASE WHEN useLocalNames AND pref.CustomersCount = 1 THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END) ELSE " +
			"         (CASE WHEN useLocalNames AND pref.CustomersCount = 1 THEN ifnull(l.LocalProductShortName,p.ProductShortName) ELSE p.ProductShortName END)" +
			"        END) Name, " +
			"		 p.IsProductWeight IsProductWeight, " +
			"		 prefW.WarehouseId WarehouseId, " +
			"        prefW.EditBalance EditWareHouseBalance, " +
			"		 ifnull(w.Stocks, 0) WarehouseStocks," +
			"		 prefW.AllowWarehouseNegativeBalance, " +
			"		 prefVAN.WarehouseId VANid, " +
			"		 ifnull(van.Stocks, 0) VanStocks, " +
			"	     ifnull(van.Required, 0) Required, " +
			"        prefVAN.AllowVANNegativeBalance AllowVANNegativeBalance, " +
			"        prefVAN.EditBalance EditVANBalance, " +
			"        prefInit.WarehouseId InitWarehouseId," +
			"		 ifnull(initW.Inistock, 0) IniStock," +
			"		 prefInit.EditBalance CanCopyInitStocks," +
			"        (CASE WHEN pref. CustomersCount > 1 THEN -1 ELSE pref.Cust_Id END) CustId " +
			"  FROM tblProducts p, " +
			"       ( SELECT sum(pref_id IN (52, 53) AND prefValue = '1') = 2 useLocalNames, " +
			"                max(pref_id =- 52 AND prefValue != '0') mixedCodingMode, " +
			"                max(pref_id = 52 AND prefValue = '0') noLocalCodes, " +
			"                max( pref_id = 350 AND prefValue = '1') longNames, " +
			"                (SELECT count(*) FROM tblCustomers) CustomersCount, " +
			"                ( SELECT Cust_Id FROM tblCustomers LIMIT 1 ) Cust_Id " +
			"          FROM tblPreferences " +
			"         WHERE Pref_id IN (- 52, 52, 53, 350) ) pref " +
			"  LEFT JOIN ( SELECT w.W_Id WarehouseId, " +
			"						w.Cust_Id Cust_Id, " +
			"                      ifnull(w.StockNegative, 0) AllowWarehouseNegativeBalance, " +
            "                      ifnull(w.StockManagement, 0) EditBalance " +
			"                 FROM tblWarehouses w WHERE 1=1 [warehousePref] LIMIT 1) prefW " +
			"  LEFT JOIN ( SELECT w.W_Id WarehouseId, " +
            "                      ifnull(w.StockManagement, 0) EditBalance, " +
			"                      ifnull(w.StockNegative, 0) AllowVANNegativeBalance " +
			"                 FROM tblWarehouses w WHERE 1=1 [vanFilter] LIMIT 1) prefVAN " +
			"  LEFT JOIN ( SELECT w.W_Id WarehouseId, " +
            "                      ifnull(w.StockManagement, 0) EditBalance " +
			"                 FROM tblWarehouses w WHERE 1=1 [initWarehousePref] LIMIT 1) prefInit " +
			"  LEFT JOIN ( SELECT  w.W_Id WarehouseId, " +
			"						ps.Product_Id Product_Id, " +
			"						total(ps.Stock) Stocks" +
			"				 FROM tblWarehouses w" +
			"       LEFT JOIN tblProductStocks ps " +
			"              ON w.W_Id = ps.W_Id" +
			"				WHERE w.stockorder = 0" +
			"                 AND w.W_Id <> 'ALL' " +
			"				      [warehouseFilter]" +
			"          GROUP BY ps.Product_Id " +
			"           )w ON w.Product_Id = p.Product_Id" +
			"  LEFT JOIN ( SELECT w.W_Id WarehouseId, " +
			"						ps.Product_Id Product_Id, " +
			"						total(ps.Stock) Stocks, " +
			"						total(ps.Required) Required" +
			"				 FROM tblWarehouses w" +
			"       LEFT JOIN tblProductStocks ps " +
			"              ON w.W_Id = ps.W_Id" +
			"				WHERE w.stockorder = 1" +
			"                 AND w.W_Id <> 'ALL' " +
			"			      [vanFilter]" +
			"     GROUP BY ps.Product_Id " +
			"           ) van ON van.Product_Id = p.Product_Id" +
			"  LEFT JOIN ( SELECT w.W_Id WarehouseId, " +
			"						ps.Product_Id Product_Id, " +
			"						total(ps.Inistock) Inistock " +
			"				 FROM tblWarehouses w" +
			"       LEFT JOIN tblProductStocks ps " +
			"              ON w.W_Id = ps.W_Id" +
			"				WHERE w.W_Id <> 'ALL' " +
			"			      [initWarehouseFilter]" +
			"     GROUP BY ps.Product_Id " +
			"           ) initW ON initW.Product_Id = p.Product_Id" +
			"  LEFT JOIN tblLocalProducts l ON l.Product_id = p.Product_id AND pref.Cust_Id = l.Cust_Id " +
			"		[UPL_PRIORITY_SORT_JOIN] " +
			" WHERE (pref.mixedCodingMode " +
			"        OR pref.noLocalCodes " +
			"        OR l.Product_id IS NOT NULL) " +
			"   AND p.IsConcurrent = 0 " +
			"	[CLASSIFIER] [SEARCH] [COLUMNFILTERS]" +
			"GROUP BY _id, Name, l.LocalProductCode " +
			"ORDER BY [SORT_ORDER] ";

	/**
	 * Feeds the filter drop-downs: every row gets FilterIntId -1 and the string W_Id as its key.
	 * [WAREHOUSE_TYPE] must be empty or start with AND, and the 'ALL' pseudo-warehouse is
	 * excluded.
	 */
	private static final String GET_WAREHOUSE_SQL =
			"SELECT -1 FilterIntId," +
            "       W_Id FilterStringId, " +
            "       W_ShortName FilterValue " +
            "  FROM tblWarehouses " +
            " WHERE W_id<>'ALL' " +
            "   [WAREHOUSE_TYPE] " +
            " ORDER BY W_ShortName COLLATE LOCALIZED";

	/**
	 * Private so the class is used only through its static members.
	 */
	private DbWarehouses() {}

	// Escapes single quotes so the value can be put inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Quotes each comma separated id so the list can be put inside an SQL IN clause
	private static String quoteIdList(String ids) {
		// A null list becomes a single quoted empty literal, so the IN ( ) clause it is placed
		// into still parses.
		if (ids == null) return "''";
		StringBuilder sb = new StringBuilder();
		// Surrounding quotes already on an id are stripped before escaping, so "a, 'b' ,c" becomes
		// 'a','b','c' and is not quoted twice.
		for (String part : ids.split(",")) {
			String id = part.trim();
			if (id.startsWith("'"))
				id = id.substring(1);
			if (id.endsWith("'"))
				id = id.substring(0, id.length() - 1);
			if (sb.length() > 0) sb.append(',');
			sb.append('\'').append(escapeSql(id)).append('\'');
		}
		return sb.toString();
	}

	// Ensures the value is a plain number before it is put into an SQL statement
	private static String numericSql(String value) {
		// Called only for its exception: a non-numeric value throws NumberFormatException here
		// before any SQL is run, and the original text, trimmed, is what gets inserted.
		Double.parseDouble(value);
		return value.trim();
	}

	/**
	 * Combines the three id lists with OR inside one AND group, e.g. categories [1,2] and types
	 * [5] give " AND (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (5) ) ". Ids are joined
	 * unquoted. When all three lists are null the result is empty. A non-null empty list still
	 * adds its IN clause with nothing inside the brackets.
	 */
	private static String getClassifierFilter(List<String> categoryIds, List<String> groupIds, List<String> typeIds) {
		StringBuilder sb = new StringBuilder();
		if(categoryIds != null) {
			sb.append(" AND (ProdCategory_Id IN (");
			sb.append(TextUtils.join(",", categoryIds));
			sb.append(") ");
		}
		if(groupIds != null) {
			sb.append(categoryIds != null ? " OR " : " AND (");
			sb.append(" ProdGroup_Id IN (");
			sb.append(TextUtils.join(",", groupIds));
			sb.append(") ");
		}
		if(typeIds != null) {
			sb.append(categoryIds != null || groupIds != null ? " OR " : " AND (");
			sb.append(" ProductType_Id IN (");
			sb.append(TextUtils.join(",", typeIds));
			sb.append(") ");
		}
		if(categoryIds != null || groupIds != null || typeIds != null)
			sb.append(") ");
		return sb.toString();
	}
    /**
     * Expressions use the p and l aliases of the product list query, and each is wrapped in ifnull
     * so a NULL column becomes an empty string.
     */
    public static String[] getSearchProjection(){
		return new String[]{"ifnull(p.ProductCode, '')", "ifnull(l.LocalProductCode,'')",
				"ifnull(p.ProductName,'')","ifnull(p.ProductShortName,'')",
				"ifnull(l.LocalProductName, '')","ifnull(l.LocalProductShortName, '')","ifnull(p.EANCode, '')"};
	}

	/**
	 * Rewrites every stock row of one warehouse so current Stock equals its Inistock, keeping the
	 * other columns and marking the row not synced.
	 */
	private static final String SQL_COPY_INIT_STOCK =
			"REPLACE INTO tblProductStocks" +
					"( W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus ) " +
					"SELECT ps.W_Id, ps.Product_Id, ps.Inistock, ps.Required, ps.Inistock, ps.StartingStock, ps.Status, " + SyncStatusFlag.qrySetNotSynced("ps.SyncStatus") +
					" FROM tblProductStocks ps " +
					"WHERE W_Id = '[warehouseId]' ";

	/**
	 * The id is escaped because it is placed inside a quoted literal.
	 */
	public static short getDeliveryDelay(String warehouseId) {
		final String sGET_DELIVERY_DELAY_QUERY =
				"SELECT DeliveryDelay " +
						"FROM tblWarehouses " +
						"WHERE w_id='[warehouseId]'" ;
		return MainDbProvider.queryForShort(sGET_DELIVERY_DELAY_QUERY.replace("[warehouseId]", escapeSql(warehouseId)));
	}


	/**
	 * Mutates and returns the same Calendar, first cut to midnight. Holidays come in ascending
	 * order, so consecutive holidays chain: a date of the 10th with holidays on the 10th and 11th
	 * moves to the 11th, then the 12th. A holiday earlier than the current date is never matched
	 * again.
	 */
	public static Calendar getExecutionDateWithHolidays(Calendar date) {
		final String GET_HOLIDAYS = "SELECT julianday(Holiday, 'start of day') Holiday, Status FROM tblHolidays ORDER BY Holiday ASC";
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);

		try (Cursor cursor = MainDbProvider.query(GET_HOLIDAYS)) {
			while (cursor.moveToNext()) {
				double holidayDouble = cursor.getDouble(cursor.getColumnIndex(HOLIDAYS));
				Calendar holidayCalendar = doubleToCalendar(holidayDouble);
				// Only an exact millisecond match shifts the date, so both values must land on the
				// same local midnight.
				if (date.getTimeInMillis() == holidayCalendar.getTimeInMillis())
					date.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return date;
	}

	private static Calendar doubleToCalendar(double holidayDouble) {
		Calendar holidayCalendar = new GregorianCalendar();
		holidayCalendar.setTime(JulianDay.julianDayToDate(holidayDouble));
		return holidayCalendar;
	}

	/**
	 * Runs the copy, then notifies listeners so lists bound to tblProductStocks refresh.
	 */
	public static void copyInitStocks(String warehouseId) {
		String query = SQL_COPY_INIT_STOCK.replace("[warehouseId]", escapeSql(warehouseId));
		MainDbProvider.execSQL(query);
		Notifier.tblProductStocks.fireEvent();
	}

	/**
	 * Upsert for one product and warehouse. The first SELECT yields the existing row with new
	 * values; the second yields a default row only when none exists, with Inistock 0,
	 * StartingStock 0, Status 2 and SyncStatus 9. Only one branch returns a row, and REPLACE
	 * writes it.
	 */
	private static final String SQL_EDIT_ORDER_STOCK =
			"REPLACE INTO tblProductStocks " +
			"( W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus ) " +
			"SELECT '[warehouseId]', [productId], [stock], [order], ifnull(ps.Inistock, 0), ps.StartingStock, ifnull(ps.Status,2), " + SyncStatusFlag.qrySetNotSynced("ps.SyncStatus") +
			" FROM tblProductStocks ps " +
			"WHERE ps.W_Id = '[warehouseId]' " +
			"  AND ps.Product_Id = [productId] " +
			"UNION ALL " +
			"SELECT '[warehouseId]', [productId], [newStock], [newOrder], 0, 0, 2, 9 " +
			"WHERE NOT EXISTS ( " +
			"    SELECT 1 " +
			"      FROM tblProductStocks ps " +
			"     WHERE ps.W_Id = '[warehouseId]' " +
			"       AND ps.Product_Id = [productId] " +
			") ";

	public static void editOrderStock(String warehouseId, int productId, String order, String stock) {
		// An empty order or stock keeps the stored value on an existing row but becomes 0 on a new
		// row. For example, order "" and stock "5" give Stock 5 with Required unchanged, or Stock
		// 5 and Required 0 for a new row. Non-numeric input throws before the statement runs.
		final String orderStub = TextUtils.isEmpty(order) ? "ifnull(ps.Required, 0)" : numericSql(order);
		final String stockStub = TextUtils.isEmpty(stock) ? "ifnull(ps.Stock, 0)" : numericSql(stock);
		final String newOrderStub = TextUtils.isEmpty(order) ? "0" : numericSql(order);
		final String newStockStub = TextUtils.isEmpty(stock) ? "0" : numericSql(stock);

		String query = SQL_EDIT_ORDER_STOCK
				.replace("[warehouseId]", escapeSql(warehouseId))
				.replace("[productId]", Integer.toString(productId))
				.replace("[order]", orderStub)
				.replace("[stock]", stockStub)
				.replace("[newOrder]", newOrderStub)
				.replace("[newStock]", newStockStub);
		MainDbProvider.execSQL(query);
		Notifier.tblProductStocks.fireEvent();
	}

	/**
	 * Get filter items for non-VAN warehouses
	 */
	public static List<ListItemValueModel> getWarehousesFilter() {
		return FiltersDao.get().getListItemValueModels(
				GET_WAREHOUSE_SQL.replace("[WAREHOUSE_TYPE]", " AND VAN = 0 ")).asList(ListItemValueModel::new);
	}

    /**
	 * Get OldVan filter items
	 */
	public static List<ListItemValueModel> getOldVANFilter() {
		// Selects warehouses by StockOrder = 1, the same flag the list query uses for its van
		// stock totals.
		return FiltersDao.get().getListItemValueModels(
				GET_WAREHOUSE_SQL.replace("[WAREHOUSE_TYPE]", " AND StockOrder = 1 "))
				.asList(ListItemValueModel::new);
	}

    /**
	 * Get Van filter items
	 */
	public static List<ListItemValueModel> getVANFilter() {
		return FiltersDao.get().getListItemValueModels(
				GET_WAREHOUSE_SQL.replace("[WAREHOUSE_TYPE]", " AND VAN = 1 "))
				.asList(ListItemValueModel::new);
	}

    /**
	 * Get AllWarehouses filter items
	 */
	public static List<ListItemValueModel> getAllWarehousesFilter() {
		// An empty replacement leaves every warehouse except 'ALL'.
		return FiltersDao.get().getListItemValueModels(
				GET_WAREHOUSE_SQL.replace("[WAREHOUSE_TYPE]", ""))
				.asList(ListItemValueModel::new);
	}

	/**
	 * Joins each product to the smallest priority among currently active UPL properties of the
	 * listed types; the sort order uses sq.UPL_Priority_SO with 255 for products that have none,
	 * so those come last.
	 */
	private static final String UPL_SORT_ORDER_SUB_SQL =
			"LEFT JOIN (SELECT cast(i.item_id AS integer) UPL_item_id," +
					"                min(i.priority) UPL_Priority_SO " +
					"           FROM tblUPLProperties u, tblUplPropertiesByItem i " +
					"          WHERE u.type IN(0,2,3,7) AND u.ObjectType=1" +
					"            AND date('now', 'localtime') BETWEEN DATE(u.begin_time) AND date(u.end_time) " +
					"            AND i.upl_id=u.upl_id " +
					"       GROUP BY i.item_id) " +
					"     sq ON p.Product_id=sq.UPL_item_id ";

	/**
	 * Returns the first VAN = 1 warehouse by localized short name.
	 */
	public static String getDefaultVANId() {
		final String SQL_GET_DEFAULT_VAN =
				SQL_GET_VAN.replace("[condition]", " w.VAN = 1 ");
		return MainDbProvider.queryForString(SQL_GET_DEFAULT_VAN);
	}

	/**
	 * Returns the first StockOrder = 1 warehouse, matching the selection used by getOldVANFilter.
	 */
	public static String getOldVANId() {
		final String SQL_GET_OLD_VAN =
				SQL_GET_VAN.replace("[condition]", " w.StockOrder = 1 ");
		return MainDbProvider.queryForString(SQL_GET_OLD_VAN);
	}

	/**
	 * [condition] must be a complete boolean expression, because it follows AND directly.
	 */
	private static final String SQL_GET_VAN =
			"SELECT w.W_Id " +
			  "FROM tblWarehouses w " +
			 "WHERE w.W_Id <> 'ALL' " +
			   "AND [condition] " +
			 "ORDER BY W_ShortName COLLATE LOCALIZED " +
			 "LIMIT 1 ";

	/**
	 * Checks only StockOrder 0 warehouses, the kind summed into WarehouseStocks by the list query.
	 */
	public static boolean existsWarehouse() {
		final String SQL_EXIST_WAREHOUSE =
				"SELECT EXISTS(" +
					"SELECT 1 " +
					  "FROM tblWarehouses w " +
					 "WHERE w.W_Id <> 'ALL' " +
                       "AND w.StockOrder = 0" +
						")";
		return MainDbProvider.queryForInt(SQL_EXIST_WAREHOUSE) > 0;
	}

	public static EventWarehouseModel getPOSWarehouseByID(String id) {
		return EventWarehouseModel.from(EventDao.get()
				.getEventWarehouseEntity(SQL_POS_WAREHOUSE_BY_ID
						.replace("[id]", escapeSql(id))));
	}

	/**
	 * hasExecution is selected as NULL so the row has the columns the event warehouse entity
	 * reads.
	 */
	private static final String SQL_POS_WAREHOUSE_BY_ID = "SELECT w.POSW_ID POSW_ID," +
			                                                     "w.Name Name," +
			                                                     "w.Address Address, " +
			                                                     "null hasExecution " +
			                                                 "FROM tblPOSWarehouses w " +
			                                                "WHERE w.POSW_ID = '[id]' ";


	/**
	 * ids is a comma separated list that quoteIdList turns into quoted literals.
	 */
	public static List<EventWarehouseModel> getCursorAllWarehouseById(String ids) {
		return EventDao.get()
				.getEventWarehouseEntitys(SQL_WAREHOUSES_LIST_BY_IDS
						.replace("[ids]", quoteIdList(ids))).asList(EventWarehouseModel::new);
	}

	private static final String SQL_WAREHOUSES_LIST_BY_IDS =
			"SELECT w.POSW_ID POSW_ID," +
					"w.Name Name," +
					"w.Address Address, " +
					"null hasExecution " +
					"FROM tblPOSWarehouses w " +
					"WHERE w.POSW_ID IN ( [ids] ) " +
					"ORDER BY w.Name COLLATE LOCALIZED ";

	public static String getFormattedNewValue(boolean isProductWeight, double value){
        // Locale.US fixes the decimal point. Weight products keep three decimals, others are
        // rounded to a whole number, e.g. 2.5 gives "2.500" or "3".
        String formattedValue = isProductWeight ? String.format(Locale.US,"%.3f",value) : String.format(Locale.US, "%.0f", value);
        return formattedValue;
	}

    public static String getFormattedNewValue(boolean isProductWeight, String value){
        String formattedValue = isProductWeight ? "%.3f" : "%.0f";
        // Null or empty input returns null; text that is not a number throws NumberFormatException
        // from Double.valueOf.
        return TextUtils.isEmpty(value) ? null : String.format(Locale.US, formattedValue, Double.valueOf(value));
    }

    private static final String SQL_COUNT_HOLIDAYS =
            "SELECT CountHolidaysForDelivery " +
              "FROM tblWarehouses w " +
             "WHERE w.W_Id = '[w_id]'";
    /**
     * True when the warehouse's CountHolidaysForDelivery value is above zero; no matching row
     * gives whatever queryForInt returns for an empty result.
     */
    public static boolean countHolidays(String id){
        return MainDbProvider.queryForInt(
                SQL_COUNT_HOLIDAYS.replace("[w_id]", escapeSql(id))) > 0;
	}

	public static DbWarehouseListCmd createWarehouseList( WarehouseFiltersParams params){
		return new DbWarehouseListCmd(params);
	}

	/**
	 * Mutable filter state read by DbWarehouseListCmd.update; null or empty strings mean no
	 * restriction for that field.
	 */
	public static class WarehouseFiltersParams {
		public boolean isBalanceFilterEnabled;
		public boolean isOrderFilterEnabled;
		public boolean isVanFilterEnabled;

		public String mVANDefaultId;
		public String mSearch;
		public String mWarehouseId;
		public String mInitWarehouseId;
		public String mVANId;
		public List<String> mCategories = null;
		public List<String> mGroups = null;
		public List<String> mTypes = null;
		public String mSortOrder;

		/**
		 * Sets both the default and the current van, so a later clear returns to this id.
		 */
		public void setVANdefaultId(String mVANDefaultId) {
			this.mVANDefaultId = mVANDefaultId;
			mVANId = mVANDefaultId;
		}

		/**
		 * Resets warehouses, classifiers and the initial warehouse, and restores the default van.
		 * Search, sort order and the three column filter flags are kept.
		 */
		public void clear() {
			mWarehouseId = null;
			mCategories = null;
			mGroups = null;
			mTypes = null;
			mVANId = mVANDefaultId;
			mInitWarehouseId = null;
		}
	}

	/**
	 * Holds the SQL text in mSqlCmd; update must run before getItems, which the constructor does.
	 */
	public static class DbWarehouseListCmd extends SqlCmd {
		public DbWarehouseListCmd(WarehouseFiltersParams params) {
			update(params);
		}

		public List<ProductWarehouseRowModel> getItems( ) {
			return ProductWarehousesDao.get().getProductWarehousesList(mSqlCmd);
		}

		public void update(WarehouseFiltersParams params) {
			// The UPL join and its sort key depend on the same preference, so sq is referenced
			// only when the join is present.
			String uplPriorityJoin = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? UPL_SORT_ORDER_SUB_SQL : "";
			String uplPriorityOrder = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? "ifnull(sq.UPL_Priority_SO,255)," : "";
			String classifierFiltark = getClassifierFilter(params.mCategories, params.mGroups, params.mTypes);
			// mSearch is inserted verbatim after the classifier, so it must already be a condition
			// fragment starting with AND.
			String search = TextUtils.isEmpty(params.mSearch) ? "" : params.mSearch;
			// A custom sort order replaces the default completely, including the UPL priority key.
			String sortOrder = TextUtils.isEmpty(params.mSortOrder) ? uplPriorityOrder + "p.SortOrder" : params.mSortOrder;
			String warehouseFilter = TextUtils.isEmpty(params.mWarehouseId) ? "" : " AND w.W_Id = '" + escapeSql(params.mWarehouseId) + "' ";
			// [vanFilter] appears in both the prefVAN and van subqueries, so one id restricts
			// both.
			String vanFilter = TextUtils.isEmpty(params.mVANId) ? "" : " AND w.W_Id = '" + escapeSql(params.mVANId) + "' ";
			String initWarehouseFilter = TextUtils.isEmpty(params.mInitWarehouseId) ? "" : " AND w.W_Id = '" + escapeSql(params.mInitWarehouseId) + "' ";
			// With no id chosen, the settings subqueries are limited to W_Id 'fake' instead of
			// taking the first warehouse row, so their columns normally come back NULL.
			String initWarehousePref = TextUtils.isEmpty(params.mInitWarehouseId) ? " AND w.W_Id = 'fake' " : " AND w.W_Id = '" + escapeSql(params.mInitWarehouseId) + "' ";
			String warehousePref = !TextUtils.isEmpty(params.mWarehouseId) ? " AND w.W_Id = '" + escapeSql(params.mWarehouseId) + "' " : " AND w.W_Id = 'fake' ";
			// These filters use column aliases of the outer SELECT, so they run after the stock
			// totals are computed.
			String columnFilters = (
							(params.isVanFilterEnabled ? " AND VanStocks !=0 " : "") +
							(params.isBalanceFilterEnabled ? " AND WarehouseStocks != 0 " : "")	+
							(params.isOrderFilterEnabled ? "AND Required != 0 " : "")
			);

			mSqlCmd = GET_WAREHOUSE_LIST_SQL
					.replace("[UPL_PRIORITY_SORT_JOIN]", uplPriorityJoin)
					.replace("[CLASSIFIER]", classifierFiltark)
					.replace("[SEARCH]", search)
					.replace("[SORT_ORDER]", sortOrder)
					.replace("[warehouseFilter]", warehouseFilter)
					.replace("[vanFilter]", vanFilter)
					.replace("[initWarehouseFilter]", initWarehouseFilter)
					.replace("[initWarehousePref]", initWarehousePref)
					.replace("[warehousePref]", warehousePref)
					.replace("[COLUMNFILTERS]", columnFilters);
		}
	}
}
