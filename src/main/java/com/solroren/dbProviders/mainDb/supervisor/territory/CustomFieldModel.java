/*
 * One custom field: caption, name and an int field number.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

public class CustomFieldModel {
    public String fieldCaption;
    public String fieldName;
    public int numField;
}
