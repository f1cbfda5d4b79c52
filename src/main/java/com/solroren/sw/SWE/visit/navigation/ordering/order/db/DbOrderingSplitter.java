/*
 * Splits each not-synced visit's orders into one order per production value, in one database
 * transaction built on temporary tables. It copies the candidate order lines into a scratch table
 * and finds the orders that hold more than one production. One production group of each such order
 * keeps the original order number, and every other group, including each NA group of a mixed
 * order, gets a fresh number from Counters. It then rewrites header totals and detail lines under
 * the new numbers. The temporary tables must exist before the first query, and they are dropped
 * again in the finally block on every path.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.binders.Counters;

/**
 * Class for splitting or merging ordered products in orders based on "Производство" (Production)
 * <p/>
 * Has 2 behaviour:
 *  splitting products in same order if it has different production
 *  merge products in different orders of same visit with same production(exclude 'NA' product)
 */

public class DbOrderingSplitter {

    /**
     * DROP TMP TABLES
     */
    private static String[] TMP_DROP_TABLE = new String[] {
            "DROP TABLE IF EXISTS OrderedProducts;",
            "DROP TABLE IF EXISTS RequiredSplit;",
            "DROP TABLE IF EXISTS RequiredSplitNa;",
            "DROP TABLE IF EXISTS AlreadyNumberedOrders;",
            "DROP TABLE IF EXISTS NewAmountAndVAT;",
            "DROP TABLE IF EXISTS NewAmountAndVAT_Sum;"
    };

    /**
     * CREATE TMP TABLES
     */
    private static String[] TMP_TABLES = new String[] {
            "CREATE TEMPORARY TABLE OrderedProducts (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "OlCard_id BIGINT," +
                    "PricePrecision TINYINT," +
                    "OrderNo BIGINT," +
                    "PayForm_Id INT," +
                    "DLM DATETIME," +
                    "Product_id INT," +
                    "Product_qty FLOAT," +
                    "ProductName VARCHAR(150),"   +
                    "UNIT_ID INT,"   +
                    "UNIT_NAME VARCHAR(5),"   +
                    "HLCode VARCHAR(20),"   +
                    "Production VARCHAR(255),"   +
                    "ProductionName VARCHAR(50) " +
            ");",

            "CREATE TEMPORARY TABLE RequiredSplit (" +
                    "OrderNo BIGINT," +
                    "Production VARCHAR(255)," +
                    "OlCard_id BIGINT" +
            ");",

            "CREATE TEMPORARY TABLE RequiredSplitNa (" +
                    "OrderNo BIGINT," +
                    "Production VARCHAR(255)," +
                    "OlCard_id BIGINT" +
            ");",

            "CREATE TEMPORARY TABLE AlreadyNumberedOrders (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "OrderNo BIGINT," +
                    "OrderNoNew BIGINT," +
                    "Production VARCHAR(255)," +
                    "OlCard_id BIGINT" +
            ")",

            "CREATE TEMPORARY TABLE NewAmountAndVAT (" +
                    "OrderNo BIGINT," +
                    "PricePrecision INT," +
                    "PriceVATDiscount FLOAT," +
                    "Product_qty FLOAT," +
                    "VAT FLOAT," +
                    "Discount FLOAT" +
            ");",

            "CREATE TEMPORARY TABLE NewAmountAndVAT_Sum (" +
                    "OrderNo BIGINT," +
                    "OLOrderAmount FLOAT," +
                    "VAT_Sum FLOAT" +
            ");"
    };

    /**
     * Fetch custom field name for Производство
     */
    private static String SQL_FETCH_PRODUCT_CUSTOMFIELD = "SELECT FieldName " +
            "FROM tblCustomFieldMetaData " +
            "WHERE TableName LIKE 'tblProductCombine' " +
            "AND LOWER(FieldCaption) LIKE 'производство' ";

    /**
     * Fetch products with unnumbered order numbers
     */
    private static String SQL_FETCH_UNNUMBERED_ORDERS =
            "SELECT t.OrderNo,t.Production,t.OlCard_id " +
            "FROM RequiredSplit t " +
            "WHERE NOT EXISTS(SELECT OrderNo,Production,OlCard_id FROM AlreadyNumberedOrders WHERE OrderNo=t.OrderNo AND Production=t.Production) " +
            "UNION ALL " +
            "SELECT t.OrderNo,t.Production,t.OlCard_id " +
            "FROM RequiredSplitNa t ";

