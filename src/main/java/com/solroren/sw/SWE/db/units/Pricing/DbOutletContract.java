/*
 * Defines the column names and SQL used to list, edit, save and cancel an outlet's pricing
 * contracts during a visit. Contract edits go into the working table tblPROutletContracts_E
 * (saveOutletContract, cancelContract). At the end they are either copied into
 * tblPROutletContracts or discarded, and the working table is cleared either way.
 * PricingController picks which statement list to return on save and cancel, and it runs the
 * PricingContracts step itself before returning. Every outlet-scoped query takes the outlet from
 * the tblOutletCardH row with Edit=1, which is the card being edited.
 */
package com.solroren.sw.SWE.db.units.Pricing;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.biz.pricing.PricingContracts;
import com.solroren.sw.SWE.db.units.SysInfoDlmColumns;
import com.solroren.sw.SWE.db.units.SysInfoStatusColumns;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.corelib.controller.AbsCommonController;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dictionary for outlet contracts
 */
@SuppressWarnings("unused")
public class DbOutletContract implements BaseColumns,
        SysInfoStatusColumns, SysInfoDlmColumns {

    /**
     * Column names and aliases read from the tblPRContractTemplate columns that sQueryFormat
     * selects. PromoSKU and ConcSKU are aliases for the product-combine short names matched by
     * HLCode and HLCodeConc.
     */
    public static final String PRCTID = "PrctId";
    public static final String NAME = "Name";
    public static final String PROMOSKU = "PromoSKU";
    public static final String CONCSKU = "ConcSKU";
    public static final String BONUSID = "BonusId";
    public static final String HLCODE = "HLCode";
    public static final String HLCODECONC = "HLCodeConc";
    public static final String COEFFICIENT = "Coefficient";
    public static final String PRICECALCVALUE = "PriceCalcValue";
    public static final String PRICECORECTION = "PriceCorection";
    public static final String CALCULATIONSCHEME = "CalculationScheme";
    public static final String DATESTART = "DateStart";
    public static final String DATEEND = "DateEnd";
    public static final String MAD = "MAD";
    public static final String DESCRIPTION = "Description";

    /**
     * Columns shared by tblPROutletContracts and its working copy tblPROutletContracts_E, plus
     * aliases computed only in the queries below: MaxOLCardID, MaxStock, ViolationDB, StateDB,
     * IsReactivated, ProductName, ProductShortName, Estimate and Earned. CANCEL_REASON_COMMENT
     * maps to the CustomCancelReason column.
     */
    public static final String OLCONTRACTID = "OlContractId";
    public static final String OUTLET_ID = "Ol_id";
    public static final String OLCARD_ID = "OLCard_id";
    public static final String MAX_OLCARD_ID = "MaxOLCardID";
    public static final String ACTIVATIONDATE = "ActivationDate";
    public static final String STOCK = "Stock";
    public static final String MAX_STOCK = "MaxStock";
    public static final String PRICEOUTTARGET = "PriceOutTarget";
    public static final String PRICEOUTCONC = "PriceOutConc";
    public static final String CONCPRICECALCVALUE = "ConcPriceCalcValue";
    public static final String DISCOUNT = "Discount";
    public static final String VIOLATION = "Violation";
    public static final String VIOLATIONDB = "ViolationDB";
    public static final String STATE = "State";
    public static final String STATEDB = "StateDB";
    public static final String PRODUCTNAME = "ProductName";
    public static final String PRODUCTSHORTNAME = "ProductShortName";
    public static final String ESTIMATE = "Estimate";
    public static final String EARNED = "Earned";
    public static final String ISREACTIVATED = "IsReactivated";
    public static final String CANCEL_REASON_COMMENT = "CustomCancelReason";

    /**
     * All four %s get the outlet id. Lists templates in status 2 classification zones that are
     * dated for today, with CalculationScheme 0 to 6; a null DateEnd is compared as tomorrow, so
     * the template has no end. Working values (oce) win over saved ones (oc) for State, Violation,
     * Stock and OlContractId, but saved values win for the prices and Discount. A saved row with
     * State 0 removes the template, unless a reactivation row with a null OLContractId exists.
     * Then oc is not joined and IsReactivated becomes 1. MaxStock sums non-bonus quantities per
     * HLCode over the outlet's two latest closed orders.
     */
    private static final String sQueryFormat = "SELECT t.PrctId, t.Name,t.Description, t.BonusId," +
            "t.HLCode, t.HLCodeConc,t.Coefficient, t.PriceCalcValue,t.PriceCorection, t.CalculationScheme, t.DateStart, t.DateEnd," +
            "t.MAD, IFNULL(oc.State,-1) AS StateDB, COALESCE(oce.State,oc.State,-1) AS State," +
            "(CASE WHEN oc.OLCard_id IS NULL THEN (SELECT OLCard_id FROM tblOutletCardH WHERE Edit=1) ELSE oc.OLCard_id END) AS OLCard_id, " +
            "oc.Violation ViolationDB, IFNULL(oce.Violation, oc.Violation) Violation, " +
            "pct.ProductCombineShortName AS PromoSKU," +
            "pcc.ProductCombineShortName AS ConcSKU, " +
            "ifnull(oc.PriceOutTarget, oce.PriceOutTarget) PriceOutTarget, ifnull(oc.PriceOutConc, oce.PriceOutConc) PriceOutConc, " +
            "COALESCE(oce.OlContractId,oc.OlContractId,0)OlContractId, COALESCE(oce.Stock,oc.Stock,0) Stock, " +
            "ifnull(oc.Discount, oce.Discount) Discount," +
            "COALESCE(oce.ConcPriceCalcValue,oc.ConcPriceCalcValue,0) ConcPriceCalcValue, " +
            "(CASE WHEN (IFNULL(oc.STATE, (SELECT NOT EXISTS(SELECT 1 FROM tblPROutletContracts rct WHERE rct.PrctId=t.PrctId AND rct.OL_Id=%s))))=0" +
            " THEN 1 ELSE 0 END) AS IsReactivated," +
            "(CASE WHEN oc.ActivationDate IS NULL THEN julianday('now','localtime') ELSE oc.ActivationDate END)AS ActivationDate," +
            "IFNULL(mx.MaxOLCardID, (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1)) AS MaxOLCardID," +
            "mxStockQ.MaxStock " +
            "FROM (SELECT DISTINCT l.Ol_Id, prctId, z.Status FROM tblOutletAltClassificationLinks l " +
            "INNER JOIN tblPRContractZone z " +
            "ON l.OAType_id = z.OAType_id " +
            "AND l.Status = z.Status " +
            "AND l.Status = 2 " +
            "AND l.Ol_id = %s) l " +
            "INNER JOIN tblPRContractTemplate t ON t.Status = l.Status AND t.prctId = l.prctId AND DATE('now','localtime') BETWEEN DATE(t.DateStart) AND DATE(CASE WHEN t.DateEnd IS NULL THEN julianday('now') + 1 ELSE t.DateEnd END) " +
            "AND t.CalculationScheme >= 0 AND t.CalculationScheme <=6 " +
            "LEFT JOIN tblPROutletContractsReactivated ocr ON t.PrctID=ocr.PrctID AND ocr.OL_Id=%s AND ocr.OLContractID IS NULL " +
            "LEFT JOIN tblPROutletContracts oc ON oc.prctId = t.prctId AND t.Status = oc.Status AND oc.OL_Id = l.OL_id  AND (oc.State<>0 OR ocr.PrctID IS NULL) " +
            "LEFT JOIN tblPROutletContracts_E oce ON oce.prctId = t.prctId AND t.Status = oce.Status AND oce.OL_Id = l.OL_id  " +
            "INNER JOIN tblProductCombine pct ON pct.HLCode = t.HLCode AND pct.Status = t.Status " +
            "LEFT JOIN tblProductCombine pcc ON pcc.HLCode = t.HLCodeConc AND pcc.Status = t.Status " +
            "LEFT JOIN (SELECT ll.OlContractId,MAX(ll.StartVisitOLCard_id) as MaxOLCardID FROM tblOutletLifeLine ll, tblPROutletContracts oc1 ON ll.OLContractId=oc1.OLContractId AND oc1.State=1 AND oc1.Violation=0 GROUP BY ll.OlContractId) mx ON mx.OlContractId = oc.OlContractId " +
            "LEFT JOIN (SELECT tp.HlCode, SUM(ood.Product_qty) AS MaxStock FROM " +
            "(SELECT oh.OrderNo FROM tblOutletOrderH oh INNER JOIN tblOutletCardH ch ON ch.OL_id = %s AND ch.OLCard_Id = oh.OLCard_Id AND oh.Edit=0 AND ch.Edit=0 ORDER BY OLOrderDate DESC LIMIT 2) AS ooH " +
            "INNER JOIN tblOutletOrderD ood ON ood.OrderNo = ooH.OrderNo AND ood.Edit=0 " +
            "INNER JOIN tblProducts tp ON tp.Product_id = ood.Product_id AND tp.IsBonuse = 0 GROUP BY tp.HLCode " +
            ") mxStockQ ON mxStockQ.HlCode=t.HLCode " +
            "WHERE oc.State IS NULL OR oc.State <> 0 ORDER BY t.PrctId";

    /**
     * Both %d get the same prctId, and the parentheses let getBonusInfoUri use the string as a
     * subquery. Earned is the outlet's bonus quantity. Estimate is the open order quantity of the
     * template's non-bonus products multiplied by Coefficient and Discount and divided by 100,
     * then truncated. For example, 40 units with coefficient 0.5 and discount 10 gives
     * 40*0.5*10/100 = 2. Both values are returned as strings.
     */
    private static final String sContractBonusInfo = "(SELECT ct.PrctId,ct.BonusId,p.ProductShortName,p.ProductName," +
            "CAST(CAST(IFNULL(ob.Qty,0.) AS INT) AS STRING)Earned," +
            "CAST(CAST((IFNULL(od.Product_Qty_Sum,0.)*IFNULL(ct.Coefficient,0.)*COALESCE(oc.Discount,oce.Discount,0.)/100.) AS INT) AS STRING)Estimate " +
            "FROM tblPRContractTemplate ct LEFT JOIN tblPROutletContracts oc ON oc.PrctId=ct.PrctId AND oc.State!=0 " +
            "AND oc.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1) " +
            "LEFT JOIN tblPROutletContracts_E oce ON oce.PrctId=ct.PrctId " +
            "INNER JOIN tblProducts p ON p.Product_Id= ct.BonusId " +
            "LEFT JOIN tblOutletBonuses ob ON ob.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1) AND ob.BonuseId=ct.BonusId " +
            "LEFT JOIN (SELECT SUM(od.Product_Qty)Product_Qty_Sum FROM tblOutletOrderD od WHERE od.Edit=1 AND od.Product_Id IN " +
            "(SELECT p1.Product_Id FROM tblProducts p1 WHERE p1.HLCode=(SELECT ct1.HLCode FROM tblPRContractTemplate ct1 WHERE ct1.PrctId=%d) AND p1.IsBonuse = 0)) od " +
            "WHERE ct.BonusId IS NOT NULL AND ct.prctId=%d)";

    /**
     * Has no WHERE clause, so it empties the working table for all outlets and contracts.
     */
    private static final String SQL_CLEAN_TEMP_DATA = "DELETE FROM tblPROutletContracts_E ";

    /**
     * The single %s takes a comma list of prctIds. For each template, a price row for HLCode fills
     * PriceOutTarget and a row for HLCodeConc fills PriceOutConc; the other column is null. A
     * template can therefore yield several rows. Working cut prices (cpie) come before saved ones.
     * A saved price counts only if it is the latest for its outlet, UPL and item, and its UPL is
     * the customer's lowest-cycle, then lowest-id, match. It must still be within its cycle, or
     * have cycle 0 while the card edits a saved card. It must also have no working copy.
     */
    private static final String sContractTemplatesDataFormat = "SELECT ct.prctid PrctId," +
            "(CASE WHEN IFNULL(cpie.Item_Id,cpi.Item_Id)=ct.HLCode THEN COALESCE(cpie.PriceOut,cpi.PriceOut,0) ELSE null END) PriceOutTarget," +
            "(CASE WHEN IFNULL(cpie.Item_Id, cpi.Item_Id)=ct.HLCodeConc THEN COALESCE(cpie.PriceOut, cpi.PriceOut, 0) ELSE null END) PriceOutConc " +
            "FROM tblPRContractTemplate ct LEFT JOIN (SELECT * FROM tblCutPriceInfo cpi " +
            "INNER JOIN tblUPLProperties up ON (up.UPL_Id=cpi.UPL_Id AND julianday('now', 'localtime', 'start of day')<julianday(cpi.date, 'start of day')+up.cycle " +
            "OR (up.cycle=0 AND EXISTS (SELECT 1 FROM tblOutletCardH ch, tblOutletCardH che " +
            "ON ch.OlCard_Id=che.OlCard_Id AND ch.Edit=0 AND che.Edit=1) )AND up.ObjectType=3)" +
            "WHERE cpi.Date=(SELECT MAX(cpimax.Date) FROM tblCutPriceInfo cpimax WHERE cpimax.OL_Id=cpi.OL_Id AND cpimax.UPL_ID=cpi.UPL_ID AND cpimax.Item_Id=cpi.Item_Id) " +
            "AND cpi.UPL_Id=" +
            "(SELECT up1.UPL_ID FROM tblUPLProperties up1, tblUPLPropertiesByCustomer upc, tblUPLPropertiesByItem upi1, tblOutletUPLMap oum1 " +
            "WHERE up1.UPL_ID=upc.UPL_ID AND upc.Cust_id=(SELECT Cust_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "AND up1.UPL_ID=upi1.UPL_ID AND up1.UPL_ID=oum1.UPL_ID AND up1.Type=1 AND up1.ObjectType=3 " +
            "AND oum1.OL_ID=cpi.OL_Id AND upi1.Item_id=cpi.Item_id ORDER BY up1.Cycle, up1.UPL_ID LIMIT 1) " +
            "AND NOT EXISTS (SELECT 1 FROM tblCutPriceInfo_E cpie WHERE cpie.OL_Id=cpi.OL_Id AND cpie.UPL_ID=cpi.UPL_ID AND cpie.Item_Id=cpi.Item_Id)) cpi " +
            "ON cpi.Ol_Id=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND (ct.HLCode=cpi.Item_Id OR ct.HLCodeConc=cpi.Item_Id) " +
            "LEFT JOIN tblCutPriceInfo_E cpie ON (ct.HLCode=cpie.Item_Id OR ct.HLCodeConc=cpie.Item_Id) WHERE ct.prctid IN(%s)";

    /**
     * [CONTRACT_ID] is replaced as text. The twelve ? are bound in the order saveOutletContract
     * passes them. Status is fixed at 2, Dlm at the current local time, Edit at 0 and SyncStatus
     * at 1.
     */
    private static final String sReplaceItemFormat = "REPLACE INTO tblPROutletContracts_E (OlContractId, prctId, OL_Id, OLCard_Id, ActivationDate, CustomCancelReason, ConcPriceCalcValue, Stock, PriceOutTarget,PriceOutConc, Discount, Violation, State, Status, Dlm, Edit, SyncStatus)" +
            "SELECT [CONTRACT_ID], ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 2, julianday('now','localtime'), 0, 1";

    /**
     * Copies every working row except those with State -1, the value the list query reports when a
     * contract has no state.
     */
    private static final String sFINALE_SAVE_QUERY = "REPLACE INTO tblPROutletContracts" +
            " (OlContractId, prctId, OL_Id, OLCard_Id, ActivationDate, CustomCancelReason, ConcPriceCalcValue, Stock, PriceOutTarget,PriceOutConc, Discount, Violation, State, Status, Dlm, Edit, SyncStatus)" +
            "SELECT OlContractId, prctId, OL_Id, OLCard_Id, ActivationDate, CustomCancelReason, ConcPriceCalcValue, Stock, PriceOutTarget,PriceOutConc, Discount, Violation, State, Status, Dlm, Edit, SyncStatus" +
            " FROM tblPROutletContracts_E WHERE State!=-1";

    /**
     * Must run in this order. The first statement adds the quantities on editable lines of the
     * edited card's orders back into the warehouse stock. This covers only warehouses with stock
     * accounting, and includes tare products when the preference with id 19 has value '1'. The
     * second statement then deletes the editable lines of that HLCode, which the first one still
     * needs to read.
     */
    private static final String[] sDELETE_ORDERED_PRODUCT_BY_HLCODE_QUERIES = {
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus) " +
                    "SELECT ps.W_Id, ps.Product_Id, ps.Stock+od.Product_Qty, ps.Required, ps.Inistock, ps.StartingStock, 2, 1 " +
                    "FROM tblProductStocks ps, " +
                    "tblOutletCardH ch, " +
                    "tblOutletOrderH oh, " +
                    "tblOutletOrderD od, " +
                    "tblProducts p, " +
                    "tblWarehouses w " +
                    "WHERE " +
                    "ps.W_Id=oh.W_Id AND " +
                    "ch.OLCard_Id=oh.OLCard_Id AND " +
                    "oh.OrderNo=od.OrderNo AND " +
                    "od.Product_Id=p.Product_Id AND " +
                    "ps.Product_Id=od.Product_Id AND " +
                    "(p.HLCode='[hlCode]' OR p.Product_id IN(SELECT Product_id FROM tblPreferences, tblProducts WHERE Pref_Id=19 AND PrefValue='1' AND IsTare)) AND " +
                    "ch.Edit=1 AND oh.Edit <> 0 AND od.Edit=1 AND " +
                    "w.W_Id=oh.W_Id AND w.StockAccounting != 0",
            "DELETE FROM tblOutletOrderD WHERE Edit=1 AND Product_Id IN(SELECT Product_Id FROM tblProducts WHERE HLCode='[hlCode]')"
    };

    /**
     * Finds any one order that has editable lines for the HLCode. contractStateChanged uses it
     * both to test for ordered products and to pick the order for auto-pack.
     */
    private static final String sGET_ORDERNO_BY_HLCODE_QUERY = "SELECT OrderNo FROM tblOutletOrderD WHERE Edit=1 AND Product_id IN(SELECT Product_id FROM tblProducts WHERE HLCode='[hlCode]') LIMIT 1";
    /**
     * Rewrites each working row with Stock taken from the saved row that has the same
     * OlContractId. When no saved row exists, the working stock is kept.
     */
    private static final String sREVERT_CONTRACTS_STOCK = "REPLACE INTO tblPROutletContracts_E(OlContractId,prctId,OL_Id,OLCard_Id,ActivationDate,CustomCancelReason,ConcPriceCalcValue,Stock,PriceOutTarget,PriceOutConc,Discount,Violation,State,Status,Dlm,Edit,SyncStatus) SELECT e.OlContractId, e.prctId, e.OL_Id, e.OLCard_Id, e.ActivationDate, e.CustomCancelReason, e.ConcPriceCalcValue, ifnull(c.Stock,e.Stock),e.PriceOutTarget, e.PriceOutConc, e.Discount, e.Violation, e.State, e.Status, e.Dlm, e.Edit, e.SyncStatus FROM tblPROutletContracts_E e LEFT JOIN tblPROutletContracts c ON c.OlContractId=e.OlContractId";

    /**
     * Holds only static members and is never instantiated.
     */
    private DbOutletContract() {
    }

    /**
     * Builds the pricing statements for saving or cancelling the edited outlet card. Each method
     * may already run the PricingContracts step, then returns statements for the caller to
     * execute.
     */
    public static class PricingController extends AbsCommonController {
        @Override
        public List<String> getSQLtoSave(ContentValues values) {
            List<String> sql = new ArrayList<>();
            // Stays false, and so takes the clear-only path, unless pricing applies and price-cut
            // data and info exist for the outlet.
            boolean isHasPriceCutData = false;
            long outId = getOutletId();
            if (TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get())
                    && Preferences.getObj().B_PRICING_ENABLED.get()) {
                // values must carry TAG_VALUES_IS_NEW, because unboxing a missing Boolean throws.
                boolean isNewCard = values.getAsBoolean("TAG_VALUES_IS_NEW");
                isHasPriceCutData = DbPriceCut.hasPriceCutData(outId, isNewCard) && DbPriceCut.hasPriceCutInfo(outId);
            }
            // PricingContracts.finalSave runs immediately. The returned statements then copy the
            // working set and clear it. Otherwise the working set is cleared and its edits are
            // dropped.
            if (isHasPriceCutData) {
                preFinalSave();
                sql = finalSaveQueries();
            } else {
                // clear working set of pricing
                sql = getSaveQueries();
            }
            return sql;
        }

        @Override
        public List<String> getSQLtoCancel(ContentValues values) {
            List<String> sql = new ArrayList<>();
            // Final save all contracts if there are paid or printed orders
            if (DbOrdering.isExistsPaidOrPrintedOrders()) {
                DbOutletContract.preFinalSave();
                sql.addAll(finalSaveQueries());
            }
            // Delete(replace) working set
            boolean isHasPriceCutData = false;
            // Unlike save, only the two preferences are checked here; price-cut data is not looked
            // up.
            if (TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get())
                    && Preferences.getObj().B_PRICING_ENABLED.get()) {
                isHasPriceCutData = true;
            }
            if (isHasPriceCutData) {
                // PricingContracts.cancel runs now; the stock revert and the clear run later from
                // the list.
                preFinalCancel();
                sql.addAll(deleteWorkingSetQueries());
            } else {
                sql.addAll(getCancelQueries());
            }

            return sql;
        }
    }

    /**
     * Runs the PricingContracts final save for the outlet of the card being edited. Callers append
     * finalSaveQueries after it.
     */
    public static void preFinalSave() {
        new PricingContracts(getOutletId()).finalSave();
    }

    private static long getOutletId() {
        // The card header with Edit=1 is the visit being edited.
        String query = "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1";
        return MainDbProvider.queryForLong(query);
    }

    public static void preFinalCancel() {
        new PricingContracts(getOutletId()).cancel();
    }

    /**
     * Clears the working set without copying it, so any contract edits are lost.
     */
    public static ArrayList<String> getSaveQueries() {
        ArrayList<String> sql = new ArrayList<>();
        sql.add(SQL_CLEAN_TEMP_DATA);
        return sql;
    }

    public static ArrayList<String> finalSaveQueries() {
        // The copy must come before the clear; in the reverse order nothing would be copied.
        ArrayList<String> sqlQueries = new ArrayList<>();
        sqlQueries.add(sFINALE_SAVE_QUERY);
        sqlQueries.add(SQL_CLEAN_TEMP_DATA);
        return sqlQueries;
    }

    /**
     * Runs the copy and the clear at once rather than returning them. It returns what execSQL
     * reports for the clear, not for the copy.
     */
    public static int finalSave() {
        MainDbProvider.execSQL(sFINALE_SAVE_QUERY);
        return MainDbProvider.execSQL(SQL_CLEAN_TEMP_DATA);
    }

    /**
     * Same statement as getSaveQueries: cancelling just drops the working set.
     */
    public static ArrayList<String> getCancelQueries() {
        ArrayList<String> sql = new ArrayList<>();
        sql.add(SQL_CLEAN_TEMP_DATA);
        return sql;
    }

    /**
     * save stock adjustment
     *
     * @param prctId - prctId
     * @param newStock - result stock quantity
     */
    public static void pricingBonusStockChange(int prctId, double newStock) {
        // Does nothing when pricing is disabled; the REPLACE statement comes from
        // DbPricingJoinStatic.
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            MainDbProvider.execSQL(DbPricingJoinStatic.UPDATE.getReplaceSql(prctId, newStock));
        }
    }

    /**
     * Return ordered products of the contract to stock and delete them from the order by HLCode
     *
     * @param hlCode - hlCode
     */
    public static void contractStateChanged(String hlCode) {
        // Doubles single quotes so hlCode can sit inside the '...' literals, for example O'K
        // becomes O''K.
        String hlCodeLiteral = hlCode.replace("'", "''");
        // -2 is the default when no row matches, so any other value means a product of this HLCode
        // is ordered.
        long orderNo = MainDbProvider.queryForLong(-2L, sGET_ORDERNO_BY_HLCODE_QUERY.replace("[hlCode]", hlCodeLiteral));
        //if there is any product ordered
        if (orderNo != -2) {
            // Runs the two statements in array order, restoring stock before deleting the lines.
            for (String sql : sDELETE_ORDERED_PRODUCT_BY_HLCODE_QUERIES) {
                MainDbProvider.execSQL(sql.replace("[hlCode]", hlCodeLiteral));
            }
            // Uses the order number found before the deletion.
            DBProductsOrdered.AutoPackSupport.doAutoPackSupport(orderNo);
        }
    }

    /**
     * Mark contract as reactivated
     *
     * @param prctId       - prctId
     * @param olContractId - olContractId
     */
    public static void contractReactivated(int prctId, long olContractId) {
        // Binds olContractId, then prctId. Filling OLContractId means the row no longer counts as
        // pending in sQueryFormat's join on reactivation rows with a null OLContractId.
        MainDbProvider.execSQL("UPDATE tblPROutletContractsReactivated SET OLContractId=?, DLM=julianday('now','localtime') WHERE PrctId =? AND Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1)", olContractId, prctId);
    }

    public static int cancelContract(long olContractId) {
        // Removes only the working copy; a saved row in tblPROutletContracts stays. Returns what
        // execSQL reports.
        return MainDbProvider.execSQL("DELETE FROM tblPROutletContracts_E  WHERE OlContractId=?", olContractId);
    }

    public static void cancelOrderRecalculateBonusStocks(long orderNo) {
        // Runs only when pricing is enabled; the statement is built from the order number.
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            MainDbProvider.execSQL(DbPricingJoinStatic.UPDATE.getCancelOrderReplaceBonusStocksSql(orderNo));
        }
    }

    public static ArrayList<String> deleteWorkingSetQueries() {
        // The stock revert is listed before the clear of the working table.
        ArrayList<String> sql = new ArrayList<>();
        sql.add(sREVERT_CONTRACTS_STOCK);
        sql.add(SQL_CLEAN_TEMP_DATA);
        return sql;
    }

    /**
     * Get query to load contracts into live-cursor
     *
     * @param olId - Outlet whose contracts are loaded
     * @return query
     */
    public static String getOutletContractsUri(long olId) {
        // %s formats a long through toString, so no locale grouping enters the SQL.
        return String.format(sQueryFormat, olId, olId, olId, olId);
    }

    public static String getBonusInfoUri(int prctId) {
        // Locale.ENGLISH keeps the %d digits ASCII. The subquery needs the alias s to stand in
        // FROM.
        return "SELECT * FROM " + String.format(Locale.ENGLISH, sContractBonusInfo, prctId, prctId) + " s";

    }

    public static int saveOutletContract(long olContractId, ContentValues values) {
        Object prctId = values.get(PRCTID);
        Object olId = values.get(OUTLET_ID);
        Object olCardId = values.get(OLCARD_ID);
        Object activationDate = values.get(ACTIVATIONDATE);
        // A missing or empty reason is stored as an empty string rather than NULL.
        String cancelReason = values.getAsString(CANCEL_REASON_COMMENT);
        if (TextUtils.isEmpty(cancelReason))
            cancelReason = "";
        Object concPrice = values.get(CONCPRICECALCVALUE);
        Object stock = values.get(STOCK);
        Object priceOutTarget = values.get(PRICEOUTTARGET);
        Object priceOutConc = values.get(PRICEOUTCONC);
        Object discount = values.get(DISCOUNT);
        Object violation = values.get(VIOLATION);
        Object state = values.get(STATE);
        // The id is written into the SQL as text, while the other values are bound as parameters.
        String sql = sReplaceItemFormat.replace("[CONTRACT_ID]", String.valueOf(olContractId));
        MainDbProvider.execSQL(sql,
                prctId, olId, olCardId, activationDate, cancelReason, concPrice,
                stock, priceOutTarget, priceOutConc,
                discount, violation, state);
        // Always returns 1, whatever execSQL did.
        return 1;
    }

    /**
     * Get query to load data for calculation to give live-cursor
     *
     * @param prctIds - prctIds whose data are loaded
     * @return query
     */
    public static String getOutletContractTemplateDatasetUri(String[] prctIds) {
        // Seeding with -1 keeps IN(...) valid when prctIds is empty and lets each id be added
        // after a comma. For example, {"5","7"} gives "-1, 5, 7".
        String prctIdsSentence = "-1";
        for (String prctId : prctIds) {
            prctIdsSentence += String.format(", %s", prctId);
        }
        // Wraps the template query as a subquery with alias s, so callers select from it as from a
        // table.
        return String.format("SELECT * FROM (" + sContractTemplatesDataFormat + ") s",
                prctIdsSentence);
    }

    static String getOutletContractUri(long olContractId) {
        // Reads the working copy of one contract, not the saved row.
        return "SELECT * FROM tblPROutletContracts_E WHERE OlContractId=" + olContractId;
    }
}
