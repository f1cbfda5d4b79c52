/*
 * One row of FileManagerItemDao.getFileManagerItemList. Flags such as mIsFolder and mReadyToUse
 * are kept as ints, not booleans.
 */
package com.solroren.dbProviders.mainDb.SWE.informational_catalogs;

public class FileManagerItem {
    public String mDetails;
    public String mFileUniqueName;
    public String mId;
    public int mIsFolder;
    public String mLocalPath;
    public String mName;
    public String mParentId;
    public int mReadyToUse;
    public int mState;
    public int mStatus;
}
