/*
 * Builds and runs the SQL behind the choice lists of a visit document's settings: order types,
 * warehouses, pay forms, agreements, operations, units, responsible persons and legal faces. It
 * also builds the checks that find edited documents with a missing setting. Most queries are
 * static templates with bracketed placeholders, filled by chained String.replace calls and then
 * run through MainDbProvider or a DAO that maps rows into spinner models. DbWarehouseListCmd,
 * DbPayformListCmd and DbOrderTypesListCmd instead keep the built text in the inherited mSqlCmd,
 * so a caller can rebuild it with update() and rerun getItems(). Many results depend on
 * tblPreferences rows and on the visit header row whose Edit flag is set.
 */
package com.solroren.sw.SWE.visit.document_pref.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.CustomerChoiceDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.CustomerChoiceModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.OutletLegalFaceDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.PayFormDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.PayFormModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerLongDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment.DistributorLegalFaceModel;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment.OutletLegalFaceModel;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter.SimpleSpinnerModelLong;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter.SimpleSpinnerModelStr;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.List;

/**
 * All members are static apart from the three nested command classes, so the class holds no state
 * of its own. Every value lives in the database and in the SQL strings built per call.
 */
public class DbDocumentPref {

    /**
     * The -1 passed as the first argument of every validateDocuments* query equals this value.
     */
    public static final int NOT_FOUND = -1;

    /**
     * Always yields a first row with id '-1', an empty name and CanSale 1, then the outlet's
     * parent companies. Preference 415 picks which of the two company branches runs, because their
     * EXISTS and NOT EXISTS guards exclude each other. When 415 is not '1', companies are matched
     * by pc.Cust_Id. When it is '1', they are matched by obpc.Cust_Id, and the customer must also
     * have LinkedByOrgStructure set. A company with no tblOutletDebts row gets CanSale 1 through
     * ifnull.
     */
    private static final String FETCH_OUTLET_LEGAL_FACE_SQL = ""
            + "SELECT '-1' ID, '' Name, 1 CanSale "
            + "UNION ALL "
            + "SELECT pc.PComp_Id AS ID, pc.PComp_Name AS Name, ifnull(d.CanSale, 1) CanSale "
            + "FROM tblOutletByParentCompanies obpc "
            + "INNER JOIN tblParentCompanies pc ON obpc.PComp_Id=pc.PComp_Id "
            + "LEFT JOIN tblOutletDebts d ON d.Pcomp_id=obpc.PComp_Id AND d.Cust_Id=pc.Cust_Id AND d.OL_Id=obpc.OL_Id "
            + "WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue='1') "
            + "AND obpc.OL_Id=[outlet] "
            + "AND pc.Cust_Id=[custId] "
            + "UNION ALL "
            + "SELECT pc.PComp_Id AS ID, pc.PComp_Name AS Name, ifnull(d.CanSale, 1) CanSale "
            + "FROM tblOutletByParentCompanies obpc "
            + "INNER JOIN tblParentCompanies pc ON obpc.PComp_Id=pc.PComp_Id "
            + "INNER JOIN tblCustomers c ON c.Cust_id=obpc.Cust_id "
            + "LEFT JOIN tblOutletDebts d ON d.OL_Id=obpc.OL_Id AND d.Cust_Id=obpc.Cust_Id AND d.Pcomp_id=obpc.PComp_Id "
            + "WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue='1') "
            + "AND obpc.OL_Id=[outlet] "
            + "AND obpc.Cust_Id=[custId] "
            + " AND c.LinkedByOrgStructure "
            + "ORDER BY pc.PComp_Name";

    /**
     * Lists every distributor legal face of one customer, with no blank first row, unlike the
     * outlet list above.
     */
    private static final String FETCH_DISTRIBUTOR_LEGAL_FACE_SQL = ""
            + "SELECT PCDistr_id AS ID, PCDistr_FullName AS Name "
            + "FROM tblParentCompaniesDistributor "
            + "WHERE Cust_id = [custId]";

    /**
     * Both halves draw order types from pay forms the visit's customer may use: not pre-order, not
     * locked by history, and base, recommended or linked to the outlet. The customer and outlet
     * come from the tblOutletCardH row with the given id and Edit = 1. The first half keeps a type
     * when the outlet's CanSale is positive (1 when no debt row exists) or no return type is on
     * offer. The second half adds return types only when a debt row with CanSale = 0 exists.
     * [parentCompId] narrows both debt joins to one company. The outer [canSale] test drops
     * non-return types when it becomes 0.
     */
    private static final String MARS_ORDER_TYPES_LIST_SQL = ""
            + "SELECT ID, "
            + "Name, "
            + "IsReturn "
            + "FROM "
            + "( "
            + "SELECT "
            + "t.OrderType ID, "
            + "t.OrderTypeName Name, "
            + "t.IsReturn IsReturn "
            + "FROM "
            + "tblOrderTypes t, (SELECT Cust_id, Ol_id FROM tblOutletCardH WHERE olCard_id = [OlCardId] AND Edit = 1 LIMIT 1)v "
            + "WHERE "
            + "t.OrderType IN( "
            + "SELECT "
            + "OrderType "
            + "FROM "
            + "tblPayForms f "
            + "WHERE "
            + "f.Cust_id = v.Cust_id "
            + "AND f.IsPreOrder = 0 "
            + "AND f.LockedByHistory=0 "
            + "AND( "
            + "f.IsBasePayment OR f.IsRecommended OR f.PayForm_Id IN"
            + "(SELECT opf.PayForm_Id FROM tblOutletPayForms opf WHERE opf.Ol_Id = v.Ol_id) "
            + ") "
            + "AND( (SELECT ifnull(d.CanSale, 1) FROM tblOutlets o LEFT JOIN tblOutletDebts d ON d.OL_Id = o.OL_Id [parentCompId] "
            + "WHERE o.OL_Id = [olId] "
            + ")> 0 OR NOT EXISTS(SELECT 1 FROM tblOrderTypes t "
            + "WHERE t.IsReturn = 1 AND t.OrderType IN( "
            + "SELECT OrderType FROM tblPayForms f "
            + "WHERE f.Cust_id = v.Cust_id AND f.IsPreOrder = 0 "
            + "AND f.LockedByHistory=0 AND( f.IsBasePayment OR f.IsRecommended OR f.PayForm_Id IN"
            + "(SELECT opf.PayForm_Id FROM tblOutletPayForms opf WHERE opf.Ol_Id = v.Ol_id) ) ))) ) "
            + "UNION "
            + "SELECT "
            + "t.OrderType ID, "
            + "t.OrderTypeName Name, "
            + "t.IsReturn IsReturn "
            + "FROM "
            + "tblOrderTypes t, (SELECT Cust_id, Ol_id FROM tblOutletCardH WHERE olCard_id = [OlCardId] AND Edit = 1 LIMIT 1)v "
            + "WHERE t.IsReturn = 1 "
            + "AND t.OrderType IN( "
            + "SELECT OrderType FROM tblPayForms f "
            + "WHERE f.Cust_id = v.Cust_id "
            + "AND f.IsPreOrder = 0 "
            + "AND f.LockedByHistory=0 "
            + "AND( f.IsBasePayment OR f.IsRecommended OR f.PayForm_Id IN"
            + "(SELECT opf.PayForm_Id FROM tblOutletPayForms opf WHERE opf.Ol_Id = v.Ol_id) )"
            + " AND EXISTS( SELECT 1 FROM tblOutlets o "
            + "LEFT JOIN tblOutletDebts d "
            + "ON d.OL_Id = o.OL_Id [parentCompId] "
            + " WHERE o.OL_Id = [olId] "
            + "AND d.Cust_Id =v.Cust_Id AND d.CanSale = 0 ) ) ) "
            + "WHERE ([canSale] OR IsReturn=1) "
            + "[baseOrderFilter]";

