package com.solroren.sw.SWE.db.units.Pricing;

/**
 * SQL pieces of the pricing contracts shared by the ordering queries (QUERY) and the changes of
 * the contracts' bonus stock (UPDATE).
 */
public enum DbPricingJoinStatic {
    QUERY,
    UPDATE;

    private static final String sCONTRACT_COLUMNS = "OlContractId,prctId,OL_Id,OLCard_Id,ActivationDate,CustomCancelReason," +
            "ConcPriceCalcValue,Stock,PriceOutTarget,PriceOutConc,Discount,Violation,State,Status,Dlm,Edit,SyncStatus";

    /**
     * Contracts of the outlet of the current visit: the working copy wins over the stored row.
     */
    private static final String sOUTLET_CONTRACTS = "(SELECT " + sCONTRACT_COLUMNS + " FROM tblPROutletContracts_E " +
            "WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "UNION ALL SELECT " + sCONTRACT_COLUMNS + " FROM tblPROutletContracts s " +
            "WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "AND NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E e WHERE e.OlContractId=s.OlContractId))";

    /**
     * Per HLCode of the (non-bonus) contract templates: whether no contract is purely active
     * (actual, active, without violation), and the bonus stock left in the contracts that
     * give bonus (finished, or active out of their dates, with fewer than 2 violations).
     */
    private static final String sJOIN_PRICING =
            " LEFT JOIN (SELECT pt.HLCode HLCode, NOT ifnull(max(pt.isActual AND pc.State=1 AND pc.Violation=0),0) HasNoActiveContractByHLCode, " +
            "ifnull(sum(pc.Stock*(pc.Violation<2 AND (pc.State=0 OR (pc.State=1 AND NOT pt.isActual)))),0) StockSumByHLCodePromo " +
            "FROM (SELECT prctId, HLCode, (julianday('now','localtime','start of day') BETWEEN julianday(DateStart,'start of day') " +
            "AND julianday(DateEnd,'start of day')) isActual FROM tblPRContractTemplate WHERE ifnull(BonusId,0)=0) pt " +
            "LEFT JOIN " + sOUTLET_CONTRACTS + " pc ON pc.prctId=pt.prctId GROUP BY pt.HLCode) promoStocks ON promoStocks.HLCode=[p].HLCode ";

    /**
     * Takes [qty] of the product from the bonus stock of the contract of its HLCode that has
     * the most of it (a negative quantity gives it back).
     */
    private static final String sREPLACE_STOCK =
            "REPLACE INTO tblPROutletContracts_E(" + sCONTRACT_COLUMNS + ") " +
            "SELECT c.OlContractId,c.prctId,c.OL_Id,c.OLCard_Id,c.ActivationDate,c.CustomCancelReason,c.ConcPriceCalcValue," +
            "c.Stock-[qty],c.PriceOutTarget,c.PriceOutConc,c.Discount,c.Violation,c.State,c.Status,julianday('now','localtime'),c.Edit,1 " +
            "FROM " + sOUTLET_CONTRACTS + " c, tblPRContractTemplate t, tblProducts p " +
            "WHERE p.Product_Id=[productId] AND t.HLCode=p.HLCode AND ifnull(t.BonusId,0)=0 AND c.prctId=t.prctId AND c.Violation<2 " +
            "ORDER BY c.Stock DESC LIMIT 1";

    /**
     * Gives the bonus products of the order back to the contract stock, one contract a HLCode.
     */
    private static final String sCANCEL_ORDER_STOCK =
            "REPLACE INTO tblPROutletContracts_E(" + sCONTRACT_COLUMNS + ") " +
            "SELECT c.OlContractId,c.prctId,c.OL_Id,c.OLCard_Id,c.ActivationDate,c.CustomCancelReason,c.ConcPriceCalcValue," +
            "c.Stock+q.Qty,c.PriceOutTarget,c.PriceOutConc,c.Discount,c.Violation,c.State,c.Status,julianday('now','localtime'),c.Edit,1 " +
            "FROM " + sOUTLET_CONTRACTS + " c, tblPRContractTemplate t, " +
            "(SELECT p.HLCode HLCode, sum(d.Product_qty) Qty FROM tblOutletOrderD d, tblProducts p " +
            "WHERE d.OrderNo=[orderNo] AND d.Edit!=0 AND d.Product_Id=p.Product_Id AND p.IsBonuse!=0 GROUP BY p.HLCode) q " +
            "WHERE t.HLCode=q.HLCode AND ifnull(t.BonusId,0)=0 AND c.prctId=t.prctId AND c.Violation<2 " +
            "AND c.prctId=(SELECT min(t2.prctId) FROM tblPRContractTemplate t2 WHERE t2.HLCode=q.HLCode AND ifnull(t2.BonusId,0)=0 " +
            "AND t2.prctId IN(SELECT prctId FROM " + sOUTLET_CONTRACTS + " WHERE Violation<2))";

    public String getJoinPricing(String productAlias) {
        return sJOIN_PRICING.replace("[p]", productAlias);
    }

    /**
     * Non-zero when a product of the order list is shown though not ordered: a bonus product
     * while its contracts have bonus stock, another product while no contract of its HLCode is
     * purely active, and any returnable line.
     */
    public String getPricingShowPromoBonusClause(String productAlias, String orderAlias) {
        return "ifnull(" + orderAlias + ".IsReturnable,0)<>0 OR (CASE WHEN " + productAlias + ".IsBonuse " +
                "THEN ifnull(promoStocks.StockSumByHLCodePromo,0)>0 ELSE ifnull(promoStocks.HasNoActiveContractByHLCode,1) END)";
    }

    public String getReplaceSql(int productId, double qty) {
        return sREPLACE_STOCK.replace("[productId]", String.valueOf(productId)).replace("[qty]", "(" + String.valueOf(qty) + ")");
    }

    public String getCancelOrderReplaceBonusStocksSql(long orderNo) {
        return sCANCEL_ORDER_STOCK.replace("[orderNo]", String.valueOf(orderNo));
    }
}
