/*
 * Builds and caches, in static state, the SQL that recommends order quantities for the order
 * number passed to init. init runs first: it reads that order's parameters into "@i_" macros, uses
 * them to pick the configured formula row, and assembles the main, selective-distribution and
 * pricing-filter queries from the template strings below. Callers then read the finished text
 * through the static getters, and doMacroSubstitution applies the same macros to other queries.
 * Each init call replaces this shared state, so results belong to the last order passed in.
 */
package com.solroren.sw.SWE.biz.ordering;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and is never instantiated.
 */
public class OrderRecommendedParamHolder {

//-------------------------
//ORDER RECOMMENDATION PART
//-------------------------

    private static final String sINIT_PARAMETERS_QUERY =
            "SELECT ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=135),'0') ortid,"+//id of tblOrderRecommendType
                    "h.DistributionCaptureMode dm,"+//distribution mode
                    "h.FacingCaptureMode fm,"+//facing mode
                    "h.Ol_id ol_id,"+//outlet id
                    "h.Merch_id merch_id,"+//merchandiser id
                    "h.OlCard_id olcard_id,"+//outlet card id
                    "cast(h.OlCardDate as text) olcarddate,"+//outlet card date
                    "coalesce((SELECT CAST(Value AS text) FROM tblMobileModuleUserOptions WHERE Code='Seasonality' " +
                    " AND EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id=309 AND PrefValue=2) AND Merch_id=" +
                    "(SELECT Merch_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)),"+//seasonality coefficient
                    "(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=13),'1.0') seasoncoef,"+
                    "(SELECT VisitFrequency FROM tblOutlets WHERE ol_id=h.ol_id) visitfreq,"+//visit periodicity
                    "ifnull(cast(julianday(h.OlCardDate,'start of day')-julianday(r.OlCardDate,'start of day') as int),'0') lastvdays,"+//days from last order
                    "ifnull(r.OlCard_id,'-1') prevrolcard_id,"+//previous outlet card id with order
                    "cast(ifnull(r.OlCardDate,julianday('now','localtime')) as text) prevrolcarddate, " +//date of previous outlet card with order
                    "cast(h.NextVisitDate - julianday('now','localtime','start of day') as INTEGER) daystonextvisit, "+//days to next visit
                    "cast(h.OrderExecutionDate - julianday('now', 'localtime') AS int) daystoorderexecution "+//days to execute order
                    "FROM (SELECT ch.*, oh.NextVisitDate NextVisitDate, oh.OrderExecutionDate OrderExecutionDate FROM tblOutletOrderH oh, tblOutletCardH ch "+//current outlet card of the order
                    "WHERE oh.OrderNo=[orderNo] AND oh.Edit <> 0 AND oh.OlCard_id=ch.OlCard_id AND ch.Edit=1) h " +
                    "LEFT JOIN (SELECT OLCard_Id, OlCardDate FROM tblOutletCardH c, "+//Last outlet card with order for this outlet card
                    "(SELECT OlCard_id olcardid FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit <> 0 LIMIT 1) v "+
                    "WHERE c.OlCard_id<v.olCardId AND Inaccessible=0 AND Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE OlCard_id=v.olCardId LIMIT 1) "+
                    "AND EXISTS(SELECT 1 FROM  tblOutletOrderH o WHERE o.OlCard_id=c.OlCard_id AND o.IsReturn=0 "+
                    "UNION ALL SELECT 1 FROM tblOutletDistribution d WHERE d.OlCard_id=c.OlCard_id AND d.IsPresent>0 ) "+
                    "ORDER BY OlCardDate DESC, BeginTime DESC LIMIT 1) r ON 1=1";

    private static final String sINIT_GET_SQLS_QUERY =
            "SELECT lower(MobileInitSQLCommand) initSQL,lower(MobileFormula) mainSQL,lower(ifnull(MobileDistributionCheckFormula,'')) FROM tblOrderRecommendTD "+
                    "WHERE OrderRecommendType_Id=@i_ortid AND DistributionMode=@i_dm AND FacingMode=@i_fm";//Select by tblOrderRecommendType and distribution mode

