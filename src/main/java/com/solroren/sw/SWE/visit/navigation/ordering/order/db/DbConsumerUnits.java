/*
 * Loads the units a product can be ordered in and converts quantities between them.
 * getConsumerUnits runs one query that joins the product's basic unit (id 0, factor 1) with its
 * alternative consumer units, and returns them keyed by unit id in query order.
 * convertToConsumerUnit regroups a "packs.units" quantity into consumer units.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.LinkedHashMap;

public class DbConsumerUnits {
    /**
     * Holds a unit's short name and how many basic units one such unit contains.
     */
    public static class ConsumerUnitInfo implements com.solroren.sw.core.ordering.ConsumerUnitInfo {
        private String mName;
        private double mBasicUnitQty;

        public ConsumerUnitInfo(String name, double basicUnitQyt){
            mName = name;
            mBasicUnitQty = basicUnitQyt;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public double getBasicUnitQty() {
            return mBasicUnitQty;
        }
    }

    private static final String SQL_CONSUMER_UNITS_ALL =
            "SELECT LKey ConsumerUnitId, "+
                    "LValue ConsumerUnitShortName, "+
                    "1 BasicUnitQty, "+
                    "0 Priority, 0 Sortorder "+
                    "FROM tblGlobalLookup " +
                    "WHERE [SHOW_BASIC_UNIT] AND TableName='tblOutletOrderH' AND " +
                    "FieldName='ConsumerUnit' AND LKey=0 " +

                    "UNION ALL " +

                    "SELECT cu.ConsumerUnitId, cu.ConsumerUnitShortName, " +
                    "CASE WHEN p.IsProductWeight THEN pcu.BasicUnitQty ELSE round(pcu.BasicUnitQty) END BasicUnitQty, " +
                    "1 Priority, pcu.SortOrder " +
                    "FROM tblConsumerUnits cu " +
                    "INNER JOIN tblProductsByAltConsumerUnits pcu ON cu.ConsumerUnitId = pcu.ConsumerUnitId " +
                    "INNER JOIN tblProducts p ON p.Product_Id = pcu.Product_Id " +
                    "WHERE pcu.Product_Id=[Product_Id] " +
                    "ORDER BY Priority, pcu.SortOrder, ConsumerUnitShortName COLLATE LOCALIZED";

    /**
     * Gives the product's own unit row with id 0 and factor 1. The LEFT JOIN keeps the row even
     * when the unit is missing, and the name is then null.
     */
    private static final String SQL_CONSUMER_BASE_UNIT =
            "SELECT 0 ConsumerUnitId, u.UNIT_Name ConsumerUnitShortName, 1 BasicUnitQty,"
                    + " 0 Priority, 0 Sortorder FROM tblProducts p"
                    + " LEFT JOIN tblUnits u ON p.Unit_Id = u.UNIT_Id"
                    + " WHERE p.Product_Id = [Product_Id] ";
    /**
     * Products not sold by weight get their factor rounded to a whole number, while weight
     * products keep the fractional factor. Priority 0 against 1 places the basic unit ahead of
     * these rows, which then follow sort order and name.
     */
    private static final String SQL_CONSUMER_REST_UNITS =
            "SELECT cu.ConsumerUnitId, cu.ConsumerUnitShortName,"
                    + " CASE WHEN p.IsProductWeight THEN pcu.BasicUnitQty ELSE round(pcu.BasicUnitQty) END BasicUnitQty,"
                    + " 1 Priority, pcu.SortOrder FROM tblConsumerUnits cu"
                    + " INNER JOIN tblProductsByAltConsumerUnits pcu ON cu.ConsumerUnitId = pcu.ConsumerUnitId"
                    + " INNER JOIN tblProducts p ON p.Product_Id = pcu.Product_Id WHERE pcu.Product_Id=[Product_Id]"
                    + " ORDER BY Priority, pcu.SortOrder, ConsumerUnitShortName COLLATE LOCALIZED";

    private static final String SQL_UNION_ALL = "UNION ALL ";

    public static LinkedHashMap<Integer, com.solroren.sw.core.ordering.ConsumerUnitInfo> getConsumerUnits(int productId){
        return getConsumerUnits(productId, true);
    }

    public static LinkedHashMap<Integer, com.solroren.sw.core.ordering.ConsumerUnitInfo> getConsumerUnits(int productId, boolean withBasicUnitInList){
        LinkedHashMap<Integer, com.solroren.sw.core.ordering.ConsumerUnitInfo> consumerUnitInfoList = new LinkedHashMap<>();

        // The parts are joined as base row, UNION ALL, then alternative rows, and [Product_Id] is
        // filled in as a plain integer.
        String query = SQL_CONSUMER_BASE_UNIT
                .concat(SQL_UNION_ALL)
                .concat(SQL_CONSUMER_REST_UNITS)
                .replace("[Product_Id]", Integer.toString(productId))
                .replace("[SHOW_BASIC_UNIT]", withBasicUnitInList ? "1" : "0");
        try(Cursor cursorConsumerInfo = MainDbProvider.query(query))
        {
            // Looping until isAfterLast handles an empty result: moveToFirst fails and the loop
            // body never runs.
            cursorConsumerInfo.moveToFirst();
            while (!cursorConsumerInfo.isAfterLast())
            {
                // A LinkedHashMap keeps the SQL order. A repeated unit id overwrites the earlier
                // value but keeps its first position.
                consumerUnitInfoList.put(cursorConsumerInfo.getInt(0),
                        new ConsumerUnitInfo(
                                cursorConsumerInfo.getString(1),
                                cursorConsumerInfo.getDouble(2)
                        ));
                cursorConsumerInfo.moveToNext();
            }
        }

        return consumerUnitInfoList;
    }

    /**
     * 
     * @param value - value with format "84.0"
     * @param productOnBase - conversion rate
     * @param baseOneOfProduct - conversion rate
     * @return value in consumer units, formatted as "units.rest"
     */
    public static String convertToConsumerUnit(String value, int productOnBase, int baseOneOfProduct) {
        // Example: "84.3" with productOnBase 10 and baseOneOfProduct 12 gives 84*10+3 = 843 basic
        // units. Then 843/12 = 70 and 843%12 = 3, so the result is "70.3".
        String splitT [] = value.split("\\.");
        int basePack = 0;
        if (splitT.length != 0)
            basePack = splitT.length > 0 ?Integer.valueOf(splitT[0]):0;
        else
            basePack = Integer.valueOf(value);

        // The part after the dot is read as a whole integer, so "84.05" adds 5 units, not 50. A
        // value without a dot adds none.
        int baseUnitPack = 0;
        if(splitT.length == 2)
            baseUnitPack = Integer.valueOf(splitT[1]);
        int allBaseUnitCount = basePack * productOnBase + baseUnitPack;
        // A zero baseOneOfProduct throws ArithmeticException, and non-numeric parts throw
        // NumberFormatException.
        int consumerUnitCount = allBaseUnitCount / baseOneOfProduct;
        int consumerBaseUnitCount = allBaseUnitCount % baseOneOfProduct;
        return String.format("%d.%d",consumerUnitCount, consumerBaseUnitCount);
    }
}
