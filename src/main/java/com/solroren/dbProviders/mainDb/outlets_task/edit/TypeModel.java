/*
 * Row type of TypeDao.getTypeModelList: a subject type id and its name.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class TypeModel {
    public int mSubjectTypeId;
    public String mSubjectTypeName;
}
