/*
 * One row of RequestsDao.getRequestsNotificationsModels. Unlike RequestsModel it has mViewed and
 * lacks the creation date and outlet id.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

public class RequestsNotificationsModel {
    public String mAddress;
    public String mCommentCanceling;
    public String mOlTradingName;
    public String mReasonCancelingName;
    public String mRequestId;
    public String mRequestType;
    public int mStatus;
    public int mViewed;
}
