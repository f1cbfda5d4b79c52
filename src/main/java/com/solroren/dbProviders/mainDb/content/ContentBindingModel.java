/*
 * Row type of ContentDao.getContentBindingModels; public fields only, entity type kept as an int.
 */
package com.solroren.dbProviders.mainDb.content;

public class ContentBindingModel {
    public boolean isBinding;
    public String mContentId;
    public String mContentName;
    public String mDescription;
    public String mEntityId;
    public int mEntityTypeId;
}
