package com.solroren.dbProviders.mainDb.questionnaire;

import java.util.List;

/**
 * Queries of this DAO; QuestionnaireCopyDao_Impl carries them out.
 */
public abstract class QuestionnaireCopyDao {
    public abstract List<QuestionnaireCopyModel> getVisitedSectionsForCopy(String query);

    public static QuestionnaireCopyDao get() {
        return new QuestionnaireCopyDao_Impl();
    }
}