    /**
     * Non-Mars variant. [cust_provider] supplies the outlet and customer pair v, either from the
     * visit header in edit state or from tblOutlets. A non-zero preference 423 sets a condition in
     * the debt join's ON clause that never holds, so d.CanSale is null and ifnull gives 1, which
     * bypasses the debt check. Preference 385 lets a type through despite debt when a debt row
     * with CanSale = 1 exists for the company. Outlets with ReturnOrderOnly set get only return
     * types. The second branch adds return types from the outlet's own pay forms when its debt row
     * has CanSale = 0.
     */
    private static final String ORDER_TYPE_LIST_SQL = ""
            + "SELECT ID, Name, IsReturn FROM (SELECT t.OrderType ID, t.OrderTypeName Name,"
            + " t.IsReturn IsReturn "
            + "FROM tblOrderTypes t,([cust_provider]) v "
            + "WHERE t.OrderType IN(SELECT OrderType FROM tblPayForms f "
            + "WHERE f.Cust_id=v.Cust_id AND f.IsPreOrder=0 AND f.LockedByHistory=0 AND (f.IsBasePayment OR "
            + "f.IsRecommended OR f.PayForm_Id IN(SELECT opf.PayForm_Id FROM tblOutletPayForms opf "
            + "WHERE opf.Ol_Id=v.Ol_id)) AND (SELECT (ifnull(d.CanSale, 1) OR (ifnull((SELECT PrefValue FROM tblPreferences "
            + "WHERE Pref_Id = 385"
            + "), 0) AND EXISTS(SELECT 1 FROM tblOutletDebts "
            + "WHERE CanSale = 1 AND Pcomp_Id = (SELECT Pcomp_Id FROM tblOutletDebts WHERE OL_id = [olId])))) FROM tblOutlets o "
            + "LEFT JOIN tblOutletDebts d ON d.OL_Id = o.OL_Id  "
            + "AND d.Cust_id = v.Cust_id AND (SELECT ifnull(min(PrefValue), 0) FROM tblPreferences p "
            + "WHERE p.Pref_Id = 423) = 0 "
            + "WHERE o.OL_Id = [olId])> 0 "
            + "AND (t.IsReturn = 1 OR (SELECT ReturnOrderOnly FROM tblOutlets WHERE OL_Id = [olId]) = 0) )"
            + "UNION SELECT ot.OrderType ID, ot.OrderTypeName Name, ot.IsReturn IsReturn FROM tblOutletDebts od "
            + "INNER JOIN([cust_provider])och ON och.OL_Id = od.OL_Id "
            + "INNER JOIN tblOutletPayForms opf "
            + "ON od.OL_Id = opf.OL_Id "
            + "INNER JOIN tblPayForms pf "
            + "ON opf.PayForm_Id = pf.PayForm_Id "
            + "AND pf.LockedByHistory=0 "
            + "INNER JOIN tblOrderTypes ot "
            + "ON pf.OrderType = ot.OrderType "
            + "WHERE od.OL_Id = [olId] "
            + "AND od.Cust_Id = och.Cust_Id "
            + "AND pf.Cust_Id = och.Cust_Id "
            + "AND od.CanSale = 0 "
            + "AND ot.IsReturn = 1 GROUP BY pf.OrderType ) "
            + "WHERE ([canSale] OR IsReturn=1) "
            + "[baseOrderFilter]";

    /**
     * Wraps the whole order-type list as a subquery, so every placeholder of ORDER_TYPE_LIST_SQL
     * must still be filled before this text is run.
     */
    private static final String HAS_RETURN_ORDER_TYPE_SQL = ""
            + "SELECT 1 "
            + "  FROM (" + ORDER_TYPE_LIST_SQL + ") g "
            + " WHERE g.IsReturn = 1";

    /**
     * Takes OL_Id and Cust_Id from the visit header rows in edit state, so the outlet placeholder
     * only matters in the other parts of the query.
     */
    private static final String ORDER_TYPE_LIST_PROVIDER_VISIT_SQL = "SELECT OL_Id, Cust_Id FROM tblOutletCardH WHERE Edit = 1 ";
    /**
     * Takes the pair straight from the outlet, for callers without a visit. It carries its own
     * [olId], so it must be inserted before [olId] is replaced.
     */
    private static final String ORDER_TYPE_LIST_PROVIDER_OUTLET_SQL = "SELECT OL_Id, Cust_Id FROM tblOutlets WHERE OL_Id = [olId] ";

