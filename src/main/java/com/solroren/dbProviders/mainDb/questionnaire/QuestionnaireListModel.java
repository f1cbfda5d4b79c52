/*
 * Plain mutable holder for one questionnaire list row. Its three boolean fields come from numeric
 * columns where nonzero means true.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

public class QuestionnaireListModel {
    public String questionnaireId;
    public String name;
    public short isObligatory;
    public boolean isAnswered;
    public short cycle;
    public boolean isDraft;
    public String lastFillin;
    public String orgStructureName;
    public boolean typeEvent;
    public String details;
}
