/*
 * Row type of UserTypesDao.getUserTypesList: user type id, name, and execution and confirmation
 * flags.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class UserTypesModel {
    public boolean mIsConfirmation;
    public boolean mIsExecution;
    public String mName;
    public int mUserTypeId;
}
