/*
 * An outlet row that can be passed as a BaseEditVisitModel, with route, visited and last-sold
 * values and a long outlet id.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

import com.solroren.dbProviders.mainDb.supervisor.visit.BaseEditVisitModel;

public class MerchAuditOutletsModel extends BaseEditVisitModel {
    public boolean mIsInRoute;
    public int mLastSold;
    public String mName;
    public long mOL_Id;
    public String mOlAddress;
    public boolean mWasVisited;
}
