/*
 * Row type of CustomerChoiceDao.getCustomerChoiceList: a numeric id paired with a name.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class CustomerChoiceModel {
    public long mId;
    public String mName;
}
