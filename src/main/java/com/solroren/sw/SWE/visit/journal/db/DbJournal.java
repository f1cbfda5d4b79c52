/*
 * Builds and runs the SQL behind a visit journal for one outlet: one row per visit or order,
 * optionally followed by today's draft order templates. A large query template holds bracketed
 * placeholders. update() fills them from the filter state, the org-structure flag, the template
 * flag and two preference switches, and stores the finished text in the inherited mSqlCmd field.
 * getItems() hands that text to DocumentDao, so it runs the query built by the latest update()
 * call. Small helpers mark an order for deletion, check whether it was marked, and supply the
 * query for the denial-status filter list.
 */
package com.solroren.sw.SWE.visit.journal.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.journal.DocumentDao;
import com.solroren.dbProviders.mainDb.SWE.journal.DocumentModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.visit.journal.documents.FilterState;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.List;

public class DbJournal
{
    /**
     * Journal query template. The visits CTE picks the outlet's card headers whose OrgStructureId
     * is equal or unequal ([condition]) to the mobile user's. Each visit is left-joined to its
     * order data, so visits without an order still appear with the ifnull defaults. _ID falls back
     * from the order number to the card id, and GROUP BY _ID leaves one row per _ID. The numbered
     * notes give column positions, which appended draft rows must follow. IsFullyPayed is 1 when
     * the rounded sum minus rounded payments is at most 0; with no payments the difference is NULL
     * and ifnull makes it 0.
     */
    private static final String sQuery =
            "WITH visits AS " +
                "(SELECT v.* FROM tblOutletCardH v, tblMobileModuleUser m " +
                "WHERE v.Ol_Id=[Ol_Id] AND v.OrgStructureId [condition] m.OrgStructureId) " +