    /**
     * Qty starts from v, the formula result or 0.0. If quants are in use (order type IsQuant and a
     * UseQuants option) and quantQty>0, v is floored to a multiple of quantQty and bumped one
     * quant when the remainder reaches quantThreshold percent. At threshold 0, 0.001 is added so
     * exact multiples stay put. The result is capped at the largest multiple within maxQty;
     * otherwise v is capped at maxQty. A positive result is then raised to uplMinQty, still capped
     * by maxQty. Example: quant 6, threshold 50, v 16 gives 12, remainder 4 ≥ 3, so 18; uplMinQty
     * 20 gives 20.
     */
    private static final String sMAIN_QUERY =
            "SELECT (SELECT CASE WHEN _o_.uplMinQty>0 AND rQty>0.0 THEN min(max(rQty, _o_.uplMinQty), _o_.maxQty) ELSE rQty END " +
                        "FROM (SELECT CASE WHEN y.useQuants AND _o_.quantQty>0 THEN " +
                                "CAST(CASE WHEN v>0.0 THEN " +
                                        "min(CAST(_o_.maxQty/_o_.quantQty AS int)*_o_.quantQty," +
                                            "CAST(v/_o_.quantQty AS int)*_o_.quantQty + " +
                                                "((v-cast(v/_o_.quantQty AS int)*_o_.quantQty)>=(_o_.quantQty*(quantThreshold/100.0)+0.001*(quantThreshold=0)))*_o_.quantQty" +
                                        ") ELSE 0 END AS real)" +
                                "ELSE min(v, _o_.maxQty) END rQty FROM (SELECT ifnull(([mobileFormula] LIMIT 1), 0.0) v) dummy0) dummy1" +
            ") Qty, " +
                    "(SELECT ifnull(([mobileFormula] LIMIT 1), 0.0) v) recFormula, " +
                    "_c_.Product_id Product_id,_o_.VAT,NOT ifnull(([mobileDistributionCheckFormula]),1) noDistrNeeded " +// main
                    "FROM ([mobileInitSQLCommand]) _c_," +//init
                    "(SELECT p.Product_id, p.VAT,coalesce(max([distrValue], 0), d.IsPresent, 0) dv,coalesce(max([facingValue], 0) ,f.IsPresent, 0) fv," +
                        "ifnull(s.Stock, 0) wqty, ifnull(max([distrValue], 0), d.IsPresent) distrPresent," +
                        "min(max(ifnull(s.Stock, 0.0), (StockNegative or not StockAccounting or an.UseAnalogs)*999999999.999), ifnull(pricing_maxQty, 999999999.999)) maxQty," +
                        "ifnull(tps.uplMinQty,0) uplMinQty,ifnull(alpha.Quant_Qty,0) quantQty " +
                            "FROM tblProducts p, " +
                            "(SELECT count(*)=0 noTareSupport FROM tblPreferences WHERE pref_id=19 AND prefValue='1') t, " +
                            "(SELECT count(*) UseAnalogs FROM tblPreferences WHERE Pref_ID = 458 AND prefValue='1') an " +
                        "INNER JOIN tblWarehouses w ON w.W_id=(SELECT W_id FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0) " +
                        "LEFT JOIN tblOutletDistribution d ON d.OlCard_id=@i_olcard_id AND d.Edit=1 AND d.Product_id=p.Product_id " +
                        "LEFT JOIN tblOutletFacing f ON f.OlCard_id=@i_olcard_id AND f.Edit=1 AND f.Product_id=p.Product_id " +
                        "LEFT JOIN tblProductStocks s ON s.W_id=w.W_id AND s.Product_id=p.Product_id " +
                        "LEFT JOIN tmpProductQuants alpha ON p.Product_Id=alpha.Product_Id "+
                        "LEFT JOIN (SELECT CAST(i.item_id AS int) Product_id," +//quantity by TPS
                            "CAST(substr(min(substr('000'||i.priority,-3,3)||substr('0000000000'||u.upl_id,-10,10)||ifnull(i.Qty,0)),14) as int) uplMinQty " +
                            "FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i, tblUPLPropertiesByCustomer upc " +
                            "WHERE m.Ol_id=@i_ol_id AND m.UPL_id=u.UPL_id AND u.OrderObligatoryQty AND u.type IN(0,2,3,7) AND u.ObjectType=1 " +
                                "AND date('now', 'localtime') BETWEEN date(u.Begin_time) AND date(u.End_time) AND i.upl_id=u.upl_id AND u.UPL_Id=upc.UPL_Id " +
                                "AND upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                            "GROUP BY i.item_id" +
                        ") tps ON tps.Product_id=p.Product_id " +
                        "LEFT JOIN ([pricingStockFilterQuery]) pricing ON pricing.Product_id=p.Product_id " +
                        "WHERE p.IsConcurrent=0 AND ([manualMode] OR p.IsTare=0 OR t.noTareSupport) GROUP BY p.Product_Id " +
            ") _o_, " +
                    "(SELECT ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=327),50) quantThreshold,t.IsQuant*(SELECT count(*) FROM tblMobileModuleUserOptions WHERE Code='UseQuants' AND Value!=0) useQuants " +
                        "FROM tblOutletOrderH h, tblPayForms f, tblOrderTypes t, tblOutletCardH c WHERE h.OrderNo=[orderNo] AND h.Edit!=0 " +
                        "AND h.PayForm_id=f.PayForm_id AND f.OrderType=t.OrderType AND c.OlCard_id=h.OlCard_id AND c.Edit=1" +
            ") y " +
                    "WHERE [additionalFilter]_c_.Product_id=_o_.Product_id";

