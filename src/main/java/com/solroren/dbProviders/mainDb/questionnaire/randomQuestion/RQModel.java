/*
 * One RQ row: item and section ids and names, and an int type.
 */
package com.solroren.dbProviders.mainDb.questionnaire.randomQuestion;

public class RQModel {
    public String itemId;
    public String itemName;
    public String sectionId;
    public String sectionName;
    public int type;
}
