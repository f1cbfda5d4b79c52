/*
 * Builds SQL text for the debt screens by filling bracketed placeholders in constant templates,
 * and runs part of that SQL through MainDbProvider or the debt DAOs. Three preference flags drive
 * every choice: debts by parent company, show current debt for outlet and parent company, and
 * display outlet debts for the distribution centre (DC). They pick the template and the outlet or
 * parent-company condition. When only the DC flag is on, the outlet id is replaced by its
 * distribution centre through getJunctionOutlet. The multi-level debt list reads
 * tmpOutletDebtsDetails, so createTempTable must fill it before getDebtMLList or
 * getMaxSelectionCount is called. Money values are formatted inside SQL as text with two decimals.
 */
package com.solroren.sw.SWE.directory.debts.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtListItemModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsListItemDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.ParentCompaniesChoiceAdapter;
import com.solroren.sw.SWE.payment.PaymentFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

/**
 * Static holder for debt SQL templates and the helpers that fill and run them; the private
 * constructor keeps it from being instantiated.
 */
public class DbDebts
{
    /**
     * Fallback id used wherever a debt detail has no org structure or parent company, so such rows
     * are grouped into one "others" bucket. The ML list ordering puts that bucket after named org
     * structures. The parent-company conditions for the ML list add it to the outlet's companies
     * through UNION ALL, so detail rows filed under it are still selected.
     */
    public final static String ORG_STRUCTURE_OTHERS_UID = "{00000000-0000-0000-0000-000000000000}";

    /**
     * Parent ids the temp table uses for its upper levels: debt types without a parent hang under
     * the top id, each org-structure row hangs under "PComp@top", and each parent-company row has
     * the summary id as its parent.
     */
    public final static String TOP_LEVEL_TYPE = "top";
    public final static String SUMMARY_LEVEL_TYPE = "summary";

    /**
     * Sentinel for getDebtShortInfo meaning "do not filter by customer"; ALL_ROUTES makes
     * getRouteFilterStr keep each outlet under its lowest route and lets ROUTE_FILTER_SQL list
     * only real routes with ids above it.
     */
    public static final int ANY_CUSTOMER = Integer.MAX_VALUE;
    public static final int ALL_ROUTES = -1;

    /**
     * The four conditions below fill [olSelectionCondition] in UPDATE_TEMP_TABLE, and
     * createTempTable picks one. Their own [OL_Id], [Cust_id] and [PComp_Id] are filled
     * afterwards, because that placeholder is replaced first.
     */
    private final static String OUTLET_WHERE_CONDITION = "OL_Id=[OL_Id] AND Cust_id=[Cust_id]";
    /**
     * Selects the customer's debt details of every outlet that has a debt row for the chosen
     * parent company, not just the current outlet.
     */
    private final static String OUTLET_WHERE_CONDITION_BY_PARENT_COMPANY =
            "Cust_id=[Cust_id] AND OL_Id IN (SELECT Ol_id FROM tblOutletDebts WHERE Cust_id=[Cust_id] AND PComp_Id='[PComp_Id]')";
    /**
     * Selects the customer's details whose company is linked to the outlet or is the others
     * bucket, for any outlet.
     */
    private final static String OUTLET_WHERE_CONDITION_BY_PARENT_COMPANY_FOR_DEBT_ML =
            "Cust_id=[Cust_id] AND Pcomp_id IN (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[OL_Id] UNION ALL SELECT '" +
            DbDebts.ORG_STRUCTURE_OTHERS_UID + "' Pcomp_id )";
    /**
     * Same as the previous condition but also limited to the current (or junction) outlet.
     */
    private final static String OUTLET_WHERE_CONDITION_FOR_DEBT_ML =
            "Cust_id=[Cust_id] AND OL_Id=[OL_Id] AND Pcomp_id IN (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[OL_Id] UNION ALL SELECT '" +
                    DbDebts.ORG_STRUCTURE_OTHERS_UID + "' Pcomp_id ) ";


    /**
     * Money text is built in SQL. substr(x,1,x<0) yields "-" for a negative sum and nothing
     * otherwise. Then come the integer part and two cents digits, both taken from the rounded
     * value, the cents padded with '000'. Example: -12.345 gives "-" + "12" + "." + the last two characters
     * of '0001235', so "-12.35", followed by the currency short name. 0.05 gives "0.05". The other
     * templates use the same pattern.
     */
    private final static String GET_DEBT_TOTAL_BY_OUTLET = "SELECT " +
            "substr(SUM(l.Debt),1,SUM(l.Debt)<0)||(CAST(ifnull(abs(SUM(l.Debt)),0)*100+0.5 AS int)/100)||'.'||" +
            "substr('000'||CAST(ifnull(abs(SUM(l.Debt)),0)*100+0.5 AS int),-2,2)||' '||cur.CurrencyShortName " +
            "TotalDebt  FROM ( [LEFT_SELECT] ) l " +
            "CROSS JOIN (SELECT CurrencyShortName FROM tblCurrencies WHERE tblCurrencies.CurrencyID = (SELECT tblCountry.CurrencyID FROM tblCountry) LIMIT 1) cur " +
            "[whereCondition]";

    /**
     * Same formatting as the outlet total, but it has no [whereCondition], so getTotalDebt's DC
     * filter has no effect in parent-company mode.
     */
    private final static String GET_DEBT_TOTAL_BY_PCOMP = "SELECT " +
            "substr(SUM(l.Debt),1,SUM(l.Debt)<0)||(CAST(ifnull(abs(SUM(l.Debt)),0)*100+0.5 AS int)/100)||'.'||" +
            "substr('000'||CAST(ifnull(abs(SUM(l.Debt)),0)*100+0.5 AS int),-2,2)||' '||cur.CurrencyShortName " +
            "TotalDebt  FROM ([LEFT_SELECT]) l " +
            "CROSS JOIN (SELECT CurrencyShortName FROM tblCurrencies WHERE tblCurrencies.CurrencyID = (SELECT tblCountry.CurrencyID FROM tblCountry) LIMIT 1) cur";

