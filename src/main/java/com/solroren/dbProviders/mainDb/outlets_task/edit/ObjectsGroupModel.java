/*
 * Row type of ObjectsGroupDao.getObjectGroupList: group id, name and a has-parent flag.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class ObjectsGroupModel {
    public int mGroupId;
    public String mGroupName;
    public boolean mHasParent;
}
