/*
 * Row type of DebtsListItemDao's sibling query DebtsDao.getDebtsList, holding public fields with
 * no logic. Amounts and dates are kept as strings, and cust_Id is a boxed Integer that stays null
 * when unset.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

public class DebtsModel {
    public String address;
    public String averageAmount;
    public Integer cust_Id;
    public String cust_Name;
    public String debtOverdue;
    public String debtOverdueDelay;
    public String debtSum;
    public String delay;
    public String details;
    public String lastPaymentDate;
    public String limitDebt;
    public String limitDelay;
    public String outletName;
    public String pComp_Id;
}
