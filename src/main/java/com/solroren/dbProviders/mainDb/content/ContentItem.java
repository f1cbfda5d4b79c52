/*
 * Row type of ContentDao.getContentListCO: file id, type, local path, and viewed and readiness
 * flags.
 */
package com.solroren.dbProviders.mainDb.content;

public class ContentItem {
    public String contentFileId;
    public String contentType;
    public int entityTypeId;
    public boolean isViewed;
    public int itemType;
    public String localPath;
    public String name;
    public boolean readyToUse;
}
