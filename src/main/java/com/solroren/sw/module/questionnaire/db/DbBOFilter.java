/*
 * Builds SQL text that narrows and sorts questionnaire business object lists, and works out which
 * object kinds a questionnaire's sections refer to. getAdditionalFilter joins product classifier,
 * outlet classifier, property-list and text search conditions in that order; each part is either
 * empty or starts with AND, so the result can be appended to an existing WHERE clause. getSortSql
 * supplies the ORDER BY text, and getBoTypes adds up the distinct ObjectType values linked to the
 * questionnaire's sections.
 */
package com.solroren.sw.module.questionnaire.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;

public class DbBOFilter {

    /**
     * BO_PRODUCT and BO_EQUIPMENT are 1 and 2, so if ObjectType holds only these, getBoTypes
     * returns 1, 2, or 3 when both kinds are present.
     */
    public static final int BO_PRODUCT = 1;
    public static final int BO_EQUIPMENT = 2;

    private final static String SQL_BO_TYPES = "SELECT sum(DISTINCT dbo.ObjectType) boTypes " +
            "FROM tblDocumentSections ds " +
            "INNER JOIN tblDocumentBO dbo " +
            "ON ds.BO_Id = dbo.BO_Id " +
            "WHERE ds.Document_Id = '[questionnaireId]'";

    public static int getBoTypes(String questionnaireId) {
        // The id is escaped before it goes inside the quoted placeholder in SQL_BO_TYPES.
        return MainDbProvider.queryForInt(SQL_BO_TYPES.replace("[questionnaireId]", quoteLiteral(questionnaireId)));
    }

    private static String quoteLiteral(String value) {
        // Doubling single quotes keeps the value inside the SQL string literal; null becomes an
        // empty literal rather than the text null.
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Keeps rows whose Reference_id equals 'I_' plus the id of an item carrying any of the listed
     * upl ids for the given object type; the id list is pasted in as written.
     */
    private final static String SQL_UPL_FILTER_CONDITION = " AND ( Reference_id IN ( SELECT 'I_' || ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN(" +
            "[uplFilterItems]" + ") AND up.upl_id=ui.upl_id AND up.objectType=" +
            "[objectType]" + " ) ) ";

    private final static String[] PRODUCT_SEARCH_CONDITION = {"ProductCode", "ProductName", "EANCode"};
    private final static String[] POS_SEARCH_CONDITION = {"ScanCode", "POS_Name", "Invent_No", "Serial_No"};

    /**
     * Example: categories [3,5] and typeId 7 give " AND (ProdCategory_Id IN (3,5) )  AND
     * PosType_id=7 " followed by any property-list and search parts.
     */
    static String getAdditionalFilter(int bo, QuestionnaireFilterHolder filterHolder) {
        StringBuilder sb = getProductClassifierFilter(filterHolder.getFilterProductInfo());
        sb.append(getPosClassifierFilter(filterHolder));
        sb.append(" ").append(getUplFilter(bo, filterHolder.getUplIds()));
        sb.append(getSearchString(bo, filterHolder.getSearchOrder())).append(" ");
        return sb.toString();
    }

    static String getSortSql(QuestionnaireFilterHolder filterHolder) {
        String sort = filterHolder.getSortString();
        // With no sort chosen, rows are sorted by Name ascending using localized collation.
        return sort == null ? " Name COLLATE LOCALIZED ASC " : sort;
    }

    /**
     * The category, group and type sets are ORed inside one parenthesised AND group. Example:
     * groups [2] and types [4] with no categories give " AND ( ProdGroup_Id IN (2)  OR
     * ProductType_Id IN (4) ) ".
     */
    private static StringBuilder getProductClassifierFilter(ProductFiltersTreeAdapter.ProductInfoModel model) {
        StringBuilder builder = new StringBuilder();
        if (model != null) {
            if (model.categories != null)
                builder.append(" AND (ProdCategory_Id IN (")
                        .append(TextUtils.join(",", model.categories)).append(") ");

            if (model.groups != null)
                builder.append(model.categories != null ? " OR " : " AND (")
                        .append(" ProdGroup_Id IN (")
                        .append(TextUtils.join(",", model.groups)).append(") ");

            if (model.types != null)
                builder.append(model.categories == null && model.groups == null ? " AND (" : " OR ")
                        .append(" ProductType_Id IN (")
                        .append(TextUtils.join(",", model.types)).append(") ");
            if (model.categories != null || model.groups != null || model.types != null)
                builder.append(") ");
        }
        return builder;
    }

    private static StringBuilder getPosClassifierFilter(QuestionnaireFilterHolder filterHolder){
        StringBuilder builder = new StringBuilder();
        // Only the most specific outlet classifier is applied, in the order type, group, category;
        // -1 marks an unset level.
        if (filterHolder.getTypeId() != -1L) {
            builder.append(" AND PosType_id=" + filterHolder.getTypeId());
        } else if (filterHolder.getGroupId() != -1L) {
            builder.append(" AND PosGroup_id=" + filterHolder.getGroupId());
        } else if (filterHolder.getCategoryId() != -1L) {
            builder.append(" AND PosCategory_id=" + filterHolder.getCategoryId());
        }
        return builder;
    }

    /**
     * A null id list adds no condition.
     */
    private static String getUplFilter(int bo, String uplIds){
        return uplIds != null ?
                SQL_UPL_FILTER_CONDITION.replace("[uplFilterItems]", uplIds)
                        .replace("[objectType]", String.valueOf(bo)) : "";
    }

    private static String getSearchString(int bo, String searchOrder) {
        String searchStr = "";
        if (!TextUtils.isEmpty(searchOrder)) {
            // Product columns are searched for BO_PRODUCT, and the outlet equipment columns for
            // any other bo value.
            searchStr = Utils.genSearchStr(bo == BO_PRODUCT ? PRODUCT_SEARCH_CONDITION : POS_SEARCH_CONDITION, searchOrder);
        }
        return searchStr;
    }
}
