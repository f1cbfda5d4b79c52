/*
 * Serializable holder for one project, with a field-by-field comparison helper.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import android.text.TextUtils;

import java.io.Serializable;

public class ProjectModel implements Serializable {
    private static final long serialVersionUID = -8853381713218360503L;

    public String mProjectID;
    public String mName;
    public String mProjectTypeID;
    public String mNetworkProgramID;
    public int mStage;
    public String mURL;
    public String mInformation;

    /**
     * Compares all seven instance fields, the text ones through TextUtils.equals and mStage by
     * value; two null mURL values count as equal, but null against an empty string does not.
     */
    public boolean equalsProject(ProjectModel pro) {
        return TextUtils.equals(pro.mProjectID, mProjectID) &&
                TextUtils.equals(pro.mName, mName) &&
                pro.mStage == mStage &&
                TextUtils.equals(pro.mProjectTypeID, mProjectTypeID) &&
                TextUtils.equals(pro.mNetworkProgramID, mNetworkProgramID) &&
                TextUtils.equals(pro.mInformation, mInformation) &&
                TextUtils.equals(pro.mURL, mURL);
    }
}
