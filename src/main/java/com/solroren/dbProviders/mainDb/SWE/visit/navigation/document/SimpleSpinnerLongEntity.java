/*
 * Row type in SimpleSpinnerLongDao's ResultSet: a long id and its value.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class SimpleSpinnerLongEntity {
    public long mId;
    public String mValue;
}
