/*
 * Row type of ContentDao.getContentManagerModels and getContentManagerModel: file names, hash,
 * local path, state and readiness.
 */
package com.solroren.dbProviders.mainDb.content;

public class ContentManagerModel {
    public int State;
    public String contentId;
    public int entityTypeId;
    public String fileId;
    public String fileName;
    public String fileUniqueName;
    public String hash;
    public String localPath;
    public boolean readyToUse;
}
