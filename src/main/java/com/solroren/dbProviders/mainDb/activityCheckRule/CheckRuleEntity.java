/*
 * Mutable record for one check rule row; the integer columns are copied directly, while text
 * columns may stay null.
 */
package com.solroren.dbProviders.mainDb.activityCheckRule;

public class CheckRuleEntity {
    public String ruleId;
    public String name;
    public String description;
    public int isObligatory;
    public String checkExpression;
    public String filterExpression;
    public int formFilter;
    public short execution;
}