    /**
     * Returns one row per product of the init command, with that product's distribution-check
     * result.
     */
    private static final String sSELECTIVE_DISTRIBUTION_REAL_QUERY =
            "SELECT _c_.Product_id productId, ([mobileDistributionCheckFormula]) distributionNecessary FROM ([mobileInitSQLCommand]) _c_";

    /**
     * Has the same column names as the real query, but WHERE 0 returns no rows.
     */
    private static final String sSELECTIVE_DISTRIBUTION_FAKE_QUERY =
            "SELECT null productId, null distributionNecessary WHERE 0";

    private static final String sIS_ECOBALT_RECOMMENDATION_FORMULA =
            "SELECT EXISTS(SELECT 1 FROM tblOrderRecommendTD WHERE OrderRecommendType_Id=@i_ortid AND DistributionMode=@i_dm AND FacingMode=@i_fm AND MobileFormula LIKE 'select @c_recQty')";

    /**
     * Lists products with a non-zero price in the price list of the order's payform, where the
     * order is found by an Edit value read from a preference; joins them to edited order detail
     * lines and stock rows.
     */
    private static final String sGET_REAL_RECOMMEND_QTY =
            "SELECT tps.Product_Id,od.Product_qty,ps.Stock,od.RealRecommend_qty " +
                    "FROM (SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l," +
                        "(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf " +
                    "WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0 ) tps " +
                    "INNER JOIN tblOutletOrderD od ON tps.Product_Id=od.Product_Id AND od.Edit=1 " +
                    "INNER JOIN tblProductStocks ps ON tps.Product_Id=ps.Product_Id";


//------------------------
//PROMOTION PRICING PART
//-----------------------

