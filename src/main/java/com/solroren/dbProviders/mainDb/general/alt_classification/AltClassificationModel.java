/*
 * Row type of AltClassificationDao.getAltClassificationList: id, comments, and group and type ids
 * with their names.
 */
package com.solroren.dbProviders.mainDb.general.alt_classification;

public class AltClassificationModel {
    public String Id;
    public String comments;
    public int groupId;
    public String groupName;
    public int typeId;
    public String typeName;
}