    /**
     * Insert possible order numbers
     */
    private static String SQL_INSERT_NUMBERED_ORDERS =
            "INSERT INTO AlreadyNumberedOrders(OrderNo,OrderNoNew,Production,OlCard_id)" +
            "SELECT OrderNo,OrderNo,Production,OlCard_id " +
            "FROM RequiredSplit " +
            "GROUP BY OrderNo ";

    /**
     * Fetch NA ID value from CN Fields
     */
    private static String SQL_FETCH_NA_ID = "SELECT ValueId " +
            "FROM tblCustNumField " +
            "WHERE TableName = 'tblProductCombine' " +
            "AND FieldName ='[FIELD_NAME]' " +
            "AND LOWER(ValueCaption) IN ('na') " +
            "LIMIT 1";

    /**
     * Fetch our split items
     *
     * Using query in sub-select
     */
    private static String SQL_FETCH_SPLITING_ITEMS = "" +
            "SELECT OrderNo,Production,OlCard_id " +
            "FROM OrderedProducts " +
            "GROUP BY OrderNo, Production";

    /**
     * Fill tmp table with ordered products of not synced visits
     */
    private static String SQL_INSERT_NEED_SPLIT =
            "INSERT INTO OrderedProducts (" +
                    "OlCard_id,PricePrecision,OrderNo,PayForm_Id,DLM,Product_id,Product_qty,ProductName,UNIT_ID,UNIT_NAME,HLCode,Production,ProductionName" +
            ")" +
            "SELECT " +
                    "oh.OlCard_id," +
                    "pf.PricePrecision," +
                    "oh.OrderNo," +
                    "oh.PayForm_id," +
                    "julianday('now', 'localtime') AS DLM," +
                    "ood.Product_id," +
                    "ood.Product_qty," +
                    "p.ProductName," +
                    "u.UNIT_ID," +
                    "u.UNIT_NAME," +
                    "pccf.CustomKey," +
                    "ifnull(" +
                            "pccf.FValue," +
                            "(SELECT ValueId FROM tblCustNumField " +
                             "WHERE TableName = 'tblProductCombine' " +
                             "AND FieldName ='[FIELD_NAME]' " +
                             "AND LOWER(ValueCaption) IN ('ru'))" +
                    ") AS Production, " +
                    "ifnull(cnf.ValueCaption,'RU') AS ProductionName " +
            "FROM tblOutletOrderH oh " +
            "INNER JOIN tblOutletOrderD ood ON oh.OrderNo = ood.OrderNo " +
            "INNER JOIN tblOutLetCardH och ON och.OlCard_id = oh.OlCard_id " +
            "INNER JOIN tblPayForms pf ON oh.PayForm_Id = pf.PayForm_id " +
            "INNER JOIN tblProducts p ON ood.Product_id = p.Product_Id " +
            "INNER JOIN tblUnits u ON p.Unit_Id = u.UNIT_ID " +
            "LEFT JOIN tblProductCombineCustomField pccf " +
                "ON pccf.CustomKey = p.HLCode " +
                " AND pccf.FName = '[FIELD_NAME]' " +
            "LEFT JOIN (" +
                "SELECT " +
                    "FieldName, " +
                    "TableName, " +
                    "ValueCaption, " +
                    "ValueId " +
                "FROM tblCustNumField " +
                "WHERE TableName = 'tblProductCombine' " +
                "AND FieldName = '[FIELD_NAME]' " +
                "AND LOWER(ValueCaption) IN ('import','ru', 'na')) cnf " +
                "ON cnf.ValueId = pccf.FValue " +
            "WHERE (" + SyncStatusFlag.qryIsNotSynced("och.SyncStatus") + ") " +
            "AND oh.Edit <> 1 [CONDITION];";

    /**
     * Fill temporary table in with needed order numbers
     *
     */
    private static String SQL_INSERT_REQ_ORDERS = "INSERT INTO RequiredSplit(OrderNo, Production, OlCard_id) [SPLIT_ITEMS]";

