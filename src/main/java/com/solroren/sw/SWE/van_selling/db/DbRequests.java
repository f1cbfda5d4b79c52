/*
 * Builds and runs the SQL behind van-selling warehouse order requests: listing them, loading one
 * request, editing its lines and saving it. Editing works on scratch tables: startEditing or
 * createNewRequest puts one header row into tblWarehouseOrderRequestH_E, updateQty writes lines
 * into tblWarehouseOrderRequestD_E, and saveData copies both into the main tables and empties
 * them, while cancelUnfinishedRequests discards them. Reads that show a request (getPrefs, the
 * product list, isOrder) prefer scratch rows and fall back to saved rows. SQL text is filled in by
 * replacing bracketed placeholders, with string values passed through escapeLiteral. The two
 * FilterSqlCommand subclasses keep the built SQL in mSqlCmd and hand it to a DAO in getItems.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.OrderRequestProductDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.OrderRequestProductModel;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RequestDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RequestListModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

/**
 * All members are static, and the scratch tables are shared state between its methods, so the call
 * order above matters.
 */
public class DbRequests {

    /**
     * createNewRequest writes -1, the value of STATUS_EMPTY, as the Status of a new scratch
     * header. saveData compares against STATUS_DRAFT to choose SyncStatus.
     */
    public static final short STATUS_EMPTY = -1;
    public static final short STATUS_DRAFT = 0;
    public static final short STATUS_ACTIVE = 2;
    public static final short STATUS_INACTIVE = 9;

    /**
     * Lookup of status labels with an extra row of key -1 and a blank label, so a choice list
     * built from it has an entry matching STATUS_EMPTY.
     */
    public static final String SQL_STATUS = "SELECT -1 LKey, ' ' LValue " +
            "UNION ALL " +
            "SELECT LKey, Lvalue FROM tblGlobalLookup " +
            "WHERE tablename = 'tblWarehouseOrderRequestH' AND FieldName = 'Status'";

    /**
     * Non-van warehouses (VAN = 0), excluding the 'ALL' row, in Priority order; createNewRequest
     * picks the first one in the same way.
     */
    public static final String SQL_WAREHOUSE =
            "SELECT W_Id ColumnId, W_LongName ColumnName FROM tblwarehouses " +
                    "WHERE W_id<>'ALL' AND VAN =0 ORDER BY Priority";

    /**
     * Same as SQL_WAREHOUSE but for van warehouses (VAN = 1).
     */
    public static final String SQL_VAN =
            "SELECT W_Id ColumnId, W_LongName ColumnName FROM tblwarehouses " +
                    "WHERE W_id<>'ALL' AND VAN =1 ORDER BY Priority";

    /**
     * Returns a PrefModel with Java defaults (null, 0) when no row matches, so a caller can test
     * requestId for null to detect a missing request. The first UNION branch reads the scratch
     * header; the second reads the saved header only when no scratch row exists, and it adds the
     * order numbers linked to the request, joined with ", ".
     */
    public static PrefModel getPrefs(String requestId) {
        PrefModel prefModel = new PrefModel();
        // String.replace substitutes every occurrence, so all three [WRequestId] slots get the
        // same escaped id.
        String SQL_GET_PREFS = ("SELECT WRequestId, RequestType, RequestNo, W_id, W_id_VAN, Comment," +
                " Status, \"\", RequestDate, PlannedPerformanceDate FROM tblWarehouseOrderRequestH_E WHERE WRequestId = '[WRequestId]' " +
                "UNION ALL SELECT r.WRequestId, r.RequestType, r.RequestNo, r.W_id, r.W_id_VAN," +
                " r.Comment, r.Status, group_concat(o.OrderNo, \", \"), RequestDate," +
                " PlannedPerformanceDate FROM tblWarehouseOrderRequestH r LEFT JOIN tblWarehouseOrderH o " +
                "ON o.WRequestId = r.WRequestId WHERE r.WRequestId = '[WRequestId]' " +
                "AND NOT EXISTS (SELECT 1 FROM tblWarehouseOrderRequestH_E WHERE WRequestId = '[WRequestId]')")
                        .replace("[WRequestId]", escapeLiteral(requestId));

        // Only the first row is read; the NOT EXISTS guard means at most one branch of the UNION
        // returns data for a given id.
        try (Cursor c = MainDbProvider.query(SQL_GET_PREFS)) {
            if (c != null && c.moveToFirst()) {
                // Column 0 is not read; the id comes from the argument, which was used to select
                // the row.
                prefModel.requestId = requestId;
                prefModel.requestType = c.getShort(1);
                prefModel.requestNo = c.getLong(2);
                prefModel.warehouseId = c.getString(3);
                prefModel.vanId = c.getString(4);
                prefModel.comment = c.getString(5);
                prefModel.status = c.getShort(6);
                prefModel.docNumbers = c .getString(7);
                // Request dates are stored as day numbers; createNewRequest fills them with
                // julianday values.
                prefModel.creationDate = c.getDouble(8);
                prefModel.plannedPerformanceDate = c.getDouble(9);
            }
        }
        return prefModel;
    }

