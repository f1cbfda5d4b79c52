package com.solroren.sw.corelib.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.activityCheckRule.CheckRuleEntity;
import com.solroren.dbProviders.mainDb.activityCheckRule.CheckRuleEntitySvm;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The check rules of the activities of a visit (tblActivityCheckRules): the rules in force today,
 * with their state while the visit runs.
 */
public class DbActivityCheckRule {

    private static final String COLUMNS = "RuleId, Name, Description, IsObligatory, CheckExpression, "
            + "FilterExpression, FormFilter, Execution";
    private static final String IN_FORCE = "date('now', 'localtime') BETWEEN date(ifnull(DateFrom, '0001-01-01')) "
            + "AND date(ifnull(DateTo, '9999-12-31'))";

    /**
     * A rule. isObligatory: 1 obligatory, 2 may be ignored, 3 only shown. execution 2: checked when
     * the form is left. checkStatus: 0 when the rule is met, else the result of its check.
     */
    public static class CheckRuleModel extends CheckRuleEntity implements Serializable {
        public static final int MODEL_ALLOW_ONLY_SAVE = 1;
        public static final int ONLY_WHEN_CLOSE_FORM = 2;

        public int checkStatus;
        public boolean isIgnored;

        public CheckRuleModel() {
        }

        public CheckRuleModel(String ruleId, String name, String description, int isObligatory,
                              String checkExpression, String filterExpression, int formFilter, short execution) {
            this.ruleId = ruleId;
            this.name = name;
            this.description = description;
            this.isObligatory = isObligatory;
            this.checkExpression = checkExpression;
            this.filterExpression = filterExpression;
            this.formFilter = formFilter;
            this.execution = execution;
        }

        /**
         * A rule of no particular form.
         */
        public CheckRuleModel(String ruleId, String name, String description, int isObligatory,
                              String checkExpression, String filterExpression, short execution) {
            this(ruleId, name, description, isObligatory, checkExpression, filterExpression,
                    FilterForms.Ordering.mFormId, execution);
        }

        /**
         * An obligatory rule of the form, with no filter; the mode is MODEL_ALLOW_ONLY_SAVE (the
         * form can be saved only when it is met) or ONLY_WHEN_CLOSE_FORM (checked when the form
         * is left).
         */
        public CheckRuleModel(String ruleId, String name, String description, int mode,
                              String checkExpression, FilterForms form) {
            this(ruleId, name, description, 1, checkExpression, null, form.mFormId,
                    (short) (mode == ONLY_WHEN_CLOSE_FORM ? 2 : 1));
        }
    }

    /**
     * A rule of an activity of a supervisor's event.
     */
    public static class CheckRuleModelSvm extends CheckRuleEntitySvm {
        public int checkStatus;
    }

    /**
     * The rules in force today of the activity named activityName (tblActivities.Name, e.g.
     * act_Distribution) whose form meets formCondition, a SQL condition on FormFilter.
     */
    public static List<CheckRuleModel> getCheckRule(String activityName, String formCondition) {
        return MainDbProvider.queryForList(DbActivityCheckRule::readRule,
                "SELECT " + COLUMNS + " FROM tblActivityCheckRules WHERE Activity_Id IN (SELECT Activity_Id FROM tblActivities WHERE Name=?) AND "
                        + IN_FORCE + " AND " + formCondition + " ORDER BY IsObligatory, Name COLLATE LOCALIZED", activityName);
    }

    /**
     * The rules in force today of the activities.
     */
    public static List<CheckRuleModelSvm> getCheckRulesSvm(List<String> activityIds) {
        String marks = TextUtils.join(",", Collections.nCopies(activityIds.size(), "?"));
        return MainDbProvider.queryForList(cursor -> {
                    CheckRuleModelSvm rule = new CheckRuleModelSvm();
                    rule.ruleId = cursor.getString(0);
                    rule.name = cursor.getString(1);
                    rule.description = cursor.getString(2);
                    rule.isObligatory = cursor.getInt(3);
                    rule.checkExpression = cursor.getString(4);
                    rule.filterExpression = cursor.getString(5);
                    rule.formFilter = cursor.isNull(6) ? FilterForms.Ordering.mFormId : cursor.getInt(6);
                    rule.execution = cursor.getShort(7);
                    rule.activityId = cursor.getString(8);
                    return rule;
                },
                "SELECT " + COLUMNS + ", Activity_Id FROM tblActivityCheckRules WHERE Activity_Id IN (" + marks + ") AND "
                        + IN_FORCE + " ORDER BY IsObligatory, Name COLLATE LOCALIZED", activityIds.toArray());
    }

    private static CheckRuleModel readRule(Cursor cursor) {
        CheckRuleModel rule = new CheckRuleModel();
        rule.ruleId = cursor.getString(0);
        rule.name = cursor.getString(1);
        rule.description = cursor.getString(2);
        rule.isObligatory = cursor.getInt(3);
        rule.checkExpression = cursor.getString(4);
        rule.filterExpression = cursor.getString(5);
        rule.formFilter = cursor.isNull(6) ? FilterForms.Ordering.mFormId : cursor.getInt(6);
        rule.execution = cursor.getShort(7);
        return rule;
    }
}
