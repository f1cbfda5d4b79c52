/*
 * Checks a questionnaire's final rules against the current responses and returns, per item, the
 * rules that fail. validate runs a fixed sequence. Unprocessed validation expressions are
 * rewritten into SQL over the response table and saved, and square brackets in params expressions
 * become braces. Each validation expression is then evaluated into a true/false result per
 * parameter id, and each rule's params expression is evaluated with those results substituted.
 * Failing rows are grouped by item id into InvalidRule objects, whose HTML descriptions are
 * colored by hard or soft rule type.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.questionnaire.QFinalRuleModel;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireDao;
import com.solroren.sw.module.questionnaire.SectionsNavigator;
import com.solroren.sw.module.questionnaire.summary_rules.db.DbFinalRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Gets all rules for document and validate them
 */
public class FinalRulesValidator {

    private static final Logger LOG = Logger.getLogger(FinalRulesValidator.class);

    /**
     * SQL prefix for every rewritten expression. The CTE r holds one typed value v per selected,
     * non-deleted response item i whose step is not -1, and the expression becomes the select list
     * of the trailing SELECT. substr(...,3) drops the first two characters before the cast, and
     * value type 3 becomes a comparison with 'B_TRUE'.
     */
    private static final String sITEM_RESPONSES_HEADER = "WITH r AS (SELECT " +
            "CASE i.ValueType WHEN 1 THEN cast(substr(r.ResponseValue,3) as integer) WHEN 2 THEN cast(substr(r.ResponseValue,3) as real) WHEN 3 THEN upper(r.ResponseValue)='B_TRUE' ELSE substr(r.ResponseValue,3) END " +
            "v,r.Item_Id i FROM tmpResponsesSingleD r, tblDocumentItems i WHERE r.StepNumber<>-1 AND r.Deleted=0 AND r.Selected=1 AND r.Item_Id=i.Item_Id)SELECT ";
    /**
     * Four capturing groups: an optional aggregate name with its opening parenthesis, the name
     * alone, a bracketed GUID in either case, and an optional closing parenthesis.
     */
    private static final Pattern FUNC_ITEM_PATTERN = Pattern.compile("((sum|count|min|max|avg)\\s*\\(\\s*)?\\[([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})]\\s*(\\))?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    private Map<String, Boolean> mParamsValidationRes = new HashMap<>();
    /**
     * Keyed by item id; LinkedHashMap keeps the order in which items first fail, which is the
     * order of the returned list.
     */
    private Map<String, InvalidRule> mInvalidRules = new LinkedHashMap<>();

    private final String mDocumentId;

    public FinalRulesValidator(SectionsNavigator sectionsNavigator) {
        mDocumentId = sectionsNavigator.getQRModel().getQuestionnaireId();
    }

    /**
     * Returns one InvalidRule per item with at least one failing rule; an empty list means every
     * rule passed. validateRuleParams must run before validateRules and the final loop, because
     * both read mParamsValidationRes.
     */
    public List<InvalidRule> validate() {
        String query = DbFinalRules.getInvalidItemsSql(mDocumentId);
        List<QFinalRuleModel> finalRuleModels = QuestionnaireDao.get().getQFinalRuleModels(query);

        prepareUnprocessedRules(finalRuleModels);

        List<QFinalRuleModel> finalRuleModelsOld = replaceBraces(finalRuleModels);

        LOG.info("----Rules Before. Start---");
        for (QFinalRuleModel r : finalRuleModelsOld) {
            LOG.info(String.valueOf(r.itemName));
        }
        LOG.info("----Rules Before. End---");

        mParamsValidationRes = validateRuleParams(finalRuleModelsOld);

        LOG.info("----After Validation. Start---");
        for (Map.Entry<String, Boolean> r : mParamsValidationRes.entrySet()) {
            LOG.info(r.getKey() + " " + r.getValue());
        }
        LOG.info("----After Validation. End---");

        validateRules(finalRuleModelsOld);

        LOG.info("----Rule result. Start---");
        for (QFinalRuleModel r : finalRuleModelsOld) {
            r.isValidParam = mParamsValidationRes.get(r.paramId);

            InvalidRule invalid = mInvalidRules.get(r.itemId);
            if (!r.isValidRule) {
                if (invalid == null) {
                    invalid = new InvalidRule(r.itemName, r.itemId, r.sectionName);
                }

                invalid.addDescription(r);
                mInvalidRules.put(r.itemId, invalid);
            }

            LOG.info(r.ruleId + " RESP: " + r.responseValue + " NAME: " + r.itemName + " DV: " + r.paramDisplayValue + " IS VALID: " + r.isValidRule + " " + r.isValidParam);
        }
        LOG.info("----Rule result. End---");

        LOG.info("----Invalide rules. Start---");
        for (InvalidRule r : mInvalidRules.values()) {
            LOG.info(r.getDescription());
        }
        LOG.info("----Invalide rules. End---");

        return new ArrayList<>(mInvalidRules.values());
    }

    /**
     * Rewritten rows are written back in one batch, and no database call is made when none needed
     * rewriting.
     */
    private void prepareUnprocessedRules(List<QFinalRuleModel> finalRuleModels) {
        List<QFinalRuleModel> processedItems = new ArrayList<>();
        for (QFinalRuleModel finalRuleModel : finalRuleModels) {
            if (!finalRuleModel.isProcessed) {
                prepareValidationExpression(finalRuleModel);
                processedItems.add(finalRuleModel);
            }
        }

        if (!processedItems.isEmpty()) {
            DbFinalRules.updateProcessedRules(processedItems);
        }
    }

    /**
     * Example: 'sum([G]) > 5', with G an item guid, becomes the header followed by 'ifnull((SELECT
     * SUM(v) FROM r WHERE i='{G}'),0) > 5', with G uppercased. A bare '[G]' gets the plain 'SELECT
     * v' lookup, and ifnull turns a missing value into 0.
     */
    private void prepareValidationExpression(QFinalRuleModel finalRuleModel) {
        String validationExpression = finalRuleModel.validationExpression;

        Matcher matcher = FUNC_ITEM_PATTERN.matcher(validationExpression);
        StringBuffer result = new StringBuffer(sITEM_RESPONSES_HEADER);
        String[] groups = new String[4];
        String item;
        //Matches like 'sum([98455E6D-85B7-4D42-B7FD-76AEBF924FBC])' 'min([901E3F56-E850-4303-9E36-7DA0A6CD50D0])' '[40ACBA81-3BAF-422B-B23B-F1F3B3C08699]'
        while (matcher.find() && matcher.groupCount() == 4) {
            // 0 - function with opening bracket
            // 1 - function name (sum, count, min, max, avg)
            // 2 - item guid
            // 3 - closing bracket
            for (int i = 0; i < groups.length; i++) {
                // Matcher groups are 1-based, so groups[i] holds group i + 1. groupCount() is
                // always 4 for this pattern, so the loop runs once per match.
                groups[i] = matcher.group(i + 1);
            }

            // The aggregate is used only when both the function part and the closing parenthesis
            // matched; otherwise the plain value lookup is used.
            if (groups[0] == null || groups[3] == null)
                item = "ifnull((SELECT v FROM r WHERE i='{" + groups[2].toUpperCase() + "}'),0)";
            else
                item = "ifnull((SELECT "+groups[1].toUpperCase()+"(v) FROM r WHERE i='{" + groups[2].toUpperCase() + "}'),0)";

            // appendReplacement copies the text between matches unchanged. The generated SQL holds
            // no '$' or backslash, so nothing in it is read as a group reference.
            matcher.appendReplacement(result, item);
        }

        // The GUID group is required in every match, so a non-null value means at least one match
        // occurred. With no match, the expression is left as it was, without the header.
        if (groups[2] != null) {
            matcher.appendTail(result);
            String processedExpr = result.toString();
            finalRuleModel.validationExpression = processedExpr;
        }
    }

    private void validateRules(List<QFinalRuleModel> finalRuleModels) {
        for (QFinalRuleModel finalRuleModel : finalRuleModels) {
            if (!TextUtils.isEmpty(finalRuleModel.paramsExpression)) {
                finalRuleModel.isValidRule = evaluateParamsExpression(finalRuleModel.paramsExpression);
            } else {
                finalRuleModel.isValidRule = mParamsValidationRes.get(finalRuleModel.paramId);
            }
        }
    }

    /**
     * An exception while evaluating marks that parameter false instead of aborting validation.
     * Rows that share a paramId overwrite each other, so the last one wins.
     */
    private Map<String, Boolean> validateRuleParams(List<QFinalRuleModel> finalRuleModels) {
        Map<String, Boolean> results = new HashMap<>();

        for (QFinalRuleModel r : finalRuleModels) {
            boolean result;
            try {
                result = DbFinalRules.evaluateExpression(r.validationExpression, true);
                r.isNot = isNot(r.paramsExpression, r.paramId);
            } catch (Exception e) {
                LOG.error("[ValidateRuleParams] Invalide rule expression SET VALIDATION RESULT TO FALSE");
                e.printStackTrace();
                // Param expression can not be evaluated.
                // rule is invalid
                result = false;
            }

            results.put(r.paramId, result);
        }

        return results;
    }

    /**
     * True when the params expression compares this id with 0, as in '{P} = 0' for id '{P}'.
     * Braces are escaped because they are regex quantifier characters.
     */
    private boolean isNot(String a, String id) {
        Pattern NOT = Pattern.compile("(" + id.replace("{", "\\{").replace("}", "\\}") + "\\s*=\\s*0)");
        Matcher matcher = NOT.matcher(a);
        return matcher.find();
    }

    /**
     * Rows are changed in place, and the returned list is a new list holding the same row objects.
     */
    private List<QFinalRuleModel> replaceBraces(List<QFinalRuleModel> finalRuleModels) {
        List<QFinalRuleModel> result = new ArrayList<>(finalRuleModels);
        for (QFinalRuleModel r : finalRuleModels) {
            if (!TextUtils.isEmpty(r.validationExpression)) {
                r.paramsExpression = r.paramsExpression.replace("[", "{").replace("]", "}");
            }
        }
        return result;
    }

    /**
     * Plain text replacement: '{A} AND NOT {B}', with A true and B false, becomes '1 AND NOT 0',
     * which the database then evaluates.
     */
    private boolean evaluateParamsExpression(String paramsExpression) {

        for (String key : mParamsValidationRes.keySet()) {
            String value = mParamsValidationRes.get(key) ? "1" : "0";
            paramsExpression = paramsExpression.replace(key, value);
        }

        return DbFinalRules.evaluateExpression(paramsExpression, false);
    }

    public static class InvalidRule {
        public final String sectionName;
        public final String itemName;
        public final String itemId;
        private final List<String> descriptions = new ArrayList<>();
        private final Map<String, Model> map = new HashMap<>();


        private boolean isHard;

        public InvalidRule(String itemName, String itemId, String sectionName) {
            this.sectionName = sectionName;
            this.itemName = itemName;
            this.itemId = itemId;
        }

        /**
         * Keeps one Model per parameter id. A description is set when the parameter result makes
         * the rule fail: a true result for an 'id = 0' rule, otherwise a false one. The id is then
         * removed from the model's params expression, so later rows with the same id leave the
         * model unchanged.
         */
        public void addDescription(QFinalRuleModel r) {
            Model model = map.get(r.paramId);
            if (model == null) {
                model = new Model(r);
            }

            isHard |= model.hardSoft;

            if (model.paramsExpr.contains(r.paramId)) {
                boolean isValid = false;
                if (r.isNot) {
                    if (r.isValidParam) isValid = true;
                } else {
                    if (!r.isValidParam) isValid = true;
                }
                if (isValid) {
                    model.description = "<font color=\"" + model.color + "\"><![CDATA[" + r.paramDisplayValue + "]]></font>";
                }
                model.paramsExpr = model.paramsExpr.replace(r.paramId, "");
            }

            map.put(r.paramId, model);

        }

        /**
         * Joins the non-null descriptions with '<br/>' and no leading separator, so two failures
         * give 'd1<br/>d2'. Their order follows HashMap iteration.
         */
        public String getDescription() {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (Model m : map.values()) {
                if (isFirst && m.description != null) {
                    isFirst = false;
                } else {
                    if (m.description != null)
                        sb.append("<br/>");
                }
                if (m.description != null)
                    sb.append(m.description);
            }
            return sb.toString();
        }

        public boolean isHard() {
            return isHard;
        }

        private class Model {

            private static final String FONT_WHITE = "<font color=\"#FAFAFA\">";
            private static final String FONT_END = "</font>";


            String description;
            String ruleName;
            String paramsExpr;
            String color;
            boolean hardSoft;

            Model(QFinalRuleModel r) {
                // A ruleType of false means a hard rule, shown in red; otherwise the rule is soft
                // and shown in orange.
                this.hardSoft = !r.ruleType;
                color = hardSoft ? "#FF0000" : "#FF9900";
                ruleName = FONT_WHITE + "<i>" + r.ruleName + "</i>" + FONT_END;
                this.paramsExpr = r.paramsExpression;
            }
        }
    }
}
