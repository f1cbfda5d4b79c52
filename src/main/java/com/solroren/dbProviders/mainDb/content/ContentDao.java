/*
 * Abstract set of content queries; get() returns a new ContentDao_Impl on each call. Six of its
 * eight queries take a query string and return a list or one row; isContentAvailable and
 * getContentListCO take typed parameters instead.
 */
package com.solroren.dbProviders.mainDb.content;

import java.util.List;

/**
 * Queries of this DAO; ContentDao_Impl carries them out.
 */
public abstract class ContentDao {
    public abstract List<ContentManagerModel> getContentManagerModels(String query);

    public abstract ContentManagerModel getContentManagerModel(String query);

    public abstract List<ContentModel> getContentModels(String query);

    public abstract ContentModel getContentModel(String query);

    public abstract List<ContentBindingModel> getContentBindingModels(String query);

    public abstract List<ContentFileModel> getContentFileModels(String query);

    public abstract boolean isContentAvailable(String outlet, long account);

    public abstract List<ContentItem> getContentListCO(String outlet, String account, String accountFilesEscaped, String accountLabelEscaped, int GO, int GA);

    public static ContentDao get() {
        return new ContentDao_Impl();
    }
}
