package com.solroren.dbProviders.mainDb.supervisor.outlets;

import com.solroren.dbProviders.mainDb.outlets.OutletListItem;

/**
 * POJO model for outlet's entities for SuperVisor's table view
 * Contain Outlet's data for table
 * DAO {@link OutletsDao}
 */
public class OutletModel extends OutletListItem {

    public boolean mIsInRoute;
    public boolean mWasVisited;
    public String mOrgStructureId;
    public boolean mWasChecked;

    public OutletModel() {  }

    /**
     * The base constructor copies the list-item fields; the four supervisor fields below are then
     * copied one by one.
     */
    public OutletModel(OutletModel outletModel) {
        super(outletModel);
        mOrgStructureId = outletModel.mOrgStructureId;
        mIsInRoute = outletModel.mIsInRoute;
        mWasVisited = outletModel.mWasVisited;
        mWasChecked = outletModel.mWasChecked;
    }
}
