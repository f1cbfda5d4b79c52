/*
 * An outlet row that can be passed as a BaseEditVisitModel: name, address, route flag and a long
 * id.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class EditVisitOutletModel extends BaseEditVisitModel {
    public boolean mIsInRoute;
    public int mLastSold;
    public String mName;
    public long mOL_Id;
    public String mOlAddress;
}
