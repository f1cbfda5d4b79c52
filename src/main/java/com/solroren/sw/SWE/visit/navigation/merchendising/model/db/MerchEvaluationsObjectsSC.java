/*
 * Builds and runs the list query of a product or POS page, one ProductsPosListEntry per object
 * link of the facing place and standard. The page state arrives through
 * setQueryParams(ListStateHolder), which sets the base fields and keeps the state's product, POS,
 * UPL and evaluation filter choices. getQuery turns those into SQL conditions, the base
 * getSqlCommand fills the remaining placeholders, and initDataSynchronously runs the result and
 * keeps the rows for getData. setQueryParams must therefore come before initDataSynchronously,
 * because getQuery reads the target, search and sort it sets.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.ProductsPosListEntry;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Product or POS objects of one facing place and standard with their evaluations, one row per
 * object link (tblFacingPlacesMSObjectLinks). The evaluations of a row are packed as
 * ProductsPosListEntry reads them: per unit "name∅∇value∅∇required∅∇unit id∅∇data type", units
 * joined by "⊗⊕", and their target values likewise ("⓿⓿" for none). A result is the working one,
 * else the hibernated one of a new visit, else the saved one; yes/no values are shown as the
 * labels, lookup values by their caption.
 */
public class MerchEvaluationsObjectsSC extends MerchEvaluationsBaseSC<ProductsPosListEntry> {

    /**
     * Link object types listed in the IN clause; a Pos target uses POS_OBJECT_TYPES, and every
     * other target uses this product list.
     */
    static final String PRODUCT_OBJECT_TYPES = "0, 2, 3, 4, 5, 10";
    static final String POS_OBJECT_TYPES = "6, 8, 9";

    /**
     * The outlet card being edited (Edit=1); LIMIT 1 keeps the subquery scalar, and with no such
     * card it is NULL, so no result matches it.
     */
    private static final String CARD = "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)";
    /**
     * Outlet of an edited card that has no saved (Edit=0) row, which is the new-visit case; it is
     * compared with HiberID, so with no such card the hibernated lookup finds nothing.
     */
    private static final String HIBER_OUTLET = "(SELECT ch.OL_Id FROM tblOutletCardH ch WHERE ch.Edit=1 " +
            "AND NOT EXISTS (SELECT 1 FROM tblOutletCardH cs WHERE cs.OLCard_Id=ch.OLCard_Id AND cs.Edit=0) LIMIT 1)";
    /**
     * Begins with a bare FP_Id so callers put "alias." in front, and [a] becomes the same alias;
     * it ties a result row to the current link l and unit eul.
     */
    private static final String RESULT_KEY = "FP_Id=l.FP_Id AND [a].MS_ID=l.MS_ID AND [a].Eu_Id=eul.Eu_Id " +
            "AND [a].ObjectType=l.ObjectType AND [a].Object_id=l.Object_id";

    /**
     * COALESCE takes the first non-NULL value, so a working row whose value is NULL falls through
     * to the hibernated result, then to the saved one.
     */
    private static final String RESULT_VALUE = "COALESCE(" +
            "(SELECT re.ResultValue FROM tblMSObjectResult_E re WHERE re.OLCard_Id=" + CARD + " AND re." + RESULT_KEY.replace("[a]", "re") + "), " +
            "(SELECT rh.ResultValue FROM hMSObjectResult rh WHERE rh.HiberID=" + HIBER_OUTLET + " AND rh." + RESULT_KEY.replace("[a]", "rh") + " LIMIT 1), " +
            "(SELECT rs.ResultValue FROM tblMSObjectResult rs WHERE rs.OLCard_Id=" + CARD + " AND rs." + RESULT_KEY.replace("[a]", "rs") + "))";

    /** Every object the links can name, by link object type. */
    private static final String OBJECTS =
            "SELECT 0 ObjectType, CAST(Product_Id AS TEXT) Object_id, ProductShortName Name, IsConcurrent FROM tblProducts " +
            "UNION ALL SELECT 2, CAST(ProdGroup_Id AS TEXT), ProdGroupShortName, IsConcurrent FROM tblProductGroups " +
            "UNION ALL SELECT 3, CAST(ProductType_Id AS TEXT), ProductTypeShortName, IsConcurrent FROM tblProductTypes " +
            "UNION ALL SELECT 4, HLCode, ProductCombineShortName, IsConcurrent FROM tblProductCombine " +
            "UNION ALL SELECT 5, CAST(ProductBrand_ID AS TEXT), ProductBrand_Name, 0 FROM tblProductBrands " +
            "UNION ALL SELECT 6, CAST(POS_Id AS TEXT), POS_Name, IsConcurrent FROM tblPOS " +
            "UNION ALL SELECT 8, CAST(POSType_Id AS TEXT), POSType_Name, IsConcurrent FROM tblPOSTypes";

    /**
     * Shared tail of both unit subqueries, so the evaluations and their target values list units
     * in the same order and pair up by position.
     */
    private static final String UNITS = "FROM tblFacingPlacesMSEvaluationUnitLinks eul, tblEvaluationUnits eu " +
            "WHERE eu.Eu_Id=eul.Eu_Id AND eul.FP_Id=l.FP_Id AND eul.MS_ID=l.MS_ID AND eul.TargetType=[TargetType] " +
            "ORDER BY eul.SortOrder, eu.ShortName";