    /**
     * Filter rows for the route picker. The -2 pseudo-route is offered only when some active
     * outlet (Status 2) has no active route link. Real routes with an id above ALL_ROUTES follow
     * when at least one active outlet is on them. Priority 2 before 3 puts -2 first; the rest are
     * ordered by name. The route id is returned as the string id and the int id is always 0.
     */
    private final static String ROUTE_FILTER_SQL = "SELECT " +
            "0 FilterIntId, Route_Id FilterStringId, RouteName FilterValue " +
            "FROM ( " +
            "SELECT r.Route_Id, r.RouteName, 2 Priority FROM tblRoutes r " +
                "WHERE r.Route_Id = -2" +
                " AND (SELECT COUNT(o.OL_Id) FROM tblOutlets o WHERE o.Status = 2 AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes tor WHERE tor.OL_Id = o.OL_Id AND tor.Status = 2))<>0 " +
            "UNION ALL " +
            "SELECT r.Route_Id, r.RouteName, 3 Priority FROM tblRoutes r " +
                "LEFT JOIN tblOutletRoutes tor ON (r.Route_Id = tor.Route_Id AND tor.Status = 2) " +
                "WHERE r.Route_Id > " + DbDebts.ALL_ROUTES + " AND (SELECT COUNT(o.OL_Id) FROM tblOutlets o WHERE o.OL_Id = tor.OL_Id AND o.Status = 2)<>0 " +
                "GROUP BY r.Route_Id " +
            ") ORDER BY Priority, RouteName ASC";

    /**
     * ifnull turns an outlet without a parent company into '-', matching the '-' that
     * getOutletParentCompany returns when no row exists.
     */
    private final static String GET_OUTLET_PARENT_COMPANY_SQL = "SELECT ifnull(ParentComp_Id, " +
                    "'-') ParentComp_Id " +
            " FROM tblOutlets WHERE OL_Id=[OL_Id]";

    /**
     * Takes the lowest PComp_Id linked to the outlet, so repeated calls pick the same company.
     */
    private final static String GET_FIRST_PCOMP_SQL = "SELECT PComp_Id FROM " +
            "tblOutletByParentCompanies WHERE OL_Id = [OL_Id] ORDER BY PComp_Id LIMIT 1";

    /**
     * Note the placeholder spelling [Ol_Id]; String.replace is case-sensitive, so callers must use
     * exactly this form.
     */
    private final static String GET_PARENT_COMPANY_FROM_DEBT_DETAILS_SQL = "SELECT Pcomp_id FROM tblOutletDebtsDetails " +
            "WHERE OL_Id = [Ol_Id] AND Invoice_No = '[Invoice_No]'";
    
    /**
     * Quantity of parent companies of the outlet.
     */
    private final static String GET_PCOMP_QUANTITY_SQL = "SELECT count(PComp_Id) PcompIdCnt " +
            "FROM tblOutletByParentCompanies " +
            "WHERE OL_Id = [OL_Id]";

    /**
     * @see com.solroren.sw.SWE.payment.PaymentFragment.LegalFaceModel
     * @see ParentCompaniesChoiceAdapter.ParentCompaniesModel
     */
    private final static String GET_PARENT_COMPANIES_SQL = "SELECT pc.PComp_Id PComp_Id, pc.PComp_addr PComp_addr," +
            " pc.PComp_Name PComp_Name, round(sum(ifnull(odd.Debt, 0)), 2)Debt FROM tblParentCompanies pc " +
            "LEFT JOIN tblOutletDebtsDetails odd ON odd.Pcomp_id IS NOT NULL AND pc.PComp_Id = odd.Pcomp_id " +
            "WHERE pc.Pcomp_id IN " +
            "(SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id = [OL_Id]) " +
            "GROUP BY pc.PComp_Id " +
            "ORDER BY pc.PComp_Id";

    /**
     * Returns the outlet's distribution centre, or the outlet's own id when it has none, so
     * callers can always use the result as an outlet id.
     */
    private final static String GET_JUNCTION_OUTLET_SQL = "SELECT ifnull(OLDistributionCentre, [OL_Id]) OLDistributionCentre FROM tblOutlets WHERE OL_Id = [OL_Id]";

    /**
     * Sums today's (local date) payments with SyncStatus 1 for the outlet that match either the
     * debt line id or the invoice id. With no matching payment, ifnull yields 0.0 instead of NULL.
     */
    private final static String GET_ITEM_REFRESHED_PAYMENT_SUM_SQL = "SELECT ifnull(sum(TotalSum + VAT_Sum), 0.0) TodayPaymentSum " +
            "FROM tblPayments p " +
            "LEFT JOIN tblInvoicePayments ip ON p.PaymentID = ip.PaymentID " +
            "WHERE p.OL_Id=[OL_Id] AND date('now','localtime')=date(p.PaymentReceivedDate) AND p.SyncStatus = 1 " +
            "AND (p.Debt_id='[DebtType_Id]' OR ip.Invoice_Id = '[Invoice_Id]')";

    /**
     * Reads one level of the temp table: the children of [DebtTypeParent_Id]. Today's per-invoice
     * payments (y) win over today's synced per-debt-line payments (x), and 0.0 is the default.
     * Sorting scores 2*(SortId=myUID)+(SortId!=others): the user's own org structure scores 3,
     * other rows 1 and the others bucket 0. Ties are broken by date, or by comment when the date
     * is null. For level 0, [Level] becomes 1, so Level is 1 and DbPositionId reads like "1+57".
     */
    private final static String GET_DEBT_ML_LIST_BY_OUTLET = "SELECT DebtType_Id,DebtTypeParent_Id,ifnull(strftime('%d.%m.%Y',Date),'') DateStr,Comment,Debt,Qty,Invoice_No,HasSubItems," +
            "InvoiceSum,coalesce(TodayInvoicePaymentSum, TodayPaymentSum, 0.0) TodayPaymentSum,todd.Invoice_Id,[Level] Level,DebtOverdueDelay,'[Level]+'||DbPositionId DbPositionId,SubItemsCount FROM tmpOutletDebtsDetails todd, " +
            "(SELECT OrgStructureID myUID FROM tblMobileModuleUser LIMIT 1) " +
            "u LEFT JOIN ( SELECT ip.Invoice_Id Invoice_Id, sum(TotalSum + VAT_Sum) TodayInvoicePaymentSum FROM tblInvoicePayments ip, tblPayments p WHERE p.PaymentID = ip.PaymentID AND OL_Id=[OL_Id] " +
            "AND date('now','localtime')=date(p.PaymentReceivedDate) GROUP BY Invoice_Id) y ON y.Invoice_Id = todd.Invoice_Id " +
            "LEFT JOIN ( SELECT p.Debt_id,ifnull(sum(TotalSum + VAT_Sum), 0.0) TodayPaymentSum FROM tblPayments p WHERE OL_Id = [OL_Id] AND date('now', 'localtime') = date(p.PaymentReceivedDate) AND p.SyncStatus=1 GROUP BY Debt_id ) x ON x.Debt_id = todd.DebtType_Id " +
            "WHERE DebtTypeParent_Id='[DebtTypeParent_Id]' ORDER BY (2*(SortId=myUID)+(SortId!='[others_uid]')) DESC, ifnull(Date, Comment) COLLATE LOCALIZED";