                    "SELECT ifnull(orders.OrderNo, visits.OLCard_Id) _ID, " +
                            "ifnull(datetime(orders.OLOrderDate), datetime(visits.OLCardDate)) ActionDate, "+ //ORDER_DATE 1
                            "visits.SyncStatus SyncStatus, "+                                          //SYNC_STATUS 2
                            "(orders.PayedAmountSum IS NOT NULL) IsPayed, "+                        //IS_PAYED 3
                            "ifnull(orders.isPrintable, 0) isPrintable, "+                          //IS_PRINTABLE 4
                            "(orders.OLCard_Id IS NOT NULL) HasOrder, "+                            //HAS_ORDER 5
                            "ifnull(orders.VatCalcMode, 0) VatCalcMode, "+                              //VAT_CALC_MODE 6
                            "ifnull(orders.CurrencyShortName, '') CurrencyShortName, "+              //CURRENCY_SHORT_NAME 7
                            "ifnull(orders.IsReturn, 0) IsOrderReturn, "+                           //ORDER_IS_RETURN 8
                            "ifnull(DATE(orders.OrderExecutionDate), '-') ExecutionDate, "+         //EXECUTION_DATE 9
                            "ifnull(orders.PayedAmountSum, 0.0) PayedAmountSum, "+                  //PAYED_AMOUNT_SUM 10
                            "ifnull(orders.DocumentSumInclVat, 0.0) DocumentSumInclVat,"+                            //DOCUMENT_SUM_INCL_VT 11
                            "ifnull((round(orders.DocumentSumInclVat, 2)-round(orders.PayedAmountSum, 2)) <= 0.0, 0) IsFullyPayed, "+               //IS_FULLY_PAYED 12
                            "visits.Draft IsVisitDraft, "+                                          //IS_VISIT_DRAFT 13
                            "ifnull(orders.PayFormName,'-') PayFormName, "+                         //PAY_FORM_NAME 14
                            "ifnull(orders.OrderTypeName,'-') OrderTypeName, "+                     //ORDER_TYPE_NAME 15
                            "ifnull(orders.ResponsiblePerson, '-') ResponsiblePerson, "+            //RESPONSIBLE_PERSON 16
                            "ifnull(orders.Operation_Name, '-') OperationName, "+             //OPERATION_NAME 17
                            "ifnull(orders.DenialName, '-') DenialName, "+                          //DENIAL_NAME 18
                            "0 IsDraft, " +                                                          //IS_DRAFT 19
                            "null DraftId, " +                                                       //DRAFT_ID 20
                            "null DraftName, " +                                                     //DRAFT_NAME 21
                            "ifnull(orders.IsTaxFormPrinted, 0) IsTaxFormPrinted, " +                  //IS_TAX_FORM_PRINTED 22
                            "visits.Edit Edit, " +                                                   //CAN_EDIT 23
                            "ifnull(orders.VanReturnAllowed, 0) VanReturnAllowed, " +               //ORDER_VAN_RETURN_ALLOWED 24
                            "ifnull(orders.HasVanReturnOrder, 0) HasVanReturnOrder, " +             //ARDER_ALREADY_CREATED_VAN_RETURN 25
                            "(date(orders.OLOrderDate, 'localtime') = date('now', 'localtime') AND visits.SyncStatus = 0) canBeMarked "+                      //ORDER_CAN_BE_MARKED_TO_DELETE 26
                    "FROM visits LEFT JOIN ( "+
                            "SELECT ooh.OrderNo, ooh.OLCard_Id, ooh.OLOrderDate, " +
                                "ooh.OrderExecutionDate, ooh.VatCalcMode, "+
                                "currency.CurrencyShortName CurrencyShortName, "+
                                "ifnull(op.Operation_Name, '-') Operation_Name, "+
                                "payment.PayedAmountSum, "+
                                "print.isPrintable, " +
                                "ooh.IsReturn, "+
                                "order_details.prVATSum DocumentSumInclVat, "+
                                "pf.PayFormName PayFormName, ot.OrderTypeName OrderTypeName, ooh.ResponsiblePerson ResponsiblePerson, "+
                                "op.Operation_Name Operation_Name, "+
                                "dm.DenialName, "+
                                "ooh.IsTaxFormPrinted IsTaxFormPrinted," +
                                "[vanReturnExpression] VanReturnAllowed," +
                                "EXISTS(SELECT 1 FROM tblOutletOrderH vr WHERE vr.BaseOrderNo=ooh.OrderNo) HasVanReturnOrder " +
                            "FROM visits v, tblOutletOrderH ooh, "+
                                "(SELECT ooh2.OrderNo, [calculate] " +
                                    "FROM tblOutletOrderH ooh2, tblOutletOrderD ood, tblPayForms pf "+
                                    "WHERE ooh2.orderNo = ood.orderNo AND ooh2.PayForm_id = pf.PayForm_Id GROUP BY ood.orderNo "+
                                ") order_details, "+
                                "(SELECT cs.CurrencyShortName FROM tblCurrencies cs, tblCountry c "+
                                    "WHERE cs.CurrencyID = c.CurrencyID"+
                                ") currency, "+

                                "(SELECT ooh1.orderNo, " +
                                            "EXISTS( " +
                                                "SELECT 1 FROM (SELECT activity_id FROM tblActivities WHERE name = 'act_DocumentsPrinting') at, " +
                                                        "tblHReportsActivities ra, " +
                                                        "vwActivityTemplateDetailMM ads, " +
                                                        "vwActivityTemplateDetailMM ado, " +
                                                        "tblHReports r, " +
                                                        "tblHReportsPayForms rf, " +
                                                        "tblPayForms f, " +
                                                        "tblMobileModuleUser mmu, " +
                                                        "tblOutlets o " +
                                                    "WHERE at.activity_id = ra.activity_id  " +
                                                    "AND at.activity_id = ads.activity_id  " +
                                                    "AND at.activity_id = ado.activity_id " +
                                                    "AND mmu.at_id = ads.at_id " +
                                                    "AND r.hReport_id = ra.hReport_id " +
                                                    "AND r.hReport_id = rf.hReport_id  " +
                                                    "AND r.IsPrintForm != 0 " +
                                                    "AND rf.PayForm_Id = f.PayForm_Id " +
                                                    "AND f.PayForm_Id = ooh1.PayForm_Id " +
                                                    "AND f.PrintOrder!=0 " +
                                                    "AND o.ol_id = och1.ol_id " +
                                                    "AND o.at_id = ado.at_id " +
                                                "UNION ALL "+
                                                "SELECT 1 " +
                                                "FROM tblPrintTemplateByPayForm tf " +
                                                "WHERE tf.Payform_id=ooh1.PayForm_Id) isPrintable " +
                                        "FROM tblOutletCardH och1, " +
                                        "tblOutletOrderH ooh1 " +
                                "WHERE ooh1.olCard_id = och1.OlCard_id " +
                                ") print "+