    /**
     * Appended after the outer WHERE, it limits the list to return order types that the base
     * order's warehouse is related to within the org structure of that order's visit. When no row
     * matches, the list is empty.
     */
    private static final String ORDER_TYPE_LIST_BASE_ORDER_FILTER_SQL = ""
            + "AND id IN("
            + "SELECT ot.OrderType "
            + "FROM tblOutletOrderH bo, tblOutletCardH v, tblWarehouseRelations wr, tblOrderTypes ot "
            + "WHERE bo.OrderNo=[baseOrderNo] AND v.OLCard_Id=bo.OLCard_Id "
            + "AND bo.W_ID=wr.W_ID AND wr.OrgStructureID=v.OrgStructureID "
            + "AND wr.OrderType=ot.OrderType AND ot.IsReturn)";

    /**
     * Fills ORDER_TYPE_LIST_SQL for the visit in edit state and returns the rows as ID, Name
     * pairs. The customerId argument goes into the outlet placeholder [olId].
     */
    public static List<SimpleSpinnerModelLong> getOrderTypesList(long olCardId, long customerId,
                                                                 Long baseOrderNo) {
        // The answer is written into the SQL as 1 or 0. With 0, the outer WHERE keeps only rows
        // with IsReturn = 1.
        boolean canSale = DbDebts.canSale(customerId, Integer.MAX_VALUE);
        // [cust_provider] is replaced after [olId], and the visit provider has no [olId] of its
        // own, so nothing is left unfilled. With baseOrderNo 42 the query ends with the filter in
        // which bo.OrderNo=42. With null it ends after the [canSale] test.
        String sql = ORDER_TYPE_LIST_SQL
                .replace("[OlCardId]", String.valueOf(olCardId))
                .replace("[olId]", String.valueOf(customerId))
                .replace("[canSale]", (canSale ? "1" : "0"))
                .replace("[cust_provider]", ORDER_TYPE_LIST_PROVIDER_VISIT_SQL)
                .replace("[baseOrderFilter]", baseOrderNo == null ? "" :
                        ORDER_TYPE_LIST_BASE_ORDER_FILTER_SQL.replace("[baseOrderNo]", baseOrderNo.toString()));
        // The DAO reads ID and Name, and SimpleSpinnerModelLong turns each row into a spinner
        // item.
        return SimpleSpinnerLongDao.get()
                .getSimpleSpinnerList(sql).asList(SimpleSpinnerModelLong::new);
    }

    /**
     * Mars-mode counterpart of getOrderTypesList. An empty or null pCompId leaves the debt joins
     * unfiltered by company.
     */
    public static List<SimpleSpinnerModelLong> createMarsOrderTypesList(long olCardId,
                                                                        long olId,
                                                                        String pCompId,
                                                                        Long baseOrderNo) {
        // The command is built and run at once and then dropped. Callers that need to rerun it
        // keep a DbOrderTypesListCmd themselves.
        return new DbOrderTypesListCmd(olCardId, olId, pCompId, baseOrderNo).getItems();
    }


    /**
     * An agreement counts as active while its EndDate is today or later. A null EndDate is read as
     * today, so it always counts as active. The LEFT JOIN keeps a linked agreement even without a
     * tblAgreements row, and then its id and name are null.
     */
    private static final String SQL_GET_DOCUMENT_AGREEMENTS =
            "SELECT AgreementId ID, AgreementName Name "

                    + " FROM ( "

                    // empty value unless preference 571 equals 2
                    + "SELECT '' AgreementId, '' AgreementName "
                    + "WHERE EXISTS ( "

                    + "SELECT 1 "
                    + " FROM tblOutletAgreements oagr "
                    + " WHERE oagr.Ol_id = [outletId] AND date('now', 'localtime') <= date(ifnull(oagr.EndDate, 'now'),'localtime')) "
                    + "AND (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 571) <> 2 "

                    + "UNION ALL "

                    + "SELECT agr.AgreementId, agr.AgreementName "

                    + "FROM tblOutletAgreements oagr "
                    + " LEFT JOIN tblAgreements agr ON agr.AgreementId = oagr.AgreementId "
                    + " WHERE oagr.Ol_id = [outletId] AND date('now', 'localtime') <= date(ifnull(oagr.EndDate, 'now'),'localtime') "

                    + ") ORDER BY AgreementName ";

    /**
     * Returns the outlet's active agreements as string-id spinner items. The optional blank row
     * has an empty name, so ORDER BY AgreementName places it first.
     */
    public static List<SimpleSpinnerModelStr> createAgreementsList(long outletId) {
        return MainDbProvider.queryForList(SimpleSpinnerModelStr::new, SQL_GET_DOCUMENT_AGREEMENTS
                .replace("[outletId]", String.valueOf(outletId)));
    }

    /**
     * Answers whether at least one return order type is offered for the visit in edit state. The
     * result does not depend on the outlet's sale permission.
     */
    public static boolean hasReturnDocumentType(long olCardId, long customerId) {
        // [canSale] is set to 1 only to fill the placeholder. The outer g.IsReturn = 1 test
        // already keeps only rows that pass the canSale-or-return filter anyway. [baseOrderFilter]
        // is cleared so that no base order narrows the check.
        String command = HAS_RETURN_ORDER_TYPE_SQL.replace("[OlCardId]", String.valueOf(olCardId))
                .replace("[olId]", String.valueOf(customerId))
                .replace("[cust_provider]", ORDER_TYPE_LIST_PROVIDER_VISIT_SQL)
                .replace("[baseOrderFilter]", "")
                .replace("[canSale]", "1");
        // True when the wrapped query returns at least one row.
        return MainDbProvider.hasRows(command);
    }

    /**
     * Same check without a visit. The outlet row itself supplies Cust_Id through the outlet
     * provider.
     */
    public static boolean hasReturnDocumentType(long customerId) {
        // The outlet provider is inserted first, so the following [olId] replacement also fills
        // the provider's own placeholder. Swapping these two calls would leave [olId] in the text.
        return MainDbProvider.hasRows(HAS_RETURN_ORDER_TYPE_SQL
                .replace("[cust_provider]", ORDER_TYPE_LIST_PROVIDER_OUTLET_SQL)
                .replace("[olId]", String.valueOf(customerId))
                .replace("[baseOrderFilter]", "")
                .replace("[canSale]", "1"));
    }

