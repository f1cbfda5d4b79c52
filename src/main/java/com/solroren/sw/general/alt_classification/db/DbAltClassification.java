package com.solroren.sw.general.alt_classification.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.general.alt_classification.AltClassificationModel;

import java.util.List;

/**
 * The alternative classification of an outlet: the types (with their groups) it is linked to in
 * tblOutletAltClassificationLinks, each with its comment.
 */
public class DbAltClassification {

    /**
     * Activity states as ActivityStateUtils counts them.
     */
    private static final int NON_SAVE = 0;
    private static final int FINAL_SAVE_PROP = 2;

    private static final String SQL_LINKS_FROM =
            " FROM tblOutletAltClassificationLinks l" +
            " INNER JOIN tblOutletAltTypes t ON t.OAType_Id=l.OAType_Id" +
            " INNER JOIN tblOutletAltGroups g ON g.OAGroup_Id=t.OAGroup_Id" +
            " WHERE l.Ol_Id=? AND ifnull(l.Status,2)!=9 AND ifnull(g.Status,2)!=9 AND ifnull(t.ShowMobile,1)!=0";

    private static final String SQL_LIST =
            "SELECT l.Ol_Id||'_'||l.OAType_Id Id, g.OAGroup_Id OAGroup_Id, t.OAType_Id OAType_Id," +
            " g.OAGroup_Name OAGroup_name, t.OAType_Name OAType_name, ifnull(l.Comments,'') Comments" +
            SQL_LINKS_FROM + " ORDER BY g.OAGroup_Name COLLATE LOCALIZED, t.OAType_Name COLLATE LOCALIZED";

    private static final String SQL_HAS_DATA = "SELECT 1" + SQL_LINKS_FROM;

    private static final String SQL_COMMENT =
            "SELECT ifnull(l.Comments,'') Comments" + SQL_LINKS_FROM + " AND g.OAGroup_Id=? AND t.OAType_Id=?";

    private static final String SQL_CURRENT_VISIT_OUTLET = "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1";

    private static final String SQL_SESSION_OUTLET =
            "SELECT ItemId FROM tblEventExecutionSessionD WHERE ItemTypeId=0 AND SessionId=?";

    public static List<AltClassificationModel> getAltClassificationList(long outletId) {
        return MainDbProvider.queryForList(cursor -> {
            AltClassificationModel item = new AltClassificationModel();
            item.Id = cursor.getString(0);
            item.groupId = cursor.getInt(1);
            item.typeId = cursor.getInt(2);
            item.groupName = cursor.getString(3);
            item.typeName = cursor.getString(4);
            item.comments = cursor.getString(5);
            return item;
        }, SQL_LIST, outletId);
    }

    /**
     * The comment of one type of the outlet, in the column Comments.
     */
    public static Cursor getAltClasiificationComment(long outletId, int groupId, int typeId) {
        return MainDbProvider.query(SQL_COMMENT, outletId, groupId, typeId);
    }

    public static boolean hasAltClassificationData(long outletId) {
        return MainDbProvider.hasRows(SQL_HAS_DATA, outletId);
    }

    /**
     * Whether the visit's alternative classification step has anything to show for the outlet.
     */
    public static boolean hasActivityAltClassificationData(long outletId) {
        return hasAltClassificationData(outletId);
    }

    /**
     * Whether a supervisor's past session has an outlet with a classification to review.
     */
    public static boolean hasReviewDataForActivity(String sessionId) {
        return hasAltClassificationData(MainDbProvider.queryForLong(-1, SQL_SESSION_OUTLET, sessionId));
    }

    /**
     * The state of the visit step: done when the visit's outlet has no classification to look at.
     */
    public static int getActivityStatus() {
        long outletId = MainDbProvider.queryForLong(-1, SQL_CURRENT_VISIT_OUTLET);
        return hasAltClassificationData(outletId) ? NON_SAVE : FINAL_SAVE_PROP;
    }
}
