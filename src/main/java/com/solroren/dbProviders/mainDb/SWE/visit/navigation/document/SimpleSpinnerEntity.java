/*
 * Row type in SimpleSpinnerDao's ResultSet: a string id and its value.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class SimpleSpinnerEntity {
    public String mId;
    public String mValue;
}
