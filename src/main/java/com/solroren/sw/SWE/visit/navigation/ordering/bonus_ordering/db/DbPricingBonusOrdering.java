/*
 * Reads and writes the bonus products held for one outlet, using tblOutletBonuses as the committed
 * store and tblOutletBonuses_E as an editable working copy. During ordering,
 * updateBonusOrderedItem records quantities in the working copy. saveWorkingSet (or the query list
 * from saveWorkingSetQueries) copies the working copy back and empties it, and the delete methods
 * discard it. The list query prefers the working copy's OrderedQty and falls back to the committed
 * one. Writes that run here fire Notifier events so that listeners on either table can refresh.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DbPricingBonusOrdering {

    /**
     * Placeholder tags that are swapped for real values with String.replace before a statement is
     * run.
     */
    private static final String ORDER_NUMBER_REPLACE_TAG = "[ORDER_NUMBER]";
    private static final String OUTLET_ID_REPLACE_TAG = "[OUTLET_ID]";
    private static final String BONUS_COUNT = "BonusCount";
    private static final String CHECK_RULE_EXPRESSION = "[CHECK_RULE_EXPRESSION]";
    /**
     * The inner UNION adds bonuses from contract templates that have started and match the
     * outlet's alt-classification zone, with zero ordered and zero stock. NOT EXISTS keeps out any
     * bonus the outlet already has in tblOutletBonuses, so each bonus appears once. A bonus is
     * listed only if the order header whose Edit equals preference -1000 has a non-zero price for
     * it under its pay form. CHECK_RULE_EXPRESSION comes right after the outlet filter, so a
     * non-empty rule has to begin with a connector such as AND.
     */
    private static String SQL_OUTLETS_BONUSES_LIST = "SELECT " +
            "IFNULL(od.Product_qty,0) Product_qty, " +
            "IFNULL(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty, " +
            "ob.Qty BonusStock, " + //Сток бон товара
            // full or short product name, depending on preference 350
            "(CASE  WHEN (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = 350) > 0 THEN p.ProductName ELSE p.ProductShortName END) ProductName, " +
			"ps.Stock Stock, " +
			"p.IsProductWeight IsProductWeight, " +
			"p.IsTare, " +
			"p.IsReturnable IsReturnable, " +
            "alpha.Quant_Qty Quant_Qty, " +
			"p.Package_Qty Package_Qty, " +
			"p.Vat VAT, " +
            "pl.Price, " +
            "w.StockAccounting StockAccounting, " +
            "w.StockNegative StockNegative, " +
            "ob.BonuseId BonuseId " +
            "FROM " +
            " (SELECT BonuseId, " +
            "         OL_Id, " +
            "         OrderedQty, " +
            "         Qty " +
            "    FROM tblOutletBonuses " +
            "  UNION " +
            "  SELECT t.BonusId, " +
            "         l.OL_Id, " +
            "         0, " +
            "         0 " +
            "    FROM tblOutletAltClassificationLinks l " +
            "         INNER JOIN tblPRContractZone z ON l.OAType_id = z.OAType_id " +
            "         INNER JOIN tblPRContractTemplate t ON t.prctId = z.prctId " +
            "                                               AND DATE('now','localtime') >= date(t.DateStart) " +
            "                                               AND NOT EXISTS(SELECT 1 FROM tblOutletBonuses ob1 WHERE ob1.BonuseId=t.BonusId AND ob1.OL_Id=l.OL_Id) " +
            " ) ob " +
            "LEFT JOIN tblOutletBonuses_E obe " +
            "    ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId " +
            "LEFT JOIN tmpProductQuants alpha " +
            "    ON ob.BonuseId=alpha.Product_Id " +
            "INNER JOIN tblProducts p " +
            "   ON p.Product_Id=ob.BonuseId " +
            "   AND p.IsBonuse!=0 " +
            "INNER JOIN tblOutletOrderH oh " +
            "   ON oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) " +
            "INNER JOIN tblPriceList pl " +
            "   ON pl.PayForm_id=oh.PayForm_id " +
            "   AND pl.Product_Id=ob.BonuseId " +
            "AND pl.Price!=0.0 " +
            "INNER JOIN tblWarehouses w " +
            "   ON w.W_Id=oh.W_Id " +
            "LEFT JOIN tblProductStocks ps " +
            "   ON p.Product_Id=ps.Product_Id " +
            "   AND oh.W_Id=ps.W_Id " +
            "LEFT JOIN tblOutletOrderD od " +
            "   ON od.Edit=1 " +
            "   AND od.Product_Id=ob.BonuseId " +
            "WHERE ob.OL_Id=" + OUTLET_ID_REPLACE_TAG + " " +
            CHECK_RULE_EXPRESSION + " ";
	/**
	 * Counts the outlet's committed bonuses whose stock Qty is still above OrderedQty, for example
	 * Qty 5 with OrderedQty 5 is not counted.
	 */
	private static final String SQL_OUTLETS_HAS_BONUSES = "SELECT count(*) " + BONUS_COUNT + " " +
			"FROM tblOutletBonuses " +
			"WHERE Ol_id=" + OUTLET_ID_REPLACE_TAG + " " +
			"AND Qty > OrderedQty";

	/**
	 * Returns the command without running it; rows are read later through getItems.
	 */
	public static DbOutletsBonusesCmd getOutletBonusesListCursorOrder(long olId, long orderNumber, String checkRuleExpression) {
		DbOutletsBonusesCmd dbOutletsBonusesCmd = new DbOutletsBonusesCmd(olId, orderNumber, checkRuleExpression);
		return dbOutletsBonusesCmd;
	}

	/**
	 * Builds the same substituted statement as the list and returns MainDbProvider.validateSql's
	 * answer for it, so a caller can test a checkRuleExpression before using it.
	 */
	public static boolean validateBonusOrdering(long olId, long orderNumber, String checkRuleExpression) {
		final SqlCmd bonusSql = new DbOutletsBonusesCmd(olId, orderNumber, checkRuleExpression);
		return MainDbProvider.validateSql(bonusSql.getSqlCommand());
	}

	public static boolean hasBonuses(long outletId) {
		return MainDbProvider.queryForLong(
				SQL_OUTLETS_HAS_BONUSES.replace(OUTLET_ID_REPLACE_TAG, Long.toString(outletId)))
				> 0;
	}

	/**
	 * Does nothing unless bonus pricing is enabled. Copies the committed row into the working copy
	 * with the new OrderedQty, and REPLACE overwrites any earlier working row. If the outlet has
	 * no committed row for that bonus, the SELECT yields nothing and nothing is written.
	 * Locale.ENGLISH keeps a decimal point, so 2.5 becomes 2.500000 and not 2,500000.
	 */
	public static void updateBonusOrderedItem(long olId, int bonuseId, double orderedQty) {
		if (Preferences.getObj().B_PRICING_ENABLED.get()) {
			MainDbProvider.execSQL(
					String.format(Locale.ENGLISH,
					"REPLACE INTO tblOutletBonuses_E(OL_Id, BonuseId, Qty, OrderedQty, Status) " +
					"SELECT OL_Id, BonuseId, Qty, %f, Status FROM tblOutletBonuses WHERE OL_Id=%s AND BonuseId=%d",
                    orderedQty, Long.toString(olId), bonuseId
            ));
			Notifier.tblOutletBonuses_E.fireEvent();
		}
	}
	
	/**
	 * Takes each line quantity of the given order off the matching committed OrderedQty, for
	 * example 10 minus a line of 3 gives 7. The outlet is found through the order's card header.
	 * The query reads tblOutletOrderD, so it must run while that order's detail rows still exist.
	 */
	public static void bonusStockUpdateDeleteOrder(long orderNo) {
        String sql = "REPLACE INTO tblOutletBonuses (OL_Id,BonuseId,Qty,OrderedQty,Status)" +
                " SELECT ob.OL_Id, ob.BonuseId, ob.Qty, ob.OrderedQty-od.Product_Qty, ob.Status" +
                " FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblOutletBonuses ob" +
                " ON ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=" + Long.toString(orderNo) +
                " AND oh.OrderNo=od.OrderNo AND ob.OL_Id=ch.OL_Id AND ob.BonuseId=od.Product_Id ";
		MainDbProvider.execSQL(sql);
		Notifier.tblOutletBonuses.fireEvent();
	}

    /**
     * Same two statements as saveWorkingSet, returned for the caller to run. The copy must come
     * before the delete, or the edits are lost. No events are fired here.
     */
    public static ArrayList<String> saveWorkingSetQueries() {
        ArrayList<String> queries = new ArrayList<>();
        String sql = "REPLACE INTO tblOutletBonuses " +
                "SELECT OL_Id, BonuseId, Qty, OrderedQty, Status " +
                "FROM tblOutletBonuses_E";

        queries.add(sql);

        queries.add("DELETE FROM tblOutletBonuses_E");

        return queries;
    }

    public static void saveWorkingSet() {
        String sql = "REPLACE INTO tblOutletBonuses " +
                "SELECT OL_Id, BonuseId, Qty, OrderedQty, Status " +
                "FROM tblOutletBonuses_E";
        MainDbProvider.execSQL(sql);

        MainDbProvider.execSQL("DELETE FROM tblOutletBonuses_E");

        Notifier.tblOutletBonuses.fireEvent();
        Notifier.tblOutletBonuses_E.fireEvent();
    }

	/**
	 * Returns the discard statement for the caller to run; no event is fired.
	 */
	public static ArrayList<String> deleteWorkingSettQueries() {
        ArrayList<String> queries = new ArrayList<>();
        queries.add("DELETE FROM tblOutletBonuses_E");
        return queries;
	}
	
	public static void deleteWorkingSet() {
		MainDbProvider.execSQL("DELETE FROM tblOutletBonuses_E");
		Notifier.tblOutletBonuses_E.fireEvent();
	}

	/**
	 * Drops working rows for bonuses that have no non-zero price for this pay form, matching the
	 * price-list filter the list query applies.
	 */
	public static void deleteWorkingSetNotInPriceList(int payFormId) {
		MainDbProvider.execSQL("DELETE FROM tblOutletBonuses_E " +
				"WHERE BonuseId NOT IN " +
				"(SELECT Product_Id FROM tblPriceList " +
				"WHERE Payform_Id=" + Long.toString(payFormId) + " AND Price<>0)");
		Notifier.tblOutletBonuses_E.fireEvent();
	}

	/**
	 * Command whose SQL text is filled once per update call and read through the inherited
	 * mSqlCmd.
	 */
	public static class DbOutletsBonusesCmd extends SqlCmd {

		public DbOutletsBonusesCmd(long outletId, long orderNumber, String checkRuleExpression) {
			super();
			update(outletId, orderNumber, checkRuleExpression);
		}

		public List<PricingBonusOrderingModel> getItems() {
			// Hands the prepared SQL text to the DAO, which runs it and maps the rows.
			return PricingBonusOrderingDao.get().getPricingBonusOrderingList(mSqlCmd);
		}

		/**
		 * Replaces each tag in the template and treats a null rule as empty. For example outlet 42
		 * with rule "AND ob.Qty>0" ends in "WHERE ob.OL_Id=42 AND ob.Qty>0 ".
		 */
		public void update(long outletId, long orderNumber, String checkRuleExpression) {
			mSqlCmd = SQL_OUTLETS_BONUSES_LIST.replace(OUTLET_ID_REPLACE_TAG, String.valueOf(outletId))
					.replace(ORDER_NUMBER_REPLACE_TAG, String.valueOf(orderNumber))
					.replace(CHECK_RULE_EXPRESSION, checkRuleExpression == null ? "" : checkRuleExpression);
		}
	}
}
