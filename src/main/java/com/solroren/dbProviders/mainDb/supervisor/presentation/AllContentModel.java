/*
 * One content row with the fields ContentModel has, plus contentId and downloadDate; rowType is a
 * plain int and readyToUse is a flag.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

public class AllContentModel {
    public String contentFileId;
    public String contentFileName;
    public String contentFileUniqueName;
    public String contentId;
    public String contentType;
    public String downloadDate;
    public String info;
    public boolean isViewed;
    public String localPath;
    public boolean readyToUse;
    public int rowType;
}
