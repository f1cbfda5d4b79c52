/*
 * Builds and runs SQLite queries over the product, price-list, payform and order-type tables. SQL
 * templates are kept as constants with bracketed placeholders. Command objects fill them with
 * String.replace, keep the finished text, and pass it to a DAO in getItems; calling update again
 * rebuilds the text from new arguments. Price-list commands add a classifier clause from
 * getClassifierFilter and, when a preference is on, a UPL priority join. MaxPriceInfo runs its
 * query once from its constructor and keeps the bonus and ordinary maximums it read.
 */
package com.solroren.sw.corelib.general.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.directory.PriceListDao;
import com.solroren.dbProviders.mainDb.SWE.directory.PriceListModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbPriceList
{
	public static final int ALL_PAYFORMS = -1;			// Value to get all payforms
	public static final String PRICE = "Price";
    public static final long L_GROUPS_ALL = 0x7fffffffffffffffL;
    public static final long L_CATEGORIES_ALL = 0L;
    public static final long L_TYPES_ALL = 0x7fffffffffffffffL;

	/**
	 * Both union branches keep payforms with status 2 that are not pre-order and not locked by
	 * history. The first takes base or recommended payforms; the second takes the rest only when
	 * they appear in tblOutletPayForms. The outer DISTINCT collapses repeats, such as one payform
	 * linked to several outlet rows. The aliases FilterIntId, FilterValue and FilterStringId give
	 * the row shape that FiltersDao.getListItemValueModels reads.
	 */
	private static final String sPAYFORM_TYPES_QUERY =
            "SELECT DISTINCT (PayForm_Id) FilterIntId, (PayFormName) FilterValue,('') FilterStringId " +
                    "FROM (" +
                    "SELECT pf.PayForm_Id PayForm_Id, pf.PayFormName PayFormName " +
                    "FROM tblPayforms pf " +
                    "WHERE pf.status=2 AND pf.IsPreOrder=0 AND pf.LockedByHistory=0 AND " +
                    "(pf.IsBasePayment!=0 OR pf.IsRecommended!=0) " +
                    "[ORDER_TYPE] " +
                    "UNION ALL " +
                    "SELECT pf.PayForm_Id PayForm_Id, pf.PayFormName PayFormName " +
                    "FROM tblPayforms pf INNER JOIN tblOutletPayForms opf " +
                    "ON pf.status=2 AND pf.IsPreOrder=0 AND pf.LockedByHistory=0 AND " +
                    "pf.IsBasePayment=0 AND pf.PayForm_Id=opf.PayForm_Id AND pf.IsRecommended=0 " +
                    "[ORDER_TYPE] " +
                    ") " +
                    "ORDER BY PayFormName COLLATE LOCALIZED ";
	/**
	 * The inner join keeps only order types that at least one payform uses, and GROUP BY leaves
	 * one row per order type.
	 */
	private static final String sGET_ORDER_TYPES_QUERY = "SELECT (ot.OrderType) FilterIntId, (ot.OrderTypeName) FilterValue,('') FilterStringId " +  
													"FROM tblOrderTypes ot INNER JOIN tblPayForms p " +  
													"ON p.OrderType = ot.OrderType " +  
													"GROUP BY FilterIntId " +  
													"ORDER BY OrderTypeName COLLATE LOCALIZED ";
	public static  final int ALL_ORDER_TYPES = -1;

	public static final String PRODUCT_ID = "Product_id", NAME = "Name",CUSTOMER = "cust_id";

	/**
	 * Subquery x reads tblPreferences into a single row of flags that is cross joined to every
	 * product. useLocalNames is true only when prefs 52 and 53 are both '1', because the sum must
	 * reach 2. A product is kept in mixed coding mode, when local codes are off, or when a
	 * matching local product row exists.
	 */
	private static final String sSTOCKS_LIST_QUERY = "SELECT " +
            "p.Product_id _id," +
				"CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(l.LocalProductName, "		+
				"p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(l.LocalProductShortName, "	+
				"p.ProductShortName) ELSE p.ProductShortName END END Name," +
            "TOTAL(ps.Stock) Stock," +
            "TOTAL(ps.Inistock) Inistock," +
            "TOTAL(ps.Required) Required," +
            "p.IsProductWeight," +
            "max(l.cust_id) cust_id, " +    //MAX function is used to get a non-empty cust_id
		    "w.W_Id W_Id, " +				//warehouse id for stocks total values
		    "w.StockNegative StockNegative " +
            "FROM tblWarehouses w, tblProducts p, " +
			"(SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=-52 AND prefValue!='0') mixedCodingMode, " +
			"max(pref_id=52 AND prefValue='0') noLocalCodes, " +
            "max(pref_id=350 AND prefValue='1') longNames " +
            "FROM tblPreferences WHERE Pref_id IN(-52,52,53,350)) x " +
            "LEFT JOIN tblProductStocks ps ON ps.W_id=w.W_id AND ps.Product_id=p.Product_id " +
			"LEFT JOIN tblLocalProducts l ON l.Product_id=p.Product_id " +
            "AND l.Cust_id=w.Cust_id" +
			    "[uplPrioritySortJoin]" +
            " WHERE 1[classifierFilter][search] AND (mixedCodingMode OR noLocalCodes OR l.Product_id IS NOT NULL) " +
            "GROUP BY _id, Name, l.LocalProductCode " +
            "ORDER BY [sortOrder]";

	/**
	 * Uses the same preference flags and local-name choice as the stocks query. Price is the list
	 * price multiplied by one plus VAT over 100. The local product is matched on the payform's
	 * customer. [PAYFORM] sits directly after WHERE and must become either a blank or a condition
	 * ending in AND.
	 */
	private static final String sPRICES_LIST_QUERY = "SELECT " +
            "DISTINCT p.Product_id Product_id," +
				"CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(l.LocalProductName, "		+
				"p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(l.LocalProductShortName, "		+
				"p.ProductShortName) ELSE p.ProductShortName END END Name," +
            "pl.Price*(1+p.VAT/100) Price," +
            "l.cust_id cust_id " +
            "FROM tblPayforms pf, tblPriceList pl, tblProducts p, "+
			    "(SELECT sum(pref_id in(52,53) AND prefValue='1')=2 useLocalNames,max(pref_id=52 AND prefValue='0') noLocalCodes, " +
                "max(pref_id=-52 AND prefValue!='0') mixedCodingMode, " +
                "max(pref_id=350 AND prefValue='1') longNames " +
                "FROM tblPreferences WHERE Pref_id IN(-52,52,53,350)) x " +
                "LEFT JOIN tblLocalProducts l ON l.Product_id=p.Product_id" +
                " AND l.Cust_id=pf.Cust_id" +
			    "[uplPrioritySortJoin]" +
                " WHERE [PAYFORM] pf.Payform_id=pl.Payform_id " +
                "AND pl.Product_id=p.Product_id[classifierFilter][selection] AND " +
                "(mixedCodingMode OR noLocalCodes OR l.Product_id IS NOT NULL) " +
			"ORDER BY [sortOrder]";

    public static boolean anyProductExists()
    {
        // LIMIT 1 lets the check stop at the first product row.
        return MainDbProvider.hasRows("SELECT 1 FROM tblProducts LIMIT 1");
    }

	public static List<ListItemValueModel> getOrderTypes()
	{
		return FiltersDao.get().getListItemValueModels(sGET_ORDER_TYPES_QUERY).asList(ListItemValueModel::new);
	}

	/**
	 * filters are positional: index 0 holds type ids, 1 group ids, 2 category ids. A missing or
	 * null entry leaves that classifier unfiltered.
	 */
	public static DbProductPricesListCmd getProductPrices(int payformId, Object...filters)
	{
		return new DbProductPricesListCmd(payformId, filters);
	}

	public static DbPayformCmd createCOPayformsByOrderType(int orderType) {
		return new DbPayformCmd(orderType);
	}
	
	/**
	 * Query pricelist within specific Payform_id
	 */
	public static class DbProductPricesListCmd
	{
		/**
		 * Holds the SQL produced by the most recent update call; getSqlCmd and getItems both read
		 * it.
		 */
		private String mSqlCmd;
		
		private DbProductPricesListCmd(int payformId, Object...filters)
		{
			// Passing null order and selection gives the default sort and no extra condition.
			update(payformId, null, null, filters);
		}

		/**
		 * @return final SQL command
		 */
		public String getSqlCmd()
		{
			return mSqlCmd;
		}

		public List<PriceListModel> getItems()
		{
			return PriceListDao.get().getPriceList(mSqlCmd);
		}
		
		/**
		 * Update command with new filters params
		 */
		public void update(int payformId, String order, String selection, Object... filters)
		{
			//process filters set
			int len = filters.length;
			List<String> types, groups, categorys;
			// A non-null entry that is not a List fails here with ClassCastException.
			types = (len > 0 && filters[0] != null) ? (List<String>) filters[0] : null;
			groups = (len > 1 && filters[1] != null) ? (List<String>) filters[1] : null;
			categorys = (len > 2 && filters[2] != null) ? (List<String>) filters[2] : null;

			// The helper takes categories, groups, types, which is the reverse of the filters
			// array order.
			String classifierFilter = getClassifierFilter(categorys, groups, types);

			//UPL sorting
			String uplPrioritySortJoin = "";
			String uplOrder = "";
			// The default order below references alias sq only when this join is present. A custom
			// order may use sq only while the preference is on.
			if (Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get())
			{
				uplPrioritySortJoin = sUPL_SORT_ORDER_SUBQUERY;
				uplOrder = "ifnull(sq.UPL_Priority_SO,255),";
			}

			// With UPL sorting on, the default becomes
			// "ifnull(sq.UPL_Priority_SO,255),p.SortOrder". Products with no UPL row get 255 and
			// sort after those with a lower priority.
			if (TextUtils.isEmpty(order))
				order = uplOrder + "p.SortOrder";
			// Null and empty selections add nothing. Any other text is appended as " AND " plus
			// the text, so it must be a valid condition over aliases p, pl, pf and l.
			if (selection == null)
				selection = "";
			else if (selection.length() > 0)
				selection = " AND " + selection;

            String sqlCmd = sPRICES_LIST_QUERY;
            // For payformId 5 the WHERE becomes "WHERE  pf.Payform_id=5 AND
            // pf.Payform_id=pl.Payform_id". ALL_PAYFORMS leaves only the join condition.
            sqlCmd =  sqlCmd.replace("[PAYFORM]", (payformId == ALL_PAYFORMS) ? " " : " pf.Payform_id=" + payformId + " AND ");
            sqlCmd =  sqlCmd.replace("[classifierFilter]", classifierFilter);
            sqlCmd =  sqlCmd.replace("[uplPrioritySortJoin]", uplPrioritySortJoin);
            sqlCmd =  sqlCmd.replace("[sortOrder]", order);
            sqlCmd =  sqlCmd.replace("[selection]", selection);

			mSqlCmd = sqlCmd;
		}
	}

	public static final class ProductsFilter
	{
		public static String[] getFilterProjection()
		{
			return new String[]{
					"l.ProductCode",
					"l.LocalProductCode",
					"ProductName",
					"ProductShortName",
					"l.LocalProductName",
					"l.LocalProductShortName",
					"EANCode"
			};
		}
	}

	public static class DbPayformCmd
	{
		public  void update(int orderType)
		{
			// String.replace substitutes every occurrence, so both union branches get the same
			// order type filter. ALL_ORDER_TYPES leaves them unfiltered.
			mSqlCmd = sPAYFORM_TYPES_QUERY.replace("[ORDER_TYPE]", (orderType == ALL_ORDER_TYPES) ? " " : " AND pf.OrderType=" + orderType);
		}

		private String mSqlCmd;

		private DbPayformCmd(int orderType)
		{
			update(orderType);
		}

		public List<ListItemValueModel> getItems()
		{
            FiltersDao dao = FiltersDao.get();
            return dao.getListItemValueModels(mSqlCmd).asList(ListItemValueModel::new);

		}
	}
	
	/**
	 * Special class to extract detailed info about max price for specified product
	 */
	public static final class MaxPriceInfo
	{
		/**
		 * These stay 0 when the query returns no row of that kind.
		 */
		private double mMaxPriceBonus = 0, mMaxPriceOrdinary = 0;
		private int mPayformId = 0;
        private boolean isLoaded = false;

		/**
		 * The payform comes from the first order header whose Edit equals preference -1000. The
		 * HLCode and that payform are fixed by WHERE, so grouping gives one row per IsBonuse
		 * value. Example: a top price of 10 with VAT 20 yields ROUND(10*1.2,2) = 12.0.
		 */
		private static final String sGET_MAX_PRICE_QUERY =
						"SELECT p.HLCode,ROUND(MAX(pl.Price)*(1.+p.VAT/100.),2) MaxPrice," +
								"p.IsBonuse,pl.Payform_Id " +
								"FROM tblPriceList pl, tblProducts p " +
								"WHERE p.HLCode='[hlCode]' AND " +
								"pl.Payform_Id=(SELECT Payform_Id FROM tblOutletOrderH " +
								"WHERE Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) " +
								"AND p.Product_Id=pl.Product_Id GROUP BY IsBonuse, HLCode";
		public static final String MAXPRICE = "MaxPrice", ISBONUSE = "IsBonuse";
		private static final String PAYFORM_ID = "Payform_id";

		public double getMaxPriceBonus()
		{
			return mMaxPriceBonus;
		}

		public double getMaxPriceOrdinary()
		{
			return mMaxPriceOrdinary;
		}

		public int getPayformId()
        {
            return mPayformId;
        }

		/**
		 * hlCode must be non-null; load calls replace on it.
		 */
		public MaxPriceInfo(String hlCode)
		{
			load(hlCode);
		}

		private void load(String hlCode)
		{
            // Once set, later calls return without querying again.
            if (isLoaded)
            {
                return;
            }

            // quotes are doubled so the code stays inside the SQL string literal
            try (Cursor cursor = MainDbProvider.query(sGET_MAX_PRICE_QUERY.replace("[hlCode]", hlCode.replace("'", "''")))) {
                // Rows with any non-zero IsBonuse fill the bonus maximum, and a row with zero
                // fills the ordinary one. If several rows fall on one side, the last one read
                // wins.
                while (cursor.moveToNext()) {
                    int isBonuse = cursor.getInt(cursor.getColumnIndex(ISBONUSE));
                    boolean bonus = isBonuse != 0;
                    //fill max price
                    if (bonus) {
                        mMaxPriceBonus = cursor.getDouble(cursor.getColumnIndex(MAXPRICE));
                    } else {
                        mMaxPriceOrdinary = cursor.getDouble(cursor.getColumnIndex(MAXPRICE));
                    }
                    //saving this price payform id
                    mPayformId = cursor.getInt(cursor.getColumnIndex(PAYFORM_ID));
                }
            }
            isLoaded = true;
		}
	}
	
	/**
	 * Create sub query with classifiers filtering
	 */
	private static String getClassifierFilter(List<String> filterCategorys, List<String> filterGroups, List<String> filterTypes)
	{
		// Lists are OR-ed inside one bracket. Categories [1,2] with types [7] give " AND
		// (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (7) ) ". With all three lists null the
		// result is an empty string.
		StringBuilder classifierFilter = new StringBuilder();
		if (filterCategorys != null)
		{
			classifierFilter.append(" AND (");
			classifierFilter.append("ProdCategory_Id IN (");
			classifierFilter.append(TextUtils.join(",", filterCategorys));
			classifierFilter.append(") ");
		}
		if (filterGroups != null)
		{
			classifierFilter.append((filterCategorys != null) ? " OR " : " AND (");
			classifierFilter.append(" ProdGroup_Id IN (");
			classifierFilter.append(TextUtils.join(",", filterGroups));
			classifierFilter.append(") ");
		}
		if (filterTypes != null)
        {
			// " AND (" opens the bracket only for the first non-null list, and each later list is
			// joined with " OR ".
			classifierFilter.append((filterCategorys == null && filterGroups == null) ? " AND (" : " OR ");
			classifierFilter.append(" ProductType_Id IN (");
			classifierFilter.append(TextUtils.join(",", filterTypes));
			classifierFilter.append(") ");
		}
		if (filterCategorys != null || filterGroups != null || filterTypes != null)
        //here we will add closing bracket only when needed
		{
			classifierFilter.append(") ");
		}
		return classifierFilter.toString();
	}

	/**
	 * For each item id, takes the lowest priority among UPL properties of types 0, 2, 3 and 7 with
	 * ObjectType 1 whose date range covers today's local date. The cast to integer lets item_id
	 * match p.Product_id in the join.
	 */
	private static final String sUPL_SORT_ORDER_SUBQUERY =
		" LEFT JOIN (" +
		"SELECT cast(i.item_id AS integer) UPL_item_id,min(i.priority) UPL_Priority_SO " +		/*flag ITEM related to UPL*/
		"FROM tblUPLProperties u, tblUplPropertiesByItem i " +
		"WHERE u.type IN(0,2,3,7) AND " +
		"u.ObjectType=1 AND " +
		"date('now', 'localtime') BETWEEN DATE(u.begin_time) AND date(u.end_time) AND " +
		"i.upl_id=u.upl_id " +
		"GROUP BY i.item_id" +
		") sq ON p.Product_id=sq.UPL_item_id";
}
