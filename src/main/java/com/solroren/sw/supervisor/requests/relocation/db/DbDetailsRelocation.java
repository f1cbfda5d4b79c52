/*
 * Builds SQLite query text from templates by replacing bracketed placeholders, runs it through
 * MainDbProvider, and returns the data that DetailsActivity shows for an install, deinstall or
 * relocation request: equipment, outlet, warehouse and request rows. Request ids are quoted with
 * escapeLiteral before they go into a literal, and numeric ids are inserted with String.valueOf.
 * Outlet and equipment ids are first read from the request table with an _E suffix and only taken
 * from the base table when the _E table has no row for that request. Methods returning arrays
 * close their cursor themselves, but getRequestInfo hands an open Cursor to the caller.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;

/**
 * Static helpers only; it holds no state between calls.
 */
public class DbDetailsRelocation {

    /**
     * Seven columns read by index in getEquipmentInfo: type name, serial number, brand, production
     * date as day.month.year in local time, inventory number, technical condition lookup text, and
     * recovery date in the same format. LEFT JOINs keep the row when a lookup is missing, leaving
     * that column null.
     */
    private static final String GET_EQUIPMENT_INFO =
            "SELECT pt.POSType_Name, " +
                    "p.Serial_No, " +
                    "pb.POSBrand_Name, " +
                    "strftime('%d.%m.%Y', p.YearProduction, 'localtime'), " +
                    "p.Invent_No, " +
                    "gl.LValue, " +
                    "strftime('%d.%m.%Y', p.RecoveryDate, 'localtime') " +
                    "FROM tblPOS p " +
                    "LEFT JOIN tblPOSTypes pt ON p.POSType_Id = pt.POSType_Id " +
                    "LEFT JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id " +
                    "LEFT JOIN tblPOSBrands pb ON p.POSBrand_Id = pb.POSBrand_Id " +
                    "LEFT JOIN tblGlobalLookup gl ON p.TechnicalCondition = gl.LKey " +
                    "AND gl.TableName = 'pos.tblPOS' " +
                    "AND gl.FieldName = 'TechnicalCondition' " +
                    "WHERE p.POS_Id = [POS_ID] ";

    /**
     * The NOT EXISTS guard makes the UNION ALL yield the _E row when one exists and the base row
     * otherwise, never both, so at most the first match is read. A row whose outlet field is null
     * becomes -1 through ifnull.
     */
    private static final String GET_OUTLET_ID =
            "SELECT ifnull([OL_ID_FIELD], -1) FROM ( " +
                    "SELECT [OL_ID_FIELD] FROM [TABLE]_E WHERE RequestId = '[REQUEST_ID]' " +
                    "UNION ALL " +
                    "SELECT [OL_ID_FIELD] FROM [TABLE] WHERE RequestId = '[REQUEST_ID]' " +
                    "AND NOT EXISTS (SELECT 1 FROM [TABLE]_E WHERE RequestId = '[REQUEST_ID]')) ";

    /**
     * Fifteen columns whose order matches the deinstall and relocation queries, so a caller can
     * read every request cursor with the same indexes. Column 13 is the contract count when the
     * outlet's sales character allows work without a contract or has none (ifnull defaults to 1),
     * otherwise the constant 1. For example, two joined contract rows give 2, and none gives 0.
     * Because count makes this an aggregate with no GROUP BY, SQLite returns one row even when no
     * request matches.
     */
    private static final String GET_INSTALLATION_INFO =
            "SELECT strftime('%d.%m.%Y', r.Date, 'localtime'), " +
                    "strftime('%d.%m.%Y', r.ExpectedDate, 'localtime'), " +
                    "r.ParentOrgstructureName, " +
                    "glo.LValue OrgstructureLevel, " +
                    "l.GeographyName, " +
                    "glg.LValue GeographyLevel, " +
                    "strftime('%d.%m.%Y', r.FactDeliveryDate, 'localtime'), " +
                    "r.OutOfStock, " +
                    "r.Comment, " +
                    "gl.LValue Reason, " +
                    "'' RemovedReason, " +
                    "p.Project, " +
                    "strftime('%d.%m.%Y', p.ReservationDate, 'localtime'), " +
                    "CASE WHEN ifnull(cs.AcceptWithoutContract, 1) THEN count(c.Ol_Id)" +
                    "ELSE 1 END, " +
                    "r.IsExported " +
                    "FROM tblPOSRequestForInstall r " +
                    "LEFT JOIN tblPOS p " +
                    "ON p.POS_Id = r.POS_Id " +
                    "LEFT JOIN tblPOSLocation l ON p.POS_Id = l.POS_ID " +
                    "LEFT JOIN tblGlobalLookup gl " +
                    "ON r.Reason = gl.LKey AND gl.FieldName = 'Reason' " +
                    "AND gl.TableName = 'pos.tblRequestForInstall' " +
                    "LEFT JOIN tblGlobalLookup glo " +
                    "ON r.OrgstructureLevel = glo.LKey AND glo.FieldName = 'Level' " +
                    "AND glo.TableName = 'tblOrganizationalStructure' " +
                    "LEFT JOIN tblGlobalLookup glg " +
                    "ON l.GeographyLevel = glg.LKey AND glg.FieldName = 'Level' " +
                    "AND glg.TableName = 'tblGeography' " +
                    "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = r.Ol_Id " +
                    "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
                    "LEFT JOIN tblPOSOutletContracts c ON r.Ol_Id = c.Ol_Id " +
                    "WHERE RequestId = '[REQUEST_ID]' ";

