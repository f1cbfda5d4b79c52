/*
 * Row type of both BindingUserTypeDao queries; holds only a type name.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public class BindingUserTypeModel {
    public String userTypeName;
}
