/*
 * Builds the ordered activity models for one outlet's visit and drives them through configuration,
 * rule checking and persistence. The constructors create the list through BizNavigator, and init
 * then sets each model up and switches off ordering activities when the outlet can neither sell
 * nor take returns. doCheckRule runs each available activity's rule expressions against the
 * database and reports the worst result. save and cancel collect SQL from every activity's
 * controller plus three shared controllers, remove duplicates and run it in one transaction.
 * mIsNewVisit is set only by init, so init should run before save or doCheckRule.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.navigation.biz.controller.CommonController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.LocalPosController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.VisitController;
import com.solroren.sw.SWE.visit.navigation.daily_report.db.DbDailyReport;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.DbPsCalculation;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class BizController {

    /**
     * Keys under which visit parameters are passed in ContentValues to the activity models and
     * controllers.
     */
    public static final String TAG_VALUE_ACTIVITY_ID = "TAG_VALUE_ACTIVITY_ID";
    public static final String TAG_VALUE_OL_CARD_ID = "TAG_VALUE_OL_CARD_ID";
    public static final String TAG_VALUES_IS_NEW = "TAG_VALUES_IS_NEW";
    public static final String TAG_VALUE_IS_DRAFT = "TAG_VALUE_IS_DRAFT";

    private static final Logger LOG = Logger.getLogger(BizController.class);
    private static final boolean DEBUG = true;

    /**
     * Results of doCheckRule, from best to worst; once OBLIGATORY_NOT_COMP is reached, later rules
     * cannot lower it.
     */
    public static final Integer OK = 0;
    public static final Integer OBLIGATORY_NOT_COMP = 1;
    public static final Integer RECOMMENDED_NOT_COMP = 2;

    private long mOutletId;
    private List<BizNavigator.ActivityModel> mActivityList;

    /**
     * Wraps a rule's query so the database returns 1 if it yields any row and 0 otherwise; for
     * example "SELECT 1 FROM t;" becomes "SELECT EXISTS (SELECT 1 FROM t) " after doCheckRule
     * strips the semicolon.
     */
    private static final String CHECK_RULE_EXPRESSION = "SELECT EXISTS (%s) ";

    private int mCustId;

    private boolean mIsNewVisit;
    /**
     * Prefix for the ignored-flag key of a rule in saved state, so that the flag for rule "R5"
     * ("KEY_RULE_STATE" + "R5") cannot clash with its status key "R5".
     */
    private static final String KEY_RULE_STATE = "KEY_RULE_STATE";

    public BizController(long outletId) {
        mOutletId = outletId;
        // mIsNewVisit still holds its default false here, because only init assigns it.
        mActivityList = BizNavigator.createActivityList(outletId, mIsNewVisit);
    }

    public BizController(long outletId, int custId) {
        mOutletId = outletId;
        mCustId = custId;
        mActivityList = BizNavigator.createActivityList(outletId, mIsNewVisit);
    }

    public BizController(String visitMode, long outletId, int custId) {
        mOutletId = outletId;
        mCustId = custId;
        mActivityList = BizNavigator.createActivityList(visitMode, mIsNewVisit, mOutletId);
    }

    public void init(boolean isNewVisit, long docOutletPrefId, long outletId) {
        // Both flags are computed before the loop so the database is queried once, not once per
        // activity.
        boolean hasDebtId4SalesDoc = DbDebts.canSale(outletId, Integer.MAX_VALUE);
        boolean hasReturnDocumentTypes = DbDocumentPref.hasReturnDocumentType(docOutletPrefId, outletId);
        mIsNewVisit = isNewVisit;
        mOutletId = outletId;
        ContentValues values = new ContentValues();
        values.put(TAG_VALUES_IS_NEW, isNewVisit);
        for (BizNavigator.ActivityModel model : mActivityList) {
            model.init(values, mOutletId, isNewVisit);
            // Ordering activities always get their rule list renewed, and they are made
            // unavailable only when the outlet has neither a debt allowing a sale nor any return
            // document type.
            if (model.getActivityId().equals("act_Ordering")
                    || model.getActivityId().equals("act_OrderingDistribution")) {
                model.setRenewRuleList(true);
                if (!hasDebtId4SalesDoc && !hasReturnDocumentTypes) {
                    model.setActivityAvailability(false);
                }
            }
        }
    }

    public List<BizNavigator.ActivityModel> getActivityList() {
        return mActivityList;
    }

    /**
     * Stores, per activity that has rules, a Bundle keyed by the activity id that maps each rule
     * id to its check status; an ignored flag is written only when true.
     */
    public void onSaveState(Bundle outState) {
        for (BizNavigator.ActivityModel model : mActivityList) {
            if (model.getRuleList().size() > 0) {
                List<DbActivityCheckRule.CheckRuleModel> ruleList = model.getRuleList();
                Bundle ruleListSt = new Bundle();
                for (DbActivityCheckRule.CheckRuleModel rule : ruleList) {
                    ruleListSt.putInt(rule.ruleId, rule.checkStatus);
                    if (model.isRuleIgnored(rule.ruleId)) {
                        ruleListSt.putBoolean(KEY_RULE_STATE + rule.ruleId, true);
                    }
                }
                outState.putBundle(model.getActivityId(), ruleListSt);
            }
        }
    }

    public void onRestoreState(Bundle bundle) {
        for (BizNavigator.ActivityModel model : mActivityList) {
            if (model.getRuleList().size() > 0) {
                List<DbActivityCheckRule.CheckRuleModel> ruleList = model.getRuleList();
                // Reads the sub-bundle without a null check, so each activity that has rules now
                // must have been saved by onSaveState; a rule id missing from it restores status
                // 0.
                Bundle ruleListSt = bundle.getBundle(model.getActivityId());
                for (DbActivityCheckRule.CheckRuleModel rule : ruleList) {
                    rule.checkStatus = ruleListSt.getInt(rule.ruleId);
                    if (ruleListSt.getBoolean(KEY_RULE_STATE + rule.ruleId, false)) {
                        model.setIgnoredRule(rule.ruleId);
                    }
                }
            }
        }
    }

    /**
     * Returns the first available questionnaire activity, or null when there is none or it is
     * unavailable.
     */
    public BizNavigator.ActivityModel getQuestionnaireActivityModel() {
        for (BizNavigator.ActivityModel a : mActivityList) {
            if (a.isActivityAvailable() && a.getActivityId().equals("act_Questionnaire")) {
                return a;
            }
        }
        return null;
    }

    public BizNavigator.ActivityModel getDailyReportModel() {
        for (BizNavigator.ActivityModel a : mActivityList) {
            if (a.isActivityAvailable() && a.getActivityId().equals("act_DailyReporting")) {
                return a;
            }
        }
        return null;
    }

    /**
     * Final saves (asDraft false) also add the PS calculation SQL; draft saves leave it out.
     */
    public void save(long olCardId, boolean asDraft) {
        ContentValues values = new ContentValues();
        values.put(TAG_VALUE_OL_CARD_ID, olCardId);
        values.put(TAG_VALUES_IS_NEW, mIsNewVisit);
        values.put(TAG_VALUE_IS_DRAFT, asDraft);

        List<String> sqlList = new ArrayList<>();
        // These header inserts run immediately, before any controller SQL is collected and outside
        // the transaction below.
        for (BizNavigator.ActivityModel a : mActivityList) {
            if (a.isActivityAvailable() && a.getActivityId().equals("act_Questionnaire")) {
                DbQuestionnaireList.addVisitHeadersForQuestionnaire(mOutletId, olCardId, mCustId, "");
            } else if (a.isActivityAvailable() && a.getActivityId().equals("act_DailyReporting")) {
                DbQuestionnaireList.addVisitHeadersForDailyReport(olCardId, DbDailyReport.getDailyReportGroups(mOutletId, olCardId, mCustId, true));
            }
        }
        for (BizNavigator.ActivityModel a : mActivityList) {
            if (DEBUG) {
                LOG.debug(a.getModel().frgType.getSimpleName());
            }
            sqlList.addAll(a.getControllerInstance().getSQLtoSave(values));
        }
        CommonController commonController = new CommonController();
        VisitController visitController = new VisitController();
        LocalPosController localPosController = new LocalPosController();
        sqlList.addAll(commonController.getSQLtoSave(values));
        sqlList.addAll(visitController.getSQLtoSave(values));
        sqlList.addAll(localPosController.getSQLtoSave(values));
        if (!asDraft) {
            sqlList.addAll(DbPsCalculation.getSqlToSave());
        }
        // Duplicates are removed so a statement produced by more than one controller runs once, in
        // the position where it first appeared.
        final List<String> listSql = removeDublicates(sqlList);
        // Promotions are reapplied before the collected statements are executed.
        DbOrderPromo.reapplyPromoOnVisitSave();
        MainDbProvider.runInTransaction(() -> {
            for (String sql : listSql) {
                MainDbProvider.execSQL(sql);
            }
        });
        DbOutletCoordinates.saveEditData();
        // Clears the visited-activity record and the inventorization refresh flag once the visit
        // has been written.
        Preferences.getObj().S_VISITED_ACTIVITY.set("");
        Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.set(false);
    }

    /**
     * Uploads visit tax number data through the application context, but only when the current
     * order is a return.
     */
    public void uploadVisitTaxNumberData() {
        if (new VisitController().getIsReturnForCurrentOrder()) {
            Context context = CoreApplication.getContext();
            new TAXNumbersMonitor.TAXNumberLoader().uploadVisitTaxData(context, true);
        }
    }

    /**
     * Mirrors save with each controller's cancel SQL; the PS calculation cancel statement is
     * always added, and the questionnaire visualization modes are reset as well.
     */
    public void cancel(long olCardId) {
        ContentValues values = new ContentValues();
        values.put(TAG_VALUE_OL_CARD_ID, olCardId);
        List<String> sqlList = new ArrayList<>();
        for (BizNavigator.ActivityModel a : mActivityList) {
            if (DEBUG) {
                LOG.debug(a.getModel().frgType.getSimpleName());
            }
            sqlList.addAll(a.getControllerInstance().getSQLtoCancel(values));
        }
        CommonController commonController = new CommonController();
        VisitController visitController = new VisitController();
        LocalPosController localPosController = new LocalPosController();
        sqlList.addAll(commonController.getSQLtoCancel(values));
        sqlList.addAll(visitController.getSQLtoCancel(values));
        sqlList.addAll(localPosController.getSQLtoCancel(values));
        sqlList.add(DbPsCalculation.getSqlToCancel());
        final List<String> listSql = removeDublicates(sqlList);
        MainDbProvider.runInTransaction(() -> {
            for (String sql : listSql) {
                MainDbProvider.execSQL(sql);
                if (DEBUG) {
                    LOG.debug(sql);
                }
            }
        });
        DbOutletCoordinates.cancelEditData();
        Preferences.getObj().S_VISITED_ACTIVITY.set("");
        Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.set(false);
        Preferences.getObj().S_QUESTIONNAIRE_VISUALIZATION_MODES.set("");

    }

    /**
     * Keeps the first occurrence of each exact string in its original order, so [A, B, A, C]
     * becomes [A, B, C]; statements that differ only in whitespace both remain.
     */
    private static List<String> removeDublicates(List<String> sqlList) {
        List<String> listSql = new ArrayList<>();
        Set<String> uniqueInserts = new TreeSet<>();
        for (String sql : sqlList) {
            if (!uniqueInserts.contains(sql)) {
                uniqueInserts.add(sql);
                listSql.add(sql);
            }
        }
        return listSql;
    }

    /**
     * Controller stub that reports no data and no check rules.
     */
    public static final class FakeBizController extends AbsController {

        @Override
        public boolean hasData(ContentValues param) {
            return false;
        }

        @Override
        public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues param) {
            return null;
        }
    }

    /**
     * Returns the worst priority across all rules, for example a failing recommended rule gives
     * RECOMMENDED_NOT_COMP and a later failing obligatory rule raises it to OBLIGATORY_NOT_COMP;
     * with changedOutlet set, only ordering activities are checked.
     */
    public Integer doCheckRule(boolean isIgnored, boolean changedOutlet) {
        Integer lastCheckRulePriority = OK;
        for(BizNavigator.ActivityModel modelActivity : mActivityList) {
            if (!changedOutlet
                    || (modelActivity.getActivityId().equals("act_Ordering")
                    || modelActivity.getActivityId().equals("act_OrderingDistribution")))
                if (modelActivity.isActivityAvailable()) {
                    // Every rule's checkStatus is refreshed from the query even after
                    // OBLIGATORY_NOT_COMP is reached; later rules then only update their status.
                    for (DbActivityCheckRule.CheckRuleModel ruleModel : modelActivity.getOrPopulateRuleList(mOutletId, mIsNewVisit)) {
                        LOG.info("[validateSQL] check expression ok: " + ruleModel.ruleId);
                        Cursor cs = null;
                        try {
                            String sql = String.format(CHECK_RULE_EXPRESSION, ruleModel.checkExpression.replace(";", ""));
                            cs = MainDbProvider.query(sql);
                            if (cs.moveToFirst()) {
                                ruleModel.checkStatus = cs.getInt(0);
                                if (lastCheckRulePriority.equals(OK) || lastCheckRulePriority.equals(RECOMMENDED_NOT_COMP)) {
                                    if (ruleModel.checkStatus != 0) {
                                        // isObligatory 1 marks a mandatory rule and 2 a
                                        // recommended one; any other value never changes the
                                        // result.
                                        if (ruleModel.isObligatory == 1) {
                                            lastCheckRulePriority = OBLIGATORY_NOT_COMP;
                                        } else if (ruleModel.isObligatory == 2 && !ruleModel.isIgnored) {
                                            // When isIgnored is set, a recommended rule ignored in
                                            // this activity or listed in the preferences is
                                            // skipped; continue still runs the finally block, so
                                            // the cursor is closed.
                                            if (isIgnored && (modelActivity.isRuleIgnored(ruleModel.ruleId)
                                                    || Preferences.getObj().L_IGNORED_RULES.get().contains(ruleModel.ruleId))) {
                                                continue;
                                            }
                                            lastCheckRulePriority = RECOMMENDED_NOT_COMP;
                                        }
                                    }
                                }
                            }
                            LOG.info("check result. id:" + ruleModel.ruleId + "; " + ruleModel.checkStatus);
                        } catch (SQLException e) {
                            LOG.error("[validateSQL] error check expression. id:" + ruleModel.ruleId + " '" + ruleModel.checkExpression + "'");
                        } finally {
                            if (cs != null) try {
                                cs.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
        }
        return lastCheckRulePriority;
    }
}
