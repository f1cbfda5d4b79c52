/*
 * Public-field holder; type is a boxed Integer, so it can be null, unlike rowType.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class PayFormModel {
    public long id;
    public String name;
    public int rowType;
    public Integer type;
}
