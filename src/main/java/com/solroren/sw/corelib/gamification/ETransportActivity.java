/*
 * Fixed set of activity identifiers, each carrying a string name equal to its constant's own
 * identifier; getName returns that string, which unlike ordinal() stays the same if constants are
 * reordered.
 */
package com.solroren.sw.corelib.gamification;

public enum ETransportActivity {
    /**
     * Constants prefixed act_ form the first group; each string argument repeats the identifier
     * exactly.
     */
    act_NoLogin("act_NoLogin"),
    act_Ordering("act_Ordering"),
    act_OrderTotal("act_OrderTotal"),
    act_GetVisitCoord("act_GetVisitCoord"),
    act_GetOutletCoord("act_GetOutletCoord"),
    act_POS("act_POS"),
    act_Distribution("act_Distribution"),
    act_Merchandising("act_Merchandising"),
    act_PriceMonitoring("act_PriceMonitoring"),
    act_Questionnaire("act_Questionnaire"),
    act_QuestionnaireMerch("act_QuestionnaireMerch"),
    act_PricingBonusOrdering("act_PricingBonusOrdering"),
    act_OrderingDetail("act_OrderingDetail"),
    act_OrderingAssortment("act_OrderingAssortment"),
    act_OrderingSummary("act_OrderingSummary"),
    act_Outlets("act_Outlets"),
    act_AltClassification("act_AltClassification"),
    act_Visit("act_Visit"),
    act_VisitConfig("act_VisitConfig"),
    act_OutletTask("act_OutletTask"),
    act_Pricing("act_Pricing"),
    act_DocumentsPrinting("act_DocumentsPrinting"),
    act_DocumentPreference("act_DocumentPreference"),
    act_LocalPOS("act_LocalPOS"),
    act_ScanCode("act_ScanCode"),
    act_POSInventarisation("act_POSInventarisation"),
    act_Warehouse("act_Warehouse"),
    act_Mainboard("act_Mainboard"),
    act_Presentation("act_Presentation"),
    act_PreOrder("act_PreOrder"),
    act_PreOrderTotal("act_PreOrderTotal"),
    act_OutletTask2("act_OutletTask2"),
    act_OrderingDistribution("act_OrderingDistribution"),
    act_Debts("act_Debts"),
    act_Territory("act_Territory"),
    act_Routes("act_Routes"),
    act_TodayRoutes("act_TodayRoutes"),
    act_Outlet_Info("act_Outlet_Info"),
    act_ImageRecognition("act_ImageRecognition"),
    act_ReportAtVisitStart("act_ReportAtVisitStart"),
    act_ReportAtVisitEnd("act_ReportAtVisitEnd"),
    act_TMAR("act_TMAR"),
    act_POSInventory("act_POSInventory"),
    act_TPO("act_TPO"),

    /**
     * The svm_ constants form a second group that follows the same naming rule.
     */
    svm_Investment("svm_Investment"),
    svm_Distribution("svm_Distribution"),
    svm_Task("svm_Task"),
    svm_Presentation("svm_Presentation"),
    svm_Questionnaire("svm_Questionnaire"),
    svm_Territory("svm_Territory"),
    svm_WarehousePosInventory("svm_WarehousePosInventory");

    /**
     * Equal to name() for every constant here, since each argument matches its identifier;
     * changing one argument would make the two differ.
     */
    private final String name;

    ETransportActivity(String s) {
        name = s;
    }

    /**
     * Returns the stored string rather than deriving it from the identifier at run time.
     */
    public String getName() {
        return this.name;
    }
}
