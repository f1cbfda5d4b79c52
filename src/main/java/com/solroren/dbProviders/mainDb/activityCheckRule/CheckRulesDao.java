/*
 * Abstract entry point for check rule queries; get() returns a new CheckRulesDao_Impl, and each
 * method returns a lazily read ResultSet whose cursor is released only through close().
 */
package com.solroren.dbProviders.mainDb.activityCheckRule;

import com.solroren.dbAnnotations.ResultSet;

public abstract class CheckRulesDao {

    public static CheckRulesDao get() {
        return new CheckRulesDao_Impl();
    }

    public abstract ResultSet<CheckRuleEntity> getCheckRuleEntities(String fields);

    public abstract ResultSet<CheckRuleEntitySvm> getCheckRuleEntitiesSvm(String fields);
}