                            "INNER JOIN tblPayForms pf ON ooh.PayForm_Id = pf.PayForm_Id "+
                            "INNER JOIN tblOrderTypes ot ON pf.OrderType = ot.OrderType "+
                            "LEFT JOIN tblOperations op ON ooh.Operation_Id = op.Operation_Id "+
                            "LEFT JOIN ( "+
                                    "SELECT od.OrderNo, group_concat(d.DenialName) DenialName "+
                                    "FROM tblOutletOrderHDenial od, tblDenials d "+
                                    "WHERE od.Denial_id=d.Denial_id GROUP BY od.OrderNo) dm "+
                                "ON dm.OrderNo = ooh.OrderNo "+

                            "LEFT JOIN ("+
                                    "SELECT op.OrderNo, "+
                                    "SUM(p.TotalSum + p.VAT_Sum) PayedAmountSum "+
                                    "FROM tblOrderPayments op, tblPayments p "+
                                    "WHERE p.PaymentID = op.PaymentID GROUP BY op.OrderNo "+
                                ") payment "+
                                "ON ooh.OrderNo = payment.OrderNo " +
                    "[vanReturnSubquery] " +
                    "WHERE v.OlCard_Id=ooh.OlCard_Id AND print.orderNo = ooh.orderNo AND order_details.orderNo = ooh.orderNo "+
                    ") orders "+
                "ON visits.OLCard_Id = orders.OLCard_Id "+
                "WHERE visits.OLCard_Id > 0 [additionalWhereCondition] GROUP BY _ID ";

    /**
     * Lists every denial reason as an unchecked filter option, sorted with Android's LOCALIZED
     * collation so names follow the device locale; the Denial_id values are what the status IN
     * list in update() is compared against.
     */
    private static final String SQL_ORDERS_STATUS = "SELECT Denial_id FilterIntId, DenialName FilterValue, 0 Checked " +
                                                    "FROM tblDenials " +
                                                    "ORDER BY FilterValue COLLATE LOCALIZED";

    /**
     * Yields 1 when the order number is already in tblOutletOrdersDeleted and 0 otherwise;
     * [orderNo] is replaced by the numeric order number.
     */
    private static final String SQL_CHECK_WHETHER_ORDER_WAS_MARKED =
            "SELECT EXISTS (SELECT 1 FROM tblOutletOrdersDeleted WHERE orderNo = [orderNo])";