    /**
     * The argument is compared with W_ID, not with a name, and the warehouse's long name is
     * returned.
     */
    public static String getWarehouseName(String vanName) {
        String SQL_GET_VAN_NAME = "SELECT W_LongName FROM tblWarehouses WHERE W_ID = '" + escapeLiteral(vanName) + "'";
        return MainDbProvider.queryForString(SQL_GET_VAN_NAME);
    }

    /**
     * Mutable holder filled only by getPrefs; fields stay at their defaults when the request is
     * not found.
     */
    public static class PrefModel {
        public String requestId;
        public short requestType;
        public long requestNo;
        public String warehouseId;
        public String vanId;
        public String comment;
        public short status;
        public String docNumbers;
        public double creationDate;
        public double plannedPerformanceDate;
    }

    /**
     * [filter], [search] and [sortQuery] are filled by DbRequestsCmd.update. HasDocument is 1 when
     * the LEFT JOIN finds an order that refers to the request, otherwise 0.
     */
    private static final String REQUESTS_LIST_SQL = "SELECT r.WRequestId Id, r.RequestNo RequestNumber, r.RequestDate CreatedDate, r.RequestType Type, r.Status, CASE WHEN o.WRequestId IS NULL THEN 0 ELSE 1 END HasDocument, r.SyncStatus, r.PlannedPerformanceDate FROM tblWarehouseOrderRequestH r LEFT JOIN tblWarehouseOrderH o ON o.WRequestId = r.WRequestId WHERE [filter] [search] GROUP BY r.WRequestId ORDER BY [sortQuery]";

    /**
     * Builds the list command from the current filter state; call getItems on it to run the query.
     */
    public static DbRequests.DbRequestsCmd getRequestsList(RequestsFilterStateHolder stateHolder) {
        return new DbRequests.DbRequestsCmd(stateHolder);
    }

    /**
     * update can be called again on the same instance to rebuild mSqlCmd when the filter state
     * changes.
     */
    public static class DbRequestsCmd extends FilterSqlCommand {

        public DbRequestsCmd(RequestsFilterStateHolder stateHolder) {
            update(stateHolder);
        }

        @Override
        public List<RequestListModel> getItems() {
            // Runs whatever SQL the last update call built.
            return RequestDao.get().getRequestList(mSqlCmd);
        }


