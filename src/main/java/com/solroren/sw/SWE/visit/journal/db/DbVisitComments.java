/*
 * Reads and writes the free-text comments kept on rows of tblOutletCardH. Each method fills a SQL
 * template by swapping a bracketed placeholder for a numeric id, then passes the text to
 * VisitCommentsDao or MainDbProvider. The list query returns every card of one outlet, newest
 * first, with a sync flag worked out by SyncStatusFlag.
 */
package com.solroren.sw.SWE.visit.journal.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.visit_comments.VisitCommentsDao;
import com.solroren.dbProviders.mainDb.SWE.visit.visit_comments.VisitCommentsModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;

import java.util.List;

public class DbVisitComments {

    public static List<VisitCommentsModel> getVisitCommentsList(long outletId) {
        String sql = SQL_VISIT_COMMENTS_LIST.replace("[OL_Id]", String.valueOf(outletId));
        VisitCommentsDao dao = VisitCommentsDao.get();
        return dao.getVisitCommentsList(sql);
    }

    /**
     * date() drops the time part of OLCardDate. Because of that, cards from the same day are put
     * in order by BeginTime, latest first.
     */
    private static final String SQL_VISIT_COMMENTS_LIST =
            "SELECT OLCard_Id, date(OLCardDate) OLCardDate, Comments, " + SyncStatusFlag.qryIsSynced("SyncStatus") + " IsSynced " +
                    "FROM tblOutletCardH " +
                    "WHERE OL_Id=[OL_Id] " +
                    "ORDER BY OLCardDate DESC, BeginTime DESC ";

    public static String getVisitComment(long olCardId) {
        String GET_VISIT_COMMENT = "SELECT Comments FROM tblOutletCardH WHERE OLCard_Id=[OlCard_Id]";
        String sql = GET_VISIT_COMMENT.replace("[OlCard_Id]", String.valueOf(olCardId));
        String text = MainDbProvider.queryForString(sql);
        // A missing row or a NULL column comes back as "", so callers never get null.
        return text == null ? "" : text;
    }

    /**
     * text must not be null, because text.replace is called on it before the update runs.
     */
    public static void setVisitComment(long olCardId, String text) {
        String SET_VISIT_COMMENT = "UPDATE tblOutletCardH SET Comments='[Comments]' WHERE OLCard_Id=[OlCard_Id]";
        // single quotes are doubled so the comment stays inside the SQL string literal
        String sql = SET_VISIT_COMMENT.replace("[OlCard_Id]", String.valueOf(olCardId)).replace("[Comments]", text.replace("'", "''"));
        MainDbProvider.execSQL(sql);
    }
}
