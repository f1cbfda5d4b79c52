/*
 * Connects merchandising results to the visit. Data presence and save/cancel statements come from
 * MerchResultsData. Check rules combine fixed questionnaire rules with rules expanded for each
 * facing place and standard pair. getCheckRuleForPager loads the merchandising activity rules for
 * the general, equipment and production forms, rewrites each one to cover every pair, and points
 * it at the standards list form. getFormConditionNotInPager gives the matching opposite SQL
 * condition for selecting the remaining rules.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.FacingPlaceStandartPairModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchandisingStandards;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.module.questionnaire.db.DbQGroups;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MerchendisingController extends AbsController {

  private static final String SQL_GET_OUTLET_ID = "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1";

  /**
   * Built on the first getCheckRule call and reused afterwards by the same instance.
   */
  private List<DbActivityCheckRule.CheckRuleModel> mCheckRules;

  @Override
  public boolean hasData(ContentValues contentValues){
    return MerchResultsData.hasData();
  }

  @Override
  public List<String> getSQLtoSave(ContentValues contentValues) {
    // getAsBoolean yields null when the key is absent, and that null is passed on as is.
    Boolean isNewOl = contentValues.getAsBoolean("TAG_VALUES_IS_NEW");
    return MerchResultsData.getQueriesForSave(isNewOl);
  }

  @Override
  public List<String> getSQLtoCancel(ContentValues contentValues) {
    return Arrays.asList(MerchResultsData.sSAVE_HIBER_AND_CANCEL_VISIT_QUERIES);
  }


  @Override
  public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues contentValues) {
    // The fixed rules are created only once. On every call the newly expanded pager rules are then
    // appended to a copy of this list, and that copy is returned.
    if (mCheckRules == null) {
      mCheckRules = new ArrayList<DbActivityCheckRule.CheckRuleModel>() {
        {
          add(new DbActivityCheckRule.CheckRuleModel("RULE_FILLED_MANDATORY_QUESTIONNAIRES",
              SalesWorksApplication.getContext().getString(R.string.msg_filled_mandatory_questionnaires),
              SalesWorksApplication.getContext().getString(R.string.msg_save_inmpossible_mandatory_questions_is_empty),
              DbActivityCheckRule.CheckRuleModel.MODEL_ALLOW_ONLY_SAVE, DbQGroups.getCountOfFilledMandatoryQuestionnairesQuery(), FilterForms.Merchandising_Mandatory_Questionnaire));
          add(new DbActivityCheckRule.CheckRuleModel("RULE_MANDATORY_QUESTIONNAIRES",
              SalesWorksApplication.getContext().getString(R.string.msg_mandatory_questionnaires),
              SalesWorksApplication.getContext().getString(R.string.msg_save_impossible_cause_to_mandatory_questionnaire),
              DbActivityCheckRule.CheckRuleModel.MODEL_ALLOW_ONLY_SAVE, DbQGroups.getCountOfNotFilledMandatoryQuestionnairesQuery(), FilterForms.Merchandising_Mandatory_Questionnaire));

          add(new DbActivityCheckRule.CheckRuleModel(
              "RULE_MERCHANDISING_FINISH_FILLING_QUESTIONNAIRES",
              SalesWorksApplication.getContext().getString(R.string.label_merchandising_finish_filling_questionnaires),
              SalesWorksApplication.getContext().getString(R.string.msg_merchandising_it_is_impossible_to_skip_not_filled_questions),
              DbActivityCheckRule.CheckRuleModel.ONLY_WHEN_CLOSE_FORM,  DbQGroups.getQueryForQuestionnairesFilledFullyAll(DbQGroups.SourceType.STORE_INVENTORY),
              FilterForms.Merchandising_Production));
          addAll(DbQGroups.getCheckRuleForPager(DbQGroups.SourceType.STORE_INVENTORY));
        }
      };
    }
    List<DbActivityCheckRule.CheckRuleModel> result = new ArrayList<>(mCheckRules);
    result.addAll(getCheckRuleForPager());
    return result;
  }

  /**
   * prepare Rules for Pager
   * */
  public List<DbActivityCheckRule.CheckRuleModel> getCheckRuleForPager() {
    List<DbActivityCheckRule.CheckRuleModel> resultCheckRuleList = new ArrayList<>();

    List<DbActivityCheckRule.CheckRuleModel> commonCheckRuleModel = DbActivityCheckRule.getCheckRule("act_Merchandising", getFormConditionInPager());
    final int comnonCjetRuleModelSize = commonCheckRuleModel.size();

    final List<FacingPlaceStandartPairModel> stndFPPairList = DbMerchandisingStandards.getMerchStandartFacingPlacesList();

    // Each common rule is expanded against all pairs, and a rule with no pairs to expand is left
    // out of the result.
    for (int i = 0; i < comnonCjetRuleModelSize; i++) {
      final DbActivityCheckRule.CheckRuleModel commonRule = commonCheckRuleModel.get(i);
      final int baseFormFilter = commonRule.formFilter;

      StringBuilder fullCheckExpression = new StringBuilder();
      StringBuilder fullFilterExpression = new StringBuilder();
      int exprCount = 0;

      for (int k = 0; k < stndFPPairList.size(); k++) {
        final FacingPlaceStandartPairModel fpStdPair = stndFPPairList.get(k);
        // Example: with pairs (a,s1) and (b,s2), the check becomes q_a UNION ALL q_b. The filter
        // becomes " AND (  ( fp.FP_Id = 'a' AND std.StandarId = 's1' AND EXISTS (q_a)) OR  (
        // fp.FP_Id = 'b' AND std.StandarId = 's2' AND EXISTS (q_b))) ".
        String currExpr = commonRule.checkExpression.replace("[FP_Id]", fpStdPair.mFpId);
        currExpr = currExpr.replace("[MS_Id]", fpStdPair.mStdId);

        fullCheckExpression.append(exprCount == 0 ? "" : " UNION ALL ").append(currExpr);
        fullFilterExpression.append(exprCount == 0 ? "" : " OR ")
            .append(" ( fp.FP_Id = '").append(fpStdPair.mFpId).append("'")
            .append(" AND std.StandarId = '").append(fpStdPair.mStdId).append("'")
            .append(" AND EXISTS (").append(currExpr).append("))");

        exprCount++;
      }

      if (exprCount > 0) {
        // The rule object returned by DbActivityCheckRule is changed in place and added to the
        // result as the same object.
        commonRule.checkExpression = fullCheckExpression.toString();
        commonRule.filterExpression = " AND ( " + fullFilterExpression.append(") ").toString();
        commonRule.formFilter = FilterForms.Merchandising_StandartsList.mFormId;

        resultCheckRuleList.add(commonRule);
      }
    }
    return resultCheckRuleList;
  }

  /**
   * getPartCondition supplies the closing parenthesis. Here a null FormFilter is compared as 1,
   * whereas the IN condition in getFormConditionInPager never matches a null FormFilter.
   */
  public static String getFormConditionNotInPager() {
    return "ifnull(FormFilter, 1) NOT IN (" + getPartCondition();
  }

  private String getFormConditionInPager() {
    return "FormFilter IN (" + getPartCondition();
  }

  /**
   * Joins the three merchandising form ids into the tail of an IN list; for form ids 4, 7 and 9 it
   * yields "4, 7, 9) ".
   */
  private static String getPartCondition() {
  return String.valueOf(FilterForms.Merchandising_General.mFormId) + ", " +
      String.valueOf(FilterForms.Merchandising_Equipment.mFormId) + ", " +
      String.valueOf(FilterForms.Merchandising_Production.mFormId) + ") ";
}

  static long getOlId() {
    return MainDbProvider.queryForLong(-1, SQL_GET_OUTLET_ID);
  }
}