    /**
     * Aggregate query without GROUP BY, so it always yields one row. With no matching debts, Debt
     * becomes '0.00' and CanSale 1. "WHERE 1" lets [Cust_Id] be either empty or " AND Cust_id=N".
     */
    private final static String GET_DEBT_SHORT_INFO = "SELECT ifnull(substr(sum(Debt),1,sum(Debt)<0)||(CAST(abs(sum(Debt))*100+0.5 AS int)/100)||'.'||substr('000'||CAST(abs(sum(Debt))*100+0.5 AS int),-2,2), '0.00') Debt," +
            "ifnull(max(CanSale), 1) CanSale,Details FROM tblOutletDebts WHERE 1 " +
            "[Cust_Id] AND ([debtConfig])";

    /**
     * Lists customers whose debt rows for the outlet selection sum to non-zero, or have a positive
     * MaximalDebt, or pass when the outlet has a debt detail with non-zero Qty.
     */
    private final static String GET_CUST_LIST_WITH_DEBTS_BY_OUTLET = "SELECT c.Cust_Id, c.Cust_Name FROM tblCustomers c INNER JOIN " +
            "(SELECT sum(Debt) Debt, Cust_Id, MaximalDebt maxDept FROM tblOutletDebts WHERE [debtConfig] GROUP BY Cust_Id) debts ON c.Cust_Id = debts.Cust_Id " +
            "WHERE debts.Debt <> 0 OR EXISTS(SELECT 1 FROM tblOutletDebtsDetails WHERE OL_Id=[OL_Id] AND Qty != 0) OR debts.maxDept > 0";

    /**
     * Both templates are assigned in the static block at the end of the class.
     */
    private final static String GET_DEBT_FULL_INFO_BY_OUTLET;
    private final static String GET_DEBT_LIST_BY_OUTLET;

    /**
     * Parent-company variant of the full info. Columns that exist only in outlet mode are NULL so
     * both templates return the same column set. It is driven from tblParentCompanies with a LEFT
     * JOIN, so a company without debt rows still returns Debt '0.00' and LastPayDate 01.01.1900.
     * max(PComp_Name) makes the outer query an aggregate that returns one row.
     */
    private final static String GET_DEBT_FULL_INFO_BY_PCOMP = "SELECT ifnull(max(pc.PComp_Name), '-') Name," +
            "ifnull(pc.PComp_addr, '-') Address," +
            "ifnull(substr(od.Debt,1,od.Debt<0)||(CAST(abs(od.Debt)*100+0.5 AS int)/100)||'.'||substr('000'||CAST(abs(od.Debt)*100+0.5 AS int),-2,2),'0.00') Debt," +
            "strftime('%d.%m.%Y',julianday(ifnull(LastPayDate, '1900-01-01'))) LastPayDate," +
            "NULL Details,NULL Delay," +
            "NULL LimitDebt,NULL LimitDelay,NULL AverageAmount, pc.PComp_Id PComp_Id, " +
            "ifnull(substr(od.DebtOverdue,1,od.DebtOverdue<0)||(CAST(abs(od.DebtOverdue)*100+0.5 AS int)/100)||'.'||substr('000'||CAST(abs(od.DebtOverdue)*100+0.5 AS int),-2,2),'0.00') DebtOverdue, " +
            "ifnull(od.DebtOverdueDelay, 0) DebtOverdueDelay " +
            "[ADDITIONAL_FIELDS]" +
            "FROM tblParentCompanies pc " +
            "LEFT JOIN ( SELECT PComp_id,sum(Debt) Debt,max(LastPayDate) LastPayDate,sum(DebtOverdue) DebtOverdue," +
            "max(DebtOverdueDelay) DebtOverdueDelay [CUSTOMER_ID_FIELD]" +
            "FROM tblOutletDebts WHERE PComp_Id='[PComp_Id]' [WHERE_CONDITION] GROUP BY PComp_id [GROUP_CONDITION]) od ON od.PComp_id = pc.PComp_Id [JOIN_CONDITION] " +
            "WHERE pc.PComp_Id='[PComp_Id]'";

    /**
     * One row per parent company of the customer. Rows are kept only if their Debt is non-zero or
     * CanSale is 0, and this filter runs before grouping. "WHERE 1" lets [SEARCH_CONDITION] be
     * empty. The template has no [ROUTE_FILTER], so the route is ignored in parent-company mode.
     */
    private final static String GET_DEBT_LIST_BY_PCOMP = "SELECT o.OL_Id OL_Id, pc.PComp_Id PComp_Id, pc.PComp_Name Name, " +
            "pc.PComp_addr Address, substr(o.Debt,1,o.Debt<0)||(CAST(abs(o.Debt)*100+0.5 " +
            "AS int)/100)||'.'||substr('000'||CAST(abs(o.Debt)*100+0.5 AS int),-2,2) " +
            "Debt FROM (SELECT OL_Id, PComp_Id, sum(Debt) Debt FROM tblOutletDebts WHERE (Debt " +
            "<> 0 OR CanSale = 0) AND Cust_id = [Cust_id] " +
            "GROUP BY PComp_ID) o INNER JOIN tblParentCompanies pc ON " +
            "pc.PComp_Id=o.PComp_Id WHERE 1 [SEARCH_CONDITION] ORDER BY [SORT_CONDITION]";

