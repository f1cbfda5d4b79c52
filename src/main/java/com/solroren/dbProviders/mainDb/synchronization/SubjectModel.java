/*
 * One selectable subject: id, name and a checked flag.
 */
package com.solroren.dbProviders.mainDb.synchronization;

public class SubjectModel {
    public String mId;
    public boolean mIsChecked;
    public String mName;
}