        public void update(RequestsFilterStateHolder stateHolder) {
            String sortQuery = stateHolder.getSortOrder();
            // The result is pasted directly after the filter text in the WHERE clause, so it must
            // read as a continuation of that clause.
            String searchQuery = Utils.genSearchStr(new String[]{"RequestNumber"}, stateHolder.getSearchFilter());
            // CreatedDate is truncated to the start of its day before the inclusive BETWEEN, so
            // choosing the same day for from and to matches every request created at any time on
            // that day.
            String filterQuery = " julianday(CreatedDate, 'start of day') BETWEEN " + JulianDay.dateToJulianDayOnly(stateHolder.getDateFrom()) + " AND " + JulianDay.dateToJulianDayOnly(stateHolder.getDateTo()) + " ";

            // A null warehouse id means no van filter; the id is matched against the request's van
            // column W_id_VAN.
            if (stateHolder.getWarehouseId() != null)
                filterQuery += " AND r.W_id_VAN = '" + escapeLiteral(stateHolder.getWarehouseId()) + "' ";
            // -1 means all request types.
            if (stateHolder.getDocumentTypeId() != -1)
                filterQuery += " AND Type = " + (int) stateHolder.getDocumentTypeId();

            // A document status of -1 means all statuses; otherwise an extra r.Status condition is
            // appended to the filter before substitution.
            mSqlCmd = REQUESTS_LIST_SQL
                            .replace("[filter]", stateHolder.getDocumentStatus() != -1
                                    ? filterQuery + " AND r.Status = " + stateHolder.getDocumentStatus() : filterQuery)
                            .replace("[search]", searchQuery)
                            .replace("[sortQuery]", sortQuery);
        }
    }

    /**
     * Only van warehouses are offered. FilterIntId is fixed at -1, so the string W_Id is the key,
     * which update compares with W_id_VAN.
     */
    private static final String GET_WAREHOUSE_SQL = "SELECT -1 FilterIntId, W_Id FilterStringId, W_ShortName FilterValue FROM tblWarehouses WHERE W_id<>'ALL' AND VAN = 1 ORDER BY W_ShortName COLLATE LOCALIZED";

    public static List<ListItemValueModel> getWarehousesFilter() {
        return (FiltersDao.get().getListItemValueModels(GET_WAREHOUSE_SQL)).asList(ListItemValueModel::new);
    }

    /**
     * Request types come from the global lookup; the key is the integer LKey, and FilterStringId
     * is null.
     */
    private static final String GET_REQUEST_TYPE_SQL = "SELECT gl.LKey FilterIntId, null FilterStringId, gl.LValue FilterValue " +
                                        "FROM tblGlobalLookup gl WHERE gl.TableName = 'tblWarehouseOrderRequestH' AND gl.FieldName = 'RequestType'" +
                                        "ORDER BY FilterValue COLLATE LOCALIZED";

    public static List<ListItemValueModel> getRequestTypeFilter() {
        return (FiltersDao.get().getListItemValueModels(GET_REQUEST_TYPE_SQL)).asList(ListItemValueModel::new);
    }

    /**
     * Status choices work the same way; their integer keys are compared with r.Status in update.
     */
    private static final String GET_REQUEST_STATUS_SQL = "SELECT gl.LKey FilterIntId, null FilterStringId, gl.LValue FilterValue "+
                                                            "FROM tblGlobalLookup gl WHERE gl.TableName = 'tblWarehouseOrderRequestH' AND gl.FieldName = 'Status'" +
                                                            "ORDER BY FilterValue COLLATE LOCALIZED";

    public static List<ListItemValueModel> getRequestStatusFilter() {
        return (FiltersDao.get().getListItemValueModels(GET_REQUEST_STATUS_SQL)).asList(ListItemValueModel::new);
    }

    /**
     * Number of basic units in one alternative consumer unit of a product.
     */
    private static final String SQL_UNIT_QTY = "SELECT BasicUnitQty FROM tblProductsByAltConsumerUnits " +
                        "WHERE Product_Id = [PRODUCT_ID] AND ConsumerUnitId = [CONSUMER_UNIT_ID]";

    /**
     * Both ids are ints, so they go into the SQL unquoted and need no escaping.
     */
    public static double getUnitQty(int productId, int altConsumerUnitId) {
        return MainDbProvider.queryForDouble(Double.valueOf(1),
                SQL_UNIT_QTY.replace("[PRODUCT_ID]", String.valueOf(productId)).replace("[CONSUMER_UNIT_ID]", String.valueOf(altConsumerUnitId)));
    }