    /**
     * Schema of the temp table. Its exact text is also compared against sqlite_master by
     * getClean_tmpOutletDebtsDetails_Query, so any edit makes the existing table be dropped and
     * recreated once. DebtType_Id is the primary key, so the grouped ids inserted below must be
     * unique.
     */
    private final static String CREATE_TEMP_TABLE = "CREATE TABLE IF NOT EXISTS tmpOutletDebtsDetails(DebtType_Id text not null primary key, DebtTypeParent_Id text not null, Date datetime, Comment text, Debt text, Qty int, Invoice_No text, HasSubItems int, InvoiceSum real, Invoice_Id text, DebtOverdueDelay int, DbPositionId int, SubItemsCount int, SortId text)";
    /**
     * The cleanup query chooses between dropping and deleting.
     */
    private final static String DROP_TEMP_TABLE = "DROP TABLE IF EXISTS tmpOutletDebtsDetails";
    private final static String DELETE_FROM_TEMP_TABLE = "DELETE FROM tmpOutletDebtsDetails";
    /**
     * A recursive CTE starts from the selected detail rows, with a missing org structure or
     * company replaced by the others bucket and SubItems set to 0. It then walks up tblDebtTypes,
     * adding one row per ancestor type with SubItems 1; a type without a parent gets the top id.
     * The insert then writes three kinds of grouped rows. Type rows get ids prefixed
     * "PComp@OrgStructure@" so the same type stays separate per company and structure.
     * Org-structure rows have id "PComp@Org@top" under "PComp@top". Company rows "PComp@top" sit
     * under the summary id and have the company name as Comment. Example: detail D of type T, T
     * under P, company X, structure O gives X@O@D→X@O@T→X@O@P→X@O@top→X@top→summary.
     */
    private final static String UPDATE_TEMP_TABLE = "WITH debtsDetails(DebtType_Id, DebtTypeParent_Id, Date, Comment, Debt, Qty, " +
            "Invoice_No, InvoiceSum, Invoice_Id, DebtOverdueDelay, OrgStructureID, OrgStructureName, PComp_Id, DbPositionId, SubItems, OL_Id) AS (" +
            "SELECT od.DebtDet_Id,DebtType_id,Date,Comment,Debt,Qty,Invoice_No,InvoiceSum,Invoice_Id,DebtOverdueDelay,ifnull(OrgStructureID,'[others_uid]')," +
            "ifnull(OrgStructureName,'[others_label]'),ifnull(PComp_Id,'[others_uid]'),od.rowId DbPositionId,0 SubItems, OL_Id FROM tblOutletDebtsDetails od WHERE [olSelectionCondition] " +
            "UNION ALL SELECT t.DebtType_id,ifnull(t.DebtTypeParent_Id,'[top_type]'),null,t.DebtType_Name,d.Debt,d.Qty,null,0,null,d.DebtOverdueDelay," +
            "d.OrgStructureID,d.OrgStructureName, d.PComp_Id,d.DbPositionId,1, d.OL_Id FROM debtsDetails d, tblDebtTypes t " +
            "WHERE d.DebtTypeParent_Id=t.DebtType_id" +
            ") INSERT INTO tmpOutletDebtsDetails(DebtType_Id, DebtTypeParent_Id, Date, Comment, Debt, Qty, Invoice_No, HasSubItems, InvoiceSum, Invoice_Id, DebtOverdueDelay," +
            " DbPositionId, SubItemsCount, SortId)" +
            " SELECT DebtType_Id,DebtTypeParent_Id,Date,Comment,ifnull(substr(Debt,1,Debt<0)||(CAST(abs(Debt)*100+0.5 AS int)/100)||'.'||substr('000'||CAST(abs(Debt)*100+0.5 AS int),-2,2), 0.0)" +
            " Debt,CAST(Qty as int) Qty,ifnull(Invoice_No,'') Invoice_No,(SubItems > 0) HasSubItems,ifnull(InvoiceSum, 0.0) InvoiceSum," +
            "ifnull(odd.Invoice_Id,'') Invoice_Id,ifnull(odd.DebtOverdueDelay, 0.0) DebtOverdueDelay,odd.DbPositionId DbPositionId,SubItems SubItemsCount, SortId FROM (" +
            "SELECT PComp_Id||'@'||OrgStructureID||'@'||DebtType_Id DebtType_Id,PComp_Id||'@'||OrgStructureID||'@'||DebtTypeParent_Id DebtTypeParent_Id," +
            "max(Date) Date,max(Comment) Comment,CAST(sum(Debt) AS text) Debt,sum(Qty) Qty,max(Invoice_No) Invoice_No,sum(InvoiceSum) InvoiceSum," +
            "max(Invoice_Id) Invoice_Id,max(DebtOverdueDelay) DebtOverdueDelay,'' SortId,DbPositionId,sum(SubItems) SubItems FROM debtsDetails GROUP BY PComp_Id, OrgStructureID, " +
            "DebtTypeParent_Id, DebtType_Id UNION ALL SELECT PComp_Id || '@' || OrgStructureID || '@' || '[top_type]',PComp_Id || '@' || '[top_type]',null,max(OrgStructureName),CAST(sum(Debt) AS text),sum(Qty)," +
            "null,0,null,max(DebtOverdueDelay),OrgStructureID,DbPositionId,sum(SubItems) FROM debtsDetails " +
            "WHERE DebtTypeParent_Id = '[top_type]' GROUP BY PComp_Id, OrgStructureID " +
            "UNION ALL SELECT d.PComp_Id ||'@'||'[top_type]','[summary_type]',null,max(ifnull(pc.Pcomp_Name,'[others_label]')), " +
            "sum(Debt),sum(Qty),null,0,null,max(DebtOverdueDelay),d.PComp_Id," +
            "d.DbPositionId,sum(d.SubItems) FROM debtsDetails d LEFT JOIN tblParentCompanies pc ON pc.PComp_Id = d.PComp_Id " +
            "WHERE d.DebtTypeParent_Id='[top_type]' GROUP BY d.PComp_Id) odd";

    /**
     * Columns handed to Utils.genSearchStr. The pc and o aliases must match the aliases in the
     * list templates the search text is inserted into.
     */
    private final static String[] SEARCH_PROJECTION_BY_PCOMP = {"pc.PComp_Name", "pc.Pcomp_Code", "pc.PComp_addr"};
    private final static String[] SEARCH_PROJECTION_BY_OUTLET = {"o.OLTradingName", "o.OLName", "o.OlAddress", "o.OlDeliveryAddress", "o.OL_Id", "o.Ol_Code"};

    private DbDebts()
    {
    }

    /**
     * Top-level convenience form: level 0, so the rows come back with Level 1.
     */
    public static List<DebtMLItemModel> getDebtMLList(long nOutletId, String debtTypeParentId)
    {
        return getDebtMLList(nOutletId, debtTypeParentId, 0);
    }
    /**
     * Reads tmpOutletDebtsDetails, so createTempTable must already have filled it for the same
     * outlet.
     */
    public static List<DebtMLItemModel> getDebtMLList(long nOutletId, String debtTypeParentId, int nLevel)
    {
        return DebtMLItemDao.get().getDebtMLItemList(getDebtMLQuery(nOutletId, debtTypeParentId, nLevel));
    }

    /**
     * Returns SQL text only. [debtConfig] is replaced before [OL_Id] because the config text
     * carries its own [OL_Id] placeholders. Example: nCustId 5 adds " AND Cust_id=5" after "WHERE
     * 1", while ANY_CUSTOMER adds nothing.
     */
    public static String getDebtShortInfo(long nOutletId, int nCustId)
    {
        return GET_DEBT_SHORT_INFO.replace("[debtConfig]", getDebtConfig())
                .replace("[OL_Id]", Long.toString(nOutletId))
                .replace("[Cust_Id]", nCustId == ANY_CUSTOMER ? "" : " AND Cust_id=" + Integer.toString(nCustId));
    }

