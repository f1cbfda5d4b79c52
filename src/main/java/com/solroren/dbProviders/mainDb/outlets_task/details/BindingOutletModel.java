/*
 * Row type of BindingOutletDao.getOutletList: an outlet's name and address.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public class BindingOutletModel {
    public String address;
    public String name;
}
