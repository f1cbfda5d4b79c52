/*
 * Carries one equipment row for editing, with quantities kept as Strings beside their enabled
 * flags, status and reason ids, and copy() to duplicate a row. Every field is a primitive, a
 * String or a Boolean, so the shallow copy shares nothing mutable with its source.
 * mIsBLERecognized is the one boxed flag and may be null.
 */
package com.solroren.dbProviders.mainDb.pos;

public class PosEquipmentModel implements Cloneable {
    public boolean mConfirmedEnabled;
    public String mConfirmedQTY;
    public String mContractDateFrom;
    public String mContractDateTo;
    public String mContractNo;
    public String mCurrentQTY;
    public String mInitialQTY;
    public String mInstalledDate;
    public boolean mInstalledEnabled;
    public String mInstalledQTY;
    public String mInventNo;
    public Boolean mIsBLERecognized;
    public boolean mIsConcurrent;
    public boolean mIsInventory;
    public boolean mIsNew;
    public boolean mIsQRAvailable;
    public boolean mIsQRRecognized;
    public String mIssueDate;
    public String mNfcCode;
    public String mOrderedDate;
    public boolean mOrderedEnabled;
    public String mOrderedQTY;
    public String mPosBrandName;
    public int mPosId;
    public boolean mPosInAnotherOutlet;
    public String mPosName;
    public int mPosStatus;
    public String mPosType;
    public boolean mRemovedEnabled;
    public String mRemovedQTY;
    public String mScanCode;
    public String mSerialNo;
    public String mTechnicalCondition;
    public int mTechnicalConditionID;
    public int mUnconfirmedReasonId;
    public String mUnconfirmedReasonValue;
    public String mWOrderNo;

    /**
     * A shallow copy of this row.
     */
    public PosEquipmentModel copy() {
        // clone() succeeds because the class implements Cloneable; the catch is here because the
        // exception is checked.
        try {
            return (PosEquipmentModel) clone();
        } catch (CloneNotSupportedException e) {
            // Reached only if Cloneable were removed from the class declaration.
            throw new AssertionError(e);
        }
    }
}