    /**
     * Per-line document sum used when tare prices count. A line with IsReturnable = 0 is priced as
     * |Product_qty| times the VAT-inclusive base price rounded to the pay form's PricePrecision,
     * scaled by line and header discounts; otherwise |IsReturnable| is priced at the VAT-inclusive
     * price without discounts. The result is rounded to cents by *100 + 0.5 and an integer cast,
     * e.g. 7.125 gives 712.5 + 0.5 = 713, so 7.13. The last factor restores the sign of the chosen
     * quantity, so negative lines subtract from the SUM; a zero divisor yields NULL in SQLite,
     * which SUM skips.
     */
    private static final String SQL_USE_TARE_CALCULATE =
            "SUM(CAST ( " +
                    "CAST (ROUND((CASE WHEN ood.IsReturnable = 0 " +
                    "THEN abs(ood.Product_qty) * ROUND(ROUND(ood.BasePrice * (1 + ood.VAT / 100), pf.PricePrecision) * " +
                    "((100 - ood.Discount) * (100 - ooh2.Discount) / 10000),pf.PricePrecision) " +
                    "ELSE abs(ood.IsReturnable) * ROUND( ROUND(ood.BasePrice * (1 + ood.VAT / 100), pf.PricePrecision), pf.PricePrecision) " +
                    "END), pf.PricePrecision) " +
                    "* 100 + 0.5 AS integer) AS float) / 100" +
                    " * ( CASE WHEN ood.IsReturnable = 0 THEN abs(ood.Product_qty) / ood.Product_qty " +
                    "ELSE abs(ood.IsReturnable) / ood.IsReturnable END))" +
                    " prVATSum ";

    /**
     * Same cent rounding as the tare version, but every line is priced by Product_qty with both
     * discounts applied. The discount factor is (100 - line discount) * (100 - header discount) /
     * 10000, so two zero discounts give 1 and leave the price unchanged; abs(qty)/qty keeps the
     * line's sign.
     */
    private static final String SQL_DEFAULT_CALCULATE =
            "SUM(CAST (CAST(ROUND(abs(ood.Product_qty) * " +
                    "ROUND(ROUND(ood.BasePrice * (1 + ood.VAT / 100), pf.PricePrecision) * " +
                    "((100 -ood.Discount) * (100 -ooh2.Discount) / 10000), pf.PricePrecision), " +
                    "pf.PricePrecision ) * 100 + 0.5 AS integer) AS float) / 100 * " +
                    "(abs(ood.Product_qty) / ood.Product_qty)) prVATSum ";

    /**
     * Appended after the main query with UNION ALL, so its columns are matched by position and
     * take their names from the main select. It adds the outlet's order templates flagged IsDraft
     * that were last changed today in local time, with SyncStatus 9, IsDraft 1 and the template id
     * and name in the DraftId and DraftName slots; IsPayed, isPrintable, Edit and canBeMarked are
     * all 0 for these rows.
     */
    private static final String SQL_GET_DRAFTS_DOCUMENT =
                    "UNION ALL " +
                    "SELECT null ID, DATETIME(t.Dlm) ActionDate, 9 SyncStatus, 0 IsPayed, " +
                    "0 isPrintable, 1 HasOrder, t.VatCalcMode VatCalcMode, '' CurrencyShortName, " +
                    "t.isReturn IsOrderReturn, (IFNULL(DATE(t.OrderExecutionDate), '-')) ExecutionDate, " +
                    "0 PayedAmountSum, (t.OlOrderAmount + t.VAT_Sum) DocumentSumInclVat, 0 IsFullyPayed, " +
                    "0 IsVisitDraft, pf.PayFormName PayformName, ot.OrderTypeName OrderTypeName, " +
                    "'-' ResponsiblePerson, (IFNULL(op.Operation_Name, '-')) Operation_Name, " +
                    "'-' DenialName, 1 IsDraft, t.Template_Id, t.Name,0, " +
                    "0 Edit,0 VanReturnAllowed,0 HasVanReturnOrder, 0 canBeMarked " +
                    "FROM tblOutletOrderHTmpl t " +
                    "LEFT JOIN tblPayForms pf ON pf.PayForm_Id = t.PayForm_Id " +
                    "LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType " +
                    "LEFT JOIN tblOperations op ON op.Operation_id = t.Operation_id " +
                    "WHERE t.OL_Id = [Ol_Id] AND ifnull(t.IsDraft, 0) = 1 AND date(t.Dlm) = date('now', 'localtime') " ;

