/*
 * Maps activity ids to the screen and controller that handle them, and builds per-outlet lists of
 * ActivityModel objects from that mapping. A fixed table, built once in the static block, is
 * copied on each lookup and extended with custom activities from DbActivityTemplates, all of which
 * reuse the questionnaire screen. The outlet's activity rows from BizOutlet decide which entries
 * become ActivityModel instances, and each instance creates its own controller. Until init runs on
 * a model, isActivityAvailable is false (unless set directly) and getRuleList returns null. Rule
 * lists merge database check rules, filtered by form, with rules the controller supplies.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.directory.debts.DebtsMLListFragment;
import com.solroren.sw.SWE.visit.navigation.biz.controller.DailyReportController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.DebtsController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.DistributionController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.GeneralController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.InventorizationController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.LocalPosController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.MerchendisingController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.OrderingController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.OrderingDistributionController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.PosEquipmentController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.PresentationController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.PriceCutController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.PromoController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.QuestionnaireAsActController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.QuestionnaireController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.TaskController;
import com.solroren.sw.SWE.visit.navigation.daily_report.DailyReportFragment;
import com.solroren.sw.SWE.visit.navigation.distribution.DistributionFragment;
import com.solroren.sw.SWE.visit.navigation.image_recognition.ImageRecognitionController;
import com.solroren.sw.SWE.visit.navigation.image_recognition.ImageRecognitionFragment;
import com.solroren.sw.SWE.visit.navigation.inventorization.InventorizationFragment;
import com.solroren.sw.SWE.visit.navigation.kubp.POSInventoryFragment;
import com.solroren.sw.SWE.visit.navigation.kubp.TPOFragment;
import com.solroren.sw.SWE.visit.navigation.local_pos.LocalPosFragment;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchendisingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderFinishingHelper;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingPagerFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.navigation.pos.PosFragment;
import com.solroren.sw.SWE.visit.navigation.presentation.PresentationFragment;
import com.solroren.sw.SWE.visit.navigation.price_cut.PriceCutFragment;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.navigation.pricing.PricingFragment;
import com.solroren.sw.SWE.visit.navigation.promo.PromoFragment;
import com.solroren.sw.SWE.visit.navigation.questionnaire.QuestionnaireFragment;
import com.solroren.sw.SWE.visit.navigation.task.TaskSingleView;
import com.solroren.sw.SWE.visit.navigation.tmar.TMARFragment;
import com.solroren.sw.SWE.visit.navigation.visit_report.VisitEndReportController;
import com.solroren.sw.SWE.visit.navigation.visit_report.VisitEndReportFragment;
import com.solroren.sw.SWE.visit.navigation.visit_report.VisitStartReportController;
import com.solroren.sw.SWE.visit.navigation.visit_report.VisitStartReportFragment;
import com.solroren.sw.corelib.controller.Controller;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.DbActivityCheckRule.CheckRuleModel;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.alt_classification.AltClassificationBizFragment;
import com.solroren.sw.general.alt_classification.AltClassificationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BizNavigator
{
    /**
     * Default flag for models that need no variant marker; the two ordering entries use 1 and 2
     * instead.
     */
    public static final int NO_FLAG = -1;

    /**
     * Fixed activity-id to Model table, filled once in the static block; the code here only reads
     * it through copies, so adding custom activities never changes it.
     */
    private static final Map<String, Model> sActToFrg;

    /**
     * Resource-title shortcut that always passes NO_FLAG.
     */
    private static Model create(String frgTag, Class<? extends BizFragment> frgType, Class<? extends Controller> bizController, int titleRes, int iconRes)
    {
        return create(frgTag, frgType, bizController, titleRes, iconRes, NO_FLAG);
    }

    private static Model create(String frgTag,
                                Class<? extends BizFragment> frgType,
                                Class<? extends Controller> bizController,
                                int titleRes,
                                int iconRes,
                                int flag)
    {
        return new Model(frgTag, frgType, bizController, titleRes, iconRes, flag);
    }

    /**
     * String-title variant used for custom activities whose names come from the templates table
     * rather than from resources; the resulting titleRes is -1.
     */
    private static Model create(String frgTag, Class<? extends BizFragment> frgType, Class<? extends Controller> bizController, String title, int iconRes)
    {
        return new Model(frgTag, frgType, bizController, title, iconRes, NO_FLAG);
    }

    /**
     * Immutable description of one activity's screen. Only one of titleRes and title is
     * meaningful: titleRes is -1 when title is set, and title is null when titleRes is set.
     */
    public static class Model
    {
        public final String frgTag;
        public final int titleRes;
        public final String title;
        public final int iconRes;
        public final Class<? extends BizFragment> frgType;
        public final Class<? extends Controller> bizController;
        /**
         * Tells apart entries that share a fragment type, such as act_Ordering (1) and
         * act_OrderingDistribution (2), which both open OrderingPagerFragment.
         */
        public final int flag;

        public Model(String frgTag, Class<? extends BizFragment> frgType, Class<? extends Controller> bizController, int titleRes, int iconRes, int flag)
        {
            this.frgTag = frgTag;
            this.titleRes = titleRes;
            title = null;
            this.iconRes = iconRes;
            this.frgType = frgType;
            this.bizController = bizController;
            this.flag = flag;
        }

        public Model(String frgTag, Class<? extends BizFragment> frgType, Class<? extends Controller> bizController, String title, int iconRes, int flag)
        {
            this.frgTag = frgTag;
            titleRes = -1;
            this.title = title;
            this.iconRes = iconRes;
            this.frgType = frgType;
            this.bizController = bizController;
            this.flag = flag;
        }
    }

    static {
        // Each key equals the frgTag passed to its Model. Several entries share classes, such as
        // act_TMAR, act_POSInventory and act_TPO, which all use GeneralController, so a controller
        // type alone does not identify an activity.
        Map<String, Model> actMap = new HashMap<String, Model>() {{
            put("act_Distribution", create("act_Distribution", DistributionFragment.class, DistributionController.class, R.string.label_outlet_menu_distribution, R.drawable._ic_distribution_header));
            put("act_POSInventarisation", create("act_POSInventarisation", InventorizationFragment.class, InventorizationController.class, R.string.label_pos_inventorization, R.drawable._ic_inventory_header));
            put("act_LocalPOS", create("act_LocalPOS", LocalPosFragment.class, LocalPosController.class, R.string.label_outlet_menu_local_equipment, R.drawable._ic_local_pos_header));
            put("act_Merchandising", create("act_Merchandising", MerchendisingFragment.class, MerchendisingController.class, R.string.label_outlet_menu_merchandising, R.drawable._ic_merchandising_header));
            put("act_POS", create("act_POS", PosFragment.class, PosEquipmentController.class, R.string.label_outlet_menu_equipment, R.drawable._ic_equipment_header));
            put("act_Ordering", create("act_Ordering", OrderingPagerFragment.class, OrderingController.class, R.string.label_outlet_menu_order_sale, R.drawable._ic_order_header, 1));
            put("act_OrderingDistribution", create("act_OrderingDistribution", OrderingPagerFragment.class, OrderingDistributionController.class, R.string.label_outlet_menu_order_sale_distribution, R.drawable._ic_order_header, 2));
            put("act_PriceMonitoring", create("act_PriceMonitoring", PriceCutFragment.class, PriceCutController.class, R.string.label_outlet_menu_price_cut, R.drawable._ic_prices_header));
            put("act_Pricing", create("act_Pricing", PricingFragment.class, BizController.FakeBizController.class, R.string.label_outlet_menu_pricing, R.drawable._ic_contract_header));
            put("act_Questionnaire", create("act_Questionnaire", QuestionnaireFragment.class, QuestionnaireController.class, R.string.label_outlet_menu_questioning, R.drawable._ic_survey_header));
            put("act_OutletTask", create("act_OutletTask", TaskSingleView.class, TaskController.class, R.string.label_outlet_menu_tasks, R.drawable._ic_tasks_for_tt_header));
            put("act_Debts", create("act_Debts", DebtsMLListFragment.class, DebtsController.class, R.string.label_outlet_menu_debts, R.drawable._ic_debt_header));
            put("act_Presentation", create("act_Presentation", PresentationFragment.class, PresentationController.class, R.string.label_outlet_menu_presentation, R.drawable._ic_presentation_header));
            put("act_AltClassification", create("act_AltClassification", AltClassificationBizFragment.class, AltClassificationController.class, R.string.label_alt_classification_title, R.drawable._ic_classification_header));
            put("act_DailyReporting", create("act_DailyReporting", DailyReportFragment.class, DailyReportController.class, R.string.label_daily_report, R.drawable._ic_survey_header));
            put("act_PromoActivities", create("act_PromoActivities", PromoFragment.class, PromoController.class, R.string.label_promo_activity, R.drawable._ic_promo));
            put("act_ImageRecognition", create("act_ImageRecognition", ImageRecognitionFragment.class, ImageRecognitionController.class, R.string.label_outlet_menu_image_recognition, R.drawable._ic_image_recognition_header));
            put("act_ReportAtVisitStart", create("act_ReportAtVisitStart", VisitStartReportFragment.class, VisitStartReportController.class, R.string.label_outlet_menu_visit_report_start, R.drawable.ic_activity_report_before_visit));
            put("act_ReportAtVisitEnd", create("act_ReportAtVisitEnd", VisitEndReportFragment.class, VisitEndReportController.class, R.string.label_outlet_menu_visit_report_end, R.drawable.ic_activity_report_after_visit));
            put("act_TMAR", create("act_TMAR", TMARFragment.class, GeneralController.class, R.string.label_outlet_menu_tmar, R.drawable.ic_activity_tmar));
            put("act_POSInventory", create("act_POSInventory", POSInventoryFragment.class, GeneralController.class, R.string.label_outlet_menu_pos_inventory, R.drawable.ic_inventory_xo));
            put("act_TPO", create("act_TPO", TPOFragment.class, GeneralController.class, R.string.label_outlet_menu_tpo, R.drawable.ic_working_with_tpo));
        }};

        sActToFrg = actMap;
    }

    /**
     * Per-outlet runtime state for one activity: its own controller instance, the content values
     * handed to that controller, the merged check rules, the ignored rule names and a visit state.
     */
    public static class ActivityModel
    {
        /**
         * Visit state values; a new model starts as VISIT_LOCKED, and only setVisitState changes
         * it.
         */
        public static final int VISIT_LOCKED = 1;
        public static final int VISIT_WAIT = 2;
        public static final int VISIT_AVAILABLE = 3;

        private Model mModel;
        private String mActivityId;
        private long mOlId;
        private ContentValues mContentValues;
        private Controller mControllerInstance;
        private List<CheckRuleModel> mRuleList;
        private int mVisitState = VISIT_LOCKED;
        private HashSet<String> mIgnoredRules;
        /**
         * When true, getOrPopulateRuleList rebuilds the rules on every call.
         */
        private boolean mIsRenewRuleList;
        private boolean mIsActivityAvailable;

        public ActivityModel(String activityId, Model model, boolean flag, long olId) {
            mModel = model;
            mActivityId = activityId;
            mOlId = olId;
            mContentValues = new ContentValues();
            mIsRenewRuleList = false;
            try {
                // Creates the controller reflectively, which needs an accessible no-argument
                // constructor; if that fails, the controller stays null and the exception is only
                // printed.
                mControllerInstance = mModel.bizController == null ? null : mModel.bizController.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                mControllerInstance = null;
                e.printStackTrace();
            }

        }

        /**
         * Replaces the content values with cv plus TAG_VALUE_ACTIVITY_ID, stores the outlet id,
         * then recomputes availability and rebuilds the rule list, returning this for chaining.
         * The activity id is added before hasData and getCheckRule run, so the controller sees it
         * in both calls.
         */
        public ActivityModel init(final ContentValues cv, long olId, boolean flag) {
            mContentValues.clear();
            mContentValues.putAll(cv);
            mContentValues.put("TAG_VALUE_ACTIVITY_ID", mActivityId);
            mOlId = olId;

            // The activity is available only if the controller has data. For the two ordering
            // activities, when ALLOW_REQUESTS_TO_FINISH_ORDERS is on,
            // OrderFinishingHelper.canTakeOrders() must also hold. For example, act_Distribution
            // passes the first group at once, so hasData alone decides.
            mIsActivityAvailable = ((!UserPrefs.getObj().ALLOW_REQUESTS_TO_FINISH_ORDERS.get()) ||
                            (!(mActivityId.equals("act_Ordering") || mActivityId.equals("act_OrderingDistribution"))) ||
                    OrderFinishingHelper.canTakeOrders()) && mControllerInstance.hasData(mContentValues);

            // This must run after mContentValues is filled, because the controller's rules are
            // read from it.
            populateRuleList(olId, flag);
            return this;
        }

        /**
         * to set flag: true **renew** rule list on each getOrPopulateRuleList call
         *
         * @param isRenewRuleList - default false
         * @return current object; you can use chained call
         */
        public ActivityModel setRenewRuleList(boolean isRenewRuleList) {
            mIsRenewRuleList = isRenewRuleList;
            return this;
        }

        public Controller getControllerInstance() {
            return mControllerInstance;
        }

        public boolean isActivityAvailable() {
            return mIsActivityAvailable;
        }

        public void setActivityAvailability(boolean isActivityAvailable) {
            mIsActivityAvailable = isActivityAvailable;
        }

        public String getActivityId() {
            return mActivityId;
        }

        public Model getModel() {
            return mModel;
        }

        public List<CheckRuleModel> getRuleList() {
            return mRuleList;
        }

        /**
         * (re)populate rule list if it will be necessary
         *
         * @return A rule list for a current activity.
         */
        public List<CheckRuleModel> getOrPopulateRuleList(long olId, boolean cl) {
            // With renewal off, this returns the list built by the last init and ignores olId and
            // cl.
            if (mIsRenewRuleList)
                populateRuleList(olId, cl);

            return getRuleList();
        }

        public boolean isRuleIgnored(String rule) {
            // A null set and an empty set both mean that no rule is ignored.
            if (mIgnoredRules == null || mIgnoredRules.isEmpty())
                return false;

            return mIgnoredRules.contains(rule);
        }

        public void setIgnoredRule(String rule) {
            if (mIgnoredRules == null) {
                // The set is created lazily, so clearIgnoredRules can reset it simply by dropping
                // it.
                mIgnoredRules = new HashSet<>();
            }
            mIgnoredRules.add(rule);
        }

        public void clearIgnoredRules() {
            mIgnoredRules = null;
        }

        public int getVisitState() {
            return mVisitState;
        }

        public void setVisitState(int visitState) {
            mVisitState = visitState;
        }

        private void populateRuleList(long olId, boolean cl) {
            String formCondition;
            // The ordering activities exclude the forms of ordering features that are off for this
            // outlet; every other activity takes its form filter from MerchendisingController.
            if (mActivityId.equals("act_Ordering") || mActivityId.equals("act_OrderingDistribution")) {
                // Pre-order needs the outlet's act_PreOrder row and pricing off, while price cut
                // and bonus ordering need pricing on. So with pricing on the pre-order forms are
                // always excluded, and with pricing off the price cut and bonus forms are.
                boolean isPreOrderAvailable = BizNavigator.isActivityAvailable(olId, "act_PreOrder") && DbPreOrder.isPreOrderAvailableMulticustomer() && !(Preferences.getObj().B_PRICING_ENABLED.get());
                boolean isPriceCutAvailable = (Preferences.getObj().B_PRICING_ENABLED.get() && DbPriceCut.hasPriceCutData(olId, cl));
                // The bonus check uses the stored mOlId rather than the olId argument; after init
                // the two are equal.
                boolean isOrderBPAvailable = (Preferences.getObj().B_PRICING_ENABLED.get() && DbPricingBonusOrdering.hasBonuses(mOlId));

                // forms of unavailable features are excluded from the check rules
                String formForEqualizerCondition = (isPreOrderAvailable ? "" : FilterForms.PreOrder.mFormId + "," + FilterForms.PreOrderTotal.mFormId);
                // The separating comma is needed only when the pre-order ids were written, which
                // happens exactly when pre-order is unavailable.
                formForEqualizerCondition += (isPriceCutAvailable ? "" : (isPreOrderAvailable ? "" : ",") + FilterForms.PriseCut.mFormId + "," + FilterForms.DocumentsList.mFormId);
                // Emptiness is tested directly here, since either earlier part may have written
                // ids. For example, if pre-order and price cut are available but bonuses are not,
                // the list is just the OrderingBP id, with no leading comma.
                formForEqualizerCondition += (isOrderBPAvailable ? "" : (TextUtils.isEmpty(formForEqualizerCondition) ? "" : ",") + FilterForms.OrderingBP.mFormId);
                // Rows with a null FormFilter are compared as 1.
                formCondition = "ifnull(FormFilter, 1) NOT IN ( " + formForEqualizerCondition + ")";
            } else {
                formCondition = MerchendisingController.getFormConditionNotInPager();
            }
            // The database rules form the base list and the controller's rules are appended to it
            // in place, so the list from getCheckRule must be modifiable.
            List<CheckRuleModel> ruleListFromDB = DbActivityCheckRule.getCheckRule(mActivityId, formCondition);
            List<CheckRuleModel> ruleListFromControllers = mControllerInstance.getCheckRule(mContentValues);
            if (ruleListFromControllers != null) {
                ruleListFromDB.addAll(ruleListFromControllers);
            }
            // Refilling the existing list in place keeps any list already returned by getRuleList
            // up to date.
            if (mRuleList != null) {
                mRuleList.clear();
                mRuleList.addAll(ruleListFromDB);
            } else {
                mRuleList = ruleListFromDB;
            }
        }
    }

    /**
     * Builds one model per outlet activity row that has a matching entry, keeping the row order.
     * Rows with unknown names are skipped, and duplicate rows give duplicate models. The models
     * are not initialised here, so callers must call init on each one.
     */
    public static ArrayList<ActivityModel> createActivityList(long olId, boolean cl) {

        ArrayList<BizOutlet.Activity> actRows = BizOutlet.getActivities(olId);
        ArrayList<ActivityModel> actList = new ArrayList<>(actRows.size());

        // Custom activities are put into a copy after the fixed entries, so a custom id equal to a
        // fixed id replaces that entry for this call only.
        Map<String, Model> actToFrg = new HashMap<>(sActToFrg);
        for (Pair<String, String> model : DbActivityTemplates.getCustomActivities()) {
            actToFrg.put(model.first, create(model.first, QuestionnaireFragment.class, QuestionnaireAsActController.class,
                    model.second, R.drawable._ic_survey_header));
        }

        for (BizOutlet.Activity row : actRows) {
            Model model = actToFrg.get(row.name);
            if (model != null) {
                actList.add(new ActivityModel(row.name, model, cl, olId));
            }
        }

        return actList;
    }

    /**
     * Returns zero or one model for a single id from the same merged table, without checking
     * whether the outlet offers that activity; the list is empty when the id is unknown.
     */
    public static ArrayList<ActivityModel> createActivityList(String activityId, boolean cl, long olId) {
        ArrayList<ActivityModel> actList = new ArrayList<>(0);
        Model model = getActToFrg().get(activityId);
        if (model != null) {
            actList.add(new ActivityModel(activityId, model, cl, olId));
        }
        return actList;
    }

    /**
     * Scans the outlet's activity rows for an exact name match. The visibility column plays no
     * part, and each call reads the rows anew through BizOutlet.
     */
    public static boolean isActivityAvailable(long olId, String activity) {
        boolean isAvailable = false;
        ArrayList<BizOutlet.Activity> activities = BizOutlet.getActivities(olId);
        for (BizOutlet.Activity model : activities){
            if (model.name.equals(activity)){
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }

    /**
     * Same merge as in the outlet-based createActivityList: a fresh copy of the fixed table, with
     * each custom activity titled by the second element of its template pair.
     */
    private static Map<String, Model> getActToFrg() {
        final Map<String, Model> actMap = new HashMap<>(sActToFrg);
        List<Pair<String, String>> listModel = DbActivityTemplates.getCustomActivities();
        for (Pair<String, String> model : listModel) {
            actMap.put(model.first, create(model.first,
                    QuestionnaireFragment.class,
                    QuestionnaireAsActController.class,
                    model.second,
                    R.drawable._ic_survey_header));
        }
        return actMap;
    }
}
