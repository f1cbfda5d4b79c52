package com.solroren.dbProviders.mainDb.SWE.journal;

import java.util.List;

/**
 * Queries of this DAO; JournalTemplateDao_Impl carries them out.
 */
public abstract class JournalTemplateDao {
    public abstract List<JournalTemplateModel> getJournalModelList(String query);

    public static JournalTemplateDao get() {
        return new JournalTemplateDao_Impl();
    }
}
