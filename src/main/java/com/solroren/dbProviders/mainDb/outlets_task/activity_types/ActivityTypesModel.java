/*
 * Row type of ActivityTypesDao.getActivityTypesList: type id, name and a checked flag.
 */
package com.solroren.dbProviders.mainDb.outlets_task.activity_types;

public class ActivityTypesModel {
    public int mActivityTypeId;
    public String mActivityTypeName;
    public boolean mIsChecked;
}
