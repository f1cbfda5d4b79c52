/*
 * Serializable value holder for one construction object, with a field-by-field comparison helper.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import android.text.TextUtils;

import java.io.Serializable;

public class DbObjectModel implements Serializable {

    private static final long serialVersionUID = 7029221136205284037L;

    public String mObjectID;
    public String mProjectID;
    public String mAddress;
    public String mCode;
    public String mBuildingStageID;
    public String mInformation;
    public String mName;
    public int mAreaID;
    public int mCityID;
    public int mAmountBuildings;

    /**
     * Compares address, object id, stage id, code, information and name through null-safe
     * TextUtils.equals, and area and building count by value; mProjectID and mCityID are not
     * compared, so objects that differ only there count as equal. obj must not be null.
     */
    public boolean equalsObject(DbObjectModel obj) {
        return TextUtils.equals(obj.mAddress, mAddress) &&
                TextUtils.equals(obj.mObjectID, mObjectID) &&
                TextUtils.equals(obj.mBuildingStageID, mBuildingStageID) &&
                TextUtils.equals(obj.mCode, mCode) &&
                TextUtils.equals(obj.mInformation, mInformation) &&
                TextUtils.equals(obj.mName, mName) &&
                obj.mAreaID == mAreaID && obj.mAmountBuildings == mAmountBuildings;
    }
}
