/*
 * Holds one questionnaire rule check with its item, parameter and response values and its validity
 * flags. ruleType and valueType are boxed, so they may be null, unlike the primitive flags.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

public class QFinalRuleModel {
    public boolean isValidParam;
    public boolean isValidRule;
    public boolean isNot;
    public boolean isProcessed;
    public String itemId;
    public String itemName;
    public String paramDisplayValue;
    public String paramId;
    public String paramsExpression;
    public String responseValue;
    public String ruleId;
    public String ruleName;
    public Boolean ruleType;
    public String sectionName;
    public String validationExpression;
    public Integer valueType;
}
