/*
 * Row type of ObjectDao.getObjectsList: a name and its parent's name.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class ObjectModel {
    public String mName;
    public String mParentName;
}
