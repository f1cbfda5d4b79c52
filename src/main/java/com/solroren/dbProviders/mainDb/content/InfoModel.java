/*
 * Row type of ContentInfoDao.getContentFilesInfoList; dates stay strings, state and transfer
 * direction are ints.
 */
package com.solroren.dbProviders.mainDb.content;

public class InfoModel {
    public String mContentFileId;
    public String mContentId;
    public String mDlm;
    public String mDownloadDate;
    public String mName;
    public boolean mReadyToUse;
    public int mState;
    public int mTransferDirection;
}
