/*
 * Builds and runs the SQL behind investment entry: set() writes rows into the staging table
 * tblInvestmentBySession_E, save() copies every staged row into tblInvestmentBySession, and
 * cancel() empties the staging table. DbInvestmentsListCmd assembles the list query from an
 * InvestmentsListState by filling the bracketed placeholders in GET_INVESTMENTS_LIST_SQL. The has*
 * methods run SELECT 1 probes and read any positive result as "a row exists".
 */
package com.solroren.sw.supervisor.investment.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentDao;
import com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentModel;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.investment.InvestmentsListState;

import java.util.List;

public class DbInvestment {

    /**
     * The session id is taken from the first row of tblEventExecutionSessionH_E. INSERT OR REPLACE
     * overwrites a staged row that conflicts on a unique key instead of failing.
     */
    private static final String SET_INVESTMENT_SQL = "INSERT OR REPLACE INTO tblInvestmentBySession_E (SessionId, InvestmentId, InvestmentQty, Price, Status, Dlm) VALUES ( (SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1), '[InvestmentId]', [InvestmentQty], [Price], 2, julianday('now', 'localtime') ) ";
    private static final String CANCEL_SQL = "DELETE FROM tblInvestmentBySession_E ";
    /**
     * Copies the staged rows but does not itself remove them from tblInvestmentBySession_E.
     */
    private static final String SAVE_SQL = "INSERT OR REPLACE INTO tblInvestmentBySession SELECT SessionId, InvestmentId, InvestmentQty, Price, Status, Dlm FROM tblInvestmentBySession_E";

    private static final String HAS_DATA_SQL = "SELECT 1 FROM tblInvestments LIMIT 1 ";
    private static final String HAS_UNSAVED_DATA_SQL = "SELECT 1 FROM tblInvestmentBySession_E LIMIT 1";
    private static final String HAS_REVIEW_DATA_SQL = "SELECT 1 from tblInvestmentBySession WHERE SessionId = '[$$sessionId$$]'";

    /**
     * Renames the columns to FilterIntId, FilterValue and an empty FilterStringId for getUnits(),
     * and skips the row whose UNIT_Id is 0.
     */
    private static final String GET_UNITS_SQL = "SELECT (UNIT_Id) FilterIntId, (UNIT_Name) FilterValue,('') FilterStringId FROM tblUnits WHERE UNIT_Id !=0 ORDER BY UNIT_Name COLLATE LOCALIZED ";

    /**
     * The recursive CTE pairs each classification with itself and with every ancestor. The base
     * row's initial is its own id, and each step passes a parent's initial down to its children,
     * so initial='X' selects X and its whole subtree. The LEFT JOIN keeps investments that have no
     * session row, with a NULL InvestmentQty. WHERE 1 lets every substituted fragment begin with
     * AND.
     */
    private static final String GET_INVESTMENTS_LIST_SQL = "WITH classifier AS ("
            + "SELECT InvestmentClassificationId, InvestmentClassificationId initial FROM tblInvestmentClassification "
            + "UNION ALL "
            + "SELECT c.InvestmentClassificationId, p.initial FROM tblInvestmentClassification c, classifier p WHERE c.ParentId=p.InvestmentClassificationId) "
            + "SELECT t.InvestmentId InvestmentId, i.InvestmentQty InvestmentQty, t.Name Name, t.Price Price FROM tblInvestments t "
            + "LEFT JOIN vwInvestmentBySession i ON i.InvestmentId=t.InvestmentId AND i.SessionId= [$$session$$]"
            + "WHERE 1 [$$filter$$] [$$additionalFilter$$] [selection] [sortOrder]";

    public static class DbInvestmentsListCmd {
        private String mSqlCmd;
        private StringBuilder mSqlFilterExpression;

        private DbInvestmentsListCmd(InvestmentsListState state) {
            this.update(state, null, null);
        }