    /**
     * Returns SQL for one customer. In the outlet template, [junctionOutletId] picks the debt rows
     * while [OL_Id] picks the outlet and is also selected as the inner OL_Id, so a DC's debts
     * still join to the current outlet. [WHERE_CONDITION] is inserted before [Cust_Id] is
     * replaced, so its placeholder gets filled. An empty pComp_Id becomes ''.
     */
    public static String getDebtFullInfo(long nOutletId, String pComp_Id, int nCustId)
    {
        // The junction outlet is used only when the DC flag is on and both parent-company flags
        // are off; otherwise the outlet's own id is used.
        final boolean isDcOsInterdependentDebts = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();
        final boolean isPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
        final boolean showCurrentDebtForOutletPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
        long nJunctionOutletId = isDcOsInterdependentDebts &&
                !isPComp  &&
                !showCurrentDebtForOutletPcomp
                ? getJunctionOutlet(nOutletId)
                : nOutletId;

        return (isPComp ? GET_DEBT_FULL_INFO_BY_PCOMP : GET_DEBT_FULL_INFO_BY_OUTLET)
                .replace("[ADDITIONAL_FIELDS]", "")
                .replace("[CUSTOMER_ID_FIELD]", "")
                .replace("[WHERE_CONDITION]", "AND Cust_id=[Cust_Id]")
                .replace("[GROUP_CONDITION]", "")
                .replace("[JOIN_CONDITION]", "")
                .replace("[OL_Id]", Long.toString(nOutletId))
                .replace("[junctionOutletId]", Long.toString(nJunctionOutletId))
                .replace("[PComp_Id]", TextUtils.isEmpty(pComp_Id)
                        ? ""
                        : escapeLiteral(pComp_Id))
                .replace("[Cust_Id]", Integer.toString(nCustId));
    }

    /**
     * Per-customer variant that runs the query. The outlet template groups the debt rows by
     * Cust_Id. The parent-company template appends Cust_Id to its GROUP BY and loses max() on the
     * name, so the outer query is no longer an aggregate and returns one row per customer.
     * Customer id and name come from the customers join.
     */
    public static List<DebtsModel> getDebtFullInfo(long nOutletId, String pComp_Id)
    {
        final boolean isDcOsInterdependentDebts = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();
        final boolean isPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
        final boolean showCurrentDebtForOutletPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
        long nJunctionOutletId = isDcOsInterdependentDebts &&
                !isPComp  &&
                !showCurrentDebtForOutletPcomp
                ? getJunctionOutlet(nOutletId)
                : nOutletId;

        String sql =  (isPComp ? GET_DEBT_FULL_INFO_BY_PCOMP.replace("max(pc.PComp_Name)", "pc.PComp_Name").replace("[GROUP_CONDITION]", ", Cust_Id") : GET_DEBT_FULL_INFO_BY_OUTLET
                .replace("[GROUP_CONDITION]", "GROUP BY Cust_Id"))
                .replace("[ADDITIONAL_FIELDS]", ", od.Cust_Id Cust_Id, c.Cust_Name Cust_Name ")
                .replace("[CUSTOMER_ID_FIELD]", ", Cust_Id Cust_Id ")
                .replace("[WHERE_CONDITION]", "")
                .replace("[JOIN_CONDITION]", "LEFT JOIN tblCustomers c ON od.Cust_Id = c.Cust_Id")
                .replace("[OL_Id]", Long.toString(nOutletId))
                .replace("[junctionOutletId]", Long.toString(nJunctionOutletId))
                .replace("[PComp_Id]", TextUtils.isEmpty(pComp_Id)
                        ? ""
                        : escapeLiteral(pComp_Id));
        return DebtsDao.get().getDebtsList(sql);
    }

    /**
     * Returns SQL; [debtConfig] goes in first so its [OL_Id] placeholders are filled by the next
     * replace.
     */
    public static String getCustListWithDebts(long nOutletId)
    {
        return GET_CUST_LIST_WITH_DEBTS_BY_OUTLET
                .replace("[debtConfig]", getDebtConfig())
                .replace("[OL_Id]", Long.toString(nOutletId));
    }

    /**
     * Column 1 is max(CanSale), so despite the variable name the result is the can-sale flag.
     * Since the aggregate always returns one row, an outlet with no matching debts gets CanSale 1
     * and returns true.
     */
    public static boolean canSale(long nOutletId, int nCustId)
    {
        boolean hasDebt = false;
        try (Cursor cursor = MainDbProvider.query(getDebtShortInfo(nOutletId, nCustId)))
        {
            if (cursor != null && cursor.moveToFirst())
            {
                hasDebt = cursor.getInt(1) != 0;
            }
        }
        return hasDebt;
    }

    /**
     * Both ids go through escapeLiteral, which calls replace on them, so neither may be null.
     */
    public static Double getItemRefreshedPaymentSum(long nOutletId, String nDebtType, String strInvoiceId)
    {
        return MainDbProvider.queryForDouble(GET_ITEM_REFRESHED_PAYMENT_SUM_SQL
                .replace("[OL_Id]", Long.toString(nOutletId))
                .replace("[DebtType_Id]", escapeLiteral(nDebtType))
                .replace("[Invoice_Id]", escapeLiteral(strInvoiceId)));
    }

    /**
     * Returns '-' both when the outlet has no parent company and when no outlet row is found.
     */
    public static String getOutletParentCompany(long nOutletId)
    {
        String parentCompany = MainDbProvider.queryForString(GET_OUTLET_PARENT_COMPANY_SQL
                .replace("[OL_Id]", Long.toString(nOutletId)));
        return (parentCompany == null) ? "-" : parentCompany;
    }

    /**
     * The outlet id is passed to queryForLong together with SQL that itself falls back to the
     * outlet id.
     */
    public static long getJunctionOutlet(long nOutletId)
    {
        return MainDbProvider.queryForLong(nOutletId,
                GET_JUNCTION_OUTLET_SQL
                        .replace("[OL_Id]", Long.toString(nOutletId)));
    }


    /**
     * An empty string, not null, when the outlet has no linked parent company.
     */
    public static String getFirstPcomp(long nOutletId)
    {
        String parentCompany = MainDbProvider.queryForString(GET_FIRST_PCOMP_SQL
                .replace("[OL_Id]", Long.toString(nOutletId)));
        return (parentCompany == null) ? "" : parentCompany;
    }

    /**
     * The invoice number is quote-escaped before it is placed inside the SQL string literal; an
     * empty string comes back when nothing matches.
     */
    public static String getPcompFromDebtDetails(long nOutletId, String strInvoice)
    {
        String parentCompany = MainDbProvider.queryForString(GET_PARENT_COMPANY_FROM_DEBT_DETAILS_SQL
                .replace("[Ol_Id]", Long.toString(nOutletId))
                .replace("[Invoice_No]", escapeLiteral(strInvoice)));
        return (parentCompany == null) ? "" : parentCompany;
    }

