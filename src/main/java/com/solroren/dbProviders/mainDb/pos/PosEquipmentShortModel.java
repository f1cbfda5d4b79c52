/*
 * A short equipment row; mIsInventory is a Boolean and may be null, unlike mTechnicalConditionID.
 */
package com.solroren.dbProviders.mainDb.pos;

public class PosEquipmentShortModel {
    public String mInventNo;
    public Boolean mIsInventory;
    public int mPosId;
    public String mPosName;
    public String mSerialNo;
    public int mTechnicalConditionID;
}