    /**
     * Keeps the fifteen column layout, but OutOfStock is fixed at 0, column 10 carries the failure
     * reason lookup, and column 13 is the constant 1.
     */
    private static final String GET_DEINSTALLATION_INFO =
            "SELECT strftime('%d.%m.%Y', r.Date, 'localtime'), " +
                    "strftime('%d.%m.%Y', r.ExpectedDate, 'localtime'), " +
                    "r.ParentOrgstructureName, " +
                    "glo.LValue OrgstructureLevel, " +
                    "l.GeographyName, " +
                    "glg.LValue GeographyLevel, " +
                    "strftime('%d.%m.%Y', r.FactDeliveryDate, 'localtime'), " +
                    "0 OutOfStock, " +
                    "r.Comment, " +
                    "gl.LValue Reason, " +
                    "gll.LValue FailureReason, " +
                    "p.Project, " +
                    "strftime('%d.%m.%Y', p.ReservationDate, 'localtime'), " +
                    "1, " +
                    "r.IsExported " +
                    "FROM tblPOSRequestForDeinstall r " +
                    "LEFT JOIN tblPOS p " +
                    "ON p.POS_Id = r.POS_Id " +
                    "LEFT JOIN tblPOSLocation l ON p.POS_Id = l.POS_ID " +
                    "LEFT JOIN tblGlobalLookup gl " +
                    "ON r.Reason = gl.LKey AND gl.FieldName = 'Reason' " +
                    "AND gl.TableName = 'pos.tblRequestForDeinstall' " +
                    "LEFT JOIN tblGlobalLookup glo " +
                    "ON r.OrgstructureLevel = glo.LKey AND glo.FieldName = 'Level' " +
                    "AND glo.TableName = 'tblOrganizationalStructure' " +
                    "LEFT JOIN tblGlobalLookup glg " +
                    "ON l.GeographyLevel = glg.LKey AND glg.FieldName = 'Level' " +
                    "AND glg.TableName = 'tblGeography' " +
                    "LEFT JOIN tblGlobalLookup gll " +
                    "ON r.FailureReason = gll.LKey AND gll.FieldName = 'FailureReason' " +
                    "AND gll.TableName = 'pos.tblRequestForDeinstall' " +
                    "WHERE RequestId = '[REQUEST_ID]' ";

