/*
 * Abstract entry point for reading visit comment rows; get() builds a new VisitCommentsDao_Impl on
 * every call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.visit_comments;

import java.util.List;

public abstract class VisitCommentsDao {

    public static VisitCommentsDao get() {
        return new VisitCommentsDao_Impl();
    }

    public abstract List<VisitCommentsModel> getVisitCommentsList(String fields);
}