    /**
     * The pref subquery turns tblPreferences into a single row of flags, plus the customer of the
     * van warehouse, and is cross-joined with every product. Those flags choose a local or global,
     * long or short product name, and the WHERE clause keeps products that have a local entry
     * unless a flag admits all. Request lines come from the scratch table first, plus saved lines
     * for products not present in scratch. The placeholders are filled by
     * DbOrderRequestCmd.update.
     */
    private static final String SQL_GET_STOCKS = "SELECT p.Product_Id Id, (CASE WHEN longNames THEN " +
                        "(CASE WHEN useLocalNames THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END) " +
                        "ELSE (CASE WHEN useLocalNames THEN ifnull(l.LocalProductShortName,p.ProductShortName) ELSE p.ProductShortName END) END) Name, " +
                        "[HAS_WAREHOUSE] ifnull(v.Stock, 0) VanStocks, ifnull(r.Qty, 0) Qty, p.IsProductWeight IsWeight, ifnull(r.ConsumerUnitId, 0) ConsumerUnitId " +
                        "FROM tblProducts p, (" +
                        " SELECT sum(pref_id IN (52, 53) AND prefValue = '1') = 2 useLocalNames," +
                        " max(pref_id =- 52 AND prefValue != '0') mixedCodingMode," +
                        " max(pref_id = 52 AND prefValue = '0') noLocalCodes," +
                        " max(" +
                        " pref_id = 350 AND prefValue = '1') longNames," +
                        " (SELECT count(*) FROM tblCustomers) CustomersCount, (" +
                        " SELECT Cust_Id FROM tblwarehouses WHERE W_Id = '[W_ID_VAN]')" +
                        " Cust_Id" +
                        " FROM tblPreferences WHERE Pref_id IN (- 52, 52, 53, 350)" +
                        " ) pref" +
                        " LEFT JOIN tblProductStocks v" +
                        " ON p.Product_Id = v.Product_Id AND v.W_Id= '[W_ID_VAN]'" +
                        " [NEED_WAREHOUSE]LEFT JOIN" +
                        " (SELECT Product_Id, Qty, ConsumerUnitId FROM" +
                        " tblWarehouseOrderRequestD_E WHERE WRequestId = '[WrequestId]'" +
                        " UNION ALL" +
                        " SELECT Product_Id, Qty, ConsumerUnitId FROM tblWarehouseOrderRequestD ord" +
                        " WHERE WRequestId = '[WrequestId]' AND NOT EXISTS(" +
                        "SELECT 1 FROM tblWarehouseOrderRequestD_E e WHERE e.Product_Id = ord.Product_Id" +
                        " ) ) r" +
                        " ON p.Product_Id = r.Product_Id" +
                        " LEFT JOIN tblLocalProducts l" +
                        " ON l.Product_id = p.Product_id AND pref.Cust_Id = l.Cust_Id [UPL_PRIORITY_SORT_JOIN]" +
                        " WHERE (pref.mixedCodingMode OR pref.noLocalCodes OR l.Product_id IS NOT NULL)" +
                        " AND IsConcurrent = 0" +
                        " [CLASSIFIER]" +
                        " [SEARCH] [NOT_ZERO]" +
                        " GROUP BY Id, Name, l.LocalProductCode" +
                        " ORDER BY [SORT_ORDER] ";

    /**
     * Builds the product list command; getItems runs it.
     */
    public static DbOrderRequestCmd getProductsForOrderList(String WRequestId, String storeWarehouseId, String vanWarehouseId, short priceType, RequestProductListFilterStateHolder stateHolder) {
        return new DbOrderRequestCmd (WRequestId, storeWarehouseId, vanWarehouseId, priceType, stateHolder);
    }

    /**
     * The WRequestId comes from the scratch header, so nothing is inserted when no request is
     * being edited. qty is trimmed and parsed, for example " 2.5 " becomes 2.5; text that is not a
     * number throws NumberFormatException before any SQL runs. REPLACE removes a row that
     * conflicts on a unique constraint before inserting.
     */
    public static void updateQty(int productId, String qty, int consumerUnitId) {
        String SQL_UPDATE_QTY = "REPLACE INTO tblWarehouseOrderRequestD_E(WRequestId, Product_Id, Qty, ConsumerUnitId)" +
                                " SELECT WRequestId, " + productId + ", " + Double.parseDouble(qty.trim()) + ", " + consumerUnitId + " FROM tblWarehouseOrderRequestH_E";
        MainDbProvider.execSQL(SQL_UPDATE_QTY);
    }

