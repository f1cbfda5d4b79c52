/*
 * Declares four reads that take query text and return content and presentation lists, in short and
 * All forms. get() builds a new ContentDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

import java.util.List;

/**
 * Queries of this DAO; ContentDao_Impl carries them out.
 */
public abstract class ContentDao {
    public abstract List<ContentModel> getContentModels(String query);

    public abstract List<AllContentModel> getAllContentModels(String query);

    public abstract List<PresentationModel> getPresentationModels(String query);

    public abstract List<AllPresentationModel> getAllPresentationModels(String query);

    public static ContentDao get() {
        return new ContentDao_Impl();
    }
}
