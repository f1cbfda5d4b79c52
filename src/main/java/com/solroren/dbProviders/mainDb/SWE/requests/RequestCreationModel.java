/*
 * The single model RequestsDao.getRequestCreationModel reads for a request: outlet name and
 * address parts, coordinates, network and org-structure ids, and sync status.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

public class RequestCreationModel {
    public String mBlock;
    public String mBlockLetter;
    /**
     * Times and break bounds are doubles, so they carry whatever number the query selects rather
     * than formatted text.
     */
    public double mBreakFrom;
    public double mBreakTo;
    public int mCloseReason;
    public double mCloseTime;
    public String mComment;
    public int mExternalFormatId;
    public String mFlat;
    public String mHouse;
    public String mHouseLetter;
    public int mKladrId;
    public double mLatitude;
    public double mLongitude;
    public int mNetworkId;
    public String mOlAddress;
    public String mOlName;
    public double mOpenTime;
    public String mOrgStructureID;
    public String mOrgStructureName;
    public String mPlace;
    public String mRequestId;
    public int mSyncStatus;
}