    /**
     * '[FP_Id]', '[Label_Yes]' and '[Label_No]' are replaced with their quotes by the base class's
     * escaped strings. A yes/no value other than '0' or '1' becomes NULL and then ''. (x<>0) packs
     * Required as 0 or 1. An empty target value becomes the none marker so that its position is
     * kept.
     */
    private static final String sSqlCmdObjects =
            "SELECT l.FP_Id FP_Id, l.MS_ID MS_Id, ifnull(o.Name, l.Object_id) ObjShortName, l.Object_id Object_id, " +
            "ifnull(o.IsConcurrent, 0) IsConcurrent, ifnull(l.FaceQty, 0) FaceQty, ifnull(l.ProductQty, 0) ProductQty, " +
            "ifnull(l.Price, 0) Price, " +
            "ifnull((SELECT group_concat(ev, '\u2297\u2295') FROM (SELECT eu.ShortName || '\u2205\u2207' || " +
            "ifnull(CASE eu.DataType WHEN 2 THEN CASE " + RESULT_VALUE + " WHEN '0' THEN '[Label_No]' WHEN '1' THEN '[Label_Yes]' END " +
            "WHEN 1 THEN (SELECT li.ValueCaption FROM tblEvaluationUnitLookupItems li WHERE li.Eu_Id=eu.Eu_Id AND li.Value_Id=" + RESULT_VALUE + ") " +
            "ELSE " + RESULT_VALUE + " END, '') || '\u2205\u2207' || (ifnull(eul.Required, 0)<>0) || '\u2205\u2207' || eul.Eu_Id || " +
            "'\u2205\u2207' || eu.DataType ev " + UNITS + ")), '') evaluations, " +
            "ifnull((SELECT group_concat(tv, '\u2297\u2295') FROM (SELECT ifnull(nullif(CASE WHEN eu.DataType=2 AND eul.TargetValue='0' THEN '[Label_No]' " +
            "WHEN eu.DataType=2 AND eul.TargetValue='1' THEN '[Label_Yes]' " +
            "WHEN eu.DataType=1 THEN (SELECT li.ValueCaption FROM tblEvaluationUnitLookupItems li WHERE li.Eu_Id=eu.Eu_Id AND li.Value_Id=eul.TargetValue) " +
            "ELSE eul.TargetValue END, ''), '\u24ff\u24ff') tv " + UNITS + ")), '') evaluationsTargetValues " +
            "FROM tblFacingPlacesMSObjectLinks l LEFT JOIN (" + OBJECTS + ") o ON o.ObjectType=l.ObjectType AND o.Object_id=l.Object_id " +
            "WHERE l.FP_Id='[FP_Id]' AND l.MS_ID=[MS_Id] AND l.ObjectType IN ([object_types]) " +
            "[filter_Condition] " +
            "[filter_rule_Condition] " +
            "/*[filter_to_validate]*/ " +
            "ORDER BY [SortColumn]";

    /**
     * Starts empty, so getData before the first query returns an empty list; each query replaces
     * it.
     */
    private List<ProductsPosListEntry> mData = new ArrayList<>();
    private ListStateHolder.ProductInfo mProductInfo;
    private ListStateHolder.PosInfo mPosInfo;
    private String mUPLIds;
    private List<EUObjectEvaluationsListEntry> mEUFilterEntries;

    @Override
    public void setQueryParams(ListStateHolder listStateHolder) {
        setQueryParams(listStateHolder.mTargetType, listStateHolder.mFPId, listStateHolder.mFPStandard,
                listStateHolder.mRulesFilterExpression);
        // The state's own objects are kept, not copies, so later changes to them show up in the
        // next getQuery.
        mProductInfo = listStateHolder.mProductInfo;
        mPosInfo = listStateHolder.mPOSInfo;
        mUPLIds = listStateHolder.mUPLIds;
        mEUFilterEntries = listStateHolder.mEUFilterEntries;
    }

    @Override
    public List<ProductsPosListEntry> getData() {
        return mData;
    }

    @Override
    public void initDataSynchronously() {
        // getSqlCommand builds the query through getQuery, and each row is read by the
        // ProductsPosListEntry constructor.
        mData = MainDbProvider.queryForList(ProductsPosListEntry::new, getSqlCommand());
    }

    @Override
    public void destroy() {
        super.destroy();
        mData.clear();
    }

