package com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation;

import java.util.List;

/**
 * Queries of this DAO; PresentationDao_Impl carries them out.
 */
public abstract class PresentationDao {
    public abstract List<PresentationListModel> getPresentationList(String query);

    public static PresentationDao get() {
        return new PresentationDao_Impl();
    }
}
