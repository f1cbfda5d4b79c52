/*
 * One content file row: file ids and names, type, local path, info text, and viewed and ready
 * flags.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

public class ContentModel {
    public String contentFileId;
    public String contentFileName;
    public String contentFileUniqueName;
    public String contentType;
    public String info;
    public boolean isViewed;
    public String localPath;
    public boolean readyToUse;
    public int rowType;
}
