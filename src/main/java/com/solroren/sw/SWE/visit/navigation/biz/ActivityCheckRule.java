package com.solroren.sw.SWE.visit.navigation.biz;

import android.os.Bundle;

import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.DbActivityCheckRule.CheckRuleModel;
import com.solroren.sw.corelib.db.FilterForms;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands the check rules of an activity to its screen ("ActivityCheckRule.CHECK_RULE_LIST"): the
 * rules go into a Bundle field by field, with their check state, so they survive the intent and
 * the saved state.
 */
public class ActivityCheckRule {
    private static final String KEY_COUNT = "ActivityCheckRule.COUNT";
    private static final String KEY_RULE = "ActivityCheckRule.RULE_";

    public static Bundle getRuleListBundle(List<CheckRuleModel> ruleList) {
        Bundle bundle = new Bundle();
        int count = ruleList == null ? 0 : ruleList.size();
        bundle.putInt(KEY_COUNT, count);
        for (int i = 0; i < count; i++) {
            CheckRuleModel rule = ruleList.get(i);
            Bundle ruleBundle = new Bundle();
            ruleBundle.putString("ruleId", rule.ruleId);
            ruleBundle.putString("name", rule.name);
            ruleBundle.putString("description", rule.description);
            ruleBundle.putInt("isObligatory", rule.isObligatory);
            ruleBundle.putString("checkExpression", rule.checkExpression);
            ruleBundle.putString("filterExpression", rule.filterExpression);
            ruleBundle.putInt("formFilter", rule.formFilter);
            ruleBundle.putShort("execution", rule.execution);
            ruleBundle.putInt("checkStatus", rule.checkStatus);
            ruleBundle.putBoolean("isIgnored", rule.isIgnored);
            bundle.putBundle(KEY_RULE + i, ruleBundle);
        }
        return bundle;
    }

    /**
     * The rules of the bundle for the form (all of them for form -1). The selected position is
     * an index into the bundle's list; it is turned into the index into the returned list, or -1
     * when the selected rule is not among them.
     */
    public static List<CheckRuleModel> getRuleListArray(Bundle bundle, int formId, AtomicInteger selectedRulePosition) {
        List<CheckRuleModel> result = new ArrayList<>();
        int selected = selectedRulePosition.get();
        int newSelected = -1;
        int count = bundle.getInt(KEY_COUNT);
        for (int i = 0; i < count; i++) {
            Bundle ruleBundle = bundle.getBundle(KEY_RULE + i);
            CheckRuleModel rule = new CheckRuleModel(ruleBundle.getString("ruleId"), ruleBundle.getString("name"),
                    ruleBundle.getString("description"), ruleBundle.getInt("isObligatory"),
                    ruleBundle.getString("checkExpression"), ruleBundle.getString("filterExpression"),
                    ruleBundle.getInt("formFilter"), ruleBundle.getShort("execution"));
            rule.checkStatus = ruleBundle.getInt("checkStatus");
            rule.isIgnored = ruleBundle.getBoolean("isIgnored");
            if (formId == -1 || rule.formFilter == formId) {
                if (i == selected) {
                    newSelected = result.size();
                }
                result.add(rule);
            }
        }
        selectedRulePosition.set(newSelected);
        return result;
    }

    /**
     * The rules of the activity's merchandising pages (general, equipment and production forms)
     * for one facing place and standard: their [FP_Id] and [MS_Id] are the given ones.
     */
    public static Bundle generateNewListBundle(String activityId, String facingPlaceId, int standardId) {
        String formCondition = "FormFilter IN (" + FilterForms.Merchandising_General.mFormId + ", "
                + FilterForms.Merchandising_Equipment.mFormId + ", " + FilterForms.Merchandising_Production.mFormId + ")";
        List<CheckRuleModel> rules = DbActivityCheckRule.getCheckRule(activityId, formCondition);
        for (CheckRuleModel rule : rules) {
            rule.checkExpression = replaceIds(rule.checkExpression, facingPlaceId, standardId);
            rule.filterExpression = replaceIds(rule.filterExpression, facingPlaceId, standardId);
        }
        return getRuleListBundle(rules);
    }

    private static String replaceIds(String expression, String facingPlaceId, int standardId) {
        return expression == null ? null
                : expression.replace("[FP_Id]", facingPlaceId).replace("[MS_Id]", String.valueOf(standardId));
    }
}