    @Override
    protected String getQuery() {
        // With sort off, rows are grouped by link object type and then by name; ascending or
        // descending sorts by name alone.
        String order = mSortType == eSortType.eOff ? "l.ObjectType, ObjShortName"
                : "ObjShortName " + (mSortType == eSortType.eAsc ? "ASC" : "DESC");
        StringBuilder filter = new StringBuilder();
        if (!TextUtils.isEmpty(mSearchText)) {
            // ^ is doubled first, so the escapes added after it are not doubled; the search
            // "50%_x" becomes the pattern '%50^%^_x%'.
            filter.append(" AND ifnull(o.Name, l.Object_id) LIKE ").append(DatabaseUtils.sqlEscapeString("%"
                    + mSearchText.replace("^", "^^").replace("_", "^_").replace("%", "^%") + "%")).append(" ESCAPE '^'");
        }
        // Product and POS targets each add their own tree filter; any other target adds none.
        if (mTargetType == TargetType.Products) {
            appendProductFilter(filter);
        } else if (mTargetType == TargetType.Pos) {
            appendPosFilter(filter);
        }
        if (!TextUtils.isEmpty(mUPLIds)) {
            // The comma-separated ids go into the IN list as written, so "3,7" gives UPL_Id IN
            // (3,7).
            filter.append(" AND l.Object_id IN (SELECT Item_Id FROM tblUPLPropertiesByItem WHERE UPL_Id IN (")
                    .append(mUPLIds).append("))");
        }
        if (mEUFilterEntries != null) {
            for (EUObjectEvaluationsListEntry entry : mEUFilterEntries) {
                // Entries without a value are skipped; every remaining entry adds an EXISTS, so an
                // object must have all the chosen results on the edited card. The unit id stands
                // in for eul.Eu_Id, because no eul is in scope here.
                if (!TextUtils.isEmpty(entry.getResultValue())) {
                    filter.append(" AND EXISTS (SELECT 1 FROM vwMSObjectResult r WHERE r.OLCard_Id=").append(CARD)
                            .append(" AND r.").append(RESULT_KEY.replace("[a]", "r").replace("eul.Eu_Id", String.valueOf(entry.getEU_Id())))
                            .append(" AND r.ResultValue=").append(DatabaseUtils.sqlEscapeString(entry.getResultValue())).append(")");
                }
            }
        }
        // A null rule expression adds nothing.
        return sSqlCmdObjects
                .replace("[object_types]", mTargetType == TargetType.Pos ? POS_OBJECT_TYPES : PRODUCT_OBJECT_TYPES)
                .replace("[filter_Condition]", filter.toString())
                .replace("[filter_rule_Condition]", mRulesFilterExpression != null ? mRulesFilterExpression : "")
                .replace("[SortColumn]", order);
    }

    /**
     * Products of the chosen categories, groups or types (any of them), for product links.
     */
    private void appendProductFilter(StringBuilder filter) {
        // With no category, group or type chosen, no condition is added.
        if (mProductInfo == null || (mProductInfo.mCategories == null && mProductInfo.mGroups == null && mProductInfo.mTypes == null)) {
            return;
        }
        // Conditions are joined with OR, so categories [1,2] and types [5] give "g.ProdCategory_Id
        // IN (1,2) OR t.ProductType_Id IN (5)".
        List<String> conditions = new ArrayList<>();
        if (mProductInfo.mCategories != null) {
            conditions.add("g.ProdCategory_Id IN (" + TextUtils.join(",", mProductInfo.mCategories) + ")");
        }
        if (mProductInfo.mGroups != null) {
            conditions.add("g.ProdGroup_Id IN (" + TextUtils.join(",", mProductInfo.mGroups) + ")");
        }
        if (mProductInfo.mTypes != null) {
            conditions.add("t.ProductType_Id IN (" + TextUtils.join(",", mProductInfo.mTypes) + ")");
        }
        // Only single-product links (type 0) are checked against the tree; links of other product
        // object types pass unchanged.
        filter.append(" AND (l.ObjectType<>0 OR l.Object_id IN (SELECT CAST(p.Product_Id AS TEXT) FROM tblProducts p " +
                "INNER JOIN tblProductTypes t ON t.ProductType_Id=p.ProductType_Id " +
                "INNER JOIN tblProductGroups g ON g.ProdGroup_Id=t.ProdGroup_Id WHERE ")
                .append(TextUtils.join(" OR ", conditions)).append("))");
    }

    /**
     * POS of the chosen type, else group, else category, for POS links.
     */
    private void appendPosFilter(StringBuilder filter) {
        if (mPosInfo == null) {
            return;
        }
        String condition;
        // The most specific choice wins: a type over a group, a group over a category, with -1
        // meaning no choice.
        if (mPosInfo.mTypeId != -1) {
            condition = "pt.POSType_Id=" + mPosInfo.mTypeId;
        } else if (mPosInfo.mGroupId != -1) {
            condition = "pt.POSGroup_Id=" + mPosInfo.mGroupId;
        } else if (mPosInfo.mCategoryId != -1) {
            condition = "pg.POSCategory_ID=" + mPosInfo.mCategoryId;
        } else {
            return;
        }
        // Only links to single POS (type 6) are checked, so links of types 8 and 9 always pass.
        filter.append(" AND (l.ObjectType<>6 OR l.Object_id IN (SELECT CAST(p.POS_Id AS TEXT) FROM tblPOS p " +
                "INNER JOIN tblPOSTypes pt ON pt.POSType_Id=p.POSType_Id " +
                "INNER JOIN tblPOSGroups pg ON pg.POSGroup_Id=pt.POSGroup_Id WHERE ")
                .append(condition).append("))");
    }
}
