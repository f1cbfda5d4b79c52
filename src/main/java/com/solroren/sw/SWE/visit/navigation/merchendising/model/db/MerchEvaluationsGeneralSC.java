/*
 * Loads the general evaluation rows for one facing place, standard and target type into a cached
 * list by filling an SQL template and running it on the main database. setQueryParams passes the
 * target type, facing place, standard and rule filter from the list state to the inherited
 * overload. initDataSynchronously runs the command and stores the rows, getData returns them, and
 * destroy empties the list. getQuery fills the sort, search and rule-filter placeholders from the
 * current sort type, search text and filter expression.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.GeneralListEntry;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;

import java.util.ArrayList;
import java.util.List;

public class MerchEvaluationsGeneralSC extends MerchEvaluationsBaseSC<GeneralListEntry> {
    /**
     * The shown result comes from the edited-card table first, then from hibernated results for
     * the edited outlet (used only when no Edit=0 card with the same id exists), then from the
     * common result of the card with Edit=1. For DataType 2, '0' and '1' map to label
     * placeholders. The target is wrapped in brackets, and '[]' or NULL becomes empty: TargetValue
     * '5' gives '[5]', while a DataType 1 value with no lookup caption gives ''.
     */
    private static final String sSqlCmdGeneral =
            "SELECT fpmeul.FP_Id," +
            "       fpmeul.MS_Id," +
            "       fpmeul.EU_Id," +
            "       eu.ShortName," +
            "       COALESCE(mcr_e.ResultValue, mcr_h.ResultValue, mcr.ResultValue) ResultValue," +
            "       CASE WHEN eu.DataType=2 THEN" +
            "         CASE COALESCE(mcr_e.ResultValue, mcr_h.ResultValue, mcr.ResultValue)" +
            "           WHEN '0' THEN '[Label_No]'" +
            "           WHEN '1' THEN '[Label_Yes]'" +
            "           ELSE NULL" +
            "         END " +
            "       ELSE COALESCE(mcr_e.ResultValue, mcr_h.ResultValue, mcr.ResultValue) END ResultValueDisplayText," +
            "       eu.DataType," +
            "       fpmeul.Required," +
            "       ifnull(nullif('['||CASE WHEN eu.DataType=2 AND fpmeul.TargetValue='0' THEN '[Label_No]' " +
            "                               WHEN eu.DataType=2 AND fpmeul.TargetValue='1' THEN '[Label_Yes]' " +
            "                               WHEN eu.DataType=1 THEN (SELECT ValueCaption " +
            "                                                          FROM tblEvaluationUnitLookupItems " +
            "                                                         WHERE fpmeul.TargetValue=Value_ID AND eu.EU_id=EU_id LIMIT 1) " +
            "                               ELSE fpmeul.TargetValue END" +
            "                   ||']'," +
            "               '[]')," +
            "           '') TargetValue," +
            "           fpmeul.ShowInPDA ShowTargetValue " +
            "FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu LEFT JOIN tblMSCommonResult mcr ON mcr.OLCard_Id=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND mcr.FP_Id=fpmeul.FP_Id AND mcr.MS_Id=fpmeul.MS_Id AND mcr.EU_Id=fpmeul.EU_Id " +
            "                                                      LEFT JOIN tblMSCommonResult_E mcr_e ON mcr_e.OLCard_Id=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND mcr_e.FP_Id=fpmeul.FP_Id AND mcr_e.MS_Id=fpmeul.MS_Id AND mcr_e.EU_Id=fpmeul.EU_Id " +
            "                                                      LEFT JOIN (SELECT mcr_int.* FROM hMSCommonResult mcr_int, tblOutletCardH ch WHERE mcr_int.HiberID=ch.Ol_Id AND ch.Edit=1 AND " +
            "                                                                  NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE OlCard_Id=ch.OlCard_Id AND Edit=0)" +
            "                                                                ) mcr_h ON mcr_h.FP_Id=fpmeul.FP_Id AND mcr_h.MS_Id=fpmeul.MS_Id AND mcr_h.EU_Id=fpmeul.EU_Id " +
            "WHERE fpmeul.EU_Id=eu.EU_Id AND fpmeul.TargetType=[TargetType] AND fpmeul.FP_Id='[FP_Id]' AND fpmeul.MS_Id=[MS_Id] " +
            "[Search_Condition] " +
            "[filter_rule_Condition] " +
            "/*[filter_to_validate]*/ " +
            "ORDER BY [SortColumn]";
    /**
     * Starts empty, so getData before the first load returns an empty list rather than null.
     */
    private List<GeneralListEntry> mData = new ArrayList<>();

    @Override
    public void setQueryParams(ListStateHolder listStateHolder) {
        setQueryParams(
                listStateHolder.mTargetType,
                listStateHolder.mFPId,
                listStateHolder.mFPStandard,
                listStateHolder.mRulesFilterExpression);
    }

    @Override
    public List<GeneralListEntry> getData() {
        return mData;
    }

    @Override
    public void initDataSynchronously() {
        // Swaps in a new list instead of filling the old one, so a list obtained earlier from
        // getData keeps its previous rows.
        mData = MainDbProvider.queryForList(GeneralListEntry::new, getSqlCommand());
    }

    @Override
    public void destroy() {
        super.destroy();

        // Runs after the base cleanup and leaves the field non-null, so getData still returns an
        // empty list afterwards.
        mData.clear();
    }

    @Override
    protected String getQuery() {
        // eOff keeps the configured SortOrder with the name as tie-breaker; eAsc sorts by name
        // ascending and any other type descending. In the search, '^' is doubled before '_' and
        // '%' are escaped so the added escapes are not doubled again: 50%_a becomes 50^%^_a.
        String order = mSortType == eSortType.eOff ? "fpmeul.SortOrder, eu.ShortName " : "eu.ShortName " + (mSortType == eSortType.eAsc ? "ASC" : "DESC");
        // '^' is the LIKE escape character; quotes are doubled to keep the literal intact
        String search = mSearchText != null && mSearchText.length() > 0 ? "AND eu.ShortName LIKE '%" + mSearchText.replace("'", "''").replace("^", "^^").replace("_","^_").replace("%","^%") + "%' ESCAPE '^'" : "";

        // The rule expression is inserted as is after the MS_Id test, so a non-empty value must
        // begin with a connective such as AND.
        return sSqlCmdGeneral.replace("[SortColumn]", order)
                .replace("[Search_Condition]", search)
                .replace("[filter_rule_Condition]", mRulesFilterExpression != null ? mRulesFilterExpression : "");
    }
}