    /**
     * Records an order as marked for deletion with SyncStatus 1; [orderNo] is replaced by the
     * order number before execution.
     */
    private static final String SQL_INSERT_MARKED_ORDER =
            "INSERT INTO tblOutletOrdersDeleted (OrderNo, SyncStatus) VALUES ([orderNo], 1)";

    /**
     * Command object whose inherited mSqlCmd holds the finished journal query; calling update()
     * again rebuilds it for new filters without creating a new object.
     */
    public static class DbJournalDocument extends SqlCmd
    {
        /**
         * Outlet whose visits and drafts are listed; update() substitutes it for every [Ol_Id].
         */
        private long mOutletId;

        /**
         * The outlet id must be stored before update() runs, because update() reads mOutletId to
         * fill the query.
         */
        public DbJournalDocument(long outletId, FilterState state,boolean orgStructMatch, boolean excludeTmpls)
        {
            mOutletId = outletId;
            update(state,orgStructMatch, excludeTmpls);
        }

        /**
         * Runs the query text last built by update() through DocumentDao and returns the resulting
         * documents.
         */
        public List<DocumentModel> getItems()
        {
            return DocumentDao.get().getDocumentList(mSqlCmd);
        }

        public void insertMarkedOrderToDelete (long orderNo) {
            // The number is inserted as its decimal text, e.g. 1024 becomes VALUES (1024, 1).
            final String sql = SQL_INSERT_MARKED_ORDER.replace("[orderNo]", String.valueOf(orderNo));
            MainDbProvider.execSQL(sql);
        }

        public static boolean checkWhetherOrderNotMarked (long orderNo) {
            final String sql = SQL_CHECK_WHETHER_ORDER_WAS_MARKED.replace("[orderNo]", String.valueOf(orderNo));
            // Static, so it needs no journal instance; true unless the EXISTS query returns 1,
            // i.e. when no row for the order exists in tblOutletOrdersDeleted yet.
            return MainDbProvider.queryForInt(sql) != 1;
        }

