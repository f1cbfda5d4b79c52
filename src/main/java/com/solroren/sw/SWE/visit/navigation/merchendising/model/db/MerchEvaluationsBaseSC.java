package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import android.database.DatabaseUtils;

import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;

import java.util.List;

/**
 * Evaluation list of one page of a merchandising standard (one facing place, standard and
 * target). The query of a subclass (getQuery) holds the placeholders [TargetType], [FP_Id],
 * [MS_Id], [Label_Yes] and [Label_No], filled in by getSqlCommand, and the mark
 * "[filter_to_validate]" (in a comment) where a check rule's condition can be tried.
 */
public abstract class MerchEvaluationsBaseSC<T> extends SqlCmd {

    /**
     * Told when a result of the page was changed.
     */
    public interface OnChangeListener {
        void onChanged();
    }

    protected TargetType mTargetType = TargetType.Unknown;
    protected String mFPId;
    protected int mMSId;
    protected String mRulesFilterExpression;
    protected String mSearchText;
    protected eSortType mSortType = eSortType.eOff;

    /**
     * Takes the page, its filters, search and sort from the page's state.
     */
    public abstract void setQueryParams(ListStateHolder listStateHolder);

    public abstract List<T> getData();

    /**
     * Runs the query and keeps its rows for getData.
     */
    public abstract void initDataSynchronously();

    protected abstract String getQuery();

    public void setQueryParams(TargetType targetType, String fpId, int msId, String rulesFilterExpression) {
        mTargetType = targetType;
        mFPId = fpId;
        mMSId = msId;
        mRulesFilterExpression = rulesFilterExpression;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public void setSortType(eSortType sortType) {
        mSortType = sortType == null ? eSortType.eOff : sortType;
    }

    /**
     * Drops what the command holds; the list is queried again before the next use.
     */
    public void destroy() {
        mSqlCmd = null;
    }

    @Override
    public String getSqlCommand() {
        mSqlCmd = getQuery()
                .replace("[TargetType]", String.valueOf(mTargetType.getId()))
                .replace("'[FP_Id]'", DatabaseUtils.sqlEscapeString(mFPId == null ? "" : mFPId))
                .replace("[MS_Id]", String.valueOf(mMSId))
                .replace("'[Label_Yes]'", DatabaseUtils.sqlEscapeString(SalesWorksApplication.getContext().getString(R.string.label_yes)))
                .replace("'[Label_No]'", DatabaseUtils.sqlEscapeString(SalesWorksApplication.getContext().getString(R.string.label_no)));
        return mSqlCmd;
    }
}