    /**
     * Same layout as the install query, but the sales character and contract count come from the
     * source outlet Ol_IdFrom, not the destination.
     */
    private static final String GET_RELOCATION_INFO =
            "SELECT strftime('%d.%m.%Y', r.Date, 'localtime'), " +
                    "strftime('%d.%m.%Y', r.ExpectedDate, 'localtime'), " +
                    "r.ParentOrgstructureName, " +
                    "glo.LValue OrgstructureLevel, " +
                    "l.GeographyName, " +
                    "glg.LValue GeographyLevel, " +
                    "strftime('%d.%m.%Y', r.FactDeliveryDate, 'localtime'), " +
                    "0 OutOfStock, " +
                    "r.Comment, " +
                    "gl.LValue Reason, " +
                    "'' RemovedReason, " +
                    "p.Project, " +
                    "strftime('%d.%m.%Y', p.ReservationDate, 'localtime'), " +
                    "CASE WHEN ifnull(cs.AcceptWithoutContract, 1) THEN count(c.Ol_Id)" +
                    "ELSE 1 END," +
                    "r.IsExported " +
                    "FROM tblPOSRequestForMovement r " +
                    "LEFT JOIN tblPOS p " +
                    "ON p.POS_Id = r.POS_Id " +
                    "LEFT JOIN tblPOSLocation l ON p.POS_Id = l.POS_ID " +
                    "LEFT JOIN tblGlobalLookup gl " +
                    "ON r.Reason = gl.LKey AND gl.FieldName = 'Reason' " +
                    "AND gl.TableName = 'pos.tblRequestForMovement' " +
                    "LEFT JOIN tblGlobalLookup glo " +
                    "ON r.OrgstructureLevel = glo.LKey AND glo.FieldName = 'Level' " +
                    "AND glo.TableName = 'tblOrganizationalStructure' " +
                    "LEFT JOIN tblGlobalLookup glg " +
                    "ON l.GeographyLevel = glg.LKey AND glg.FieldName = 'Level' " +
                    "AND glg.TableName = 'tblGeography' " +
                    "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = r.Ol_IdFrom " +
                    "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
                    "LEFT JOIN tblPOSOutletContracts c ON r.Ol_IdFrom = c.Ol_Id " +
                    "WHERE RequestId = '[REQUEST_ID]' ";

    /**
     * The cross-joined subquery yields one row whose sums are nonzero when the matching preference
     * rows hold '1'. useRealName switches the second column to the trading name and useRealAddress
     * switches the third to the delivery address. The INNER JOIN drops outlets without a matching
     * customer, so such an outlet gives no row.
     */
    private static final String GET_OUTLET_INFO =
            "SELECT o.OL_Id, CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, c.Cust_Name, " +
                    "o.Ol_Code, o.OLTradingName, o.OLDeliveryAddress " +
                    "FROM tblOutlets o " +
                    "INNER JOIN tblCustomers c " +
                    "ON o.Cust_Id = c.Cust_Id " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  " +
                    "WHERE o.OL_Id = [OL_ID]";

    /**
     * Counts equipment located at the warehouse named on the install request whose technical
     * condition is 1 or 2. It always yields a single count row.
     */
    private static final String HAS_ENABLED_EQUIPMENT = "SELECT DISTINCT count(p.POS_Id) " +
            "FROM tblPOS p  WHERE p.POS_Id IN (SELECT POS_ID FROM tblPOSLocation WHERE POSW_ID =(" +
            " SELECT POSW_ID FROM tblPOSRequestForInstall WHERE RequestId = '[REQUEST_ID]') )AND" +
            "(p.TechnicalCondition = 1 OR TechnicalCondition = 2) ";

    /**
     * Same _E-first lookup as GET_OUTLET_ID, applied to POS_Id.
     */
    private static final String HAS_EQUIPMENT_ID =
            "SELECT ifnull(POS_Id, -1) FROM (" +
                    "SELECT POS_Id FROM [TABLE]_E WHERE RequestId = '[REQUEST_ID]' " +
                    "UNION ALL SELECT POS_Id FROM [TABLE] WHERE RequestId = '[REQUEST_ID]' " +
                    "AND NOT EXISTS (SELECT 1 FROM [TABLE]_E WHERE RequestId = '[REQUEST_ID]')) ";

    /**
     * [TABLE] picks the request table whose POSW_ID links the request to its warehouse. The three
     * columns become the array from getWarehouseInfo.
     */
    private static final String GET_WAREHOUSE_INFO = "SELECT ShortName, ExternalCode," +
            " Address FROM tblPOSWarehouses w " +
            "INNER JOIN [TABLE] r " +
            "ON r.POSW_ID = w.POSW_ID " +
            "WHERE r.RequestId = '[REQUEST_ID]'";

