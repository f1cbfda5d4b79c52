/*
 * Builds and runs customer queries on the main database. These cover the full customer list,
 * filter lists optionally limited to given outlets, and the customers offered for a visit to one
 * outlet. For visits, a preference chooses between two query texts, and the outlet id is
 * substituted into their [outletId] placeholders. Rows are mapped to ListItemValueModel for
 * filters and to CustomerModel for visits.
 */
package com.solroren.sw.SWE.db.units;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.compat.widgets.SpinnerWidget;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbCustomers {

    /**
     * Every row repeats the total customer count as Cust_Count and an empty FilterStringId,
     * matching the column names the filter models read.
     */
    private static final String sGET_CUSTOMER_LIST_QUERY = "SELECT Cust_id FilterIntId, Cust_Name FilterValue, Cust_Count, '' FilterStringId FROM tblCustomers, (SELECT count(*) Cust_Count FROM tblCustomers) ORDER BY Cust_Name COLLATE LOCALIZED";
    /**
     * [OUTLETS] is replaced as-is and must be a comma-separated id list. Cust_Count here counts
     * customer-outlet pairs, so one customer with three outlets adds 3.
     */
    private static final String sGET_CUSTOMER_LIST_OUTLET_LIMIT_QUERY = "SELECT DISTINCT c.Cust_id FilterIntId, c.Cust_Name FilterValue, cc.Cust_Count, '' FilterStringId FROM tblCustomers c, (SELECT count(*) Cust_Count FROM tblCustomers c1, tblOutlets o1 WHERE o1.Cust_Id = c1.Cust_Id) cc INNER JOIN tblOutlets o ON o.Cust_Id = c.Cust_Id AND o.OL_Id IN([OUTLETS]) ORDER BY c.Cust_Name COLLATE LOCALIZED";

    /**
     * Name is a single space; only the outlet's own customer id is returned.
     */
    public static final String sGET_CUSTOMER_FOR_OUTLET = "SELECT Cust_Id ID, ' ' Name FROM tblOutlets WHERE OL_Id = [outletId]";

    /**
     * Lists the customers attached to the org structures that own the outlet.
     */
    public static final String sGET_CUSTOMER_LIST_4_VISIT_MARS =
                    "SELECT DISTINCT c.Cust_id ID, c.Cust_Name Name " +
                    "FROM tblOutletOwners oo " +
                    "INNER JOIN tblCustomersByOrgStructure cos ON oo.OrgStructureID = cos.OrgStructureID " +
                    "INNER JOIN tblCustomers c ON c.Cust_Id = cos.Cust_id " +
                    "WHERE oo.OL_Id = [outletId] " +
                    "ORDER BY Cust_Name COLLATE LOCALIZED";

    /**
     * If preference 364 is not 1, every customer is listed. If it is 1, clist collects the
     * outlet's own customer when that customer has a WarehouseBaseID, plus the owners of
     * warehouses linked to the outlet. Those clist customers are listed, or just the outlet's own
     * customer when clist is empty.
     */
    private static final String sGET_CUSTOMER_LIST_4_VISIT_QUERY_NEW ="WITH clist(cust_id) AS (SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND c.WarehouseBaseID IS NOT NULL UNION SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id) SELECT Cust_id ID, Cust_Name Name, max(Cust_Count,1) Cust_Count FROM tblCustomers, (SELECT count(*) Cust_Count FROM tblCustomers) WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) UNION ALL SELECT Cust_id, Cust_Name, Cust_Count FROM tblCustomers, (SELECT count(*) Cust_Count FROM clist) WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) AND ((Cust_Count>0 AND cust_id IN(SELECT cust_id FROM clist)) OR (Cust_Count=0 AND cust_id=(SELECT cust_id FROM tblOutlets WHERE ol_id=[outletId]))) ORDER BY Cust_Name COLLATE LOCALIZED";

    private DbCustomers() {
    }

    public static Cursor getCustomer() {
        return MainDbProvider.query(sGET_CUSTOMER_LIST_QUERY);
    }

    public static List<ListItemValueModel> getCustomerList() {
        return FiltersDao.get().getListItemValueModels(sGET_CUSTOMER_LIST_QUERY).asList(ListItemValueModel::new) ;
    }

    public static List<ListItemValueModel> getCustomerList(String pOutlets) {
        return FiltersDao.get().getListItemValueModels(sGET_CUSTOMER_LIST_OUTLET_LIMIT_QUERY.replace("[OUTLETS]", pOutlets)).asList(ListItemValueModel::new);
    }

    public static boolean hasSeveralCustomers(long pOlId) {
        // When HIDE_CUSTOMER_CHOICE is set, this returns false without running the query.
        // Otherwise it needs at least two rows.
        return !UserPrefs.getObj().HIDE_CUSTOMER_CHOICE.get() && MainDbProvider.rowCount(getCustQuery(pOlId)) > 1;
    }

    public static List<CustomerModel> getVisitCustomersNew(long pOlId) {
        return MainDbProvider.queryForList(CustomerModel::new, getCustQuery(pOlId));
    }

    private static String getCustQuery(long pOlId) {
        // String.replace substitutes every occurrence, which matters because the non-MARS query
        // uses [outletId] three times.
        final String query = Preferences.getObj().B_MARS_MODE.get() ? sGET_CUSTOMER_LIST_4_VISIT_MARS :
                sGET_CUSTOMER_LIST_4_VISIT_QUERY_NEW;
        return query.replace("[outletId]", Long.toString(pOlId));
    }

    /**
     * The Cursor constructor reads columns by the names "ID" and "Name", so any query it maps must
     * alias its columns that way. Both visit queries do.
     */
    public static class CustomerModel implements SpinnerWidget.ISpinnerWidgetItem {

        @Column(id = true, name = "ID")
        public int mCustId;
        @Column(name = "Name")
        public String mCustName;

        public CustomerModel() {
        }

        public CustomerModel(Cursor cursor) {
            mCustId = cursor.getInt(cursor.getColumnIndex("ID"));
            mCustName = cursor.getString(cursor.getColumnIndex("Name"));
        }

        @Override
        public String getValue() {
            // The spinner shows the customer name.
            return mCustName;
        }
    }
}
