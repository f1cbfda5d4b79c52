package com.solroren.dbProviders.mainDb.questionnaire;

public class QuestionnaireCopyModel {
    public String name;
    public String repeatBlockId;
    public String sectionId;
    public int stepNumber;

    /**
     * A section is repeatable unless its block id is the text "null", as Section.isRepeatable.
     */
    public boolean isRepeatable() {
        return !"null".equals(repeatBlockId);
    }
}