    /**
     * The planned performance date of the request being edited (a Julian day).
     */
    public static void updatePlannedDate(double plannedDate) {
        MainDbProvider.execSQL("UPDATE tblWarehouseOrderRequestH_E SET PlannedPerformanceDate = ?", plannedDate);
    }

    /**
     * The warehouse the request being edited orders from.
     */
    public static void updateWarehouse(String warehouseId) {
        MainDbProvider.execSQL("UPDATE tblWarehouseOrderRequestH_E SET W_id = ?", warehouseId);
    }

    /**
     * The van warehouse of the request being edited.
     */
    public static void updateVan(String vanWarehouseId) {
        MainDbProvider.execSQL("UPDATE tblWarehouseOrderRequestH_E SET W_id_VAN = ?", vanWarehouseId);
    }

    public static void updateStatus(short status) {
        MainDbProvider.execSQL("UPDATE tblWarehouseOrderRequestH_E SET Status = ?", status);
    }

    /**
     * Creates the scratch header with the first non-van and first van warehouse by Priority, the
     * user's OrgStructureId, the current local time as the request date, a planned date one day
     * later (day numbers, so +1 is one day), Status -1 and SyncStatus 1. When no warehouse of a
     * kind exists its subselect yields NULL; hasDataForNewRequest reports that case beforehand.
     */
    public static void createNewRequest(String requestId, short requestType, long requestNo) {
        String SQL_CREATE_NEW_REQUEST = "INSERT INTO tblWarehouseOrderRequestH_E(WRequestId, RequestType, RequestNo, RequestDate, W_id, W_id_VAN, OrgStructureID, PlannedPerformanceDate, Status, SyncStatus)" +
                        " SELECT '%s', %d, %d, julianday('now', 'localtime')," +
                        " (SELECT W_Id FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =0 ORDER BY Priority LIMIT 1) CentralW_id," +
                        " (SELECT W_Id FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =1 ORDER BY Priority LIMIT 1) W_Id," +
                        " (SELECT OrgStructureId FROM tblMobileModuleUser), " +
                        "(julianday('now', 'localtime') + 1), " +
                        " -1, 1 ";

        MainDbProvider.execSQL(String.format(SQL_CREATE_NEW_REQUEST,
                                escapeLiteral(requestId), requestType, requestNo));
    }

    /**
     * Element 0 is true when a non-van warehouse exists, element 1 when a van warehouse exists;
     * both stay false if the query returns no row.
     */
    public static boolean[] hasDataForNewRequest() {
        boolean[] result = new boolean[2];
        String SQL_NEW_REQUEST_DATA = "SELECT (SELECT count(*) FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =0) W, " +
                                            "(SELECT count(*) FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =1) V";

        try (Cursor cursor = MainDbProvider.query(SQL_NEW_REQUEST_DATA)) {
            if (cursor != null && cursor.moveToFirst()) {
                result[0] = cursor.getInt(0) > 0;
                result[1] = cursor.getInt(1) > 0;
            }
        }

        return result;
    }

    /**
     * Returns the id held in the scratch header, which identifies a request whose edit was left
     * open.
     */
    public static String getUnFinishedRequestId() {
        String SQL_FIND_N_FINISHED_REQUEST = "SELECT WRequestId FROM tblWarehouseOrderRequestH_E";

        return MainDbProvider.queryForString(SQL_FIND_N_FINISHED_REQUEST);
    }

