/*
 * One row of RequestsDao.getRequestsList. mRequestTypeId holds the type as a number beside its
 * text in mRequestType, and mOutletId is a long.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

public class RequestsModel {
    public String mAddress;
    public String mCommentCanceling;
    public String mCreateDate;
    public String mOlTradingName;
    public long mOutletId;
    public String mReasonCancelingName;
    public String mRequestId;
    public String mRequestType;
    public int mRequestTypeId;
    public int mStatus;
    public String mStatusResult;
}