    /**
     * Finds the newest OLOrderDate among orders not in edit state on the outlet's visits not in
     * edit state. It then returns PComp_id of an order from tblOutletOrderH that is not in edit
     * state and carries that date.
     */
    private static final String LAST_ORDERING_COMPANY_ID = "SELECT PComp_id FROM tblOutletOrderH WHERE Edit=0 AND OLOrderDate = " +
            "(SELECT max(oh.OLOrderDate) FROM tblOutletOrderH oh INNER JOIN " +
            "tblOutletCardH ch ON oh.OLCard_Id=ch.OLCard_Id WHERE ch.OL_Id=[OutletId] AND oh.Edit=0 AND ch.Edit=0)";

    /**
     * get last ordering PComp_id
     *
     * @param mOutletId current customer id
     * @return PComp_id value
     */
    public static String getLastOrderingCompanyId(long mOutletId) {
        // When several orders share the newest date, the row returned depends on which row the
        // provider reads first.
        return MainDbProvider.queryForString(
                LAST_ORDERING_COMPANY_ID.replace("[OutletId]", String.valueOf(mOutletId)));
    }

    /**
     * Returns the command unrun. The caller calls getItems(), and after the order type changes it
     * can call update() on the same object.
     */
    public static DbWarehouseListCmd createWarehouseList(int mSelectedOrderTypeId, long outletId) {
        return new DbWarehouseListCmd(mSelectedOrderTypeId, outletId);
    }

    /**
     * Legal-face variant. baseCompId fills the company filter in the outlet pay-form branches. It
     * is used by DbPayformListCmd's five-argument update.
     */
    public static DbPayformListCmd createPayformList(int orderType, long outletId,
                                                     long custId, String baseCompId, Long baseOrderNo) {
        return new DbPayformListCmd(orderType, outletId, custId, baseCompId, baseOrderNo);
    }

    /**
     * Variant without a legal face. It uses the plain outlet link tblOutletPayForms instead of the
     * company filter.
     */
    public static DbPayformListCmd createPayformList(int orderType, long outletId,
                                                     long custId, Long baseOrderNo) {
        return new DbPayformListCmd(orderType, outletId, custId, baseOrderNo);
    }

    /**
     * The p subquery computes three flags once. Preference 364 set to 1 turns on outlet binding.
     * When binding is off, a warehouse qualifies if it is related to [OrderType]. Van warehouses
     * are excluded for return types only while quick van returns are allowed and no document in
     * the state named by preference -1000 has a base order. When binding is on, the order type is
     * ignored and the customer's base warehouse plus the outlet's own warehouses qualify. In both
     * modes the warehouse must belong to the customer of the visit in edit state.
     */
    private static final String WAREHOUSE_LIST_SQL = ""
            + "SELECT w.W_Id ID,w.W_ShortName Name FROM tblOutletCardH h, tblWarehouses w,"
            + "(SELECT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) outletBindingMode,"
            + "EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='AllowVanQuickReturnOrder' AND Value=1) vanReturnActive,"
            + "NOT EXISTS(SELECT 1 FROM tblOutletOrderH WHERE BaseOrderNo IS NOT NULL AND Edit=(SELECT PrefValue FROM "
            + "tblPreferences WHERE Pref_Id = -1000)) noBaseOrder"
            + ") p WHERE h.Edit=1 AND h.cust_id=w.cust_id AND "
            + "EXISTS(SELECT 1 FROM tblWarehouseRelations r, tblOrderTypes ot "
            + "WHERE NOT p.outletBindingMode "
            + "AND r.w_id=w.w_id AND r.OrderType=[OrderType] AND r.OrderType=ot.OrderType"
            + " AND NOT (p.vanReturnActive AND p.noBaseOrder AND ot.IsReturn AND w.VAN)"
            + "UNION ALL SELECT 1 FROM tblCustomers c "
            + "WHERE p.outletBindingMode AND c.WarehouseBaseID=w.w_id "
            + "UNION ALL SELECT 1 FROM tblOutletWarehouses o "
            + "WHERE p.outletBindingMode AND o.ol_id=[OutletID] AND o.w_id=w.w_id) "
            + "ORDER BY w.Priority, W_ShortName COLLATE LOCALIZED";

    /**
     * The blank row, with priority 0, appears only when the customer of the visit in edit state
     * has at least one operation. It sorts ahead of the named rows, which have priority 1.
     * Operations with a null Cust_id are offered to every customer. A null name becomes an empty
     * string.
     */
    private final static String OPERATION_LIST_SQL = ""
            + "SELECT Operation_Id ID, Operation_Name Name FROM "
            + "( SELECT '' Operation_Id, '' Operation_Name, 0 priority "
            + "WHERE (SELECT count(*) FROM tblOperations o, tblOutletCardH v WHERE "
            + "v.Edit!=0 AND v.Cust_id=o.Cust_id)>0 "
            + "UNION ALL SELECT Operation_Id, (ifnull(Operation_Name, '')) Operation_Name, 1 priority "
            + "FROM tblOperations "
            + "WHERE Cust_id IS NULL OR Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1)) "
            + "ORDER BY priority, Operation_Name ASC";

    /**
     * Takes no arguments because the customer comes from the visit header row in edit state inside
     * the SQL.
     */
    public static List<SimpleSpinnerModelStr> getOperationsList() {
        return SimpleSpinnerDao.get()
                .getSimpleSpinnerList(OPERATION_LIST_SQL)
                .asList(SimpleSpinnerModelStr::new);
    }

    /**
     * The lookup row with LKey 0 carries SortOrder 0, so it always comes before the consumer
     * units, which are sorted by their localized short names.
     */
    private static final String UNITS_LIST_SQL = ""
            + "SELECT LKey ID, LValue Name, 0 SortOrder FROM tblGlobalLookup "
            + "WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0 "
            + "UNION ALL "
            + "SELECT cu.ConsumerUnitId, cu.ConsumerUnitShortName, 1 FROM tblConsumerUnits cu "
            + "ORDER BY SortOrder, ConsumerUnitShortName COLLATE LOCALIZED";

    /**
     * Returns the lookup row first and then the consumer units, as long-id spinner items.
     */
    public static List<SimpleSpinnerModelLong> getUnitsList() {
        return SimpleSpinnerLongDao.get()
                .getSimpleSpinnerList(UNITS_LIST_SQL)
                .asList(SimpleSpinnerModelLong::new);
    }

