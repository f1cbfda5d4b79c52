/*
 * Row type of DebtsListItemDao.getDebtsItemList; only public fields, no logic.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

public class DebtListItemModel {
    public String mAddress;
    public String mDebt;
    public String mName;
    public long mOL_Id;
    public String mPComp_Id;
}
