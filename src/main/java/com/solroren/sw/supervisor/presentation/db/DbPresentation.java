/*
 * Builds the SQLite text behind the presentation screen by filling placeholders in fixed query
 * templates, and runs it through the main database providers. PresentationCommand keeps one built
 * list query. update rebuilds it for a type and session, and each getItems call runs it again.
 * Session and item ids have their single quotes doubled before they are spliced in, while the
 * numeric type is appended directly. The static helpers check whether any list rows exist, load
 * the type lookup for the filter, and record a visited presentation.
 */
package com.solroren.sw.supervisor.presentation.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentDao;
import com.solroren.dbProviders.mainDb.supervisor.presentation.PresentationModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbPresentation {

    /**
     * Short.MAX_VALUE marks "no type filter". Any other value adds a Type condition.
     */
    public static final short S_TYPES_ALL = 32767;
    /**
     * The column aliases FilterIntId, FilterValue and FilterStringId are what getTypeList maps
     * into ListItemValueModel.
     */
    private static final String SQL_TYPES = "SELECT LKey FilterIntId, LValue FilterValue," +
            " '' FilterStringId" +
            " FROM tblGlobalLookup" +
            " WHERE TableName='tblPresentation'" +
            " AND FieldName='Type'" +
            " ORDER BY LKey";

    /**
     * Matches presentations linked by subject to the subquery's items, plus presentations with no
     * subjects at all. The two halves cannot overlap, because the first needs a subject row and
     * the second excludes one. The outer query keeps only rows whose StartDate to EndDate range,
     * compared as Julian days, contains the local start of today. [typeFilter] occurs twice, and
     * replace fills both.
     */
    private static String SQL_LIST =
            "SELECT * FROM (" +
                    " SELECT p.PresentationId, p.PresentationName, p.Comment, p.IsObligatory, p.StartDate, p.EndDate" +
                    " FROM tblPresentation p" +
                    " WHERE PresentationId IN (" +
                    "  [subQuery]" +
                    " )" +
                    " [typeFilter]" +
                    " UNION ALL" +
                    " SELECT p.PresentationId, p.PresentationName, p.Comment, p.IsObligatory, p.StartDate, p.EndDate" +
                    " FROM tblPresentation p" +
                    " WHERE PresentationId NOT IN (SELECT PresentationId FROM tblPresentationSubjects)" +
                    " [typeFilter]" +
                    " )" +
                    " p WHERE julianday('now', 'localtime', 'start of day') BETWEEN p.StartDate AND p.EndDate ";


    /**
     * Presentations whose subject item type and item match a detail row of the given session.
     */
    private static String KNOWN_SESSION_ID = "SELECT PresentationId" +
            " FROM tblPresentationSubjects s INNER JOIN tblEventExecutionSessionD e" +
            " ON e.ItemTypeId = s.ItemTypeId AND e.ItemId = s.ItemId" +
            " WHERE SessionId = '[$$SessionId$$]'";
    /**
     * Same join against the _E detail table, with no session condition.
     */
    private static String UNKNOWN_SESSION_ID = "SELECT PresentationId" +
            " FROM tblPresentationSubjects s INNER JOIN tblEventExecutionSessionD_E e" +
            " ON e.ItemTypeId = s.ItemTypeId AND e.ItemId = s.ItemId ";

    /**
     * OlCard_Id is taken from tblEventExecutionSessionH_E. REPLACE overwrites a row that conflicts
     * on a unique key instead of failing.
     */
    private static final String SQL_SAVE_ACTIVITY_VISITED =
            "REPLACE INTO tblActivityVisited(OlCard_Id, ActivityId, ItemId)" +
                    " VALUES((SELECT SessionId FROM tblEventExecutionSessionH_E), 'svm_Presentation' , '[ItemId]')";

    public static PresentationCommand createList(String sessionId) {
        return new PresentationCommand(sessionId);
    }

    public static List<ListItemValueModel> getTypeList() {
        return FiltersDao.get().getListItemValueModels(SQL_TYPES).asList(ListItemValueModel::new);
    }

    public static void saveVisitedItem(String id) {
        // Quotes in the id are doubled so it stays inside the string literal.
        MainDbProvider.execSQL(SQL_SAVE_ACTIVITY_VISITED.replace("[ItemId]", id.replace("'", "''")));
    }

    public static class PresentationCommand {
        private String mSqlCmd;

        /**
         * The query starts unfiltered by type.
         */
        private PresentationCommand(String sessionId) {
            update(S_TYPES_ALL, sessionId);
        }

        // подставляем фильтр по типу и подзапрос по сессии
        public void update(short typeFilter, String sessionId) {
            // A null or empty session picks the _E subquery. Otherwise the id, with its quotes
            // doubled, fills KNOWN_SESSION_ID. With typeFilter 3, both [typeFilter] spots become "
            // AND Type=3".
            String subQuery = TextUtils.isEmpty(sessionId) ? UNKNOWN_SESSION_ID
                    : KNOWN_SESSION_ID.replace("[$$SessionId$$]", sessionId.replace("'", "''"));
            mSqlCmd = SQL_LIST
                    .replace("[typeFilter]", typeFilter != S_TYPES_ALL ? " AND Type=" + typeFilter : "")
                    .replace("[subQuery]", subQuery);
        }

        public List<PresentationModel> getItems() {
            // Runs the current SQL on every call, so the results follow the last update.
            return ContentDao.get().getPresentationModels(mSqlCmd);
        }
    }

    /**
     * True when the unfiltered list over the _E session tables has any row.
     */
    public static boolean hasDataForActivity() {
        return MainDbProvider.hasRows(SQL_LIST.replace("[typeFilter]", "").replace("[subQuery]", UNKNOWN_SESSION_ID));
    }

    /**
     * The same check as hasDataForActivity, but limited to the items of the given visit's session.
     */
    public static boolean hasReviewDataForActivity(String visitID) {
        return MainDbProvider.hasRows(SQL_LIST.replace("[typeFilter]", "")
                .replace("[subQuery]", KNOWN_SESSION_ID.replace("[$$SessionId$$]", visitID.replace("'", "''"))));
    }
}