    /**
     * Turns three columns of one outlet into three rows with fixed ids: 0 for OLAccountant, 1 for
     * OLDirector, 2 for OLMarkManager. A row is returned even when its name column is null. If the
     * outlet does not exist, the list is empty.
     */
    private final static String CUSTOMER_LIST_SQL = "" +
            "SELECT ID ID, CustomerName Name " +
            "FROM ( " +
            "SELECT 0 ID, OLAccountant CustomerName FROM tblOutlets WHERE Ol_Id=[OutletID] " +
            "UNION ALL " +
            "SELECT 1 ID, OLDirector CustomerName FROM tblOutlets WHERE Ol_Id=[OutletID] " +
            "UNION ALL " +
            "SELECT 2 ID, OLMarkManager CustomerName FROM tblOutlets WHERE Ol_Id=[OutletID] " +
            ") " +
            "ORDER BY ID ASC";

    /**
     * The customerId argument is the outlet id that fills [OutletID] in all three branches.
     */
    public static List<CustomerChoiceModel> getCustomerList(long customerId) {
        return CustomerChoiceDao.get()
                .getCustomerChoiceList(CUSTOMER_LIST_SQL.replace("[OutletID]", String.valueOf(customerId)));
    }

    /**
     * customerId fills the outlet placeholder and custId fills the customer one. The rows keep the
     * CanSale column that OutletLegalFaceModel reads.
     */
    public static List<OutletLegalFaceModel> getOutletLegalFacesList(long customerId, int custId) {
        return OutletLegalFaceDao.get()
                .getOutletLegalFaceList(FETCH_OUTLET_LEGAL_FACE_SQL
                        .replace("[outlet]", String.valueOf(customerId))
                        .replace("[custId]", String.valueOf(custId)))
                .asList(OutletLegalFaceModel::new);
    }

    /**
     * Reuses the generic spinner DAO because the distributor query also returns only ID and Name.
     */
    public static List<DistributorLegalFaceModel> getDistributorLegalFacesList(int custId) {
        return SimpleSpinnerDao.get()
                .getSimpleSpinnerList(FETCH_DISTRIBUTOR_LEGAL_FACE_SQL
                        .replace("[custId]", String.valueOf(custId)))
                .asList(DistributorLegalFaceModel::new);
    }

    /**
     * Builds one grouped list. RowType 1 rows are pay forms, and RowType 0 rows are headers named
     * after a pay-form type. A header row appears only when preference 415 is 1 and the type has
     * forms in [FROM_INJECT]. Sorting by PayFormType and then RowType places each header just
     * above its forms. The extra header with type -1 and the localized "without type" label
     * appears only when [INJECT_OTHER_TYPES] returns rows.
     */
    private static final String PAYFORM_LIST_SQL = "" +
            "SELECT 1 RowType, PayForm_Id, Name, PayFormType FROM ([FROM_INJECT] UNION ALL [INJECT_OTHER_TYPES] ) " +
            "UNION ALL " +
            "SELECT 0, 0, PayFormTypeName, PayFormType " +
            "FROM tblPayFormTypes WHERE PayFormType IN (SELECT PayFormType FROM ([FROM_INJECT] )) AND " +
            "EXISTS (SELECT 1 FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue = 1) " +
            "UNION ALL " +
            "SELECT 0, 0, '[LABEL_WITHOUT_TYPE]', -1 " +
            "WHERE EXISTS (SELECT 1 FROM tblPayForms pf WHERE pf.PayForm_Id IN " +
            "( SELECT PayForm_Id FROM ( [INJECT_OTHER_TYPES] ))) " +
            "ORDER BY PayFormType, RowType, Name COLLATE LOCALIZED";

    /**
     * [PAYFORM_BY_TYPES] provides the FROM clause and [ALIAS] chooses which table gives
     * PayFormType. The first branch takes base or recommended forms. The second takes forms that
     * are neither and are linked to the outlet in tblOutletPayForms. Both keep only status 2 forms
     * that are not pre-order, are not locked and match the order type.
     */
    private static final String PAYFORM_LIST_FROM_INJECT = "SELECT pf.PayForm_Id PayForm_Id, pf.PayFormName Name, " +
            "[ALIAS].PayFormType PayFormType [PAYFORM_BY_TYPES] " +
            "INNER JOIN tblPayFormTypes pft ON pft.PayFormType = pf.PayFormType " +
            "WHERE pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory=0 AND (pf.IsBasePayment != 0 " +
            "OR pf.IsRecommended != 0) AND pf.OrderType = [OrderType] AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
            "[BASE_ORDER_FILTER] " +
            "UNION ALL " +
            "SELECT pf.PayForm_Id, pf.PayFormName, [ALIAS].PayFormType [PAYFORM_BY_TYPES] " +
            "INNER JOIN tblPayFormTypes pft ON pft.PayFormType = pf.PayFormType " +
            "INNER JOIN tblOutletPayForms opf ON pf.PayForm_Id = opf.PayForm_Id " +
            "WHERE pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory=0 AND pf.IsBasePayment = 0 AND opf.Ol_Id = [OutletID] " +
            "AND pf.IsRecommended = 0 AND pf.OrderType = [OrderType] " +
            "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
            "[BASE_ORDER_FILTER] ";

    /**
     * Legal-face form of the list above. DISTINCT removes duplicates that the left join to the
     * outlet's links can create in the first branch. In the second branch a link row must be
     * either for the given company or for the fixed company id written in the SQL. It must also be
     * either for this outlet or for Ol_id 0.
     */
    private static final String PAYFORM_LIST_LEGAL_FROM_INJECT = "SELECT DISTINCT pf.PayForm_Id PayForm_Id, pf.PayFormName Name, " +
            "[ALIAS].PayFormType PayFormType [PAYFORM_BY_TYPES] " +
            "INNER JOIN tblPayFormTypes pft ON pft.PayFormType = pf.PayFormType " +
            "LEFT JOIN tblOutletPayForms opf ON pf.PayForm_Id = opf.PayForm_Id AND opf.OL_Id = [OutletID] " +
            "WHERE pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory=0 AND (pf.IsBasePayment != 0 " +
            "OR pf.IsRecommended != 0) AND pf.OrderType = [OrderType] AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
            "[BASE_ORDER_FILTER] " +
            "UNION ALL " +
            "SELECT pf.PayForm_Id, pf.PayFormName, [ALIAS].PayFormType [PAYFORM_BY_TYPES] " +
            "INNER JOIN tblPayFormTypes pft ON pft.PayFormType = pf.PayFormType " +
            "LEFT JOIN tblOutletPayForms opf ON pf.PayForm_Id = opf.PayForm_Id " +
            "WHERE pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory=0 AND (( opf.PComp_id = '{00000000-0000-0000-0000-000000000000}' " +
            "OR opf.PComp_id = '[LEGAL_FACE]' ) AND (opf.Ol_id = 0 OR opf.Ol_Id = [OutletID])) AND pf.IsBasePayment = 0 AND pf.IsRecommended = 0 AND pf.OrderType = [OrderType] " +
            "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
            "[BASE_ORDER_FILTER] ";