        /**
         * Rebuilds mSqlCmd and mSqlFilterExpression from scratch on each call. A null or empty
         * sortOrder or filter leaves its placeholder blank, so no ORDER BY or name search is
         * added.
         */
        public void update(InvestmentsListState state, String sortOrder, String filter) {
            String sorting = (TextUtils.isEmpty(sortOrder) ? "" :
                    "ORDER BY " + sortOrder);
            // Single quotes in the GUID are doubled so it stays inside the SQL literal. A null
            // GUID adds no classification restriction.
            String classifier = state.mCurrentClassificationGuid != null ? "AND t.InvestmentClassificationId IN("
                    + "SELECT InvestmentClassificationId"
                    + " FROM classifier WHERE initial='[rootId]')".replace("[rootId]", state.mCurrentClassificationGuid.replace("'", "''")) : "";
            // For example, mUnitsId 5 yields "AND t.Unit_Id=5", and null means all units.
            String unit = state.mUnitsId != null ? "AND t.Unit_Id=" + Integer.toString(state.mUnitsId) : "";
            String filterField = (TextUtils.isEmpty(filter) ? "" :
                    Utils.genSearchStr(getSearchProjection(), filter));
            String additionalFilter = "";
            if (state.isPriceFilterEnabled())
                additionalFilter += " AND t.Price != 0 ";
            // The LEFT JOIN leaves InvestmentQty NULL for items with no session row, and NULL != 0
            // is not true in SQL, so this also drops those items as well as ones with quantity
            // zero.
            if (state.isQuantityFilterEnabled())
                additionalFilter += " AND InvestmentQty != 0 ";        
            
            String prezentationOutlets = !TextUtils.isEmpty(state.mCustomFilter) ? state.mCustomFilter : "";
            String favoritesFilter = !TextUtils.isEmpty(state.mFavoritesFilter) ? state.mFavoritesFilter : "";
            String filterRules = !TextUtils.isEmpty(state.mRulesFilterExpression) ? state.mRulesFilterExpression : "";
            // Without a session id, the join uses the same first row of
            // tblEventExecutionSessionH_E that set() stages under. Otherwise the quote-escaped id
            // is used as a literal.
            String sesssion = TextUtils.isEmpty(state.getSessionId()) ? "(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)" : "'" + state.getSessionId().replace("'", "''") + "'";
            // None of these fragments carries its own AND, so mCustomFilter, mFavoritesFilter and
            // mRulesFilterExpression must each already begin with a connective.
            mSqlFilterExpression = new StringBuilder()
                    .append(classifier)
                    .append(" ")
                    .append(unit)
                    .append(" ")
                    .append(prezentationOutlets)
                    .append(" ")
                    .append(favoritesFilter)
                    .append(filterRules);
            mSqlCmd = GET_INVESTMENTS_LIST_SQL
                    .replace("[sortOrder]", sorting)
                    .replace("[selection]", filterField)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[$$additionalFilter$$]", additionalFilter)
                    .replace("[$$session$$]", sesssion);
        }

        public List<InvestmentModel> getItems() {
            return InvestmentDao.get().getInvestmentModels(mSqlCmd);
        }

        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        /**
         * Returns the expression as built in update(), before FilterHelper.setupGps transforms it
         * for the query.
         */
        public String getFilter() {
            return mSqlFilterExpression.toString();
        }
    }

    public static List<ListItemValueModel> getUnits() {
        return FiltersDao.get().getListItemValueModels(GET_UNITS_SQL).asList(ListItemValueModel::new);
    }

    public static String[] getSearchProjection() {
        return new String[]{
                "Name"
        };
    }

    /**
     * The command starts with no sort order and no search text; call update() to add them.
     */
    public static DbInvestmentsListCmd createInvestmentsList(InvestmentsListState state) {
        return new DbInvestmentsListCmd(state);
    }

    public static boolean validateInvestmentsListQuery(InvestmentsListState state) {
        return new DbInvestmentsListCmd(state).validateSql();
    }

    public static void save() {
        MainDbProvider.execSQL(SAVE_SQL);
    }

    public static void cancel() {
        MainDbProvider.execSQL(CANCEL_SQL);
    }

    /**
     * mGuid must be non-null because its quotes are doubled before substitution. mOty becomes
     * InvestmentQty and mPrice becomes Price through String.valueOf.
     */
    public static void set(InvestmentModel investmentModel) {
        String sql = SET_INVESTMENT_SQL.replace("[InvestmentId]", investmentModel.mGuid.replace("'", "''"))
                .replace("[InvestmentQty]", String.valueOf(investmentModel.mOty))
                .replace("[Price]", String.valueOf(investmentModel.mPrice));
        MainDbProvider.execSQL(sql);
    }

    public static boolean hasUnsavedData() {
        long dataFlag = MainDbProvider.queryForLong(HAS_UNSAVED_DATA_SQL);
        return dataFlag > 0;
    }

    public static boolean hasDataForActivity() {
        long dataFlag = MainDbProvider.queryForLong(HAS_DATA_SQL);
        return dataFlag > 0;
    }

    /**
     * sessionId must not be null because replace() is called on it.
     */
    public static boolean hasReviewDataForActivity(String sessionId) {
        String sql = HAS_REVIEW_DATA_SQL
                .replace("[$$sessionId$$]", sessionId.replace("'", "''"));
        long dataFlag = MainDbProvider.queryForLong(sql);
        return dataFlag > 0;
    }
};
