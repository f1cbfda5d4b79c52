/*
 * Loads the choices for a cascading POS relocation picker from the local SQLite database: types,
 * then brands narrowed by type, then production years narrowed by type and brand, then serial
 * numbers narrowed by all three. Each getter fills a SQL template by replacing [REQUEST_ID] and,
 * where present, [FILTER] in its text. It then passes the query to MainDbProvider.queryForList
 * with a lambda that maps each cursor row to a PosModel. Every query covers only the POS units at
 * the location tied to the request with technical condition 1 or 2, and every result begins with a
 * placeholder row.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.supervisor.requests.relocation.PosModel;

import java.util.List;

public class DbPosChanger {

    /**
     * The leading SELECT -1, '' row is added by UNION ALL, so the list starts with an empty choice
     * whose id is -1 even when no POS matches. Unlike the other templates, this one has no
     * [FILTER] slot.
     */
    private static final String GET_POS_TYPES = "SELECT -1, '' " +
            "UNION ALL " +
            "SELECT DISTINCT p.POSType_Id, t.POSType_Name FROM tblPOS p " +
            "INNER JOIN tblPOSTypes t ON t.POSType_Id = p.POSType_Id " +
            "WHERE p.POS_Id IN" +
            "     (SELECT POS_ID " +
            "      FROM tblPOSLocation " +
            "      WHERE POSW_ID = " +
            "          (SELECT POSW_ID FROM tblPOSRequestForInstall " +
            "           WHERE RequestId = '[REQUEST_ID]')" +
            "     )" +
            "AND(p.TechnicalCondition = 1 OR TechnicalCondition = 2 ) ";

    private static final String GET_POS_BRANDS = "SELECT -1, '' " +
            "UNION ALL "+
            "SELECT DISTINCT p.POSBrand_Id, b.POSBrand_Name FROM tblPOS p " +
            "INNER JOIN tblPOSBrands b ON b.POSBrand_Id = p.POSBrand_Id " +
            "WHERE p.POS_Id IN " +
            "    (SELECT POS_ID " +
            "     FROM tblPOSLocation " +
            "     WHERE POSW_ID = " +
            "         (SELECT POSW_ID FROM tblPOSRequestForInstall " +
            "          WHERE RequestId = '[REQUEST_ID]')" +
            "    )" +
            "AND(p.TechnicalCondition = 1 OR TechnicalCondition = 2 ) " +
            " [FILTER] ";

    /**
     * strftime returns the year as text while the placeholder is the integer -1; SQLite sorts
     * numbers before text, so ORDER BY keeps -1 first and the years ascending after it.
     */
    private static final String GET_POS_YEARS = "SELECT -1 YearProduction " +
            "UNION ALL " +
            "SELECT DISTINCT strftime('%Y', p.YearProduction)YearProduction FROM tblPOS p " +
            "WHERE p.POS_Id IN " +
            "    (SELECT POS_ID " +
            "     FROM tblPOSLocation " +
            "     WHERE POSW_ID = " +
            "         (SELECT POSW_ID FROM tblPOSRequestForInstall " +
            "          WHERE RequestId = '[REQUEST_ID]')" +
            "    )" +
            "AND(p.TechnicalCondition = 1 OR TechnicalCondition = 2 ) " +
            " [FILTER] " +
            "ORDER BY YearProduction ASC";

    private static final String GET_POS_SERIAL = "SELECT -1, '' " +
            "UNION ALL " +
            "SELECT DISTINCT p.POS_Id, p.Serial_No FROM tblPOS p " +
            "WHERE p.POS_Id IN " +
            "    (SELECT POS_ID " +
            "    FROM tblPOSLocation " +
            "    WHERE POSW_ID = " +
            "        (SELECT POSW_ID FROM tblPOSRequestForInstall " +
            "         WHERE RequestId = '[REQUEST_ID]')" +
            "    )" +
            "AND (p.TechnicalCondition = 1 OR TechnicalCondition = 2) " +
            " [FILTER] ";

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil. A null value throws NullPointerException, so every
        // getter needs a non-null requestId.
        return value.replace("'", "''");
    }

    // Renders an identifier value as a numeric SQL literal
    private static String sqlNumber(String value) {
        // Trims and reparses, so " 42 " gives 42, while any non-numeric text throws
        // NumberFormatException out of the calling getter before the SQL is built.
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Column 0 is the type id and column 1 its name, so the placeholder row becomes a PosModel
     * with posTypeId -1 and an empty name.
     */
    public static List<PosModel> getPosTypes(String requestId) {
        return MainDbProvider.queryForList(cursor -> {
            PosModel posModel = new PosModel();
            posModel.posTypeId = cursor.getInt(0);
            posModel.posTypeName = cursor.getString(1);
            return posModel;
        }, GET_POS_TYPES.replace("[REQUEST_ID]", escapeSql(requestId)));
    }

    public static List<PosModel> getPosBrands(String requestId) {
        return getPosBrands(requestId, null);
    }

    /**
     * A null or empty posTypeId leaves [FILTER] empty, so every brand at the request's location is
     * listed; otherwise "3" appends AND POSType_Id = 3.
     */
    public static List<PosModel> getPosBrands(String requestId, String posTypeId) {
        String select_op = (posTypeId == null || posTypeId.isEmpty()) ? "" :
                " AND POSType_Id  = " + sqlNumber(posTypeId);
        return MainDbProvider.queryForList(cursor -> {
            PosModel posModel = new PosModel();
            posModel.posBrandId = cursor.getInt(0);
            posModel.posBrandName = cursor.getString(1);
            return posModel;
        }, GET_POS_BRANDS
                .replace("[REQUEST_ID]", escapeSql(requestId))
                .replace("[FILTER]", select_op));
    }

    public static List<PosModel> getProductionYears(String requestId) {
        return getProductionYears(requestId, null, null);
    }

    /**
     * Type and brand filters are appended independently, each skipped when null or empty, so
     * passing only a brand narrows by brand alone.
     */
    public static List<PosModel> getProductionYears(String requestId, String posTypeId, String posBrandId) {
        String select_op = "";
        select_op += (posTypeId == null || posTypeId.isEmpty()) ? "" :
                " AND POSType_Id  = " + sqlNumber(posTypeId);
        select_op += (posBrandId == null || posBrandId.isEmpty()) ? "" :
                " AND POSBrand_Id = " + sqlNumber(posBrandId);
        return MainDbProvider.queryForList(cursor -> {
            PosModel posModel = new PosModel();
            posModel.posYearProduction = cursor.getInt(0);
            return posModel;
        }, GET_POS_YEARS.replace("[REQUEST_ID]", escapeSql(requestId))
                .replace("[FILTER]", select_op));
    }

    public static List<PosModel> getPosSerials(String requestId) {
        return getPosSerials(requestId, null, null, null);
    }

    /**
     * Each row pairs the POS id with its serial number, identifying the single unit chosen at the
     * end of the cascade.
     */
    public static List<PosModel> getPosSerials(String requestId, String posTypeId, String posBrandId, String productionYear) {
        String select_op = "";
        select_op += (posTypeId == null || posTypeId.isEmpty()) ? "" :
                " AND POSType_Id  = " + sqlNumber(posTypeId);
        select_op += (posBrandId == null || posBrandId.isEmpty()) ? "" :
                " AND POSBrand_Id = " + sqlNumber(posBrandId);
        // The year is compared as text against the strftime output, so it is quoted and escaped
        // rather than passed through sqlNumber; "2019" matches while "19" does not.
        select_op += (productionYear == null || productionYear.isEmpty()) ? "" :
                " AND strftime('%Y', p.YearProduction) = '" + escapeSql(productionYear) + "' ";
        return MainDbProvider.queryForList(cursor -> {
            PosModel posModel = new PosModel();
            posModel.posId = cursor.getInt(0);
            posModel.posSerialNumber = cursor.getString(1);
            return posModel;
        }, GET_POS_SERIAL.replace("[REQUEST_ID]", escapeSql(requestId))
                .replace("[FILTER]", select_op));
    }
}