    /**
     * Without pay-form types, each form appears once, under its own PayFormType taken through
     * alias pft.
     */
    private static final String PAYFORM_LIST_NO_TYPES = "FROM tblPayForms pf ";

    /**
     * With pay-form types, a form appears once for each tblPayFormsByTypes row, under that row's
     * PayFormType taken through alias pbt.
     */
    private static final String PAYFORM_LIST_USE_TYPES = "FROM tblPayFormsByTypes pbt INNER JOIN tblPayForms pf ON pf.PayForm_Id = pbt.PayForm_Id ";

    /**
     * Forms that have no tblPayFormsByTypes row, returned with PayFormType -1, the value of the
     * label row, so that they are grouped under the "without type" label.
     */
    private static final String PAYFORM_LIST_OTHER_TYPES = "SELECT pf.PayForm_Id, pf.PayFormName Name, -1 PayFormType " +
            "FROM tblPayForms pf " +
            "WHERE pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory=0 AND (pf.IsBasePayment != 0 " +
            "OR pf.IsRecommended != 0) AND pf.OrderType = [OrderType] AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
            "AND pf.PayForm_Id NOT IN (SELECT PayForm_Id FROM tblPayFormsByTypes) " +
            "[BASE_ORDER_FILTER] " +
            "UNION ALL " +
            "SELECT pf.PayForm_Id, pf.PayFormName, -1 " +
            "FROM tblPayForms pf LEFT JOIN tblOutletPayForms opf ON pf.PayForm_Id = opf.PayForm_Id " +
            "WHERE pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory=0 AND pf.IsBasePayment = 0 AND opf.Ol_Id = [OutletID] " +
            "AND pf.IsRecommended = 0 AND pf.OrderType = [OrderType] " +
            "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
            "AND pf.PayForm_Id NOT IN (SELECT PayForm_Id FROM tblPayFormsByTypes) " +
            "[BASE_ORDER_FILTER] ";

    /**
     * Legal-face counterpart of the other-types query. It sets PayFormType to -1, the value of the
     * label row in PAYFORM_LIST_SQL, so those forms sort together with that label.
     */
    private static final String PAYFORM_LIST_LEGAL_OTHER_TYPES = "SELECT pf.PayForm_Id,pf.PayFormName Name, -1 PayFormType " +
            "FROM tblPayForms pf " +
            "WHERE pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory=0 AND (pf.IsBasePayment != 0 " +
            "OR pf.IsRecommended != 0) AND pf.OrderType = [OrderType] AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
            "AND pf.PayForm_Id NOT IN (SELECT PayForm_Id FROM tblPayFormsByTypes) " +
            "[BASE_ORDER_FILTER] " +
            "UNION ALL " +
            "SELECT pf.PayForm_Id, pf.PayFormName, -1 " +
            "FROM tblPayForms pf LEFT JOIN tblOutletPayForms opf ON pf.PayForm_Id = opf.PayForm_Id " +
            "WHERE  pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory=0 AND (( opf.PComp_id = '{00000000-0000-0000-0000-000000000000}' " +
            "OR opf.PComp_id = '[LEGAL_FACE]' ) AND (opf.Ol_id = 0 OR opf.Ol_Id = [OutletID])) AND pf.IsBasePayment = 0 AND pf.IsRecommended = 0 AND pf.OrderType = [OrderType] " +
            " AND (pf.IsRecommended OR pf.Cust_id = [CustID]) AND pf.PayForm_Id NOT IN (SELECT PayForm_Id FROM tblPayFormsByTypes) [BASE_ORDER_FILTER] ";

    /**
     * Limits pay forms to those of the base order's customer whose order type is a return type
     * related to the base order's warehouse. It contains [baseOrderNo], so that placeholder must
     * be replaced after this fragment is inserted.
     */
    private static final String PAYFORM_LIST_BASE_ORDER_FILTER_SQL = ""
            + "AND pf.PayForm_Id IN("
            + "SELECT fo.PayForm_Id "
            + "FROM tblOutletOrderH oh, tblOutletCardH ch, tblWarehouseRelations wr, tblOrderTypes ot, tblPayForms fo "
            + "WHERE oh.OrderNo=[baseOrderNo] AND oh.OLCard_Id=ch.OLCard_Id "
            + "AND wr.W_ID=oh.W_ID AND wr.OrgStructureID=ch.OrgStructureID "
            + "AND wr.OrderType=ot.OrderType AND ot.IsReturn "
            + "AND ch.Cust_Id=fo.Cust_Id AND fo.OrderType=ot.OrderType AND fo.LockedByHistory=0)";

    /**
     * Writes 1 or 0 into Postpay for the given order. Nothing changes if OrderNo matches no row.
     */
    public static void setPostPay(long orderNo, boolean isPostPay) {
        // orderNo is a long, so the number is written straight into the SQL text.
        MainDbProvider.execSQL("UPDATE tblOutletOrderH SET Postpay=" + (isPostPay ? 1 : 0) + " " +
                "WHERE OrderNo=" + orderNo + " ");
    }

    /**
     * Only a stored 1 counts as post-pay. Any other value read gives false.
     */
    public static boolean getPostPay(long orderNo) {
        // The value is compared with 1 instead of being treated as non-zero.
        long i = MainDbProvider.queryForLong("SELECT Postpay FROM tblOutletOrderH WHERE OrderNo=" + orderNo + " ");
        return i == 1;
    }

    /**
     * True only when IsReturn for the order type reads exactly 1.
     */
    public static boolean getIsOrderTypeReturn(int orderType) {
        long i = MainDbProvider.queryForLong("SELECT IsReturn FROM tblOrderTypes WHERE OrderType = " + orderType);
        return i == 1;
    }