    /**
     * Counts the rows in tblOutletByParentCompanies for the outlet; getLegalFace and
     * getParentCompanies list the same companies.
     */
    public static int getPcompQuantity(long nOutletId)
    {
        return MainDbProvider.queryForInt(GET_PCOMP_QUANTITY_SQL
                .replace("[OL_Id]", Long.toString(nOutletId)));
    }

    /**
     * Same SQL as getParentCompanies, mapped to the payment screen's model. It returns one row per
     * linked company ordered by id, with Debt 0 when the company has no detail rows.
     */
    public static List<PaymentFragment.LegalFaceModel> getLegalFace(long nOutletId)
    {
        return MainDbProvider.queryForList(PaymentFragment.LegalFaceModel::new,
                GET_PARENT_COMPANIES_SQL
                        .replace("[OL_Id]", Long.toString(nOutletId)));
    }

    /**
     * Same SQL as getLegalFace, mapped to the choice adapter's model.
     */
    public static List<ParentCompaniesChoiceAdapter.ParentCompaniesModel> getParentCompanies(long nOutletId)
    {
        return MainDbProvider.queryForList(ParentCompaniesChoiceAdapter.ParentCompaniesModel::new,
                GET_PARENT_COMPANIES_SQL
                        .replace("[OL_Id]", Long.toString(nOutletId)));
    }

    /**
     * A specific route gives an equality filter, e.g. 7 gives "AND sortColumns.Route_id = 7". For
     * ALL_ROUTES, an outlet's rows are kept for its lowest route id, or with no route when it has
     * none, or for the -2 pseudo-route. "=- 2" parses as "= -2".
     */
    private static String getRouteFilterStr(long nRouteId)
    {
        return (nRouteId != ALL_ROUTES) ?
                "AND sortColumns.Route_id = " + nRouteId :
                " AND ((sortColumns.Route_id IS NULL AND " +
                "(SELECT min(Route_Id) FROM tblOutletRoutes WHERE OL_Id = od.OL_Id) ISNULL) " +
                "OR sortColumns.Route_id=(SELECT min(Route_Id) FROM tblOutletRoutes " +
                "WHERE OL_Id=od.OL_Id) OR sortColumns.Route_ID =- 2) ";
    }

    /**
     * An empty search text adds no condition; otherwise the generated condition is matched against
     * the projection of the current mode.
     */
    private static String getSearchStr(String searchText, boolean isParentCompany)
    {
        String[] projection = isParentCompany ? SEARCH_PROJECTION_BY_PCOMP : SEARCH_PROJECTION_BY_OUTLET;
        return (TextUtils.isEmpty(searchText) ? "" : Utils.genSearchStr(projection, searchText));
    }


    /**
     * Takes SubItemsCount from the first summary-level row in the ML list ordering, or 0 when the
     * temp table has no such row. The temp table must be filled first.
     */
    public static int getMaxSelectionCount(long nOutletId)
    {
        int nMaxSubItemsCount = 0;

        try (Cursor cursor = MainDbProvider.query(getDebtMLQuery(nOutletId, SUMMARY_LEVEL_TYPE, 0)))
        {
            if (cursor != null && cursor.moveToFirst())
            {
                nMaxSubItemsCount = cursor.getInt(cursor.getColumnIndex("SubItemsCount"));
            }
        }
        return nMaxSubItemsCount;
    }

    /**
     * Builds three statements and runs them as one block. The first either empties the table or
     * drops it when its schema changed, and the table is then created if missing. After that the
     * insert fills it. The cleanup must come before the create so a dropped table is recreated in
     * the same block. pComp_Id, debtTypeParentId and the others label are escaped, so none may be
     * null.
     */
    public static void createTempTable(long nOutletId, String pComp_Id, int nCustId, String debtTypeParentId)
    {
        Context context = SalesWorksApplication.getContext();
        // With parent companies on, the current-debt flag chooses between "companies linked to the
        // outlet" and "outlets with debts for the given company". With parent companies off, it
        // chooses between "outlet plus linked companies" and "outlet only".
        String strOoutletCondition = (Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get() ?
                Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get() ?
                        OUTLET_WHERE_CONDITION_BY_PARENT_COMPANY_FOR_DEBT_ML :
                        OUTLET_WHERE_CONDITION_BY_PARENT_COMPANY
                : Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get() ?
                OUTLET_WHERE_CONDITION_FOR_DEBT_ML : OUTLET_WHERE_CONDITION);

        final boolean isDcOsInterdependentDebts = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();
        final boolean isPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
        final boolean showCurrentDebtForOutletPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
        long nJunctionOutletId = isDcOsInterdependentDebts &&
                !isPComp  &&
                !showCurrentDebtForOutletPcomp
                ? getJunctionOutlet(nOutletId)
                : nOutletId;

        // [olSelectionCondition] is replaced first so the [OL_Id], [PComp_Id] and [Cust_id]
        // placeholders it brings in are filled by the later replaces. The cleanup query runs now,
        // while the array is built, not when the block executes.
        String[] sql = new String[]{getClean_tmpOutletDebtsDetails_Query(), CREATE_TEMP_TABLE, UPDATE_TEMP_TABLE
                .replace("[olSelectionCondition]", strOoutletCondition)
                .replace("[OL_Id]", Long.toString(nJunctionOutletId))
                .replace("[PComp_Id]", escapeLiteral(pComp_Id))
                .replace("[Cust_id]", Integer.toString(nCustId))
                .replace("[top_type]", TOP_LEVEL_TYPE)
                .replace("[summary_type]", SUMMARY_LEVEL_TYPE)
                .replace("[others_uid]", ORG_STRUCTURE_OTHERS_UID)
                .replace("[others_label]", escapeLiteral(context.getString(R.string.label_debt_others)))
                .replace("[DebtTypeParent_Id]", escapeLiteral(debtTypeParentId))};
        MainDbProvider.execBlock(sql);
    }

    /**
     * Wraps the list SQL in a command object whose getItems can be called repeatedly.
     */
    public static DbDebtsListCmd createDebtsList(int nCustId, long nOutletId, String searchText, String sortCondition)
    {
        return new DbDebtsListCmd(nCustId, nOutletId, searchText, sortCondition);
    }