    /**
     * Removes orders which have products of only one production, so they need no splitting
     */
    private static String SQL_DELETE_NOT_REQ_ITEMS =
            "DELETE FROM RequiredSplit " +
            "WHERE NOT EXISTS(SELECT 1 FROM (SELECT OrderNo,Production FROM OrderedProducts " +
            ") WHERE RequiredSplit.OrderNo = OrderNo GROUP BY OrderNo HAVING COUNT(DISTINCT Production) > 1 )";

    /**
     * Updating table OrderedProducts with new order number (OrderNoNew from AlreadyNumberedOrders)
     */
    private static String SQL_UPDATE_ORDER_NO =
            "REPLACE INTO OrderedProducts(" +
                    "_id,"                 +
                    "OlCard_id,"           +
                    "PricePrecision,"      +
                    "OrderNo,"             +
                    "PayForm_Id,"          +
                    "DLM,"                 +
                    "Product_id,"          +
                    "Product_qty,"         +
                    "ProductName,"         +
                    "UNIT_ID,"             +
                    "UNIT_NAME,"           +
                    "HLCode,"              +
                    "Production,"          +
                    "ProductionName "      +
            ")" +
            "SELECT " +
                    "op._id," +
                    "op.OlCard_id," +
                    "op.PricePrecision," +
                    "num.OrderNoNew," +
                    "op.PayForm_Id," +
                    "op.DLM," +
                    "op.Product_id," +
                    "op.Product_qty," +
                    "op.ProductName," +
                    "op.UNIT_ID," +
                    "op.UNIT_NAME," +
                    "op.HLCode," +
                    "op.Production," +
                    "op.ProductionName " +
            "FROM " +
                "(SELECT * FROM AlreadyNumberedOrders WHERE OrderNo <> OrderNoNew ) num " +
                "INNER JOIN OrderedProducts op " +
            "ON op.OrderNo = num.OrderNo AND op.Production=num.Production " +
            "WHERE op.Production=num.Production AND op.OrderNo=num.OrderNo";

    /**
     * Generate SQL for adding orders header
     */
    private static String SQL_INSERT_ORDER_HEADERS =
            "REPLACE INTO tblOutletOrderH([FIELDS])" +
            "SELECT [SELECT_FIELDS] " +
            "FROM AlreadyNumberedOrders num " +
            "INNER JOIN tblOutletOrderH ooh " +
                "ON ooh.OrderNo = num.OrderNo " +
            "INNER JOIN tblOutLetCardH och " +
                "ON och.OlCard_id = ooh.OlCard_id " +
                "AND ooh.Edit <> 1 " +
            "INNER JOIN NewAmountAndVAT_Sum navat " +
                "ON num.OrderNoNew = navat.OrderNo " +
            "WHERE ooh.Edit <> 1";


    /**
     * Generate SQL for adding orders details
     */
    private static String SQL_INSERT_ORDER_DETAILS = "INSERT INTO tblOutletOrderD([FIELDS])" +
            "SELECT [SELECT_FIELDS] " +
            "FROM" +
            "(SELECT DISTINCT OrderNoNew,OrderNo FROM AlreadyNumberedOrders " +
                "WHERE OrderNoNew <> OrderNo " +
            ") num " +
            "INNER JOIN tblOutletOrderD od " +
            "ON od.OrderNo = num.OrderNo ";

    /**
     * Getting new orders details VAT and amount
     */
    private static String SQL_INSERT_NEW_VAT_AMOUNT =
            "INSERT INTO NewAmountAndVAT(OrderNo,PricePrecision,PriceVATDiscount,Product_qty,VAT)" +
                    "SELECT " +
                    "ano.OrderNoNew," +
                    "op.PricePrecision," +
                    "CASE WHEN ood.Discount = 0.00 OR ood.Discount IS NULL THEN ood.BasePrice ELSE ood.BasePrice*ood.Discount END AS PriceVATDiscount," +
                    "ood.Product_Qty," +
                    "ood.VAT " +
                    "FROM OrderedProducts op " +
                    "INNER JOIN AlreadyNumberedOrders ano " +
                    "ON ano.OrderNoNew=op.OrderNo AND ano.Production=op.Production " +
                    "INNER JOIN tblOutletOrderD ood ON ood.OrderNo=ano.OrderNo AND op.Product_id=ood.Product_id ";