    /**
     * Keeps the warehouse query in the inherited mSqlCmd. getItems() runs it again on every call,
     * with no caching of results.
     */
    public static class DbWarehouseListCmd extends SqlCmd {

        /**
         * Fills mSqlCmd straight away, so getItems() can be called right after construction.
         */
        public DbWarehouseListCmd(int orderType, long outletId) {
            update(orderType, outletId);
        }

        /**
         * Each call reads the current database, so a change of bindings or preferences shows up
         * without calling update().
         */
        public List<SimpleSpinnerModelStr> getItems() {
            return SimpleSpinnerDao.get()
                    .getSimpleSpinnerList(mSqlCmd)
                    .asList(SimpleSpinnerModelStr::new);
        }

        /**
         * Builds the query from the fixed template each time, so repeated calls never stack
         * replacements. For example, an order type of 3 and an outlet id of 1001 give
         * r.OrderType=3 and o.ol_id=1001.
         */
        public void update(int orderType, long outletId) {
            mSqlCmd = WAREHOUSE_LIST_SQL.replace("[OrderType]", String.valueOf(orderType))
                    .replace("[OutletID]", String.valueOf(outletId));
        }
    }


    /**
     * Keeps the pay-form list query. Which template and which extra branches it uses depend on the
     * Mars-mode preference.
     */
    public static class DbPayformListCmd extends SqlCmd {

        /**
         * Read once per object. Java runs field initializers before the constructor body, so the
         * update() call in the constructor already sees it. Later update() calls keep this first
         * value.
         */
        private boolean usePayFormByTypes = Preferences.getObj().B_MARS_MODE.get();

        /**
         * Legal-face variant, passed the selected company id.
         */
        public DbPayformListCmd(int orderType, long outletId, long custId,
                                String baseCompId, Long baseOrderNo) {
            update(orderType, outletId, custId, baseCompId, baseOrderNo);
        }

        /**
         * Variant without a legal face.
         */
        public DbPayformListCmd(int orderType, long outletId, long custId,
                                Long baseOrderNo) {
            update(orderType, outletId, custId, baseOrderNo);
        }

        /**
         * The DAO maps each row, headers and pay forms alike, into a PayFormModel.
         */
        public List<PayFormModel> getItems() {
            return PayFormDao.get().getPayFormList(mSqlCmd);
        }

        /**
         * The order of replacements matters. The fragments inserted first bring [OrderType],
         * [OutletID], [CustID], [LEGAL_FACE], [PAYFORM_BY_TYPES], [ALIAS], [BASE_ORDER_FILTER] and
         * [baseOrderNo] with them. [BASE_ORDER_FILTER] must come before [baseOrderNo] for the same
         * reason.
         */
        public void update(int orderType, long outletId, long custId,
                           String baseCompId, Long baseOrderNo) {
            // When Mars mode is off, the other-types slot gets a three-column query that returns
            // no rows. This keeps the UNION ALL valid and makes the EXISTS behind the "without
            // type" label false, so that label never appears.
            mSqlCmd = PAYFORM_LIST_SQL.replace("[FROM_INJECT]", PAYFORM_LIST_LEGAL_FROM_INJECT)
                    .replace("[INJECT_OTHER_TYPES]", usePayFormByTypes ? PAYFORM_LIST_LEGAL_OTHER_TYPES : " SELECT null, null, null WHERE 0 ")
                    .replace("[OrderType]", String.valueOf(orderType))
                    .replace("[OutletID]", String.valueOf(outletId))
                    .replace("[CustID]", String.valueOf(custId))
                    // quotes are doubled so the id stays inside its SQL literal
                    .replace("[LEGAL_FACE]", (baseCompId == null ? "" : baseCompId.replace("'", "''")))
                    .replace("[PAYFORM_BY_TYPES]", usePayFormByTypes ? PAYFORM_LIST_USE_TYPES : PAYFORM_LIST_NO_TYPES)
                    .replace("[ALIAS]", usePayFormByTypes ? "pbt" : "pft")
                    .replace("[BASE_ORDER_FILTER]", baseOrderNo == null ? "" : PAYFORM_LIST_BASE_ORDER_FILTER_SQL)
                    .replace("[baseOrderNo]", baseOrderNo != null ? Long.toString(baseOrderNo) : "")
                    .replace("[LABEL_WITHOUT_TYPE]", SalesWorksApplication.getContext().getString(R.string.label_document_sql_payform_without_type).replace("'", "''"));
        }

        /**
         * Same order of steps as the legal-face update, but with the outlet-link templates, so
         * there is no [LEGAL_FACE] to fill.
         */
        public void update(int orderType, long outletId, long custId,
                           Long baseOrderNo) {
            // With a null baseOrderNo, both base-order placeholders become empty, so no pay form
            // is filtered by a base order.
            mSqlCmd = PAYFORM_LIST_SQL.replace("[FROM_INJECT]", PAYFORM_LIST_FROM_INJECT)
                    .replace("[INJECT_OTHER_TYPES]", usePayFormByTypes ? PAYFORM_LIST_OTHER_TYPES : " SELECT null, null, null WHERE 0 ")
                    .replace("[OrderType]", String.valueOf(orderType))
                    .replace("[OutletID]", String.valueOf(outletId))
                    .replace("[CustID]", String.valueOf(custId))
                    .replace("[PAYFORM_BY_TYPES]", usePayFormByTypes ? PAYFORM_LIST_USE_TYPES : PAYFORM_LIST_NO_TYPES)
                    .replace("[ALIAS]", usePayFormByTypes ? "pbt" : "pft")
                    .replace("[BASE_ORDER_FILTER]", baseOrderNo == null ? "" : PAYFORM_LIST_BASE_ORDER_FILTER_SQL)
                    .replace("[baseOrderNo]", baseOrderNo != null ? Long.toString(baseOrderNo) : "")
                    .replace("[LABEL_WITHOUT_TYPE]", SalesWorksApplication.getContext().getString(R.string.label_document_sql_payform_without_type).replace("'", "''"));
        }
    }

    /**
     * Keeps the Mars-mode order-type query. It is rebuilt through update() when the visit, outlet,
     * company or base order changes.
     */
    public static class DbOrderTypesListCmd extends SqlCmd {

        /**
         * Builds the SQL at once, so getItems() can be called right after construction.
         */
        public DbOrderTypesListCmd(long olCardId, long olId, String pCompId, Long baseOrderNo) {
            update(olCardId, olId, pCompId, baseOrderNo);
        }

