/*
 * Check rule row with the same fields as CheckRuleEntity, plus an activity id and an ignored flag
 * set from a non-zero Ignored column.
 */
package com.solroren.dbProviders.mainDb.activityCheckRule;

public class CheckRuleEntitySvm {
    public String ruleId;
    public String name;
    public String description;
    public int isObligatory;
    public String checkExpression;
    public String filterExpression;
    public int formFilter;
    public short execution;
    public String activityId;
    public boolean isIgnored;
}
