/*
 * Builds the SQL that lists product stock held in warehouses whose VAN flag is 1, and counts such
 * warehouses. RemainProductsFiltersParams carries the filter state and can travel as a Parcelable.
 * DbRemainderProductsListCmd.update fills the placeholders of one query template from those params
 * and stores the text in the inherited mSqlCmd. getItems then hands that text to
 * RemainderProductDao, so calling update again re-targets the same command object with new
 * filters.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RemainderProductDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RemainderProductModel;
import com.solroren.dbProviders.mainDb.SqlCmd;

import java.util.List;

public class DbRemainderProducts {

    /**
     * Counts the warehouse rows flagged VAN = 1; getVanNumber returns that count, not a warehouse
     * id.
     */
    private static final String GET_VAN_NUMBER = "SELECT count(VAN) FROM tblWarehouses WHERE VAN == 1 ";

    /**
     * The pref subquery folds preferences 52, 53 and 350 into one row: local names apply only when
     * both 52 and 53 are '1' (sum = 2), local codes are off when 52 is '0', and long names when
     * 350 is '1'. It also picks the customer of the [W_ID_VAN] warehouse for the local-product
     * join. Each bracketed token is swapped by update.
     */
    private static final String GET_PRODUCTS_LIST_SQL =
            "SELECT p.Product_Id _id, " +
            "(CASE WHEN longNames THEN (CASE WHEN useLocalNames THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END) " +
            "ELSE (CASE WHEN useLocalNames THEN ifnull(l.LocalProductShortName,p.ProductShortName) ELSE p.ProductShortName END) END) Name, " +
            "p.IsProductWeight, " +
            "s.Stock " +
            "FROM tblProductStocks s, " +
            "( SELECT " +
                "sum(pref_id IN (52, 53) AND prefValue = '1') = 2 useLocalNames, " +
                "max(pref_id = 52 AND prefValue = '0') noLocalCodes, " +
                "max( pref_id = 350 AND prefValue = '1') longNames, " +
                "( SELECT Cust_Id FROM tblwarehouses WHERE W_Id = '[W_ID_VAN]') Cust_Id " +
                "FROM tblPreferences " +
                "WHERE Pref_id IN (52, 53, 350) " +
            ") pref " +
            "INNER JOIN tblProducts p ON s.Product_Id = p.Product_Id " +
            "INNER JOIN tblWarehouses w ON w.W_Id = s.W_Id " +
            "LEFT JOIN tblLocalProducts l ON l.Product_id = p.Product_id AND pref.Cust_Id = l.Cust_Id " +
            "WHERE w.VAN == 1 AND (pref.noLocalCodes OR l.Product_id IS NOT NULL) " +
            "[ZERO STOCK] " +
            "[VAN_FILTER] " +
            "[CLASSIFIER] " +
            "[SEARCH] " +
            "[SORT_ORDER]";

	public static int getVanNumber() {
        return MainDbProvider.queryForInt(GET_VAN_NUMBER);
	}

    /**
     * Factory that returns a command already filled from the given params.
     */
    public static DbRemainderProductsListCmd createRemainderProductsList(RemainProductsFiltersParams params) {
        return new DbRemainderProductsListCmd(params);
    }

    public static class DbRemainderProductsListCmd extends SqlCmd {

        public DbRemainderProductsListCmd(RemainProductsFiltersParams params) {
            update(params);
        }

        /**
         * Runs whatever query the latest update call produced.
         */
        public List<RemainderProductModel> getItems() {
            return RemainderProductDao.get().getRemainderProductList(mSqlCmd);
        }

        /**
         * Every fragment defaults to an empty string, so an unset filter simply removes its
         * placeholder from the template.
         */
        public void update(RemainProductsFiltersParams params) {
            String sortSQL = "";
            String removeZeroSQL = "";
            String vanFilterSQL = "";
            String classifierFilterSQL = "";
            String searchSQL = "";
            // The trimmed order is glued onto "p.Product", e.g. "Name DESC" gives "ORDER BY
            // p.ProductName DESC".
            if (!TextUtils.isEmpty(params.mSortOrder))
                sortSQL = "ORDER BY p.Product" + params.mSortOrder.trim();
            // Normalised here because escapeLiteral is applied to mVANId below whether or not it
            // is empty, and it calls replace on its argument.
            if (params.mVANId == null) {
                params.mVANId = "";
            }
            if (params.mRemoveZeroStock) {
                removeZeroSQL = " AND s.Stock <> 0";
            }
            // Only a non-empty id narrows rows to a single warehouse; the id is quoted after its
            // apostrophes are doubled.
            if (!TextUtils.isEmpty(params.mVANId)) {
                vanFilterSQL = " AND s.W_Id = " + "'" + escapeLiteral(params.mVANId) + "' ";
            }
            classifierFilterSQL = getClassifierFilter(params.mCategories, params.mGroups, params.mTypes);
            // The search text is appended verbatim after the other WHERE conditions, so it must
            // carry its own leading connector such as AND.
            if (!TextUtils.isEmpty(params.mSearchQuery)) {
                searchSQL = params.mSearchQuery;
            }
            // String.replace swaps every literal occurrence of each token, so the order of these
            // calls does not change the result.
            mSqlCmd = GET_PRODUCTS_LIST_SQL.replace("[SORT_ORDER]", sortSQL)
                    .replace("[VAN_FILTER]", vanFilterSQL)
                    .replace("[W_ID_VAN]", escapeLiteral(params.mVANId))
                    .replace("[CLASSIFIER]", classifierFilterSQL)
                    .replace("[SEARCH]", searchSQL)
                    .replace("[ZERO STOCK]", removeZeroSQL);
        }
    }

    /**
     * Doubles single quotes for a SQL string literal, e.g. O'Neil becomes O''Neil.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * A null list means no filter on that field. The present lists are OR-ed inside one AND group.
     * For example, categories [1,2] and types [5] give " AND (ProdCategory_Id IN (1,2)  OR
     * ProductType_Id IN (5) ) ". Ids are joined without quotes, and a non-null empty list still
     * emits its IN clause.
     */
    private static String getClassifierFilter(List<String> categories, List<String> groups, List<String> types) {
        StringBuilder categoryBuilder = new StringBuilder();

        if (categories != null) {
            categoryBuilder.append(" AND (ProdCategory_Id IN (");
            categoryBuilder.append(TextUtils.join(",", categories));
            categoryBuilder.append(") ");
        }

        // Opens the group only if categories did not already open it.
        if (groups != null) {
            categoryBuilder.append(categories != null ? " OR " : " AND (");
            categoryBuilder.append(" ProdGroup_Id IN (");
            categoryBuilder.append(TextUtils.join(",", groups));
            categoryBuilder.append(") ");
        }

        if (types != null) {
            // Types open the group only when neither earlier list did.
            categoryBuilder.append((categories == null && groups == null) ? " AND (" : " OR ");
            categoryBuilder.append(" ProductType_Id IN (");
            categoryBuilder.append(TextUtils.join(",", types));
            categoryBuilder.append(") ");
        }

        // Closes the parenthesis opened by whichever list came first.
        if (categories != null || groups != null || types != null) {
            categoryBuilder.append(") ");
        }

        return categoryBuilder.toString();
    }

    /**
     * Each product column is wrapped in ifnull, so a null column yields an empty string instead of
     * null.
     */
    public static String[] getSearchProjection() {
        return new String[]{
                "ifnull(p.ProductCode, '')",
                "ifnull(p.LocalProductCode,'')",
                "ifnull(p.ProductName,'')",
                "ifnull(p.ProductShortName,'')",
                "ifnull(p.LocalProductName, '')",
                "ifnull(p.LocalProductShortName, '')",
                "ifnull(p.EANCode, '')"
        };
    }

    /**
     * Filter state for the remainder list. The Parcel constructor must read fields in exactly the
     * order writeToParcel writes them. mWarehouseId, mSearchString, isVanFilterEnabled,
     * isBalanceFilterEnabled and isOrderFilterEnabled are not read by update.
     */
    public static class RemainProductsFiltersParams implements Parcelable {

        public String mWarehouseId;
        public boolean mRemoveZeroStock = false;
        public List<String> mCategories = null;
        public List<String> mGroups = null;
        public List<String> mTypes = null;
        public String mSearchQuery;
        public String mSortOrder;
        public String mVANId = "";
        public String mVANDefaultId = "";
        public boolean isVanFilterEnabled;
        public boolean isBalanceFilterEnabled;
        public boolean isOrderFilterEnabled;
        public String mSearchString;

        public RemainProductsFiltersParams() {
        }

        /**
         * Sets the default and the current VAN together, so clear later restores this value.
         */
        public void setVANdefaultId(String vanDefaultId) {
            mVANDefaultId = vanDefaultId;
            mVANId = vanDefaultId;
        }

        /**
         * The array sizes 5 and 4 must match the counts writeToParcel writes, or Parcel's array
         * reads fail on the length check. mSearchString is not among the parceled values.
         */
        protected RemainProductsFiltersParams(Parcel in) {
            String[] strings = new String[5];
            in.readStringArray(strings);
            mWarehouseId = strings[0];
            mSearchQuery = strings[1];
            mSortOrder = strings[2];
            mVANId = strings[3];
            mVANDefaultId = strings[4];

            // createStringArrayList returns null for a list written as null, so "no filter"
            // survives the round trip.
            mCategories = in.createStringArrayList();
            mGroups = in.createStringArrayList();
            mTypes = in.createStringArrayList();

            // Boolean order: zero-stock removal, then the VAN, balance and order flags.
            boolean[] booleans = new boolean[4];
            in.readBooleanArray(booleans);
            mRemoveZeroStock = booleans[0];
            isVanFilterEnabled = booleans[1];
            isBalanceFilterEnabled = booleans[2];
            isOrderFilterEnabled = booleans[3];
        }

        public static final Creator<RemainProductsFiltersParams> CREATOR = new Creator<RemainProductsFiltersParams>() {
            @Override
            public RemainProductsFiltersParams createFromParcel(Parcel in) {
                return new RemainProductsFiltersParams(in);
            }

            @Override
            public RemainProductsFiltersParams[] newArray(int size) {
                return new RemainProductsFiltersParams[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(new String[]{mWarehouseId, mSearchQuery, mSortOrder, mVANId, mVANDefaultId});

            dest.writeStringList(mCategories);
            dest.writeStringList(mGroups);
            dest.writeStringList(mTypes);

            dest.writeBooleanArray(new boolean[]{mRemoveZeroStock, isVanFilterEnabled, isBalanceFilterEnabled, isOrderFilterEnabled});
        }

        /**
         * Resets only the warehouse, the classifier lists and the VAN; zero-stock removal, search,
         * sort and the three flags keep their values.
         */
        public void clear() {
            mWarehouseId = null;
            mCategories = null;
            mGroups = null;
            mTypes = null;
            mVANId = mVANDefaultId;
        }
    }

}
