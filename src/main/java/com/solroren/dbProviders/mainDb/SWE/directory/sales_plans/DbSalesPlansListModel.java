/*
 * One sale plan header: id, name, type, period, the four measure flags and a date range kept as
 * strings.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

public class DbSalesPlansListModel {

    public String salePlan_Id;
    public String salePlanName;
    public int salePlanType;
    public int salePlanPeriod;
    public boolean salePlanByPackage;
    public boolean salePlanByVolume;
    public boolean salePlanByWeight;
    public boolean salePlanByMoney;
    public String salePlanDateFrom;
    public String salePlanDateTo;

}