    /**
     * The list query is nested as the source of the total template, so sorting by OL_Id does not
     * matter. In DC mode, an outlet with a distribution centre joins the centre's debt rows. The
     * outer filter keeps only outlets without a centre, so a centre's debt is counted once instead
     * of once per member outlet.
     */
    public static String getTotalDebt(int nCustId, long nRouteId, String searchText)
    {
        final boolean isPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();

        final boolean showCurrentDebtForOutletPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();

        String condition = "o.OL_Id = od.OL_Id";

        String whereCondition = "";

        final boolean isDcOsInterdependentDebts = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();

        if (!isPComp && !showCurrentDebtForOutletPcomp && isDcOsInterdependentDebts)
        {
            condition = "od.OL_Id = (SELECT ifnull(oo.OLDistributionCentre, oo.OL_Id) FROM tblOutlets oo WHERE oo.OL_Id = o.OL_Id)";
            whereCondition = "WHERE OLDistributionCentre IS NULL";
        }

        String totalDebt = MainDbProvider.queryForString((isPComp ? GET_DEBT_TOTAL_BY_PCOMP.replace("[LEFT_SELECT]", GET_DEBT_LIST_BY_PCOMP) : GET_DEBT_TOTAL_BY_OUTLET.replace("[LEFT_SELECT]", GET_DEBT_LIST_BY_OUTLET))
                .replace("[Cust_id]", Integer.toString(nCustId))
                .replace("[outletWhereCondition]", condition)
                .replace("[ROUTE_FILTER]", getRouteFilterStr(nRouteId))
                .replace("[SORT_CONDITION]", "OL_Id")
                .replace("[SEARCH_CONDITION]", getSearchStr(searchText, Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()))
                .replace("[whereCondition]", whereCondition));
        // When no text comes back, a zero amount is built in Java with the country's currency
        // name.
        return !TextUtils.isEmpty(totalDebt) ? totalDebt : "0.00" + " " + DbCountryInfo.getCurrencyName();
    }

    /**
     * Runs ROUTE_FILTER_SQL through the filters DAO and maps each row to a list item.
     */
    public static List<ListItemValueModel> getRoutesFilter()
    {
        return FiltersDao.get().getListItemValueModels(ROUTE_FILTER_SQL).asList(ListItemValueModel::new);
    }

    /**
     * Keeps the built list SQL in mSqlCmd. update rebuilds it with the current preferences, and
     * getItems runs whatever was built last.
     */
    public static class DbDebtsListCmd extends SqlCmd
    {
        public DbDebtsListCmd(int nCustId, long nRouteId, String searchText, String sortCondition)
        {
            update(nCustId, nRouteId, searchText, sortCondition);
        }

        /**
         * Runs the stored SQL each time it is called, so results reflect the database at call
         * time.
         */
        public List<DebtListItemModel> getItems()
        {
            return DebtsListItemDao.get().getDebtsItemList(mSqlCmd);
        }

        /**
         * Without a sort condition, parent companies are ordered by code and outlets by priority,
         * route, route position and name. A given sortCondition is inserted into ORDER BY
         * unchanged.
         */
        public void update(int nCustId, long nRouteId, String searchText, String sortCondition)
        {
            final boolean isPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
            final boolean showCurrentDebtForOutletPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();

            final String defSortCondition = isPComp ? "PComp_Code" : "Priority, Route_id, OL_Number, OLName";

            String condition = "o.OL_Id = od.OL_Id";

            final boolean isDcOsInterdependentDebts = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();

            // In DC mode without parent companies, each outlet row joins its distribution centre's
            // debt rows, or its own when it has no centre.
            if (!isPComp && !showCurrentDebtForOutletPcomp && isDcOsInterdependentDebts)
            {
                condition = "od.OL_Id = (SELECT ifnull(oo.OLDistributionCentre, oo.OL_Id) FROM tblOutlets oo WHERE oo.OL_Id = o.OL_Id)";
            }

            mSqlCmd = (isPComp ? GET_DEBT_LIST_BY_PCOMP : GET_DEBT_LIST_BY_OUTLET).replace("[Cust_id]", Integer.toString(nCustId))
                    .replace("[outletWhereCondition]", condition)
                    .replace("[ROUTE_FILTER]", getRouteFilterStr(nRouteId))
                    .replace("[SORT_CONDITION]", TextUtils.isEmpty(sortCondition) ? defSortCondition : sortCondition)
                    .replace("[SEARCH_CONDITION]", getSearchStr(searchText, Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()));
        }
    }

    // Rows are only deleted when the existing table has the current schema; otherwise the table is dropped to be recreated.
    private static String getClean_tmpOutletDebtsDetails_Query()
    {
        String result;
        // The CREATE statement without "IF NOT EXISTS " is matched against the stored sql of the
        // table, so a table with the same columns but written differently still counts as changed.
        try (Cursor cursor = MainDbProvider.query(
                "SELECT 1 FROM sqlite_master WHERE type='table' AND name='tmpOutletDebtsDetails' AND sql='" +
                        CREATE_TEMP_TABLE.replace("IF NOT EXISTS ", "") + "'"))
        {
            result = cursor.moveToFirst() ? DELETE_FROM_TEMP_TABLE : DROP_TEMP_TABLE;
        }
        return result;
    }

    /**
     * Uses the same junction-outlet rule as the other builders. The level is shifted by one, so
     * level 0 produces Level 1, and the parent id is quote-escaped.
     */
    private static String getDebtMLQuery(long nOutletId, String strDebtTypeParentId, int nLevel)
    {
        return GET_DEBT_ML_LIST_BY_OUTLET.replace("[OL_Id]", Long.toString(
                (UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get() &&
                        !Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get() &&
                        !Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get())
                        ? getJunctionOutlet(nOutletId)
                        : nOutletId))
                .replace("[others_uid]", DbDebts.ORG_STRUCTURE_OTHERS_UID)
                .replace("[DebtTypeParent_Id]", escapeLiteral(strDebtTypeParentId))
                .replace("[Level]", Integer.toString(nLevel + 1));
    }

    /**
     * Doubles single quotes so the value can sit inside a SQL string literal, e.g. O'Neil becomes
     * O''Neil. A null value throws NullPointerException.
     */
    private static String escapeLiteral(String value)
    {
        return value.replace("'", "''");
    }

    /**
     * Returns a condition on tblOutletDebts with [OL_Id] left for the caller. Parent companies
     * plus current debt select every company linked to the outlet, and parent companies alone
     * select the outlet's own ParentComp_Id. Current debt alone selects the outlet limited to its
     * linked companies. The DC flag selects the distribution centre's rows, or the outlet's own;
     * otherwise only the outlet is selected.
     */
    private static String getDebtConfig()
    {
        return Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get() ?
                Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get() ?
                        "Pcomp_id IN (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[OL_Id])" :
                        "Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[OL_Id])"
                : Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get() ?
                "OL_Id=[OL_Id] AND Pcomp_id IN (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[OL_Id])" :
                UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get() ?
                        "OL_Id=(SELECT ifnull(OLDistributionCentre,[OL_Id]) OLDistributionCentre FROM tblOutlets WHERE OL_Id = [OL_Id])" :
                        "OL_Id=[OL_Id]";

    }

