/*
 * Describes one question: its label string resource, the model attribute name used for reading and
 * writing its answer, and whether it is drawn as a checkbox. Only QuestionnaireControllerXh
 * consults isCheckbox(); the base controller always draws a checkbox. The two-argument constructor
 * leaves checkboxStyle false, so in the Xh controller such an item becomes a numeric field.
 */
package com.solroren.sw.supervisor.inventorization.appearance;

public class QuestionnaireItem
{
    private int stringId;
    private String dbFieldName;
    private boolean checkboxStyle;

    public QuestionnaireItem(int stringId, String dbFieldName)
    {
        this.stringId = stringId;
        this.dbFieldName = dbFieldName;
    }

    public QuestionnaireItem(int stringId, String dbFieldName, boolean checkboxStyle)
    {
        this.checkboxStyle = checkboxStyle;
        this.stringId = stringId;
        this.dbFieldName = dbFieldName;
    }

    public int getStringId()
    {
        return stringId;
    }

    public void setStringId(int stringId)
    {
        this.stringId = stringId;
    }

    public String getDbFieldName()
    {
        return dbFieldName;
    }

    public void setDbFieldName(String dbFieldName)
    {
        this.dbFieldName = dbFieldName;
    }

    public boolean isCheckbox(){
        return checkboxStyle;
    }
}