    private static String sPricingStockFilterQuery = "SELECT null Product_id, null pricing_maxQty";
    /**
     * Its single row has a null Product_id, so the main query's LEFT JOIN never matches.
     * pricing_maxQty stays null and maxQty is not limited by pricing.
     */
    private static final String sPRICING_STOCK_FILTER_FAKE_QUERY =
            "SELECT null Product_id, null pricing_maxQty";
    /**
     * Groups contract templates that have no bonus by HLCode, for the outlet of the edited card.
     * It merges stored contracts that have no edited copy with edited copies that are in state 1
     * or have a stored original. Stock sums contracts with Violation below 2 that are in state 0,
     * or in state 1 outside their dates. Stock becomes 0 if any edited contract's status or
     * violation differs from the stored one. isActual means today lies between DateStart and
     * DateEnd. Only bonus products or products whose HLCode has templates are returned.
     */
    private static final String sPRICING_STOCK_FILTER_REAL_QUERY =
            "SELECT " +
                "pp.Product_id," +
                "CASE " +
                    "WHEN pp.IsBonuse AND (pr.HLCode IS NULL OR NOT pr.hasContracts) THEN 0.0 " + //Bonus: If product is not present in active contract, then its qty must be zero
                    "WHEN pp.IsBonuse AND NOT pr.isPureActive THEN pr.Stock " +                     //Bonus: Product is present in inactive contract, its qty is calculated from that contract
                    "WHEN NOT pp.IsBonuse AND pr.isPureActive THEN 0.0 " +                          //Non-bonus: If product is present in an active contract without violation, then its qty must be zero
                    "ELSE null " +                                                                  //In other case max qty will be calculated by standard way
                "END pricing_maxQty " +
            "FROM tblProducts pp " +
            "LEFT JOIN (" +
                "SELECT " +
                    "HLCode," +
                    "max(ifnull(pc.PrctId,0)) hasContracts, " +
                    "sum(Stock*(Violation<2 AND (State=0 OR (State=1 AND NOT isActual))))*(" +
                    "NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E ce, tblPRContractTemplate t " +
                    "LEFT JOIN tblPROutletContracts co ON co.OlContractId=ce.OlContractId " +
                    "WHERE ce.PrctId=t.PrctId AND ce.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND t.HLCode=pt.HLCode AND (ce.Status!=ifnull(co.Status,-1) OR (ce.Violation!=ifnull(co.Violation,-1)))" +
                    ")" +
                ") Stock," +
                    "ifnull(max(isActual AND State=1 AND Violation=0),0) isPureActive " +// True if product is present at least one active contract without violation
                "FROM (SELECT prctId, HLCode,(julianday('now','localtime','start of day') BETWEEN julianday(DateStart,'start of day') AND julianday(DateEnd,'start of day')) isActual FROM tblPRContractTemplate t WHERE ifnull(BonusId,0)=0) pt " +
                "LEFT JOIN (" +
                    "SELECT prctId, Stock, State, Violation " +
                    "FROM tblPROutletContracts " +
                    "WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E WHERE OlContractId=tblPROutletContracts.OlContractId) AND Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) "+
                    "UNION ALL " +
                    "SELECT prctId, Stock, State, Violation " +
                    "FROM tblPROutletContracts_E " +
                    "WHERE Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND (State=1 OR EXISTS(SELECT 1 FROM tblPROutletContracts WHERE OlContractId=tblPROutletContracts_E.OlContractId))" +
                ") pc ON pc.PrctId=pt.PrctId " +
                "GROUP BY HLCode" +
            ") pr ON pr.HLCode=pp.HLCode " +
            "WHERE pp.IsBonuse!=0 OR pr.HLCode IS NOT NULL";


    /**
     * After assembly, maxQty is the warehouse stock, raised to 999999999.999 when negative stock,
     * no stock accounting or analogs apply, then capped by pricing_maxQty. uplMinQty is the Qty of
     * the mapped property active today with the lowest priority, then lowest upl_id. It is picked
     * as the min of zero-padded priority||upl_id||Qty strings: 005, 0000000042, 12 gives 12.
     */
    private static String sMainRecommendationQuery;
    private static String sSelectiveDistributionQuery = sSELECTIVE_DISTRIBUTION_FAKE_QUERY;//Initial query as constant; selectiveDistributionActive compares by reference
    /**
     * Filled by initInitialMacroValues and cleared on each init that has an order; init(null)
     * leaves it as is.
     */
    private static List<MacroPair> sRecommendedOrderInitMacroValues = new ArrayList<>(0);
    /**
     * Kept after init(null), so getOrderNumber still returns the previous order.
     */
    private static String sOrderNo = null;
    /**
     * Also kept after init(null).
     */
    private static boolean mEcobaltFormula = false;

