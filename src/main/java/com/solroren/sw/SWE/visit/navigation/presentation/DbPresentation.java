/*
 * Builds and runs the SQLite queries behind the presentation activity. Each query works on
 * presentations tied to the outlet card marked Edit=1, plus presentations with no subject rows,
 * restricted to those whose date range covers today. It loads the type lookup for the filter,
 * checks whether any such presentation is still unvisited, and writes visit rows to
 * tblActivityVisited. PresentationCommand keeps the list SQL with a type condition filled in and
 * reruns it on demand.
 */
package com.solroren.sw.SWE.visit.navigation.presentation;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation.PresentationDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation.PresentationListModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbPresentation {

    public static PresentationCommand createList(short typeFilter) {
        return new PresentationCommand(typeFilter);
    }

    /**
     * Columns are aliased to FilterIntId, FilterValue and FilterStringId, the shape mapped into
     * ListItemValueModel by the filters DAO; the string id is always empty.
     */
    private static final String SQL_TYPES = "SELECT LKey FilterIntId, LValue FilterValue, '' FilterStringId " +
            "FROM tblGlobalLookup " +
            "WHERE TableName='tblPresentation' " +
            "AND FieldName='Type' " +
            "ORDER BY LKey";

    /**
     * The inner query counts today's presentations and how many have a visit row for the edited
     * card under 'act_Presentation'; SUM of the IS NOT NULL test counts matches. The outer select
     * yields 1 only when some exist and not all are visited. For example, 3 active with 2 visited
     * returns a row; 3 of 3, or 0 active, returns none.
     */
    private static final String SQL_ACT_STATUS_PRESENTATION = "SELECT 1 FROM (" +
            "SELECT COUNT(p.PresentationId) totalItems," +
                    "SUM(av.ItemId IS NOT NULL) totalVisited " +
            "FROM ( " +
                    "SELECT p.PresentationId, p.PresentationName, p.Comment, p.IsObligatory, p.StartDate, p.EndDate " +
                    "FROM tblPresentation p " +
                    "WHERE PresentationId IN ( " +
                        "SELECT PresentationId " +
                        "FROM tblPresentationSubjects s " +
                        "WHERE s.ItemTypeId = 0 " +
                        "AND s.ItemId = (SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) " +
                    ") " +
                    "UNION ALL " +
                    "SELECT p.PresentationId, p.PresentationName, p.Comment, p.IsObligatory, p.StartDate, p.EndDate " +
                    "FROM tblPresentation p " +
                    "WHERE PresentationId NOT IN (SELECT PresentationId FROM tblPresentationSubjects) " +
            ") p " +
            "LEFT JOIN tblActivityVisited av ON av.ItemId = p.PresentationId " +
                        "AND av.OlCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1) " +
                        "AND av.ActivityId = 'act_Presentation' " +
            "WHERE julianday('now', 'localtime', 'start of day') BETWEEN julianday(p.StartDate, 'localtime') " +
                    "AND julianday(p.EndDate, 'localtime')) " +
            "WHERE totalItems > 0 AND totalItems <> totalVisited";

    /**
     * [typeFilter] sits in both UNION branches and must be replaced before running. Today's julian
     * day is compared directly with the stored StartDate and EndDate values.
     */
    private static final String SQL_LIST =
            "SELECT *" +
            " FROM (" +
                " SELECT p.PresentationId, p.PresentationName, p.Comment, p.IsObligatory, p.StartDate, p.EndDate" +
                " FROM tblPresentation p WHERE PresentationId IN (" +
                    " SELECT PresentationId FROM tblPresentationSubjects s WHERE s.ItemTypeId = 0 AND s.ItemId = (SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)" +
                " )" +
                " [typeFilter]" +
                " UNION ALL" +
                " SELECT p.PresentationId, p.PresentationName, p.Comment, p.IsObligatory, p.StartDate, p.EndDate" +
                " FROM tblPresentation p WHERE PresentationId NOT IN (SELECT PresentationId FROM tblPresentationSubjects)" +
                    " [typeFilter]" +
            " ) p WHERE julianday('now', 'localtime', 'start of day') BETWEEN p.StartDate AND p.EndDate";

    /**
     * Equal to Short.MAX_VALUE; used as the value for no type filter.
     */
    public static final short S_TYPES_ALL = 32767;


    /**
     * REPLACE INTO inserts the row, or replaces an existing row that conflicts with it on a unique
     * constraint of the table.
     */
    private static final String SQL_REPLACE_DATA = "REPLACE INTO tblActivityVisited(OlCard_Id,ActivityId,ItemId) VALUES(?,?,?)";

    public static void saveVisitedItem(String olCardId, String actId, String itemId) {
        MainDbProvider.execSQL(SQL_REPLACE_DATA, olCardId, actId, itemId);
    }


    public static List<ListItemValueModel> getTypeList(){
        return FiltersDao.get()
                .getListItemValueModels(SQL_TYPES)
                .asList(ListItemValueModel::new);
    }

    public static boolean hasUnvisitedPresentation() {
        // Positive only when the status query returned its single 1.
        long itemCount = MainDbProvider.queryForLong(SQL_ACT_STATUS_PRESENTATION);
        return itemCount > 0;
    }

    public static boolean hasDataForActivity(){
        String query = SQL_LIST;
        // The placeholder is emptied, so presentations of every type count.
        query = query.replace("[typeFilter]", "");
        return MainDbProvider.hasRows(query);
    }

    public static class PresentationCommand {

        public PresentationCommand(short typeFilter) {
            update(typeFilter);
        }

        private String mSqlCmd;

        public List<PresentationListModel> getItems() {
            return PresentationDao.get().getPresentationList(mSqlCmd);
        }

        public void update(short typeFilter) {
            // Each update starts again from the template, so a previous type condition never
            // carries over. For example, typeFilter 2 adds " AND Type=2" to both branches, while
            // S_TYPES_ALL adds nothing.
            mSqlCmd = SQL_LIST;
            String type = "";

            if (typeFilter != S_TYPES_ALL) {
                type = " AND Type=" + typeFilter;
            }
            mSqlCmd = mSqlCmd.replace("[typeFilter]", type);
        }
    }
}
