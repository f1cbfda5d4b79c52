/*
 * Result of OutletInfoDao.getOutletInfo: the outlet's name and address.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public class OutletInfoModel {
    public String mOutletAddress;
    public String mOutletName;
}