    /**
     * Getting new order amount and VAT
     */
    private static String SQL_INSERT_VAT_SUM =
            "INSERT INTO NewAmountAndVAT_Sum(OrderNo,OLOrderAmount,VAT_Sum)" +
            "SELECT OrderNo,ROUND(SUM(Product_Qty*PriceVATDiscount), PricePrecision) AS OLOrderAmount," +
            "ROUND(SUM(Product_Qty*PriceVATDiscount*(VAT/100)), PricePrecision) AS VAT_Sum " +
            "FROM NewAmountAndVAT " +
            "GROUP BY OrderNo";

    /**
     * Clean up orders details
     */
    private static String SQL_CLEAN_ORDER_DETAILS = "DELETE FROM tblOutletOrderD " +
            "WHERE OrderNo IN(SELECT OrderNoNew FROM AlreadyNumberedOrders) " +
            "AND NOT EXISTS(SELECT 1 FROM OrderedProducts op " +
            "WHERE tblOutletOrderD.OrderNo = op.OrderNo " +
            "AND op.Product_id = tblOutletOrderD.Product_Id)";

    /**
     * Fetch NA items with outher products
     */
    private static String SQL_FETCH_NA_PRODUCTS = "" +
            "REPLACE INTO RequiredSplitNa(OrderNo,Production,OlCard_id)" +
            "SELECT OrderNo,Production,OlCard_id FROM " +
            "(SELECT reqSplit.OrderNo,reqSplit.Production,reqSplit.OlCard_id" +
                ",(SELECT COUNT(Production) FROM RequiredSplit " +
                        "WHERE Production <> reqSplit.Production AND OlCard_id = reqSplit.OlCard_id " +
                        "AND OrderNo=reqSplit.OrderNo" +
                    ") total " +
                "FROM RequiredSplit reqSplit WHERE total > 0" +
            ") " +
            "WHERE Production=[ID_NA]";

    /**
     * Clean ups
     */
    private static String SQL_CLEAN_REQ_SPLIT = "" +
            "DELETE FROM RequiredSplit " +
            "WHERE EXISTS(SELECT 1 " +
                "FROM RequiredSplitNa " +
                "WHERE OrderNo=RequiredSplit.OrderNo " +
                "AND Production=RequiredSplit.Production " +
                "AND OlCard_id=RequiredSplit.OlCard_id" +
            ")";

    /**
     * Locking modified visits
     */
    private static String SQL_LOCK_CTX_VISITS = "" +
            "UPDATE tblOutletCardH " +
            "SET SyncStatus=" + SyncStatusFlag.qrySetNotCommited("SyncStatus") + " " +
            "WHERE OLCard_id IN(" +
            "SELECT DISTINCT OlCard_id FROM OrderedProducts " +
            ") AND Edit <> 1";

    /**
     * Verify enable-disable splitting
     *
     * @return  true if splitting is enabled
     */
    public static boolean isEnableSplitting() {
        // check pref (454) to enable or disable splitting
        return MainDbProvider.queryForInt(
                "SELECT 1 FROM tblPreferences WHERE Pref_Id = 454 " +
                        "AND PrefValue=1;") != 0;
    }

    /**
     * Splits orders of not synced visits by production, limited by the given SQL condition.
     */
    public static void splitBeforeXmlUnload(String condition, boolean commit) {
        if (!MainDbProvider.isOpened())
            return;

        if (!isEnableSplitting()) {
            return;
        }
        // Both flags are false here, so the transaction is marked successful and visits are not
        // locked; the commit argument of this method is not passed on.
        splitOrders(false, false, condition);
    }

    /**
     * Runs on all not-synced visits with no extra filter and, unlike the XML unload path, marks
     * the touched visits through SyncStatusFlag afterwards.
     */
    public static void splitBeforeSync() {
        splitOrders(false, true, "");
    }