    /**
     * Copies only the saved header into scratch; its lines stay in the saved table and are read
     * through the fallback branches until updateQty overrides them. The scratch tables should be
     * empty first, because updateQty inserts one line per scratch header row.
     */
    public static void startEditing(String requestId) {
        String START_EDITING = "INSERT INTO tblWarehouseOrderRequestH_E(WRequestId,RequestType,RequestNo,RequestDate,W_id,W_id_VAN,OrgStructureID,Comment,PlannedPerformanceDate,Status,SyncStatus)" +
                                " SELECT WRequestId,RequestType,RequestNo,RequestDate,W_id,W_id_VAN,OrgStructureID,Comment,PlannedPerformanceDate,Status,SyncStatus FROM tblWarehouseOrderRequestH WHERE WRequestId = '" + escapeLiteral(requestId) + "'";
        MainDbProvider.execSQL(START_EDITING);
    }

    /**
     * Discards all scratch data; the saved tables are untouched.
     */
    public static void cancelUnfinishedRequests() {
        MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestH_E");
        MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestD_E");
    }

    /**
     * The header is written with the given comment and status. SyncStatus is 0 for STATUS_DRAFT
     * and 1 otherwise, so saving with STATUS_ACTIVE (2) gives SyncStatus 1.
     */
    public static void saveData(short status, String comment) {
        Logger.log(Event.VanSellingCreateRequest, Activity.Save);

        // the comment is user input, so its quotes are escaped for the SQL literal
        String safeComment = comment != null ? comment.replace("'", "''") : null;

        // The steps run in this order for a reason: scratch rows are copied before the scratch
        // tables are emptied, or the edits would be lost. Zero-quantity lines are deleted only
        // after the copy, so setting a line to 0 with updateQty replaces the saved line and then
        // removes it.
        MainDbProvider.runInTransaction(() -> {
            String SQL_SAVE_DATA_H = "REPLACE INTO tblWarehouseOrderRequestH(WRequestId, RequestType, RequestNo, RequestDate, W_id, W_id_VAN, OrgStructureID," +
                            " Comment, PlannedPerformanceDate, Status, SyncStatus, SyncSessNo)" +
                            " SELECT WRequestId, RequestType, RequestNo, RequestDate, W_id, W_id_VAN, OrgStructureID," +
                            " '" + safeComment + "' Comment, PlannedPerformanceDate, "+ status + " Status, " + (status == STATUS_DRAFT ? 0 : 1) + " SyncStatus, SyncSessNo" +
                            " FROM tblWarehouseOrderRequestH_E";

            String SQL_SAVE_DATA_D =  "REPLACE INTO tblWarehouseOrderRequestD(WRequestId, Product_Id, Qty, ConsumerUnitId) SELECT WRequestId, Product_Id, Qty, ConsumerUnitId FROM tblWarehouseOrderRequestD_E";

            MainDbProvider.execSQL(SQL_SAVE_DATA_H);
            MainDbProvider.execSQL(SQL_SAVE_DATA_D);
            MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestH_E");
            MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestD_E");
            // This deletes zero-quantity lines of every saved request, not just the one being
            // saved.
            MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestD WHERE Qty = 0");
        });
    }

    /**
     * Largest absolute line quantity of a request, taken from scratch lines plus saved lines that
     * have no scratch line for the same product.
     */
    private static final String SQL_ORDER_QTY = "SELECT max(qty) FROM (SELECT abs(qty) qty" +
            " FROM tblWarehouseOrderRequestD_E WHERE WRequestId = '[WRequestId]'" +
            " UNION ALL " +
            "SELECT abs(qty) qty FROM tblWarehouseOrderRequestD rd WHERE WRequestId = '[WRequestId]' " +
            "AND NOT EXISTS" +
            " (SELECT 1 FROM tblWarehouseOrderRequestD_E e WHERE e.WRequestId = rd.WRequestId" +
            " AND e.Product_Id = rd.Product_Id))";