    /**
     * Assigns the two templates declared without an initializer above.
     */
    static
    {

        // sortColumns gives each outlet one row per route of the user's org structure (Priority 1,
        // with its position), plus a -2 row (Priority 2) for owned outlets with no route in the
        // owner's org structure. [ROUTE_FILTER] narrows these rows and GROUP BY o.OL_Id collapses
        // them. Preferences -15 and -16 switch between trading or legal name and delivery or legal
        // address. Only active outlets with active or no routes are kept, and only debt rows that
        // are non-zero or have CanSale 0.
        GET_DEBT_LIST_BY_OUTLET = "SELECT OL_Id, OLDistributionCentre, '' PComp_Id, " +
                "(CASE WHEN PrefName = 1 THEN OLTradingName ELSE OLName END) Name, " +
                "(CASE WHEN PrefAddress = 1 THEN OlDeliveryAddress ELSE OlAddress END) Address, " +
                "substr(Debt,1,Debt<0)||(CAST(abs(Debt)*100+0.5 AS int)/100)||'.'||" +
                "substr('000'||CAST(abs(Debt)*100+0.5 AS int),-2,2) Debt " +
                "FROM ( SELECT sum(od.Debt) Debt, o.OL_Id, o.OLDistributionCentre, " +
                "od.Details " +
                "Comment, o.OLName, o.OLTradingName, o.OlAddress, " +
                "o.OlDeliveryAddress, prfName.PrefValue PrefName, prfAddress.PrefValue PrefAddress, " +
                "sortColumns.Ol_Number, sortColumns.Priority, sortColumns.Route_id " +
                "FROM tblOutlets o LEFT JOIN ( " +
                "SELECT  olr.Route_Id, olr.OL_Id, olr.OL_Number, 1 Priority FROM tblOutletRoutes olr " +
                "INNER JOIN tblRoutes r ON olr.Route_Id = r.Route_Id  " +
                "INNER JOIN tblMobileModuleUser mmu ON r.OrgStructureID = mmu.OrgStructureID " +
                "UNION ALL " +
                "SELECT -2 Route_Id, o.OL_Id, 0 OL_Number, 2 Priority FROM tblOutlets o " +
                "INNER JOIN tblOutletOwners oo ON o.Ol_Id = oo.Ol_Id " +
                "WHERE NOT EXISTS ( SELECT 1  FROM tblOutletRoutes olr " +
                "INNER JOIN tblRoutes r ON olr.Route_Id = r.Route_Id  " +
                "WHERE olr.OL_Id = o.OL_Id AND r.OrgStructureID = oo.OrgStructureID ) " +
                ") sortColumns ON sortColumns.OL_Id = o.OL_Id INNER JOIN " +
                "tblOutletDebts od ON [outletWhereCondition] " +
                "LEFT JOIN tblRoutes r ON r.Route_id = sortColumns.Route_id " +
                "CROSS JOIN tblPreferences prfName ON prfName.Pref_Id=-15 CROSS JOIN tblPreferences prfAddress " +
                "ON prfAddress.Pref_Id=-16 WHERE  o.Status = 2  AND (od.Debt <> 0 OR od.CanSale = 0) AND " +
                "( r.Status = 2 OR " +
                "r.Status IS NULL ) AND od.Cust_id = [Cust_id] [ROUTE_FILTER] " +
                "[SEARCH_CONDITION] GROUP BY o.OL_Id ) ORDER BY [SORT_CONDITION]";


        // The x subquery yields a single row with the two display flags, taken with max over
        // preferences -15 and -16. The debt subquery is LEFT JOINed, so an outlet without debts
        // still returns Debt '0.00' and zero delays and limits. Its OL_Id is the literal current
        // outlet id, so rows read from the junction outlet still join to the current outlet.
        GET_DEBT_FULL_INFO_BY_OUTLET = "SELECT CASE WHEN showTradingName THEN OLTradingName ELSE OLName END Name," +
                "CASE WHEN showDeliveryAddress THEN OlDeliveryAddress ELSE OlAddress END Address," +
                "ifnull(substr(od.Debt,1,od.Debt<0)||(CAST(abs(od.Debt)*100+0.5 AS int)/100)||'.'||substr('000'||CAST(abs(od.Debt)*100+0.5 AS int),-2,2),'0.00') Debt," +
                "strftime('%d.%m.%Y', julianday(ifnull(od.LastPayDate,'1900-01-01'))) LastPayDate," +
                "od.Details," +
                "ifnull(od.CurrentDelay,0) Delay," +
                "cast(ifnull(od.MaximalDebt,0.0) AS text) LimitDebt," +
                "ifnull(od.MaximalDelay,0) LimitDelay," +
                "ifnull(od.AverageAmount, 0) AverageAmount," +
                "NULL PComp_Id, " +
                "ifnull(substr(od.DebtOverdue,1,od.DebtOverdue<0)||(CAST(abs(od.DebtOverdue)*100+0.5 AS int)/100)||'.'||substr('000'||CAST(abs(od.DebtOverdue)*100+0.5 AS int),-2,2),'0.00') DebtOverdue," +
                "ifnull(od.DebtOverdueDelay, 0) DebtOverdueDelay " +
                "[ADDITIONAL_FIELDS]" +
                "FROM tblOutlets o, " +
                "(SELECT max(PrefValue=1 AND Pref_Id=-15) showTradingName," +
                "max(PrefValue=1 AND Pref_Id=-16) showDeliveryAddress " +
                "FROM tblPreferences WHERE Pref_Id IN(-15,-16)) x LEFT JOIN ( " +
                "SELECT [OL_Id] OL_Id, " +
                "sum(Debt) Debt, " +
                "max(CurrentDelay) CurrentDelay, " +
                "max(MaximalDebt) MaximalDebt, " +
                "max(MaximalDelay) MaximalDelay, " +
                "max(AverageAmount) AverageAmount, " +
                "sum(DebtOverdue) DebtOverdue, " +
                "max(DebtOverdueDelay) DebtOverdueDelay, " +
                "max(LastPayDate) LastPayDate," +
                "max(Details) Details " +
                "[CUSTOMER_ID_FIELD]" +
                "FROM tblOutletDebts WHERE OL_Id=[junctionOutletId] [WHERE_CONDITION] " +
                "[GROUP_CONDITION]" +
                ") od ON o.OL_Id=od.OL_Id [JOIN_CONDITION] WHERE o.OL_Id=[OL_Id]";
    }
}