    /**
     * Returns the seven columns of GET_EQUIPMENT_INFO from the first row, or null when no
     * equipment has that id.
     */
    public static String[] getEquipmentInfo(int posId, DetailsActivity.RequestType requestType) {
        String query = GET_EQUIPMENT_INFO
                .replace("[POS_ID]", String.valueOf(posId))
                .replace("[TABLE]", DbRequestRelocation.getTable(requestType));
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor.moveToNext()) {
                String[] result = new String[7];
                for (int i = 0; i < 7; i++) {
                    result[i] = cursor.getString(i);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * For a relocation, isRelocateTo chooses the destination field Ol_IdTo or the source field
     * Ol_IdFrom. Every other request type ignores the flag and reads Ol_Id.
     */
    public static long getOutletId(String requestId, DetailsActivity.RequestType requestType,
                                   boolean isRelocateTo) {
        String olIdField = requestType == DetailsActivity.RequestType.RELOCATE
                ? (isRelocateTo ? "Ol_IdTo" : "Ol_IdFrom")
                : "Ol_Id";

        String query = GET_OUTLET_ID
                .replace("[REQUEST_ID]", escapeLiteral(requestId))
                .replace("[TABLE]", DbRequestRelocation.getTable(requestType))
                .replace("[OL_ID_FIELD]", olIdField);

        // The same -1 that ifnull produces for a null field is passed as the first argument, so
        // callers can test one sentinel.
        return MainDbProvider.queryForLong(-1L, query);
    }

    /**
     * Returns the seven outlet columns in query order, or null when the outlet is missing or has
     * no matching customer.
     */
    public static String[] getOutletInfo(long outletId) {
        String query = GET_OUTLET_INFO.replace("[OL_ID]", String.valueOf(outletId));
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor.moveToNext()) {
                String[] result = new String[7];
                for (int i = 0; i < 7; i++) {
                    result[i] = cursor.getString(i);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Returns short name, external code and address, or null when the request or its warehouse is
     * not found.
     */
    public static String[] getWarehouseInfo(String requestId, DetailsActivity.RequestType requestType) {
        String query = GET_WAREHOUSE_INFO
                .replace("[REQUEST_ID]", escapeLiteral(requestId))
                .replace("[TABLE]", DbRequestRelocation.getTable(requestType));
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor.moveToNext()) {
                String[] result = new String[3];
                for (int i = 0; i < 3; i++) {
                    result[i] = cursor.getString(i);
                }

                return result;
            }
        }
        return null;
    }

    /**
     * The returned Cursor is not closed here; the caller owns it and must close it. Any request
     * type the switch does not handle gives null.
     */
    public static Cursor getRequestInfo(String requestId, DetailsActivity.RequestType requestType) {
        switch (requestType) {
            case INSTALL: return getInstallationRequestInfo(requestId);
            case DEINSTALL: return getDeinstallationRequestInfo(requestId);
            case RELOCATE: return getMovementRequestInfo(requestId);
        }
        return null;
    }

    /**
     * Each of these three helpers only fills one template with the escaped id and runs it. The
     * column layout they share is set by the templates.
     */
    private static Cursor getInstallationRequestInfo(String requestId) {
        String query = GET_INSTALLATION_INFO.replace("[REQUEST_ID]", escapeLiteral(requestId));
        return MainDbProvider.query(query);
    }

    private static Cursor getDeinstallationRequestInfo(String requestId) {
        String query = GET_DEINSTALLATION_INFO.replace("[REQUEST_ID]", escapeLiteral(requestId));
        return MainDbProvider.query(query);
    }

    private static Cursor getMovementRequestInfo(String requestId) {
        String query = GET_RELOCATION_INFO.replace("[REQUEST_ID]", escapeLiteral(requestId));
        return MainDbProvider.query(query);
    }

    /**
     * Returns the request's equipment id, preferring the _E table, with -1 passed for the no-value
     * case as in getOutletId.
     */
    public static int getEquipmentId(String requestId, DetailsActivity.RequestType requestType) {
        String query = HAS_EQUIPMENT_ID
                .replace("[REQUEST_ID]", escapeLiteral(requestId))
                .replace("[TABLE]", DbRequestRelocation.getTable(requestType));
        return MainDbProvider.queryForInt(-1, query);
    }

    /**
     * Only meaningful for install requests, since the template reads tblPOSRequestForInstall
     * directly. True means at least one matching unit was counted.
     */
    public static boolean hasEnablePosForInstall(String requestId) {
        String query = HAS_ENABLED_EQUIPMENT.replace("[REQUEST_ID]", escapeLiteral(requestId));
        return MainDbProvider.queryForLong(query) > 0;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeLiteral(String value) {
        // A null value throws NullPointerException here. For example, a'b becomes a''b.
        return value.replace("'", "''");
    }
}