    /**
     * True when any line has a non-zero quantity; for example, lines of -3 and 0 give a maximum of
     * 3, so the result is true.
     */
    public static boolean isOrder(String requestId) {
        return MainDbProvider.queryForDouble(SQL_ORDER_QTY.replace("[WRequestId]", escapeLiteral(requestId))) > 0;
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal, for example O'Neil
     * becomes O''Neil. Null is returned as null, and String.replace throws NullPointerException if
     * that null is used as a replacement.
     */
    private static String escapeLiteral(String value) {
        return value != null ? value.replace("'", "''") : null;
    }

    /**
     * Combines the non-null lists into one parenthesised OR group after AND, and returns an empty
     * string when all three are null. Categories [1,2] and types [5] give " AND (ProdCategory_Id
     * IN (1,2)  OR  ProductType_Id IN (5) ) ". Elements are joined unquoted, so they must be
     * numeric ids.
     */
    private static String getClassifierFilter(List<String> categories, List<String> groups, List<String> types) {

        StringBuilder classifierFilterQuery = new StringBuilder();

        if (categories != null)
            classifierFilterQuery.append(" AND (ProdCategory_Id IN (").append(TextUtils.join(",", categories)).append(") ");

        if (groups != null)
            classifierFilterQuery
                    .append(categories != null ? " OR " : " AND (")
                    .append(" ProdGroup_Id IN (").append(TextUtils.join(",", groups)).append(") ");

        if (types != null)
            classifierFilterQuery
                    .append(categories != null || groups != null ? " OR " : " AND (")
                    .append(" ProductType_Id IN (").append(TextUtils.join(",", types)).append(") ");

        // The closing parenthesis is added only when one of the branches above opened it.
        if (categories != null || groups != null || types != null)
            classifierFilterQuery.append(") ");

        return classifierFilterQuery.toString();
    }

    /**
     * These columns use the p and l aliases of SQL_GET_STOCKS. ifnull turns a missing code or name
     * into an empty string so it can still be searched.
     */
    public static String[] getSearchProjection() {
        return new String[] {"ifnull(p.ProductCode, '')",
                            "ifnull(l.LocalProductCode,'')",
                            "ifnull(p.ProductName,'')",
                            "ifnull(p.ProductShortName,'')",
                            "ifnull(l.LocalProductName, '')",
                            "ifnull(l.LocalProductShortName, '')",
                            "ifnull(p.EANCode, '')"};
    }


    /**
     * Product list for one request; update can rebuild mSqlCmd when the filter state changes.
     */
    public static class DbOrderRequestCmd extends FilterSqlCommand {

        public DbOrderRequestCmd(String WRequestId, String storeWarehouseId, String vanWarehouseId, short priceType, RequestProductListFilterStateHolder stateHolder) {
            update(WRequestId, storeWarehouseId, vanWarehouseId, priceType, stateHolder);

        }

        @Override
        public List<OrderRequestProductModel> getItems() {
            return OrderRequestProductDao.get().getOrderRequestProductList(mSqlCmd);
        }

        public void update(String WRequestId, String storeWarehouseId, String vanWarehouseId, short priceType, RequestProductListFilterStateHolder stateHolder) {
            // For each product, takes the smallest priority among UPL properties of the listed
            // types with ObjectType 1 whose date range covers today's local date. item_id is cast
            // to integer so it can be joined to Product_id.
            String UPL_SORT_ORDER_SUB_SQL = "LEFT JOIN (SELECT cast(i.item_id AS integer) UPL_item_id," +
                    " min(i.priority) UPL_Priority_SO" +
                    " FROM tblUPLProperties u, tblUplPropertiesByItem i" +
                    " WHERE u.type IN(0,2,3,7)" +
                    " AND u.ObjectType=1" +
                    " AND date('now', 'localtime') BETWEEN DATE(u.begin_time) AND date(u.end_time)" +
                    " AND i.upl_id=u.upl_id" +
                    " GROUP BY i.item_id) sq" +
                    " ON p.Product_id=sq.UPL_item_id ";

            String UPL_PRIORITY_SORT_JOIN = UPL_SORT_ORDER_SUB_SQL ;

            // Products with no UPL row get 255, so they sort after ranked products as long as
            // priorities stay below 255.
            String SQL_UPL_PRIORITY_SORT = "ifnull(sq.UPL_Priority_SO,255),";

            // The join and the sort prefix are switched together, because the prefix refers to the
            // sq alias that only the join defines.
            boolean isUplSortMode = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get();

            String sToSubstitute = isUplSortMode ? UPL_PRIORITY_SORT_JOIN : "";
            String sortPrefix = isUplSortMode ? SQL_UPL_PRIORITY_SORT : "";

            String classifierFilterQuery = DbRequests.getClassifierFilter(stateHolder.getCategories(), stateHolder.getGroups(), stateHolder.getTypes());
            String searchQuery = Utils.genSearchStr(DbRequests.getSearchProjection(), stateHolder.getSearch());
            // With no sort order in the state, UPL mode gives
            // "ifnull(sq.UPL_Priority_SO,255),p.SortOrder" and plain mode gives "p.SortOrder". A
            // sort order set in the state replaces both, so UPL priority is not applied.
            String sortQuery = TextUtils.isEmpty(stateHolder.getSortOrder())
                                ? sortPrefix + "p.SortOrder"
                                : stateHolder.getSortOrder();

            // [NEED_WAREHOUSE] must be replaced before [W_ID], because the inserted join contains
            // its own [W_ID] placeholder. Replacing "[W_ID]" does not touch "[W_ID_VAN]", since
            // the closing bracket differs. When priceType is 3, WarehouseStocks is van stock plus
            // requested quantity and there is no store warehouse join.
            mSqlCmd = SQL_GET_STOCKS.replace("[HAS_WAREHOUSE]", priceType == 3 ? SQL_STOCKS_SUBQUERIES[1] : SQL_STOCKS_SUBQUERIES[0])
                    .replace("[NEED_WAREHOUSE]", priceType != 3 ? SQL_STOCKS_SUBQUERIES[2] : "")
                    .replace("[WrequestId]", escapeLiteral(WRequestId)).replace("[W_ID]", escapeLiteral(storeWarehouseId)).replace("[W_ID_VAN]", escapeLiteral(vanWarehouseId))
                    .replace("[UPL_PRIORITY_SORT_JOIN]", sToSubstitute)
                    .replace("[CLASSIFIER]", classifierFilterQuery)
                    .replace("[SEARCH]", searchQuery)
                    .replace("[SORT_ORDER]", sortQuery)
                    .replace("[NOT_ZERO]", makeNotZeroStocksQuery(stateHolder, priceType));
        }
    }

    /**
     * Builds extra AND conditions from the state's flags. When priceType is 3 the quantity and
     * difference flags swap columns: the quantity flag adds WarehouseStocks != 0 and the
     * difference flag adds Qty != 0; otherwise the reverse.
     */
    private static String makeNotZeroStocksQuery(RequestProductListFilterStateHolder stateHolder, short priceType) {
        StringBuilder notZeroQuery = new StringBuilder();

        notZeroQuery.append(stateHolder.isVANNotNullFiltered() ? " AND VanStocks != 0 " : "");

        if (priceType == 3) {
            notZeroQuery.append(stateHolder.isQtyNotNullFiltered() ? " AND WarehouseStocks != 0  " : "");
            notZeroQuery.append(stateHolder.isDiffNotNullFiltered() ? " AND Qty != 0 " : "");
        } else {
            notZeroQuery.append(stateHolder.isQtyNotNullFiltered() ? " AND Qty != 0 " : "");
            notZeroQuery.append(stateHolder.isDiffNotNullFiltered() ? " AND WarehouseStocks != 0  " : "");
        }

        return notZeroQuery.toString();
    }

    /**
     * Index 0 is the SELECT fragment used when priceType is not 3, index 1 the fragment used when
     * it is 3, and index 2 the store warehouse join used only when it is not 3. The SELECT
     * fragments end with a comma because VanStocks follows them.
     */
    private static final String[] SQL_STOCKS_SUBQUERIES = new String[]{" ifnull(w.Stock, 0) WarehouseStocks, ",
            " ifnull(v.Stock, 0) + ifnull(r.Qty, 0) WarehouseStocks, ",
            " LEFT JOIN tblProductStocks w ON p.Product_Id = w.Product_Id AND w.W_Id = '[W_ID]' "};
}
