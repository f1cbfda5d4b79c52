/*
 * Holds one equipment record as public fields, mostly text; contract, install and order dates are
 * Strings, not parsed dates. Unset references stay null, mPosId stays 0 and the flags stay false.
 */
package com.solroren.dbProviders.mainDb.pos;

public class EquipmentInfoModel {
    public boolean isConcurrent;
    public String mContractDateFrom;
    public String mContractDateTo;
    public String mContractNo;
    public String mInstalledDate;
    public String mInventNo;
    public boolean mIsInventory;
    public String mNfcCode;
    public String mOrderedDate;
    public String mPosBrandName;
    public int mPosId;
    public String mPosName;
    public String mPosTypeName;
    public String mScanCode;
    public String mSerialNo;
    public String mTechnicalCondition;
    public String mUplName;
}