        /**
         * Rebuilds mSqlCmd: each placeholder in sQuery is swapped for text chosen from the
         * arguments and preferences, drafts may be appended, and the ordering clause goes last.
         */
        public void update(FilterState state, boolean orgStructMatch, boolean excludeTmpls)
        {
            String sOutletId = Long.toString(mOutletId);

            boolean showOrdersOnly = state.getShowOrdersOnly();
            // Tare-aware totals are used only when both preferences are on; either one off selects
            // the default sum.
            boolean useTarePrice = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get()
                    && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get();
            String additionalWhereCondition;
            if (showOrdersOnly)
            {
                // HasOrder is the result column alias, so this keeps only visits that joined to an
                // order.
                additionalWhereCondition = " AND HasOrder";
            } else
            {
                // Without the orders-only filter a visit still needs a distribution record, a
                // facing record or an order to be listed; a visit with none of these is hidden.
                additionalWhereCondition = "  AND (EXISTS(SELECT 1 FROM tblOutletDistribution WHERE OLCard_Id=visits.OLCard_Id)" +
                                            " OR EXISTS(SELECT 1 FROM tblOutletFacing WHERE OLCard_Id=visits.OLCard_Id)" +
                                            " OR HasOrder)";
            }

            // The status string is pasted straight after IN, so it must already be a parenthesised
            // list of Denial_id values such as (3,7); visits without an order drop out here
            // because orders.OrderNo is NULL for them.
            if(!TextUtils.isEmpty(state.getStatus()))
            {
                additionalWhereCondition +=
                        " AND orders.OrderNo IN " +
                        "(SELECT DISTINCT OrderNo FROM tblOutletOrderHDenial WHERE " +
                        "Denial_id IN " + state.getStatus() + ")";
            }

            String vanReturnSubquery, vanReturnExpression;

            // Van quick returns are computed only when templates are included and the user
            // preference allows them. The subquery keeps non-return orders from a VAN warehouse
            // with some detail line where IsReturnable + Product_qty plus the quantity on orders
            // based on it stays above 0; e.g. Product_qty 5 with based orders summing to -5 gives
            // 0, so the order drops out. Its 0[condition]0 becomes 0=0 or 0<>0, so with
            // orgStructMatch false it returns no rows.
            if (!excludeTmpls && UserPrefs.getObj().ALLOW_VAN_QUICK_RETURN_ORDER.get())
            {
                vanReturnExpression = "vr.OrderNo IS NOT NULL";
                vanReturnSubquery = "LEFT JOIN (SELECT oh.OrderNo FROM visits v, tblOutletOrderH oh, tblWarehouses w, tblOutletOrderD od " +
                                        "LEFT JOIN (SELECT h.BaseOrderNo, d.Product_Id, sum(d.Product_QTY + d.IsReturnable) Qty " +
                                            "FROM tblOutletOrderH h, tblOutletOrderD d " +
                                            "WHERE h.BaseOrderNo IS NOT NULL AND h.OrderNo=d.OrderNo " +
                                            "GROUP BY h.BaseOrderNo, d.Product_Id) ro " +
                                    "ON ro.BaseOrderNo=od.OrderNo AND ro.Product_Id=od.Product_Id " +
                                    "WHERE 0[condition]0 AND v.OlCard_Id=oh.OlCard_Id AND NOT oh.IsReturn AND w.W_id=oh.W_id AND w.VAN AND od.OrderNo=oh.OrderNo " +
                                    "GROUP BY oh.OrderNo HAVING max(od.IsReturnable+od.Product_qty+ifnull(ro.Qty,0))>0) vr " +
                                    "ON ooh.OrderNo=vr.OrderNo";
            }
            else
            {
                // With no subquery joined, the constant 0 fills VanReturnAllowed for every order.
                vanReturnExpression = "0";
                vanReturnSubquery = "";
            }

            String useTareCalculate, defaultCalculate;
            // [calculate] is replaced first, producing a new string, so the constant sQuery stays
            // untouched for later calls.
            if(useTarePrice){
                useTareCalculate = SQL_USE_TARE_CALCULATE;
                mSqlCmd = sQuery.replace("[calculate]", useTareCalculate);
            } else {
                defaultCalculate = SQL_DEFAULT_CALCULATE;
                mSqlCmd = sQuery.replace("[calculate]", defaultCalculate);
            }
            // Drafts are appended only when templates are not excluded; their [Ol_Id] is filled
            // here, and any left over would also be caught by the replace chain below.
            if (!excludeTmpls)
            {
                String draftTmpl = SQL_GET_DRAFTS_DOCUMENT.replace("[Ol_Id]", sOutletId);
                mSqlCmd += draftTmpl;
            }

            String orderBy = " ORDER BY ActionDate DESC";

            // The order of replacements matters: [vanReturnSubquery] is inserted before
            // [condition] is replaced, so the condition placeholder inside that subquery is filled
            // as well as the one in the visits CTE.
            mSqlCmd = mSqlCmd.replace("[Ol_Id]", sOutletId).
                        replace("[vanReturnSubquery]", vanReturnSubquery).
                        replace("[vanReturnExpression]", vanReturnExpression).
                        replace("[additionalWhereCondition]", additionalWhereCondition).
                        replace("[condition]", orgStructMatch ? "=" : "<>");
            // Added after the UNION ALL part so the ordering applies to the whole result, newest
            // ActionDate first, with drafts placed by their change time.
            mSqlCmd += orderBy;
        }
    }
    
    /**
     * Factory that returns a journal command already filled for the given outlet and filters.
     */
    public static DbJournalDocument getJournalList(long outletId, FilterState state, boolean orgStructMatch, boolean excludeTmpls)
    {
        return new DbJournalDocument(outletId, state,orgStructMatch, excludeTmpls);
    }

    /**
     * Returns the SQL text for the denial-status filter options, not its rows.
     */
    public static String getStatusList()
    {
        return SQL_ORDERS_STATUS;
    }

}