    /**
     * The condition is pasted verbatim after "oh.Edit <> 1" in SQL_INSERT_NEED_SPLIT, so it must
     * be empty or start with a connective such as "AND ...". Every early return inside the try
     * skips setTransactionSuccessful, while the finally block still drops the temporary tables and
     * ends the transaction.
     */
    private static void splitOrders(boolean commit, boolean isLockVisit, String condition) {
        if (!MainDbProvider.isOpened())
            return;

        if (!isEnableSplitting()) {
            return;
        }

        // Everything below, including the temporary table creation, runs inside this one
        // transaction, and the finally block ends it.
        MainDbProvider.beginTransaction();
        try {
            // Creates the scratch tables. Every later statement reads or writes them, so this must
            // run before any other SQL.
            prepareEnv();
            StringBuilder fields = new StringBuilder(), selectFields = new StringBuilder(),
                    fields2 = new StringBuilder(), selectFields2 = new StringBuilder();

            // fetch field name for production custom field
            String fieldName = MainDbProvider.queryForString(SQL_FETCH_PRODUCT_CUSTOMFIELD);
            // Without a production custom field there is nothing to split on, so the method stops
            // before touching any order.
            if (fieldName == null)
                return;

            // fetch NA value id
            int naId = MainDbProvider.queryForInt(SQL_FETCH_NA_ID.replace("[FIELD_NAME]", fieldName));

            // Fills OrderedProducts with one row per order line of not-synced, non-edited orders.
            // A product with no custom field value falls back to the value id captioned 'ru', so
            // every row has a Production.
            MainDbProvider.execSQL(SQL_INSERT_NEED_SPLIT.replace("[FIELD_NAME]", fieldName).replace("[CONDITION]", condition));

            // fetch field names for INSERT INTO ORDER TBL statemant
            try (Cursor cursor = MainDbProvider.query("PRAGMA table_info(tblOutletOrderH)")) {
                while (cursor.moveToNext()) {
                    String field = cursor.getString(1);
                    fields.append(field);
                    // The copied header takes the new order number from the AlreadyNumberedOrders
                    // mapping in place of the old one.
                    if ("OrderNo".equals(field)) {
                        selectFields.append("num.OrderNoNew");
                    } else if ("OLOrderAmount".equals(field)) {
                        // The header discount is a percentage applied to the recomputed sum. For
                        // example, a sum of 200 with Discount 10 gives 200 - 200*0.1 = 180,
                        // rounded to 2 places. A zero discount keeps the sum unchanged.
                        selectFields.append("CASE WHEN ooh.Discount = 0.0 THEN navat." + "OLOrderAmount ELSE ROUND(navat." + "OLOrderAmount - (navat." + "OLOrderAmount * (ooh.Discount / 100.0)), 2) END OLOrderAmount");
                    } else if ("VAT_Sum".equals(field)) {
                        selectFields.append("CASE WHEN ooh.Discount = 0.0 THEN navat." + "VAT_Sum ELSE ROUND(navat." + "VAT_Sum - (navat." + "VAT_Sum * (ooh.Discount / 100.0)), 2) END VAT_Sum");
                    } else {
                        selectFields.append("ooh." + field);
                    }

                    // Commas are added between columns only, so the last column gets no trailing
                    // separator.
                    if (!cursor.isLast()) {
                        fields.append(",");
                        selectFields.append(",");
                    }
                }
            }

            // fetch field names for INSERT INTO ORDERDTL TBL statemant
            try (Cursor cursor = MainDbProvider.query("PRAGMA table_info(tblOutletOrderD)")) {
                while (cursor.moveToNext()) {
                    String field = cursor.getString(1);
                    fields2.append(field);
                    // Detail rows keep every column of the source line except OrderNo, which is
                    // taken from the mapping.
                    if ("OrderNo".equals(field)) {
                        selectFields2.append("num.OrderNoNew");
                    } else {
                        selectFields2.append("od." + field);
                    }
                    if (!cursor.isLast()) {
                        fields2.append(",");
                        selectFields2.append(",");
                    }
                }
            }

            // fetch data for splitting
            MainDbProvider.execSQL(SQL_INSERT_REQ_ORDERS.replace("[SPLIT_ITEMS]", SQL_FETCH_SPLITING_ITEMS));

            // drop orders which need no splitting
            MainDbProvider.execSQL(SQL_DELETE_NOT_REQ_ITEMS);

            // Copies the NA rows into RequiredSplitNa, but only for orders that still hold at
            // least one other production for the same visit. An order made up only of NA products
            // was already removed in the previous step.
            MainDbProvider.execSQL(SQL_FETCH_NA_PRODUCTS.replace("[ID_NA]", String.valueOf(naId)));

            // clean up tmp tale with NA products
            MainDbProvider.execSQL(SQL_CLEAN_REQ_SPLIT);

            // if nothing to split, than stop logic
            if (MainDbProvider.queryForInt("SELECT COUNT(*) FROM RequiredSplit") == 0) {
                // Nothing left to split, such as when every order holds a single production. The
                // method returns without marking the transaction successful.
                return;
            }

            // insert in before to getting new order numbers
            MainDbProvider.execSQL(SQL_INSERT_NUMBERED_ORDERS);

            // SQL_INSERT_NUMBERED_ORDERS has just given one group per order its own number. This
            // query returns the remaining RequiredSplit groups plus every NA group, and each of
            // these needs a fresh number.
            try (Cursor cur = MainDbProvider.query(SQL_FETCH_UNNUMBERED_ORDERS)) {
                // An empty result returns here, and the finally block still cleans up.
                if (!cur.moveToFirst())
                    return;

                // Fresh numbers are consecutive from the counter's value. For example, three rows
                // with a counter value of 500 get 500, 501 and 502, because the number is not
                // increased after the last row.
                long orderNewNo = Counters.getNewOrderNo();
                do {
                    long oldOrder = cur.getLong(0),
                            clntId = cur.getLong(2);
                    String prName = cur.getString(1);

                    // Each call adds a new mapping row from the old order and production to the
                    // new number.
                    MainDbProvider.execSQL("REPLACE INTO AlreadyNumberedOrders(" +
                            "OrderNo,OrderNoNew,Production,OlCard_id)" +
                            "values(?,?,?,?)", oldOrder, orderNewNo, prName, clntId);

                    // Skipping the increment on the last row leaves orderNewNo equal to the last
                    // number actually used.
                    if (!cur.isLast()) {
                        orderNewNo += 1;
                    }
                } while (cur.moveToNext());
            }

            // updating products with new order number
            MainDbProvider.execSQL(SQL_UPDATE_ORDER_NO);

            // inserting  VAT and  amount on Outlet Order Header
            MainDbProvider.execSQL(SQL_INSERT_NEW_VAT_AMOUNT);
            // Sums per new order, rounded to that order's price precision. For example, qty 2 at
            // price 50 with VAT 20 gives an amount of 100 and a VAT_Sum of 100*0.2 = 20.
            MainDbProvider.execSQL(SQL_INSERT_VAT_SUM);

            // insert new order headers
            MainDbProvider.execSQL(SQL_INSERT_ORDER_HEADERS.replace("[FIELDS]", fields.toString()).replace("[SELECT_FIELDS]", selectFields.toString()));

            // insert new order details
            MainDbProvider.execSQL(SQL_INSERT_ORDER_DETAILS.replace("[FIELDS]", fields2.toString()).replace("[SELECT_FIELDS]", selectFields2.toString()));

            // SQL_INSERT_ORDER_DETAILS copied every line of the old order to each new number, and
            // this step keeps only the lines whose product sits under that number in
            // OrderedProducts. It also trims the order that kept its number, because its
            // other-production rows were renumbered.
            MainDbProvider.execSQL(SQL_CLEAN_ORDER_DETAILS);

            // updating counter
            Counters.getNewOrderNo();

            // Only splitBeforeSync passes true, and then every visit with rows in OrderedProducts
            // that is not being edited gets its SyncStatus changed through SyncStatusFlag.
            if (isLockVisit) {
                // lock modified visits
                MainDbProvider.execSQL(SQL_LOCK_CTX_VISITS);
            }

            // Both callers pass commit as false, so the shown callers always reach
            // setTransactionSuccessful when the method gets this far.
            if (!commit) {
                MainDbProvider.setTransactionSuccessful();
            }
        } finally {
            // Drops the temporary tables before the transaction ends, on success and on every
            // early return or exception.
            cleanUpEnv();
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Cleaning temporary tables
     */
    private static void cleanUpEnv() {
        // Uses DROP TABLE IF EXISTS, so this step does not fail when creation stopped partway.
        MainDbProvider.execBlock(TMP_DROP_TABLE);
    }

    /**
     * Creating temporary tables
     */
    private static void prepareEnv() {
        // Plain CREATE TEMPORARY TABLE statements. If a table with the same name is already
        // present on this connection, this step fails.
        MainDbProvider.execBlock(TMP_TABLES);
    }
}
