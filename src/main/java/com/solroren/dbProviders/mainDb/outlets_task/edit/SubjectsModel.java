/*
 * Row type of SubjectsDao.getSubjectsModelList: id, name and a checked flag.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class SubjectsModel {
    public String mId;
    public boolean mIsChecked;
    public String mName;
}
