/*
 * One subject type, with its loaded flag and selected count.
 */
package com.solroren.dbProviders.mainDb.synchronization;

public class SubjectTypeModel {
    public boolean mIsLoaded;
    public int mSelectedCount;
    public boolean mShowCount;
    public int mSubjectTypeId;
    public String mSubjectTypeName;
}