    private OrderRecommendedParamHolder() {}

    /**
     * Must run before the getters return anything useful; each call replaces the cached queries.
     */
    public static void init(Long orderNumber) {
        // Null clears the built queries but leaves sOrderNo, the macro list and mEcobaltFormula
        // from the previous order.
        if (orderNumber == null) {
            sMainRecommendationQuery = null;
            sSelectiveDistributionQuery = sSELECTIVE_DISTRIBUTION_FAKE_QUERY;
            sPricingStockFilterQuery = sPRICING_STOCK_FILTER_FAKE_QUERY;
            return;
        }

        sOrderNo = Long.toString(orderNumber);
        // Macros must be loaded first, because the formula check and the formula-row lookup below
        // both contain @i_ parameters.
        initInitialMacroValues();
        mEcobaltFormula = isEcobaltRecommendedFormula();
        // Reset before the lookup, so a missing formula row leaves the main query null and
        // selective distribution off.
        sMainRecommendationQuery = null;
        sSelectiveDistributionQuery = sSELECTIVE_DISTRIBUTION_FAKE_QUERY;
        // Chosen before the main query is assembled, because its text is spliced into it.
        sPricingStockFilterQuery = Preferences.getObj().B_PRICING_ENABLED.get() ? sPRICING_STOCK_FILTER_REAL_QUERY : sPRICING_STOCK_FILTER_FAKE_QUERY;

        Cursor cursor = MainDbProvider.query(doMacroSubstitution(sINIT_GET_SQLS_QUERY));
        if (cursor != null) {
            try {
                // moveToFirst plus the break means only the first matching formula row is used;
                // with no row, the loop body never runs.
                while (cursor.moveToFirst()) {
                    String initSql = doMacroSubstitution(cursor.getString(0));
                    String mainSql;
                    // @c_ in formulas refers to columns of the init command, which is aliased _c_
                    // in the built queries.
                    String distrSql = doMacroSubstitution(cursor.getString(2)).replace("@c_", "_c_.");
                    // Selective distribution is built only for non-return orders with the
                    // distribution-necessary preference and a non-empty check formula.
                    if (!Preferences.getObj().B_IS_ORDER_RETURN.get() &&
                            Preferences.getObj().B_DISTRIBUTION_NECESSARY.get() &&
                            distrSql.length() > 0) {
                        sSelectiveDistributionQuery = sSELECTIVE_DISTRIBUTION_REAL_QUERY.replace("[mobileDistributionCheckFormula]", distrSql).replace("[mobileInitSQLCommand]", initSql);
                    }
                    // @o_ refers to the per-product subquery, aliased _o_ in sMAIN_QUERY.
                    mainSql = doMacroSubstitution(cursor.getString(1)).replace("@o_", "_o_.").replace("@c_", "_c_.");
                    // The pricing filter goes in before macro substitution so its text is
                    // substituted too; the formulas were already substituted. String.replace
                    // changes every occurrence, so both [mobileFormula] slots get the formula.
                    // [orderNo] is replaced last, so it also reaches any copy inside the inserted
                    // SQL. [distrValue], [facingValue], [manualMode] and [additionalFilter] are
                    // left in the text. With no check formula, noDistrNeeded becomes NOT
                    // ifnull(null,1), which is 0.
                    sMainRecommendationQuery = doMacroSubstitution(sMAIN_QUERY
                            .replace("[pricingStockFilterQuery]", sPricingStockFilterQuery))
                            .replace("[mobileFormula]", mainSql)
                            .replace("[mobileDistributionCheckFormula]", distrSql.length() > 0 ? distrSql : "null")
                            .replace("[mobileInitSQLCommand]", initSql)
                            .replace("[orderNo]", sOrderNo);
                    break;
                }
            } finally {
                cursor.close();
            }
        }
    }

