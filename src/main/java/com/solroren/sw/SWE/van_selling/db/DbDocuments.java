/*
 * Builds SQL text for the van-selling document list and for the option lists of its filters.
 * DbDocumentsDataCmd fills the [filter], [search] and [sortQuery] placeholders of
 * DOCUMENTS_LIST_SQL from a DocumentsFilterStateHolder and keeps the result in mSqlCmd, which
 * getItems hands to DocumentDao. The constructor runs update, so a command is ready at once, and
 * calling update again rebuilds it for a changed state. Document-type filter ids carry an "ot" or
 * "gl" prefix, which update reads to pick the matching half of the union.
 */
package com.solroren.sw.SWE.van_selling.db;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentListModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbDocuments {


    /**
     * Outlet orders on van warehouses from non-draft outlet cards (isOwnDocument 1, type via pay
     * form) are combined with warehouse orders for a van warehouse (isOwnDocument 0, type name
     * from the global lookup). The same filter and search text goes into both halves, so every
     * column it names must resolve in each. ORDER BY sorts the whole union.
     */
    private static final  String DOCUMENTS_LIST_SQL =
            "SELECT ooh.OrderNo ID, " +
                    "ooh.OrderNo DocumentNumber, " +
                    "julianday(ooh.OLOrderDate) ActionDate, " +
                    "ot.OrderTypeName documentType, " +
                    "1 isOwnDocument, " +
                    "ot.OrderType OrderTypeId " +
                    "FROM tblOutletOrderH ooh " +
                    "INNER JOIN tblWarehouses w ON ooh.W_Id = w.W_Id " +
                    "INNER JOIN tblPayForms pf ON ooh.PayForm_Id = pf.PayForm_Id " +
                    "INNER JOIN tblOrderTypes ot ON pf.OrderType = ot.OrderType " +
                    "INNER JOIN tblOutletCardH och ON och.OLCard_Id = ooh.OLCard_Id " +
                    "WHERE och.Draft = 0 AND " +
                    "w.VAN = 1 " +
                    "[filter] " +
                    "[search] " +
                    "UNION ALL " +
                    "SELECT woh.WOrderId, " +
                    "woh.OrderNo DocumentNumber, " +
                    "julianday(woh.OrderDate) ActionDate, " +
                    "gl.LValue, " +
                    "0 isOwnDocument, " +
                    "woh.OrderType OrderTypeId " +
                    "FROM tblWarehouseOrderH woh " +
                    "INNER JOIN tblWarehouses w ON woh.W_id_VAN = w.W_Id " +
                    "INNER JOIN tblGlobalLookup gl ON gl.LKey = woh.OrderType " +
                    "WHERE gl.TableName = 'tblWarehouseOrderH' AND gl.FieldName = 'OrderType' " +
                    "[filter] " +
                    "[search] " +
                    "ORDER BY [sortQuery]";

    public static DbDocumentsDataCmd getDocumentsList(DocumentsFilterStateHolder state) {
        return new DbDocumentsDataCmd(state);
    }

    /**
     * FilterIntId is fixed at -1 because rows are keyed by the string W_Id, and the row whose W_Id
     * is 'ALL' is left out.
     */
    public static List<ListItemValueModel> getWarehousesFilter() {
        return FiltersDao.get().getListItemValueModels(
                "SELECT -1 FilterIntId, W_Id FilterStringId, W_ShortName FilterValue " +
                        "FROM tblWarehouses " +
                        "WHERE W_id<>'ALL' AND VAN = 1 " +
                        "ORDER BY W_ShortName COLLATE LOCALIZED").asList(ListItemValueModel::new);
    }

    /**
     * Put in place of [warehouseRelation] to keep only order types linked to a van warehouse; the
     * trailing space keeps it apart from the UNION ALL that follows.
     */
    private static final  String WAREHOUSE_RELATION_SQL =
            "INNER JOIN tblWarehouseRelations wr ON wr.OrderType = ot.OrderType " +
            "INNER JOIN tblWarehouses w ON wr.W_Id = w.W_Id " +
            "WHERE w.VAN = 1 ";

    /**
     * String ids carry a two-character prefix saying which table the type came from: order type 5
     * becomes "ot5" and lookup key 3 becomes "gl3". update strips this prefix to recover the
     * number.
     */
    private static final  String GET_DOCUMENT_TYPE_SQL =
            "SELECT DISTINCT -1 FilterIntId, " +
                    "('ot' || ot.OrderType) FilterStringId, " +
                    "ot.OrderTypeName FilterValue " +
                    "FROM tblOrderTypes ot " +
                    "[warehouseRelation]" +
                    "UNION ALL " +
                    "SELECT - 1 FilterIntId, " +
                    "('gl' || gl.LKey) FilterStringId, " +
                    "gl.LValue FilterValue " +
                    "FROM tblGlobalLookup gl " +
                    "WHERE gl.TableName = 'tblWarehouseOrderH' AND gl.FieldName = 'OrderType' " +
                    "ORDER BY FilterValue COLLATE LOCALIZED";

    public static List<ListItemValueModel> getDocumentTypeFilter() {
        // When this preference is true the relation join is dropped and every order type is
        // listed; otherwise only types related to a van warehouse appear.
        boolean isVAN = Preferences.getObj().B_WAREHOUSE_SELECTION_MODE.get();
        return FiltersDao.get().getListItemValueModels(
                GET_DOCUMENT_TYPE_SQL
                        .replace("[warehouseRelation]", isVAN ? "" : WAREHOUSE_RELATION_SQL))
                .asList(ListItemValueModel::new);
    }

    private static final String VAN_COUNT_QUERY =
            "SELECT count(*) FROM " +
                    "tblWarehouses w " +
                    "WHERE w.VAN = 1 " +
                    "AND w.W_Id <> 'ALL'";


    /**
     * Counts van warehouses, again leaving out the row whose W_Id is 'ALL'.
     */
    public static int getVANWarehousesCount() {
        return MainDbProvider.queryForInt(VAN_COUNT_QUERY);
    }

    public static class DbDocumentsDataCmd  extends FilterSqlCommand{

        public DbDocumentsDataCmd(DocumentsFilterStateHolder state) {
            update(state);
        }

        @Override
        public List<DocumentListModel> getItems() {
            return DocumentDao.get().getDocumentList(mSqlCmd);
        }

        public void update(DocumentsFilterStateHolder state) {

            // Inserted verbatim after ORDER BY, so it must be a valid ordering over the union's
            // result columns.
            String sortQuery = state.getSortOrder();
            String search = Utils.genSearchStr(
                    new String [] {"DocumentNumber"},
                    state.getSearchFilter());

            // The date range is always applied: ActionDate is truncated to the local start of day
            // and compared inclusively with both bounds.
            String filter = " AND julianday(ActionDate, 'localtime', 'start of day') BETWEEN " +
                    JulianDay.dateToJulianDayOnly(state.getDateFrom()) + " AND " +
                    JulianDay.dateToJulianDayOnly(state.getDateTo()) + " ";

            // Quotes are doubled so the id stays one SQL literal, e.g. O'K becomes 'O''K'.
            if(state.getWarehouseId() != null){
                filter += " AND w.W_Id = '" + state.getWarehouseId().replace("'", "''") + "' ";
            }

            // "ot7" yields OrderTypeId = 7 AND isOwnDocument = 1, which matches only outlet
            // orders; "gl3" yields OrderTypeId = 3 AND isOwnDocument = 0. Any other non-null id
            // takes the lookup branch.
            if(state.getDocumentTypeId() != null && state.getDocumentTypeId().contains("ot")){
                filter += " AND OrderTypeId = " + state.getDocumentTypeId().substring(2) + "  AND isOwnDocument = 1 ";
            }else if(state.getDocumentTypeId() != null){
                filter += " AND OrderTypeId = " + state.getDocumentTypeId().substring(2) + "  AND isOwnDocument = 0 ";
            }

            // String.replace replaces every occurrence, so [filter] and [search] are filled in
            // both halves of the union.
            mSqlCmd = DOCUMENTS_LIST_SQL
                    .replace("[filter]", filter)
                    .replace("[search]", search)
                    .replace("[sortQuery]", sortQuery);
        }
    }
}
