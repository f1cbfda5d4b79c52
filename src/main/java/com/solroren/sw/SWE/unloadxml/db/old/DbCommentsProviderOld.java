/*
 * Reads one saved order's comment by order number as a single COMMENT column, with empty text when
 * the comment is null; an unknown or unsaved order gives no row.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Comment of one sales order.
 */
public class DbCommentsProviderOld {

    private static final String SQL_COMMENTS = "SELECT ifnull(Comments, '') COMMENT FROM tblOutletOrderH WHERE OrderNo = ? AND Edit = 0";

    public static Cursor getCommentsCursor(long orderNo) {
        return MainDbProvider.query(SQL_COMMENTS, orderNo);
    }
}
