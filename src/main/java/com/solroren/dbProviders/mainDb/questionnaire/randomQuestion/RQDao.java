package com.solroren.dbProviders.mainDb.questionnaire.randomQuestion;

import java.util.List;

/**
 * Queries of this DAO; RQDao_Impl carries them out.
 */
public abstract class RQDao {
    public abstract List<RQModel> getRQList();

    public static RQDao get() {
        return new RQDao_Impl();
    }
}