        /**
         * Runs the stored query on every call, with no caching of results.
         */
        public List<SimpleSpinnerModelLong> getItems() {
            return SimpleSpinnerLongDao.get()
                    .getSimpleSpinnerList(mSqlCmd)
                    .asList(SimpleSpinnerModelLong::new);
        }

        /**
         * Starts from the template every time, so an earlier company filter or base-order filter
         * never carries over.
         */
        public void update(long olCardId, long olId, String pCompId, Long baseOrderNo) {
            // Checked again on each update, so a change in debts is seen the next time the list is
            // rebuilt.
            boolean canSale = DbDebts.canSale(olId, Integer.MAX_VALUE);
            // For pCompId "X1" both debt joins get "AND d.Pcomp_Id = 'X1'". For a null or empty id
            // they get nothing.
            mSqlCmd = MARS_ORDER_TYPES_LIST_SQL.replace("[OlCardId]", String.valueOf(olCardId))
                    .replace("[olId]", String.valueOf(olId))
                    // quotes are doubled so the id stays inside its SQL literal
                    .replace("[parentCompId]", TextUtils.isEmpty(pCompId) ? "" : "AND d.Pcomp_Id = '" + pCompId.replace("'", "''") + "'")
                    .replace("[canSale]", (canSale ? "1" : "0"))
                    .replace("[baseOrderFilter]", baseOrderNo == null ? "" :
                            ORDER_TYPE_LIST_BASE_ORDER_FILTER_SQL.replace("[baseOrderNo]",
                                    baseOrderNo.toString()));
        }
    }

    /**
     * Edited documents that are not pre-order whose pay form is missing or has order type 0 or
     * null. Filter is 1 when the document's Edit equals preference -1000, and ORDER BY puts those
     * rows first, then the lowest Edit.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_ORDER_TYPE =
            "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter "
                    + "FROM tblOutletOrderH oh "
                    + "LEFT JOIN tblPayForms pf ON pf.PayForm_Id = oh.PayForm_Id "
                    + "WHERE oh.Edit <> 0 AND ifnull(pf.IsPreOrder,0)=0 AND ifnull(pf.OrderType,0)=0 "
                    + "ORDER BY Filter DESC, Edit";

    /**
     * Returns the Edit value of the first row in that order, which names the document state that
     * fails the check.
     */
    public static int validateDocumentsOrderType() {
        return MainDbProvider.queryForInt(-1, SQL_VALIDATE_DOCUMENTS_ORDER_TYPE);
    }

    /**
     * Edited documents that have no warehouse, ordered the same way as the order-type check.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_WAREHOUSE =
            "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter "
                    + "FROM tblOutletOrderH oh "
                    + "WHERE oh.Edit <> 0 AND oh.W_Id IS NULL "
                    + "ORDER BY Filter DESC, Edit";

    /**
     * The first column read is Edit, so the result names a document state, not a count of
     * documents.
     */
    public static int validateDocumentsWarehouse() {
        return MainDbProvider.queryForInt(-1, SQL_VALIDATE_DOCUMENTS_WAREHOUSE);
    }


    /**
     * Edited documents that have no pay form.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_PAYFORMS =
            "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter "
                    + "FROM tblOutletOrderH oh "
                    + "WHERE oh.Edit <> 0 AND oh.PayForm_Id IS NULL "
                    + "ORDER BY Filter DESC, Edit";

    /**
     * Returns the Edit value of the first row that fails this check.
     */
    public static int validateDocumentsPayForms() {
        return MainDbProvider.queryForInt(-1, SQL_VALIDATE_DOCUMENTS_PAYFORMS);
    }


    /**
     * Treats both a null and an empty ResponsiblePerson as missing.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_CUSTOMER =
            "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter "
                    + "FROM tblOutletOrderH oh "
                    + "WHERE oh.Edit <> 0 AND (oh.ResponsiblePerson IS NULL OR oh.ResponsiblePerson = '')"
                    + "ORDER BY Filter DESC, Edit";

    /**
     * Returns the Edit value of the first document that has no responsible person.
     */
    public static int validateDocumentsCustomer() {
        return MainDbProvider.queryForInt(-1, SQL_VALIDATE_DOCUMENTS_CUSTOMER);
    }


    /**
     * Treats both a null and an empty delivery address as missing.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_DELIVERY =
            "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter "
                    + "FROM tblOutletOrderH oh "
                    + "WHERE oh.Edit <> 0 AND (oh.OLDeliveryAddress IS NULL OR oh.OLDeliveryAddress = '') "
                    + "ORDER BY Filter DESC, Edit";

    /**
     * Returns the Edit value of the first document that has no delivery address.
     */
    public static int validateDocumentsDelivery() {
        return MainDbProvider.queryForInt(-1, SQL_VALIDATE_DOCUMENTS_DELIVERY);
    }


    /**
     * Checks only for a null Operation_Id. An empty string counts as set.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_OPERATION =
            "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter "
                    + "FROM tblOutletOrderH oh "
                    + "WHERE oh.Edit <> 0 AND oh.Operation_Id IS NULL "
                    + "ORDER BY Filter DESC, Edit";

    /**
     * Returns the Edit value of the first document that has no operation.
     */
    public static int validateDocumentsOperation() {
        return MainDbProvider.queryForInt(-1, SQL_VALIDATE_DOCUMENTS_OPERATION);
    }


    /**
     * Matches when exactly one of ProxyNumber and ProxySeries is set. Documents with both set or
     * both null pass the check.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_AGREEMENT_NUMBER_AND_SERIES =
            "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter "
                    + "FROM tblOutletOrderH oh "
                    + "WHERE oh.Edit <> 0 AND (oh.ProxyNumber ISNULL OR oh.ProxySeries ISNULL) AND (oh.ProxyNumber NOTNULL OR oh.ProxySeries  NOTNULL) "
                    + "ORDER BY Filter DESC, Edit";

    /**
     * Returns the Edit value of the first document with only half of its proxy data filled in.
     */
    public static int validateDocumentsAgreementSeriesAndNumber() {
        return MainDbProvider.queryForInt(-1, SQL_VALIDATE_DOCUMENTS_AGREEMENT_NUMBER_AND_SERIES);
    }
}
