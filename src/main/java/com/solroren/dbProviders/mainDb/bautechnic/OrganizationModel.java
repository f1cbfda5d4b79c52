/*
 * Serializable holder for one organization's ids, name, profile, sync status, URL and information,
 * with a comparison helper.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import android.text.TextUtils;

import java.io.Serializable;

public class OrganizationModel implements Serializable {
    private static final long serialVersionUID = 5934247385876945231L;

    public String mOrganizationID;
    public String mName;
    public String mOrganizationTypeID;
    public String mHoldingID;
    public String mOrganizationRoleID;
    public int mProfileID;
    public int mSyncStatus;
    public String mURL;
    public String mInformation;

    /**
     * Uses null-safe TextUtils.equals for every text field and compares mProfileID by value;
     * mSyncStatus is not compared, so a copy that differs only in sync status counts as equal. org
     * must not be null.
     */
    public boolean equalsOrganization(OrganizationModel org) {
        return TextUtils.equals(org.mOrganizationID, mOrganizationID) &&
                TextUtils.equals(org.mName, mName) &&
                TextUtils.equals(org.mOrganizationTypeID, mOrganizationTypeID) &&
                TextUtils.equals(org.mHoldingID, mHoldingID) &&
                TextUtils.equals(org.mOrganizationRoleID, mOrganizationRoleID) &&
                org.mProfileID == mProfileID &&
                TextUtils.equals(org.mURL, mURL) &&
                TextUtils.equals(org.mInformation, mInformation);
    }
}