    public static boolean isEcobaltFormula() {
        return mEcobaltFormula;
    }

    /**
     * Runs the formula check after macro substitution; any result other than 1 counts as false.
     */
    private static boolean isEcobaltRecommendedFormula() {
        return MainDbProvider.queryForInt(doMacroSubstitution(sIS_ECOBALT_RECOMMENDATION_FORMULA)) == 1;
    }

    /**
     * Null until init finds a formula row, and again after init(null).
     */
    public static String getMainRecommendationQuery() {
        return sMainRecommendationQuery;
    }

    public static String getSelectiveDistributionQuery() {
        return sSelectiveDistributionQuery;
    }

    public static String getPricingStockFilterQuery() {
        return sPricingStockFilterQuery;
    }

    /**
     * Comparing references works because the fake state is always assigned the constant itself,
     * while the real query is a new string produced by replace.
     */
    public static boolean selectiveDistributionActive() {
        return sSelectiveDistributionQuery != sSELECTIVE_DISTRIBUTION_FAKE_QUERY;
    }

    /**
     * Decimal text of the last non-null number passed to init, or null before that.
     */
    public static String getOrderNumber() {
        return sOrderNo;
    }

    /**
     * Substitutes the cached initial parameters (macros like "@i_xxx") into the query.
     *
     * @param query - query where @i_xxx params will be substituted
     * @return - query with substituted values
     */
    public static String doMacroSubstitution(String query) {
        // Names are replaced as plain text, in the order the parameter columns were read. A macro
        // name that began another name would therefore corrupt the longer one. An empty list
        // returns the query unchanged.
        for (MacroPair macroPair : sRecommendedOrderInitMacroValues) {
            if (macroPair != null) {
                // A NULL column value becomes the SQL literal null; other values go in unquoted,
                // exactly as read.
                query = query.replace(macroPair.getName(), macroPair.getValue() != null ? macroPair.getValue() : "null");
            }
        }

        return query;
    }

    /**
     * Initialization and storing in cache initial parameters for order recommendation functionality
     */
    private static void initInitialMacroValues() {
        // Cleared first so a previous order's parameters never survive; with no parameter row the
        // list stays empty and the macros remain in the text.
        sRecommendedOrderInitMacroValues.clear();
        if (sOrderNo == null) {
            return;
        }

        // h is the outlet card of the order in edit. r is the latest earlier accessible card of
        // the same outlet that has a non-return order or present distribution. r is joined ON 1=1
        // so a row exists even when no such card does; then lastvdays defaults to '0' and
        // prevrolcard_id to '-1'. A card 7 days after r gives lastvdays 7. seasoncoef uses the
        // Seasonality option only when a preference allows it, else another preference, else
        // '1.0'.
        String query = sINIT_PARAMETERS_QUERY.replace("[orderNo]", sOrderNo);

        Cursor cursor = MainDbProvider.query(query);
        try {
            if (cursor.moveToFirst()) {
                int columnsCount = cursor.getColumnCount();
                for (int i = 0; i < columnsCount; i++) {
                    // Column names are lowercased into @i_ names, so ol_id gives @i_ol_id,
                    // matching the @i_ references in the templates.
                    sRecommendedOrderInitMacroValues.add(new MacroPair(("@i_"+cursor.getColumnName(i)).toLowerCase(), cursor.getString(i)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Name and value of one parameter macro; the value is null when the column was NULL.
     */
    private static class MacroPair {
        private String mName;
        private String mValue;

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }


        public MacroPair (String macroName, String macroValue) {
            mName = macroName;
            mValue = macroValue;
        }
    }
}
